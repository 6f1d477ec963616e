/*
 * Plane circle fixed at construction: a centre given by north and east coordinates, and a radius,
 * read back through three getters.
 */
package com.garrobex.constants;

/**
 * 平面圆：圆心（北、东坐标）和半径，单位米
 */
public class Circle {
    private double n;
    private double e;
    private double r;

    public Circle(double n, double e, double r) {
        this.n = n;
        this.e = e;
        this.r = r;
    }

    public double getN() {
        return n;
    }

    public double getE() {
        return e;
    }

    public double getR() {
        return r;
    }
}
