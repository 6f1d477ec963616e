/*
 * Describes one reference ellipsoid by full name, short code, semi-major axis and inverse
 * flattening, and stores it both as a row of table TbEllipsoid keyed by the full name and as JSON
 * under the EP_* keys. Built-in instances are kept as constants, and every one of them is
 * collected in the ellipsoids array with WGS84 first. Two conversions feed proj4j. Proj4Ellipsoid
 * returns a library ellipsoid, preferring the library's own entry when the short code matches.
 * toProj4Text renders either a named +ellps parameter or explicit +a/+rf values.
 */
package com.garrobex.databases;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.locationtech.proj4j.datum.Ellipsoid;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@org.xutils.db.annotation.Table(name = "TbEllipsoid")
public class EllipsoidParam implements Serializable
{
    /**
     * Fixed so that serialized instances stay readable across changes to the class.
     */
    private static final long serialVersionUID = -7309714456755693502L;
    /**
     * Each constant passes the short code, the semi-major axis in metres, the inverse flattening,
     * the full name and the type, in that order. The full name becomes EllipsoidName, the database
     * key, so constants may share a short code or even every number and still be separate entries,
     * as EVRTSTSS and EVRTSTSSBRUN do.
     */
    public final static  EllipsoidParam AIRY1830   			   		 =  new  EllipsoidParam("airy",			(double)6377563.396,(double) 299.3249646, 		"Airy 1830",1);
    public final static  EllipsoidParam AIRY1849  				     =  new  EllipsoidParam("mod_airy", 	(double)6377340.189,(double) 299.3249646,        " Airy 1849",1);
    public final static  EllipsoidParam AUSTRALIAN 			    	 =  new  EllipsoidParam("australian",   (double)6378160,    (double) 298.25,         "Australian National",1);
    public final static  EllipsoidParam BESSEL   			   		 =  new  EllipsoidParam("bessel",    	(double)6377397.155,(double) 299.1528128,  		 "Bessel 1841",1);
    public final static  EllipsoidParam BESS_NAM 				 	 =  new  EllipsoidParam("bess_nam" ,	(double)6377483.865,(double) 299.1528128,        "Bessel 1841 (Namibia)",1);
    public final static  EllipsoidParam CLARKE_1866            		 =  new  EllipsoidParam("clrk66",   	(double)6378206.4,  (double) 294.9786982,        "Clarke 1866",1);
    public final static  EllipsoidParam CLARKE_1880            		 =  new  EllipsoidParam("clrk80",   	(double)6378249.1450,  (double)293.4663,     	 "Clarke 1880 mod.",1);
    public final static  EllipsoidParam EVEREST  				   	 =  new  EllipsoidParam("evrst30",   	(double)6377276.345,(double) 300.8017,     		 "Everest 1830",1);
    public final static  EllipsoidParam EVRST48  	    			 =  new  EllipsoidParam("evrst48",   	(double)6377304.063,(double) 300.8017,           "Everest 1948",1);
    public final static  EllipsoidParam EVRST56   				     =  new  EllipsoidParam("evrst56",   	(double)6377301.243,(double) 300.8017,           "Everest 1956",1);
    public final static  EllipsoidParam EVRTSTSS 				     =  new  EllipsoidParam("evrstSS",  	(double)6377298.556,(double) 300.8017,           "Everest 1967",1);
    public final static  EllipsoidParam EVRTS69     				 =  new  EllipsoidParam("evrst69",  	(double)6377295.664,(double) 300.8017,           "Everest 1969",1);
    public final static  EllipsoidParam EVRTSTSSBRUN 				 =  new  EllipsoidParam("evrstSS",  	(double)6377298.556,(double) 300.8017,           "Everest(Brun)",1);
    public final static  EllipsoidParam FRSCH60    				     =  new  EllipsoidParam("fschr60",  	(double)6378166,	(double) 298.3,         	 "Fischer (Mercury Datum) 1960",1);
    public final static  EllipsoidParam FSCHR68         			 =  new  EllipsoidParam("fschr68",  	(double)6378150,	(double) 298.3,         	 "Fischer 1968",1);
    public final static  EllipsoidParam GRS67    					 =  new  EllipsoidParam("GRS67",   		(double)6378160,	(double) 298.247167427,      "GRS 67 (IUGG 1967)",1);
    public final static  EllipsoidParam GRS80    					 =  new  EllipsoidParam("GRS80",   		(double)6378137,	(double) 298.257222101,      "GRS 1980 (IUGG, 1980)",1);
    public final static  EllipsoidParam HELMERT   					 =  new  EllipsoidParam("helmert",  	(double)6378200,	(double) 298.3,         	 "Helmert 1906",1);
    public final static  EllipsoidParam HOUGH      					 =  new  EllipsoidParam("hough",    	(double)6378270,	(double) 297.0,          	 "Hough",1);
    public final static  EllipsoidParam INTL   					     =  new  EllipsoidParam("intl",     	(double)6378388,	(double) 297.0,          	 "International 1924",1);
    /**
     * The short code here is australian, so toProj4Text writes explicit +a/+rf values for this
     * entry instead of naming an ellipsoid.
     */
    public final static  EllipsoidParam IUGG67            			 =  new  EllipsoidParam("australian",	(double)6378160,	(double) 298.25,         	 "IUGG 67",1);
    public final static  EllipsoidParam IUGG76					     =  new  EllipsoidParam("IAU76",  	(double)6378140,	(double) 298.257,        	 "IUGG 75",1);
    public final static  EllipsoidParam KRASSOVSKY       			 =  new  EllipsoidParam("krass",    	(double)6378245,	(double) 298.3,         	 "Krassovsky 1942(BJ54)",1);
    public final static  EllipsoidParam MERIT 	       			 	 =  new  EllipsoidParam("MERIT",   		(double)6378137,	(double) 298.257,        	 "MERIT 83",1);
    public final static  EllipsoidParam FSRCH60M				     =  new  EllipsoidParam("fschr60m", 	(double)6378155,	(double) 298.3,         	 "Modified Fischer 1960",1);
    public final static  EllipsoidParam MOD_AIRY					 =  new  EllipsoidParam("mod_airy", 	(double)6377340.189,(double) 299.3249646,        "Modified Airy",1);
    public final static  EllipsoidParam INTERNATIONAL_1967			 =  new  EllipsoidParam("new_intl", 	(double)6378157.5,	(double) 298.25,        	 "New International 1967",1);
    public final static  EllipsoidParam NWL10D   	     			 =  new  EllipsoidParam("WGS72",    	(double)6378135,	(double) 298.26,         	 "NWL 10D",1);
    public final static  EllipsoidParam NWL9D         				 =  new  EllipsoidParam("NWL9D",    	(double)6378145,	(double) 298.25,         	 "NWL 9D",1);
    public final static  EllipsoidParam PLESSIS 					 =  new  EllipsoidParam("plessis",  	(double)6376523,	(double) 308.64,         	 "Plessis 1817 France)",1);
    public final static  EllipsoidParam SGS85          				 =  new  EllipsoidParam("SGS85",    	(double)6378136,	(double) 298.257,        	 "SGS 85",1);
    public final static  EllipsoidParam SA1969					     =  new  EllipsoidParam("aust_SA",		(double)6378160,	(double) 298.25,         	 " South American 1969",1);
    public final static  EllipsoidParam SEASIA			   	 		 =  new  EllipsoidParam("SEasia",   	(double)6378155,	(double) 298.3000002,    	 "Southeast Asia",1);
    public final static  EllipsoidParam SPHERE 			        	 =  new  EllipsoidParam("sphere",   	(double)6370997.7714, (double) 298.257,      	     "Sphere",1);
    public final static  EllipsoidParam WALBECK			   			 =  new  EllipsoidParam("walbeck",  	(double)6376896, 	(double) 302.78,         	 "Walbeck",1);
    public final static  EllipsoidParam WGS60 						 =  new  EllipsoidParam("WGS60",    	(double)6378165,	(double) 298.3,	        	 "WGS 60",1);
    public final static  EllipsoidParam WGS66             			 =  new  EllipsoidParam("WGS66",    	(double)6378145,	(double) 298.25,         	 "WGS 66",1);
    public final static  EllipsoidParam WGS72      		    		 =  new  EllipsoidParam("WGS72",   		(double)6378135,	(double) 298.26,         	 "WGS 72",1);
    public final static  EllipsoidParam WGS84   			    	 =  new  EllipsoidParam("WGS84",   		(double)6378137,    (double) 298.257223563,      "WGS 84",1);
    /**
     * The IAU76 short code is shared with IUGG76 and IAU76, so Proj4Ellipsoid hands all three the
     * same library entry.
     */
    public final static  EllipsoidParam XIAN80   			    	 =  new  EllipsoidParam("IAU76",   		(double)6378140,    (double) 298.257,            "IAG 78(XiAn80)",1);
    public final static  EllipsoidParam INTERNATIONAL   		     =  new  EllipsoidParam("intl",   		(double)6378388,    (double) 297.0,              "International 1909 (Hayford)",1);
    public final static  EllipsoidParam IAU76   			    	 =  new  EllipsoidParam("IAU76",   		(double)6378140,    (double) 298.257,            "IAU 1976",1);
    public final static  EllipsoidParam APL4_9 			    		 =  new  EllipsoidParam("APL4.9",   	(double)6378137,    (double) 298.25,         	 "Appl. Physics. 1965",1);
    /**
     * The andrae short code forces explicit +a/+rf output in toProj4Text.
     */
    public final static  EllipsoidParam ANDRAE 			    		 =  new  EllipsoidParam("andrae",   	(double)6377104.43, (double) 300.0,          	 "Andrae 1876 (Den., Iclnd.)",1);
    public final static  EllipsoidParam AUST_SA 				     =  new  EllipsoidParam("aust_SA",  	(double)6378160.0,  (double) 298.25,         	 "Australian Natl & S. Amer. 1969",1);
    public final static  EllipsoidParam CPM	  					     =  new  EllipsoidParam("CPM",      	(double)6375738.7,  (double) 334.29,         	 "Comm. des Poids et Mesures 1799",1);
    public final static  EllipsoidParam DELMBR	 	 				 =  new  EllipsoidParam("delmbr",	 	(double)6376428,    (double) 311.5,          	 "Delambre 1810 (Belgium)",1);
    public final static  EllipsoidParam ENGELIS	 					 =  new  EllipsoidParam("engelis",  	(double)6378136.05, (double) 298.2566,       	 "Engelis 1985",1);
    public final static  EllipsoidParam KAULA	 					 = 	 new  EllipsoidParam("kaula",		(double)6378163,    (double) 298.24,         	 "Kaula 1961",1);
    public final static  EllipsoidParam LERCH	  					 =  new  EllipsoidParam("lerch",    	(double)6378139,    (double) 298.257,        	 "Lerch 1979",1);
    public final static  EllipsoidParam MPRTS	  					 =  new  EllipsoidParam("mprts",    	(double)6397300,    (double) 191.0,          	 "Maupertius 1738",1);
    public final static  EllipsoidParam NAD27   					 =  new  EllipsoidParam("NAD27",		(double)6378249.145,(double) 293.4663,       	 "NAD27: Clarke 1880 mod.",	 1);
    public final static  EllipsoidParam NAD83   				     =  new  EllipsoidParam("NAD83", 		(double)6378137,    (double) 298.257222101,      "NAD83: GRS 1980 (IUGG, 1980)",1);
    /**
     * Reuses the GRS80 short code, so toProj4Text gives +ellps=GRS80 and Proj4Ellipsoid returns
     * the library's GRS80 entry, which carries the library's name rather than CGCS2000.
     */
    public final static  EllipsoidParam CGCS2000   			         =  new  EllipsoidParam("GRS80", 		(double)6378137,    (double) 298.257222101,      "CGCS2000",1);
    /**
     * The only constant with type 2 and the User Defined short code, the same pair the
     * three-argument constructor assigns, so toProj4Text always renders it from its own axis and
     * flattening.
     */
    public final static  EllipsoidParam WAR_OFFICE_GHANA 			 =  new  EllipsoidParam("User Defined", (double)6378299.996,(double) 296.0,              "War office-Ghana",2);

