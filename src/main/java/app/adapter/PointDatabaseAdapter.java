/*
 * Feeds a ListView with one row per PointControlPoint, showing id, name, grid coordinates,
 * latitude, longitude, heights and time in the configured coordinate format, length unit and
 * coordinate order. In single-select mode a tap records the point's name and position, and rows
 * whose name matches are highlighted. In multi-select mode taps and checkbox changes keep three
 * collections in step: checkedStates by position, plus checkedPointNames and checkedRowIds keyed
 * by point name. getCheckedPoints, getCheckedPointNames and the public checkedRowIds expose the
 * result, and setPoints swaps the data, clears per-position states and selection, and redraws.
 */
package app.adapter;

import android.content.Context;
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
import com.galvevex.view.CHScrollView;
import com.galvevex.view.ScrollViewListener;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.CoordFormat;
import com.garrobex.constants.CoordOrder;
import com.garrobex.constants.LengthUnit;
import com.garrobex.databases.PointControlPoint;
import com.garrobex.utils.TimeUtilities;
import com.garrobex.utils.UnitUtilities;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PointDatabaseAdapter extends BaseAdapter {

    private Context context;
    /**
     * Attached to the scroll view of each newly inflated row.
     */
    private ScrollViewListener scrollViewListener;
    /**
     * Used only to post the deferred scroll in addScrollView.
     */
    private ListView listView;

    private boolean multiSelectMode = false; //是否是多选模式
    private List<PointControlPoint> points; //所有CKP成果

    //选中的点名列表
    private List<String> checkedPointNames = new ArrayList<>();

    //选中点的rowid列表
    public List<Integer> checkedRowIds = new ArrayList<>();

    //复选框选中状态记录：选中为true
    private List<Boolean> checkedStates = new LinkedList<>();


    private List<CHScrollView> scrollViews = new ArrayList<>();

    //保存当前被选中的“点名”（单选模式下）
    private String selectedPointName;

    //保存当前被选中点的位置
    private int selectedPosition = -1;

    /**
     * Both are read from SystemConfig once in the constructor and used for latitude/longitude text
     * and length conversion.
     */
    private CoordFormat coordFormat;
    private LengthUnit lengthUnit;

    //使用构造函数传递四个参数
    public PointDatabaseAdapter(Context context, List<PointControlPoint> list, ScrollViewListener scrollViewListener,ListView listView) {
        this.context = context;
        this.points = list;
        this.scrollViewListener = scrollViewListener;
        this.listView = listView;

        coordFormat = SystemConfig.creatInist().getCoordFormat();
        lengthUnit = SystemConfig.creatInist().getLengthUnit();

        // A null or empty list leaves checkedStates empty; getView then skips restoring checkboxes
        // because of its size check.
        if (this.points != null && this.points.size() > 0) {
            checkedStates.clear();
            //初始默认，点都不选中
            for (int i = 0; i < this.points.size(); i++) {
                checkedStates.add(false);
            }
        }
    }

    /**
     * 返回被选中的点（仅多选模式下）
     * @return CheckedPoints
     */
    public List<PointControlPoint> getCheckedPoints(){

        List<PointControlPoint> CheckedPoints = new ArrayList<>();

        // Returns an empty list when there are no states, and the loop adds nothing outside
        // multi-select mode; states [false, true] in multi-select mode return only point 1.
        if(this.checkedStates == null || this.checkedStates.size() <= 0)
            return CheckedPoints;

        for(int i = 0; i < checkedStates.size(); i++){
            if(checkedStates.get(i) && multiSelectMode){
                CheckedPoints.add(points.get(i));
            }
        }

        return CheckedPoints;
    }

    /**
     * 返回所有点
     * @return List<PointControlPoint>
     */
    public List<PointControlPoint> getPoints(){
        return points;
    }

    /**
     * Null until the first single-select tap, and an empty string after setPoints.
     */
    public String getSelectedPointName() { return selectedPointName; }

    /**
     * -1 means no row is selected.
     */
    public int getSelectedPosition() { return selectedPosition; }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows.
        return points != null && points.size() > 0 ? points.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there are no points.
        return (points != null && points.size() > 0) ? points.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 行视图实现，复用 convertView
     *
     * @param position
     * @param convertView
     * @param parent
     * @return View
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        PointItemHolder itemHolder = null;

        // With no recycled row, inflate one, bind its views through the holder, and attach the
        // shared scroll listener once; recycled rows take the holder back from the tag.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_point_database_manage, null);

            itemHolder = new PointItemHolder(convertView);
            //设置监听
            itemHolder.scrollView.setScrollViewListener(scrollViewListener);
            //将滚动视图添加到集合中
            addScrollView(itemHolder.scrollView);

            convertView.setTag(itemHolder);
        }
        else {
            itemHolder = (PointItemHolder) convertView.getTag();
        }

        //判断越界
        if(position >= points.size()) return convertView;

        // Name and rowid are captured now so each listener below acts on the point this row showed
        // when it was bound.
        final String pointName = points.get(position).getPointName();
        final Integer rowid = points.get(position).rowid;

        //自定义常量：相当于final
        final View rowView = convertView;
        final CheckBox checkBox = itemHolder.selectionBox;
        /**
         * 整行点击
         */
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(multiSelectMode){
                    //多选状态下，CheckBox已经设置为可见
                    toggleItem(checkBox,position);
                }else{
                    // Selection is kept by name as well as position, and the background check
                    // below compares names, so every row whose name equals the tapped point's name
                    // is highlighted.
                    rowView.setBackgroundResource(R.color.color_single_selected);
                    selectedPointName = pointName;
                    selectedPosition = position;
                    //通知改变
                    notifyDataSetChanged();
                }
            }
        });

        /**
         * 点击右侧的LinearLayout
         */
        itemHolder.rightPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right panel repeats the row's click handling, so taps on the scrolling part
                // select or toggle the same way.
                if(multiSelectMode){
                    //多选状态下，CheckBox已经设置为可见
                    toggleItem(checkBox,position);
                }else{
                    rowView.setBackgroundResource(R.color.color_single_selected);
                    selectedPointName = pointName;
                    selectedPosition = position;
                    //通知改变
                    notifyDataSetChanged();
                }

            }
        });

        itemHolder.selectionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts only in multi-select mode, so setChecked calls while the box is hidden in
                // single-select mode leave all three collections alone.
                if(multiSelectMode){
                    checkedStates.set(position,isChecked);
                    if(isChecked){
                        // The contains check stops a duplicate when toggleItem has already added
                        // this name before its refresh fires this callback; it also means a second
                        // point with an equal name adds no rowid of its own.
                        if(!checkedPointNames.contains(pointName)) {
                            checkedPointNames.add(pointName);
                            checkedRowIds.add(rowid);
                        }
                    }else{

                        if(checkedPointNames.contains(pointName)) {
                            checkedPointNames.remove(pointName);
                            // rowid is an Integer here, so remove takes the object overload and
                            // deletes that value, not the element at that index.
                            checkedRowIds.remove(rowid);
                        }
                    }
                    //通知改变
                    notifyDataSetChanged();
                }
            }
        });

        //非选中的点恢复默认背景
        if(!pointName.equals(selectedPointName))
            convertView.setBackgroundResource(R.drawable.preference_single_item);
        else
            convertView.setBackgroundResource(R.color.color_single_selected);

        //点数据库管理界面不显示代码栏和点类型时间栏
        itemHolder.codePanel.setVisibility(View.GONE);
        itemHolder.pointTypeTimePanel.setVisibility(View.GONE);

        //仅多选模式下显示复选框
        if(multiSelectMode)
            itemHolder.selectionBox.setVisibility(View.VISIBLE);
        else
            itemHolder.selectionBox.setVisibility(View.GONE);

        //恢复复选框的选中状态
        if(checkedStates.size() > 0 && position < checkedStates.size())
            itemHolder.selectionBox.setChecked(checkedStates.get(position));

        // Everything below reads from this one point; the null check skips filling the texts for a
        // null entry.
        PointControlPoint point = (PointControlPoint) points.get(position);
        if(point != null) {
            // The id text is the rowid with a C prefix, e.g. rowid 12 shows as C12, and is only
            // written for a nonzero rowid.
            if(point.rowid != 0) itemHolder.pointIdText.setText("C" + point.rowid);
            itemHolder.pointNameText.setText(point.getPointName());
            itemHolder.codeText.setText(point.getCode());
            // With CR_NEH, N goes to nText and E to eText; any other order swaps them, so nText
            // shows E and eText shows N.
            if(SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
                // Four decimals in an English locale keep a dot separator: a converted 1234.56789
                // shows as 1234.5679.
                itemHolder.nText.setText(String.format(Locale.ENGLISH, "%.4f", UnitUtilities.LengthConvert(point.getN(), lengthUnit)));
                itemHolder.eText.setText(String.format(Locale.ENGLISH, "%.4f", UnitUtilities.LengthConvert(point.getE(), lengthUnit)));
            }
            else{
                itemHolder.eText.setText(String.format(Locale.ENGLISH, "%.4f", UnitUtilities.LengthConvert(point.getN(), lengthUnit)));
                itemHolder.nText.setText(String.format(Locale.ENGLISH, "%.4f", UnitUtilities.LengthConvert(point.getE(), lengthUnit)));
            }
            itemHolder.heightText.setText(String.format(Locale.ENGLISH, "%.4f", UnitUtilities.LengthConvert(point.getH(), lengthUnit)));
            // The point itself turns latitude and longitude into text for the configured format.
            itemHolder.latText.setText(point.Lat2String(coordFormat));
            itemHolder.lonText.setText(point.Lon2String(coordFormat));
            itemHolder.ellipsoidHeightText.setText(String.format(Locale.ENGLISH, "%.4f",UnitUtilities.LengthConvert( point.getHeight(), lengthUnit)));
            itemHolder.timeText.setText(TimeUtilities.long2StringTime(point.getTime().getTime()));
        }

        return convertView;
    }

    /**
     * 设置多选 check 状态列表
     * @param list
     */
    public void setCheckedStates(List<Boolean> list){ this.checkedStates = list; }

    /**
     * Returns the live list, so a caller that changes it changes what getView shows.
     */
    public List<Boolean> getCheckedStates(){ return this.checkedStates; }

    /**
     * 获取当前显示的点成果的 CHScrollView 视图列表
     *
     * @return this.scrollViews
     */
    public List<CHScrollView> getScrollViews() {
        return this.scrollViews;
    }

    /**
     * Returns the live list; setPoints clears neither this list nor checkedRowIds.
     */
    public List<String> getCheckedPointNames() { return checkedPointNames; }
    /**
     * 设置多选模式状态
     * @param enable
     */
    public void setMultiSelectMode(boolean enable) {
        // Only stores the flag; checkbox visibility changes on the next getView pass.
        multiSelectMode = enable;
    }

    /**
     *  适配器 数据更新
     * @param list 数据源
     */
    public void setPoints(List<PointControlPoint> list) {
        // Resets selection to an empty name and position -1, so no row passes the highlight check,
        // and refills checkedStates with one false per point; a null list leaves it empty.
        this.points = list;
        this.checkedStates.clear();
        selectedPointName = "";
        selectedPosition = -1;
        if (this.points != null && this.points.size() > 0) {
            //初始默认，点都不选中
            for (int i = 0; i < this.points.size(); i++) {
                this.checkedStates.add(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 设置点被选中
     * @param checked 是否选中
     * @param position 被选中节点的索引值
     */
    public void setItemChecked(boolean checked, int position) {
        //个别点取消勾选
        if(checked == false){
            // Updates only the name and rowid lists; checkedStates and the shown checkbox stay as
            // they are and nothing is redrawn.
            if(checkedPointNames.contains(points.get(position).getPointName())) {
                checkedPointNames.remove(points.get(position).getPointName());
                checkedRowIds.remove(points.get(position).rowid);
            }
        }//个别点勾选
        else{
            if(!checkedPointNames.contains(points.get(position).getPointName())) {
                checkedPointNames.add(points.get(position).getPointName());
                checkedRowIds.add(points.get(position).rowid);
            }
        }
    }

    //事件处理
    private void toggleItem(CheckBox selectionBox, int position){
        // Decides from the box's displayed state, flips checkedStates and updates both name and
        // rowid lists together, then repaints so getView sets the box from the new value.
        if(selectionBox.isChecked()) {
            checkedStates.set(position, false);
            if(checkedPointNames.contains(points.get(position).getPointName())) {
                checkedPointNames.remove(points.get(position).getPointName());
                checkedRowIds.remove(points.get(position).rowid);
            }

        }
        else {
            checkedStates.set(position, true);
            if(!checkedPointNames.contains(points.get(position).getPointName())) {
                checkedPointNames.add(points.get(position).getPointName());
                checkedRowIds.add(points.get(position).rowid);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 添加 CHScrollView 视图
     *
     * @param scrollView
     */
    private void addScrollView(final CHScrollView scrollView) {
        // Only when the list already holds a view does it read the last one's horizontal offset,
        // schedule the new view to scroll to it if nonzero, and append the new view.
        if (!scrollViews.isEmpty()) {
            final int scrollX = scrollViews.get(scrollViews.size() - 1).getScrollX();//取出水平偏移量
            if (scrollX != 0) {
                listView.post(new Runnable() { //延迟到列表布局后再滚动到相同偏移量
                    @Override
                    public void run() {
                        scrollView.scrollTo(scrollX, 0);
                    }
                });

            }
            scrollViews.add(scrollView);
        }
    }

    /**
     * 为ListView 的行 设置holder 视图持有者
     */
    private static class PointItemHolder {
        @ViewInject(R.id.idCbListItemPointDB_Id)
        CheckBox selectionBox;
        @ViewInject(R.id.idTvListItemPointDB_Id)
        TextView pointIdText;
        @ViewInject(R.id.idCHScrollViewListItemPointDB)
        CHScrollView scrollView;
        @ViewInject(R.id.idLlListItemPointDB_Right)
        LinearLayout rightPanel;
        @ViewInject(R.id.idTvListItemPointDB_PointName)
        TextView pointNameText;
        @ViewInject(R.id.idTvListItemPointDB_Code)
        TextView codeText;
        @ViewInject(R.id.idTvListItemPointDB_N)
        TextView nText;
        @ViewInject(R.id.idTvListItemPointDB_E)
        TextView eText;
        @ViewInject(R.id.idTvListItemPointDB_Height)
        TextView heightText;
        @ViewInject(R.id.idTvListItemPointDB_Lat)
        TextView latText;
        @ViewInject(R.id.idTvListItemPointDB_Lon)
        TextView lonText;
        @ViewInject(R.id.idTvListItemPointDB_EllipsoidHeight)
        TextView ellipsoidHeightText;
        @ViewInject(R.id.idTvListItemPointDB_Time)
        TextView timeText;

        //代码栏和点类型时间栏，本界面不显示
        @ViewInject(R.id.idLlListItemPointDB_Code)
        LinearLayout codePanel;
        @ViewInject(R.id.idLlListItemPointDB_PointType_Time)
        LinearLayout pointTypeTimePanel;

        public PointItemHolder(View view) {
            // xUtils looks up each @ViewInject id in the row view and assigns it to the matching
            // field, so every id must exist in the inflated layout.
            x.view().inject(this, view);
        }
    }
}
