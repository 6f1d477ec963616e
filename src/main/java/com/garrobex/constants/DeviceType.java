package com.garrobex.constants;

import android.content.res.Resources;

import com.garrobex.garrobex.R;

public enum DeviceType implements IEnum {
    DAVID(0, R.string.device_type_david),
    NEORTK2(1, R.string.device_type_neortk2),
    NMEA(2, R.string.str_nmea),
    SIMULATE(3, R.string.str_simulate),;

    private final int mDeviceTypeId;

    /**
     * get device type name from strings
     */
    private final int mDeviceTypeNameResId;

    private DeviceType(int deviceTypeId, int deviceTypeNameResId) {
        mDeviceTypeId = deviceTypeId;
        mDeviceTypeNameResId = deviceTypeNameResId;
    }

    /**
     * Get the entries items display string
     *
     * @param resources
     *            * the application resources
     * @return entries array entries string array items
     */
    public static CharSequence[] getEntries(Resources resources) {
        // Built from values() in declaration order, so each label sits at the same position as its
        // value in getEntryValues.
        final DeviceType[] entriesValues = DeviceType.values();
        CharSequence[] entries = new CharSequence[entriesValues.length];
        for (int i = 0; i < entriesValues.length; ++i) {
            entries[i] = resources
                    .getString(entriesValues[i].mDeviceTypeNameResId);
        }
        return entries;
    }
    
    /**
     * Get the entries items object value for storing the preference
     * @return entresValue array object value
     */
    public static CharSequence[] getEntryValues() {
        final DeviceType[] entriesValues = DeviceType.values();
        CharSequence[] entriesValue = new CharSequence[entriesValues.length];
        for (int i = 0; i < entriesValues.length; ++i) {
            // The stored value is the constant name, so renaming a constant changes what is
            // written to preferences.
            entriesValue[i] = entriesValues[i].toString();
        }
        return entriesValue;
    }
    
    public int getIndexId() {
        return mDeviceTypeId;
    }

    public int getNameResId() {
        return mDeviceTypeNameResId;
    }

    /**
     * Looks up by id, unlike the generated valueOf(String), which looks up by name. An unknown id
     * throws IllegalArgumentException.
     */
    static public DeviceType valueOf(int deviceType) {
        DeviceType[] deviceTypes = DeviceType.values();
        for (DeviceType dt : deviceTypes) {
            if (dt.mDeviceTypeId == deviceType) {
                return dt;
            }
        }
        throw new IllegalArgumentException();
    }
}
