/*
 * Holds one row of the TbPlaneGridNorth table for xUtils: a geoid file's header values, a RowID
 * and one row of bytes, with each field annotated with the column name used in SQL. The fields are
 * package-private, so classes in this package can read and set them without the accessors.
 */
package com.garrobex.databases;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "TbPlaneGridNorth")
public class GeoidParamNorth
{
    /**
     * The xUtils id column; saveOrUpdate on this type matches rows by name only, not by RowID.
     */
    @Column(name = "GeoidName", property = "NOT NULL", isId = true)
    String GeoidName;//名称 主键

    @Column(name = "RowNum")
    Integer Row_Num;//大地水准面文件头 行数

    @Column(name = "ColNum")
    Integer Col_Num;//大地水准面文件头 列数

    @Column(name = "MaxLat")
    float Lat_Max;//大地水准面数据 最大纬度

    @Column(name = "MinLat")
    float Lat_Min;//大地水准面数据 最小纬度

    @Column(name = "MaxLng")
    float Lng_Max;//大地水准面数据 最大经度

    @Column(name = "MinLng")
    float Lng_Min;//大地水准面数据 最小经度

    @Column(name = "LatStep")
    float Lat_Step;//大地水准面数据 纬度步长

    @Column(name = "LngStep")
    float Lng_Step;//大地水准面数据 经度步长

    /**
     * The no-argument constructor leaves this null, and GetRowID unboxes it to int, so it must be
     * assigned, for example through the full constructor, before GetRowID is called.
     */
    @Column(name = "RowID")
    Integer Row_Id;//大地水准面每行数据ID

    /**
     * Has no setter; only the full constructor or direct field access in this package fills it.
     */
    @Column(name = "ColData")
    byte[] ColData;//大地水准面每行数据

    /**
     * Starts with an empty name and zero counts, bounds and steps; Row_Id and ColData remain null.
     */
    public GeoidParamNorth()
    {
        this.GeoidName = "";
        this.Row_Num = 0;
        this.Col_Num = 0;
        this.Lat_Max = (float) 0.0;
        this.Lat_Min = (float) 0.0;
        this.Lng_Max = (float) 0.0;
        this.Lng_Min = (float) 0.0;
        this.Lat_Step = (float) 0.0;
        this.Lng_Step = (float) 0.0;
    }

    public byte[] GetColData() {
        return ColData;
    }

    public int GetColNum() {
        return Col_Num;
    }

    public String GetGeoidName() {
        return GeoidName;
    }

    /**
     * Getters return the float fields widened to double, which adds no precision.
     */
    public double GetLatMax() {
        return Lat_Max;
    }

    public double GetLatMin() {
        return Lat_Min;
    }

    public double GetLatStep() {
        return Lat_Step;
    }

    public double GetLngMax() {
        return Lng_Max;
    }

    public double GetLngMin() {
        return Lng_Min;
    }

    public double GetLngStep() {
        return Lng_Step;
    }

    public int GetRowID() {
        return Row_Id;
    }

    public int GetRowNum() {
        return Row_Num;
    }

    public void SetColNum(int col_Num) {
        Col_Num = col_Num;
    }

    public void SetGeoidName(String geoidName) {
        GeoidName = geoidName;
    }

    public void SetLatMax(float lat_Max) {
        Lat_Max = lat_Max;
    }

    public void SetLatMin(float lat_Min) {
        Lat_Min = lat_Min;
    }

    public void SetLatStep(float lat_Step) {
        Lat_Step = lat_Step;
    }

    public void SetLngMax(float lng_Max) {
        Lng_Max = lng_Max;
    }

    public void SetLngMin(float lng_Min) {
        Lng_Min = lng_Min;
    }

    public void SetLngStep(float lng_Step) {
        Lng_Step = lng_Step;
    }

    public void SetRowNum(int row_Num) {
        Row_Num = row_Num;
    }

    /**
     * Latitude max, min and step precede the longitude triple, unlike the column order of the
     * table, so arguments must be passed in this order.
     */
    public GeoidParamNorth(String GeoidName, Integer row_Num, Integer col_Num, float lat_Max, float lat_Min, float lat_Step, float lng_Max, float lng_Min, float lng_Step, Integer row_Id, byte[] colData) {
        this.GeoidName = GeoidName;
        Row_Num = row_Num;
        Col_Num = col_Num;
        Lat_Max = lat_Max;
        Lat_Min = lat_Min;
        Lat_Step = lat_Step;
        Lng_Max = lng_Max;
        Lng_Min = lng_Min;
        Lng_Step = lng_Step;
        Row_Id = row_Id;
        ColData = colData;
    }
}
