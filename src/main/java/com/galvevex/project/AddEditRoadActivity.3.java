package com.galvevex.project;

import android.app.Fragment;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapter.PageFragmentAdapter;

import com.google.android.material.tabs.TabLayout;
import com.galvevex.project.fragment.CSCGFragment;
import com.galvevex.project.fragment.CSJKFragment;
import com.galvevex.project.fragment.CrossSectionFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.CHScrollView;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.ScrollViewListener;
import com.garrobex.utils.TrdUtils;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.layout_activity_add_edit_road)
public class AddEditRoadActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, ScrollViewListener {
    // 表头，行
    @ViewInject(R.id.idBtRoadDatabaseManageMirror)
    Button idBtRoadDatabaseManageMirror;
    @ViewInject(R.id.idLlHeadForPQXYS)
    LinearLayout idLlHeadForElemStake;
    @ViewInject(R.id.idLlHeadForPQXJD)
    LinearLayout idLlHeadForCros;
    @ViewInject(R.id.idLlHeadForPQXSC)
    LinearLayout idLlHeadForStop;
    @ViewInject(R.id.idLlHeadForSQX)
    LinearLayout idLlHeadForVerti;
    @ViewInject(R.id.idLlBodyForPQXYS)
    LinearLayout idLlBodyForElemStake;
    @ViewInject(R.id.idLlBodyForPQXJD)
    LinearLayout idLlBodyForCros;
    @ViewInject(R.id.idLlBodyForPQXSC)
    LinearLayout idLlBodyForStop;
    @ViewInject(R.id.idLlBodyForSQX)
    LinearLayout idLlBodyForVerti;
    private ElementListAdapter idLvYSAdapter;
    private CrossListAdapter idLvJDAdapter;
    private StopChainListAdapter idLvSCAdapter;
    private VerticalProListAdapter idLvSQXAdapter;
    @ViewInject(R.id.idEtAddEditRoadName)
    EditTextWithDel idEtRoadName;
    @ViewInject(R.id.idEtAddEditStartMiles)
    EditTextWithDel idEtStartMile;

    @ViewInject(R.id.idTabLayoutCrossSection)
    TabLayout crossSectionTab;
    @ViewInject(R.id.idViewPagerCrossSection)
    ViewPager crossSectionPage;
    @ViewInject(R.id.idTabLayoutCG)
    TabLayout cgTab;
    @ViewInject(R.id.idViewPagerCG)
    ViewPager cgPage;
    @ViewInject(R.id.idTabLayoutJK)
    TabLayout jkTab;
    @ViewInject(R.id.idViewPagerJK)
    ViewPager jkPage;

    @ViewInject(R.id.idLlTab)
    LinearLayout crossSectionTabPage;
    @ViewInject(R.id.idLlTabCG)
    LinearLayout cgTabPage;
    @ViewInject(R.id.idLlTabJK)
    LinearLayout jkTabPage;

    @ViewInject(R.id.idTvIncludeAllLines)
    TextView includeAllLinesTextView;
    @ViewInject(R.id.idTvIncludeMultiple)
    CheckedTextView includeMultipleCheckedView;

    double[] stratMiles = new double[1];
    ArrayList<TrdUtils.TRDCSCG> cgList = new ArrayList<>();
    ArrayList<TrdUtils.TRDCSJK> csJkList = new ArrayList<>();

    private List<Fragment> tabFragments = new ArrayList<>();
    private List<Fragment> cgTabFragments = new ArrayList<>();
    private List<Fragment> jkTabFragments = new ArrayList<>();

    private class PQXSCViewHolder {
        @ViewInject(R.id.idCbListItemPQXDB)
        CheckBox idCbListItemPQXDB;
        @ViewInject(R.id.idTvListItemPQXDB_id)
        TextView idTvListItemPQXDB_id;
        @ViewInject(R.id.idLlListItemPQXDB_Right)
        LinearLayout idLlListItemPQXDB_Right;
        @ViewInject(R.id.idCHScrollViewListItemPQXSC)
        CHScrollView idCHScrollViewListItemPQXSC;
        @ViewInject(R.id.idTvListItemPQXDB_SCBefore)
        TextView idTvListItemPQXDB_SCBefore;
        @ViewInject(R.id.idTvListItemPQXDB_SCAfter)
        TextView idTvListItemPQXDB_SCAfter;
        @ViewInject(R.id.idTvListItemPQXDB_SCDesp)
        TextView idTvListItemPQXDB_SCDesp;

