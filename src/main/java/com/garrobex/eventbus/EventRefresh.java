/*
 * Event holding a message ID and a string argument; the one-argument constructor leaves the
 * argument as an empty string rather than null.
 */
package com.garrobex.eventbus;

public class EventRefresh {
	private int mMsgID = -1;
	private String mArg1 = "";

	public String GetArg() {
		return mArg1;
	}

	public int GetMsgID() {
		return mMsgID;
	}

	public EventRefresh(int eventTag) {
		this.mMsgID = eventTag;
	}

	public EventRefresh(int eventTag, String arg) {
		this.mMsgID = eventTag;
		this.mArg1 = arg;
	}
}
