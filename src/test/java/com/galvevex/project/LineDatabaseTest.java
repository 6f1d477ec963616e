/*
 * Exercises the line databases under Robolectric for project P1: straight stakeout lines built
 * from picked control points, survey lines built from picked survey points, refusal of a duplicate
 * name, the line query screen and the pickers that hand a chosen line back to their caller. Test
 * data goes straight into the DAOs, and the screens are then driven through Screens. startNext
 * takes the activity a click opened, and returnResult carries its result back to the caller.
 * pickControlPoint and pickFirstLine hold the picker round trips, and line builds straight-line
 * rows that have only names and a length.
 */
package com.galvevex.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevex.project.fragment.ConnectLineDBFragment;
import com.galvevex.project.fragment.ControlPointDatatbaseFragment;
import com.galvevex.project.fragment.SurveyPointDatatbaseFragment;
import com.garrobex.constants.PointType;
import com.garrobex.databases.LineSurveyLine;
import com.garrobex.databases.LineSurveyLineDao;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.galvevex.project.fragment.StakeoutLineDBFragment;
import com.galvevex.tbd.R;
import com.galvevex.tool.AreaGirthActivity;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.Position3d;
import com.garrobex.databases.LineStraightLine;
import com.garrobex.databases.LineStraightLineDao;
import com.garrobex.databases.PointControlPoint;
import com.garrobex.databases.PointControlPointDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

/** The line databases reached from the Project tab (LineDatabaseManageActivity). */
@RunWith(RobolectricTestRunner.class)
public class LineDatabaseTest {
    private final Screens s = new Screens();

    @Before
    public void setUp() throws Exception {
        // The DAOs below are all opened with P1, the project opened here.
        s.openProject("P1");
    }

    @After
    public void tearDown() {
        s.destroy();
    }

