/*
 * Holds an LWPOLYLINE's vertices as parallel coordinate and bulge arrays, all empty at first.
 * PointCount is a separate field and is not derived from the array lengths.
 */
package com.garrobex.dxf.bean;

import com.garrobex.dxf.pojo.Entity;

/**
 * DXF 轻量多段线 LWPOLYLINE
 */
public class LwPolyLine extends Entity {
    public String LName = "";
    public String colornum = "";
    public String lwidth = "";
    public int PointCount;
    public int Flag;   // 1: 闭合
    public double[] pointx = new double[0];
    public double[] pointy = new double[0];
    public double[] pointz = new double[0];
    public double[] bulges = new double[0];
}
