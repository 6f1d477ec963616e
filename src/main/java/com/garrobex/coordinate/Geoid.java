/*
 * Turns a latitude and longitude into a height by bilinear interpolation over a regular grid,
 * imported from several text or binary formats into a database holding one record per grid row. A
 * Load method clears the database, parses its file's header into the shared bounds, step and count
 * fields, stores every row as 4-byte values, then sets mbInitParaOK and empties the per-thread
 * cache. GetdH uses those fields to find a cell, reads its four corners through LoadHFromRow and
 * combines them in BilineInter. The Scan methods read only a header into a GeoidFile, and
 * InitGeoid restores the fields from an already filled database.
 */
package com.garrobex.coordinate;

import android.util.Log;

import com.garrobex.constants.GeoidFile;
import com.garrobex.databases.GeoidParam;
import com.garrobex.databases.GeoidParamDao;
import com.garrobex.utils.BytesUtil;
import com.garrobex.utils.TBDUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one grid description at a time: the bounds, steps and counts declared further down
 * describe whichever file was last parsed or restored, and any Load method that gets past its
 * early checks overwrites them.
 */
public class Geoid{
    /**
     * Static, so one database handle is shared by all instances. It stays null until InitGeoid
     * runs, and until then the Load methods return false, GetdH returns 0.0 and cleanDB does
     * nothing.
     */
    private static GeoidParamDao mGeoidDB;
    /**
     * Built lazily by CreateInst on its first call and returned by every later call.
     */
    private static Geoid mGeoid;
    public String TAG = Geoid.class.getSimpleName();
    /**
     * Per-thread interpolation cache keyed by Thread.getId(). The ConcurrentHashMap lets several
     * threads call GetdH at once, each writing only its own entry. Loads and restores clear it so
     * heights cached for a previous grid are dropped.
     */
    private ConcurrentHashMap<Long, tlsValue> localValue = new ConcurrentHashMap<>();

    /**
     * Last query of one thread: mdPreLon holds the row index and mdPreLat the column index that
     * were used, mdPreX and mdPreY the exact longitude and latitude after any 360-degree shift,
     * and mdCurH the height returned for them.
     */
    class tlsValue{
        private int mdPreLon;
        private int mdPreLat;
        private double mdCurH;
        private double mdPreX;
        private double mdPreY;
    }

    /**
     * Selects the node layout that GetdH and LoadHFromRow assume. False means row 0 is the
     * northern edge and only mnRow rows and mnCol nodes per row are addressed; true means row 0 is
     * the southern edge and rows 0 to mnRow with mnCol + 1 nodes each are addressed.
     */
    public boolean isGRD = false;
    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static Geoid CreateInst(){
        if(mGeoid == null) mGeoid = new Geoid();
        return mGeoid;
    }
    /**
     * Zeroes the grid description, sets mbInitParaOK to false, opens the database at strDBPath
     * and, through LoadCurGGFInfo, restores the bounds if rows named strGGFName are already
     * stored. Until that restore or a later Load succeeds, GetdH returns 0.0.
     */
    public void InitGeoid(String strDBPath, String strGGFName){
        mdMinLat = 0.0;
        mdMaxLat = 0.0;
        mdMinLng = 0.0;
        mdMaxLng = 0.0;
        mdStpLat = 0.0;
        mdStpLng = 0.0;
        mnRow = 0;
        mnCol = 0;
        localValue.clear();
        mbInitParaOK = false;
        mGeoidDB = new GeoidParamDao(strDBPath);
        mstrGGFName = strGGFName;
        if(mGeoidDB != null) LoadCurGGFInfo();
    }


