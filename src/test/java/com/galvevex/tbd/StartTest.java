/*
 * Starts the app as Android would under Robolectric and checks what the main screen does with and
 * without a current project. Each test resets storage, creates a GNSSService and registers its
 * binder so the app's bind to it succeeds. startLauncher then resolves the launcher activity from
 * the manifest, runs it through setup and idles the main looper. tearDown assumes each test has
 * called startLauncher.
 */
package com.galvevex.tbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galvevex.application.TBDApplication;
import com.galvevex.project.ProjectManageActivity;
import com.garrobex.TestStorage;
import com.garrobex.gps.GNSSService;
import com.garrobex.config.ProjectConfig;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.databases.DataBaseHelper;
import com.garrobex.databases.Project;
import com.garrobex.databases.ProjectDao;
import com.google.android.material.tabs.TabLayout;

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

/**
 * The start: the application and the launcher activity from the manifest, through onCreate/onResume.
 * README's start command runs this class; it prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Static because the static startLauncher assigns it; tearDown drives whatever it holds, so a
     * test that skipped startLauncher would tear down the previous test's activity again.
     */
    private static ActivityController<? extends Activity> controller;
    private ServiceController<GNSSService> service;

    @Before
    public void setUp() throws Exception {
        // Runs first so the service and the activity are built on the storage that
        // TestStorage.fresh prepares.
        TestStorage.fresh();
        // the host: binding GNSSService hands back its binder as Android does
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), GNSSService.class);
        service = Robolectric.buildService(GNSSService.class, bind).create();
        // Maps the GNSSService component to this binder, so a bindService for it hands the app
        // this service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
                service.get().onBind(bind));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();   // unregisters from the EventBus the next tests share
        service.destroy();
    }

    /** The launcher activity the manifest names, started as Android starts it. */
    private static Activity startLauncher() throws Exception {
        TBDApplication app = (TBDApplication) RuntimeEnvironment.getApplication();
        // This is the action, category and package a home screen uses, so the query below finds
        // only this app's launcher activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match; with no launcher activity in the manifest the list is empty and
        // get(0) throws IndexOutOfBoundsException.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(app, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        // setup runs create, start, postCreate and resume, and makes the window visible.
        controller = Robolectric.buildActivity(type, main).setup();
        // Runs the tasks the start posted to the main looper, so the returned screen shows their
        // results.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static String text(Activity a, int id) {
        // A missing id gives NullPointerException, and a view that is not a TextView gives
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void print(Activity a) {
        TabLayout tabs = a.findViewById(R.id.idTabLayoutTBD);
        // Builds one block: the class name, the bar title, each tab as " [label]" in tab order,
        // then the four bar texts joined by " | ".
        StringBuilder s = new StringBuilder("Main screen of ").append(a.getClass().getName()).append('\n');
        s.append("  title:      ").append(text(a, R.id.idTvBarTitle)).append('\n');
        s.append("  tabs:      ");
        for (int i = 0; i < tabs.getTabCount(); i++) s.append(" [").append(tabs.getTabAt(i).getText()).append(']');
        s.append("\n  status bar: ").append(text(a, R.id.idTvBarHostComputer)).append(" | ")
                .append(text(a, R.id.idTvBarSinglePointUntie)).append(" | ").append(text(a, R.id.idTvBarConnect))
                .append(" | ").append(text(a, R.id.idTv23D));
        System.out.println(s);
    }

    @Test
    public void withNoProjectTheMainScreenShowsItsFourTabsAndOpensProjectManage() throws Exception {
        Activity main = startLauncher();
        print(main);

        assertTrue(main instanceof TBDActivity);
        TabLayout tabs = main.findViewById(R.id.idTabLayoutTBD);
        assertEquals(4, tabs.getTabCount());
        assertEquals(main.getString(R.string.navigation_bar_project), tabs.getTabAt(0).getText());
        assertEquals(main.getString(R.string.navigation_bar_tool), tabs.getTabAt(3).getText());
        assertEquals(4, ((ViewPager) main.findViewById(R.id.idViewPagerTBD)).getAdapter().getCount());
        // With no project stored, the start itself must request ProjectManageActivity; a null
        // intent would fail here with NullPointerException.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectManageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withAStoredCurrentProjectTheMainScreenOpensIt() throws Exception {
        // The default datums are created first so that LoadCoordinateSys can find the WGS84 one by
        // name.
        CoordinateSystemDatum.CreateDefaultCoordinateSys();
        CoordinateSystemDatum datum = CoordinateSystemDatum.LoadCoordinateSys(CoordinateSystemDatum.DEFAULT_WGS84_DATUM_NAME);
        new ProjectDao().CreateOrUpdateData(new Project("Site7", "me", datum, "", new Date(System.currentTimeMillis())));
        DataBaseHelper.GetProjectInfoDb("Site7");   // the project's own database, Site7.tw
        ProjectConfig.creatInist().setCurrentProjectName("Site7");

        Activity main = startLauncher();

        assertEquals("Site7", text(main, R.id.idTvBarTitle));
        TBDApplication app = (TBDApplication) main.getApplication();
        assertTrue(app.isProjectOpened());
        assertEquals("Site7", app.getCurrentProject().getProjectName());
    }
}
