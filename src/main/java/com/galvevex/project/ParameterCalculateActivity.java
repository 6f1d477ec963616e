package com.galvevex.project;

import android.view.View;
import android.widget.AdapterView;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.SpinnerView;
import com.garrobex.coordtransf.PtCorrect;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Transformation parameters from point pairs (WGS84 source, local grid target): the embedded ParameterListFragment
 * holds the pairs and computes with the type chosen here (4 = seven-parameter Bursa, 5 = three-parameter shift).
 * The result screen (PtCorrectResultActivity) reads the computed parameters through getPtCorrect().
 */
@ContentView(R.layout.layout_activity_parameter_calculate)
public class ParameterCalculateActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    private static int calcType = 4;
    private static PtCorrect ptCorrect = new PtCorrect();

    @ViewInject(R.id.idSpinnerViewParameterCalculateType)
    SpinnerView calcTypeSpinner;

    public static int getCalcType() {
        return calcType;
    }

    public static PtCorrect getPtCorrect() {
        return ptCorrect;
    }

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_parameter_calculate_text);
        calcTypeSpinner.setDatas(getResources().getStringArray(R.array.parameter_calculate_type));
        calcTypeSpinner.setSelection(calcType == 5 ? 1 : 0);
        calcTypeSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        calcType = (position == 1) ? 5 : 4;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
