/*
 * Runs the NtripClient and NtripServer singletons against a local NtripCaster that listens on the
 * port returned by start, with one user and two mountpoints. The client and server post their
 * progress on the default EventBus on background threads, and a registered Screen collects those
 * events. Each test polls with await, which keeps idling the main looper so that anything posted
 * to it can run. ReceiverStream records what the client writes to the rover receiver. Because the
 * client and server are process-wide singletons, tearDown stops both of them and the caster, and
 * waits before unregistering so that late reports do not reach a later test.
 */
package com.garrobex.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garrobex.TestStorage;
import com.garrobex.eventbus.EventNtripClient;
import com.garrobex.eventbus.EventNtripServer;
import com.garrobex.eventbus.EventNtripServerData;
import com.garrobex.io.IGpsStream;
import com.garrobex.io.StreamType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import standin.NtripCaster;

/** NtripClient and NtripServer against the NTRIP caster stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NtripTest {

    /** The events the NTRIP screens listen to. */
    public static class Screen {
        /**
         * These lists are copy-on-write because the bus appends from a background thread while the
         * test thread iterates them in client(id) and server(id).
         */
        final List<EventNtripClient> client = new CopyOnWriteArrayList<>();
        final List<EventNtripServer> server = new CopyOnWriteArrayList<>();

        @Subscribe(threadMode = ThreadMode.BackgroundThread)
        public void onEvent(EventNtripClient e) {
            client.add(e);
        }

        @Subscribe(threadMode = ThreadMode.BackgroundThread)
        public void onEvent(EventNtripServer e) {
            server.add(e);
        }

        /**
         * Returns the first collected client event with this message id, or null if none has
         * arrived yet.
         */
        EventNtripClient client(int id) {
            for (EventNtripClient e : client)
                if (e.GetMsgID() == id)
                    return e;
            return null;
        }

        /**
         * Only tells whether a server event with this id arrived, since the tests never read the
         * server event's payload.
         */
        boolean server(int id) {
            for (EventNtripServer e : server)
                if (e.GetMsgID() == id)
                    return true;
            return false;
        }
    }

    /** The receiver's stream, as far as NTRIP sees it: what is written to it. */
    private static class ReceiverStream implements IGpsStream {
        final ByteArrayOutputStream written = new ByteArrayOutputStream();

        /**
         * The stream always reports itself as connected, open and enabled, and GetData never
         * supplies any bytes, so only writes matter.
         */
        public int GetCurrentStatus() { return STATE_CONNECTED; }
        public boolean OpenGps() { return true; }
        public boolean CloseGps() { return true; }
        public int GetData(byte[] buff, int len) { return 0; }
        public StreamType GetStreamType() { return StreamType.BLUETOOTH; }
        public boolean IsOpen() { return true; }
        public boolean IsEnable() { return true; }

        /**
         * Writes come from an NTRIP thread, so appending and the bytes() snapshot share this
         * object's lock.
         */
        public synchronized boolean WriteData(byte[] data, int len) {
            written.write(data, 0, len);
            return true;
        }

        synchronized byte[] bytes() {
            return written.toByteArray();
        }
    }

    private final Screen screen = new Screen();
    private NtripCaster caster;
    private int port;

    @Before
    public void setUp() throws Exception {
        TestStorage.fresh();
        // Port 0 is passed in, and the actual port is taken from start() below.
        caster = new NtripCaster(0);
        caster.addUser("rover", "secret");
        // The mountpoints are added in this order, RTCM32 then CMRX, which is the order the
        // source-table test expects back.
        caster.addMountpoint("RTCM32", "srcpw", "RTCM 3.2", "GPS+GLO+BDS", 31.23, 121.47);
        caster.addMountpoint("CMRX", "other", "CMR+", "GPS", 47.38, 8.54);
        port = caster.start();
        // The screen is registered only after the caster is running, so it collects events from
        // this test onward.
        EventBus.getDefault().register(screen);
    }

    @After
    public void tearDown() throws Exception {
        // Both singletons are stopped first, so that neither is still connected to the caster when
        // it stops.
        NtripClient.GetNtripInstacne().StopNtrip(true);
        NtripServer.GetNtripServerInstance().StopNtripServer(true);
        caster.stop();
        idleFor(500);      // let the stopped threads report before the next test
        EventBus.getDefault().unregister(screen);
    }

    /**
     * Keeps the main looper running in 50 ms steps for a fixed time, with no condition to end it
     * early.
     */
    private static void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Checks the condition before each wait, so a condition that is already true returns at once.
     * Otherwise it idles the main looper and sleeps 50 ms until the condition holds, and fails
     * once ms has passed.
     */
    private static void await(String what, long ms, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void sourceTableListsTheCastersMountpoints() throws Exception {
        NtripClient.GetNtripInstacne().StartSourceTable("127.0.0.1", port);
        // The client posts the raw source table as a byte array in the MSG_UpdateST_OK event.
        await("the source table", 5000, () -> screen.client(NtripClient.MSG_UpdateST_OK) != null);

        SourceTable table = SourceTable.GetSTInstance();
        // The bytes are turned into a String with the platform default charset before the
        // singleton SourceTable parses them.
        table.ParseFromString(new String((byte[]) screen.client(NtripClient.MSG_UpdateST_OK).GetMsg()));
        List<String> names = new ArrayList<>();
        for (SourceTable.STSourceTable st : table.getArrST())
            names.add(st.getMountPoint());
        // Only the two mountpoints added in setUp are expected, in the same order.
        assertEquals(java.util.Arrays.asList("RTCM32", "CMRX"), names);
        SourceTable.STSourceTable rtcm = table.getArrST().get(0);
        assertEquals("RTCM 3.2", rtcm.getFormat());
        assertEquals("GPS+GLO+BDS", rtcm.getNavSystem());
        assertEquals(1, rtcm.getIsNeedNMEA());
    }

    @Test
    public void wrongPasswordIsUnauthorized() throws Exception {
        NtripClient client = NtripClient.GetNtripInstacne();
        client.StartNtrip("127.0.0.1", port, "RTCM32", "rover", "wrong", 0);
        await("the failure", 5000, () -> screen.client(NtripClient.MSG_Ntrip_Failed) != null);

        EventNtripClient failed = screen.client(NtripClient.MSG_Ntrip_Failed);
        // The unauthorized error appears in three places: the event text, the event argument and
        // the client's stored error.
        assertEquals("Ntrip Err: Unauthorized", failed.GetMsg());
        assertEquals(NtripClient.CASTER_UNAUTHORIZED_ERR, failed.GetArg());
        assertEquals(NtripClient.CASTER_UNAUTHORIZED_ERR, client.GetNtripErr());
        // The caster has no client registered on the mountpoint, so the rejected rover never
        // counted as connected.
        assertEquals(0, caster.getClients("RTCM32").size());
    }

    @Test
    public void baseUploadReachesTheRoverReceiverThroughTheCaster() throws Exception {
        NtripServer server = NtripServer.GetNtripServerInstance();
        server.SetNtripValue("127.0.0.1", port, "RTCM32", "srcpw");
        server.SetDataStream(new ReceiverStream());       // the base receiver's stream
        server.StartNtripServer();
        // The test waits for both sides of the connection: the caster lists RTCM32 as a source,
        // and the server has posted ConnectOK.
        await("the base upload to start", 5000,
                () -> caster.hasSource("RTCM32") && screen.server(NtripServer.NtripServer_ConnectOK));

        ReceiverStream rover = new ReceiverStream();
        NtripClient client = NtripClient.GetNtripInstacne();
        // Corrections received by the client are written to this stream, which stands in for the
        // rover receiver.
        client.SetOutStream(rover);
        String gga = nmea("GPGGA,092725.00,3113.8240000,N,12128.4220000,E,1,12,0.8,12.500,M,0.000,M,,");
        client.SetGGASendtoServer(gga);
        client.StartNtrip("127.0.0.1", port, "RTCM32", "rover", "secret", 0);
        // The rover counts as connected once the caster holds the exact GGA sentence that the
        // client was given.
        await("the rover's position at the caster", 5000, () -> !caster.getClients("RTCM32").isEmpty()
                && gga.equals(caster.getClients("RTCM32").get(0).getLastGGA()));

        byte[] rtcm = {(byte) 0xD3, 0x00, 0x04, 0x3E, (byte) 0xD0, 0x00, 0x03, 0x11, 0x22, 0x33};
        Thread.sleep(200);      // the upload thread waits for data
        // The base data travels from the bus to the NtripServer, through the caster, to the
        // NtripClient, and finally to the rover stream.
        EventBus.getDefault().post(new EventNtripServerData(rtcm, rtcm.length));
        await("the corrections at the rover receiver", 5000, () -> rover.bytes().length >= rtcm.length);

        assertArrayEquals(rtcm, rover.bytes());
        // The client's received-byte count equals the single message length, so nothing else came
        // down the connection.
        assertEquals(rtcm.length, client.GetNtripRev());
        await("the running report", 2000, () -> screen.client(NtripClient.MSG_Ntrip_Run) != null);
        assertEquals("rover", caster.getClients("RTCM32").get(0).getUser());
    }

    /**
     * Builds the same "$body*hh" form, where hh is the XOR of the body's characters, for the GGA
     * sentence the rover sends.
     */
    private static String nmea(String body) {
        int cs = 0;
        for (char c : body.toCharArray())
            cs ^= c;
        return String.format(Locale.ENGLISH, "$%s*%02X", body, cs);
    }
}
