/*
 * Checks TrdUtils road computations on the single curve described in the class comment. The
 * @Before method computes reference geometry independently into fields: spiral offsets by
 * Simpson's rule, p, q, T and the chainages of ZH, HY, YH, HZ and the end. It then fills the
 * intersection points, vertical profile and left cross-section, and calls recalPXQ, which fills
 * elements and completes the crosses. The tests compare TrdUtils results against these fields to
 * about 1 mm. They cover element layout, file round trips, stake points every 20 m and every 0.5
 * m, an offset point at mid-curve, and station equations.
 */
package com.garrobex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrobex.TestStorage;
import com.garrobex.databases.Project;
import com.garrobex.utils.TrdUtils.CoordinateAngle;
import com.garrobex.utils.TrdUtils.TRDCSCG;
import com.garrobex.utils.TrdUtils.TRDCSJK;
import com.garrobex.utils.TrdUtils.TRDCross;
import com.garrobex.utils.TrdUtils.TRDCrossSection;
import com.garrobex.utils.TrdUtils.TRDElement;
import com.garrobex.utils.TrdUtils.TRDStopChain;
import com.garrobex.utils.TrdUtils.TRDTZ;
import com.garrobex.utils.TrdUtils.TRDVerticalPro;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Road (TRD) design, file and stake points. The road: start point, one intersection point turning right by
 * 60 degrees with spiral 100 m / radius 500 m / spiral 100 m, end point; both tangents 1000 m.
 * Expected geometry is computed here independently: the spiral's offsets by numerical integration of the
 * clothoid, then p (shift), q (tangent increase), T = (R+p)tan(a/2)+q, curve length Ls = R*a + l,
 * circle centre on the bisector at (R+p)/cos(a/2) from the intersection point.
 */
@RunWith(RobolectricTestRunner.class)
public class TrdUtilsTest {
    private static final double R = 500, L = 100, ALPHA = Math.PI / 3;
    /**
     * All chainages are measured from this start at 0, with azimuths clockwise from north: N uses
     * cos and E uses sin.
     */
    private static final double N0 = TestProjects.N_30, E0 = TestProjects.E_117;   // start: 30N 117E
    private static final double N1 = N0 + 1000, E1 = E0;                           // intersection point
    /**
     * The end point is 1000 m from the intersection point at azimuth 60 degrees, so N2 = N1 + 500
     * and E2 = E1 + 866.025.
     */
    private static final double N2 = N1 + 1000 * Math.cos(ALPHA), E2 = E1 + 1000 * Math.sin(ALPHA);

    /**
     * Filled by designRoad. Worked values are p ≈ 0.833, q ≈ 49.983, T ≈ 339.139, Ls ≈ 623.599, ZH
     * ≈ 660.861, HY ≈ 760.861, YH ≈ 1184.460, HZ ≈ 1284.460 and end ≈ 1945.321.
     */
    private double p, q, T, Ls, zh, hy, yh, hz, end, centreN, centreE;

    /**
     * These lists are passed to TrdUtils as inputs and outputs. JUnit makes a new instance per
     * test, so each test starts with empty chains and freshly built lists.
     */
    private final ArrayList<TRDElement> elements = new ArrayList<>();
    private final ArrayList<TRDCross> crosses = new ArrayList<>();
    private final ArrayList<TRDStopChain> chains = new ArrayList<>();
    private final ArrayList<TRDVerticalPro> verticals = new ArrayList<>();
    private final ArrayList<TRDCrossSection> left = new ArrayList<>();
    private final ArrayList<TRDCrossSection> right = new ArrayList<>();
    private final ArrayList<TRDCSCG> cg = new ArrayList<>();
    private final ArrayList<TRDCSJK> jk = new ArrayList<>();

