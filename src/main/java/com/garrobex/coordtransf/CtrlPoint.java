/*
 * Holds one control point as a plain value record: an ID string, a latitude/longitude/height
 * triple read back through the WGS84-named getters, a Src X/Y/h triple, a Des X/Y/h triple, and
 * the two values HRes and VRes. Latitude, longitude and height can be given only through the
 * ten-argument constructor. The Src and Des triples and HRes/VRes also have setters. Every getter
 * returns its stored field directly.
 */
package com.garrobex.coordtransf;

public class CtrlPoint {
    private double mdDesX;
    private double mdDesY;
    private double mdDesh;
    private double mdHRes;
    private double mdLat;
    private double mdLon;
    private String mstrID;
    private double mdSrcX;
    private double mdSrcY;
    private double mdSrch;
    private double mdVRes;
    /**
     * mdH is the only field with an initializer; the two shorter constructors leave it at 0.0 and
     * only the ten-argument constructor overwrites it.
     */
    private double mdH = 0.0d;


    public double GetB_WGS84() {
        return this.mdLat;
    }

    public double GetDesX() {
        return this.mdDesX;
    }

    public double GetDesY() {
        return this.mdDesY;
    }

    public double GetDesh() {
        return this.mdDesh;
    }

    public double GetHRes() {
        return this.mdHRes;
    }

    public double GetH_WGS84() {
        return this.mdH;
    }

    public double GetL_WGS84() {
        return this.mdLon;
    }

    public String GetPtID() {
        return this.mstrID;
    }

    public double GetSrcX() {
        return this.mdSrcX;
    }

    public double GetSrcY() {
        return this.mdSrcY;
    }

    public double GetSrch() {
        return this.mdSrch;
    }

    public double GetVRes() {
        return this.mdVRes;
    }

    public void SetDesXYh(double dX, double dY, double dh) {
        this.mdDesX = dX;
        this.mdDesY = dY;
        this.mdDesh = dh;
    }

    public void SetHRes(double dRes) {
        this.mdHRes = dRes;
    }

    public void SetSrcXYh(double dX, double dY, double dh) {
        this.mdSrcX = dX;
        this.mdSrcY = dY;
        this.mdSrch = dh;
    }

    public void SetVRes(double dRes) {
        this.mdVRes = dRes;
    }

    /**
     * Every numeric field ends up 0.0 (mdLat through Java's default for fields) and the ID is the
     * empty string.
     */
    public CtrlPoint() {
        this.mdLon = 0.0d;
        this.mdSrch = 0.0d;
        this.mdSrcY = 0.0d;
        this.mdSrcX = 0.0d;
        this.mdDesh = 0.0d;
        this.mdDesY = 0.0d;
        this.mdDesX = 0.0d;
        this.mdVRes = 0.0d;
        this.mdHRes = 0.0d;
        this.mstrID = "";
    }

    /**
     * Same zeroing as the no-argument constructor, but the given id is stored as is, so a null id
     * is kept and later returned by GetPtID.
     */
    public CtrlPoint(String id) {
        this.mdLon = 0.0d;
        this.mdSrch = 0.0d;
        this.mdSrcY = 0.0d;
        this.mdSrcX = 0.0d;
        this.mdDesh = 0.0d;
        this.mdDesY = 0.0d;
        this.mdDesX = 0.0d;
        this.mdVRes = 0.0d;
        this.mdHRes = 0.0d;
        this.mstrID = id;
    }

    /**
     * No setter exists for latitude, longitude and height, so this constructor is the only way to
     * fill them. Arguments run B, L, h, then the Src triple, then the Des triple. HRes and VRes
     * start at zero until SetHRes/SetVRes.
     */
    public CtrlPoint(String id, double dB, double dL, double dh, double srcX, double srcY,
                     double srcH, double desX, double desY, double desH) {
        this.mdLat = dB;
        this.mdLon = dL;
        this.mdH = dh;
        this.mdSrcX = srcX;
        this.mdSrcY = srcY;
        this.mdSrch = srcH;
        this.mdDesX = desX;
        this.mdDesY = desY;
        this.mdDesh = desH;
        this.mdHRes = 0.0d;
        this.mdVRes = 0.0d;
        this.mstrID = id;
    }

    /**
     * Returns this same instance, not a copy, so changes made through the result change the
     * original.
     */
    CtrlPoint GetValue() {
        return this;
    }
}
