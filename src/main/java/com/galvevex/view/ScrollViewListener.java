package com.galvevex.view;

/**
 * Told by a CHScrollView when it scrolls, so that the header and the rows of a table scroll together.
 */
public interface ScrollViewListener {
    void onScrollChanged(int l, int t, int oldl, int oldt);
}
