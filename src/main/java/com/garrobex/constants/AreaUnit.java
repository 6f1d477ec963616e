/*
 * Lists area units, each with an integer id and a name resource. It builds parallel label and
 * value arrays for a choice list, and valueOf(int) maps a stored id back to its unit.
 */
package com.garrobex.constants;

import android.content.res.Resources;

import com.garrobex.garrobex.R;

public enum AreaUnit implements IEnum {
	AU_MU(0, R.string.au_mu),
	AU_SQUARE_KM(1, R.string.au_square_km),
	AU_SQUARE_M(2, R.string.au_square_m),
	AU_HECTARE(3, R.string.au_hectare),
	AU_ACRE(4, R.string.au_acre);
	
	private final int mIndexNo;
	private final int mResid;
	
	AreaUnit(int iID, int iResId) {
		mIndexNo = iID;
		mResid = iResId;
	}
	
	/**
	 * Labels come out in declaration order, so entry i here belongs to the same unit as entry i of
	 * getEntryValues.
	 */
	public static CharSequence[] getEntries(Resources res) {
		CharSequence[] array = new CharSequence[values().length];
		int i = 0;
		for (AreaUnit type : values()) {
			array[i] = res.getString(type.mResid);
			i++;
		}
		
		return array;
	}
	
	public static CharSequence[] getEntryValues() {
		CharSequence[] array = new CharSequence[values().length];
		int i = 0;
		for (AreaUnit type : values()) {
			// Each value is the constant name, for example "AU_ACRE", which the built-in
			// valueOf(String) turns back into the constant.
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
	 * Any id outside 0 to 4 throws IllegalArgumentException.
	 */
	public static AreaUnit valueOf(int iID) {
		for (AreaUnit type : AreaUnit.values()) {
			if (type.getIndexId() == iID) {
				return type;
			}
		}
		throw new IllegalArgumentException();
	}
}
