/*
 * Lists the current project's control points in a scrollable table and lets the user add, edit,
 * import, delete or pick points, returning any pick to the calling activity as intent extras.
 * initView builds the DAO and adapter, reads the launching intent to choose which selection
 * controls to show, and starts the data load on an xUtils background task. Background work never
 * touches views directly: each result goes through showPoints to the handler, which fills the
 * adapter, resets scrolling, updates the row count and closes the progress dialog. Child
 * activities started with request codes 1633, 1634 and 1635 come back through onActivityResult,
 * which refreshes the list. Horizontal scrolling of the header is mirrored onto every scroll view
 * the adapter keeps.
 */
package com.galvevex.project.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.adapter.PointDatabaseAdapter;

import com.galvevex.project.AddEditControlPointActivity;
import com.galvevex.project.BasicImportActivity;
import com.galvevex.tbd.R;
import com.galvevex.tool.AreaGirthActivity;
import com.galvevex.tool.EarthWorkActivity;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.CHScrollView;
import com.galvevex.view.ScrollViewListener;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.CoordOrder;
import com.garrobex.databases.PointControlPoint;
import com.garrobex.databases.PointControlPointDao;
import com.garrobex.databases.Project;
import com.garrobex.utils.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Fragment whose layout and views are bound by xUtils annotations; it acts as the header scroll
 * view's listener so one scroll moves all rows together.
 */
@ContentView(R.layout.layout_fragment_control_point_database)
public class ControlPointDatatbaseFragment extends BaseFragment implements ScrollViewListener {
    /**
     * Header scroll view; initView adds it to the adapter's scroll-view list so it is also moved
     * by onScrollChanged.
     */
    @ViewInject(R.id.idCHScrollViewIncludeDataCalculateList)
    CHScrollView scrollView;
    /**
     * Shows the north label in NEH order and the east label in any other order (see
     * refreshAxisLabels).
     */
    @ViewInject(R.id.idTvDBN)
    TextView dbNorthLabel;
    /**
     * Mirror of dbNorthLabel: east label in NEH order, north label otherwise.
     */
    @ViewInject(R.id.idTvDBE)
    TextView dbEastLabel;
    @ViewInject(R.id.idTvDBh)
    TextView dbHeightLabel;
    @ViewInject(R.id.idTvDBAlt)
    TextView dbAltitudeLabel;
    /**
     * Shows the current adapter row count, rewritten each time the handler delivers a list.
     */
    @ViewInject(R.id.idTvIncludeAllLines)
    TextView allLinesLabel;
    @ViewInject(R.id.idListViewInculdeControl_Loft_PointDatabase)
    ListView listView;
    /**
     * Add/edit/import/select buttons, hidden while multi-select mode is on.
     */
    @ViewInject(R.id.idLlInculdeControl_Loft_PointDatabaseBottomBottons)
    LinearLayout bottomButtons;
    /**
     * Its text doubles as the mode flag: "multiple" means single-select is active, "cancel" means
     * multi-select is active.
     */
    @ViewInject(R.id.idTvIncludeMultiple)
    TextView multipleLabel;
    @ViewInject(R.id.idLayout_include_CheckAll_Inverse_Delete)
    LinearLayout checkAllBar;
    /**
     * Single-pick button, shown when the intent carries a SELECT_POINT other than the two
     * area/earthwork callers, or carries a BUNDLE.
     */
    @ViewInject(R.id.idBtInculdeControl_Loft_PointDatabaseSelect)
    Button selectButton;
    /**
     * Multi-pick confirm bar, shown only for AreaGirthActivity and EarthWorkActivity callers.
     */
    @ViewInject(R.id.idLlIncludeSelect)
    LinearLayout selectBar;

    /**
     * At most one dialog is referenced at a time; showProgress closes the previous one before
     * creating the next.
     */
    private ProgressDialog mDlgProgress;
    /**
     * Value of the intent's SELECT_POINT extra, compared against caller class names in initView.
     */
    private String selectedPoint;
    /**
     * Bound to the current project's name; created in initView, so it is null before the first
     * initView call.
     */
    private PointControlPointDao pointDao;
    /**
     * Rebuilt on every initView call, so references to the old adapter's list stop affecting the
     * screen after a reload.
     */
    private PointDatabaseAdapter adapter;

