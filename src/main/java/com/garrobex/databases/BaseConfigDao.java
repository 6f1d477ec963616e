/*
 * Persists DevBase objects through BaseConfig rows: each DevBase is serialized with toGson into
 * DevDes under its GetWorkModeName as the key, and queries turn rows back into DevBase objects
 * with DevBase.fromGson. The DbManager is a static field set from DataBaseHelper.GetProjectDb by
 * every constructor. DbException is caught and printed, and failure shows as false, null or an
 * empty list.
 */
package com.garrobex.databases;

import android.text.TextUtils;

import com.garrobex.gps.DevBase;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class BaseConfigDao {
    public BaseConfigDao(){
        dbm = DataBaseHelper.GetProjectDb();
    }

    private static DbManager dbm;

    /**
     * The work mode name is the key, so saving a DevBase whose name already exists replaces that
     * stored description.
     */
    public boolean CreateOrUpdateData(DevBase bb) {
        BaseConfig baseConfig = new BaseConfig(bb.GetWorkModeName(), bb.toGson());
        boolean bFind = false;
        if(dbm != null) {
            try {
                dbm.saveOrUpdate(baseConfig);
                bFind = true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return bFind;
    }

    /**
     * Deletes by each DevBase's work mode name; an exception ends the loop and returns false, and
     * an empty list returns true.
     */
    public boolean Delete(List<DevBase> devBaseList) {
        boolean bFind = false;
        if(dbm != null) {
            try {
                for(DevBase b : devBaseList) {
                    dbm.deleteById(BaseConfig.class, b.GetWorkModeName());
                }
                bFind = true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return bFind;
    }

    public boolean DeleteByName(String strName) {
        boolean bFind = false;
        if(dbm != null) {
            try {
                dbm.deleteById(BaseConfig.class, strName);
                bFind = true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return bFind;
    }

    public List<DevBase> QueryAllData() {
        List<DevBase> list = new ArrayList<>();
        List<BaseConfig> listBaseConfig = new ArrayList<>();

        if(dbm != null) {
            try {
                listBaseConfig= dbm.findAll(BaseConfig.class);
            } catch (DbException e) {
                e.printStackTrace();
            }

        }


        // The null check guards the value findAll returned, which replaces the initial empty list;
        // each row's DevDes is parsed back into a DevBase.
        if(listBaseConfig != null) {
            for(BaseConfig b : listBaseConfig) {
                DevBase dBase = DevBase.fromGson(b.strDevDes);
                list.add(dBase);
            }
        }
        return list;
    }

    /**
     * A null or empty name is not looked up and returns null, as does a lookup that throws.
     */
    public BaseConfig QueryByName(String strBaseName) {
        if(dbm != null) {
            if(!TextUtils.isEmpty(strBaseName)) {
                try {
                    return dbm.findById(BaseConfig.class, strBaseName);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }

    public boolean isNameExist(String strBaseName) {
        return this.QueryByName(strBaseName) != null ? true : false;
    }

    /**
     * Same as QueryAllData() but keeps only descriptions whose GetDevType equals nDevType; every
     * row is still deserialized before the filter runs.
     */
    public List<DevBase> QueryAllData(int nDevType) {
        List<DevBase> list = new ArrayList<>();
        List<BaseConfig> listBaseConfig = new ArrayList<>();

        if(dbm != null) {
            try {
                listBaseConfig= dbm.findAll(BaseConfig.class);
            } catch (DbException e) {
                e.printStackTrace();
            }

        }


        if(listBaseConfig != null) {
            for(BaseConfig b : listBaseConfig) {
                DevBase dBase = DevBase.fromGson(b.strDevDes);
                if (dBase.GetDevType() == nDevType) {
                    list.add(dBase);
                }
            }
        }
        return list;
    }
}
