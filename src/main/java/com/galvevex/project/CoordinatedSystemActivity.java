package com.galvevex.project;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;

import org.xutils.view.annotation.ContentView;

/**
 * The open project's coordinate system (CoordinatedSystemFragment, which also starts the editor)
 */
@ContentView(R.layout.layout_activity_coordinated_system)
public class CoordinatedSystemActivity extends BaseActivity {

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_coordinated_system_text);
    }
}
