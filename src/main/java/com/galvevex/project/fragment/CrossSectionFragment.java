/*
 * Lists road cross sections in a table whose columns scroll sideways together, with single
 * selection and an optional multi-select mode. The fragment's header CHScrollView and each row's
 * CHScrollView are collected in the adapter's scrollViews list, and onScrollChanged copies any
 * one's offset to all of them. New data arrives through showCrossSections, which posts message 1
 * to the handler; the handler replaces the adapter's data, resets the header scroll and refreshes
 * the line count. The adapter keeps a checkedStates list parallel to the item list, and
 * deleteSelected removes the checked rows and renumbers the rest.
 */
package com.galvevex.project.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.CHScrollView;
import com.galvevex.view.ScrollViewListener;
import com.garrobex.utils.TrdUtils.TRDCrossSection;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 道路横断面列表
 *
 */
@ContentView(R.layout.layout_fragment_cross_section)
public class CrossSectionFragment extends BaseFragment implements ScrollViewListener {

    /**
     * Only dismissed here; hideProgressDialog does nothing while it is null.
     */
    private ProgressDialog progressDialog;

    /**
     * Never assigned in this class, so the owner has to set it before the handler processes
     * message 1 or 2, both of which write the line count to it.
     */
    public TextView lineCountView;

    /**
     * 横断面列表控件
     */
    @ViewInject(R.id.idListViewCrossSection)
    ListView listView;
    @ViewInject(R.id.idCHScrollViewIncludeDataCrossSectionList)
    CHScrollView scrollView;

    /**
     * Works on the same list object as crossSections below, because initView passes that list into
     * the constructor.
     */
    public CrossSectionAdapter adapter;
    /**
     * Changed in place by the adapter's replaceData and deleteSelected, since the adapter holds
     * this very list.
     */
    public List<TRDCrossSection> crossSections = new ArrayList<>();


    @Override
    protected void initView() {
        getActivity().setTitle(R.string.title_activity_add_road_cs);

        // The header reports its scrolls to onScrollChanged, which moves every registered row with
        // it.
        scrollView.setScrollViewListener(this);

        app.getCurrentProject();

        setupViews();

        adapter = new CrossSectionAdapter(getActivity(), crossSections, this, listView);
        // The header is registered before the adapter is set, because bindScrollView only
        // registers a row when scrollViews is not empty and copies the offset of its last entry.
        adapter.getScrollViews().add(scrollView);
        listView.setAdapter(adapter);
    }

    public void updateLineCount() {
        Message msg = new Message();
        msg.what = 2;
        // Message 2 only rewrites the line count, half a second later, from adapter.getCount().
        handler.sendMessageDelayed(msg, 500);
    }

    /**
     *  定义适配器
     */
    public class CrossSectionAdapter extends BaseAdapter {
        /**
         * The constructor replaces this empty list with the one it is given, so the adapter works
         * on the caller's list, not a copy.
         */
        private List<TRDCrossSection> crossSections = new ArrayList<>();
        /**
         * Parallel to crossSections: index i is the checked state of item i; replaceData and
         * deleteSelected rebuild it with one false per item.
         */
        private List<Boolean> checkedStates = new LinkedList<>();
        private List<CHScrollView> scrollViews = new ArrayList<>();
        private boolean multiSelectMode = false;
        /**
         * Stays -1 until a row is tapped outside multi-select mode.
         */
        private int selectedPosition = -1;
        /**
         * Highlighting compares this with each item's iID, not with its position.
         */
        private int selectedId;
        private Context context;
        private ScrollViewListener scrollViewListener;
        private ListView listView;

        public CrossSectionAdapter( Context context,
                                    List<TRDCrossSection> crossSections, ScrollViewListener scrollViewListener,
                                    ListView listView) {
            this.context = context;
            this.crossSections = crossSections;
            this.scrollViewListener = scrollViewListener;
            this.listView = listView;

            // For a null or empty list checkedStates stays empty, and getView then skips setting
            // the checkbox.
            if ((crossSections != null) && (crossSections.size() > 0)) {
                checkedStates.clear();
                for (int i = 0; i < crossSections.size(); i++) {
                    checkedStates.add(false);
                }
            }
        }

        /**
         * In multi-select mode returns the iIDs of checked items, walking from the last position
         * down, so ids come out in descending position order; outside multi-select mode the result
         * is empty.
         */
        public List<Integer> getCheckedIds() {

            List<Integer> ids = new ArrayList<>();

            if ((checkedStates == null) || (checkedStates.size() <= 0)) {
                return ids;
            }

            for (int i = checkedStates.size() - 1; i >= 0; i--) {
                if (checkedStates.get(i) && multiSelectMode) {
                    ids.add(crossSections.get(i).iID);
                }
            }

            return ids;
        }

