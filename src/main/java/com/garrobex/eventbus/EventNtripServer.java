/*
 * Event for the RTK data server holding a message ID, an optional integer argument and an optional
 * payload object. Parts a constructor does not set stay -1 for the argument and null for the
 * payload.
 */
package com.garrobex.eventbus;

/**
 * Stanford RTK 实时数据服务器通知
 */
public class EventNtripServer {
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

	public EventNtripServer(int eventTag) {
		this.mMsgID = eventTag;
	}

	public EventNtripServer(int eventTag, Object obj) {
		this.mMsgID = eventTag;
		this.mstrMsg = obj;
	}

	public EventNtripServer(int eventTag, int mszNum) {
		this.mMsgID = eventTag;
		this.mArg1 = mszNum;
	}

	public EventNtripServer(int eventTag, Object obj, int mszNum) {
		this.mMsgID = eventTag;
		this.mstrMsg = obj;
		this.mArg1 = mszNum;
	}
}
