/*
 * Shows the data link a GNSS receiver is using while it works as a base or rover station, shows
 * live NTRIP traffic for network links, and lets the user stop the station from this screen. init
 * captures the device and its mode, then updateLinkInfo fills the views and, for network links,
 * starts a one-second loop that posts message 1000 to messageHandler. Rover and base bus events
 * are forwarded into the same handler, while NTRIP client and server events are handled directly
 * and appended to the on-screen log. A stop press shows a blocking dialog that stays up until the
 * matching "stopped" message arrives, which dismisses it and closes the activity. The handler, the
 * refresh loop and showRevBytes share linkType, deviceMode, refreshThread and progressDialog4.
 */
package com.galvevex.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevex.tbd.R;
import com.galvevex.tbd.TBDActivity;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.LoadingDialog;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.DeviceMode;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.LinkType;
import com.garrobex.eventbus.EventBase;
import com.garrobex.eventbus.EventNtripClient;
import com.garrobex.eventbus.EventNtripServer;
import com.garrobex.eventbus.EventRover;
import com.garrobex.gps.DevBase;
import com.garrobex.gps.DevRover;
import com.garrobex.gps.Device;
import com.garrobex.gps.GNSSService;
import com.garrobex.net.NtripClient;
import com.garrobex.net.NtripServer;
import com.garrobex.net.NtripSite;
import com.garrobex.utils.AndroidUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 工作中的设备链路类型
 */
@ContentView(R.layout.layout_activity_devlink_info)
public class LinkTypeInfoActivity extends BaseActivity {
    @ViewInject(R.id.txtMP)
    TextView mpText;
    @ViewInject(R.id.txtHost)
    TextView hostText;
    @ViewInject(R.id.txtHostGarrobexNet)
    TextView hostGarrobexNetText;
    @ViewInject(R.id.txtMPGarrobexNet)
    TextView mpGarrobexNetText;
    @ViewInject(R.id.tvntripLog)
    TextView ntripLogText;
    @ViewInject(R.id.strntripRevBytes)
    TextView ntripRevBytesText;
    @ViewInject(R.id.btnLink)
    Button linkButton;
    @ViewInject(R.id.ntripprogressbar)
    ProgressBar ntripProgressBar;
    @ViewInject(R.id.ntripprogressbarTN)
    ProgressBar ntripProgressBarTN;
    @ViewInject(R.id.strntripRevBytesTN)
    TextView ntripRevBytesTNText;
    @ViewInject(R.id.txtAirBaudrate)
    TextView airBaudrateText;
    @ViewInject(R.id.txtChannel)
    TextView channelText;
    @ViewInject(R.id.txtPower)
    TextView powerText;
    @ViewInject(R.id.txtProtocal)
    TextView protocalText;
    @ViewInject(R.id.idViewPower)
    LinearLayout powerLayout;
    @ViewInject(R.id.llRadio)
    LinearLayout radioLayout;
    @ViewInject(R.id.llPDANet)
    LinearLayout pdaNetLayout;
    @ViewInject(R.id.llGarrobexRadio)
    LinearLayout garrobexRadioLayout;
    @ViewInject(R.id.llGarrobexNet)
    LinearLayout garrobexNetLayout;
    @ViewInject(R.id.llPDANetMP)
    LinearLayout pdaNetMPLayout;
    @ViewInject(R.id.llProtocolType)
    LinearLayout protocolTypeLayout;
    @ViewInject(R.id.txtModeType)
    TextView modeTypeText;
    @ViewInject(R.id.txtLinkShow)
    TextView linkShowText;
    @ViewInject(R.id.txtRadio)
    TextView radioText;
    @ViewInject(R.id.txtProtocol)
    TextView protocolText;
    
    /**
     * Prefixes every Log.d line written by the four onMSGEvent overloads.
     */
    public final String tag = LinkTypeInfoActivity.class.getSimpleName();//调试log标志

    /**
     * Taken from the GNSS service in init and used by the handler, onClick and updateLinkInfo
     * without null checks, so init must run before any of them.
     */
    private Device device = null;//设备类
    /**
     * Set by updateLinkInfo from the base or rover settings. showRevBytes reads it to choose which
     * progress bar and byte label to update, so it must be set before the first refresh tick.
     */
    private LinkType linkType = null;//链路类型
    /**
     * Holds the host and port last shown by updateLinkInfo. It is rewritten on each network-link
     * refresh and read only there.
     */
    private NtripSite.STNtripSite ntripSite = null;//差分账号
    /**
     * Counts refresh ticks in rover mode. It starts at 0, so the first tick sends a GGA sentence
     * at once; after that one goes out on every tick that is a multiple of the client's GGA
     * interval.
     */
    private int counter = 0;//GGA周期累计器
    /**
     * Non-null while the one-second refresh loop is scheduled. setRefreshing checks it so the loop
     * is started only once, and uses it as the Runnable token when removing the loop.
     */
    private RefreshThread refreshThread = null;//线程
    /**
     * Captured once in init and not updated afterwards. Case 0x1010 compares it with the device's
     * live mode to notice a mode change made from outside the app.
     */
    private DeviceMode deviceMode = null;