        public List<Boolean> getCheckedStates() {
            return checkedStates;
        }

        public List<TRDCrossSection> getItems() {
            return crossSections;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public int getCount() {
            if ((crossSections != null) && (crossSections.size() > 0)) {
                return crossSections.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if ((crossSections != null) && (crossSections.size() > 0)) {
                return crossSections.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id; the item's own identifier is iID.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;

            CrossSectionViewHolder viewHolder;

            // Only a newly inflated row gets a view holder, the scroll listener and scroll
            // registration; a recycled row keeps them through its tag.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.list_item_hdmcross_dabatase_manage, null);

                viewHolder = new CrossSectionViewHolder(view);

                viewHolder.scrollView.setScrollViewListener(scrollViewListener);
                bindScrollView(viewHolder.scrollView);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (CrossSectionViewHolder) view.getTag();
            }

            // Covers a position past the end of the list, returning the row without binding any
            // data.
            if (position >= crossSections.size()) {
                return view;
            }

            final int id = crossSections.get(position).iID;
            CheckBox checkBox = viewHolder.checkBox;
            View rowView = view;


            // 多选模式下切换勾选，否则选中该行
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (multiSelectMode) {
                        toggleCheck(checkBox, position);
                    } else {
                        // Highlights at once, then notifyDataSetChanged redraws every row so the
                        // previously selected row loses its highlight.
                        rowView.setBackgroundResource(R.color.color_single_selected);
                        selectedId = id;
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                }
            });

            // The right-hand layout gets the same handling as the whole row, so taps on it also
            // select or toggle.
            viewHolder.rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (multiSelectMode) {
                        toggleCheck(checkBox, position);
                    } else {
                        rowView.setBackgroundResource(R.color.color_single_selected);
                        selectedId = id;
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                }
            });

