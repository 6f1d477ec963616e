package com.garrobex.constants;

/**
 * Mutable record of one satellite's state: its number, azimuth, elevation, three signal-to-noise
 * values, a validity flag and its navigation system. setValues writes every field at once, and
 * copyTo pushes this state into another instance.
 */
public class SatStatus {
	private int mSatNumber;
	private double mAz;
	private double mEl;
	private int mFreq1Snr;
	private int mFreq2Snr;
	private int mFreq3Snr;
	private boolean mValid;
	private NavigationSystem mSatType;
	
	public SatStatus() {
	}
	
	public SatStatus(int satNumber, double az, double el, int freq1Snr, int freq2Snr, int freq3Snr, boolean valid, NavigationSystem satType) {
		setValues(satNumber, az, el, freq1Snr, freq2Snr, freq3Snr, valid, satType);
	}
	
	/**
	 * Zeroes the numbers and clears the flag, but leaves mSatType as it was.
	 */
	public void SatClear() {
		mSatNumber = 0;
		mAz = 0;
		mEl = 0;
		mFreq1Snr = 0;
		mFreq2Snr = 0;
		mFreq3Snr = 0;
		mValid = false;
	}
	
	public void SetFreq1Snr(int freq1Snr) {
		mFreq1Snr = freq1Snr;
	}
	public void SetFreq2Snr(int freq2Snr) {
		mFreq2Snr = freq2Snr;
	}
	
	public void SetFreq3Snr(int freq3Snr) {
		mFreq3Snr = freq3Snr;
	}
	
	public void SetValid(boolean valid) {
		mValid = valid;
	}
	
	public void copyTo(SatStatus destination) {
		destination.setValues(mSatNumber, mAz, mEl, mFreq1Snr, mFreq2Snr, mFreq3Snr, mValid, mSatType);
		destination.SetValid(mValid);
	}
	
	public double getAzimuth() {
		return mAz;
	}
	
	public double getElevation() {
		return mEl;
	}
	
	public int getFreq1Snr() {
		return mFreq1Snr;
	}
	
	public int getFreq2Snr() {
		return mFreq2Snr;
	}
	
	public int getFreq3Snr() {
		return mFreq3Snr;
	}
	
	public NavigationSystem getNavigationType() {
		return mSatType;
	}
	
	/**
	 * For BDS, numbers from 160 up are shifted down by 160, so 161 gives "1" and 12 gives "12".
	 * Other systems, and a null type, return the raw number.
	 */
	public String getSatId() {
		String satId;
		if(mSatType == NavigationSystem.BDS) {
			if(mSatNumber >= 160)
				satId = mSatNumber - 160 + "";
			else
				satId = mSatNumber + "";
		}
		
		else
			satId = mSatNumber + "";
		return satId;
	}
	
	public int getSatNumber() {
		return mSatNumber;
	}
	
	public boolean isValid() {
		return mValid;
	}

	public void setValues(int satNumber, double az, double el, int freq1Snr, int freq2Snr, int freq3Snr, boolean valid, NavigationSystem type) {
		mSatNumber = satNumber;
		mAz = az;
		mEl = el;
		mFreq1Snr = freq1Snr;
		mFreq2Snr = freq2Snr;
		mFreq3Snr = freq3Snr;
		mValid = valid;
		mSatType = type;
	}

}
