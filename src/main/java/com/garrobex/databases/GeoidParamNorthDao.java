/*
 * Stores and reads plane grid data in the TbPlaneGridNorth table. Each row belongs to a grid named
 * by GeoidName and carries the grid's size, latitude and longitude bounds and steps, plus one
 * row's data as a blob keyed by RowID. All methods go through the xUtils DbManager opened for the
 * given database path, using either its query helpers or the underlying SQLiteDatabase.
 * CheckOrCreateTable has to succeed before inserts or queries can find the table; InsertData then
 * writes a whole list in one transaction, and QueryGGFBasicInfo and QueryColData read back a
 * grid's header values and a single row's blob by name. Failures are printed and reported through
 * return values instead of being thrown.
 */
package com.garrobex.databases;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class GeoidParamNorthDao {
	/**
	 * Stays null if DataBaseHelper returns no manager; every method checks it and then returns its
	 * default result (0, false or null) without touching the database.
	 */
	private DbManager mdbm;
	/**
	 * Only InsertData builds its SQL from this field; the other statements name the table
	 * literally, so changing it affects inserts alone.
	 */
	public String GEOID_TABLE = "TbPlaneGridNorth";

	public GeoidParamNorthDao(String dbPath) {
		mdbm = DataBaseHelper.GetProjectInfoDb(dbPath);
	}

	/**
	 * 检查是否已经存在对应的平面GGF数据
	 *
	 * @param GeoidName
	 * @return -1:表示异常情况
	 */
	public int CheckIsExistGGFName(String GeoidName) {
		// Returns 0 both when no row matches and when mdbm is null, 1 when at least one row has
		// this name, and -1 only when the query throws.
		int result = 0;
		if (mdbm != null) {
			try {
				// Embedded double quotes are doubled so the name stays inside one quoted token; a
				// null name becomes the text "null" through String.valueOf(Object).
				String sqlcmd = "select * from TbPlaneGridNorth"
						+ " where \"GeoidName\"=\"" + String.valueOf(GeoidName).replace("\"", "\"\"") + "\"";

				Cursor cu = mdbm.execQuery(sqlcmd);
				if (cu != null) {
					if (cu.getCount() > 0) {
						result = 1;
					}
					cu.close();
				}
			} catch (DbException e) {
				e.printStackTrace();
				result = -1;
			}
		}
		return result;
	}

	/**
	 * 创建数据表
	 *
	 */
	public boolean CheckOrCreateTable() {
		boolean result = false;
		if (mdbm != null) {
			try {
				// count(*) always yields exactly one row, so a value of 0, not an empty cursor, is
				// what signals a missing table.
				String sql = "select count(*) from sqlite_master where type='table' and name = 'TbPlaneGridNorth'";// 判断数据表的语句
				Cursor cursor = mdbm.execQuery(sql);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					if (0 == cursor.getInt(0)) {// 数据表不存在
						sql = "CREATE TABLE ["
								+ "TbPlaneGridNorth"
								+ "] ("
								+ "[GeoidName] TEXT(64) NOT NULL, "
								+ "[RowNum] INTEGER NOT NULL,"
								+ "[ColNum] INTEGER NOT NULL,"
								+ "[MaxLat] FLOAT NULL,"
								+ "[MinLat] FLOAT NULL,"
								+ "[MaxLng] FLOAT NULL,"
								+ "[MinLng] FLOAT NULL,"
								+ "[LngStep] FLOAT NULL,"
								+ "[LatStep] FLOAT NULL,"
								+ "[RowID] INTEGER NULL,"
								+ "[ColData] BLOB NOT NULL"
								+ ")";
						// A failed CREATE leaves result false, but the cursor is still closed
						// below because this exception is caught here.
						try {
							// 执行非查询SQL语句
							mdbm.execNonQuery(sql);
							result = true;
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else {
						// An existing table is accepted as is; its columns are not checked against
						// the definition above.
						result = true;
					}
					cursor.close();//关闭游标
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 清除所有Geoid数据表信息
	 *
	 */
	public boolean ClearGeoidDB() {

		if (mdbm != null) {
			try {
				String sql = "DELETE FROM TbPlaneGridNorth";
				// Runs on the raw SQLiteDatabase, so errors surface as
				// android.database.SQLException rather than DbException; only the rows are removed
				// and the table is kept.
				mdbm.getDatabase().execSQL(sql);
				return true;
			} catch (android.database.SQLException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * 创建或是更新数据
	 *
	 * @param geoidParam
	 */
	public boolean CreateOrUpdateData(GeoidParamNorth geoidParam) {
		boolean result = false;
		if (mdbm != null) {
			try {
				// Whether this inserts or updates is decided by the xUtils mapping of
				// GeoidParamNorth, not by the explicit column list that InsertData uses.
				mdbm.saveOrUpdate(geoidParam);
				result = true;
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 根据平面GGF文件名删除Bin_Name对应的平面行列数据
	 *
	 * @param Bin_Name
	 */
	public boolean DelDataByGGFName(String Bin_Name) {
		boolean result = false;
		if (mdbm != null) {
			try {
				// Removes every row of this grid name in one statement; a name with no rows still
				// returns true.
				String sql = "delete from TbPlaneGridNorth"
						+ " where GeoidName = \"" + String.valueOf(Bin_Name).replace("\"", "\"\"") + "\"";
				mdbm.getDatabase().execSQL(sql);
				result = true;
			} catch (android.database.SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 将列表List中的所有的参数插入数据库的Bin_Param数据表中
	 *
	 * @param geoidList
	 */
	public boolean InsertData(List<GeoidParamNorth> geoidList) {
		boolean result = false;
		if (mdbm != null && geoidList != null) {
			SQLiteDatabase conn = mdbm.getDatabase();
			// An empty list returns false without touching the database.
			if (conn != null && geoidList.size() > 0) {
				String sql = "insert into " + GEOID_TABLE
						+ " ('GeoidName','RowNum','ColNum',"
						+ "'MaxLat','MinLat','MaxLng','MinLng','LngStep','LatStep','RowID','ColData') "
						+ "values(?,?,?,?,?,?,?,?,?,?,?);";
				try {
					conn.beginTransaction(); // 锁表
					for (GeoidParamNorth gpn : geoidList)// 每一个元素gpn为一行Geoid数据
					{
						try {
							// The argument order must match the column list above, including
							// LngStep before LatStep.
							conn.execSQL(sql,new Object[]{ gpn.GetGeoidName(),gpn.Row_Num,gpn.Col_Num,gpn.Lat_Max,
									gpn.Lat_Min,gpn.Lng_Max, gpn.Lng_Min,gpn.Lng_Step,gpn.Lat_Step,gpn.GetRowID(), gpn.GetColData() });
						}
						catch (SQLException e) {
							e.printStackTrace();
							// Returning here skips setTransactionSuccessful, so the finally block
							// ends the transaction without committing and none of the list's rows
							// are kept.
							return false;
						}
					}
					conn.setTransactionSuccessful();
				} finally {
					// Runs on every path and commits only if setTransactionSuccessful was reached.
					conn.endTransaction(); // 提交
					Log.d("Geoid", "OK ,EndTransaction!");
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * 根据所提供的平面Geoid文件名和对应数据的ID查询对应的平面数据
	 *
	 * @param Bin_Name
	 * @param Row_ID
	 */
	public byte[] QueryColData(String Bin_Name, int Row_ID) {
		byte[] result = null;
		if (mdbm != null) {
			try {
				String where1 = " where \"GeoidName\"=\"" + String.valueOf(Bin_Name).replace("\"", "\"\"") + "\"";
				// Row_ID is an int, so it is appended without quotes.
				String where2 = " and \"RowID\"=" + Row_ID + ";";
				Cursor cu = mdbm.execQuery("Select ColData from TbPlaneGridNorth"
						+ where1 + where2);
				if (cu != null && cu.getCount() >= 1) {
					cu.moveToFirst();
					// Only the first matching row is read; null is returned when no row matches or
					// the query fails.
					result = cu.getBlob(cu.getColumnIndex("ColData"));
					cu.close();
				}

			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 依据Bin_Name(GGf文件名)，查询平面Geoid文件的基本参数
	 *
	 * @param Bin
	 */
	public boolean QueryGGFBasicInfo(GeoidParamNorth Bin) {
		boolean result = false;
		if (mdbm != null) {
			try {
				// The caller must set Bin.GeoidName first. The other header fields of Bin are
				// overwritten in place from the first matching row, and Bin is left unchanged when
				// no row matches.
				String sql = "select RowNum,ColNum,MaxLat,MinLat,MaxLng,MinLng,LngStep,LatStep from TbPlaneGridNorth"
						+ " where \"GeoidName\"=\""
						+ String.valueOf(Bin.GeoidName).replace("\"", "\"\"") + "\"";
				Cursor cu = mdbm.execQuery(sql);
				if (cu != null && cu.getCount() >= 1) {
					cu.moveToFirst();
					Bin.Row_Num = cu.getInt(cu.getColumnIndex("RowNum"));
					Bin.Col_Num = cu.getInt(cu.getColumnIndex("ColNum"));
					Bin.Lat_Max = cu.getFloat(cu.getColumnIndex("MaxLat"));
					Bin.Lat_Min = cu.getFloat(cu.getColumnIndex("MinLat"));
					Bin.Lng_Max = cu.getFloat(cu.getColumnIndex("MaxLng"));
					Bin.Lng_Min = cu.getFloat(cu.getColumnIndex("MinLng"));
					Bin.Lat_Step = cu.getFloat(cu.getColumnIndex("LatStep"));
					Bin.Lng_Step = cu.getFloat(cu.getColumnIndex("LngStep"));
					cu.close();
					result = true;
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
