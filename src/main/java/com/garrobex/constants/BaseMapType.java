/*
 * Lists base map sources, each with an integer id and a name resource. It gives parallel label and
 * value arrays in declaration order, and its id lookup falls back to BM_NONE instead of failing.
 */
package com.garrobex.constants;

import android.content.res.Resources;

import com.garrobex.garrobex.R;

public enum BaseMapType implements IEnum {
	BM_NONE(0, R.string.bm_none),
	BM_OSM_ONLINE(1, R.string.bm_osm),
	BM_GOOGLE_ROAD_ONLINE(2, R.string.bm_google_road),
	BM_GPPGLE_CHINA_ROAD_ONLINE(3, R.string.bm_google_china_road),
	BM_GOOGLE_AERIAL_ONLINE(4, R.string.bm_google_aerial_road),
	BM_OFFLINE(5, R.string.bm_OffLine),
	BM_GAODE(6, R.string.bm_gaode_road),
	/**
	 * Id 999 breaks the run from 0 to 6, so ids are not ordinals here: BM_CAD has ordinal 7 but id
	 * 999.
	 */
	BM_CAD(999, R.string.bm_cad);
	
	private final int mIndexNo;
	private final int mResid;
	
	BaseMapType(int indexNo, int resId) {
		mIndexNo = indexNo;
		mResid = resId;
	}
	
	/**
	 * Labels are indexed like values(), so position i matches position i of getEntryValues.
	 */
	public static CharSequence[] getEntries(Resources res) {
		BaseMapType[] types = values();
		int numOfTypes = types.length;
		
		CharSequence[] array = new CharSequence[numOfTypes];
		for (int i = 0; i < numOfTypes; i++) { 
			array[i] = res.getString(types[i].mResid);
		}

		return array;
	}
	
	public static CharSequence[] getEntryValues() {
		BaseMapType[] types = values();
		int numOfTypes = types.length;
		
		CharSequence[] array = new CharSequence[numOfTypes];
		for (int i = 0; i < numOfTypes; i++) { 
			array[i] = types[i].toString();
		}

		return array;
	}

	@Override
	public int getIndexId() {
		return mIndexNo;
	}

	@Override
	public int getNameResId() {
		return mResid;
	}
	
	/**
	 * Unlike the sibling enums, an unmatched id such as 7 returns BM_NONE instead of throwing, so
	 * this lookup never yields null or an exception.
	 */
	public static BaseMapType valueOf(int indexNo) {
		for (BaseMapType type : BaseMapType.values()) {
			if (type.getIndexId() == indexNo) {
				return type;
			}
		}

		return BM_NONE;
	}
}
