/*
 * Shows base translation as two tabs, a result page and a calculate page, in a ViewPager bound to
 * a TabLayout. init builds both fragments once and keeps references to them, so
 * applyTranslationParams can fill the result fragment and switch back to its tab.
 */
package com.galvevex.survey;

import android.app.Fragment;

import androidx.viewpager.widget.ViewPager;

import app.adapter.PageFragmentAdapter;

import com.google.android.material.tabs.TabLayout;
import com.galvevex.survey.fragment.BaseShiftCalFragment;
import com.galvevex.survey.fragment.BaseShiftParaFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.layout_activity_base_translation)
public class BaseTranslationActivity extends BaseActivity {
    @ViewInject(R.id.idTabLayoutBaseShift)
    TabLayout tabLayout;

    @ViewInject(R.id.idViewPagerBaseShift)
    ViewPager viewPager;

    private BaseShiftParaFragment paraFragment;
    private BaseShiftCalFragment calFragment;

    /**
     * List order is tab order: index 0 is the result page and index 1 the calculate page, and the
     * titles below follow the same order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private void setupViewPager() {
        // 设置ViewPager的adapter
        paraFragment = new BaseShiftParaFragment();
        calFragment = new BaseShiftCalFragment();

        fragments.add(paraFragment);
        fragments.add(calFragment);

        String[] title = new String[] {getString(R.string.base_translation_result),
                getString(R.string.base_translation_Calculate)};

        PageFragmentAdapter pageAdapter = new PageFragmentAdapter(getFragmentManager(), fragments);
        pageAdapter.setTitles(title);
        viewPager.setAdapter(pageAdapter);

        // 将ViewPager和TabLayout绑定
        tabLayout.setupWithViewPager(viewPager);
        // Fixed mode shows both tabs at equal width without scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }
    /**
     * 应用平移参数
     */
    public void applyTranslationParams(String translationType, double tx, double ty, double tz){
        // The null checks let this call arrive before setupViewPager has run without failing.
        // Values go to the result fragment, and tab 0 then brings it into view.
        if(paraFragment != null){
            paraFragment.fillShiftValues(translationType, tx, ty, tz);
        }
        if(viewPager != null){
            viewPager.setCurrentItem(0);
        }
    }
    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_base_translation_text);

        setupViewPager();
    }
}
