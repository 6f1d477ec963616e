/*
 * Draws a polar sky plot. It fills a disc, adds dashed azimuth spokes and elevation rings, then
 * draws a labelled circle for each satellite with positive elevation, placed by azimuth and
 * elevation. onDraw takes the shorter padded side as the plot size and passes it first to
 * drawGrid, then to drawSatellites. drawSatellites walks navigationSystemList and calls one
 * per-system draw method for each entry. Those methods read the view's own stats object and share
 * the fill, stroke and text paints that init sets up once. Callers change what is shown through
 * setStats, setNavigationSystemList and setFreqBand, which call invalidate so the next frame picks
 * up the change.
 */
package com.galvevex.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.galvevex.tbd.R;
import com.garrobex.constants.NavigationSystem;
import com.garrobex.constants.SatStatus;
import com.garrobex.gps.GpsObservationStatusEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 天图
 */
public class SkyMapView extends View {

    /**
     * The view's own observation object, created in init and never reassigned; setStats passes it
     * to the incoming object's copyTo rather than replacing it.
     */
    private GpsObservationStatusEx stats;
    private Paint gridPaint;
    private Paint backgroundPaint;
    private Paint textPaint;
    private Paint strokePaint;
    /**
     * Recoloured before each satellite circle, so its colour at any moment is that of the last
     * satellite painted.
     */
    private Paint fillPaint;
    private String band;
    /**
     * Satellite circle radius in pixels, overwritten in init from a dimension resource; it is also
     * the margin between the disc rim and the view edge, so a satellite at the horizon still fits
     * inside.
     */
    private float satSize = 20;
    /**
     * Label text size, also overwritten in init; it sets both textPaint's size and the baseline
     * offset that centres each label in its circle.
     */
    private float prnSize = 16;
    /**
     * Systems to draw, in drawing order; init seeds it with GPS, so a fresh view shows only GPS,
     * and setNavigationSystemList refills this same list in place.
     */
    private List<NavigationSystem> navigationSystemList = new ArrayList<>();

    public SkyMapView(Context context) {
        super(context);
        init();
    }

    /**
     * 绘制北斗卫星
     *
     * @param canvas 画布
     * @param size   View的大小
     */
    private void drawBdsSats(Canvas canvas, float size) {
        // Reads the BDS entries from the shared stats; a null or empty array draws nothing for
        // this system.
        SparseArray<SatStatus> bdSat = stats.getBDSat();
        if (bdSat == null || bdSat.size() == 0) {
            return;
        }
        // Iterates by storage index with valueAt, so the SparseArray keys play no part in drawing.
        for (int i = 0; i < bdSat.size(); i++) {
            SatStatus status = bdSat.valueAt(i);
            if (status == null) {
                return;
            }
            if (status.getElevation() <= 0) {
                continue; // 仰角小于等于0 时跳过该条不绘制
            }
            // Valid satellites take the system colour from getSystemColor, all others are filled
            // light grey.
            if (status.isValid()) {
                fillPaint.setColor(getSystemColor(NavigationSystem.BDS));
            } else {
                fillPaint.setColor(Color.LTGRAY);
            }
            double r = elevationToRadius(size, status.getElevation()); // 由仰角得到半径
            double azimuth = status.getAzimuth(); // 获取方位角
            double center = size / 2; // view 中心
            double radians = azimuth * Math.PI / 180; // 将方位角转换为弧度
            // Example with size 400 and satSize 20: elevation 30 gives r = 120 and centre 200.
            // Azimuth 0 lands at (200, 80), straight up, and azimuth 90 lands at (320, 200), so
            // north is at the top and azimuth grows clockwise.
            float satX = (float) (center + r * Math.sin(radians));
            float satY = (float) (center - r * Math.cos(radians)); // 卫星的位置
            // Fill is drawn before the outline so the dark grey stroke stays visible on top.
            canvas.drawCircle(satX, satY, satSize, fillPaint);// 画卫星
            canvas.drawCircle(satX, satY, satSize, strokePaint); // 卫星描边
            // Moves the baseline down by 0.4 of the text size so the centre-aligned label sits
            // roughly mid-circle; prnSize 16 gives an offset of 6.4, and the int cast then
            // truncates the result.
            int textY = (int) (satY + prnSize * 0.4f);
            canvas.drawText(status.getSatId(), satX, textY, textPaint);// 画卫星PRN码
        }
    }

