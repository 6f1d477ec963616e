/*
 * Holds three RMS figures in one array, in the order general, horizontal, vertical. Gson writes
 * the array under "RmsValues". clone builds a fresh instance and copies the values into it through
 * copyTo.
 */
package com.garrobex.constants;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Rms implements Cloneable {
	@Expose
	@SerializedName("RmsValues") private final double[] mRms = new double[3];

	public Rms() {
		
	}
	
	public Rms(double rms, double hrms, double vrms) {
		setRms(rms, hrms, vrms);
	}
	
	/**
	 * A null target throws IllegalArgumentException; otherwise all three values overwrite the
	 * target's values.
	 */
	public void copyTo(Rms dstValue) {
		if (dstValue == null) {
			throw new IllegalArgumentException();
		}
		System.arraycopy(mRms, 0, dstValue.mRms, 0, mRms.length);
	}

	public double getHrms() {
		return mRms[1];
	}
	
	public double getRms() {
		return mRms[0];
	}
	
	public double getVrms() {
		return mRms[2];
	}

	public void setRms(double rms, double hrms, double vrms) {
		mRms[0] = rms;
		mRms[1] = hrms;
		mRms[2] = vrms;
	}
	
	@Override
	public Rms clone() {
		Rms result = new Rms();
		copyTo(result);
		return result;
	}

}
