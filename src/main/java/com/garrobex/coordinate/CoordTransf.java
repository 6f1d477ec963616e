/*
 * Converts positions between WGS84 geodetic coordinates, geocentric XYZ, local geodetic
 * coordinates and projected grid coordinates (x north, y east, h) for a datum described by
 * CoordinateSystemDatum. BLH84_XYh (datum form) and xyh_BLH are inverses built from the same
 * stages run in roughly mirrored order: axis sign flips, four-parameter plane fit, height fitting
 * surface, geoid and grid correction files, the proj4j projection, and a datum shift through
 * geocentric XYZ using seven-parameter (Bursa) or ten-parameter (Molodensky) sets. Datums flagged
 * for the 35-parameter case use a lat/lon polynomial in place of the datum shift and keep the
 * shift only for height. The small matrix helpers at the end invert the 3x3 rotation matrix for
 * the reverse datum shifts. Failures are caught and mostly reported as a (0, 0, 0) position.
 */
package com.garrobex.coordinate;

import android.util.Log;

import com.garrobex.constants.Position3d;
import com.garrobex.databases.EllipsoidParam;

import java.io.IOException;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.locationtech.proj4j.datum.Ellipsoid;
import org.locationtech.proj4j.datum.GeocentricConverter;
import org.locationtech.proj4j.io.Proj4FileReader;

public class CoordTransf {

	public static final double PI = 3.141592653589793;
	public static final String TAG = "CoordTransf";

	/**
	 * When true, xyh_BLH builds its projection transform once and keeps it in staticCR instead of
	 * rebuilding it on every call.
	 */
	public static boolean bUseStaticTransf = false;
	/**
	 * Built from the datum of the first xyh_BLH call that sees it null and then reused without
	 * checking the datum, so callers must reset it to null whenever the coordinate system changes.
	 */
	public static CoordinateTransform staticCR = null;

	/**
	 * Converts a WGS84 geodetic position to geodetic coordinates on the local datum, returned as
	 * (lon, lat, h) in degrees, using either the 35-parameter polynomial or a geocentric datum
	 * shift.
	 */
	public static Position3d BLH84_LOCAL(Position3d pos, CoordinateSystemDatum csd) {
		ProjCoordinate wgs84res = new ProjCoordinate();
		try 
		{
			
			ProjCoordinate xyz84 = new ProjCoordinate();
			// The polynomial gives the local-to-WGS84 offset as a function of the local position,
			// so the local position is found by fixed-point iteration: local = WGS84 -
			// offset(local), starting from the polynomial centre.
			if(csd.isIs35ParamUse()) //if Ireland
			{
				double dLat84 = 53.5;
				double dLon84 = -7.7;
				// iterate until the corrected position stops changing
				while(true)
				{	
					// Scaled offsets from the centre 53.5, -7.7. On the first pass both are 0, so
					// Latzones = 0.763/3600 ≈ 0.000212 and Lonzones = -2.810/3600 ≈ -0.000781
					// degrees, giving a first estimate of lat - 0.000212 and lon + 0.000781.
					double x4 = 0.1*(dLat84-53.5);
					double y4 = 0.1*(dLon84+7.7);

					double Latzones = (0.763+(-4.487)*(x4)+0.123*(y4)+(-0.515)*(x4)*(y4)+0.215*(x4)*(x4)+0.183*(y4)*(y4)+(-0.570)*(x4)*(x4)*(y4)+0.414*(x4)*(y4)*(y4)+5.703*(x4)*(x4)*(y4)*(y4)+(-0.265)*(x4)*(x4)*(x4)+(-0.374)*(y4)*(y4)*(y4)+2.852*(x4)*(x4)*(x4)*(y4)+13.110*(x4)*(y4)*(y4)*(y4)+(-61.678)*(x4)*(x4)*(x4)*(y4)*(y4)+113.743*(x4)*(x4)*(y4)*(y4)*(y4)+(-265.898)*(x4)*(x4)*(x4)*(y4)*(y4)*(y4))/3600;
					double Lonzones = (-2.810+(-0.341)*(x4)+(-4.680)*(y4)+(-0.119)*(x4)*(y4)+1.196*(x4)*(x4)+0.170*(y4)*(y4)+4.877*(x4)*(x4)*(y4)+3.913*(x4)*(y4)*(y4)+(-27.795)*(x4)*(x4)*(y4)*(y4)+(-0.887)*(x4)*(x4)*(x4)+2.163*(y4)*(y4)*(y4)+(-46.666)*(x4)*(x4)*(x4)*(y4)+18.867*(x4)*(y4)*(y4)*(y4)+(-95.377)*(x4)*(x4)*(x4)*(y4)*(y4)+(-284.294)*(x4)*(x4)*(y4)*(y4)*(y4)+(-853.950)*(x4)*(x4)*(x4)*(y4)*(y4)*(y4))/3600;

					double dLon84_new = pos.getLon() - Lonzones; 
					double dLat84_new = pos.getLat() - Latzones; 
					// The loop exits only when both latitude and longitude change by less than
					// 1e-9 degrees between passes.
					if(Math.abs(dLon84_new - dLon84) < 0.000000001 && Math.abs(dLat84_new - dLat84) < 0.000000001)
					{
						// This path supplies only the height: it converts the input from WGS84 to
						// geocentric XYZ and back to geodetic on GRS80, reading latitude from getX
						// and longitude from getY.
						xyz84.setValue((pos.getY()*Math.PI)/180, (pos.getX()*Math.PI)/180, pos.getZ());
						GeocentricConverter gc84 = new GeocentricConverter(Ellipsoid.WGS84);
						gc84.convertGeodeticToGeocentric(xyz84);

						GeocentricConverter gcIrish = new GeocentricConverter(Ellipsoid.GRS80);
						gcIrish.convertGeocentricToGeodetic(xyz84);

						wgs84res.setValue( dLon84_new, dLat84_new, xyz84.z );
						break;
					}
					else
					{
						dLon84 = dLon84_new;
						dLat84 = dLat84_new;
					}

				}
			}
			else
			{
				// Degrees to radians, with longitude in x and latitude in y as GeocentricConverter
				// expects, then to WGS84 geocentric XYZ.
				xyz84.setValue((pos.getY()*Math.PI)/180, (pos.getX()*Math.PI)/180, pos.getZ());
				GeocentricConverter gcWgs84 = new GeocentricConverter(Ellipsoid.WGS84);
				gcWgs84.convertGeodeticToGeocentric(xyz84);

				if (csd.isIsSevenParamUse())
				{
					Position3d xyz = new Position3d( xyz84.x, xyz84.y, xyz84.z );
					Position3d xyz_LOCAL = new Position3d( );

					OXYZ_TXYZ( xyz, xyz_LOCAL, csd.getmSevenParam() );
					xyz84.setValue(xyz_LOCAL.getX(), xyz_LOCAL.getY(), xyz_LOCAL.getZ());
				}
				// Runs after the seven-parameter shift and takes its output, so when both flags
				// are set the two shifts are chained.
				if (csd.isIsTenParamUse())
				{
					Position3d xyz = new Position3d( xyz84.x, xyz84.y, xyz84.z );
					Position3d xyz_LOCAL = new Position3d( );

					OXYZ_TXYZ( xyz, xyz_LOCAL, csd.getmTenParam() );

					xyz84.setValue(xyz_LOCAL.getX(), xyz_LOCAL.getY(), xyz_LOCAL.getZ());
				}
				// Geocentric XYZ back to geodetic on the datum's own ellipsoid.
				GeocentricConverter gc84 = new GeocentricConverter(
						csd.getmEllipsoid().Proj4Ellipsoid());
				gc84.convertGeocentricToGeodetic(xyz84);

				wgs84res.setValue((xyz84.x*180)/Math.PI, (xyz84.y*180)/Math.PI, xyz84.z);
				
			}
		} 
		catch (Exception e) 
		{

		}
		
		// On an exception the catch does nothing, so whatever wgs84res held at that point is
		// returned.
		return new Position3d(wgs84res);
	}

