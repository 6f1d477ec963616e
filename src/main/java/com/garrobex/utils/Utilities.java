package com.garrobex.utils;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Base64;

import com.garrobex.constants.Circle;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.GTime;
import com.garrobex.constants.Position3d;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.databases.Project;
import com.garrobex.dxf.pojo.Entity;
import com.garrobex.label.Label;
import com.vividsolutions.jts.algorithm.Angle;
import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.algorithm.CGAlgorithms3D;
import com.vividsolutions.jts.algorithm.CGAlgorithmsDD;
import com.vividsolutions.jts.algorithm.ConvexHull;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateList;
import com.vividsolutions.jts.geom.DefaultCoordinateSequenceFactory;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.PrecisionModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.DefaultOverlayManager;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlay;
import org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlayOptions;
import org.osmdroid.views.overlay.simplefastpoint.SimplePointTheme;

/**
 * Holds only static members; nothing here needs an instance, and the click timestamp is the one
 * static field that changes at run time.
 */
public class Utilities {
    /***
     * 获取三点夹角
     * @return
     */
    public static double Angle(CoordinateList coordinateList) {
        // Takes coordinate 1 as the vertex and points 0 and 2 as the arms; JTS angleBetween gives
        // the unsigned angle in radians (0 to π), converted here to degrees. For (1,0), (0,0),
        // (0,1) the result is 90. Fewer than three points gives 0.
        double angle = 0;
        if (coordinateList.size() >= 3) {
            Coordinate coordinate0 = coordinateList.getCoordinate(0);
            Coordinate coordinate1 = coordinateList.getCoordinate(1);
            Coordinate coordinate2 = coordinateList.getCoordinate(2);
            angle = Angle.toDegrees(Angle.angleBetween(coordinate0, coordinate1, coordinate2));
        }
        return angle;
    }

    /***
     * 闭合多边形并计算面积 ro 平方单位
     * @param coordinateList
     * @return
     */
    public static double Area(CoordinateList coordinateList) {
        // Area of the polygon formed by the list; fewer than three points gives 0. For (0,0),
        // (2,0), (2,2), (0,2) the ring is closed and the area is 4, in the square of the input's
        // own units.
        double area = 0;
        if (coordinateList.size() >= 3) {
            // closeRing appends a copy of the first coordinate when the last one differs, so the
            // caller's list gains an element; createPolygon needs a closed ring and would throw
            // without it.
            coordinateList.closeRing();
            // The precision model (scale 1e8) and the SRID argument are attached to the factory;
            // getArea still works directly on the coordinate values.
            PrecisionModel pm = new PrecisionModel(1e8);
            GeometryFactory fact = new GeometryFactory(pm, 3857, DefaultCoordinateSequenceFactory.instance());
            com.vividsolutions.jts.geom.Polygon polygon = fact.createPolygon(coordinateList.toCoordinateArray());
            area = polygon.getArea();
        }
        return area;
    }

    /**
     * 求方位角
     *
     * @param PArr 二维点集
     * @return
     */
    public static double Azimuth(CoordinateList PArr) {
        // Bearing from point 0 to point 1 in degrees, measured from the +y axis and growing toward
        // +x, in the range 0 to below 360. Examples from (0,0): (1,1) gives 45, (1,-1) gives 135,
        // (-1,-1) gives 225, (-1,1) gives 315. Fewer than two points gives 0.
        if (PArr.size() < 2) {
            return 0;
        }
        Coordinate p0 = PArr.getCoordinate(0);
        Coordinate p1 = PArr.getCoordinate(1);
        double x0 = p0.x;
        double y0 = p0.y;
        double x1 = p1.x;
        double y1 = p1.y;
        double dx = x1 - x0;
        double dy = y1 - y0;
        double angle = 0;
        // With equal x the angle stays 0 when the points coincide or point 1 lies straight above,
        // since no branch handles y1 > y0, and becomes 180 when it lies below.
        if (x1 == x0) {
            if (y1 == y0) { //点重合
                angle = 0;
            } else if (y1 < y0) { //北为正，顺时针增加
                angle = Math.PI;
            }
        } else if (x1 > x0 && y1 > y0) { //北偏西0～90度
            // Quadrant with dx > 0 and dy > 0; atan(dx/dy) is the angle away from +y, so (1,1)
            // gives 45 degrees.
            angle = Math.atan(dx / dy);
        } else if (x1 > x0 && y1 < y0) { //北偏东0～90度
            // Here dy is negative, so -dy/dx is positive and 90 plus its arctangent lands between
            // 90 and 180.
            angle = Math.PI / 2 + Math.atan(-dy / dx);
        } else if (x1 > x0 && y1 == y0) { //正东
            angle = Math.PI / 2;
        } else if (x1 < x0 && y1 < y0) { //南偏西0～90度
            // Both deltas are negative, so dx/dy is positive; (-1,-1) gives 180 + 45 = 225.
            angle = Math.PI + Math.atan(dx / dy);
        } else if (x1 < x0 && y1 > y0) { //南偏东0~90度
            // dx is negative and dy positive, so dy/-dx is positive; (-1,1) gives 270 + 45 = 315.
            angle = Math.PI * 3 / 2 + Math.atan(dy / -dx);
        } else if (x1 < x0 && y1 == y0) { //正西
            angle = Math.PI * 3 / 2;
        }
        return angle * 180 / Math.PI;
    }

    /**
     * Builds "#aarrggbb" with two lowercase hex digits per channel, the format String2Color reads
     * back. Opaque red 0xFFFF0000 becomes "#ffff0000".
     */
    public static String Color2String(int color) {
        String argb = "#";
        String temp = "";
        temp = Integer.toHexString(Color.alpha(color));
        // toHexString drops leading zeros, so a channel value of 5 would give "5"; padding it to
        // "05" keeps every channel two characters wide.
        temp = temp.length() < 2 ? ("0" + temp) : temp;
        argb += temp;
        temp = Integer.toHexString(Color.red(color));
        temp = temp.length() < 2 ? ("0" + temp) : temp;
        argb += temp;
        temp = Integer.toHexString(Color.green(color));
        temp = temp.length() < 2 ? ("0" + temp) : temp;
        argb += temp;
        temp = Integer.toHexString(Color.blue(color));
        temp = temp.length() < 2 ? ("0" + temp) : temp;
        argb += temp;
        return argb;
    }

