/*
 * Builds a new survey line, or edits a stored one, as an ordered list of points shown in a table
 * whose columns scroll sideways. init picks the mode by comparing the action-bar title with two
 * localized titles: add mode starts empty under a generated name, and edit mode loads the stored
 * points on a background task. Every list refresh from the background task or from activity
 * results goes through updatePoints, which posts a message so the handler replaces the adapter's
 * points on the UI thread. Points are added through a point picker, written to storage first, then
 * inserted into the in-memory list, and onPause writes name and code edits back.
 */
package com.galvevex.project;

import android.annotation.SuppressLint;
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.CHScrollView;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.ScrollViewListener;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.Position3d;
import com.garrobex.databases.LineSurveyLine;
import com.garrobex.databases.LineSurveyLineDao;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.databases.Project;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.UnitUtilities;
import com.garrobex.utils.Utilities;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.layout_activity_add_edit_survey_polyline)
public class AddEditSurveyLineActivity extends BaseActivity implements ScrollViewListener {
    @ViewInject(R.id.idListViewPolylineDatabaseManage)
    ListView pointListView;
    @ViewInject(R.id.idTVAddEditPolylineLengthUnit)
    TextView lengthUnitText;
    @ViewInject(R.id.idEtAddEditPolylineName)
    EditTextWithDel nameEdit;
    @ViewInject(R.id.idEtAddEditPolylineCode)
    EditTextWithDel codeEdit;
    @ViewInject(R.id.idTvIncludeMultiple)
    CheckedTextView multipleToggle;
    @ViewInject(R.id.idTvIncludeAllLines)
    TextView allLinesText;
    @ViewInject(R.id.idLlPolylineDatabaseManageBottomButtons)
    LinearLayout bottomButtons;
    @ViewInject(R.id.idLayout_include_CheckAll_Inverse_Delete)
    LinearLayout checkAllInverseDeleteLayout;
    @ViewInject(R.id.idCHScrollViewListItemStakeoutDB)
    CHScrollView headerScrollView;

    private Project project;
    private LineSurveyLineDao lineDao;
    private PointSurveyPointDao pointDao;
    /**
     * DAO for deletes and the edit-mode load; in add mode it is the same object as lineDao.
     */
    private LineSurveyLineDao editLineDao;
    private ProgressDialog progressDialog7;
    /**
     * Last stored name and code; onPause writes only when the input fields differ from these, and
     * deletes and point adds address the line by lineName.
     */
    private String lineName = "", lineCode = "";
    /**
     * The edit-mode background load in init starts only while this is false.
     */
    private boolean pointsLoaded = false;
    private PointAdapter pointAdapter;