	/**
	 * Projects a WGS84 position into the coordinate system described by the proj4 string ProjText.
	 * Any failure yields (0, 0, 0).
	 */
	public static Position3d BLH84_XYh( Position3d pos84, String ProjText,
			String UnitText ) {
		try {
			CRSFactory ctf = new CRSFactory(); 
			CoordinateReferenceSystem DerURS = ctf.createFromParameters("GCS_DES", ProjText);
			CoordinateReferenceSystem WGS84 = ctf.createFromParameters("GCS_SRC", "+proj=latlong +datum=WGS84");
			CoordinateTransform ct = new CoordinateTransformFactory().createTransform(WGS84, DerURS);
			ProjCoordinate xyz = new ProjCoordinate();
			ct.transform(pos84.ToProjCoordinate(), xyz);
			Position3d xyza = new Position3d(xyz);

			return xyza;

		} 
		catch (Exception e) 
		{
			return new Position3d(0, 0, 0);
		}
	}

	/**
	 * Converts geodetic degrees on ellipsoid ep (latitude in getX, longitude in getY) to
	 * geocentric XYZ. Returns (0, 0, 0) on failure.
	 */
	public static Position3d BLH_XYZ( Position3d pos, EllipsoidParam ep ) {
		try {
			ProjCoordinate cord84 = new ProjCoordinate();
			cord84.setValue((pos.getY() * Math.PI) / 180, (pos.getX() * Math.PI) / 180, pos.getZ());

			GeocentricConverter gc = new GeocentricConverter( ep.Proj4Ellipsoid() );
			gc.convertGeodeticToGeocentric( cord84 );

			Position3d wgs84res = new Position3d( cord84.x, cord84.y, cord84.z );

			return wgs84res;
		} 
		catch (Exception e)
		{
			return new Position3d(0, 0, 0);
		}
	}

