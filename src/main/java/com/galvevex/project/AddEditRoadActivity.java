package com.galvevex.project;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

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
import com.garrobex.databases.Project;
import com.garrobex.utils.TBDUtils;
import com.garrobex.utils.TrdUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.layout_activity_add_edit_road)
public class AddEditRoadActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, ScrollViewListener {
    private class ItemViewHolder {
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

        public ItemViewHolder(View rootView) {
            super();
            x.view().inject(this, rootView);
        }

    }

    @ViewInject(R.id.idCHScrollViewListItemSXQVP) CHScrollView sectionScrollView;
    @ViewInject(R.id.idListViewSQXDatabaseManage) ListView sectionListView;
    @ViewInject(R.id.idBtRoadDatabaseManageMirror) Button databaseMirrorButton;
    @ViewInject(R.id.idLlHeadForPQXYS) LinearLayout pqxysHeadLayout;
    @ViewInject(R.id.idLlHeadForPQXJD) LinearLayout jdHeaderLayout;
    @ViewInject(R.id.idLlHeadForPQXSC) LinearLayout pqxscHeadLayout;
    @ViewInject(R.id.idLlHeadForSQX) LinearLayout sqHeaderLayout;
    @ViewInject(R.id.idLlBodyForPQXYS) LinearLayout pqxysBodyLayout;
    @ViewInject(R.id.idLlBodyForPQXJD) LinearLayout jdBodyLayout;
    @ViewInject(R.id.idLlBodyForPQXSC) LinearLayout pqxscBodyLayout;
    @ViewInject(R.id.idLlBodyForSQX) LinearLayout sqBodyLayout;
    private ProgressDialog progressDialog;
    private ElementListAdapter elementAdapter;
    private CrossListAdapter crossAdapter;
    private StopChainListAdapter stopChainAdapter;
    private VerticalProListAdapter verticalProAdapter;
    @ViewInject(R.id.idEtAddEditRoadName) EditTextWithDel roadNameEdit;
    @ViewInject(R.id.idEtAddEditStartMiles) EditTextWithDel startMilesEdit;
    @ViewInject(R.id.idSpinnerViewQueryType) SpinnerView queryTypeSpinner;
    private Project project;
    @ViewInject(R.id.idTabLayoutCrossSection) TabLayout crossSectionTabLayout;
    @ViewInject(R.id.idViewPagerCrossSection) ViewPager crossSectionPager;
    @ViewInject(R.id.idTabLayoutCG) TabLayout cgTabLayout;
    @ViewInject(R.id.idViewPagerCG) ViewPager cgPager;
    @ViewInject(R.id.idTabLayoutJK) TabLayout jkTabLayout;
    @ViewInject(R.id.idViewPagerJK) ViewPager jkViewPager;
    @ViewInject(R.id.idLlTab) LinearLayout tabLayoutContainer;
    @ViewInject(R.id.idLlTabCG) LinearLayout cgTabContainer;
    @ViewInject(R.id.idLlTabJK) LinearLayout jkTabContainer;
    @ViewInject(R.id.idTvIncludeAllLines) TextView includeAllLinesText;
    @ViewInject(R.id.idTvIncludeMultiple) CheckedTextView includeMultipleCheck;
    @ViewInject(R.id.idLlRoadDatabaseManageBottomButtons) LinearLayout bottomButtons;
    @ViewInject(R.id.idLayout_include_CheckAll_Inverse_Delete) LinearLayout checkAllInverseDeleteLayout;
    @ViewInject(R.id.idCHScrollViewListItemPXQElement) CHScrollView elementScrollView;
    @ViewInject(R.id.idListViewPQXElementDatabaseManage) ListView elementListView;
    @ViewInject(R.id.idCHScrollViewListItemPXQCross) CHScrollView crossScrollView;
    @ViewInject(R.id.idListViewPQXCrossDatabaseManage) ListView crossListView;
    @ViewInject(R.id.idCHScrollViewListItemPXQStopChain) CHScrollView stopChainScrollView;
    @ViewInject(R.id.idListViewPQXSCDatabaseManage) ListView listView;
    double[] lastMiles = new double[1];
    ArrayList<TrdUtils.TRDCSCG> cgList = new ArrayList<>();
    ArrayList<TrdUtils.TRDCSJK> csJkList = new ArrayList<>();
    private boolean loadStarted = false;
    private List<Fragment> crossSectionFragments = new ArrayList<>();
    private List<Fragment> cgFragments = new ArrayList<>();
    private List<Fragment> jkFragments = new ArrayList<>();
    @SuppressLint({"HandlerLeak"})
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    List lstElement = (List) msg.obj;
                    elementAdapter.setElements(lstElement);
                    elementScrollView.scrollTo(0, 0);
                    if (queryTypeSpinner.getSelectedItemPosition() == 0) {
                        includeAllLinesText.setText(String.format(AddEditRoadActivity.this.getString( R.string.public_all_lines), new Object[]{String.valueOf(elementAdapter.getCount())}));
                    }

