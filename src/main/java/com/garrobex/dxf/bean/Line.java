/*
 * Holds one LINE's layer name, start and end points, colour number and line width as file text,
 * each empty until set.
 */
package com.garrobex.dxf.bean;

import com.garrobex.dxf.pojo.Entity;

/**
 * DXF 直线 LINE（数值保留文件中的文字）
 */
public class Line extends Entity {
    public String LName = "";
    public String StartX = "";
    public String StartY = "";
    public String StartZ = "";
    public String EndX = "";
    public String EndY = "";
    public String EndZ = "";
    public String colornum = "";
    public String lwidth = "";
}
