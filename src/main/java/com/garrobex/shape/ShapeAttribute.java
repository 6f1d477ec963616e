/*
 * One dbf column; the reader fills it from a field descriptor and the writer uses it to size and
 * format fixed-width fields.
 */
package com.garrobex.shape;

// dbf 属性列：列名、Java类型（String/Integer/Long/Double/Float/Boolean/Date）、长度、小数位
public class ShapeAttribute {

    public String field_name;
    public Class<?> field_type;
    public int field_length;
    public int field_decimal;

    public ShapeAttribute(String name, Class<?> type, int len, int dec) {
        field_name = name;
        field_type = type;
        field_length = len;
        field_decimal = dec;
    }
}
