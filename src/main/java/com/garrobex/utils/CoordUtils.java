/*
 * Converts point coordinates between WGS84 latitude, longitude, height and the project's plane N,
 * E, h, using the coordinate system datum held by the Project.
 */
package com.garrobex.utils;

import com.garrobex.constants.CoordType;
import com.garrobex.constants.Position3d;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.Project;
import com.vividsolutions.jts.geom.Coordinate;

/**
 * 按工程坐标系转换坐标
 */
public class CoordUtils {

    /**
     * 按工程的坐标系统把坐标转到另一种坐标类型
     *
     * @param project   工程
     * @param pos       源坐标
     * @param coordType 源坐标类型：CT_BLH（WGS84 纬度、经度、大地高）转成平面 N、E、h；
     *                  CT_NEH（平面 N、E、h）转成 WGS84 纬度、经度、大地高
     * @return 转换后的坐标
     */
    public static Position3d coordTransByCoordDatum(Project project, Position3d pos, CoordType coordType) {
        CoordinateSystemDatum datum = project.getCoordinateSystemDatum();
        if (coordType == CoordType.CT_BLH) {
            return CoordTransf.BLH84_XYh(pos, datum);
        }
        // Any coordType other than CT_BLH, not only CT_NEH, takes the plane-to-WGS84 path.
        return CoordTransf.xyh_BLH(pos, datum, false);
    }

    /**
     * 测量点的平面坐标：由点的 WGS84 坐标按工程坐标系计算，并加上工程的基站平移量；
     * 手工输入的平面坐标点直接用输入的 N、E、h
     *
     * @return x = E, y = N, z = h
     */
    public static Coordinate blh2nehByBasePoint(PointSurveyPoint point, Project project) {
        // Points entered as plane coordinates are returned as stored, with no datum conversion and
        // no base shift.
        if (point.getCoordType() == CoordType.CT_NEH) {
            return new Coordinate(point.getE(), point.getN(), point.getH());
        }
        Position3d blh = new Position3d(point.getLat84(), point.getLon84(), point.getHeight());
        Position3d neh = CoordTransf.BLH84_XYh(blh, project.getCoordinateSystemDatum());
        // The converted Position3d carries N in X and E in Y.
        double n = neh.getX();
        double e = neh.getY();
        double h = neh.getZ();
        // The base shift is added only when the project requires it. For example, N 1000.00 with
        // an N shift of 0.25 becomes 1000.25, and the Coordinate is then built as (E, N, h).
        if (project.IsNeedBaseShift()) {
            PointSurveyPoint basePoint = project.GetBaseShift();
            n += basePoint.getNshift();
            e += basePoint.getEShift();
            h += basePoint.getHShift();
        }
        return new Coordinate(e, n, h);
    }
}
