/*
 * Holds the values for one pair of control points: the source point's B, L, H and X, Y, Z values,
 * the target point's N, E, H values, two residuals, and the names of both points. It is a plain
 * Serializable value object. Numeric fields start at 0 and the names stay null until they are set.
 */
package com.garrobex.databases;

import java.io.Serializable;

/***
 * 控制点参数数据对象
 *   源点的 B L H 及 X Y Z
 *   目标点的 N E H
 *   残差以及源点、目标点的点名
 */
public class PointParameter implements Serializable {

    /**
     * Fixed, so data serialized before a compatible change to the class can still be read back.
     */
    private static final long serialVersionUID = 4603642343377807741L;
    /**** 源点参数  */
    private double source_B = 0;
    private double source_L = 0;
    private double source_H = 0;
    private double source_X = 0;
    private double source_Y = 0;
    private double source_Z = 0;

    private double target_N = 0;
    private double target_E = 0;
    private double target_H = 0;

    /** 残差 */
    private double residual_H =0;
    private double residual_V =0;
    /**原始点名*/
    private String source_PointName;
    /**目标点名称*/
    private String target_PointName;


    /**
     * Sets every numeric field to 0 again, matching the field initializers; the two point names
     * stay null.
     */
    public PointParameter(){
        this.source_B = 0;
        this.source_L = 0;
        this.source_H = 0;
        this.source_X = 0;
        this.source_Y = 0;
        this.source_Z = 0;

        this.target_N = 0;
        this.target_E = 0;
        this.target_H = 0;

        this.residual_H =0;
        this.residual_V =0;

    }
    /**
     * Sets the nine coordinates only; the residuals keep their initial 0 and the names stay null
     * until their setters are called. X, Y and Z can be given only here, because the class has no
     * accessor for them.
     */
    public PointParameter(double sourceB , double sourceL , double sourceH ,
    double sourceX , double sourceY ,double sourceZ , double targetN,double targetE,
    double targetH){
        this.source_B = sourceB;
        this.source_L = sourceL;
        this.source_H = sourceH;
        this.source_X = sourceX;
        this.source_Y = sourceY;
        this.source_Z = sourceZ;

        this.target_N = targetN;
        this.target_E = targetE;
        this.target_H = targetH;
    }
    // get 方法

    public double getResidual_H() {
        return residual_H;
    }

    public double getResidual_V() {
        return residual_V;
    }

    public double getSource_B() {
        return source_B;
    }

    public double getSource_H() {
        return source_H;
    }

    public double getSource_L() {
        return source_L;
    }

    public String getSource_PointName() {
        return source_PointName;
    }

    public double getTarget_E() {
        return target_E;
    }

    public double getTarget_H() {
        return target_H;
    }



    public double getTarget_N() {
        return target_N;
    }

    public String getTarget_PointName() {
        return target_PointName;
    }



    // set方法


    public void setResidual_H(double residual_H) {
        // Stored as given, without checks.
        this.residual_H = residual_H;
    }

    public void setResidual_V(double residual_V) {
        this.residual_V = residual_V;
    }

    public void setSource_B(double source_B) {
        this.source_B = source_B;
    }


    public void setSource_H(double source_H) {
        this.source_H = source_H;
    }

    public void setSource_L(double source_L) {
        this.source_L = source_L;
    }

    public void setSource_PointName(String source_PointName) {
        this.source_PointName = source_PointName;
    }


    public void setTarget_E(double target_E) {
        this.target_E = target_E;
    }

    public void setTarget_H(double target_H) {
        this.target_H = target_H;
    }

    public void setTarget_N(double target_N) {
        this.target_N = target_N;
    }

    public void setTarget_PointName(String target_PointName) {
        this.target_PointName = target_PointName;
    }
}
