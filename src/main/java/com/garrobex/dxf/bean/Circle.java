/*
 * Holds one CIRCLE's layer name, centre, radius and line width as file text, each empty until set.
 */
package com.garrobex.dxf.bean;

import com.garrobex.dxf.pojo.Entity;

/**
 * DXF 圆 CIRCLE（数值保留文件中的文字）
 */
public class Circle extends Entity {
    public String LName = "";
    public String CenterX = "";
    public String CenterY = "";
    public String CenterZ = "";
    public String Radius = "";
    public String lwidth = "";
}
