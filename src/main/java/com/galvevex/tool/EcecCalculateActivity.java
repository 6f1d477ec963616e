/*
 * Shows two calculation pages, EccentricPointFragment and OffsetPointFragment, as swipeable tabs.
 * init sets the action bar title and then calls setupTabs once. setupTabs fills the fragment list,
 * hands it to a PageFragmentAdapter on the ViewPager and links the TabLayout to that pager.
 */
package com.galvevex.tool;

import android.app.Fragment;

import androidx.viewpager.widget.ViewPager;

import app.adapter.PageFragmentAdapter;

import com.google.android.material.tabs.TabLayout;
import com.galvevex.tbd.R;
import com.galvevex.tool.fragment.EccentricPointFragment;
import com.galvevex.tool.fragment.OffsetPointFragment;
import com.galvevex.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_ecce_calculate)
public class EcecCalculateActivity extends BaseActivity {
    @ViewInject(R.id.idTlEcecCalculate)
    TabLayout tabLayout;

    @ViewInject(R.id.idVpEcecCalculate)
    ViewPager viewPager;

    /**
     * The adapter shares this list, and its order sets the page order, so titles must follow the
     * same order.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private void setupTabs() {
        fragments.add(new EccentricPointFragment());
        fragments.add(new OffsetPointFragment());

        // Index i titles fragment i: eccentric point first, offset point second.
        String[] titles = {
                getString(R.string.title_activity_eccentric_point_text),
                getString(R.string.title_activity_offset_point_text)
        };

        PageFragmentAdapter pageFragmentAdapter = new PageFragmentAdapter(getFragmentManager(), fragments);
        pageFragmentAdapter.setTitles(titles);
        viewPager.setAdapter(pageFragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // MODE_FIXED shares the bar width between both tabs instead of scrolling them.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }


    @Override
    protected void init() {
        // 设置默认标题
        getSupportActionBar().setTitle(R.string.title_activity_eccentric_point_text);

        // Call this only once, since each call appends two more fragments to the shared list.
        setupTabs();
    }
}
