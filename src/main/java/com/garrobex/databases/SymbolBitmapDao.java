/*
 * Reads symbol bitmaps from the project database: all rows, one row by id, or the rows whose id
 * falls in a level. A DbException is printed and gives an empty list or null.
 */
package com.garrobex.databases;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class SymbolBitmapDao {

    /**
     * The field is static, so each new instance replaces it for all instances.
     */
    private static DbManager dbm;

    public SymbolBitmapDao() {
        dbm = DataBaseHelper.GetProjectDb();

    }

    public List<SymbolBitmap> QueryAllBitmap() {
        List<SymbolBitmap> mappinglist = new ArrayList<>();
        if (dbm != null) {
            try {
                mappinglist = (dbm.findAll(SymbolBitmap.class));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return mappinglist;
    }

    public SymbolBitmap QueryBitmapByID(int id) {
        SymbolBitmap smap;
        if (dbm != null) {
            try {
                smap = dbm.findById(SymbolBitmap.class,id);
                return smap;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public List<SymbolBitmap> QueryBitmapByLevel(int level){
        List<SymbolBitmap> smapList = new ArrayList<>();
        if (dbm != null) {
            try {
                // Loads every row and filters it in memory.
                List<SymbolBitmap> tmapList= dbm.findAll(SymbolBitmap.class);
                if(tmapList!=null){
                    for(SymbolBitmap smap:tmapList){
                        // The level is symbol_id modulo 5, so id 12 gives 2 and is returned for
                        // level 2. For non-negative ids, levels outside 0 to 4 match nothing.
                        if((smap.getSymbol_id()%5)==level){
                            smapList.add(smap);
                        }
                    }
                }

            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return smapList;
    }
}
