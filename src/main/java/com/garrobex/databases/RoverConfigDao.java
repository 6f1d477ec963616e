/*
 * Stores DevRover setups as RoverConfig rows keyed by work mode name, with each rover serialized
 * to JSON, and rebuilds DevRover objects from that JSON when reading. Reads load every row, and
 * the typed query then filters in memory by device type. A DbException is printed and turns into a
 * false, null or empty result.
 */
package com.garrobex.databases;

import android.text.TextUtils;

import com.garrobex.gps.DevRover;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class RoverConfigDao {

    /**
     * The field is static, so each new instance replaces it for all instances.
     */
    private static DbManager dbm;

    public RoverConfigDao() {
        dbm = DataBaseHelper.GetProjectDb();

    }

    public boolean CreateOrUpdateData(DevRover rover){
        String [] temphosts=rover.getMstrHostMPList();
        String tempstr=rover.GetMPLst();
        // The host mount point list and the MP list are set to null so toGson leaves them out of
        // the stored JSON. Both are put back afterwards, whether or not the save succeeds.
        rover.setMstrHostMPList(null);
        rover.SetMPLst(null);
        // The work mode name is the key, so a rover whose mode name matches a stored one replaces
        // that row.
        RoverConfig roverCon=new RoverConfig(rover.GetWorkModeName(),rover.toGson());
        boolean IsSucess = false;
        if (dbm != null) {
            try {
                dbm.saveOrUpdate(roverCon);
                IsSucess = true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        rover.setMstrHostMPList(temphosts);
        rover.SetMPLst(tempstr);
        return IsSucess;
    }

    public boolean Delete(List<DevRover> rover){
        boolean IsSucess = false;
        if (dbm != null) {
            try {
                // Stops at the first DbException. Rows already deleted stay deleted, and false is
                // returned.
                for (DevRover tdev : rover) {
                    dbm.deleteById(RoverConfig.class, tdev.GetWorkModeName());
                }
                IsSucess = true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return IsSucess;
    }

    public boolean DeleteByName(String name) {
        boolean IsSucess = false;
        if (dbm != null) {
            try {
                dbm.deleteById(RoverConfig.class, name);
                IsSucess = true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return IsSucess;
    }

    public List<DevRover> QueryAllData() {
        List<DevRover> roverArrayList = new ArrayList<DevRover>();
        List<RoverConfig> tRoverConList=new ArrayList<RoverConfig>();
        if (dbm != null) {
            try {
                tRoverConList=(dbm.findAll(RoverConfig.class));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        if(tRoverConList!=null){
            for (RoverConfig tRoverCon:tRoverConList){
                // Each row's description JSON becomes one DevRover, in the order findAll returns
                // the rows.
                DevRover tDev=DevRover.fromGson(tRoverCon.getDevDes());
                roverArrayList.add(tDev);
            }
        }
        return roverArrayList;
    }

    public List<DevRover> QueryAllData(int RoverType) {
        List<DevRover> roverArrayList = new ArrayList<DevRover>();
        List<RoverConfig> tRoverConList=new ArrayList<RoverConfig>();
        if (dbm != null) {
            try {
                tRoverConList=(dbm.findAll(RoverConfig.class));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        if(tRoverConList!=null){
            for (RoverConfig tRoverCon:tRoverConList){
                DevRover tDev=DevRover.fromGson(tRoverCon.getDevDes());
                // Rows are parsed before filtering, so every stored rover is deserialized even
                // when few match.
                if(tDev.GetDevType()==RoverType){
                    roverArrayList.add(tDev);
                }
            }
        }
        return roverArrayList;
    }

    public RoverConfig QueryByName(String name){
        // A null or empty name returns null without running a query.
        if (dbm != null&&!TextUtils.isEmpty(name)) {
            try {
                return (RoverConfig) dbm.findById(RoverConfig.class, name);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean isNameExist(String name){
        return !(QueryByName(name)==null);
    }
}
