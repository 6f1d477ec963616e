/*
 * Describes a line style as a width, a color value and a dash pattern given as a comma-separated
 * string. Equality compares all three. getDashFloatPattern turns the string into the float array
 * that the line's drawer can use.
 */
package com.garrobex.symbol;

import com.garrobex.constants.SymbolType;

public class LineSymbol implements Symbol {
	private static final long serialVersionUID = 6585480870762591903L;
	protected float mLineWidth = 1.0f;
	/**
	 * Only a default; the constructor always overwrites it.
	 */
	protected int mLineColor = android.R.color.black;
	protected String mDashPattern = "";
	
	public LineSymbol(float lineWidth,int lineColor,String dashPattern){
		this.mLineWidth = lineWidth;
		this.mLineColor = lineColor;
		this.mDashPattern = dashPattern;
	}
	
	@Override
	public boolean equals(Object o) {
		LineSymbol ls = (LineSymbol)o;
		// Width is compared with ==, so values must match exactly.
		if(mLineColor == ls.mLineColor && mLineWidth == ls.mLineWidth && mDashPattern.equals(ls.mDashPattern))
			return true;
		return false;
	}
	
	/**
	 * Parses the dash string, so "2,2" gives {2, 2} and " 32, 8" gives {32, 8} after trimming. An
	 * empty string, a single value such as "5", or any entry that is not a number gives null.
	 */
	public float[] getDashFloatPattern(){
		if(mDashPattern.trim().length() > 0){
			String ss[] = mDashPattern.split(",");
			if(ss.length > 1){
				float pat[] = new float[ss.length];
				for(int i=0;i<ss.length;i++){
					try{
						pat[i] = Float.parseFloat(ss[i].trim());
					}catch(NumberFormatException e){
						return null;
					}
				}
				return pat;
			}
		}
		return null;
	}
	
	public String getDashPattern() {
		return mDashPattern;
	}
	
	public int getLineColor() {
		return mLineColor;
	}
	
	public float getLineWidth() {
		return mLineWidth;
	}


	@Override
	public SymbolType getSymbolType() {
		return SymbolType.LINE;
	}


	public void setDashPattern(String dashPattern) {
		this.mDashPattern = dashPattern;
	}


	public void setLineColor(int lineColor) {
		this.mLineColor = lineColor;
	}


	public void setLineWidth(float lineWidth) {
		this.mLineWidth = lineWidth;
	}

}
