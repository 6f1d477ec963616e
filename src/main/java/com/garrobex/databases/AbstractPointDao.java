/*
 * Generic data access for survey point tables in a per-project xUtils database. Subclasses supply
 * the table name and point type; this base class offers name generation, distinct code listing,
 * save or update, delete, and lookups by name or by filters. Every method uses one static
 * DbManager that each constructor replaces, so the most recently constructed DAO's project decides
 * the database for all instances. Database errors are printed and become empty, false, null or ""
 * results instead of being thrown.
 */
package com.garrobex.databases;

import android.database.Cursor;
import android.text.TextUtils;

import com.garrobex.config.SurveyConfig;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

abstract public class AbstractPointDao<T extends AbstractPoint> {

    public AbstractPointDao(String strProjectName){
        // Overwrites the shared static handle, which affects every existing DAO instance, not only
        // this one.
        dbm = DataBaseHelper.GetProjectInfoDb(strProjectName);
    }
    protected static DbManager dbm;

    public abstract String getTableName();

    /**
     * Builds a name from the configured prefix and the current maximum rowid of the table, without
     * adding one. For example, prefix "P" with max rowid 12 gives "P12". Returns "" on a database
     * error or if no row comes back. Unlike the other methods, it does not check dbm for null.
     */
    public String GeneratePointName(){
        String nGetNum= "SELECT Max(rowid) FROM " + getTableName() +";";
        String strName = SurveyConfig.creatInist().getPrefixName();
        try {
            Cursor cursor = dbm.execQuery(nGetNum);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    // The column is looked up by the literal expression text "Max(rowid)", which
                    // is how SQLite names an unaliased result column.
                    String strPointName = strName + cursor.getInt(cursor.getColumnIndex("Max(rowid)"));
                    cursor.close();
                    return strPointName;
                }
                cursor.close();
            }
        }catch (DbException e){
            e.printStackTrace();
        }
        return "";
    }

    public ArrayList<String> GetCodeCollection(){
        // GROUP BY returns each distinct Code once; null and blank codes are dropped below.
        String sql = "select Code from " + getTableName() + " group by Code;";
        ArrayList<String> codeCollection = new ArrayList<>();
        try {
            Cursor cursor = dbm.execQuery(sql);
            if (cursor != null) {
                while (cursor.moveToNext()){
                    String code = cursor.getString(cursor.getColumnIndex("Code"));
                    if(code == null || code.trim().isEmpty())
                        continue;
                    codeCollection.add(code);
                }
                cursor.close();

            }
        }catch (DbException e){
            e.printStackTrace();
        }
        return  codeCollection;
    }

    public boolean addUpdatePoint(T pt){
        if(dbm !=null){
            try {
                // Inserts or replaces according to the entity's id.
                dbm.saveOrUpdate(pt);
                return true;
            }catch (DbException dbE){
                dbE.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Deletes using each point name as the id. An error stops the loop, so earlier deletions stay
     * done and the result is false. An empty list returns true.
     */
    public boolean deleteByPointName(List<String> ptNameList, Class<T> c){
        boolean bFind = false;
        if(dbm != null){
            try{
                for(String ptName : ptNameList){
                    dbm.deleteById(c,ptName);
                }
                bFind = true;
            }catch (DbException dbE){
                dbE.printStackTrace();
            }
        }
        return bFind;
    }

    /**
     * 判断是否存在对应Name的点
     * @param ptName ptName
     */
    public boolean isHavePointName(String ptName,Class<T> c){
        // An empty name gives false, because queryByPointName returns null without querying.
        return queryByPointName(ptName,c) != null;
    }

    /**
     * 查询所有
     * @return  List<T>
     */
    public List<T> queryAllData(Class<T> c){
        List<T> list = new ArrayList<>();
        if(dbm != null){
            try {
                list = dbm.findAll(c);
            }catch (DbException dbE){
                dbE.printStackTrace();
            }
        }
        return list;
    }
    public T queryByPointName(String ptName, Class<T> c){
        if(dbm != null){
            if(!TextUtils.isEmpty(ptName)){
                try {
                    return dbm.findById(c,ptName);
                }catch (DbException dbE){
                    dbE.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 条件查询
     * @return List<T>
     */
    public List<T> queryByTerm(long nStartTime, long nEndTime,Class<T> c){
        // Applies only the time range, with no name or code filter. If either time is zero or
        // less, all rows are returned.
        return queryByTerm(null,null,nStartTime,nEndTime,c);
    }
    /**
     * Adds a WHERE clause only for non-empty filters and doubles single quotes in text values. The
     * time range applies only when both bounds are positive, and BETWEEN includes both ends. For
     * example, ptName "A'1", an empty code and times 100 and 200 give SELECT * FROM table WHERE
     * PointName = 'A''1' AND Time BETWEEN 100 AND 200.
     */
    public List<T> queryByTerm(String ptName, String code, long nStartTime, long nEndTime,Class<T> c){
        List<T> list = new ArrayList<>();
        if(dbm != null){
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM " + getTableName());
            if(!TextUtils.isEmpty(ptName)){
                sb.append(" WHERE");
                sb.append(" PointName = '" + ptName.replace("'", "''") + "'");
            }
            if(!TextUtils.isEmpty(code)){
                if(!TextUtils.isEmpty(ptName)){
                    sb.append(" AND");
                }else{
                    sb.append(" WHERE");
                }
                sb.append(" Code = '" + code.replace("'", "''") + "'");
            }
            if(nStartTime > 0 && nEndTime > 0) {
                if (TextUtils.isEmpty(ptName) && TextUtils.isEmpty(code)) {
                    sb.append(" WHERE");
                } else {
                    sb.append(" AND");
                }
                sb.append(" Time BETWEEN " + nStartTime + " AND " + nEndTime);
            }
            try{
                T pt ;
                Cursor cursor = dbm.execQuery(sb.toString());
                if(cursor != null){
                    while (cursor.moveToNext()) {
                        try {
                            // Reflection requires an accessible no-argument constructor on T. Any
                            // row whose instantiation or column read fails is skipped without
                            // notice.
                            pt = c.newInstance();
                            pt.setPointName(cursor.getString(cursor.getColumnIndex("PointName")));
                            pt.setCode(cursor.getString(cursor.getColumnIndex("Code")));
                            pt.setN(cursor.getDouble(cursor.getColumnIndex("N")));
                            pt.setE(cursor.getDouble(cursor.getColumnIndex("E")));
                            pt.setH(cursor.getDouble(cursor.getColumnIndex("H")));

                            pt.setLat84(cursor.getDouble(cursor.getColumnIndex("Lat84")));
                            pt.setLon84(cursor.getDouble(cursor.getColumnIndex("Lon84")));
                            pt.setHeight(cursor.getDouble(cursor.getColumnIndex("Height")));
                            // Time is stored as a long of epoch milliseconds and wrapped in
                            // java.sql.Date.
                            pt.setTime(new java.sql.Date(cursor.getLong(cursor.getColumnIndex("Time"))));
                            pt.setCoordinateType(cursor.getInt(cursor.getColumnIndex("CoordinateType")));
                            list.add(pt);
                        } catch (Exception ex) {
                            continue;
                        }
                    }
                    cursor.close();
                }
            }catch (DbException e){
                e.printStackTrace();
            }
        }
        return list;
    }

}
