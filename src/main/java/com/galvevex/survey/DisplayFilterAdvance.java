/*
 * Edits the point-name range filter stored in the shared SurveyConfig. init loads the stored flag
 * and the start and end names, and the checkbox enables or disables the two fields. On OK with the
 * filter on, both names must be non-empty and pass isValidRange; otherwise a toast explains the
 * problem and the page stays open. With the filter off the names are cleared. The activity
 * finishes after saving, or at once if the config was never loaded.
 */
package com.galvevex.survey;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.garrobex.config.SurveyConfig;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.layout_activity_display_filter_advance)
public class DisplayFilterAdvance extends BaseActivity {

    @ViewInject(R.id.idCheckFilter)
    CheckBox filterCheck;

    @ViewInject(R.id.idEdtRangeFrom)
    EditText rangeFromEdit;

    @ViewInject(R.id.idEdtRangeTo)
    EditText rangeToEdit;

    /**
     * Set in init; the OK handler saves nothing while it is null.
     */
    private SurveyConfig surveyConfig = null;

    /**
     * 操作前判断范围有效性
     */
    private boolean isValidRange(String strStart, String strEnd){
        // Both names must be non-empty, which onClick checks first. Each must end in a digit, and
        // the end name must share the start name's non-digit prefix with only digits after it.
        // E.g. "A10" to "A25": i stops at 0, the prefix "A" matches and "25" is all digits, so the
        // result is true. "A10" to "B25" fails the prefix check.
        char cha = strStart.charAt(strStart.length() - 1);
        if (!(cha >= '0' && cha <= '9')){
            Toast.makeText(getApplication(), R.string.survey_config_Hint_SPtName_NoFigure, Toast.LENGTH_SHORT).show();
            return false;
        }

        cha = strEnd.charAt(strEnd.length() - 1);
        if (!(cha >= '0' && cha <= '9')) {
            Toast.makeText(getApplication(), R.string.survey_config_Hint_EPtName_NoFigure, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Checking length first keeps strEnd.charAt(j) in range in the prefix loop, since j never
        // passes strStart's last index.
        if (strEnd.length() < strStart.length()){
            Toast.makeText(getApplication(), R.string.survey_config_Hint_prefix_needsame, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Scans back over trailing digits. i ends at the last prefix character, or at -1 when the
        // whole start name is digits; then the prefix loop is skipped and the end name must be all
        // digits.
        int i = strStart.length() - 1;
        while (i >= 0) {
            cha = strStart.charAt(i);
            if (cha >= '0' && cha <= '9'){
                i = i - 1;
            }else{
                break;
            }
        }
        boolean ret = true;
        for (int j = 0; j <= i; j++) {
            if (strStart.charAt(j) != strEnd.charAt(j)) {
                ret = false;
                break;
            }
        }
        if (ret){
            // Checks everything after the prefix in the end name, so "A10" to "AB25" fails here at
            // 'B'.
            for (int j = i + 1; j < strEnd.length(); j++) {
                cha = strEnd.charAt(j);
                if (cha < '0' || cha > '9') {
                    ret = false;
                    break;
                }
            }
            if (!ret){
                Toast.makeText(getApplication(), R.string.survey_config_Hint_prefix_needsame, Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!ret){
                Toast.makeText(getApplication(), R.string.survey_config_Hint_EPtName_NoFigure, Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }else {
            Toast.makeText(getApplication(), R.string.survey_config_Hint_prefix_needsame, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Event(value = {R.id.idCheckFilter, R.id.idBtFilterOK})
    private void onClick(View v){
        int id = v.getId();
        switch(id){
            case R.id.idCheckFilter:
                // The range fields can be edited only while the filter box is checked.
                boolean enabled = filterCheck.isChecked();
                rangeFromEdit.setEnabled(enabled);
                rangeToEdit.setEnabled(enabled);
                break;
            case R.id.idBtFilterOK:
                if (null != surveyConfig){
                    boolean filterChecked = filterCheck.isChecked();
                    if (filterChecked) {
                        String nameFrom = rangeFromEdit.getText().toString();
                        String nameTo = rangeToEdit.getText().toString();
                        if (nameFrom.isEmpty()){
                            Toast.makeText(getApplication(), R.string.survey_config_Hint_InputStartPtName, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (nameTo.isEmpty()){
                            Toast.makeText(getApplication(), R.string.survey_config_Hint_InputEndPtName, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if(isValidRange(nameFrom, nameTo)){
                            surveyConfig.setDisplayPtFilter_Start(nameFrom);
                            surveyConfig.setDisplayPtFilter_End(nameTo);
                        } else {
                            return;
                        }
                    }else {
                        surveyConfig.setDisplayPtFilter_Start("");
                        surveyConfig.setDisplayPtFilter_End("");
                    }

                    // The flag is saved last, after the names, and only when validation passed or
                    // the filter is off.
                    surveyConfig.setDisplayPtFilter(filterChecked);
                }

                this.finish();
                break;
        }
    }

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_advanced_config_text);

        surveyConfig = SurveyConfig.creatInist();
        if(surveyConfig.getDisplayPtFilter()){
            filterCheck.setChecked(true);
            rangeFromEdit.setText(surveyConfig.getDisplayPtFilter_Start());
            rangeToEdit.setText(surveyConfig.getDisplayPtFilter_End());
            rangeFromEdit.setEnabled(true);
            rangeToEdit.setEnabled(true);
        }else {
            filterCheck.setChecked(false);
            rangeFromEdit.setEnabled(false);
            rangeToEdit.setEnabled(false);
        }
    }
}
