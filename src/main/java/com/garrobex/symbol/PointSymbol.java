/*
 * Wraps one SymbolBitmap as a point style. Two point symbols are equal when their bitmaps report
 * the same id from getSymbol_id, whatever else differs.
 */
package com.garrobex.symbol;

import com.garrobex.constants.SymbolType;
import com.garrobex.databases.SymbolBitmap;

public class PointSymbol implements Symbol {
	protected SymbolBitmap mSymbolBitmap;
	
	public PointSymbol(SymbolBitmap symbolBitmap)
	{
		mSymbolBitmap = symbolBitmap;
	}
	
	@Override
	public boolean equals(Object o) {
		PointSymbol ls = (PointSymbol)o;
		if(mSymbolBitmap.getSymbol_id() == ls.mSymbolBitmap.getSymbol_id())
			return true;
		return false;
	}
	
	public SymbolBitmap getSymbolBitmap() {
		return mSymbolBitmap;
	}

	@Override
	public SymbolType getSymbolType() {
		return SymbolType.POINT;
	}

	public void setSymbolBitmap(SymbolBitmap symbolBitmap) {
		this.mSymbolBitmap = symbolBitmap;
	}
	
}
