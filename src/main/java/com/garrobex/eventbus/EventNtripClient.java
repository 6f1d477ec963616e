/*
 * Event for an NTRIP client holding a message ID, an optional integer argument and an optional
 * payload object. Each constructor sets the ID and some of the rest; parts it does not set keep
 * their defaults, -1 for the argument and null for the payload, so receivers must check them
 * before use.
 */
package com.garrobex.eventbus;

/**
 * NTRIP客户端事件通知
 *
 */

public class EventNtripClient {
    private int mMsgID = -1;
    private int mArg1 = -1;
    private Object mstrMsg = null;

    public int GetArg() {
        return mArg1;
    }

    public Object GetMsg() {
        return mstrMsg;
    }

    public int GetMsgID() {
        return mMsgID;
    }

    public EventNtripClient(int messageID) {
        this.mMsgID = messageID;
    }

    public EventNtripClient(int msgID, Object pData) {
        this.mMsgID = msgID;
        this.mstrMsg = pData;
    }

    public EventNtripClient(int msgID, int arg1) {
        this.mMsgID = msgID;
        this.mArg1 = arg1;
    }

    public EventNtripClient(int msgID, Object pData, int arg1) {
        this.mMsgID = msgID;
        this.mstrMsg = pData;
        this.mArg1 = arg1;
    }

}
