/*
 * Reads and writes EllipsoidParam rows through the project database from DataBaseHelper. Every
 * failure becomes a false, empty or null result after the stack trace is printed.
 */
package com.garrobex.databases;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class EllipsoidParamDao {
    /**
     * Static, so each new instance replaces the handle shared by all instances. Every method skips
     * the database when the handle is null.
     */
    private static DbManager dbm;

    public EllipsoidParamDao() {
        dbm = DataBaseHelper.GetProjectDb();
    }

    /**
     * 添加或者更新椭球参数
     * @param params 新的椭球参数
     * @return
     */
    public boolean addOrUpdateEllipsoidParam(EllipsoidParam params){
        boolean bSuccess = false;
        if (dbm != null) {
            try {
                // Keyed by EllipsoidName, so an existing name is updated and a new one inserted.
                dbm.saveOrUpdate(params);
                //添加完毕返回
                bSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bSuccess;
    }

    /**
     * 删除椭球名称
     * @param delWhere 删除条件
     * @return
     */
    public boolean delectEllipsoidParam(List<String> delWhere){
        boolean bSuccess = false;
        if (dbm != null) {
            try {
                //删除已经存在的椭球
                for (String Ellipsoid : delWhere) {
                    // Each string is a full ellipsoid name. An exception abandons the remaining
                    // names and returns false, and an empty list returns true.
                    dbm.deleteById(EllipsoidParam.class, Ellipsoid);
                }
                bSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  bSuccess;
    }

    /**
     * 查询所有的椭球参数
     * @return
     */
    public List<EllipsoidParam> queryAllEllipsoidParam(){
        List<EllipsoidParam> retParams = new ArrayList<>();
        if (dbm != null) {
            try {
                // The empty list remains when the handle is null or the query throws.
                retParams = dbm.findAll(EllipsoidParam.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return retParams;
    }

    /**
     * 查找指定名称的椭球参数
     * @param name 椭球名称
     * @return
     */
    public EllipsoidParam queryEllipsoidByName(String name){
        EllipsoidParam params = null;
        // Null or empty names skip the lookup and return null.
        if (dbm != null && !TextUtils.isEmpty(name)) {
            try {
                params = dbm.findById(EllipsoidParam.class,name);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        return params;
    }
}
