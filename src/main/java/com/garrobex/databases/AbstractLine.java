/*
 * Defines the database columns shared by two line tables through xUtils @Column mappings, with
 * plain getters and setters that do no checks of their own.
 */
package com.garrobex.databases;

import java.io.Serializable;

import org.xutils.db.annotation.Column;

/**
 * 线表（TbConnectLine、TbStraightLine）的公共字段
 */
abstract public class AbstractLine implements Serializable {

    private static final long serialVersionUID = 3921582146731906529L;
    /**
     * LineName is the id column and is declared NOT NULL UNIQUE, so the column constraint rejects
     * a null name or a second line with the same name.
     */
    @Column(name = "LineName", isId = true, property = "NOT NULL UNIQUE")
    private String LineName;    // 线名称
    @Column(name = "Type")
    private int Type;           // 线类型 0..3
    @Column(name = "Way")
    private int Way;            // 方式
    @Column(name = "Length")
    private double Length;      // 长度，米
    @Column(name = "Describe")
    private String Describe;    // 描述

    public String getLineName() {
        return LineName;
    }

    public void setLineName(String lineName) {
        LineName = lineName;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getWay() {
        return Way;
    }

    public void setWay(int way) {
        Way = way;
    }

    public double getLength() {
        return Length;
    }

    public void setLength(double length) {
        Length = length;
    }

    public String getDescribe() {
        return Describe;
    }

    public void setDescribe(String describe) {
        Describe = describe;
    }
}
