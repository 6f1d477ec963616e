/*
 * Shows the connected receiver's model, serial, firmware and registration data from GNSSService's
 * Device, switches tilt measurement, and opens receiver option screens. init hides the
 * NEORTK2-only buttons for other device types and, if the service is not running, leaves
 * gnssService null and stops; otherwise it shows the cached Device values and asks DevProcedure
 * for registration info behind a loading dialog. Replies come back through messageHandler
 * (registration info and tilt off) and through onTiltResult (tilt on, forwarded by BaseActivity).
 * A non-null loadingDialog marks a request started from this screen, which decides whether a
 * result is announced.
 */
package com.galvevex.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.LoadingDialog;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.DeviceType;
import com.garrobex.databases.AntennaDao;
import com.garrobex.eventbus.EventAntChange;
import com.garrobex.gps.DevProcedure;
import com.garrobex.gps.Device;
import com.garrobex.gps.GNSSService;
import com.garrobex.utils.AndroidUtil;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设备信息：接收机型号、序列号、固件版本、注册状态，倾斜测量开关，以及接收机选项界面的入口
 */
@ContentView(R.layout.layout_activity_device_info)
public class DeviceInfoActivity extends BaseActivity {

    @ViewInject(R.id.idTvDeviceInfoModel)
    TextView modelText;
    @ViewInject(R.id.idTvDeviceInfoSerial)
    TextView serialText;
    @ViewInject(R.id.idTvDeviceInfoFirmware)
    TextView firmwareText;
    @ViewInject(R.id.idTvDeviceInfoRegStatus)
    TextView regStatusText;
    @ViewInject(R.id.idTvDeviceInfoExpire)
    TextView expireText;
    @ViewInject(R.id.idCbDeviceInfoTilt)
    CheckBox tiltCheck;
    @ViewInject(R.id.idBtnDeviceInfoBubble)
    Button bubbleButton;
    @ViewInject(R.id.idBtnDeviceInfoApn)
    Button apnButton;
    @ViewInject(R.id.idBtnDeviceInfoLanguage)
    Button languageButton;
    @ViewInject(R.id.idBtnDeviceInfoDump)
    Button dumpButton;

    /**
     * Null means not connected; the click handler and onTiltResult test it before touching the
     * device.
     */
    private GNSSService gnssService = null;
    /**
     * Non-null only while a request from this screen is waiting for its reply.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * Receives DevProcedure replies: msg.what is the command id and arg1 == 1 means success.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 注册信息读取结果
                case DevProcedure.CMD_COMBINED_GET_REGINFO:
                    closeLoading();
                    // A failed read still refreshes the fields with whatever the Device already
                    // holds.
                    if (msg.arg1 != 1) {
                        AndroidUtil.SoundToast(DeviceInfoActivity.this, R.string.data_source_data_Dev_GetInfo_Failed);
                    }
                    showDeviceInfo();
                    break;
                // 关闭倾斜测量结果
                case DevProcedure.CMD_COMBINED_DISABLE_TILT:
                    closeLoading();
                    if (msg.arg1 == 1) {
                        // The stored tilt state changes only on success; the checkbox is re-synced
                        // either way, so a failed disable puts the tick back.
                        gnssService.GetDevice().setMbTiltState(false);
                        AndroidUtil.SoundToast(DeviceInfoActivity.this, R.string.succeed);
                    } else {
                        AndroidUtil.SoundToast(DeviceInfoActivity.this, R.string.failed);
                    }
                    tiltCheck.setChecked(gnssService.GetDevice().isMbTiltState());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_device_info_text);

        // 仅 NEORTK2 接收机支持的选项
        int oscarOnly = DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType() ? View.VISIBLE : View.GONE;
        bubbleButton.setVisibility(oscarOnly);
        apnButton.setVisibility(oscarOnly);
        languageButton.setVisibility(oscarOnly);
        dumpButton.setVisibility(oscarOnly);

        gnssService = app.getGnssService();
        // A service object that exists but is not started counts as not connected.
        if (gnssService == null || !GNSSService.IsServiceStarted()) {
            gnssService = null;
            tiltCheck.setVisibility(View.GONE);
            AndroidUtil.SoundToast(this, R.string.public_tips_not_connect);
            return;
        }

        // Subscribing happens only on the connected path.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Cached values show at once and are redrawn when the registration reply arrives.
        showDeviceInfo();

        // 读取接收机报告的注册信息
        showLoading();
        // The reply arrives in messageHandler as CMD_COMBINED_GET_REGINFO.
        gnssService.GetDevProceduer().GetRegInfo(messageHandler);
    }

    /**
     * Needs a non-null gnssService; it runs only after init has passed the connection check.
     */
    private void showDeviceInfo() {
        Device device = gnssService.GetDevice();
        modelText.setText(device.GetDevType());
        serialText.setText(device.GetDevSN());
        firmwareText.setText(device.GetHDVer());
        regStatusText.setText(device.GetRegStatus());
        expireText.setText(device.GetDisplayExpireDate());
        // The tilt checkbox appears only when the receiver reports the tilt right.
        tiltCheck.setVisibility(device.bHaveTiltRight ? View.VISIBLE : View.GONE);
        tiltCheck.setChecked(device.isMbTiltState());
    }

