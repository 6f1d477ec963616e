/*
 * Drives the overlay from the event bus: startLocating registers for the periodic refresh event,
 * and each event runs refreshLocation. refreshLocation reads the service's status, stores the map
 * point, fix index and course, may pan the map, and schedules a redraw. draw only reads those
 * stored fields. Removing the overlay from the map, or calling disableMyLocation, unregisters it.
 */
package com.galvevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;

import com.galvevex.application.TBDApplication;
import com.garrobex.constants.Position3d;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.eventbus.EventFixedTimeRefresh;
import com.garrobex.gps.GNSSService;
import com.garrobex.gps.GpsObservationStatus;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

/**
 * Map layer with the receiver's position from GNSSService, refreshed on every EventFixedTimeRefresh while locating:
 * a dot coloured by the solution (fixState = SolutionStatus index, 0 = no position), the course arrow when showCompass,
 * a cross-hair in loftMode. useMars shifts the position to GCJ-02 for the Chinese base maps.
 * While following, the map keeps the position in view (in loftMode in the centre) once it is not animating; dragging
 * the map stops following.
 */
public class LocationOverlay extends Overlay {

    public boolean loftMode = false;
    public boolean following = false;
    public boolean showCompass = false;
    public boolean useMars = false;
    /**
     * Reset to 0 at the start of each refresh and left at 0 whenever no position is available, so
     * draw and callers never see a stale fix.
     */
    public int fixState = 0;

    private final MapView mapView;
    private final TBDApplication app;
    private final float density;
    /**
     * Both paints are shared by every draw call and recoloured there, so each colour must be set
     * before use.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GeoPoint location;
    private float azimuth;
    /**
     * Guards the bus registration so that repeated start or stop calls register or unregister only
     * once.
     */
    private boolean locating = false;

    public LocationOverlay(Context context, MapView mapView) {
        super();
        this.mapView = mapView;
        this.app = (TBDApplication) context.getApplicationContext();
        this.density = context.getResources().getDisplayMetrics().density;
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * density);
    }

    public IGeoPoint getLocation() {
        return location;
    }

    /**
     * A false argument leaves an existing follow mode on. The immediate refresh shows the position
     * without waiting for the next tick.
     */
    public void startLocating(boolean follow) {
        if (follow) {
            following = true;
        }
        if (!locating) {
            locating = true;
            EventBus.getDefault().register(this);
        }
        refreshLocation();
    }

    public void disableMyLocation() {
        if (locating) {
            locating = false;
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventFixedTimeRefresh(EventFixedTimeRefresh event) {
        refreshLocation();
    }

    private void refreshLocation() {
        GNSSService service = app.getGnssService();
        Position3d pos = null;
        fixState = 0;
        if (service != null && GNSSService.IsServiceStarted()) {
            GpsObservationStatus status = service.getGNSS();
            SolutionStatus sol = status.getSol();
            if (sol != null) {
                fixState = sol.getIndexId();
            }
            pos = status.getPos();
            azimuth = status.getAzimuth();
        }
        // A solution without a position, or a position without a solution, clears location, so
        // draw shows nothing.
        if (fixState == 0 || pos == null) {
            fixState = 0;
            location = null;
        } else {
            location = useMars ? pos.ToMarsGeoPoint() : pos.ToGeoPoint();
            if (following && !mapView.isAnimating()) {   // not across a zoom or move the user started
                // In loftMode every refresh re-centres the map. Otherwise the map pans only once
                // the point has left the visible bounding box.
                if (loftMode || !mapView.getProjection().getBoundingBox().contains(location)) {
                    mapView.getController().animateTo(location);
                }
            }
        }
        // Also needed when location has just become null, so the old dot is erased.
        mapView.postInvalidate();
    }

    /**
     * Any non-zero index that matches none of the listed solutions is drawn red.
     */
    private int solutionColor() {
        if (fixState == SolutionStatus.FIX.getIndexId()) {
            return Color.rgb(0x43, 0xA0, 0x47);
        } else if (fixState == SolutionStatus.FLOAT.getIndexId()) {
            return Color.rgb(0xFB, 0x8C, 0x00);
        } else if (fixState == SolutionStatus.DGPS.getIndexId() || fixState == SolutionStatus.SBAS.getIndexId()) {
            return Color.rgb(0x1E, 0x88, 0xE5);
        } else if (fixState == SolutionStatus.BASE.getIndexId()) {
            return Color.rgb(0x8E, 0x24, 0xAA);
        }
        return Color.rgb(0xE5, 0x39, 0x35);
    }

    @Override
    public void draw(Canvas canvas, Projection projection) {
        if (location == null || fixState == 0) {
            return;
        }
        Point p = projection.toPixels(location, null);
        // Sizes scale with screen density: at density 2, r is 14 px, the cross-hair arms reach 56
        // px and the arrow tip sits 42 px above the centre.
        float r = 7 * density;
        if (loftMode) {
            strokePaint.setColor(Color.BLACK);
            canvas.drawLine(p.x - 4 * r, p.y, p.x + 4 * r, p.y, strokePaint);
            canvas.drawLine(p.x, p.y - 4 * r, p.x, p.y + 4 * r, strokePaint);
        }
        fillPaint.setColor(solutionColor());
        if (showCompass) {
            // arrow along the course (the canvas already turns with the map)
            canvas.save();
            // Rotating about the dot turns the upward-drawn arrow by azimuth degrees clockwise.
            // restore then undoes the rotation for the circle.
            canvas.rotate(azimuth, p.x, p.y);
            Path arrow = new Path();
            arrow.moveTo(p.x, p.y - 3 * r);
            arrow.lineTo(p.x + r, p.y - r);
            arrow.lineTo(p.x - r, p.y - r);
            arrow.close();
            canvas.drawPath(arrow, fillPaint);
            canvas.restore();
        }
        // Drawn after the arrow, whose base lies at y − r, so the disc covers where the two meet.
        canvas.drawCircle(p.x, p.y, r, fillPaint);
        strokePaint.setColor(Color.WHITE);
        canvas.drawCircle(p.x, p.y, r, strokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Only a drag ends following; taps and zoom gestures leave it on. The super call still
            // lets the map handle the event.
            following = false;
        }
        return super.onTouchEvent(event, mapView);
    }

    @Override
    public void onDetach(MapView mapView) {
        // Stops bus events once the overlay is no longer on a map.
        disableMyLocation();
        super.onDetach(mapView);
    }
}
