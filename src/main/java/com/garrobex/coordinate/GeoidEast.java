/*
 * Imports geoid height-anomaly grids from four file layouts into a database that holds one record
 * per grid row, then answers point queries by bilinear interpolation between four grid nodes read
 * back from it. The binary GGF reader and the text GRD, GSBA and OSGB readers fill the shared
 * bounds, steps and row/column counts, clear the database and insert each row as a byte array of
 * floats. Each then sets the ready flag and drops the per-thread caches. InitGeoid must run first,
 * since it creates the database access object that the loaders and GetdH need, and it restores the
 * bounds of a grid already stored. The Scan methods read only a file's header into a GeoidFile and
 * leave the instance unchanged.
 */
package com.garrobex.coordinate;

import android.util.Log;

import com.garrobex.constants.GeoidFile;
import com.garrobex.databases.GeoidParamEast;
import com.garrobex.databases.GeoidParamEastDao;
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
 * Holds one loaded grid's geometry in its fields; heights are read row by row through the static
 * DAO, so all instances share that DAO while each keeps its own bounds.
 */
public class GeoidEast
{
	public  String TAG = GeoidEast.class.getSimpleName();
	public  final float EPSILON = 0.0005f;
	/**
	 * Created lazily by CreateInst; the constructor stays public, so other instances can exist
	 * alongside it.
	 */
	private static GeoidEast mGeoid 			= null;		  // 单实例
	/**
	 * Static, so InitGeoid on any instance replaces the DAO used by every instance.
	 */
	private static GeoidParamEastDao mGeoidDB	= null;		  // Geoid数据库的引用
	
	/**
	 * Becomes true only in LoadCurGGFInfo or when a loader reports success; GetdH returns 0 while
	 * it is false.
	 */
	private boolean mbInitParaOK 				= false;	  // 是否加载好文件
	/**
	 * Key under which rows are stored and queried in the database; the loaders assign it before
	 * checking that the file exists, so a missing file still changes it.
	 */
	private String mstrGGFName 					= ""; 		  // GGF/GRD文件名称
	
	/** 空间问询的范围 */
	private double mdMinLat 					= 0;       	 // 纬度空间范围最小值，单位为度
	private double mdMaxLat 					= 0;       	 // 纬度空间范围最大值，单位为度
	private double mdMinLng 					= 0;       	 // 经度空间范围最小值，单位为度
	private double mdMaxLng 					= 0;       	 // 经度空间范围最大值，单位为度
	
	/** 空间问询的步进 */
	private double mdStpLat 					= 0;		 // 纬度步长，单位为度
	private double mdStpLng 					= 0;   		 // 经度步长，单位为度
	
	/**
	 * Highest stored row index once a grid is loaded (node rows minus one); in GetdH row mnRow
	 * lies at mdMaxLat and lower indices run southward.
	 */
	private int mnRow 							= 0;   		 // 行数
	/**
	 * After LoadGGFFile, or LoadCurGGFInfo on a .ggf name, this is the column count; after the
	 * text loaders it is one less than the values per row. GetdH does not read it, and column
	 * positions come from the longitude step.
	 */
	private int mnCol 							= 0;   		 // 列数
	
	/**
	 * Per-thread memo of the last query, keyed by thread id; InitGeoid and the loaders clear it so
	 * that a height cached from an earlier grid is not returned.
	 */
	private ConcurrentHashMap<Long, tlsValue> localValue = new ConcurrentHashMap<Long, tlsValue>();
	/**
	 * Example: with 100 columns a GGF chunk is 100*4*300 = 120000 bytes.
	 */
	private final static int mnTIMES = 300; // 一次读入的行数

	/**
	 * Memo for GetdH: mdPreLon holds the last row index, mdPreLat the last column index, the two
	 * In fields the exact query coordinates, and mdCurH the result.
	 */
	class tlsValue
	{
		private double mdCurH;
		private int mdPreLon;
		private int mdPreLat;
		private double mdPreLngIn;
		private double mdPreLatIn;
	}

	/**
	 * 创建单实例
	 * @return
	 */
	public static GeoidEast CreateInst()
	{
		if( mGeoid == null )
		{
			mGeoid = new GeoidEast();
		}	
		
		return mGeoid;
	}
	
	public GeoidEast()
	{
		mstrGGFName = "";
		mbInitParaOK = false;
	}
	
	/**
	 * 根据行号和列的字节偏移读取高程值
	 * @param nRow	 		 行号
	 * @param nCol 		     列在行数据中的字节偏移
	 * @return 				 高程值,单位为m
	 */
	private float LoadHFromRow(int nRow, int nCol)
	{
		// Fetches the whole row blob from the database on each call, so one GetdH query performs
		// four row queries. Returns 0 when the DAO is missing, the row is above mnRow or negative,
		// the row comes back null, or the four bytes would run past the row end; at the top row
		// the nRow+1 neighbours therefore read as 0.
		if( mGeoidDB == null )
		{
			return 0;
		}
		if( nRow > mnRow || nRow < 0 || nCol < 0  )
		{
			return 0;
		}
		// 取出该列的4个字节并转换为float
		byte[] intBits = new byte[4];
		byte[] rowData = mGeoidDB.QueryColData(mstrGGFName, nRow);
		// Example: a row of 4 floats has 16 bytes; offset 12 passes (12+3 = 15 < 16), offset 16
		// returns 0.
		if(rowData == null || nCol + 3 >= rowData.length){
			return 0;}
		for(int i=0;i<4;i++)
			intBits[i]=rowData[nCol++];

		return BytesUtil.ByteToFloat(intBits);
	}
	
	private boolean CheckIsNeedLoadH(double dLng, double dLat, double dStpLng, double dStpLat)
	{
		return false;
	}
	
