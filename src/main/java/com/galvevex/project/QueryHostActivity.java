package com.galvevex.project;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;

/**
 * A point or line table whose action bar offers the query screen (QueryPointManageActivity / QueryLineManageActivity);
 * as a picker ("SELECT_POINT" from its caller) it hands the point or line picked through the query back to its caller.
 */
public abstract class QueryHostActivity extends BaseActivity {

    private static final int REQUEST_QUERY = 0x51;

    /** The query screen, with the "FROMLOFT" of the table shown. */
    protected abstract Intent queryIntent();

    protected boolean isPicker() {
        return !TextUtils.isEmpty(getIntent().getStringExtra("SELECT_POINT"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_query, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemQuery) {
            startActivityForResult(queryIntent().putExtra("SELECT_POINT", getIntent().getStringExtra("SELECT_POINT")), REQUEST_QUERY);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_QUERY && resultCode == RESULT_OK && isPicker()) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
