/*
 * Hosts the two export tabs in a ViewPager under a fixed TabLayout: coordinate export first, then
 * other formats. The titles array is built in the same order as the fragments, so reordering one
 * list means reordering the other.
 */
package com.galvevex.project;

import android.app.Fragment;

import androidx.viewpager.widget.ViewPager;

import app.adapter.PageFragmentAdapter;

import com.galvevex.project.fragment.CoordinatedExportFragment;
import com.galvevex.project.fragment.OtherExportFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Data export: coordinate files (CSV/DAT/TXT) and other formats (KML, SHP, DXF, HTML, XML, SIMA, KMZ, NCN)
 */
@ContentView(R.layout.layout_activity_data_export)
public class DataExportActivity extends BaseActivity {
    @ViewInject(R.id.idTlDataExport)
    TabLayout tabLayout;
    @ViewInject(R.id.idVpDataExport)
    ViewPager viewPager;

    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_data_export_text);

        fragments.add(new CoordinatedExportFragment());
        fragments.add(new OtherExportFragment());

        String[] titles = new String[]{
                getString(R.string.data_export_coordinated_export),
                getString(R.string.data_export_other_export)};

        PageFragmentAdapter pagerAdapter = new PageFragmentAdapter(getFragmentManager(), fragments);
        pagerAdapter.setTitles(titles);
        viewPager.setAdapter(pagerAdapter);
        // An offscreen limit equal to the tab count keeps both fragments attached while switching
        // tabs, so neither page is rebuilt.
        viewPager.setOffscreenPageLimit(fragments.size());

        tabLayout.setupWithViewPager(viewPager);
        // MODE_FIXED spreads both tabs across the width without scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }
}