	/**
	 * Converts grid coordinates to WGS84 (lat, lon, h) by undoing each BLH84_XYh stage. With
	 * bNothern set, it instead returns the local geodetic position straight after the projection,
	 * before the gsba grids and any datum shift.
	 */
	public static Position3d xyh_BLH(Position3d xyh, CoordinateSystemDatum csd, boolean bNothern) {

		try
		{
			ProjCoordinate retCoord = new ProjCoordinate();

			// Multiplying by -1 where an axis points south or west brings input into the
			// projection's north/east sense; the same factors are applied to the plane shifts.
			double xx = csd.getmProjetion().getXNorth() ? 1 : -1;
			double yy = csd.getmProjetion().getYEast() ? 1 : -1;

			Position3d xyh2 = new Position3d( xyh.getX() * xx, xyh.getY() * yy, xyh.getZ() );

			// Inverse of the four-parameter fit in BLH84_XYh: remove the shift, rotate by the
			// negative angle and divide by scale.
			if(csd.isIsFourParamUse())
			{
				LocalParam lparm = csd.getmFourParm();
				//LocalTOLocal
				double tempx = xyh2.getX() - lparm.getDX() * xx;
				double tempy = xyh2.getY() - lparm.getDY() * yy;		

				double rotangle = lparm.getRotation_angle();

				// The rotation angle is stored in arcseconds, hence the extra division by 3600.
				double sin_RotAngle = Math.sin(rotangle * Math.PI / 180.0 / 3600.0);	
				double cos_RotAngle = Math.cos(rotangle * Math.PI / 180.0 / 3600.0);

				double a1, a2, b1, b2;
				a1 = cos_RotAngle;
				a2 = 0.0 - sin_RotAngle;
				b1 = 0.0 - a2;
				b2 = a1;

				// With zero rotation and scale 1.0001, a shifted northing of 1000.1 becomes
				// 1000.0. The matrix (cos, -sin; sin, cos) exactly undoes the forward rotation.
				double first = (a1 * tempx + a2 * tempy) / lparm.getScale();
				double second = (b1 * tempx + b2 * tempy) / lparm.getScale();
				xyh2.setValues( first, second, xyh2.getZ() );						
			}
			// Removes the quadratic height surface a0 + a1·x + a2·y + a3·x² + a4·xy + a5·y²,
			// evaluated at the grid position, that BLH84_XYh adds.
			if(csd.isIsHeightFittingParamUse())
			{
				HeightFittingParam hfparm = csd.getmHeightFittingParam();
				double x,y,h, h_new;
				x = xyh2.getX();
				y = xyh2.getY();
				h = xyh2.getZ();
				h_new = h - hfparm.getdA0() - hfparm.getdA1() * x - hfparm.getdA2() * y - hfparm.getdA3() * x * x 
						- hfparm.getdA4() * x * y - hfparm.getdA5() * y * y;
				xyh2.setValues(x, y, h_new);
			}
			// A geoid whose name ends in "osgb" is looked up by grid coordinates and applied here.
			// Other geoids are handled after the datum shift, using lat/lon.
			if(csd.isGeoidUse() && csd.getGeoidName().toLowerCase().endsWith("osgb")) //contains osgb
			{	
				xyh2.setValues(xyh2.getX(), xyh2.getY(), xyh2.getZ() + csd.GetGeoidH( xyh2.getX(), xyh2.getY() ));
			}
			// Grid-shift files not ending in "gsba" work in grid units and are removed here.
			// "gsba" files work in degrees and are applied after the projection.
			if(csd.isPlaneNUse() && !csd.getPlaneNName().toLowerCase().endsWith("gsba")) //Does not contains gsba
			{
				xyh2.setValues(xyh2.getX() - csd.GetGridN( xyh2.getX(), xyh2.getY() ), xyh2.getY(), xyh2.getZ());
			}

			if(csd.isPlaneEUse() && !csd.getPlaneEName().toLowerCase().endsWith("gsba")) //Does not contains gsba
			{
				xyh2.setValues(xyh2.getX(), xyh2.getY() - csd.GetGridE( xyh2.getX(), xyh2.getY() ), xyh2.getZ());
			}

			// proj4j expects easting in x and northing in y.
			ProjCoordinate xyCoord = new ProjCoordinate( xyh2.getY(), xyh2.getX(), xyh2.getZ() );  //x, y -> y, x

			CoordinateTransform ct;
			if(bUseStaticTransf)
			{
				if( staticCR == null ) 
				{
					CRSFactory ctf = new CRSFactory ();         
					CoordinateReferenceSystem SrcCRS = ctf.createFromParameters("GCS_SRC", csd.toProjectionText());
					// The transform goes from the projected system to plain lat/lon on the same
					// ellipsoid, so no datum change happens inside proj4j.
					CoordinateReferenceSystem DesCRS = ctf.createFromParameters("GCS_DES", "+proj=latlong " + csd.getmEllipsoid().toProj4Text());			
					ct = new CoordinateTransformFactory().createTransform(SrcCRS, DesCRS);
					staticCR = ct;
				}
				else
					ct = staticCR;
			}
			else
			{
				CRSFactory ctf = new CRSFactory ();         
				CoordinateReferenceSystem SrcCRS = ctf.createFromParameters("GCS_SRC", csd.toProjectionText());
				CoordinateReferenceSystem DesCRS = ctf.createFromParameters("GCS_DES", "+proj=latlong " + csd.getmEllipsoid().toProj4Text());			
				ct = new CoordinateTransformFactory().createTransform(SrcCRS, DesCRS);
			}

			ct.transform(xyCoord, retCoord);

			// Local geodetic result as (lat, lon, h), where h is still the grid height after
			// corrections. xyh_XYZ relies on this early exit.
			if(bNothern)
			{
				Position3d r = new Position3d( retCoord.y, retCoord.x, xyh2.getZ() );
				return r;
			}

			double resLat, resLon, resH;

			// Degree-based grid corrections are added to the local lat/lon, mirroring their
			// subtraction in BLH84_XYh.
			if(csd.isPlaneNUse() && csd.getPlaneNName().toLowerCase().endsWith("gsba"))
			{
				retCoord.y += csd.GetGridN( retCoord.y, retCoord.x );
			}

			if(csd.isPlaneEUse() && csd.getPlaneEName().toLowerCase().endsWith("gsba"))
			{
				retCoord.x += csd.GetGridE( retCoord.y, retCoord.x );
			}

			// The 35-parameter polynomial, evaluated at the local position, gives the offset to
			// WGS84 directly in degrees.
			if(csd.isIs35ParamUse()) //if Ireland
			{
				double x4 = (0.1*(retCoord.y-53.5));
				double y4 = (0.1*(retCoord.x+7.7));

				double Lonzone =  (-2.810+(-0.341)*(x4)+(-4.680)*(y4)+(-0.119)*(x4)*(y4)+1.196*(x4)*(x4)+0.170*(y4)*(y4)+4.877*(x4)*(x4)*(y4)+3.913*(x4)*(y4)*(y4)+(-27.795)*(x4)*(x4)*(y4)*(y4)+(-0.887)*(x4)*(x4)*(x4)+2.163*(y4)*(y4)*(y4)+(-46.666)*(x4)*(x4)*(x4)*(y4)+18.867*(x4)*(y4)*(y4)*(y4)+(-95.377)*(x4)*(x4)*(x4)*(y4)*(y4)+(-284.294)*(x4)*(x4)*(y4)*(y4)*(y4)+(-853.95)*(x4)*(x4)*(x4)*(y4)*(y4)*(y4))/3600;
				double Latzone = (0.763+(-4.487)*(x4)+(0.123)*(y4)+(-0.515)*(x4)*(y4)+0.215*(x4)*(x4)+0.183*(y4)*(y4)+(-0.570)*(x4)*(x4)*(y4)+0.414*(x4)*(y4)*(y4)+5.703*(x4)*(x4)*(y4)*(y4)+(-0.265)*(x4)*(x4)*(x4)+(-0.374)*(y4)*(y4)*(y4)+2.852*(x4)*(x4)*(x4)*y4+13.110*(x4)*(y4)*(y4)*(y4)+(-61.678)*(x4)*(x4)*(x4)*(y4)*(y4)+113.743*(x4)*(x4)*(y4)*(y4)*(y4)+(-265.898)*(x4)*(x4)*(x4)*(y4)*(y4)*(y4))/3600;

				resLon = retCoord.x + Lonzone;
				resLat = retCoord.y + Latzone;

				// The datum-shift chain below runs only to obtain the WGS84 ellipsoidal height;
				// the lat/lon come from the polynomial.
				double dLon = (retCoord.x*Math.PI)/180; //from IRISH Local
				double dLat = (retCoord.y*Math.PI)/180;
				double dGH = xyh2.getZ();

				retCoord.setValue(dLon,dLat, dGH);
				GeocentricConverter gc4 = new GeocentricConverter(Ellipsoid.GRS80);
				gc4.convertGeodeticToGeocentric(retCoord); // geodetic (GRS80) to geocentric

				ProjCoordinate wgs84TransRes = new ProjCoordinate( retCoord.x, retCoord.y, retCoord.z );

				// Each shift reads from retCoord, not from the previous shift's output, so when
				// both flags are set only the ten-parameter result is kept in wgs84TransRes.
				if(csd.isIsSevenParamUse())
				{				
					Position3d xyz = new Position3d( retCoord.x, retCoord.y, retCoord.z );

					TXYZ_OXYZ( xyz, wgs84TransRes, csd.getmSevenParam() );
				}
				if(csd.isIsTenParamUse())
				{				
					Position3d xyz = new Position3d( retCoord.x, retCoord.y, retCoord.z );

					TXYZ_OXYZ( xyz, wgs84TransRes, csd.getmTenParam() );
				}

				GeocentricConverter gcWgs84 = new GeocentricConverter(Ellipsoid.WGS84);
				gcWgs84.convertGeocentricToGeodetic(wgs84TransRes);

				resH = wgs84TransRes.z;
			}
			else
			{	
				// Local lat/lon in degrees become radians with longitude in x, then geocentric XYZ
				// on the local ellipsoid, the reverse datum shift and WGS84 geodetic.
				retCoord.setValue((retCoord.x*Math.PI)/180, (retCoord.y*Math.PI)/180, xyh2.getZ());

				GeocentricConverter gc = new GeocentricConverter(csd.getmEllipsoid().Proj4Ellipsoid());
				gc.convertGeodeticToGeocentric(retCoord);

				ProjCoordinate wgs84TransRes = new ProjCoordinate( retCoord.x, retCoord.y, retCoord.z );

				if(csd.isIsSevenParamUse())
				{	
					Position3d xyz = new Position3d( retCoord.x, retCoord.y, retCoord.z );
					TXYZ_OXYZ( xyz, wgs84TransRes, csd.getmSevenParam() );
				}

				if(csd.isIsTenParamUse())
				{		
					Position3d xyz = new Position3d( retCoord.x, retCoord.y, retCoord.z );

					TXYZ_OXYZ( xyz, wgs84TransRes, csd.getmTenParam() );				
				}

				GeocentricConverter gcWgs84 = new GeocentricConverter(Ellipsoid.WGS84);
				gcWgs84.convertGeocentricToGeodetic(wgs84TransRes);

				resLat = (wgs84TransRes.y*180)/Math.PI;
				resLon = (wgs84TransRes.x*180)/Math.PI;
				resH = wgs84TransRes.z;
			}

			// For a lat/lon-indexed geoid, the ellipsoidal height is replaced by the orthometric
			// grid height plus the undulation at the WGS84 position.
			if(csd.isGeoidUse() && (!csd.getGeoidName().toLowerCase().endsWith("osgb"))) //do geoid correcotion
				resH = xyh2.getZ() + csd.GetGeoidH( resLat, resLon );

			return new Position3d(resLat, resLon, resH);
		}
		catch (Exception e)
		{
			// Any exception, including null parameters from csd, collapses to (0, 0, 0).
			return new Position3d(0, 0, 0);

		}
	}

