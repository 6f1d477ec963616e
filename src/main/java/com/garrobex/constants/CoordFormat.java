/*
 * Lists three coordinate display formats with ids 0 to 2 and name resources. It produces parallel
 * label and value arrays and resolves stored ids back to constants.
 */
package com.garrobex.constants;

import android.content.res.Resources;

import com.garrobex.garrobex.R;

public enum CoordFormat implements IEnum {
	CF_D(0, R.string.cf_d),
	CF_DM(1, R.string.cf_dm),
	CF_DMS(2, R.string.cf_dms);
	
	private final int mIndexNo;
	private final int mResid;
	
	CoordFormat(int iID, int iResId) {
		mIndexNo = iID;
		mResid = iResId;
	}
	
	public static CharSequence[] getEntries(Resources res) {
		CharSequence[] array = new CharSequence[values().length];
		int i = 0;
		for (CoordFormat type : values()) {
			array[i] = res.getString(type.mResid);
			i++;
		}
		
		return array;
	}
	
	/**
	 * Value strings are the constant names, e.g. "CF_DMS", in the same order as the labels from
	 * getEntries.
	 */
	public static CharSequence[] getEntryValues() {
		CharSequence[] array = new CharSequence[values().length];
		int i = 0;
		for (CoordFormat type : values()) {
			array[i] = type.toString();
			i++;
		}
		
		return array;
	}

	@Override
	public int getIndexId() {
		return mIndexNo;
	}

	@Override
	public int getNameResId() {
		return mResid;
	}
	
	/**
	 * Searches by id, not by name; ids outside 0 to 2 throw IllegalArgumentException.
	 */
	public static CoordFormat valueOf(int iID) {
		for (CoordFormat type : CoordFormat.values()) {
			if (type.getIndexId() == iID) {
				return type;
			}
		}
		throw new IllegalArgumentException();
	}
}
