package com.galvevex.project;

import android.content.Intent;

import com.galvevex.tbd.R;

import org.xutils.view.annotation.ContentView;

/**
 * Survey-line (connect line) database on its own (ConnectLineDBFragment); "BUNDLE" (query) is read by the fragment,
 * the chosen line is returned under "SELECT_LINE".
 */
@ContentView(R.layout.layout_activity_connect_line)
public class ConnectLineActivity extends QueryHostActivity {

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_survey_line_database_text);
    }

    @Override
    protected Intent queryIntent() {
        return new Intent(this, QueryLineManageActivity.class).putExtra("FROMLOFT", 0);
    }
}
