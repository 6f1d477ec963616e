/*
 * Reads and writes stakeout points in the TbLoftPoint table of one project database, through a
 * DbManager opened in the constructor. Writes use saveOrUpdate, with batches in a single
 * transaction. Lookups and deletes use the point name as the entity id. Raw queries select rowid
 * and all columns, and resolveCursor turns each row into a PointLoftPoint. resolveCursor reads
 * StakeOutTimes by name, and CheckOrAlterTable3 can add that column to an existing table, so the
 * column has to exist before any query result is mapped.
 */
package com.garrobex.databases;

import android.database.Cursor;
import android.text.TextUtils;

import com.garrobex.config.SurveyConfig;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class PointLoftPointDao {

    /**
     * Most methods check this for null and then return false, null or an empty list.
     */
    private DbManager dbm = null;

    public PointLoftPointDao(String projName) {
        // 初始化数据底层
        dbm = DataBaseHelper.GetProjectInfoDb(projName);
    }

    /**
     * 解析数据库查询返回的游标
     *
     * @param cursor 游标
     * @return 解析结果
     */
    private List<PointLoftPoint> resolveCursor(Cursor cursor) {
        // Reads every column by name, including rowid, IsStakeOut and StakeOutTimes, so the SELECT
        // must supply all of them; the cursor is closed here, and a null cursor gives an empty
        // list.
        List<PointLoftPoint> points = new ArrayList<PointLoftPoint>();
        if (null != cursor) {
            //通过游标保存查询的所有数据
            while (cursor.moveToNext()) {
                PointLoftPoint point = new PointLoftPoint();
                point.setPointName(cursor.getString(cursor.getColumnIndex("PointName")));
                point.setCode(cursor.getString(cursor.getColumnIndex("Code")));
                point.setN(cursor.getDouble(cursor.getColumnIndex("N")));
                point.setE(cursor.getDouble(cursor.getColumnIndex("E")));
                point.setH(cursor.getDouble(cursor.getColumnIndex("H")));
                point.setLat84(cursor.getDouble(cursor.getColumnIndex("Lat84")));
                point.setLon84(cursor.getDouble(cursor.getColumnIndex("Lon84")));
                point.setHeight(cursor.getDouble(cursor.getColumnIndex("Height")));
                // Time holds epoch milliseconds.
                point.setTime(new Date(cursor.getLong(cursor.getColumnIndex("Time"))));
                point.setCoordinateType(cursor.getInt(cursor.getColumnIndex("CoordinateType")));//坐标类型

                point.setIsStakeOut(cursor.getInt(cursor.getColumnIndex("IsStakeOut")));//放样状态
                point.rowid = cursor.getInt(cursor.getColumnIndex("rowid"));//rowid
                point.setStakeOutTimes(cursor.getInt(cursor.getColumnIndex("StakeOutTimes")));//放样 次数
                points.add(point);
            }
            //关闭游标，释放资源
            cursor.close();
        }
        return points;
    }

    /**
     * Adds StakeOutTimes with default 0, so existing rows read as zero attempts. Returns true only
     * when the ALTER runs without a DbException; SQLite rejects a column that already exists, so a
     * repeated call returns false.
     */
    public boolean CheckOrAlterTable3() {
        if (null != dbm)
            try {
                dbm.executeUpdateDelete("ALTER TABLE TbLoftPoint ADD COLUMN StakeOutTimes INTEGER default 0");
                return true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        return false;
    }

    /***
     * 根据系统设置的名称生成规则来生成新的点名称
     * @return
     */
    public String GeneratePointName() {
        // The name comes only from the configured prefix, not from points stored here. Example:
        // prefix "L9" is stripped to "L" and yields "L10"; prefix "Base" yields "Base1".
        SurveyConfig inst = SurveyConfig.creatInist();
        String strPreName = inst.getPrefixName().trim();
        //判断字符串尾部是否全是数字
        Pattern p1 = Pattern.compile("\\d+$");
        Matcher m1 = p1.matcher(strPreName);
        int i = 0;
        if (m1.find())
        {
            i = Integer.parseInt(m1.group());
            // The pattern is anchored at the end, so only the trailing digit run is removed.
            strPreName = m1.replaceAll("");
        } else
        {
            i = 0;//如果结尾都不是数字，则从0开始
        }
        //根据最新的前缀生成新点名称，数字增量为1
        i += 1;
        return strPreName + i;
    }

    public ArrayList<String> GetCodeCollection() {
        ArrayList<String> strs = new ArrayList<>();
        try
        {
            // GROUP BY gives each Code once; codes that are empty or only whitespace are skipped
            // below.
            Cursor cursor = dbm.execQuery("select Code from TbLoftPoint group by Code;");
            if (cursor != null)
            {
                while (cursor.moveToNext()) {
                    String code = cursor.getString(cursor.getColumnIndex("Code"));
                    if(!code.trim().isEmpty())
                        strs.add(code);
                }
                cursor.close();
            }
        } catch (DbException e)
        {
            e.printStackTrace();
        }
        return strs;
    }

    /**
     * 添加放样点
     *
     * @param points
     * @return
     */
    public boolean addLoftPoints(List<PointLoftPoint> points) {
        boolean result = true;
        if (null == dbm) return false;
        try
        {
            // One transaction for the batch: a throwing save skips setTransactionSuccessful, and
            // endTransaction in finally then rolls back every point. An empty list returns true.
            dbm.getDatabase().beginTransaction();
            for (int i = 0; i < points.size(); i++)
            {
                dbm.saveOrUpdate(points.get(i));
            }
            dbm.getDatabase().setTransactionSuccessful();
        } catch (DbException e)
        {
            result = false;
            e.printStackTrace();
        } finally
        {
            dbm.getDatabase().endTransaction();
        }
        return result;
    }

    /**
     * Single save outside a transaction; true means saveOrUpdate raised no DbException.
     */
    public boolean addUpdateLoftPoint(PointLoftPoint point) {
        if (null == dbm) return false;
        try
        {
            dbm.saveOrUpdate(point);
            return true;
        } catch (DbException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public boolean deleteByPoint(List<PointLoftPoint> points) {
        if (dbm != null)
        {
            try
            {
                // No transaction here, so an error stops the loop with earlier deletions kept and
                // returns false.
                for (PointLoftPoint point : points)
                {
                    dbm.deleteById(PointLoftPoint.class, point.getPointName());
                }
                return true;
            } catch (DbException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean isHavePointName(String pName) {
        // A null or empty name returns null from queryByPointName and so reports false.
        PointLoftPoint point = queryByPointName(pName);
        return (point != null);
    }

    /**
     * 查询全部数据
     *
     * @return PointLoftPoint的集合
     */
    public List<PointLoftPoint> queryAllData() {
        // Returns rows in ascending Time order; rowid is selected because resolveCursor needs it.
        List<PointLoftPoint> points = new ArrayList<PointLoftPoint>();
        if (dbm != null)
        {
            try
            {
                // 调用数据库的查询方法
                Cursor cursor = dbm.execQuery("Select rowid,* from TbLoftPoint order by Time");
                points = resolveCursor(cursor);
            } catch (DbException e)
            {
                e.printStackTrace();
            }
        }
        return points;
    }

    /**
     * 查询全部的点名称列表
     * @return 所有放样点名称列表
     */
    public List<String> queryAllPointName() {
        // Runs the full query and maps whole points only to collect their names, in the same Time
        // order as queryAllData; a DbException from the query gives an empty list.
        List<String> listPointName = new ArrayList<>();
        if (dbm != null)
        {
            try
            {
                // 调用数据库的查询方法
                Cursor cursor = dbm.execQuery("Select rowid,* from TbLoftPoint order by Time");
                List<PointLoftPoint> points = resolveCursor(cursor);
                for (PointLoftPoint point:points)
                {
                    listPointName.add(point.getPointName());
                }
            } catch (DbException e)
            {
                e.printStackTrace();
            }
        }
        return listPointName;
    }

    /**
     * 根据点名查询数据
     *
     * @param name
     * @return 查询到的点，不存在时为 null
     */
    public PointLoftPoint queryByPointName(String name) {
        if ((dbm != null) && !TextUtils.isEmpty(name))
        {
            try
            {
                // The name is passed as the entity id; null when no row has it.
                return dbm.findById(PointLoftPoint.class, name);
            } catch (DbException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 按照开始时间及结束时间查询
     *
     * @param startTime 开始时间
     * @param endTime   截止时间
     * @return 查询结果
     */
    public List<PointLoftPoint> queryByTerm(long startTime, long endTime) {
        // Null name and code leave only the time filter, which applies only when both times are
        // positive.
        return queryByTerm(null, null, startTime, endTime);
    }

    /**
     * 按照点名、编码、开始时间及结束时间查询
     *
     * @param pointName 点名
     * @param code      编码
     * @param startTime 开始时间
     * @param endTime   截止时间
     * @return 查询结果
     */
    public List<PointLoftPoint> queryByTerm(String pointName, String code, long startTime, long endTime) {
        // The filters are chained with WHERE for the first and AND for the rest. Example: empty
        // name and code "A'B" with zero times produce SELECT rowid,* FROM TbLoftPoint WHERE Code
        // LIKE '%A''B%', since single quotes are doubled.
        List<PointLoftPoint> points = new ArrayList<PointLoftPoint>();
        if (dbm != null)
        {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT rowid,*");
            sql.append(" FROM TbLoftPoint");
            if (!TextUtils.isEmpty(pointName))
            {
                sql.append(" WHERE");
                // 转义单引号，防止拼接的 SQL 被破坏
                sql.append(" PointName LIKE '%" + pointName.replace("'", "''") + "%'");
            }
            if (!TextUtils.isEmpty(code))
            {
                if (!TextUtils.isEmpty(pointName))
                {
                    sql.append(" AND");
                } else
                {
                    sql.append(" WHERE");
                }
                sql.append(" Code LIKE '%" + code.replace("'", "''") + "%'");
            }
            // Either bound at zero or below drops the time filter; BETWEEN is inclusive at both
            // ends.
            if ((0 < startTime) && (0 < endTime))
            {
                if (TextUtils.isEmpty(pointName) && TextUtils.isEmpty(code))
                {
                    sql.append(" WHERE");
                } else
                {
                    sql.append(" AND");
                }
                sql.append(" Time BETWEEN " + startTime + " AND " + endTime);
            }
            try
            {
                Cursor cursor = dbm.execQuery(sql.toString());
                points = resolveCursor(cursor);
            } catch (DbException e)
            {
                e.printStackTrace();
            }
        }
        return points;
    }
}
