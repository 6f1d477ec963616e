package com.galvevex.project;
import android.app.Fragment;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.TextView;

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
import com.garrobex.databases.Project;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.TrdUtils;
import com.garrobex.utils.TrdUtils.TRDCSCG;
import com.garrobex.utils.TrdUtils.TRDCSJK;
import com.garrobex.utils.TrdUtils.TRDCross;
import com.garrobex.utils.TrdUtils.TRDCrossSection;
import com.garrobex.utils.TrdUtils.TRDElement;
import com.garrobex.utils.TrdUtils.TRDStopChain;
import com.garrobex.utils.TrdUtils.TRDVerticalPro;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * @Decription 新增线路
 */
@ContentView(R.layout.layout_activity_add_edit_road)
public class AddEditRoadActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, ScrollViewListener {

    private StopChainListAdapter stopChainAdapter;
    private CrossListAdapter crossAdapter;
    private ElementListAdapter elementAdapter;
    private VerticalProListAdapter verticalProAdapter;

    private Project project;

    @ViewInject(R.id.idEtAddEditRoadName) EditTextWithDel roadNameEdit;
    @ViewInject(R.id.idEtAddEditStartMiles) EditTextWithDel startMilesEdit;
    @ViewInject(R.id.idSpinnerViewQueryType) SpinnerView queryTypeSpinner;
    @ViewInject(R.id.idTabLayoutCrossSection) TabLayout crossSectionTabLayout;
    @ViewInject(R.id.idViewPagerCrossSection) ViewPager crossSectionPager;

    @ViewInject(R.id.idTabLayoutCG) TabLayout cgTabLayout;
    @ViewInject(R.id.idViewPagerCG) ViewPager cgPager;

    @ViewInject(R.id.idTabLayoutJK) TabLayout jkTabLayout;

    double lastMiles[] = new double[1]; // 保存上次桩号

    @ViewInject(R.id.idTvIncludeAllLines)
    TextView includeAllLinesText;

    ArrayList<TRDCSCG> cgList = new ArrayList<>();
    ArrayList<TRDCSJK> jkList = new ArrayList<>();

    private List<Fragment> crossSectionFragments = new ArrayList<>();
    private List<Fragment> cgFragments = new ArrayList<>();
    private List<Fragment> jkFragments = new ArrayList<>();

    /**
     * 删除选中的数据
     */
    private void deleteSelectedItems() {
        if(queryTypeSpinner.getSelectedItemPosition() == 1) {
            List<Integer> selectedItems = crossAdapter.getSelectedItems();
            if(selectedItems != null && selectedItems.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddEditRoadActivity.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.public_tips_delete_select_data);
                builder.setNegativeButton(R.string.public_cancel, null);
                builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        crossAdapter.deleteSelected();
                        includeAllLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(crossAdapter.getCount())));

