/*
 * Tests the point tables of one project database through their DAOs: survey, control and stakeout
 * points are added, queried, filtered and deleted. setUp creates project "Site" and marks it open,
 * because GeneratePointName takes the next name from the prefix in the open project's survey
 * config. Points carry times built from T0, so the ordering and time-window checks depend on those
 * offsets. The last tests show how point names are scoped: one point per name in each table of
 * each project.
 */
package com.garrobex.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrobex.TestStorage;
import com.garrobex.config.ProjectConfig;
import com.garrobex.config.SurveyConfig;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The point tables of a project (Projects/<p>/<p>.tw) as the survey, stakeout and database screens use them. */
@RunWith(RobolectricTestRunner.class)
public class PointDaoTest {

    /**
     * This is a fixed epoch time in milliseconds; the points are spaced from it by multiples of
     * 60000 ms (one minute) or 1000 ms.
     */
    private static final long T0 = 1700000000000L;

    @Before
    public void setUp() throws Exception {
        TestStorage.fresh();
        // The database must exist before the project is opened and the survey config is read.
        DataBaseHelper.GetProjectInfoDb("Site");   // the project exists
        // ProjectManageActivity.openProject
        ProjectConfig.creatInist().setCurrentProjectName("Site");
        SurveyConfig.OpenPrjConfig("Site");
    }

    /**
     * The list keeps the query's order, so assertions on these names also check how the rows were
     * sorted.
     */
    private static List<String> names(List<? extends AbstractPoint> points) {
        List<String> names = new ArrayList<>();
        for (AbstractPoint p : points) {
            names.add(p.getPointName());
        }
        return names;
    }

    /**
     * Every survey point gets the same position and base position, so only the name, code, type,
     * base name and time set apart the rows in the filter tests.
     */
    private static PointSurveyPoint surveyPoint(String name, String code, PointType type, String base, long time) {
        PointSurveyPoint p = new PointSurveyPoint(name, code, new Position3d(31.5, 121.25, 8.5), CoordType.CT_BLH, type);
        p.setRefPos(base, new Position3d(31.4, 121.2, 9.0));
        p.setTime(new Date(time));
        return p;
    }

