/*
 * Base for DAOs over the project database: a true flag selects
 * DataBaseAssetsHelper.GetProjectDbByAssets and otherwise DataBaseHelper.GetProjectDb, stored in a
 * static DbManager that each construction of any subclass replaces.
 */
package com.garrobex.databases;

import java.util.List;

import org.xutils.DbManager;

public abstract class AbstractProjectDatabaseDao<T> {
    public AbstractProjectDatabaseDao() {
        this.dbm = DataBaseHelper.GetProjectDb();
    }

    public AbstractProjectDatabaseDao(boolean bDatabaseFile) {
        if(bDatabaseFile) {
            this.dbm = DataBaseAssetsHelper.GetProjectDbByAssets();
        }else{
            dbm = DataBaseHelper.GetProjectDb();
        }
    }

    protected static DbManager dbm;

    //增加和修改
    public abstract boolean CreateOrUpdateData(T t);
    //查询所有
    public abstract List<T> QueryAllData();
    //删除
    public abstract boolean DeleteDataByIDs(List<String> ID);
    //查询，通过ID
    public abstract T QueryDataByID(String id);
}
