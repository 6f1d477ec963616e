/*
 * Maps a TbControlPoint row as an AbstractPoint that always reports PointType.PT_KZD, both as
 * getPointType's index and from getPointEnumType. Both constructors stamp the time with the
 * current clock as a java.sql.Date; the four-argument one first passes name, code, position and
 * coordinate type to AbstractPoint.
 */
package com.garrobex.databases;

import com.garrobex.constants.CoordType;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;

import java.sql.Date;

import org.xutils.db.annotation.Table;

/**
 * @Description 表 TbControlPoint
 * @Detail  
 * 控制点表
*/
 
@Table(name="TbControlPoint")
public class PointControlPoint extends AbstractPoint {
	@Override
	public Integer getPointType() {
		return PointType.PT_KZD.getIndexId();
	}

	@Override
	public PointType getPointEnumType() {
		return PointType.PT_KZD;
	}
	
	public PointControlPoint() {
		this.setTime(new Date(System.currentTimeMillis()));
	}
	public PointControlPoint(String strName, String strCode, Position3d pos, CoordType baseType) {
		super(strName, strCode, pos, baseType);
		this.setTime(new Date(System.currentTimeMillis()));
	}
}
