package com.garrobex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrobex.TestStorage;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.LineSurveyLineDao;
import com.garrobex.databases.PointControlPoint;
import com.garrobex.databases.PointControlPointDao;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.databases.Project;
import com.garrobex.dxf.bean.Arc;
import com.garrobex.dxf.bean.Circle;
import com.garrobex.dxf.bean.Face3D;
import com.garrobex.dxf.bean.Line;
import com.garrobex.dxf.bean.LwPolyLine;
import com.garrobex.dxf.bean.Point;
import com.garrobex.dxf.bean.PolyLine;
import com.garrobex.dxf.bean.Text;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.Position3d;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/** CAD base map read (BaseMapFragment) and DXF point export (Data export screen). */
@RunWith(RobolectricTestRunner.class)
public class DxfUtilsTest {

    private final ArrayList<Point> points = new ArrayList<>();
    private final ArrayList<Line> lines = new ArrayList<>();
    private final ArrayList<Arc> arcs = new ArrayList<>();
    private final ArrayList<Text> texts = new ArrayList<>();
    private final ArrayList<PolyLine> polylines = new ArrayList<>();
    private final ArrayList<LwPolyLine> lwpolylines = new ArrayList<>();
    private final ArrayList<Circle> circles = new ArrayList<>();
    private final ArrayList<Face3D> faces = new ArrayList<>();

    private static final String TABLES_WITH_LAYERS = "0\nSECTION\n2\nTABLES\n"
            + "0\nTABLE\n2\nLAYER\n70\n2\n"
            + "0\nLAYER\n2\nPTS\n70\n0\n62\n1\n6\nCONTINUOUS\n"
            + "0\nLAYER\n2\nOFF\n70\n0\n62\n-3\n6\nCONTINUOUS\n"   // negative colour: layer switched off
            + "0\nENDTAB\n0\nENDSEC\n";

    private static final String ENTITIES = "0\nSECTION\n2\nENTITIES\n"
            + "0\nPOINT\n8\nPTS\n10\n500100.5\n20\n3320200.25\n30\n12.5\n"
            + "0\nLINE\n8\nPTS\n10\n500000.0\n20\n3320000.0\n30\n0.0\n11\n500010.0\n21\n3320020.0\n31\n0.0\n"
            + "0\nLWPOLYLINE\n8\nPTS\n90\n3\n70\n1\n"
            + "10\n1.0\n20\n2.0\n10\n3.0\n20\n4.0\n42\n0.5\n10\n5.0\n20\n6.0\n"
            + "0\nTEXT\n8\nPTS\n10\n500100.5\n20\n3320200.25\n40\n2.5\n1\nBM-7\n50\n90\n"
            + "0\nPOINT\n8\nOFF\n10\n1.0\n20\n1.0\n30\n1.0\n"
            + "0\nENDSEC\n0\nEOF\n";

    private String read(File file) {
        DxfUtils.getPointLineFromFile(file.getPath(), points, lines, arcs, texts, polylines, lwpolylines, circles, faces);
        return points.size() + " points, " + lines.size() + " lines, " + lwpolylines.size() + " lwpolylines, "
                + texts.size() + " texts, " + polylines.size() + " polylines";
    }

    private static File write(String name, String text) throws Exception {
        TestProjects.initStorage();
        File file = new File(TBDUtils.getMapsDirectory(), name);
        Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        w.write(text);
        w.close();
        return file;
    }

    @Before
    public void setUp() throws Exception {
        TestStorage.fresh();
    }

    @Test
    public void baseMapDxfIsReadWithLayersSwitchedOffLeftOut() throws Exception {
        File file = write("site.dxf", "0\nSECTION\n2\nHEADER\n9\n$ACADVER\n1\nAC1009\n0\nENDSEC\n"
                + TABLES_WITH_LAYERS + ENTITIES);
        points.add(new Point());   // the lists are filled afresh
        texts.add(new Text());

        assertEquals("1 points, 1 lines, 1 lwpolylines, 1 texts, 0 polylines", read(file));

        Point p = points.get(0);
        assertEquals("site_0", p.name);       // file name + index, the layer is the code
        assertEquals("PTS", p.code);
        assertEquals(500100.5, p.PointX, 1e-9);
        assertEquals(3320200.25, p.PointY, 1e-9);
        assertEquals(12.5, p.PointZ, 1e-9);

        Line l = lines.get(0);
        assertEquals(500000.0, Double.parseDouble(l.StartX), 1e-9);
        assertEquals(3320020.0, Double.parseDouble(l.EndY), 1e-9);

        LwPolyLine lw = lwpolylines.get(0);
        assertEquals(3, lw.PointCount);
        assertEquals(1, lw.Flag);   // closed
        assertEquals(5.0, lw.pointx[2], 1e-9);
        assertEquals(6.0, lw.pointy[2], 1e-9);
        assertEquals(0.5, lw.bulges[1], 1e-9);

        Text t = texts.get(0);
        assertEquals("BM-7", t.Value);
        assertEquals(2.5, t.Height, 1e-9);
        assertEquals(Math.PI / 2, t.rotate, 1e-12);   // degrees in the file, radians for drawing
    }

