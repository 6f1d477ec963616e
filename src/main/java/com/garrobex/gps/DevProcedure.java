/*
 * Runs batches of text commands against the connected device one at a time and reports one success
 * flag per batch. Each public operation checks mbBusy, fills mCMDLST with CMD entries chosen by
 * the configured device type, link and stream, stores a combined ID in mCMDC_ID, and calls
 * CMDDealWith, which hands copies of both to a CMDDealWithThread. That thread sends each command
 * over mGpsStream and arms a Timer that resends on timeout. It then blocks on mCMDSync until
 * onMSGEvent delivers a reply flag, the Timer gives up, or a stop call wakes it. After the last
 * command it derives the batch result, and NotifyUI passes it to mMSGHandler, which republishes it
 * as an EventBus event, and to the optional caller Handler.
 */
package com.garrobex.gps;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.CMD;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.LinkType;
import com.garrobex.eventbus.EventBase;
import com.garrobex.eventbus.EventConNotify;
import com.garrobex.eventbus.EventNtripClient;
import com.garrobex.eventbus.EventRover;
import com.garrobex.eventbus.EventUtil;
import com.garrobex.io.IGpsStream;
import com.garrobex.io.StreamType;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

//设备交互流程管理器
public class DevProcedure {
	public String TAG = DevProcedure.class.getSimpleName();
    
	/**
	 * Commands for the next batch. Each operation clears and refills this list, and CMDDealWith
	 * copies it into the worker, so refilling it while a batch runs leaves the running batch
	 * untouched.
	 */
	private List<CMD> mCMDLST;										//命令执行队列
	/**
	 * Monitor shared by the worker thread, the timeout Timer, onMSGEvent and the stop paths. Every
	 * notify on it wakes the worker that is waiting for the current command.
	 */
	private final Object mCMDSync;									//同步锁
	private Device mDev = null;										//Device对象引用
	private IGpsStream mGpsStream = null;							//对应于Device的数据流，命令一般通过该数据流传送
	/**
	 * Written by onMSGEvent from the reply flag and by the Timer when it gives up. The worker
	 * reads it after waking and stores it as the current command's result.
	 */
	private boolean mbCMDSuccess = false;							//命令执行结果，true成功，false失败
	/**
	 * Set by onMSGEvent inside the lock, so the worker skips wait() when the reply arrived before
	 * it got there. The worker resets it before each command.
	 */
	private volatile boolean mbCMDNotified = false;					//命令结果是否已通知
	/**
	 * True from CMDDealWith until the worker finishes or StopCMDPrecedure runs. Operations that
	 * check it refuse to start a second batch meanwhile and mostly report 0 instead.
	 */
	private boolean mbBusy = false;									//是否正在执行命令
	/**
	 * Counts timeout ticks for the current command. WaitTimeOutCheck resets it, and each tick
	 * compares it with the command's try count.
	 */
	private int miCurTryTime = 0;									//当前命令发送次数
	/**
	 * Combined ID of the batch being built. CMDDealWith copies it into the worker, which reports
	 * the batch result under that ID.
	 */
	private int mCMDC_ID;											//组合命令ID
	/**
	 * Stop flag read by the worker before each command; when it is true at the end of a run, no
	 * result is reported.
	 */
	private volatile boolean mbCMDProExit = false;					//是否退出组合命令执行
	/**
	 * Timer for the command in progress. Whichever side ends the wait first cancels it and clears
	 * it under mCMDSync.
	 */
	private Timer mCMDTimer;										//命令超时检测定时器
	/**
	 * Optional caller Handler that receives the same what/arg1 message as mMSGHandler. The worker
	 * nulls it when a batch ends, so each caller has to pass its Handler again.
	 */
	private Handler mUIHandler = null;								//UI线程的Handler对象
	/**
	 * Created without a Looper argument, so it runs on the Looper of the thread that constructed
	 * this object and turns result messages into EventBus events.
	 */
	private Handler mMSGHandler = null;								//组合命令结果的内部消息Handler对象（转发为EventBus事件）
	private CMDDealWithThread mCMDDealWithThread = null;			//执行命令队列线程

	/**
	 * When set, a finished StopRover or StopBase batch first clears this flag and then calls
	 * ResetDev with mResetHandler, so the reset follows the stop.
	 */
	public boolean bIsResetDev = false;
	public Handler mResetHandler = null;
	
	/**
	 * Worker for one batch. It owns copies of the command list and the combined ID taken when it
	 * is built, so later operations that overwrite mCMDLST or mCMDC_ID do not change what it runs
	 * or reports.
	 */
	private class CMDDealWithThread extends Thread {
		private List<CMD> 			trs_cmdList = new ArrayList<>();
    	private int					trs_cmdcID=0;
    	
    	/**
    	 * Copies the list rather than keeping mCMDLST, because the next operation clears and
    	 * refills that list.
    	 */
    	public CMDDealWithThread(List<CMD> cmdList, int cmdcID) {
    		this.trs_cmdList.addAll(cmdList);
    		this.trs_cmdcID= cmdcID;
    	}
    	
    	/**
    	 * Raises the exit flag, wakes the worker if it is waiting, cancels the pending Timer and
    	 * interrupts the thread. A blocked wait then throws InterruptedException, the loop ends,
    	 * and the final check skips the report.
    	 */
    	public void CancelDevPro() {
    		mbCMDProExit = true;
    		synchronized (mCMDSync) {
        		mCMDSync.notify();				//唤醒等待中的线程
        		if (mCMDTimer != null) {
        			mCMDTimer.cancel();
        			mCMDTimer = null;
        		}
        	}
    		this.interrupt();
    		Log.d(TAG, "CancelDevPro OK");
    	}

