/*
 * General event holding a message ID, an optional integer argument and an optional payload object.
 * Each constructor sets the ID plus some of the others; those it does not set stay -1 for the
 * argument and null for the payload.
 */
package com.garrobex.eventbus;

public class EventUtil {
	
	private int mMsgID = -1;
	private int mArg1 = -1;
	private Object mstrMsg = null;

	public int GetArg(){
		return mArg1;
	}
	
	public Object GetMsg(){
		return mstrMsg;
	}
	public int GetMsgID(){
		return mMsgID;
	}
	public EventUtil(int eventTag) {
		this.mMsgID = eventTag;
	}
	
	public EventUtil(int eventTag, Object obj) {
		this.mMsgID = eventTag;
		this.mstrMsg = obj;
	}
	
	public EventUtil(int eventTag, int mszNum) {
		this.mMsgID = eventTag;
		this.mArg1 = mszNum;
	}
	
	public EventUtil(int eventTag, Object obj, int mszNum) {
		this.mMsgID = eventTag;
		this.mstrMsg = obj;
		this.mArg1 = mszNum;
	}
}
