/*
 * The TABLES section, to which table elements are added as children.
 */
package com.garrobex.dxf.pojo;

public class Tables extends Section {

	public Tables() {
		super("TABLES");
	}

	public void addTable(Table t) throws UnexpectedElement {
		AddElement(t);
	}
}
