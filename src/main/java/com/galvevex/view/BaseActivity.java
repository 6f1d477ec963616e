/*
 * Shared base for the app's activities. onCreate locks portrait, injects views, registers with the
 * application, prepares NFC foreground dispatch and then calls the subclass's init(). Dispatch is
 * switched on in onResume and off in onPause, so a tag scanned while the activity is in front
 * reaches onNewIntent and then handleNfcIntent. That method reads a three-field payload,
 * configures a Bluetooth data source and starts GNSSService after 100 ms. EventConNotify posts
 * then move progressDialog through its stages, or close it and stop the service on failure. A
 * coordinate-system event can, once the user confirms, replace the current project's datum and
 * save it.
 */
package com.galvevex.view;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galvevex.tbd.R;
import com.galvevex.application.TBDApplication;
import com.galvevex.device.DeviceInfoActivity;
import com.galvevex.device.ProgressDialogHelper;
import com.galvevex.tbd.TBDActivity;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.DeviceType;
import com.garrobex.coordinate.BursaParam;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.coordinate.HeightFittingParam;
import com.garrobex.coordinate.NativeProjectionParam;
import com.garrobex.databases.EllipsoidParam;
import com.garrobex.databases.ProjectDao;
import com.garrobex.eventbus.EventAntChange;
import com.garrobex.eventbus.EventConNotify;
import com.garrobex.eventbus.EventCoordSysChange;
import com.garrobex.gps.GNSSService;
import com.garrobex.io.StreamType;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.LanguageChange;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.sql.Date;

import org.xutils.x;

public abstract class BaseActivity extends AppCompatActivity {

	/**
	 * Cast from getApplication() in onCreate. onCreate and onDestroy null-check it, but the event
	 * handlers dereference it directly, so they rely on onCreate having run first.
	 */
	protected TBDApplication app;
	/**
	 * Created in handleNfcIntent and advanced or closed by onMSGEvent. Every failure branch and
	 * the final init stage set it back to null, so later events skip it.
	 */
	protected ProgressDialogHelper progressDialog = null;
	/**
	 * Built lazily and reused for every coordinate-system event. Title, message and both buttons
	 * are set again before each show, so the positive button always acts on the latest event's
	 * parameters.
	 */
	AlertDialog.Builder alertBuilder = null;

	private NfcAdapter nfcAdapter;
	/**
	 * Reopens this same activity class with FLAG_ACTIVITY_SINGLE_TOP, so a scanned tag is
	 * delivered to onNewIntent of the running instance rather than to a new one.
	 */
	private PendingIntent nfcPendingIntent;