	/**
	 * 获取高程异常值
	 * @param dLat 		     纬度
	 * @param dLng	 		 经度
	 * @return 				 高程异常值 dH,单位为m
	 */
	public double GetdH(double dLat,double dLng)
	{
		int nRow,nCol,nIndex;
		double dH;
		double dLng_sw,dLat_sw,dLng_se,dLat_nw;
		tlsValue value;
		// Each thread gets its own memo on first call, with row and column set to -1 so that the
		// first query cannot match it.
		if(!localValue.containsKey(Thread.currentThread().getId()))
		{
			value = new tlsValue();
			value.mdPreLon = -1;
			value.mdPreLat = -1;
			value.mdCurH   = 0;
			localValue.put(Thread.currentThread().getId(), value);
		}
		else
			value = localValue.get(Thread.currentThread().getId());
		
		// Checked after the memo is created, so a thread's entry exists even when no grid is
		// loaded.
		if( mGeoidDB == null || !this.mbInitParaOK )// 没有可用的格网数据
		{
			Log.e(TAG, "There is no valid GRID file to be loaded!");
			return 0;
		}
		
		Log.d(TAG, "LatIn: " + dLat + ", LonIn:" + dLng);
		//目标点在文件范围内，则显示文件基准面高程，若超出文件范围，则返回0
		if( dLng < this.mdMinLng - 0.0001 || dLng > this.mdMaxLng + 0.0001 ||
	        dLat < this.mdMinLat - 0.0001 || dLat > this.mdMaxLat + 0.0001 )
		{
			// Reached when the point lies more than 0.0001 degrees outside any bound; inside that
			// margin the point is interpolated against the edge cell.
			return 0;
		}
		
		// 查找纬度所在的行，找不到时取第0行
		nIndex = 0;
		for(nRow=0;nRow<=mnRow;nRow++)
			if(dLat>=this.mdMaxLat-nRow*this.mdStpLat)
			{
				nIndex = nRow;
				break;
			}

		// Converts the count from the top into the stored index, where mnRow is the top row; with
		// mnRow 20 and nIndex 6, the cell's south edge is row 14 and its north edge row 15.
		nRow=this.mnRow-nIndex;
		// Truncation picks the cell's west column: minLng 110, step 0.5, dLng 112.3 give 4.6, so
		// column 4 at 112.0.
		nCol=(int) ((dLng-this.mdMinLng)/ this.mdStpLng);

		// Reuses the stored result only when row, column and both input coordinates match the
		// previous call exactly.
		if( value.mdPreLon == nRow && value.mdPreLat == nCol && value.mdPreLngIn == dLng && value.mdPreLatIn == dLat )
		{
			return value.mdCurH;
		}
		// 每个高程值占4个字节
		int nByteCol=nCol*4;
		// Corners for the example: south 37.0, north 37.5, west 112.0, east 112.5. Heights are
		// passed as SW (nRow), NW (nRow+1), SE and NE (the next four bytes), matching f1..f4 in
		// BilineInter, and the result is narrowed to float before it is stored.
		dLat_sw=this.mdMaxLat-nIndex*this.mdStpLat;
		dLng_sw=this.mdMinLng+nCol*this.mdStpLng;
		dLat_nw=dLat_sw+this.mdStpLat;
		dLng_se=dLng_sw+this.mdStpLng;
		//四边插值-----------------
		dH=(float) BilineInter(LoadHFromRow(nRow,nByteCol)
				,LoadHFromRow(nRow+1,nByteCol)
				,LoadHFromRow(nRow,nByteCol+4)
				,LoadHFromRow(nRow+1,nByteCol+4)
				,dLng_sw,dLng_se,dLat_sw,dLat_nw,dLng,dLat);
		// Stored after the computation so the next identical query from this thread skips the four
		// row fetches.
		value.mdPreLon = nRow;
		value.mdPreLat = nCol;
		value.mdCurH   = dH;
		value.mdPreLngIn = dLng;
		value.mdPreLatIn = dLat;
		Log.d(TAG, "LatStep: " + this.mdStpLat + ", LonStep:" + this.mdStpLng);
		Log.d(TAG, "Lng_sw:" + dLng_sw + " ,Lng_se:" + dLng_se + 
				" ,Lat_sw:" + dLat_sw + " ,Lat_nw:" + dLat_nw);
		Log.d(TAG, "Result: " + value.mdCurH);
		
		return value.mdCurH;
		
	}
	
    /**
     * 双线性插值
     * @return
     */
    private double BilineInter(double f1,double f2,double f3,double f4,double x1, double x2, double y1, double y2, double x, double y)  
    {
       //  f1..f4 = 四个格网角点的高程值；
       //  x1,x2 = 经度的左右边界；y1,y2 = 纬度的上下边界；
       //  x  = 目标点经度；y = 目标点纬度；
           double px1=x2-x;
           // Each corner is weighted by the area of the sub-rectangle opposite it, divided by the
           // cell area, so the weights sum to 1. Example: x 112.3 in [112, 112.5], y 37.3 in [37,
           // 37.5] give weights SW 0.16, SE 0.24, NW 0.24, NE 0.36.
           double px2=y2-y;
           double px3=x-x1;
           double px4=y-y1;
           return (f1*px1*px2+f3*px3*px2
               +px1*f2*px4+f4*px3*px4)/((x2-x1)*(y2-y1));
    }
	
	/**
	 * 初始化载入ggf文件的参数
	 */
	public void InitGeoid(String path,String fileName)
	{
		// Clears the bounds and the ready flag first, so if LoadCurGGFInfo finds nothing the
		// instance reports no grid.
		mdMinLat = 0;
		mdMaxLat = 0;
		mdMinLng = 0;
		mdMaxLng = 0;
		mdStpLat = 0;
		mdStpLng = 0;
		mnRow    = 0;
		mnCol    = 0;
		
		localValue.clear();
		mbInitParaOK = false;

		// Replaces the shared static DAO with one opened at path; fileName only names the grid to
		// look up and is not read from disk here.
		mGeoidDB 	 = new GeoidParamEastDao(path);
		mstrGGFName	 = fileName;
		
		// LoadCurGGFInfo restores the bounds of a grid already stored in the database without
		// re-reading its source file.
		if( mGeoidDB != null )	{
			LoadCurGGFInfo();}
	}
	
	/**
	 * 检查ggf文件是否已经存在，不存在则需要单独加载
	 * @return True:ggf文件已经存在; False:不存在，需要重新加载文件
	 */
	public boolean IsGGFDataExist()
	{
		// True only when the DAO reports 1 for the current name; the loaders use the same test to
		// skip re-importing.
		if( mGeoidDB != null && mGeoidDB.CheckIsExistGGFName(mstrGGFName) == 1 )
		{
			return true;
		}
		
		Log.d(TAG, "Don't find the GGF Data!");
		return false;
	}
	
	/**
	 * 从数据库中读出文件的基本信息
	 */
	public void LoadCurGGFInfo()
	{
		// Looks up the stored basic info for mstrGGFName; if the query fails, every field keeps
		// its previous value and the ready flag stays false or unchanged.
		GeoidParamEast  Geoidparam = new GeoidParamEast();
		Geoidparam.SetGeoidName(mstrGGFName);
		if(mGeoidDB!= null && mGeoidDB.QueryGGFBasicInfo(Geoidparam))
		{
			// The GGF loader stores the header's row and column counts as they are, while the text
			// loaders store both plus one. Subtracting here makes mnRow the top row index in both
			// cases, and mnCol the column count for .ggf but the highest column index otherwise.
			// Example: a GRD with 100 columns is stored as 101 and restored as 100.
			if(  mstrGGFName.toLowerCase(Locale.ENGLISH).endsWith(".ggf"))
		    {
				mnRow 	= Geoidparam.GetRowNum()-1;
				mnCol 	= Geoidparam.GetColNum();
			}
			else
			{
				mnRow 		= Geoidparam.GetRowNum()-1;
				mnCol 		= Geoidparam.GetColNum()-1;
			}
			mdMaxLat 	= Geoidparam.GetLatMax();
			mdMinLat 	= Geoidparam.GetLatMin();
			mdMaxLng 	= Geoidparam.GetLngMax();
			mdMinLng 	= Geoidparam.GetLngMin();
			mdStpLat 	= Geoidparam.GetLatStep();
			mdStpLng 	= Geoidparam.GetLngStep();
			localValue.clear();
			mbInitParaOK = true;
		}
	}

