package com.galvevex.project;

import android.content.Intent;

import com.galvevex.tbd.R;

import org.xutils.view.annotation.ContentView;

/**
 * Stakeout-line database on its own (StakeoutLineDBFragment); with "SELECT_LINE" = true it is the line picker of
 * line stakeout and returns the chosen line under "SELECT_LINE". "BUNDLE" (query) is read by the fragment.
 */
@ContentView(R.layout.layout_activity_survey_line)
public class SurveyLineActivity extends QueryHostActivity {

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_stakeout_line_database_text);
    }

    @Override
    protected Intent queryIntent() {
        return new Intent(this, QueryLineManageActivity.class).putExtra("FROMLOFT", isPicker() ? 255 : 1);
    }

    @Override
    protected boolean isPicker() {
        return getIntent().getBooleanExtra("SELECT_LINE", false);
    }
}
