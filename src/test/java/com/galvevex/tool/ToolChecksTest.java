/*
 * Drives single tool screens with points stored through the base class's control and survey
 * helpers, whose first two numbers, as the expected results show, are north then east. Each test
 * types point names and values and clicks a button. It then checks a toast, the shown result text,
 * the coordinate extra of the next started intent, or what the project's survey table holds.
 */
package com.galvevex.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.adapter.PageFragmentAdapter;

import com.galvevex.project.fragment.ControlPointDatatbaseFragment;
import com.galvevex.tbd.R;
import com.garrobex.databases.PointSurveyPointDao;
import com.vividsolutions.jts.geom.Coordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The checks and branches the tools rest on: lines that do not meet, inputs the screens refuse,
 * names that are ambiguous, and the directions/angles at the edges of the formulas.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolChecksTest extends ToolTestBase {

    /**
     * x holds east and y north, each compared within the base class's EPS.
     */
    private static void assertEN(double e, double n, Coordinate c) {
        assertEquals(e, c.x, EPS);
        assertEquals(n, c.y, EPS);
    }

    @Test
    public void parallelLinesHaveNoIntersectionToShowOrStore() {
        // AB and CD both run 100 m north and 100 m east and are offset 10 m in east, so the lines
        // are parallel and never meet.
        control("A", 1000, 1000, 0);
        control("B", 1100, 1100, 0);
        control("C", 1000, 1010, 0);
        control("D", 1100, 1110, 0);
        FourPointsIntersectionActivity screen = start(FourPointsIntersectionActivity.class);
        View v = root(screen);
        type(v, R.id.idTvFourPointIntersectionPointA, "A");
        type(v, R.id.idTvFourPointIntersectionPointB, "B");
        type(v, R.id.idTvFourPointIntersectionPointC, "C");
        type(v, R.id.idTvFourPointIntersectionPointD, "D");
        click(v, R.id.idBtnFourPointIntersectionCalculate);

        // Starts the result screen from the intent the calculation requested.
        CalculateResultActivity result = start(CalculateResultActivity.class, shadowOf(screen).getNextStartedActivity());
        View r = root(result);
        assertEquals(result.getString(R.string.calculate_result_none), text(r, R.id.idTvCalculateResult).trim());
        type(r, R.id.idEtCalculateResultName, "X1");
        click(r, R.id.idBtnCalculateResultSave);
        // Null shows that Save stored no point when there was no intersection.
        assertNull(new PointSurveyPointDao(PROJECT).querySurveyPointByPointName("X1"));
    }

    @Test
    public void twoPointIntersectionRefusesAnglesOf180AndCirclesThatDoNotMeet() {
        control("A", 1000, 1000, 0);
        control("B", 1000, 1100, 0);
        TwoPointsIntersectionActivity screen = start(TwoPointsIntersectionActivity.class);
        View v = root(screen);
        type(v, R.id.idTvTwoPointIntersectionPointA, "A");
        type(v, R.id.idTvTwoPointIntersectionPointB, "B");
        // 100 + 80 = 180 degrees leaves no triangle, so the screen refuses before requesting any
        // result.
        type(v, R.id.idEtTwoPointIntersectionPointAType, "100");
        type(v, R.id.idEtTwoPointIntersectionPointBType, "80");
        click(v, R.id.idBtnTwoPointIntersectionCal);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.two_point_intersection_tips_angle_less_than_180),
                ShadowToast.getTextOfLatestToast());

        // 10 m and 10 m around points 100 m apart
        ((com.galvevex.view.SpinnerView) v.findViewById(R.id.idSpinnerViewTwoPointIntersectionPointA)).setSelection(1);
        // Runs the work the selection posted to the main looper before the values are typed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(v, R.id.idEtTwoPointIntersectionPointAType, "10");
        // 10 + 10 is less than the 100 m between A and B, so the circles do not meet.
        type(v, R.id.idEtTwoPointIntersectionPointBType, "10");
        click(v, R.id.idBtnTwoPointIntersectionCal);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.two_point_intersection_tips_intersection_is_empty),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTypedNameMustBeFoundInExactlyOneDatabase() {
        control("A", 1000, 1000, 0);
        control("B", 1100, 1100, 0);
        // B now exists as both a control point and a survey point, which makes the typed name
        // ambiguous.
        survey("B", 1200, 1200, 0);
        IntersetionAngleActivity screen = start(IntersetionAngleActivity.class);
        View v = root(screen);
        type(v, R.id.idTvIntersetionAnglePointA, "A");
        type(v, R.id.idTvIntersetionAnglePointB, "B");
        type(v, R.id.idTvIntersetionAnglePointC, "Z");
        click(v, R.id.execute);
        assertEquals(String.format(screen.getString(R.string.public_notuniq_which), "B", "Survey/Control/Loft point db."),
                ShadowToast.getTextOfLatestToast());
        // Nothing is shown while a name is not unique.
        assertEquals("", text(v, R.id.idTvIncludeCalculateResult));

        // picked from the control points, B is that one
        pick(screen, v, R.id.idIvIntersetionAnglePointB, "B");
        // With B fixed by the pick, the check reaches C, and Z is in no database.
        click(v, R.id.execute);
        assertEquals(String.format(screen.getString(R.string.public_notfound_which), "Z", "Survey/Control/Loft point db."),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void azimuthDueSouthIs180() {
        control("A", 1000, 1000, 0);
        // S is 100 m south of A at the same east, so the azimuth from A to S is 180 degrees.
        control("S", 900, 1000, 0);
        Activity screen = start(InverseCalculateActivity.class);
        ViewPager pager = screen.findViewById(R.id.idVpInverseCalculate);
        View p2p = ((PageFragmentAdapter) pager.getAdapter()).getItem(0).getView();
        type(p2p, R.id.idTvPointToPointA, "A");
        type(p2p, R.id.idTvPointToPointB, "S");
        click(p2p, R.id.idBtnCalculateBack);
        String shown = text(p2p, R.id.idTvIncludeCalculateResult);
        // The shown text serves as the failure message, and nine decimals are expected in it.
        assertTrue(shown, shown.contains("180.000000000"));
    }

    @Test
    public void gyrateByZeroDegreesPlacesThePointOnLineAB() {
        control("A", 1000, 1000, 0);
        // B lies 100 m due north of A.
        control("B", 1100, 1000, 0);
        GyratePointActivity screen = start(GyratePointActivity.class);
        View v = root(screen);
        type(v, R.id.idTvGyratePointPointA, "A");
        type(v, R.id.idTvGyratePointPointB, "B");
        type(v, R.id.idEtGyratePointGyrateAngle, "0");
        type(v, R.id.idEtGyratePointGyrateAP, "50");
        click(v, R.id.btn_base_calculate);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // A zero rotation keeps the direction from A to B, so 50 m from A gives east 1000, north
        // 1050.
        assertEN(1000, 1050, (Coordinate) next.getSerializableExtra("GYRATE_POINT"));
    }

    @Test
    public void internalBisectorOpeningWestAcrossTheMinus180Line() {
        // B->A at 170 deg, B->C at -170 deg (math angles): the angle ABC of 20 deg opens to the west
        control("B", 1000, 1000, 0);
        // A lands near north 1017.4, east 901.5 and C near north 982.6, east 901.5, both west of
        // B. The bisector therefore points due west, and 10 m along it gives east 990, north 1000.
        control("A", 1000 + 100 * Math.sin(Math.toRadians(170)), 1000 + 100 * Math.cos(Math.toRadians(170)), 0);
        control("C", 1000 + 100 * Math.sin(Math.toRadians(-170)), 1000 + 100 * Math.cos(Math.toRadians(-170)), 0);
        InternalBisectorPointActivity screen = start(InternalBisectorPointActivity.class);
        View v = root(screen);
        type(v, R.id.idTvIBPointA, "A");
        type(v, R.id.idTvIBPointB, "B");
        type(v, R.id.idTvIBPointC, "C");
        type(v, R.id.idEtIBBPMetre, "10");
        click(v, R.id.idRLIBCalculate);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEN(990, 1000, (Coordinate) next.getSerializableExtra("GYRATE_POINT"));
    }

    @Test
    public void splitByIntervalEndsAtBAndRefusesAnIntervalLongerThanTheLine() {
        control("A", 1000, 1000, 0);
        control("B", 1000, 1100, 0);
        SplitLineActivity screen = start(SplitLineActivity.class);
        View v = root(screen);
        pick(screen, v, R.id.idIvIntersetionAnglePointA, "A");
        pick(screen, v, R.id.idIvIntersetionAnglePointB, "B");
        ((com.galvevex.view.SpinnerView) v.findViewById(R.id.idSpinnerSplit)).setSelection(1);
        type(v, R.id.idEtFirstName, "T");
        // 150 m exceeds the 100 m from A to B, so Calculate refuses it.
        type(v, R.id.idEtNum2, "150");
        click(v, R.id.idBtnCalculate);
        assertEquals(screen.getString(R.string.public_split_over), ShadowToast.getTextOfLatestToast());

        // every 30 m: 0, 30, 60, 90, then B at 100
        type(v, R.id.idEtNum2, "30");
        // Save stores the split points under names built from T; T3 at east 1090 and T4 at 1100
        // show that the last point lands on B, not at 120.
        click(v, R.id.idBtnSave);
        PointSurveyPointDao dao = new PointSurveyPointDao(PROJECT);
        assertEquals(1090, dao.querySurveyPointByPointName("T3").getE(), EPS);
        assertEquals(1100, dao.querySurveyPointByPointName("T4").getE(), EPS);
        // No point past B is stored.
        assertNull(dao.querySurveyPointByPointName("T5"));
    }

    @Test
    public void onlySurveyPointsAreAveraged() {
        control("K1", 1000, 1000, 0);
        PtAvgActivity screen = start(PtAvgActivity.class);
        View v = root(screen);
        click(v, R.id.idBtnPtAvgSelectPoint);
        // Feeds the picker's result straight back, as if K1 had been chosen from the control-point
        // list.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                multiPick(ControlPointDatatbaseFragment.class.getName(), "K1"));
        assertEquals(screen.getString(R.string.pt_avg_tips_survey_only), ShadowToast.getTextOfLatestToast());
        // The refused control point leaves the result empty.
        assertEquals("", text(v, R.id.idTvIncludeCalculateResult));
    }
}