	/**
	 * 将指定的高程ggf文件载入
	 * @param fileName 		ggf文件名称
	 * @return true：文件读取正常，false:文件不存在、格式不支持或数据库连接错误
	 */
	public boolean LoadGGFFile(String fileName)
	{
		// Header scratch buffers: eight bytes for each double and four for each int.
		byte[]  ms_StrData = new byte[8];// 暂时存放数据
		byte[]  intBits = new byte[4];   	// 暂时存放数据
		FileInputStream  LoadStream = null;
		boolean bLoadOK = false;

		if( mGeoidDB == null )// 数据库文件无效
		{
			return false;
		}
		
		mstrGGFName = fileName;
		String m_AppPath = TBDUtils.getGridEDirectory()+"/"+mstrGGFName;
		File pfile = new File(m_AppPath);
		if( pfile.exists() == false )
		{
			Log.e(TAG, "The GGF file don't exist!");
			return false;
		}
		// 判断数据库中，该ggf文件是否存在
		if( mGeoidDB.CheckIsExistGGFName(mstrGGFName) == 1 )
		{
			Log.d(TAG, "There is no need to reload ggf files!");
			return true;
		}
		// 清空数据库所有数据，等待载入新的数据库文件
		mGeoidDB.ClearGeoidDB();

		// The whole import runs inside this try; the finally closes the stream on every path,
		// including the OutOfMemoryError return.
		try {
			LoadStream = new FileInputStream(pfile);
			// Skips 48 bytes, then reads six doubles (latitude min/max, longitude min/max,
			// latitude step, longitude step) and two ints (rows, columns), all decoded through
			// BytesUtil.
			LoadStream.skip(48);// 跳过文件头
			
			LoadStream.read(ms_StrData,0,8);
			mdMinLat=BytesUtil.ByteToDouble(ms_StrData);
			LoadStream.read(ms_StrData,0,8);
			mdMaxLat=BytesUtil.ByteToDouble(ms_StrData);
			LoadStream.read(ms_StrData,0,8);
			mdMinLng=BytesUtil.ByteToDouble(ms_StrData);
			LoadStream.read(ms_StrData,0,8);
			mdMaxLng=BytesUtil.ByteToDouble(ms_StrData);
			LoadStream.read(ms_StrData,0,8);		      
			mdStpLat=BytesUtil.ByteToDouble(ms_StrData);
			LoadStream.read(ms_StrData,0,8);		      
			mdStpLng=BytesUtil.ByteToDouble(ms_StrData);
			LoadStream.read(intBits,0,4);
			mnRow=BytesUtil.ByteToInt(intBits);
			LoadStream.read(intBits,0,4);
			mnCol=BytesUtil.ByteToInt(intBits);
			Log.d(TAG, "MinLng: " + mdMinLng + " , MaxLng: " + mdMaxLng + " ," + 
					"MinLat: " + mdMinLat + " , MaxLat: " + mdMaxLat + " ," + 
		    		"LngStep: " + mdStpLng + " , LatStep: " + mdStpLat + " ," + 
					"Row: " + mnRow + " , Col: " + mnCol); 
			
		  // 跳过文件头中其余的字段
		  LoadStream.read(intBits, 0, 4);	      
		  // The rest of the header holds two ints, 24 bytes and 6 more; with the type byte and 3
		  // skipped bytes, row data begins at byte offset 146.
		  BytesUtil.ByteToInt(intBits);
		  LoadStream.read(intBits, 0, 4);	      
		  BytesUtil.ByteToInt(intBits);
		  LoadStream.read(ms_StrData, 0, 8);
		  LoadStream.read(ms_StrData, 0, 8);
		  LoadStream.read(ms_StrData, 0, 8);
		  LoadStream.read(ms_StrData, 0, 6);
		  
		  // 获取ggf文件的类型
		  LoadStream.read(intBits, 0, 1);
		  // Type 1 makes the file's first row the top row and type 2 makes it the bottom row; any
		  // other value imports nothing and the load returns false.
		  byte fileType = intBits[0];
		  // 跳过3个字节
		  LoadStream.read(intBits, 0, 3);   
		  // Example: 100 columns give 400-byte rows and reads of up to 120000 bytes, so each
		  // database batch holds up to 300 rows.
		  int nWriteNum = mnCol * 4;// 每行大小	
		  int nLoadSize = nWriteNum*mnTIMES;// 一次读出的字节数
		  byte[] loadDataBit;
		  try {
			  // A grid too wide for one 300-row buffer makes the load return false before any row
			  // is inserted.
			  loadDataBit = new byte[nLoadSize];
		  } catch (OutOfMemoryError e) {
			  e.printStackTrace();
			  return false;
		  }
			switch ( fileType ) 
	        {
	        case 1:	// 行数据按倒序存放
	        {
	        	// For a header row count R the first row read gets index R-1 and the indices count
	        	// down, so once mnRow is reduced below, the file's first row is the top row at
	        	// mdMaxLat.
	        	int nRowIndex = mnRow - 1;
	        	int count = 0;
	        	while (count != -1)
				{
	        		List<GeoidParamEast> ListParam = new ArrayList<GeoidParamEast>(); 
	        		// Zero-filled so that a short final read does not leave bytes from the
	        		// previous chunk in the tail of a copied row.
	        		Arrays.fill(loadDataBit, (byte) 0);
	        		count = LoadStream.read(loadDataBit, 0, nLoadSize);
					// Stops at the end of the bytes read or after index 0 is written, so trailing
					// data beyond R rows is ignored. When read returns -1 the body is skipped and
					// the outer loop ends after this pass.
					for(int j = 0; j < count && nRowIndex >= 0; nRowIndex--, j += nWriteNum)
	        		{
	        			byte[] ByteData = new byte[nWriteNum];
	        			System.arraycopy(loadDataBit, j, ByteData, 0, nWriteNum); 
						ListParam.add(new GeoidParamEast(mstrGGFName, mnRow, mnCol, (float)mdMaxLat, 
								(float)mdMinLat, (float)mdStpLat, (float)mdMaxLng, (float)mdMinLng,
								(float)mdStpLng, Integer.valueOf(nRowIndex), ByteData));
					}
	        		// 批量插入数据
		        	boolean bInsertSuccess = mGeoidDB.InsertData(ListParam);
		        	Log.d(TAG, "Index: " + nRowIndex + "  InsertOK " + bInsertSuccess);
				}
	        	bLoadOK = true;
	        	break;
	        }
	        case 2:	// 行数据按顺序存放
	        {
	        	// Indices run upward from 0, so the file's first row becomes the bottom row at
	        	// mdMinLat.
	        	int nRowIndex = 0;
	        	int count = 0;
	        	while (count != -1)
				{
	        		Arrays.fill(loadDataBit, (byte) 0);
	        		count = LoadStream.read(loadDataBit, 0, nLoadSize);
	        		Log.d(TAG, "LoadSize: " + count + ", RowNum " + nRowIndex);
	        		List<GeoidParamEast> ListParam = new ArrayList<GeoidParamEast>(); 
	        		for(int j = 0; j < count; j += nWriteNum)
	        		{
	        			// Caps the import at the header's row count R, leaving indices 0..R-1.
	        			if( nRowIndex >= mnRow )
	        				break;
	        			
	        			byte[] ByteData  =  new byte[nWriteNum];
	        			System.arraycopy(loadDataBit, j, ByteData, 0, nWriteNum);		        		
						ListParam.add(new GeoidParamEast(mstrGGFName, mnRow, mnCol, (float)mdMaxLat, 
								(float)mdMinLat, (float)mdStpLat, (float)mdMaxLng, (float)mdMinLng,
								(float)mdStpLng, Integer.valueOf(nRowIndex), ByteData));
	        		    nRowIndex++;
					}
	        		// 批量插入数据
	        		boolean bInsertSuccess = mGeoidDB.InsertData(ListParam);
		        	Log.d(TAG, "Index: " + nRowIndex + "  InsertOK " + bInsertSuccess);
				}
	        	bLoadOK = true;
	        	break;
	        }
	        default:	// 不支持的文件类型
	        	break;
	        }		
			// Turns the header row count into the top row index that GetdH and LoadHFromRow use as
			// the upper bound; this also runs for an unsupported type.
			mnRow = mnRow - 1;
		}
		catch (FileNotFoundException ex)
		{
			Log.e(TAG, "LoadGeoidFile Failed,Err: " + ex.getMessage().toString());
			bLoadOK = false;
		}
		catch (IOException e) {
			Log.e(TAG, "LoadGeoidFile Failed,Err: " + e.getMessage().toString());
			bLoadOK = false;
		}
		finally
		{	      	
            if(LoadStream!=null)
    			try {
    				LoadStream.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}            
		}
        
		// Reached after the import finishes or an IOException is caught; on failure GetdH then
		// returns 0.
		mbInitParaOK = bLoadOK;
		localValue.clear();
		return bLoadOK;
	}
	