        public PQXSCViewHolder(View item) {
            x.view().inject(this, item);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.idSpinnerViewQueryType:
                if (position == 0) {
                    idLlHeadForElemStake.setVisibility(View.VISIBLE);
                    idLlBodyForElemStake.setVisibility(View.VISIBLE);
                    idLlHeadForCros.setVisibility(View.GONE);
                    idLlBodyForCros.setVisibility(View.GONE);
                    idLlHeadForStop.setVisibility(View.GONE);
                    idLlBodyForStop.setVisibility(View.GONE);
                    idLlHeadForVerti.setVisibility(View.GONE);
                    idLlBodyForVerti.setVisibility(View.GONE);
                    sendElements(idLvYSAdapter.getItems());
                    includeAllLinesTextView.setText(String.format(getString(R.string.public_all_lines), String.valueOf(idLvYSAdapter.getCount())));
                    if (includeMultipleCheckedView.isChecked())
                        toggleMultiple();
                    crossSectionTabPage.setVisibility(View.GONE);
                    cgTabPage.setVisibility(View.GONE);
                    jkTabPage.setVisibility(View.GONE);
                    idBtRoadDatabaseManageMirror.setVisibility(View.GONE);
                } else if (position == 1) {
                    idLlHeadForElemStake.setVisibility(View.GONE);
                    idLlBodyForElemStake.setVisibility(View.GONE);
                    idLlHeadForCros.setVisibility(View.VISIBLE);
                    idLlBodyForCros.setVisibility(View.VISIBLE);
                    idLlHeadForStop.setVisibility(View.GONE);
                    idLlBodyForStop.setVisibility(View.GONE);
                    idLlHeadForVerti.setVisibility(View.GONE);
                    idLlBodyForVerti.setVisibility(View.GONE);
                    sendCrosses(idLvJDAdapter.getItems());
                    includeAllLinesTextView.setText(String.format(getString(R.string.public_all_lines), String.valueOf(idLvJDAdapter.getCount())));
                    if (includeMultipleCheckedView.isChecked())
                        toggleMultiple();
                    crossSectionTabPage.setVisibility(View.GONE);
                    cgTabPage.setVisibility(View.GONE);
                    jkTabPage.setVisibility(View.GONE);
                    idBtRoadDatabaseManageMirror.setVisibility(View.GONE);
                } else if (position == 2) {
                    idLlHeadForElemStake.setVisibility(View.GONE);
                    idLlBodyForElemStake.setVisibility(View.GONE);
                    idLlHeadForCros.setVisibility(View.GONE);
                    idLlBodyForCros.setVisibility(View.GONE);
                    idLlHeadForStop.setVisibility(View.VISIBLE);
                    idLlBodyForStop.setVisibility(View.VISIBLE);
                    idLlHeadForVerti.setVisibility(View.GONE);
                    idLlBodyForVerti.setVisibility(View.GONE);
                    sendStopChainMessage(idLvSCAdapter.getItems());
                    includeAllLinesTextView.setText(String.format(getString(R.string.public_all_lines), String.valueOf(idLvSCAdapter.getCount())));
                    if (includeMultipleCheckedView.isChecked())
                        toggleMultiple();
                    crossSectionTabPage.setVisibility(View.GONE);
                    cgTabPage.setVisibility(View.GONE);
                    jkTabPage.setVisibility(View.GONE);
                    idBtRoadDatabaseManageMirror.setVisibility(View.GONE);
                } else if (position == 3) {
                    idLlHeadForElemStake.setVisibility(View.GONE);
                    idLlBodyForElemStake.setVisibility(View.GONE);
                    idLlHeadForCros.setVisibility(View.GONE);
                    idLlBodyForCros.setVisibility(View.GONE);
                    idLlHeadForStop.setVisibility(View.GONE);
                    idLlBodyForStop.setVisibility(View.GONE);
                    idLlHeadForVerti.setVisibility(View.VISIBLE);
                    idLlBodyForVerti.setVisibility(View.VISIBLE);
                    sendVerticalPros(idLvSQXAdapter.getItems());
                    includeAllLinesTextView.setText(String.format(getString(R.string.public_all_lines), String.valueOf(idLvSQXAdapter.getCount())));
                    if (includeMultipleCheckedView.isChecked())
                        toggleMultiple();
                    crossSectionTabPage.setVisibility(View.GONE);
                    cgTabPage.setVisibility(View.GONE);
                    jkTabPage.setVisibility(View.GONE);
                    idBtRoadDatabaseManageMirror.setVisibility(View.GONE);
                } else if (position == 4) {
                    idLlHeadForElemStake.setVisibility(View.GONE);
                    idLlBodyForElemStake.setVisibility(View.GONE);
                    idLlHeadForCros.setVisibility(View.GONE);
                    idLlBodyForCros.setVisibility(View.GONE);
                    idLlHeadForStop.setVisibility(View.GONE);
                    idLlBodyForStop.setVisibility(View.GONE);
                    idLlHeadForVerti.setVisibility(View.GONE);
                    idLlBodyForVerti.setVisibility(View.GONE);
                    //这里为了刷新显示当前tab总数
                    ((CrossSectionFragment) tabFragments.get(crossSectionTab.getSelectedTabPosition())).updateLineCount();
                    if (includeMultipleCheckedView.isChecked())
                        toggleMultiple();
                    crossSectionTabPage.setVisibility(View.VISIBLE);
                    cgTabPage.setVisibility(View.GONE);
                    jkTabPage.setVisibility(View.GONE);
                    idBtRoadDatabaseManageMirror.setVisibility(View.VISIBLE);
                } else if (position == 5) {
                    idLlHeadForElemStake.setVisibility(View.GONE);
                    idLlBodyForElemStake.setVisibility(View.GONE);
                    idLlHeadForCros.setVisibility(View.GONE);
                    idLlBodyForCros.setVisibility(View.GONE);
                    idLlHeadForStop.setVisibility(View.GONE);
                    idLlBodyForStop.setVisibility(View.GONE);
                    idLlHeadForVerti.setVisibility(View.GONE);
                    idLlBodyForVerti.setVisibility(View.GONE);
                    setupCGPages(((CrossSectionFragment) tabFragments.get(0)).crossSections, ((CrossSectionFragment) tabFragments.get(1)).crossSections);
                    //这里为了刷新显示当前tab总数
                    if (cgTab.getSelectedTabPosition() < cgTabFragments.size() && cgTabFragments.size() > 0)
                        ((CSCGFragment) cgTabFragments.get(cgTab.getSelectedTabPosition())).updateCount();
                    else
                        includeAllLinesTextView.setText(String.format(getString(R.string.public_all_lines), String.valueOf(0)));
                    for (int i = 0; i < cgTabFragments.size(); i++) {
                        ArrayList<TrdUtils.TRDCSCG> items = (ArrayList<TrdUtils.TRDCSCG>) ((CSCGFragment) cgTabFragments.get(i)).items;
                        items.clear();
                        for (TrdUtils.TRDCSCG csCG : cgList) {
                            if (csCG.iBelongType == ((CSCGFragment) cgTabFragments.get(i)).distanceMode) {
                                items.add(csCG);
                            }
                        }
                    }
                    if (includeMultipleCheckedView.isChecked())
                        toggleMultiple();
                    crossSectionTabPage.setVisibility(View.GONE);
                    cgTabPage.setVisibility(View.VISIBLE);
                    jkTabPage.setVisibility(View.GONE);
                    idBtRoadDatabaseManageMirror.setVisibility(View.GONE);
                } else if (position == 6) {
                    idLlHeadForElemStake.setVisibility(View.GONE);
                    idLlBodyForElemStake.setVisibility(View.GONE);
                    idLlHeadForCros.setVisibility(View.GONE);
                    idLlBodyForCros.setVisibility(View.GONE);
                    idLlHeadForStop.setVisibility(View.GONE);
                    idLlBodyForStop.setVisibility(View.GONE);
                    idLlHeadForVerti.setVisibility(View.GONE);
                    idLlBodyForVerti.setVisibility(View.GONE);
                    setupJkPages(((CrossSectionFragment) tabFragments.get(0)).crossSections, ((CrossSectionFragment) tabFragments.get(1)).crossSections);
                    if (jkTab.getSelectedTabPosition() < jkTabFragments.size() && jkTabFragments.size() > 0)
                        ((CSJKFragment) jkTabFragments.get(jkTab.getSelectedTabPosition())).updateLineCount();
                    else
                        includeAllLinesTextView.setText(String.format(getString(R.string.public_all_lines), String.valueOf(0)));
                    for (int i = 0; i < jkTabFragments.size(); i++) {
                        ArrayList<TrdUtils.TRDCSJK> items = (ArrayList<TrdUtils.TRDCSJK>) ((CSJKFragment) jkTabFragments.get(i)).items;
                        items.clear();
                        for (TrdUtils.TRDCSJK csJK : csJkList) {
                            if (csJK.iBelongType == ((CSJKFragment) jkTabFragments.get(i)).decimalPlaces) {
                                items.add(csJK);
                            }
                        }
                    }
                    if (includeMultipleCheckedView.isChecked())
                        toggleMultiple();
                    crossSectionTabPage.setVisibility(View.GONE);
                    cgTabPage.setVisibility(View.GONE);
                    jkTabPage.setVisibility(View.VISIBLE);
                    idBtRoadDatabaseManageMirror.setVisibility(View.GONE);
                }
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        double startMiles;
        try {
            startMiles = Double.valueOf(idEtStartMile.getText().toString()).doubleValue();
        } catch (Exception e) {
            startMiles = 0.0;
        }
        if (stratMiles != null && startMiles != stratMiles[0]) {
            stratMiles[0] = startMiles;
            ArrayList<TrdUtils.TRDCrossSection> crossSectionsL = (ArrayList<TrdUtils.TRDCrossSection>) ((CrossSectionFragment) tabFragments.get(0)).crossSections;
            ArrayList<TrdUtils.TRDCrossSection> crossSectionsR = (ArrayList<TrdUtils.TRDCrossSection>) ((CrossSectionFragment) tabFragments.get(1)).crossSections;
            TrdUtils.savePXQ(idEtRoadName.getText().toString()
                    , (ArrayList<TrdUtils.TRDElement>) idLvYSAdapter.getItems()
                    , (ArrayList<TrdUtils.TRDCross>) idLvJDAdapter.getItems()
                    , (ArrayList<TrdUtils.TRDStopChain>) idLvSCAdapter.getItems()
                    , (ArrayList<TrdUtils.TRDVerticalPro>) idLvSQXAdapter.getItems()
                    , crossSectionsL
                    , crossSectionsR
                    , cgList
                    , csJkList
                    , startMiles);
        }
    }

