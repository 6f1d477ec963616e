/*
 * Hosts four satellite-info pages in a ViewPager with a tab strip, opening on the page given by
 * the launching intent. Each EventFixedTimeRefresh posted on the default EventBus refreshes only
 * the page the adapter reports as primary, through the Refreshable interface. The subscription is
 * made in init, before the tabs are built, and removed in onDestroy.
 */
package com.galvevex.gps;

import android.app.Fragment;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import app.adapter.PageFragmentAdapter;

import com.google.android.material.tabs.TabLayout;
import com.galvevex.gps.fragment.LocationInfoFragment;
import com.galvevex.gps.fragment.SatelliteTableFragment;
import com.galvevex.gps.fragment.SignalNoiseRatioFragment;
import com.galvevex.gps.fragment.SkyMapFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.garrobex.eventbus.EventFixedTimeRefresh;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_satellite_info)
public class SatelliteInfoActivity extends BaseActivity {
    @ViewInject(R.id.idTlSatelliteInfo)
    TabLayout tabLayout;
    @ViewInject(R.id.idVpSatelliteFragment)
    ViewPager viewPager;
    private PageFragmentAdapter pagerAdapter;
    /**
     * Index-aligned with tabTitles. The refresh handler casts the primary page to Refreshable, so
     * any page added here must implement it or that cast throws ClassCastException.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Set only by the refresh handler, so it holds whichever page was refreshed last.
     */
    private Refreshable currentRefreshable = null;


    private void initTabs() {
        fragments.add(new LocationInfoFragment());
        fragments.add(new SkyMapFragment());
        fragments.add(new SignalNoiseRatioFragment());
        fragments.add(new SatelliteTableFragment());

        // Order must match the fragments list, since the adapter pairs title i with fragment i.
        String tabTitles[] = new String[]{
                getString(R.string.satellite_info_location_info),
                getString(R.string.satellite_info_skymap),
                getString(R.string.satellite_info_signal_noise_ratio),
                getString(R.string.satellite_info_satellite_table)};

        pagerAdapter = new PageFragmentAdapter(getFragmentManager(), fragments);
        pagerAdapter.setTitles(tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 4 keeps every page alive while swiping, but the timer still
        // refreshes only the visible one.
        viewPager.setOffscreenPageLimit(4);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        Intent intent = getIntent();
        if(intent != null){
            // Without the PAGEINDEX extra the pager stays on index 0, the first page added above.
            int pageIndex = intent.getIntExtra("PAGEINDEX", 0);
            viewPager.setCurrentItem(pageIndex);
        }

    }

    /**
     * Delivered on the main thread because refresh updates views. The primary fragment can be null
     * before the pager has set one, hence the check.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventFixedTimeRefresh(EventFixedTimeRefresh timeRefresh) {
        //refresh current page
        currentRefreshable = (Refreshable) pagerAdapter.getPrimaryFragment();
        if (currentRefreshable != null) {
            currentRefreshable.refresh();
        }
    }


    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_satellite_info_text);
        // Keeps this activity from being registered twice with the same bus if init runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init, so the bus stops delivering refresh events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


}
