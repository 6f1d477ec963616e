/*
 * Feeds a ListView with one row per PointParameter, showing source B/L/H, target N/E/H and two
 * residuals, formatted by the coordinate format and length unit read from SystemConfig when the
 * adapter is built. Rows work in two modes. In single-select mode a tap records selectedPosition
 * and highlights that row. In multi-select mode taps and checkbox changes flip a per-position
 * Boolean in checkedStates, which getCheckedParameters reads back. Those handlers call
 * notifyDataSetChanged, so getView repaints every row from points, checkedStates and
 * selectedPosition. getView indexes checkedStates by row position, so it needs an entry for each
 * point; the constructor and setPoints fill it with false.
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
import com.garrobex.constants.Deg2Dm;
import com.garrobex.constants.Deg2Dms;
import com.garrobex.constants.LengthUnit;
import com.garrobex.databases.PointParameter;
import com.garrobex.utils.UnitUtilities;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DataCalculateAdapter extends BaseAdapter {

    /**
     * Used to inflate row layouts and to resolve the length unit's display name.
     */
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
    private List<PointParameter> points; //所有参数点

    private List<CHScrollView> scrollViews = new ArrayList<>();
    /**
     * One Boolean per row position, true when that row is ticked in multi-select mode; getView,
     * toggleItem and the checkbox listener read and write it by index.
     */
    private List<Boolean> checkedStates = new LinkedList<>();

    //保存当前被选中点的位置
    private int selectedPosition = -1;

    //  坐标格式
    CoordFormat coordFormat = SystemConfig.creatInist().getCoordFormat();
    //  长度单位
    LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
    /**
     * coordFormat and lengthUnit above are read from SystemConfig once, when the adapter is
     * constructed; this name is resolved from lengthUnit's string resource in the constructor and
     * appended in parentheses to each converted length.
     */
    String lengthUnitName;

    //使用构造函数传递四个参数
    public DataCalculateAdapter(Context context, List<PointParameter> list, ScrollViewListener scrollViewListener,ListView listView) {
        this.context = context;
        this.points = list;
        this.scrollViewListener = scrollViewListener;
        this.listView = listView;

        // Refills with one false per point, so three points give [false, false, false] and every
        // position getView reads exists.
        this.checkedStates.clear();
        //初始默认，点都不选中
        for (int i = 0; i < points.size(); i++) {
            this.checkedStates.add(false);
        }

        lengthUnitName = this.context.getString(lengthUnit.getNameResId());
    }

    /**
     * Walks checkedStates in order and collects the point at each true index, but only while
     * multi-select mode is on, so single-select mode returns an empty list; for example states
     * [true, false, true] in multi-select mode yield points 0 and 2.
     */
    public List<PointParameter> getCheckedParameters(){

        List<PointParameter> CheckedParameters = new ArrayList<>();

        if(checkedStates != null && checkedStates.size() > 0){
            for(int i = 0; i < checkedStates.size(); i++){
                if(checkedStates.get(i) && multiSelectMode){
                    CheckedParameters.add((PointParameter) getItem(i));
                }
            }
        }

        return CheckedParameters;
    }

    /**
     * Stays -1 until a row is tapped in single-select mode.
     */
    public int getSelectedPosition(){
        return this.selectedPosition;
    }

    @Override
    public int getCount() {
        return points.size();
    }

    @Override
    public Object getItem(int position) {
        return points.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order, not the point shown.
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
        CalcItemHolder itemHolder = null;

        // With no recycled row, inflate one, bind its views through the holder, and attach the
        // shared scroll listener once; recycled rows take the holder back from the tag.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_data_calculate, null);
            itemHolder = new CalcItemHolder(convertView);

            //设置监听
            itemHolder.scrollView.setScrollViewListener(scrollViewListener);
            //将滚动视图添加到集合中
            addScrollView(itemHolder.scrollView);

            convertView.setTag(itemHolder);
        }
        else {
            itemHolder = (CalcItemHolder) convertView.getTag();
        }

        // Listeners are rebound on every call because a recycled row may now show another
        // position; each closure captures this call's position, row and checkbox.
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
                    // Highlights at once; the refresh then repaints every row, returning the
                    // previously selected one to the default background.
                    rowView.setBackgroundResource(R.color.color_single_selected);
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
                    selectedPosition = position;
                    //通知改变
                    notifyDataSetChanged();
                }

            }
        });

        itemHolder.selectionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the box's new state for this row's position and repaints.
                checkedStates.set(position,isChecked);
                notifyDataSetChanged();
            }
        });

        //非选中的行恢复默认背景
        if(selectedPosition != position)
            convertView.setBackgroundResource(R.drawable.preference_single_item);
        else
            convertView.setBackgroundResource(R.color.color_single_selected);

        //仅多选模式下显示复选框
        if(multiSelectMode)
            itemHolder.selectionBox.setVisibility(View.VISIBLE);
        else
            itemHolder.selectionBox.setVisibility(View.GONE);

        // Set after the listener above is bound, so any callback fired here writes this row's own
        // stored value back instead of touching the position the recycled view showed before.
        itemHolder.selectionBox.setChecked(checkedStates.get(position));

        // Rows are numbered from 1: position 0 shows "1".
        itemHolder.orderNumberText.setText(String.valueOf(position+1));

        // Only these three formats fill the B and L texts; in decimal degrees each gets ten
        // decimals in an English locale so the separator is a dot, e.g. 30.5 shows as
        // B:30.5000000000.
        if(coordFormat == CoordFormat.CF_D){
            itemHolder.sourceBText.setText("B:" + String.format(Locale.ENGLISH,"%.10f", points.get(position).getSource_B()));
            itemHolder.sourceLText.setText("L:" + String.format(Locale.ENGLISH,"%.10f", points.get(position).getSource_L()));
        }
        else if(coordFormat == CoordFormat.CF_DMS){
            Deg2Dms BDms = new Deg2Dms(points.get(position).getSource_B());
            Deg2Dms LDms = new Deg2Dms(points.get(position).getSource_L());
            String BDmsString = BDms.toString(points.get(position).getSource_B(), true);
            String LDmsString = LDms.toString(points.get(position).getSource_L(), false);
            itemHolder.sourceBText.setText("B:" + BDmsString);
            itemHolder.sourceLText.setText("L:" + LDmsString);
        }
        else if(coordFormat == CoordFormat.CF_DM){
            Deg2Dm BDm = new Deg2Dm(points.get(position).getSource_B());
            Deg2Dm LDm = new Deg2Dm(points.get(position).getSource_L());
            String BDmString = BDm.toString(points.get(position).getSource_B(), true);
            String LDmString = LDm.toString(points.get(position).getSource_L(), false);
            itemHolder.sourceBText.setText("B:" + BDmString);
            itemHolder.sourceLText.setText("L:" + LDmString);
        }

        // Heights and plane coordinates go through UnitUtilities.LengthConvert for the configured
        // unit and print with four decimals plus the unit name, e.g. a converted 12.3 shows as
        // H:12.3000 followed by the name in parentheses.
        itemHolder.sourceHText.setText("H:" + String.format(Locale.ENGLISH,"%.4f(%s)", UnitUtilities.LengthConvert(points.get(position).getSource_H(), lengthUnit), lengthUnitName));
        itemHolder.targetNText.setText("N:" + String.format(Locale.ENGLISH,"%.4f(%s)", UnitUtilities.LengthConvert(points.get(position).getTarget_N(), lengthUnit), lengthUnitName));
        itemHolder.targetEText.setText("E:" + String.format(Locale.ENGLISH,"%.4f(%s)", UnitUtilities.LengthConvert(points.get(position).getTarget_E(), lengthUnit), lengthUnitName));
        itemHolder.targetHText.setText("H:" + String.format(Locale.ENGLISH, "%.4f(%s)", UnitUtilities.LengthConvert(points.get(position).getTarget_H(), lengthUnit), lengthUnitName));

        // Residuals are printed as stored, with four decimals and no unit conversion or unit
        // suffix.
        itemHolder.residualHText.setText("H:" + String.format(Locale.ENGLISH, "%.4f", points.get(position).getResidual_H()));
        itemHolder.residualVText.setText("V:" + String.format(Locale.ENGLISH, "%.4f", points.get(position).getResidual_V()));

        return convertView;
    }

    /**
     * 适配器 数据更新
     * @param list 数据源
     */
    public void setPoints(List<PointParameter> list){
        // Replaces the data and rebuilds checkedStates as all false for the new size; this method
        // does not call notifyDataSetChanged itself.
        this.points = list;
        checkedStates.clear();
        //初始默认，点都不选中
        for(int i = 0; i < points.size(); i++){
            checkedStates.add(false);
        }
    }
    /**
     * 设置多选模式状态
     * @param isMultiSelectMode
     */
    public void setMultiSelectMode(boolean isMultiSelectMode){
        // Only stores the flag; checkbox visibility changes on the next getView pass.
        multiSelectMode = isMultiSelectMode;
    }

    /**
     * Returns the live list, so a caller that changes it changes what getView shows.
     */
    public List<Boolean> getCheckedStates(){ return this.checkedStates; }

    /**
     * 设置多选 check 状态列表
     * @param list
     */
    public void setCheckedStates(List<Boolean> list){ this.checkedStates = list; }

    /**
     * 获取当前显示的点成果的 CHScrollView 视图列表
     *
     * @return this.scrollViews
     */
    public List<CHScrollView> getScrollViews() {
        return this.scrollViews;
    }

    //事件处理
    private void toggleItem(CheckBox selectionBox, int position){
        // Decides from what the checkbox currently displays, stores the opposite, then repaints so
        // getView sets the box from the new value; a box shown checked stores false and shows
        // unchecked after the refresh.
        if(selectionBox.isChecked()) {
            checkedStates.set(position, false);

        }
        else {
            checkedStates.set(position, true);
        }

        //通知改变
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
     *
     */
    private static class CalcItemHolder {

        @ViewInject(R.id.idCbDataCalculateListItem)
        CheckBox selectionBox;
        @ViewInject(R.id.idCHScrollViewDataCalculateListItem)
        CHScrollView scrollView;
        @ViewInject(R.id.idTvDataCalculateListItemOrderNumber)
        TextView orderNumberText; //列表的序号

        //视图右侧ScrollView控制的LinearLayout
        @ViewInject(R.id.idLlDataCalculateRightListItem)
        LinearLayout rightPanel;

        //计算解算类成果
        @ViewInject(R.id.idTvDataCalculateListItemSourceB)
        TextView sourceBText; //开始点 B 坐标
        @ViewInject(R.id.idTvDataCalculateListItemSourceL)
        TextView sourceLText; //开始点 L 坐标
        @ViewInject(R.id.idTvDataCalculateListItemSourceH)
        TextView sourceHText; //开始点 H 坐标

        @ViewInject(R.id.idTvDataCalculateListItemTargetN)
        TextView targetNText;//结束点 N 坐标
        @ViewInject(R.id.idTvDataCalculateListItemTargetE)
        TextView targetEText;//结束点 E 坐标
        @ViewInject(R.id.idTvDataCalculateListItemTargetH)
        TextView targetHText;//结束点 H 坐标
        @ViewInject(R.id.idTvDataCalculateListItemResidualH)
        TextView residualHText;//平面改正 residualH
        @ViewInject(R.id.idTvDataCalculateListItemResidualV)
        TextView residualVText;//高程改正 residualV


        public CalcItemHolder(View view) {
            // xUtils looks up each @ViewInject id in the row view and assigns it to the matching
            // field, so every id must exist in the inflated layout.
            x.view().inject(this, view);
        }
    }
}
