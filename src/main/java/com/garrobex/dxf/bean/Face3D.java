/*
 * Holds a 3DFACE's layer name and its first three vertices as doubles, each 0 until set; no fourth
 * vertex is stored.
 */
package com.garrobex.dxf.bean;

import com.garrobex.dxf.pojo.Entity;

/**
 * DXF 三维面 3DFACE（前三个顶点）
 */
public class Face3D extends Entity {
    public String LName = "";
    public double x1;
    public double y1;
    public double z1;
    public double x2;
    public double y2;
    public double z2;
    public double x3;
    public double y3;
    public double z3;
}
