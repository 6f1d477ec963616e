package com.galvevex.project;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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
import com.galvevex.view.SpinnerView;
import com.garrobex.utils.TrdUtils;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.layout_activity_add_edit_road)
public class AddEditRoadActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, ScrollViewListener {

    @ViewInject(R.id.idEtAddEditRoadName)
    EditTextWithDel roadNameEdit;

    @ViewInject(R.id.idEtAddEditStartMiles)
    EditTextWithDel startMilesEdit;

    @ViewInject(R.id.idSpinnerViewQueryType)
    SpinnerView queryTypeSpinner;

    private ElementListAdapter elementAdapter;

    private CrossListAdapter crossAdapter;

    private VerticalProListAdapter verticalProAdapter;

    private StopChainListAdapter stopChainAdapter;

    @ViewInject(R.id.idTabLayoutCrossSection)
    TabLayout crossSectionTabLayout;

    @ViewInject(R.id.idViewPagerCrossSection)
    ViewPager crossSectionPager;

    private List<Fragment> crossSectionFragments = new ArrayList<>();

    @ViewInject(R.id.idTabLayoutCG)
    TabLayout cgTabLayout;

    @ViewInject(R.id.idViewPagerCG)
    ViewPager cgPager;

    private List<Fragment> cgFragments = new ArrayList<>();

    @ViewInject(R.id.idTabLayoutJK)
    TabLayout jkTabLayout;

    @ViewInject(R.id.idLlTabJK)
    LinearLayout jkTabContainer;

    private List<Fragment> jkFragments = new ArrayList<>();

    @ViewInject(R.id.idTvIncludeAllLines)
    TextView includeAllLinesText;

    @ViewInject(R.id.idTvIncludeMultiple)
    CheckedTextView includeMultipleCheck;

    @ViewInject(R.id.idLlRoadDatabaseManageBottomButtons)
    LinearLayout bottomButtons;

    private ProgressDialog progressDialog6;