    /**
     * On RESULT_OK, request 1633 makes onActivityResult rebuild the whole view and reload every
     * point.
     */
    private void openAddPoint() {
        Intent intent = new Intent(getActivity(), AddEditControlPointActivity.class);
        intent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_add_control_point_text));
        startActivityForResult(intent, 1633);
    }

    /**
     * Packs the picks as SELECT_POINT_COUNT plus indexed pairs; two checked points give
     * SELECT_POINT0, SELECT_ROWID0, SELECT_POINT1 and SELECT_ROWID1, each rowid taken from the
     * same index of checkedRowIds. With nothing checked, a toast is shown and the activity stays
     * open.
     */
    private void confirmSelection() {
        List<String> checkPointNames = adapter.getCheckedPointNames();
        if (checkPointNames != null && checkPointNames.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("POINT_DB_TYPE", ControlPointDatatbaseFragment.class.getName());
            intent.putExtra("SELECT_POINT_COUNT", checkPointNames.size());
            for (int i = 0; i < checkPointNames.size(); i++) {
                intent.putExtra("SELECT_POINT" + i, checkPointNames.get(i));
                intent.putExtra("SELECT_ROWID" + i, adapter.checkedRowIds.get(i));
            }
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_select_data);
        }
    }

    /**
     * Marks every row checked both in the state list and through setItemChecked, then writes the
     * list back and redraws; a null or empty list does nothing.
     */
    private void selectAll() {
        List<Boolean> states = adapter.getCheckedStates();
        if (states != null && states.size() > 0) {
            for (int i = 0; i < states.size(); i++) {
                states.set(i, true);
                adapter.setItemChecked(true, i);
            }
            adapter.setCheckedStates(states);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks for confirmation; on OK it shows progress, leaves multi-select mode and runs the
     * database delete off the UI thread.
     */
    private void deleteSelected() {
        final List<PointControlPoint> checkedPoints = adapter.getCheckedPoints();
        if (checkedPoints != null && checkedPoints.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.public_tips_delete_select_data);
            builder.setNegativeButton(R.string.public_cancel, null);
            builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showProgress(getString(R.string.public_tips_delete_data));
                    toggleMultiple();
                    x.task().run(new Runnable() {
                        @Override
                        public void run() {
                            // A copy, so removing rows on the background thread never changes the
                            // list the adapter is showing; removeAll matches entries by equals.
                            List<PointControlPoint> points = new ArrayList<>(adapter.getPoints());
                            points.removeAll(checkedPoints);                    // Update the list.
                            // When the delete fails, the adapter's unchanged list is posted back,
                            // which still closes the progress dialog.
                            boolean result = pointDao.deleteByPointName(checkedPoints);
                            showPoints(result ? points : adapter.getPoints());  // Refresh the adapter.
                        }
                    });
                }
            });
            builder.show();
        } else {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_select_delete_data);
        }
    }

    /**
     * The local selectedPoint shadows the field, which stays unchanged. Request 1634 makes
     * onActivityResult replace the row at the adapter's selected position with the edited point.
     */
    private void openEditPoint() {
        String selectedPoint = adapter.getSelectedPointName();
        if (!TextUtils.isEmpty(selectedPoint)) {
            Intent intent = new Intent(getActivity(), AddEditControlPointActivity.class);
            intent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_edit_control_point_text));
            intent.putExtra("SELECT_POINT", selectedPoint);
            startActivityForResult(intent, 1634);
        } else {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_select_edit_data);
        }
    }

    /**
     * Tags the request with this class's name under IMPORT_CLASS_NAME; on RESULT_OK, request 1635
     * reloads all points from the database.
     */
    private void openImport() {
        Intent intent = new Intent(getActivity(), BasicImportActivity.class);
        intent.putExtra("IMPORT_CLASS_NAME", ControlPointDatatbaseFragment.class.getName());
        startActivityForResult(intent, 1635);
    }

    /**
     * Flips each row's checked state, e.g. states [true, false, false] become [false, true, true];
     * a null or empty list does nothing.
     */
    private void invertSelection() {
        List<Boolean> states = adapter.getCheckedStates();
        if (states != null && states.size() > 0) {
            for (int i = 0; i < states.size(); i++) {
                if (states.get(i)) {
                    states.set(i, false);
                    adapter.setItemChecked(false, i);
                } else {
                    states.set(i, true);
                    adapter.setItemChecked(true, i);
                }
            }
            adapter.setCheckedStates(states);
            adapter.notifyDataSetChanged();
        }
    }

    // Toggles between single and multiple selection mode
    @SuppressLint("NewApi")
    private void toggleMultiple() {
        // Any text other than the two expected strings leaves the mode unchanged, though the
        // adapter is still redrawn.
        String text = multipleLabel.getText().toString();
        if (getString(R.string.public_multiple).equals(text)) {
            multipleLabel.setText(R.string.public_cancel);
            bottomButtons.setVisibility(View.GONE);
            checkAllBar.setVisibility(View.VISIBLE);
            adapter.setMultiSelectMode(true);
        } else if (getString(R.string.public_cancel).equals(text)) {
            multipleLabel.setText(R.string.public_multiple);
            checkAllBar.setVisibility(View.GONE);
            bottomButtons.setVisibility(View.VISIBLE);
            adapter.setMultiSelectMode(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns only the point name under SELECT_POINT, with no rowid, unlike the multi-pick result.
     */
    private void selectSingle() {
        String selectPointName = adapter.getSelectedPointName();
        if (!TextUtils.isEmpty(selectPointName)) {
            Intent intent = new Intent();
            intent.putExtra("POINT_DB_TYPE", ControlPointDatatbaseFragment.class.getName());
            intent.putExtra("SELECT_POINT", selectPointName);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_select_data);
        }
    }

    /**
     * xUtils binds a click on each listed view id to this method; the switch sends each id to its
     * action.
     */
    @Event({
            R.id.idBtInculdeControl_Loft_PointDatabaseAdd,
            R.id.idBtIncludeCheckAll,
            R.id.idBtInculdeControl_Loft_PointDatabaseSelect,
            R.id.idBtIncludeSelect,
            R.id.idBtInculdeControl_Loft_PointDatabaseEdit,
            R.id.idBtIncludeInverse,
            R.id.idTvIncludeMultiple,
            R.id.idBtIncludeDelect,
            R.id.idBtInculdeControl_Loft_PointDatabaseImport})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.idBtInculdeControl_Loft_PointDatabaseAdd:
                openAddPoint();
                break;
            case R.id.idBtIncludeCheckAll:
                selectAll();
                break;
            case R.id.idBtInculdeControl_Loft_PointDatabaseSelect:
                selectSingle();
                break;
            case R.id.idBtIncludeSelect:
                confirmSelection();
                break;
            case R.id.idBtInculdeControl_Loft_PointDatabaseEdit:
                openEditPoint();
                break;
            case R.id.idBtIncludeInverse:
                invertSelection();
                break;
            case R.id.idTvIncludeMultiple:
                toggleMultiple();
                break;
            case R.id.idBtIncludeDelect:
                deleteSelected();
                break;
            case R.id.idBtInculdeControl_Loft_PointDatabaseImport:
                openImport();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child activities are ignored, so the list is left as it was.
        if (resultCode == Activity.RESULT_OK) {
            final List<PointControlPoint> points = adapter.getPoints();
            switch (requestCode) {
                case 1633:                 // Refresh after adding a point.
                    // Clears the old adapter's list, then initView builds a new adapter and DAO
                    // and reloads from the database.
                    points.clear();
                    initView();
                    break;
                case 1634:                // Refresh after editing a point.
                    // Expects the edited point as a Serializable stored under the
                    // PointControlPoint class name.
                    PointControlPoint point = (PointControlPoint) data.getSerializableExtra(PointControlPoint.class.getName());
                    int position = adapter.getSelectedPosition();
                    // -1 means no row is selected; the list is then left as it was.
                    if (position != -1) {
                        points.set(position, point);
                        showPoints(points);
                    }
                    break;
                case 1635:
                    // Reloads every point on a background task; the handler closes this dialog
                    // when the list arrives.
                    showProgress(getString(R.string.public_tips_layers_loading));
                    x.task().run(new Runnable() {
                        @Override
                        public void run() {
                            List<PointControlPoint> points = pointDao.queryAllData();
                            showPoints(points);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Builds labels as "name(unit)", e.g. a name of "N" and a unit of "m" give "N(m)". The unit
     * comes from the configured length unit, and the north and east views swap their labels unless
     * the order is CR_NEH.
     */
    private void refreshAxisLabels() {
        int resName = SystemConfig.creatInist().getLengthUnit().getNameResId();
        String unitName = getString(resName);
        // North
        String northLabel = String.format("%s(%s)", getString(R.string.public_north_orientation), unitName);
        if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
            dbNorthLabel.setText(northLabel);
        } else {
            dbEastLabel.setText(northLabel);
        }
        // East
        String eastLabel = String.format("%s(%s)", getString(R.string.public_east_orientation), unitName);
        if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
            dbEastLabel.setText(eastLabel);
        } else {
            dbNorthLabel.setText(eastLabel);
        }
        // Height
        String x2Label = String.format("%s(%s)", getString(R.string.public_height), unitName);
        dbHeightLabel.setText(x2Label);
        // Altitude
        String x3Label = String.format("%s(%s)", getString(R.string.public_altitude), unitName);
        dbAltitudeLabel.setText(x3Label);
    }

    /**
     * Does nothing when no dialog exists or it is already hidden.
     */
    private void dismissProgress() {
        if (mDlgProgress != null && mDlgProgress.isShowing()) {
            mDlgProgress.dismiss();
        }
    }

    /**
     * Set when the launching intent carries a BUNDLE, so the filtered query replaces the full
     * load; it is never reset, so later initView calls also skip the full load.
     */
    private boolean fromBuddle = false;

    /**
     * Order matters: the DAO and adapter must exist before any load task runs and before the
     * handler calls adapter.setPoints.
     */
    @Override
    protected void initView() {
        showProgress(getString(R.string.public_tips_layers_loading));
        refreshAxisLabels();
        scrollView.setScrollViewListener(this);
        Project project = app.getCurrentProject();
        pointDao = new PointControlPointDao(project.getProjectName());
        final List<PointControlPoint> points = new ArrayList<>();
        adapter = new PointDatabaseAdapter(getActivity(), points, ControlPointDatatbaseFragment.this, listView);
        // Registering the header here lets onScrollChanged move it together with the row scroll
        // views.
        adapter.getScrollViews().add(scrollView);
        listView.setAdapter(adapter);

        // Obtain parameters from the intent
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            selectedPoint = intent.getStringExtra("SELECT_POINT");
            if (!TextUtils.isEmpty(selectedPoint)) {
                // The two area/earthwork callers get multi-select straight away through
                // toggleMultiple; any other non-empty caller gets the single select button.
                if (AreaGirthActivity.class.getName().equals(selectedPoint) || EarthWorkActivity.class.getName().equals(selectedPoint)) {
                    selectBar.setVisibility(View.VISIBLE);
                    toggleMultiple();
                } else {
                    selectButton.setVisibility(View.VISIBLE);
                }
            }
            Bundle bundle = intent.getBundleExtra("BUNDLE");
            if (bundle != null) {                           // Obtaining parameters from the query page.
                fromBuddle = true;
                selectButton.setVisibility(View.VISIBLE);
                final String pointName = bundle.getString("POINT_NAME");
                final String code = bundle.getString("CODE");
                // Bundle.getLong returns 0 when a key is missing, so absent dates reach
                // queryByTerm as 0.
                final long start = bundle.getLong("START_DATE");
                final long stop = bundle.getLong("STOP_DATE");
                x.task().run(new Runnable() {
                    @Override
                    public void run() {
                        List<PointControlPoint> points = pointDao.queryByTerm(pointName, code, start, stop);
                        showPoints(points);
                    }
                });
            }
        }

        // fromBuddle is set before this task starts, so when the intent carries a bundle only the
        // filtered query fills the list.
        x.task().run(new Runnable() {
            @Override
            public void run() {
                if (!fromBuddle) {
                    List<PointControlPoint> points = pointDao.queryAllData();
                    showPoints(points);
                }
            }
        });
    }

    /**
     * Returns an empty string until initView has created the adapter.
     */
    public String getSelectedPoint() {
        if (adapter != null) {
            return adapter.getSelectedPointName();
        }
        return "";
    }

    /**
     * Called from background tasks; the handler was created with the fragment, so it runs
     * handleMessage on the thread that built it rather than the caller's thread.
     */
    private void showPoints(List<PointControlPoint> points) {
        Message msg = new Message();
        msg.obj = points;
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // isAdded drops results that arrive after the fragment has been detached, so the
            // adapter is not filled and getString is not called while detached; what 1 is the only
            // message code sent.
            if (msg.what == 1 && isAdded()) {
                List<PointControlPoint> points = (List<PointControlPoint>) msg.obj;
                adapter.setPoints(points);
                // Every new list starts from the top-left corner, so an old scroll offset is not
                // kept.
                scrollView.scrollTo(0, 0);
                // Refresh of the number of lines
                allLinesLabel.setText(String.format(getString(R.string.public_all_lines), String.valueOf(adapter.getCount())));
                dismissProgress();
            }
        }
    };

    /**
     * Copies the header offset onto every scroll view the adapter holds, including the one that
     * scrolled, so columns stay lined up.
     */
    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY) {
        List<CHScrollView> scrollViews = adapter.getScrollViews();
        for (CHScrollView scrollView : scrollViews) {
            scrollView.scrollTo(x, y);
        }
    }

    // Open the progress dialog
    private void showProgress(String msg) {
        // Closes the previous dialog first so it is not left on screen without a reference.
        dismissProgress();
        mDlgProgress = new ProgressDialog(getActivity());
        mDlgProgress.setTitle(R.string.public_tips);
        mDlgProgress.setMessage(msg);
        // Cannot be cancelled by the user, so it stays up until the handler calls dismissProgress
        // after a list is delivered.
        mDlgProgress.setCanceledOnTouchOutside(false);
        mDlgProgress.setCancelable(false);
        mDlgProgress.show();
    }
}