	/**
	 * Grid coordinates to geocentric XYZ on the local ellipsoid: xyh_BLH with bNothern true yields
	 * local (lat, lon, h), which BLH_XYZ converts.
	 */
	public static Position3d xyh_XYZ( Position3d originCoord, CoordinateSystemDatum csd ) {
		try {
			Position3d blh = xyh_BLH( originCoord, csd, true );

			Position3d xyz = BLH_XYZ( blh, csd.getmEllipsoid() );

			return xyz;
		} 
		catch (Exception e) 
		{
			return new Position3d(0, 0, 0);
		}
	}

	/**
	 * Converts a WGS84 (lat, lon, h) position to grid (x, y, h) for csd. Its stages run roughly in
	 * reverse order to xyh_BLH, and it returns (0, 0, 0) after logging on failure.
	 */
	public static Position3d BLH84_XYh( Position3d pos84, CoordinateSystemDatum csd ) {
		try
		{
			ProjCoordinate xyz84 = new ProjCoordinate();
			ProjCoordinate blhLocal = new ProjCoordinate();
			// Same polynomial inversion as in BLH84_LOCAL: iterate local = WGS84 - offset(local)
			// until both coordinates move less than 1e-9 degrees.
			if(csd.isIs35ParamUse()) //if Ireland
			{
				double dLat84 = 53.5;
				double dLon84 = -7.7;
				// iterate until the corrected position stops changing
				while(true)
				{	
					double x4 = 0.1*(dLat84-53.5);
					double y4 = 0.1*(dLon84+7.7);

					double Latzones = (0.763+(-4.487)*(x4)+0.123*(y4)+(-0.515)*(x4)*(y4)+0.215*(x4)*(x4)+0.183*(y4)*(y4)+(-0.570)*(x4)*(x4)*(y4)+0.414*(x4)*(y4)*(y4)+5.703*(x4)*(x4)*(y4)*(y4)+(-0.265)*(x4)*(x4)*(x4)+(-0.374)*(y4)*(y4)*(y4)+2.852*(x4)*(x4)*(x4)*(y4)+13.110*(x4)*(y4)*(y4)*(y4)+(-61.678)*(x4)*(x4)*(x4)*(y4)*(y4)+113.743*(x4)*(x4)*(y4)*(y4)*(y4)+(-265.898)*(x4)*(x4)*(x4)*(y4)*(y4)*(y4))/3600;
					double Lonzones = (-2.810+(-0.341)*(x4)+(-4.680)*(y4)+(-0.119)*(x4)*(y4)+1.196*(x4)*(x4)+0.170*(y4)*(y4)+4.877*(x4)*(x4)*(y4)+3.913*(x4)*(y4)*(y4)+(-27.795)*(x4)*(x4)*(y4)*(y4)+(-0.887)*(x4)*(x4)*(x4)+2.163*(y4)*(y4)*(y4)+(-46.666)*(x4)*(x4)*(x4)*(y4)+18.867*(x4)*(y4)*(y4)*(y4)+(-95.377)*(x4)*(x4)*(x4)*(y4)*(y4)+(-284.294)*(x4)*(x4)*(y4)*(y4)*(y4)+(-853.950)*(x4)*(x4)*(x4)*(y4)*(y4)*(y4))/3600;

					double dLon84_new = pos84.getLon() - Lonzones; 
					double dLat84_new = pos84.getLat() - Latzones; 
					if(Math.abs(dLon84_new - dLon84) < 0.000000001 && Math.abs(dLat84_new - dLat84) < 0.000000001)
					{
						xyz84.setValue((pos84.getY()*Math.PI)/180, (pos84.getX()*Math.PI)/180, pos84.getZ());
						GeocentricConverter gc84 = new GeocentricConverter(Ellipsoid.WGS84);
						gc84.convertGeodeticToGeocentric(xyz84);

						GeocentricConverter gcIrish = new GeocentricConverter(Ellipsoid.GRS80);
						gcIrish.convertGeocentricToGeodetic(xyz84);

						blhLocal.setValue( dLon84_new, dLat84_new, xyz84.z );
						break;
					}
					else
					{
						dLon84 = dLon84_new;
						dLat84 = dLat84_new;
					}
				}
			}
			else
			{
				// Forward datum shift: WGS84 geocentric, then Bursa and/or Molodensky, then
				// geodetic on the local ellipsoid. blhLocal ends up as (lon, lat, h) in degrees.
				xyz84.setValue((pos84.getY()*Math.PI)/180, (pos84.getX()*Math.PI)/180, pos84.getZ());
				GeocentricConverter gcWgs84 = new GeocentricConverter(Ellipsoid.WGS84);
				gcWgs84.convertGeodeticToGeocentric(xyz84);

				if (csd.isIsSevenParamUse())
				{
					Position3d xyz = new Position3d( xyz84.x, xyz84.y, xyz84.z );
					Position3d xyz_LOCAL = new Position3d( );

					OXYZ_TXYZ( xyz, xyz_LOCAL, csd.getmSevenParam() );
					xyz84.setValue(xyz_LOCAL.getX(), xyz_LOCAL.getY(), xyz_LOCAL.getZ());
				}
				if (csd.isIsTenParamUse())
				{
					Position3d xyz = new Position3d( xyz84.x, xyz84.y, xyz84.z );
					Position3d xyz_LOCAL = new Position3d( );

					OXYZ_TXYZ( xyz, xyz_LOCAL, csd.getmTenParam() );
					xyz84.setValue(xyz_LOCAL.getX(), xyz_LOCAL.getY(), xyz_LOCAL.getZ());
				}
				GeocentricConverter gcLocal = new GeocentricConverter(
						csd.getmEllipsoid().Proj4Ellipsoid());
				gcLocal.convertGeocentricToGeodetic(xyz84);

				blhLocal.setValue((xyz84.x*180)/Math.PI, (xyz84.y*180)/Math.PI, xyz84.z);
			}

			// "gsba" grids are looked up and applied in degrees before projecting; xyh_BLH adds
			// them back after unprojecting.
			if(csd.isPlaneNUse() && csd.getPlaneNName().toLowerCase().endsWith("gsba"))
			{
				blhLocal.y -= csd.GetGridN( blhLocal.y, blhLocal.x );
			}
			if(csd.isPlaneEUse() && csd.getPlaneEName().toLowerCase().endsWith("gsba"))
			{
				blhLocal.x -= csd.GetGridE( blhLocal.y, blhLocal.x );
			}

			CRSFactory ctf = new CRSFactory();
			String srcText = "+proj=longlat " + csd.getmEllipsoid().toProj4Text();
			CoordinateReferenceSystem DesCRS = ctf.createFromParameters("GCS_DES", csd.toProjectionText());
			CoordinateReferenceSystem SrcCRS = ctf.createFromParameters("GCS_SRC", srcText);
			CoordinateTransform ct = new CoordinateTransformFactory().createTransform(SrcCRS, DesCRS);
			ProjCoordinate xyhCoord = new ProjCoordinate();
			ct.transform(blhLocal, xyhCoord);
			// The height is set to the local ellipsoidal height left in xyz84.z by either branch
			// above.
			xyhCoord.setValue(xyhCoord.x, xyhCoord.y, xyz84.z);

			if(csd.isGeoidUse() && !csd.getGeoidName().toLowerCase().endsWith("osgb"))
			{
				// For a lat/lon-indexed geoid, the height becomes WGS84 ellipsoidal height minus
				// the undulation, overriding the local height.
				xyhCoord.z = pos84.getZ() - csd.GetGeoidH( pos84.getLat(), pos84.getLon() );
			}
			if(csd.isIsHeightFittingParamUse())
			{
				HeightFittingParam hfparm = csd.getmHeightFittingParam();
				// The height surface uses northing as x and easting as y, the same frame xyh_BLH
				// uses after undoing the four-parameter fit.
				double x = xyhCoord.y;
				double y = xyhCoord.x;
				xyhCoord.z = xyhCoord.z + hfparm.getdA0() + hfparm.getdA1() * x + hfparm.getdA2() * y
						+ hfparm.getdA3() * x * x + hfparm.getdA4() * x * y + hfparm.getdA5() * y * y;
			}

			double xx = csd.getmProjetion().getXNorth() ? 1 : -1;
			double yy = csd.getmProjetion().getYEast() ? 1 : -1;

			if(csd.isIsFourParamUse())
			{
				LocalParam lparm = csd.getmFourParm();

				double sin_RotAngle = Math.sin(lparm.getRotation_angle() * Math.PI / 180.0 / 3600.0);
				double cos_RotAngle = Math.cos(lparm.getRotation_angle() * Math.PI / 180.0 / 3600.0);

				// Forward four-parameter fit: scale, rotate by the arcsecond angle, then shift.
				// With zero angle, scale 1.0001, a northing of 1000 and DX 0, the northing becomes
				// 1000.1.
				double northing = xyhCoord.y * lparm.getScale() * cos_RotAngle + xyhCoord.x * lparm.getScale() * sin_RotAngle;
				xyhCoord.x = xyhCoord.x * lparm.getScale() * cos_RotAngle - xyhCoord.y * lparm.getScale() * sin_RotAngle
						+ lparm.getDY() * yy;
				xyhCoord.y = northing + lparm.getDX() * xx;
				xyhCoord.z = xyhCoord.z;
			}
			if(csd.isGeoidUse() && csd.getGeoidName().toLowerCase().endsWith("osgb")) //contains osgb
			{
				// The osgb geoid is subtracted at grid coordinates after the plane fit, matching
				// where xyh_BLH adds it back.
				xyhCoord.z -= csd.GetGeoidH( xyhCoord.y, xyhCoord.x );
			}
			// Grid-unit shift files are added last here and removed first in xyh_BLH.
			if(csd.isPlaneNUse() && !csd.getPlaneNName().toLowerCase().endsWith("gsba")) //Does not contains gsba
			{
				xyhCoord.y += csd.GetGridN( xyhCoord.y, xyhCoord.x );
			}
			if(csd.isPlaneEUse() && !csd.getPlaneEName().toLowerCase().endsWith("gsba")) //Does not contains gsba
			{
				xyhCoord.x += csd.GetGridE( xyhCoord.y, xyhCoord.x );
			}

			// Northing and easting are swapped back out of proj4j's (x = east, y = north) order
			// and given the axis signs.
			return new Position3d( xyhCoord.y * xx, xyhCoord.x * yy, xyhCoord.z );
		}
		catch (Exception e)
		{
			Log.d(TAG, e.toString());
			return new Position3d(0, 0, 0);
		}
	}

