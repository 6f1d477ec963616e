/*
 * Shows and edits a coordinate system's datum transformation parameters. A three-item spinner
 * picks no parameters, the seven-value set (Bursa) or the ten-value set (Molodensky), and only the
 * matching scroll panel is shown. Each onResume fetches a datum from
 * CoordinateSystemDatum.CreateInist(), fills every field and picks the spinner item from the
 * datum's use flags. Each onPause writes the spinner choice and the parsed fields back through the
 * setters of the objects that loadParams fetched. saveParams depends on loadParams having run,
 * since datum, sevenParam and tenParam are only assigned there.
 */
package com.galvevex.project.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.galvevex.project.CreateEditCoordinatedSystemActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.coordinate.BursaParam;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.coordinate.MolodenskyParam;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Fragment whose layout comes from the xUtils ContentView annotation, with each annotated field
 * bound to its view by ViewInject; it listens to its own spinner to switch parameter panels.
 */
@ContentView(R.layout.layout_fragment_seven_parameter)
public class SevenParameterFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Seven-parameter inputs: three translations, three axis rotations and a scale, read only by
     * the position 1 branch of saveParams.
     */
    @ViewInject(R.id.idEtSevenParameterXTranslation)
    EditTextWithDel sevenXTranslation;
    @ViewInject(R.id.idEtSevenParameterYTranslation)
    EditTextWithDel sevenYTranslation;
    @ViewInject(R.id.idEtSevenParameterZTranslation)
    EditTextWithDel sevenZTranslation;
    @ViewInject(R.id.idEtSevenParameterXAxisRotation)
    EditTextWithDel sevenXAxisRotation;
    @ViewInject(R.id.idEtSevenParameterYAxisRotation)
    EditTextWithDel sevenYAxisRotation;
    @ViewInject(R.id.idEtSevenParameterZAxisRotation)
    EditTextWithDel sevenZAxisRotation;
    @ViewInject(R.id.idEtSevenParameterScale)
    EditTextWithDel sevenScale;
    @ViewInject(R.id.idSpinnerViewApplySevenPara)
    SpinnerView applyParamSpinner;
    /**
     * The two panels are shown one at a time, or neither, by spinner position.
     */
    @ViewInject(R.id.llScollSevenPara)
    ScrollView sevenParamScroll;
    @ViewInject(R.id.llScollTenPara)
    ScrollView tenParamScroll;

    /**
     * Ten-parameter inputs: three translations, three rotations, three origin values and a scale,
     * read only by the position 2 branch of saveParams.
     */
    @ViewInject(R.id.idEtTenParameterDx)
    EditTextWithDel tenDx;
    @ViewInject(R.id.idEtTenParameterDy)
    EditTextWithDel tenDy;
    @ViewInject(R.id.idEtTenParameterDz)
    EditTextWithDel tenDz;
    @ViewInject(R.id.idEtTenParameterRx)
    EditTextWithDel tenRx;
    @ViewInject(R.id.idEtTenParameterRy)
    EditTextWithDel tenRy;
    @ViewInject(R.id.idEtTenParameterRz)
    EditTextWithDel tenRz;
    @ViewInject(R.id.idEtTenParameterX0)
    EditTextWithDel tenX0;
    @ViewInject(R.id.idEtTenParameterY0)
    EditTextWithDel tenY0;
    @ViewInject(R.id.idEtTenParameterZ0)
    EditTextWithDel tenZ0;
    @ViewInject(R.id.idEtTenParameterScale)
    EditTextWithDel tenScale;

    /**
     * Stays null until the first loadParams, and saveParams returns early while it is null.
     */
    private CoordinateSystemDatum datum = null;
    private BursaParam sevenParam;
    private MolodenskyParam tenParam;
    /**
     * Set once in initView; when true, saveParams writes nothing at all.
     */
    private boolean readOnly = false;

    /**
     * Only locks, never unlocks: with ro false it returns at once. It covers the spinner and the
     * seven-parameter fields; the ten-parameter fields are not changed here.
     */
    private void lockFields(boolean ro) {
        if (!ro) {
            return;
        }
        applyParamSpinner.setClickable(false);
        // Both focus flags are cleared so the field can be focused neither by key navigation nor
        // by touch.
        sevenXTranslation.setFocusable(false);
        sevenXTranslation.setFocusableInTouchMode(false);
        sevenYTranslation.setFocusable(false);
        sevenYTranslation.setFocusableInTouchMode(false);
        sevenZTranslation.setFocusable(false);
        sevenZTranslation.setFocusableInTouchMode(false);
        sevenXAxisRotation.setFocusable(false);
        sevenXAxisRotation.setFocusableInTouchMode(false);
        sevenYAxisRotation.setFocusable(false);
        sevenYAxisRotation.setFocusableInTouchMode(false);
        sevenZAxisRotation.setFocusable(false);
        sevenZAxisRotation.setFocusableInTouchMode(false);
        sevenScale.setFocusable(false);
        sevenScale.setFocusableInTouchMode(false);
    }

    /**
     * Item order is the contract for positions 0, 1 and 2 used in loadParams, saveParams and
     * onItemSelected, so reordering these strings changes the meaning of all three.
     */
    private void setupParamSpinner() {
        CharSequence[] items = new CharSequence[]{
                getString(R.string.public_CoordSys_NOParam),
                getString(R.string.public_CoordSys_Bursa),
                getString(R.string.public_CoordSys_Molodensky),
        };
        applyParamSpinner.setDatas(items);
        // Routes spinner changes to onItemSelected, which only switches panel visibility.
        applyParamSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Refills every field on each resume, so text typed but not yet saved is replaced with the
     * datum's values.
     */
    private void loadParams() {
        datum = CoordinateSystemDatum.CreateInist();
        sevenParam = datum.getmSevenParam();
        // Translations get 6 decimals, rotations 8 and scale 11, in both parameter sets.
        sevenXTranslation.setValueWithDecimals(sevenParam.getDx(), 6);
        sevenYTranslation.setValueWithDecimals(sevenParam.getDy(), 6);
        sevenZTranslation.setValueWithDecimals(sevenParam.getDz(), 6);
        sevenXAxisRotation.setValueWithDecimals(sevenParam.getRx(), 8);
        sevenYAxisRotation.setValueWithDecimals(sevenParam.getRy(), 8);
        sevenZAxisRotation.setValueWithDecimals(sevenParam.getRz(), 8);
        sevenScale.setValueWithDecimals(sevenParam.getScale(), 11);

        tenParam = datum.getmTenParam();
        tenDx.setValueWithDecimals(tenParam.getDx(), 6);
        tenDy.setValueWithDecimals(tenParam.getDy(), 6);
        tenDz.setValueWithDecimals(tenParam.getDz(), 6);
        tenRx.setValueWithDecimals(tenParam.getRx(), 8);
        tenRy.setValueWithDecimals(tenParam.getRy(), 8);
        tenRz.setValueWithDecimals(tenParam.getRz(), 8);
        tenX0.setValueWithDecimals(tenParam.getX0(), 6);
        tenY0.setValueWithDecimals(tenParam.getY0(), 6);
        tenZ0.setValueWithDecimals(tenParam.getZ0(), 6);
        tenScale.setValueWithDecimals(tenParam.getScale(), 11);

        // The seven-parameter flag is checked first, so a datum with both flags true shows
        // position 1 and the seven panel.
        if (datum.isIsSevenParamUse()) {
            applyParamSpinner.setSelection(1);
            // Visibility is set here with the same mapping as onItemSelected.
            sevenParamScroll.setVisibility(View.VISIBLE);
            tenParamScroll.setVisibility(View.GONE);
        } else if (datum.isIsTenParamUse()) {
            applyParamSpinner.setSelection(2);
            sevenParamScroll.setVisibility(View.GONE);
            tenParamScroll.setVisibility(View.VISIBLE);
        } else {
            applyParamSpinner.setSelection(0);
            sevenParamScroll.setVisibility(View.GONE);
            tenParamScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Sets field formatting, the spinner items and the read-only state; values are loaded later in
     * onResume.
     */
    @Override
    protected void initView() {
        // Every one of the seventeen parameter fields gets the same type and format settings.
        sevenXTranslation.setCoordinateType(5);
        sevenXTranslation.setFormatMode(3);
        sevenYTranslation.setCoordinateType(5);
        sevenYTranslation.setFormatMode(3);
        sevenZTranslation.setCoordinateType(5);
        sevenZTranslation.setFormatMode(3);
        sevenXAxisRotation.setCoordinateType(5);
        sevenXAxisRotation.setFormatMode(3);
        sevenYAxisRotation.setCoordinateType(5);
        sevenYAxisRotation.setFormatMode(3);
        sevenZAxisRotation.setCoordinateType(5);
        sevenZAxisRotation.setFormatMode(3);
        sevenScale.setCoordinateType(5);
        sevenScale.setFormatMode(3);

        tenDx.setCoordinateType(5);
        tenDx.setFormatMode(3);
        tenDy.setCoordinateType(5);
        tenDy.setFormatMode(3);
        tenDz.setCoordinateType(5);
        tenDz.setFormatMode(3);
        tenRx.setCoordinateType(5);
        tenRx.setFormatMode(3);
        tenRy.setCoordinateType(5);
        tenRy.setFormatMode(3);
        tenRz.setCoordinateType(5);
        tenRz.setFormatMode(3);
        tenX0.setCoordinateType(5);
        tenX0.setFormatMode(3);
        tenY0.setCoordinateType(5);
        tenY0.setFormatMode(3);
        tenZ0.setCoordinateType(5);
        tenZ0.setFormatMode(3);
        tenScale.setCoordinateType(5);
        tenScale.setFormatMode(3);

        setupParamSpinner();

        // Read-only if either static flag of the activity is set; the flags are read only here, so
        // a later change does not affect this fragment.
        readOnly = CreateEditCoordinatedSystemActivity.isReadOnlyMode || CreateEditCoordinatedSystemActivity.isFourParamReadOnly;
        lockFields(readOnly);
    }

    /**
     * Called from onPause, and public so it can also be called directly.
     */
    public void saveParams() {
        if (readOnly) return;
        // Guards a call made before the first loadParams, when the datum is still null.
        if (datum == null || applyParamSpinner == null) {
            return;
        }
        // The use flags are written before any parsing, so a parse failure below still leaves the
        // new choice stored; for example, position 2 with bad text in tenDx sets the ten-parameter
        // flag but leaves tenParam's values unchanged.
        int selectedId = applyParamSpinner.getSelectedItemPosition();
        if(selectedId == 1){
            datum.setIsSevenParamUse(true);
            datum.setIsTenParamUse(false);
        }else if(selectedId == 2){
            datum.setIsSevenParamUse(false);
            datum.setIsTenParamUse(true);
        }else{
            datum.setIsSevenParamUse(false);
            datum.setIsTenParamUse(false);
        }

        // Only the selected set is parsed and written; the other panel's text is ignored and its
        // stored values are kept.
        if(selectedId == 1){
            // A blank field counts as 0, scale included.
            double xTransI = 0;
            double yTransI = 0;
            double zTransI = 0;
            double xRotI = 0;
            double yRotI = 0;
            double zRotI = 0;
            double scale = 0;
            try {
                // The text is trimmed first, so a field holding only spaces is treated as blank
                // and gives 0.
                String xTransIstr = sevenXTranslation.getText().toString().trim();
                if (!xTransIstr.isEmpty()) {
                    xTransI = Double.parseDouble(xTransIstr);
                }
                String yTransIstr = sevenYTranslation.getText().toString().trim();
                if (!yTransIstr.isEmpty()) {
                    yTransI = Double.parseDouble(yTransIstr);
                }
                String zTransIstr = sevenZTranslation.getText().toString().trim();
                if (!zTransIstr.isEmpty()) {
                    zTransI = Double.parseDouble(zTransIstr);
                }
                String xRotIstr = sevenXAxisRotation.getText().toString().trim();
                if (!xRotIstr.isEmpty()) {
                    xRotI = Double.parseDouble(xRotIstr);
                }
                String yRotIstr = sevenYAxisRotation.getText().toString().trim();
                if (!yRotIstr.isEmpty()) {
                    yRotI = Double.parseDouble(yRotIstr);
                }
                String zRotIstr = sevenZAxisRotation.getText().toString().trim();
                if (!zRotIstr.isEmpty()) {
                    zRotI = Double.parseDouble(zRotIstr);
                }
                String scaleIstr = sevenScale.getText().toString().trim();
                if (!scaleIstr.isEmpty()) {
                    scale = Double.parseDouble(scaleIstr);
                }
            }catch (NumberFormatException e){
                // A single unparsable field, such as "1.2.3" in the Y translation, aborts the
                // whole set before any setter runs, so no partial update happens.
                e.printStackTrace();
                return;
            }

            // Reached only when all seven fields parsed or were blank.
            sevenParam.setDx(xTransI);
            sevenParam.setDy(yTransI);
            sevenParam.setDz(zTransI);
            sevenParam.setRx(xRotI);
            sevenParam.setRy(yRotI);
            sevenParam.setRz(zRotI);
            sevenParam.setScale(scale);
        }else if(selectedId == 2){
            // Same rules as the seven-parameter branch: blank gives 0, and any bad field skips all
            // ten setters.
            double dx = 0;
            double dy = 0;
            double dz = 0;
            double rx = 0;
            double ry = 0;
            double rz = 0;
            double x0 = 0;
            double y0 = 0;
            double z0 = 0;
            double scale = 0;
            try {
                String dxStr = tenDx.getText().toString().trim();
                if (!dxStr.isEmpty()) {
                    dx = Double.parseDouble(dxStr);
                }
                String dyStr = tenDy.getText().toString().trim();
                if (!dyStr.isEmpty()) {
                    dy = Double.parseDouble(dyStr);
                }
                String dzStr = tenDz.getText().toString().trim();
                if (!dzStr.isEmpty()) {
                    dz = Double.parseDouble(dzStr);
                }
                String rxStr = tenRx.getText().toString().trim();
                if (!rxStr.isEmpty()) {
                    rx = Double.parseDouble(rxStr);
                }
                String ryStr = tenRy.getText().toString().trim();
                if (!ryStr.isEmpty()) {
                    ry = Double.parseDouble(ryStr);
                }
                String rzStr = tenRz.getText().toString().trim();
                if (!rzStr.isEmpty()) {
                    rz = Double.parseDouble(rzStr);
                }
                String x0Str = tenX0.getText().toString().trim();
                if (!x0Str.isEmpty()) {
                    x0 = Double.parseDouble(x0Str);
                }
                String y0Str = tenY0.getText().toString().trim();
                if (!y0Str.isEmpty()) {
                    y0 = Double.parseDouble(y0Str);
                }
                String z0Str = tenZ0.getText().toString().trim();
                if (!z0Str.isEmpty()) {
                    z0 = Double.parseDouble(z0Str);
                }
                String scaleIstr = tenScale.getText().toString().trim();
                if (!scaleIstr.isEmpty()) {
                    scale = Double.parseDouble(scaleIstr);
                }
            }catch (NumberFormatException e){
                // Leaves every tenParam value as it was; only the use flags written above have
                // changed.
                e.printStackTrace();
                return;
            }

            // Reached only when all ten fields parsed or were blank.
            tenParam.setDx(dx);
            tenParam.setDy(dy);
            tenParam.setDz(dz);
            tenParam.setRx(rx);
            tenParam.setRy(ry);
            tenParam.setRz(rz);
            tenParam.setX0(x0);
            tenParam.setY0(y0);
            tenParam.setZ0(z0);
            tenParam.setScale(scale);
        }
    }

    /**
     * Changes only which panel is visible; the datum's use flags are not touched until saveParams
     * runs.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Checks the view id so that only the parameter spinner drives the panels.
        if (parent.getId() == R.id.idSpinnerViewApplySevenPara) {
            if(position == 1){
                sevenParamScroll.setVisibility(View.VISIBLE);
                tenParamScroll.setVisibility(View.GONE);
            }else if(position == 2){
                sevenParamScroll.setVisibility(View.GONE);
                tenParamScroll.setVisibility(View.VISIBLE);
            }else{
                sevenParamScroll.setVisibility(View.GONE);
                tenParamScroll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Nothing is selected: the panels keep their current visibility.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Saves every time the fragment pauses, after the superclass call.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveParams();
    }

    /**
     * Reloads after the superclass call, so returning to the fragment shows the datum's current
     * values.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadParams();
    }
}
