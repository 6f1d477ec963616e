/*
 * Decodes a stream of NMEA text from a GNSS receiver into one shared GpsObservationStatus object.
 * DecoderData buffers incoming bytes, cuts out complete sentences, checks each one with
 * NMEACheckSum and hands it to a Parse method chosen by sentence type. GGA fills time, position,
 * fix type and differential age, and triggers a refresh event and a throttled satellite update.
 * RMC and ZDA add speed and date, GSV sentences insert or update per-system satellite tables, and
 * GSA sentences set the DOP values. Each GSV update clears a satellite's flag, and GNGSA sets it
 * again for satellites listed as used, so the flags depend on which of the two sentences arrived
 * last.
 */
package com.garrobex.gps;

import android.util.Log;

import com.garrobex.config.SystemConfig;
import com.garrobex.constants.BoardType;
import com.garrobex.constants.Dops;
import com.garrobex.constants.GTime;
import com.garrobex.constants.NavigationSystem;
import com.garrobex.constants.Position3d;
import com.garrobex.constants.SatStatus;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.eventbus.EventFixedTimeRefresh;
import com.garrobex.io.IGpsStream;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public abstract class GpsBoard {
	/**
	 * Threshold compared with GTime.GetTimeout between the latest GGA time and mLastTime;
	 * satellite data is pushed only once that difference reaches this value.
	 */
	public final int SAT_UPDATE_TIMEOUT=3;
	/**
	 * Holds received text between DecoderData calls, so a sentence split across two reads is
	 * finished on the next call.
	 */
	public StringBuffer mStrBuf=null;
	public final String NMEATag = "GpsBoard";
	public GpsObservationStatus mGPSInfo=null;
	/**
	 * Time of the last satellite update; it starts all zero and is overwritten by copyTo each time
	 * the threshold is reached.
	 */
	public GTime mLastTime;
    public boolean bNotifyNtrip = false;

	/**
	 * The status object given here is the sink for every parser, and most parsers cast it to
	 * GpsObservationStatusEx. With any other type the cast throws, the surrounding catch logs it,
	 * and that sentence changes nothing further.
	 */
	protected GpsBoard(GpsObservationStatus gpsobservationstatus) {
		mGPSInfo=null;
		mGPSInfo=gpsobservationstatus;
		mStrBuf=new StringBuffer();
		mLastTime=new GTime(0,0,0,0,0,0,0);
	}
	
	/**
	 * Each concrete board supplies its own set-up against the given stream.
	 */
	public abstract void InitGNSSBoard(IGpsStream gpsioserver);
	
	public abstract BoardType GetBoardType();
	
	/**
	 * XORs every byte between the first character (the '$') and the '*', formats the result as two
	 * lowercase hex digits, and compares that case-insensitively with all text after the '*'. For
	 * example, "$AB*03" gives 0x41 ^ 0x42 = 0x03, formatted "03", which matches. A sentence with
	 * no '*' is rejected at once.
	 */
	public  static boolean NMEACheckSum(String str){
		String nmeastr=str;
		int CheckPos=0;
		String CheckStr;
		byte check=0;
		
		CheckPos=nmeastr.indexOf("*");
		if(CheckPos==-1) {
			return false;
		}
		nmeastr=nmeastr.substring(1, CheckPos);
		
		for(int j=0;j<nmeastr.getBytes().length;j++){
			check=(byte) (check ^ nmeastr.getBytes()[j]);

		}
		// Pads values 0 to 15 to two digits, so 0x0A becomes "0a" and not "a", which the
		// two-character field needs for a match.
		if(check<=15)//像(byte)0x01这样的
			CheckStr=String.format(Locale.ENGLISH,"0%x",check);
		else
			CheckStr=String.format(Locale.ENGLISH,"%x",check);
		nmeastr=str;
		if(nmeastr.substring(nmeastr.indexOf("*")+1, nmeastr.length()).equalsIgnoreCase(CheckStr)) {
			return true;
		}
		return false;
	}

	/**
	 * Decodes one chunk of received bytes. The bytes are turned into text with the platform
	 * default charset, appended to mStrBuf, and then each complete sentence is consumed in order
	 * from the front of the buffer.
	 */
	public void DecoderData(byte[] datas,int len) {
		try {
			if (len <= 0) {// 没有数据
				Log.v(NMEATag, "NMEA DecoderData Len Invalid");
				return;
			}
			// Checked before appending. When more than 8192 characters are waiting, the oldest
			// 8192 are dropped, along with any partial sentence among them.
			if (mStrBuf.length() > 8192) {// 每次接收处理完NMEA数据，就会清除mStrBuf的数据，当接收到一半数据溢出了，就要将数据清除掉，重新接收
				Log.v(NMEATag, "NMEA Buffer full!");
				mStrBuf.delete(0, 8192);
			}
			mStrBuf.append(new String(datas, 0, len));
			int EndPos;
			int StartPos = -1;
			String nmeastr;
			/* find the $ and * */
			while ((StartPos = mStrBuf.indexOf("$")) != -1) {// 为了找到每条NMEA数据的开头
				// A sentence ends at the first "\r\n" after its '$', or at a bare "\n" if no
				// "\r\n" follows.
				EndPos = mStrBuf.indexOf("\r\n", StartPos);
				if (EndPos < 0)
					EndPos = mStrBuf.indexOf("\n", StartPos);
				// When no line end follows the '$', the loop stops and keeps the text so the next
				// call can complete it.
				if (EndPos > StartPos && EndPos < mStrBuf.length()) {// 为了找到每条NMEA数据的结尾
					nmeastr = mStrBuf.substring(StartPos, EndPos);// 得到每条NMEA数据
					boolean valide=NMEACheckSum(nmeastr); //check	NMEA
					if (valide) {
						// Strips the leading '$' and everything from '*' on, so the parsers
						// receive fields like "GPGGA,123519,...".
						nmeastr = nmeastr.substring(1, nmeastr.indexOf("*"));
						// The type is found by substring tests in a fixed order, and the first
						// match wins. Sentences that fail the checksum, or match none of these
						// tests, are still removed from the buffer below.
						if (nmeastr.contains("GGA")) {
							ParseGGA(nmeastr, mGPSInfo);
							// A refresh event is posted for every valid GGA, and the satellite
							// update runs only after enough GTime has passed since mLastTime.
							EventBus.getDefault().post(new EventFixedTimeRefresh(0L));
							if (mGPSInfo.getTime().GetTimeout(mLastTime) >= SAT_UPDATE_TIMEOUT) {
								mGPSInfo.getTime().copyTo(mLastTime);
								((GpsObservationStatusEx) mGPSInfo).SatelliteDataUpdate();
							}
						} else if (nmeastr.contains("GSV")) {
							if (nmeastr.contains("GP")) {
								ParseGPGSV(nmeastr, mGPSInfo);
							} else if (nmeastr.contains("GL")) {
								ParseGLGSV(nmeastr, mGPSInfo);
							}  else if (nmeastr.contains("BD") || nmeastr.contains("GB")) {
								ParseBDGSV(nmeastr, mGPSInfo);
							} else if (nmeastr.contains("QZ") || nmeastr.contains("GQ")) {
								ParseQZGSV(nmeastr, mGPSInfo);
							} else if (nmeastr.contains("GA")) {
								ParseGAGSV(nmeastr, mGPSInfo);
							}
						} else if (nmeastr.contains("GSA")) {
							if (nmeastr.contains("GP")) {
								ParseGPGSA(nmeastr, mGPSInfo);
							} else if(nmeastr.contains("GN")){
								ParseGNGSA(nmeastr, mGPSInfo);
							} else if (nmeastr.contains("GL")) {
								ParseGLGSA(nmeastr, mGPSInfo);
							} else if (nmeastr.contains("BD")) {
								ParseBDGSA(nmeastr, mGPSInfo);
							} else if(nmeastr.contains("QZ")){
								ParseQZGSA(nmeastr,mGPSInfo);
							}
						} else if (nmeastr.contains("RMC")) {
							ParseRMC(nmeastr, mGPSInfo);
						} else if (nmeastr.contains("GST")) {
							ParseGST(nmeastr, mGPSInfo);
						} else if (nmeastr.contains("ZDA")) {
							ParseZDA(nmeastr, mGPSInfo);
						} else if (nmeastr.contains("ACCURACY")) {
							ParseGPACCURACY(nmeastr, mGPSInfo);
						}
					}
				} else {// 语句不完整，等待后续数据
					break;
				}
				// Deletes up to the line end but not through it. The leftover "\r\n" is skipped by
				// the next search for '$', and that search also skips any text before the next
				// '$'.
				mStrBuf.delete(0, EndPos);
			}
		} catch (Exception ex) {
			Log.e(NMEATag, ex.getMessage());
		}
	}
	
	/**
	 * Fields are split with limit -1 so empty trailing fields stay, keeping fixed indexes: 1 time,
	 * 2/3 latitude and hemisphere, 4/5 longitude and hemisphere, 6 fix quality, 9 altitude, 11
	 * undulation, 13 differential age.
	 */
	public void ParseGGA(String nmeastr,GpsObservationStatus gpsinfo) {
		double lat,lon;
		try {
			String[] sstr = nmeastr.split(",", -1);
			if (sstr.length < 1) {
				gpsinfo.Clear();
				// GGA为空时同时清除GSV，否则仍显示旧值
				((GpsObservationStatusEx) gpsinfo).ClearGSV();
				return;
			}
			GTime gt;
			if (sstr.length > 1&&!sstr[1].isEmpty()) {
				gt = ((GpsObservationStatusEx) gpsinfo).getTime();
				// Time hhmmss.ss is cut by position, and fractional seconds are truncated:
				// "123519.50" becomes 12 h, 35 min, 19 s.
				gt.setHMS(Integer.parseInt(sstr[1].substring(0, 2)),
						  Integer.parseInt(sstr[1].substring(2, 4)), 
						  (int) Float.parseFloat(sstr[1].substring(4,sstr[1].length())));
				((GpsObservationStatusEx) gpsinfo).setTime(gt);
			}

			// With time but no position fields, everything except the time is cleared, and the
			// satellite lists are cleared too.
			if (sstr.length < 3) {
				gpsinfo.ClearWithoutTime();
				// GGA为空时同时清除GSV，否则仍显示旧值
				((GpsObservationStatusEx) gpsinfo).ClearGSV();
				return;
			}

			if (sstr.length > 9) {
				int degree;
				double minute;
				if (sstr[2].isEmpty()) {
					lat = 0;
				}else {
					// Latitude ddmm.mmmm: two degree digits, then minutes divided by 60, so
					// "4807.038" gives 48 + 7.038/60 ≈ 48.1173.
					degree = Integer.parseInt(sstr[2].substring(0, 2));
					minute = Double.parseDouble(sstr[2].substring(2, sstr[2].length()));
					lat = degree + minute / 60;
				}
				// 无南北半球标识时纬度置0
				if (!sstr[3].isEmpty()) {
					char ch = sstr[3].charAt(0);
					if (ch == 'S') {
						lat *= -1;
					}
				} else {
					lat = 0;
				}
				if (sstr[4].isEmpty()) {
					lon = 0;
				} else {
					// Longitude has three degree digits: "01131.000" gives 11 + 31/60 ≈ 11.5167.
					degree = Integer.parseInt(sstr[4].substring(0, 3));
					minute = Double.parseDouble(sstr[4].substring(3, sstr[4].length()));
					lon = degree + minute / 60;
				}
				// 无东西半球标识时经度置0
				if (!sstr[5].isEmpty()) {
					sstr[5].charAt(0);
					char ch = sstr[5].charAt(0);
					if (ch == 'W') {
						lon *= -1;
					}
				} else {
					lon = 0;
				}
				float undulation = 0;
				// Stored height is altitude plus undulation minus the configured antenna height.
				// For example, 545.4 + 46.9 − 1.8 = 590.5. Without undulation the term is 0.
				if (!sstr[9].isEmpty()) {
					float H = Float.parseFloat(sstr[9]);
					if (!sstr[11].isEmpty()) {
						undulation = Float.parseFloat(sstr[11]);
						((GpsObservationStatusEx) gpsinfo).setUndulationH(undulation);
					}
					float mAntRealVerticalHeight = SystemConfig.creatInist().getAntRealVerticalHeight();
					Position3d pos = ((GpsObservationStatusEx) gpsinfo).getPos();
					pos.setValues(lat, lon, H + undulation - mAntRealVerticalHeight);
					((GpsObservationStatusEx) gpsinfo).setPos(pos);
				} else {
					((GpsObservationStatusEx) gpsinfo).getPos().setValues(lat, lon, 0);
				}

				if (!sstr[6].isEmpty()) {
					// Mapping of fix quality: 0 none, 1 single, 2 DGPS, 3 SBAS, 4 fixed, 5 float,
					// 7 base. Any other value, including 6, maps to NONE.
					int i = Integer.parseInt(sstr[6]);
					switch (i) {
						case 0:
							((GpsObservationStatusEx) gpsinfo).setSol(SolutionStatus.NONE);
							break;
						case 1:
							// GPS Fix
							((GpsObservationStatusEx) gpsinfo).setSol(SolutionStatus.SINGLE);
							break;
						case 2:
							// D-GPS
							((GpsObservationStatusEx) gpsinfo).setSol(SolutionStatus.DGPS);
							break;
						case 3:
							// WAAS(SBAS)
							((GpsObservationStatusEx) gpsinfo).setSol(SolutionStatus.SBAS);
							break;
						case 4:
							// Fix
							((GpsObservationStatusEx) gpsinfo).setSol(SolutionStatus.FIX);
							break;
						case 5:
							// Float
							((GpsObservationStatusEx) gpsinfo).setSol(SolutionStatus.FLOAT);
							break;
						case 7:
							((GpsObservationStatusEx) gpsinfo).setSol(SolutionStatus.BASE);
							break;
						default:
							((GpsObservationStatusEx) gpsinfo).setSol(SolutionStatus.NONE);
							break;
					}
				} else {
					((GpsObservationStatusEx) gpsinfo).setSol(SolutionStatus.NONE);
				}
			}

			// Differential age is truncated to whole units and defaults to 0 when the field is
			// missing or the sentence is too short.
			int is = 0;
			if (sstr.length >= 14) {
				if (!sstr[13].isEmpty() && !sstr[13].equals(""))
					is = (int)Double.parseDouble(sstr[13]);
			}
			((GpsObservationStatusEx) gpsinfo).setiDelay(is);


		} catch (Exception ex) {
			Log.e("ParseGGA", ex.getMessage());
		}
	}
	/**
	 * Field 7 is speed in knots, and field 9 is the date as ddmmyy. Both are optional, and missing
	 * ones leave earlier values in place.
	 */
	public void ParseRMC(String calcCRCString,GpsObservationStatus mGPSInfo) {

		try {
			String str[]= calcCRCString.split(",", -1);//$GNRMC 和$GPRMC的解析方式一样
			if (!str[7].isEmpty())
				mGPSInfo.setSpeed(Float.parseFloat(str[7])*0.514f);		//1 knots=0.51444444444444m/s
			GTime gt;
			if (!str[9].isEmpty()) {
				// Two-digit year in characters 4–5 plus 2000, month in characters 2–3, day in
				// characters 0–1.
				int year = Integer.parseInt(str[9].substring(4, 6)) + 2000;
				int month = Integer.parseInt(str[9].substring(2, 4));
				int day = Integer.parseInt(str[9].substring(0, 2));
				gt = mGPSInfo.getTime();
				gt.setYMD(year, month, day);
				mGPSInfo.setTime(gt);
			}
		} catch (Exception e) {
			Log.e("ParseRMC", e.getMessage());
		}

	}
	/**
	 * Same layout as the other GSV parsers. Each satellite found is inserted into, or updated in,
	 * the GLNSat table under the received ID, with no renumbering.
	 */
	public void ParseGLGSV(String calcCRCString,GpsObservationStatus mGPSInfo)
	{
		//$GPGSV,4,1,13,07,15,087,19,08,47,251,32,10,18,192,24,12,65,049,34,1*55
        try {
            String str[]=calcCRCString.split("[,*]");

            // After the four header fields (type, message count, message number, satellites in
            // view), each satellite takes four fields: ID, elevation, azimuth, SNR. For the sample
            // above, 21 fields give (21 − 4) / 4 = 4 satellites, and integer division drops the
            // trailing signal field.
            int mNumSV = (str.length - 4) / 4;

            int nSatCnt;
            int nSatID;
            double dEle, dAzi;
            int nSNR;
            dEle = dAzi = 0;
            nSNR = 0;

            for (nSatCnt = 0; nSatCnt < mNumSV; nSatCnt++) {
                // An empty ID ends processing of the whole sentence, not just this group.
                if (str[4 + nSatCnt * 4].isEmpty())
                    return;
                nSatID=Integer.parseInt(str[4 + nSatCnt * 4]);
                dEle = dAzi = 0;
                nSNR = 0;
                if (!str[4 + nSatCnt * 4 + 1].isEmpty() )
                    dEle = Double.parseDouble(str[4 + nSatCnt * 4 + 1]);
                if (!str[4 + nSatCnt * 4 + 2].isEmpty() )
                    dAzi = Double.parseDouble(str[4 + nSatCnt * 4 + 2]);
                if (!str[4 + nSatCnt * 4 + 3].isEmpty() )
                    nSNR = (int)Float.parseFloat(str[4 + nSatCnt * 4 + 3]);

               // An existing entry is updated in place and a new one is added otherwise. Either
               // way the flag is written as false, to be set again by GNGSA.
               if (((GpsObservationStatusEx)mGPSInfo).getGLNSat().indexOfKey(nSatID)>-1) {
				   ((GpsObservationStatusEx) mGPSInfo).getGLNSat().get(nSatID).setValues(nSatID, dAzi, dEle, nSNR, 0, 0, false, NavigationSystem.GLN);
                }
                else {
					((GpsObservationStatusEx) mGPSInfo).getGLNSat().put(nSatID, new SatStatus(nSatID, dAzi, dEle, nSNR, 0, 0, false, NavigationSystem.GLN));
                }

            }
        } catch (Exception e) {
            Log.e("ParseGLGSV", e.getMessage());
        }
	}

	public void ParseGPGSV(String calcCRCString,GpsObservationStatus mGPSInfo)
	{
		//$GPGSV,4,1,13,07,15,087,19,08,47,251,32,10,18,192,24,12,65,049,34,1*55
        try {
            String str[]=calcCRCString.split("[,*]");

            int mNumSV = (str.length - 4) / 4;

            int nSatCnt;
            int nSatID;
            double dEle, dAzi;
            int nSNR;
            dEle = dAzi = 0;
            nSNR = 0;

            for (nSatCnt = 0; nSatCnt < mNumSV; nSatCnt++) {
        	    if (str[4 + nSatCnt * 4].isEmpty())
        	        return;
        	    nSatID=Integer.parseInt(str[4 + nSatCnt * 4]);
        	    dEle = dAzi = 0;
        	    nSNR = 0;
        	    if (!str[4 + nSatCnt * 4 + 1].isEmpty() )
                    dEle = Double.parseDouble(str[4 + nSatCnt * 4 + 1]);
        	    if (!str[4 + nSatCnt * 4 + 2].isEmpty() )
                    dAzi = Double.parseDouble(str[4 + nSatCnt * 4 + 2]);
                if (!str[4 + nSatCnt * 4 + 3].isEmpty() )
        	        nSNR = (int)Float.parseFloat(str[4 + nSatCnt * 4 + 3]);
				// NMEA IDs are sorted into tables by range. IDs outside every range listed are
				// ignored.
				if (nSatID >= 1 && nSatID <= 32) {
					// GPS
					if (((GpsObservationStatusEx) mGPSInfo).getGPSSat().indexOfKey(nSatID) > -1) {
						((GpsObservationStatusEx) mGPSInfo).getGPSSat().get(nSatID).setValues(nSatID, dAzi, dEle, nSNR, 0, 0, false, NavigationSystem.GPS);
					}
					else {
						((GpsObservationStatusEx) mGPSInfo).getGPSSat().put(nSatID, new SatStatus(nSatID, dAzi, dEle, nSNR, 0, 0, false, NavigationSystem.GPS));
					}
				} else if (nSatID >= 33 && nSatID <= 64) {  // SBAS，NMEA编号加87
					// Maps 33–64 onto the 120–151 range, so NMEA 33 is stored as 120 and 51 as
					// 138, sharing keys with IDs received directly in that range.
					nSatID += 87;
					if (((GpsObservationStatusEx) mGPSInfo).getSBASSat().indexOfKey(nSatID) > -1) {
						((GpsObservationStatusEx) mGPSInfo).getSBASSat().get(nSatID).setValues(nSatID, dAzi, dEle, nSNR, 0, 0, false, NavigationSystem.SBS);
					}
					else {
						((GpsObservationStatusEx) mGPSInfo).getSBASSat().put(nSatID, new SatStatus(nSatID, dAzi, dEle, nSNR, 0, 0, false, NavigationSystem.SBS));
					}
				} else if (nSatID >= 120 && nSatID <= 141 || nSatID >= 183 && nSatID <= 187) {  // WAAS
					if (((GpsObservationStatusEx) mGPSInfo).getSBASSat().indexOfKey(nSatID) > -1) {
						((GpsObservationStatusEx) mGPSInfo).getSBASSat().get(nSatID).setValues(nSatID, dAzi, dEle, nSNR, 0, 0, false, NavigationSystem.SBS);
					}
					else {
						((GpsObservationStatusEx) mGPSInfo).getSBASSat().put(nSatID, new SatStatus(nSatID, dAzi, dEle, nSNR, 0, 0, false, NavigationSystem.SBS));
					}
				}  else if (nSatID >= 193 && nSatID <= 197) {  // QZSS
					if (((GpsObservationStatusEx) mGPSInfo).getQZSSSat().indexOfKey(nSatID) > -1) {
						((GpsObservationStatusEx) mGPSInfo).getQZSSSat().get(nSatID).setValues(nSatID, dAzi, dEle, nSNR, 0, 0, false, NavigationSystem.QZSS);
					}
					else {
						((GpsObservationStatusEx) mGPSInfo).getQZSSSat().put(nSatID, new SatStatus(nSatID, dAzi, dEle, nSNR, 0, 0, false, NavigationSystem.QZSS));
					}

				}
            }
        } catch (Exception e) {
            Log.e("ParseGPGSV", e.getMessage());
        }
	}

	public void ParseGAGSV(String calcCRCString,GpsObservationStatus mGPSInfo)
	{
		//$GPGSV,4,1,13,07,15,087,19,08,47,251,32,10,18,192,24,12,65,049,34,1*55
        try {
            String str[]=calcCRCString.split("[,*]");

            int mNumSV = (str.length - 4) / 4;

            int nSatCnt;
            int nSatID;
            double dEle, dAzi;
            int nSNR;
            dEle = dAzi = 0;
            nSNR = 0;

            for (nSatCnt = 0; nSatCnt < mNumSV; nSatCnt++) {
        	    if (str[4 + nSatCnt * 4].isEmpty())
        	        return;
        	    nSatID=Integer.parseInt(str[4 + nSatCnt * 4]);
        	    dEle = dAzi = 0;
        	    nSNR = 0;
        	    if (!str[4 + nSatCnt * 4 + 1].isEmpty() )
                    dEle = Double.parseDouble(str[4 + nSatCnt * 4 + 1]);
        	    if (!str[4 + nSatCnt * 4 + 2].isEmpty() )
                    dAzi = Double.parseDouble(str[4 + nSatCnt * 4 + 2]);
                if (!str[4 + nSatCnt * 4 + 3].isEmpty() )
        	        nSNR = (int)Float.parseFloat(str[4 + nSatCnt * 4 + 3]);
				// Every ID goes to the GLA table as received.
				if (((GpsObservationStatusEx) mGPSInfo).getGLASat().indexOfKey(nSatID) > -1) {
					((GpsObservationStatusEx) mGPSInfo).getGLASat().get(nSatID).setValues(nSatID, dAzi, dEle, nSNR, 0, 0,false,NavigationSystem.GLA);
				} else
				{
					((GpsObservationStatusEx) mGPSInfo).getGLASat().put(nSatID, new SatStatus(nSatID, dAzi, dEle, nSNR, 0, 0,false,NavigationSystem.GLA));
				}
            }
        } catch (Exception e) {
            Log.e("ParseGAGSV", e.getMessage());
        }
	}
	
	public void ParseQZGSV(String calcCRCString,GpsObservationStatus mGPSInfo)
	{
		//$GPGSV,4,1,13,07,15,087,19,08,47,251,32,10,18,192,24,12,65,049,34,1*55
        try {
            String str[]=calcCRCString.split("[,*]");

            int mNumSV = (str.length - 4) / 4;

            int nSatCnt;
            int nSatID;
            double dEle, dAzi;
            int nSNR;
            dEle = dAzi = 0;
            nSNR = 0;

            for (nSatCnt = 0; nSatCnt < mNumSV; nSatCnt++) {
        	    if (str[4 + nSatCnt * 4].isEmpty())
        	        return;
        	    nSatID=Integer.parseInt(str[4 + nSatCnt * 4]);
        	    dEle = dAzi = 0;
        	    nSNR = 0;
        	    if (!str[4 + nSatCnt * 4 + 1].isEmpty() )
                    dEle = Double.parseDouble(str[4 + nSatCnt * 4 + 1]);
        	    if (!str[4 + nSatCnt * 4 + 2].isEmpty() )
                    dAzi = Double.parseDouble(str[4 + nSatCnt * 4 + 2]);
                if (!str[4 + nSatCnt * 4 + 3].isEmpty() )
        	        nSNR = (int)Float.parseFloat(str[4 + nSatCnt * 4 + 3]);
				// Every ID goes to the QZSS table as received.
				if (((GpsObservationStatusEx) mGPSInfo).getQZSSSat().indexOfKey(nSatID) > -1) {
					((GpsObservationStatusEx) mGPSInfo).getQZSSSat().get(nSatID).setValues(nSatID, dAzi, dEle, nSNR, 0, 0,false,NavigationSystem.QZSS);
				} else
				{
					((GpsObservationStatusEx) mGPSInfo).getQZSSSat().put(nSatID, new SatStatus(nSatID, dAzi, dEle, nSNR, 0, 0,false,NavigationSystem.QZSS));
				}
            }
        } catch (Exception e) {
            Log.e("ParseQZGSV", e.getMessage());
        }
	}
	
	public void ParseBDGSV(String calcCRCString,GpsObservationStatus mGPSInfo)
	{
		//$GPGSV,4,1,13,07,15,087,19,08,47,251,32,10,18,192,24,12,65,049,34,1*55
        try {
            String str[]=calcCRCString.split("[,*]");

            int mNumSV = (str.length - 4) / 4;
            int nSatCnt;
            int nSatID;
            double dEle, dAzi;
            int nSNR;
            dEle = dAzi = 0;
            nSNR = 0;

            for (nSatCnt = 0; nSatCnt < mNumSV; nSatCnt++) {
        	    if (str[4 + nSatCnt * 4].isEmpty())
        	        return;
        	    nSatID=Integer.parseInt(str[4 + nSatCnt * 4]);
        	    dEle = dAzi = 0;
        	    nSNR = 0;

				if (!str[4 + nSatCnt * 4 + 1].isEmpty() )
                    dEle = Double.parseDouble(str[4 + nSatCnt * 4 + 1]);

				if (!str[4 + nSatCnt * 4 + 2].isEmpty() )
                    dAzi = Double.parseDouble(str[4 + nSatCnt * 4 + 2]);

				if (!str[4 + nSatCnt * 4 + 3].isEmpty() )
        	        nSNR = (int)Float.parseFloat(str[4 + nSatCnt * 4 + 3]);
				// Raises low IDs by 160, so 5 becomes 165, while IDs already at 160 or above are
				// kept.
				if(nSatID<160)
					nSatID+=160;
				if (((GpsObservationStatusEx) mGPSInfo).getBDSat().indexOfKey(nSatID) > -1) {
					((GpsObservationStatusEx) mGPSInfo).getBDSat().get(nSatID).setValues(nSatID, dAzi, dEle, nSNR, 0, 0, false, NavigationSystem.BDS);
				}
				else {
					((GpsObservationStatusEx) mGPSInfo).getBDSat().put(nSatID, new SatStatus(nSatID, dAzi, dEle, nSNR, 0, 0, false, NavigationSystem.BDS));
				}
            }
        } catch (Exception e) {
            Log.e("ParseBDGSV", e.getMessage());
        }
	}

	/**
	 * Takes the first field from index 3 on that contains '.', since satellite IDs have no decimal
	 * point, and reads it and the next two as PDOP, HDOP and VDOP. In
	 * "GPGSA,A,3,04,05,,09,,,,,,,,,2.5,1.3,2.1" that gives 2.5, 1.3 and 2.1. With no such field
	 * the DOPs stay unchanged.
	 */
	public void ParseGPGSA(String nmeastr,GpsObservationStatus mGPSInfo) {
		// 只解析DOP值
		try {
			String[] strA = nmeastr.split("[,*]");

			int i = -1;
			for (int j = 3; j < strA.length; j++) {
				if (strA[j].toString().contains(".")) {
					i = j;
					break;
				}
			}
			if (i > 0) {
				Dops mDopPrecision = mGPSInfo.getDopPrecision();
				double pdop = 0;
				if (!strA[i].isEmpty())
					pdop = Double.parseDouble(strA[i].toString());
				double hdop = 0;
				if (!strA[i + 1].isEmpty())
					hdop = Double.parseDouble(strA[i + 1].toString());
				double vdop = 0;
				if (!strA[i + 2].isEmpty())
					vdop = Double.parseDouble(strA[i + 2].toString());
				// Every GSA variant writes the same Dops object, so whichever GSA sentence was
				// parsed last sets the values.
				mDopPrecision.setDops(0, pdop, hdop, vdop);
			}
		}catch(Exception ex)
		{
		Log.e("ParseGPGSA",ex.getMessage());
		}
	}

	/**
	 * Same DOP scan as ParseGPGSA.
	 */
	public void ParseBDGSA(String nmeastr,GpsObservationStatus mGPSInfo) {
		// 只解析DOP值
		try {
			String[] strA = nmeastr.split("[,*]");

			int i = -1;
			for (int j = 3; j < strA.length; j++) {
				if (strA[j].toString().contains(".")) {
					i = j;
					break;
				}
			}
			if (i > 0) {
				Dops mDopPrecision = mGPSInfo.getDopPrecision();
				double pdop = 0;
				if (!strA[i].isEmpty())
					pdop = Double.parseDouble(strA[i].toString());
				double hdop = 0;
				if (!strA[i + 1].isEmpty())
					hdop = Double.parseDouble(strA[i + 1].toString());
				double vdop = 0;
				if (!strA[i + 2].isEmpty())
					vdop = Double.parseDouble(strA[i + 2].toString());
				mDopPrecision.setDops(0, pdop, hdop, vdop);

			}

		}catch(Exception ex)
		{
			Log.e("ParseBDGSA",ex.getMessage());
		}


	}

	/**
	 * Same DOP scan as ParseGPGSA.
	 */
	public void ParseQZGSA(String nmeastr,GpsObservationStatus mGPSInfo) {
		// 只解析DOP值
		try {
			String[] strA = nmeastr.split("[,*]");

			int i = -1;
			for (int j = 3; j < strA.length; j++) {
				if (strA[j].toString().contains(".")) {
					i = j;
					break;
				}
			}
			if (i > 0) {
				Dops mDopPrecision = mGPSInfo.getDopPrecision();
				double pdop = 0;
				if (!strA[i].isEmpty())
					pdop = Double.parseDouble(strA[i].toString());
				double hdop = 0;
				if (!strA[i + 1].isEmpty())
					hdop = Double.parseDouble(strA[i + 1].toString());
				double vdop = 0;
				if (!strA[i + 2].isEmpty())
					vdop = Double.parseDouble(strA[i + 2].toString());
				mDopPrecision.setDops(0, pdop, hdop, vdop);

			}
		}catch(Exception ex)
		{
			Log.e("ParseQZGSA",ex.getMessage());
		}


	}

	/**
	 * Same DOP scan as ParseGPGSA.
	 */
	public void ParseGLGSA(String nmeastr,GpsObservationStatus mGPSInfo) {
		try {
			String strA[] =nmeastr.split("[,*]");

            int i=-1;
            for(int j=3;j<strA.length;j++)
            {
                if(strA[j].toString().contains("."))
                {
                    i=j;
                    break;
                }
            }
            if(i>0)
            {
                Dops mDopPrecision = mGPSInfo.getDopPrecision();
                double pdop = 0;
                if (!strA[i].isEmpty())
                    pdop = Double.parseDouble(strA[i].toString());
                double hdop = 0;
                if (!strA[i + 1].isEmpty())
                    hdop = Double.parseDouble(strA[i + 1].toString());
                double vdop = 0;
                if (!strA[i + 2].isEmpty())
                    vdop = Double.parseDouble(strA[i + 2].toString());
                mDopPrecision.setDops(0, pdop, hdop, vdop);
            }
        } catch (Exception ex){
            Log.e("ParseGLGSA",ex.getMessage());
        }
	}

	/**
	 * The second loop reads DOPs as in ParseGPGSA. First, the IDs before the first dotted field
	 * mark satellites already stored by GSV as used. IDs with no entry are skipped.
	 */
	public void ParseGNGSA(String nmeastr, GpsObservationStatus gpsInfo) {
		try {
			String strA[] =nmeastr.split("[,*]");

			// 卫星ID列表在第一个DOP值之前，标记参与解算的卫星
			for (int j = 3; j < strA.length; j++) {
				if (strA[j].toString().contains(".")) {
					break;
				}
				if (strA[j].isEmpty()) continue;
				int nSatID = Integer.parseInt(strA[j].toString());
				// Ranges: 1–32 GPS, 33–64 SBAS after adding 87 (as in ParseGPGSV), 65–96 GLONASS
				// table, 141 and above BeiDou table. Anything else, such as 97–140 or 0, is looked
				// up in the SBAS table.
				if (nSatID > 0 && nSatID <= 32) {
					if (((GpsObservationStatusEx) gpsInfo).getGPSSat().indexOfKey(nSatID) > -1)
						((GpsObservationStatusEx) gpsInfo).getGPSSat().get(nSatID).SetValid(true);
				} else if (nSatID >= 33 && nSatID <= 64) {
					nSatID += 87;
					if (((GpsObservationStatusEx) gpsInfo).getSBASSat().indexOfKey(nSatID) > -1)
						((GpsObservationStatusEx) gpsInfo).getSBASSat().get(nSatID).SetValid(true);
				} else if (nSatID >= 65 && nSatID <= 96) {
					if (((GpsObservationStatusEx) gpsInfo).getGLNSat().indexOfKey(nSatID) > -1)
						((GpsObservationStatusEx) gpsInfo).getGLNSat().get(nSatID).SetValid(true);
				} else if (nSatID >= 141) {
					if (((GpsObservationStatusEx) gpsInfo).getBDSat().indexOfKey(nSatID) > -1)
						((GpsObservationStatusEx) gpsInfo).getBDSat().get(nSatID).SetValid(true);
				} else {
					if (((GpsObservationStatusEx) gpsInfo).getSBASSat().indexOfKey(nSatID) > -1)
						((GpsObservationStatusEx) gpsInfo).getSBASSat().get(nSatID).SetValid(true);
				}
			}

			int i = -1;
			for (int j = 3; j < strA.length; j++) {
				if (strA[j].toString().contains(".")) {
					i = j;
					break;
				}
			}
			if (i > 0) {
				Dops mDopPrecision = gpsInfo.getDopPrecision();
				double pdop = 0;
				if (!strA[i].isEmpty())
					pdop = Double.parseDouble(strA[i].toString());
				double hdop = 0;
				if (!strA[i + 1].isEmpty())
					hdop = Double.parseDouble(strA[i + 1].toString());
				double vdop = 0;
				if (!strA[i + 2].isEmpty())
					vdop = Double.parseDouble(strA[i + 2].toString());
				mDopPrecision.setDops(0, pdop, hdop, vdop);
			}
		}catch(Exception ex)
		{
			Log.e("ParseGNGSA",ex.getMessage());
		}
	}

	/**
	 * Reads fields 6, 7 and 8 as latitude, longitude and height standard deviations into locals.
	 * Fields 6 and 7 fall back to 0 when empty; field 8 has no such check, so an empty one throws
	 * and is logged.
	 */
	public void ParseGST(String nmeastr,GpsObservationStatus mGPSInfo){

		//$GPGST,132926.00,5.2,9.4,24.3,236.3,1.3,1.6,15.7*6E
		double lRMS=0,hRMS,vRMS;
		try {
			// Split without a limit, so empty trailing fields are dropped and the length check
			// counts only the fields that remain.
			String[] strA = nmeastr.split(",");
			mGPSInfo.getRmsPrecision();
			if (strA.length > 7) {
         /*
         $GPGST, pos Time, Total RMS,  , , , STD LAT, STD LON, STD HGT, *cc <CR><LF>

       where
         pos,Time     = UTC position position (see NMEA-0183)
         Total RMS	  = RMS (Total) Sqrt((SD Lat)^2 + (SD Lon)^2 ) (m)
    	 STD LAT      = Lat error Std. Deviation
    	 STD LON      = Lon error Std. Deviation
    	 STD HGT      = Hgt error Std. Deviation
    	 cc           = Checksum
    	 <CR>         = Carriage return (0D Hex)
    	 <LF>         = Line feed (0A Hex)
    	 */
				// 解析结果目前未保存
				if (!strA[6].equals(""))
					lRMS = Double.parseDouble(strA[6].toString());
				if (!strA[7].equals(""))
					hRMS = Double.parseDouble(strA[7].toString());
				else
					hRMS = 0;
				vRMS = Double.parseDouble(strA[8].toString());
			}
		}catch (Exception ex) {
			Log.e("ParseGST", ex.getMessage());
		}
	}
	/**
	 * Fields 2, 3 and 4 are day, month and year. Day and month default to 0, and the date is
	 * applied only when the year is present. The time field is not read here.
	 */
	public void ParseZDA(String nmeastr,GpsObservationStatus mGPSInfo){
		//$GPZDA,064938.53,12,10,2011,00,00*68

		try {
			String[] strA = nmeastr.split(",", -1);
			GTime gt = mGPSInfo.getTime();
			int d = strA[2].isEmpty() ? 0 : Integer.parseInt(strA[2]);
			int m = strA[3].isEmpty() ? 0 : Integer.parseInt(strA[3]);
			if (!strA[4].isEmpty()) {
				int y = Integer.parseInt(strA[4]);
				gt.setYMD(y, m, d);
				mGPSInfo.setTime(gt);
			}
		}catch (Exception ex) {
			Log.e("ParseZDA", ex.getMessage());
		}
	}
	/**
	 * Only field 1 is parsed, and only when it is present and not empty.
	 */
	public void ParseGPACCURACY(String nmeastr,GpsObservationStatus mGPSInfo){
		//$GPACCURACY,0.0280,0.250,0.297*6E
		double rms;
		try {
			String[] strA = nmeastr.split(",");
			mGPSInfo.getRmsPrecision();
			if (strA.length >= 2) {
				if (!(strA[1].equals(""))) {
					// 解析结果目前未保存
					rms = Double.parseDouble(strA[1].toString());
				}
			}
		}catch (Exception ex) {
			Log.e("ParseGPACCURACY", ex.getMessage());
		}
	}
	
}
