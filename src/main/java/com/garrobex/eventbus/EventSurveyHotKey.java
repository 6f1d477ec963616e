/*
 * Event carrying one integer key code, set by the constructor and read by GetKeyCode.
 */
package com.garrobex.eventbus;

public class EventSurveyHotKey {
    private int mKeyCode = 0;

    public EventSurveyHotKey(int keycode) {
        mKeyCode = keycode;
    }

    public int GetKeyCode() {
        return mKeyCode;
    }
}