    /**
     * Created during field initialization on the UI thread, so messages from background tasks are
     * handled there; what 1 carries a point list and what 2 reports a failed point add.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Only updatePoints sends what 1, always with a point list in obj.
                    List<com.garrobex.databases.LineSurveyLine.Para.Point> obj = (List<com.garrobex.databases.LineSurveyLine.Para.Point>) msg.obj;
                    pointAdapter.setPoints(obj);
                    // Puts the header columns back at the left edge once the rows are replaced.
                    headerScrollView.scrollTo(0, 0);
                    allLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(pointAdapter.getCount())));
                    // Closes the loading dialog shown in edit mode; does nothing when no dialog is
                    // showing.
                    dismissProgress();
                    break;
                case 2:
                    // Posted by onActivityResult when addPointForLine returns false.
                    Toast.makeText(AddEditSurveyLineActivity.this, R.string.workstation_hint_ModeName_Repeate, Toast.LENGTH_SHORT).show();
                    dismissProgress();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Works only on rows checked in multi-select mode; with none checked it plays a toast and
     * returns. After confirmation it deletes in storage, reloads the line, and shows its points
     * again.
     */
    private void deleteSelectedPoints() {
        final List<String> selected = pointAdapter.getSelectedNames();
        if (selected == null || selected.size() <= 0) {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_select_delete_data);
            return;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.app_name);
        dialogBuilder.setMessage(R.string.public_tips_delete_select_data);
        dialogBuilder.setNegativeButton(R.string.public_cancel, null);
        dialogBuilder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs on the UI thread; storage is changed before the list is rebuilt from it.
                editLineDao.delPointsForLine(lineName, selected);
                LineSurveyLine m = editLineDao.querySurveyLineByLineName(lineName);
                // The line's points are stored in its parameter string and parsed back by
                // Para.fromGson, so the table shows exactly what storage holds after the delete.
                LineSurveyLine.Para para = LineSurveyLine.Para.fromGson(m.getParameter());
                ArrayList<LineSurveyLine.Para.Point> arrayPoint = para.arrayPoint;
                // setPoints also clears every checked flag and the selected position.
                pointAdapter.setPoints(arrayPoint);
                allLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(pointAdapter.getCount())));
                // The delete button is only visible in multi-select mode, so this toggle returns
                // the screen to single selection.
                toggleMultiSelect();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Flips each flag in place, e.g. [true, false, false] becomes [false, true, true], then
     * redraws so the check boxes follow.
     */
    private void invertSelection() {
        List<Boolean> list = pointAdapter.getCheckedStates();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                boolean b = list.get(i);
                if (b) {
                    list.set(i, false);
                } else {
                    list.set(i, true);
                }
            }
            pointAdapter.setCheckedStates(list);
            pointAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The toggle's new checked state decides which button row is visible and whether rows react to
     * taps as check boxes or as single selection; the header toggle and the delete flow both call
     * this.
     */
    @SuppressLint("NewApi")
    private void toggleMultiSelect() {
        multipleToggle.toggle();
        if (multipleToggle.isChecked()) {
            multipleToggle.setText(R.string.public_cancel);
            bottomButtons.setVisibility(LinearLayout.GONE);
            checkAllInverseDeleteLayout.setVisibility(LinearLayout.VISIBLE);
            pointAdapter.setMultiSelect(true);
        } else {
            multipleToggle.setText(R.string.public_multiple);
            checkAllInverseDeleteLayout.setVisibility(LinearLayout.GONE);
            bottomButtons.setVisibility(LinearLayout.VISIBLE);
            pointAdapter.setMultiSelect(false);
        }
        pointAdapter.notifyDataSetChanged();
    }

    /**
     * selectedName is only set by a row tap outside multi-select mode; an empty value gives a hint
     * instead of a result.
     */
    private void confirmSelection() {
        String selectedName = pointAdapter.getSelectedName();
        if (!TextUtils.isEmpty(selectedName)) {
            Intent intent = new Intent();
            // The caller gets the chosen point's name under the key "SELECT_LINE".
            intent.putExtra("SELECT_LINE", selectedName);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_select_data);
        }
    }

    /**
     * xUtils routes clicks from the listed ids to this method; an id with no matching case below
     * does nothing.
     */
    @Event(value = {
            2131297695,
            2131296485,
            2131296486,
            2131296488,
            2131296467,
            2131296473,
            2131296472,
            2131296487,})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.idTvIncludeMultiple: {
                toggleMultiSelect();
                break;
            }
            case R.id.idBtPolylineDatabaseManageSelect: {
                confirmSelection();
                break;
            }
            case R.id.idBtPolylineDatabaseManageReturn: {
                onBackPressed();
                break;
            }
            case R.id.idBtIncludeCheckAll: {
                checkAllPoints();
                break;
            }
            case R.id.idBtIncludeInverse: {
                invertSelection();
                break;
            }
            case R.id.idBtIncludeDelect: {
                deleteSelectedPoints();
                break;
            }
            case R.id.idBtPolylineDatabaseManageAdd: {
                openPointPicker();
                break;
            }
        }
    }

    @Override
    protected void init() {
        // The current project gives the database name for both DAOs.
        project = app.getCurrentProject();

        lineDao = new LineSurveyLineDao(app.getCurrentProject().getProjectName());
        pointDao = new PointSurveyPointDao(project.getProjectName());

        nameEdit.setCoordinateType(5);
        nameEdit.setFormatMode(3);
        codeEdit.setCoordinateType(5);
        codeEdit.setFormatMode(3);

        Intent intent = getIntent();
        if (intent != null) {
            // With no title extra, the add-line title is used, which selects add mode below.
            String actionTitle = intent.getStringExtra("ACTION_BAR_TITLE");
            if (TextUtils.isEmpty(actionTitle)) {
                actionTitle = getString(R.string.title_activity_add_line_text);
            }
            getSupportActionBar().setTitle(actionTitle);
            // Header text follows "%s(%s)", so the length label is followed by the configured
            // unit's name in parentheses.
            LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
            int nameResId = lengthUnit.getNameResId();
            String lengthUnitName = getString(nameResId);
            String length = String.format("%s(%s)", getString(R.string.polyline_database_manage_length), lengthUnitName);
            lengthUnitText.setText(length);

            // 添加点线
            if (actionTitle.equals(getString(R.string.title_activity_add_line_text))) {
                // lineName is read back from the field, so onPause sees no rename unless the user
                // edits the name.
                nameEdit.setText(lineDao.GenerateLineName());
                lineName = nameEdit.getText().toString();
                editLineDao = lineDao;
                this.headerScrollView.setScrollViewListener(this);

                ArrayList<LineSurveyLine.Para.Point> points = new ArrayList<LineSurveyLine.Para.Point>();
                pointAdapter = new PointAdapter(this, points, this, pointListView);
                // The header scroll view must be the first entry, because addScrollView only
                // appends rows when the list is non-empty and copies the last entry's offset.
                pointAdapter.getScrollViews().add(this.headerScrollView);
                pointListView.setAdapter(pointAdapter);

                allLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(pointAdapter.getCount())));
            } else if (actionTitle.equals(getString(R.string.title_activity_edit_detail_line_text))) {
                // Edit mode needs the LINE_NAME extra; if no line has that name, no adapter is set
                // up.
                final String name = intent.getStringExtra("LINE_NAME");
                LineSurveyLine line = lineDao.querySurveyLineByLineName(name);
                if (line != null) {

                    nameEdit.setText(name);
                    codeEdit.setText(line.getCode());

                    lineName = name;
                    lineCode = line.getCode();

                    this.headerScrollView.setScrollViewListener(this);

                    final Project project = app.getCurrentProject();
                    editLineDao = new LineSurveyLineDao(project.getProjectName());

                    // Stays up until the handler's case 1 dismisses it after the background load
                    // posts its points.
                    showProgress(getString(R.string.public_tips_layers_loading));
                    ArrayList<LineSurveyLine.Para.Point> points = new ArrayList<LineSurveyLine.Para.Point>();
                    // The adapter starts empty so the screen can draw while the points load.
                    pointAdapter = new PointAdapter(this, points, this, pointListView);
                    pointAdapter.getScrollViews().add(this.headerScrollView);
                    pointListView.setAdapter(pointAdapter);

                    if (intent != null) {
                        String lineName = intent.getStringExtra("LINE_NAME");
                    }

                    if (!pointsLoaded) {
                        // xUtils runs the query and parse off the UI thread; updatePoints hands
                        // the result to the handler instead of touching views here.
                        x.task().run(new Runnable() {
                            @Override
                            public void run() {
                                LineSurveyLine m = editLineDao.querySurveyLineByLineName(name);
                                LineSurveyLine.Para para = LineSurveyLine.Para.fromGson(m.getParameter());
                                ArrayList<LineSurveyLine.Para.Point> arrayPoint = para.arrayPoint;
                                updatePoints(arrayPoint);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            List<LineSurveyLine.Para.Point> list = pointAdapter.getPoints();
            // Only requests 2177 and 2178 use this point, which is read from the extra keyed by
            // the Point class name.
            LineSurveyLine.Para.Point point = (LineSurveyLine.Para.Point) data.getSerializableExtra(LineSurveyLine.Para.Point.class.getName());
            // 前一页选中后返回
            switch (requestCode) {
                // Request code used by openPointPicker.
                case 1632: {
                    String name = data.getStringExtra("SELECT_POINT");
                    // The picker returns only a point name, so the full point is looked up in the
                    // point DAO; an unknown name changes nothing.
                    PointSurveyPoint newPoint = pointDao.querySurveyPointByPointName(name);
                    if (newPoint != null) {
                        LineSurveyLine.Para.Point p = new LineSurveyLine.Para.Point();
                        p.sName = newPoint.getPointName();
                        // Geodetic latitude, longitude and height come from the BLH position, and
                        // X, Y and H from the point's N, E and H.
                        p.pointLat = newPoint.getPos(CoordType.CT_BLH).getLat();
                        p.pointLon = newPoint.getPos(CoordType.CT_BLH).getLon();
                        p.pointHeight = newPoint.getPos(CoordType.CT_BLH).getHeight();
                        p.pointX = newPoint.getRealN();
                        p.pointY = newPoint.getRealE();
                        p.pointH = newPoint.getRealH();
                        p.sCode = newPoint.getCode();
                        // Storage is written first at the selected position (-1 when no row is
                        // selected); the list changes only on success, at the same position. With
                        // [A, B, C, D] and row 2 selected, P goes in at index 2, giving [A, B, P,
                        // C, D].
                        boolean res = lineDao.addPointForLine(lineName, newPoint.getCode(), newPoint, pointAdapter.getSelectedPosition());
                        if (res) {
                            if (pointAdapter.getSelectedPosition() != -1) {
                                list.add(pointAdapter.getSelectedPosition(), p);
                            } else {
                                list.add(p);
                            }

                            // setPoints resets the selection to -1, so the next add appends unless
                            // a row is selected again.
                            updatePoints(list);
                        } else {
                            Message message = new Message();
                            message.what = 2;
                            messageHandler.sendMessage(message);
                        }
                    }

                    break;
                }
                case 1633: {
                    String name = data.getStringExtra("SELECT_POINT");
                    break;
                }
                case 2177: {
                    // Appends the point returned under request 2177.
                    list.add(point);
                    pointAdapter.getCheckedStates().add(false);
                    updatePoints(list);
                    break;
                }
                case 2178: {
                    // The point from request 2178 replaces the selected row; with no selection
                    // nothing changes.
                    if (pointAdapter.getSelectedPosition() != -1) {
                        list.set(pointAdapter.getSelectedPosition(), point);
                        updatePoints(list);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so edits are saved even without a save button.
        String name = nameEdit.getText().toString();
        String code = codeEdit.getText().toString();
        Intent intent = new Intent();

        // The rename runs before the code update, so updateLineCode targets the new name. If the
        // rename fails, lineName keeps the old name and the code is written to the old line.
        // Example: stored "L1" and field "L2" call updateLineName("L1", "L2"), then lineName
        // becomes "L2".
        if (!lineName.equals(name)) {
            boolean b = lineDao.updateLineName(lineName, name);
            if (b) {
                lineName = name;
                nameEdit.setText(lineName);
            } else {
                intent.putExtra("err", R.string.public_tips_save_failed);
                Toast.makeText(this, R.string.public_tips_save_failed, Toast.LENGTH_SHORT).show();
            }
        }

        if (!lineCode.equals(code)) {
            boolean b = lineDao.updateLineCode(lineName, code);
            if (b) {
                lineCode = code;
                codeEdit.setText(code);
            } else {
                intent.putExtra("err", R.string.public_tips_save_failed);
                Toast.makeText(this, R.string.public_tips_save_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showProgress(String msg) {
        // Closes any earlier dialog first so only one is shown.
        dismissProgress();
        progressDialog7 = new ProgressDialog(this);
        progressDialog7.setTitle(R.string.public_tips);
        progressDialog7.setMessage(msg);
        progressDialog7.setCanceledOnTouchOutside(false);
        // The user cannot dismiss it; only dismissProgress closes it.
        progressDialog7.setCancelable(false);
        progressDialog7.show();
    }

    private void dismissProgress() {
        if (progressDialog7 != null && progressDialog7.isShowing()) {
            progressDialog7.dismiss();
        }
    }

    private void openPointPicker() {
        // Opens the point picker under request code 1632, which onActivityResult handles.
        app.startActivityWithExtras(this, SurveyPointActivity.class, null, AddEditLineActivity.class.getName(), 1632);
    }

    /**
     * Sets every flag to true and redraws; with no points it does nothing.
     */
    private void checkAllPoints() {
        List<Boolean> list = pointAdapter.getCheckedStates();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                list.set(i, true);
            }
            pointAdapter.setCheckedStates(list);
            pointAdapter.notifyDataSetChanged();
        }
    }

    // Hands the point list to the UI thread for display
    private void updatePoints(List<LineSurveyLine.Para.Point> points) {
        // setPoints keeps the passed list rather than a copy, so it becomes the adapter's list,
        // which onActivityResult later changes in place.
        Message message = new Message();
        message.obj = points;
        message.what = 1;
        messageHandler.sendMessage(message);
    }

    /**
     * Holds the points with a checked flag at the same index for each, the single selection, and
     * every scroll view that must stay aligned. setPoints and the constructor keep both lists the
     * same length.
     */
    private class PointAdapter extends BaseAdapter {
        private List<com.garrobex.databases.LineSurveyLine.Para.Point> points = new ArrayList<>();
        private List<Boolean> checkedStates = new LinkedList<>();
        /**
         * The header view comes first, then one per row view that getView inflates;
         * onScrollChanged scrolls all of them.
         */
        private List<CHScrollView> scrollViews = new ArrayList<>();
        private boolean multiSelectMode = false;
        /**
         * -1 means no row is selected; it is also the insert position sent to storage.
         */
        private int selectedPosition = -1;
        private Context context;
        private ScrollViewListener scrollListener;
        private ListView listView;
        /**
         * Set by single-selection taps and not cleared by setPoints.
         */
        private String selectedName;

        /**
         * Seeds one false flag per initial point; an empty or null list leaves the flags empty.
         */
        public PointAdapter(Context context, List<com.garrobex.databases.LineSurveyLine.Para.Point> points, ScrollViewListener listener, ListView listView) {
            this.context = context;
            this.points = points;
            this.scrollListener = listener;
            this.listView = listView;
            if (points != null && points.size() > 0) {
                checkedStates.clear();
                for (int i = 0; i < points.size(); i++) {
                    checkedStates.add(false);
                }
            }
        }

        public List<Boolean> getCheckedStates() {
            return checkedStates;
        }

        public List<com.garrobex.databases.LineSurveyLine.Para.Point> getPoints() {
            return points;
        }

        public String getSelectedName() {
            return selectedName;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public int getCount() {
            // A null or empty list counts as 0 rows.
            if (points != null && points.size() > 0) {
                return points.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (points != null && points.size() > 0) {
                return points.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows reuse their holder; only newly inflated rows get the scroll listener and
         * join the aligned scroll views. Click and check listeners are set again on each bind so
         * they capture the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View rootView;
            final ListItemHolder holder;
            LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
            if (convertView == null) {
                rootView = LayoutInflater.from(context).inflate(R.layout.list_item_linepoint_dabatase_manage, null);
                holder = new ListItemHolder(rootView);
                holder.scrollView.setScrollViewListener(scrollListener);
                addScrollView(holder.scrollView);
                rootView.setTag(holder);
            } else {
                holder = (ListItemHolder) convertView.getTag();
                rootView = convertView;
            }

            // Guards against a stale position after the list has shrunk.
            if (position >= points.size()) {
                return rootView;
            }

            final String name = points.get(position).sName;
            final CheckBox checkBox = holder.checkBox;
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In multi-select mode a tap toggles the row's check box. Otherwise the row
                    // becomes the single selection and a redraw repaints every row's highlight.
                    if (multiSelectMode) {
                        toggleCheckBox(checkBox, position);
                    } else {
                        rootView.setBackgroundResource(R.color.color_single_selected);
                        selectedName = name;
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                }
            });

            // The right-hand area responds like the whole row, so taps there act the same.
            holder.rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (multiSelectMode) {
                        toggleCheckBox(checkBox, position);
                    } else {
                        rootView.setBackgroundResource(R.color.color_single_selected);
                        selectedName = name;
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                }
            });

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    if (multiSelectMode) {
                        // Flags are written only in multi-select mode, so taps in single mode
                        // never change them.
                        checkedStates.set(position, checked);
                        notifyDataSetChanged();
                    }
                }
            });

            // Highlighting matches by name, so every row whose sName equals selectedName is
            // highlighted.
            if (!points.get(position).sName.equals(selectedName)) {
                rootView.setBackgroundResource(R.drawable.preference_single_item);
            } else {
                rootView.setBackgroundResource(R.color.color_single_selected);
            }

            if (multiSelectMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            // Only positions that have a flag set the check box.
            if (checkedStates.size() > 0 && position < checkedStates.size()) {
                holder.checkBox.setChecked(checkedStates.get(position));
            }

            if (points.get(position) != null) {
                holder.lineNameText.setText(points.get(position).sName);
                // The first point has no earlier point, so its segment length shows "-".
                if (position == 0) {
                    holder.lengthText.setText("-");
                } else {
                    // Segment length from the previous point to this one, measured on X, Y and H
                    // by Utilities.Length and converted to the configured unit.
                    double inc = Utilities.Length(new Position3d(points.get(position - 1).pointX,
                                    points.get(position - 1).pointY,
                                    points.get(position - 1).pointH),
                            new Position3d(points.get(position).pointX,
                                    points.get(position).pointY,
                                    points.get(position).pointH));
                    inc = UnitUtilities.LengthConvert(inc, lengthUnit);
                    // Locale.ENGLISH always gives a dot as the decimal separator, e.g. 5 shows as
                    // "5.0000".
                    holder.lengthText.setText(String.format(Locale.ENGLISH, "%.4f", inc));
                }
                holder.codeText.setText(points.get(position).sCode);
            }

            return rootView;
        }

        /**
         * Returns names only in multi-select mode; outside it the list is empty even when flags
         * are set.
         */
        public List<String> getSelectedNames() {
            List<String> polylineNames = new ArrayList<>();
            if (checkedStates != null && checkedStates.size() > 0) {
                for (int i = 0; i < checkedStates.size(); i++) {
                    boolean b = checkedStates.get(i);
                    if (b && multiSelectMode) {
                        polylineNames.add(points.get(i).sName);
                    }
                }
            }

            return polylineNames;
        }

        /**
         * Replaces the list, rebuilds all flags as false, and clears selectedPosition, but leaves
         * selectedName.
         */
        public void setPoints(List<com.garrobex.databases.LineSurveyLine.Para.Point> points) {
            this.points = points;
            checkedStates.clear();
            if (points != null && points.size() > 0) {
                for (int i = 0; i < points.size(); i++) {
                    checkedStates.add(false);
                }
            }
            selectedPosition = -1;
            notifyDataSetChanged();
        }

        /**
         * Replaces the flag list; getView and getSelectedNames then read the new list by index.
         */
        public void setCheckedStates(List<Boolean> checkedStates) {
            this.checkedStates = checkedStates;
        }

        public void setMultiSelect(boolean multiSelect) {
            multiSelectMode = multiSelect;
        }

        public List<CHScrollView> getScrollViews() {
            return scrollViews;
        }

        /**
         * Uses the check box's shown state rather than the stored flag, sets the opposite flag,
         * and redraws so the box matches it.
         */
        private void toggleCheckBox(CheckBox checkBox, int position) {
            if (checkBox.isChecked()) {
                checkedStates.set(position, false);
            } else {
                checkedStates.set(position, true);
            }
            notifyDataSetChanged();
        }

        /**
         * A new row takes the last registered view's horizontal offset. The scroll is posted to
         * the list view so it runs after the row is laid out, and the view is appended only when
         * the list already holds an entry.
         */
        private void addScrollView(final CHScrollView view) {
            if (!scrollViews.isEmpty()) {
                int size = scrollViews.size();
                CHScrollView scrollView = scrollViews.get(size - 1);
                final int scrollX = scrollView.getScrollX();
                if (scrollX != 0) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            view.scrollTo(scrollX, 0);
                        }
                    });
                }
                scrollViews.add(view);
            }
        }
    }

    /**
     * xUtils injects the fields below from one inflated row view.
     */
    private class ListItemHolder {
        @ViewInject(R.id.idTvListItemLineDB_lineName)
        TextView lineNameText;
        @ViewInject(R.id.idCHScrollViewListItemStakeoutDB)
        CHScrollView scrollView;
        @ViewInject(R.id.idLlListItemLineDB_Right)
        LinearLayout rightLayout;
        @ViewInject(R.id.idTvListItemLineDB_length)
        TextView lengthText;
        @ViewInject(R.id.idTvListItemLineDB_code)
        TextView codeText;
        @ViewInject(R.id.idCbListItemLineDB)
        CheckBox checkBox;

        public ListItemHolder(View rootView) {
            x.view().inject(this, rootView);
        }
    }

    /**
     * The header and every row scroll view call this when they scroll, and each registered view is
     * moved to the same offset so the columns stay aligned; the view that scrolled is also moved,
     * to its own offset.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        List<CHScrollView> list = pointAdapter.getScrollViews();
        for (CHScrollView view : list) {
            view.scrollTo(l, t);
        }
    }
}
