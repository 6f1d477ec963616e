// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: a lightweight polyline entity, numVerts(), getPointAt(i), getBulgeAt(i), isClosed()
// (GarrobexCADActivity polyline stakeout). The geometry is read from the engine by id, like the sibling wrappers in src.
package com.LandaRex;

public class McDbPolyline extends McDbCurve {
    public McDbPolyline(long lId) {
        super(lId);
    }

    /**
     * 获得顶点数
     */
    public int numVerts() {
        return nnumVerts(m_lId);
    }

    /**
     * 获得第 index 个顶点
     */
    public McGePoint3d getPointAt(int index) {
        double[] info = ngetPointAt(m_lId, index);
        McGePoint3d point = new McGePoint3d();
        if (info == null) {
            return point;
        }
        point.x = info[0];
        point.y = info[1];
        point.z = info[2];
        return point;
    }

    /**
     * 获得第 index 个顶点的凸度
     */
    public double getBulgeAt(int index) {
        return ngetBulgeAt(m_lId, index);
    }

    /**
     * 是否闭合
     */
    public boolean isClosed() {
        return nisClosed(m_lId);
    }

    private static native int nnumVerts(long lId);
    private static native double[] ngetPointAt(long lId, int index);
    private static native double ngetBulgeAt(long lId, int index);
    private static native boolean nisClosed(long lId);
}