    //所有的椭球数据
	public static final EllipsoidParam[] ellipsoids={
		WGS84,
        KRASSOVSKY,
        CGCS2000,
		IAU76,
		BESSEL,
        CLARKE_1880,
		WGS60,//"WGS 60"
		WGS66,//"WGS 66"
		WGS72,//"WGS 72"
		EVEREST,
		GRS80,
		AUSTRALIAN,
		MERIT,//"MERIT 83"
		SGS85,//"SGS 85"
		APL4_9,//"Appl. Physics. 1965"
		NWL9D, //"NWL 9D"
		ANDRAE,//"Andrae 1876 (Den., Iclnd.)"
		AUST_SA,//"Australian Natl & S. Amer. 1969"
		GRS67,//"GRS 67 (IUGG 1967)"
		BESS_NAM,//"Bessel 1841 (Namibia)"
		CPM,
		DELMBR,//"Delambre 1810 (Belgium)"
		ENGELIS,//"Engelis 1985"
		EVRST48,//"Everest 1948"
		EVRST56,//"Everest 1956",
		EVRTS69,//"Everest 1969",
		EVRTSTSS,//"Everest 1967",
		FRSCH60,//"Fischer (Mercury Datum) 1960",
		FSRCH60M,//"Modified Fischer 1960",
		FSCHR68,//"Fischer 1968",
		HELMERT,//"Helmert 1906",
		HOUGH,//"Hough"
		INTL,//"International 1924"
		KAULA,//"Kaula 1961",
		LERCH,//"Lerch 1979",
		MPRTS,//"Maupertius 1738",
		NAD27,//:Clarke 1880 mod. ','
		NAD83,//WGS'84 NAD'83
		AIRY1830,
		AIRY1849,
		CLARKE_1866,
		EVRTSTSSBRUN,
		IUGG67,
		IUGG76,
		MOD_AIRY,
		INTERNATIONAL_1967,
		NWL10D, 
		PLESSIS,
		SA1969, 
		SEASIA, 
		SPHERE, 
		WALBECK, 
		XIAN80, 
		INTERNATIONAL, 
		WAR_OFFICE_GHANA
	}; 
	
