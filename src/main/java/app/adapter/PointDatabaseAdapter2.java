/*
 * Feeds a ListView with rows for points that carry coordinates, latitude and longitude, a time,
 * and stake-out status and count. Each row is inflated once, given a holder by xUtils injection,
 * and rebound on every getView call. Selection runs in two modes. In single mode a click records
 * the point name and position and redraws. In multi mode, clicks and checkbox changes keep
 * checkedStates (one flag per position) in step with checkedNames and checkedRowIds. setPoints
 * rebuilds that state. setMultiSelectMode does not redraw, so the caller must trigger a refresh
 * itself.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.garrobex.databases.PointLoftPoint;
import com.garrobex.utils.TimeUtilities;
import com.garrobex.utils.UnitUtilities;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*点数据库的列表的adapter类*/
public class PointDatabaseAdapter2 extends BaseAdapter {

    /**
     * One flag per entry in points, at the same index; getCheckedPoints and getView read it by
     * position, so its size must follow points.
     */
    private List<Boolean> checkedStates = new LinkedList<>();//选中的checkbox的列表
    private List<String> checkedNames = new ArrayList<>();//选中的点名的列表
    /**
     * Row ids of the checked points, in the order they were checked; kept in step with
     * checkedNames, which guards against duplicates.
     */
    public List<Integer> checkedRowIds = new ArrayList<>();//选中的点id的列表
    /**
     * Localized yes/no labels read once in the constructor and shown in the stake-out column.
     */
    public String yesText = "";
    public String noText = "";

    /**
     * Chooses what a row click does: toggle the checkbox when true, or record a single selection
     * when false.
     */
    private boolean multiSelectMode = false;//是否多选状态
    private int selectedPosition = AdapterView.INVALID_POSITION;//当前选中位置
    /**
     * Single selection is matched by name in getView, so every row whose name equals this value is
     * highlighted.
     */
    private String selectedName;//单选模式下，选中的点名
    private Context context;

    private List<PointLoftPoint> points;//当前加载的点数据
    private ScrollViewListener scrollListener;
    private ListView listView;
    //坐标格式和长度单位
    private CoordFormat coordFormat;
    private LengthUnit lengthUnit;

    /**
     * Reads the coordinate format and length unit once, so later config changes show only in a new
     * adapter. It then seeds one false flag per point; a null or empty list leaves checkedStates
     * empty.
     */
    public PointDatabaseAdapter2(Context context, List<PointLoftPoint> points, ScrollViewListener scrollListener, ListView listView) {
        this.context = context;
        this.points = points;
        this.scrollListener = scrollListener;
        this.listView = listView;
        //初始化坐标格式和长度单位
        coordFormat = SystemConfig.creatInist().getCoordFormat();
        lengthUnit = SystemConfig.creatInist().getLengthUnit();
        //初始化是否 是否文字
        yesText = this.context.getString(R.string.project_attribute_yes);
        noText = this.context.getString(R.string.project_attribute_no);

        if (points != null && points.size() > 0) {
            checkedStates.clear();
            for (int i = 0; i < points.size(); i++) {
                checkedStates.add(false);
            }
        }
    }

