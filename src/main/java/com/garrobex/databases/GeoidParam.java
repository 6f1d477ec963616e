package com.garrobex.databases;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One record holds one row of a geoid grid: the grid size, bounds and steps, plus Row_Id for which
 * row it is and ColData with that row's values as bytes.
 */
@Table(name = "TbGeoid")
public class GeoidParam {
	@Column(name = "GeoidName", isId = true, property = "NOT NULL")
	String GeoidName ;          	//大地水准面文件名
	@Column(name = "RowNum")
	Integer Row_Num ;               //水准面模型行数
	@Column(name = "ColNum")
	Integer Col_Num ;               //水准面模型列数
	@Column(name = "MaxLat")
	float Lat_Max ;                //当前行中最大纬度
	@Column(name = "MinLat")
	float Lat_Min ;                //当前列中最小纬度
	@Column(name = "MaxLng")
	float Lng_Max ;                //当前列中最大经度
	@Column(name = "MinLng")
	float Lng_Min ;                //当前行中最小经度
	@Column(name = "LatStep")
	float Lat_Step ;               //纬度间隔
	@Column(name = "LngStep")
	float Lng_Step ;               //经度间隔
	@Column(name = "RowID")
	Integer Row_Id ;				//当前为第几行
	@Column(name = "ColData")
	byte[] ColData;            //当前行数据  

	/**
	 * Row_Id and ColData stay null here and have no setters, so only the full constructor fills
	 * them. GetRowID on such an instance throws NullPointerException when unboxing.
	 */
	public GeoidParam()
	{
		this.GeoidName  ="";
		this.Col_Num = 0;
		this.Row_Num = 0;
		this.Lat_Max = 0;
		this.Lat_Min = 0;
		this.Lng_Max = 0;
		this.Lng_Min = 0;
		this.Lat_Step = 0;
		this.Lng_Step = 0;
	}
	/**
	 * 构造函数，其中的个参数值都是对应Table中的字段
	 * @param GeoidName 文件名称
	 * @param Row_Num 行数
	 * @param Col_Num 列数
	 * @param maxLat 最大纬度
	 * @param minLat 最小纬度
	 * @param latStep 纬度间隔
	 * @param maxLng 最大经度
	 * @param minLng 最小经度
	 * @param lngStep 经度间隔
	 * @param rowId 第几行
	 * @param coldata 单行数据
	 */
	public GeoidParam( String GeoidName, Integer Row_Num, Integer Col_Num,
			float maxLat, float minLat, float latStep,
			float maxLng, float minLng, float lngStep,
			Integer rowId, byte[] coldata )
	{
		// Parameter order is latitude max, min, step, then longitude max, min, step, which differs
		// from the field order.
		this.GeoidName  =GeoidName;
		this.Col_Num = Col_Num;
		this.Row_Num = Row_Num;
		this.Lat_Max = maxLat;
		this.Lat_Min = minLat;
		this.Lng_Max = maxLng;
		this.Lng_Min = minLng;
		this.Lat_Step = latStep;
		this.Lng_Step = lngStep;
		this.Row_Id = rowId;
		this.ColData = coldata;
	}
	
	/**
	 * 获取单列中的高程数据
	 * @return 单列经度方向上的高程数据
	 */
	public byte[] GetColData()
	{
		return ColData;
	}
	/**
	 * 获取列数
	 * @return 高程文件的列数
	 */
	public int GetColNum()
	{
		// Unboxes Col_Num, so a null value throws NullPointerException.
		return Col_Num;
	}
	/**
	 * 获取大地水准面的文件名称
	 * @return 大地水准面的文件名称
	 */
	public String GetGeoidName()
	{
		return GeoidName;
	}
	/**
	 * 获取当前列中的纬度最大值
	 * @return 高程模型的最大纬度
	 */
	public double GetLatMax() 
	{
		// Widens the stored float, so precision stays that of float: 0.1f comes back as
		// 0.10000000149011612.
		return Lat_Max;
	}
	/**
	 * 获取当前列中的纬度最小值
	 * @return 高程模型的最小纬度
	 */
	public double GetLatMin() 
	{
		return Lat_Min;
	}
	/**
	 * 获取高程模型的纬度间隔
	 * @return 高程模型的纬度间隔
	 */
	public double GetLatStep()
	{
		return Lat_Step;
	}
	/**
	 * 获取当前行中的经度最大值
	 * @return 高程模型的最大经度
	 */
	public double GetLngMax()
	{
		return Lng_Max;
	}
	/**
	 * 获取当前行中的经度最小值
	 * @return 高程模型的最小经度
	 */
	public double GetLngMin()
	{
		return Lng_Min;
	}
	/**
	 * 获取当前行中的经度间隔
	 * @return 高程模型的经度间隔
	 */
	public double GetLngStep()
	{
		return Lng_Step;
	}
	/**
	 * 获取当前高程行号
	 * @return 高程模型的行号
	 */
	public int GetRowID() 
	{
		return Row_Id;
	}
	/**
	 * 获取当前高程模型中的行数
	 * @return 高程模型的行数
	 */
	public int GetRowNum()
	{
		return Row_Num;
	}
	/**
	 * 设置列数
	 * @param col 列数
	 */
	public void SetColNum( int col )
	{
		this.Col_Num = col;
	}
	/**
	 * 设置大地水准面文件名称
	 */
	public void SetGeoidName( String geoidName )
	{
		this.GeoidName = geoidName;
	}
	/**
	 * 设置当前列中纬度最大值
	 */
	public void SetLatMax( float max)
	{
		this.Lat_Max = max;
	}
	/**
	 * 设置当前列中纬度最小值
	 */
	public void SetLatMin( float min)
	{
		this.Lat_Min = min;
	}
	/**
	 * 设置纬度间隔值
	 */
	public void SetLatStep( float Step)
	{
		this.Lat_Step = Step;
	}
	/**
	 * 设置当前行中经度最大值
	 * @param max
	 */
	public void SetLngMax( float max)
	{
		this.Lng_Max = max;
	}
	/**
	 * 设置当前行中经度最小值
	 * @param min
	 */
	public void SetLngMin( float min)
	{
		this.Lng_Min = min;
	}
	/**
	 * 设置当前行中经度间隔
	 * @param Step
	 */
	public void SetLngStep( float Step)
	{
		this.Lng_Step = Step;
	}
	/**
	 * 设置当前高程模型中的行数
	 * @param num
	 */
	public void SetRowNum( int num)
	{
		this.Row_Num = num;
	}
}
