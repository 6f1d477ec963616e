/*
 * Checks the chain that CoordTransf.BLH84_XYh runs from WGS84 latitude, longitude and height to a
 * local grid, and checks that xyh_BLH brings the result back to the input. Each test builds a
 * CoordinateSystemDatum with setters and turns on only the steps it wants. It then compares the
 * output with a value that the static helpers toGeodetic and tm work out independently, step by
 * step. Grid values must match to centimetres or millimetres, and the round trip to about 1e-9
 * degrees and 1 mm of height. TestStorage.fresh is called before every test.
 */
package com.garrobex.coordinate;

import static org.junit.Assert.assertEquals;

import com.garrobex.TestStorage;
import com.garrobex.constants.Position3d;
import com.garrobex.databases.EllipsoidParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * WGS84 BLH <-> local NEh through a project datum (CoordTransf.BLH84_XYh / xyh_BLH).
 * Expected values come from published examples and formulas written here, not from proj4j:
 * - Bursa-Wolf step: EPSG Guidance Note 7-2 coordinate-frame example (tZ=+4.5 m, rZ=-0.554", dS=+0.219 ppm,
 *   source X/Y/Z 3657660.66/255768.55/5201382.11 -> 3657660.78/255778.43/5201387.75).
 * - projection: Krueger n-series transverse Mercator (Karney 2011) below.
 * - 4-parameter and height fitting: the formulas stated in LocalParam / HeightFittingParam.
 */
@RunWith(RobolectricTestRunner.class)
public class CoordTransfTest {

