package com.garrobex.coordinate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 描述：平面四参数（平移、旋转、尺度）
 * N' = DX + Scale * ( N * cos(R) + E * sin(R) )
 * E' = DY + Scale * ( E * cos(R) - N * sin(R) )
 */
public class LocalParam implements Serializable
{
    private static final long serialVersionUID = -4403592736514312578L;
    @SerializedName("LP_DX")
    @Expose
    private double DX;// 北(X)方向平移，米

    @SerializedName("LP_DY")
    @Expose
    private double DY;// 东(Y)方向平移，米

    @SerializedName("LP_ROTATION")
    @Expose
    private double Rotation_angle;// 旋转角，秒

    @SerializedName("LP_SCALE")
    @Expose
    private double Scale;// 尺度因子（不是 ppm）

    public LocalParam(double DXInit, double DYInit, double RotationInit, double ScaleInit)
    {
        DX = DXInit;
        DY = DYInit;
        Rotation_angle = RotationInit;
        Scale = ScaleInit;
    }

    /**
     * 重置为不改变坐标的参数
     */
    public void ResetLocalPara()
    {
        DX = 0;
        DY = 0;
        Rotation_angle = 0;
        Scale = 1;
    }

    /**
     * 获得北(X)方向平移
     *
     * @return double DX值，米
     */
    public double getDX()
    {
        return DX;
    }

    /**
     * 获得东(Y)方向平移
     *
     * @return double DY值，米
     */
    public double getDY()
    {
        return DY;
    }

    /**
     * 获得旋转角
     *
     * @return double 旋转角，秒
     */
    public double getRotation_angle()
    {
        return Rotation_angle;
    }

    /**
     * 获得尺度因子
     *
     * @return double 尺度
     */
    public double getScale()
    {
        return Scale;
    }

    /**
     * 设置北(X)方向平移
     *
     * @param value
     *            ：DX值，米
     */
    public void setDX(double value)
    {
        DX = value;
    }

    /**
     * 设置东(Y)方向平移
     *
     * @param value
     *            ：DY值，米
     */
    public void setDY(double value)
    {
        DY = value;
    }

    /**
     * 设置旋转角
     *
     * @param value
     *            ：旋转角，秒
     */
    public void setRotation_angle(double value)
    {
        Rotation_angle = value;
    }

    /**
     * 设置尺度因子
     *
     * @param value
     *            ：尺度
     */
    public void setScale(double value)
    {
        Scale = value;
    }
}
