/*
 * Stores and reads survey points in the TbSurveyPoint table of a per-project database, reached
 * through the xUtils DbManager held in dbm. Single points are written and deleted through the ORM,
 * keyed by point name. Filtered reads build SQL text, run it, and pass the cursor to
 * resolveCursor, which maps every row into a PointSurveyPoint. resolveCursor reads every added
 * column by name, so on an older database the CheckOrAlterTable methods must run before any read.
 * CheckOrAlterTable also runs the one-time time-zone shift in upgradeTimeForSurvey. The class also
 * builds new point names from the configured prefix or from existing layout names.
 */
package com.garrobex.databases;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.garrobex.config.SurveyConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.PointType;
import com.garrobex.utils.TimeUtilities;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osmdroid.util.BoundingBox;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class PointSurveyPointDao
{
	/**
	 * Handle to the project database; every method that checks it for null returns false, null or
	 * an empty list when it is null.
	 */
	private DbManager dbm = null;

	public PointSurveyPointDao(String projectName)
	{
		super();
		// The database is chosen by project name, so each instance works on one project's table
		// only.
		dbm = DataBaseHelper.GetProjectInfoDb(projectName);
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value)
	{
		// Doubles each single quote so a value can sit inside a quoted SQL literal, e.g. a'b
		// becomes a''b; null is passed through as null.
		return value == null ? null : value.replace("'", "''");
	}

	// 将cursor中的数据转化为点
	private List<PointSurveyPoint> resolveCursor(Cursor cursor)
	{
		// Builds one PointSurveyPoint per row and always returns a list, which is empty for a null
		// cursor or no rows. Columns are looked up by name; a column missing from the result makes
		// getColumnIndex return -1, and the following get call then fails. For that reason every
		// caller selects "rowid,*" and the table must already have all added columns.
		List<PointSurveyPoint> ListPointSurveyPoint = new ArrayList<>();
		if (null != cursor)
		{
			while (cursor.moveToNext())
			{
				PointSurveyPoint pointSurveyPoint = new PointSurveyPoint();
				// rowid is not part of "*" in SQLite, which is why the queries name it explicitly
				// before the star.
				pointSurveyPoint.rowid = cursor.getInt(cursor.getColumnIndex("rowid"));
				pointSurveyPoint.setPointName(cursor.getString(cursor.getColumnIndex("PointName")));
				pointSurveyPoint.setCode(cursor.getString(cursor.getColumnIndex("Code")));
				pointSurveyPoint.setN(cursor.getDouble(cursor.getColumnIndex("N")));
				pointSurveyPoint.setE(cursor.getDouble(cursor.getColumnIndex("E")));
				pointSurveyPoint.setH(cursor.getDouble(cursor.getColumnIndex("H")));
				pointSurveyPoint.setLat84(cursor.getDouble(cursor.getColumnIndex("Lat84")));
				pointSurveyPoint.setLon84(cursor.getDouble(cursor.getColumnIndex("Lon84")));
				pointSurveyPoint.setHeight(cursor.getDouble(cursor.getColumnIndex("Height")));
				// Time and STARTTIME are stored as epoch milliseconds and wrapped back into
				// java.sql.Date here.
				pointSurveyPoint.setTime(new Date(cursor.getLong(cursor.getColumnIndex("Time"))));
				pointSurveyPoint.setCoordinateType(cursor.getInt(cursor.getColumnIndex("CoordinateType")));
				pointSurveyPoint.setPointType(cursor.getInt(cursor.getColumnIndex("PointType")));
				pointSurveyPoint.setSolution(cursor.getInt(cursor.getColumnIndex("Solution")));
				pointSurveyPoint.setPDOP(cursor.getFloat(cursor.getColumnIndex("PDOP")));
				pointSurveyPoint.setHDOP(cursor.getFloat(cursor.getColumnIndex("HDOP")));
				pointSurveyPoint.setVDOP(cursor.getFloat(cursor.getColumnIndex("VDOP")));
				pointSurveyPoint.setHRMS(cursor.getFloat(cursor.getColumnIndex("HRMS")));
				pointSurveyPoint.setVRMS(cursor.getFloat(cursor.getColumnIndex("VRMS")));
				pointSurveyPoint.setAntHeight(cursor.getFloat(cursor.getColumnIndex("AntHeight")));
				pointSurveyPoint.setRefBaseName(cursor.getString(cursor.getColumnIndex("RefBaseName")));
				pointSurveyPoint.setRefBaseLat(cursor.getDouble(cursor.getColumnIndex("RefBaseLat")));
				pointSurveyPoint.setRefBaseLon(cursor.getDouble(cursor.getColumnIndex("RefBaseLon")));
				pointSurveyPoint.setRefBaseAlt(cursor.getDouble(cursor.getColumnIndex("RefBaseAlt")));
				pointSurveyPoint.setStartTime(new Date(cursor.getLong(cursor.getColumnIndex("STARTTIME"))));
				pointSurveyPoint.setSampleCnt(cursor.getInt(cursor.getColumnIndex("SAMPLECNT")));
				pointSurveyPoint.setElevMask(cursor.getFloat(cursor.getColumnIndex("Elevmask")));
				pointSurveyPoint.setUsedSat(cursor.getInt(cursor.getColumnIndex("USEDSAT")));
				pointSurveyPoint.setObsSat(cursor.getInt(cursor.getColumnIndex("OBSSAT")));
				pointSurveyPoint.setConsSat(cursor.getInt(cursor.getColumnIndex("CONSSAT")));
				pointSurveyPoint.setWorstDiffAge(cursor.getFloat(cursor.getColumnIndex("WorstDiffAge")));
				pointSurveyPoint.setBestDiffAge(cursor.getFloat(cursor.getColumnIndex("BestDiffAge")));
				pointSurveyPoint.setAntType(cursor.getString(cursor.getColumnIndex("ANTTYPE")));
				pointSurveyPoint.setAntHGTNoCor(cursor.getFloat(cursor.getColumnIndex("ANTHGTNOCOR")));
				pointSurveyPoint.setSurveyMethod(cursor.getString(cursor.getColumnIndex("SurveyMethod")));
				pointSurveyPoint.setfLatStd(cursor.getFloat(cursor.getColumnIndex("LatSTD")));
				pointSurveyPoint.setfLngStd(cursor.getFloat(cursor.getColumnIndex("LngSTD")));
				pointSurveyPoint.setdRefBaseAntHeight(cursor.getDouble(cursor.getColumnIndex("RefBaseAntHeight")));
				pointSurveyPoint.setdRefBaseAntP(cursor.getDouble(cursor.getColumnIndex("RefBaseAntP")));
				pointSurveyPoint.setdRefBaseAntC(cursor.getDouble(cursor.getColumnIndex("RefBaseAntC")));
				pointSurveyPoint.setdRefBaseAntO(cursor.getDouble(cursor.getColumnIndex("RefBaseAntO")));
				pointSurveyPoint.setTiltStatus(cursor.getInt(cursor.getColumnIndex("TiltStatus")));

				pointSurveyPoint.setTiltRoll(cursor.getFloat(cursor.getColumnIndex("Roll")));
				pointSurveyPoint.setTiltPitch(cursor.getFloat(cursor.getColumnIndex("Pitch")));
				pointSurveyPoint.setTiltHeading(cursor.getFloat(cursor.getColumnIndex("Heading")));
				pointSurveyPoint.setTiltRollStd(cursor.getFloat(cursor.getColumnIndex("RollStd")));
				pointSurveyPoint.setTiltPitchStd(cursor.getFloat(cursor.getColumnIndex("PitchStd")));
				pointSurveyPoint.setTiltHeadingStd(cursor.getFloat(cursor.getColumnIndex("HeadingStd")));

				pointSurveyPoint.setDisToN(cursor.getFloat(cursor.getColumnIndex("DisToT_N")));
				pointSurveyPoint.setDisToE(cursor.getFloat(cursor.getColumnIndex("DisToT_E")));
				pointSurveyPoint.setDisToh(cursor.getFloat(cursor.getColumnIndex("DisToT_H")));
				pointSurveyPoint.setCs_Distance(cursor.getFloat(cursor.getColumnIndex("CS_Distance")));
				pointSurveyPoint.setCs_x(cursor.getFloat(cursor.getColumnIndex("CS_x")));
				pointSurveyPoint.setCs_y(cursor.getFloat(cursor.getColumnIndex("CS_y")));
				pointSurveyPoint.setCs_z(cursor.getFloat(cursor.getColumnIndex("CS_z")));
				pointSurveyPoint.setAvg_Num(cursor.getInt(cursor.getColumnIndex("AVG_num")));
				ListPointSurveyPoint.add(pointSurveyPoint);
			}
			// The cursor is closed here, so a caller passes ownership of the cursor it hands in
			// and must not use it afterwards.
			cursor.close();
		}
		return ListPointSurveyPoint;
	}

	// 检查表是否需要更新
	public boolean CheckOrAlterTable()
	{
		// Adds each later column in its own try block, so one failing ALTER does not stop the
		// rest. A column that is already present makes its ALTER fail, which is only printed. The
		// method is therefore safe to run on every start.
		if (null != dbm)
		{
			// STARTTIME
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN STARTTIME DATETIME");
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}

			// SAMPLECNT
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN SAMPLECNT INTEGER");
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}

			// Elevmask
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN Elevmask FLOAT(8,3)");
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}

			// USEDSAT INTEGER
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN USEDSAT INTEGER");
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}

			// OBSSAT INTEGER
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN OBSSAT INTEGER");
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}

			// CONSSAT INTEGER
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN CONSSAT INTEGER");
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}

			// WorstDiffAge FLOAT(8,3)
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN WorstDiffAge FLOAT(8,3)");
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}

			// BestDiffAge FLOAT(8,3)
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN BestDiffAge FLOAT(8,3)");
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}

			// ANTTYPE TEXT
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN ANTTYPE TEXT");
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}

			// ANTHGTNOCOR FLOAT(8,3)
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN ANTHGTNOCOR FLOAT(8,3)");
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}

			// 调查方法
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN SurveyMethod TEXT");
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
			// 标记调整时间修改的标记Flag
			try
			{
				// Flag marks rows whose times upgradeTimeForSurvey has already shifted; it must
				// exist before that method runs below.
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN Flag INTEGER");
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
			// tilt
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN TiltStatus INTEGER");
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN Roll FLOAT(8,3)");
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN Pitch FLOAT(8,3)");
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN Heading FLOAT(8,3)");
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN RollStd FLOAT(8,3)");
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN PitchStd FLOAT(8,3)");
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN HeadingStd FLOAT(8,3)");
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}

		}
		// The result reflects only the time upgrade, not the ALTERs; with a null dbm the upgrade
		// also returns false.
		return upgradeTimeForSurvey();
	}

	// 检查表是否需要更新
	public boolean CheckOrAlterTable2()
	{
		// Becomes true if at least one of the ALTERs below succeeded, so a table that already has
		// all six columns returns false.
		boolean result = false;
		if (null != dbm)
		{
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN LatSTD FLOAT(8,3)");
				result = true;
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN LngSTD FLOAT(8,3)");
				result = true;
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN RefBaseAntHeight [DOUBLE PRECISION](15,9)");
				result = true;
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN RefBaseAntP [DOUBLE PRECISION](15,9)");
				result = true;
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN RefBaseAntC [DOUBLE PRECISION](15,9)");
				result = true;
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN RefBaseAntO [DOUBLE PRECISION](15,9)");
				result = true;
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}

		}
		return result;
	}

	// 与中心距离
	public boolean CheckOrAlterTable3()
	{
		boolean result = false;
		if (null != dbm)
		{
			// DisToT_N
			try
			{
				// The default makes existing rows read back 0.0 instead of null once the column is
				// added.
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN DisToT_N FLOAT default 0.0");
				result = true;
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
			// DisToT_E
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN DisToT_E FLOAT default 0.0");
				result = true;
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
			// DisToT_H
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN DisToT_H FLOAT default 0.0");
				result = true;
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	// 标定点平均
	public boolean CheckOrAlterTable4()
	{
		boolean result = false;
		if (null != dbm)
		{
			// 坐标转换：转换距离
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN CS_Distance FLOAT default 0.0");
				result = true;
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
			// 坐标转换：转换后x
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN CS_x FLOAT default 0.0");
				result = true;
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
			// 坐标转换：转换后y
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN CS_y FLOAT default 0.0");
				result = true;
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
			// 坐标转换：转换后z
			try
			{
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN CS_z FLOAT default 0.0");
				result = true;
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
			// 标定点平均个数：平均个数
			try
			{
				// Existing rows get an average count of 1 rather than 0.
				dbm.executeUpdateDelete("alter table TbSurveyPoint add COLUMN AVG_num INTEGER default 1");
				result = true;
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	// 获得新的点名称
	public String GeneratePointName()
	{
		// Equivalent to an offset of 0, i.e. the name right after the configured prefix's number.
		return GeneratePointName(0);
	}

	// 获取新的点名称，通过偏移量
	public String GeneratePointName(int offset)
	{
		// The name is derived only from the configured prefix and the offset; the table is not
		// consulted, so the result can repeat an existing name.
		String prefix = SurveyConfig.creatInist().getPrefixName().trim();
		int suffix = 0;

		// prefix中含有后缀
		String pattern = "\\d+$"; // 检测后缀
		Pattern pn = Pattern.compile(pattern);
		Matcher matcherPN = pn.matcher(prefix);
		// A trailing run of digits is split off as the start number, e.g. prefix PT12 gives prefix
		// PT and suffix 12, so offset 0 returns PT13 and offset 2 returns PT15. A prefix with no
		// digits, e.g. A, keeps suffix 0 and returns A1. A digit run too large for an int makes
		// parseInt throw, and that exception is not caught.
		if (matcherPN.find())
		{
			suffix = Integer.parseInt(matcherPN.group());
			prefix = matcherPN.replaceAll(""); // 将matcherPN里面的pattern内容替换为（““）即数字后缀
		}
		int maxPointName = suffix;
		return prefix + (maxPointName + offset + 1);
	}

	// 生成放样点名称
	public String GenerateLayoutName(String name_t)
	{
		// 1.先判断是否存在点名，没有则直接返回
		if (!isHavePointName(name_t))
		{
			// An unused name, and also an empty name, since isHavePointName treats an empty name
			// as absent, comes back unchanged.
			return name_t;
		}

		// 2.存在，则说明是放样点，需要放样点的序号1-9999
		String prefixName = name_t;
		int index = 1;
		// The text after the last underscore is taken as the current number. B_5 gives prefix B
		// and index 5, so the search starts at B_6. A name without an underscore, such as A, keeps
		// the whole name as prefix and index 1, so it tries A_2 first. A non-numeric tail such as
		// C_x also falls back to index 1, with prefix C.
		int pos = name_t.lastIndexOf("_");
		// 获取后缀
		if (pos > -1 && pos < name_t.length())
		{
			prefixName = name_t.substring(0, pos);
			try
			{
				index = Integer.parseInt(name_t.substring(pos + 1));
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
				index = 1;
			}
		}

		// 从现有的index+1,进行判断
		for (int i = index + 1; i < index + 10000; i++)
		{
			name_t = String.format(Locale.ENGLISH, "%s_%d", prefixName, i);
			if (!isHavePointName(name_t))
			{
				break;
			}
		}

		// If every candidate up to index+9999 is taken, the loop ends and the last tried name is
		// returned even though it exists.
		return name_t;
	}

	// 通过点名判断点是否存在
	public boolean isHavePointName(String pointName)
	{
		// Existence is decided by a primary-key lookup on the point name.
		return !pointName.isEmpty() && querySurveyPointByPointName(pointName) != null;
	}

	/**
	 * 添加或更新Sqlite点数据数据
	 * 
	 * @param pointSurveyPoint
	 * @return boolean isSuccess
	 */
	public boolean addUpdateSurveyPoint(PointSurveyPoint pointSurveyPoint)
	{
		boolean bRet = false;
		if (dbm != null)
		{
			try
			{
				// A point saved without a start time gets its observation time as start time, so
				// STARTTIME is filled on every save.
				if (pointSurveyPoint.getStartTime() == null)
					pointSurveyPoint.setStartTime(pointSurveyPoint.getTime());
				// saveOrUpdate inserts a new row or replaces the row with the same id, which
				// findById and deleteById treat as the point name.
				dbm.saveOrUpdate(pointSurveyPoint);
				bRet = true;
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
		}
		return bRet;
	}

	/**
	 * 添加或更新Sqlite点数据数据列表
	 * 
	 * @param lspPointSurveyPoint
	 * @return boolean isSuccess
	 */
	public boolean addUpdateSurveyPoint(List<PointSurveyPoint> lspPointSurveyPoint)
	{
		boolean bRet = false;
		if (dbm != null)
		{
			try
			{
				// All points are saved in one transaction, which also avoids a separate commit per
				// row.
				dbm.getDatabase().beginTransaction();
				for (int i = 0; i < lspPointSurveyPoint.size(); i++)
				{
					if (lspPointSurveyPoint.get(i).getStartTime() == null)
						lspPointSurveyPoint.get(i).setStartTime(lspPointSurveyPoint.get(i).getTime());
					dbm.saveOrUpdate(lspPointSurveyPoint.get(i));
				}
				// Only reached when every save succeeded. If any save throws, this is skipped and
				// endTransaction rolls back the whole batch, and the method returns false.
				dbm.getDatabase().setTransactionSuccessful();
				bRet = true;
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Runs on both paths and must pair with beginTransaction, or the database stays
				// locked in a transaction.
				dbm.getDatabase().endTransaction();
			}
		}
		return bRet;
	}

	/**
	 * 通过PointName获取单个PointSurveyPoint
	 * 
	 * @param pointName String
	 * @return PointSurveyPoint
	 */
	public PointSurveyPoint querySurveyPointByPointName(String pointName)
	{
		PointSurveyPoint point = null;
		if (dbm != null && !TextUtils.isEmpty(pointName))
		{
			try
			{
				// Looks up the row whose id equals the point name; absence, an empty name or a
				// failure all give null.
				point = dbm.findById(PointSurveyPoint.class, pointName);
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
		}
		return point;
	}

	// 获取生成Lat,Lon范围
	public BoundingBox getBoundingBox()
	{
		// Returned unchanged when there are no points, or when all points share the same latitude
		// or the same longitude, since the check below needs a strict spread.
		BoundingBox boundingbox = new BoundingBox(0, 0, 0, 0);
		// Start values chosen so the first point sets all four limits.
		double LatT = -Double.MAX_VALUE;
		double LonT = -Double.MAX_VALUE;
		double LatB = Double.MAX_VALUE;
		double LonB = Double.MAX_VALUE;

		List<PointSurveyPoint> pointSurveyPoints = queryAllSurveyPoint();
		for (PointSurveyPoint pointSurveyPoint : pointSurveyPoints)
		{
			if (LatT < pointSurveyPoint.getLat84())
			{
				LatT = pointSurveyPoint.getLat84();
			}
			if (LonT < pointSurveyPoint.getLon84())
			{
				LonT = pointSurveyPoint.getLon84();
			}

			if (LatB > pointSurveyPoint.getLat84())
			{
				LatB = pointSurveyPoint.getLat84();
			}
			if (LonB > pointSurveyPoint.getLon84())
			{
				LonB = pointSurveyPoint.getLon84();
			}
		}
		if (LatB < LatT && LonB < LonT)
		{
			// Pads the extent by one degree on each side in north, east, south, west order. Points
			// at lat 30 and 31 and lon 120 and 121 give north 32, east 122, south 29, west 119.
			boundingbox = new BoundingBox(LatT + 1, LonT + 1, LatB - 1, LonB - 1);
		}
		return boundingbox;
	}

	// 获取sqlite表格中的行数
	public int getCount()
	{
		int result = 0;
		// The table name is filled in by format and gives SELECT Count(*) FROM TbSurveyPoint;.
		String sqlQuery = String.format("SELECT Count(*) FROM %s;", "TbSurveyPoint");
		try
		{
			Cursor cursor = dbm.execQuery(sqlQuery);
			if (null != cursor)
			{
				while (cursor.moveToNext())
				{
					// Count(*) returns exactly one row, so the first row's value is taken and the
					// loop left.
					result = cursor.getInt(0);
					break;
				}

				cursor.close();
			}
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	// 获取表最大数
	public int getMaxRowid()
	{
		int result = 0;
		String sqlQuery = String.format("SELECT Max(rowid) FROM %s;", "TbSurveyPoint");
		try
		{
			Cursor cursor = dbm.execQuery(sqlQuery);
			if (null != cursor && cursor.moveToNext())
			{
				// The result column is looked up by the expression text Max(rowid), which is the
				// name SQLite gives it.
				result = cursor.getInt(cursor.getColumnIndex("Max(rowid)"));

			}
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	// 通过时段获取数据
	public List<PointSurveyPoint> queryByTerm(Integer pointType, long StartTime, long EndTime)
	{
		// Passes null for all three text filters, so only the type and time range apply.
		return queryByTerm(pointType, null, null, null, StartTime, EndTime);
	}

	// 通过条件获取控制点表数据
	public List<PointSurveyPoint> queryByTerm(Integer pointType, String littleDeviceNo, String deBuName, String refBaseName, long StartTime,
			long EndTime)
	{
		List<PointSurveyPoint> resultPointSurveyPoint = new ArrayList<PointSurveyPoint>();
		if (dbm != null)
		{
			StringBuilder queryStringBuilder = new StringBuilder();
			queryStringBuilder.append("SELECT rowid,* FROM TbSurveyPoint");

			// A type of -1 or less means no type filter. Each later condition uses WHERE if
			// nothing came before it, otherwise AND. For example, type 1 with code abc gives WHERE
			// PointType = 1 AND Code LIKE '%abc%'.
			if (pointType.intValue() > -1)
			{
				queryStringBuilder.append(" WHERE");
				queryStringBuilder.append(" PointType = " + pointType);
			}

			if (!TextUtils.isEmpty(littleDeviceNo))
			{
				if (pointType.intValue() > -1)
				{
					queryStringBuilder.append(" AND");
				}
				else
				{
					queryStringBuilder.append(" WHERE");
				}
				// Matches the text anywhere in the name. Quotes are escaped, but % and _ in the
				// input still act as LIKE wildcards.
				queryStringBuilder.append(" PointName LIKE " + "'%" + escapeSql(littleDeviceNo) + "%'");
			}

			if (!TextUtils.isEmpty(deBuName))
			{
				if (pointType.intValue() > -1 || !TextUtils.isEmpty(littleDeviceNo))
				{
					queryStringBuilder.append(" AND");
				}
				else
				{
					queryStringBuilder.append(" WHERE");
				}

				queryStringBuilder.append(" Code LIKE " + "'%" + escapeSql(deBuName) + "%'");
			}
			if (!TextUtils.isEmpty(refBaseName))
			{
				if (pointType.intValue() > -1 || !TextUtils.isEmpty(littleDeviceNo) || !TextUtils.isEmpty(deBuName))
				{
					queryStringBuilder.append(" AND");
				}
				else
				{
					queryStringBuilder.append(" WHERE");
				}

				queryStringBuilder.append(" RefBaseName LIKE " + "'%" + escapeSql(refBaseName) + "%'");
			}
			// The time range applies only when both bounds are positive. BETWEEN includes both
			// ends, in the same milliseconds as the Time column.
			if (StartTime > 0 && EndTime > 0)
			{
				if (pointType.intValue() > -1 || !TextUtils.isEmpty(littleDeviceNo) || !TextUtils.isEmpty(deBuName)
						|| !TextUtils.isEmpty(refBaseName))
				{
					queryStringBuilder.append(" AND");
				}
				else
				{
					queryStringBuilder.append(" WHERE");
				}
				queryStringBuilder.append(" Time BETWEEN " + StartTime + " AND " + EndTime);
			}

			try
			{
				// A query error is printed and the empty list created above is returned.
				resultPointSurveyPoint = resolveCursor(dbm.execQuery(queryStringBuilder.toString()));
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
		}
		return resultPointSurveyPoint;
	}

	// 通过条件获取控制点表数据,通过点名的起始终止点确定范围
	public List<PointSurveyPoint> queryByTerm(Integer pointType, String StartPointName, String EndPointName)
	{
		List<PointSurveyPoint> resultPointSurveyPoint = new ArrayList<PointSurveyPoint>();
		if (dbm != null)
		{
			StringBuilder queryStringBuilder = new StringBuilder();
			queryStringBuilder.append("SELECT rowid,* FROM TbSurveyPoint");

			if (pointType.intValue() > -1)
			{
				queryStringBuilder.append(" WHERE");
				queryStringBuilder.append(" PointType = " + pointType);
			}

			if (!TextUtils.isEmpty(StartPointName) && !StartPointName.isEmpty())
			{
				// The range is given by the rowids of the named start and end points, i.e. by
				// insertion position, not by name order. If a name is not found, the subquery
				// yields NULL, the comparison is never true, and no rows come back.
				queryStringBuilder.append(" and rowid >= ( select rowid from TbSurveyPoint where PointName = '"
						+ escapeSql(StartPointName) + "')");
			}
			if (!TextUtils.isEmpty(EndPointName) && !EndPointName.isEmpty())
			{
				queryStringBuilder.append(" AND rowid <= ( select rowid from TbSurveyPoint where PointName ='"
						+ escapeSql(EndPointName) + "')");
			}

			try
			{
				resultPointSurveyPoint = resolveCursor(dbm.execQuery(queryStringBuilder.toString()));
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
		}
		return resultPointSurveyPoint;
	}

	// 通过条件获取数据,通过点名的起始终止点确定范围
	public List<PointSurveyPoint> queryByTermArray(Integer[] pointType, String StartPointName, String EndPointName)
	{
		List<PointSurveyPoint> resultPointSurveyPoint = new ArrayList<PointSurveyPoint>();
		if (dbm != null)
		{
			StringBuilder queryStringBuilder = new StringBuilder();
			queryStringBuilder.append("SELECT rowid,* FROM TbSurveyPoint");

			// Types are ORed inside one parenthesised group, e.g. {0, 1} gives WHERE (PointType =
			// 0 or PointType = 1), so the name range is ANDed against the whole group.
			if (0 < pointType.length)
			{
				queryStringBuilder.append(" WHERE");
				int i = 0;
				for (Integer value : pointType)
				{
					if (0 == i)
					{
						queryStringBuilder.append(" (PointType = " + value);
					}
					else
					{
						queryStringBuilder.append(" or PointType = " + value);
					}
					i = i + 1;
				}
				queryStringBuilder.append(")");
			}

			if (!TextUtils.isEmpty(StartPointName) && !StartPointName.isEmpty())
			{
				queryStringBuilder.append(" and rowid >= ( select rowid from TbSurveyPoint where PointName = '"
						+ escapeSql(StartPointName) + "')");
			}
			if (!TextUtils.isEmpty(EndPointName) && !EndPointName.isEmpty())
			{
				queryStringBuilder.append(" AND rowid <= ( select rowid from TbSurveyPoint where PointName ='"
						+ escapeSql(EndPointName) + "')");
			}
			try
			{
				resultPointSurveyPoint = resolveCursor(dbm.execQuery(queryStringBuilder.toString()));
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
		}
		return resultPointSurveyPoint;
	}

	// 只通过条件获取数据
	public List<PointSurveyPoint> queryByTermArray(Integer[] pointType, long StartTime, long EndTime)
	{
		List<PointSurveyPoint> resultPointSurveyPoint = new ArrayList<PointSurveyPoint>();
		if (dbm != null)
		{
			StringBuilder queryStringBuilder = new StringBuilder();
			queryStringBuilder.append("SELECT rowid,* FROM TbSurveyPoint");

			if (0 < pointType.length)
			{
				queryStringBuilder.append(" WHERE");
				int i = 0;
				for (Integer value : pointType)
				{
					if (0 == i)
					{
						queryStringBuilder.append(" (PointType = " + value);
					}
					else
					{
						queryStringBuilder.append(" or PointType = " + value);
					}
					i = i + 1;
				}
				queryStringBuilder.append(")");
			}

			if (StartTime > 0 && EndTime > 0)
			{
				// ANDed after the type group, and only added when both bounds are positive.
				queryStringBuilder.append(" AND " + "Time BETWEEN " + StartTime + " AND " + EndTime);
			}
			try
			{
				resultPointSurveyPoint = resolveCursor(dbm.execQuery(queryStringBuilder.toString()));
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
		}
		return resultPointSurveyPoint;
	}

	/**
	 * 获取表格所有的点数据(时间顺序）
	 * 
	 * @return List<PointSurveyPoint>
	 */
	public List<PointSurveyPoint> queryAllSurveyPoint()
	{
		List<PointSurveyPoint> pointSurveyPointList = new ArrayList<PointSurveyPoint>();
		if (dbm != null)
		{
			try
			{
				// Sorted by Time ascending, so getBoundingBox and other callers see points in
				// observation order.
				String stringBuilder = "Select rowid,* from TbSurveyPoint order by Time";
				pointSurveyPointList = resolveCursor(dbm.execQuery(stringBuilder));
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
		}
		return pointSurveyPointList;
	}

	/**
	 * 获取除了已知点外所有的点数据(时间顺序）
	 * 
	 * @return List<PointSurveyPoint>
	 */
	public List<PointSurveyPoint> queryAllSurveyPointExcludeJZD()
	{
		List<PointSurveyPoint> pointSurveyPointList = new ArrayList<PointSurveyPoint>();
		if (dbm != null)
		{
			try
			{
				// Same as queryAllSurveyPoint but skips rows whose PointType is 6.
				String stringBuilder = "Select rowid,* from TbSurveyPoint where PointType<>6 order by Time";
				pointSurveyPointList = resolveCursor(dbm.execQuery(stringBuilder));
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
		}
		return pointSurveyPointList;
	}

	/**
	 * 获取该日期段点表数据，若StartDate是空   则返回截止到EndDate日期的点数据
	 * 										若EndDate是空   则返回从StartDate日期开始的点数据
	 * 										若都为空则返回所有点
	 * 若StartDate或者EndDate中有一个非空则获取的起始或者终止日期一个为该前端日期一个为（该日期加1天-1毫秒）
	 * @param StartDate string
	 * @param EndDate string
	 * @return List<PointSurveyPoint>
	 */
	public List<PointSurveyPoint> queryTermForSurvey(String StartDate, String EndDate)
	{
		List<PointSurveyPoint> resultPointSurveyPoint = new ArrayList<PointSurveyPoint>();
		if (dbm != null)
		{
			try
			{
				Cursor cursor = null;
				// Only PointType 0 or 1 rows are returned. With both dates, the range runs from
				// 00:00:00 of StartDate to 23:59:59 of EndDate, converted by TimeUtilities.
				if (!StartDate.isEmpty() && !EndDate.isEmpty())
				{
					long startTime = TimeUtilities.StringTime2LongTime(StartDate + " " + "00:00:00");
					long endTime = TimeUtilities.StringTime2LongTime(EndDate + " " + "23:59:59");
					// If either conversion gives a non-positive value, no query runs, the cursor
					// stays null, and resolveCursor returns an empty list.
					if (startTime > 0 && endTime > 0)
					{
						cursor = dbm.execQuery("Select rowid,* from TbSurveyPoint where (PointType=0 or PointType=1)" + " and "
								+ "Time BETWEEN " + startTime + " AND " + endTime + " order by Time");
					}
				}
				else if (!EndDate.isEmpty())
				{
					// Only an end date: every matching point up to the end of that day.
					long endTime = TimeUtilities.StringTime2LongTime(EndDate + " " + "23:59:59");
					cursor = dbm.execQuery("Select rowid,* from TbSurveyPoint where (PointType=0 or PointType=1)" + " and " + "Time <= " + endTime
							+ " order by Time");
				}
				else if (!StartDate.isEmpty())
				{
					// Only a start date: every matching point from the start of that day on.
					long startTime = TimeUtilities.StringTime2LongTime(StartDate + " " + "00:00:00");
					cursor = dbm.execQuery("Select rowid,* from TbSurveyPoint where (PointType=0 or PointType=1)" + " and " + "Time >= " + startTime
							+ " order by Time");
				}
				else
				{
					// Neither date: every point of type 0 or 1, ordered by time.
					cursor = dbm.execQuery("Select rowid,* from TbSurveyPoint where (PointType=0 or PointType=1) order by Time");
				}
				resultPointSurveyPoint = resolveCursor(cursor);
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
		}
		return resultPointSurveyPoint;
	}

	/**
	 * 通过表格key（点名），更新表格中一个点的数值
	 * 
	 * @param whereArg String
	 * @param values ContentValues
	 * @return boolean isSuccess
	 */
	public boolean replaceSurveyPointByName(String whereArg, ContentValues values)
	{
		boolean bRet = false;
		if (dbm != null)
		{
			try
			{
				// The name is bound as a parameter, so no escaping is needed here. A null name
				// becomes the text "null" through String.valueOf.
				String whereClause = "PointName=?";
				String[] whereArgs = { String.valueOf(whereArg) };
				dbm.getDatabase().update("TbSurveyPoint", values, whereClause, whereArgs);
				// The count of updated rows is not checked, so a name that matches no row still
				// returns true; only an exception returns false.
				bRet = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return bRet;
	}

	/**
	 * 删除多个PointName
	 * 
	 * @param listPoint AbstractPoint
	 * @return boolean isSuccess
	 */
	public boolean deleteByPointName(List<PointSurveyPoint> listPoint)
	{
		boolean bRet = false;
		if (dbm != null)
		{
			try
			{
				// Deletes one row per point by its name. This runs outside a transaction, so if a
				// delete fails, the earlier deletes stay done and the method returns false. An
				// empty list returns true.
				for (AbstractPoint point : listPoint)
				{
					dbm.deleteById(PointSurveyPoint.class, point.getPointName());
				}
				bRet = true;
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}

		}
		return bRet;
	}

	/**
	 * 获取所有非空的编码（去重）
	 * 
	 * @return ArrayList<String>
	 */
	public ArrayList<String> GetCodeCollection()
	{
		ArrayList<String> codeNames = new ArrayList<>();
		Cursor cursor = null;
		try
		{
			// GROUP BY Code yields each distinct code once, including null and blank codes, which
			// are filtered out below.
			cursor = dbm.execQuery("select Code from TbSurveyPoint group by Code;");
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
		if (null != cursor)
		{
			while (cursor.moveToNext())
			{
				String tempCodeName = cursor.getString(cursor.getColumnIndex("Code"));
				// Skips null codes and codes made only of whitespace, but keeps the original
				// untrimmed text of the others.
				if (null != tempCodeName && !tempCodeName.trim().isEmpty())
				{
					codeNames.add(tempCodeName);
				}
			}
			cursor.close();
		}

		return codeNames;
	}

	/**
	 * 获取基站名称下的所有样点
	 * 
	 * @param BsName String
	 * @return List<PointSurveyPoint>
	 */
	public List<PointSurveyPoint> QueryPointByBaseName(String BsName)
	{
		List<PointSurveyPoint> result = new ArrayList<PointSurveyPoint>();
		if (dbm != null)
		{
			StringBuilder queryStringBuilder = new StringBuilder();
			queryStringBuilder.append("SELECT rowid,* FROM TbSurveyPoint");
			// Exact, case-sensitive match on the base name, with quotes escaped.
			queryStringBuilder.append(
					" where RefBaseName=" + "'" + escapeSql(BsName) + "'");

			try
			{
				result = resolveCursor(dbm.execQuery(queryStringBuilder.toString()));
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	/**升级功能说明：
	*	升级控制点表（TbSurveyPoint）中的点存储为UTC时间，统一入库的时间均为UTC时间
	*	直接从配置表中读取当前的时区（单位：分钟），更新时间
	* @return boolean isSuccess
	*/
	public boolean upgradeTimeForSurvey()
	{
		boolean result = false;
		if (null != dbm)
		{
			// Both offsets are in milliseconds. The device zone's raw offset ignores daylight
			// saving; the configured zone is stored in minutes and multiplied by 60000.
			int rawOffset = TimeZone.getDefault().getRawOffset();
			int zoneOffset = SystemConfig.creatInist().getZoneTime().intValue() * 60000;
			String sql;
			// Rows are shifted by the gap between the two offsets. For example, a configured 480
			// minutes gives 28,800,000 ms; against a device raw offset of 0, that amount is
			// subtracted from Time and STARTTIME. Equal offsets return true without touching any
			// row or Flag.
			if (zoneOffset > rawOffset)
			{
				int iDistance = zoneOffset - rawOffset;
				// Only rows with a null Flag and of the two point types are changed, and they get
				// Flag = 1 in the same statement, so later calls never shift the same row twice.
				sql = "update TbSurveyPoint set Flag = 1,STARTTIME = STARTTIME -" + iDistance + ",Time=Time-" + iDistance
						+ " where Flag isnull and (PointType = " + PointType.PT_LXD.getIndexId() + " or PointType = "
						+ PointType.PT_SBD.getIndexId() + ")";
			}
			else if (zoneOffset < rawOffset)
			{
				int iDistance = rawOffset - zoneOffset;
				sql = "update TbSurveyPoint set Flag = 1,STARTTIME = STARTTIME +" + iDistance + ",Time=Time+" + iDistance
						+ " where Flag isnull and (PointType = " + PointType.PT_LXD.getIndexId() + " or PointType = "
						+ PointType.PT_SBD.getIndexId() + ")";
			}
			else
			{
				// 时区相同，无需调整
				return true;
			}
			try
			{
				// A failure here leaves result false, and no row is marked, since the single
				// update statement did not complete.
				dbm.executeUpdateDelete(sql);
				result = true;
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
		}

		return result;
	}
}
