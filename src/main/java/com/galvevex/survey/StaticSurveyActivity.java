/*
 * Drives a static GNSS recording session on a connected receiver: init fills the form from the
 * device state, the start button either pushes the form's settings to the device and asks the
 * service to start recording or asks it to stop, and messageHandler receives the replies. Every
 * request passes messageHandler, and its cases update the device flags, dismiss the loading dialog
 * and switch the form between editable (idle) and locked (recording). While recording, a Timer
 * posts message 4660 every 3 seconds, and refreshStaticStatus then redraws file size, file name,
 * RINEX choice, antenna settings and a "recording" line with cycling dots. startPending and
 * siteIdQueryPending carry state between the button press, the replies and those timer ticks.
 */
package com.galvevex.survey;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galvevex.survey.fragment.AntennaFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.DropEditText;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.galvevex.view.LoadingDialog;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.AntHeightType;
import com.garrobex.constants.DeviceMode;
import com.garrobex.constants.DeviceType;
import com.garrobex.gps.Device;
import com.garrobex.gps.GNSSService;
import com.garrobex.utils.AndroidUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 静态采集Activity
 */

@ContentView(R.layout.layout_activity_static_survey)
public class StaticSurveyActivity extends BaseActivity {

    @ViewInject(R.id.llStaticName) LinearLayout staticNameLayout;
    @ViewInject(R.id.llFileSize) LinearLayout fileSizeLayout;
    @ViewInject(R.id.llSurveyStationName) LinearLayout stationNameLayout;
    @ViewInject(R.id.llAutoStatic) RelativeLayout autoStaticLayout;
    public final String logTag = StaticSurveyActivity.class.getSimpleName();
    @ViewInject(R.id.idSpinnerViewStaticSurveyGatherFrequency) SpinnerView gatherFrequencyView;
    /**
     * Display strings of the sampling list, loaded in init from a device-type-specific array; init
     * matches the device's stored value against them through parseFrequency.
     */
    private String[] frequencyValues = null;
    @ViewInject(R.id.idSpinnerViewStaticSurveyGatherTime) DropEditText gatherTimeEdit;
    /**
     * Feeds the duration drop-down; it is only attached to gatherTimeEdit for NEORTK2 devices.
     */
    private DurationAdapter durationAdapter;
    @ViewInject(R.id.llSurveyTime) LinearLayout surveyTimeLayout;
    @ViewInject(R.id.idEtStaticSurveyAltitudeAngle) EditTextWithDel altitudeAngleEdit;
    @ViewInject(R.id.idEdtStaticSurveyFileSize) EditText fileSizeEdit;
    @ViewInject(R.id.idBtStaticSurveyStart) Button startButton;
    @ViewInject(R.id.idEtStaticSurveyFileName) EditTextWithDel fileNameEdit;
    @ViewInject(R.id.txtLastTime) TextView lastTimeView;
    @ViewInject(R.id.idTbSurveyAutoStatic) ToggleButton autoStaticToggle;
    /**
     * Holds the dialog currently shown; handler cases dismiss it and set it back to null, so a
     * null check guards each dismiss.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Taken from the GNSS service in init and null when no service exists; the handler and
     * refreshStaticStatus use it without a null check.
     */
    private Device device;

    /**
     * At most one timer exists at a time, because startRecordingTimer cancels any previous one
     * before creating a new one.
     */
    private Timer timer = null;
    private String startTime = "";
    /**
     * Step counter for the dots appended to the recording text; refreshStaticStatus advances it on
     * each tick and startRecordingTimer resets it.
     */
    private int dotCount = 0;
    private boolean timerStarted;

    @ViewInject(R.id.idEtStaticSurveySiteID) EditTextWithDel siteIdEdit;
    /**
     * True from a start request until the first tick that sees a file size above 0; that tick then
     * finishes the start by sending the station ID or closing the dialog.
     */
    private boolean startPending = false;
    /**
     * Set by init when it finds a session already recording, so the next message 6 asks the device
     * once for its station ID; a fresh start or a tick clears it.
     */
    private boolean siteIdQueryPending = false;
    @ViewInject(R.id.idSpinnerViewCreateRinexFormat) SpinnerView rinexFormatSpinner;
    @ViewInject(R.id.idLlCreateRinexFormat) LinearLayout rinexFormatLayout;

