/*
 * Shows TRDCSJK records in a list whose columns scroll sideways together with a header row, and
 * tracks single selection or multi-check state for them. Callers hand a list to showItems, which
 * posts it to the fragment's handler; the handler passes it to the adapter's setData, resets the
 * header scroll, refreshes the line-count label and dismisses any progress dialog. The header and
 * every inflated row register their CHScrollView with the adapter and report scrolls to
 * onScrollChanged, which moves all of them to the same offset. ratioView and lineCountView must be
 * assigned before rows are bound or messages are handled, because both are read there without a
 * null check.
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

@ContentView(R.layout.layout_fragment_cross_jk)
public class CSJKFragment extends BaseFragment implements ScrollViewListener {

    @ViewInject(R.id.idListViewCSJK)
    ListView listView;

    @ViewInject(R.id.idCHScrollViewIncludeDataCCJKList)
    CHScrollView headerScrollView;

    /**
     * Holds the same list object as items, so setData and deleteSelected change the fragment's
     * items in place.
     */
    public CSJKListAdapter adapter;

    public TextView lineCountView;
    public TextView ratioView;

    /**
     * unitNames and the number typed into ratioView are passed to
     * TrdUtils.getDisplayMilesFromDisplay when each row's distance is formatted.
     */
    public ArrayList unitNames;
    public List<TrdUtils.TRDCSJK> items = new ArrayList<>();
    public int unitMode = 0;
    public int decimalPlaces = 0;

    private ProgressDialog progressDialog;

    @Override
    protected void initView() {
        getActivity().setTitle(R.string.title_activity_add_road_cs);
        headerScrollView.setScrollViewListener(this);
        app.getCurrentProject();
        initOptions();
        adapter = new CSJKListAdapter(getActivity(), items, this, listView);
        adapter.getScrollViews().add(headerScrollView);
        listView.setAdapter(adapter);
    }

    /**
     * Posts message 2 after 500 ms, so the count label is only rewritten once that delay has
     * passed.
     */
    public void updateLineCount() {
        Message message = new Message();
        message.what = 2;
        handler.sendMessageDelayed(message, 500);

    }
    public void setDisplayParams(TextView ratioView, ArrayList unitNames, int unitMode, int decimalPlaces) {
        this.ratioView = ratioView;
        this.unitNames = unitNames;
        this.unitMode = unitMode;
        this.decimalPlaces = decimalPlaces;
    }
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    List tempList = (List) msg.obj;
                    adapter.setData(tempList);
                    headerScrollView.scrollTo(0, 0);
                    // The fragment may be detached by the time a queued message runs, and
                    // getActivity then returns null, so the label update is skipped.
                    if(getActivity()!=null){
                        lineCountView.setText(String.format(getActivity().getString(R.string.public_all_lines),String.valueOf(adapter.getCount())));
                    }
                    dismissProgress();
                    break;
                case 2:
                    if(getActivity()!=null){
                        lineCountView.setText(String.format(getActivity().getString(R.string.public_all_lines),String.valueOf(adapter.getCount())));
                    }
                    break;
            }
        }
    };

    /**
     * Only queues the list; the adapter does not see it until the handler processes message 1.
     */
    public void showItems(List<TrdUtils.TRDCSJK> listTarget) {
        Message message = new Message();
        message.obj = listTarget;
        message.what = 1;
        handler.sendMessage(message);
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void initOptions() {

    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Every registered view, including the one that raised the event, is moved to the new
        // offset, which keeps the header and all visible rows aligned.
        for (CHScrollView scrollView : adapter.getScrollViews()) {
            scrollView.scrollTo(scrollX, scrollY);
        }
    }

    private class ItemViewHolder {
        @ViewInject(R.id.idCHScrollViewListItemHDMJK)
        CHScrollView rowScrollView;
        @ViewInject(R.id.idCbListItemHDMJKDB)
        CheckBox checkBox;

        @ViewInject(R.id.idTvListItemHDMJKDB_id)
        TextView idText;

        @ViewInject(R.id.idTvListItemHDMJKDB_Type)
        TextView typeText;

        @ViewInject(R.id.idTvListItemHDMJKDB_Distance)
        TextView distanceText;
        @ViewInject(R.id.idTvListItemHDMJKDB_Width)
        TextView widthText;

        @ViewInject(R.id.idLlListItemHDMJKDB_Right)
        LinearLayout rightPanel;

        public ItemViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    /**
     * checkedStates is indexed in step with data: entry i holds the check of item i, and setData,
     * deleteSelected and the constructor rebuild it with one false per item.
     */
    public class CSJKListAdapter extends BaseAdapter {

        private List<TrdUtils.TRDCSJK> data = new ArrayList<>();
        private List<Boolean> checkedStates = new LinkedList<>();
        private List<CHScrollView> scrollViews = new ArrayList<>();

        private boolean choiceMode = false;
        private int selectedId;
        /**
         * -1 means no row has been selected yet; a row click stores its position here and its iID
         * in selectedId.
         */
        private int selectedPosition = -1;

        private Context context;
        private ScrollViewListener scrollListener;
        private ListView listView;

        public CSJKListAdapter(Context context, List<TrdUtils.TRDCSJK> list, ScrollViewListener scrollListener, ListView listView) {
            this.context = context;
            this.data = list;
            this.scrollListener = scrollListener;
            this.listView = listView;
            if (list != null && list.size() > 0) {
                checkedStates.clear();
                for (int i = 0; i < list.size(); i++) {
                    checkedStates.add(false);
                }
            }
        }

        public List<Integer> getCheckedIds() {
            List<Integer> checkedIds = new ArrayList<>();
            if (checkedStates != null && checkedStates.size() > 0) {
                // Walks from the end, so the ids come back highest position first, and the list is
                // empty whenever choice mode is off.
                for (int i = checkedStates.size() - 1; i >= 0; i--) {
                    if (checkedStates.get(i) && choiceMode) {
                        checkedIds.add(data.get(i).iID);
                    }
                }
            }
            return checkedIds;
        }

        public List<Boolean> getCheckedStates() {
            return checkedStates;
        }

        public List<TrdUtils.TRDCSJK> getItems() {
            return data;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public int getCount() {
            if (data != null && data.size() > 0) {
                return data.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (data != null && data.size() > 0) {
                return data.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ItemViewHolder holder;
            final View rowView;
            if (convertView == null) {
                // A new row inflates and registers its own scroll view once; recycled rows reuse
                // the holder from the tag and keep their registration.
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_hdmcsjk_dabatase_manage, null);
                holder = new ItemViewHolder(convertView);
                holder.rowScrollView.setScrollViewListener(scrollListener);
                addScrollView(holder.rowScrollView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            rowView = convertView;
            // Guards against a bind request for a position past the current data, returning the
            // row without filling it in.
            if (position >= data.size()) {
                return rowView;
            }
            final int id = data.get(position).iID;
            final CheckBox checkBox = holder.checkBox;

            // Listeners are set again on every bind because a recycled row now shows a different
            // position, and the handlers must capture the current one.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (choiceMode) {
                        toggleCheck(checkBox, position);
                    } else {
                        // Outside choice mode a click records the selection and refreshes the
                        // list, and the rebind then paints only the row whose iID equals
                        // selectedId.
                        rowView.setBackgroundResource(R.color.color_single_selected);
                        selectedId = id;
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                }
            });
            holder.rightPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (choiceMode) {
                        toggleCheck(checkBox, position);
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
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (choiceMode) {
                        checkedStates.set(position, isChecked);
                        notifyDataSetChanged();
                    }
                }
            });
            // The background is decided from selectedId on every bind rather than kept on the
            // view, so a recycled row does not carry the selected colour to another item.
            if (data.get(position).iID != selectedId) {
                convertView.setBackgroundResource(R.drawable.preference_single_item);
            } else {
                convertView.setBackgroundResource(R.color.color_single_selected);
            }

            if (choiceMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            //设置CheckBox 的选中
            if (checkedStates.size() > 0 && position < checkedStates.size()) {
                holder.checkBox.setChecked(checkedStates.get(position));
            }
            if (data.get(position) != null) {
                holder.idText.setText(data.get(position).iID + "");
                String type = "";
                // Only codes 61 and 62 have a label; any other type code shows an empty string.
                if (data.get(position).iType == 61) {
                    type = getString(R.string.hdm_cg_type_linear);
                } else if (data.get(position).iType == 62) {
                    type = getString(R.string.hdm_cg_type_cubic_para);
                }
                holder.typeText.setText(type);

                double distance = 0;
                // An empty ratio field counts as 0, and text that is not a number makes
                // Double.valueOf throw NumberFormatException.
                if (!ratioView.getText().toString().isEmpty())
                    distance = Double.valueOf(ratioView.getText().toString());

                String stakeKm = TrdUtils.getDisplayMilesFromDisplay(data.get(position).fDistance, unitNames, distance);
                holder.distanceText.setText(stakeKm);

                // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale,
                // so a width of 2.5 shows as 2.5000.
                String width = String.format(Locale.ENGLISH, "%.4f", data.get(position).fWidth);
                holder.widthText.setText(width);

            }
            return convertView;
        }


        public List<CHScrollView> getScrollViews() {
            return scrollViews;
        }

        //增加ListItem滑动同步
        private void addScrollView(CHScrollView scrollView) {
            // A view is appended only when the list already holds one, so the header must be added
            // first, as initView does, before any row inflates.
            if (!scrollViews.isEmpty()) {
                int size = scrollViews.size();
                // The most recently registered view supplies the current offset; the scroll is
                // posted to the list so that it runs after the new row has been laid out.
                CHScrollView scrollViewFirst = scrollViews.get(size - 1);
                final int scrollX = scrollViewFirst.getScrollX();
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

        public void setData(List<TrdUtils.TRDCSJK> itemsNew) {
            // When the incoming list is the adapter's own list the copy is skipped, because
            // clearing data would also empty itemsNew before addAll.
            if (data != itemsNew) {
                data.clear();
                data.addAll(itemsNew);
            }
            checkedStates.clear();
            if (data != null && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    checkedStates.add(false);
                }
            }
            notifyDataSetChanged();
        }

        public void setCheckedStates(List<Boolean> checkedStates) {
            // Replaces the list outright without resizing it, so the caller must supply one entry
            // per item or getView and toggleCheck can index past its end.
            this.checkedStates = checkedStates;
        }

        public void deleteSelected() {
            // Removes from the end so that indices not yet visited stay valid; for example, with
            // five items and positions 1 and 3 checked, position 3 goes first and then position 1.
            for (int i = checkedStates.size() - 1; i >= 0; i--) {
                if (checkedStates.get(i) && choiceMode) {
                    data.remove(data.get(i));
                }
            }
            checkedStates.clear();
            // The remaining items get consecutive iIDs starting at 1, and all checks are cleared.
            // This method does not call notifyDataSetChanged, so the caller must refresh the list.
            for (int i = 0; i < data.size(); i++) {
                data.get(i).iID = i + 1;
                checkedStates.add(false);
            }
        }

        public void setChoiceMode(boolean choiceMode) {
            this.choiceMode = choiceMode;
        }

        private void toggleCheck(CheckBox checkBox, int position) {
            // Flips the state based on what the CheckBox currently shows; the following
            // notifyDataSetChanged rebinds the row so the box displays the stored value.
            if (checkBox.isChecked()) {
                checkedStates.set(position, false);
            } else {
                checkedStates.set(position, true);
            }
            notifyDataSetChanged();
        }

    }

}