	/**
	 * 将指定的高程grd文件载入
	 * @param fileName 		grd文件名称
	 * @return true：文件读取正常，false:文件不存在或数据库连接错误
	 */
	public boolean LoadGRDFile(String fileName)
	{
        // 实例化reader对象
        BufferedReader buffreader = null;
        boolean bLoadOK = false;
		if( mGeoidDB == null )// 数据库文件无效
		{
			return false;
		}
		mstrGGFName = fileName;
		String m_AppPath = TBDUtils.getGridEDirectory()+"/"+mstrGGFName;
		File pfile = new File(m_AppPath);
		if( pfile.exists() == false )
		{
			Log.e(TAG, "The GRD file don't exist!");
			return false;
		}
		// 判断数据库中，该grd文件是否存在
		if( mGeoidDB.CheckIsExistGGFName(mstrGGFName) == 1 )
		{
			Log.d(TAG, "There is no need to reload grd files!");
			return true;
		}
		// 清空数据库所有数据，等待载入新的数据库文件
		mGeoidDB.ClearGeoidDB();

		try {
			FileInputStream  LoadStream = new FileInputStream(pfile);
			InputStreamReader insreader = new InputStreamReader(LoadStream,"UTF-8"); 
			buffreader = new BufferedReader(insreader); 
			
			// The header is six lines: minimum latitude, minimum longitude, maximum latitude,
			// maximum longitude, column count, row count.
			mdMinLat =Double.parseDouble(buffreader.readLine()) ;
			mdMinLng =Double.parseDouble(buffreader.readLine());
			mdMaxLat =Double.parseDouble(buffreader.readLine());
			mdMaxLng =Double.parseDouble(buffreader.readLine());
			mnCol =Integer.parseInt(buffreader.readLine());
			mnRow =Integer.parseInt(buffreader.readLine());
			// The counts are intervals, so the grid has mnRow+1 rows of mnCol+1 values. Example:
			// latitudes 30 to 40 with 20 rows give a 0.5 step and 21 rows.
			mdStpLat = ((mdMaxLat - mdMinLat)/mnRow);
			mdStpLng = ((mdMaxLng - mdMinLng)/mnCol);
			Log.d(TAG, "MinLng: " + mdMinLng + " , MaxLng: " + mdMaxLng + " ," + 
					"MinLat: " + mdMinLat + " , MaxLat: " + mdMaxLat + " ," + 
		    		"LngStep: " + mdStpLng + " , LatStep: " + mdStpLat + " ," + 
					"Row: " + mnRow + " , Col: " + mnCol); 
			
		  // 每次读取一行格网数据
		  for(int j = 0; j <= mnRow; ++j )
	      {
			  // Each value sits on its own line; this reads the first value of row j, and the
			  // inner loop reads the rest.
			  String num = buffreader.readLine();
			  // Four bytes per value; a value marked N leaves its four bytes at zero.
			  byte[] nValue = new byte[(mnCol+1) * 4];
  			  int  activeLoadNum = 0;
  			  while( num != null && activeLoadNum <= mnCol )
  			  {
  				  // N = No data，该值不写入
  				  if( !num.startsWith("N") )
  				  {
  					  // The float's bit pattern is stored least-significant byte first: each pass
  					  // keeps the low 8 bits, then shifts right by 8.
  					  int connectCode = Float.floatToIntBits(Float.parseFloat(num));
  					  int  offset = activeLoadNum * 4;
  					  for( int i = offset; i < offset + 4; i++ )
  					  {
  						  nValue[i] = new Integer(connectCode).byteValue();   
  						  connectCode  >>= 8;
  					  }
  				  }
  				  // No line is read after a row's last value, so the next row's first value is
  				  // left for the outer loop rather than consumed here.
  				  if( activeLoadNum < mnCol )
  				  {
  					  num = buffreader.readLine();
  				  }
  				  activeLoadNum++;
  			  }
  			  List<GeoidParamEast> ListParam = new ArrayList<GeoidParamEast>(); 
  			  // Rows are inserted one at a time, with the counts stored as node counts (intervals
  			  // plus one) and j as the row index, so the file's first row becomes row 0, the
  			  // bottom row in GetdH.
  			  ListParam.add(new GeoidParamEast(mstrGGFName, mnRow+1, mnCol+1, (float)mdMaxLat, 
  						(float)mdMinLat, (float)mdStpLat, (float)mdMaxLng, (float)mdMinLng,
  						(float)mdStpLng, j, nValue));
  			  boolean bInsertSuccess = mGeoidDB.InsertData(ListParam);
  			  Log.d(TAG, "Index: " + j + "  InsertOK " + bInsertSuccess);
  			  // Success means at least one row was inserted; a file that ends early still loads as
  			  // true with fewer rows.
  			  bLoadOK = true;
  			  // End of file stops the import even when fewer than mnRow+1 rows were read.
  			  if(num == null)
		      	break;
	     }
		}
		catch (FileNotFoundException ex)
		{
			Log.e(TAG, "LoadGeoidFile Failed,Err: " + ex.getMessage().toString());
		}
		catch (IOException e) {
			Log.e(TAG, "LoadGeoidFile Failed,Err: " + e.getMessage().toString());
			bLoadOK = false;
		}
		finally
		{	      	
            if(buffreader!=null)
    			try {
    				buffreader.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}            
		}
		mbInitParaOK = bLoadOK;
		localValue.clear();
			
		return bLoadOK;
	}
	
