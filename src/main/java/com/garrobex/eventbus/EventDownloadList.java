/*
 * Event reporting a download list outcome as a result string plus a boolean returned by getRet.
 */
package com.garrobex.eventbus;

public class EventDownloadList {
	private String sResult;
	private boolean bResult;
	public EventDownloadList(String result, boolean bRet) {
		this.sResult = result;
		this.bResult = bRet;
	}

	public String getResult() {
		return sResult;
	}
	public boolean getRet(){
		return bResult;
	}
}
