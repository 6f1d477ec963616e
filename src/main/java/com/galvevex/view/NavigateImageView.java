/*
 * Once a bearing has been set, stops drawing its image and instead paints a filled arrow pointing
 * along that bearing inside a dashed circle, with four direction labels around it. onMeasure
 * caches the measured size, and onDraw uses it for the centre and radii. flipX and flipY mirror
 * the arrow on screen. As a touch listener, it steps the view's scale through a fixed cycle each
 * time a finger is lifted.
 */
package com.galvevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.galvevex.tbd.R;

public class NavigateImageView extends AppCompatImageView implements View.OnTouchListener {
    /**
     * Index into scaleSteps, advanced after each release and used modulo 4, so successive releases
     * give 0.8, 0.5, 0.2, 1 and then repeat.
     */
    private int scaleIndex = 0;
    private final float[] scaleSteps = new float[] { 0.8f, 0.5f, 0.2f, 1};

    private Paint paint;
    private float fBearing;
    /**
     * Arrow corners from the latest draw, recomputed on every frame.
     */
    float pointAX = 0;
    float pointAY = 0;
    float pointBX = 0;
    float pointBY = 0;
    float pointCX = 0;
    float pointCY = 0;
    float pointDX = 0;
    float pointDY = 0;
    String forwardText;
    String backText;
    String rightText;
    String leftText;
    /**
     * Each flag mirrors the arrow by flipping the sign of the cosine or sine term.
     */
    public boolean flipX;
    public boolean flipY;
    /**
     * False until setfBearing is called; while false the image is drawn normally.
     */
    private boolean hasBearing;
    private float width, height;


    public float getfBearing() {
        return fBearing;
    }

    public NavigateImageView(Context context) {
        this(context, null);
        // Runs after the three-argument constructor, so these string resources replace its literal
        // labels; only a direct three-argument call keeps the literals.
        forwardText = context.getString(R.string.fw);
        backText  = context.getString(R.string.bw);
        rightText = context.getString(R.string.rt);
        leftText  = context.getString(R.string.lf);
    }