                        toggleMultiple();
                        // 重计算pxq文件
                        if(TrdUtils.recalPXQ((ArrayList<TRDElement>) elementAdapter.getElements(), (ArrayList<TRDCross>) crossAdapter.getCrosses(),
                                (ArrayList<TRDStopChain>) stopChainAdapter.getStopChains(), (ArrayList<TRDVerticalPro>) verticalProAdapter.getVerticalPros()) == 0) {
                            TrdUtils.deleteTZDFile(project, roadNameEdit.getText().toString());

                            double startMiles = 0;
                            try { startMiles = Double.valueOf(startMilesEdit.getText().toString()); } catch(Exception e) {}

                            // 保存pxq文件
                            if(TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TRDElement>) elementAdapter.getElements(), (ArrayList<TRDCross>) crossAdapter.getCrosses(),
                                    (ArrayList<TRDStopChain>) stopChainAdapter.getStopChains(), (ArrayList<TRDVerticalPro>) verticalProAdapter.getVerticalPros(), (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(0)).crossSections,
                                    (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(1)).crossSections, cgList, jkList, startMiles) == 0) {
                                lastMiles[0] = startMiles;
                            }
                        }
                    }
                });
                builder.show();
            } else {
                AndroidUtil.SoundToast(AddEditRoadActivity.this, R.string.public_tips_please_select_delete_data);
            }
        } else if(queryTypeSpinner.getSelectedItemPosition() == 0) {
            List<Integer> selectedItems = elementAdapter.getSelectedItems();
            if(selectedItems != null && selectedItems.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddEditRoadActivity.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.public_tips_delete_select_data);
                builder.setNegativeButton(R.string.public_cancel, null);
                builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(crossAdapter.getCrosses().size() > 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AddEditRoadActivity.this);
                            builder.setTitle(R.string.app_name);
                            builder.setMessage(R.string.public_tips_delete_crs_data);
                            builder.setNegativeButton(R.string.public_cancel, null);
                            builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    crossAdapter.getCrosses().clear();
                                    elementAdapter.deleteSelected();
                                    includeAllLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(elementAdapter.getCount())));

                                    toggleMultiple();
                                    // 重计算pxq文件
                                    if(TrdUtils.recalPXQ((ArrayList<TRDElement>) elementAdapter.getElements(), (ArrayList<TRDCross>) crossAdapter.getCrosses(),
                                            (ArrayList<TRDStopChain>) stopChainAdapter.getStopChains(), (ArrayList<TRDVerticalPro>) verticalProAdapter.getVerticalPros()) == 0) {
                                        TrdUtils.deleteTZDFile(project, roadNameEdit.getText().toString());

                                        double startMiles = 0;
                                        try { startMiles = Double.valueOf(startMilesEdit.getText().toString()); } catch(Exception e) {}

                                        // 保存pxq文件
                                        if(TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TRDElement>) elementAdapter.getElements(), (ArrayList<TRDCross>) crossAdapter.getCrosses(),
                                                (ArrayList<TRDStopChain>) stopChainAdapter.getStopChains(), (ArrayList<TRDVerticalPro>) verticalProAdapter.getVerticalPros(), (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(0)).crossSections,
                                                (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(1)).crossSections, cgList, jkList, startMiles) == 0) {
                                            lastMiles[0] = startMiles;
                                            sendElements(elementAdapter.getElements());
                                        }
                                    }
                                }
                            });
                            builder.show();
                        } else {
                            crossAdapter.getCrosses().clear();
                            elementAdapter.deleteSelected();
                            includeAllLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(elementAdapter.getCount())));

                            toggleMultiple();
                            // 重计算pxq文件
                            if(TrdUtils.recalPXQ((ArrayList<TRDElement>) elementAdapter.getElements(), (ArrayList<TRDCross>) crossAdapter.getCrosses(),
                                    (ArrayList<TRDStopChain>) stopChainAdapter.getStopChains(), (ArrayList<TRDVerticalPro>) verticalProAdapter.getVerticalPros()) == 0) {
                                TrdUtils.deleteTZDFile(project, roadNameEdit.getText().toString());

                                double startMiles = 0;
                                try { startMiles = Double.valueOf(startMilesEdit.getText().toString()); } catch(Exception e) {}

                                // 保存pxq文件
                                if(TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TRDElement>) elementAdapter.getElements(), (ArrayList<TRDCross>) crossAdapter.getCrosses(),
                                        (ArrayList<TRDStopChain>) stopChainAdapter.getStopChains(), (ArrayList<TRDVerticalPro>) verticalProAdapter.getVerticalPros(), (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(0)).crossSections,
                                        (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(1)).crossSections, cgList, jkList, startMiles) == 0) {
                                    lastMiles[0] = startMiles;
                                    sendElements(elementAdapter.getElements());
                                }
                            }
                        }
                    }
                });
                builder.show();
            } else {
                AndroidUtil.SoundToast(AddEditRoadActivity.this, R.string.public_tips_please_select_delete_data);
            }
        } else if(queryTypeSpinner.getSelectedItemPosition() == 2) {
            List<Integer> selectedItems = stopChainAdapter.getSelectedItems();
            if(selectedItems != null && selectedItems.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddEditRoadActivity.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.public_tips_delete_select_data);
                builder.setNegativeButton(R.string.public_cancel, null);
                builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        stopChainAdapter.deleteSelected();
                        includeAllLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(stopChainAdapter.getCount())));

                        toggleMultiple();

                        double startMiles = 0;
                        try { startMiles = Double.valueOf(startMilesEdit.getText().toString()); } catch(Exception e) {}

                        // 保存pxq文件
                        if(TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TRDElement>) elementAdapter.getElements(), (ArrayList<TRDCross>) crossAdapter.getCrosses(),
                                (ArrayList<TRDStopChain>) stopChainAdapter.getStopChains(), (ArrayList<TRDVerticalPro>) verticalProAdapter.getVerticalPros(), (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(0)).crossSections,
                                (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(1)).crossSections, cgList, jkList, startMiles) == 0) {
                            lastMiles[0] = startMiles;
                        }
                    }
                });
                builder.show();
            } else {
                AndroidUtil.SoundToast(AddEditRoadActivity.this, R.string.public_tips_please_select_delete_data);
            }
        }  else if(queryTypeSpinner.getSelectedItemPosition() == 3) {
            List<Integer> selectedItems = verticalProAdapter.getSelectedItems();
            if(selectedItems != null && selectedItems.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddEditRoadActivity.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.public_tips_delete_select_data);
                builder.setNegativeButton(R.string.public_cancel, null);
                builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        verticalProAdapter.deleteSelected();
                        includeAllLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(verticalProAdapter.getCount())));

                        toggleMultiple();

                        double startMiles = 0;
                        try { startMiles = Double.valueOf(startMilesEdit.getText().toString()); } catch(Exception e) {}

                        // 保存pxq文件
                        if(TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TRDElement>) elementAdapter.getElements(), (ArrayList<TRDCross>) crossAdapter.getCrosses(),
                                (ArrayList<TRDStopChain>) stopChainAdapter.getStopChains(), (ArrayList<TRDVerticalPro>) verticalProAdapter.getVerticalPros(), (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(0)).crossSections,
                                (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(1)).crossSections, cgList, jkList, startMiles) == 0) {
                            lastMiles[0] = startMiles;
                        }
                    }
                });
                builder.show();
            } else {
                AndroidUtil.SoundToast(AddEditRoadActivity.this, R.string.public_tips_please_select_delete_data);
            }
        } else if(queryTypeSpinner.getSelectedItemPosition() == 4) {
            List<Integer> selectedItems = ((CrossSectionFragment)crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getSelectedItems();
            if(selectedItems != null && selectedItems.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddEditRoadActivity.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.public_tips_delete_select_data);
                builder.setNegativeButton(R.string.public_cancel, null);
                builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((CrossSectionFragment)crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.deleteSelected();
                        includeAllLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(((CrossSectionFragment)crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getCount())));

                        toggleMultiple();

                        double startMiles = 0;
                        try { startMiles = Double.valueOf(startMilesEdit.getText().toString()); } catch(Exception e) {}

                        // 保存pxq文件
                        if(TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TRDElement>) elementAdapter.getElements(), (ArrayList<TRDCross>) crossAdapter.getCrosses(),
                                (ArrayList<TRDStopChain>) stopChainAdapter.getStopChains(), (ArrayList<TRDVerticalPro>) verticalProAdapter.getVerticalPros(), (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(0)).crossSections,
                                (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(1)).crossSections, cgList, jkList, startMiles) == 0) {
                            lastMiles[0] = startMiles;
                        }

                        for(int i=0; i < selectedItems.size(); i ++) { // 同时删除关联的超高和加宽
                            int recordNo = selectedItems.get(i) - 1;
                            if(crossSectionTabLayout.getSelectedTabPosition() == 1) recordNo = recordNo + ((CrossSectionFragment)crossSectionFragments.get(0)).crossSections.size();

                            // 删除所属的超高
                            Iterator<TRDCSCG> cgIterator = cgList.iterator();
                            while( cgIterator.hasNext() ){
                                TRDCSCG cscg = cgIterator.next();
                                if(cscg.iBelongType > recordNo) {
                                    cscg.iBelongType = cscg.iBelongType - 1;
                                } else if(cscg.iBelongType == recordNo) {
                                    cgIterator.remove();
                                }
                            }

                            // 删除所属的加宽
                            Iterator<TRDCSJK> jkIterator = jkList.iterator();
                            while( jkIterator.hasNext() ){
                                TRDCSJK csjk = jkIterator.next();
                                if(csjk.iBelongType > recordNo) {
                                    csjk.iBelongType = csjk.iBelongType - 1;
                                } else if(csjk.iBelongType == recordNo) {
                                    jkIterator.remove();
                                }
                            }
                        }
                    }
                });
                builder.show();
            } else {
                AndroidUtil.SoundToast(AddEditRoadActivity.this, R.string.public_tips_please_select_delete_data);
            }
        } else if(queryTypeSpinner.getSelectedItemPosition() == 5) {
            if(cgFragments.size() == 0) return;
            List<Integer> selectedItems = ((CSCGFragment)cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getSelectedItems();
            if(selectedItems != null && selectedItems.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddEditRoadActivity.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.public_tips_delete_select_data);
                builder.setNegativeButton(R.string.public_cancel, null);
                builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((CSCGFragment)cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.deleteSelected();
                        includeAllLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(((CSCGFragment)cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getCount())));
                        toggleMultiple();
                        double startMiles = 0;
                        try { startMiles = Double.valueOf(startMilesEdit.getText().toString()); } catch(Exception e) {}

                        // 合并各页的超高
                        ArrayList<TRDCSCG> cgs = new ArrayList<>();
                        for(int i = 0; i < cgFragments.size(); i ++) cgs.addAll(((CSCGFragment)cgFragments.get(i)).items);
                        cgList = cgs;

                        if(TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TRDElement>) elementAdapter.getElements(), (ArrayList<TRDCross>) crossAdapter.getCrosses(),
                                (ArrayList<TRDStopChain>) stopChainAdapter.getStopChains(), (ArrayList<TRDVerticalPro>) verticalProAdapter.getVerticalPros(), (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(0)).crossSections,
                                (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(1)).crossSections, cgList, jkList, startMiles) == 0) {
                            lastMiles[0] = startMiles;
                        }
                    }
                });
                builder.show();
            } else {
                AndroidUtil.SoundToast(AddEditRoadActivity.this, R.string.public_tips_please_select_delete_data);
            }
        } else if(queryTypeSpinner.getSelectedItemPosition() == 6) {
            if(jkFragments.size() == 0) return;
            List<Integer> selectedItems = ((CSJKFragment)jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getSelectedItems();
            if(selectedItems != null && selectedItems.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddEditRoadActivity.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.public_tips_delete_select_data);
                builder.setNegativeButton(R.string.public_cancel, null);
                builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((CSJKFragment)jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.deleteSelected();
                        includeAllLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(((CSJKFragment)jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getCount())));
                        toggleMultiple();
                        double startMiles = 0;
                        try { startMiles = Double.valueOf(startMilesEdit.getText().toString()); } catch(Exception e) {}

                        // 合并各页的加宽
                        ArrayList<TRDCSJK> jks = new ArrayList<>();
                        for(int i = 0; i < jkFragments.size(); i ++) jks.addAll(((CSJKFragment)jkFragments.get(i)).items);
                        jkList = jks;

                        if(TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TRDElement>) elementAdapter.getElements(), (ArrayList<TRDCross>) crossAdapter.getCrosses(),
                                (ArrayList<TRDStopChain>) stopChainAdapter.getStopChains(), (ArrayList<TRDVerticalPro>) verticalProAdapter.getVerticalPros(), (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(0)).crossSections,
                                (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(1)).crossSections, cgList, jkList, startMiles) == 0) {
                            lastMiles[0] = startMiles;
                        }
                    }
                });
                builder.show();
            } else {
                AndroidUtil.SoundToast(AddEditRoadActivity.this, R.string.public_tips_please_select_delete_data);
            }
        }
    }

}
