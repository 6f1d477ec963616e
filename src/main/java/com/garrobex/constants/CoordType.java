/*
 * Lists two coordinate types with ids 0 and 1 and name resources. It gives matching label and name
 * arrays for a choice list and converts a stored id back to its type.
 */
package com.garrobex.constants;

import android.content.res.Resources;

import com.garrobex.garrobex.R;

public enum CoordType implements IEnum {
	CT_BLH(0, R.string.ct_blh),
	CT_NEH(1, R.string.ct_neh);
	
	private final int mIndexNo;
	private final int mResid;
	
	CoordType(int iID, int iResId) {
		mIndexNo = iID;
		mResid = iResId;
	}
	
	public static CharSequence[] getEntries(Resources res) {
		CharSequence[] array = new CharSequence[values().length];
		int i = 0;
		for (CoordType type : values()) {
			array[i] = res.getString(type.mResid);
			i++;
		}
		
		return array;
	}
	
	/**
	 * Values are the constant names, "CT_BLH" then "CT_NEH", lined up with the labels from
	 * getEntries.
	 */
	public static CharSequence[] getEntryValues() {
		CharSequence[] array = new CharSequence[values().length];
		int i = 0;
		for (CoordType type : values()) {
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
	 * An id other than 0 or 1 finds no match and throws IllegalArgumentException.
	 */
	public static CoordType valueOf(int iID) {
		for (CoordType type : CoordType.values()) {
			if (type.getIndexId() == iID) {
				return type;
			}
		}
		throw new IllegalArgumentException();
	}
}
