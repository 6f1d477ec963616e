/*
 * Base of every shape record: holds a type code from the constants below and an attribute map
 * keyed by column name, which the dbf reader fills and the writer looks up.
 */
package com.garrobex.shape;

import java.util.HashMap;
import java.util.Map;

// 图形记录的基类：类型编号（ESRI Shapefile 规范）+ 属性（dbf 中的一行）
public abstract class ShapeItem {

    public static final int TYPE_NULL_SHAPE = 0;
    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYLINE = 3;
    public static final int TYPE_POLYGON = 5;
    public static final int TYPE_MULTIPOINT = 8;
    public static final int TYPE_POINT_M = 21;
    public static final int TYPE_POLYLINE_M = 23;

    private int type;
    /**
     * Starts empty, so getAttribute returns null before any setAttribute; setAttribute stores the
     * given map itself rather than a copy.
     */
    private Map<String, Object> attribute = new HashMap<String, Object>();

    public ShapeItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    // 记录长度（字节）
    public abstract int getDataLength();

    // 外包矩形，空图形返回null
    public abstract BoundingBox getBound();

    public void setAttribute(Map<String, Object> attribute) {
        this.attribute = attribute;
    }

    public Object getAttribute(String name) {
        return attribute.get(name);
    }
}
