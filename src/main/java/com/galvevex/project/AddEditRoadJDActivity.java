/*
 * Add and edit screen for one intersection point record. init reads the action bar title extra to
 * choose the mode, and in edit mode it prefills the inputs from a serialized TRDCross. The type
 * spinner's selection listener shows or hides the three curve parameter rows. onClickOk builds a
 * new TRDCross from the inputs and returns it to the caller as a RESULT_OK extra before finishing.
 * The id field is the only state that init and onClickOk share.
 */
package com.galvevex.project;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.TrdUtils;
import com.garrobex.utils.TrdUtils.TRDCross;

import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 新增/编辑 交点 点位 界面
 */
@ContentView(R.layout.layout_activity_add_edit_roadjd)
public class AddEditRoadJDActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    @ViewInject(R.id.idSpinnerViewAddEditRoadJDType)
    SpinnerView typeSpinner;

    @ViewInject(R.id.idEtAddEditRoadJDN)
    EditTextWithDel northInput;

    @ViewInject(R.id.idEtAddEditRoadJDE)
    EditTextWithDel eastInput;

    @ViewInject(R.id.idEtAddEditRoadInLength)
    EditTextWithDel inCurveLengthInput;

    @ViewInject(R.id.idEtAddEditRoadOutLength)
    EditTextWithDel outCurveLengthInput;

    @ViewInject(R.id.idEtAddEditRoadCircleRadius)
    EditTextWithDel circleRadiusInput;

    @ViewInject(R.id.idLlRoadJDIn)
    LinearLayout inCurveLayout;

    @ViewInject(R.id.idLlRoadJDOut)
    LinearLayout outCurveLayout;

    @ViewInject(R.id.idLlRoadJDCircle)
    LinearLayout circleLayout;

    /**
     * Holds the iID of the record being edited and stays 0 when adding; onClickOk copies it into
     * the returned object's iID.
     */
    int id = 0;

    /**
     * 点类型选择
     */
    private void initTypeSpinner() {
        // The array order matters. Position 0 maps to type code 11 in onClickOk and every other
        // position maps to 12. Position 1 is the one onItemSelected treats as the curve case that
        // shows the extra rows.
        String[] typeDatas = getResources().getStringArray(R.array.create_jdtype);
        typeSpinner.setDatas(typeDatas);
        // Registering this activity as the listener makes onItemSelected run on selection changes,
        // which keeps row visibility in step with the chosen type.
        typeSpinner.setOnItemSelectedListener(this);
    }

    /**
     * 点击 确认 按钮
     */
    @Event(R.id.idBtnAddEditRoadOk)
    @SuppressLint("DefaultLocale")
    private void onClickOk(View view) {
        TrdUtils.TRDCross jd = new TrdUtils.TRDCross();
        jd.iID = id;
        // Position 0 needs only north and east, while any other position also needs in-curve
        // length, out-curve length and radius.
        if (typeSpinner.getSelectedItemPosition() == 0) {
            jd.iType = 11;
            if (northInput.getText().toString().isEmpty() || eastInput.getText().toString().isEmpty()) {
                // A required field left empty makes the method return silently, with no toast, and
                // the screen stays open.
                return;
            }
            // Text that is not a number, such as "1.2.3", makes Double.valueOf throw. The catch
            // then shows a toast and returns without a result.
            try {
                jd.fN = Double.valueOf(northInput.getText().toString());
                jd.fE = Double.valueOf(eastInput.getText().toString());
            } catch (NumberFormatException e) {
                AndroidUtil.SoundToast(this, R.string.check_input_invalid);
                return;
            }
        } else {
            jd.iType = 12;
            // All five inputs must be non-empty for the curve type, matching the rows that
            // onItemSelected makes visible for position 1.
            if (northInput.getText().toString().isEmpty() || eastInput.getText().toString().isEmpty()
                    || inCurveLengthInput.getText().toString().isEmpty() || circleRadiusInput.getText().toString().isEmpty()
                    || outCurveLengthInput.getText().toString().isEmpty()) {
                return;
            }
            try {
                jd.fN = Double.valueOf(northInput.getText().toString());
                jd.fE = Double.valueOf(eastInput.getText().toString());
                jd.fInputCurveLength = Double.valueOf(inCurveLengthInput.getText().toString());
                jd.fOutCurveLength = Double.valueOf(outCurveLengthInput.getText().toString());
                jd.fCircleRadius = Double.valueOf(circleRadiusInput.getText().toString());
            } catch (NumberFormatException e) {
                AndroidUtil.SoundToast(this, R.string.check_input_invalid);
                return;
            }
        }
        // Hides the soft keyboard before the activity closes.
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        if (inputMgr != null && inputMgr.isActive()) {
            inputMgr.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
        // The result key is the fully qualified TRDCross class name, so a receiver has to read it
        // with the same key.
        setResult(RESULT_OK, new Intent().putExtra(TRDCross.class.getName(), jd));
        finish();
    }

    @Override
    protected void init() {
        app.getCurrentProject();
        initTypeSpinner();
        // All five inputs get the same coordinate type and format mode.
        eastInput.setCoordinateType(5);
        eastInput.setFormatMode(3);
        northInput.setCoordinateType(5);
        northInput.setFormatMode(3);
        inCurveLengthInput.setCoordinateType(5);
        inCurveLengthInput.setFormatMode(3);
        outCurveLengthInput.setCoordinateType(5);
        outCurveLengthInput.setFormatMode(3);
        circleRadiusInput.setCoordinateType(5);
        circleRadiusInput.setFormatMode(3);

        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("ACTION_BAR_TITLE");
            // A missing or empty title falls back to the add title, so add mode is the default and
            // no prefill happens.
            title = TextUtils.isEmpty(title) ? getString(R.string.title_activity_add_road_point) : title;
            getSupportActionBar().setTitle(title);
            // The mode comes from comparing the title text with string resources. A title that
            // matches neither the add nor the edit title keeps that title but leaves the form
            // empty.
            if (!title.equals(getString(R.string.title_activity_add_road_point))) {
                // 编辑模式
                if (title.equals(getString(R.string.title_activity_edit_road_point))) {
                    TRDCross object = (TRDCross) intent.getSerializableExtra("JD_OBJ");
                    if (object != null) {
                        id = object.iID;
                        // Code 11 selects position 0, and any other code, not only 12, selects
                        // position 1.
                        if (object.iType == 11) {
                            typeSpinner.setSelection(0);
                        } else {
                            typeSpinner.setSelection(1);
                        }
                        // Values are written with four decimals in Locale.ENGLISH, so the decimal
                        // separator is always a point that Double.valueOf can parse later; for
                        // example 1234.5 becomes "1234.5000". The curve fields are filled even for
                        // type 11, whose rows are hidden.
                        eastInput.setText(String.format(Locale.ENGLISH, "%.4f", object.fE));
                        northInput.setText(String.format(Locale.ENGLISH, "%.4f", object.fN));
                        inCurveLengthInput.setText(String.format(Locale.ENGLISH, "%.4f", object.fInputCurveLength));
                        outCurveLengthInput.setText(String.format(Locale.ENGLISH, "%.4f", object.fOutCurveLength));
                        circleRadiusInput.setText(String.format(Locale.ENGLISH, "%.4f", object.fCircleRadius));
                    }
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner id check keeps this handler limited to the type spinner.
        if (parent.getId() == R.id.idSpinnerViewAddEditRoadJDType) { // 类型
            if (position == 1) { // 圆曲线
                northInput.requestFocus();
                inCurveLayout.setVisibility(View.VISIBLE);
                outCurveLayout.setVisibility(View.VISIBLE);
                circleLayout.setVisibility(View.VISIBLE);
                // When the curve rows are visible, the keyboard action on east moves to the next
                // field. When they are hidden it becomes Done, because east is then the last
                // visible input.
                eastInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            } else { // 直线
                northInput.requestFocus();
                inCurveLayout.setVisibility(View.GONE);
                outCurveLayout.setVisibility(View.GONE);
                circleLayout.setVisibility(View.GONE);
                eastInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
