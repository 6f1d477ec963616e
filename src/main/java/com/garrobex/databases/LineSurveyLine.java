/*
 * Maps one row of the TbConnectLine table and keeps the line's points as JSON text in its
 * Parameter column. Para is the in-memory form of that text: fromGson parses a Parameter string
 * into a Para whose arrayPoint list holds the points in order, and the index-based getters and
 * setters read or change one point. toGson turns the Para back into text, which must be passed to
 * setParameter for the change to reach the row, so editing a Para alone never changes the stored
 * line.
 */
package com.garrobex.databases;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.Position3d;
import com.garrobex.coordinate.SurveyLineParam;

import java.util.ArrayList;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * @Description 表 TbConnectLine
 * @Detail  
 * 连线表：线上各点信息以JSON形式存储于Parameter字段中
*/ 
@Table(name="TbConnectLine")
public class LineSurveyLine extends AbstractLine {
	/**
	 * Line code; LineSurveyLineDao groups rows by it and rewrites it with a plain UPDATE
	 * statement.
	 */
	@Column(name="Code")
	private String code;
	/**
	 * JSON text of a Para, written by Para.toGson and read back with Para.fromGson; within this
	 * class it is the only place the line's points are kept.
	 */
	@Column(name="Parameter")
	private String parameter;
	
	public LineSurveyLine() {}
	
	public String getCode() {
		return code;
	}

	public String getParameter() {
		return parameter;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
	
	public static class Para {
		/**
		 * One vertex of the line: getStartPos and getStopPos return pointLat, pointLon and
		 * pointHeight for CoordType.CT_BLH, and pointX, pointY and pointH for any other type.
		 */
		public static class Point {
			public double bulge;
			public double pointH;
			public double pointHeight;
			public double pointLat;
			public double pointLon;
			public double pointX;
			public double pointY;
			public String sCode;
			public String sName;			
		}
		
		/**
		 * Static, so one instance is built when the class loads and shared by every Para;
		 * SurveyLineParam is registered on it as the type adapter for SurveyLineParam values.
		 */
		private static Gson gson;
		
		static {
			gson = new GsonBuilder().registerTypeAdapter(SurveyLineParam.class, new SurveyLineParam()).create();
		}
		
		public static Para fromGson(String para) {
			return gson.fromJson(para, Para.class);
		}
		public String toGson() {
			return gson.toJson(this);
		}
		
		/**
		 * Points in line order; LineSurveyLineDao measures Length over consecutive entries, so the
		 * position a point is inserted at changes the line's length.
		 */
		public ArrayList<Point> arrayPoint = new ArrayList<Point>();

		/**
		 * Each index getter returns 0, or an empty string for text fields, when index is at or
		 * past the end of arrayPoint instead of reading the list.
		 */
		public double getPointBulge(int index){
			if (index>=arrayPoint.size()) {
				return 0;
			}
			return arrayPoint.get(index).bulge;
		}
		public String getPointCode(int index){
			if (index>=arrayPoint.size()) {
				return "";
			}
			return arrayPoint.get(index).sCode;
		}
		public double getPointH(int index){
			if (index>=arrayPoint.size()) {
				return 0;
			}
			return arrayPoint.get(index).pointH;
		}
		public double getPointHeight(int index){
			if (index>=arrayPoint.size()) {
				return 0;
			}
			return arrayPoint.get(index).pointHeight;
		}
		public double getPointLat(int index){
			if (index>=arrayPoint.size()) {
				return 0;
			}
			return arrayPoint.get(index).pointLat;
		}
		public double getPointLon(int index){
			if (index>=arrayPoint.size()) {
				return 0;
			}
			return arrayPoint.get(index).pointLon;
		}
		public String getPointName(int index){
			if (index>=arrayPoint.size()) {
				return "";
			}
			return arrayPoint.get(index).sName;
		}
		public double getPointX(int index){
			if (index>=arrayPoint.size()) {
				return 0;
			}
			return arrayPoint.get(index).pointX;
		}
		public double getPointY(int index){
			if (index>=arrayPoint.size()) {
				return 0;
			}
			return arrayPoint.get(index).pointY;
		}
		/**
		 * Builds a new Position3d from the point at index, or returns null when index is at or
		 * past the end; CT_BLH yields (lat, lon, height) and any other type yields (X, Y, H).
		 */
		public Position3d getStartPos(CoordType positionType,int index){
			if (index>=arrayPoint.size()) {
				return null;
			}
			if (positionType == CoordType.CT_BLH) {
				return new Position3d(arrayPoint.get(index).pointLat,arrayPoint.get(index).pointLon,arrayPoint.get(index).pointHeight);
			} else {
				return new Position3d(arrayPoint.get(index).pointX,arrayPoint.get(index).pointY,arrayPoint.get(index).pointH);
			}
		}
		/**
		 * Same selection as getStartPos; the caller chooses which point serves as the stop through
		 * index.
		 */
		public Position3d getStopPos(CoordType type,int index){
			if (index>=arrayPoint.size()) {
				return null;
			}
			if (type == CoordType.CT_BLH) {
				return new Position3d(arrayPoint.get(index).pointLat,arrayPoint.get(index).pointLon,arrayPoint.get(index).pointHeight);
			} else {
				return new Position3d(arrayPoint.get(index).pointX,arrayPoint.get(index).pointY,arrayPoint.get(index).pointH);
			}
		}
		/**
		 * Each index setter changes only the Point object in arrayPoint and ignores an index at or
		 * past the end; toGson and setParameter must follow for the change to be kept.
		 */
		public void setPointBulge(double bulge,int index){
			if (index>=arrayPoint.size()) {
				return;
			}
			arrayPoint.get(index).bulge = bulge;
		}
		public void setPointCode(String code,int index){
			if (index>=arrayPoint.size()) {
				return;
			}
			arrayPoint.get(index).sCode = code;
		}
		public void setPointH(double h,int index){
			if (index>=arrayPoint.size()) {
				return;
			}
			arrayPoint.get(index).pointH = h;
		}
		public void setPointHeight(double height,int index){
			if (index>=arrayPoint.size()) {
				return;
			}
			arrayPoint.get(index).pointHeight = height;
		}
		public void setPointLat(double lat,int index){
			if (index>=arrayPoint.size()) {
				return;
			}
			arrayPoint.get(index).pointLat = lat;
		}
		public void setPointLon(double lon,int index){
			if (index>=arrayPoint.size()) {
				return;
			}
			arrayPoint.get(index).pointLon = lon;
		}
		public void setPointName(String name,int index){
			if (index>=arrayPoint.size()) {
				return;
			}
			arrayPoint.get(index).sName = name;
		}
		public void setPointX(double n,int index){
			if (index>=arrayPoint.size()) {
				return;
			}
			arrayPoint.get(index).pointX = n;
		}
		public void setPointY(double y,int index){
			if (index>=arrayPoint.size()) {
				return;
			}
			arrayPoint.get(index).pointY = y;
		}
	}
}