    public NavigateImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        forwardText = context.getString(R.string.fw);
        backText  = context.getString(R.string.bw);
        rightText = context.getString(R.string.rt);
        leftText  = context.getString(R.string.lf);
    }

    public NavigateImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        forwardText = "FW";
        backText  ="BW";
        rightText = "RT";
        leftText  = "LF";
        flipX = false;
        flipY = false;
        hasBearing = false;
        paint = new Paint();
        paint.setAntiAlias(true);
        // Centre-inside keeps the whole image visible and never enlarges it.
        super.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasBearing)
        {
            super.onDraw(canvas);
            return;
        }

        // The arrow uses 90% of the smaller half-dimension and the circle uses all of it, so a 200
        // x 200 view gives 90 and 100.
        int arrow_radius = (int)(Math.min(width / 2, height / 2) * 0.9);
        int circleRadius = (int)(Math.min(width / 2, height / 2)  * 1);

        // Arrow outline: tip, right wing, inner notch, left wing
        Path arrow = new Path();
        if (flipX)
        {
            // Angles are in degrees, counterclockwise from the positive x axis because the sine
            // term is subtracted from y; unflipped, bearing 90 in a 200 x 200 view puts the tip at
            // (100, 10).
            pointAX = width / 2 - (float) (arrow_radius * Math.cos(fBearing * Math.PI / 180));
        }
        else
        {
            pointAX = width / 2 + (float) (arrow_radius * Math.cos(fBearing * Math.PI / 180));
        }
        if (flipY)
        {
            pointAY = height / 2 + (float) (arrow_radius * Math.sin(fBearing * Math.PI / 180));
        }
        else
        {
            pointAY = height / 2 - (float) (arrow_radius * Math.sin(fBearing * Math.PI / 180));
        }
        if (flipX)
        {
            // The two wing points sit at full radius, 140 degrees either side of the tip.
            pointBX = width / 2 - (float) (arrow_radius * Math.cos((fBearing + 140) * Math.PI / 180));
        }
        else
        {
            pointBX = width / 2 + (float) (arrow_radius * Math.cos((fBearing + 140) * Math.PI / 180));
        }
        if (flipY)
        {
            pointBY = height / 2 + (float) (arrow_radius * Math.sin((fBearing + 140) * Math.PI / 180));
        }
        else
        {
            pointBY = height / 2 - (float) (arrow_radius * Math.sin((fBearing + 140) * Math.PI / 180));
        }
        if (flipX)
        {
            // The notch lies opposite the tip at a third of the radius, at (100, 130) for bearing
            // 90 in a 200 x 200 view, which gives the arrow its concave back.
            pointCX = width / 2 - (float) (arrow_radius * Math.cos((fBearing + 180) * Math.PI / 180)) * 1 / 3;
        }
        else
        {
            pointCX = width / 2 + (float) (arrow_radius * Math.cos((fBearing + 180) * Math.PI / 180)) * 1 / 3;
        }
        if (flipY)
        {
            pointCY = height / 2 + (float) (arrow_radius * Math.sin((fBearing + 180) * Math.PI / 180)) * 1 / 3;
        }
        else
        {
            pointCY = height / 2 - (float) (arrow_radius * Math.sin((fBearing + 180) * Math.PI / 180)) * 1 / 3;
        }
        if (flipX)
        {
            pointDX = width / 2 - (float) (arrow_radius * Math.cos((fBearing - 140) * Math.PI / 180));
        }
        else
        {
            pointDX = width / 2 + (float) (arrow_radius * Math.cos((fBearing - 140) * Math.PI / 180));
        }
        if (flipY)
        {
            pointDY = height / 2 + (float) (arrow_radius * Math.sin((fBearing - 140) * Math.PI / 180));
        }
        else
        {
            pointDY = height / 2 - (float) (arrow_radius * Math.sin((fBearing - 140) * Math.PI / 180));
        }

        arrow.moveTo(pointAX, pointAY);
        arrow.lineTo(pointBX, pointBY);
        arrow.lineTo(pointCX, pointCY);
        arrow.lineTo(pointDX, pointDY);
        arrow.close();
        // The paint is shared across frames, so the shader and later the path effect are cleared
        // before reuse.
        paint.setShader(null);
        paint.setColor(Color.parseColor("#0d4ad5"));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(arrow, paint);
        paint.setStyle(Paint.Style.STROKE);
        // Draws the circle in 5 px dashes with 5 px gaps, still in the arrow colour.
        DashPathEffect dashPath = new DashPathEffect(new float[]{5, 5}, (float) 1);
        paint.setPathEffect(dashPath);
        canvas.drawCircle(width / 2, height / 2, circleRadius, paint);
        paint.setPathEffect(null);
        paint.setColor(Color.parseColor("#ff0000"));
        // Labels are placed from circleRadius with fixed pixel offsets rather than from the view
        // centre, and they use the stroke style still set on the paint.
        canvas.drawText(forwardText, circleRadius - 10, 10, paint);
        canvas.drawText(backText, circleRadius - 10, circleRadius * 2 - 5, paint);
        canvas.drawText(leftText, 0, circleRadius, paint);
        canvas.drawText(rightText, circleRadius * 2 - 18, circleRadius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Cached for onDraw, which derives the centre and radii from these values.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a release changes the scale; returning true consumes every event.
        if (event.getAction() == MotionEvent.ACTION_UP){

            setScaleX(scaleSteps[scaleIndex%4]);
            setScaleY(scaleSteps[scaleIndex%4]);
            scaleIndex++;
        }
        return true;
    }

    /**
     * Stores the angle and turns on arrow drawing, but does not itself request a redraw.
     */
    public void setfBearing(float f) {
        this.fBearing = f;
        this.hasBearing = true;
    }
}
