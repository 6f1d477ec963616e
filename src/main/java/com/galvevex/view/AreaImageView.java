/*
 * Draws a fill/cut indicator in place of the image once setData has supplied two values, and draws
 * the image normally otherwise. onMeasure caches the measured size, which onDraw uses to lay out a
 * header line, a middle band and two triangles. The band and triangles are colored by comparing
 * the stored elevation difference with 0.05. Each finger release handled by onTouch moves the
 * view's scale to the next step of a fixed cycle.
 */
package com.galvevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.galvevex.tbd.R;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.LengthUnit;
import com.garrobex.utils.UnitUtilities;
import com.garrobex.utils.Utilities;

public class AreaImageView extends AppCompatImageView implements View.OnTouchListener {

    private float viewWidth;
    private float viewHeight;
    private int touchCount = 0;  // 每次抬起依次切换 scaleSteps 中的缩放比例
    /**
     * onTouch applies these in order: the first release gives 0.8, then 0.5, then 0.2, then back
     * to 1.0, and the cycle repeats.
     */
    private final float scaleSteps[] = { 0.8f,0.5f,0.2f,1.0f };
    /**
     * Overwritten for each of the two triangles on every onDraw.
     */
    float vertex1X = 0, vertex1Y = 0, vertex2X = 0, vertex2Y = 0, vertex3X = 0, vertex3Y = 0;
    private float bearing = 0;
    private float elevationDiff = 0;
    /**
     * False until setData is called; clearData sets it back, after which onDraw draws only the
     * image.
     */
    private boolean hasData = false;
    private Paint shapePaint = new Paint();
    private Paint textPaint;
    private Paint labelPaint;

    public AreaImageView(Context context) {
        this(context, null);
    }

    /**
     * Stores both values and switches drawing to the indicator; the change appears the next time
     * the view draws.
     */
    public void setData(float fBearing, float fEleOffset) {
        bearing = fBearing;
        elevationDiff = fEleOffset;
        hasData = true;
    }

    public float getfBearing() {
        return bearing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasData) {
            super.onDraw(canvas);
            return;
        }
        LengthUnit unit = SystemConfig.creatInist().getLengthUnit();
        String cnUnit = getContext().getString(unit.getNameResId());
        // Header text: the value stored as bearing, converted to the configured length unit and
        // rounded through DoublePrecis to 3 decimals, followed by the unit name.
        String content1 = String.format(getContext().getString(R.string.tip_project_altitude) , Utilities
                .DoublePrecis(UnitUtilities.LengthConvert(bearing,unit),3)+"") + " "+cnUnit;
        String content3;
        // Non-negative differences use the fill label and negative ones the cut label with the
        // sign removed, so the shown number is never negative. For example, -1.5 goes to the cut
        // label as 1.5 and is then unit-converted.
        if(elevationDiff >=0){
            content3 = String.format(getContext().getString(R.string.loft_fill)
                    , Utilities.DoublePrecis(UnitUtilities.LengthConvert(elevationDiff, unit), 3)+"") + " "+ cnUnit;
        } else {
            content3 = String.format(getContext().getString(R.string.loft_cut)
                    , Utilities.DoublePrecis(UnitUtilities.LengthConvert(-elevationDiff, unit), 3)+"") + " "+ cnUnit;
        }
        //绘制矩形
        shapePaint.setColor(Color.WHITE);
        shapePaint.setStyle(Paint.Style.FILL);
        // A white fill, then a black outline, covering the full cached size.
        canvas.drawRect(0,0,viewWidth,viewHeight, shapePaint);
        //绘制边框
        shapePaint.setColor(Color.BLACK);
        shapePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(0,0,viewWidth,viewHeight, shapePaint);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Drawing at y = -top puts the top of the header text at the view's top edge, centered
        // horizontally because textPaint aligns to the center.
        canvas.drawText(content1, viewWidth/2,
                (-fontMetrics.top), textPaint);
        // viewH is the height left below the header line, whose height is bottom minus top of the
        // font metrics.
        float viewH = viewHeight - (fontMetrics.bottom-fontMetrics.top);
        //中间高差色块
        if (Math.abs(elevationDiff) <= 0.05) {
            shapePaint.setColor(Color.GREEN);
        } else {
            shapePaint.setColor(Color.GRAY);
        }
        // The band takes 7/23 of viewH and each arrow area 8/23. With viewH 230, the band is 70 px
        // tall, each arrow area is 80 px, and the triangles are inset 4 px (1/20 of the arrow
        // area). The band is green when the absolute difference is at most 0.05, gray otherwise;
        // the test uses the raw stored value, not the converted one.
        float distElevationBox = 7.0f*viewH/23;
        float distUpDownArrow = 8.0f*viewH/23;
        shapePaint.setStyle(Paint.Style.FILL);
        float CorY = (fontMetrics.bottom-fontMetrics.top)+viewH/2;
        canvas.drawRect(0,CorY-distElevationBox/2, viewWidth, CorY+distElevationBox/2, shapePaint);

