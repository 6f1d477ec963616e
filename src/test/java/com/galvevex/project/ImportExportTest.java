/*
 * Drives the project's text import and export screens under Robolectric for project P1, and checks
 * what lands in the point and line tables and what is written to disk. Each text import goes
 * through load, which writes the input file, sets the data format spinner, answers the file
 * chooser with that file's Uri and presses Load. importFile and importBaseMap wrap the two import
 * tabs, and exports run through the coordinate tab or exportOther. Several tests feed an export
 * straight back into importBaseMap to check a round trip. The shared Screens object opens P1
 * before each test and is destroyed after it.
 */
package com.galvevex.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvevex.project.fragment.BaseMapImportFragment;
import com.galvevex.project.fragment.ControlPointDatatbaseFragment;
import com.galvevex.project.fragment.LoftPointDatatbaseFragment;
import com.galvevex.project.fragment.BasicImportFragment;
import com.galvevex.project.fragment.OtherExportFragment;
import com.galvevex.view.SpinnerView;
import com.garrobex.databases.LineStraightLine;
import com.garrobex.databases.LineStraightLineDao;
import com.garrobex.databases.PointLoftPoint;
import com.garrobex.databases.PointLoftPointDao;
import com.garrobex.databases.PointSurveyPointDao;
import com.galvevex.project.fragment.CoordinatedExportFragment;
import com.galvevex.tbd.R;
import com.garrobex.config.UserDefinedFormatSharePreference;
import com.garrobex.config.UserDefinedNameSharePreference;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.Position3d;
import com.garrobex.databases.PointControlPoint;
import com.garrobex.databases.PointControlPointDao;
import com.garrobex.utils.TBDUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Text import and export from the Project tab (DataImportActivity, DataExportActivity). */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {
    /**
     * One Screens instance per test object, bracketed by setUp and tearDown, so the helpers below
     * all work in the project opened in setUp.
     */
    private final Screens s = new Screens();

    @Before
    public void setUp() throws Exception {
        // The DAOs in these tests are all opened with the name P1, so it must match the project
        // opened here.
        s.openProject("P1");
    }

    @After
    public void tearDown() {
        s.destroy();
    }

    /**
     * Finds a screen's tab by fragment class rather than by position and returns the first match.
     * A missing tab fails the test with an AssertionError naming the class, instead of a null view
     * later on.
     */
    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F tab(Activity a, Class<F> type) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (F) f;
        }
        throw new AssertionError("no tab " + type);
    }

    /** Picks the file in the file chooser the import screen opens (SelectFileActivity returns its Uri). */
    private DataImportActivity importFile(String name, int dataFormat, List<String> lines) throws Exception {
        // ProjectFragment "Import": app.startActivity(getActivity(), DataImportActivity.class)
        DataImportActivity screen = s.start(DataImportActivity.class, new Intent(s.app, DataImportActivity.class));
        // Position 1 is chosen only for names ending in .lnb, as the line-file test needs; every
        // other caller imports points at position 0.
        View basic = tab(screen, BasicImportFragment.class).getView();
        ((SpinnerView) basic.findViewById(R.id.idSpinnerViewBasicImportType)).setSelection(name.endsWith(".lnb") ? 1 : 0);
        load(screen, name, dataFormat, lines);   // default target: control points
        // Returns without waiting for the import, so callers poll the DAO, a toast or a dialog for
        // the outcome.
        return screen;
    }

    /** On the screen's BasicImportFragment: data format, the file picked in the chooser, Load. */
    private static void load(Activity screen, String name, int dataFormat, List<String> lines) throws Exception {
        // The file goes under the app's external storage directory, and Files.write replaces any
        // earlier file of that name, so a repeated points.csv holds only the new lines.
        File file = new File(TBDUtils.getExternalStorageDirectory(null), name);
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        View basic = tab(screen, BasicImportFragment.class).getView();
        ((SpinnerView) basic.findViewById(R.id.idSpinnerViewBasicImportDataFormat)).setSelection(dataFormat);
        // Drains the main looper so the format selection is handled before the chooser is opened.
        Screens.idle();
        Screens.click(basic, R.id.idTvBasicImportStorgePath);
        // peek leaves the chooser intent queued so that it can still be taken below.
        // getNextStartedActivity then removes it, and receiveResult matches it to the request the
        // screen made, delivering the file's Uri as if the user had picked it.
        Intent chooser = shadowOf(screen).peekNextStartedActivity();
        assertEquals(SelectFileActivity.class.getName(), chooser.getComponent().getClassName());
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        Screens.idle();
        // Load is pressed only after the result has been idled through, so the screen already
        // holds the picked path.
        Screens.click(basic, R.id.idBtnBasicImportLoad);
    }

    /** From the point databases, the control tab's Import and the stakeout tab's Import "from file" open BasicImportActivity. */
    @Test
    public void fileImportedFromTheControlAndStakeoutTabsGoesIntoThatTable() throws Exception {
        // The same two NEH rows go into both tables. A1's northing 4984944.378 on easting 500000
        // converts to latitude 45, which the last two asserts check in each table.
        List<String> file = Arrays.asList("A1,4984944.378,500000,10", "A2,0,500000,0");
        PointDatabaseManageActivity db = s.start(PointDatabaseManageActivity.class, new Intent(s.app, PointDatabaseManageActivity.class));
        for (Class<? extends Fragment> table : Arrays.asList(ControlPointDatatbaseFragment.class, LoftPointDatatbaseFragment.class)) {
            View root = tab(db, table).getView();
            Screens.click(root, R.id.idBtInculdeControl_Loft_PointDatabaseImport);
            // Only the stakeout tab asks where to import from, and item 0 is the file choice; the
            // control tab goes straight to BasicImportActivity.
            if (table == LoftPointDatatbaseFragment.class) {
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);   // from a file
                Screens.idle();
            }
            BasicImportActivity screen = s.startNext(db, BasicImportActivity.class);
            load(screen, "points.csv", 0, file);
            // The import screen finishes itself after loading. Its result is then handed back to
            // the database screen, whose list should refresh to both rows.
            Screens.waitFor(screen::isFinishing);
            s.returnResult(db, screen);
            ListView list = root.findViewById(R.id.idListViewInculdeControl_Loft_PointDatabase);
            Screens.waitFor(() -> list.getAdapter().getCount() == 2);
        }
        assertEquals(45, new PointControlPointDao("P1").queryByPointName("A1").getLat84(), 1e-8);
        assertEquals(45, new PointLoftPointDao("P1").queryByPointName("A1").getLat84(), 1e-8);
    }

    @Test
    public void nehPointFileIsImportedIntoControlPointsWithTheirWgs84Positions() throws Exception {
        importFile("points.csv", 0, Arrays.asList("A1,4984944.378,500000,10", "A2,0,500000,0"));
        PointControlPointDao dao = new PointControlPointDao("P1");
        // Polled until both rows exist, since the count is not read once right after Load.
        Screens.waitFor(() -> dao.queryAllData().size() == 2);
        // on the central meridian 117E: the WGS84 meridian arc 4984944.378 m is latitude 45, northing 0 the equator
        PointControlPoint a1 = dao.queryByPointName("A1");
        assertEquals(45, a1.getLat84(), 1e-8);
        assertEquals(117, a1.getLon84(), 1e-8);
        // Height passes through unchanged: 10 in, 10 out.
        assertEquals(10, a1.getHeight(), 1e-3);
        assertEquals(0, dao.queryByPointName("A2").getLat84(), 1e-8);
    }

    @Test
    public void cassDatFileNameCodeENHIsImportedIntoControlPoints() throws Exception {
        // CASS rows read as name, code, E, N, H. C1 has an empty code, its fourth field
        // 4984944.378 comes back from getN, and 500000 is the easting.
        List<String> cass = Arrays.asList("C1,,500000,4984944.378,10", "C2,tree,500000,0,0");
        // A CASS import of a .csv name is refused before any row is stored, as the toast shows;
        // the retry writes the same rows to points.dat on a new screen.
        importFile("cass.csv", 8, cass);   // refused: CASS takes only .dat files
        assertEquals(s.app.getString(R.string.data_import_tips_cass_dat_file), ShadowToast.getTextOfLatestToast());
        importFile("points.dat", 8, cass);
        PointControlPointDao dao = new PointControlPointDao("P1");
        Screens.waitFor(() -> dao.queryAllData().size() == 2);
        assertEquals(45, dao.queryByPointName("C1").getLat84(), 1e-8);
        assertEquals(4984944.378, dao.queryByPointName("C1").getN(), 1e-3);
        assertEquals("tree", dao.queryByPointName("C2").getCode());
    }

    @Test
    public void userDefinedFormatAndCassFilesAreImportedIntoSurveyPoints() throws Exception {
        // Stores a user-defined format named Mine and registers that name under key "0". Import
        // spinner position 10, used below, selects that first user-defined format.
        new UserDefinedFormatSharePreference(s.app).setExportDataFormat("Mine", "PointName,N,E,h&&0&&,");
        new UserDefinedNameSharePreference(s.app).setExportDataFormatName("0", "Mine");
        DataImportActivity screen = s.start(DataImportActivity.class, new Intent(s.app, DataImportActivity.class));
        View basic = tab(screen, BasicImportFragment.class).getView();
        ((SpinnerView) basic.findViewById(R.id.idSpinnerViewBasicImportTargetPointDatabase)).setSelection(2);   // survey points
        // Cleared before each load so the wait below sees this import's toast and not an earlier
        // one.
        ShadowToast.reset();
        load(screen, "points.csv", 10, Arrays.asList("S1,4984944.378,500000,10"));   // 10: the first user-defined format
        Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(s.app.getString(R.string.data_import_tips_import_success), ShadowToast.getTextOfLatestToast());
        assertEquals(45, new PointSurveyPointDao("P1").querySurveyPointByPointName("S1").getLat84(), 1e-8);
        ShadowToast.reset();
        // The same screen is reused, so the target stays on survey points. S2's fields are E
        // 500000 and N 4984944.378, which gives latitude 45 again.
        load(screen, "points.dat", 8, Arrays.asList("S2,,500000,4984944.378,10"));   // 8: CASS
        Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(45, new PointSurveyPointDao("P1").querySurveyPointByPointName("S2").getLat84(), 1e-8);
    }

    @Test
    public void lnbLineFileIsImportedAsAStraightStakeoutLine() throws Exception {
        // One record holds both end points, each as name, three coordinates and two empty fields.
        // A at 1000, 2000 and B at 1030, 2040 differ by 30 and 40, hence length 50 and the name
        // A-B.
        importFile("lines.lnb", 0, Arrays.asList("A,1000,2000,5,,B,1030,2040,5,,"));
        LineStraightLineDao dao = new LineStraightLineDao("P1");
        Screens.waitFor(() -> dao.queryAllStraightLine().size() == 1);
        LineStraightLine line = dao.queryAllStraightLine().get(0);
        assertEquals("A-B", line.getLineName());
        assertEquals(50, line.getLength(), 1e-6);   // 30/40/50 triangle
        // The stop point is kept in the JSON parameter, so it is read back through Para.fromGson.
        assertEquals("B", LineStraightLine.Para.fromGson(line.getParameter()).getStopPointName());
    }

    @Test
    public void aFileWhoseFirstTwoLinesAreNoRecordsImportsNothingAndItsPreviewShowsWhy() throws Exception {
        // The first two lines use semicolons and only the third is comma-separated like the other
        // tests' rows. Even so, the test expects no row at all in the table.
        DataImportActivity screen = importFile("points.csv", 0, Arrays.asList("name;north;east", "A1;4984944.378;500000;10", "A2,0,500000,0"));
        // A dialog shown during the load must have been dismissed before the table is checked. The
        // sleep and idle let anything it posted run first.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(200);
        Screens.idle();
        assertEquals(0, new PointControlPointDao("P1").queryAllData().size());

        // Preview lists the raw file, all three lines in order, so item 1 is the second line
        // exactly as written.
        Screens.click(tab(screen, BasicImportFragment.class).getView(), R.id.idBtnBasicImportPreview);
        ImportPreviewActivity preview = s.startNext(screen, ImportPreviewActivity.class);
        ListView lines = preview.findViewById(R.id.idLvImportPreview);
        assertEquals(3, lines.getAdapter().getCount());
        assertEquals("A1;4984944.378;500000;10", lines.getAdapter().getItem(1));
    }

    @Test
    public void controlPointsAreExportedAsNameNEHAndShared() throws Exception {
        // One control point entered as NEH, which the export is expected to write back as
        // name,N,E,H.
        new PointControlPointDao("P1").addControlPoints(Arrays.asList(
                new PointControlPoint("K1", "", new Position3d(4984944.378, 500000, 10), CoordType.CT_NEH)));
        // ProjectFragment "Export": app.startActivity(getActivity(), DataExportActivity.class)
        DataExportActivity screen = s.start(DataExportActivity.class, new Intent(s.app, DataExportActivity.class));
        View coords = tab(screen, CoordinatedExportFragment.class).getView();
        ((CheckBox) coords.findViewById(R.id.idCbCoordinatedExportControlPoint)).setChecked(true);
        ((TextView) coords.findViewById(R.id.idEtCoordinatedExportFileName)).setText("out.csv");
        // The output directory is read from the screen itself, so the test looks where the app
        // writes.
        String dir = ((TextView) coords.findViewById(R.id.idTvCoordinatedExportStorgePath)).getText().toString();
        Screens.click(coords, R.id.idBtCoordinatedExport);

        File out = new File(dir, "out.csv");
        // The file is read only once the androidx AlertDialog is up; the 1e-3 tolerances allow for
        // how the numbers are formatted in the text.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        List<String> lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
        assertEquals(1, lines.size());
        String[] f = lines.get(0).split(",");
        assertEquals("K1", f[0]);
        assertEquals(4984944.378, Double.parseDouble(f[1]), 1e-3);
        assertEquals(500000, Double.parseDouble(f[2]), 1e-3);
        assertEquals(10, Double.parseDouble(f[3]), 1e-3);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith("out.csv"));
    }

    /** OtherExportFragment: file format at that spinner position, file name "pts"; returns the file written. */
    private File exportOther(int format, String ext) throws Exception {
        // Opens a fresh export screen on each call, so the loop below starts from the same
        // defaults for every format.
        DataExportActivity export = s.start(DataExportActivity.class, new Intent(s.app, DataExportActivity.class));
        View other = tab(export, OtherExportFragment.class).getView();
        ((SpinnerView) other.findViewById(R.id.idSpinnerViewOtherExportFileFormat)).setSelection(format);
        ((TextView) other.findViewById(R.id.idEtOtherExportFileName)).setText("pts");
        String dir = ((TextView) other.findViewById(R.id.idTvOtherExportStorgePath)).getText().toString();
        File out = new File(dir, "pts" + ext);
        // Deleted first, so the exists check can only pass if this export wrote the file.
        out.delete();
        // Cleared so the toast awaited below belongs to this export.
        ShadowToast.reset();
        Screens.click(other, R.id.idbtnOtherExport);
        Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(export.getString(R.string.data_export_tips_export_success), ShadowToast.getTextOfLatestToast());
        assertTrue(out.exists());
        return out;
    }

    /** BaseMapImportFragment: file type at that spinner position into the stakeout point DB; returns the one point there. */
    private PointLoftPoint importBaseMap(int fileType, File file) throws Exception {
        DataImportActivity screen = s.start(DataImportActivity.class, new Intent(s.app, DataImportActivity.class));
        View baseMap = tab(screen, BaseMapImportFragment.class).getView();
        ((SpinnerView) baseMap.findViewById(R.id.idSpinnerViewBaseMapImportFileType)).setSelection(fileType);
        ((SpinnerView) baseMap.findViewById(R.id.idSpinnerViewBasicImportTargetPointDatabase)).setSelection(1);   // stakeout
        // Idled so the file type and the stakeout target are handled before the chooser opens.
        Screens.idle();
        Screens.click(baseMap, R.id.idTvBaseMapImportStorgePath);
        // The chooser intent is taken without checking its class, unlike in load, and answered
        // with the exported file.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        Screens.idle();
        ShadowToast.reset();
        Screens.click(baseMap, R.id.idTvBaseMapImportImport);
        Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The file name is the assert message, so a failure inside a loop names the format.
        assertEquals(file.getName(), screen.getString(R.string.data_import_tips_import_success), ShadowToast.getTextOfLatestToast());
        List<PointLoftPoint> loft = new PointLoftPointDao("P1").queryAllData();
        assertEquals(1, loft.size());
        // The points are deleted after being read so the next call again finds exactly one point.
        // The returned object is the one already loaded.
        new PointLoftPointDao("P1").deleteByPoint(loft);
        return loft.get(0);
    }

    @Test
    public void kmlExportOfAControlPointImportsBackAsAStakeoutPoint() throws Exception {
        // Entered as BLH 45, 117, 10, so latitude and longitude must come back within 1e-7
        // degrees.
        new PointControlPointDao("P1").addControlPoints(Arrays.asList(
                new PointControlPoint("K1", "", new Position3d(45, 117, 10), CoordType.CT_BLH)));
        PointLoftPoint k1 = importBaseMap(3, exportOther(0, ".kml"));   // KML
        assertEquals(45, k1.getLat84(), 1e-7);
        assertEquals(117, k1.getLon84(), 1e-7);
        // its grid position from the project datum: meridian arc to 45 deg on the central meridian
        assertEquals(4984944.378, k1.getN(), 0.01);
    }

    @Test
    public void dxfShpSimaAndNcnExportsOfAControlPointImportBackAsStakeoutPoints() throws Exception {
        // The NEH point also has its WGS84 latitude, longitude and height set directly, as the
        // latitude check below expects 45.
        PointControlPoint k = new PointControlPoint("K1", "", new Position3d(4984944.378, 500000, 10), CoordType.CT_NEH);
        k.setLat84(45.0);
        k.setLon84(117.0);
        k.setHeight(10.0);
        new PointControlPointDao("P1").addControlPoints(Arrays.asList(k));
        // export spinner: 2 dxf, 1 shp, 5 sim, 7 ncn; import spinner: 0 dxf, 1 shp, 2 sim, 4 ncn
        int[][] formats = {{2, 0}, {1, 1}, {5, 2}, {7, 4}};
        String[] exts = {".dxf", ".shp", ".sim", ".ncn"};
        for (int i = 0; i < 4; i++) {
            PointLoftPoint k1 = importBaseMap(formats[i][1], exportOther(formats[i][0], exts[i]));
            assertEquals(exts[i], 4984944.378, k1.getN(), 1e-3);
            assertEquals(exts[i], 500000, k1.getE(), 1e-3);
            // So .shp, index 1, comes back with height 0 while the other three formats keep 10.
            assertEquals(exts[i], i == 1 ? 0 : 10, k1.getH(), 1e-3);   // a point shapefile is 2D
            assertEquals(exts[i], 45, k1.getLat84(), 1e-7);
        }
    }

    /**
     * Taps the option whose adapter item equals the label, then idles. The order of calls sets the
     * order of fields in the format, and a missing label fails with its text.
     */
    private static void pick(ListView options, String label) {
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (label.equals(options.getAdapter().getItem(i))) {
                options.performItemClick(null, i, i);
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    @Test
    public void userDefinedFormatEastThenNameWithSemicolonIsDefinedAndUsedForTheExport() throws Exception {
        new PointControlPointDao("P1").addControlPoints(Arrays.asList(
                new PointControlPoint("K1", "", new Position3d(4984944.378, 500000, 10), CoordType.CT_NEH)));
        DataExportActivity screen = s.start(DataExportActivity.class, new Intent(s.app, DataExportActivity.class));
        View coords = tab(screen, CoordinatedExportFragment.class).getView();
        ((SpinnerView) coords.findViewById(R.id.idSpinnerViewCoordinatedExportDataFormat)).setSelection(10);   // user defined
        Screens.idle();

        // Export format position 10 is the user-defined entry; selecting it opened this screen,
        // which startNext takes.
        UserDefinedActivity format = s.startNext(screen, UserDefinedActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));   // the create/manage choice comes up
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);   // create
        Screens.idle();
        ListView options = format.findViewById(R.id.idListViewUserDefinedExportOption);
        // E is picked before the name, so each exported line reads easting then name.
        pick(options, format.getString(R.string.data_export_user_defined_e));
        pick(options, format.getString(R.string.data_export_user_defined_name));
        ((SpinnerView) format.findViewById(R.id.idSpinnerViewUserDefinedExportSeparativeSign)).setSelection(1);   // ;
        Screens.idle();
        Screens.click(format, R.id.idBtUserDefinedExportOk);
        // OK asks for a name in a dialog, and Mine, typed there, is the name the format spinner
        // must show afterwards.
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) ask.findViewById(R.id.idEtContent)).setText("Mine");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Hands the new format back to the export screen, which selects it in the spinner.
        s.returnResult(screen, format);
        assertEquals("Mine", ((SpinnerView) coords.findViewById(R.id.idSpinnerViewCoordinatedExportDataFormat)).getSelectedItem().toString());

        ((CheckBox) coords.findViewById(R.id.idCbCoordinatedExportControlPoint)).setChecked(true);
        ((TextView) coords.findViewById(R.id.idEtCoordinatedExportFileName)).setText("mine.txt");
        String dir = ((TextView) coords.findViewById(R.id.idTvCoordinatedExportStorgePath)).getText().toString();
        Screens.click(coords, R.id.idBtCoordinatedExport);
        File out = new File(dir, "mine.txt");
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Split on the semicolon chosen at separator position 1. Exactly two fields show that no N
        // or H was added: 500000, then K1.
        String[] f = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8).get(0).split(";");
        assertEquals(2, f.length);
        assertEquals(500000, Double.parseDouble(f[0]), 1e-3);
        assertEquals("K1", f[1]);
    }
}
