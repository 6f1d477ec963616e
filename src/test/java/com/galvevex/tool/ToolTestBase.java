/*
 * Shared set-up for the tool screen tests: before each test it resets storage and singletons
 * through TestStorage.fresh, creates the project PROJECT with its coordinate system, opens its
 * database and marks it current and opened. control() and survey() store points into that project;
 * start() builds each screen through a Robolectric controller kept in a list that the @After
 * method tears down. type, click and text work on views by id, with click and start idling the
 * main looper so posted work runs before the next assertion; pick and multiPick play the point
 * database picker's answers.
 */
package com.galvevex.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galvevex.application.TBDApplication;
import com.galvevex.project.PointDatabaseManageActivity;
import com.galvevex.project.fragment.ControlPointDatatbaseFragment;
import com.garrobex.TestStorage;
import com.garrobex.config.ProjectConfig;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.coordinate.NativeProjectionParam;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.databases.DataBaseHelper;
import com.garrobex.databases.EllipsoidParam;
import com.garrobex.databases.PointControlPoint;
import com.garrobex.databases.PointControlPointDao;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.databases.Project;
import com.garrobex.databases.ProjectDao;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Set-up for the tool screens: an open project on WGS84 with a transverse Mercator grid (CM 117E, FE 500 km, k0 1),
 * points stored in its databases, screens started with the Intent the Tool tab builds (app.startActivity).
 */
public abstract class ToolTestBase {
    /**
     * Every DAO in these tests and ProjectConfig's current project use this name, so lookups must
     * pass it too.
     */
    static final String PROJECT = "ToolSite";
    /**
     * 1 mm for coordinates in metres.
     */
    static final double EPS = 1e-3;

    TBDApplication app;
    /**
     * Every screen built by start() is kept here so it is torn down after the test.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    @Before
    public void openProject() throws Exception {
        // Must come first: it drops singletons and database handles that still point at an earlier
        // test's files.
        TestStorage.fresh();
        app = (TBDApplication) RuntimeEnvironment.getApplication();
        CoordinateSystemDatum datum = new CoordinateSystemDatum();
        datum.setmDautmName("TM117");
        datum.setmEllipsoid(EllipsoidParam.WGS84);
        datum.setmProjetion(new NativeProjectionParam(ProjectionType.eTM, 0, 117, 0, 500000, 1, true, true));
        // The project record is written before GetProjectInfoDb opens the project's database.
        new ProjectDao().CreateOrUpdateData(new Project(PROJECT, "tester", datum, "", new Date(System.currentTimeMillis())));
        DataBaseHelper.GetProjectInfoDb(PROJECT);
        // The screens and SurveyConfig take the open project from ProjectConfig's current name.
        ProjectConfig.creatInist().setCurrentProjectName(PROJECT);
        app.setProjectOpened(true);
    }

    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> c : controllers) {
            // Each screen ends its lifecycle in this order, in the order the screens were started.
            c.pause().stop().destroy();
        }
    }

    /** A known point typed as grid coordinates into the control point database. */
    static void control(String name, double n, double e, double h) {
        // Coordinates are stored as grid N, E, H (CT_NEH), in that argument order.
        new PointControlPointDao(PROJECT).addUpdateControlPoint(
                new PointControlPoint(name, "", new Position3d(n, e, h), CoordType.CT_NEH));
    }

    /** A survey point stored with grid coordinates. */
    static void survey(String name, double n, double e, double h) {
        // Like control(), but in the survey point database with point type PT_SBD.
        new PointSurveyPointDao(PROJECT).addUpdateSurveyPoint(
                new PointSurveyPoint(name, "", new Position3d(n, e, h), CoordType.CT_NEH, PointType.PT_SBD));
    }

    <T extends Activity> T start(Class<T> type) {
        // An Intent naming the class, the same kind the Tool tab starts.
        return start(type, new Intent(app, type));
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, resume and makes the window visible; the idle then runs
        // posted work such as fragment commits.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /**
     * setText goes straight to the view with no focus or key events; the cast fails if the id is
     * not a TextView (EditText is one).
     */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        // performClick runs the listener at once; the idle then runs anything it posted to the
        // main looper.
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The decor view holds the whole window, so findViewById from it reaches every view of the
     * screen.
     */
    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Taps a picker button: it must open the point database as picker; the picker answers with a control point. */
    static void pick(Activity a, View root, int pickerId, String pointName) {
        click(root, pickerId);
        // peek checks the request without removing it; the get call below removes it and passes
        // its Intent so the result matches the request's code.
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals(PointDatabaseManageActivity.class.getName(), request.getComponent().getClassName());
        // The picker request must carry a SELECT_POINT extra, whatever its value.
        assertNotNull(request.getStringExtra("SELECT_POINT"));
        // The answer always names the control point source, so picked points must be stored with
        // control().
        Intent answer = new Intent().putExtra("SELECT_POINT", pointName)
                .putExtra("POINT_DB_TYPE", ControlPointDatatbaseFragment.class.getName());
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The multi-select answer of the point database picker. */
    static Intent multiPick(String dbType, String... names) {
        // Names go under SELECT_POINT0, SELECT_POINT1, ... with the count under
        // SELECT_POINT_COUNT; no names gives a count of 0.
        Intent answer = new Intent().putExtra("POINT_DB_TYPE", dbType).putExtra("SELECT_POINT_COUNT", names.length);
        for (int i = 0; i < names.length; i++) {
            answer.putExtra("SELECT_POINT" + i, names[i]);
        }
        return answer;
    }
}
