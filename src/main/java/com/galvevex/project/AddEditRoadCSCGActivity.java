/*
 * Edits one entry of a list of TRDCSCG records, each holding a distance, a slope rate and a type,
 * and returns it to the caller. The action bar title chooses add or edit mode. In edit mode the
 * record under "CSCG_OBJ" prefills the fields, and in both modes "STOP_CSCG" supplies the existing
 * list. On OK the input is parsed and checked so distances stay strictly increasing along the
 * list. The record then goes back with RESULT_OK under the TRDCSCG class name.
 */
package com.galvevex.project;

import android.annotation.SuppressLint;
import android.content.Context;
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

@ContentView(R.layout.layout_activity_add_edit_roadcscg)
public class AddEditRoadCSCGActivity extends BaseActivity{
    @ViewInject(R.id.idEtAddEditRoadCSCGDistance) EditTextWithDel distanceInput;
    @ViewInject(R.id.idSpinnerViewQueryCSCGType) SpinnerView typeSpinner;
    @ViewInject(R.id.idEtAddEditRoadCSCGSlope) EditTextWithDel slopeInput;
    private boolean isAddMode = false;
    /**
     * Existing records in distance order, used by the neighbor checks in onClickOk.
     */
    private List<TrdUtils.TRDCSCG> stopList = null;
    /**
     * Position of the edited record counted from 1 (index = currentId - 1); stays 0 in add mode.
     */
    int currentId = 0;
    /**
     * Builds the record from the inputs; empty or non-numeric input is rejected with a toast and
     * the screen stays open.
     */
    @SuppressLint("DefaultLocale")
    @Event(R.id.idBtAddEditRoadCSCGOk)
    private void onClickOk(View view) {
        TrdUtils.TRDCSCG trdcscg = new TrdUtils.TRDCSCG();
        trdcscg.iID = currentId;
        int index = trdcscg.iID  - 1;
        if (distanceInput.getText().toString().isEmpty() || slopeInput.getText().toString().isEmpty()) {
            AndroidUtil.SoundToast(this, R.string.check_input_invalid);
            return;
        } else {
            // Spinner positions map to types from 51 upward; init applies the inverse when loading
            // a record.
            trdcscg.iType = typeSpinner.getSelectedItemPosition() + 51;
            try {
                trdcscg.fSlopeRate = Double.valueOf(slopeInput.getText().toString());
                trdcscg.fDistance = Double.valueOf(distanceInput.getText().toString());
            } catch (NumberFormatException e) {
                AndroidUtil.SoundToast(this, R.string.check_input_invalid);
                return;
            }
            // Any distance text beginning with 0, such as "0" or "0.5", sets bFake.
            if ( distanceInput.getText().toString().startsWith("0")) trdcscg.bFake = true;
            if (isAddMode) {
                // A new record must lie beyond the last one: with a last distance of 120, 120 is
                // rejected and 120.5 accepted. An empty or absent list accepts any distance.
                if (stopList != null && stopList.size() > 0 && stopList.get(stopList.size() - 1).fDistance >= trdcscg.fDistance) {
                    AndroidUtil.SoundToast(this, R.string.check_input_invalid);
                    return;
                }
            } else {
                // In edit mode the distance must stay strictly between its neighbors: the first
                // record checks only the next one, and the last checks only the previous one.
                // Example: neighbors at 100 and 200 accept 150 but reject 100 or 200.
                if (index == 0) {
                    if (stopList.size() > 1 && stopList.get(1).fDistance <= trdcscg.fDistance) {
                        AndroidUtil.SoundToast(this, R.string.check_input_invalid);
                        return;
                    }
                } else if (index < stopList.size() - 1) {
                    if (stopList.get(index - 1).fDistance >= trdcscg.fDistance) {
                        AndroidUtil.SoundToast(this, R.string.check_input_invalid);
                        return;
                    } else if (stopList.get(index + 1).fDistance <= trdcscg.fDistance) {
                        AndroidUtil.SoundToast(this, R.string.check_input_invalid);
                        return;
                    }
                } else {
                    if (stopList.get(index - 1).fDistance >= trdcscg.fDistance) {
                        AndroidUtil.SoundToast(this, R.string.check_input_invalid);
                        return;
                    }
                }
            }
            // The soft keyboard is hidden before the screen closes.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
            setResult(RESULT_OK, new Intent().putExtra(TrdUtils.TRDCSCG.class.getName(), trdcscg));
            finish();
        }
    }
    @Override
    protected void init() {
        slopeInput.setCoordinateType(5);
        slopeInput.setFormatMode(3);
        distanceInput.setCoordinateType(5);
        distanceInput.setFormatMode(3);
        distanceInput.requestFocus();

        // Every entry after the first gets the fixed suffix appended, so only the first reads
        // unchanged.
        String[] gradientRate = getResources().getStringArray(R.array.create_cscg_gradient);
        for (int j = 1; j < gradientRate.length; j++)
            gradientRate[j] += "(" + "Not supported this version" + ")";
        typeSpinner.setDatas(gradientRate);
        Intent intent = getIntent ();
        if (intent != null) {
            String actionBarTitle = intent.getStringExtra("ACTION_BAR_TITLE");
            if (TextUtils.isEmpty(actionBarTitle))
                actionBarTitle = getString(R.string.title_activity_add_road_cscg);
            getSupportActionBar().setTitle(actionBarTitle);
            if(actionBarTitle.equals(getString(R.string.title_activity_add_road_cscg))) {
                isAddMode = true;
            } else if(actionBarTitle.equals(getString(R.string.title_activity_edit_road_cscg))) {
                TrdUtils.TRDCSCG cscg = (TrdUtils.TRDCSCG)intent.getSerializableExtra("CSCG_OBJ") ;
                if (cscg != null) {
                    slopeInput.setText(String.format(Locale.ENGLISH,"%.4f",cscg.fSlopeRate));
                    currentId = cscg.iID;
                    // A display string from the caller takes precedence over the four-decimal
                    // distance.
                    String displaymile = intent.getStringExtra("CG_DISPLAYMILE");
                    if (displaymile != null) {
                        distanceInput.setText(displaymile);
                    } else {
                        distanceInput.setText(String.format(Locale.ENGLISH,"%.4f",cscg.fDistance));
                    }
                    typeSpinner.setSelection(cscg.iType - 51);
                }
            }
            // Read in every mode, since both the add and the edit checks compare against it.
            stopList = (List<TrdUtils.TRDCSCG>)intent.getSerializableExtra("STOP_CSCG");
        }
    }
}