    /**
     * 绘制伽利略卫星
     *
     * @param canvas 画布
     * @param size   View的大小
     */
    private void drawGlaSats(Canvas canvas, float size) {
        // Same steps as drawBdsSats, applied to the GLA entries and using the GLA colour for valid
        // satellites.
        SparseArray<SatStatus> satStatusSparseArray = stats.getGLASat();
        if (satStatusSparseArray == null || satStatusSparseArray.size() == 0) {
            return;
        }
        for (int i = 0; i < satStatusSparseArray.size(); i++) {
            SatStatus status = satStatusSparseArray.valueAt(i);
            if (status == null) {
                return;
            }
            if (status.getElevation() <= 0) {
                continue; // 仰角小于等于0 时跳过该条不绘制
            }
            if (status.isValid()) {
                fillPaint.setColor(getSystemColor(NavigationSystem.GLA));
            } else {
                fillPaint.setColor(Color.LTGRAY);
            }
            double r = elevationToRadius(size, status.getElevation()); // 由仰角得到半径
            double azimuth = status.getAzimuth(); // 获取方位角
            double center = size / 2; // view 中心
            double radians = azimuth * Math.PI / 180; // 将方位角转换为弧度
            float satX = (float) (center + r * Math.sin(radians));
            float satY = (float) (center - r * Math.cos(radians)); // 卫星的位置
            canvas.drawCircle(satX, satY, satSize, fillPaint);// 画卫星
            canvas.drawCircle(satX, satY, satSize, strokePaint); // 卫星描边
            int textY = (int) (satY + prnSize * 0.4f);
            canvas.drawText(status.getSatId(), satX, textY, textPaint);// 画卫星PRN码
        }
    }

    /**
     * 绘制格洛纳斯卫星
     *
     * @param canvas 画布
     * @param size   View的大小
     */
    private void drawGlnSats(Canvas canvas, float size) {
        // Same steps as drawBdsSats, applied to the GLN entries and using the GLN colour.
        SparseArray<SatStatus> satStatusSparseArray = stats.getGLNSat();
        if (satStatusSparseArray == null || satStatusSparseArray.size() == 0) {
            return;
        }
        for (int i = 0; i < satStatusSparseArray.size(); i++) {
            SatStatus status = satStatusSparseArray.valueAt(i);
            if (status == null) {
                return;
            }
            if (status.getElevation() <= 0) {
                continue; // 仰角小于等于0 时跳过该条不绘制
            }
            if (status.isValid()) {
                fillPaint.setColor(getSystemColor(NavigationSystem.GLN));
            } else {
                fillPaint.setColor(Color.LTGRAY);
            }
            double r = elevationToRadius(size, status.getElevation()); // 由仰角得到半径
            double azimuth = status.getAzimuth(); // 获取方位角
            double center = size / 2; // view 中心
            double radians = azimuth * Math.PI / 180; // 将方位角转换为弧度
            float satX = (float) (center + r * Math.sin(radians));
            float satY = (float) (center - r * Math.cos(radians)); // 卫星的位置
            canvas.drawCircle(satX, satY, satSize, fillPaint);// 画卫星
            canvas.drawCircle(satX, satY, satSize, strokePaint); // 卫星描边
            int textY = (int) (satY + prnSize * 0.4f);
            canvas.drawText(status.getSatId(), satX, textY, textPaint);// 画卫星PRN码
        }
    }

