/*
 * Lists board types, each with an integer id from 0 to 8 and a name resource. It supplies parallel
 * label and value arrays in declaration order and maps a stored id back to its constant.
 */
package com.garrobex.constants;

import android.content.res.Resources;

import com.garrobex.garrobex.R;

/**	@class BoardType.java
 * the enum for board type
 */
public enum BoardType implements IEnum {
	/**
	 * Ids happen to equal ordinals, but lookups go through getIndexId, so reordering the constants
	 * keeps stored ids valid as long as each one keeps its number.
	 */
	NMEA(0, R.string.str_nmea),
	NOVATEL(1, R.string.str_novatel),
	TRIMBLE(2, R.string.str_trimble),
	COMPASS(3, R.string.str_compass),
	SKYTRAQ(4, R.string.str_skytraq),
	UBLOX(5, R.string.str_ublox),
	HEMISPHERE(6, R.string.str_hemispshere),
	GARROBEX(7, R.string.str_garrobex),
	OSCAR(8, R.string.str_oscar);
	
	private final int mBoardTypeid;
	private final int mBoardNameid;
	
	BoardType(int iID, int iName)
	{
		mBoardTypeid = iID;
		mBoardNameid = iName;
	}
	
	/**
	 * Builds labels from res; the array's length and order follow values(), matching
	 * getEntryValues one for one.
	 */
	public static CharSequence[] getEntries(Resources res) {
		CharSequence[] array = new CharSequence[values().length];
		int i = 0;
		for (BoardType type : values()) {
			array[i] = res.getString(type.mBoardNameid);
			i++;
		}
		
		return array;
	}
	
	public static CharSequence[] getEntryValues() {
		CharSequence[] array = new CharSequence[values().length];
		int i = 0;
		for (BoardType type : values()) {
			array[i] = type.toString();
			i++;
		}
		
		return array;
	}

	@Override
	public int getIndexId() {
		return mBoardTypeid;
	}

	@Override
	public int getNameResId() {
		return mBoardNameid;
	}
	
	/**
	 * Throws IllegalArgumentException for an id outside 0 to 8, for example 9.
	 */
	public static BoardType valueOf(int iID) {
		for (BoardType type : BoardType.values()) {
			if (type.getIndexId() == iID) {
				return type;
			}
		}
		throw new IllegalArgumentException();
	}
}
