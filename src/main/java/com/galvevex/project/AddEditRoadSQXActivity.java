/*
 * Add and edit screen for one vertical curve record, TRDVerticalPro, following the same flow as
 * the intersection screen. init picks the mode from the title extra and prefills from "SQX_OBJ" in
 * edit mode, taking the distance text from "SQX_DISPLAYMILE" when that extra is present. onClickOk
 * turns the three inputs into a new TRDVerticalPro and returns it as a RESULT_OK extra keyed by
 * its class name. The id field carries the edited record's iID from init to onClickOk.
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
import com.garrobex.utils.TrdUtils;
import com.garrobex.utils.TrdUtils.TRDVerticalPro;

import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 新增/编辑 竖曲线 界面
 */
@ContentView(R.layout.layout_activity_add_edit_roadsqx)
public class AddEditRoadSQXActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    @ViewInject(R.id.idSpinnerViewAddEditRoadSQXType)
    SpinnerView typeSpinner;

    @ViewInject(R.id.idEtAddEditRoadSQXDistance)
    EditTextWithDel distanceInput;

    @ViewInject(R.id.idEtAddEditRoadSQXh)
    EditTextWithDel heightInput;

    @ViewInject(R.id.idEtAddEditRoadSXQRadius)
    EditTextWithDel circleRadiusInput;

    @ViewInject(R.id.idLlRoadSXQCircle)
    LinearLayout circleLayout;


    /**
     * Holds the iID of the record being edited; it stays 0 in add mode and is copied into the
     * returned object.
     */
    int id = 0;

    /**
     * 点类型选择
     */
    private void initTypeSpinner() {
        // Position 0 maps to type code 31 in onClickOk, and any other position maps to 32.
        String[] typeDatas = getResources().getStringArray(R.array.create_sqxtype);
        typeSpinner.setDatas(typeDatas);
        typeSpinner.setOnItemSelectedListener(this);
    }

    /**
     * 点击 确认 按钮
     */
    @Event(R.id.idBtnAddEditRoadSQXOk)
    @SuppressLint("DefaultLocale")
    private void onClickOk(View view) {
        TrdUtils.TRDVerticalPro pro = new TrdUtils.TRDVerticalPro();
        pro.iID = id;

        // This check runs on the raw text before the emptiness check. Any distance text whose
        // first character is 0, such as "0.5" or "012", sets bFake.
        if (distanceInput.getText().toString().startsWith("0"))
        {
            pro.bFake = true;
        }
        // The type at position 0 needs only distance and height.
        if (typeSpinner.getSelectedItemPosition() == 0) { // 两端直线
            pro.iType = 31;
            if (distanceInput.getText().toString().isEmpty()
                    || heightInput.getText().toString().isEmpty()) {
                // An empty required field makes the method return silently, and the screen stays
                // open.
                return;
            }
            pro.fDistance = Double.valueOf(distanceInput.getText().toString());
            pro.fHeight = Double.valueOf(heightInput.getText().toString());
        } else { // 圆曲线
            // The type at position 1 also needs the radius, whose row onItemSelected shows for
            // that position.
            pro.iType = 32;
            if (circleRadiusInput.getText().toString().isEmpty()
                    || heightInput.getText().toString().isEmpty()
                    || distanceInput.getText().toString().isEmpty()) {
                return;
            }
            pro.fDistance = Double.valueOf(distanceInput.getText().toString());
            pro.fHeight = Double.valueOf(heightInput.getText().toString());
            pro.fCircleRadius = Double.valueOf(circleRadiusInput.getText().toString());
        }
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        if (inputMgr != null && inputMgr.isActive()) {
            inputMgr.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
        // The result key is the fully qualified TRDVerticalPro class name, so a receiver has to
        // read it with the same key.
        setResult(RESULT_OK, new Intent().putExtra(TRDVerticalPro.class.getName(), pro));
        finish();
    }

    @Override
    protected void init() {
        app.getCurrentProject();
        initTypeSpinner();
        circleRadiusInput.setCoordinateType(5);
        circleRadiusInput.setFormatMode(3);
        heightInput.setCoordinateType(5);
        heightInput.setFormatMode(3);
        distanceInput.setCoordinateType(5);
        distanceInput.setFormatMode(3);
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("ACTION_BAR_TITLE");
            // A missing or empty title falls back to the add title, so the form starts empty by
            // default.
            title = TextUtils.isEmpty(title) ? getString(R.string.title_activity_add_road_vertical_profile) : title;
            getSupportActionBar().setTitle(title);
            if (!title.equals(getString(R.string.title_activity_add_road_vertical_profile))) {
                // 编辑模式
                if (title.equals(getString(R.string.title_activity_edit_road_vertical_profile))) {
                    TRDVerticalPro object = (TRDVerticalPro) intent.getSerializableExtra("SQX_OBJ");
                    if (object != null) {
                        id = object.iID;
                        // Code 31 selects position 0, and any other code selects position 1.
                        if (object.iType == 31) {
                            typeSpinner.setSelection(0);
                        } else {
                            typeSpinner.setSelection(1);
                        }
                        circleRadiusInput.setText(String.format(Locale.ENGLISH, "%.4f", object.fCircleRadius));
                        heightInput.setText(String.format(Locale.ENGLISH, "%.4f", object.fHeight));
                        // The caller-supplied display text is preferred and shown as given.
                        // Otherwise fDistance is shown with four decimals, for example 150.25
                        // becomes "150.2500". The bFake prefix check in onClickOk then runs on
                        // whichever text is in the field.
                        String displayMile = intent.getStringExtra("SQX_DISPLAYMILE");
                        if (displayMile != null) {
                            distanceInput.setText(displayMile);
                        } else {
                            distanceInput.setText(String.format(Locale.ENGLISH, "%.4f", object.fDistance));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.idSpinnerViewAddEditRoadSQXType) { // 类型
            if (position == 1) { // 圆曲线
                circleLayout.setVisibility(View.VISIBLE);
                // With the radius row visible, the keyboard action on height moves to the next
                // field. When the row is hidden it becomes Done.
                heightInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            } else { // 直线
                circleLayout.setVisibility(View.GONE);
                heightInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