    /**
     * 绘制GPS卫星
     *
     * @param canvas 画布
     * @param size   View的大小
     */
    private void drawGpsSats(Canvas canvas, float size) {
        // Same steps as drawBdsSats, applied to the GPS entries and using the GPS colour.
        SparseArray<SatStatus> satStatusSparseArray = stats.getGPSSat();
        if (satStatusSparseArray == null || satStatusSparseArray.size() == 0) {
            return;
        }
        for (int i = 0; i < satStatusSparseArray.size(); i++) {
            SatStatus status = satStatusSparseArray.valueAt(i);
            if (status == null) {
                return;
            }
            if (status.getElevation() <= 0) {
                continue; // 仰角小于等于0 时跳过该条不绘制
            }
            if (status.isValid()) {
                fillPaint.setColor(getSystemColor(NavigationSystem.GPS));
            } else {
                fillPaint.setColor(Color.LTGRAY);
            }
            double r = elevationToRadius(size, status.getElevation()); // 由仰角得到半径
            double azimuth = status.getAzimuth(); // 获取方位角
            double center = size / 2; // view 中心
            double radians = azimuth * Math.PI / 180; // 将方位角转换为弧度
            float satX = (float) (center + r * Math.sin(radians));
            float satY = (float) (center - r * Math.cos(radians)); // 卫星的位置
            canvas.drawCircle(satX, satY, satSize, fillPaint);// 画卫星
            canvas.drawCircle(satX, satY, satSize, strokePaint); // 卫星描边
            int textY = (int) (satY + prnSize * 0.4f);
            canvas.drawText(status.getSatId(), satX, textY, textPaint);// 画卫星PRN码
        }
    }

    /**
     * 绘制Qzss卫星
     *
     * @param canvas 画布
     * @param size   View的大小
     */
    private void drawQzssSats(Canvas canvas, float size) {
        // Same steps as drawBdsSats, applied to the QZSS entries and using the QZSS colour.
        SparseArray<SatStatus> satStatusSparseArray = stats.getQZSSSat();
        if (satStatusSparseArray == null || satStatusSparseArray.size() == 0) {
            return;
        }
        for (int i = 0; i < satStatusSparseArray.size(); i++) {
            SatStatus status = satStatusSparseArray.valueAt(i);
            if (status == null) {
                return;
            }
            if (status.getElevation() <= 0) {
                continue; // 仰角小于等于0 时跳过该条不绘制
            }
            if (status.isValid()) {
                fillPaint.setColor(getSystemColor(NavigationSystem.QZSS));
            } else {
                fillPaint.setColor(Color.LTGRAY);
            }
            double r = elevationToRadius(size, status.getElevation()); // 由仰角得到半径
            double azimuth = status.getAzimuth(); // 获取方位角
            double center = size / 2; // view 中心
            double radians = azimuth * Math.PI / 180; // 将方位角转换为弧度
            float satX = (float) (center + r * Math.sin(radians));
            float satY = (float) (center - r * Math.cos(radians)); // 卫星的位置
            canvas.drawCircle(satX, satY, satSize, fillPaint);// 画卫星
            canvas.drawCircle(satX, satY, satSize, strokePaint); // 卫星描边
            int textY = (int) (satY + prnSize * 0.4f);
            canvas.drawText(status.getSatId(), satX, textY, textPaint);// 画卫星PRN码
        }
    }

    /**
     * 绘制Sbas卫星
     *
     * @param canvas 画布
     * @param size   View的大小
     */
    private void drawSbasSats(Canvas canvas, float size) {
        // Same steps as drawBdsSats, applied to the SBAS entries; valid ones use the colour mapped
        // to NavigationSystem.SBS.
        SparseArray<SatStatus> satStatusSparseArray = stats.getSBASSat();
        if (satStatusSparseArray == null || satStatusSparseArray.size() == 0) {
            return;
        }
        for (int i = 0; i < satStatusSparseArray.size(); i++) {
            SatStatus status = satStatusSparseArray.valueAt(i);
            if (status == null) {
                return;
            }
            if (status.getElevation() <= 0) {
                continue; // 仰角小于等于0 时跳过该条不绘制
            }
            if (status.isValid()) {
                fillPaint.setColor(getSystemColor(NavigationSystem.SBS));
            } else {
                fillPaint.setColor(Color.LTGRAY);
            }
            double r = elevationToRadius(size, status.getElevation()); // 由仰角得到半径
            double azimuth = status.getAzimuth(); // 获取方位角
            double center = size / 2; // view 中心
            double radians = azimuth * Math.PI / 180; // 将方位角转换为弧度
            float satX = (float) (center + r * Math.sin(radians));
            float satY = (float) (center - r * Math.cos(radians)); // 卫星的位置
            canvas.drawCircle(satX, satY, satSize, fillPaint);// 画卫星
            canvas.drawCircle(satX, satY, satSize, strokePaint); // 卫星描边
            int textY = (int) (satY + prnSize * 0.4f);
            canvas.drawText(status.getSatId(), satX, textY, textPaint);// 画卫星PRN码
        }
    }