    @Before
    public void designRoad() throws Exception {
        TestStorage.fresh();
        // clothoid x(l), y(l) for A^2 = R*L by Simpson's rule
        int n = 20000;
        double h = L / n, x = 0, y = 0;
        for (int i = 0; i <= n; i++) {
            // phi = s²/(2RL) is the clothoid's tangent angle for A² = RL, reaching L/(2R) = 0.1
            // rad at s = L.
            double s = i * h, w = (i == 0 || i == n) ? 1 : (i % 2 == 1 ? 4 : 2), phi = s * s / (2 * R * L);
            x += w * Math.cos(phi);
            y += w * Math.sin(phi);
        }
        x *= h / 3;
        y *= h / 3;
        double tau = L / (2 * R);
        // p is the circle's shift from the tangent and q the tangent increase, about L²/(24R) ≈
        // 0.833 m and L/2 − L³/(240R²) ≈ 49.983 m.
        p = y - R * (1 - Math.cos(tau));
        q = x - R * Math.sin(tau);
        T = (R + p) * Math.tan(ALPHA / 2) + q;
        // Ls = 500 · π/3 + 100 ≈ 623.599, covering both spirals and the arc.
        Ls = R * ALPHA + L;
        zh = 1000 - T;
        hy = zh + L;
        yh = zh + Ls - L;
        hz = zh + Ls;
        end = hz + 1000 - T;
        // For a right turn from azimuth 0 to 60 degrees, the inside bisector points at (180 +
        // 60)/2 = 120 degrees. The centre lies about 578.31 m from the intersection point along
        // it.
        double toCentre = (R + p) / Math.cos(ALPHA / 2), bisector = (Math.PI + ALPHA) / 2;   // azimuth 120 deg
        centreN = N1 + toCentre * Math.cos(bisector);
        centreE = E1 + toCentre * Math.sin(bisector);

        // crosses as AddEditRoadJDActivity returns them: 11 = start/end point, 12 = intersection point
        crosses.add(cross(11, N0, E0));
        TRDCross jd = cross(12, N1, E1);
        // Only the intersection point carries spiral lengths and radius; the start and end crosses
        // keep their defaults.
        jd.fInputCurveLength = L;
        jd.fCircleRadius = R;
        jd.fOutCurveLength = L;
        crosses.add(jd);
        crosses.add(cross(11, N2, E2));
        // Two broken-line profile points, 100 at 0 and 110 at 2000, give a constant 0.5% grade, so
        // the height at chainage m is 100 + 10m/2000.
        verticals.add(vertical(0, 100));
        verticals.add(vertical(2000, 110));
        TRDCrossSection lane = new TRDCrossSection();
        lane.iType = TrdUtils.TYPE_HDM_JDCD;
        lane.fWidth = 3.75;
        // The slope rate is in percent, as the offset test applies it: 3.75 · −2 / 100 = −0.075 m.
        lane.fSlopeRate = -2;
        left.add(lane);
        // recalPXQ returns 0 on success. It fills elements and writes the tangent lengths, total
        // curve length and chainages back into crosses, as the first test checks.
        assertEquals(0, TrdUtils.recalPXQ(elements, crosses, chains, verticals));
    }

    private static TRDCross cross(int type, double n, double e) {
        TRDCross c = new TRDCross();
        c.iType = type;
        c.fN = n;
        c.fE = e;
        return c;
    }

    private static TRDVerticalPro vertical(double distance, double height) {
        TRDVerticalPro v = new TRDVerticalPro();
        v.iType = TrdUtils.TYPE_SQX_BROKEN;
        v.fDistance = distance;
        v.fHeight = height;
        return v;
    }

    private double toCentre(double n, double e) {
        // Points on the arc must lie at R from the independently computed centre, so 500 within 1
        // mm.
        return Math.hypot(n - centreN, e - centreE);
    }

