/*
 * A custom Android view that draws a bar chart of per-satellite signal-to-noise values for one
 * navigation system at a time. The setters for system, frequency band and stats each store their
 * value and call invalidate. onDraw then draws a dashed grid with axis labels 20 to 50, followed
 * by one bar slot per satellite. The vertical scale runs from SNR 10 at the grid bottom to 60 at
 * its top, and values outside that range are skipped or clipped. onMeasure forces a square size.
 */
package com.galvevex.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.Nullable;

import com.galvevex.tbd.R;
import com.garrobex.constants.NavigationSystem;
import com.garrobex.constants.SatStatus;
import com.garrobex.gps.GpsObservationStatusEx;

public class SignalNoiseRatioView extends View {
    private static final String TAG = SignalNoiseRatioView.class.getName();

    private Paint gridPaint;
    private Paint textPaint;
    private Paint linePaint;
    private Paint fillPaint;
    private Paint labelPaint;
    private NavigationSystem navigationSystem = NavigationSystem.GPS;
    private int freqBand;
    private GpsObservationStatusEx stats;

    /**
     * Maps SNR onto height with 10 at gridHeight and 60 at y 0. For i = 20 the line sits at
     * gridHeight - 10 * gridHeight / 50, which is 0.8 * gridHeight; for i = 50 it sits at 0.2 *
     * gridHeight.
     */
    private void drawGrid(Canvas canvas, float gridWidth, float gridHeight) {
        float length = getSnrLabelLength();
        //draw minimal line
        gridPaint.setColor(Color.DKGRAY);
        // The solid baseline is drawn before the dash effect is set, so it stays undashed.
        canvas.drawLine(0, gridHeight, gridWidth, gridHeight, gridPaint);

        float[] dpf = new float[]{20, 10};

        DashPathEffect dashPatterns = new DashPathEffect(dpf, 0);
        gridPaint.setColor(Color.LTGRAY);
        Path path = new Path();
        for (int i = 20; i < 60; i += 10) {
            float yPos = gridHeight - (i - 10) * gridHeight / 50f;
            gridPaint.setPathEffect(dashPatterns);
            path.moveTo(0, yPos);
            // Each dashed line stops short of the right-hand label column so that it does not run
            // through the numbers.
            path.lineTo(gridWidth - getSnrLabelLength() - 5, yPos);
            canvas.drawPath(path, gridPaint);
            path.reset();
            // textPaint is centre-aligned, so x is the middle of the label column. Adding 0.4 of
            // the text size to the baseline roughly centres the digits on the line.
            canvas.drawText(String.valueOf(i), gridWidth - length/2, yPos + textPaint.getTextSize() * 0.4f, textPaint);
        }
        // Clears the dash effect so the baseline on the next draw is not dashed.
        gridPaint.setPathEffect(null);

    }

    /**
     * Starts from the left and top padding and removes the stroke width on both sides from the
     * available width and height. It then moves the top down, and cuts the height, by one text
     * size plus 5 px to leave a strip for labels. The third and fourth values are passed as the
     * right and bottom edges.
     */
    private RectF getGridRect() {
        float bl = getPaddingLeft();
        float bt = getPaddingTop();
        float bw = getWidth() - getPaddingRight() - getPaddingLeft() - gridPaint.getStrokeWidth() * 2;
        float bh = getHeight() - getPaddingBottom() - getPaddingTop() - gridPaint.getStrokeWidth() * 2;
        float padding = 5;
        float textHeight = textPaint.getTextSize();
        bt += textHeight + padding;
        bh -= textHeight + padding;
        return new RectF(bl, bt, bw, bh);
    }

    /**
     * Uses the bounds of "10" plus 10 px as the strip reserved for satellite ids. onDraw subtracts
     * it from the grid height, and bars add it to their top offset.
     */
    private float getGridTextHeight() {
        String text = "10";
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height() + 10;
    }

    /**
     * Uses "60", the widest axis label, plus 5 px as the width of the label column.
     */
    private float getSnrLabelLength() {
        String text = "60";
        float padding = 5;
        return textPaint.measureText(text) + padding;
    }

    public NavigationSystem getNavigationSystem() {
        return navigationSystem;
    }

    public SignalNoiseRatioView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingRight() - getPaddingLeft();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - getGridTextHeight();
        drawGrid(canvas, width, height);
        drawSatellites(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);

