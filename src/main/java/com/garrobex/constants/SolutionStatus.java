/*
 * Lists seven solution quality levels, each pairing an id number with a name string resource.
 * valueOf(int) maps an id back to a level. getEntries and getEntryValues give the names of all
 * levels in declaration order. getLimitedEntries gives only the five levels from SINGLE to FIX.
 */
package com.garrobex.constants;

import android.content.res.Resources;

import com.garrobex.garrobex.R;

public enum SolutionStatus implements IEnum {
    NONE(0, R.string.solq_none), SINGLE(1, R.string.solq_single), DGPS(2, R.string.solq_dgps), SBAS(3,
                    R.string.solq_sbas), FLOAT(4, R.string.solq_float), FIX(5,
                    R.string.solq_fix), BASE(6, R.string.solq_base);

    private SolutionStatus(int rtklibId, int nameResId) {
            mRtklibId = rtklibId;
            mNameResId = nameResId;
    }

    private int mRtklibId;

    private int mNameResId;

    public int getIndexId() {
            return mRtklibId;
    }

    public int getNameResId() {
            return mNameResId;
    }

    /**
     * Matches on the id given to the constructor; an id outside 0..6 throws
     * IllegalArgumentException.
     */
    public static SolutionStatus valueOf(int rtklibId) {
            for (SolutionStatus sq : values()) {
                    if (sq.mRtklibId == rtklibId)
                            return sq;
            }
            throw new IllegalArgumentException();
    }

    public static CharSequence[] getEntries(Resources res) {
            SolutionStatus[] values = values();
            CharSequence[] result = new CharSequence[values.length];

            int i = 0;
            for (SolutionStatus value : values)
                    result[i++] = res.getString(value.mNameResId);

            return result;
    }

    public static CharSequence[] getEntryValues() {
            SolutionStatus[] values = values();
            CharSequence[] result = new CharSequence[values.length];

            int i = 0;
            for (SolutionStatus value : values)
                    result[i++] = value.toString();

            return result;
    }
    
    /**
     * NONE and BASE are left out, so a position in this array is one less than the id: position 0
     * is SINGLE (id 1), and position 4 is FIX (id 5).
     */
    public static String[] getLimitedEntries(Resources res) {
            return new String[] {
                     res.getString(SINGLE.mNameResId)
                    ,res.getString(DGPS.mNameResId)
                    ,res.getString(SBAS.mNameResId)
                    ,res.getString(FLOAT.mNameResId)
                    ,res.getString(FIX.mNameResId)};
    }
}