    @Test
    public void roadFromIntersectionPointsIsWrittenAndReadBack() {
        // With equal spirals on both sides, the in and out tangent lengths are both T.
        assertEquals(T, crosses.get(1).fInTLen, 0.001);
        assertEquals(T, crosses.get(1).fOuTLen, 0.001);
        assertEquals(Ls, crosses.get(1).fTotalCurveLength, 0.001);
        assertEquals(end, crosses.get(2).fDistance, 0.001);

        // line, spiral, arc, spiral, line
        int[] types = {0, 1, 2, 1, 0};
        double[] starts = {0, zh, hy, yh, hz};
        // The arc length is Ls − 2L = R · α ≈ 523.599 m.
        double[] lengths = {zh, L, Ls - 2 * L, L, 1000 - T};
        assertEquals(5, elements.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(types[i], elements.get(i).iType);
            assertEquals(starts[i], elements.get(i).fDistance, 0.001);
            assertEquals(lengths[i], elements.get(i).fLength, 0.001);
        }
        // An element's fN/fE is its start point, so ZH lies T south of the intersection point on
        // the northward tangent.
        assertEquals(N1 - T, elements.get(1).fN, 0.001);   // ZH on the first tangent
        assertEquals(E1, elements.get(1).fE, 0.001);
        assertEquals(R, toCentre(elements.get(2).fN, elements.get(2).fE), 0.001);   // HY and YH on the circle
        assertEquals(R, toCentre(elements.get(3).fN, elements.get(3).fE), 0.001);
        assertEquals(N1 + T * Math.cos(ALPHA), elements.get(4).fN, 0.001);   // HZ on the second tangent
        assertEquals(E1 + T * Math.sin(ALPHA), elements.get(4).fE, 0.001);
        // The last line runs at azimuth 60 degrees, stored in radians.
        assertEquals(ALPHA, elements.get(4).fDirect, 1e-9);

        TRDStopChain chain = new TRDStopChain();
        // A long chain: the displayed 1500 continues as 1480, so 20 m of chainage repeats.
        chain.fBefore = 1500;
        chain.fAfter = 1480;
        chain.sDesc = "long chain, 20 m";
        chains.add(chain);
        // the road file goes to <external>/GarrobexSurvey/Road, which nothing else creates on a fresh install
        assertEquals(0, TrdUtils.savePXQ("R1", elements, crosses, chains, verticals, left, right, cg, jk, 1000));

        ArrayList<TRDElement> e2 = new ArrayList<>();
        ArrayList<TRDCross> c2 = new ArrayList<>();
        ArrayList<TRDStopChain> s2 = new ArrayList<>();
        ArrayList<TRDVerticalPro> v2 = new ArrayList<>();
        ArrayList<TRDCrossSection> l2 = new ArrayList<>(), r2 = new ArrayList<>();
        double[] startMiles = new double[1];
        // The read path is built the same way savePXQ writes it, under the external storage root.
        TrdUtils.getTRDFromFile(TBDUtils.getExternalStorageDirectory(null) + "/GarrobexSurvey/Road/R1.trd",
                e2, c2, s2, v2, l2, r2, new ArrayList<TRDCSCG>(), new ArrayList<TRDCSJK>(), startMiles);

        assertEquals(1000, startMiles[0], 0);
        assertEquals(5, e2.size());
        for (int i = 0; i < 5; i++) {
            TRDElement a = elements.get(i), b = e2.get(i);
            assertEquals(a.iType, b.iType);
            assertEquals(a.fDistance, b.fDistance, 1e-9);
            assertEquals(a.fLength, b.fLength, 1e-9);
            assertEquals(a.fStartRadius, b.fStartRadius, 1e-9);
            assertEquals(a.fEndRadius, b.fEndRadius, 1e-9);
            assertEquals(a.iTurn, b.iTurn);
            // Direction uses a 1e-12 tolerance, so the file format must keep azimuths to far
            // better than a microradian.
            assertEquals(a.fDirect, b.fDirect, 1e-12);
            assertEquals(a.fN, b.fN, 1e-9);
            assertEquals(a.fE, b.fE, 1e-9);
        }
        assertEquals(3, c2.size());
        for (int i = 0; i < 3; i++) {
            TRDCross a = crosses.get(i), b = c2.get(i);
            assertEquals(a.iType, b.iType);
            assertEquals(a.fN, b.fN, 1e-9);
            assertEquals(a.fE, b.fE, 1e-9);
            assertEquals(a.fInputCurveLength, b.fInputCurveLength, 1e-9);
            assertEquals(a.fCircleRadius, b.fCircleRadius, 1e-9);
            assertEquals(a.fOutCurveLength, b.fOutCurveLength, 1e-9);
            assertEquals(a.fTotalCurveLength, b.fTotalCurveLength, 1e-9);
            assertEquals(a.fInTLen, b.fInTLen, 1e-9);
            assertEquals(a.fOuTLen, b.fOuTLen, 1e-9);
        }
        assertEquals(1, s2.size());
        assertEquals(1480, s2.get(0).fAfter, 0);
        assertEquals("long chain, 20 m", s2.get(0).sDesc);
        assertEquals(2, v2.size());
        assertEquals(110, v2.get(1).fHeight, 0);
        assertEquals(1, l2.size());
        assertEquals(3.75, l2.get(0).fWidth, 0);
        // The empty right cross-section list must stay empty rather than gain a default entry.
        assertEquals(0, r2.size());
    }

