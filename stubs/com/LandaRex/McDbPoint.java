// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: a point entity of the drawing, position() (GarrobexCADActivity point stakeout). The geometry is
// read from the engine by id, like the sibling wrappers in src (McDbEllipse, McDbCurve).
package com.LandaRex;

public class McDbPoint extends McDbEntity {
    public McDbPoint(long lId) {
        super(lId);
    }

    /**
     * 获得点的位置
     */
    public McGePoint3d position() {
        double[] info = nposition(m_lId);
        McGePoint3d point = new McGePoint3d();
        if (info == null) {
            return point;
        }
        point.x = info[0];
        point.y = info[1];
        point.z = info[2];
        return point;
    }

    private static native double[] nposition(long lId);
}
