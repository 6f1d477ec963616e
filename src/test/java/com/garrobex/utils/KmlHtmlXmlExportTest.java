/*
 * Exports the points of a test project to KML, KMZ, HTML and XML, and reads the results back.
 * projectPoints stores one fixed survey point and one control point and returns them in the order
 * the export screen gathers them. KML and KMZ files are imported into a project's control or
 * stakeout table, and the tests check the coordinates there. The HTML reports are reduced to plain
 * text by textOf and searched for expected phrases. The XML is parsed with DOM and checked
 * attribute by attribute.
 */
package com.garrobex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garrobex.TestStorage;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.Position3d;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.PointControlPoint;
import com.garrobex.databases.PointControlPointDao;
import com.garrobex.databases.PointLoftPointDao;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.databases.Project;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** KML/KMZ export and import, HTML point report and control-point report, XML "GNSSProject" export. */
@RunWith(RobolectricTestRunner.class)
public class KmlHtmlXmlExportTest {
    /**
     * The end time uses this value, and the start time is 5 seconds earlier, so the XML start
     * GPSSecond is 129618 - 5 = 129613.
     */
    private static final long T_2024_01_01_12Z = 1704110400000L;   // GPS week 2295, second 129618 (incl. 18 leap s)

    private final Context context = RuntimeEnvironment.getApplication();

