/*
 * Pairs two collection modes, TIME with id 0 and DISTANCE with id 1, each with a name resource,
 * and valueOf(int) maps an id back to its mode.
 */
package com.garrobex.constants;

import com.garrobex.garrobex.R;

public enum CollectType implements IEnum {
	TIME(0, R.string.str_auto_time),
	DISTANCE(1, R.string.str_auto_distance);
	
	private final int mCollectTypeid;
	private final int mCollectTypeNameid;
	
	CollectType(int iID, int iName)
	{
		mCollectTypeid = iID;
		mCollectTypeNameid = iName;
	}
	
	@Override
	public int getIndexId() {
		return mCollectTypeid;
	}

	@Override
	public int getNameResId() {
		return mCollectTypeNameid;
	}
	
	/**
	 * Any other id, such as -1, throws IllegalArgumentException.
	 */
	public static CollectType valueOf(int iID) {
		for (CollectType type : CollectType.values()) {
			if (type.getIndexId() == iID) {
				return type;
			}
		}
		throw new IllegalArgumentException();
	}
}
