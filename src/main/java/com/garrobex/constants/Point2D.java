/*
 * Plane point whose x and y are set once at construction and only read afterwards.
 */
package com.garrobex.constants;

/**
 * 平面点（x, y），shape/PointMItem 由它构造
 */
public class Point2D {
    private double x;
    private double y;

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
