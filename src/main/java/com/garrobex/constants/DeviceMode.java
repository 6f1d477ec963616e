/*
 * Device operating modes, each pairing a fixed index with a display-string resource id, both
 * returned through the IEnum getters.
 */
package com.garrobex.constants;

import com.garrobex.garrobex.R;

/**
 * Identify device mode: general, base or rover.
 */
public enum DeviceMode implements IEnum {
    GENERAL(0, R.string.Dev_status_general),
    BASE(1, R.string.Dev_status_base),
    ROVER(2, R.string.Dev_status_rover);

    private final int mIndexNo;

    private final int mResid;

    private DeviceMode(int nIndexNo, int nResId) {
        mIndexNo = nIndexNo;
        mResid = nResId;
    }

    @Override
    public int getIndexId() {
        return mIndexNo;
    }

    @Override
    public int getNameResId() {
        return mResid;
    }
}
