/*
 * Stores a 3D position as three doubles: latitude or X, longitude or Y, then height or Z. It
 * formats these values as text, converts them to JTS Coordinate, osmdroid GeoPoint and proj4j
 * ProjCoordinate, and parses strings that carry hemisphere letters. Several accessors replace
 * out-of-range values with 0 instead of failing. The JTS and proj4j conversions put longitude in x
 * and latitude in y, and the matching constructors swap them back, so a round trip keeps the
 * order.
 */
package com.garrobex.constants;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.UnitUtilities;
import com.vividsolutions.jts.geom.Coordinate;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

import org.locationtech.proj4j.ProjCoordinate;
import org.osmdroid.util.GeoPoint;

public class Position3d implements Serializable, Cloneable {
	private static final long serialVersionUID = 7204813187475904892L;
	@Expose
	@SerializedName("PositionValues") protected final double[] mPos = new double[3];
	
	public String Height2String() {
		double tmp = mPos[2];
		return String.format(Locale.ENGLISH,"%.4f", tmp);
	}
	
	public String Lat2String() {
		// Outside ±90 this returns the bare text "0.0", with no hemisphere letter.
		if((mPos[0] > 90.0)|| (mPos[0]< -90.0))
			return "0.0";
		else {
			double tmp = mPos[0];
			if (tmp >= 0)
				return String.format(Locale.ENGLISH,"%.9fN", Math.abs(tmp));
			else
				return String.format(Locale.ENGLISH,"%.9fS", Math.abs(tmp));
		}
	}

	public String Lon2String() {
		if((mPos[1] > 180.0)|| (mPos[1]< -180.0))
			return "0.0";
		else {
			double tmp = mPos[1];
			if (tmp >= 0)
				return String.format(Locale.ENGLISH,"%.9fE", Math.abs(tmp));
			else
				return String.format(Locale.ENGLISH,"%.9fW", Math.abs(tmp));
		}
	}
	
	public Coordinate ToCoordinate() {
		// Passes getY (longitude) as x and getX (latitude) as y; the Coordinate constructor below
		// reverses this.
		return new Coordinate(getY(), getX(), getZ());
	}
	
	public GeoPoint ToGeoPoint() {
		// 85.05112877980658 is the Web Mercator latitude limit. A position beyond it, or beyond
		// ±180 longitude, maps to (0, 0, 0) instead of an invalid map point.
		if((mPos[0] > 85.05112877980658)|| (mPos[0]< -85.05112877980658) || (mPos[1] > 180.0)|| (mPos[1]< -180.0))
			return new GeoPoint(0.0, 0.0,0.0);
		else
			return new GeoPoint(mPos[0], mPos[1], mPos[2]);
	}
	// Converts the position to GCJ-02 coordinates.
	public GeoPoint ToMarsGeoPoint() {
		double dLat=getLat();
		double dLon=getLon();
		Double [] gcj02= new Double[2];
		// AndroidUtil.getGCJ02 fills the array with latitude at 0 and longitude at 1. Its inputs
		// come from getLat and getLon, which have already turned out-of-range values into 0.
		AndroidUtil.getGCJ02(gcj02, dLat, dLon);
		dLat= gcj02[0];
		dLon= gcj02[1];
		if((dLat > 85.05112877980658)|| (dLat< -85.05112877980658) || (dLon > 180.0)|| (dLon< -180.0))
			return new GeoPoint(0.0, 0.0,0.0);
		else
			return new GeoPoint(dLat, dLon, mPos[2]);
	}
	public ProjCoordinate ToProjCoordinate() {
		// Longitude goes in x and latitude in y. The clamped getters are used, so a latitude of 87
		// becomes 0 here.
		return new ProjCoordinate(getLon(), getLat(), getHeight());
	}
	
	public String X2String() {
		double tmp = mPos[0];
		if (tmp >= 0)
			return String.format(Locale.ENGLISH,"%.4f", tmp);
		else
			return String.format(Locale.ENGLISH,"%.4f", tmp);
	}

