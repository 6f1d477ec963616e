/*
 * Generic form for typing in a point of the current project; subclasses supply the titles and the
 * DAO calls. init opens the DAO, sets up the fields, picks add or edit mode by comparing the title
 * extra with the subclass titles, and in edit mode fills both coordinate sets converted to the
 * display unit. onClickOk checks the name, turns the typed set into metres, computes the other set
 * with CoordUtils, removes a renamed point's old record and saves. Add mode stays open with the
 * next name; edit mode returns the point. The spinner listener swaps the N/E/h and B/L/H panels,
 * and the N/E field order follows SystemConfig's coordinate order.
 */
package com.galvevex.project;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.CoordOrder;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.Position3d;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.Project;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.CoordUtils;
import com.garrobex.utils.UnitUtilities;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Adds or edits a typed-in point (control or stakeout point) of the open project, like AddEditSurveyPointActivity:
 * add mode by the add title in "ACTION_BAR_TITLE" (stays open for the next point, RESULT_OK on leaving);
 * edit mode loads "SELECT_POINT" and returns the saved point under its class name.
 * The point is typed as N/E/h or as WGS84 B/L/H; the other set is computed with the project's coordinate system.
 */
@ContentView(R.layout.layout_activity_add_edit_manual_point)
abstract class AddEditManualPointActivity<P extends AbstractPoint> extends BaseActivity implements AdapterView.OnItemSelectedListener {
    @ViewInject(R.id.idEtAddEditManualPointName)
    EditTextWithDel pointNameEdit;
    @ViewInject(R.id.idEtAddEditManualPointCode)
    EditTextWithDel codeEdit;
    @ViewInject(R.id.idSpinnerViewAddEditManualPointCoordinatedType)
    SpinnerView coordTypeSpinner;
    @ViewInject(R.id.idLlAddEditManualPointXY)
    LinearLayout xyLayout;
    @ViewInject(R.id.idTvAddEditManualPointLabelN)
    TextView nLabel;
    @ViewInject(R.id.idTvAddEditManualPointLabelE)
    TextView eLabel;
    @ViewInject(R.id.idTvAddEditManualPointLabelh)
    TextView hLabel;
    @ViewInject(R.id.idEtAddEditManualPointN)
    EditTextWithDel nEdit;
    @ViewInject(R.id.idEtAddEditManualPointE)
    EditTextWithDel eEdit;
    @ViewInject(R.id.idEtAddEditManualPointH)
    EditTextWithDel hEdit;
    @ViewInject(R.id.idLlAddEditManualPointLatLon)
    LinearLayout latLonLayout;
    @ViewInject(R.id.idEtAddEditManualPointLat)
    EditTextWithDel latEdit;
    @ViewInject(R.id.idEtAddEditManualPointLon)
    EditTextWithDel lonEdit;
    @ViewInject(R.id.idTvAddEditManualPointLabelHeight)
    TextView heightLabel;
    @ViewInject(R.id.idEtAddEditManualPointHeight)
    EditTextWithDel heightEdit;

    /**
     * True only when the title equals the add title; it keeps the screen open after a save and
     * makes finish() return RESULT_OK.
     */
    private boolean isAddMode = false;
    /**
     * Null in add mode, and also when "SELECT_POINT" matches no stored point; then OK saves
     * without the duplicate check and finishes.
     */
    private P editingPoint;
    protected Project project;

    protected abstract int getAddTitleResId();

    protected abstract int getEditTitleResId();

    protected abstract void openDao(String projectName);

    /**
     * Returns null for an unknown name, which the duplicate check relies on.
     */
    protected abstract P queryPoint(String name);

    protected abstract P createPoint(String name, String code, Position3d pos, CoordType coordType);

    protected abstract void savePoint(P point);

    protected abstract void deletePoint(P point);

