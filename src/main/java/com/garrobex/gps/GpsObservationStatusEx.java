/*
 * Keeps one satellite table per constellation (GPS, GLN, BD, SBAS, GLA, QZSS) on top of the base
 * observation status. A parser fills the public staging tables (the Tmp fields);
 * SatelliteDataUpdate then rebuilds each published table from its staging table while holding a
 * lock on that published table. Readers use the getters or copyTo, which locks on the same
 * published objects. The used and visible counts are plain values set from outside and are not
 * derived from the tables.
 */
package com.garrobex.gps;

import android.util.SparseArray;

import com.garrobex.constants.SatStatus;

public class GpsObservationStatusEx extends GpsObservationStatus{

	/**
	 * Stored through setnUsedSatNum; nothing in this class computes it.
	 */
	protected  int nUsedSatNum = 0;

	protected  int iVisibleNum = 0;

	/**
	 * Published tables: each object is also the lock used by SatelliteDataUpdate, copyTo and the
	 * getters, and readers get these rather than the staging tables.
	 */
	protected SparseArray<SatStatus> BDSat = null;
	protected SparseArray<SatStatus> GLNSat = null;
	protected SparseArray<SatStatus> GPSSat = null;
	protected SparseArray<SatStatus> SBASSat = null;
	protected SparseArray<SatStatus> GLASat = null;
	protected SparseArray<SatStatus> QZSSSat = null;
	
	/**
	 * Staging tables written by the data source and read by SatelliteDataUpdate without a lock;
	 * their keys must run 0..size-1, because the update fetches entries by key.
	 */
	public SparseArray<SatStatus> GPSTmp = new SparseArray<SatStatus>();
	public SparseArray<SatStatus> GLNTmp = new SparseArray<SatStatus>();
	public SparseArray<SatStatus> BDTmp = new SparseArray<SatStatus>();
	public SparseArray<SatStatus> SBASTmp = new SparseArray<SatStatus>();
	public SparseArray<SatStatus> QZSSTmp = new SparseArray<SatStatus>();
	public SparseArray<SatStatus> GLATmp = new SparseArray<SatStatus>();	
	
	public GpsObservationStatusEx(){
		super();
		this.BDSat = new SparseArray<SatStatus>();
		this.GLNSat = new SparseArray<SatStatus>();
		this.GPSSat = new SparseArray<SatStatus>();
		this.SBASSat = new SparseArray<SatStatus>();
		this.GLASat = new SparseArray<SatStatus>();
		this.QZSSSat = new SparseArray<SatStatus>();
		this.nUsedSatNum = 0 ;
	}
	
	/**
	 * Empties the base state plus both the published and the staging tables, so a later
	 * SatelliteDataUpdate has nothing to copy.
	 */
	@Override
	public void Clear(){
		super.Clear();
		
		this.GPSSat.clear();
		this.GLNSat.clear();
		this.BDSat.clear();
		this.SBASSat.clear();
		this.GLASat.clear();
		this.QZSSSat.clear();
		
		this.GPSTmp.clear();
		this.GLNTmp.clear();
		this.BDTmp.clear();
		this.SBASTmp.clear();
		this.GLATmp.clear();	
		this.QZSSTmp.clear();
	}
	
	/**
	 * Empties only the published tables; staging data survives, so the next SatelliteDataUpdate
	 * restores it.
	 */
	public void ClearGSV(){
		this.GPSSat.clear();
		this.GLNSat.clear();
		this.BDSat.clear();
		this.SBASSat.clear();
		this.GLASat.clear();
		this.QZSSSat.clear();
	}
	
	/**
	 * Each published table is rebuilt from fresh SatStatus copies, so a snapshot taken earlier by
	 * copyTo is not changed by this call.
	 */
	public void SatelliteDataUpdate() {
		synchronized (GPSSat) {
			GPSSat.clear();
			for(int i=0;i<GPSTmp.size();i++){
				SatStatus sat = new SatStatus();
				// get(i) looks up key i, not position i: staging keys 3 and 7 with size 2 make
				// get(0) null, and copyTo then throws NullPointerException.
				GPSTmp.get(i).copyTo(sat);
				// Keys 0..n-1 arrive in ascending order, so each append adds to the end of the
				// table.
				GPSSat.append(i, sat);
			}
			
		}
		
		synchronized (GLNSat) {	
			GLNSat.clear();
			for(int i=0;i<GLNTmp.size();i++){
				SatStatus sat = new SatStatus();
				GLNTmp.get(i).copyTo(sat);
				GLNSat.append(i, sat);
			}	
		}	
		
		synchronized (BDSat) {	
			BDSat.clear();
			for(int i=0;i<BDTmp.size();i++){
				SatStatus sat = new SatStatus();
				BDTmp.get(i).copyTo(sat);
				BDSat.append(i, sat);
			}	
		}
		
		synchronized (QZSSSat) {	
			QZSSSat.clear();
			for(int i=0;i<QZSSTmp.size();i++){
				SatStatus sat = new SatStatus();
				QZSSTmp.get(i).copyTo(sat);
				QZSSSat.append(i, sat);
			}	
		}
		
		synchronized (GLASat) {	
			GLASat.clear();
			for(int i=0;i<GLATmp.size();i++){
				SatStatus sat = new SatStatus();
				GLATmp.get(i).copyTo(sat);
				GLASat.append(i, sat);
			}	
		}
		
		synchronized (SBASSat) {	
			SBASSat.clear();
			for(int i=0;i<SBASTmp.size();i++){
				SatStatus sat = new SatStatus();
				SBASTmp.get(i).copyTo(sat);
				SBASSat.append(i, sat);
			}	
		}
	}

