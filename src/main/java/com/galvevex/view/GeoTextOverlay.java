package com.galvevex.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.List;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class GeoTextOverlay extends Overlay {

    public List<BaseMapFragment.GeoText> texts;
    public float baseTextSize = 0;
    public Paint textPaint;

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        if (mapView.getZoomLevelDouble()<11){
            return;
        }
        Point point =  new Point();
        BoundingBox latNorthWestEast =  mapView.getBoundingBox();
        org.osmdroid.views.Projection projection =  mapView.getProjection();
        float textsize = textPaint.getTextSize();
        if (baseTextSize == 0) {
            baseTextSize = textPaint.getTextSize();
        }

        // metres per pixel at the equator for the current zoom level
        double halfCircumference = 2.0037508342789244E07;
        int tileSizeInPixels = 256;
        double tilenum = Math.pow(2, mapView.getZoomLevelDouble() - 1);
        double tilessize = tilenum * tileSizeInPixels;

        double pixels = halfCircumference / tilessize;

        for ( BaseMapFragment.GeoText geoText: texts){
            if (geoText != null && geoText.getLatitude() > latNorthWestEast.getLatSouth() && geoText.getLatitude() < latNorthWestEast.getLatNorth() && geoText.getLongitude() > latNorthWestEast.getLonWest() && geoText.getLongitude() < latNorthWestEast.getLonEast()) {
                float drawFontBigerThan = baseTextSize * 0.14f * geoText.textSize / (float) pixels;//when the text is too big, draw it with the maximum text size

                if (drawFontBigerThan > 72f)
                {
                    drawFontBigerThan = 72;
                }
                if(drawFontBigerThan <= 0){
                    textPaint.setTextSize(baseTextSize);
                }else if(!(drawFontBigerThan < 1)){
                    if (drawFontBigerThan <= 8f)
                    {
                        textPaint.setTextSize(drawFontBigerThan);
                        projection.toPixels(geoText, point);
                        canvas.drawText("...", point.x, point.y, textPaint);
                        continue;
                    }else{
                        textPaint.setTextSize(drawFontBigerThan);
                    }
                }else {
                    continue;
                }


                projection.toPixels(geoText, point);


                canvas.save();
                TextPaint paint = new TextPaint(textPaint);

                StaticLayout sl = new StaticLayout(geoText.text, paint, 300 /*max width*/, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

                canvas.rotate(360 - mapView.getMapOrientation() - ((float)(geoText.rotation * 180 / Math.PI)), point.x, point.y);
                canvas.translate(point.x, point.y - sl.getHeight());

                sl.draw(canvas);
                canvas.restore();
            }
        }
    }
}
