/*
 * Averages the plane coordinates of points chosen from the project's survey point database and
 * saves the mean as a new calculated survey point. Selections arrive in onActivityResult, which
 * appends to the parallel pointNames and coordinates lists. refresh then recomputes average and
 * the spreads, and onClickSave stores only that cached average, so the two must run in this order.
 */
package com.galvevex.tool;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galvevex.project.PointDatabaseManageActivity;
import com.galvevex.project.fragment.SurveyPointDatatbaseFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.CoordUtils;
import com.garrobex.utils.UnitUtilities;
import com.garrobex.utils.Utilities;
import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 点平均：测量点库中多选的点取平面坐标平均值，存为测量点库中的计算点
 */
@ContentView(R.layout.layout_activity_pt_avg)
public class PtAvgActivity extends BaseActivity {
    @ViewInject(R.id.idTvPtAvgPoints)
    TextView pointsView;
    @ViewInject(R.id.idTvIncludeCalculateResult)
    TextView resultView;
    @ViewInject(R.id.idEtPtAvgName)
    EditTextWithDel nameInput;
    @ViewInject(R.id.idEtPtAvgCode)
    EditTextWithDel codeInput;

    private PointSurveyPointDao surveyPointDao;//测量点库
    /**
     * A name is added only together with its coordinate, so index i matches in both lists.
     */
    private List<String> pointNames = new ArrayList<String>();//参与平均的点
    private List<Coordinate> coordinates = new ArrayList<Coordinate>();//x = E, y = N, z = H
    /**
     * It is recomputed by every refresh and set to null when no point is selected; onClickSave
     * refuses to save while it is null.
     */
    private Coordinate average = null;//平均值

    @Event(R.id.idBtnPtAvgSelectPoint)
    private void onClickSelectPoint(View view) {
        app.startActivityWithExtras(this, PointDatabaseManageActivity.class, null, PtAvgActivity.class.getName(), 1633);
    }

    @Event(R.id.idBtnPtAvgClear)
    private void onClickClear(View view) {
        pointNames.clear();
        coordinates.clear();
        refresh();
    }

    @Event(R.id.idBtnPtAvgSave)
    private void onClickSave(View view) {
        // The checks run in order: open project, a computed average, a non-empty name, then a name
        // not already in the survey database.
        if (surveyPointDao == null) {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_open_project);
            return;
        }
        if (average == null) {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_select_data);
            return;
        }
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            AndroidUtil.SoundToast(this, R.string.public_tips_point_name_empty);
            return;
        }
        if (surveyPointDao.isHavePointName(name)) {
            AndroidUtil.SoundToast(this, R.string.point_database_manage_tips_point_name_have);
            return;
        }
        String code = codeInput.getText().toString().trim();

        Position3d position3d = new Position3d(average);
        // The mean is stored as plane coordinates (CT_NEH) with point type PT_JSD, and its WGS84
        // values are then derived through the current project's datum.
        PointSurveyPoint surveyPoint = new PointSurveyPoint(name, code, position3d, CoordType.CT_NEH, PointType.PT_JSD);
        Position3d position84 = CoordUtils.coordTransByCoordDatum(app.getCurrentProject(), position3d, CoordType.CT_NEH);
        surveyPoint.setLat84(position84.getLat());
        surveyPoint.setLon84(position84.getLon());
        surveyPoint.setHeight(position84.getHeight());
        if (surveyPointDao.addUpdateSurveyPoint(surveyPoint)) {
            AndroidUtil.SoundToast(this, R.string.public_tips_save_successful);
            // After a successful save the name field is set to Utilities.GeNextName of the saved
            // name, ready for the next save.
            nameInput.setText(Utilities.GeNextName(name));
        } else {
            AndroidUtil.SoundToast(this, R.string.public_tips_save_failed);
        }
    }

    // 按长度单位显示
    private String formatLength(double metre, LengthUnit lengthUnit) {
        // The ENGLISH locale keeps a dot as the decimal mark whatever the device locale; 4
        // decimals, with the unit name appended.
        return String.format(Locale.ENGLISH, "%.4f", UnitUtilities.LengthConvert(metre, lengthUnit))
                + getString(lengthUnit.getNameResId());
    }

    // 显示所选的点、平均值和各点偏离平均值的最大值
    private void refresh() {
        StringBuilder names = new StringBuilder(String.format(getString(R.string.calculate_points_count), pointNames.size()));
        for (int i = 0; i < pointNames.size(); i++) {
            names.append(i == 0 ? "\n" : ", ").append(pointNames.get(i));
        }
        pointsView.setText(names.toString());

        if (coordinates.isEmpty()) {
            average = null;
            resultView.setText("");
            return;
        }
        double e = 0, n = 0, h = 0;
        for (Coordinate coordinate : coordinates) {
            e += coordinate.x;
            n += coordinate.y;
            h += coordinate.z;
        }
        // For example, points (E 100, N 50, H 10) and (E 102, N 54, H 12) average to (101, 52,
        // 11).
        average = new Coordinate(e / coordinates.size(), n / coordinates.size(), h / coordinates.size());

        double maxHorizontal = 0, maxVertical = 0;
        for (Coordinate coordinate : coordinates) {
            // JTS Coordinate.distance uses only x and y, so this is the plane offset; in the
            // example the first point lies sqrt(1 + 4) = 2.236 from the mean, and its height
            // differs by 1.
            maxHorizontal = Math.max(maxHorizontal, coordinate.distance(average));
            maxVertical = Math.max(maxVertical, Math.abs(coordinate.z - average.z));
        }

        // The unit is read on each refresh, so the result follows the current length setting.
        LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
        String result = getString(R.string.public_north_orientation) + ": " + formatLength(average.y, lengthUnit) + "\n"
                + getString(R.string.public_east_orientation) + ": " + formatLength(average.x, lengthUnit) + "\n"
                + getString(R.string.public_height) + ": " + formatLength(average.z, lengthUnit) + "\n"
                + String.format(getString(R.string.pt_avg_max_horizontal), formatLength(maxHorizontal, lengthUnit)) + "\n"
                + String.format(getString(R.string.pt_avg_max_vertical), formatLength(maxVertical, lengthUnit));
        resultView.setText(result);
    }

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.tool_menu_pt_avg);

        if (app.getCurrentProject() != null) {
            surveyPointDao = new PointSurveyPointDao(app.getCurrentProject().getProjectName());
            // The name field starts with the database's generated point name only when a project
            // is open.
            nameInput.setText(surveyPointDao.GeneratePointName());
        }
        refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful database multi-select reply (request 1633) is handled here.
        if (requestCode != 1633 || resultCode != RESULT_OK || data == null) {
            return;
        }
        // 只有测量点库的多选结果可以平均
        if (!SurveyPointDatatbaseFragment.class.getName().equals(data.getStringExtra("POINT_DB_TYPE"))) {
            AndroidUtil.SoundToast(this, R.string.pt_avg_tips_survey_only);
            return;
        }
        int count = data.getIntExtra("SELECT_POINT_COUNT", 0);
        for (int i = 0; i < count; i++) {
            String name = data.getStringExtra("SELECT_POINT" + i);
            // A point already in the list is skipped, so selecting it again does not weight the
            // mean.
            if (pointNames.contains(name)) {
                continue;
            }
            PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(name);
            // A name missing from the database shows its own tip and the loop moves on to the next
            // one.
            if (surveyPoint == null) {
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), name, "Survey point db."));
                continue;
            }
            pointNames.add(name);
            // The stored coordinate has x = E, y = N and z = H, the layout that refresh averages.
            coordinates.add(CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject()));
        }
        refresh();
    }
}
