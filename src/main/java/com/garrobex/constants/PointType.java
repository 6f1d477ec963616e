/*
 * Lists eight point kinds, each pairing an index number with a display-name string resource.
 * valueOf(int) looks a kind up by index, and valueOf(Context, String) looks it up by its localized
 * name. getEntries and getEntryValues build parallel arrays of display names and constant names,
 * both in declaration order, so position i in one matches position i in the other.
 */
package com.garrobex.constants;

import android.content.Context;
import android.content.res.Resources;

import com.garrobex.garrobex.R;

public enum PointType implements IEnum {
	PT_SBD(0, R.string.str_pt_sbd),
	PT_LXD(1, R.string.str_pt_lxd),
	PT_JRD(2, R.string.str_pt_jrd),
	PT_JSD(3, R.string.str_pt_jsd),
	PT_KZD(4, R.string.str_pt_kzd),
	PT_FYD(5, R.string.str_pt_fyd),
	PT_JZD(6, R.string.str_pt_jzd),
	PT_FYCJD(7, R.string.str_pt_fycjd);
	private PointType(int indexNo, int resId) {
		mIndexNo = indexNo;
		mResid = resId;
	}

	private final int mIndexNo;
	private final int mResid;

	public int getIndexId() {
		return mIndexNo;
	}

	public int getNameResId() {
		return mResid;
	}

	/**
	 * Linear scan over the constants; an index with no match, such as 8 or -1, throws
	 * IllegalArgumentException.
	 */
	public static PointType valueOf(int indexNo) {
		for (PointType v : values()) {
			if (v.getIndexId() == indexNo)
				return v;
		}
		throw new IllegalArgumentException();
	}

	public static PointType valueOf(Context context, String name) {
		for (PointType v : values()) {
			// Compares against the string resolved in the current locale, so a name saved under
			// another language does not match and the method throws.
			if (context.getString(v.getNameResId()).equals(name)) {
				return v;
			}
		}
		throw new IllegalArgumentException();
	}

	public static CharSequence[] getEntries(Resources res) {
		PointType[] values = values();
		CharSequence[] result = new CharSequence[values.length];

		int i = 0;
		for (PointType value : values)
			result[i++] = res.getString(value.getNameResId());

		return result;
	}

	public static CharSequence[] getEntryValues() {
		PointType[] values = values();
		CharSequence[] result = new CharSequence[values.length];

		int i = 0;
		for (PointType value : values)
			result[i++] = value.toString();

		return result;
	}
	/**
	 * Hard-coded to the eight constants above; if a constant is added or removed, this value must
	 * be changed to match.
	 */
	public static int PointTypeSize() {
		return 8;
	}

}
