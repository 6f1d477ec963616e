/*
 * Holds a ten-parameter datum shift: three translations in metres, three rotations in arcseconds,
 * a rotation centre X0/Y0/Z0 in metres and a scale change in ppm. Gson reads and writes only the
 * @Expose fields, under the MP_* names, and the constructor and setters simply store values.
 * toProj4Text turns the set into a seven-parameter +towgs84 clause by folding the rotation centre
 * into the translations, while rotations and scale pass through unchanged.
 */
package com.garrobex.coordinate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 描述：十参数（Molodensky-Badekas，绕旋转中心 X0/Y0/Z0 的七参数）
 */
public class MolodenskyParam implements Serializable
{
    private static final long serialVersionUID = -2530684981735316470L;
    @SerializedName("MP_DX")
    @Expose
    private double Dx;// X轴平移,米

    @SerializedName("MP_DY")
    @Expose
    private double Dy;// Y轴平移，米

    @SerializedName("MP_DZ")
    @Expose
    private double Dz;// Z轴平移，米

    @SerializedName("MP_RX")
    @Expose
    private double Rx;// X轴旋转，秒

    @SerializedName("MP_RY")
    @Expose
    private double Ry;// Y轴旋转，秒

    @SerializedName("MP_RZ")
    @Expose
    private double Rz;// Z轴旋转，秒

    @SerializedName("MP_X0")
    @Expose
    private double X0;// 旋转中心 X，米

    @SerializedName("MP_Y0")
    @Expose
    private double Y0;// 旋转中心 Y，米

    @SerializedName("MP_Z0")
    @Expose
    private double Z0;// 旋转中心 Z，米

    @SerializedName("MP_SCALE")
    @Expose
    private double Scale;// 尺度变换 ppm

    public MolodenskyParam(double DXInit, double DYInit, double DZInit,
            double RXInit, double RYInit, double RZInit,
            double X0Init, double Y0Init, double Z0Init, double ScaleInit)
    {
        Dx = DXInit;
        Dy = DYInit;
        Dz = DZInit;
        Rx = RXInit;
        Ry = RYInit;
        Rz = RZInit;
        X0 = X0Init;
        Y0 = Y0Init;
        Z0 = Z0Init;
        Scale = ScaleInit;
    }

    public double getDx()
    {
        return Dx;
    }

    public double getDy()
    {
        return Dy;
    }

    public double getDz()
    {
        return Dz;
    }

    public double getRx()
    {
        return Rx;
    }

    public double getRy()
    {
        return Ry;
    }

    public double getRz()
    {
        return Rz;
    }

    public double getX0()
    {
        return X0;
    }

    public double getY0()
    {
        return Y0;
    }

    public double getZ0()
    {
        return Z0;
    }

    public double getScale()
    {
        return Scale;
    }

    public void setDx(double value)
    {
        Dx = value;
    }

    public void setDy(double value)
    {
        Dy = value;
    }

    public void setDz(double value)
    {
        Dz = value;
    }

    public void setRx(double value)
    {
        Rx = value;
    }

    public void setRy(double value)
    {
        Ry = value;
    }

    public void setRz(double value)
    {
        Rz = value;
    }

    public void setX0(double value)
    {
        X0 = value;
    }

    public void setY0(double value)
    {
        Y0 = value;
    }

    public void setZ0(double value)
    {
        Z0 = value;
    }

    public void setScale(double value)
    {
        Scale = value;
    }

    /**
     * 获得proj4text串：proj4 没有十参数，换成等价的七参数
     * （平移 = 旋转中心 + 平移 - 尺度 * 旋转(旋转中心)，旋转、尺度不变，同 BursaParam 的写法）
     *
     * @return String: proj4text
     */
    public String toProj4Text()
    {
        // Arcseconds to radians: divide by 3600 to get degrees, then multiply by π/180, so 1″
        // becomes about 4.848e-6 rad.
        double rx = Rx / 3600.0 * Math.PI / 180.0;
        double ry = Ry / 3600.0 * Math.PI / 180.0;
        double rz = Rz / 3600.0 * Math.PI / 180.0;
        // Ppm to a multiplier: 2 ppm gives 1.000002 and 0 ppm gives 1.
        double scale = Scale / 1E06 + 1.0;

        // Each translation adds the centre and subtracts the scaled, rotated centre. Example with
        // scale 0 ppm, Rz = 1″, X0 = 0, Y0 = 1,000,000 m and Z0 = 0: dx = Dx − 1,000,000 ×
        // 4.848e-6 ≈ Dx − 4.848 m, and dy = 1,000,000 + Dy − 1,000,000 = Dy. With no rotation and
        // zero scale the centre cancels, so dx = Dx.
        double dx = X0 + Dx - scale * (X0 + Y0 * rz - Z0 * ry);
        double dy = Y0 + Dy - scale * (Y0 - X0 * rz + Z0 * rx);
        double dz = Z0 + Dz - scale * (Z0 + X0 * ry - Y0 * rx);

        // Rotations and scale are written in their stored units (arcseconds and ppm) through the
        // getters, not as the radian values above. The clause starts with a space so it can be
        // appended to other proj4 text.
        return " +towgs84=" + dx + "," + dy + "," + dz + ","
                + getRx() + "," + getRy() + "," + getRz() + "," + getScale();
    }
}
