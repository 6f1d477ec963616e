/*
 * Checks PtCorrect's least-squares fits on control-point pairs made from parameters known in
 * advance. It fits four-parameter, seven-parameter and height-surface models and expects the known
 * values back. Source coordinates come from CoordTransf.BLH84_XYh on a datum with none of the
 * parameter flags set, and targets come from the helper local or gridPairs. The fitted LocalParam
 * and HeightFittingParam are then set on the datum, and the same forward call must reproduce the
 * target at a check point. Further cases cover fallbacks for one or two pairs, an empty array and
 * an unknown height-fit type.
 */
package com.garrobex.coordtransf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrobex.TestStorage;
import com.garrobex.constants.Position3d;
import com.garrobex.coordinate.BursaParam;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.coordinate.HeightFittingParam;
import com.garrobex.coordinate.LocalParam;
import com.garrobex.coordinate.NativeProjectionParam;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.databases.EllipsoidParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Transformation parameters by least squares from control-point pairs, built the way
 * ParameterListFragment builds them, from parameters known in advance; the results are applied to the
 * datum as PtCorrectResultActivity does and must reproduce the known local coordinates.
 */
@RunWith(RobolectricTestRunner.class)
public class PtCorrectTest {

    // control points around Hefei (CGCS2000 3-degree zone CM 117), about 20 km across, and one check point
    private static final double[][] BLH = {{31.70, 117.15, 35}, {31.85, 117.35, 48}, {31.78, 117.10, 22},
            {31.92, 117.22, 61}, {31.75, 117.30, 30}, {31.88, 117.05, 55}, {31.82, 117.27, 40}};
    /**
     * The check point is not one of the control points, so it tests the fitted parameters on new
     * input.
     */
    private static final double[] CHECK = {31.80, 117.20, 44};

    /**
     * Each call returns a new datum with no parameter flags set, so BLH84_XYh gives the plain TM
     * grid. Changing one test's datum never affects another.
     */
    private static CoordinateSystemDatum datum() {
        CoordinateSystemDatum csd = new CoordinateSystemDatum();
        csd.setmEllipsoid(EllipsoidParam.CGCS2000);
        csd.setmProjetion(new NativeProjectionParam(ProjectionType.eTM, 0, 117, 0, 500000, 1, true, true));
        return csd;
    }

    // known 4 parameters (N' = DX + s(N cos r + E sin r), E' = DY + s(E cos r - N sin r)) and height surface
    private static final double DX = -152.437, DY = 87.921, ROT = -23.6, SCALE = 0.9999862;
    /**
     * Constant, factor on northing, factor on easting, applied to the unrotated grid N and E.
     */
    private static final double[] HF = {-8.25, 2.0e-6, -3.0e-6};

    /**
     * Builds the target from grid N, E, h with the known parameters. For example, at N 3520000 and
     * E 520000 the height offset is -8.25 + 7.04 - 1.56 = -2.77 m.
     */
    private static double[] local(double n, double e, double h) {
        // -23.6 arcseconds is -23.6/3600 ≈ -0.006556 degrees, or about -1.144e-4 rad.
        double r = Math.toRadians(ROT / 3600);
        return new double[]{DX + SCALE * (n * Math.cos(r) + e * Math.sin(r)),
                DY + SCALE * (e * Math.cos(r) - n * Math.sin(r)), h + HF[0] + HF[1] * n + HF[2] * e};
    }

    @Before
    public void setUp() throws Exception {
        TestStorage.fresh();
    }