    	@Override
    	public void run() {
    		// Clears an exit flag left over from an earlier stop so that this batch can run.
    		mbCMDProExit = false;
    		// Batch result, where 1 means success. It stays 1 unless the checks below find a
    		// failed command, so an empty command list reports success.
    		int trs_trycmdc_result = 1;
    		for (int i = 0; i < this.trs_cmdList.size(); i++) {
    			if (mbCMDProExit || this.isInterrupted()) {
    				break;
    			}
    			
    			CMD curCMD = this.trs_cmdList.get(i);
    			// Reset per command so the wait below depends only on replies and timeouts that
    			// arrive from here on.
    			mbCMDSuccess = false;
    			mbCMDNotified = false;
    			Log.d(TAG, "++++++++++ DealWith COMMAND: " + curCMD.GetCMDContent());
    			// Sends only when a stream exists and is enabled. With a disabled stream nothing
    			// is sent now and the command's iTIMEOUT is raised by 5000, leaving the Timer's
    			// resends to write it. With no stream at all the command can only time out.
    			if (mGpsStream != null && mGpsStream.IsEnable()) {
    				SendCMDToDev(curCMD.GetCMDContent());
                } else {
                	if (mGpsStream != null && mGpsStream.IsEnable() == false) {
						curCMD.iTIMEOUT += 5000;
					}
				}
    			// Arms the resend Timer before waiting. Its first tick comes one full timeout
    			// later, so a prompt reply wins the race.
    			WaitTimeOutCheck(curCMD);
        		synchronized (mCMDSync) {
        			try {
        				// Skips the wait when onMSGEvent has already answered. Otherwise the
        				// worker sleeps until onMSGEvent, the Timer giving up, or a stop call
        				// notifies the lock.
        				if (!mbCMDNotified)
        					mCMDSync.wait();
        				// Cancels this command's Timer so an answered command is not resent. The
        				// next iteration creates a fresh one.
        				if (mCMDTimer != null) {
            				mCMDTimer.cancel();
            				mCMDTimer = null;
            			}
        			} catch (InterruptedException e) {
        				e.printStackTrace();
        				break;
        			}
        			
        			// Stores whatever mbCMDSuccess holds on waking. A wake-up from a stop call
        			// leaves it false unless a reply came in first.
        			this.trs_cmdList.get(i).SetCMDResult(mbCMDSuccess);
        		}
    		}
    		// After a stop, no result goes out, but the cleanup at the end still runs.
    		if (!mbCMDProExit) {
				// Only the first failed command decides the result. A shutdown batch keeps 1
				// whatever fails, and a reset batch keeps 1 when that first failure has ID 16; any
				// other failure gives 0. Example: in ResetDev, if the ID 16 command times out and
				// all later logs succeed, the batch reports 1.
				for (int i = 0; i < this.trs_cmdList.size(); i++) {
					if (this.trs_cmdList.get(i).GetCMDResult() == true) {
						continue;
					}
					
					if (this.trs_cmdcID == CMD_COMBINED_SHUTDOWN)
						break;
					
					if (this.trs_cmdcID == CMD_COMBINED_FRESET && this.trs_cmdList.get(i).GetCMDID() == 16)
						break;
					
					trs_trycmdc_result = 0;
					break;
				}
				//静态启动时，只要"logfile open"成功即视为成功
				if (trs_cmdcID == CMD_COMBINED_STARTSTATIC && trs_trycmdc_result == 0) {
					for (CMD cmd : this.trs_cmdList) {
						if (cmd.GetCMDID() == 3) {
							if (cmd.GetCMDResult()) {
								trs_trycmdc_result = 1;
							}
							break;
						}
					}
		    	}
				
				if (trs_trycmdc_result == 1) {
					NotifyUI(this.trs_cmdcID, 1);
				} else {
					NotifyUI(this.trs_cmdcID, 0);
				}
    		}
    		
    		// These resets run after NotifyUI, so code reacting to the result on another thread
    		// can still find mbBusy true for a moment.
    		this.trs_cmdList.clear();
			mbBusy = false;
			mUIHandler = null;
			Log.d(TAG, "+++++++++++++++ All the steps have finished! +++++++++++++++");
    	}
	}
	/**
	 * Package-private constructor. It registers with the default EventBus so onMSGEvent receives
	 * replies; the isRegistered check prevents registering the same object twice.
	 */
	DevProcedure(Device curDev, IGpsStream gpsStream) {
		mDev = curDev;
		mGpsStream = gpsStream;
		mCMDLST = new ArrayList<>();
		mCMDSync = new Object();

		if(!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);

		mMSGHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.d(TAG, "Get Message ID 0x" + msg.what);
        		// Maps each combined ID to the event its listeners expect. IDs with an empty case
        		// or no case reach only mUIHandler.
        		switch (msg.what) {
        			case CMD_COMBINED_GET_REGINFO:
        			case CMD_COMBINED_SHUTDOWN:
        				break;
        			case CMD_COMBINED_GET_SOURCETABLE:
						// Source-table results go out as EventNtripClient code 17 with the batch
						// flag.
						EventBus.getDefault().post(new EventNtripClient(17, msg.arg1));
        				break;
        			case CMD_COMBINED_ENABLE_TILT:
						EventBus.getDefault().post(new EventConNotify(6, msg.arg1));
            			break;
        			case CMD_COMBINED_STARTROVER:
						EventBus.getDefault().post(new EventRover(msg.what, msg.arg1));
        				break;
        			case CMD_COMBINED_STOPROVER:
        				// A pending reset is started before the stop result is posted. bIsResetDev
        				// is cleared first, so the reset runs only once.
        				if (bIsResetDev) {
	        				bIsResetDev = false;
	        				ResetDev(mResetHandler);
	        			}
						EventBus.getDefault().post(new EventRover(msg.what, msg.arg1));
        				break;
        			case CMD_COMBINED_STARTBASE:
						EventBus.getDefault().post(new EventBase(msg.what, msg.arg1));
        				break;
        			case CMD_COMBINED_STOPBASE:
        				if (bIsResetDev) {
	        				bIsResetDev = false;
	        				ResetDev(mResetHandler);
	        			}
						EventBus.getDefault().post(new EventBase(msg.what, msg.arg1));
        				break;
        			case CMD_COMBINED_STARTSTATIC:
        			case CMD_COMBINED_STOPSTATIC:
        			case CMD_COMBINED_STATICAUTO:
        				break;
        			case CMD_COMBINED_GET_HDINFO:
						EventBus.getDefault().post(new EventConNotify(1, msg.arg1));
        				break;
        			case CMD_COMBINED_INITBOARD:
						EventBus.getDefault().post(new EventConNotify(3, msg.arg1));
        				break;
        			case CMD_COMBINED_CHECKDEV:
        				// Flag is 1 only when the check batch succeeded and the device type string
        				// contains one of the listed model substrings or equals the listed name
        				// ignoring case. A failed batch always gives 0.
        				int iFlag = 0;
        				if (msg.arg1 == 1) {
        					String tmpType = mDev.GetDevType();
        					if (tmpType.indexOf("306Z") > -1 || tmpType.indexOf("306")  > -1 ||
        							tmpType.indexOf("316D") > -1 || tmpType.indexOf("BX40C")> -1 ||
        							tmpType.indexOf("316") > -1 || tmpType.compareToIgnoreCase("OSCAR") == 0) {
        						iFlag = 1;
        					}
        				} else {
        					iFlag = 0;
        				}
						EventBus.getDefault().post(new EventConNotify(2, iFlag));
        				break;
        			case CMD_COMBINED_UICMD:
						EventBus.getDefault().post(new EventConNotify(CMD_COMBINED_UICMD, msg.arg1));
        				break;
        			case CMD_COMBINED_FRESET:
						EventBus.getDefault().post(new EventConNotify(CMD_COMBINED_FRESET, msg.arg1));
        				break;
        			default:
        				break;
        		}
        	}
		};
	}
	
	public void SetDiffType(StreamType type) {
	}
		
	/**
	 * The worker reads mGpsStream on every send, so a new stream also takes over a batch that is
	 * already running.
	 */
	public void SetDataStream(IGpsStream gpsStream) {
		mGpsStream = gpsStream;
	}
	
	public boolean IsDevBusy() {
		return mbBusy;
	}
	
	/**
	 * Ends the current batch from the caller's thread. It sets the exit flag and wakes the worker
	 * before cancelling it, so a worker blocked in wait() is released even if the cancel below is
	 * skipped.
	 */
	public void StopCMDPrecedure() {
		mbCMDProExit = true;
		synchronized (mCMDSync) {
    		mCMDSync.notify();				//唤醒等待中的线程
    	}
		if (mCMDDealWithThread != null) {
			// Cancels only a worker that is not already interrupted, then drops the reference.
			if (!mCMDDealWithThread.isInterrupted()) {
				mCMDDealWithThread.CancelDevPro();
				mCMDDealWithThread = null;
			}
		}
		
		// Pushes the try counter far past every try count set in this class (the largest is 6).
		// Any Timer tick that still fires therefore takes the give-up branch and cancels itself.
		miCurTryTime = 100;
		// Cleared at once so a new operation can start before the old worker has finished
		// unwinding.
		mbBusy = false;
		mUIHandler = null;
	}
	
	public void SetUIHandler(Handler ui_handler) {
		mUIHandler = ui_handler;
	}
	
	/**
	 * Unregisters from EventBus, matching the registration made in the constructor.
	 */
	@Override
	protected void finalize() throws Throwable {
		Log.d(TAG, "+++++++++++++++++++++++++Destructor Function!+++++++++++++++++++++++++++++");
		EventBus.getDefault().unregister(this);
		super.finalize();
	}

	/**
	 * Marks the object busy and starts a worker on snapshots of mCMDLST and mCMDC_ID. Callers must
	 * fill both before calling this.
	 */
	private void CMDDealWith() {
		mbBusy = true;
		mCMDDealWithThread = new CMDDealWithThread(mCMDLST, mCMDC_ID);
		mCMDDealWithThread.start();
	}
	
	/**
	 * Sends CMDC_ID as what and flag as arg1, with a separate obtained Message for each Handler.
	 * Example: a refused StartStatic sends what 0x20B, arg1 0 to both.
	 */
	private void NotifyUI(int CMDC_ID, int flag) {
		Log.d(TAG, "Notify UI, MSG ID 0x" + Integer.toHexString(CMDC_ID));
		if (mMSGHandler != null)
			mMSGHandler.sendMessage(Message.obtain(mMSGHandler, CMDC_ID, flag, 0));
		
		if (mUIHandler != null) 
			mUIHandler.sendMessage(Message.obtain(mUIHandler, CMDC_ID, flag, 0));
	}
		
	/**
	 * Ends each command with CR LF before writing it. Nothing is written when there is no stream.
	 */
	private void SendCMDToDev(String cmdStr) {
		if (mGpsStream != null) {
			cmdStr += "\r\n";
			mGpsStream.WriteData(cmdStr.getBytes(), cmdStr.length());
		} 
	}
	
	/**
	 * The Timer first fires after one timeout and then every timeout. Ticks up to GetTryTimes
	 * resend the command, and the next tick gives up. With 3000 ms and 5 tries, resends go out at
	 * 3, 6, 9, 12 and 15 s and failure comes at 18 s. With 0 tries, as in ResetDev, the first tick
	 * at 10 s fails without resending.
	 */
	void WaitTimeOutCheck(final CMD cmd) {
		miCurTryTime = 0;
		
		mCMDTimer = new Timer();
		mCMDTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				miCurTryTime += 1;
				if (miCurTryTime <= cmd.GetTryTimes()) {
					Log.d(TAG, "++++++++++ CMD Timeout: "+ cmd.GetCMDContent() + " ,Trytimes: " + Integer.toString(miCurTryTime) + "  ++++++++++ ");
					SendCMDToDev(cmd.GetCMDContent());
				} else {
					// Gives up: marks failure, resets the counter and wakes the worker, then the
					// Timer cancels itself from its own thread.
					mbCMDSuccess = false;
					miCurTryTime = 0;
					
					synchronized (mCMDSync) {
		        		mCMDSync.notify();				//唤醒等待中的线程
		        		if (mCMDTimer != null) {
		        			mCMDTimer.cancel();
		        			mCMDTimer = null;
		        		}
		        	}
				}
			}
		}, cmd.GetCMDTimeOut(), cmd.GetCMDTimeOut());
	}


	/**
	 * Runs on an EventBus background thread for every EventUtil posted. An arg of 1 means success
	 * and any other value means failure. The message ID is only logged, so any EventUtil completes
	 * whichever command is currently waiting.
	 */
	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onMSGEvent(EventUtil msgEvent) {
		Log.d(TAG, "DevProcedure ++++++++ MSG ID: 0x" + Integer.toHexString(msgEvent.GetMsgID()) +
				", Flag: " + msgEvent.GetArg());
		mbCMDSuccess = false;
		if (msgEvent.GetArg() == 1) {
			mbCMDSuccess = true;
		}

		synchronized (mCMDSync) {
			// Set together with the notify while holding the lock, so the worker's check-then-wait
			// cannot miss the reply.
			mbCMDNotified = true;
			mCMDSync.notify();				//唤醒等待中的线程
		}
	}
	
	/**********************************指令集成******************************/
	//检查设备类型
	public void CheckDev() {
		// Only the two handled device types get a batch; for any other type nothing is sent or
		// reported. A busy call reports 0, which mMSGHandler turns into EventConNotify 2 with flag
		// 0.
		if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
			if (!mbBusy) {
				mCMDC_ID = CMD_COMBINED_CHECKDEV;
				mCMDLST.clear();
				String cmdStr = "";
				// Stops output on the port in use (USB, or otherwise com1) before asking for the
				// version.
				if (DataSourceConfig.creatInist().getStreamType() == StreamType.USB) {
					cmdStr = "unlogall usb";	
				} else {
					cmdStr = "unlogall com1";
				}
						
				CMD cmd = new CMD(20, 20, cmdStr, 1500);
				mCMDLST.add(cmd);
				
				cmd = new CMD(53, 53, LOG_VERSION, 1500);
				mCMDLST.add(cmd);
				
				CMDDealWith();
			} else {
				NotifyUI(CMD_COMBINED_CHECKDEV, 0);
			}
		} else if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
			if (!mbBusy) {
				mCMDC_ID = CMD_COMBINED_CHECKDEV;
				mCMDLST.clear();
					
				// Builds "VERSION <n>", where n is COscarBoard.getCRC32 over the bytes of the
				// getRealBTAdd string. It allows 6 tries at 1500 ms, so the command gives up after
				// 10.5 s.
				String btAdd = DataSourceConfig.creatInist().getRealBTAdd();
				byte[] statusData = btAdd.getBytes();
				int iCRC = COscarBoard.getCRC32(statusData, 0, btAdd.length());
				btAdd = "VERSION " + Integer.toString(iCRC);
				
				CMD cmd = new CMD(53, 53, btAdd, 1500);
				cmd.SetTryTimes(6);
				mCMDLST.add(cmd);
				
				CMDDealWith();
			} else {
				NotifyUI(CMD_COMBINED_CHECKDEV, 0);
			}	
		}
	}
	
	//初始化基站（开关相应静态数据）
	public void StartBase() {
		// A busy call posts EventBase with 0 directly on EventBus and skips NotifyUI, so
		// mUIHandler hears nothing.
		if (!mbBusy) {
			mCMDC_ID = CMD_COMBINED_STARTBASE;
			mCMDLST.clear();
			
			String startupStr = "";
			DevBase curDevBase = mDev.GetDevBase();
			if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
				// Stops com2 output first, with 5 tries because later steps depend on it.
				String tmpStr = "unlogall com2";
				CMD tmpCMD = new CMD(20, 20, tmpStr, 3000);
				tmpCMD.SetTryTimes(5);
				mCMDLST.add(tmpCMD);
				
				// A nonzero startup type also sends antenna height and type before the position
				// commands.
				if (curDevBase.GetBaseStartupType() != 0) {
					tmpStr = "THISANTENNASET HEIGHT " + Float.toString(mDev.GetAntVH());
					mCMDLST.add(new CMD(8, 8, tmpStr, 3000));
					
					// The AX3702 name is replaced with a prefixed form; other antenna types are
					// sent as given.
					if (mDev.GetAntType().compareToIgnoreCase("AX3702") == 0) {
						tmpStr = "thisantennatype TRSAX3702";
					} else {
						tmpStr = "thisantennatype " + mDev.GetAntType();
					}
					mCMDLST.add(new CMD(10, 10, tmpStr, 3000));
				}
			}
			
			// Startup type 0 starts the base with no coordinates; any other type sends the stored
			// base position.
			if (curDevBase.GetBaseStartupType() == 0) {
				//自启动
				if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
					String tmpStr = "posave on 0.2 1 2";
					
					startupStr = tmpStr;
					mCMDLST.add(new CMD(43, 43, startupStr, 3000));
				} else if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
					LinkType linkType = mDev.GetCurLinkType();
					// The format word defaults to RTCM3.2 for RTCM32, Auto and any format that has
					// no case.
					String formatStr = "RTCM3.2";
					switch (curDevBase.GetDiffFormat()) {
						case RTD:  formatStr = "RTD"; break;
                        case RTCM30:  formatStr = "RTCM3.0"; break;
                        case RTCM23:  formatStr = "RTCM2.3"; break;
                        case CMR:  formatStr = "CMR"; break;
                        case CMRPlus:  formatStr = "CMR+"; break;
						default:
							break;
					}
					String tmpStr;
					String linkStr = "radio";
					// Each link type adds one baselink command and sets the link word that ends
					// the mode command. An unlisted link type adds no baselink and keeps the word
					// radio.
					if (linkType == LinkType.LINK_HOST_NET) {
						linkStr = "tersusnet";
						tmpStr = String.format(Locale.ENGLISH, "baselink tersusnet %s %d",
								mDev.GetDevBase().GetNtripServer().getSiteHost(),
								mDev.GetDevBase().GetNtripServer().getSitePort());
						mCMDLST.add(new CMD(72, 73, tmpStr, 3000));
					} else if (linkType == LinkType.LINK_HOST_RAIDO) {
						linkStr = "radio";
						
						// Call sign type 0 gives the five-field radio form. Any other value
						// appends the call sign type, ID and interval.
						if (mDev.GetDevBase().GetCallSignType() == 0) {
							tmpStr = String.format(Locale.ENGLISH, "baselink radio %d %s %s %d %s",
									mDev.GetDevBase().GetRadioAirBaudRate(),
									mDev.GetDevBase().GetRadioPower(),
									mDev.GetDevBase().GetProtocal(),
									mDev.GetDevBase().GetWorkChannel(),
									mDev.GetDevBase().GetCustomChannel());
						} else {
							tmpStr = String.format(Locale.ENGLISH, "baselink radio %d %s %s %d %s %d %s %s",
									mDev.GetDevBase().GetRadioAirBaudRate(),
									mDev.GetDevBase().GetRadioPower(),
									mDev.GetDevBase().GetProtocal(),
									mDev.GetDevBase().GetWorkChannel(),
									mDev.GetDevBase().GetCustomChannel(),
									mDev.GetDevBase().GetCallSignType(),
									mDev.GetDevBase().GetCallSignID(),
									mDev.GetDevBase().GetCallSignInterval());
						}
						
						mCMDLST.add(new CMD(72, 73, tmpStr, 3000));
					}  else if (linkType == LinkType.LINK_HOST_SERIAL) {
						linkStr = "uart";
						tmpStr = String.format(Locale.ENGLISH, "baselink uart %d %d",
								mDev.GetDevBase().GetUartBaudRate(),
								mDev.GetDevBase().GetUartDataTransfer());
						mCMDLST.add(new CMD(72, 73, tmpStr, 3000));
					} else if (linkType == LinkType.LINK_PDA_NET) {
						linkStr = "pda";
						// The password is Base64 with NO_WRAP so no line break ends up inside the
						// command.
						tmpStr = String.format(Locale.ENGLISH, "baselink pda %s %d %s %s",
								mDev.GetDevBase().GetNtripServer().getSiteHost(),
								mDev.GetDevBase().GetNtripServer().getSitePort(),
								mDev.GetDevBase().GetMP(),
								Base64.encodeToString(mDev.GetDevBase().GetNtripServer().getSitePassword().getBytes(), Base64.NO_WRAP));
						mCMDLST.add(new CMD(72, 73, tmpStr, 3000));
					} else if (linkType == LinkType.LINK_HOST_CORS) {
						linkStr = "cors";
						tmpStr = String.format(Locale.ENGLISH, "baselink cors %s %d %s %s",
								mDev.GetDevBase().GetNtripServer().getSiteHost(),
								mDev.GetDevBase().GetNtripServer().getSitePort(),
								mDev.GetDevBase().GetMP(),
								Base64.encodeToString(mDev.GetDevBase().GetNtripServer().getSitePassword().getBytes(), Base64.NO_WRAP));
						mCMDLST.add(new CMD(72, 73, tmpStr, 3000));
					} else if (linkType == LinkType.LINK_PDA_GARROBEX) {
						linkStr = "pdatersus";
						tmpStr = String.format(Locale.ENGLISH, "baselink pdatersus %s %d",
								mDev.GetDevBase().GetNtripServer().getSiteHost(),
								mDev.GetDevBase().GetNtripServer().getSitePort());
						mCMDLST.add(new CMD(72, 73, tmpStr, 3000));
					}
					
					// GetKeep selects the base-keep mode word, and AUTO takes the place of
					// coordinates. The mode command gets 10 s instead of 3.
					if (curDevBase.GetKeep()) {
						startupStr = "mode base-keep AUTO " + formatStr + " " + linkStr;
					} else {
						startupStr = "mode base AUTO " + formatStr + " " + linkStr;
					}
					
					mCMDLST.add(new CMD(70, 71, startupStr, 10000));
				}
			} else {
				// Height sent is the stored height plus the antenna vertical height from
				// SystemConfig, minus the undulation. Example: 50.0 + 1.8 − 10.2 = 41.6.
				double dHeight = curDevBase.GetBasePos().getHeight() + SystemConfig.creatInist().getAntRealVerticalHeight();
				Log.d(TAG, "BasePos H: " + Double.toString(dHeight) + " " + Double.toString(mDev.GetUndulationH()));
				dHeight -= mDev.GetUndulationH();
				Log.d(TAG, "Final BasePos H: " + Double.toString(curDevBase.GetBasePos().getHeight()) + " " + Double.toString(dHeight));
				if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
					// Latitude and longitude use 10 decimals and height uses 4; the NEORTK2 form
					// below uses 9 and 3.
					startupStr = String.format(Locale.ENGLISH, "fix position %.10f %.10f %.4f",
							curDevBase.GetBasePos().getLat(),
							curDevBase.GetBasePos().getLon(),
							dHeight);
					mCMDLST.add(new CMD(42, 42, startupStr, 3000));
				} else if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
					LinkType linkType = mDev.GetCurLinkType();
					String formatStr = "RTCM3.2";
					// Unlike the self-start branch, RTD has no case here, so it falls to the
					// default RTCM3.2.
					switch (curDevBase.GetDiffFormat()) {
                        case RTCM30:  formatStr = "RTCM3.0"; break;
                        case RTCM23:  formatStr = "RTCM2.3"; break;
                        case CMR:  formatStr = "CMR"; break;
                        case CMRPlus:  formatStr = "CMR+"; break;
						default:
							break;
					}
					// Always true in this branch, since it runs only for a nonzero startup type.
					if (curDevBase.GetBaseStartupType() != 0) {
						String height = "thisantenna " + mDev.GetAntVH() + " 1";
						mCMDLST.add(new CMD(8, 8, height, 3000));
					}
					String tmpStr;
					String linkStr = "radio";
					if (linkType == LinkType.LINK_HOST_NET) {
						linkStr = "garrobex";
						tmpStr = String.format(Locale.ENGLISH, "baselink tersusnet %s %d",
								mDev.GetDevBase().GetNtripServer().getSiteHost(),
								mDev.GetDevBase().GetNtripServer().getSitePort());
						mCMDLST.add(new CMD(72, 73, tmpStr, 3000));
					} else if (linkType == LinkType.LINK_HOST_RAIDO) {
						linkStr = "radio";
						
						if (mDev.GetDevBase().GetCallSignType() == 0) {
							tmpStr = String.format(Locale.ENGLISH, "baselink radio %d %s %s %d %s",
									mDev.GetDevBase().GetRadioAirBaudRate(),
									mDev.GetDevBase().GetRadioPower(),
									mDev.GetDevBase().GetProtocal(),
									mDev.GetDevBase().GetWorkChannel(),
									mDev.GetDevBase().GetCustomChannel());
						} else {
							tmpStr = String.format(Locale.ENGLISH, "baselink radio %d %s %s %d %s %d %s %s",
									mDev.GetDevBase().GetRadioAirBaudRate(),
									mDev.GetDevBase().GetRadioPower(),
									mDev.GetDevBase().GetProtocal(),
									mDev.GetDevBase().GetWorkChannel(),
									mDev.GetDevBase().GetCustomChannel(),
									mDev.GetDevBase().GetCallSignType(),
									mDev.GetDevBase().GetCallSignID(),
									mDev.GetDevBase().GetCallSignInterval());
						}
						
						mCMDLST.add(new CMD(72, 73, tmpStr, 3000));
					}  else if (linkType == LinkType.LINK_HOST_SERIAL) {
						linkStr = "uart";
						tmpStr = String.format(Locale.ENGLISH, "baselink uart %d %d",
								mDev.GetDevBase().GetUartBaudRate(),
								mDev.GetDevBase().GetUartDataTransfer());
						mCMDLST.add(new CMD(72, 73, tmpStr, 3000));
					} else if (linkType == LinkType.LINK_PDA_NET) {
						linkStr = "pda";
						tmpStr = String.format(Locale.ENGLISH, "baselink pda %s %d %s %s",
								mDev.GetDevBase().GetNtripServer().getSiteHost(),
								mDev.GetDevBase().GetNtripServer().getSitePort(),
								mDev.GetDevBase().GetMP(),
								Base64.encodeToString(mDev.GetDevBase().GetNtripServer().getSitePassword().getBytes(), Base64.NO_WRAP));
						mCMDLST.add(new CMD(72, 73, tmpStr, 3000));
					} else if (linkType == LinkType.LINK_HOST_CORS) {
						linkStr = "cors";		
						tmpStr = String.format(Locale.ENGLISH, "baselink cors %s %d %s %s",
								mDev.GetDevBase().GetNtripServer().getSiteHost(),
								mDev.GetDevBase().GetNtripServer().getSitePort(),
								mDev.GetDevBase().GetMP(),
								Base64.encodeToString(mDev.GetDevBase().GetNtripServer().getSitePassword().getBytes(), Base64.NO_WRAP));
						mCMDLST.add(new CMD(72, 73, tmpStr, 3000));
					} else if (linkType == LinkType.LINK_PDA_GARROBEX) {
						linkStr = "pdatersus";
						tmpStr = String.format(Locale.ENGLISH, "baselink pdatersus %s %d",
								mDev.GetDevBase().GetNtripServer().getSiteHost(),
								mDev.GetDevBase().GetNtripServer().getSitePort());
						mCMDLST.add(new CMD(72, 73, tmpStr, 3000));
					}
					
					
					if (curDevBase.GetKeep()) {
						startupStr = String.format(Locale.ENGLISH, "mode base-keep %.9f %.9f %.3f %s %s",
								curDevBase.GetBasePos().getLat(),
								curDevBase.GetBasePos().getLon(), 
								dHeight,
								formatStr,
								linkStr);
					} else {
						startupStr = String.format(Locale.ENGLISH, "mode base %.9f %.9f %.3f %s %s",
								curDevBase.GetBasePos().getLat(),
								curDevBase.GetBasePos().getLon(), 
								dHeight,
								formatStr,
								linkStr);
					}
					
					
					mCMDLST.add(new CMD(70, 71, startupStr, 10000));
				}
			}
			
			
			
			
			// With a radio link, com2 gets the radio baud rate first. Otherwise the port matching
			// the Bluetooth or USB stream is put in auto mode. streamType names the port the logs
			// below are sent to.
			if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
				LinkType linkType = mDev.GetCurLinkType();
				String tmpStr = startupStr;
				String streamType = "com2";
				
				if (linkType == LinkType.LINK_HOST_RAIDO) {
					tmpStr = "com com2 " + Integer.toString(mDev.GetDevBase().GetRadioBaudRate());
					mCMDLST.add(new CMD(34, 34, tmpStr, 3000));
					tmpStr = "interfacemode com2 auto auto on";
				} else {
					if (DataSourceConfig.creatInist().getStreamType() == StreamType.BLUETOOTH) {
						streamType = "com1";
						tmpStr = "interfacemode com1 auto auto on";
					} else if (DataSourceConfig.creatInist().getStreamType() == StreamType.USB) {
						streamType = "usb";
						tmpStr = "interfacemode usb auto auto on";
					}
				}
					
				mCMDLST.add(new CMD(19, 19, tmpStr, 3000));
				
				// Each format has its own message set, and RTCM32 and Auto share one. Two extra
				// messages are added when iParserFlag is nonzero. An unlisted format logs nothing
				// but still saves the config.
				switch (curDevBase.GetDiffFormat()) {
                    case RTCM32:
                    case Auto:
                        tmpStr = "log " + streamType + " rtcm1006 ontime 10";
                        mCMDLST.add(new CMD(39, 39, tmpStr, 3000));
                        
                        tmpStr = "log " + streamType + " rtcm1230 ontime 30";
                        mCMDLST.add(new CMD(39, 39, tmpStr, 3000));

						tmpStr = "log " + streamType + " rtcm1074 ontime 1";
						mCMDLST.add(new CMD(39, 39, tmpStr, 3000));
						
						tmpStr = "log " + streamType + " rtcm1084 ontime 1";
						mCMDLST.add(new CMD(39, 39, tmpStr, 3000));
						
						tmpStr = "log " + streamType + " rtcm1124 ontime 1";
						mCMDLST.add(new CMD(39, 39, tmpStr, 3000));

						if (mDev.iParserFlag != 0) {
							tmpStr = "log " + streamType + " rtcm1094 ontime 1";
							mCMDLST.add(new CMD(39, 39, tmpStr, 3000));

							tmpStr = "log " + streamType + " rtcm1114 ontime 1";
							mCMDLST.add(new CMD(39, 39, tmpStr, 3000));
						}

						tmpStr = "log " + streamType + " rtcm1033 ontime 30";
						mCMDLST.add(new CMD(39, 39, tmpStr, 3000));
						break;
					case RTCM23:
						tmpStr = "log " + streamType + " rtcm3 ontime 10";
						mCMDLST.add(new CMD(39, 39, tmpStr, 3000));
						
						tmpStr = "log " + streamType + " rtcm1819 ontime 1";
						mCMDLST.add(new CMD(39, 39, tmpStr, 3000));
						break;
					case RTCM30:
						tmpStr = "log " + streamType + " rtcm1033 ontime 10";
                        mCMDLST.add(new CMD(39, 39, tmpStr, 3000));

                        tmpStr = "log " + streamType + " rtcm1230 ontime 10";
                        mCMDLST.add(new CMD(39, 39, tmpStr, 3000));

                        tmpStr = "log " + streamType + " rtcm1006 ontime 10";
                        mCMDLST.add(new CMD(39, 39, tmpStr, 3000));

                        tmpStr = "log " + streamType + " rtcm1012 ontime 1";
                        mCMDLST.add(new CMD(39, 39, tmpStr, 3000));

						tmpStr = "log " + streamType + " rtcm1004 ontime 1";
						mCMDLST.add(new CMD(39, 39, tmpStr, 3000));
						break;
					case CMR:
						tmpStr = "log " + streamType + " cmrref ontime 10";
						mCMDLST.add(new CMD(40, 40, tmpStr, 3000));
						
						tmpStr = "log " + streamType + " cmrdesc ontime 10";
						mCMDLST.add(new CMD(40, 40, tmpStr, 3000));
						
						tmpStr = "log " + streamType + " cmrobs ontime 1";
						mCMDLST.add(new CMD(40, 40, tmpStr, 3000));
						break;
					case CMRPlus:
						tmpStr = "log " + streamType + " cmrplus ontime 1";
						mCMDLST.add(new CMD(40, 40, tmpStr, 3000));
						break;
					default:
						break;
				}
				// Saves last, with a 10 s timeout, so the saved config includes every setting
				// above.
				mCMDLST.add(new CMD(18, 18, SAVE_CONFIG, 10000));
			}
			
			CMDDealWith();
		} else {
			EventBus.getDefault().post(new EventBase(CMD_COMBINED_STARTBASE, 0));
		}
	}
	
	/**
	 * Sends nothing for a device type other than the two handled; that empty batch reports
	 * success.
	 */
	public void StopBase() {
		if (!mbBusy) {
			mCMDC_ID = CMD_COMBINED_STOPBASE;
			mCMDLST.clear();
			
			if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
				String tmpStr = "";
				boolean bIsSetFrequence = false;

				// Stops output on the port in use; only the Bluetooth case also re-requests the
				// same logs InitGNSSBoard requests.
				if (mDev.GetCurLinkType() == LinkType.LINK_HOST_RAIDO) {
					tmpStr = "unlogall com2";
				} else {
					if (DataSourceConfig.creatInist().getStreamType() == StreamType.BLUETOOTH) {
						tmpStr = "unlogall com1";
						bIsSetFrequence = true;
					} else {
						tmpStr = "unlogall usb";
					}
				}
								
				CMD tmpCMD = new CMD(20, 20, tmpStr, 3000);
				tmpCMD.SetTryTimes(5);
				mCMDLST.add(tmpCMD);
					
				tmpStr = "posave off";
				mCMDLST.add(new CMD(43, 43, tmpStr, 3000));
					
				tmpStr = "fix none";
				mCMDLST.add(new CMD(41, 41, tmpStr, 3000));

				if (bIsSetFrequence) {
					tmpStr = "log rangeb ontime 5";
					mCMDLST.add(new CMD(49, 49, tmpStr, 3000));

					tmpStr = "log satvisb ontime 5";
					mCMDLST.add(new CMD(50, 50, tmpStr, 3000));

					tmpStr = "log gpgsa ontime 5";
					mCMDLST.add(new CMD(21, 21, tmpStr, 3000));

					tmpStr = "log bestposb ontime 1";
					mCMDLST.add(new CMD(48, 48, tmpStr, 3000));

					tmpStr = "log gpgga ontime 1";
					mCMDLST.add(new CMD(21, 21, tmpStr, 3000));

					tmpStr = "log gprmc ontime 1";
					mCMDLST.add(new CMD(21, 21, tmpStr, 3000));
				}

				mCMDLST.add(new CMD(41, 41, tmpStr, 3000));
					
				mCMDLST.add(new CMD(18, 18, SAVE_CONFIG, 5000));
			} else if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
				// NEORTK2 goes idle with 5 tries of 10 s each, so it gives up only after 60 s.
				String tmpStr = "mode idle";
				CMD tmpCMD = new CMD(72, 73, tmpStr, 10000);
				tmpCMD.SetTryTimes(5);
				mCMDLST.add(tmpCMD);
			}
			CMDDealWith();
		} else {
			EventBus.getDefault().post(new EventBase(CMD_COMBINED_STOPBASE, 0));
		}
	}
	
	/**
	 * A busy call posts EventRover with 0 on EventBus and skips NotifyUI.
	 */
	public void StartRover() {
		if (!mbBusy) {
			mCMDC_ID = CMD_COMBINED_STARTROVER;
			mCMDLST.clear();

			if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
				String tmpStr = "unlogall com2";
				CMD tempCMD = new CMD(20, 20, tmpStr, 3000);
				tempCMD.SetTryTimes(5);
				mCMDLST.add(tempCMD);

				tmpStr = "posave off";
				mCMDLST.add(new CMD(43, 43, tmpStr, 3000));

				tmpStr = FIX_NONE;
				mCMDLST.add(new CMD(41, 41, tmpStr, 3000));

				tmpStr = "log baseantennaa ontime 3";
				// Sent with reply ID 113, which differs from the send ID 112.
				mCMDLST.add(new CMD(112, 113, "log baseantennaa ontime 3", 3000));

				LinkType linkType = mDev.GetCurLinkType();
				// The radio link sets com2's baud rate from the rover settings before switching
				// com2 to auto mode.
				if (linkType == LinkType.LINK_HOST_RAIDO) {
					tmpStr = "com com2 " + Integer.toString(mDev.GetDevRover().GetRadioBaudRate());
					mCMDLST.add(new CMD(34, 34, tmpStr, 3000));
					tmpStr = "interfacemode com2 auto auto on";
				} else {
					if (DataSourceConfig.creatInist().getStreamType() == StreamType.BLUETOOTH) {
						tmpStr = "interfacemode com1 auto auto on";
					} else if (DataSourceConfig.creatInist().getStreamType() == StreamType.USB) {
						tmpStr = "interfacemode usb auto auto on";
					}
				}
				mCMDLST.add(new CMD(19, 19, tmpStr, 3000));

				// The REFCOORDSYSA log is added only for a PDA network link when
				// GetNetWorkValidRTCM1021 is true.
				if (linkType == LinkType.LINK_PDA_NET) {
					if (mDev.GetDevRover().GetNetWorkValidRTCM1021()) {
						tmpStr = "log REFCOORDSYSA onchanged";
						mCMDLST.add(new CMD(25, 26, tmpStr, 3000));
					}
				}

				tmpStr = LOG_REFBASE_INFO;
				mCMDLST.add(new CMD(22, 22, tmpStr, 3000));

				tmpStr = SAVE_CONFIG;
				mCMDLST.add(new CMD(18, 18, tmpStr, 5000));
			} else if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
				String tmpStr = "";
				LinkType linkType = mDev.GetCurLinkType();
				DevRover curDevRover = mDev.GetDevRover();
				switch (curDevRover.GetDiffFormat()) {
                    case RTD:
					case RTCM30:  tmpStr = "RTCM3.0"; break;
                    case RTCM23:  tmpStr = "RTCM2.3"; break;
                    case CMR:  tmpStr = "CMR"; break;
                    case CMRPlus:  tmpStr = "CMR+"; break;
                    default:
						break;
				}

                // vrsStr carries its own leading space because the format places %s%s after the
                // password with no gap, giving "... <password> vrson".
                String vrsStr = "";
                if (mDev.GetDevRover().GetNetWorkIsVRS()) {
                    vrsStr = " vrson";
                } else {
                    vrsStr = "";
                }

				if (linkType == LinkType.LINK_HOST_RAIDO) {
					tmpStr = String.format(Locale.ENGLISH, "roverlink radio %d %s %d %s",
							mDev.GetDevRover().GetRadioAirBaudRate(),
							mDev.GetDevRover().GetProtocal(),
							mDev.GetDevRover().GetWorkChannel(),
							mDev.GetDevRover().GetCustomChannel());
					mCMDLST.add(new CMD(80, 81, tmpStr, 3000));

					tmpStr = "mode rover radio";
					mCMDLST.add(new CMD(70, 71, tmpStr, 10000));
				} else if (linkType == LinkType.LINK_PDA_NET) {
					// Network type 1 uses the plain TCP form with host and port only. Other types
					// send mount point, user and the Base64 password.
					if (mDev.GetDevRover().GetNetWorkType() == 1) {
						tmpStr = String.format(Locale.ENGLISH, "roverlink pdatcp %s %d",
								mDev.GetDevRover().GetNtripClient().getSiteHost(),
								mDev.GetDevRover().GetNtripClient().getSitePort());
					} else {
						tmpStr = String.format(Locale.ENGLISH, "roverlink pda %s %d %s %s %s%s",
								mDev.GetDevRover().GetNtripClient().getSiteHost(),
								mDev.GetDevRover().GetNtripClient().getSitePort(),
								mDev.GetDevRover().GetMP(),
								mDev.GetDevRover().GetNtripClient().getSiteUser(),
								Base64.encodeToString(mDev.GetDevRover().GetNtripClient().getSitePassword().getBytes(), Base64.NO_WRAP),
                                vrsStr);
					}

					if (mDev.GetDevRover().GetNetWorkType() == 1) {
						mCMDLST.add(new CMD(72, 73, tmpStr, 3000));
						tmpStr = "mode rover pdatcp";
					} else {
						mCMDLST.add(new CMD(72, 73, tmpStr, 3000));
						tmpStr = "mode rover pda";
					}

					mCMDLST.add(new CMD(70, 71, tmpStr, 10000));
				} else if (linkType == LinkType.LINK_HOST_NET) {
					tmpStr = String.format(Locale.ENGLISH, "roverlink tersusnet %s %d %s",
							mDev.GetDevRover().GetNtripClient().getSiteHost(),
							mDev.GetDevRover().GetNtripClient().getSitePort(),
							mDev.GetDevRover().GetMP());
					mCMDLST.add(new CMD(72, 73, tmpStr, 3000));

					tmpStr = "mode rover garrobex";
					mCMDLST.add(new CMD(70, 71, tmpStr, 10000));
				} else if (linkType == LinkType.LINK_HOST_CORS) {
					// The CORS link follows the same rule: type 1 gets the tcp form and mode, and
					// other types get the full credential form.
					if(mDev.GetDevRover().GetNetWorkType() == 1) {
						tmpStr = String.format(Locale.ENGLISH, "roverlink tcp %s %d",
								mDev.GetDevRover().GetNtripClient().getSiteHost(),
								mDev.GetDevRover().GetNtripClient().getSitePort());
						mCMDLST.add(new CMD(72, 73, tmpStr, 3000));

						tmpStr = "mode rover tcp";
						mCMDLST.add(new CMD(70, 71, tmpStr, 10000));
					} else {
						tmpStr = String.format(Locale.ENGLISH, "roverlink cors %s %d %s %s %s%s",
								mDev.GetDevRover().GetNtripClient().getSiteHost(),
								mDev.GetDevRover().GetNtripClient().getSitePort(),
								mDev.GetDevRover().GetMP(),
								mDev.GetDevRover().GetNtripClient().getSiteUser(),
								Base64.encodeToString(mDev.GetDevRover().GetNtripClient().getSitePassword().getBytes(), Base64.NO_WRAP),
                                vrsStr);
						mCMDLST.add(new CMD(72, 73, tmpStr, 3000));

						tmpStr = "mode rover cors";
						mCMDLST.add(new CMD(70, 71, tmpStr, 10000));
					}
				} else if (linkType == LinkType.LINK_PDA_GARROBEX) {
					tmpStr = String.format(Locale.ENGLISH, "roverlink pdatersus %s %d %s",
							mDev.GetDevRover().GetNtripClient().getSiteHost(),
							mDev.GetDevRover().GetNtripClient().getSitePort(),
							mDev.GetDevRover().GetMP());
					mCMDLST.add(new CMD(72, 73, tmpStr, 3000));

					tmpStr = "mode rover pdatersus";
					mCMDLST.add(new CMD(70, 71, tmpStr, 10000));
				}
			}
			CMDDealWith();
		} else {
			EventBus.getDefault().post(new EventRover(CMD_COMBINED_STARTROVER, 0));
		}
	}
	
	/**
	 * The device flags are cleared even when busy, before any command runs.
	 */
	public void StopRover() {
		mDev.SetDevWorked(false);
		mDev.setMbTiltValid(false);
		if (!mbBusy)
    	{
			mCMDC_ID = CMD_COMBINED_STOPROVER;
			mCMDLST.clear();
			
			if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
				// The reference-station log is stopped first, with a 5 s timeout.
				mCMDLST.add(new CMD(23, 23, UNLOG_REFBASE_INFO, 5000));
				
				LinkType linkType = mDev.GetCurLinkType();
				String tmpStr = "";
				if (linkType == LinkType.LINK_HOST_RAIDO) {
					tmpStr = "com com2 " + Integer.toString(mDev.GetDevRover().GetRadioBaudRate());
					mCMDLST.add(new CMD(34, 34, tmpStr, 3000));
					tmpStr = "interfacemode com2 garrobex auto on";
				} else {
					if (DataSourceConfig.creatInist().getStreamType() == StreamType.BLUETOOTH) {
						tmpStr = "interfacemode com1 garrobex auto on";
					} else if (DataSourceConfig.creatInist().getStreamType() == StreamType.USB) {
						tmpStr = "interfacemode usb garrobex auto on";
					}
				}
				
				// Empty when the link is not radio and the stream is neither Bluetooth nor USB; no
				// interface command is sent then.
				if (!tmpStr.isEmpty())
					mCMDLST.add(new CMD(19, 19, tmpStr, 3000));
			} else if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
				String tmpStr = "mode idle";
				CMD cmd = new CMD(72, 73, tmpStr, 10000);
				cmd.SetTryTimes(5);
				mCMDLST.add(cmd);
			}
			CMDDealWith();
    	} else {
    		EventBus.getDefault().post(new EventRover(CMD_COMBINED_STOPROVER, 0));
    	}
	}
	
	/**
	 * The caller's Handler is stored before the busy check, so a refused call still receives the 0
	 * result.
	 */
	public void StartStatic(Handler ui_handler) {
		mUIHandler = ui_handler;
		if (!mbBusy)
		{
			mCMDC_ID = CMD_COMBINED_STARTSTATIC;
			mCMDLST.clear();

			if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
				String tmpStr = "";
				// iParserFlag selects the cutoff syntax. The file storage steps below are sent
				// only when it is 0.
				if (mDev.iParserFlag == 0) {
					tmpStr = "ECUTOFF " + Integer.toString(mDev.GetCutOff());
				} else {
					tmpStr = "ECUTOFF ALL " + Integer.toString(mDev.GetCutOff());
				}
				mCMDLST.add(new CMD(33, 33, tmpStr, 3000));

				tmpStr = "THISANTENNASET HEIGHT " + Float.toString(mDev.GetAntVH());
				mCMDLST.add(new CMD(8, 8, tmpStr, 3000));

				if (mDev.GetAntType().compareToIgnoreCase("AX3702") == 0) {
					tmpStr = "thisantennatype TRSAX3702";
				} else {
					tmpStr = "thisantennatype " + mDev.GetAntType();
				}
				mCMDLST.add(new CMD(10, 10, tmpStr, 3000));

				if (mDev.iParserFlag == 0) {
					tmpStr = "storetype emmc";
					mCMDLST.add(new CMD(5, 5, tmpStr, 3000));

					// Auto start sets the logging mode only. Manual mode also opens the log file,
					// which is the ID 3 command run() uses to judge this batch.
					if (mDev.GetAutoStartStatic()) {
						tmpStr = "logfile auto";
						mCMDLST.add(new CMD(14, 14, tmpStr, 3000));
					} else {
						tmpStr = "logfile manual";
						mCMDLST.add(new CMD(14, 14, tmpStr, 3000));

						tmpStr = "logfile open";
						mCMDLST.add(new CMD(3, 3, tmpStr, 3000));
					}
				}

				//antenna
				tmpStr = "log file thisantennab ontime 60";
				mCMDLST.add(new CMD(9, 9, tmpStr, 3000));

				//best
				tmpStr = "log file bestposb ontime 60";
				mCMDLST.add(new CMD(48, 48, tmpStr, 3000));

				//version
				tmpStr = "log file versionb ontime 20";
				mCMDLST.add(new CMD(7, 7, tmpStr, 3000));

				//rangecmp
				tmpStr = "log file RANGECMPB ontime " + Float.toString(mDev.GetStaticFreq());
				mCMDLST.add(new CMD(7, 7, tmpStr, 3000));

				//GPS 广播星历
				tmpStr = "log file GPSEPHEMB onchanged";
				mCMDLST.add(new CMD(7, 7, tmpStr, 3000));

				//北斗 广播星历
				tmpStr = "log file BDSEPHEMERISB onchanged";
				mCMDLST.add(new CMD(7, 7, tmpStr, 3000));

				//GLO 广播星历
				tmpStr = "log file GLOEPHEMERISB onchanged";
				mCMDLST.add(new CMD(7, 7, tmpStr, 3000));

				tmpStr = SAVE_CONFIG;
				mCMDLST.add(new CMD(18, 18, tmpStr, 5000));
				

			} else {
				String startupType = "";
				if (mDev.GetAutoStartStatic()) {
					startupType = "auto";
				} else {
					startupType = "manual";
				}
				String cmdStr = "";
				// An empty site ID leaves a trailing space. Otherwise the site ID, Base64 with
				// NO_WRAP, is the last field. %f prints six decimals, so a 1.0 rate becomes
				// 1.000000.
				if (mDev.GetStaticSiteID().isEmpty()) {
					cmdStr = String.format(Locale.ENGLISH, "staticrecd %s %d %f %d %f 1 1 %d ",
							startupType,
							mDev.getRecDuration(),
							mDev.GetStaticFreq(),
							mDev.GetCutOff(),
							mDev.GetAntVH(),
							mDev.GetRinexFormat());
				} else {
					cmdStr = String.format(Locale.ENGLISH, "staticrecd %s %d %f %d %f 1 1 %d %s",
							startupType,
							mDev.getRecDuration(),
							mDev.GetStaticFreq(),
							mDev.GetCutOff(),
							mDev.GetAntVH(),
							mDev.GetRinexFormat(), Base64.encodeToString(mDev.GetStaticSiteID().getBytes(), Base64.NO_WRAP));
				}

				CMD cmd = new CMD(86, 87, cmdStr, 3000);
				mCMDLST.add(cmd);
			}
			CMDDealWith();
		} else {
			NotifyUI(CMD_COMBINED_STARTSTATIC, 0);
		}
	}
	
	/**
	 * DAVID with iParserFlag 0 closes the log file and unlogs it; other DAVID parsers unlog all
	 * file output; other types switch static recording off.
	 */
	public void StopStatic(Handler ui_handler) {
		mUIHandler = ui_handler;
		if (!mbBusy) {
			if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
				mCMDC_ID = CMD_COMBINED_STOPSTATIC;
				mCMDLST.clear();

				if (mDev.iParserFlag == 0) {
					String tmpStr = "logfile close";
					mCMDLST.add(new CMD(4, 4, tmpStr, 3000));

					tmpStr = "unlog logfile";
					mCMDLST.add(new CMD(12, 12, tmpStr, 3000));
				} else {
					String tmpStr = "unlogall file";
					mCMDLST.add(new CMD(12, 12, tmpStr, 3000));
				}
			} else {
				mCMDC_ID = CMD_COMBINED_STOPSTATIC;
				mCMDLST.clear();
				String tmpStr = "staticrecd off";
				mCMDLST.add(new CMD(86, 87, tmpStr, 3000));
			}
			CMDDealWith();
		} else {
			NotifyUI(CMD_COMBINED_STOPSTATIC, 0);
		}
	}
	
	/**
	 * For device types other than DAVID, the call reports success at once without sending
	 * anything.
	 */
	public void SetStaticAutoStart(Handler ui_handler) {
		Log.d(TAG, "Set Static Auto Start");
		mCMDLST.clear();
		mUIHandler = ui_handler;
		
		if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
			if (!mbBusy) {
				mCMDC_ID = CMD_COMBINED_STATICAUTO;
				mCMDLST.clear();
				String tmpStr = "";
				CMD cmd = null;
				if (mDev.GetAutoStartStatic()) {
					tmpStr = "logfile auto";
					cmd = new CMD(14, 14, tmpStr, 3000);
				} else {
					tmpStr = "logfile manual";
					cmd = new CMD(14, 14, tmpStr, 3000);
				} 
				mCMDLST.add(cmd);
				
				tmpStr = SAVE_CONFIG;
				mCMDLST.add(new CMD(18, 18, tmpStr, 5000));
				CMDDealWith();
			} else {
				NotifyUI(14, 0);
			}
		} else {
			NotifyUI(14, 1);
		}		
	}
	
	public void SetSiteID(Handler ui_handler) {
		// Runs only for DAVID when idle; otherwise nothing is sent and nothing is reported.
		if (!mbBusy && DataSourceConfig.creatInist().getDeviceType() == DeviceType.DAVID) {
			mUIHandler = ui_handler;
			mCMDC_ID = 56;
			mCMDLST.clear();
			String tmpStr = "filestxid " + mDev.GetStaticFileName() + " " + mDev.GetStaticSiteID();
			Log.d(TAG, tmpStr);
			mCMDLST.add(new CMD(56, 56, tmpStr, 3000));
			CMDDealWith();
		}
	}
	
	/**
	 * A busy call reports nothing, and non-DAVID types get an immediate success.
	 */
	public void GetStaticFileInfo(Handler ui_handler) {
		mUIHandler = ui_handler;
		if (!mbBusy) {
			if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
				mCMDC_ID = 6;
				mCMDLST.clear();
				String tmpStr = "";
				if (mDev.iParserFlag == 0) {
					tmpStr = "log logfile ontime 3";
				} else {
					tmpStr = "log loglista";
				}
				mCMDLST.add(new CMD(6, 6, tmpStr, 3000));
				CMDDealWith();
			} else {
				NotifyUI(6, 1);
			}
		}
		
	}
	
	public void GetStaticID(Handler ui_handler) {
		// Requires DAVID with iParserFlag 0 and an idle object; otherwise the call does nothing.
		if (!mbBusy && DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType() && mDev.iParserFlag == 0) {
			mUIHandler = ui_handler;
			mCMDC_ID = 55;
			mCMDLST.clear();
			String tmpStr = "readfilelist";
			mCMDLST.add(new CMD(55, 55, tmpStr, 3000));
			CMDDealWith();
		}
	}
	
	public void InitGNSSBoard() {
		// NEORTK2 reports success without sending; any other type gets no reply at all.
		if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
			if (!mbBusy)
			{
				mCMDC_ID = CMD_COMBINED_INITBOARD;
				mCMDLST.clear();
				String tmpStr = "log rangeb ontime 5";
				mCMDLST.add(new CMD(49, 49, tmpStr, 3000));

				tmpStr = "log satvisb ontime 5";
				mCMDLST.add(new CMD(50, 50, tmpStr, 3000));

				tmpStr = "log gpgsa ontime 5";
				mCMDLST.add(new CMD(21, 21, tmpStr, 3000));

				tmpStr = "log bestposb ontime 1";
				mCMDLST.add(new CMD(48, 48, tmpStr, 3000));

				tmpStr = "log gpgga ontime 1";
				mCMDLST.add(new CMD(21, 21, tmpStr, 3000));

				tmpStr = "log gprmc ontime 1";
				mCMDLST.add(new CMD(21, 21, tmpStr, 3000));
				CMDDealWith();
			} else {
				NotifyUI(CMD_COMBINED_INITBOARD, 0);
			}
		} else if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
			NotifyUI(CMD_COMBINED_INITBOARD, 1);
		}
	}
	
	/**
	 * The ID and Handler are set before the busy check, so a refused call reports 0 under this ID.
	 */
	public void AdjustBubble(Handler ui_handler) {
		mUIHandler = ui_handler;
		mCMDC_ID = CMD_COMBINED_AJUST_BUBBLE;
		mCMDLST.clear();
		if (!mbBusy)
		{
			String tmpStr = "ebubble calibrate";
			mCMDLST.add(new CMD(88, 89, tmpStr, 3000));
			CMDDealWith();
		} else {
			NotifyUI(mCMDC_ID, 0);
		}
	}
	
	//重置气泡
	public void ResetBubble(Handler ui_handler) {
		mUIHandler = ui_handler;
		mCMDC_ID = CMD_COMBINED_RESET_BUBBLE;
		mCMDLST.clear();
		if (!mbBusy)
		{
			String tmpStr = "ebubble reset";
			mCMDLST.add(new CMD(96, 97, tmpStr, 3000));
			CMDDealWith();
		} else {
			NotifyUI(mCMDC_ID, 0);
		}
	}
	
	/**
	 * Pole height comes from SystemConfig. The result becomes EventConNotify 6 with the batch
	 * flag.
	 */
	public void EnableTilt(Handler ui_handler) {
		mUIHandler = ui_handler;
		mCMDC_ID = CMD_COMBINED_ENABLE_TILT;
		mCMDLST.clear();
		if (!mbBusy) {
			String tmpStr = "tilt on " + SystemConfig.creatInist().getPoleHeight();
			CMD tmpCMD = new CMD(98, 99, tmpStr, 3000);			
			mCMDLST.add(tmpCMD);
			CMDDealWith();
		} else {
			NotifyUI(mCMDC_ID, 0);
		}
	}

	/**
	 * Neither checks mbBusy nor sets mCMDC_ID, so the result goes out under the ID of the previous
	 * batch.
	 */
	public void GetCutOff()
	{
		mCMDLST.clear();

		String tmpStr = LOG_CUTOFF;
		mCMDLST.add(new CMD(54, 54, tmpStr, 5000));

		CMDDealWith();
	}

	/**
	 * A busy call does nothing. DAVID with iParserFlag 1 uses the ALL form; unsupported types
	 * report 0.
	 */
	public void SetECutoff(Handler ui_handler) {
		if (!mbBusy) {
			if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType() ||
					DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
				mUIHandler = ui_handler;
				mCMDC_ID = 33;
				mCMDLST.clear();
				String tempString = "ecutoff " + mDev.GetCutOff();
				if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
					if (mDev.iParserFlag == 1) {
						tempString = "ecutoff ALL " + mDev.GetCutOff();
					}
				}
				Log.d(TAG, tempString);
				mCMDLST.add(new CMD(33, 33, tempString, 3000));
				CMDDealWith();
			} else {
				mUIHandler = ui_handler;
				NotifyUI(33, 0);
			}
		}
	}
	
	public void DisableTilt(Handler ui_handler) {
		mUIHandler = ui_handler;
		mCMDC_ID = CMD_COMBINED_DISABLE_TILT;
		mCMDLST.clear();
		if (!mbBusy)
		{
			String tmpStr = "tilt off";
			mCMDLST.add(new CMD(100, 101, tmpStr, 3000));
			CMDDealWith();
		} else {
			NotifyUI(mCMDC_ID, 0);
		}
	}
	
	//开启内置RTK
	public void EnableInnerRTK(Handler ui_handler) {
		// For device types other than DAVID the list stays empty, so the batch reports success
		// without sending.
		mUIHandler = ui_handler;
		mCMDC_ID = CMD_COMBINED_ENABLE_INNERRTK;
		mCMDLST.clear();
		if (!mbBusy)
		{
			if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
				String tmpStr = "storetype emmc";
				mCMDLST.add(new CMD(5, 5, tmpStr, 3000));
				
				tmpStr = "logfile auto";
				mCMDLST.add(new CMD(14, 14, tmpStr, 3000));
				
				tmpStr = "garbagefile 1 1000";
				mCMDLST.add(new CMD(64, 64, tmpStr, 3000));
				
				tmpStr = "!#innerbbcontrol enable rtkoutputb";
				mCMDLST.add(new CMD(65, 65, tmpStr, 3000));
				
				tmpStr = "!#innerbbcontrol rtkcomid 8 inner RTK";
				mCMDLST.add(new CMD(67, 67, tmpStr, 3000));
				
				tmpStr = "log file bestxyzb ontime 1";
				mCMDLST.add(new CMD(7, 7, tmpStr, 3000));
				
				tmpStr = "log file gpgga ontime 1";
				mCMDLST.add(new CMD(7, 7, tmpStr, 3000));
				
				tmpStr = "saveconfig";
				mCMDLST.add(new CMD(18, 18, tmpStr, 3000));
			}
			CMDDealWith();
		} else {
			NotifyUI(mCMDC_ID, 0);
		}
	}
	
	//关闭内置RTK
	public void DisableInnerRTK(Handler ui_handler) {
		// Unlike the enable path, these commands go out for every device type.
		mUIHandler = ui_handler;
		mCMDC_ID = CMD_COMBINED_DISABLE_INNERRTK;
		mCMDLST.clear();
		if (!mbBusy)
		{
			String tmpStr = "logfile manual";
			mCMDLST.add(new CMD(14, 14, tmpStr, 3000));
			
			tmpStr = "garbagefile 0 0";
			mCMDLST.add(new CMD(64, 64, tmpStr, 3000));
			
			tmpStr = "!#innerbbcontrol disable rtkoutputb";
			mCMDLST.add(new CMD(66, 66, tmpStr, 3000));
			
			tmpStr = "unlog file bestxyzb";
			mCMDLST.add(new CMD(68, 68, tmpStr, 3000));
			
			tmpStr = "unlog file gpgga";
			mCMDLST.add(new CMD(68, 68, tmpStr, 3000));
			
			tmpStr = "saveconfig";
			mCMDLST.add(new CMD(18, 18, tmpStr, 3000));
			CMDDealWith();
		} else {
			NotifyUI(mCMDC_ID, 0);
		}
	}
	
	//写注册码
	public void RegDev(Handler ui_handler, String strReg) {
		// strReg is sent as given; DAVID then also queries the registration info.
		mUIHandler = ui_handler;
		if (!mbBusy)
		{
			mCMDC_ID = CMD_COMBINED_REG;
			mCMDLST.clear();
			String tempString = strReg;
			mCMDLST.add(new CMD(36, 36, tempString, 5000));
			
			if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
				tempString = LOG_REGINFO;
				mCMDLST.add(new CMD(52, 52, tempString, 3000));
			}
			CMDDealWith();
		} else {
			NotifyUI(CMD_COMBINED_REG, 0);
		}
	}
	
	public void LogDown(Handler ui_handler) {
		// A busy call reports 0 under CMD_COMBINED_REG.
		mUIHandler = ui_handler;
		if (!mbBusy)
		{
			mCMDC_ID = CMD_COMBINED_LOGDOWN;
			mCMDLST.clear();
			mCMDLST.add(new CMD(132, 133, "logdown", 5000));
			CMDDealWith();
		} else {
			NotifyUI(CMD_COMBINED_REG, 0);
		}
	}
	
	public void ResetRTK(Handler ui_handler) {
		// Runs for NEORTK2, or for DAVID with iParserFlag 1, and only when idle; otherwise nothing
		// happens.
		if (!mbBusy && (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType() || 
				(DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType() && mDev.iParserFlag == 1))) {
			mUIHandler = ui_handler;
			mCMDC_ID = 130;
			mCMDLST.clear();

			String tmpStr = "";
			Log.d(TAG, "rtkreset");
			tmpStr = "rtkreset";
			mCMDLST.add(new CMD(130, 131, tmpStr, 3000));
			CMDDealWith();
		}
	}
	
	/**
	 * Each piece of cmdsStr between semicolons becomes its own command with ID 44. A busy reply
	 * goes only through mMSGHandler and becomes EventConNotify with flag 0.
	 */
	public void SendUICMD(String cmdsStr) {
		if (!mbBusy)
		{
			mCMDC_ID = CMD_COMBINED_UICMD;
			mCMDLST.clear();
			String tmpStr = "";
			// String.split drops trailing empty pieces, so "a;b;" gives two commands, but "a;;b"
			// sends an empty line between them.
			String[] cmds = cmdsStr.split(";");
			for (String cmd : cmds) {
				tmpStr = cmd;
				Log.d(TAG, tmpStr);
				mCMDLST.add(new CMD(44, 44, tmpStr, 3000));
			}
			CMDDealWith();
		} else {
			mMSGHandler.sendMessage(Message.obtain(mMSGHandler, CMD_COMBINED_UICMD, 0, 0));
		}
	}
	
	public void SetVoice(Handler ui_handler, int index)
    {
    	mUIHandler = ui_handler;
		mCMDC_ID = CMD_COMBINED_SET_VOICE;
		mCMDLST.clear();
    	if (!mbBusy) {
    		String tmpStr = "";
    		// Index 0 turns the voice off, and any other value turns it on.
    		if (index == 0) {
    			tmpStr = "voice " + "off";
    		} else {
    			tmpStr = "voice " + "on";
    		}
    		
    		mCMDLST.add(new CMD(128, 129, tmpStr, 3000));
    		CMDDealWith();
    	} else {
			NotifyUI(mCMDC_ID, 0);
    	}
    }
	
	public void SetQuality(Handler ui_handler, int index)
    {
		mUIHandler = ui_handler;
		mCMDC_ID = CMD_COMBINED_SET_QUALITY;
		mCMDLST.clear();
    	if (!mbBusy) {
    		String tmpStr = "";
    		// NEORTK2 sends the index as a number. Other types get level0 for 0 and level1 for
    		// anything else.
    		if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
				tmpStr = "rtkqual " + Integer.toString(index);
				mCMDLST.add(new CMD(128, 129, tmpStr, 3000));
			} else {
				tmpStr = "rtkqualitylevel " + ((index == 0) ? "level0" : "level1");
				mCMDLST.add(new CMD(128, 129, tmpStr, 3000));
			}

    		CMDDealWith();
    	} else {
			NotifyUI(mCMDC_ID, 0);
    	}
    }
	
	public void ChangeBattery(Handler ui_handler, int index) {
		mUIHandler = ui_handler;
		mCMDC_ID = CMD_COMBINED_CHANGEBAT;
		mCMDLST.clear();
		
    	if (!mbBusy) {
    		String tmpStr = "";
    		// Index 0 sends off, and any other value sends on.
    		if (index == 0) {
    			tmpStr = "changebat " + "off";
    		} else {
    			tmpStr = "changebat " + "on";
    		}
    		
    		mCMDLST.add(new CMD(130, 131, tmpStr, 3000));
    		CMDDealWith();
    	} else {
			NotifyUI(mCMDC_ID, 0);
    	}
	}
    
    /**
     * Combined IDs travel as Message.what and serve as case labels in mMSGHandler. Those used in
     * the switch must stay distinct for it to compile.
     */
    public final static int     CMD_REFRESHSTA = 0x1010;
    public final static int     CMD_REFRESHTEMP = 0x1011;
    
    //组合命令码
    public final static int     CMD_COMBINED_STARTBASE = 0x204;					//开启基站工作流程（设置静态数据）
    public final static int     CMD_COMBINED_STOPBASE = 0x205;					//关闭基站工作流程（取消相应静态数据）
    public final static int     CMD_COMBINED_STARTROVER = 0x206;
    public final static int     CMD_COMBINED_STOPROVER = 0x207;
    public final static int     CMD_COMBINED_INITBOARD = 0x208;					//初始化
    public final static int     CMD_COMBINED_AJUST_BUBBLE = 0x220;				//校准
    public final static int     CMD_COMBINED_RESET_BUBBLE = 0x221;				//重置
    public final static int     CMD_COMBINED_ENABLE_TILT = 0x223;				//开启倾斜测量
    public final static int     CMD_COMBINED_DISABLE_TILT = 0x224;				//关闭倾斜测量
    public final static int     CMD_COMBINED_STARTSTATIC = 0x20B;					
    public final static int     CMD_COMBINED_STOPSTATIC = 0x20C;
    public final static int     CMD_COMBINED_STATICAUTO = 0x20D;
    public final static int     CMD_COMBINED_ENABLE_INNERRTK = 0x216;
    public final static int     CMD_COMBINED_DISABLE_INNERRTK = 0x217;
    public final static int     CMD_COMBINED_REG = 0x212;
    public final static int     CMD_COMBINED_UICMD = 0x20A;
    public final static int     CMD_COMBINED_CHECKDEV = 0x209;
    public final static int     CMD_COMBINED_FRESET = 0x211;
    public final static int     CMD_COMBINED_GET_HDINFO = 0x210;
    public final static int     CMD_COMBINED_GET_INNERRTK = 0x218;
    public final static int     CMD_COMBINED_GET_REGINFO = 0x215;
    public final static int     CMD_COMBINED_SETCMR = 0x214;
    public final static int     CMD_COMBINED_SETRTCM = 0x213;
    public final static int     CMD_COMBINED_GET_SOURCETABLE = 0x222;			//获取差分源列表
    public final static int     CMD_COMBINED_GET_NMEA_OUTPUT = 0x225;
    public final static int     CMD_COMBINED_SET_NMEA_OUTPUT = 0x226;
    public final static int     CMD_COMBINED_SHUTDOWN = 0x228;
    public final static int     CMD_FINISH_TILT = 0x227;
    public final static int     CMD_COMBINED_GET_DUMP_OPT = 0x240;
    public final static int     CMD_COMBINED_GET_MODEM_OUTPUT = 0x241;
	
    public final static int     CMD_COMBINED_SET_VOICE = 0x231;				//设置报警声音开关
	public final static int     CMD_COMBINED_SET_QUALITY = 0x230;			//设置质量级别
	public final static int     CMD_COMBINED_CHANGEBAT = 0x232;
	public final static int     CMD_COMBINED_LOGDOWN = 0x233;
	public final static int     CMD_COMBINED_GETSYSOPT = 0x234;
	public final static int     CMD_COMBINED_SET_SATSYS = 0x235;
	public final static int     CMD_COMBINED_CHANGEGGA_FRQ = 0x236;	//设置GGA输出频率
	public final static int     CMD_COMBINED_LANSET = 0x242;		//设置语言
	public final static int     CMD_COMBINED_LANGET = 0x243;		//获取语言
	public final static int     CMD_COMBINED_APNSET = 0x238;		//设置APN
	public final static int     CMD_COMBINED_CLEARDISK = 0x237;
	public final static int     CMD_COMBINED_STOPGO = 0x239;			//stopgo

	/**
	 * Shared command texts; the trailing number is the CMD ID paired with each in this class. They
	 * are public static and not final, so any code can change what is sent.
	 */
	public static String LOG_VERSION = "log versiona";	// 53
	public static String LOG_REFBASE_INFO = "LOG REFSTATIONA ONTIME 3";// 22
	public static String UNLOG_REFBASE_INFO = "UNLOG REFSTATIONA";// 23
	public static String FIX_NONE = "fix none";// 41
	public static String LOG_REGINFO = "log authlista";// 52   查询升级及注册有效期
	public static String LOG_CUTOFF = "log ecutoffa";// 54
	public static String LOG_STATICFILE_INFO = "log logfile";// 6
	public static String DEV_HD_RESET = "freset";// 16
	public static String DEV_SF_RESET = "reset"; 
	public static String SAVE_CONFIG = "saveconfig";// 18
	
	/**
	 * Sends the three CMR messages to the given port, so port 2 produces "log com2 cmrref ontime
	 * 10" and so on.
	 */
	public void SetCMROutPut(Handler ui_handler, int i_comport)
	{
		mUIHandler = ui_handler;
    	if (!mbBusy)
    	{
    		mCMDC_ID = CMD_COMBINED_SETCMR;
    		mCMDLST.clear();
    		String tmpStr = "";
    		tmpStr = "log com" + Integer.toString(i_comport) + " cmrref ontime 10";
    		mCMDLST.add(new CMD(40, 40, tmpStr, 5000));

    		tmpStr = "log com" + Integer.toString(i_comport) + " cmrdesc ontime 10";
    		mCMDLST.add(new CMD(40, 40, tmpStr, 5000));    		
	
    		tmpStr = "log com" + Integer.toString(i_comport) + " cmrobs ontime 1";
    		mCMDLST.add(new CMD(40, 40, tmpStr, 5000));
    		CMDDealWith();
    	} else {
    		NotifyUI(CMD_COMBINED_SETCMR, 0);
    	}
	}
	
	/**
	 * Sets no Handler and reports nothing when busy; the result reaches only mMSGHandler's
	 * listeners.
	 */
	public void SetCMRPlusOutPut(int i_comport)
	{
    	if (!mbBusy)
    	{
    		mCMDC_ID = CMD_COMBINED_SETCMR;
    		mCMDLST.clear();
    		String tmpStr = "";
    		tmpStr = "log com" + Integer.toString(i_comport) + " cmrplus ontime 1";
    		mCMDLST.add(new CMD(40, 40, tmpStr, 5000));
    		CMDDealWith();
    	}
	}

	/**
	 * DAVID gets an empty batch, which reports success without sending strCMD.
	 */
	public void SetNMEAOutput(Handler ui_handler, String strCMD)
	{
		mUIHandler = ui_handler;
		mCMDC_ID = CMD_COMBINED_SET_NMEA_OUTPUT;
		if (!mbBusy)
		{
			mCMDLST.clear();
			if (DeviceType.DAVID != DataSourceConfig.creatInist().getDeviceType()) {
				mCMDLST.add(new CMD(118, 119, strCMD, 5000));
			}

			CMDDealWith();
		} else {
			NotifyUI(mCMDC_ID, 0);
		}
	}
	
	/**
	 * Sends four RTCM messages to the given port, each with a 5 s timeout.
	 */
	public void SetRTCM32OutPut(Handler ui_handler, int i_comport)
	{
		mUIHandler = ui_handler;
		if (!mbBusy)
		{
			mCMDC_ID = CMD_COMBINED_SETRTCM;
			mCMDLST.clear();
			String tmpStr = "";
			tmpStr = "log com" + Integer.toString(i_comport) + " rtcm1005 ontime 10";
			mCMDLST.add(new CMD(39, 39, tmpStr, 5000));

			tmpStr = "log com" + Integer.toString(i_comport) + " rtcm1074 ontime 1";
			mCMDLST.add(new CMD(39, 39, tmpStr, 5000));
			
			tmpStr = "log com" + Integer.toString(i_comport) + " rtcm1084 ontime 1";
			mCMDLST.add(new CMD(39, 39, tmpStr, 5000));
			
			tmpStr = "log com" + Integer.toString(i_comport) + " rtcm1124 ontime 1";
			mCMDLST.add(new CMD(39, 39, tmpStr, 5000));
			
			CMDDealWith();
		} else {
			NotifyUI(CMD_COMBINED_SETRTCM, 0);
		}
	}

	/**
	 * Sends two RTCM messages to the given port under the same combined ID as the RTCM32 variant.
	 */
	public void SetRTCM23OutPut(Handler ui_handler, int i_comport)
	{
		mUIHandler = ui_handler;
		if (!mbBusy)
		{
			mCMDC_ID = CMD_COMBINED_SETRTCM;
			mCMDLST.clear();
			String tmpStr = "";
			tmpStr = "log com" + Integer.toString(i_comport) + " rtcm3 ontime 10";
			mCMDLST.add(new CMD(39, 39, tmpStr, 5000));	

			tmpStr = "log com" + Integer.toString(i_comport) + " rtcm1819 ontime 1";
			mCMDLST.add(new CMD(39, 39, tmpStr, 5000));
			CMDDealWith();
		} else {
			NotifyUI(CMD_COMBINED_SETRTCM, 0);
		}
	}

	/**
	 * The reset command gets 0 tries, so it is sent once and fails after 10 s if no reply comes.
	 * run() still reports success when that is the first failure. Non-NEORTK2 types then
	 * re-request the standard logs.
	 */
	public void ResetDev(Handler ui_handler) {
		mUIHandler = ui_handler;
		if (!mbBusy)
		{
			mCMDC_ID = CMD_COMBINED_FRESET;
			mCMDLST.clear();
			
			if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
				CMD tempCMD = new CMD(16, 16, "factoryrst", 10000);
				tempCMD.SetTryTimes(0);
				mCMDLST.add(tempCMD);
			} else {
				CMD tempCMD = new CMD(16, 16, DEV_HD_RESET, 10000);
				tempCMD.SetTryTimes(0);
				mCMDLST.add(tempCMD);
				
				String tmpStr = "log rangeb ontime 5";
				mCMDLST.add(new CMD(49, 49, tmpStr, 3000));

				tmpStr = "log satvisb ontime 5";
				mCMDLST.add(new CMD(50, 50, tmpStr, 3000));

				tmpStr = "log gpgsa ontime 5";
				mCMDLST.add(new CMD(21, 21, tmpStr, 3000));

				tmpStr = "log bestpos ontime 1";
				mCMDLST.add(new CMD(21, 21, tmpStr, 3000));

				tmpStr = "log gpgga ontime 1";
				mCMDLST.add(new CMD(21, 21, tmpStr, 3000));

				tmpStr = "log gprmc ontime 1";
				mCMDLST.add(new CMD(21, 21, tmpStr, 3000));
			}
			
			
			CMDDealWith();
		} else {
			NotifyUI(CMD_COMBINED_FRESET, 0);
		}
	}
	
	/**
	 * DAVID queries registration, file info and cutoff. NEORTK2 queries static config and device
	 * info. Other types get no reply.
	 */
	public void GetHWInfo(Handler ui_handler)
	{
		mUIHandler = ui_handler;
		if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
			if (!mbBusy)
			{
				mCMDC_ID = CMD_COMBINED_GET_HDINFO;
				mCMDLST.clear();

				String tmpStr = UNLOG_REFBASE_INFO;
				mCMDLST.add(new CMD(23, 23, tmpStr, 3000));
				
				tmpStr = LOG_REGINFO;
				mCMDLST.add(new CMD(52, 52, tmpStr, 3000));
				
				if (mDev.iParserFlag == 0) {
					tmpStr = "log logfile ontime 5";
					mCMDLST.add(new CMD(6, 6, tmpStr, 3000));
				} else {
					tmpStr = "log loglista";
					mCMDLST.add(new CMD(6, 6, tmpStr, 3000));
					tmpStr = "rtkqualitylevel";
					mCMDLST.add(new CMD(128, 129, tmpStr, 3000));
				}

				tmpStr = LOG_CUTOFF;
				mCMDLST.add(new CMD(54, 54, tmpStr, 3000));

				CMDDealWith();
			} else {
				NotifyUI(CMD_COMBINED_GET_HDINFO, 0);
			}
		} else if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
			if (!mbBusy)
			{
				mCMDC_ID = CMD_COMBINED_GET_HDINFO;
				mCMDLST.clear();

				String tmpStr = "staticcfg";
				mCMDLST.add(new CMD(84, 85, tmpStr, 3000));

				tmpStr = "devinfo";
				mCMDLST.add(new CMD(82, 83, tmpStr, 3000));

				CMDDealWith();
			} else {
				NotifyUI(CMD_COMBINED_GET_HDINFO, 0);
			}
		}
	}

	/**
	 * For DAVID, option 0 shows the current assignment and any other value sends "assignall".
	 * Other types query the mask.
	 */
	public void GetSatSysOutput(Handler ui_handler, int option)
	{
		mUIHandler = ui_handler;
		mCMDC_ID = CMD_COMBINED_GETSYSOPT;
		if (!mbBusy)
		{
			mCMDLST.clear();

			if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
				if (option == 0) {
					mCMDLST.add(new CMD(134, 135, "showconfig assignall", 5000));
				} else {
					mCMDLST.add(new CMD(134, 135, "assignall", 5000));
				}
			} else {
				mCMDLST.add(new CMD(134, 135, "mask", 5000));
			}
			CMDDealWith();
		} else {
			NotifyUI(mCMDC_ID, 0);
		}
	}
	
	/**
	 * value is sent unchanged as a single command.
	 */
	public void SetSatSys(Handler ui_handler, String value)
	{
		mUIHandler = ui_handler;
		mCMDC_ID = CMD_COMBINED_SET_SATSYS;
		if (!mbBusy)
		{
			mCMDLST.clear();
			mCMDLST.add(new CMD(136, 137, value, 5000));
			CMDDealWith();
		} else {
			NotifyUI(mCMDC_ID, 0);
		}
	}

	/**
	 * DAVID gets an empty batch that reports success.
	 */
	public void GetModemStat(Handler ui_handler)
	{
		mUIHandler = ui_handler;
		mCMDC_ID = CMD_COMBINED_GET_MODEM_OUTPUT;
		if (!mbBusy)
		{
			mCMDLST.clear();
			if (DeviceType.DAVID != DataSourceConfig.creatInist().getDeviceType()) {
				mCMDLST.add(new CMD(154, 155, "modemstat", 5000));
			}
			CMDDealWith();
		} else {
			NotifyUI(mCMDC_ID, 0);
		}
	}

	
	/**
	 * DAVID gets an empty batch that reports success.
	 */
	public void GetDebugOutput(Handler ui_handler)
	{
		mUIHandler = ui_handler;
		mCMDC_ID = CMD_COMBINED_GET_DUMP_OPT;
		if (!mbBusy)
		{
			mCMDLST.clear();
			if (DeviceType.DAVID != DataSourceConfig.creatInist().getDeviceType()) {
				mCMDLST.add(new CMD(152, 153, "logdump", 5000));
			}
			CMDDealWith();
		} else {
			NotifyUI(mCMDC_ID, 0);
		}
	}
	
	/**
	 * DAVID queries one info log; other types query the license and then the disk.
	 */
	public void GetRegInfo(Handler ui_handler)
	{
		mUIHandler = ui_handler;
		mCMDC_ID = CMD_COMBINED_GET_REGINFO;
		if (!mbBusy)
		{
			mCMDLST.clear();
			if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
				mCMDLST.add(new CMD(52, 52, LOG_REGINFO, 5000));
			} else {
				mCMDLST.add(new CMD(52, 52, "license", 5000));
				mCMDLST.add(new CMD(116, 117, "disk show", 5000));
			}

			CMDDealWith();
		} else {
			NotifyUI(mCMDC_ID, 0);
		}
	}

	/**
	 * DAVID gets an empty batch that reports success.
	 */
	public void GetNMEAOutput(Handler ui_handler)
	{
		mUIHandler = ui_handler;
		mCMDC_ID = CMD_COMBINED_GET_NMEA_OUTPUT;
		if (!mbBusy)
		{
			mCMDLST.clear();
			if (DeviceType.DAVID != DataSourceConfig.creatInist().getDeviceType()) {
				mCMDLST.add(new CMD(118, 119, "nmeaout", 5000));
			}
			CMDDealWith();
		} else {
			NotifyUI(mCMDC_ID, 0);
		}
	}
	
	/**
	 * Non-DAVID, non-NEORTK2 types report 0 without sending.
	 */
	public void GetInnerRTK(Handler ui_handler)
	{
		mUIHandler = ui_handler;
		if (!mbBusy)
		{
			mCMDC_ID = CMD_COMBINED_GET_INNERRTK;
			mCMDLST.clear();
			
			if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
				if (mDev.iParserFlag == 0) {
					mCMDLST.add(new CMD(69, 69, "showconfig full", 5000));
				} else {
					String tmpStr = "rtkqualitylevel";
					mCMDLST.add(new CMD(128, 129, tmpStr, 3000));
				}
				CMDDealWith();
			} else if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
				mCMDLST.add(new CMD(116, 117, "disk show", 5000));
				
				CMDDealWith();
			} else {
				NotifyUI(mCMDC_ID, 0);
			}
			
		} else {
			NotifyUI(mCMDC_ID, 0);
		}
		
	}
	
	
	/**
	 * The result is posted as EventNtripClient 17; a busy call reports nothing.
	 */
	public void GetSourceTable(String strServer, String strPort, String strUser, String strPwd)
	{
		if (!mbBusy)
		{
			mCMDC_ID = CMD_COMBINED_GET_SOURCETABLE;
			mCMDLST.clear();
			
			String strTemp = strUser + ":" + strPwd;
	        byte[] bytes = strTemp.getBytes();
	        // User and password are joined with a colon and encoded with Base64.CRLF instead of
	        // NO_WRAP, so the encoder ends its lines with CR LF.
	        String sbf = "reqsrctbl " + strServer + " " + strPort + " " + Base64.encodeToString(bytes, Base64.CRLF);
	        
	        mCMDLST.add(new CMD(46, 46, sbf, 10000));
			CMDDealWith();
		}		
	}
	
	//设置截止高度角
	public void SetCutOff(int iCurCutOff) {
		// Stores the cutoff on DevBase before sending. There is no busy check and no ID
		// assignment, so the result is reported under the previous batch's ID.
		mDev.GetDevBase().SetCutOff(iCurCutOff);
		String cmdStr = "ecutoff " + Integer.toString(iCurCutOff) + "\r\n";
		mCMDLST.clear();
		mCMDLST.add(new CMD(33, 33, cmdStr, 5000));
		CMDDealWith();
	}
	
	/**
	 * Also skips the busy check and the ID assignment, so it reports under the previous batch's
	 * ID.
	 */
	public void SetBaudRate(int iCom, int iBaudRate) {
		String cmdStr;
		cmdStr = "com com" + Integer.toString(iCom) + " " + Integer.toString(iBaudRate) + "\r\n";
		mCMDLST.clear();
		mCMDLST.add(new CMD(34, 34, cmdStr, 5000));
		CMDDealWith();
	}
	
	/**
	 * Only NEORTK2 is handled. With 1500 ms and 2 tries the command gives up at 4.5 s, yet run()
	 * always reports a shutdown batch as 1.
	 */
	public void Shutdown() {
		if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
			if (!mbBusy) {
				mCMDC_ID = CMD_COMBINED_SHUTDOWN;
				mCMDLST.clear();	
				
				CMD cmd = new CMD(120, 121, "shutdown", 1500);
				cmd.SetTryTimes(2);
				mCMDLST.add(cmd);
				
				CMDDealWith();
			} else {
				NotifyUI(CMD_COMBINED_SHUTDOWN, 0);
			}
		}
	}

	/**
	 * Other device types get an empty batch that reports success.
	 */
	public void lanGet(Handler ui_handler)
	{
		mUIHandler = ui_handler;
		mCMDC_ID = CMD_COMBINED_LANGET;
		mCMDLST.clear();
		if (!mbBusy)
		{
			if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
				String tmpStr = "lang";
				mCMDLST.add(new CMD(148, 149, tmpStr, 3000));
			}
			CMDDealWith();
		} else {
			NotifyUI(mCMDC_ID, 0);
		}
	}

	/**
	 * Sends "lang" followed by val; other types get an empty batch that reports success.
	 */
	public void lanSet(Handler ui_handler, String val)
	{
		mUIHandler = ui_handler;
		mCMDC_ID = CMD_COMBINED_LANSET;
		mCMDLST.clear();
		if (!mbBusy)
		{
			if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
				String tmpStr = "lang " + val;
				mCMDLST.add(new CMD(148, 149, tmpStr, 3000));
			}
			CMDDealWith();
		} else {
			NotifyUI(mCMDC_ID, 0);
		}
	}

	/**
	 * Sends "stopgo" followed by val for NEORTK2; other types get an empty batch that reports
	 * success.
	 */
	public void stopgo(Handler ui_handler, String val)
	{
		mUIHandler = ui_handler;
		mCMDC_ID = CMD_COMBINED_STOPGO;
		mCMDLST.clear();
		if (!mbBusy)
		{
			if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
				String tmpStr = "stopgo " + val;
				mCMDLST.add(new CMD(150, 151, tmpStr, 3000));
			}
			CMDDealWith();
		} else {
			NotifyUI(mCMDC_ID, 0);
		}
	}

	//设置APN
	public void apnSet(Handler ui_handler, String value) {
		// value is placed after "CELL_APN=" unchanged; non-NEORTK2 types get an empty batch that
		// reports success.
		mUIHandler = ui_handler;
		mCMDC_ID = CMD_COMBINED_APNSET;
		mCMDLST.clear();
		if (!mbBusy)
		{
			if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
				String tmpStr = "debugcmd config CELL_APN=" + value;
				mCMDLST.add(new CMD(148, 149, tmpStr, 3000));
			}
			CMDDealWith();
		} else {
			NotifyUI(mCMDC_ID, 0);
		}
	}

	/**
	 * Deletes all files on the disk for NEORTK2; other types get an empty batch that reports
	 * success.
	 */
	public void clearDisk(Handler ui_handler) {
		mUIHandler = ui_handler;
		mCMDC_ID = CMD_COMBINED_CLEARDISK;
		mCMDLST.clear();
		if (!mbBusy)
		{

			if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
				mCMDLST.add(new CMD(146, 147, "disk delete all", 3000));
			}
			CMDDealWith();
		} else {
			NotifyUI(mCMDC_ID, 0);
		}
	}

	public void changeGGAFrequence(boolean enable) {
		mCMDC_ID = CMD_COMBINED_CHANGEGGA_FRQ;
		// mUIHandler is nulled and mMSGHandler has no case for this ID, so the result is only
		// logged.
		mUIHandler = null;
		if (!mbBusy)
		{
			mCMDLST.clear();

			if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
				// true sends an interval of 0.2 and false sends 1, in the syntax of each device
				// type.
				if (enable) {
					mCMDLST.add(new CMD(144, 145, "log gpgga ontime 0.2", 2000));
				} else {
					mCMDLST.add(new CMD(144, 145, "log gpgga ontime 1", 2000));
				}
			} else {
				if (enable) {
					mCMDLST.add(new CMD(144, 145, "datacast on bt gga:0.2", 2000));
				} else {
					mCMDLST.add(new CMD(144, 145, "datacast on bt gga:1", 2000));
				}
			}
			CMDDealWith();
		} else {
			NotifyUI(mCMDC_ID, 0);
		}
	}
}
