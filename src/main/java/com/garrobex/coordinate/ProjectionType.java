/*
 * Lists the supported projection types, pairing each with the id rtklib uses for it and a string
 * resource for its display name, and maps between ids, constants and display strings.
 */
package com.garrobex.coordinate;

import android.content.res.Resources;

import com.garrobex.constants.IEnum;
import com.garrobex.garrobex.R;

/**
 * 投影类型
 */
public enum ProjectionType implements IEnum {
    // 坐标系类型
    NONE(0, R.string.pt_none),

    eACER(1, R.string.pt_eACER),
    eBonne(2, R.string.pt_eBonne),
    eEC(3, R.string.pt_eEC),
    eLCC1SP(4, R.string.pt_eLCC1SP),
    eLCC2SP(5, R.string.pt_eLCC2SP),
    eMercator(6, R.string.pt_eMercator),
    ePolyconic(7, R.string.pt_ePolyconic),
    eTM(8, R.string.pt_eTM),
    eUTM(9, R.string.pt_eUTM),
    eCass(10, R.string.pt_eCass),
    eSterea(11, R.string.pt_eSterea),
    eStere(12, R.string.pt_eStere),
    eTcea(13, R.string.pt_eTcea),
    eHOM2(14, R.string.pt_eHOM2Points),   // 斜轴墨卡托投影
    eRSO(15, R.string.pt_eRSO),            // Rectified Skewed Orthomorphic 方位投影
    eTM3(16, R.string.pt_eTM3),;           // 正形切尺度三度带投影

    /**
     * Id written to JSON and matched by valueOf(int); ids must stay unique, because the lookup
     * returns the first constant that matches.
     */
    private final int mRtklibId;    // rtklib中定义的Id
    private final int mNameResId;   /*<String>*/

    ProjectionType(int mRtklibId, int mNameResId) {
        this.mRtklibId = mRtklibId;
        this.mNameResId = mNameResId;
    }

    /**
     * Returns display names in declaration order, parallel to getEntryValues, so index i of both
     * arrays refers to the same constant.
     */
    public static CharSequence[] getEntries(Resources resources) {
        ProjectionType[] values = values();
        CharSequence[] arrayOut = new CharSequence[values.length];

        for (int i=0; i<values.length; i++) {
            arrayOut[i] = resources.getString(values[i].mNameResId);
        }
        return arrayOut;
    }

    public static CharSequence[] getEntryValues() {
        ProjectionType[] values = values();
        CharSequence[] arrayOut = new CharSequence[values.length];

        for (int i=0; i<values.length; i++) {
            // Uses the constant's name, so eTM at index 8 yields "eTM" rather than its id.
            arrayOut[i] = values[i].toString();
        }
        return arrayOut;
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
     * Linear search over values() by rtklib id that does not depend on ordinals; it overloads the
     * built-in valueOf(String).
     */
    public static ProjectionType valueOf(int iId) {
        for(ProjectionType idx : ProjectionType.values()) {
            if (idx.mRtklibId == iId)
                return idx;
        }

        // 未知的参数错误
        throw new IllegalArgumentException();
    }
}
