/*
 * Base for the grid-file pickers: subclasses supply the title, the file list, and how to read,
 * write and load one named file on CoordinateSystemDatum. A tap writes the new name onto the
 * shared datum and loads the file on a xUtils background task behind a non-cancelable progress
 * dialog. If the load fails, the previous name is restored so the datum is left as it was. Clear
 * writes an empty name and returns RESULT_OK without loading anything.
 */
package com.galvevex.project;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.utils.AndroidUtil;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Picks a grid file (geoid, north or east plane grid) for the coordinate-system editor: sets its name on the datum
 * being edited (CoordinateSystemDatum.CreateInist()), reads the file into the project database and returns RESULT_OK.
 * "Clear" sets an empty name, which the editor takes as "not used".
 */
@ContentView(R.layout.layout_activity_grid_file_list)
abstract class GridFileListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.idLvGridFileList)
    ListView fileListView;

    /**
     * The same list the adapter shows, so a tap position indexes it.
     */
    private List<String> files;
    private ProgressDialog progressDialog;

    protected abstract int getTitleResId();

    protected abstract List<String> listFiles();

    protected abstract String getFileName(CoordinateSystemDatum datum);

    protected abstract void setFileName(CoordinateSystemDatum datum, String name);

    /** Reads the file named on the datum into the project's database; runs off the main thread. */
    protected abstract boolean loadFile(CoordinateSystemDatum datum, String projectName);

    @Override
    protected void init() {
        getSupportActionBar().setTitle(getTitleResId());
        files = listFiles();
        fileListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, files));
        fileListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The new name is set before loading because loadFile reads it back from the datum;
        // oldName is taken first so a failed load can put it back.
        final CoordinateSystemDatum datum = CoordinateSystemDatum.CreateInist();
        final String oldName = getFileName(datum);
        // Read on the main thread before the task starts and passed into it.
        final String projectName = app.getCurrentProject().getProjectName();
        setFileName(datum, files.get(position));

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.public_tips);
        progressDialog.setMessage(getString(R.string.public_tips_layers_loading));
        // Not cancelable, so the screen cannot be left while the task is still loading into the
        // datum and database.
        progressDialog.setCancelable(false);
        progressDialog.show();
        x.task().run(new Runnable() {
            @Override
            public void run() {
                final boolean loaded = loadFile(datum, projectName);
                // Dismissing the dialog, setting the result and finishing touch the UI, so they go
                // back to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (loaded) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // On failure the screen stays open with the earlier name restored, so
                            // another file can be picked.
                            setFileName(datum, oldName);
                            AndroidUtil.SoundToast(GridFileListActivity.this, R.string.grid_file_tips_load_failed);
                        }
                    }
                });
            }
        });
    }

    @Event(R.id.idBtGridFileListClear)
    private void onClickClear(View view) {
        setFileName(CoordinateSystemDatum.CreateInist(), "");
        setResult(RESULT_OK);
        finish();
    }
}