	/**
	 * Full display name, used as the database primary key (unique, non-null) and as JSON field
	 * EP_EN. Renaming an entry therefore makes saveOrUpdate insert a new row instead of changing
	 * the old one.
	 */
	@Expose(deserialize = true, serialize = true)
	@SerializedName("EP_EN")
	@Column(isId = true, name = "EllipsoidName", property = "NOT NULL UNIQUE")
	private String EllipsoidName;
	@Expose(deserialize = true, serialize = true)
	@SerializedName("EP_SMA")
	@Column(name = "major_semiaxis")
	private double major_semiaxis;
	/**
	 * Holds the inverse flattening, for example 298.257223563 for WGS 84, which is why toProj4Text
	 * writes it as +rf and Proj4Ellipsoid passes it as the reciprocal-flattening argument.
	 */
	@Expose(deserialize = true, serialize = true)
	@SerializedName("EP_IF")
	@Column(name = "flattening")
	private double flattening;
	/**
	 * Short code compared case-sensitively with proj4j short names and written after +ellps.
	 */
	@Expose(deserialize = true, serialize = true)
	@SerializedName("EP_NN")
	@Column(name = "nick_name")
	private String nick_name;            //椭球名称
	@Column(name = "type")
	private int type;           		 //椭球参数类型

	/**
	 * The full name, not the short code, is stored in the key field EllipsoidName.
	 */
	public EllipsoidParam(String aNick_name, double aMajorAxis, double aFlat, String aEllipName, int aType)
	{
		this.EllipsoidName = aEllipName;
	    this.major_semiaxis     = aMajorAxis;
	    this.flattening     = aFlat;
	    this.nick_name = aNick_name;
	    this.type = aType;
	}
	
