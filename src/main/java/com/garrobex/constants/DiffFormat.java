package com.garrobex.constants;

import android.content.res.Resources;

import com.garrobex.garrobex.R;

/**
 * DiffFormat
 *
 * @Descripe    Differential coordinates data format
 */
public enum DiffFormat implements IEnum {
    /**
     * Ids match declaration order here, but valueOf(int) and getIndexId use the id. Reordering
     * constants moves entry positions, not ids.
     */
    Auto(0, R.string.strfmt_auto),
    CMR(1, R.string.strfmt_cmr),
    CMRPlus(2, R.string.strfmt_cmrplus),
    RTCM23(3, R.string.strfmt_rtcm2),
    RTCM32(4, R.string.strfmt_rtcm3),
    RTCM30(5, R.string.strfmt_rtcm32),
    RTD(6, R.string.strfmt_rtd),
    ;

    /**
     * The format of the data serial number
     */
    private final int mRtklibId;

    /**
     * get format name from strings
     */
    private final int mNameResId;

    private DiffFormat(int deviceTypeId, int deviceTypeNameResId) {
        mRtklibId = deviceTypeId;
        mNameResId = deviceTypeNameResId;
    }

    /**
     * Get the entries items display string
     *
     * @param resources the application resources
     * @return entries array entries string array items
     */
    public static CharSequence[] getEntries(Resources resources) {
        final DiffFormat[] entriesValues = DiffFormat.values();
        CharSequence[] entries = new CharSequence[entriesValues.length];
        for (int i = 0; i < entriesValues.length; ++i) {
            // Same order as getEntryValues, so each label and value stay paired by index.
            entries[i] = resources.getString(entriesValues[i].mNameResId);
        }
        return entries;
    }

    /**
     * Get the entries items object value for storing the preference
     *
     * @return entresValue array object value
     */
    public static CharSequence[] getEntryValues() {
        final DiffFormat[] entriesValues = DiffFormat.values();
        CharSequence[] entriesValue = new CharSequence[entriesValues.length];
        for (int i = 0; i < entriesValues.length; ++i) {
            // The constant name, such as "RTCM23", is the value stored for the preference.
            entriesValue[i] = entriesValues[i].toString();
        }
        return entriesValue;
    }

    public int getIndexId() {
        return mRtklibId;
    }

    public int getNameResId() {
        return mNameResId;
    }

    /**
     * Linear search on the id. An id no constant has throws IllegalArgumentException rather than
     * returning null.
     */
    static public DiffFormat valueOf(int deviceType) {
        DiffFormat[] deviceTypes = DiffFormat.values();
        for (DiffFormat dt : deviceTypes) {
            if (dt.mRtklibId == deviceType) {
                return dt;
            }
        }
        throw new IllegalArgumentException();
    }
}
