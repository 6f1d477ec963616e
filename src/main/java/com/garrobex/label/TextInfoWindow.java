/*
 * Shows a map item's title as a styled text bubble on an osmdroid map, using a Label to choose its
 * colour and size. open closes any earlier bubble, stores the item, position and pixel offsets,
 * styles the text through onOpen and then adds the view to the map. draw lays the view out again
 * with those same stored values, and does nothing while the bubble is hidden. The Label is held by
 * reference, so changes made to it show on the next open.
 */
package com.garrobex.label;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garrobex.garrobex.R;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayWithIW;
import org.osmdroid.views.overlay.infowindow.BasicInfoWindow;

public class TextInfoWindow extends BasicInfoWindow {
    protected Label mlb = null;
    TextView mTvTitle = null;
    private GeoPoint mPosition;
    private int mOffsetX;
    private int mOffsetY;

    public TextInfoWindow(MapView mapView, Label lb) {
        super(R.layout.layout_label_title, mapView);
        this.mlb = lb;
        mTvTitle = (TextView) (mView.findViewById(R.id.bubble_title));
    }

    @Override
    public void draw() {
        if (!mIsVisible)
            return;

        final MapView.LayoutParams lp = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
                mPosition, MapView.LayoutParams.BOTTOM_CENTER, mOffsetX, mOffsetY);
        mMapView.updateViewLayout(mView, lp);
    }

    public Label getLabel() {
        return mlb;
    }

    @Override
    public void onOpen(Object item) {
        super.onOpen(item);
        String title = ((OverlayWithIW) item).getTitle();
        if (title == null)
            title = "";
        // The title is shown only if a Label exists, is switched on and the title has non-blank
        // text. A null title is treated as empty, so an item without a title hides the text view.
        if ((mTvTitle != null) && (mlb != null) && mlb.isUsing() && !title.trim().isEmpty()) {
            mTvTitle.setTextColor(mlb.getLabelColor());
            // TextView.setTextSize reads these values as scaled pixels: SMALL gives 10, LARGE
            // gives 20, and any other value gives 15.
            switch (mlb.getLabelSize()) {
                case SMALL:
                    mTvTitle.setTextSize(10);
                    break;
                case LARGE:
                    mTvTitle.setTextSize(20);
                    break;
                default: //MIDDLE
                    mTvTitle.setTextSize(15);
            }
            mTvTitle.setText(title);
            mTvTitle.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void open(final Object item, final GeoPoint position, final int offsetX, final int offsetY) {
        // Closing first clears any bubble already shown before the view is added again.
        close();

        mRelatedObject = item;
        mPosition = position;
        mOffsetX = offsetX;
        mOffsetY = offsetY;


        // onOpen runs before the view is added, so it styles the text for the new item. The stored
        // position and offsets are the ones draw will reuse.
        onOpen(item);
        final MapView.LayoutParams lp = new MapView.LayoutParams(
            MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
            mPosition, MapView.LayoutParams.BOTTOM_CENTER, mOffsetX, mOffsetY);
        if (mMapView != null && mView != null) {
            mMapView.addView(mView, lp);
            mIsVisible = true;
        } else {
            Log.w("OsmDroid", "Error trapped, InfoWindow.open mMapView: " + (mMapView == null ? "null" : "ok") + " mView: "
                + (mView == null ? "null" : "ok"));
        }
    }

    public void setLabel(Label lb) {
        mlb = lb;
    }
}
