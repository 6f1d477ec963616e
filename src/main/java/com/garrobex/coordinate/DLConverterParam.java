/*
 * Describes one downloadable grid file: name, checksum, source, geographic bounds in degrees, and
 * its column, row and size counts. It formats the bounds as short "[min,max]" strings and gives
 * the cell spacing from the bounds divided by the grid counts.
 */
package com.garrobex.coordinate;

import java.util.Locale;

public class DLConverterParam {
    public String NAME;
    public String MD5;
    public String URL;
    public Double MINLAT;
    public Double MAXLAT;
    public Double MINLNG;
    public Double MAXLNG;
    public Integer COL;
    public Integer ROW;
    public Integer SIZE;

    /**
     * Each bound is rounded to four decimals, then trailing zeros and a bare point are removed.
     * For example, 30.5 gives "30.5" and 120.0 gives "120", so the result is "[30.5,120]".
     */
    public String GetLatRange() {
        String str0 = String.format(Locale.ENGLISH, "%.4f", MINLAT);
        // Zero-stripping stops at the decimal point, so "100.0000" becomes "100." and not "1". The
        // next step then removes the point.
        while (str0.endsWith("0")) {
            str0 = str0.substring(0, str0.length() - 1);
        }
        if (str0.endsWith(".")) {
            str0 = str0.substring(0, str0.length() - 1);
        }
        String str1 = String.format(Locale.ENGLISH, "%.4f", MAXLAT);
        while (str1.endsWith("0")) {
            str1 = str1.substring(0, str1.length() - 1);
        }
        if (str1.endsWith(".")) {
            str1 = str1.substring(0, str1.length() - 1);
        }
        return "["  + str0 + "," + str1 + "]";
    }

    public String GetLonRange() {
        String str0 = String.format(Locale.ENGLISH, "%.4f", MINLNG);
        while (str0.endsWith("0")) {
            str0 = str0.substring(0, str0.length() - 1);
        }
        if (str0.endsWith(".")) {
            str0 = str0.substring(0, str0.length() - 1);
        }
        String str1 = String.format(Locale.ENGLISH, "%.4f", MAXLNG);
        while (str1.endsWith("0")) {
            str1 = str1.substring(0, str1.length() - 1);
        }
        if (str1.endsWith(".")) {
            str1 = str1.substring(0, str1.length() - 1);
        }
        return "[" + str0 + "," + str1 + "]";
    }

    /**
     * Spacing is the span divided by the row count. For example, latitudes 30 to 32 over 400 rows
     * give 0.005. Null bounds or counts fail when unboxed.
     */
    public double GetLatStep() {
        return (MAXLAT - MINLAT) / ROW;
    }

    /**
     * The same for longitude with COL. For example, 116 to 118 over 800 columns gives 0.0025.
     */
    public double GetLonStep() {
        return (MAXLNG - MINLNG) / COL;
    }

}
