/*
 * Opens the data terminal and the NMEA output screen from the main screen against the test
 * receiver rx. The terminal test follows the stream as text, then as hex, records it to a log
 * file, and builds commands in CommanCMDActivity, whose result is fed back by hand. The busy test
 * starts the service handshake without starting the receiver, so sending a command fails. The NMEA
 * test reads the receiver's settings, changes rates and baud, and checks both the command text and
 * the service's device fields. stopLog runs after each test so the shared logger is never left
 * recording.
 */
package com.galvevex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.galvevex.tbd.R;
import com.galvevex.tbd.TBDActivity;
import com.galvevex.view.SpinnerView;
import com.garrobex.constants.DeviceType;
import com.garrobex.gps.Device;
import com.garrobex.gps.GpsDataLogger;
import com.garrobex.utils.TBDUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import standin.GnssReceiver;

/**
 * The data terminal (raw stream as text and hex, raw log file, commands built on CommanCMDActivity)
 * with the DAVID receiver stand-in, and the NEORTK2 NMEA output screen (DeviceCMDActivity, its save button bound by the
 * raw id 2131297976 = R.id.idbtnSave).
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalAndNmeaTest extends DeviceScreens {

    /**
     * GpsDataLogger is one instance shared by all tests; a test failing while recording would
     * otherwise leave logging on for the next.
     */
    @After
    public void stopLog() {
        if (GpsDataLogger.CreateInist().IsLogging())
            GpsDataLogger.CreateInist().StopLog();
    }

    /** A line of the list holds `text` (the DAVID stream mixes binary logs in front of the NMEA lines). */
    private static boolean shows(ListView list, String text) {
        // Items are cast to String, so the adapter must hold plain strings; an empty adapter
        // yields false.
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (((String) a.getItem(i)).contains(text))
                return true;
        return false;
    }

    @Test
    public void terminalShowsTheStreamLogsItAndSendsCommonCommands() throws Exception {
        receiver(DeviceType.DAVID, GnssReceiver.Model.DAVID);
        rx.setPosition(47.3769, 8.5417, 408.25);
        rx.start(true);
        connect();
        TBDActivity main = openMain();
        main.findViewById(R.id.idTvDeviceDataTerminal).performClick();
        DataTerminalActivity terminal = next(main, DataTerminalActivity.class);
        ListView list = terminal.findViewById(R.id.idLvDataTerminal);

        // The plain-text view must show a GGA sentence before the hex switch is tried.
        await("the GGA text", 5000, () -> shows(list, "$GPGGA,"));
        // The checkbox switches the lines to hex bytes separated by spaces.
        terminal.findViewById(R.id.idCbDataTerminal16Band).performClick();
        await("the GGA in hex", 5000, () -> shows(list, "24 47 50 47 47 41 2C"));       // "$GPGGA,"

        // Starting a recording asks for a file name in a dialog whose text field comes prefilled.
        terminal.findViewById(R.id.idCbDataTerminalRecord).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        String file = ((EditText) name.findViewById(R.id.idEtContent)).getText().toString();
        // The prefilled name is kept as it is, and the log is looked up under it below.
        assertTrue(file, file.matches("LOG\\d{14}\\.txt"));
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File log = new File(TBDUtils.getFileGpsLoggerDirectory(), file);
        await("the raw log", 5000, () -> read(log).contains("$GPGGA,"));
        // A second click on the same checkbox ends the recording, which is checked through the
        // logger itself.
        terminal.findViewById(R.id.idCbDataTerminalRecord).performClick();
        assertFalse(GpsDataLogger.CreateInist().IsLogging());

        terminal.findViewById(R.id.idBtDataTerminalCommonCMD).performClick();
        // The terminal starts CommanCMDActivity for a result; that recorded intent is used to open
        // the screen here.
        ShadowActivity.IntentForResult started = startedForResult(terminal, CommanCMDActivity.class);
        CommanCMDActivity common = open(CommanCMDActivity.class, started.intent);
        ((CheckBox) common.findViewById(R.id.cbGGA)).setChecked(true);
        ((CheckBox) common.findViewById(R.id.cbGSV)).setChecked(true);
        common.findViewById(R.id.btnSave).performClick();
        // Save sets result code 1, not RESULT_OK, and that same code is handed back to the
        // terminal.
        assertEquals(1, shadowOf(common).getResultCode());
        shadowOf(terminal).receiveResult(started.intent, 1, shadowOf(common).getResultIntent());
        // Each checked box becomes one "log <sentence> ontime 1" command ending in a semicolon,
        // GGA before GSV.
        assertEquals("log gpgga ontime 1;log gpgsv ontime 1;",
                ((EditText) terminal.findViewById(R.id.idEtDataTerminal)).getText().toString());
        terminal.findViewById(R.id.idBtDataTerminalSend).performClick();
        Dialog sending = ShadowDialog.getLatestDialog();
        await("the commands' answers", 8000, () -> !sending.isShowing());
        // rx records the two commands as separate entries, not as the single semicolon-joined
        // text.
        assertTrue(rx.getCommands().containsAll(Arrays.asList("log gpgga ontime 1", "log gpgsv ontime 1")));
    }

    @Test
    public void commandSentWhileTheReceiverIsBusyIsReportedFailed() throws Exception {
        receiver(DeviceType.DAVID, GnssReceiver.Model.DAVID);      // not answering: the handshake keeps DevProcedure busy
        TBDActivity main = openMain();
        // The service is started straight from its ACTION_START intent instead of through
        // connect(), so the test does not wait on a handshake that never completes.
        service.withIntent(new android.content.Intent(com.garrobex.gps.GNSSService.ACTION_START)).startCommand(0, 1);
        // The terminal is opened only once DevProcedure reports busy, so the send below meets the
        // busy state.
        await("the handshake to begin", 3000, () -> service.get().GetDevProceduer().IsDevBusy());
        main.findViewById(R.id.idTvDeviceDataTerminal).performClick();
        DataTerminalActivity terminal = next(main, DataTerminalActivity.class);
        ((EditText) terminal.findViewById(R.id.idEtDataTerminal)).setText("log versiona");
        terminal.findViewById(R.id.idBtDataTerminalSend).performClick();
        Dialog sending = ShadowDialog.getLatestDialog();
        // The dialog must close within 2 s, so the failure is reported without waiting for any
        // answer.
        await("the sending dialog to close", 2000, () -> !sending.isShowing());
        assertEquals(terminal.getString(R.string.Common_CMD_SendCMD_FAILED), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nmeaOutputReadAndSetOnTheReceiver() throws Exception {
        receiver(DeviceType.NEORTK2, GnssReceiver.Model.NEORTK2);
        rx.start(true);
        connect();
        TBDActivity main = openMain();
        main.findViewById(R.id.idTvNMEAOutput).performClick();
        DeviceCMDActivity nmea = next(main, DeviceCMDActivity.class);
        // Opening the screen queries the receiver and shows a loading dialog until the answer is
        // in.
        Dialog loading = ShadowDialog.getLatestDialog();
        await("the receiver's NMEA output", 8000, () -> !loading.isShowing());
        // The query is the bare command nmeaout, with no arguments.
        assertTrue(rx.getCommands().contains("nmeaout"));
        ToggleButton on = nmea.findViewById(R.id.idTBNmeaout);
        assertFalse(on.isChecked());                                         // the stand-in starts with it off

        on.performClick();
        // Switching output on shows the config block with the rate spinners and the baud spinner.
        assertEquals(View.VISIBLE, nmea.findViewById(R.id.idLlDeviceCMDConfig).getVisibility());
        ((SpinnerView) nmea.findViewById(R.id.idSpinnerGGA)).setSelection(2);    // 0.2 s
        ((SpinnerView) nmea.findViewById(R.id.idSpinnerGSA)).setSelection(3);    // 5 s
        ((SpinnerView) nmea.findViewById(R.id.idSpinnerRMC)).setSelection(1);    // 1 s
        ((SpinnerView) nmea.findViewById(R.id.idSpinnerViewDeviceCMDBaudRate)).setSelection(Arrays.asList(
                nmea.getResources().getStringArray(R.array.create_edit_station_baud_rate)).indexOf("38400"));
        // Save sends the settings; the screen finishes once the receiver has taken them.
        nmea.findViewById(R.id.idbtnSave).performClick();
        await("the setting to be taken", 8000, nmea::isFinishing);
        // Order of the command: on, baud, then each sentence with its rate. At 1 s the RMC entry
        // is expected without a rate.
        assertTrue(rx.getCommands().contains("nmeaout on 38400 gga:0.2 gsa:5 rmc"));
        Device dev = service.get().GetDevice();
        // The device object now mirrors what was set: output on, 38400 baud, GGA every 0.2 s, GSA
        // every 5 s.
        assertTrue(dev.bHaveNMEAOUT);
        assertEquals(38400, dev.nmeaserial_baud);
        assertEquals(0.2f, dev.bHaveGGAOut, 0);
        assertEquals(5f, dev.bHaveGSAOut, 0);
    }

    /**
     * Empty string on a missing or unreadable file, so polling callers keep waiting.
     */
    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII);
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
