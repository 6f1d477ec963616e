/*
 * Drives the survey and stake-out screens end to end under Robolectric. Each test writes its
 * fixtures (loft points, lines, roads, DXF files, calibration pairs) straight into the Site8
 * project, opens a screen through the Survey tab of the main screen and clicks through it. It then
 * reads the results back from the DAOs, the configs and the started Intents. Set-up creates the
 * project, points the simulated DEMO stream at 30N 117E 50 m, starts GNSSService and the main
 * screen, and waits for a FIX solution, so each test starts with a live position. Every screen
 * opened goes into one list, which tear-down destroys in reverse before the service. Asynchronous
 * work is waited for by polling helpers that advance the main looper's clock and sleep in real
 * time, so both delayed messages and background threads get to run.
 */
package com.galvevex.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvevex.application.TBDApplication;
import com.galvevex.survey.fragment.AreaLoftMapFragment;
import com.galvevex.survey.fragment.DrawingSurveyFragment;
import com.galvevex.survey.fragment.TextSurveyFragment;
import com.galvevex.project.LoftPointActivity;
import com.galvevex.project.SurveyLineActivity;
import com.galvevex.project.RoadListActivity;
import com.garrobex.utils.TrdUtils;
import com.garrobex.utils.TrdUtils.TRDCross;
import com.garrobex.utils.TrdUtils.TRDElement;
import com.garrobex.utils.TrdUtils.TRDVerticalPro;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import com.garrobex.databases.LineStraightLine;
import com.garrobex.databases.LineStraightLineDao;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.databases.PointLoftPoint;
import com.garrobex.databases.PointLoftPointDao;
import org.robolectric.shadows.ShadowToast;
import com.galvevex.tbd.R;
import com.galvevex.tbd.TBDActivity;
import com.galvevex.tbd.WelcomeActivity;
import com.garrobex.TestStorage;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.ProjectConfig;
import com.garrobex.config.SurveyConfig;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.databases.PointParameter;
import com.garrobex.coordinate.NativeProjectionParam;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.databases.DataBaseHelper;
import com.garrobex.databases.EllipsoidParam;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.databases.Project;
import com.garrobex.databases.ProjectDao;
import com.garrobex.gps.GNSSService;
import com.garrobex.io.StreamType;
import com.garrobex.utils.TBDUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Date;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The survey and stake-out jobs, each started from the Survey tab of the main screen as the user starts it,
 * with the position from the DEMO stream (RTK fixed at the position it is given).
 * Project grid: WGS84, transverse Mercator, central meridian 117E, false easting 500 km, scale 1; 30N 117E is
 * E 500000, N 3320113.398 (WGS84 meridian arc to 30N).
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyTabTest {
    /**
     * The tests place fixtures at small offsets from this northing, so each expected stake-out
     * difference is just the offset: a loft point at N_30 + 0.02 gives a stored north difference
     * of 0.02.
     */
    static final double N_30 = 3320113.398;
    /**
     * On the central meridian the offset from 117E is zero, so the easting is exactly the 500000
     * false easting; offsets added to it are metres east.
     */
    static final double E_117 = 500000.0;

    /**
     * Holds every activity controller a test opens, with the main screen at index 0. Tests that
     * destroy a screen early remove it from the list, so tear-down does not destroy it a second
     * time.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Kept so tear-down can destroy it after all screens, and so a test can send it ACTION_STOP to
     * stand for a lost receiver.
     */
    private ServiceController<GNSSService> service;
    /**
     * The main screen that startServiceAndMain sets up; every survey job in these tests is opened
     * from its Survey tab.
     */
    private TBDActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs before site8 and the config calls, so everything they write lands in the storage it
        // prepares.
        TestStorage.fresh();
        site8();

        // The receiver is simulated as a DEMO stream at 30N 117E, 50 m high. Every expected grid
        // value and height difference in the tests is computed from this position.
        DataSourceConfig c = DataSourceConfig.creatInist();
        c.setDeviceType(DeviceType.SIMULATE);
        c.setStreamType(StreamType.DEMO);
        c.setStreamLat(30.0);
        c.setStreamLng(117.0);
        c.setStreamHgt(50.0);

        // Called after the data source is configured, so the service is created with this source.
        service = startServiceAndMain(screens);
        // The main screen is the only entry in the list at this point, so it is index 0.
        main = (TBDActivity) screens.get(0).get();
        idle();
        // Later assertions depend on this solution, for example the stored solution index of FIX,
        // so no test starts before it is reported or the 8 s default runs out.
        await("a DEMO fix", () -> service.get().getGNSS().getSol() == SolutionStatus.FIX);
    }

    /** The first start (registry, symbols) and the open project Site8 on the TM117 grid. */
    static void site8() {
        WelcomeActivity.initAppData(RuntimeEnvironment.getApplication());   // the first start: registry, symbols
        // TM117 on WGS84 with the same projection arguments as the grid described above. N_30 and
        // E_117 are its coordinates for 30N 117E.
        CoordinateSystemDatum datum = new CoordinateSystemDatum();
        datum.setmDautmName("TM117");
        datum.setmEllipsoid(EllipsoidParam.WGS84);
        datum.setmProjetion(new NativeProjectionParam(ProjectionType.eTM, 0, 117, 0, 500000, 1, true, true));
        // CreateOrUpdateData reports success as true; a false here stops the test before any
        // screen is opened.
        assertTrue(new ProjectDao().CreateOrUpdateData(new Project("Site8", "me", datum, "", new Date(System.currentTimeMillis()))));
        // Called once the project row exists, before any DAO for Site8 is built.
        DataBaseHelper.GetProjectInfoDb("Site8");
        // Site8 becomes the current project name, and every DAO in these tests is constructed on
        // that same name.
        ProjectConfig.creatInist().setCurrentProjectName("Site8");
    }

    /** GNSSService started with the configured source and bound by the main screen, which is opened (screens[0]). */
    static ServiceController<GNSSService> startServiceAndMain(List<ActivityController<? extends Activity>> screens) {
        // The component of this Intent, GNSSService, is also the key under which the binder is
        // registered below.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GNSSService.class).setAction(GNSSService.ACTION_START);
        // Only created here; the start command is delivered after the binding is registered.
        ServiceController<GNSSService> service = Robolectric.buildService(GNSSService.class, start).create();
        // Maps the component to this service's own binder, so the main screen's bindService
        // connects to this instance and not to a separately built one.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(start.getComponent(),
                service.get().onBind(start));
        // Delivers ACTION_START with flags 0 and start id 1; the refusal test later sends
        // ACTION_STOP with start id 3.
        service.startCommand(0, 1);
        // The main screen is set up last, after the binder is registered, so its bind during setup
        // resolves to the running service.
        screens.add(Robolectric.buildActivity(TBDActivity.class).setup());
        return service;
    }

    @After
    public void tearDown() {
        // Walks backwards so that screens opened later, which sit on top, go through pause, stop
        // and destroy before those beneath them, with main last. The service is destroyed only
        // after every screen has gone.
        for (int i = screens.size() - 1; i >= 0; i--)
            screens.get(i).pause().stop().destroy();
        service.destroy();
    }

    /**
     * Runs only the messages already due on the main looper and does not advance its clock, so
     * delayed messages still need await's idleFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uses the 8 s default; slower waits such as the averaging in surveyAndConfirm pass their own
     * limit.
     */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        await(what, 8000, done);
    }

    /**
     * The condition is checked before any idling, so one that already holds returns at once. Each
     * round advances the main looper clock by 200 ms, running timers such as the averaging
     * countdown, and sleeps 50 ms of real time for background threads. The deadline is on the wall
     * clock, so 8000 ms gives at most about 160 rounds, which is up to about 32 s of looper time.
     */
    static void await(String what, long ms, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /** Clicks an item of the Survey tab and starts the screen it asks for. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T openFromSurveyTab(int item) throws Exception {
        main.findViewById(R.id.idTabLayoutTBD);
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.idViewPagerTBD)).setCurrentItem(2);
        idle();
        View v = main.findViewById(item);
        assertNotNull(v);
        // performClick returns true only when a click listener is attached, so a false here means
        // the item has no action.
        assertTrue(v.performClick());
        idle();
        // getNextStartedActivity removes the Intent from the shadow's queue, so a later call sees
        // the one started after it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("the Survey tab started nothing", next);
        // The class comes from the started Intent. The unchecked cast accepts any T, so a wrong
        // expected type shows up as a ClassCastException where the test assigns the result.
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        // Built with the exact Intent the tab started, so the screen receives its extras. It is
        // added to the list so tear-down destroys it.
        ActivityController<T> c = Robolectric.buildActivity(type, next).setup();
        screens.add(c);
        idle();
        return c.get();
    }

    /** The dialog fragment the screen shows now (confirm/name dialogs), or null. */
    static android.app.DialogFragment dialog(Activity screen) {
        // Keeps overwriting top, so with several showing dialog fragments the last one in
        // getFragments order is returned. With none showing the result is null, which callers
        // await away.
        android.app.DialogFragment top = null;
        for (Fragment f : screen.getFragmentManager().getFragments())
            if (f instanceof android.app.DialogFragment && ((android.app.DialogFragment) f).getDialog() != null
                    && ((android.app.DialogFragment) f).getDialog().isShowing())
                top = (android.app.DialogFragment) f;
        return top;
    }

    @Test
    public void pointSurveyOnTheMapStoresTheAveragedPointWithItsQuality() throws Exception {
        // The point survey screen opens on its map view; the fragment tag check confirms that the
        // drawing fragment is the one showing.
        PointSurveyActivity screen = openFromSurveyTab(R.id.idTvSurveyPointSurvey);
        assertNotNull(screen.getFragmentManager().findFragmentByTag(DrawingSurveyFragment.class.getName()));

        assertTrue(screen.findViewById(R.id.idIvDrawingSureryGather).performClick());
        // 5 epochs averaged (SurveyConfig smoothLimit), then the store-with-confirm dialog asks for the name
        await("the confirm dialog", () -> dialog(screen) != null);
        // The dialog's fields are looked up through its window's decor view, because they belong
        // to the dialog and not to the activity.
        View confirm = dialog(screen).getDialog().getWindow().getDecorView();
        ((EditText) confirm.findViewById(R.id.idEtTextSurveyPointName)).setText("P1");
        assertTrue(confirm.findViewById(R.id.idBtnOk).performClick());
        idle();

        // Read back from the database by the name typed into the dialog, so the assertions check
        // what was stored, not what the screen shows.
        PointSurveyPoint p = new PointSurveyPointDao("Site8").querySurveyPointByPointName("P1");
        assertNotNull(p);
        // The stored WGS84 position is the DEMO position, and the stored N/E are its TM117
        // projection, N_30 and E_117.
        assertEquals(30.0, p.getLat84(), 1e-7);
        assertEquals(117.0, p.getLon84(), 1e-7);
        assertEquals(N_30, p.getN(), 0.01);
        assertEquals(E_117, p.getE(), 0.01);
        assertEquals(50.0, p.getH(), 1e-3);
        // Five samples were averaged, matching the five epochs in the comment above.
        assertEquals(5, (int) p.getSampleCnt());
        // The solution is stored as the index id of FIX, the status that set-up waited for.
        assertEquals(SolutionStatus.FIX.getIndexId(), (int) p.getSolution());
        assertEquals("Pole", p.getSurveyMethod());
        assertNotNull(p.getStartTime());
    }

    @Test
    public void pointSurveyInTheTextViewStoresTheSmoothedPointUnderItsName() throws Exception {
        PointSurveyActivity screen = openFromSurveyTab(R.id.idTvSurveyPointSurvey);
        // The action bar text item switches the screen to the text fragment, which the next line
        // finds by its tag.
        assertTrue(screen.findViewById(R.id.idTvActionBarSurveyLoftDrawingText).performClick());
        idle();
        assertNotNull(screen.getFragmentManager().findFragmentByTag(TextSurveyFragment.class.getName()));
        ((EditText) screen.findViewById(R.id.idEtTextSurveyPointName)).setText("T7");

        // PointSurveyPointDao is built only after the click, so the query below sees whatever the
        // averaging stores.
        assertTrue(screen.findViewById(R.id.idBtTextSurveyCollectsmooth).performClick());
        PointSurveyPointDao dao = new PointSurveyPointDao("Site8");
        // The field is looked up again each round, and the wait ends once it no longer reads T7.
        // The screen offering a different name is what marks T7 as stored.
        await("the smoothed point", () -> screen.findViewById(R.id.idEtTextSurveyPointName) != null
                && !"T7".equals(((EditText) screen.findViewById(R.id.idEtTextSurveyPointName)).getText().toString()));

        PointSurveyPoint p = dao.querySurveyPointByPointName("T7");
        assertNotNull(p);
        assertEquals(N_30, p.getN(), 0.01);
        assertEquals(E_117, p.getE(), 0.01);
        // The text view stores the same five-epoch average as the map view.
        assertEquals(5, (int) p.getSampleCnt());
    }

    @Test
    public void controlSurveyStoresTheMeanOfItsSetsEachSetAndTheHtmlReport() throws Exception {
        SurveyConfig config = SurveyConfig.creatInist();
        config.setSurveyHotKey(2);   // control survey: 2 sets of 2 epochs, the RTK re-initialised between them
        config.setSmoothControlLimit(2);
        config.setSmoothRepeateLimit(2);
        config.setSmoothReport(true);
        PointSurveyActivity screen = openFromSurveyTab(R.id.idTvSurveyPointSurvey);

        // The name is the one the confirm dialog offers; the mean and each set are then found
        // under it and under the _C1 and _C2 suffixes.
        String name = surveyAndConfirm(screen, R.id.idIvDrawingSureryGather);
        PointSurveyPointDao dao = new PointSurveyPointDao("Site8");
        assertEquals(4, (int) dao.querySurveyPointByPointName(name).getSampleCnt());
        assertEquals(N_30, dao.querySurveyPointByPointName(name).getN(), 0.01);
        assertEquals(2, (int) dao.querySurveyPointByPointName(name + "_C1").getSampleCnt());
        assertEquals(E_117, dao.querySurveyPointByPointName(name + "_C2").getE(), 0.01);
        // Only files starting with Report_Control_ in the project folder count, and exactly one is
        // expected; its text must name the project.
        File[] reports = new File(TBDUtils.getProjectDirectory() + "/Site8").listFiles((d, f) -> f.startsWith("Report_Control_"));
        assertEquals(1, reports.length);
        assertTrue(new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8).contains("Site8"));
    }

    @Test
    public void lineSurveyAddsEachSurveyedPointToTheNamedLineAtItsEndOrStart() throws Exception {
        PointSurveyActivity screen = openFromSurveyTab(R.id.idTvSurveyPointSurvey);
        // The line icon opens the line dialog, where the line name and its code are set before
        // surveying.
        assertTrue(screen.findViewById(R.id.idlLine).performClick());
        idle();
        View line = dialog(screen).getDialog().getWindow().getDecorView();
        ((EditText) line.findViewById(R.id.idEtTextSurveyLineName)).setText("Kerb");
        assertTrue(line.findViewById(R.id.idTvTextSurveyEncode).performClick());   // no codes yet: the code is typed
        idle();
        View code = dialog(screen).getDialog().getWindow().getDecorView();
        ((EditText) code.findViewById(R.id.idEtSurveyCode)).setText("KB");
        assertTrue(code.findViewById(R.id.idBtnOk).performClick());
        idle();
        // After the code dialog is confirmed, the line dialog shows the typed code KB on its code
        // field.
        assertEquals("KB", ((TextView) line.findViewById(R.id.idTvTextSurveyEncode)).getText().toString());
        assertTrue(line.findViewById(R.id.idBtnOk).performClick());
        idle();

        // With the line open, each point confirmed here is added to Kerb; the first two go on in
        // survey order.
        String first = surveyAndConfirm(screen, R.id.idIvDrawingSureryGather);
        String second = surveyAndConfirm(screen, R.id.idIvDrawingSureryGather);

        // the line ended, then taken up again under its name from its start: the next point goes first
        assertTrue(screen.findViewById(R.id.idlLine).performClick());
        // This second click opens the line dialog again, because the first click ended the line.
        assertTrue(screen.findViewById(R.id.idlLine).performClick());
        idle();
        line = dialog(screen).getDialog().getWindow().getDecorView();
        ((EditText) line.findViewById(R.id.idEtTextSurveyLineName)).setText("Kerb");
        assertTrue(line.findViewById(R.id.idBtnOk).performClick());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())   // the name is taken: go on from its start
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Taken up from its start, the line receives this third point before the others.
        String third = surveyAndConfirm(screen, R.id.idIvDrawingSureryGather);

        com.garrobex.databases.LineSurveyLine kerb = new com.garrobex.databases.LineSurveyLineDao("Site8").querySurveyLineByLineName("Kerb");
        assertEquals("KB", kerb.getCode());
        // The line's points are kept as JSON in its parameter, so the order is checked from what
        // is stored.
        com.garrobex.databases.LineSurveyLine.Para points = com.garrobex.databases.LineSurveyLine.Para.fromGson(kerb.getParameter());
        // Three points in the order third, first, second: the first two added at the end, the
        // third at the start.
        assertEquals(3, points.arrayPoint.size());
        assertEquals(third, points.getPointName(0));
        assertEquals(first, points.getPointName(1));
        assertEquals(second, points.getPointName(2));
    }

    @Test
    public void pointSurveyIsRefusedOverTheDiffAgeLimitAndWithoutAReceiver() throws Exception {
        SurveyConfig.creatInist().setDiffAgeLimit(0);   // the DEMO corrections are 1 s old
        PointSurveyActivity screen = openFromSurveyTab(R.id.idTvSurveyPointSurvey);
        assertTrue(screen.findViewById(R.id.idIvDrawingSureryGather).performClick());
        idle();
        // The toast text is compared with the string resource, so the assertion follows any
        // wording change in the resources.
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.public_tips_diffage_limit_not_meet)));

        service.withIntent(new Intent(GNSSService.ACTION_STOP)).startCommand(0, 3);   // the receiver disconnected
        // The same click after the service was stopped must now be refused for the missing
        // connection.
        assertTrue(screen.findViewById(R.id.idIvDrawingSureryGather).performClick());
        idle();
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.public_tips_not_connect)));
        // Neither refused attempt stored a point, so the point table is still empty.
        assertEquals(0, new PointSurveyPointDao("Site8").getCount());
    }

    @Test
    public void continuousSurveyOnTheMapStoresAPointEverySecondUntilStopped() throws Exception {
        PointSurveyActivity screen = openFromSurveyTab(R.id.idTvSurveyPointSurvey);
        // The same icon both starts and stops continuous survey; its drawable level shows which
        // state it is in.
        ImageView continuous = screen.findViewById(R.id.idIvDrawingSurveyContinus);
        assertTrue(continuous.performClick());
        idle();
        // Starting continuous survey first asks for the name of the first point.
        View start = dialog(screen).getDialog().getWindow().getDecorView();
        ((EditText) start.findViewById(R.id.idEtTextSurveyPointName)).setText("C1");
        assertTrue(start.findViewById(R.id.idBtnOk).performClick());
        PointSurveyPointDao dao = new PointSurveyPointDao("Site8");
        // Names count up from the one typed, so C2 existing means a second point was stored after
        // C1.
        await("two continuous points", () -> dao.querySurveyPointByPointName("C2") != null);
        assertTrue(continuous.performClick());   // stop
        idle();

        // Level 0 is the icon's stopped state after the second click.
        assertEquals(0, continuous.getDrawable().getLevel());
        PointSurveyPoint c1 = dao.querySurveyPointByPointName("C1");
        // Points from continuous survey are stored with the PT_LXD point type.
        assertEquals(PointType.PT_LXD.getIndexId(), (int) c1.getPointType());
        assertEquals(N_30, c1.getN(), 0.01);
        // The count is taken after stopping, and 3 s of looper time is then run. At one point a
        // second, a running timer would add three more, so an unchanged count shows it stopped.
        int stored = dao.queryAllSurveyPoint().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(stored, dao.queryAllSurveyPoint().size());
    }

    @Test
    public void continuousSurveyInTheTextViewStartsAndStops() throws Exception {
        PointSurveyActivity screen = openFromSurveyTab(R.id.idTvSurveyPointSurvey);
        assertTrue(screen.findViewById(R.id.idTvActionBarSurveyLoftDrawingText).performClick());
        idle();
        ((EditText) screen.findViewById(R.id.idEtTextSurveyPointName)).setText("A1");
        // The text view has a button for continuous survey, and its label shows the state: Stop
        // while running, Begin once stopped.
        Button continuous = screen.findViewById(R.id.idBtTextSurveyContinus);
        assertTrue(continuous.performClick());
        assertEquals(screen.getString(R.string.public_stop), continuous.getText().toString());
        PointSurveyPointDao dao = new PointSurveyPointDao("Site8");
        // As on the map, the next name counts up from A1, so A2 marks the second stored point.
        await("two continuous points", () -> dao.querySurveyPointByPointName("A2") != null);
        assertTrue(continuous.performClick());

        assertEquals(screen.getString(R.string.public_begin), continuous.getText().toString());
        assertEquals(E_117, dao.querySurveyPointByPointName("A1").getE(), 0.01);
    }

    /** A loft point in plane coordinates, as the loft point database stores one. */
    static void loftPoint(String name, double n, double e, double h) {
        // The coordinates are given as plane N/E/h, which the CT_NEH type marks.
        PointLoftPoint lp = new PointLoftPoint(name, "", new Position3d(n, e, h), CoordType.CT_NEH);
        // addUpdateLoftPoint reports success as true.
        assertTrue(new PointLoftPointDao("Site8").addUpdateLoftPoint(lp));
    }

    /** Picks the loft point in the loft point database the screen opens, as LoftPointDatatbaseFragment returns it. */
    static void pickLoftPoint(Activity screen, int pickButton, String name) {
        // The pick button starts LoftPointActivity for a result. That screen is never built: its
        // result, the point name under SELECT_POINT, is handed straight back through
        // receiveResult.
        assertTrue(screen.findViewById(pickButton).performClick());
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(LoftPointActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("SELECT_POINT", name));
        idle();
    }

    @Test
    public void pointStakeoutShowsTheWayToTheLoftPointAndStoresTheStakedPoint() throws Exception {
        // 2 cm north and 3 cm west of the DEMO position (within the 5 cm stake-out limit), half a metre lower
        loftPoint("L1", N_30 + 0.02, E_117 - 0.03, 49.5);
        PointLoftActivity screen = openFromSurveyTab(R.id.idTvSurveyPointLoft);
        pickLoftPoint(screen, R.id.idBtnLoftMapSelectPoint, "L1");

        TextView tip = screen.findViewById(R.id.idTvStakeoutTip);
        // The loft point is 49.5 m high and the position is at 50 m, so the way shown includes
        // cutting 0.5 m.
        await("the way to the loft point", () -> tip.getText().toString().contains("Cut 0.5"));

        // The first staked point of L1 is offered as L1_0 and confirmed under that name.
        assertEquals("L1_0", surveyAndConfirm(screen, R.id.idBtnMapLoftGetPoint));
        PointSurveyPoint p = new PointSurveyPointDao("Site8").querySurveyPointByPointName("L1_0");
        assertNotNull(p);
        // A staked point is stored with the PT_FYCJD point type.
        assertEquals(PointType.PT_FYCJD.getIndexId(), (int) p.getPointType());
        // The stored differences are loft minus measured: N +0.02, E -0.03, h 49.5 - 50 = -0.5,
        // each within 3 mm.
        assertEquals(0.02, p.getDisToN(), 0.003);
        assertEquals(-0.03, p.getDisToE(), 0.003);
        assertEquals(-0.5, p.getDisToh(), 0.003);
        PointLoftPoint staked = new PointLoftPointDao("Site8").queryByPointName("L1");
        // The loft point is marked staked, with a count of one stake-out.
        assertEquals(1, (int) staked.getIsStakeOut());
        assertEquals(1, (int) staked.getStakeOutTimes());
    }

    @Test
    public void pointStakeoutRefusesToSurveyOutsideTheStakeoutLimit() throws Exception {
        // 1 m north of the position, well outside the 5 cm stake-out limit that the previous test
        // stays within.
        loftPoint("L2", N_30 + 1.0, E_117, 50.0);
        PointLoftActivity screen = openFromSurveyTab(R.id.idTvSurveyPointLoft);
        pickLoftPoint(screen, R.id.idBtnLoftMapSelectPoint, "L2");

        assertTrue(screen.findViewById(R.id.idBtnMapLoftGetPoint).performClick());
        idle();

        // The survey is refused with the position-limit toast, and no confirm dialog is opened.
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.public_tips_pos_limit_not_meet)));
        assertEquals(null, dialog(screen));
    }

    /** Picks the stake-out line in the line database the screen opens, as SurveyLineActivity returns it. */
    static void pickLine(Activity screen, String name) {
        // The library button starts SurveyLineActivity for a result, which is answered directly
        // with the line name under SELECT_LINE.
        assertTrue(screen.findViewById(R.id.buttonLoftPointLibrary).performClick());
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SurveyLineActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("SELECT_LINE", name));
        idle();
    }

    /** The chainage dialog (begin chainage, interval) shown once the line or road has loaded. */
    static android.app.Dialog milesDialog() throws InterruptedException {
        // The dialog must be showing and contain the begin chainage field, so a progress or other
        // dialog shown while the line loads does not end the wait.
        await("the chainage dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.idEtTextBeginMiles) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the survey button, waits out the averaging and confirms the point under the name offered; returns it. */
    static String surveyAndConfirm(Activity screen, int surveyButton) throws InterruptedException {
        // The deadline is 20 s, longer than await's default, to cover the averaging before the
        // confirm dialog.
        assertTrue(screen.findViewById(surveyButton).performClick());
        await("the confirm dialog", 20000, () -> dialog(screen) != null);
        View confirm = dialog(screen).getDialog().getWindow().getDecorView();
        // The offered name is returned unchanged, so callers can check the naming scheme the
        // screen uses.
        String name = ((EditText) confirm.findViewById(R.id.idEtTextSurveyPointName)).getText().toString();
        assertTrue(confirm.findViewById(R.id.idBtnOk).performClick());
        idle();
        return name;
    }

    @Test
    public void straightLineStakeoutStakesTheFirstStationAndStoresTheStakedPoint() throws Exception {
        // 100 m due north from 1 cm north / 2 cm east of the DEMO position, 49 m to 59 m, stations every 10 m
        LineStraightLine.Para para = new LineStraightLine.Para();
        // X is northing and Y is easting: the start lies 1 cm north and 2 cm east of the position,
        // 49 m high.
        para.setStartPointX(N_30 + 0.01);
        para.setStartPointY(E_117 + 0.02);
        para.setStartPointH(49.0);
        para.setStartPointLat(30.0);
        para.setStartPointLon(117.0);
        // The stop point is 100 m due north of the start at 59 m; its latitude is about 100 m of
        // meridian arc past 30N.
        para.setStopPointX(N_30 + 100.01);
        para.setStopPointY(E_117 + 0.02);
        para.setStopPointH(59.0);
        para.setStopPointLat(30.0009);
        para.setStopPointLon(117.0);
        // With a 10 m interval, stations fall at 0, 10, ... 100 m along the line.
        para.setStakeoutInterval(10.0);
        LineStraightLine line = new LineStraightLine();
        line.setLineName("S1");
        // Type 0 marks a straight line; curve below uses 2 and 3 for arc and circle.
        line.setType(0);
        line.setParameter(para.toGson());
        assertTrue(new LineStraightLineDao("Site8").addOrUpdateStraightLien(line));

        PolylineLoftActivity screen = openFromSurveyTab(R.id.idTvSurveyPolylineLoft);
        pickLine(screen, "S1");

        // The first station, chainage 0, is the start point, so the staked point is named S1_K0+0.
        assertEquals("S1_K0+0", surveyAndConfirm(screen, R.id.buttonPointSurvey));
        PointSurveyPoint p = new PointSurveyPointDao("Site8").querySurveyPointByPointName("S1_K0+0");
        assertNotNull(p);
        // Design minus measured: +0.01 north, +0.02 east, 49 - 50 = -1.0 in height.
        assertEquals(0.01, p.getDisToN(), 0.003);
        assertEquals(0.02, p.getDisToE(), 0.003);
        assertEquals(-1.0, p.getDisToh(), 0.003);
    }

    /** A grid point as the point databases hand it to the line editor. */
    static PointSurveyPoint gridPoint(String name, double n, double e, double h) {
        // Built as a grid point of type PT_SBD, in plane coordinates.
        return new PointSurveyPoint(name, "", new Position3d(n, e, h), CoordType.CT_NEH, PointType.PT_SBD);
    }

    @Test
    public void polylineStakeoutStakesByIntervalAndByNode() throws Exception {
        // nodes A (1 cm north / 2 cm east of the DEMO position), B 30 m north of A, C 40 m east of B; stations every 10 m
        LineStraightLineDao lines = new LineStraightLineDao("Site8");
        // The three calls add A, B and C to PL in order with a 10 m interval, so the legs are 30 m
        // (A to B) and 40 m (B to C): nodes at chainage 0, 30 and 70.
        assertTrue(lines.addPointForLine("PL", 0, 0, 0, 10, gridPoint("A", N_30 + 0.01, E_117 + 0.02, 49), -1));
        assertTrue(lines.addPointForLine("PL", 0, 0, 0, 10, gridPoint("B", N_30 + 30.01, E_117 + 0.02, 49), -1));
        assertTrue(lines.addPointForLine("PL", 0, 0, 0, 10, gridPoint("C", N_30 + 30.01, E_117 + 40.02, 49), -1));

        PolylineLoftActivity screen = openFromSurveyTab(R.id.idTvSurveyPolylineLoft);
        pickLine(screen, "PL");
        android.app.Dialog miles = milesDialog();
        // The chainage dialog proposes 0 as the begin chainage, shown with four decimals.
        assertEquals("0.0000", ((EditText) miles.findViewById(R.id.idEtTextBeginMiles)).getText().toString());
        assertTrue(miles.findViewById(R.id.idBtnOk).performClick());
        idle();

        // Station 0 is node A, so the staked point is PL_K0+0, with the same offsets as A.
        assertEquals("PL_K0+0", surveyAndConfirm(screen, R.id.buttonPointSurvey));
        PointSurveyPoint p = new PointSurveyPointDao("Site8").querySurveyPointByPointName("PL_K0+0");
        assertEquals(0.01, p.getDisToN(), 0.003);
        assertEquals(0.02, p.getDisToE(), 0.003);
        assertEquals(PointType.PT_FYCJD.getIndexId(), (int) p.getPointType());
        // the survey moves on to the next station, 10 m on, and the line keeps it
        assertEquals(10.0, currentMile("PL"), 1e-6);

        // by node: the next station is node B, then node C
        pickLine(screen, "PL");
        miles = milesDialog();
        miles.findViewById(R.id.idRbLoftNode).performClick();
        ((EditText) miles.findViewById(R.id.idEtTextBeginMiles)).setText("0");
        assertTrue(miles.findViewById(R.id.idBtnOk).performClick());
        idle();
        // The down button steps to the next node: from A at 0 to B at 30 m.
        assertTrue(screen.findViewById(R.id.idButtonPointLineLoftDown).performClick());
        assertEquals(30.0, currentMile("PL"), 1e-6);
        assertTrue(screen.findViewById(R.id.idButtonPointLineLoftDown).performClick());
        // Then to C at 30 + 40 = 70 m.
        assertEquals(70.0, currentMile("PL"), 1e-6);
    }

    static double currentMile(String line) {
        // Decodes the line's JSON parameter as a polyline and returns the chainage stored as the
        // current stake-out station.
        return LineStraightLine.PolyLinePara.fromGson(new LineStraightLineDao("Site8").queryStraightLineByLineName(line)
                .getParameter()).getCurrentStakeoutMiles();
    }

    /** An arc (type 2) or circle (type 3) through three grid points as AddEditLineActivity stores it; at 49 m. */
    static void curve(String name, int type, int kind, double... ne) {
        // ne holds three N/E pairs: point i takes its northing from ne[2i] and its easting from
        // ne[2i + 1].
        LineStraightLine.ArcPara arc = new LineStraightLine.ArcPara();
        arc.setiArcKind(kind);
        for (int i = 0; i < 3; i++) {
            arc.setPointX(ne[2 * i], i);
            arc.setPointY(ne[2 * i + 1], i);
            arc.setPointH(49.0, i);
        }
        arc.setStakeoutInterval(10);
        // recalCenter runs before the length is read, so the stored length is taken from the three
        // points just set.
        arc.recalCenter();
        LineStraightLine line = new LineStraightLine();
        line.setLineName(name);
        line.setType(type);
        // The line's length is set from the arc parameter, so it matches the curve's own length.
        line.setLength(arc.getfArcLength());
        line.setParameter(arc.toGson());
        assertTrue(new LineStraightLineDao("Site8").addOrUpdateStraightLien(line));
    }

    @Test
    public void arcAndCircleStakeoutStakeTheCurveAndByNodeTheCentre() throws Exception {
        // ARC: A, (n+20, e+20) and (n, e+40) all lie 20 m from the centre (n, e+20). CIR: A,
        // (n-20, e+20) and (n-40, e) lie 20 m from the centre (n-20, e), so A is its north point.
        double n = N_30 + 0.01, e = E_117 + 0.02;   // A: 1 cm north / 2 cm east of the DEMO position
        curve("ARC", 2, 0, n, e, n + 20, e + 20, n, e + 40);   // from A over the top: radius 20 m, centre 20 m east
        curve("CIR", 3, 100, n, e, n - 20, e + 20, n - 40, e);   // A is its north point, where its chainage begins
        PointSurveyPointDao dao = new PointSurveyPointDao("Site8");
        PolylineLoftActivity screen = openFromSurveyTab(R.id.idTvSurveyPolylineLoft);
        // One stake-out screen serves both lines: each is picked in turn, its proposed chainage is
        // accepted, and chainage 0 is staked at A.
        for (String line : new String[]{"ARC", "CIR"}) {
            pickLine(screen, line);
            assertTrue(milesDialog().findViewById(R.id.idBtnOk).performClick());
            idle();
            assertEquals(line + "_K0+0", surveyAndConfirm(screen, R.id.buttonPointSurvey));
            PointSurveyPoint p = dao.querySurveyPointByPointName(line + "_K0+0");
            // The line name is the assertion message, so a failure shows which curve it came from;
            // the differences are those of A: +0.01, +0.02, -1.0.
            assertEquals(line, 0.01, p.getDisToN(), 0.003);
            assertEquals(line, 0.02, p.getDisToE(), 0.003);
            assertEquals(line, -1.0, p.getDisToh(), 0.003);
        }

        // by node an arc is staked at its centre
        pickLine(screen, "ARC");
        android.app.Dialog miles = milesDialog();
        // Node mode on an arc stakes its centre.
        miles.findViewById(R.id.idRbLoftNode).performClick();
        assertTrue(miles.findViewById(R.id.idBtnOk).performClick());
        TextView tip = screen.findViewById(R.id.idTvStakeoutTip);
        // The centre (n, e+20) is 20.02 m east and 1 cm north of the position, so the way shown
        // includes East 20.0.
        await("the way to the centre", () -> tip.getText().toString().contains("East 20.0"));
    }

    /** Road R8: 200 m due north, its centre line {@code east} m east of the DEMO position, which lies at chainage 100;
     *  40 m high at its start to 60 m at its end; {@code left}/{@code right} its cross-section (left and right of the line). */
    static void road(double east, ArrayList<TrdUtils.TRDCrossSection> left, ArrayList<TrdUtils.TRDCrossSection> right) {
        // Two crosses at N_30 - 100 and N_30 + 100 on the same easting make a 200 m line due
        // north, which puts the position at chainage 100.
        ArrayList<TRDCross> crosses = new ArrayList<>();
        crosses.add(cross(N_30 - 100, E_117 + east));
        crosses.add(cross(N_30 + 100, E_117 + east));
        ArrayList<TRDElement> elements = new ArrayList<>();
        ArrayList<TRDVerticalPro> verticals = new ArrayList<>();
        // Grade points of the broken type: 40 m at distance 0 and 60 m at distance 200. That gives
        // 50 m at chainage 100, the height of the position.
        TRDVerticalPro v0 = new TRDVerticalPro();
        v0.iType = TrdUtils.TYPE_SQX_BROKEN;
        v0.fHeight = 40;
        TRDVerticalPro v1 = new TRDVerticalPro();
        v1.iType = TrdUtils.TYPE_SQX_BROKEN;
        v1.fDistance = 200;
        v1.fHeight = 60;
        verticals.add(v0);
        verticals.add(v1);
        // The empty element list goes into recalPXQ with the crosses and grade points, and the
        // same lists are then saved as R8; a return of 0 is expected from both.
        assertEquals(0, TrdUtils.recalPXQ(elements, crosses, new ArrayList<>(), verticals));
        assertEquals(0, TrdUtils.savePXQ("R8", elements, crosses, new ArrayList<>(), verticals, left, right,
                new ArrayList<>(), new ArrayList<>(), 0));
    }

    /** Opens the road stake-out from the Survey tab, picks road R8 and returns the chainage dialog it then shows. */
    android.app.Dialog openRoad() throws Exception {
        // The road button starts RoadListActivity for a result, which is answered directly with
        // SELECT_ROAD R8.
        RoadLoftActivity screen = openFromSurveyTab(R.id.idTvSurveyRoadLoft);
        assertTrue(screen.findViewById(R.id.idImageButtonRoadLoftMapLoftRoad).performClick());
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RoadListActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("SELECT_ROAD", "R8"));
        // No idle follows the result, because milesDialog's await advances the looper itself.
        return milesDialog();   // the road loads, then asks for the chainage to begin at and the interval
    }

    @Test
    public void roadStakeoutStakesTheChainageOnTheCentreLine() throws Exception {
        // The centre line is 2 cm east of the position, with no cross-section on either side.
        road(0.02, new ArrayList<>(), new ArrayList<>());
        android.app.Dialog miles = openRoad();
        // The road screen is the last entry in the list, having been added by openFromSurveyTab.
        Activity screen = screens.get(screens.size() - 1).get();
        ((EditText) miles.findViewById(R.id.idEtTextBeginMiles)).setText("100");
        ((EditText) miles.findViewById(R.id.idEtTextStakeoutInterval)).setText("10");
        assertTrue(miles.findViewById(R.id.idBtnOk).performClick());
        idle();

        // The road screen surveys through rlMapSurveyButton rather than an id shared with the
        // other screens.
        String name = surveyAndConfirm(screen, R.id.rlMapSurveyButton);
        // The name starts with the chainage K0+100; the failure message shows the full name.
        assertTrue(name, name.startsWith("K0+100"));

        PointSurveyPoint p = new PointSurveyPointDao("Site8").querySurveyPointByPointName(name);
        assertNotNull(p);
        // The design point at chainage 100 on the centre line is (N_30, E_117 + 0.02), so the
        // differences are 0 north and 0.02 east.
        assertEquals(0.0, p.getDisToN(), 0.003);
        assertEquals(0.02, p.getDisToE(), 0.003);
    }

    @Test
    public void roadStakeoutInCrossSectionModeGivesTheDesignHeightAcrossTheRoad() throws Exception {
        // the centre line 3 m east of the position; 5 m each side falling 2 % from it: 49.94 m where the position is
        ArrayList<TrdUtils.TRDCrossSection> side = new ArrayList<>();
        // A single carriageway part 5 m wide with slope rate -2, used as the same list for the
        // left and the right side.
        side.add(new TrdUtils.TRDCrossSection());
        side.get(0).iType = TrdUtils.TYPE_HDM_JDCD;   // carriageway
        side.get(0).fWidth = 5;
        side.get(0).fSlopeRate = -2;
        road(3, side, side);
        android.app.Dialog miles = openRoad();
        Activity screen = screens.get(screens.size() - 1).get();
        ((android.widget.Spinner) miles.findViewById(R.id.idSpinnerViewRoadLoftType)).setSelection(1);   // cross-section
        ((EditText) miles.findViewById(R.id.idEtTextBeginMiles)).setText("100");
        assertTrue(miles.findViewById(R.id.idBtnOk).performClick());
        idle();
        TextView tip = screen.findViewById(R.id.idTvStakeoutTip);
        // The design height 49.94 under the position, against 50 measured, gives a cut of 0.06.
        await("the way to the cross-section", () -> tip.getText().toString().contains("Cut 0.06"));

        String name = surveyAndConfirm(screen, R.id.rlMapSurveyButton);   // chainage_offset from the centre line
        // The name is chainage then offset; the position is 3 m west of the centre line, so the
        // offset is -3.0000.
        assertTrue(name, name.startsWith("K0+100") && name.endsWith("_-3.0000"));
        PointSurveyPoint p = new PointSurveyPointDao("Site8").querySurveyPointByPointName(name);
        // In this mode the design point is the position itself, so N and E differ by 0. Only the
        // height differs: 49.94 - 50 = -0.06, and cs_y holds the -3 m offset.
        assertEquals(0.0, p.getDisToN(), 0.003);
        assertEquals(0.0, p.getDisToE(), 0.003);
        assertEquals(-0.06, p.getDisToh(), 0.003);
        assertEquals(-3.0, p.getCs_y(), 0.003);
    }

    private static TRDCross cross(double n, double e) {
        // Builds one cross point of the road's plane line at grid N/E, with iType set to 11.
        TRDCross c = new TRDCross();
        c.iType = 11;
        c.fN = n;
        c.fE = e;
        return c;
    }

    /** A calibration point as AddEditPointActivity hands it back: measured BLH, known grid N/E/h. */
    static void addCalibrationPoint(Activity screen, String name, double lat, double lon, double n, double e, double h) {
        // The add button starts the point editor for a result. Here the editor is skipped: the
        // pair is built directly and handed back under ADD_EDIT_PARAMETER.
        assertTrue(screen.findViewById(R.id.idBtIncludeDataCalculateAdd).performClick());
        Intent add = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The measured side is lat/lon at 50 m, and n/e/h are the known grid values. Source and
        // target names are the same, as a pair needs.
        PointParameter p = new PointParameter(lat, lon, 50.0, 0, 0, 0, n, e, h);
        p.setSource_PointName(name);
        p.setTarget_PointName(name);
        shadowOf(screen).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("ADD_EDIT_PARAMETER", p));
        idle();
    }

    @Test
    public void siteCalibrationComputesTheFourParametersAndAppliesThemToTheProject() throws Exception {
        // two points on the central meridian 0.01 deg apart (WGS84 meridian arc 30N..30.01N = 1108.525 m),
        // their known grid coordinates 10 m north and 5 m west of the projected ones
        PointCorrectionActivity screen = openFromSurveyTab(R.id.idTvSurveyPointCorrection);
        // Both known points are their projections shifted 10 m north and 5 m west, so the four
        // parameters work out as that translation with scale 1 and no rotation.
        addCalibrationPoint(screen, "A", 30.0, 117.0, N_30 + 10, E_117 - 5, 50.0);
        addCalibrationPoint(screen, "B", 30.01, 117.0, N_30 + 1108.525 + 10, E_117 - 5, 50.0);

        // With enough pairs, Calculate starts the result screen, and CalType 1 identifies the
        // default horizontal-only type.
        assertTrue(screen.findViewById(R.id.idBtIncludeDataCalculateCalculate).performClick());
        idle();
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(PtCorrectResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("CalType", 0));
        ActivityController<PtCorrectResultActivity> rc = Robolectric.buildActivity(PtCorrectResultActivity.class, result).setup();
        screens.add(rc);
        // Apply writes the parameters to the project and closes the result screen.
        assertTrue(rc.get().findViewById(R.id.idbtnPtResultApply).performClick());
        idle();
        assertTrue(rc.get().isFinishing());

        // The datum is reloaded from the project database, and 30N 117E projected through it must
        // land on the known grid values within 2 mm.
        CoordinateSystemDatum applied = new ProjectDao().QueryDataByID("Site8").getCoordinateSystemDatum();
        Position3d grid = CoordTransf.BLH84_XYh(new Position3d(30.0, 117.0, 50.0), applied);
        assertEquals(N_30 + 10, grid.getX(), 0.002);
        assertEquals(E_117 - 5, grid.getY(), 0.002);
    }

    @Test
    public void siteCalibrationWithHeightFittingShowsTheResidualsAndAppliesBothToTheProject() throws Exception {
        PointCorrectionActivity screen = openFromSurveyTab(R.id.idTvSurveyPointCorrection);
        ((android.widget.Spinner) screen.findViewById(R.id.idSpinnerViewPointCorrectionCalculateType)).setSelection(2);   // horizontal and height
        ((android.widget.Spinner) screen.findViewById(R.id.idSpinnerViewPointCorrectionHeightFitting)).setSelection(1);   // plane
        idle();
        // known grid: projected + 10 m north, 5 m west; known heights 20 m below WGS84 on a plane tilted 1e-4 north, 2e-4 east
        CoordinateSystemDatum datum = new ProjectDao().QueryDataByID("Site8").getCoordinateSystemDatum();
        // The first three points carry the fit. The fourth is a check point inside their triangle:
        // 0.005/0.01 + 0.004/0.01 = 0.9 < 1.
        double[][] blh = {{30.0, 117.0}, {30.01, 117.0}, {30.0, 117.01}, {30.005, 117.004}};
        double[][] known = new double[4][];
        for (int i = 0; i < 4; i++) {
            Position3d p = CoordTransf.BLH84_XYh(new Position3d(blh[i][0], blh[i][1], 50.0), datum);
            // The known height is 30 m plus the tilt from the 30N 117E origin. At P0, which
            // projects to N_30/E_117, it is exactly 30.0.
            known[i] = new double[]{p.getX() + 10, p.getY() - 5, 30.0 + 1e-4 * (p.getX() - N_30) + 2e-4 * (p.getY() - E_117)};
            // Only P0 to P2 are added, leaving the fourth point out of the fit as a check.
            if (i < 3) addCalibrationPoint(screen, "P" + i, blh[i][0], blh[i][1], known[i][0], known[i][1], known[i][2]);
        }

        assertTrue(screen.findViewById(R.id.idBtIncludeDataCalculateCalculate).performClick());
        idle();
        Intent result = shadowOf(screen).getNextStartedActivity();
        // CalType 3 identifies horizontal with height fitting.
        assertEquals(3, result.getIntExtra("CalType", 0));
        ActivityController<PtCorrectResultActivity> rc = Robolectric.buildActivity(PtCorrectResultActivity.class, result).setup();
        screens.add(rc);
        // Detail opens ParaListResultActivity with the per-pair residuals; it is built from the
        // Intent the result screen started.
        assertTrue(rc.get().findViewById(R.id.idbtnPtResultDetail).performClick());
        ActivityController<ParaListResultActivity> list = Robolectric.buildActivity(ParaListResultActivity.class,
                shadowOf(rc.get()).getNextStartedActivity()).setup();
        screens.add(list);
        android.widget.ListView rows = list.get().findViewById(R.id.idLVDataResultList);
        // One row per point pair, three in all.
        assertEquals(3, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(2, null, rows);
        // A plane through exactly three points fits each of them, and the grid shift is exact, so
        // the last pair's horizontal and vertical residuals are 0.
        assertEquals(0, Double.parseDouble(((TextView) row.findViewById(R.id.idTvDataRMSListItemHRMS)).getText().toString()), 1e-3);
        assertEquals(0, Double.parseDouble(((TextView) row.findViewById(R.id.idTvDataRMSListItemVRMS)).getText().toString()), 1e-3);
        assertTrue(rc.get().findViewById(R.id.idbtnPtResultApply).performClick());
        idle();

        CoordinateSystemDatum applied = new ProjectDao().QueryDataByID("Site8").getCoordinateSystemDatum();
        // Applying switches on both the four parameters and the height fitting in the stored
        // datum.
        assertTrue(applied.isIsFourParamUse() && applied.isIsHeightFittingParamUse());
        // The check point, which was not used in the fit, must be reproduced to 2 mm in N, E and
        // height.
        Position3d grid = CoordTransf.BLH84_XYh(new Position3d(blh[3][0], blh[3][1], 50.0), applied);   // a point inside
        assertEquals(known[3][0], grid.getX(), 0.002);
        assertEquals(known[3][1], grid.getY(), 0.002);
        assertEquals(known[3][2], grid.getZ(), 0.002);
        ((android.widget.Spinner) screen.findViewById(R.id.idSpinnerViewPointCorrectionCalculateType)).setSelection(0);
        idle();   // the screen keeps its type for the next start
    }

    @Test
    public void siteCalibrationRefusesTooFewPointPairsForTheChosenFit() throws Exception {
        PointCorrectionActivity screen = openFromSurveyTab(R.id.idTvSurveyPointCorrection);
        android.widget.Spinner type = screen.findViewById(R.id.idSpinnerViewPointCorrectionCalculateType);
        android.widget.Spinner fit = screen.findViewById(R.id.idSpinnerViewPointCorrectionHeightFitting);
        // {calculate type, height fit, pairs given, the refusal}: 4 parameters need 2, fixed difference 1, plane 3, surface 6
        int[][] cases = {{1, 0, 0, R.string.Pt_Correct_Result_Hint_Height_Fix}, {0, 0, 1, R.string.Pt_Correct_Result_Hint_Local},
                {1, 1, 2, R.string.Pt_Correct_Result_Hint_Height_Plane}, {1, 2, 5, R.string.Pt_Correct_Result_Hint_Height_Curve}};
        // pairs carries over between cases, and the inner loop adds only the missing ones: case 3
        // adds P1 to reach 2, and case 4 adds P2 to P4 to reach 5.
        int pairs = 0;
        for (int[] c : cases) {
            type.setSelection(c[0]);
            fit.setSelection(c[1]);
            idle();
            for (; pairs < c[2]; pairs++) {
                // Each pair is 0.001 deg further north, about 110.8 m of meridian arc, matching
                // the known northings.
                addCalibrationPoint(screen, "P" + pairs, 30.0 + pairs * 0.001, 117.0, N_30 + pairs * 110.8, E_117, 50.0);
            }
            // Earlier starts are cleared, so the assertNull below sees only what this Calculate
            // click started.
            shadowOf(screen).clearNextStartedActivities();
            assertTrue(screen.findViewById(R.id.idBtIncludeDataCalculateCalculate).performClick());
            idle();
            // Each case is refused with its own hint, one pair short of what the chosen fit needs.
            assertEquals(screen.getString(c[3]), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
        type.setSelection(0);
        fit.setSelection(0);
        idle();   // the screen keeps its types for the next start
    }

    @Test
    public void aCalibrationPointAveragedFromTheReceiverIsHandedBackWithItsPosition() throws Exception {
        // The receiver position is averaged over 3 epochs before the editor is filled.
        SurveyConfig.creatInist().setSmoothLimit(3);
        PointCorrectionActivity screen = openFromSurveyTab(R.id.idTvSurveyPointCorrection);
        assertTrue(screen.findViewById(R.id.idBtIncludeDataCalculateAdd).performClick());
        Intent add = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Unlike addCalibrationPoint, the editor is really built with the Intent the add button
        // started.
        ActivityController<com.galvevex.project.AddEditPointActivity> ec =
                Robolectric.buildActivity(com.galvevex.project.AddEditPointActivity.class, add).setup();
        screens.add(ec);
        Activity editor = ec.get();
        // The location icon next to the source point averages the receiver position into the
        // source fields.
        assertTrue(editor.findViewById(R.id.idIvAddEditPointSourcePointNameLocation).performClick());
        com.galvevex.view.EditTextWithDel lat = editor.findViewById(R.id.idEtAddEditPointSourceLatitude);
        // The latitude field holds 0 until the average arrives.
        await("the averaged position", () -> lat.getValue() != 0);
        ((EditText) editor.findViewById(R.id.idEtAddEditPointSourcePointName)).setText("A");
        ((EditText) editor.findViewById(R.id.idEtAddEditPointTargetPointName)).setText("A");
        assertTrue(editor.findViewById(R.id.idBtAddEditPointOk).performClick());

        // The editor returns the pair under ADD_EDIT_PARAMETER; the source B/L/H must be the DEMO
        // position.
        PointParameter p = (PointParameter) shadowOf(editor).getResultIntent().getSerializableExtra("ADD_EDIT_PARAMETER");
        assertEquals(30.0, p.getSource_B(), 1e-8);
        assertEquals(117.0, p.getSource_L(), 1e-8);
        assertEquals(50.0, p.getSource_H(), 1e-3);
    }

    @Test
    public void baseShiftMovesThePointsMeasuredFromTheProjectBase() throws Exception {
        // the project's reference base as the main screen records it, and a point measured from it at 30N 117E
        TBDApplication app = (TBDApplication) main.getApplication();
        // The base is 0.001 deg north and east of the position, 60 m high, and recorded as the
        // project's reference base Base_1.
        Position3d base = new Position3d(30.001, 117.001, 60.0);
        app.getCurrentProject().setRefBaseInfo("Base_1", base);
        // Saved so the project database holds the base the screen reads.
        assertTrue(new ProjectDao().CreateOrUpdateData(app.getCurrentProject()));
        PointSurveyPointDao dao = new PointSurveyPointDao("Site8");
        // The base is also a stored point, of the PT_JZD type, in BLH.
        assertTrue(dao.addUpdateSurveyPoint(new PointSurveyPoint("Base_1", "", base, CoordType.CT_BLH, PointType.PT_JZD)));
        PointSurveyPoint measured = new PointSurveyPoint("P", "", new Position3d(30.0, 117.0, 50.0), CoordType.CT_BLH, PointType.PT_SBD);
        // P has both its BLH and its grid position, and refers to Base_1, which makes it a point
        // measured from that base.
        measured.setPos(new Position3d(N_30, E_117, 50.0), CoordType.CT_NEH);
        measured.setRefPos("Base_1", base);
        assertTrue(dao.addUpdateSurveyPoint(measured));

        BaseTranslationActivity screen = openFromSurveyTab(R.id.idTvSurveyBaseTranslation);
        // The screen shows the project's base by name.
        assertEquals("Base_1", ((TextView) screen.findViewById(R.id.idBaseshift_BaseName)).getText().toString());
        ((EditText) screen.findViewById(R.id.idBaseshift_N)).setText("0.1");
        ((EditText) screen.findViewById(R.id.idBaseshift_E)).setText("-0.2");
        ((EditText) screen.findViewById(R.id.idBaseshift_H)).setText("0.05");
        assertTrue(screen.findViewById(R.id.baseshift_apply).performClick());
        idle();
        // Apply asks for confirmation, and the positive button carries the shift out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        PointSurveyPoint p = dao.querySurveyPointByPointName("P");
        // P moves by the shift entered: +0.1 N, -0.2 E and +0.05 in height, to 50.05 m.
        assertEquals(N_30 + 0.1, p.getN(), 0.002);
        assertEquals(E_117 - 0.2, p.getE(), 0.002);
        assertEquals(50.05, p.getH(), 0.002);
        // The base point keeps the applied north shift.
        assertEquals(0.1, dao.querySurveyPointByPointName("Base_1").getNshift(), 1e-9);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void surveySettingsAreSavedWhenTheScreenIsLeft() throws Exception {
        SurveySetupActivity screen = openFromSurveyTab(R.id.idTvSurveySurveyConfig);
        ((EditText) screen.findViewById(R.id.idEtSurveyConfigSmoothElement)).setText("3");
        ((EditText) screen.findViewById(R.id.idEtSurveyConfigHRMS_ThresholdValue)).setText("0.02");
        assertTrue(screen.findViewById(R.id.idTbSurveyConfigStoreWithConfirm).performClick());
        assertTrue(screen.findViewById(R.id.idTbSurveyConfigGatherReport).performClick());
        // Leaving the screen saves the settings; it is taken out of the list so tear-down does not
        // destroy it again.
        screens.remove(screens.size() - 1).pause().stop().destroy();

        SurveyConfig config = SurveyConfig.creatInist();
        assertEquals(3, config.getSmoothLimit());
        assertEquals(0.02f, config.getHrmsLimit(), 1e-6);
        // One click on store-with-confirm turns it off, and one on the gather report turns it on.
        assertFalse(config.getStoreWithConfirm());
        assertTrue(config.getSmoothReport());
        // The config names the report file, which must exist in the project folder with a Report_
        // prefix.
        File report = new File(TBDUtils.getProjectDirectory() + "/Site8", config.getSmoothReportName());
        assertTrue(report.getName(), report.getName().startsWith("Report_") && report.exists());
        // No point has been surveyed, so the report holds only its CRLF-ended header.
        assertEquals("name,code,NEh,BLH,time\r\n", new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void surveyConfigShowsTheSmoothSettingsForTheSmoothHotkeyOnly() throws Exception {
        // Built directly, without the Survey tab, because the test calls its item listener itself.
        ActivityController<SurveyConfigActivity> c = Robolectric.buildActivity(SurveyConfigActivity.class).setup();
        screens.add(c);
        SurveyConfigActivity screen = c.get();
        android.widget.Spinner hotkey = screen.findViewById(R.id.idSpinnerViewSurveyConfigHotkeyElement);
        View smooth = screen.findViewById(R.id.idLayoutSurveyModeSmooth);

        // Calls the listener directly with the pager unused: position 0 shows the smoothing
        // settings and position 1 hides them.
        screen.onItemSelected(hotkey, null, 0, 0);
        assertEquals(View.VISIBLE, smooth.getVisibility());
        screen.onItemSelected(hotkey, null, 1, 1);
        assertEquals(View.GONE, smooth.getVisibility());
    }

    @Test
    public void surveySettingsAreSavedWhenALimitIsNotANumber() throws Exception {
        openFromSurveyTab(R.id.idTvSurveySurveyConfig);
        // A second settings screen is put on top, so the loop below first leaves it and then the
        // Survey tab's settings.
        screens.add(Robolectric.buildActivity(SurveyConfigActivity.class).setup());
        for (int i = 0; i < 2; i++) {   // the settings screen, then the survey tab's settings
            Activity screen = screens.get(screens.size() - 1).get();
            ((EditText) screen.findViewById(R.id.idEtSurveyStakeoutLimit)).setText(".");
            ((EditText) screen.findViewById(R.id.idEtSurveyStakeoutLimit2)).setText("2." + i);
            // Destroying the screen saves its fields; a lone "." cannot be read as a number.
            screens.remove(screens.size() - 1).pause().stop().destroy();

            SurveyConfig config = SurveyConfig.creatInist();
            // The unreadable limit falls back to the default, while the readable one is saved:
            // 2.0, then 2.1 (2 + 1/10f).
            assertEquals(SurveyConfig.DEFAULT_STAKEOUT_DIS_LIMIT, config.getStakeOutDisLimit(), 1e-6);
            assertEquals(2 + i / 10f, config.getStakeOutDisLimit2(), 1e-6);
        }
    }

    @Test
    public void displaySettingsColourNamesAndNameRangeTakeEffectOnTheMap() throws Exception {
        PointSurveyPointDao dao = new PointSurveyPointDao("Site8");
        // Four points at the same place; the filter set below is what leaves only two of them.
        for (String name : new String[]{"P1", "P2", "P3", "P4"})
            assertTrue(dao.addUpdateSurveyPoint(new PointSurveyPoint(name, "", new Position3d(30.0, 117.0, 50.0),
                    CoordType.CT_BLH, PointType.PT_SBD)));
        SurveySetupActivity setup = openFromSurveyTab(R.id.idTvSurveySurveyConfig);
        ((androidx.viewpager.widget.ViewPager) setup.findViewById(R.id.idViewPagerSurveySetup)).setCurrentItem(1);
        idle();
        assertTrue(setup.findViewById(R.id.idLlDisplayShowName).performClick());   // point names off
        // the colour wheel: red at the right of the ring, confirmed on the disc in the middle
        assertTrue(setup.findViewById(R.id.idLlDisplayConfigPointColor).performClick());
        // The colour wheel is the first child of the dialog's content view.
        View wheel = ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // c is used as both the x and y of the touch, and the first touch is 100 dp to its right.
        float dp = setup.getResources().getDisplayMetrics().density, c = 116 * dp;
        // For each spot a DOWN then an UP is dispatched, so each is a complete tap.
        for (float x : new float[]{c + 100 * dp, c})
            for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
                wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, c, 0));
        assertEquals(android.graphics.Color.RED, SurveyConfig.creatInist().getDisplayPointColor());
        assertTrue(new File(TBDUtils.getExternalStorageDirectory(null), "GarrobexSurvey/CAD/simplesurvey.png").exists());   // the CAD screen's marker
        // the advanced filter: only the points from P2 to P3
        assertTrue(setup.findViewById(R.id.idBtFilterAdvance).performClick());
        ActivityController<DisplayFilterAdvance> fc = Robolectric.buildActivity(DisplayFilterAdvance.class,
                shadowOf(setup).getNextStartedActivity()).setup();
        screens.add(fc);
        // The check box switches the name-range filter on before the range is typed.
        assertTrue(fc.get().findViewById(R.id.idCheckFilter).performClick());
        ((EditText) fc.get().findViewById(R.id.idEdtRangeFrom)).setText("P2");
        ((EditText) fc.get().findViewById(R.id.idEdtRangeTo)).setText("P3");
        assertTrue(fc.get().findViewById(R.id.idBtFilterOK).performClick());
        // OK closes the filter screen.
        assertTrue(fc.get().isFinishing());
        // The filter screen is on top, so size - 2 is the settings screen, which is left here.
        screens.remove(screens.size() - 2).pause().stop().destroy();   // the settings are left

        PointSurveyActivity screen = openFromSurveyTab(R.id.idTvSurveyPointSurvey);
        DrawingSurveyFragment map = (DrawingSurveyFragment) screen.getFragmentManager().findFragmentByTag(DrawingSurveyFragment.class.getName());
        // Only P2 and P3 fall in the range, so the map shows two points.
        await("the points on the map", () -> map.surveyGeoPoints.size() == 2);
        // Names are off, so no point carries a label.
        for (org.osmdroid.api.IGeoPoint p : map.surveyGeoPoints)
            assertEquals(null, ((org.osmdroid.views.overlay.simplefastpoint.LabelledGeoPoint) p).getLabel());
        // Counts every fast point overlay in all the map's layers; exactly one is expected, drawn
        // in red.
        int drawn = 0;
        for (org.osmdroid.views.overlay.OverlayManager layer : map.layerManagers.values())
            for (org.osmdroid.views.overlay.Overlay o : layer)
                if (o instanceof org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlay) {
                    drawn++;
                    assertEquals(android.graphics.Color.RED, ((org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlay) o)
                            .getStyle().getPointStyle().getColor());
                }
        assertEquals(1, drawn);
    }

    /** Opens the point survey map's layer dialog and picks item {@code item}, then {@code file} in the list it shows. */
    static void pickLayer(Activity screen, int item, int file) {
        // The base map icon opens a list dialog. Item picks the layer kind; a file of 0 or more
        // then picks from the list that follows, and a negative value skips that step.
        assertTrue(screen.findViewById(R.id.idlChangeBaseMap).performClick());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        idle();
        if (file >= 0)
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, file, file);
        idle();
    }

    @Test
    public void theSurveyMapUsesAnOfflineTileArchiveAndItsToolsMoveIt() throws Exception {
        // a tile archive (zip of <source>/<z>/<x>/<y>.png) put in the maps folder, and a point 1 km north-east
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(
                new java.io.FileOutputStream(new File(TBDUtils.getMapsDirectory(), "topo.zip")))) {
            // An empty entry; its path matters because the first folder names the tile source,
            // Topo.
            zip.putNextEntry(new java.util.zip.ZipEntry("Topo/19/432696/212000.png"));
            zip.closeEntry();
        }
        // A point 0.009 deg north and 0.01 deg east of the position, so the full extent covers
        // both.
        assertTrue(new PointSurveyPointDao("Site8").addUpdateSurveyPoint(new PointSurveyPoint("NE", "",
                new Position3d(30.009, 117.01, 50.0), CoordType.CT_BLH, PointType.PT_SBD)));
        PointSurveyActivity screen = openFromSurveyTab(R.id.idTvSurveyPointSurvey);
        org.osmdroid.views.MapView view = screen.findViewById(R.id.idMapViewDrawingSurery);

        pickLayer(screen, 4, 0);   // offline, topo.zip
        // The chosen archive is saved in the project config, and the map runs on an offline
        // provider with the archive's source.
        assertEquals("topo.zip", ProjectConfig.creatInist().getBaseMapOffline());
        assertTrue(view.getTileProvider() instanceof org.osmdroid.tileprovider.modules.OfflineTileProvider);
        assertEquals("Topo", view.getTileProvider().getTileSource().name());

        // The position overlay reports a nonzero fixState once the position reaches the map.
        await("the position on the map", () -> view.getOverlays().stream().anyMatch(o -> o instanceof
                com.galvevex.view.LocationOverlay && ((com.galvevex.view.LocationOverlay) o).fixState != 0));
        await("the point on the map", () -> view.getOverlays().stream().anyMatch(o ->
                o instanceof org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlay));
        assertTrue(screen.findViewById(R.id.idBtnMapFullMap).performClick());   // the point and the position
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the whole animation, before a follow refresh comes
        // The full extent centres between the position and the point: (30 + 30.009)/2 = 30.0045
        // and (117 + 117.01)/2 = 117.005.
        await("the full extent", () -> Math.abs(view.getMapCenter().getLatitude() - 30.0045) < 1e-3
                && Math.abs(view.getMapCenter().getLongitude() - 117.005) < 1e-3);
        double zoom = view.getZoomLevelDouble();
        // Zoom in raises the level by about one; 0.9 is allowed for animation rounding.
        assertTrue(screen.findViewById(R.id.idBtnMapZoomIn).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await("zoomed in", () -> view.getZoomLevelDouble() > zoom + 0.9);
        // The position button centres the map back on 30N 117E, to about a pixel.
        assertTrue(screen.findViewById(R.id.idBtnMapLocalPosition).performClick());
        await("centred on the position", () -> Math.abs(view.getMapCenter().getLatitude() - 30.0) < 1e-4   // to a pixel
                && Math.abs(view.getMapCenter().getLongitude() - 117.0) < 1e-4);

        pickLayer(screen, 0, -1);   // no base map
        // With no base map chosen, the tiles overlay is disabled.
        assertFalse(view.getOverlayManager().getTilesOverlay().isEnabled());
    }

    @Test
    public void tappingALineOfTheDxfLayerStartsItsStakeout() throws Exception {
        // a DXF in the maps folder: one LINE 40 m long, due north, 20 m east of the DEMO position (x = E, y = N)
        Files.write(new File(TBDUtils.getMapsDirectory(), "plan.dxf").toPath(), String.format(java.util.Locale.ENGLISH,
                "0\nSECTION\n2\nENTITIES\n0\nLINE\n8\n0\n10\n%.3f\n20\n%.3f\n30\n50.0\n11\n%.3f\n21\n%.3f\n31\n52.0\n"
                + "0\nENDSEC\n0\nEOF\n", E_117 + 20, N_30 - 20, E_117 + 20, N_30 + 20).getBytes(StandardCharsets.UTF_8));
        PointSurveyActivity screen = openFromSurveyTab(R.id.idTvSurveyPointSurvey);
        org.osmdroid.views.MapView view = screen.findViewById(R.id.idMapViewDrawingSurery);
        pickLayer(screen, 4, 0);   // the CAD layer, plan.dxf
        await("the line on the map", () -> view.getOverlays().stream().anyMatch(o -> o instanceof org.osmdroid.views.overlay.Polyline));
        await("the map at the position, the line beside it", () -> view.getOverlays().stream().anyMatch(o -> o instanceof
                com.galvevex.view.LocationOverlay && ((com.galvevex.view.LocationOverlay) o).fixState != 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the map's move to it ended
        org.osmdroid.views.overlay.Polyline line = (org.osmdroid.views.overlay.Polyline) view.getOverlays().stream()
                .filter(o -> o instanceof org.osmdroid.views.overlay.Polyline).findFirst().get();
        // The tap lands on the screen pixel of the line's first point, as a DOWN then an UP.
        android.graphics.Point at = view.getProjection().toPixels(line.getActualPoints().get(0), null);
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at.x, at.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // a single tap, not a double one
        // the question, not a layer reload's progress dialog that a position update may open after it
        ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof android.app.AlertDialog).reduce((a, b) -> b).map(d ->
                ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()).get();
        idle();

        // The answer starts the line stake-out with the line stored from the DXF entity, under the
        // name plan(L)0.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PolylineLoftActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("plan(L)0", next.getStringExtra("SELECT_LINE"));
        LineStraightLine stored = new LineStraightLineDao("Site8").queryStraightLineByLineName("plan(L)0");
        // Stored length 40 m; point 1 is the line's end, at N + 20 and E + 20.
        assertEquals(40, stored.getLength(), 1e-3);   // in metres, between the grid points
        LineStraightLine.PolyLinePara para = LineStraightLine.PolyLinePara.fromGson(stored.getParameter());
        assertEquals(N_30 + 20, para.arrayPoint.get(1).pointX, 1e-6);
        assertEquals(E_117 + 20, para.arrayPoint.get(1).pointY, 1e-6);
        // The survey screen finishes once the stake-out starts.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void staticSurveyIsRefusedWithTheDemoStream() throws Exception {
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.idViewPagerTBD)).setCurrentItem(2);
        idle();
        // Static survey is one of the Survey tab items; with the DEMO stream it must be refused.
        assertTrue(main.findViewById(R.id.idTvSurveyStaticSurvey).performClick());
        idle();

        // A toast explains the refusal, and no screen is started.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.device_connect_device_dont_support_function)));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void areaStakeoutGivesTheDesignHeightOfTheSurfaceAndStoresTheStakedPoint() throws Exception {
        // a DXF surface: one flat 3DFACE at 51 m around the DEMO position (x = E, y = N), 1 m above it
        File dxf = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "surface.dxf");
        // The fourth corner repeats the third, so the face is the triangle (-50, -50), (50, -50),
        // (0, 50) around the position, all at 51 m.
        String face = String.format(java.util.Locale.ENGLISH, "0\n3DFACE\n8\nTIN\n10\n%.3f\n20\n%.3f\n30\n51.0\n"
                + "11\n%.3f\n21\n%.3f\n31\n51.0\n12\n%.3f\n22\n%.3f\n32\n51.0\n13\n%.3f\n23\n%.3f\n33\n51.0\n",
                E_117 - 50, N_30 - 50, E_117 + 50, N_30 - 50, E_117, N_30 + 50, E_117, N_30 + 50);
        Files.write(dxf.toPath(), ("0\nSECTION\n2\nENTITIES\n" + face + "0\nENDSEC\n0\nEOF\n").getBytes(StandardCharsets.UTF_8));

        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.idViewPagerTBD)).setCurrentItem(2);
        idle();
        assertTrue(main.findViewById(R.id.idTvSurveyAreaLoft).performClick());
        // Area stake-out first asks for a surface file through SelectFileActivity, answered here
        // with the DXF's file URI.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(com.galvevex.project.SelectFileActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(dxf)));
        idle();
        // The picked file is copied into the maps folder, and AreaLoftActivity is then started.
        assertTrue(new File(TBDUtils.getMapsDirectory(), "surface.dxf").exists());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AreaLoftActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<AreaLoftActivity> c = Robolectric.buildActivity(AreaLoftActivity.class, next).setup();
        screens.add(c);
        AreaLoftActivity screen = c.get();

        // the surface loads and the position falls in its face: the design height is offered as the point to stake
        // (until then the survey key asks for a point to stake)
        await("the surface under the position", () -> {
            // The survey icon is clicked every round: until the surface has loaded it asks for a
            // point to stake, and after that it opens the averaging countdown.
            screen.findViewById(R.id.idIvIncludeMapPointSurvey).performClick();
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.idTimeText) != null;   // the averaging countdown
        });
        await("the confirm dialog", () -> dialog(screen) != null);
        View confirm = dialog(screen).getDialog().getWindow().getDecorView();
        // The staked point is offered as Area0_1.00.
        assertEquals("Area0_1.00", ((EditText) confirm.findViewById(R.id.idEtTextSurveyPointName)).getText().toString());
        assertTrue(confirm.findViewById(R.id.idBtnOk).performClick());
        idle();

        PointSurveyPoint p = new PointSurveyPointDao("Site8").querySurveyPointByPointName("Area0_1.00");
        assertNotNull(p);
        // Design height 51 against 50 measured gives a height difference of 1.0.
        assertEquals(1.0, p.getDisToh(), 0.003);
    }

    @Test
    public void areaStakeoutTakesThePointStyleBackFromTheSettings() throws Exception {
        // Built without an Intent, straight on its map.
        ActivityController<AreaLoftActivity> c = Robolectric.buildActivity(AreaLoftActivity.class).setup();
        screens.add(c);
        AreaLoftActivity screen = c.get();
        idle();
        // Any dialog shown while the layers load must close before the map fragment is read.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        await("the layers", () -> loading == null || !loading.isShowing());
        AreaLoftMapFragment map = (AreaLoftMapFragment) screen.getFragmentManager().findFragmentByTag(AreaLoftMapFragment.class.getName());
        // 1 - pointStyle swaps 0 and 1, so the new style differs from the current one when it is
        // one of those two.
        int style = 1 - map.pointStyle;

        SurveyConfig.creatInist().setDisplayPointstyle(style);
        // The result for configRequestCode is delivered directly, as if the settings screen
        // returned; the map then takes the style from the saved config.
        screen.onActivityResult(screen.configRequestCode, Activity.RESULT_OK, null);
        assertEquals(style, map.pointStyle);
    }
}