	/**
	 * Builds a user-defined entry: the short code is fixed to User Defined and the type to 2,
	 * which makes toProj4Text emit explicit +a/+rf values.
	 */
	public EllipsoidParam(double aMajorAxis,double aFlat, String aEllipName) 
	{
		this.EllipsoidName = aEllipName;
		this.major_semiaxis     = aMajorAxis;
		this.flattening     = aFlat;
		this.nick_name = "User Defined";
		this.type = 2;
	}
	
	/**
	 * Leaves both names null, the axis and flattening at zero and the type at 0, for code that
	 * fills the fields later.
	 */
	public EllipsoidParam() {

	}

	/**
	 * Only the short code decides the match. When the library knows that code, the library's own
	 * parameters are returned, and this object's axis and flattening are not used.
	 */
	public Ellipsoid Proj4Ellipsoid() {
		org.locationtech.proj4j.datum.Ellipsoid[] ellipsoids = Ellipsoid.ellipsoids;
		// This WGS84 default is never returned, because it is replaced either by a match or by the
		// new ellipsoid built below.
		Ellipsoid retEllipsoid = Ellipsoid.WGS84;
		boolean hasEllipsoid = false;
		for (org.locationtech.proj4j.datum.Ellipsoid ellipsoid : ellipsoids) {
			// The first library entry with an equal short name wins. The comparison is
			// case-sensitive, so GRS80 and grs80 do not match.
			if (ellipsoid.getShortName().equals(nick_name)) {
				retEllipsoid =ellipsoid;
				hasEllipsoid = true;
				break;
			}
		}

		if (!hasEllipsoid){
			// A zero polar radius with a non-zero reciprocal flattening lets proj4j derive the
			// shape from the flattening: a=6378299.996 and rf=296.0 give f = 1/296 ≈ 0.0033784.
			retEllipsoid = new Ellipsoid(nick_name,this.major_semiaxis,0,this.flattening,this.EllipsoidName);
		}
		return retEllipsoid;
	}


