/*
 * Holds a TEXT or MTEXT entity's layer, string, insertion point, height and rotation.
 */
package com.garrobex.dxf.bean;

import com.garrobex.dxf.pojo.Entity;

/**
 * DXF 文字 TEXT / MTEXT
 */
public class Text extends Entity {
    public String LName = "";
    public String Value = "";
    public double PointX;
    public double PointY;
    public double Height;
    public double rotate;
}
