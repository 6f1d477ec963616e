/*
 * Lists the GNSS stream types, each with a numeric id and a string resource for its display name.
 * getEntries and getEntryValues build parallel arrays in declaration order, display labels and
 * constant names, and valueOf(int) maps a numeric id back to its constant.
 */
package com.garrobex.io;

import android.content.res.Resources;

import com.garrobex.constants.IEnum;
import com.garrobex.garrobex.R;

public enum StreamType implements IEnum {

    USB(0, R.string.stream_type_usb),
    BLUETOOTH(1, R.string.stream_type_bluetooth),
    /**
     * Ids are not ordinals, since DEMO is 10, so lookups by id must go through valueOf(int).
     */
    DEMO(10, R.string.stream_type_simulate);


    private final int mRtklibId;
    private final int mNameResId;

    private StreamType(int id, int name_id) {
        mRtklibId = id;
        mNameResId = name_id;
    }

    /**
     * get entries from gnss resource
     */
    public static CharSequence[] getEntries(Resources _res) {
        StreamType[] lErs = StreamType.values();
        CharSequence[] lCharSequences = new CharSequence[lErs.length];

        for (int i = 0; i < lErs.length; ++i) {
            lCharSequences[i] = _res.getString(lErs[i].mNameResId);
        }


        return lCharSequences;
    }

    /**
     * get entry values from stream type
     */
    public static CharSequence[] getEntryValues() {
        final StreamType[] lErs = StreamType.values();
        final CharSequence[] lCharSequences = new CharSequence[lErs.length];

        for (int i = 0; i < lErs.length; ++i) {
            // An enum's toString gives its constant name here, such as "USB", which the built-in
            // valueOf(String) maps back.
            lCharSequences[i] = lErs[i].toString();
        }

        return lCharSequences;
    }


    @Override
    public int getIndexId() {
        return mRtklibId;
    }

    @Override
    public int getNameResId() {
        return mNameResId;
    }

    /**
     * Linear scan over the constants; an unknown id such as 2 throws IllegalArgumentException
     * rather than returning null.
     */
    public static StreamType valueOf(int index_id) {
        for (StreamType _in : StreamType.values()) {
            if (_in.getIndexId() == index_id) {
                return _in;
            }
        }
        throw new IllegalArgumentException();
    }
}
