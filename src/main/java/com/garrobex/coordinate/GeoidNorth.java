/*
 * Turns geoid height grids from four file layouts (a binary file with a fixed header and three
 * text layouts) into per-row records stored through GeoidParamNorthDao. It then answers height
 * queries by reading the four corner values of the cell around a point and interpolating between
 * them. The one shared instance from CreateInst keeps the grid bounds, steps and row and column
 * counts in fields that InitGeoid, LoadCurGGFInfo or a Load method fill, and GetdH returns 0 until
 * one of them sets mbInitParaOK. The DAO is a static field shared by all callers. Each thread
 * caches its last cell in localValue, which is cleared whenever the grid parameters are reset or
 * reloaded. The Scan methods only measure a file and return a GeoidFile, leaving the fields alone.
 */
package com.garrobex.coordinate;

import android.util.Log;

import com.garrobex.constants.GeoidFile;
import com.garrobex.databases.GeoidParamNorth;
import com.garrobex.databases.GeoidParamNorthDao;
import com.garrobex.utils.BytesUtil;
import com.garrobex.utils.TBDUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Geoid height lookup backed by grid data stored in the database
 */
public class GeoidNorth {

    public String TAG = GeoidNorth.class.getSimpleName();

    /**
     * Grid extent in latitude and longitude. GetdH rejects points more than 0.0001 outside it. The
     * text loaders read these values from the file, while LoadCurGGFInfo reads them from the
     * database.
     */
    private double mdMinLat;
    private double mdMaxLat;
    private double mdMinLng;
    private double mdMaxLng;
    /**
     * Cell size along each axis. GetdH divides by mdStpLng to find the column and steps down from
     * mdMaxLat by mdStpLat to find the row, so both must be positive for a lookup to land in the
     * grid.
     */
    private double mdStpLat;
    private double mdStpLng;
    /**
     * Highest row index GetdH scans to, not a row count. LoadCurGGFInfo sets it to the stored
     * count minus one and LoadGGFFile to the header count minus one. The text loaders keep the
     * parsed value, which is also the highest index because they store mnRow + 1 rows.
     */
    private int mnRow;
    /**
     * Values per stored row for the binary format. In the text formats it is the highest column
     * index, with each row holding mnCol + 1 values. GetdH does not read it.
     */
    private int mnCol;
    public final float EPSILON = (float)0.0005;
    /**
     * Per-thread cache of the last cell looked up, keyed by thread id. An entry is added on a
     * thread's first GetdH call and is dropped only when the whole map is cleared on a reset or
     * reload.
     */
    private ConcurrentHashMap<Long, tlsValue> localValue = new ConcurrentHashMap<Long, tlsValue>();
    /**
     * Grid name, used as the key for every DAO query and insert. The Load methods overwrite it
     * before checking that the file exists.
     */
    private String mstrGGFName = "";
    /**
     * Becomes true only after grid parameters have been loaded; GetdH returns 0 while it is false.
     */
    private boolean mbInitParaOK = false;
    /**
     * Rows read per chunk in LoadGGFFile, so the chunk buffer takes 300 times the row size in
     * bytes.
     */
    private static final int mnTIMES = 300;

    /**
     * Single shared instance handed out by CreateInst.
     */
    private static GeoidNorth mGeoid = null;
    /**
     * Static, so every user of the singleton reads the same database; InitGeoid replaces it.
     */
    private static GeoidParamNorthDao mGeoidDB = null;


    /**
     * Creates the instance on the first call and returns that same one afterwards. A new instance
     * has zeroed fields and mbInitParaOK false until InitGeoid or a Load method runs.
     */
    public static GeoidNorth CreateInst()
    {
        if (mGeoid == null)
        {
            mGeoid = new GeoidNorth();
        }

        return mGeoid;
    }

    /**
     * Cache entry for one thread, filled by GetdH. mdPreLon holds the row index (mnRow - curLat)
     * and mdPreLat the column index of the last cell. mfH holds that cell's four corner heights in
     * the order BilineInter takes them, and mdCurH the last result.
     */
    class tlsValue
    {
        private int mdPreLon;
        private int mdPreLat;
        private double mdCurH;
        private float[] mfH = new float[4];
    }


    /**
     *  Load geodsys fields value
     *
     * @param preLon
     * @param preLat
     * @return float
     */
    private float LoadHFromRow(final int preLon, int preLat) {
        if (mGeoidDB == null) {
            return 0;
        }
        // preLon is a stored row index and preLat a byte offset into that row, at four bytes per
        // column. An index that fails these checks yields 0, which GetdH then uses as an ordinary
        // corner height.
        if (preLon > mnRow || preLon < 0 || preLat < 0) {
            return 0;
        }

        byte[] buffer = new byte[4];
        float H = 0;

        // Fetches the whole stored row for index preLon under the current grid name, as packed
        // 4-byte floats.
        byte[] buffer_row = mGeoidDB.QueryColData(mstrGGFName, preLon);
        // All four bytes preLat..preLat+3 must lie inside the row, otherwise H stays 0. For
        // example, column 5 gives offset 20 and needs a row of at least 24 bytes.
        if (buffer_row != null && preLat + 3 < buffer_row.length) {
            // preLat advances together with i, so the four bytes are copied in stored order.
            for (int i = 0; i < 4; preLat++, i++) {
                buffer[i] = buffer_row[preLat];
            }
            // The text loaders write each float's raw bits low byte first; BytesUtil.ByteToFloat
            // turns the four bytes back into a float.
            H = BytesUtil.ByteToFloat(buffer);
        }

        return H;
    }

