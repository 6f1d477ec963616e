/*
 * Export file formats, each with a fixed index and a display-string resource id. getEntries and
 * getEntryValues both walk values() in declaration order, so index i of one array pairs with index
 * i of the other. This gives display labels and the stored constant names respectively.
 */
package com.garrobex.constants;

import android.content.res.Resources;

import com.garrobex.garrobex.R;

/**
 * ExportFormat
 *
 * @descripe    Select export file format
 */
public enum ExportFormat implements IEnum{
    EF_SHP(0, R.string.ef_shp),
    EF_CSV(1, R.string.ef_csv),
    EF_KML(2, R.string.ef_kml),
    EF_DXF(3, R.string.ef_dxf)
    ;
    
    private final int mIndexNo;

    private final int mResid;

    private ExportFormat(int nIndexNo, int nResId) {
        mIndexNo = nIndexNo;
        mResid = nResId;
    }
    /**
     * @param resources the application resources
     * @return entries array entries string array items
     */
    public static CharSequence[] getEntries(Resources resources) {
        final ExportFormat[] entriesValues = ExportFormat.values();
        CharSequence[] entries = new CharSequence[entriesValues.length];
        for (int i=0; i<entriesValues.length; ++i) {
            entries[i] = resources.getString(entriesValues[i].mResid);
        }
        return entries;
    }
    
    /**
     * Each value is the enum constant's toString, which is its declared name such as "EF_CSV",
     * because the enum does not override it.
     */
    public static CharSequence[] getEntryValues() {
        final ExportFormat[] entriesValues = ExportFormat.values();
        CharSequence[] entriesValue = new CharSequence[entriesValues.length];
        for (int i=0; i<entriesValues.length; ++i) {
            entriesValue[i] = entriesValues[i].toString();
        }
        return entriesValue;
    }

    public int getIndexId() {
        return mIndexNo;
    }

    public int getNameResId() {
        return mResid;
    }

    /**
     * Searches linearly by the stored index rather than by ordinal, and throws
     * IllegalArgumentException when no constant has that id.
     */
    static public ExportFormat valueOf(int id) {
        ExportFormat[] exportFormats = ExportFormat.values();
        for (ExportFormat entry : exportFormats) {
            if (entry.mIndexNo == id) {
                return entry;
            }
        }
        throw new IllegalArgumentException();
    }
}
