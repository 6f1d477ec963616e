/*
 * Combines degrees and minutes into unsigned decimal degrees and prints them after a hemisphere
 * letter, which is taken from the sign of the degrees alone.
 */
package com.garrobex.constants;

import java.util.Locale;

/**
 * Dm2Deg
 *
 * @descripe    Format degrees display, decimal format in degrees
 */
public class Dm2Deg {
    private double mDegree = 0;

    private double[] dm = new double[2];
    private boolean isLat = false;

    public Dm2Deg(double degree, double minute, boolean isLat) {
        this.dm[0] = degree;
        this.dm[1] = minute;
        this.isLat = isLat;
        _dm2deg();
    }

    private void _dm2deg() {
        // The minutes are added to the absolute degrees, so (-12, 30, true) gives 12.5 and prints
        // "S12.5000000000".
        this.mDegree = Math.abs(dm[0]);
        mDegree += dm[1] / 60.0;
    }

    private String formatString(boolean isLat) {
        StringBuilder out = new StringBuilder();
        if (dm[0] >= 0) {
            out.append(isLat ? "N" : "E");
        } else {
            out.append(isLat ? "S" : "W");
        }
        out.append(String.format(Locale.ENGLISH, "%.10f", this.mDegree));

        return out.toString();
    }

    @Override
    public String toString() {
        return formatString(isLat);
    }

}
