package com.galvevex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import androidx.recyclerview.widget.RecyclerView;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvevex.application.TBDApplication;
import com.galvevex.tbd.R;
import com.galvevex.tbd.TBDActivity;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.TestStorage;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.gps.GNSSService;
import com.garrobex.io.StreamType;

import standin.GnssReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Issue 5 job 1: connect and disconnect the receiver from DeviceConnectActivity, reached from the Device tab;
 * the main screen's status bar follows.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectTest {
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private ServiceController<GNSSService> service;
    private GnssReceiver rx;
    private static final String MAC = "00:11:22:33:AA:BB";
    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    @Before
    public void setUp() throws Exception {
        TestStorage.fresh();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), GNSSService.class);
        service = Robolectric.buildService(GNSSService.class, bind).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
                service.get().onBind(bind));
    }

    @After
    public void tearDown() {
        for (int i = screens.size() - 1; i >= 0; i--)
            screens.get(i).pause().stop().destroy();
        service.destroy();
        if (rx != null)
            rx.stop();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** Hands what the screens started (GNSSService.START / STOP) to the service, as Android does. */
    private void deliverServiceIntents() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            if (i.getAction() != null)          // (Robolectric also lists the bindService intent)
                service.withIntent(i).startCommand(0, 1);
    }

    private static void await(String what, long ms, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void davidOverBluetoothPickedFromThePairedListConnects() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice paired = adapter.getRemoteDevice(MAC);
        shadowOf(paired).setName("RX316");
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(paired)));
        // Robolectric hands out one socket: the one GNSSBluetooth will connect to the receiver stand-in
        BluetoothSocket s = paired.createRfcommSocketToServiceRecord(SPP);
        ShadowBluetoothSocket sh = shadowOf(s);
        rx = new GnssReceiver(GnssReceiver.Model.DAVID, MAC, sh.getOutputStreamSink(), sh.getInputStreamFeeder());
        rx.setPosition(47.3769, 8.5417, 408.25);
        rx.start(true);

        TBDApplication app = (TBDApplication) RuntimeEnvironment.getApplication();
        TBDActivity main = open(TBDActivity.class, new Intent(app, TBDActivity.class));
        main.findViewById(R.id.idTvBarConnect).performClick();                 // the status bar's connect button
        Intent next = shadowOf(main).getNextStartedActivity();
        while (!next.getComponent().getClassName().equals(DeviceConnectActivity.class.getName()))
            next = shadowOf(main).getNextStartedActivity();
        DeviceConnectActivity connect = open(DeviceConnectActivity.class, next);
        connect.findViewById(R.id.idTvDeviceConnectBluetooth).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(connect).getNextStartedActivityForResult();
        assertEquals(DataSourceBluetoothActivity.class.getName(), pick.intent.getComponent().getClassName());
        DataSourceBluetoothActivity bt = open(DataSourceBluetoothActivity.class, pick.intent);
        RecyclerView list = bt.findViewById(R.id.idLvPairedBluetoothList);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.idBluetoothItem).performClick();
        assertTrue(bt.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bt).getResultCode());
        assertEquals("RX316", shadowOf(bt).getResultIntent().getStringExtra("key"));
        shadowOf(connect).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(bt).getResultIntent());
        assertEquals("RX316", ((TextView) connect.findViewById(R.id.idTvDeviceConnectBluetooth)).getText().toString());

        ((SpinnerView) connect.findViewById(R.id.idSpDeviceConnectDeviceType)).setSelection(DeviceType.DAVID.ordinal());
        ((SpinnerView) connect.findViewById(R.id.idSpDeviceConnectStreamType)).setSelection(StreamType.BLUETOOTH.ordinal());
        connect.findViewById(R.id.idBtnDeviceConnect).performClick();
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        deliverServiceIntents();
        await("the handshake", 10000, () -> !progress.isShowing() && GNSSService.IsServiceStarted());
        assertEquals(MAC, DataSourceConfig.creatInist().getRealBTAdd());
        assertEquals("BX316", service.get().GetDevice().GetDevType());
        TextView status = main.findViewById(R.id.idTvBarSinglePointUntie);
        await("the status bar to show the solution", 5000, () -> status.getVisibility() == View.VISIBLE
                && main.getString(SolutionStatus.SINGLE.getNameResId()).contentEquals(status.getText()));
    }

    @Test
    public void demoConnectFromTheDeviceTabThenDisconnect() throws Exception {
        TBDApplication app = (TBDApplication) RuntimeEnvironment.getApplication();
        TBDActivity main = open(TBDActivity.class, new Intent(app, TBDActivity.class));
        shadowOf(main).getNextStartedActivity();                 // ProjectManage (no project yet)
        main.findViewById(R.id.idTvDeviceDeviceConnect).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceConnectActivity.class.getName(), next.getComponent().getClassName());

        DeviceConnectActivity connect = open(DeviceConnectActivity.class, next);
        ((SpinnerView) connect.findViewById(R.id.idSpDeviceConnectDeviceType)).setSelection(DeviceType.SIMULATE.ordinal());
        ((SpinnerView) connect.findViewById(R.id.idSpDeviceConnectStreamType)).setSelection(StreamType.DEMO.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, connect.findViewById(R.id.idLlDeviceConnectDemo).getVisibility());
        ((EditTextWithDel) connect.findViewById(R.id.idEtDeviceConnectDemoLat)).setText("31.2304");
        ((EditTextWithDel) connect.findViewById(R.id.idEtDeviceConnectDemoLon)).setText("121.4737");
        ((EditTextWithDel) connect.findViewById(R.id.idEtDeviceConnectDemoHeight)).setText("12.5");
        Button button = connect.findViewById(R.id.idBtnDeviceConnect);
        button.performClick();
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        deliverServiceIntents();

        await("the connect progress to end", 5000, () -> !progress.isShowing() && GNSSService.IsServiceStarted());
        assertEquals(DeviceType.SIMULATE, DataSourceConfig.creatInist().getDeviceType());
        assertEquals(StreamType.DEMO, DataSourceConfig.creatInist().getStreamType());
        assertEquals(connect.getString(R.string.device_connect_disconnect), button.getText().toString());
        TextView status = main.findViewById(R.id.idTvBarSinglePointUntie);
        await("the status bar to show the fix", 5000, () -> status.getVisibility() == View.VISIBLE
                && main.getString(SolutionStatus.FIX.getNameResId()).contentEquals(status.getText()));
        assertEquals(31.2304, service.get().getGNSS().getPos().getLat(), 1e-7);
        assertEquals(121.4737, service.get().getGNSS().getPos().getLon(), 1e-7);

        button.performClick();
        deliverServiceIntents();
        assertFalse(GNSSService.IsServiceStarted());
        assertEquals(connect.getString(R.string.device_connect_connect), button.getText().toString());
        TextView bar = main.findViewById(R.id.idTvBarConnect);
        await("the status bar to show disconnected", 3000, () -> bar.getVisibility() == View.VISIBLE
                && main.getString(R.string.navigation_bar_disconnect).contentEquals(bar.getText()));
        assertTrue(status.getVisibility() != View.VISIBLE);
    }
}
