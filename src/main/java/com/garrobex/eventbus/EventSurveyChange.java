/*
 * Event carrying one survey point, set by the constructor and read by getSurveyPt.
 */
package com.garrobex.eventbus;

import com.garrobex.databases.PointSurveyPoint;

public class EventSurveyChange {
	private PointSurveyPoint mPt = null;
	
	public EventSurveyChange(PointSurveyPoint pt) {
		mPt = pt;
	}
	
	public PointSurveyPoint getSurveyPt(){
		return mPt;
	}
}
