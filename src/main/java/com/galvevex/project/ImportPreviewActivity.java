/*
 * Shows the file named by the FILE_PATH extra with one line per list row and the file name as the
 * title.
 */
package com.galvevex.project;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.garrobex.utils.FileUtilities;

import java.io.File;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Shows the lines of the file chosen for import (path in FILE_PATH_EXTRA)
 */
@ContentView(R.layout.layout_activity_import_preview)
public class ImportPreviewActivity extends BaseActivity {
    public static final String FILE_PATH_EXTRA = "FILE_PATH";

    @ViewInject(R.id.idLvImportPreview)
    ListView lineListView;

    @Override
    protected void init() {
        // A missing extra gives a null path, and new File(null) throws NullPointerException, so
        // callers must set FILE_PATH_EXTRA.
        File file = new File(getIntent().getStringExtra(FILE_PATH_EXTRA));
        getSupportActionBar().setTitle(file.getName());
        List<String> lines = FileUtilities.readFileToString(file);
        lineListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }
}
