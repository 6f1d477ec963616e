/*
 * Stores Antenna rows keyed by AntName in the database chosen by AbstractProjectDatabaseDao's
 * constructor. Single and batch saves, deletes, lookups and listing wrap DbManager calls, catch
 * DbException and report failure as false or null.
 */
package com.garrobex.databases;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class AntennaDao extends AbstractProjectDatabaseDao<Antenna> {

    public AntennaDao(){
        super();
    }

    public AntennaDao(boolean bDatabaseFile){
        super(bDatabaseFile);
    }

    @Override
    public boolean CreateOrUpdateData(Antenna antenna) {
        boolean bFind = false;
        if(dbm != null) {
            try {
                dbm.saveOrUpdate(antenna);
                bFind = true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return bFind;
    }

    /**
     * Saves the whole list in one transaction on the underlying database: setTransactionSuccessful
     * runs only after every saveOrUpdate returns, and endTransaction in finally always closes it,
     * so a DbException rolls the batch back and returns false. An empty list returns true.
     */
    public boolean CreateOrUpdateDatas(List<Antenna> antennaList) {
        boolean bFind = true;
        if(dbm != null){
            try {
                dbm.getDatabase().beginTransaction();
                //按照名称，如果有，修改，如果没有，增加
                for (int nIndex = 0; nIndex < antennaList.size(); ++nIndex) {
                    dbm.saveOrUpdate(antennaList.get(nIndex));
                }
                dbm.getDatabase().setTransactionSuccessful();
            }catch (DbException e){
                bFind = false;
                e.printStackTrace();
            }finally {
                dbm.getDatabase().endTransaction();
            }
        }else{
            bFind = false;
        }
        return bFind;
    }

    @Override
    public boolean DeleteDataByIDs(List<String> antIDList) {
        boolean bFind = false;
        if(dbm != null) {
            try {
                for(String antID : antIDList) {
                    dbm.deleteById(Antenna.class, antID);
                }
                bFind = true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        return bFind;
    }

    @Override
    public List<Antenna> QueryAllData() {
        List<Antenna> list = new ArrayList<>();
        if(dbm != null) {
            try {
                list= dbm.findAll(Antenna.class);
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
        return list;
    }

    @Override
    public Antenna QueryDataByID(String antID){
        if(antID != null &&antID.trim().isEmpty()){
            return null;
        }
        if(dbm != null) {
            try {
                return dbm.findById(Antenna.class, antID);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * True when QueryDataByID finds an antenna with this name.
     */
    public boolean isHaveAnt(String str){
        return QueryDataByID(str) != null;
    }
}
