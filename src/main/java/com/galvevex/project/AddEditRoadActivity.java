package com.galvevex.project;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.adapter.PageFragmentAdapter;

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
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.TBDUtils;
import com.garrobex.utils.TrdUtils;
import com.garrobex.utils.TrdUtils.TRDCSCG;
import com.garrobex.utils.TrdUtils.TRDCSJK;
import com.garrobex.utils.TrdUtils.TRDCross;
import com.garrobex.utils.TrdUtils.TRDCrossSection;
import com.garrobex.utils.TrdUtils.TRDElement;
import com.garrobex.utils.TrdUtils.TRDStopChain;
import com.garrobex.utils.TrdUtils.TRDVerticalPro;
import com.google.android.material.tabs.TabLayout;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 新建编辑道路
 */
@ContentView(R.layout.layout_activity_add_edit_road)
public class AddEditRoadActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, ScrollViewListener {
    /**
     * Row holder for the stop-chain list layout, used only by StopChainListAdapter. The
     * constructor fills the annotated fields from the row's root view, so the layout must contain
     * every id listed here or the matching field stays unset.
     */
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

    /**
     * Header scroll view of the vertical list. init registers it as the first scroll view of
     * verticalProAdapter, so new rows copy its horizontal offset and onScrollChanged moves it
     * together with the rows.
     */
    @ViewInject(R.id.idCHScrollViewListItemSXQVP) CHScrollView sectionScrollView;
    /**
     * List bound to verticalProAdapter in init; the handler resets its scroll position to the top
     * when code 8 delivers a new list.
     */
    @ViewInject(R.id.idListViewSQXDatabaseManage) ListView sectionListView;
    /**
     * Shown only while spinner position 4 (cross sections) is selected; onItemSelected hides it
     * for every other position.
     */
    @ViewInject(R.id.idBtRoadDatabaseManageMirror)
    Button idBtRoadDatabaseManageMirror;
    /**
     * The four head/body layout pairs below are switched by onItemSelected so that at most one
     * pair is visible at a time, for spinner positions 0 to 3.
     */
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
    /**
     * The single progress dialog. showProgress dismisses any earlier one before replacing this
     * reference, and dismissProgress checks for null, so handler codes can close it whether or not
     * it was shown.
     */
    private ProgressDialog progressDialog6;
    /**
     * The four list adapters are created only in init. Until then they are null, so the handler,
     * onItemSelected and onActivityResult all assume init has run with one of the two recognised
     * titles.
     */
    private ElementListAdapter elementAdapter;
    private CrossListAdapter crossAdapter;
    private StopChainListAdapter stopChainAdapter;
    private VerticalProListAdapter verticalProAdapter;
    /**
     * Road name field. Its text is the file name for loading and the name handed to savePXQ and
     * deleteTZDFile, so every save uses whatever the field holds at that moment.
     */
    @ViewInject(R.id.idEtAddEditRoadName) EditTextWithDel roadNameEdit;
    /**
     * Start mileage field, read back with Double.valueOf in many places; most readers fall back to
     * 0 when parsing fails. Handler code 6 writes it with four decimals and a '.' separator.
     */
    @ViewInject(R.id.idEtAddEditStartMiles) EditTextWithDel startMilesEdit;
    /**
     * Spinner whose position selects the data set almost every method works on: 0 elements, 1
     * crosses, 2 stop chains, 3 vertical entries, 4 cross sections, 5 CG pages, 6 JK pages. Its
     * entries come from the create_roadtype array, whose order must match this numbering.
     */
    @ViewInject(R.id.idSpinnerViewQueryType) SpinnerView queryTypeSpinner;
    /**
     * Current project taken from the app in init; only used as the first argument of
     * TrdUtils.deleteTZDFile.
     */
    private Project project;
    /**
     * Tab strip for the two cross-section pages. getSelectedTabPosition on it is used as the index
     * into crossSectionFragments, so 0 means the left page and 1 the right.
     */
    @ViewInject(R.id.idTabLayoutCrossSection) TabLayout crossSectionTabLayout;
    @ViewInject(R.id.idViewPagerCrossSection) ViewPager crossSectionPager;
    /**
     * CG tab strip; its selected position indexes cgFragments. It has no tabs when no cross
     * sections exist, and launchEditorForSelection treats a position below 0 as that case.
     */
    @ViewInject(R.id.idTabLayoutCG) TabLayout cgTabLayout;
    @ViewInject(R.id.idViewPagerCG) ViewPager cgPager;
    /**
     * JK tab strip; its selected position indexes jkFragments, in the same way as the CG strip.
     */
    @ViewInject(R.id.idTabLayoutJK) TabLayout jkTabLayout;
    @ViewInject(R.id.idViewPagerJK)
    ViewPager jkPage;
    @ViewInject(R.id.idLlTab)
    LinearLayout crossSectionTabPage;
    @ViewInject(R.id.idLlTabCG)
    LinearLayout cgTabPage;
    @ViewInject(R.id.idLlTabJK)
    LinearLayout jkTabPage;
    /**
     * Shared row-count label. Every list, and every cross-section, CG and JK page (through
     * lineCountView or countView), writes into it, so the text reflects whichever list updated it
     * last.
     */
    @ViewInject(R.id.idTvIncludeAllLines) TextView includeAllLinesText;
    /**
     * Its checked state is the activity's multi-select flag: toggleMultiple flips it, and
     * onItemSelected calls toggleMultiple only when it is checked.
     */
    @ViewInject(R.id.idTvIncludeMultiple)
    CheckedTextView includeMultipleCheckedView;
    /**
     * Add/detail/select/return buttons; hidden while multi-select is on and replaced by the
     * check-all/inverse/delete bar.
     */
    @ViewInject(R.id.idLlRoadDatabaseManageBottomButtons) LinearLayout bottomButtons;
    @ViewInject(R.id.idLayout_include_CheckAll_Inverse_Delete) LinearLayout checkAllInverseDeleteLayout;
    @ViewInject(R.id.idCHScrollViewListItemPXQElement) CHScrollView elementScrollView;
    @ViewInject(R.id.idListViewPQXElementDatabaseManage) ListView elementListView;
    @ViewInject(R.id.idCHScrollViewListItemPXQCross) CHScrollView crossScrollView;
    @ViewInject(R.id.idListViewPQXCrossDatabaseManage) ListView crossListView;
    @ViewInject(R.id.idCHScrollViewListItemPXQStopChain) CHScrollView stopChainScrollView;
    @ViewInject(R.id.idListViewPQXSCDatabaseManage) ListView listView;
    /**
     * Single-element array so TrdUtils.getTRDFromFile can write the stored start mileage into it.
     * Afterwards it holds the start mileage of the last successful save, which onPause compares
     * against the field.
     */
    double[] lastMiles = new double[1];
    /**
     * Every CG entry across all pages. Entries are tied to a section by iBelongType and to a side
     * by iTurn; onItemSelected copies them into pages, and the add, edit and delete paths rebuild
     * this list from the pages before saving.
     */
    ArrayList<TrdUtils.TRDCSCG> cgList = new ArrayList<>();
    /**
     * Every JK entry across all pages, kept in the same way as cgList and renumbered with it
     * whenever sections are inserted, deleted or mirrored.
     */
    ArrayList<TrdUtils.TRDCSJK> csJkList = new ArrayList<>();
    /**
     * Checked in init before the file load starts; it is only read in this class.
     */
    private boolean loadStarted = false;
    /**
     * After setupCrossSectionPages it holds exactly two pages, index 0 for the left side and 1 for
     * the right. Many methods index 0 and 1 directly, so that setup must run before any of them.
     */
    private List<Fragment> crossSectionFragments = new ArrayList<>();
    /**
     * One page per cross section, rebuilt by setupCGPages each time spinner position 5 is chosen.
     * It is empty when there are no sections, which is why callers check its size before indexing.
     */
    private List<Fragment> cgFragments = new ArrayList<>();
    /**
     * One page per cross section, rebuilt by setupJkPages each time spinner position 6 is chosen,
     * in the same order as the CG pages.
     */
    private List<Fragment> jkFragments = new ArrayList<>();
    /**
     * Receives the results the loader and the send* helpers post. It is created in a field
     * initializer, so it is bound to the looper of the thread that builds the activity, and its
     * cases touch views directly. Codes: 1 elements, 2 duplicate-name toast, 3 crosses, 4 stop
     * chains, 5 spinner index, 6 start mileage, 8 vertical entries.
     */
    @SuppressLint({"HandlerLeak"})
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 1 replaces the element adapter's list, which also resets every check flag
                // to false and redraws the rows.
                case 1:
                    List lstElement = (List) msg.obj;
                    elementAdapter.setElements(lstElement);
                    elementScrollView.scrollTo(0, 0);
                    // The count label is shared by all lists, so it is rewritten only when the
                    // spinner still shows elements; otherwise another list's count would overwrite
                    // the visible one.
                    if (queryTypeSpinner.getSelectedItemPosition() == 0) {
                        includeAllLinesText.setText(String.format(AddEditRoadActivity.this.getString( R.string.public_all_lines), new Object[]{String.valueOf(elementAdapter.getCount())}));
                    }

                    // Each list delivery closes the loading dialog, so whichever message arrives
                    // first after a load ends the wait.
                    dismissProgress();
                    break;
                // Code 2 only shows the duplicate-name toast and closes the loading dialog; no
                // list changes.
                case 2:
                    Toast.makeText(AddEditRoadActivity.this, R.string.workstation_hint_ModeName_Repeate, Toast.LENGTH_SHORT).show();
                    dismissProgress();
                    break;
                // Code 3 swaps in a new cross list and resets the cross check flags; the label is
                // updated only for spinner position 1.
                case 3:
                    List lstCross = (List) msg.obj;
                    crossAdapter.setCrosses(lstCross);
                    crossListView.scrollTo(0, 0);
                    if (queryTypeSpinner.getSelectedItemPosition() == 1) {
                        includeAllLinesText.setText(String.format(AddEditRoadActivity.this.getString( R.string.public_all_lines), new Object[]{String.valueOf(crossAdapter.getCount())}));
                    }

                    dismissProgress();
                    break;
                // Code 4 delivers stop chains; its label update is tied to spinner position 2.
                case 4:
                    List list = (List) msg.obj;
                    stopChainAdapter.setStopChains(list);
                    crossListView.scrollTo(0, 0);
                    if (queryTypeSpinner.getSelectedItemPosition() == 2) {
                        includeAllLinesText.setText(String.format(AddEditRoadActivity.this.getString( R.string.public_all_lines), new Object[]{String.valueOf(stopChainAdapter.getCount())}));
                    }

                    dismissProgress();
                    break;
                // Code 5 carries a boxed Integer and moves the spinner to that position; the
                // loader in init uses it to open on the first non-empty data set.
                case 5:
                    Integer index = (Integer) msg.obj;
                    queryTypeSpinner.setSelection(index);
                    break;
                // Code 6 carries a boxed Double. The English locale forces a '.' decimal
                // separator, which the Double.valueOf readers elsewhere need; for example 1234.5
                // becomes "1234.5000".
                case 6:
                    dismissProgress();
                    startMilesEdit.setText(String.format(Locale.ENGLISH, "%.4f", new Object[]{(Double) msg.obj}));
                    break;
                // Code 8 delivers vertical entries; its label update is tied to spinner position
                // 3.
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