    @Test
    public void stakePointsEveryIntervalLieOnTheAlignment() {
        ArrayList<TRDTZ> pts = new ArrayList<>();
        // arguments as named by createTZDPointNM: stop chains for the labels, vertical profile for the heights
        TrdUtils.createTZDPointNM(elements, pts, 20f, chains, verticals, 1000, 0);

        double last = -1;
        boolean[] found = new boolean[5];
        double[] ends = {zh, hy, yh, hz, end};
        for (TRDTZ pt : pts) {
            String[] label = pt.sBeginMiles.substring(1).split("\\+");   // "K1+20" -> 1020
            // Subtracting the start chainage 1000 recovers the real distance. This only holds
            // because chains is empty here, so labels have no jumps.
            double m = Integer.parseInt(label[0]) * 1000 + Double.parseDouble(label[1]) - 1000;
            // Strictly increasing labels also mean no point appears twice, even where an element
            // end falls near a step.
            assertTrue(pt.sBeginMiles, m > last);
            last = m;
            double n = pt.Lat, e = pt.Lon;   // createTZDPointNM keeps N in Lat and E in Lon
            if (m <= zh) {
                assertEquals(N0 + m, n, 0.001);
                assertEquals(E0, e, 0.001);
            } else if (m >= hy && m <= yh) {
                assertEquals(R, toCentre(n, e), 0.001);
            } else if (m >= hz) {
                assertEquals(N1 + (T + m - hz) * Math.cos(ALPHA), n, 0.001);
                assertEquals(E1 + (T + m - hz) * Math.sin(ALPHA), e, 0.001);
            } else {   // on a spiral: between the circle and the tangent point's distance from the centre
                double d = toCentre(n, e);
                assertTrue(pt.sBeginMiles + " " + d, d > R - 0.001 && d < Math.hypot(R + p, q) + 0.001);
            }
            // The height follows the 0.5% profile; with no cross-section offset, no cross fall is
            // added.
            assertEquals(100 + 10 * m / 2000, pt.height, 0.001);
            boolean atEnd = false;
            for (int i = 0; i < 5; i++) {
                atEnd |= Math.abs(m - ends[i]) < 0.001;
                found[i] |= Math.abs(m - ends[i]) < 0.001;
            }
            // This is the distance to the nearest multiple of 20 m; only element ends may be off
            // the step.
            double fromStep = Math.abs(m - 20 * Math.round(m / 20));
            assertTrue(pt.sBeginMiles, fromStep < 0.001 || atEnd);   // every 20 m, plus the element ends
        }
        assertEquals("K1+0", pts.get(0).sBeginMiles);
        // There are 98 steps from 0 to 1940 (end / 20 ≈ 97.27) plus the 5 element ends, 103 points
        // in all.
        assertEquals((int) (end / 20) + 1 + ends.length, pts.size());   // no element end falls on a 20 m step
        for (int i = 0; i < 5; i++) {
            assertTrue("element end " + i, found[i]);
        }
        assertEquals(end, last, 0.001);
    }

    @Test
    public void stakePointsForTheMapAreSavedAndReadBackWithTheirWgs84Position() {
        Project project = TestProjects.createProject("road");
        ArrayList<TRDTZ> pts = new ArrayList<>();
        // Unlike createTZDPointNM, this fills Lat/Lon with WGS84 values and N/E with grid values
        // on the project's TM 117E grid. At 0.5 m steps that makes about 3890 points.
        assertEquals(0, TrdUtils.createTZDPoint(project, elements, pts, 0.5f, null));

        TRDTZ first = pts.get(0), last = pts.get(pts.size() - 1);
        assertEquals(1, first.iType);
        assertEquals(TestProjects.LAT_30, first.Lat, 1e-8);   // N 3320113.398 E 500000 on the TM 117E grid
        assertEquals(TestProjects.LON_117, first.Lon, 1e-8);
        // The last point sits exactly at the road end, not at the last 0.5 m step before it.
        assertEquals(end, last.dRealMiles, 0.001);
        assertEquals(N2, last.N, 0.001);
        assertEquals(E2, last.E, 0.001);
        for (TRDTZ pt : pts) {
            if (pt.dRealMiles >= hy && pt.dRealMiles <= yh) {
                assertEquals(R, toCentre(pt.N, pt.E), 0.001);
            }
        }

        String dir = TBDUtils.getProjectDirectory() + "/" + project.getProjectName() + "/road/";
        assertEquals(0, TrdUtils.saveExtraPT(dir, "R1.meta", pts));   // as BaseMapFragment caches them
        ArrayList<TRDTZ> read = new ArrayList<>();
        TrdUtils.getTRDTZFromFile(dir + "R1.meta", read);

        assertEquals(pts.size(), read.size());
        // Every 97th point is sampled, and tolerances of 0 require the cache file to reproduce the
        // doubles exactly.
        for (int i = 0; i < pts.size(); i += 97) {
            TRDTZ a = pts.get(i), b = read.get(i);
            assertEquals(a.iType, b.iType);
            assertEquals(a.Lat, b.Lat, 0);
            assertEquals(a.Lon, b.Lon, 0);
            assertEquals(a.N, b.N, 0);
            assertEquals(a.E, b.E, 0);
            assertEquals(a.dRealMiles, b.dRealMiles, 0);
        }
    }

