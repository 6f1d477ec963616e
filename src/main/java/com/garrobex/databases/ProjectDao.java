/*
 * Reads and writes Project rows in the TbProject table of the project database through the xUtils
 * DbManager, using both the ORM and raw SQL. Each public method checks the shared DbManager first.
 * On a DbException it prints the stack trace and returns false, null or an empty list instead of
 * throwing. CheckOrAlterTable adds the UpdateTime and RefBaseAntHGT columns to older tables.
 * QueryAllDataByUpdateTime maps rows by hand through resolveCursor.
 */
package com.garrobex.databases;

import android.database.Cursor;
import android.text.TextUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class ProjectDao extends AbstractProjectDatabaseDao<Project> {

	/**
	 * The field is static, so each new instance replaces it for all instances.
	 */
	private static DbManager dbm;

	public ProjectDao() {
		dbm = DataBaseHelper.GetProjectDb();
	}
	
	/**
	 * Maps columns by name in the TbProject layout and turns the millisecond values of DateTime
	 * and UpdateTime into Date. It closes the cursor when done. A null cursor yields an empty
	 * list.
	 */
	private List<Project> resolveCursor(Cursor cursor){
		List<Project> mprojects=new ArrayList<>();
		if(cursor!=null){
			while (cursor.moveToNext()) {
				Project mpro=new Project();
				mpro.setProjectName(cursor.getString(cursor.getColumnIndex("ProjectName")));
				mpro.setCreater(cursor.getString(cursor.getColumnIndex("Creator")));
				mpro.setCreateTime(new Date(cursor.getLong(cursor.getColumnIndex("DateTime"))));
				mpro.setCoordinateSysTemDataumText(cursor.getString(cursor.getColumnIndex("CoordSystem")));
				mpro.setLayerTemplateText(cursor.getString(cursor.getColumnIndex("LayerTemplate")));
				mpro.setRefBaseName(cursor.getString(cursor.getColumnIndex("RefBaseName")));
				mpro.setRefBaseLat(cursor.getDouble(cursor.getColumnIndex("RefBaseLat")));
				mpro.setRefBaseLon(cursor.getDouble(cursor.getColumnIndex("RefBaseLon")));
				mpro.setRefBaseAlt(cursor.getDouble(cursor.getColumnIndex("RefBaseAlt")));
				mpro.setUpdateTime(new Date(cursor.getLong(cursor.getColumnIndex("UpdateTime"))));
				mpro.setRefBaseAntHGT(cursor.getDouble(cursor.getColumnIndex("RefBaseAntHGT")));
				mprojects.add(mpro);
			}
			cursor.close();
		}
		return mprojects;
	}

	/**
	 * Each ALTER has its own try, so a failure of the first, such as the column already existing,
	 * does not skip the second. Returns true if at least one column was added.
	 */
	public boolean CheckOrAlterTable() {
		boolean IsChanged = false;
		if (dbm != null) {
			try{
				dbm.executeUpdateDelete("alter table TbProject add COLUMN UpdateTime DATETIME");
				IsChanged=true;
			}
			catch (DbException e){
				e.printStackTrace();
			}
			try{
				dbm.executeUpdateDelete("alter table TbProject add COLUMN RefBaseAntHGT");
				IsChanged=true;
			}
			catch (DbException e){
				e.printStackTrace();
			}
		}
		return IsChanged;
	}

	@Override
	public boolean DeleteDataByIDs(List<String> Ids) {
		boolean IsSucess = false;
		if (dbm != null) {
			try {
				for (String id : Ids) {
					dbm.deleteById(Project.class, id);
				}
				IsSucess = true;
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return IsSucess;
	}

	public boolean IsRefBaseNameExist(String name) {
		boolean IsSucess = false;
		// A null or empty name returns false without running a query.
		if (dbm != null && !TextUtils.isEmpty(name)) {
			// Builds a RefBaseName='...' query. With the quote doubling below, the name a'b
			// becomes 'a''b'.
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * FROM TbProject");
			sql.append(" where ");
			sql.append("RefBaseName");
			// 单引号转义，防止名字破坏SQL语句
			sql.append("='" + name.replace("'", "''") + "'");
			try {
				Cursor cursor = dbm.execQuery(sql.toString());
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						IsSucess = true;
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return IsSucess;
	}

	@Override
	public List<Project> QueryAllData() {
		List<Project> mProjectArrayList = new ArrayList<Project>();
		if (dbm != null) {
			try {
				mProjectArrayList = (dbm.findAll(Project.class));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return mProjectArrayList;
	}
	
	public List<Project> QueryAllDataByUpdateTime(){
		List<Project> mProjectArrayList = new ArrayList<>();
		if (dbm != null) {
			try {
				// Rows come newest update first, and rows with equal UpdateTime come newest
				// creation first.
				Cursor cursor=dbm.execQuery("Select * from " + "TbProject" +" order by UpdateTime Desc,DateTime Desc");
				mProjectArrayList=resolveCursor(cursor);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return mProjectArrayList;
	}

	@Override
	public boolean CreateOrUpdateData(Project Data) {
		boolean IsSucess = false;
		if (dbm != null) {
			try {
				// saveOrUpdate uses ProjectName, the id column, to choose between insert and
				// update.
				dbm.saveOrUpdate(Data);
				IsSucess = true;
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return IsSucess;
	}

	@Override
	public Project QueryDataByID(String ID) {
		// A blank or whitespace-only ID returns null without a query. A null ID throws here.
		if (ID.trim().isEmpty()) {
			return null;
		}
		Project mMachineInfo = null;
		if (dbm != null) {
			try {
				mMachineInfo = dbm.findById(Project.class, ID);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return mMachineInfo;
	}
}
