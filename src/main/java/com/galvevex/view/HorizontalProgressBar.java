/*
 * Draws a horizontal progress view: a track line, a fill line up to the current value, and a small
 * filled box with a downward triangle that rides above the end of the fill and shows the value
 * with a percent sign. setProgress turns a 0–100 value into an x position using the width cached
 * during measurement, keeps the box inside the view, and requests a redraw. onSizeChanged repeats
 * the same conversion from the stored integer progress once a real width is known. Sizes are fixed
 * dp/sp values turned into pixels in the constructors, before the paints are built from them.
 */
package com.galvevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class HorizontalProgressBar extends View {

    public interface OnProgressChangeListener {
        void onProgressChanged(float progress);
    }

    private OnProgressChangeListener listener;

    private Paint trackPaint, progressPaint, markerPaint, textPaint;
    /**
     * Pixel sizes filled by initSizes; measuring and drawing read them, so they must be set before
     * the first measure or draw.
     */
    private int cornerRadius, textSize;
    private int trackOffset, thumbWidth, trackStrokeWidth, markerStrokeWidth, barHeight, markerSize;
    /**
     * End of the fill line in pixels, derived from measuredWidth and the progress percentage.
     */
    private float progressX;
    /**
     * measuredWidth is 0 until the first measure, so progress set earlier maps to x = 0 until
     * onSizeChanged recomputes it.
     */
    private int measuredWidth, measuredHeight, totalHeight, trackColor = 0xFFE1E5E8, progressColor = 0xFFF66B12;
    /**
     * Left edge of the value box; never negative, and never past measuredWidth - thumbWidth when
     * the view is wider than the box.
     */
    private float offsetX;
    /**
     * Last progress as a whole number, kept so onSizeChanged can rebuild the positions after a
     * resize.
     */
    private int currentProgress;
    private Path markerPath = new Path();
    private RectF barRect = new RectF();
    private Rect textBounds = new Rect();
    private String text = "0";

    private void initSizes() {
        trackStrokeWidth = dpToPx(6);
        barHeight = dpToPx(20);
        thumbWidth = dpToPx(30);
        markerStrokeWidth = dpToPx(1);
        markerSize = dpToPx(3);
        cornerRadius = dpToPx(2);
        textSize = spToPx(10);
        trackOffset = dpToPx(8);
        // Height requested when the parent does not fix one: 20 + 1 + 3 + 6 + 8 = 38 dp, which
        // leaves room for the box, the triangle and the track line.
        totalHeight = barHeight + markerStrokeWidth + markerSize + trackStrokeWidth + trackOffset;
    }

    /**
     * Paints use the stroke widths from initSizes, so this must run after it; the marker paint
     * fills in the progress colour and also paints the value box.
     */
    private void initPaints() {
        trackPaint = createPaint(trackStrokeWidth, trackColor, Paint.Style.STROKE);
        progressPaint = createPaint(trackStrokeWidth, progressColor, Paint.Style.STROKE);
        markerPaint = createPaint(markerStrokeWidth, progressColor, Paint.Style.FILL);
        initTextPaint();
    }

    private void initTextPaint() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both lines sit at y = barHeight + trackOffset, just below the box; the track runs to the
        // full width and the fill is drawn over it up to progressX.
        canvas.drawLine(
                getPaddingLeft(), barHeight + trackOffset,
                getWidth(), barHeight + trackOffset,
                trackPaint);

        canvas.drawLine(
                getPaddingLeft(), barHeight + trackOffset,
                progressX, barHeight + trackOffset,
                progressPaint);

        // Box, triangle and label come last so they cover the lines.
        drawComponents(canvas);
        drawLabel(canvas, text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthParamMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthParamSize = MeasureSpec.getSize(widthMeasureSpec);

        final int heightParamMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightParamSize = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(
                resolveWidth(widthParamMode, widthParamSize),
                resolveHeight(heightParamMode, heightParamSize));
    }

    /**
     * Every listed mode takes the size offered by the parent, so the view fills whatever width it
     * is given.
     */
    private int resolveWidth(int widthParamMode, int widthParamSize) {
        switch (widthParamMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.EXACTLY:
                measuredWidth = widthParamSize;
                break;
        }
        return measuredWidth;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer arithmetic: a width of 500 at progress 37 gives 18500 / 100 = 185.
        progressX = measuredWidth * currentProgress / 100;
        // Centres a 30 px box on progressX and clamps it at both ends; with width 500, progress 37
        // gives 170, progress 100 gives min(485, 470) = 470, and progress 0 gives max(0, -15) = 0.
        offsetX = Math.max(0, Math.min(progressX - thumbWidth / 2, measuredWidth - thumbWidth));
    }

    /**
     * Uses an exact height from the parent; otherwise it asks for totalHeight.
     */
    private int resolveHeight(int heightParamMode, int heightParamSize) {
        switch (heightParamMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                measuredHeight = totalHeight;
                break;
            case MeasureSpec.EXACTLY:
                measuredHeight = heightParamSize;
                break;
        }
        return measuredHeight;
    }

    private void drawMarker(Canvas canvas) {
        // The triangle's upper corners sit markerSize either side of the box centre on the box's
        // bottom edge, and its tip is markerSize lower.
        markerPath.moveTo(thumbWidth / 2 - markerSize + offsetX, barHeight);
        markerPath.lineTo(thumbWidth / 2 + offsetX, barHeight + markerSize);
        markerPath.lineTo(thumbWidth / 2 + markerSize + offsetX, barHeight);
        canvas.drawPath(markerPath, markerPaint);
        // Reset after drawing so the next frame does not add to the old triangle.
        markerPath.reset();
    }

    private void drawTrack(Canvas canvas) {
        // Fills the rounded value box, thumbWidth wide and barHeight tall, starting at offsetX.
        barRect.set(offsetX, 0, thumbWidth + offsetX, barHeight);
        canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, markerPaint);
    }

    private void drawComponents(Canvas canvas) {
        drawTrack(canvas);
        drawMarker(canvas);
    }

    private void drawLabel(Canvas canvas, String text) {
        textBounds.left = (int) offsetX;
        textBounds.top = 0;
        textBounds.right = (int) (thumbWidth + offsetX);
        textBounds.bottom = barHeight;

        final Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        // Centres the glyphs vertically, since font metrics are relative to the baseline; for a 20
        // px box with fm.top -11 and fm.bottom 3 this gives (20 - 3 + 11) / 2 = 14.
        int textBaseline = (textBounds.bottom + textBounds.top - fm.bottom - fm.top) / 2;
        canvas.drawText(text + "%", textBounds.centerX(), textBaseline, textPaint);
    }

    /**
     * The value is truncated to an int, so 37.9 shows as 37% and the listener receives 37.0;
     * returning this allows chained calls.
     */
    public HorizontalProgressBar setProgress(float progress) {
        progressX = measuredWidth * progress / 100.0F;
        text = formatValue(toInt((double) progress));
        int i1 = (int) progress;
        text = Integer.toString(i1);
        progressX = measuredWidth * i1 / 100;
        currentProgress = i1;
        // Called on every call when a listener is set, even if the value has not changed.
        if (listener != null) {
            listener.onProgressChanged(i1);
        }

        offsetX = Math.max(0, Math.min(progressX - thumbWidth / 2, measuredWidth - thumbWidth));
        invalidate();
        return this;
    }

    public HorizontalProgressBar(Context context) {
        super(context);

        // Sizes first, because initPaints reads the stroke widths.
        initSizes();
        initPaints();
    }

    public HorizontalProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initSizes();
        initPaints();
    }

    protected int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private Paint createPaint(int strokeWidth, int color, Paint.Style style) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(style);
        return paint;
    }

    public static String formatValue(int value) {
        // The pattern "0" prints a whole number with no grouping or decimals, so 1234 becomes
        // "1234".
        DecimalFormat myFormatter = new DecimalFormat("0");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        myFormatter.setDecimalFormatSymbols(symbols);
        return myFormatter.format(value);

    }

    public static int toInt(double d) {
        // The cast truncates toward zero, so 37.9 becomes 37 and -0.5 becomes 0.
        int val = (int) d;
        return val;
    }

}
