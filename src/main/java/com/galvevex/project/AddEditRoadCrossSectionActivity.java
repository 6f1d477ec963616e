/*
 * A form for adding or editing one cross-section record (TrdUtils.TRDCrossSection), which holds a
 * width, a slope rate, a height difference and a type. init configures the inputs, fills the
 * spinner and, when the title is the edit title, pre-fills the fields and objectId from "CS_OBJ".
 * onClickOk requires all three numbers to parse. It returns the object to the caller under the
 * class-name key and finishes; no ordering or range checks apply.
 */
package com.galvevex.project;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.TrdUtils;

import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_add_edit_roadcrsection)
public class AddEditRoadCrossSectionActivity extends BaseActivity{

    @ViewInject(R.id.idSpinnerViewQueryCSType)
    SpinnerView typeSpinner;

    @ViewInject(R.id.idEtAddEditRoadCSWidth)
    EditTextWithDel widthInput;

    @ViewInject(R.id.idEtAddEditRoadCSSlope)
    EditTextWithDel slopeInput;

    @ViewInject(R.id.idEtAddEditRoadCSDelta)
    EditTextWithDel deltaInput;

    /**
     * iID of the edited record; stays 0 when adding and is copied into the result.
     */
    int objectId = 0;

    @Event(2131296418)
    @SuppressLint("DefaultLocale")
    private void onClickOk(View v) {
        TrdUtils.TRDCrossSection obj = new TrdUtils.TRDCrossSection();
        obj.iID = objectId;

        // All three numbers are required, whatever type is selected.
        if (widthInput.getText().toString().isEmpty()
                || slopeInput.getText().toString().isEmpty()
                || deltaInput.getText().toString().isEmpty()) {
            AndroidUtil.SoundToast(this, R.string.check_input_invalid);

            return;
        }
        // The stored type is the spinner position plus 41, and init subtracts 41 when editing;
        // e.g. position 1 is stored as 42.
        obj.iType = typeSpinner.getSelectedItemPosition() + 41;
        // If any one of the three values fails to parse, the partly filled obj is dropped and
        // nothing is returned.
        try {
            obj.fWidth = Double.valueOf(widthInput.getText().toString());
            obj.fSlopeRate = Double.valueOf(slopeInput.getText().toString());
            obj.fDeltaHeight = Double.valueOf(deltaInput.getText().toString());
        } catch (NumberFormatException e) {
            AndroidUtil.SoundToast(this, R.string.check_input_invalid);

            return;
        }

        // 在按下OK按键时将输入面板隐藏
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }

        // 将值返回给上一个Activity
        setResult(RESULT_OK, new Intent()
                .putExtra(TrdUtils.TRDCrossSection.class.getName(), obj));
        finish();
    }

    /**
     * Width gets focus first; in edit mode the values are then overwritten from the intent.
     */
    @Override
    protected void init() {

        widthInput.setCoordinateType(5);
        widthInput.setFormatMode(3);
        slopeInput.setCoordinateType(5);
        slopeInput.setFormatMode(3);
        deltaInput.setCoordinateType(5);
        deltaInput.setFormatMode(3);
        widthInput.requestFocus();

        String[] items = getResources().getStringArray(R.array.create_crsectiontype);
        typeSpinner.setDatas(items);

        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("ACTION_BAR_TITLE");

            // A missing or empty title falls back to the add title, so the fields stay blank.
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.title_activity_add_road_cs);
            }
            getSupportActionBar().setTitle(title);

            // The add title needs no setup; only the edit title loads "CS_OBJ".
            if (title.equals(getString(R.string.title_activity_add_road_cs))) {
            } else if (title.equals(getString(R.string.title_activity_edit_road_cs))) {
                TrdUtils.TRDCrossSection cs = (TrdUtils.TRDCrossSection) intent.getSerializableExtra("CS_OBJ");

                if (cs != null) {
                    // Locale.ENGLISH keeps a dot as the decimal separator, so onClickOk can parse
                    // the text back.
                    widthInput.setText(String.format(Locale.ENGLISH, "%.4f", cs.fWidth));
                    slopeInput.setText(String.format(Locale.ENGLISH, "%.4f", cs.fSlopeRate));
                    deltaInput.setText(String.format(Locale.ENGLISH, "%.4f", cs.fDeltaHeight));

                    objectId = cs.iID;

                    // Reverses the +41 offset from onClickOk, e.g. a stored type of 42 selects
                    // position 1.
                    typeSpinner.setSelection(cs.iType - 41);
                }
            }
        }
    }
}
