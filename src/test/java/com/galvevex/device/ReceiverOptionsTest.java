package com.galvevex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galvevex.tbd.R;
import com.galvevex.view.SpinnerView;
import com.garrobex.constants.DeviceType;
import com.garrobex.gps.Device;
import com.garrobex.gps.GpsObservationStatusEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.GnssReceiver;

/**
 * The NEORTK2 option screens device information leads to (opened with the Intent its buttons build),
 * each reading its setting from the receiver stand-in and setting it: receiver language, modem APN, debug dump,
 * satellite systems; the electronic bubble calibrated and reset.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverOptionsTest extends DeviceScreens {

    @Before
    public void connectNeortk2() throws Exception {
        receiver(DeviceType.NEORTK2, GnssReceiver.Model.NEORTK2);
        rx.start(true);
        connect();
    }

    private <T extends android.app.Activity> T openOption(Class<T> type) throws Exception {
        openMain();                                        // binds GNSSService to the app, as at start-up
        T screen = open(type, new Intent(app, type));
        Dialog reading = ShadowDialog.getLatestDialog();
        await("the receiver's setting", 8000, () -> !reading.isShowing());
        return screen;
    }

    @Test
    public void receiverLanguageReadAndSet() throws Exception {
        DeviceLanguageSetActivity lang = openOption(DeviceLanguageSetActivity.class);
        SpinnerView spinner = lang.findViewById(R.id.spDeviceLanguage);
        assertEquals(0, spinner.getSelectedItemPosition());                  // the stand-in speaks "en"
        spinner.setSelection(3);                                             // en cn tw fr jp es tr
        lang.findViewById(R.id.idBtnOk).performClick();
        await("the language to be set", 8000, () -> "fr".equals(service.get().GetDevice().device_lan));
        assertTrue(rx.getCommands().contains("lang fr"));
    }

    @Test
    public void modemStatusShownAndApnSet() throws Exception {
        APNSetActivity apn = openOption(APNSetActivity.class);
        assertEquals("CMNET", ((EditText) apn.findViewById(R.id.etApnName)).getText().toString());
        assertEquals("LTE", ((TextView) apn.findViewById(R.id.tvModemSys)).getText().toString());
        ((EditText) apn.findViewById(R.id.etApnName)).setText("internet");
        apn.findViewById(R.id.idBtnOk).performClick();
        await("the APN to be set", 8000, apn::isFinishing);
        assertTrue(rx.getCommands().contains("debugcmd config CELL_APN=internet"));
    }

    @Test
    public void debugDumpOptionsReadAndSet() throws Exception {
        DumpCMDActivity dump = openOption(DumpCMDActivity.class);
        assertTrue(rx.getCommands().contains("logdump"));
        ((CheckBox) dump.findViewById(R.id.cbGNSS)).setChecked(true);
        ((CheckBox) dump.findViewById(R.id.cbNTRIP)).setChecked(true);
        dump.findViewById(R.id.idbtnSave).performClick();
        Dialog saving = ShadowDialog.getLatestDialog();
        await("the dump options to be set", 8000, () -> !saving.isShowing());
        assertTrue(rx.getCommands().contains("logdump gnss ntrip"));
        assertTrue(service.get().GetDevice().bHaveGNSSDebug);
    }

    @Test
    public void bubbleCalibratedAndReset() throws Exception {
        openMain();
        AdjustBubble bubble = open(AdjustBubble.class, new Intent(app, AdjustBubble.class));
        for (int button : new int[]{R.id.idBtAdjust, R.id.idBtReset}) {
            bubble.findViewById(button).performClick();
            Dialog sending = ShadowDialog.getLatestDialog();
            await("the receiver's answer", 8000, () -> !sending.isShowing());
            assertEquals(bubble.getString(R.string.succeed), ShadowToast.getTextOfLatestToast());
        }
        assertTrue(rx.getCommands().containsAll(Arrays.asList("ebubble calibrate", "ebubble reset")));
    }

    @Test
    public void satelliteSystemsReadAndMasked() throws Exception {
        SatSysOptionActivity sys = openOption(SatSysOptionActivity.class);
        CheckBox glo = sys.findViewById(R.id.cbGLO), bds = sys.findViewById(R.id.cbBDS);
        assertTrue(glo.isChecked() && bds.isChecked());                         // the stand-in masks nothing
        glo.setChecked(false);
        bds.setChecked(false);
        sys.findViewById(R.id.fab).performClick();
        await("the mask to be set", 8000, sys::isFinishing);
        Device dev = service.get().GetDevice();
        assertTrue(dev.bHaveGPS && !dev.bHaveGlo && !dev.bHaveBds);
        // the receiver now tracks its 6 GPS satellites only (the app drops the others at its 3 s satellite refresh)
        GpsObservationStatusEx sats = (GpsObservationStatusEx) service.get().getGNSS();
        await("GLONASS and BDS to go", 8000, () -> sats.getTotalVisibleNum() == 6);
    }
}