            // Attached before setChecked below, so when setChecked changes a recycled row's
            // checkbox the callback writes to this row's position, with the value already stored
            // there.
            viewHolder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (multiSelectMode) {
                        checkedStates.set(position, isChecked);
                        notifyDataSetChanged();
                    }
                }
            });

            // Example: after tapping a row with iID 3, selectedId is 3 and on the next redraw only
            // rows with iID 3 get the selected colour.
            if (crossSections.get(position).iID !=  selectedId) {
                view.setBackgroundResource(R.drawable.preference_single_item);
            } else {
                view.setBackgroundResource(R.color.color_single_selected);
            }
            if (multiSelectMode) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }
            if (checkedStates.size() > 0) {
                if (position < checkedStates.size()) {
                    viewHolder.checkBox.setChecked(checkedStates.get(position));
                }
            }

            if (crossSections.get(position) != null) {
                viewHolder.idText.setText(crossSections.get(position).iID + "");
                String crossType = "";
                // Maps type codes 41 through 47 to their string resources; any other code leaves
                // the type column blank.
                if (crossSections.get(position).iType == 41) {
                    crossType = getString(R.string.hdm_type_jdcd);
                } else if (crossSections.get(position).iType == 42) {
                    crossType = getString(R.string.hdm_type_fjdcd);
                } else if (crossSections.get(position).iType == 43) {
                    crossType = getString(R.string.hdm_type_rxd);
                } else if (crossSections.get(position).iType == 44) {
                    crossType = getString(R.string.hdm_type_ylj);
                } else if (crossSections.get(position).iType == 45) {
                    crossType = getString(R.string.hdm_type_tlj);
                } else if (crossSections.get(position).iType == 46) {
                    crossType = getString(R.string.hdm_type_zyfgd);
                } else if (crossSections.get(position).iType == 47) {
                    crossType = getString(R.string.hdm_type_cfd);
                }
                viewHolder.crossTypeText.setText(crossType);
                // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale;
                // values show four decimals, so 3.5 becomes 3.5000.
                viewHolder.widthText.setText(String.format(Locale.ENGLISH,"%.4f",crossSections.get(position).fWidth));
                viewHolder.slopeText.setText(String.format(Locale.ENGLISH,"%.4f",crossSections.get(position).fSlopeRate));
                viewHolder.deltaHeightText.setText(String.format(Locale.ENGLISH,"%.4f",crossSections.get(position).fDeltaHeight));
            }

            return view;
        }

        public List<CHScrollView> getScrollViews() {
            return scrollViews;
        }

        /**
         * When list is the adapter's own list the copy is skipped, because clearing it first would
         * also empty the source; replaceData(getItems()) keeps the items and only resets the
         * checks.
         */
        public void replaceData(List<TRDCrossSection> list) {
            if (crossSections != list) {
                crossSections.clear();
                crossSections.addAll(list);
            }

            this.checkedStates.clear();
            if ((crossSections != null) && (crossSections.size() > 0)) {
                for (int i = 0; i < crossSections.size(); i++) {
                    checkedStates.add(false);
                }
            }

            notifyDataSetChanged();
        }

        public void setCheckedStates(List<Boolean> checkedStates) {
            this.checkedStates = checkedStates;
        }

        /**
         * Walks from the end so that removing an item does not shift indices still to be checked.
         * Afterwards the remaining items are renumbered from 1 in order and all checks are
         * cleared; ids 1, 2, 3, 4 with 2 checked leave three items numbered 1, 2, 3. Redrawing is
         * left to the caller.
         */
        public void deleteSelected() {
            for (int i = checkedStates.size() - 1; i >= 0; i--) {
                if (checkedStates.get(i) && multiSelectMode) {
                    crossSections.remove(crossSections.get(i));
                }
            }

            checkedStates.clear();
            int i = 0;
            for (TRDCrossSection crossSection: crossSections) {
                crossSection.iID = ++i;
                checkedStates.add(false);
            }
        }

        /**
         * Does not redraw; rows show or hide their checkbox on the next getView.
         */
        public void setMultiSelectMode(boolean multiSelectMode) {
            this.multiSelectMode = multiSelectMode;
        }

        /**
         * Stores the opposite of what the checkbox currently shows, then redraws so getView sets
         * the checkbox from checkedStates.
         */
        private void toggleCheck(CheckBox checkBox, int position) {
            if (checkBox.isChecked()) {
                checkedStates.set(position, false);
            } else {
                checkedStates.set(position, true);
            }

            notifyDataSetChanged();
        }

        /**
         * Gives a new row the horizontal offset of the most recently registered scroll view, so it
         * lines up with the columns already showing. The scrollTo is posted to the list, so it
         * runs later, after getView has returned the row.
         */
        private void bindScrollView(final CHScrollView scrollView) {
            if (!scrollViews.isEmpty()) {
                int size = scrollViews.size();
                final int scrollX = scrollViews.get(size - 1).getScrollX();
                if (scrollX != 0) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(scrollX, 0);
                        }
                    }); // 滚动到上次的X位置
                }
                scrollViews.add(scrollView);
            }
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Whichever registered view scrolls, header or row, drives every registered view to the
        // same offset, keeping the columns aligned.
        for (CHScrollView scrollView : adapter.getScrollViews()) {
            scrollView.scrollTo(l, t);
        }
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that created the fragment.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1 : {
                    // msg.obj is the list passed to showCrossSections; replaceData copies it into
                    // the adapter's list.
                    List<TRDCrossSection> crossSections = (List<TRDCrossSection>) msg.obj;
                    adapter.replaceData(crossSections);
                    // Returns the header to its leftmost column for the new data.
                    scrollView.scrollTo(0, 0);
                    lineCountView.setText(String.format(getString(R.string.public_all_lines), String.valueOf(adapter.getCount())));
                    hideProgressDialog();
                    break;
                }
                case 2 : {
                    // The delayed message can arrive after the fragment has left its activity; it
                    // is then dropped instead of calling getString.
                    if (getActivity() == null) {
                        return;
                    }
                    lineCountView.setText(String.format(getString(R.string.public_all_lines), String.valueOf(adapter.getCount())));
                    break;
                }
            }
        }


    };

    private void setupViews() {
    }

    /**
     * Hands the list to the handler as message 1 instead of touching the adapter directly, so the
     * update runs on the handler's thread.
     */
    public void showCrossSections(List<TRDCrossSection> crossSections) {
        Message msg = new Message();
        msg.obj = crossSections;
        msg.what = 1;
        handler.sendMessage(msg);
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Its fields are filled by xUtils injection from the row view in the constructor.
     */
    private class CrossSectionViewHolder {
        @ViewInject(R.id.idCHScrollViewListItemHDMCross)
        CHScrollView scrollView;

        @ViewInject(R.id.idLlListItemHDMDB_Right)
        LinearLayout rightLayout;
        @ViewInject(R.id.idCbListItemHDMDB)
        CheckBox checkBox;
        @ViewInject(R.id.idTvListItemHDMDB_id)
        TextView idText;

        @ViewInject(R.id.idTvListItemHDMDB_CrossType)
        TextView crossTypeText;

        @ViewInject(R.id.idTvListItemHDMDB_CrossWidth)
        TextView widthText;

        @ViewInject(R.id.idTvListItemHDMDB_CrossSlope)
        TextView slopeText;

        @ViewInject(R.id.idTvListItemHDMDB_CrossDeltaH)
        TextView deltaHeightText;


        public CrossSectionViewHolder(View view) {
            x.view().inject(this, view);

        }
    }
}
