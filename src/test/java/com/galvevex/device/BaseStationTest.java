/*
 * Drives the base-station screens end to end under Robolectric. Each test connects a receiver
 * through the DeviceScreens helpers, opens BaseStationActivity from the main screen, and fills or
 * edits a work mode on CreateEditBaseStationActivity. It hands that screen's result back to the
 * list by hand, then checks the stored DevBase rows, the commands the receiver got and the device
 * mode. The NTRIP tests start a local caster and wait for the phone's upload to reach it. Spinner
 * positions are plain list indexes, and those lists differ between receiver types, as the trailing
 * comments note.
 */
package com.galvevex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.galvevex.tbd.R;
import com.galvevex.tbd.TBDActivity;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.config.ProjectConfig;
import com.garrobex.constants.DeviceMode;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.DiffFormat;
import com.garrobex.constants.LinkType;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.databases.BaseConfigDao;
import com.garrobex.databases.DataBaseHelper;
import com.garrobex.databases.Project;
import com.garrobex.databases.ProjectDao;
import com.garrobex.gps.DevBase;
import com.garrobex.net.NtripServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.net.Socket;
import java.sql.Date;
import java.util.Base64;
import java.util.List;

import standin.GnssReceiver;
import standin.NtripCaster;

/**
 * Base station work modes from the Device tab's Base tile: created and edited on
 * CreateEditBaseStationActivity (with the manual position on its CoordSurveyFragment), deleted, started with the DAVID
 * receiver stand-in and uploading to the NTRIP caster stand-in, stopped; a manual position far from the fix is refused.
 * Start has its caption when the screen opens. A stopped NEORTK2 base ends the phone's upload and starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseStationTest extends DeviceScreens {
    /**
     * Set only by the tests that need a caster, so it stays null in the others and the teardown
     * checks it before stopping.
     */
    private NtripCaster caster;

    @After
    public void stopCaster() {
        if (caster != null)
            caster.stop();
        // The NtripServer is a process-wide singleton, so it is stopped after every test;
        // otherwise an upload started by one test would still be running in the next.
        NtripServer.GetNtripServerInstance().StopNtripServer(false);
    }

    private BaseStationActivity openBase() {
        TBDActivity main = openMain();
        main.findViewById(R.id.idTvDeviceBaseStation).performClick();
        return next(main, BaseStationActivity.class);
    }

    private static void clickItem(ListView list, int position) {
        // A ListView builds its row views only during layout, so without measuring and laying it
        // out getChildAt would have no child to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(position).performClick();
    }

    /** Opens the create screen from the list screen, lets `fill` fill it, saves, and hands the result back. */
    private CreateEditBaseStationActivity create(BaseStationActivity list, int button) {
        // The button is either the new-mode button or the check button on a selected row; both
        // start the edit screen for result, which is then opened with the very intent the list
        // sent.
        list.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = startedForResult(list, CreateEditBaseStationActivity.class);
        return open(CreateEditBaseStationActivity.class, started.intent);
    }

    private void saveInto(BaseStationActivity list, CreateEditBaseStationActivity edit, int requestCode) {
        edit.findViewById(R.id.idBtnStationSave).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(1, shadowOf(edit).getResultCode());
        // The edit screen finished with result code 1, and Robolectric matches this intent to the
        // one the list started for result, so the list's result handler runs as if the user had
        // come back from the edit screen.
        shadowOf(list).receiveResult(new Intent(list, CreateEditBaseStationActivity.class), 1, shadowOf(edit).getResultIntent());
    }

    private static DevBase named(List<DevBase> rows, String name) {
        for (DevBase b : rows)
            if (b.GetWorkModeName().equals(name))
                return b;
        // Failing here names the missing mode instead of ending in a null pointer further on.
        throw new AssertionError(name + " not stored");
    }

    private static void type(Activity a, int id, String text) {
        ((EditTextWithDel) a.findViewById(id)).setText(text);
    }

    /** The receiver stand-in of `type` sends a fix in Zurich and is connected. */
    private void connectWithFix(DeviceType type, GnssReceiver.Model model) throws Exception {
        receiver(type, model);
        // Zurich, near the caster mount points' 47.38 / 8.54, so the receiver reports a position
        // close to the advertised site.
        rx.setPosition(47.3769, 8.5417, 408.25);
        rx.start(true);
        connect();
    }

    /** Creates and saves a base mode uploading over the phone's network (`link`: its index in the link list) to the caster on `port`. */
    private void createPdaNetMode(BaseStationActivity base, String name, int link, int port, String mountpoint) {
        // Only the fields needed for an NTRIP upload are typed; all others keep the screen's
        // defaults.
        CreateEditBaseStationActivity edit = create(base, R.id.idBtIncludeNewCreate);
        type(edit, R.id.idEtStationName, name);
        ((SpinnerView) edit.findViewById(R.id.idSpStationLink)).setSelection(link);
        type(edit, R.id.idEtStationHost, "127.0.0.1");
        type(edit, R.id.idEtStationPort, Integer.toString(port));
        // Must equal the source password the caster's mount point was registered with, or the
        // caster would refuse the upload.
        type(edit, R.id.idEtStationPassword, "srcpw");
        type(edit, R.id.idEtStationMountPoint, mountpoint);
        saveInto(base, edit, 1);
    }

    @Test
    public void pdaNetBaseCreatedStartsUploadingToTheCasterAndStops() throws Exception {
        // start() returns the port the caster listens on, and that port is what the new mode is
        // given.
        caster = new NtripCaster(0);
        caster.addMountpoint("BASE1", "srcpw", "RTCM 3.2", "GPS+GLO+BDS", 47.38, 8.54);
        int port = caster.start();
        connectWithFix(DeviceType.DAVID, GnssReceiver.Model.DAVID);

        BaseStationActivity base = openBase();
        // Before any mode runs, the toggle button reads Start; the same button stops a running
        // base later in the test.
        assertEquals("Start", ((Button) base.findViewById(R.id.idBtIncludeStart)).getText().toString());
        createPdaNetMode(base, "Roof", 1, port, "BASE1");          // DAVID: radio, PDA net, PDA garrobex

        // Default modes exist alongside the new one, so the list's row count is compared to the
        // query's size rather than to a fixed number.
        List<DevBase> rows = new BaseConfigDao().QueryAllData(0);      // with the default modes seeded at start-up
        DevBase roof = named(rows, "Roof");
        assertEquals(LinkType.LINK_PDA_NET, roof.GetLinkType());
        assertEquals("BASE1", roof.GetMP());
        assertEquals(port, roof.GetNtripServer().getSitePort());
        assertEquals(rows.size(), ((ListView) base.findViewById(R.id.idLvBaseStation)).getAdapter().getCount());

        base.findViewById(R.id.idBtIncludeStart).performClick();        // the new mode is the selected one
        // The caster accepting BASE1 and the NtripServer reporting it works are both needed before
        // the upload counts as running.
        await("the upload to the caster", 10000, () -> caster.hasSource("BASE1")
                && NtripServer.GetNtripServerInstance().IsNtripServerWorked());
        // Checks that the start sent this exact command to the DAVID receiver.
        assertTrue(rx.getCommands().contains("posave on 0.2 1 2"));
        assertEquals(DeviceMode.BASE, service.get().GetDevice().GetDevMode());
        // A one-element array lets the lambda store the found intent, since a lambda can only
        // capture effectively final locals.
        ShadowActivity.IntentForResult[] link = {null};
        await("the link screen", 5000, () -> (link[0] = startedForResult(base, LinkTypeInfoActivity.class)) != null);
        assertEquals(3, link[0].requestCode);
        shadowOf(base).receiveResult(link[0].intent, Activity.RESULT_CANCELED, null);      // back from the link screen
        // Cancelling the link screen closes the base screen because the base is already working.
        assertTrue(base.isFinishing());                                                 // the base is working

        // A fresh list screen is opened, and on it the toggle button now stops the working base.
        BaseStationActivity again = openBase();
        again.findViewById(R.id.idBtIncludeStart).performClick();       // stop
        await("the base to stop", 8000, () -> !service.get().GetDevice().IsDevWorked());
        assertFalse(NtripServer.GetNtripServerInstance().IsNtripServerWorked());
        assertEquals(DeviceMode.GENERAL, service.get().GetDevice().GetDevMode());
    }

    @Test
    public void pdaGarrobexBaseStopsItsUploadWhenStopped() throws Exception {
        caster = new NtripCaster(0);
        caster.addMountpoint("OSCAR_BASE1", "srcpw", "RTCM 3.2", "GPS+GLO+BDS", 47.38, 8.54);
        int port = caster.start();
        connectWithFix(DeviceType.DAVID, GnssReceiver.Model.DAVID);
        BaseStationActivity base = openBase();
        // Index 2 is PDA garrobex for DAVID; BASE1 is typed, yet the caster hears OSCAR_BASE1,
        // which is why that name was registered.
        createPdaNetMode(base, "Roof", 2, port, "BASE1");          // PDA garrobex: the mount point gets the OSCAR_ prefix
        base.findViewById(R.id.idBtIncludeStart).performClick();
        await("the upload to the caster", 10000, () -> caster.hasSource("OSCAR_BASE1")
                && NtripServer.GetNtripServerInstance().IsNtripServerWorked());

        openBase().findViewById(R.id.idBtIncludeStart).performClick();   // stop
        await("the base to stop", 8000, () -> !service.get().GetDevice().IsDevWorked());
        assertFalse(NtripServer.GetNtripServerInstance().IsNtripServerWorked());
    }

    @Test
    public void neortk2PdaNetBaseUploadsTheReceiversRtcmToTheCaster() throws Exception {
        caster = new NtripCaster(0);
        // A caster user, so the rover connection below can authenticate with these credentials.
        caster.addUser("rover", "secret");
        caster.addMountpoint("BASE2", "srcpw", "RTCM 3.2", "GPS+GLO+BDS", 47.38, 8.54);
        int port = caster.start();
        connectWithFix(DeviceType.NEORTK2, GnssReceiver.Model.NEORTK2);

        BaseStationActivity base = openBase();
        // On NEORTK2, index 3 is PDA net, whereas on DAVID PDA net sits at index 1.
        createPdaNetMode(base, "Mast", 3, port, "BASE2");          // NEORTK2: radio, host net, serial, PDA net, ...

        base.findViewById(R.id.idBtIncludeStart).performClick();
        await("the upload to the caster", 10000, () -> caster.hasSource("BASE2")
                && service.get().GetDevice().GetDevMode() == DeviceMode.BASE && service.get().GetDevice().IsDevWorked());
        // Unlike DAVID, NEORTK2 is put into base mode with this single command.
        assertTrue(rx.getCommands().contains("mode base AUTO RTCM3.2 pda"));
        try (Socket rover = new Socket("127.0.0.1", port)) {            // a rover at the caster gets the receiver's RTCM 1006
            rover.setSoTimeout(5000);
            // An NTRIP 1 request for the mount point, with HTTP Basic authentication of the user
            // added above.
            rover.getOutputStream().write(("GET /BASE2 HTTP/1.0\r\nAuthorization: Basic "
                    + Base64.getEncoder().encodeToString("rover:secret".getBytes()) + "\r\n\r\n").getBytes());
            DataInputStream in = new DataInputStream(rover.getInputStream());
            // 12 bytes is exactly the length of the ICY 200 OK status line with its CRLF.
            byte[] icy = new byte[12];
            in.readFully(icy);
            assertEquals("ICY 200 OK\r\n", new String(icy));
            while (in.readUnsignedByte() != 0xD3) ;
            byte[] head = new byte[4];
            in.readFully(head);
            // After the preamble come two bytes holding the frame length, then the 12-bit message
            // number. For 1006 (0x3EE), head[2] is 0x3E and the high nibble of head[3] is 0xE, so
            // (0x3E << 4) | 0xE gives 1006.
            assertEquals(1006, ((head[2] & 0xFF) << 4) | ((head[3] & 0xFF) >> 4));
        }

        base.findViewById(R.id.idBtIncludeStart).performClick();        // stop
        // Stopping the base must also end the phone's own upload to the caster.
        await("the phone's upload to end", 8000, () -> !NtripServer.GetNtripServerInstance().IsNtripServerWorked());
        base.findViewById(R.id.idBtIncludeStart).performClick();        // start a second time
        // A count of two shows the second start sent the base command again, so a stopped base can
        // be restarted.
        await("a second start", 8000, () -> rx.getCommands().stream().filter("mode base AUTO RTCM3.2 pda"::equals).count() == 2);
    }

    @Test
    public void workModeEditedThenDeleted() throws Exception {
        receiver(DeviceType.DAVID, GnssReceiver.Model.DAVID);
        // Unlike connectWithFix, no position is set here, as this test does not start a base.
        rx.start(false);
        connect();
        DevBase stored = new DevBase();
        stored.SetWorkModeName("Radio base");
        stored.SetLinkType(LinkType.LINK_HOST_RAIDO);
        // One mode is stored before the list opens, so row 0 is that mode.
        new BaseConfigDao().CreateOrUpdateData(stored);

        BaseStationActivity base = openBase();
        ListView list = base.findViewById(R.id.idLvBaseStation);
        clickItem(list, 0);
        // With a row selected, the check button opens the edit screen on that mode, where the name
        // cannot be changed.
        CreateEditBaseStationActivity edit = create(base, R.id.idBtIncludeCheck);
        assertEquals("Radio base", ((EditTextWithDel) edit.findViewById(R.id.idEtStationName)).getText().toString());
        assertFalse(edit.findViewById(R.id.idEtStationName).isEnabled());
        ((SpinnerView) edit.findViewById(R.id.idSpStationFormat)).setSelection(4);      // CMR+
        ((SpinnerView) edit.findViewById(R.id.idSpStationRadioBaud)).setSelection(
                java.util.Arrays.asList(edit.getResources().getStringArray(R.array.create_edit_station_baud_rate)).indexOf("9600"));
        saveInto(base, edit, 2);
        List<DevBase> rows = new BaseConfigDao().QueryAllData(0);
        assertEquals(1, rows.size());
        assertEquals(DiffFormat.CMRPlus, rows.get(0).GetDiffFormat());
        assertEquals(9600, rows.get(0).GetRadioBaudRate());

        // Switching to multiple selection shows the check-all, inverse and delete bar; clicking
        // row 0 then selects it for deletion.
        base.findViewById(R.id.idTvBaseStationMultiple).performClick();
        assertEquals(View.VISIBLE, base.findViewById(R.id.idLayout_include_CheckAll_Inverse_Delete).getVisibility());
        clickItem(list, 0);
        base.findViewById(R.id.idBtIncludeDelect).performClick();
        assertTrue(new BaseConfigDao().QueryAllData(0).isEmpty());
        // Both the database and the list's adapter must be empty after the delete.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void manualBasePositionFarFromTheFixIsRefused() throws Exception {
        // A current project Site7 on the default WGS84 datum is set up before connecting, so the
        // base coordinate check runs with a coordinate system.
        CoordinateSystemDatum.CreateDefaultCoordinateSys();
        CoordinateSystemDatum datum = CoordinateSystemDatum.LoadCoordinateSys(CoordinateSystemDatum.DEFAULT_WGS84_DATUM_NAME);
        new ProjectDao().CreateOrUpdateData(new Project("Site7", "me", datum, "", new Date(System.currentTimeMillis())));
        DataBaseHelper.GetProjectInfoDb("Site7");
        ProjectConfig.creatInist().setCurrentProjectName("Site7");
        connectWithFix(DeviceType.DAVID, GnssReceiver.Model.DAVID);
        // Waits until a non-zero latitude reaches the app, so the manual position is compared with
        // a real fix.
        await("a fix", 5000, () -> service.get().getGNSS().getPos().getLat() != 0);

        BaseStationActivity base = openBase();
        CreateEditBaseStationActivity edit = create(base, R.id.idBtIncludeNewCreate);
        type(edit, R.id.idEtStationName, "Pillar");
        ((SpinnerView) edit.findViewById(R.id.idSpStationStartup)).setSelection(1);     // manual
        type(edit, R.id.idEtCoordSurveyLat, "47.3778");      // 0.0009 deg = 100 m north of the fix
        type(edit, R.id.idEtCoordSurveyLon, "8.5417");
        type(edit, R.id.idEtCoordSurveyAlt, "408.25");
        saveInto(base, edit, 1);
        DevBase saved = named(new BaseConfigDao().QueryAllData(0), "Pillar");
        // Startup type 1 and the typed latitude must both be stored exactly as entered.
        assertEquals(1, saved.GetBaseStartupType());
        assertEquals(47.3778, saved.GetBasePos().getLat(), 1e-9);

        base.findViewById(R.id.idBtIncludeStart).performClick();
        // The refusal shows as this toast; the device then does not work, and no fix-position
        // command reaches the receiver.
        assertEquals(base.getString(R.string.workstation_BaseCoordinate_check_Invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(service.get().GetDevice().IsDevWorked());
        assertFalse(rx.getCommands().stream().anyMatch(c -> c.startsWith("fix position")));
    }
}
