/*
 * Event naming a layer and a label, plus a public flag bRefreshSureyLine that stays false unless
 * the three-argument constructor sets it.
 */
package com.garrobex.eventbus;

public class EventOverlayAdd {
	private String mLayerName = null;
	private String mLabelName = null;
	public boolean bRefreshSureyLine=false;
	public EventOverlayAdd(String layerName, String labelName) {
		mLayerName = layerName;
		mLabelName = labelName;
	}
	public String getLabelName() {
		return mLabelName;
	}

	public String getLayerName() {
		return mLayerName;
	}

    public EventOverlayAdd(String layerName, String labelName,boolean bRefreshSureyLine) {
        mLayerName = layerName;
        mLabelName = labelName;
        this.bRefreshSureyLine=bRefreshSureyLine;
    }
}
