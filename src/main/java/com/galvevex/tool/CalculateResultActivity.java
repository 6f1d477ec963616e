/*
 * Collects the coordinates a calculation tool passed in and shows each one with north, east and
 * height in the configured length unit. A chosen one can be saved as a computed point in the open
 * project's survey point database. readResults fills results from the intent, and showResults
 * draws them, adding a chooser spinner when there are several. onClickSave checks, converts and
 * stores the selected one.
 */
package com.galvevex.tool;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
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
 * 计算结果：显示计算工具算出的坐标（x = E, y = N, z = H），可把其中一个存为测量点库的计算点
 * 输入：Serializable Coordinate "COORDINATE"（四点交会）、"GYRATE_POINT"（旋转点、内分角点）、
 * "ECCENTRIC_POINT"（偏心点、偏移点），或 "COORDINATELIST0".."COORDINATELIST{n-1}" + "COORDINATELIST_SIZE"（两点交会）
 */
@ContentView(R.layout.layout_activity_calculate_result)
public class CalculateResultActivity extends BaseActivity {
    @ViewInject(R.id.idTvCalculateResult)
    TextView resultView;
    @ViewInject(R.id.idSpinnerCalculateResult)
    SpinnerView resultSpinner;
    @ViewInject(R.id.idEtCalculateResultName)
    EditTextWithDel nameInput;
    @ViewInject(R.id.idEtCalculateResultCode)
    EditTextWithDel codeInput;

    private List<Coordinate> results = new ArrayList<Coordinate>();//计算结果，无解时为 null
    private PointSurveyPointDao surveyPointDao;//测量点库

    // 读取各计算工具传来的坐标
    private void readResults(Intent intent) {
        if (intent == null) {
            return;
        }
        // Single-result keys are read in this order, and any list entries are appended after them.
        String[] keys = {"COORDINATE", "GYRATE_POINT", "ECCENTRIC_POINT"};
        for (String key : keys) {
            if (intent.hasExtra(key)) {
                results.add((Coordinate) intent.getSerializableExtra(key));
            }
        }
        int size = intent.getIntExtra("COORDINATELIST_SIZE", 0);
        for (int i = 0; i < size; i++) {
            // An absent list entry is added as null, which the display and the save treat as no
            // solution.
            results.add((Coordinate) intent.getSerializableExtra("COORDINATELIST" + i));
        }
    }

    private boolean isSolved(Coordinate coordinate) {
        // A null coordinate, or a NaN north or east, means the tool found no solution; a NaN
        // height alone still counts as solved.
        return coordinate != null && !Double.isNaN(coordinate.x) && !Double.isNaN(coordinate.y);
    }

    // 按长度单位显示
    private String formatLength(double metre, LengthUnit lengthUnit) {
        // For example, 12.3456789 metres with metres selected shows "12.3457" followed directly by
        // the unit name.
        return String.format(Locale.ENGLISH, "%.4f", UnitUtilities.LengthConvert(metre, lengthUnit))
                + getString(lengthUnit.getNameResId());
    }

    private void showResults() {
        LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
        StringBuilder text = new StringBuilder();
        String[] items = new String[results.size()];
        for (int i = 0; i < results.size(); i++) {
            Coordinate coordinate = results.get(i);
            items[i] = String.format(getString(R.string.calculate_result_item), i + 1);
            // The numbered headers, starting from 1, are written only when there is more than one
            // result to tell apart.
            if (results.size() > 1) {
                text.append(items[i]).append("\n");
            }
            if (!isSolved(coordinate)) {
                text.append(getString(R.string.calculate_result_none)).append("\n");
                continue;
            }
            text.append(getString(R.string.public_north_orientation)).append(": ")
                    .append(formatLength(coordinate.y, lengthUnit)).append("\n");
            text.append(getString(R.string.public_east_orientation)).append(": ")
                    .append(formatLength(coordinate.x, lengthUnit)).append("\n");
            text.append(getString(R.string.public_height)).append(": ");
            // A height the tool could not compute is shown as the default-value text instead of
            // NaN.
            if (Double.isNaN(coordinate.z)) {
                text.append(getString(R.string.public_default_value)).append("\n");
            } else {
                text.append(formatLength(coordinate.z, lengthUnit)).append("\n");
            }
        }
        resultView.setText(text.toString());

        // The chooser is filled and shown only for several results; with one result, save takes
        // index 0 without reading it.
        if (results.size() > 1) {
            resultSpinner.setDatas(items);
            resultSpinner.setVisibility(View.VISIBLE);
        }
    }

    // 存为测量点库的计算点
    @Event(R.id.idBtnCalculateResultSave)
    private void onClickSave(View view) {
        // Null only when no project was open at start, so nothing can be saved.
        if (surveyPointDao == null) {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_open_project);
            return;
        }
        // Any position outside results, such as a spinner with nothing selected, leaves coordinate
        // null and is reported as no result.
        int index = results.size() > 1 ? resultSpinner.getSelectedItemPosition() : 0;
        Coordinate coordinate = index >= 0 && index < results.size() ? results.get(index) : null;
        if (!isSolved(coordinate)) {
            AndroidUtil.SoundToast(this, R.string.calculate_result_none);
            return;
        }
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            AndroidUtil.SoundToast(this, R.string.public_tips_point_name_empty);
            return;
        }
        // Existing names are refused rather than overwritten.
        if (surveyPointDao.isHavePointName(name)) {
            AndroidUtil.SoundToast(this, R.string.point_database_manage_tips_point_name_have);
            return;
        }
        String code = codeInput.getText().toString().trim();

        // 交会点没有高程时按 0 保存
        double height = Double.isNaN(coordinate.z) ? 0.0 : coordinate.z;
        // Position3d takes north, east and height, so y and x swap back from the Coordinate's x =
        // E, y = N.
        Position3d position3d = new Position3d(coordinate.y, coordinate.x, height);
        PointSurveyPoint surveyPoint = new PointSurveyPoint(name, code, position3d, CoordType.CT_NEH, PointType.PT_JSD);
        // The WGS84 latitude, longitude and height are computed from the plane position through
        // the open project's datum and stored with the point.
        Position3d position84 = CoordUtils.coordTransByCoordDatum(app.getCurrentProject(), position3d, CoordType.CT_NEH);
        surveyPoint.setLat84(position84.getLat());
        surveyPoint.setLon84(position84.getLon());
        surveyPoint.setHeight(position84.getHeight());
        if (surveyPointDao.addUpdateSurveyPoint(surveyPoint)) {
            AndroidUtil.SoundToast(this, R.string.public_tips_save_successful);
            // After a save, the name field moves on to the next name, so a second save does not
            // hit the duplicate check.
            nameInput.setText(Utilities.GeNextName(name));
        } else {
            AndroidUtil.SoundToast(this, R.string.public_tips_save_failed);
        }
    }

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_calculate_result_text);

        // Results are read and shown before the project check, so they are visible even without a
        // project; only saving needs one.
        readResults(getIntent());
        showResults();

        if (app.getCurrentProject() != null) {
            surveyPointDao = new PointSurveyPointDao(app.getCurrentProject().getProjectName());
            // The name field starts with a name generated by the survey point database.
            nameInput.setText(surveyPointDao.GeneratePointName());
        }
    }
}
