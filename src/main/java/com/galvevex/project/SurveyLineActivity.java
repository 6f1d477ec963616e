package com.galvevex.project;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;

import org.xutils.view.annotation.ContentView;

/**
 * Stakeout-line database on its own (StakeoutLineDBFragment); with "SELECT_LINE" = true it is the line picker of
 * line stakeout and returns the chosen line under "SELECT_LINE". "BUNDLE" (query) is read by the fragment.
 */
@ContentView(R.layout.layout_activity_survey_line)
public class SurveyLineActivity extends BaseActivity {

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_stakeout_line_database_text);
    }
}