        // A size of 0 is left alone so that subtracting padding cannot make it negative.
        if (specWidth != 0) {
            specWidth -= getPaddingLeft() + getPaddingRight();
        }
        if (specHeight != 0) {
            specHeight -= (getPaddingTop() + getPaddingBottom());
        }
        // square view: use the smaller non-zero dimension
        int size;
        // Picks the smaller non-zero size. For example, 400 by 600 with no padding gives 400. If
        // the width is 0, the height is used, and if the height is 0, the width is used.
        if (specWidth == 0 || (specHeight != 0 && specWidth >= specHeight)) {
            size = specHeight;
        } else {
            size = specWidth;
        }
        setMeasuredDimension(size, size);
    }


    public void setFreqBand(int freqBand) {
        // Only 0, 1, 2 and 5 are accepted. In drawSatellites, 0 draws all three bands, 1 draws
        // freq1, 2 draws freq2 and 5 draws freq3.
        if (!(freqBand == 0 || freqBand == 1 || freqBand == 2 || freqBand == 5)) {
            throw new IllegalArgumentException();
        }
        this.freqBand = freqBand;
        invalidate();
    }

    public void setNavigationSystem(NavigationSystem navigationSystem) {
        // Only index ids 1, 2, 4, 8, 16 and 32 are accepted; any other value throws.
        if (!(1 == navigationSystem.getIndexId()
                || 2 == navigationSystem.getIndexId()
                || 4 == navigationSystem.getIndexId()
                || 8 == navigationSystem.getIndexId()
                || 16 == navigationSystem.getIndexId()
                || 32 == navigationSystem.getIndexId())) {
            throw new IllegalArgumentException();
        }
        this.navigationSystem = navigationSystem;
        invalidate();
    }

    public void setStats(GpsObservationStatusEx stats) {
        // Copies the values into the instance created in init rather than keeping the caller's
        // reference, so init must run before this.
        stats.copyTo(this.stats);
        invalidate();
    }

    public SignalNoiseRatioView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        freqBand = 0;
        stats = new GpsObservationStatusEx();
        // Text sizes are 15 multiplied by density, so they scale with screen density.
        final float scale = getResources().getDisplayMetrics().density;
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(15f * scale);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        linePaint.setColor(Color.TRANSPARENT);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1);

        // The fill color starts transparent and is set per bar from getSnrColor before each
        // rectangle is drawn.
        fillPaint = new Paint();
        fillPaint.setColor(Color.TRANSPARENT);
        fillPaint.setStyle(Paint.Style.FILL);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(15f * scale);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setStyle(Paint.Style.FILL);

    }

    private void drawSatellites(Canvas canvas) {
        SparseArray<SatStatus> satStatusSparseArray = null;
        int satCount = 0;
        // A system without a case here leaves satCount at 0, so nothing is drawn.
        switch (navigationSystem) {
            case GPS:
                satCount = stats.getnGPSNum();
                satStatusSparseArray = stats.getGPSSat();
                break;
            case GLN:
                satCount = stats.getnGLNNum();
                satStatusSparseArray = stats.getGLNSat();
                break;
            case BDS:
                satCount = stats.getnBDNum();
                satStatusSparseArray = stats.getBDSat();
                break;
            case SBS:
                satCount = stats.getnSBASNum();
                satStatusSparseArray = stats.getSBASSat();
                break;
            case GLA:
                satCount = stats.getnGLANum();
                satStatusSparseArray = stats.getGLASat();
                break;
            case QZSS:
                satCount = stats.getQZSSNum();
                satStatusSparseArray = stats.getQZSSSat();
                break;
        }
        if (satCount == 0) {
            return;
        }
        // The loop reads valueAt(i) for every i below satCount, so the array must hold at least
        // satCount entries.
        if (satStatusSparseArray == null || satStatusSparseArray.size() < 1) {
            return;
        }
        final float scale = getResources().getDisplayMetrics().density;
        float textLen = getSnrLabelLength();
        float padding = 4 * scale;
        float textHeight = textPaint.getTextSize();

        RectF drawArea = getGridRect();
        // Insets the left edge by 2 dp and removes the label column plus 4 dp of padding from the
        // right.
        drawArea.set(drawArea.left + scale * 2, drawArea.top, drawArea.right - (textLen + padding), drawArea.bottom);
        if (drawArea.left < 0 || drawArea.right < 0 || drawArea.right <= drawArea.left || (drawArea.right - drawArea.left) < padding * 2) {
            Log.v(TAG, "Canvas too small");
            return;
        }
        // Divides by at least 4, so one to three satellites do not stretch across the whole width.
        // For example, 400 px with 2 satellites gives 100 px slots, and with 10 satellites gives
        // 40 px slots.
        float barWidth = (drawArea.right - drawArea.left) / (satCount < 4 ? 4 : satCount);
        // Pixels per SNR unit over the 50-unit range from 10 to 60.
        float barHeight = (drawArea.bottom - drawArea.top) / 50f;
        RectF barDrawArea = new RectF();
        // Insets each bar by half the padding on each side, and only when the slot is wider than
        // the padding. At density 2 the padding is 8 px, so a 40 px slot is filled from left + 4
        // to right - 4.
        float halfPadding = barWidth > padding ? padding : 0f;
        SatStatus satStatus = new SatStatus();
        for (int i = 0; i < satCount; i++) {
            barDrawArea.set(drawArea.left + i * barWidth, drawArea.top, drawArea.left + i * barWidth + barWidth, drawArea.bottom + gridPaint.getStrokeWidth() * scale);
            float barDrawPoiX = barDrawArea.left + halfPadding / 2;
            // barDrawPoiY holds the right x edge of the bar, not a y value.
            float barDrawPoiY = barDrawArea.right - halfPadding / 2;
            // A single SatStatus is reused for every satellite in the loop.
            satStatusSparseArray.valueAt(i).copyTo(satStatus);
            // The satellite id is centred under its slot, one text size below the draw area.
            canvas.drawText(satStatus.getSatId(), barDrawArea.left + barWidth / 2, drawArea.bottom + textHeight, textPaint);
            if (freqBand == 0 || freqBand == 1) {
                // Only SNR above 10 gets a bar, and values over 60 are drawn at 60. For example,
                // an SNR of 35 with barHeight 4 gives (35 - 10) * 4, which is 100 px. The
                // rectangle top is also raised by getGridTextHeight.
                if (satStatus.getFreq1Snr() > 10) {
                    int modelVal = Math.min(satStatus.getFreq1Snr(), 60);
                    int fillColor = getSnrColor(satStatus.getFreq1Snr(),satStatus.isValid());
                    fillPaint.setColor(fillColor);
                    float mHeight = (modelVal - 10) * barHeight;
                    canvas.drawRect(barDrawPoiX, barDrawArea.bottom - mHeight - getGridTextHeight(), barDrawPoiY, barDrawArea.bottom, fillPaint);
                    // The value is written in white 30 px above the bottom. In band 0 the freq2
                    // bar and label are drawn after freq1 at the same x, so they cover it. Freq3
                    // gets no label.
                    canvas.drawText(Integer.toString(satStatus.getFreq1Snr()), barDrawArea.left + barWidth / 2, drawArea.bottom - 30f, labelPaint);
                }
            }
            if (freqBand == 0 || freqBand == 2) {
                if (satStatus.getFreq2Snr() > 10) {
                    int modelVal = Math.min(satStatus.getFreq2Snr(), 60);
                    int fillColor = getSnrColor(satStatus.getFreq2Snr(),satStatus.isValid());
                    fillPaint.setColor(fillColor);
                    float mHeight = (modelVal - 10) * barHeight;
                    canvas.drawRect(barDrawPoiX, barDrawArea.bottom - mHeight - getGridTextHeight(), barDrawPoiY, barDrawArea.bottom, fillPaint);
                    canvas.drawText(Integer.toString(satStatus.getFreq2Snr()), barDrawArea.left + barWidth / 2, drawArea.bottom - 30f, labelPaint);
                }
            }
            if (freqBand == 0 || freqBand == 5) {
                if (satStatus.getFreq3Snr() > 10) {
                    int modelVal = Math.min(satStatus.getFreq3Snr(), 60);
                    int fillColor = getSnrColor(satStatus.getFreq3Snr(),satStatus.isValid());
                    fillPaint.setColor(fillColor);
                    float mHeight = (modelVal - 10) * barHeight;
                    canvas.drawRect(barDrawPoiX, barDrawArea.bottom - mHeight - getGridTextHeight(), barDrawPoiY, barDrawArea.bottom, fillPaint);
                }
            }
            // The outline height follows the largest of the three SNRs, clipped to 60. It is drawn
            // as left, top and right edges with linePaint.
            float srnOnLine = Math.max(satStatus.getFreq1Snr(), Math.max(satStatus.getFreq2Snr(), satStatus.getFreq3Snr()));
            if (srnOnLine > 60) {
                srnOnLine = 60;
            }
            if (srnOnLine > 10) {
                float mHeight = barDrawArea.bottom - (srnOnLine - 10) * barHeight;
                canvas.drawLine(barDrawPoiX, mHeight, barDrawPoiX, barDrawArea.bottom, linePaint);
                canvas.drawLine(barDrawPoiX, mHeight, barDrawPoiY, mHeight, linePaint);
                canvas.drawLine(barDrawPoiY, mHeight, barDrawPoiY, barDrawArea.bottom, linePaint);
            }
        }
    }

    public SignalNoiseRatioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Returns light gray when visible is false. Otherwise SNR up to 25 uses the _00 color, 26 to
     * 45 uses _25, and above 45 uses _45.
     */
    private int getSnrColor(int snr, boolean visible) {
        Resources resources = getContext().getResources();
        int color = Color.LTGRAY;
        if (visible) {
            if (snr <= 25) {
                color = resources.getColor(R.color.color_signal_noise_ratio_00);
            } else if (snr > 25 && snr <= 45) {
                color = resources.getColor(R.color.color_signal_noise_ratio_25);
            } else if (snr > 45) {
                color = resources.getColor(R.color.color_signal_noise_ratio_45);
            }
        }
        return color;
    }
}
