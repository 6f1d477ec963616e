/*
 * Two prompt styles, each with an index and a display-name resource. Callers get localized labels
 * as CharSequence or String arrays and constant names from getEntryValues in the same order.
 * valueOf(int) turns a stored index back into a constant.
 */
package com.garrobex.constants;

import android.content.res.Resources;

import com.garrobex.garrobex.R;

public enum LoftPromptType implements IEnum
{
	LPT_ESWN(0, R.string.lpt_news), LPT_FBLR( 1, R.string.lpt_fblr);

	private final int mIndexNo;
	private final int mResid;

	LoftPromptType( int indexNo, int resid)
	{
		mIndexNo = indexNo;
		mResid = resid;
	}

	public static CharSequence[] getEntries(Resources r)
	{
		LoftPromptType[] LoftPromptTypes = LoftPromptType.values();
		CharSequence[] entries = new CharSequence[LoftPromptTypes.length];
		for (int i = 0; i < LoftPromptTypes.length; i++)
		{
			entries[i] = r.getString(LoftPromptTypes[i].mResid);
		}
		return entries;
	}
	
	/**
	 * Yields the same labels as getEntries but typed String[], for callers that need strings
	 * rather than CharSequence.
	 */
	public static String[] getEntriesArray(Resources r)
	{
		LoftPromptType[] LoftPromptTypes = LoftPromptType.values();
		String[] entries = new String[LoftPromptTypes.length];
		for (int i = 0; i < LoftPromptTypes.length; i++)
		{
			entries[i] = r.getString(LoftPromptTypes[i].mResid);
		}
		return entries;
	}

	public static CharSequence[] getEntryValues()
	{
		LoftPromptType[] LoftPromptTypes = LoftPromptType.values();
		CharSequence[] entries = new CharSequence[LoftPromptTypes.length];
		for (int i = 0; i < LoftPromptTypes.length; i++)
		{
			entries[i] = LoftPromptTypes[i].toString();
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
	 * Only 0 and 1 match; any other index throws IllegalArgumentException, so a stale stored value
	 * fails here.
	 */
	public static LoftPromptType valueOf(int value)
	{
		for (LoftPromptType arm : values())
		{
			if (arm.mIndexNo == value)
			{
				return arm;
			}
		}
		throw new IllegalArgumentException();
	}
}
