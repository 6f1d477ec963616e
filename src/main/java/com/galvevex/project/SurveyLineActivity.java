package com.galvevex.project;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_query, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemQuery) {
            Intent intent = new Intent(this, QueryLineManageActivity.class);
            intent.putExtra("FROMLOFT", getIntent().getBooleanExtra("SELECT_LINE", false) ? 255 : 1);
            startActivityForResult(intent, 0);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // as the line picker, hands the line picked through the query back to its caller
        if (resultCode == RESULT_OK && getIntent().getBooleanExtra("SELECT_LINE", false)) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
