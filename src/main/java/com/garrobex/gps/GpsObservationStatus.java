/*
 * Holds one GNSS observation snapshot: solution status, time, position, RMS and DOP precision,
 * reference base, attitude and tilt results. Only @Expose fields go to and from JSON through Gson.
 * Readers pick between the plain position and the tilt results by tiltstatus: when it is nonzero,
 * getPos, getAvgPos and getRmsPrecision read the tilt XYZ fields and pass them through
 * CoordTransf.WGS84_XYZ_BLH. The averaged variants also draw on mValidTiltHistory, limited by
 * lcurrentTiltTime; callers must fill both, since nothing in this class writes them. Clear and
 * ClearWithoutTime reset an instance in place, while copyTo and clone copy it into another one.
 */
package com.garrobex.gps;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garrobex.constants.Dops;
import com.garrobex.constants.GTime;
import com.garrobex.constants.LatLngHeightRms;
import com.garrobex.constants.Position3d;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.coordinate.CoordTransf;

public class GpsObservationStatus implements Cloneable
{
	/**
	 * Serialized, but neither Clear, ClearWithoutTime nor copyTo touches it, so a reset or copied
	 * status keeps the old value; only clone carries it over.
	 */
	@Expose
	@SerializedName("headingstatus")
	protected int		headingstatus=0;
	
	public static class TITLDATA
	{
		protected long lGpstow;
		protected float fDirectionStd;
		protected float fAngleStd;
		protected float fTiltAngle;
		protected float fTiltDirection; 
		protected float fRoll;
		protected float fPitch;
		protected float fHeading;
		protected float fRollStd;
		protected float fPitchStd ;
		protected float fHeadingStd ;
		protected double fTiltX ;
		protected double fTiltY ;
		protected double fTiltZ ;
		protected float  fTiltXStd;
		protected float  fTiltYStd;
		protected float  fTiltZStd;
		/**
		 * Has no initializer, yet getAvgTilt reads it for every record inside the window, so each
		 * stored record must have it set or averaging throws NullPointerException.
		 */
		protected LatLngHeightRms	rmsTotalLLH;	
	};
	
	/**
	 * Fixed ten slots; getAvgTilt scans all of them and skips null ones, so partly filled history
	 * is fine. Neither this array nor the three fields below are serialized.
	 */
	public TITLDATA	[] mValidTiltHistory = new TITLDATA[10];		//cache of valid tilt records
	public int		     iTiltIndex=0;//cache index
	public TITLDATA		mCurrentTilt;
	/**
	 * Upper end of the averaging window that getAvgPos and getRmsPrecision pass to getAvgTilt.
	 */
	public long lcurrentTiltTime;
	
