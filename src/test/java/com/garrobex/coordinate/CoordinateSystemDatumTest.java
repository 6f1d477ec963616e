/*
 * Checks that a CoordinateSystemDatum keeps its transform through a .csd file written by
 * SaveCoordinateSys and read by LoadCoordinateSys. It also checks that CreateDefaultCoordinateSys
 * writes the WGS84 datum only once. Finally it checks that a predefined system from the seed
 * database, saved and loaded the same way, reproduces a published grid coordinate. The tests
 * compare transform results from CoordTransf.BLH84_XYh rather than field by field, so any lost
 * field that affects the chain is caught. Each test runs after TestStorage.fresh.
 */
package com.garrobex.coordinate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrobex.TestStorage;
import com.garrobex.constants.Position3d;
import com.garrobex.databases.DBUpgrade;
import com.garrobex.databases.EllipsoidParam;
import com.garrobex.databases.PreDefCoordSys;
import com.garrobex.databases.PreDefCoordSysDao;
import com.garrobex.utils.TBDUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Coordinate-system files <st>/CoordinateSystem/<name>.csd (save, load, default WGS84 file) and
 * predefined coordinate systems from the seed database (TbPreDefCoordSys) as DBUpgrade/PreDefCoordSysDao read them.
 */
@RunWith(RobolectricTestRunner.class)
public class CoordinateSystemDatumTest {

    @Before
    public void setUp() throws Exception {
        TestStorage.fresh();
    }

    @Test
    public void savedCoordinateSystemLoadsBackAndTransformsTheSame() throws Exception {
        CoordinateSystemDatum csd = new CoordinateSystemDatum();
        // The datum name becomes the file name, space included: "Site A.csd" under
        // CoordinateSystem.
        csd.setmDautmName("Site A");
        csd.setmEllipsoid(EllipsoidParam.KRASSOVSKY);
        // Central meridian 120 and false easting 40500000, as the assertions after loading
        // confirm. The test point at 120.4 lies close to that meridian.
        csd.setmProjetion(new NativeProjectionParam(ProjectionType.eTM, 0, 120, -3000000, 40500000, 1, true, true));
        csd.setmSevenParam(new BursaParam(-15.4, 150.3, 45.1, 0.41, -1.31, 2.15, 3.27));
        csd.setIsSevenParamUse(true);
        csd.setmFourParm(new LocalParam(-152.4, 87.9, -23.6, 0.99998));
        csd.setIsFourParamUse(true);
        csd.setmHeightFittingParam(new HeightFittingParam(-8.25, 2e-6, -3e-6, 0, 0, 0));
        csd.setIsHeightFittingParamUse(true);

        // The raw JSON is read back as UTF-8 so that the key names used by other readers stay
        // fixed.
        assertTrue(CoordinateSystemDatum.SaveCoordinateSys(csd));
        File file = new File(TBDUtils.getFileStorageDirectory(), "CoordinateSystem/Site A.csd");
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(json.contains("\"CSD_USE4P\":true"));   // the keys DBUpgrade.CheckCoordSysGeoidInfo looks for
        // The serialised projection type for ProjectionType.eTM is the number 8.
        assertTrue(json.contains("\"CSD_NPP\":{\"NPP_TYPE\":8"));

        CoordinateSystemDatum loaded = CoordinateSystemDatum.LoadCoordinateSys("Site A");
        assertEquals("Site A", loaded.getmDautmName());
        assertEquals(120, loaded.getmProjetion().getdCentralMeridian(), 0);
        assertEquals(40500000, loaded.getmProjetion().getdFalseEast(), 0);
        Position3d in = new Position3d(36.5, 120.4, 55);
        // Every enabled step runs on both datums, so any parameter dropped in the save and load
        // round trip changes got.
        Position3d expected = CoordTransf.BLH84_XYh(in, csd);
        Position3d got = CoordTransf.BLH84_XYh(in, loaded);
        // Makes sure the comparison is not between two zero or NaN results, which would pass
        // assertEquals.
        assertTrue(expected.getX() > 0);
        assertEquals(expected.getX(), got.getX(), 1e-6);
        assertEquals(expected.getY(), got.getY(), 1e-6);
        assertEquals(expected.getZ(), got.getZ(), 1e-6);
    }

