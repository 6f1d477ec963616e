/*
 * Provides typed read and write access to one named settings store, inherited from
 * AbstractPreferenceConfig, with each setting addressed by a KEY_ constant. Enum settings are
 * stored as their toString names and read back with valueOf. Antenna height types are stored as
 * integer index ids instead. Each getter passes a default that is used when the key has no value.
 * createDefaultFile writes an XML file holding defaults for only part of the keys, and creatInist
 * hands out one shared instance, rebuilding it while mXmlFile is null.
 */
package com.garrobex.config;

import com.garrobex.constants.AntHeightType;
import com.garrobex.constants.AreaUnit;
import com.garrobex.constants.CoordFormat;
import com.garrobex.constants.CoordOrder;
import com.garrobex.constants.LanguageType;
import com.garrobex.constants.LengthUnit;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SystemConfig extends AbstractPreferenceConfig {

	private final static  String  SHARED_PREFS_NAME = "SystemConfig";
	
	/**
	 * Shared instance returned by creatInist; it is replaced whenever its mXmlFile is null.
	 */
	private static SystemConfig mInist = null;
	
	public final static String KEY_CAD_BK = "cad_bk_color";
	/*Coordinate pattern key; it is not written to the default config file.*/
	public final static String KEY_COORD_PAT = "coord_pat";
	
	public final static String KEY_COORD_FORMAT = "coord_format";
	public final static String KEY_COORD_ORDER  = "coord_order";
	public final static String KEY_LENGTH_UNIT = "length_unit";
	public final static String KEY_AREA_UNIT = "area_unit";
	public final static String KEY_ZONE       = "zone";
	public final static String KEY_NORMALLY_ON = "normally_on";
	public final static String KEY_UPDATE_CHECK = "update_check"; // Check for updates
	public final static String KEY_LANGUAGE   = "language";
	public final static String KEY_RECENT_CAD = "recent_cadfile";
	public final static String KEY_ANT_HEIGHT = "ant_height";
	public final static String KEY_SHUTDOWN_QUIT     = "shutdown_quit";
	public final static String KEY_ANT_HEIGHT_TYPE = "ant_height_type";
	public final static String KEY_STATIC_ANT_HEIGHT = "static_ant_height";
	public final static String KEY_STATIC_ANT_HEIGHT_TYPE = "static_ant_height_type";
	public final static String KEY_LOCATION_SHARING = "location_sharing";
	public final static String KEY_ANT_TYPE = "ant_type";
	public final static String KEY_PROJECT_PAT = "proj_pat";
	public final static String KEY_POLEHEIGHT = "pole_height";
	
	/**
	 * These defaults are public static and not final, so code elsewhere can change what the
	 * getters fall back to and what createDefaultFile writes.
	 */
	public static CoordFormat DEFAULT_COORD_FORMAT = CoordFormat.CF_D;
	public static CoordOrder DEFAULT_COORD_ORDER = CoordOrder.CR_NEH;
	public static LengthUnit DEFAULT_LENGTH_UNIT = LengthUnit.LU_M;
	public static AreaUnit DEFAULT_AREA_UNIT = AreaUnit.AU_SQUARE_M;
	public static boolean DEFAULT_NORMALLY_ON = false;
	public static boolean DEFAULT_UPDATE_CHECK= true;
	/**
	 * Offset in minutes, positive east: 480 minutes is 8 hours, which getZoneTimeStr shows as
	 * "GMT+8".
	 */
	public static int DEFAULT_ZONE_MINUTE= 480;
	public static LanguageType DEFAULT_LANGUAGE = LanguageType.LT_AUTO;
	public static boolean DEFAULT_LOCATION_SHARING = false;
	public static float DEFAULT_ANT_HEIGHT = 0.0f;
	public static String DEFAULT_ANT_TYPE = "";
	public static boolean DEFAULT_SHUTDOWN_QUIT = false;
	
	/**
	 * Ordinary and static antenna heights use separate type defaults (AHT_G and AHT_S), both
	 * stored by getIndexId.
	 */
	public static AntHeightType DEFAULT_ANT_HEIGHT_TYPE = AntHeightType.AHT_G;
	public static AntHeightType STATIC_DEFAULT_ANT_HEIGHT_TYPE = AntHeightType.AHT_S;
	
	
	/**
	 * Kept only in this object and never passed to put/get, so it is lost when creatInist replaces
	 * the instance.
	 */
	private float  mAntRealVerticalHeight = 0.0f;
	private float  mPoleHeight = 0.0f;
	
	public SystemConfig(){
		super(SHARED_PREFS_NAME);
	}
	
	/**
	 * Callers share this instance instead of constructing their own.
	 */
	public static SystemConfig creatInist(){
		if( mInist == null ){
			mInist = new SystemConfig();
		}
		
		// If the inherited mXmlFile is null, for example after createDefaultFile failed and
		// cleared it, the cached instance is dropped and a new one is built on every call until
		// one ends up with a file.
		if( mInist != null && mInist.mXmlFile == null ){
			mInist  = new SystemConfig();
		}
		return mInist;
	}

	@Override
	protected boolean createDefaultFile() {
		try {
			// Without a target file there is nothing to write, so this reports failure without
			// building a document.
			if( mXmlFile == null )
				return false;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringElementContentWhitespace(false);

			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();
			
			Element root = doc.createElement("Config");
			doc.appendChild(root);
			
			// Only nine keys are written here; coord_order, update_check, location_sharing, the
			// static antenna keys, pole height, CAD colour and recent file stay absent, so their
			// getters return the code defaults.
			Element coord_format = doc.createElement(KEY_COORD_FORMAT);
			coord_format.setTextContent(DEFAULT_COORD_FORMAT.toString());
			root.appendChild(coord_format);
			
			Element length_unit = doc.createElement(KEY_LENGTH_UNIT);
			length_unit.setTextContent(DEFAULT_LENGTH_UNIT.toString());
			root.appendChild(length_unit);
			
			Element area_unit  = doc.createElement(KEY_AREA_UNIT);
			area_unit.setTextContent(DEFAULT_AREA_UNIT.toString());
			root.appendChild(area_unit);
			
			Element zone = doc.createElement(KEY_ZONE);
			// Values are written as text: the zone as "480", the booleans as "false".
			zone.setTextContent(""+DEFAULT_ZONE_MINUTE);
			root.appendChild(zone);
			
			Element normally_on = doc.createElement(KEY_NORMALLY_ON);
			normally_on.setTextContent(""+DEFAULT_NORMALLY_ON);
			root.appendChild(normally_on);
			
			Element language = doc.createElement(KEY_LANGUAGE);
			language.setTextContent(DEFAULT_LANGUAGE.toString());
			root.appendChild(language);

			Element antType = doc.createElement(KEY_ANT_TYPE);
			antType.setTextContent(DEFAULT_ANT_TYPE);
			root.appendChild(antType);
			
			Element antHeightType = doc.createElement(KEY_ANT_HEIGHT_TYPE);
			// The type is written as its integer index id, matching how getAntHeightType reads it
			// with getInt.
			antHeightType.setTextContent(""+DEFAULT_ANT_HEIGHT_TYPE.getIndexId());
			root.appendChild(antHeightType);
			
			Element antValue = doc.createElement(KEY_ANT_HEIGHT);
			antValue.setTextContent(""+DEFAULT_ANT_HEIGHT);
			root.appendChild(antValue);

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			DOMSource source = new DOMSource(doc);
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// The stream is opened only after the whole document is built, so errors while
			// building leave an existing file untouched.
			PrintWriter pw = new PrintWriter(new FileOutputStream(mXmlFile));
			StreamResult result = new StreamResult(pw);
			transformer.transform(source, result);
			pw.close();
		} catch (Exception e) {
			// Any failure, from parsing setup to writing, clears mXmlFile, which makes the next
			// creatInist call build a fresh instance.
			mXmlFile = null;
			return false;
		}
		return true;
	}
	
	public boolean setAntHeight(float value){
		return putFloat(KEY_ANT_HEIGHT , value);
	}
	
	public float getAntHeight(){
		return getFloat(KEY_ANT_HEIGHT , DEFAULT_ANT_HEIGHT);
	}
	
	//getter
	public AntHeightType getAntHeightType(){
		// Reads the stored index id and maps it back with AntHeightType.valueOf(int), the reverse
		// of setAntHeightType.
		int typeid = getInt(KEY_ANT_HEIGHT_TYPE , DEFAULT_ANT_HEIGHT_TYPE.getIndexId());
		return AntHeightType.valueOf(typeid);
	}
	
	public float getAntRealVerticalHeight(){
		return mAntRealVerticalHeight;
	}
	public String getAntType(){
		return getString(KEY_ANT_TYPE , DEFAULT_ANT_TYPE);
	}
	//setter
	public boolean setAntHeightType(AntHeightType type){
		return putInt(KEY_ANT_HEIGHT_TYPE, type.getIndexId());
	}
	
	public void setAntRealVerticalHeight(float value){
		mAntRealVerticalHeight = value;
	}
	public boolean setAntType(String antType){
		return putString(KEY_ANT_TYPE , antType);
	}

	
	//getter
	public AreaUnit  getAreaUnit(){
		// The stored string must be in the form produced by setAreaUnit, which uses toString, so
		// it can be fed back to valueOf.
		return AreaUnit.valueOf(getString(KEY_AREA_UNIT , DEFAULT_AREA_UNIT.toString()));
	}
	
	/**
	 * Defaults to 0 when no colour has been stored; this key is not in the default file.
	 */
	public Integer getCadBk(){
		return getInt(KEY_CAD_BK , 0);
	}
	
	public CoordFormat  getCoordFormat(){
		return CoordFormat.valueOf(getString(KEY_COORD_FORMAT, DEFAULT_COORD_FORMAT.toString()));
	}
	
	public CoordOrder getCoordOrder(){
		return CoordOrder.valueOf(getString(KEY_COORD_ORDER, DEFAULT_COORD_ORDER.toString()));
	}
	
	public String   getCoordPat(){
		return getString(KEY_COORD_PAT , "");
	}
	
	public LanguageType  getLanguageType(){
		return LanguageType.valueOf(getString(KEY_LANGUAGE, DEFAULT_LANGUAGE.toString()));
	}
	
	public LengthUnit getLengthUnit(){
		return LengthUnit.valueOf(getString(KEY_LENGTH_UNIT, DEFAULT_LENGTH_UNIT.toString()));
	}
	
	public boolean  getLocationSharing(){
		return getBoolean(KEY_LOCATION_SHARING , DEFAULT_LOCATION_SHARING);
	}
	
	public boolean  getNormallyOn(){
		return getBoolean(KEY_NORMALLY_ON , DEFAULT_NORMALLY_ON);
	}
	
	public float getPoleHeight(){
		// -1000 marks a missing pole height: if none was stored, or exactly -1000 was stored, the
		// ordinary antenna height is returned instead, so with no pole height set and an antenna
		// height of 1.8 the result is 1.8.
		float height = getFloat(KEY_POLEHEIGHT,-1000);
		if(height == -1000){
			return getAntHeight();
		}
		else {
			return height;
		}
	}
	
	public String getPrjPat(){
		return getString(KEY_PROJECT_PAT , "");
	}
	
	public String getRecentCad(){
		return getString(KEY_RECENT_CAD , "");
	}
	
	public boolean getShutdownQuit(){
		return getBoolean(KEY_SHUTDOWN_QUIT , DEFAULT_SHUTDOWN_QUIT);
	}
	
	public float getStaticAntHeight(){
		return getFloat(KEY_STATIC_ANT_HEIGHT , DEFAULT_ANT_HEIGHT);
	}
	
	public AntHeightType getStaticAntHeightType(){
		int typeid = getInt(KEY_STATIC_ANT_HEIGHT_TYPE , STATIC_DEFAULT_ANT_HEIGHT_TYPE.getIndexId());
		return AntHeightType.valueOf(typeid);
	}
	
	public boolean getUpdateCheck(){
		return getBoolean(KEY_UPDATE_CHECK , DEFAULT_UPDATE_CHECK);
	}
	
	public Integer getZoneTime(){
		return getInt(KEY_ZONE, DEFAULT_ZONE_MINUTE);
	}
	/**
	 * Builds a GMT label from the stored minute offset, splitting its absolute value into hours
	 * and minutes.
	 */
	public String getZoneTimeStr(){
		int mins = getZoneTime();

		// Example: 330 gives min 30 and hour 5; -210 gives min 30 and hour 3, with the sign
		// restored by the branch below.
		int min = Math.abs(mins) % 60;      //minutes part
		int hour = (Math.abs(mins) / 60);   // hours part
		if (mins >= 0)
		{
			// Only an offset of exactly 0 gives plain "GMT"; whole hours drop the minutes, as in
			// 480 to "GMT+8", and other offsets use two digits each, as in 330 to "GMT+05:30".
			if (hour == 0 && min == 0)
				return String.format( Locale.ENGLISH, "GMT");
			if (min ==0)
				return String.format(Locale.ENGLISH,  "GMT+%d", hour);
			return String.format(Locale.ENGLISH,  "GMT+%02d:%02d", hour, min);
		}
		else  // time zone minutes are less than 0
		{
			// Here mins is never 0, so there is no "GMT-0" case; -300 gives "GMT-5" and -210 gives
			// "GMT-03:30".
			if (min ==0)
				return String.format(Locale.ENGLISH,  "GMT-%d", hour);
			return String.format(Locale.ENGLISH, "GMT-%02d:%02d", hour, min);

		}
	}
	
	//setter
	public boolean setAreaUnit(AreaUnit areaUnit){
		return putString(KEY_AREA_UNIT, areaUnit.toString());
	}
	
	public boolean seCoordPat(String coordPat){
		return putString(KEY_COORD_PAT , coordPat);
	}
	
	public boolean setCadBk(Integer color){
		return putInt(KEY_CAD_BK , color);
	}
	
	public boolean setCoordFormat(CoordFormat fmt){
		return putString(KEY_COORD_FORMAT , fmt.toString());
	}
	
	public boolean setCoordOrder(CoordOrder order){
		return putString(KEY_COORD_ORDER , order.toString());
	}
	
	public boolean setLanguageType(LanguageType lang){
		return putString(KEY_LANGUAGE, lang.toString());
	}
	
	public boolean setLengthUnit(LengthUnit unit){
		return putString(KEY_LENGTH_UNIT, unit.toString());
	}
	
	public boolean setLocationSharing(boolean shareLoc){
		return putBoolean(KEY_LOCATION_SHARING , shareLoc);
	}
	
	public boolean setNormallyOn(boolean normallyOn){
		return putBoolean(KEY_NORMALLY_ON, normallyOn);
	}
	
	/**
	 * Unlike the other setters it returns nothing; after this call getPoleHeight returns the
	 * stored value unless it equals -1000.
	 */
	public void setPoleHeight(float poleHeight){
		putFloat(KEY_POLEHEIGHT,poleHeight);
		mPoleHeight = poleHeight;
	}
	
	public boolean sePrjPat (String prjPat){
		return putString(KEY_PROJECT_PAT , prjPat);
	}
	
	public boolean setRecentCad(String recentCadFile){
		return putString(KEY_RECENT_CAD , recentCadFile);
	}
	
	
	public boolean setShutdownQuit(boolean isShutdownQuit){
		return putBoolean(KEY_SHUTDOWN_QUIT , isShutdownQuit);
	}
	
	/**
	 * Uses its own key, apart from KEY_ANT_HEIGHT, though both fall back to DEFAULT_ANT_HEIGHT
	 * when unset.
	 */
	public boolean setStaticAntHeight(float value){
		return putFloat(KEY_STATIC_ANT_HEIGHT , value);
	}
	
	public boolean setStaticAntHeightType(AntHeightType type){
		return putInt(KEY_STATIC_ANT_HEIGHT_TYPE, type.getIndexId());
	}
	
	public boolean setUpdateCheck(boolean isUpdateCheck){
		return putBoolean(KEY_UPDATE_CHECK , isUpdateCheck);
	}
	
	/**
	 * Takes a minute offset, the same unit that getZoneTimeStr formats.
	 */
	public boolean setZoneTime(Integer zoneTime){
		return putInt(KEY_ZONE , zoneTime);
	}
}
