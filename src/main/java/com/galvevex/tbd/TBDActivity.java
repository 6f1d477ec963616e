/*
 * Runs the main four-tab screen (project, device, survey, tool fragments) and keeps a status bar
 * in step with a GNSS receiver service. init builds the tabs and registers with EventBus. For
 * NEORTK2 devices it may auto-start GNSSService when a Bluetooth name or a permitted USB device is
 * found. It then binds to the service and starts a 100 ms timer that posts refresh events.
 * Handlers run on the main thread: each refresh updates the solution, connection and precision
 * labels, and once a solution exists it checks the projection's central meridian and whether the
 * reference base has moved, which can store a new base point. Antenna events write vertical and
 * pole heights into SystemConfig, language events stop running services and restart the app, and
 * onDestroy undoes the binding, timer and EventBus registration.
 */
package com.galvevex.tbd;

import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.adapter.PageFragmentAdapter;
import app.common.update.UpdateChecker;

import com.google.android.material.tabs.TabLayout;
import com.galvevex.device.DeviceConnectActivity;
import com.galvevex.device.DeviceInfoActivity;
import com.galvevex.device.ProgressDialogHelper;
import com.galvevex.gps.SatelliteInfoActivity;
import com.galvevex.project.CreateEditCoordinatedSystemActivity;
import com.galvevex.project.ProjectManageActivity;
import com.galvevex.tbd.fragment.DeviceFragment;
import com.galvevex.tbd.fragment.ProjectFragment;
import com.galvevex.tbd.fragment.SurveyFragment;
import com.galvevex.tbd.fragment.ToolFragment;
import com.galvevex.view.BaseActivity;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.ProjectConfig;
import com.garrobex.config.SurveyConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.AntHeightType;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.DeviceMode;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.LanguageType;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.coordinate.NativeProjectionParam;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.databases.Antenna;
import com.garrobex.databases.AntennaDao;
import com.garrobex.databases.DBUpgrade;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.databases.Project;
import com.garrobex.databases.ProjectDao;
import com.garrobex.eventbus.EventAntChange;
import com.garrobex.eventbus.EventFixedTimeRefresh;
import com.garrobex.eventbus.EventHighFixedTimeRefresh;
import com.garrobex.eventbus.EventLanguageChange;
import com.garrobex.eventbus.EventTipChange;
import com.garrobex.eventbus.EventVerionCheck;
import com.garrobex.gps.GNSSService;
import com.garrobex.gps.GpsDataLogger;
import com.garrobex.gps.GpsObservationStatus;
import com.garrobex.gps.GpsObservationStatusEx;
import com.garrobex.io.StreamType;
import com.garrobex.net.NtripClient;
import com.garrobex.net.NtripServer;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.CoordUtils;
import com.garrobex.utils.TBDUtils;
import com.garrobex.utils.Utilities;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_tbd)
public class TBDActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @ViewInject(R.id.idViewPagerTBD)
    ViewPager viewPager;
    @ViewInject(R.id.idTabLayoutTBD)
    TabLayout tabLayout;
    @ViewInject(R.id.idTvBarTitle)
    TextView tvTitle;
    /**
     * Status-bar views: while disconnected only tvConnect is visible, and once connected the
     * fixed-time refresh hides it and shows tvInfo, tvStatus and tv23D instead.
     */
    @ViewInject(R.id.idTvBarHostComputer)
    TextView tvInfo;
    @ViewInject(R.id.idTvBarSinglePointUntie)
    TextView tvStatus;
    @ViewInject(R.id.idTvBarConnect)
    TextView tvConnect;
    @ViewInject(R.id.idTv23D)
    TextView tv23D;

    /**
     * Created in setupTabs; dispatchKeyEvent and onPageSelected read it, so they rely on init
     * having already run setupTabs.
     */
    private PageFragmentAdapter adapter;
    /**
     * Filled in init in the order project, device, survey, tool, which must match the titles and
     * the tab indexes 0 to 3 used in setupTabs.
     */
    private List<Fragment> fragList = new ArrayList<Fragment>();
    private TabLayout.Tab tabProject, tabDevice, tabSurvey, tabTool;
    /**
     * Set to true as soon as bindService is called, before the connection callback arrives. It is
     * cleared on disconnect, in either exit dialog and in onDestroy, so unbindService runs once
     * per bind.
     */
    private boolean bSvcBind;

    private UpdateChecker checker;
    private Timer timer = null;
    /**
     * Time of the last tilt-confirm toast, used to show at most one such toast every 2 seconds.
     */
    private long lastShowTTL = 0;
    /**
     * Cleared after the first download request, so a repeated version event cannot start a second
     * download.
     */
    private boolean bUpdate = true;
    /**
     * clientCnt counts timer ticks from 0 to 9 to pace the refresh event. rePeatCnt counts
     * refreshes while the service is reconnecting and paces the reconnect toast.
     */
    private short clientCnt = 0;
    private short rePeatCnt = 0;

    /**
     * Hands the bound service instance to app, which is where every other method gets it through
     * app.getGnssService(). On disconnect the flag and the app reference are both cleared.
     */
    private ServiceConnection gnssConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            GNSSService.GNSSServiceBinder binder = (GNSSService.GNSSServiceBinder) service;
            app.setGnssService(binder.getService());
            bSvcBind = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bSvcBind = false;
            app.setGnssService(null);
        }
    };

    /**
     * Routes status-bar taps: device info, satellite info, or the connection screen, which is
     * reached from either the connect label or the precision label.
     */
    @Event(value = {R.id.idTvBarHostComputer, R.id.idTvBarSinglePointUntie, R.id.idTvBarConnect, R.id.idTv23D})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.idTvBarHostComputer:
                // NMEA and simulated sources have no device info page, so the tap only plays a
                // sound toast.
                if(DataSourceConfig.creatInist().getDeviceType() == DeviceType.NMEA || DataSourceConfig.creatInist().getDeviceType() == DeviceType.SIMULATE) {
                    AndroidUtil.SoundToast(this, R.string.device_connect_device_dont_support_function);
                    return;
                }
                Intent intent1 = new Intent();
                intent1.setClass(TBDActivity.this, DeviceInfoActivity.class);
                startActivity(intent1);
                break;
            case R.id.idTvBarSinglePointUntie:
                Intent intent2 = new Intent();
                intent2.setClass(TBDActivity.this, SatelliteInfoActivity.class);
                startActivity(intent2);
                break;
            case R.id.idTvBarConnect:
            case R.id.idTv23D:
                Intent intent3 = new Intent();
                intent3.setClass(TBDActivity.this, DeviceConnectActivity.class);
                startActivity(intent3);
                break;
            default:break;
        }
    }


    /**
     * Recomputes the antenna's real vertical height and its pole height from the configured
     * antenna record and height-measurement type. A static survey uses the static height type and
     * value instead. Worked AHT_S example: measured 2.0 and radius 0.1 give sqrt(4.0 - 0.01) ≈
     * 1.9975. With bottom 0.05 and center 0.08, the pole height is 1.9475 and the real height is
     * |1.9975 + 0.08 - 0.05| = 2.0275.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventAntChange(EventAntChange event)
    {
        boolean bStaticSurvey = event.isStaticSurvey();
        //更新APP中天线高全局变量参数
        AntHeightType antHeightType  = SystemConfig.creatInist().getAntHeightType();
        float fheight = 0.0f, fAntHeiaght = 0.0f, fAntPoleHeight = 0.0f;
        Antenna ant = new AntennaDao().QueryDataByID(SystemConfig.creatInist().getAntType());
        if (null != ant) {
            fAntHeiaght = SystemConfig.creatInist().getAntHeight();
            if (bStaticSurvey) {
                antHeightType  = SystemConfig.creatInist().getStaticAntHeightType();
                fAntHeiaght = SystemConfig.creatInist().getStaticAntHeight();
            }
            switch (antHeightType) {
                case AHT_S:
                    // Removes the antenna radius from the slant measurement by Pythagoras. A zero
                    // or negative difference is clamped to 0 before sqrt, which avoids NaN.
                    fheight = (float)(Math.pow(fAntHeiaght , 2.0) - Math.pow(ant.getAntRadius(), 2.0));
                    if (fheight <= 0) fheight = 0.0f;
                        else fheight = (float)Math.sqrt(fheight);
                    if (ant != null) {
                        fAntPoleHeight = fheight - ant.getAntBottomHeight();
                        fheight = Math.abs(fheight + ant.getAntCenter() - ant.getAntBottomHeight());
                    }
                    break;
                // AHT_G takes the measured value as the pole height and adds the antenna center
                // offset to get the real height.
                case AHT_G:
                    if (ant != null) {
                        fheight = fAntHeiaght + ant.getAntCenter();
                        fAntPoleHeight = fAntHeiaght;
                    }
                    break;
                // Any other type takes the measured value as the real vertical height and
                // subtracts the center offset for the pole; for example 1.8 with center 0.08 gives
                // a pole height of 1.72.
                default:
                    fheight = fAntHeiaght;
                    fAntPoleHeight = fAntHeiaght - ant.getAntCenter();
                    break;
            }
            SystemConfig.creatInist().setAntRealVerticalHeight(fheight);
            // Only a non-static change updates the stored pole height. Tilt is re-enabled when
            // bOptionTil is set, or when bSendTil is set, the service is running, the device
            // reports tilt state and the pole height moved by more than 0.001.
            if (!bStaticSurvey) {
                float fOldAntPoleHeight = SystemConfig.creatInist().getPoleHeight();
                SystemConfig.creatInist().setPoleHeight(fAntPoleHeight);
                if (event.bOptionTil ||
                            (event.bSendTil && GNSSService.IsServiceStarted()
                            && app.getGnssService().GetDevice().isMbTiltState() && Math.abs(fOldAntPoleHeight - fAntPoleHeight) > 0.001))
                    app.getGnssService().GetDevProceduer().EnableTilt(null);
            }
            Log.d("TEST", "RealHeight: " + fheight + ", AntType: " + antHeightType.getIndexId());
        }
        else {
            SystemConfig.creatInist().setAntRealVerticalHeight(0.0f);
            SystemConfig.creatInist().setPoleHeight(0.0f);
        }
    }


    /**
     * Posted by the init timer on every tenth tick, about once a second. It drives all status-bar
     * text and visibility, plus the one-time meridian check and the base-movement check.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventFixedTimeRefresh(EventFixedTimeRefresh event)
    {
        GNSSService gnssService = app.getGnssService();
        if (GNSSService.IsServiceStarted() && gnssService != null) {
            //设置状态
            GpsObservationStatus statusEX = (GpsObservationStatusEx) gnssService.getGNSS();
            // A null observation leaves the status at NONE, which is still shown through its name
            // resource.
            SolutionStatus status = SolutionStatus.NONE;
            if (statusEX != null)
                status = statusEX.getSol();
            tvStatus.setText( getString(status.getNameResId()) );
            tvConnect.setText(R.string.navigation_bar_connected);

            //计算USERTK参数
            if (!app.isShiftEnabled() && status != SolutionStatus.NONE && app.isProjectOpened()) {
                app.setShiftEnabled(true);
                //判断中央经线是否合适
                checkCentralMeridian();
            }

            //监听基站是否移动
            if (!app.isProjectReady() && app.isProjectOpened() && app.isShiftEnabled() &&
                    app.getGnssService().GetDevice().GetDevMode() == DeviceMode.ROVER) {
                //接VRS第一次不判断
                if (app.getGnssService().GetDevice().GetDevRover().GetNetWorkIsVRS() && !app.getGnssService().GetDevice().GetDevRover().bFirstChangeVRS) {
                    app.setProjectReady(true);
                } else{
                    app.getGnssService().GetDevice().GetDevRover().bFirstChangeVRS = false;
                    {
                        Position3d pos = app.getGnssService().getGNSS().getRefBasePos();
                        // A zero in any coordinate is treated as no base position received yet, so
                        // the check waits for a later refresh.
                        if (pos.getX() != 0 && pos.getY() != 0 && pos.getZ() != 0) {
                            checkBasePosChange(pos);
                        }
                    }
                }
            }
        } else {

            // Disconnected: a placeholder status is shown and only the connect label stays
            // visible.
            tvStatus.setText(R.string.public_default_value);
            tvConnect.setText(R.string.navigation_bar_disconnect);
            tv23D.setVisibility(View.GONE);
            tvInfo.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);
            tvConnect.setVisibility(View.VISIBLE);

        }
        //连接图标处理
        if (DataSourceConfig.creatInist().getStreamType() == StreamType.BLUETOOTH) {
            tvConnect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_common_connect_bt), null, null);
        } else {
            tvConnect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_common_connect_usb), null, null);
        }
        // While reconnecting, the label reads connecting. Because rePeatCnt is post-incremented,
        // the toast appears on the first such refresh and then on every fifth one (counts 0, 5, 10
        // …).
        if (gnssService != null && gnssService.IsConnecting()) {
            tvConnect.setText(R.string.navigation_bar_connecting);
            if ((rePeatCnt++) % 5 == 0) {
                Toast toast = Toast.makeText(this, R.string.data_source_data_reconnect, Toast.LENGTH_SHORT);
                toast.show();
            }
        } else if (GNSSService.IsServiceStarted() && gnssService != null) {
            tvConnect.setVisibility(View.GONE);
            tv23D.setVisibility(View.VISIBLE);
            tvInfo.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.VISIBLE);
            GpsObservationStatus statusEX = (GpsObservationStatusEx) gnssService.getGNSS();
            if (statusEX != null) {
                // Values above 10 are shown truncated to integers (12.7 shows as 12). Smaller
                // values get three decimals, for example "2D:0.012".
                if (statusEX.getRmsPrecision().getHrms() > 10.0
                        || statusEX.getRmsPrecision().getRms() > 10) {
                    String notice = String.format(Locale.ENGLISH, "2D:%d\n3D:%d", (int) statusEX.getRmsPrecision().getHrms(),
                            (int) statusEX.getRmsPrecision().getRms());
                    tv23D.setText(notice);
                } else
                {
                    String notice = String.format(Locale.ENGLISH,"2D:%.3f\n3D:%.3f", statusEX.getRmsPrecision().getHrms(),
                            statusEX.getRmsPrecision().getRms());
                    tv23D.setText(notice);
                }
            }
        }
    }

    /**
     * Runs only for a positive new language value. If solving is active, it first stops logging,
     * the NTRIP client and the NTRIP server, then sends a STOP intent to the service. Afterwards
     * it resets the database, stores the language and restarts the app.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventLanguageChange(EventLanguageChange event)
    {
        if (event.iNewLanguage > 0) {
            //如果解算正在运行,则断开即可
            if (app.getGnssService() != null && GNSSService.IsServiceStarted()) {
                //关闭静态采集
                GpsDataLogger logger = GpsDataLogger.CreateInist();
                if (logger.IsLogging())
                    logger.StopLog();
                //关闭NTRIP客户端
                if (NtripClient.GetNtripInstacne().NtripIsWroked())
                    NtripClient.GetNtripInstacne().StopNtrip(true);
                //关闭NTRIP建站
                if (NtripServer.GetNtripServerInstance().IsNtripServerWorked())
                    NtripServer.GetNtripServerInstance().StopNtripServer(true);
                //关闭解算服务
                Intent intent = new Intent("GNSSService.STOP");
                intent.setClass(this, GNSSService.class);
                startService(intent);
            }

            //更新语言配置
            {
                DBUpgrade.CreateInist(this);
                //读取新数据库文件
                DBUpgrade.ResetInist();
                try {
                    // The language index is the value modulo 100, so 102 selects index 2. Any
                    // exception from valueOf falls back to index 0.
                    SystemConfig.creatInist().setLanguageType(LanguageType.valueOf(event.iNewLanguage % 100));
                } catch (Exception ex) {
                    SystemConfig.creatInist().setLanguageType(LanguageType.valueOf(0));
                }
            }
            // Every activity is finished before the restart, so no screen survives with the old
            // language.
            app.finishAllActivities();
            AndroidUtil.RestartApp(app);
        }
    }

    /**
     * Status 1 and 2 give calibration toasts. Status 3 schedules a tilt-confirm toast 2 seconds
     * later, and it is shown only if none was shown in the past 2 seconds, so a burst of status-3
     * events yields at most one toast per 2 seconds.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventTiltStatusChange(EventTipChange event)
    {
        //根据状态提示用户倾斜状态
        if (event.iStatus == 1) {
            AndroidUtil.SoundToast(this, "calib Done");
        } else if (event.iStatus == 2) {
            AndroidUtil.SoundToast(this, "calib Error!");
        } else if (event.iStatus == 3) {
            final double roll = event.fRoll;
            // The handler is created inside a main-thread subscriber, so the delayed runnable also
            // runs on the main thread. roll is copied into a final local so the runnable can
            // capture it.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if ((System.currentTimeMillis() - lastShowTTL) > 2000) {
                        AndroidUtil.SoundToastLong(TBDActivity.this, String.format(Locale.ENGLISH, getString(R.string.tip_confirm_tilt_pole), roll));
                        lastShowTTL = System.currentTimeMillis();
                    }

                }
            }, 2000);
        }
    }

    /**
     * Starts a download only on the first event that reports a newer version. It relies on
     * checkUpdate having created checker, which happens only when update checking is enabled.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventVerionCheck(EventVerionCheck event)
    {
        if (event.IsHaveNew() && bUpdate)
        {
            checker.downloadUpdate("http://www.vendor.example:8088/download/nvwa.apk");
            app.setPointsLoaded(true);
            bUpdate = false;
        }
    }

    /**
     * Acts only on non-repeated key releases. Back opens the exit dialog, and D-pad or Enter keys
     * go to the fragment currently shown, where the survey fragment uses handleKey. super is never
     * called, so views and the default back handling never receive key events.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int keyCode;
        if (event.getRepeatCount() == 0 && TBDActivity.class.equals(TBDActivity.class)) {
            //按键松开时
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                keyCode = event.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    showExitDialog();
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    //分发给fragment进行处理
                    Fragment primary = adapter.getPrimaryFragment();
                    if (primary instanceof ProjectFragment) {
                        ProjectFragment frag = (ProjectFragment) primary;
                        frag.handleKeyEvent(keyCode, event);
                    } else if (primary instanceof DeviceFragment) {
                        DeviceFragment frag = (DeviceFragment) primary;
                        frag.handleKeyEvent(keyCode, event);
                    } else if (primary instanceof SurveyFragment) {
                        SurveyFragment frag = (SurveyFragment) primary;
                        frag.handleKey(keyCode, event);
                    } else if (primary instanceof ToolFragment) {
                        ToolFragment frag = (ToolFragment) primary;
                        frag.handleKeyEvent(keyCode, event);
                    }
                }
            }
        }
        //拦截esc/back/power键
        return false;
    }

    /**
     * The order matters here. fragList is filled before setupTabs, and EventBus registration comes
     * before the EventAntChange post so this activity's own handler receives it. Binding and the
     * timer come last.
     */
    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_tbd_text);
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        //首次运行展示欢迎界面
        if (!TBDUtils.bHaveWelcome) {
            TBDUtils.bHaveWelcome = true;
            WelcomeActivity.initAppData(this);
        }

        handleNfcIntent(getIntent());
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        //设置视图和滑动逻辑
        fragList.add(new ProjectFragment());
        fragList.add(new DeviceFragment());
        fragList.add(new SurveyFragment());
        fragList.add(new ToolFragment());
        setupTabs();
        viewPager.addOnPageChangeListener(this);


        //进入APP前，检测USB和蓝牙状态，有数据源或自动连接才走证后面流程
        int iBuleOrUsbState = 0;
        // For DAVID devices with no running service, the antenna type is cleared.
        if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType())
        {
            if (app.getGnssService() == null || !GNSSService.IsServiceStarted())
            {
                SystemConfig.creatInist().setAntType("");
            }
        }
        // Auto-connect is tried only for NEORTK2 when the service is not running. For Bluetooth,
        // the stored name is cut at its last underscore ("ABC_01" becomes "ABC"). A non-blank
        // prefix turns the adapter on if needed and flags auto-start.
        if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType() &&
                (app.getGnssService() == null || !GNSSService.IsServiceStarted())){
            if (DataSourceConfig.creatInist().getStreamType() == StreamType.BLUETOOTH) {
                String bluetooth = DataSourceConfig.creatInist().getBluetooth();
                String sBTName = bluetooth.substring(0, bluetooth.lastIndexOf("_"));
                if (!(sBTName.trim().isEmpty()))
                {
                    //判断蓝牙是否开启
                    BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
                    if (false == bta.isEnabled())
                        bta.enable();
                    iBuleOrUsbState = 1;
                }

            } else if (DataSourceConfig.creatInist().getStreamType() == StreamType.USB) {
                String sUsb = "";
                UsbDevice device = null;

                UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
                if (usbManager != null) {
                    HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
                    if (!deviceList.isEmpty()) {
                        // deviceList不为空
                        for (UsbDevice mDevice : deviceList.values()) {
                            // 判断是否有权限
                            if (usbManager.hasPermission(mDevice)) {
                                int nCp = -1;
                                // When no interface matches, the loop leaves nCp equal to the
                                // interface count, which the bounds check below relies on.
                                for (nCp=0; nCp < mDevice.getInterfaceCount(); ++nCp)
                                {
                                    if (mDevice.getInterface(nCp).getInterfaceClass() == 10) //10,CDC数据;2,CDC控制
                                        break;
                                }
                                UsbInterface usbInterface = null;
                                if (nCp < mDevice.getInterfaceCount())
                                    usbInterface = mDevice.getInterface(nCp);
                                if (usbInterface != null) {
                                    try {
                                        UsbEndpoint epIN = usbInterface
                                                .getEndpoint(1);
                                        UsbEndpoint epOUT = usbInterface
                                                .getEndpoint(0);

                                        if (epIN != null && epOUT != null) {
                                            //连接USB
                                            device = mDevice;
                                            break;
                                        }
                                    } catch (Exception e) {
                                        // An exception while reading endpoints stops the whole
                                        // scan, leaving device unset unless an earlier device had
                                        // already matched.
                                        usbInterface = null;
                                        break;
                                    }
                                }
                            } else {
                                // 没有权限询问用户是否授予权限
                                PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent("com..years.USB_PERMISSION"), 0);
                                usbManager.requestPermission(mDevice, pi); // 该代码执行后，系统弹出一个对话框
                            }
                        }
                    }
                }
                if (device != null)
                    sUsb = device.getDeviceName();
                // Only a device actually picked yields a non-blank name and flags auto-start.
                if (!(sUsb.trim().isEmpty()))
                    iBuleOrUsbState = 1;
            }
        }

        // Auto-start sends the START intent with autoSave off, and the progress dialog gets 3
        // steps by default. The NMEA and simulated branches set 1 step, and an NMEA name without
        // the expected prefix shows a limited-function toast and turns autoSave on.
        if (iBuleOrUsbState == 1) {
            Intent intent = new Intent("GNSSService.START");
            intent.setClass(this, GNSSService.class);
            app.autoSave = false;
            startService(intent);
            int iMax = 3;
            if (DataSourceConfig.creatInist().getDeviceType() == DeviceType.NMEA) {
                String sNMEAName = DataSourceConfig.creatInist().getBluetooth();
                if (!sNMEAName.startsWith("11352")) {
                    Toast toast = Toast.makeText(this, "Some function is limited because the NMEA device is not MATRIX.", Toast.LENGTH_LONG);
                    toast.show();
                    app.autoSave = true;
                }
                iMax = 1;
            }
            else if (DataSourceConfig.creatInist().getDeviceType() == DeviceType.SIMULATE) {
                iMax = 1;
            }
            // Pressing the dialog's button runs startDialogListener, which stops the service.
            progressDialog = new ProgressDialogHelper(this, getString(R.string.data_source_data_auto_Link), iMax, startDialogListener);
        }

        {
            //更新天线参数
            EventAntChange antChange = new EventAntChange();
            antChange.bSendTil = false;
            EventBus.getDefault().post(antChange);
        }

        loadCurrentProject();
        checkUpdate();
        // The flag is set straight after bindService, so a second init in the same instance does
        // not bind again.
        if (!bSvcBind){
            Intent intent = new Intent(this, GNSSService.class);
            bindService(intent, gnssConnection, Context.BIND_AUTO_CREATE);
            bSvcBind = true;
        }

        // Starts after 200 ms and ticks every 100 ms on the timer thread; subscribers get the
        // events on the main thread. clientCnt runs 0..8, posts the refresh at 9, rises to 10,
        // then wraps to 0, so the first refresh comes at about 1100 ms and then one every 10
        // ticks. While keepScreenOn is set, the high-frequency event is posted on every tick.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (clientCnt >= 10)
                    clientCnt = 0;
                if (clientCnt == 9) {
                    long timetamp = System.currentTimeMillis();
                    EventBus.getDefault().post(new EventFixedTimeRefresh(timetamp));
                }
                if (app.keepScreenOn)
                {
                    long timetamp = System.currentTimeMillis();
                    EventBus.getDefault().post(new EventHighFixedTimeRefresh(timetamp));
                }
                ++clientCnt;
            }
        }, 200, 100);
    }
    //关闭解析板回调
    DialogInterface.OnClickListener startDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            stopGnssService();
            if (progressDialog != null) {
                progressDialog.dismissProgress();
            }
        }
    };

    /**
     * Request code 1 comes from the central meridian editor opened by showCentralMeridianDialog.
     * An OK result there shows the app's refresh dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理从中央经线设置界面返回的结果
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    app.showRefreshDialog(this);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Reverses init: listeners, service binding, timer, EventBus and update checker. timer.cancel
     * assumes init has run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
        }

        if (bSvcBind) {
            unbindService(gnssConnection);
            bSvcBind = false;
        }
        timer.cancel();
        //反注册EventBus
        EventBus.getDefault().unregister(this);
        if (checker != null)
            checker.release();
    }

    /**
     * Reloads the title from ProjectConfig on every resume while a project is open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (app.isProjectOpened()) {
            tvTitle.setText(ProjectConfig.creatInist().getCurrentProjectName());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stores the received base position as the project's reference base and as a JZD survey point.
     * Starting from the project's reference base name, it tries up to 500 names through GeNextName
     * until one is unused; if none is free, nothing is written.
     */
    private void createRefBasePoint(Position3d pos) {
        PointSurveyPointDao dao = new PointSurveyPointDao(app.getCurrentProject().getProjectName());
        String newName = app.getCurrentProject().getRefBaseName();
        boolean bNameFree = false;
        for (int i = 0; i < 500; i++) {
            PointSurveyPoint cnt = dao.querySurveyPointByPointName(newName);
            if (cnt != null) {
                newName = Utilities.GeNextName(newName);
            } else {
                bNameFree = true;
                break;
            }
        }
        // 找不到可用点名时不创建
        if (!bNameFree)
            return;
        // The project record is saved with the new name, position and reference antenna height
        // before the point itself is added.
        app.getCurrentProject().setRefBaseInfo(newName, pos);
        app.getCurrentProject().setRefBaseAntHGT((double) app.getGnssService().getGNSS().getfRefAntHeight());
        new ProjectDao().CreateOrUpdateData(app.getCurrentProject());

        PointSurveyPoint csp = new PointSurveyPoint(newName, "",
                pos, CoordType.CT_BLH, PointType.PT_JZD);
        if (app.getGnssService() != null && app.getGnssService().getGNSS() != null) {
            csp.setAntHeight(app.getGnssService().getGNSS().getfRefAntHeight());
        }
        // A fresh Position3d holding lat, lon and height is transformed with the project datum.
        // The transformed x, y and z go into the point's reference base lat, lon and alt fields.
        Position3d tmpBlh = new Position3d();
        tmpBlh.setValues(pos.getLat(), pos.getLon(), pos.getHeight());
        Position3d NEA =  CoordUtils.coordTransByCoordDatum(app.getCurrentProject(), tmpBlh, CoordType.CT_BLH);
        csp.setRefBaseLat(NEA.getX());
        csp.setRefBaseLon(NEA.getY());
        csp.setRefBaseAlt(NEA.getZ());
        dao.addUpdateSurveyPoint(csp);
    }


    /**
     * NEORTK2 with a running service gets a dialog with a shutdown option. Its checkbox is saved
     * to SystemConfig on each toggle. OK sends the shutdown command and blocks the UI thread for
     * one second before unbinding and exiting. Any other case gets a plain confirm dialog that
     * unbinds and exits.
     */
    private void showExitDialog() {
        final CharSequence[] items = {getString(R.string.shutdown_oscar)};
        final boolean[] checkedItems = {SystemConfig.creatInist().getShutdownQuit()};
        if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType() && GNSSService.IsServiceStarted())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.public_tips_exit_app);

            builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                    checkedItems[i] = b;
                    SystemConfig.creatInist().setShutdownQuit(b);
                }
            });
            builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            final Context cl = this;
            builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (checkedItems[0]) {
                        app.getGnssService().GetDevProceduer().Shutdown();
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {

                        }
                    }

                    if (bSvcBind)
                    {
                        unbindService(gnssConnection);
                        bSvcBind = false;
                    }
                    app.exitApp(cl);
                }
            });
            builder.create().show();

        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.public_tips_exit_app);
            builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            final Context cl = this;
            builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (bSvcBind) {
                        unbindService(gnssConnection);
                        bSvcBind = false;
                    }
                    app.exitApp(cl);
                }
            });
            builder.create().show();
        }

    }

    /**
     * setupWithViewPager creates the tabs from the adapter. Only after that do indexes 0 to 3
     * exist, so that is when they can get their icons.
     */
    private void setupTabs() {
        final String[] titles = {getString(R.string.navigation_bar_project), getString(R.string.navigation_bar_device),
                getString(R.string.navigation_bar_survey), getString(R.string.navigation_bar_tool)};
        adapter = new PageFragmentAdapter(getFragmentManager(), fragList);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
        //设置TAB的模式
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        tabProject = tabLayout.getTabAt(0);
        tabDevice = tabLayout.getTabAt(1);
        tabSurvey = tabLayout.getTabAt(2);
        tabTool = tabLayout.getTabAt(3);

        tabProject.setIcon(R.drawable.tabitem_project_icon);
        tabDevice.setIcon(R.drawable.tabitem_device_icon);
        tabSurvey.setIcon(R.drawable.tabitem_survey_icon);
        tabTool.setIcon(R.drawable.tabitem_tool_icon);
    }

    /**
     * Loads the configured project from the database and marks it opened. It clears the shift and
     * ready flags so the refresh handler runs the meridian and base checks again, and initializes
     * the geoid with the project name as its path. With no valid project, the project manager
     * opens instead.
     */
    private void loadCurrentProject() {
        if (app.hasValidCurrentProject()) {
            ProjectDao dao = new ProjectDao();
            String currentProjectName = ProjectConfig.creatInist().getCurrentProjectName();
            Project project = dao.QueryDataByID(currentProjectName);
            app.setProject(project);
            app.setProjectOpened(true);
            app.setShiftEnabled(false);
            app.setProjectReady(false);
            app.getCurrentProject().UpdateBaseShiftPt();
            String projPath = currentProjectName;

            project.getCoordinateSystemDatum().InitGeoid(projPath);

            tvTitle.setText(ProjectConfig.creatInist().getCurrentProjectName());
        } else {
            startActivity(new Intent(this, ProjectManageActivity.class));
        }
    }

    /**
     * Sends the current version code as a query to the version service. checker is kept for the
     * download request and released in onDestroy.
     */
    private void checkUpdate() {
        if (SystemConfig.creatInist().getUpdateCheck())
        {
            int verionCheck = AndroidUtil.getAppVersionCode(this);
            checker = new UpdateChecker(this);
            String changelog = "http://www.vendor.example:8088/version.php?ver=";
            changelog += verionCheck;
            checker.checkVersion(changelog);
        }
    }

    //判断 pos 中央经线是否合适
    public void checkCentralMeridian() {
        if (app != null && !app.isProjectOpened())
            return;
        Boolean isVaild = false;
        double dLon = app.getGnssService().getGNSS().getPos().getLon();
        NativeProjectionParam prjParam = app.getCurrentProject().getCoordinateSystemDatum().getmProjetion();
        ProjectionType projectionType = prjParam.getPrjType();
        if (projectionType == ProjectionType.eUTM)
        {
            int nBelt = (int) Math.floor(dLon / 6);
            nBelt += 31;
            isVaild = nBelt != prjParam.getiDividingBelt();
        }
        else if (projectionType == ProjectionType.eTM3)
        {
            if (dLon < 0) {
                dLon += 360;
            }
            double iBeltL = dLon + 1.5;
            int iBelt6L = (int)(iBeltL / 3) * 3;
            double dCentrialLon = prjParam.getdCentralMeridian() + prjParam.getdPM();
            int iBeltR = (int)dCentrialLon;
            if (iBeltR < 0) {
                //处理有效范围在东西经180间
                iBeltR += 360;
            }
            isVaild = (iBelt6L != iBeltR);
        }
        else if (projectionType != ProjectionType.NONE &&
                Math.abs(Math.abs(prjParam.getdCentralMeridian() + prjParam.getdPM()) - Math.abs(dLon)) >= 3)
            isVaild = true;
        if (isVaild ) {
            showCentralMeridianDialog();
        }
    }

    /**
     * The dialog cannot be cancelled by tapping outside. OK opens the coordinate system editor in
     * center-edit mode with request code 1, and onActivityResult handles the result.
     */
    public void showCentralMeridianDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.project_manage_tips_CentalLon_Invalid);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.public_cancel, null);
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent intent = new Intent(TBDActivity.this, CreateEditCoordinatedSystemActivity.class);
                intent.putExtra("CREATE_EDIT_COORDINATED_SYSTEM", "PROJECT_ATTRIBUTE_CENTER_EDIT");
                startActivityForResult(intent, 1);
            }
        });
        builder.show();
    }

    /**
     * Replaces the action bar title with a full-width custom view and zeroes the Toolbar content
     * insets. The cast assumes the action bar's custom view sits directly in a Toolbar.
     */
    @Override
    protected void setupActionBar() {
        View action_view = LayoutInflater.from(this).inflate(R.layout.layout_actionbar_tbd, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Disable the default title element here (for centered title)
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            actionBar.setCustomView(action_view, layoutParams);
            Toolbar parent = (Toolbar) action_view.getParent();
            parent.setContentInsetsAbsolute(0, 0);// 左右与边缘取消间距

        }
    }

    //pos=这次接收到基站坐标
    public void checkBasePosChange(Position3d pos) {
        if (!app.isProjectOpened())
            return;
        Project Cur = app.getCurrentProject();
        double dDis = Utilities.Length(pos, Cur.getRefBasePos(), Cur.getCoordinateSystemDatum());
        if (dDis > SurveyConfig.creatInist().getBasePosMoveScale()) {
            app.setProjectReady(true);
            List<PointSurveyPoint> list = new PointSurveyPointDao(app.getCurrentProject().getProjectName())
                    .queryByTerm(PointType.PT_JZD.getIndexId(), null, null, null, 0L, 0L);
            if (null != list && list.size() > 0) {
                showBasePosChangeDialog(dDis, pos);
            }
            else createRefBasePoint(pos);
        }
    }

    //pos=这次接收到基站坐标
    public void showBasePosChangeDialog(double dDis, Position3d pos) {
        final Position3d basePos = pos;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(String.format(getString(R.string.point_survey_basepos_change), dDis));
        builder.setCancelable(false);

        builder.setNegativeButton(R.string.public_tips_Dialog_Cancel, null);

        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                createRefBasePoint(basePos);
            }
        });
        builder.show();
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Clearing keepScreenOn stops the per-tick high-frequency event whenever the tab changes. The
     * fragment for the newly selected page is then reset, and the survey fragment uses reset
     * instead of resetSelection.
     */
    @Override
    public void onPageSelected(int position) {
        app.keepScreenOn = false;

        Fragment frag = adapter.getItem(position);
        if (frag instanceof ProjectFragment) {
            ProjectFragment projectFrag = (ProjectFragment) frag;
            projectFrag.resetSelection();
        } else if (frag instanceof DeviceFragment) {
            DeviceFragment frag2 = (DeviceFragment) frag;
            frag2.resetSelection();
        } else if (frag instanceof SurveyFragment) {
            SurveyFragment frag3 = (SurveyFragment) frag;
            frag3.reset();
        } else if (frag instanceof ToolFragment) {
            ToolFragment frag4 = (ToolFragment) frag;
            frag4.resetSelection();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