                    dismissProgress();
                    break;
                case 2:
                    Toast.makeText(AddEditRoadActivity.this, R.string.workstation_hint_ModeName_Repeate, Toast.LENGTH_SHORT).show();
                    dismissProgress();
                    break;
                case 3:
                    List lstCross = (List) msg.obj;
                    crossAdapter.setCrosses(lstCross);
                    crossListView.scrollTo(0, 0);
                    if (queryTypeSpinner.getSelectedItemPosition() == 1) {
                        includeAllLinesText.setText(String.format(AddEditRoadActivity.this.getString( R.string.public_all_lines), new Object[]{String.valueOf(crossAdapter.getCount())}));
                    }

                    dismissProgress();
                    break;
                case 4:
                    List list = (List) msg.obj;
                    stopChainAdapter.setStopChains(list);
                    crossListView.scrollTo(0, 0);
                    if (queryTypeSpinner.getSelectedItemPosition() == 2) {
                        includeAllLinesText.setText(String.format(AddEditRoadActivity.this.getString( R.string.public_all_lines), new Object[]{String.valueOf(stopChainAdapter.getCount())}));
                    }

                    dismissProgress();
                    break;
                case 5:
                    Integer index = (Integer) msg.obj;
                    queryTypeSpinner.setSelection(index);
                    break;
                case 6:
                    dismissProgress();
                    startMilesEdit.setText(String.format(Locale.ENGLISH, "%.4f", new Object[]{(Double) msg.obj}));
                    break;
                case 8:
                    List lstSection = (List) msg.obj;
                    verticalProAdapter.setVerticalPros(lstSection);
                    sectionListView.scrollTo(0, 0);
                    if (queryTypeSpinner.getSelectedItemPosition() == 3) {
                        includeAllLinesText.setText(String.format(AddEditRoadActivity.this.getString( R.string.public_all_lines), new Object[]{String.valueOf(verticalProAdapter.getCount())}));
                    }

