/*
 * Opens the "project" database in the file storage directory on the first call and caches it; this
 * is where DBUpgrade copies the asset database.
 */
package com.garrobex.databases;

import com.garrobex.utils.TBDUtils;

import org.xutils.DbManager;

public class DataBaseAssetsHelper {

    private static DbManager mProjectDb = null;

    public static DbManager GetProjectDbByAssets(){
        if(mProjectDb==null) {
            mProjectDb = DataBaseHelper.Init(TBDUtils.getFileStorageDirectory().toString(), "project");
        }
        return mProjectDb;
    }

}