    /**
     * Obtain the fields value
     *
     * @param LatIn
     * @param LonIn
     * @return double
     */
    public double GetdH(double LatIn, double LonIn) {
        // 0 is returned for every failure, so a caller cannot tell a failed lookup from a height
        // of exactly 0.
        double dRet = 0.00;
        tlsValue local = null;
        // Finds or creates this thread's cache entry. Each thread writes only under its own id, so
        // no other thread puts the same key. The -1 indices keep a fresh entry from matching a
        // real cell on its first lookup.
        if (!localValue.containsKey(Thread.currentThread().getId())) {
            local = this.new tlsValue();
            local.mdPreLon = -1;
            local.mdPreLat = -1;
            local.mdCurH = 0;
            localValue.put(Thread.currentThread().getId(), local);
        } else {
            local = localValue.get(Thread.currentThread().getId());
        }
        /** Judge whether or not the GGF file is loaded */
        if (mGeoidDB == null || !mbInitParaOK) {
            Log.e(TAG, "There is no valid GRID file to be loaded!");
            return dRet;
        }

        Log.d(TAG, "LatIn: " + LatIn + ", LonIn:" + LonIn);

        /** Judge whether the input coordinate is within the DB range or not */
        if ((LonIn < (mdMinLng - 0.0001)) || (LonIn > (mdMaxLng + 0.0001))
                || (LatIn < (mdMinLat - 0.0001)) || (LatIn > (mdMaxLat + 0.0001))) {
            // Points beyond the stored bounds, widened by 0.0001 on each side, also get 0.
            return dRet;
        }
        double lat_nw = 0;            // the north west corner latitude
        double lng_sw = 0;            // the south west corner longitude
        double lat_sw = 0;            // the south west corner latitude
        double lng_se = 0;            // the south east corner longitude

        // Row index counted south from the northern edge: curLat is the first i for which mdMaxLat
        // - i * mdStpLat is at or below LatIn. For example, with max 50, step 0.5 and LatIn 49.3,
        // i = 0 gives 50, i = 1 gives 49.5 and i = 2 gives 49.0, so curLat = 2. If no i matches,
        // curLat stays 0.
        int curLat = 0;
        for (int i = 0; i <= mnRow; i++) {
            if (LatIn >= (mdMaxLat - (i * mdStpLat))) {
                curLat = i;
                break;
            }
        }

        // Column index by truncation from the western edge. For example, with min 10, step 0.25
        // and LonIn 10.6, 0.6 / 0.25 = 2.4, so column 2. A point just west of mdMinLng gives a
        // small negative quotient, which the int cast truncates to 0.
        int curLon = (int) ((LonIn - mdMinLng) / mdStpLng);

        /** Reuse the cached corner heights while the point stays in the same grid cell */
        boolean bSameCell = (local.mdPreLon == mnRow - curLat && local.mdPreLat == curLon);

        // H is the thread's own cached array, so heights loaded below stay there for the next call
        // in the same cell.
        float H[] = local.mfH;
        // Row index counted from the opposite end of the grid; for example, mnRow 10 and curLat 2
        // give row 8. preLon + 1 is the neighbouring row.
        int preLon = mnRow - curLat;
        // Byte offset of column curLon within a stored row, at four bytes per value; preLat + 4 is
        // the next column east.
        int preLat = curLon * 4;
        // Cell corners. With the examples above these are longitudes 10.5 to 10.75 and latitudes
        // 49.0 to 49.5, which enclose the point (10.6, 49.3).
        lng_sw = mdMinLng + curLon * mdStpLng;
        lng_se = lng_sw + mdStpLng;
        lat_sw = mdMaxLat - curLat * mdStpLat;
        lat_nw = lat_sw + mdStpLat;

        // Reads the four corners only when the cell has changed. BilineInter takes H[0] and H[2]
        // as the southern corners and H[1] and H[3] as the northern ones, so row preLon + 1 is
        // used as the row north of preLon.
        if (!bSameCell) {
            H[0] = LoadHFromRow(preLon, preLat);
            H[1] = LoadHFromRow(preLon + 1, preLat);
            H[2] = LoadHFromRow(preLon, preLat + 4);
            H[3] = LoadHFromRow(preLon + 1, preLat + 4);
        }

        // The cast rounds the result to float precision before it is stored and returned as a
        // double.
        local.mdCurH = (float) BilineInter(H[0], H[1], H[2], H[3], lng_sw, lng_se, lat_sw, lat_nw, LonIn, LatIn);
        // Records the cell so that the next call on this thread can reuse H.
        local.mdPreLon = mnRow - curLat;
        local.mdPreLat = curLon;

        Log.d(TAG, "LatStep: " + mdStpLat + ", LonStep:" + mdStpLng);
        Log.d(TAG, "Lng_sw:" + lng_sw + " ,Lng_se:" + lng_se
                + " ,Lat_sw:" + lat_sw + " ,Lat_nw:" + lat_nw);
        Log.d(TAG, "Result: " + local.mdCurH);

        return local.mdCurH;
    }

    /**
     * Init the geoid Data
     *
     * @param DbPath  Path of the DataBase file
     * @param GeoName Name of the geoid file
     */
    public void InitGeoid(String DbPath, String GeoName) {
        // Zeroes every grid parameter, clears all threads' caches and drops the ready flag before
        // the database is opened. If the name is then not found, GetdH returns 0 rather than using
        // the previous grid.
        mdMinLat = 0;
        mdMaxLat = 0;
        mdMinLng = 0;
        mdMaxLng = 0;
        mdStpLat = 0;
        mdStpLng = 0;
        mnRow = 0;
        mnCol = 0;
        localValue.clear();
        mbInitParaOK = false;

        // Replaces the static DAO for every user of the singleton.
        mGeoidDB = new GeoidParamNorthDao(DbPath);
        mstrGGFName = GeoName;

        // Fills the grid fields from the database record for GeoName; mbInitParaOK turns true only
        // if that record is found.
        if (mGeoidDB != null) {
            /**Load geoid information*/
            LoadCurGGFInfo();
        }
    }

    /**
     * Judge whether or not the geodsys data exists
     *
     * @return Boolean
     */
    public boolean IsGGFDataExist() {
        // True only when the DAO reports exactly 1 for the current name. Any other result, or no
        // DAO, counts as absent and is logged.
        if (mGeoidDB != null && mGeoidDB.CheckIsExistGGFName(mstrGGFName) == 1) {
            return true;
        } else {
            Log.d(TAG, "Don't find the GGF Data!");
        }

        return false;
    }

    /**
     * Load geoid file information
     */
    public void LoadCurGGFInfo() {
        // Record that carries only the name; QueryGGFBasicInfo fills in the counts, bounds and
        // steps when it finds a match.
        GeoidParamNorth GGFModel = new GeoidParamNorth();
        GGFModel.SetGeoidName(mstrGGFName);
        // When no record is found, every field and the ready flag keep their current values.
        if (mGeoidDB != null && mGeoidDB.QueryGGFBasicInfo(GGFModel)) {
            // Names ending in .ggf, in any case, keep the stored column count, while other names
            // take one off; rows lose one in both cases. This matches memory after a load:
            // LoadGGFFile stores the header counts and ends with mnRow one lower, while the text
            // loaders store mnRow + 1 and mnCol + 1.
            if (mstrGGFName.toLowerCase(Locale.ENGLISH).endsWith(".ggf")) {
                mnRow = GGFModel.GetRowNum() - 1;
                mnCol = GGFModel.GetColNum();
            } else {
                mnRow = GGFModel.GetRowNum() - 1;
                mnCol = GGFModel.GetColNum() - 1;
            }
            mdMaxLat = GGFModel.GetLatMax();
            mdMinLat = GGFModel.GetLatMin();
            mdMaxLng = GGFModel.GetLngMax();
            mdMinLng = GGFModel.GetLngMin();
            mdStpLat = GGFModel.GetLatStep();
            mdStpLng = GGFModel.GetLngStep();

            // Cached corner heights belong to the previous grid, so they are dropped.
            localValue.clear();
            mbInitParaOK = true;
        }
    }

    /**
     * Check whether or not reload grid file
     *
     * @param LatIn
     * @param LonIn
     * @param MinLat
     * @param MaxLat
     * @return boolean
     */
    private boolean CheckIsNeedLoadH(double LatIn, double LonIn,
                                     double MinLat, double MaxLat) {

        // Always false, whatever the arguments.
        return false;
    }

