package com.garrobex.coordinate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 描述：布尔莎模型法参数
 */
public class BursaParam implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps Java-serialized instances readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1788704137868657791L;
	@SerializedName("BP_DX")
	@Expose
	private double Dx;// X轴平移,米

	@SerializedName("BP_DY")
	@Expose
	private double Dy;// Y轴平移，米

	@SerializedName("BP_DZ")
	@Expose
	private double Dz;// z轴平移，米

	@SerializedName("BP_RX")
	@Expose
	private double Rx;// X轴旋转，秒

	@SerializedName("BP_RY")
	@Expose
	private double Ry;// Y轴旋转，秒

	@SerializedName("BP_RZ")
	@Expose
	private double Rz;// Z轴旋转，秒

	@SerializedName("BP_SCALE")
	@Expose
	private double Scale;// 尺度变换 1+ppm

	public BursaParam(double DXInit, double DYInit, double DZInit,
			double RXInit, double RYInit, double RZInit, double ScaleInit)
	{
		Dx = DXInit;
		Dy = DYInit;
		Dz = DZInit;
		Rx = RXInit;
		Ry = RYInit;
		Rz = RZInit;
		Scale = ScaleInit;
	}

	/**
	 * Sets all seven terms to 0, Scale included.
	 */
	public void ResetBursaPara()
	{
		Dx = 0;
		Dy = 0;
		Dz = 0;
		Rx = 0;
		Ry = 0;
		Rz = 0;
		Scale = 0;
	}

	/**
	 * 获得X变换值
	 * 
	 * @return double dx值
	 */
	public double getDx()
	{
		return Dx;
	}

	/**
	 * 获得Y变换值
	 * 
	 * @return double dy值
	 */
	public double getDy()
	{
		return Dy;
	}

	/**
	 * 获得Z变换值
	 * 
	 * @return double dz值
	 */
	public double getDz()
	{
		return Dz;
	}

	/**
	 * 获得Rx变换值
	 * 
	 * @return double Rx值
	 */
	public double getRx()
	{
		return Rx;
	}

	/**
	 * 获得Ry变换值
	 * 
	 * @return double Ry值
	 */
	public double getRy()
	{
		return Ry;
	}

	/**
	 * 获得Rz变换值
	 * 
	 * @return double Rz值
	 */
	public double getRz()
	{
		return Rz;
	}

	/**
	 * 获得Scale变换值
	 * 
	 * @return double Scale值
	 */
	public double getScale()
	{
		return Scale;
	}

	/**
	 * 设置X变换值
	 * 
	 * @param value
	 *            ：dx值
	 */
	public void setDx(double value)
	{
		Dx = value;
	}

	/**
	 * 设置Y变换值
	 * 
	 * @param value
	 *            ：dy值
	 */
	public void setDy(double value)
	{
		Dy = value;
	}

	/**
	 * 设置Z变换值
	 * 
	 * @param value
	 *            ：dz值
	 */
	public void setDz(double value)
	{
		Dz = value;
	}

	/**
	 * 设置Rx轴变换值
	 * 
	 * @param value
	 *            ：Rx值
	 */
	public void setRx(double value)
	{
		Rx = value;
	}

	/**
	 * 设置Ry轴变换值
	 * 
	 * @param value
	 *            ：Ry值
	 */
	public void setRy(double value)
	{
		Ry = value;
	}

	/**
	 * 设置Rz轴变换值
	 * 
	 * @param value
	 *            ：Rz值
	 */
	public void setRz(double value)
	{
		Rz = value;
	}

	/**
	 * 设置Scale变换值
	 * 
	 * @param value
	 *            ：Scale值
	 */
	public void setScale(double value)
	{
		Scale = value;
	}

	/**
	 * 获得proj4text串
	 * 
	 * @return String: proj4text
	 */
	public String toProj4Text()
	{
		// The leading space lets the result be appended to a proj4 string. The terms follow the
		// +towgs84 order dx,dy,dz,rx,ry,rz,scale and are passed as stored, with no unit
		// conversion. Java double formatting applies, e.g. Dx=1.5 with the rest 0 gives "
		// +towgs84=1.5,0.0,0.0,0.0,0.0,0.0,0.0".
		return " +towgs84=" + getDx() + "," + getDy() + "," + getDz() + ","
				+ getRx() + "," + getRy() + "," + getRz() + "," + getScale();
	}
}
