/*
 * Runs an Android foreground service that opens a GNSS byte stream (USB, Bluetooth or simulated,
 * as chosen in DataSourceConfig), hands it to a GNSS object and reads it on a background thread.
 * onStartCommand calls StartGNSSService, which holds a partial wake lock, goes to the foreground,
 * opens the stream, starts the reader and then either starts a device check or waits for NMEA
 * sentences. Outcomes come back as EventConNotify events, and onMSGEvent stops the service on any
 * failure. A Timer clears the observation info when the read-byte counter stalls, and a
 * main-thread Handler loop writes GGA to a file and drives mock location every second. onCreate
 * must run before a start, since it builds the wake lock, the GNSS object and the location-sharing
 * helper.
 */
package com.garrobex.gps;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.BoardType;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.OnGpsDataReceivedListener;
import com.garrobex.constants.Position3d;
import com.garrobex.eventbus.EventConNotify;
import com.garrobex.io.GNSSBluetooth;
import com.garrobex.io.GNSSSimulate;
import com.garrobex.io.GNSSUsb;
import com.garrobex.io.IGpsStream;
import com.garrobex.io.StreamType;
import com.garrobex.net.NtripClient;
import com.garrobex.net.NtripServer;
import com.garrobex.garrobex.R;
import com.garrobex.utils.FileUtilities;
import com.garrobex.utils.TBDUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GNSSService extends Service{
	public static final String GNSSServiceTag="GNSSService";
	//Event IDs handled by the service
	public static final int GNSS_LINK_CONNECT_DEV=1;
	public static final int GNSS_LINK_CHECK_DEV=2;
	public static final int GNSS_LINK_CONNECTED=3;
	public static final int BLUE_TOOTH_BINDED=4;
	public static final int SIMULATE_CONNECTED=5;
	public static final int TILT_SETTED=6;
	public static final String ACTION_START="GNSSService.START";
	public static final String ACTION_STOP="GNSSService.STOP";
	public static final String CATEGORY_MAIN="com.galvevex.tbd.category.MAIN";
	
	/**
	 * Static, so it is shared by every instance. It is set only after the stream opens, and while
	 * it is true StartGNSSService returns at once.
	 */
	public static boolean mbStarted=false;
	public  static boolean IsServiceStarted(){
		return mbStarted;
	}
	
	//Inter communication
	private final IBinder mBinder = new GNSSServiceBinder();
	
	private GNSS mGNSS;
	private int mRunCount = 0;
	private boolean isLocationSharing = false;
	private Handler mLocationSharHandler;
	private Runnable mLocationSharRunnable;
	private LocationSharing mLocationSharing;
	private File mLocalGGAFile;
	
	// Process read data of the stream
	private long miReadSize=0;
	private long miOldReadSize=0;
	private Position3d mCurPos=new Position3d();
	private Position3d mOldPos=new Position3d();
	
	private IGpsStream mIStream=null;
	private Timer mTimer=null;
	private TimerTask mCheckTask=null;
	private GNSSServiceReadData mGNSSServiceReadthread=null;
	private PowerManager.WakeLock mCpuLock;
	private OnGpsDataReceivedListener mGpsDataListener=null;
	private Handler mhNMEAWait = null;
	private boolean mbValidData = false;
	private String notificationId = "channelIdGarrobex";
	private String notificationName = "channelNameGarrobex";

	public GNSSService() {
		super();
		Log.d(GNSSService.GNSSServiceTag,"GNSSService Constructor\r\n");
	}

	public class GNSSServiceBinder extends Binder{
		public GNSSService getService(){
			return GNSSService.this;
		}
	}


	/**
	 * Counters are reset so the first check compares from zero. The task first runs after 20 s and
	 * then every 5 s. If miReadSize (advanced by the reader thread) equals the last snapshot, the
	 * GNSS info is cleared. For example, 1200 bytes at one check and 1200 at the next means the
	 * link went silent.
	 */
	private void StartCheckLinkStatus(){
		miReadSize=0;
		miOldReadSize=0;
		mTimer=new Timer();
		mCheckTask = new TimerTask(){
			@Override
			public void run() {
				if(miOldReadSize==miReadSize){
					//No data received since the last check
					if(mbStarted && mGNSS!=null){
						mGNSS.GetGNSSInfo().Clear();
					}
				}
				else{
					miOldReadSize=miReadSize;
				}
			}
		};
		if(mTimer!=null){
			if(mCheckTask!=null){
				mTimer.schedule(mCheckTask, 20000, 5000);
			}
		}
	}
	/**
	 * Polls mbValidData every 500 ms for at most 20 passes (about 10 s). It then posts
	 * GNSS_LINK_CONNECTED with 1 if the reader saw an NMEA sentence type, else 0, and onMSGEvent
	 * treats 0 as failure and stops the service.
	 */
	private void StartCheckNMEALink(){
		Thread tmpThread = new Thread(){
			@Override
			public void run() {
				super.run();
				int i = 0;
				int result = 0;
				while(i++<20){
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(mbValidData){
						result = 1;
						break;
					}
				}
				EventBus.getDefault().post(new EventConNotify(GNSS_LINK_CONNECTED,result));
			}
		};
		tmpThread.start();
	}
	/**
	 * Start GNSSService
	 * @return true if start GNSSService successed.
	 */
	private boolean  StartGNSSService(){
		// A repeated start is a no-op that reports success without reopening the stream.
		if(IsServiceStarted()){
			return true;
		}
		//CPU always work
		if(!mCpuLock.isHeld()){
			mCpuLock.acquire();
		}
		Notification notification = createForegroundNotification();
        // The string resource id doubles as the notification id.
        startForeground(R.string.tbd_service_started, notification);
		
		StreamType streamType=DataSourceConfig.creatInist().getStreamType();
		switch(streamType){
		case USB:
			{
				mIStream = new GNSSUsb(GNSSService.this);
				break;
			}
			// A Bluetooth stream is built only when the configured address is non-empty.
			case BLUETOOTH:{
				String btToConnect=DataSourceConfig.creatInist().getRealBTAdd();
				if(!btToConnect.isEmpty()){
					mIStream = new GNSSBluetooth(btToConnect);
				}
			}
			break;
		case DEMO:{
			mIStream = new GNSSSimulate(DataSourceConfig.creatInist().getStreamLat(),
					DataSourceConfig.creatInist().getStreamLng(),
					DataSourceConfig.creatInist().getStreamHeight());
			break;
		}
		default:
			break;
		}
		
		// False when no stream was built or OpenGps failed. In that case the reader, device checks
		// and link timer are skipped, but the location-sharing loop below is still set up.
		boolean bResult = mIStream != null && mIStream.OpenGps();
		if(bResult){
			mGNSSServiceReadthread=new GNSSServiceReadData();
			mGNSSServiceReadthread.start();
			
			// Board type mapping: NMEA uses TRIMBLE, NEORTK2 uses OSCAR, and every other device
			// type keeps GARROBEX.
			BoardType boardType = BoardType.GARROBEX;
			DeviceType deviceType = DataSourceConfig.creatInist().getDeviceType();
			if(deviceType==DeviceType.NMEA){
				boardType = BoardType.TRIMBLE;
			}
			else if(deviceType==DeviceType.NEORTK2){
				boardType = BoardType.OSCAR;
			}
			mGNSS.SetGpsStream(mIStream);
			mGNSS.InitGNSS(boardType);
			mGNSS.StartGNSS();
			
			// DAVID and NEORTK2 mark the data valid immediately and run the device check. NMEA and
			// SIMULATE start invalid and wait for sentences. Any other device type does neither.
			if(deviceType==DeviceType.DAVID){
				mbValidData=true;
				mGNSS.GetDevProcedure().CheckDev();
			}
			else if(deviceType==DeviceType.NMEA || deviceType==DeviceType.SIMULATE){
				mbValidData=false;
				StartCheckNMEALink();
			}
			else if(deviceType==DeviceType.NEORTK2){
				mbValidData=true;
				mGNSS.GetDevProcedure().CheckDev();
			}
			mbStarted=true;
			// The NTRIP client and server write to, or read from, the same stream the reader
			// thread uses.
			NtripClient.GetNtripInstacne().SetOutStream(mIStream);
			NtripServer.GetNtripServerInstance().SetDataStream(mIStream);
			StartCheckLinkStatus();
		}
		//Location sharing
		if(mLocalGGAFile!=null && mLocalGGAFile.exists()){
			mLocalGGAFile.delete();
		}
		
		// Any earlier loop is removed before the runnable is replaced, so two loops never post at
		// once.
		if(mLocationSharHandler!=null){
			mLocationSharHandler.removeCallbacks(mLocationSharRunnable);
		}
		// Handler() binds to the calling thread's looper, which is the main thread when called
		// from onStartCommand.
		mLocationSharHandler = new Handler();
		mLocationSharRunnable = new Runnable(){
			@Override
			public void run() {
				if(isLocationSharing){
					FileUtilities.writeGGA_to_file(GetCurGGA(),mLocalGGAFile);
				}
				// The location-sharing setting is re-read every fifth run, about every 5 s with
				// the 1 s repost.
				mRunCount++;
				if(mRunCount>=5){
					mRunCount=0;
					isLocationSharing = SystemConfig.creatInist().getLocationSharing();
				}
				if(isLocationSharing){
					if(mLocationSharing.isUsableLocationSharing()){
						mLocationSharing.startMockLocation(getGNSS());
					}
					else {
						mLocationSharing.tipOpenMockLocation();
					}
				}
				// The runnable re-posts itself every 1000 ms until StopGNSSService removes the
				// callback.
				if(mLocationSharHandler!=null){
					mLocationSharHandler.postDelayed(mLocationSharRunnable,1000);
				}
			}
		};
		mLocationSharHandler.post(mLocationSharRunnable);
		return bResult;
	}
	private void StopCheckLinkStatus(){
		if(mTimer!=null){
			mTimer.cancel();
			mTimer=null;
		}
		if(mCheckTask!=null){
			mCheckTask.cancel();
			mCheckTask=null;
		}
	}
	/**
	 * Stop GNSSService and release resource.
	 */
	private void StopGNSSService(){
		// The timer, GNSS, reader and stream are torn down only after a successful start.
		// Foreground state, the wake lock and location sharing are released in every case.
		if(mbStarted){
			StopCheckLinkStatus();
			
			mGNSS.StopGNSS();
			if(mGNSSServiceReadthread!=null){
				// CloseThread only sets the exit flag, so the reader finishes after its current
				// GetData call returns.
				mGNSSServiceReadthread.CloseThread();
				mGNSSServiceReadthread=null;
			}
			// mIStream is closed but kept, so GetStreamType and IsConnecting still see this object
			// afterwards.
			mIStream.CloseGps();
		}
		
		stopForeground(true);
		//CPU always work
		if(mCpuLock.isHeld()){
			mCpuLock.release();
		}
		//Location sharing
		if(mLocationSharHandler!=null){
			mLocationSharHandler.removeCallbacks(mLocationSharRunnable);
		}
		if(mLocationSharing!=null){
			mLocationSharing.stopMockLocation();
		}
		mbStarted=false;
	}
	
	/**
	 * Tapping the notification opens the activity by explicit class name with CATEGORY_MAIN. On
	 * Android O and later it uses the channel created in onCreate.
	 */
	private Notification createForegroundNotification(){
		 CharSequence text = getText(R.string.tbd_service_started);

		 Intent mainIntent = new Intent();
		 mainIntent.setClassName("com.galvevex.tbd", "com.galvevex.tbd.TBDActivity");
		 mainIntent.addCategory(CATEGORY_MAIN);
		 PendingIntent contentIntent=PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification.Builder builder = new Notification.Builder(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId(notificationId);
		}
		Notification notification = builder.setContentText(text)
				.setWhen(System.currentTimeMillis()).setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.ic_launcher).build();
		return notification;
	}
	public String GetCurGGA(){
		return mGNSS.GetCurGGA();
	}
	public DevProcedure GetDevProceduer(){
		return mGNSS.GetDevProcedure();
	}
	public Device GetDevice(){
		return mGNSS.GetDevice();
	}
	public StreamType GetStreamType(){
		// Reports BLUETOOTH whenever there is no open stream.
		StreamType mStream = StreamType.BLUETOOTH;
		if(mIStream!=null){
			if(mIStream.IsOpen()){
				mStream = mIStream.GetStreamType();
			}
		}
		return mStream;
	}
	public boolean IsConnecting(){
		// True only when the stream reports status code 3 and the service has started.
		return (mIStream!=null 
				&& mIStream.GetCurrentStatus() == 3
				&& mbStarted);
	}
	public void SetOnGpsDataReceivedListener(OnGpsDataReceivedListener listener){
		mGpsDataListener = listener;
	}
	/**
	 * write data to device
	 * @param stoWrite In String format
	 */
	public void WriteDataToDevice(String stoWrite){
		if(mIStream!=null){
			// Empty strings are skipped. The bytes use the platform default charset.
			if(!stoWrite.isEmpty()){
				byte[] toWrte=stoWrite.getBytes();
				mIStream.WriteData(toWrte, toWrte.length);
			}
		}
	}
	/**
	 * write data to device
	 * @param buf Address
	 * @param len Length
	 */
	public void WriteDataToDevice(byte[] buf,int len){
		if(mIStream!=null){
		   mIStream.WriteData(buf, len);
		}
	}

	/**
	 * Each string is written separately, in list order, through the String overload.
	 */
	public void WriteDataToDevice(List<String> toWrite){
		if(mIStream!=null){
			if(!toWrite.isEmpty()){
				for(String tmpString:toWrite){
					WriteDataToDevice(tmpString);
				}
			}
		}
	}
	public GpsObservationStatus getGNSS(){
		return mGNSS.GetGNSSInfo();
	}
	public BoardType getCurrentBoardType(){return mGNSS.GetGNSSType();}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(GNSSService.GNSSServiceTag,"onBind");
		return mBinder;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
       // A null intent arrives when the system restarts a START_STICKY service, and it is treated
       // as a start.
       if(intent==null){
    	   Log.d(GNSSService.GNSSServiceTag,"onStartCommand null StartGNSSService");
	   		StartGNSSService();
       }
       else {
	       	final String action=intent.getAction();
			if(action.equals(ACTION_START)){
		   		Log.d(GNSSService.GNSSServiceTag,"onStartCommand ACTION_START StartGNSSService");
		   		StartGNSSService();
			}
			else if(action.equals(ACTION_STOP)){
				Log.d(GNSSService.GNSSServiceTag,"onStartCommand ACTION_STOP StopGNSSService");
				StopGNSSService();
			}
			else{
				Log.d(GNSSService.GNSSServiceTag, "onStartCommand(): unknown action " + action);
			}
       }
		return START_STICKY;
	}
	
	@Override
	public void onCreate() {
		Log.d(GNSSService.GNSSServiceTag,"onCreate");
		super.onCreate();
		// The wake lock is only created here. StartGNSSService acquires it and StopGNSSService
		// releases it.
		PowerManager pm=(PowerManager)getSystemService(POWER_SERVICE);
		mCpuLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, GNSSService.GNSSServiceTag);

		mGNSS = new GNSS();
		
		isLocationSharing = SystemConfig.creatInist().getLocationSharing();
		mLocationSharing = new LocationSharing(GNSSService.this, LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);
		mLocalGGAFile = new File(TBDUtils.getRTKShareGGADirectory(),"GGA.txt");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(new NotificationChannel(notificationId,notificationName, NotificationManager.IMPORTANCE_HIGH));
		}
		// The check avoids registering twice, which EventBus rejects.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}
	@Override
	public void onDestroy() {
		Log.d(GNSSService.GNSSServiceTag,"onDestroy StopGNSSService\r\n");
		StopGNSSService();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Event process here
	 */
	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onMSGEvent(EventConNotify event){
		// Runs on an EventBus background thread. An argument of 1 means success: CONNECT_DEV
		// proceeds to board initialisation, CHECK_DEV requests hardware info, and CONNECTED needs
		// nothing further. Any other argument stops the whole service.
		Log.d(GNSSService.GNSSServiceTag, "GNSSService EventConNotify ID 0x" + Integer.toHexString(event.GetID()) + " Arg: " + Integer.toString(event.GetArg()));
		switch(event.GetID()){
		case GNSS_LINK_CONNECT_DEV:{
			if(event.GetArg()==1){
				mGNSS.GetDevProcedure().InitGNSSBoard();
			}
			else{
				StopGNSSService();
			}
		}
		break;
		case GNSS_LINK_CHECK_DEV:{
			if(event.GetArg()==1){
				mGNSS.GetDevProcedure().GetHWInfo(null);
			}
			else{
				StopGNSSService();
			}		
		}
		break;
		case GNSS_LINK_CONNECTED:{
			if(event.GetArg() != 1){
				StopGNSSService();
			}
		}
		break;
		default:
			break;
		}
	}
	/**
	 * Read thread to read the data of Blue tooth or USB data
	 *
	 */
	private class GNSSServiceReadData extends Thread{
		/**
		 * Maximum bytes taken from the stream per read.
		 */
		private final int ReadSize=4096;
		private boolean bExitThread=false;
		private byte[] tmpBuf=new byte[ReadSize];
		private int ircvsize=0;
		public GNSSServiceReadData(){
			super();
			Log.d(GNSSService.GNSSServiceTag,"Start GNSSServiceReadData Thread \n");
			bExitThread=false;
		}
		public void CloseThread(){
			Log.v(GNSSService.GNSSServiceTag,"GNSSServiceReadData Terminate!");
			bExitThread=true;
		}
		
		@Override
		public void run() {
			// Each pass clears the buffer and reads up to 4096 bytes. A non-empty chunk goes, in
			// order, to the logger, the listener, the NMEA check, GNSS parsing and the byte
			// counter. The thread sleeps 300 ms only when nothing was read.
			while(!bExitThread){
				Arrays.fill(tmpBuf,(byte)0);
				ircvsize=0;
				if(mIStream != null){
					ircvsize=mIStream.GetData(tmpBuf,ReadSize);
				}
				if(ircvsize>0){
					GpsDataLogger logger = GpsDataLogger.CreateInist();
					if(logger.IsLogging()){
						logger.LogGpsData(tmpBuf, ircvsize);
					}
					if(mGpsDataListener != null){
						mGpsDataListener.OnGpsDataReceived(tmpBuf, ircvsize);
					}
					if(!mbValidData){
						// Decoded with the default charset only to search for sentence names. Once
						// any of the six names appears in one chunk, mbValidData stays true and
						// this check stops running.
						String tmpS = new String(tmpBuf,0,ircvsize);
						if(tmpS.contains("GGA") || tmpS.contains("GSA") || tmpS.contains("GSV")||
								tmpS.contains("GST") || tmpS.contains("RMC")|| tmpS.contains("ZDA")){
							mbValidData = true;
						}
					}
					if(mGNSS!=null){
						mGNSS.ReadGNSSData(tmpBuf,ircvsize);
					}
					// This running total is what the link-check timer compares between runs.
					miReadSize+=ircvsize;
				}
				try {
					if(ircvsize==0){
						Thread.sleep(300);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
