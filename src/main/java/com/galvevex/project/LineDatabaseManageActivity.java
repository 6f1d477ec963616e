/*
 * Hosts the connect-line and stakeout-line fragments as tabs 0 and 1 and builds the query intent
 * for whichever tab is showing. queryIntent passes the current tab index as FROMLOFT, so
 * QueryLineManageActivity gets 0 for connect lines and 1 for stakeout lines, the same values this
 * screen reads on start.
 */
package com.galvevex.project;

import android.app.Fragment;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import app.adapter.PageFragmentAdapter;

import com.galvevex.project.fragment.ConnectLineDBFragment;
import com.galvevex.project.fragment.StakeoutLineDBFragment;
import com.galvevex.tbd.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Line databases: survey (connect) lines and stakeout lines, one tab each.
 * "FROMLOFT" = 1 opens on the stakeout lines; both fragments read "BUNDLE" (a query) from this activity's intent.
 */
@ContentView(R.layout.layout_activity_line_database_manage)
public class LineDatabaseManageActivity extends QueryHostActivity {
    @ViewInject(R.id.idTlLineDatabaseManage)
    TabLayout tabLayout;
    @ViewInject(R.id.idVpLineDatabaseManage)
    ViewPager viewPager;

    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_line_database_manage_text);

        fragments.add(new ConnectLineDBFragment());
        fragments.add(new StakeoutLineDBFragment());

        String[] titles = new String[]{
                getString(R.string.line_database_manage_survey_line),
                getString(R.string.line_database_manage_stakeout_line)};

        PageFragmentAdapter pagerAdapter = new PageFragmentAdapter(getFragmentManager(), fragments);
        pagerAdapter.setTitles(titles);
        viewPager.setAdapter(pagerAdapter);
        // Keeping both pages attached lets either fragment keep its list while the other tab is
        // shown.
        viewPager.setOffscreenPageLimit(fragments.size());

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // FROMLOFT 1 selects the stakeout tab; any other value, or none, keeps tab 0. This runs
        // after the adapter is set so the page exists.
        if (getIntent().getIntExtra("FROMLOFT", 0) == 1) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    protected Intent queryIntent() {
        // Uses the tab visible at call time, so a query started from the stakeout tab carries 1.
        return new Intent(this, QueryLineManageActivity.class).putExtra("FROMLOFT", viewPager.getCurrentItem());
    }
}
