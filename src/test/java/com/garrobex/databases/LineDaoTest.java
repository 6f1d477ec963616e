package com.garrobex.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrobex.TestStorage;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Survey lines (TbConnectLine) and stakeout lines (TbStraightLine) as the line screens store and find them. */
@RunWith(RobolectricTestRunner.class)
public class LineDaoTest {

    // plane points: A-B is a 3-4-5 triangle side, B-C runs 6 m east
    private static final PointSurveyPoint A = point("A", 0, 0);
    /**
     * Coordinates are (N, E). A–B is 5 m, B–C is 6 m, and A to C is the straight line sqrt(109) ≈
     * 10.44 m.
     */
    private static final PointSurveyPoint B = point("B", 3, 4);
    private static final PointSurveyPoint C = point("C", 3, 10);
    private static final double AC = Math.sqrt(3 * 3 + 10 * 10);

    @Before
    public void setUp() throws Exception {
        TestStorage.fresh();
    }

    private static PointSurveyPoint point(String name, double n, double e) {
        // All points share height 5, so line lengths equal the plane distances.
        return new PointSurveyPoint(name, "", new Position3d(n, e, 5), CoordType.CT_NEH, PointType.PT_SBD);
    }

    private static List<String> pointNames(LineSurveyLine line) {
        List<String> names = new ArrayList<>();
        // The points of a survey line are kept as Gson in its parameter, in their order along the
        // line.
        for (LineSurveyLine.Para.Point p : LineSurveyLine.Para.fromGson(line.getParameter()).arrayPoint) {
            names.add(p.sName);
        }
        return names;
    }

    private static List<String> lineNames(List<? extends AbstractLine> lines) {
        List<String> names = new ArrayList<>();
        for (AbstractLine l : lines) {
            names.add(l.getLineName());
        }
        return names;
    }

    @Test
    public void surveyLineIsBuiltPointByPoint() {
        LineSurveyLineDao dao = new LineSurveyLineDao("Site");
        assertTrue(dao.queryAllSurveyLine().isEmpty());
        assertNull(dao.querySurveyLineByLineName("Line0"));

        // AddEditSurveyLineActivity / DrawingSurveyFragment: points appended, or inserted at the selected row
        assertTrue(dao.addPointForLine("Line0", "fence", A, -1));
        assertTrue(dao.addPointForLine("Line0", "fence", C, -1));
        // With only A and C, the length is the straight distance sqrt(109).
        assertEquals(AC, dao.querySurveyLineByLineName("Line0").getLength(), 1e-9);
        // Index 1 inserts B between A and C.
        assertTrue(dao.addPointForLine("Line0", "fence", B, 1));
        assertFalse(dao.addPointForLine("Line0", "fence", B, -1));   // a point is on a line once
        LineSurveyLine line = dao.querySurveyLineByLineName("Line0");
        assertEquals(Arrays.asList("A", "B", "C"), pointNames(line));
        // The length is recomputed after the insert: 5 + 6 = 11 instead of 10.44.
        assertEquals(5 + 6, line.getLength(), 1e-9);
        assertEquals("fence", line.getCode());
        assertTrue(dao.isHaveLineName("Line0"));
        // Line0 is taken, so the next offered name is Line1.
        assertEquals("Line1", dao.GenerateLineName());

        // ConnectLineDBFragment filter: name part, first/last point, length span (-1: any)
        assertEquals(Collections.singletonList("Line0"), lineNames(dao.querySurveyLineByTerm("ine", "A", "C", -1, -1)));
        // B is not the first point, and A (next line) is not the last, so neither matches. Null or
        // "" skips a filter.
        assertTrue(dao.querySurveyLineByTerm("", "B", null, -1, -1).isEmpty());
        assertTrue(dao.querySurveyLineByTerm("", null, "A", -1, -1).isEmpty());
        // A length of 11 lies in [10, 12] but not in [0, 10].
        assertEquals(Collections.singletonList("Line0"), lineNames(dao.querySurveyLineByTerm(null, null, null, 10, 12)));
        assertTrue(dao.querySurveyLineByTerm(null, null, null, 0, 10).isEmpty());

        assertTrue(dao.delPointsForLine("Line0", Collections.singletonList("B")));
        line = dao.querySurveyLineByLineName("Line0");
        assertEquals(Arrays.asList("A", "C"), pointNames(line));
        // Removing B brings the length back to sqrt(109).
        assertEquals(AC, line.getLength(), 1e-9);

        // The apostrophe checks that codes containing quotes are stored and matched.
        assertTrue(dao.updateLineCode("Line0", "Tom's wall"));
        assertTrue(dao.updateLineName("Line0", "Fence A"));
        assertNull(dao.querySurveyLineByLineName("Line0"));
        assertEquals("Tom's wall", dao.querySurveyLineByLineName("Fence A").getCode());
        assertEquals(Collections.singletonList("Tom's wall"), dao.GetCodeCollection());

        assertTrue(dao.delectSurveyLine(Collections.singletonList("Fence A")));
        assertTrue(dao.queryAllSurveyLine().isEmpty());
        // After the last line is deleted, Line0 is offered again.
        assertEquals("Line0", dao.GenerateLineName());
    }

