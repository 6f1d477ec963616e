/*
 * Wraps a native curve entity identified by its id and forwards each query or edit to a static
 * native method. The flat double arrays those methods return are turned into McGePoint3d objects,
 * three values at a time. The point getters handle a null native result differently:
 * getClosestPointTo returns null, while getStartPoint and getEndPoint return McGePoint3d.kOrigin.
 * Offset and split operations return arrays of new object ids, which MxFunction.objectIdToObject
 * resolves into curve wrappers. The single-point getSplitCurves puts its point in a one-element
 * array and calls the array version.
 */
package com.LandaRex;

/**
 * 线的基类
 */

public class McDbCurve extends McDbEntity {
    public McDbCurve(long lId) {
        super(lId);
    }

    /**
     * Reports this entity as a curve, overriding the inherited check.
     */
    @Override
    public boolean isCurve()    { return true;  }

    /**
     * 获得长度
     * @return
     */
    public double GetLength() {
        return GetLength(m_lId);
    }

    /**
     * 获得面积
     * @return
     */
    public double getArea() {
        return nativegetgetArea(m_lId);
    }

    /**
     * 获得当前线上离point 最近的点
     * @param point：
     */
    public McGePoint3d getClosestPointTo(McGePoint3d point) {
        // Only x and y reach the native query, so the z of point is ignored. The native result is
        // read as [x, y, z].
        double[] result = nativegetClosestPointTo(m_lId, point.x, point.y);
        if (result == null) {
            return null;
        }
        McGePoint3d p = new McGePoint3d();
        p.x = result[0];
        p.y = result[1];
        p.z = result[2];
        return p;
    }

    /**
     * 获得在点(x, y) 对应线上的距离
     * @param x
     * @param y
     * @return
     */
    public double getDistAtPoint(double x, double y) {
        return getDistAtPoint(m_lId, x, y);
    }

    /**
     * 获得终点
     * @return
     */
    public McGePoint3d getEndPoint() {
        double[] result = nativegetEndPoint(m_lId);
        if (result == null) {
            // A null native result returns the static McGePoint3d.kOrigin object instead of null.
            // That object is shared, so writing to the returned point's coordinates changes it for
            // every caller.
            return McGePoint3d.kOrigin;
        }
        McGePoint3d p = new McGePoint3d();
        p.x = result[0];
        p.y = result[1];
        p.z = result[2];
        return p;
    }

    /**
     * 获得偏移曲线
     * @param ddist  - 偏移距离
     * @param point    - 判断方向使用的点
     * @return
     */
    public McDbCurve[] getOffsetCurvesEx(double ddist, McGePoint3d point) {
        // The direction point is packed as [x, y, z] for the native offset call.
        double[] pointArr = new double[3];
        pointArr[0] = point.x;
        pointArr[1] = point.y;
        pointArr[2] = point.z;
        long[] layerIds = getOffsetCurvesEx(m_lId, ddist, pointArr);
        // An empty id array means no offset curve was produced, and it is reported as null rather
        // than as an empty array.
        if (layerIds.length == 0) {
            return null;
        }
        McDbCurve curves[] = new McDbCurve[layerIds.length];
        for (int i = 0; i < layerIds.length; i++) {
            McDbObject layer = MxFunction.objectIdToObject(layerIds[i]);
            // An id that resolves to something other than a curve leaves a null slot. The result
            // therefore keeps one entry per native id, in the same order.
            if (layer instanceof McDbCurve) {
                curves[i] = (McDbCurve) layer;
            } else {
                curves[i] = null;
            }
        }
        return curves;

    }

    /**
     * 获得指定距离所在点
     * @param dist
     * @return
     */
    public double[] getPointAtDist(double dist) {
        return getPointAtDist(m_lId, dist);
    }

    /**
     * 获得顶点
     * @param ddist：        采样点的距离值
     * @return
     */
    public McGePoint3d[] getSamplePoints(double ddist) {
        // The native side returns the sample points flattened as consecutive x, y, z triples.
        double result[] = nativegetSamplePoints(m_lId, ddist);
        if (result == null) {
            return null;
        }
        // Fewer than three values cannot form a single point, so null is returned instead of an
        // empty array.
        if (result.length < 3) {
            return null;
        }
        // Integer division drops any trailing partial triple: 7 values give 2 points. The loop
        // bound result.length - 2 keeps i + 2 inside the array.
        McGePoint3d[] info = new McGePoint3d[result.length / 3];
        int index = 0;
        for (int i = 0; i < result.length - 2; i+=3, index++) {
            info[index] = new McGePoint3d();

            info[index].x = result[i];
            info[index].y = result[i + 1];
            info[index].z = result[i + 2];
        }

        return info;
    }

    /**
     * 将曲线按照指定的点进行打断
     * @param point
     * @return
     */
    public McDbCurve[] getSplitCurves(McGePoint3d point[]) {
        // Each split point is flattened into consecutive x, y, z slots. For example, two points
        // fill indices 0-2 and 3-5 of a six-element array.
        double pPointArr[] = new double[point.length * 3];
        int index = 0;
        for (int i = 0; i < point.length; i++, index+=3) {
            pPointArr[index] = point[i].x;
            pPointArr[index+1] = point[i].y;
            pPointArr[index+2] = point[i].z;
        }
        long[] layerIds = getSplitCurves(m_lId, pPointArr);
        // A null id array and an empty one both mean no split happened, and both return null.
        if (layerIds == null) {
            return null;
        }
        if (layerIds.length == 0) {
            return null;
        }
        McDbCurve curves[] = new McDbCurve[layerIds.length];
        for (int i = 0; i < layerIds.length; i++) {
            McDbObject layer = MxFunction.objectIdToObject(layerIds[i]);
            // Each non-null resolved object is cast to McDbCurve. Ids that resolve to null leave a
            // null entry at their position.
            if (layer != null) {
                curves[i] = (McDbCurve) layer;

            }
        }
        return curves;
    }

    /**
     * 获得曲线的起始点
     * @return
     */
    public McGePoint3d getStartPoint() {
        double[] result = nativegetStartPoint(m_lId);
        if (result == null) {
            return McGePoint3d.kOrigin;
        }
        McGePoint3d p = new McGePoint3d();
        p.x = result[0];
        p.y = result[1];
        p.z = result[2];
        return p;
    }

    /**
     * 单点打断函数
     * @param point
     * @return
     */
    public McDbCurve[] getSplitCurves(McGePoint3d point) {
        // Delegates to the array overload with one point, so the same null-result rules apply.
        McGePoint3d mcPoint[] = new McGePoint3d[1];
        mcPoint[0] = point;
        return getSplitCurves(mcPoint);
    }







    /**
     * Each native entry point takes the object id first. GetLength, getDistAtPoint,
     * getOffsetCurvesEx, getPointAtDist and getSplitCurves share their name with a public method
     * and differ from it only by that leading long.
     */
    private static native double GetLength(long lId);
    private static native double nativegetgetArea(long lId);
    private static native double[] nativegetClosestPointTo(long lId, double x, double y);
    private static native double getDistAtPoint(long lId, double x, double y);
    private static native double[] nativegetEndPoint(long lId);
    private static native long[] getOffsetCurvesEx(long lId,double ddist,double pointArr[]);
    private static native double[] getPointAtDist(long lId,double dist);
    private static native double[] nativegetSamplePoints(long lId, double ddist);
    private static native long[] getSplitCurves(long lId,double pPointArr[]);
    private static native double[] nativegetStartPoint(long lId);
}
