/*
 * Combines degrees, minutes and seconds into unsigned decimal degrees and prints them after a
 * hemisphere letter chosen from the sign of the degrees alone.
 */
package com.garrobex.constants;

import java.util.Locale;

/**
 * [Format degrees of display]
 */
public class Dms2Deg {
    private double mDegree = 0;

    private double[] dms = new double[3];
    private boolean isLat = false;

    public Dms2Deg(double degree, double minute, double second, boolean isLat) {
        this.dms[0] = degree;
        this.dms[1] = minute;
        this.dms[2] = second;
        this.isLat = isLat;
        _dms2deg();
    }

    private void _dms2deg() {
        // Example: (120, 15, 36, false) gives 120 + 0.25 + 0.01 = 120.26 and prints
        // "E120.2600000000".
        this.mDegree = Math.abs(dms[0]);
        this.mDegree += dms[1] / 60.0;
        this.mDegree += dms[2] / 3600.0;
    }

    private String formatString(boolean isLat) {
        StringBuilder out = new StringBuilder();
        if (dms[0] >= 0) {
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
