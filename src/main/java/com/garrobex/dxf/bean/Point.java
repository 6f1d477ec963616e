/*
 * Holds a POINT's name, layer, colour, width and coordinates, plus a bulge that is carried for use
 * as a polyline vertex.
 */
package com.garrobex.dxf.bean;

import com.garrobex.dxf.pojo.Entity;

/**
 * DXF 点 POINT，也用作多段线顶点
 */
public class Point extends Entity {
    public String name = "";
    public String code = "";   // 所在图层
    public String colornum = "";
    public String lwidth = "";
    public double PointX;
    public double PointY;
    public double PointZ;
    public double bulge;
}