	/**
	 * Projects one fixed WGS84 point into the system defined by the "2065" entry of proj4j's
	 * bundled "esri" parameter file.
	 */
	public static Position3d Krovak_Prj( ) {
		try {


			Position3d originCoord = new Position3d();
			originCoord.setValues( 49.395, 17.325, 0 );
			Proj4FileReader pfr = new Proj4FileReader( );
			String[] params = {};
			try
			{
				// If the file cannot be read, the trace is printed and params stays empty, leaving
				// CRS creation to fail into the outer catch.
				params = pfr.readParametersFromFile( "esri", "2065" );
			}
			catch ( IOException e )
			{
				e.printStackTrace( );
			}

			CRSFactory ctf = new CRSFactory();
			CoordinateReferenceSystem KRVK = ctf.createFromParameters("2065", params);
			CoordinateReferenceSystem WGS84 = ctf.createFromParameters("GCS_SRC", "+proj=latlong +datum=WGS84");
			CoordinateTransform ct = new CoordinateTransformFactory().createTransform(WGS84, KRVK);
			ProjCoordinate xyz = new ProjCoordinate();
			ct.transform(originCoord.ToProjCoordinate(), xyz);

			Position3d cord = new Position3d( xyz );

			return cord;
		}
		catch ( Exception e )
		{
			return new Position3d(0, 0, 0);
		}
	}

