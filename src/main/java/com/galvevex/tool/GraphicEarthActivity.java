/*
 * Draws a set of terrain triangles on an osmdroid map and computes earthwork volumes against a
 * reference height the user types in. init sets up the map and derives the zoom padding from the
 * screen width. It then calls drawTriangles, which reads the triangle list from the launching
 * Intent, draws each triangle as a polygon, records the vertex altitude range and fits the view to
 * the triangles. The calculate button's listener reuses that list and altitude range to sum plan
 * area, net volume, cut and fill, and writes a text summary to resultView. setupMap must run
 * before drawTriangles, because drawing centres the map through mapController.
 */
package com.galvevex.tool;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.garrobex.constants.Position3d;
import com.garrobex.utils.Utilities;
import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.PolyOverlayWithIW;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 土方测算——图形计算
 */
@ContentView(R.layout.layout_activity_earthgraphic)
public class GraphicEarthActivity extends BaseActivity {
    //region 成员变量
    // 基础变量
    @ViewInject(R.id.idMapViewGraphic) org.osmdroid.views.MapView mapView; // 地图对象
    @ViewInject(value = R.id.idBtnCalc) Button calcButton; // 计算按钮
    /**
     * Assigned in setupMap and used by drawTriangles to centre the map, so setupMap has to run
     * first.
     */
    private IMapController mapController; // 地图视图控制器
    /**
     * Stays null until drawTriangles reads the Intent extra; the click handler returns early while
     * it is null.
     */
    ArrayList<Utilities.mTriangle> triangles; // 输入的三角形

    // 输入项
    @ViewInject(R.id.idRefHgt) EditTextWithDel refHeightInput; // 水准面高程

    // 结果项
    @ViewInject(value = R.id.idTvStakeoutTip) TextView resultView;

    // 临时变量
    private int boundingPadding = 300; // 边界框放大距离
    /**
     * Start from the extreme sentinels so the first vertex seen replaces both bounds; if no
     * triangle is drawn they keep these values and are printed as they are.
     */
    private double minAltitude = Double.MAX_VALUE;
    private double maxAltitude = -Double.MAX_VALUE;
    //endregion 成员变量