        //填方挖方文字
        float CorTextY = (-fontMetrics.top)+(fontMetrics.bottom-fontMetrics.top)
                + viewH/2 - distElevationBox/2;
        // The label baseline sits -top below the band's top edge, so the top of the text lines up
        // with the top of the band; labelPaint draws it in white.
        canvas.drawText(content3, viewWidth / 2, CorTextY, labelPaint);
        //上三角上箭头
        Path paUp = new Path();
        // Upper triangle: its base spans the width less 10% on each side, just under the header,
        // and its apex sits at the center just above the band. It is red only when the difference
        // is below -0.05.
        vertex1X = viewWidth/10;
        vertex1Y = fontMetrics.bottom-fontMetrics.top+distUpDownArrow/20;
        vertex2X = viewWidth-viewWidth/10;
        vertex2Y = fontMetrics.bottom-fontMetrics.top+distUpDownArrow/20;
        vertex3X = viewWidth/2;
        vertex3Y = fontMetrics.bottom-fontMetrics.top+viewH/2-distElevationBox/2 - distUpDownArrow/20;
        paUp.moveTo(vertex1X, vertex1Y);
        paUp.lineTo(vertex2X, vertex2Y);
        paUp.lineTo(vertex3X, vertex3Y);
        paUp.close();
        shapePaint.setShader(null);
        if (elevationDiff < -0.05) {
            shapePaint.setColor(Color.RED);
        } else {
            shapePaint.setColor(Color.GRAY);
        }
        shapePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(paUp,shapePaint);
        //下三角下箭头
        Path paDown = new Path();
        // Lower triangle: its base lies just above the bottom edge and its apex one arrow area
        // higher. It is blue only when the difference is above 0.05, so a difference of exactly
        // ±0.05 leaves both triangles gray and the band green.
        vertex1X = viewWidth/10;
        vertex1Y = viewHeight-distUpDownArrow/20;
        vertex2X = viewWidth-viewWidth/10;
        vertex2Y = viewHeight-distUpDownArrow/20;
        vertex3X = viewWidth/2;
        vertex3Y = viewHeight-distUpDownArrow + distUpDownArrow/20;
        paDown.moveTo(vertex1X, vertex1Y);
        paDown.lineTo(vertex2X, vertex2Y);
        paDown.lineTo(vertex3X, vertex3Y);
        paDown.close();
        shapePaint.setShader(null);
        if (elevationDiff > 0.05) {
            shapePaint.setColor(Color.BLUE);
        } else {
            shapePaint.setColor(Color.GRAY);
        }
        shapePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(paDown,shapePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for onDraw; both stay 0 until the first measure.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP advances the cycle, and touchCount % 4 keeps the index within the four
        // steps. Returning true consumes every event passed to this listener.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setScaleX(scaleSteps[touchCount % 4]);
            setScaleY(scaleSteps[touchCount % 4]);
            touchCount++;
        }
        return true;
    }

    public AreaImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AreaImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shapePaint.setAntiAlias(true);
        super.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Both text sizes are 18 times the display density, for example 36 px at density 2; below
        // density 1 they stay at a flat 18 px.
        float scale = getResources().getDisplayMetrics().density;
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        if(scale >= 1){
            textPaint.setTextSize(18*scale);
        }else {
            textPaint.setTextSize(18);
        }
        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setAntiAlias(true);
        if(scale >= 1){
            labelPaint.setTextSize(18*scale);
        }else {
            labelPaint.setTextSize(18);
        }
    }

    public void clearData(){
        // Restores plain image drawing from the next draw on; the stored values are kept.
        hasData = false;
    }

}
