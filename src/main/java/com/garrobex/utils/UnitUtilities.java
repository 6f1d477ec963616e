/*
 * Converts between metric base values and display units. AreaConvert and LengthConvert multiply a
 * square-metre or metre value by a fixed factor, and MetreConvert divides by the same length
 * factor to go back. A unit without a case returns the input unchanged.
 */
package com.garrobex.utils;

import com.garrobex.constants.AreaUnit;
import com.garrobex.constants.LengthUnit;

public class UnitUtilities {

    final static double M2_TO_KM2 = 0.000001;
    final static double M2_TO_HECTARE = 0.0001;
    final static double M2_TO_MU =0.0015;
    final static double M2_TO_ACRE=0.0002471;
    final static double M_TO_KM = 0.001;
    final static double M_TO_INCH = 39.3700787; // 1 inch =0.0254 m
    final static double M_TO_FEET = 3.2808399; // 1 feet =0.3048 m
    /**
     * 3937/1200 = 3.2808333..., slightly below M_TO_FEET, so a US survey foot is a little longer
     * than an international foot.
     */
    final static double M_TO_USFEET = 3.2808333333333; // 1 feet =(1200 / 3937) m
    static final String DEBUGTAG = "UnitUtilities";

    /**
     * Example: 10000 square metres gives 1 hectare, 0.01 square km or 15 mu.
     */
    public static double AreaConvert(double dInputmeter, AreaUnit areaUnit) {
        switch (areaUnit) {
            case AU_MU:
                return dInputmeter* M2_TO_MU;
            case AU_SQUARE_KM:
                return dInputmeter * M2_TO_KM2;
            case AU_HECTARE:
                return dInputmeter * M2_TO_HECTARE;
            case AU_ACRE:
                return dInputmeter * M2_TO_ACRE;
            default:
                return dInputmeter;
        }
    }

    public static double LengthConvert(double dInputmeter, LengthUnit lengthUnit) {
        switch (lengthUnit) {
            case LU_KM:
                return dInputmeter * M_TO_KM;
            case LU_INCH:
                return dInputmeter * M_TO_INCH;
            case LU_FEET:
                return dInputmeter * M_TO_FEET;
            case LU_USFEET:
                return dInputmeter * M_TO_USFEET;
            default:
                return dInputmeter;
        }
    }

    /**
     * Inverse of LengthConvert, so 3.2808399 feet gives 1 metre; every factor is non-zero, so the
     * division is defined.
     */
    public static double MetreConvert(double dOutput, LengthUnit lengthUnit) {
        switch (lengthUnit) {
            case LU_KM:
                return dOutput / M_TO_KM;
            case LU_INCH:
                return dOutput / M_TO_INCH;
            case LU_FEET:
                return dOutput / M_TO_FEET;
            case LU_USFEET:
                return dOutput / M_TO_USFEET;
            default:
                return dOutput;
        }
    }
}
