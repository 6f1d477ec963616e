/*
 * Edits a coordinate in decimal degrees through degree, minute and second fields, for a latitude
 * or a longitude chosen by the "IsLat" argument. The target view's text is parsed, its sign picks
 * the hemisphere button and sets sign, and its absolute value is split into the fields according
 * to the selected unit mode. On OK the fields are summed back to decimal degrees, signed, checked
 * against ±90 or ±180, and written to the target view with ten decimals. Both radio groups report
 * to onCheckedChanged: hemisphere buttons change sign, unit buttons refill the fields and show or
 * hide the minute and second rows.
 */
package com.galvevex.project.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseDialogFragment;
import com.garrobex.utils.AndroidUtil;

import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 度分秒输入Dialog
 *
 */
@ContentView(R.layout.layout_dialog_dms)
public class DialogDmsFragment extends BaseDialogFragment implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.idEtUnitScalerDMS_d)
    EditText degreeEdit;
    @ViewInject(R.id.idEtUnitScalerDMS_m)
    EditText minuteEdit;
    @ViewInject(R.id.idEtUnitScalerDMS_s)
    EditText secondEdit;

    @ViewInject(R.id.idVsLatMode)
    ViewStub latModeStub;
    @ViewInject(R.id.idVsLonMode)
    ViewStub lonModeStub;
    @ViewInject(R.id.idRgDMS)
    RadioGroup dmsRadioGroup;
    @ViewInject(R.id.idTrM)
    TableRow minuteRow;
    @ViewInject(R.id.idTrS)
    TableRow secondRow;


    /**
     * Inflated from whichever of the two stubs matches the mode, so it holds either N/S or E/W
     * buttons.
     */
    private RadioGroup latLonRadioGroup = null;

    private boolean isLatitude = false;
    /**
     * Either 1 or -1; it multiplies the summed magnitude in onClickOk.
     */
    private int sign = 1;

    /**
     * The target view's trimmed text, read once in initView; every refill starts again from it.
     */
    private String text;
    private View targetView = null;



    @Override
    protected void initView() {

        // getArguments() has to be non-null; without an "IsLat" key getBoolean yields false and
        // the longitude stub is used.
        if(getArguments().getBoolean("IsLat")) {
            isLatitude = true;
            // The stub is inflated before fillFieldsFromValue runs, because filling checks a
            // hemisphere button in this group.
            latLonRadioGroup = (RadioGroup) latModeStub.inflate().findViewById(R.id.idRgLatLonMode);
            latLonRadioGroup.setOnCheckedChangeListener(this);
        } else {
            isLatitude = false;
            latLonRadioGroup = (RadioGroup) lonModeStub.inflate().findViewById(R.id.idRgLatLonMode);
            latLonRadioGroup.setOnCheckedChangeListener(this);
        }
        dmsRadioGroup.setOnCheckedChangeListener(this);

        if(targetView != null) {
            // EditText is tested first because it is a subclass of TextView.
            if(targetView instanceof EditText) {
                text = ((EditText) targetView).getText().toString().trim();
            } else if(targetView instanceof TextView) {
                text = ((TextView) targetView).getText().toString().trim();
            }
            fillFieldsFromValue();
        }
    }

    /**
     * Derives the fields from text, not from what the user typed, so switching unit mode discards
     * edits and resets sign and hemisphere to those of the original value.
     */
    private void fillFieldsFromValue() {

        Double value;

        // 没有初始值时不填充
        if (text == null) {
            return;
        }

        // A lone minus sign only selects the southern or western hemisphere; an empty string
        // leaves the fields untouched.
        if(!text.isEmpty() && !text.equals("-")) {

            value = Double.parseDouble(text);
            if(isLatitude) {
                if(value >= 0) {
                    sign = 1;
                    latLonRadioGroup.check(R.id.idRbAnalogyModelLatitudeN);
                } else {
                    sign = -1;
                    latLonRadioGroup.check(R.id.idRbAnalogyModelLatitudeS);
                }
                value = Math.abs(value);
                switch (dmsRadioGroup.getCheckedRadioButtonId()) {
                    case R.id.idRbUnitScalerDMS_d: {
                        // The whole value goes into degrees; minutes and seconds get 0.0 so their
                        // hidden rows add nothing in onClickOk.
                        degreeEdit.setText(String.format(Locale.ENGLISH, "%.10f", value));
                        minuteEdit.setText("0.0");
                        secondEdit.setText("0.0");
                        break;
                    }
                    case R.id.idRbUnitScalerDMS_dm: {
                        // Example: 12.25 gives 12 degrees and (12.25 - 12) * 60 = 15.00000000
                        // minutes.
                        int d = value.intValue();
                        Double m = (value - d) * 60;
                        degreeEdit.setText(d + "");
                        minuteEdit.setText(String.format(Locale.ENGLISH, "%.8f", m));
                        secondEdit.setText("0.0");
                        break;
                    }
                    case R.id.idRbUnitScalerDMS_dms: {
                        // Example: 30.5125 gives d 30, m 0.5125 * 60 = 30.75, mi 30 and s 0.75 *
                        // 60 = 45.000000.
                        int d = value.intValue();
                        Double m = (value - (double) d) * 60;
                        int mi = m.intValue();
                        Double s = (m - (double) mi) * 60;
                        degreeEdit.setText(d + "");
                        minuteEdit.setText(mi + "");
                        secondEdit.setText(String.format(Locale.ENGLISH, "%.6f", s));
                        break;
                    }
                }
            } else {
                // Same conversion as the latitude branch, with the E/W buttons instead of N/S.
                if(value >= 0) {
                    sign = 1;
                    latLonRadioGroup.check(R.id.idRbAnalogyModelLongitudeeE);
                } else {
                    sign = -1;
                    latLonRadioGroup.check(R.id.idRbAnalogyModelLongitudeW);
                }
                value = Math.abs(value);
                switch (dmsRadioGroup.getCheckedRadioButtonId()) {
                    case R.id.idRbUnitScalerDMS_d: {
                        degreeEdit.setText(String.format(Locale.ENGLISH, "%.10f", value));
                        minuteEdit.setText("0.0");
                        secondEdit.setText("0.0");
                        break;
                    }
                    case R.id.idRbUnitScalerDMS_dm: {
                        int d = value.intValue();
                        Double m = (value - d) * 60;
                        degreeEdit.setText(d + "");
                        minuteEdit.setText(String.format(Locale.ENGLISH, "%.8f", m));
                        secondEdit.setText("0.0");
                        break;
                    }
                    case R.id.idRbUnitScalerDMS_dms: {
                        int d = value.intValue();
                        Double m = (value - (double) d) * 60;
                        int mi = m.intValue();
                        Double s = (m - (double) mi) * 60;
                        degreeEdit.setText(d + "");
                        minuteEdit.setText(mi + "");
                        secondEdit.setText(String.format(Locale.ENGLISH, "%.6f", s));
                        break;
                    }
                }
            }

        } else if (text.equals("-")){
            if(isLatitude) {
                sign = -1;
                latLonRadioGroup.check(R.id. idRbAnalogyModelLatitudeS);
            } else {
                sign = -1;
                latLonRadioGroup.check(R.id. idRbAnalogyModelLongitudeW);
            }
        }

    }


    @Event(R.id.btn_cancel)
    private void onClickCancle(View v) {

        dismiss();
    }

    @Event(R.id.btn_ok)
    private void onClickOk(View v) {
        try {
            String degreeText = degreeEdit.getText().toString();
            String minuteText = minuteEdit.getText().toString();
            String secondText = secondEdit.getText().toString();
            // Empty fields count as zero; text that is not a number throws and is caught by the
            // outer handler.
            double dd = TextUtils.isEmpty(degreeText) ? 0 : Double.valueOf(degreeText);
            double dm = TextUtils.isEmpty(minuteText) ? 0 : Double.valueOf(minuteText);
            double ds = TextUtils.isEmpty(secondText) ? 0 : Double.valueOf(secondText);

            // Example: 12, 15 and 0 with sign -1 give -(12 + 15/60 + 0/3600) = -12.25. Fields in
            // hidden rows still count toward the sum.
            double d_d = sign * (dd + dm/60 + ds/3600);

            try {
                if (isLatitude) {
                    // Out-of-range values throw, so the inner catch shows the same toast as a
                    // parse error and the dialog stays open.
                    if ((d_d < -90) || (d_d > 90)) {
                        throw new IllegalArgumentException();
                    }
                } else if ((d_d < -180) || (d_d > 180)) {
                    throw new IllegalArgumentException();
                }

                if(targetView != null) {
                    if(targetView instanceof EditText) {
                        ((EditText) targetView).setText(String.format(Locale.ENGLISH, "%.10f", d_d));
                    } else if(targetView instanceof TextView) {
                        ((EditText) targetView).setText(String.format(Locale.ENGLISH, "%.10f", d_d));
                    }
                }

                // Reached only when the value passed the range check.
                dismiss();
            } catch (Exception e) {
                AndroidUtil.SoundToast(getActivity(), R.string.public_tips_param_not_usable);
            }
        } catch (Exception e) {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_param_not_usable);
        }
    }

    /**
     * Shared by both radio groups, which are told apart by button id.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        if(id == R.id.idRbAnalogyModelLatitudeN) {
            sign = 1;
        } else if(id == R.id.idRbAnalogyModelLatitudeS) {
            sign = -1;
        } else if(id == R.id.idRbAnalogyModelLongitudeeE) {
            sign = 1;
        } else if(id == R.id.idRbAnalogyModelLongitudeW) {
            sign = -1;
        } else if(id == R.id.idRbUnitScalerDMS_d) {
            // Refills before changing row visibility; the refill reads the unit mode that has just
            // been checked.
            fillFieldsFromValue();
            minuteRow.setVisibility(View.GONE);
            secondRow.setVisibility(View.GONE);
        } else if(id == R.id.idRbUnitScalerDMS_dm) {
            fillFieldsFromValue();
            minuteRow.setVisibility(View.VISIBLE);
            secondRow.setVisibility(View.GONE);
        } else if(id == R.id.idRbUnitScalerDMS_dms) {
            fillFieldsFromValue();
            minuteRow.setVisibility(View.VISIBLE);
            secondRow.setVisibility(View.VISIBLE);
        }
    }
}
