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
import com.galvevex.project.fragment.BasicImportFragment;
import com.galvevex.project.fragment.OtherExportFragment;
import com.galvevex.view.SpinnerView;
import com.garrobex.databases.PointLoftPointDao;
import com.galvevex.project.fragment.CoordinatedExportFragment;
import com.galvevex.tbd.R;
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

/** Issue 7 jobs 4 and 5: text import and export from the Project tab (DataImportActivity, DataExportActivity). */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {
    private final Screens s = new Screens();

    @Before
    public void setUp() throws Exception {
        s.openProject("P1");
    }

    @After
    public void tearDown() {
        s.destroy();
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F tab(Activity a, Class<F> type) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (F) f;
        }
        throw new AssertionError("no tab " + type);
    }

    /** Picks the file in the file chooser the import screen opens (SelectFileActivity returns its Uri). */
    private void importFile(List<String> lines) throws Exception {
        File file = new File(TBDUtils.getExternalStorageDirectory(null), "points.csv");
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        // ProjectFragment "Import": app.startActivity(getActivity(), DataImportActivity.class)
        DataImportActivity screen = s.start(DataImportActivity.class, new Intent(s.app, DataImportActivity.class));
        View basic = tab(screen, BasicImportFragment.class).getView();
        Screens.click(basic, R.id.idTvBasicImportStorgePath);
        Intent chooser = shadowOf(screen).peekNextStartedActivity();
        assertEquals(SelectFileActivity.class.getName(), chooser.getComponent().getClassName());
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        Screens.idle();
        // defaults: point import, target control points, format 0 "Name,N,E,H"
        Screens.click(basic, R.id.idBtnBasicImportLoad);
    }

    @Test
    public void nehPointFileIsImportedIntoControlPointsWithTheirWgs84Positions() throws Exception {
        importFile(Arrays.asList("A1,4984944.378,500000,10", "A2,0,500000,0"));
        PointControlPointDao dao = new PointControlPointDao("P1");
        Screens.waitFor(() -> dao.queryAllData().size() == 2);
        // on the central meridian 117E: the WGS84 meridian arc 4984944.378 m is latitude 45, northing 0 the equator
        PointControlPoint a1 = dao.queryByPointName("A1");
        assertEquals(45, a1.getLat84(), 1e-8);
        assertEquals(117, a1.getLon84(), 1e-8);
        assertEquals(10, a1.getHeight(), 1e-3);
        assertEquals(0, dao.queryByPointName("A2").getLat84(), 1e-8);
    }

    @Test
    public void aFileWhoseFirstTwoLinesAreNoRecordsImportsNothing() throws Exception {
        importFile(Arrays.asList("name;north;east", "A1;4984944.378;500000;10", "A2,0,500000,0"));
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(200);
        Screens.idle();
        assertEquals(0, new PointControlPointDao("P1").queryAllData().size());
    }

    @Test
    public void controlPointsAreExportedAsNameNEHAndShared() throws Exception {
        new PointControlPointDao("P1").addControlPoints(Arrays.asList(
                new PointControlPoint("K1", "", new Position3d(4984944.378, 500000, 10), CoordType.CT_NEH)));
        // ProjectFragment "Export": app.startActivity(getActivity(), DataExportActivity.class)
        DataExportActivity screen = s.start(DataExportActivity.class, new Intent(s.app, DataExportActivity.class));
        View coords = tab(screen, CoordinatedExportFragment.class).getView();
        ((CheckBox) coords.findViewById(R.id.idCbCoordinatedExportControlPoint)).setChecked(true);
        ((TextView) coords.findViewById(R.id.idEtCoordinatedExportFileName)).setText("out.csv");
        String dir = ((TextView) coords.findViewById(R.id.idTvCoordinatedExportStorgePath)).getText().toString();
        Screens.click(coords, R.id.idBtCoordinatedExport);

        File out = new File(dir, "out.csv");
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

    @Test
    public void kmlExportOfAControlPointImportsBackAsAStakeoutPoint() throws Exception {
        new PointControlPointDao("P1").addControlPoints(Arrays.asList(
                new PointControlPoint("K1", "", new Position3d(45, 117, 10), CoordType.CT_BLH)));
        DataExportActivity export = s.start(DataExportActivity.class, new Intent(s.app, DataExportActivity.class));
        View other = tab(export, OtherExportFragment.class).getView();
        ((SpinnerView) other.findViewById(R.id.idSpinnerViewOtherExportFileFormat)).setSelection(0);   // KML
        ((TextView) other.findViewById(R.id.idEtOtherExportFileName)).setText("pts");
        String dir = ((TextView) other.findViewById(R.id.idTvOtherExportStorgePath)).getText().toString();
        Screens.click(other, R.id.idbtnOtherExport);
        File kml = new File(dir, "pts.kml");
        Screens.waitFor(() -> kml.exists() && ShadowToast.getLatestToast() != null);
        assertEquals(export.getString(R.string.data_export_tips_export_success), ShadowToast.getTextOfLatestToast());

        DataImportActivity screen = s.start(DataImportActivity.class, new Intent(s.app, DataImportActivity.class));
        View baseMap = tab(screen, BaseMapImportFragment.class).getView();
        ((SpinnerView) baseMap.findViewById(R.id.idSpinnerViewBaseMapImportFileType)).setSelection(3);   // KML/KMZ
        ((SpinnerView) baseMap.findViewById(R.id.idSpinnerViewBasicImportTargetPointDatabase)).setSelection(1);   // stakeout
        Screens.idle();
        Screens.click(baseMap, R.id.idTvBaseMapImportStorgePath);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(kml)));
        Screens.idle();
        Screens.click(baseMap, R.id.idTvBaseMapImportImport);
        PointLoftPointDao loft = new PointLoftPointDao("P1");
        Screens.waitFor(() -> loft.queryByPointName("K1") != null);
        assertEquals(45, loft.queryByPointName("K1").getLat84(), 1e-7);
        assertEquals(117, loft.queryByPointName("K1").getLon84(), 1e-7);
        // its grid position from the project datum: meridian arc to 45 deg on the central meridian
        assertEquals(4984944.378, loft.queryByPointName("K1").getN(), 0.01);
    }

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

        UserDefinedActivity format = s.startNext(screen, UserDefinedActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));   // the create/manage choice comes up
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);   // create
        Screens.idle();
        ListView options = format.findViewById(R.id.idListViewUserDefinedExportOption);
        pick(options, format.getString(R.string.data_export_user_defined_e));
        pick(options, format.getString(R.string.data_export_user_defined_name));
        ((SpinnerView) format.findViewById(R.id.idSpinnerViewUserDefinedExportSeparativeSign)).setSelection(1);   // ;
        Screens.idle();
        Screens.click(format, R.id.idBtUserDefinedExportOk);
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) ask.findViewById(R.id.idEtContent)).setText("Mine");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        s.returnResult(screen, format);
        assertEquals("Mine", ((SpinnerView) coords.findViewById(R.id.idSpinnerViewCoordinatedExportDataFormat)).getSelectedItem().toString());

        ((CheckBox) coords.findViewById(R.id.idCbCoordinatedExportControlPoint)).setChecked(true);
        ((TextView) coords.findViewById(R.id.idEtCoordinatedExportFileName)).setText("mine.txt");
        String dir = ((TextView) coords.findViewById(R.id.idTvCoordinatedExportStorgePath)).getText().toString();
        Screens.click(coords, R.id.idBtCoordinatedExport);
        File out = new File(dir, "mine.txt");
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        String[] f = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8).get(0).split(";");
        assertEquals(2, f.length);
        assertEquals(500000, Double.parseDouble(f[0]), 1e-3);
        assertEquals("K1", f[1]);
    }
}
