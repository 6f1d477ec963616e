/*
 * Lets the user pick a receiver type and data stream, then starts or stops GNSSService with them.
 * init fills both spinners, preselects the values saved in DataSourceConfig, shows the Bluetooth
 * or demo-position panel for the stream, and sets the button from whether the service is already
 * running. connect saves the choices into DataSourceConfig, posts an EventAntChange, opens a
 * progress dialog and starts the service 100 ms later; disconnect stops it and clears the dialog.
 * EventConNotify events arrive on the main thread, and onMSGEvent locks or unlocks the spinners
 * from them. Spinner positions are read back through DeviceType.values() and StreamType.values(),
 * so each entries list must follow its enum's order.
 */
package com.galvevex.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.DeviceType;
import com.garrobex.eventbus.EventAntChange;
import com.garrobex.eventbus.EventConNotify;
import com.garrobex.gps.GNSSService;
import com.garrobex.io.StreamType;
import com.garrobex.utils.AndroidUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设备连接：选择设备类型、数据流（蓝牙/USB/模拟）、蓝牙接收机或模拟位置，启动/停止 GNSSService
 */
@ContentView(R.layout.layout_activity_device_connect)
public class DeviceConnectActivity extends BaseActivity {

    /**
     * Request code for DataSourceBluetoothActivity; onActivityResult matches it to refresh the
     * receiver name.
     */
    private static final int REQUEST_BLUETOOTH = 1;

    @ViewInject(R.id.idSpDeviceConnectDeviceType)
    SpinnerView deviceTypeSpinner;
    @ViewInject(R.id.idSpDeviceConnectStreamType)
    SpinnerView streamTypeSpinner;
    @ViewInject(R.id.idLlDeviceConnectBluetooth)
    LinearLayout bluetoothLayout;
    @ViewInject(R.id.idTvDeviceConnectBluetooth)
    TextView bluetoothText;
    @ViewInject(R.id.idLlDeviceConnectDemo)
    LinearLayout demoLayout;
    @ViewInject(R.id.idEtDeviceConnectDemoLat)
    EditTextWithDel demoLatEdit;
    @ViewInject(R.id.idEtDeviceConnectDemoLon)
    EditTextWithDel demoLonEdit;
    @ViewInject(R.id.idEtDeviceConnectDemoHeight)
    EditTextWithDel demoHeightEdit;
    @ViewInject(R.id.idBtnDeviceConnect)
    Button connectButton;

