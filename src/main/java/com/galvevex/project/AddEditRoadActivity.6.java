package com.galvevex.project;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galvevex.project.fragment.CSCGFragment;
import com.galvevex.project.fragment.CSJKFragment;
import com.galvevex.project.fragment.CrossSectionFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.ScrollViewListener;
import com.galvevex.view.SpinnerView;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.TrdUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 新建编辑道路
 */
@ContentView(R.layout.layout_activity_add_edit_road)
public class AddEditRoadActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, ScrollViewListener {
    //region Declare
    @ViewInject(R.id.idEtAddEditRoadName)
    EditTextWithDel roadNameInput;
    @ViewInject(R.id.idEtAddEditStartMiles)
    EditTextWithDel startMilesEdit;
    @ViewInject(R.id.idSpinnerViewQueryType)
    SpinnerView queryTypeSpinner;
    private ElementListAdapter elementAdapter;
    private CrossListAdapter crossAdapter;
    private StopChainListAdapter stopChainAdapter;
    private VerticalProListAdapter verticalProAdapter;
    @ViewInject(R.id.idTabLayoutCrossSection)
    TabLayout crossSectionTabLayout;
    @ViewInject(R.id.idViewPagerCrossSection)
    ViewPager crossSectionPager;

    @ViewInject(R.id.idTabLayoutCG)
    TabLayout cgTabLayout;
    @ViewInject(R.id.idViewPagerCG)
    ViewPager cgPager;

    @ViewInject(R.id.idTabLayoutJK)
    TabLayout jkTabLayout;
    ArrayList<TrdUtils.TRDCSCG> cgList = new ArrayList<>();
    ArrayList<TrdUtils.TRDCSJK> csJkList = new ArrayList<>();
    //endregion

    private List<Fragment> crossSectionFragments = new ArrayList<>();
    private List<Fragment> cgFragments = new ArrayList<>();
    private List<Fragment> jkFragments = new ArrayList<>();

