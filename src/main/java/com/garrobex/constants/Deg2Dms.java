/*
 * Splits a decimal-degree angle into whole degrees, whole minutes and decimal seconds, and prints
 * it as a hemisphere letter followed by colon-separated degrees, minutes and seconds with five
 * decimals. The constructor stores one split in the public fields. toString(double, boolean)
 * splits and prints any value without changing them, and toString() prints the stored split as a
 * latitude.
 */
package com.garrobex.constants;

import java.util.Locale;

/**
 * Deg2Dms
 *
 * @descripe    Splits decimal degrees into degrees, minutes and seconds
 */
public class Deg2Dms {
    public final double degree;

    public final double minute;

    public final double second;
    public boolean bIsMinus;

    public Deg2Dms(double dDeg) {
        bIsMinus = false;
        double []dms = new double[3];
        _deg2dms(dDeg, dms);

        degree = dms[0];
        minute = dms[1];
        second = dms[2];
        if (dDeg < 0.0) {
            bIsMinus = true;
        }
    }

    private void _deg2dms(double dDeg, double[] dms) {
        // Minutes are floored, so only the seconds keep a fraction: -120.25 gives degrees -120,
        // minutes 15 and seconds 0.
        double sign = (dDeg < 0.0) ? -1.0:1.0;
        dDeg = Math.abs(dDeg);
        dms[0] = Math.floor(dDeg);
        double minutes = (dDeg - dms[0]) * 60;
        dms[1] = Math.floor(minutes);
        dms[2] = (minutes - dms[1]) * 60;
        dms[0] *= sign;
    }

    private static String formatString(final double degree, final double minute,
                                       final double second, boolean isLat, boolean bIsMinus) {
        String strSecond = String.format(Locale.ENGLISH, "%07.5f", second);
        // A width of 7 with five decimals leaves one integer digit for seconds under 10, so 7.5
        // becomes "7.50000" and then "07.50000".
        if (strSecond.length() == 7) { // Pad to two integer digits
            strSecond = "0" + strSecond;
        }

        if (isLat) {
            return String.format(Locale.US,
                    "%s%02.0f:%02.0f:%s",
                    bIsMinus ? (isLat ? "S" : "W") : (isLat ? "N" : "E"),
                    Math.abs(degree), minute,
                    strSecond);
        } else {
            // Longitude prints three degree digits, so toString(-120.25, false) returns
            // "W120:15:00.00000", while latitude prints two.
            return String.format(Locale.US,
                    "%s%03.0f:%02.0f:%s",
                    bIsMinus ? (isLat ? "S" : "W") : (isLat ? "N" : "E"),
                    Math.abs(degree), minute,
                    strSecond);
        }
    }

    public String toString(double dDeg, boolean isLat) {
        double []dms = new double[3];
        boolean bIsMinus = dDeg < 0.0;
        _deg2dms(dDeg, dms);

        return formatString(dms[0], dms[1], dms[2], isLat, bIsMinus);
    }

    @Override
    public String toString() {
        return formatString(degree, minute, second, true, bIsMinus);
    }
}