    @Test
    public void offsetStakePointAtMidCurve() {
        // Mid-curve is at about 660.861 + 311.800 = 972.661, where the road has turned half of its
        // 60 degrees.
        double qz = zh + Ls / 2;
        CoordinateAngle pt = TrdUtils.pointAlongOffset(qz, 0, elements, verticals, left, right, cg, jk);

        // the mid-curve point lies on the bisector at E = (R+p)/cos(a/2) - R from the intersection point;
        // 3.75 m to the left of it (the outer side of a right-hand curve) is 3.75 m nearer that point
        double external = (R + p) / Math.cos(ALPHA / 2) - R, bisector = (Math.PI + ALPHA) / 2;
        // The external distance is about 578.31 − 500 = 78.31 m, so the offset point lies about
        // 74.56 m from the intersection point along azimuth 120. Here y is N and x is E.
        assertEquals(N1 + (external - 3.75) * Math.cos(bisector), pt.y, 0.001);
        assertEquals(E1 + (external - 3.75) * Math.sin(bisector), pt.x, 0.001);
        assertEquals(ALPHA / 2, pt.angle, 1e-9);   // azimuth of the road there
        // About 104.867 from the profile minus 0.075 of cross fall, giving roughly 104.792.
        assertEquals(100 + 10 * qz / 2000 + 3.75 * -2 / 100, pt.z, 0.001);   // profile + cross fall
    }

    @Test
    public void stationEquationsMapDisplayedAndRealChainage() {
        // start K1+000; at K1+500 the chainage goes back to K1+480 (long chain), at K1+800 it jumps to K1+850
        chains.add(chain(1500, 1480));
        chains.add(chain(1800, 1850));
        Double[] display = new Double[2];

        TrdUtils.getDisplayMilesFromReal(450, chains, 1000, display);
        assertEquals(1450, display[0], 1e-9);
        // Real 510 is 10 m past the first chain, so 1480 + 10 = 1490, a chainage already shown
        // once at real 490.
        TrdUtils.getDisplayMilesFromReal(510, chains, 1000, display);
        assertEquals(1490, display[0], 1e-9);
        assertEquals(1.0, display[1], 0);   // K1+490 the second time
        TrdUtils.getDisplayMilesFromReal(850, chains, 1000, display);
        // Real 850 is 30 m past the second chain, so 1850 + 30 = 1880.
        assertEquals(1880, display[0], 1e-9);
        assertEquals(0.0, display[1], 0);

        assertEquals(850, TrdUtils.getRealMilesFromDisplay(1880, 1000, false, chains), 1e-9);
        // A repeated displayed chainage is resolved by the flag: false picks the first occurrence
        // (490), true the second (510).
        assertEquals(490, TrdUtils.getRealMilesFromDisplay(1490, 1000, false, chains), 1e-9);
        assertEquals(510, TrdUtils.getRealMilesFromDisplay(1490, 1000, true, chains), 1e-9);
        assertEquals(510, TrdUtils.getRealMilesFromDisplay(1490, 1000, true, elements, chains), 1e-9);
        // The road's last displayed chainage is about 1000 + 1945.32 − 20 + 50 ≈ 2975.32, so 9000
        // falls beyond it and maps to the road length.
        assertEquals(end, TrdUtils.getRealMilesFromDisplay(9000, 1000, false, elements, chains), 0.001);   // road end
    }

    private static TRDStopChain chain(double before, double after) {
        TRDStopChain c = new TRDStopChain();
        c.fBefore = before;
        c.fAfter = after;
        return c;
    }
}
