/*
 * Items and attribute columns keep insertion order, and the getters return the live lists. Both
 * reader and writer match item i with dbf record i.
 */
package com.garrobex.shape;

import java.util.ArrayList;
import java.util.List;

// 一个shapefile的内容：图形类型、图形记录（.shp）、属性列（.dbf）
public class ShapeDataset {

    private int type;
    private List<ShapeItem> items = new ArrayList<ShapeItem>();
    private List<ShapeAttribute> attributes = new ArrayList<ShapeAttribute>();

    public ShapeDataset(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void addItem(ShapeItem item) {
        items.add(item);
    }

    public List<ShapeItem> getItems() {
        return items;
    }

    public void addAttribute(ShapeAttribute attribute) {
        attributes.add(attribute);
    }

    public List<ShapeAttribute> getAttributes() {
        return attributes;
    }
}
