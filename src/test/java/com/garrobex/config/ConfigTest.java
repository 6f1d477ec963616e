/*
 * Tests that the app's settings persist across instances: each test changes values through one
 * config object and checks them through a new one, so every setter must write its file at once.
 * The fresh storage from setUp gives each test a new file, which explains the expected defaults.
 * Survey settings are read through the project that ProjectConfig marks as open, so the order of
 * setCurrentProjectName and OpenPrjConfig matters. The last two tests cover damaged files: a
 * truncated XML file and a single value that is not a number.
 */
package com.garrobex.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrobex.TestStorage;
import com.garrobex.constants.AntHeightType;
import com.garrobex.constants.BaseMapType;
import com.garrobex.constants.BoardType;
import com.garrobex.constants.CoordFormat;
import com.garrobex.constants.CoordOrder;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.LanguageType;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.NtripClientValue;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.io.StreamType;
import com.garrobex.utils.TBDUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

/** The settings files (Config/*.xml, Projects/<p>/SurveyConfig.xml) written by one instance and read by the next. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /**
     * Runs before every test, so each config object in a test starts from the defaults of a new
     * file.
     */
    @Before
    public void setUp() throws Exception {
        TestStorage.fresh();
    }

    @Test
    public void systemSettingsRoundTrip() {
        SystemConfig sys = new SystemConfig();
        assertEquals(LengthUnit.LU_M, sys.getLengthUnit());   // defaults of a new file
        // The zone time is held in minutes, so 480 is eight hours ahead of GMT.
        assertEquals(480, (int) sys.getZoneTime());
        assertEquals(AntHeightType.AHT_G, sys.getAntHeightType());
        assertEquals(0f, sys.getPoleHeight(), 0);

        assertTrue(sys.setLengthUnit(LengthUnit.LU_FEET));
        sys.setCoordFormat(CoordFormat.CF_DMS);
        sys.setCoordOrder(CoordOrder.CR_ENH);
        sys.setLanguageType(LanguageType.LT_GERMAN);
        sys.setZoneTime(330);
        sys.setAntHeight(1.85f);
        sys.setAntHeightType(AntHeightType.AHT_S);
        sys.setAntType("Choke ring antenna");
        sys.setNormallyOn(true);

        // A second instance is built only from the stored file, so these checks prove each setter
        // above was written out.
        SystemConfig read = new SystemConfig();
        assertEquals(LengthUnit.LU_FEET, read.getLengthUnit());
        assertEquals(CoordFormat.CF_DMS, read.getCoordFormat());
        assertEquals(CoordOrder.CR_ENH, read.getCoordOrder());
        assertEquals(LanguageType.LT_GERMAN, read.getLanguageType());
        // 330 minutes is 5 h 30 min, formatted with a two-digit hour and the minutes.
        assertEquals("GMT+05:30", read.getZoneTimeStr());
        assertEquals(1.85f, read.getAntHeight(), 0);
        assertEquals(1.85f, read.getPoleHeight(), 0);   // no pole height of its own: the antenna height
        assertEquals(AntHeightType.AHT_S, read.getAntHeightType());
        assertEquals("Choke ring antenna", read.getAntType());
        assertTrue(read.getNormallyOn());
        // The change goes through the older instance and is read by a new one, so any instance
        // writes the shared file.
        read.setZoneTime(-300);
        // -300 minutes is a whole number of hours, so the expected text has no minutes part.
        assertEquals("GMT-5", new SystemConfig().getZoneTimeStr());
        read.setZoneTime(0);
        // A zero offset is expected as the bare text with no sign or number.
        assertEquals("GMT", new SystemConfig().getZoneTimeStr());
    }

    @Test
    public void projectSettingsTieTheCadFileToItsProject() {
        ProjectConfig prj = new ProjectConfig();
        // No project has been opened yet, so the name with extension is empty rather than just the
        // extension.
        assertEquals("", prj.getCurrentProjectNameWithExtension());
        prj.setCurrentProjectName("Bridge");
        prj.setBaseMap(BaseMapType.BM_OFFLINE);
        prj.setBaseMapOffline("city.mbtiles");
        prj.setCadName("Building.dxf");
        prj.setCadType(1);

        ProjectConfig read = new ProjectConfig();
        // The stored name "Bridge" comes back with the ".tw" extension that the project database
        // files use.
        assertEquals("Bridge.tw", read.getCurrentProjectNameWithExtension());
        assertEquals(BaseMapType.BM_OFFLINE, read.getBaseMap());
        assertEquals("city.mbtiles", read.getBaseMapOffline());
        assertEquals(1, read.getCadType());
        // The test expects "Building.dxf" to be shortened to "Bu~ng".
        assertEquals("Bu~ng", read.getShortCadName());
        read.setCurrentProjectName("Road");   // the CAD file belongs to Bridge
        // After the open project changes, a new instance reports CAD type 0, which means the CAD
        // settings are kept only for the project they were set in.
        assertEquals(0, new ProjectConfig().getCadType());
    }

    @Test
    public void deviceAndNtripSettingsRoundTrip() {
        DataSourceConfig src = new DataSourceConfig();
        assertEquals(StreamType.USB, src.getStreamType());
        src.setStreamType(StreamType.BLUETOOTH);
        src.setBoardType(BoardType.UBLOX);
        src.setDeviceType(DeviceType.NEORTK2);
        // The device name and address are stored together: getBluetooth returns them joined by
        // "_", and getRealBTAdd returns only the address.
        assertTrue(src.setBluetooth("Rover_1", "00:11:22:33:44:55"));
        src.setStreamLat(31.123456789);
        src.setStreamLng(-121.5);
        src.setStreamHgt(12.25);
        src.setAutoConnect(true);

        DataSourceConfig read = new DataSourceConfig();
        assertEquals(StreamType.BLUETOOTH, read.getStreamType());
        assertEquals(BoardType.UBLOX, read.getBoardType());
        assertEquals(DeviceType.NEORTK2, read.getDeviceType());
        assertEquals("Rover_1_00:11:22:33:44:55", read.getBluetooth());
        assertEquals("00:11:22:33:44:55", read.getRealBTAdd());
        // The delta is 0, so the stored text must keep every digit of the coordinate.
        assertEquals(31.123456789, read.getStreamLat(), 0);
        assertEquals(-121.5, read.getStreamLng(), 0);
        assertEquals(12.25, read.getStreamHeight(), 0);
        assertTrue(read.getAutoConnect());

        // NtripSiteManagerActivity: read, change, write back
        NtripClientValue v = new NetworkConfig().GetNtripValue();
        // These are the defaults of a new network file.
        assertEquals("192.168.1.203", v.getHost());
        assertEquals(2101, v.getPort());
        // Each setter returns the value object, which lets the calls be chained. The password
        // contains &, < and >, which have special meaning in the XML these files use.
        v.setProtocolType(1).setEnableNtrip(true).setName("Home").setHost("caster.example.org").setPort(2102)
                .setUser("u1").setPassword("p&<1>").setMountpoint("RTCM32").setSendGGAInterval(10)
                .setNtripRepLocation(true).setNtripRepLat("31.5").setNtripRepLon("121.25");
        // A separate instance writes the value, and a third one reads it, so nothing is held in
        // memory between them.
        assertTrue(new NetworkConfig().SetNtripClient(v));
        NtripClientValue r = new NetworkConfig().GetNtripValue();
        assertEquals(1, r.GetProtocol());
        assertTrue(r.getEnableNtrip());
        assertEquals("Home", r.getName());
        assertEquals("caster.example.org", r.getHost());
        assertEquals(2102, r.getPort());
        assertEquals("u1", r.getUser());
        assertEquals("p&<1>", r.getPassword());
        assertEquals("RTCM32", r.getMountpoint());
        assertEquals(10, r.GetGGAInterval());
        // setNtripRepLocation(true) is read back through getIsUseManual.
        assertTrue(r.getIsUseManual());
        assertEquals("31.5", r.getNtripRepLat());
        assertEquals("121.25", r.getNtripRepLon());
    }

    @Test
    public void ntripProtocolIsTheStoredProtocolType() {
        NetworkConfig net = new NetworkConfig();
        assertTrue(net.IsNtripProtocol());   // a new file: type 0, Ntrip
        // false selects protocol type 1, and IsNtripProtocol is true only for type 0.
        assertTrue(net.SetProtocolType(false));
        assertEquals(1, new NetworkConfig().GetNtripValue().GetProtocol());   // TCP
        assertFalse(new NetworkConfig().IsNtripProtocol());
    }

    @Test
    public void surveySettingsBelongToTheOpenProject() throws Exception {
        // The returned paths are not used; both calls run before either project's survey config is
        // opened.
        TBDUtils.getProjectRootDirectory("A");
        TBDUtils.getProjectRootDirectory("B");
        // ProjectManageActivity.openProject
        ProjectConfig.creatInist().setCurrentProjectName("A");
        // Opening A with no SurveyConfig.xml yet gives FIX and an HRMS limit of 0.03.
        SurveyConfig a = SurveyConfig.OpenPrjConfig("A");
        assertEquals(SolutionStatus.FIX, a.getSolutionLimit());
        assertEquals(0.03f, a.getHrmsLimit(), 0);
        a.setSolutionLimit(SolutionStatus.FLOAT);
        a.setHrmsLimit(0.02f);
        a.setPrefixName("A10");
        // The survey settings are written inside the project's own folder, not in the shared
        // config folder.
        assertTrue(new File(TBDUtils.getProjectRootDirectory("A"), "SurveyConfig.xml").isFile());

        ProjectConfig.creatInist().setCurrentProjectName("B");
        SurveyConfig b = SurveyConfig.OpenPrjConfig("B");
        // B gets the defaults, not A's values, so survey settings are kept per project.
        assertEquals(SolutionStatus.FIX, b.getSolutionLimit());
        assertEquals("PT0", b.getPrefixName());

        ProjectConfig.creatInist().setCurrentProjectName("A");
        assertEquals(SolutionStatus.FLOAT, SurveyConfig.OpenPrjConfig("A").getSolutionLimit());
        // creatInist returns the config that OpenPrjConfig opened last, here A's, so it sees the
        // values stored before the switch to B.
        assertEquals(0.02f, SurveyConfig.creatInist().getHrmsLimit(), 0);
        assertEquals("A10", SurveyConfig.creatInist().getPrefixName());

        // a project marked with SurveyConfig.flag starts its point names afresh, once
        File flag = new File(TBDUtils.getProjectRootDirectory("A"), "SurveyConfig.flag");
        assertTrue(flag.createNewFile());
        // With the flag present, the prefix goes back to the default "PT0".
        assertEquals("PT0", SurveyConfig.OpenPrjConfig("A").getPrefixName());
        // The flag is deleted when it is used, so the reset happens on one opening only.
        assertFalse(flag.exists());
        // Only the prefix is reset; the solution limit set earlier is kept.
        assertEquals(SolutionStatus.FLOAT, SurveyConfig.creatInist().getSolutionLimit());
    }

    @Test
    public void brokenFileGivesDefaultsUntilAnIntReadRebuildsIt() throws Exception {
        SystemConfig sys = new SystemConfig();
        // A valid file is written first, and then it is overwritten with a truncated one.
        sys.setLengthUnit(LengthUnit.LU_FEET);
        FileWriter w = new FileWriter(new File(TBDUtils.getConfigDirectory(), "SystemConfig.xml"));
        w.write("<Config><length_unit>LU_FEET</length_un");   // cut off
        w.close();

        SystemConfig broken = new SystemConfig();
        // The truncated file is not parsed, so the value comes back as the default even though the
        // text names LU_FEET.
        assertEquals(LengthUnit.LU_M, broken.getLengthUnit());
        // The setter returns false and stores nothing while the file cannot be parsed.
        assertFalse(broken.setLengthUnit(LengthUnit.LU_KM));   // nothing can be written to it
        assertEquals(LengthUnit.LU_M, broken.getLengthUnit());
        // getInt replaces the broken file by a default one
        assertEquals(480, (int) broken.getZoneTime());
        // Once getZoneTime has rebuilt the file, setters succeed again.
        assertTrue(broken.setLengthUnit(LengthUnit.LU_KM));
        assertEquals(LengthUnit.LU_KM, new SystemConfig().getLengthUnit());
        // The other values in the rebuilt file are defaults, so every setting saved before the
        // damage is lost.
        assertEquals(AntHeightType.AHT_G, new SystemConfig().getAntHeightType());
    }

    @Test
    public void oneBadNumberGivesItsDefaultAndKeepsTheOtherSettings() {
        NetworkConfig net = new NetworkConfig();
        // putString writes a raw value under a key, here the same keys that GetNtripValue reads.
        net.putString(NetworkConfig.Ntrip_Key_Host, "caster.example.org");
        // "21o1" contains a letter o and does not parse as an integer.
        net.putString(NetworkConfig.Ntrip_Key_Port, "21o1");   // hand-edited file

        // Only the port falls back to its default of 2101; the host on the next line keeps its
        // stored value.
        assertEquals(2101, new NetworkConfig().GetNtripValue().getPort());
        assertEquals("caster.example.org", new NetworkConfig().GetNtripValue().getHost());
    }
}
