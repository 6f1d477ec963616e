/*
 * Draws outlined text by keeping a second, detached TextView that renders the same text with a
 * stroked white paint. onMeasure, onLayout and setLayoutParams forward to that inner view. onDraw
 * copies this view's current text into it, draws it, then draws the normal text on top, so the
 * fill sits over the stroke.
 */
package com.galvevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 带描边效果的 TextView
 * 原理是在重写的布局函数中增加多一个 TextView 来进行描边显示
 */
public class StrokeTextView extends AppCompatTextView {

    private TextView textView = null;

    public StrokeTextView(Context context) {
        super(context);
        textView = new TextView(context);
        configureText();
    }

    //配置画笔  描边
    public void configureText() {
        // Gravity is copied only when this method runs, as it does from the constructors; a later
        // setGravity on this view reaches the inner view only if configureText is called again.
        final TextPaint textPaint = textView.getPaint();
        textPaint.setStrokeWidth(2);
        textPaint.setStyle(Paint.Style.STROKE);
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setGravity(getGravity());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final CharSequence ptext = textView.getText();
        // The text is resynced on every draw because nothing here propagates changes from this
        // view's text to the inner view.
        if (ptext == null || !ptext.equals(this.getText())) {
            textView.setText(this.getText());
        }
        textView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        textView.layout(l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final CharSequence ptext = textView.getText();
        if (ptext == null || !ptext.equals(this.getText())) {
            // 设置普通文字
            textView.setText(this.getText());
            // A redraw is requested after the text changes so the stroke and the fill stay in
            // step.
            postInvalidate();
        }
        textView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        textView.setLayoutParams(params);
    }

    /**
     * 构造一个Textview
     *
     * @param context
     */
    public StrokeTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context, attrs);
        configureText();
    }

    public StrokeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        textView = new TextView(context, attrs, defStyle);
        configureText();
    }

}