    /**
     * @功能 绘制要素
     */
    private void drawTriangles() {
        Intent intent = getIntent();
        // Without an opened project or an Intent nothing is read or drawn, so triangles stays null
        // and later calculations do nothing.
        if (!app.isProjectOpened() || intent == null) {
            return;
        }
        //region 1.获取三角形
        triangles = (ArrayList<Utilities.mTriangle>) intent
                .getSerializableExtra(EarthWorkActivity.class.getName());
        //endregion 1.获取三角形

        //region 2.绘制三角形
        double minLat = Double.MAX_VALUE, minLon = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
        for (int i = 0; i < triangles.size(); i++) {
            Utilities.mTriangle tri = triangles.get(i);
            List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
            // A triangle with any vertex at latitude 0 and longitude 0 is not drawn and adds
            // nothing to the altitude range or bounds, but it stays in the list and is still
            // counted and summed by the calculation.
            if ((tri.a.lat == 0 && tri.a.lng == 0) ||
                    (tri.b.lat == 0 && tri.b.lng == 0) ||
                    (tri.c.lat == 0 && tri.c.lng == 0)) {
                continue;
            }
            // The z values give the altitude range shown in the result text, while the polygon
            // points below are built from lat, lng and height.
            minAltitude = Math.min(minAltitude, tri.a.z);
            minAltitude = Math.min(minAltitude, tri.b.z);
            minAltitude = Math.min(minAltitude, tri.c.z);
            maxAltitude = Math.max(maxAltitude, tri.a.z);
            maxAltitude = Math.max(maxAltitude, tri.b.z);
            maxAltitude = Math.max(maxAltitude, tri.c.z);
            geoPoints.add(new Position3d(tri.a.lat, tri.a.lng, tri.a.height).ToGeoPoint());
            geoPoints.add(new Position3d(tri.b.lat, tri.b.lng, tri.b.height).ToGeoPoint());
            geoPoints.add(new Position3d(tri.c.lat, tri.c.lng, tri.c.height).ToGeoPoint());
            // Grow the geographic bounding box with each drawn vertex; it later drives the
            // centring and zoom.
            for (IGeoPoint pt : geoPoints) {
                double lat = pt.getLatitude();
                double lon = pt.getLongitude();
                minLat = Math.min(minLat, lat);
                minLon = Math.min(minLon, lon);
                maxLat = Math.max(maxLat, lat);
                maxLon = Math.max(maxLon, lon);
            }
            // Semi-transparent blue fill with a red outline of width 1.
            PolyOverlayWithIW polyOverlayWithIW = Utilities.CreatePolygon(mapView,
                    Color.parseColor("#800000ff"), Color.RED, 1, geoPoints);
            // A null info window means tapping a triangle opens no popup.
            polyOverlayWithIW.setInfoWindow(null);
            mapView.getOverlays().add(polyOverlayWithIW);
        }
        // The bounds come only from drawn triangles, while this test counts every entry in the
        // list.
        if (triangles.size() > 0) {
            final BoundingBox b = new BoundingBox(maxLat, maxLon, minLat, minLon);
            // Centre right away, then after a 1000 ms delay centre again and zoom so the box fits
            // with boundingPadding pixels of margin; any exception from that delayed step is
            // ignored.
            mapController.setCenter(b.getCenterWithDateLine());
            mapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mapView.setExpectedCenter(b.getCenterWithDateLine());
                        mapView.zoomToBoundingBox(b, true, boundingPadding);
                    } catch (Exception ex) {

                    }
                }
            }, 1000);
        }
        //endregion 2.绘制三角形
    }

    //region 基类回调函数

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_graphic_text);
        //region 1.初始化界面
        setupMap();
        //endregion 1.初始化界面

        //region 2.图形预处理
        // 计算地图留白距离
        Display displayParam = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        displayParam.getSize(point);
        // Margin is one third of the display width, for example 1080 px wide gives 360 px.
        boundingPadding = (int) ((double) (point.x) / 3);
        // 绘制计算土方的三角形
        drawTriangles();
        //endregion 2.图形预处理

        //region 3.点击计算
        calcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //region 1.获取基准高程
                if (refHeightInput.getText().toString().isEmpty()) {
                    // An empty reference height stops the calculation with a long toast.
                    Toast.makeText(GraphicEarthActivity.this,
                            getString(R.string.earthwork_ref_height_input),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // If the text does not parse as a double, the reference height stays 0 and the
                // calculation goes on.
                double referenceHeight = 0;
                try {
                    referenceHeight = Double.parseDouble(refHeightInput.getText().toString());
                } catch (Exception ex) {
                }
                //endregion 1.获取基准高程
                if (null == mapView) {
                    return;
                }
                if (null == triangles) {
                    return;
                }

                //region 2.计算土方
                int calcedTriCount = triangles.size();
                // The count includes triangles that were skipped when drawing, because it is the
                // size of the whole list.
                double totalArea = 0;
                double earthwork = 0;
                double cutWork = 0;
                double fillWork = 0;
                for (Utilities.mTriangle curTriangle : triangles) {
                    // 计算三个边长
                    double sideA = curTriangle.a.distance(curTriangle.b);
                    // JTS Coordinate.distance measures in x and y only, so Heron's formula below
                    // gives plan area; for example, sides 3, 4 and 5 give a semi-perimeter of 6
                    // and an area of sqrt(6·3·2·1) = 6.
                    double sideB = curTriangle.b.distance(curTriangle.c);
                    double sideC = curTriangle.a.distance(curTriangle.c);
                    // 周长的一半
                    double halfLength = (sideA + sideB + sideC) / 2;
                    // 海伦公式计算面积
                    double area = Math.sqrt(halfLength * (halfLength - sideA) *
                            (halfLength - sideB) * (halfLength - sideC));
                    // 计算各顶点到基准平面的距离
                    double aHeightToRefPlane = curTriangle.a.z - referenceHeight;
                    // Positive differences are above the reference plane and count as cut;
                    // negative ones are below it and count as fill.
                    double bHeightToRefPlane = curTriangle.b.z - referenceHeight;
                    double cHeightToRefPlane = curTriangle.c.z - referenceHeight;
                    // 累加三角形面积
                    totalArea += area;
                    // 累加总土方量
                    double tmp = area * (aHeightToRefPlane + bHeightToRefPlane + cHeightToRefPlane) / 3;
                    // Signed prism volume is the plan area times the mean vertex height
                    // difference, for example an area of 6 with differences 1, 2 and 3 gives 12;
                    // this net total mixes cut and fill.
                    earthwork += tmp;
                    // 是否全部大于零
                    if (aHeightToRefPlane >= 0.0
                            && bHeightToRefPlane >= 0.0
                            && cHeightToRefPlane >= 0.0) {
                        // A triangle with all vertices on or above the plane is pure cut, so its
                        // whole prism goes to cutWork.
                        cutWork += tmp; // 计算挖方
                    }
                    // 是否全部小于零
                    else if (aHeightToRefPlane <= 0.0
                            && bHeightToRefPlane <= 0.0
                            && cHeightToRefPlane <= 0.0) {
                        // Negate so fillWork stays a positive quantity.
                        fillWork += -area * (aHeightToRefPlane + bHeightToRefPlane + cHeightToRefPlane) / 3; // 计算填方
                    } else { // 有的大于零有的小于零
                        // 点A位于另两点一侧
                        Coordinate bPt = null, cPt = null, aPt = null;

                        // For a triangle that crosses the plane, find the vertex alone on its
                        // side. Whatever the case, bPt becomes that lone vertex and aPt and cPt
                        // the other two, so the geometry below is written once.
                        if (aHeightToRefPlane < 0.0
                                && bHeightToRefPlane >= 0.0
                                && cHeightToRefPlane >= 0.0) {
                            bPt = curTriangle.a;
                            aPt = curTriangle.b;
                            cPt = curTriangle.c;
                        }// 点B位于另两点一侧
                        else if (bHeightToRefPlane < 0.0
                                && aHeightToRefPlane >= 0.0
                                && cHeightToRefPlane >= 0.0) {
                            bPt = curTriangle.b;
                            aPt = curTriangle.a;
                            cPt = curTriangle.c;
                        }// 点C位于另两点一侧
                        else if (cHeightToRefPlane < 0.0
                                && aHeightToRefPlane >= 0.0
                                && bHeightToRefPlane >= 0.0) {
                            bPt = curTriangle.c;
                            aPt = curTriangle.a;
                            cPt = curTriangle.b;
                        }// 点C位于另两点一侧(高于参考面)
                        else if (aHeightToRefPlane <= 0.0
                                && bHeightToRefPlane <= 0.0
                                && cHeightToRefPlane > 0.0) {
                            // These three cases cover a lone vertex strictly above the plane with
                            // the other two on or below it.
                            bPt = curTriangle.c;
                            aPt = curTriangle.a;
                            cPt = curTriangle.b;
                        }// 点B位于另两点一侧(高于参考面)
                        else if (aHeightToRefPlane <= 0.0
                                && cHeightToRefPlane <= 0.0
                                && bHeightToRefPlane > 0.0) {
                            bPt = curTriangle.b;
                            aPt = curTriangle.a;
                            cPt = curTriangle.c;
                        }
                        // 点A位于另两点一侧(高于参考面)
                        else if (bHeightToRefPlane <= 0.0
                                && cHeightToRefPlane <= 0.0
                                && aHeightToRefPlane > 0.0) {
                            bPt = curTriangle.a;
                            aPt = curTriangle.b;
                            cPt = curTriangle.c;
                        } else {
                            // Any sign pattern not matched above adds nothing for this triangle.
                            continue;
                        }
                        // 计算各点到参考面的高差
                        double a = bPt.z - referenceHeight;
                        double b = aPt.z - referenceHeight;
                        double c = cPt.z - referenceHeight;

                        // ab and ac are where edges lone→aPt and lone→cPt cross the plane, found
                        // by linear interpolation. The denominator is never zero because a and b
                        // have opposite signs. For example, a = -2 and b = 3 give rate 0.4, and z
                        // = bPt.z + 0.4·5 = bPt.z + 2, which is exactly the reference height.
                        Coordinate ab = new Coordinate();
                        Coordinate ac = new Coordinate();
                        // 计算与平面的交点
                        double rate = -a / (b - a);
                        ab.x = (aPt.x - bPt.x) * rate + bPt.x;
                        ab.y = (aPt.y - bPt.y) * rate + bPt.y;
                        ab.z = (aPt.z - bPt.z) * rate + bPt.z;
                        // Same interpolation along the edge from the lone vertex to cPt.
                        rate = -a / (c - a);
                        ac.x = (cPt.x - bPt.x) * rate + bPt.x;
                        ac.y = (cPt.y - bPt.y) * rate + bPt.y;
                        ac.z = (cPt.z - bPt.z) * rate + bPt.z;
                        // 参考面上三个三角形的面积
                        double p1A = 0, p2A = 0, p3A = 0;
                        // 三个顶点在参考面上的投影点
                        Coordinate p1a = new Coordinate(), p1b = new Coordinate(),
                                p2a = new Coordinate();

                        // The three vertices projected onto the plane. Only x and y affect the
                        // distances below.
                        p1a.x = bPt.x;
                        p1a.y = bPt.y;
                        p1a.z = referenceHeight;
                        p1b.x = aPt.x;
                        p1b.y = aPt.y;
                        p1b.z = referenceHeight;
                        p2a.x = cPt.x;
                        p2a.y = cPt.y;
                        p2a.z = referenceHeight;
                        // 计算单独顶点一侧三角形的面积
                        double halfLengthP1 = 0;
                        // p1A is the plan area of the small triangle formed by the lone vertex and
                        // the two crossing points.
                        double sideAlengthVertical = p1a.distance(ab);
                        double sideBlengthVertical = p1a.distance(ac);
                        double sideClengthVertical = ab.distance(ac);
                        halfLengthP1 = (sideAlengthVertical + sideBlengthVertical + sideClengthVertical) / 2;
                        p1A = Math.sqrt(halfLengthP1 * (halfLengthP1 - sideAlengthVertical)
                                * (halfLengthP1 - sideBlengthVertical) * (halfLengthP1 - sideClengthVertical));

                        // 计算另一侧四边形中第一个三角形的面积
                        double halfLengthP2 = 0;
                        // The other side is the quadrilateral ab, aPt, cPt, ac, split along the
                        // diagonal aPt–ac; p2A is the triangle aPt, ab, ac.
                        double sideAlengthVertical2 = p1b.distance(ab);
                        double sideBlengthVertical2 = p1b.distance(ac);
                        double sideClengthVertical2 = ab.distance(ac);
                        halfLengthP2 = (sideAlengthVertical2 + sideBlengthVertical2 + sideClengthVertical2) / 2;
                        p2A = Math.sqrt(halfLengthP2 * (halfLengthP2 - sideAlengthVertical2)
                                * (halfLengthP2 - sideBlengthVertical2) * (halfLengthP2 - sideClengthVertical2));

                        // 计算另一侧四边形中第二个三角形的面积
                        double halfLengthP3 = 0;
                        // p3A is the triangle aPt, cPt, ac, which completes the quadrilateral.
                        double sideAlength = p1b.distance(p2a);
                        double sideBlength = p1b.distance(ac);
                        double sideClength = p2a.distance(ac);
                        halfLengthP3 = (sideAlength + sideBlength + sideClength) / 2;
                        p3A = Math.sqrt(halfLengthP3 * (halfLengthP3 - sideAlength)
                                * (halfLengthP3 - sideBlength) * (halfLengthP3 - sideClength));
                        // 计算填挖方
                        if (a < 0.0) {
                            // Each piece uses area times the mean of its vertex heights, with the
                            // crossing points at height 0. So the lone piece uses a/3, the piece
                            // aPt–ab–ac uses b/3, and the piece aPt–cPt–ac uses (b+c)/3. When the
                            // lone vertex is below the plane it is fill and the rest is cut; the
                            // sign is flipped so both totals stay positive.
                            fillWork += -p1A * a / 3.0;
                            cutWork += p2A * b / 3.0 + p3A * (b + c) / 3.0;
                        } else {
                            // The lone vertex is above the plane, so its piece is cut; b and c are
                            // at or below zero, so negating their sum gives a positive fill.
                            cutWork += p1A * a / 3.0;
                            fillWork += -(p2A * b / 3.0 + p3A * (b + c) / 3.0);
                        }
                    }

                }
                //endregion 2.计算土方

                //region 3.叠加结果至图面
                String strResult = String.format(Locale.ENGLISH,
                        getString(R.string.earthwork_result_triangecnt), calcedTriCount);
                // Locale.ENGLISH fixes the decimal separator whatever the device language.
                strResult += "\n" + String.format(Locale.ENGLISH,
                        getString(R.string.earthwork_result_area), totalArea);
                strResult += "\n" + String.format(Locale.ENGLISH,
                        getString(R.string.earthwork_result_altitude_area), minAltitude, maxAltitude);
                // 填挖方量
                if (earthwork > 0) {
                    // The net earthwork is shown as cut when positive and otherwise as fill with
                    // the sign removed, so exactly one of the two lines appears.
                    strResult += "\n" + String.format(Locale.ENGLISH,
                            getString(R.string.earthwork_result_cut), earthwork);
                } else {
                    strResult += "\n" + String.format(Locale.ENGLISH,
                            getString(R.string.earthwork_result_fill), -earthwork);
                }
                // 部分填挖方
                strResult += "\n" + String.format(Locale.ENGLISH,
                        getString(R.string.earthwork_part_cut), cutWork);
                // The separate cut and fill totals are shown beside the net value, since cut and
                // fill can cancel each other in the net figure.
                strResult += "\n" + String.format(Locale.ENGLISH,
                        getString(R.string.earthwork_part_fill), fillWork);
                strResult += "\n";
                resultView.setText(strResult);
                //endregion 3.叠加结果至图面
            }
        });
        //endregion 3.点击计算
    }

    /**
     * @功能 初始化地图控件
     */
    private void setupMap() {
        // Map gestures are touch only; the built-in zoom buttons are hidden.
        mapView.setClickable(true); // 地图可交互
        mapView.setBuiltInZoomControls(false); // 关闭放大缩小按钮
        mapView.setMultiTouchControls(true);
        // Turning off repetition in both directions keeps a single copy of the world.
        mapView.setVerticalMapRepetitionEnabled(false); //不显示多个世界
        mapView.setHorizontalMapRepetitionEnabled(false);
        mapController = mapView.getController(); // 地图控制对象
        // Starting zoom level until drawTriangles fits the view to the triangles.
        mapController.setZoom(8.0); // 默认显示地图缩放等级

        // region 比例尺
        ScaleBarOverlay scaleBarOverlay = new org.osmdroid.views.overlay.ScaleBarOverlay(mapView);
        scaleBarOverlay.setAlignRight(true);
        // Two density-independent pixels converted to pixels, for example 6 px at density 3.
        scaleBarOverlay.setLineWidth(0 + 2 * this.getResources().getDisplayMetrics().density);
        scaleBarOverlay.setMaxLength(1);
        // The scale bar is added before the triangle polygons, so it sits lowest in the overlay
        // list.
        mapView.getOverlays().add(scaleBarOverlay);
        // endregion 设置比例尺

        // 设置瓦片图层
        TilesOverlay tilesOverlay = mapView.getOverlayManager().getTilesOverlay();
        // With the tiles overlay disabled no base map is drawn, only the overlays added here and
        // in drawTriangles.
        if (tilesOverlay != null) {
            tilesOverlay.setLoadingBackgroundColor(android.R.color.transparent);
            tilesOverlay.setEnabled(false);
        }
    }
    //endregion 基类回调函数
}
