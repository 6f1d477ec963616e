/*
 * Event carrying a BaseMapType, which is BM_NONE after the no-argument constructor and can be
 * replaced later through setBaseMapType.
 */
package com.garrobex.eventbus;

import com.garrobex.constants.BaseMapType;

public class EventBaseMap {
	private BaseMapType mMapType = BaseMapType.BM_NONE;

	public EventBaseMap() {
		mMapType = BaseMapType.BM_NONE;
	}

	public BaseMapType getBaseMapType() {
		return mMapType;
	}

	public void setBaseMapType(BaseMapType baseMapType) {
		this.mMapType = baseMapType;
	}

	public EventBaseMap(BaseMapType mapType) {
		mMapType = mapType;
	}

}