	/**
	 * Forward Bursa–Wolf seven-parameter shift: out = D + scale·R·in, where R is the small-angle
	 * rotation matrix.
	 */
	private static void OXYZ_TXYZ( Position3d inputCoord, Position3d ret, BursaParam bp ) {
		// Arcseconds to radians: 1" gives about 4.848e-6 rad.
		double rx = bp.getRx() / 3600.0 * 0.017453292519943295;
		double ry = bp.getRy() / 3600.0 * 0.017453292519943295;
		double rz = bp.getRz() / 3600.0 * 0.017453292519943295;
		// Scale is in parts per million: 2.5 gives a factor of 1.0000025.
		double scale = bp.getScale() / 1E06 + 1.0;

		ret.setValues( bp.getDx() + ( inputCoord.getX() + inputCoord.getY() * rz - inputCoord.getZ() * ry ) * scale,
				bp.getDy() + ( inputCoord.getY() - inputCoord.getX() * rz + inputCoord.getZ() * rx ) * scale,
				bp.getDz() + scale * ( inputCoord.getZ() + inputCoord.getX() * ry - inputCoord.getY() * rx ) );
	}

	/**
	 * Forward Molodensky ten-parameter shift: like the Bursa form, but it rotates and scales the
	 * offset from the origin (X0, Y0, Z0), then adds the origin and the shift back.
	 */
	private static void OXYZ_TXYZ( Position3d inputCoord, Position3d ret, MolodenskyParam mp ) {
		double rx = mp.getRx() / 3600.0 * 0.017453292519943295;
		double ry = mp.getRy() / 3600.0 * 0.017453292519943295;
		double rz = mp.getRz() / 3600.0 * 0.017453292519943295;
		double scale = mp.getScale() / 1E06 + 1.0;

		// offsets from the rotation origin
		double dx = inputCoord.getX() - mp.getX0();
		double dy = inputCoord.getY() - mp.getY0();
		double dz = inputCoord.getZ() - mp.getZ0();

		ret.setValues( mp.getX0() + mp.getDx() + ( dx + dy * rz - dz * ry ) * scale,
				mp.getY0() + mp.getDy() + ( dy - rz * dx + dz * rx ) * scale,
				mp.getZ0() + mp.getDz() + scale * ( dz + dx * ry - dy * rx ) );
	}