    @Test
    public void defaultWgs84FileIsCreatedOnceAndAMissingFileLoadsAsNull() throws Exception {
        // The default file is named by DEFAULT_WGS84_DATUM_NAME and, as the file check below
        // shows, lives at WGS84.csd.
        assertTrue(CoordinateSystemDatum.CreateDefaultCoordinateSys());
        CoordinateSystemDatum wgs = CoordinateSystemDatum.LoadCoordinateSys(CoordinateSystemDatum.DEFAULT_WGS84_DATUM_NAME);
        assertEquals("WGS84", wgs.getmDautmName());
        assertEquals(ProjectionType.eTM, wgs.getmProjetion().getPrjType());
        assertEquals(117, wgs.getmProjetion().getdCentralMeridian(), 0);
        // Compared with delta 0, so the stored ellipsoid value must come back bit for bit.
        assertEquals(298.257223563, wgs.getmEllipsoid().getFlattening(), 0);
        assertFalse(wgs.isIsSevenParamUse() || wgs.isIsFourParamUse() || wgs.isIsHeightFittingParamUse());

        File file = new File(TBDUtils.getCoordinateSystemDirectory(), "WGS84.csd");
        assertTrue(file.delete());
        // The second call still reports true even though it writes no file.
        assertTrue(CoordinateSystemDatum.CreateDefaultCoordinateSys());
        assertFalse(file.exists());   // the flag file keeps a deleted default from coming back

        // A name with no file gives null rather than an exception.
        assertNull(CoordinateSystemDatum.LoadCoordinateSys("nothing here"));
    }

    @Test
    public void predefinedSystemFromSeedDatabaseGivesThePublishedMgaCoordinates() {
        // ResetInist runs before CreateInist, so UpgradePreDefSys works on an instance made for
        // this test's application.
        DBUpgrade.ResetInist();
        DBUpgrade.CreateInist(RuntimeEnvironment.getApplication()).UpgradePreDefSys();
        PreDefCoordSysDao dao = new PreDefCoordSysDao(false);
        // The test expects the first country listed under Oceania to be Australia, and the first
        // system listed for Australia to be MGA zone 55.
        assertEquals("Australia", dao.QueryCountryByContinent("Oceania").get(0));
        List<PreDefCoordSys> list = dao.QueryCoordSysbyCountry("Australia");
        assertEquals("GDA94 MGA zone 55", list.get(0).GetCoordSysName());
        // The predefined system is written as a .csd named after its system name, which is the
        // name LoadCoordinateSys uses next.
        assertTrue(CoordinateSystemDatum.SavePreDefinedCoordinateSys(list.get(0)));
        CoordinateSystemDatum mga = CoordinateSystemDatum.LoadCoordinateSys("GDA94 MGA zone 55");

        // Flinders Peak, GDA94 -37 57 03.72030, 144 25 29.52440 -> MGA55 E 273741.297 N 5796489.777
        // (Geoscience Australia, GDA Technical Manual); WGS84 and GRS80 differ here by far less than 1 mm
        double lat = -(37 + 57 / 60.0 + 3.72030 / 3600), lon = 144 + 25 / 60.0 + 29.52440 / 3600;
        // The longitude is about 144.425 degrees, some 2.575 degrees west of zone 55's central
        // meridian at 147, so the easting falls below 500000. Only N and E are checked, to 2 mm.
        Position3d ne = CoordTransf.BLH84_XYh(new Position3d(lat, lon, 0), mga);
        assertEquals(5796489.777, ne.getX(), 0.002);
        assertEquals(273741.297, ne.getY(), 0.002);
    }
}
