/*
 * Checks that point shapefiles written by ShpUtils.exportShp_Point can be read into another
 * project by ShpUtils.importShp_Point, keeping names, codes, WGS84 and grid coordinates. Each test
 * starts from fresh storage and builds projects with TestProjects, which share one WGS84 TM 117E
 * grid. Most tests export one point from each of the survey, control and stakeout tables, then
 * import the file. The other cases are a code page left behind by earlier imports, a .prj whose
 * ellipsoid or central meridian differs from the project (refused, with ShpUtils.sError set), a
 * missing file and an empty export (both return false).
 */
package com.garrobex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrobex.TestStorage;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.Position3d;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.PointControlPoint;
import com.garrobex.databases.PointControlPointDao;
import com.garrobex.databases.PointLoftPoint;
import com.garrobex.databases.PointLoftPointDao;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.databases.Project;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/** Point shapefile export (Data export screen) and import into a project table (Data import screen). */
@RunWith(RobolectricTestRunner.class)
public class ShpUtilsTest {

    /** Exports the points of a project as OtherExportFragment does (survey + control + stakeout). */
    private static String exportProjectPoints(Project project) {
        String name = project.getProjectName();
        PointSurveyPointDao surveyDao = new PointSurveyPointDao(name);
        // The survey point carries both its WGS84 position and its grid N/E for 30N 117E, so its
        // stored grid values are known exactly.
        surveyDao.addUpdateSurveyPoint(TestProjects.surveyPoint("测点1", "树", 30, 117, 40,
                TestProjects.N_30, TestProjects.E_117, 12.3));
        // The control and stakeout points are given only as CT_BLH positions, so any grid values
        // they get come from the project's projection.
        new PointControlPointDao(name).addUpdateControlPoint(new PointControlPoint("K1", "CTRL",
                new Position3d(30.5, 117, 25), CoordType.CT_BLH));
        new PointLoftPointDao(name).addUpdateLoftPoint(new PointLoftPoint("F1", "",
                new Position3d(29.9, 116.9, 0), CoordType.CT_BLH));

        // The points are read back from the DAOs, so the export sees them as stored: survey, then
        // control, then stakeout, three points in all.
        List<AbstractPoint> pts = new ArrayList<>();
        pts.addAll(new PointSurveyPointDao(name).queryAllSurveyPointExcludeJZD());
        pts.addAll(new PointControlPointDao(name).queryAllData());
        pts.addAll(new PointLoftPointDao(name).queryAllData());
        String file = new File(TBDUtils.getProjectExportDirectory(name), "pts.shp").getPath();
        // Asserting here makes a failed export stop at its source rather than in a later import.
        assertTrue(ShpUtils.exportShp_Point(file, pts, project));
        return file;
    }

    @Before
    public void setUp() throws Exception {
        // Project tables and export files from other tests would otherwise change the row counts
        // asserted below.
        TestStorage.fresh();
    }

    @Test
    public void exportedPointsArriveInTheTargetTableWithNamesCodesAndCoordinates() {
        String file = exportProjectPoints(TestProjects.createProject("shpsrc"));
        Project target = TestProjects.createProject("shpdst");

        assertTrue(ShpUtils.importShp_Point(target, file, RuntimeEnvironment.getApplication(), 1));   // 1 = stakeout

        PointLoftPointDao loftDao = new PointLoftPointDao(target.getProjectName());
        // All three points land in the stakeout table, whatever table they came from.
        assertEquals(3, loftDao.queryAllData().size());
        PointLoftPoint p = loftDao.queryByPointName("测点1");
        assertEquals("树", p.getCode());
        assertEquals(30.0, p.getLat84(), 1e-9);
        assertEquals(117.0, p.getLon84(), 1e-9);
        // grid coordinates computed on the target project's TM 117E grid (independent meridian arc)
        assertEquals(TestProjects.N_30, p.getN(), 0.001);
        assertEquals(TestProjects.E_117, p.getE(), 0.001);

        PointLoftPoint k1 = loftDao.queryByPointName("K1");
        assertEquals("CTRL", k1.getCode());
        // At 30.5N on the central meridian, E stays 500000 and N grows by 55428.335 m over the 30N
        // value of 3320113.398.
        assertEquals(3375541.733, k1.getN(), 0.001);   // meridian arc to 30.5N
        assertEquals(TestProjects.E_117, k1.getE(), 0.001);
        // F1 was stored with an empty code and longitude 116.9, and both survive the round trip.
        assertEquals(116.9, loftDao.queryByPointName("F1").getLon84(), 1e-9);
    }