	/**
	 * 99 is the value both clear methods restore, so it also marks a reset status.
	 */
	@Expose  
	@SerializedName("Delay")
	protected int		iDelay=99;
	@Expose  
	@SerializedName("Speed")
	protected float		fSpeed=0.0f;
	@Expose  
	@SerializedName("Azimuth")
	protected float		iAzimuth=0.0f;
	@Expose  
	@SerializedName("Sol")
	protected SolutionStatus sol=SolutionStatus.NONE;
	@Expose  
	@SerializedName("time")
	protected GTime	time=new GTime();
	@Expose  
	@SerializedName("Position3d")
	protected Position3d	pos=new Position3d();		 
	@Expose  
	@SerializedName("Rms")
	protected LatLngHeightRms	rmsPrecision=new LatLngHeightRms();
	@Expose  
	@SerializedName("Dop")
	protected Dops	dopPrecision=new Dops();
	@Expose  
	@SerializedName("RefBasePos")
	protected Position3d  RefbasePos=new Position3d();
	@Expose  
	@SerializedName("Geoid")
	protected float dUndulationH=0.0f;
	@Expose  
	@SerializedName("RefBaseDistance")
	protected float fRefbaseDistance=0.0f;
	@Expose  
	@SerializedName("Heading")
	protected float fHeading=0.0f;
	@Expose  
	@SerializedName("Roll")
	protected float fRoll=0.0f; 
	@Expose  
	@SerializedName("Pitch")
	protected float fPitch=0.0f;
	@Expose  
	@SerializedName("RollStd")
	protected float fRollStd=0.0f;
	@Expose  
	@SerializedName("PitchStd")
	protected float fPitchStd = 0.0f;
	@Expose  
	@SerializedName("HeadingStd")
	protected float fHeadingStd = 0.0f;
	@Expose  
	@SerializedName("TiltX")
	protected double fTiltX =0.0f;
	@Expose  
	@SerializedName("TiltY")
	protected double fTiltY =0.0f;
	@Expose  
	@SerializedName("TiltZ")
	protected double fTiltZ =0.0f;
	@Expose  
	@SerializedName("TiltXStd")
	protected float  fTiltXStd=0.0f;
	@Expose  
	@SerializedName("TiltYStd")
	protected float  fTiltYStd=0.0f;
	@Expose  
	@SerializedName("TiltZStd")
	protected float  fTiltZStd=0.0f;
	@Expose  
	@SerializedName("RefAntHeight")
	protected float  fRefAntHeight=0.0f;	
	@Expose  
	@SerializedName("tiltstatus")
	protected int tiltstatus=0;
	/**
	 * This and the next three fields are set only by their setters or JSON; the clear methods and
	 * copyTo leave them alone.
	 */
	@Expose  
	@SerializedName("AngleStd")
	protected float  fAngleStd=0.0f;
	@Expose  
	@SerializedName("DirectionStd")
	protected float  fDirectionStd=0.0f;
	@Expose  
	@SerializedName("TiltAngle")
	protected float  fTiltAngle=0.0f;
	@Expose  
	@SerializedName("TiltDirection")
	protected float  fTiltDirection=0.0f;	
	@Expose  
	@SerializedName("TotalLatLngHRMS")
	protected LatLngHeightRms	rmsTotalLLH=new LatLngHeightRms();
	

	
	/**
	 * Uses the same Gson settings as toJSON, so its output reads back. Gson builds the object with
	 * the implicit no-argument constructor, so keys missing from the text keep their field
	 * defaults, for example Delay stays 99.
	 */
	public static GpsObservationStatus FromJSON(String data)
	{
		 Gson gson = new GsonBuilder()
	        .excludeFieldsWithoutExposeAnnotation()
	        .serializeNulls()
	        .enableComplexMapKeySerialization()
	        .setPrettyPrinting()
	        .setVersion(1.0)
	        .create();
		 
		 return gson.fromJson(data, GpsObservationStatus.class);
	}
	
	/**
	 * Resets nested objects in place through their setters rather than replacing them, so
	 * references already handed out by getTime, getDopPrecision and similar getters see the zeros
	 * too.
	 */
	public void Clear()
	{
		iDelay=99;
		fSpeed=0.0f;
		iAzimuth = 0.0f;
		sol = SolutionStatus.NONE;
		rmsPrecision.setRms(0.0,0.0, 0.0);
		dopPrecision.setDops(0.0, 0.0, 0.0, 0.0);
		pos.setValues(0.0, 0.0,  0.0);
		time.setGTime((long)0, 0,0,0,0,0,0);
		RefbasePos.setValues(0.0, 0.0, 0.0);
		setfRefAntHeight(0.0f);
		dUndulationH=0.0f;
		fRefbaseDistance=0.0f;
		fHeading = 0.0f;
		fRoll=0.0f;
		fPitch=0.0f;
		fRollStd=0.0f;
		fPitchStd = 0.0f;
		fHeadingStd = 0.0f;
		fTiltX =0.0f;
		fTiltY =0.0f;
		fTiltZ =0.0f;
		fTiltXStd = 0.0f;
		fTiltYStd= 0.0f;
		fTiltZStd=0.0f;
		fRefAntHeight=0.0f;
		tiltstatus=0;		
		rmsTotalLLH.setRms(0.0, 0.0, 0.0);
	}
	