    @Test
    public void surveyPointsAddQueryAndDelete() {
        PointSurveyPointDao dao = new PointSurveyPointDao("Site");
        // a new project has no survey table yet
        assertTrue(dao.queryAllSurveyPoint().isEmpty());
        assertEquals(0, dao.getCount());
        assertTrue(dao.GetCodeCollection().isEmpty());
        assertNull(dao.querySurveyPointByPointName("PT1"));

        // TextSurveyFragment: name offered, point stored, the stored name becomes the prefix of the next one
        assertEquals("PT1", dao.GeneratePointName());
        // The name is still PT1 because the prefix does not change until it is set on the next
        // lines.
        PointSurveyPoint first = surveyPoint(dao.GeneratePointName(), "tree", PointType.PT_SBD, "Base_0", T0);
        first.setAntHeight(1.8f);
        assertTrue(dao.addUpdateSurveyPoint(first));
        SurveyConfig.creatInist().setPrefixName(first.getPointName());
        // The prefix is now PT1, so the next name is PT2.
        assertEquals("PT2", dao.GeneratePointName());
        // The code contains a single quote, which must survive both storing and filtering (see the
        // "Tom's" query).
        dao.addUpdateSurveyPoint(surveyPoint("PT2", "Tom's wall", PointType.PT_LXD, "Base_0", T0 + 60000));
        dao.addUpdateSurveyPoint(surveyPoint("PT3", "tree", PointType.PT_SBD, "VRS", T0 + 120000));
        // The base point is stored last but is the earliest in time, so it comes first in the
        // time-ordered list.
        dao.addUpdateSurveyPoint(surveyPoint("Base_0", "", PointType.PT_JZD, "", T0 - 60000));

        PointSurveyPoint read = dao.querySurveyPointByPointName("PT1");
        assertEquals("tree", read.getCode());
        assertEquals(PointType.PT_SBD, read.getPointEnumType());
        assertEquals(31.5, read.getLat84(), 0);
        assertEquals(121.25, read.getLon84(), 0);
        assertEquals(8.5, read.getHeight(), 0);
        assertEquals(T0, read.getTime().getTime());
        assertEquals(T0, read.getStartTime().getTime());   // start time defaults to the store time
        assertEquals(1.8f, read.getAntHeight(), 0);
        assertEquals("Base_0", read.getRefBaseName());

        assertEquals(4, dao.getCount());
        assertEquals(Arrays.asList("Base_0", "PT1", "PT2", "PT3"), names(dao.queryAllSurveyPoint()));   // by time
        assertEquals(Arrays.asList("PT1", "PT2", "PT3"), names(dao.queryAllSurveyPointExcludeJZD()));
        // Base_0's empty code is not in the collection, and "tree" appears once even though two
        // points use it.
        assertEquals(new HashSet<>(Arrays.asList("tree", "Tom's wall")), new HashSet<>(dao.GetCodeCollection()));

        // SurveyPointDatatbaseFragment filter: type, name part, code part, base station, time span
        assertEquals(Arrays.asList("PT1", "PT3"), names(dao.queryByTerm(-1, null, "tre", null, 0, 0)));
        assertEquals(Collections.singletonList("PT2"), names(dao.queryByTerm(-1, null, "Tom's", null, 0, 0)));
        // PT1 is also type SBD, but its name does not contain "3".
        assertEquals(Collections.singletonList("PT3"), names(dao.queryByTerm(PointType.PT_SBD.getIndexId(), "3", null, null, 0, 0)));
        // "Base" matches Base_0 as part of the name. PT3 is excluded because its base is VRS, and
        // Base_0 is excluded because its own base is empty.
        assertEquals(Arrays.asList("PT1", "PT2"), names(dao.queryByTerm(-1, "PT", null, "Base", 0, 0)));
        // The window runs from T0+1 to T0+60000. PT1 at T0 falls before it, and PT2 at exactly
        // T0+60000 is included, so the end is inclusive.
        assertEquals(Collections.singletonList("PT2"), names(dao.queryByTerm(-1, T0 + 1, T0 + 60000)));
        assertEquals(Collections.singletonList("Base_0"),
                names(dao.queryByTerm(PointType.PT_JZD.getIndexId(), null, null, null, 0L, 0L)));   // TBDActivity
        assertEquals(Arrays.asList("PT1", "PT2"), names(dao.QueryPointByBaseName("Base_0")));

        // Deletion takes point objects and removes them by their names.
        assertTrue(dao.deleteByPointName(Arrays.asList(read)));
        assertNull(dao.querySurveyPointByPointName("PT1"));
        assertFalse(dao.isHavePointName("PT1"));
        assertEquals(3, dao.getCount());
    }

