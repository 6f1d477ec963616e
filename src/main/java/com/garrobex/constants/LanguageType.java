/*
 * Lists the language choices, from index 0 for automatic through 18, each with a display-name
 * string resource. Label arrays come from getEntries or getEntryStrValues, and name arrays come
 * from getEntryValues. All are built in declaration order, so position i in one array matches
 * position i in another, and valueOf(int) turns a stored index back into a constant.
 */
package com.garrobex.constants;

import android.content.Context;
import android.content.res.Resources;

import com.garrobex.garrobex.R;

public enum LanguageType implements IEnum
{
	LT_AUTO(0, R.string.lt_auto),
	LT_CHINESE(1, R.string.lt_chinese),
	LT_ENGLISH(2, R.string.lt_english),
	LT_FRENCE(3, R.string.lt_frence),
	LT_SPAISH(4, R.string.lt_spaish),
	LT_GERMAN(5, R.string.lt_german),
	LT_PORTUGUESA(6, R.string.lt_portuguesa),
	LT_ITALY(7, R.string.lt_italy),
	LT_RUSSIAN(8, R.string.lt_russian),
	LT_JAPANESE(9, R.string.lt_japanese),
	LT_KOREAN(10, R.string.lt_korean),
	LT_MALAYSIA(11, R.string.lt_malaysia),
	LT_ARAB(12, R.string.lt_arab),
	LT_THAILAND(13, R.string.lt_thailand),
	LT_TURKEY(14, R.string.lt_turkey),
	LT_GREEK(15, R.string.lt_greek),
	LT_BL(16, R.string.lt_bl),
	LT_CHINESE_TR(17, R.string.lt_chinese_tr),
	LT_VIET(18, R.string.lt_viet),
	;

	private final int mIndexNo;
	private final int mResid;

	LanguageType(int indexNo, int resid)
	{
		mIndexNo = indexNo;
		mResid = resid;
	}

	public static CharSequence[] getEntries(Resources r)
	{
		LanguageType[] shapes = LanguageType.values();
		CharSequence[] entries = new CharSequence[shapes.length];
		for (int i = 0; i < shapes.length; i++)
		{
			entries[i] = r.getString(shapes[i].mResid);
		}
		return entries;
	}

	/**
	 * Yields the same labels as getEntries, resolved through a Context instead of Resources and
	 * via getNameResId rather than the field.
	 */
	public static CharSequence[] getEntryStrValues(Context ctx)
	{
		LanguageType[] shapes = LanguageType.values();
		CharSequence[] entries = new CharSequence[shapes.length];
		for (int i = 0; i < shapes.length; i++)
		{
			entries[i] = ctx.getString(shapes[i].getNameResId());
		}
		return entries;
	}

	/**
	 * Returns constant names such as LT_AUTO, since enum toString defaults to name(); these stay
	 * fixed across locales, unlike the labels.
	 */
	public static CharSequence[] getEntryValues()
	{
		LanguageType[] shapes = LanguageType.values();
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
	 * Scans by index, not ordinal; index 19 or a negative value throws IllegalArgumentException.
	 */
	public static LanguageType valueOf(int value)
	{
		for (LanguageType arm : values())
		{
			if (arm.mIndexNo == value)
			{
				return arm;
			}
		}
		throw new IllegalArgumentException();
	}

}
