/*
 * Reads pattern_bitmaps through a DbManager held in a static field, so every constructor call
 * replaces the manager for all instances with DataBaseHelper.GetProjectDb(). QueryAllBitmap falls
 * back to an empty list and QueryBitmapByID to null when the manager is null or a DbException is
 * caught.
 */
package com.garrobex.databases;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * @Description pattern_bitmaps 表的操作接口
 * @Detail 对表 pattern_bitmaps 的查询操作
*/ 
public class PatternBitmapDao {
	private static DbManager dbm = null;
	
	public PatternBitmapDao() {
		dbm = DataBaseHelper.GetProjectDb();
	}
	
	public List<PatternBitmap> QueryAllBitmap(){
		List<PatternBitmap> code = new ArrayList<PatternBitmap>();
		if(dbm != null){
			try {
				 code = dbm.findAll(PatternBitmap.class);
			} catch (DbException e) {
				e.printStackTrace();
			}  
		}
		return code;
	}
	public PatternBitmap QueryBitmapByID(int patternID){
		PatternBitmap code = null;
		if(dbm != null){
			try {
				 code = dbm.findById(PatternBitmap.class, patternID);
			} catch (DbException e) {
				e.printStackTrace();
			}  
		}
		return code;
	}
	
}