    private void sendStopChainMessage(List<TrdUtils.TRDStopChain> stopChains) {
        Message message = new Message();
        message.obj = stopChains;
        message.what = 4;
        messageHandler.sendMessage(message);
    }


    private void setupCrossSectionPages() {
        CrossSectionFragment frag1 = new CrossSectionFragment();
        CrossSectionFragment frag2 = new CrossSectionFragment();
        frag1.lineCountView = includeAllLinesTextView;
        frag2.lineCountView = includeAllLinesTextView;
        tabFragments.add(frag1);
        tabFragments.add(frag2);

        String[] titles = {getString(R.string.hdm_database_manage_l),
                getString(R.string.hdm_database_manage_r)};
        PageFragmentAdapter adapter = new PageFragmentAdapter(getFragmentManager(), tabFragments);
        adapter.setTitles(titles);
        crossSectionPage.setAdapter(adapter);
        crossSectionPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    includeAllLinesTextView.setText(String.format(getString(R.string.public_all_lines), String.valueOf(((CrossSectionFragment) tabFragments.get(0)).adapter.getCount())));
                } else {
                    includeAllLinesTextView.setText(String.format(getString(R.string.public_all_lines), String.valueOf(((CrossSectionFragment) tabFragments.get(1)).adapter.getCount())));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        crossSectionTab.setupWithViewPager(crossSectionPage);
        crossSectionTab.setTabMode(TabLayout.MODE_FIXED);
    }

