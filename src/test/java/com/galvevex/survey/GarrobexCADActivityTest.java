package com.galvevex.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galvevex.application.TBDApplication;
import com.galvevex.project.SelectFileActivity;
import com.galvevex.tbd.R;
import com.galvevex.tbd.TBDActivity;
import com.garrobex.TestStorage;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.ProjectConfig;
import com.garrobex.config.SurveyConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.coordinate.NativeProjectionParam;
import com.garrobex.databases.DataBaseHelper;
import com.garrobex.databases.LineStraightLine;
import com.garrobex.databases.LineStraightLineDao;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.databases.Project;
import com.garrobex.databases.ProjectDao;
import com.garrobex.gps.GNSSService;
import com.garrobex.io.StreamType;
import com.garrobex.utils.TBDUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.sql.Date;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import standin.cad.CadDrawing;

/**
 * Survey tab "CAD loft" -> file chooser -> GarrobexCADActivity on a DXF, the CAD engine
 * answered by the stand-in shadows in standin.cad, the position from the DEMO stream.
 */
@RunWith(RobolectricTestRunner.class)
public class GarrobexCADActivityTest {
    /**
     * The DEMO stream reports this position, so every drawing is placed relative to it.
     */
    private static final double LAT = 31.2304, LON = 121.4737, HGT = 12.5;

    private ActivityController<TBDActivity> main;
    private ActivityController<GarrobexCADActivity> cad;
    private ServiceController<GNSSService> service;
    private Position3d here;   // the DEMO position in the project's grid: N, E, H