	/**
	 * The incoming parameters are compared with the current project's datum. The ellipsoid,
	 * seven-parameter and projection sets are compared by their Proj4 text, and height fitting by
	 * its six coefficients dA0 to dA5. The dialog appears if any of these differs, if
	 * seven-parameter use is off, or if plane E/N, geoid, ten-parameter or four-parameter use is
	 * on. Nothing happens when no project is open.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void OnEventCoordSysChange(EventCoordSysChange coordSysChange) {
		if (app.getCurrentProject() == null)
			return;

		// 获取数据库中的参数设置
		final CoordinateSystemDatum datum = app.getCurrentProject().getCoordinateSystemDatum();
		final EllipsoidParam tmpEllipsoide = datum.getmEllipsoid();
		final HeightFittingParam tmpHeightFitting = datum.getmHeightFittingParam();
		final BursaParam tmpSevenParam = datum.getmSevenParam();
		final NativeProjectionParam tmpProjetion = datum.getmProjetion();

		final EllipsoidParam newEllipsoide = coordSysChange.mEllipsoidParam;
		final HeightFittingParam newHeightFitting = coordSysChange.mHeightFittingParam;
		final BursaParam newSevenParam = coordSysChange.mSevenParam;
		final NativeProjectionParam newProjetion = coordSysChange.mNativeProjectionParam;

		boolean isI = false;
		// compareTo returns 0 only for identical strings, so any textual difference in the Proj4
		// form counts as a change.
		if (0 != newEllipsoide.toProj4Text().compareTo(tmpEllipsoide.toProj4Text()))
			isI = true;
		// The coefficients are doubles compared with !=, so even the smallest difference sets isI.
		if (coordSysChange.mHeightFittingParam.getdA0() != tmpHeightFitting.getdA0())
			isI = true;
		if (coordSysChange.mHeightFittingParam.getdA1() != tmpHeightFitting.getdA1())
			isI = true;
		if (coordSysChange.mHeightFittingParam.getdA2() != tmpHeightFitting.getdA2())
			isI = true;
		if (coordSysChange.mHeightFittingParam.getdA3() != tmpHeightFitting.getdA3())
			isI = true;
		if (coordSysChange.mHeightFittingParam.getdA4() != tmpHeightFitting.getdA4())
			isI = true;
		if (coordSysChange.mHeightFittingParam.getdA5() != tmpHeightFitting.getdA5())
			isI = true;
		if (0 != coordSysChange.mSevenParam.toProj4Text().compareTo(tmpSevenParam.toProj4Text()))
			isI = true;
		if (0 != coordSysChange.mNativeProjectionParam.toProj4Text().compareTo(tmpProjetion.toProj4Text()))
			isI = true;

		// Example: with identical parameters, seven-parameter on and the other five flags off,
		// this evaluates false || (false || false) and no dialog appears. Turning geoid on alone
		// makes it true.
		if (true == isI
				|| (datum.isIsSevenParamUse() != true
				|| (datum.isPlaneEUse() || datum.isPlaneNUse() || datum.isGeoidUse() || datum.isIsTenParamUse() || datum.isIsFourParamUse()))) {

			if (alertBuilder == null) {
				alertBuilder = new AlertDialog.Builder(this);
			}
			alertBuilder.setTitle(R.string.app_name);
			alertBuilder.setMessage(com.galvevex.tbd.R.string.project_manage_tips_refcoord_replace);
			alertBuilder.setCancelable(false);
			alertBuilder.setNegativeButton(com.galvevex.tbd.R.string.public_cancel, null);
			// On confirm, the geoid and grid corrections are cleared and only seven-parameter and
			// height fitting stay enabled. The four new parameter sets are installed and the
			// project is saved; point lists are resynced only if the save succeeds.
			alertBuilder.setPositiveButton(com.galvevex.tbd.R.string.public_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					LoadingDialog downLoadingDialog = new LoadingDialog(BaseActivity.this,
							com.galvevex.tbd.R.style.style_transparent_no_title);
					downLoadingDialog.setMessage(com.galvevex.tbd.R.string.data_source_data_Link);
					downLoadingDialog.setCancelable(false);
					downLoadingDialog.setCanceledOnTouchOutside(false);
					downLoadingDialog.show();

					// Clears the geoid and both grid corrections, matching the plane E/N and geoid
					// flags switched off just below.
					datum.CleanGeoID();
					datum.CleanGridNorth();
					datum.CleanGridEast();

					datum.setIsPlaneEUse(false);
					datum.setIsPlaneNUse(false);
					datum.setIsGeoidUse(false);
					datum.setIsSevenParamUse(true);
					datum.setIsTenParamUse(false);
					datum.setIsFourParamUse(false);
					datum.setIsHeightFittingParamUse(true);

					datum.setmEllipsoid(newEllipsoide);
					datum.setmProjetion(newProjetion);
					datum.setmHeightFittingParam(newHeightFitting);
					datum.setmSevenParam(newSevenParam);

					// 更新到数据库中
					app.getCurrentProject().setCoordinateSystemDatum(datum);// 设置工程的生效椭球参数
					// Stamps the project with the current time before it is written.
					app.getCurrentProject().setUpdateTime(new Date(System.currentTimeMillis()));
					ProjectDao pd = new ProjectDao();
					// Control, loft and survey points are resynced only when the save reports
					// success. The loading dialog is dismissed either way.
					if (pd.CreateOrUpdateData(app.getCurrentProject()) == true) {
						Toast.makeText(BaseActivity.this, com.galvevex.tbd.R.string.Pt_Correct_Result_Apply_OK, Toast.LENGTH_SHORT).show();
						app.syncControlPoints();
						app.syncLoftPoints();
						app.syncSurveyPoints();
					}
					downLoadingDialog.dismiss();
				}
			});
			alertBuilder.show();

		}
	}

	/**
	 * 如果该Activity是通过NFC触发显示，则可以在此得到相关的NFC信息
	 */
	protected void handleNfcIntent(Intent intent) {
		// Intents without an action, such as a normal launch, are ignored. Only the three NFC
		// discovery actions go further.
		String action = intent.getAction();
		if(action == null)
			return;

		//检查扫描NFC事件
		if (action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED) || action.equals(NfcAdapter.ACTION_TECH_DISCOVERED) || action.equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {
			if(intent == null)
				return;

			//判断是否是MifareUltralight卡
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			if (tag == null) {
				return;
			}

			// A tag qualifies if any entry in its technology list contains the substring
			// MifareUltralight; the loop stops at the first match.
			String[] techList = tag.getTechList();
			boolean isMifareUltralight = false;
			for(String t: techList) {
				if(t.indexOf("MifareUltralight") >= 0) {
					isMifareUltralight = true;
					break;
				}
			}
			//如果不是MifareUltralight卡，显示提示信息然后返回
			if(isMifareUltralight == false) {
				AndroidUtil.SoundToast(this, "Not MifareUltralight NFC card");
				return;
			}

			//尝试从卡数据里读取连接参数
			try {
				Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
				if (rawMsgs == null) {
					AndroidUtil.SoundToast(this, "Can not get NDEF data, Please Scan NFC again!");
					return;
				}

				// Only the first record of the first NDEF message is read.
				NdefMessage message = (NdefMessage)rawMsgs[0];
				NdefRecord record = message.getRecords()[0];
				if (record == null) {
					AndroidUtil.SoundToast(this, "Can not get NDEF data, Please Scan NFC again!");
					return;
				}

				// The payload is decoded as UTF-8, shown as a toast, then split on "::". Fields 1
				// and 2 go to setBluetooth and field 0 is not used. Example: "a::b::c" gives three
				// fields, so b and c are applied; "a::b" gives two and the method returns.
				String NFCAntInfo=new String(record.getPayload(),"UTF-8");
				String antInfoArr[] = NFCAntInfo.split("::");
				AndroidUtil.SoundToast(this, NFCAntInfo);

				//根据读取的连接参数连接相应的设备
				//检查读取出来的参数
				if(NFCAntInfo.isEmpty()) //如果NFC卡中数据为空
					return;

				if(antInfoArr.length != 3) {
					return;
				}

				//检查蓝牙状态
				final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if (false == adapter.isEnabled()) //蓝牙
					adapter.enable(); //enable Bluetooth.

				//获取线程是否已经启动
				if (GNSSService.IsServiceStarted() == true) {
					// A connection can't start while the service is already running; the user has
					// to stop it first.
					AndroidUtil.SoundToast(this, "The connection is not stoped.");
					return;
				}

				// Passed to ProgressDialogHelper; lowered to 2 below when the configured device
				// type is NMEA.
				int device = 3;

				//设置数据源为蓝牙
				DataSourceConfig.creatInist().setStreamType(StreamType.BLUETOOTH);
				//设置蓝牙型号和连接的MAC地址
				DataSourceConfig.creatInist().setBluetooth(antInfoArr[1], antInfoArr[2]);
				//设置天线类型为OSCAR
				SystemConfig.creatInist().setAntType("OSCAR");
				//设置设备类型为NEORTK2
				DataSourceConfig.creatInist().setDeviceType(DeviceType.NEORTK2);

				//启动线程
				final Intent serviceIntent = new Intent("GNSSService.START");
				serviceIntent.setClass(BaseActivity.this, GNSSService.class);
				EventAntChange objEvtAntChange = new EventAntChange();
				objEvtAntChange.bSendTil = false;
				EventBus.getDefault().post(objEvtAntChange);

				if(DataSourceConfig.creatInist().getDeviceType() == DeviceType.NMEA)
					device = 2;

				// Registers so that onMSGEvent receives the EventConNotify posts that drive the
				// dialog created next; onDestroy removes the registration.
				if (!EventBus.getDefault().isRegistered(this))
					EventBus.getDefault().register(this);

				// cancelListener stops the service and closes this dialog if the user cancels. The
				// service itself is started 100 ms later through a Handler on the calling thread's
				// looper.
				progressDialog = new ProgressDialogHelper(BaseActivity.this,
								getString(com.galvevex.tbd.R.string.data_source_data_btbind),
						device,
						cancelListener);
				// 延迟启动
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						//启动线程
						startService(serviceIntent);
					}
				}, 100);

			} catch (Exception e) {
				// Any exception while parsing or configuring, including the UTF-8 decode, ends
				// with the same rescan prompt.
				e.printStackTrace();
				AndroidUtil.SoundToast(this, "Can not get NDEF data, Please Scan NFC again!");
				return;
			}

		}
	}

	@RequiresApi(api = Build.VERSION_CODES.N)
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context through LanguageChange before the activity uses it, so resources
		// come from the context LanguageChange returns.
		super.attachBaseContext(LanguageChange.changeLanguage(newBase));
	}

	/**
	 * Stops GNSSService first, then closes the progress dialog if one exists. Unlike the
	 * onMSGEvent failure paths, it does not null the field.
	 */
	DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		 @Override
		 public void onClick(DialogInterface dialog, int which) {
			 stopGnssService();
			 if (progressDialog != null) {
				 progressDialog.dismissProgress();
			 }
		 }
	};

	/**
	 * Sends the GNSSService.STOP action to the service class through startService, not
	 * stopService.
	 */
	protected void stopGnssService() {
		final Intent serviceIntent = new Intent("GNSSService.STOP");
		serviceIntent.setClass(BaseActivity.this, GNSSService.class);
		startService(serviceIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setupActionBar runs before xUtils view injection. init() runs last, after app,
		// nfcAdapter and nfcPendingIntent are set, so subclasses can use them inside init().
		super.onCreate(savedInstanceState);
		setupActionBar();

		x.view().inject(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		this.app = (TBDApplication) getApplication();
		if (this.app != null) {
			this.app.addActivity(this);
		}

		// getDefaultAdapter returns null on devices without NFC; onPause and onResume both check
		// for that.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		//启动NFC
		nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		init();
	}

	@Override
	protected void onDestroy() {
		// Removes the activity from the application's list and drops any EventBus registration,
		// including the one added in handleNfcIntent.
		super.onDestroy();
		
		if (this.app != null) {
			this.app.removeActivity(this);
		}
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * GetID() selects the connection stage and GetArg() of 1 means success. On success, IDs 2 and
	 * 1 set the dialog to steps 1 and 2. ID 4 sets step 0 before checking the result, except in
	 * TBDActivity. Any failure closes and nulls the dialog, stops the service and shows a toast.
	 * ID 3 always closes the dialog and stops the service only on failure. ID 6 forwards the
	 * argument to DeviceInfoActivity.onTiltResult. Other IDs are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onMSGEvent(EventConNotify event){
		switch (event.GetID()){
			case 1:{ // Connect
				if (event.GetArg() == 1){
					if (progressDialog != null) {
						progressDialog.updateProgress(getString(com.galvevex.tbd.R.string.data_source_data_DevInit), 2);
					}
				}else{
					if (progressDialog != null) {
						progressDialog.dismissProgress();
						progressDialog = null;
					}
					stopGnssService();
					Toast.makeText(getApplicationContext(), com.galvevex.tbd.R.string.data_source_data_Dev_GetInfo_Failed, Toast.LENGTH_SHORT).show();
				}
			}
			break;
			case 2:{ // GetRemoteDeviceInfo
				if (event.GetArg() == 1){
					if (progressDialog != null) {
						progressDialog.updateProgress(getString(com.galvevex.tbd.R.string.data_source_data_Dev_GetInfo), 1);
					}
				}else{
					if (progressDialog != null) {
						progressDialog.dismissProgress();
						progressDialog = null;
					}
					stopGnssService();
					Toast.makeText(this, com.galvevex.tbd.R.string.data_source_data_Link_Failed, Toast.LENGTH_SHORT).show();
				}
			}
			break;
			case 3:{ // InitRemoteDevice
				if (progressDialog != null) {
					progressDialog.dismissProgress();
					progressDialog = null;
				}
				if (event.GetArg() == 1){
					Toast.makeText(BaseActivity.this, com.galvevex.tbd.R.string.data_source_data_DevInit_OK, Toast.LENGTH_SHORT).show();
				}else{
					stopGnssService();
					Toast.makeText(BaseActivity.this, com.galvevex.tbd.R.string.data_source_data_DevInit_Failed, Toast.LENGTH_SHORT).show();
				}
			}
			break;
			case 4:{ // 连结蓝牙发布消息
				// TBDActivity skips the step-0 text but still gets the failure handling below.
				if(progressDialog != null && !(BaseActivity.this instanceof TBDActivity)){
					progressDialog.updateProgress(getString(com.galvevex.tbd.R.string.data_source_data_Link), 0);
				}
				//连结蓝牙失败
				if(event.GetArg() != 1){
					if(progressDialog != null) {
						progressDialog.dismissProgress();
						progressDialog = null;
					}
					stopGnssService();
					Toast.makeText(BaseActivity.this, com.galvevex.tbd.R.string.data_source_data_btbind_NG, Toast.LENGTH_SHORT).show();
				}
			}
			break;
			case 6:{ // 移动站获取倾斜数据发布消息
				// 获取结果
				if (this instanceof DeviceInfoActivity) {
					((DeviceInfoActivity) this).onTiltResult(event.GetArg());
				}
			}
			break;
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Receives the foreground-dispatch intents. setIntent is not called, so getIntent() keeps
		// returning the launch intent.
		handleNfcIntent(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up button enabled in setupActionBar closes the activity; the item is still
		// passed to super.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Subclass setup hook, called once at the end of onCreate after the fields above are set.
	 */
	protected abstract void init();

	@Override
	protected void onPause() {
		// Foreground dispatch may only be active while the activity is resumed, so it is switched
		// off here and on again in onResume.
		super.onPause();

		//关闭NFC处理
		if(nfcAdapter != null)
			nfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	protected void onResume() {
		// The keep-screen-on setting is read again on every resume, so a change takes effect on
		// return to any activity. Null filters and tech lists make foreground dispatch route every
		// scanned tag to this activity.
		super.onResume();
		// 以下两个方法为禁止手机休眠
		if(SystemConfig.creatInist().getNormallyOn() == true) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		//启动NFC
		if(nfcAdapter != null)
			nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
	}

	/**
	 * Shows the home/up button that onOptionsItemSelected handles; does nothing when the theme has
	 * no action bar.
	 */
	protected void setupActionBar() {
		// Configure the action bar.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}
	}

}
