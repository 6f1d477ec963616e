/*
 * Enumerates the three symbol kinds, each with a fixed index and a string resource id, and turns
 * them into label and name arrays that match position by position; valueOf(int) maps an index back
 * to its constant.
 */
package com.garrobex.constants;

import android.content.res.Resources;

import com.garrobex.garrobex.R;

public enum SymbolType implements IEnum {
	POINT(0, R.string.strst_point), LINE(1, R.string.strst_line), PLOYGON(2,
			R.string.strst_ploygon);

	private final int mIndex;
	private final int mResId;

	private SymbolType(int index, int resid) {
		mIndex = index;
		mResId = resid;
	}

	@Override
	public int getIndexId() {
		return mIndex;
	}

	@Override
	public int getNameResId() {
		return mResId;
	}

	/**
	 * Linear search on the index; any value other than 0, 1 or 2 throws IllegalArgumentException.
	 */
	public static SymbolType valueOf(final int index)
			throws IllegalArgumentException {
		for (SymbolType type : SymbolType.values()) {
			if (type.mIndex == index) {
				return type;
			}
		}
		throw new IllegalArgumentException();
	}

	public static CharSequence[] getEntries(Resources res) {
		final SymbolType[] values = SymbolType.values();
		final CharSequence[] entries = new CharSequence[values.length];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = res.getString(values[i].mResId);
		}
		return entries;
	}

	public static CharSequence[] getEntryValues() {
		final SymbolType[] values = SymbolType.values();
		final CharSequence[] entries = new CharSequence[values.length];
		for (int i = 0; i < entries.length; i++) {
			// Yields the constant name, e.g. "LINE", at the same position as its label from
			// getEntries.
			entries[i] = values[i].toString();
		}
		return entries;
	}
}
