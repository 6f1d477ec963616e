/*
 * Holds one coordinate-system definition and stores it as a JSON file with the ".csd" extension,
 * named after the datum, in the coordinate-system directory. The definition is a projection, an
 * ellipsoid, the four-, seven- and ten-parameter transforms, a height-fitting model and geoid and
 * plane-grid file names, each with its own "use" flag. A shared Gson instance writes and reads
 * these files and converts JSON strings. Grid lookups go to the shared Geoid, GeoidEast and
 * GeoidNorth instances. Call InitGeoid or the Load methods before the GetGeoidH/GetGridE/GetGridN
 * queries.
 */
package com.garrobex.coordinate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garrobex.databases.EllipsoidParam;
import com.garrobex.databases.PreDefCoordSys;
import com.garrobex.utils.TBDUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Locale;

public class CoordinateSystemDatum implements Serializable {

	@Expose
	@SerializedName("CSD_NPP")
	private NativeProjectionParam mProjection;	//投影坐标参数

	@Expose
	@SerializedName("CSD_EP")
	private EllipsoidParam mEllipsoid = new EllipsoidParam("WGS84", 6.378137E06, 298.257223563, "WGS 84", 1);	//椭球参数

	@Expose
	@SerializedName("CSD_LP")
	private LocalParam mFourParm;	//4参数

	@Expose
	@SerializedName("CSD_HFP")
	private HeightFittingParam mHeightFittingParam;	//高程拟合参数

	@Expose
	@SerializedName("CSD_BP")
	private BursaParam mSevenParam;	//7参数

	@Expose
	@SerializedName("CSD_MP")
	private MolodenskyParam mMolodenskyParam;	//10参数
	private static final long serialVersionUID = -1098353111481040084L;

	private static Gson gson = new GsonBuilder().registerTypeAdapter(NativeProjectionParam.class, new NativeProjectionParamTypeAdapter()).create();

