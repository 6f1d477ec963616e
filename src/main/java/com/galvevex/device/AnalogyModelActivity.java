/*
 * Shows the analogy-model screen, whose layout comes from the ContentView annotation; init only
 * sets the action bar title.
 */
package com.galvevex.device;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;

import org.xutils.view.annotation.ContentView;

/**
 * 模拟程序
 */

@ContentView(R.layout.layout_activity_analogy_model)
public class AnalogyModelActivity extends BaseActivity{

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_analogy_models_text);
    }
}