	public String Y2String() {
		double tmp = mPos[1];
		if (tmp >= 0)
			return String.format(Locale.ENGLISH,"%.4f", tmp);
		else
			return String.format(Locale.ENGLISH,"%.4f", tmp);
	}
	
	public double getHeight() {
		return mPos[2];
	}

	public double getLat() {
		// Clamps at the Mercator limit, not at 90. A latitude of 87.0 therefore returns 0.0 here,
		// although Lat2String still prints it.
		if((mPos[0] > 85.05112877980658)|| (mPos[0]< -85.05112877980658))
			return 0.0;
		else
			return mPos[0];
	}

	public double getLon() {
		return ((mPos[1] > 180.0)|| (mPos[1]< -180.0))?0.0:mPos[1];
	}
	
	public double[] getValues() {
		// Returns a copy, so changes the caller makes do not reach this position.
		return Arrays.copyOf(mPos, mPos.length);
	}

	public double getX() {
		return mPos[0];
	}

	public double getY() {
		return mPos[1];
	}

	public double getZ() {
		return mPos[2];
	}
	
	/**
	 * Null or empty input gives "0.0". "31.5N" gives "31.5". "31.5S" with a trailing S gives
	 * "-31.5", and "S31.5" gives "-31.5" because the S is replaced in place. N is checked first.
	 */
	public String latLetterToSign(String strLat) {
		String strLatReal="0.0";
		if (!TextUtils.isEmpty(strLat)) {
			strLatReal=strLat;
			if(strLat.contains("N")) {
				strLatReal=strLatReal.replace("N", "");
			}
			else if(strLat.contains("S")) {
				if(strLatReal.indexOf("S")== (strLatReal.length()-1)) {
					strLatReal=strLatReal.replace("S", "");
					strLatReal = "-" + strLatReal;
				}
				else
					strLatReal=strLatReal.replace("S", "-");
			}
		}
		return strLatReal;
	}
	
	/**
	 * Follows the same rules as latLetterToSign with E and W; for example "121.0W" gives "-121.0".
	 */
	public String lonLetterToSign(String strLon) {
		String strLonReal="0.0";
		if (!TextUtils.isEmpty(strLon)) {
			strLonReal=strLon;
			if(strLon.contains("E")) {
				strLonReal=strLonReal.replace("E", "");
			}
			else if(strLon.contains("W")) {
				if(strLonReal.indexOf("W")== (strLonReal.length()-1)) {
					strLonReal=strLonReal.replace("W", "");
					strLonReal = "-" + strLonReal;
				}
				else
					strLonReal=strLon.replace("W", "-");
			}
		}
		return strLonReal;
	}
	
	public Position3d setValues(double x, double y, double z) {
		mPos[0] = x;
		mPos[1] = y;
		mPos[2] = z;

		return this;
	}

	public Double strLat2Double(String strLat) {
		Double dLat=0.0;
		if (!TextUtils.isEmpty(strLat)) {
			strLat=latLetterToSign(strLat);
			// Double.valueOf throws NumberFormatException if the text left after the letter is
			// removed is not a number.
			dLat=Double.valueOf(strLat);
		}
		return dLat;
	}
	
	public Double strLon2Double(String strLon) {
		Double dLon=0.0;
		if (!TextUtils.isEmpty(strLon)) {
			strLon=lonLetterToSign(strLon);
			dLon=Double.valueOf(strLon);
		}
		return dLon;
	}

	public String toString() {
		return String.format(Locale.ENGLISH, "[%.9f,%.9f,%.3f]",
				mPos[0], mPos[1], mPos[2]);
	}
	
	@Override
	public Position3d clone() {
		// Goes through the copy constructor, so the clone gets its own array and does not share
		// mPos.
		return new Position3d(this);
	}

	public void getValues(double[] outParam) {
		if (outParam.length != mPos.length) {
			mPos[0] = 0.0;
			mPos[1] = 0.0;
			mPos[2] = 0.0;
		}
		System.arraycopy(mPos, 0, outParam, 0, mPos.length);
	}