    /**
     * Same lookup as in the import tests: the first fragment of the class, or an AssertionError
     * naming it.
     */
    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F tab(Activity a, Class<F> type) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (F) f;
        }
        throw new AssertionError("no tab " + type);
    }

    /** The point field opens the point databases as a picker; the user picks control point row i. */
    private void pickControlPoint(AddEditLineActivity editor, int field, int row) throws Exception {
        Screens.click(editor, field);
        PointDatabaseManageActivity picker = s.startNext(editor, PointDatabaseManageActivity.class);
        View control = tab(picker, ControlPointDatatbaseFragment.class).getView();
        ListView list = control.findViewById(R.id.idListViewInculdeControl_Loft_PointDatabase);
        // Waits for two rows because both callers store exactly two control points; in the
        // straight-line test row 0 is C1 and row 1 is C2.
        Screens.waitFor(() -> list.getAdapter().getCount() == 2);
        Screens.clickRow(list, row);
        Screens.click(control, R.id.idBtInculdeControl_Loft_PointDatabaseSelect);
        // The picker's result goes back to the editor, which fills the clicked field with the
        // point name.
        s.returnResult(editor, picker);
    }

    @Test
    public void straightStakeoutLineBetweenTwoPickedControlPointsIsSavedAndListed() throws Exception {
        // C1 and C2 differ by 30 and 40 in the plane, so the saved line is 50 long.
        new PointControlPointDao("P1").addControlPoints(Arrays.asList(
                new PointControlPoint("C1", "", new Position3d(1000, 2000, 5), CoordType.CT_NEH),
                new PointControlPoint("C2", "", new Position3d(1030, 2040, 5), CoordType.CT_NEH)));
        // ProjectFragment "Line DB": app.startActivity(getActivity(), LineDatabaseManageActivity.class)
        LineDatabaseManageActivity db = s.start(LineDatabaseManageActivity.class, new Intent(s.app, LineDatabaseManageActivity.class));
        View stakeout = tab(db, StakeoutLineDBFragment.class).getView();
        Screens.click(stakeout, R.id.idBtPolylineDatabaseManageAdd);

        AddEditLineActivity editor = s.startNext(db, AddEditLineActivity.class);
        ((TextView) editor.findViewById(R.id.idEtAddEditPolylineName)).setText("L1");
        pickControlPoint(editor, R.id.idTvAddEditPolylineStartPoint, 0);
        pickControlPoint(editor, R.id.idTvAddEditPolylineStopPoint, 1);
        // Only the start field is checked here; the length after saving covers the stop point.
        assertEquals("C1", ((TextView) editor.findViewById(R.id.idTvAddEditPolylineStartPoint)).getText().toString());
        Screens.click(editor, R.id.idBtAddEditPolylineOk);
        // Saving finishes the editor, and its result goes back to the database screen, whose list
        // should then show the one line.
        s.returnResult(db, editor);

        LineStraightLine saved = new LineStraightLineDao("P1").queryAllStraightLine().get(0);
        assertEquals("L1", saved.getLineName());
        assertEquals(50.0, saved.getLength(), 1e-4);   // 30/40/50 triangle
        ListView lines = stakeout.findViewById(R.id.idListViewPolylineDatabaseManage);
        Screens.waitFor(() -> lines.getAdapter().getCount() == 1);
    }

    @Test
    public void leavingTheLineDatabasesBeforeTheirLinesAreReadDoesNotCrash() throws Exception {
        // The barrier holds the background readers back, and the screen is destroyed before they
        // are let go, so what they post arrives at a destroyed screen.
        CyclicBarrier gate = Screens.holdBackgroundThreads();
        s.start(LineDatabaseManageActivity.class, new Intent(s.app, LineDatabaseManageActivity.class));
        s.destroy();
        gate.await(10, TimeUnit.SECONDS);
        Screens.holdBackgroundThreads().await(10, TimeUnit.SECONDS);   // both tabs have read their lines and posted them
        // There is no assert: the test passes if running those posts throws nothing.
        Screens.idle();
    }

    @Test
    public void addingAStraightLineUnderAnExistingNameIsRefusedAndKeepsTheSavedLine() throws Exception {
        new PointControlPointDao("P1").addControlPoints(Arrays.asList(
                new PointControlPoint("C1", "", new Position3d(1000, 2000, 5), CoordType.CT_NEH),
                new PointControlPoint("C2", "", new Position3d(1030, 2040, 5), CoordType.CT_NEH)));
        LineStraightLineDao dao = new LineStraightLineDao("P1");
        // An existing line A-B of length 120. Saving the name A-B again with C1 and C2, which
        // would give 50, must leave 120 in place.
        dao.addLines(Arrays.asList(line("A", "B", 120)));
        // The editor is started on its own, and the point fields are set as text instead of
        // through the picker.
        AddEditLineActivity editor = s.start(AddEditLineActivity.class, new Intent(s.app, AddEditLineActivity.class));
        ((TextView) editor.findViewById(R.id.idEtAddEditPolylineName)).setText("A-B");
        ((TextView) editor.findViewById(R.id.idTvAddEditPolylineStartPoint)).setText("C1");
        ((TextView) editor.findViewById(R.id.idTvAddEditPolylineStopPoint)).setText("C2");
        Screens.click(editor, R.id.idBtAddEditPolylineOk);

        assertEquals(editor.getString(R.string.polyline_database_manage_tips_line_name_have), ShadowToast.getTextOfLatestToast());
        assertEquals(120.0, dao.queryStraightLineByLineName("A-B").getLength(), 1e-4);
    }

    @Test
    public void surveyLineIsBuiltFromTwoPickedSurveyPointsAndListed() throws Exception {
        PointSurveyPointDao survey = new PointSurveyPointDao("P1");
        survey.addUpdateSurveyPoint(new PointSurveyPoint("S1", "", new Position3d(45, 117, 10), CoordType.CT_BLH, PointType.PT_SBD));
        survey.addUpdateSurveyPoint(new PointSurveyPoint("S2", "", new Position3d(45.001, 117, 10), CoordType.CT_BLH, PointType.PT_SBD));
        LineDatabaseManageActivity db = s.start(LineDatabaseManageActivity.class, new Intent(s.app, LineDatabaseManageActivity.class));
        View lines = tab(db, ConnectLineDBFragment.class).getView();
        Screens.click(lines, R.id.idBtPolylineDatabaseManageAdd);

        AddEditSurveyLineActivity editor = s.startNext(db, AddEditSurveyLineActivity.class);
        // The editor fills in a line name itself, and the test keeps it to find the saved line
        // later.
        String name = ((TextView) editor.findViewById(R.id.idEtAddEditPolylineName)).getText().toString();
        // Each pass adds one point: pass 0 picks row 0 and pass 1 picks row 1, so the line holds
        // S1 then S2.
        for (int row = 0; row < 2; row++) {
            Screens.click(editor, R.id.idBtPolylineDatabaseManageAdd);
            SurveyPointActivity picker = s.startNext(editor, SurveyPointActivity.class);
            View list = tab(picker, SurveyPointDatatbaseFragment.class).getView();
            ListView rows = list.findViewById(R.id.idListViewSurveyPointDatabase);
            Screens.waitFor(() -> rows.getAdapter().getCount() == 2);
            Screens.clickRow(rows, row);
            Screens.click(list, R.id.idBtSurveyPointDatabaseSelect);
            s.returnResult(editor, picker);
        }
        // No OK is pressed. The editor is finished directly, and the line is expected to exist
        // already from the two picks.
        editor.finish();
        s.returnResult(db, editor);

        LineSurveyLine line = new LineSurveyLineDao("P1").querySurveyLineByLineName(name);
        List<LineSurveyLine.Para.Point> points = LineSurveyLine.Para.fromGson(line.getParameter()).arrayPoint;
        assertEquals(2, points.size());
        assertEquals("S1", points.get(0).sName);
        assertEquals("S2", points.get(1).sName);
        ListView list = lines.findViewById(R.id.idListViewPolylineDatabaseManage);
        Screens.waitFor(() -> list.getAdapter().getCount() == 1);
    }

    /** In the line list the caller opened (host, its tab): n rows, the first tapped, Select; the pick goes back to the caller. */
    private void pickFirstLine(Activity caller, Class<? extends Activity> host, Class<? extends Fragment> tab, int n) throws Exception {
        Activity found = s.startNext(caller, host);
        View root = tab(found, tab).getView();
        ListView lines = root.findViewById(R.id.idListViewPolylineDatabaseManage);
        Screens.waitFor(() -> lines.getAdapter().getCount() == n);
        Screens.clickRow(lines, 0);
        // Select must be visible once a row is tapped, since these lists are opened for choosing;
        // its result then goes back to the caller.
        assertTrue(root.findViewById(R.id.idBtPolylineDatabaseManageSelect).isShown());
        Screens.click(root, R.id.idBtPolylineDatabaseManageSelect);
        s.returnResult(caller, found);
    }

    /**
     * Builds a row without coordinates. The name is from-to, the length is passed in rather than
     * computed, and the end-point names go in the JSON parameter.
     */
    private static LineStraightLine line(String from, String to, double length) {
        LineStraightLine line = new LineStraightLine();
        line.setLineName(from + "-" + to);
        line.setDescribe("");
        line.setLength(length);
        LineStraightLine.Para para = new LineStraightLine.Para();
        para.setStartPointName(from);
        para.setStopPointName(to);
        line.setParameter(para.toGson());
        return line;
    }

    @Test
    public void queryByStartPointAndLengthPicksTheOneMatchingStakeoutLine() throws Exception {
        // Lengths 50, 120 and 300. With start point C and a length of 100 to 200, only C-D
        // matches, since A-B starts at A and C-E is too long.
        new LineStraightLineDao("P1").addLines(Arrays.asList(line("A", "B", 50), line("C", "D", 120), line("C", "E", 300)));
        // the line pick for line stake-out (FROMLOFT 255)
        QueryLineManageActivity query = s.start(QueryLineManageActivity.class,
                new Intent(s.app, QueryLineManageActivity.class).putExtra("FROMLOFT", 255));
        ((CheckBox) query.findViewById(R.id.idCbQueryPolylineManageStartPoint)).setChecked(true);
        ((TextView) query.findViewById(R.id.idEtQueryPolylineManageStartPoint)).setText("C");
        ((CheckBox) query.findViewById(R.id.idCbQueryPolylineManageLength)).setChecked(true);
        ((TextView) query.findViewById(R.id.idEtQueryPolylineManageStartLength)).setText("200");
        ((TextView) query.findViewById(R.id.idEtQueryPolylineManageStopLength)).setText("100");
        Screens.click(query, R.id.idBtQueryPolylineOk);   // refused: the minimum is above the maximum
        // No started activity means the query was refused before any list was opened.
        assertNull(shadowOf(query).peekNextStartedActivity());
        ((TextView) query.findViewById(R.id.idEtQueryPolylineManageStartLength)).setText("100");
        ((TextView) query.findViewById(R.id.idEtQueryPolylineManageStopLength)).setText("200");
        Screens.click(query, R.id.idBtQueryPolylineOk);

        // One row is listed, and its pick goes back to the query screen, which then finishes with
        // the line name in SELECT_LINE.
        pickFirstLine(query, SurveyLineActivity.class, StakeoutLineDBFragment.class, 1);
        assertTrue(query.isFinishing());
        assertEquals("C-D", shadowOf(query).getResultIntent().getStringExtra("SELECT_LINE"));
    }

    @Test
    public void theStakeoutLinePickerQueriesByNameListsOnlyTheMatchingLineAndReturnsItsPick() throws Exception {
        new LineStraightLineDao("P1").addLines(Arrays.asList(line("A", "B", 50), line("C", "D", 120)));
        // the line pick for line stake-out, as LineLoftMapFragment opens it
        SurveyLineActivity picker = s.start(SurveyLineActivity.class,
                new Intent(s.app, SurveyLineActivity.class).putExtra("SELECT_LINE", true));
        // The query is reached from the picker's menu, and the name filter C-D should leave one of
        // the two lines.
        Screens.clickMenu(picker, "Query");
        QueryLineManageActivity query = s.startNext(picker, QueryLineManageActivity.class);
        ((CheckBox) query.findViewById(R.id.idCbQueryPolylineManageName)).setChecked(true);
        ((TextView) query.findViewById(R.id.idEtQueryPolylineManageName)).setText("C-D");
        Screens.click(query, R.id.idBtQueryPolylineOk);

        pickFirstLine(query, SurveyLineActivity.class, StakeoutLineDBFragment.class, 1);
        // The query screen's result is passed on to the picker, which finishes with the same name.
        s.returnResult(picker, query);
        assertTrue(picker.isFinishing());
        assertEquals("C-D", shadowOf(picker).getResultIntent().getStringExtra("SELECT_LINE"));
    }

    /** ConnectLineActivity as the area/girth tool's line picker (request 1637): a line found through its query action, one picked on it. */
    @Test
    public void connectLineActivityListsTheQueriedLineAndHandsThePickedOneToAreaGirth() throws Exception {
        LineSurveyLineDao dao = new LineSurveyLineDao("P1");
        // N runs from 1000 to 1030 and E from 1000 to 1040, so area 30 × 40 = 1200 and girth 2 ×
        // (30 + 40) = 140, the figures checked at the end.
        double[][] corners = {{1000, 1000}, {1000, 1040}, {1030, 1040}, {1030, 1000}};   // a 40 m x 30 m rectangle
        for (int i = 0; i < 4; i++) {
            dao.addPointForLine("R", "", new PointSurveyPoint("R" + i, "", new Position3d(corners[i][0], corners[i][1], 0),
                    CoordType.CT_NEH, PointType.PT_SBD), -1);
        }
        // A second survey line X with one point, so the name query has a line to single out and
        // the unfiltered list has two.
        dao.addPointForLine("X", "", new PointSurveyPoint("X0", "", new Position3d(0, 0, 0), CoordType.CT_NEH, PointType.PT_SBD), -1);
        ConnectLineActivity picker = s.start(ConnectLineActivity.class, new Intent(s.app, ConnectLineActivity.class)
                .putExtra("SELECT_POINT", AreaGirthActivity.class.getName()));
        Screens.clickMenu(picker, "Query");
        QueryLineManageActivity query = s.startNext(picker, QueryLineManageActivity.class);
        ((CheckBox) query.findViewById(R.id.idCbQueryPolylineManageName)).setChecked(true);
        ((TextView) query.findViewById(R.id.idEtQueryPolylineManageName)).setText("X");
        Screens.click(query, R.id.idBtQueryPolylineOk);
        pickFirstLine(query, ConnectLineActivity.class, ConnectLineDBFragment.class, 1);
        s.returnResult(picker, query);
        assertTrue(picker.isFinishing());
        assertEquals("X", shadowOf(picker).getResultIntent().getStringExtra("SELECT_LINE"));

        AreaGirthActivity area = s.start(AreaGirthActivity.class, new Intent(s.app, AreaGirthActivity.class));
        Screens.click(area, R.id.idBtnAreaGirthSelectLine);
        // Unfiltered, the picker lists both lines. Row 0 must be the rectangle, since the shown
        // result has to contain 1200.0000 and 140.0000.
        pickFirstLine(area, ConnectLineActivity.class, ConnectLineDBFragment.class, 2);
        String shown = ((TextView) area.findViewById(R.id.idTvIncludeCalculateResult)).getText().toString();
        assertTrue(shown, shown.contains("1200.0000") && shown.contains("140.0000"));
    }
}
