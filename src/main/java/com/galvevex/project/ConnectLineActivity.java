package com.galvevex.project;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;

import org.xutils.view.annotation.ContentView;

/**
 * Survey-line (connect line) database on its own (ConnectLineDBFragment); "BUNDLE" (query) is read by the fragment,
 * the chosen line is returned under "SELECT_LINE".
 */
@ContentView(R.layout.layout_activity_connect_line)
public class ConnectLineActivity extends BaseActivity {

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_survey_line_database_text);
    }
}
