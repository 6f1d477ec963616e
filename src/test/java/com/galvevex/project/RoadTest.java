package com.galvevex.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevex.tbd.R;
import com.galvevex.view.SpinnerView;
import com.garrobex.utils.TBDUtils;
import com.garrobex.utils.TrdUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Issue 7 job 3: roads from the Project tab (RoadListActivity, the editor AddEditRoadActivity, RoadDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class RoadTest {
    private final Screens s = new Screens();

    @Before
    public void setUp() throws Exception {
        s.openProject("P1");
    }

    @After
    public void tearDown() {
        s.destroy();
    }

    private void addIntersectionPoint(AddEditRoadActivity editor, String n, String e) {
        Screens.click(editor, R.id.idBtRoadDatabaseManageAdd);
        AddEditRoadJDActivity jd = s.startNext(editor, AddEditRoadJDActivity.class);
        ((TextView) jd.findViewById(R.id.idEtAddEditRoadJDN)).setText(n);
        ((TextView) jd.findViewById(R.id.idEtAddEditRoadJDE)).setText(e);
        Screens.click(jd, R.id.idBtnAddEditRoadOk);
        s.returnResult(editor, jd);
    }

    @Test
    public void roadEnteredByIntersectionPointsIsSavedListedAndStakedEvery50m() throws Exception {
        // ProjectFragment "Road manage"
        RoadListActivity roads = s.start(RoadListActivity.class, new Intent(s.app, RoadListActivity.class));
        Screens.click(roads, R.id.idBtRoadNew);
        AddEditRoadActivity editor = s.startNext(roads, AddEditRoadActivity.class);
        ((TextView) editor.findViewById(R.id.idEtAddEditRoadName)).setText("R1");
        ((TextView) editor.findViewById(R.id.idEtAddEditStartMiles)).setText("0");
        ((SpinnerView) editor.findViewById(R.id.idSpinnerViewQueryType)).setSelection(1);   // intersection points
        Screens.idle();
        // a right-angle turn without curves: north 100 m, then east 100 m
        addIntersectionPoint(editor, "0", "0");
        addIntersectionPoint(editor, "100", "0");
        addIntersectionPoint(editor, "100", "100");

        File trd = new File(TBDUtils.getExternalStorageDirectory(null) + TrdUtils.dl + "R1.trd");
        assertTrue(trd.exists());
        editor.finish();
        s.returnResult(roads, editor);
        ListView list = roads.findViewById(R.id.idLvGeoidManage);
        assertEquals(1, list.getAdapter().getCount());

        Screens.clickRow(list, 0);
        roads.onOptionsItemSelected(new RoboMenuItem(R.id.itemPointDatabase));
        RoadDetailActivity detail = s.startNext(roads, RoadDetailActivity.class);
        ((TextView) detail.findViewById(R.id.idEtInterval)).setText("50");
        Screens.click(detail, R.id.idBtRoadDatabaseManageRefresh);
        final ListView stakes = detail.findViewById(R.id.idListViewPQXElementDatabaseManage);
        Screens.waitFor(() -> stakes.getAdapter().getCount() > 0);

        // stakes every 50 m along the centre line (mileage, N, E), and each element's end point marked as its tail (iType 1)
        List<String> stakeRows = new ArrayList<>();
        List<String> tailRows = new ArrayList<>();
        for (int i = 0; i < stakes.getAdapter().getCount(); i++) {
            TrdUtils.TRDTZ p = (TrdUtils.TRDTZ) stakes.getAdapter().getItem(i);
            String row = String.format(Locale.ENGLISH, "%s %.4f %.4f", p.sBeginMiles, p.Lat, p.Lon);
            (p.iType == 1 ? tailRows : stakeRows).add(row);
        }
        assertEquals(Arrays.asList("K0+0 0.0000 0.0000", "K0+50 50.0000 0.0000", "K0+100 100.0000 0.0000",
                "K0+150 100.0000 50.0000", "K0+200 100.0000 100.0000"), stakeRows);
        assertEquals(Arrays.asList("K0+100 100.0000 0.0000", "K0+200 100.0000 100.0000"), tailRows);

        Screens.click(detail, R.id.idBtRoadDatabaseManageExport);
        File csv = new File(TBDUtils.getExternalStorageDirectory(null) + TrdUtils.dl + "R1.csv");
        Screens.waitFor(() -> csv.exists() && Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8).size() == 7);
        assertTrue(Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8).get(4).contains(",100.0000,50.0000,"));
    }
}