    /**
     * Load .ggf geoid file and construct GeoidDB use it
     *
     * @param GeoName
     * @return boolean
     */
    public boolean LoadGGFFile(String GeoName) {
        if (mGeoidDB == null) {
            return false;
        }
        boolean ret = true;
        byte[] readByte8b = new byte[8];
        byte[] readByte4b = new byte[4];
        FileInputStream inStream = null;
        // The name changes before the file is checked, so it stays changed even when the load
        // fails.
        mstrGGFName = GeoName;
        // Files are looked up in the directory returned by TBDUtils.getGridNDirectory().
        String fileName = TBDUtils.getGridNDirectory() + "/" + mstrGGFName;
        File GGFFile = new File(fileName);
        if (!GGFFile.exists()) {
            Log.e(TAG, "The GGF file don't exist!");
            return false;
        } else if (mGeoidDB.CheckIsExistGGFName(mstrGGFName) == 1) {
            Log.d(TAG, "There is no need to reload ggf files!");
            return true;
        } else {
            // ClearGeoidDB runs before the file is opened or parsed.
            mGeoidDB.ClearGeoidDB();
            try {
                inStream = new FileInputStream(GGFFile);
                // Header layout after the first 48 bytes: six 8-byte doubles at offsets 48 to 95
                // (minimum and maximum latitude, minimum and maximum longitude, latitude step,
                // longitude step), then the row and column counts as 4-byte ints at 96 and 100.
                // The byte order is whatever BytesUtil decodes.
                final long skipSize = 48;
                byte enType = 0;
                inStream.skip(skipSize);
                inStream.read(readByte8b, 0, 8);
                mdMinLat = BytesUtil.ByteToDouble(readByte8b);
                inStream.read(readByte8b, 0, 8);
                mdMaxLat = BytesUtil.ByteToDouble(readByte8b);
                inStream.read(readByte8b, 0, 8);
                mdMinLng = BytesUtil.ByteToDouble(readByte8b);
                inStream.read(readByte8b, 0, 8);
                mdMaxLng = BytesUtil.ByteToDouble(readByte8b);
                inStream.read(readByte8b, 0, 8);
                mdStpLat = BytesUtil.ByteToDouble(readByte8b);
                inStream.read(readByte8b, 0, 8);
                mdStpLng = BytesUtil.ByteToDouble(readByte8b);
                inStream.read(readByte4b, 0, 4);
                mnRow = BytesUtil.ByteToInt(readByte4b);
                inStream.read(readByte4b, 0, 4);
                mnCol = BytesUtil.ByteToInt(readByte4b);
                Log.d(TAG, "MinLng: " + mdMinLng + " , MaxLng: " + mdMaxLng
                        + " ,MinLat: " + mdMinLat + " , MaxLat: " + mdMaxLat
                        + " ,LngStep: " + mdStpLng + " , LatStep: " + mdStpLat
                        + " ,Row: " + mnRow + " , Col: " + mnCol);

                // Header fields that the loader skips
                inStream.read(readByte4b, 0, 4);
                // Two more ints, at offsets 104 and 108, are decoded and discarded.
                BytesUtil.ByteToInt(readByte4b);
                inStream.read(readByte4b, 0, 4);
                BytesUtil.ByteToInt(readByte4b);
                // The next 8 + 8 + 8 + 6 bytes, at offsets 112 to 141, are read and not used.
                inStream.read(readByte8b, 0, 8);
                inStream.read(readByte8b, 0, 8);
                inStream.read(readByte8b, 0, 8);
                inStream.read(readByte8b, 0, 6);
                inStream.read(readByte4b, 0, 1);
                // The byte at offset 142 selects the row order. Three padding bytes follow, so row
                // data starts at offset 146.
                enType = readByte4b[0];
                inStream.read(readByte4b, 0, 3);

                // Each row is mnCol 4-byte floats. For example, 1000 columns make 4000-byte rows
                // and a 1,200,000-byte chunk buffer.
                int nBytesPerRow = mnCol * 4;
                byte[] rowBuffers = null;
                int readLen = mnTIMES * nBytesPerRow;
                try {
                    rowBuffers = new byte[readLen];
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
                int nBufferLen = 0;
                int nCurIndex = 0;
                List<GeoidParamNorth> ListDB = null;
                switch (enType) {
                    case 1:
                        // Type 1: the file's first row gets index mnRow - 1 and each later row one
                        // less, down to 0. Rows past that are ignored.
                        int nRowCnt = mnRow - 1;
                        // Reads up to 300 rows per pass until read returns -1. Every pass,
                        // including the final empty one, hands its list to InsertData.
                        while (nBufferLen != -1) {
                            ListDB = new ArrayList<GeoidParamNorth>();
                            // Zero-filling means a short final read leaves zeros, not the previous
                            // chunk's bytes, in the tail of the last copied row.
                            Arrays.fill(rowBuffers, (byte) 0);
                            nBufferLen = inStream.read(rowBuffers, 0, readLen);
                            nCurIndex = 0;
                            while (nCurIndex < nBufferLen) {
                                if (nRowCnt >= 0) {
                                    byte[] rowBufTmp = new byte[nBytesPerRow];
                                    // Each row gets its own copy because rowBuffers is refilled on
                                    // the next pass.
                                    System.arraycopy(rowBuffers, nCurIndex, rowBufTmp, 0, nBytesPerRow);
                                    // Every record repeats the grid parameters as floats, together
                                    // with its row index; mnRow here is still the header count.
                                    GeoidParamNorth GGF = new GeoidParamNorth(mstrGGFName,
                                            mnRow, mnCol,
                                            (float)mdMaxLat, (float)mdMinLat,
                                            (float)mdStpLat,
                                            (float)mdMaxLng, (float)mdMinLng,
                                            (float)mdStpLng, nRowCnt, rowBufTmp);
                                    ListDB.add(GGF);
                                    nRowCnt--;
                                    nCurIndex += nBytesPerRow;
                                } else {
                                    break;
                                }
                            }
                            boolean bOK = mGeoidDB.InsertData(ListDB);
                            Log.d(TAG, "Index: " + nRowCnt + "  InsertOK " + bOK);
                        }
                        break;
                    case 2:
                    {
                        // Type 2: rows are numbered from 0 upward in file order, and rows after
                        // the first mnRow are ignored.
                        nRowCnt = 0;
                        while (nBufferLen != -1) {
                            Arrays.fill(rowBuffers, (byte) 0);
                            nBufferLen = inStream.read(rowBuffers, 0, readLen);
                            nCurIndex = 0;
                            Log.d(TAG, "LoadSize: " + nBufferLen + ", RowNum " + nRowCnt);
                            ListDB = new ArrayList<GeoidParamNorth>();
                            while (nCurIndex < nBufferLen) {
                                if (nRowCnt < mnRow) {
                                    byte[] rowBufTmp = new byte[nBytesPerRow];
                                    System.arraycopy(rowBuffers, nCurIndex, rowBufTmp, 0, nBytesPerRow);
                                    GeoidParamNorth GGF = new GeoidParamNorth(mstrGGFName,
                                            mnRow, mnCol,
                                            (float)mdMaxLat, (float)mdMinLat,
                                            (float)mdStpLat,
                                            (float)mdMaxLng, (float)mdMinLng,
                                            (float)mdStpLng, nRowCnt, rowBufTmp);
                                    ListDB.add(GGF);
                                    nRowCnt++;
                                    nCurIndex += nBytesPerRow;
                                } else {
                                    break;
                                }
                            }
                            boolean bOK = mGeoidDB.InsertData(ListDB);
                            Log.d(TAG, "Index: " + nRowCnt + "  InsertOK " + bOK);
                        }
                        break;
                    }
                    // Any other type stores nothing, and the load returns false.
                    default:
                        ret = false;
                        break;
                }
                // Turns the header row count into the highest row index, matching LoadCurGGFInfo's
                // row count minus one. This runs for every type but is skipped when an exception
                // is thrown.
                mnRow = mnRow - 1;
            } catch (FileNotFoundException error) {
                ret = false;
                Log.e(TAG, "LoadGeoidFile Failed,Err: " + error.getMessage().toString());
            } catch (IOException error) {
                ret = false;
                Log.e(TAG, "LoadGeoidFile Failed,Err: " + error.getMessage().toString());
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException error) {
                        error.printStackTrace();
                    }
                }
            }
        }

