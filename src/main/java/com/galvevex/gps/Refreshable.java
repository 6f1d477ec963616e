package com.galvevex.gps;

/**
 * Each satellite info page implements this so the activity can redraw whichever page is showing.
 */
public interface Refreshable {

    /*
     * refresh the shown satellite info
     */
    void refresh();
}