    /**
     * Switches multi-select on or off for the list shown at the current spinner position only. The
     * checked view's state decides the direction, the bottom button bar and the
     * check/inverse/delete bar trade visibility, and the matching adapter's edit or multi mode is
     * set. Adapters of other positions keep their mode, so callers must run this while the spinner
     * still points at the list they mean.
     */
    @SuppressLint("NewApi")
    private void toggleMultiple() {
        includeMultipleCheckedView.toggle();
        // Checked after the toggle means multi-select has just been turned on, so the view's text
        // changes to cancel.
        if (includeMultipleCheckedView.isChecked()) {
            includeMultipleCheckedView.setText(R.string.public_cancel);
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
                // Cross-section pages are always present, but their adapter can be null, so mode
                // changes are skipped until the page has one.
                if (((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter != null) {
                    ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.setMultiSelectMode(true);
                }
            } else if (queryTypeSpinner.getSelectedItemPosition() == 5) {
                // CG and JK pages exist only when cross sections exist; the size check avoids
                // indexing an empty page list.
                if (cgFragments.size() != 0) {
                    if (((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter != null) {
                        ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.setChoiceMode(true);
                    }
                }
            } else if (queryTypeSpinner.getSelectedItemPosition() == 6 && jkFragments.size() != 0 && ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter != null) {
                ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.setChoiceMode(true);
            }
        } else {
            // Turning multi-select off restores the normal text and button bar and clears edit or
            // multi mode on the current adapter.
            includeMultipleCheckedView.setText(R.string.public_multiple);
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

        // Redraws the current list so every row's checkbox visibility follows the new mode; the
        // adapters only show checkboxes in edit or multi mode.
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
        // Check-all, delete and inverse act on the list chosen by the spinner; add, detail and
        // mirror start editors or copy sections; return goes through onBackPressed; select hands
        // the road name back to the caller.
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

    /**
     * Sets up the screen from the Intent's ACTION_BAR_TITLE. The add-road title gives empty lists
     * and a start mileage of "0"; the edit-detail title locks the name and loads the road's file.
     * Any other title sets the action bar text but creates no adapters and no cross-section pages.
     */
    @Override
    protected void init() {
        this.project = this.app.getCurrentProject();
        this.startMilesEdit.setCoordinateType(5);
        this.startMilesEdit.setFormatMode(3);
        this.roadNameEdit.setCoordinateType(5);
        this.roadNameEdit.setFormatMode(3);
        // The spinner is filled from create_roadtype and starts on position 0, so elements are
        // shown first unless the loader later sends code 5.
        String[] types = this.getResources().getStringArray(R.array.create_roadtype);
        this.queryTypeSpinner.setDatas(types);
        this.queryTypeSpinner.setSelection(0);
        this.queryTypeSpinner.setOnItemSelectedListener(this);
        Intent intent = this.getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("ACTION_BAR_TITLE");
            // A missing or empty title falls back to the add-road title, so the add branch runs by
            // default.
            if (TextUtils.isEmpty(title)) {
                title = this.getString( R.string.title_activity_add_road_text);
            }

            this.getSupportActionBar().setTitle(title);
            // The title is compared with the string resources, so a caller must pass exactly one
            // of those strings to get either branch.
            if (title.equals(this.getString( R.string.title_activity_add_road_text))) {
                this.roadNameEdit.setText("");
                // Each list's header scroll view reports to this activity, which then scrolls
                // every registered row of the current list to the same offset in onScrollChanged.
                this.elementScrollView.setScrollViewListener(this);
                this.crossScrollView.setScrollViewListener(this);
                this.stopChainScrollView.setScrollViewListener(this);
                this.sectionScrollView.setScrollViewListener(this);
                ArrayList lstElement = new ArrayList<>();
                ArrayList lstCross = new ArrayList<>();
                ArrayList lstStopChain = new ArrayList<>();
                ArrayList lstSection = new ArrayList<>();
                // A new road starts at mileage "0"; onPause compares this value with lastMiles[0],
                // also 0 at start, so no save happens until the field changes.
                this.startMilesEdit.setText("0");
                this.elementAdapter = new ElementListAdapter(this, lstElement, this, this.elementListView);
                this.crossAdapter = new CrossListAdapter(this, lstCross, this, this.crossListView);
                this.stopChainAdapter = new StopChainListAdapter(this, lstStopChain, this, this.listView);
                this.verticalProAdapter = new VerticalProListAdapter(this, lstSection, this, this.sectionListView);
                // The header scroll view is registered first. bindScrollView and addScrollView
                // register a new row only when something is already in the list, and copy the last
                // registered view's offset to it.
                this.elementAdapter.getScrollViews().add(this.elementScrollView);
                this.crossAdapter.getScrollViews().add(this.crossScrollView);
                this.stopChainAdapter.getScrollViews().add(this.stopChainScrollView);
                this.verticalProAdapter.getScrollViews().add(this.sectionScrollView);
                this.elementListView.setAdapter(this.elementAdapter);
                this.crossListView.setAdapter(this.crossAdapter);
                this.listView.setAdapter(this.stopChainAdapter);
                this.sectionListView.setAdapter(this.verticalProAdapter);
                // Creates the two cross-section pages; code below and most other methods index
                // crossSectionFragments at 0 and 1, so this has to come before them.
                this.setupCrossSectionPages();
                // Sets the count label for the starting spinner position; because init selects
                // position 0 just above, the element count, 0 for a new road, is what normally
                // shows.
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
                // The name is both the file name read below and the name used for every later
                // save, so it is made read-only in edit mode.
                this.roadNameEdit.setEnabled(false);
                this.roadNameEdit.setFocusable(false);
                this.elementScrollView.setScrollViewListener(this);
                this.crossScrollView.setScrollViewListener(this);
                this.stopChainScrollView.setScrollViewListener(this);
                this.sectionScrollView.setScrollViewListener(this);
                this.app.getCurrentProject();
                // Shown before the load starts; handler code 6, sent at the end of every load,
                // closes it even when the file held nothing.
                this.showProgress(this.getString(R.string.public_tips_layers_loading));
                // The adapters receive the still-empty lists that the loader fills in place, so
                // the loaded records show up in the adapters without passing the lists again.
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
                // The two pages' section lists are handed to the loader directly; the size checks
                // after loading rely on getTRDFromFile filling these and the adapter lists in
                // place.
                ArrayList crossSectionList = (ArrayList) ((CrossSectionFragment) this.crossSectionFragments.get(0)).crossSections;
                ArrayList tygsList = (ArrayList) ((CrossSectionFragment) this.crossSectionFragments.get(1)).crossSections;
                if (intent != null) {
                    intent.getStringExtra("ROAD_NAME");
                    if (!this.loadStarted) {
                        // The Runnable reads the file and reports only through sendCodeMessage and
                        // sendValue, both of which post to messageHandler rather than touching
                        // views.
                        x.task().run(new Runnable() {
                            @Override
                            public void run() {
                                // CG and JK lists are cleared first so a repeated load does not
                                // append the same entries twice.
                                cgList.clear();
                                csJkList.clear();
                                // Path is the external storage root, a fixed GarrobexSurvey/Road
                                // folder, the road name and a ".trd" suffix; this is why
                                // launchEditorForSelection rejects names containing file-path
                                // characters.
                                String path = TBDUtils.getExternalStorageDirectory(null) + "/GarrobexSurvey/Road/" + roadName + ".trd";
                                TrdUtils.getTRDFromFile(path, elementList, pointList, stopChainList, sectionList, crossSectionList, tygsList, cgList, csJkList, lastMiles);
                                // Picks the first spinner position to show, preferring crosses,
                                // then elements, vertical entries, stop chains and cross sections.
                                // A file with both elements and crosses opens on position 1; a
                                // file with none of these sends no code and leaves position 0.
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

                                // Sends the start mileage the loader stored in lastMiles[0]; the
                                // handler writes it to the field and closes the loading dialog.
                                AddEditRoadActivity.this.sendValue(AddEditRoadActivity.this.lastMiles[0]);
                            }
                        });
                    }
                }
            }
        }

    }

    // Select: hands the road being edited back to the caller and closes the editor.
    private void confirmSelection() {
        Intent result = new Intent();
        // Returns whatever the name field holds under SELECT_ROAD, whether or not anything has
        // been saved under that name.
        result.putExtra("SELECT_ROAD", roadNameEdit.getText().toString());
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Merges the object a child editor returns into the right list and saves the whole road.
     * Nothing happens unless resultCode is RESULT_OK. Add cases number the new record as list size
     * plus 1; edit cases replace the item at iID - 1, which relies on iID being the 1-based list
     * position that deleteSelected renumbering keeps. lastMiles moves to the parsed start mileage
     * only when savePXQ returns 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            //桩号
            double startMiles = 0.00d;
            try {
                startMiles = Double.valueOf(startMilesEdit.getText().toString());
            } catch (Exception ex) {

            }

            // Request codes pair with the launchers: 2177/2178 cross add/edit, 2179/2180 element,
            // 2181/2182 stop chain, 2183/2184 vertical entry, 2185/2192 cross section, 2193/2194
            // CG, 2195/2196 JK.
            switch (requestCode) {
                case 2177: {
                    // Editors return their record under the record class's name as the extra key.
                    TrdUtils.TRDCross tmpCross = (TrdUtils.TRDCross) data.getSerializableExtra(TrdUtils.TRDCross.class.getName());

                    // The new cross is appended with the next 1-based id; with 4 crosses it gets
                    // iID 5 and sits at index 4.
                    tmpCross.iID = crossAdapter.getItems().size() + 1;
                    crossAdapter.getItems().add(tmpCross);

                    // recalPXQ runs over the four main lists after the change; only a result of 0
                    // leads to the save.
                    int res = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res == 0) {
                        ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                        ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;

                        // In the cross and element cases the TZD file for this road is deleted
                        // before the new save.
                        TrdUtils.deleteTZDFile(project, roadNameEdit.getText().toString());
                        int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                        if (r1 == 0) {
                            // Keeps one check flag per cross after the append; the handler's
                            // setCrosses then rebuilds all flags as false anyway.
                            crossAdapter.getCheckedStates().add(false);
                            lastMiles[0] = startMiles;
                            sendCrosses(crossAdapter.getItems());
                        }
                    }
                    break;
                }

                case 2178: {
                    TrdUtils.TRDCross tmp2 = (TrdUtils.TRDCross) data.getSerializableExtra(TrdUtils.TRDCross.class.getName());

                    // The edited cross replaces the one at its own position; iID 3 lands at index
                    // 2.
                    crossAdapter.getItems().set(tmp2.iID - 1, tmp2);

                    int res = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res == 0) {
                        ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                        ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;
                        int r1 = 0;

                        TrdUtils.deleteTZDFile(project, roadNameEdit.getText().toString());
                        r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                        if (r1 == 0) {
                            lastMiles[0] = startMiles;
                            sendCrosses(crossAdapter.getItems());
                        }
                    }
                    break;
                }

                case 2179: {
                    // Adding an element always empties the cross list first, matching the
                    // confirmation in launchEditorForSelection that warns existing crosses will be
                    // deleted.
                    crossAdapter.getItems().clear();
                    TrdUtils.TRDElement tmpElement = (TrdUtils.TRDElement) data.getSerializableExtra(TrdUtils.TRDElement.class.getName());

                    // New element gets the next 1-based id, like new crosses.
                    tmpElement.iID = elementAdapter.getItems().size() + 1;
                    elementAdapter.getItems().add(tmpElement);

                    int res = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res == 0) {
                        ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                        ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;

                        TrdUtils.deleteTZDFile(project, roadNameEdit.getText().toString());
                        int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                        if (r1 == 0) {
                            lastMiles[0] = startMiles;
                            // The flag is added before sendElements posts the list; the handler
                            // rebuilds the flags from the list size in any case.
                            elementAdapter.getCheckedStates().add(false);
                            sendElements(elementAdapter.getItems());
                        }
                    }
                    break;
                }

                case 2180: {
                    TrdUtils.TRDElement tmpElement2 = (TrdUtils.TRDElement) data.getSerializableExtra(TrdUtils.TRDElement.class.getName());

                    // The edited element replaces the item at iID - 1. The cross list is not
                    // cleared here; openEditorForSelection clears it after its own confirmation
                    // when crosses exist.
                    elementAdapter.getItems().set(tmpElement2.iID - 1, tmpElement2);

                    int res = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res == 0) {
                        ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                        ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;

                        TrdUtils.deleteTZDFile(project, roadNameEdit.getText().toString());
                        int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                        if (r1 == 0) {
                            lastMiles[0] = startMiles;
                            sendElements(elementAdapter.getItems());
                        }
                    }
                    break;
                }

                case 2185: {
                    // A new cross section goes onto the page of the currently selected tab with
                    // the next 1-based id on that page.
                    TrdUtils.TRDCrossSection tmpCrossSection = (TrdUtils.TRDCrossSection) data.getSerializableExtra(TrdUtils.TRDCrossSection.class.getName());

                    tmpCrossSection.iID = ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getItems().size() + 1;
                    ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getItems().add(tmpCrossSection);

                    ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                    ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;

                    // Boundary index in the combined numbering, where left sections come first.
                    // With 3 left sections on the left tab, pos is 2; on the right tab with 3 left
                    // and 2 right, pos is 2 + 2 = 4.
                    int pos = cscs1.size() - 1;
                    if (crossSectionTabLayout.getSelectedTabPosition() == 1) {
                        pos += cscs2.size();
                    }

                    // Items belonging to sections at or after the insert position move up by one
                    for (TrdUtils.TRDCSCG csg : cgList) {
                        // Only entries whose iTurn equals the selected tab are shifted, so entries
                        // of the other side keep their numbers.
                        if (crossSectionTabLayout.getSelectedTabPosition() == csg.iTurn) {
                            if (csg.iBelongType >= pos) {
                                csg.iBelongType++;
                            }
                        }
                    }

                    // Same shift applied to the JK entries.
                    for (TrdUtils.TRDCSJK csjk : csJkList) {
                        if (crossSectionTabLayout.getSelectedTabPosition() == csjk.iTurn) {
                            if (csjk.iBelongType >= pos) {
                                csjk.iBelongType++;
                            }
                        }
                    }


                    // As in the other cases, the save runs only when recalPXQ returns 0; unlike
                    // the cross and element cases, no deleteTZDFile call precedes it.
                    int res2 = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res2 == 0) {
                        int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                        if (r1 == 0) {
                            ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getCheckedStates().add(false);
                            lastMiles[0] = startMiles;
                            ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).showCrossSections(((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getItems());
                        }
                    }
                    break;
                }

                case 2192: {
                    // The edited section replaces the item at iID - 1 on the currently selected
                    // page.
                    TrdUtils.TRDCrossSection tmpCrossSection2 = (TrdUtils.TRDCrossSection) data.getSerializableExtra(TrdUtils.TRDCrossSection.class.getName());

                    ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getItems().set(tmpCrossSection2.iID - 1, tmpCrossSection2);

                    int res2 = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res2 == 0) {
                        ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                        ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;
                        int r1 = 0;

                        r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                        if (r1 == 0) {
                            lastMiles[0] = startMiles;
                            ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).showCrossSections(((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getItems());
                        }
                    }
                    break;
                }

                case 2183: {
                    TrdUtils.TRDVerticalPro tmpVerticalPro = (TrdUtils.TRDVerticalPro) data.getSerializableExtra(TrdUtils.TRDVerticalPro.class.getName());

                    // New vertical entries get the next 1-based id, and their distance, entered as
                    // display mileage, is turned into a stored value through
                    // getRealMilesFromDisplay using the start mileage, the record's bFake flag and
                    // the stop chains. openEditorForSelection does the reverse with
                    // getDisplayMilesFromReal.
                    tmpVerticalPro.iID = verticalProAdapter.getItems().size() + 1;
                    tmpVerticalPro.fDistance = TrdUtils.getRealMilesFromDisplay(
                            tmpVerticalPro.fDistance, startMiles
                            , tmpVerticalPro.bFake, (ArrayList) stopChainAdapter.getItems());

                    verticalProAdapter.getItems().add(tmpVerticalPro);

                    int res = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res == 0) {
                        ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                        ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;
                        int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                        if (r1 == 0) {
                            verticalProAdapter.getCheckedStates().add(false);
                            lastMiles[0] = startMiles;
                            sendVerticalPros(verticalProAdapter.getItems());
                        }
                    }
                    break;
                }

                case 2184: {
                    TrdUtils.TRDVerticalPro tmpVerticalPro2 = (TrdUtils.TRDVerticalPro) data.getSerializableExtra(TrdUtils.TRDVerticalPro.class.getName());

                    // The edited distance is converted the same way before the record replaces the
                    // one at iID - 1.
                    tmpVerticalPro2.fDistance = TrdUtils.getRealMilesFromDisplay(
                            tmpVerticalPro2.fDistance, startMiles
                            , tmpVerticalPro2.bFake, (ArrayList) stopChainAdapter.getItems());

                    verticalProAdapter.getItems().set(tmpVerticalPro2.iID - 1, tmpVerticalPro2);

                    int res = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res == 0) {
                        ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                        ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;
                        int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                        if (r1 == 0) {
                            lastMiles[0] = startMiles;
                            sendVerticalPros(verticalProAdapter.getItems());
                        }
                    }
                    break;
                }

