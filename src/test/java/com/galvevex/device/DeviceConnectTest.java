/*
 * Drives DeviceConnectActivity under Robolectric, choosing the device and stream type by enum
 * ordinal on its spinners, then pressing the single connect button, whose caption flips between
 * connect and disconnect. After each press the main looper is advanced and service intents are
 * delivered. The test then waits for the progress dialog to close and checks GNSSService, the
 * saved DataSourceConfig and the main screen's status bar. The Bluetooth test first makes a
 * connect fail, then picks a paired device on DataSourceBluetoothActivity and feeds its result
 * back.
 */
package com.galvevex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvevex.tbd.R;
import com.galvevex.tbd.TBDActivity;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.gps.GNSSService;
import com.garrobex.io.StreamType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;

import standin.GnssReceiver;

/**
 * Connect and disconnect the receiver from DeviceConnectActivity (reached from the Device tab or
 * the status bar), the Bluetooth receiver picked on DataSourceBluetoothActivity; the main screen's status bar follows.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectTest extends DeviceScreens {

    @Test
    public void demoConnectFromTheDeviceTabThenDisconnect() throws Exception {
        TBDActivity main = openMain();
        main.findViewById(R.id.idTvDeviceDeviceConnect).performClick();
        DeviceConnectActivity connect = next(main, DeviceConnectActivity.class);
        ((SpinnerView) connect.findViewById(R.id.idSpDeviceConnectDeviceType)).setSelection(DeviceType.SIMULATE.ordinal());
        ((SpinnerView) connect.findViewById(R.id.idSpDeviceConnectStreamType)).setSelection(StreamType.DEMO.ordinal());
        // Runs the work queued by the spinner selections, so the demo position panel is visible
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, connect.findViewById(R.id.idLlDeviceConnectDemo).getVisibility());
        ((EditTextWithDel) connect.findViewById(R.id.idEtDeviceConnectDemoLat)).setText("31.2304");
        ((EditTextWithDel) connect.findViewById(R.id.idEtDeviceConnectDemoLon)).setText("121.4737");
        ((EditTextWithDel) connect.findViewById(R.id.idEtDeviceConnectDemoHeight)).setText("12.5");
        Button button = connect.findViewById(R.id.idBtnDeviceConnect);
        button.performClick();
        // The progress dialog appears as soon as connect is pressed, before the service has
        // started.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Advances the main clock so the connect step queued after the click runs, then delivers
        // the service intents it produced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        deliverServiceIntents();

        await("the connect progress to end", 5000, () -> !progress.isShowing() && GNSSService.IsServiceStarted());
        // A successful connect saves the chosen device and stream type in DataSourceConfig.
        assertEquals(DeviceType.SIMULATE, DataSourceConfig.creatInist().getDeviceType());
        assertEquals(StreamType.DEMO, DataSourceConfig.creatInist().getStreamType());
        assertEquals(connect.getString(R.string.device_connect_disconnect), button.getText().toString());
        TextView status = main.findViewById(R.id.idTvBarSinglePointUntie);
        // In demo mode the status bar shows the FIX label, and the reported position is the one
        // typed into the demo fields.
        await("the status bar to show the fix", 5000, () -> status.getVisibility() == View.VISIBLE
                && main.getString(SolutionStatus.FIX.getNameResId()).contentEquals(status.getText()));
        assertEquals(31.2304, service.get().getGNSS().getPos().getLat(), 1e-7);
        assertEquals(121.4737, service.get().getGNSS().getPos().getLon(), 1e-7);

        button.performClick();
        deliverServiceIntents();
        // Disconnect stops GNSSService at once, and the button returns to its connect caption.
        assertFalse(GNSSService.IsServiceStarted());
        assertEquals(connect.getString(R.string.device_connect_connect), button.getText().toString());
        TextView bar = main.findViewById(R.id.idTvBarConnect);
        await("the status bar to show disconnected", 3000, () -> bar.getVisibility() == View.VISIBLE
                && main.getString(R.string.navigation_bar_disconnect).contentEquals(bar.getText()));
        // Once disconnected, the solution label leaves the status bar and the connect label shows
        // instead.
        assertTrue(status.getVisibility() != View.VISIBLE);
    }

    @Test
    public void davidOverBluetoothPickedFromThePairedListConnects() throws Exception {
        // The type given here is replaced by the DAVID chosen on the spinner; only the model
        // decides what the receiver sends.
        receiver(DeviceType.NMEA, GnssReceiver.Model.DAVID);      // (the type is chosen on the screen below)
        // Clears any stored Bluetooth name and address before the test sets them.
        DataSourceConfig.creatInist().setBluetooth("", "");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice paired = adapter.getRemoteDevice(MAC);
        shadowOf(paired).setName("RX316");
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
        // The adapter reports this one bonded device, named RX316, at MAC; the picker's list is
        // built from it.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(paired)));
        rx.setPosition(47.3769, 8.5417, 408.25);
        rx.start(true);

        TBDActivity main = openMain();
        main.findViewById(R.id.idTvBarConnect).performClick();                 // the status bar's connect button
        DeviceConnectActivity connect = next(main, DeviceConnectActivity.class);
        ((SpinnerView) connect.findViewById(R.id.idSpDeviceConnectDeviceType)).setSelection(DeviceType.DAVID.ordinal());
        ((SpinnerView) connect.findViewById(R.id.idSpDeviceConnectStreamType)).setSelection(StreamType.BLUETOOTH.ordinal());

        // a malformed stored address: the connect fails, the service stops and the screen is back where it started
        DataSourceConfig.creatInist().setBluetooth("RX316", "00:11:22:33:4G:ZZ");
        Button button = connect.findViewById(R.id.idBtnDeviceConnect);
        // Connect with the malformed address set above.
        button.performClick();
        Dialog failing = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        deliverServiceIntents();
        await("the failed connect", 5000, () -> !failing.isShowing());
        // A second delivery processes the intents sent when the failed connect stops the service.
        deliverServiceIntents();
        assertFalse(GNSSService.IsServiceStarted());
        assertEquals(connect.getString(R.string.device_connect_connect), button.getText().toString());

        connect.findViewById(R.id.idTvDeviceConnectBluetooth).performClick();
        // Tapping the Bluetooth field starts the picker for result.
        ShadowActivity.IntentForResult pick = shadowOf(connect).getNextStartedActivityForResult();
        assertEquals(DataSourceBluetoothActivity.class.getName(), pick.intent.getComponent().getClassName());
        DataSourceBluetoothActivity bt = open(DataSourceBluetoothActivity.class, pick.intent);
        RecyclerView list = bt.findViewById(R.id.idLvPairedBluetoothList);
        // Laid out so the RecyclerView creates the view for row 0.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.idBluetoothItem).performClick();
        assertTrue(bt.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bt).getResultCode());
        // The picker returns the chosen device's name under the extra "key".
        assertEquals("RX316", shadowOf(bt).getResultIntent().getStringExtra("key"));
        shadowOf(connect).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(bt).getResultIntent());
        // The connect screen then shows the picked name in its Bluetooth field.
        assertEquals("RX316", ((TextView) connect.findViewById(R.id.idTvDeviceConnectBluetooth)).getText().toString());

        button.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        deliverServiceIntents();
        await("the handshake", 10000, () -> !progress.isShowing() && GNSSService.IsServiceStarted());
        // After connecting by name, the config holds the real address of the paired device.
        assertEquals(MAC, DataSourceConfig.creatInist().getRealBTAdd());
        // The device type string reported after the handshake.
        assertEquals("BX316", service.get().GetDevice().GetDevType());
        TextView status = main.findViewById(R.id.idTvBarSinglePointUntie);
        // The status bar shows the SINGLE solution label for this receiver's position.
        await("the status bar to show the solution", 5000, () -> status.getVisibility() == View.VISIBLE
                && main.getString(SolutionStatus.SINGLE.getNameResId()).contentEquals(status.getText()));
    }
}