    /**
     * True only when the database is open and CheckIsExistGGFName reports the current mstrGGFName
     * with the value 1; any other result, including a missing database, logs a message and returns
     * false.
     */
    public boolean IsGGFDataExist(){
        if(mGeoidDB != null && mGeoidDB.CheckIsExistGGFName(mstrGGFName) == 1){
            return true;
        }
        else{
            Log.d(TAG, "Don't find the GGF Data!");
        }
        return false;
    }
    /**
     * Imports a binary BYN grid from the geoid directory. The header gives integer bounds and
     * short steps, and the data rows hold 2- or 4-byte integers scaled by dAccuracy; each row is
     * converted to floats and inserted with its own row index. Returns false on a missing file,
     * zero step, allocation failure or I/O error.
     */
    public boolean LoadBYNFile(String BYNName){
        if(mGeoidDB == null) return false;
        mstrGGFName = BYNName;

        String strBYNFile = TBDUtils.getGeoidDirectory() + "/" + mstrGGFName;
        File bynfile = new File(strBYNFile);
        if(!bynfile.exists()){
            Log.e(TAG, "The BYN file don't exist!");
            return false;
        }
        // A grid already stored under this name counts as loaded: the method returns true without
        // clearing, rereading or changing the bounds fields or mbInitParaOK.
        if(mGeoidDB.CheckIsExistGGFName(mstrGGFName) == 1){
            Log.d(TAG, "There is no need to reload byn files!");
            return true;
        }
        mGeoidDB.ClearGeoidDB();

        boolean bLoadOK = false;
        FileInputStream fis = null;
        // Scratch buffers for the header: bt for 4-byte integers, byteTmp2 for 2-byte shorts and
        // byteSTmp2 for the 8-byte accuracy double.
        byte[] bt = new byte[4];
        byte[] byteTmp2 = new byte[2];
        byte[] byteSTmp2 = new byte[8];
        int nWidth = 0;
        double dAccuracy = 0.0;
        try{
            fis = new FileInputStream(bynfile);
            fis.read(bt, 0, 4);
            // The header starts with min latitude, max latitude, min longitude and max longitude
            // as 4-byte integers, then latitude and longitude steps as 2-byte shorts, all decoded
            // by BytesUtil independently of the nLitBig flag read later.
            mdMinLat = BytesUtil.ByteToInt(bt);
            fis.read(bt, 0, 4);
            mdMaxLat = BytesUtil.ByteToInt(bt);
            fis.read(bt, 0, 4);
            mdMinLng = BytesUtil.ByteToInt(bt);
            fis.read(bt, 0, 4);
            mdMaxLng = BytesUtil.ByteToInt(bt);
            fis.read(byteTmp2, 0, 2);
            mdStpLat = BytesUtil.ByteToShort(byteTmp2);
            fis.read(byteTmp2, 0, 2);
            mdStpLng = BytesUtil.ByteToShort(byteTmp2);
            // A zero step would divide by zero in the count computation, so the method returns
            // false here; the finally block closes the stream and mbInitParaOK is left unchanged
            // on this path.
            if(mdStpLat != 0 && mdStpLng != 0){
                // Counts are intervals rounded to the nearest integer: bounds 0 to 3600 with step
                // 60 give 3600/60 + 0.5 = 60.5, so mnRow = 60 and 61 node rows (mnRow + 1) are
                // expected in the data block.
                mnRow = (int)((mdMaxLat - mdMinLat)/mdStpLat + 0.5);
                mnCol = (int)((mdMaxLng - mdMinLng)/mdStpLng + 0.5);
                Log.d(TAG, "MinLng: " + mdMinLng  + " , MaxLng: " + mdMaxLng + " ,MinLat: " + mdMinLat + " , MaxLat: " + mdMaxLat
                        + " ,LngStep: " + mdStpLng + " , LatStep: " + mdStpLat + " ,Row: " + mnRow + " , Col: " + mnCol);
                // Of the rest of the header only dAccuracy, nGridRegistration, nLitBig and nUnits
                // are used; the bytes skipped between them are not interpreted.
                fis.skip(4);
                short nLitBig = 0;short nUnits = 0;short nGridRegistration = 0;
                fis.read(byteSTmp2, 0, 8);
                dAccuracy = BytesUtil.ByteToDouble(byteSTmp2);
                fis.read(byteTmp2, 0, 2);
                // nGridRegistration selects the width of each data value: 2 means 2-byte shorts
                // and 4 means 4-byte ints per node.
                nGridRegistration = BytesUtil.ByteToShort(byteTmp2);
                fis.skip(14);
                fis.read(byteTmp2, 0, 2);
                // nLitBig equal to 1 makes the data values little-endian and any other value makes
                // them big-endian; it applies only to the data block, not to the header fields
                // already read.
                nLitBig = BytesUtil.ByteToShort(byteTmp2);
                fis.read(byteTmp2, 0, 2);
                nUnits = BytesUtil.ByteToShort(byteTmp2);
                // The bounds and steps are multiplied by 1000 after mnRow and mnCol were computed,
                // so the counts are unaffected while every GeoidParam receives the scaled values.
                if(nUnits == 1){
                    mdMinLat = mdMinLat*1000;
                    mdMaxLat = mdMaxLat*1000;
                    mdMinLng = mdMinLng*1000;
                    mdMaxLng = mdMaxLng*1000;
                    mdStpLng = mdStpLng*1000;
                    mdStpLat = mdStpLat*1000;
                }
                // Skips the last header bytes; the next byte read is the first data value.
                fis.skip(28);

                int nRowNum = mnRow;
                // Buffer sized for 300 rows of 4-byte values, e.g. 4*101*300 = 121,200 bytes for
                // mnCol = 100; with 2-byte values the same buffer holds 600 rows per read.
                int nLoadSize = 4*(mnCol + 1)*300;
                byte[] fileData = null;
                try {
                    fileData = new byte[nLoadSize];
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    // Allocation failure returns false before any row is stored; the finally block
                    // still closes the stream.
                    return false;
                }
                // A stored row is 4 bytes per node because every value is converted to a float,
                // even when the file holds 2-byte shorts.
                nWidth = 4*(mnCol + 1);
                int nRowOffset = 0;
                do{
                    // Zeroing first means bytes past a short read decode as 0 instead of as
                    // leftovers from the previous chunk.
                    Arrays.fill(fileData, (byte)0);
                    // read reports how many bytes arrived, possibly fewer than nLoadSize on the
                    // last chunk, or -1 at end of file; the do-while repeats until -1, so its
                    // final pass inserts an empty list.
                    nRowOffset = fis.read(fileData, 0, nLoadSize);
                    Log.d(TAG, "LoadSize: " + nRowOffset +  ", RowNum " + nRowNum);
                    int nIndex = 0;
                    List<GeoidParam> mData = new ArrayList<>();
                    // Rows are numbered downward: the first row in the file is stored as row mnRow
                    // and the last as row 0, and once row 0 is stored no further rows are taken
                    // even if bytes remain. nIndex advances one file row, 2*(mnCol+1) or
                    // 4*(mnCol+1) bytes.
                    for(;nIndex < nRowOffset && nRowNum >= 0;nRowNum--, nIndex = nIndex + (nGridRegistration == 2 ? 2 : 4)*(mnCol + 1)){
                        byte[] bWaveSlice = new byte[nWidth];
                        // For 4-byte values a raw integer equal to 9999 times dAccuracy is stored
                        // as 0.0f and any other is divided by dAccuracy, e.g. raw 123456 with
                        // dAccuracy 1000 gives 123.456f; with dAccuracy 0 the raw integer is kept
                        // as a float.
                        if(nGridRegistration == 4){
                            for(int i = 0; i < mnCol + 1; i++){
                                ByteOrder nOrder ;
                                if(nLitBig == 1) nOrder = ByteOrder.LITTLE_ENDIAN;
                                else nOrder = ByteOrder.BIG_ENDIAN;
                                int nIntOffset = nIndex + i*4;
                                int nValue = ByteBuffer.wrap(fileData, nIntOffset, 4).order(nOrder).getInt();
                                float fValue = nValue;
                                if(dAccuracy != 0)
                                    if (nValue != 9999 * dAccuracy)
                                        fValue = (float)(nValue / dAccuracy);
                                    else
                                        fValue = 0.0f;
                                // Writes the float bits low byte first into slots i*4 to i*4+3,
                                // the same layout the text loaders produce and LoadHFromRow hands
                                // to BytesUtil.ByteToFloat.
                                int bits = Float.floatToIntBits(fValue);
                                for (int j = 0 + i*4; j < 0 + i*4+4; ++j) {
                                    bWaveSlice[j] = (new Integer(bits).byteValue());
                                    bits >>= 8;
                                }

                            }
                        }
                        else if(nGridRegistration == 2){
                            // For 2-byte values read two bytes apart at nIndex + i*2, a raw short
                            // equal to Short.MAX_VALUE is stored as 0.0f and any other is divided
                            // by dAccuracy, e.g. raw -1500 with dAccuracy 100 gives -15.0f.
                            for(int i = 0; i < mnCol + 1; i++){
                                ByteOrder nOrder ;
                                if(nLitBig == 1) nOrder = ByteOrder.LITTLE_ENDIAN;
                                else nOrder = ByteOrder.BIG_ENDIAN;
                                short nIntOffset = ByteBuffer.wrap(fileData, nIndex+i*2, 2).order(nOrder).getShort();
                                float fValue = nIntOffset;
                                if(dAccuracy != 0)
                                    if (nIntOffset == Short.MAX_VALUE)
                                        fValue = 0.0f;
                                    else
                                        fValue = (float)(nIntOffset / dAccuracy);
                                int bits = Float.floatToIntBits(fValue);
                                for(int j = 0 + i*4; j<0+i*4+4; j++){
                                    bWaveSlice[j] = (new Integer(bits).byteValue());
                                    bits >>= 8;
                                }
                            }
                        }
                        // Each record carries the whole grid description with node counts mnRow +
                        // 1 and mnCol + 1; with a registration other than 2 or 4 the row is stored
                        // as zero bytes. LoadCurGGFInfo later subtracts 1 from these counts to get
                        // back interval counts.
                        mData.add(new GeoidParam(mstrGGFName, mnRow + 1, mnCol + 1, (float)mdMaxLat, (float)mdMinLat, (float)mdStpLat,
                                (float)mdMaxLng, (float)mdMinLng, (float)mdStpLng, nRowNum, bWaveSlice));
                    }
                    // One InsertData call per chunk, so up to 300 rows (600 for 2-byte values) go
                    // in per call; the boolean result is only logged and does not affect bLoadOK.
                    boolean bResult = mGeoidDB.InsertData(mData);
                    Log.d(TAG, "Index: " + nRowNum + "  InsertOK " + bResult);
                }while(nRowOffset != -1);
                // Reaching end of file counts as success regardless of how many rows were stored
                // or whether an insert reported failure.
                bLoadOK = true;
            }
            else{
                return false;
            }
        }
        catch (FileNotFoundException e){
            Log.e(TAG, "LoadGeoidFile Failed,Err: " + e.getMessage().toString());
            // The stream is closed here and again in finally; Closeable.close has no effect on an
            // already closed stream, so the second call does nothing.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            bLoadOK = false;
        }
        catch (IOException e){
            Log.e(TAG, "LoadGeoidFile Failed,Err: " + e.getMessage().toString());
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            bLoadOK = false;
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // On every path that reaches here mbInitParaOK follows the result and the cache is
        // emptied, so after a failed import GetdH returns 0.0 until another load or restore
        // succeeds.
        mbInitParaOK = bLoadOK;
        localValue.clear();
        return bLoadOK;
    }
    /**
     * Restores the grid fields from the stored rows of mstrGGFName through QueryGGFBasicInfo,
     * which fills mCurrentGGFInfo. Only on success are the fields replaced, the cache cleared and
     * mbInitParaOK set; otherwise everything stays as it was.
     */
    public void LoadCurGGFInfo(){
        GeoidParam mCurrentGGFInfo = new GeoidParam();
        mCurrentGGFInfo.SetGeoidName(mstrGGFName);
        if(mGeoidDB != null &&
                mGeoidDB.QueryGGFBasicInfo(mCurrentGGFInfo)){
            // Stored counts are node counts. GGF records were written with mnRow and mnCol
            // unchanged while the other loaders wrote mnRow + 1 and mnCol + 1, so for those 1 is
            // subtracted, e.g. a GRD grid with 20 intervals stores 21 and restores mnRow = 20. The
            // suffix test ignores case.
            if(mstrGGFName.toLowerCase(Locale.ENGLISH).endsWith(".ggf")) {
                mnRow = mCurrentGGFInfo.GetRowNum();
                mnCol = mCurrentGGFInfo.GetColNum();
            }
            else{
                mnRow = mCurrentGGFInfo.GetRowNum() - 1;
                mnCol = mCurrentGGFInfo.GetColNum() - 1;
            }
            mdMaxLat = mCurrentGGFInfo.GetLatMax();
            mdMinLat = mCurrentGGFInfo.GetLatMin();
            mdMaxLng = mCurrentGGFInfo.GetLngMax();
            mdMinLng = mCurrentGGFInfo.GetLngMin();
            mdStpLat = mCurrentGGFInfo.GetLatStep();
            mdStpLng = mCurrentGGFInfo.GetLngStep();
            localValue.clear();
            mbInitParaOK = true;
        }
    }
    //此函数获取双线性插值的数值
    public double GetdH(double dLat, double dLon){
        // Returns the interpolated height at dLat, dLon, or 0.0 when nothing is loaded or the
        // point lies more than 0.0001 outside the grid. It picks the cell holding the point, reads
        // its corners through LoadHFromRow, interpolates and caches the result for the calling
        // thread; isGRD chooses between the two row layouts.
        tlsValue localVal ;
        if(!localValue.containsKey(Thread.currentThread().getId())){
            localVal = new tlsValue();
            localVal.mdPreLon = -1;
            localVal.mdPreLat = -1;
            localVal.mdCurH = 0.0;
            localValue.put(Thread.currentThread().getId(), localVal);
        }
        else{
            localVal = localValue.get(Thread.currentThread().getId());
        }

        if(mGeoidDB == null || !mbInitParaOK){
            Log.e(TAG, "There is no valid GEOID file to be loaded!");
            return 0.0;
        }
        if(!isGRD){
            // The poles bypass the bounds check and interpolation and are not cached: exactly 90
            // returns the first node of row 0, and exactly -90 the node at byte offset (mnCol -
            // 1)*4 of row mnRow - 1.
            if(dLat == 90.0){
               float fResultNorth = LoadHFromRow(0, 0);
               return fResultNorth;
            }
            else if(dLat == -90.0){
                int nIndex = mnRow - 1;
                float fResultSouth = LoadHFromRow(nIndex, (mnCol-1)*4);
                return fResultSouth;
            }

            // This normalisation rewrites the shared bounds. A grid crossing 0, e.g. -10 to 10, is
            // moved once to 350 to 370 with dLon shifted by 360; on later calls the bounds already
            // exceed 360, so the next branch shifts dLon alone, sending 5 to 365 and -5 to 355.
            if(mdMinLng < 0.0 && mdMaxLng > 0.0){
                mdMinLng += 360.0;
                mdMaxLng += 360.0;
                dLon += 360.0;
            }
            else if(mdMaxLng > 360.0 && mdMinLng > 180.0 && mdMaxLng < 720.0){
                dLon += 360.0;
            }
            else {
                if(dLon < 0) dLon += 360.0;
                if(mdMinLng < 0.0) mdMinLng += 360.0;
                if(mdMaxLng < 0.0) mdMaxLng += 360.0;
            }

            // Points more than 0.0001 outside the possibly shifted bounds return 0.0 without
            // touching the cache.
            if(dLon < mdMinLng - 0.0001 || dLon > mdMaxLng + 0.0001 || dLat < mdMinLat - 0.0001 || dLat > mdMaxLat + 0.0001)
                 return 0.0;

            // Row k lies at mdMaxLat - k*mdStpLat and the loop picks the first row at or below
            // dLat. E.g. mdMaxLat 50, step 0.5, dLat 49.3: rows 0 (50) and 1 (49.5) lie above it,
            // so row 2 (49.0) is chosen.
            int nLatId = 0;
            for(nLatId = 0;nLatId < mnRow; nLatId++){
                if(dLat >= mdMaxLat - nLatId*mdStpLat)
                    break;
            }
            if(nLatId >= mnRow) nLatId = 0;

            // The column index truncates, e.g. (dLon - mdMinLng)/mdStpLng = 7.6 gives column 7;
            // offsets are 4 bytes per node, so nPreLon = 28 and nNextLon = 32 address the west and
            // east corners.
            int nLonId = (int)((dLon - mdMinLng)/mdStpLng);
            int nPreLat = nLatId;
            // The cell's northern corners are one row index lower, since row numbers grow
            // southward in this layout.
            int nNextLat = nPreLat - 1;
            int nPreLon = 4*nLonId;
            int nNextLon = nPreLon + 4;

            // A cache hit needs the same thread to ask again for exactly the same shifted
            // coordinates, which also implies the same indices.
            if(localVal.mdPreLon == nLatId && localVal.mdPreLat == nLonId
                    && localVal.mdPreX == dLon && localVal.mdPreY == dLat) return localVal.mdCurH;

            // The south-west corner is the chosen row and column and the other corners lie one
            // step north and east; in the example above row 2 gives dLat_sw 49.0 and dLat_nw 49.5.
            double dLat_sw = mdMaxLat - nLatId*mdStpLat;
            double dLng_sw = mdMinLng + nLonId*mdStpLng;
            double dLat_nw = dLat_sw + mdStpLat;
            double dLng_nw = dLng_sw + mdStpLng;

            // Corners are named row then column: fY11 south-west, fY21 north-west, fY12
            // south-east, fY22 north-east. BilineInter takes them as F11, F12, F21, F22, so fY21
            // becomes its weight at (x1, y2) and fY12 its weight at (x2, y1).
            float fY11 = LoadHFromRow(nPreLat, nPreLon);
            float fY21 = LoadHFromRow(nNextLat, nPreLon);
            float fY12 = LoadHFromRow(nPreLat, nNextLon);
            float fY22 = LoadHFromRow(nNextLat, nNextLon);

            // The result is narrowed to float before being kept in the double cache, so returned
            // heights carry float precision.
            localVal.mdCurH = (float)BilineInter(fY11, fY21, fY12, fY22,
                    dLng_sw, dLng_nw, dLat_sw, dLat_nw, dLon, dLat);
            // The row index goes into mdPreLon and the column index into mdPreLat, matching the
            // comparison in the cache check.
            localVal.mdPreLon = nLatId;
            localVal.mdPreLat = nLonId;
            localVal.mdPreX = dLon;
            localVal.mdPreY = dLat;
            Log.d(TAG,"LatStep: " + mdStpLat + ", LonStep:" + mdStpLng);
            Log.d(TAG,"Lng_sw:" + dLng_sw + " ,Lng_se:" + dLng_nw + " ,Lat_sw:" + dLat_sw + " ,Lat_nw:" + dLat_nw);
            Log.d(TAG,"Result: " + localVal.mdCurH);
        }
        else{
            //格网化数据
            if((mdMinLng > 180 || mdMaxLng > 180) && mdMaxLng < 720){
                // When either bound exceeds 180 and the maximum stays below 720, the query
                // longitude alone is shifted by 360, e.g. -165 becomes 195 against bounds 190 to
                // 200; unlike the other branch the bounds are not rewritten.
                dLon += 360;
            }
            if(dLon < mdMinLng - 0.0001 || dLon > mdMaxLng + 0.0001 || dLat < mdMinLat - 0.0001 || dLat > mdMaxLat + 0.0001)
                return 0.0;
            // Rows are searched from the north edge as in the other branch but include row mnRow,
            // the south edge, and the index is then flipped so row 0 is the southern edge. E.g.
            // mdMaxLat 50, step 1, mnRow 10, dLat 43.4: the loop stops at 7 (43.0) and nLatId
            // becomes 3.
            int nLatId = 0;
            for(nLatId = 0;nLatId <= mnRow; nLatId++){
                if(dLat >= mdMaxLat - nLatId*mdStpLat)
                    break;
            }
            if(nLatId > mnRow) nLatId = 0;
            nLatId = mnRow - nLatId;//纬度车服从依赖数值从南向北逐渐增加的规则

            int nLonID = (int)((dLon - mdMinLng)/mdStpLng);
            int nPreLat = nLatId;
            // Here the northern corners are one row index higher, because the flipped numbering
            // grows northward.
            int nNextLat = nPreLat + 1;
            int nPreLon = nLonID*4;
            int nNextLon = nPreLon + 4;

            if(localVal.mdPreLon == nLatId && localVal.mdPreLat == nLonID
                    && localVal.mdPreX == dLon && localVal.mdPreY == dLat) return localVal.mdCurH;

            // The chosen row's latitude is rebuilt from the flipped index: 50 - (10 - 3)*1 = 43.0
            // in the example, with dLat_nw 44.0.
            double dLat_sw = mdMaxLat - (mnRow - nLatId)*mdStpLat;
            double dLng_sw = mdMinLng + nLonID*mdStpLng;
            double dLat_nw = dLat_sw + mdStpLat;
            double dLng_nw = dLng_sw + mdStpLng;

            // Same corner naming and argument order as the other branch; LoadHFromRow accepts row
            // mnRow and mnCol + 1 nodes here because isGRD is true.
            float fY11 = LoadHFromRow(nPreLat, nPreLon);
            float fY21 = LoadHFromRow(nNextLat, nPreLon);
            float fY12 = LoadHFromRow(nPreLat, nNextLon);
            float fY22 = LoadHFromRow(nNextLat, nNextLon);

            localVal.mdCurH = (float)BilineInter(fY11, fY21, fY12, fY22,
                    dLng_sw, dLng_nw, dLat_sw, dLat_nw, dLon, dLat);
            localVal.mdPreLon = nLatId;
            localVal.mdPreLat = nLonID;
            localVal.mdPreX = dLon;
            localVal.mdPreY = dLat;
            Log.d(TAG,"LatStep: " + mdStpLat + ", LonStep:" + mdStpLng);
            Log.d(TAG,"Lng_sw:" + dLng_sw + " ,Lng_se:" + dLng_nw + " ,Lat_sw:" + dLat_sw + " ,Lat_nw:" + dLat_nw);
            Log.d(TAG,"Result: " + localVal.mdCurH);
        }
        return localVal.mdCurH;
    }

    private double mdMinLng;       //最小经度
    private double mdMaxLng;       //最大经度
    private double mdMinLat;       //最小纬度
    private double mdMaxLat;       //最大纬度
    private double mdStpLat;       //纬差
    private double mdStpLng;       //经差
    /**
     * Most loaders set these as interval counts, one less than the node rows and columns they
     * store; LoadGGFFile instead sets the node counts read from its header.
     */
    private int mnRow;          //行数
    private int mnCol;          //列数
    /**
     * Name under which rows are stored and looked up; every Load method sets it, and LoadHFromRow
     * and the existence checks query by it.
     */
    private String mstrGGFName = ""; //当前加载的何种文件的名称
    /**
     * Rows per chunk when LoadGGFFile reads its data block.
     */
    private final static int mnTIMES = 300;//一次性读取多少行

    public final float EPSILON = 0.0005f;
    /**
     * Set true only by a load or restore that completes; GetdH returns 0.0 while it is false.
     */
    private boolean mbInitParaOK = false;//标示是否初始化成功

    /**
     * Imports a tab-separated text grid with one node per line: latitude, longitude and height in
     * the first three fields. ScanGTXAInfo supplies the bounds and counts, then rows of mnCol + 1
     * lines are stored in file order with indices from 0.
     */
    public boolean LoadGTXAFile(String GTXAName) {
        if (mGeoidDB == null) {
            return false;
        }
        mstrGGFName = GTXAName;
        String strGTXAFile = TBDUtils.getGeoidDirectory() + "/" + mstrGGFName;
        File gtxafile = new File(strGTXAFile);
        if (!gtxafile.exists()) {
            Log.e(TAG, "The GTXA file don't exist!");
            return false;
        }
        if (mGeoidDB.CheckIsExistGGFName(mstrGGFName) == 1) {
            Log.d(TAG, "There is no need to reload grd files!");
            return true;
        }
        mGeoidDB.ClearGeoidDB();
        // The header is scanned after the database was cleared; a file ScanGTXAInfo cannot
        // describe returns false with mbInitParaOK unchanged.
        GeoidFile gfile = ScanGTXAInfo(mstrGGFName);
        if(gfile == null){
            Log.e(TAG, "The GTXA file don't exist!");
            return false;
        }
        mdMinLat = gfile.GetLatMin();
        mdMinLng = gfile.GetLonMin();
        mdMaxLat = gfile.GetLatMax();
        mdMaxLng = gfile.GetLonMax();
        mnCol = gfile.GetGGFFileColNum();
        mnRow = gfile.GetGGFFileRowNum();
        mdStpLat = gfile.GetLatStep();
        mdStpLng = gfile.GetLonStep();
        BufferedReader breader = null;
        boolean bLoadOK = false;
        try {
            FileInputStream fileInputStream = new FileInputStream(gtxafile);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            breader = new BufferedReader(inputStreamReader);
            Log.d(TAG, "MinLng: " + mdMinLng + " , MaxLng: " + mdMaxLng + " ,MinLat: " + mdMinLat + " , MaxLat: " + mdMaxLat
                            + " ,LngStep: " + mdStpLng + " , LatStep: " + mdStpLat + " ,Row: " + mnRow + " , Col: " + mnCol);
            String lineTxt;
            bLoadOK = false;
            int nRowNum = 0;
            List<GeoidParam> mData = new ArrayList<>();
            // Runs for rows 0 to mnRow unless the text ends first; bLoadOK becomes true as soon as
            // one row has been built.
            for(;nRowNum <= mnRow;){
                // Before each row, blank lines and lines whose first character is not a digit are
                // skipped, which passes over header text; within a row lines are taken as they
                // come.
                lineTxt = breader.readLine();
                while(lineTxt != null && (lineTxt.isEmpty() || lineTxt.charAt(0) > '9' || lineTxt.charAt(0) < '0')) lineTxt = breader.readLine();
                int nWidth = 4*(mnCol + 1);
                byte[] bWaveSlice = new byte[nWidth];
                int nColNum = 0;
                // Each line is split on tabs and field 2 parsed as the height. The next line is
                // read only while nColNum < mnCol, so each row starts with a fresh readLine. A row
                // cut short by end of file keeps zero bytes in its missing columns and is still
                // stored. A line with fewer than three fields throws an exception that is not
                // caught here.
                while (lineTxt != null && nColNum <= mnCol) {
                    String data[] = lineTxt.split("\t");
                    Float     dh = Float.parseFloat(data[2].trim());

                    int bits = Float.floatToIntBits((float) dh);
                    for (int j = 0 + nColNum * 4; j < 0 + nColNum * 4 + 4; ++j) {
                        bWaveSlice[j] = (new Integer(bits).byteValue());
                        bits >>= 8;
                    }
                    if (nColNum < mnCol) lineTxt = breader.readLine();
                    nColNum++;
                }
                mData.add(new GeoidParam(mstrGGFName, mnRow + 1, mnCol + 1, (float) mdMaxLat, (float) mdMinLat, (float) mdStpLat,
                        (float) mdMaxLng, (float) mdMinLng, (float) mdStpLng, nRowNum, bWaveSlice));
                // Rows go in batches of 500 with the remainder after the loop, e.g. 1,201 rows
                // give three calls of 500, 500 and 201.
                if(mData.size() == 500){
                    boolean bResult = mGeoidDB.InsertData(mData);
                    Log.d(TAG, "Index: " + nRowNum + "  InsertOK " + bResult);
                    mData.clear();
                }
                nRowNum++;
                bLoadOK = true;
                if(lineTxt == null) break;//数据读取完毕
            }
            if(mData.size() > 0){
                boolean bResult = mGeoidDB.InsertData(mData);
                Log.d(TAG, "Index: " + nRowNum + "  InsertOK " + bResult);
                mData.clear();
            }
        } catch (FileNotFoundException e) {  //文件未找到
            Log.e(TAG, "LoadGeoidFile Failed,Err: " + e.getMessage().toString());
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            bLoadOK = false;
        } catch (IOException e) {  //读取文件失败
            Log.e(TAG, "LoadGeoidFile Failed,Err: " + e.getMessage().toString());
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            bLoadOK = false;
        } finally {
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        mbInitParaOK = bLoadOK;
        localValue.clear();
        return bLoadOK;

    }
    //txt文件首行为经纬度范围信息
    public boolean LoadMNTFile(String MNTName){
        // Imports a whitespace-separated text grid whose remaining tokens hold node values. Header
        // fields by index: 0 and 1 min and max longitude, 2 and 3 min and max latitude, 4 and 5
        // longitude and latitude steps, 6 the token order, 7 and 8 select leading tokens per node,
        // 9 the overlap count, and 10 must be within 0.0001 of zero.
        if(mGeoidDB == null){
            return false;
        }
        mstrGGFName = MNTName;
        String strMNTFile = TBDUtils.getGeoidDirectory() + "/" + mstrGGFName;
        File mntfile = new File(strMNTFile);
        if(!mntfile.exists()){
            Log.e(TAG, "The MNT file don't exist!");
            return false;
        }
        if(mGeoidDB.CheckIsExistGGFName(mstrGGFName) == 1) {
            Log.d(TAG, "There is no need to reload mnt files!");
            return true;
        }
        mGeoidDB.ClearGeoidDB();
        BufferedReader breader = null;
        boolean bLoadOK = false;
        try {
            FileInputStream fileInputStream = new FileInputStream(mntfile);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            breader = new BufferedReader(inputStreamReader);
            String strLat1 = breader.readLine();
            String strCont[] = strLat1.split("\\s+");
            mdMinLat = Double.parseDouble(strCont[2]);
            mdMinLng = Double.parseDouble(strCont[0]);
            mdMaxLat = Double.parseDouble(strCont[3]);
            mdMaxLng = Double.parseDouble(strCont[1]);
            mdStpLat = Double.parseDouble(strCont[5]);
            mdStpLng = Double.parseDouble(strCont[4]);
            // Interval counts round to the nearest integer, e.g. latitude 40 to 50 with step 0.25
            // gives 40.5, so mnRow = 40 and 41 node rows are read.
            mnRow = (int)((mdMaxLat - mdMinLat)/mdStpLat + 0.5);
            mnCol = (int)((mdMaxLng - mdMinLng)/mdStpLng + 0.5);
            Log.d(TAG, "MinLng: " + mdMinLng + " , MaxLng: " + mdMaxLng + " ,MinLat: " + mdMinLat + " , MaxLat: " + mdMaxLat
                    + " ,LngStep: " + mdStpLng + " , LatStep: " + mdStpLat + " ,Row: " + mnRow + " , Col: " + mnCol);
            String lineTxt = null;
            StringBuilder sb = new StringBuilder();
            // All remaining lines are joined with spaces and split on whitespace, so line breaks
            // carry no meaning and the whole body is held in memory at once.
            while ((lineTxt = breader.readLine()) != null) {
                sb.append(lineTxt);
                sb.append(" ");
            }
            String strHigh[] = sb.toString().split("\\s+");
            // Header field 10 outside ±0.0001 makes the method throw, and the catch for Exception
            // turns that into a false result.
            if(Float.parseFloat(strCont[10]) < 0.0001 &&
                    Float.parseFloat(strCont[10]) > -0.0001){
                int nOffset = 0;
                if(strCont[7].equalsIgnoreCase("1")){
                    nOffset = 2;
                }
                if(strCont[8].equalsIgnoreCase("3")){
                    nOffset += 2;
                }
                // Each node occupies nStride consecutive tokens with its height at position
                // nOffset, e.g. fields 7 = 1 and 8 = 3 with overlap 1 give nOffset 4 and nStride
                // 6.
                int nOverlap = Integer.parseInt(strCont[9]);
                // values per grid point in the data block
                int nStride = nOffset + nOverlap + 1;
                int nRowNum = 0;
                // Each stored row is built and inserted on its own and bLoadOK turns true after
                // the first; a missing token or unparsable number throws, so the method returns
                // false after earlier rows were already inserted.
                for(nRowNum = 0; nRowNum <= mnRow;nRowNum++){
                    int nWidth = 4*(mnCol + 1);
                    byte[] bWaveSlice = new byte[nWidth];
                    for(int i = 0; i <= mnCol; i++) {
                        float fHeight = 0;
                        // Field 6 picks the token order. 4: row-major in stored row order; 2:
                        // row-major with the first file row stored as row mnRow; 1: column-major
                        // in stored row order; 3: column-major with rows reversed. Other values
                        // leave heights 0. E.g. stride 1, mnRow 4, mnCol 2: stored row 1 column 2
                        // is token 5 under 4 and token 11 under 2.
                        if(strCont[6].equalsIgnoreCase("2")){
                            fHeight = Float.parseFloat(strHigh[nStride*i
                                    + (mnRow - nRowNum)*nStride*(mnCol + 1) + nOffset]);
                        }
                        else if(strCont[6].equalsIgnoreCase("4")){
                            fHeight = Float.parseFloat(strHigh[nStride*i
                                    + nStride*nRowNum*(mnCol + 1) + nOffset]);
                        }
                        else if(strCont[6].equalsIgnoreCase("3")){
                            fHeight = Float.parseFloat(strHigh[(mnRow - nRowNum)*nStride
                                    + nStride*i*(mnRow + 1) + nOffset]);
                        }
                        else if(strCont[6].equalsIgnoreCase("1")){
                            fHeight = Float.parseFloat(strHigh[nStride*nRowNum
                                    + nStride*i*(mnRow + 1) + nOffset]);
                        }
                        int bits = Float.floatToIntBits((float) fHeight);
                        for (int j = 0 + i*4; j < 0 + i*4+4; ++j) {
                            bWaveSlice[j] = (new Integer(bits).byteValue());
                            bits >>= 8;
                        }
                    }
                    List<GeoidParam> mData = new ArrayList<>();
                    mData.add(new GeoidParam(mstrGGFName, mnRow + 1, mnCol + 1, (float)mdMaxLat, (float)mdMinLat, (float)mdStpLat,
                            (float)mdMaxLng, (float)mdMinLng, (float)mdStpLng, nRowNum, bWaveSlice));
                    boolean bResult = mGeoidDB.InsertData(mData);
                    Log.d(TAG, "Index: " + nRowNum + "  InsertOK " + bResult);
                    bLoadOK = true;
                }
            }
            else{
                throw new Exception();
            }
        } catch (FileNotFoundException e) {  //文件未找到
            Log.e(TAG, "LoadGeoidFile Failed,Err: "+e.getMessage().toString());
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            bLoadOK = false;
        }
        catch (Exception e) {  //读取文件失败
            Log.e(TAG, "LoadGeoidFile Failed,Err: "+e.getMessage());
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            bLoadOK = false;
        } finally {
            if (breader != null) {
                try{
                    breader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        mbInitParaOK = bLoadOK;
        localValue.clear();
        return bLoadOK;
    }

    /**
     * Imports a comma-separated point list with the height in field 5. ScanOSGBInfo supplies the
     * bounds and counts, then rows of mnCol + 1 lines are stored in file order from index 0,
     * batched 500 per insert as in LoadGTXAFile.
     */
    public boolean LoadOSGBFile(String OSGBName){
        if(mGeoidDB == null) return false;
        mstrGGFName = OSGBName;

        String strOSGBFile = TBDUtils.getGeoidDirectory() + "/" + mstrGGFName;
        File osgbfile = new File(strOSGBFile);
        if(!osgbfile.exists()){
            Log.e(TAG, "The OSGB file don't exist!");
            return false;
        }
        if(mGeoidDB.CheckIsExistGGFName(mstrGGFName) == 1) {
            Log.d(TAG, "There is no need to reload grd files!");
            return true;
        }
        mGeoidDB.ClearGeoidDB();
        GeoidFile gfile = ScanOSGBInfo(mstrGGFName);
        if(gfile == null){
            Log.e(TAG, "The OSGB file don't exist!");
            return false;
        }
        mdMinLat = gfile.GetLatMin();
        mdMinLng = gfile.GetLonMin();
        mdMaxLat = gfile.GetLatMax();
        mdMaxLng = gfile.GetLonMax();
        mnCol = gfile.GetGGFFileColNum();
        mnRow = gfile.GetGGFFileRowNum();
        mdStpLat = gfile.GetLatStep();
        mdStpLng = gfile.GetLonStep();
        BufferedReader breader = null;
        boolean bLoadOK = false;
        try {
            FileInputStream fileInputStream = new FileInputStream(osgbfile);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            breader = new BufferedReader(inputStreamReader);
            Log.d(TAG, "MinLng: " + mdMinLng + " , MaxLng: " + mdMaxLng + " ,MinLat: " + mdMinLat + " , MaxLat: " + mdMaxLat
                    + " ,LngStep: " + mdStpLng + " , LatStep: " + mdStpLat + " ,Row: " + mnRow + " , Col: " + mnCol);
            String lineTxt = null;
            bLoadOK = false;
            int nRowNum = 0;
            List<GeoidParam> mData = new ArrayList<>();
            for(;nRowNum <= mnRow;){
                lineTxt = breader.readLine();
                while(lineTxt != null && (lineTxt.isEmpty() || lineTxt.charAt(0) > '9' || lineTxt.charAt(0) < '0')) lineTxt = breader.readLine();
                int nWidth = 4*(mnCol + 1);
                byte[] bWaveSlice = new byte[nWidth];
                int nColNum = 0;
                while(lineTxt != null && nColNum <= mnCol){
                    // A line starting with N still uses up one column but its four bytes stay
                    // zero, so that node reads back as 0.0f.
                    if(!lineTxt.startsWith("N")){
                        String strHigh[] = lineTxt.split(",");
                        float fHigh = Float.parseFloat(strHigh[5]);
                        int bits = Float.floatToIntBits((float) fHigh);
                        for (int j = 0 + nColNum*4; j < 0 + nColNum*4+4; ++j) {
                            bWaveSlice[j] = (new Integer(bits).byteValue());
                            bits >>= 8;
                        }
                    }
                    if(nColNum < mnCol) lineTxt = breader.readLine();
                    nColNum++;
                }
                mData.add(new GeoidParam(mstrGGFName, mnRow + 1, mnCol + 1, (float)mdMaxLat, (float)mdMinLat, (float)mdStpLat,
                        (float)mdMaxLng, (float)mdMinLng, (float)mdStpLng, nRowNum, bWaveSlice));
                if(mData.size() == 500){
                    boolean bResult = mGeoidDB.InsertData(mData);
                    Log.d(TAG, "Index: " + nRowNum + "  InsertOK " + bResult);
                    mData.clear();
                }
                nRowNum++;
                bLoadOK = true;
                if(lineTxt == null) break;
            }
            if(mData.size() > 0){
                boolean bResult = mGeoidDB.InsertData(mData);
                Log.d(TAG, "Index: " + nRowNum + "  InsertOK " + bResult);
                mData.clear();
            }
        } catch (FileNotFoundException e) {  //文件未找到
            Log.e(TAG, "LoadGeoidFile Failed,Err: "+e.getMessage().toString());
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            bLoadOK = false;
        }
        catch (IOException e) {  //读取文件失败
            Log.e(TAG, "LoadGeoidFile Failed,Err: "+e.getMessage().toString());
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            bLoadOK = false;
        } finally {
            if (breader != null) {
                try{
                    breader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        mbInitParaOK = bLoadOK;
        localValue.clear();
        return bLoadOK;
    }

    /**
     * Imports a binary GGF grid: a fixed header with double bounds and steps and int counts, then
     * rows of 4-byte values copied into the database byte for byte without conversion. The counts
     * stored and kept in mnRow and mnCol are the header's own, not plus one.
     */
    public boolean LoadGGFFile(String GGFName){
        if(mGeoidDB == null) return false;
        mstrGGFName = GGFName;

        String strGGFFile = TBDUtils.getGeoidDirectory() + "/" + mstrGGFName;
        File ggffile = new File(strGGFFile);
        if(!ggffile.exists()){
            Log.e(TAG, "The GGF file don't exist!");
            return false;
        }
        if(mGeoidDB.CheckIsExistGGFName(mstrGGFName) == 1) {
            Log.d(TAG, "There is no need to reload ggf files!");
            return true;
        }
        mGeoidDB.ClearGeoidDB();

        boolean bLoadOK = false;
        FileInputStream fis = null;
        byte[] mDoubleTemp = new byte[8];
        byte[] mIntTemp = new byte[4];
        try{
            fis = new FileInputStream(ggffile);
            // The first 48 bytes are skipped unread; bounds and steps follow as 8-byte doubles
            // decoded by BytesUtil, then the row and column counts as 4-byte ints.
            fis.skip(48);
            fis.read(mDoubleTemp, 0, 8);
            mdMinLat = BytesUtil.ByteToDouble(mDoubleTemp);
            fis.read(mDoubleTemp, 0, 8);
            mdMaxLat = BytesUtil.ByteToDouble(mDoubleTemp);
            fis.read(mDoubleTemp, 0, 8);
            mdMinLng = BytesUtil.ByteToDouble(mDoubleTemp);
            fis.read(mDoubleTemp, 0, 8);
            mdMaxLng = BytesUtil.ByteToDouble(mDoubleTemp);
            fis.read(mDoubleTemp, 0, 8);
            mdStpLat = BytesUtil.ByteToDouble(mDoubleTemp);
            fis.read(mDoubleTemp, 0, 8);
            mdStpLng = BytesUtil.ByteToDouble(mDoubleTemp);
            fis.read(mIntTemp, 0, 4);
            mnRow = BytesUtil.ByteToInt(mIntTemp);
            fis.read(mIntTemp, 0, 4);
            mnCol = BytesUtil.ByteToInt(mIntTemp);

            Log.d(TAG, "MinLng: " + mdMinLng + " , MaxLng: " + mdMaxLng + " ,MinLat: " + mdMinLat + " , MaxLat: " + mdMaxLat
                    + " ,LngStep: " + mdStpLng + " , LatStep: " + mdStpLat + " ,Row: " + mnRow + " , Col: " + mnCol);

            // The remaining header fields are read and discarded up to the registration byte at
            // offset 142; three more bytes follow, so data starts at byte 146.
            fis.read(mIntTemp, 0, 4);
            BytesUtil.ByteToInt(mIntTemp);
            fis.read(mIntTemp, 0, 4);
            BytesUtil.ByteToInt(mIntTemp);
            fis.read(mDoubleTemp, 0, 8);
            fis.read(mDoubleTemp, 0, 8);
            fis.read(mDoubleTemp, 0, 8);
            fis.read(mDoubleTemp, 0, 6);
            byte nGridRegistration = 0;		//格网注册
            fis.read(mIntTemp, 0, 1);
            nGridRegistration = mIntTemp[0];
            fis.read(mIntTemp, 0, 3);
            int nRowNum = 0;
            int nRowOffset = 0;

            // A stored row is 4*mnCol bytes and a chunk holds mnTIMES rows, e.g. 4*1441*300 =
            // 1,729,200 bytes for 1441 columns.
            int nWidth = 4*mnCol;
            int nLoadSize = nWidth*mnTIMES;
            byte fileData[] = null;
            try {
                fileData = new byte[nLoadSize];
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return false;
            }
            // Registration 1 stores the first file row as row mnRow - 1 counting down to 0;
            // registration 2 stores it as row 0 counting up to mnRow - 1. Any other value stores
            // no rows, leaves bLoadOK false and returns false after the database was cleared.
            if (nGridRegistration == 1){
                nRowNum = mnRow - 1;
                do{
                    List<GeoidParam> mData = new ArrayList<>();
                    Arrays.fill(fileData, (byte)0);
                    nRowOffset = fis.read(fileData, 0, nLoadSize);
                    int nIndex = 0;
                    // The buffer size is a whole number of rows, so each arraycopy of nWidth bytes
                    // stays inside it; a row cut short by end of file gets its tail from the zero
                    // fill.
                    for(;nIndex < nRowOffset && nRowNum >= 0;nRowNum--, nIndex = nIndex + nWidth){
                        byte[] bWaveSlice = new byte[nWidth];
                        System.arraycopy(fileData, nIndex, bWaveSlice, 0, nWidth);
                        mData.add(new GeoidParam(mstrGGFName, mnRow, mnCol, (float) mdMaxLat, (float) mdMinLat, (float) mdStpLat,
                                (float) mdMaxLng, (float) mdMinLng, (float) mdStpLng, nRowNum, bWaveSlice));
                    }
                    boolean bResult = mGeoidDB.InsertData(mData);
                    Log.d(TAG, "Index: " + nRowNum + "  InsertOK " + bResult);
                }while(nRowOffset != -1);
                bLoadOK = true;
            }
            else if(nGridRegistration == 2){
                nRowNum = 0;
                do{
                    Arrays.fill(fileData, (byte)0);
                    nRowOffset = fis.read(fileData, 0, nLoadSize);
                    Log.d(TAG, "LoadSize: " + nRowOffset +  ", RowNum " + nRowNum);
                    List<GeoidParam> mData = new ArrayList<>();
                    int nIndex = 0;
                    for(;nIndex < nRowOffset && nRowNum < mnRow;nRowNum++, nIndex = nIndex + nWidth){
                        byte[] bWaveSlice = new byte[nWidth];
                        System.arraycopy(fileData, nIndex, bWaveSlice, 0, nWidth);
                        mData.add(new GeoidParam(mstrGGFName, mnRow, mnCol, (float) mdMaxLat, (float) mdMinLat, (float) mdStpLat,
                                (float) mdMaxLng, (float) mdMinLng, (float) mdStpLng, nRowNum, bWaveSlice));
                    }
                    boolean bResult = mGeoidDB.InsertData(mData);
                    Log.d(TAG, "Index: " + nRowNum + "  InsertOK " + bResult);
                }while(nRowOffset!=-1);
                bLoadOK = true;
            }
        }
        catch (FileNotFoundException e){
            Log.e(TAG, "LoadGeoidFile Failed,Err: " + e.getMessage().toString());
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            bLoadOK = false;
        }
        catch (IOException e){
            Log.e(TAG, "LoadGeoidFile Failed,Err: " + e.getMessage().toString());
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            bLoadOK = false;
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        mbInitParaOK = bLoadOK;
        localValue.clear();
        return bLoadOK;
    }

    /**
     * Reads one node's float from stored row nRow, with nCol as a byte offset of 4 per node,
     * returning 0.0f when the indices fall outside the grid, the database is missing or the row is
     * not found. In range, each call fetches the whole row, so an uncached GetdH lookup issues
     * four queries.
     */
    private float LoadHFromRow(int nRow, int nCol){
        float fHeight = 0.0f;
        if(!isGRD){
            if(mGeoidDB != null && nRow < mnRow && nRow >=0 && (nCol + 3) < 4*mnCol && nCol >= 0){
                byte[] mHigh = new byte[4];
                byte[] strJson = mGeoidDB.QueryColData(mstrGGFName, nRow);
                if(strJson != null){
                    // Copies the four bytes at the offset and leaves decoding to
                    // BytesUtil.ByteToFloat.
                    for(int i = 0; i < 4; i ++, nCol++){
                        mHigh[i] = strJson[nCol];
                    }
                    fHeight = BytesUtil.ByteToFloat(mHigh);
                }
            }
        }
        else{
            if(mGeoidDB != null && nRow <= mnRow && nRow >=0 && (nCol + 3) < 4*(mnCol + 1) && nCol >= 0){
                byte[] mHigh = new byte[4];
                byte[] strJson = mGeoidDB.QueryColData(mstrGGFName, nRow);
                if(strJson != null){
                    for(int i = 0; i < 4; i ++, nCol++){
                        mHigh[i] = strJson[nCol];
                    }
                    fHeight = BytesUtil.ByteToFloat(mHigh);
                }
            }
        }
        return fHeight;
    }

    /**
     * Imports a whitespace-separated text grid whose first line gives min and max latitude, min
     * and max longitude, then latitude and longitude steps; all other non-blank lines are joined
     * into one token list with one token per node.
     */
    public boolean LoadGRIFile(String GRIName){
        if(mGeoidDB == null) return false;
        mstrGGFName = GRIName;
        String strGRIFile = TBDUtils.getGeoidDirectory() + "/" + mstrGGFName;
        File grifile = new File(strGRIFile);
        if(!grifile.exists()){
            Log.e(TAG, "The MNT file don't exist!");
            return false;
        }
        if(mGeoidDB.CheckIsExistGGFName(mstrGGFName) == 1) {
            Log.d(TAG, "There is no need to reload mnt files!");
            return true;
        }
        mGeoidDB.ClearGeoidDB();
        BufferedReader breader = null;
        boolean bLoadOK = false;
        try {
            FileInputStream fileInputStream = new FileInputStream(grifile);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            breader = new BufferedReader(inputStreamReader);
            String strCont[] = breader.readLine().trim().split("\\s+");
            mdMinLat = Double.parseDouble(strCont[0]);
            mdMinLng = Double.parseDouble(strCont[2]);
            mdMaxLat = Double.parseDouble(strCont[1]);
            mdMaxLng = Double.parseDouble(strCont[3]);
            mdStpLat = Double.parseDouble(strCont[4]);
            mdStpLng = Double.parseDouble(strCont[5]);
            mnRow = (int)((mdMaxLat - mdMinLat)/mdStpLat + 0.5);
            mnCol = (int)((mdMaxLng - mdMinLng)/mdStpLng + 0.5);
            Log.d(TAG, "MinLng: " + mdMinLng + " , MaxLng: " + mdMaxLng + " ,MinLat: " + mdMinLat + " , MaxLat: " + mdMaxLat
                    + " ,LngStep: " + mdStpLng + " , LatStep: " + mdStpLat + " ,Row: " + mnRow + " , Col: " + mnCol);
            String lineTxt = null;
            StringBuilder sb = new StringBuilder();
            while ((lineTxt = breader.readLine()) != null) {
                String strLine = lineTxt.trim();
                if(!strLine.isEmpty()){
                    sb.append(strLine.trim());
                    sb.append(" ");
                }
            }
            String strHigh[] = sb.toString().split("\\s+");
            // The stride is one token per node, so stored row r, column i is token i + (mnRow -
            // r)*(mnCol + 1); with mnRow 2 and mnCol 3, row 0 column 1 is token 9, and the first
            // file row becomes row mnRow.
            int nPosLon = 1;
            int nOverlap = 0;
            int nRowNum = 0;
            for(nRowNum = 0; nRowNum <= mnRow;nRowNum++){
                int nWidth = 4*(mnCol + 1);
                byte[] bWaveSlice = new byte[nWidth];
                for(int i = 0; i <= mnCol; i++) {
                    float fHeight = Float.parseFloat(strHigh[(nPosLon + nOverlap)*i
                            + (mnRow - nRowNum)*(nPosLon + nOverlap)*(mnCol + 1) + 0]);
                    int bits = Float.floatToIntBits((float) fHeight);
                    for (int j = 0 + i*4; j < 0 + i*4+4; ++j) {
                        bWaveSlice[j] = (new Integer(bits).byteValue());
                        bits >>= 8;
                    }
                }
                List<GeoidParam> mData = new ArrayList<>();
                mData.add(new GeoidParam(mstrGGFName, mnRow + 1, mnCol + 1, (float)mdMaxLat, (float)mdMinLat, (float)mdStpLat,
                        (float)mdMaxLng, (float)mdMinLng, (float)mdStpLng, nRowNum, bWaveSlice));
                // Each row is inserted on its own; a short or unparsable token list throws and the
                // catch for Exception returns false after earlier rows were already inserted.
                boolean bResult = mGeoidDB.InsertData(mData);
                Log.d(TAG, "Index: " + nRowNum + "  InsertOK " + bResult);
                bLoadOK = true;
            }
        } catch (FileNotFoundException e) {  //文件未找到
            Log.e(TAG, "LoadGeoidFile Failed,Err: "+e.getMessage().toString());
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            bLoadOK = false;
        }
        catch (java.lang.Exception e) {  //读取文件失败
            Log.e(TAG, "LoadGeoidFile Failed,Err: "+e.getMessage().toString());
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            bLoadOK = false;
        } finally {
            if (breader != null) {
                try{
                    breader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        mbInitParaOK = bLoadOK;
        localValue.clear();
        return bLoadOK;
    }
    /**
     * Imports a text grid with one value per line: six header lines give min latitude, min
     * longitude, max latitude, max longitude, column count and row count, then mnCol + 1 values
     * per row follow for rows 0 to mnRow, each row inserted on its own.
     */
    public boolean LoadGRDFile(String GRDName){
        if(mGeoidDB == null) return false;
        mstrGGFName = GRDName;
        String strGRDFile = TBDUtils.getGeoidDirectory() + "/" + mstrGGFName;
        File grdfile = new File(strGRDFile);
        if(!grdfile.exists()){
            Log.e(TAG, "The GRD file don't exist!");
            return false;
        }
        if(mGeoidDB.CheckIsExistGGFName(mstrGGFName) == 1) {
            Log.d(TAG, "There is no need to reload grd files!");
            return true;
        }
        mGeoidDB.ClearGeoidDB();
        BufferedReader breader = null;
        boolean bLoadOK = false;
        try {
            FileInputStream fileInputStream = new FileInputStream(grdfile);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            breader = new BufferedReader(inputStreamReader);
            mdMinLat = Double.parseDouble(breader.readLine());
            mdMinLng = Double.parseDouble(breader.readLine());
            mdMaxLat = Double.parseDouble(breader.readLine());
            mdMaxLng = Double.parseDouble(breader.readLine());
            String strRaw = breader.readLine();
            // Counts may be written as integers or decimals; 20.0 fails Integer.parseInt and is
            // truncated through Float.parseFloat to 20.
            int nRaw = 0;
            try{
                nRaw = Integer.parseInt(strRaw);
            }
            catch(Exception e){
                nRaw = (int)(Float.parseFloat(strRaw));
            }
            mnCol = nRaw;

            strRaw = breader.readLine();
            try{
                nRaw = Integer.parseInt(strRaw);
            }
            catch(Exception e){
                nRaw = (int)(Float.parseFloat(strRaw));
            }
            mnRow = nRaw;
            // Steps come from span over interval count, e.g. latitude 30 to 40 with 20 rows gives
            // 0.5; a count of 0 gives an infinite or NaN step instead of an exception, since this
            // is double division.
            mdStpLat = (mdMaxLat - mdMinLat)/mnRow;
            mdStpLng = (mdMaxLng - mdMinLng)/mnCol;
            Log.d(TAG, "MinLng: " + mdMinLng + " , MaxLng: " + mdMaxLng + " ,MinLat: " + mdMinLat + " , MaxLat: " + mdMaxLat
                    + " ,LngStep: " + mdStpLng + " , LatStep: " + mdStpLat + " ,Row: " + mnRow + " , Col: " + mnCol);
            String lineTxt = null;
            bLoadOK = false;
            int nRowNum = 0;
            List<GeoidParam> mData = new ArrayList<>();
            while(nRowNum <= mnRow){
                lineTxt = breader.readLine();
                int nWidth = 4*(mnCol + 1);
                byte[] bWaveSlice = new byte[nWidth];
                int nColNum = 0;
                while(lineTxt != null && nColNum <= mnCol){
                    // Lines starting with N leave their column as zero bytes and do not end the
                    // row; the next value line fills the following column.
                    if(!lineTxt.startsWith("N")){
                        float fHigh = Float.parseFloat(lineTxt);
                        int bits = Float.floatToIntBits((float) fHigh);
                        for (int j = 0 + nColNum*4; j < 0 + nColNum*4+4; ++j) {
                            bWaveSlice[j] = (new Integer(bits).byteValue());
                            bits >>= 8;
                        }
                    }
                    if(nColNum < mnCol) lineTxt = breader.readLine();
                    nColNum++;
                }
                mData = new ArrayList<GeoidParam>();
                mData.add(new GeoidParam(mstrGGFName, mnRow + 1, mnCol + 1, (float)mdMaxLat, (float)mdMinLat, (float)mdStpLat,
                        (float)mdMaxLng, (float)mdMinLng, (float)mdStpLng, nRowNum, bWaveSlice));
                boolean bResult = mGeoidDB.InsertData(mData);
                Log.d(TAG, "Index: " + nRowNum + "  InsertOK " + bResult);
                nRowNum++;
                bLoadOK = true;
                if(lineTxt == null) break;
            }
        } catch (FileNotFoundException e) {  //文件未找到
            Log.e(TAG, "LoadGeoidFile Failed,Err: "+e.getMessage().toString());
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            bLoadOK = false;
        }
        catch (Exception e) {  //读取文件失败
            Log.e(TAG, "LoadGeoidFile Failed,Err: "+e.getMessage().toString());
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            bLoadOK = false;
        } finally {
            if (breader != null) {
                try{
                    breader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        mbInitParaOK = bLoadOK;
        localValue.clear();
        return bLoadOK;
    }

    /**
     * Reads only the BYN bounds and steps into a GeoidFile, leaving the instance fields alone.
     * Counts truncate instead of rounding, e.g. 59.9 gives 59, stay 0 when either step is 0, and
     * the unit scaling of LoadBYNFile is not applied. Returns null when the file is missing or
     * reading fails.
     */
    public GeoidFile ScanBYNInfo(String fileName){
        String strBYNFile = TBDUtils.getGeoidDirectory() + "/" + fileName;
        File bynfile = new File(strBYNFile);
        if(!bynfile.exists()){
            Log.e(TAG, "The BYN file don't exist!");
            return null;
        }
        byte[] bt = new byte[4];
        byte[] byteTmp2 = new byte[2];
        FileInputStream fis = null;
        GeoidFile gfile = null;
        try{
            fis = new FileInputStream(bynfile);
            fis.read(bt, 0, 4);
            double dMinLat = BytesUtil.ByteToInt(bt);
            fis.read(bt, 0, 4);
            double dMaxLat = BytesUtil.ByteToInt(bt);
            fis.read(bt, 0, 4);
            double dMinLon = BytesUtil.ByteToInt(bt);
            fis.read(bt, 0, 4);
            double dMaxLon = BytesUtil.ByteToInt(bt);
            fis.read(byteTmp2, 0, 2);
            double dLatStep = BytesUtil.ByteToShort(byteTmp2);
            fis.read(byteTmp2, 0, 2);
            double dLonStep = BytesUtil.ByteToShort(byteTmp2);
            int row = 0;
            int col = 0;
            if(dLatStep!=0 && dLonStep!=0){
                row = (int)((dMaxLat - dMinLat)/dLatStep);
                col = (int)((dMaxLon - dMinLon)/dLonStep);
            }
            gfile = new GeoidFile(fileName, row, col, dMinLat, dMaxLat, dLatStep, dMinLon, dMaxLon, dLonStep);
        }
        catch (FileNotFoundException e){
            Log.e(TAG, "LoadBYNFile Failed,Err: " + e.getMessage().toString());
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        catch (IOException e){
            Log.e(TAG, "LoadBYNFile Failed,Err: " + e.getMessage().toString());
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return gfile;
    }
    /**
     * Reads the GGF header at the same offsets as LoadGGFFile into a GeoidFile without touching
     * the instance fields; returns null when the file is missing or an I/O error occurs.
     */
    public GeoidFile ScanGGFInfo(String fileName){
        String strGGFFile = TBDUtils.getGeoidDirectory() + "/" + fileName;
        File ggffile = new File(strGGFFile);
        if(!ggffile.exists()){
            Log.e(TAG, "The GGF file don't exist!");
            return null;
        }
        byte[] mDoubleTemp = new byte[8];
        byte[] mIntTemp = new byte[4];
        FileInputStream fis = null;
        GeoidFile gfile = null;
        try{
            fis = new FileInputStream(ggffile);
            fis.skip(48);
            fis.read(mDoubleTemp, 0, 8);
            double minLat = BytesUtil.ByteToDouble(mDoubleTemp);
            fis.read(mDoubleTemp, 0, 8);
            double maxLat = BytesUtil.ByteToDouble(mDoubleTemp);
            fis.read(mDoubleTemp, 0, 8);
            double minLon = BytesUtil.ByteToDouble(mDoubleTemp);
            fis.read(mDoubleTemp, 0, 8);
            double maxLon = BytesUtil.ByteToDouble(mDoubleTemp);
            fis.read(mDoubleTemp, 0, 8);
            double latSpan = BytesUtil.ByteToDouble(mDoubleTemp);
            fis.read(mDoubleTemp, 0, 8);
            double lonSpan = BytesUtil.ByteToDouble(mDoubleTemp);
            fis.read(mIntTemp, 0, 4);
            int row = BytesUtil.ByteToInt(mIntTemp);
            fis.read(mIntTemp, 0, 4);
            int col = BytesUtil.ByteToInt(mIntTemp);

            gfile = new GeoidFile(fileName, row, col, minLat, maxLat, latSpan, minLon, maxLon, lonSpan);

        }
        catch (FileNotFoundException e){
            Log.e(TAG, "LoadGeoidFile Failed,Err: " + e.getMessage().toString());
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        catch (IOException e){
            Log.e(TAG, "LoadGeoidFile Failed,Err: " + e.getMessage().toString());
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return gfile;
    }

    /**
     * Reads only the first GRI line and derives rounded interval counts exactly as LoadGRIFile
     * does; the locals shadow the fields of the same names, so the loaded grid is untouched. Only
     * IOException is caught, so a malformed number throws NumberFormatException to the caller.
     */
    public GeoidFile ScanGRIInfo(String fileName){
        String strGRIFile = TBDUtils.getGeoidDirectory() + "/" + fileName;
        File grifile = new File(strGRIFile);
        if(!grifile.exists()){
            Log.e(TAG, "The GRI file don't exist!");
            return null;
        }

        BufferedReader breader = null;
        GeoidFile gfile = null;
        double mdMinLng;       //最小经度
        double mdMaxLng;       //最大经度
        double mdMinLat;       //最小纬度
        double mdMaxLat;       //最大纬度
        double mdStpLat;       //纬差
        double mdStpLng;       //经差
        int mnRow;          //行数
        int mnCol;          //列数
        try {
            FileInputStream fileInputStream = new FileInputStream(grifile);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            breader = new BufferedReader(inputStreamReader);
            String infoLines = null;
            infoLines = breader.readLine().trim();
            String strCont[] = infoLines.split("\\s+");
            mdMinLat = Double.parseDouble(strCont[0]);//south
            mdMinLng = Double.parseDouble(strCont[2]);//west
            mdMaxLat = Double.parseDouble(strCont[1]);//north
            mdMaxLng = Double.parseDouble(strCont[3]);//east
            mdStpLat = Double.parseDouble(strCont[4]);//latStep
            mdStpLng = Double.parseDouble(strCont[5]);//lonStep
            mnRow = (int)((mdMaxLat - mdMinLat)/mdStpLat + 0.5);
            mnCol = (int)((mdMaxLng - mdMinLng)/mdStpLng + 0.5);
            gfile = new GeoidFile(fileName, mnRow, mnCol, mdMinLat, mdMaxLat, mdStpLat, mdMinLng, mdMaxLng, mdStpLng);
            breader.close();
        } catch (FileNotFoundException e) {  //文件未找到
            Log.e(TAG, "LoadGRIFile Failed,Err: "+e.getMessage().toString());
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        catch (IOException e) {  //读取文件失败
            Log.e(TAG, "LoadGRIFile Failed,Err: "+e.getMessage().toString());
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return gfile;
    }
    /**
     * Mirrors the header parsing of LoadMNTFile but ignores fields 6 to 10; like ScanGRIInfo it
     * catches only IOException, so parse errors reach the caller.
     */
    public GeoidFile ScanMNTInfo(String fileName){
        String strMNTFile = TBDUtils.getGeoidDirectory() + "/" + fileName;
        File mntfile = new File(strMNTFile);
        if(!mntfile.exists()){
            Log.e(TAG, "The MNT file don't exist!");
            return null;
        }
        BufferedReader breader = null;
        GeoidFile gfile = null;
        double mdMinLng;       //最小经度
        double mdMaxLng;       //最大经度
        double mdMinLat;       //最小纬度
        double mdMaxLat;       //最大纬度
        double mdStpLat;       //纬差
        double mdStpLng;       //经差
        int mnRow;          //行数
        int mnCol;          //列数
        try {
            FileInputStream fileInputStream = new FileInputStream(mntfile);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            breader = new BufferedReader(inputStreamReader);
            String strLat1 = breader.readLine();
            String strCont[] = strLat1.split("\\s+");
            mdMinLat = Double.parseDouble(strCont[2]);
            mdMinLng = Double.parseDouble(strCont[0]);
            mdMaxLat = Double.parseDouble(strCont[3]);
            mdMaxLng = Double.parseDouble(strCont[1]);
            mdStpLat = Double.parseDouble(strCont[5]);
            mdStpLng = Double.parseDouble(strCont[4]);
            mnRow = (int)((mdMaxLat - mdMinLat)/mdStpLat + 0.5);
            mnCol = (int)((mdMaxLng - mdMinLng)/mdStpLng + 0.5);
             gfile = new GeoidFile(fileName, mnRow, mnCol, mdMinLat, mdMaxLat, mdStpLat, mdMinLng, mdMaxLng, mdStpLng);
            breader.close();
        } catch (FileNotFoundException e) {  //文件未找到
            Log.e(TAG, "LoadMNTFile Failed,Err: "+e.getMessage().toString());
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        catch (IOException e){
            Log.e(TAG, "LoadMNTFile Failed,Err: "+e.getMessage().toString());
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        finally {
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return gfile;
    }
    /**
     * Reads the six GRD header lines as LoadGRDFile does; because it catches Exception, a
     * malformed header yields null instead of throwing.
     */
    public GeoidFile ScanGRDInfo(String fileName){
        String strGRDFile = TBDUtils.getGeoidDirectory() + "/" + fileName;
        File grdfile = new File(strGRDFile);
        if(!grdfile.exists()){
            Log.e(TAG, "The GRD file don't exist!");
            return null;
        }
        BufferedReader breader = null;
        GeoidFile gfile = null;
        double mdMinLng;       //最小经度
        double mdMaxLng;       //最大经度
        double mdMinLat;       //最小纬度
        double mdMaxLat;       //最大纬度
        double mdStpLat;       //纬差
        double mdStpLng;       //经差
        int mnRow;          //行数
        int mnCol;          //列数
        try {
            FileInputStream fileInputStream = new FileInputStream(grdfile);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            breader = new BufferedReader(inputStreamReader);
            mdMinLat = Double.parseDouble(breader.readLine());
            mdMinLng = Double.parseDouble(breader.readLine());
            mdMaxLat = Double.parseDouble(breader.readLine());
            mdMaxLng = Double.parseDouble(breader.readLine());
            String strRaw = breader.readLine();
            int nRaw = 0;
            try{
                nRaw = Integer.parseInt(strRaw);
            }
            catch(Exception e){
                nRaw = (int)(Float.parseFloat(strRaw));
            }
            mnCol = nRaw;

            strRaw = breader.readLine();
            try{
                nRaw = Integer.parseInt(strRaw);
            }
            catch(Exception e){
                nRaw = (int)(Float.parseFloat(strRaw));
            }
            mnRow = nRaw;
            mdStpLat = (mdMaxLat - mdMinLat)/mnRow;
            mdStpLng = (mdMaxLng - mdMinLng)/mnCol;
            gfile = new GeoidFile(fileName, mnRow, mnCol, mdMinLat, mdMaxLat, mdStpLat, mdMinLng, mdMaxLng, mdStpLng);
            breader.close();
        } catch (FileNotFoundException e) {  //文件未找到
            Log.e(TAG, "LoadGeoidFile Failed,Err: "+e.getMessage().toString());
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        catch (Exception e) {  //读取文件失败
            Log.e(TAG, "LoadGeoidFile Failed,Err: "+e.getMessage().toString());
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return gfile;
    }

    /**
     * Same header as ScanGRDInfo but read from TBDUtils.getGridEDirectory(), with counts parsed
     * strictly as integers; a decimal count such as 20.0 throws NumberFormatException, which is
     * not caught here.
     */
    public GeoidFile ScanGRDEInfo(String fileName){
        String strGRDFile = TBDUtils.getGridEDirectory() + "/" + fileName;
        File grdfile = new File(strGRDFile);
        if(!grdfile.exists()){
            Log.e(TAG, "The GRD file don't exist!");
            return null;
        }
        BufferedReader breader = null;
        GeoidFile gfile = null;
        double mdMinLng;       //最小经度
        double mdMaxLng;       //最大经度
        double mdMinLat;       //最小纬度
        double mdMaxLat;       //最大纬度
        double mdStpLat;       //纬差
        double mdStpLng;       //经差
        int mnRow;          //行数
        int mnCol;          //列数
        try {
            FileInputStream fileInputStream = new FileInputStream(grdfile);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            breader = new BufferedReader(inputStreamReader);
            mdMinLat = Double.parseDouble(breader.readLine());
            mdMinLng = Double.parseDouble(breader.readLine());
            mdMaxLat = Double.parseDouble(breader.readLine());
            mdMaxLng = Double.parseDouble(breader.readLine());
            int nCol = Integer.parseInt(breader.readLine());
            int nRow = Integer.parseInt(breader.readLine());

            mnCol = nCol;
            mnRow = nRow;
            mdStpLat = (mdMaxLat - mdMinLat)/mnRow;
            mdStpLng = (mdMaxLng - mdMinLng)/mnCol;
            gfile = new GeoidFile(fileName, mnRow, mnCol, mdMinLat, mdMaxLat, mdStpLat, mdMinLng, mdMaxLng, mdStpLng);
            breader.close();
        } catch (FileNotFoundException e) {  //文件未找到
            Log.e(TAG, "LoadGeoidFile Failed,Err: "+e.getMessage().toString());
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        catch (IOException e) {  //读取文件失败
            Log.e(TAG, "LoadGeoidFile Failed,Err: "+e.getMessage().toString());
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return gfile;
    }

    /**
     * Same parsing as ScanGRDInfo, including the decimal count fallback, but the file comes from
     * TBDUtils.getGridNDirectory() and only IOException is caught.
     */
    public GeoidFile ScanGRDNInfo(String fileName){
        String strGRDFile = TBDUtils.getGridNDirectory() + "/" + fileName;
        File grdfile = new File(strGRDFile);
        if(!grdfile.exists()){
            Log.e(TAG, "The GRD file don't exist!");
            return null;
        }
        BufferedReader breader = null;
        GeoidFile gfile = null;
        double mdMinLng;       //最小经度
        double mdMaxLng;       //最大经度
        double mdMinLat;       //最小纬度
        double mdMaxLat;       //最大纬度
        double mdStpLat;       //纬差
        double mdStpLng;       //经差
        int mnRow;          //行数
        int mnCol;          //列数
        try {
            FileInputStream fileInputStream = new FileInputStream(grdfile);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            breader = new BufferedReader(inputStreamReader);
            mdMinLat = Double.parseDouble(breader.readLine());
            mdMinLng = Double.parseDouble(breader.readLine());
            mdMaxLat = Double.parseDouble(breader.readLine());
            mdMaxLng = Double.parseDouble(breader.readLine());
            String strRaw = breader.readLine();
            int nRaw = 0;
            try{
                nRaw = Integer.parseInt(strRaw);
            }
            catch(Exception e){
                nRaw = (int)(Float.parseFloat(strRaw));
            }
            mnCol = nRaw;

            strRaw = breader.readLine();
            try{
                nRaw = Integer.parseInt(strRaw);
            }
            catch(Exception e){
                nRaw = (int)(Float.parseFloat(strRaw));
            }
            mnRow = nRaw;
            mdStpLat = (mdMaxLat - mdMinLat)/mnRow;
            mdStpLng = (mdMaxLng - mdMinLng)/mnCol;
            gfile = new GeoidFile(fileName, mnRow, mnCol, mdMinLat, mdMaxLat, mdStpLat, mdMinLng, mdMaxLng, mdStpLng);
            breader.close();
        } catch (FileNotFoundException e) {  //文件未找到
            Log.e(TAG, "LoadGeoidFile Failed,Err: "+e.getMessage().toString());
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        catch (IOException e) {  //读取文件失败
            Log.e(TAG, "LoadGeoidFile Failed,Err: "+e.getMessage().toString());
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return gfile;
    }

    /**
     * Derives a tab-separated grid's description from three lines: the first data line gives the
     * minimum latitude and longitude, the second the longitude step and the last the maxima. The
     * row count is estimated from the file length, so it matches the data only when every data
     * line has the same byte length as the last one.
     */
    public GeoidFile ScanGTXAInfo(String fileName) {
        String strGTXAFile = TBDUtils.getGeoidDirectory() + "/" + fileName;
        File gtxafile = new File(strGTXAFile);
        if (!gtxafile.exists()) {
            Log.e(TAG, "The gtxa file don't exist!");
            return null;
        }
        GeoidFile gfile = null;
        double mdMinLng;       //最小经度
        double mdMaxLng;       //最大经度
        double mdMinLat;       //最小纬度
        double mdMaxLat;       //最大纬度
        double mdStpLat;       //纬差
        double mdStpLng;       //经差
        int mnRow;          //行数
        int mnCol;          //列数
        RandomAccessFile randomFile = null;
        try {
            randomFile = new RandomAccessFile(gtxafile, "r");
            String lineTxt = randomFile.readLine();
            long offsetS = 0 ;
            while (lineTxt != null && (lineTxt.isEmpty() || lineTxt.charAt(0) > '9' || lineTxt.charAt(0) < '0')){
                // offsetS ends as the byte offset where the first data line starts, used below to
                // measure the data region.
                offsetS = randomFile.getFilePointer();
                lineTxt = randomFile.readLine();
            }
            if(lineTxt != null){
                String data[] = lineTxt.split("\t");
                if (data.length < 3) {
                    randomFile.close();
                    return null;
                }
                mdMinLat = Double.parseDouble(data[0].trim());
                mdMinLng = Double.parseDouble(data[1].trim());
                lineTxt = randomFile.readLine();
                data = lineTxt.split("\t");
                if (data.length < 3) {
                    randomFile.close();
                    return null;
                }
                // The longitude step is kept as an integer in ten-thousandths, e.g. 100.0 then
                // 100.025 gives 250.
                int nLngUnit = (int)Math.round((Double.parseDouble(data[1].trim()) - mdMinLng) * 10000);
                long nLength = randomFile.length();
                long nCount = nLength - 1 - randomFile.getFilePointer();

                randomFile.seek(nCount > 100 ? nCount - 100 : nCount);
                String last_line = randomFile.readLine();
                //使用循环的方式找出最后一行
                String last_last_line = "";
                // Every line from the seek position to end of file is read and the last one kept,
                // so a partial line at the seek position does not affect the result.
                while (last_line != null) {
                    last_last_line = last_line;
                    last_line = randomFile.readLine();
                }
                data = last_last_line.split("\t");
                if (data.length < 3) {
                    randomFile.close();
                    return null;
                }
                // number of data lines, estimated from the length of the last line
                int nLineCount = (int)((nLength - offsetS)/(last_last_line.length()+2));
                mdMaxLat = Double.parseDouble(data[0].trim());
                mdMaxLng = Double.parseDouble(data[1].trim());
                // Columns come from the longitude span in step units and rows from the line count,
                // e.g. 100 to 110 with step 250 gives 400 columns, and 50,000 lines (each counted
                // as the last line's length plus 2 terminator bytes) give 50,000/401 - 1 = 123
                // rows.
                mnCol = (int)(10000.0*(mdMaxLng - mdMinLng)/nLngUnit);
                mnRow = nLineCount/(mnCol + 1) - 1;
                mdStpLat = (mdMaxLat - mdMinLat)/mnRow;
                mdStpLng = (mdMaxLng - mdMinLng)/mnCol;
                gfile = new GeoidFile(fileName, mnRow, mnCol, mdMinLat, mdMaxLat, mdStpLat, mdMinLng, mdMaxLng, mdStpLng);
            }
            randomFile.close();
        } catch (FileNotFoundException e) {  //文件未找到
            Log.e(TAG, "LoadGTXAFile Failed,Err: "+e.getMessage().toString());
            if (randomFile != null) {
                try {
                    randomFile.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        catch (IOException e) {  //读取文件失败
            Log.e(TAG, "LoadGTXAFile Failed,Err: "+e.getMessage().toString());
            if (randomFile != null) {
                try {
                    randomFile.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if (randomFile != null) {
                try {
                    randomFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return gfile;
    }
    /**
     * Derives a comma-separated point list's description: data starts at the first line beginning
     * with 1, whose fields 1 and 2 give the minimum longitude and latitude; the next line's field
     * 1 gives the step, and the last line's field 0 the point count with fields 1 and 2 the
     * maxima.
     */
    public GeoidFile ScanOSGBInfo(String fileName){
        String strGTXAFile = TBDUtils.getGeoidDirectory() + "/" + fileName;
        File gtxafile = new File(strGTXAFile);
        if(!gtxafile.exists()){
            Log.e(TAG, "The GRD file don't exist!");
            return null;
        }
        GeoidFile gfile = null;
        double mdMinLng;       //最小经度
        double mdMaxLng;       //最大经度
        double mdMinLat;       //最小纬度
        double mdMaxLat;       //最大纬度
        double mdStpLat;       //纬差
        double mdStpLng;       //经差
        int mnRow;          //行数
        int mnCol;          //列数
        RandomAccessFile randomFile = null;
        try {
            randomFile = new RandomAccessFile(gtxafile, "r");
            String lineTxt = randomFile.readLine();
            while (lineTxt != null && !lineTxt.startsWith("1")){
                lineTxt = randomFile.readLine();
            }
            if(lineTxt != null){
                String data[] = lineTxt.split(",");
                if (data.length < 7) {
                    randomFile.close();
                    return null;
                }
                mdMinLat = Double.parseDouble(data[2]);
                mdMinLng = Double.parseDouble(data[1]);
                lineTxt = randomFile.readLine();
                data = lineTxt.split(",");
                if (data.length < 7) {
                    randomFile.close();
                    return null;
                }
                // Field 1 of the second line goes through Integer.parseInt, so it must have no
                // decimal part or a NumberFormatException reaches the caller, since only
                // IOException is caught here.
                double dLngStep = Integer.parseInt(data[1]) - mdMinLng;
                long nCount = randomFile.length() - 1 - randomFile.getFilePointer();
                randomFile.seek(nCount > 100 ? nCount - 100 : nCount);
                String last_line = randomFile.readLine();
                //使用循环的方式找出最后一行
                String last_last_line = "";
                while (last_line != null) {
                    last_last_line = last_line;
                    last_line = randomFile.readLine();
                }
                data = last_last_line.split(",");
                if (data.length < 7) {
                    randomFile.close();
                    return null;
                }
                int nPointCount = Integer.parseInt(data[0]);
                mdMaxLat = Double.parseDouble(data[2]);
                mdMaxLng = Double.parseDouble(data[1]);
                // E.g. minimum 0, maximum 700000 and step 1000 give 700 columns, and 876,951
                // points give 876,951/701 - 1 = 1250 rows.
                mnCol = (int)((mdMaxLng - mdMinLng)/dLngStep);
                mnRow = nPointCount/(mnCol + 1) - 1;
                mdStpLat = (mdMaxLat - mdMinLat)/mnRow;
                mdStpLng = (mdMaxLng - mdMinLng)/mnCol;
                gfile = new GeoidFile(fileName, mnRow, mnCol, mdMinLat, mdMaxLat, mdStpLat, mdMinLng, mdMaxLng, mdStpLng);
            }
            randomFile.close();

        } catch (FileNotFoundException e) {  //文件未找到
            Log.e(TAG, "LoadOSGBFile Failed,Err: "+e.getMessage().toString());
            if (randomFile != null) {
                try {
                    randomFile.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        catch (IOException e) {  //读取文件失败
            Log.e(TAG, "LoadOSGBFile Failed,Err: "+e.getMessage().toString());
            if (randomFile != null) {
                try {
                    randomFile.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if (randomFile != null) {
                try {
                    randomFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return gfile;
    }

    /**
     * Clears the stored grid when the database is open; the in-memory bounds, mstrGGFName and
     * mbInitParaOK stay as they are.
     */
    public void cleanDB(){
        if(mGeoidDB == null) return;
        mGeoidDB.ClearGeoidDB();
    }

    private boolean CheckIsNeedLoadH(double Q11_x, double Q11_y, double Q22_x, double Q22_y){
        return false;
    }

    // |x1,y2###x2,y2|
    // |#############|
    // |x1,y1###x2,y1|
    private double BilineInter(double F11, double F12, double F21, double F22,
                               double x1, double x2, double y1, double y2, double x, double y){
        // Weights each corner by the area of the opposite sub-rectangle over the cell area: F11 at
        // (x1, y1), F21 at (x2, y1), F12 at (x1, y2), F22 at (x2, y2). E.g. corners 10, 20, 30, 40
        // on the unit cell at x = y = 0.5 give 0.25*(10+20+30+40) = 25. A cell with x1 == x2 or y1
        // == y2 divides by zero.
        double x2x = x2 - x;
        double y2y = y2 - y;
        double x2x1 = x2 - x1;
        double y2y1 = y2 - y1;
        double yy1 = y - y1;
        double xx1 = x - x1;
        return (F11*x2x*y2y + F21*xx1*y2y + x2x*F12*yy1 + F22*xx1*yy1)/(x2x1*y2y1);
    }
}