	/**
	 * Exact inverse of the Bursa shift: in = R⁻¹·(out - D)/scale, using the full matrix inverse
	 * rather than flipping the angle signs.
	 */
	private static void TXYZ_OXYZ( Position3d inputCoord, ProjCoordinate ret, BursaParam bp ) {
		double rx = bp.getRx() / 3600.0 * 0.017453292519943295;
		double ry = bp.getRy() / 3600.0 * 0.017453292519943295;
		double rz = bp.getRz() / 3600.0 * 0.017453292519943295;
		double scale = bp.getScale() / 1E06 + 1.0;

		// inverse of the rotation matrix
		double backTrans[][] = getN3( new double[][] { { 1.0, rz, -ry }, { -rz, 1.0, rx }, { ry, -rx, 1.0 } } );

		double inXYZ[], ouXYZ[], tempMulti;
		inXYZ = new double[3];
		ouXYZ = new double[3];

		inXYZ[0] = (inputCoord.getX() - bp.getDx()) / scale;
		inXYZ[1] = (inputCoord.getY() - bp.getDy()) / scale;
		inXYZ[2] = (inputCoord.getZ() - bp.getDz()) / scale;

		ouXYZ[0] = ouXYZ[1] = ouXYZ[2] = 0.0;

		for (int i = 0; i < 3; ++i) {
			tempMulti = 0.0;
			for (int j = 0; j < 3; ++j) {
				tempMulti += backTrans[i][j] * inXYZ[j];
			}
			ouXYZ[i] = tempMulti;
		}


		ret.setValue(ouXYZ[0], ouXYZ[1], ouXYZ[2]);
	}

