/*
 * Event holding a message ID and one integer argument; the argument stays -1 when the one-argument
 * constructor is used.
 */
package com.garrobex.eventbus;

public class EventBase {
	private int mMsgID = -1;
	private int mArg1 = -1;

	public int GetArg() {
		return mArg1;
	}

	public int GetMsgID() {
		return mMsgID;
	}

	public EventBase(int eventTag) {
		this.mMsgID = eventTag;
	}

	public EventBase(int eventTag, int arg) {
		this.mMsgID = eventTag;
		mArg1 = arg;
	}
}