	/**
	 * 将指定的高程gsba文件载入
	 * @param fileName 		gsba文件名称
	 * @return true：文件读取正常，false:文件不存在或数据库连接错误
	 */
	public boolean LoadGSBAFile(String fileName)
	{
        // 实例化reader对象
        BufferedReader buffreader = null;
        boolean bLoadOK = false;
		if( mGeoidDB == null )// 数据库文件无效
		{
			return false;
		}
		mstrGGFName = fileName;
		String m_AppPath = TBDUtils.getGridEDirectory()+"/"+mstrGGFName;
		File pfile = new File(m_AppPath);
		if( pfile.exists() == false )
		{
			Log.e(TAG, "The GSBA file don't exist!");
			return false;
		}
		// 判断数据库中，该gsba文件是否存在
		if( mGeoidDB.CheckIsExistGGFName(mstrGGFName) == 1 )
		{
			Log.d(TAG, "There is no need to reload gsba files!");
			return true;
		}
		// 清空数据库所有数据，等待载入新的数据库文件
		mGeoidDB.ClearGeoidDB();
		
		// The geometry comes from ScanGSBAInfo, which opens the file separately and derives the
		// counts from the first, second and last data lines.
		GeoidFile geoid =ScanGSBAInfo(mstrGGFName);
		if( geoid == null )
		{
			Log.e(TAG, "The GSBA file don't exist!");
			return false;
		}
		mdMinLat = geoid.GetLatMin();
		mdMinLng = geoid.GetLonMin();
		mdMaxLat = geoid.GetLatMax();
		mdMaxLng = geoid.GetLonMax();
		mnCol    = geoid.GetGGFFileColNum();
		mnRow    = geoid.GetGGFFileRowNum();
		mdStpLat = geoid.GetLatStep();
		mdStpLng = geoid.GetLonStep(); 
		try {
			FileInputStream  LoadStream = new FileInputStream(pfile);
			InputStreamReader insreader = new InputStreamReader(LoadStream,"UTF-8"); 
			buffreader = new BufferedReader(insreader); 
			
			String line = null;
			String[] strs = null;
			Log.d(TAG, "MinLng: " + mdMinLng + " , MaxLng: " + mdMaxLng + " ," + 
					"MinLat: " + mdMinLat + " , MaxLat: " + mdMaxLat + " ," + 
		    		"LngStep: " + mdStpLng + " , LatStep: " + mdStpLat + " ," + 
					"Row: " + mnRow + " , Col: " + mnCol); 

		    // Rows are buffered and inserted 500 at a time; the remainder is flushed after the
		    // loop.
		    int j = 0;
		    int BufferSize = 500;
  		    List<GeoidParamEast> ListParam = new ArrayList<GeoidParamEast>(); 
		    while( j <= mnRow )
		    {
		    	// Lines that are empty or do not start with a digit are skipped only before a
		    	// row's first point; lines inside a row are taken as data.
		    	line = buffreader.readLine();
		    	
		    	// 跳过非数据行
		        while ((line != null) && (line.length() == 0 || line.charAt(0)>'9' || line.charAt(0)<'0'))
		        {
		            line = buffreader.readLine();
		        }
	        	// 读取一行添加一行
	        	byte[] nValue = new byte[(mnCol+1)*4];
	        	int  numcount = 0;
	        	while( !(line == null || numcount > mnCol) )
        		{
        	  		// Tab-separated; the fourth field (index 3) is the height and is parsed after
        	  		// trimming.
        	  		strs = line.split("\t");// 分割list	        	  	
        	  		int  connectCode = (int) (Float.floatToIntBits(Float.parseFloat(strs[3].trim())));// 读取的是h，按低字节在前存放
        	  		int  offset = 4;
    		        for( int i = numcount*offset; i < numcount*offset + offset; i++ )
    		        {
    		        	nValue[i] = new Integer(connectCode).byteValue();   
    		        	connectCode  >>= 8;
    		        }
    		        numcount++;
    		        // As in the GRD loader, the next line is read only while the row still needs
    		        // values, leaving the following row's first line for the outer read.
    		        if( numcount <= mnCol )
    		        {
    		        	line = buffreader.readLine();
    		        }
        		}
	        	// Stored counts are rows+1 and columns+1, which LoadCurGGFInfo reduces by one
	        	// again for non-.ggf names.
	        	ListParam.add(new GeoidParamEast(mstrGGFName, mnRow+1, mnCol+1, (float)mdMaxLat, 
			      		(float)mdMinLat, (float)mdStpLat, (float)mdMaxLng, (float)mdMinLng,
			      		(float)mdStpLng, j, nValue));
    		    // 批量插入数据 清空list
	        	if( ListParam.size() == BufferSize)
	        	{	
		    		boolean bInsertSuccess = mGeoidDB.InsertData(ListParam);
		    		Log.d(TAG, "Index: " + j + "  InsertOK " + bInsertSuccess);
    	     		ListParam.clear();
	        	}
	        	j++;
	        	bLoadOK = true;
	        	if( line == null )
	        		break;
		    }
	        // Inserts the final partial batch, e.g. rows 500..729 of a 730-row grid.
	        if( ListParam.size() > 0)
		    {
		    	// 批量插入数据 清空list
		    	boolean bInsertSuccess = mGeoidDB.InsertData(ListParam);
			    Log.d(TAG, "Index: " + j + "  InsertOK " + bInsertSuccess);
		    	ListParam.clear();
		    }
		}
		catch (FileNotFoundException ex)
		{
			Log.e(TAG, "LoadGeoidFile Failed,Err: " + ex.getMessage().toString());
		}
		catch (IOException e) {
			Log.e(TAG, "LoadGeoidFile Failed,Err: " + e.getMessage().toString());
			bLoadOK = false;
		}
		finally
		{	      	
            if(buffreader!= null)
    			try {
    				buffreader.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}            
		}
		mbInitParaOK = bLoadOK;
		localValue.clear();
			
		return bLoadOK;
	}
	
	
	/**
	 * 将指定的高程OSGB文件载入
	 * @param fileName 		OSGB文件名称
	 * @return true：文件读取正常，false:文件不存在或数据库连接错误
	 */
	public boolean LoadOSGBFile(String fileName)
	{
        // 实例化reader对象
        BufferedReader buffreader = null;
        boolean bLoadOK = false;
		if( mGeoidDB == null )// 数据库文件无效
		{
			return false;
		}
		mstrGGFName  = fileName;
		String m_AppPath = TBDUtils.getGridEDirectory()+"/"+mstrGGFName;
		File pfile = new File(m_AppPath);
		if( pfile.exists() == false )
		{
			Log.e(TAG, "The OSGB file don't exist!");
			return false;
		}
		// 判断数据库中，该OSGB文件是否存在
		if( mGeoidDB.CheckIsExistGGFName(mstrGGFName) == 1 )
		{
			Log.d(TAG, "There is no need to reload OSGB files!");
			return true;
		}
		// 清空数据库所有数据，等待载入新的数据库文件
		mGeoidDB.ClearGeoidDB();
		
		// The geometry comes from ScanOSGBInfo, which reads the first two data lines and the last
		// one.
		GeoidFile geoid =ScanOSGBInfo(mstrGGFName);
		if( geoid == null )
		{
			Log.e(TAG, "The OSGB file don't exist!");
			return false;
		}
		mdMinLat = geoid.GetLatMin();
		mdMinLng = geoid.GetLonMin();
		mdMaxLat = geoid.GetLatMax();
		mdMaxLng = geoid.GetLonMax();
		mnCol    = geoid.GetGGFFileColNum();
		mnRow    = geoid.GetGGFFileRowNum();
		mdStpLat = geoid.GetLatStep();
		mdStpLng = geoid.GetLonStep(); 
		
		try {
			FileInputStream  LoadStream = new FileInputStream(pfile);
			InputStreamReader insreader = new InputStreamReader(LoadStream,"UTF-8"); 
			buffreader = new BufferedReader(insreader); 

			String line = null;
			String[] strs = null;
			
			Log.d(TAG, "MinLng: " + mdMinLng + " , MaxLng: " + mdMaxLng + " ," + 
					"MinLat: " + mdMinLat + " , MaxLat: " + mdMaxLat + " ," + 
		    		"LngStep: " + mdStpLng + " , LatStep: " + mdStpLat + " ," + 
					"Row: " + mnRow + " , Col: " + mnCol); 
		    int j = 0;
		    int BufferSize = 500;
  		    List<GeoidParamEast> ListParam = new ArrayList<GeoidParamEast>(); 

		    // Same structure as the GSBA loop: skip non-digit lines before each row, read mnCol+1
		    // points, insert in batches of 500 rows.
		    while( j <= mnRow )
		    {	    	
		    	line = buffreader.readLine();
		        
		        // 跳过非数据行
		        while ((line != null) && (line.length() == 0 || line.charAt(0)>'9' || line.charAt(0)<'0'))
		        {
		            line = buffreader.readLine();
		        }
	        	// 读取一行添加一行
	        	byte[] nValue = new byte[(mnCol+1)*4];
	        	int  numcount = 0;
	        	while( !(line == null || numcount > mnCol) )
        		{
        			// N = No data，该值不写入
        			if( !line.startsWith("N"))
        			{
        				// Comma-separated with the height in the fourth field (index 3), parsed
        				// without trimming; a line starting with N keeps zero bytes but still
        				// counts as a point.
        				strs = line.split(",");// 分割list	        	  	
        				int  connectCode = (int) (Float.floatToIntBits(Float.parseFloat(strs[3])));// 读取的是h，按低字节在前存放
        				int  offset = 4;
        				for( int i = numcount*offset; i < numcount*offset + offset; i++ )
        				{
        					nValue[i] = new Integer(connectCode).byteValue();   
        					connectCode  >>= 8;
        				}
        			}
    		        numcount++;
    		        if( numcount <= mnCol )
    		        {
    		        	line = buffreader.readLine();
    		        }
        		}
	        	// j becomes the row index, so the first data row in the file is stored as row 0.
	        	ListParam.add(new GeoidParamEast(mstrGGFName, mnRow+1, mnCol+1, (float)mdMaxLat, 
			      		(float)mdMinLat, (float)mdStpLat, (float)mdMaxLng, (float)mdMinLng,
			      		(float)mdStpLng, j, nValue));
        		
    		    // 批量插入数据 清空list
	        	if( ListParam.size() == BufferSize)
	        	{	
		    		boolean bInsertSuccess = mGeoidDB.InsertData(ListParam);
		    		Log.d(TAG, "Index: " + j + "  InsertOK " + bInsertSuccess);
    	     		ListParam.clear();
	        	}
	        	j++;
	        	bLoadOK = true;
	        	if( line == null )
	        		break;
		    }
	        if( ListParam.size() > 0)
		    {
		    	// 批量插入数据 清空list
		    	boolean bInsertSuccess = mGeoidDB.InsertData(ListParam);
			    Log.d(TAG, "Index: " + j + "  InsertOK " + bInsertSuccess);
		    	ListParam.clear();
		    }
		}
		catch (FileNotFoundException ex)
		{
			Log.e(TAG, "LoadGeoidFile Failed,Err: " + ex.getMessage().toString());
		}
		catch (IOException e) {
			Log.e(TAG, "LoadGeoidFile Failed,Err: " + e.getMessage().toString());
			bLoadOK = false;
		}
		finally
		{	      	
            if(buffreader!=null)
    			try {
    				buffreader.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}            
		}
		mbInitParaOK = bLoadOK;
		localValue.clear();
			
		return bLoadOK;
	}
	
