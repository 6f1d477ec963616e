/*
 * Event naming a layer and a list of survey points to remove; the list is stored as passed, not
 * copied, so later changes by the sender show through.
 */
package com.garrobex.eventbus;

import com.garrobex.databases.PointSurveyPoint;

import java.util.List;

public class EventOverlayRemove {
	private String mLayerName = null;
	private List<PointSurveyPoint> mList;

	public EventOverlayRemove(String layerName,List<PointSurveyPoint> mList) {
		mLayerName = layerName;
		this.mList = mList; 
	}

	public String getLayerName() {
		return mLayerName;
	}

	public List<PointSurveyPoint> getRemovePointList() {
		return mList;
	}
}
