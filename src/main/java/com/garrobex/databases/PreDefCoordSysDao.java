/*
 * Reads and rewrites the predefined coordinate-system table TbPreDefCoordSys through one xUtils
 * DbManager held in a static field. Callers construct the DAO to choose the database, then list
 * countries per continent and systems per country, or replace the whole table with UpdateDBData,
 * which clears it and then calls InsertCoordSys. When no manager or database is available, each
 * method returns false or an empty list, and database exceptions are printed instead of thrown.
 */
package com.garrobex.databases;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class PreDefCoordSysDao {

	/**
	 * Because the field is static, each constructor call also replaces the manager for every
	 * existing instance.
	 */
	private static DbManager mdbm;

	/**
	 * 是否在assets目录里根据配置文件创建数据库
	 *
	 * @param bFromAssets
	 */

	public PreDefCoordSysDao(boolean bFromAssets) {
		// The flag chooses which project database the static manager points at: the one from
		// DataBaseAssetsHelper or the one from DataBaseHelper.
		if (bFromAssets) {
			mdbm = DataBaseAssetsHelper.GetProjectDbByAssets();
		} else {
			mdbm = DataBaseHelper.GetProjectDb();
		}
	}

	/**
	 * Inserts all entries in one transaction; failing rows are skipped.
	 *
	 * @param tabledata
	 */
	public boolean InsertCoordSys(List<PreDefCoordSys> tabledata) {
		// Stays true even when rows fail, so the result only says that a database was available;
		// an empty list also returns true with nothing inserted.
		boolean bret = true;
		if (mdbm == null) {
			return false;
		}
		if (tabledata == null)
			return false;

		SQLiteDatabase database = mdbm.getDatabase();
		if (database != null) {

			try {
				database.beginTransaction();
				for (int i = 0; i < tabledata.size(); i++) {
					String sqlsql = "";
					try
					{
						sqlsql = "insert into TbPreDefCoordSys ('Continent','Country','CoordsysName','CoordsysValue') values(?,?,?,?);";
						database.execSQL(
								sqlsql,
								new Object[] {
										tabledata.get(i).GetContinent(),
										tabledata.get(i).GetRegion(),
										tabledata.get(i).GetCoordSysName(),
										tabledata.get(i).GetCoordSysValue() });
					}
					catch (SQLException e)
					{
						// Catching the exception per row keeps the transaction going, and rows
						// that succeeded are still committed by setTransactionSuccessful below.
						e.printStackTrace();
					}
				}
				database.setTransactionSuccessful();
			} finally {
				// If anything other than SQLException escapes the loop, such as a
				// NullPointerException from a null list element, endTransaction runs without the
				// success mark and every insert of this call is rolled back.
				database.endTransaction();
			}

			return bret;
		}

		return false;
	}

	public List<PreDefCoordSys> QueryAllData() {
		List<PreDefCoordSys> data = new ArrayList<PreDefCoordSys>();

		if (mdbm != null) {
			try {
				data = mdbm.findAll(PreDefCoordSys.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	public ArrayList<PreDefCoordSys> QueryCoordSysbyCountry(String strcountry) {
		ArrayList<PreDefCoordSys> list = new ArrayList<PreDefCoordSys>();

		if (mdbm != null) {
			StringBuilder sbsql = new StringBuilder();
			// The value is inlined as a double-quoted literal with inner quotes doubled, so the
			// input A"B is written as "A""B"; a null argument becomes the text null through
			// String.valueOf.
			sbsql.append("select * from TbPreDefCoordSys where \"Country\"=\""
					+ String.valueOf(strcountry).replace("\"", "\"\"") + "\" order by CoordsysName ASC");
			Cursor cursor = null;
			try {
				cursor = mdbm.execQuery(sbsql.toString());
				if (cursor != null) {
					String scontinent = "";
					while (cursor.moveToNext()) {

						PreDefCoordSys value = new PreDefCoordSys();
						scontinent = cursor.getString(cursor
								.getColumnIndex("Continent"));
						value.SetContinent(scontinent);
						// The region is copied from the argument rather than read from the row.
						value.SetRegion(strcountry);
						String strName = cursor.getString(cursor
								.getColumnIndex("CoordsysName"));
						String strValue = cursor.getString(cursor
								.getColumnIndex("CoordsysValue"));
						// skip entries without a usable name or value
						if (strName == null || strName.length() <= 0
								|| strName.equals("NULL"))
							continue;
						if (strValue == null || strValue.equals("NULL"))
							continue;

						if (strName.isEmpty() || strValue.isEmpty())
							continue;

						value.SetCoordSysName(strName);
						value.SetCoordSySValue(strValue);
						list.add(value);
					}
					cursor.close();
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	public ArrayList<String> QueryCountryByContinent(String strcontinent) {
		ArrayList<String> listCountry = new ArrayList<String>();

		if (mdbm != null) {
			StringBuilder sbsql = new StringBuilder();
			// Uses the same quoting as QueryCoordSysbyCountry; distinct returns each country once,
			// in ascending order.
			sbsql.append("select distinct Country from TbPreDefCoordSys where \"Continent\"=\""
					+ String.valueOf(strcontinent).replace("\"", "\"\"") + "\" order by Country ASC");
			Cursor cursor = null;
			try {
				cursor = mdbm.execQuery(sbsql.toString());
				if (cursor != null) {
					String scountry = "";
					while (cursor.moveToNext()) {
						scountry = cursor.getString(cursor
								.getColumnIndex("Country"));
						listCountry.add(scountry);
					}
					cursor.close();
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return listCountry;
	}

	public boolean UpdateDBData(List<PreDefCoordSys> list) {
		boolean bret = false;
		if (mdbm == null) {
			return bret;
		}
		if (list == null)
			return bret;

		SQLiteDatabase database = mdbm.getDatabase();
		if (database != null) {
			try {
				// The delete runs outside InsertCoordSys's transaction and is applied before
				// inserting starts. bret becomes true whatever InsertCoordSys returns, and an
				// SQLException from the delete skips the insert and returns false.
				database.execSQL("delete from TbPreDefCoordSys");
				this.InsertCoordSys(list);
				bret = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return bret;
	}

}