                    dismissProgress();
                    break;
                default:
                    break;
            }

        }
    };

    @SuppressLint("NewApi")
    private void toggleMultiple() {
        includeMultipleCheck.toggle();
        if (includeMultipleCheck.isChecked()) {
            includeMultipleCheck.setText(R.string.public_cancel);
            bottomButtons.setVisibility(View.GONE);
            checkAllInverseDeleteLayout.setVisibility(View.VISIBLE);
            if (queryTypeSpinner.getSelectedItemPosition() == 0) {
                elementAdapter.setEditMode(true);
            } else if (queryTypeSpinner.getSelectedItemPosition() == 1) {
                crossAdapter.setEditMode(true);
            } else if (queryTypeSpinner.getSelectedItemPosition() == 2) {
                stopChainAdapter.setMultiMode(true);
            } else if (queryTypeSpinner.getSelectedItemPosition() == 3) {
                verticalProAdapter.setMultiMode(true);
            } else if (queryTypeSpinner.getSelectedItemPosition() == 4) {
                if (((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter != null) {
                    ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.setMultiSelectMode(true);
                }
            } else if (queryTypeSpinner.getSelectedItemPosition() == 5) {
                if (cgFragments.size() != 0) {
                    if (((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter != null) {
                        ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.setChoiceMode(true);
                    }
                }
            } else if (queryTypeSpinner.getSelectedItemPosition() == 6 && jkFragments.size() != 0 && ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter != null) {
                ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.setChoiceMode(true);
            }
        } else {
            includeMultipleCheck.setText(R.string.public_multiple);
            checkAllInverseDeleteLayout.setVisibility(View.GONE);
            bottomButtons.setVisibility(View.VISIBLE);
            if (queryTypeSpinner.getSelectedItemPosition() == 0) {
                elementAdapter.setEditMode(false);
            } else if (queryTypeSpinner.getSelectedItemPosition() == 1) {
                crossAdapter.setEditMode(false);
            } else if (queryTypeSpinner.getSelectedItemPosition() == 2) {
                stopChainAdapter.setMultiMode(false);
            } else if (queryTypeSpinner.getSelectedItemPosition() == 3) {
                verticalProAdapter.setMultiMode(false);
            } else if (queryTypeSpinner.getSelectedItemPosition() == 4) {
                if (((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter != null) {
                    ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.setMultiSelectMode(false);
                }
            } else if (queryTypeSpinner.getSelectedItemPosition() == 5) {
                if (cgFragments.size() != 0) {
                    if (((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter != null) {
                        ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.setChoiceMode(false);
                    }
                }
            } else if (queryTypeSpinner.getSelectedItemPosition() == 6 && jkFragments.size() != 0 && ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter != null) {
                ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.setChoiceMode(false);
            }
        }

        if (queryTypeSpinner.getSelectedItemPosition() == 0) {
            elementAdapter.notifyDataSetChanged();
        } else if (queryTypeSpinner.getSelectedItemPosition() == 1) {
            crossAdapter.notifyDataSetChanged();
        } else if (queryTypeSpinner.getSelectedItemPosition() == 2) {
            stopChainAdapter.notifyDataSetChanged();
        } else if (queryTypeSpinner.getSelectedItemPosition() == 3) {
            verticalProAdapter.notifyDataSetChanged();
        } else if (queryTypeSpinner.getSelectedItemPosition() == 4) {
            if (((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter != null) {
                ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.notifyDataSetChanged();
            }
        } else if (queryTypeSpinner.getSelectedItemPosition() == 5) {
            if (cgFragments.size() != 0) {
                if (((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter != null) {
                    ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.notifyDataSetChanged();
                }
            }
        } else if (queryTypeSpinner.getSelectedItemPosition() == 6 && jkFragments.size() != 0 && ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter != null) {
            ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.notifyDataSetChanged();
        }

    }

    @Event({ R.id.idBtIncludeCheckAll, R.id.idBtIncludeDelect, R.id.idBtIncludeInverse, R.id.idTvIncludeMultiple, R.id.idBtRoadDatabaseManageAdd, R.id.idBtRoadDatabaseManageMirror, R.id.idBtRoadDatabaseManageReturn, R.id.idBtRoadDatabaseManageDetail, R.id.idBtRoadDatabaseManageSelect })
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.idBtIncludeCheckAll:
                this.selectAllInCurrentList();
                break;
            case R.id.idBtIncludeDelect:
                this.deleteSelectedItems();
                break;
            case R.id.idBtIncludeInverse:
                this.toggleAllSelections();
                break;
            case R.id.idBtRoadDatabaseManageAdd:
                this.launchEditorForSelection();
                break;
            case R.id.idBtRoadDatabaseManageDetail:
                this.openEditorForSelection();
                break;
            case R.id.idBtRoadDatabaseManageMirror:
                this.mirrorCrossSections();
                break;
            case R.id.idBtRoadDatabaseManageReturn:
                this.onBackPressed();
                break;
            case R.id.idBtRoadDatabaseManageSelect:
                this.confirmSelection();
                break;
            case R.id.idTvIncludeMultiple:
                this.toggleMultiple();
                break;
            default:
                break;
        }

    }

    @Override
    protected void init() {
        this.project = this.app.getCurrentProject();
        this.startMilesEdit.setCoordinateType(5);
        this.startMilesEdit.setFormatMode(3);
        this.roadNameEdit.setCoordinateType(5);
        this.roadNameEdit.setFormatMode(3);
        String[] types = this.getResources().getStringArray(R.array.create_roadtype);
        this.queryTypeSpinner.setDatas(types);
        this.queryTypeSpinner.setSelection(0);
        this.queryTypeSpinner.setOnItemSelectedListener(this);
        Intent intent = this.getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("ACTION_BAR_TITLE");
            if (TextUtils.isEmpty(title)) {
                title = this.getString( R.string.title_activity_add_road_text);
            }

            this.getSupportActionBar().setTitle(title);
            if (title.equals(this.getString( R.string.title_activity_add_road_text))) {
                this.roadNameEdit.setText("");
                this.elementScrollView.setScrollViewListener(this);
                this.crossScrollView.setScrollViewListener(this);
                this.stopChainScrollView.setScrollViewListener(this);
                this.sectionScrollView.setScrollViewListener(this);
                ArrayList lstElement = new ArrayList<>();
                ArrayList lstCross = new ArrayList<>();
                ArrayList lstStopChain = new ArrayList<>();
                ArrayList lstSection = new ArrayList<>();
                this.startMilesEdit.setText("0");
                this.elementAdapter = new ElementListAdapter(this, lstElement, this, this.elementListView);
                this.crossAdapter = new CrossListAdapter(this, lstCross, this, this.crossListView);
                this.stopChainAdapter = new StopChainListAdapter(this, lstStopChain, this, this.listView);
                this.verticalProAdapter = new VerticalProListAdapter(this, lstSection, this, this.sectionListView);
                this.elementAdapter.getScrollViews().add(this.elementScrollView);
                this.crossAdapter.getScrollViews().add(this.crossScrollView);
                this.stopChainAdapter.getScrollViews().add(this.stopChainScrollView);
                this.verticalProAdapter.getScrollViews().add(this.sectionScrollView);
                this.elementListView.setAdapter(this.elementAdapter);
                this.crossListView.setAdapter(this.crossAdapter);
                this.listView.setAdapter(this.stopChainAdapter);
                this.sectionListView.setAdapter(this.verticalProAdapter);
                this.setupCrossSectionPages();
                if (this.queryTypeSpinner.getSelectedItemPosition() == 0) {
                    this.includeAllLinesText.setText(String.format(this.getString( R.string.public_all_lines), new Object[]{String.valueOf(this.elementAdapter.getCount())}));
                } else if (this.queryTypeSpinner.getSelectedItemPosition() == 1) {
                    this.includeAllLinesText.setText(String.format(this.getString( R.string.public_all_lines), new Object[]{String.valueOf(this.crossAdapter.getCount())}));
                } else if (this.queryTypeSpinner.getSelectedItemPosition() == 2) {
                    this.includeAllLinesText.setText(String.format(this.getString( R.string.public_all_lines), new Object[]{String.valueOf(this.stopChainAdapter.getCount())}));
                } else if (this.queryTypeSpinner.getSelectedItemPosition() == 3) {
                    this.includeAllLinesText.setText(String.format(this.getString( R.string.public_all_lines), new Object[]{String.valueOf(this.verticalProAdapter.getCount())}));
                } else if (this.queryTypeSpinner.getSelectedItemPosition() == 4) {
                    int currenttab = this.crossSectionTabLayout.getSelectedTabPosition();
                    this.includeAllLinesText.setText(String.format(this.getString( R.string.public_all_lines), new Object[]{String.valueOf(((CrossSectionFragment) this.crossSectionFragments.get(currenttab)).adapter.getCount())}));
                }
            } else if (title.equals(this.getString( R.string.title_activity_edit_detail_road_text))) {
                String roadName = intent.getStringExtra("ROAD_NAME");
                ArrayList elementList = new ArrayList<>();
                ArrayList pointList = new ArrayList<>();
                ArrayList stopChainList = new ArrayList<>();
                ArrayList sectionList = new ArrayList<>();
                this.roadNameEdit.setText(roadName);
                this.roadNameEdit.setEnabled(false);
                this.roadNameEdit.setFocusable(false);
                this.elementScrollView.setScrollViewListener(this);
                this.crossScrollView.setScrollViewListener(this);
                this.stopChainScrollView.setScrollViewListener(this);
                this.sectionScrollView.setScrollViewListener(this);
                this.app.getCurrentProject();
                this.showProgress(this.getString(R.string.public_tips_layers_loading));
                this.elementAdapter = new ElementListAdapter(this, elementList, this, this.elementListView);
                this.crossAdapter = new CrossListAdapter(this, pointList, this, this.crossListView);
                this.stopChainAdapter = new StopChainListAdapter(this, stopChainList, this, this.listView);
                this.verticalProAdapter = new VerticalProListAdapter(this, sectionList, this, this.sectionListView);
                this.elementAdapter.getScrollViews().add(this.elementScrollView);
                this.crossAdapter.getScrollViews().add(this.crossScrollView);
                this.stopChainAdapter.getScrollViews().add(this.stopChainScrollView);
                this.verticalProAdapter.getScrollViews().add(this.sectionScrollView);
                this.elementListView.setAdapter(this.elementAdapter);
                this.crossListView.setAdapter(this.crossAdapter);
                this.listView.setAdapter(this.stopChainAdapter);
                this.sectionListView.setAdapter(this.verticalProAdapter);
                this.setupCrossSectionPages();
                ArrayList crossSectionList = (ArrayList) ((CrossSectionFragment) this.crossSectionFragments.get(0)).crossSections;
                ArrayList tygsList = (ArrayList) ((CrossSectionFragment) this.crossSectionFragments.get(1)).crossSections;
                if (intent != null) {
                    intent.getStringExtra("ROAD_NAME");
                    if (!this.loadStarted) {
                        x.task().run(new Runnable() {
                            @Override
                            public void run() {
                                cgList.clear();
                                csJkList.clear();
                                String path = TBDUtils.getExternalStorageDirectory(null) + "/GarrobexSurvey/Road/" + roadName + ".trd";
                                TrdUtils.getTRDFromFile(path, elementList, pointList, stopChainList, sectionList, crossSectionList, tygsList, cgList, csJkList, lastMiles);
                                if (pointList.size() > 0) {
                                    AddEditRoadActivity.this.sendCodeMessage(1);
                                } else if (elementList.size() > 0) {
                                    AddEditRoadActivity.this.sendCodeMessage(0);
                                } else if (sectionList.size() > 0) {
                                    AddEditRoadActivity.this.sendCodeMessage(3);
                                } else if (stopChainList.size() > 0) {
                                    AddEditRoadActivity.this.sendCodeMessage(2);
                                } else if (crossSectionList.size() > 0 || tygsList.size() > 0) {
                                    AddEditRoadActivity.this.sendCodeMessage(4);
                                }

                                AddEditRoadActivity.this.sendValue(AddEditRoadActivity.this.lastMiles[0]);
                            }
                        });
                    }
                }
            }
        }

    }

}
