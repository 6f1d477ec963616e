/*
 * Edits the height fitting coefficients A0 to A5 and the geoid choice of the datum returned by
 * CoordinateSystemDatum.CreateInist(). onResume calls loadParams, which reloads the datum and
 * copies its values into the six fields, the geoid label and the apply spinner. onPause calls
 * saveParams, which parses the fields back into the HeightFittingParam object and updates the use
 * flags. initView takes readOnly from CreateEditCoordinatedSystemActivity.isReadOnlyMode, and that
 * flag locks the inputs, skips saving and disables the geoid picker. Tapping the geoid row starts
 * GeoidActivity with request code 1, and onActivityResult reads the chosen geoid name back from
 * the datum.
 */
package com.galvevex.project.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvevex.project.CreateEditCoordinatedSystemActivity;
import com.galvevex.project.GeoidActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.coordinate.HeightFittingParam;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_fragment_heightfitting)
public class HeightFittingFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {

    @ViewInject(R.id.idEtHeightFittingA0)
    EditTextWithDel paramA0Field;
    @ViewInject(R.id.idEtHeightFittingA1)
    EditTextWithDel paramA1Field;
    @ViewInject(R.id.idEtHeightFittingA2)
    EditTextWithDel paramA2Field;
    @ViewInject(R.id.idEtHeightFittingA3)
    EditTextWithDel paramA3Field;
    @ViewInject(R.id.idEtHeightFittingA4)
    EditTextWithDel paramA4Field;
    @ViewInject(R.id.idEtHeightFittingA5)
    EditTextWithDel paramA5Field;
    @ViewInject(R.id.idTvCreateEditCoordinatedSystemGeoid)
    TextView geoidNameView;
    @ViewInject(R.id.idSpinnerViewApplyHeightFittingPara)
    SpinnerView applySpinner;
    @ViewInject(R.id.llScollHeightFittingPara)
    ScrollView paramsScroll;

    @ViewInject(R.id.idLlHeightFittingGeoid)
    LinearLayout geoidLayout;
    
    /**
     * datum and heightParam are set together in loadParams; while datum is null, saveParams does
     * nothing.
     */
    private CoordinateSystemDatum datum = null;
	
	private HeightFittingParam heightParam;
	
	private boolean readOnly = false;
	
	/**
	 * Passing false leaves the fields as they are; nothing here turns focus back on.
	 */
	private void lockInputs(boolean islock) {
    	if(islock) {
    		this.paramA0Field.setFocusable(false);
        	this.paramA0Field.setFocusableInTouchMode(false);
        	this.paramA1Field.setFocusable(false);
        	this.paramA1Field.setFocusableInTouchMode(false);
        	this.paramA2Field.setFocusable(false);
        	this.paramA2Field.setFocusableInTouchMode(false);
        	this.paramA3Field.setFocusable(false);
        	this.paramA3Field.setFocusableInTouchMode(false);
        	this.paramA4Field.setFocusable(false);
        	this.paramA4Field.setFocusableInTouchMode(false);
        	this.paramA5Field.setFocusable(false);
        	this.paramA5Field.setFocusableInTouchMode(false);
        	this.applySpinner.setClickable(false);
    	}
    }
	
    private void initSpinner() {
        // Position 0 means no fitting and position 1 means fitting applied; saveParams and
        // onItemSelected rely on these positions.
        CharSequence[] sequences = {getString(R.string.public_CoordSys_NOParam), getString(R.string.public_CoordSys_ParamHitting)};
        this.applySpinner.setDatas(sequences);
        this.applySpinner.setOnItemSelectedListener(this);
    }
    
    private void loadParams() {
    	datum = CoordinateSystemDatum.CreateInist();
        heightParam = datum.getmHeightFittingParam();
    	// Values appear in Java's default double text, such as 0.0 or 1.0E-5, which
    	// Double.parseDouble reads back unchanged in saveParams.
    	this.paramA0Field.setText(heightParam.getdA0() + "");
    	this.paramA1Field.setText(heightParam.getdA1() + "");
    	this.paramA2Field.setText(heightParam.getdA2() + "");
    	this.paramA3Field.setText(heightParam.getdA3() + "");
    	this.paramA4Field.setText(heightParam.getdA4() + "");
    	this.paramA5Field.setText(heightParam.getdA5() + "");
        
        this.geoidNameView.setText(datum.getGeoidName());
        
        // The geoid row is made visible here but never hidden.
        if(datum.isGeoidUse()) {
        	this.geoidLayout.setVisibility(LinearLayout.VISIBLE);
        } 
        
        if(datum.isIsHeightFittingParamUse()) {
        	this.applySpinner.setSelection(1);
        	this.paramsScroll.setVisibility(LinearLayout.VISIBLE);
        } else {
        	this.applySpinner.setSelection(0);
        	// GONE removes the coefficient block from the layout entirely, whereas INVISIBLE would
        	// keep its space.
        	this.paramsScroll.setVisibility(LinearLayout.GONE);
        }
    }

