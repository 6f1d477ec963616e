/*
 * Draws on an osmdroid map the area built from the points passed in by AreaGirthActivity, then
 * centers the view on it. init configures the map first, then reads the points from the launching
 * Intent. It adds them as a polygon, centers and zooms on that polygon, and finally adds a
 * labelled marker for each point. mapController is set in setupMap and later used by
 * centerMapOnPolygon, so setupMap has to run first.
 */
package com.galvevex.tool;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.garrobex.constants.Position3d;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.label.Label;
import com.garrobex.label.TextInfoWindow;
import com.garrobex.utils.Utilities;
import com.vividsolutions.jts.algorithm.ConvexHull;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateList;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_graphic)
public class GraphicActivity extends BaseActivity {
    @ViewInject(R.id.idMapViewGraphic)
    MapView mapView;

    /**
     * This field is set only in setupMap, and centerMapOnPolygon depends on it.
     */
    private IMapController mapController;

    // 通过多边形的中心来确定MapView的中心
    private void centerMapOnPolygon(Polygon polygon) {
        if (polygon != null) {
            List<GeoPoint> geoPoints = polygon.getPoints();
            CoordinateList cl = new CoordinateList();

            for (int i = 0; i < geoPoints.size(); i++) {
                GeoPoint center = geoPoints.get(i);
                // Latitude goes into x and longitude into y. The GeoPoint below reads them back in
                // the same order, so the center keeps the right axes.
                cl.add(new Coordinate(center.getLatitude(), center.getLongitude(), center.getAltitude()));
            }

            ConvexHull convexHull = new ConvexHull(cl.toCoordinateArray(), new GeometryFactory());
            Coordinate coordinate = convexHull.getConvexHull().getCentroid().getCoordinate();
            mapController.setCenter(new GeoPoint(coordinate.x, coordinate.y));

            // 缩放等级减小0.5
            mapController.setZoom(mapView.getZoomLevelDouble() - 0.5);
        }
    }


    private void setupMap() {
        // 可点击
        mapView.setClickable(true);
        // 不显示控制按钮
        mapView.setBuiltInZoomControls(false);
        // 多点触控
        mapView.setMultiTouchControls(true);
        // 不允许垂直方向的图片重复
        mapView.setVerticalMapRepetitionEnabled(false);
        // 不允许水平方向的图片重复
        mapView.setHorizontalMapRepetitionEnabled(false);

        mapController = mapView.getController();
        // 缩放等级
        mapController.setZoom(8.0);

        // 比例尺
        ScaleBarOverlay scaleBarOverlay = new ScaleBarOverlay(mapView);
        scaleBarOverlay.setAlignRight(true);
        // The line width scales with screen density, so it stays two density-independent pixels
        // wide on any screen.
        scaleBarOverlay.setLineWidth(getResources().getDisplayMetrics().density * 2.0f);
        scaleBarOverlay.setMaxLength(1.0f);
        mapView.getOverlays().add(scaleBarOverlay);

        // 不显示背景图片
        TilesOverlay tilesOverlay = mapView.getOverlayManager().getTilesOverlay();
        if (tilesOverlay != null) {
            tilesOverlay.setLoadingBackgroundColor(android.R.color.transparent);
            // With the tile layer off, only the scale bar, polygon and markers are drawn.
            tilesOverlay.setEnabled(false);
        }
    }

    // 把面积和周长界定的区域画到地图上
    private void drawAreaGirthPoints() {
        // Reads the point count under the key AreaGirthActivity.class.getName(), then reads each
        // point under that key plus its index. For example, a size of 3 reads keys ending in 0, 1
        // and 2. A missing count defaults to 0 and draws an empty polygon.
        Intent intent = getIntent();

        // Nothing is drawn unless a project is open and the activity has an Intent.
        if (app.getCurrentProject() != null && intent != null) {
            int size = intent.getIntExtra(AreaGirthActivity.class.getName(), 0);
            List<AbstractPoint> abstractPoints = new ArrayList<AbstractPoint>();

            for (int i = 0; i < size; i++) {
                abstractPoints.add((AbstractPoint) intent.getSerializableExtra(AreaGirthActivity.class.getName() + i));
            }

            // 画面积和周长的区域
            List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
            for (int i = 0; i < abstractPoints.size(); i++) {
                AbstractPoint abstractPoint = abstractPoints.get(i);
                // Each vertex is built from the point's getLat84, getLon84 and getHeight values.
                Position3d position3d = new Position3d(abstractPoint.getLat84(), abstractPoint.getLon84(), abstractPoint.getHeight());
                geoPoints.add(position3d.ToGeoPoint());
            }

            int colorType = Color.parseColor("#800000ff");
            Polygon polygon = Utilities.CreatePolygon(mapView, colorType, Color.RED, 5.0f, geoPoints);

            // With a null info window, tapping the area polygon shows no popup. The markers below
            // carry the labels instead.
            polygon.setInfoWindow(null);
            mapView.getOverlays().add(polygon);

            // 居中显示屏幕中间
            centerMapOnPolygon(polygon);

            for (int i = 0; i < abstractPoints.size(); i++) {
                AbstractPoint abstractPoint = abstractPoints.get(i);
                Position3d position3d = new Position3d(abstractPoint.getLat84(), abstractPoint.getLon84(), abstractPoint.getHeight());

                Label pointLabel = new Label();
                // Each point gets its own marker, with offsets 0.5f and 0.5f passed to
                // createMarker.
                Marker newMarker = Utilities.createMarker(mapView,
                        getResources().getDrawable(R.drawable.cirle),
                        position3d.ToGeoPoint(), 0.5f, 0.5f);
                newMarker.setEnabled(true);
                TextInfoWindow infoWindow = new TextInfoWindow(mapView, pointLabel);

                newMarker.setTitle(abstractPoint.getPointName());
                newMarker.setInfoWindow(infoWindow);
                // Each marker's info window, titled with the point name, opens straight away, so
                // all names show without tapping.
                newMarker.showInfoWindow();
                mapView.getOverlays().add(newMarker);
            }
        }
    }

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_graphic_text);
        // This must run before drawAreaGirthPoints, since centering needs the mapController that
        // setupMap assigns.
        setupMap();

        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int w = point.x;

        drawAreaGirthPoints();
    }
}