    @Override
    protected void init() {
        project = app.getCurrentProject();
        // The DAO must be open before init or onClickOk queries it.
        openDao(project.getProjectName());

        pointNameEdit.setCoordinateType(5);
        pointNameEdit.setFormatMode(3);
        codeEdit.setCoordinateType(5);
        codeEdit.setFormatMode(3);
        nEdit.setCoordinateType(5);
        nEdit.setFormatMode(3);
        eEdit.setCoordinateType(5);
        eEdit.setFormatMode(3);
        hEdit.setCoordinateType(5);
        hEdit.setFormatMode(3);
        latEdit.setCoordinateType(1);
        latEdit.setFormatMode(0);
        lonEdit.setCoordinateType(2);
        lonEdit.setFormatMode(0);
        heightEdit.setCoordinateType(5);
        heightEdit.setFormatMode(3);

        // Decides whether the first grid row is north (NEH) or east.
        boolean neh = SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH;
        coordTypeSpinner.setDatas(getResources().getStringArray(neh ? R.array.coordinated_type : R.array.coordinated_type_enh));
        // New points default to grid entry; edit mode may replace this with the stored type.
        coordTypeSpinner.setSelection(CoordType.CT_NEH.getIndexId());
        coordTypeSpinner.setOnItemSelectedListener(this);

        LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
        String unitName = getString(lengthUnit.getNameResId());
        String northLabel = String.format("%s(%s)", getString(R.string.public_north_orientation), unitName);
        String eastLabel = String.format("%s(%s)", getString(R.string.public_east_orientation), unitName);
        // With a non-NEH order the first row is labelled east, and onClickOk swaps the values
        // back.
        nLabel.setText(neh ? northLabel : eastLabel);
        eLabel.setText(neh ? eastLabel : northLabel);
        hLabel.setText(String.format("%s(%s)", getString(R.string.public_height), unitName));
        heightLabel.setText(String.format("%s(%s)", getString(R.string.public_altitude_unit), unitName));

        // A missing title falls back to the add title, so a plain launch opens in add mode.
        String title = getIntent().getStringExtra("ACTION_BAR_TITLE");
        if (TextUtils.isEmpty(title)) {
            title = getString(getAddTitleResId());
        }
        getSupportActionBar().setTitle(title);
        // A title matching neither string leaves isAddMode false and editingPoint null.
        if (title.equals(getString(getAddTitleResId()))) {
            isAddMode = true;
            pointNameEdit.requestFocus();
        } else if (title.equals(getString(getEditTitleResId()))) {
            editingPoint = queryPoint(getIntent().getStringExtra("SELECT_POINT"));
            if (editingPoint != null) {
                pointNameEdit.setText(editingPoint.getPointName());
                codeEdit.setText(editingPoint.getCode());
                // The stored coordinate type index is used directly as the spinner position.
                coordTypeSpinner.setSelection(editingPoint.getCoordinateType());
                // Stored values are metres and shown in the chosen length unit; north and east
                // trade places for a non-NEH order.
                double north = UnitUtilities.LengthConvert(editingPoint.getN(), lengthUnit);
                double east = UnitUtilities.LengthConvert(editingPoint.getE(), lengthUnit);
                nEdit.setText(String.format(Locale.ENGLISH, "%.4f", neh ? north : east));
                eEdit.setText(String.format(Locale.ENGLISH, "%.4f", neh ? east : north));
                hEdit.setText(String.format(Locale.ENGLISH, "%.4f", UnitUtilities.LengthConvert(editingPoint.getH(), lengthUnit)));
                latEdit.setValue(editingPoint.getLat84());
                lonEdit.setValue(editingPoint.getLon84());
                heightEdit.setText(String.format(Locale.ENGLISH, "%.4f", UnitUtilities.LengthConvert(editingPoint.getHeight(), lengthUnit)));
            }
        }
    }

