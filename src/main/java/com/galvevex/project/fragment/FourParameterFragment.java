/*
 * Edits the four-parameter transform (translation X and Y, rotation angle, scale) and the plane
 * grid N and E names of the datum returned by CoordinateSystemDatum.CreateInist(). Each onResume
 * reloads that datum and fills the fields in loadParams. Each onPause writes the fields back in
 * saveParams, so on-screen edits reach the datum whenever the fragment leaves the foreground.
 * initView derives readOnly from two static flags of CreateEditCoordinatedSystemActivity, and that
 * flag blocks input, saving and the plane grid pickers. Tapping a plane grid row opens a picker
 * with request code 1 (N) or 2 (E), and onActivityResult copies the newly chosen name into the
 * datum and the label.
 */
package com.galvevex.project.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevex.project.CreateEditCoordinatedSystemActivity;
import com.galvevex.project.PlaneGridEActivity;
import com.galvevex.project.PlaneGridNActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.coordinate.LocalParam;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_fragment_fourpara)
public class FourParameterFragment extends BaseFragment implements AdapterView.OnItemSelectedListener{
	@ViewInject(R.id.idEtFourParameterTranslationX)
    EditTextWithDel translationXField;
    @ViewInject(R.id.idEtFourParameterTranslationY)
    EditTextWithDel translationYField;
    @ViewInject(R.id.idEtFourParameterAngleRotation)
    EditTextWithDel angleRotationField;
    @ViewInject(R.id.idEtFourParameterScale)
    EditTextWithDel scaleField;
    @ViewInject(R.id.idSpinnerViewApplyFourPara)
    SpinnerView applySpinner;
    @ViewInject(R.id.llScollFourPara)
    LinearLayout paramsLayout;
    @ViewInject(R.id.idLlPlaneGridN)
    LinearLayout planeNLayout;
    @ViewInject(R.id.idLlPlaneGridE)
    LinearLayout planeELayout;

    @ViewInject(R.id.idTvCreateEditCoordinatedSystemPlaneGridN)
    TextView planeNNameView;
    @ViewInject(R.id.idTvCreateEditCoordinatedSystemPlaneGridE)
    TextView planeENameView;
    
    /**
     * datum and localParam are both set in loadParams; until the first onResume, datum is null and
     * saveParams returns early.
     */
    private CoordinateSystemDatum datum = null;
	
	private LocalParam localParam = null;
	
	/**
	 * Set once in initView, then checked by lockInputs, saveParams and onActivityCreated.
	 */
	private boolean readOnly = false;
	
	/**
	 * Removing both kinds of focus stops the fields from being edited, and the spinner stops
	 * taking clicks; with readOnly false this changes nothing, and it never turns input back on.
	 */
	private void lockInputs() {
    	if(readOnly) {
    		this.translationXField.setFocusable(false);
        	this.translationXField.setFocusableInTouchMode(false);
        	this.translationYField.setFocusable(false);
        	this.translationYField.setFocusableInTouchMode(false);
        	this.angleRotationField.setFocusable(false);
        	this.angleRotationField.setFocusableInTouchMode(false);
        	this.scaleField.setFocusable(false);
        	this.scaleField.setFocusableInTouchMode(false);
        	this.applySpinner.setClickable(false);
    	}
    }
	
    private void initSpinner() {
        // Position 0 means no parameters and position 1 means four parameters; saveParams and
        // onItemSelected depend on this order.
        CharSequence[] sequences = {getString(R.string.public_CoordSys_NOParam), getString(R.string.public_CoordSys_4Param)};
        this.applySpinner.setDatas(sequences);
        this.applySpinner.setOnItemSelectedListener(this);
    }
    
    private void loadParams() {
    	// Reloaded on every resume, so values changed elsewhere while this fragment was paused
    	// appear here.
    	datum = CoordinateSystemDatum.CreateInist();
        localParam = datum.getmFourParm();
    	this.translationXField.setValueWithDecimals(localParam.getDX(), 4);
    	this.translationYField.setValueWithDecimals(localParam.getDY(), 4);
    	this.angleRotationField.setValueWithDecimals(localParam.getRotation_angle(), 10);
    	this.scaleField.setValueWithDecimals(localParam.getScale(), 10);
        
        // INVISIBLE hides the parameter block but keeps its space in the layout.
        if(datum.isIsFourParamUse()) {
        	this.applySpinner.setSelection(1);
        	this.paramsLayout.setVisibility(LinearLayout.VISIBLE);
        } else {
        	this.applySpinner.setSelection(0);
        	this.paramsLayout.setVisibility(LinearLayout.INVISIBLE);
        }
        
        this.planeNNameView.setText(datum.getPlaneNName());
        // The plane rows are made visible here but never hidden; any other visibility comes from
        // the layout.
        if(datum.isPlaneNUse()) {
        	this.planeNLayout.setVisibility(LinearLayout.VISIBLE);
        }
        
        this.planeENameView.setText(datum.getPlaneEName());
        if(datum.isPlaneEUse()) {
        	this.planeELayout.setVisibility(LinearLayout.VISIBLE);
        }
                
    }

