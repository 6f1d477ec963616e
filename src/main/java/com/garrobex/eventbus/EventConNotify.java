/*
 * Event holding a message ID and an integer argument, both set only by the constructor and read
 * through getters.
 */
package com.garrobex.eventbus;

public class EventConNotify {
    private int mMSGID;//消息ID
    private int mArg1;//参数
    public EventConNotify(int mMSGID, int mArg1) {
        this.mMSGID = mMSGID;
        this.mArg1 = mArg1;
    }

    public int GetArg() {
        return mArg1;
    }

    public int GetID() {
        return mMSGID;
    }
}
