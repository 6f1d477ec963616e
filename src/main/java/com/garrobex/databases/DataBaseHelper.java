/*
 * Opens xUtils SQLite databases with one shared setup: a cached main "project" database in the
 * projects root, and an uncached database for each project, named with a .tw suffix. Each open
 * creates the folder if it is missing and turns on write-ahead logging.
 */
package com.garrobex.databases;

import com.garrobex.utils.FileUtilities;
import com.garrobex.utils.TBDUtils;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.x;

public class DataBaseHelper {
    private static DbManager mProjectDb = null;

    public static DbManager GetProjectDb() {
        if (mProjectDb == null) {
            mProjectDb = Init(TBDUtils.getProjectsRootDirectory().toString(), "project");
        }
        return mProjectDb;
    }

    /**
     * Appends .tw only when it is missing, so "site" and "site.tw" both open site.tw in that
     * project's directory; every call runs Init again.
     */
    public static DbManager GetProjectInfoDb(String prjName){
        String strDBName = prjName;
        if(!prjName.endsWith(".tw")){
            strDBName = prjName + ".tw";
        }
        return Init(TBDUtils.getProjectRootDirectory(prjName).toString(),strDBName);
    }

    public static DbManager Init(String path,String strDBName){
        File prjFolder = new File(path);
        if(!prjFolder.exists()){
            prjFolder.mkdirs();
        }
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName( strDBName )
                .setDbVersion( 1 )
                .setAllowTransaction( true )
                .setDbDir(prjFolder)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened( DbManager db) {
                        db.getDatabase().enableWriteAheadLogging();
                    }
                });
        return x.getDb(daoConfig);
    }

    /**
     * Removes the whole directory at path; DBName has no effect on what is deleted.
     */
    public static void deleteDB(String path, String DBName) {
        FileUtilities.deleteDirectory(path);
    }
}
