/*
 * Splits a decimal-degree angle into whole degrees and decimal minutes, and prints it as a
 * hemisphere letter, zero-padded degrees, a colon and minutes with seven decimals. The constructor
 * stores one split in the public fields. toString(double, boolean) splits and prints any other
 * value without touching those fields, and the no-argument toString always prints the stored value
 * as a latitude.
 */
package com.garrobex.constants;

import java.util.Locale;

/**
 * Deg2Dm
 *
 * @descripe    Splits decimal degrees into degrees and minutes
 */
public class Deg2Dm {
    public final double degree;

    public final double minute;
    public boolean bIsMinus;

    public Deg2Dm(double dDeg) {
        bIsMinus = false;
        double []dms = new double[2];
        _deg2dm(dDeg, dms);

        degree = dms[0];
        minute = dms[1];
        if (dDeg < 0.0) {
            bIsMinus = true;
        }
    }

    private void _deg2dm(double dDeg, double dms[])
    {
        // The split runs on the absolute value and the sign goes back on the degrees only, so
        // -12.5 gives degrees -12 and minutes 30.
        double sign = (dDeg < 0.0) ? -1.0:1.0;
        dDeg = Math.abs(dDeg);
        dms[0] = Math.floor(dDeg);
        dms[1] = (dDeg - dms[0]) * 60;
        dms[0] *= sign;
    }

    private static String formatString(final double degree, final double minute,
                                       boolean isLat, boolean bIsMinus) {
        String strMinute = String.format(Locale.ENGLISH, "%09.7f", minute);
        // A width of 9 with seven decimals leaves one integer digit for minutes under 10, so 5.5
        // becomes "5.5000000" and then "05.5000000".
        if (strMinute.length() == 9) { // Pad to two integer digits
            strMinute = "0" + strMinute;
        }

        if (isLat) {
            return String.format(Locale.US,
                    "%s%02.0f:%s",
                    bIsMinus ? (isLat ? "S" : "W"):(isLat ? "N":"E"),
                    Math.abs(degree),
                    strMinute);
        } else {
            return String.format(Locale.US,
                    "%s%03.0f:%s",
                    bIsMinus ? (isLat ? "S" : "W") : (isLat ? "N" : "E"),
                    Math.abs(degree),
                    strMinute);
        }
    }

    public String toString(double dDeg, boolean isLat) {
        double []dms = new double[2];
        boolean bIsMinus = dDeg < 0.0;
        _deg2dm(dDeg, dms);

        return formatString(dms[0], dms[1], isLat, bIsMinus);
    }

    @Override
    public String toString() {
        return formatString(degree, minute, true, bIsMinus);
    }
}
