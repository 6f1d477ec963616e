/*
 * Stores grid data in the SQLite table TbPlaneGridEast as GeoidParamEast rows, one per grid row
 * with the file header, a RowID and a BLOB. CheckOrCreateTable creates the table if missing,
 * InsertData bulk-loads rows in one transaction, CreateOrUpdateData saves a single entity through
 * xUtils, DelDataByGGFName and ClearGeoidDB remove rows, and QueryGGFBasicInfo and QueryColData
 * read the header and one row back. Each method checks the DbManager from the constructor and
 * returns false, 0 or null instead of throwing when it is null or a query fails.
 */
package com.garrobex.databases;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;

public class GeoidParamEastDao
{

    /**
     * Read only by InsertData; the other statements name TbPlaneGridEast directly.
     */
    public String GEOID_TABLE = "TbPlaneGridEast";       //数据库表名称

    private DbManager mdbm;


    public GeoidParamEastDao(String ProjectInfoDbPath)
    {

        mdbm = DataBaseHelper.GetProjectInfoDb(ProjectInfoDbPath);
    }

    //判断数据库中是否已经存在输入的 GeoidName
    public int CheckIsExistGGFName(String GeoidName)
    {
        Cursor mCursor = null;
        // Returns 1 when any row carries the name, 0 when none does or the handle or cursor is
        // null, and -1 when the query throws.
        int bRet = 0;
        String sSQL = "";
        if (mdbm != null)
        {
            try
            {
                sSQL = "select * from TbPlaneGridEast where \"" + "GeoidName" + "\"=?";
                SqlInfo sqlInfo = new SqlInfo(sSQL);
                sqlInfo.addBindArg(new KeyValue("GeoidName", GeoidName));
                mCursor = mdbm.execQuery(sqlInfo);
                if (mCursor != null)
                {
                    if (mCursor.getCount() > 0)
                    {
                        bRet = 1;
                    }
                    mCursor.close();
                }
            } catch (DbException e)
            {
                e.printStackTrace();
                bRet = -1;//异常
            }
        }
        return bRet;
    }

    //检查或创建 表
    public boolean CheckOrCreateTable()
    {
        Cursor mCursor = null;
        // True when the table already existed or was created; false for a null handle, an empty
        // result, a count query that throws or a CREATE TABLE that throws.
        boolean bRet = false;
        if(mdbm==null)
            return bRet;
        try
        {
            String sql="";
            //查询表 TbPlaneGridEast 是否存在
            sql = "select count(*) from sqlite_master where type='table' and name = 'TbPlaneGridEast'";
            mCursor=mdbm.execQuery(sql);

            if(mCursor!=null&&mCursor.getCount()>0)
            {
                mCursor.moveToFirst();

                // sqlite_master has one entry per table name, so the count is 0 or 1.
                int iCount= mCursor.getInt(0);
                bRet=true;

                if (iCount == 0) {
                    try {
                        // Same columns as TbGeoid, and no primary key is declared here even though
                        // GeoidParamEast marks GeoidName as its id.
                        String SAZIMUTH_SQL = " [GeoidName] TEXT(64) NOT NULL, [RowNum] INTEGER NOT NULL,[ColNum] INTEGER NOT NULL,[MaxLat] FLOAT NULL,[MinLat] FLOAT NULL,[MaxLng] FLOAT NULL,[MinLng] FLOAT NULL,[LngStep] FLOAT NULL,[LatStep] FLOAT NULL,[RowID] INTEGER NULL,[ColData] BLOB NOT NULL";
                        sql = "CREATE TABLE [TbPlaneGridEast] (" + SAZIMUTH_SQL + ")";

                        mdbm.execNonQuery(sql);
                    } catch (DbException e) {
                        e.printStackTrace();
                        bRet = false;
                    }
                }

                mCursor.close();
            }
        } catch (DbException e)
        {
            e.printStackTrace();
        }
        return bRet;
    }

    //清空数据
    public boolean ClearGeoidDB()
    {
        // Empties the table without dropping it; Android's SQLException is caught because the raw
        // SQLiteDatabase runs the statement.
        boolean bRet = false;
        if (mdbm != null)
        {
            try
            {
                String sql = "DELETE FROM TbPlaneGridEast";
                mdbm.getDatabase().execSQL(sql + "");

                bRet = true;
            } catch (SQLException e)
            {
                e.printStackTrace();
            }
        }

        return bRet;
    }

    //新建或者更新一条数据
    public boolean CreateOrUpdateData(GeoidParamEast gp)
    {

        // Returns true when saveOrUpdate finishes without a DbException.
        boolean bRet=false;

        if(mdbm==null)
            return bRet;

        try {

            // xUtils chooses between insert and update by the entity's id column, GeoidName, so
            // RowID plays no part in which row is updated.
            mdbm.saveOrUpdate(gp);
            bRet=true;

        } catch (DbException e)
        {
            e.printStackTrace();
        }
        return bRet;
    }