    /** A survey point (fixed), a control point, as the export screen gathers them from a project. */
    private static List<AbstractPoint> projectPoints(Project project) {
        String name = project.getProjectName();
        // Lat 30 and lon 117 with height 40.1234 are given, along with the grid N_30, E_117 and
        // the height 38.3234.
        PointSurveyPoint sp = TestProjects.surveyPoint("P1", "TREE", 30, 117, 40.1234,
                TestProjects.N_30, TestProjects.E_117, 38.3234);
        sp.setSolution(SolutionStatus.FIX.getIndexId());
        sp.setTime(new Date(T_2024_01_01_12Z));
        sp.setStartTime(new Date(T_2024_01_01_12Z - 5000));
        new PointSurveyPointDao(name).addUpdateSurveyPoint(sp);
        // The name "K<1>" contains angle brackets, and the KML round trip still has to find it by
        // that exact name.
        new PointControlPointDao(name).addUpdateControlPoint(new PointControlPoint("K<1>", "CTRL",
                new Position3d(30.123456789, -117.5, 25.5), CoordType.CT_BLH));

        List<AbstractPoint> pts = new ArrayList<>();
        pts.addAll(new PointSurveyPointDao(name).queryAllSurveyPoint());
        pts.addAll(new PointControlPointDao(name).queryAllData());
        return pts;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Before
    public void setUp() throws Exception {
        TestStorage.fresh();
    }

    @Test
    public void kmlExportImportsIntoTheTargetTable() {
        Project src = TestProjects.createProject("kmlsrc");
        File kml = new File(TBDUtils.getProjectExportDirectory(src.getProjectName()), "pts.kml");
        assertTrue(KmlUtils.exportKML(kml.getPath(), projectPoints(src)));
        Project dst = TestProjects.createProject("kmldst");

        // Both points are imported, and N and E are recomputed from lat and lon on the target
        // project's grid.
        assertTrue(KmlUtils.importKml_Point(dst, kml.getPath(), 0));   // 0 = control points

        PointControlPointDao dao = new PointControlPointDao(dst.getProjectName());
        assertEquals(2, dao.queryAllData().size());
        PointControlPoint p1 = dao.queryByPointName("P1");
        assertEquals("TREE", p1.getCode());
        assertEquals(30.0, p1.getLat84(), 1e-9);
        assertEquals(117.0, p1.getLon84(), 1e-9);
        // The imported height is 40.1234, the height given with lat and lon, not 38.3234.
        assertEquals(40.1234, p1.getHeight(), 1e-4);
        assertEquals(TestProjects.N_30, p1.getN(), 0.001);   // grid of the target project
        assertEquals(TestProjects.E_117, p1.getE(), 0.001);
        assertEquals(-117.5, dao.queryByPointName("K<1>").getLon84(), 1e-9);
    }

    @Test
    public void kmzIsAZippedDocKmlAndImportsTheSame() throws Exception {
        Project project = TestProjects.createProject("kmz");
        File kmz = new File(TBDUtils.getProjectExportDirectory(project.getProjectName()), "pts.kmz");
        assertTrue(KmlUtils.exportKML(kmz.getPath(), projectPoints(project)));

        ZipFile zip = new ZipFile(kmz);
        // A .kmz path gives a zip archive whose KML is stored as the entry doc.kml.
        assertTrue(zip.getEntry("doc.kml") != null);
        zip.close();
        // The archive is imported back into the same project, into the stakeout table.
        assertTrue(KmlUtils.importKml_Point(project, kmz.getPath(), 1));   // 1 = stakeout points
        PointLoftPointDao dao = new PointLoftPointDao(project.getProjectName());
        assertEquals(2, dao.queryAllData().size());
        assertEquals(TestProjects.N_30, dao.queryByPointName("P1").getN(), 0.001);
    }

    @Test
    public void badKmlImportsNothing() throws Exception {
        Project project = TestProjects.createProject("kmlbad");
        File dir = TBDUtils.getProjectExportDirectory(project.getProjectName());
        File broken = new File(dir, "broken.kml");
        // This KML is cut off before its closing tags, so it is not well-formed XML.
        Files.write(broken.toPath(), "<kml><Document><Placemark><name>A</name>".getBytes("UTF-8"));

        assertFalse(KmlUtils.importKml_Point(project, new File(dir, "absent.kml").getPath(), 0));
        assertFalse(KmlUtils.importKml_Point(project, broken.getPath(), 0));
        // Neither failed import stored any point.
        assertEquals(0, new PointControlPointDao(project.getProjectName()).queryAllData().size());
    }

    @Test
    public void htmlReportListsThePoints() throws Exception {
        Project project = TestProjects.createProject("html");
        File html = new File(TBDUtils.getProjectExportDirectory(project.getProjectName()), "pts.html");

        assertTrue(HtmlUtils.exportHTML(context, html.getPath(), projectPoints(project), project));

        String text = textOf(html);
        assertTrue(text, text.contains("Name P1 PointType Detail point Code TREE N 3320113.398 E 500000.0 H 38.3234"));
        assertTrue(text, text.contains("Solve Status FIX"));
        // Whole degrees print as 30:00:00.00000, in degrees:minutes:seconds form.
        assertTrue(text, text.contains("B 30:00:00.00000 L 117:00:00.00000 H 40.1234"));
        assertTrue(text, text.contains("PointType Control point Code CTRL"));
        // 0.123456789 × 60 = 7.40740734 minutes, and 0.40740734 × 60 = 24.44444 seconds, which
        // gives 30:07:24.44444.
        assertTrue(text, text.contains("B 30:07:24.44444 L -117:30:00.00000 H 25.5"));   // 30.123456789, -117.5
    }

    @Test
    public void controlPointReportShowsEachEpochsDeviationFromTheMean() throws Exception {
        Project project = TestProjects.createProject("ctrl");
        // The mean is at N 1000, E 2000, H 30. Each epoch below is offset from it by one row of d.
        PointSurveyPoint mean = TestProjects.surveyPoint("C1", "CP", 30.123456789, 117.5, 40.1234, 1000, 2000, 30);
        mean.setAntHeight(1.8f);
        mean.setSurveyMethod("Pole");
        List<PointSurveyPoint> epochs = new ArrayList<>();
        // The third row's height is lowered by 0.2 to go with the 2.0 m antenna set below.
        double[][] d = {{0.012, -0.008, 0.020}, {-0.005, 0.015, -0.031}, {0.001, 0.002, 0.003 - 0.2}};
        for (double[] di : d) {
            PointSurveyPoint e = TestProjects.surveyPoint("C1", "CP", 30.123456789, 117.5, 40.1234,
                    1000 + di[0], 2000 + di[1], 30 + di[2]);
            e.setAntHeight(1.8f);
            e.setRefBaseName("Base_0");
            e.setRefBaseLat(30.0);
            e.setRefBaseLon(117.0);
            e.setRefBaseAlt(50.0);
            epochs.add(e);
        }
        epochs.get(2).setAntHeight(2.0f);   // 0.2 m longer pole: same antenna phase centre height + 0.003
        File html = new File(TBDUtils.getProjectExportDirectory(project.getProjectName()), "C1.html");

        assertTrue(HtmlUtils.exportControlHTML(context, html.getPath(), mean, epochs, project));

        String text = textOf(html);
        assertTrue(text, text.contains("Base name Base_0"));
        // The expected text is a prefix of the N_30 value used elsewhere, so any further digits
        // still match.
        assertTrue(text, text.contains("North 3320113.39"));   // the base 30N 117E on the project grid
        assertTrue(text, text.contains("North East Height 1000.0 2000.0 30.0"));
        assertTrue(text, text.contains("Latitude Longitude Ellipsoidal height 30.123456789 117.5 40.1234"));
        assertTrue(text, text.contains("1 0.012 -0.008 0.020 2 -0.005 0.015 -0.031 3 0.001 0.002 0.003"));
        // Each maximum is the value with the largest absolute size, and it keeps its sign: 0.012
        // for dN, 0.015 for dE and -0.031 for dH.
        assertTrue(text, text.contains("Max dN (m) 0.012 Max dE (m) 0.015 Max dH (m) -0.031"));
    }

    /** The report as a reader sees it: tags dropped, white space collapsed. */
    private static String textOf(File html) throws Exception {
        // The replacement turns each tag into a space and then collapses runs of white space, so
        // the expected phrases only need the cells' order.
        return read(html).replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ");
    }

    @Test
    public void xmlExportHoldsTheSurveyPointsAsGnssSites() throws Exception {
        Project project = TestProjects.createProject("xml");
        List<AbstractPoint> pts = projectPoints(project);
        File xml = new File(TBDUtils.getProjectExportDirectory(project.getProjectName()), "pts.xml");

        assertTrue(XmlUtils.exportXML(context, xml.getPath(), pts, project));

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
        NodeList sites = doc.getElementsByTagName("Site");
        // Only the survey point becomes a Site, and the control point is left out.
        assertEquals(1, sites.getLength());   // the control point is no GNSS site
        Element site = (Element) sites.item(0);
        assertEquals("P1", site.getAttribute("Id"));
        assertEquals("TREE", site.getAttribute("Code"));
        // This id is expected for the FIX solution set in projectPoints.
        assertEquals("138", site.getAttribute("OnPozId"));   // fixed solution
        Element pos = (Element) site.getElementsByTagName("Position").item(0);
        // The latitude is printed with nine decimal places.
        assertEquals("30.000000000", pos.getAttribute("Latitude"));
        assertEquals("117.000000000", pos.getAttribute("Longitude"));
        // The height attribute is the ellipsoidal 40.1234.
        assertEquals("40.1234", pos.getAttribute("Height"));
        Element endTime = (Element) site.getElementsByTagName("EndTime").item(0);
        assertEquals("2295", endTime.getAttribute("GPSWeek"));
        assertEquals("129618", endTime.getAttribute("GPSSecond"));
        assertEquals("129613", ((Element) site.getElementsByTagName("StartTime").item(0)).getAttribute("GPSSecond"));
    }
}