	/**
	 * Same reset as Clear except that time keeps its current value.
	 */
	public void ClearWithoutTime()
	{
		iDelay=99;
		fSpeed=0.0f;
		iAzimuth = 0.0f;
		sol = SolutionStatus.NONE;
		rmsPrecision.setRms(0.0,0.0, 0.0);
		dopPrecision.setDops(0.0, 0.0, 0.0, 0.0);
		pos.setValues(0.0, 0.0,  0.0);
		RefbasePos.setValues(0.0, 0.0, 0.0);
		setfRefAntHeight(0.0f);
		dUndulationH=0.0f;
		fRefbaseDistance=0.0f;
		fHeading = 0.0f;
		fRoll=0.0f;
		fPitch=0.0f;
		fRollStd=0.0f;
		fPitchStd = 0.0f;
		fHeadingStd = 0.0f;
		fTiltX =0.0f;
		fTiltY =0.0f;
		fTiltZ =0.0f;
		fTiltXStd = 0.0f;
		fTiltYStd= 0.0f;
		fTiltZStd=0.0f;
		fRefAntHeight=0.0f;
		tiltstatus=0;		
		rmsTotalLLH.setRms(0.0, 0.0, 0.0);
	}
	
	
	/**
	 * Primitives are assigned directly, while nested objects are written into the target's own
	 * instances, so the target does not take this object's references for them.
	 */
	public void copyTo(GpsObservationStatus status)
	{
		if(status==null)
			throw new IllegalArgumentException();
		
		status.iDelay=iDelay;
		status.fSpeed=fSpeed;
		status.sol=sol;
		status.iAzimuth = iAzimuth;
		time.copyTo(status.time);
		status.pos.setValues(pos);
		
		rmsPrecision.copyTo(status.rmsPrecision);
		dopPrecision.copyTo(status.dopPrecision);
		status.RefbasePos.setValues(RefbasePos);
		status.dUndulationH=dUndulationH;
		status.fRefbaseDistance=fRefbaseDistance;
		status.fHeading = fHeading;
		status.fRoll=fRoll;
		status.fPitch=fPitch;
		status.fRollStd=fRollStd;
		status.fPitchStd = fPitchStd;
		status.fHeadingStd = fHeadingStd;
		status.fTiltX =fTiltX;
		status.fTiltY =fTiltY;
		status.fTiltZ =fTiltZ;
		status.fTiltXStd =fTiltXStd;
		status.fTiltYStd= fTiltYStd;
		status.fTiltZStd=fTiltZStd;
		status.fRefAntHeight =fRefAntHeight;
		status.tiltstatus=tiltstatus;
		rmsTotalLLH.copyTo(status.rmsTotalLLH);	
	}
	
	/**
	 * In tilt mode the result is the mean of the history records in the window ending at
	 * lcurrentTiltTime. When no record falls in it, the method uses the current tilt XYZ instead.
	 * Without tilt it returns the pos object itself, not a copy.
	 */
	public Position3d getAvgPos()
	{
		Position3d AvgPos;
		if (tiltstatus==0)
			AvgPos =pos;	
			else{
				AvgPos =new Position3d();
				TITLDATA AvgTilt = null;
				AvgTilt = getAvgTilt(lcurrentTiltTime);
				if (AvgTilt!=null)
				AvgPos.setValues(AvgTilt.fTiltX, AvgTilt.fTiltY, AvgTilt.fTiltZ);
				else
					AvgPos.setValues(fTiltX, fTiltY, fTiltZ);	
		        // Applied to both the averaged and the fallback coordinates, so the caller always
		        // gets converted values in tilt mode.
		        AvgPos=CoordTransf.WGS84_XYZ_BLH(AvgPos);
          } 
 	
		return AvgPos;
	}

