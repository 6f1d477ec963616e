package com.galvevex.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galvevex.device.DeviceScreens;
import com.galvevex.tbd.R;
import com.galvevex.tbd.TBDActivity;
import com.garrobex.config.SurveyConfig;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.databases.PointSurveyPointDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GnssReceiver;

/** The control survey's refusals, with a receiver (NEORTK2 stand-in over Bluetooth) whose position moves. */
@RunWith(RobolectricTestRunner.class)
public class ControlSurveyTest extends DeviceScreens {

    @Test
    public void controlSurveyIsRefusedWithoutAPositionAndWhenItsSetsDiffer() throws Exception {
        SurveyTabTest.site8();
        SurveyConfig config = SurveyConfig.creatInist();
        config.setSurveyHotKey(2);   // control survey: 2 sets of 2 epochs, no set repeated
        config.setSmoothControlLimit(2);
        config.setSmoothRepeateLimit(2);
        config.setSmoothRepeateTimes(0);
        receiver(DeviceType.NEORTK2, GnssReceiver.Model.NEORTK2);
        rx.setPosition(30.0, 117.0, 50.0);
        rx.setQuality(0);   // no position yet
        rx.start(true);
        connect();
        TBDActivity main = open(TBDActivity.class, new Intent(app, TBDActivity.class));
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.idViewPagerTBD)).setCurrentItem(2);
        SurveyTabTest.idle();
        // performClick returns true only if a click listener ran.
        assertTrue(main.findViewById(R.id.idTvSurveyPointSurvey).performClick());
        PointSurveyActivity screen = next(main, PointSurveyActivity.class);
        View gather = screen.findViewById(R.id.idIvDrawingSureryGather);

        assertTrue(gather.performClick());
        // With quality 0 the receiver gives no position, so gathering is refused with a toast.
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.public_tips_not_positioned)));

        rx.setQuality(4);
        // The fix must be reported before the second tap, or the same refusal would come back.
        await("a fixed position", 10000, () -> app.getGnssService().getGNSS().getSol() == SolutionStatus.FIX);
        assertTrue(gather.performClick());
        Dialog countdown = ShadowDialog.getLatestDialog();
        // The countdown shows the reset text between sets. The position is moved only then, so the
        // two sets see different positions.
        await("the first set", 20000, () -> screen.getString(R.string.survey_config_rtkreset)
                .equals(((TextView) countdown.findViewById(R.id.idTimeText)).getText().toString()));
        rx.setPosition(30.0001, 117.0, 50.0);   // 11 m north for the second set
        await("the refusal", 30000, () -> ShadowToast.showedToast(screen.getString(R.string.collect_tips_control_sets_differ)));
        // After the refusal the countdown is closed and no point is stored.
        assertFalse(countdown.isShowing());
        assertEquals(0, new PointSurveyPointDao("Site8").getCount());
    }
}