    @Test
    public void fourParametersAndHeightPlaneFromPointPairsReproduceTheLocalGrid() {
        CoordinateSystemDatum csd = datum();
        CtrlPoint[] pts = new CtrlPoint[BLH.length];
        for (int i = 0; i < BLH.length; i++) {
            Position3d src = CoordTransf.BLH84_XYh(new Position3d(BLH[i][0], BLH[i][1], BLH[i][2]), csd);
            double[] des = local(src.getX(), src.getY(), src.getZ());
            // Argument order: name, latitude, longitude, height, then source N, E, h, then target
            // N, E, h.
            pts[i] = new CtrlPoint("P" + i, BLH[i][0], BLH[i][1], BLH[i][2], src.getX(), src.getY(), src.getZ(),
                    des[0], des[1], des[2]);
        }
        PtCorrect pc = new PtCorrect();
        assertTrue(pc.CalLocalPara(pts));
        // Type 1 is the three-coefficient plane that HF describes.
        assertTrue(pc.CalHTFit(pts, 1));
        LocalParam lp = pc.GetLocalPara();
        // The targets are exact functions of the sources, so the tolerances are tight. A scale
        // error of 1e-10 over 3.5e6 m is only 0.35 mm.
        assertEquals(DX, lp.getDX(), 1e-3);
        assertEquals(DY, lp.getDY(), 1e-3);
        assertEquals(ROT, lp.getRotation_angle(), 1e-4);
        assertEquals(SCALE, lp.getScale(), 1e-10);
        HeightFittingParam hp = pc.GetHTFitPara();
        assertEquals(HF[0], hp.getdA0(), 1e-3);
        assertEquals(HF[1], hp.getdA1(), 1e-10);
        assertEquals(HF[2], hp.getdA2(), 1e-10);
        for (CtrlPoint p : pts) {
            // With exact data, every horizontal and vertical residual must be essentially zero.
            assertEquals(0, p.GetHRes(), 1e-4);
            assertEquals(0, p.GetVRes(), 1e-4);
        }

        // The expected value is taken from the bare grid before the fitted parameters are put on
        // csd, because the calls below change csd.
        Position3d grid = CoordTransf.BLH84_XYh(new Position3d(CHECK[0], CHECK[1], CHECK[2]), csd);
        double[] expected = local(grid.getX(), grid.getY(), grid.getZ());
        // The fitted parameters are applied the same way the results screen applies them: set and
        // then switched on.
        csd.setmFourParm(lp);
        csd.setIsFourParamUse(true);
        csd.setmHeightFittingParam(hp);
        csd.setIsHeightFittingParamUse(true);
        Position3d got = CoordTransf.BLH84_XYh(new Position3d(CHECK[0], CHECK[1], CHECK[2]), csd);
        assertEquals(expected[0], got.getX(), 1e-3);
        assertEquals(expected[1], got.getY(), 1e-3);
        assertEquals(expected[2], got.getZ(), 1e-3);
    }

    @Test
    public void bursaParametersFromPointPairsMatchTheKnownOnes() {
        // targets: local grid of the control points under a datum with known Bursa parameters (that forward
        // step is checked against published values in CoordTransfTest), taken to local X/Y/Z as calculateBursa does
        BursaParam known = new BursaParam(-15.415, 150.318, 45.127, 0.412, -1.308, 2.145, 3.27);
        CoordinateSystemDatum truth = datum();
        truth.setmSevenParam(known);
        truth.setIsSevenParamUse(true);
        CoordinateSystemDatum csd = datum();
        // A separate WGS84 EllipsoidParam is built so the source side can go to geocentric X/Y/Z
        // through BLH_XYZ.
        EllipsoidParam wgs84 = new EllipsoidParam("WGS84", 6378137.0, 298.257223563, "WGS 84", 1);
        CtrlPoint[] pts = new CtrlPoint[BLH.length];
        for (int i = 0; i < BLH.length; i++) {
            Position3d blh = new Position3d(BLH[i][0], BLH[i][1], BLH[i][2]);
            Position3d xyz = CoordTransf.BLH_XYZ(blh, wgs84);
            // Each target is the local grid under the datum with the known Bursa parameters, taken
            // back to geocentric X/Y/Z on the bare datum's ellipsoid.
            Position3d target = CoordTransf.xyh_XYZ(CoordTransf.BLH84_XYh(blh, truth), csd);
            pts[i] = new CtrlPoint("P" + i, BLH[i][0], BLH[i][1], BLH[i][2], xyz.getX(), xyz.getY(), xyz.getZ(),
                    target.getX(), target.getY(), target.getZ());
        }
        PtCorrect pc = new PtCorrect();
        assertTrue(pc.CalBursaPara(pts));
        BursaParam bp = pc.GetBursaPara();
        assertEquals(known.getDx(), bp.getDx(), 1e-3);
        assertEquals(known.getDy(), bp.getDy(), 1e-3);
        assertEquals(known.getDz(), bp.getDz(), 1e-3);
        // The rotations and scale must match to 1e-4 in the units BursaParam stores them in.
        assertEquals(known.getRx(), bp.getRx(), 1e-4);
        assertEquals(known.getRy(), bp.getRy(), 1e-4);
        assertEquals(known.getRz(), bp.getRz(), 1e-4);
        assertEquals(known.getScale(), bp.getScale(), 1e-4);
    }

    /**
     * Source and target share N and E, and only the height differs, by the surface dh. The fit
     * therefore sees a pure height surface with no horizontal change.
     */
    private static CtrlPoint[] gridPairs(double[] dh) {
        CoordinateSystemDatum csd = datum();
        CtrlPoint[] pts = new CtrlPoint[BLH.length];
        for (int i = 0; i < BLH.length; i++) {
            Position3d src = CoordTransf.BLH84_XYh(new Position3d(BLH[i][0], BLH[i][1], BLH[i][2]), csd);
            double n = src.getX(), e = src.getY();
            // Coefficient order: constant, N, E, N², N·E, E², all on raw grid coordinates.
            double d = dh[0] + dh[1] * n + dh[2] * e + dh[3] * n * n + dh[4] * n * e + dh[5] * e * e;
            pts[i] = new CtrlPoint("P" + i, BLH[i][0], BLH[i][1], BLH[i][2], n, e, src.getZ(), n, e, src.getZ() + d);
        }
        return pts;
    }