	/**
	 * The window is inclusive at both ends and spans 1000 lGpstow units: with time 5000, a record
	 * at 4000 or 5000 counts and one at 3999 does not. Each field is an arithmetic mean: two
	 * records with fTiltX 10.0 and 12.0 give 11.0.
	 */
	public TITLDATA getAvgTilt(long time)
	{
	TITLDATA AvgTilt = new TITLDATA();
	int AvgCount = 0;
	double[] total_rms ={0d,0d,0d};
	  for (int i = 0; i < mValidTiltHistory.length; i++) {
					if (mValidTiltHistory[i] != null) {
						long t = mValidTiltHistory[i].lGpstow;
						if ((t >= time - 1000) && (t <= time)) {
							AvgCount += 1;
							AvgTilt.fDirectionStd += mValidTiltHistory[i].fDirectionStd;
							AvgTilt.fAngleStd += mValidTiltHistory[i].fAngleStd;
							AvgTilt.fTiltAngle += mValidTiltHistory[i].fTiltAngle;
							AvgTilt.fTiltDirection += mValidTiltHistory[i].fTiltDirection;
							AvgTilt.fRoll += mValidTiltHistory[i].fRoll;
							AvgTilt.fPitch += mValidTiltHistory[i].fPitch;
							AvgTilt.fHeading += mValidTiltHistory[i].fHeading;
							AvgTilt.fRollStd += mValidTiltHistory[i].fRollStd;
							AvgTilt.fPitchStd += mValidTiltHistory[i].fPitchStd;
							AvgTilt.fHeadingStd += mValidTiltHistory[i].fHeadingStd;
							AvgTilt.fTiltX += mValidTiltHistory[i].fTiltX;
							AvgTilt.fTiltY += mValidTiltHistory[i].fTiltY;
							AvgTilt.fTiltZ += mValidTiltHistory[i].fTiltZ;
							AvgTilt.fTiltXStd += mValidTiltHistory[i].fTiltXStd;
							AvgTilt.fTiltYStd += mValidTiltHistory[i].fTiltYStd;
							AvgTilt.fTiltZStd += mValidTiltHistory[i].fTiltZStd;
							total_rms[0]+=mValidTiltHistory[i].rmsTotalLLH.getLatRms();
							total_rms[1]+=mValidTiltHistory[i].rmsTotalLLH.getLngRms();
							total_rms[2]+=mValidTiltHistory[i].rmsTotalLLH.getVrms();
						}
					}
				}
		// Returns null rather than dividing by zero; callers must handle this case.
		if (AvgCount == 0)
			return null;
		AvgTilt.fDirectionStd /= AvgCount;
		AvgTilt.fAngleStd /= AvgCount;
		AvgTilt.fTiltAngle /= AvgCount;
		AvgTilt.fTiltDirection/=AvgCount;
		AvgTilt.fRoll /= AvgCount;
		AvgTilt.fPitch/= AvgCount;
		AvgTilt.fHeading /= AvgCount;
		AvgTilt.fRollStd/= AvgCount;
		AvgTilt.fPitchStd/= AvgCount;
		AvgTilt.fHeadingStd/= AvgCount;
		// The tilt coordinates are doubles, so they are divided as doubles; the float fields above
		// are divided by the int count.
		AvgTilt.fTiltX/=(double) AvgCount;
		AvgTilt.fTiltY/=(double)AvgCount;
		AvgTilt.fTiltZ/=(double)AvgCount;	
		AvgTilt.fTiltXStd/=AvgCount;
		AvgTilt.fTiltYStd/=AvgCount;
		AvgTilt.fTiltZStd/=AvgCount;
		total_rms[0]/=(double)AvgCount;
		total_rms[1]/=(double)AvgCount;
		total_rms[2]/=(double)AvgCount;
		// A new RMS object built from the three mean components replaces the missing one on the
		// fresh record.
		AvgTilt.rmsTotalLLH=new LatLngHeightRms(total_rms[0], total_rms[1],total_rms[2]);
	
		return AvgTilt;
	}

	public float getAzimuth()
	{
		return iAzimuth;
	}
	
	public Dops getDopPrecision()
	{
		return dopPrecision;
	}
	
	public int getHeadingStatus()
	{
		return headingstatus;
	}
	
	/**
	 * Unlike getAvgPos, this never averages; in tilt mode each call builds and converts a new
	 * Position3d from the current tilt XYZ.
	 */
	public Position3d getPos() {
		Position3d CurPos;
		if (tiltstatus == 0)
			CurPos = pos;
		else {
			CurPos = new Position3d();
			CurPos.setValues(fTiltX, fTiltY, fTiltZ);
			CurPos = CoordTransf.WGS84_XYZ_BLH(CurPos);
		}
		return CurPos;
	}
		
