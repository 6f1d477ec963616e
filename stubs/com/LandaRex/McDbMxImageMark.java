// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: an image mark entity drawn by MxFunction.drawImageMarkEx, setAngel(radians) and
// setPosition(point) (GarrobexCADActivity moves the GNSS position mark). The change is made in the engine by id.
package com.LandaRex;

public class McDbMxImageMark extends McDbEntity {
    public McDbMxImageMark(long lId) {
        super(lId);
    }

    /**
     * 设置旋转角度，弧度
     */
    public void setAngel(double angle) {
        nsetAngle(m_lId, angle);
    }

    /**
     * 设置插入点
     */
    public void setPosition(McGePoint3d point) {
        double[] pointArr = new double[3];
        pointArr[0] = point.x;
        pointArr[1] = point.y;
        pointArr[2] = point.z;
        nsetPosition(m_lId, pointArr);
    }

    private static native void nsetAngle(long lId, double angle);
    private static native void nsetPosition(long lId, double[] pointArr);
}
