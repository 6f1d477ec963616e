package com.galvevex.tbd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.adapter.PageFragmentAdapter;
import app.common.update.UpdateChecker;

import com.galvevex.device.DeviceScreens;
import com.galvevex.project.ProjectManageActivity;
import com.galvevex.project.SoftwareSettingsActivity;
import com.galvevex.tbd.fragment.DeviceFragment;
import com.galvevex.tbd.fragment.ProjectFragment;
import com.galvevex.tbd.fragment.SurveyFragment;
import com.galvevex.tbd.fragment.ToolFragment;
import com.galvevex.tool.EcecCalculateActivity;
import com.garrobex.config.ProjectConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.LanguageType;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.databases.DataBaseHelper;
import com.garrobex.databases.Project;
import com.garrobex.databases.ProjectDao;
import com.garrobex.eventbus.EventVerionCheck;
import com.garrobex.utils.TBDUtils;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.sql.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.GnssReceiver;

/** The main screen's jobs: switching tabs, a tab item's screen, the exit dialog, the update check, the language change. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends DeviceScreens {
    /**
     * Kept so tearDown can end the main screen even when an assertion fails part way through a
     * test.
     */
    private ActivityController<TBDActivity> controller;
    private ActivityController<SoftwareSettingsActivity> settings;
    private HttpServer server;

    @After
    public void tearDown() {
        // Only the language test sets this; it stays null in every other test.
        if (settings != null) settings.pause().stop().destroy();
        if (controller != null) controller.pause().stop().destroy();   // off the EventBus the next tests share
        // Cleared so a later test never points UpdateChecker at a server this test has already
        // stopped.
        System.clearProperty(UpdateChecker.SERVER_PROPERTY);
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        if (server != null) server.stop(0);
    }

    private TBDActivity startMain() {
        controller = Robolectric.buildActivity(TBDActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        // Work posted to the main looper runs only when the test idles it, so every step that
        // posts work is followed by this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void storeCurrentProject(String name) {
        // The default coordinate systems must exist before LoadCoordinateSys can find the WGS84
        // datum by name.
        CoordinateSystemDatum.CreateDefaultCoordinateSys();
        CoordinateSystemDatum datum = CoordinateSystemDatum.LoadCoordinateSys(CoordinateSystemDatum.DEFAULT_WGS84_DATUM_NAME);
        new ProjectDao().CreateOrUpdateData(new Project(name, "me", datum, "", new Date(System.currentTimeMillis())));
        // Creates the project's own database, so the project can be opened at start.
        DataBaseHelper.GetProjectInfoDb(name);
        ProjectConfig.creatInist().setCurrentProjectName(name);
    }

    /** The user taps a tab; returns the fragment the pager then shows. */
    private static Fragment showTab(TBDActivity main, int index) {
        ((TabLayout) main.findViewById(R.id.idTabLayoutTBD)).getTabAt(index).select();
        // The tab selection only takes effect once the looper runs, so the pager is read after
        // idling.
        idle();
        ViewPager pager = main.findViewById(R.id.idViewPagerTBD);
        assertEquals(index, pager.getCurrentItem());
        return ((PageFragmentAdapter) pager.getAdapter()).getPrimaryFragment();
    }

    private static void key(TBDActivity main, int keyCode) {
        // Down and up are both sent, as a real key press would send them.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void eachTabShowsItsFragmentAndSwitchingToATabClearsItsHighlightAndKeepScreenOn() {
        TBDActivity main = startMain();
        Class<?>[] expected = {ProjectFragment.class, DeviceFragment.class, SurveyFragment.class, ToolFragment.class};
        // Walks from the last tab down, so each selection moves to a tab other than the one before
        // it.
        for (int i = expected.length - 1; i >= 0; i--) {
            Fragment shown = showTab(main, i);
            assertEquals(expected[i], shown.getClass());
            assertTrue(shown.isVisible());
        }

        // on the Project tab the D-pad highlights "Project manage"; the user goes to Device and back while a
        // loft screen had kept the screen on
        Fragment project = showTab(main, 0);
        key(main, KeyEvent.KEYCODE_DPAD_DOWN);
        CheckedTextView projectManage = project.getView().findViewById(R.id.idTvProjectProjectManage);
        assertTrue(projectManage.isChecked());
        showTab(main, 1);
        // Set only after leaving the Project tab, so only the return to that tab can clear it.
        app.keepScreenOn = true;
        showTab(main, 0);

        assertFalse(projectManage.isChecked());
        assertFalse(app.keepScreenOn);
    }

    @Test
    public void projectDeviceAndSurveyTabsShowALabelOnEveryRow() {
        TBDActivity main = startMain();
        for (int tab = 0; tab < 3; tab++) {
            // Every row on the first child is cast to TextView; any other kind of row fails the
            // test with a ClassCastException.
            ViewGroup rows = (ViewGroup) ((ViewGroup) showTab(main, tab).getView()).getChildAt(0);
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView row = (TextView) rows.getChildAt(i);
                // The message is the row's resource entry name, so a failure names the empty row.
                assertFalse(main.getResources().getResourceEntryName(row.getId()), row.getText().toString().isEmpty());
            }
        }
        assertEquals(main.getString(R.string.title_activity_device_connect_text),
                ((TextView) main.findViewById(R.id.idTvDeviceDeviceConnect)).getText().toString());
    }

    @Test
    public void projectTabProjectManageOpensProjectManage() {
        storeCurrentProject("Site7");
        TBDActivity main = startMain();
        // getNextStartedActivity removes what it returns; null here means start-up launched
        // nothing.
        assertNull(shadowOf(main).getNextStartedActivity());   // a project is open: nothing started on its own

        showTab(main, 0).getView().findViewById(R.id.idTvProjectProjectManage).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectManageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void toolTabItemOpensItsToolWithAProjectOpen() {
        storeCurrentProject("Site7");
        TBDActivity main = startMain();

        showTab(main, 3).getView().findViewById(R.id.idTvToolEccentricPoint).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EcecCalculateActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void toolTabItemWithoutAProjectOnlyTellsTheUserToOpenOne() {
        TBDActivity main = startMain();
        // The start-up intent is taken off here, so the assertNull below sees only what the click
        // started.
        shadowOf(main).getNextStartedActivity();   // ProjectManageActivity, opened at start without a project

        showTab(main, 3).getView().findViewById(R.id.idTvToolFourPointsIntersection).performClick();

        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.public_tips_please_open_project), ShadowToast.getTextOfLatestToast());
    }

    /** Stands in for the JVM's exit: System.exit(status) throws instead of ending the test run. */
    private static final class ExitTrap extends SecurityException {
        final int status;

        ExitTrap(int status) {
            this.status = status;
        }
    }

    @SuppressWarnings("removal")
    private static void trapExit() {
        // The empty checkPermission lets every other check pass, so only the exit is stopped. From
        // JDK 18 on, setSecurityManager throws unless the JVM allows a security manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrap(status);
            }
        });
    }

    /** OK on the exit dialog; asserts the app ends its process and its screens and service. */
    @SuppressWarnings("removal")
    private void okEndsTheApp(TBDActivity main, AlertDialog dialog) {
        ExitTrap exit = null;
        trapExit();
        try {
            // The exit can come from the click itself or from work it posts, so both calls are
            // inside the try.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        } catch (ExitTrap e) {
            exit = e;
        } finally {
            // Always removed, so the trap never outlives this check.
            System.setSecurityManager(null);
        }

        // A null here means System.exit was never called.
        assertNotNull("the app ends its process", exit);
        assertEquals(0, exit.status);
        assertTrue(main.isFinishing());
        assertFalse(app.isProjectOpened());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void backKeyAsksToExitAndOkEndsTheApp() {
        storeCurrentProject("Site7");
        TBDActivity main = startMain();

        key(main, KeyEvent.KEYCODE_BACK);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.public_tips_exit_app),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        okEndsTheApp(main, dialog);
    }

    @Test
    public void exitWithShutDownTickedShutsTheConnectedReceiverDown() throws Exception {
        storeCurrentProject("Site7");
        receiver(DeviceType.NEORTK2, GnssReceiver.Model.NEORTK2);
        rx.start(true);
        connect();
        TBDActivity main = startMain();

        key(main, KeyEvent.KEYCODE_BACK);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choice = dialog.getListView();
        assertEquals(main.getString(R.string.shutdown_oscar), choice.getAdapter().getItem(0).toString());
        // Clicks the first row of the choice list the way a tap would, with position 0 and id 0.
        choice.performItemClick(choice.getAdapter().getView(0, null, choice), 0, 0);   // tick "shut down"
        assertTrue(SystemConfig.creatInist().getShutdownQuit());                        // kept for the next exit

        okEndsTheApp(main, dialog);
        // On failure the message lists every command that was received.
        assertTrue(rx.getCommands().toString(), rx.getCommands().contains("shutdown"));
    }

    /** The update server on 127.0.0.1: answers the version check with its version code and serves the APK. */
    private void updateServer(final int serverVersion, final List<String> requests) throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // The version path gets the version code as text; every other path gets the package
            // bytes.
            byte[] body = exchange.getRequestURI().getPath().equals("/version.php")
                    ? String.valueOf(serverVersion).getBytes(StandardCharsets.UTF_8) : new byte[]{'P', 'K', 3, 4};
            // The length is known up front, so the response goes out with a fixed length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // This property points UpdateChecker at this server; tearDown clears it.
        System.setProperty(UpdateChecker.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static class VersionResult {
        final CountDownLatch posted = new CountDownLatch(1);
        /**
         * Written on the posting thread and read on the test thread, hence volatile; it stays null
         * until an event arrives.
         */
        volatile Boolean haveNew;

        /**
         * PostThread runs the handler on the thread that posts, so the latch is released there.
         */
        @Subscribe(threadMode = ThreadMode.PostThread)
        public void onEvent(EventVerionCheck event) {
            haveNew = event.IsHaveNew();
            posted.countDown();
        }
    }

    /** Starts the main screen with the update check on, against a server that has the given version code. */
    private VersionResult checkAgainst(int serverVersion, List<String> requests) throws Exception {
        SystemConfig.creatInist().setUpdateCheck(true);
        updateServer(serverVersion, requests);
        VersionResult result = new VersionResult();
        // Registered before startMain, so an event posted during start-up is not missed.
        EventBus.getDefault().register(result);
        try {
            startMain();
            // Bounded at 10 seconds, so a check that never reports fails instead of hanging.
            assertTrue(result.posted.await(10, TimeUnit.SECONDS));
            // Runs the main-looper work that the check's result posted.
            idle();
        } finally {
            // Unregistered even on failure, so this subscriber never receives events from later
            // tests.
            EventBus.getDefault().unregister(result);
        }
        return result;
    }

    private int appVersion() throws Exception {
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
    }

    @Test
    public void aNewerVersionOnTheServerIsReportedAndItsPackageDownloadedAndInstalled() throws Exception {
        // Server threads add to this list while the test reads it.
        List<String> requests = new CopyOnWriteArrayList<>();
        int version = appVersion();
        // One above the installed code; for example, installed 1 makes the server report 2.
        VersionResult result = checkAgainst(version + 1, requests);

        assertEquals(Boolean.TRUE, result.haveNew);
        // The check sends the installed version code as ver.
        assertEquals("/version.php?ver=" + version, requests.get(0));
        Intent install = null;
        // Polls up to 100 × 50 ms = 5 s for the download to finish and the installer to start.
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(50);
            idle();
            Intent next;
            // Drains every started intent; only ACTION_VIEW counts as the installer.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) install = next;
            }
        }
        assertNotNull("the installer is started with the downloaded package", install);
        assertEquals("/download/nvwa.apk", requests.get(1));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(new byte[]{'P', 'K', 3, 4},
                Files.readAllBytes(new File(TBDUtils.getFileStorageDirectory(), "nvwa.apk").toPath()));
    }

    @Test
    public void theSameVersionOnTheServerIsNoUpdate() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        VersionResult result = checkAgainst(1, requests);     // the manifest's versionCode

        assertEquals(Boolean.FALSE, result.haveNew);
        assertEquals("/version.php?ver=1", requests.get(0));
        // Gives a download 200 ms to be requested if one were going to be.
        Thread.sleep(200);
        assertEquals(1, requests.size());   // nothing downloaded
    }

    @Test
    public void choosingAnotherLanguageStoresItAndRestartsTheApp() {
        storeCurrentProject("Site7");
        TBDActivity main = startMain();
        showTab(main, 0).getView().findViewById(R.id.idTvProjectSoftwareSettings).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SoftwareSettingsActivity.class.getName(), open.getComponent().getClassName());
        // Robolectric only records the started intent, so the settings screen is built from it
        // here.
        settings = Robolectric.buildActivity(SoftwareSettingsActivity.class, open).setup();
        idle();

        ((Spinner) settings.get().findViewById(R.id.idSpinnerViewSettingsLanguage)).setSelection(LanguageType.LT_GERMAN.ordinal());
        idle();

        assertEquals(LanguageType.LT_GERMAN, SystemConfig.creatInist().getLanguageType());
        assertTrue(main.isFinishing());
        assertTrue(settings.get().isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(TBDActivity.class.getName(), restart.getComponent().getClassName());
        // Masked to these two flags, so any other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Robolectric records the kill instead of performing it, so the test keeps running.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
