package com.galvevex.project;

import android.content.Intent;
import android.text.TextUtils;

import com.galvevex.tbd.R;

import org.xutils.view.annotation.ContentView;

/**
 * Stakeout-point database on its own (LoftPointDatatbaseFragment), also a stakeout-point picker:
 * the fragment reads "SELECT_POINT" (caller) and "BUNDLE" (query) from this intent and returns the selection.
 */
@ContentView(R.layout.layout_activity_loft_point)
public class LoftPointActivity extends QueryHostActivity {

    @Override
    protected void init() {
        String title = getIntent().getStringExtra("ACTION_BAR_TITLE");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.title_activity_loft_point_database_text);
        }
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected Intent queryIntent() {
        return new Intent(this, QueryPointManageActivity.class).putExtra("FROMLOFT", isPicker() ? 255 : 2);
    }
}