        // Only the full-load path reaches here; the early returns above leave the ready flag and
        // cache untouched.
        mbInitParaOK = ret;
        localValue.clear();
        return ret;
    }

    /**
     * Load .grd geoid file and construct GeoidDB use it
     *
     * @param GeoName
     * @return boolean
     */
    public boolean LoadGRDFile(String GeoName) {
        if (mGeoidDB == null) {
            return false;
        }
        boolean ret = true;
        // As in LoadGGFFile, the name is set before the existence and already-stored checks, and a
        // stored name returns true without touching the fields.
        mstrGGFName = GeoName;
        String fileName = TBDUtils.getGridNDirectory() + "/" + mstrGGFName;
        File GGFFile = new File(fileName);
        if (!GGFFile.exists()) {
            Log.e(TAG, "The GRD file don't exist!");
            return false;
        } else if (mGeoidDB.CheckIsExistGGFName(mstrGGFName) == 1) {
            Log.d(TAG, "There is no need to reload grd files!");
            return true;
        } else {
            mGeoidDB.ClearGeoidDB();
        }
        BufferedReader reader = null;//获取文件BufferedReader对象
        try {
            FileInputStream inStream = new FileInputStream(GGFFile);
            InputStreamReader fileReader = new InputStreamReader(inStream, "UTF-8");
            reader = new BufferedReader(fileReader);

            // The header is six lines: minimum latitude, minimum longitude, maximum latitude,
            // maximum longitude, column count and row count. Non-numeric text there throws
            // NumberFormatException, which is not among the exceptions caught below, so it reaches
            // the caller.
            mdMinLat = Double.parseDouble(reader.readLine());
            mdMinLng = Double.parseDouble(reader.readLine());
            mdMaxLat = Double.parseDouble(reader.readLine());
            mdMaxLng = Double.parseDouble(reader.readLine());
            mnCol = Integer.parseInt(reader.readLine());
            mnRow = Integer.parseInt(reader.readLine());
            // Steps divide the extent by the counts; for example, latitudes 40 to 42 over 4 rows
            // give 0.5. The grid therefore has mnRow + 1 lines of mnCol + 1 nodes, matching the
            // loops below.
            mdStpLat = (mdMaxLat - mdMinLat) / mnRow;
            mdStpLng = (mdMaxLng - mdMinLng) / mnCol;

            Log.d(TAG, "MinLng: " + mdMinLng + " , MaxLng: " + mdMaxLng
                    + " ,MinLat: " + mdMinLat + " , MaxLat: " + mdMaxLat
                    + " ,LngStep: " + mdStpLng + " , LatStep: " + mdStpLat
                    + " ,Row: " + mnRow + " , Col: " + mnCol);
            String textString = null;
            byte[] rowBuffers = null;
            // Room for mnCol + 1 four-byte values per row.
            int buffersLen = 4 * (mnCol + 1);
            int nCurIndex = 0;
            List<GeoidParamNorth> ListDB = null;
            // Succeeds only once at least one row has been stored
            ret = false;
            // Rows are stored with index i in file order, 0 through mnRow.
            for (int i = 0; i <= mnRow; i++) {
                textString = reader.readLine();
                rowBuffers = new byte[buffersLen];
                nCurIndex = 0;

                // Collects one row, one value per line, ending after mnCol + 1 values or at end of
                // file.
                while (textString != null) {
                    if (nCurIndex > mnCol) {
                        break;
                    }

                    // A line starting with N writes nothing, leaving that node's four bytes zero,
                    // which decodes as 0.0.
                    if (!textString.startsWith("N")) {
                        float HValue = Float.parseFloat(textString);
                        // Stores the float's raw bits low byte first: byteValue keeps the low 8
                        // bits and the shift brings the next byte down. For example, 1.0f has bits
                        // 0x3F800000 and is stored as 00 00 80 3F.
                        int nHValue = Float.floatToIntBits(HValue);
                        int nFromIndex = nCurIndex * 4;
                        for (int nIndex = (nFromIndex + 0); nIndex < (nFromIndex + 4); nIndex++) {
                            rowBuffers[nIndex] = new Integer(nHValue).byteValue();
                            nHValue = nHValue >> 8;
                        }
                    }

                    // No line is read after the row's last value, so the next row starts with a
                    // fresh readLine.
                    if (nCurIndex < mnCol) {
                        textString = reader.readLine();
                    }
                    nCurIndex++;
                }

                // The stored counts are mnRow + 1 and mnCol + 1, the node counts; LoadCurGGFInfo
                // subtracts one from each for names not ending in .ggf.
                GeoidParamNorth GGF = new GeoidParamNorth(mstrGGFName,
                        mnRow + 1, mnCol + 1,
                        (float)mdMaxLat, (float)mdMinLat,
                        (float)mdStpLat,
                        (float)mdMaxLng, (float)mdMinLng,
                        (float)mdStpLng, i, rowBuffers);
                // Each row goes to InsertData on its own.
                ListDB = new ArrayList<GeoidParamNorth>();
                ListDB.add(GGF);

                boolean bOK = mGeoidDB.InsertData(ListDB);
                Log.d(TAG, "Index: " + i + "  InsertOK " + bOK);
                ret = true;

                // End of file inside a row still stores that row, with zeros for the missing
                // values, then stops.
                if (textString == null) {
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            ret = false;
            Log.e(TAG, "LoadGeoidFile Failed,Err: " + e.getMessage().toString());
        } catch (IOException e) {
            ret = false;
            Log.e(TAG, "LoadGeoidFile Failed,Err: " + e.getMessage().toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Set on the full-load path only, as in LoadGGFFile.
        mbInitParaOK = ret;
        localValue.clear();
        return ret;
    }

    /**
     * Load .gsba geoid file and construct GeoidDB use it
     *
     * @param GeoName
     * @return boolean
     */
    public boolean LoadGSBAFile(String GeoName) {
        if (mGeoidDB == null) {
            return false;
        }
        boolean ret = true;
        // Name handling, the existence and already-stored checks, and clearing follow LoadGGFFile.
        mstrGGFName = GeoName;
        String fileName = TBDUtils.getGridNDirectory() + "/" + mstrGGFName;
        File GGFFile = new File(fileName);
        if (!GGFFile.exists()) {
            Log.e(TAG, "The GSBA file don't exist!");
            return false;
        } else if (mGeoidDB.CheckIsExistGGFName(mstrGGFName) == 1) {
            Log.d(TAG, "There is no need to reload gsba files!");
            return true;
        } else {
            mGeoidDB.ClearGeoidDB();
        }

        // Bounds, steps and counts come from ScanGSBAInfo's pass over the file; the data is then
        // read again from the start.
        GeoidFile tGGF = ScanGSBAInfo(mstrGGFName);
        if (tGGF == null) {
            Log.e(TAG, "The GSBA file don't exist!");
            return false;
        }

        mdMinLat = tGGF.GetLatMin();
        mdMinLng = tGGF.GetLonMin();
        mdMaxLat = tGGF.GetLatMax();
        mdMaxLng = tGGF.GetLonMax();
        // mnCol and mnRow are the highest indices ScanGSBAInfo returns, so each row has mnCol + 1
        // values and there are up to mnRow + 1 rows.
        mnCol = tGGF.GetGGFFileColNum();
        mnRow = tGGF.GetGGFFileRowNum();
        mdStpLat = tGGF.GetLatStep();
        mdStpLng = tGGF.GetLonStep();

        BufferedReader reader = null;//获取文件BufferedReader对象
        try {
            FileInputStream inStream = new FileInputStream(GGFFile);
            InputStreamReader fileReader = new InputStreamReader(inStream, "UTF-8");
            reader = new BufferedReader(fileReader);

            Log.d(TAG, "MinLng: " + mdMinLng + " , MaxLng: " + mdMaxLng
                    + " ,MinLat: " + mdMinLat + " , MaxLat: " + mdMaxLat
                    + " ,LngStep: " + mdStpLng + " , LatStep: " + mdStpLat
                    + " ,Row: " + mnRow + " , Col: " + mnCol);
            String textString = null;
            byte[] rowBuffers = null;
            int buffersLen = 4 * (mnCol + 1);
            int nCurIndex = 0;
            GeoidParamNorth GGF;
            List<GeoidParamNorth> ListDB = new ArrayList<GeoidParamNorth>();
            boolean bOK = false;
            String[] arryStr;

            // Succeeds only once at least one row has been stored
            ret = false;
            int i = 0;
            // Row i is stored with index i in file order, 0 through mnRow.
            while (i <= mnRow) {
                textString = reader.readLine();

                // Before each row starts, lines whose first character is not a digit are passed
                // over, including blank lines.
                while (textString != null) {

                    if (textString.length() > 0 && textString.charAt(0) <= '9' && textString.charAt(0) >= '0') {
                        break;
                    }
                    textString = reader.readLine();
                }

                rowBuffers = new byte[buffersLen];
                nCurIndex = 0;

                // Inside a row, every line is parsed; non-numeric lines are not skipped there.
                while (textString != null) {
                    if (nCurIndex > mnCol) {
                        break;
                    }

                    // Lines are tab-separated, and the third field, trimmed, is the height; it is
                    // stored low byte first as in LoadGRDFile.
                    arryStr = textString.split("\t");
                    float HValue = Float.parseFloat(arryStr[2].trim());
                    int nHValue = Float.floatToIntBits(HValue);
                    int nFromIndex = nCurIndex * 4;
                    for (int nIndex = (nFromIndex + 0); nIndex < (nFromIndex + 4); nIndex++) {
                        rowBuffers[nIndex] = new Integer(nHValue).byteValue();
                        nHValue = nHValue >> 8;
                    }


                    // Stops reading after the row's last value, so the next row begins with a
                    // fresh line.
                    if (nCurIndex < mnCol) {
                        textString = reader.readLine();
                    }
                    nCurIndex++;
                }

                GGF = new GeoidParamNorth(mstrGGFName,
                        mnRow + 1, mnCol + 1,
                        (float)mdMaxLat, (float)mdMinLat,
                        (float)mdStpLat,
                        (float)mdMaxLng, (float)mdMinLng,
                        (float)mdStpLng, i, rowBuffers);
                ListDB.add(GGF);

                // Rows go to InsertData in batches of 500, and the remainder is flushed after the
                // loop.
                if (ListDB.size() == 500) {
                    bOK = mGeoidDB.InsertData(ListDB);
                    Log.d(TAG, "Index: " + i + "  InsertOK " + bOK);
                    ListDB.clear();
                }
                i++;
                ret = true;
                // End of file inside a row stores that row with zeros for the missing values, then
                // stops.
                if (textString == null) {
                    break;
                }
            }

            if (ListDB.size() > 0) {
                bOK = mGeoidDB.InsertData(ListDB);
                Log.d(TAG, "Index: " + i + "  InsertOK " + bOK);
                ListDB.clear();
            }

        } catch (FileNotFoundException e) {
            ret = false;
            Log.e(TAG, "LoadGeoidFile Failed,Err: " + e.getMessage().toString());
        } catch (IOException e) {
            ret = false;
            Log.e(TAG, "LoadGeoidFile Failed,Err: " + e.getMessage().toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        mbInitParaOK = ret;
        localValue.clear();
        return ret;

    }


    /**
     * Load .OSGBGeoid HeightGrid ASCII file and construct GeoidDB use it
     *
     * @param GeoName
     * @return boolean
     */
    public boolean LoadOSGBFile(String GeoName) {
        if (mGeoidDB == null) {
            return false;
        }
        boolean ret = true;
        // Name handling and the existence and already-stored checks match LoadGSBAFile.
        mstrGGFName = GeoName;
        String fileName = TBDUtils.getGridNDirectory() + "/" + mstrGGFName;
        File GGFFile = new File(fileName);
        if (!GGFFile.exists()) {
            Log.e(TAG, "The OSGB file don't exist!");
            return false;
        } else if (mGeoidDB.CheckIsExistGGFName(mstrGGFName) == 1) {
            Log.d(TAG, "There is no need to reload grd files!");
            return true;
        } else {
            mGeoidDB.ClearGeoidDB();
        }

        // Grid parameters come from ScanOSGBInfo rather than from a header.
        GeoidFile tGGF = ScanOSGBInfo(mstrGGFName);
        if (tGGF == null) {
            Log.e(TAG, "The OSGB file don't exist!");
            return false;
        }

        mdMinLat = tGGF.GetLatMin();
        mdMinLng = tGGF.GetLonMin();
        mdMaxLat = tGGF.GetLatMax();
        mdMaxLng = tGGF.GetLonMax();
        mnCol = tGGF.GetGGFFileColNum();
        mnRow = tGGF.GetGGFFileRowNum();
        mdStpLat = tGGF.GetLatStep();
        mdStpLng = tGGF.GetLonStep();

        BufferedReader reader = null;//获取文件BufferedReader对象
        try {
            FileInputStream inStream = new FileInputStream(GGFFile);
            InputStreamReader fileReader = new InputStreamReader(inStream, "UTF-8");
            reader = new BufferedReader(fileReader);

            Log.d(TAG, "MinLng: " + mdMinLng + " , MaxLng: " + mdMaxLng
                    + " ,MinLat: " + mdMinLat + " , MaxLat: " + mdMaxLat
                    + " ,LngStep: " + mdStpLng + " , LatStep: " + mdStpLat
                    + " ,Row: " + mnRow + " , Col: " + mnCol);
            String textString = null;
            byte[] rowBuffers = null;
            int buffersLen = 4 * (mnCol + 1);
            int nCurIndex = 0;
            GeoidParamNorth GGF;
            List<GeoidParamNorth> ListDB = new ArrayList<GeoidParamNorth>();
            boolean bOK = false;
            String[] arryStr;

            // Succeeds only once at least one row has been stored
            ret = false;
            int i = 0;
            while (i <= mnRow) {
                textString = reader.readLine();

                // Before each row starts, lines whose first character is not a digit are passed
                // over.
                while (textString != null) {

                    if (textString.length() > 0 && textString.charAt(0) <= '9' && textString.charAt(0) >= '0') {
                        break;
                    }
                    textString = reader.readLine();
                }

                rowBuffers = new byte[buffersLen];
                nCurIndex = 0;

                float HValue;
                while (textString != null) {
                    if (nCurIndex > mnCol) {
                        break;
                    }
                    // Inside a row, lines starting with N stay zero. Other lines are
                    // comma-separated, with the height in the fifth field, stored low byte first.
                    if (!textString.startsWith("N")) {
                        arryStr = textString.split(",");
                        HValue = Float.parseFloat(arryStr[4]);
                        int nHValue = Float.floatToIntBits(HValue);
                        int nFromIndex = nCurIndex * 4;
                        for (int nIndex = (nFromIndex + 0); nIndex < (nFromIndex + 4); nIndex++) {
                            rowBuffers[nIndex] = new Integer(nHValue).byteValue();
                            nHValue = nHValue >> 8;
                        }
                    }


                    if (nCurIndex < mnCol) {
                        textString = reader.readLine();
                    }
                    nCurIndex++;
                }

                GGF = new GeoidParamNorth(mstrGGFName,
                        mnRow + 1, mnCol + 1,
                        (float)mdMaxLat, (float)mdMinLat,
                        (float)mdStpLat,
                        (float)mdMaxLng, (float)mdMinLng,
                        (float)mdStpLng, i, rowBuffers);
                ListDB.add(GGF);

                // Rows are batched 500 per InsertData call, with the remainder flushed after the
                // loop, as in LoadGSBAFile.
                if (ListDB.size() == 500) {
                    bOK = mGeoidDB.InsertData(ListDB);
                    Log.d(TAG, "Index: " + i + "  InsertOK " + bOK);
                    ListDB.clear();
                }
                i++;
                ret = true;
                if (textString == null) {
                    break;
                }
            }

            if (ListDB.size() > 0) {
                bOK = mGeoidDB.InsertData(ListDB);
                Log.d(TAG, "Index: " + i + "  InsertOK " + bOK);
                ListDB.clear();
            }

        } catch (FileNotFoundException e) {
            ret = false;
            Log.e(TAG, "LoadGeoidFile Failed,Err: " + e.getMessage().toString());
        } catch (IOException e) {
            ret = false;
            Log.e(TAG, "LoadGeoidFile Failed,Err: " + e.getMessage().toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        mbInitParaOK = ret;
        localValue.clear();
        return ret;

    }

    /**
     * Get the geoid parameters from geoid file
     *
     * @param GeoName
     * @return GeoidFile
     */
    public GeoidFile ScanGGFInfo(String GeoName) {
        // Reads only the binary header, in the layout LoadGGFFile uses, and returns null when the
        // file is missing or reading fails.
        String fileName = TBDUtils.getGridNDirectory() + "/" + GeoName;
        GeoidFile tGeoidFile = null;
        File GGFFile = new File(fileName);
        if (!GGFFile.exists()) {
            Log.e(TAG, "The GGF file don't exist!");
            return tGeoidFile;
        }

        FileInputStream inStream = null;
        byte[] readByte8b = new byte[8];
        byte[] readByte4b = new byte[4];

        double dbMinLat = 0;
        double dbMinLon = 0;
        double dbMaxLat = 0;
        double dbMaxLon = 0;
        double dbLatStep = 0;
        double dbLonStep = 0;
        int nRow = 0;
        int nCol = 0;

        try {
            inStream = new FileInputStream(GGFFile);
            final long skipSize = 48;
            inStream.skip(skipSize);

            inStream.read(readByte8b, 0, 8);
            dbMinLat = BytesUtil.ByteToDouble(readByte8b);
            inStream.read(readByte8b, 0, 8);
            dbMaxLat = BytesUtil.ByteToDouble(readByte8b);
            inStream.read(readByte8b, 0, 8);
            dbMinLon = BytesUtil.ByteToDouble(readByte8b);
            inStream.read(readByte8b, 0, 8);
            dbMaxLon = BytesUtil.ByteToDouble(readByte8b);
            inStream.read(readByte8b, 0, 8);
            dbLatStep = BytesUtil.ByteToDouble(readByte8b);
            inStream.read(readByte8b, 0, 8);
            dbLonStep = BytesUtil.ByteToDouble(readByte8b);
            inStream.read(readByte4b, 0, 4);
            nRow = BytesUtil.ByteToInt(readByte4b);
            inStream.read(readByte4b, 0, 4);
            nCol = BytesUtil.ByteToInt(readByte4b);

            // Unlike LoadGGFFile, the row count is returned as the header gives it, not one lower.
            tGeoidFile = new GeoidFile(GeoName, nRow, nCol,
                    dbMinLat, dbMaxLat, dbLatStep,
                    dbMinLon, dbMaxLon, dbLonStep);
        } catch (FileNotFoundException error) {

            Log.e(TAG, "LoadGeoidFile Failed,Err: " + error.getMessage().toString());
        } catch (IOException error) {
            Log.e(TAG, "LoadGeoidFile Failed,Err: " + error.getMessage().toString());
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException error) {
                    error.printStackTrace();
                }
            }
        }

        return tGeoidFile;
    }

    /**
     * Get the geoid parameters from geoid file
     *
     * @param GeoName
     * @return GeoidFile
     */
    public GeoidFile ScanGRDInfo(String GeoName) {
        // Parses the same six-line header as LoadGRDFile and returns null when the file is missing
        // or reading fails. The counts are returned as parsed.
        String fileName = TBDUtils.getGridNDirectory() + "/" + GeoName;
        GeoidFile tGeoidFile = null;
        File GGFFile = new File(fileName);
        if (!GGFFile.exists()) {
            Log.e(TAG, "The GRD file don't exist!");
            return tGeoidFile;
        }

        double dbMinLat = 0;
        double dbMinLon = 0;
        double dbMaxLat = 0;
        double dbMaxLon = 0;
        double dbLatStep = 0;
        double dbLonStep = 0;
        int nRow = 0;
        int nCol = 0;

        BufferedReader reader = null;
        try {
            FileInputStream inStream = new FileInputStream(GGFFile);
            InputStreamReader fileReader = new InputStreamReader(inStream, "UTF-8");
            reader = new BufferedReader(fileReader);

            dbMinLat = Double.parseDouble(reader.readLine());
            dbMinLon = Double.parseDouble(reader.readLine());
            dbMaxLat = Double.parseDouble(reader.readLine());
            dbMaxLon = Double.parseDouble(reader.readLine());
            nCol = Integer.parseInt(reader.readLine());
            nRow = Integer.parseInt(reader.readLine());
            dbLatStep = (dbMaxLat - dbMinLat) / nRow;
            dbLonStep = (dbMaxLon - dbMinLon) / nCol;


            tGeoidFile = new GeoidFile(GeoName, nRow, nCol,
                    dbMinLat, dbMaxLat, dbLatStep,
                    dbMinLon, dbMaxLon, dbLonStep);
        } catch (FileNotFoundException error) {

            Log.e(TAG, "LoadGeoidFile Failed,Err: " + error.getMessage().toString());
        } catch (IOException error) {
            Log.e(TAG, "LoadGeoidFile Failed,Err: " + error.getMessage().toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException error) {
                    error.printStackTrace();
                }
            }
        }

        return tGeoidFile;
    }


    /**
     * Get the geoid parameters from geoid file
     *
     * @param GeoName
     * @return GeoidFile
     */
    public GeoidFile ScanGRDEInfo(String GeoName) {
        // Same as ScanGRDInfo, except that the file is looked up under
        // TBDUtils.getGridEDirectory().
        String fileName = TBDUtils.getGridEDirectory() + "/" + GeoName;
        GeoidFile tGeoidFile = null;
        File GGFFile = new File(fileName);
        if (!GGFFile.exists()) {
            Log.e(TAG, "The GRD file don't exist!");
            return tGeoidFile;
        }

        double dbMinLat = 0;
        double dbMinLon = 0;
        double dbMaxLat = 0;
        double dbMaxLon = 0;
        double dbLatStep = 0;
        double dbLonStep = 0;
        int nRow = 0;
        int nCol = 0;

        BufferedReader reader = null;
        try {
            FileInputStream inStream = new FileInputStream(GGFFile);
            InputStreamReader fileReader = new InputStreamReader(inStream, "UTF-8");
            reader = new BufferedReader(fileReader);

            dbMinLat = Double.parseDouble(reader.readLine());
            dbMinLon = Double.parseDouble(reader.readLine());
            dbMaxLat = Double.parseDouble(reader.readLine());
            dbMaxLon = Double.parseDouble(reader.readLine());
            nCol = Integer.parseInt(reader.readLine());
            nRow = Integer.parseInt(reader.readLine());
            dbLatStep = (dbMaxLat - dbMinLat) / nRow;
            dbLonStep = (dbMaxLon - dbMinLon) / nCol;


            tGeoidFile = new GeoidFile(GeoName, nRow, nCol,
                    dbMinLat, dbMaxLat, dbLatStep,
                    dbMinLon, dbMaxLon, dbLonStep);
        } catch (FileNotFoundException error) {

            Log.e(TAG, "LoadGeoidFile Failed,Err: " + error.getMessage().toString());
        } catch (IOException error) {
            Log.e(TAG, "LoadGeoidFile Failed,Err: " + error.getMessage().toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException error) {
                    error.printStackTrace();
                }
            }
        }

        return tGeoidFile;
    }

    /**
     * Get the geoid parameters from geoid file
     *
     * @param GeoName
     * @return GeoidFile
     */
    public GeoidFile ScanGRDNInfo(String GeoName) {
        // Same as ScanGRDInfo, reading from the same directory.
        String fileName = TBDUtils.getGridNDirectory() + "/" + GeoName;
        GeoidFile tGeoidFile = null;
        File GGFFile = new File(fileName);
        if (!GGFFile.exists()) {
            Log.e(TAG, "The GRD file don't exist!");
            return tGeoidFile;
        }

        double dbMinLat = 0;
        double dbMinLon = 0;
        double dbMaxLat = 0;
        double dbMaxLon = 0;
        double dbLatStep = 0;
        double dbLonStep = 0;
        int nRow = 0;
        int nCol = 0;

        BufferedReader reader = null;
        try {
            FileInputStream inStream = new FileInputStream(GGFFile);
            InputStreamReader fileReader = new InputStreamReader(inStream, "UTF-8");
            reader = new BufferedReader(fileReader);

            dbMinLat = Double.parseDouble(reader.readLine());
            dbMinLon = Double.parseDouble(reader.readLine());
            dbMaxLat = Double.parseDouble(reader.readLine());
            dbMaxLon = Double.parseDouble(reader.readLine());
            nCol = Integer.parseInt(reader.readLine());
            nRow = Integer.parseInt(reader.readLine());
            dbLatStep = (dbMaxLat - dbMinLat) / nRow;
            dbLonStep = (dbMaxLon - dbMinLon) / nCol;


            tGeoidFile = new GeoidFile(GeoName, nRow, nCol,
                    dbMinLat, dbMaxLat, dbLatStep,
                    dbMinLon, dbMaxLon, dbLonStep);
        } catch (FileNotFoundException error) {

            Log.e(TAG, "LoadGeoidFile Failed,Err: " + error.getMessage().toString());
        } catch (IOException error) {
            Log.e(TAG, "LoadGeoidFile Failed,Err: " + error.getMessage().toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException error) {
                    error.printStackTrace();
                }
            }
        }

        return tGeoidFile;
    }

    /**
     * Get the GSBA geoid parameters from geoid file
     *
     * @param GeoName
     * @return GeoidFile
     */
    public GeoidFile ScanGSBAInfo(String GeoName) {
        // Measures a tab-separated grid from its first two data lines and its last line. Returns
        // null when the file is missing, has no data line, or a line used has fewer than three
        // fields.
        String fileName = TBDUtils.getGridNDirectory() + "/" + GeoName;
        GeoidFile tGeoidFile = null;

        File GGFFile = new File(fileName);
        if (!GGFFile.exists()) {
            Log.e(TAG, "The gsba file don't exist!");
            return tGeoidFile;
        }

        double dbMinLat = 0;
        double dbMinLon = 0;
        double dbMaxLat = 0;
        double dbMaxLon = 0;
        double dbLatStep = 0;
        double dbLonStep = 0;
        int nRow = 0;
        int nCol = 0;


        RandomAccessFile reader = null;
        try {
            // RandomAccessFile is used for its length, file pointer and seek.
            reader = new RandomAccessFile(GGFFile, "r");

            // 读取第一行文本
            String firstLine = reader.readLine();
            // Byte offset where the first data line starts; it stays 0 when the file opens with
            // data.
            long curTextLen = 0;

            // 略过非数据行
            while (firstLine != null
                    && (firstLine.length() == 0 || firstLine.charAt(0) > '9' || firstLine.charAt(0) < '0')) {
                curTextLen = reader.getFilePointer();
                firstLine = reader.readLine();
            }

            if (firstLine == null) {
                // 如果行为空，退出
                return tGeoidFile;
            } else {
                // 读取第一行数据
                String[] strs = firstLine.split("\t");
                if (strs.length < 3) {
                    // 字段不足，退出
                    return tGeoidFile;
                }

                // The first two fields of the first data line are the minimum latitude and
                // longitude.
                dbMinLat = Double.parseDouble(strs[0].trim());
                dbMinLon = Double.parseDouble(strs[1].trim());

                // 读取第二行数据
                firstLine = reader.readLine();
                strs = firstLine.split("\t");
                if (strs.length < 3) {
                    // 字段不足，退出
                    return tGeoidFile;
                }
                // The second line's longitude minus the first gives the spacing, scaled by 10000
                // and rounded; for example, 0.025 becomes 250. Longitude must therefore change
                // from one line to the next.
                double dLon2 = Double.parseDouble(strs[1].trim());
                // 经度间隔（放大10000倍）
                int pos = (int) Math.round((dLon2 - dbMinLon) * 10000);

                // Seeks to an offset computed from the file length and the current pointer, then
                // reads forward line by line; the last line read becomes strLast.
                long textLength = reader.length();
                long position = textLength - 1;
                long mark = position - reader.getFilePointer();
                if (mark > 100) {
                    mark -= 100;
                }
                reader.seek(mark);

                String strTemp = reader.readLine();
                String strLast = "";
                while (strTemp != null) {
                    strLast = strTemp;
                    strTemp = reader.readLine();
                }

                // 解析最后一行数据
                strs = strLast.split("\t");
                if (strs.length < 3) {
                    // 字段不足，退出
                    return tGeoidFile;
                }

                // The data line count is estimated as the data bytes divided by the last line's
                // length plus two bytes for the line ending, so every line must be as long as the
                // last. For example, 12,600 bytes with 58-character lines give 210 lines.
                nRow = (int) ((textLength - curTextLen) / (strLast.length() + 2));
                dbMaxLat = Double.parseDouble(strs[0].trim());
                dbMaxLon = Double.parseDouble(strs[1].trim());

                // Columns come from the longitude span in the same 1/10000 units, plus one. For
                // example, 10 to 10.5 with spacing 250 gives 5000 / 250 + 1 = 21 columns, and 210
                // lines / 21 = 10 rows.
                nCol = (int) ((dbMaxLon - dbMinLon) * 10000 / pos) + 1;
                nRow = nRow / nCol;

                // Steps span nRow - 1 and nCol - 1 intervals, so in the example the latitude step
                // is the latitude span over 9.
                dbLatStep = (dbMaxLat - dbMinLat) / (nRow - 1);

                dbLonStep = (dbMaxLon - dbMinLon) / (nCol - 1);

                // The counts are passed as highest indices, 9 and 20 in the example, which
                // LoadGSBAFile uses as mnRow and mnCol.
                tGeoidFile = new GeoidFile(GeoName, nRow - 1, nCol - 1, dbMinLat,
                        dbMaxLat, dbLatStep, dbMinLon, dbMaxLon, dbLonStep);
            }
        } catch (FileNotFoundException error) {

            Log.e(TAG, "LoadGSBAFile Failed,Err: " + error.getMessage().toString());
        } catch (IOException error) {
            Log.e(TAG, "LoadGSBAFile Failed,Err: " + error.getMessage().toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException error) {
                    error.printStackTrace();
                }
            }
        }

        return tGeoidFile;
    }

    /**
     * Get the OSGBGeoid HeightGrid ASCII File parameters
     *
     * @param GeoName
     * @return GeoidFile
     */
    public GeoidFile ScanOSGBInfo(String GeoName) {
        // Measures a comma-separated grid from its first two data lines and its last line. Returns
        // null when the file is missing, no line starts with 1, or a line used has fewer than
        // seven fields.
        String fileName = TBDUtils.getGridNDirectory() + "/" + GeoName;
        GeoidFile tGeoidFile = null;

        File GGFFile = new File(fileName);
        if (!GGFFile.exists()) {
            Log.e(TAG, "The GRD file don't exist!");
            return tGeoidFile;
        }

        double dbMinLat = 0;
        double dbMinLon = 0;
        double dbMaxLat = 0;
        double dbMaxLon = 0;
        double dbLatStep = 0;
        double dbLonStep = 0;
        int nRow = 0;
        int nCol = 0;


        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile(GGFFile, "r");

            // 读取第一行文本
            String firstLine = reader.readLine();

            // 略过非数据行
            while (firstLine != null
                    && (!firstLine.startsWith("1"))) {
                // Data is taken to begin at the first line that starts with the character 1.
                firstLine = reader.readLine();
            }

            if (firstLine == null) {
                // 如果行为空，退出
                return tGeoidFile;
            } else {
                // 读取第一行数据
                String[] strs = firstLine.split(",");
                if (strs.length < 7) {
                    // 字段不足，退出
                    return tGeoidFile;
                }

                // In each record, the second field is read as longitude and the third as latitude.
                dbMinLat = Double.parseDouble(strs[2]);
                dbMinLon = Double.parseDouble(strs[1]);

                // 读取第二行数据
                firstLine = reader.readLine();
                strs = firstLine.split(",");
                if (strs.length < 7) {
                    // 字段不足，退出
                    return tGeoidFile;
                }
                // The second record's longitude is parsed as an integer, so the spacing is the
                // difference of whole numbers; for example, 0 and 1000 give 1000.
                double dLon2 = Integer.parseInt(strs[1]);

                double pos = (dLon2 - dbMinLon);

                // Same end-of-file search as ScanGSBAInfo: the last line read from the seek
                // position becomes strLast.
                long textLength = reader.length();
                long position = textLength - 1;
                long mark = position - reader.getFilePointer();
                if (mark > 100) {
                    mark -= 100;
                }
                reader.seek(mark);

                String strTemp = reader.readLine();
                String strLast = "";
                while (strTemp != null) {
                    strLast = strTemp;
                    strTemp = reader.readLine();
                }

                // 解析最后一行数据
                strs = strLast.split(",");
                if (strs.length < 7) {
                    // 字段不足，退出
                    return tGeoidFile;
                }

                // The last record's first field is taken as the total record count. For example,
                // longitudes 0 to 10000 at spacing 1000 give 11 columns, and a count of 66 gives 6
                // rows.
                int nCount = Integer.parseInt(strs[0]);
                dbMaxLat = Double.parseDouble(strs[2]);
                dbMaxLon = Double.parseDouble(strs[1]);

                nCol = (int) ((dbMaxLon - dbMinLon) / pos) + 1;
                nRow = nCount / nCol;

                // Steps span nRow - 1 and nCol - 1 intervals, and the counts are returned as
                // highest indices, 5 and 10 in the example.
                dbLatStep = (dbMaxLat - dbMinLat) / (nRow - 1);

                dbLonStep = (dbMaxLon - dbMinLon) / (nCol - 1);

                tGeoidFile = new GeoidFile(GeoName, nRow - 1, nCol - 1, dbMinLat,
                        dbMaxLat, dbLatStep, dbMinLon, dbMaxLon, dbLonStep);
            }
        } catch (FileNotFoundException error) {

            Log.e(TAG, "LoadOSGBFile Failed,Err: " + error.getMessage().toString());
        } catch (IOException error) {
            Log.e(TAG, "LoadOSGBFile Failed,Err: " + error.getMessage().toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException error) {
                    error.printStackTrace();
                }
            }
        }

        return tGeoidFile;
    }

    /**
     * clear the grid database
     *
     */
    public void cleanDB() {
        // Calls ClearGeoidDB when a DAO exists; the grid fields, ready flag and per-thread cache
        // are left as they were.
        if (mGeoidDB == null) {
            return;
        }
        else {
            mGeoidDB.ClearGeoidDB();
        }
    }

    /**
     * Bilinear interpolation of the height at (X, Y) from the four grid corners
     *
     * @return double
     */
    private double BilineInter(
            double lambdaH1,  // 西南点高程值
            double lambdaH2,  // 西北点高程值
            double lambdaH3,  // 东南点高程值
            double lambdaH4,  // 东北点高程值
            double lambdaX1,    // 1：西南；2：西北
            double lambdaX2,  // 3：东南；4：东北
            double lambdaY1,    // 1：西南；3：东南
            double lambdaY2,  // 2：西北；4：东北
            double X,           // 用户点经度
            double Y            // 用户点纬度
    ) {
        // Each corner is weighted by the area of the sub-rectangle diagonally opposite it, divided
        // by the cell area. For example, with the cell x 0 to 1 and y 0 to 1, the point (0.25,
        // 0.5) and heights SW 10, NW 20, SE 30, NE 40, the sum is 3.75 + 3.75 + 7.5 + 5 = 20. A
        // cell of zero width or height makes the divisor 0, giving infinity or NaN.
        return ((lambdaH1 * (lambdaX2 - X) * (lambdaY2 - Y))
                + (lambdaH3 * (X - lambdaX1) * (lambdaY2 - Y))
                + (lambdaH2 * (lambdaX2 - X) * (Y - lambdaY1))
                + (lambdaH4 * (X - lambdaX1) * (Y - lambdaY1)))
                / ((lambdaX2 - lambdaX1) * (lambdaY2 - lambdaY1));
    }

}
