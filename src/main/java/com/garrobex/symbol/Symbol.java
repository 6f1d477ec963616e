/*
 * Common type for point, line and polygon styles, each reporting its kind.
 */
package com.garrobex.symbol;

import com.garrobex.constants.SymbolType;

public interface Symbol {
	public SymbolType getSymbolType();
}
