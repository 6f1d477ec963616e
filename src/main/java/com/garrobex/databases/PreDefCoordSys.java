/*
 * Maps one predefined coordinate system, grouped by continent and country, to a row of
 * TbPreDefCoordSys, with plain getters and setters.
 */
package com.garrobex.databases;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="TbPreDefCoordSys")
public class PreDefCoordSys{
	/**
	 * Continent and Country are declared NOT NULL; the no-argument constructor sets every field to
	 * a string, so a new object starts with no null field.
	 */
	@Column(name="Continent",property="NOT NULL")
	String strContinent;
	@Column(name="Country",property="NOT NULL")
	String strCountry;
	@Column(name="CoordsysName")
	String strcoordsysName;
	@Column(name="CoordsysValue")
	String strcoordsysValue;
	
	public PreDefCoordSys(){
		strContinent ="";
		strCountry ="";
		strcoordsysName="";
		strcoordsysValue="";
	}
	/**
	 * The region argument is stored in the Country column, and GetRegion and SetRegion read and
	 * write that same field.
	 */
	public PreDefCoordSys(String continent,String region,String CoordSysName,String CoordsySValue){
		this.strContinent = continent;
		this.strCountry = region;
		this.strcoordsysName = CoordSysName;
		this.strcoordsysValue = CoordsySValue;
	}
	
	public String GetContinent(){
		return strContinent;
	}
	
	public String GetCoordSysName(){
		return this.strcoordsysName;
	}
	
	public String GetCoordSysValue(){
		return this.strcoordsysValue;
	}
	
	public String GetRegion(){
		return this.strCountry;
	}
	
	public void SetContinent(String continent){
		this.strContinent = continent;
	}
	
	public void SetCoordSySValue(String coordSysValue){
		this.strcoordsysValue = coordSysValue;
	}
	
	public void SetCoordSysName(String coordSysName){
		this.strcoordsysName = coordSysName;
	}
	
	public void SetRegion(String region){
		this.strCountry = region;
	}
}
