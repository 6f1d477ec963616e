// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: a circle entity, getRadius(), getCenter() (GarrobexCADActivity circle stakeout) and the inherited
// setColor(r, g, b) (stake-out limit circle). The geometry is read from the engine by id, like the sibling wrappers in src.
package com.LandaRex;

public class McDbCircle extends McDbCurve {
    public McDbCircle(long lId) {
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

    private static native double[] ngetCenter(long lId);
    private static native double ngetRadius(long lId);
}
