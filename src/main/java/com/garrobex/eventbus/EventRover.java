/*
 * Event for data from the rover: a message ID plus one integer argument, which stays -1 when the
 * one-argument constructor is used.
 */
package com.garrobex.eventbus;

/**
 * 来自Rover的数据
 *
 */

public class EventRover {
    private int mMsgID = -1;
    private int mArg1 = -1;

    public int GetArg() {
        return mArg1;
    }

    public int GetMsgID() {
        return mMsgID;
    }

    public EventRover(int eventTag) {
        this.mMsgID = eventTag;
    }

    public EventRover(int eventTag, int arg) {
        this.mMsgID = eventTag;
        mArg1 = arg;
    }
}
