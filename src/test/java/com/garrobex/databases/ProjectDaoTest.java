package com.garrobex.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrobex.TestStorage;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.utils.TBDUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The project registry (TbProject in Projects/project) as ProjectManageActivity, TBDActivity and the base-shift screens use it. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDaoTest {

    @Before
    public void setUp() throws Exception {
        TestStorage.fresh();
    }

    private static List<String> names(List<Project> projects) {
        List<String> names = new ArrayList<>();
        for (Project p : projects) {
            names.add(p.getProjectName());
        }
        return names;
    }

    @Test
    public void createListOpenAndDeleteProjects() {
        ProjectDao dao = new ProjectDao();
        assertTrue(dao.QueryAllDataByUpdateTime().isEmpty());   // no registry table yet
        assertNull(dao.QueryDataByID("Bridge"));

        CoordinateSystemDatum datum = new CoordinateSystemDatum();
        // Created at 1000 ms, with no update time set yet.
        Project bridge = new Project("Bridge", "alice", datum, "", new Date(1000L));
        assertTrue(dao.CreateOrUpdateData(bridge));
        assertTrue(dao.CreateOrUpdateData(new Project("Road", "bob", datum, "", new Date(2000L))));
        // Creates each project's database and folder. IsProjectExist and deleteDB below depend on
        // them.
        DataBaseHelper.GetProjectInfoDb("Bridge");
        DataBaseHelper.GetProjectInfoDb("Road");

        // never changed: newest created first
        assertEquals(Arrays.asList("Road", "Bridge"), names(dao.QueryAllDataByUpdateTime()));
        // a changed project (PtCorrectResultActivity: setUpdateTime + save under its name) comes first, not twice
        bridge.setUpdateTime(new Date(3000L));
        // Stored again under the same name: the row is replaced, and its update time of 3000 puts
        // it ahead of Road (2000).
        assertTrue(dao.CreateOrUpdateData(bridge));
        assertEquals(Arrays.asList("Bridge", "Road"), names(dao.QueryAllDataByUpdateTime()));

        Project road = dao.QueryDataByID("Road");
        assertEquals("bob", road.getCreater());
        assertEquals(2000L, road.getCreateTime().getTime());
        // The datum is kept as its Gson text.
        assertEquals(datum.toGson(), road.getCoordinateSystemDatumText());
        assertTrue(TBDUtils.IsProjectExist("Road"));

        // ProjectManageActivity delete: registry row, then the project folder
        File bridgeDir = new File(TBDUtils.getProjectsRootDirectory(), "Bridge");
        assertTrue(new File(bridgeDir, "Bridge.tw").exists());
        assertTrue(dao.DeleteDataByIDs(Collections.singletonList("Bridge")));
        DataBaseHelper.deleteDB(bridgeDir.getPath(), "Bridge");
        assertEquals(Collections.singletonList("Road"), names(dao.QueryAllDataByUpdateTime()));
        assertNull(dao.QueryDataByID("Bridge"));
        // deleteDB removes the whole project folder, not just the .tw file.
        assertFalse(bridgeDir.exists());
    }

    @Test
    public void baseStationInfoIsKeptWithTheProject() {
        ProjectDao dao = new ProjectDao();
        Project p = new Project("Dam", "carol", new CoordinateSystemDatum(), "", new Date(1000L));
        // A new project starts with the base name Base_0.
        assertEquals("Base_0", p.getRefBaseName());
        // TBDActivity.createRefBasePoint: base position rounded to 9 decimals (lat/lon) and 4 (height)
        p.setRefBaseInfo("Tom's base", new Position3d(31.1234567891234, 121.9876543216, 12.34567));
        p.setRefBaseAntHGT(1.8);
        assertTrue(dao.CreateOrUpdateData(p));

        // Both read paths (by name and the ordered list) must return the same base data.
        for (Project read : Arrays.asList(dao.QueryDataByID("Dam"), dao.QueryAllDataByUpdateTime().get(0))) {
            assertEquals("Tom's base", read.getRefBaseName());
            assertEquals(31.123456789, read.getRefBaseLat(), 0);
            assertEquals(121.987654322, read.getRefBaseLon(), 0);
            assertEquals(12.3457, read.getRefBaseAlt(), 0);
            assertEquals(1.8, read.getRefBaseAntHGT(), 0);
        }
        assertTrue(dao.IsRefBaseNameExist("Tom's base"));
        // After the rename, Base_0 is no longer a base name of any project.
        assertFalse(dao.IsRefBaseNameExist("Base_0"));
    }

    @Test
    public void baseShiftIsTheBaseStationPointOfTheProject() {
        Project p = new Project("Port", "dan", new CoordinateSystemDatum(), "", new Date(1000L));
        // no base station point yet: no shift
        p.UpdateBaseShiftPt();
        assertFalse(p.IsNeedBaseShift());

        // a point of another type under the base name carries no shift
        PointSurveyPointDao points = new PointSurveyPointDao("Port");
        // The shift is read from the N/E/H fields, not from the BLH position.
        PointSurveyPoint base = new PointSurveyPoint("Base_0", "", new Position3d(31, 121, 10), CoordType.CT_BLH, PointType.PT_SBD);
        base.setN(0.012);
        base.setE(-0.034);
        base.setH(0.05);
        points.addUpdateSurveyPoint(base);
        p.UpdateBaseShiftPt();
        assertFalse(p.IsNeedBaseShift());

        // BaseShiftParaFragment stores the shift as N/E/H of the base station point (type PT_JZD)
        base.setPointType(PointType.PT_JZD.getIndexId());
        points.addUpdateSurveyPoint(base);
        p.UpdateBaseShiftPt();
        assertTrue(p.IsNeedBaseShift());
        PointSurveyPoint shift = p.GetBaseShift();
        assertEquals(0.012, shift.getNshift(), 0);
        assertEquals(-0.034, shift.getEShift(), 0);
        assertEquals(0.05, shift.getHShift(), 0);
    }
}
