/*
 * Drives SatelliteInfoActivity through its view pager against the test receiver rx, which each
 * test sets up with receiver(...) and starts before the screen is opened from the main screen's
 * status bar. The location page, sky map, C/N0 bars and satellite table are read by polling them
 * with await, because their values arrive from the receiver after the screen opens. The cutoff and
 * RTK reset paths each click a button and wait for the progress dialog to close. They then check
 * the toast and the command text that rx recorded.
 */
package com.galvevex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.GnssReceiver;

/**
 * Satellite information opened from the status bar: the location page
 * and the satellite table follow the DAVID receiver stand-in, the elevation cutoff is set on it; the location page, sky
 * map, C/N0 bars and table follow the NEORTK2 stand-in's NMEA, and its RTK engine is reset.
 */
@RunWith(RobolectricTestRunner.class)
public class SatelliteInfoTest extends DeviceScreens {

    /**
     * Connects first, then clicks the solution item of the main screen's status bar and returns
     * the SatelliteInfoActivity that this click launched.
     */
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
        // The adapter is null until the table has data, so it is checked before rows are counted.
        // All 12 satellites are listed, the one under the cutoff included.
        await("the satellite table", 6000, () -> table.getAdapter() != null && table.getAdapter().getCount() == 12);

        ((EditText) info.findViewById(R.id.idEtEcutoff)).setText("15");
        // Pressing Set sends the typed cutoff. The dialog taken next is the progress dialog, which
        // the receiver's answer closes.
        info.findViewById(R.id.idBtnSet).performClick();
        Dialog setting = ShadowDialog.getLatestDialog();
        await("the cutoff answer", 6000, () -> !setting.isShowing());
        assertEquals(info.getString(R.string.response_set_ecutoff), ShadowToast.getTextOfLatestToast());
        assertTrue(rx.getCommands().toString(), rx.getCommands().contains("ecutoff 15"));       // (ALL only for the newer parser)
        // Besides the command text, the service's device object must report the new cutoff, so the
        // value reached both the receiver and the app state.
        assertEquals(15, service.get().GetDevice().GetCutOff());
        assertEquals(View.GONE, info.findViewById(R.id.idLlRTKReset).getVisibility());  // only the newer (GPSCARD) parser
    }

    /**
     * Same model as the first test but flagged as a GPSCARD receiver, the parser for which the
     * reset row is expected.
     */
    @Test
    public void rtkResetOnTheNewerDavid() throws Exception {
        receiver(DeviceType.DAVID, GnssReceiver.Model.DAVID);
        rx.setGpsCard(true);
        rx.start(true);
        SatelliteInfoActivity info = openFromStatusBar();
        resetRtk(info);
    }

    /**
     * Shared by both reset tests: clicks the reset row, waits for its progress dialog to close,
     * then expects the success toast and a rtkreset command recorded by rx.
     */
    private void resetRtk(SatelliteInfoActivity info) throws Exception {
        info.findViewById(R.id.idLlRTKReset).performClick();
        Dialog reset = ShadowDialog.getLatestDialog();
        await("the reset answer", 6000, () -> !reset.isShowing());
        assertEquals(info.getString(R.string.response_rtkreset_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(rx.getCommands().contains("rtkreset"));
    }

    /** The texts a view draws (satellite numbers, C/N0 values), laid out 480 x 480. */
    private static List<String> drawn(View v) {
        List<String> texts = new ArrayList<>();
        // Exact 480 x 480 specs force a fixed size, so a view lays out its drawing the same way on
        // every call.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 480);
        // The Canvas subclass records only the String overload of drawText and draws nothing for
        // it; text drawn through other drawText overloads is not collected. Each call redraws the
        // view, so await can poll its current content.
        v.draw(new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void satellitesOfTheNeortk2ThenRtkReset() throws Exception {
        receiver(DeviceType.NEORTK2, GnssReceiver.Model.NEORTK2);
        rx.setPosition(31.2304, 121.4737, 12.5);
        rx.start(true);
        SatelliteInfoActivity info = openFromStatusBar();
        // the stand-in's NMEA: 11 used (GGA), 12 in view (GSV: GPS 2 5 12 15 24 29, GLONASS 65 72 81, BDS 6 14 23)
        TextView sats = info.findViewById(R.id.idTvLocationInfoSatellite);
        await("the location page", 6000, () -> sats.getText().toString().equals("Satellites: 11/12"));
        ViewPager pages = info.findViewById(R.id.idVpSatelliteFragment);
        // Pager positions used here: 0 location, 1 sky map, 2 C/N0 bars, 3 table.
        pages.setCurrentItem(1);
        View sky = info.findViewById(R.id.idSkyMapView);
        // Every satellite number must be among the texts the sky map drew; containsAll ignores
        // order and any extra texts.
        await("the sky map", 6000, () -> drawn(sky).containsAll(Arrays.asList("2", "5", "12", "15", "24", "29", "65", "72", "81", "6", "14", "23")));
        pages.setCurrentItem(2);
        View snr = info.findViewById(R.id.idSignalNoiseRatioView);
        // Six values, one for each GPS satellite listed above; the GLONASS and BDS bars are not
        // checked.
        await("the GPS C/N0 bars", 6000, () -> drawn(snr).containsAll(Arrays.asList("47", "42", "45", "39", "33", "46")));
        pages.setCurrentItem(3);
        ListView table = info.findViewById(R.id.idLtSatelliteTable);
        await("the satellite table", 6000, () -> table.getAdapter() != null && table.getAdapter().getCount() == 12);

        pages.setCurrentItem(0);
        resetRtk(info);
    }
}
