/*
 * Shows the point-to-point and point-to-line inverse calculations as two fixed tabs over a
 * ViewPager.
 */
package com.galvevex.tool;

import android.app.Fragment;

import androidx.viewpager.widget.ViewPager;

import app.adapter.PageFragmentAdapter;

import com.google.android.material.tabs.TabLayout;
import com.galvevex.tbd.R;
import com.galvevex.tool.fragment.PointToLineFragment;
import com.galvevex.tool.fragment.PointToPointFragment;
import com.galvevex.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 坐标反算：点到点、点到线两个页签
 */
@ContentView(R.layout.layout_activity_inverse_calculate)
public class InverseCalculateActivity extends BaseActivity {
    @ViewInject(R.id.idTlInverseCalculate)
    TabLayout tabLayout;

    @ViewInject(R.id.idVpInverseCalculate)
    ViewPager viewPager;

    /**
     * Fragment order here sets the page order and must match the titles array.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private void setupTabs() {
        fragments.add(new PointToPointFragment());
        fragments.add(new PointToLineFragment());

        // The titles follow the fragments by index, so tab 0 is point-to-point and tab 1 is
        // point-to-line.
        String[] titles = {
                getString(R.string.inverse_point_to_point),
                getString(R.string.inverse_point_to_line)
        };

        PageFragmentAdapter pageFragmentAdapter = new PageFragmentAdapter(getFragmentManager(), fragments);
        pageFragmentAdapter.setTitles(titles);
        viewPager.setAdapter(pageFragmentAdapter);
        // The tabs take their labels from the adapter titles, and MODE_FIXED spreads both tabs
        // across the full width.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.tool_menu_inverse);

        // Tabs are built once per init, after the title is set.
        setupTabs();
    }
}
