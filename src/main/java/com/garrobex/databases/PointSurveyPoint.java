/*
 * Holds one surveyed or manually entered point as a row of the TbSurveyPoint table. It adds
 * receiver quality data (DOPs, RMS, satellite counts, differential ages), tilt readings and a
 * reference-base record to the name, code, coordinates and time kept by AbstractPoint. The
 * GPS-status constructor and the manual-entry constructor both chain into the full constructor,
 * which passes DOP, RMS and antenna height through Utilities.FloatPrecis before storing them. For
 * PT_JZD points the stored E, N and H are read as shifts and the real coordinates come from the
 * reference-base position, so the shift getters and getRealE/N/H must be read together.
 */
package com.garrobex.databases;

import com.garrobex.config.SystemConfig;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.Dops;
import com.garrobex.constants.LatLngHeightRms;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.gps.GpsObservationStatus;
import com.garrobex.utils.Utilities;

import java.sql.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="TbSurveyPoint")
public class PointSurveyPoint extends com.garrobex.databases.AbstractPoint {

	@Column(name = "ANTHGTNOCOR")
	Float antHGTNoCor;
	
	@Column(name = "ANTTYPE")
	String antType;
	@Column(name = "AVG_num")
	Integer avg_Num;
	@Column(name = "BestDiffAge")
	Float bestDiffAge;
	@Column(name = "CONSSAT")
	Integer consSat;
	@Column(name = "CS_Distance")
	Float cs_Distance;
	@Column(name = "CS_x")
	Float cs_x;
	@Column(name = "CS_y")
	Float cs_y;
	@Column(name = "CS_z")
	Float cs_z;
	@Column(name = "RefBaseAntC")
	double dRefBaseAntC;
	@Column(name = "RefBaseAntHeight")
	double dRefBaseAntHeight;
	@Column(name = "RefBaseAntO")
	double dRefBaseAntO;
	@Column(name = "RefBaseAntP")
	double dRefBaseAntP;
	@Column(name = "Elevmask")
	Float elevMask;
	@Column(name = "LatSTD")
	float fLatStd;
	@Column(name = "LngSTD")
	float fLngStd;
	@Column(name = "OBSSAT")
	Integer obsSat;
	@Column(name = "SAMPLECNT")
	Integer sampleCnt;
	@Column(name = "STARTTIME")
	Date startTime;
	@Column(name = "SurveyMethod")
	String surveyMethod;
	@Column(name = "USEDSAT")
	Integer usedSat;
	@Column(name = "WorstDiffAge")
	Float worstDiffAge;
	@Column(name = "RefBaseName")
	String strRefBaseName = "";
	@Column(name = "RefBaseLat")
	Double refBaseLat = 0.0;
	@Column(name = "RefBaseLon")
	Double refBaseLon = 0.0;
	@Column(name = "RefBaseAlt")
	Double refBaseAlt = 0.0;
	@Column(name = "TiltStatus")
	Integer tiltStatus = 0;
	@Column(name = "Roll")
	float tiltRoll = 0f;
	@Column(name = "Pitch")
	float tiltPitch = 0f;
	@Column(name = "Heading")
	float tiltHeading = 0f;
	@Column(name = "RollStd")
	float tiltRollStd = 0f;
	@Column(name = "PitchStd")
	float tiltPitchStd = 0f;
	@Column(name = "HeadingStd")
	float tiltHeadingStd = 0f;
    /**
     * Offsets default to 0f; getDisToN, getDisToE and getDisToh unbox them to primitive floats.
     */
    @Column(name = "DisToT_N")
    Float DisToT_N = 0f;
    @Column(name = "DisToT_E")
    Float DisToT_E = 0f;
    @Column(name = "DisToT_H")
    Float DisToT_h = 0f;
	@Column(name = "PDOP")
	Float PDOP;
	@Column(name = "HDOP")
	Float HDOP;
	@Column(name = "VDOP")
	Float VDOP;
	@Column(name = "HRMS")
	Float HRMS;
	@Column(name = "VRMS")
	Float VRMS;
	@Column(name = "AntHeight")
	Float AntHeight;
	@Column(name = "PointType")
	Integer SurveyPointType;
	@Column(name = "Solution")
	Integer Solution;
	/**
	 * The GPS-status constructor sets this to 1, while every other constructor shown leaves it at
	 * 0.
	 */
	@Column(name = "Flag")
	int iFlag;

	/**
	 * Leaves every field at its declared default; reflection-based mappers such as the xUtils
	 * DbManager need a no-argument constructor to build objects from rows.
	 */
	public PointSurveyPoint() {
	}