    @Test
    public void namesSurviveAnImportOfAnotherCodePageBetweenExportAndImport() throws Exception {
        Project other = TestProjects.createProject("shpother");
        // Two imports with different declared code pages surround the export, so any code-page
        // state kept between calls is exercised before the final import.
        importDeclaring(other, "UTF-8");             // e.g. an ArcGIS shapefile with a UTF-8 .cpg
        String file = exportProjectPoints(TestProjects.createProject("shpcp"));   // .dbf written in UTF-8 now
        importDeclaring(other, "936");               // then a GBK one
        Project target = TestProjects.createProject("shpcpdst");

        assertTrue(ShpUtils.importShp_Point(target, file, RuntimeEnvironment.getApplication(), 1));

        List<String> names = new ArrayList<>();
        for (PointLoftPoint p : new PointLoftPointDao(target.getProjectName()).queryAllData()) {
            names.add(p.getPointName() + ":" + p.getCode());
        }
        // Sorting makes the check independent of table order; F1's empty code shows as "F1:".
        java.util.Collections.sort(names);
        assertEquals("[F1:, K1:CTRL, 测点1:树]", names.toString());
    }

    /** Imports a one-point shapefile whose .cpg names the given code page. */
    private static void importDeclaring(Project project, String codePage) throws Exception {
        // One control point, CP with code X at 30N 117E, is exported so the .cpg beside it can be
        // replaced.
        List<AbstractPoint> one = new ArrayList<>();
        one.add(new PointControlPoint("CP", "X", new Position3d(30, 117, 0), CoordType.CT_BLH));
        String file = new File(TBDUtils.getProjectExportDirectory(project.getProjectName()), "cp.shp").getPath();
        assertTrue(ShpUtils.exportShp_Point(file, one, project));
        // The .cpg is written after the export, so it overrides whatever encoding the export
        // declared.
        writeText(file.replace(".shp", ".cpg"), codePage);
        assertTrue(ShpUtils.importShp_Point(project, file, RuntimeEnvironment.getApplication(), 2));
    }

    @Test
    public void projectedFileOnAnotherEllipsoidOrCentralMeridianIsRefused() throws Exception {
        Project project = TestProjects.createProject("shpprj");
        String file = exportProjectPoints(project);
        String prj = file.replace(".shp", ".prj");

        // This .prj uses an ellipsoid with a = 6378140, not WGS84's 6378137, so the import is
        // refused before reading any points.
        writeText(prj, "PROJCS[\"Xian_1980_3_Degree_GK_CM_120E\",GEOGCS[\"GCS_Xian_1980\",DATUM[\"D_Xian_1980\","
                + "SPHEROID[\"Xian_1980\",6378140.0,298.257]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]],"
                + "PROJECTION[\"Gauss_Kruger\"],PARAMETER[\"False_Easting\",500000.0],PARAMETER[\"False_Northing\",0.0],"
                + "PARAMETER[\"Central_Meridian\",120.0],PARAMETER[\"Scale_Factor\",1.0],PARAMETER[\"Latitude_Of_Origin\",0.0],"
                + "UNIT[\"Meter\",1.0]]");
        assertFalse(ShpUtils.importShp_Point(project, file, RuntimeEnvironment.getApplication(), 0));
        assertTrue(ShpUtils.sError, ShpUtils.sError.startsWith("Ellipsoid differs"));

        // This .prj keeps the WGS84 ellipsoid but uses a 120E meridian against the project's 117E,
        // which triggers the second check with its exact message format.
        writeText(prj, "PROJCS[\"WGS_1984_TM_120E\",GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\","
                + "SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]],"
                + "PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"False_Easting\",500000.0],PARAMETER[\"False_Northing\",0.0],"
                + "PARAMETER[\"Central_Meridian\",120.0],PARAMETER[\"Scale_Factor\",1.0],PARAMETER[\"Latitude_Of_Origin\",0.0],"
                + "UNIT[\"Meter\",1.0]]");
        assertFalse(ShpUtils.importShp_Point(project, file, RuntimeEnvironment.getApplication(), 0));
        assertEquals("Central meridian differs: project 117.000000, file 120.000000", ShpUtils.sError);

        // Neither refused import added a row: the control table still holds only K1 from the
        // export helper.
        assertEquals(1, new PointControlPointDao(project.getProjectName()).queryAllData().size());   // only K1
    }

    @Test
    public void missingShapefileAndEmptyExportFailCleanly() {
        Project project = TestProjects.createProject("shpbad");
        File dir = TBDUtils.getProjectExportDirectory(project.getProjectName());

        // A missing file must return false rather than throw.
        assertFalse(ShpUtils.importShp_Point(project, new File(dir, "absent.shp").getPath(),
                RuntimeEnvironment.getApplication(), 2));
        // Exporting an empty list also returns false, and no survey rows appear as a side effect.
        assertFalse(ShpUtils.exportShp_Point(new File(dir, "none.shp").getPath(), new ArrayList<AbstractPoint>(), project));
        assertEquals(0, new PointSurveyPointDao(project.getProjectName()).queryAllSurveyPoint().size());
    }

    private static void writeText(String path, String text) throws Exception {
        // FileWriter uses the platform charset, which is harmless here because every text written
        // is ASCII.
        FileWriter w = new FileWriter(path);
        w.write(text);
        w.close();
    }
}
