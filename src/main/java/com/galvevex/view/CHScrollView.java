/*
 * Horizontal scroll view that passes scroll position changes to an optional listener.
 */
package com.galvevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CHScrollView extends HorizontalScrollView {
	
	private ScrollViewListener scrollListener = null;

	public CHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CHScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (scrollListener != null) {
			scrollListener.onScrollChanged(l, t, oldl, oldt);
		} else {
			super.onScrollChanged(l, t, oldl, oldt);
		}
	}

	public void setScrollViewListener(ScrollViewListener scrollListener) {
		this.scrollListener = scrollListener;
	}
}