    /**
     * 绘制卫星
     *
     * @param canvas 画布
     * @param size   View的大小
     */
    private void drawSatellites(Canvas canvas, float size) {
        // A null or empty list leaves only the grid on screen.
        if (navigationSystemList == null || navigationSystemList.size() <= 0) {
            return;
        }
        // Entries are drawn in list order, so where circles overlap a later system paints over an
        // earlier one; a system listed twice is drawn twice.
        for (int i = 0; i < navigationSystemList.size(); i++) {
            switch (navigationSystemList.get(i)) {
                case GPS:
                    drawGpsSats(canvas, size);
                    break;
                case GLN:
                    drawGlnSats(canvas, size);
                    break;
                case BDS:
                    drawBdsSats(canvas, size);
                    break;
                case SBS:
                    drawSbasSats(canvas, size);
                    break;
                case GLA:
                    drawGlaSats(canvas, size);
                    break;
                case QZSS:
                    drawQzssSats(canvas, size);
                    break;
            }
        }
    }

    /**
     * 绘制网格
     *
     * @param canvas 画布
     * @param size   View的大小
     */
    private void drawGrid(Canvas canvas, float size) {
        float center = size / 2;
        // This equals elevationToRadius at elevation 0, so satellites on the horizon sit exactly
        // on the rim of the disc.
        float radius = size / 2 - satSize; // 背景的半径
        canvas.drawCircle(center, center, radius, backgroundPaint);
        // Twelve spokes run from the centre to the rim at 0, 30, … 330 degrees; the set is
        // symmetric, so adding or subtracting the cosine term gives the same picture.
        for (double i = 0; i < 360; i += 30) { // 需要画的是方位角  30度一条
            double sin = Math.sin(Math.toRadians(i));
            double cos = Math.cos(Math.toRadians(i));
            double x = (size / 2 - satSize) * sin;
            double y = (size / 2 - satSize) * cos;
            // 画线
            Path path = new Path();
            path.moveTo(center, center);
            path.lineTo((int) x + center, (int) y + center);
            canvas.drawPath(path, gridPaint);
            path.reset();
        }
        // 画圈
        float innerCircleRadius = elevationToRadius(size, 30); //仰角为30度时
        // With size 400 and satSize 20 this ring has radius 120, and the 60-degree ring below has
        // radius 60, evenly spaced between the rim (0 degrees) and the centre (90 degrees).
        canvas.drawCircle(center, center, innerCircleRadius, gridPaint);
        // 仰角为60度时
        float outerCircleRadius = elevationToRadius(size, 60);
        canvas.drawCircle(center, center, outerCircleRadius, gridPaint);
    }

    /**
     * 获取当前频率
     */
    public String getBand() {
        return band;
    }

    /**
     * 获取导航系统列表
     */
    public List<NavigationSystem> getNavigationSystemList() {
        // Returns the list the view draws from, not a copy, so changes made through it appear on
        // the next redraw.
        return navigationSystemList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The shorter side is used so the circular plot fits; a 500 by 400 content area gives size
        // 400.
        float size = width < height ? width : height;
        // The grid is drawn first so satellites are painted over it.
        drawGrid(canvas, size);
        drawSatellites(canvas, size);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A zero spec size stays zero rather than going negative after padding, and the other
        // dimension is then used alone.
        if (width != 0) {
            width = width - getPaddingLeft() - getPaddingRight();
        }
        if (height != 0) {
            height = height - getPaddingTop() - getPaddingBottom();
        }
        int size;
        // Example: specs of 600 by 400 with 10 px padding on every side become 580 by 380, so the
        // view is measured as 380 by 380.
        if (width == 0) {
            size = height;
        } else {
            if (height == 0) {
                size = width;
            } else {
                size = width < height ? width : height; // use the smaller value
            }

        }
        setMeasuredDimension(size, size); // always square
    }

    /**
     * 设置频段   分为 L1  L2  L5  三个频段
     */
    public void setFreqBand(String band) {
        // Any other value, including null, throws IllegalArgumentException and leaves the current
        // band unchanged.
        if (!TextUtils.equals(band, "L1") && !TextUtils.equals(band, "L2") && !TextUtils.equals(band, "L5")) {
            throw new IllegalArgumentException();
        }
        this.band = band;
        this.invalidate();
    }

