/*
 * Holds a POLYLINE's layer name, colour, width, closed flag and its VERTEX points; the list starts
 * empty.
 */
package com.garrobex.dxf.bean;

import com.garrobex.dxf.pojo.Entity;

import java.util.ArrayList;

/**
 * DXF 多段线 POLYLINE（顶点 VERTEX）
 */
public class PolyLine extends Entity {
    public String LName = "";
    public String colornum = "";
    public String lwidth = "";
    public int Flag;   // 1: 闭合
    public ArrayList<Point> pointList = new ArrayList<Point>();
}
