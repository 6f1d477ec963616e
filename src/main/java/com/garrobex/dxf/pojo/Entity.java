package com.garrobex.dxf.pojo;

/**
 * DXF 实体（ENTITIES 段中的 0/类型名 + 8/图层 ...）
 */
public class Entity extends Element {
    // 在图层中的序号（显示时赋值）
    public int iIndex;

    public Entity() {
    }

    public Entity(String name, String layer) {
        startTag = new Data(0, name);
        data.add(new Data(8, layer));
    }
}
