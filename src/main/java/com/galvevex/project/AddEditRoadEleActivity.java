/*
 * A form for adding or editing one alignment element (TrdUtils.TRDElement), with five spinner
 * choices mapped onto iType and iTurn. init reads "LAST_ELE_OBJ". With no previous element, the
 * user types the start N, E and direction. Otherwise N and E are locked, and each spinner
 * selection runs TrdUtils.calElement to write the computed N, E and direction into the shared
 * element field. onClickOk then adds the type, length and radii to that same element. It returns
 * the element under the TRDElement class-name key and finishes. The direction field holds degrees,
 * and the element stores radians.
 */
package com.galvevex.project;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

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

@ContentView(R.layout.layout_activity_add_edit_roadele)
public class AddEditRoadEleActivity extends BaseActivity implements
        AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener{
    @ViewInject(R.id.idSpinnerViewAddEditRoadEleType)
    SpinnerView typeSpinner;

    @ViewInject(R.id.idEtAddEditRoadN)
    TextView nInput;

    @ViewInject(R.id.idEtAddEditRoadE)
    TextView eInput;

    @ViewInject(R.id.idEtAddEditRoadStartR)
    EditTextWithDel startRadiusInput;

    @ViewInject(R.id.idEtAddEditRoadEndR)
    EditTextWithDel endRadiusInput;

    @ViewInject(R.id.idEtAddEditRoadLength)
    EditTextWithDel lengthInput;

    @ViewInject(R.id.idEtAddEditRoadAngel)
    EditTextWithDel angleInput;

    @ViewInject(R.id.idLlRoadStartR)
    LinearLayout startRadiusLayout;

    @ViewInject(R.id.idLlRoadEndR)
    LinearLayout endRadiusLayout;

    @ViewInject(R.id.idCbUseDirectAngle)
    CheckBox useDirectAngleBox;

    /**
     * Null means this is the first element: N/E become editable, and onClickOk reads them from the
     * fields instead of from calElement's output.
     */
    private TrdUtils.TRDElement lastElement; //记录下最后一条记录的值，用来与新输入的值相比较，计算N/E等值

    /**
     * One instance serves every selection and the final save; the straight type leaves the radii
     * and iTurn as they were.
     */
    private TrdUtils.TRDElement element = new TrdUtils.TRDElement();//根据用户选择和输入的值，实时计算得到的新值，最后点击OK的时候，会将这些值传给前一个Activity
    /**
     * iID of the edited element; stays 0 when adding.
     */
    int objectId = 0;

    /**
     * Registering this activity as the listener makes every selection run onItemSelected, which
     * shows or hides the radius rows and recomputes N/E.
     */
    private void initTypeSpinner() {
        String[] items = getResources().getStringArray(R.array.create_eletype);

        typeSpinner.setDatas(items);
        typeSpinner.setOnItemSelectedListener(this);
    }

    @Event(2131296419)
    @SuppressLint("DefaultLocale")
    private void onClickOk(View v) {
        element.iID = objectId;
        // Records whether the direction was entered by hand, so init can restore the checkbox
        // state when this element is edited later.
        if (useDirectAngleBox.isChecked()) {
            element.bUseCustom = true;
        } else {
            element.bUseCustom = false;
        }
        // With a previous element, fN and fE are not read here; they keep whatever calElement last
        // wrote during onItemSelected.
        if (lastElement == null) {
            if (nInput.getText().toString().isEmpty()) {
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.pqx_database_manage_n)));
                return;
            } else if (eInput.getText().toString().isEmpty()) {
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.pqx_database_manage_e)));
                return;
            }
            try {
                element.fN = Double.valueOf(nInput.getText().toString());
            } catch (NumberFormatException e) {
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.pqx_database_manage_n)));
                return;
            }
            try {
                element.fE = Double.valueOf(eInput.getText().toString());
            } catch (NumberFormatException e) {
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.pqx_database_manage_e)));
                return;
            }
        }

        // Spinner positions map as follows: 0 is iType 0; 1 and 2 are iType 1 with iTurn 0 and -1;
        // 3 and 4 are iType 2 with iTurn 0 and -1. Positions 3 and 4 read only the start radius.
        if (typeSpinner.getSelectedItemPosition() == 0) {
            // The direction text is required even when the checkbox is off, because the field then
            // shows the computed direction.
            if (lengthInput.getText().toString().isEmpty()) {
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.pqx_database_manage_length)));
                return;
            } else if (angleInput.getText().toString().isEmpty()) {
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.pqx_database_manage_direct)));
                return;
            }
            element.iType = 0;
            try {
                element.fLength = Double.valueOf(lengthInput.getText().toString());
            } catch (NumberFormatException e) {
                AndroidUtil.SoundToast(this, R.string.check_input_invalid);
                return;
            }
            // Without the checkbox, fDirect keeps the radians value calElement computed.
            if (useDirectAngleBox.isChecked()) {
                // The field value is taken as degrees and converted to radians; e.g. 90 becomes
                // about 1.5708.
                element.fDirect = angleInput.getValue() * Math.PI / 180.0;
            }
        } else if (typeSpinner.getSelectedItemPosition() == 1) {
            element.iType = 1;
            if (lengthInput.getText().toString().isEmpty()) {
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.pqx_database_manage_length)));
                return;
            } else if (angleInput.getText().toString().isEmpty()) {
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.pqx_database_manage_direct)));
                return;
            } else if (startRadiusInput.getText().toString().isEmpty()) {
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.pqx_database_manage_startradius)));
                return;
            } else if (endRadiusInput.getText().toString().isEmpty()) {
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.pqx_database_manage_endradius)));
                return;
            }

            // Any of the parses failing abandons the save, but fields assigned before the failure
            // stay in element.
            try {
                element.fLength = Double.valueOf(lengthInput.getText().toString());
                if (useDirectAngleBox.isChecked()) {
                    element.fDirect = angleInput.getValue() * Math.PI / 180.0;
                }
                element.fStartRadius = Double.valueOf(startRadiusInput.getText().toString());
                element.fEndRadius = Double.valueOf(endRadiusInput.getText().toString());
            } catch (NumberFormatException e) {
                AndroidUtil.SoundToast(this, R.string.check_input_invalid);
                return;
            }
            // iTurn 0 here versus -1 in the next branch is what separates positions 1 and 2, which
            // share iType 1.
            element.iTurn = 0;
        } else if (typeSpinner.getSelectedItemPosition() == 2) {
            element.iType = 1;
            if (lengthInput.getText().toString().isEmpty()) {
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.pqx_database_manage_length)));
                return;
            } else if (angleInput.getText().toString().isEmpty()) {
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.pqx_database_manage_direct)));
                return;
            } else if (startRadiusInput.getText().toString().isEmpty()) {
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.pqx_database_manage_startradius)));
                return;
            } else if (endRadiusInput.getText().toString().isEmpty()) {
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.pqx_database_manage_endradius)));
                return;
            }
            try {
                element.fLength = Double.valueOf(lengthInput.getText().toString());
                if (useDirectAngleBox.isChecked()) {
                    element.fDirect = angleInput.getValue() * Math.PI / 180.0;
                }
                element.fStartRadius = Double.valueOf(startRadiusInput.getText().toString());
                element.fEndRadius = Double.valueOf(endRadiusInput.getText().toString());
            } catch (NumberFormatException e) {
                AndroidUtil.SoundToast(this, R.string.check_input_invalid);
                return;
            }
            // The -1 lets init map this element back to position 2 through its iTurn >= 0 test.
            element.iTurn = -1;
        } else if (typeSpinner.getSelectedItemPosition() == 3) {
            // This type takes a single radius, so the end radius is not required.
            element.iType = 2;
            if (lengthInput.getText().toString().isEmpty()) {
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.pqx_database_manage_length)));
                return;
            } else if (angleInput.getText().toString().isEmpty()) {
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.pqx_database_manage_direct)));
                return;
            } else if (startRadiusInput.getText().toString().isEmpty()) {
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.pqx_database_manage_startradius)));
                return;
            }

            try {
                element.fLength = Double.valueOf(lengthInput.getText().toString());
                if (useDirectAngleBox.isChecked()) {
                    element.fDirect = angleInput.getValue() * Math.PI / 180.0;
                }
                element.fStartRadius = Double.valueOf(startRadiusInput.getText().toString());
            } catch (NumberFormatException e) {
                AndroidUtil.SoundToast(this, R.string.check_input_invalid);
                return;
            }
            // The end radius mirrors the start radius; e.g. a start radius of 500 stores 500 for
            // both.
            element.fEndRadius = element.fStartRadius;
            element.iTurn = 0;
        }  else if (typeSpinner.getSelectedItemPosition() == 4) {
            element.iType = 2;
            if (lengthInput.getText().toString().isEmpty()) {
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.pqx_database_manage_length)));
                return;
            } else if (angleInput.getText().toString().isEmpty()) {
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.pqx_database_manage_direct)));
                return;
            } else if (startRadiusInput.getText().toString().isEmpty()) {
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.pqx_database_manage_startradius)));
                return;
            }

            try {
                element.fLength = Double.valueOf(lengthInput.getText().toString());
                if (useDirectAngleBox.isChecked()) {
                    element.fDirect = angleInput.getValue() * Math.PI / 180.0;
                }
                element.fStartRadius = Double.valueOf(startRadiusInput.getText().toString());
            } catch (NumberFormatException e) {
                AndroidUtil.SoundToast(this, R.string.check_input_invalid);
                return;
            }
            element.fEndRadius = element.fStartRadius;
            // Same as position 3 except for iTurn -1, which init maps back to position 4.
            element.iTurn = -1;
        }

        /* 在按下OK按键时将输入面板隐藏 */
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }

        /* 将值返回给上一个Activity */
        setResult(RESULT_OK, new Intent().putExtra(TrdUtils.TRDElement.class.getName(), element));
        // The caller must read the extra with the TRDElement class name as its key.
        finish();
    }


    /**
     * The state set here is: N/E locked by default, unlocked only without a previous element, then
     * overridden by the edited element's own settings.
     */
    @Override
    protected void init() {
        app.getCurrentProject();
        initTypeSpinner();

        // N and E start locked; they are unlocked below only when there is no previous element.
        nInput.setFocusable(false);
        nInput.setFocusableInTouchMode(false);
        nInput.setEnabled(false);
        eInput.setFocusable(false);
        eInput.setFocusableInTouchMode(false);
        eInput.setEnabled(false);
        // The radius and length fields share one format, while the direction field uses a
        // different coordinate type and format mode.
        startRadiusInput.setCoordinateType(5);
        startRadiusInput.setFormatMode(3);
        endRadiusInput.setCoordinateType(5);
        endRadiusInput.setFormatMode(3);
        lengthInput.setCoordinateType(5);
        lengthInput.setFormatMode(3);
        angleInput.setCoordinateType(7);
        angleInput.setFormatMode(2);
        // Registered before the setChecked calls below, so those calls also run onCheckedChanged
        // whenever they change the checkbox state.
        useDirectAngleBox.setOnCheckedChangeListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("ACTION_BAR_TITLE");

            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.title_activity_add_road_element);
            }
            getSupportActionBar().setTitle(title);

            lastElement = (TrdUtils.TRDElement) intent.getSerializableExtra("LAST_ELE_OBJ");

            // 没有上一条线元时，N/E和方位角输入框为可输入状态
            if (lastElement == null) {
                // The first element has nothing to compute a direction from, so the typed
                // direction is enabled.
                useDirectAngleBox.setChecked(true);

                eInput.setFocusable(true);
                eInput.setFocusableInTouchMode(true);
                eInput.setEnabled(true);
                nInput.setFocusable(true);
                nInput.setFocusableInTouchMode(true);
                nInput.setEnabled(true);

                useDirectAngleBox.setChecked(true);
                angleInput.setEnabled(true);
                angleInput.setFocusable(true);
                angleInput.setFocusableInTouchMode(true);
                // A transparent background marks the direction field as editable; the unselected
                // colour marks it as locked.
                angleInput.setBackgroundColor(0x00000000);
            } else {
                // A later element defaults to the computed direction, with the field locked.
                useDirectAngleBox.setChecked(false);
                angleInput.setEnabled(false);
                angleInput.setFocusable(false);
                angleInput.setFocusableInTouchMode(false);
                angleInput.setBackgroundColor(getResources().getColor(R.color.color_single_unselected));

            }

            // The add title needs no setup; only the edit title loads "ELE_OBJ".
            if (title.equals(getString(R.string.title_activity_add_road_element))) {
            } else if (title.equals(getString(R.string.title_activity_edit_road_element))) {
                TrdUtils.TRDElement ele = (TrdUtils.TRDElement) intent.getSerializableExtra("ELE_OBJ");

                if (ele != null) {
                    objectId = ele.iID;
                    // Reverses the onClickOk mapping: iTurn >= 0 picks the lower position; e.g.
                    // iType 1 with iTurn -1 selects position 2.
                    if (ele.iType == 0) {
                        typeSpinner.setSelection(0);
                    } else if (ele.iType == 1) {
                        if (ele.iTurn >= 0) {
                            typeSpinner.setSelection(1);
                        } else {
                            typeSpinner.setSelection(2);
                        }
                    } else if (ele.iType == 2) {
                        // Hides the end radius row for single-radius types, matching
                        // onItemSelected's handling of positions 3 and 4.
                        endRadiusLayout.setVisibility(View.GONE);
                        if (ele.iTurn >= 0) {
                            typeSpinner.setSelection(3);
                        } else {
                            typeSpinner.setSelection(4);
                        }
                    }

                    lengthInput.setText(String.format(Locale.ENGLISH, "%.4f", ele.fLength));
                    eInput.setText(String.format(Locale.ENGLISH, "%.4f", ele.fE));
                    nInput.setText(String.format(Locale.ENGLISH, "%.4f", ele.fN));
                    // Stored radians are converted to degrees for display, e.g. π/4 shows as 45.
                    angleInput.setValue(ele.fDirect * 180.0 / Math.PI);
                    startRadiusInput.setText(String.format(Locale.ENGLISH, "%.4f", ele.fStartRadius));
                    endRadiusInput.setText(String.format(Locale.ENGLISH, "%.4f", ele.fEndRadius));

                    // The saved bUseCustom overrides the default checkbox state chosen above from
                    // lastElement.
                    if (ele.bUseCustom) {
                        useDirectAngleBox.setChecked(true);
                        angleInput.setEnabled(true);
                        angleInput.setFocusable(true);
                        angleInput.setFocusableInTouchMode(true);
                        angleInput.setBackgroundColor(0x00000000);
                    } else {
                        useDirectAngleBox.setChecked(false);
                        angleInput.setEnabled(false);
                        angleInput.setFocusable(false);
                        angleInput.setFocusableInTouchMode(false);
                        angleInput.setBackgroundColor(getResources().getColor(R.color.color_single_unselected));
                    }
                }
            }
        }
    }

    /**
     * Keeps the direction field's enabled, focusable and background state in step with the
     * checkbox; the angle value itself is left unchanged.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Resources res = getResources();

        if (buttonView.getId() == R.id.idCbUseDirectAngle) {
            if (isChecked) {
                angleInput.setEnabled(true);
                angleInput.setBackgroundColor(0x00000000);
                angleInput.setFocusable(true);
                angleInput.setFocusableInTouchMode(true);
            } else {
                angleInput.setEnabled(false);
                angleInput.setBackgroundColor(res.getColor(R.color.color_single_unselected));
                angleInput.setFocusable(false);
                angleInput.setFocusableInTouchMode(false);
            }
        }
    }

    /**
     * Besides toggling the radius rows, a selection is the only point where the displayed N/E and
     * computed direction are refreshed from calElement.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.idSpinnerViewAddEditRoadEleType) {
            if (lastElement != null) {
                boolean bCustomAngle = useDirectAngleBox.isChecked();

                // The checkbox state goes in as the custom-angle flag; afterwards the code
                // displays element's fN, fE and, if not custom, fDirect.
                TrdUtils.calElement(lastElement, element, bCustomAngle);

                // When the angle is custom, the typed value is left untouched.
                if (!bCustomAngle) { // 如果不是自定义方位角，则显示计算出来的方位角
                    angleInput.setValue(element.fDirect * 180.0 / Math.PI);
                }

                nInput.setText(String.format(Locale.ENGLISH, "%.4f", element.fN));
                eInput.setText(String.format(Locale.ENGLISH, "%.4f", element.fE));
            }
            // Position 0 hides both radius rows, and positions 3 and 4 hide only the end radius;
            // these are the same fields onClickOk leaves unread for those types.
            if (position == 0) {
                startRadiusLayout.setVisibility(View.GONE);
                endRadiusLayout.setVisibility(View.GONE);

                lengthInput.requestFocus();
            } else {
                startRadiusLayout.setVisibility(View.VISIBLE);
                if (position == 3 || position == 4) {
                    endRadiusLayout.setVisibility(View.GONE);
                } else {
                    endRadiusLayout.setVisibility(View.VISIBLE);
                }
                startRadiusInput.requestFocus();
            }
        }
    }

    /**
     * Nothing to do when the selection clears; the interface requires this method.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
