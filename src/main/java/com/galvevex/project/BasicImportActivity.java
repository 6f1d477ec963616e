/*
 * Binds its content layout through the ContentView annotation and does nothing in init, so the
 * screen only shows that layout.
 */
package com.galvevex.project;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;

import org.xutils.view.annotation.ContentView;

/**
 * @Function 导入基本参数
 */
@ContentView(R.layout.layout_activity_basic_import)
public class BasicImportActivity extends BaseActivity {

    @Override
    protected void init() {

    }
}
