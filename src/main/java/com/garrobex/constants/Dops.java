/*
 * Holds four dilution-of-precision values in one array, which Gson serializes as "DopValues";
 * copyTo and clone copy the values into another instance's own array.
 */
package com.garrobex.constants;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Dops
 *
 * @descripe    Dilution of precision values: GDOP, PDOP, HDOP and VDOP
 */
public class Dops implements Cloneable {
    /**
     * The order is GDOP, PDOP, HDOP, VDOP, so HDOP sits at index 2 even though its getter comes
     * before getPdop.
     */
    @Expose
    @SerializedName("DopValues")
    protected final double[] mDops = new double[4];

    public Dops() {
    }

    public Dops(double gdop, double pdop, double hdop, double vdop) {
        this();
        setDops(gdop, pdop, hdop, vdop);
    }

    public void copyTo(Dops dops) {
        if (dops == null) {
            throw new IllegalArgumentException();
        }
        // Copies element by element, so the two objects never share one array.
        System.arraycopy(mDops, 0, dops.mDops, 0, mDops.length);
    }

    public double getGdop() {
        return mDops[0];
    }

    public double getHdop() {
        return mDops[2];
    }

    public double getPdop() {
        return mDops[1];
    }

    public double getVdop() {
        return mDops[3];
    }

    public void setDops(double gdop, double pdop, double hdop, double vdop) {
        mDops[0] = gdop;
        mDops[1] = pdop;
        mDops[2] = hdop;
        mDops[3] = vdop;
    }

    @Override
    public Dops clone() {
        Dops newDops = new Dops();
        copyTo(newDops);
        return newDops;
    }
}