    @Before
    public void setUp() throws Exception {
        TestStorage.fresh();
        CoordinateSystemDatum.CreateDefaultCoordinateSys();
        CoordinateSystemDatum datum = CoordinateSystemDatum.LoadCoordinateSys(CoordinateSystemDatum.DEFAULT_WGS84_DATUM_NAME);
        // The central meridian of 121 lies near LON, so grid values stay close to the false
        // easting of 500000.
        datum.setmProjetion(new NativeProjectionParam(ProjectionType.eTM, 0, 121, 0, 500000, 1, true, true));
        new ProjectDao().CreateOrUpdateData(new Project("Site9", "me", datum, "", new Date(System.currentTimeMillis())));
        DataBaseHelper.GetProjectInfoDb("Site9");
        ProjectConfig.creatInist().setCurrentProjectName("Site9");
        DataSourceConfig c = DataSourceConfig.creatInist();
        c.setDeviceType(DeviceType.SIMULATE);
        c.setStreamType(StreamType.DEMO);
        c.setStreamLat(LAT);
        c.setStreamLng(LON);
        c.setStreamHgt(HGT);

        // the host: GNSSService runs the DEMO stream and is handed to the main screen when it binds
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), GNSSService.class);
        // The service is created and started first so that onBind can hand its binder to the main
        // screen.
        service = Robolectric.buildService(GNSSService.class, new Intent(GNSSService.ACTION_START)).create();
        service.startCommand(0, 1);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
                service.get().onBind(bind));
        main = Robolectric.buildActivity(TBDActivity.class).setup();
        idle();
        // Wait until the service runs and reports any solution, so that getPos returns a real fix.
        await("a DEMO fix", () -> GNSSService.IsServiceStarted() && app().getGnssService() != null
                && app().getGnssService().getGNSS().getSol() != com.garrobex.constants.SolutionStatus.NONE);
        // In the grid, X is north and Y is east, so the DXF writes getY as E and getX as N.
        here = CoordTransf.BLH84_XYh(app().getGnssService().getGNSS().getPos(), datum);
    }

    @After
    public void tearDown() {
        if (cad != null)
            cad.pause().stop().destroy();
        main.pause().stop().destroy();
        service.destroy();
    }

    private static TBDApplication app() {
        return (TBDApplication) RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // The wait is limited to 8 s, with the main looper run about every 50 ms.
        long end = System.nanoTime() + 8_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end)
                fail("timed out waiting for " + what);
            idle();
            Thread.sleep(50);
        }
    }

    /** A DXF with a point on layer POINT at dN, dE, dH from the DEMO position, a line and the given entities on layer ROAD. */
    private File dxf(double dN, double dE, double dH, String... more) throws Exception {
        File f = new File(TBDUtils.getFileStorageDirectory(), "site.dxf");
        f.getParentFile().mkdirs();
        // In the DXF, group 10 is x (east) and group 20 is y (north).
        double e = here.getY() + dE, n = here.getX() + dN;
        // The line runs from (e+20, n−30) to (e+20, n+30), 60 m due north. The point sits at the
        // given offsets.
        String s = "0\nSECTION\n2\nTABLES\n0\nTABLE\n2\nLAYER\n0\nLAYER\n2\nPOINT\n62\n1\n0\nLAYER\n2\nROAD\n62\n3\n0\nENDTAB\n0\nENDSEC\n"
                + "0\nSECTION\n2\nENTITIES\n"
                + String.format(Locale.ENGLISH, "0\nPOINT\n8\nPOINT\n10\n%.4f\n20\n%.4f\n30\n%.4f\n", e, n, here.getZ() + dH)
                + String.format(Locale.ENGLISH, "0\nLINE\n8\nROAD\n10\n%.4f\n20\n%.4f\n30\n0\n11\n%.4f\n21\n%.4f\n31\n0\n",
                e + 20, n - 30, e + 20, n + 30)
                + String.join("", more) + "0\nENDSEC\n0\nEOF\n";
        FileWriter w = new FileWriter(f);
        w.write(s);
        w.close();
        return f;
    }

    /** Survey tab -> "CAD loft" -> the file chooser answers with the file -> the CAD screen on it. */
    private GarrobexCADActivity openFromSurveyTab(File file) {
        TBDActivity a = main.get();
        ((ViewPager) a.findViewById(R.id.idViewPagerTBD)).setCurrentItem(2);
        idle();
        a.findViewById(R.id.idTvSurveyCADLoft).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectFileActivity.class.getName(), chooser.getComponent().getClassName());
        // The chooser is asked for both DXF and DWG files.
        assertEquals(".dxf;.dwg", chooser.getStringExtra("FILE_FORMAT"));
        // The chooser's answer is the file URI, as a picked file would return.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GarrobexCADActivity.class.getName(), next.getComponent().getClassName());
        cad = Robolectric.buildActivity(GarrobexCADActivity.class, next).setup();
        idle();
        return cad.get();
    }

    private static String tip(GarrobexCADActivity c) {
        return ((TextView) c.findViewById(R.id.idTvStakeoutTip)).getText().toString();
    }

    @Test
    public void aPointOfTheDrawingIsStakedOutAndTheSurveyedPointStored() throws Exception {
        SurveyConfig.creatInist().setDisplayFYCJDLayouPt(true);   // display settings: show staked-out survey points
        File file = dxf(0.02, -0.03, 0.5);
        GarrobexCADActivity c = openFromSurveyTab(file);
        assertEquals(file.getPath(), CadDrawing.openedFile());

        // the user taps the point, then the stake-out button
        CadDrawing.tap(here.getY() - 0.03, here.getX() + 0.02);
        // The loft button's tag names its icon. The point icon shows that the tap picked the
        // point.
        assertEquals(R.drawable.ic_survey_item_point_loft_small, c.findViewById(R.id.idIvLoftMapLoft).getTag());
        c.findViewById(R.id.idIvLoftMapLoft).performClick();
        // After staking starts, the button shows the stop icon.
        assertEquals(R.drawable.ic_cad_stoploft, c.findViewById(R.id.idIvLoftMapLoft).getTag());

        // the next position shows the way to the point: 0.02 m north, 0.03 m west, 0.5 m fill
        await("the stake-out prompt", () -> tip(c).contains("North"));
        // The point is 0.02 N, −0.03 E and +0.5 H from the position, which reads North 0.02, West
        // 0.03, Fill 0.5.
        assertEquals("North 0.02(Metre)\nWest 0.03(Metre)\nFill 0.5(Metre)", tip(c));
        assertEquals(1, CadDrawing.onLayer("GARROBEX_LOFT").stream().filter(e -> e.type.equals("McDbCircle")).count());

        // survey: averaged over the smoothing time, confirmed in the dialog, stored in the project's point table
        c.findViewById(R.id.idIvLoftMapGather).performClick();
        // This moves the looper clock 12 s, so the smoothing time passes without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // The confirm dialog is shown with an empty tag.
        DialogFragment confirm = (DialogFragment) c.getFragmentManager().findFragmentByTag("");
        assertNotNull("the store-with-confirm dialog", confirm);
        confirm.getDialog().findViewById(R.id.idBtnOk).performClick();
        idle();

        List<PointSurveyPoint> points = new PointSurveyPointDao("Site9").queryAllSurveyPoint();
        assertEquals(1, points.size());
        PointSurveyPoint p = points.get(0);
        assertEquals(PointType.PT_FYCJD.getIndexId(), p.getPointType().intValue());
        // The stored N and E are the surveyed position. The offsets to the stake point go in the
        // DisTo fields.
        assertEquals(here.getX(), p.getN(), 0.001);
        assertEquals(here.getY(), p.getE(), 0.001);
        assertEquals(0.02, p.getDisToN(), 0.001);
        assertEquals(-0.03, p.getDisToE(), 0.001);
        assertEquals(0.5, p.getDisToh(), 0.001);
        // the survey mark drawn on the drawing at the stored point (the layer holds the position marker too)
        assertEquals(1, CadDrawing.onLayer("GARROBEX_SURVEY").stream().filter(e -> !"ic_gps_position.png".equals(e.imageFile)
                && Math.abs(e.x(0) - p.getE()) < 0.001 && Math.abs(e.y(0) - p.getN()) < 0.001).count());
    }

    @Test
    public void aLineOfTheDrawingIsStakedOutFromItsStartStation() throws Exception {
        GarrobexCADActivity c = openFromSurveyTab(dxf(0.02, -0.03, 0.5));
        // the line runs 60 m north from 29.98 m south and 19.97 m east of the position
        CadDrawing.tap(here.getY() + 20, here.getX());
        assertEquals(R.drawable.ic_survey_item_line_loft_small, c.findViewById(R.id.idIvLoftMapLoft).getTag());
        c.findViewById(R.id.idIvLoftMapLoft).performClick();
        android.app.AlertDialog stations = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        stations.findViewById(R.id.idBtnOk).performClick();

        List<LineStraightLine> lines = new LineStraightLineDao("Site9").queryAllStraightLine();
        assertEquals(1, lines.size());
        assertEquals(60.0, lines.get(0).getLength(), 0.001);
        await("the stake-out prompt", () -> tip(c).contains("South"));
        assertEquals("K0+0", c.loftPoint.getPointName());
        // The tip's last line is cut off, so only the plan directions are compared.
        assertEquals("South 29.98(Metre)\nEast 19.97(Metre)", tip(c).substring(0, tip(c).lastIndexOf('\n')));
    }

    /** Taps the entity at x, y, stakes it out from the station typed as begin mileage; the way shown to the station. */
    private String stakeFrom(GarrobexCADActivity c, double x, double y, String mileage, String name) throws Exception {
        CadDrawing.tap(x, y);
        c.findViewById(R.id.idIvLoftMapLoft).performClick();
        android.app.Dialog stations = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) stations.findViewById(R.id.idEtTextBeginMiles)).setText(mileage);
        stations.findViewById(R.id.idBtnOk).performClick();
        assertEquals(name, c.loftPoint.getPointName());
        String before = tip(c);
        await("the stake-out prompt", () -> !tip(c).equals(before));
        // The last line of the tip is dropped, so only the plan directions are returned.
        return tip(c).substring(0, tip(c).lastIndexOf('\n'));
    }

    @Test
    public void aPolylineAnArcAndACircleOfTheDrawingAreStakedOut() throws Exception {
        double e = here.getY(), n = here.getX();
        // These entities are placed from the position without the point's offsets. The arc is
        // centred 40 m south with angles 330→200, and the circle is centred at (e−30, n−30).
        GarrobexCADActivity c = openFromSurveyTab(dxf(0.02, -0.03, 0.5, String.format(Locale.ENGLISH,
                "0\nLWPOLYLINE\n8\nROAD\n90\n3\n70\n0\n10\n%.4f\n20\n%.4f\n10\n%.4f\n20\n%.4f\n10\n%.4f\n20\n%.4f\n"
                        + "0\nARC\n8\nROAD\n10\n%.4f\n20\n%.4f\n30\n0\n40\n10\n50\n330\n51\n200\n"
                        + "0\nCIRCLE\n8\nROAD\n10\n%.4f\n20\n%.4f\n30\n0\n40\n5\n",
                e - 40, n + 10, e - 40, n + 40, e - 10, n + 40, e, n - 40, e - 30, n - 30)));

        // the polyline runs 30 m north, then 30 m east: station 35 is 5 m past the corner
        assertEquals("North 40.0(Metre)\nWest 35.0(Metre)", stakeFrom(c, e - 40, n + 25, "35", "K0+35"));
        // the arc of radius 10 turns 230 degrees from 330 degrees, across 0: halfway, station 20.0713, lies at 85 degrees
        assertEquals("South 30.038(Metre)\nEast 0.872(Metre)", stakeFrom(c, e - 10, n - 40, "20.0713", "K0+20.0713"));
        // the circle of radius 5 is staked from its northmost point
        assertEquals("South 25.0(Metre)\nWest 30.0(Metre)", stakeFrom(c, e - 25, n - 30, "0", "K0+0"));

        List<LineStraightLine> lines = new LineStraightLineDao("Site9").queryAllStraightLine();
        // One line is stored per staking, in order: the polyline 60 m, the arc 230π/18 ≈ 40.14 m
        // and the circle 10π ≈ 31.42 m.
        assertEquals(3, lines.size());
        assertEquals(60.0, lines.get(0).getLength(), 0.001);
        assertEquals(230 * Math.PI / 18, lines.get(1).getLength(), 0.001);
        assertEquals(10 * Math.PI, lines.get(2).getLength(), 0.001);
    }

    @Test
    public void aSurveyFarFromTheStakePointIsRefused() throws Exception {
        // The point lies 3 m north and 4 m east, which is 5 m from the position.
        GarrobexCADActivity c = openFromSurveyTab(dxf(3, 4, 0));
        CadDrawing.tap(here.getY() + 4, here.getX() + 3);
        c.findViewById(R.id.idIvLoftMapLoft).performClick();
        // Gathering starts right after staking starts, while the position is still 5 m from the
        // stake point.
        c.findViewById(R.id.idIvLoftMapGather).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));

        // (the DEMO link check toasts "Receiver initialised" whenever its thread gets to it, so the refusal need not be last)
        assertTrue(ShadowToast.showedToast(c.getString(R.string.public_tips_pos_limit_not_meet)));
        assertEquals(0, new PointSurveyPointDao("Site9").getCount());
    }

    @Test
    public void layersAreSwitchedOffAndTheBackgroundTurnedWhite() throws Exception {
        GarrobexCADActivity c = openFromSurveyTab(dxf(0.02, -0.03, 0.5));
        c.findViewById(R.id.idIvLoftMapLayer).performClick();
        idle();
        ListView list = c.layerListView;
        assertEquals(3, list.getAdapter().getCount());   // 0, POINT, ROAD; the program's GARROBEX_ layers are not listed
        android.view.View road = null;
        for (int i = 0; i < 3; i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.idListLayerName)).getText().toString().equals("ROAD"))
                road = row;
        }
        // The on/off control is clicked on a row built fresh from the adapter, so only its own
        // listener acts.
        road.findViewById(R.id.idListLayerOnOff).performClick();
        idle();
        assertTrue(CadDrawing.layerNamed("ROAD").off);
        CadDrawing.tap(here.getY() + 20, here.getX());   // a line on a layer that is off cannot be picked
        assertEquals(R.drawable.ic_cad_loft, c.findViewById(R.id.idIvLoftMapLoft).getTag());

        c.findViewById(R.id.idIvLoftMapTool).performClick();
        // The tool button opens a popup window. Its background-colour item is the one clicked.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_bkcolor).performClick();
        idle();
        // The white background is stored as 1. The drawing's first colour component becomes 255.
        assertEquals(1, SystemConfig.creatInist().getCadBk().intValue());
        assertEquals(255, CadDrawing.viewColor()[0]);
    }
}
