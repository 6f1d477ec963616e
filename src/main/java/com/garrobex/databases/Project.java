/*
 * Holds one project's row in the TbProject table through xUtils column annotations: the name as
 * key, the creator, the times, the coordinate system and layer template as text, and the last
 * reference base station's name, position and antenna height. The coordinate system is kept only
 * as JSON text. Each get parses it into a new CoordinateSystemDatum, and each set serializes it
 * back. The base shift point is looked up by base name among the project's survey points and
 * cached in mbasept. GetBaseShift or UpdateBaseShiftPt must run first, or IsNeedBaseShift always
 * reports false.
 */
package com.garrobex.databases;

import com.garrobex.constants.Position3d;
import com.garrobex.coordinate.BursaParam;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.utils.Utilities;

import java.sql.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 项目基本信息和项目使用的坐标系统为一个项目的基本配置的内容
 * 
 */
@Table(name = "TbProject")
public class Project {
	@Column(name = "ProjectName", isId = true, property = "NOT NULL UNIQUE")
	String ProjectName;

	@Column(name = "Creator")
	String Creater;

	@Column(name = "CoordSystem")
	String CoordinateSystemDatumText;
	@Column(name = "LayerTemplate")
	String LayerTemplateText;

	@Column(name = "DateTime")
	Date CreateTime;

	@Column(name = "RefBaseName")
	String LastRefBaseName;

	@Column(name = "RefBaseLat")
	Double RefBaseLat;
	@Column(name = "RefBaseLon")
	Double RefBaseLon;
	@Column(name = "RefBaseAlt")
	Double RefBaseAlt;
	@Column(name = "RefBaseAntHGT")
	Double RefBaseAntHGT;


	@Column(name = "UpdateTime")
	Date UpdateTime;
	
	private PointSurveyPoint mbasept;

	private boolean IsEqualZero(double v){
		// The tolerance is 0.00001, so a shift of 0.000004 counts as zero and 0.00002 does not.
		return Math.abs(v)<0.00001;
	}

	/**
	 * On every call, reads the point named by LastRefBaseName from this project's survey point
	 * store and caches it. When no such point exists, it returns a new point with N, E and H set
	 * to 0.
	 */
	public PointSurveyPoint GetBaseShift(){
		PointSurveyPointDao dao=new PointSurveyPointDao(ProjectName);
		mbasept=dao.querySurveyPointByPointName(LastRefBaseName);
		if(mbasept==null){
			mbasept=new PointSurveyPoint();
			mbasept.setN(0.0);
			mbasept.setE(0.0);
			mbasept.setH(0.0);
		}
		return mbasept;
	}
	
	//刷新参考基站坐标移位后的点
	public void UpdateBaseShiftPt(){
		mbasept=GetBaseShift();
	}
	public boolean IsNeedBaseShift(){
		// Returns true when any one of the three shifts is beyond IsEqualZero's tolerance. Returns
		// false when all three are within it, or when nothing is cached yet.
		if(mbasept==null)return false;
		else{
			if(IsEqualZero(mbasept.getNshift())
			&&IsEqualZero(mbasept.getEShift())
			&&IsEqualZero(mbasept.getHShift()))
				return false;
			else return true;
		}
	}
	public CoordinateSystemDatum getCoordinateSystemDatum() {
		return CoordinateSystemDatum.fromGson(CoordinateSystemDatumText);
	}

	/**
	 * 获取坐标系统原始Json文本
	 * 
	 * @return
	 */
	public String getCoordinateSystemDatumText() {
		return CoordinateSystemDatumText;
	}

	/**
	 * 创建的时间
	 * 
	 * @return
	 */
	public Date getCreateTime() {
		return CreateTime;
	}

	/**
	 * 数据库内获取到的创建者
	 * 
	 * @return
	 */
	public String getCreater() {
		return Creater;
	}

	/**
	 * 获取没有附加矫正参数的坐标系统
	 * 
	 * @return
	 */
	public CoordinateSystemDatum getDefaultCoordinateSysDatum() {
		// The stored text is left unchanged, so clearing the four-parameter, height-fitting and
		// seven-parameter settings here affects only the returned object.
		CoordinateSystemDatum mData = getCoordinateSystemDatum();
		mData.setIsFourParamUse(false);
		mData.setIsHeightFittingParamUse(false);
		mData.setmSevenParam(new BursaParam(0, 0, 0, 0, 0, 0, 0));
		return mData;
	}

	public String getLayerTemplateText() {
		return LayerTemplateText;
	}

	/**
	 * 获取工程的名字
	 * 
	 * @return
	 */
	public String getProjectName() {
		return ProjectName;
	}

	/**
	 * 获取参考基站高度
	 * 
	 * @return
	 */
	public Double getRefBaseAlt() {
		return RefBaseAlt;
	}