    private void showLoading() {
        loadingDialog = new LoadingDialog(this, R.style.style_transparent_no_title);
        loadingDialog.setMessage(R.string.public_tips_Dialog_loading);
        // Not cancelable, so the screen waits until a reply closes it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    private void closeLoading() {
        // Nulling the field ends the pending-request marker that onTiltResult checks.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 开启倾斜测量的结果（EventConNotify id 6，由 BaseActivity 转发）
     *
     * @param result 1 成功，其它失败
     */
    public void onTiltResult(int result) {
        // Results arriving while this screen has no connection are ignored.
        if (gnssService == null) {
            return;
        }
        // A failure leaves the stored tilt state unchanged; the checkbox is then re-synced to it.
        if (result == 1) {
            gnssService.GetDevice().setMbTiltState(true);
        }
        // 仅对本界面发起的请求提示结果
        if (loadingDialog != null) {
            closeLoading();
            AndroidUtil.SoundToast(this, result == 1 ? R.string.succeed : R.string.failed);
        }
        tiltCheck.setChecked(gnssService.GetDevice().isMbTiltState());
    }

    @Event(R.id.idCbDeviceInfoTilt)
    private void onTiltClick(View view) {
        // The click has already toggled the checkbox, so toggling again undoes it.
        if (gnssService == null || !GNSSService.IsServiceStarted()) {
            tiltCheck.setChecked(!tiltCheck.isChecked());
            AndroidUtil.SoundToast(this, R.string.public_tips_not_connect);
            return;
        }
        // isChecked is the state after the click: ticked means the user asked to turn tilt on.
        if (tiltCheck.isChecked()) {
            // 倾斜测量需要由天线参数得到的对中杆高
            if (new AntennaDao().QueryDataByID(SystemConfig.creatInist().getAntType()) == null) {
                tiltCheck.setChecked(false);
                AndroidUtil.SoundToast(this, R.string.device_info_tips_select_antenna);
                return;
            }
            // Closed later by onTiltResult.
            showLoading();
            // TBDActivity 重新计算对中杆高后发送 "tilt on <pole>"，结果回到 onTiltResult
            EventAntChange antChange = new EventAntChange();
            antChange.bOptionTil = true;
            EventBus.getDefault().post(antChange);
        } else {
            showLoading();
            // The reply arrives in messageHandler as CMD_COMBINED_DISABLE_TILT.
            gnssService.GetDevProceduer().DisableTilt(messageHandler);
        }
    }

    @Event({R.id.idBtnDeviceInfoAntenna, R.id.idBtnDeviceInfoBubble, R.id.idBtnDeviceInfoSatSys,
            R.id.idBtnDeviceInfoApn, R.id.idBtnDeviceInfoLanguage, R.id.idBtnDeviceInfoDump})
    private void onOptionClick(View view) {
        // The antenna and satellite system buttons are always visible; the other four can be
        // reached only for NEORTK2.
        switch (view.getId()) {
            case R.id.idBtnDeviceInfoAntenna:
                startActivity(new Intent(this, AntennaManageActivity.class));
                break;
            case R.id.idBtnDeviceInfoBubble:
                startActivity(new Intent(this, AdjustBubble.class));
                break;
            case R.id.idBtnDeviceInfoSatSys:
                startActivity(new Intent(this, SatSysOptionActivity.class));
                break;
            case R.id.idBtnDeviceInfoApn:
                startActivity(new Intent(this, APNSetActivity.class));
                break;
            case R.id.idBtnDeviceInfoLanguage:
                startActivity(new Intent(this, DeviceLanguageSetActivity.class));
                break;
            case R.id.idBtnDeviceInfoDump:
                startActivity(new Intent(this, DumpCMDActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog whose reply never came, so it does not outlive the activity.
        closeLoading();
    }
}