    /**
     * Semi-major axis in metres and inverse flattening. The expected chain uses the GRS80 pair
     * wherever the datum under test is EllipsoidParam.CGCS2000; it differs from WGS84 below only
     * in the inverse flattening.
     */
    private static final double GRS80_A = 6378137, GRS80_RF = 298.257222101;
    private static final double WGS84_A = 6378137, WGS84_RF = 298.257223563;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so no test depends on files another test wrote.
        TestStorage.fresh();
    }

    @Test
    public void projectDatumForwardMatchesIndependentValuesAndBackReturnsInput() {
        CoordinateSystemDatum csd = new CoordinateSystemDatum();
        csd.setmEllipsoid(EllipsoidParam.CGCS2000);
        // Central meridian 3 degrees, false easting 500000 m and scale 1, the same values the
        // tm(…, 3, 1, 500000, 0, …) call below uses. The source point lies about 4 degrees east,
        // since atan2(255768.55, 3657660.66) ≈ 0.0698 rad.
        csd.setmProjetion(new NativeProjectionParam(ProjectionType.eTM, 0, 3, 0, 500000, 1, true, true));
        // Only the third, sixth and seventh arguments are non-zero, and they carry the values the
        // class comment gives. The forward step must therefore turn the source point into the
        // published target that the expectation starts from.
        csd.setmSevenParam(new BursaParam(0, 0, 4.5, 0, 0, -0.554, 0.219));
        csd.setIsSevenParamUse(true);
        // The rotation is in arcseconds: the expectation below divides -15.5 by 3600 before it
        // converts to radians.
        csd.setmFourParm(new LocalParam(-120.5, 35.25, -15.5, 1.000012));
        csd.setIsFourParamUse(true);
        // Only the first three coefficients are set: a constant, one factor on northing and one on
        // easting, as the expected h below shows.
        csd.setmHeightFittingParam(new HeightFittingParam(-3.2, 1.5e-6, -4e-6, 0, 0, 0));
        csd.setIsHeightFittingParamUse(true);

        // BLH84_XYh takes WGS84 geodetic input, so the published source X/Y/Z is converted on the
        // WGS84 ellipsoid first.
        double[] blh84 = toGeodetic(WGS84_A, WGS84_RF, 3657660.66, 255768.55, 5201382.11);
        Position3d in = new Position3d(blh84[0], blh84[1], blh84[2]);

        // expected: published Bursa result -> GRS80 geodetic -> TM -> height fit -> 4 parameters
        double[] local = toGeodetic(GRS80_A, GRS80_RF, 3657660.78, 255778.43, 5201387.75);
        // The published Bursa output is taken as geodetic on GRS80 and projected with the datum's
        // own zone values.
        double[] ne = tm(GRS80_A, GRS80_RF, 3, 1, 500000, 0, local[0], local[1]);
        // The height surface is evaluated on the projected N and E before the four-parameter
        // rotation, which is the order the datum is expected to use.
        double h = local[2] - 3.2 + 1.5e-6 * ne[0] - 4e-6 * ne[1];
        double r = Math.toRadians(-15.5 / 3600), s = 1.000012;
        // r = -15.5/3600 degrees ≈ -7.515e-5 rad. For an easting near 564 km, the cross term
        // ne[1]·sin r alone moves N by about -42 m, so a wrong rotation sign or unit fails well
        // beyond the 2 cm tolerance.
        double n = -120.5 + s * (ne[0] * Math.cos(r) + ne[1] * Math.sin(r));
        double e = 35.25 + s * (ne[1] * Math.cos(r) - ne[0] * Math.sin(r));

        Position3d out = CoordTransf.BLH84_XYh(in, csd);
        assertEquals(n, out.getX(), 0.02);
        assertEquals(e, out.getY(), 0.02);
        assertEquals(h, out.getZ(), 0.02);

        // The inverse gets the same datum and must undo every enabled step. A tolerance of 1e-9
        // degrees is about 0.1 mm on the ground.
        Position3d back = CoordTransf.xyh_BLH(out, csd, false);
        assertEquals(blh84[0], back.getX(), 1e-9);
        assertEquals(blh84[1], back.getY(), 1e-9);
        assertEquals(blh84[2], back.getZ(), 1e-3);
    }

    @Test
    public void axesPointingSouthAndWestNegateTheGridAndAreUndoneOnTheWayBack() {
        CoordinateSystemDatum csd = new CoordinateSystemDatum();
        csd.setmEllipsoid(EllipsoidParam.CGCS2000);
        // Both trailing flags are false here, and the expected values below are the negated TM
        // grid, so these flags choose the sign of each axis.
        csd.setmProjetion(new NativeProjectionParam(ProjectionType.eTM, 0, 117, 0, 500000, 1, false, false));
        double lat = 31.5, lon = 118.25;
        // Longitude 118.25 lies 1.25 degrees east of central meridian 117, so ne[1] is above
        // 500000 and both expected outputs are negative.
        double[] ne = tm(GRS80_A, GRS80_RF, 117, 1, 500000, 0, lat, lon);

        Position3d out = CoordTransf.BLH84_XYh(new Position3d(lat, lon, 20), csd);
        assertEquals(-ne[0], out.getX(), 0.002);
        assertEquals(-ne[1], out.getY(), 0.002);

        // The inverse must first flip the signs back; otherwise the latitude would come out in the
        // southern hemisphere.
        Position3d back = CoordTransf.xyh_BLH(out, csd, false);
        assertEquals(lat, back.getX(), 1e-9);
        assertEquals(lon, back.getY(), 1e-9);
        assertEquals(20, back.getZ(), 1e-3);
    }

    /** Geocentric X/Y/Z -> {lat, lon, h} (degrees, metres), fixed-point iteration on latitude. */
    static double[] toGeodetic(double a, double rf, double x, double y, double z) {
        // e2 is the first eccentricity squared, and p is the distance from the polar axis.
        double f = 1 / rf, e2 = f * (2 - f), p = Math.hypot(x, y);
        // The starting latitude assumes h = 0; each pass then refines it.
        double lat = Math.atan2(z, p * (1 - e2)), h = 0;
        // A fixed 20 passes with no convergence test. Each pass recomputes the prime-vertical
        // radius nu and h from the current latitude, then the latitude from them.
        for (int i = 0; i < 20; i++) {
            double nu = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
            h = p / Math.cos(lat) - nu;
            lat = Math.atan2(z, p * (1 - e2 * nu / (nu + h)));
        }
        // Longitude comes straight from atan2(y, x), so it lies in (-180, 180] degrees.
        return new double[]{Math.toDegrees(lat), Math.toDegrees(Math.atan2(y, x)), h};
    }

    /** Transverse Mercator by the Krueger n-series to n^6 (Karney 2011), origin latitude 0; returns {N, E}. */
    static double[] tm(double a, double rf, double lon0, double k0, double fe, double fn, double lat, double lon) {
        // n is the third flattening; e = 2√n/(1+n) is the first eccentricity written through n.
        double f = 1 / rf, n = f / (2 - f), e = 2 * Math.sqrt(n) / (1 + n);
        double n2 = n * n, n3 = n2 * n, n4 = n3 * n, n5 = n4 * n, n6 = n5 * n;
        // bigA is the rectifying radius, and k0·bigA scales the dimensionless xi and eta to
        // metres.
        double bigA = a / (1 + n) * (1 + n2 / 4 + n4 / 64 + n6 / 256);
        // The six series coefficients, each cut off after the n^6 term.
        double[] al = {n / 2 - 2 * n2 / 3 + 5 * n3 / 16 + 41 * n4 / 180 - 127 * n5 / 288 + 7891 * n6 / 37800,
                13 * n2 / 48 - 3 * n3 / 5 + 557 * n4 / 1440 + 281 * n5 / 630 - 1983433 * n6 / 1935360,
                61 * n3 / 240 - 103 * n4 / 140 + 15061 * n5 / 26880 + 167603 * n6 / 181440,
                49561 * n4 / 161280 - 179 * n5 / 168 + 6601661 * n6 / 7257600,
                34729 * n5 / 80640 - 3418889 * n6 / 1995840,
                212378941 * n6 / 319334400};
        double sinPhi = Math.sin(Math.toRadians(lat)), lam = Math.toRadians(lon - lon0);
        // t is the tangent of the conformal latitude.
        double t = Math.sinh(atanh(sinPhi) - e * atanh(e * sinPhi));
        // xi0 and eta0 are the transverse Mercator coordinates on the sphere; the loop below adds
        // the ellipsoidal corrections.
        double xi0 = Math.atan2(t, Math.cos(lam)), eta0 = atanh(Math.sin(lam) / Math.sqrt(1 + t * t));
        double xi = xi0, eta = eta0;
        for (int j = 1; j <= 6; j++) {
            xi += al[j - 1] * Math.sin(2 * j * xi0) * Math.cosh(2 * j * eta0);
            eta += al[j - 1] * Math.cos(2 * j * xi0) * Math.sinh(2 * j * eta0);
        }
        // Northing comes first. Because the origin latitude is 0, no meridian distance is
        // subtracted, and N is just false northing plus k0·bigA·xi.
        return new double[]{fn + k0 * bigA * xi, fe + k0 * bigA * eta};
    }

    private static double atanh(double v) {
        // The log form stands in for an atanh that java.lang.Math lacks. It is finite only for |v|
        // < 1, so at a pole sinPhi = ±1 gives an infinite result.
        return 0.5 * Math.log((1 + v) / (1 - v));
    }
}