    /**
     * 设置导航系统
     */
    public void setNavigationSystemList(List<NavigationSystem> navigationSystemList) {
        // Every entry is checked before the stored list is touched. An entry whose index id is not
        // 1, 2, 4, 8, 16 or 32 throws IllegalArgumentException and leaves the old list in place.
        for (int i = 0; i < navigationSystemList.size(); i++) {
            NavigationSystem system = navigationSystemList.get(i);
            if (1 != system.getIndexId() &&
                    2 != system.getIndexId() &&
                    4 != system.getIndexId() &&
                    8 != system.getIndexId() &&
                    16 != system.getIndexId() &&
                    32 != system.getIndexId()) {
                throw new IllegalArgumentException();
            }
        }
        if (this.navigationSystemList != null) {
            // The stored list is cleared and refilled under its own lock, so anyone holding it
            // from getNavigationSystemList sees the new contents.
            synchronized (this.navigationSystemList) {
                this.navigationSystemList.clear();
                this.navigationSystemList.addAll(navigationSystemList);
            }
            this.invalidate();
        }
    }

    /**
     * 设置卫星数据
     */
    public void setStats(GpsObservationStatusEx stats) {
        // A null argument throws NullPointerException here; otherwise copyTo receives the view's
        // own stats object as its target, and the redraw follows.
        stats.copyTo(this.stats);
        invalidate();
    }

    public SkyMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Shared by all three constructors; the list field's initializer has already run by now, so
     * GPS can be added to it here.
     */
    private void init() {
        navigationSystemList.add(NavigationSystem.GPS);
        // Both dimensions must be loaded before textPaint is configured, because its text size is
        // taken from prnSize.
        satSize = getResources().getDimension(R.dimen.dimen_satellite_info_skymap_satellite_sat_size);
        prnSize = getResources().getDimension(R.dimen.dimen_satellite_info_skymap_satellite_prn_size);
        stats = new GpsObservationStatusEx(); // 创建一个观测状态
        band = "L1"; // 设置默认频段
        // 初始化Paint
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿
        gridPaint.setColor(Color.WHITE); // 画笔颜色
        gridPaint.setStyle(Paint.Style.STROKE); // 画笔样式
        gridPaint.setStrokeWidth(3); // 画笔宽度
        // Dashes of 20 px separated by gaps of 10 px.
        gridPaint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0)); // 画笔虚线
        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(R.color.color_skymap_background)); // 画布背景色
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(prnSize);
        textPaint.setTextAlign(Paint.Align.CENTER); // 文字居中
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.DKGRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
        strokePaint.setAntiAlias(true);
        fillPaint = new Paint();
        fillPaint.setColor(Color.LTGRAY); // 初始化卫星的填充画笔的灰色
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        this.setFocusable(true);
    }

    public SkyMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Maps a system to its colour resource; any system not handled by the switch gets 0, which is
     * a fully transparent colour.
     */
    private int getSystemColor(NavigationSystem system) {
        Resources resources = getContext().getResources();
        int color = 0;
        switch (system) {
            case BDS:
                color = resources.getColor(R.color.color_skymap_satellite_bds);
                break;
            case GLA:
                color = resources.getColor(R.color.color_skymap_satellite_gla);
                break;
            case GLN:
                color = resources.getColor(R.color.color_skymap_satellite_gln);
                break;
            case GPS:
                color = resources.getColor(R.color.color_skymap_satellite_gps);
                break;
            case QZSS:
                color = resources.getColor(R.color.color_skymap_satellite_qzss);
                break;
            case SBS:
                color = resources.getColor(R.color.color_skymap_satellite_sbas);
                break;
        }
        return color;
    }

    // 仰角转半径
    private float elevationToRadius(float size, double angle) {
        // Maps elevation linearly to distance from the centre: 90 degrees gives 0 and 0 degrees
        // gives size / 2 - satSize. With size 400 and satSize 20, 45 degrees gives 180 * 45 / 90 =
        // 90. Negative elevations would fall outside the disc, which the draw methods avoid by
        // skipping elevation <= 0.
        return ((size / 2 - satSize) * (90 - (float) angle)) / 90;
    }

}