    private void setupCGPages(List<TrdUtils.TRDCrossSection> leftList, List<TrdUtils.TRDCrossSection> rightList){

        if(cgPager.getAdapter() != null){
            PageFragmentAdapter adapter = (PageFragmentAdapter) cgPager.getAdapter();
            adapter.clearFragments();
            cgFragments.clear();
            String[] titles = new String[leftList.size() + rightList.size()];
            int i = 0;
            for(int j = leftList.size() - 1; j >= 0; j--){
                CSCGFragment fragment = new CSCGFragment();
                fragment.setDisplayArgs(startMilesEdit, (ArrayList) stopChainAdapter.getStopChains(), 0, j);
                fragment.countView = includeAllLinesText;
                cgFragments.add(fragment);
                String typetitle = "";
                if(leftList.get(j).iType == 41){
                    typetitle = getString(R.string.hdm_type_jdcd);
                }else if(leftList.get(j).iType == 42){
                    typetitle = getString(R.string.hdm_type_fjdcd);
                }else if(leftList.get(j).iType == 43){
                    typetitle = getString(R.string.hdm_type_rxd);
                }else if(leftList.get(j).iType == 44){
                    typetitle = getString(R.string.hdm_type_ylj);
                }else if(leftList.get(j).iType == 45){
                    typetitle = getString(R.string.hdm_type_tlj);
                }else if(leftList.get(j).iType == 46){
                    typetitle = getString(R.string.hdm_type_zyfgd);
                }else if(leftList.get(j).iType == 47){
                    typetitle = getString(R.string.hdm_type_cfd);
                }

                titles[i] = getString(R.string.hdm_database_manage_lp) + typetitle;
                i = i + 1;
            }
            for (int j = 0; j < rightList.size(); j++){
                CSCGFragment fragment = new CSCGFragment();
                fragment.setDisplayArgs(startMilesEdit, (ArrayList) stopChainAdapter.getStopChains(), 1, cgFragments.size());
                fragment.countView = includeAllLinesText;
                cgFragments.add(fragment);
                String typetitle = "";
                if(rightList.get(j).iType == 41){
                    typetitle = getString(R.string.hdm_type_jdcd);
                }else if(rightList.get(j).iType == 42){
                    typetitle = getString(R.string.hdm_type_fjdcd);
                }else if(rightList.get(j).iType == 43){
                    typetitle = getString(R.string.hdm_type_rxd);
                }else if(rightList.get(j).iType == 44){
                    typetitle = getString(R.string.hdm_type_ylj);
                }else if(rightList.get(j).iType == 45){
                    typetitle = getString(R.string.hdm_type_tlj);
                }else if(rightList.get(j).iType == 46){
                    typetitle = getString(R.string.hdm_type_zyfgd);
                }else if(rightList.get(j).iType == 47){
                    typetitle = getString(R.string.hdm_type_cfd);
                }

                titles[i] = getString(R.string.hdm_database_manage_rp) + typetitle;
                i = i + 1;
            }
            adapter.setTitles(titles);
            adapter.setFragments(cgFragments);
        }else{
            String[] titles = new String[leftList.size() + rightList.size()];
            int i = 0;
            for(int j = leftList.size() - 1; j >= 0; j--){
                CSCGFragment fragment = new CSCGFragment();
                fragment.setDisplayArgs(startMilesEdit, (ArrayList) stopChainAdapter.getStopChains(), 0, j);
                fragment.countView = includeAllLinesText;
                cgFragments.add(fragment);
                String typetitle = "";
                if(leftList.get(j).iType == 41){
                    typetitle = getString(R.string.hdm_type_jdcd);
                }else if(leftList.get(j).iType == 42){
                    typetitle = getString(R.string.hdm_type_fjdcd);
                }else if(leftList.get(j).iType == 43){
                    typetitle = getString(R.string.hdm_type_rxd);
                }else if(leftList.get(j).iType == 44){
                    typetitle = getString(R.string.hdm_type_ylj);
                }else if(leftList.get(j).iType == 45){
                    typetitle = getString(R.string.hdm_type_tlj);
                }else if(leftList.get(j).iType == 46){
                    typetitle = getString(R.string.hdm_type_zyfgd);
                }else if(leftList.get(j).iType == 47){
                    typetitle = getString(R.string.hdm_type_cfd);
                }

                titles[i] = getString(R.string.hdm_database_manage_lp) + typetitle;
                i = i + 1;
            }
            for (int j = 0; j < rightList.size(); j++){
                CSCGFragment fragment = new CSCGFragment();
                fragment.setDisplayArgs(startMilesEdit, (ArrayList) stopChainAdapter.getStopChains(), 1, cgFragments.size());
                fragment.countView = includeAllLinesText;
                cgFragments.add(fragment);
                String typetitle = "";
                if(rightList.get(j).iType == 41){
                    typetitle = getString(R.string.hdm_type_jdcd);
                }else if(rightList.get(j).iType == 42){
                    typetitle = getString(R.string.hdm_type_fjdcd);
                }else if(rightList.get(j).iType == 43){
                    typetitle = getString(R.string.hdm_type_rxd);
                }else if(rightList.get(j).iType == 44){
                    typetitle = getString(R.string.hdm_type_ylj);
                }else if(rightList.get(j).iType == 45){
                    typetitle = getString(R.string.hdm_type_tlj);
                }else if(rightList.get(j).iType == 46){
                    typetitle = getString(R.string.hdm_type_zyfgd);
                }else if(rightList.get(j).iType == 47){
                    typetitle = getString(R.string.hdm_type_cfd);
                }

                titles[i] = getString(R.string.hdm_database_manage_rp) + typetitle;
                i = i + 1;
            }
            PageFragmentAdapter adapter = new PageFragmentAdapter(getFragmentManager(), cgFragments);
            adapter.setTitles(titles);
            cgPager.setAdapter(adapter);
            //监听cgPager的变化
        cgPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                //page切变的时候更新总共条目数
                includeAllLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(((CSCGFragment) cgFragments.get(i)).adapter.getCount())));
            }

        });
            cgTabLayout.setupWithViewPager(cgPager);
            cgTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

    }

    private void sendCodeMessage(int code){
        Message message = new Message();
        message.obj = code;
        message.what = 5;
        messageHandler.sendMessage(message);
    }

    private void dismissProgress(){
        if (progressDialog6 != null && progressDialog6.isShowing()){
            progressDialog6.dismiss();
        }
    }

    private void sendVerticalPros(List<TrdUtils.TRDVerticalPro> list){
        Message message = new Message();
        message.obj = list;
        message.what = 8;
        messageHandler.sendMessage(message);
    }

    private void sendCrosses(List<TrdUtils.TRDCross> list){
        Message message = new Message();
        message.obj = list;
        message.what = 3;
        messageHandler.sendMessage(message);
    }

    private void sendElements(List<TrdUtils.TRDElement> list){
        Message message = new Message();
        message.obj = list;
        message.what = 1;
        messageHandler.sendMessage(message);
    }

    private void sendValue(double value){
        Message message = new Message();
        message.obj = value;
        message.what = 6;
        messageHandler.sendMessage(message);
    }

    private void showProgress(String msg){
        dismissProgress();
        progressDialog6 = new ProgressDialog(this);
        progressDialog6.setTitle(R.string.public_tips);
        progressDialog6.setMessage(msg);
        progressDialog6.setCanceledOnTouchOutside(false);
        progressDialog6.setCancelable(false);
        progressDialog6.show();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void doNothing(){

    }

    /***
     * 监听滚动
     */
    @Override
    public void onScroll(int l, int t, int oldl, int oldt) {
        if (queryTypeSpinner.getSelectedItemPosition() == 0){
            for(CHScrollView scrollView : elementAdapter.getScrollViews()){
                scrollView.scrollTo(l, t);
            }
        }else if (queryTypeSpinner.getSelectedItemPosition() == 1){
            for(CHScrollView scrollView : crossAdapter.getScrollViews()){
                scrollView.scrollTo(l, t);
            }
        }else if (queryTypeSpinner.getSelectedItemPosition() == 2){
            for(CHScrollView scrollView : stopChainAdapter.getScrollViews()){
                scrollView.scrollTo(l, t);
            }
        }else if (queryTypeSpinner.getSelectedItemPosition() == 3){
            for(CHScrollView scrollView : verticalProAdapter.getScrollViews()){
                scrollView.scrollTo(l, t);
            }
        }else if (queryTypeSpinner.getSelectedItemPosition() == 4){
            for(CHScrollView scrollView : ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getScrollViews()){
                scrollView.scrollTo(l, t);
            }
        }else if (queryTypeSpinner.getSelectedItemPosition() == 5){
            if(cgFragments.size() != 0){
                for (CHScrollView scrollView : ((CSCGFragment)cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getScrollViews()){
                    scrollView.scrollTo(l, t);
                }
            }
        }else if (queryTypeSpinner.getSelectedItemPosition() == 6){
            if(jkFragments.size() != 0){
                for (CHScrollView scrollView : ((CSJKFragment)jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getScrollViews()){
                    scrollView.scrollTo(l, t);
                }
            }
        }
    }

    /***
     * 单个viewholder
     */
    private class ItemViewHolder{
        @ViewInject(R.id.idCbListItemPQXDB)
        CheckBox checkBox;

        @ViewInject(R.id.idTvListItemPQXDB_id)
        TextView idText;

        @ViewInject(R.id.idCHScrollViewListItemPQXSC)
        CHScrollView scrollView;

        @ViewInject(R.id.idLlListItemPQXDB_Right)
        LinearLayout rightLayout;

        @ViewInject(R.id.idTvListItemPQXDB_SCBefore)
        TextView beforeText;

        @ViewInject(R.id.idTvListItemPQXDB_SCAfter)
        TextView afterText;

        @ViewInject(R.id.idTvListItemPQXDB_SCDesp)
        TextView despText;

        public ItemViewHolder(View view){
            x.view().inject(this, view);
        }
    }

    private class SqxVpHolder{
        @ViewInject(R.id.idCbListItemSQXDB)
        CheckBox checkBox;

        @ViewInject(R.id.idTvListItemSQXDB_id)
        TextView idText;

        @ViewInject(R.id.idCHScrollViewListItemSQXVP)
        CHScrollView scrollView;

        @ViewInject(R.id.idLlListItemSQXDB_Right)
        LinearLayout rightLayout;

        @ViewInject(R.id.idTvListItemSQXDB_VPType)
        TextView vpType;

        @ViewInject(R.id.idTvListItemSQXDB_VPDistance)
        TextView vpDistance;

        @ViewInject(R.id.idTvListItemSQXDB_hgt)
        TextView vpHeight;

        @ViewInject(R.id.idTvListItemSQXDB_Radius)
        TextView vpRadius;

        @ViewInject(R.id.idTvListItemSQXDB_ISlopeRate)
        TextView iSlopeRate;

        @ViewInject(R.id.idTvListItemSQXDB_OSlopeRate)
        TextView oSlopeRate;

        @ViewInject(R.id.idTvListItemSQXDB_ITLen)
        TextView iTLen;

        @ViewInject(R.id.idTvListItemSQXDB_OTLen)
        TextView oTLen;

        public SqxVpHolder(View view){
            x.view().inject(this, view);
        }
    }

    private class CrossViewHolder{

        @ViewInject(R.id.idCbListItemPQXDB)
        CheckBox checkBox;

        @ViewInject(R.id.idTvListItemPQXDB_id)
        TextView idText;

        @ViewInject(R.id.idTvListItemPQXDB_CrossType)
        TextView crossType;

        @ViewInject(R.id.idCHScrollViewListItemPQXCross)
        CHScrollView scrollView;

        @ViewInject(R.id.idLlListItemPQXDB_Right)
        LinearLayout rightLayout;

        @ViewInject(R.id.idTvListItemPQXDB_CrossDistance)
        TextView crossDistance;

        @ViewInject(R.id.idTvListItemPQXDB_CrossN)
        TextView crossN;

        @ViewInject(R.id.idTvListItemPQXDB_CrossE)
        TextView crossE;

        @ViewInject(R.id.idTvListItemPQXDB_ICurveLen)
        TextView iCurveLen;

        @ViewInject(R.id.idTvListItemPQXDB_CircleRadius)
        TextView circleRadius;

        @ViewInject(R.id.idTvListItemPQXDB_OCurveLen)
        TextView oCurveLen;

        @ViewInject(R.id.idTvListItemPQXDB_IStartRadius)
        TextView iStartRadius;

        @ViewInject(R.id.idTvListItemPQXDB_OEndRadius)
        TextView oEndRadius;

        @ViewInject(R.id.idTvListItemPQXDB_TotalCurveLen)
        TextView totalCurveLen;

        @ViewInject(R.id.idTvListItemPQXDB_InputT)
        TextView inputT;

        @ViewInject(R.id.idTvListItemPQXDB_OutputT)
        TextView outputT;

        public CrossViewHolder(View view){
            x.view().inject(this, view);
        }

    }

    private class ElementViewHolder{

        @ViewInject(R.id.idCbListItemPQXDB)
        CheckBox checkBox;

        @ViewInject(R.id.idTvListItemPQXDB_id)
        TextView idText;

        @ViewInject(R.id.idTvListItemPQXDB_ELEType)
        TextView eleType;

        @ViewInject(R.id.idCHScrollViewListItemPQXELE)
        CHScrollView scrollView;

        @ViewInject(R.id.idLlListItemPQXDB_Right)
        LinearLayout rightLayout;

        @ViewInject(R.id.idTvListItemPQXDB_ELEDistance)
        TextView eleDistance;

        @ViewInject(R.id.idTvListItemPQXDB_ELETurn)
        TextView eleTurn;

        @ViewInject(R.id.idTvListItemPQXDB_ELEStartRadius)
        TextView eleStartRadius;

        @ViewInject(R.id.idTvListItemPQXDB_ELEENDRadius)
        TextView eleEndRadius;

        @ViewInject(R.id.idTvListItemPQXDB_ELELength)
        TextView eleLength;

        @ViewInject(R.id.idTvListItemPQXDB_ELEDirect)
        TextView eleDirect;

        @ViewInject(R.id.idTvListItemPQXDB_ELEN)
        TextView eleN;

        @ViewInject(R.id.idTvListItemPQXDB_ELEE)
        TextView eleE;

        public ElementViewHolder(View view){
            x.view().inject(this, view);
        }

    }

}