	//创建一个坐标系统文件保存
	public static boolean CreateDefaultCoordinateSys() {
		//文件是否存在，不存在就生成文件
		boolean rc = true;
		// The flag file lives in general file storage, not the coordinate-system directory. Once
		// created, it stops the default WGS84 file from being rebuilt, even if the user deletes
		// that file later.
		File geoidFile = new File(TBDUtils.getCoordinateSystemDirectory(), DEFAULT_WGS84_DATUM_NAME + CoordinateSystemFileExtension);
		File tmpFile = new File(TBDUtils.getFileStorageDirectory(), DEFAULT_WGS84_DATUM_NAME + ".defaultcreated.flag");
		// The file is created only when neither the flag nor the WGS84 file exists. In every other
		// case nothing is written and the method returns true.
		if (!tmpFile.exists() && !geoidFile.exists()) {
			try {
				// A failure to create the flag is ignored, so the default file is still written.
				// It will then be written again on each later call, until one of the two files
				// exists.
				tmpFile.createNewFile();
			} catch (Exception e) {
			}
			CoordinateSystemDatum dr = new CoordinateSystemDatum();
			dr.setmDautmName(DEFAULT_WGS84_DATUM_NAME);
			dr.setmEllipsoid(EllipsoidParam.WGS84);
			// Unlike the no-argument constructor, which passes 500000 as the fifth argument, the
			// default file stores 0 there.
			NativeProjectionParam prj = new NativeProjectionParam(ProjectionType.eTM, 0, 117, 0, 0, 1, true, true);
			dr.setmProjetion(prj);
			dr.setIsFourParamUse(false);
			LocalParam l = new LocalParam(0, 0, 0, 1);
			dr.setmFourParm(l);
			dr.setIsSevenParamUse(false);
			BursaParam x = new BursaParam(0, 0, 0, 0, 0, 0, 0);
			dr.setmSevenParam(x);
			dr.setIsTenParamUse(false);
			MolodenskyParam m = new MolodenskyParam(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
			dr.setmTenParam(m);
			dr.setIsHeightFittingParamUse(false);
			HeightFittingParam hp = new HeightFittingParam(0, 0, 0, 0, 0, 0);
			dr.setmHeightFittingParam(hp);
			// The result depends only on the write. The datum name set above becomes the file
			// name, "WGS84.csd".
			rc = SaveCoordinateSys(dr);
		}
		return rc;
	}


	public static boolean SavePreDefinedCoordinateSys(PreDefCoordSys dr) {
		FileWriter fw = null;
		// The predefined entry's value string is written to disk as it is, so that string must
		// already be the JSON form that LoadCoordinateSys parses.
		File tmpFile = new File(TBDUtils.getCoordinateSystemDirectory(), dr.GetCoordSysName() + CoordinateSystemFileExtension);
		try {
			// Any existing file of the same name is replaced, not merged.
			if(tmpFile.exists()) {
				tmpFile.delete();
			}
			tmpFile.createNewFile();
			fw = new FileWriter(tmpFile);

			fw.write(dr.GetCoordSysValue());
			fw.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void CleanGeoID() {
		Geoid.CreateInst().cleanDB();
	}

	public void CleanGridEast() {
		GeoidEast.CreateInst().cleanDB();
	}

	public void CleanGridNorth() {
		GeoidNorth.CreateInst().cleanDB();
	}

	/**
	 * Returns the shared static instance, creating an all-default one on first use. SetDatum can
	 * replace it later.
	 */
	public static CoordinateSystemDatum CreateInist() {
		if(mInist == null) {
			mInist = new CoordinateSystemDatum();
		}
		return mInist;
	}

	public static CoordinateSystemDatum GetCoordsysFromString(String coordsys) {
		CoordinateSystemDatum datum = new CoordinateSystemDatum();

		try {
			// On malformed JSON the exception is printed and the default-constructed datum is
			// returned. Any other exception from Gson propagates.
			datum = gson.fromJson(coordsys, CoordinateSystemDatum.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

		return datum;
	}


	public double GetGeoidH(double dLat, double dLong) {
		double dHeight = 0;
		// The extension of mGeoidName decides how the shared Geoid is queried. The isGRD flag is
		// set on that shared instance before every lookup, so it follows the current name and not
		// the setting left by an earlier call.
		if (mGeoidName.toLowerCase(Locale.ENGLISH).endsWith(".ggf")) {
			Geoid.CreateInst().isGRD = false;
			dHeight = Geoid.CreateInst().GetdH(dLat, dLong);
		} else if (mGeoidName.toLowerCase(Locale.ENGLISH).endsWith(".byn")) {
			Geoid.CreateInst().isGRD = true;
			// For ".byn" grids the degrees are passed in arc-seconds. For example, latitude 30.5
			// becomes 109800 and longitude 117 becomes 421200.
			dHeight = Geoid.CreateInst().GetdH(dLat * 3600, dLong * 3600);
		} else {
			Geoid.CreateInst().isGRD = true;
			dHeight = Geoid.CreateInst().GetdH(dLat, dLong);
		}
		return dHeight;
	}

	public double GetGridE(double dLat, double dLong) {
		double dHeight= 0;
		dHeight= GeoidEast.CreateInst().GetdH(dLat, dLong);
		return dHeight;

	}

	public double GetGridN(double dLat, double dLong) {
		double dHeight=0;
		dHeight= GeoidNorth.CreateInst().GetdH(dLat, dLong);
		return dHeight;
	}

	public void InitGeoid(String filepath) {
		// All three grids are set up from the same directory path, each with its own file name
		// from this datum.
		Geoid.CreateInst().InitGeoid(filepath, mGeoidName);
		GeoidNorth.CreateInst().InitGeoid(filepath, mPlaneNName);
		GeoidEast.CreateInst().InitGeoid(filepath, mPlaneEName);
	}

	//加载异常高程文件至GeoID中
	public boolean LoadGGFToGeoid() {
		// The loader is picked by a case-insensitive extension match, so "model.GGF" goes to
		// LoadGGFFile. A name with no listed extension loads nothing and returns false.
		if (mGeoidName.toLowerCase(Locale.ENGLISH).endsWith(".ggf")) {
			return Geoid.CreateInst().LoadGGFFile(mGeoidName);
		} else if (mGeoidName.toLowerCase(Locale.ENGLISH).endsWith(".grd")
				|| mGeoidName.toLowerCase(Locale.ENGLISH).endsWith(".gsf")) {
			return Geoid.CreateInst().LoadGRDFile(mGeoidName);
		} else if (mGeoidName.toLowerCase(Locale.ENGLISH).endsWith(".osgb")) {
			return Geoid.CreateInst().LoadOSGBFile(mGeoidName);
		} else if (mGeoidName.toLowerCase(Locale.ENGLISH).endsWith(".byn")) {
			return Geoid.CreateInst().LoadBYNFile(mGeoidName);
		} else if (mGeoidName.toLowerCase(Locale.ENGLISH).endsWith(".gtxa")) {
			return Geoid.CreateInst().LoadGTXAFile(mGeoidName);
		} else if (mGeoidName.toLowerCase(Locale.ENGLISH).endsWith(".mnt")) {
			return Geoid.CreateInst().LoadMNTFile(mGeoidName);
		} else if (mGeoidName.toLowerCase(Locale.ENGLISH).endsWith(".gri")) {
			return Geoid.CreateInst().LoadGRIFile(mGeoidName);
		}
		return false;
	}

	//加载GGF中文件至GeoidEast中
	public boolean LoadGGFToGridE() {
		// The east and north grids accept ".gsba" but not the geoid-only formats ".byn", ".gtxa",
		// ".mnt" or ".gri".
		if (mPlaneEName.toLowerCase(Locale.ENGLISH).endsWith(".ggf")) {
			return GeoidEast.CreateInst().LoadGGFFile(mPlaneEName);
		} else if (mPlaneEName.toLowerCase(Locale.ENGLISH).endsWith(".grd")
				|| mPlaneEName.toLowerCase(Locale.ENGLISH).endsWith(".gsf")) {
			return GeoidEast.CreateInst().LoadGRDFile(mPlaneEName);
		} else if (mPlaneEName.toLowerCase(Locale.ENGLISH).endsWith(".osgb")) {
			return GeoidEast.CreateInst().LoadOSGBFile(mPlaneEName);
		} else if (mPlaneEName.toLowerCase(Locale.ENGLISH).endsWith(".gsba")) {
			return GeoidEast.CreateInst().LoadGSBAFile(mPlaneEName);
		}

		return false;
	}

	//加载GGF文件至GridNorth中
	public boolean LoadGGFToGridN() {
		if (mPlaneNName.toLowerCase(Locale.ENGLISH).endsWith(".ggf")) {
			return GeoidNorth.CreateInst().LoadGGFFile(mPlaneNName);
		} else if (mPlaneNName.toLowerCase(Locale.ENGLISH).endsWith(".grd")
				|| mPlaneNName.toLowerCase(Locale.ENGLISH).endsWith(".gsf")) {
			return GeoidNorth.CreateInst().LoadGRDFile(mPlaneNName);
		} else if (mPlaneNName.toLowerCase(Locale.ENGLISH).endsWith(".osgb")) {
			return GeoidNorth.CreateInst().LoadOSGBFile(mPlaneNName);
		} else if (mPlaneNName.toLowerCase(Locale.ENGLISH).endsWith(".gsba")) {
			return GeoidNorth.CreateInst().LoadGSBAFile(mPlaneNName);
		}
		return false;
	}

	//加载一个坐标系统文件
	public static CoordinateSystemDatum LoadCoordinateSys(String crdsysName) {
		// A bare name gets the extension added, so "BJ54" opens "BJ54.csd". A missing file gives
		// null, not an exception.
		if (!crdsysName.endsWith(CoordinateSystemFileExtension))
			crdsysName += CoordinateSystemFileExtension;
		File file = new File(TBDUtils.getCoordinateSystemDirectory(), crdsysName);
		if (!file.exists())
			return null;
		//读取文件
		byte[] buffer = new byte[Long.valueOf(file.length()).intValue()];
		FileInputStream in = null;
		CoordinateSystemDatum outLtc = null;
		try {
			in = new FileInputStream(file);
			// The buffer is sized from file.length() converted to int, and a single read call
			// fills it.
			in.read(buffer);
			// The bytes are decoded with the platform default charset, as are the FileWriter
			// saves.
			String json = new String(buffer);
			outLtc = gson.fromJson(json, CoordinateSystemDatum.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
					// If closing the stream fails, the datum that was already parsed is discarded
					// and null is returned. A parse or read error also leaves outLtc as null.
					outLtc = null;
				}
			}
		}
		return outLtc;
	}

	//保存当前坐标系至文件中
	public static boolean SaveCoordinateSys(CoordinateSystemDatum dr) {
		FileWriter fw = null;
		// The file name comes from the datum name. Two datums with the same name overwrite each
		// other, and the default empty name gives the file ".csd".
		File tmpFile = new File(TBDUtils.getCoordinateSystemDirectory(), dr.getmDautmName() + CoordinateSystemFileExtension);
		try {
			if(tmpFile.exists()) {
				tmpFile.delete();
			}
			tmpFile.createNewFile();
			fw = new FileWriter(tmpFile);

			// Writes the same JSON that toGson returns, so LoadCoordinateSys and fromGson can read
			// it back.
			fw.write(gson.toJson(dr));
			fw.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static CoordinateSystemDatum fromGson(String json) {
		// Unlike GetCoordsysFromString, this lets a JsonSyntaxException propagate to the caller.
		return gson.fromJson(json, CoordinateSystemDatum.class);
	}

	public void SetDatum(CoordinateSystemDatum mInist) {
		// Although this is an instance method, it replaces the static instance that every
		// CreateInist caller gets.
		CoordinateSystemDatum.mInist = mInist;
	}

	public String getGeoidName() {
		return mGeoidName;
	}

	public String getPlaneEName() {
		return mPlaneEName;
	}

	public String getPlaneNName() {
		return mPlaneNName;
	}

	public String getmDautmName() {
		return mDautmName;
	}

	public EllipsoidParam getmEllipsoid() {
		return mEllipsoid;
	}

	public LocalParam getmFourParm() {
		return mFourParm;
	}

	public HeightFittingParam getmHeightFittingParam() {
		return mHeightFittingParam;
	}

	public NativeProjectionParam getmProjetion() {
		return mProjection;
	}

	public BursaParam getmSevenParam() {
		return mSevenParam;
	}

	public MolodenskyParam getmTenParam() {
		return mMolodenskyParam;
	}

	public boolean isGeoidUse() {
		return IsGeoidUse;
	}

	public boolean isIs35ParamUse() {
		return Is35ParamUse;
	}

	public boolean isIsFourParamUse() {
		return IsFourParamUse;
	}

	public boolean isIsHeightFittingParamUse() {
		return IsHeightFittingParamUse;
	}

	public boolean isIsSevenParamUse() {
		return IsSevenParamUse;
	}

	public boolean isIsTenParamUse() {
		return IsTenParamUse;
	}

	public boolean isPlaneEUse() {
		return IsPlaneEUse;
	}

	public boolean isPlaneNUse() {
		return IsPlaneNUse;
	}

	public void setGeoidName(String geoid) {
		this.mGeoidName = geoid;
	}

	public void setIs35ParamUse(boolean is35ParamUse) {
		this.Is35ParamUse = is35ParamUse;
	}

	public void setIsFourParamUse(boolean isFourParamUse) {
		this.IsFourParamUse = isFourParamUse;
	}

	public void setIsGeoidUse(boolean isGeoidUse) {
		this.IsGeoidUse = isGeoidUse;
	}

	public void setIsHeightFittingParamUse(boolean isHeightFittingParam) {
		this.IsHeightFittingParamUse = isHeightFittingParam;
	}

	public void setIsPlaneEUse(boolean isPlaneEUse) {
		this.IsPlaneEUse = isPlaneEUse;
	}

	public void setIsPlaneNUse(boolean isPlaneNUse) {
		this.IsPlaneNUse = isPlaneNUse;
	}

	public void setIsSevenParamUse(boolean isSevenParamUse) {
		this.IsSevenParamUse = isSevenParamUse;

	}

	public void setIsTenParamUse(boolean isTenParamUse) {
		this.IsTenParamUse = isTenParamUse;

	}

	public void setPlaneEName(String spncsGeoidNPath) {
		this.mPlaneEName = spncsGeoidNPath;
	}

	public void setPlaneNName(String spncsGeoidEPath) {
		this.mPlaneNName = spncsGeoidEPath;
	}

	public void setmDautmName(String mDautmName) {
		this.mDautmName = mDautmName;
	}

	public void setmEllipsoid(EllipsoidParam mEp) {
		this.mEllipsoid = mEp;
	}

	public void setmFourParm(LocalParam mLp) {
		this.mFourParm = mLp;
	}

	public void setmHeightFittingParam(HeightFittingParam mHp) {
		this.mHeightFittingParam = mHp;
	}

	public void setmProjetion(NativeProjectionParam mP) {
		this.mProjection = mP;
	}

	public void setmSevenParam(BursaParam mLp) {
		this.mSevenParam = mLp;
	}

	public void setmTenParam(MolodenskyParam mLp) {
		this.mMolodenskyParam = mLp;
	}

	/**
	 * This static instance is shared by all callers. Gson does not serialize it.
	 */
	public static CoordinateSystemDatum mInist;
	/**
	 * Every file name passes through this suffix, in save, predefined save, load and the default
	 * file.
	 */
	public static final String CoordinateSystemFileExtension = ".csd"; //配置文件扩展
	//4参数使用标记
	@Expose
	@SerializedName("CSD_USE4P")
	private boolean IsFourParamUse = false;
	@Expose
	@SerializedName("CSD_USE7P")
	//7参数使用标记
	private boolean IsSevenParamUse = false;
	@Expose
	@SerializedName("CSD_USE10P")
	private boolean IsTenParamUse = false; //10参数使用标记
	@Expose
	@SerializedName("CSD_USE35P")
	private boolean Is35ParamUse = false; //35参数使用标记
	@Expose
	@SerializedName("CSD_USEHP")
	private boolean IsHeightFittingParamUse = false;	//高程拟合参数使用标记
	@Expose
	@SerializedName("CSD_USEGEOID")
	private boolean IsGeoidUse = false; //Geoid参数使用标记
	@Expose
	@SerializedName("CSD_USEPLANEN")
	//Geoid文件使用标记
	private boolean IsPlaneNUse = false;
	@Expose
	@SerializedName("CSD_USEPLANEE")
	private boolean IsPlaneEUse = false;
	@Expose
	@SerializedName("CSD_NAME")
	private String mDautmName = "";
	@Expose
	@SerializedName("CSD_GEOIDNAME")
	private String mGeoidName = "";
	@Expose
	@SerializedName("CSD_PLANENNAME")
	private String mPlaneNName = "";
	@Expose
	@SerializedName("CSD_PLANEENAME")
	private String mPlaneEName = "";

	public static final String DEFAULT_WGS84_DATUM_NAME = "WGS84";	//默认文件名

	public static final String DEFAULT_BJ54_DATUM_NAME = "BJ54";	//默认文件名

	public static final String DEFAULT_CGS2000_DATUM_NAME = "CGCS2000";	//默认文件名

	/**
	 * Plain geographic WGS84 definition in PROJ.4 syntax.
	 */
	public static final String DEFAULT_DATUM_PROJ4_TEXT = "+proj=latlong +datum=WGS84";
	/**
	 * Format template: the %s takes the central meridian through String.format. For example, "117"
	 * gives "+lon_0=117".
	 */
	public static final String DEFAULT_DATUM_MERC_PROJ4_TEXT = "+proj=tmerc +lon_0=%s +k=1 +x_0=0 +y_0=0 +ellps=WGS84 +datum=WGS84 +units=m +no_defs";

	/**
	 * Gson calls this no-argument constructor before filling fields, so any key missing from a
	 * file keeps the defaults set here. The ellipsoid default comes from its field initializer,
	 * WGS84.
	 */
	public CoordinateSystemDatum() {
		mProjection = new NativeProjectionParam(ProjectionType.eTM, 0, 117, 0, 500000, 1, true, true);
		mFourParm = new LocalParam(0, 0, 0, 1);
		mHeightFittingParam = new HeightFittingParam(0, 0, 0, 0, 0, 0);
		mSevenParam = new BursaParam(0, 0, 0, 0, 0, 0, 0);
		mMolodenskyParam = new MolodenskyParam(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		IsSevenParamUse = false;
		IsFourParamUse = false;
		IsTenParamUse = false;
		IsHeightFittingParamUse = false;
		IsGeoidUse = false;
		IsPlaneNUse = false;
		IsPlaneEUse = false;
		Is35ParamUse=false;
	}


	public String toGson() {
		return gson.toJson(this);
	}

	public String toProj4Text() {
		// Builds the PROJ.4 string from the projection text, then the ellipsoid, then the
		// seven-parameter and ten-parameter terms for whichever flags are set. Both are added if
		// both flags are true. The four-parameter, height-fitting and grid settings do not appear.
		String txt = mProjection.toProj4Text() + mEllipsoid.toProj4Text();
		if (IsSevenParamUse) {
			txt += mSevenParam.toProj4Text();
		}
		if (IsTenParamUse) {
			txt += mMolodenskyParam.toProj4Text();
		}
		txt += " +units=m +no_defs";
		return txt;
	}

	public String toProjectionText() {
		// Same as toProj4Text but with no datum-shift terms, whatever the flags are.
		String txt = mProjection.toProj4Text() + mEllipsoid.toProj4Text();
		txt += " +units=m +no_defs";
		return txt;
	}
}
