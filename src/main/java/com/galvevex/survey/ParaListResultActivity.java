/*
 * Lists the horizontal and vertical residuals of the point parameters passed in the intent extra
 * "Res_Lst", one row per point with a 1-based order number. Each row has a CHScrollView. The
 * adapter collects these together with the header scroll view, and onScrollChanged scrolls all of
 * them to the same offset so the columns stay aligned. Tapping a row marks it as the single
 * selected row and redraws the list. The OK button closes the screen.
 */
package com.galvevex.survey;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.CHScrollView;
import com.galvevex.view.ScrollViewListener;
import com.garrobex.databases.PointParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.layout_activity_para_list_result)
public class ParaListResultActivity extends BaseActivity implements ScrollViewListener{
    public static String TAG = ParaListResultActivity.class.getSimpleName();

	@ViewInject(R.id.idLVDataResultList)
    ListView resultListView;

	@ViewInject(R.id.idCHScrollViewDataResList)
    CHScrollView resultScrollView;

    /**
     * Adapter over the residual list; it also owns the list of scroll views kept in step.
     */
    public class ResultAdapter extends BaseAdapter{

        private Context context;
        private List<PointParameter> items = null;
        /**
         * Holds the header view (added in init) followed by the scroll view of each newly inflated
         * row; recycled rows are not added again.
         */
        private List<CHScrollView> scrollViews = new ArrayList<>();
        private ScrollViewListener scrollListener = null;
        /**
         * -1 means no row is selected.
         */
        private int selectedPosition = -1; //选中位置
        private ListView listView = null;

        public ResultAdapter(Context context, List<PointParameter> lst, ScrollViewListener listener, ListView lv){
            this.context = context;
            this.items = lst;
            this.scrollListener = listener;
            this.listView = lv;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ListItemHolder holder;
            final View row;

            // A new row view is created only when none is recycled. Its scroll view gets the
            // shared listener and joins the synced list once, and the holder is kept in the view's
            // tag for reuse.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.list_item_data_rmslst, null);
                holder = new ListItemHolder(view);
                //设置悬浮角表格的CHScrollView listener
                holder.scrollView.setScrollViewListener(this.scrollListener);
                //将传入的ScrollView对象保存到集合当中
                addScrollView(holder.scrollView);
                view.setTag(holder);
            } else {
                holder = (ListItemHolder) view.getTag();
            }

            row = view;
            // Listeners are set again on every bind so a recycled view carries its current
            // position. Tapping either the row or its right-hand area selects it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    row.setBackgroundResource(R.color.color_single_selected);
                    selectedPosition = position;
                    // notifyDataSetChanged rebinds the visible rows, so the previously selected
                    // row returns to the normal background through the check below.
                    notifyDataSetChanged();
                }
            });

            holder.rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    row.setBackgroundResource(R.color.color_single_selected);
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            // The background is set on every bind because recycled views keep whatever background
            // they last had.
            if (selectedPosition != position) {
                view.setBackgroundResource(R.drawable.preference_single_item);
            } else {
                view.setBackgroundResource(R.color.color_single_selected);
            }
            holder.orderNumberText.setText(String.valueOf(position + 1));
            // Residuals are shown with four decimals in English locale, e.g. 0.01234 as "0.0123".
            holder.hrmsText.setText(String.format(Locale.ENGLISH, "%.4f", items.get(position).getResidual_H()));
            holder.vrmsText.setText(String.format(Locale.ENGLISH, "%.4f", items.get(position).getResidual_V()));

            return view;
        }

        /**
         * 获得所有的CHScrollView集合
         */
        public List<CHScrollView> getScrollViews() {
            return scrollViews;
        }

        /**
         * 将HorizontalScrollView添加到集合当中
         */
        private void addScrollView(final CHScrollView scrollView) {
            // A view is added only when the list already has an entry. init seeds the list with
            // the header view before setting the adapter, so rows added during binding pass this
            // check.
            if(!scrollViews.isEmpty()) {
                int size = scrollViews.size();
                final int scrollX = scrollViews.get(size - 1).getScrollX();
                //设置刚开始的默认位置
                if (scrollX != 0) {
                    // The new view takes the offset of the last-added view, e.g. 120 px if the
                    // user has already scrolled. The scroll is posted to the ListView so it runs
                    // after the row is laid out, and is skipped when the offset is 0, the default.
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
     * Holds a row's views, injected by xUtils from the row layout.
     */
    private static class ListItemHolder {
        @ViewInject(R.id.idTvDataCalculateListItemOrderNumber)
        TextView orderNumberText;
        @ViewInject(R.id.idLlDataCalculateRightListItem)
        LinearLayout rightLayout;
        @ViewInject(R.id.idTvDataRMSListItemHRMS)
        TextView hrmsText;
        @ViewInject(R.id.idTvDataRMSListItemVRMS)
        TextView vrmsText;
        @ViewInject(R.id.idCHScrollViewDataRMSListItem)
        CHScrollView scrollView;

        public ListItemHolder(View itemView) {
            x.view().inject(this, itemView);
        }
    }

    private List<PointParameter> pointParams = null;
    private ResultAdapter resultAdapter = null;

    @Event(R.id.idBtnDataResultOK)
    private void onClickOK(View v) {
        this.finish();
    }

    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        // 所有滚动层同步滚动
        for (CHScrollView scrollView : resultAdapter.getScrollViews()) {
            // Every tracked view, the header included, gets the offset reported by the one that
            // moved, including that view itself.
            scrollView.scrollTo(x, y);
        }
    }

    @Override
    protected void init() {
        // Unchecked cast of the serialized list; a missing extra leaves it null.
        pointParams = (List<PointParameter>)getIntent().getSerializableExtra("Res_Lst");
        if(pointParams != null) {
            Log.d(TAG, "LstResUlt Size: " + pointParams.size());
        }

        resultAdapter = new ResultAdapter(this,pointParams, this, resultListView);
        // The header is added before setAdapter so addScrollView finds a non-empty list when the
        // first rows are inflated.
        resultAdapter.getScrollViews().add(resultScrollView);
        resultListView.setAdapter(resultAdapter);
    }
}
