/*
 * Writes raw GPS bytes to a named file in the GPS logger directory through one process-wide
 * instance. Callers set a file name, then StartLog opens (and truncates) the file; LogGpsData
 * appends and flushes each chunk while logging is on, and StopLog closes the file.
 */
package com.garrobex.gps;

import android.util.Log;

import com.garrobex.utils.TBDUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GpsDataLogger {
	private static final String TAG = "GpsDataLogger";
	private static GpsDataLogger mLogger = null;
	private String mLogFileName = null;
	private FileOutputStream mFileLog = null;
	private boolean bLogging = false;
	
	/**
	 * Synchronized lazy creation, so concurrent first calls get the same instance.
	 */
	public static synchronized GpsDataLogger CreateInist(){
		if(mLogger == null){
			mLogger = new GpsDataLogger();
		}
		return mLogger;
	}
	/**
	 * Builds the path from the current name whether or not logging is active.
	 */
	public String GetLogFileFullPath(){
		File file = new File(TBDUtils.getFileGpsLoggerDirectory(), mLogFileName);
		return file.toString();
	}
	public String GetLogFileName(){
		String tmpString = "";
		// An empty string means logging is not active.
		if(bLogging){
			tmpString = mLogFileName;
		}
		return tmpString;
	}
	public boolean IsLogging(){
		return bLogging;
	}
	public void LogGpsData(final byte[] buf,final int len){
		if(mFileLog!=null && bLogging){
			try {
				mFileLog.write(buf,0,len);
				// Flushing after every chunk writes each read through to the file as it arrives.
				mFileLog.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public void SetLogFileName(final String filename){
		mLogFileName = filename.trim();
	}
	public boolean StartLog(){
		boolean bResult = false;
		// Without a non-empty name it returns false and leaves the logging state unchanged.
		if(mLogFileName != null && !mLogFileName.isEmpty()){
			File file = new File(TBDUtils.getFileGpsLoggerDirectory(),mLogFileName);
			// Any previously open file is closed before a new one is opened.
			if(mFileLog!=null){
				try {
					mFileLog.close();
					mFileLog = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				// This constructor truncates an existing file of the same name.
				mFileLog = new FileOutputStream(file);
				bResult = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.v(TAG,e.getMessage());
			}
			bLogging = bResult;
		}
		return bResult;
	}
	public void StopLog(){
		if(mFileLog!=null){
			try {
				// The flag is cleared before closing, so LogGpsData stops writing even if close
				// throws.
				bLogging = false;
				mFileLog.close();
				mFileLog = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
