package com.galvevex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvevex.tbd.R;
import com.galvevex.tbd.TBDActivity;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.constants.DeviceMode;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.LinkType;
import com.garrobex.databases.RoverConfigDao;
import com.garrobex.gps.DevRover;
import com.garrobex.net.NtripClient;
import com.garrobex.net.NtripSite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import standin.GnssReceiver;
import standin.NtripCaster;

/**
 * Rover work modes from the Device tab's Rover tile, the caster entered on NtripSiteInputActivity and
 * chosen on NtripSiteManagerActivity, its mount point picked from the caster's source table, started with the DAVID receiver stand-in, corrections from the caster stand-in
 * passed to the receiver, shown and stopped on LinkTypeInfoActivity; a caster the receiver does not allow is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class RoverStationTest extends DeviceScreens {
    private NtripCaster caster;
    private Socket source;

    @After
    public void stopCaster() throws Exception {
        NtripClient.GetNtripInstacne().StopNtrip(false);
        if (source != null)
            source.close();
        if (caster != null)
            caster.stop();
    }

    private RoverStationActivity openRover() {
        TBDActivity main = openMain();
        main.findViewById(R.id.idTvDeviceRoverStation).performClick();
        return next(main, RoverStationActivity.class);
    }

    private <T extends Activity> T openForResult(Activity from, Class<T> type, int[] requestCode) {
        ShadowActivity.IntentForResult r = startedForResult(from, type);
        assertNotNull(type.getSimpleName() + " started", r);
        requestCode[0] = r.requestCode;
        return open(type, r.intent);
    }

    private static void type(Activity a, int id, String text) {
        ((EditTextWithDel) a.findViewById(id)).setText(text);
    }

    /** A base sending RTCM into the caster's mountpoint, as an NTRIP server does. */
    private void baseSource(int port, byte[] frame) throws Exception {
        source = new Socket("127.0.0.1", port);
        OutputStream out = source.getOutputStream();
        out.write("SOURCE srcpw /RTCM32\r\nSource-Agent: NTRIP test\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
        InputStream in = source.getInputStream();
        byte[] ok = new byte[64];
        assertTrue(new String(ok, 0, in.read(ok), StandardCharsets.US_ASCII).startsWith("ICY 200 OK"));
        Thread t = new Thread(() -> {
            try {
                while (!source.isClosed()) {
                    out.write(frame);
                    out.flush();
                    Thread.sleep(200);
                }
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static final byte[] RTCM = {(byte) 0xD3, 0x00, 0x04, 0x3E, (byte) 0xD0, 0x00, 0x03, 0x11, 0x22, 0x33};

    /** The caster on 127.0.0.1, its user "rover" and a base uploading RTCM to its mountpoint RTCM32; returns its port. */
    private int casterWithBase() throws Exception {
        caster = new NtripCaster(0);
        caster.addUser("rover", "secret");
        caster.addMountpoint("RTCM32", "srcpw", "RTCM 3.2", "GPS+GLO+BDS", 47.38, 8.54);
        int port = caster.start();
        baseSource(port, RTCM);
        return port;
    }

    /** Stores a rover mode over the phone's network to the caster's RTCM32, picks it on the rover screen and presses Start. */
    private RoverStationActivity startStoredPhoneMode(String name, NtripSite.STNtripSite site) throws Exception {
        DevRover stored = new DevRover();
        stored.SetDevType(1);
        stored.SetWorkModeName(name);
        stored.SetLinkType(LinkType.LINK_PDA_NET);
        stored.SetNtripClient(site);
        stored.SetMP("RTCM32");
        new RoverConfigDao().CreateOrUpdateData(stored);

        RoverStationActivity rover = openRover();
        ListView list = rover.findViewById(R.id.idLvRoverStation);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((DevRover) list.getAdapter().getItem(i)).GetWorkModeName().equals(name))
                list.getChildAt(i).performClick();
        rover.findViewById(R.id.idBtIncludeStart).performClick();
        return rover;
    }

    @Test
    public void pdaNetRoverGetsCorrectionsFromTheCasterChosenOnTheSiteScreens() throws Exception {
        int port = casterWithBase();
        receiver(DeviceType.DAVID, GnssReceiver.Model.DAVID);
        rx.setPosition(47.3769, 8.5417, 408.25);
        rx.start(true);
        connect();

        RoverStationActivity rover = openRover();
        int[] code = {0};
        rover.findViewById(R.id.idBtIncludeNewCreate).performClick();
        CreateEditRoverStationActivity edit = openForResult(rover, CreateEditRoverStationActivity.class, code);
        int createCode = code[0];
        type(edit, R.id.idEtStationName, "Net rover");
        ((SpinnerView) edit.findViewById(R.id.idSpStationLink)).setSelection(1);          // DAVID: radio, PDA net, PDA garrobex
        edit.findViewById(R.id.idBtnStationSites).performClick();
        NtripSiteManagerActivity sites = openForResult(edit, NtripSiteManagerActivity.class, code);
        int sitesCode = code[0];
        sites.findViewById(R.id.idBtNtripSiteManageNewCreate).performClick();
        NtripSiteInputActivity input = openForResult(sites, NtripSiteInputActivity.class, code);
        type(input, R.id.etNtripName, "Local caster");
        type(input, R.id.etNtripIP, "127.0.0.1");
        type(input, R.id.etNtripPort, Integer.toString(port));
        type(input, R.id.etNtripUser, "rover");
        type(input, R.id.etNtripPWD, "secret");
        input.findViewById(R.id.idbtnSave).performClick();
        assertEquals(1, shadowOf(input).getResultCode());
        shadowOf(sites).receiveResult(input.getIntent(), 1, shadowOf(input).getResultIntent());
        ListView siteList = sites.findViewById(R.id.idListViewNtripSiteManage);
        assertEquals(3, siteList.getAdapter().getCount());                 // the two seeded casters and the new one
        sites.findViewById(R.id.idBtNtripSiteManageSelect).performClick();
        assertEquals(1, shadowOf(sites).getResultCode());
        String table = sites.getSharedPreferences("NtripSiteTable", 0).getString("NtripSiteTable", "");
        assertTrue(table, table.contains("Local caster;127.0.0.1;" + port + ";rover;secret;"));
        shadowOf(edit).receiveResult(sites.getIntent(), 1, null);
        assertEquals("127.0.0.1", ((TextView) edit.findViewById(R.id.idEtStationHost)).getText().toString());
        Dialog before = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.idBtnStationSourceTable).performClick();      // the caster's source table (J19)
        await("the caster's mount points", 5000, () -> ShadowDialog.getLatestDialog() != before);
        ListView mounts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("RTCM32", mounts.getAdapter().getItem(0));
        mounts.performItemClick(null, 0, 0);
        Thread.sleep(1000);            // as a user's pause: the table's connection ends (its last messages reach NtripClient)
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("RTCM32", ((TextView) edit.findViewById(R.id.idEtStationMountPoint)).getText().toString());
        edit.findViewById(R.id.idBtnStationSave).performClick();
        assertEquals(1, shadowOf(edit).getResultCode());
        shadowOf(rover).receiveResult(edit.getIntent(), 1, shadowOf(edit).getResultIntent());
        DevRover stored = null;
        for (DevRover r : new RoverConfigDao().QueryAllData(0))
            if (r.GetWorkModeName().equals("Net rover"))
                stored = r;
        assertNotNull(stored);
        assertEquals(LinkType.LINK_PDA_NET, stored.GetLinkType());
        assertEquals("rover", stored.GetNtripClient().getSiteUser());
        assertEquals(port, stored.GetNtripClient().getSitePort());
        assertEquals(1, createCode);
        assertEquals(10, sitesCode);

        rover.findViewById(R.id.idBtIncludeStart).performClick();         // the new mode is the selected one
        await("the rover at the caster", 10000, () -> !caster.getClients("RTCM32").isEmpty()
                && caster.getClients("RTCM32").get(0).getLastGGA() != null);
        assertEquals("rover", caster.getClients("RTCM32").get(0).getUser());
        assertTrue(caster.getClients("RTCM32").get(0).getLastGGA(),
                caster.getClients("RTCM32").get(0).getLastGGA().matches(".*,4722\\.61[34]\\d,N,00832\\.50[12]\\d,E,.*"));   // 47.3769 N 8.5417 E = 4722.614 N 00832.502 E (to 0.0001')
        await("corrections passed to the receiver", 5000, () -> NtripClient.GetNtripInstacne().GetNtripRev() >= 2 * RTCM.length);
        assertEquals(DeviceMode.ROVER, service.get().GetDevice().GetDevMode());

        ShadowActivity.IntentForResult[] link = {null};
        await("the link screen", 5000, () -> (link[0] = startedForResult(rover, LinkTypeInfoActivity.class)) != null);
        LinkTypeInfoActivity info = open(LinkTypeInfoActivity.class, link[0].intent);
        TextView bytes = info.findViewById(R.id.strntripRevBytes);
        await("the bytes received", 3000, () -> bytes.getText().toString().endsWith(" bytes")
                && !bytes.getText().toString().startsWith("0 "));
        assertEquals("RTCM32", ((TextView) info.findViewById(R.id.txtMP)).getText().toString());
        info.findViewById(R.id.btnLink).performClick();
        await("the rover to stop", 8000, info::isFinishing);
        assertFalse(service.get().GetDevice().IsDevWorked());
        assertFalse(NtripClient.GetNtripInstacne().NtripIsWroked());
        await("the caster to drop the rover", 3000, () -> caster.getClients("RTCM32").isEmpty()
                || !caster.getClients("RTCM32").get(0).isConnected());
    }

    @Test
    public void neortk2PdaNetRoverPassesTheCastersCorrectionsToTheReceiver() throws Exception {
        int port = casterWithBase();
        receiver(DeviceType.NEORTK2, GnssReceiver.Model.NEORTK2);
        rx.setPosition(47.3769, 8.5417, 408.25);
        rx.start(true);
        connect();
        RoverStationActivity rover = startStoredPhoneMode("Phone net",
                new NtripSite.STNtripSite("c", "127.0.0.1", "rover", "secret", port, 5));
        await("the rover at the caster", 10000, () -> !caster.getClients("RTCM32").isEmpty());
        assertTrue(rx.getCommands().contains("mode rover pda"));
        await("corrections passed to the receiver", 5000, () -> rx.getCorrections() >= 2);
        assertEquals(DeviceMode.ROVER, service.get().GetDevice().GetDevMode());
        rover.findViewById(R.id.idBtIncludeStart).performClick();       // stop
        await("the rover to leave the caster", 8000, () -> !NtripClient.GetNtripInstacne().NtripIsWroked());
        assertTrue(rx.getCommands().contains("mode idle"));
    }

    @Test
    public void casterTheReceiverDoesNotAllowIsRefused() throws Exception {
        receiver(DeviceType.NEORTK2, GnssReceiver.Model.NEORTK2);
        rx.start(true);
        connect();
        // what the receiver's devinfo "ntrip=" list sets: only this caster is allowed
        service.get().GetDevice().bHaveLimitNtrip = true;
        service.get().GetDevice().ntripAllowNtripIPPort.add("10.0.0.7:2101");
        RoverStationActivity rover = startStoredPhoneMode("Other caster",
                new NtripSite.STNtripSite("c", "10.0.0.8", "u", "p", 2101, 5));
        assertEquals(rover.getString(R.string.workstation_hint_limit_Inputip), ShadowToast.getTextOfLatestToast());
        assertFalse(service.get().GetDevice().IsDevWorked());
        assertFalse(rx.getCommands().stream().anyMatch(c -> c.startsWith("roverlink") || c.startsWith("mode rover")));
    }
}
