/*
 * Holds one ARC's layer name, centre, radius, start and end angles, and line width as file text,
 * each empty until set.
 */
package com.garrobex.dxf.bean;

import com.garrobex.dxf.pojo.Entity;

/**
 * DXF 圆弧 ARC（数值保留文件中的文字）
 */
public class Arc extends Entity {
    public String LName = "";
    public String CenterX = "";
    public String CenterY = "";
    public String CenterZ = "";
    public String Radius = "";
    public String SAngle = "";   // 起始角（度）
    public String EAngle = "";   // 终止角（度）
    public String lwidth = "";
}
