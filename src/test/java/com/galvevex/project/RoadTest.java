/*
 * Robolectric tests that drive the road screens end to end, from the road list through the editor
 * and its per-list sub-editors to the stake table and the saved road file. Each test starts
 * RoadListActivity, opens the editor with newRoad, and adds or edits rows through edit, which
 * picks a list with the spinner, starts a sub-editor, types values, confirms and returns the
 * result to the editor. Checks then read the saved ".trd" file back with TrdUtils.getTRDFromFile,
 * or open RoadDetailActivity through stakeTable and compare its rows. Every sub-editor and
 * finished editor must go through s.returnResult before the next step uses the screen that
 * launched it.
 */
package com.galvevex.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvevex.tbd.R;
import com.galvevex.view.SpinnerView;
import com.garrobex.utils.TBDUtils;
import com.garrobex.utils.TrdUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Roads from the Project tab (RoadListActivity, the editor AddEditRoadActivity, RoadDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class RoadTest {
    /**
     * JUnit builds a fresh test object for every test method, so each test gets its own Screens
     * helper.
     */
    private final Screens s = new Screens();

    @Before
    public void setUp() throws Exception {
        // Every test runs with project "P1" opened first.
        s.openProject("P1");
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, including a failing one, and it hands the teardown to
        // s.destroy.
        s.destroy();
    }

    /** The editor's lists by spinner position: elements, JD, chain breaks, vertical curve, cross-section, CG, JK. */
    private static final int[] LISTS = {R.id.idListViewPQXElementDatabaseManage, R.id.idListViewPQXCrossDatabaseManage,
            R.id.idListViewPQXSCDatabaseManage, R.id.idListViewSQXDatabaseManage, R.id.idListViewCrossSection,
            R.id.idListViewCSCG, R.id.idListViewCSJK};

    /**
     * Row -1 makes edit press the list's Add button instead of selecting a row and pressing
     * Detail.
     */
    private <T extends Activity> T add(AddEditRoadActivity editor, int list, Class<T> type, int ok, Object... typed) {
        return edit(editor, list, -1, type, ok, typed);
    }

    /** Picks the editor's list (spinner position), taps Add (row -1) or the row and Detail, types id/text pairs in the
     *  sub-editor and taps its OK. */
    private <T extends Activity> T edit(AddEditRoadActivity editor, int list, int row, Class<T> type, int ok, Object... typed) {
        ((SpinnerView) editor.findViewById(R.id.idSpinnerViewQueryType)).setSelection(list);
        // Lets the new spinner selection settle before the row click or button press below, which
        // act on the chosen list.
        Screens.idle();
        // LISTS maps the spinner position to its list view, so list must be in 0..6. It is only
        // looked up when a row is edited.
        if (row >= 0) Screens.clickRow(editor.findViewById(LISTS[list]), row);
        // A negative row means Add, and zero or more means Detail on the row just selected.
        Screens.click(editor, row < 0 ? R.id.idBtRoadDatabaseManageAdd : R.id.idBtRoadDatabaseManageDetail);
        // The sub-editor that the button started is fetched as the caller's expected class.
        T sub = s.startNext(editor, type);
        // typed alternates a view id (Integer) and its text (String). An odd length throws at
        // typed[i + 1], and swapped types throw ClassCastException.
        for (int i = 0; i < typed.length; i += 2) {
            ((TextView) sub.findViewById((Integer) typed[i])).setText((String) typed[i + 1]);
        }
        // The sub-editor's OK button validates the typed values; a refused entry leaves it open,
        // as the overlapping chain-break check shows.
        Screens.click(sub, ok);
        // Passes the sub-editor's outcome back to the editor, which the later file reads in the
        // tests expect to find saved.
        s.returnResult(editor, sub);
        // The sub-editor is returned even when it refused the input, so a caller can check
        // isFinishing.
        return sub;
    }

    private void addIntersectionPoint(AddEditRoadActivity editor, String n, String e) {
        // Spinner position 1 is the JD list; n and e go into its N and E fields.
        add(editor, 1, AddEditRoadJDActivity.class, R.id.idBtnAddEditRoadOk, R.id.idEtAddEditRoadJDN, n, R.id.idEtAddEditRoadJDE, e);
    }

    /** One straight element in the element editor: from N0 E0 200 m due north. */
    private void addNorthElement(AddEditRoadActivity editor) {
        // Bearing "0" makes the element run due north, so a stake at distance d lies at N = d, E =
        // 0.
        add(editor, 0, AddEditRoadEleActivity.class, R.id.idBtAddEditRoadEleOk, R.id.idEtAddEditRoadN, "0",
                R.id.idEtAddEditRoadE, "0", R.id.idEtAddEditRoadLength, "200", R.id.idEtAddEditRoadAngel, "0");
    }

    private AddEditRoadStopActivity addChainBreak(AddEditRoadActivity editor, String before, String after) {
        // The sub-editor is returned so a test can see whether the break was accepted.
        return add(editor, 2, AddEditRoadStopActivity.class, R.id.idBtnAddEditRoadStopOk,
                R.id.idEtAddEditRoadBefore, before, R.id.idEtAddEditRoadAfter, after);
    }

    private void addVerticalPoint(AddEditRoadActivity editor, String mileage, String height) {
        // Spinner position 3 is the vertical-curve list, with a mileage and the height there.
        add(editor, 3, AddEditRoadSQXActivity.class, R.id.idBtnAddEditRoadSQXOk,
                R.id.idEtAddEditRoadSQXDistance, mileage, R.id.idEtAddEditRoadSQXh, height);
    }

    /** The left cross-section tab: a 3.5 m lane at 2 %, then from K0+50 4 % superelevation and 1 m widening. */
    private void addLeftCrossSection(AddEditRoadActivity editor) {
        // The cross-section row goes in first, at position 4, before its superelevation (5) and
        // widening (6) rows, which both start at distance 50.
        add(editor, 4, AddEditRoadCrossSectionActivity.class, R.id.idBtAddEditRoadCSOk, R.id.idEtAddEditRoadCSWidth, "3.5",
                R.id.idEtAddEditRoadCSSlope, "2", R.id.idEtAddEditRoadCSDelta, "0");
        add(editor, 5, AddEditRoadCSCGActivity.class, R.id.idBtAddEditRoadCSCGOk,
                R.id.idEtAddEditRoadCSCGDistance, "50", R.id.idEtAddEditRoadCSCGSlope, "4");
        add(editor, 6, AddEditRoadCSJKActivity.class, R.id.idBtAddEditRoadCSJKOk,
                R.id.idEtAddEditRoadCSJKDistance, "50", R.id.idEtAddEditRoadCSJKWidth, "1");
    }

    /** RoadListActivity (ProjectFragment "Road manage") -> New: the editor with name and start mileage 0 typed. */
    private AddEditRoadActivity newRoad(RoadListActivity roads, String name) {
        // The New button on the road list starts the editor; name and start mileage are then typed
        // straight into its fields.
        Screens.click(roads, R.id.idBtRoadNew);
        AddEditRoadActivity editor = s.startNext(roads, AddEditRoadActivity.class);
        ((TextView) editor.findViewById(R.id.idEtAddEditRoadName)).setText(name);
        ((TextView) editor.findViewById(R.id.idEtAddEditStartMiles)).setText("0");
        return editor;
    }

    /** Leaves the editor, then opens the road (row 0 of the list) again with Edit once its one element is loaded. */
    private AddEditRoadActivity reopen(RoadListActivity roads, AddEditRoadActivity editor) throws Exception {
        // Finishing the editor and returning its result lets the road list show the saved road,
        // which is then picked as row 0 with Edit.
        editor.finish();
        s.returnResult(roads, editor);
        AddEditRoadActivity again = s.openRow(roads, roads.getWindow().getDecorView(),
                roads.findViewById(R.id.idLvGeoidManage), 0, R.id.idBtRoadEdit, AddEditRoadActivity.class);
        ListView elements = again.findViewById(R.id.idListViewPQXElementDatabaseManage);
        // Waits until the element list holds exactly one row, matching the single element every
        // caller adds.
        Screens.waitFor(() -> elements.getAdapter() != null && elements.getAdapter().getCount() == 1);
        return again;
    }

    /** Picks row 0 of the road list and opens its stake table with that interval. */
    private RoadDetailActivity stakeTable(RoadListActivity roads, String interval) throws Exception {
        // Selecting row 0 first tells the options item which road to open.
        Screens.clickRow(roads.findViewById(R.id.idLvGeoidManage), 0);
        roads.onOptionsItemSelected(new RoboMenuItem(R.id.itemPointDatabase));
        RoadDetailActivity detail = s.startNext(roads, RoadDetailActivity.class);
        ((TextView) detail.findViewById(R.id.idEtInterval)).setText(interval);
        // Refresh builds the stake table from the typed interval; the wait below holds until it
        // has at least one row.
        Screens.click(detail, R.id.idBtRoadDatabaseManageRefresh);
        ListView stakes = detail.findViewById(R.id.idListViewPQXElementDatabaseManage);
        Screens.waitFor(() -> stakes.getAdapter().getCount() > 0);
        return detail;
    }

    /** The stake table rows of that kind (0 stake, 1 element end) as "mileage N E H". */
    private static List<String> rows(RoadDetailActivity detail, int kind) {
        ListView stakes = detail.findViewById(R.id.idListViewPQXElementDatabaseManage);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < stakes.getAdapter().getCount(); i++) {
            // p.Lat and p.Lon hold the north and east coordinates that the strings report as N and
            // E.
            TrdUtils.TRDTZ p = (TrdUtils.TRDTZ) stakes.getAdapter().getItem(i);
            // Locale.ENGLISH keeps '.' as the decimal mark. For example, Lat 43.30127 and height
            // 15 give "… 43.3013 … 15.00".
            if (p.iType == kind) rows.add(String.format(Locale.ENGLISH, "%s %.4f %.4f %.2f", p.sBeginMiles, p.Lat, p.Lon, p.height));
        }
        return rows;
    }

    @Test
    public void roadEnteredByIntersectionPointsIsSavedListedAndStakedEvery50m() throws Exception {
        // Every test opens the road list directly with an explicit intent.
        RoadListActivity roads = s.start(RoadListActivity.class, new Intent(s.app, RoadListActivity.class));
        AddEditRoadActivity editor = newRoad(roads, "R1");
        // a right-angle turn without curves: north 100 m, then east 100 m
        addIntersectionPoint(editor, "0", "0");
        // The three points give two straight legs of 100 m each, 200 m of centre line in total.
        addIntersectionPoint(editor, "100", "0");
        addIntersectionPoint(editor, "100", "100");

        // The road file already exists while the editor is still open, before it is finished.
        File trd = new File(TBDUtils.getExternalStorageDirectory(null) + TrdUtils.dl + "R1.trd");
        assertTrue(trd.exists());
        editor.finish();
        s.returnResult(roads, editor);
        // The list holds the one road just saved.
        assertEquals(1, ((ListView) roads.findViewById(R.id.idLvGeoidManage)).getAdapter().getCount());
        // With an interval of 50 m over 200 m, stakes fall at distances 0, 50, 100, 150 and 200.
        RoadDetailActivity detail = stakeTable(roads, "50");
        // stakes every 50 m along the centre line (mileage, N, E, H), and each element's end point marked as its tail
        assertEquals(Arrays.asList("K0+0 0.0000 0.0000 0.00", "K0+50 50.0000 0.0000 0.00", "K0+100 100.0000 0.0000 0.00",
                "K0+150 100.0000 50.0000 0.00", "K0+200 100.0000 100.0000 0.00"), rows(detail, 0));
        // Element-end rows mark the turn at K0+100 (N100 E0) and the road's end at K0+200.
        assertEquals(Arrays.asList("K0+100 100.0000 0.0000 0.00", "K0+200 100.0000 100.0000 0.00"), rows(detail, 1));

        Screens.click(detail, R.id.idBtRoadDatabaseManageExport);
        File csv = new File(TBDUtils.getExternalStorageDirectory(null) + TrdUtils.dl + "R1.csv");
        // Waits until the export exists with its full seven lines.
        Screens.waitFor(() -> csv.exists() && Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8).size() == 7);
        // The fifth line carries the N/E pair of the K0+150 stake on the east leg.
        assertTrue(Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8).get(4).contains(",100.0000,50.0000,"));
    }

    @Test
    public void roadByElementWithChainBreakAndVerticalCurveIsStakedAtItsMileagesAndHeights() throws Exception {
        RoadListActivity roads = s.start(RoadListActivity.class, new Intent(s.app, RoadListActivity.class));
        AddEditRoadActivity editor = newRoad(roads, "R2");
        // one straight element from N0 E0, 200 m on bearing 30:00:00: at distance d, N = d cos 30 = 0.8660254 d, E = d / 2
        add(editor, 0, AddEditRoadEleActivity.class, R.id.idBtAddEditRoadEleOk, R.id.idEtAddEditRoadN, "0",
                R.id.idEtAddEditRoadE, "0", R.id.idEtAddEditRoadLength, "200", R.id.idEtAddEditRoadAngel, "30:00:00");
        // chain break: mileage 100 is followed by 150 (200 m of road, mileages K0+0..K0+250)
        addChainBreak(editor, "100", "150");
        // vertical profile: height 10 at K0+0 rising to 30 at K0+250 (the road's end)
        addVerticalPoint(editor, "0", "10");
        addVerticalPoint(editor, "250", "30");
        editor.finish();
        s.returnResult(roads, editor);

        RoadDetailActivity detail = stakeTable(roads, "50");
        // Heights rise linearly over the 200 m actually driven, not over the 250 m of mileage. At
        // K0+150 the distance is 100 m, so H = 10 + 20·100/200 = 20 and N = 0.8660254·100 =
        // 86.6025. K0+100 has no stake because the chain break jumps from mileage 100 to 150.
        assertEquals(Arrays.asList("K0+0 0.0000 0.0000 10.00", "K0+50 43.3013 25.0000 15.00", "K0+150 86.6025 50.0000 20.00",
                "K0+200 129.9038 75.0000 25.00", "K0+250 173.2051 100.0000 30.00"), rows(detail, 0));
    }

    @Test
    public void crossSectionWithSuperelevationAndWideningIsSavedWithTheRoadAndMirroredToTheRight() throws Exception {
        RoadListActivity roads = s.start(RoadListActivity.class, new Intent(s.app, RoadListActivity.class));
        AddEditRoadActivity editor = newRoad(roads, "R3");
        addNorthElement(editor);
        addLeftCrossSection(editor);
        // Mirror copies the left cross-section to the right side, which is why both sides come
        // back with one 3.5 m row.
        Screens.click(editor, R.id.idBtRoadDatabaseManageMirror);   // the right side takes the left cross-section

        ArrayList<TrdUtils.TRDCrossSection> left = new ArrayList<>();
        ArrayList<TrdUtils.TRDCrossSection> right = new ArrayList<>();
        ArrayList<TrdUtils.TRDCSCG> cg = new ArrayList<>();
        ArrayList<TrdUtils.TRDCSJK> jk = new ArrayList<>();
        // The lists are filled by position: the fifth and sixth get the left and right
        // cross-sections, the seventh and eighth the CG and JK rows.
        TrdUtils.getTRDFromFile(TBDUtils.getExternalStorageDirectory(null) + TrdUtils.dl + "R3.trd", new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), left, right, cg, jk, new double[1]);
        assertEquals(1, left.size());
        assertEquals(1, right.size());
        assertEquals(3.5, left.get(0).fWidth, 1e-9);
        assertEquals(3.5, right.get(0).fWidth, 1e-9);
        // The slope comes back as 2, the number typed, with no percent scaling.
        assertEquals(2, left.get(0).fSlopeRate, 1e-9);
        assertEquals(1, cg.size());
        assertEquals(50, cg.get(0).fDistance, 1e-9);
        assertEquals(4, cg.get(0).fSlopeRate, 1e-9);
        assertEquals(1, jk.size());
        assertEquals(50, jk.get(0).fDistance, 1e-9);
        assertEquals(1, jk.get(0).fWidth, 1e-9);
    }

    @Test
    public void deletedCrossSectionIsSavedWithoutItsSuperelevationAndWidening() throws Exception {
        RoadListActivity roads = s.start(RoadListActivity.class, new Intent(s.app, RoadListActivity.class));
        AddEditRoadActivity editor = newRoad(roads, "R7");
        addNorthElement(editor);
        addLeftCrossSection(editor);
        ((SpinnerView) editor.findViewById(R.id.idSpinnerViewQueryType)).setSelection(4);
        Screens.idle();
        // Switching to multiple selection lets row 0 be marked and deleted, with the confirmation
        // dialog's positive button accepted.
        Screens.click(editor, R.id.idTvIncludeMultiple);
        Screens.clickRow(editor.findViewById(LISTS[4]), 0);
        Screens.click(editor, R.id.idBtIncludeDelect);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();

        ArrayList<TrdUtils.TRDCrossSection> left = new ArrayList<>();
        ArrayList<TrdUtils.TRDCSCG> cg = new ArrayList<>();
        ArrayList<TrdUtils.TRDCSJK> jk = new ArrayList<>();
        TrdUtils.getTRDFromFile(TBDUtils.getExternalStorageDirectory(null) + TrdUtils.dl + "R7.trd", new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), left, new ArrayList<>(), cg, jk, new double[1]);
        // Deleting the only cross-section also drops its superelevation and widening rows from the
        // saved file; one string compares all three counts at once.
        assertEquals("0 0 0", left.size() + " " + cg.size() + " " + jk.size());
    }

    @Test
    public void savedRoadOpenedAgainTakesTheEditedElementLength() throws Exception {
        RoadListActivity roads = s.start(RoadListActivity.class, new Intent(s.app, RoadListActivity.class));
        AddEditRoadActivity editor = newRoad(roads, "R4");
        addNorthElement(editor);
        AddEditRoadActivity again = reopen(roads, editor);
        AddEditRoadEleActivity element = s.openRow(again, again.getWindow().getDecorView(),
                again.findViewById(R.id.idListViewPQXElementDatabaseManage), 0,
                R.id.idBtRoadDatabaseManageDetail, AddEditRoadEleActivity.class);
        // The reopened element shows its saved length with four decimals.
        assertEquals("200.0000", ((TextView) element.findViewById(R.id.idEtAddEditRoadLength)).getText().toString());
        ((TextView) element.findViewById(R.id.idEtAddEditRoadLength)).setText("300");
        Screens.click(element, R.id.idBtAddEditRoadEleOk);
        s.returnResult(again, element);
        again.finish();
        s.returnResult(roads, again);

        List<String> stakes = rows(stakeTable(roads, "100"), 0);
        // With an interval of 100 m, the lengthened 300 m element ends with a stake at K0+300, due
        // north.
        assertEquals("K0+300 300.0000 0.0000 0.00", stakes.get(stakes.size() - 1));
    }

    @Test
    public void savedRoadOpenedAgainTakesEachEditedRow() throws Exception {
        RoadListActivity roads = s.start(RoadListActivity.class, new Intent(s.app, RoadListActivity.class));
        AddEditRoadActivity editor = newRoad(roads, "R6");
        addNorthElement(editor);
        addChainBreak(editor, "100", "150");
        addVerticalPoint(editor, "0", "10");
        addLeftCrossSection(editor);
        AddEditRoadActivity again = reopen(roads, editor);
        // each list's row 0 opened in its editor (Detail), one value changed; the row comes back in place of the old one
        edit(again, 2, 0, AddEditRoadStopActivity.class, R.id.idBtnAddEditRoadStopOk, R.id.idEtAddEditRoadAfter, "160");
        edit(again, 3, 0, AddEditRoadSQXActivity.class, R.id.idBtnAddEditRoadSQXOk, R.id.idEtAddEditRoadSQXh, "12");
        edit(again, 4, 0, AddEditRoadCrossSectionActivity.class, R.id.idBtAddEditRoadCSOk, R.id.idEtAddEditRoadCSWidth, "3.75");
        edit(again, 5, 0, AddEditRoadCSCGActivity.class, R.id.idBtAddEditRoadCSCGOk, R.id.idEtAddEditRoadCSCGSlope, "5");
        edit(again, 6, 0, AddEditRoadCSJKActivity.class, R.id.idBtAddEditRoadCSJKOk, R.id.idEtAddEditRoadCSJKWidth, "1.5");

        ArrayList<TrdUtils.TRDStopChain> stops = new ArrayList<>();
        ArrayList<TrdUtils.TRDVerticalPro> sqx = new ArrayList<>();
        ArrayList<TrdUtils.TRDCrossSection> left = new ArrayList<>();
        ArrayList<TrdUtils.TRDCSCG> cg = new ArrayList<>();
        ArrayList<TrdUtils.TRDCSJK> jk = new ArrayList<>();
        TrdUtils.getTRDFromFile(TBDUtils.getExternalStorageDirectory(null) + TrdUtils.dl + "R6.trd", new ArrayList<>(),
                new ArrayList<>(), stops, sqx, left, new ArrayList<>(), cg, jk, new double[1]);
        // The count stays at 1, so the edited break replaced the old one instead of being added.
        // Only After changed, to 160.
        assertEquals("1 100.0/160.0", stops.size() + " " + stops.get(0).fBefore + "/" + stops.get(0).fAfter);
        assertEquals("1 0.0 12.0", sqx.size() + " " + sqx.get(0).fDistance + " " + sqx.get(0).fHeight);
        // Only the width was edited; the 2 % slope typed at creation is kept.
        assertEquals("1 3.75 2.0", left.size() + " " + left.get(0).fWidth + " " + left.get(0).fSlopeRate);
        assertEquals("1 50.0 5.0", cg.size() + " " + cg.get(0).fDistance + " " + cg.get(0).fSlopeRate);
        assertEquals("1 50.0 1.5", jk.size() + " " + jk.get(0).fDistance + " " + jk.get(0).fWidth);
    }

    @Test
    public void roadEditorRefusesANamelessRoadAndAChainBreakBeforeTheLastOne() throws Exception {
        RoadListActivity roads = s.start(RoadListActivity.class, new Intent(s.app, RoadListActivity.class));
        AddEditRoadActivity editor = newRoad(roads, "");
        // With an empty name, Add is refused with a toast.
        Screens.click(editor, R.id.idBtRoadDatabaseManageAdd);
        assertEquals(editor.getString(R.string.public_tips_road_name_empty), ShadowToast.getTextOfLatestToast());

        ((TextView) editor.findViewById(R.id.idEtAddEditRoadName)).setText("R5");
        addNorthElement(editor);
        addChainBreak(editor, "100", "150");
        // The new break's mileages (120/130) lie before the end of the existing break (150), so
        // the entry is invalid.
        AddEditRoadStopActivity overlapping = addChainBreak(editor, "120", "130");
        // The sub-editor stays open on invalid input.
        assertFalse(overlapping.isFinishing());
        assertEquals(editor.getString(R.string.check_input_invalid), ShadowToast.getTextOfLatestToast());
        ArrayList<TrdUtils.TRDStopChain> stops = new ArrayList<>();
        TrdUtils.getTRDFromFile(TBDUtils.getExternalStorageDirectory(null) + TrdUtils.dl + "R5.trd", new ArrayList<>(),
                new ArrayList<>(), stops, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new double[1]);
        // Only the first break was saved to the road file.
        assertEquals(1, stops.size());
    }
}