	public Float getAntHGTNoCor() {
		return antHGTNoCor;
	}
	public Float getAntHeight() {
		return AntHeight;
	}
	public String getAntType() {

		// The stored value AX3702 is reported as TRSAX3702, and any other value, including null,
		// is returned unchanged.
		if ("AX3702".equals(antType)) {
			return "TRSAX3702";
		}
		return antType;
	}
	public Integer getAvg_Num() {
		return avg_Num;
	}
	public Float getBestDiffAge() {
		return bestDiffAge;
	}
	public Integer getConsSat() {
		return consSat;
	}
	public float getCs_Distance() {
		// A null column reads as 0f, so callers get a primitive without a null check; getCs_x,
		// getCs_y and getCs_z follow the same rule.
		return (cs_Distance == null ? 0f : cs_Distance.floatValue());
	}
	public float getCs_x() {
		return (cs_x == null ? 0f : cs_x.floatValue());
	}
	public float getCs_y() {
		return (cs_y == null ? 0f : cs_y.floatValue());
	}
	public float getCs_z() {
		return (cs_z == null ? 0f : cs_z.floatValue());
	}
	public float getDisToE() {
		return DisToT_E;
	}
	public float getDisToN() {
		return DisToT_N;
	}
	public float getDisToh() {
		return DisToT_h;
	}
	@Override
	public Double getE() {
		return super.getE();
	}
	public Double getEShift() {
		// Only PT_JZD points carry a shift: for them the stored E is returned as the shift, and
		// for any other type, or a null type, the result is 0.0. getNshift and getHShift follow
		// the same rule.
		if(SurveyPointType != null&&SurveyPointType == PointType.PT_JZD.getIndexId())
			return E;
		else
			return 0.0;

	}
	public Float getElevMask() {
		return elevMask;
	}
	@Override
	public Double getH() {
		return super.getH();
	}
	public Float getHDOP() {
		return HDOP;
	}
	public Float getHRMS() {
		return HRMS;
	}
	public Double getHShift() {
		if(SurveyPointType != null&&SurveyPointType == PointType.PT_JZD.getIndexId())
			return H;
		else
			return 0.0;
	}
	@Override
	public Double getN() {
		return super.getN();
	}

