/*
 * Pairs one DXF group code with its value, which is stored untyped as an Object.
 */
package com.garrobex.dxf.pojo;

/**
 * DXF 组码 + 值（文件中各占一行）
 */
public class Data {
    public int code;
    public Object data;

    public Data(int code, Object data) {
        this.code = code;
        this.data = data;
    }
}
