/*
 * Shows a list of TRDCSCG records, each row holding an id, a type label, a distance formatted by
 * TrdUtils and a slope with four decimals. Each row sits inside a horizontal CHScrollView that
 * scrolls together with a header scroll view. New data arrives through setItems, which posts a
 * message to a Handler; the handler then updates the adapter, resets the header scroll, sets the
 * row-count text and closes the progress dialog. setDisplayArgs and countView must be set before
 * rows are bound or the count is updated. The adapter shares the fragment's items list and offers
 * either a single-row highlight or, in choice mode, a check box on each row.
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
import com.garrobex.utils.TrdUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.layout_fragment_cross_cg)
public class CSCGFragment extends BaseFragment implements ScrollViewListener{

    private void initLayout(){}

    /**
     * Keeps checkedStates aligned index by index with items: the constructor (given data),
     * setItems and deleteSelected each rebuild it as all false, one entry per item. scrollViews
     * holds the header first, then each row's scroll view as rows are inflated.
     */
    public class CgAdapter extends BaseAdapter {
        private List<TrdUtils.TRDCSCG> items = new ArrayList<TrdUtils.TRDCSCG>();
        private List<Boolean> checkedStates = new LinkedList<Boolean>();
        private List<CHScrollView> scrollViews = new ArrayList<CHScrollView>();
        private Context context;
        private boolean choiceMode = false;
        private int selectedId;
        private int selectedPosition = -1;

        /**
         * Walks from the end, so the ids come back in reverse list order; outside choice mode the
         * returned list is always empty.
         */
        public List<Integer> getCheckedIds() {
            List<Integer> ids = new ArrayList<Integer>();
            if (null != checkedStates && checkedStates.size() > 0) {
                for (int i = checkedStates.size() - 1; i >= 0; i--)
                    if (checkedStates.get(i) && choiceMode)
                        ids.add(items.get(i).iID);
            }

            return ids;
        }

        public List<Boolean> getCheckedStates() {
            return checkedStates;
        }

        public List<TrdUtils.TRDCSCG> getItems() {
            return items;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Holds the caller's list itself, not a copy; initView passes the fragment's items field,
         * so both refer to the same list. A null or empty list leaves checkedStates empty.
         */
        public CgAdapter(Context _context, List<TrdUtils.TRDCSCG> datas,
                         ScrollViewListener listener, ListView listView) {
            this.context = _context;
            this.items = datas;
            this.scrollListener = listener;
            this.listView = listView;
            if (null != datas && datas.size() > 0) {

                checkedStates.clear();
                for (int i = 0; i < datas.size(); i++)
                    checkedStates.add(false);
            }
        }

        @Override
        public int getCount() {
            return items != null && items.size() > 0 ? items.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return items != null && items.size() > 0 ? items.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        private ScrollViewListener scrollListener;
        private ListView listView;

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            RowHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.list_item_hdmcscg_dabatase_manage, null);
                holder = new RowHolder(view);
                holder.scrollView.setScrollViewListener(scrollListener);
                attachScrollView(holder.scrollView);

                view.setTag(holder);
            } else {
                holder = (RowHolder) view.getTag();
            }

            // A position beyond the current items returns the recycled row without binding it.
            if (position >= items.size())
                return view;

            final int rowId = items.get(position).iID;
            final View row = view;
            final CheckBox checkBox = holder.checkBox;
            // The row and its right-hand area follow one rule. In choice mode a click flips this
            // row's checked state. Otherwise it marks the row as selected by id and position, then
            // redraws all rows so the old highlight clears.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (CgAdapter.this.choiceMode) {
                        toggleCheck(checkBox, position);
                    } else {
                        row.setBackgroundResource(R.color.color_single_selected);
                        CgAdapter.this.selectedId = rowId;
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }

                }
            });
            holder.rightLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (CgAdapter.this.choiceMode) {
                        toggleCheck(checkBox, position);
                    } else {
                        row.setBackgroundResource(R.color.color_single_selected);
                        CgAdapter.this.selectedId = rowId;
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }

                }
            });
            // The listener is set again on every bind, so a recycled check box writes to its
            // current position. Because it is set before setChecked below, that call writes the
            // same value back.
            holder.checkBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (choiceMode) {
                                checkedStates.set(position, isChecked);
                                notifyDataSetChanged();
                            }
                        }
                    });
            // The highlight is chosen by iID rather than by position, so it follows the record
            // while the record keeps its iID.
            if (items.get(position).iID != selectedId) {
                view.setBackgroundResource(R.drawable.preference_single_item);
            } else {
                view.setBackgroundResource(R.color.color_single_selected);
            }

            if (choiceMode)
                holder.checkBox.setVisibility(View.VISIBLE);
            else
                holder.checkBox.setVisibility(View.GONE);

            if (checkedStates.size() > 0 && position < checkedStates.size())
                holder.checkBox.setChecked(checkedStates.get(position));

            if (items.get(position) != null) {
                holder.idView.setText(""
                        + items.get(position).iID);
                String strType = "";
                // Type code 51 selects the linear label and 52 the cubic_para label; any other
                // code leaves the type cell blank.
                if(items.get(position).iType==51)
                {
                    strType = getString(R.string.hdm_cg_type_linear);
                }
                else if(items.get(position).iType==52)
                {
                    strType = getString(R.string.hdm_cg_type_cubic_para);
                }
                holder.typeView.setText(strType);
                double nStartPointD=0d;
                // An empty unit text gives a start offset of 0; any other text must parse as a
                // double, or Double.valueOf throws.
                if(!unitView.getText().toString().isEmpty())
                {
                    nStartPointD=Double.valueOf(unitView.getText().toString());
                }
                String strFromDisplay= TrdUtils.getDisplayMilesFromDisplay(items.get(position).fDistance,unitList,nStartPointD);
                holder.distanceView.setText(strFromDisplay);
                // Locale.ENGLISH keeps a dot as the decimal separator; for example, 0.0125 shows
                // as 0.0125 and 0.5 shows as 0.5000.
                holder.slopeView.setText(String.format(Locale.ENGLISH,"%.4f",items.get(position).fSlopeRate));
            }

            return view;
        }

        public List<CHScrollView> getScrollViews() {
            return this.scrollViews;
        }

        public void setItems(List<TrdUtils.TRDCSCG> list) {
            // Given the list it already holds, it keeps the contents as they are. Otherwise it
            // copies the new contents into the held list, which is the fragment's items list when
            // the adapter was built in initView. The checked states are then reset to all false.
            if (this.items != list) {
                this.items.clear();
                this.items.addAll(list);
            }
            checkedStates.clear();

            if (null != this.items && this.items.size() > 0) {
                for (int i = 0; i < this.items.size(); i++)
                    checkedStates.add(false);
            }
            notifyDataSetChanged();
        }

        public void setCheckedStates(List<Boolean> states) {
            this.checkedStates = states;
        }

        public void deleteSelected() {
            // Deletes from the end so earlier indexes stay valid. It then renumbers the remaining
            // records 1 to n in order and clears every check; for example, deleting the second of
            // three records leaves iIDs 1 and 2.
            for (int i = checkedStates.size() - 1; i >= 0; i--) {
                if (checkedStates.get(i) && choiceMode)
                    items.remove(items.get(i));
            }
            checkedStates.clear();
            for (int i = 0; i < items.size(); i++) {
                items.get(i).iID = i + 1;
                checkedStates.add(false);
            }

        }

        public void setChoiceMode(boolean choiceMode) {
            this.choiceMode = choiceMode;
        }

        private void toggleCheck(CheckBox box, int position) {
            if (box.isChecked())
                checkedStates.set(position, false);
            else
                checkedStates.set(position, true);

            notifyDataSetChanged();
        }

        private void attachScrollView(final CHScrollView scrollView) {
            // Acts only after the header has been registered. A new row scroll view takes the
            // horizontal offset of the last registered view; the scroll is posted through the list
            // view, so it runs later on the UI thread rather than during inflation.
            if (!scrollViews.isEmpty()) {
                int size = scrollViews.size();
                CHScrollView scrollView_Last = scrollViews.get(size - 1);
                final int scrollX = scrollView_Last.getScrollX();
                if (scrollX != 0) {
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

    private class RowHolder {
        @ViewInject(R.id.idTvListItemHDMCGDB_id)
        TextView idView;
        @ViewInject(R.id.idTvListItemHDMCGDB_Type)
        TextView typeView;
        @ViewInject(R.id.idTvListItemHDMCGDB_Distance)
        TextView distanceView;
        @ViewInject(R.id.idTvListItemHDMCGDB_Slope)
        TextView slopeView;
        @ViewInject(R.id.idCHScrollViewListItemHDMCG)
        CHScrollView scrollView;
        @ViewInject(R.id.idCbListItemHDMCGDB)
        CheckBox checkBox;
        @ViewInject(R.id.idLlListItemHDMCGDB_Right)
        LinearLayout rightLayout;
        public RowHolder(View view) {
            x.view().inject(this, view);
        }
    }

    @ViewInject(R.id.idListViewCSCG)
    ListView listView;
    @ViewInject(R.id.idCHScrollViewIncludeDataCCCGList)
    CHScrollView headerScrollView;
    public ArrayList unitList;
    public TextView unitView;
    //显示到界面上的数据数组
    public List<TrdUtils.TRDCSCG> items =
            new ArrayList<TrdUtils.TRDCSCG>();
    public int distanceUnit=0;//长度单位
    //距离模式
    public int distanceMode=0;
    /**
     * Must run before rows are bound, because getView reads unitView's text and unitList for every
     * row.
     */
    public void setDisplayArgs(TextView unitView, ArrayList unitArray, int distanceUnit, int distanceMode){
        this.distanceUnit=distanceUnit;
        this.distanceMode=distanceMode;
        this.unitList=unitArray;
        this.unitView=unitView;
    }
    /**
     * Does not touch the adapter directly; it sends the list as message 1, so the update runs on
     * the handler's thread.
     */
    public void setItems(List<TrdUtils.TRDCSCG> Items ) {
        Message msg=new Message();
        msg.obj=Items;
        msg.what=1;
        handler.sendMessage(msg);
    }
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler()
    {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1)
            {
                List<TrdUtils.TRDCSCG> items;
                items= (List<TrdUtils.TRDCSCG>) msg.obj;
                adapter.setItems(items);
                CSCGFragment.this.headerScrollView.scrollTo(0, 0);
                if(getActivity()!=null)
                    countView.setText(String.format(getActivity().getString(R.string.public_all_lines),
                            String.valueOf(adapter.getCount())));
                dismissProgress();
            }
            else if(msg.what==2)
            {
                if(getActivity()!=null)
                    countView.setText(String.format(getActivity().getString(R.string.public_all_lines), String
                            .valueOf(adapter.getCount())));
            }
        }
    };
    private void dismissProgress(){
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
    public CgAdapter adapter;
    public TextView countView;
    private ProgressDialog progressDialog;
    @Override
    protected void initView() {
        getActivity().setTitle(R.string.title_activity_add_road_cs);
        headerScrollView.setScrollViewListener(CSCGFragment.this);
        app.getCurrentProject();
        initLayout();
        // The header must be added to scrollViews before setAdapter, because attachScrollView
        // registers row scroll views only once that list is non-empty.
        adapter= new CgAdapter(getActivity(), items, CSCGFragment.this, listView);
        adapter.getScrollViews().add(headerScrollView);
        listView.setAdapter(adapter);

    }

    /**
     * 更新所有页签底部所有条数显示
     * */
    public void updateCount() {
        Message msg = new Message();
        msg.what = 2;
        // The count text is set 500 ms later, from the adapter's count at that moment.
        handler.sendMessageDelayed(msg, 500);
    }

    /**
     * 同步标题和列表的滚动状态
     * */
    @Override
    public void onScrollChanged(int oldX, int oldY, int x, int y)
    {
        // Moves every registered view, header included, to the first two coordinates received.
        // Rows and the header all report here, so a scroll in any one of them moves all of them
        // together.
        for (CHScrollView view : adapter.getScrollViews()) {
            view.scrollTo(oldX, oldY);
        }
    }
}