	public Double getNshift() {
		if(SurveyPointType != null&&SurveyPointType == PointType.PT_JZD.getIndexId())
			return N;
		else
			return 0.0;
	}
	public Integer getObsSat() {
		return obsSat;
	}
	public Float getPDOP() {
		return PDOP;
	}
	@Override
    public PointType getPointEnumType(){
    	// Converts the stored index back to the enum through PointType.valueOf.
    	return PointType.valueOf(SurveyPointType);
    }
	@Override
	public Integer getPointType() {
		return SurveyPointType;
	}
	public Double getRealE() {
		// For PT_JZD points the real easting comes from the reference-base position's Y, while
		// getRealN uses X and getRealH uses Z; other types return the AbstractPoint value.
		if(SurveyPointType != null&&SurveyPointType == PointType.PT_JZD.getIndexId())
			return getRefBasePos().getY();
		else
			return super.getE();
	}
	public Double getRealH() {
		if(SurveyPointType != null&&SurveyPointType == PointType.PT_JZD.getIndexId())
			return getRefBasePos().getZ();
		else
			return super.getH();
	}
	public Double getRealN() {
		if(SurveyPointType != null&&SurveyPointType == PointType.PT_JZD.getIndexId())
			return getRefBasePos().getX();
		else
			return super.getN();
	}
	public String getRefBaseName() {
		return strRefBaseName;
	}
	public Position3d getRefBasePos() {
		// Builds a new Position3d from the three stored reference values on each call.
		return new Position3d(refBaseLat, refBaseLon, refBaseAlt);
	}
	public Integer getSampleCnt() {
		return sampleCnt;
	}
	public Integer getSolution() {
		return Solution;
	}
	public Date getStartTime() {

		// Falls back to the inherited point time Time when no start time was stored.
		return (startTime==null? Time : startTime);
	}
	public String getSurveyMethod() {
		return surveyMethod;
	}
	public float getTiltHeading() {
		return tiltHeading;
	}
	public float getTiltHeadingStd() {
		return tiltHeadingStd;
	}
	public float getTiltPitch() {
		return tiltPitch;
	}
	public float getTiltPitchStd() {
		return tiltPitchStd;
	}
	public float getTiltRoll() {
		return tiltRoll;
	}
	public float getTiltRollStd() {
		return tiltRollStd;
	}
	public Integer getTiltStatus() {
		return tiltStatus;
	}
	public Integer getUsedSat() {
		return usedSat;
	}
	public Float getVDOP() {
		return VDOP;
	}
	public Float getVRMS() {
		return VRMS;
	}
	public Float getWorstDiffAge() {
		return worstDiffAge;
	}
	public double getdRefBaseAntC() {
		return dRefBaseAntC;
	}
	public double getdRefBaseAntHeight() {
		return dRefBaseAntHeight;
	}
	public double getdRefBaseAntO() {
		return dRefBaseAntO;
	}
	public double getdRefBaseAntP() {
		return dRefBaseAntP;
	}
	public float getfLatStd() {
		return fLatStd;
	}
	public float getfLngStd() {
		return fLngStd;
	}
	public int getiFlag() {
		return iFlag;
	}
	public void setAntHGTNoCor(Float antHGTNoCor) {
		this.antHGTNoCor = antHGTNoCor;
	}
	public void setAntHeight(Float antHeight) {
		// Passes the value through Utilities.FloatPrecis with 3, as the full constructor does,
		// whereas setAntHGTNoCor stores its value as given.
		AntHeight = Utilities.FloatPrecis(antHeight, 3);
	}
	public void setAntType(String antType) {
		this.antType = antType;
	}
	public void setAvg_Num(Integer avg_Num) {
		this.avg_Num = avg_Num;
	}
	public void setBestDiffAge(Float bestDiffAge) {
		this.bestDiffAge = bestDiffAge;
	}
	public void setConsSat(Integer consSat) {
		this.consSat = consSat;
	}
	public void setCs_Distance(Float cs_Distance) {
		this.cs_Distance = cs_Distance;
	}
	public void setCs_x(float cs_x) {
		this.cs_x = cs_x;
	}
	public void setCs_y(float cs_y) {
		this.cs_y = cs_y;
	}
	public void setCs_z(float cs_z) {
		this.cs_z = cs_z;
	}
	/**
	 * Stores the value as given, whereas setDistT passes all three offsets through
	 * Utilities.FloatPrecis with 4.
	 */
	public void setDisToE(float disToE) {
		this.DisToT_E = disToE;
	}
	public void setDisToN(float disToN) {
		this.DisToT_N = disToN;
	}
	public void setDisToh(float disToh) {
		this.DisToT_h = disToh;
	}
	public void setDistT(float disToN,float disToE, float disToh){
		DisToT_N = Utilities.FloatPrecis(disToN,4);
		DisToT_E = Utilities.FloatPrecis(disToE,4);
		DisToT_h = Utilities.FloatPrecis(disToh,4);
	}
	public void setElevMask(Float elevMask) {
		this.elevMask = elevMask;
	}
	public void setHDOP(Float hdop) {
		// The HDOP, PDOP and VDOP setters use FloatPrecis with 2 and the HRMS and VRMS setters use
		// 4, the same arguments as the full constructor, so values set later are treated like
		// values set at construction.
		HDOP =Utilities.FloatPrecis( hdop,2);
	}
	public void setHRMS(Float hrms) {
		HRMS = Utilities.FloatPrecis(hrms, 4);
	}
	public void setObsSat(Integer obsSat) {
		this.obsSat = obsSat;
	}
	public void setPDOP(Float pdop) {
		PDOP = Utilities.FloatPrecis(pdop,2);
	}
	public void setPointType(Integer pointType) {
		// Stores the index as given; getPointEnumType converts it back into a PointType.
		this.SurveyPointType = pointType;
	}
	public void setRefBaseAlt(Double refBaseAlt) {
		this.refBaseAlt = refBaseAlt;
	}
	public void setRefBaseLat(Double refBaseLat) {
		this.refBaseLat = refBaseLat;
	}
	public void setRefBaseLon(Double refBaseLon) {
		this.refBaseLon = refBaseLon;
	}
	public void setRefBaseName(String strRefBaseName) {
		this.strRefBaseName = strRefBaseName;
	}
	public void setRefPos(String name, Position3d reference) {
		// reference must be non-null. Latitude and longitude go through DoublePrecis with 10 and
		// height with 4, while setRefBaseLat, setRefBaseLon and setRefBaseAlt store values as
		// given.
		strRefBaseName = name;
		refBaseLat = Utilities.DoublePrecis(reference.getLat(), 10);
		refBaseLon = Utilities.DoublePrecis(reference.getLon(), 10);
		refBaseAlt = Utilities.DoublePrecis(reference.getHeight(), 4);
	}
	public void setSampleCnt(Integer sampleCnt) {
		this.sampleCnt = sampleCnt;
	}
	public void setSolution(Integer solution) {
		Solution = solution;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public void setSurveyMethod(String surveyMethod) {
		this.surveyMethod = surveyMethod;
	}
	public void setTiltHeading(float tiltHeading) {
		this.tiltHeading = tiltHeading;
	}
	public void setTiltHeadingStd(float tiltHeadingStd) {
		this.tiltHeadingStd = tiltHeadingStd;
	}
	public void setTiltPitch(float tiltPitch) {
		this.tiltPitch = tiltPitch;
	}
	public void setTiltPitchStd(float tiltPitchStd) {
		this.tiltPitchStd = tiltPitchStd;
	}
	public void setTiltRoll(float tiltRoll) {
		this.tiltRoll = tiltRoll;
	}
	public void setTiltRollStd(float tiltRollStd) {
		this.tiltRollStd = tiltRollStd;
	}
	public void setTiltStatus(Integer tiltStatus) {
		this.tiltStatus = tiltStatus;
	}
	public void setUsedSat(Integer usedSat) {
		this.usedSat = usedSat;
	}
	public void setVDOP(Float vdop) {
		VDOP = Utilities.FloatPrecis(vdop, 2);
	}
	public void setVRMS(Float vrms) {
		VRMS = Utilities.FloatPrecis(vrms,4);
	}
	public void setWorstDiffAge(Float worstDiffAge) {
		this.worstDiffAge = worstDiffAge;
	}
	public void setdRefBaseAntC(double dRefBaseAntC) {
		this.dRefBaseAntC = dRefBaseAntC;
	}
	public void setdRefBaseAntHeight(double dRefBaseAntHeight) {
		this.dRefBaseAntHeight = dRefBaseAntHeight;
	}
	public void setdRefBaseAntO(double dRefBaseAntO) {
		this.dRefBaseAntO = dRefBaseAntO;
	}
	public void setdRefBaseAntP(double dRefBaseAntP) {
		this.dRefBaseAntP = dRefBaseAntP;
	}
	public void setfLatStd(float fLatStd) {
		this.fLatStd = fLatStd;
	}
	public void setfLngStd(float fLngStd) {
		this.fLngStd = fLngStd;
	}
	public void setiFlag(int iFlag) {
		this.iFlag = iFlag;
	}
	/**
	 *
	 * @param name  point name
	 * @param code  point code
	 * @param position  BLH
	 * @param coordType
	 * @param pointType
	 */
	public PointSurveyPoint(String name, String code, Position3d position, CoordType coordType,
			PointType pointType) {
		//代表手动输入的未测量点
		this(name, code, position, coordType, new Dops(), new LatLngHeightRms(), 0.0f, pointType);
		// Solution is set here because the full constructor leaves it unset; the current system
		// time is then passed to setTime as the point time.
		Solution = SolutionStatus.NONE.getIndexId();
		setTime(new Date(System.currentTimeMillis()));
	}
    /**
     *
     * @param name  point name
     * @param code  point code
     * @param antHeight  antenna height
     */
	public PointSurveyPoint(String name, String code, Float antHeight, GpsObservationStatus status, PointType pointType) {
		// Position is taken from the status in BLH together with its DOP and RMS precision, so
		// status must be non-null.
		this(name, code, status.getPos(), CoordType.CT_BLH, status.getDopPrecision(), status.getRmsPrecision(),
				antHeight, pointType);
		Solution = status.getSol().getIndexId();
		tiltStatus = status.getTiltStatus();
		// The Roll and Pitch columns receive the status tilt direction and tilt angle, and Heading
		// receives its heading; the three standard deviations follow the same pairing.
		tiltRoll = status.getfTiltDirection();
		tiltPitch = status.getfTiltAngle();
		tiltHeading = status.getfHeading();

		tiltRollStd = status.getfDirectionStd();
		tiltPitchStd = status.getfAngleStd();
		tiltHeadingStd = status.getfHeadingStd();

        SystemConfig.creatInist().getZoneTime();
        // The status UTC date is converted to java.sql.Date through its millisecond value before
        // it is passed to setTime.
        java.util.Date dtime = status.getTime().getUTCDate();
        setTime(new Date(dtime.getTime()));
		iFlag = 1;
	}

	public PointSurveyPoint(String name, String code, Position3d position, CoordType coordType,
							Dops dops, LatLngHeightRms rms, Float antHeight,
							PointType pointType) {
		super(name, code, position, coordType);
		// Each dops and rms value is cast to float and passed through FloatPrecis: DOPs with 2,
		// RMS and the latitude and longitude deviations with 4, and antenna height with 3. dops,
		// rms and pointType must be non-null, because each is dereferenced.
		PDOP =  Utilities.FloatPrecis((float)dops.getPdop(),2);
		HDOP = Utilities.FloatPrecis((float)dops.getHdop(),2);
		VDOP = Utilities.FloatPrecis((float)dops.getVdop(),2);
		HRMS = Utilities.FloatPrecis((float)rms.getHrms(),4);
		VRMS = Utilities.FloatPrecis((float)rms.getVrms(),4);
		setfLatStd(Utilities.FloatPrecis((float)rms.getLatRms(),4));
		setfLngStd(Utilities.FloatPrecis((float)rms.getLngRms(),4));
		AntHeight = Utilities.FloatPrecis(antHeight,3);
		SurveyPointType = pointType.getIndexId();
	}
}
