/*
 * Holds five RMS figures in one array that Gson can serialize: latitude, longitude and height as
 * given, plus a horizontal and a combined value derived in setRms. copyTo and clone duplicate all
 * five values.
 */
package com.garrobex.constants;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LatLngHeightRms implements Cloneable
{
	public LatLngHeightRms()
	{
	}
	
	public LatLngHeightRms(double latRms, double lngRms, double hRms)
	{
		this();
		setRms(latRms, lngRms, hRms);
	}
	
	public void copyTo(LatLngHeightRms lhr)
	{
		if(lhr == null)
		{
			throw new IllegalArgumentException();
		}
		System.arraycopy(mRms, 0, lhr.mRms, 0, mRms.length);
	}
	
	public double getHrms()		{		return mRms[3];	}
	public double getLatRms()	{		return mRms[0];	}
	public double getLngRms()	{		return mRms[1];	}
	public double getRms()		{		return mRms[4];	}
	public double getVrms()		{		return mRms[2];	}
	
	public void setRms(double latRms, double lngRms, double hRms)
	{
		mRms[0] = latRms;
		mRms[1] = lngRms;
		mRms[2] = hRms;
		// For example, lat 3, lng 4 and height 12 give a horizontal value of 5 here and a combined
		// value of 13 on the next line; getVrms reads the height from slot 2.
		mRms[3] = Math.sqrt(latRms * latRms + lngRms * lngRms);
		
		mRms[4] = Math.sqrt(mRms[3] * mRms[3] + hRms * hRms);
	}
	

	@Expose
	@SerializedName("LatLngHeightRmsValues")
	private final double[] mRms = new double[5];
	
	public LatLngHeightRms clone()
	{
		LatLngHeightRms a = new LatLngHeightRms();
		copyTo(a);
		return a;
	}
}