    @Test
    public void controlAndStakeoutPointsAddQueryAndDelete() {
        PointControlPointDao control = new PointControlPointDao("Site");
        assertTrue(control.queryAllData().isEmpty());
        SurveyConfig.creatInist().setPrefixName("K7");
        // The control DAO uses the same survey prefix: K7 becomes K8.
        assertEquals("K8", control.GeneratePointName());

        // BasicImportFragment: a whole file in one go
        PointControlPoint k1 = new PointControlPoint("K1", "bm", new Position3d(3400000.123456, 500000.654321, 12.34567), CoordType.CT_NEH);
        k1.setTime(new Date(T0));
        PointControlPoint k2 = new PointControlPoint("K2", "", new Position3d(3400100, 500100, 13), CoordType.CT_NEH);
        k2.setTime(new Date(T0 + 1000));
        // Both points are stored in one call, as when a file is imported.
        assertTrue(control.addControlPoints(Arrays.asList(k1, k2)));
        PointControlPoint read = control.queryByPointName("K1");
        assertEquals(3400000.12346, read.getN(), 0);   // N/E kept to 5 decimals, h to 4
        assertEquals(500000.65432, read.getE(), 0);
        assertEquals(12.3457, read.getH(), 0);
        assertEquals(CoordType.CT_NEH, read.getCoordType());
        // K2's empty code is left out, as it was for the survey points.
        assertEquals(Collections.singletonList("bm"), control.GetCodeCollection());
        assertEquals(Collections.singletonList("K1"), names(control.queryByTerm("K", "bm", 0, 0)));
        // K1 at T0 is before the window start; K2 at T0+1000 sits on the inclusive end.
        assertEquals(Collections.singletonList("K2"), names(control.queryByTerm(T0 + 1, T0 + 1000)));
        assertTrue(control.deleteByPointName(Collections.singletonList(read)));
        assertEquals(Collections.singletonList("K2"), names(control.queryAllData()));

        PointLoftPointDao loft = new PointLoftPointDao("Site");
        PointLoftPoint f1 = new PointLoftPoint("F1", "pile", new Position3d(3400050, 500050, 12.5), CoordType.CT_NEH);
        assertTrue(loft.addUpdateLoftPoint(f1));
        // A new stakeout point is stored as not yet staked out.
        assertEquals(0, (int) loft.queryByPointName("F1").getIsStakeOut());
        // PointLoftMapFragment after staking the point out
        f1.setIsStakeOut(1);
        f1.stakeOutTimesAdd();
        // Storing under the same name replaces the row, so the table still holds one point (see
        // the get(0) below).
        loft.addUpdateLoftPoint(f1);
        PointLoftPoint staked = loft.queryAllData().get(0);
        assertEquals(1, (int) staked.getIsStakeOut());
        assertEquals(1, (int) staked.getStakeOutTimes());
        assertEquals(Collections.singletonList("F1"), loft.queryAllPointName());
        assertEquals(Collections.singletonList("F1"), names(loft.queryByTerm(null, "pil", 0, 0)));
        assertTrue(loft.deleteByPoint(Collections.singletonList(staked)));
        assertFalse(loft.isHavePointName("F1"));
    }

    @Test
    public void filteredPointsKeepTheirCoordinateType() {
        new PointControlPointDao("Site").addUpdateControlPoint(
                new PointControlPoint("K1", "bm", new Position3d(3400000, 500000, 12), CoordType.CT_NEH));
        // An anonymous subclass of the generic DAO that reads the control table by name, to test
        // the query that takes an element class.
        AbstractPointDao<PointControlPoint> dao = new AbstractPointDao<PointControlPoint>("Site") {
            @Override
            public String getTableName() {
                return "TbControlPoint";
            }
        };
        List<PointControlPoint> points = dao.queryByTerm("K1", "bm", 0, 0, PointControlPoint.class);
        assertEquals(Collections.singletonList("K1"), names(points));
        // A point rebuilt by the generic query keeps the NEH type it was stored with.
        assertEquals(CoordType.CT_NEH, points.get(0).getCoordType());
    }

    @Test
    public void aPointNameIsOnePointPerTableAndProject() {
        PointSurveyPointDao survey = new PointSurveyPointDao("Site");
        survey.addUpdateSurveyPoint(surveyPoint("P1", "old", PointType.PT_SBD, "", T0));
        // stored again under the same name: the point is replaced, not doubled
        survey.addUpdateSurveyPoint(surveyPoint("P1", "new", PointType.PT_SBD, "", T0));
        // The second store replaced the first, so the count stays at 1.
        assertEquals(1, survey.getCount());
        assertEquals("new", survey.querySurveyPointByPointName("P1").getCode());
        // the same name may stand in another table (AddEditLineActivity then asks which one)
        assertTrue(new PointControlPointDao("Site").addUpdateControlPoint(
                new PointControlPoint("P1", "", new Position3d(1, 2, 3), CoordType.CT_NEH)));
        // The control point with the same name does not change the survey table's count.
        assertEquals(1, new PointSurveyPointDao("Site").getCount());

        // another project has its own database
        PointSurveyPointDao other = new PointSurveyPointDao("Other");
        assertNull(other.querySurveyPointByPointName("P1"));
        assertEquals(0, other.getCount());
        // Opening "Other" leaves Site's stored point unchanged.
        assertEquals("new", new PointSurveyPointDao("Site").querySurveyPointByPointName("P1").getCode());
    }
}
