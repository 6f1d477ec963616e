/*
 * Checks the tool grid on the main screen's fourth page: with a project stored and set current,
 * each of twelve items must start its own activity, and with none a click starts nothing. setUp
 * binds a GNSSService the same way StartTest does. toolTab launches TBDActivity, moves the pager
 * to index 3 and discards every intent the start produced, and tearDown ends the activity and the
 * service.
 */
package com.galvevex.tbd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.galvevex.tbd.R;
import com.galvevex.tbd.TBDActivity;
import com.galvevex.tool.AreaGirthActivity;
import com.galvevex.tool.EarthWorkActivity;
import com.galvevex.tool.EcecCalculateActivity;
import com.galvevex.tool.FourPointsIntersectionActivity;
import com.galvevex.tool.Grid2GroundActivity;
import com.galvevex.tool.GyratePointActivity;
import com.galvevex.tool.InternalBisectorPointActivity;
import com.galvevex.tool.IntersetionAngleActivity;
import com.galvevex.tool.InverseCalculateActivity;
import com.galvevex.tool.PtAvgActivity;
import com.galvevex.tool.SplitLineActivity;
import com.galvevex.tool.TwoPointsIntersectionActivity;
import com.garrobex.TestStorage;
import com.garrobex.config.ProjectConfig;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.databases.DataBaseHelper;
import com.garrobex.databases.Project;
import com.garrobex.databases.ProjectDao;
import com.garrobex.gps.GNSSService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.sql.Date;

/** The Tool tab of the main screen: each tool in its grid opens its screen, and only with a project open. */
@RunWith(RobolectricTestRunner.class)
public class ToolFragmentTest {
    /**
     * Assigned in toolTab; tearDown assumes every test called it before finishing.
     */
    private ActivityController<TBDActivity> controller;
    private ServiceController<GNSSService> service;

    @Before
    public void setUp() throws Exception {
        TestStorage.fresh();
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), GNSSService.class);
        service = Robolectric.buildService(GNSSService.class, bind).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
                service.get().onBind(bind));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        service.destroy();
    }

    private Activity toolTab() {
        // Built without an intent, directly on TBDActivity rather than through the launcher.
        controller = Robolectric.buildActivity(TBDActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Activity main = controller.get();
        ((ViewPager) main.findViewById(R.id.idViewPagerTBD)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Each call removes the intent it returns, so the loop empties the queue and later checks
        // see only intents from clicks.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened (e.g. the project list) is not this test's business
        }
        return main;
    }

    @Test
    public void withAProjectOpenEachToolOpensItsScreen() throws Exception {
        CoordinateSystemDatum.CreateDefaultCoordinateSys();
        CoordinateSystemDatum datum = CoordinateSystemDatum.LoadCoordinateSys(CoordinateSystemDatum.DEFAULT_WGS84_DATUM_NAME);
        new ProjectDao().CreateOrUpdateData(new Project("ToolTab", "me", datum, "", new Date(System.currentTimeMillis())));
        DataBaseHelper.GetProjectInfoDb("ToolTab");
        ProjectConfig.creatInist().setCurrentProjectName("ToolTab");
        Activity main = toolTab();

        // Paired by index with screens: a click on items[i] must start screens[i], so a new tool
        // needs an entry at the same place in both arrays.
        int[] items = {R.id.idTvToolEccentricPoint, R.id.idTvToolFourPointsIntersection, R.id.idTvToolTwoPointsIntersection,
                R.id.idTvToolGyratePoint, R.id.idTvToolInternalBisector, R.id.idTvToolIntersectionAngle,
                R.id.idTvToolSplitLine, R.id.idTvToolGrid2Ground, R.id.idTvToolAreaGirth, R.id.idTvToolEarthWork,
                R.id.idTvToolPtAvg, R.id.idTvToolInverse};
        Class<?>[] screens = {EcecCalculateActivity.class, FourPointsIntersectionActivity.class,
                TwoPointsIntersectionActivity.class, GyratePointActivity.class, InternalBisectorPointActivity.class,
                IntersetionAngleActivity.class, SplitLineActivity.class, Grid2GroundActivity.class,
                AreaGirthActivity.class, EarthWorkActivity.class, PtAvgActivity.class, InverseCalculateActivity.class};
        for (int i = 0; i < items.length; i++) {
            // performClick runs the item's listener at once, so its startActivity has happened
            // before the next line.
            main.findViewById(items[i]).performClick();
            // Taking the intent also removes it, so each turn of the loop sees only its own
            // click's intent.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void withNoProjectNoToolOpens() {
        // No project is stored or set current here, so after TestStorage.fresh the app has none
        // open.
        Activity main = toolTab();
        main.findViewById(R.id.idTvToolFourPointsIntersection).performClick();
        // Null means the click requested no activity at all.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