    @Test
    public void heightFitTypesShiftAndQuadricRecoverTheirSurfaceAndAnUnknownTypeFails() {
        // raw-coordinate coefficients of 0.5 m + 1e-5 dN - 2e-5 dE + 2e-10 dN^2 - 1e-10 dN dE + 3e-10 dE^2
        // about N 3520000, E 520000
        double[] quad = {2351.86, -0.001346, 2e-5, 2e-10, -1e-10, 3e-10};
        CtrlPoint[] pts = gridPairs(quad);

        PtCorrect pc = new PtCorrect();
        // Type 2 is the six-coefficient quadric.
        assertTrue(pc.CalHTFit(pts, 2));
        HeightFittingParam hp = pc.GetHTFitPara();
        assertEquals(quad[0], hp.getdA0(), 1e-4);
        assertEquals(quad[1], hp.getdA1(), 1e-11);
        assertEquals(quad[2], hp.getdA2(), 1e-11);
        // The quadratic terms multiply values near 3520000² ≈ 1.24e13, so an error of 1e-17 here
        // already amounts to about 0.12 mm.
        assertEquals(quad[3], hp.getdA3(), 1e-17);
        assertEquals(quad[4], hp.getdA4(), 1e-17);
        assertEquals(quad[5], hp.getdA5(), 1e-17);

        // The mean height difference over all the points, which type 0 must return as its
        // constant.
        double mean = 0;
        for (CtrlPoint p : pts) {
            mean += (p.GetDesh() - p.GetSrch()) / pts.length;
        }
        pc = new PtCorrect();
        assertTrue(pc.CalHTFit(pts, 0));
        hp = pc.GetHTFitPara();
        // For type 0 the constant is that mean and every slope is exactly 0.
        assertEquals(mean, hp.getdA0(), 1e-9);
        assertEquals(0, hp.getdA1(), 0);
        // residual v = fitted - observed
        assertEquals(mean - (pts[0].GetDesh() - pts[0].GetSrch()), pts[0].GetVRes(), 1e-9);

        pc = new PtCorrect();
        // A type outside 0 to 2 makes CalHTFit return false.
        assertFalse(pc.CalHTFit(pts, 3));
    }

    @Test
    public void tooFewPairsFallBackToShiftOrThreeParametersAndNoPairsFail() {
        // one pair: shift only
        CtrlPoint p = new CtrlPoint("A", 0, 0, 0, 3520000, 520000, 30, 3520012.5, 519992.75, 31.25);
        PtCorrect pc = new PtCorrect();
        // DX = 3520012.5 - 3520000 = 12.5 and DY = 519992.75 - 520000 = -7.25. The height
        // difference of 1.25 m does not enter LocalParam.
        assertTrue(pc.CalLocalPara(new CtrlPoint[]{p}));
        LocalParam lp = pc.GetLocalPara();
        assertEquals(12.5, lp.getDX(), 1e-9);
        assertEquals(-7.25, lp.getDY(), 1e-9);
        assertEquals(0, lp.getRotation_angle(), 0);
        assertEquals(1, lp.getScale(), 0);

        // two pairs: translation only, the mean of the two differences
        CtrlPoint a = new CtrlPoint("A", 0, 0, 0, -2.1e6, 4.4e6, 4.0e6, -2.1e6 + 10, 4.4e6 - 20, 4.0e6 + 30);
        CtrlPoint b = new CtrlPoint("B", 0, 0, 0, -2.2e6, 4.3e6, 4.1e6, -2.2e6 + 12, 4.3e6 - 18, 4.1e6 + 34);
        // The same PtCorrect serves the Bursa fit. With two pairs the shifts are the means: dx =
        // (10+12)/2 = 11, dy = (-20-18)/2 = -19, dz = (30+34)/2 = 32.
        assertTrue(pc.CalBursaPara(new CtrlPoint[]{a, b}));
        BursaParam bp = pc.GetBursaPara();
        assertEquals(11, bp.getDx(), 1e-6);
        assertEquals(-19, bp.getDy(), 1e-6);
        assertEquals(32, bp.getDz(), 1e-6);
        // The rotations and scale add up to exactly 0 here, unlike the one-pair LocalParam case,
        // whose scale is 1.
        assertEquals(0, bp.getRx() + bp.getRy() + bp.getRz() + bp.getScale(), 0);

        // Each fitting call returns false when it is given zero pairs.
        pc = new PtCorrect();
        assertFalse(pc.CalLocalPara(new CtrlPoint[0]));
        assertFalse(pc.CalBursaPara(new CtrlPoint[0]));
        assertFalse(pc.CalHTFit(new CtrlPoint[0], 0));
    }
}
