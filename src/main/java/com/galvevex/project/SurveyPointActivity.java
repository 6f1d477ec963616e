package com.galvevex.project;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;

import org.xutils.view.annotation.ContentView;

/**
 * Survey-point database on its own (SurveyPointDatatbaseFragment), also a survey-point picker:
 * the fragment reads "SELECT_POINT" (caller) and "BUNDLE" (query) from this intent and returns the selection.
 */
@ContentView(R.layout.layout_activity_survey_point)
public class SurveyPointActivity extends BaseActivity {

    @Override
    protected void init() {
        String title = getIntent().getStringExtra("ACTION_BAR_TITLE");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.title_activity_survey_point_database_text);
        }
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_query, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemQuery) {
            Intent intent = new Intent(this, QueryPointManageActivity.class);
            intent.putExtra("FROMLOFT", 0);
            intent.putExtra("SELECT_POINT", getIntent().getStringExtra("SELECT_POINT"));
            startActivityForResult(intent, 0);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a picker hands the point picked through the query back to its caller
        if (resultCode == RESULT_OK && !TextUtils.isEmpty(getIntent().getStringExtra("SELECT_POINT"))) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