                case 2181: {
                    // Stop-chain changes skip recalPXQ and deleteTZDFile and go straight to
                    // savePXQ.
                    TrdUtils.TRDStopChain tmpStopChain = (TrdUtils.TRDStopChain) data.getSerializableExtra(TrdUtils.TRDStopChain.class.getName());

                    tmpStopChain.iID = stopChainAdapter.getItems().size() + 1;
                    stopChainAdapter.getItems().add(tmpStopChain);

                    ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                    ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;
                    int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                            (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                            (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                    if (r1 == 0) {
                        lastMiles[0] = startMiles;
                        stopChainAdapter.getCheckedStates().add(false);
                        sendStopChainMessage(stopChainAdapter.getItems());
                    }
                    break;
                }

                case 2182: {
                    TrdUtils.TRDStopChain tmpStopChain2 = (TrdUtils.TRDStopChain) data.getSerializableExtra(TrdUtils.TRDStopChain.class.getName());

                    // The edited stop chain replaces the one at iID - 1; the list is saved as it
                    // stands.
                    stopChainAdapter.getItems().set(tmpStopChain2.iID - 1, tmpStopChain2);

                    ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                    ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;
                    int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                            (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                            (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                    if (r1 == 0) {
                        lastMiles[0] = startMiles;
                        sendStopChainMessage(stopChainAdapter.getItems());
                    }
                    break;
                }

                case 2193: {
                    TrdUtils.TRDCSCG cscg1 = (TrdUtils.TRDCSCG) data.getSerializableExtra(TrdUtils.TRDCSCG.class.getName());

                    // The page's distanceUnit and distanceMode are copied into iTurn and
                    // iBelongType, tying the new entry to that page's side and section number;
                    // onItemSelected matches entries to pages by the same iBelongType value.
                    cscg1.iID = ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getItems().size() + 1;
                    cscg1.iTurn = ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).distanceUnit;
                    cscg1.iBelongType = ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).distanceMode;

                    // The entered distance becomes a stored value with the start mileage, bFake
                    // and the stop chains, as for vertical entries.
                    cscg1.fDistance = TrdUtils.getRealMilesFromDisplay(
                            cscg1.fDistance, startMiles
                            , cscg1.bFake, (ArrayList) stopChainAdapter.getItems());

                    ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getItems().add(cscg1);

                    ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                    ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;

                    int res33 = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res33 == 0) {
                        // cgList is rebuilt by joining every page's items in page order and then
                        // replaced, so entries the pages do not hold are no longer saved.
                        ArrayList<TrdUtils.TRDCSCG> tmpCscg = new ArrayList<TrdUtils.TRDCSCG>();
                        for (int i = 0; i < cgFragments.size(); i++) {
                            tmpCscg.addAll(((CSCGFragment) cgFragments.get(i)).items);
                        }

                        cgList = tmpCscg;

                        // The joined list is saved in place of the field's earlier contents.
                        int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, tmpCscg, csJkList, startMiles);

                        if (r1 == 0) {
                            ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getCheckedStates().add(false);
                            lastMiles[0] = startMiles;
                            ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).setItems(((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getItems());
                        }
                    }
                    break;
                }

                case 2194: {
                    // iTurn and iBelongType are reset from the current page, just as in the add
                    // case.
                    TrdUtils.TRDCSCG tmpCSCG = (TrdUtils.TRDCSCG) data.getSerializableExtra(TrdUtils.TRDCSCG.class.getName());
                    tmpCSCG.iTurn = ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).distanceUnit;
                    tmpCSCG.iBelongType = ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).distanceMode;

                    ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getItems().set(tmpCSCG.iID - 1, tmpCSCG);

                    // The conversion runs after the record is stored, but the same object is in
                    // the page list, so the stored item also receives the converted distance.
                    tmpCSCG.fDistance = TrdUtils.getRealMilesFromDisplay(
                            tmpCSCG.fDistance, startMiles
                            , tmpCSCG.bFake, (ArrayList) stopChainAdapter.getItems());