    private void setupJkPages(List<TrdUtils.TRDCrossSection> crossListL, List<TrdUtils.TRDCrossSection> crossListR) {
        if (jkPage.getAdapter() != null) {
            PageFragmentAdapter pagerAdapter = (PageFragmentAdapter) jkPage.getAdapter();
            pagerAdapter.clearFragments();
            jkTabFragments.clear();
            String[] titles = new String[crossListL.size() + crossListR.size()];
            int nIndex = 0;
            for (int i = crossListL.size() - 1; i >= 0; i--) {
                CSJKFragment fragment = new CSJKFragment();
                fragment.setDisplayParams(idEtStartMile, (ArrayList<TrdUtils.TRDStopChain>) idLvSCAdapter.getItems(), 0, i);
                fragment.lineCountView = includeAllLinesTextView;
                jkTabFragments.add(fragment);
                String type;
                if (crossListL.get(i).iType == 41) {
                    type = getString(R.string.hdm_type_jdcd);
                } else if (crossListL.get(i).iType == 42) {
                    type = getString(R.string.hdm_type_fjdcd);
                } else if (crossListL.get(i).iType == 43) {
                    type = getString(R.string.hdm_type_rxd);
                } else if (crossListL.get(i).iType == 44) {
                    type = getString(R.string.hdm_type_ylj);
                } else if (crossListL.get(i).iType == 45) {
                    type = getString(R.string.hdm_type_tlj);
                } else if (crossListL.get(i).iType == 46) {
                    type = getString(R.string.hdm_type_zyfgd);
                } else if (crossListL.get(i).iType == 47) {
                    type = getString(R.string.hdm_type_cfd);
                } else type = "";
                titles[nIndex++] = getString(R.string.hdm_database_manage_lp) + type;
            }
            for (int j = 0; j < crossListR.size(); j++) {
                CSJKFragment fragment = new CSJKFragment();
                fragment.setDisplayParams(idEtStartMile, (ArrayList<TrdUtils.TRDStopChain>) idLvSCAdapter.getItems(), 1, jkTabFragments.size());
                fragment.lineCountView = includeAllLinesTextView;
                jkTabFragments.add(fragment);
                String type;
                if (crossListR.get(j).iType == 41) {
                    type = getString(R.string.hdm_type_jdcd);
                } else if (crossListR.get(j).iType == 42) {
                    type = getString(R.string.hdm_type_fjdcd);
                } else if (crossListR.get(j).iType == 43) {
                    type = getString(R.string.hdm_type_rxd);
                } else if (crossListR.get(j).iType == 44) {
                    type = getString(R.string.hdm_type_ylj);
                } else if (crossListR.get(j).iType == 45) {
                    type = getString(R.string.hdm_type_tlj);
                } else if (crossListR.get(j).iType == 46) {
                    type = getString(R.string.hdm_type_zyfgd);
                } else if (crossListR.get(j).iType == 47) {
                    type = getString(R.string.hdm_type_cfd);
                } else type = "";
                titles[nIndex++] = getString(R.string.hdm_database_manage_rp) + type;
            }

            pagerAdapter.setTitles(titles);
            pagerAdapter.setFragments(jkTabFragments);
        } else {
            String[] titles = new String[crossListL.size() + crossListR.size()];
            int nIndex = 0;
            for (int i = crossListL.size() - 1; i >= 0; i--) {
                CSJKFragment fragment = new CSJKFragment();
                fragment.setDisplayParams(idEtStartMile, (ArrayList<TrdUtils.TRDStopChain>) idLvSCAdapter.getItems(), 0, i);
                fragment.lineCountView = includeAllLinesTextView;
                jkTabFragments.add(fragment);
                String type;
                if (crossListL.get(i).iType == 41) {
                    type = getString(R.string.hdm_type_jdcd);
                } else if (crossListL.get(i).iType == 42) {
                    type = getString(R.string.hdm_type_fjdcd);
                } else if (crossListL.get(i).iType == 43) {
                    type = getString(R.string.hdm_type_rxd);
                } else if (crossListL.get(i).iType == 44) {
                    type = getString(R.string.hdm_type_ylj);
                } else if (crossListL.get(i).iType == 45) {
                    type = getString(R.string.hdm_type_tlj);
                } else if (crossListL.get(i).iType == 46) {
                    type = getString(R.string.hdm_type_zyfgd);
                } else if (crossListL.get(i).iType == 47) {
                    type = getString(R.string.hdm_type_cfd);
                } else type = "";
                titles[nIndex++] = getString(R.string.hdm_database_manage_lp) + type;
            }
            for (int j = 0; j < crossListR.size(); j++) {
                CSJKFragment fragment = new CSJKFragment();
                fragment.setDisplayParams(idEtStartMile, (ArrayList<TrdUtils.TRDStopChain>) idLvSCAdapter.getItems(), 1, jkTabFragments.size());
                fragment.lineCountView = includeAllLinesTextView;
                jkTabFragments.add(fragment);
                String type;
                if (crossListR.get(j).iType == 41) {
                    type = getString(R.string.hdm_type_jdcd);
                } else if (crossListR.get(j).iType == 42) {
                    type = getString(R.string.hdm_type_fjdcd);
                } else if (crossListR.get(j).iType == 43) {
                    type = getString(R.string.hdm_type_rxd);
                } else if (crossListR.get(j).iType == 44) {
                    type = getString(R.string.hdm_type_ylj);
                } else if (crossListR.get(j).iType == 45) {
                    type = getString(R.string.hdm_type_tlj);
                } else if (crossListR.get(j).iType == 46) {
                    type = getString(R.string.hdm_type_zyfgd);
                } else if (crossListR.get(j).iType == 47) {
                    type = getString(R.string.hdm_type_cfd);
                } else type = "";
                titles[nIndex++] = getString(R.string.hdm_database_manage_rp) + type;
            }

            PageFragmentAdapter adapter = new PageFragmentAdapter(getFragmentManager(), jkTabFragments);
            adapter.setTitles(titles);
            jkPage.setAdapter(adapter);
            jkPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    includeAllLinesTextView.setText(String.format(getString(R.string.public_all_lines), String.valueOf(((CSJKFragment) jkTabFragments.get(i)).adapter.getCount())));
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            jkTab.setupWithViewPager(jkPage);
            jkTab.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }
}
