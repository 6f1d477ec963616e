/*
 * Holds a shared library of point, line and polygon symbols in static lists. InitSymbolLibrary
 * must run before any other method here, because the lists stay null until it runs. Point symbols
 * come from the bitmaps for the screen's density level. Line symbols cover every pattern, width
 * and color combination. Polygon symbols are the solid colors followed by the stored pattern
 * bitmaps. The Create methods return shared instances taken by fixed or random index, so a setter
 * called on one result changes it for every holder.
 */
package com.garrobex.symbol;

import android.content.Context;
import android.util.Log;

import com.garrobex.constants.PointType;
import com.garrobex.constants.SymbolType;
import com.garrobex.databases.PatternBitmap;
import com.garrobex.databases.PatternBitmapDao;
import com.garrobex.databases.SymbolBitmap;
import com.garrobex.databases.SymbolBitmapDao;
import com.garrobex.utils.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SymbolFactory {

	private static List<Symbol> mPointSymbol = null;
	private static List<Symbol> mLineSymbol = null;
	private static List<Symbol> mPloygonSymbol = null;
	private static final String TAG = SymbolFactory.class.getSimpleName();
	
	// 根据字面颜色设置随机颜色
	private static String mLineRandomColor[]={
		"#FFF32110","#FF7EF310","#FF1045F3","#FFB710F3","#FF10C9F3","#FF0B0A0B"
	};
	
	private static String mLinePattern[]={
		"","2,2","32,8"
	};
	
	private static int mLineWidth[]={
		2,4,8
	};
	
	private static String mPloygonRandomColor[] = {
		"#FFFFB6C1","#FFF9DDCA","#FFFFE4B5","#FFE5F9CA","#FFCAF9CD","#FFDDDDDD","#FFB0E0E6"
		,"#FFEE7766","#FF4E9DF1","#FFDCCAF9","#FF008000","#FFB9F860"
		,"#FFFF8040","#FF60DFF8","#FFFF0080","#FF808040","#FFF8F109","#FFED09F8"
	};
	
	/**
	 * CreateRandomPointSymbol draws from indices 0 to 35, so the level's bitmap list needs at
	 * least 36 entries.
	 */
	private final static int mBitmapGroupNum = 36;
	private static int mCurPtSymbolLevel = 2;
	
	
	public static LineSymbol CreateActiveStakeOutLineSymbol(Context context)
	{
		// Line list order is pattern, then width, then color, with 18 entries per pattern. Index
		// 36 works out as 36/18 = 2 with remainder 0: pattern "32,8", base width 2 and color
		// "#FFF32110".
		LineSymbol ls = (LineSymbol) mLineSymbol.get(36) ;
		return ls;
	}	
	
	public static PointSymbol CreatePointSymbol(PointType pointType) 
	{
		PointSymbol ps = (PointSymbol) mPointSymbol.get(1) ;
		PointSymbol ps_defined = null;
		// Each point type maps to a fixed position in the point list, and any type not listed gets
		// index 4. What each index shows depends on the order in which the DAO query returns the
		// bitmaps.
		switch(pointType)
		{
		case PT_JZD:
			ps_defined = (PointSymbol) mPointSymbol.get(2) ;
			break;
			
		case PT_JRD:
			ps_defined = (PointSymbol) mPointSymbol.get(3) ;
			break;
			
		case PT_LXD:
			ps_defined = (PointSymbol) mPointSymbol.get(5) ;
			break;
			
		case PT_JSD:
			ps_defined = (PointSymbol) mPointSymbol.get(8) ;
			break;
		case PT_KZD:
			ps_defined = (PointSymbol) mPointSymbol.get(14) ;
			break;
			
		case PT_FYD:
			ps_defined = (PointSymbol) mPointSymbol.get(20) ;
			break;
			
		case PT_FYCJD:
			ps_defined = (PointSymbol) mPointSymbol.get(19) ;
			break;
			
			default:
				ps_defined = (PointSymbol) mPointSymbol.get(4) ;
				break;
		}
		
		return ps_defined;
	}
	
	public static LineSymbol CreateRandomLineSymbol()
	{
		int color_size = mLineRandomColor.length;
		int width_size = mLineWidth.length;
		
		Random r = new Random();
		// 6 colors times 3 widths gives nextInt(18), which covers only indices 0 to 17, the block
		// with the empty dash pattern, so random lines are always solid.
		int i = r.nextInt(color_size * width_size);
		LineSymbol ls = (LineSymbol) mLineSymbol.get(i) ;
		return ls;
	}
	
	public static PloygonSymbol CreateRandomPloygonSymbol()
	{
		int color_size = mPloygonRandomColor.length;
		
		Random r = new Random();
		// Picks among the 18 solid colors only, because the pattern-bitmap symbols come after them
		// in the list.
		int i = r.nextInt(color_size);
		PloygonSymbol bs= (PloygonSymbol) mPloygonSymbol.get(i) ;
		
		return bs;
	}
	
	public static PointSymbol CreateRandomPointSymbol()
	{
		Random r = new Random();
		int i = r.nextInt(mBitmapGroupNum);
		PointSymbol ps = (PointSymbol) mPointSymbol.get(i) ;
		return ps;
	}
	
	public static Symbol CreateRandomSymbol(SymbolType symbolType) 
	{
		Symbol s = null;
		switch(symbolType)
		{
		case POINT:
			s = CreateRandomPointSymbol();
			break;
		case LINE:
			s = CreateRandomLineSymbol();
			break;
		case PLOYGON:
			s = CreateRandomPloygonSymbol();
			break;
		// Any other type leaves s null.
		default:
			break;
		}
		return s;
	}
	
	public static List<LineSymbol> CreateStakeOutLineSymbol() {
		List<LineSymbol> lineSymbols = new ArrayList<LineSymbol>();
		
		// With 6 colors per width, index 10 is width 4 with color "#FF10C9F3", and 6 and 7 are
		// width 4 with the first two colors, all solid.
		lineSymbols.add((LineSymbol)mLineSymbol.get(10));
		lineSymbols.add((LineSymbol)mLineSymbol.get(6));
		lineSymbols.add((LineSymbol)mLineSymbol.get(7));
		
		return lineSymbols;
	}

	public static List<PointSymbol> CreateStakeOutPointSymbol() {
		List<PointSymbol> pointSymbols = new ArrayList<PointSymbol>();
		
		// Indices 20 and 19 are the same instances that CreatePointSymbol returns for PT_FYD and
		// PT_FYCJD.
		pointSymbols.add((PointSymbol)mPointSymbol.get(18));
		pointSymbols.add((PointSymbol)mPointSymbol.get(20));
		pointSymbols.add((PointSymbol)mPointSymbol.get(19));
		
		return pointSymbols;
	}

	public static void InitSymbolLibrary(Context context)
	{
		// The level must be known before the bitmap query, which filters by it.
		mCurPtSymbolLevel = getSymbolLevel(context);
		
		mPointSymbol = new ArrayList<Symbol>();
		SymbolBitmapDao symbolBitmapDao = new SymbolBitmapDao();
		List<SymbolBitmap> listSymbol = symbolBitmapDao.QueryBitmapByLevel(mCurPtSymbolLevel);
		int size = listSymbol.size();
		for (int i= 0; i < size; i++) {
			PointSymbol ps = new PointSymbol(listSymbol.get(i));
			mPointSymbol.add(ps);
		}
		
		mLineSymbol = new ArrayList<Symbol>();
		for(int w=0;w < mLinePattern.length;w++){
			for(int j=0;j<mLineWidth.length;j++){
				float lineWidth = mLineWidth[j];
				// Converts the base width using scaledDensity, so width 4 at scaledDensity 2.0
				// becomes 8.
				lineWidth *= context.getResources().getDisplayMetrics().scaledDensity;
				
				// Builds 3 × 3 × 6 = 54 line symbols in all.
				for(int i=0;i<mLineRandomColor.length;i++){
					int color = Utilities.String2Color(mLineRandomColor[i]);
					LineSymbol sl = new LineSymbol(lineWidth,color, mLinePattern[w]);
					mLineSymbol.add(sl);
				}
			}
		}
		
		mPloygonSymbol = new ArrayList<Symbol>();
		for(int i=0;i<mPloygonRandomColor.length;i++){
			int color = Utilities.String2Color(mPloygonRandomColor[i]);
			PloygonSymbol ps = new PloygonSymbol(color);
			mPloygonSymbol.add(ps);
		}

		PatternBitmapDao pbd = new PatternBitmapDao();
		List<PatternBitmap> listBitmap = pbd.QueryAllBitmap();
		size = listBitmap.size();
		// Pattern symbols get indices from 18 upward, after the solid colors.
		for(int i=0;i<size;i++){
			PloygonSymbol ps = new PloygonSymbol(listBitmap.get(i));
			mPloygonSymbol.add(ps);
		}
		
		String s = String.format("PointSymbol %d,LineSymbol %d,PloygonSymbol %d",
				mPointSymbol.size(),mLineSymbol.size(),mPloygonSymbol.size());
		Log.d(TAG, s);
	}

	public static int getSymbolLevel(Context context) {
		int level;
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		// Maps dpi to a level: below 160 gives 0, 160 to 240 gives 1, 241 to 320 gives 2, 321 to
		// 479 gives 3, and 480 or more gives 4. For example, 320 gives 2 and 480 gives 4.
		if (dpi < 160)
			level = 0;
		else if (dpi >= 160 && dpi <= 240)
			level = 1;
		else if (dpi > 240 && dpi <= 320)
			level = 2;
		else if (dpi > 320 && dpi < 480)
			level = 3;
		else
			level = 4;

		Log.d(TAG, "SymbolLevel ========" + level);
		return level;
	}
	
	/**
	 * Returns the live internal list, not a copy. Any type other than POINT or LINE, including
	 * null, gets the polygon list.
	 */
	public static List<Symbol> getSymbolList(SymbolType st)
	{
		if(st == SymbolType.POINT)
			return mPointSymbol;
		else if(st == SymbolType.LINE)
			return mLineSymbol;
		else 
			return mPloygonSymbol;
	}
}
