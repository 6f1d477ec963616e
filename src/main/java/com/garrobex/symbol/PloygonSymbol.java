/*
 * Describes a polygon fill as either a solid color or a pattern bitmap, with mUsedPattern choosing
 * which one applies. Equality checks the flag first and then compares only the part the flag
 * selects, so two pattern symbols with different colors can still be equal.
 */
package com.garrobex.symbol;

import com.garrobex.constants.SymbolType;
import com.garrobex.databases.PatternBitmap;

public class PloygonSymbol implements Symbol {
	protected int mFillColor = android.R.color.holo_orange_light;
	protected boolean mUsedPattern = false;

	protected PatternBitmap mPatternBitmap;
	
	public PloygonSymbol(int color){
		mFillColor = color;
		mUsedPattern = false;
		mPatternBitmap = null;
	}
	
	/**
	 * Leaves mFillColor at its default value.
	 */
	public PloygonSymbol(PatternBitmap binaryBitmap)
	{
		mPatternBitmap = binaryBitmap;
		mUsedPattern = true;
	}
	
	@Override
	public boolean equals(Object o) {
		PloygonSymbol ls = (PloygonSymbol)o;
		
		if(this.mUsedPattern != ls.mUsedPattern){
			return false;
		}else{
			if(this.mUsedPattern){
				// Compares the bitmaps by reference, not with equals.
				if(this.mPatternBitmap != ls.mPatternBitmap){
					return false;
				}else{
					return true;
				}
			}else{
				if(this.mFillColor != ls.mFillColor){
					return false;
				}else{
					return true;
				}
			}
		}
	}
	
	public int getFillColor() {
		return mFillColor;
	}
	
	public PatternBitmap getPatternBitmap() {
		return mPatternBitmap;
	}

	@Override
	public SymbolType getSymbolType() {
		return SymbolType.PLOYGON;
	}

	public boolean isUsedPattern() {
		return mUsedPattern;
	}

	public void setFillColor(int fillColor) {
		this.mFillColor = fillColor;
	}

	public void setPatternBitmap(PatternBitmap patternDrawable) {
		this.mPatternBitmap = patternDrawable;
	}
	
	public void setUsedPattern(boolean usedPattern) {
		this.mUsedPattern = usedPattern;
	}

}
