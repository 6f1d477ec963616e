/*
 * Shows the open project's attributes as two swipeable tabs, project info and coordinate system.
 * Each tab is backed by its own fragment in a pager, and the tab strip takes its labels from the
 * adapter's titles.
 */
package com.galvevex.project;

import android.app.Fragment;

import androidx.viewpager.widget.ViewPager;

import app.adapter.PageFragmentAdapter;

import com.galvevex.project.fragment.CoordinatedSystemFragment;
import com.galvevex.project.fragment.ProjectInfoFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Attributes of the open project: project info (with the coordinate-system QR code) and its coordinate system
 */
@ContentView(R.layout.layout_activity_project_attribute)
public class ProjectAttributeActivity extends BaseActivity {
    @ViewInject(R.id.idTlProjectAttribute)
    TabLayout tabLayout;
    @ViewInject(R.id.idVpProjectAttribute)
    ViewPager viewPager;

    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_project_attribute_text);

        // The order of fragments here must match the order of the titles below, since page i gets
        // title i.
        fragments.add(new ProjectInfoFragment());
        fragments.add(new CoordinatedSystemFragment());

        String[] titles = new String[]{
                getString(R.string.project_attribute_project_info),
                getString(R.string.title_activity_coordinated_system_text)};

        PageFragmentAdapter pagerAdapter = new PageFragmentAdapter(getFragmentManager(), fragments);
        pagerAdapter.setTitles(titles);
        viewPager.setAdapter(pagerAdapter);
        // Keeping as many offscreen pages as there are fragments (two) means neither tab is
        // destroyed and rebuilt when the user switches between them.
        viewPager.setOffscreenPageLimit(fragments.size());

        // Done after the adapter is set, so the tabs are created from its pages and titles.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }
}