    //获取多选状态的所有选中点的列表
    public List<PointLoftPoint> getCheckedPoints() {

        List<PointLoftPoint> resultPoints = new ArrayList<>();

        // Only multi mode yields points. For example, flags [false, true, true] in multi mode
        // return points 1 and 2; in single mode the result is always empty.
        if (null != checkedStates && checkedStates.size() > 0) {
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i) && multiSelectMode) {
                    resultPoints.add(points.get(i));
                }
            }
        }
        return resultPoints;
    }

    //返回adapter显示的点列表
    public List<PointLoftPoint> getPoints() {
        return points;
    }

    //返回单选状态是选中的点名
    public String getSelectedName() {
        return selectedName;
    }

    //返回单选状态选中的点的位置
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so the ListView asks for no views.
        if (null != points && points.size() > 0) {
            return points.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; a position past the end of a non-empty list
        // throws from List.get.
        if (null != points && points.size() > 0) {
            return points.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when points are replaced.
        return position;
    }


    /**
     * Binds one row: it reuses the holder, rewires the click and checkbox listeners for this
     * position, then fills the text and visibility from the current point and the selection state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final PointDatabaseViewHolder viewHolder;
        // Only freshly inflated rows get the scroll listener and are registered for horizontal
        // scroll sync; recycled rows keep theirs from the first bind.
        if (convertView == null) {
            //如果convertView为空就加载list_item_point_database_manage.xml
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_point_database_manage, null);
            viewHolder = new PointDatabaseViewHolder(convertView);
           //对ScrollView滑动事件进行监听
            viewHolder.scrollView.setScrollViewListener(scrollListener);
            registerScrollView(viewHolder.scrollView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (PointDatabaseViewHolder) convertView.getTag();
        }

        //防止越界
        if (position >= points.size()) {
            return convertView;
        }
        //读取点名和行号 判断后面是否被点击
        final String pointName = points.get(position).getPointName();
        // Declared as Integer so that the later checkedRowIds.remove(rowid) uses the object
        // overload and deletes by value rather than by index.
        final Integer rowid = points.get(position).rowid;

        final View rowView = convertView;
        final CheckBox checkBox = viewHolder.checkBox;
        final int pos=position;
        // Listeners are replaced on every bind because a recycled view would otherwise still act
        // on the position it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiSelectMode) {
                    toggleChecked(checkBox, pos);
                } else {
                    rowView.setBackgroundResource(R.color.color_single_selected);
                    PointDatabaseAdapter2.this.selectedName = pointName;
                    selectedPosition = pos;
                    notifyDataSetChanged();
                }
            }
        });

        //右侧区域的点击
        viewHolder.rightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The right-hand area repeats the row click so taps there select or toggle in the
                // same way.
                if (multiSelectMode) {
                    toggleChecked(checkBox,pos);
                } else {
                    rowView.setBackgroundResource(R.color.color_single_selected);
                    PointDatabaseAdapter2.this.selectedName = pointName;
                    selectedPosition = pos;
                    notifyDataSetChanged();
                }
            }
        });

        //checkbox的选中状态变化的监听
        viewHolder.checkBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                        // Changes are recorded only in multi mode; in single mode the hidden
                        // checkbox can still change during binding but leaves the lists alone.
                        if (multiSelectMode) {
                            checkedStates.set(pos, isChecked);
                            if (isChecked) {
                                if (!checkedNames.contains(pointName)) {
                                    checkedNames.add(pointName);
                                    checkedRowIds.add(rowid);
                                }
                            } else {
                                if (checkedNames.contains(pointName)) {
                                    checkedNames.remove(pointName);
                                    // Both lists are updated together, so a name and its row id
                                    // are added or removed as a pair.
                                    checkedRowIds.remove(rowid);
                                }
                            }
                            notifyDataSetChanged();
                        }
                    }

                });
       //背景
        if (!pointName.equals(selectedName)) {
            // Compares by point name, so the highlight follows the name even if the selected row's
            // position moves.
            convertView.setBackgroundResource(R.drawable.preference_single_item);
        } else {
            convertView.setBackgroundResource(R.color.color_single_selected);
        }

        //无法缺省的列隐藏
        viewHolder.codeLayout.setVisibility(View.GONE);
        // This point type has no code or point-type/time columns, so those cells are hidden; the
        // stake-out columns are shown instead.
        viewHolder.pointTypeTimeLayout.setVisibility(View.GONE);
        //放样点特有的是否放样状态和放样次数展示出来
        viewHolder.isStakeOutLayout.setVisibility(View.VISIBLE);
        viewHolder.stakeOutTimesLayout.setVisibility(View.VISIBLE);

        // The checkbox is only visible in multi mode, which is why setMultiSelectMode must be
        // followed by a refresh.
        if (multiSelectMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        // Runs after the new checkbox listener is attached, so any change event it fires writes to
        // this row's position and not to the previous occupant's.
        if (checkedStates.size() > 0 && position < checkedStates.size()) {
            viewHolder.checkBox.setChecked(checkedStates.get(position));
        }

       /*赋值*/
        PointLoftPoint point = points.get(position);
        if (null != point) {
            //id
            viewHolder.idText.setText("L" + point.rowid);
            //点名
            viewHolder.pointNameText.setText(point.getPointName());
            //编码
            viewHolder.codeText.setText(point.getCode());
            //北东高
            if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
                // In north-east-height order N fills nText. Otherwise the N value goes to eText
                // and E to nText, swapping the column contents. Locale.ENGLISH keeps a dot as the
                // decimal separator, for example 1234.56789 becomes "1234.5679".
                viewHolder.nText.setText(String.format(Locale.ENGLISH, "%.4f", UnitUtilities.LengthConvert(point.getN(), lengthUnit)));
                viewHolder.eText.setText(String.format(Locale.ENGLISH, "%.4f", UnitUtilities.LengthConvert(point.getE(), lengthUnit)));
            } else {
                viewHolder.eText.setText(String.format(Locale.ENGLISH, "%.4f", UnitUtilities.LengthConvert(point.getN(), lengthUnit)));
                viewHolder.nText.setText(String.format(Locale.ENGLISH, "%.4f", UnitUtilities.LengthConvert(point.getE(), lengthUnit)));
            }
            viewHolder.heightText.setText(String.format(Locale.ENGLISH, "%.4f", UnitUtilities.LengthConvert(point.getH(), lengthUnit)));
            //经纬度
            viewHolder.latText.setText(point.Lat2String(coordFormat));
            viewHolder.lonText.setText(point.Lon2String(coordFormat));
            // Uses the same length-unit conversion and four-decimal format as the plane
            // coordinates.
            viewHolder.ellipsoidHeightText.setText(String.format(Locale.ENGLISH, "%.4f", UnitUtilities.LengthConvert(point.getHeight(), lengthUnit)));
            //时间
            viewHolder.timeText.setText(TimeUtilities.long2StringTime(point.getTime().getTime()));
            //判断是否放样

            if (1 == point.getIsStakeOut()) {
                // Only the value 1 counts as staked out; any other value shows noText.
                viewHolder.isStakeOutText.setText(yesText);
            }
            else {
                viewHolder.isStakeOutText.setText(noText);
            }
            //放样次数
            viewHolder.stakeOutTimesText.setText(point.getStakeOutTimes() + "");
        }
        return convertView;
    }

    private static class PointDatabaseViewHolder {
        @ViewInject(R.id.idCHScrollViewListItemPointDB)
        CHScrollView scrollView;
        @ViewInject(R.id.idLlListItemPointDB_Right)
        LinearLayout rightLayout;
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
        @ViewInject(R.id.idCbListItemPointDB_Id)
        CheckBox checkBox;
        @ViewInject(R.id.idTvListItemPointDB_Id)
        TextView idText;
        @ViewInject(R.id.idLlListItemPointDB_Code)
        LinearLayout codeLayout;
        @ViewInject(R.id.idLlListItemPointDB_PointType_Time)
        LinearLayout pointTypeTimeLayout;
        @ViewInject(R.id.idLlListItemPointDB_IsStakeOut)
        LinearLayout isStakeOutLayout;
        @ViewInject(R.id.idLlListItemPointDB_StakeOutTimes)
        LinearLayout stakeOutTimesLayout;
        @ViewInject(R.id.idTvListItemPointDB_IsStakeOut)
        TextView isStakeOutText;
        @ViewInject(R.id.idTvListItemPointDB_StakeOutTimes)
        TextView stakeOutTimesText;

        public PointDatabaseViewHolder(View convertView) {
            // Must run before the fields are read; it fills every annotated field from
            // convertView.
            x.view().inject(this, convertView);
        }
    }

    //设置选中状态列表
    public void setCheckedStates(List<Boolean> checkedStates) {

        // Replaces the list object itself, so later changes by the adapter reach the caller's list
        // and the reverse.
        this.checkedStates = checkedStates;
    }

    //获取选中状态列表
    public List<Boolean> getCheckedStates() {

        return this.checkedStates;
    }

    //各行的横向滚动视图，用于同步滚动位置
    private List<CHScrollView> scrollViews = new ArrayList<>();

    /**
     * Exposes the live list so a scroll listener can move every registered row together.
     */
    public List<CHScrollView> getScrollViews() {

        return this.scrollViews;
    }

    //获取选中状态的点名列表
    public List<String> getCheckedNames() {
        return this.checkedNames;
    }

    //设置是否多选
    public void setMultiSelectMode(boolean multiSelectMode) {
        // Does not call notifyDataSetChanged and keeps existing flags; visible rows change only
        // after the next refresh.
        this.multiSelectMode = multiSelectMode;
    }

    //设置点列表
    public void setPoints(List<PointLoftPoint> points) {
        // Clears the flags and the single selection, then refills one false flag per point.
        // checkedNames and checkedRowIds are left as they were.
        this.points = points;
        this.checkedStates.clear();
        this.selectedName = "";
        this.selectedPosition = AdapterView.INVALID_POSITION;

        if (points != null && points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                checkedStates.add(false);
            }
        }
        notifyDataSetChanged();
    }

    //设置某项是否选中
    public void setChecked(boolean isChecked, int position) {
        // Updates only the name and row-id lists; checkedStates is not touched and no redraw is
        // requested, so callers that need the checkbox to match must update checkedStates
        // themselves.
        if (!isChecked) {
            if (checkedNames.contains(points.get(position).getPointName())) {
                checkedNames.remove(points.get(position).getPointName());
                checkedRowIds.remove(points.get(position).rowid);
            }

        }
        else {
            if (!checkedNames.contains(points.get(position).getPointName())) {
                checkedNames.add(points.get(position).getPointName());
                checkedRowIds.add(points.get(position).rowid);
            }
        }
    }

    //切换某项的选中状态
    private void toggleChecked(CheckBox checkBox, int position) {
        // Flips according to the checkbox's current state, then records the opposite in
        // checkedStates and the name/id lists. The redraw then sets the checkbox from
        // checkedStates.
        if (checkBox.isChecked()) {
            checkedStates.set(position, false);
            if (checkedNames.contains(points.get(position).getPointName())) {
                checkedNames.remove(points.get(position).getPointName());
                checkedRowIds.remove(points.get(position).rowid);
            }

        }
        else {
            checkedStates.set(position, true);
            if (!checkedNames.contains(points.get(position).getPointName())) {
                checkedNames.add(points.get(position).getPointName());
                checkedRowIds.add(points.get(position).rowid);
            }
        }
        notifyDataSetChanged();
    }

    //新的滚动视图滚动到上一个的位置后加入列表
    private void registerScrollView(final CHScrollView scrollView) {

        // When views are already registered, the new one takes the horizontal offset of the last
        // one. The scroll is posted to the ListView so it runs after layout, when scrollTo can
        // take effect.
        if (!scrollViews.isEmpty()) {

            int size = scrollViews.size();
            CHScrollView scrollView_tmp = scrollViews.get(size - 1); // 获取上次的CHScrollView
            final int scrollX_tmp = scrollView_tmp.getScrollX(); // 获取上次滚动的位置
            // An offset of zero needs no scroll, since a new view starts at the left edge.
            if (scrollX_tmp != 0) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(scrollX_tmp, 0);
                    }
                });
            }
            // Appended only inside this branch, so a view is added only when the list already
            // holds at least one entry.
            scrollViews.add(scrollView);
        }
    }

}
