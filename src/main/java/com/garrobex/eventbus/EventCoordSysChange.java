/*
 * Event bundling the four parameter sets of a coordinate system: ellipsoid, Bursa transform,
 * native projection and height fitting, all in public fields.
 */
package com.garrobex.eventbus;

import com.garrobex.coordinate.BursaParam;
import com.garrobex.coordinate.HeightFittingParam;
import com.garrobex.coordinate.NativeProjectionParam;
import com.garrobex.databases.EllipsoidParam;

public class EventCoordSysChange {
	public EllipsoidParam mEllipsoidParam;
	public BursaParam mSevenParam;
	public NativeProjectionParam mNativeProjectionParam;
	public HeightFittingParam mHeightFittingParam;


    public EventCoordSysChange(EllipsoidParam mEllipsoidParam,
                               BursaParam mSevenParam, NativeProjectionParam mNativeProjectionParam,
                               HeightFittingParam mHeightFittingParam) {
        this.mEllipsoidParam = mEllipsoidParam;
        this.mSevenParam = mSevenParam;
        this.mNativeProjectionParam = mNativeProjectionParam;
        this.mHeightFittingParam = mHeightFittingParam;
    }

    /**
     * Leaves every field null, so receivers must check each one before use or assign the fields
     * directly after construction.
     */
    public EventCoordSysChange() {
    }

}
