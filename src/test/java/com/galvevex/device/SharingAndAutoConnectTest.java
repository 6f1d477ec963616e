/*
 * Exercises three ways the app gets a position or a receiver connection. The first test turns
 * location sharing on in the settings screen and points the data source at the DEMO stream. It
 * wraps the service's LocationManager binder before connecting, then checks both the shared GGA
 * file and the locations handed to the test provider. The other two tests reach a connected
 * NEORTK2 receiver without the connect screen: once through start-up auto-connect of the stored
 * receiver, once through an NFC tag intent delivered to the main screen. After the tag connection,
 * the data source and antenna settings are checked.
 */
package com.galvevex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.galvevex.project.SoftwareSettingsActivity;
import com.galvevex.tbd.R;
import com.galvevex.tbd.TBDActivity;
import com.galvevex.tbd.WelcomeActivity;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.gps.GNSSService;
import com.garrobex.io.StreamType;
import com.garrobex.utils.TBDUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.GnssReceiver;

/**
 * Location sharing switched on in the software settings (the shared GGA file from the DEMO
 * stream, and the position handed to the LocationManager's mock (test) provider), the start-up auto-connect of a
 * stored NEORTK2 Bluetooth receiver (the stand-in), and the NFC quick-connect from the receiver's tag.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingAndAutoConnectTest extends DeviceScreens {

    @Test
    public void locationSharingWritesTheGgaFile() throws Exception {
        SoftwareSettingsActivity settings = open(SoftwareSettingsActivity.class, new Intent(app, SoftwareSettingsActivity.class));
        // One click toggles sharing on, and the assert right after shows the setting is already in
        // SystemConfig.
        settings.findViewById(R.id.idCbSettingsLocationSharing).performClick();
        assertTrue(SystemConfig.creatInist().getLocationSharing());

        DataSourceConfig c = DataSourceConfig.creatInist();
        c.setDeviceType(DeviceType.SIMULATE);
        c.setStreamType(StreamType.DEMO);
        c.setStreamLat(-33.8568);
        c.setStreamLng(151.2153);
        c.setStreamHgt(4.0);
        // The proxy must be in place before connect(); otherwise locations the service reports
        // early would bypass it.
        List<Location> mocked = mockLocations();
        connect();

        File gga = new File(TBDUtils.getRTKShareGGADirectory(), "GGA.txt");
        // 33.8568 S = 33 deg 51.408 min, 151.2153 E = 151 deg 12.918 min
        await("the shared GGA", 10000, () -> read(gga).matches("(?s).*\\$GPGGA,[0-9.]+,3351\\.40[78]\\d,S,15112\\.91[78]\\d,E,.*"));
        await("the mock location", 5000, () -> !mocked.isEmpty());
        // The last recorded fix is taken, since several may have been handed over before the wait
        // ended.
        Location fix = mocked.get(mocked.size() - 1);
        assertEquals(LocationManager.GPS_PROVIDER, fix.getProvider());
        assertEquals(-33.8568, fix.getLatitude(), 1e-6);
        assertEquals(151.2153, fix.getLongitude(), 1e-6);
    }

    /** What the service hands to the test provider of its LocationManager (Robolectric keeps no test providers). */
    private List<Location> mockLocations() throws Exception {
        // A copy-on-write list lets the test read entries while the proxy appends them from
        // whatever thread the service uses.
        List<Location> mocked = new CopyOnWriteArrayList<>();
        LocationManager lm = (LocationManager) service.get().getSystemService(Context.LOCATION_SERVICE);
        // mService is the platform ILocationManager that the manager calls into; it is kept so
        // that every call still reaches it.
        Object platform = ReflectionHelpers.getField(lm, "mService");
        Class<?> api = Class.forName("android.location.ILocationManager");
        // A dynamic proxy on the ILocationManager interface takes its place. Each
        // setTestProviderLocation call is recorded, with args[1] as the Location, and every call,
        // recorded or not, is forwarded to the kept object.
        ReflectionHelpers.setField(lm, "mService", Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api},
                (proxy, m, args) -> {
                    if (m.getName().equals("setTestProviderLocation"))
                        mocked.add((Location) args[1]);
                    return m.invoke(platform, args);
                }));
        return mocked;
    }

    @Test
    public void storedNeortk2ReceiverIsConnectedAtStartUp() throws Exception {
        // No connect() here: the connection has to come from the start-up path of the main screen
        // for the receiver set up by receiver(...).
        receiver(DeviceType.NEORTK2, GnssReceiver.Model.NEORTK2);
        rx.setPosition(31.2304, 121.4737, 12.5);
        rx.start(true);
        TBDActivity main = openMain();
        // Delivers the service intents the main screen has sent, so the service starts within the
        // test.
        deliverServiceIntents();
        // The connection counts as done only when the service runs and its device reports the type
        // OSCAR.
        await("the connection", 10000, () -> GNSSService.IsServiceStarted()
                && "OSCAR".equals(service.get().GetDevice().GetDevType()));
        TextView status = main.findViewById(R.id.idTvBarSinglePointUntie);
        // The status bar must be visible and show exactly the localized name of the SINGLE
        // solution status.
        await("the status bar to show the solution", 8000, () -> status.getVisibility() == View.VISIBLE
                && main.getString(SolutionStatus.SINGLE.getNameResId()).contentEquals(status.getText()));
    }

    @Test
    public void receiverTagConnectsItAndItsAntennaIsTaken() throws Exception {
        WelcomeActivity.initAppData(app);                                 // the seed antennas (OSCAR)
        receiver(DeviceType.NEORTK2, GnssReceiver.Model.NEORTK2);
        rx.start(true);
        // The data source is first set to values other than the tag's, so the asserts at the end
        // show that the tag replaced them.
        DataSourceConfig c = DataSourceConfig.creatInist();
        c.setDeviceType(DeviceType.SIMULATE);                             // the tag sets type, stream and address
        c.setStreamType(StreamType.DEMO);
        c.setBluetooth("", "");
        // A 1.8 m pole: the 1.895 expected at the end is this height plus 0.095 m for the OSCAR
        // antenna chosen from the seeded antennas.
        SystemConfig.creatInist().setAntHeight(1.8f);
        TBDActivity main = openMain();

        // the receiver's NFC tag (MifareUltralight), read while the main screen is open: "<model>::<BT name>::<BT address>"
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[]{1, 2, 3, 4}),
                ClassParameter.from(int[].class, new int[]{9}),                  // TagTechnology.MIFARE_ULTRALIGHT
                ClassParameter.from(Bundle[].class, new Bundle[]{new Bundle()}), ClassParameter.from(long.class, 0L));
        // The payload is a single text/plain MIME record in UTF-8.
        NdefMessage ndef = new NdefMessage(NdefRecord.createMime("text/plain",
                ("NEORTK2::RX::" + MAC).getBytes(StandardCharsets.UTF_8)));
        // onNewIntent is called directly with both the tag and the NDEF messages, the extras an
        // NDEF_DISCOVERED intent carries.
        main.onNewIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{ndef}));
        // Lets the main looper run for 200 ms so that the work the intent posted is done before
        // the service intents are delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        deliverServiceIntents();
        await("the connection", 10000, () -> GNSSService.IsServiceStarted()
                && "OSCAR".equals(service.get().GetDevice().GetDevType()));
        // The Bluetooth address was set empty above, so this value can only have come from the
        // tag.
        assertEquals(MAC, c.getRealBTAdd());
        assertEquals(DeviceType.NEORTK2, c.getDeviceType());
        assertEquals("OSCAR", SystemConfig.creatInist().getAntType());
        assertEquals(1.895f, SystemConfig.creatInist().getAntRealVerticalHeight(), 1e-4);   // pole + OSCAR phase centre
    }

    /**
     * Returns an empty string when the file is missing or unreadable, so callers polling for
     * content keep waiting instead of failing.
     */
    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII);
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
