/*
 * Checked exception that Element.AddReplace throws for a group code outside its acceptance list.
 */
package com.garrobex.dxf.pojo;

/**
 * 元素不接受的组码
 */
public class UnexpectedElement extends Exception {
    public UnexpectedElement(String message) {
        super(message);
    }
}
