/*
 * Brings the on-device project database and project files up to the reference database shipped in
 * the app's assets. CreateInist keeps one shared instance and, on its first call, copies the asset
 * file "project" into file storage, where DataBaseAssetsHelper opens it. IsDBNeedUpgrade compares
 * the TbDBVersion version of both databases and records the older project version in miDbVersion.
 * The Update and Upgrade methods alter tables in the main or each project's database, or copy rows
 * between DAO instances. UpgradeDBVersion then stamps the asset version into the project database,
 * and CheckGeoidFunction separately adds geoid tables and a CSD_USEGEOID flag.
 */
package com.garrobex.databases;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.garrobex.utils.FileUtilities;
import com.garrobex.utils.TBDUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class DBUpgrade {
    public String TAG = DBUpgrade.class.getSimpleName();
    /**
     * Project database version read by IsDBNeedUpgrade; it is set only when the asset version is
     * higher, otherwise it keeps its previous value (0 until first set).
     */
    public static int miDbVersion;
    /**
     * Fallback date that UpgradeDBVersion writes when the asset TbDBVersion table has no row.
     */
    private String DBInitDate = "20181031";
    private static DBUpgrade mDB;
    private static Context mCtx;
    /**
     * Result of the asset copy made on the first CreateInist; UpgradePreDefSys does nothing while
     * this is false.
     */
    private static boolean mbInitAssertDB;


    /**
     * Patches each coordinate-system file listed by TBDUtils in place with CheckCoordSysGeoidInfo.
     * Every file is rewritten even when its text is unchanged, an IOException on one file is
     * printed and the loop goes on, and the result is always false.
     */
    private boolean CheckCoordSysFolderGeoid(){
        ArrayList<String> csArray = TBDUtils.getCoordinateSystemList();
        if(csArray!=null && csArray.size() > 0){
            for(String csName:csArray){
                String csPath = TBDUtils.getCoordinateSystemDirectory()+"/"+csName;
                File csJsonFile = new File(csPath);
                try {
                    String csJsonString = FileUtilities.readfile(csJsonFile);
                    csJsonString = CheckCoordSysGeoidInfo(csJsonString);
                    FileUtilities.writefile(csJsonString,csJsonFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
    /**
     * Adds "CSD_USEGEOID":false after the first comma of text that has CSD_USE4P but no
     * CSD_USEGEOID; any other text comes back as is, so a second call changes nothing. Example:
     * {"A":1,"CSD_USE4P":true} has its first comma at 6 and becomes
     * {"A":1,"CSD_USEGEOID":false,"CSD_USE4P":true}.
     */
    private String CheckCoordSysGeoidInfo(String infoString){

        StringBuilder sBuilder = new StringBuilder();

        if(infoString.indexOf("CSD_USE4P")>-1 ){

            if(infoString.indexOf("CSD_USEGEOID")==-1){

                // Both substrings skip the comma at locIndex, and the inserted text supplies the
                // commas on either side of the new pair.
                int locIndex = infoString.indexOf(",",0);
                sBuilder.append(infoString.substring(0,locIndex));

                sBuilder.append(",\"CSD_USEGEOID\":false,");

                sBuilder.append(infoString.substring(locIndex+1,infoString.length()));

            }else{
                sBuilder.append(infoString);
            }
        }else{
            sBuilder.append(infoString);
        }
        return sBuilder.toString();

    }

    /**
     * Ensures the geoid parameter table exists in every project's database. Every project is tried
     * even after a failure. The result is true only when there is at least one project and all
     * creations succeeded; a null or empty project list gives false.
     */
    private boolean CheckGeoidTable() {
        ArrayList<String> prjArray = TBDUtils.getPrjList();
        List<Boolean> bList = new ArrayList<Boolean>();
        if (prjArray != null && prjArray.size() > 0) {
            for (String prjName : prjArray) {
                Boolean blCreate = new GeoidParamDao(prjName).CheckOrCreateTable();
                bList.add(blCreate);
                if (!blCreate) {
                    Log.e(TAG, "CheckGeoidTable Table Failed!");
                }
            }
            for (Boolean blB : bList) {
                if (!blB) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Works like CheckGeoidTable, but makes two tables per project, through GeoidParamNorthDao and
     * GeoidParamEastDao. That gives two results per project, and any false result makes the whole
     * result false.
     */
    private boolean CheckPlaneGridTable() {
        ArrayList<String> prjArray = TBDUtils.getPrjList();
        List<Boolean> bList = new ArrayList<Boolean>();
        if (prjArray != null && prjArray.size() > 0) {
            for (String prjName : prjArray) {
                Boolean blCreate = new GeoidParamNorthDao(prjName).CheckOrCreateTable();
                bList.add(blCreate);
                if (!blCreate) {
                    Log.e(TAG, "CheckPlaneGridTable Table Failed!");
                }
                blCreate = new GeoidParamEastDao(prjName).CheckOrCreateTable();
                bList.add(blCreate);
                if (!blCreate) {
                    Log.e(TAG, "CheckPlaneGridTable Table Failed!");
                }
            }
            for (Boolean blB : bList) {
                if (!blB) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Runs each stored project's coordinate-system datum text through CheckCoordSysGeoidInfo and
     * saves the project back; always returns true.
     */
    private boolean CheckPrjGeoidInfo(){

        ProjectDao prjDao = new ProjectDao();
        List<Project> prjList = prjDao.QueryAllData();
        for(Project p : prjList){
            p.setCoordinateSysTemDataumText(CheckCoordSysGeoidInfo(p.getCoordinateSystemDatumText()));
            prjDao.CreateOrUpdateData(p);
        }

        return true;
    }

    /**
     * Returns the shared instance, creating it and copying the asset database only on the first
     * call. The stored context is replaced on every call, even when the instance already exists.
     */
    public static DBUpgrade CreateInist(Context xContext){
        if(mDB==null){
            mDB =  new DBUpgrade();
            mbInitAssertDB = InitAssertDB(xContext);
        }
        mCtx=xContext;
        return mDB;
    }

    /**
     * Copies the asset "project" to a file of the same name in the file storage directory, the
     * place DataBaseAssetsHelper opens, and returns the copy helper's result.
     */
    private static boolean InitAssertDB(Context xContext){
        String strProjectFile = "project";
        String strAssetSPath = "project";
        String strDLPath = new File(TBDUtils.getFileStorageDirectory(), strProjectFile).getAbsolutePath();
        return FileUtilities.copyAssetsFile(xContext,strAssetSPath,strDLPath);
    }

    /**
     * Clears the shared state, so the next CreateInist builds a new instance and copies the asset
     * database again.
     */
    public static void ResetInist(){
        mDB = null;
        mbInitAssertDB = false;
        mCtx = null;
    }

    /**
     * Always checks the geoid tables, then the plane-grid tables, then the project datum texts,
     * and checks the coordinate-system files only when blUseGeoid is true; every step's result is
     * ignored.
     */
    public void CheckGeoidFunction(boolean blUseGeoid){
        CheckGeoidTable();
        CheckPlaneGridTable();
        CheckPrjGeoidInfo();
        if(blUseGeoid) {
            CheckCoordSysFolderGeoid();
        }
    }



    /**
     * Deletes the copied asset database with its -shm and -wal files, which SQLite write-ahead
     * logging (enabled in DataBaseHelper.Init) creates beside it. Each file is removed only if it
     * exists as a regular file.
     */
    public void CleanAssertDB(){
        File dbFile = new File(TBDUtils.getFileStorageDirectory(), "project");
        if(dbFile.exists()&&dbFile.isFile()){
            dbFile.delete();
        }
        dbFile = new File(TBDUtils.getFileStorageDirectory(), "project-shm");
        if(dbFile.exists()&&dbFile.isFile()){
            dbFile.delete();
        }
        dbFile = new File(TBDUtils.getFileStorageDirectory(), "project-wal");
        if(dbFile.exists()&&dbFile.isFile()){
            dbFile.delete();
        }
    }

    /**
     * True when the asset TbDBVersion version is higher than the project's. False if either
     * database can't be opened, the table-count query gives no row or throws, or the asset version
     * is not higher. Example: project 3 and asset 5 give true and miDbVersion 3; project 5 and
     * asset 5 give false.
     */
    public boolean IsDBNeedUpgrade(){
        boolean blRet = false;
        DbManager mProjectDB = DataBaseHelper.GetProjectDb();
        DbManager mAssertDb   = DataBaseAssetsHelper.GetProjectDbByAssets();
        if(mProjectDB==null ||mAssertDb==null){
            return blRet;
        }
        try{
            String CheckTable = "select count(*) from sqlite_master where type='table' and name = 'TbDBVersion'";
            Cursor csTable = mProjectDB.execQuery(CheckTable);
            if(csTable==null || csTable.getCount()<=0){
                return blRet;
            }
            csTable.moveToFirst();
            int iTable = csTable.getInt(0);
            // A missing version table or version row counts as needing an upgrade
            boolean blNeed = true;
            if(iTable>0){
                // Only the first row is read: column 0 is Version and column 1 is Date, as in the
                // table UpgradeDBVersion creates.
                csTable = mProjectDB.execQuery("select * from TbDBVersion");
                if(csTable!=null && csTable.getCount()>0){
                    csTable.moveToFirst();
                    int iCurDBVersion = csTable.getInt(0);
                    String strCurDbDate = csTable.getString(1);
                    Log.d(TAG,"Current DB Version: "+iCurDBVersion+" , Date: "+strCurDbDate);

                    Cursor csAssert = mAssertDb.execQuery("select * from TbDBVersion");
                    // An asset database without a version row counts as version 1, so a project at
                    // version 1 or higher then needs no upgrade.
                    int iCurAssertDBVersion = 1;
                    if(csAssert!=null && csAssert.getCount()>0){
                        csAssert.moveToFirst();
                        iCurAssertDBVersion = csAssert.getInt(0);
                        String strAssertDbDate = csAssert.getString(1);
                        csAssert.close();
                        Log.d(TAG,"New DB Version: "+iCurAssertDBVersion+" , Date: "+strAssertDbDate);
                    }

                    if(iCurAssertDBVersion > iCurDBVersion){
                        miDbVersion = iCurDBVersion;
                    }else{
                        blNeed = false;
                    }
                }
            }

            csTable.close();
            blRet = blNeed;
        }catch (DbException ex){
            ex.printStackTrace();
        }

        return blRet;
    }

    /**
     * Reads every antenna through the DAO built with true and writes the whole list through the
     * default DAO. Nothing is written for a null or empty list, and the result is always false.
     */
    public boolean UpdateAntInfo(){
        AntennaDao mAntDao = new AntennaDao(true);
        List<Antenna> mAntList = mAntDao.QueryAllData();
        if(mAntList!=null && mAntList.size() > 0){
            mAntDao = new AntennaDao();
            mAntDao.CreateOrUpdateDatas(mAntList);
        }
        return false;
    }

    /**
     * Leaves the project table's column check to ProjectDao; always returns false.
     */
    public boolean UpdateProjectInfo(){
        ProjectDao mPrjDao = new ProjectDao();
        mPrjDao.CheckOrAlterTable();
        return false;
    }

    /**
     * Runs the survey-line table check in each project database. Returns true whenever at least
     * one project exists, whatever each check returned, and false for a null or empty list.
     */
    public boolean UpdateSurveyLine(){
        ArrayList<String> prjArray = TBDUtils.getPrjList();
        List<Boolean> bList = new ArrayList<Boolean>();
        if (prjArray != null && prjArray.size() > 0) {
            for (String prjName : prjArray) {
                bList.add(new LineSurveyLineDao(prjName).CheckOrAlterTable());
            }
            return true;
        }
        return false;

    }

    /**
     * Ensures TbPreDefCoordSys exists in the project database, creating it with four text columns
     * when absent. It then copies all rows read through the DAO built with true into the DAO built
     * with false. Returns false when the database can't be opened or the asset copy failed.
     * Returns true only when the count query gives no row; otherwise false.
     */
    public boolean UpgradePreDefSys() {
        DbManager mProjectDB = DataBaseHelper.GetProjectDb();
        if(mProjectDB==null||!mbInitAssertDB){
            return false;
        }
        boolean blTable = false;
        try{
            String strTabel = "select count(*) from sqlite_master where type='table' and name = 'TbPreDefCoordSys'";
            Cursor csTable = mProjectDB.execQuery(strTabel);
            if(csTable!=null && csTable.getCount()>0) {
                csTable.moveToFirst();
                int iTable = csTable.getInt(0);
                if (iTable == 0) {
                    try {
                        String strCreateTablle = "create table [TbPreDefCoordSys] (" +
                                "[Continent] TEXT NOT NULL, " +
                                "[Country] TEXT NOT NULL," +
                                "[CoordsysName] TEXT," +
                                "[CoordsysValue] TEXT" +
                                ")";
                        mProjectDB.execNonQuery(strCreateTablle);
                        blTable = true;
                    } catch (DbException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    blTable = true;
                }
            } else {
                return true;
            }
        }catch (DbException ex) {
            ex.printStackTrace();
        }

        // Rows are copied only when the table existed or was just created; a failed create leaves
        // blTable false and skips the copy.
        if(blTable){
            PreDefCoordSysDao oPreSysDao = new PreDefCoordSysDao(true);
            List<PreDefCoordSys> mPreDefList = oPreSysDao.QueryAllData();
            if(mPreDefList!=null && mPreDefList.size() > 0) {
                oPreSysDao = new PreDefCoordSysDao(false);
                oPreSysDao.UpdateDBData(mPreDefList);
            }
        }
        return false;
    }

    /**
     * Runs the third-stage column check on both the loft-point and survey-point tables of each
     * project; return rules as in UpdateSurveyLine.
     */
    public boolean UpgradeSurveyControl3() {
        ArrayList<String> prjArray = TBDUtils.getPrjList();
        List<Boolean> bList = new ArrayList<Boolean>();
        if (prjArray != null && prjArray.size() > 0) {
            for (String prjName : prjArray) {
                bList.add(new PointLoftPointDao(prjName).CheckOrAlterTable3());
                bList.add(new PointSurveyPointDao(prjName).CheckOrAlterTable3());
            }
            return true;
        }
        return false;
    }

    /**
     * Same pattern, with the fourth-stage survey-point check only.
     */
    public boolean UpgradeSurveyControl4() {
        ArrayList<String> prjArray = TBDUtils.getPrjList();
        List<Boolean> bList = new ArrayList<Boolean>();
        if (prjArray != null && prjArray.size() > 0) {
            for (String prjName : prjArray) {
                bList.add(new PointSurveyPointDao(prjName).CheckOrAlterTable4());
            }
            return true;
        }
        return false;
    }

    /**
     * Same pattern, with the first survey-point column check.
     */
    public boolean UpgradeSurveyPoint() {
        ArrayList<String> prjArray = TBDUtils.getPrjList();
        List<Boolean> bList = new ArrayList<Boolean>();
        if (prjArray != null && prjArray.size() > 0) {
            for (String prjName : prjArray) {
                bList.add(new PointSurveyPointDao(prjName).CheckOrAlterTable());
            }
            return true;
        }
        return false;
    }

    /**
     * Same pattern, with the second-stage survey-point check.
     */
    public boolean UpgradeSurveyPoint2() {
        ArrayList<String> prjArray = TBDUtils.getPrjList();
        List<Boolean> bList = new ArrayList<Boolean>();
        if (prjArray != null && prjArray.size() > 0) {
            for (String prjName : prjArray) {
                bList.add(new PointSurveyPointDao(prjName).CheckOrAlterTable2());
            }
            return true;
        }
        return false;
    }

    /**
     * Copies the Version and Date of the asset database's first TbDBVersion row into the project
     * database, creating the table if needed, so IsDBNeedUpgrade then sees equal versions. Uses
     * version 1 and DBInitDate when the asset table is empty. Returns true once the table step
     * runs, even if creating the table threw. Returns false if a database can't be opened or an
     * outer query throws.
     */
    public boolean UpgradeDBVersion(){
        int iNewDBVersion = 1;
        String strNewDbDate = DBInitDate;
        DbManager mDB = DataBaseAssetsHelper.GetProjectDbByAssets();
        DbManager mProjectDB = DataBaseHelper.GetProjectDb();
        if(mDB==null || mProjectDB==null){
            return false;
        }

        boolean iBlTable = false;
        try{
            Cursor csTable = mDB.execQuery("select * from TbDBVersion");
            if(csTable!=null && csTable.getCount()>0){
                csTable.moveToFirst();
                iNewDBVersion = csTable.getInt(0);
                strNewDbDate = csTable.getString(1);
                csTable.close();
                Log.d(TAG,"New DB Version: "+iNewDBVersion+" , Date: "+strNewDbDate);
            }

            String strTabel = "select count(*) from sqlite_master where type='table' and name = 'TbDBVersion'";
            csTable = mProjectDB.execQuery(strTabel);
            if(csTable!=null && csTable.getCount()>0) {
                csTable.moveToFirst();
                int iTable = csTable.getInt(0);

                if (iTable == 0) {
                    try {
                        String strCreateTablle = "create table [TbDBVersion] (" +
                                "[Version] INTEGER NOT NULL, " +
                                "[Date] TEXT" +
                                ")";
                        mProjectDB.execNonQuery(strCreateTablle);
                        strTabel = "Insert into TbDBVersion ('Version','Date') values ("+iNewDBVersion+",'"+strNewDbDate+"')";
                        mProjectDB.execNonQuery(strTabel);
                    } catch (DbException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Clearing first leaves a single row, the first row IsDBNeedUpgrade reads.
                    mProjectDB.execNonQuery("delete from TbDBVersion");
                    strTabel = "Insert into TbDBVersion ('Version','Date') values ("+iNewDBVersion+",'"+strNewDbDate+"')";
                    mProjectDB.execNonQuery(strTabel);
                }

                csTable.close();
                iBlTable = true;
            }
        }catch (DbException ex){
            ex.printStackTrace();
        }

        return iBlTable;
    }
}
