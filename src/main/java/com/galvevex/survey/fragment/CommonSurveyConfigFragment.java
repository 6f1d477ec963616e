/*
 * Shows the survey settings held in a SurveyConfig object as form controls and writes the user's
 * edits back into it. initView fills every field from the config, then setupSurveyViews fills the
 * spinners and shows or hides sections by the stored hotkey and the launching intent's "type"
 * extra. Toggles, the radio group and the spinners write into surveyConfig straight away. Text
 * fields are parsed only in saveConfig, which onPause calls. Lengths are shown in the system
 * length unit: they are converted with LengthConvert when loaded and with MetreConvert when saved.
 */
package com.galvevex.survey.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galvevex.survey.SurveyConfigActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.SurveyConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.CollectType;
import com.garrobex.constants.DeviceMode;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.LoftPromptType;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.gps.GNSSService;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.TBDUtils;
import com.garrobex.utils.UnitUtilities;
import com.garrobex.verification.FloatTextWatcher;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_fragment_commonconfig)
public class CommonSurveyConfigFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Set in initView and changed by every handler and by saveConfig, so no listener or saveConfig
     * may run before initView has assigned it.
     */
    private SurveyConfig surveyConfig = null;
    /**
     * Screen variant taken from the intent's "type" extra; it is 2 when the extra is absent and
     * stays 0 when there is no intent. setupSurveyViews and the hotkey spinner handler use it to
     * hide sections.
     */
    private int configType = 0;

    @ViewInject(R.id.idLayoutSurveyMode)
    LinearLayout surveyModeLayout;

    @ViewInject(R.id.idEtSurveyConfigEpochs)
    LinearLayout epochsLayout;

    @ViewInject(R.id.idLlLoftOnly)
    LinearLayout loftOnlyLayout;

    @ViewInject(R.id.idLlSurveyConfig_DiffAgeThresholdValue)
    LinearLayout diffAgeThresholdLayout;

    @ViewInject(R.id.idLlSurveyConfig_BasePosThresholdValue)
    LinearLayout basePosThresholdLayout;

    /**
     * PPK option row; the code only makes it visible for hotkey position 0 when the data source
     * device type is NEORTK2.
     */
    @ViewInject(R.id.idLlPPKSurvey)
    RelativeLayout ppkSurveyLayout;
    @ViewInject(R.id.idTbSurveyConfigPPKSurvey)
    ToggleButton ppkSurveyToggle;
    @ViewInject(R.id.idLlStakeoutTone)
    RelativeLayout stakeoutToneLayout;

    @ViewInject(R.id.idLayoutSurveyModeSmooth)
    LinearLayout surveyModeSmoothLayout;
    @ViewInject(R.id.idTbSurveyConfigGatherReport)
    ToggleButton gatherReportToggle;
    @ViewInject(R.id.idSpinnerViewSurveyConfigSolutionStatesLimit)
    SpinnerView solutionStatesLimitSpinner;
      @ViewInject(R.id.idSpinnerViewSurveyConfigLoftPromptMode)
    SpinnerView loftPromptModeSpinner;
    @ViewInject(R.id.idSpinnerViewSurveyConfigHotkeyElement)
    SpinnerView hotkeyElementSpinner;
    @ViewInject(R.id.idEtSurveyConfigHRMS_ThresholdValue)
    EditTextWithDel hrmsThresholdEdit;
    @ViewInject(R.id.idEtSurveyConfigVRMS_ThresholdValue)
    EditTextWithDel vrmsThresholdEdit;
    /**
     * Shared by the two auto-collect modes: it holds the time interval or the distance interval,
     * depending on the current CollectType, and timeDisTitle labels it to match.
     */
    @ViewInject(R.id.idEtSurveyConfigDateInterval)
    EditTextWithDel dateIntervalEdit;
    @ViewInject(R.id.idEtSurveyConfig_BasePosThresholdValue)
    EditTextWithDel basePosThresholdEdit;
    @ViewInject(R.id.idEtSurveyConfigSmoothElement)
    EditTextWithDel smoothElementEdit;
    @ViewInject(R.id.idEtSurveyConfig_DiffAgeThresholdValue)
    EditTextWithDel diffAgeThresholdEdit;

    @ViewInject(R.id.idEtSurveyConfigRepeateCnt)
    EditTextWithDel repeateCntEdit;
    @ViewInject(R.id.idEtSurveyConfigSurveyControlEpochs)
    EditTextWithDel surveyControlEpochsEdit;
    @ViewInject(R.id.idEtSurveyConfigRepeateTimes)
    EditTextWithDel repeateTimesEdit;
    @ViewInject(R.id.idEtSurveyConfigPlaneLimit)
    EditTextWithDel planeLimitEdit;
    @ViewInject(R.id.idEtSurveyConfigHLimit)
    EditTextWithDel hLimitEdit;

    @ViewInject(R.id.idTbSurveyConfigGatherPromptTone)
    ToggleButton gatherPromptToneToggle;
    @ViewInject(R.id.idTbSurveyConfigLoftPromptTone)
    ToggleButton loftPromptToneToggle;
    @ViewInject(R.id.idTbSurveyConfigStoreWithConfirm)
    ToggleButton storeWithConfirmToggle;
    @ViewInject(R.id.idRgSurveyConfigSeriesGather)
    RadioGroup seriesGatherGroup;
    @ViewInject(R.id.idTvTitleTimeDis)
    TextView timeDisTitle;

    @ViewInject(R.id.idEtSurveyStakeoutLimit)
    EditTextWithDel stakeoutLimitEdit;
    @ViewInject(R.id.idEtSurveyStakeoutLimit2)
    EditTextWithDel stakeoutLimit2Edit;

    @ViewInject(R.id.idLayoutSurveyModeContinue)
    LinearLayout surveyModeContinueLayout;
    @ViewInject(R.id.idLayoutSurveyModeControl)
    LinearLayout surveyModeControlLayout;

    /**
     * Reads the config, sets the input format of each numeric field, builds the visible sections,
     * then fills every control with values converted to the display unit. It ends with
     * seriesGatherGroup's listener and the spinner listeners attached, so later user changes go
     * straight into surveyConfig.
     */
    @Override
    protected void initView() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // Falls back to variant 2 when the caller passed no "type" extra.
            configType = intent.getIntExtra("type", 2);
        }
        surveyConfig = SurveyConfig.creatInist();

        // Every numeric field gets the same coordinate type and format mode, except
        // smoothElementEdit, whose coordinate type differs.
        hrmsThresholdEdit.setCoordinateType(5);
        hrmsThresholdEdit.setFormatMode(3);
        vrmsThresholdEdit.setCoordinateType(5);
        vrmsThresholdEdit.setFormatMode(3);

        dateIntervalEdit.setCoordinateType(5);
        dateIntervalEdit.setFormatMode(3);
        basePosThresholdEdit.setCoordinateType(5);
        basePosThresholdEdit.setFormatMode(3);

        diffAgeThresholdEdit.setCoordinateType(5);
        diffAgeThresholdEdit.setFormatMode(3);

        smoothElementEdit.setCoordinateType(6);
        smoothElementEdit.setFormatMode(3);

        stakeoutLimitEdit.setCoordinateType(5);
        stakeoutLimitEdit.setFormatMode(3);
        stakeoutLimit2Edit.setCoordinateType(5);
        stakeoutLimit2Edit.setFormatMode(3);

        repeateCntEdit.setCoordinateType(5);
        repeateCntEdit.setFormatMode(3);
        surveyControlEpochsEdit.setCoordinateType(5);
        surveyControlEpochsEdit.setFormatMode(3);
        repeateTimesEdit.setCoordinateType(5);
        repeateTimesEdit.setFormatMode(3);
        planeLimitEdit.setCoordinateType(5);
        planeLimitEdit.setFormatMode(3);
        hLimitEdit.setCoordinateType(5);
        hLimitEdit.setFormatMode(3);

        // Must come after surveyConfig is assigned, because it reads the solution limit, the loft
        // prompt type and the hotkey from it.
        setupSurveyViews();
        LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
        String unitName = getString(lengthUnit.getNameResId());
        String key = String.format("%s(%s)", getString(R.string.survey_config_BasePosMove_threshold_value), unitName);
        String valueZong = String.format("%s(%s)", getString(R.string.survey_config_stakeout_limit), unitName);
        String value = String.format("%s(%s)", getString(R.string.survey_config_stakeout_limit2), unitName);

        GNSSService gnssService = app.getGnssService();
        // On a device in base mode, the antenna type, height mode and height controls of the child
        // antenna fragment are disabled, so they cannot be edited here.
        if (gnssService != null && gnssService.GetDevice().GetDevMode() == DeviceMode.BASE) {
            AntennaFragment antennaFragment = (AntennaFragment) getChildFragmentManager().findFragmentById(R.id.idFragmentAntenna);
            View v = antennaFragment.getView();
            (v.findViewById(R.id.idTvAntType)).setEnabled(false);
            (v.findViewById(R.id.idRbSurveyConfigVerticalHeight)).setEnabled(false);
            (v.findViewById(R.id.idRbSurveyConfigSlantHeight)).setEnabled(false);
            (v.findViewById(R.id.idRbSurveyConfigPoleHeight)).setEnabled(false);
            (v.findViewById(R.id.idEtSurveyConfigAntennaHeight)).setEnabled(false);
        }

        // A single watcher instance, built with 3, is shared by both RMS fields.
        FloatTextWatcher floatTextWatcher = new FloatTextWatcher(3);
        hrmsThresholdEdit.addTextChangedListener(floatTextWatcher);
        vrmsThresholdEdit.addTextChangedListener(floatTextWatcher);
        // Only HRMS is set here. Both RMS fields are overwritten with the limits for the chosen
        // solution status whenever the solution spinner reports a selection in onItemSelected.
        hrmsThresholdEdit.setValue(surveyConfig.getHrmsLimit());
        // Stored lengths are turned into the display unit before formatting. The base move
        // threshold shows two decimals, stakeout limit one and stakeout limit 2 two, so a
        // converted 0.1 is shown as "0.10", "0.1" and "0.10".
        double posMove = UnitUtilities.LengthConvert(surveyConfig.getBasePosMoveScale(), lengthUnit);
        double stakeoutLimit = UnitUtilities.LengthConvert(surveyConfig.getStakeOutDisLimit(), lengthUnit);
        double stakeoutLimit2 = UnitUtilities.LengthConvert(surveyConfig.getStakeOutDisLimit2(), lengthUnit);
        basePosThresholdEdit.setText(String.format(Locale.ENGLISH, "%.2f", posMove));
        diffAgeThresholdEdit.setText(surveyConfig.getDiffAgeLimit() + "");

        CollectType collectType = surveyConfig.getAutoCollectType();
        // The listener is attached before check(), so a check that changes the selection also runs
        // onCheckedChanged, which sets the same title and text again.
        seriesGatherGroup.setOnCheckedChangeListener(this);
        if (collectType == CollectType.TIME) {
            seriesGatherGroup.check(R.id.idRbSurveyConfigDate);
            timeDisTitle.setText(R.string.survey_config_date_interval);
            // The time interval is shown as its integer value, with no unit suffix in the title.
            dateIntervalEdit.setText(surveyConfig.getTimeInterval() + "");
        } else {
            seriesGatherGroup.check(R.id.idRbSurveyConfigDistance);
            // The distance interval is shown in the display unit, and its title carries the unit
            // name, as in "title(unit)".
            String title = String.format("%s(%s)", getString(R.string.survey_config_distance_interval), unitName);

            double dis = UnitUtilities.LengthConvert(surveyConfig.getDistanceInterval(), lengthUnit);
            timeDisTitle.setText(title);
            dateIntervalEdit.setText(String.format(Locale.ENGLISH,"%.1f", dis));
        }

        smoothElementEdit.setText(surveyConfig.getSmoothLimit() + "");
        gatherPromptToneToggle.setChecked(surveyConfig.getSurveyTone());
        loftPromptToneToggle.setChecked(surveyConfig.getLoftTone());
        storeWithConfirmToggle.setChecked(surveyConfig.getStoreWithConfirm());
        ppkSurveyToggle.setChecked(surveyConfig.getPPKSurvey());
        stakeoutLimitEdit.setText(String.format(Locale.ENGLISH, "%.1f", stakeoutLimit));
        stakeoutLimit2Edit.setText(String.format(Locale.ENGLISH, "%.2f", stakeoutLimit2));
        gatherReportToggle.setChecked(surveyConfig.getSmoothReport());

        repeateCntEdit.setText(surveyConfig.getSmoothRepeateLimit() + "");
        surveyControlEpochsEdit.setText(surveyConfig.getSmoothControlLimit() + "");
        repeateTimesEdit.setText(surveyConfig.getSmoothRepeateTimes() + "");
        // Plane and height smoothing limits are printed with three decimals and no unit
        // conversion.
        planeLimitEdit.setText(String.format(Locale.ENGLISH, "%.3f", surveyConfig.getSmoothPlaneLimit()));
        hLimitEdit.setText(String.format(Locale.ENGLISH, "%.3f", surveyConfig.getSmoothHgtLimit()));

    }

    /**
     * Fills the three spinners and sets their selections from the config. It sets section
     * visibility, first by stored hotkey and then by configType, and registers this fragment as
     * the listener for each spinner.
     */
    private void setupSurveyViews() {
        String[] entries = SolutionStatus.getLimitedEntries(getResources());
        solutionStatesLimitSpinner.setDatas(entries);
        SolutionStatus solutionStatus = surveyConfig.getSolutionLimit();
        // spinner positions are one below the solution status index ids
        solutionStatesLimitSpinner.setSelection(solutionStatus.getIndexId() - 1);
        solutionStatesLimitSpinner.setOnItemSelectedListener(this);

        String[] promptTypes = LoftPromptType.getEntriesArray(getResources());
        loftPromptModeSpinner.setDatas(promptTypes);
        LoftPromptType loftPromptType = surveyConfig.getLoftPromptType();
        // Loft prompt index ids are used as spinner positions directly; onItemSelected maps the
        // position back with LoftPromptType.valueOf.
        loftPromptModeSpinner.setSelection(loftPromptType.getIndexId());
        loftPromptModeSpinner.setOnItemSelectedListener(this);

        String[] entriesPointType = getResources().getStringArray(R.array.text_survey_point_type);
        hotkeyElementSpinner.setDatas(entriesPointType);

        // Hotkey values 0, 1 and 2 each pick a set of sections; any other value leaves every
        // section as the layout declares it.
        if(surveyConfig.getSurveyHotkey()==0){
            surveyModeContinueLayout.setVisibility(View.GONE);
            surveyModeControlLayout.setVisibility(View.GONE);
            surveyModeSmoothLayout.setVisibility(View.VISIBLE);
            epochsLayout.setVisibility(View.VISIBLE);

            // On other device types the PPK row keeps its layout-declared visibility in this
            // branch.
            if(DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType())
                ppkSurveyLayout.setVisibility(View.VISIBLE);

        } else if(surveyConfig.getSurveyHotkey()==1){
            surveyModeContinueLayout.setVisibility(View.VISIBLE);
            surveyModeControlLayout.setVisibility(View.GONE);
            surveyModeSmoothLayout.setVisibility(View.GONE);
            epochsLayout.setVisibility(View.GONE);
            ppkSurveyLayout.setVisibility(View.GONE);
        }
        else if(surveyConfig.getSurveyHotkey()==2){//控制测量
            // Control measurement shows the control and smoothing sections and hides the epochs
            // field.
            surveyModeContinueLayout.setVisibility(View.GONE);
            surveyModeControlLayout.setVisibility(View.VISIBLE);
            surveyModeSmoothLayout.setVisibility(View.VISIBLE);
            epochsLayout.setVisibility(View.GONE);
            ppkSurveyLayout.setVisibility(View.GONE);
        }

        // Runs after the hotkey block, so for variants 1, 3 and 4 it overrides what the hotkey
        // showed. Variant 0 only hides the loft-only and stakeout tone rows, and variant 2 changes
        // nothing.
        switch (configType) {
            case 1:
                surveyModeLayout.setVisibility(View.GONE);
                surveyModeContinueLayout.setVisibility(View.GONE);
                surveyModeControlLayout.setVisibility(View.GONE);
                ppkSurveyLayout.setVisibility(View.GONE);
                break;
            case 3:
            case 4:

                surveyModeLayout.setVisibility(View.GONE);
                surveyModeContinueLayout.setVisibility(View.GONE);
                surveyModeControlLayout.setVisibility(View.GONE);
                ppkSurveyLayout.setVisibility(View.GONE);
                break;
            case 0:
                loftOnlyLayout.setVisibility(View.GONE);
                stakeoutToneLayout.setVisibility(View.GONE);
                break;
            case 2:
                break;
        }

        // The hotkey is only applied when it is a valid position in the point-type array, so a
        // stored value beyond the entries leaves the spinner at its default.
        if (surveyConfig.getSurveyHotkey() < entriesPointType.length) {
            hotkeyElementSpinner.setSelection(surveyConfig.getSurveyHotkey());
        }
        // Attached after the selection is set.
        hotkeyElementSpinner.setOnItemSelectedListener(this);
    }


    /**
     * xUtils binds this to a click on the toggle. By then the ToggleButton has already flipped, so
     * isChecked() is the new state, which is copied into the config and set back on the button
     * unchanged.
     */
    @Event(R.id.idTbSurveyConfigLoftPromptTone)
    private void onClickToggleButtonLoftPromptTone(View view) {
        boolean checked = loftPromptToneToggle.isChecked();
        surveyConfig.setLoftTone(checked);
        loftPromptToneToggle.setChecked(checked);
    }

    /**
     * Same pattern as the loft tone toggle, for the PPK survey flag.
     */
    @Event(R.id.idTbSurveyConfigPPKSurvey)
    private void onClickToggleButtonPPKSurvey(View view) {
        boolean checked = ppkSurveyToggle.isChecked();
        surveyConfig.setPPKSurvey(checked);
        ppkSurveyToggle.setChecked(checked);
    }

    /**
     * Turning the smoothing report on needs an open project: with none, a toast is shown and the
     * config is left unchanged.
     */
    @Event(R.id.idTbSurveyConfigGatherReport)
    private void onClickToggleButtonReport(View view) {
        if (app.getCurrentProject()==null){
            AndroidUtil.SoundToast(getActivity(),R.string.Pt_Correct_check_prj);
            return;
        }
        boolean checked = gatherReportToggle.isChecked();
        surveyConfig.setSmoothReport(checked);
        gatherReportToggle.setChecked(checked);

        // A report file is prepared only when the report is switched on and the hotkey is 0.
        // Switching it off only clears the flag.
        if (checked&&surveyConfig.getSurveyHotkey()==0) {
            // The name is "Report_", then a 14-digit timestamp from year to second in the
            // configured zone, then ".txt", so a new name is made each second.
            SimpleDateFormat outFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            outFormat.setTimeZone(TimeZone.getTimeZone(SystemConfig.creatInist().getZoneTimeStr()));

            String name = "Report_" + outFormat.format(new Date()) + ".txt";
            // The file goes in the current project's folder under the project directory.
            File file = new File(TBDUtils.getProjectDirectory() + "/" + app.getCurrentProject().getProjectName(), name);
            try {
                file.createNewFile();
            } catch (Exception e) {
            }
            // The CSV header line is written only when the file is empty, so a file that already
            // holds data is not truncated.
            if (file.length() == 0) {
                BufferedWriter bw = null;
                try {
                    bw = new BufferedWriter(new FileWriter(file, false));
                    bw.write("name,code,NEh,BLH,time\r\n");
                } catch (Exception e) {
                } finally {
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (Exception e) {

                        }
                    }
                }
            }
            // The name is recorded in the config even if creating or writing the file failed.
            surveyConfig.setSmoothReportName(name);
        }
    }

    /**
     * Same pattern as the other toggles, for confirm-before-store.
     */
    @Event(R.id.idTbSurveyConfigStoreWithConfirm)
    private void onClickToggleButtonStoreWithConfirm(View view) {
        boolean checked = storeWithConfirmToggle.isChecked();
        surveyConfig.setStoreWithConfirm(checked);
        storeWithConfirmToggle.setChecked(checked);

    }

    /**
     * Same pattern as the other toggles, for the survey prompt tone.
     */
    @Event(R.id.idTbSurveyConfigGatherPromptTone)
    private void onClickToggleButtonSurveyPromptTone(View view) {
        boolean checked = gatherPromptToneToggle.isChecked();
        surveyConfig.setSurveyTone(checked);
        gatherPromptToneToggle.setChecked(checked);

    }

    /**
     * Parses each text field into surveyConfig. An empty field gets the SurveyConfig default,
     * lengths are converted from the display unit with MetreConvert, and integer fields keep a
     * default when parsing fails.
     */
    public void saveConfig() {

        String str = "";
        // numberText output is treated as empty or parseable; an empty result selects the default
        // in the switch below.
        str = SurveyConfigActivity.numberText((hrmsThresholdEdit.getEditableText().toString()).trim());
        String str1 = SurveyConfigActivity.numberText((vrmsThresholdEdit.getEditableText().toString()).trim());
        // The RMS fields are written into the limit slot of the current solution status, the same
        // slot onItemSelected loaded them from. Text typed while FIX is chosen therefore only
        // changes the FIX limits. Other statuses leave every slot untouched.
        switch (surveyConfig.getSolutionLimit()) {
            case FIX:
                if (!str.isEmpty()) {
                    surveyConfig.setHrmsLimit(Float.valueOf(str));
                } else {
                    surveyConfig.setHrmsLimit(SurveyConfig.DEFAULT_HRMS_LIMIT);
                }
                if (!str1.isEmpty()) {
                    surveyConfig.setVrmsLimit(Float.valueOf(str1));
                } else {
                    surveyConfig.setVrmsLimit(SurveyConfig.DEFAULT_VRMS_LIMIT);
                }
                break;
            case SINGLE:
                if (!str.isEmpty()) {
                    surveyConfig.setHrmsLimitSingle(Float.valueOf(str));
                } else {
                    surveyConfig.setHrmsLimitSingle(SurveyConfig.DEFAULT_HRMS_LIMITSINGLE);
                }
                if (!str1.isEmpty()) {
                    surveyConfig.setVrmsLimitSingle(Float.valueOf(str1));
                } else {
                    surveyConfig.setVrmsLimitSingle(SurveyConfig.DEFAULT_VRMS_LIMITSINGLE);
                }
                break;
            case DGPS:
                if (!str.isEmpty()) {
                    surveyConfig.setHrmsLimitDGPS(Float.valueOf(str));
                } else {
                    surveyConfig.setHrmsLimitDGPS(SurveyConfig.DEFAULT_HRMS_LIMITDGPS);
                }
                if (!str1.isEmpty()) {
                    surveyConfig.setVrmsLimitDGPS(Float.valueOf(str1));
                } else {
                    surveyConfig.setVrmsLimitDGPS(SurveyConfig.DEFAULT_VRMS_LIMITDGPS);
                }
                break;
            case FLOAT:
                if (!str.isEmpty()) {
                    surveyConfig.setHrmsLimitFloat(Float.valueOf(str));
                } else {
                    surveyConfig.setHrmsLimitFloat(SurveyConfig.DEFAULT_HRMS_LIMITFLOAT);
                }
                if (!str1.isEmpty()) {
                    surveyConfig.setVrmsLimitFloat(Float.valueOf(str1));
                } else {
                    surveyConfig.setVrmsLimitFloat(SurveyConfig.DEFAULT_VRMS_LIMITFLOAT);
                }
                break;
            case SBAS:
                if (!str.isEmpty()) {
                    surveyConfig.setHrmsLimitSBAS(Float.valueOf(str));
                } else {
                    surveyConfig.setHrmsLimitSBAS(SurveyConfig.DEFAULT_HRMS_LIMITSBAS);
                }
                if (!str1.isEmpty()) {
                    surveyConfig.setVrmsLimitSBAS(Float.valueOf(str1));
                } else {
                    surveyConfig.setVrmsLimitSBAS(SurveyConfig.DEFAULT_VRMS_LIMITSBAS);
                }
                break;
            default:
                break;
        }

        // The unit is read again here, so the values are converted with the unit that is current
        // at save time.
        LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
        str = SurveyConfigActivity.numberText((stakeoutLimitEdit.getEditableText().toString()).trim());
        if (!str.isEmpty()) {
            // Converts the shown value back to the stored unit and narrows it to float.
            float disLimit = (float) UnitUtilities.MetreConvert(Float.valueOf(str), lengthUnit);
            surveyConfig.setStakeOutDisLimit(disLimit);
        } else {
            surveyConfig.setStakeOutDisLimit(SurveyConfig.DEFAULT_STAKEOUT_DIS_LIMIT);
        }

        str = SurveyConfigActivity.numberText((stakeoutLimit2Edit.getEditableText().toString()).trim());
        if (!str.isEmpty()) {
            float disLimit2 = (float) UnitUtilities.MetreConvert(Float.valueOf(str), lengthUnit);
            surveyConfig.setStakeOutDisLimit2(disLimit2);
        } else {
            surveyConfig.setStakeOutDisLimit2(SurveyConfig.DEFAULT_STAKEOUT_DIS_LIMIT2);
        }

        str = SurveyConfigActivity.numberText((basePosThresholdEdit.getEditableText().toString()).trim());
        if (!str.isEmpty()) {
            float posScale = (float) UnitUtilities.MetreConvert(Float.valueOf(str), lengthUnit);
            surveyConfig.setBasePosScale(posScale);
        } else {
            surveyConfig.setBasePosScale(SurveyConfig.DEFAULT_BASEPOS_MOVE);
        }

        // Not passed through numberText and parsed as an integer, so a value such as "1.5" throws
        // NumberFormatException and the default is stored.
        str = (diffAgeThresholdEdit.getEditableText().toString()).trim();
        if (!str.isEmpty()) {
            try {
                surveyConfig.setDiffAgeLimit(Integer.valueOf(str));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                surveyConfig.setDiffAgeLimit(SurveyConfig.DEFAULT_DIFFAGE_LIMIT);
            }
        } else {
            surveyConfig.setDiffAgeLimit(SurveyConfig.DEFAULT_DIFFAGE_LIMIT);
        }

        // The shared interval field is read as time or distance according to the collect type
        // currently in the config, which onCheckedChanged keeps in step with the text.
        CollectType collectType = surveyConfig.getAutoCollectType();
        str = SurveyConfigActivity.numberText((this.dateIntervalEdit.getEditableText().toString()).trim());
        if (collectType == CollectType.TIME) {
            if (!str.isEmpty()) {
                // Rounds half up to whole units: "2.6" becomes (int) 3.1 = 3, and "2.4" becomes
                // (int) 2.9 = 2.
                surveyConfig.setTimeInterval((int) (Float.parseFloat(str) + 0.5));
            } else {
                surveyConfig.setTimeInterval(SurveyConfig.DEFAULT_AUTO_COLLECTOR_TIME_INTERVAL);
            }
        } else {
            if (!str.isEmpty()) {
                // The distance interval is converted back from the display unit, like the other
                // lengths.
                float dis = (float) UnitUtilities.MetreConvert(Float.valueOf(str), lengthUnit);
                surveyConfig.setDistanceInterval(dis);
            } else {
                surveyConfig.setDistanceInterval(SurveyConfig.DEFAULT_AUTO_COLLECTOR_DIS_INTERVAL);
            }
        }
        str = (smoothElementEdit.getEditableText().toString()).trim();
        // The default stays when the text is empty or not an integer. No lower bound is applied,
        // so "0" or a negative value is stored as typed.
        int limit = SurveyConfig.DEFAULT_SMOOTH_SURVEY;
        try {
            limit = Integer.valueOf(str);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        surveyConfig.setSmoothLimit(limit);

        str = (repeateCntEdit.getEditableText().toString()).trim();
        // A zero or negative count is replaced by the default, so "0" stores
        // DEFAULT_SMOOTH_CONTROL_REPEATE.
        int repeat = SurveyConfig.DEFAULT_SMOOTH_CONTROL_REPEATE;
        try {
            repeat = Integer.valueOf(str);
            if (repeat <= 0) {
                repeat = SurveyConfig.DEFAULT_SMOOTH_CONTROL_REPEATE;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        surveyConfig.setSmoothRepeateLimit(repeat);

        str = (repeateTimesEdit.getEditableText().toString()).trim();
        // The same rule with a literal default: a non-integer, zero or negative entry stores 2.
        int cirleTime = 2;
        try {
            cirleTime = Integer.valueOf(str);
            if (cirleTime <= 0) {
                cirleTime = 2;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        surveyConfig.setSmoothRepeateTimes(cirleTime);

        str = SurveyConfigActivity.numberText((planeLimitEdit.getEditableText().toString()).trim());
        if (!str.isEmpty()) {
            float disLimit = (float) UnitUtilities.MetreConvert(Float.valueOf(str), lengthUnit);
            surveyConfig.setSmoothPlaneLimit(disLimit);
        } else {
            // An empty field stores 0.02 directly, with no unit conversion.
            surveyConfig.setSmoothPlaneLimit(0.02f);
        }

        str = SurveyConfigActivity.numberText((hLimitEdit.getEditableText().toString()).trim());
        if (!str.isEmpty()) {
            float disLimit = (float) UnitUtilities.MetreConvert(Float.valueOf(str), lengthUnit);
            surveyConfig.setSmoothHgtLimit(disLimit);
        } else {
            // An empty field stores 0.03 directly, with no unit conversion.
            surveyConfig.setSmoothHgtLimit(0.03f);
        }

        str = (surveyControlEpochsEdit.getEditableText().toString()).trim();
        // Like the smoothing epochs, this only falls back to the default on a parse failure and
        // has no range check.
        int controlEpochs = SurveyConfig.DEFAULT_SMOOTH_CONTROL_SURVEY;
        try {
            controlEpochs = Integer.valueOf(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        surveyConfig.setSmoothControlLimit(controlEpochs);
    }

    /**
     * Switches the collect type and refills the shared interval field with the stored value for
     * the new type. Text typed but not yet saved is replaced, so saveConfig always parses the
     * field under the matching type.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.idRbSurveyConfigDistance) {
            surveyConfig.setAutoCollectType(CollectType.DISTANCE);
            LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
            String unitName = getString(lengthUnit.getNameResId());
            String title = String.format("%s(%s)", getString(R.string.survey_config_distance_interval), unitName);
            // The distance is shown in the display unit with one decimal, as in initView.
            double dis = UnitUtilities.LengthConvert(surveyConfig.getDistanceInterval(), lengthUnit);
            timeDisTitle.setText(title);
            dateIntervalEdit.setText(String.format(Locale.ENGLISH, "%.1f", dis));
        } else {
            surveyConfig.setAutoCollectType(CollectType.TIME);
            timeDisTitle.setText(R.string.survey_config_date_interval);
            dateIntervalEdit.setText(surveyConfig.getTimeInterval() + "");
        }
    }

    /**
     * Tells the three spinners apart by view id. Hotkey changes toggle the mode sections, loft
     * changes store the prompt type, and solution status changes reload the RMS fields and
     * threshold rows.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.idSpinnerViewSurveyConfigHotkeyElement:

                // The PPK row is hidden first and shown again only for position 0, with configType
                // 0 or 2 and a NEORTK2 device. This matches setupSurveyViews, where variants 1, 3
                // and 4 hide it.
                ppkSurveyLayout.setVisibility(View.GONE);

                if (position == 0) {
                    surveyModeContinueLayout.setVisibility(View.GONE);
                    surveyModeControlLayout.setVisibility(View.GONE);
                    surveyModeSmoothLayout.setVisibility(View.VISIBLE);
                    epochsLayout.setVisibility(View.VISIBLE);

                    if (configType ==0 || configType == 2)
                        if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType())
                            ppkSurveyLayout.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    surveyModeControlLayout.setVisibility(View.GONE);
                    surveyModeContinueLayout.setVisibility(View.VISIBLE);
                    surveyModeSmoothLayout.setVisibility(View.GONE);
                    epochsLayout.setVisibility(View.GONE);

                } else {//控制测量
                    surveyModeContinueLayout.setVisibility(View.GONE);
                    surveyModeControlLayout.setVisibility(View.VISIBLE);

                    surveyModeSmoothLayout.setVisibility(View.VISIBLE);
                    epochsLayout.setVisibility(View.GONE);
                }


                // Stored as the raw position, which setupSurveyViews reads back as the hotkey next
                // time.
                surveyConfig.setSurveyHotKey(position);
                break;
            case R.id.idSpinnerViewSurveyConfigLoftPromptMode:
                // The position is used directly as the LoftPromptType index.
                LoftPromptType loftMode = LoftPromptType.valueOf((int) position);
                surveyConfig.setLoftPromptType(loftMode);
                break;
            case R.id.idSpinnerViewSurveyConfigSolutionStatesLimit:

                // The inverse of the offset in setupSurveyViews: position 0 maps to
                // SolutionStatus.valueOf(1).
                surveyConfig.setSolutionLimit(SolutionStatus.valueOf(position + 1));
                // The RMS fields show the stored limits of the new status, so the following
                // saveConfig writes them back into the same slot. SINGLE hides the differential
                // age row, and every listed status shows the base move row.
                switch (surveyConfig.getSolutionLimit()) {
                    case FIX:
                        hrmsThresholdEdit.setText(surveyConfig.getHrmsLimit() + "");
                        vrmsThresholdEdit.setText(surveyConfig.getVrmsLimit() + "");
                        diffAgeThresholdLayout.setVisibility(View.VISIBLE);
                        basePosThresholdLayout.setVisibility(View.VISIBLE);
                        break;
                    case SINGLE:
                        hrmsThresholdEdit.setText(surveyConfig.getHrmsLimitSingle() + "");
                        vrmsThresholdEdit.setText(surveyConfig.getVrmsLimitSingle() + "");
                        diffAgeThresholdLayout.setVisibility(View.GONE);
                        basePosThresholdLayout.setVisibility(View.VISIBLE);
                        break;
                    case DGPS:
                        hrmsThresholdEdit.setText(surveyConfig.getHrmsLimitDGPS() + "");
                        vrmsThresholdEdit.setText(surveyConfig.getVrmsLimitDGPS() + "");
                        diffAgeThresholdLayout.setVisibility(View.VISIBLE);
                        basePosThresholdLayout.setVisibility(View.VISIBLE);
                        break;
                    case FLOAT:
                        hrmsThresholdEdit.setText(surveyConfig.getHrmsLimitFloat() + "");
                        vrmsThresholdEdit.setText(surveyConfig.getVrmsLimitFloat() + "");
                        diffAgeThresholdLayout.setVisibility(View.VISIBLE);
                        basePosThresholdLayout.setVisibility(View.VISIBLE);
                        break;
                    case SBAS:
                        hrmsThresholdEdit.setText(surveyConfig.getHrmsLimitSBAS() + "");
                        vrmsThresholdEdit.setText(surveyConfig.getVrmsLimitSBAS() + "");
                        diffAgeThresholdLayout.setVisibility(View.VISIBLE);
                        basePosThresholdLayout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Saving on pause copies the text fields into surveyConfig whenever the fragment leaves the
     * foreground, since only saveConfig reads them.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveConfig();
    }

}