    @Event(R.id.idBtAddEditManualPointOk)
    private void onClickOk(View view) {
        String pointName = pointNameEdit.getText().toString();
        String code = codeEdit.getText().toString();
        if (TextUtils.isEmpty(pointName)) {
            AndroidUtil.SoundToast(this, R.string.public_tips_point_name_empty);
            return;
        }
        // True only in edit mode with a changed name; an unchanged name saves over the old record.
        boolean renamed = editingPoint != null && !editingPoint.getPointName().equals(pointName);
        // Duplicate names are checked for new points and renames, not for an edit that keeps its
        // name.
        if ((isAddMode || renamed) && queryPoint(pointName) != null) {
            AndroidUtil.SoundToast(this, R.string.point_database_manage_tips_point_name_have);
            return;
        }

        LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
        // The spinner's item id, not its position, selects the CoordType.
        CoordType coordType = CoordType.valueOf((int) coordTypeSpinner.getSelectedItemId());
        Position3d pos = new Position3d();
        if (coordType == CoordType.CT_BLH) {
            // Latitude and longitude are taken as entered; only the height is converted from the
            // display unit to metres.
            pos.setValues(latEdit.getValue(), lonEdit.getValue(), UnitUtilities.MetreConvert(heightEdit.getValue(), lengthUnit));
        } else {
            double n = nEdit.getValue();
            double e = eEdit.getValue();
            // For a non-NEH order nEdit holds easting, so the two values are swapped back before
            // saving.
            if (SystemConfig.creatInist().getCoordOrder() != CoordOrder.CR_NEH) {
                n = eEdit.getValue();
                e = nEdit.getValue();
            }
            pos.setValues(UnitUtilities.MetreConvert(n, lengthUnit), UnitUtilities.MetreConvert(e, lengthUnit),
                    UnitUtilities.MetreConvert(hEdit.getValue(), lengthUnit));
        }

        P point = createPoint(pointName, code, pos, coordType);
        // Computes the set that was not typed: grid x/y/z for B/L/H input, WGS84 lat/lon/height
        // for grid input, using the project's datum.
        Position3d other = CoordUtils.coordTransByCoordDatum(project, pos, coordType);
        if (coordType == CoordType.CT_BLH) {
            point.setN(other.getX());
            point.setE(other.getY());
            point.setH(other.getZ());
        } else {
            point.setLat84(other.getLat());
            point.setLon84(other.getLon());
            point.setHeight(other.getHeight());
        }
        // The old record goes before the save, so the point is not kept under both names.
        if (renamed) {
            deletePoint(editingPoint);
        }
        savePoint(point);

        if (isAddMode) {
            // next point name: the trailing number plus one
            Matcher matcher = Pattern.compile("\\d+$").matcher(pointName);
            if (matcher.find()) {
                String num = matcher.group();
                pointNameEdit.setText(pointName.substring(0, pointName.length() - num.length()) + (Long.parseLong(num) + 1));
            } else {
                pointNameEdit.setText(pointName + "1");
            }
            // Coordinates are cleared for the next point; the code is kept.
            nEdit.setText("");
            eEdit.setText("");
            hEdit.setText("");
            latEdit.setText("");
            lonEdit.setText("");
            heightEdit.setText("");
            AndroidUtil.SoundToast(this, R.string.public_tips_save_successful);
        } else {
            Intent data = new Intent();
            // The key is the runtime class name of the point, so the caller reads it by the
            // subclass's point type.
            data.putExtra(point.getClass().getName(), point);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void finish() {
        // In add mode leaving always returns RESULT_OK so the caller refreshes; the edit path has
        // already set its result before calling finish.
        if (isAddMode) {
            setResult(RESULT_OK, new Intent());
        }
        super.finish();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the selected item id, matching how onClickOk turns it into a CoordType.
        boolean blh = CoordType.valueOf((int) parent.getSelectedItemId()) == CoordType.CT_BLH;
        xyLayout.setVisibility(blh ? View.GONE : View.VISIBLE);
        latLonLayout.setVisibility(blh ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
