/*
 * Lists two coordinate orderings with ids 0 and 1 and name resources. It offers parallel label and
 * value arrays in declaration order and an id lookup back to the constant.
 */
package com.garrobex.constants;

import android.content.res.Resources;

import com.garrobex.garrobex.R;

public enum CoordOrder implements IEnum {
	CR_NEH(0, R.string.cr_neh),
	CR_ENH(1, R.string.cr_enh);
	
	private final int mIndexNo;
	private final int mResid;
	
	CoordOrder(int iID, int iResId) {
		mIndexNo = iID;
		mResid = iResId;
	}
	
	/**
	 * Labels follow values() order, so index 0 is CR_NEH in both this array and getEntryValues.
	 */
	public static CharSequence[] getEntries(Resources res) {
		CharSequence[] array = new CharSequence[values().length];
		int i = 0;
		for (CoordOrder type : values()) {
			array[i] = res.getString(type.mResid);
			i++;
		}
		
		return array;
	}
	
	public static CharSequence[] getEntryValues() {
		CharSequence[] array = new CharSequence[values().length];
		int i = 0;
		for (CoordOrder type : values()) {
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
	 * Only ids 0 and 1 match; any other id, e.g. 2, throws IllegalArgumentException.
	 */
	public static CoordOrder valueOf(int iID) {
		for (CoordOrder type : CoordOrder.values()) {
			if (type.getIndexId() == iID) {
				return type;
			}
		}
		throw new IllegalArgumentException();
	}
}