    /**
     * Spinner position p maps to deviceTypes[p], the reverse of setSelection(ordinal()) in init.
     */
    private final DeviceType[] deviceTypes = DeviceType.values();
    private final StreamType[] streamTypes = StreamType.values();

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_device_connect_text);

        DataSourceConfig config = DataSourceConfig.creatInist();

        deviceTypeSpinner.setDatas(DeviceType.getEntries(getResources()));
        deviceTypeSpinner.setSelection(config.getDeviceType().ordinal());

        streamTypeSpinner.setDatas(StreamType.getEntries(getResources()));
        streamTypeSpinner.setSelection(config.getStreamType().ordinal());
        // Switching the stream only changes which panel is visible; nothing is saved until
        // connect.
        streamTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showStreamOptions(streamTypes[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Applies the panel for the saved stream directly, so the first layout does not depend on
        // the listener firing.
        showStreamOptions(config.getStreamType());

        showBluetoothName();

        // The demo fields start from the last saved demo position; the height uses Locale.ENGLISH
        // so the decimal separator is a dot on every device locale.
        demoLatEdit.setCoordinateType(1);
        demoLatEdit.setFormatMode(0);
        demoLatEdit.setValue(config.getStreamLat());
        demoLonEdit.setCoordinateType(2);
        demoLonEdit.setFormatMode(0);
        demoLonEdit.setValue(config.getStreamLng());
        demoHeightEdit.setCoordinateType(5);
        demoHeightEdit.setFormatMode(3);
        demoHeightEdit.setText(String.format(Locale.ENGLISH, "%.4f", config.getStreamHeight()));

        // If the service is still running from an earlier visit, the button offers disconnect and
        // both spinners stay locked.
        showConnected(GNSSService.IsServiceStarted());

        // The guard stops a second registration, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    private void showStreamOptions(StreamType streamType) {
        // At most one panel is visible; stream types other than Bluetooth and demo hide both.
        bluetoothLayout.setVisibility(streamType == StreamType.BLUETOOTH ? View.VISIBLE : View.GONE);
        demoLayout.setVisibility(streamType == StreamType.DEMO ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether a receiver is chosen depends on getRealBTAdd, not on the name; the shown name drops
     * the last "_" and everything after it, so a stored "Rover_A1" displays as "Rover".
     */
    private void showBluetoothName() {
        String bluetooth = DataSourceConfig.creatInist().getBluetooth();
        if (DataSourceConfig.creatInist().getRealBTAdd().isEmpty()) {
            bluetoothText.setText("");
        } else {
            bluetoothText.setText(bluetooth.substring(0, bluetooth.lastIndexOf("_")));
        }
    }

    /**
     * While connected the spinners are disabled, so device and stream cannot change under a
     * running service.
     */
    private void showConnected(boolean connected) {
        connectButton.setText(connected ? R.string.device_connect_disconnect : R.string.device_connect_connect);
        deviceTypeSpinner.setEnabled(!connected);
        streamTypeSpinner.setEnabled(!connected);
    }

    @Event({R.id.idTvDeviceConnectBluetooth, R.id.idBtnDeviceConnect})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.idTvDeviceConnectBluetooth:
                startActivityForResult(new Intent(this, DataSourceBluetoothActivity.class), REQUEST_BLUETOOTH);
                break;
            case R.id.idBtnDeviceConnect:
                // The button decides from the live service state, not from its own label.
                if (GNSSService.IsServiceStarted()) {
                    disconnect();
                } else {
                    connect();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the label as it was.
        if (requestCode == REQUEST_BLUETOOTH && resultCode == RESULT_OK) {
            // DataSourceBluetoothActivity 已经写入 DataSourceConfig.setBluetooth(name, mac)
            showBluetoothName();
        }
    }

    private void connect() {
        DeviceType deviceType = deviceTypes[deviceTypeSpinner.getSelectedItemPosition()];
        StreamType streamType = streamTypes[streamTypeSpinner.getSelectedItemPosition()];
        DataSourceConfig config = DataSourceConfig.creatInist();

        // A Bluetooth stream with no chosen receiver stops here, before any setting is saved.
        if (streamType == StreamType.BLUETOOTH && config.getRealBTAdd().isEmpty()) {
            AndroidUtil.SoundToast(this, R.string.device_connect_bluetooth_empty);
            return;
        }

        // 保存连接参数
        config.setDeviceType(deviceType);
        config.setStreamType(streamType);
        // Demo coordinates are saved only for the demo stream; other streams keep the previously
        // stored ones.
        if (streamType == StreamType.DEMO) {
            config.setStreamLat(demoLatEdit.getValue());
            config.setStreamLng(demoLonEdit.getValue());
            config.setStreamHgt(demoHeightEdit.getValue());
        }
        // NEORTK2 sets the antenna type to "OSCAR" in SystemConfig before the antenna event below
        // is posted.
        if (deviceType == DeviceType.NEORTK2) {
            SystemConfig.creatInist().setAntType("OSCAR");
        }
        // Subscribers learn that antenna settings may have changed; bSendTil is false on this
        // path.
        EventAntChange antChange = new EventAntChange();
        antChange.bSendTil = false;
        EventBus.getDefault().post(antChange);

        // Third argument of ProgressDialogHelper: 3 by default, 1 for NMEA and SIMULATE.
        int iMax = 3;
        // Reset on each connect; only an NMEA device whose stored Bluetooth name lacks the "11352"
        // prefix sets it true, and that path also shows the limited-use toast.
        app.autoSave = false;
        if (deviceType == DeviceType.NMEA) {
            String sNMEAName = config.getBluetooth();
            if (!sNMEAName.startsWith("11352")) {
                Toast.makeText(this, R.string.device_connect_nmea_limited, Toast.LENGTH_LONG).show();
                app.autoSave = true;
            }
            iMax = 1;
        } else if (deviceType == DeviceType.SIMULATE) {
            iMax = 1;
        }

        final Intent serviceIntent = new Intent(GNSSService.ACTION_START);
        serviceIntent.setClass(this, GNSSService.class);
        // progressDialog is the BaseActivity field; its cancel button runs cancelConnectListener,
        // which disconnects.
        progressDialog = new ProgressDialogHelper(this,
                getString(streamType == StreamType.BLUETOOTH ? R.string.data_source_data_btbind : R.string.data_source_data_Link),
                iMax, cancelConnectListener);
        // The screen shows connected before the service has started; a failure notice in
        // onMSGEvent turns it back.
        showConnected(true);
        // 延迟启动
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startService(serviceIntent);
            }
        }, 100);
    }

    private void disconnect() {
        stopGnssService();
        // Dismissing and nulling lets a later connect create a fresh dialog; disconnect also works
        // when no dialog is pending.
        if (progressDialog != null) {
            progressDialog.dismissProgress();
            progressDialog = null;
        }
        showConnected(false);
    }

    /**
     * Cancel handler for the connect progress dialog.
     */
    private DialogInterface.OnClickListener cancelConnectListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            disconnect();
        }
    };

    /**
     * 连接过程的进度由 BaseActivity 处理，这里只更新按钮状态
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMSGEvent(EventConNotify event) {
        // BaseActivity handles the connection progress first; this override only adjusts the
        // button and spinners.
        super.onMSGEvent(event);
        switch (event.GetID()) {
            case 1:
            case 2:
            case 4:
                // Events 1, 2 and 4 unlock the screen unless their argument is 1.
                if (event.GetArg() != 1) {
                    showConnected(false);
                }
                break;
            case 3:
                // Event 3 sets the state from its argument: 1 means connected, anything else
                // disconnected.
                showConnected(event.GetArg() == 1);
                break;
            default:
                break;
        }
    }
}
