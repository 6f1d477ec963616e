/*
 * Describes one geoid grid file: its name, row and column counts, latitude and longitude bounds,
 * and grid steps. Values are only stored and read back through getters; nothing here loads or
 * checks the file. GetLatRange and GetLonRange print the bounds as "[min,max]" with up to four
 * decimals and no trailing zeros.
 */
package com.garrobex.constants;

import java.util.Locale;

/**
 * GeoidFile
 *
 * @descripe    Save the region, the scope of the framework for one geoid grid files, including the lower left corner latitude and longitude, the northeast corner latitude and longitude
 */
public class GeoidFile {
    private String mstrGGFFilename;
    private int mRowNum;
    private int mColNum;

    /** 纬度最大值 latMax（纬度范围是[-90,90]） */
    private double mdLatMax;
    /** 纬度最小值 latMin（纬度范围是[-90,90]） */
    private double mdLatMin;
    /** 经度最大值 lonMax（经度范围是[0,360]） */
    private double mdLonMax;
    /** 经度最小值 lonMin（经度范围是[0,360]） */
    private double mdLonMin;
    /** 纬度增量 */
    private double mdLatStep;
    /** 经度增量 */
    private double mdLonStep;
    /** 可以下载还是需要下载？ */
    public boolean mbNeedDownload = false;

    /**
     * Stores every argument as given, with no check that min is below max, that steps are nonzero
     * or that counts match the bounds.
     */
    public GeoidFile(String sGGFFilename,
                     int iRowNum, int iColNum,
                     double dLatMin, double dLatMax, double dLatStep,
                     double dLonMin, double dLonMax, double dLonStep) {
        mstrGGFFilename = sGGFFilename;
        mRowNum = iRowNum;
        mColNum = iColNum;
        mdLatMin = dLatMin;
        mdLatMax = dLatMax;
        mdLatStep = dLatStep;
        mdLonMin = dLonMin;
        mdLonMax = dLonMax;
        mdLonStep = dLonStep;
    }

    /**
     * The default covers the whole globe, latitude [-90,90] and longitude [0,360], with an empty
     * name, zero rows and columns and zero steps.
     */
    public GeoidFile() {
        mstrGGFFilename = "";
        mRowNum = 0;
        mColNum = 0;
        mdLatMax = 90.0;
        mdLatMin = -90.0;
        mdLonMax = 360.0;
        mdLonMin = 0.0;
        mdLatStep = 0.0;
        mdLonStep = 0.0;
    }

    public String GetGGFFileName()   {   return mstrGGFFilename;}

    public int GetGGFFileRowNum()    {   return mRowNum;}

    public int GetGGFFileColNum()   {   return mColNum;}

    public double GetLatMin()   {   return mdLatMin;}

    public double GetLatMax()   {   return mdLatMax;}

    /**
     * Get latmin, latmax string
     */
    public String GetLatRange() {
        // Each bound is rounded to four decimals, then trailing zeros and a lone point are
        // stripped: -90 gives "-90.0000", then "-90.", then "-90", and 12.5 gives "12.5".
        String strLatMin = String.format(Locale.ENGLISH, "%.4f", mdLatMin);
        // The loop stops at the decimal point because '.' is not '0', so the integer digits of 10
        // or 100 are never removed.
        while (strLatMin.endsWith("0")) {
            strLatMin = strLatMin.substring(0, strLatMin.length() - 1);
        }

        if (strLatMin.endsWith(".")) {
            strLatMin = strLatMin.substring(0, strLatMin.length() - 1);
        }

        String strLatMax = String.format(Locale.ENGLISH, "%.4f", mdLatMax);
        while (strLatMax.endsWith("0")) {
            strLatMax = strLatMax.substring(0, strLatMax.length() - 1);
        }

        if (strLatMax.endsWith(".")) {
            strLatMax = strLatMax.substring(0, strLatMax.length() - 1);
        }

        return "["+strLatMin+","+strLatMax+"]";
    }

    public double GetLonMin()   {   return mdLonMin;}

    public double GetLonMax()   {   return mdLonMax;}

    /**
     * Get lonmin, lonmax string
     */
    public String GetLonRange() {
        // Uses the same trimming as GetLatRange, so the default bounds print "[0,360]".
        String strLonMin = String.format(Locale.ENGLISH, "%.4f", mdLonMin);
        while(strLonMin.endsWith("0")) {
            strLonMin = strLonMin.substring(0, strLonMin.length()-1);
        }

        if (strLonMin.endsWith(".")) {
            strLonMin = strLonMin.substring(0, strLonMin.length()-1);
        }

        String strLonMax = String.format(Locale.ENGLISH, "%.4f", mdLonMax);
        while(strLonMax.endsWith("0")) {
            strLonMax = strLonMax.substring(0, strLonMax.length()-1);
        }
        if (strLonMax.endsWith(".")) {
            strLonMax = strLonMax.substring(0, strLonMax.length()-1);
        }

        return "["+strLonMin+","+strLonMax+"]";
    }

    public double GetLatStep()   {   return mdLatStep;}

    public double GetLonStep()   {   return mdLonStep;}

}