    @Event({R.id.idBtStaticSurveyStart})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.idBtStaticSurveyStart:
                // The service must exist and be started; otherwise only a toast is shown and the
                // device is not touched.
                if ((app.getGnssService() == null) || !GNSSService.IsServiceStarted()) {
                    Toast.makeText(this, R.string.public_tips_not_connect, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Devices without static rights get a sound toast and nothing is sent.
                    if (!device.bHaveStaticRight) {
                        AndroidUtil.SoundToast(this,
                                R.string.device_connect_device_dont_support_function);
                        return;
                    }

                    // The button toggles: with no session running it starts one, otherwise it
                    // stops the running one.
                    if (!device.IsStaticWorked()) { //启动静态

                        // A start is refused while the device reports its inner RTK as active.
                        if (device.GetInnerRTKState()) {
                            Toast.makeText(this, R.string.static_survey_StopRTKInner,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String frq = gatherFrequencyView.getSelectedItem().toString();
                        // The value sent is parseFrequency's result, not the label; for example
                        // "5HZ" sends 0.2 and "15S" sends 15.
                        float frequency = parseFrequency(frq);
                        device.SetStaticFrq(frequency);

                        AntennaFragment antennaFragment = (AntennaFragment) getFragmentManager().findFragmentById(R.id.idFragmentAntenna);
                        // saveAntHeight runs before the antenna height and type are read from
                        // SystemConfig below.
                        antennaFragment.saveAntHeight();

                        EditText antennaHE = (EditText) antennaFragment.getView().findViewById(R.id.idEtSurveyConfigAntennaHeight);
                        // Clearing focus on the height and cut-off fields ends any edit in
                        // progress before the start request goes out.
                        antennaHE.clearFocus();
                        altitudeAngleEdit.clearFocus();
                        startButton.setFocusable(true);

                        float pHeight = SystemConfig.creatInist().getAntRealVerticalHeight();
                        device.SetAntVH(pHeight);
                        device.SetAntType(SystemConfig.creatInist().getAntType());

                        String cutTxt = altitudeAngleEdit.getText().toString();

                        // A cut-off that is empty or not an integer puts focus on the field and
                        // aborts; the frequency and antenna values set above stay on the device.
                        int cutOff;
                        try {
                            cutOff = Integer.parseInt(cutTxt.trim());
                        } catch (NumberFormatException e) {
                            altitudeAngleEdit.requestFocus();
                            return;
                        }
                        device.SetCutOff(cutOff);
                        // The tick handler completes a start only once GetStaticFileSize() is
                        // above 0, so the size is reset here before the request.
                        device.SetStaticFileSize(0);
                        device.SetAutoStartStatic(autoStaticToggle.isChecked());
                        if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
                            // Both branches store the field text; an empty field becomes an empty
                            // ID.
                            if (!siteIdEdit.getText().toString().isEmpty()) {
                                device.SetStaticSiteID(siteIdEdit.getText().toString());
                            } else {
                                device.SetStaticSiteID("");
                            }
                            String staticTimeStringValue = null;
                            int DurationTime = 0;
                            // An empty or non-numeric duration leaves DurationTime at 0, and 0 is
                            // sent.
                            try {
                                staticTimeStringValue = gatherTimeEdit.getText().toString();
                                DurationTime = Integer.parseInt(staticTimeStringValue);
                            } catch (Exception e) {
                            }
                            device.setRecDuration(DurationTime);
                        }

                        // Maps spinner position to the device's RINEX value: 0→2, 1→4, 2→8, and
                        // any other position→0; init and refreshStaticStatus apply the reverse
                        // mapping.
                        if (rinexFormatSpinner.getSelectedItemPosition() == 0) {
                            device.SetRinexFormat(2);
                        } else if (rinexFormatSpinner.getSelectedItemPosition() == 1) {
                            device.SetRinexFormat(4);
                        } else if (rinexFormatSpinner.getSelectedItemPosition() == 2) {
                            device.SetRinexFormat(8);
                        } else {
                            device.SetRinexFormat(0);
                        }

                        // Completion arrives as message 523 on messageHandler; the dialog below
                        // stays up until a handler case dismisses it.
                        app.getGnssService().GetDevProceduer().StartStatic(messageHandler);
                        startPending = true;
                        // A fresh start must not trigger the station-ID read done for sessions
                        // found already running in init.
                        siteIdQueryPending = false;
                        loadingDialog = new LoadingDialog(this, R.style.style_transparent_no_title);
                        loadingDialog.setTipText(R.string.public_tips_Dialog_loading);
                        loadingDialog.setCancelable(false);
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.show();
                    } else { //关闭静态
                        // startPending is cleared so later ticks no longer try to finish a start;
                        // message 524 dismisses the dialog.
                        app.getGnssService().GetDevProceduer().StopStatic(messageHandler);
                        startPending = false;
                        loadingDialog = new LoadingDialog(this, R.style.style_transparent_no_title);
                        loadingDialog.setTipText(R.string.public_tips_Dialog_loading);
                        loadingDialog.setCancelable(false);
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.show();
                    }
                }
                break;
        }
    }

