/*
 * Six satellite navigation systems, each tagged with a distinct single-bit value and a
 * display-name resource. getIndexId returns that bit, getEntries and getEntryValues give parallel
 * label and name arrays, and valueOf(int) maps a bit back to its system.
 */
package com.garrobex.constants;

import android.content.res.Resources;

import com.garrobex.garrobex.R;

public enum NavigationSystem implements IEnum
{
	/**
	 * Each value is a separate power of two, so several systems can be ORed into one mask, for
	 * example GPS|BDS = 0x05.
	 */
	GPS(0x01, R.string.navsys_gps), GLN(0x02, R.string.navsys_gln), BDS(0x04,
			R.string.navsys_bds), SBS(0x08, R.string.navsys_sbs), GLA(0x10,
			R.string.navsys_gla), QZSS(0x20, R.string.navsys_qzss);

	private final int mRtklibId;
	private final int mNameResId;

	NavigationSystem(int rtklibId, int nameResId)
	{
		mRtklibId = rtklibId;
		mNameResId = nameResId;
	}

	public static CharSequence[] getEntries(Resources r)
	{
		NavigationSystem[] NavigationSystems = NavigationSystem.values();
		CharSequence[] entries = new CharSequence[NavigationSystems.length];
		for (int i = 0; i < NavigationSystems.length; i++)
		{
			entries[i] = r.getString(NavigationSystems[i].mNameResId);
		}
		return entries;
	}

	public static CharSequence[] getEntryValues()
	{
		NavigationSystem[] NavigationSystems = NavigationSystem.values();
		CharSequence[] entries = new CharSequence[NavigationSystems.length];
		for (int i = 0; i < NavigationSystems.length; i++)
		{
			entries[i] = NavigationSystems[i].toString();
		}
		return entries;
	}

	@Override
	public int getIndexId()
	{
		return mRtklibId;
	}
	
	@Override
	public int getNameResId()
	{
		return mNameResId;
	}
	
	/**
	 * Matches a single bit only; a combined mask such as 0x05 fits no constant and throws
	 * IllegalArgumentException.
	 */
	public static NavigationSystem valueOf(int value)
	{
		for (NavigationSystem arm : values())
		{
			if (arm.mRtklibId == value)
			{
				return arm;
			}
		}
		throw new IllegalArgumentException();
	}
}
