/*
 * Robolectric tests that drive the calculation screens through their own views: store known
 * points, start a screen, type point names or answer the point picker, press the calculate button,
 * then check the shown text, the Intent handed to CalculateResultActivity, the config or the rows
 * saved in the project's survey point database. Set-up, storage and the picker answers come from
 * ToolTestBase. page() reaches the view of one tab of a paged screen, sent() takes the next
 * started Intent and asserts its target, and assertEN compares a Coordinate against hand-worked
 * easting and northing.
 */
package com.galvevex.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.adapter.PageFragmentAdapter;

import com.galvevex.project.fragment.ControlPointDatatbaseFragment;
import com.galvevex.project.fragment.SurveyPointDatatbaseFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.SpinnerView;
import com.garrobex.config.SurveyConfig;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.vividsolutions.jts.geom.Coordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * One test a calculation tool, run as a user runs it: the screen the Tool tab opens, points typed or picked,
 * Calculate, and the result the screen shows, hands to CalculateResultActivity or stores.
 * Points are on a local grid (x = E, y = N); expected values are worked out by hand in the comments.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolJobsTest extends ToolTestBase {

    /**
     * Returns the root view of the fragment at index in the screen's ViewPager; the adapter must
     * be a PageFragmentAdapter, and the fragment's view exists only because start() runs the full
     * lifecycle and idles the looper, otherwise getView() would be null.
     */
    private static View page(Activity host, int pagerId, int index) {
        ViewPager pager = host.findViewById(pagerId);
        return ((PageFragmentAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /**
     * getNextStartedActivity removes the Intent from the shadow's queue, so each call sees the
     * next screen started; a missing extra or one that is not a Coordinate gives null or a
     * ClassCastException.
     */
    private static Coordinate sent(Activity a, String key) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CalculateResultActivity.class.getName(), next.getComponent().getClassName());
        return (Coordinate) next.getSerializableExtra(key);
    }

    /**
     * Easting is c.x and northing c.y, within EPS (1 mm); the argument order is E then N, the
     * reverse of control(name, n, e, h).
     */
    private static void assertEN(double e, double n, Coordinate c) {
        assertEquals(e, c.x, EPS);
        assertEquals(n, c.y, EPS);
    }

    @Test
    public void inversePointToPointAndPointToLine() {
        // control takes N, E, H: A is 30 m north, 40 m east and 5 m above B.
        control("A", 1030, 1040, 15);
        control("B", 1000, 1000, 10);
        control("C", 1000, 1100, 10);
        Activity screen = start(InverseCalculateActivity.class);

        // B -> A: dN 30, dE 40: 50 m at azimuth atan(40/30) = 53.130102354 deg, dH 5, slope 0.1, slope distance sqrt(2525)
        View p2p = page(screen, R.id.idVpInverseCalculate, 0);
        // The first field is the from point, so this gives B -> A.
        type(p2p, R.id.idTvPointToPointA, "B");
        type(p2p, R.id.idTvPointToPointB, "A");
        click(p2p, R.id.idBtnCalculateBack);
        String shown = text(p2p, R.id.idTvIncludeCalculateResult);
        assertTrue(shown, shown.contains("50.0000"));
        assertTrue(shown, shown.contains("53.130102354"));
        assertTrue(shown, shown.contains("5.0000"));
        assertTrue(shown, shown.contains("0.1000"));
        // sqrt(2525) = 50.24938, shown to four decimals.
        assertTrue(shown, shown.contains("50.2494"));

        // A from the east-west line B-C: 30 m off it, foot 40 m from B and 60 m from C
        View p2l = page(screen, R.id.idVpInverseCalculate, 1);
        // B and C share N 1000, so the line B-C runs east; A is at N 1030, E 1040.
        type(p2l, R.id.idTvPointToLineA, "A");
        type(p2l, R.id.idTvPointToLineB, "B");
        type(p2l, R.id.idTvPointToLineC, "C");
        click(p2l, R.id.idBtnPointToLineCalculate);
        shown = text(p2l, R.id.idTvIncludeCalculateResult);
        assertTrue(shown, shown.contains("30.0000"));
        assertTrue(shown, shown.contains("40.0000"));
        assertTrue(shown, shown.contains("60.0000"));
    }

    @Test
    public void eccentricAndOffsetPoint() {
        control("A", 1000, 1000, 10);
        // B is 100 m due north of A, so A -> B has azimuth 0.
        control("B", 1100, 1000, 10);
        Activity screen = start(EcecCalculateActivity.class);

        // 50 m at azimuth 30 deg from A, 2 m up: E + 50 sin30 = 1025, N + 50 cos30 = 1043.30127, H 12
        View eccentric = page(screen, R.id.idVpEcecCalculate, 0);
        type(eccentric, R.id.idTvEccentricPointPointA, "A");
        type(eccentric, R.id.idEtEccentricPointHorizonRange, "50");
        type(eccentric, R.id.idEtEccentricPointHeight, "2");
        type(eccentric, R.id.idEtEccentricPointAzimuth, "30");
        click(eccentric, R.id.idBtnCalculate);
        // The eccentric and the offset page both send the result under the key ECCENTRIC_POINT.
        Coordinate c = sent(screen, "ECCENTRIC_POINT");
        assertEN(1025, 1043.30127, c);
        // The vertical offset goes into z: 10 + 2 = 12.
        assertEquals(12, c.z, EPS);

        // A -> B runs north; 50 m beyond B, 20 m to the right (east), 2 m up: E 1020, N 1150, H 12
        View offset = page(screen, R.id.idVpEcecCalculate, 1);
        // The offset page reuses the view ids of the eccentric page; findViewById on this page's
        // view stays inside its own fragment, so the two pages do not clash.
        type(offset, R.id.idTvEccentricPointPointA, "A");
        type(offset, R.id.idTvEccentricPointPointB, "B");
        type(offset, R.id.idEtEccentricPointHorizonRange, "50");
        type(offset, R.id.idEtOffsetPointDistance, "20");
        type(offset, R.id.idEtEccentricPointHeight, "2");
        click(offset, R.id.idBtnCalculate);
        // Base line north, so "beyond B" adds 50 to N (1100 + 50) and "right" adds 20 to E.
        c = sent(screen, "ECCENTRIC_POINT");
        assertEN(1020, 1150, c);
        assertEquals(12, c.z, EPS);
    }

    @Test
    public void fourPointIntersectionIsShownAndStored() {
        control("A", 1000, 1000, 0);
        control("B", 1100, 1300, 0);
        control("C", 1100, 1000, 0);
        control("D", 1000, 1200, 0);
        FourPointsIntersectionActivity screen = start(FourPointsIntersectionActivity.class);
        View v = root(screen);
        // A and B come through the picker and C and D are typed, so both ways of entering a point
        // are used.
        pick(screen, v, R.id.idIvFourPointIntersectionPointA, "A");
        pick(screen, v, R.id.idIvFourPointIntersectionPointB, "B");
        type(v, R.id.idTvFourPointIntersectionPointC, "C");
        type(v, R.id.idTvFourPointIntersectionPointD, "D");
        click(v, R.id.idBtnFourPointIntersectionCalculate);

        // A-B: E 1000 + 300t, N 1000 + 100t; C-D: E 1000 + 200s, N 1100 - 100s; s = 1.5t, t = 0.4: E 1120, N 1040
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEN(1120, 1040, (Coordinate) next.getSerializableExtra("COORDINATE"));

        // The result screen gets exactly the extras the intersection screen built.
        CalculateResultActivity result = start(CalculateResultActivity.class, next);
        View r = root(result);
        String shown = text(r, R.id.idTvCalculateResult);
        assertTrue(shown, shown.contains("1040.0000") && shown.contains("1120.0000"));
        type(r, R.id.idEtCalculateResultName, "X1");
        click(r, R.id.idBtnCalculateResultSave);
        // Saving from the result screen creates a survey point, not a control point.
        PointSurveyPoint stored = new PointSurveyPointDao(PROJECT).querySurveyPointByPointName("X1");
        assertNotNull(stored);
        assertEquals(1040, stored.getN(), EPS);
        assertEquals(1120, stored.getE(), EPS);
    }

    @Test
    public void twoPointIntersectionByAnglesAndByDistances() {
        control("A", 1000, 1000, 0);
        // A and B share N 1000, so the base runs 100 m due east.
        control("B", 1000, 1100, 0);
        TwoPointsIntersectionActivity screen = start(TwoPointsIntersectionActivity.class);
        View v = root(screen);
        type(v, R.id.idTvTwoPointIntersectionPointA, "A");
        type(v, R.id.idTvTwoPointIntersectionPointB, "B");

        // 30 deg at A, 60 deg at B over the 100 m base A-B (east): h = a tan30 = (100 - a) tan60, so a = 75,
        // h = 75 / sqrt(3) = 43.30127; right of A->B first (N 956.69873), then left (N 1043.30127)
        type(v, R.id.idEtTwoPointIntersectionPointAType, "30");
        type(v, R.id.idEtTwoPointIntersectionPointBType, "60");
        click(v, R.id.idBtnTwoPointIntersectionCal);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Two solutions, one on each side of the base, under COORDINATELIST0 and COORDINATELIST1.
        assertEquals(2, next.getIntExtra("COORDINATELIST_SIZE", 0));
        assertEN(1075, 956.69873, (Coordinate) next.getSerializableExtra("COORDINATELIST0"));
        assertEN(1075, 1043.30127, (Coordinate) next.getSerializableExtra("COORDINATELIST1"));

        // 60 m from A and 80 m from B (3-4-5): foot 36 m along A-B, 48 m off it
        // "distance" on A's spinner sets B's the same
        ((SpinnerView) v.findViewById(R.id.idSpinnerViewTwoPointIntersectionPointA)).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // B's spinner must follow A's, since both sides take the same kind of value.
        assertEquals(1, ((SpinnerView) v.findViewById(R.id.idSpinnerViewTwoPointIntersectionPointB)).getSelectedItemPosition());
        type(v, R.id.idEtTwoPointIntersectionPointAType, "60");
        type(v, R.id.idEtTwoPointIntersectionPointBType, "80");
        click(v, R.id.idBtnTwoPointIntersectionCal);
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("COORDINATELIST_SIZE", 0));
        // a = (60^2 - 80^2 + 100^2) / 200 = 36, h = sqrt(60^2 - 36^2) = 48; in this mode the point
        // north of the base (left of A -> B) comes first, the reverse of the angle case.
        assertEN(1036, 1048, (Coordinate) next.getSerializableExtra("COORDINATELIST0"));
        assertEN(1036, 952, (Coordinate) next.getSerializableExtra("COORDINATELIST1"));
    }

    @Test
    public void gyratePoint() {
        control("A", 1000, 1000, 10);
        // B is 100 m north of A; the 10 m height difference does not enter the 100.0000 horizontal
        // distance.
        control("B", 1100, 1000, 20);
        GyratePointActivity screen = start(GyratePointActivity.class);
        View v = root(screen);
        pick(screen, v, R.id.idIvGyratePointPointA, "A");
        pick(screen, v, R.id.idIvGyratePointPointB, "B");
        // picking both points fills in their distance, so a plain rotation keeps it
        assertEquals("100.0000", text(v, R.id.idEtGyratePointGyrateAP));

        // A->B (north) turned 90 deg clockwise, kept at 100 m: due east of A
        type(v, R.id.idEtGyratePointGyrateAngle, "90");
        click(v, R.id.btn_base_calculate);
        // 100 m at azimuth 0 + 90 = 90 from A: E 1000 + 100, N unchanged.
        assertEN(1100, 1000, sent(screen, "GYRATE_POINT"));
    }

    @Test
    public void internalBisectorPoint() {
        // the arms B->A and B->C are mirror images about the 45 deg line, so the bisector of angle ABC runs NE
        control("A", 1010, 1100, 0);
        // B is the vertex; A lies mostly east of it (dN 10, dE 100) and C mostly north (dN 100, dE
        // 10).
        control("B", 1000, 1000, 0);
        control("C", 1100, 1010, 0);
        InternalBisectorPointActivity screen = start(InternalBisectorPointActivity.class);
        View v = root(screen);
        type(v, R.id.idTvIBPointA, "A");
        type(v, R.id.idTvIBPointB, "B");
        type(v, R.id.idTvIBPointC, "C");
        type(v, R.id.idEtIBBPMetre, "10");
        // The result goes out under GYRATE_POINT, the same key the gyrate screen uses.
        click(v, R.id.idRLIBCalculate);
        // 10 m from B inside the angle: E, N = 1000 + 10 / sqrt 2
        assertEN(1007.07107, 1007.07107, sent(screen, "GYRATE_POINT"));
    }

    @Test
    public void intersectionAngle() {
        // A is 100 m east of B, C is 100 m east and 100 m north of B.
        control("A", 1000, 1100, 0);
        control("B", 1000, 1000, 0);
        control("C", 1100, 1100, 0);
        IntersetionAngleActivity screen = start(IntersetionAngleActivity.class);
        View v = root(screen);
        type(v, R.id.idTvIntersetionAnglePointA, "A");
        type(v, R.id.idTvIntersetionAnglePointB, "B");
        type(v, R.id.idTvIntersetionAnglePointC, "C");
        click(v, R.id.execute);
        // B->A east, B->C north-east
        assertTrue(text(v, R.id.idTvIncludeCalculateResult).contains("45.000000000"));
    }

    @Test
    public void splitLineInFourPartsIsStored() {
        // A -> B runs 100 m east with the height rising from 10 to 20.
        control("A", 1000, 1000, 10);
        control("B", 1000, 1100, 20);
        SplitLineActivity screen = start(SplitLineActivity.class);
        View v = root(screen);
        pick(screen, v, R.id.idIvIntersetionAnglePointA, "A");
        pick(screen, v, R.id.idIvIntersetionAnglePointB, "B");
        type(v, R.id.idEtNum, "4");
        type(v, R.id.idEtFirstName, "S");
        click(v, R.id.idBtnCalculate);
        String shown = text(v, R.id.idTvIncludeCalculateResult);
        // The shown length is A-B with nine decimals.
        assertTrue(shown, shown.contains("100.000000000"));
        // With base name S and 4 parts the names run S, S1 ... S4, so S4 is the last one shown.
        assertTrue(shown, shown.contains("S4"));

        click(v, R.id.idBtnSave);
        // every 25 m along A-B (east), heights rising 2.5 m a part
        PointSurveyPointDao dao = new PointSurveyPointDao(PROJECT);
        // Index i is also the part number: E = 1000 + 25 i, H = 10 + 2.5 i.
        String[] names = {"S", "S1", "S2", "S3", "S4"};
        for (int i = 0; i < names.length; i++) {
            PointSurveyPoint p = dao.querySurveyPointByPointName(names[i]);
            assertNotNull(names[i], p);
            assertEquals(1000, p.getN(), EPS);
            assertEquals(1000 + 25 * i, p.getE(), EPS);
            assertEquals(10 + 2.5 * i, p.getH(), EPS);
        }
        // Four parts give five points, A and B included, so nothing is named S5.
        assertNull(dao.querySurveyPointByPointName("S5"));
        // Saving also closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void gridToGroundFactorsAreApplied() {
        // 10 km east of the central meridian at 30N, 100 m above the ellipsoid. WGS84 at 30N: R = sqrt(M N) = 6367408.778 m;
        // SF = 1 + dE^2 / (2 R^2) = 1.00000123, EF = R / (R + h) = 0.99998430, CF = SF EF = 0.99998553
        control("G", 3320113.398, 510000, 100);
        // control() stores only grid N, E, H, so latitude, longitude and ellipsoidal height are
        // set on the stored record and written back before the screen reads it.
        com.garrobex.databases.PointControlPointDao dao = new com.garrobex.databases.PointControlPointDao(PROJECT);
        com.garrobex.databases.PointControlPoint g = dao.queryByPointName("G");
        g.setLat84(30.0);
        g.setLon84(117.10362);
        g.setHeight(100.0);
        dao.addUpdateControlPoint(g);
        Grid2GroundActivity screen = start(Grid2GroundActivity.class);
        View v = root(screen);
        type(v, R.id.idTvBasePoint, "G");
        click(v, R.id.btn_base_calculate);
        // Exact string comparison: the factors are shown with eight decimals.
        assertEquals("1.00000123", text(v, R.id.idTvGridGroundSF));
        assertEquals("0.99998430", text(v, R.id.idTvGridGroundEF));
        assertEquals("0.99998553", text(v, R.id.idTvGridGroundCF));

        // The OK button copies the base point's name, CF and E into the open project's
        // SurveyConfig and closes the screen.
        click(v, R.id.btn_base_ok);
        SurveyConfig config = SurveyConfig.creatInist();
        assertEquals("G", config.getGridGroundName());
        // Tolerance 1e-9, far tighter than EPS, because the factor differs from 1 only in the
        // fifth decimal.
        assertEquals(0.99998553, config.getGridGroundCF(), 1e-9);
        assertEquals(510000, config.getGridGroundE(), EPS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void areaAndGirthOfPickedPoints() {
        control("P1", 1000, 1000, 0);
        // P1 to P4 go round a rectangle 40 m east by 30 m north; area 40 x 30 = 1200, girth 2 (40
        // + 30) = 140.
        control("P2", 1000, 1040, 0);
        control("P3", 1030, 1040, 0);
        control("P4", 1030, 1000, 0);
        AreaGirthActivity screen = start(AreaGirthActivity.class);
        View v = root(screen);
        click(v, R.id.idBtnAreaGirthSelectPoint);
        // The multi-select answer is matched to the request the select button started, so
        // onActivityResult receives the points in the given order.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                multiPick(ControlPointDatatbaseFragment.class.getName(), "P1", "P2", "P3", "P4"));
        // a 40 m x 30 m rectangle
        String shown = text(v, R.id.idTvIncludeCalculateResult);
        assertTrue(shown, shown.contains("1200.0000"));
        assertTrue(shown, shown.contains("140.0000"));

        click(v, R.id.idBtnAreaGirthGraphic);
        Intent graphic = shadowOf(screen).getNextStartedActivity();
        assertEquals(GraphicActivity.class.getName(), graphic.getComponent().getClassName());
        // The point count goes under the class name, each point under the class name plus its
        // zero-based index, so index 2 is P3.
        assertEquals(4, graphic.getIntExtra(AreaGirthActivity.class.getName(), 0));
        assertEquals("P3", ((AbstractPoint) graphic.getSerializableExtra(AreaGirthActivity.class.getName() + 2)).getPointName());
    }

    @Test
    public void earthworkOverATriangulatedSurface() {
        // a 10 m x 10 m flat top 2 m above the reference height: 200 m3 cut
        control("E1", 1000, 1000, 2);
        // Four corners of a 10 m square, all at height 2.
        control("E2", 1000, 1010, 2);
        control("E3", 1010, 1010, 2);
        control("E4", 1010, 1000, 2);
        EarthWorkActivity screen = start(EarthWorkActivity.class);
        View v = root(screen);
        click(v, R.id.idBtnEarthWorkSelectPoint);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                multiPick(ControlPointDatatbaseFragment.class.getName(), "E1", "E2", "E3", "E4"));
        click(v, R.id.idBtnEarthWorkCalculate);
        Intent graphic = shadowOf(screen).getNextStartedActivity();
        assertEquals(GraphicEarthActivity.class.getName(), graphic.getComponent().getClassName());
        // The four points are passed on as a list of two entries, one per triangle of the square.
        assertEquals(2, ((ArrayList<?>) graphic.getSerializableExtra(EarthWorkActivity.class.getName())).size());

        GraphicEarthActivity earth = start(GraphicEarthActivity.class, graphic);
        View e = root(earth);
        // Reference height 0: cut = 100 m2 x 2 m = 200 m3.
        type(e, R.id.idRefHgt, "0");
        click(e, R.id.idBtnCalc);
        String shown = text(e, R.id.idTvStakeoutTip);
        assertTrue(shown, shown.contains("100.0"));   // area
        assertTrue(shown, shown.contains("200.0"));   // cut
    }

    @Test
    public void pointAverageIsStored() {
        survey("M1", 1000, 1000, 10);
        // Mean of M1 and M2: N (1000 + 1002) / 2 = 1001, E (1000 + 1004) / 2 = 1002, H (10 + 12) /
        // 2 = 11.
        survey("M2", 1002, 1004, 12);
        PtAvgActivity screen = start(PtAvgActivity.class);
        View v = root(screen);
        click(v, R.id.idBtnPtAvgSelectPoint);
        // These points were stored with survey(), so the answer names the survey point fragment as
        // their source.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                multiPick(SurveyPointDatatbaseFragment.class.getName(), "M1", "M2"));
        String shown = text(v, R.id.idTvIncludeCalculateResult);
        assertTrue(shown, shown.contains("1001.0000"));
        assertTrue(shown, shown.contains("1002.0000"));

        type(v, R.id.idEtPtAvgName, "AVG");
        // The average is saved as a new survey point named AVG.
        click(v, R.id.idBtnPtAvgSave);
        PointSurveyPoint avg = new PointSurveyPointDao(PROJECT).querySurveyPointByPointName("AVG");
        assertNotNull(avg);
        assertEquals(1001, avg.getN(), EPS);
        assertEquals(1002, avg.getE(), EPS);
        assertEquals(11, avg.getH(), EPS);
    }
}
