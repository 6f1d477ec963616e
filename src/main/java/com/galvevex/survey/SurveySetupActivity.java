/*
 * Hosts a two-tab screen, with the common survey settings in one fragment and the display settings
 * in the other, paged by a ViewPager. setupTabs builds the fragments and titles, hands them to the
 * adapter and then links the tab bar to the pager.
 */
package com.galvevex.survey;

import android.app.Fragment;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galvevex.survey.fragment.CommonSurveyConfigFragment;
import com.galvevex.survey.fragment.DisplaySurveyConfigFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;

import app.adapter.PageFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_survey_setup)
public class SurveySetupActivity extends BaseActivity {
    @ViewInject(R.id.idTabLayoutSurveySetup)
    TabLayout tabLayout;
    @ViewInject(R.id.idViewPagerSurveySetup)
    ViewPager viewPager;

    private List<Fragment> fragments = new ArrayList<Fragment>();

    private void setupTabs() {
        fragments.add(new CommonSurveyConfigFragment());
        fragments.add(new DisplaySurveyConfigFragment());

        // Titles are given in the same order as the fragments above, so tab 0 is the common page
        // and tab 1 the display page.
        String[] titles = new String[] {getString(R.string.survey_config_common),
                getString(R.string.survey_config_display)};
        PageFragmentAdapter adpater = new PageFragmentAdapter(getFragmentManager(),
                fragments);
        adpater.setTitles(titles);
        viewPager.setAdapter(adpater);

        // The adapter must be set on the pager before this call, because the tabs are built from
        // the adapter's pages and titles.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_survey_config_text);
        setupTabs();
    }
}