	/**
	 * Inverse of the Molodensky shift: subtract the shift and origin, undo the scale, apply the
	 * inverse rotation, then add the origin back.
	 */
	private static void TXYZ_OXYZ( Position3d inputCoord, ProjCoordinate ret, MolodenskyParam mp ) {
		double rx = mp.getRx() / 3600.0 * 0.017453292519943295;
		double ry = mp.getRy() / 3600.0 * 0.017453292519943295;
		double rz = mp.getRz() / 3600.0 * 0.017453292519943295;
		double scale = mp.getScale() / 1E06 + 1.0;

		// inverse of the rotation matrix
		double backTrans[][] = getN3( new double[][] { { 1.0, rz, -ry }, { -rz, 1.0, rx }, { ry, -rx, 1.0 } } );

		double inXYZ[], ouXYZ[], tempMulti;
		inXYZ = new double[3];
		ouXYZ = new double[3];

		inXYZ[0] = (inputCoord.getX() - mp.getDx() - mp.getX0()) / scale;
		inXYZ[1] = (inputCoord.getY() - mp.getDy() - mp.getY0()) / scale;
		inXYZ[2] = (inputCoord.getZ() - mp.getDz() - mp.getZ0()) / scale;

		for (int i = 0; i < 3; ++i) {
			tempMulti = 0.0;
			for (int j = 0; j < 3; ++j) {
				tempMulti += backTrans[i][j] * inXYZ[j];
			}
			ouXYZ[i] = tempMulti;
		}

		ret.setValue(ouXYZ[0] + mp.getX0(), ouXYZ[1] + mp.getY0(), ouXYZ[2] + mp.getZ0());
	}

	/**
	 * Geocentric XYZ on WGS84 to (lat, lon, h), with lat and lon in degrees. Returns (0, 0, 0) on
	 * failure.
	 */
	public static Position3d WGS84_XYZ_BLH( Position3d pXYZ ) {
		try {
			ProjCoordinate crd84 = new ProjCoordinate( pXYZ.getX(), pXYZ.getY(), pXYZ.getZ() );
			GeocentricConverter gc84 = new GeocentricConverter( Ellipsoid.WGS84 );
			gc84.convertGeocentricToGeodetic( crd84 );

			Position3d pBLH = new Position3d( crd84.y * 180.0 / Math.PI, crd84.x * 180.0 / Math.PI, crd84.z );

			return pBLH;
		} 
		catch (Exception e) 
		{
			return new Position3d( 0, 0, 0 );
		}
	}

	/**
	 * Transpose: the result has one row per input column. The input needs at least one row,
	 * because document[0] is read for the width.
	 */
	public static double[][] getA_T( double[][] document ) {
		double[][] output = new double[document[0].length][document.length];
		for (int i = 0; i < output.length; ++i) {
			for (int j = 0; j < output[i].length; ++j) {
				output[i][j] = document[j][i];
			}
		}
		return output;
	}

	/**
	 * Minor matrix: returns z with row i1 and column i2 removed, both 1-based. For a 3x3 input
	 * with i1 = 1 and i2 = 2, it keeps rows 2–3 and columns 1 and 3.
	 */
	public static double[][] getDY(double[][] z, int i1, int i2) {
		double[][] result = new double[z.length - 1][z[0].length - 1];
		for (int i = 0; i < result.length; ++i) {
			if (i < i1 - 1) {
				for (int j = 0; j < result[i].length; ++j) {
					if (j < i2 - 1) {
						result[i][j] = z[i][j];
					} else {
						result[i][j] = z[i][j + 1];
					}
				}
			} else {
				for (int j = 0; j < result[i].length; ++j) {
					if (j < i2 - 1) {
						result[i][j] = z[i + 1][j];
					} else {
						result[i][j] = z[i + 1][j + 1];
					}
				}
			}
		}
		return result;
	}

	/**
	 * Determinant of the top-left 2x2 block.
	 */
	public static double getHL2(double[][] z) {
		return (z[0][0] * z[1][1] + (-z[0][1] * z[1][0]));
	}

	/**
	 * 3x3 determinant by cofactor expansion along the first row.
	 */
	public static double getHL3(double[][] z) {
		return (z[0][0] * getHL2(getDY(z, 1, 1))
				+ (-z[0][1] * getHL2(getDY(z, 1, 2)))
				+ (z[0][2] * getHL2(getDY(z, 1, 3))));
	}

	/**
	 * 3x3 inverse by the adjugate: each cofactor is divided by the determinant, and the whole
	 * matrix is then transposed. A zero determinant gives infinite or NaN entries rather than an
	 * exception.
	 */
	public static double[][] getN3(double[][] z) {
		double deter = getHL3(z);
		double output[][], dummy;
		output = new double[3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; ++j) {
				if ((i + j) % 2 == 0) {
					dummy = getHL2(getDY(z, i + 1, j + 1));
				} else {
					dummy = -getHL2(getDY(z, i + 1, j + 1));
				}
				output[i][j] = (dummy / deter);
			}
		}
		// The cofactors are filled in row-major order, so transposing turns the cofactor matrix
		// into the adjugate.
		output = getA_T(output);
		return output;
	}
}
