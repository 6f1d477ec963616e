/*
 * Checks what DBUpgrade does to the databases an older version left behind. It covers seeding the
 * registry from the project asset, the version row in TbDBVersion, replacing the predefined
 * systems, and the antenna list read through AntennaDao. Other tests build tables in the old
 * layout with raw SQL. They then run the upgrade steps and read the rows back through the current
 * DAOs to show that old rows are readable and new rows can be written. The default time zone is
 * saved before each test and restored after it, because one test sets UTC to fix the time
 * conversion.
 */
package com.garrobex.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.garrobex.TestStorage;
import com.garrobex.constants.PointType;
import com.garrobex.utils.TBDUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * Seeding the registry from assets/project and upgrading the databases an older version left
 * (DBUpgrade steps, as TBDActivity/ProjectManageActivity create it), and the seeded antennas read through AntennaDao.
 * Expected seed values are those of the asset database (TbDBVersion 1/20181031, 11 predefined systems, 6 antennas).
 */
@RunWith(RobolectricTestRunner.class)
public class DBUpgradeTest {

    /**
     * Milliseconds in one hour, used for the 8-hour shift the time upgrade applies.
     */
    private static final long HOUR = 3600000L;
    /**
     * The default zone saved in setUp, so that tearDown can undo the UTC set by the time test.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        TestStorage.fresh();
        zone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static List<String> names(List<PreDefCoordSys> list) {
        List<String> names = new ArrayList<>();
        for (PreDefCoordSys cs : list) {
            names.add(cs.GetCoordSysName());
        }
        return names;
    }

    /**
     * Reads TbDBVersion, requires exactly one row and returns its Version column. The cursor is
     * closed before returning.
     */
    private static int version() throws DbException {
        Cursor c = DataBaseHelper.GetProjectDb().execQuery("select Version, Date from TbDBVersion");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        int v = c.getInt(0);
        c.close();
        return v;
    }

    @Test
    public void registryIsSeededAndVersionedFromTheAsset() throws Exception {
        // CreateInist leaves a plain file named project in the storage directory, as the next
        // assertion requires.
        DBUpgrade up = DBUpgrade.CreateInist(RuntimeEnvironment.getApplication());
        assertTrue(new File(TBDUtils.getFileStorageDirectory(), "project").isFile());

        assertTrue(up.IsDBNeedUpgrade());   // registry without a version
        assertTrue(up.UpgradeDBVersion());
        assertEquals(1, version());
        assertFalse(up.IsDBNeedUpgrade());
        // a registry an older version left
        DataBaseHelper.GetProjectDb().execNonQuery("update TbDBVersion set Version = 0");
        // Setting miDbVersion to -1 clears the cached version, so IsDBNeedUpgrade reads the table
        // again and caches 0.
        DBUpgrade.miDbVersion = -1;
        assertTrue(up.IsDBNeedUpgrade());
        assertEquals(0, DBUpgrade.miDbVersion);

        up.UpgradePreDefSys();
        up.UpgradePreDefSys();   // a second run replaces, does not add
        PreDefCoordSysDao cs = new PreDefCoordSysDao(false);
        // Still 11 rows after two runs, so the second run replaced the rows instead of adding
        // them.
        assertEquals(11, cs.QueryAllData().size());
        // Both lists are compared with their order, so the query must return them in this order.
        assertEquals(Arrays.asList("Germany", "United Kingdom"), cs.QueryCountryByContinent("Europe"));
        assertEquals(Arrays.asList("CGCS2000 3-degree GK CM 114E", "CGCS2000 3-degree GK CM 117E", "WGS84 UTM zone 50N"),
                names(cs.QueryCoordSysbyCountry("China")));

        up.UpdateAntInfo();
        AntennaDao antennas = new AntennaDao();   // AntennaManageActivity reads the registry
        assertEquals(7, antennas.QueryAllData().size());   // with OSCAR, the NEORTK2's own antenna
        Antenna choke = antennas.QueryDataByID("Choke ring antenna");
        // The floats are compared with delta 0, so each value must come back as the same float.
        assertEquals(0.19f, choke.getAntRadius(), 0);
        assertEquals(0.11f, choke.getAntCenter(), 0);
        assertEquals(0.055f, choke.getAntBottomHeight(), 0);
        // a user antenna and a delete go to the registry, the seed copy stays as it was
        assertTrue(antennas.CreateOrUpdateData(new Antenna("My pole", 0.08f, 0.06f, 0.03f)));
        assertTrue(antennas.DeleteDataByIDs(Arrays.asList("Helix antenna")));
        assertFalse(antennas.isHaveAnt("Helix antenna"));
        assertTrue(antennas.isHaveAnt("My pole"));
        // AntennaDao(true) reads the copy that the add and delete above must leave untouched.
        assertEquals(7, new AntennaDao(true).QueryAllData().size());
    }