    @Test
    public void stakeoutLinesStoredFoundRenamedAndDeleted() {
        LineStraightLineDao dao = new LineStraightLineDao("Site");
        assertTrue(dao.queryAllStraightLine().isEmpty());
        assertFalse(dao.isHaveLineName("S1"));

        // AddEditLineActivity, straight line (type 0) from a start and a stop point
        LineStraightLine.Para straight = new LineStraightLine.Para();
        straight.setStartPointName("A");
        straight.setStopPointName("B");
        // The stop point is given as B's coordinates (3, 4). For this type the length is set
        // directly, not computed.
        straight.setStopPointX(3);
        straight.setStopPointY(4);
        LineStraightLine s1 = new LineStraightLine();
        s1.setLineName("S1");
        s1.setType(0);
        s1.setWay(0);
        s1.setLength(5.0);
        s1.setDescribe("kerb");
        s1.setParameter(straight.toGson());
        assertTrue(dao.addOrUpdateStraightLien(s1));

        // AddEditLineActivity, polyline (type 1) point by point; interval and number 0 mean 1
        assertTrue(dao.addPointForLine("P1", 0, 0, 100, 0, A, -1));
        assertTrue(dao.addPointForLine("P1", 0, 0, 100, 0, C, -1));
        assertFalse(dao.addPointForLine("P1", 0, 0, 100, 0, C, -1));

        LineStraightLine read = dao.queryStraightLineByLineName("S1");
        assertEquals(0, read.getType());
        assertEquals(5.0, read.getLength(), 0);
        assertEquals("kerb", read.getDescribe());
        assertEquals("B", LineStraightLine.Para.fromGson(read.getParameter()).getStopPointName());
        LineStraightLine poly = dao.queryStraightLineByLineName("P1");
        assertEquals(1, poly.getType());
        // The polyline length is computed from its points: A to C, sqrt(109).
        assertEquals(AC, poly.getLength(), 1e-9);
        LineStraightLine.PolyLinePara para = LineStraightLine.PolyLinePara.fromGson(poly.getParameter());
        assertEquals(100, para.getStartPointMileage(), 0);
        assertEquals(1, para.getStakeoutInterval(), 0);
        assertEquals(1, para.getStakeNo());
        // Names come back in the order the lines were stored.
        assertEquals(Arrays.asList("S1", "P1"), dao.queryAllLineName());
        assertFalse(dao.isHaveLineName(dao.GenerateLineName()));   // the offered name is free

        // StakeoutLineDBFragment filter
        assertEquals(Collections.singletonList("S1"), lineNames(dao.queryStraightLineByTerm("S", null, null, -1, -1)));
        // Only P1 (≈ 10.44 m) lies in [10, 11]. S1 is 5 m.
        assertEquals(Collections.singletonList("P1"), lineNames(dao.queryStraightLineByTerm(null, null, null, 10, 11)));
        // P1 also starts at A but ends at C, so only S1 matches A…B.
        assertEquals(Collections.singletonList("S1"), lineNames(dao.queryStraightLineByTerm(null, "A", "B", -1, -1)));

        // AddEditLineActivity edit: polyline renamed with new stake settings
        assertTrue(dao.updateLineName("P1", "P2", 0, 0, 50, 0));
        assertFalse(dao.isHaveLineName("P1"));
        assertEquals(50, LineStraightLine.PolyLinePara.fromGson(dao.queryStraightLineByLineName("P2").getParameter())
                .getStartPointMileage(), 0);

        assertTrue(dao.delectStraightLine(Collections.singletonList("S1")));
        assertEquals(Collections.singletonList("P2"), dao.queryAllLineName());
    }
}