	/**
	 * Each clone is taken under that table's lock, giving the target its own table objects that
	 * later clears here leave alone.
	 */
	public void copyTo(GpsObservationStatusEx obs) {
		super.copyTo(obs);		
		synchronized (BDSat) {obs.setBDSat(BDSat.clone());}
		synchronized (GLNSat) {obs.setGLNSat(GLNSat.clone());}
		synchronized (GPSSat) {obs.setGPSSat(GPSSat.clone());}
		synchronized (SBASSat) {obs.setSBASSat(SBASSat.clone());}
		synchronized (GLASat) {obs.setGLASat(GLASat.clone());}
		synchronized (QZSSSat) {obs.setQZSSSat(QZSSSat.clone());}		
	}

	public SparseArray<SatStatus> getBDSat() {
		// The lock is held only while the reference is read; a caller iterating the returned table
		// can lock on it to keep an update out.
		synchronized (BDSat) {return BDSat;}
	}

	public SparseArray<SatStatus> getGLASat() {
		synchronized (GLASat) {return GLASat;}
		
	}

	public SparseArray<SatStatus> getGLNSat() {
		synchronized (GLNSat) {return GLNSat;}
	}

	public SparseArray<SatStatus> getGPSSat() {
		synchronized (GPSSat) {return GPSSat;}
	}
	
	public int getQZSSNum() {
		return QZSSSat.size();
	}

	public SparseArray<SatStatus> getQZSSSat() {
		synchronized (QZSSSat) {return QZSSSat;}
        
	}

	public SparseArray<SatStatus> getSBASSat() {
		synchronized (SBASSat) {return SBASSat;}
	}

	/**
	 * Counts the non-empty constellation tables: 8 GPS and 5 BD satellites with the rest empty
	 * gives 2.
	 */
	public int getTotalConstellNum() {
		
		int iTotal = 0;
		if (GPSSat.size()>0) {
			iTotal++;
		}
		if (GLNSat.size()>0) {
			iTotal++;
		}
		if (BDSat.size()>0) {
			iTotal++;
		}
		if (SBASSat.size()>0) {
			iTotal++;
		}
		if (GLASat.size()>0) {
			iTotal++;
		}
		if(QZSSSat.size()>0) {
			iTotal++;
		}
		
		return iTotal;
	}

	public int getTotalVisibleNum() {
		return iVisibleNum;
	}

	public int getnBDNum() {
		return BDSat.size();
	}

	public int getnGLANum() {
		return GLASat.size();
	}

	public int getnGLNNum() {
		return GLNSat.size();
	}

	public int getnGPSNum() {
		return GPSSat.size();
	}

	public int getnSBASNum() {
		return SBASSat.size();
	}

	public int getnUsedSatNum() {
		return nUsedSatNum;
	}

	  /**
	   * Replaces the table object, which is then the one that later updates fill and lock on.
	   */
	  public void setBDSat(SparseArray<SatStatus> bdSat) {
		BDSat = bdSat;
	}

	  public void setGLASat(SparseArray<SatStatus> gLASat) {
		GLASat = gLASat;
	}

	  public void setGLNSat(SparseArray<SatStatus> gLNSat) {
		GLNSat = gLNSat;
	}
	  
	  public void setGPSSat(SparseArray<SatStatus> gPSSat) {
		GPSSat = gPSSat;
	}

	  public void setQZSSSat(SparseArray<SatStatus> qZSSSat) {
		QZSSSat = qZSSSat;
	}

	  public void setSBASSat(SparseArray<SatStatus> sBASSat) {
		SBASSat = sBASSat;
	}
	  
	  public void setVisibleNum(int num){
		  iVisibleNum = num;
	  }		  

	  public void setnUsedSatNum(int iUsed) {
		nUsedSatNum = iUsed;
	}

	
}