	/**
	 * An all-zero stored position counts as no base and yields a fresh default Position3d instead
	 * of a converted one.
	 */
	public Position3d getRefBasePos()
	{   
		if ((RefbasePos.getX()==0.0 && RefbasePos.getY()==0.0 && RefbasePos.getZ()==0.0))
			return new Position3d();
		else	{
			return CoordTransf.WGS84_XYZ_BLH(RefbasePos);
			}

	}
	
	public float getRefbaseDistance()
	{
		return fRefbaseDistance;
	}
	
	/**
	 * In tilt mode the averaged RMS wins. When the window is empty, the stored total RMS is used
	 * instead. Without tilt it returns rmsPrecision itself.
	 */
	public LatLngHeightRms getRmsPrecision()
	{
		LatLngHeightRms out;
		if (tiltstatus == 0)
			out=rmsPrecision;
		else{
			out=rmsTotalLLH;
			TITLDATA AvgTilt = null;
			AvgTilt = getAvgTilt(lcurrentTiltTime);	
			if (AvgTilt!=null)
				out = AvgTilt.rmsTotalLLH;			
		}		return out;
	}
	
	public LatLngHeightRms getRmsTotalLLH()
	{
		return rmsTotalLLH;
	}
	
	public SolutionStatus getSol()
	{
		return sol;
	}
	
	public float getSpeed()
	{
		return fSpeed;
	}
	
	public int getTiltStatus()
	{
		return tiltstatus;
	}
	
	public GTime getTime()
	{
		return time;
	}
	
	public double getUndulationH()
	{
		return dUndulationH;
	}
	
	public float getfAngleStd()
	{
		return fAngleStd;
	}
	
	public float getfDirectionStd()
	{
		return fDirectionStd;
	}
	
	public float getfHeading()
	{
		return fHeading;
	}
	
	public float getfHeadingStd()
	{
		return fHeadingStd;
	}
	
	public float getfPitch()
	{
		return fPitch;
	}
	
	public float getfPitchStd()
	{
		return fPitchStd;
	}
	
	public float getfRefAntHeight()
	{
		return fRefAntHeight;
	}
	
	public float getfRoll()
	{
		return fRoll;
	}
	
	public float getfRollStd()
	{
		return fRollStd;
	}
	
	public float getfTiltAngle()
	{
		return fTiltAngle;
	}
	
	public float getfTiltDirection()
	{
		return fTiltDirection;
	}
	
	public double getfTiltX()
	{
		return fTiltX;
	}
	
	public float getfTiltXStd()
	{
		return fTiltXStd;
	}
	
	public double getfTiltY()
	{
		return fTiltY;
	}
	
	public float getfTiltYStd()
	{
		return fTiltYStd;
	}
	
	public double getfTiltZ()
	{
		return fTiltZ;
	}
	
	public float getfTiltZStd()
	{
		return fTiltZStd;
	}
	
	public int getiDelay()
	{
		return iDelay;
	}
	
	/**
	 * Takes an int, so the float azimuth can only be set to whole values through this setter.
	 */
	public void setAzimuth(int iAzimuth)
	{
		this.iAzimuth = iAzimuth;
	}
	
	/**
	 * Stores the caller's object itself, so a later Clear zeroes that caller-held object as well;
	 * passing null would make Clear and copyTo throw.
	 */
	public void setDopPrecision(Dops dopPrecision)
	{
		this.dopPrecision = dopPrecision;
	}

	public void setHeadingStatus(int headingstatus)
	{
		this.headingstatus = headingstatus;
	}

	/**
	 * Keeps the reference, unlike setRefBasePos, which copies values into the existing RefbasePos.
	 */
	public void setPos(Position3d pos)
	{
		this.pos = pos;
	}

	public void setRefBasePos(Position3d refbasePos)
	{
		this.RefbasePos.setValues(refbasePos);
	}
	
	public void setRmsPrecision(LatLngHeightRms rmsPrecision)
	{
		this.rmsPrecision = rmsPrecision;
	}
	
