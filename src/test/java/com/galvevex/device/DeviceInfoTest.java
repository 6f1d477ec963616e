package com.galvevex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevex.tbd.R;
import com.galvevex.tbd.TBDActivity;
import com.galvevex.tbd.WelcomeActivity;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.DeviceType;
import com.garrobex.databases.Antenna;
import com.garrobex.databases.AntennaDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.GnssReceiver;

/**
 * Device information from the Device tab with the NEORTK2 receiver stand-in: what the receiver reports,
 * tilt switched on through the main screen's antenna handling (onTiltResult), and the option screens it leads to;
 * an antenna created and picked on the antenna screen, which the main screen takes for the antenna height.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest extends DeviceScreens {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsWhatTheReceiverReportsAndSwitchesTiltOn() throws Exception {
        receiver(DeviceType.NEORTK2, GnssReceiver.Model.NEORTK2);
        rx.start(true);
        connect();
        TBDActivity main = openMain();
        // an antenna stored and picked as AntennaManageActivity stores and selects it (tilt needs the pole height)
        new AntennaDao().CreateOrUpdateData(new Antenna("GNSS antenna", 0.075f, 0.07f, 0.025f));
        // Selects the stored antenna by name, as the antenna screen would.
        SystemConfig.creatInist().setAntType("GNSS antenna");

        main.findViewById(R.id.idTvDeviceDeviceInfo).performClick();
        DeviceInfoActivity info = next(main, DeviceInfoActivity.class);
        // A loading dialog stays up until the receiver's answers are in.
        Dialog loading = ShadowDialog.getLatestDialog();
        await("the registration info", 8000, () -> !loading.isShowing());
        assertEquals("OSCAR", text(info, R.id.idTvDeviceInfoModel));
        assertEquals("OS0000001", text(info, R.id.idTvDeviceInfoSerial));
        assertEquals("2.1.0", text(info, R.id.idTvDeviceInfoFirmware));
        assertEquals("invalid", text(info, R.id.idTvDeviceInfoRegStatus));   // the stand-in holds no licence
        assertTrue(rx.getCommands().contains("license"));

        CheckBox tilt = info.findViewById(R.id.idCbDeviceInfoTilt);
        assertEquals(View.VISIBLE, tilt.getVisibility());
        // The box is checked only after the device reports tilt on, hence the wait.
        tilt.performClick();
        await("the tilt result", 6000, () -> service.get().GetDevice().isMbTiltState());
        assertTrue(tilt.isChecked());
        assertTrue(rx.getCommands().toString(), rx.getCommands().stream().anyMatch(c -> c.startsWith("tilt on ")));

        // The two arrays run in parallel: button i must open screen i.
        int[] buttons = {R.id.idBtnDeviceInfoAntenna, R.id.idBtnDeviceInfoBubble, R.id.idBtnDeviceInfoSatSys,
                R.id.idBtnDeviceInfoApn, R.id.idBtnDeviceInfoLanguage, R.id.idBtnDeviceInfoDump};
        Class<?>[] screens = {AntennaManageActivity.class, AdjustBubble.class, SatSysOptionActivity.class,
                APNSetActivity.class, DeviceLanguageSetActivity.class, DumpCMDActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            info.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes each start off the queue, so every click is checked
            // against its own screen.
            assertEquals(screens[i].getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void antennaCreatedAndSelected() throws Exception {
        // Seeds the default antennas, so the list holds more than the new one.
        WelcomeActivity.initAppData(app);                                 // the seed antennas
        // The main screen must already be open to take the antenna change.
        openMain();                                                       // takes the antenna picked (EventAntChange)
        SystemConfig cfg = SystemConfig.creatInist();
        cfg.setAntHeight(1.8f);
        AntennaManageActivity screen = open(AntennaManageActivity.class, new Intent(app, AntennaManageActivity.class));
        screen.findViewById(R.id.idBtAntennaManageNewCreate).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.idEtAntName)).setText("Pole antenna");
        ((EditText) edit.findViewById(R.id.idEtAntCenter)).setText("0.1");
        ((EditText) edit.findViewById(R.id.idEtAntRadius)).setText("0.08");
        edit.findViewById(R.id.idBtnOk).performClick();
        // Lets the dialog's save finish before the table is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.08f, new AntennaDao().QueryDataByID("Pole antenna").getAntRadius(), 1e-6);

        ListView list = screen.findViewById(R.id.idListViewAntennaManage);
        // The row is found by name because the seeded antennas share the list.
        int row = 0;
        while (!((Antenna) list.getAdapter().getItem(row)).getAntName().equals("Pole antenna"))
            row++;
        // getView builds the row's view, so its click selects that antenna.
        list.getAdapter().getView(row, null, list).performClick();
        screen.findViewById(R.id.idBtAntennaManageSelect).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Pole antenna", shadowOf(screen).getResultIntent().getStringExtra("key"));
        // Delivers the change to the main screen, which updates the antenna type and height.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pole antenna", cfg.getAntType());
        assertEquals(1.9f, cfg.getAntRealVerticalHeight(), 1e-4);        // pole 1.8 m + phase centre 0.1 m
    }
}
