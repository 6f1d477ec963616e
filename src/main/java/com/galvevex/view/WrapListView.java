/*
 * ListView whose measured width becomes that of its widest currently attached row, while the
 * height comes from the normal ListView measure.
 */
package com.galvevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 功 能：将ListView的宽度设置为 自适应
 */
public class WrapListView extends ListView {

    /**
     * Only grows while measuring, since each pass takes the maximum with the stored value;
     * setListWidth can set it directly, even lower, before the next pass.
     */
    private int maxChildWidth = 0;

    public WrapListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrapListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            int childWidth = view.getMeasuredWidth();
            maxChildWidth = Math.max(maxChildWidth, childWidth);
        }
        setMeasuredDimension(maxChildWidth, height);
    }

    protected void setListWidth(int width) {
        this.maxChildWidth = width;
        System.out.println("setWidth");
    }

}
