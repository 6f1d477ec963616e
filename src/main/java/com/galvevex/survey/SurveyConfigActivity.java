/*
 * Android settings screen that edits the shared survey configuration: the solution-status limit
 * with its HRMS/VRMS thresholds, loft prompt mode, hotkey point type, auto-collection by time or
 * distance, stakeout limits, base-position threshold, smoothing count, prompt tones and an
 * optional smoothing report file. init obtains the configuration object, fills the spinners and
 * fields from it, then attaches listeners. Spinner, radio and toggle callbacks write to the
 * configuration at once. Typed text is written back only by saveLimits, which onPause calls. The
 * HRMS/VRMS pair of fields is shared by five solution statuses, so the selected status decides
 * which stored pair they show and save.
 */
package com.galvevex.survey;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galvevex.survey.fragment.AntennaFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.config.SurveyConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.CollectType;
import com.garrobex.constants.DeviceMode;
import com.garrobex.constants.LoftPromptType;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.gps.GNSSService;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.TBDUtils;
import com.garrobex.verification.FloatTextWatcher;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * One instance serves as listener for its three spinners and the collect-type radio group; the
 * callbacks tell the sources apart by view id.
 */
@ContentView(R.layout.layout_activity_survey_config)
public class SurveyConfigActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * Spinner positions are one below the SolutionStatus index id: setupSpinners selects
     * getIndexId() - 1 and onItemSelected maps position p back with valueOf(p + 1), so index id 1
     * is position 0.
     */
    @ViewInject(R.id.idSpinnerViewSurveyConfigSolutionStatesLimit)
    SpinnerView solutionLimitSpinner;
    @ViewInject(R.id.idSpinnerViewSurveyConfigLoftPromptMode)
    SpinnerView loftPromptSpinner;
    @ViewInject(R.id.idSpinnerViewSurveyConfigHotkeyElement)
    SpinnerView hotkeySpinner;
    /**
     * Shows and saves the HRMS limit of whichever solution status is currently selected, not one
     * fixed limit; the VRMS field below works the same way.
     */
    @ViewInject(R.id.idEtSurveyConfigHRMS_ThresholdValue)
    EditTextWithDel hrmsLimitEdit;
    @ViewInject(R.id.idEtSurveyConfigVRMS_ThresholdValue)
    EditTextWithDel vrmsLimitEdit;
    /**
     * Holds either the time interval or the distance interval, depending on the auto-collect type
     * chosen in seriesGatherGroup; intervalTitleText is relabelled to match.
     */
    @ViewInject(R.id.idEtSurveyConfigDateInterval)
    EditTextWithDel timeIntervalEdit;
    @ViewInject(R.id.idEtSurveyConfig_BasePosThresholdValue)
    EditTextWithDel basePosThresholdEdit;
    /**
     * Unlike the other numeric fields, saveLimits parses this one as an integer.
     */
    @ViewInject(R.id.idEtSurveyConfigSmoothElement)
    EditTextWithDel smoothLimitEdit;

    @ViewInject(R.id.idTbSurveyConfigGatherPromptTone)
    ToggleButton surveyToneToggle;
    @ViewInject(R.id.idTbSurveyConfigLoftPromptTone)
    ToggleButton loftToneToggle;
    @ViewInject(R.id.idRgSurveyConfigSeriesGather)
    RadioGroup seriesGatherGroup;
    @ViewInject(R.id.idTvTitleTimeDis)
    TextView intervalTitleText;

    @ViewInject(R.id.idEtSurveyStakeoutLimit)
    EditTextWithDel stakeoutLimitEdit;
    @ViewInject(R.id.idEtSurveyStakeoutLimit2)
    EditTextWithDel stakeoutLimit2Edit;

    /**
     * These three layouts are shown or hidden by the hotkey selection: position 0 shows the smooth
     * and epochs layouts, any other shown choice shows the continue layout.
     */
    @ViewInject(R.id.idLayoutSurveyModeContinue)
    LinearLayout continueModeLayout;
    @ViewInject(R.id.idEtSurveyConfigEpochs)
    LinearLayout epochsLayout;
    @ViewInject(R.id.idLayoutSurveyModeSmooth)
    LinearLayout smoothModeLayout;
    @ViewInject(R.id.idTbSurveyConfigGatherReport)
    ToggleButton smoothReportToggle;

    /**
     * Obtained in init; every handler below reads and writes this one object, so none of them can
     * run usefully before init.
     */
    private SurveyConfig surveyConfig = null;

    /**
     * Each spinner gets its selection before its listener is attached. init never sets the
     * HRMS/VRMS text itself; those fields are filled by the solution-limit branch of
     * onItemSelected.
     */
    private void setupSpinners() {
        String[] datas = SolutionStatus.getLimitedEntries(getResources());
        solutionLimitSpinner.setDatas(datas);
        SolutionStatus limit = surveyConfig.getSolutionLimit();
        solutionLimitSpinner.setSelection(limit.getIndexId() - 1);
        solutionLimitSpinner.setOnItemSelectedListener(this);

        datas = LoftPromptType.getEntriesArray(getResources());
        loftPromptSpinner.setDatas(datas);
        LoftPromptType loftPromptType = surveyConfig.getLoftPromptType();
        loftPromptSpinner.setSelection(loftPromptType.getIndexId());
        loftPromptSpinner.setOnItemSelectedListener(this);

        datas = getResources().getStringArray(R.array.text_survey_point_type);
        hotkeySpinner.setDatas(datas);
        // A stored hotkey of 0 or 1 sets the layouts here; any other stored value leaves them as
        // the layout file defines them.
        if (surveyConfig.getSurveyHotkey() == 0) {
            continueModeLayout.setVisibility(View.GONE);
            smoothModeLayout.setVisibility(View.VISIBLE);
            epochsLayout.setVisibility(View.VISIBLE);
        } else if (surveyConfig.getSurveyHotkey() == 1) {
            continueModeLayout.setVisibility(View.VISIBLE);
            smoothModeLayout.setVisibility(View.GONE);
            epochsLayout.setVisibility(View.GONE);
        }
        hotkeySpinner.setSelection(surveyConfig.getSurveyHotkey());
        hotkeySpinner.setOnItemSelectedListener(this);
    }

    /**
     * By the time this click handler runs the toggle has already flipped, so its checked state is
     * the new setting; setChecked only reapplies that same state.
     */
    @Event(value = R.id.idTbSurveyConfigGatherPromptTone)
    private void onClickToggleButtonSurveyPromptTone(View view) {
        boolean blnOpen = surveyToneToggle.isChecked();
        surveyConfig.setSurveyTone(blnOpen);
        surveyToneToggle.setChecked(blnOpen);
    }

    /**
     * Needs a current project because the report file lives in that project's directory; without
     * one it shows a toast and stores nothing. Turning the toggle off only stores false and keeps
     * the last report name.
     */
    @Event(value = R.id.idTbSurveyConfigGatherReport)
    private void onClickToggleButtonReport(View view) {
        if(app.getCurrentProject() == null){
            AndroidUtil.SoundToast(this, R.string.Pt_Correct_check_prj);
            return;
        }
        boolean blnOpen = smoothReportToggle.isChecked();
        surveyConfig.setSmoothReport(blnOpen);
        smoothReportToggle.setChecked(blnOpen);
        if(blnOpen){
            // The name uses a 14-digit yyyyMMddHHmmss stamp in the zone from SystemConfig rather
            // than the device zone, giving a name such as Report_ followed by those 14 digits and
            // .txt.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            dateFormat.setTimeZone(TimeZone.getTimeZone(SystemConfig.creatInist().getZoneTimeStr()));
            String timeFileName = dateFormat.format(new Date());
            String reportName = "Report_" + timeFileName + ".txt";
            File reportFile = new File(TBDUtils.getProjectDirectory() + "/"
                    + app.getCurrentProject().getProjectName(), reportName);
            try {
                // createNewFile returns false for an existing file, and any error is ignored, so
                // the length check below decides whether a header is written.
                reportFile.createNewFile();
            } catch (Exception e) {
            }
            // a new, empty report gets the header line
            if(reportFile.length() == 0){
                BufferedWriter reportFileFW = null;
                try {
                    // Opening with append false overwrites, which is harmless because the file is
                    // known to be empty; the header columns end with CRLF.
                    reportFileFW = new BufferedWriter(new FileWriter(reportFile, false));
                    reportFileFW.write("name,code,NEh,BLH,time\r\n");
                } catch (Exception e) {
                }finally {
                    try {
                        // If the writer was never created, reportFileFW is null and the resulting
                        // exception is swallowed by this catch.
                        reportFileFW.close();
                    } catch (Exception e) {
                    }
                }
            }
            // The name is stored whether or not the file or its header could be written.
            surveyConfig.setSmoothReportName(reportName);
        }

    }

    @Event(value = R.id.idTbSurveyConfigLoftPromptTone)
    private void onClickToggleButtonLoftPromptTone(View view) {
        boolean blnOpen = loftToneToggle.isChecked();
        surveyConfig.setLoftTone(blnOpen);
        loftToneToggle.setChecked(blnOpen);
    }

    // text that is not a complete number is saved as an empty field is: as the default
    public static String numberText(String text) {
        // Only the parse result matters: Float.parseFloat accepts forms such as "1.5", "1e2" or
        // "2f" and rejects "" or "1.5m", and callers parse the returned text again with
        // Float.valueOf.
        try {
            Float.parseFloat(text);
            return text;
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * Each blank or non-numeric field resets its setting to the SurveyConfig default rather than
     * keeping the previous stored value; for example clearing the stakeout field stores
     * DEFAULT_STAKEOUT_DIS_LIMIT.
     */
    public void saveLimits() {
        String hrmsValue = numberText(hrmsLimitEdit.getEditableText().toString().trim());
        String vrmsValue = numberText(vrmsLimitEdit.getEditableText().toString().trim());
        // The HRMS/VRMS text goes to the setters of the currently selected status, mirroring how
        // onItemSelected loaded it; the other statuses keep their stored limits, and a status
        // outside these five cases saves nothing.
        switch (surveyConfig.getSolutionLimit()) {
            case FIX:
                if (!hrmsValue.isEmpty()) {
                    surveyConfig.setHrmsLimit(Float.valueOf(hrmsValue));
                } else {
                    surveyConfig.setHrmsLimit(SurveyConfig.DEFAULT_HRMS_LIMIT);
                }

                if (!vrmsValue.isEmpty()) {
                    surveyConfig.setVrmsLimit(Float.valueOf(vrmsValue));
                } else {
                    surveyConfig.setVrmsLimit(SurveyConfig.DEFAULT_VRMS_LIMIT);
                }
                break;
            case SINGLE:
                if (!hrmsValue.isEmpty()) {
                    surveyConfig.setHrmsLimitSingle(Float.valueOf(hrmsValue));
                } else {
                    surveyConfig.setHrmsLimitSingle(SurveyConfig.DEFAULT_HRMS_LIMITSINGLE);
                }

                if (!vrmsValue.isEmpty()) {
                    surveyConfig.setVrmsLimitSingle(Float.valueOf(vrmsValue));
                } else {
                    surveyConfig.setVrmsLimitSingle(SurveyConfig.DEFAULT_VRMS_LIMITSINGLE);
                }
                break;
            case DGPS:
                if (!hrmsValue.isEmpty()) {
                    surveyConfig.setHrmsLimitDGPS(Float.valueOf(hrmsValue));
                } else {
                    surveyConfig.setHrmsLimitDGPS(SurveyConfig.DEFAULT_HRMS_LIMITDGPS);
                }

                if (!vrmsValue.isEmpty()) {
                    surveyConfig.setVrmsLimitDGPS(Float.valueOf(vrmsValue));
                } else {
                    surveyConfig.setVrmsLimitDGPS(SurveyConfig.DEFAULT_VRMS_LIMITDGPS);
                }
                break;
            case FLOAT:
                if (!hrmsValue.isEmpty()) {
                    surveyConfig.setHrmsLimitFloat(Float.valueOf(hrmsValue));
                } else {
                    surveyConfig.setHrmsLimitFloat(SurveyConfig.DEFAULT_HRMS_LIMITFLOAT);
                }

                if (!vrmsValue.isEmpty()) {
                    surveyConfig.setVrmsLimitFloat(Float.valueOf(vrmsValue));
                } else {
                    surveyConfig.setVrmsLimitFloat(SurveyConfig.DEFAULT_VRMS_LIMITFLOAT);
                }
                break;
            case SBAS:
                if (!hrmsValue.isEmpty()) {
                    surveyConfig.setHrmsLimitSBAS(Float.valueOf(hrmsValue));
                } else {
                    surveyConfig.setHrmsLimitSBAS(SurveyConfig.DEFAULT_HRMS_LIMITSBAS);
                }

                if (!vrmsValue.isEmpty()) {
                    surveyConfig.setVrmsLimitSBAS(Float.valueOf(vrmsValue));
                } else {
                    surveyConfig.setVrmsLimitSBAS(SurveyConfig.DEFAULT_VRMS_LIMITSBAS);
                }
                break;
            default:
                break;
        }

        String disValue = numberText(stakeoutLimitEdit.getEditableText().toString().trim());
        if (!disValue.isEmpty()) {
            surveyConfig.setStakeOutDisLimit(Float.valueOf(disValue));
        } else {
            surveyConfig.setStakeOutDisLimit(SurveyConfig.DEFAULT_STAKEOUT_DIS_LIMIT);
        }

        disValue = numberText(stakeoutLimit2Edit.getEditableText().toString().trim());
        if (!disValue.isEmpty()) {
            surveyConfig.setStakeOutDisLimit2(Float.valueOf(disValue));
        } else {
            surveyConfig.setStakeOutDisLimit2(SurveyConfig.DEFAULT_STAKEOUT_DIS_LIMIT2);
        }

        String basePosMoveValue = numberText(basePosThresholdEdit.getEditableText().toString().trim());
        if (!basePosMoveValue.isEmpty()) {
            surveyConfig.setBasePosScale(Float.valueOf(basePosMoveValue));
        } else {
            surveyConfig.setBasePosScale(SurveyConfig.DEFAULT_BASEPOS_MOVE);
        }

        // The collect type decides which setting the shared interval field is written to, matching
        // how init and onCheckedChanged filled it.
        CollectType type = surveyConfig.getAutoCollectType();
        String timeDisStr = numberText(timeIntervalEdit.getEditableText().toString().trim());
        if (type == CollectType.TIME) {
            if (!timeDisStr.isEmpty()) {
                // Adding 0.5 before the int cast rounds positive values half up: "2.5" becomes 3.0
                // and then 3, while "2.4" becomes 2.9 and then 2.
                surveyConfig.setTimeInterval((int) (Float.parseFloat(timeDisStr) + 0.5));
            } else {
                surveyConfig.setTimeInterval(SurveyConfig.DEFAULT_AUTO_COLLECTOR_TIME_INTERVAL);
            }
        } else {
            if (!timeDisStr.isEmpty()) {
                surveyConfig.setDistanceInterval(Float.valueOf(timeDisStr));
            } else {
                surveyConfig.setDistanceInterval(SurveyConfig.DEFAULT_AUTO_COLLECTOR_DIS_INTERVAL);
            }
        }

        // This value does not go through numberText: Integer.valueOf rejects "5.0" and "" as well
        // as letters, and in each such case DEFAULT_SMOOTH_SURVEY is stored.
        String smoothLimitStr = smoothLimitEdit.getEditableText().toString().trim();
        int smoothLimit = SurveyConfig.DEFAULT_SMOOTH_SURVEY;
        try {
            smoothLimit = Integer.valueOf(smoothLimitStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        surveyConfig.setSmoothLimit(smoothLimit);
    }

    /**
     * Order matters: surveyConfig must be fetched before setupSpinners and the field filling that
     * read it, and the radio listener is attached before check so that checking a button runs
     * onCheckedChanged.
     */
    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_survey_config_text);

        hrmsLimitEdit.setCoordinateType(5);
        hrmsLimitEdit.setFormatMode(3);

        vrmsLimitEdit.setCoordinateType(5);
        vrmsLimitEdit.setFormatMode(3);

        timeIntervalEdit.setCoordinateType(5);
        timeIntervalEdit.setFormatMode(3);

        basePosThresholdEdit.setCoordinateType(5);
        basePosThresholdEdit.setFormatMode(3);

        // smoothLimitEdit gets a different type value from the other fields; it is also the one
        // field that saveLimits reads as an integer.
        smoothLimitEdit.setCoordinateType(6);
        smoothLimitEdit.setFormatMode(3);

        stakeoutLimitEdit.setCoordinateType(5);
        stakeoutLimitEdit.setFormatMode(3);
        stakeoutLimit2Edit.setCoordinateType(5);
        stakeoutLimit2Edit.setFormatMode(3);

        surveyConfig = SurveyConfig.creatInist();
        setupSpinners();

        // a base station's antenna settings are read-only here
        GNSSService gnssService = app.getGnssService();
        // Only when a GNSS service exists and its device is in BASE mode are the antenna type, the
        // three height-mode buttons and the antenna height field of the antenna fragment disabled.
        if (gnssService != null) {
            DeviceMode mode = gnssService.GetDevice().GetDevMode();
            if (mode == DeviceMode.BASE) {
                AntennaFragment fragment = (AntennaFragment) getFragmentManager().findFragmentById(R.id.idFragmentAntenna);
                View view = fragment.getView();
                view.findViewById(R.id.idTvAntType).setEnabled(false);
                view.findViewById(R.id.idRbSurveyConfigVerticalHeight).setEnabled(false);
                view.findViewById(R.id.idRbSurveyConfigSlantHeight).setEnabled(false);
                view.findViewById(R.id.idRbSurveyConfigPoleHeight).setEnabled(false);
                view.findViewById(R.id.idEtSurveyConfigAntennaHeight).setEnabled(false);
            }
        }

        // One watcher instance is shared by the HRMS and VRMS fields.
        FloatTextWatcher watcher = new FloatTextWatcher(3);
        hrmsLimitEdit.addTextChangedListener(watcher);
        vrmsLimitEdit.addTextChangedListener(watcher);

        // This field is filled through setValue, unlike the other numeric fields, which receive
        // plain text.
        basePosThresholdEdit.setValue(surveyConfig.getBasePosMoveScale());

        CollectType type = surveyConfig.getAutoCollectType();
        seriesGatherGroup.setOnCheckedChangeListener(this);
        // check fires onCheckedChanged only when the checked button changes; both paths then set
        // the same title and interval text, so the lines after each check repeat that work
        // harmlessly.
        if (type == CollectType.TIME) {
            seriesGatherGroup.check(R.id.idRbSurveyConfigDate);
            intervalTitleText.setText(R.string.survey_config_date_interval);
            timeIntervalEdit.setText(surveyConfig.getTimeInterval() + "");
        } else {
            seriesGatherGroup.check(R.id.idRbSurveyConfigDistance);
            intervalTitleText.setText(R.string.survey_config_distance_interval);
            timeIntervalEdit.setText(surveyConfig.getDistanceInterval() + "");
        }

        smoothLimitEdit.setText(surveyConfig.getSmoothLimit() + "");
        surveyToneToggle.setChecked(surveyConfig.getSurveyTone());
        loftToneToggle.setChecked(surveyConfig.getLoftTone());

        stakeoutLimitEdit.setText(surveyConfig.getStakeOutDisLimit() + "");
        stakeoutLimit2Edit.setText(surveyConfig.getStakeOutDisLimit2() + "");

        smoothReportToggle.setChecked(surveyConfig.getSmoothReport());
    }

    /**
     * The source spinner is identified by its view id; each branch writes the new choice straight
     * into surveyConfig.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.idSpinnerViewSurveyConfigSolutionStatesLimit:
                // After storing the status, the fields are refilled from that status's stored
                // pair, so they always show the limits saveLimits will write back for it.
                surveyConfig.setSolutionLimit(SolutionStatus.valueOf(position + 1));
                switch (surveyConfig.getSolutionLimit()) {
                    case FIX:
                        hrmsLimitEdit.setText(surveyConfig.getHrmsLimit() + "");
                        vrmsLimitEdit.setText(surveyConfig.getVrmsLimit() + "");
                        break;
                    case SINGLE:
                        hrmsLimitEdit.setText(surveyConfig.getHrmsLimitSingle() + "");
                        vrmsLimitEdit.setText(surveyConfig.getVrmsLimitSingle() + "");
                        break;
                    case DGPS:
                        hrmsLimitEdit.setText(surveyConfig.getHrmsLimitDGPS() + "");
                        vrmsLimitEdit.setText(surveyConfig.getVrmsLimitDGPS() + "");
                        break;
                    case FLOAT:
                        hrmsLimitEdit.setText(surveyConfig.getHrmsLimitFloat() + "");
                        vrmsLimitEdit.setText(surveyConfig.getVrmsLimitFloat() + "");
                        break;
                    case SBAS:
                        hrmsLimitEdit.setText(surveyConfig.getHrmsLimitSBAS() + "");
                        vrmsLimitEdit.setText(surveyConfig.getVrmsLimitSBAS() + "");
                        break;
                    default:
                        break;
                }
                break;
            case R.id.idSpinnerViewSurveyConfigLoftPromptMode:
                // Loft prompt positions match LoftPromptType index ids with no offset, as
                // setupSpinners selects getIndexId() directly.
                surveyConfig.setLoftPromptType(LoftPromptType.valueOf(position));
                break;
            case R.id.idSpinnerViewSurveyConfigHotkeyElement:
                // Unlike setupSpinners, which only handles stored values 0 and 1, any nonzero
                // position here shows the continue layout.
                if (position == 0) {
                    continueModeLayout.setVisibility(View.GONE);
                    smoothModeLayout.setVisibility(View.VISIBLE);
                    epochsLayout.setVisibility(View.VISIBLE);
                } else {
                    continueModeLayout.setVisibility(View.VISIBLE);
                    smoothModeLayout.setVisibility(View.GONE);
                    epochsLayout.setVisibility(View.GONE);
                }

                surveyConfig.setSurveyHotKey(position);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the distance button is treated as time; the field is refilled
        // from the stored interval of the new type.
        if (checkedId == R.id.idRbSurveyConfigDistance) {
            surveyConfig.setAutoCollectType(CollectType.DISTANCE);
            intervalTitleText.setText(R.string.survey_config_distance_interval);
            timeIntervalEdit.setText(surveyConfig.getDistanceInterval() + "");
        } else {
            surveyConfig.setAutoCollectType(CollectType.TIME);
            intervalTitleText.setText(R.string.survey_config_date_interval);
            timeIntervalEdit.setText(surveyConfig.getTimeInterval() + "");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saving on pause means leaving the screen or sending it to the background commits the
        // typed values; there is no separate save action.
        saveLimits();
    }
}
