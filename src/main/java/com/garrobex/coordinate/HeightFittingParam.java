/*
 * Holds the six coefficients of a quadratic surface that gives height corrections over the plane,
 * stored as plain fields with getters and setters. Gson writes each field under its HFP_ key, and
 * Java serialization uses the fixed serialVersionUID.
 */
package com.garrobex.coordinate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 描述：高程拟合参数（二次曲面）
 * dH = A0 + A1 * x + A2 * y + A3 * x * x + A4 * x * y + A5 * y * y （x 北，y 东，米）
 */
public class HeightFittingParam implements Serializable
{
    private static final long serialVersionUID = 6120939451934327407L;
    /**
     * Expose keeps these fields in the output when Gson excludes unannotated fields;
     * SerializedName fixes the JSON key regardless of the field name.
     */
    @SerializedName("HFP_A0")
    @Expose
    private double dA0;// 常数项，米

    @SerializedName("HFP_A1")
    @Expose
    private double dA1;// x 项

    @SerializedName("HFP_A2")
    @Expose
    private double dA2;// y 项

    @SerializedName("HFP_A3")
    @Expose
    private double dA3;// x*x 项

    @SerializedName("HFP_A4")
    @Expose
    private double dA4;// x*y 项

    @SerializedName("HFP_A5")
    @Expose
    private double dA5;// y*y 项

    /**
     * Arguments go to A0 through A5 in order. For A0 = 0.5, A1 = 0.001 and the rest 0, a point at
     * x = 100 gets dH = 0.5 + 0.1 = 0.6.
     */
    public HeightFittingParam(double A0Init, double A1Init, double A2Init,
            double A3Init, double A4Init, double A5Init)
    {
        dA0 = A0Init;
        dA1 = A1Init;
        dA2 = A2Init;
        dA3 = A3Init;
        dA4 = A4Init;
        dA5 = A5Init;
    }

    /**
     * With all coefficients zero, dH is 0 everywhere.
     */
    public void ResetHeightFittingPara()
    {
        dA0 = 0;
        dA1 = 0;
        dA2 = 0;
        dA3 = 0;
        dA4 = 0;
        dA5 = 0;
    }

    public double getdA0()
    {
        return dA0;
    }

    public double getdA1()
    {
        return dA1;
    }

    public double getdA2()
    {
        return dA2;
    }

    public double getdA3()
    {
        return dA3;
    }

    public double getdA4()
    {
        return dA4;
    }

    public double getdA5()
    {
        return dA5;
    }

    public void setdA0(double value)
    {
        dA0 = value;
    }

    public void setdA1(double value)
    {
        dA1 = value;
    }

    public void setdA2(double value)
    {
        dA2 = value;
    }

    public void setdA3(double value)
    {
        dA3 = value;
    }

    public void setdA4(double value)
    {
        dA4 = value;
    }

    public void setdA5(double value)
    {
        dA5 = value;
    }
}
