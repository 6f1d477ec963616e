package com.garrobex.utils;

import com.garrobex.constants.CoordType;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.coordinate.NativeProjectionParam;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.databases.EllipsoidParam;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.Project;
import com.garrobex.databases.ProjectDao;

import org.robolectric.RuntimeEnvironment;

import java.sql.Date;

/**
 * Test fixtures: a project made as the app makes one (coordinate system datum -> Project -> ProjectDao),
 * on WGS84 with a transverse Mercator grid, central meridian 117E, false easting 500 km, scale 1.
 * On that grid the point 30N 117E has E = 500000 and N = the WGS84 meridian arc to 30N = 3320113.398 m
 * (numerical integration of a(1-e2)/(1-e2 sin^2)^1.5, independent of the app's projection code).
 */
final class TestProjects {
    static final double LAT_30 = 30.0;
    static final double LON_117 = 117.0;
    /**
     * E_117 equals the false easting because 117E is the central meridian.
     */
    static final double N_30 = 3320113.398;
    static final double E_117 = 500000.0;

    private TestProjects() {
    }

    /** Points the app's storage root at the test's app dir; call first in every test. */
    static void initStorage() {
        // The context is held in a static field; createProject calls this itself, so tests that
        // only need a project do not have to.
        TBDUtils.appContext = RuntimeEnvironment.getApplication();
    }

    static Project createProject(String name) {
        initStorage();
        CoordinateSystemDatum datum = new CoordinateSystemDatum();
        datum.setmDautmName("TM117");
        datum.setmEllipsoid(EllipsoidParam.WGS84);
        datum.setmProjetion(new NativeProjectionParam(ProjectionType.eTM, 0, 117, 0, 500000, 1, true, true));
        Project project = new Project(name, "tester", datum, "", new Date(System.currentTimeMillis()));
        ProjectDao dao = new ProjectDao();
        // A failed save throws at once instead of letting the test run against a missing project.
        if (!dao.CreateOrUpdateData(project)) {
            throw new IllegalStateException("project not saved");
        }
        // The project is returned as read back from the database, so tests work with the stored
        // state.
        return dao.QueryDataByID(name);
    }

    /** A surveyed point (RTK fixed) with its WGS84 and grid coordinates. */
    static PointSurveyPoint surveyPoint(String name, String code, double lat, double lon, double height,
                                        double n, double e, double h) {
        PointSurveyPoint pt = new PointSurveyPoint(name, code, new Position3d(lat, lon, height), CoordType.CT_BLH,
                PointType.PT_SBD);
        // The grid coordinates are stored as given, not derived from lat/lon, so callers must pass
        // matching values wherever a test compares them.
        pt.setN(n);
        pt.setE(e);
        pt.setH(h);
        return pt;
    }
}