    @Override
    protected void initView() {
        this.translationXField.setCoordinateType(5);
        this.translationXField.setFormatMode(3);
        this.translationYField.setCoordinateType(5);
        this.translationYField.setFormatMode(3);
        this.angleRotationField.setCoordinateType(5);
        this.angleRotationField.setFormatMode(3);
        this.scaleField.setCoordinateType(5);
        this.scaleField.setFormatMode(3);
        initSpinner();
        readOnly = CreateEditCoordinatedSystemActivity.isReadOnlyMode || CreateEditCoordinatedSystemActivity.isFourParamReadOnly;
        lockInputs();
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
    	
    	// Any position other than 0 counts as applied.
    	boolean appliedxy = (this.applySpinner.getSelectedItemPosition() == 0) ? false : true;
    	// The use flag is stored before parsing, so a parse failure below still changes the flag
    	// while leaving the parameter values as they were.
    	datum.setIsFourParamUse(appliedxy);
    	
    	double dx = 0;
    	double dy = 0;
    	double rot = 0;
    	double scale = 0;
    	
    	// When not applied, all four values stay 0 and are still written below, so choosing no
    	// parameters resets translation, rotation and scale to 0.
    	if(appliedxy) {
    		try {
        		String str = this.translationXField.getText().toString().trim();
        		// A blank field counts as 0, while text such as "1,5" makes Double.parseDouble
        		// throw.
        		if(str.isEmpty()) {
        			dx = 0;
        		} else {
        			dx = Double.parseDouble(str);
        		}
        		
        		str = this.translationYField.getText().toString().trim();
        		if(str.isEmpty()) {
        			dy = 0;
        		} else {
        			dy = Double.parseDouble(str);
        		}
        		
        		str = this.angleRotationField.getText().toString().trim();
        		if(str.isEmpty()) {
        			rot = 0;
        		} else {
        			rot = Double.parseDouble(str);
        		}
        		
        		str = this.scaleField.getText().toString().trim();
        		if(str.isEmpty()) {
        			scale = 0;
        		} else {
        			scale = Double.parseDouble(str);
        		}
        		
        	} catch (NumberFormatException e) {
        		// One unparsable field aborts the whole save, so none of the four values is
        		// written.
        		e.printStackTrace();
        		return;
        	}
    	} 
    	
    	localParam.setDX(dx);
    	localParam.setDY(dy);
    	localParam.setRotation_angle(rot);
    	localParam.setScale(scale);
    	
    	// A plane grid counts as used whenever its name label holds non-blank text.
    	String planeNname = this.planeNNameView.getText().toString().trim();
    	if(planeNname != null && planeNname.length() > 0) {
    		datum.setIsPlaneNUse(true);
    	} else {
    		datum.setIsPlaneNUse(false);
    	}
    	
    	String planeEname = this.planeENameView.getText().toString().trim();
    	if(planeEname != null && planeEname.length() > 0) {
    		datum.setIsPlaneEUse(true);
    	} else {
    		datum.setIsPlaneEUse(false);
    	}
    	
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// readOnly is read here, so initView must already have set it; in read-only mode no click
    	// listeners are attached and the plane grid pickers cannot be opened.
    	if(readOnly) {
    		return;
    	}
    	
    	this.planeNLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PlaneGridNActivity.class);
                // Request code 1 marks the N grid picker and 2 the E grid picker; onActivityResult
                // branches on these codes.
                startActivityForResult(intent, 1);
            }
        });
    	
    	this.planeELayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PlaneGridEActivity.class);
                startActivityForResult(intent, 2);
            }
        });
    }
    

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(Activity.RESULT_OK == resultCode) {
        	if(requestCode == 1) {
        		// The chosen name is read back from the datum returned by CreateInist(), not from
        		// the result Intent.
        		String planeNName = CoordinateSystemDatum.CreateInist().getPlaneNName();
        		
        		if(datum != null) {
        			// An empty name switches the N grid off; any other name switches it on.
        			if(planeNName.length() > 0) {
        				datum.setIsPlaneNUse(true);
            		} else {
            			datum.setIsPlaneNUse(false);
            		}
            		datum.setPlaneNName(planeNName);            		
            		this.planeNNameView.setText(planeNName);
        		}
        	} else if(requestCode == 2) {
        		String planeEName = CoordinateSystemDatum.CreateInist().getPlaneEName();
        		
        		if(datum != null) {
        			if(planeEName.length() > 0) {
        				datum.setIsPlaneEUse(true);
            		} else {
            			datum.setIsPlaneEUse(false);
            		}
            		datum.setPlaneEName(planeEName);            		
            		this.planeENameView.setText(planeEName);
        		}
        	}
        }
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Branches on the spinner's view id; any other id is ignored.
		switch (parent.getId()) {
        case R.id.idSpinnerViewApplyFourPara:
            if (position == 0) {
                this.paramsLayout.setVisibility(LinearLayout.INVISIBLE);
            } else {
            	this.paramsLayout.setVisibility(LinearLayout.VISIBLE);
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
		// Saving on pause pairs with loading on resume; without it, the next loadParams would
		// overwrite unsaved edits.
		this.saveParams();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.loadParams();
	}
}
