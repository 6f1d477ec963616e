/*
 * Five length units, each with an index and a display-name resource; getEntries gives localized
 * labels and getEntryValues the constant names, as parallel arrays in declaration order, and
 * valueOf(int) maps a stored index back to a unit.
 */
package com.garrobex.constants;

import android.content.res.Resources;

import com.garrobex.garrobex.R;

public enum LengthUnit implements IEnum
{
	LU_KM(0, R.string.lu_km), LU_M(1, R.string.lu_m), LU_INCH(2,
			R.string.lu_inch), LU_FEET(3, R.string.lu_feet), LU_USFEET(4,
			R.string.lu_usfeet);

	private final int mIndexNo;
	private final int mResid;

	LengthUnit(int indexNo, int resid)
	{
		mIndexNo = indexNo;
		mResid = resid;
	}

	public static CharSequence[] getEntries(Resources r)
	{
		LengthUnit[] shapes = LengthUnit.values();
		CharSequence[] entries = new CharSequence[shapes.length];
		for (int i = 0; i < shapes.length; i++)
		{
			entries[i] = r.getString(shapes[i].mResid);
		}
		return entries;
	}

	public static CharSequence[] getEntryValues()
	{
		LengthUnit[] shapes = LengthUnit.values();
		CharSequence[] entries = new CharSequence[shapes.length];
		for (int i = 0; i < shapes.length; i++)
		{
			entries[i] = shapes[i].toString();
		}
		return entries;
	}

	@Override
	public int getIndexId()
	{
		return mIndexNo;
	}
	
	@Override
	public int getNameResId()
	{
		return mResid;
	}
	
	/**
	 * Finds the unit whose index matches, which here equals its ordinal; anything outside 0 to 4
	 * throws IllegalArgumentException.
	 */
	public static LengthUnit valueOf(int value)
	{
		for (LengthUnit arm : values())
		{
			if (arm.mIndexNo == value)
			{
				return arm;
			}
		}
		throw new IllegalArgumentException();
	}
	

}