    @Test
    public void olderProjectRegistryGetsTheNewColumns() throws Exception {
        // TbProject as written before UpdateTime and RefBaseAntHGT existed
        DbManager registry = DataBaseHelper.GetProjectDb();
        // Column layout from before UpdateTime and RefBaseAntHGT existed.
        registry.execNonQuery("create table TbProject (ProjectName TEXT PRIMARY KEY NOT NULL UNIQUE, Creator TEXT,"
                + " CoordSystem TEXT, LayerTemplate TEXT, DateTime INTEGER, RefBaseName TEXT, RefBaseLat REAL,"
                + " RefBaseLon REAL, RefBaseAlt REAL)");
        registry.execNonQuery("insert into TbProject (ProjectName, Creator, DateTime, RefBaseName) values ('Old', 'eve', 1000, 'Base_0')");
        ProjectDao dao = new ProjectDao();
        // Before the upgrade, the query by UpdateTime returns an empty list rather than throwing.
        assertTrue(dao.QueryAllDataByUpdateTime().isEmpty());   // the list cannot be read yet

        // UpdateProjectInfo adds the missing columns, after which the old row is listed and can
        // take a RefBaseAntHGT value.
        DBUpgrade.CreateInist(RuntimeEnvironment.getApplication()).UpdateProjectInfo();
        Project old = dao.QueryAllDataByUpdateTime().get(0);
        assertEquals("eve", old.getCreater());
        old.setRefBaseAntHGT(1.5);
        assertTrue(dao.CreateOrUpdateData(old));
        assertEquals(1.5, dao.QueryDataByID("Old").getRefBaseAntHGT(), 0);
    }

    @Test
    public void olderProjectsGetTheNewColumnsAndUtcTimes() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));   // device zone UTC, configured zone the default +8 h
        // A millisecond timestamp written into both survey rows.
        long t = 1500000000000L;
        DbManager prj = DataBaseHelper.GetProjectInfoDb("Old");
        prj.execNonQuery("create table TbSurveyPoint (PointName TEXT PRIMARY KEY NOT NULL UNIQUE, Code TEXT, N REAL, E REAL,"
                + " H REAL, Lat84 REAL, Lon84 REAL, Height REAL, Time INTEGER, CoordinateType INTEGER, PointType INTEGER,"
                + " Solution INTEGER, PDOP REAL, HDOP REAL, VDOP REAL, HRMS REAL, VRMS REAL, AntHeight REAL, RefBaseName TEXT,"
                + " RefBaseLat REAL, RefBaseLon REAL, RefBaseAlt REAL)");
        // S1 is an ordinary survey point, and B1 below is a base point; only the first kind has
        // its time moved.
        prj.execNonQuery("insert into TbSurveyPoint (PointName, Code, Time, PointType) values ('S1', 'c', " + t + ", "
                + PointType.PT_SBD.getIndexId() + ")");
        prj.execNonQuery("insert into TbSurveyPoint (PointName, Code, Time, PointType) values ('B1', '', " + t + ", "
                + PointType.PT_JZD.getIndexId() + ")");
        prj.execNonQuery("create table TbLoftPoint (PointName TEXT PRIMARY KEY NOT NULL UNIQUE, Code TEXT, N REAL, E REAL,"
                + " H REAL, Lat84 REAL, Lon84 REAL, Height REAL, Time INTEGER, CoordinateType INTEGER, IsStakeOut INTEGER)");
        prj.execNonQuery("insert into TbLoftPoint (PointName, Code, Time, CoordinateType, IsStakeOut) values ('F1', '', 0, 1, 0)");

        // The upgrade steps run in this order, and each one must report success.
        DBUpgrade up = DBUpgrade.CreateInist(RuntimeEnvironment.getApplication());
        assertTrue(up.UpgradeSurveyPoint());
        assertTrue(up.UpgradeSurveyPoint2());
        assertTrue(up.UpgradeSurveyControl3());
        assertTrue(up.UpgradeSurveyControl4());
        assertTrue(up.UpdateSurveyLine());
        assertTrue(up.UpgradeSurveyPoint());   // run again: times are moved once only

        PointSurveyPointDao survey = new PointSurveyPointDao("Old");
        // With the device zone UTC and the configured zone 8 h ahead, the stored time moves back 8
        // × 3600000 = 28800000 ms.
        assertEquals(t - 8 * HOUR, survey.querySurveyPointByPointName("S1").getTime().getTime());
        assertEquals(t, survey.querySurveyPointByPointName("B1").getTime().getTime());   // base points keep theirs
        assertEquals(2, survey.queryAllSurveyPoint().size());   // the list reads the old rows
        // The old row with IsStakeOut 0 reads as zero stake-out times.
        assertEquals(0, (int) new PointLoftPointDao("Old").queryByPointName("F1").getStakeOutTimes());
        // the upgraded tables take new rows
        LineSurveyLineDao lines = new LineSurveyLineDao("Old");
        // The upgraded line table is empty, so the first generated name is Line0.
        assertEquals("Line0", lines.GenerateLineName());
        assertTrue(lines.addPointForLine("Line0", "", survey.querySurveyPointByPointName("S1"), -1));
        // Saving an existing point updates its row, so the count stays at 2.
        assertTrue(survey.addUpdateSurveyPoint(survey.querySurveyPointByPointName("S1")));
        assertEquals(2, survey.getCount());
    }
}