	public String Height2String(LengthUnit unit, Context context) {
		double tmp = mPos[2];
		String strUnit = "";
		if(context != null)
			strUnit = context.getString(unit.getNameResId());
		// The value is converted through UnitUtilities.LengthConvert. The unit's name is appended
		// only when a context is given; with null, the number is returned alone.
		return String.format(Locale.ENGLISH,"%.4f", UnitUtilities.LengthConvert(tmp, unit)) + strUnit;
	}

	public String X2String(LengthUnit unit, Context context) {
		double tmp = mPos[0];
		String strUnit = "";
		if (context != null)
			strUnit = context.getString(unit.getNameResId());
		if (tmp >= 0)
			return String.format(Locale.ENGLISH,"%.4f", UnitUtilities.LengthConvert(tmp, unit)) + strUnit;
		else
			return String.format(Locale.ENGLISH,"%.4f",
					UnitUtilities.LengthConvert(tmp, unit)) + strUnit;
	}

	public String Y2String(LengthUnit unit, Context context) {
		double tmp = mPos[1];
		String strUnit = "";
		if (context != null)
			strUnit = context.getString(unit.getNameResId());
		if (tmp >= 0) {
			return String.format(Locale.ENGLISH,"%.4f",
					UnitUtilities.LengthConvert(tmp, unit)) + strUnit;
		} else {
			return String.format(Locale.ENGLISH,"%.4f",
					UnitUtilities.LengthConvert(tmp, unit)) + strUnit;
		}
	}
	
	public Position3d() {
		// The three elements are set to zero explicitly; a new double array already holds zeros.
		mPos[1] = mPos[2] = mPos[0] = 0.0;
	}

	public Position3d(Position3d position) {
		this();
		setValues(position);
	}
	
	public Position3d(Coordinate coord) {
		this();
		// JTS keeps longitude in x and latitude in y, so y is stored as latitude.
		setValues(coord.y, coord.x, coord.z);
	}
	public Position3d(ProjCoordinate projCoord) {
		this();
		setValues(projCoord.y, projCoord.x, projCoord.z);
	}
	public Position3d(double[] value) {
		this();
		setValues(value);
	}
	public Position3d(double x, double y, double z) {
		this();
		setValues(x, y, z);
	}

	public Position3d setValues(double[] values) {
		// A wrong-length array does not throw; it zeroes the position. For example, {31.0, 121.0}
		// gives [0, 0, 0].
		if (values.length != mPos.length) {
			mPos[0] = 0.0;
			mPos[1] = 0.0;
			mPos[2] = 0.0;
		}
		else
			System.arraycopy(values, 0, mPos, 0, mPos.length);

		return this;
	}

	public Position3d setValues(Position3d position) {
		// Reads the other instance's private array directly, with the same length check as above.
		setValues(position.mPos);
		return this;
	}

	public String Lat2String(CoordFormat format) {
		if((mPos[0] > 90.0)|| (mPos[0]< -90.0))
			return "0.0";
		else{
			double tmpLat = mPos[0];
			// CF_DM and CF_DMS go through Deg2Dm and Deg2Dms with true, which marks latitude; any
			// other format falls back to decimal degrees with N or S.
			switch (format) {
			case CF_DM:
				String tmpStrDm = new Deg2Dm(tmpLat).toString(tmpLat, true);
				return tmpStrDm;
			case CF_DMS:
				String tmpStrDms = new Deg2Dms(tmpLat).toString(tmpLat, true);
				return tmpStrDms;
			default:
				return Lat2String();
			}	
		}		
	}
	
	public String Lon2String(CoordFormat format) {
		if((mPos[1] > 180.0)|| (mPos[1]< -180.0))
			return "0.0";
		else{
			double tmpLon = mPos[1];
			switch (format) {
			case CF_DM:
				// false marks longitude in the Deg2Dm and Deg2Dms output; other formats fall back
				// to decimal degrees with E or W.
				String tmpStrDm = new Deg2Dm(tmpLon).toString(tmpLon, false);
				return tmpStrDm;
			case CF_DMS:
				String tmpStrDms = new Deg2Dms(tmpLon).toString(tmpLon, false);
				return tmpStrDms;
			default:
				return Lon2String();
			}
		}		
	}
}