	/**
	 * 获取基站的天线高认为天线高是纯垂直高度
	 * 
	 * @return
	 */
	public Double getRefBaseAntHGT() {
		// A null height, as in a row with no value in that column, reads as 0.0.
		if (RefBaseAntHGT == null)
			return 0.0;
		return RefBaseAntHGT;
	}

	/**
	 * 参考基站纬度
	 * 
	 * @return
	 */
	public Double getRefBaseLat() {
		return RefBaseLat;
	}

	/**
	 * 参考基站经度
	 * 
	 * @return
	 */
	public Double getRefBaseLon() {
		return RefBaseLon;
	}

	/**
	 * 获取参考基站的名字
	 * 
	 * @return
	 */
	public String getRefBaseName() {
		return LastRefBaseName;
	}

	/**
	 * 获取参考基站的位置
	 * 
	 * @return
	 */
	public Position3d getRefBasePos() {
		return new Position3d(RefBaseLat, RefBaseLon, RefBaseAlt);
	}

	/**
	 * 获取项目最后修改时间
	 * 
	 * @return
	 */
	public Date getUpdateTime() {
		return UpdateTime;
	}

	/**
	 * 设置坐标系统
	 * 
	 * @param mText
	 */
	public void setCoordinateSysTemDataumText(String mText) {
		CoordinateSystemDatumText = mText;
	}

	/**
	 * 设置坐标系统
	 * 
	 * @param mdata
	 */
	public void setCoordinateSystemDatum(CoordinateSystemDatum mdata) {
		// The datum is serialized at once, so later changes to mdata are not seen unless it is set
		// again.
		CoordinateSystemDatumText = mdata.toGson();
	}

	/**
	 * 设置添加时间
	 * 
	 * @param time
	 */
	public void setCreateTime(Date time) {
		CreateTime = time;
	}

	/**
	 * 设置创建者
	 * 
	 * @param mCreater
	 */
	public void setCreater(String mCreater) {
		Creater = mCreater;
	}

	/**
	 * 设置图层文本
	 * 
	 * @param text
	 */
	public void setLayerTemplateText(String text) {
		LayerTemplateText = text;
	}

	/**
	 * 设置项目名字
	 * 
	 * @param name
	 */
	public void setProjectName(String name) {
		ProjectName = name;
	}

	/**
	 * 设置参考基站的高度
	 * 
	 * @param alt
	 */
	public void setRefBaseAlt(Double alt) {
		RefBaseAlt = alt;
	}

	public void setRefAntHeight(double mAntHeight) {
	}

	public void setRefBaseAntHGT(Double alt) {
		RefBaseAntHGT = alt;
	}

	/**
	 * 设置参考基站位置
	 * 
	 * @param pos
	 */
	public void setRefBaseInfo(String BaseName, Position3d pos) {
		LastRefBaseName = BaseName;
		// Latitude and longitude pass through Utilities.DoublePrecis with 9, and the height with
		// 4, before they are stored.
		RefBaseLat = Utilities.DoublePrecis(pos.getLat(), 9);
		RefBaseLon = Utilities.DoublePrecis(pos.getLon(), 9);
		RefBaseAlt = Utilities.DoublePrecis(pos.getHeight(), 4);
	}

	/**
	 * 设置参考基站的纬度
	 * 
	 * @param lat
	 */
	public void setRefBaseLat(Double lat) {
		RefBaseLat = lat;
	}

	/**
	 * 设置参考基站的经度
	 * 
	 * @param lon
	 */
	public void setRefBaseLon(Double lon) {
		RefBaseLon = lon;
	}

	/**
	 * 设置参考基站的名字
	 * 
	 * @param name
	 */
	public void setRefBaseName(String name) {
		LastRefBaseName = name;
	}

	/**
	 * 设置项目的更新时间 更新时间为一个数据库专用的更新时间
	 * 
	 * @param mTime
	 */
	public void setUpdateTime(Date mTime) {
		UpdateTime = mTime;
	}

	@SuppressWarnings("deprecation")
	public Project(String mProjectName, String mCreater,
			CoordinateSystemDatum CoordinateSys, String UserLayerTexeTemplate,
			Date createtime) {
		super();
		this.ProjectName = mProjectName;
		this.Creater = mCreater;
		this.CoordinateSystemDatumText = CoordinateSys.toGson();
		this.LayerTemplateText = UserLayerTexeTemplate;
		this.CreateTime = createtime;
		// A new project starts with base name Base_0 at latitude, longitude and height 0, with
		// antenna height 0. UpdateTime stays null until it is set.
		LastRefBaseName = "Base_0";

		RefBaseLat = 0.0;
		RefBaseLon = 0.0;
		RefBaseAlt = 0.0;
		RefBaseAntHGT = 0.0;
	}

	/**
	 * Used by the ORM and by ProjectDao when rebuilding rows from a cursor. All fields stay null.
	 */
	public Project() {
	}

}
