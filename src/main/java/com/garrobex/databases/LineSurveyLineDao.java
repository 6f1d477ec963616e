/*
 * Reads and writes TbConnectLine rows through an xUtils DbManager opened for one project database
 * path. The point-editing methods load a LineSurveyLine by its LineName, parse its Parameter JSON
 * into a LineSurveyLine.Para, change the point list, recompute Length from the X, Y and H of
 * consecutive points, serialise the list back and save the row with saveOrUpdate. Errors are
 * mostly caught and reported as a false, null or empty result rather than thrown, and many methods
 * return that result directly when the DbManager is null.
 */
package com.garrobex.databases;

import android.database.Cursor;
import android.text.TextUtils;

import com.garrobex.constants.CoordType;
import com.garrobex.constants.Position3d;
import com.garrobex.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class LineSurveyLineDao {
	/**
	 * Null when DataBaseHelper.GetProjectInfoDb gives null; methods that check it then return
	 * false, null or an empty list.
	 */
	private DbManager dbm = null;
	
	public LineSurveyLineDao(String dbPath) {
		this.dbm = DataBaseHelper.GetProjectInfoDb(dbPath);
	}
	/**
	 * Issues a plain CREATE TABLE, so it returns true only when the table did not exist yet; an
	 * existing table makes the statement fail and the caught DbException gives false.
	 */
	public boolean CheckOrAlterTable() {
		boolean ret = false;
		if (null == this.dbm) {
			return ret;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE \"TbConnectLine\"(\n");
		// LineName is the primary key, so findById and deleteById in this class look rows up by
		// line name, and a duplicate name aborts the statement with ROLLBACK.
		sb.append("    [LineName] TEXT PRIMARY KEY ASC ON CONFLICT ROLLBACK NOT NULL ON CONFLICT ROLLBACK UNIQUE ON CONFLICT ROLLBACK COLLATE BINARY, \n");
		sb.append("    [Type] TEXT, \n");
		sb.append("    [Way] TEXT, \n");
		sb.append("    [Length] [DOUBLE PRECISION](20, 4), \n");
		sb.append("\t[Code] TEXT,\n");
		sb.append("    [Describe] TEXT, \n");
		sb.append("    [Parameter] TEXT)");
		
		try {
			String strSqlCreateTB = sb.toString();
			this.dbm.executeUpdateDelete(strSqlCreateTB);
			ret = true;
		} catch (DbException e) {			
			e.printStackTrace();
		}	
		
		return ret;
	}
	//生成默认线名称
	public String GenerateLineName() {
		String linename = "";
		
		// The default name is "Line" followed by the current row count, e.g. with three rows it is
		// Line3; it is not checked against existing names, and an empty string comes back if the
		// query fails.
		String strSql = String.format("SELECT Count(*) FROM %s;","TbConnectLine");
		try {
			Cursor cs = this.dbm.execQuery(strSql);
			if (null != cs) {
				if (cs.moveToNext()) {
					linename = "Line" + cs.getInt(0);
				}
				cs.close();
			}
		} catch (DbException e) {			
			e.printStackTrace();
		}		
		
		return linename;
	}
	
	public ArrayList<String> GetCodeCollection(){
		ArrayList<String> ret = new ArrayList<String>();
		
		// GROUP BY yields each distinct code once; null and whitespace-only codes are then dropped
		// from the result.
		String strSql = "select Code from TbConnectLine group by Code;";
		try {
			Cursor cs = this.dbm.execQuery(strSql);
			if (null != cs) {
				while (cs.moveToNext()) {
					String collection = cs.getString(cs.getColumnIndex("Code"));
					if (null != collection && !collection.trim().isEmpty()) {
						ret.add(collection);
					}
				}
				cs.close();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * 保存整线信息（格式内容请参考LineSurveyLine.Para中的代码）
	 * 用于导入整线数据时，一次性添加数据库记录用
	 * @param listLine
	 * @return
	 */
	public boolean addLines(List<LineSurveyLine> listLine){
		// All lines are saved in one transaction: if any saveOrUpdate throws a DbException,
		// setTransactionSuccessful is skipped and endTransaction in finally rolls back every
		// earlier save, so either all lines are stored or none. An empty list commits nothing and
		// returns true.
		boolean state = false;
		
		if (null == dbm)  return state;
		
		try {
			dbm.getDatabase().beginTransaction();
			for (int i=0 ; i<listLine.size(); i++) {
				dbm.saveOrUpdate(listLine.get(i));
			}
			dbm.getDatabase().setTransactionSuccessful();
			
			state = true;
		} catch (DbException e) {
			state = false;
			e.printStackTrace();
		} finally {
			dbm.getDatabase().endTransaction();
		}
		
		return state;
	}
	
	/**
	 * 保存或更新"连线"数据到数据库中
	 * @param lineSurveyLine: 连线信息
	 * @return
	 */
	public boolean addOrUpdateSurveyLine(LineSurveyLine lineSurveyLine){
		// Inserts the row when its LineName is new and replaces it otherwise; any exception gives
		// false.
		boolean state = false;
		if(dbm != null){
			try {
				dbm.saveOrUpdate(lineSurveyLine);
				state = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return state;
	}
	
	/**
	 * Converts point into a Para.Point, taking lat, lon and height from its CT_BLH position and X,
	 * Y, H from getRealN, getRealE and getRealH. When the line does not exist, a new one is built
	 * holding only this point with Length 0; strLineCode is used only in that case, and
	 * insertIndex only when the line already exists.
	 */
	public boolean addPointForLine(String strLineName, String strLineCode, PointSurveyPoint point, int insertIndex) {
		boolean ret = false;
		
		LineSurveyLine line = querySurveyLineByLineName(strLineName);
		LineSurveyLine.Para.Point sPoint = new LineSurveyLine.Para.Point();
		sPoint.sName = point.PointName;
		sPoint.pointLat = point.getPos(CoordType.CT_BLH).getLat();
		sPoint.pointLon = point.getPos(CoordType.CT_BLH).getLon();
		sPoint.pointHeight = point.getPos(CoordType.CT_BLH).getHeight();
		sPoint.pointX = point.getRealN();
		sPoint.pointY = point.getRealE();
		sPoint.pointH = point.getRealH();
		sPoint.sCode = point.getCode();
		
		if (null == line) {
			line = new LineSurveyLine();
			LineSurveyLine.Para para = new LineSurveyLine.Para();
			line.setLineName(strLineName);
			line.setCode(strLineCode);
			line.setLength(0.0);
			para.arrayPoint = new ArrayList<LineSurveyLine.Para.Point>();
			para.arrayPoint.add(sPoint);
			line.setParameter(para.toGson());
		} else { 
			// check if point exists
			LineSurveyLine.Para para = LineSurveyLine.Para.fromGson(line.getParameter());
			// A point whose name already appears on the line is refused: the method returns false
			// without saving.
			for (LineSurveyLine.Para.Point p : para.arrayPoint) {
				if (p.sName.equals(sPoint.sName)) {
					return false;
				}
			}
			
			// A non-negative insertIndex inserts before the point currently at that position; a
			// negative one appends at the end.
			if (insertIndex>=0) {
				para.arrayPoint.add(insertIndex, sPoint);
			} else {
				para.arrayPoint.add(sPoint);
			}
			
			// Length is the sum of Utilities.Length over each pair of neighbouring points using X,
			// Y and H, e.g. three points give segments 0-1 and 1-2; pos1 is reused through
			// setValues to hold the previous point.
			if (para.arrayPoint.size()>1) {
				double length = 0;
				Position3d pos1 = new Position3d(para.arrayPoint.get(0).pointX,para.arrayPoint.get(0).pointY,para.arrayPoint.get(0).pointH);
				for(int i=1; i<para.arrayPoint.size(); i++) {
					length += Utilities.Length(pos1, new Position3d(para.arrayPoint.get(i).pointX,para.arrayPoint.get(i).pointY,para.arrayPoint.get(i).pointH));
					
					pos1.setValues(para.arrayPoint.get(i).pointX,para.arrayPoint.get(i).pointY,para.arrayPoint.get(i).pointH);
				}
				line.setLength(length);
			}
			line.setParameter(para.toGson());
		}
		
		// Save errors are swallowed, so false here means the point was not stored.
		if (null != this.dbm) {
			try {
				this.dbm.saveOrUpdate(line);
				ret = true;
			} catch (Exception e) {}
		}
		
		return ret;
	}
	
	/**
	 * A missing line counts as success. Each name removes at most the first point bearing it,
	 * names not found are ignored, and the remaining points are saved with a recomputed Length,
	 * which stays 0 when fewer than two points remain.
	 */
	public boolean delPointsForLine(String lineName, List<String> ptNames) {
		boolean ret = false;
		
		LineSurveyLine line = querySurveyLineByLineName(lineName);
		if (null == line) {
			ret = true;
		} else { 
			LineSurveyLine.Para para = LineSurveyLine.Para.fromGson(line.getParameter());
			for (String strPtName : ptNames) {
				for (LineSurveyLine.Para.Point p : para.arrayPoint) {
					if (p.sName.equals(strPtName)) {
						para.arrayPoint.remove(p);
						// Leaving the for-each loop right after remove is required; continuing the
						// iteration would make the iterator throw ConcurrentModificationException.
						break;
					}
				}
			}
			line.setLength(0.0);
			
			if (para.arrayPoint.size()>1) {
				double length = 0;
				Position3d pos1 = new Position3d(para.arrayPoint.get(0).pointX,para.arrayPoint.get(0).pointY,para.arrayPoint.get(0).pointH);
				for(int i=1; i<para.arrayPoint.size(); i++) {
					length += Utilities.Length(pos1, new Position3d(para.arrayPoint.get(i).pointX,para.arrayPoint.get(i).pointY,para.arrayPoint.get(i).pointH));

					pos1.setValues(para.arrayPoint.get(i).pointX,para.arrayPoint.get(i).pointY,para.arrayPoint.get(i).pointH);
				}
				line.setLength(length);
			}
			line.setParameter(para.toGson());
			
			if (null != this.dbm) {
				try {
					this.dbm.saveOrUpdate(line);
					ret = true;
				} catch (Exception e) {}
			}
		}
		
		return ret;
	}
	
	/**
	 * 删除"管线"数据
	 * @param listLineNames: 管线名称
	 * @return
	 */
	public boolean delectSurveyLine(List<String> listLineNames){
		// Deletes rows one by one without a transaction, so an exception stops the loop and leaves
		// earlier deletions in place; an empty list returns true.
		boolean state = false;
		if(dbm != null){
			try {
				for (String sLineName : listLineNames) {
					dbm.deleteById(LineSurveyLine.class, sLineName);
				}
				
				state = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return state;
	}
	
	/**
	 * True only when a row with exactly this primary key is found; a null or empty name finds
	 * nothing and gives false.
	 */
	public boolean isHaveLineName(String newLineName) {
		AbstractLine line = querySurveyLineByLineName(newLineName);
		
		return (null==line)?false:line.getLineName().equals(newLineName);
	}
	
	public List<String> queryAllLineName() {
		// Names come back in the order findAll returns the rows.
		List<LineSurveyLine> lines = queryAllSurveyLine();
		
		List<String> names = new ArrayList<String>();
		for (LineSurveyLine line : lines) {
			names.add(line.getLineName());
		}
		
		return names;
	}
	
	/**
	 * 获取所有"管线"数据
	 * @return
	 */
	public List<LineSurveyLine> queryAllSurveyLine(){
		List<LineSurveyLine> listLine = new ArrayList<LineSurveyLine>();  
		if(dbm != null){
			try {  
				listLine = dbm.findAll(LineSurveyLine.class);  
	        } catch (DbException e) {  
	            e.printStackTrace();  
	        }  
		}
		return listLine;
	}
	
	/**
	 * 根据管线名称查询单条"管线"数据
	 * @param lineName: 管线名称
	 * @return
	 */
	public LineSurveyLine querySurveyLineByLineName(String lineName){
		// Returns null for a null or empty name, when dbm is null, when no row has this name, or
		// after a caught DbException.
		LineSurveyLine lineSurveyLine = null;
		if(dbm != null){
			try {
				if(TextUtils.isEmpty(lineName)){
					return null;
				}
				lineSurveyLine = dbm.findById(LineSurveyLine.class, lineName);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return lineSurveyLine;
	}
	
	/**
	 * 根据管线名称、起始点名称、终点名称检索获取"管线"数据
	 * @param queryCondition: 查询条件（模糊查询）
	 * @param startPtName: 起始点名称
	 * @param endPtName: 终止点名称
	 * @param minLength: 最小长度（小于0时：不限制长度）
	 * @param maxLength: 最大长度（小于0时：不限制长度）
	 * @return
	 */
	public List<LineSurveyLine> querySurveyLineByTerm(String queryCondition, String startPtName, String endPtName, double minLength, double maxLength) {
		List<LineSurveyLine> listSurveyLine = new ArrayList<LineSurveyLine>();
		
		// 拼接管线名称检索条件
		StringBuilder sb = new StringBuilder();
		// queryCondition is matched anywhere inside LineName, with single quotes doubled so they
		// stay inside the SQL string literal.
		sb.append("SELECT * FROM TbConnectLine");
		if (!TextUtils.isEmpty(queryCondition)) {
			sb.append(" WHERE");
			sb.append(" LineName LIKE '%" + queryCondition.replace("'", "''") + "%'");
		}
		// 拼接长度检索条件
		if(minLength >= 0  &&  maxLength >= 0){
			// The length filter applies only when both bounds are non-negative, and BETWEEN
			// includes both, e.g. 10 and 50 add "Length BETWEEN 10.0 AND 50.0"; WHERE or AND is
			// chosen by whether the name condition was written.
			if (!TextUtils.isEmpty(queryCondition)) {
				sb.append(" AND");
			} else {
				sb.append(" WHERE");
			}
			sb.append(" Length BETWEEN " + minLength + " AND " + maxLength);
		}
		
		if(dbm != null){
			try {
				Cursor find_cursor = dbm.execQuery(sb.toString());
				// A null cursor returns null rather than an empty list.
				if(find_cursor == null)		return null;
				
				while (find_cursor.moveToNext()) {
					// Columns are copied into a fresh object by name; Code is not among the copied
					// columns.
					LineSurveyLine lineSurveyLine = new LineSurveyLine();
					lineSurveyLine.setLineName(find_cursor.getString(find_cursor.getColumnIndex("LineName")));
					lineSurveyLine.setType(find_cursor.getInt(find_cursor.getColumnIndex("Type")));
					lineSurveyLine.setWay(find_cursor.getInt(find_cursor.getColumnIndex("Way")));
					lineSurveyLine.setLength(find_cursor.getDouble(find_cursor.getColumnIndex("Length")));
					lineSurveyLine.setDescribe(find_cursor.getString(find_cursor.getColumnIndex("Describe")));
					lineSurveyLine.setParameter(find_cursor.getString(find_cursor.getColumnIndex("Parameter")));
					
					listSurveyLine.add(lineSurveyLine);
				}
				
				find_cursor.close();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
		// Point-name filtering runs only when at least one of startPtName and endPtName is
		// non-empty. A start name must occur within the first point's name and an end name within
		// the last point's name, and an end match also needs at least two points; e.g. start "P1"
		// also matches a first point named "P10".
		if ((listSurveyLine.size() > 0)  &&  !(TextUtils.isEmpty(startPtName) && TextUtils.isEmpty(endPtName))) {
			List<LineSurveyLine> listHoldBoth = new ArrayList<LineSurveyLine>();
			for(LineSurveyLine lineSurveyLine : listSurveyLine) {
				LineSurveyLine.Para para = LineSurveyLine.Para.fromGson(lineSurveyLine.getParameter());
				if (!TextUtils.isEmpty(startPtName)  &&  !TextUtils.isEmpty(endPtName)) {
					if (para.getPointName(0).contains(startPtName)  &&  (para.arrayPoint.size() > 1)  &&  para.getPointName(para.arrayPoint.size()-1).contains(endPtName)) {
						listHoldBoth.add(lineSurveyLine);
					}
				} else if (!TextUtils.isEmpty(startPtName)  &&  TextUtils.isEmpty(endPtName)) {
					if (para.getPointName(0).contains(startPtName)) {
						listHoldBoth.add(lineSurveyLine);
					}
				} else if (TextUtils.isEmpty(startPtName)  &&  !TextUtils.isEmpty(endPtName)) {
					if ((para.arrayPoint.size() > 1)  &&  para.getPointName(para.arrayPoint.size()-1).contains(endPtName)) {
						listHoldBoth.add(lineSurveyLine);
					}
				}
			}
			listSurveyLine.clear();
			listSurveyLine.addAll(listHoldBoth);
		}
		
		return listSurveyLine;
	}
	
	/**
	 * 修改管线编码
	 * @param lineName: 管线名称
	 * @param strCode: 管线编码
	 * @return
	 */
	public boolean updateLineCode(String lineName, String strCode){
		if(dbm != null){
			// Both values have single quotes doubled; true means the statement ran, even when no
			// row had this name.
			lineName = lineName.replace("'", "''");
			String updateSql = "UPDATE TbConnectLine set Code='" + strCode.replace("'", "''") + "' where LineName='" + lineName + "'";
			try {
				dbm.executeUpdateDelete(updateSql);
				return true;
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * Renames the primary key in place; a newName already used by another row violates the
	 * LineName key, and the caught DbException gives false.
	 */
	public boolean updateLineName(String oldName, String newName) {
		if(dbm != null){
			String updateSql = "UPDATE TbConnectLine set LineName='" + newName.replace("'", "''") + "' where LineName='" + oldName.replace("'", "''") +"'";
			try {
				dbm.executeUpdateDelete(updateSql);
				return true;
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