    /**
     * Created by onClick when a stop is requested, and dismissed and cleared in case 517 or 519.
     * It is non-cancelable, so it blocks the screen until the matching stop message arrives.
     */
    private LoadingDialog progressDialog4 = null;
    
    //handle操作回调
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        // Runs on the main thread. The refresh loop drives it with message 1000; EventRover and
        // EventBase drive it with their message id as what and their argument as arg1.
        @Override
        public void handleMessage(Message msg) {
            // Stays empty when arg1 falls outside 1 to 6, so the error toast is then shown with
            // empty text.
            String errString = "";
            switch (msg.what) {
                case 19:
                case 23://Ntrip错误
                    // Any NTRIP error stops the base procedure and puts the device back in GENERAL
                    // mode with its worked flag cleared, before the reason is chosen from arg1.
                    app.getGnssService().GetDevProceduer().StopBase();
                    device.SetDevWorked(false);
                    device.SetDevMode(DeviceMode.GENERAL);
                    switch (msg.arg1) {
                        case 1:
                            errString = getString(R.string.Ntrip_ErrMsg_CONERR);
                            break;
                        case 2:
                            errString = getString(R.string.Ntrip_ErrMsg_BadUSERPWD);
                            break;
                        case 3:
                            errString = getString(R.string.Ntrip_ErrMsg_NO_ICY);
                            break;
                        case 4:
                            errString = getString(R.string.Ntrip_ErrMsg_Bad_REQUEST);
                            break;
                        case 5:
                            errString = getString(R.string.Ntrip_ErrMsg_MAXTRY);
                            break;
                        case 6:
                            errString = getString(R.string.Ntrip_ErrMsg_MUSTWAIT);
                            break;
                    }
                    Toast.makeText(LinkTypeInfoActivity.this, errString, Toast.LENGTH_SHORT).show();
                    break;
                // Base stop finished: the wait dialog from onClick is closed first, then the
                // activity finishes, so this screen never outlives the station.
                case 517: {//基站已停止
                    if (progressDialog4 != null) {
                        progressDialog4.dismiss();
                        progressDialog4 = null;
                    }
                    // Only the two listed device types stop the phone-side NTRIP server and reset
                    // the device mode here. Any other type just gets the toast and the finish.
                    if (DataSourceConfig.creatInist().getDeviceType() == DeviceType.DAVID || DataSourceConfig.creatInist().getDeviceType() == DeviceType.NEORTK2){
                        if (device.GetCurLinkType() == LinkType.LINK_PDA_NET || device.GetCurLinkType() == LinkType.LINK_PDA_GARROBEX){
                            // The server is stopped only while it reports working, so a repeated
                            // 517 does not stop it twice.
                            if (NtripServer.GetNtripServerInstance().IsNtripServerWorked()) {
                                device.StopNtripServer();
                            }
                        }
                        device.SetDevWorked(false);
                        device.SetDevMode(DeviceMode.GENERAL);
                    }
                    Toast.makeText(LinkTypeInfoActivity.this, R.string.base_rover_station_StopBase_OK, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
                // Rover stop finished. Unlike the base case, the phone-side NTRIP client is
                // stopped for PDA links on every device type, while the device mode is reset only
                // for one type.
                case 519: {//流动站已停止
                    if (progressDialog4 != null) {
                        progressDialog4.dismiss();
                        progressDialog4 = null;
                    }
                    if ((device.GetCurLinkType() == LinkType.LINK_PDA_NET || device.GetCurLinkType() == LinkType.LINK_PDA_GARROBEX)) {
                        if (NtripClient.GetNtripInstacne().NtripIsWroked()) {
                            device.StopNtripClient();
                        }
                    }
                    if (DataSourceConfig.creatInist().getDeviceType() == DeviceType.DAVID) {
                        device.SetDevWorked(false);
                        device.SetDevMode(DeviceMode.GENERAL);
                    }
                    Toast.makeText(LinkTypeInfoActivity.this, R.string.base_rover_station_StopRover_OK, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
                // Periodic tick from RefreshThread, roughly once per second while refreshing is
                // on. It updates the byte counter and, in rover mode, feeds GGA to the NTRIP
                // caster.
                case 1000://刷新
                    if (deviceMode == DeviceMode.ROVER) {
                        app.getGnssService();
                        // Nothing is updated while the GNSS service is not started, but the loop
                        // keeps posting ticks.
                        if (GNSSService.IsServiceStarted()) {
                            if (NtripClient.GetNtripInstacne().NtripIsWroked()) {
                                String strGGA;
                                int RevBytes = NtripClient.GetNtripInstacne().GetNtripRev();
                                showRevBytes(RevBytes);
                                // A GGA position is forwarded only for client protocol type 0.
                                // Example: with a GGA interval of 5, ticks where the counter reads
                                // 0, 5, 10 and so on send the current GGA, which is about every
                                // five seconds.
                                if (NtripClient.GetNtripInstacne().GetCurProtocolType() == 0) {
                                    if (((counter++) % NtripClient.GetNtripInstacne().GetGGAInterval()) == 0) {
                                        strGGA = app.getGnssService().GetCurGGA();
                                        NtripClient.GetNtripInstacne().SetGGASendtoServer(strGGA);
                                    }
                                }

                            } else {
                                // When the phone-side client is idle but the receiver itself holds
                                // the network link, the client's byte count is still shown, so the
                                // counter stays visible for device-side links.
                                if (device.GetCurLinkType() == LinkType.LINK_HOST_CORS || device.GetCurLinkType() == LinkType.LINK_HOST_NET) {
                                    int RevBytes = NtripClient.GetNtripInstacne().GetNtripRev();
                                    showRevBytes(RevBytes);
                                }
                            }

                            // The button caption is reset on every tick, which undoes any caption
                            // change made in between.
                            linkButton.setText(R.string.base_rover_station_StartRover_LinkInfo_Dis);
                        }

                    } else if (deviceMode == DeviceMode.BASE) {
                        app.getGnssService();
                        if (GNSSService.IsServiceStarted()) {
                            linkButton.setText(R.string.base_rover_station_StartBase_LinkInfo_Dis);
                            // For a base, the bytes sent by the NTRIP server are shown through the
                            // same display used for received bytes; the long is narrowed to int
                            // for showRevBytes.
                            if (NtripServer.GetNtripServerInstance().IsNtripServerWorked()) {
                                long RevBytes = NtripServer.GetNtripServerInstance().GetSendDataLen();
                                showRevBytes((int) RevBytes);
                            } else {
                                if (device.GetCurLinkType() == LinkType.LINK_HOST_CORS || device.GetCurLinkType() == LinkType.LINK_HOST_NET) {
                                    long RevBytes = NtripServer.GetNtripServerInstance().GetSendDataLen();
                                    showRevBytes((int) RevBytes);
                                }
                            }
                        }
                    }
                    break;
                // The connected device changed the station status. If the mode changed, a new
                // TBDActivity is opened on top of this one; otherwise the display is rebuilt using
                // the mode captured in init.
                case 0x1010://状态被已连接设备修改
                    Toast.makeText(LinkTypeInfoActivity.this, "Status have been changed by connected dev.", Toast.LENGTH_SHORT).show();
                    if (deviceMode != device.GetDevMode()) {
                        Intent intent = new Intent(LinkTypeInfoActivity.this, TBDActivity.class);
                        startActivity(intent);
                    } else {
                        updateLinkInfo();
                    }
                    break;
            }
        }
    };

    /**
     * 线程 - 刷新链接状态信息、差分流量数据包
     */
    private class RefreshThread extends Thread {
        /**
         * The first call runs once on the new thread started by setRefreshing. Each call then
         * schedules itself again on messageHandler one second later, so every later run happens on
         * the main thread until setRefreshing(false) removes it.
         */
        @Override
        public void run() {
            // Queues the refresh tick instead of touching views directly, because the first run is
            // not on the main thread.
            messageHandler.sendEmptyMessage(1000);
            messageHandler.postDelayed(this, 1000);
        }
    }

    /**
     * 点击事件
     */
    @Event(value = R.id.btnLink)
    private void onClick(View view) {
        // The stop flow works by mode: base calls StopBase and rover calls StopRover, then a
        // blocking dialog waits for message 517 or 519. In any other mode the press does nothing.
        switch (view.getId()) {
            case R.id.btnLink:
                if (device.GetDevMode() == DeviceMode.BASE) {
                    app.getGnssService().GetDevProceduer().StopBase();
                    progressDialog4 = new LoadingDialog(LinkTypeInfoActivity.this, R.style.style_transparent_no_title);
                    progressDialog4.setMessage(R.string.base_rover_station_StopBase_ING);
                    progressDialog4.setCancelable(false);
                    progressDialog4.setCanceledOnTouchOutside(false);
                    progressDialog4.show();
                } else if (device.GetDevMode() == DeviceMode.ROVER) {
                    app.getGnssService().GetDevProceduer().StopRover();
                    // Tilt status is cleared together with the rover stop.
                    app.getGnssService().getGNSS().setTiltStatus(0);
                    progressDialog4 = new LoadingDialog(LinkTypeInfoActivity.this, R.style.style_transparent_no_title);
                    progressDialog4.setMessage(R.string.base_rover_station_StopRover_OK);
                    progressDialog4.setCancelable(false);
                    progressDialog4.setCanceledOnTouchOutside(false);
                    progressDialog4.show();
                }
                break;
        }
    }

    /**
     * Reads the device and its current mode from the GNSS service before updateLinkInfo, which
     * depends on both. Registration is guarded so that calling init again does not register the
     * subscriber a second time.
     */
    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.base_rover_station_LinkInfo);

        device = app.getGnssService().GetDevice();
        deviceMode = device.GetDevMode();

        updateLinkInfo();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Stops the refresh loop and drops queued 1000 ticks before destruction, so no tick touches
     * views of a destroyed activity. The bus is unregistered after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        setRefreshing(false);
        messageHandler.removeMessages(1000);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rover events arrive on the main thread and are copied into a Message (id as what, argument
     * as arg1) so that messageHandler runs the stop and error logic.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMSGEvent(EventRover event) {
        Log.d(tag, "LinkTypeInfo MSG ID: 0x" + Integer.toHexString(event.GetMsgID()) +
                ", Flag: " + event.GetArg() + "+++++");

        if (null != messageHandler) {
            messageHandler.sendMessage(Message.obtain(messageHandler, event.GetMsgID(), event.GetArg(), 0));
        }
    }

    /**********************************************************************************************
     * 功 能: 追加显示信息
     * 参 数: log 要追加的信息
     * 返回值: 无
     *********************************************************************************************/
    private void appendLog(String log) {
        // Appends one timestamped line to the NTRIP log view, trimming old text first so the view
        // stays bounded.
        SimpleDateFormat formatter;
        String curTimeString = "";

        // Once the text passes 4000 characters, only about the last 1000 are kept, cut at a line
        // break. Example: for 4200 characters the search for a newline starts at index 3200; a
        // newline at 3250 keeps characters 3251 onward.
        if (ntripLogText.getText().toString().length() > 4000) {
            String szTemp = ntripLogText.getText().toString();
            // If there is no newline in the last 1000 characters, indexOf gives -1 and
            // substring(0) keeps the whole text untrimmed.
            int index = szTemp.indexOf("\n", szTemp.length() - 1000);
            szTemp = szTemp.substring(index + 1);
            ntripLogText.setText(szTemp);
        }

        // The time is formatted as hours, minutes and seconds in the time zone set in
        // SystemConfig, not the phone's default zone.
        formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone(SystemConfig.creatInist()
                .getZoneTimeStr()));
        curTimeString = "[" + formatter.format(new Date(System.currentTimeMillis())) + "] ";
        ntripLogText.append("\n" + curTimeString + log);
        // Scrolls so that the newest line sits at the bottom of the view. Example: 20 lines of 30
        // px give 600 px; in a 400 px view that is scrollTo(0, 200).
        int offset = ntripLogText.getLineCount() * ntripLogText.getLineHeight();
        if (offset > ntripLogText.getHeight()) {
            ntripLogText.scrollTo(0, offset - ntripLogText.getHeight());
        }
    }

    /*
     * 链接信息更新
     */
    protected void updateLinkInfo() {
        // Fills the mode title, link label, visible row groups and link details for the mode
        // captured in init. Network links also turn on the one-second refresh.
        String szCurLinkInfo = "";
        String szLinkShowInfo = "";

        if (deviceMode == DeviceMode.BASE) {

            modeTypeText.setText(R.string.title_activity_base_station_text);
            linkButton.setText(R.string.base_rover_station_StartBase_LinkInfo_Dis);
            // 基联链路信息
            DevBase devBase = device.GetDevBase();
            // Sets the shared linkType that showRevBytes later reads to pick its widgets.
            linkType = devBase.GetLinkType();
            // 差分协议信息
            String szDiffFmt = "RTCM3.2";
            switch (devBase.GetDiffFormat()) {
                case RTCM23:
                    szDiffFmt = "RTCM2.3";
                    break;
                case RTCM30:
                    szDiffFmt = "RTCM3.0";
                    break;
                case RTD:
                    szDiffFmt = "RTD";
                    break;
                case CMR:
                    szDiffFmt = "CMR";
                    break;
                case CMRPlus:
                    szDiffFmt = "CMR+";
                    break;
                default:
                    break;
            }
            // Serial and radio links never start the refresh loop, so the byte counters stay
            // untouched for them.
            if (linkType == LinkType.LINK_HOST_SERIAL) {
                radioLayout.setVisibility(View.VISIBLE);
                pdaNetLayout.setVisibility(View.GONE);
                protocolTypeLayout.setVisibility(View.GONE);
                garrobexNetLayout.setVisibility(View.GONE);
                garrobexRadioLayout.setVisibility(View.GONE);

                szLinkShowInfo = getString(R.string.workstation_hint_uart) + "(" + szDiffFmt + ")";
                linkShowText.setText(szLinkShowInfo);

                radioText.setText(Integer.toString(devBase.GetUartBaudRate()));
            } else if (linkType == LinkType.LINK_HOST_RAIDO) {
                // The radio view depends on the hardware type. The first type shows only the
                // external radio baud rate; the second shows the internal radio details. For any
                // other type the views are left as the layout set them.
                if (DataSourceConfig.creatInist().getDeviceType() == DeviceType.DAVID) {
                    radioLayout.setVisibility(View.VISIBLE);
                    pdaNetLayout.setVisibility(View.GONE);
                    garrobexRadioLayout.setVisibility(View.GONE);
                    garrobexNetLayout.setVisibility(View.GONE);

                    szLinkShowInfo = getString(R.string.workstation_hint_ExtRadio);
                    linkShowText.setText(szLinkShowInfo);

                    radioText.setText(Integer.toString(devBase.GetRadioBaudRate()));
                } else if (DataSourceConfig.creatInist().getDeviceType() == DeviceType.NEORTK2) {
                    garrobexRadioLayout.setVisibility(View.VISIBLE);
                    radioLayout.setVisibility(View.GONE);
                    pdaNetLayout.setVisibility(View.GONE);
                    garrobexNetLayout.setVisibility(View.GONE);

                    airBaudrateText.setText(Integer.toString(devBase.GetRadioAirBaudRate()));
                    powerText.setText(devBase.GetRadioPower());
                    powerText.setVisibility(View.VISIBLE);
                    String protocalStr = devBase.GetProtocal();
                    // The listed protocol names are matched without regard to case and shown with
                    // the matching entry, index 0 to 4, of the create_edit_station_protocal array.
                    // Any other value is shown exactly as stored.
                    String[] protocalArray = getResources().getStringArray(R.array.create_edit_station_protocal);
                    if ("TRANSEOT".compareToIgnoreCase(protocalStr) == 0) {
                        protocalText.setText(protocalArray[0]);
                    } else if ("TT450".compareToIgnoreCase(protocalStr) == 0) {
                        protocalText.setText(protocalArray[1]);
                    } else if ("SOUTH".compareToIgnoreCase(protocalStr) == 0) {
                        protocalText.setText(protocalArray[2]);
                    } else if ("SATEL".compareToIgnoreCase(protocalStr) == 0) {
                        protocalText.setText(protocalArray[3]);
                    } else if ("TRIMMK3".compareToIgnoreCase(protocalStr) == 0) {
                        protocalText.setText(protocalArray[4]);
                    } else {
                        protocalText.setText(protocalStr);
                    }

                    // A work channel of 255 shows only the custom frequency. Otherwise a custom
                    // frequency of 0.0 means the frequency is looked up in device.radiochannel by
                    // channel index. Example: channel 3 with custom 0.0 shows channel 3 and
                    // radiochannel[3].
                    if (devBase.GetWorkChannel() != 255) {
                        if (devBase.GetCustomChannel() == 0.0) {
                            szCurLinkInfo = getString(R.string.workstation_channel) + ":" +
                                    devBase.GetWorkChannel() + " " + getString(R.string.workstation_chn_freq) + ":" +
                                    device.radiochannel[devBase.GetWorkChannel()];
                        } else {
                            szCurLinkInfo = getString(R.string.workstation_channel) + ":" +
                                    devBase.GetWorkChannel() + " " + getString(R.string.workstation_chn_freq) + ":" +
                                    devBase.GetCustomChannel();
                        }
                    } else {
                        szCurLinkInfo = getString(R.string.workstation_chn_freq) + ":" + devBase.GetCustomChannel();
                    }
                    channelText.setText(szCurLinkInfo);
                    linkShowText.setText(getString(R.string.workstation_hint_InnerRadio) + "(" + szDiffFmt + ")");
                }
            } else if (linkType == LinkType.LINK_PDA_NET) {
                radioLayout.setVisibility(View.GONE);
                pdaNetLayout.setVisibility(View.VISIBLE);
                pdaNetMPLayout.setVisibility(View.VISIBLE);
                protocolTypeLayout.setVisibility(View.GONE);
                garrobexNetLayout.setVisibility(View.GONE);
                garrobexRadioLayout.setVisibility(View.GONE);

                szLinkShowInfo = getString(R.string.workstation_hint_PDANet) + "(" + szDiffFmt + ")";
                linkShowText.setText(szLinkShowInfo);

                // 差分账户信息
                ntripSite = devBase.GetNtripServer();
                // The host and port of the configured NTRIP server are joined as host:port for
                // display.
                szCurLinkInfo = ntripSite.getSiteHost() + ":" + ntripSite.getSitePort();
                hostText.setText(szCurLinkInfo);
                mpText.setText(devBase.GetMP());
                // Turns on the periodic byte counter; it has no effect if the loop is already
                // running.
                setRefreshing(true);
            } else if (linkType == LinkType.LINK_HOST_CORS) {
                radioLayout.setVisibility(View.GONE);
                pdaNetLayout.setVisibility(View.VISIBLE);
                pdaNetMPLayout.setVisibility(View.VISIBLE);
                protocolTypeLayout.setVisibility(View.GONE);
                garrobexNetLayout.setVisibility(View.GONE);
                garrobexRadioLayout.setVisibility(View.GONE);

                szLinkShowInfo = getString(R.string.workstation_hint_CorsNet) + "(" + szDiffFmt + ")";
                linkShowText.setText(szLinkShowInfo);

                // 差分账户信息
                ntripSite = devBase.GetNtripServer();
                szCurLinkInfo = ntripSite.getSiteHost() + ":" + ntripSite.getSitePort();
                hostText.setText(szCurLinkInfo);
                mpText.setText(devBase.GetMP());
                setRefreshing(true);
            } else if (linkType == LinkType.LINK_HOST_NET) {
                radioLayout.setVisibility(View.GONE);
                pdaNetLayout.setVisibility(View.GONE);
                protocolTypeLayout.setVisibility(View.GONE);
                garrobexNetLayout.setVisibility(View.VISIBLE);
                garrobexRadioLayout.setVisibility(View.GONE);

                ntripSite = devBase.GetNtripServer();
                szCurLinkInfo = ntripSite.getSiteHost() + ":" + ntripSite.getSitePort();
                hostGarrobexNetText.setText(szCurLinkInfo);

                // For this base link the mount field shows the device serial number, not the
                // stored mount point.
                mpGarrobexNetText.setText(app.getGnssService().GetDevice().GetDevSN());

                szLinkShowInfo = getString(R.string.workstation_hint_tersusnet) + "(" + szDiffFmt + ")";
                linkShowText.setText(szLinkShowInfo);
                setRefreshing(true);
            } else if (linkType == LinkType.LINK_PDA_GARROBEX) {
                radioLayout.setVisibility(View.GONE);
                pdaNetLayout.setVisibility(View.GONE);
                pdaNetMPLayout.setVisibility(View.GONE);
                protocolTypeLayout.setVisibility(View.GONE);
                garrobexNetLayout.setVisibility(View.VISIBLE);
                garrobexRadioLayout.setVisibility(View.GONE);

                szLinkShowInfo = getString(R.string.workstation_hint_PDATERSUS) + "(" + szDiffFmt + ")";
                linkShowText.setText(szLinkShowInfo);

                // 差分账户信息
                ntripSite = devBase.GetNtripServer();
                szCurLinkInfo = ntripSite.getSiteHost() + ":" + ntripSite.getSitePort();
                hostGarrobexNetText.setText(szCurLinkInfo);
                mpGarrobexNetText.setText(devBase.GetMP());
                setRefreshing(true);
            }
        } else if (deviceMode == DeviceMode.ROVER) {

            // Rover branch. Unlike the base branch, link labels here do not carry a
            // differential-format suffix.
            modeTypeText.setText(R.string.title_activity_rover_station_text);
            linkButton.setText(R.string.base_rover_station_StartRover_LinkInfo_Dis);

            // 流动站链路信息
            DevRover devRover = device.GetDevRover();
            linkType = devRover.GetLinkType();
            if (linkType == LinkType.LINK_HOST_RAIDO) {
                if (DataSourceConfig.creatInist().getDeviceType() == DeviceType.DAVID) {
                    radioLayout.setVisibility(View.VISIBLE);
                    pdaNetLayout.setVisibility(View.GONE);
                    garrobexRadioLayout.setVisibility(View.GONE);
                    garrobexNetLayout.setVisibility(View.GONE);

                    szLinkShowInfo = getString(R.string.workstation_hint_ExtRadio);
                    linkShowText.setText(szLinkShowInfo);

                    radioText.setText(Integer.toString(devRover.GetRadioBaudRate()));
                } else if (DataSourceConfig.creatInist().getDeviceType() == DeviceType.NEORTK2) {
                    garrobexRadioLayout.setVisibility(View.VISIBLE);
                    radioLayout.setVisibility(View.GONE);
                    pdaNetLayout.setVisibility(View.GONE);
                    garrobexNetLayout.setVisibility(View.GONE);

                    airBaudrateText.setText(Integer.toString(devRover.GetRadioAirBaudRate()));
                    // Rover internal radio hides the power row, which the base branch shows.
                    powerLayout.setVisibility(View.GONE);
                    String protocalStr = devRover.GetProtocal();
                    String[] protocalArray = getResources().getStringArray(R.array.create_edit_station_protocal);
                    if ("TRANSEOT".compareToIgnoreCase(protocalStr) == 0) {
                        protocalText.setText(protocalArray[0]);
                    } else if ("TT450".compareToIgnoreCase(protocalStr) == 0) {
                        protocalText.setText(protocalArray[1]);
                    } else if ("SOUTH".compareToIgnoreCase(protocalStr) == 0) {
                        protocalText.setText(protocalArray[2]);
                    } else if ("SATEL".compareToIgnoreCase(protocalStr) == 0) {
                        protocalText.setText(protocalArray[3]);
                    } else if ("TRIMMK3".compareToIgnoreCase(protocalStr) == 0) {
                        protocalText.setText(protocalArray[4]);
                    } else {
                        protocalText.setText(protocalStr);
                    }

                    if (devRover.GetWorkChannel() != 255) {
                        if (devRover.GetCustomChannel() == 0.0) {
                            szCurLinkInfo = getString(R.string.workstation_channel) + ":" +
                                    devRover.GetWorkChannel() + " " + getString(R.string.workstation_chn_freq) + ":" +
                                    device.radiochannel[devRover.GetWorkChannel()];
                        } else {
                            szCurLinkInfo = getString(R.string.workstation_channel) + ":" +
                                    devRover.GetWorkChannel() + " " + getString(R.string.workstation_chn_freq) + ":" +
                                    devRover.GetCustomChannel();
                        }
                    } else {
                        szCurLinkInfo = getString(R.string.workstation_chn_freq) + ":" + devRover.GetCustomChannel();
                    }
                    channelText.setText(szCurLinkInfo);
                    // The rover internal-radio label is the bare string, with no differential
                    // format appended.
                    linkShowText.setText(R.string.workstation_hint_InnerRadio);
                }
            } else if (linkType == LinkType.LINK_PDA_NET) {
                radioLayout.setVisibility(View.GONE);
                pdaNetLayout.setVisibility(View.VISIBLE);
                protocolTypeLayout.setVisibility(View.VISIBLE);
                garrobexNetLayout.setVisibility(View.GONE);
                garrobexRadioLayout.setVisibility(View.GONE);

                szLinkShowInfo = getString(R.string.workstation_hint_PDANet);
                linkShowText.setText(szLinkShowInfo);

                // Network type 0 shows Ntrip with the mount point row, and 1 shows TCP without it.
                // Any other value leaves the protocol label and the mount row as they were.
                if (devRover.GetNetWorkType() == 0) {
                    protocolText.setText("Ntrip");
                    pdaNetMPLayout.setVisibility(View.VISIBLE);
                } else if (devRover.GetNetWorkType() == 1) {
                    protocolText.setText("TCP");
                    pdaNetMPLayout.setVisibility(View.GONE);
                }

                ntripSite = devRover.GetNtripClient();
                szCurLinkInfo = ntripSite.getSiteHost() + ":" + ntripSite.getSitePort();
                hostText.setText(szCurLinkInfo);
                mpText.setText(devRover.GetMP());
                setRefreshing(true);
            } else if (linkType == LinkType.LINK_HOST_CORS) {
                radioLayout.setVisibility(View.GONE);
                pdaNetLayout.setVisibility(View.VISIBLE);
                protocolTypeLayout.setVisibility(View.VISIBLE);
                garrobexNetLayout.setVisibility(View.GONE);
                garrobexRadioLayout.setVisibility(View.GONE);

                szLinkShowInfo = getString(R.string.workstation_hint_CorsNet);
                linkShowText.setText(szLinkShowInfo);

                // Here every network type other than 0 is treated as TCP.
                if (devRover.GetNetWorkType() == 0) {
                    protocolText.setText("Ntrip");
                    pdaNetMPLayout.setVisibility(View.VISIBLE);
                } else {
                    protocolText.setText("TCP");
                    pdaNetMPLayout.setVisibility(View.GONE);
                }

                ntripSite = devRover.GetNtripClient();
                szCurLinkInfo = ntripSite.getSiteHost() + ":" + ntripSite.getSitePort();
                hostText.setText(szCurLinkInfo);
                mpText.setText(devRover.GetMP());
                setRefreshing(true);
            } else if (linkType == LinkType.LINK_HOST_NET) {
                radioLayout.setVisibility(View.GONE);
                pdaNetLayout.setVisibility(View.GONE);
                protocolTypeLayout.setVisibility(View.GONE);
                garrobexNetLayout.setVisibility(View.VISIBLE);
                garrobexRadioLayout.setVisibility(View.GONE);

                ntripSite = devRover.GetNtripClient();
                szCurLinkInfo = ntripSite.getSiteHost() + ":" + ntripSite.getSitePort();
                hostGarrobexNetText.setText(szCurLinkInfo);

                // An empty stored mount point falls back to the device serial number.
                if (devRover.GetMP().isEmpty() == false)
                    mpGarrobexNetText.setText(devRover.GetMP());
                else {
                    mpGarrobexNetText.setText(app.getGnssService().GetDevice().GetDevSN());
                }

                szLinkShowInfo = getString(R.string.workstation_hint_tersusnet);
                linkShowText.setText(szLinkShowInfo);
                setRefreshing(true);
            } else if (linkType == LinkType.LINK_PDA_GARROBEX) {
                radioLayout.setVisibility(View.GONE);
                pdaNetLayout.setVisibility(View.GONE);
                protocolTypeLayout.setVisibility(View.GONE);
                garrobexNetLayout.setVisibility(View.VISIBLE);
                garrobexRadioLayout.setVisibility(View.GONE);

                ntripSite = devRover.GetNtripClient();
                szCurLinkInfo = ntripSite.getSiteHost() + ":" + ntripSite.getSitePort();
                hostGarrobexNetText.setText(szCurLinkInfo);

                // The six-character "OSCAR_" prefix is stripped for display. Example: "OSCAR_ABC"
                // is shown as "ABC".
                if (devRover.GetMP().startsWith("OSCAR_")) {
                    mpGarrobexNetText.setText(devRover.GetMP().substring(6));
                } else
                    mpGarrobexNetText.setText(devRover.GetMP());

                szLinkShowInfo = getString(R.string.workstation_hint_PDATERSUS);
                linkShowText.setText(szLinkShowInfo);
                setRefreshing(true);
            }
        }
    }

    /*
     *  启停差分流量和链接信息的定时刷新
     */
    private void setRefreshing(boolean refresh) {
        // Starting creates a RefreshThread only when none exists, so repeated calls from
        // updateLinkInfo or server event 20 do not start parallel loops.
        if (refresh) {
            if (null == refreshThread) {
                refreshThread = new RefreshThread();
                refreshThread.start();
            }
        } else {
            // Removing the pending self-repost ends the loop; clearing the field lets a later call
            // start a fresh one.
            messageHandler.removeCallbacks(refreshThread);
            refreshThread = null;
        }
    }

    /**********************************************************************************************
     * 功 能: 接收Ntrip账户发来的消息进行处理
     * 参 数: event Ntrip客户端事件
     * 返回值: 无
     *********************************************************************************************/
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMSGEvent(EventNtripClient event) {
        // NTRIP client events are handled here rather than through messageHandler, and they only
        // update the log, the button and the refresh loop.
        Log.d(tag, "LinkTypeInfo MSG ID: 0x" + Integer.toHexString(event.GetMsgID()) +
                ", Flag: " + event.GetArg() + "+++++");

        String tmp;
        switch (event.GetMsgID()) {
            case 14://重连中
                // The event argument, appended after the reconnect text, is shown as a plain
                // number.
                tmp = String.valueOf(event.GetArg());
                appendLog(getString(R.string.Ntrip_ReConDev) + tmp);
                break;
            case 16://无挂载点
                appendLog(getString(R.string.ntrip_client_nomount));
                break;
            case 12: {//连接正常
                appendLog(getString(R.string.Ntrip_Connect_Normally));
                linkButton.setText(R.string.base_rover_station_StartRover_LinkInfo_Dis);

            }
            break;
            case 13: {//连接失败
                String szLog = "";
                setRefreshing(false);
                // After a client failure, refreshing stops and the stop button is hidden. This
                // event path never shows it again.
                linkButton.setVisibility(View.GONE);
                szLog = (String) event.GetMsg() + "\n" + getString(R.string.Ntrip_Ntrip_Failed);
                appendLog(szLog);

                appendLog(getString(R.string.base_rover_station_CurLink_Dis));
                AndroidUtil.SoundToast(LinkTypeInfoActivity.this, getString(R.string.Ntrip_Ntrip_Failed));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Base events are forwarded to messageHandler exactly like rover events, so stop and error ids
     * from both sources share one switch.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMSGEvent(EventBase event) {
        Log.d(tag, "LinkTypeInfo MSG ID: 0x" + Integer.toHexString(event.GetMsgID()) +
                ", Flag: " + event.GetArg() + "+++++");

        if (null != messageHandler) {
            messageHandler.sendMessage(Message.obtain(messageHandler, event.GetMsgID(), event.GetArg(), 0));
        }
    }

    /**********************************************************************************************
     * 功 能: 接收Ntrip服务端发来的消息进行处理
     * 参 数: event Ntrip服务端事件
     * 返回值: 无
     *********************************************************************************************/
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMSGEvent(EventNtripServer event) {
        // NTRIP server events are handled directly, so id 19 here means a server connection
        // failure, separate from the handler's case 19.
        Log.d(tag, "LinkTypeInfo MSG ID: 0x" + Integer.toHexString(event.GetMsgID()) +
                ", Flag: " + event.GetArg() + "+++++");

        String tmp = "";

        switch (event.GetMsgID()) {
            case 21://重连中
                tmp = String.valueOf(event.GetArg());
                appendLog(getString(R.string.Ntrip_ReConDev) + tmp);
                break;
            // A good server connection shows the stop button again and restarts the refresh loop
            // after an earlier failure.
            case 20: {//连接正常
                appendLog(getString(R.string.Ntrip_Connect_Normally));
                linkButton.setVisibility(View.VISIBLE);
                linkButton.setText(R.string.base_rover_station_StartBase_LinkInfo_Dis);
                setRefreshing(true);
            }
            break;
            case 19: {//连接失败
                String szLog = "";
                setRefreshing(false);
                linkButton.setVisibility(View.GONE);
                szLog = (String) event.GetMsg();
                // The failure text falls back to the generic message alone when the event carries
                // no message or an empty one.
                if (null != szLog && (szLog.isEmpty() == false)) {
                    szLog = szLog + "\n" + getString(R.string.Ntrip_Ntrip_Failed);
                    appendLog(szLog);
                } else {
                    appendLog(getString(R.string.Ntrip_Ntrip_Failed));
                }

                appendLog(getString(R.string.base_rover_station_CurLink_Dis));
                AndroidUtil.SoundToast(LinkTypeInfoActivity.this, getString(R.string.Ntrip_Ntrip_Failed));
                break;
            }
        }
    }

    /**
     * Shows a byte count on the progress bar and label chosen by linkType. It is called only from
     * the 1000 tick.
     */
    private void showRevBytes(int value) {
        String szLogs;

        // Only CORS and PDA network links use the first bar and label; every other link type uses
        // the TN pair.
        if (linkType == LinkType.LINK_HOST_CORS || linkType == LinkType.LINK_PDA_NET) {
            if (null != ntripProgressBar) {
                // The bar shows the count modulo 4096, so it wraps instead of filling. Example:
                // 5000 bytes shows progress 904.
                ntripProgressBar.setProgress(value % 4096);
            }
        } else {
            if (null != ntripProgressBarTN) {
                ntripProgressBarTN.setProgress(value % 4096);
            }
        }

        // Units step at 1024. Example: 500 gives "500 bytes", 2048 gives "2.00K bytes" and 1572864
        // gives "1.500M bytes". The English locale keeps a dot as the decimal separator.
        if (value < 1024) {
            szLogs = String.format(Locale.ENGLISH, "%d bytes", value);
        } else if (value < 1024 * 1024) {
            szLogs = String.format(Locale.ENGLISH, "%.2fK bytes", (double) value / 1024);
        } else {
            szLogs = String.format(Locale.ENGLISH, "%.3fM bytes", (double) value / (1048576.0));
        }

        // The text goes to the label that matches the bar chosen above, and each widget is checked
        // for null before use.
        if (linkType == LinkType.LINK_HOST_CORS || linkType == LinkType.LINK_PDA_NET) {
            if (null != ntripRevBytesText) {
                ntripRevBytesText.setText(szLogs);
            }
        } else {
            if (null != ntripRevBytesTNText) {
                ntripRevBytesTNText.setText(szLogs);
            }
        }
    }
}
