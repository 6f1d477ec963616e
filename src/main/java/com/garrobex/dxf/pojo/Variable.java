/*
 * Builds a header variable as two Data entries in the inherited data list: the name under group
 * code 9, then the value under the group code valueType.
 */
package com.garrobex.dxf.pojo;

/**
 * "$" [group code 9]+Variable name
 * ""    [group code]+Variable value
 */
public class Variable extends Element {
	private Data startTag = new Data(0, 0);
	private Data endTag = new Data(0, 0);
	
	public Variable(String varible, int valueType, Object object) {
		super();
		data.add(new Data(9, varible));
		data.add(new Data(valueType, object));
	}
	/**
	 * Index 1 holds the value because the constructor adds the name first.
	 */
	public Object getValue() {
		return data.get(1).data;
	}
	public String getVarName() {
		return (String) data.get(0).data;
	}
}
