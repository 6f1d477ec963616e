/*
 * Looks up one survey point of the open project by name and lists its stored fields as "label:
 * value" text rows in a plain list. Lengths are converted to the configured length unit, and
 * latitude and longitude use the configured coordinate format. If no point has that name, the list
 * is empty.
 */
package com.galvevex.project;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.CoordFormat;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.PointType;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.utils.TimeUtilities;
import com.garrobex.utils.UnitUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * All stored values of one survey point (name in "SELECT_POINT"), one "label: value" row each
 */
@ContentView(R.layout.layout_activity_survey_point_detail)
public class SurveyPointDetailActivity extends BaseActivity {
    @ViewInject(R.id.idLvSurveyPointDetail)
    ListView detailListView;

    /**
     * Filled completely in init before the adapter is created over it.
     */
    private List<String> rows = new ArrayList<>();

    private void addRow(int labelResId, String value) {
        // A null value still adds the row, with nothing after the colon, so the label appears even
        // for an empty field.
        rows.add(getString(labelResId) + ": " + (value == null ? "" : value));
    }

    private String length(Double metres, LengthUnit unit) {
        // A missing length yields an empty string, so the row shows only its label.
        if (metres == null) {
            return "";
        }
        // Four decimals in English locale, so the decimal separator is a point. For example, 12.5
        // metres with metres selected prints as "12.5000 " followed by the unit's name.
        return String.format(Locale.ENGLISH, "%.4f %s", UnitUtilities.LengthConvert(metres, unit), getString(unit.getNameResId()));
    }

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_survey_point_detail_text);
        String pointName = getIntent().getStringExtra("SELECT_POINT");
        PointSurveyPoint point = new PointSurveyPointDao(app.getCurrentProject().getProjectName()).querySurveyPointByPointName(pointName);
        // With no matching point nothing is added, but the adapter is still set, so the list shows
        // empty.
        if (point != null) {
            LengthUnit unit = SystemConfig.creatInist().getLengthUnit();
            CoordFormat coordFormat = SystemConfig.creatInist().getCoordFormat();
            addRow(R.string.data_export_user_defined_name, point.getPointName());
            addRow(R.string.data_export_user_defined_code, point.getCode());
            // Point type, solution and time rows are added only when a value is stored; the other
            // fields get a row even when empty.
            if (point.getPointType() != null) {
                addRow(R.string.data_export_user_defined_antenna_pointtype, getString(PointType.valueOf(point.getPointType()).getNameResId()));
            }
            addRow(R.string.public_north_orientation, length(point.getRealN(), unit));
            addRow(R.string.public_east_orientation, length(point.getRealE(), unit));
            addRow(R.string.public_height, length(point.getRealH(), unit));
            addRow(R.string.public_latitude, point.Lat2String(coordFormat));
            addRow(R.string.public_longitude, point.Lon2String(coordFormat));
            addRow(R.string.public_altitude, length(point.getHeight(), unit));
            if (point.getSolution() != null) {
                addRow(R.string.data_export_user_defined_solution_state, getString(SolutionStatus.valueOf(point.getSolution()).getNameResId()));
            }
            addRow(R.string.data_export_user_defined_hrms, String.valueOf(point.getHRMS()));
            addRow(R.string.data_export_user_defined_vrms, String.valueOf(point.getVRMS()));
            addRow(R.string.data_export_user_defined_pdop, String.valueOf(point.getPDOP()));
            // The antenna height is checked for null here because it is unboxed with doubleValue
            // before length could see it.
            addRow(R.string.data_export_user_defined_antenna_height, point.getAntHeight() == null ? "" : length(point.getAntHeight().doubleValue(), unit));
            addRow(R.string.data_export_user_defined_antenna_anttype, point.getAntType());
            addRow(R.string.data_export_user_defined_antenna_surveymethod, point.getSurveyMethod());
            addRow(R.string.data_export_user_defined_base_name, point.getRefBaseName());
            if (point.getTime() != null) {
                addRow(R.string.data_export_user_defined_time, TimeUtilities.long2StringTime(point.getTime().getTime()));
            }
        }
        detailListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
