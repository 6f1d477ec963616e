/*
 * Builds a GNSS project XML document from a list of points and writes it to a file, and converts
 * UTC times to GPS week and seconds of week for that document. exportXML walks the list once. It
 * opens a single Rover block at the first survey point, appends one Site per survey point, and
 * closes the block only if it was opened. Every time field comes from utc2GpsWeekDay, and names
 * and codes pass through escapeXml.
 */
package com.garrobex.utils;

import android.content.Context;

import com.garrobex.constants.PointType;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.Project;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;


public class XmlUtils {
	//每月之前的累计天数（平年）
	public static short[] DaysAcc = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };
	
 	public static boolean exportXML(Context context, String filename,List<AbstractPoint> pointList, Project pro) {
 	        // The whole document is assembled in memory, and the file is touched only after the
 	        // closing tag has been appended.
 	        StringBuffer buffer = new StringBuffer();
 	        buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
 	        buffer.append("<GNSSProject xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\r\n");
 	        buffer.append("  <Collector Name=\"GARROBEX\" Version=\"\" />\r\n");
 	        buffer.append("  <Rovers>\r\n");
 	        
 	        //检查是否存在测量点，不存在不创建Rover Node
 	        boolean bRoverNodeFound = false;
 	        for(AbstractPoint abPoint : pointList){
 	        	// Points of the PT_JZD type are left out of the export entirely.
 	        	if(abPoint.getPointType() == PointType.PT_JZD.getIndexId()){
 	        		continue;
 	        	}

 	        	if(abPoint instanceof PointSurveyPoint){
 	        		// Only the first survey point opens the Rover block, so its antenna height and
 	        		// start time become the rover's, and later points only add Site entries.
 	        		if(bRoverNodeFound == false){
 	        			bRoverNodeFound = true;
	        	        buffer.append("  <Rover ObsFile=\"xxx.19O\">\r\n");
	        	        buffer.append("    <Antenna Height=\"");
	        	        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device
	        	        // locale; the same holds for every number formatted below.
	        	        buffer.append(String.format(Locale.ENGLISH,"%.4f",((PointSurveyPoint)abPoint).getAntHeight()));
	        	        buffer.append("\" Model=\"\" />\r\n");
	        	        
	        	        Integer[] ag = XmlUtils.utc2GpsWeekDay(((PointSurveyPoint)abPoint).getStartTime());
	        	        if (ag != null) {
	        	        	buffer.append("    <RefTime GPSWeek=\"");
	        	        	buffer.append(String.format(Locale.ENGLISH, "%d", ag[0]));
	        	        	buffer.append("\" GPSSecond=\"");
	        	        	buffer.append(String.format(Locale.ENGLISH, "%d", ag[1]));
	        	        	buffer.append("\" />\r\n");
	        	        }
	        	        
	        	        buffer.append("    <Points />\r\n");
	        	        buffer.append("    <Sites>\r\n");
 	        			
 	        		}
 	        	}
 	        	else {
 	        	    // Points that are not PointSurveyPoint add nothing, which also keeps the casts
 	        	    // below from failing.
 	        	    continue;
 	        	}

			// The solution status picks the OnPozId: FIX gives 138, FLOAT gives 139, and DGPS and
			// every other status give 129; the rest of the Site line is the same in all four
			// branches.
			if( SolutionStatus.valueOf(((PointSurveyPoint)abPoint).getSolution()) == SolutionStatus.FIX ){
 	        		buffer.append("      <Site Id=\"");
						buffer.append(escapeXml(((PointSurveyPoint)abPoint).getPointName()));
						buffer.append("\" Code=\"");
						buffer.append(escapeXml(((PointSurveyPoint)abPoint).getCode()));
 	        		buffer.append("\" OnPozId=\"138\" Reference=\"\">\r\n");
	        	}
				else if( SolutionStatus.valueOf(((PointSurveyPoint)abPoint).getSolution()) == SolutionStatus.FLOAT ){
 	        		buffer.append("      <Site Id=\"");
					buffer.append(escapeXml(((PointSurveyPoint)abPoint).getPointName()));
					buffer.append("\" Code=\"");
					buffer.append(escapeXml(((PointSurveyPoint)abPoint).getCode()));
 	        		buffer.append("\" OnPozId=\"139\" Reference=\"\">\r\n");
	        	}
				else if( SolutionStatus.valueOf(((PointSurveyPoint)abPoint).getSolution()) == SolutionStatus.DGPS ){
 	        		buffer.append("      <Site Id=\"");
 	        		buffer.append(escapeXml(((PointSurveyPoint)abPoint).getPointName()));
 	        		buffer.append("\" Code=\"");
					buffer.append(escapeXml(((PointSurveyPoint)abPoint).getCode()));
 	        		buffer.append("\" OnPozId=\"129\" Reference=\"\">\r\n");
	        	}
				else{
 	        		buffer.append("      <Site Id=\"");
					buffer.append(escapeXml(((PointSurveyPoint)abPoint).getPointName()));
					buffer.append("\" Code=\"");
					buffer.append(escapeXml(((PointSurveyPoint)abPoint).getCode()));
 	        		buffer.append("\" OnPozId=\"129\" Reference=\"\">\r\n");
	        	}
 	        	buffer.append("        <Position Latitude=\"");
				// Latitude and longitude get nine decimals, while height and the deviations below
				// get four.
				buffer.append(String.format(Locale.ENGLISH,"%.9f",((PointSurveyPoint)abPoint).getLat84()));
				buffer.append("\" Longitude=\"");
				buffer.append(String.format(Locale.ENGLISH,"%.9f",((PointSurveyPoint)abPoint).getLon84()));
				buffer.append("\" Height=\"");
				buffer.append(String.format(Locale.ENGLISH,"%.4f",((PointSurveyPoint)abPoint).getHeight()));
				buffer.append("\" />\r\n");
 	        	
 	        	buffer.append("      <TimeCoverage>\r\n");
 	        	// The coverage start comes from the point's start time and the end from its time;
 	        	// a time that cannot be converted is written as week 0, second 0.
 	        	Integer[] sdAg = utc2GpsWeekDay(((PointSurveyPoint)abPoint).getStartTime());
 	        	Integer[] edAg = utc2GpsWeekDay(((PointSurveyPoint)abPoint).getTime());
 	        	buffer.append("        <StartTime GPSWeek=\"");
				buffer.append(String.format(Locale.ENGLISH,"%d",sdAg[0]));
				buffer.append("\" GPSSecond=\"");
				buffer.append(String.format(Locale.ENGLISH,"%d",sdAg[1]));
				buffer.append("\" />\r\n");
 	        	buffer.append("        <EndTime GPSWeek=\"");
				buffer.append(String.format(Locale.ENGLISH,"%d",edAg[0]));
				buffer.append("\" GPSSecond=\"");
				buffer.append(String.format(Locale.ENGLISH,"%d",edAg[1]));
				buffer.append("\" />\r\n");
				buffer.append("      </TimeCoverage>\r\n");
				buffer.append("      <StandardDeviation Latitude=\"");
				buffer.append(String.format(Locale.ENGLISH,"%.4f",(((PointSurveyPoint)abPoint).getfLatStd())));
				buffer.append("\" Longitude=\"");
				buffer.append(String.format(Locale.ENGLISH,"%.4f",((PointSurveyPoint)abPoint).getfLngStd()));
				buffer.append("\" Height=\"");
				buffer.append(String.format(Locale.ENGLISH,"%.4f",((PointSurveyPoint)abPoint).getVRMS()));
 	        	buffer.append("\" />\r\n");
 	        	
 	        	
 	        	buffer.append("      </Site>\r\n");
 	        }
 	        
 	        
 	       //检查Rover Node存在，才需要写Node结束标签
			if( bRoverNodeFound ){
	        	buffer.append("      </Sites>\r\n");
	 	        buffer.append("    </Rover>\r\n");
			}
 	        buffer.append("  </Rovers>\r\n");
 	        buffer.append("</GNSSProject>\r\n");
 	        try {
 	            File file = new File(filename);
 	            // Deleting first means the new document replaces any earlier file instead of
 	            // mixing with it.
 	            if (file.exists()) {
 	                file.delete();
 	            }
 	            file.createNewFile();
 	        
 	            FileOutputStream fileWriter = new FileOutputStream(file);
 	            // getBytes uses the platform default charset, which on Android is UTF-8 and
 	            // matches the declared encoding.
 	            fileWriter.write(buffer.toString().getBytes());
 	            fileWriter.close();
 	            return true;
 	        } catch (Exception e) {
 	            // Any failure while creating or writing the file is reported through the return
 	            // value false rather than rethrown.
 	            e.printStackTrace();
 	            return false;
 	        }
 	    }

    //UTC时间转GPS周和周内秒（含18闰秒）
    public static Integer[] utc2GpsWeekDay(Date time) {
        try {
            // The date is rendered in GMT as yyyyMMddHHmmss and cut into fields, so the count
            // below works on UTC calendar values.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            String s = simpleDateFormat.format(time);
            int iCurYear = Integer.parseInt(s.substring(0, 4));
            int iCurDays = 0, iCurSeconds = 0;

            int iCurMonth = Integer.parseInt(s.substring(4, 6));
            int iCurDay = Integer.parseInt(s.substring(6, 8));
            int iCurHour = Integer.parseInt(s.substring(8, 10));
            int iCurMin = Integer.parseInt(s.substring(10, 12));
            int iCurSec = Integer.parseInt(s.substring(12, 14));

            int leap = 0;
            int diff = iCurYear - 1984;
            iCurDays = DaysAcc[iCurMonth - 1] + iCurDay - 1;
            // leap adds the 29 February of the current four-year block once it has passed. In
            // years whose difference from 1984 is divisible by four, that happens only from day
            // index 59, which is 1 March. In the three following years it always applies.
            leap = (diff % 4 == 0 && iCurDays < 59) ? 0 : 1;
            //1456: GPS起始日到1984年1月1日的天数
            iCurDays += 1456 + leap;
            // Each full four-year block since 1984 adds 1461 days, and each whole year inside the
            // current block adds 365.
            iCurDays += (iCurYear - 1984) % 4 * 365 + diff / 4 * 1461;
            // Example: 2020-01-06 00:00:00 gives diff 36, day index 5 and leap 0, so days = 5 +
            // 1456 + 0 + 9 * 1461 = 14610. Then 14610 % 7 = 1, giving seconds = 86400 + 18 =
            // 86418.
            iCurSeconds = iCurHour * 3600 + iCurMin * 60 + iCurSec + iCurDays % 7 * 86400 + 18;
            // Days divided by seven give the week number, 14610 / 7 = 2087 in the example; the
            // remainder was already folded into the seconds.
            iCurDays /= 7;
            return new Integer[] { iCurDays, iCurSeconds };
        } catch (Exception e) {
            // Any exception while formatting or parsing, such as for a null time, yields week 0
            // and second 0 rather than null.
            return new Integer[] { 0, 0 };
        }
    }

    /**
     * The ampersand is replaced first so that the ampersands of the entities added afterwards are
     * not escaped again. A null input comes back as null, which StringBuffer.append writes as the
     * text null.
     */
    private static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
