/*
 * Exposes the geometry of a native ellipse curve: its center, major and minor axis vectors, radius
 * ratio, and start and end angles. Each is read or written through a native call keyed by m_lId.
 * Getters turn native [x, y, z] arrays into new point or vector objects, and return a freshly
 * constructed default object when the native side returns null. Setters pack their argument into a
 * three-element array or pass the number directly. The center and axis setters report success; the
 * angle and ratio setters return nothing.
 */
package com.LandaRex;

public class McDbEllipse extends McDbCurve {
    public McDbEllipse(long lId) {
        super(lId);
    }

    /**
     * 获得椭圆的中心点
     * @return
     */
    public McGePoint3d center() {
        double info[] = ncenter(m_lId);
        McGePoint3d point = new McGePoint3d();
        // Unlike McDbCurve's endpoint getters, a null result here gives a new default point rather
        // than a shared constant, so the caller may modify it freely.
        if (info == null) {
            return point;
        }
        point.x = info[0];
        point.y = info[1];
        point.z = info[2];
        return point;
    }

    /**
     * 获得椭圆的结束角度
     * @return
     */
    public double endAngle() {
        return nendAngle(m_lId);
    }

    public McGeVector3d majorAxis() {
        double info[] = nmajorAxis(m_lId);
        McGeVector3d vector = new McGeVector3d();
        // A null native result yields a default-constructed vector instead of null.
        if (info == null) {
            return vector;
        }
        vector.x = info[0];
        vector.y = info[1];
        vector.z = info[2];
        return vector;
    }

    public McGeVector3d minorAxis() {
        double info[] = nminorAxis(m_lId);
        McGeVector3d vector = new McGeVector3d();
        if (info == null) {
            return vector;
        }
        vector.x = info[0];
        vector.y = info[1];
        vector.z = info[2];
        return vector;
    }

    /**
     * 获得椭圆的半径比例
     * @return
     */
    public double radiusRatio() {
        return nradiusRatio(m_lId);
    }

    /**
     * 设置椭圆中心点
     * @param point
     * @return
     */
    public boolean setCenter(McGePoint3d point) {
        // The center is sent as [x, y, z], and the returned flag is the native call's success
        // result.
        double arr[] = new double[3];
        arr[0] = point.x;
        arr[1] = point.y;
        arr[2] = point.z;
        return nsetCenter(m_lId, arr);
    }

    /**
     * 设置椭圆结束角度
     * @param angle
     */
    public void setEndAngle(double angle) {
        nsetEndAngle(m_lId, angle);
    }

    /**
     * The axis is sent as [x, y, z], and the boolean is the native call's success flag.
     */
    public boolean setMajorAxis(McGeVector3d axis) {
        double axisVector[] = new double[3];
        axisVector[0] = axis.x;
        axisVector[1] = axis.y;
        axisVector[2] = axis.z;
        return nsetMajorAxis(m_lId, axisVector);
    }

    public boolean setMinorAxis(McGeVector3d axis) {
        double axisVector[] = new double[3];
        axisVector[0] = axis.x;
        axisVector[1] = axis.y;
        axisVector[2] = axis.z;
        return nsetMinorAxis(m_lId, axisVector);
    }

    /**
     * 设置椭圆的半径比例
     * @param radio
     */
    public void setRadiusRatio(double radio) {
        // The ratio is passed unchanged, and no result comes back, so a failure cannot be detected
        // here.
        nsetRadiusRatio(m_lId, radio);
    }

    /**
     * 设置椭圆的起始角度
     * @param angle
     */
    public void setStartAngle(double angle) {
        nsetStartAngle(m_lId, angle);
    }

    /**
     * 获得椭圆的起始角度
     * @return
     */
    public double startAngle() {
        return nstartAngle(m_lId);
    }


    private static native double[] ncenter(long lId);
    private static native boolean nsetCenter(long lId,double pointArr[]);
    private static native double nendAngle(long lId);
    private static native void nsetEndAngle(long lId,double angle);
    private static native double[] nmajorAxis(long lId);
    private static native double[] nminorAxis(long lId);
    private static native boolean nsetMajorAxis(long lId, double vectorArr[]);
    private static native boolean nsetMinorAxis(long lId, double vectorArr[]);
    private static native double nradiusRatio(long lId);
    private static native void nsetRadiusRatio(long lId, double ratio);
    private static native double nstartAngle(long lId);
    private static native void nsetStartAngle(long lId, double angle);
}
