/*
 * Lets the user choose a point-correction calculation type and a height-fitting mode with two
 * spinners, and shows a hint for the chosen combination. The choices and a PtCorrect instance live
 * in static fields, so they outlast this activity and can be read through the static getters. The
 * height-fitting row is shown only for calculation types 2 and 3.
 */
package com.galvevex.survey;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.SpinnerView;
import com.garrobex.coordtransf.PtCorrect;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.layout_activity_point_correction)
public class PointCorrectionActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Holds 1, 2 or 3, mapped from spinner positions 0, 1 and 2 or later; starts at 1.
     */
    private static int calculateType = 1;
    /**
     * The spinner position is stored as is: 0 selects the fix hint, 1 the plane hint and any other
     * value the curve hint.
     */
    private static int heightFittingType = 0;
    /**
     * A single instance shared across the process, created when the class loads.
     */
    private static PtCorrect ptCorrect = new PtCorrect();

    @ViewInject(R.id.llHeightFitting)
    LinearLayout heightFittingLayout;

    @ViewInject(R.id.txtPtCorrectHint)
    TextView hintText;

    @ViewInject(R.id.idSpinnerViewPointCorrectionCalculateType)
    SpinnerView calculateTypeSpinner;

    @ViewInject(R.id.idSpinnerViewPointCorrectionHeightFitting)
    SpinnerView heightFittingSpinner;

    public static int getCalculateType() {
        return calculateType;
    }

    public static int getHeightFittingType() {
        return heightFittingType;
    }

    public static PtCorrect getPtCorrect() {
        return ptCorrect;
    }

    private void updateHintText(){
        // Type 1 keeps the local hint; type 2 replaces it with the height hint; type 3 joins both
        // with a newline. E.g. type 3 with fitting 1 gives the local hint, a newline, then the
        // plane hint.
        String textTmp = getString(R.string.Pt_Correct_Result_Hint_Local);
        if (calculateType == 2){
            if (heightFittingType == 0) {
                textTmp = getString(R.string.Pt_Correct_Result_Hint_Height_Fix);
            } else if (heightFittingType == 1) {
                textTmp = getString(R.string.Pt_Correct_Result_Hint_Height_Plane);
            } else {
                textTmp = getString(R.string.Pt_Correct_Result_Hint_Height_Curve);
            }
        } else if (calculateType == 3) {
            if (heightFittingType == 0) {
                textTmp = textTmp + "\n" + getString(R.string.Pt_Correct_Result_Hint_Height_Fix);
            } else if (heightFittingType == 1) {
                textTmp = textTmp + "\n" + getString(R.string.Pt_Correct_Result_Hint_Height_Plane);
            } else {
                textTmp = textTmp + "\n" + getString(R.string.Pt_Correct_Result_Hint_Height_Curve);
            }
        }

        hintText.setText(textTmp);
    }

    private void initSpinners(){
        String []calculateItems = getResources().getStringArray(R.array.point_correction_calculate_type);
        calculateTypeSpinner.setDatas(calculateItems);

        String []heightFittingItems =  getResources().getStringArray(R.array.point_correction_height_fitting);
        heightFittingSpinner.setDatas(heightFittingItems);

        // The activity handles both spinners and tells them apart by view id in onItemSelected.
        calculateTypeSpinner.setOnItemSelectedListener(this);
        heightFittingSpinner.setOnItemSelectedListener(this);
    }
    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_point_correction_text);
        initSpinners();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        int id = adapterView.getId();
        switch(id){
            case R.id.idSpinnerViewPointCorrectionCalculateType:{
                // Position 0 maps to type 1, position 1 to type 2 and any later position to type
                // 3.
                int selectWay = calculateTypeSpinner.getSelectedItemPosition();
                if (selectWay == 0){
                    calculateType = 1;
                    // Height fitting is hidden for type 1, whose hint ignores it;
                    // heightFittingType keeps its last value.
                    heightFittingLayout.setVisibility(View.GONE);
                }else if (selectWay == 1){
                    calculateType = 2;
                    heightFittingLayout.setVisibility(View.VISIBLE);
                }else {
                    calculateType = 3;
                    heightFittingLayout.setVisibility(View.VISIBLE);
                }
                updateHintText();
                break;
            }

            case R.id.idSpinnerViewPointCorrectionHeightFitting:{
                // The hint is refreshed after a change to either spinner.
                heightFittingType = heightFittingSpinner.getSelectedItemPosition();
                updateHintText();
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
