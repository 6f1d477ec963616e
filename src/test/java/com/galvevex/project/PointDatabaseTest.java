/*
 * Drives the point database screen of project P1 through the Screens helper. Each test opens
 * PointDatabaseManageActivity and finds one of its three tab fragments by class. It types into the
 * add, edit, query or detail screens that the tab starts, then checks the P1 DAO rows and the
 * all-lines counter the tab shows. Child screens are picked up with startNext and their results
 * handed back with returnResult, so a child must finish before the parent sees its result.
 * Background reads and deletes are watched by polling with Screens.waitFor or are held at
 * holdBackgroundThreads barriers.
 */
package com.galvevex.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvevex.project.fragment.ControlPointDatatbaseFragment;
import com.galvevex.project.fragment.LoftPointDatatbaseFragment;
import com.galvevex.project.fragment.SurveyPointDatatbaseFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.SpinnerView;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.databases.DataBaseHelper;
import com.garrobex.databases.PointControlPoint;
import com.garrobex.databases.PointControlPointDao;
import com.garrobex.databases.PointLoftPoint;
import com.garrobex.databases.PointLoftPointDao;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

/** The point databases reached from the Project tab (PointDatabaseManageActivity, three tabs). */
@RunWith(RobolectricTestRunner.class)
public class PointDatabaseTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own helper and its own
     * started screens.
     */
    private final Screens s = new Screens();

    @Before
    public void setUp() throws Exception {
        // Every DAO below is built with the name "P1", so it must match the project opened here.
        s.openProject("P1");
    }

    @After
    public void tearDown() {
        // Destroys the screens the helper started. The leaving-early test also calls this itself
        // while its background reads are still held.
        s.destroy();
    }

    /**
     * Builds the intent that the Project tab's Point DB entry sends. Extras, when given, are
     * copied in, so the same screen can be opened as a picker with SELECT_POINT.
     */
    private PointDatabaseManageActivity openDatabases(Intent extras) {
        // ProjectFragment "Point DB": app.startActivity(getActivity(), PointDatabaseManageActivity.class)
        Intent it = new Intent(s.app, PointDatabaseManageActivity.class);
        // A null argument opens the screen in its plain manage mode, with no SELECT_POINT extra.
        if (extras != null) it.putExtras(extras);
        return s.start(PointDatabaseManageActivity.class, it);
    }

    /**
     * Scans the activity's fragments and returns the first one of the given class. The three tabs
     * are distinct classes, so the lookup picks one tab, and the isInstance check backs the
     * unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F tab(Activity a, Class<F> type) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (F) f;
        }
        // Throwing an AssertionError here, instead of returning null, makes a missing tab fail the
        // test with its class name rather than a later NullPointerException.
        throw new AssertionError("no tab " + type);
    }

    /**
     * Reads the text of a view inside the fragment's own view tree, such as its all-lines counter.
     */
    private static String shown(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /**
     * Builds the expected counter text from the same format resource the screen uses, so
     * comparisons hold in any locale; for example, n = 2 substitutes "2" into public_all_lines.
     */
    private static String lines(Activity a, int n) {
        return String.format(a.getString(R.string.public_all_lines), String.valueOf(n));
    }

    /**
     * Adds a control point entered as BLH in degrees, minutes and seconds, then checks its stored
     * WGS84 and grid values and the tab's counter.
     */
    @Test
    public void controlPointTypedAsDmsBlhIsStoredWithItsGridCoordinatesAndListed() throws Exception {
        PointDatabaseManageActivity db = openDatabases(null);
        final ControlPointDatatbaseFragment control = tab(db, ControlPointDatatbaseFragment.class);
        // The add button starts AddEditControlPointActivity, which startNext then takes as the
        // next started screen.
        Screens.click(control.getView(), R.id.idBtInculdeControl_Loft_PointDatabaseAdd);

        AddEditControlPointActivity add = s.startNext(db, AddEditControlPointActivity.class);
        ((TextView) add.findViewById(R.id.idEtAddEditManualPointName)).setText("K1");
        ((SpinnerView) add.findViewById(R.id.idSpinnerViewAddEditManualPointCoordinatedType)).setSelection(CoordType.CT_BLH.getIndexId());
        // Idling after the coordinate type changes lets the screen switch its input fields to
        // latitude, longitude and height before they are filled.
        Screens.idle();
        ((TextView) add.findViewById(R.id.idEtAddEditManualPointLat)).setText("45:00:00N");
        ((TextView) add.findViewById(R.id.idEtAddEditManualPointLon)).setText("117:00:00E");
        ((TextView) add.findViewById(R.id.idEtAddEditManualPointHeight)).setText("10");
        // OK stores the point. Finishing the screen and handing its result back is what lets the
        // database screen reload its list.
        Screens.click(add, R.id.idBtAddEditManualPointOk);
        add.finish();
        s.returnResult(db, add);

        // on the central meridian: N = WGS84 meridian arc to 45 deg (4984944.378 m), E = false easting
        PointControlPoint k1 = new PointControlPointDao("P1").queryByPointName("K1");
        // "45:00:00N" and "117:00:00E" parse to whole degrees, 45 and 117, within 1e-9.
        assertEquals(45, k1.getLat84(), 1e-9);
        assertEquals(117, k1.getLon84(), 1e-9);
        // The northing is allowed 2 mm; the easting and height are allowed 1 mm each.
        assertEquals(4984944.378, k1.getN(), 0.002);
        assertEquals(500000, k1.getE(), 0.001);
        assertEquals(10, k1.getH(), 0.001);
        // The tab reloads off the main thread, so the counter is polled until it reads one line.
        Screens.waitFor(() -> lines(db, 1).equals(shown(control, R.id.idTvIncludeAllLines)));
    }

    /**
     * Adds a survey point entered as grid coordinates, checks that a name already in use is
     * refused, then edits the row's name and height.
     */
    @Test
    public void surveyPointTypedAsGridCoordinatesIsAddedThenRenamedAndRaisedInItsRow() throws Exception {
        PointDatabaseManageActivity db = openDatabases(null);
        SurveyPointDatatbaseFragment survey = tab(db, SurveyPointDatatbaseFragment.class);
        View root = survey.getView();
        Screens.click(root, R.id.idBtSurveyPointDatabaseAdd);
        AddEditSurveyPointActivity add = s.startNext(db, AddEditSurveyPointActivity.class);   // NEh is the default type
        ((TextView) add.findViewById(R.id.idEtAddEditSurveyPointPointName)).setText("M1");
        ((TextView) add.findViewById(R.id.idEtAddEditSurveyPointNCoordinate)).setText("4984944.378");
        ((TextView) add.findViewById(R.id.idEtAddEditSurveyPointECoordinate)).setText("500000");
        ((TextView) add.findViewById(R.id.idEtAddEditSurveyPointH)).setText("10");
        // The first OK saves M1 and keeps the screen open, with the name field advanced to the
        // next free name, M2.
        Screens.click(add, R.id.idButtonAddEditSurveyPointOk);
        TextView name = add.findViewById(R.id.idEtAddEditSurveyPointPointName);
        assertEquals("M2", name.getText().toString());
        name.setText("M1");   // refused: the name is taken
        Screens.click(add, R.id.idButtonAddEditSurveyPointOk);
        // The refusal shows only as a toast; the count of one below confirms no second row was
        // written.
        assertEquals(add.getString(R.string.point_database_manage_tips_point_name_have), ShadowToast.getTextOfLatestToast());
        add.finish();
        s.returnResult(db, add);
        PointSurveyPointDao dao = new PointSurveyPointDao("P1");
        assertEquals(1, dao.queryAllSurveyPoint().size());
        // The point was entered as northing and easting, yet its latitude is stored as 45. So the
        // save converts grid back to geodetic: 4984944.378 m north at 500000 m east returns 45
        // degrees within 1e-8.
        assertEquals(45, dao.querySurveyPointByPointName("M1").getLat84(), 1e-8);
        // A point added by hand on this tab is stored with the type PT_JRD.
        assertEquals(PointType.PT_JRD.getIndexId(), dao.querySurveyPointByPointName("M1").getPointType().intValue());
        Screens.waitFor(() -> lines(db, 1).equals(shown(survey, R.id.idTvIncludeAllLines)));

        ListView list = root.findViewById(R.id.idListViewSurveyPointDatabase);
        // openRow checks row 0 and presses Edit, then returns the edit screen that this starts.
        AddEditSurveyPointActivity edit = s.openRow(db, root, list, 0, R.id.idBtSurveyPointDatabaseEdit, AddEditSurveyPointActivity.class);
        // The edit screen shows the height to four decimals, so the stored 10 reads "10.0000".
        assertEquals("10.0000", ((TextView) edit.findViewById(R.id.idEtAddEditSurveyPointH)).getText().toString());
        ((TextView) edit.findViewById(R.id.idEtAddEditSurveyPointPointName)).setText("M9");
        ((TextView) edit.findViewById(R.id.idEtAddEditSurveyPointH)).setText("12");
        Screens.click(edit, R.id.idButtonAddEditSurveyPointOk);
        s.returnResult(db, edit);
        // Renaming replaces the row instead of adding one, so the old name no longer finds
        // anything.
        assertNull(dao.querySurveyPointByPointName("M1"));
        PointSurveyPoint m9 = dao.querySurveyPointByPointName("M9");
        assertEquals(12, m9.getH(), 1e-6);
        // Both height getters follow the edited value of 12.
        assertEquals(12, m9.getHeight(), 1e-6);
        // The northing is not part of the edit and keeps its stored value.
        assertEquals(4984944.378, m9.getN(), 1e-6);
        // The list adapter already holds the renamed point in row 0, without the screen being
        // reopened.
        assertEquals("M9", ((PointSurveyPoint) list.getAdapter().getItem(0)).getPointName());
    }

    /**
     * Edits a loft point's code, then deletes the other point in multiple-selection mode.
     */
    @Test
    public void loftPointIsEditedThenDeletedInMultipleSelection() throws Exception {
        PointLoftPointDao dao = new PointLoftPointDao("P1");
        // Seeds two loft points through the DAO before the screen opens, so the tab reads both of
        // them on start.
        dao.addLoftPoints(Arrays.asList(new PointLoftPoint("L1", "c", new Position3d(100, 200, 3), CoordType.CT_NEH),
                new PointLoftPoint("L2", "c", new Position3d(110, 210, 4), CoordType.CT_NEH)));
        PointDatabaseManageActivity db = openDatabases(null);
        LoftPointDatatbaseFragment loft = tab(db, LoftPointDatatbaseFragment.class);
        View root = loft.getView();
        Screens.waitFor(() -> lines(db, 2).equals(shown(loft, R.id.idTvIncludeAllLines)));

        ListView list = root.findViewById(R.id.idListViewInculdeControl_Loft_PointDatabase);
        // Row 0 is L1, as the name check that follows confirms.
        AddEditLoftPointActivity edit = s.openRow(db, root, list, 0, R.id.idBtInculdeControl_Loft_PointDatabaseEdit, AddEditLoftPointActivity.class);
        assertEquals("L1", ((TextView) edit.findViewById(R.id.idEtAddEditManualPointName)).getText().toString());
        ((TextView) edit.findViewById(R.id.idEtAddEditManualPointCode)).setText("kerb");
        Screens.click(edit, R.id.idBtAddEditManualPointOk);
        s.returnResult(db, edit);
        // Only the code changed; the northing check shows the save kept the other fields.
        assertEquals("kerb", dao.queryByPointName("L1").getCode());
        assertEquals(100, dao.queryByPointName("L1").getN(), 1e-6);

        // In multiple-selection mode a row click toggles its check instead of opening the row.
        Screens.click(root, R.id.idTvIncludeMultiple);
        Screens.clickRow(list, 1);
        Screens.click(root, R.id.idBtIncludeDelect);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete runs in the background, so the counter is polled until it drops from two to
        // one.
        Screens.waitFor(() -> lines(db, 1).equals(shown(loft, R.id.idTvIncludeAllLines)));
        assertNull(dao.queryByPointName("L2"));
        // L1 is the one row left.
        assertEquals(1, dao.queryAllData().size());
    }

    /** Multiple selection, row i checked, Delete, OK: the delete runs on x.task() behind the progress dialog. */
    private static void deleteRow(View root, ListView list, int i) {
        // Repeats the steps at the end of the loft test, so the two-tab loop below can run them
        // once per tab.
        Screens.click(root, R.id.idTvIncludeMultiple);
        Screens.clickRow(list, i);
        Screens.click(root, R.id.idBtIncludeDelect);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirm handler show the progress dialog and hand the delete to its
        // background task.
        Screens.idle();
    }

    /**
     * Checks on the control tab and then the survey tab that a delete changes the list only on the
     * main thread, and that a delete the database refuses still closes the progress dialog.
     */
    @Test
    public void deletedPointsLeaveTheListOnTheMainThreadAndARefusedDeleteFreesTheScreen() throws Exception {
        new PointControlPointDao("P1").addControlPoints(Arrays.asList(
                new PointControlPoint("C1", "", new Position3d(1000, 2000, 5), CoordType.CT_NEH),
                new PointControlPoint("C2", "", new Position3d(1030, 2040, 5), CoordType.CT_NEH)));
        PointSurveyPointDao dao = new PointSurveyPointDao("P1");
        // Survey points are stored one at a time through addUpdateSurveyPoint, while control
        // points go in as a batch.
        dao.addUpdateSurveyPoint(new PointSurveyPoint("S7", "", new Position3d(45, 117, 10), CoordType.CT_BLH, PointType.PT_SBD));
        dao.addUpdateSurveyPoint(new PointSurveyPoint("S8", "", new Position3d(45, 117, 12), CoordType.CT_BLH, PointType.PT_SBD));
        PointDatabaseManageActivity db = openDatabases(null);
        // Runs the same delete checks on each tab in turn, control first, then survey.
        for (Class<? extends Fragment> type : Arrays.asList(ControlPointDatatbaseFragment.class, SurveyPointDatatbaseFragment.class)) {
            boolean control = type == ControlPointDatatbaseFragment.class;
            Fragment f = tab(db, type);
            View root = f.getView();
            // The two tabs use different list view ids, chosen here by the control flag.
            ListView list = root.findViewById(control ? R.id.idListViewInculdeControl_Loft_PointDatabase : R.id.idListViewSurveyPointDatabase);
            Screens.waitFor(() -> lines(db, 2).equals(shown(f, R.id.idTvIncludeAllLines)));
            // Background threads are held before the delete starts, so the test can stop the work
            // between its steps.
            CyclicBarrier gate = Screens.holdBackgroundThreads();
            deleteRow(root, list, 1);
            // Waits up to 10 seconds for the background delete to reach the held point. A timeout
            // throws and fails the test.
            gate.await(10, TimeUnit.SECONDS);
            Screens.holdBackgroundThreads().await(10, TimeUnit.SECONDS);   // the delete has run, its result not yet shown
            // While the result is not yet posted, the ListView's count must still equal its
            // adapter's count. A mismatch would mean the adapter data changed off the main thread
            // before the list was told.
            assertEquals(list.getCount(), list.getAdapter().getCount());
            Screens.waitFor(() -> lines(db, 1).equals(shown(f, R.id.idTvIncludeAllLines)));

            String table = control ? "TbControlPoint" : "TbSurveyPoint";   // the database now refuses to delete
            // A BEFORE DELETE trigger that raises ABORT makes every later DELETE on this table
            // fail inside SQLite.
            DataBaseHelper.GetProjectInfoDb("P1").execNonQuery("CREATE TRIGGER keep" + table + " BEFORE DELETE ON " + table + " BEGIN SELECT RAISE(ABORT, 'kept'); END");
            deleteRow(root, list, 0);
            // The latest dialog right after the confirm is the progress dialog shown while the
            // delete runs.
            Dialog progress = ShadowDialog.getLatestDialog();
            // A failed delete must still dismiss the progress dialog; otherwise this poll runs out
            // and the screen stays blocked.
            Screens.waitFor(() -> !progress.isShowing());
            // The counter stays at one because the database kept the row.
            assertEquals(lines(db, 1), shown(f, R.id.idTvIncludeAllLines));
        }
    }

    /**
     * Closes the point database screen while its three tabs are still reading, then lets the reads
     * finish. The test passes only if nothing throws.
     */
    @Test
    public void leavingThePointDatabasesBeforeTheirPointsAreReadDoesNotCrash() throws Exception {
        // Threads are held before the screen opens, so each tab's point read stops before it can
        // post its rows.
        CyclicBarrier gate = Screens.holdBackgroundThreads();
        openDatabases(null);
        // The screens are torn down while their reads are still held.
        s.destroy();
        gate.await(10, TimeUnit.SECONDS);
        Screens.holdBackgroundThreads().await(10, TimeUnit.SECONDS);   // the three tabs have read their points and posted them
        // Running the main looper delivers what the reads posted to the destroyed tabs.
        Screens.idle();
    }

    /**
     * Opens the survey tab as a picker, views a point's detail, then selects the point and checks
     * what is returned.
     */
    @Test
    public void asAPickerTheSurveyTabReturnsTheSelectedPointAndShowsItsDetail() throws Exception {
        PointSurveyPoint p = new PointSurveyPoint("S7", "tree", new Position3d(45, 117, 10), CoordType.CT_BLH, PointType.PT_SBD);
        new PointSurveyPointDao("P1").addUpdateSurveyPoint(p);
        // A SELECT_POINT extra naming a caller's class puts the screen into picker mode.
        Intent pick = new Intent().putExtra("SELECT_POINT", AddEditLineActivity.class.getName());
        PointDatabaseManageActivity db = openDatabases(pick);
        SurveyPointDatatbaseFragment survey = tab(db, SurveyPointDatatbaseFragment.class);
        View root = survey.getView();
        Screens.waitFor(() -> lines(db, 1).equals(shown(survey, R.id.idTvIncludeAllLines)));

        Screens.clickRow((ListView) root.findViewById(R.id.idListViewSurveyPointDatabase), 0);
        Screens.click(root, R.id.idBtSurveyPointDatabaseDetail);
        // The detail button, with row 0 checked, starts SurveyPointDetailActivity.
        SurveyPointDetailActivity detail = s.startNext(db, SurveyPointDetailActivity.class);
        ListView rows = detail.findViewById(R.id.idLvSurveyPointDetail);
        // The first detail row joins the user-defined-name label and the point name with ": ".
        assertEquals(db.getString(R.string.data_export_user_defined_name) + ": S7", rows.getAdapter().getItem(0));

        // Select finishes the picker with RESULT_OK and the checked point's name.
        Screens.click(root, R.id.idBtSurveyPointDatabaseSelect);
        assertEquals(Activity.RESULT_OK, shadowOf(db).getResultCode());
        Intent result = shadowOf(db).getResultIntent();
        assertEquals("S7", result.getStringExtra("SELECT_POINT"));
        // POINT_DB_TYPE names the tab class the point came from, so the caller can tell which
        // point table to read.
        assertEquals(SurveyPointDatatbaseFragment.class.getName(), result.getStringExtra("POINT_DB_TYPE"));
    }

    /**
     * Imports survey points into the stakeout tab through the survey point picker, and checks the
     * names and the point that is left out.
     */
    @Test
    public void surveyPointsPickedFromTheStakeoutTabAreCopiedAsSNamesExceptBasePoints() throws Exception {
        PointSurveyPointDao survey = new PointSurveyPointDao("P1");
        // A PT_SBD survey point named "7" is expected to arrive as S7.
        survey.addUpdateSurveyPoint(new PointSurveyPoint("7", "", new Position3d(45, 117, 10), CoordType.CT_BLH, PointType.PT_SBD));
        // B has the type PT_JZD, and is the point left out of the copy.
        survey.addUpdateSurveyPoint(new PointSurveyPoint("B", "", new Position3d(45, 117, 12), CoordType.CT_BLH, PointType.PT_JZD));
        PointDatabaseManageActivity db = openDatabases(null);
        LoftPointDatatbaseFragment loft = tab(db, LoftPointDatatbaseFragment.class);
        Screens.click(loft.getView(), R.id.idBtInculdeControl_Loft_PointDatabaseImport);
        // Item 1 of the import dialog is the survey point source.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);   // from survey points
        Screens.idle();

        // Choosing the survey source starts SurveyPointActivity, a picker that reuses the survey
        // tab fragment.
        SurveyPointActivity picker = s.startNext(db, SurveyPointActivity.class);
        SurveyPointDatatbaseFragment list = tab(picker, SurveyPointDatatbaseFragment.class);
        Screens.waitFor(() -> lines(picker, 2).equals(shown(list, R.id.idTvIncludeAllLines)));
        // Check-all marks both survey points, so the filtering is done on the loft side.
        Screens.click(list.getView(), R.id.idBtIncludeCheckAll);
        Screens.click(list.getView(), R.id.idBtIncludeSelect);
        s.returnResult(db, picker);

        PointLoftPointDao dao = new PointLoftPointDao("P1");
        // Of the two checked points only one becomes a loft point.
        assertEquals(1, dao.queryAllData().size());
        // The copy keeps its WGS84 latitude of 45 and takes the name "S" followed by the survey
        // name.
        assertEquals(45, dao.queryByPointName("S7").getLat84(), 1e-9);
        Screens.waitFor(() -> lines(db, 1).equals(shown(loft, R.id.idTvIncludeAllLines)));
    }

    /**
     * On the control tab in picker mode, runs a query by name, picks the one matching point from
     * the result list and passes it back through both screens.
     */
    @Test
    public void asAPickerTheControlTabQueriesByNameListsOnlyTheMatchingPointAndReturnsItsPick() throws Exception {
        new PointControlPointDao("P1").addControlPoints(Arrays.asList(
                new PointControlPoint("C1", "", new Position3d(1000, 2000, 5), CoordType.CT_NEH),
                new PointControlPoint("C2", "", new Position3d(1030, 2040, 5), CoordType.CT_NEH)));
        PointDatabaseManageActivity db = openDatabases(new Intent().putExtra("SELECT_POINT", AddEditLineActivity.class.getName()));
        db.viewPager.setCurrentItem(1);   // the control points tab
        // The Query menu item starts QueryPointManageActivity from the current tab.
        Screens.clickMenu(db, "Query");
        QueryPointManageActivity query = s.startNext(db, QueryPointManageActivity.class);
        // Ticking the name box turns on filtering by point name.
        Screens.click(query, R.id.idCbQueryPointManagePointName);
        ((TextView) query.findViewById(R.id.idEtQueryPointManagePointName)).setText("C2");
        Screens.click(query, R.id.idBtnQueryPointManageOK);

        // The query screen, not the database screen, starts the result list as
        // ControlPointActivity.
        ControlPointActivity found = s.startNext(query, ControlPointActivity.class);
        ControlPointDatatbaseFragment list = tab(found, ControlPointDatatbaseFragment.class);
        // Only C2 matches, so the list is polled until it reads one line.
        Screens.waitFor(() -> lines(found, 1).equals(shown(list, R.id.idTvIncludeAllLines)));
        ListView rows = list.getView().findViewById(R.id.idListViewInculdeControl_Loft_PointDatabase);
        assertEquals("C2", ((PointControlPoint) rows.getAdapter().getItem(0)).getPointName());
        Screens.clickRow(rows, 0);
        Screens.click(list.getView(), R.id.idBtInculdeControl_Loft_PointDatabaseSelect);
        // Results go back in reverse order of starting: the list to the query screen, then the
        // query screen to the database screen.
        s.returnResult(query, found);
        s.returnResult(db, query);

        // The database screen then finishes as the caller's picker, carrying the name and tab
        // class it received.
        assertEquals(Activity.RESULT_OK, shadowOf(db).getResultCode());
        assertEquals("C2", shadowOf(db).getResultIntent().getStringExtra("SELECT_POINT"));
        assertEquals(ControlPointDatatbaseFragment.class.getName(), shadowOf(db).getResultIntent().getStringExtra("POINT_DB_TYPE"));
    }
}