    //region private
    /**
     * 根据选中的行打开对应的编辑
     */
    private void openEditorForSelection() {
        //交点
        if (queryTypeSpinner.getSelectedItemPosition() == 1) {
            if (crossAdapter.getSelectedPosition() < 0) {
                AndroidUtil.SoundToast(this, R.string.public_tips_please_select_edit_data);
                return;
            }
            Intent Intent = new Intent(this, AddEditRoadJDActivity.class);
            Intent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_edit_road_point));
            Intent.putExtra("JD_OBJ", (Serializable) crossAdapter.getCrosses().get(crossAdapter.getSelectedPosition()));
            startActivityForResult(Intent, 2178);
        }
        //线元
        else if (queryTypeSpinner.getSelectedItemPosition() == 0) {
            if (elementAdapter.getSelectedPosition() < 0) {
                AndroidUtil.SoundToast(this, R.string.public_tips_please_select_edit_data);
                return;
            }

            //如果当前有交点数据就提示编辑情况下需要删除交点数据了
            if (crossAdapter.getCrosses().size() > 0) {
                //如果是修改那么需要提示 需要将之前的交点数据删除

                final Intent eleIntent = new Intent(this, AddEditRoadEleActivity.class);
                eleIntent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_edit_road_element));

                AlertDialog.Builder buildermDialog_1 = new AlertDialog.Builder(this);
                buildermDialog_1.setTitle(R.string.app_name);
                buildermDialog_1.setMessage(R.string.public_tips_delete_crs_data);
                buildermDialog_1.setNegativeButton(R.string.public_cancel, null);
                buildermDialog_1.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //清空交点数据
                        crossAdapter.getCrosses().clear();
                        if (elementAdapter.getSelectedPosition() > 0) {
                            eleIntent.putExtra("LAST_ELE_OBJ", (Serializable) elementAdapter.getElements().get(elementAdapter.getSelectedPosition() - 1));
                        }
                        eleIntent.putExtra("ELE_OBJ", (Serializable) elementAdapter.getElements().get(elementAdapter.getSelectedPosition()));
                        AddEditRoadActivity.this.startActivityForResult(eleIntent, 2180);
                    }
                });
                buildermDialog_1.show();

            } else {
                Intent Intent = new Intent(this, AddEditRoadEleActivity.class);
                Intent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_edit_road_element));
                if (elementAdapter.getSelectedPosition() > 0) {
                    Intent.putExtra("LAST_ELE_OBJ", (Serializable) elementAdapter.getElements().get(elementAdapter.getSelectedPosition() - 1));
                }
                Intent.putExtra("ELE_OBJ", (Serializable) elementAdapter.getElements().get(elementAdapter.getSelectedPosition()));
                startActivityForResult(Intent, 2180);
            }
        }
        //里程桩
        else if (queryTypeSpinner.getSelectedItemPosition() == 2) {
            if (stopChainAdapter.getSelectedPosition() < 0) {
                AndroidUtil.SoundToast(this, R.string.public_tips_please_select_edit_data);
                return;
            }
            Intent Intent = new Intent(this, AddEditRoadStopActivity.class);
            Intent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_edit_road_stopchain));
            Intent.putExtra("STOP_ALL_OBJ", (Serializable) stopChainAdapter.getStopChains());
            Intent.putExtra("STOP_OBJ", (Serializable) stopChainAdapter.getStopChains().get(stopChainAdapter.getSelectedPosition()));
            startActivityForResult(Intent, 2182);
        }
        //竖曲线
        else if (queryTypeSpinner.getSelectedItemPosition() == 3) {
            if (verticalProAdapter.getSelectedPosition() < 0) {
                AndroidUtil.SoundToast(this, R.string.public_tips_please_select_edit_data);
                return;
            }
            Intent Intent = new Intent(this, AddEditRoadSQXActivity.class);
            Intent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_edit_road_vertical_profile));
            Intent.putExtra("SQX_OBJ", (Serializable) verticalProAdapter.getVerticalPros().get(verticalProAdapter.getSelectedPosition()));
            double fStartMile = 0;
            try {
                fStartMile = Double.valueOf(startMilesEdit.getText().toString());
            } catch (Exception ignored) {
            }
            Double[] displayMileiAndFlag = new Double[2];

            TrdUtils.getDisplayMilesFromReal(((TrdUtils.TRDVerticalPro) verticalProAdapter.getVerticalPros().get(verticalProAdapter.getSelectedPosition())).fDistance, (ArrayList) stopChainAdapter.getStopChains(), fStartMile, displayMileiAndFlag);
            //根据flag 判断是否显示负里程
            String finalDisplayMile = String.format(Locale.ENGLISH, "%.4f", displayMileiAndFlag[0]);
            if (displayMileiAndFlag[1] != 0)
                finalDisplayMile = "0" + finalDisplayMile;
            Intent.putExtra("SQX_DISPLAYMILE", finalDisplayMile);

            startActivityForResult(Intent, 2184);

        }
        //横断面
        else if (queryTypeSpinner.getSelectedItemPosition() == 4) {
            if (((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getSelectedPosition() < 0) {
                AndroidUtil.SoundToast(this, R.string.public_tips_please_select_edit_data);
                return;
            }

            Intent Intent = new Intent(this, AddEditRoadCrossSectionActivity.class);
            Intent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_edit_road_cs));
            Intent.putExtra("CS_OBJ", (Serializable) ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getCrosses().get(((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getSelectedPosition()));
            startActivityForResult(Intent, 2192);
        } else if (queryTypeSpinner.getSelectedItemPosition() == 5) {
            if (cgFragments.size() == 0)
                return;
            if (((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getSelectedPosition() < 0) {
                AndroidUtil.SoundToast(this, R.string.public_tips_please_select_edit_data);
                return;
            }
            Intent Intent = new Intent(this, AddEditRoadCSCGActivity.class);
            Intent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_edit_road_cscg));
            Intent.putExtra("STOP_CSCG", (Serializable) ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getItems());
            double fStartMile = 0;
            try {
                fStartMile = Double.valueOf(startMilesEdit.getText().toString());
            } catch (Exception ignored) {
            }
            Double[] displayMileiAndFlag = new Double[2];

            TrdUtils.getDisplayMilesFromReal(((TrdUtils.TRDCSCG) ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getItems().get(((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getSelectedPosition())).fDistance, (ArrayList) stopChainAdapter.getStopChains(), fStartMile, displayMileiAndFlag);
            //根据flag 判断是否显示负里程
            String finalDisplayMile = String.format(Locale.ENGLISH, "%.4f", displayMileiAndFlag[0]);
            if (displayMileiAndFlag[1] != 0)
                finalDisplayMile = "0" + finalDisplayMile;
            Intent.putExtra("CG_DISPLAYMILE", finalDisplayMile);
            Intent.putExtra("CSCG_OBJ", (Serializable) ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getItems().get(((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getSelectedPosition()));
            startActivityForResult(Intent, 2194);
        } else if (queryTypeSpinner.getSelectedItemPosition() == 6) {
            if (jkFragments.size() == 0)
                return;
            if (((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getSelectedPosition() < 0) {
                AndroidUtil.SoundToast(this, R.string.public_tips_please_select_edit_data);
                return;
            }
            Intent Intent = new Intent(this, AddEditRoadCSJKActivity.class);
            Intent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_edit_road_csjk));
            Intent.putExtra("CS_CSJK", (Serializable) ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getItems());
            double fStartMile = 0;
            try {
                fStartMile = Double.valueOf(startMilesEdit.getText().toString());
            } catch (Exception ignored) {
            }
            Double[] displayMileiAndFlag = new Double[2];

            TrdUtils.getDisplayMilesFromReal(((TrdUtils.TRDCSJK) ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getItems().get(((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getSelectedPosition())).fDistance, (ArrayList) stopChainAdapter.getStopChains(), fStartMile, displayMileiAndFlag);
            //根据flag 判断是否显示负里程
            String finalDisplayMile = String.format(Locale.ENGLISH, "%.4f", displayMileiAndFlag[0]);
            if (displayMileiAndFlag[1] != 0)
                finalDisplayMile = "0" + finalDisplayMile;
            Intent.putExtra("CG_DISPLAYMILE", finalDisplayMile);
            Intent.putExtra("CSJK_OBJ", (Serializable) ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getItems().get(((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getSelectedPosition()));
            startActivityForResult(Intent, 2196);
        }
    }

    /**
     * 根据选中项目反选当前列表的勾选状态
     */
    private void toggleAllSelections() {

        if (queryTypeSpinner.getSelectedItemPosition() == 0) {
            List<Boolean> checks = elementAdapter.getCheckedStates();
            if (checks == null || checks.size() <= 0) {
                return;
            }
            for (int i = 0; i < checks.size(); i++) {
                if (checks.get(i)) {
                    checks.set(i, false);
                } else {
                    checks.set(i, true);
                }
            }
            elementAdapter.setCheckedStates(checks);
            elementAdapter.notifyDataSetChanged();

        } else if (queryTypeSpinner.getSelectedItemPosition() == 1) {
            List<Boolean> checks = crossAdapter.getCheckedStates();
            if (checks == null || checks.size() <= 0) {
                return;
            }
            for (int i = 0; i < checks.size(); i++) {
                if (checks.get(i)) {
                    checks.set(i, false);
                } else {
                    checks.set(i, true);
                }
            }
            crossAdapter.setCheckedStates(checks);
            crossAdapter.notifyDataSetChanged();
        } else if (queryTypeSpinner.getSelectedItemPosition() == 2) {
            List<Boolean> checks = stopChainAdapter.getCheckedStates();
            if (checks == null || checks.size() <= 0) {
                return;
            }
            for (int i = 0; i < checks.size(); i++) {
                if (checks.get(i)) {
                    checks.set(i, false);
                } else {
                    checks.set(i, true);
                }
            }
            stopChainAdapter.setCheckedStates(checks);
            stopChainAdapter.notifyDataSetChanged();
        } else if (queryTypeSpinner.getSelectedItemPosition() == 3) {
            List<Boolean> checks = verticalProAdapter.getCheckedStates();
            if (checks == null || checks.size() <= 0) {
                return;
            }
            for (int i = 0; i < checks.size(); i++) {
                if (checks.get(i)) {
                    checks.set(i, false);
                } else {
                    checks.set(i, true);
                }
            }
            verticalProAdapter.setCheckedStates(checks);
            verticalProAdapter.notifyDataSetChanged();
        } else if (queryTypeSpinner.getSelectedItemPosition() == 4) {
            List<Boolean> checks = ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getCheckedStates();
            if (checks == null || checks.size() <= 0) {
                return;
            }
            for (int i = 0; i < checks.size(); i++) {
                if (checks.get(i)) {
                    checks.set(i, false);
                } else {
                    checks.set(i, true);
                }
            }
            ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.setCheckedStates(checks);
            ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.notifyDataSetChanged();

        } else if (queryTypeSpinner.getSelectedItemPosition() == 5) {
            if (cgFragments.size() == 0)
                return;
            List<Boolean> checks = ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getCheckedStates();
            if (checks == null || checks.size() <= 0) {
                return;
            }
            for (int i = 0; i < checks.size(); i++) {
                if (checks.get(i)) {
                    checks.set(i, false);
                } else {
                    checks.set(i, true);
                }
            }
            ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.setCheckedStates(checks);
            ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.notifyDataSetChanged();

        } else if (queryTypeSpinner.getSelectedItemPosition() == 6) {
            if (jkFragments.size() == 0)
                return;
            List<Boolean> checks = ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getCheckedStates();
            if (checks == null || checks.size() <= 0) {
                return;
            }
            for (int i = 0; i < checks.size(); i++) {
                if (checks.get(i)) {
                    checks.set(i, false);
                } else {
                    checks.set(i, true);
                }
            }
            ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.setCheckedStates(checks);
            ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.notifyDataSetChanged();
        }
    }

    private void mirrorCrossSections() {
        boolean needContinueDialog = false;
        //判断一下是否需要询问选择继续
        if (crossSectionTabLayout.getSelectedTabPosition() == 0) {
            if (((CrossSectionFragment) crossSectionFragments.get(1)).crossSections.size() > 0) needContinueDialog = true;
        } else {
            if (((CrossSectionFragment) crossSectionFragments.get(0)).crossSections.size() > 0) needContinueDialog = true;
        }
        if (needContinueDialog) {

            AlertDialog.Builder buildermDialog_1 = new AlertDialog.Builder(this);
            buildermDialog_1.setTitle(R.string.app_name);
            buildermDialog_1.setMessage(R.string.public_tips_mirror_continue);
            buildermDialog_1.setCancelable(false);
            buildermDialog_1.setPositiveButton(R.string.public_ok, null);
            buildermDialog_1.setNegativeButton(R.string.public_cancel, null);
            final AlertDialog mDialog = buildermDialog_1.show();
            mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<TrdUtils.TRDCrossSection> left = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                    ArrayList<TrdUtils.TRDCrossSection> right = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;
                    //c = left
                    //d = right
                    int c = left.size();
                    int d = right.size();
                    if (crossSectionTabLayout.getSelectedTabPosition() == 0) {
                        //如果当前为左边选项卡 那么左边填充右边的数据
                        //清除右边数据
                        right.clear();
                        //使用左边数据填充右边
                        for (TrdUtils.TRDCrossSection crossSection : left) {
                            TrdUtils.TRDCrossSection CS = new TrdUtils.TRDCrossSection(crossSection);
                            right.add(CS);
                        }
                        ((CrossSectionFragment) crossSectionFragments.get(1)).showCrossSections(right);
                    } else {
                        //如果当前为右选项卡 那么右边填充左的数据
                        //清除左边数据
                        left.clear();
                        //使用右边填充左边
                        for (TrdUtils.TRDCrossSection crossSection : right) {
                            TrdUtils.TRDCrossSection trdCrossSection = new TrdUtils.TRDCrossSection(crossSection);
                            left.add(trdCrossSection);
                        }
                        ((CrossSectionFragment) crossSectionFragments.get(0)).showCrossSections(left);
                    }

                    //解析起始里程
                    double fStartMiles = 0;
                    try {
                        fStartMiles = Double.valueOf(startMilesEdit.getText().toString());
                    } catch (Exception e) {
                    }

                    if (crossSectionTabLayout.getSelectedTabPosition() == 0) {//移除右侧
                        Iterator<TrdUtils.TRDCSCG> cg = cgList.iterator();
                        while (cg.hasNext()) {
                            TrdUtils.TRDCSCG data = cg.next();
                            if (data.iTurn == 1)
                                cg.remove();
                        }
                        Iterator<TrdUtils.TRDCSJK> jk = csJkList.iterator();
                        while (jk.hasNext()) {
                            TrdUtils.TRDCSJK data = jk.next();
                            if (data.iTurn == 1)
                                jk.remove();
                        }
                    } else {// (- c + d)
                        //移除左侧 右侧的偏移量为 负c + d
                        Iterator<TrdUtils.TRDCSCG> cg = cgList.iterator();
                        while (cg.hasNext()) {
                            TrdUtils.TRDCSCG data = cg.next();
                            if (data.iTurn == 0)
                                cg.remove();
                            else {
                                data.iBelongType += (0 - c + d);
                            }
                        }
                        Iterator<TrdUtils.TRDCSJK> jk = csJkList.iterator();
                        while (jk.hasNext()) {
                            TrdUtils.TRDCSJK data = jk.next();
                            if (data.iTurn == 0)
                                jk.remove();
                            else {
                                data.iBelongType += (0 - c + d);
                            }
                        }
                    }


                    //开始保存数据
                    TrdUtils.savePXQ(roadNameInput.getText().toString(), (ArrayList) elementAdapter.getElements(),
                            (ArrayList) crossAdapter.getCrosses(), (ArrayList) stopChainAdapter.getStopChains(), (ArrayList) verticalProAdapter.getVerticalPros(), left
                            , right, cgList, csJkList, fStartMiles);
                    AndroidUtil.SoundToast(v.getContext(), R.string.public_tips_mirror_successful);
                    mDialog.dismiss();

                }
            });

        } else {
            ArrayList<TrdUtils.TRDCrossSection> left = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
            ArrayList<TrdUtils.TRDCrossSection> right = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;
            //c = left
            //d = right
            int c = left.size();
            int d = right.size();
            if (crossSectionTabLayout.getSelectedTabPosition() == 0) {
                //如果当前为左边选项卡 那么左边填充右边的数据
                //清除右边数据
                right.clear();
                //使用左边数据填充右边
                for (TrdUtils.TRDCrossSection crossSection : left) {
                    TrdUtils.TRDCrossSection CS = new TrdUtils.TRDCrossSection(crossSection);
                    right.add(CS);
                }
                ((CrossSectionFragment) crossSectionFragments.get(1)).showCrossSections(right);
            } else {
                //如果当前为右选项卡 那么右边填充左的数据
                //清除左边数据
                left.clear();
                //使用右边填充左边
                for (TrdUtils.TRDCrossSection crossSection : right) {
                    TrdUtils.TRDCrossSection trdCrossSection = new TrdUtils.TRDCrossSection(crossSection);
                    left.add(trdCrossSection);
                }
                ((CrossSectionFragment) crossSectionFragments.get(0)).showCrossSections(left);
            }

            //解析起始里程
            double fStartMiles = 0;
            try {
                fStartMiles = Double.valueOf(startMilesEdit.getText().toString());
            } catch (Exception e) {
            }


            if (crossSectionTabLayout.getSelectedTabPosition() == 0) {//移除右侧
                Iterator<TrdUtils.TRDCSCG> cg = cgList.iterator();
                while (cg.hasNext()) {
                    TrdUtils.TRDCSCG data = cg.next();
                    if (data.iTurn == 1)
                        cg.remove();
                }
                Iterator<TrdUtils.TRDCSJK> jk = csJkList.iterator();
                while (jk.hasNext()) {
                    TrdUtils.TRDCSJK data = jk.next();
                    if (data.iTurn == 1)
                        jk.remove();
                }
            } else {// (- c + d)
                //移除左侧 右侧的偏移量为 负c + d
                Iterator<TrdUtils.TRDCSCG> cg = cgList.iterator();
                while (cg.hasNext()) {
                    TrdUtils.TRDCSCG data = cg.next();
                    if (data.iTurn == 0)
                        cg.remove();
                    else {
                        data.iBelongType += (0 - c + d);
                    }
                }
                Iterator<TrdUtils.TRDCSJK> jk = csJkList.iterator();
                while (jk.hasNext()) {
                    TrdUtils.TRDCSJK data = jk.next();
                    if (data.iTurn == 0)
                        jk.remove();
                    else {
                        data.iBelongType += (0 - c + d);
                    }
                }
            }


            //开始保存数据
            TrdUtils.savePXQ(roadNameInput.getText().toString(), (ArrayList) elementAdapter.getElements(),
                    (ArrayList) crossAdapter.getCrosses(), (ArrayList) stopChainAdapter.getStopChains(), (ArrayList) verticalProAdapter.getVerticalPros(), left
                    , right, cgList, csJkList, fStartMiles);
            AndroidUtil.SoundToast(this, R.string.public_tips_mirror_successful);
        }
    }
    //endregion


}