    @Override
    protected void initView() {
    	this.paramA0Field.setCoordinateType(5);
        this.paramA0Field.setFormatMode(3);
        this.paramA1Field.setCoordinateType(5);
        this.paramA1Field.setFormatMode(3);
        this.paramA2Field.setCoordinateType(5);
        this.paramA2Field.setFormatMode(3);
        this.paramA3Field.setCoordinateType(5);
        this.paramA3Field.setFormatMode(3);
        this.paramA4Field.setCoordinateType(5);
        this.paramA4Field.setFormatMode(3);
        this.paramA5Field.setCoordinateType(5);
        this.paramA5Field.setFormatMode(3);
        initSpinner();
        readOnly = CreateEditCoordinatedSystemActivity.isReadOnlyMode;
        this.lockInputs(readOnly);
    }
    
    
    public void saveParams() {
    	if(readOnly) {
    		return;
    	}
    	
    	if(datum == null) {
    		return;
    	}
    	
    	if(this.applySpinner == null) {
    		return;
    	}
    	
    	if(this.geoidLayout == null) {
    		return;
    	}
    	
    	// Any position other than 0 or 1 leaves the stored flag unchanged.
    	int selectpos = this.applySpinner.getSelectedItemPosition();
    	if(selectpos == 0) {
    		datum.setIsHeightFittingParamUse(false);
    	} else if(selectpos == 1) {
    		datum.setIsHeightFittingParamUse(true);
    	}
    	
    	// The geoid counts as used whenever its label holds non-blank text, whatever the spinner
    	// shows.
    	String geoidname = this.geoidNameView.getText().toString().trim();
    	if(geoidname != null && geoidname.length() > 0) {
    		datum.setIsGeoidUse(true);
    	} else {
    		datum.setIsGeoidUse(false);
    	}
    	
    	// Coefficients are written only when fitting is applied; at position 0 the stored values
    	// are kept, so they return if fitting is switched back on.
    	if(selectpos == 1) {
    		double a0 = 0;
        	double a1 = 0;
        	double a2 = 0;
        	double a3 = 0;
        	double a4 = 0;
        	double a5 = 0;
        	
        	try {
        		String str = this.paramA0Field.getText().toString().trim();
        		// Blank fields count as 0.
        		if(str.isEmpty()) {
        			a0 = 0;
        		} else {
        			a0 = Double.parseDouble(str);
        		}
        		
        		str = this.paramA1Field.getText().toString().trim();
        		if(str.isEmpty()) {
        			a1 = 0;
        		} else {
        			a1 = Double.parseDouble(str);
        		}
        		
        		str = this.paramA2Field.getText().toString().trim();
        		if(str.isEmpty()) {
        			a2 = 0;
        		} else {
        			a2 = Double.parseDouble(str);
        		}
        		
        		str = this.paramA3Field.getText().toString().trim();
        		if(str.isEmpty()) {
        			a3 = 0;
        		} else {
        			a3 = Double.parseDouble(str);
        		}
        		
        		str = this.paramA4Field.getText().toString().trim();
        		if(str.isEmpty()) {
        			a4 = 0;
        		} else {
        			a4 = Double.parseDouble(str);
        		}
        		
        		str = this.paramA5Field.getText().toString().trim();
        		if(str.isEmpty()) {
        			a5 = 0;
        		} else {
        			a5 = Double.parseDouble(str);
        		}
        		
        	} catch (NumberFormatException e) {
        		// One unparsable field aborts the save before any coefficient is written, although
        		// both use flags above have already been updated.
        		e.printStackTrace();
        		return;
        	}
        	
            heightParam.setdA0(a0);
        	heightParam.setdA1(a1);
        	heightParam.setdA2(a2);
        	heightParam.setdA3(a3);
        	heightParam.setdA4(a4);
        	heightParam.setdA5(a5);
    	}
    	
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// initView must already have set readOnly; in read-only mode no click listener is
    	// attached, so GeoidActivity cannot be opened.
    	if(readOnly) {
    		return;
    	}
    	
    	this.geoidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GeoidActivity.class);
                startActivityForResult(intent, 1);
            }
        });
    	
    }
    

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(Activity.RESULT_OK == resultCode) {
        	if(requestCode == 1) {
        		// The new name comes from the datum via CreateInist(), not from the result Intent;
        		// an empty name turns the geoid off.
        		String geoidname = CoordinateSystemDatum.CreateInist().getGeoidName();
        		if(datum != null) {
        			if(geoidname.length() > 0) {
        				datum.setIsGeoidUse(true);
            		} else {
            			datum.setIsGeoidUse(false);
            		}
        			datum.setGeoidName(geoidname);
            		this.geoidNameView.setText(geoidname);
        		}
        	}
        }
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the apply spinner's id is handled; any position other than 1 hides the
		// coefficients.
		switch (parent.getId()) {
        case R.id.idSpinnerViewApplyHeightFittingPara:
            if (position == 0) {
                this.paramsScroll.setVisibility(LinearLayout.GONE);
            } else if(position == 1){
            	this.paramsScroll.setVisibility(LinearLayout.VISIBLE);
            } else {
            	this.paramsScroll.setVisibility(LinearLayout.GONE);
            }
            break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving here keeps edits from being lost when onResume reloads the datum.
		this.saveParams();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.loadParams();
	}
}
