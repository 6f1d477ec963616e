/*
 * Lets enums expose a numeric index and a display-name string resource.
 */
package com.garrobex.constants;

public interface IEnum {

	public int getIndexId();
	public int getNameResId();
}
