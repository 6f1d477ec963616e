/*
 * Shows the drawable as a circular image with a black ring at half the radius. While drag state 0
 * is set, it also draws a dot that follows a drag offset. onMeasure sets the size, circle radius
 * and dot radius that onDraw reads. setDragState only stores values, so a redraw must come from
 * elsewhere for the dot to move. Each touch release steps the view's scale through a fixed
 * four-value cycle.
 */
package com.galvevex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class TipCircleImageView extends AppCompatImageView implements View.OnTouchListener {

    private Matrix matrix;
    private Paint paint;
    private float radius;
    private float viewWidth;
    private float viewHeight;

    /**
     * Counts touch releases; taken modulo 4 it indexes scaleSteps, so the scale goes 0.8, 0.5,
     * 0.2, 1.0 and then repeats.
     */
    private int pulseIndex = 0;// 脉冲动画计数器
    private final float scaleSteps[] = new float[]{0.8f, 0.5f, 0.2f, 1.0f};// 脉冲动画不同状态下缩放的倍数

    /**
     * Only the value 0 shows the dot; the initial -1 hides it until setDragState passes 0.
     */
    private int indicatorState = -1;//是否显示中间的指示点
    /**
     * Only a default; onMeasure replaces it with a quarter of the circle radius.
     */
    private int indicatorRadius = 28;
    private float dragX;// 拖动的x值
    private float dragY;// 拖动y值

    public TipCircleImageView(Context context) {
        this(context, null);
    }

    public TipCircleImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipCircleImageView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint();
        paint.setAntiAlias(true);
        matrix = new Matrix();
        super.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.setClickable(true);

        this.setOnTouchListener(this);
    }

    private BitmapShader createShader(BitmapDrawable drawable) {
        Bitmap originBitmap = drawable.getBitmap();
        BitmapShader shader = new BitmapShader(originBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // The larger ratio is used so the bitmap covers the whole view: a 200 by 100 bitmap in a
        // 400 by 400 view gets max(2, 4) = 4. CLAMP repeats edge pixels beyond the bitmap's
        // bounds.
        float scale = Math.max(viewWidth / (float) originBitmap.getWidth(), viewHeight / (float) originBitmap.getHeight());

        matrix.setScale(scale, scale);
        shader.setLocalMatrix(matrix);
        return shader;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = this.getDrawable();
        if (drawable == null) {
            super.onDraw(canvas);
            return;
        }

        if (drawable instanceof BitmapDrawable) {
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(createShader((BitmapDrawable) drawable));
            ///绘制圆心 图片
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);

            ///绘制内圆
            paint.setShader(null);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius / 2, paint);

            ///绘制指示点
            if (this.indicatorState == 0) {
                double indicatorDistance = Math.sqrt(dragX * dragX + dragY * dragY);
                // The offset is scaled so 60 drag units reach the rim, then clamped to keep the
                // dot inside the circle. Example: radius 200 and dot radius 50 with offset (-30,
                // -40) gives 50, which scales to about 166.7 and is clamped to 150.
                indicatorDistance = indicatorDistance * radius / 60;
                if (indicatorDistance > radius - indicatorRadius) {
                    indicatorDistance = radius - indicatorRadius;
                }
                double x = viewWidth / 2 + indicatorDistance * Math.cos(Math.atan2(dragY, dragX));
                double y = viewHeight / 2 + indicatorDistance * Math.sin(Math.atan2(dragY, dragX));
                // The threshold is radius * 30 / 60, half the radius, which matches the inner
                // ring: the dot is blue inside it and red outside. In the example above, 150 is
                // beyond 100, so the dot is red.
                if (indicatorDistance < radius * (25 + 5) / 60) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.BLUE);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.RED);
                }
                canvas.drawCircle((float) x, (float) y, indicatorRadius, paint);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        radius = Math.min(viewWidth, viewHeight) / 2f;
        indicatorRadius = (int) (radius / 4);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes every event, so View.onTouchEvent and its click handling are not
        // invoked for this view.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            setScaleX(scaleSteps[pulseIndex % 4]);
            setScaleY(scaleSteps[pulseIndex % 4]);
            pulseIndex++;
        }
        return true;
    }

    public void setDragState(int state, float x, float y, float threshold) {
        // The signs are flipped before storing, so the dot moves opposite to the x and y passed
        // in.
        this.dragX = -x;
        this.dragY = -y;
        this.indicatorState = state;
    }
}