    @Test
    public void exportedPointsAndSurveyLineReadBack() throws Exception {
        Project project = TestProjects.createProject("dxfexp");
        PointSurveyPointDao surveyDao = new PointSurveyPointDao(project.getProjectName());
        PointSurveyPoint p1 = TestProjects.surveyPoint("测点1", "树", 30, 117, 40, 3320113.398, 500000.0, 12.345);
        PointSurveyPoint p2 = TestProjects.surveyPoint("P2", "", 30.0001, 117.0001, 40, 3320124.483, 500009.648, 12.0);
        p2.setTime(new java.sql.Date(p1.getTime().getTime() + 1000));
        surveyDao.addUpdateSurveyPoint(p1);
        surveyDao.addUpdateSurveyPoint(p2);
        PointControlPointDao controlDao = new PointControlPointDao(project.getProjectName());
        controlDao.addUpdateControlPoint(new PointControlPoint("K1", "CTRL",
                new Position3d(3320000.0, 499900.0, 10.0), CoordType.CT_NEH));
        LineSurveyLineDao lineDao = new LineSurveyLineDao(project.getProjectName());
        lineDao.addPointForLine("L1", "ROAD", surveyDao.querySurveyPointByPointName("测点1"), -1);
        lineDao.addPointForLine("L1", "ROAD", surveyDao.querySurveyPointByPointName("P2"), -1);

        List<AbstractPoint> pts = new ArrayList<>();   // as OtherExportFragment gathers them
        pts.addAll(surveyDao.queryAllSurveyPoint());
        pts.addAll(controlDao.queryAllData());
        File file = new File(TBDUtils.getProjectExportDirectory(project.getProjectName()), "pts.dxf");
        assertTrue(DxfUtils.exportPoint(file.getPath(), pts, lineDao.queryAllSurveyLine(), 1));   // 1 = metres

        assertEquals("3 points, 0 lines, 0 lwpolylines, 3 texts, 1 polylines", read(file));
        // DXF X = E, Y = N, Z = H; layer = code ("0" when empty); point names are the TEXT labels
        assertPoint(points.get(0), "树", 500000.0, 3320113.398, 12.345);
        assertPoint(points.get(1), "0", 500009.648, 3320124.483, 12.0);
        assertPoint(points.get(2), "CTRL", 499900.0, 3320000.0, 10.0);
        assertEquals("测点1", texts.get(0).Value);   // UTF-8 code page honoured
        assertEquals("K1", texts.get(2).Value);
        assertEquals(500000.0, texts.get(0).PointX, 1e-6);
        assertEquals(3320113.398, texts.get(0).PointY, 1e-6);

        PolyLine line = polylines.get(0);
        assertEquals("ROAD", line.LName);
        assertEquals(2, line.pointList.size());
        assertEquals(500009.648, line.pointList.get(1).PointX, 1e-6);
        assertEquals(3320124.483, line.pointList.get(1).PointY, 1e-6);
    }

    @Test
    public void drawingCodePageNameGivesTheTextEncoding() throws Exception {
        TestProjects.initStorage();
        File file = new File(TBDUtils.getMapsDirectory(), "gbk.dxf");
        Writer w = new OutputStreamWriter(new FileOutputStream(file), "GBK");
        w.write("0\nSECTION\n2\nHEADER\n9\n$DWGCODEPAGE\n3\nANSI_936\n0\nENDSEC\n" + ENTITIES.replace("BM-7", "测点1"));
        w.close();

        assertEquals("2 points, 1 lines, 1 lwpolylines, 1 texts, 0 polylines", read(file));
        assertEquals("测点1", texts.get(0).Value);
    }

    private static void assertPoint(Point p, String layer, double x, double y, double z) {
        assertEquals(layer, p.code);
        assertEquals(x, p.PointX, 1e-6);
        assertEquals(y, p.PointY, 1e-6);
        assertEquals(z, p.PointZ, 1e-6);
    }

    @Test
    public void dxfWithoutLayerTableStillGivesItsEntities() throws Exception {
        File file = write("nolayer.dxf", "0\nSECTION\n2\nTABLES\n0\nTABLE\n2\nLTYPE\n70\n0\n0\nENDTAB\n0\nENDSEC\n"
                + ENTITIES);

        assertEquals("2 points, 1 lines, 1 lwpolylines, 1 texts, 0 polylines", read(file));   // no layer is off
    }

    @Test
    public void missingEmptyOrTruncatedFilesGiveNoEntitiesAndNoCrash() throws Exception {
        TestProjects.initStorage();
        points.add(new Point());
        assertEquals("0 points, 0 lines, 0 lwpolylines, 0 texts, 0 polylines",
                read(new File(TBDUtils.getMapsDirectory(), "absent.dxf")));

        assertEquals("0 points, 0 lines, 0 lwpolylines, 0 texts, 0 polylines", read(write("empty.dxf", "")));

        // cut off inside the layer table (an interrupted copy)
        assertEquals("0 points, 0 lines, 0 lwpolylines, 0 texts, 0 polylines",
                read(write("cut.dxf", "0\nSECTION\n2\nTABLES\n0\nTABLE\n2\nLAYER\n70\n2\n0\nLAYER\n2\nPTS\n")));
    }
}
