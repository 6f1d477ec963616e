/*
 * Event carrying one long time value, set by the constructor and read by getTime.
 */
package com.garrobex.eventbus;

public class EventFixedTimeRefresh {
	long time;
	public EventFixedTimeRefresh(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}
}