	public void cleanDB(){
		// Deletes stored rows only; the bounds, mstrGGFName and the ready flag keep their values.
		if( mGeoidDB == null )
		{
			return ;
		}
		
		mGeoidDB.ClearGeoidDB();
	}

	/*
	将GGF文件信息封装到GeoidFile类中，并返回
	@param fileName 	文件名称
	*/
	public GeoidFile ScanGGFInfo(String fileName)
	{
	    // Returns null when the file is absent; otherwise a GeoidFile built from the header, or
	    // null if reading throws.
	    GeoidFile mGeoidFile=null;
	    String m_AppPath = TBDUtils.getGridEDirectory()+"/"+fileName;
		File pfile = new File(m_AppPath);
		if( pfile.exists() == false )
		{
			Log.e(TAG, "The GGF file don't exist!");
			return null;
		}
		
        byte[] ms_StrData = new byte[8];// 暂时存放数据
        byte[]  intBits = new byte[4];   	// 暂时存放数据
        // These locals shadow the fields of the same names, so scanning leaves the loaded grid's
        // geometry unchanged.
        double          mdMaxLat =0;
        double          mdMinLat =0;
        double          mdMinLng =0;
        double          mdMaxLng =0;
        double          mdStpLat =0;
        double          mdStpLng =0;
        int	     		mnRow    =0;
        int	     		mnCol    =0;
		FileInputStream  ScanStream = null;

		try {
			ScanStream = new FileInputStream(pfile);
			// Same header layout as LoadGGFFile: 48 bytes skipped, six doubles, then rows and
			// columns as stored in the file, not reduced by one.
			ScanStream.skip(48);// 跳过文件头
			ScanStream.read(ms_StrData,0,8);
			mdMinLat=BytesUtil.ByteToDouble(ms_StrData);
			ScanStream.read(ms_StrData,0,8);
			mdMaxLat=BytesUtil.ByteToDouble(ms_StrData);
			ScanStream.read(ms_StrData,0,8);
			mdMinLng=BytesUtil.ByteToDouble(ms_StrData);
			ScanStream.read(ms_StrData,0,8);
			mdMaxLng=BytesUtil.ByteToDouble(ms_StrData);
			ScanStream.read(ms_StrData,0,8);		      
			mdStpLat=BytesUtil.ByteToDouble(ms_StrData);
			ScanStream.read(ms_StrData,0,8);		      
			mdStpLng=BytesUtil.ByteToDouble(ms_StrData);
			ScanStream.read(intBits,0,4);
			mnRow=BytesUtil.ByteToInt(intBits);
			ScanStream.read(intBits,0,4);
			mnCol=BytesUtil.ByteToInt(intBits);

			// Passes minimum before maximum latitude; ScanGSBAInfo and ScanOSGBInfo fill these two
			// slots from their first and last data lines instead.
			mGeoidFile = new GeoidFile(fileName,mnRow,mnCol,mdMinLat,
					                   mdMaxLat,mdStpLat,mdMinLng,mdMaxLng,mdStpLng);
		}
		catch (FileNotFoundException ex)
		{
			Log.e(TAG, "LoadGeoidFile Failed,Err: " + ex.getMessage().toString());
        	if(ScanStream!=null)
				try {
					ScanStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}   
		}
		catch (IOException e) {
			Log.e(TAG, "LoadGeoidFile Failed,Err: " + e.getMessage().toString());
        	if(ScanStream!=null)
				try {
					ScanStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}
		finally
		{	      	
            if(ScanStream!=null)
    			try {
    				ScanStream.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}            
		}

		return mGeoidFile;
	}

	/*
	将Nadgrids文件信息封装到GeoidFile类中，并返回
	@param fileName 	文件名称
	*/
	public GeoidFile ScanGRDNInfo(String fileName)
	{

	    GeoidFile mGeoidFile=null;
	    // Reads from the N grid directory, unlike the other scanners, which use the E directory;
	    // header parsing matches LoadGRDFile.
	    String m_AppPath = TBDUtils.getGridNDirectory()+"/"+fileName;
		File pfile = new File(m_AppPath);
		if( pfile.exists() == false )
		{
			Log.e(TAG, "The GRD file don't exist!");
			return null;
		}
		
        double          mdMaxLat =0;
        double          mdMinLat =0;
        double          mdMinLng =0;
        double          mdMaxLng =0;
        double          mdStpLat =0;
        double          mdStpLng =0;
        int	     		mnRow    =0;
        int	     		mnCol    =0;
		FileInputStream  ScanStream = null;
        // 实例化reader对象
        BufferedReader buffreader = null;

		try {
			ScanStream = new FileInputStream(pfile);
			InputStreamReader insreader = new InputStreamReader(ScanStream,"UTF-8"); 
			buffreader = new BufferedReader(insreader); 

			mdMinLat =Double.parseDouble(buffreader.readLine());
			mdMinLng =Double.parseDouble(buffreader.readLine());
			mdMaxLat =Double.parseDouble(buffreader.readLine());
			mdMaxLng =Double.parseDouble(buffreader.readLine());
			mnCol =Integer.parseInt(buffreader.readLine());
			mnRow =Integer.parseInt(buffreader.readLine());
			mdStpLat = ((mdMaxLat - mdMinLat)/mnRow);
			mdStpLng = ((mdMaxLng - mdMinLng)/mnCol);


			mGeoidFile = new GeoidFile(fileName,mnRow,mnCol,mdMinLat,
					                   mdMaxLat,mdStpLat,mdMinLng,mdMaxLng,mdStpLng);
		}
		catch (FileNotFoundException ex)
		{
			Log.e(TAG, "LoadGeoidFile Failed,Err: " + ex.getMessage().toString());
        	if(buffreader!= null)
				try {
					buffreader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}   
		}
		catch (IOException e) {
			Log.e(TAG, "LoadGeoidFile Failed,Err: " + e.getMessage().toString());
        	if(buffreader!= null)
				try {
					buffreader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}
		finally
		{	      	
            if(buffreader!= null)
    			try {
    				buffreader.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}            
		}

		return mGeoidFile;

	}



	/*
	将nadgrids文件信息封装到GeoidFile类中，并返回
	@param fileName 	文件名称
	*/
	public GeoidFile ScanGRDEInfo(String fileName)
	{

	    GeoidFile mGeoidFile=null;
	    // Same header parsing as ScanGRDInfo and LoadGRDFile, reading from the E grid directory.
	    String m_AppPath = TBDUtils.getGridEDirectory()+"/"+fileName;
		File pfile = new File(m_AppPath);
		if( pfile.exists() == false )
		{
			Log.e(TAG, "The GRD file don't exist!");
			return null;
		}
		
        double          mdMaxLat =0;
        double          mdMinLat =0;
        double          mdMinLng =0;
        double          mdMaxLng =0;
        double          mdStpLat =0;
        double          mdStpLng =0;
        int	     		mnRow    =0;
        int	     		mnCol    =0;
		FileInputStream  ScanStream = null;
        // 实例化reader对象
        BufferedReader buffreader = null;

		try {
			ScanStream = new FileInputStream(pfile);
			InputStreamReader insreader = new InputStreamReader(ScanStream,"UTF-8"); 
			buffreader = new BufferedReader(insreader); 

			mdMinLat =Double.parseDouble(buffreader.readLine());
			mdMinLng =Double.parseDouble(buffreader.readLine());
			mdMaxLat =Double.parseDouble(buffreader.readLine());
			mdMaxLng =Double.parseDouble(buffreader.readLine());
			mnCol =Integer.parseInt(buffreader.readLine());
			mnRow =Integer.parseInt(buffreader.readLine());
			mdStpLat = ((mdMaxLat - mdMinLat)/mnRow);
			mdStpLng = ((mdMaxLng - mdMinLng)/mnCol);


			mGeoidFile = new GeoidFile(fileName,mnRow,mnCol,mdMinLat,
					                   mdMaxLat,mdStpLat,mdMinLng,mdMaxLng,mdStpLng);
		}
		catch (FileNotFoundException ex)
		{
			Log.e(TAG, "LoadGeoidFile Failed,Err: " + ex.getMessage().toString());
        	if(buffreader!= null)
				try {
					buffreader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}   
		}
		catch (IOException e) {
			Log.e(TAG, "LoadGeoidFile Failed,Err: " + e.getMessage().toString());
        	if(buffreader!= null)
				try {
					buffreader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}
		finally
		{	      	
            if(buffreader!= null)
    			try {
    				buffreader.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}            
		}

		return mGeoidFile;

	}



	/*
	将GRD文件信息封装到GeoidFile类中，并返回
	@param fileName 	文件名称
	*/
	public GeoidFile ScanGRDInfo(String fileName)
	{

	    GeoidFile mGeoidFile=null;
	    String m_AppPath = TBDUtils.getGridEDirectory()+"/"+fileName;
		File pfile = new File(m_AppPath);
		if( pfile.exists() == false )
		{
			Log.e(TAG, "The GRD file don't exist!");
			return null;
		}
		
        double          mdMaxLat =0;
        double          mdMinLat =0;
        double          mdMinLng =0;
        double          mdMaxLng =0;
        double          mdStpLat =0;
        double          mdStpLng =0;
        int	     		mnRow    =0;
        int	     		mnCol    =0;
		FileInputStream  ScanStream = null;
        // 实例化reader对象
        BufferedReader buffreader = null;

		try {
			ScanStream = new FileInputStream(pfile);
			InputStreamReader insreader = new InputStreamReader(ScanStream,"UTF-8"); 
			buffreader = new BufferedReader(insreader); 

			mdMinLat =Double.parseDouble(buffreader.readLine());
			mdMinLng =Double.parseDouble(buffreader.readLine());
			mdMaxLat =Double.parseDouble(buffreader.readLine());
			mdMaxLng =Double.parseDouble(buffreader.readLine());
			mnCol =Integer.parseInt(buffreader.readLine());
			mnRow =Integer.parseInt(buffreader.readLine());
			// Example: longitudes 110 to 115 over 100 columns give a 0.05 degree step; the
			// returned counts are interval counts, one less than the node counts.
			mdStpLat = ((mdMaxLat - mdMinLat)/mnRow);
			mdStpLng = ((mdMaxLng - mdMinLng)/mnCol);


			mGeoidFile = new GeoidFile(fileName,mnRow,mnCol,mdMinLat,
					                   mdMaxLat,mdStpLat,mdMinLng,mdMaxLng,mdStpLng);
		}
		catch (FileNotFoundException ex)
		{
			Log.e(TAG, "LoadGeoidFile Failed,Err: " + ex.getMessage().toString());
        	if(buffreader!= null)
				try {
					buffreader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}   
		}
		catch (IOException e) {
			Log.e(TAG, "LoadGeoidFile Failed,Err: " + e.getMessage().toString());
        	if(buffreader!= null)
				try {
					buffreader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}
		finally
		{	      	
            if(buffreader!= null)
    			try {
    				buffreader.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}            
		}

		return mGeoidFile;

	}
	

	/*
	将GSBA文件信息封装到GeoidFile类中，并返回
	@param fileName 	文件名称
	*/
	public GeoidFile ScanGSBAInfo(String fileName)
	{
	    GeoidFile geoidFile=null;
	    String m_AppPath = TBDUtils.getGridEDirectory()+"/"+fileName;
		File pfile = new File(m_AppPath);
		if( pfile.exists() == false )
		{
			Log.e(TAG, "The gsba file don't exist!");
			return null;
		}

		double          mdMaxLat =0;
        double          mdMinLat =0;
        double          mdMinLng =0;
        double          mdMaxLng =0;
        double          mdStpLat =0;
        double          mdStpLng =0;
        int	     		mnRow    =0;
        int	     		mnCol    =0;

		// 实例化Random对象
        RandomAccessFile  ScanStream = null;

		try {
			ScanStream = new RandomAccessFile(pfile, "r");
			String line = null;
			String[] strs = null;
			// Becomes the offset just past the last skipped header line, where the first data line
			// begins; it stays 0 when the file starts with data.
			long seek_pos =0;
			// 跳过文件头中的非数据行
	        int mnRowIndex = 0;
	        while((line = ScanStream.readLine()) != null && (line.length() == 0 || line.charAt(0)>'9' || line.charAt(0)<'0'))
	        {    
                // 记录数据区开始的位置
	            seek_pos = ScanStream.getFilePointer();
	        }
	        // 判断是否读到了文件最末尾
	        if(line == null)
	        {
	        	return null;
	        }
	        strs = line.split("\t");
	        if(strs.length<4)
	        {
	        	return null;
	        }
	        // The first data line gives the first latitude (held as mdMaxLat) and the starting
	        // longitude.
	        mdMaxLat = Double.parseDouble(strs[0].trim());
	        mdMinLng = Double.parseDouble(strs[1].trim());

	        // The second data line must also have at least four tab-separated fields; only its
	        // longitude is used.
	        line = ScanStream.readLine();
	        strs = line.split("\t");
	        if(strs.length<4)
	        {
	        	return null;
	        }
	        // Example: a first longitude of 110.0 and a second of 110.05 give a step of 500
	        // ten-thousandths of a degree.
	        double dStep = Double.parseDouble(strs[1].trim()); 
	        // 经度步长，单位为万分之一度
	        int nLngStep=(int)Math.round((dStep - mdMinLng)*10000);
	        // The seek target is the number of bytes left after the second line, less 100, used as
	        // an absolute offset; reading forward from it, only the last line is kept.
	        long filesize=ScanStream.length();
	    	long nRowNum=filesize-1-ScanStream.getFilePointer();
	    	if(nRowNum>100)// 定位到文件末尾附近
	    	{
	    		nRowNum=nRowNum-100;
	    	}
	    	
	    	ScanStream.seek(nRowNum);
	    	line = ScanStream.readLine();
	        String str="";
	    	while( line != null )
	        {
	    		str=line;
	    		line = ScanStream.readLine();// 读到最后一行
	        }
	    	strs = str.split("\t");	   
	    	if(strs.length<4)
	        {
	        	return null;
	        }
	    	// 按最后一行的长度估算数据行总数
	    	mnRowIndex=(int)((filesize-seek_pos)/(str.length()+2));
	    	// The line count is estimated as the data-region bytes divided by the last line's
	    	// length plus two bytes per line ending, e.g. 606000 bytes of 58-character lines give
	    	// 10100 lines. The last line's fields then supply mdMinLat and mdMaxLng.
	    	mdMinLat =Double.parseDouble(strs[0].trim());
	    	mdMaxLng =Double.parseDouble(strs[1].trim());     
	    	
	        // Points per row come from the longitude span: minLng 110, maxLng 115 and step 500
	        // give 10000*5/500 + 1 = 101 points, so mnCol is 100. Then 10100 lines / 101 = 100
	        // rows, so mnRow is 99.
	        int nWriteNum=((int)(10000*(mdMaxLng-mdMinLng)/nLngStep))+1;
	        mnRowIndex=mnRowIndex/nWriteNum;
	        mnRowIndex = mnRowIndex-1;
	        mnCol = nWriteNum-1;
	        mnRow = mnRowIndex;
	        // The step is the last latitude minus the first over the row count, so it is negative
	        // when the first data line lies further north.
	        mdStpLat = (mdMinLat - mdMaxLat)/mnRow;
	        mdStpLng = (mdMaxLng - mdMinLng)/mnCol;
	        geoidFile = new GeoidFile(fileName,mnRow,mnCol,mdMaxLat,
					                   mdMinLat,mdStpLat,mdMinLng,mdMaxLng,mdStpLng);
		}
		catch (FileNotFoundException ex)
		{
			Log.e(TAG, "LoadGSBAFile Failed,Err: " + ex.getMessage().toString());
        	if(ScanStream!= null)
				try {
					ScanStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			return null;
		}
		catch (IOException e) {
			Log.e(TAG, "LoadGSBAFile Failed,Err: " + e.getMessage().toString());
        	if(ScanStream!= null)
				try {
					ScanStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}
		finally
		{	      	
            if(ScanStream!= null)
    			try {
    				ScanStream.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}

		}

		return geoidFile;
	}
	/*
	将OSGB文件信息封装到GeoidFile类中，并返回
	@param fileName 	文件名称
	*/
	public GeoidFile ScanOSGBInfo(String fileName)
	{
	    GeoidFile geoidFile=null;
	    String m_AppPath = TBDUtils.getGridEDirectory()+"/"+fileName;
		File pfile = new File(m_AppPath);
		if( pfile.exists() == false )
		{
			Log.e(TAG, "The GRD file don't exist!");
			return null;
		}
		
        double          mdMaxLat =0;
        double          mdMinLat =0;
        double          mdMinLng =0;
        double          mdMaxLng =0;
        double          mdStpLat =0;
        double          mdStpLng =0;
        int	     		mnRow    =0;
        int	     		mnCol    =0;
        // 实例化reader对象
        RandomAccessFile ScanOsgbStream = null;
		try {
			ScanOsgbStream = new RandomAccessFile(pfile, "r");
			String line = null;
			String[] strs = null;
			// 跳到以"1"开头的第一条数据行
			line = ScanOsgbStream.readLine();
	        while(line != null && !line.startsWith("1"))
	        {
	        	line = ScanOsgbStream.readLine();
	        }
	        
	        // 判断是否读到了文件最末尾
	        if(line == null)
	        {
	        	return null;
	        }
	        // Comma-separated with at least seven fields; field 1 is longitude and field 2
	        // latitude.
	        strs = line.split(",");
	        if(strs.length<7)
	        {
	        	return null;
	        }
	        mdMaxLat = Double.parseDouble(strs[2]);
	        mdMinLng = Double.parseDouble(strs[1]);
	        line = ScanOsgbStream.readLine();
	        strs = line.split(",");
	        if(strs.length<7)
	        {
	        	return null;
	        }
	        // The second line's longitude must parse as an integer; it is the next column's
	        // longitude, not a step width.
	        double dStep = Integer.parseInt(strs[1]);
	        long filesize=ScanOsgbStream.length();
        
	    	// Seeks and reads to the last line in the same way as ScanGSBAInfo.
	    	long nRowNum=filesize-1-ScanOsgbStream.getFilePointer();
	    	if(nRowNum>100)// 定位到文件末尾附近
	    	{
	    		nRowNum=nRowNum-100;
	    	}

	    	ScanOsgbStream.seek(nRowNum);
	    	line = ScanOsgbStream.readLine();
	        String str="";
	    	while( line != null )
	        {
	    		str=line;
	    		line = ScanOsgbStream.readLine();// 读到最后一行
	        }
	    	strs = str.split(",");	   
	    	if(strs.length<7)
	        {
	        	return null;
	        }
	    	// 最后一行的序号即数据点总数
	    	int  mnRowIndex=Integer.parseInt(strs[0]);
	    	// The last point supplies mdMinLat and mdMaxLng, and its first field is the point
	    	// count.
	    	mdMinLat =Double.parseDouble(strs[2]);
	    	mdMaxLng =Double.parseDouble(strs[1]);     
	   	
	        // Column intervals are the longitude span divided by the first-to-second longitude
	        // difference: minLng 110, second 111 and maxLng 115 give 5. With 36 points, 36/(5+1) =
	        // 6 node rows, so mnRow is 5.
	        mnCol = (int)((mdMaxLng-mdMinLng)/(dStep-mdMinLng));
	        mnRowIndex = mnRowIndex/(mnCol+1);
	        mnRowIndex = mnRowIndex-1;
	        mnRow = mnRowIndex;
	        mdStpLat = (mdMinLat - mdMaxLat)/mnRow;
	        mdStpLng = (mdMaxLng - mdMinLng)/mnCol;
	        geoidFile = new GeoidFile(fileName,mnRow,mnCol,mdMaxLat,
	        						 mdMinLat,mdStpLat,mdMinLng,mdMaxLng,mdStpLng);

		}
		catch (FileNotFoundException ex)
		{
			Log.e(TAG, "LoadOSGBFile Failed,Err: " + ex.getMessage().toString());
        	if(ScanOsgbStream!= null)
				try {
					ScanOsgbStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}   

			return null;
		}
		catch (IOException e) {
			Log.e(TAG, "LoadOSGBFile Failed,Err: " + e.getMessage().toString());
        	if(ScanOsgbStream!= null)
				try {
					ScanOsgbStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}
		finally
		{	      	
            if(ScanOsgbStream!= null)
    			try {
    				ScanOsgbStream.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}            

		}

		return geoidFile;

	}
}
