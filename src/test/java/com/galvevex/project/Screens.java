package com.galvevex.project;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.galvevex.application.TBDApplication;
import com.garrobex.TestStorage;
import com.garrobex.config.ProjectConfig;
import com.garrobex.config.SurveyConfig;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.coordinate.NativeProjectionParam;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.databases.DataBaseHelper;
import com.garrobex.databases.EllipsoidParam;
import com.garrobex.databases.LineSurveyLineDao;
import com.garrobex.databases.Project;
import com.garrobex.databases.ProjectDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.xutils.x;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;

/** Test set-up, not under test: an open project (WGS84, transverse Mercator CM 117E, k=1, FE 500000) and screen driving. */
final class Screens {
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    final TBDApplication app = (TBDApplication) RuntimeEnvironment.getApplication();
    Project project;

    Screens openProject(String name) throws Exception {
        TestStorage.fresh();
        CoordinateSystemDatum csd = new CoordinateSystemDatum();
        csd.setmEllipsoid(EllipsoidParam.WGS84);
        csd.setmProjetion(new NativeProjectionParam(ProjectionType.eTM, 0, 117, 0, 500000, 1, true, true));
        project = new Project(name, "me", csd, "", new Date(System.currentTimeMillis()));
        new ProjectDao().CreateOrUpdateData(project);
        DataBaseHelper.GetProjectInfoDb(name);
        new LineSurveyLineDao(name).CheckOrAlterTable();   // as DBUpgrade.UpdateSurveyLine does for every project at start
        // what ProjectManageActivity.openProject does
        ProjectConfig.creatInist().setCurrentProjectName(name);
        SurveyConfig.OpenPrjConfig(name);
        app.setProject(project);
        app.setProjectOpened(true);
        return this;
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    /** Starts the activity the screen started last, with the Intent it built. */
    <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getName() + " started, got " + next);
        }
        return start(type, next);
    }

    /** Hands the finished activity's result back to the screen that started it. */
    void returnResult(Activity from, Activity finished) {
        idle();
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(),
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets x.task() background work finish and its Handler messages run. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (done.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Puts a task waiting at the returned gate on each of x.task()'s five threads: work queued after them waits for it. */
    static CyclicBarrier holdBackgroundThreads() {
        CyclicBarrier gate = new CyclicBarrier(6);
        for (int i = 0; i < 5; i++) {
            x.task().run(() -> {
                try {
                    gate.await();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        }
        return gate;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Clicks row i of a list as the user taps it. */
    static void clickRow(ListView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View row = list.getAdapter().getView(i, null, list);
        row.performClick();
        idle();
    }

    /** Taps the item with the given title in the options menu of the action bar. */
    static void clickMenu(Activity a, String title) {
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                a.onOptionsItemSelected(menu.getItem(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title + " in " + a.getClass().getName());
    }

    /** Taps row i of the list, then the button (under root) that opens it in the given screen. */
    <T extends Activity> T openRow(Activity from, View root, ListView list, int i, int button, Class<T> type) {
        clickRow(list, i);
        click(root, button);
        return startNext(from, type);
    }

    void destroy() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        controllers.clear();
    }
}