    @Event({R.id.idTbSurveyAutoStatic})
    private void onClickToggleButtonAutoStart(View view) {
        // Only an uncheck while idle is acted on here; a checked state is applied when the next
        // start sends SetAutoStartStatic(isChecked()).
        GNSSService dataService = app.getGnssService();
        if (dataService == null || (!GNSSService.IsServiceStarted())) {
            // With no connection, any dialog still open is closed before the toast.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Toast.makeText(this, R.string.public_tips_not_connect, Toast.LENGTH_SHORT).show();
        } else {
            if (device != null && !device.IsStaticWorked()) {
                if (!autoStaticToggle.isChecked()) {
                    device.SetAutoStartStatic(false);
                    // Only DAVID devices get an immediate command; other types just keep the
                    // cleared flag on the device object.
                    if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
                        dataService.GetDevProceduer().SetStaticAutoStart(messageHandler);
                        loadingDialog = new LoadingDialog(this, R.style.style_transparent_no_title);
                        loadingDialog.setTipText(R.string.public_tips_Dialog_loading);
                        loadingDialog.setCancelable(false);
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.show();
                    }
                }
            }

        }
    }

    /**
     * 初始化
     */
    @Override protected void init() {
        // Input formats for the file name, cut-off and site ID fields are set first, before the
        // device values are written into them.
        fileNameEdit.setCoordinateType(5);
        fileNameEdit.setFormatMode(3);
        altitudeAngleEdit.setCoordinateType(6);
        altitudeAngleEdit.setFormatMode(3);
        siteIdEdit.setCoordinateType(5);
        siteIdEdit.setFormatMode(3);
        durationAdapter = new DurationAdapter();

        // The record duration row is only shown for NEORTK2, with its drop-down list and 1440 as
        // the starting text.
        if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
            surveyTimeLayout.setVisibility(View.VISIBLE);
            durationAdapter.setItems(recordDurationOptions);
            gatherTimeEdit.setAdapter(durationAdapter);
            gatherTimeEdit.setText("1440"); //目前写死1440
        } else {
            surveyTimeLayout.setVisibility(View.GONE);
        }

        getSupportActionBar().setTitle(R.string.title_activity_static_survey_text);

        device = app.getGnssService() != null ? app.getGnssService().GetDevice() : null;

        // Both branches select index 3 as the default; the connected branch further down may
        // replace it with the device's stored value.
        if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
            frequencyValues = getResources().getStringArray(R.array.gather_frequency);
            gatherFrequencyView.setDatas(frequencyValues);
            gatherFrequencyView.setSelection(3);
        } else {
            frequencyValues = getResources().getStringArray(R.array.gather_oscar_frequency);
            gatherFrequencyView.setDatas(frequencyValues);
            gatherFrequencyView.setSelection(3);
        }

        boolean isStaticWorked = false;
        //继续显示已启动的静态
        if (app.getGnssService() == null || (!GNSSService.IsServiceStarted())) {
            staticNameLayout.setVisibility(View.GONE);
            fileSizeLayout.setVisibility(View.GONE);
            lastTimeView.setVisibility(View.GONE);
            autoStaticLayout.setVisibility(View.GONE);
            startButton.setText(R.string.public_start);
            fileSizeEdit.setText("N/A");
            lastTimeView.setText("");
            setConfigEnabled(true);
        } else {
            // A session is taken as running when the host reports it, even if the local flag is
            // false; in that case the local flag is raised to match the host.
            startPending = false;
            if (device.IsStaticWorked() && device.GetHostStaticState()) {
                isStaticWorked = true;
            } else {
                if (device.GetHostStaticState()) {
                    device.SetStaticWorked(true);
                    isStaticWorked = true;
                }
            }
            if (isStaticWorked) {
                // DAVID devices with iParserFlag 1 hide the file name, size, auto-start and
                // station rows; other devices show them while recording.
                if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()
                        && device.iParserFlag == 1) {
                    staticNameLayout.setVisibility(View.GONE);
                    fileSizeLayout.setVisibility(View.GONE);
                    autoStaticLayout.setVisibility(View.GONE);
                    stationNameLayout.setVisibility(View.GONE);
                } else {
                    staticNameLayout.setVisibility(View.VISIBLE);
                    fileSizeLayout.setVisibility(View.VISIBLE);
                    autoStaticLayout.setVisibility(View.VISIBLE);
                    stationNameLayout.setVisibility(View.VISIBLE);

                }
                // Auto-start and RINEX format can't change during a session;
                // setConfigEnabled(false) locks the rest of the form.
                autoStaticLayout.setEnabled(false);
                autoStaticToggle.setEnabled(false);
                rinexFormatSpinner.setEnabled(false);

                lastTimeView.setVisibility(View.VISIBLE);
                fileNameEdit.setText(device.GetStaticFileName());
                autoStaticToggle.setChecked(device.GetAutoStartStatic());
                startButton.setText(R.string.public_stop);
                gatherTimeEdit.setText(String.valueOf(device.getRecDuration()));
                setConfigEnabled(false);
                startTime = device.GetStaticStartTime();
                // The station ID is read once the next message 6 arrives.
                siteIdQueryPending = true;

                // DAVID with iParserFlag 1 only shows the static "recording" text; other devices
                // request file info, whose replies start the refresh timer at message 6.
                if (device.iParserFlag == 1
                        && DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
                    String str = getString(R.string.static_survey_Recording);
                    lastTimeView.setText(str);
                } else {
                    app.getGnssService().GetDevProceduer().GetStaticFileInfo(messageHandler);
                }
            } else {
                // No session running: file rows are hidden and the form is editable; DAVID with
                // iParserFlag 1 also hides auto-start and station rows.
                staticNameLayout.setVisibility(View.GONE);
                fileSizeLayout.setVisibility(View.GONE);
                lastTimeView.setVisibility(View.GONE);
                if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()
                        && device.iParserFlag == 1) {
                    autoStaticLayout.setVisibility(View.GONE);
                    stationNameLayout.setVisibility(View.GONE);
                }
                startButton.setText(R.string.public_start);
                fileSizeEdit.setText("N/A");
                lastTimeView.setText("");
                setConfigEnabled(true);
            }

            float frq_hz = device.GetStaticFreq();
            // Exact float match of each entry's parsed value against the device value; if none
            // matches, the default index 3 stays selected.
            for (int i = 0; i < frequencyValues.length; i++) {
                if (parseFrequency(frequencyValues[i]) == frq_hz) {
                    gatherFrequencyView.setSelection(i);
                    break;
                }
            }

            altitudeAngleEdit.setText("" + device.GetCutOff());
            autoStaticToggle.setChecked(device.GetAutoStartStatic());
            siteIdEdit.setText(device.GetStaticSiteID());
        }

        // In base mode with startup type 1 the antenna type, height mode and height fields are
        // locked, after setConfigEnabled may have enabled them; refreshStaticStatus and case 524
        // repeat this lock.
        if (device != null && device.GetDevMode() == DeviceMode.BASE && device.GetDevBase().GetBaseStartupType() == 1) {
            AntennaFragment antennaFragment =
                    (AntennaFragment) getFragmentManager()
                            .findFragmentById(R.id.idFragmentAntenna);

            TextView antTypetv = (TextView) antennaFragment.getView().findViewById(R.id.idTvAntType);
            antTypetv.setEnabled(false);
            RadioButton v = (RadioButton) antennaFragment.getView().findViewById(R.id.idRbSurveyConfigVerticalHeight);
            v.setEnabled(false);
            RadioButton s = (RadioButton) antennaFragment.getView().findViewById(R.id.idRbSurveyConfigSlantHeight);
            s.setEnabled(false);
            RadioButton g = (RadioButton) antennaFragment.getView().findViewById(R.id.idRbSurveyConfigPoleHeight);
            g.setEnabled(false);
            EditText edit = (EditText) antennaFragment.getView().findViewById(R.id.idEtSurveyConfigAntennaHeight);
            edit.setEnabled(false);
        }
        // DAVID devices have no RINEX row; for others, with no device the spinner keeps its
        // default position, otherwise 2→0, 4→1, 8→2 and anything else→3.
        if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
            rinexFormatLayout.setVisibility(View.GONE);
        } else {
            String[] rinexformatValues =
                    getResources().getStringArray(R.array.create_oscar_rinex_format);
            rinexFormatLayout.setVisibility(View.VISIBLE);
            rinexFormatSpinner.setDatas(rinexformatValues);
            if (device == null) {
                // 未连接时保持默认选择
            } else if (device.GetRinexFormat() == 2) {
                rinexFormatSpinner.setSelection(0);
            } else if (device.GetRinexFormat() == 4) {
                rinexFormatSpinner.setSelection(1);
            } else if (device.GetRinexFormat() == 8) {
                rinexFormatSpinner.setSelection(2);
            } else {
                rinexFormatSpinner.setSelection(3);
            }
        }
    }

    @Override protected void onDestroy() {
        Log.d(logTag, "StaticSurveyActivity onDestroy!");
        // The timer is cancelled first so no further 4660 messages get posted; queued messages are
        // then removed and the service's UI handler is cleared.
        stopRecordingTimer();
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            GNSSService dataService = app.getGnssService();
            if (dataService != null) {
                dataService.GetDevProceduer().SetUIHandler(null);
            }
        }
        super.onDestroy();
    }

    /**
     * All device replies and timer ticks arrive here on the main thread, so the UI and the pending
     * flags are only changed on that thread.
     */
    @SuppressLint("HandlerLeak") private Handler messageHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Timer tick: redraws the status, then, if a start is pending and the file has
                // grown past 0 bytes, completes it; the station ID is sent when one was typed
                // (message 56 later closes the dialog), otherwise the dialog closes now.
                case 4660:
                    refreshStaticStatus();
                    if (startPending && device.GetStaticFileSize() > 0) {
                        startPending = false;
                        //启动静态完成，设置站名
                        String strID = siteIdEdit.getText().toString();
                        if (!strID.isEmpty()) {
                            device.SetStaticSiteID(strID);
                            app.getGnssService().GetDevProceduer().SetSiteID(messageHandler);
                        } else {
                            device.SetStaticSiteID("");

                            if (loadingDialog != null) {
                                loadingDialog.dismiss();//关闭
                                loadingDialog = null;
                            }

                        }
                    } else if (device.iParserFlag == 1
                            && DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {

                        if (loadingDialog != null) {
                            loadingDialog.dismiss();//关闭
                            loadingDialog = null;
                        }

                    }
                    break;
                case 523: {
                    /* 静态启动完成 */
                    boolean bSuccess = (msg.arg1 == 1);
                    if (bSuccess) {
                        // Both the local and host flags are raised, the session's start time is
                        // stamped in yyyy/MM/dd HH:mm:ss and stored on the device, and file info
                        // is requested.
                        device.SetStaticWorked(true);
                        device.SetHostStaticState(true);
                        startButton.setText(R.string.public_stop);
                        lastTimeView.setVisibility(View.VISIBLE);
                        autoStaticLayout.setEnabled(false);
                        autoStaticToggle.setEnabled(false);
                        rinexFormatSpinner.setEnabled(false);
                        device.SetStaticFileSize(0);

                        SimpleDateFormat format =
                                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        startTime = (format.format(new Date()));
                        device.SetStaticStartTime(startTime);
                        Toast.makeText(StaticSurveyActivity.this, R.string.static_survey_start_OK,
                                Toast.LENGTH_SHORT).show();
                        app.getGnssService().GetDevProceduer().GetStaticFileInfo(messageHandler);
                        setConfigEnabled(false);
                        //关闭启动静态Loading
                        if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                        }
                    } else {
                        // On failure the dialog closes, any timer stops and the form is editable
                        // again, but startPending stays true.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        stopRecordingTimer();
                        setConfigEnabled(true);
                        device.SetStaticWorked(false);
                        startButton.setText(R.string.public_start);
                        Toast.makeText(StaticSurveyActivity.this, R.string.static_survey_start_Failed,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 524: {
                    /* 静态停止完成 */
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    stopRecordingTimer();
                    boolean bSuccess = (msg.arg1 == 1);
                    if (bSuccess) {
                        device.SetStaticWorked(false);
                        device.SetHostStaticState(false);
                        autoStaticLayout.setEnabled(true);
                        autoStaticToggle.setEnabled(true);
                        rinexFormatSpinner.setEnabled(true);

                        startButton.setText(R.string.public_start);
                        setConfigEnabled(true);
                        Toast.makeText(StaticSurveyActivity.this, R.string.static_survey_stop_OK,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(StaticSurveyActivity.this, R.string.static_survey_stop_Failed,
                                Toast.LENGTH_SHORT).show();
                    }
                    /* 基站模式下天线设置保持不可编辑 */
                    if (device.GetDevMode() == DeviceMode.BASE && device.GetDevBase()
                            .GetBaseStartupType() == 1) {
                        AntennaFragment antennaFragment =
                                (AntennaFragment) getFragmentManager()
                                        .findFragmentById(R.id.idFragmentAntenna);

                        TextView antTypetv = (TextView) antennaFragment.getView().findViewById(R.id.idTvAntType);
                        antTypetv.setEnabled(false);
                        RadioButton v = (RadioButton) antennaFragment.getView().findViewById(R.id.idRbSurveyConfigVerticalHeight);
                        v.setEnabled(false);
                        RadioButton s = (RadioButton) antennaFragment.getView().findViewById(R.id.idRbSurveyConfigSlantHeight);
                        s.setEnabled(false);
                        RadioButton g = (RadioButton) antennaFragment.getView().findViewById(R.id.idRbSurveyConfigPoleHeight);
                        g.setEnabled(false);
                        EditText edit = (EditText) antennaFragment.getView().findViewById(R.id.idEtSurveyConfigAntennaHeight);
                        edit.setEnabled(false);
                    }
                    break;
                }
                // Starts the 3-second refresh timer; for devices other than DAVID with iParserFlag
                // 1 it also shows the file rows with the size set to 0.
                case 6: {
                    if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()
                            && device.iParserFlag == 1) {
                    } else {
                        staticNameLayout.setVisibility(View.VISIBLE);
                        fileSizeLayout.setVisibility(View.VISIBLE);

                        fileSizeEdit.setText("0");
                    }
                    startRecordingTimer();
                    timerStarted = true;
                    // The flag is cleared before the request, so the station ID is read only once
                    // per init.
                    if (siteIdQueryPending) {
                        siteIdQueryPending = false;
                        app.getGnssService().GetDevProceduer().GetStaticID(messageHandler);
                    }

                    break;
                }
                // Reply to the SetSiteID sent from the tick after a start; it closes the start
                // dialog and reports the result.
                case 56: {
                    //关闭设置Siteid的Loading
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (msg.arg1 == 1) {
                        Log.d(logTag, "Set StaticID Successfully!");
                        Toast.makeText(StaticSurveyActivity.this, R.string.static_survey_SiteID_OK,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d(logTag, "Set StaticID Failed!");
                        Toast.makeText(StaticSurveyActivity.this, R.string.static_survey_SiteID_Failed,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // On success the field shows the ID the device now holds; a failure leaves the
                // field unchanged.
                case 55: {
                    if (msg.arg1 == 1) {
                        siteIdEdit.setText(device.GetStaticSiteID());
                    }
                    break;
                }
                // Generic command result: closes the dialog and shows the sent-OK or sent-failed
                // toast.
                case 525: {
                    boolean success = msg.arg1 == 1;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (success) {
                        Toast.makeText(StaticSurveyActivity.this, R.string.Common_CMD_SendCMD_OK,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(StaticSurveyActivity.this, R.string.Common_CMD_SendCMD_FAILED,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Runs on every timer tick. It first detects a session that ended on the host, then redraws
     * the status fields from the device and SystemConfig.
     */
    private void refreshStaticStatus() {
        boolean isStaticWorked = false;

        // Host no longer recording: the flags are cleared and the controls re-enabled, but the
        // timer keeps ticking and only the text below shows the idle state.
        if (!device.GetHostStaticState()) {
            isStaticWorked = false;
            device.SetStaticWorked(false);
            device.SetHostStaticState(false);
            autoStaticLayout.setEnabled(true);
            autoStaticToggle.setEnabled(true);
            rinexFormatSpinner.setEnabled(true);

            startButton.setText(R.string.public_start);
            /* 基站模式下天线设置保持不可编辑 */
            if (device.GetDevMode() == DeviceMode.BASE && device.GetDevBase().GetBaseStartupType()
                    == 1) {
                AntennaFragment antennaFragment =
                        (AntennaFragment) getFragmentManager()
                                .findFragmentById(R.id.idFragmentAntenna);

                TextView antTypetv = (TextView) antennaFragment.getView().findViewById(R.id.idTvAntType);
                antTypetv.setEnabled(false);
                RadioButton v = (RadioButton) antennaFragment.getView().findViewById(R.id.idRbSurveyConfigVerticalHeight);
                v.setEnabled(false);
                RadioButton s = (RadioButton) antennaFragment.getView().findViewById(R.id.idRbSurveyConfigSlantHeight);
                s.setEnabled(false);
                RadioButton g = (RadioButton) antennaFragment.getView().findViewById(R.id.idRbSurveyConfigPoleHeight);
                g.setEnabled(false);
                EditText edit = (EditText) antennaFragment.getView().findViewById(R.id.idEtSurveyConfigAntennaHeight);
                edit.setEnabled(false);
            }
        }

        String size;
        int fileSize = device.GetStaticFileSize();
        // Scales by 1024: 1023 → "1023 Byte", 1536 → "1.50 KB", 3145728 → "3.000 MB";
        // Locale.ENGLISH keeps the decimal point a dot.
        if (fileSize < 1024) {
            size = String.format(Locale.ENGLISH, "%d Byte", fileSize);
        } else if (fileSize < 1024 * 1024) {
            size = String.format(Locale.ENGLISH, "%.2f KB", (float) (fileSize / 1024.0));
        } else {
            size = String.format(Locale.ENGLISH, "%.3f MB", (float) (fileSize / (1024.0 * 1024.0)));
        }

        fileSizeEdit.setText(size);

        String file = device.GetStaticFileName();

        fileNameEdit.setText(file);

        // Keeps the spinner in step with the device's stored format, with the same
        // value-to-position mapping as init.
        if (DeviceType.DAVID != DataSourceConfig.creatInist().getDeviceType()) {
            if (device.GetRinexFormat() == 2) {
                rinexFormatSpinner.setSelection(0);
            } else if (device.GetRinexFormat() == 4) {
                rinexFormatSpinner.setSelection(1);
            } else if (device.GetRinexFormat() == 8) {
                rinexFormatSpinner.setSelection(2);
            } else {
                rinexFormatSpinner.setSelection(3);
            }
        }

        final AntennaFragment antennaFragment =
                (AntennaFragment) getFragmentManager()
                        .findFragmentById(R.id.idFragmentAntenna);
        // The static antenna height type chooses the radio button (S → slant, G → pole, anything
        // else → vertical), and the field shows the static antenna height.
        if (antennaFragment != null) {
            View rootView = antennaFragment.getView();
            AntHeightType type =
                    SystemConfig.creatInist().getAntHeightType();
            type =
                    SystemConfig.creatInist().getStaticAntHeightType();
            if (type == AntHeightType.AHT_S) {
                RadioGroup radioGroup =
                        (RadioGroup) rootView.findViewById(R.id.idRgSurveyConfigType);
                radioGroup.check(R.id.idRbSurveyConfigSlantHeight);
            } else if (type == AntHeightType.AHT_G) {
                RadioGroup radioGroup =
                        (RadioGroup) rootView.findViewById(R.id.idRgSurveyConfigType);
                radioGroup.check(R.id.idRbSurveyConfigPoleHeight);
            } else {
                RadioGroup radioGroup =
                        (RadioGroup) rootView.findViewById(R.id.idRgSurveyConfigType);
                radioGroup.check(R.id.idRbSurveyConfigVerticalHeight);
            }
            EditText editText = (EditText) rootView.findViewById(R.id.idEtSurveyConfigAntennaHeight);
            editText.setText(
                    "" + SystemConfig.creatInist().getStaticAntHeight());
        }

        Log.d(logTag, "StaticSize: " + fileSize + " ,FileName:" + file);
        isStaticWorked = device.GetHostStaticState();
        if (isStaticWorked) {
            String str = getString(R.string.static_survey_Recording);
            // NEORTK2 adds the recorded minutes, for example "Recording 12 minutes" with the text
            // from string resources.
            if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
                int cfMinute = device.getRecCFRecording();
                str = str + " " + cfMinute + getString(R.string.static_survey_minutes);
            }

            // Over five ticks the suffix goes "", " .", " ..", " ...", then nothing as the counter
            // resets to 0, so with 3-second ticks the dots repeat every 15 seconds.
            int j = dotCount++;
            switch (j) {
                case 0:
                    str = str + "";
                    break;
                case 1:
                    str = str + " .";
                    break;
                case 2:
                    str = str + " ..";
                    break;
                case 3:
                    str = str + " ...";
                    break;
                default:
                    dotCount = 0;
                    break;
            }

            lastTimeView.setText(str);
        } else {
            // Host not recording: the status line is cleared.
            lastTimeView.setText("");
        }
    }

    /**
     * Entries containing "HZ" (any case) give the reciprocal of their number, e.g. "2Hz" → 0.5.
     * Other entries must contain "S" and give the number before it, e.g. "30S" → 30. A string with
     * neither makes substring throw, and a non-numeric prefix makes parseFloat throw.
     */
    private float parseFrequency(String str) {
        str = str.toUpperCase();
        int index = str.indexOf("HZ");
        float frequency;
        if (index > -1) {
            String sub = str.substring(0, index);
            frequency = 1f / Float.parseFloat(sub);
        } else {
            String sub = str.substring(0, str.indexOf("S"));
            frequency = Float.parseFloat(sub);
        }
        return frequency;
    }

    private void startRecordingTimer() {
        // Not scheduling after destroy keeps ticks from posting to an activity whose handler was
        // already cleared.
        if (isDestroyed()) {
            return;
        }
        // Any running timer is cancelled so two timers can't post ticks at once.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        dotCount = 0;
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override public void run() {
                messageHandler.sendEmptyMessage(4660);
            }
        };
        // Delay 0 gives an immediate first refresh, then one every 3000 ms; the task runs on the
        // timer's thread and only posts a message.
        timer.schedule(task, 0, 3000);
    }

    /**
     * Also blanks the status line, so a stopped session doesn't keep showing "recording".
     */
    private void stopRecordingTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        lastTimeView.setText("");
    }

    /**
     * Locks or unlocks the session settings, including the antenna fragment's type, height mode
     * and height fields, which it looks up each call and uses without a null check.
     */
    private void setConfigEnabled(boolean enable) {
        gatherFrequencyView.setEnabled(enable);
        altitudeAngleEdit.setEnabled(enable);
        siteIdEdit.setFocusable(enable);
        siteIdEdit.setEnabled(enable);
        rinexFormatSpinner.setEnabled(enable);

        final AntennaFragment antennaFragment =
                (AntennaFragment) getFragmentManager()
                        .findFragmentById(R.id.idFragmentAntenna);
        TextView antTypetv = (TextView) antennaFragment.getView().findViewById(R.id.idTvAntType);
        antTypetv.setEnabled(enable);
        RadioButton v = (RadioButton) antennaFragment.getView().findViewById(R.id.idRbSurveyConfigVerticalHeight);
        v.setEnabled(enable);
        RadioButton s = (RadioButton) antennaFragment.getView().findViewById(R.id.idRbSurveyConfigSlantHeight);
        s.setEnabled(enable);
        RadioButton g = (RadioButton) antennaFragment.getView().findViewById(R.id.idRbSurveyConfigPoleHeight);
        g.setEnabled(enable);
        EditText edit = (EditText) antennaFragment.getView().findViewById(R.id.idEtSurveyConfigAntennaHeight);
        edit.setEnabled(enable);

        // Gives focus to the start button so no disabled field keeps it.
        startButton.requestFocus();
    }

    /**
     * Choices offered in the NEORTK2 duration drop-down; the first entry matches the default text
     * init writes.
     */
    final static private String[] recordDurationOptions =
            { "1440", "720", "360", "160", "60", "30", "15", "10", "5", "1" };

    /**
     * Plain list adapter for the duration drop-down that holds a copy of the strings passed to
     * setItems.
     */
    class DurationAdapter extends BaseAdapter {

        private List<String> items = new ArrayList<String>();

        /**
         * Replaces the current list with the array's entries in order; duplicates are kept.
         */
        public void setItems(String[] items) {
            if (this.items == null) {
                this.items = new ArrayList<String>();
            }
            this.items.clear();
            for (String item : items) {
                this.items.add(item);
            }
        }

        @Override public int getCount() {
            return items.size();
        }

        @Override public Object getItem(int position) {
            return items.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new 20-size TextView for each row without reusing convertView; a position past
         * the end of the list returns null.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(StaticSurveyActivity.this);
            if ((items == null) || (position >= items.size())) {
                return null;
            }
            textView.setText(items.get(position));
            textView.setTextSize(20);
            return textView;
        }
    }
}