    /**
     * Gzips the UTF-8 bytes of the input and returns them as Base64 text; uncompress reverses it.
     * Any exception is swallowed and the input string is returned unchanged, so callers cannot
     * tell a failure from success by type alone.
     */
    public static String Compress(String sourceString) {
        // Compress的返回值，默认为原始输入字符串
        String result = sourceString;
        // 辅助变量
        ByteArrayInputStream bais = null;
        ByteArrayOutputStream baos = null;
        GZIPOutputStream gzip = null;
        try {
            //  1. 字符串转字节流
            byte[] inArray = sourceString.getBytes("UTF-8");
            // The input bytes are read back through a stream so the copy loop below can move them
            // in fixed-size chunks.
            bais = new ByteArrayInputStream(inArray);

            //2. 字节流压缩
            baos = new ByteArrayOutputStream();
            // The gzip stream writes into the in-memory buffer, whose contents are read only after
            // the stream has been closed.
            gzip = new GZIPOutputStream(baos);
            byte[] buffer = new byte[4 * 1024];
            int n = 0;
            // Copies in 4 KB chunks; read returns -1 once the array is exhausted, which ends the
            // loop.
            while ((n = bais.read(buffer, 0, buffer.length)) > 0)
                gzip.write(buffer, 0, n);

            // 3. 关闭压缩流后字节流转字符串
            gzip.close();
            // Closing the gzip stream first writes the remaining compressed data and the gzip
            // trailer; reading the buffer before that would give incomplete data. Base64.DEFAULT
            // breaks the output into lines.
            result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

        } catch (Exception ex) {
        } finally { // 此处必须关闭输入输出流，并且关闭顺序：GZIPOutputStream，ByteArrayInputStream，ByteArrayOutputStream
            // Also reached after the close above; this second close covers the path where an
            // exception was thrown before the stream was closed.
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (Exception ex) {
                }
            }
            if (bais != null) {
                try {
                    bais.close();
                } catch (Exception ex) {
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Filled wedge around position: the center point followed by points at radius metres (osmdroid
     * destinationPoint takes metres and a bearing in degrees) for each whole degree from
     * aziBisermov - azi to aziBisermov + azi. With a bisector of 90 and a half-width of 30 the
     * bearings run from 60 to 120, giving 61 arc points after the center.
     */
    public static Polygon CreateArc(MapView mapview, int color, float lineWidth, float radius, float aziBisermov, float azi,
                                      GeoPoint position) {
        Polygon polygon = new Polygon(mapview);
        List<GeoPoint> geoPoints = new ArrayList<>();
        GeoPoint geoPoint;
        geoPoints.add(position);
        double aziMin = aziBisermov - azi;
        double aziMax = aziBisermov + azi;
        int angle;
        // The start is cast to int, so a lower bound of 59.5 starts at bearing 59, and the loop
        // stops at the last whole degree not above aziMax.
        for (angle = (int) aziMin; angle <= aziMax; ++angle) {
            geoPoint = new GeoPoint(position.getLatitude(), position.getLongitude());
            geoPoint = geoPoint.destinationPoint(radius, angle);
            geoPoints.add(geoPoint);
        }
        polygon.setFillColor(color);
        polygon.setStrokeColor(color);
        polygon.setStrokeWidth(lineWidth);
        polygon.setPoints(geoPoints);
        return polygon;
    }

    /**
     * Draws an arc of the given radius around a planar center, sweeping counterclockwise from
     * aziMin to aziMax when bulge is zero or positive and clockwise otherwise, stepping one degree
     * and always ending exactly at the end angle. Each vertex is converted to a map point through
     * the project datum. Angles are measured in a plane whose first axis is position.getY() and
     * second is position.getX(), matching how CreatePolylineBulge packs its center.
     */
    public static Polyline CreateArc2(MapView mapview, int color, float lineWidth, float radius
            , float aziMin, float aziMax, Position3d position, Project project, boolean isMarsEnabled,double bulge) {
        Polyline polyline = new Polyline(mapview);
        List<GeoPoint> geoPoints = new ArrayList<>();
        // Counterclockwise case: both angles are brought into 0..360 and max is raised by 360 when
        // it is below min, so the sweep is max - min. aziMin 350 and aziMax 10 give min 350 and
        // max 370, a 20 degree sweep with 21 points.
        if (bulge>=0) {
            double min = aziMin;
            double max = aziMax;
            if (min < 0) min += 360;
            if (max < 0) max += 360;
            if (min > 360) min -= 360;
            if (max > 360) max -= 360;
            if (max < min) max += 360;
            // The center's getY() becomes the first planar axis and getX() the second; new
            // Position3d(y1, x1, 0) below swaps them back.
            double x = position.getY();
            double y = position.getX();
            // Start vertex at angle aziMin on the circle; the raw value is used, which gives the
            // same point as the normalised min because cos and sin repeat every 360 degrees.
            x += radius * Math.cos(aziMin * Math.PI / 180);
            y += radius * Math.sin(aziMin * Math.PI / 180);
            // Steps one degree at a time and clamps the last step to max, then breaks after
            // emitting it: min 0 and max 2.5 produce angles 0, 1, 2 and 2.5.
            for (double i = min; i <= max; ) {
                double t = (i - min) * Math.PI / 180;
                // Rotates the start vertex about the center by t radians counterclockwise, using
                // the standard two-dimensional rotation.
                double x1 = (x - position.getY()) * Math.cos(t) - (y - position.getX()) * Math.sin(t) + position.getY();
                double y1 = (x - position.getY()) * Math.sin(t) + (y - position.getX()) * Math.cos(t) + position.getX();
                Position3d tempStart = new Position3d(y1, x1, 0);
                // Each vertex is converted with the project's datum, passing CT_NEH as the
                // coordinate type, before becoming a GeoPoint.
                tempStart = CoordUtils.coordTransByCoordDatum(project, tempStart, CoordType.CT_NEH);
                GeoPoint geoPoint;
                // isMarsEnabled chooses between the two GeoPoint conversions of Position3d.
                if (isMarsEnabled)
                    geoPoint = tempStart.ToMarsGeoPoint();
                else
                    geoPoint = tempStart.ToGeoPoint();
                geoPoints.add(geoPoint);
                if (i >= max) break;
                i++;
                if (i > max)
                    i = max;
            }
        }else {
            // Clockwise case: both angles are shifted by 180 and normalised, and min is raised by
            // 360 when below max; only the difference min - max matters, because the loop measures
            // the rotation from the start vertex. aziMin 90 and aziMax 0 give max 180 and min 270,
            // a 90 degree clockwise sweep from 90 down to 0.
            double min = aziMin - 180.0F;
            double max = aziMax - 180.0F;
            if (min <0 ) min +=360;
            if (max <0 ) max +=360;
            if (min > 360) min -=360;
            if (max > 360) max -=360;
            // Ensures min >= max so the loop runs; aziMin 0 and aziMax 90 give max 270 and min 180
            // + 360 = 540, a 270 degree clockwise sweep.
            if (min <max) min +=360;
            double x = position.getY();
            double y = position.getX();
            x += radius * Math.cos(aziMin * Math.PI / 180);
            y += radius * Math.sin(aziMin * Math.PI / 180);
            for (double i = max; i <= min; ) {
                // Subtracting the swept angle from a full turn rotates clockwise by that many
                // degrees.
                double t = 2*Math.PI - (i-max)*Math.PI/180;
                double x1 = (x-position.getY())*Math.cos(t)-(y-position.getX())*Math.sin(t)+position.getY();
                double y1 = (x-position.getY())*Math.sin(t)+(y-position.getX())*Math.cos(t)+position.getX();
                Position3d tempStart = new Position3d(y1, x1, 0);
                tempStart = CoordUtils.coordTransByCoordDatum(project, tempStart, CoordType.CT_NEH);
                GeoPoint geoPoint;
                if (isMarsEnabled) {
                    geoPoint = tempStart.ToMarsGeoPoint();
                }else {
                    geoPoint = tempStart.ToGeoPoint();
                }
                geoPoints.add(geoPoint);
                if (i >= min) break;
                i++;
                if (i > min) i = min;
            }
        }

        // Stroke settings only; the arc is an open polyline, not a closed shape.
        polyline.setColor(color);
        polyline.setWidth(lineWidth);
        polyline.setPoints(geoPoints);
        return polyline;
    }

    /**
     * Ring of 361 points at bearings 0 through 360 inclusive around position, radius in metres;
     * the last point repeats the first so the outline closes.
     */
    public static Polyline CreateCircle(MapView mapview, int color, float lineWidth, float radius,
                                          GeoPoint position) {
        Polyline polyline = new Polyline(mapview);
        List<GeoPoint> geoPoints = new ArrayList<>();
        for (int azimuth = 0; azimuth <= 360; azimuth++) {
            GeoPoint geoPoint = new GeoPoint(position.getLatitude(), position.getLongitude());
            geoPoint = geoPoint.destinationPoint(radius, azimuth);
            geoPoints.add(geoPoint);
        }
        polyline.setColor(color);
        polyline.setWidth(lineWidth);
        polyline.setPoints(geoPoints);
        return polyline;
    }

    /**
     * Circle of radius around position drawn in planar project coordinates and converted vertex by
     * vertex through the datum, as in CreateArc2. Only the 360 degree span between aziMin and
     * aziMax matters, so 361 vertices are produced and the last lands on the first.
     */
    public static Polyline CreateCircleNEH(MapView mapview, int color, float lineWidth, float radius,
                                           Position3d position, Project project, boolean isMarsEnabled) {
        Polyline polyline = new Polyline(mapview);
        List<GeoPoint> geoPoints = new ArrayList<>();
        double x = position.getX();
        double y = position.getY();
        // Start vertex offset by radius along X; with the rotation below it gives (getX + r·cos t,
        // getY - r·sin t), so the first vertex is (getX + r, getY).
        x += radius;
        double aziMin = 90.0, aziMax = 450;
        for (double i = aziMin; i <= aziMax; ) {
            double t = (i - aziMin) * Math.PI / 180;
            // The Y offset of the start vertex is always 0 here, so each line reduces to one term
            // of the rotation formula.
            double x1 = (y - position.getY()) * Math.cos(t) - (x - position.getX()) * Math.sin(t) + position.getY();
            double y1 = (y - position.getY()) * Math.sin(t) + (x - position.getX()) * Math.cos(t) + position.getX();
            // Arguments are swapped back so the X slot receives the X-axis value.
            Position3d tempStart = new Position3d(y1, x1, 0);
            tempStart = CoordUtils.coordTransByCoordDatum(project, tempStart, CoordType.CT_NEH);
            GeoPoint geoPoint;
            if (isMarsEnabled)
                geoPoint = tempStart.ToMarsGeoPoint();
            else
                geoPoint = tempStart.ToGeoPoint();
            geoPoints.add(geoPoint);
            if (i >= aziMax) break;
            i++;
            if (i > aziMax)
                i = aziMax;
        }
        polyline.setColor(color);
        polyline.setWidth(lineWidth);
        polyline.setPoints(geoPoints);
        return polyline;
    }

    /**
     * Same 361-point ring as CreateCircle but returned as a polygon with a fixed fill color and
     * the given stroke color.
     */
    public static Polygon CreateCirclePolygon(MapView mapview, int color, float lineWidth, float radius,
                                                GeoPoint position) {
        Polygon polygon = new Polygon(mapview);
        List<GeoPoint> geoPoints = new ArrayList<>();
        for (int azimuth = 0; azimuth <= 360; azimuth++) {
            GeoPoint geoPoint = new GeoPoint(position.getLatitude(), position.getLongitude());
            geoPoint = geoPoint.destinationPoint(radius, azimuth);
            geoPoints.add(geoPoint);
        }
        polygon.setFillColor(0x6000ff00);
        polygon.setStrokeColor(color);
        polygon.setStrokeWidth(lineWidth);
        polygon.setPoints(geoPoints);
        // With no info window the polygon opens no popup when tapped.
        polygon.setInfoWindow(null);
        return polygon;
    }

    /**
     * Wraps the given points in a styled polygon without changing them.
     */
    public static Polygon CreatePolygon(MapView mapview, int fillColor, int strokeColor, float lineWidth,
                                          List<GeoPoint> geoPoints) {
        Polygon polygon = new Polygon(mapview);
        polygon.setFillColor(fillColor);
        polygon.setStrokeColor(strokeColor);
        polygon.setStrokeWidth(lineWidth);
        polygon.setPoints(geoPoints);
        return polygon;
    }

    /**
     * Wraps the given points in a styled polyline.
     */
    public static Polyline CreatePolyline(MapView mapview, int color, float lineWidth,
                                            List<GeoPoint> geoPoints) {
        Polyline polyline = new Polyline(mapview);
        polyline.setColor(color);
        polyline.setWidth(lineWidth);
        polyline.setPoints(geoPoints);
        return polyline;
    }

    /**
     * Draws a DXF-style polyline whose vertices carry bulge values, adding each piece straight to
     * overlayManager: runs of straight segments come from geoPoints and each bulged segment
     * becomes an arc from CreateArc2 built on the planar points list, read as longitude = X and
     * latitude = Y. bulge, geoPoints and points must have the same length and the same vertex
     * order. Following the DXF convention, bulge is the tangent of a quarter of the arc's included
     * angle and its sign picks the direction.
     */
    public static void CreatePolylineBulge (Project project,boolean isMarsEnabled,MapView mapview,DefaultOverlayManager overlayManager,
                                                    int color, float lineWidth, List<GeoPoint> geoPoints,List<Double> bulge, List<GeoPoint> points
                                                   ,boolean IsBulge, Entity dxfEntity, Polyline.OnClickListener onClickListener){
        if (IsBulge) {
            int m_Index = 0;
            // Reused buffer for the current straight run; cleared after each polyline receives it.
            List<GeoPoint> geoPoints_temp = new ArrayList<>();
            // 依次绘制直线段，遇到凸度不为0的顶点后绘制圆弧
            while (true) {
                // Each pass collects one straight run starting at m_Index; after an arc that index
                // is the arc's end vertex, so the pieces join.
                boolean isTrue = false;
                while (m_Index < bulge.size()) {
                    // A vertex opens an arc only when its bulge magnitude exceeds 1e-6 and a next
                    // vertex exists; it is added to the run first, so the straight run ends where
                    // the arc begins.
                    if (m_Index<bulge.size()-1 && (bulge.get(m_Index).doubleValue() > 1e-6 || bulge.get(m_Index).doubleValue() < -1e-6)) {
                        isTrue = true;
                        geoPoints_temp.add(geoPoints.get(m_Index));
                        break;
                    }else {
                        geoPoints_temp.add(geoPoints.get(m_Index));
                    }
                    m_Index++;
                }
                // Each straight run becomes its own polyline, even a run holding a single vertex.
                Polyline polyline = new Polyline(mapview);
                polyline.setColor(color);
                polyline.setWidth(lineWidth);
                polyline.setPoints(geoPoints_temp);
                geoPoints_temp.clear();
                polyline.setVisible(true);
                // With a listener, the DXF entity is attached as the related object and the tap
                // tolerance multiplier is set to 20; without one, there is no info window and a
                // listener returning false, so taps are not consumed.
                if (onClickListener!=null) {
                    polyline.setRelatedObject(dxfEntity);
                    polyline.setDensityMultiplier(20);
                    polyline.setOnClickListener(onClickListener);
                }else {
                    polyline.setInfoWindow(null);
                    polyline.setOnClickListener(new Polyline.OnClickListener() {
                        @Override
                        public boolean onClick(Polyline polyline, MapView mapView, GeoPoint eventPos) {
                            return false;
                        }
                    });
                }
                // The overlay is added right away; the method returns nothing.
                overlayManager.add(polyline);
                // No bulged vertex was found before the end, so the last run has been drawn and
                // drawing is finished.
                if (!isTrue)
                    return;
                // Bulge of the arc's start vertex; m_Index then moves to the arc's end vertex.
                double t =bulge.get(m_Index).doubleValue();
                m_Index++;
                // Always true here, because an arc is only opened when a following vertex exists.
                if (m_Index<bulge.size()) {
                    // k is cot of half the included angle, so the center lies on the chord's
                    // perpendicular bisector at k times half the chord from its midpoint. For a
                    // bulge of 1 (a semicircle) k is 0: from (0,0) to (2,0) the center is (1,0),
                    // the radius 1 and the angles 180 and 0, and the counterclockwise sweep 180 to
                    // 360 passes below the chord.
                    double k = (1.0/t-t)/2.0;
                    // Center = chord midpoint + (k/2)·(-dy, dx), where (dx, dy) runs from the
                    // start to the end vertex in (longitude, latitude) terms.
                    double originX = (points.get(m_Index-1).getLongitude()+points.get(m_Index).getLongitude()-(points.get(m_Index).getLatitude()-points.get(m_Index-1).getLatitude())*k)/2;
                    double originY = (points.get(m_Index-1).getLatitude()+points.get(m_Index).getLatitude()+(points.get(m_Index).getLongitude()-points.get(m_Index-1).getLongitude())*k)/2;
                    // Radius is the distance from the center to the start vertex.
                    double r = Math.sqrt((originX-points.get(m_Index-1).getLongitude())*(originX-points.get(m_Index-1).getLongitude())+
                            (originY-points.get(m_Index-1).getLatitude())*(originY-points.get(m_Index-1).getLatitude()));
                    // Start and end angles in degrees, measured from the center in the same
                    // (longitude, latitude) plane.
                    double angle1 = Math.atan2(points.get(m_Index-1).getLatitude()-originY,points.get(m_Index-1).getLongitude()-originX)*180.0d/ Math.PI;
                    double angle2 =  Math.atan2(points.get(m_Index).getLatitude()-originY,points.get(m_Index).getLongitude()-originX)*180.0d/Math.PI;
                    // The center is packed as Position3d(originY, originX) because CreateArc2
                    // reads getY() as its first axis and getX() as its second.
                    Polyline temp = Utilities.CreateArc2(mapview,color, lineWidth, (float) r, (float) angle1, (float) angle2,
                            new Position3d(originY,originX,0),project,isMarsEnabled,t);
                    temp.setVisible(true);
                    if (onClickListener!=null) {
                        temp.setRelatedObject(dxfEntity);
                        temp.setDensityMultiplier(20);
                        temp.setOnClickListener(onClickListener);
                    }else {
                        temp.setInfoWindow(null);
                        temp.setOnClickListener(new Polyline.OnClickListener() {
                            @Override
                            public boolean onClick(Polyline polyline, MapView mapView, GeoPoint eventPos) {
                                return false;
                            }
                        });
                    }
                    overlayManager.add(temp);
                } else {
                    m_Index--;
                }
            }
        }else {
            // Without bulges the whole vertex list becomes one polyline with the same click
            // handling as above.
            Polyline polyline = new Polyline(mapview);
            polyline.setColor(color);
            polyline.setWidth(lineWidth);
            polyline.setPoints(geoPoints);
            polyline.setVisible(true);
            if (onClickListener!=null) {
                polyline.setRelatedObject(dxfEntity);
                polyline.setDensityMultiplier(20);
                polyline.setOnClickListener(onClickListener);
            }else {
                polyline.setInfoWindow(null);
                polyline.setOnClickListener(new Polyline.OnClickListener() {
                    @Override
                    public boolean onClick(Polyline polyline, MapView mapView, GeoPoint eventPos) {
                        return false;
                    }
                });
            }
            overlayManager.add(polyline);
        }
    }

    /**
     * Differs from CreatePolyline only in the true flag passed to the osmdroid Polyline
     * constructor.
     */
    public static Polyline CreatePolylinePath(MapView mapview, int color, float lineWidth,
                                                List<GeoPoint> geoPoints) {
        // Second constructor argument set to true; all other settings match CreatePolyline.
        Polyline polyline = new Polyline(mapview, true);
        polyline.setColor(color);
        polyline.setWidth(lineWidth);
        polyline.setPoints(geoPoints);
        return polyline;
    }

    /**
     * Planar distance between the first two coordinates, computed by Length(Position3d,
     * Position3d) on X and Y only; elevation is ignored. Fewer than two points gives 0.
     */
    public static double Distance(CoordinateList coordinateList) {
        double distance = 0;
        if (coordinateList.size() >= 2) {
            Coordinate coordinate0 = coordinateList.getCoordinate(0);
            Coordinate coordinate1 = coordinateList.getCoordinate(1);
            Position3d position3d0 = new Position3d(coordinate0);
            Position3d position3d1 = new Position3d(coordinate1);
            distance = Length(position3d0, position3d1);
        }
        return distance;
    }

    /**
     * Distance between the first two coordinates including z; (0,0,0) to (1,2,2) gives 3.
     */
    public static double Distance3D(CoordinateList coordinateList) {
        double dist = 0;
        if (coordinateList.size() >= 2) {
            Coordinate a = coordinateList.getCoordinate(0);
            Coordinate b = coordinateList.getCoordinate(1);
            // JTS falls back to the 2D distance when either z is NaN, which is the z of a
            // Coordinate built without one.
            dist = CGAlgorithms3D.distance(a, b);
        }
        return dist;
    }

    /**
     * Rounds to precis decimals by formatting and reparsing; 1.2345 with precis 2 becomes 1.23.
     */
    public static double DoublePrecis(double value, int precis) {
        String node = "%." + precis + "f";
        // Locale.ENGLISH keeps a dot as the decimal separator; a locale that writes a comma would
        // make parseDouble fail.
        value = Double.parseDouble(String.format(Locale.ENGLISH, node, value));
        return value;
    }

    /**
     * Moves a point horizontally by eccen along bearing aziHoriz (degrees from +y toward +x, like
     * Azimuth) and raises it by cephal. From (0,0,10) with eccen 2, bearing 90 and cephal 1 the
     * result is about (2, 0, 11).
     */
    public static Coordinate EccentricPoint(Coordinate coordStart, float eccen, float cephal, float aziHoriz) {//偏心（中）点
        Coordinate coordEccen = new Coordinate();
        // A null start returns null; the Coordinate built above is discarded.
        if (coordStart == null) {
            return coordStart;
        }
        double x, y;
        // sin goes into x and cos into y because the bearing is measured from +y.
        x = coordStart.x + eccen * Math.sin(aziHoriz * Math.PI / 180);
        y = coordStart.y + eccen * Math.cos(aziHoriz * Math.PI / 180);
        coordEccen.x = x;
        coordEccen.y = y;
        coordEccen.z = coordStart.z + cephal;
        return coordEccen;
    }

    /**
     * Elevation of point 1 minus elevation of point 0, so it is negative when the second point is
     * lower. Fewer than two points gives 0.
     */
    public static double ElevationDiff(CoordinateList coordinateList) {
        double elevationDiff = 0;
        if (coordinateList.size() >= 2) {
            Coordinate coordinate0 = coordinateList.getCoordinate(0);
            Coordinate coordinate1 = coordinateList.getCoordinate(1);
            Position3d position3d0 = new Position3d(coordinate0);
            Position3d position3d1 = new Position3d(coordinate1);
            elevationDiff = position3d1.getZ() - position3d0.getZ();
        }
        return elevationDiff;
    }

    /**
     * Float version of DoublePrecis, with the same Locale.ENGLISH formatting and reparsing.
     */
    public static float FloatPrecis(float value, int precis) {
        String node = "%." + precis + "f";
        value = Float.parseFloat(String.format(Locale.ENGLISH, node, value));
        return value;
    }

    /**
     * Intersection of the infinite lines through points 0–1 and 2–3, computed by JTS in
     * double-double precision. Lines (0,0)–(2,2) and (0,2)–(2,0) meet at (1,1). For parallel lines
     * JTS returns null; fewer than four points returns a Coordinate at (0,0) with NaN z.
     */
    public static Coordinate FourPointIntersector(CoordinateList coordinateList) {
        Coordinate vertex = new Coordinate();
        if (coordinateList.size() >= 4) {
            Coordinate coordinate0 = coordinateList.getCoordinate(0);
            Coordinate coordinate1 = coordinateList.getCoordinate(1);
            Coordinate coordinate2 = coordinateList.getCoordinate(2);
            Coordinate coordinate3 = coordinateList.getCoordinate(3);
            // The segments need not overlap; the lines are treated as unbounded.
            vertex = CGAlgorithmsDD.intersection(coordinate0, coordinate1, coordinate2, coordinate3);
        }
        return vertex;
    }

    //生成下一个名称
    public static String GeNextName(String instring){
        // Produces the next name in a sequence. With an underscore after the first character, the
        // number after the last underscore is incremented ("PT_7" becomes "PT_8", and a
        // non-numeric suffix such as "PT_a" becomes "PT_0"). Otherwise an empty name or one longer
        // than 32 characters becomes "00000", and any other name has its trailing digits
        // incremented, or "001" appended when it ends in a non-digit.
        int nMaxBasePntCount = 32;
        StringBuilder strBuilder = new StringBuilder(instring);         //用于修改string
        // An underscore at index 0 is not treated as a separator and falls through to the other
        // branches.
        int nLsIndex = instring.lastIndexOf("_");
        int len;
        int temp = 0;
        if (nLsIndex > 0) {
            String temp1 = instring.substring(nLsIndex + 1);
            try {
                // On a parse failure temp stays 0, so the new suffix is "0".
                temp = Integer.parseInt(temp1) + 1;
            } catch (Exception e) {
            }
            strBuilder.delete(0, strBuilder.length());
            strBuilder.append(instring.substring(0, nLsIndex + 1));
            strBuilder.append(Integer.toString(temp));
        }
        else if (instring.length() < 1 || instring.length() > nMaxBasePntCount) {
            strBuilder.delete(0, strBuilder.length());
            strBuilder.append("00000");
        }
        else {
            // bInc stays true only until the scan has seen a digit; it decides whether a trailing
            // non-digit gets "001" or "1".
            boolean bInc = true;
            // Scans from the last character backward: "A12" becomes "A13" at the first step.
            for (len = instring.length() - 1; len >= 0; len--) {
                char p1 = instring.charAt(len);
                // Digits 0 to 8 are bumped in place and the scan stops.
                if ((p1 >= '0') && (p1 < '9')) {
                    p1 += 1;
                    strBuilder.setCharAt(len, p1);
                    bInc = false;
                    break;
                }
                else if ('9' == p1) {
                    // A '9' becomes '0' and the scan continues left to carry into the next
                    // character.
                    p1 = '0';
                    strBuilder.setCharAt(len,p1);
                    if (len == -1) {
                        strBuilder.setCharAt(0, '1');
                    }
                    bInc = false;
                }
                else {
                    // The first non-digit from the right ends the scan: "AB" becomes "AB001".
                    String buff;
                    if(bInc)
                    {
                        buff = strBuilder.substring(0,len+1) + "001";
                    }
                    else {
                        buff = strBuilder.substring(0,len+1) + "1";
                    }
                    strBuilder.delete(0,strBuilder.length());
                    strBuilder.append(buff);
                    bInc = false;
                    break;
                }
            }
        }
        return  strBuilder.toString();
    }

    /**
     * Perimeter of the closed polygon formed by the list, with the same ring closing and mutation
     * as Area; the square (0,0), (2,0), (2,2), (0,2) gives 8.
     */
    public static double Girth(CoordinateList coordinateList) {
        double girth = 0;
        if (coordinateList.size() >= 3) {
            // Closing adds the return edge to the perimeter and appends it to the caller's list.
            coordinateList.closeRing();
            PrecisionModel pm = new PrecisionModel(1e8);
            GeometryFactory fact = new GeometryFactory(pm, 3857, DefaultCoordinateSequenceFactory.instance());
            com.vividsolutions.jts.geom.Polygon polygon = fact.createPolygon(coordinateList.toCoordinateArray());
            girth = polygon.getLength();
        }
        return girth;
    }

    /**
     * Rotates point 1 about point 0 clockwise by azi degrees (x to the right, y up). Center (0,0)
     * and point (0,1) rotated by 90 give (1,0). Fewer than two points, or azi equal to 0, returns
     * a Coordinate at (0,0), not the unrotated point.
     */
    public static Coordinate GyratePoint(CoordinateList coordinateList, float azi) {
        Coordinate coordGyrate = new Coordinate();
        if (coordinateList.size() >= 2 && azi != 0) {
            Coordinate coordinate0 = coordinateList.getCoordinate(0);
            Coordinate coordinate1 = coordinateList.getCoordinate(1);
            double fExpX = coordinate0.x;
            double fExpY = coordinate0.y;
            double fDwnX = coordinate1.x;
            double fDwnY = coordinate1.y;
            // Degrees to radians.
            double radian = azi * 0.017453292519943295; //Math.PI/180*azi
            double cosa = Math.cos(radian);
            double sina = Math.sin(radian);
            // Rotated offset added back to the center; z is set to 0 whatever the inputs carry.
            coordGyrate.x = (fDwnY - fExpY) * sina + (fDwnX - fExpX) * cosa + fExpX;
            coordGyrate.y = (fDwnY - fExpY) * cosa - (fDwnX - fExpX) * sina + fExpY;
            coordGyrate.z = 0;
        }
        return coordGyrate;
    }

    /**
     * Same clockwise rotation as GyratePoint, but scaled so the result lies distance away from
     * point 0. Center (0,0), point (0,2), azi 90 and distance 5 give length 2, scale 2.5 and
     * result (5,0). Unlike GyratePoint, azi 0 is accepted and only scales along the original
     * direction.
     */
    public static Coordinate GyratePointEx(CoordinateList coordinateList, float azi, double distance) {
        Coordinate dealCoord = new Coordinate();
        if (coordinateList.size() >= 2) {
            Coordinate coordinate0 = coordinateList.getCoordinate(0);
            Coordinate coordinate1 = coordinateList.getCoordinate(1);
            double fExpX = coordinate0.x;
            double fExpY = coordinate0.y;
            double fDwnX = coordinate1.x;
            double fDwnY = coordinate1.y;
            double radian = azi * 0.017453292519943295; //Math.PI/180*azi
            double cosa = Math.cos(radian);
            double sina = Math.sin(radian);
            // Planar length between the two points; when they coincide this is 0 and the scale
            // below is not finite.
            double length = Distance(coordinateList);
            double scale = distance / length;
            dealCoord.x = ((fDwnY - fExpY) * sina + (fDwnX - fExpX) * cosa) * scale + fExpX;
            dealCoord.y = scale * ((fDwnY - fExpY) * cosa - (fDwnX - fExpX) * sina) + fExpY;
            dealCoord.z = 0;
        }
        return dealCoord;
    }

    /**
     * Point at distance from the middle point along the bisector of the angle formed with points 0
     * and 2. With the vertex (0,0), arms toward (1,0) and (0,1) and distance √2, the bisector is
     * 45 degrees and the result is (1,1). Fewer than three points returns a Coordinate at (0,0).
     */
    public static Coordinate IBBPPoint(CoordinateList coordinateList, float distance) {
        Coordinate ibbpCoord = new Coordinate();
        if (coordinateList.size() < 3)
            return ibbpCoord;
        Coordinate coordinate0 = coordinateList.getCoordinate(0);
        Coordinate coordinate1 = coordinateList.getCoordinate(1);
        Coordinate coordinate2 = coordinateList.getCoordinate(2);
        double fExpX = coordinate0.x;
        double fExpY = coordinate0.y;
        double fBspX = coordinate1.x;
        double fBspY = coordinate1.y;
        double fDwnX = coordinate2.x;
        double fDwnY = coordinate2.y;
        // Directions from the vertex to each arm, as atan2 angles in −π..π.
        double angleExp2Bsp = Math.atan2(fExpY - fBspY, fExpX - fBspX);
        double angleDwn2Bsp = Math.atan2(fDwnY - fBspY, fDwnX - fBspX);
        double cosa, sina;
        // The plain mean picks the bisector of the smaller angle only when the two directions are
        // less than π apart.
        double devAngle = (angleExp2Bsp + angleDwn2Bsp) / 2;
        // Arms at 170 and −170 degrees average to 0, which points away from both; adding π turns
        // it to 180, between them.
        if (Math.abs(angleExp2Bsp - angleDwn2Bsp) > Math.PI) devAngle += Math.PI;

        cosa = Math.cos(devAngle);
        sina = Math.sin(devAngle);
        // Result placed at distance along the bisector from the vertex; z is 0.
        ibbpCoord.x = fBspX + distance * cosa;
        ibbpCoord.y = fBspY + distance * sina;
        ibbpCoord.z = 0;
        return ibbpCoord;

    }

    /**
     * Length of the convex hull of all coordinates: for two points, or any collinear set, the hull
     * is a line between the extreme points and this is its length; otherwise the hull is a polygon
     * and this is its perimeter. (0,0) and (3,4) give 5.
     */
    public static double Length(CoordinateList coordinateList) {
        double dist = 0;
        if (coordinateList.size() >= 2) {
            PrecisionModel pm = new PrecisionModel(1e8);
            GeometryFactory fact = new GeometryFactory(pm, 3857, DefaultCoordinateSequenceFactory.instance());
            // The hull covers every coordinate in the list, not only the first two.
            ConvexHull ch = new ConvexHull(coordinateList.toCoordinateArray(), fact);
            com.vividsolutions.jts.geom.Geometry g = ch.getConvexHull();
            dist = g.getLength();
        }
        return dist;
    }

    /**
     * Planar distance on X and Y, ignoring Z; (0,0) to (3,4) gives 5.
     */
    public static double Length(Position3d start, Position3d end) {
        double lengthX = Math.abs(end.getX() - start.getX());
        double lengthY = Math.abs(end.getY() - start.getY());
        double length = Math.sqrt(lengthX * lengthX + lengthY * lengthY);
        return length;
    }

    /**
     * Straight-line distance including Z; (0,0,0) to (1,2,2) gives 3.
     */
    public static double Length3D(Position3d start, Position3d end) {
        double lengthX = Math.abs(end.getX() - start.getX());
        double lengthY = Math.abs(end.getY() - start.getY());
        double lengthZ = Math.abs(end.getZ() - start.getZ());
        double length = Math.sqrt(lengthX * lengthX + lengthY * lengthY + lengthZ * lengthZ);

        return length;
    }

    /**
     * Extends the line start→end beyond end by a slope distance, then shifts the point sideways by
     * horiz and up by cephal. Start (0,0,0), end (3,4,0), distance 5 and zero offsets give
     * (6,8,0). A null start or end returns a Coordinate at (0,0). The direction angle here is the
     * math angle from +x, not the bearing Azimuth returns.
     */
    public static Coordinate OffsetPoint(Coordinate start, Coordinate end, float distance, float horiz, float cephal) {
        Coordinate OffsetPoint = new Coordinate();
        if (start == null || end == null) {
            return OffsetPoint;
        }
        double azimuth;//起点到终点的方位角
        double distHori, distSlop, distVerti;//水平延伸距离，起点与终点斜距，起点与终点高差
        double offsetX, offsetY;

        // atan2(dy, dx) angle from +x, counterclockwise.
        azimuth = Math.atan2(end.y - start.y, end.x - start.x);
        distVerti = end.z - start.z;
        distSlop = Math.sqrt((end.x - start.x) * (end.x - start.x) + (end.y - start.y) * (end.y - start.y) + distVerti * distVerti);
        // cos(asin(rise/slope)) equals horizontal/slope, so distHori is the horizontal part of the
        // extension along the sloped line.
        distHori = Math.cos(Math.asin(distVerti / distSlop)) * distance;
        OffsetPoint.x = end.x + Math.cos(azimuth) * distHori;
        OffsetPoint.y = end.y + distHori * Math.sin(azimuth);
        // Height grows in proportion to the slope, rising distVerti for every distSlop travelled,
        // and cephal is added on top.
        OffsetPoint.z = end.z + cephal + distVerti * distance / distSlop;

        offsetX = OffsetPoint.x;
        offsetY = OffsetPoint.y;

        //垂直于方向线的横向偏移
        OffsetPoint.x = offsetX + Math.sin(azimuth) * horiz;
        // Offset (sin, −cos)·horiz is perpendicular to the direction; for a line heading along +x
        // a positive horiz moves toward −y, the right-hand side.
        OffsetPoint.y = offsetY - horiz * Math.cos(azimuth);
        OffsetPoint.z = OffsetPoint.z;
        return OffsetPoint;
    }

    /**
     * Reads "#rrggbb" or "#aarrggbb" (case-insensitive) into an int color; "#ff0000" becomes
     * 0xFFFF0000. Other lengths throw IllegalArgumentException.
     */
    public static int String2Color(String argbStr) {
        String temp = argbStr.toLowerCase();
        // The parse runs before the length check, so non-hex text throws NumberFormatException
        // first; parsing as a long keeps eight hex digits from overflowing before the cast.
        long color = Long.parseLong(temp.substring(1), 16);
        // Six digits get a fully opaque alpha byte ORed in.
        if (temp.length() == 7) {
            color |= 0xffffffffff000000L;
        } else if (temp.length() != 9) {
            throw new IllegalArgumentException("Unknown color");
        }
        return (int) color;
    }

    /**
     * Finds the points seen from point 0 at angle aziExp and from point 1 at angle aziDwn, both
     * measured from the baseline between them, and returns both mirror solutions. With points
     * (0,0) and (0,2) and both angles 45, the results are (1,1) and (-1,1). An entry can be null
     * when the two rays are parallel.
     */
    public static CoordinateList TwoPointIntersector_Angle(CoordinateList coordinateList, float aziExp, float aziDwn) {
        CoordinateList vertexList = new CoordinateList();
        if (coordinateList.size() < 2)
            return vertexList;

        Coordinate gyrExp, gyrExpRev, gyrDwn, gyrDwnRev;
        // Point 1 rotated clockwise by aziExp about point 0, and its counterclockwise twin (360 −
        // aziExp), give the two possible ray directions from point 0.
        gyrExp = GyratePoint(coordinateList, aziExp);
        gyrExpRev = GyratePoint(coordinateList, 360 - aziExp);
        // Reversed pair so GyratePoint rotates point 0 about point 1.
        CoordinateList gyrDwnList = new CoordinateList();
        gyrDwnList.add(coordinateList.getCoordinate(1));
        gyrDwnList.add(coordinateList.getCoordinate(0));
        gyrDwn = GyratePoint(gyrDwnList, aziDwn);
        gyrDwnRev = GyratePoint(gyrDwnList, 360 - aziDwn);
        // First solution: the clockwise ray from point 0 paired with the counterclockwise ray from
        // point 1, so both turn to the same side of the baseline.
        CoordinateList geom = new CoordinateList();
        geom.add(coordinateList.getCoordinate(0));
        geom.add(gyrExp);
        geom.add(coordinateList.getCoordinate(1));
        geom.add(gyrDwnRev);
        vertexList.add(FourPointIntersector(geom));
        // Second solution replaces both rays with their mirror images on the other side of the
        // baseline.
        geom.set(1, gyrExpRev);
        geom.set(3, gyrDwn);
        vertexList.add(FourPointIntersector(geom));
        return vertexList;
    }

    /**
     * Intersects the circle of radius lengthExp around point 0 with the circle of radius lengthDwn
     * around point 1. Results are added only when CirIntersect returns an array, giving two
     * coordinates; a zero radius or fewer than two points leaves the list empty.
     */
    public static CoordinateList TwoPointIntersector_Length(CoordinateList coordinateList, double lengthExp, double lengthDwn) {
        CoordinateList intersectionList = new CoordinateList();
        if (coordinateList.size() >= 2 && lengthExp != 0 && lengthDwn != 0) {
            Coordinate coordinate0 = coordinateList.getCoordinate(0);
            Coordinate coordinate1 = coordinateList.getCoordinate(1);
            // Circles take (y, x, r); the results are read back swapped as well, so doubles[1] is
            // x and doubles[0] is y.
            Circle circleExp = new Circle(coordinate0.y, coordinate0.x, lengthExp);
            Circle circleDwn = new Circle(coordinate1.y, coordinate1.x, lengthDwn);
            CirIntersect cirIntersector = new CirIntersect(circleExp, circleDwn);
            double[] doubles = cirIntersector.intersect();
            if (doubles != null) {
                intersectionList.add(new Coordinate(doubles[1], doubles[0]));
                intersectionList.add(new Coordinate(doubles[3], doubles[2]));
            }
        }
        return intersectionList;
    }

    /**
     * Converts a Number or String into the requested type. Targets are tested in order with
     * isAssignableFrom, so Object.class or Number.class takes the first match (Double). Numbers
     * are narrowed as Java does: adapt(3.7, Integer.class) gives 3.
     */
    public static <T> T adapt(Object obAdapt, Class<T> tar) {
        if (obAdapt instanceof Number) {
            Number data = (Number) obAdapt;

            // Number input accepts Double, Float, Integer, Long or String targets; anything else
            // throws IllegalArgumentException.
            if (tar.isAssignableFrom(Double.class)) {
                return tar.cast(data.doubleValue());
            } else if (tar.isAssignableFrom(Float.class)) {
                return tar.cast(data.floatValue());
            } else if (tar.isAssignableFrom(Integer.class)) {
                return tar.cast(data.intValue());
            } else if (tar.isAssignableFrom(Long.class)) {
                return tar.cast(data.longValue());
            } else if (tar.isAssignableFrom(String.class)) {
                return tar.cast(data.toString());
            } else {
                throw new IllegalArgumentException();
            }
        } else if (obAdapt instanceof String) {
            // String input accepts Double, Float, Integer or String targets (no Long); unparsable
            // text returns null rather than throwing.
            if (tar.isAssignableFrom(Double.class)) {
                try {
                    return tar.cast(Double.parseDouble((String) obAdapt));
                } catch (Exception e) {
                    return null;
                }
            } else if (tar.isAssignableFrom(Float.class)) {
                try {
                    return tar.cast(Float.parseFloat((String) obAdapt));
                } catch (Exception e) {
                    return null;
                }
            } else if (tar.isAssignableFrom(Integer.class)) {
                try {
                    return tar.cast(Integer.parseInt((String) obAdapt));
                } catch (Exception e) {
                    return null;
                }
            } else if (tar.isAssignableFrom(String.class)) {
                return tar.cast(obAdapt);
            } else {
                throw new IllegalArgumentException();
            }
        } else {
            // Also reached for a null input, where getClass throws NullPointerException before the
            // message is built.
            throw new IllegalArgumentException("Can't adapt attribute of type: " + obAdapt.getClass().getCanonicalName());
        }
    }

    /**
     * Fast point layer with no labels (the false flag to SimplePointTheme): clickable filled
     * circles of radius 5 in pointColor, drawn with the MAXIMUM_OPTIMIZATION algorithm.
     */
    public static SimpleFastPointOverlay createCadFastPointOverlay(List<IGeoPoint> pointAdapterList, int textSize, int TextAlige, int pointColor) {
        SimplePointTheme pt = new SimplePointTheme(pointAdapterList, false);
        //create a desired style for how points are rendered on screen

        Paint pointStyle = new Paint();

        //product a canvas-based style
        pointStyle.setColor(pointColor);

        //product the desired rendering style
        SimpleFastPointOverlayOptions opt = SimpleFastPointOverlayOptions.getDefaultStyle();
        opt.setAlgorithm(SimpleFastPointOverlayOptions.RenderingAlgorithm.MAXIMUM_OPTIMIZATION);
        opt.setIsClickable(true);
        opt.setRadius(5);
        opt.setSymbol(SimpleFastPointOverlayOptions.Shape.CIRCLE);
        opt.setPointStyle(pointStyle);
        return new SimpleFastPointOverlay(pt, opt);
    }

    /**
     * Marker using the same drawable as icon and image, anchored at fractions (anchorU, anchorV)
     * of the icon.
     */
    public static Marker createMarker(MapView mapView, Drawable icon, GeoPoint geoPoint, float anchorU, float anchorV) {
        Marker marker = new Marker(mapView);
        marker.setIcon(icon);
        marker.setImage(icon);
        marker.setPosition(geoPoint);
        marker.setAnchor(anchorU, anchorV);
        return marker;
    }

    /**
     * Same marker, rotated by angle degrees.
     */
    public static Marker createMarker(MapView mapView, Drawable icon, GeoPoint geoPoint, float anchorU, float anchorV, float angle) {
        Marker marker = createMarker(mapView, icon, geoPoint, anchorU, anchorV);
        marker.setRotation(angle);
        return marker;
    }

    /**
     * Labelled fast point layer (true flag): non-clickable circles of radius 10 in pointColor,
     * with centred labels that have a white shadow.
     */
    public static SimpleFastPointOverlay createSimpleFastPointOverlay(List<IGeoPoint> pointAdapterList, int textSize, int TextAlige, int pointColor) {
        SimplePointTheme pt = new SimplePointTheme(pointAdapterList, true);

        //create a desired style for how text the point are rendered on screen
        Paint textStyle = new Paint();
        textStyle.setStyle(Paint.Style.FILL);
        // The second argument is used as the label color and the third as the label text size.
        textStyle.setColor(textSize);
        textStyle.setTextAlign(Paint.Align.CENTER);
        textStyle.setTextSize(TextAlige);
        textStyle.setAntiAlias(true);
        textStyle.setShadowLayer(1F, 0F, 0F, Color.WHITE);
        //create a desired style for how points are rendered on screen

        Paint pointStyle = new Paint();

        //product a canvas-based style
        pointStyle.setColor(pointColor);

        //product the desired rendering style
        SimpleFastPointOverlayOptions opt = SimpleFastPointOverlayOptions.getDefaultStyle();
        opt.setAlgorithm(SimpleFastPointOverlayOptions.RenderingAlgorithm.MAXIMUM_OPTIMIZATION);
        opt.setIsClickable(false);
        opt.setRadius(10);
        opt.setSymbol(SimpleFastPointOverlayOptions.Shape.CIRCLE);
        opt.setTextStyle(textStyle);
        opt.setPointStyle(pointStyle);
        SimpleFastPointOverlay simpleFastPointOverlay = new SimpleFastPointOverlay(pt, opt);
        return simpleFastPointOverlay;
    }

    /**
     * Splits decimal degrees into the EXIF rational triple "deg/1,min/1,sec×1000/1000". 1.5078125
     * gives degree 1, then 0.5078125×60 = 30.46875 gives minute 30, then 0.46875×60000 = 28125, so
     * "1/1,30/1,28125/1000". Each cast truncates toward zero, so thousandths of a second beyond
     * the third are dropped and negative inputs give negative parts.
     */
    public static String degreeDecimal2ExifFormat(double decimalValue) {
        int degree = (int) decimalValue;
        // Fraction of a degree turned into minutes.
        decimalValue = (decimalValue - degree) * 60;
        int minute = (int) decimalValue;
        // Fraction of a minute turned into thousandths of a second, matching the /1000
        // denominator.
        decimalValue = (decimalValue - minute) * 60000;
        int second = (int) decimalValue;
        String ret = degree + "/1," + minute + "/1," + second + "/1000";
        return ret;
    }

    /**
     * 根据字节数组反序列化对象
     *
     * @param raw  序列化后的字节数据
     * @param type
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     */
    @SuppressWarnings("unchecked")
    public static <T> T deserializeObject(byte[] raw, Class<T> type) throws IOException, ClassNotFoundException {
        // Reads one object written by serializeObject and casts it to type; a mismatched class
        // throws ClassCastException, and a class not on the classpath throws
        // ClassNotFoundException.
        ObjectInputStream ois = null;
        try {
            T t;
            ByteArrayInputStream bis = new ByteArrayInputStream(raw);
            ois = new ObjectInputStream(bis);
            Object ob = ois.readObject();
            // Class.cast throws at this point instead of at the caller's use site.
            t = type.cast(ob);
            return t;
        } finally {
            // Closing the object stream also closes the byte stream under it; the finally block
            // runs on success and on failure.
            if (ois != null) {
                ois.close();
            }
        }
    }

    /**
     * Builds a Delaunay triangulation of the points; both branches call the same constructor,
     * which handles exactly three points in its own way.
     */
    public static Utilities.Delaunay earthCal(ArrayList<Utilities.CoordinateEx> cc) {
        ArrayList<Utilities.CoordinateEx> coordList = cc;
        if (cc.size() > 3) {
            Utilities.Delaunay delaunay = new Utilities.Delaunay(coordList);
            return delaunay;
        } else {
            return new Utilities.Delaunay(coordList);
        }
    }

    /**
     * Parses an EXIF rational triple back to decimal degrees; "1/1,30/1,28125/1000" gives 1 +
     * 30/60 + 28.125/3600 = 1.5078125. Fewer than three parts, or a part without '/', throws.
     */
    public static double exifFormat2degreeDecimal(String exifFormat) {
        exifFormat = exifFormat.trim();
        String[] ds = exifFormat.split(",");
        String[] dd;
        double degree = 0;
        double[] du = new double[3];
        for (int i = 0; i < 3; ++i) {
            String d = ds[i];
            dd = d.split("/");
            // Each part is numerator divided by denominator, so "28125/1000" becomes 28.125
            // seconds.
            du[i] = Double.parseDouble(dd[0]) / Double.parseDouble(dd[1]);
        }
        degree = du[0] + du[1] / 60 + du[2] / 3600;
        return degree;
    }

    /**
     * Uses the default locale, so number formatting may differ from DoublePrecis, which fixes
     * English.
     */
    public static String format(String template, String... args) {
        return String.format(template, args);
    }

    /**
     * Hex of the first size bytes in reverse order, last byte first, two lowercase digits each;
     * {0x01, 0xAB} with size 0 gives "ab01". A size below 1 means the whole array.
     */
    public static String getHexString(byte[] bytes, int size){
        String reVal = "";
        int nSize = size;
        if (size < 1) {
            nSize = bytes.length;
        }
        StringBuilder builder = new StringBuilder();
        for (int index = nSize - 1; index >= 0; index--) {
            if (index >= 0) {
                // Adding 0x100 makes every value three hex digits, and dropping the first keeps a
                // leading zero: 0x0A becomes "10a", then "0a".
                builder.append(Integer.toString((bytes[index] & 0xFF) + 0x100, 16).substring(1));
            }
        }
        reVal = builder.toString();
        return reVal;
    }

    /**
     * Reads a media file's duration and splits it into hours, minutes and seconds; 3725000 ms
     * becomes 1 h 2 min 5 s. prepare runs synchronously on the calling thread.
     */
    public static GTime getMediaTime(File file) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
            // Integer division drops the milliseconds.
            int allSecond = mediaPlayer.getDuration() / 1000;
            int hour = allSecond/3600;
            int temp = allSecond - hour*3600;
            int minute = temp/60;
            int second =temp %60;
            GTime videoTime = new GTime();
            videoTime.setHMS(hour,minute,second);
            return videoTime;
        } catch (IOException e) {
            // An IOException from setDataSource or prepare gives an empty GTime.
            e.printStackTrace();
            return new GTime();
        }
    }

    /**
     * Label text size: 20 when the label is null or not in use, otherwise 18 for SMALL, 36 for
     * LARGE and 32 for any other size.
     */
    public static int getTextSize(Label label) {
        int textSize = 20;
        if (label != null && label.isUsing()) {
            switch (label.getLabelSize()) {
                case SMALL:
                    textSize = 18;
                    break;
                case LARGE:
                    textSize = 36;
                    break;
                default:
                    textSize = 32;
                    break;
            }
        }
        return textSize;
    }

    /**
     * Time of the last click accepted by isFastClick, shared by all callers.
     */
    private static long lastClickTime;

    /**
     * Static synchronized, so concurrent calls take turns updating the shared timestamp.
     */
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // A click under 500 ms after the last accepted one is reported as fast and does not move
        // the timestamp: clicks at 0, 300 and 600 ms are accepted, rejected and accepted.
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * True on the main thread; a thread without a Looper has myLooper null and gets false.
     */
    public static boolean isInUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * A leading underscore counts as hidden.
     */
    public static boolean isNameFromHiddenFile(String name) {
        if (name.startsWith("_")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null becomes an empty string; only ampersands are escaped, so other characters pass through
     * unchanged.
     */
    public static String makeXmlSafe(String value) {
        if (value == null) {
            return "";
        }
        value = value.replaceAll("&", "&amp;");
        return value;
    }

    /**
     * Perpendicular distance from point 0 to the infinite line through points 1 and 2; (0,1)
     * against the line (0,0)–(5,0) gives 1. Fewer than three points gives 0.
     */
    public static double pointToLineDistance(com.vividsolutions.jts.geom.CoordinateList coordinateList) {
        double ptDist = 0;
        if (coordinateList.size() >= 3) {
            Coordinate coordinate0 = coordinateList.getCoordinate(0);
            Coordinate coordinate1 = coordinateList.getCoordinate(1);
            Coordinate coordinate2 = coordinateList.getCoordinate(2);
            ptDist = CGAlgorithms.distancePointLinePerpendicular(coordinate0, coordinate1, coordinate2);
        }
        return ptDist;
    }

    /**
     * Planar distance from point 0 to point 2, the far end of the line in the point-to-line
     * layout.
     */
    public static double pointToLineEndDistance(CoordinateList coordinateList) {
        double distance = 0;
        if (coordinateList.size() >= 3) {
            Coordinate coordinate0 = coordinateList.getCoordinate(0);
            Coordinate coordinate1 = coordinateList.getCoordinate(2);
            Position3d position3d0 = new Position3d(coordinate0);
            Position3d position3d1 = new Position3d(coordinate1);
            distance = Length(position3d0, position3d1);
        }
        return distance;
    }

    /**
     * Planar distance from point 0 to point 1, the near end of the line; it needs three points,
     * unlike Distance.
     */
    public static double pointToLineFromDistance(CoordinateList coordinateList) {
        double distance = 0;
        if (coordinateList.size() >= 3) {
            Coordinate coordinate0 = coordinateList.getCoordinate(0);
            Coordinate coordinate1 = coordinateList.getCoordinate(1);
            Position3d position3d0 = new Position3d(coordinate0);
            Position3d position3d1 = new Position3d(coordinate1);
            distance = Length(position3d0, position3d1);
        }
        return distance;
    }

    /**
     * Hypotenuse of the two legs; 3 and 4 give 5.
     */
    public static double pythagoras(double value1, double value2) {
        return  Math.sqrt(Math.pow(value1, 2) + Math.pow(value2, 2));
    }

    /**
     * Converts both positions with CoordTransf.BLH84_XYh using the given datum, then measures the
     * planar distance between the converted points.
     */
    public static double Length(Position3d start, Position3d end, CoordinateSystemDatum coordinateSystemDatum) {
        Position3d start_nes = CoordTransf.BLH84_XYh(start, coordinateSystemDatum);
        Position3d end_nes = CoordTransf.BLH84_XYh(end, coordinateSystemDatum);
        return Length(start_nes, end_nes);
    }

    /**
     * Java-serializes the object to bytes; deserializeObject reads them back. A non-serializable
     * object throws from writeObject.
     */
    public static byte[] serializeObject(Object object) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(object);
        // Closing flushes the object stream's buffered data into the byte array before it is read.
        oos.close();
        byte[] objByte = bos.toByteArray();
        return objByte;
    }

    /**
     * Reverses Compress: Base64 decode, gunzip, UTF-8 decode. Base64.decode runs outside the try,
     * so invalid Base64 throws IllegalArgumentException to the caller, while a gzip or read
     * failure returns the input string unchanged.
     */
    public static String uncompress(String sourceString) {
        String result = sourceString;
        // GZIPInputStream解析后的字节数据
        byte[] decArrayList = null;
        // 所有的字节流
        byte[] in = Base64.decode(sourceString, Base64.NO_WRAP);
        // Collects the unzipped bytes for the single UTF-8 decode at the end, so multi-byte
        // characters are never split across chunks.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ByteArrayInputStream bis = new ByteArrayInputStream(in);
        try {
            GZIPInputStream gzip = new GZIPInputStream(bis);
            byte[] buf = new byte[8 * 1024];
            int num = -1;
            // read returns -1 at the end of the data; a read of 0 bytes keeps looping.
            while ((num = gzip.read(buf)) >= 0) {
                stream.write(buf, 0, num);
            }
            decArrayList = stream.toByteArray();
            result = new String(decArrayList, Charset.forName("UTF-8"));

        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Triangle for the Delaunay builder. Vertices are held by reference, and Delaunay compares
     * them with ==, so triangles that share a corner must hold the same CoordinateEx object.
     * neighbor1..3 are indices into Delaunay.triangles across edges a-b, b-c and c-a, with -1
     * meaning no neighbour.
     */
    public static class mTriangle implements Serializable {
        //Triangle three tip
        public CoordinateEx a;
        public CoordinateEx b;
        public CoordinateEx c;
        //  Triangle adjacent  related to a-b, b-c, c-a
        int neighbor1;
        int neighbor2;
        int neighbor3;
        //Circumcenter and circumradius
        CoordinateEx center;
        /**
         * center and Rsq are set once by getCenter in the constructor; Rsq receives
         * center.distance(c), the circumradius itself, and inExternalCircle compares plain
         * distances against it.
         */
        double Rsq;


        /**
         * Neighbours start at -1 and are wired by Delaunay after construction.
         */
        public mTriangle(CoordinateEx a, CoordinateEx b, CoordinateEx c) {
            this.a = a;
            this.b = b;
            this.c = c;
            neighbor1 = -1;
            neighbor2 = -1;
            neighbor3 = -1;
            // Starts at (0,0); the degenerate cases in getCenter return early and leave it there,
            // with Rsq left at 0.
            center = new CoordinateEx();


            getCenter();
        }

        //  Calculated centroid and its radius,
        protected void getCenter() {

            //  Two sides of the perpendicular bisector Ki = -(Xi*Xi-Xj*Xj + Yi*Yi-Yj*Yj) / 2

            double K1 = (-(b.y + c.y) * (c.y - b.y) - (b.x + c.x) * (c.x - b.x)) / 2;
            double K2 = (-(a.y + c.y) * (c.y - a.y) - (a.x + c.x) * (c.x - a.x)) / 2;

            // Edge vectors toward c, shared by both bisector equations.
            double dltaXcb = c.x - b.x;    //Xc-Xb
            double dltaYcb = c.y - b.y;    //Yc-Yb
            double dltaXca = c.x - a.x;    //Xc-Xa
            double dltaYca = c.y - a.y;    //Yc-Ya
            // The general branch needs all four deltas nonzero, since it divides by ΔXcb and its
            // formula assumes no coefficient vanishes.
            double denominationq;

            //  If both denominators are not equal to 0.
            if (dltaXcb != 0 && dltaXca != 0 && dltaYcb != 0 && dltaYca != 0){
                //  Calculate part of the denominator
                denominationq = dltaYca * dltaXcb - dltaYcb * dltaXca;

                // A zero determinant means the two bisectors are parallel, so the three points are
                // collinear and there is no circumcenter; Rsq stays 0.
                if (denominationq == 0){
                    System.out.println("Triangle error: edge parallel");
                    return;
                }

                //  Y = (K1 * ΔXca - K2 * ΔXcb) / (ΔYca * ΔXcb - ΔYcb * ΔXca);
                center.y = (K1 * dltaXca - K2 * dltaXcb) / denominationq;
                //  X = -(K1 + ΔYcb * Y) / ΔXcb
                center.x = -(K1 + dltaYcb * center.y) / dltaXcb;

                //  Radius is the distance from the center to c
                Rsq = center.distance(c);
                // Radius is taken to c; by construction it matches the distances to a and b.
                return;
            }

            //  Exceptional case
            if (dltaXcb == 0 && dltaYcb == 0 || dltaXca == 0 && dltaYca == 0) {
                // Two coincident vertices; after this early return Rsq stays 0, so
                // inExternalCircle returns false for every point.
                System.out.println("Triangle error: same two point");
                return;
            }
            // All three points share an x or a y value, so they lie on one line.
            if (dltaXcb == 0 && dltaXca == 0 || dltaYcb == 0 && dltaYca == 0) {
                System.out.println("Triangle error: three points collinear");
                return;
            }

            //  The case where ΔXcb is 0
            if (dltaXcb == 0) {
                // With ΔXcb = 0 the b-c bisector reduces to ΔYcb·Y + K1 = 0, fixing Y directly.
                // For a(0,0), b(2,2), c(2,0) this gives Y = 1 and then X = 1.
                center.y = - K1 / dltaYcb;
                center.x = - (K2 + dltaYca * center.y) / dltaXca;
                Rsq =center.distance(c);
                return;
            }

            //  The case where ΔXca is 0
            if (dltaXca == 0) {
                // Mirror case: the a-c bisector alone fixes Y.
                center.y = - K2 / dltaYca;
                center.x = - (K1 + dltaYcb * center.y) / dltaXcb;
                Rsq =center.distance(c);
                return;
            }

            //  The case where ΔYcb is 0
            if (dltaYcb == 0) {
                // With ΔYcb = 0 the b-c bisector is vertical and fixes X directly.
                center.x =  - K1 / dltaXcb;
                center.y =  - (K2 + dltaXca * center.x) / dltaYca;
                Rsq =center.distance(c);
                return;
            }

            //  The case where ΔYca is 0
            center.x =  - K2 / dltaXca;
            // Reached only when ΔYca is 0, so the a-c bisector fixes X; for a(0,0), b(0,2),
            // c(2,0): X = 1, then Y = 1.
            center.y =  - (K1 + dltaXcb * center.x) / dltaYcb;
            Rsq =center.distance(c);
            return;
        }

        //Is it in the circumscribed circle?
        public boolean inExternalCircle(Coordinate d) {
            // Strictly inside the circumcircle; a point exactly on the circle counts as outside.
            double dist = center.distance(d);

            // Both sides are plain distances, consistent with how Rsq was stored.
            if (dist < Rsq)
                return true;

            return false;
        }

        //Judge points and triangles
        public boolean inTriangle(Coordinate d) {
            // Vectors from each vertex to d; the signs of their pairwise cross products show which
            // side of each edge d lies on.
            Coordinate v1 = new Coordinate(d.x - a.x, d.y - a.y);
            Coordinate v2 = new Coordinate(d.x - b.x, d.y - b.y);
            Coordinate v3 = new Coordinate(d.x - c.x, d.y - c.y);

            double prod1 = v1.x * v2.y - v1.y * v2.x;
            double prod2 = v2.x * v3.y - v3.x * v2.y;
            double prod3 = v3.x * v1.y - v1.x * v3.y;

            // All signs the same means inside, whichever way the vertices wind; zeros are allowed,
            // so a point on an edge or vertex counts as inside, and addPoint takes the first such
            // triangle in list order.
            if ((prod1 >= 0 && prod2 >= 0 && prod3 >= 0)
                    || (prod1 <= 0 && prod2 <= 0 && prod3 <= 0))
                return true;

            return false;
        }
    }

    /**
     * Coordinate carrying extra lat, lng and height values along with the planar x, y, z; the
     * triangulation uses only x and y.
     */
    public static class CoordinateEx extends Coordinate {
        /**
         * Copied field by field by the Delaunay three-point constructor and otherwise only
         * carried.
         */
        public double lat;
        public double lng;
        public double height;

        public CoordinateEx(double x, double y, double z, double lat, double lng, double height) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.lat = lat;
            this.lng = lng;
            this.height = height;
        }

        /**
         * All six values are zero, including z, where a plain Coordinate() would have a NaN z.
         */
        public CoordinateEx() {
            this.x = 0;
            this.y = 0;
            this.z = 0;

            this.lat = 0;
            this.lng = 0;
            this.height = 0;
        }

        /**
         * Planar point with z and the extra values set to 0.
         */
        public CoordinateEx(double x, double y) {
            this(x, y, 0, 0, 0, 0);
        }

    }

    /**
     * Incremental Delaunay triangulation: points are inserted one by one into a bounding super
     * rectangle, each insertion splits the triangle containing it into three, and edges failing
     * the empty-circumcircle test are flipped recursively. Finally, triangles touching the super
     * rectangle's corners are removed.
     */
    public static class Delaunay {
        /**
         * A triangle's position in this list is its identity for every neighbour index, so entries
         * are replaced in place with set rather than removed and reinserted.
         */
        public ArrayList<mTriangle> triangles;
        //Super rectangle vertices
        public CoordinateEx superp1;
        /**
         * Corners are compared by identity when super triangles are removed; superp3 stays null in
         * the three-point case.
         */
        public CoordinateEx superp2;
        public CoordinateEx superp3;
        public CoordinateEx superp4;

        /**
         * Exactly three points give one triangle built on copies of them, so its vertices are not
         * the caller's objects and no super rectangle exists. Any other count runs the full
         * insertion.
         */
        public Delaunay(ArrayList<CoordinateEx> cc) {
            triangles = new ArrayList<mTriangle>();

            if (cc.size() == 3) {
                superp1 = new CoordinateEx( cc.get(0).x,cc.get(0).y,cc.get(0).z,cc.get(0).lat,cc.get(0).lng,cc.get(0).height);
                superp2 = new CoordinateEx( cc.get(1).x,cc.get(1).y,cc.get(1).z,cc.get(1).lat,cc.get(1).lng,cc.get(1).height);
                superp4 = new CoordinateEx( cc.get(2).x,cc.get(2).y,cc.get(2).z,cc.get(2).lat,cc.get(2).lng,cc.get(2).height);

                mTriangle spt1 = new mTriangle(superp1, superp2, superp4);
                triangles.add(spt1);
            } else {
                // Bounding box of the input points on x and y.
                double minx = Double.MAX_VALUE;
                double miny = Double.MAX_VALUE;
                double maxx = -Double.MAX_VALUE;
                double maxy = -Double.MAX_VALUE;

                //Calculate the maximum and minimum values of the point
                for (int i = 0; i < cc.size(); i++) {
                    CoordinateEx cp = cc.get(i);
                    if (minx > cp.x) minx = cp.x;
                    if (miny > cp.y) miny = cp.y;
                    if (maxx < cp.x) maxx = cp.x;
                    if (maxy < cp.y) maxy = cp.y;
                }

                //  Set the pole of the super triangle
                superp1 = new CoordinateEx(minx - 1, miny - 1);
                superp2 = new CoordinateEx(maxx + 1, miny - 1);
                superp3 = new CoordinateEx(maxx + 1, maxy + 1);
                superp4 = new CoordinateEx(minx - 1, maxy + 1);

                //  Construct a super triangle composed of two triangles.
                mTriangle spt1 = new mTriangle(superp1, superp2, superp4);
                // The rectangle is split along the diagonal p2–p4, so the two halves cover every
                // input point.
                mTriangle spt2 = new mTriangle(superp2, superp3, superp4);
                // Edge b-c of spt1 (p2-p4) and edge c-a of spt2 (p4-p2) are that shared diagonal,
                // so each names the other in that slot.
                spt1.neighbor2 = 1;
                spt2.neighbor3 = 0;
                //Add super triangle
                triangles.add(spt1);
                triangles.add(spt2);

                //  Dynamic processing
                for (int i = 0; i < cc.size(); i++) {
                    // Input order sets the sequence of splits and flips.
                    addPoint(cc.get(i));
                }
                // Runs only after every point is inserted, so the corners can support triangles
                // until the end.
                deleteSuperTriangle();
            }
        }

        protected void addPoint(CoordinateEx point) {
            //  Let's look for a triangle that is included in the triangle.
            int tidx = 0;
            for (tidx = 0; tidx < triangles.size(); tidx++) {
                mTriangle mt = triangles.get(tidx);
                if (mt.inTriangle(point))
                    break;
            }

            // A point outside every triangle is reported and skipped; the triangulation is left
            // unchanged.
            if (tidx >= triangles.size()) {
                System.out.println("addPoint error: point out of super triangles");
                return;
            }

            //  three new sharding triangles
            mTriangle mt = triangles.get(tidx);
            // t1 (a, b, p) takes over index tidx; t2 (b, c, p) and t3 (c, a, p) will sit at the
            // current size and size + 1, which are computed before either is added.
            mTriangle t1 = new mTriangle(mt.a, mt.b, point);  //t1, replace mt.
            t1.neighbor1 = mt.neighbor1;
            // Inside edges: b-p of t1 borders t2 and p-a borders t3; the outer edge a-b keeps the
            // old triangle's neighbour.
            t1.neighbor2 = triangles.size();
            t1.neighbor3 = triangles.size() + 1;
            mTriangle t2 = new mTriangle(mt.b, mt.c, point);  //t2,added
            t2.neighbor1 = mt.neighbor2;
            t2.neighbor2 = triangles.size() + 1;
            t2.neighbor3 = tidx;
            // The old b-c neighbour referred to tidx; it now borders t2, so its entry is
            // redirected to t2's future index.
            updateNeighbor(mt.neighbor2, tidx, triangles.size()); //Updated adjacent triangle adjacency
            mTriangle t3 = new mTriangle(mt.c, mt.a, point);  //t3,added
            t3.neighbor1 = mt.neighbor3;
            t3.neighbor2 = tidx;
            t3.neighbor3 = triangles.size();
            // Likewise the old c-a neighbour now borders t3.
            updateNeighbor(mt.neighbor3, tidx, triangles.size() + 1); //Updated by adjacent triangle adjacency

            //  Update adjacent triangles of adjacent triangles
            triangles.set(tidx, t1);
            // Added after the indices above were handed out, so t2 lands at size and t3 at size +
            // 1 as promised.
            triangles.add(t2);
            triangles.add(t3);

            //Adjust new t1, t2 and t3
            if (needUpdate(tidx, t1.neighbor1))
                updateQuadrilateral(tidx, t1.neighbor1);
            // Only the outer edge (neighbor1) of each new triangle can violate the circumcircle
            // test; a -1 neighbour makes needUpdate return false.
            if (needUpdate(triangles.size() - 2, t2.neighbor1))
                updateQuadrilateral(triangles.size() - 2, t2.neighbor1);
            if (needUpdate(triangles.size() - 1, t3.neighbor1))
                updateQuadrilateral(triangles.size() - 1, t3.neighbor1);
        }

        //In triangle t1, replace the neighbor t2 with t3.
        protected void updateNeighbor(int t1, int t2, int t3) {
            // Replaces only the first slot that matches; -1 means there is no triangle to update.
            if (t1 < 0) return;
            mTriangle nt = triangles.get(t1);
            if (nt.neighbor1 == t2) nt.neighbor1 = t3;
            else if (nt.neighbor2 == t2) nt.neighbor2 = t3;
            else if (nt.neighbor3 == t2) nt.neighbor3 = t3;
        }

        //Swap the neighbors t2 and t3 of triangle t1
        protected void swapNeightbor(int t1, int t2, int t3) {
            if (t1 < 0) return;
            mTriangle t = triangles.get(t1);
            if (t.neighbor1 == t2) t.neighbor1 = t3;
            else if (t.neighbor1 == t3) t.neighbor1 = t2;
            if (t.neighbor2 == t2) t.neighbor2 = t3;
            else if (t.neighbor2 == t3) t.neighbor2 = t2;
            if (t.neighbor3 == t2) t.neighbor3 = t3;
            else if (t.neighbor3 == t3) t.neighbor3 = t2;
        }

        //  determine whether t1 and t2 need swapping vertices.
        protected boolean needUpdate(int t1, int t2) {
            // Finds which edge of t1 is shared with t2 and tests whether t1's opposite vertex lies
            // inside t2's circumcircle, then repeats the test the other way round. Negative
            // indices mean an outer edge with nothing to flip.
            if (t1 < 0 || t2 < 0) return false;
            mTriangle m1 = triangles.get(t1);
            mTriangle m2 = triangles.get(t2);

            // For a shared a-b edge the opposite vertex is c; the other branches follow the same
            // pattern.
            if (abEdgeNeighbor(t1, t2)) {
                if (m2.inExternalCircle(m1.c)) return true;
            } else if (bcEdgeNeighbor(t1, t2)) {
                if (m2.inExternalCircle(m1.a)) return true;
            } else if (acEdgeNeighbor(t1, t2)) {
                if (m2.inExternalCircle(m1.b)) return true;
            }

            if (abEdgeNeighbor(t2, t1)) {
                if (m1.inExternalCircle(m2.c)) return true;
            } else if (bcEdgeNeighbor(t2, t1)) {
                if (m1.inExternalCircle(m2.a)) return true;
            } else if (acEdgeNeighbor(t2, t1)) {
                if (m1.inExternalCircle(m2.b)) return true;
            }

            return false;
        }

        //  adjust the vertex shape
        //  t1 and t2 are two triangles that need to adjust the vertices. t1 and t2 are adjacent to each other
        protected void updateQuadrilateral(int t1, int t2) {
            // Flips the diagonal shared by t1 and t2: both triangles are replaced at their own
            // indices by two triangles that use the other diagonal, outer neighbours are rewired,
            // and the new outer edges are legalised recursively.
            if (t1 < 0 || t2 < 0) return; //error
            mTriangle m1 = triangles.get(t1);
            mTriangle m2 = triangles.get(t2);

            // The apex that the identity checks below find missing from t1 becomes one end of the
            // new diagonal.
            CoordinateEx adhpoint = null;
            //1,  Find out the different vertices of the two triangle vertices
            if (m2.a != m1.a && m2.a != m1.b && m2.a != m1.c)
                adhpoint = m2.a;
            else if (m2.b != m1.a && m2.b != m1.b && m2.b != m1.c)
                adhpoint = m2.b;
            else if (m2.c != m1.c && m2.c != m1.b && m2.c != m1.c)
                adhpoint = m2.c;

            // Two triangles with the same three vertices have no apex to swap in.
            if (adhpoint == null) {
                System.out.println("updateQuadrilateral error: no distinct point");
                return;
            }

            //  Save all the triangle neighbours t1 and t2， exclude each other
            ArrayList<Integer> neighbors = new ArrayList<>();
            // Outer neighbours of both triangles, excluding each other and -1, are gathered before
            // either triangle is replaced.
            if (m1.neighbor1 != t2 && m1.neighbor1 >= 0) neighbors.add(m1.neighbor1);
            if (m1.neighbor2 != t2 && m1.neighbor2 >= 0) neighbors.add(m1.neighbor2);
            if (m1.neighbor3 != t2 && m1.neighbor3 >= 0) neighbors.add(m1.neighbor3);
            if (m2.neighbor1 != t1 && m2.neighbor1 >= 0) neighbors.add(m2.neighbor1);
            if (m2.neighbor2 != t1 && m2.neighbor2 >= 0) neighbors.add(m2.neighbor2);
            if (m2.neighbor3 != t1 && m2.neighbor3 >= 0) neighbors.add(m2.neighbor3);

            // The new triangles depend on which edge of t1 was shared: its endpoints are split
            // between mt1 and mt2, and the new diagonal runs from the apex to t1's opposite
            // vertex.
            mTriangle mt1, mt2;

            // generate two new triangles
            if (abEdgeNeighbor(t1, t2)) {
                //  mt1.a is   opposite other triangle vertices
                mt1 = new mTriangle(m1.a, m1.c, adhpoint);
                // For a shared a-b edge the new diagonal is c–apex; mt1 keeps a and mt2 keeps b.
                mt2 = new mTriangle(adhpoint, m1.b, m1.c);
            } else if (bcEdgeNeighbor(t1, t2)) {
                // Shared b-c edge: the new diagonal is a–apex.
                mt1 = new mTriangle(m1.a, m1.b, adhpoint);
                mt2 = new mTriangle(m1.a, adhpoint, m1.c);
            } else {//  The triangle of triangle t1 is twice a neighbor.
                mt1 = new mTriangle(m1.a, m1.b, adhpoint);
                mt2 = new mTriangle(adhpoint, m1.b, m1.c);
            }

            //  fix triangle
            triangles.set(t1, mt1);
            // Both slots are replaced before the edge tests below, so those tests already see mt1
            // and mt2; keeping indices t1 and t2 lets outside triangles keep pointing at them.
            triangles.set(t2, mt2);

            //  Rebuild adjacent triangles of triangles of triangles
            for (int neighbor : neighbors) {
                //The neighbor and the old neighbor of t1 are adjacent to mt1. Otherwise, mt2 is adjacent to neighbor
                if (abEdgeNeighbor(t1, neighbor)) {
                    // Each old neighbour shares an edge with one of the new triangles. If it now
                    // touches mt1 but used to touch t2, its entry is changed from t2 to t1; if it
                    // already pointed at t1, no slot matches and nothing changes.
                    mt1.neighbor1 = neighbor;
                    updateNeighbor(neighbor, t2, t1); //Update t2 old neighbor to t1 (replace t2 with t1)
                } else if (bcEdgeNeighbor(t1, neighbor)) {
                    mt1.neighbor2 = neighbor;
                    updateNeighbor(neighbor, t2, t1);
                } else if (acEdgeNeighbor(t1, neighbor)) {
                    mt1.neighbor3 = neighbor;
                    updateNeighbor(neighbor, t2, t1);
                }

                //Set adjacent relations for mt2
                if (abEdgeNeighbor(t2, neighbor)) {
                    // Same wiring for mt2, changing any t1 entry to t2.
                    mt2.neighbor1 = neighbor;
                    updateNeighbor(neighbor, t1, t2);  //update t1 to t2 (replace t1 with t2)
                } else if (bcEdgeNeighbor(t2, neighbor)) {
                    mt2.neighbor2 = neighbor;
                    updateNeighbor(neighbor, t1, t2);
                } else if (acEdgeNeighbor(t2, neighbor)) {
                    mt2.neighbor3 = neighbor;
                    updateNeighbor(neighbor, t1, t2);
                }
            }

            //  mt1 and mt2 of adjacent relations.
            if (abEdgeNeighbor(t1, t2))
                mt1.neighbor1 = t2;
            else if (bcEdgeNeighbor(t1, t2))
                mt1.neighbor2 = t2;
            else if (acEdgeNeighbor(t1, t2))
                mt1.neighbor3 = t2;

            // Links mt1 and mt2 to each other across the new diagonal.
            if (abEdgeNeighbor(t2, t1))
                mt2.neighbor1 = t1;
            else if (bcEdgeNeighbor(t2, t1))
                mt2.neighbor2 = t1;
            else if (acEdgeNeighbor(t2, t1))
                mt2.neighbor3 = t1;

            //  Test further adjustment(the t1's neighbor2 is not t2, and the neighbor tips of t2 cannot be included in the t1's circumscribed circle)
            if (mt1.neighbor1 != t2 && needUpdate(t1, mt1.neighbor1))
                updateQuadrilateral(t1, mt1.neighbor1);
            // Each outer edge of mt1 and mt2 is re-tested and flipped recursively, until no
            // neighbouring apex lies inside a circumcircle.
            if (mt1.neighbor2 != t2 && needUpdate(t1,mt1.neighbor2))
                updateQuadrilateral(t1, mt1.neighbor2);
            if (mt1.neighbor3 != t2 && needUpdate(t1,mt1.neighbor3))
                updateQuadrilateral(t1, mt1.neighbor3);
            if (mt2.neighbor1 != t1 && needUpdate(t2,mt2.neighbor1))
                updateQuadrilateral(t2, mt2.neighbor1);
            if (mt2.neighbor2 != t1 && needUpdate(t2,mt2.neighbor2))
                updateQuadrilateral(t2, mt2.neighbor2);
            if (mt2.neighbor3 != t1 && needUpdate(t2,mt2.neighbor3))
                updateQuadrilateral(t2, mt2.neighbor3);
        }

        //  delete the super triangle.
        protected void deleteSuperTriangle() {
            // Removes in place; i steps back after each removal so the element shifted into slot i
            // is examined too.
            int nums = triangles.size();

            for (int i = 0; i < nums; i++) {
                if (useSuperTrianglePoints(i)) {
                    triangles.remove(i);
                    i--;
                    nums--;
                }
            }
        }

        //Determine whether the triangle tidx uses super triangle vertices.
        protected boolean useSuperTrianglePoints(int tidx) {
            // Out-of-range indices are reported and treated as not using super vertices.
            if (tidx < 0 || tidx >= triangles.size()) {
                System.out.println("useSuperCC error: tidx out of range");
                return false;    //error
            }

            // Identity comparison against the four corners; a null superp3 never equals a vertex.
            mTriangle t = triangles.get(tidx);
            if (t.a == superp1 || t.a == superp2 || t.a == superp3 || t.a == superp4)
                return true;
            if (t.b == superp1 || t.b == superp2 || t.b == superp3 || t.b == superp4)
                return true;
            if (t.c == superp1 || t.c == superp2 || t.c == superp3 || t.c == superp4)
                return true;
            return false;
        }

        //Two triangles separated by  ab  side.
        protected boolean abEdgeNeighbor(int t1, int t2) {
            // True when both a and b of t1 are vertices of t2 (by identity); the test also holds
            // when t1 and t2 are the same triangle.
            mTriangle m1 = triangles.get(t1);
            mTriangle m2 = triangles.get(t2);

            if (m1.a == m2.a || m1.a == m2.b || m1.a == m2.c) {
                if (m1.b == m2.a || m1.b == m2.b || m1.b == m2.c)
                    return true;
            }
            return false;
        }

        //Two triangles with AC side as adjacent edges.
        protected boolean acEdgeNeighbor(int t1, int t2) {
            // Shared-edge test for a and c of t1.
            mTriangle m1 = triangles.get(t1);
            mTriangle m2 = triangles.get(t2);

            if (m1.a == m2.a || m1.a == m2.b || m1.a == m2.c) {
                if (m1.c == m2.a || m1.c == m2.b || m1.c == m2.c)
                    return true;
            }
            return false;
        }

        //Two triangles with BC side as adjacent edges.
        protected boolean bcEdgeNeighbor(int t1, int t2) {
            // Shared-edge test for b and c of t1.
            mTriangle m1 = triangles.get(t1);
            mTriangle m2 = triangles.get(t2);

            if (m1.c == m2.a || m1.c == m2.b || m1.c == m2.c) {
                if (m1.b == m2.a || m1.b == m2.b || m1.b == m2.c)
                    return true;
            }
            return false;
        }
    }
}
