/*
 * Shows a dialog whose single view draws a hue ring around a disc filled with the current colour,
 * starting from the colour passed in. Pressing outside the disc and dragging sets the disc to the
 * ring colour at the touch angle. Pressing and releasing inside the disc hands that colour to the
 * listener and dismisses the dialog. The view reaches the dialog's select method because it is an
 * inner class, so only this dialog can create it.
 */
package com.galvevex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker: a ring of hues around a disc showing the chosen colour.
 * Touching the ring picks a hue, touching the disc confirms the colour and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorSelectedListener {
        /**
         * Called for each confirmed pick, with the disc's ARGB colour, before the dialog closes.
         */
        void onColorSelected(int color);
    }

    private final OnColorSelectedListener listener;
    private final int initialColor;

    public ColorPickerDialog(Context context, String title, int initialColor, OnColorSelectedListener listener) {
        super(context);
        this.initialColor = initialColor;
        this.listener = listener;
        setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The disc starts filled with initialColor.
        setContentView(new ColorWheelView(getContext(), initialColor));
    }

    /**
     * A null listener is allowed; the dialog still closes.
     */
    private void select(int color) {
        if (listener != null) {
            listener.onColorSelected(color);
        }
        dismiss();
    }

    private class ColorWheelView extends View {
        /**
         * Seven stops, with red at both ends so the sweep closes without a seam. colorAt spreads
         * them evenly over a turn, as the SweepGradient does when its positions are null.
         */
        private final int[] hues = new int[]{0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
                0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};
        private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float radius;
        private final float ringWidth;
        private final float centerRadius;
        private boolean trackingCenter;

        ColorWheelView(Context context, int color) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            // Sizes are in dp scaled to pixels; at density 2 the ring radius is 200 px and the
            // stroke is 64 px.
            radius = 100 * density;
            ringWidth = 32 * density;
            centerRadius = 32 * density;
            // Centred on the origin because onDraw translates the canvas to the ring's centre.
            Shader shader = new SweepGradient(0, 0, hues, null);
            ringPaint.setShader(shader);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(ringWidth);
            centerPaint.setColor(color);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The stroke straddles the radius, so its outer edge lies radius + ringWidth / 2 from
            // the centre; at density 1 the view is 232 px square.
            int size = (int) (2 * radius + ringWidth);
            setMeasuredDimension(size, size);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Same centre that onTouchEvent uses: 116 px at density 1.
            float c = radius + ringWidth / 2;
            canvas.translate(c, c);
            canvas.drawOval(new RectF(-radius, -radius, radius, radius), ringPaint);
            canvas.drawCircle(0, 0, centerRadius, centerPaint);
        }

        // colour of the ring at the angle (fraction of a turn, 0..1) between the two hues around it
        private int colorAt(float unit) {
            if (unit <= 0) {
                return hues[0];
            }
            if (unit >= 1) {
                return hues[hues.length - 1];
            }
            // Scales the turn to the six gaps between stops; i picks the gap and p the place
            // within it. For example, unit 0.1 lands 0.6 into the red–magenta gap, giving blue 153
            // and so 0xFFFF0099.
            float p = unit * (hues.length - 1);
            int i = (int) p;
            p -= i;
            int c0 = hues[i];
            int c1 = hues[i + 1];
            return Color.argb(mix(Color.alpha(c0), Color.alpha(c1), p), mix(Color.red(c0), Color.red(c1), p),
                    mix(Color.green(c0), Color.green(c1), p), mix(Color.blue(c0), Color.blue(c1), p));
        }

        private int mix(int a, int b, float p) {
            // With p in [0, 1) the result stays between a and b.
            return a + Math.round(p * (b - a));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float c = radius + ringWidth / 2;
            float x = event.getX() - c;
            float y = event.getY() - c;
            // The distance from the centre decides between disc and ring.
            boolean inCenter = Math.sqrt(x * x + y * y) <= centerRadius;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Remembered so that a drag which began on the disc never changes the colour,
                    // and a release on the disc counts only if the press began there.
                    trackingCenter = inCenter;
                    if (inCenter) {
                        break;
                    }
                // A press outside the disc falls through to here, so the first touch already picks
                // a hue.
                case MotionEvent.ACTION_MOVE:
                    if (!trackingCenter) {
                        // With screen y pointing down, atan2 gives angles that grow clockwise;
                        // they become a fraction of a turn in [0, 1) once negatives are wrapped.
                        float angle = (float) Math.atan2(y, x);
                        float unit = (float) (angle / (2 * Math.PI));
                        if (unit < 0) {
                            unit += 1;
                        }
                        centerPaint.setColor(colorAt(unit));
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Confirms only when both the press and the release are on the disc.
                    if (trackingCenter && inCenter) {
                        select(centerPaint.getColor());
                    }
                    trackingCenter = false;
                    break;
            }
            // Returning true keeps the move and up events coming to this view.
            return true;
        }
    }
}