	public String getEllipsoidName() {
		return EllipsoidName;
	}

	public double getFlattening() {
		return flattening;
	}

	public double getMajor_semiaxis() {
		return major_semiaxis;
	}

	public String getNick_name() {
		return nick_name;
	}

	public int getType() {
		return type;
	}

	public void setEllipsoidName(String ellipsoidName) {
		EllipsoidName = ellipsoidName;
	}

	public void setFlattening(double flattening) {
		this.flattening = flattening;
	}

	public void setMajor_semiaxis(double major_semiaxis) {
		this.major_semiaxis = major_semiaxis;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns a fragment with a leading space so it can be appended to a longer proj4 definition.
	 * nick_name must be non-null, or the indexOf calls throw.
	 */
	public String toProj4Text(){
		String retText;
		// The tests match substrings, so aust_SA does not count as australian. AUST_SA therefore
		// yields " +ellps=aust_SA", while ANDRAE yields explicit values.
		boolean buser = nick_name.indexOf("User Defined") > -1;
		boolean australian = nick_name.indexOf("australian") > -1;
		boolean andrae = nick_name.indexOf("andrae") > -1;
		boolean bRef = nick_name.startsWith("Ref-");
		// Example: WAR_OFFICE_GHANA gives " +a=6378299.996 +rf=296.0" and WGS84 gives "
		// +ellps=WGS84". Every other code relies on proj4 knowing the name.
		if (buser|| australian || andrae ||  bRef){
			retText =" +a="+Double.toString(this.major_semiaxis) +" +rf="+Double.toString(this.flattening);
		}else{
			retText =" +ellps="+getNick_name();
		}
		return  retText;

	}

}
