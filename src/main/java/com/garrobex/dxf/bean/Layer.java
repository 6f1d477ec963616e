package com.garrobex.dxf.bean;

import com.garrobex.dxf.pojo.Entity;

/**
 * DXF 图层表项 LAYER
 */
public class Layer extends Entity {
    public String name = "";
    public String colornum = "";   // 负值: 图层关闭
    public String lstyle = "";
    public String lwidth = "";
}
