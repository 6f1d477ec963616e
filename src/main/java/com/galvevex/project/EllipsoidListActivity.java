/*
 * Lists every ellipsoid from EllipsoidParamDao by name and returns the tapped one to the caller.
 * names is built in the same order as ellipsoids, so a row position indexes ellipsoids directly.
 */
package com.galvevex.project;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.garrobex.databases.EllipsoidParam;
import com.garrobex.databases.EllipsoidParamDao;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Ellipsoid library (TbEllipsoid): a tap returns the chosen EllipsoidParam under "ellipsoid"
 */
@ContentView(R.layout.layout_activity_ellipsoid_list)
public class EllipsoidListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.idLvEllipsoidList)
    ListView ellipsoidListView;

    private List<EllipsoidParam> ellipsoids;

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_ellipsoid_list_text);
        // The full list is kept so that onItemClick can return the whole EllipsoidParam, not just
        // its name.
        ellipsoids = new EllipsoidParamDao().queryAllEllipsoidParam();
        List<String> names = new ArrayList<>();
        for (EllipsoidParam ellipsoid : ellipsoids) {
            names.add(ellipsoid.getEllipsoidName());
        }
        ellipsoidListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        ellipsoidListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // The whole object goes into the extra, so EllipsoidParam must be Serializable or
        // Parcelable for putExtra to accept it.
        data.putExtra("ellipsoid", ellipsoids.get(position));
        setResult(RESULT_OK, data);
        finish();
    }
}
