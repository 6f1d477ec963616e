/*
 * Hosts the two import tabs in a ViewPager under a fixed TabLayout: basic text import first, then
 * base-map formats. Titles follow the fragment order, so both lists must change together.
 */
package com.galvevex.project;

import android.app.Fragment;

import androidx.viewpager.widget.ViewPager;

import app.adapter.PageFragmentAdapter;

import com.galvevex.project.fragment.BaseMapImportFragment;
import com.galvevex.project.fragment.BasicImportFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Data import: text files (points, lines) and other formats (DXF, SHP, SIMA, KML/KMZ, NCN)
 */
@ContentView(R.layout.layout_activity_data_import)
public class DataImportActivity extends BaseActivity {
    @ViewInject(R.id.idTlDataImport)
    TabLayout tabLayout;
    @ViewInject(R.id.idVpDataImport)
    ViewPager viewPager;

    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_data_import_text);

        fragments.add(new BasicImportFragment());
        fragments.add(new BaseMapImportFragment());

        String[] titles = new String[]{
                getString(R.string.data_import_basic_import),
                getString(R.string.data_import_base_map_import)};

        PageFragmentAdapter pagerAdapter = new PageFragmentAdapter(getFragmentManager(), fragments);
        pagerAdapter.setTitles(titles);
        viewPager.setAdapter(pagerAdapter);
        // With the limit set to the tab count, both import fragments stay attached when switching,
        // so neither page is rebuilt.
        viewPager.setOffscreenPageLimit(fragments.size());

        tabLayout.setupWithViewPager(viewPager);
        // MODE_FIXED gives both tabs equal width with no scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }
}
