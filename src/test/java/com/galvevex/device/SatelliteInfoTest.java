package com.galvevex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galvevex.gps.SatelliteInfoActivity;
import com.galvevex.tbd.R;
import com.galvevex.tbd.TBDActivity;
import com.garrobex.constants.DeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GnssReceiver;

/**
 * Issue 5 job 9: satellite information opened from the status bar: the location page
 * and the satellite table follow the DAVID receiver stand-in, the elevation cutoff is set on it; the RTK engine of the
 * NEORTK2 stand-in is reset.
 */
@RunWith(RobolectricTestRunner.class)
public class SatelliteInfoTest extends DeviceScreens {

    private SatelliteInfoActivity openFromStatusBar() throws Exception {
        connect();
        TBDActivity main = openMain();
        main.findViewById(R.id.idTvBarSinglePointUntie).performClick();
        return next(main, SatelliteInfoActivity.class);
    }

    @Test
    public void locationAndSatellitesFromTheStatusBarThenCutoff() throws Exception {
        receiver(DeviceType.DAVID, GnssReceiver.Model.DAVID);
        rx.setPosition(31.2304, 121.4737, 12.5);
        rx.start(true);
        SatelliteInfoActivity info = openFromStatusBar();

        TextView sats = info.findViewById(R.id.idTvLocationInfoSatellite);
        TextView lat = info.findViewById(R.id.idTvLocationInfoLat);
        // the stand-in's sky: 12 satellites in view, one of them at 8 deg under the 10 deg cutoff
        await("the location page", 6000, () -> sats.getText().toString().equals("Satellites: 11/12"));
        assertTrue(lat.getText().toString(), lat.getText().toString().startsWith("31"));

        ((ViewPager) info.findViewById(R.id.idVpSatelliteFragment)).setCurrentItem(3);
        ListView table = info.findViewById(R.id.idLtSatelliteTable);
        await("the satellite table", 6000, () -> table.getAdapter() != null && table.getAdapter().getCount() == 12);

        ((EditText) info.findViewById(R.id.idEtEcutoff)).setText("15");
        info.findViewById(R.id.idBtnSet).performClick();
        Dialog setting = ShadowDialog.getLatestDialog();
        await("the cutoff answer", 6000, () -> !setting.isShowing());
        assertEquals(info.getString(R.string.response_set_ecutoff), ShadowToast.getTextOfLatestToast());
        assertTrue(rx.getCommands().toString(), rx.getCommands().contains("ecutoff 15"));       // (ALL only for the newer parser)
        assertEquals(15, service.get().GetDevice().GetCutOff());
    }

    @Test
    public void rtkResetOnTheNeortk2() throws Exception {
        receiver(DeviceType.NEORTK2, GnssReceiver.Model.NEORTK2);
        rx.start(true);
        SatelliteInfoActivity info = openFromStatusBar();
        info.findViewById(R.id.idLlRTKReset).performClick();
        Dialog reset = ShadowDialog.getLatestDialog();
        await("the reset answer", 6000, () -> !reset.isShowing());
        assertEquals(info.getString(R.string.response_rtkreset_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(rx.getCommands().contains("rtkreset"));
    }
}
