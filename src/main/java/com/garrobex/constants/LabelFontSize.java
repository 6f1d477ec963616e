/*
 * Three font-size choices, each tied to an index and a display-name resource; getEntries and
 * getEntryValues build parallel arrays in declaration order (localized labels and constant names),
 * and valueOf(int) maps a stored index back to its constant.
 */
package com.garrobex.constants;

import android.content.res.Resources;

import com.garrobex.garrobex.R;

public enum LabelFontSize implements IEnum
{
	SMALL(0, R.string.str_small), MIDDLE(1, R.string.str_middle), LARGE(2,
			R.string.str_large), ;

	private final int mIndexNo;
	private final int mResid;

	LabelFontSize(int indexNo, int resid)
	{
		mIndexNo = indexNo;
		mResid = resid;
	}

	public static CharSequence[] getEntries(Resources r)
	{
		LabelFontSize[] shapes = LabelFontSize.values();
		CharSequence[] entries = new CharSequence[shapes.length];
		for (int i = 0; i < shapes.length; i++)
		{
			entries[i] = r.getString(shapes[i].mResid);
		}
		return entries;
	}

	public static CharSequence[] getEntryValues()
	{
		LabelFontSize[] shapes = LabelFontSize.values();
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
	 * Overloads the String valueOf with a linear scan by index; any index other than 0, 1 or 2
	 * throws IllegalArgumentException without a message.
	 */
	public static LabelFontSize valueOf(int value)
	{
		for (LabelFontSize arm : values())
		{
			if (arm.mIndexNo == value)
			{
				return arm;
			}
		}
		throw new IllegalArgumentException();
	}
}
