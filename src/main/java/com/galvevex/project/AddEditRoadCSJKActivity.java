/*
 * A form for adding or editing one distance-ordered width record (TrdUtils.TRDCSJK), which holds a
 * width, a distance and a type. init configures the inputs and reads the intent. The title picks
 * add or edit mode, edit mode pre-fills the fields from "CSJK_OBJ", and "CS_CSJK" supplies the
 * existing records. onClickOk parses the fields and checks that the new distance keeps csjkList
 * strictly increasing around this record. It then returns the object to the calling activity and
 * finishes.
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

import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_add_edit_roadcsjk)
public class AddEditRoadCSJKActivity extends BaseActivity {

    @ViewInject(R.id.idSpinnerViewQueryCSJKType)
    SpinnerView typeSpinner;

    @ViewInject(R.id.idEtAddEditRoadCSJKWidth)
    EditTextWithDel widthInput;

    @ViewInject(R.id.idEtAddEditRoadCSJKDistance)
    EditTextWithDel distanceInput;

    /**
     * Set to true only in init, when the title equals the add title; otherwise onClickOk validates
     * against the edited record's neighbours.
     */
    private boolean isAddMode = false;
    /**
     * The existing records from the "CS_CSJK" extra, treated as sorted by ascending distance; null
     * when the extra is absent, which the add-mode check tolerates.
     */
    private List<TrdUtils.TRDCSJK> csjkList = null;
    /**
     * iID of the record being edited; stays 0 in add mode and is copied into the returned object
     * either way.
     */
    int objectId = 0;

    @SuppressLint("DefaultLocale")
    @Event(2131296417)
    private void onClickOk(View v) {
        TrdUtils.TRDCSJK obj = new TrdUtils.TRDCSJK();
        obj.iID = objectId;
        // Taken as the edited record's position in csjkList; e.g. iID 3 gives index 2, so its
        // neighbours are entries 1 and 3.
        int index = objectId - 1;
        // Empty text is rejected here so that the parse below only meets non-empty strings.
        if (distanceInput.getText().toString().isEmpty() || widthInput.getText().toString().isEmpty()) {
            AndroidUtil.SoundToast(this, R.string.check_input_invalid);

            return;
        }
        // The stored type is the spinner position plus 61, and init subtracts 61 when editing;
        // e.g. position 2 is stored as 63.
        obj.iType = typeSpinner.getSelectedItemPosition() + 61;
        try {
            obj.fWidth = Double.valueOf(widthInput.getText().toString());
            obj.fDistance = Double.valueOf(distanceInput.getText().toString());
        } catch (NumberFormatException e) {
            AndroidUtil.SoundToast(this, R.string.check_input_invalid);
            return;
        }
        // This tests the raw text, not the parsed value, so both "0.5" and "0123" set bFake.
        if(distanceInput.getText().toString().startsWith("0")){
            // 里程以0开头时，标记为临时断面
            obj.bFake = true;
        }


        // In add mode the new distance must be strictly greater than the last entry's; with a last
        // distance of 100, 100 is rejected and 100.5 passes. A null or empty list skips the check.
        if (isAddMode == true) {
            // 添加模式
            if ((csjkList != null) && (csjkList.size() > 0)) {
                if (csjkList.get(csjkList.size() - 1).fDistance >= obj.fDistance) {
                    // 最后一条的里程不小于输入的里程时，报错
                    AndroidUtil.SoundToast(this, R.string.check_input_invalid);

                    return;
                }
            }
        } else {
            // In edit mode the distance must lie strictly between the neighbours; the first record
            // has no previous one, and a one-element list skips the check.
            if (index == 0) {
                // 第一条路基宽度数据
                if (csjkList.size() > 1) {
                    if (csjkList.get(index + 1).fDistance <= obj.fDistance) {
                        // 后一条的里程不大于输入的里程时，报错
                        AndroidUtil.SoundToast(this, R.string.check_input_invalid);

                        return;
                    }
                }
            } else if (index < (csjkList.size() - 1)) {
                if (csjkList.get(index - 1).fDistance >= obj.fDistance) {
                    // 前一条的里程不小于输入的里程时，报错
                    AndroidUtil.SoundToast(this, R.string.check_input_invalid);

                    return;
                }
                if (csjkList.get(index + 1).fDistance <= obj.fDistance) {
                    // 后一条的里程不大于输入的里程时，报错
                    AndroidUtil.SoundToast(this, R.string.check_input_invalid);

                    return;
                }
            } else if (csjkList.get(index - 1).fDistance >= obj.fDistance) {
                // 前一条的里程不小于输入的里程时，报错
                AndroidUtil.SoundToast(this, R.string.check_input_invalid);

                return;
            }
        }

        // 在按下OK按键时将输入面板隐藏
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }

        // 将值返回给上一个Activity
        setResult(RESULT_OK, new Intent()
                .putExtra(TrdUtils.TRDCSJK.class.getName(), obj));
        // The result extra is keyed by the TRDCSJK class name, so the caller must read it with
        // that same key.
        finish();
    }

    /**
     * Input formatting is configured before the intent is read, so any text pre-filled for editing
     * goes into already-configured fields.
     */
    @Override
    protected void init() {

        widthInput.setCoordinateType(5);
        widthInput.setFormatMode(3);
        distanceInput.setCoordinateType(5);
        distanceInput.setFormatMode(3);
        distanceInput.requestFocus();

        String[] items = getResources().getStringArray(R.array.create_cscg_gradient);
        // Starting at 1 leaves the first item's label unchanged and appends the suffix to each
        // later one.
        for(int i = 1;i<items.length;i++){
            items[i] += "(Not supported this version)";
        }
        typeSpinner.setDatas(items);
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("ACTION_BAR_TITLE");

            // A missing or empty title falls back to the add title, which then selects add mode
            // below.
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.title_activity_add_road_csjk);
            }
            getSupportActionBar().setTitle(title);

            // The mode comes from comparing the title with string resources; a title matching
            // neither leaves isAddMode false and the fields empty.
            if (title.equals(getString(R.string.title_activity_add_road_csjk))) {
                isAddMode = true;
            } else if (title.equals(getString(R.string.title_activity_edit_road_csjk))) {
                TrdUtils.TRDCSJK csjk = (TrdUtils.TRDCSJK) intent.getSerializableExtra("CSJK_OBJ");

                if (csjk != null) {
                    // Locale.ENGLISH keeps a dot as the decimal separator, so Double.valueOf in
                    // onClickOk can parse the text back.
                    widthInput.setText(String.format(Locale.ENGLISH, "%.4f", csjk.fWidth));
                    objectId = csjk.iID;

                    // A supplied display string takes precedence over the numeric distance, so the
                    // leading-"0" test in onClickOk runs on that string.
                    String displayMile = intent.getStringExtra("CG_DISPLAYMILE");

                    if (displayMile != null) {
                        distanceInput.setText(displayMile);
                    } else {
                        distanceInput.setText(String.format(Locale.ENGLISH, "%.4f", csjk.fDistance));
                    }
                    // Reverses the +61 offset applied in onClickOk; e.g. a stored type of 63
                    // selects position 2.
                    typeSpinner.setSelection(csjk.iType - 61);
                }
            }

            // The list is read in both modes, after the fields are filled.
            csjkList = (List<TrdUtils.TRDCSJK>) intent.getSerializableExtra("CS_CSJK");
        }
    }
}
