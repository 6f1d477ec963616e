/*
 * Enumerates three height types, each pairing a fixed integer id with a display string resource,
 * and valueOf(int) turns a stored id back into its constant.
 */
package com.garrobex.constants;

import com.garrobex.garrobex.R;

public enum AntHeightType implements IEnum {
	AHT_H(0, R.string.str_aht_h),
	AHT_S(1, R.string.str_aht_s),
	AHT_G(2, R.string.str_aht_g);

	private final int mAntHeightTypeid;
	private final int mAntHeightTypeNameid;

	AntHeightType(int iID, int iName) {
		mAntHeightTypeid = iID;
		mAntHeightTypeNameid = iName;
	}

	@Override
	public int getIndexId() {
		return mAntHeightTypeid;
	}

	@Override
	public int getNameResId() {
		return mAntHeightTypeNameid;
	}

	/**
	 * Matches on the stored id rather than the ordinal, and an id held by no constant, such as 3,
	 * throws IllegalArgumentException.
	 */
	public static AntHeightType valueOf(int iID) {
		for (AntHeightType type : AntHeightType.values()) {
			if (type.getIndexId() == iID) {
				return type;
			}
		}
		throw new IllegalArgumentException();
	}
}