                    int res33 = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res33 == 0) {
                        // CG pages are joined into a fresh cgList before saving, the same as for a
                        // new entry.
                        ArrayList<TrdUtils.TRDCSCG> tmpCscg = new ArrayList<TrdUtils.TRDCSCG>();
                        for (int i = 0; i < cgFragments.size(); i++) {
                            tmpCscg.addAll(((CSCGFragment) cgFragments.get(i)).items);
                        }

                        cgList = tmpCscg;

                        ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                        ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;
                        int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                        if (r1 == 0) {
                            lastMiles[0] = startMiles;
                            ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).setItems(((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getItems());
                        }
                    }
                    break;
                }

                case 2195: {
                    TrdUtils.TRDCSJK tmpCSJK = (TrdUtils.TRDCSJK) data.getSerializableExtra(TrdUtils.TRDCSJK.class.getName());

                    // JK entries take iTurn from the page's unitMode and iBelongType from its
                    // decimalPlaces; onItemSelected later matches JK entries to pages by
                    // decimalPlaces.
                    tmpCSJK.iID = ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getItems().size() + 1;
                    tmpCSJK.iTurn = ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).unitMode;
                    tmpCSJK.iBelongType = ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).decimalPlaces;

                    ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getItems().add(tmpCSJK);

                    // The object was already added to the page list, so converting its distance
                    // afterwards still changes the stored item.
                    tmpCSJK.fDistance = TrdUtils.getRealMilesFromDisplay(
                            tmpCSJK.fDistance, startMiles
                            , tmpCSJK.bFake, (ArrayList) stopChainAdapter.getItems());

                    ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                    ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;

                    int res6 = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res6 == 0) {
                        // All JK pages are joined into a new csJkList, which is saved in place of
                        // the old one.
                        ArrayList<TrdUtils.TRDCSJK> tmpCscg = new ArrayList<TrdUtils.TRDCSJK>();
                        for (int i = 0; i < jkFragments.size(); i++) {
                            tmpCscg.addAll(((CSJKFragment) jkFragments.get(i)).items);
                        }

                        csJkList = tmpCscg;

                        int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, tmpCscg, startMiles);

                        if (r1 == 0) {
                            ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getCheckedStates().add(false);
                            lastMiles[0] = startMiles;
                            ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).showItems(((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getItems());
                        }
                    }
                    break;
                }

                case 2196: {
                    // Edited JK entries are tied to the current page and replace the item at iID -
                    // 1 there.
                    TrdUtils.TRDCSJK tmpCSJK2 = (TrdUtils.TRDCSJK) data.getSerializableExtra(TrdUtils.TRDCSJK.class.getName());
                    tmpCSJK2.iTurn = ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).unitMode;
                    tmpCSJK2.iBelongType = ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).decimalPlaces;

                    ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getItems().set(tmpCSJK2.iID - 1, tmpCSJK2);

                    tmpCSJK2.fDistance = TrdUtils.getRealMilesFromDisplay(
                            tmpCSJK2.fDistance, startMiles
                            , tmpCSJK2.bFake, (ArrayList) stopChainAdapter.getItems());

                    int res6 = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res6 == 0) {
                        // The JK pages are joined into csJkList again before the save, as in the
                        // add case.
                        ArrayList<TrdUtils.TRDCSJK> tmpCscg = new ArrayList<TrdUtils.TRDCSJK>();
                        for (int i = 0; i < jkFragments.size(); i++) {
                            tmpCscg.addAll(((CSJKFragment) jkFragments.get(i)).items);
                        }

                        csJkList = tmpCscg;

                        ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                        ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;
                        int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                        if (r1 == 0) {
                            lastMiles[0] = startMiles;
                            ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).showItems(((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getItems());
                        }
                    }

                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Shows the views of the chosen data set and hides the rest. Positions 0 to 3 make their
     * head/body pair visible, post their list through the handler and update the count; position 4
     * shows the cross-section tabs and the mirror button; positions 5 and 6 rebuild their pages
     * from the current sections and refill them from cgList or csJkList. Each branch leaves
     * multi-select if it is on.
     */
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
                    // Posting the adapter's own list back through the handler resets the check
                    // flags and redraws the rows.
                    sendElements(elementAdapter.getItems());
                    includeAllLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(elementAdapter.getCount())));
                    // The spinner has already moved, so toggleMultiple switches the mode of the
                    // adapter for the newly chosen position.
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
                    sendCrosses(crossAdapter.getItems());
                    includeAllLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(crossAdapter.getCount())));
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
                    sendStopChainMessage(stopChainAdapter.getItems());
                    includeAllLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(stopChainAdapter.getCount())));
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
                    sendVerticalPros(verticalProAdapter.getItems());
                    includeAllLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(verticalProAdapter.getCount())));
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
                    ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).updateLineCount();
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
                    // Pages are rebuilt from both cross-section lists on every visit, so new or
                    // deleted sections appear as pages.
                    setupCGPages(((CrossSectionFragment) crossSectionFragments.get(0)).crossSections, ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections);
                    //这里为了刷新显示当前tab总数
                    if (cgTabLayout.getSelectedTabPosition() < cgFragments.size() && cgFragments.size() > 0)
                        ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).updateCount();
                    else
                        includeAllLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(0)));
                    // Each page's item list is cleared and refilled from cgList by matching
                    // iBelongType with the page's distanceMode. With entries numbered 0, 0 and 2
                    // and pages numbered 0, 1 and 2, the first page gets two entries, the second
                    // none and the third one.
                    for (int i = 0; i < cgFragments.size(); i++) {
                        ArrayList<TrdUtils.TRDCSCG> items = (ArrayList<TrdUtils.TRDCSCG>) ((CSCGFragment) cgFragments.get(i)).items;
                        items.clear();
                        for (TrdUtils.TRDCSCG csCG : cgList) {
                            if (csCG.iBelongType == ((CSCGFragment) cgFragments.get(i)).distanceMode) {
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
                    setupJkPages(((CrossSectionFragment) crossSectionFragments.get(0)).crossSections, ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections);
                    // With no JK pages, or a tab index past the end, the label shows 0 instead of
                    // asking a page for its count.
                    if (jkTabLayout.getSelectedTabPosition() < jkFragments.size() && jkFragments.size() > 0)
                        ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).updateLineCount();
                    else
                        includeAllLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(0)));
                    // JK pages are refilled from csJkList by matching iBelongType with each page's
                    // decimalPlaces.
                    for (int i = 0; i < jkFragments.size(); i++) {
                        ArrayList<TrdUtils.TRDCSJK> items = (ArrayList<TrdUtils.TRDCSJK>) ((CSJKFragment) jkFragments.get(i)).items;
                        items.clear();
                        for (TrdUtils.TRDCSJK csJK : csJkList) {
                            if (csJK.iBelongType == ((CSJKFragment) jkFragments.get(i)).decimalPlaces) {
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


    /**
     * Saves the road when the start mileage was changed since the last save, so leaving the screen
     * keeps the new mileage. An unparsable field counts as 0; with lastMiles[0] = 0 and the field
     * at "100", the road is saved and lastMiles[0] becomes 100. No recalPXQ or deleteTZDFile runs
     * here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        double startMiles;
        try {
            startMiles = Double.valueOf(startMilesEdit.getText().toString()).doubleValue();
        } catch (Exception e) {
            startMiles = 0.0;
        }
        if (lastMiles != null && startMiles != lastMiles[0]) {
            lastMiles[0] = startMiles;
            ArrayList<TrdUtils.TRDCrossSection> crossSectionsL = (ArrayList<TrdUtils.TRDCrossSection>) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
            ArrayList<TrdUtils.TRDCrossSection> crossSectionsR = (ArrayList<TrdUtils.TRDCrossSection>) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;
            TrdUtils.savePXQ(roadNameEdit.getText().toString()
                    , (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems()
                    , (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems()
                    , (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems()
                    , (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems()
                    , crossSectionsL
                    , crossSectionsR
                    , cgList
                    , csJkList
                    , startMiles);
        }
    }

    /**
     * Posts the stop-chain list under code 4 for the handler to display.
     */
    private void sendStopChainMessage(List<TrdUtils.TRDStopChain> stopChains) {
        Message message = new Message();
        message.obj = stopChains;
        message.what = 4;
        messageHandler.sendMessage(message);
    }


    /**
     * Creates the two cross-section pages, both writing their counts into the shared label, and
     * binds them to the pager and tab strip. Because the list always holds exactly two pages, the
     * tabs are fixed rather than scrollable.
     */
    private void setupCrossSectionPages() {
        CrossSectionFragment frag1 = new CrossSectionFragment();
        CrossSectionFragment frag2 = new CrossSectionFragment();
        frag1.lineCountView = includeAllLinesText;
        frag2.lineCountView = includeAllLinesText;
        crossSectionFragments.add(frag1);
        crossSectionFragments.add(frag2);

        String[] titles = {getString(R.string.hdm_database_manage_l),
                getString(R.string.hdm_database_manage_r)};
        // Pages are managed through the platform fragment manager, matching the
        // android.app.Fragment page type.
        PageFragmentAdapter adapter = new PageFragmentAdapter(getFragmentManager(), crossSectionFragments);
        adapter.setTitles(titles);
        crossSectionPager.setAdapter(adapter);
        crossSectionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Changing page shows that page's own item count in the shared label.
                if (i == 0) {
                    includeAllLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(((CrossSectionFragment) crossSectionFragments.get(0)).adapter.getCount())));
                } else {
                    includeAllLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(((CrossSectionFragment) crossSectionFragments.get(1)).adapter.getCount())));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The tab strip takes its tabs and titles from the pager adapter, so setTitles must come
        // before this call.
        crossSectionTabLayout.setupWithViewPager(crossSectionPager);
        crossSectionTabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    /**
     * Builds one JK page per cross section: left sections from last to first, then right sections
     * in order. When the pager already has an adapter, that adapter is emptied and refilled;
     * otherwise a new adapter, page listener and tab binding are created, so the listener is only
     * attached once.
     */
    private void setupJkPages(List<TrdUtils.TRDCrossSection> crossListL, List<TrdUtils.TRDCrossSection> crossListR) {
        if (jkPage.getAdapter() != null) {
            PageFragmentAdapter pagerAdapter = (PageFragmentAdapter) jkPage.getAdapter();
            pagerAdapter.clearFragments();
            jkFragments.clear();
            // One title per page, so the array size is the total number of left and right
            // sections.
            String[] titles = new String[crossListL.size() + crossListR.size()];
            int nIndex = 0;
            for (int i = crossListL.size() - 1; i >= 0; i--) {
                CSJKFragment fragment = new CSJKFragment();
                // The last argument is the section's number in the combined numbering; left pages
                // use their own index, so with 3 left sections the pages carry 2, 1 and 0.
                fragment.setDisplayParams(startMilesEdit, (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(), 0, i);
                fragment.lineCountView = includeAllLinesText;
                jkFragments.add(fragment);
                String type;
                // Titles are the left or right prefix plus a type name chosen by iType values 41
                // to 47; any other value adds no type name.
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
                // Right pages take the current page count as their number, which equals the left
                // count plus their position; with 3 left and 2 right sections they get 3 and 4.
                fragment.setDisplayParams(startMilesEdit, (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(), 1, jkFragments.size());
                fragment.lineCountView = includeAllLinesText;
                jkFragments.add(fragment);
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

            // Titles are set before the new page list so the tabs bound earlier show the new
            // names.
            pagerAdapter.setTitles(titles);
            pagerAdapter.setFragments(jkFragments);
        } else {
            String[] titles = new String[crossListL.size() + crossListR.size()];
            int nIndex = 0;
            for (int i = crossListL.size() - 1; i >= 0; i--) {
                CSJKFragment fragment = new CSJKFragment();
                fragment.setDisplayParams(startMilesEdit, (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(), 0, i);
                fragment.lineCountView = includeAllLinesText;
                jkFragments.add(fragment);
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
                fragment.setDisplayParams(startMilesEdit, (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(), 1, jkFragments.size());
                fragment.lineCountView = includeAllLinesText;
                jkFragments.add(fragment);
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

            // First build: the adapter, titles, listener and tab binding are created once; later
            // calls take the branch above.
            PageFragmentAdapter adapter = new PageFragmentAdapter(getFragmentManager(), jkFragments);
            adapter.setTitles(titles);
            jkPage.setAdapter(adapter);
            jkPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // On page change the label shows that JK page's item count.
                    includeAllLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(((CSJKFragment) jkFragments.get(i)).adapter.getCount())));
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            jkTabLayout.setupWithViewPager(jkPage);
            // Scrollable tabs, because the page count grows with the number of sections.
            jkTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    // Validates the road name, then opens the editor for the road object type chosen in the spinner.
    private void launchEditorForSelection(){
        String roadName = roadNameEdit.getText().toString();

        // An empty name stops the add with a toast.
        if(roadName.isEmpty()){
            AndroidUtil.SoundToast(this, R.string.public_tips_road_name_empty);
            return;
        }

        // The name becomes part of a file path, so names containing < > / \ ? * | : or a double
        // quote are rejected.
        if ( roadName.indexOf("<") >= 0 || roadName.indexOf(">") >= 0 ||
                roadName.indexOf("/") >= 0 || roadName.indexOf("\\") >= 0  ||
                roadName.indexOf("?") >= 0 || roadName.indexOf("*") >= 0  ||
                roadName.indexOf("|") >= 0 || roadName.indexOf(":") >= 0  ||
                roadName.indexOf("\"") >= 0  ) {
            AndroidUtil.SoundToast(this,R.string.project_manage_tips_road_name_invalid);
            return;
        }
        // Crosses open the cross editor under request code 2177; the result is merged in
        // onActivityResult.
        if (queryTypeSpinner.getSelectedItemPosition() == 1) {//jd
            Intent eleJdIntent = new Intent(AddEditRoadActivity.this, AddEditRoadJDActivity.class);
            eleJdIntent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_add_road_point));
            startActivityForResult(eleJdIntent, 2177);

        } else if (queryTypeSpinner.getSelectedItemPosition() == 0) {//ele
            // When crosses exist, adding an element needs confirmation because the element path
            // clears the cross list; cancelling leaves everything unchanged.
            if(crossAdapter.getItems().size()>0){
                final Intent eleIntent = new Intent(AddEditRoadActivity.this, AddEditRoadEleActivity.class);
                eleIntent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_add_road_element));
                AlertDialog.Builder builder = new AlertDialog.Builder(AddEditRoadActivity.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.public_tips_delete_crs_data);
                builder.setNegativeButton( R.string.public_cancel, null);
                builder.setPositiveButton( R.string.public_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        crossAdapter.getItems().clear();
                        if (elementAdapter.getItems().size() > 0) {
                            // The current last element is passed under LAST_ELE_OBJ whenever the
                            // element list is not empty.
                            eleIntent.putExtra("LAST_ELE_OBJ", (Serializable) elementAdapter.getItems().get(elementAdapter.getItems().size() - 1));
                        }
                        startActivityForResult(eleIntent, 2179);
                    }
                });
                builder.show();
            }else{
                final Intent lineIntent = new Intent(AddEditRoadActivity.this, AddEditRoadEleActivity.class);
                lineIntent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_add_road_element));
                if (elementAdapter.getItems().size() > 0) {
                    lineIntent.putExtra("LAST_ELE_OBJ", (Serializable) elementAdapter.getItems().get(elementAdapter.getItems().size() - 1));
                }
                startActivityForResult(lineIntent, 2179);
            }

        } else if (queryTypeSpinner.getSelectedItemPosition() == 2) {//stopchain
            Intent stopChainIntent = new Intent(AddEditRoadActivity.this, AddEditRoadStopActivity.class);
            // The stop-chain editor receives the whole stop-chain list under STOP_ALL_OBJ.
            stopChainIntent.putExtra("STOP_ALL_OBJ", (Serializable) stopChainAdapter.getItems());
            stopChainIntent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_add_road_stopchain));
            startActivityForResult(stopChainIntent, 2181);

        } else if (queryTypeSpinner.getSelectedItemPosition() == 3) {//vertical
            Intent sqxIntent = new Intent(AddEditRoadActivity.this, AddEditRoadSQXActivity.class);
            sqxIntent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_add_road_vertical_profile));
            startActivityForResult(sqxIntent, 2183);
        }else if (queryTypeSpinner.getSelectedItemPosition() == 4) {//CS
            // A page holding more than 20 sections blocks further adds with a toast; a page with
            // exactly 20 still allows one more.
            if (((CrossSectionFragment)crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getItems().size() > 20) {
                AndroidUtil.SoundToast(this, R.string.public_tips_over_number);
                return;
            }
            Intent sqxIntent = new Intent(AddEditRoadActivity.this, AddEditRoadCrossSectionActivity.class);
            sqxIntent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_add_road_cs));
            startActivityForResult(sqxIntent, 2185);
        }else if (queryTypeSpinner.getSelectedItemPosition() == 5) {//CSCG
            int id = cgTabLayout.getSelectedTabPosition();
            // getSelectedTabPosition returns -1 when the tab strip has no tabs, which happens here
            // when no cross sections exist.
            if (id < 0 ) {//tab
                AndroidUtil.SoundToast(this, R.string.public_tips_need_hdm);
                return;
            }

            Intent sqxIntent = new Intent(AddEditRoadActivity.this, AddEditRoadCSCGActivity.class);
            sqxIntent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_add_road_cscg));
            // The CG editor receives every entry of the current page under STOP_CSCG.
            sqxIntent.putExtra("STOP_CSCG", (Serializable) ((CSCGFragment)cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getItems());
            startActivityForResult(sqxIntent, 2193);
        }else if (queryTypeSpinner.getSelectedItemPosition() == 6) {//CSJK
            int id = jkTabLayout.getSelectedTabPosition();
            if ( id < 0 ) {//tab
                AndroidUtil.SoundToast(this, R.string.public_tips_need_hdm);
                return;
            }

            Intent sqxIntent = new Intent(AddEditRoadActivity.this, AddEditRoadCSJKActivity.class);
            sqxIntent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_add_road_csjk));
            // The JK editor receives every entry of the current page under CS_CSJK.
            sqxIntent.putExtra("CS_CSJK", (Serializable) ((CSJKFragment)jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getItems());
            startActivityForResult(sqxIntent, 2195);
        }

    }

    // Marks every entry of the list shown for the current spinner selection as checked.
    private void selectAllInCurrentList(){
        // Sets every flag to true in place and hands the same list back before redrawing; an empty
        // or missing flag list does nothing.
        if (queryTypeSpinner.getSelectedItemPosition() == 0) {//ele
            List<Boolean> checked = elementAdapter.getCheckedStates();
            if (checked != null && checked.size() > 0) {
                for (int idx = 0; idx < checked.size(); idx++) {
                    checked.set(idx, true);
                }
                elementAdapter.setCheckedStates(checked);
                elementAdapter.notifyDataSetChanged();
            }
        } else if (queryTypeSpinner.getSelectedItemPosition() == 1) {//jd
            List<Boolean> checked = crossAdapter.getCheckedStates();
            if (checked != null && checked.size() > 0) {
                for (int idx = 0; idx < checked.size(); idx++) {
                    checked.set(idx, true);
                }
                crossAdapter.setCheckedStates(checked);
                crossAdapter.notifyDataSetChanged();
            }
        } else if (queryTypeSpinner.getSelectedItemPosition() == 2) {//stopchain
            List<Boolean> checked = stopChainAdapter.getCheckedStates();
            if (checked != null && checked.size() > 0) {
                for (int idx = 0; idx < checked.size(); idx++) {
                    checked.set(idx, true);
                }
                stopChainAdapter.setCheckedStates(checked);
                stopChainAdapter.notifyDataSetChanged();
            }
        } else if (queryTypeSpinner.getSelectedItemPosition() == 3) {//vertical
            List<Boolean> checked = verticalProAdapter.getCheckedStates();
            if (checked != null && checked.size() > 0) {
                for (int idx = 0; idx < checked.size(); idx++) {
                    checked.set(idx, true);
                }
                verticalProAdapter.setCheckedStates(checked);
                verticalProAdapter.notifyDataSetChanged();
            }
        } else if (queryTypeSpinner.getSelectedItemPosition() == 4) {//CS
            List<Boolean> checked = ((CrossSectionFragment)crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getCheckedStates();
            if (checked != null && checked.size() > 0) {
                for (int idx = 0; idx < checked.size(); idx++) {
                    checked.set(idx, true);
                }
                ((CrossSectionFragment)crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.setCheckedStates(checked);
                ((CrossSectionFragment)crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.notifyDataSetChanged();
            }
        } else if (queryTypeSpinner.getSelectedItemPosition() == 5 && cgFragments.size() != 0) {//CSCG
            List<Boolean> checked = ((CSCGFragment)cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getCheckedStates();
            if (checked != null && checked.size() > 0) {
                for (int idx = 0; idx < checked.size(); idx++) {
                    checked.set(idx, true);
                }
                ((CSCGFragment)cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.setCheckedStates(checked);
                ((CSCGFragment)cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.notifyDataSetChanged();
            }
        } else if (queryTypeSpinner.getSelectedItemPosition() == 6 && jkFragments.size() != 0) {//CSJK
            List<Boolean> checked = ((CSJKFragment)jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getCheckedStates();
            if (checked != null && checked.size() > 0) {
                for (int idx = 0; idx < checked.size(); idx++) {
                    checked.set(idx, true);
                }
                ((CSJKFragment)jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.setCheckedStates(checked);
                ((CSJKFragment)jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 删除选中的数据
     */
    private void deleteSelectedItems() {
        // Each branch collects the checked ids, asks for confirmation, then removes the checked
        // rows, updates the count, leaves multi-select and saves. getCheckedIds returns nothing
        // outside edit or multi mode, so outside multi-select this ends in the "please select"
        // toast.
        if(queryTypeSpinner.getSelectedItemPosition() == 1) {
            List<Integer> selectedItems = crossAdapter.getCheckedIds();
            if(selectedItems != null && selectedItems.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddEditRoadActivity.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.public_tips_delete_select_data);
                builder.setNegativeButton(R.string.public_cancel, null);
                builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // deleteSelected runs before toggleMultiple because it only removes rows
                        // while the adapter is still in edit mode; it also renumbers the remaining
                        // ids from 1.
                        crossAdapter.deleteSelected();
                        includeAllLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(crossAdapter.getCount())));

                        toggleMultiple();
                        // 重计算pxq文件
                        if(TrdUtils.recalPXQ((ArrayList<TRDElement>) elementAdapter.getItems(), (ArrayList<TRDCross>) crossAdapter.getItems(),
                                (ArrayList<TRDStopChain>) stopChainAdapter.getItems(), (ArrayList<TRDVerticalPro>) verticalProAdapter.getItems()) == 0) {
                            TrdUtils.deleteTZDFile(project, roadNameEdit.getText().toString());

                            double startMiles = 0;
                            try { startMiles = Double.valueOf(startMilesEdit.getText().toString()); } catch(Exception e) {}

                            // 保存pxq文件
                            if(TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TRDElement>) elementAdapter.getItems(), (ArrayList<TRDCross>) crossAdapter.getItems(),
                                    (ArrayList<TRDStopChain>) stopChainAdapter.getItems(), (ArrayList<TRDVerticalPro>) verticalProAdapter.getItems(), (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(0)).crossSections,
                                    (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(1)).crossSections, cgList, csJkList, startMiles) == 0) {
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
            // Deleting elements clears the cross list as well, so a second confirmation is asked
            // when crosses exist.
            List<Integer> selectedItems = elementAdapter.getCheckedIds();
            if(selectedItems != null && selectedItems.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddEditRoadActivity.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.public_tips_delete_select_data);
                builder.setNegativeButton(R.string.public_cancel, null);
                builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The inner dialog's OK clears crosses before removing elements;
                        // cancelling it leaves both lists intact.
                        if(crossAdapter.getItems().size() > 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AddEditRoadActivity.this);
                            builder.setTitle(R.string.app_name);
                            builder.setMessage(R.string.public_tips_delete_crs_data);
                            builder.setNegativeButton(R.string.public_cancel, null);
                            builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    crossAdapter.getItems().clear();
                                    elementAdapter.deleteSelected();
                                    includeAllLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(elementAdapter.getCount())));

                                    toggleMultiple();
                                    // 重计算pxq文件
                                    if(TrdUtils.recalPXQ((ArrayList<TRDElement>) elementAdapter.getItems(), (ArrayList<TRDCross>) crossAdapter.getItems(),
                                            (ArrayList<TRDStopChain>) stopChainAdapter.getItems(), (ArrayList<TRDVerticalPro>) verticalProAdapter.getItems()) == 0) {
                                        TrdUtils.deleteTZDFile(project, roadNameEdit.getText().toString());

                                        double startMiles = 0;
                                        try { startMiles = Double.valueOf(startMilesEdit.getText().toString()); } catch(Exception e) {}

                                        // 保存pxq文件
                                        if(TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TRDElement>) elementAdapter.getItems(), (ArrayList<TRDCross>) crossAdapter.getItems(),
                                                (ArrayList<TRDStopChain>) stopChainAdapter.getItems(), (ArrayList<TRDVerticalPro>) verticalProAdapter.getItems(), (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(0)).crossSections,
                                                (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(1)).crossSections, cgList, csJkList, startMiles) == 0) {
                                            lastMiles[0] = startMiles;
                                            sendElements(elementAdapter.getItems());
                                        }
                                    }
                                }
                            });
                            builder.show();
                        } else {
                            crossAdapter.getItems().clear();
                            elementAdapter.deleteSelected();
                            includeAllLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(elementAdapter.getCount())));

                            toggleMultiple();
                            // 重计算pxq文件
                            if(TrdUtils.recalPXQ((ArrayList<TRDElement>) elementAdapter.getItems(), (ArrayList<TRDCross>) crossAdapter.getItems(),
                                    (ArrayList<TRDStopChain>) stopChainAdapter.getItems(), (ArrayList<TRDVerticalPro>) verticalProAdapter.getItems()) == 0) {
                                TrdUtils.deleteTZDFile(project, roadNameEdit.getText().toString());

                                double startMiles = 0;
                                try { startMiles = Double.valueOf(startMilesEdit.getText().toString()); } catch(Exception e) {}

                                // 保存pxq文件
                                if(TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TRDElement>) elementAdapter.getItems(), (ArrayList<TRDCross>) crossAdapter.getItems(),
                                        (ArrayList<TRDStopChain>) stopChainAdapter.getItems(), (ArrayList<TRDVerticalPro>) verticalProAdapter.getItems(), (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(0)).crossSections,
                                        (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(1)).crossSections, cgList, csJkList, startMiles) == 0) {
                                    lastMiles[0] = startMiles;
                                    sendElements(elementAdapter.getItems());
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
            // Stop-chain deletes skip recalPXQ and deleteTZDFile and save directly.
            List<Integer> selectedItems = stopChainAdapter.getCheckedIds();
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
                        if(TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TRDElement>) elementAdapter.getItems(), (ArrayList<TRDCross>) crossAdapter.getItems(),
                                (ArrayList<TRDStopChain>) stopChainAdapter.getItems(), (ArrayList<TRDVerticalPro>) verticalProAdapter.getItems(), (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(0)).crossSections,
                                (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(1)).crossSections, cgList, csJkList, startMiles) == 0) {
                            lastMiles[0] = startMiles;
                        }
                    }
                });
                builder.show();
            } else {
                AndroidUtil.SoundToast(AddEditRoadActivity.this, R.string.public_tips_please_select_delete_data);
            }
        }  else if(queryTypeSpinner.getSelectedItemPosition() == 3) {
            // Vertical-entry deletes also save without recalPXQ.
            List<Integer> selectedItems = verticalProAdapter.getCheckedIds();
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
                        if(TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TRDElement>) elementAdapter.getItems(), (ArrayList<TRDCross>) crossAdapter.getItems(),
                                (ArrayList<TRDStopChain>) stopChainAdapter.getItems(), (ArrayList<TRDVerticalPro>) verticalProAdapter.getItems(), (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(0)).crossSections,
                                (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(1)).crossSections, cgList, csJkList, startMiles) == 0) {
                            lastMiles[0] = startMiles;
                        }
                    }
                });
                builder.show();
            } else {
                AndroidUtil.SoundToast(AddEditRoadActivity.this, R.string.public_tips_please_select_delete_data);
            }
        } else if(queryTypeSpinner.getSelectedItemPosition() == 4) {
            // Section deletes also drop the CG and JK entries of the removed sections and renumber
            // the rest, so entries keep pointing at the right section.
            List<Integer> selectedItems = ((CrossSectionFragment)crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getCheckedIds();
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

                        // The ids were collected before deletion, so they are the sections' old
                        // 1-based numbers; each becomes a combined index, adding the left count on
                        // the right tab. With 3 left sections, right-tab id 2 gives 1 + 3 = 4;
                        // entries at 4 are removed and those above move down by one.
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
                            Iterator<TRDCSJK> jkIterator = csJkList.iterator();
                            while( jkIterator.hasNext() ){
                                TRDCSJK csjk = jkIterator.next();
                                if(csjk.iBelongType > recordNo) {
                                    csjk.iBelongType = csjk.iBelongType - 1;
                                } else if(csjk.iBelongType == recordNo) {
                                    jkIterator.remove();
                                }
                            }
                        }

                        double startMiles = 0;
                        try { startMiles = Double.valueOf(startMilesEdit.getText().toString()); } catch(Exception e) {}

                        // 保存pxq文件
                        if(TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TRDElement>) elementAdapter.getItems(), (ArrayList<TRDCross>) crossAdapter.getItems(),
                                (ArrayList<TRDStopChain>) stopChainAdapter.getItems(), (ArrayList<TRDVerticalPro>) verticalProAdapter.getItems(), (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(0)).crossSections,
                                (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(1)).crossSections, cgList, csJkList, startMiles) == 0) {
                            lastMiles[0] = startMiles;
                        }
                    }
                });
                builder.show();
            } else {
                AndroidUtil.SoundToast(AddEditRoadActivity.this, R.string.public_tips_please_select_delete_data);
            }
        } else if(queryTypeSpinner.getSelectedItemPosition() == 5) {
            // With no CG pages there is nothing to delete and no toast is shown.
            if(cgFragments.size() == 0) return;
            List<Integer> selectedItems = ((CSCGFragment)cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getCheckedIds();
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
                        // The pages are joined into a new cgList so the saved list matches what
                        // the pages now hold.
                        for(int i = 0; i < cgFragments.size(); i ++) cgs.addAll(((CSCGFragment)cgFragments.get(i)).items);
                        cgList = cgs;

                        if(TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TRDElement>) elementAdapter.getItems(), (ArrayList<TRDCross>) crossAdapter.getItems(),
                                (ArrayList<TRDStopChain>) stopChainAdapter.getItems(), (ArrayList<TRDVerticalPro>) verticalProAdapter.getItems(), (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(0)).crossSections,
                                (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(1)).crossSections, cgList, csJkList, startMiles) == 0) {
                            lastMiles[0] = startMiles;
                        }
                    }
                });
                builder.show();
            } else {
                AndroidUtil.SoundToast(AddEditRoadActivity.this, R.string.public_tips_please_select_delete_data);
            }
        } else if(queryTypeSpinner.getSelectedItemPosition() == 6) {
            // JK deletes follow the CG branch: delete on the page, then join every page into
            // csJkList and save.
            if(jkFragments.size() == 0) return;
            List<Integer> selectedItems = ((CSJKFragment)jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getCheckedIds();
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
                        csJkList = jks;

                        if(TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TRDElement>) elementAdapter.getItems(), (ArrayList<TRDCross>) crossAdapter.getItems(),
                                (ArrayList<TRDStopChain>) stopChainAdapter.getItems(), (ArrayList<TRDVerticalPro>) verticalProAdapter.getItems(), (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(0)).crossSections,
                                (ArrayList<TRDCrossSection>) ((CrossSectionFragment)crossSectionFragments.get(1)).crossSections, cgList, csJkList, startMiles) == 0) {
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

    //region private
    /**
     * 根据选中的行打开对应的编辑
     */
    private void openEditorForSelection() {
        //交点
        if (queryTypeSpinner.getSelectedItemPosition() == 1) {
            // Editing needs a single row picked by a normal tap; selectedPosition stays -1 until
            // one is tapped.
            if (crossAdapter.getSelectedPosition() < 0) {
                AndroidUtil.SoundToast(this, R.string.public_tips_please_select_edit_data);
                return;
            }
            Intent Intent = new Intent(this, AddEditRoadJDActivity.class);
            Intent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_edit_road_point));
            // The chosen cross goes to the editor under JD_OBJ, and its result returns as code
            // 2178.
            Intent.putExtra("JD_OBJ", (Serializable) crossAdapter.getItems().get(crossAdapter.getSelectedPosition()));
            startActivityForResult(Intent, 2178);
        }
        //线元
        else if (queryTypeSpinner.getSelectedItemPosition() == 0) {
            if (elementAdapter.getSelectedPosition() < 0) {
                AndroidUtil.SoundToast(this, R.string.public_tips_please_select_edit_data);
                return;
            }

            //如果当前有交点数据就提示编辑情况下需要删除交点数据了
            if (crossAdapter.getItems().size() > 0) {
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
                        crossAdapter.getItems().clear();
                        // The previous element is passed only when the chosen one is not the
                        // first, so the first element opens without LAST_ELE_OBJ.
                        if (elementAdapter.getSelectedPosition() > 0) {
                            eleIntent.putExtra("LAST_ELE_OBJ", (Serializable) elementAdapter.getItems().get(elementAdapter.getSelectedPosition() - 1));
                        }
                        // The element is read after the crosses are cleared, using the position
                        // chosen before the dialog opened.
                        eleIntent.putExtra("ELE_OBJ", (Serializable) elementAdapter.getItems().get(elementAdapter.getSelectedPosition()));
                        AddEditRoadActivity.this.startActivityForResult(eleIntent, 2180);
                    }
                });
                buildermDialog_1.show();

            } else {
                Intent Intent = new Intent(this, AddEditRoadEleActivity.class);
                Intent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_edit_road_element));
                if (elementAdapter.getSelectedPosition() > 0) {
                    Intent.putExtra("LAST_ELE_OBJ", (Serializable) elementAdapter.getItems().get(elementAdapter.getSelectedPosition() - 1));
                }
                Intent.putExtra("ELE_OBJ", (Serializable) elementAdapter.getItems().get(elementAdapter.getSelectedPosition()));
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
            // The stop-chain editor receives the whole list and the chosen item.
            Intent.putExtra("STOP_ALL_OBJ", (Serializable) stopChainAdapter.getItems());
            Intent.putExtra("STOP_OBJ", (Serializable) stopChainAdapter.getItems().get(stopChainAdapter.getSelectedPosition()));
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
            Intent.putExtra("SQX_OBJ", (Serializable) verticalProAdapter.getItems().get(verticalProAdapter.getSelectedPosition()));
            // Start mileage for the display conversion; an unparsable field leaves 0.
            double fStartMile = 0;
            try {
                fStartMile = Double.valueOf(startMilesEdit.getText().toString());
            } catch (Exception ignored) {
            }
            // Receives the display mileage at index 0 and a flag at index 1 from
            // getDisplayMilesFromReal.
            Double[] displayMileiAndFlag = new Double[2];

            TrdUtils.getDisplayMilesFromReal(((TrdUtils.TRDVerticalPro) verticalProAdapter.getItems().get(verticalProAdapter.getSelectedPosition())).fDistance, (ArrayList) stopChainAdapter.getItems(), fStartMile, displayMileiAndFlag);
            //根据flag 判断是否显示负里程
            String finalDisplayMile = String.format(Locale.ENGLISH, "%.4f", displayMileiAndFlag[0]);
            // A nonzero flag puts a "0" in front of the formatted value; 12.5 with the flag set
            // becomes "012.5000".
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
            // The chosen section comes from the page of the selected tab, so left and right pages
            // are edited separately.
            Intent.putExtra("CS_OBJ", (Serializable) ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getItems().get(((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getSelectedPosition()));
            startActivityForResult(Intent, 2192);
        } else if (queryTypeSpinner.getSelectedItemPosition() == 5) {
            // With no CG pages the edit button does nothing.
            if (cgFragments.size() == 0)
                return;
            if (((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getSelectedPosition() < 0) {
                AndroidUtil.SoundToast(this, R.string.public_tips_please_select_edit_data);
                return;
            }
            Intent Intent = new Intent(this, AddEditRoadCSCGActivity.class);
            Intent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_edit_road_cscg));
            // The CG editor gets the whole page list plus the chosen entry and its display
            // mileage.
            Intent.putExtra("STOP_CSCG", (Serializable) ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getItems());
            double fStartMile = 0;
            try {
                fStartMile = Double.valueOf(startMilesEdit.getText().toString());
            } catch (Exception ignored) {
            }
            Double[] displayMileiAndFlag = new Double[2];

            TrdUtils.getDisplayMilesFromReal(((TrdUtils.TRDCSCG) ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getItems().get(((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getSelectedPosition())).fDistance, (ArrayList) stopChainAdapter.getItems(), fStartMile, displayMileiAndFlag);
            //根据flag 判断是否显示负里程
            String finalDisplayMile = String.format(Locale.ENGLISH, "%.4f", displayMileiAndFlag[0]);
            if (displayMileiAndFlag[1] != 0)
                finalDisplayMile = "0" + finalDisplayMile;
            Intent.putExtra("CG_DISPLAYMILE", finalDisplayMile);
            Intent.putExtra("CSCG_OBJ", (Serializable) ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getItems().get(((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getSelectedPosition()));
            startActivityForResult(Intent, 2194);
        } else if (queryTypeSpinner.getSelectedItemPosition() == 6) {
            // With no JK pages the edit button does nothing.
            if (jkFragments.size() == 0)
                return;
            if (((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getSelectedPosition() < 0) {
                AndroidUtil.SoundToast(this, R.string.public_tips_please_select_edit_data);
                return;
            }
            Intent Intent = new Intent(this, AddEditRoadCSJKActivity.class);
            Intent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_edit_road_csjk));
            // Like the CG editor, the JK editor receives the page list, the display mileage and
            // the chosen entry.
            Intent.putExtra("CS_CSJK", (Serializable) ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getItems());
            double fStartMile = 0;
            try {
                fStartMile = Double.valueOf(startMilesEdit.getText().toString());
            } catch (Exception ignored) {
            }
            Double[] displayMileiAndFlag = new Double[2];

            TrdUtils.getDisplayMilesFromReal(((TrdUtils.TRDCSJK) ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getItems().get(((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getSelectedPosition())).fDistance, (ArrayList) stopChainAdapter.getItems(), fStartMile, displayMileiAndFlag);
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

        // Flips every flag of the current list in place, then redraws; flags [true, false, false]
        // become [false, true, true]. An empty or missing flag list returns without redrawing.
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

    /**
     * Copies the sections of the selected tab onto the other side, replacing it. If the other side
     * already has sections a non-cancelable confirmation is shown first; otherwise the copy runs
     * at once. After copying, the CG and JK entries of the overwritten side are dropped, the
     * remaining entries are renumbered, and the road is saved with savePXQ without recalPXQ.
     */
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
            // The positive button gets its own click listener after show(), which replaces the
            // default dismiss-on-click, so the handler closes the dialog itself at the end.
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
                            // Each section is rebuilt through the TRDCrossSection constructor, so
                            // the two sides hold separate objects and later edits on one side
                            // leave the other unchanged.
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

                    // Copying left onto right keeps the left numbering, so only the entries of
                    // side 1 are removed.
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
                                // The left side now holds d copies instead of c sections, so the
                                // surviving right entries shift by d - c; with c = 3 and d = 2,
                                // combined index 3 becomes 2 and 4 becomes 3.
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
                    TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(), (ArrayList) verticalProAdapter.getItems(), left
                            , right, cgList, csJkList, fStartMiles);
                    AndroidUtil.SoundToast(v.getContext(), R.string.public_tips_mirror_successful);
                    mDialog.dismiss();

                }
            });

        } else {
            // No sections on the other side, so the copy runs without asking; the steps match the
            // confirmed path above.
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


            // As in the confirmed path, a left-to-right copy removes the side 1 entries only.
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
                        // Right entries shift by d - c because the left side now holds d sections.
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
            TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList) elementAdapter.getItems(),
                    (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(), (ArrayList) verticalProAdapter.getItems(), left
                    , right, cgList, csJkList, fStartMiles);
            AndroidUtil.SoundToast(this, R.string.public_tips_mirror_successful);
        }
    }
    //endregion

    private void setupCGPages(List<TrdUtils.TRDCrossSection> leftList, List<TrdUtils.TRDCrossSection> rightList){

        // Builds one CG page per cross section, in the same order as the JK pages: left sections
        // from last to first, then right sections. An existing adapter is emptied and refilled;
        // only the first call creates the adapter, attaches the page listener and binds the tab
        // strip.
        if(cgPager.getAdapter() != null){
            PageFragmentAdapter adapter = (PageFragmentAdapter) cgPager.getAdapter();
            adapter.clearFragments();
            cgFragments.clear();
            String[] titles = new String[leftList.size() + rightList.size()];
            int i = 0;
            for(int j = leftList.size() - 1; j >= 0; j--){
                CSCGFragment fragment = new CSCGFragment();
                // The last argument is the section's combined number; left pages use their own
                // index.
                fragment.setDisplayArgs(startMilesEdit, (ArrayList) stopChainAdapter.getItems(), 0, j);
                fragment.countView = includeAllLinesText;
                cgFragments.add(fragment);
                String typetitle = "";
                // Type names follow iType values 41 to 47 as for JK pages; other values give the
                // prefix alone.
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
                // Right pages use the current page count, which equals the left count plus their
                // position in the right list.
                fragment.setDisplayArgs(startMilesEdit, (ArrayList) stopChainAdapter.getItems(), 1, cgFragments.size());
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
            // Titles are refreshed before the page list is swapped so the bound tabs show the new
            // names.
            adapter.setTitles(titles);
            adapter.setFragments(cgFragments);
        }else{
            String[] titles = new String[leftList.size() + rightList.size()];
            int i = 0;
            for(int j = leftList.size() - 1; j >= 0; j--){
                CSCGFragment fragment = new CSCGFragment();
                fragment.setDisplayArgs(startMilesEdit, (ArrayList) stopChainAdapter.getItems(), 0, j);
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
                fragment.setDisplayArgs(startMilesEdit, (ArrayList) stopChainAdapter.getItems(), 1, cgFragments.size());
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
            // First build of the CG pager; later calls reuse this adapter.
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
            // Scrollable tabs, since there is one tab per section.
            cgTabLayout.setupWithViewPager(cgPager);
            cgTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

    }

    /**
     * Posts a spinner index under code 5; the handler selects that position.
     */
    private void sendCodeMessage(int code){
        Message message = new Message();
        message.obj = code;
        message.what = 5;
        messageHandler.sendMessage(message);
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so every handler case can call
     * it.
     */
    private void dismissProgress(){
        if (progressDialog6 != null && progressDialog6.isShowing()){
            progressDialog6.dismiss();
        }
    }

    /**
     * Posts the vertical-entry list under code 8.
     */
    private void sendVerticalPros(List<TrdUtils.TRDVerticalPro> list){
        Message message = new Message();
        message.obj = list;
        message.what = 8;
        messageHandler.sendMessage(message);
    }

    /**
     * Posts the cross list under code 3.
     */
    private void sendCrosses(List<TrdUtils.TRDCross> list){
        Message message = new Message();
        message.obj = list;
        message.what = 3;
        messageHandler.sendMessage(message);
    }

    /**
     * Posts the element list under code 1.
     */
    private void sendElements(List<TrdUtils.TRDElement> list){
        Message message = new Message();
        message.obj = list;
        message.what = 1;
        messageHandler.sendMessage(message);
    }

    /**
     * Posts the start mileage under code 6; the handler formats it into the field and closes the
     * loading dialog.
     */
    private void sendValue(double value){
        Message message = new Message();
        message.obj = value;
        message.what = 6;
        messageHandler.sendMessage(message);
    }

    /**
     * Replaces any open dialog with a new one that cannot be cancelled by touch or back, so it
     * stays until a handler case dismisses it.
     */
    private void showProgress(String msg){
        dismissProgress();
        progressDialog6 = new ProgressDialog(this);
        progressDialog6.setTitle(R.string.public_tips);
        progressDialog6.setMessage(msg);
        progressDialog6.setCanceledOnTouchOutside(false);
        progressDialog6.setCancelable(false);
        progressDialog6.show();
    }

    /**
     * Required by the spinner listener; losing the selection changes nothing.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void doNothing(){

    }

    /***
     * 监听滚动
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Every row's scroll view and the header report here, and each registered view of the
        // current list is moved to the same offset, so all columns stay aligned when one row is
        // scrolled sideways.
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
            // For cross sections only the selected page's scroll views follow; the other page
            // keeps its own offset.
            for(CHScrollView scrollView : ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getScrollViews()){
                scrollView.scrollTo(l, t);
            }
        }else if (queryTypeSpinner.getSelectedItemPosition() == 5){
            // CG and JK pages may be missing, so the loop is skipped when their page list is
            // empty.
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


    /**
     * Row holder for the vertical-entry layout; its fields are filled from the row view in the
     * constructor.
     */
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

    /**
     * Row holder for the cross layout; its fields are filled from the row view in the constructor.
     */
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

    /**
     * Row holder for the element layout; its fields are filled from the row view in the
     * constructor.
     */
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

    /**
     * Adapter for the element list. It shares its list with the rest of the activity through
     * getItems, keeps one check flag per element, tracks one tapped row by id and position, and
     * keeps the horizontal scroll views of its rows so they can be moved together.
     */
    private class ElementListAdapter extends BaseAdapter {
        private Context context;
        private List<TRDElement> elements = new ArrayList<TRDElement>();
        /**
         * Parallel to the element list: the flag at index i belongs to the element at index i, and
         * every add, delete or list swap rebuilds or extends it to keep the lengths equal.
         */
        private List<Boolean> checkedStates = new LinkedList<Boolean>();
        /**
         * Header view first (added in init), then one scroll view per inflated row.
         */
        private List<CHScrollView> scrollViews = new ArrayList<CHScrollView>();
        /**
         * Controls whether rows show checkboxes and whether taps check rather than select; set
         * through toggleMultiple.
         */
        private boolean editMode = false;
        private ListView listView;
        /**
         * Compared with each row's iID to choose the highlight. It starts at 0 while ids start at
         * 1, so no row is highlighted until one is tapped.
         */
        private int selectedId;
        /**
         * Index of the tapped row, -1 until a tap; openEditorForSelection refuses to open an
         * editor while it is below 0.
         */
        private int selectedPosition = -1;

        private ScrollViewListener scrollViewListener;

        public ElementListAdapter(Context context, List<TRDElement> elements, ScrollViewListener scrollViewListener,
                           ListView listView) {
            this.context = context;
            this.elements = elements;
            this.scrollViewListener = scrollViewListener;
            this.listView = listView;
            // One false flag per element that the list already holds.
            if (elements != null && elements.size() > 0) {
                checkedStates.clear();
                for (int i = 0; i < elements.size(); i++) {
                    checkedStates.add(false);
                }
            }
        }

        /**
         * Walks the flags from last to first and returns the iID of each checked element, so ids
         * come out in descending order. Outside edit mode the result is always empty.
         */
        public List<Integer> getCheckedIds() {
            List<Integer> ids = new ArrayList<Integer>();
            if (checkedStates != null && checkedStates.size() > 0
                    && checkedStates != null && checkedStates.size() > 0) {
                for (int i = checkedStates.size() - 1; i >= 0; i--) {
                    if (checkedStates.get(i) && editMode) {
                        ids.add(elements.get(i).iID);
                    }
                }
            }
            return ids;
        }

        public List<Boolean> getCheckedStates() {
            return checkedStates;
        }

        public List<TRDElement> getItems() {
            return elements;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * A null or empty list counts as 0 rows.
         */
        @Override
        public int getCount() {
            if (elements != null && elements.size() > 0) {
                return elements.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (elements != null && elements.size() > 0) {
                return elements.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row when there is none to reuse, wires its scroll view to the activity
         * listener and registers it. Listeners are rebound on every call because a reused row can
         * now show a different position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rootView;
            ElementViewHolder holder;
            if (convertView == null) {
                rootView = LayoutInflater.from(context)
                        .inflate(R.layout.list_item_pxqele_dabatase_manage, null);
                holder = new ElementViewHolder(rootView);
                holder.scrollView.setScrollViewListener(scrollViewListener);
                bindScrollView(holder.scrollView);
                rootView.setTag(holder);
            } else {
                rootView = convertView;
                holder = (ElementViewHolder) rootView.getTag();
            }
            // Rows asked for past the end of the list are returned without binding.
            if (position >= elements.size()) return rootView;
            final int elementId = elements.get(position).iID;
            final CheckBox checkBox = holder.checkBox;
            // In edit mode a tap flips the check flag; otherwise it marks the row as the selected
            // one and redraws so the previous highlight is cleared.
            rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (editMode) {
                        toggleCheck(checkBox, position);
                    } else {
                        rootView.setBackgroundResource(R.color.color_single_selected);
                        ElementListAdapter.this.selectedId = elementId;
                        selectedPosition = position;
                        ElementListAdapter.this.notifyDataSetChanged();
                    }
                }


            });
            // The right-hand part of the row gets the same tap handling as the row itself.
            holder.rightLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (editMode) {
                        toggleCheck(checkBox, position);
                    } else {
                        rootView.setBackgroundResource(R.color.color_single_selected);
                        ElementListAdapter.this.selectedId = elementId;
                        selectedPosition = position;
                        ElementListAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            // Checkbox changes are stored only in edit mode; outside it the boxes are hidden.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (editMode) {
                        checkedStates.set(position, isChecked);
                        ElementListAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            // The highlight comes from selectedId rather than the row view, so it follows the
            // element when rows are reused.
            if (elements.get(position).iID != this.selectedId) {
                rootView.setBackgroundResource(R.drawable.preference_single_item);
            } else {
                rootView.setBackgroundResource(R.color.color_single_selected);
            }
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // Applies the stored flag only when one exists for this position.
            if ((checkedStates.size() > 0)
                    && position < checkedStates.size()) {
                holder.checkBox.setChecked(checkedStates.get(position));
            }

            if (elements.get(position) != null) {
                holder.idText.setText(elements.get(position).iID + "");

                String displayValue = "";
                // Type 0 shows the line string, 1 the curve string and 2 the circle string; any
                // other type leaves the cell empty.
                switch (elements.get(position).iType) {
                    case 0:
                        displayValue = getString(R.string.pqx_database_manage_line);
                        break;
                    case 1:
                        displayValue = getString(R.string.pqx_database_manage_curve);
                        break;
                    case 2:
                        displayValue = getString(R.string.pqx_database_manage_circle);
                        break;
                }
                holder.eleType.setText(displayValue);

                // An empty start mileage field counts as 0 when the distance is turned into
                // display text.
                double startMiles = 0;
                String miles2consider = startMilesEdit.getText().toString();
                if (!miles2consider.isEmpty())
                    startMiles = Double.valueOf(miles2consider);
                // The shown distance is built by getDisplayMilesFromDisplay from the stored value,
                // the stop chains and the start mileage.
                String display = TrdUtils.getDisplayMilesFromDisplay(elements.get(position).fDistance, (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(), startMiles);

                holder.eleDistance.setText(display);

                // Type 0 rows show infinite radii and no turn direction.
                if (elements.get(position).iType == 0) {
                    holder.eleStartRadius.setText(getString(R.string.pqx_database_manage_infinity));
                    holder.eleEndRadius.setText(getString(R.string.pqx_database_manage_infinity));
                    holder.eleTurn.setText(getString(R.string.pqx_database_manage_invalid));
                } else if (elements.get(position).iType == 1
                        || elements.get(position).iType == 2) {
                    // A radius of 0 or below is shown as infinity instead of a number.
                    if (elements.get(position).fStartRadius <= 0.0) {
                        holder.eleStartRadius.setText(getString(R.string.pqx_database_manage_infinity));
                    } else {
                        holder.eleStartRadius.setText(String.format(Locale.ENGLISH,
                                "%.4f", elements.get(position).fStartRadius));
                    }
                    if (elements.get(position).fEndRadius <= 0.0) {
                        holder.eleEndRadius.setText(getString(R.string.pqx_database_manage_infinity));
                    } else {
                        holder.eleEndRadius.setText(String.format(Locale.ENGLISH,
                                "%.4f", elements.get(position).fEndRadius));
                    }
                    // iTurn of 0 or more shows the right string; negative shows the left string.
                    if (elements.get(position).iTurn >= 0) {
                        holder.eleTurn.setText(getString(R.string.pqx_database_manage_right));
                    } else {
                        holder.eleTurn.setText(getString(R.string.pqx_database_manage_left));
                    }
                }
                holder.eleLength.setText(String.format(Locale.ENGLISH, "%.4f",
                        elements.get(position).fLength));
                // fDirect is in radians and is shown as degrees, minutes and seconds of its
                // absolute value, with a leading minus for negative angles. For 1.0 rad: 57.29578°
                // gives 57 degrees, 17 minutes and 44.80625 seconds, shown as 57°17′44.80625″.
                double ang = Math.abs(elements.get(position).fDirect * 180.0 / Math.PI);
                int degree = (int) ang;
                int minute = (int) ((ang - degree) * 60);
                double second = (ang - degree - (double) (minute) / 60) * 3600;
                if (elements.get(position).fDirect >= 0) {
                    holder.eleDirect.setText(String.format(Locale.ENGLISH,
                            "%d°%02d′%2.5f″", degree, minute, second));
                } else {
                    holder.eleDirect.setText(String.format(Locale.ENGLISH,
                            "-%d°%02d′%2.5f″", degree, minute, second));
                }
                // Coordinates are shown with five decimals.
                holder.eleN.setText(String.format(Locale.ENGLISH, "%.5f",
                        elements.get(position).fN));
                holder.eleE.setText(String.format(Locale.ENGLISH, "%.5f",
                        elements.get(position).fE));
            }
            return rootView;
        }

        public List<CHScrollView> getScrollViews() {
            return scrollViews;
        }

        /**
         * Swaps in a new list, makes one false flag per element, and redraws.
         */
        public void setElements(List<TRDElement> elements) {
            this.elements = elements;
            checkedStates.clear();
            if (this.elements != null && this.elements.size() > 0) {
                for (int i = 0; i < this.elements.size(); i++) {
                    checkedStates.add(false);
                }
            }
            this.notifyDataSetChanged();
        }

        /**
         * Replaces the flag list with the one given; callers pass back the same list after editing
         * it in place.
         */
        public void setCheckedStates(List<Boolean> states) {
            this.checkedStates = states;
        }

        public void setEditMode(boolean edit) {
            this.editMode = edit;
        }

        /**
         * Uses the checkbox's current state, so a tap on an unchecked row stores true.
         */
        private void toggleCheck(CheckBox checkBox, int position) {
            if (checkBox.isChecked()) {
                checkedStates.set(position, false);
            } else {
                checkedStates.set(position, true);
            }
            ElementListAdapter.this.notifyDataSetChanged();

        }

        /**
         * Removes checked elements walking backwards so earlier indexes are still valid, then
         * renumbers the remaining ids 1 to n and resets all flags. Renumbering keeps iID equal to
         * position plus 1, which edit results rely on; with ids 1 to 5 and 2 and 4 removed, the
         * rest become 1, 2 and 3.
         */
        public void deleteSelected() {
            for (int i = checkedStates.size() - 1; i >= 0; i--) {
                if (checkedStates.get(i) && editMode)
                    this.elements.remove(this.elements.get(i));
            }
            this.checkedStates.clear();
            for (int i = 0; i < elements.size(); i++) {
                elements.get(i).iID = i + 1;
                this.checkedStates.add(false);
            }
        }

        // Scrolls the new row to the offset of the last registered row, then registers it
        private void bindScrollView(final CHScrollView scrollView) {
            // When nothing is registered the row is not added either; init registers the header
            // first, so rows normally get past this check.
            if (scrollViews.isEmpty()) {
                return;
            }
            int off = scrollViews.get(
                    scrollViews.size() - 1
            ).getScrollX();
            // A non-zero offset is applied after the list's next layout pass; at offset 0 the new
            // row already matches.
            if (off != 0) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(off, 0);
                    }
                });
            }
            scrollViews.add(scrollView);
        }
    }

    /**
     * Adapter for the cross list, built like the element adapter: parallel check flags, a
     * single-selection id and position, and registered row scroll views.
     */
    private class CrossListAdapter extends BaseAdapter {
        private Context context;
        private List<TRDCross> crosses = new ArrayList<TRDCross>();
        private List<Boolean> checkedStates = new LinkedList<Boolean>();
        private List<CHScrollView> scrollViews = new ArrayList<CHScrollView>();
        private boolean editMode = false;
        private ListView listView;
        private int selectedId;
        private int selectedPosition = -1;

        private ScrollViewListener scrollViewListener;

        public CrossListAdapter(Context context, List<TRDCross> crosses, ScrollViewListener scrollViewListener,
                         ListView listView) {
            this.context = context;
            this.crosses = crosses;
            this.scrollViewListener = scrollViewListener;
            this.listView = listView;
            if (crosses != null && crosses.size() > 0) {
                checkedStates.clear();
                for (int i = 0; i < crosses.size(); i++) {
                    checkedStates.add(false);
                }
            }
        }

        /**
         * Returns checked cross ids from last to first, and nothing outside edit mode.
         */
        public List<Integer> getCheckedIds() {
            List<Integer> ids = new ArrayList<Integer>();
            if (checkedStates != null && checkedStates.size() > 0) {
                for (int i = checkedStates.size() - 1; i >= 0; i--) {
                    if (checkedStates.get(i) && editMode) {
                        ids.add(crosses.get(i).iID);
                    }
                }
            }
            return ids;
        }

        public List<Boolean> getCheckedStates() {
            return checkedStates;
        }

        public List<TRDCross> getItems() {
            return crosses;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public int getCount() {
            if (crosses != null && crosses.size() > 0) {
                return crosses.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (crosses != null && crosses.size() > 0) {
                return crosses.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates or reuses a row and rebinds listeners for the current position, as the element
         * adapter does.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rootView;
            CrossViewHolder holder;
            if (convertView == null) {
                rootView = LayoutInflater.from(context)
                        .inflate(R.layout.list_item_pxqcross_dabatase_manage, null);
                holder = new CrossViewHolder(rootView);
                holder.scrollView.setScrollViewListener(scrollViewListener);
                bindScrollView(holder.scrollView);
                rootView.setTag(holder);
            } else {
                rootView = convertView;
                holder = (CrossViewHolder) rootView.getTag();
            }
            if (position >= crosses.size()) return rootView;
            final int elementId = crosses.get(position).iID;
            final CheckBox checkBox = holder.checkBox;
            // In edit mode a tap flips the check; otherwise it selects the row and redraws.
            rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (editMode) {
                        toggleCheck(checkBox, position);
                    } else {
                        rootView.setBackgroundResource(R.color.color_single_selected);
                        CrossListAdapter.this.selectedId = elementId;
                        selectedPosition = position;
                        CrossListAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            holder.rightLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (editMode) {
                        toggleCheck(checkBox, position);
                    } else {
                        rootView.setBackgroundResource(R.color.color_single_selected);
                        CrossListAdapter.this.selectedId = elementId;
                        selectedPosition = position;
                        CrossListAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            holder.checkBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (editMode) {
                                checkedStates.set(position, isChecked);
                                CrossListAdapter.this.notifyDataSetChanged();
                            }
                        }
                    });
            // Highlight follows the stored selectedId, so reused rows do not keep an old
            // highlight.
            if (crosses.get(position).iID != selectedId) {
                rootView.setBackgroundResource(R.drawable.preference_single_item);
            } else {
                rootView.setBackgroundResource(R.color.color_single_selected);
            }
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            if ((checkedStates.size() > 0)
                    && position < checkedStates.size()) {
                holder.checkBox.setChecked(checkedStates.get(position));
            }
            if (crosses.get(position) != null) {
                holder.idText.setText(crosses.get(position).iID + "");
                String displayValue = "";
                // Type 11 shows the broken string and 12 the cross string; other types leave the
                // cell empty.
                switch (crosses.get(position).iType) {
                    case 11:
                        displayValue = getString(R.string.pqx_database_manage_broken);
                        break;
                    case 12:
                        displayValue = getString(R.string.pqx_database_manage_cross);
                        break;
                }
                holder.crossType.setText(displayValue);

                // An empty start mileage field counts as 0.
                double startMiles = 0;
                String miles2consider = startMilesEdit.getText().toString();
                if (!miles2consider.isEmpty())
                    startMiles = Double.valueOf(miles2consider);
                String display = TrdUtils.getDisplayMilesFromDisplay(crosses.get(position).fDistance, (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(), startMiles);

                holder.crossDistance.setText(display);

                holder.crossN.setText(String.format(Locale.ENGLISH, "%.4f",
                        crosses.get(position).fN));
                holder.crossE.setText(String.format(Locale.ENGLISH, "%.4f",
                        crosses.get(position).fE));

                // Type 11 rows have no curve values, so each curve cell shows the invalid string.
                if (crosses.get(position).iType == 11) {
                    holder.iCurveLen.setText(getString(R.string.pqx_database_manage_invalid));
                    holder.circleRadius.setText(getString(R.string.pqx_database_manage_invalid));
                    holder.oCurveLen.setText(getString(R.string.pqx_database_manage_invalid));
                    holder.iStartRadius.setText(getString(R.string.pqx_database_manage_invalid));
                    holder.oEndRadius.setText(getString(R.string.pqx_database_manage_invalid));
                    holder.totalCurveLen.setText(getString(R.string.pqx_database_manage_invalid));
                    holder.inputT.setText(getString(R.string.pqx_database_manage_invalid));
                    holder.outputT.setText(getString(R.string.pqx_database_manage_invalid));
                } else if (crosses.get(position).iType == 12) {
                    holder.iCurveLen.setText(String.format(Locale.ENGLISH, "%.4f",
                            crosses.get(position).fInputCurveLength));
                    holder.circleRadius.setText(String.format(Locale.ENGLISH, "%.4f",
                            crosses.get(position).fCircleRadius));
                    holder.oCurveLen.setText(String.format(Locale.ENGLISH, "%.4f",
                            crosses.get(position).fOutCurveLength));
                    holder.iStartRadius.setText(String.format(Locale.ENGLISH, "%.4f",
                            crosses.get(position).fStartRadius));
                    holder.oEndRadius.setText(String.format(Locale.ENGLISH, "%.4f",
                            crosses.get(position).fEndRadius));
                    // Radii of 0 or below replace the numbers written just above with the infinity
                    // string.
                    if (crosses.get(position).fStartRadius <= 0.0) {
                        holder.iStartRadius.setText(getString(R.string.pqx_database_manage_infinity));
                    } else {
                        holder.iStartRadius.setText(String.format(Locale.ENGLISH,
                                "%.4f", crosses.get(position).fStartRadius));
                    }
                    if (crosses.get(position).fEndRadius <= 0.0) {
                        holder.oEndRadius.setText(getString(R.string.pqx_database_manage_infinity));
                    } else {
                        holder.oEndRadius.setText(String.format(Locale.ENGLISH,
                                "%.4f", crosses.get(position).fEndRadius));
                    }
                    holder.inputT.setText(String.format(Locale.ENGLISH, "%.4f",
                            crosses.get(position).fInTLen));
                    holder.outputT.setText(String.format(Locale.ENGLISH, "%.4f",
                            crosses.get(position).fOuTLen));
                }
                // Total curve length is shown for every type, including type 11.
                holder.totalCurveLen.setText(String.format(Locale.ENGLISH, "%.4f",
                        crosses.get(position).fTotalCurveLength));
            }
            return rootView;
        }

        public List<CHScrollView> getScrollViews() {
            return scrollViews;
        }

        /**
         * Swaps in a new cross list, resets the flags to false, and redraws.
         */
        public void setCrosses(List<TRDCross> cross) {
            this.crosses = cross;
            checkedStates.clear();
            if (this.crosses != null && this.crosses.size() > 0) {
                for (int i = 0; i < this.crosses.size(); i++) {
                    checkedStates.add(false);
                }
            }
            this.notifyDataSetChanged();
        }

        public void setCheckedStates(List<Boolean> states) {
            this.checkedStates = states;
        }

        public void setEditMode(boolean edit) {
            this.editMode = edit;
        }

        private void toggleCheck(CheckBox checkBox, int position) {
            if (checkBox.isChecked()) {
                checkedStates.set(position, false);
            } else {
                checkedStates.set(position, true);
            }
            CrossListAdapter.this.notifyDataSetChanged();
        }

        /**
         * Removes checked crosses from the end backwards, then renumbers ids 1 to n and resets all
         * flags.
         */
        public void deleteSelected() {
            for (int i = checkedStates.size() - 1; i >= 0; i--) {
                if (checkedStates.get(i) && editMode) {
                    this.crosses.remove(this.crosses.get(i));
                }
            }
            this.checkedStates.clear();
            for (int i = 0; i < crosses.size(); i++) {
                crosses.get(i).iID = i + 1;
                this.checkedStates.add(false);
            }
        }

        // Scrolls the new row to the offset of the last registered row, then registers it
        private void bindScrollView(final CHScrollView scrollView) {
            // Rows are registered only after the header; an empty list skips registration.
            if (scrollViews.isEmpty()) {
                return;
            }
            int off = scrollViews.get(
                    scrollViews.size() - 1
            ).getScrollX();
            if (off != 0) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(off, 0);
                    }
                });
            }
            scrollViews.add(scrollView);
        }
    }

	/**
	 * Adapter for the stop-chain list, using multiMode where the other two adapters use editMode;
	 * it otherwise keeps the same flags, single selection and scroll views.
	 */
	private class StopChainListAdapter extends BaseAdapter {
		private List<TRDStopChain> stopChains = new ArrayList<TRDStopChain>();
		private List<Boolean> checkedList = new LinkedList<Boolean>();
		private List<CHScrollView> scrollViews = new ArrayList<CHScrollView>();
		private ScrollViewListener scrollViewListener;
		private boolean multiMode = false;
		private int selectedId;
		private int selectedPosition = -1;
		private ListView listView;
		private Context context;

		public StopChainListAdapter(
				Context context,
				List<TRDStopChain> stopChains,
				ScrollViewListener scrollViewListener,
				ListView listView) {
			this.context = context;
			this.stopChains = stopChains;
			this.scrollViewListener = scrollViewListener;
			this.listView = listView;
			if (stopChains != null && stopChains.size() > 0) {
				checkedList.clear();
				for (int i = 0; i < stopChains.size(); i++) {
					checkedList.add(false);
				}
			}
		}

		/**
		 * Checked stop-chain ids from last to first, empty outside multi mode.
		 */
		public List<Integer> getCheckedIds() {
			List<Integer> checkedIds = new ArrayList<Integer>();
			if(checkedList != null && checkedList.size() > 0) {
				for (int i = (checkedList.size() - 1); i >= 0; i--) {
					if(checkedList.get(i) && multiMode) {
						checkedIds.add(stopChains.get(i).iID);
					}
				}
			}
			return checkedIds;
		}

		public List<Boolean> getCheckedStates() {
			return checkedList;
		}

		public List<TRDStopChain> getItems() {
			return stopChains;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public int getCount() {
			if (stopChains != null && stopChains.size() > 0) {
				return stopChains.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if (stopChains != null && stopChains.size() > 0) {
				return stopChains.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Inflates or reuses a row and binds it to the stop chain at this position.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			final ItemViewHolder holder;
			// General ListView optimization code.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.list_item_pxqstopchain_dabatase_manage, null);
				holder = new ItemViewHolder(view);
				((CHScrollView) holder.scrollView)
						.setScrollViewListener(scrollViewListener);
				addScrollView(((CHScrollView) holder.scrollView));
				view.setTag(holder);
			}else {
				holder = (ItemViewHolder) view.getTag();
			}
			if(position >= stopChains.size()) {
				return view;
			}
			final int id = stopChains.get(position).iID;
			CheckBox checkBox = holder.checkBox;
			final View rowView = view;
			// In multi mode a tap flips the check; otherwise it selects the row and redraws.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(multiMode) {
						toggleChecked(checkBox, position);
					} else {
						rowView.setBackgroundResource(R.color.color_single_selected);
						selectedId = id;
						selectedPosition = position;
						notifyDataSetChanged();
					}
				}
			});
			holder.rightLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(multiMode) {
						toggleChecked(checkBox, position);
					} else {
						rowView.setBackgroundResource(R.color.color_single_selected);
						selectedId = id;
						selectedPosition = position;
						notifyDataSetChanged();
					}
				}
			});
			// Checkbox changes are stored only in multi mode.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					if(multiMode) {
						checkedList.set(position, b);
						notifyDataSetChanged();
					}
				}
			});
			// The highlight follows the stored selectedId.
			if(stopChains.get(position).iID != selectedId) {
				view.setBackgroundResource(R.drawable.preference_single_item);
			} else {
				view.setBackgroundResource(R.color.color_single_selected);
			}
			if(multiMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			if(checkedList.size() > 0 && position < checkedList.size()) {
				holder.checkBox.setChecked(checkedList.get(position));
			}
			if (stopChains.get(position) != null) {
				holder.idText.setText(stopChains.get(position).iID + "");
				double fBefore = stopChains.get(position).fBefore;
				// Mileage is split into whole thousands and the remainder; 12345.678 is shown as
				// K12+345.6780.
				int fBeforeKMeter = (int) (fBefore / 1000);
				double fBeforeMeter = (fBefore % 1000);
				holder.beforeText.setText(String.format(Locale.ENGLISH,"K%d+%.4f", fBeforeKMeter, fBeforeMeter));
				double fAfter = stopChains.get(position).fAfter;
				int fAfterKMeter = (int) (fAfter / 1000);
				double fAfterMeter = (fAfter % 1000);
				holder.afterText.setText(String.format(Locale.ENGLISH,"K%d+%.4f", fAfterKMeter, fAfterMeter));
				holder.despText.setText(stopChains.get(position).sDesc);
			}
			return view;
		}

		public List<CHScrollView> getScrollViews() {
			return scrollViews;
		}

		/**
		 * Swaps in a new stop-chain list, resets every flag, and redraws.
		 */
		public void setStopChains(List<TRDStopChain> stopChains) {
			this.stopChains = stopChains;
			checkedList.clear();
			if(this.stopChains != null && this.stopChains.size() > 0) {
				for(int i = 0; i < this.stopChains.size(); i++) {
					checkedList.add(false);
				}
			}
			notifyDataSetChanged();
		}

		public void setCheckedStates(List<Boolean> checkedList) {
			this.checkedList = checkedList;
		}

		/**
		 * Removes checked stop chains from the end backwards, then renumbers ids 1 to n and resets
		 * all flags.
		 */
		public void deleteSelected() {
			for(int i = checkedList.size() - 1; i >= 0; i--) {
				if(checkedList.get(i) && multiMode) {
					stopChains.remove(stopChains.get(i));
				}
			}
			checkedList.clear();
			for(int i = 0; i < stopChains.size(); i++) {
				TRDStopChain stopChain = stopChains.get(i);
				stopChain.iID = i + 1;
				checkedList.add(false);
			}
		}

		public void setMultiMode(boolean multiMode) {
			this.multiMode = multiMode;
		}

		/**
		 * Stores the opposite of the checkbox's current state, then redraws.
		 */
		private void toggleChecked(CheckBox checkBox, int position) {
			if(checkBox.isChecked()) {
				checkedList.set(position, false);
			} else {
				checkedList.set(position, true);
			}
			notifyDataSetChanged();
		}

		/**
		 * A new row is registered only when the list already holds a view, and it copies the last
		 * view's offset after the next layout pass.
		 */
		private void addScrollView(final CHScrollView scrollView) {
			if(!scrollViews.isEmpty()) {
				int size = scrollViews.size();
				CHScrollView scrollView_pre = scrollViews.get(size - 1);
				final int scrollX = scrollView_pre.getScrollX();
				if(scrollX != 0) {
					listView.post(new Runnable() {
						@Override
						public void run() {
							scrollView.scrollTo(scrollX, 0);
						}
					});
				}
				scrollViews.add(scrollView);
			}
		}
	}

	/**
	 * Adapter for the vertical-entry list, built like the stop-chain adapter with multiMode,
	 * parallel flags, single selection and row scroll views.
	 */
	private class VerticalProListAdapter extends BaseAdapter {
		private List<TRDVerticalPro> verticalPros = new ArrayList<TRDVerticalPro>();
		private List<Boolean> checkedList = new LinkedList<Boolean>();
		private List<CHScrollView> scrollViews = new ArrayList<CHScrollView>();
		private ScrollViewListener scrollViewListener;
		private boolean multiMode = false;
		private int selectedId;
		private int selectedPosition = -1;
		private ListView listView;
		private Context context;

		public VerticalProListAdapter(
				Context context,
				List<TRDVerticalPro> verticalPros,
				ScrollViewListener scrollViewListener,
				ListView listView) {
			this.context = context;
			this.verticalPros = verticalPros;
			this.scrollViewListener = scrollViewListener;
			this.listView = listView;
			if (verticalPros != null && verticalPros.size() > 0) {
				checkedList.clear();
				for (int i = 0; i < verticalPros.size(); i++) {
					checkedList.add(false);
				}
			}
		}

		/**
		 * Checked vertical-entry ids from last to first, empty outside multi mode.
		 */
		public List<Integer> getCheckedIds() {
			List<Integer> checkedIds = new ArrayList<Integer>();
			if(checkedList != null && checkedList.size() > 0) {
				for (int i = (checkedList.size() - 1); i >= 0; i--) {
					if(checkedList.get(i) && multiMode) {
						checkedIds.add(verticalPros.get(i).iID);
					}
				}
			}
			return checkedIds;
		}

		public List<Boolean> getCheckedStates() {
			return checkedList;
		}

		public List<TRDVerticalPro> getItems() {
			return verticalPros;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public int getCount() {
			if (verticalPros != null && verticalPros.size() > 0) {
				return verticalPros.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if (verticalPros != null && verticalPros.size() > 0) {
				return verticalPros.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Inflates or reuses a row and binds it to the vertical entry at this position.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			final SqxVpHolder holder;

			// General ListView optimization code.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.list_item_sxq_dabatase_manage, null);
				holder = new SqxVpHolder(view);
				((CHScrollView) holder.scrollView)
						.setScrollViewListener(scrollViewListener);
				addScrollView(((CHScrollView) holder.scrollView));

				view.setTag(holder);
			} else {
				holder = (SqxVpHolder) view.getTag();
			}
			if(position >= verticalPros.size()) {
				return view;
			}
			final int id = verticalPros.get(position).iID;
			CheckBox checkBox = holder.checkBox;
			final View rowView = view;
			// Tap handling matches the stop-chain adapter: check in multi mode, select otherwise.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(multiMode) {
						toggleChecked(checkBox, position);
					} else {
						rowView.setBackgroundResource(R.color.color_single_selected);
						selectedId = id;
						selectedPosition = position;
						notifyDataSetChanged();
					}
				}
			});
			holder.rightLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(multiMode) {
						toggleChecked(checkBox, position);
					} else {
						rowView.setBackgroundResource(R.color.color_single_selected);
						selectedId = id;
						selectedPosition = position;
						notifyDataSetChanged();
					}
				}
			});
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					if(multiMode) {
						checkedList.set(position, b);
						notifyDataSetChanged();
					}
				}
			});
			// The highlight follows selectedId, so reused rows show the right state.
			if(verticalPros.get(position).iID != selectedId) {
				view.setBackgroundResource(R.drawable.preference_single_item);
			} else {
				view.setBackgroundResource(R.color.color_single_selected);
			}
			if(multiMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			if(checkedList.size() > 0 && position < checkedList.size()) {
				holder.checkBox.setChecked(checkedList.get(position));
			}
			if (verticalPros.get(position) != null) {
				holder.idText.setText(verticalPros.get(position).iID + "");
				// iType 31 shows the broken string; every other value shows the slope string.
				String type =
						(verticalPros.get(position).iType == 31) ?
						getString(R.string.sqx_database_manage_broken) :
						getString(R.string.sqx_database_manage_slope);
				holder.vpType.setText(type);
				// An empty start mileage field counts as 0 for the display mileage.
				double beginMiles = 0D;
				String beginMilesStr = startMilesEdit.getText().toString();
				if (!beginMilesStr.isEmpty()) {
					beginMiles = Double.valueOf(beginMilesStr);
				}
				double fDistance = verticalPros.get(position).fDistance;
				String displayMiles = TrdUtils.getDisplayMilesFromDisplay(verticalPros.get(position).fDistance, (ArrayList<TRDStopChain>) stopChainAdapter.getItems(), beginMiles);
				holder.vpDistance.setText(displayMiles);
				holder.vpHeight.setText(String.format(Locale.ENGLISH,"%.4f", verticalPros.get(position).fHeight));

				// Type 31 entries have no radius to show, so the invalid string is used.
				if(verticalPros.get(position).iType == 31) {
					holder.vpRadius.setText(getString(R.string.pqx_database_manage_invalid));
				} else {
					holder.vpRadius.setText(String.format(Locale.ENGLISH,"%.4f", verticalPros.get(position).fCircleRadius));
				}
				// Slope rates are stored as fractions and shown as percentages with two decimals;
				// 0.025 becomes 2.50%.
				holder.iSlopeRate.setText(String.format(Locale.ENGLISH,"%.2f%%", verticalPros.get(position).fInSlopeRate * 100));
				holder.oSlopeRate.setText(String.format(Locale.ENGLISH,"%.2f%%", verticalPros.get(position).fOutSlopeRate * 100));
				holder.iTLen.setText(String.format(Locale.ENGLISH,"%.4f", verticalPros.get(position).fInTLen));
				holder.oTLen.setText(String.format(Locale.ENGLISH,"%.4f", verticalPros.get(position).fOuTLen));

			}
			return view;
		}

		public List<CHScrollView> getScrollViews() {
			return scrollViews;
		}

		/**
		 * Swaps in a new vertical-entry list, resets every flag, and redraws.
		 */
		public void setVerticalPros(List<TRDVerticalPro> verticalPros) {
			this.verticalPros = verticalPros;
			checkedList.clear();
			if(this.verticalPros != null && this.verticalPros.size() > 0) {
				for(int i = 0; i < this.verticalPros.size(); i++) {
					checkedList.add(false);
				}
			}
			notifyDataSetChanged();
		}

		public void setCheckedStates(List<Boolean> checkedList) {
			this.checkedList = checkedList;
		}

		/**
		 * Removes checked entries from the end backwards, then renumbers ids 1 to n and resets the
		 * flags.
		 */
		public void deleteSelected() {
			for(int i = checkedList.size() - 1; i >= 0; i--) {
				if(checkedList.get(i) && multiMode) {
					verticalPros.remove(verticalPros.get(i));
				}
			}
			checkedList.clear();
			for(int i = 0; i < verticalPros.size(); i++) {
				TRDVerticalPro verticalPro = verticalPros.get(i);
				verticalPro.iID = i + 1;
				checkedList.add(false);
			}
		}

		public void setMultiMode(boolean multiMode) {
			this.multiMode = multiMode;
		}

		/**
		 * Stores the opposite of the checkbox's current state, then redraws.
		 */
		private void toggleChecked(CheckBox checkBox, int position) {
			if(checkBox.isChecked()) {
				checkedList.set(position, false);
			} else {
				checkedList.set(position, true);
			}
			notifyDataSetChanged();
		}

		/**
		 * Registers a row only after the header is present, copying the last registered view's
		 * offset to it after the next layout pass.
		 */
		private void addScrollView(final CHScrollView scrollView) {
			if(!scrollViews.isEmpty()) {
				int size = scrollViews.size();
				CHScrollView scrollView_pre = scrollViews.get(size - 1);
				final int scrollX = scrollView_pre.getScrollX();
				if(scrollX != 0) {
					listView.post(new Runnable() {
						@Override
						public void run() {
							scrollView.scrollTo(scrollX, 0);
						}
					});
				}
				scrollViews.add(scrollView);
			}
		}
	}

}
