package com.galvevex.project;

import android.app.Fragment;
import android.content.Intent;
import android.text.TextUtils;

import androidx.viewpager.widget.ViewPager;

import app.adapter.PageFragmentAdapter;

import com.galvevex.project.fragment.ControlPointDatatbaseFragment;
import com.galvevex.project.fragment.LoftPointDatatbaseFragment;
import com.galvevex.project.fragment.SurveyPointDatatbaseFragment;
import com.galvevex.tbd.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Point databases: survey, control and stakeout points, one tab each.
 * Also the point picker of other screens: the caller sends "SELECT_POINT" (its class name) and "BUNDLE" (a query);
 * the tab fragments read them from this activity's intent and return "SELECT_POINT" + "POINT_DB_TYPE".
 */
@ContentView(R.layout.layout_activity_point_database_manage)
public class PointDatabaseManageActivity extends QueryHostActivity {
    @ViewInject(R.id.idTlPointDatabaseManage)
    TabLayout tabLayout;
    @ViewInject(R.id.idVpPointDatabaseManage)
    ViewPager viewPager;

    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void init() {
        String title = getIntent().getStringExtra("ACTION_BAR_TITLE");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.title_activity_point_database_manage_text);
        }
        getSupportActionBar().setTitle(title);

        // same order as R.array.point_databases_type: survey, control, stakeout
        fragments.add(new SurveyPointDatatbaseFragment());
        fragments.add(new ControlPointDatatbaseFragment());
        fragments.add(new LoftPointDatatbaseFragment());

        PageFragmentAdapter pagerAdapter = new PageFragmentAdapter(getFragmentManager(), fragments);
        pagerAdapter.setTitles(getResources().getStringArray(R.array.point_databases_type));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(fragments.size());

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    protected Intent queryIntent() {
        return new Intent(this, QueryPointManageActivity.class).putExtra("FROMLOFT", viewPager.getCurrentItem());
    }
}