	public void setRmsTotalLLH(LatLngHeightRms rmsTotalLLH)
	{
		this.rmsTotalLLH = rmsTotalLLH;
	}
	
	public void setSol(SolutionStatus sol)
	{
		this.sol = sol;
	}
	
	public void setSpeed(float fSpeed)
	{
		this.fSpeed = fSpeed;
	}
	
	/**
	 * Direction comes first, then angle.
	 */
	public void setTiltDirAng(float TiltDir,float TiltAng)
	{
		this.fTiltDirection=TiltDir;
		this.fTiltAngle=TiltAng;
	}
	
	public void setTiltStatus(int tiltstatus)
	{
		this.tiltstatus = tiltstatus;
	}
	
	public void setTime(GTime time)
	{
		this.time = time;
	}
	
	/**
	 * Takes a float, though the getter returns it widened to double.
	 */
	public void setUndulationH(float undulationH)
	{
		this.dUndulationH = undulationH;
	}
	
	public void setfAngleStd(float fAngleStd)
	{
		this.fAngleStd = fAngleStd;
	}
	
	public void setfDirectionStd(float fDirectionStd)
	{
		this.fDirectionStd = fDirectionStd;
	}

	public void setfHeading(float fHeading)
	{
		this.fHeading = fHeading;
	}
	
	public void setfHeadingStd(float fHeadingStd)
	{
		this.fHeadingStd = fHeadingStd;
	}
	
	public void setfPitch(float fPitch)
	{
		this.fPitch = fPitch;
	}
	
	public void setfPitchStd(float fPitchStd)
	{
		this.fPitchStd = fPitchStd;
	}
	
	public void setfRefAntHeight(float fRefAntHeight)
	{
		this.fRefAntHeight = fRefAntHeight;
	}
	
	public void setfRefbaseDistance(float fRefbaseDistance)
	{
		this.fRefbaseDistance= fRefbaseDistance;
	}
	
	public void setfRoll(float fRoll)
	{
		this.fRoll = fRoll;
	}
	
	public void setfRollStd(float fRollStd)
	{
		this.fRollStd = fRollStd;
	}
	
	public void setfTiltX(double fTiltX)
	{
		this.fTiltX = fTiltX;
	}
	
	public void setfTiltXStd(float fTiltXStd)
	{
		this.fTiltXStd = fTiltXStd;
	}
	
	public void setfTiltY(double fTiltY)
	{
		this.fTiltY = fTiltY;
	}
	
	public void setfTiltYStd(float fTiltYStd)
	{
		this.fTiltYStd = fTiltYStd;
	}
	
	public void setfTiltZ(double fTiltZ)
	{
		this.fTiltZ = fTiltZ;
	}
	
	public void setfTiltZStd(float fTiltZStd)
	{
		this.fTiltZStd = fTiltZStd;
	}
	
	public void setiDelay(int delay)
	{
		this.iDelay = delay;
	}
	
	/**
	 * Pretty-printed output including null values for any exposed field set to null.
	 */
	public String toJSON()
	{
		 Gson gson = new GsonBuilder()
	        .excludeFieldsWithoutExposeAnnotation()
	        .serializeNulls()
	        .enableComplexMapKeySerialization()
	        .setPrettyPrinting()
	        .setVersion(1.0)
	        .create();

	    return gson.toJson(this);
	}
	
	/**
	 * super.clone copies every primitive and reference; the six nested value objects are then
	 * cloned so the copy does not share them. mValidTiltHistory and mCurrentTilt stay shared with
	 * the original.
	 */
	@Override
	public GpsObservationStatus clone()  
	{
		GpsObservationStatus obj=null;
		try
		{
			obj= (GpsObservationStatus)super.clone();
			obj.time=time.clone();
			obj.rmsPrecision=rmsPrecision.clone();
			obj.pos=pos.clone();
			obj.dopPrecision=dopPrecision.clone();
			obj.RefbasePos=RefbasePos.clone();
			obj.rmsTotalLLH=rmsTotalLLH.clone();
		}
		catch (CloneNotSupportedException e) 
		{
			// When the exception is caught, obj is still null and the method returns null.
			e.printStackTrace();
			
		}
		return obj;		
	}
}