    //删除一个GGF文件
    public boolean DelDataByGGFName(String GGFName)
    {
        // Removes all rows of one file regardless of RowID; returns true even when nothing
        // matched.
        boolean bRet = false;
        if (mdbm != null)
        {
            try
            {
                String sql = "delete from TbPlaneGridEast where GeoidName = ?";
                mdbm.getDatabase().execSQL(sql, new Object[]{GGFName});

                bRet = true;
            } catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
        return bRet;
    }

    //在事物中插入
    public boolean InsertData(List<GeoidParamEast> GP)
    {


        // Returns false on a null handle, a null or empty list or a null database; true only after
        // all rows are inserted and committed.
        if (mdbm == null )
        {
            return false;
        }

        if (GP == null )
        {
            return false;
        }

        SQLiteDatabase db = mdbm.getDatabase();
        if(db==null)
            return false;

        if(GP.size()>0) {
            try {
                // The column list puts LngStep before LatStep, and the argument array below
                // follows that order.
                String sql = "insert into " + GEOID_TABLE + " (\'GeoidName\',\'RowNum\',\'ColNum\',\'MaxLat\',\'MinLat\',\'MaxLng\',\'MinLng\',\'LngStep\',\'LatStep\',\'RowID\',\'ColData\') values(?,?,?,?,?,?,?,?,?,?,?);";
                db.beginTransaction();
                for (GeoidParamEast gp : GP) {
                    try {
                        db.execSQL(sql, new Object[]{gp.GetGeoidName(), gp.Row_Num, gp.Col_Num, gp.Lat_Max, gp.Lat_Min, gp.Lng_Max, gp.Lng_Min, gp.Lng_Step, gp.Lat_Step, gp.GetRowID(), gp.GetColData()});
                    } catch (SQLException e) {
                        e.printStackTrace();
                        // Leaving before setTransactionSuccessful makes endTransaction in the
                        // finally block roll back the rows inserted so far.
                        return false;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                Log.d("Geoid", "OK ,EndTransaction!");
            }
            return true;
        }
        return false;
    }

    //获取一行数据
    public byte[] QueryColData(String GeoidName,int iRowID)
    {
        // Returns the first ColData BLOB for the name and RowID, or null when nothing matches, the
        // handle is null or the query throws.
        Cursor mCursor = null;
        if(mdbm!=null)
        {
            try
            {
                String coditions = " where \"" + "GeoidName" + "\"=?";
                // The RowID goes into the SQL text as a number and only the name is bound; RowID
                // 12 makes the statement end with and "RowID"=12;.
                String condition = " and \"" + "RowID" + "\"=" + iRowID;
                String sql = "Select ColData from TbPlaneGridEast" + coditions + condition+";";
                SqlInfo sqlInfo = new SqlInfo(sql);
                sqlInfo.addBindArg(new KeyValue("GeoidName", GeoidName));
                mCursor = mdbm.execQuery(sqlInfo);
                if(mCursor!=null&&mCursor.getCount()>=1)
                {
                    mCursor.moveToFirst();

                    byte[] blob = mCursor.getBlob(mCursor.getColumnIndex("ColData"));
                    mCursor.close();
                    return blob;
                }

            } catch (DbException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }


    //查找GGF 基本信息
    public boolean QueryGGFBasicInfo(GeoidParamEast SitePara)
    {
        // Copies the header columns of the first row for SitePara.GeoidName into SitePara, without
        // reading RowID or ColData; returns true only when a row was found.
        Cursor mCursor = null;
        if(mdbm!=null)
        {
            try
            {
                // Each stored row repeats the header, so the first row of the file is enough.
                String sql= "select "+"RowNum"+","+"ColNum"+","+"MaxLat"+","+"MinLat"+","+"MaxLng"+","+"MinLng"+","+"LngStep"+","+"LatStep"+" from TbPlaneGridEast"+ " where \"" +"GeoidName"+ "\"=?";

                SqlInfo sqlInfo = new SqlInfo(sql);
                sqlInfo.addBindArg(new KeyValue("GeoidName", SitePara.GeoidName));
                mCursor=mdbm.execQuery(sqlInfo);
                if(mCursor!=null&&mCursor.getCount()>=1)
                {
                    mCursor.moveToFirst();
                    SitePara.Row_Num=mCursor.getInt(mCursor.getColumnIndex("RowNum"));
                    SitePara.Col_Num=mCursor.getInt(mCursor.getColumnIndex("ColNum"));

                    SitePara.Lat_Max = mCursor.getFloat(mCursor.getColumnIndex("MaxLat"));
                    SitePara.Lat_Min=mCursor.getFloat(mCursor.getColumnIndex("MinLat"));
                    SitePara.Lng_Max=mCursor.getFloat(mCursor.getColumnIndex("MaxLng"));
                    SitePara.Lng_Min=mCursor.getFloat(mCursor.getColumnIndex("MinLng"));
                    SitePara.Lat_Step=mCursor.getFloat(mCursor.getColumnIndex("LatStep"));
                    SitePara.Lng_Step=mCursor.getFloat(mCursor.getColumnIndex("LngStep"));

                    mCursor.close();
                    return true;
                }
            } catch (DbException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

}
