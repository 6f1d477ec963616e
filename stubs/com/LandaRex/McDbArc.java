// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: an arc entity, getStartAngle()/getEndAngle() (radians), getRadius(), getCenter()
// (GarrobexCADActivity arc stakeout). The geometry is read from the engine by id, like the sibling wrappers in src.
package com.LandaRex;

public class McDbArc extends McDbCurve {
    public McDbArc(long lId) {
        super(lId);
    }

    /**
     * 获得圆心
     */
    public McGePoint3d getCenter() {
        double[] info = ngetCenter(m_lId);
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
     * 获得半径
     */
    public double getRadius() {
        return ngetRadius(m_lId);
    }

    /**
     * 获得起始角度，弧度
     */
    public double getStartAngle() {
        return ngetStartAngle(m_lId);
    }

    /**
     * 获得终止角度，弧度
     */
    public double getEndAngle() {
        return ngetEndAngle(m_lId);
    }

    private static native double[] ngetCenter(long lId);
    private static native double ngetRadius(long lId);
    private static native double ngetStartAngle(long lId);
    private static native double ngetEndAngle(long lId);
}
