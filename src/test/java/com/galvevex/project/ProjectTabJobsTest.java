/*
 * Walks the Project tab's jobs end to end under Robolectric. Each test seeds files and database
 * rows in fresh storage, starts TBDActivity, clicks a tab entry and drives the screen that entry
 * starts. It then checks the saved projects, the config, files or the next intent. Screens are
 * built with ActivityController and listed so tearDown can take them down in reverse order. Child
 * results are delivered by hand with receiveResult. Background work is awaited by sleeping while
 * idling the main looper, or by Screens barriers.
 */
package com.galvevex.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvevex.application.TBDApplication;
import com.galvevex.tbd.R;
import com.galvevex.tbd.TBDActivity;
import com.garrobex.TestStorage;
import com.garrobex.config.ProjectConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.CoordOrder;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.Position3d;
import com.garrobex.coordinate.BursaParam;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.coordinate.NativeProjectionParam;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.databases.DataBaseHelper;
import com.garrobex.databases.Project;
import com.garrobex.databases.LineSurveyLineDao;
import com.garrobex.databases.ProjectDao;
import com.garrobex.gps.GNSSService;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

/**
 * The Project tab's jobs, run as a user runs them: the main screen's Project tab, a click on its entry,
 * the screen it starts, input on that screen's views, and what comes out (project rows, files, the next screen).
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectTabJobsTest {
    /**
     * Every controller started by startMain or start, in start order. tearDown walks this list
     * backwards so child screens go before their parents.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private ServiceController<GNSSService> service;
    /**
     * Set by startMain. clickProjectTab reads its views and its next started intent, so startMain
     * must run first.
     */
    private TBDActivity main;

    @Before
    public void setUp() throws Exception {
        // Each test starts on empty storage, so projects, grids and config files left by earlier
        // tests are gone.
        TestStorage.fresh();
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), GNSSService.class);
        // Binding to an intent for GNSSService now yields this created service's own binder, so
        // screens that bind on start get a live service.
        service = Robolectric.buildService(GNSSService.class, bind).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
                service.get().onBind(bind));
    }

    @After
    public void tearDown() {
        // Reverse order takes the last-started screen down first. Each controller goes through
        // pause, stop and destroy.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
        service.destroy();
    }

    // ---- the way there -------------------------------------------------------------------------------------------

    /** A stored project (row in TbProject + its own .tw database with the grid tables) with the default WGS84 system. */
    private static Project storeProject(String name) {
        // Creates the default systems if needed, so that loading the WGS84 system by name finds
        // it.
        CoordinateSystemDatum.CreateDefaultCoordinateSys();
        CoordinateSystemDatum datum = CoordinateSystemDatum.LoadCoordinateSys(CoordinateSystemDatum.DEFAULT_WGS84_DATUM_NAME);
        Project p = new Project(name, "surveyor", datum, "", new Date(System.currentTimeMillis()));
        p.setUpdateTime(new Date(System.currentTimeMillis()));
        // Writes the project row. GetProjectInfoDb then opens the project's own database, and the
        // three grid DAOs create their tables in it.
        new ProjectDao().CreateOrUpdateData(p);
        DataBaseHelper.GetProjectInfoDb(name);
        // the grid tables, as CreateProjectActivity sets a new project up
        new com.garrobex.databases.GeoidParamDao(name).CheckOrCreateTable();
        new com.garrobex.databases.GeoidParamNorthDao(name).CheckOrCreateTable();
        new com.garrobex.databases.GeoidParamEastDao(name).CheckOrCreateTable();
        return p;
    }

    private TBDActivity startMain() {
        // setup() runs create, start and resume, and the controller is kept for tearDown.
        ActivityController<TBDActivity> c = Robolectric.buildActivity(TBDActivity.class).setup();
        controllers.add(c);
        // Idles so work posted during startup runs before the screen is used.
        idle();
        main = c.get();
        // Drops the intent from the start queue so later getNextStartedActivity calls see only new
        // starts.
        shadowOf(main).getNextStartedActivity();   // drop ProjectManage started when no project is open
        return main;
    }

    /** Clicks an entry of the Project tab and returns the screen it starts, running. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T clickProjectTab(int entryId) throws Exception {
        // performClick returns true only when the view has a click listener, so an entry that does
        // nothing fails here.
        assertTrue(main.findViewById(entryId).performClick());
        // The cast to T is unchecked; a wrong expected type fails at the caller's assignment with
        // a ClassCastException.
        return (T) start(shadowOf(main).getNextStartedActivity());
    }

    private Activity start(Intent intent) throws Exception {
        // A click that started nothing fails here instead of with a NullPointerException below.
        assertNotNull(intent);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The class comes from the intent's component, so the screen starts with the same class
        // and extras the app asked for.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        // Idles so whatever the screen posted while starting has run before it is returned.
        idle();
        return c.get();
    }

    private static void idle() {
        // Runs every task now due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickDialogOk() {
        // The latest dialog must be an AppCompat AlertDialog; a platform dialog would fail the
        // cast.
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the work the OK button posts has run before the caller checks results.
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private TBDApplication app() {
        return (TBDApplication) RuntimeEnvironment.getApplication();
    }

    // ---- 1. projects ---------------------------------------------------------------------------------------------

    @Test
    public void projectManageListsTheProjectsAndOpensTheTappedOne() throws Exception {
        storeProject("Dam");
        storeProject("Bridge");
        // Dam is made current in the config before the main screen starts.
        ProjectConfig.creatInist().setCurrentProjectName("Dam");
        startMain();

        ProjectManageActivity manage = clickProjectTab(R.id.idTvProjectProjectManage);
        ListView list = manage.findViewById(R.id.idLvProjectManage);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Dam", text(manage, R.id.idTvCurrentProject));
        // The row order is not relied on, so Bridge's index comes from row 0: 0 if row 0 is
        // Bridge, else 1.
        int bridge = ((Project) list.getAdapter().getItem(0)).getProjectName().equals("Bridge") ? 0 : 1;
        // The row view is built from the adapter and clicked, which asks for confirmation before
        // switching.
        list.getAdapter().getView(bridge, null, list).performClick();
        clickDialogOk();

        assertTrue(manage.isFinishing());
        assertEquals("Bridge", ProjectConfig.creatInist().getCurrentProjectName());
        assertEquals("Bridge", app().getCurrentProject().getProjectName());
        assertTrue(app().isProjectOpened());
        // Pausing and resuming the main screen makes it read the newly opened project for its
        // title.
        controllers.get(0).pause().resume();
        assertEquals("Bridge", text(main, R.id.idTvBarTitle));
    }

    @Test
    public void projectManageDeletesTheCheckedProjectsButNotTheCurrentOne() throws Exception {
        storeProject("Dam");
        storeProject("Old");
        ProjectConfig.creatInist().setCurrentProjectName("Dam");
        startMain();
        ProjectManageActivity manage = clickProjectTab(R.id.idTvProjectProjectManage);

        manage.findViewById(R.id.idTvProjectManageMultiple).performClick();
        ListView list = manage.findViewById(R.id.idLvProjectManage);
        for (int i = 0; i < 2; i++) {
            // Views are built straight from the adapter, and in multiple mode a click toggles the
            // row's check.
            list.getAdapter().getView(i, null, list).performClick();   // check both
        }
        manage.findViewById(R.id.idBtIncludeDelect).performClick();
        clickDialogOk();

        ProjectDao dao = new ProjectDao();
        // Old loses both its row and its .tw file, while Dam, though checked, keeps its row as the
        // current project.
        assertNull(dao.QueryDataByID("Old"));
        assertNotNull(dao.QueryDataByID("Dam"));
        assertFalse(new File(TBDUtils.getProjectRootDirectory("Old"), "Old.tw").exists());
        // The list drops from two entries to one.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void createProjectSavesAndOpensTheNewProject() throws Exception {
        storeProject("Dam");
        ProjectConfig.creatInist().setCurrentProjectName("Dam");
        startMain();
        ProjectManageActivity manage = clickProjectTab(R.id.idTvProjectProjectManage);
        manage.findViewById(R.id.idBtProjectManageNewCreate).performClick();
        // New Create starts CreateProjectActivity, which is then run like the other screens.
        CreateProjectActivity create = (CreateProjectActivity) start(shadowOf(manage).getNextStartedActivity());

        ((EditText) create.findViewById(R.id.idEtCreateProjectName)).setText("Road7");
        ((EditText) create.findViewById(R.id.idEtCreateProjectCreator)).setText("Ana");
        Spinner cs = create.findViewById(R.id.idSpinnerViewCreateProjectCoordinateSystem);
        // The coordinate system spinner starts on the default WGS84 system.
        assertEquals(CoordinateSystemDatum.DEFAULT_WGS84_DATUM_NAME, cs.getSelectedItem().toString());
        create.findViewById(R.id.idBtCreateProjectOk).performClick();

        // A successful create finishes the screen.
        assertTrue(create.isFinishing());
        Project saved = new ProjectDao().QueryDataByID("Road7");
        assertEquals("Ana", saved.getCreater());
        assertEquals(CoordinateSystemDatum.DEFAULT_WGS84_DATUM_NAME, saved.getCoordinateSystemDatum().getmDautmName());
        // The new project is made current in both the config and the application.
        assertEquals("Road7", ProjectConfig.creatInist().getCurrentProjectName());
        assertEquals("Road7", app().getCurrentProject().getProjectName());
        assertFalse(new LineSurveyLineDao("Road7").GenerateLineName().isEmpty());   // its first survey line can be named
    }

    @Test
    public void createProjectOnAPredefinedSystemSavesItsCsdFileAndGivesTheProjectThatSystem() throws Exception {
        storeProject("Dam");
        ProjectConfig.creatInist().setCurrentProjectName("Dam");
        com.galvevex.tbd.WelcomeActivity.initAppData(app());   // the registry with the predefined systems
        startMain();
        // The create screen is opened straight from an intent, not through Project Manage.
        CreateProjectActivity create = (CreateProjectActivity) start(new Intent(main, CreateProjectActivity.class));
        String name = "CGCS2000 3-degree GK CM 114E";
        Spinner cs = create.findViewById(R.id.idSpinnerViewCreateProjectCoordinateSystem);
        // Selects the spinner row whose label matches the name; the assertion after the loop fails
        // if no row matched.
        for (int k = 0; k < cs.getCount(); k++) {
            if (cs.getItemAtPosition(k).toString().equals(name)) {
                cs.setSelection(k);
            }
        }
        assertEquals(name, cs.getSelectedItem().toString());
        ((EditText) create.findViewById(R.id.idEtCreateProjectName)).setText("Canal");
        create.findViewById(R.id.idBtCreateProjectOk).performClick();

        CoordinateSystemDatum datum = new ProjectDao().QueryDataByID("Canal").getCoordinateSystemDatum();
        assertEquals(name, datum.getmDautmName());
        assertEquals("CGCS2000", datum.getmEllipsoid().getEllipsoidName());
        // A central meridian of exactly 114 is read from the saved datum's projection.
        assertEquals(114, datum.getmProjetion().getdCentralMeridian(), 0);
        // Choosing a predefined system writes it as "<name>.csd" in the coordinate system folder.
        assertTrue(new File(TBDUtils.getCoordinateSystemDirectory(), name + ".csd").exists());
    }

    @Test
    public void createProjectRefusesANameInUse() throws Exception {
        storeProject("Dam");
        ProjectConfig.creatInist().setCurrentProjectName("Dam");
        startMain();
        CreateProjectActivity create = (CreateProjectActivity) start(new Intent(main, CreateProjectActivity.class));

        ((EditText) create.findViewById(R.id.idEtCreateProjectName)).setText("Dam");
        ((EditText) create.findViewById(R.id.idEtCreateProjectCreator)).setText("Ana");
        create.findViewById(R.id.idBtCreateProjectOk).performClick();

        // The screen stays open after the refusal.
        assertFalse(create.isFinishing());
        assertEquals(create.getString(R.string.create_project_tips_name_have), ShadowToast.getTextOfLatestToast());
        // The stored project keeps its creator "surveyor", so the create did not overwrite it.
        assertEquals("surveyor", new ProjectDao().QueryDataByID("Dam").getCreater());
    }

    @Test
    public void theCurrentProjectsInfoShowsItsAttributesAndSharesTheCoordinateSystemAsAQrCode() throws Exception {
        storeProject("Dam");
        ProjectConfig.creatInist().setCurrentProjectName("Dam");
        startMain();
        ProjectManageActivity manage = clickProjectTab(R.id.idTvProjectProjectManage);
        // Tapping the current project's name starts ProjectAttributeActivity.
        manage.findViewById(R.id.idTvCurrentProject).performClick();
        ProjectAttributeActivity info = (ProjectAttributeActivity) start(shadowOf(manage).getNextStartedActivity());

        assertEquals("Dam", text(info, R.id.idTvBaseInfoProjectName));
        assertEquals("surveyor", text(info, R.id.idTvBaseInfoCreatePerson));
        File qr = new File(TBDUtils.getFileStorageDirectory(), "QRcode.jpg");
        // The QR image is written off the main thread; polls up to 100 times every 50 ms, about
        // five seconds, for the file to appear.
        for (int i = 0; i < 100 && !qr.exists(); i++) {
            Thread.sleep(50);
        }
        // A further pause lets the writer finish before the file size and the image view are
        // checked.
        Thread.sleep(200);
        idle();
        assertTrue(qr.length() > 0);   // its content is QREncodeTest's
        assertNotNull(((android.widget.ImageView) info.findViewById(R.id.idIvBaseInfoQRcode)).getDrawable());

        // Share starts a chooser intent that wraps an ACTION_SEND intent under EXTRA_INTENT.
        info.findViewById(R.id.idBtBaseInfoShareQRcode).performClick();
        Intent chooser = shadowOf(info).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The image goes out through a FileProvider URI whose authority is the package name plus
        // ".fileprovider".
        assertEquals(info.getPackageName() + ".fileprovider",
                ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    // ---- 2. the current project's coordinate system --------------------------------------------------------------

    /** A stored, current project on a 3-degree Gauss-Krüger zone (central meridian 117°E). */
    private static void storeTm3Project(String name) {
        Project p = storeProject(name);
        NativeProjectionParam prj = p.getCoordinateSystemDatum().getmProjetion();
        // The projection becomes eTM3 with central meridian 117, false easting 500000 and scale 1,
        // and is saved before the project is made current.
        prj.setPrjType(ProjectionType.eTM3);
        prj.setdCentralMeridian(117);
        prj.setdFalseEast(500000);
        prj.setdScale(1);
        new ProjectDao().CreateOrUpdateData(p);
        ProjectConfig.creatInist().setCurrentProjectName(name);
    }

    /**
     * Reads the meridian back from the saved project row, not from the open project in memory.
     */
    private static double storedCentralMeridian(String name) {
        return new ProjectDao().QueryDataByID(name).getCoordinateSystemDatum().getmProjetion().getdCentralMeridian();
    }

    @Test
    public void theCoordinateSystemScreenShowsTheProjectsSystemAndItsEditorSavesIt() throws Exception {
        storeTm3Project("Dam");
        startMain();
        CoordinatedSystemActivity view = clickProjectTab(R.id.idTvProjectCoordinatedSystem);
        assertEquals(CoordinateSystemDatum.DEFAULT_WGS84_DATUM_NAME, text(view, R.id.idTvCoordinatedSystemName));
        // The meridian is shown with ten decimals, so 117 reads "117.0000000000".
        assertEquals("117.0000000000", text(view, R.id.idTvCoordinatedSystemCentralMeridianUnitDu));

        view.findViewById(R.id.idBtCoordinatedSystemEdit).performClick();
        // Edit starts the editor for a result, and this record is later used to deliver the
        // editor's RESULT_OK back.
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(view).getNextStartedActivityForResult();
        CreateEditCoordinatedSystemActivity editor = (CreateEditCoordinatedSystemActivity) start(edit.intent);
        ((EditText) editor.findViewById(R.id.idEtProjectiveCentralMeridian)).setText("120");
        editor.findViewById(R.id.idBtCreateEditCoordinatedSystemOk).performClick();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor itself saved 120 before its result was delivered.
        assertEquals(120, storedCentralMeridian("Dam"), 0);
        // Delivers the editor's result by hand, as the framework does on return; the view then
        // redraws the meridian and asks about re-syncing.
        shadowOf(view).receiveResult(edit.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("120.0000000000", text(view, R.id.idTvCoordinatedSystemCentralMeridianUnitDu));
        TextView ask = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);   // re-sync the point DBs?
        assertEquals(view.getString(R.string.project_attribute_tips_refresh_point_db_data), ask.getText().toString());
        // Background threads are held so the loading dialog can be seen before the re-sync ends.
        CyclicBarrier gate = Screens.holdBackgroundThreads();
        clickDialogOk();
        Dialog loading = ShadowDialog.getLatestDialog();   // shown while the point DBs are re-synced
        assertTrue(loading.isShowing());
        // Once the re-sync reaches the held point, the dialog is polled until it closes.
        gate.await(10, TimeUnit.SECONDS);
        Screens.waitFor(() -> !loading.isShowing());
    }

    @Test
    public void theEditorKeepsAnUnchangedCentralMeridianBesideAPrimeMeridianOffset() throws Exception {
        storeTm3Project("Dam");
        Project p = new ProjectDao().QueryDataByID("Dam");
        CoordinateSystemDatum csd = p.getCoordinateSystemDatum();
        csd.getmProjetion().setdPM(2.337);   // shown as 119.337, stored as 117
        p.setCoordinateSystemDatum(csd);
        new ProjectDao().CreateOrUpdateData(p);
        startMain();
        CoordinatedSystemActivity view = clickProjectTab(R.id.idTvProjectCoordinatedSystem);
        view.findViewById(R.id.idBtCoordinatedSystemEdit).performClick();
        CreateEditCoordinatedSystemActivity editor = (CreateEditCoordinatedSystemActivity) start(shadowOf(view).getNextStartedActivityForResult().intent);
        // The editor shows the meridian plus the offset, 117 + 2.337 = 119.337, with nine decimals
        // and an "E" suffix.
        assertEquals("119.337000000E", ((EditText) editor.findViewById(R.id.idEtProjectiveCentralMeridian)).getText().toString());
        editor.findViewById(R.id.idBtCreateEditCoordinatedSystemOk).performClick();

        // Saving unchanged text must not fold the offset into the stored meridian, which stays at
        // 117 within 1e-9.
        assertEquals(117, storedCentralMeridian("Dam"), 1e-9);
    }

    @Test
    public void aCentralMeridianFarFromTheReceiverOpensTheEditorOnTheCentralMeridian() throws Exception {
        storeTm3Project("Dam");
        startMain();
        main.checkCentralMeridian();   // the first solution: the receiver is at 0°E, the zone's meridian at 117°E
        // OK on the warning starts the editor with a plain start, not for a result.
        clickDialogOk();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The CREATE_EDIT_COORDINATED_SYSTEM extra tells the editor to open on the central
        // meridian.
        assertEquals("PROJECT_ATTRIBUTE_CENTER_EDIT", intent.getStringExtra("CREATE_EDIT_COORDINATED_SYSTEM"));
        CreateEditCoordinatedSystemActivity editor = (CreateEditCoordinatedSystemActivity) start(intent);

        EditText cm = editor.findViewById(R.id.idEtProjectiveCentralMeridian);
        // The editor's ViewPager is on page 1 and the meridian field has focus.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) editor.findViewById(R.id.idVpCreateEditCoordinatedSystem)).getCurrentItem());
        assertTrue(cm.hasFocus());
        cm.setText("0");
        editor.findViewById(R.id.idBtCreateEditCoordinatedSystemOk).performClick();

        // Both the saved row and the application's open project now carry the meridian 0.
        assertEquals(0, storedCentralMeridian("Dam"), 0);
        assertEquals(0, app().getCurrentProject().getCoordinateSystemDatum().getmProjetion().getdCentralMeridian(), 0);
    }

    // ---- 3. parameter calculation --------------------------------------------------------------------------------

    // WGS84 points around Hefei (3-degree zone, central meridian 117°E)
    private static final double[][] BLH = {{31.70, 117.15, 35}, {31.85, 117.35, 48}, {31.78, 117.10, 22},
            {31.92, 117.22, 61}};

    /** Types one point pair on AddEditPointActivity, reached through the list's Add, and hands it back. */
    private void addPair(ParameterCalculateActivity calc, String name, double[] blh, Position3d neh) throws Exception {
        // Add starts the editor for a result, and that start also enters the plain start queue.
        calc.findViewById(R.id.idBtIncludeDataCalculateAdd).performClick();
        // The for-result record gives the request against which the result is delivered below.
        org.robolectric.shadows.ShadowActivity.IntentForResult add = shadowOf(calc).getNextStartedActivityForResult();
        shadowOf(calc).getNextStartedActivity();   // the same start, also listed there
        AddEditPointActivity editor = (AddEditPointActivity) start(add.intent);
        ((EditText) editor.findViewById(R.id.idEtAddEditPointSourcePointName)).setText(name);
        ((EditText) editor.findViewById(R.id.idEtAddEditPointSourceLatitude)).setText(String.valueOf(blh[0]));
        ((EditText) editor.findViewById(R.id.idEtAddEditPointSourceLongitude)).setText(String.valueOf(blh[1]));
        ((EditText) editor.findViewById(R.id.idEtAddEditPointSourceAltitude)).setText(String.valueOf(blh[2]));
        ((EditText) editor.findViewById(R.id.idEtAddEditPointTargetPointName)).setText(name);
        ((EditText) editor.findViewById(R.id.idEtAddEditPointTargetN)).setText(String.format(java.util.Locale.ENGLISH, "%.4f", neh.getX()));
        ((EditText) editor.findViewById(R.id.idEtAddEditPointTargetE)).setText(String.format(java.util.Locale.ENGLISH, "%.4f", neh.getY()));
        ((EditText) editor.findViewById(R.id.idEtAddEditPointTargetAltitude)).setText(String.format(java.util.Locale.ENGLISH, "%.4f", neh.getZ()));
        // OK must set RESULT_OK, with the pair as the result intent.
        editor.findViewById(R.id.idBtAddEditPointOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Hands the editor's result intent, which carries the pair, back to the calculation
        // screen's list.
        shadowOf(calc).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle();
    }

    @Test
    public void aPointPairPickedFromTheSurveyAndControlPointDatabasesIsHandedBackWithTheirCoordinates() throws Exception {
        storeTm3Project("Dam");
        new com.garrobex.databases.PointSurveyPointDao("Dam").addUpdateSurveyPoint(new com.garrobex.databases.PointSurveyPoint(
                "S1", "", new Position3d(31.7, 117.15, 35), com.garrobex.constants.CoordType.CT_BLH, com.garrobex.constants.PointType.PT_SBD));
        new com.garrobex.databases.PointControlPointDao("Dam").addControlPoints(java.util.Collections.singletonList(
                new com.garrobex.databases.PointControlPoint("C1", "", new Position3d(3508000.5, 514000.25, 30.5), com.garrobex.constants.CoordType.CT_NEH)));
        startMain();
        AddEditPointActivity editor = (AddEditPointActivity) start(new Intent(main, AddEditPointActivity.class));

        // The source library icon starts the survey point picker and the target icon starts the
        // control point picker, in that order.
        int[] icons = {R.id.idIvAddEditPointSourcePointNameLibrary, R.id.idIvAddEditPointTargetPointName};
        String[][] expected = {{SurveyPointActivity.class.getName(), "S1"}, {ControlPointActivity.class.getName(), "C1"}};
        for (int i = 0; i < 2; i++) {   // the picker's own return is PointDatabaseTest's
            editor.findViewById(icons[i]).performClick();
            org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(expected[i][0], pick.intent.getComponent().getClassName());
            // Each picker's answer is faked with only the point name, so the editor must look up
            // the coordinates itself.
            shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("SELECT_POINT", expected[i][1]));
            idle();
        }
        editor.findViewById(R.id.idBtAddEditPointOk).performClick();

        com.garrobex.databases.PointParameter pair = (com.garrobex.databases.PointParameter)
                shadowOf(editor).getResultIntent().getSerializableExtra("ADD_EDIT_PARAMETER");
        // The source takes the survey point's B, L and H; the target takes the control point's N,
        // E and H as stored.
        assertEquals("S1", pair.getSource_PointName());
        assertEquals(31.7, pair.getSource_B(), 1e-9);
        assertEquals(117.15, pair.getSource_L(), 1e-9);
        assertEquals(35, pair.getSource_H(), 1e-4);
        assertEquals("C1", pair.getTarget_PointName());
        assertEquals(3508000.5, pair.getTarget_N(), 1e-4);
        assertEquals(514000.25, pair.getTarget_E(), 1e-4);
        assertEquals(30.5, pair.getTarget_H(), 1e-4);
    }

    @Test
    public void sevenParametersFromTypedPointPairsAreComputedShownAndAppliedToTheProject() throws Exception {
        storeTm3Project("Dam");
        startMain();
        ParameterCalculateActivity calc = clickProjectTab(R.id.idTvProjectParameterCalculate);
        // the local grid: the project's zone under a datum with known Bursa parameters (CoordTransfTest checks that
        // forward step against published values)
        BursaParam known = new BursaParam(-15.415, 150.318, 45.127, 0.412, -1.308, 2.145, 3.27);
        // The project's own system with the known seven parameters switched on stands in as the
        // local datum.
        CoordinateSystemDatum truth = new ProjectDao().QueryDataByID("Dam").getCoordinateSystemDatum();
        truth.setmSevenParam(known);
        truth.setIsSevenParamUse(true);
        for (int i = 0; i < BLH.length; i++) {
            // Each target is that datum's grid position for the WGS84 point, so the fit should
            // recover the known parameters.
            addPair(calc, "K" + i, BLH[i], CoordTransf.BLH84_XYh(new Position3d(BLH[i][0], BLH[i][1], BLH[i][2]), truth));
        }
        // All four pairs reach the list.
        assertEquals(BLH.length, ((ListView) calc.findViewById(R.id.idListViewDataCalculateList)).getAdapter().getCount());

        calc.findViewById(R.id.idBtIncludeDataCalculateCalculate).performClick();
        Intent shown = shadowOf(calc).getNextStartedActivity();
        // The result screen is started with the residual list under "Res_Lst".
        assertEquals(4, shown.getIntExtra("CalType", 0));
        @SuppressWarnings("unchecked")
        List<com.garrobex.databases.PointParameter> residuals = (List<com.garrobex.databases.PointParameter>) shown.getSerializableExtra("Res_Lst");
        for (com.garrobex.databases.PointParameter p : residuals) {
            assertEquals(0, p.getResidual_H(), 2e-3);   // the targets were typed to 0.1 mm
        }
        Activity result = start(shown);
        // The X translation shown on the result screen is kept to compare with what Apply saves.
        double shownDx = Double.parseDouble(text(result, R.id.idEtSevenParameterXTranslation));
        result.findViewById(R.id.idbtnPtResultApply).performClick();
        idle();

        // the project now takes WGS84 to the local grid: a point inside the network lands where the known datum puts it
        CoordinateSystemDatum applied = new ProjectDao().QueryDataByID("Dam").getCoordinateSystemDatum();
        // Apply turns on the seven parameters in the saved system.
        assertTrue(applied.isIsSevenParamUse());
        assertEquals(shownDx, applied.getmSevenParam().getDx(), 1e-6);
        Position3d check = new Position3d(31.80, 117.20, 44);
        Position3d expected = CoordTransf.BLH84_XYh(check, truth);
        // A point inside the network, sent through the applied system, must land within 2 mm of
        // the known datum's result on each axis.
        Position3d got = CoordTransf.BLH84_XYh(check, applied);
        assertEquals(expected.getX(), got.getX(), 2e-3);
        assertEquals(expected.getY(), got.getY(), 2e-3);
        assertEquals(expected.getZ(), got.getZ(), 2e-3);
    }

    @Test
    public void parameterCalculationRefusesTooFewPointPairsAndAProjectWithoutProjection() throws Exception {
        storeTm3Project("Dam");
        startMain();
        ParameterCalculateActivity calc = clickProjectTab(R.id.idTvProjectParameterCalculate);
        Spinner type = calc.findViewById(R.id.idSpinnerViewParameterCalculateType);
        type.setSelection(1);   // three parameters: at least one pair
        idle();
        calc.findViewById(R.id.idBtIncludeDataCalculateCalculate).performClick();
        // With no pairs at all the three-parameter type is refused with the project_CalPara_3
        // toast.
        assertEquals(calc.getString(R.string.project_CalPara_3), ShadowToast.getTextOfLatestToast());
        type.setSelection(0);   // seven parameters: at least three pairs
        idle();
        CoordinateSystemDatum datum = new ProjectDao().QueryDataByID("Dam").getCoordinateSystemDatum();
        // Adds three pairs; after the second, the seven-parameter calculation is still refused
        // with the project_CalPara_7 toast.
        for (int i = 0; i < 3; i++) {
            addPair(calc, "K" + i, BLH[i], CoordTransf.BLH84_XYh(new Position3d(BLH[i][0], BLH[i][1], BLH[i][2]), datum));
            if (i == 1) {
                calc.findViewById(R.id.idBtIncludeDataCalculateCalculate).performClick();
                assertEquals(calc.getString(R.string.project_CalPara_7), ShadowToast.getTextOfLatestToast());
            }
        }
        // three pairs, but the project's system has no projection to put the targets on
        datum.getmProjetion().setPrjType(ProjectionType.NONE);
        // The change is made only to the open project in memory, and the refusal shows that the
        // calculation checks it.
        app().getCurrentProject().setCoordinateSystemDatum(datum);
        calc.findViewById(R.id.idBtIncludeDataCalculateCalculate).performClick();
        assertTrue(ShadowToast.showedToast(calc.getString(R.string.Pt_Correct_check_prj)));
        // No result screen is started.
        assertNull(shadowOf(calc).getNextStartedActivity());
    }

    // ---- 4. geoid file -------------------------------------------------------------------------------------------

    /** The main screen, Project tab "Coordinate system", its Edit. */
    private CreateEditCoordinatedSystemActivity openCoordinateSystemEditor() throws Exception {
        startMain();
        CoordinatedSystemActivity view = clickProjectTab(R.id.idTvProjectCoordinatedSystem);
        view.findViewById(R.id.idBtCoordinatedSystemEdit).performClick();
        // The editor is started with a plain start, not for a result, so its result is not
        // delivered back anywhere.
        return (CreateEditCoordinatedSystemActivity) start(shadowOf(view).getNextStartedActivity());
    }

    /** A grid file in GRID/Geoid text format: min lat (N), min lon (E), max lat, max lon, 2 x 2 cells, all one value. */
    private static void writeGrid(File dir, String name, String box, String value) throws Exception {
        // Four box lines, then a column count and a row count of 2 each; 2 by 2 cells have 3 by 3
        // = 9 nodes, which is why nine values follow.
        StringBuilder grd = new StringBuilder(box + "\n2\n2\n");
        for (int k = 0; k < 9; k++) {
            grd.append(value).append('\n');
        }
        // The file is written as UTF-8 text into the given folder.
        java.nio.file.Files.write(new File(dir, name).toPath(), grd.toString().getBytes("UTF-8"));
    }

    /** Taps the editor's grid row, then the file in the picker it opens; the picker reads it and hands back OK. */
    private Activity pickGridFile(Activity editor, int rowId, String file) throws Exception {
        editor.findViewById(rowId).performClick();
        // The row starts the picker for a result, and pick.intent both starts it and receives its
        // answer.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        Activity picker = start(pick.intent);
        ListView files = picker.findViewById(R.id.idLvGridFileList);
        // The folder holds only the file written for the test, so it is row 0.
        assertEquals(file, files.getAdapter().getItem(0));
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        // Polls up to 100 times every 50 ms, idling each time so the finish the picker posts can
        // run.
        for (int i = 0; i < 100 && !picker.isFinishing(); i++) {   // read off the main thread
            Thread.sleep(50);
            idle();
        }
        assertTrue(picker.isFinishing());
        // Only the picker's result code is delivered, with no data intent.
        shadowOf(editor).receiveResult(pick.intent, shadowOf(picker).getResultCode(), null);
        idle();
        return picker;
    }

    @Test
    public void aGeoidFilePickedInTheEditorIsReadIntoTheProjectAndCorrectsHeights() throws Exception {
        storeTm3Project("Dam");
        // a geoid grid (GRD text: min lat, min lon, max lat, max lon, columns, rows, then the undulations):
        // N = 12.5 m over 31..33°N, 116..118°E
        writeGrid(TBDUtils.getGeoidDirectory(), "hefei.grd", "31\n116\n33\n118", "12.5");
        CreateEditCoordinatedSystemActivity editor = openCoordinateSystemEditor();

        // The geoid row opens GeoidActivity, which reads hefei.grd.
        assertTrue(pickGridFile(editor, R.id.idLlHeightFittingGeoid, "hefei.grd") instanceof GeoidActivity);
        assertEquals("hefei.grd", text(editor, R.id.idTvCreateEditCoordinatedSystemGeoid));
        editor.findViewById(R.id.idBtCreateEditCoordinatedSystemOk).performClick();

        CoordinateSystemDatum saved = new ProjectDao().QueryDataByID("Dam").getCoordinateSystemDatum();
        // Saving turns geoid use on and keeps the file name.
        assertTrue(saved.isGeoidUse());
        assertEquals("hefei.grd", saved.getGeoidName());
        // ellipsoidal 50 m becomes 50 - 12.5 above the geoid
        Position3d local = CoordTransf.BLH84_XYh(new Position3d(31.8, 117.2, 50), app().getCurrentProject().getCoordinateSystemDatum());
        // The grid value of 12.5 applies at this point, so 50 - 12.5 = 37.5 within 1 mm.
        assertEquals(37.5, local.getZ(), 1e-3);
    }

    @Test
    public void planeGridFilesPickedOnTheFourParameterTabAreReadIntoTheProjectAndShiftTheGrid() throws Exception {
        // a system that names its north and east plane grids (as a .csd file may), not yet read into this project
        storeTm3Project("Dam");
        Project p = new ProjectDao().QueryDataByID("Dam");
        CoordinateSystemDatum plain = p.getCoordinateSystemDatum();
        // Round-tripping through Gson makes a separate copy, so the flags set below leave plain as
        // the system without grids, used for the before value.
        p.setCoordinateSystemDatum(CoordinateSystemDatum.fromGson(plain.toGson()));
        p.getCoordinateSystemDatum().setIsPlaneNUse(true);
        p.getCoordinateSystemDatum().setIsPlaneEUse(true);
        new ProjectDao().CreateOrUpdateData(p);
        // corrections over the grid square N 3.4..3.6e6 m, E -100..100 km: +0.25 m north, -0.10 m east
        writeGrid(TBDUtils.getGridNDirectory(), "dn.grd", "3400000\n-100000\n3600000\n100000", "0.25");
        writeGrid(TBDUtils.getGridEDirectory(), "de.grd", "3400000\n-100000\n3600000\n100000", "-0.10");
        CreateEditCoordinatedSystemActivity editor = openCoordinateSystemEditor();

        // The north row opens PlaneGridNActivity and the east row opens PlaneGridEActivity.
        assertTrue(pickGridFile(editor, R.id.idLlPlaneGridN, "dn.grd") instanceof PlaneGridNActivity);
        assertTrue(pickGridFile(editor, R.id.idLlPlaneGridE, "de.grd") instanceof PlaneGridEActivity);
        assertEquals("dn.grd", text(editor, R.id.idTvCreateEditCoordinatedSystemPlaneGridN));
        assertEquals("de.grd", text(editor, R.id.idTvCreateEditCoordinatedSystemPlaneGridE));
        editor.findViewById(R.id.idBtCreateEditCoordinatedSystemOk).performClick();

        CoordinateSystemDatum saved = new ProjectDao().QueryDataByID("Dam").getCoordinateSystemDatum();
        // Saving keeps both flags on and both file names.
        assertTrue(saved.isPlaneNUse() && saved.isPlaneEUse());
        assertEquals("dn.grd", saved.getPlaneNName());
        assertEquals("de.grd", saved.getPlaneEName());
        Position3d blh = new Position3d(31.8, 117.2, 50);
        Position3d before = CoordTransf.BLH84_XYh(blh, plain);
        Position3d after = CoordTransf.BLH84_XYh(blh, app().getCurrentProject().getCoordinateSystemDatum());
        // The grids act as constant shifts here: +0.25 m north and -0.10 m east, each within 1 mm.
        assertEquals(before.getX() + 0.25, after.getX(), 1e-3);
        assertEquals(before.getY() - 0.10, after.getY(), 1e-3);
    }

    @Test
    public void anEllipsoidPickedFromTheListIsSavedWithTheSystemAndUsedByTheTransform() throws Exception {
        com.galvevex.tbd.WelcomeActivity.initAppData(app());   // the registry with the ellipsoid library
        storeTm3Project("Dam");
        CreateEditCoordinatedSystemActivity editor = openCoordinateSystemEditor();
        // The last controller added is the editor's. It is paused while the list is in front and
        // resumed after, as on a real return.
        ActivityController<?> editing = controllers.get(controllers.size() - 1);

        editor.findViewById(R.id.idLlCreateEditCoordinatedSystemTargetEllipsoid).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        editing.pause();
        EllipsoidListActivity list = (EllipsoidListActivity) start(pick.intent);
        ListView ellipsoids = list.findViewById(R.id.idLvEllipsoidList);
        // Finds the list row by its label, starting at row 0.
        int row = 0;
        while (!"Krassovsky 1942(BJ54)".equals(ellipsoids.getAdapter().getItem(row))) row++;
        // A row click picks the ellipsoid and finishes the list at once.
        ellipsoids.performItemClick(ellipsoids.getAdapter().getView(row, null, ellipsoids), row, row);
        assertTrue(list.isFinishing());
        shadowOf(editor).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        editing.resume();
        idle();
        assertEquals("Krassovsky 1942(BJ54)", text(editor, R.id.idTvCreateEditCoordinatedSystemTargetEllipsoid));
        // The semi-major axis is shown as the double's string, so it reads "6378245.0".
        assertEquals("6378245.0", text(editor, R.id.idTvTargetEllipsoid_semiaxis));
        editor.findViewById(R.id.idBtCreateEditCoordinatedSystemOk).performClick();

        CoordinateSystemDatum saved = new ProjectDao().QueryDataByID("Dam").getCoordinateSystemDatum();
        assertEquals("Krassovsky 1942(BJ54)", saved.getmEllipsoid().getEllipsoidName());
        // The ellipsoid's 298.3 value is saved exactly.
        assertEquals(298.3, saved.getmEllipsoid().getFlattening(), 0);
        // on the central meridian (117°E, no false easting) the northing is the meridian arc of the Krassovsky
        // latitude of the WGS84 point at the same geocentric position: 3519735.508 m (3519675.422 m on WGS84)
        Position3d ne = CoordTransf.BLH84_XYh(new Position3d(31.8, 117, 50), app().getCurrentProject().getCoordinateSystemDatum());
        // The check point lies on the 117°E meridian, so the easting must be 0 within 1 mm and the
        // northing must match within 1 cm.
        assertEquals(3519735.508, ne.getX(), 0.01);
        assertEquals(0, ne.getY(), 0.001);
    }

    // ---- 5. software settings ------------------------------------------------------------------------------------

    @Test
    public void softwareSettingsAreStoredInTheSystemConfig() throws Exception {
        storeProject("Dam");
        ProjectConfig.creatInist().setCurrentProjectName("Dam");
        startMain();
        SoftwareSettingsActivity settings = clickProjectTab(R.id.idTvProjectSoftwareSettings);

        ((Spinner) settings.findViewById(R.id.idSpinnerViewSettingsLengthUnit)).setSelection(LengthUnit.LU_FEET.ordinal());
        ((Spinner) settings.findViewById(R.id.idSpinnerViewSettingsCoordOrder)).setSelection(CoordOrder.CR_ENH.ordinal());
        // Selects the zone whose label starts with "(UTC-03:30)". It is stored in minutes: -(3 ×
        // 60 + 30) = -210.
        Spinner zone = settings.findViewById(R.id.idSpinnerViewSettingsTimeZone);
        for (int k = 0; k < zone.getCount(); k++) {
            if (zone.getItemAtPosition(k).toString().startsWith("(UTC-03:30)")) {
                zone.setSelection(k);
            }
        }
        android.widget.CheckBox update = settings.findViewById(R.id.idCbSettingsUpdateCheck);
        // Records the checkbox's starting state, so the toggle can be checked without relying on
        // the default.
        boolean wasChecked = update.isChecked();
        update.performClick();
        idle();

        java.lang.reflect.Field inist = SystemConfig.class.getDeclaredField("mInist");   // read back from the file
        inist.setAccessible(true);
        // Clearing the cached static instance means the next creatInist cannot return values held
        // in memory.
        inist.set(null, null);
        SystemConfig config = SystemConfig.creatInist();
        assertEquals(LengthUnit.LU_FEET, config.getLengthUnit());
        assertEquals(CoordOrder.CR_ENH, config.getCoordOrder());
        // The unboxed zone value must be -210 minutes.
        assertEquals(-210, (int) config.getZoneTime());
        assertEquals(!wasChecked, config.getUpdateCheck());
    }

    // ---- 6. file chooser: a project folder imported through it ---------------------------------------------------

    private static <T> T waitFor(java.util.concurrent.Callable<T> value) throws Exception {
        // Polls up to 200 times, idling the main looper and sleeping 25 ms between tries, about
        // five seconds. Any value that is not null and not Boolean.FALSE ends the wait early.
        for (int k = 0; k < 200; k++) {
            idle();
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(25);
        }
        // After the last try the value is returned as it is, possibly null or false, and the
        // caller's assertion then fails.
        return value.call();
    }

    /** The list of the chooser's current folder, once its loader has read it. */
    private static ListView fileList(final SelectFileActivity chooser) throws Exception {
        return waitFor(() -> {
            // The chooser shows its folder in a ListFragment held under idListContent.
            android.app.ListFragment f = (android.app.ListFragment) chooser.getFragmentManager().findFragmentById(R.id.idListContent);
            // Returns null until the loader has delivered a non-empty list, which keeps waitFor
            // polling.
            return f != null && f.getListAdapter() != null && f.getListAdapter().getCount() > 0 ? f.getListView() : null;
        });
    }

    /**
     * Finds the row whose File has the given name and clicks it, idling so the click's effects
     * run.
     */
    private static void clickFile(ListView list, String name) {
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            if (((File) list.getAdapter().getItem(k)).getName().equals(name)) {
                list.performItemClick(list.getAdapter().getView(k, null, list), k, k);
                idle();
                return;
            }
        }
        // Fails with the missing name when no row matches.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void aProjectFolderChosenInTheFileChooserIsImported() throws Exception {
        storeProject("Dam");
        ProjectConfig.creatInist().setCurrentProjectName("Dam");
        // a copy of another device's Projects folder (its "project" registry and the project Quarry)
        storeProject("Quarry");
        File backup = new File(SelectFileActivity.defaultRoot, "backup");
        // Quarry is created normally and its folder is copied into backup; its row and database
        // are then removed, so only the copy can bring it back.
        com.garrobex.utils.FileUtilities.DirFolderCopy(backup.getPath(), TBDUtils.getProjectsRootDirectory().getPath(), false);
        new ProjectDao().DeleteDataByIDs(java.util.Collections.singletonList("Quarry"));
        DataBaseHelper.deleteDB(TBDUtils.getProjectRootDirectory("Quarry").getPath(), "Quarry");
        assertNull(new ProjectDao().QueryDataByID("Quarry"));
        startMain();
        ProjectManageActivity manage = clickProjectTab(R.id.idTvProjectProjectManage);

        manage.findViewById(R.id.idBtProjectManageImport).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult choose = shadowOf(manage).getNextStartedActivityForResult();
        SelectFileActivity chooser = (SelectFileActivity) start(choose.intent);
        clickFile(fileList(chooser), "backup");   // into the folder
        // Waits for the loader to list the opened folder before its path is read.
        fileList(chooser);
        assertEquals(backup.getPath(), text(chooser, R.id.idTvFileDirectory));
        chooser.findViewById(R.id.idSelectActivityOK).performClick();
        // OK returns the current folder's path under "SelPath".
        assertEquals(backup.getPath(), shadowOf(chooser).getResultIntent().getStringExtra("SelPath"));

        shadowOf(manage).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // The import runs in the background, so this polls until the Quarry row appears.
        Project imported = waitFor(() -> new ProjectDao().QueryDataByID("Quarry"));
        // The creator "surveyor" comes from the copied registry, showing that the row was read
        // from the backup.
        assertEquals("surveyor", imported.getCreater());
        assertTrue(new File(TBDUtils.getProjectRootDirectory("Quarry"), "Quarry.tw").exists());
        // The list is polled until it shows both Dam and Quarry.
        waitFor(() -> ((ListView) manage.findViewById(R.id.idLvProjectManage)).getAdapter().getCount() == 2);
        assertEquals(2, ((ListView) manage.findViewById(R.id.idLvProjectManage)).getAdapter().getCount());
    }

    @Test
    public void theFileChooserListsFoldersAndTheAskedFormatsAndReturnsTheTappedFile() throws Exception {
        File dir = new File(SelectFileActivity.defaultRoot, "survey");
        new File(dir, "sub").mkdirs();
        // Writes one file each of .csv, .doc and .txt next to the sub folder.
        for (String name : new String[]{"pts.csv", "notes.doc", "line.txt"}) {
            java.nio.file.Files.write(new File(dir, name).toPath(), "P1,1,2,3".getBytes("UTF-8"));
        }
        // as the text import asks for a file
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), SelectFileActivity.class)
                .putExtra("SELECT_FILE", com.galvevex.project.fragment.BasicImportFragment.class.getName())
                .putExtra("FILE_FORMAT", ".csv;.txt").putExtra("FILE_PATH", dir.getPath());
        // Opened straight from an intent, starting in the survey folder given under "FILE_PATH".
        SelectFileActivity chooser = (SelectFileActivity) start(ask);

        ListView list = fileList(chooser);
        List<String> shown = new ArrayList<>();
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            shown.add(((File) list.getAdapter().getItem(k)).getName());
        }
        java.util.Collections.sort(shown);
        // Sorted because the display order is not checked. notes.doc is left out by the
        // ".csv;.txt" filter, while the folder sub is still listed.
        assertEquals(java.util.Arrays.asList("line.txt", "pts.csv", "sub"), shown);
        clickFile(list, "pts.csv");

        // Tapping a file, unlike a folder, finishes the chooser at once.
        assertTrue(chooser.isFinishing());
        // The chosen file comes back as the path of the result intent's data URI.
        assertEquals(new File(dir, "pts.csv").getPath(), shadowOf(chooser).getResultIntent().getData().getPath());
    }
}
