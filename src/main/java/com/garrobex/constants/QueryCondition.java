/*
 * Lists seven comparison operators used to build queries, each pairing an index number with a
 * label string resource. valueOf(int) finds an operator by its index. getEntries returns the
 * localized labels and getEntryValues returns the constant names, both in declaration order.
 * Because the two arrays line up position by position, a label the user picks maps straight back
 * to its constant name. Indexes run from 0 to 6 with no gaps.
 */
package com.garrobex.constants;

import android.content.res.Resources;

import com.garrobex.garrobex.R;

public enum QueryCondition implements IEnum {
	EQUAL(0, R.string.qc_equal),
	BIGGER(1, R.string.qc_bigger),
	SMALLER(2, R.string.qc_smaller),
	LESS_THAN_OR_EQUAL_TO(3,R.string.qc_less_than_or_equal_to),
	MORE_THAN_OR_EQUAL_TO(4, R.string.qc_more_than_or_equal_to),
	UNEQUAL(5, R.string.qc_unequal),
	FUZZY_QUERY(6, R.string.qc_fuzzy_query);
    private QueryCondition(int indexNo, int resId) {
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
     * Scans every constant; an index outside 0..6 throws IllegalArgumentException.
     */
    public static QueryCondition valueOf(int indexNo) {
            for (QueryCondition v : values()) {
                    if (v.getIndexId() == indexNo)
                            return v;
            }
            throw new IllegalArgumentException();
    }


    /**
     * Labels are resolved through the Resources passed in, so they follow that object's locale.
     */
    public static CharSequence[] getEntries(Resources res) {
            QueryCondition[] values = values();
            CharSequence[] result = new CharSequence[values.length];

            int i = 0;
            for (QueryCondition value : values)
                    result[i++] = res.getString(value.getNameResId());

            return result;
    }

    /**
     * Returns enum names such as "FUZZY_QUERY", which Enum.valueOf(String) can turn back into a
     * constant.
     */
    public static CharSequence[] getEntryValues() {
            QueryCondition[] values = values();
            CharSequence[] result = new CharSequence[values.length];

            int i = 0;
            for (QueryCondition value : values)
                    result[i++] = value.toString();

            return result;
    }
}
