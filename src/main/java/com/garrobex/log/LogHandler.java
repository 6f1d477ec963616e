/*
 * Copies this app's logcat lines into a log file in a storage directory on external storage.
 * getInstance creates one shared handler, whose constructor resolves and creates the directory and
 * records the process id. startSaveLogThread then starts a background thread that runs logcat,
 * reads its output line by line and appends each line containing the process id, while
 * stopSaveLogThread asks that thread to end. Only one thread runs per handler, because start does
 * nothing while a thread exists.
 */
package com.garrobex.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.garrobex.garrobex.R;
import com.garrobex.utils.TBDUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class LogHandler {

	private static final String LOG_FILE_NAME = "Nuwa.log";
	private static LogHandler INSTANCE = null;
	private static String LOG_FILE_PATH;

	private int mPid = 0;
	private SaveLogThread mThread;

	private LogHandler(Context context) {
		init(context);
		mPid = android.os.Process.myPid();
	}

	/**
	 * The context is only used on the first call, and every later call returns the same handler.
	 */
	public static LogHandler getInstance(Context context) {
		if (INSTANCE == null)
			INSTANCE = new LogHandler(context);
		return INSTANCE;
	}

	private void init(Context context) {
		// Without mounted external storage the user sees a toast, and this method never sets
		// LOG_FILE_PATH or creates the directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			LOG_FILE_PATH = TBDUtils.getFileStorageDirectory().getPath() + "/";
		} else {
			Toast.makeText(context, context.getString(R.string.logcat_not_sdcard), Toast.LENGTH_LONG).show();
			return;
		}
		File path = new File(LOG_FILE_PATH);
		if (!path.exists())
			path.mkdirs();
	}

	public void startSaveLogThread() {
		if (mThread == null) {
			mThread = new SaveLogThread(mPid, LOG_FILE_PATH, LOG_FILE_NAME);
			mThread.start();
		}
	}

	public void stopSaveLogThread() {
		if (mThread != null) {
			mThread.stopSaveLogs();
			mThread = null;
		}
	}

	private class SaveLogThread extends Thread {

		private int mPID;
		private String mOrder;
		private boolean mRunning = true;
		private Process mProcess;
		private RandomAccessFile raf;
		private BufferedReader mReader;
		private File fileLogger;

		@SuppressLint("SimpleDateFormat")
		public SaveLogThread(int pid, String dir, String name) {
			mPID = pid;
			fileLogger = new File(dir + "/" + name);
			try {
				raf = new RandomAccessFile(fileLogger, "rw");
			} catch (Exception e) {
			}
			mOrder = "logcat";
		}

		public void run() {
			String read = null;
			try {
				mProcess = Runtime.getRuntime().exec(mOrder);
				mReader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()), 1024);
				// The flag is checked only when readLine returns. After stopSaveLogs, the thread
				// therefore ends on the next logcat line, or when the stream closes.
				while (mRunning && (read = mReader.readLine()) != null) {
					if (!mRunning) {
						return;
					}
					// Once the file passes 5 MiB (5,242,880 bytes), it is deleted and recreated
					// empty, so the log never grows much past that size.
					if (fileLogger.exists() && fileLogger.length() > 5 * 1024 * 1024) { // 5M
						try {
							if (raf != null)
								raf.close();
						} catch (Exception e) {
						}
						fileLogger.delete();
						fileLogger.createNewFile();
						try {
							raf = new RandomAccessFile(fileLogger, "rw");
						} catch (Exception e) {
						}
					}
					// This is a substring test: with PID 123, any line containing 123 is kept,
					// including one that mentions 41235.
					if (read.contains(String.valueOf(mPID))) {
						if (fileLogger.canWrite() && raf != null) {
							long len = raf.length();
							raf.seek(len);
							read = read + "\r\n";
							raf.write(read.getBytes());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mProcess != null) {
					mProcess.destroy();
					mProcess = null;
				}
				if (raf != null) {
					try {
						raf.close();
					} catch (Exception e) {
					}
				}
				if (mReader != null) {
					try {
						mReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		public void stopSaveLogs() {
			mRunning = false;
		}
	}
}
