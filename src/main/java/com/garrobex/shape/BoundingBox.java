/*
 * Holds the minimum and maximum of X, Y, Z and M as public fields, each starting at zero.
 */
package com.garrobex.shape;

// 外包矩形
public class BoundingBox {
    public double Xmin = 0;
    public double Ymin = 0;
    public double Xmax = 0;
    public double Ymax = 0;
    public double Zmin = 0;
    public double Zmax = 0;
    public double Mmin = 0;
    public double Mmax = 0;
}
