/*
 * Maps one row of the pattern_bitmaps table: pattern_id is the id column used by
 * PatternBitmapDao.QueryBitmapByID, bitmap holds raw bytes and full_color is a flag beside them.
 * Fields are set only through the three-argument constructor.
 */
package com.garrobex.databases;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * @Description 表 pattern_bitmaps
 * @Detail  
	1 Integer pattern_id
	2 Boolean full_color //= 是否全色
	3 byte[]  bitmap
*/ 
@Table(name="pattern_bitmaps")
public class PatternBitmap {
	@Column(name = "pattern_id",property = "NOT NULL UNIQUE",isId = true)
	Integer pattern_id;
	@Column(name="full_color")
	Boolean full_color;
	@Column(name="bitmap")
	byte[] bitmap;
	
	public PatternBitmap() {}
	public PatternBitmap(Integer id, Boolean fullColor, byte[] map) {
		this.pattern_id = id;
		this.full_color = fullColor;
		this.bitmap = map;
	}
	
	public byte[] getBitmap() {
		return bitmap;
	}
	public Boolean getFull_color() {
		return full_color;
	}
	public Integer getPattern_id() {
		return pattern_id;
	}
}
