/*
 * Lists the current project's survey points and lets the user add, edit, view, multi-select,
 * delete or pick them. Each load runs a DAO query on a background task and hands the list to
 * `showPoints`, which posts it to the main-thread handler. The handler fills the adapter and
 * dismisses the progress dialog that was opened before the query. The hosting activity's intent
 * decides the mode. A "SELECT_POINT" caller name turns the screen into a single or multiple picker
 * that ends the activity with a result. A "BUNDLE" extra swaps the full query for a filtered one.
 * `pointAdapter` is the shared state: it holds the rows, the single selection, the checked states
 * and the synced scroll views.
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
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.adapter.SurveyPointAdapter;

import com.galvevex.project.AddEditSurveyPointActivity;
import com.galvevex.project.SurveyPointDetailActivity;
import com.galvevex.tbd.R;
import com.galvevex.tool.AreaGirthActivity;
import com.galvevex.tool.EarthWorkActivity;
import com.galvevex.tool.PtAvgActivity;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.CHScrollView;
import com.galvevex.view.ScrollViewListener;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.CoordOrder;
import com.garrobex.constants.PointType;
import com.garrobex.databases.PointLoftPoint;
import com.garrobex.databases.PointLoftPointDao;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.databases.Project;
import com.garrobex.eventbus.EventOverlayRemove;
import com.garrobex.utils.AndroidUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.layout_fragment_survey_point_database)
public class SurveyPointDatatbaseFragment extends BaseFragment implements ScrollViewListener {
	@ViewInject(R.id.idTvIncludeAllLines)
	TextView tvAllLines;
	@ViewInject(R.id.idTvIncludeMultiple)
	CheckedTextView multipleCheck;
	@ViewInject(R.id.idListViewSurveyPointDatabase)
	ListView listView;
	@ViewInject(R.id.idLlSurveyPointDatabaseBottomBottons)
	LinearLayout bottomButtons;
	@ViewInject(R.id.idLayout_include_CheckAll_Inverse_Delete)
	LinearLayout checkDeleteLayout;
	@ViewInject(R.id.idCHScrollViewIncludeDataCalculateList)
	CHScrollView dataScrollView;
	@ViewInject(R.id.idBtSurveyPointDatabaseSelect)
	Button selectButton;
	@ViewInject(R.id.idLlIncludeSelect)
	LinearLayout selectLayout;
	
	
	/**
	 * These column headers get their text in `refreshUnitLabels`, where the north and east texts
	 * may swap views depending on the coordinate order.
	 */
	@ViewInject(R.id.idTvDBN)
	TextView dbNorthText;
	@ViewInject(R.id.idTvDBE)
	TextView dbEastText;
	@ViewInject(R.id.idTvDBh)
	TextView dbHeightText;
	@ViewInject(R.id.idTvDBAlt)
	TextView dbAltitudeText;

	/**
	 * Holds the class name of the activity that asked for a point. It picks the selection controls
	 * in `initView`, and in `confirmSelection` it decides whether names are returned or points are
	 * copied into the loft point database.
	 */
	public String callerName;
	
	private ProgressDialog progressDialog;

	/**
	 * Set when the intent carries a filter bundle, so that `initView` starts the filtered query
	 * instead of the full one and only one load runs.
	 */
	private boolean fromBundle = false;
	private SurveyPointAdapter pointAdapter;
	private PointSurveyPointDao pointDao;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Background queries may finish after the fragment is detached, and `getString` and
			// `getActivity` need an attached activity.
			if (!isAdded()) return;
			switch (msg.what) {
			case 1:
				List<PointSurveyPoint> points = (List<PointSurveyPoint>) msg.obj;
				pointAdapter.setPoints(points);
				dataScrollView.scrollTo(0, 0);
				// The count comes from the adapter after `setPoints`. For example, 25 loaded
				// points put "25" into the all-lines format string.
				tvAllLines.setText(String.format(getString(R.string.public_all_lines), String.valueOf(pointAdapter.getCount())));
				dismissProgress();
				break;
			case 2:
				// Sent by the delete task when the selection contained base points, which are
				// kept.
				AndroidUtil.SoundToast(getActivity(), R.string.project_manage_tips_base_not_delete);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void initView() {
		getActivity().setTitle(R.string.point_database_manage_survey_point_database);
		
		dataScrollView.setScrollViewListener(this);
		 Project project = app.getCurrentProject(); 
		 // The DAO is scoped by the current project's name, so every query and delete here only
		 // touches that project's survey points.
		 pointDao = new PointSurveyPointDao(project.getProjectName()); 
		 refreshUnitLabels();
		 showProgress(getString(R.string.public_tips_layers_loading));
		 List<PointSurveyPoint> points = new ArrayList<PointSurveyPoint>();
		 // The list starts empty so the view has its adapter before the background query returns.
		 // Message 1 fills it later.
		 pointAdapter = new SurveyPointAdapter(getActivity(), points, this, listView);
		 // Registering the header scroll view lets `onScrollChanged` move it together with the row
		 // scroll views kept by the adapter.
		 pointAdapter.getScrollViews().add(dataScrollView);
		 listView.setAdapter(pointAdapter);
		 
		Intent data = getActivity().getIntent();
		if (data != null) {
			callerName = data.getStringExtra("SELECT_POINT");
			 // These callers get multi-select at once: the confirm layout is shown and checkboxes
			 // are switched on. The first two are matched with `equals`, the others with
			 // `contains`. Any other caller gets only the single select button.
			 if(!TextUtils.isEmpty(callerName)){
				// 如果是一下的情况下 点击选中
				if(callerName.equals(AreaGirthActivity.class.getName()) || callerName.equals(EarthWorkActivity.class.getName()) || callerName.contains(LoftPointDatatbaseFragment.class.getName())
						|| callerName.contains(PtAvgActivity.class.getName())){
					 selectLayout.setVisibility(View.VISIBLE);
					 toggleMultiple();
				}else{
					// 如果只是选中
					selectButton.setVisibility(View.VISIBLE);
				}
			}
			Bundle bundle = data.getBundleExtra("BUNDLE");
			if (bundle != null) {
				fromBundle = true;
				selectButton.setVisibility(View.VISIBLE);
				// A missing "POINT_TYPE" gives -1 and missing dates give 0. All the values go
				// straight into `queryByTerm`.
				final Integer pointType = bundle.getInt("POINT_TYPE", -1);
				final String pointName = bundle.getString("POINT_NAME");
				final String code = bundle.getString("CODE");
				final String baseName = bundle.getString("BASE_NAME");
				final long startDate = bundle.getLong("START_DATE");
				final long stopDate = bundle.getLong("STOP_DATE");
				// `x.task().run` runs the query off the main thread. `showPoints` then moves the
				// result back through the handler.
				x.task().run(new Runnable() {

					@Override
					public void run() {
						List<PointSurveyPoint> points = pointDao.queryByTerm(pointType, pointName, code, baseName, startDate, stopDate);
						showPoints(points);
					}
				});
			}
		}
		// 不是从bundle中取条件时查询全部数据
		if (!fromBundle) {
			// The full query runs only when no filter bundle was given, so the two loads never
			// both start.
			x.task().run(new Runnable() {

				@Override
				public void run() {
					List<PointSurveyPoint> points = pointDao.queryAllSurveyPoint();
					showPoints(points);
				}
			});
		}
	}

	// -- 打开添加
	private void openAddPoint() {
		Intent intent = new Intent(getActivity(), AddEditSurveyPointActivity.class);
		intent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_add_survey_point_text));
		// Request code 0x661 makes `onActivityResult` reload the whole list after a point is
		// added.
		startActivityForResult(intent, 0x661);
	}

	// -- 打开编辑
	private void openEditPoint() {
		final String pointName = pointAdapter.getSelectedName();
		if (!TextUtils.isEmpty(pointName)) {
			Intent intent = new Intent(getActivity(), AddEditSurveyPointActivity.class);
			intent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_edit_survey_point_text));
			intent.putExtra("SELECT_POINT", pointName);
			// Request code 0x662 makes `onActivityResult` replace the selected row with the edited
			// point returned by the editor.
			startActivityForResult(intent, 0x662);
		} else {
			AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_select_edit_data);
		}
	}

	// -- 打开详情
	private void openDetail() {
		final String pointName = pointAdapter.getSelectedName();
		if (!TextUtils.isEmpty(pointName)) {
			Intent intent = new Intent(getActivity(), SurveyPointDetailActivity.class);
			intent.putExtra("SELECT_POINT", pointName);
			startActivity(intent);
		} else {
			AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_select_detail_data);
		}
	}

	// -- 选择 只选一的 响应事件
	private void selectPoint() {
		final String pointName = pointAdapter.getSelectedName();
		// An empty name means no row is selected, so the user is told to select one.
		if (!TextUtils.isEmpty(pointName)) {
			Intent intent = new Intent();			
			// "POINT_DB_TYPE" tells the caller which point database the returned name belongs to.
			// The hosting activity then finishes with `RESULT_OK`.
			intent.putExtra("POINT_DB_TYPE", SurveyPointDatatbaseFragment.class.getName());
			intent.putExtra("SELECT_POINT", pointName);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		} else {
			AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_select_data);
		}
	}
	
	// -- 确认多选：返回选中的点，或者把选中的点加入放样点库
	private void confirmSelection() {
		// -- 如果是 能提取的
		if (callerName.contains(AreaGirthActivity.class.getName()) 
				|| callerName.contains(EarthWorkActivity.class.getName())
				|| callerName.contains(PtAvgActivity.class.getName())) {
			// For extracting callers, the result holds a count plus indexed extras. Three checked
			// names give "SELECT_POINT0".."SELECT_POINT2" and "SELECT_ROWID0".."SELECT_ROWID2".
			// The row id at index i is read from the adapter's `checkedRowIds` at the same index.
			List<String> selectedNames = pointAdapter.getCheckedNames();
			if (selectedNames != null && selectedNames.size() > 0) {
				Intent intent = new Intent();				
				intent.putExtra("POINT_DB_TYPE", SurveyPointDatatbaseFragment.class.getName());
				// -- 需要返回 选择的 名称，
				intent.putExtra("SELECT_POINT_COUNT", selectedNames.size());
				for (int i = 0; i < selectedNames.size(); i++) {
					intent.putExtra("SELECT_POINT" + i, selectedNames.get(i));
					// -- 这里把 原本的row id 传进去
					intent.putExtra("SELECT_ROWID" + i, pointAdapter.checkedRowIds.get(i));
				}
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			} else {
				AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_select_data);
			}
		} else {
			// For other callers, each checked point is read back by name and given an "S" prefix,
			// so "P7" becomes "SP7". It is skipped if the loft database already has that name or
			// if its type is `PT_JZD`. The rest are written in one `addLoftPoints` call.
			List<String> selectedNames = pointAdapter.getCheckedNames();
			if (selectedNames != null && selectedNames.size() > 0) {
				List<PointLoftPoint> loftPoints = new ArrayList<PointLoftPoint>();
				PointLoftPointDao pointDao2 = new PointLoftPointDao(app.getCurrentProject().getProjectName());
				for (String pointName : selectedNames) {
					PointSurveyPoint point = pointDao.querySurveyPointByPointName(pointName);
					point.setPointName("S" + pointName);
					if(!pointDao2.isHavePointName(point.getPointName())){
						// 如果不是已经存在的点
						if(point.getPointType() != PointType.PT_JZD.getIndexId()){
							// --如果不是基准点
							loftPoints.add(new PointLoftPoint(point));
						}							
					}
				}
				pointDao2.addLoftPoints(loftPoints);
			}
			// The activity finishes with `RESULT_OK` and an empty intent, even when nothing was
			// checked.
			Intent intent = new Intent();
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}

	// -- 全选
	private void checkAll() {
		// Every state is set to true and mirrored into the adapter row by row. A single
		// `notifyDataSetChanged` after the loop redraws the list once.
		List<Boolean> checkedStates = pointAdapter.getCheckedStates();
		if (checkedStates != null && checkedStates.size() > 0) {
			for (int i = 0; i < checkedStates.size(); i++) {
				checkedStates.set(i, true);
				pointAdapter.setCheckedStates(checkedStates);
				pointAdapter.setChecked(true, i);
			}
			pointAdapter.notifyDataSetChanged();
		}
	}

	// -- 反选
	private void invertSelection() {
		// Each state is flipped in the list and in the adapter. With states [true, false] the
		// result is [false, true].
		List<Boolean> checkedStates = pointAdapter.getCheckedStates();
		if (checkedStates != null && checkedStates.size() > 0) {
			for (int i = 0; i < checkedStates.size(); i++) {
				if (checkedStates.get(i)) {
					checkedStates.set(i, false);
					pointAdapter.setChecked(false, i);
				} else {
					checkedStates.set(i, true);
					pointAdapter.setChecked(true, i);
				}
			}
			pointAdapter.setCheckedStates(checkedStates);
			pointAdapter.notifyDataSetChanged();
		}
	}

	// -- 删除选中
	private void deleteSelected() {
		// The checked points are captured before the dialog, so the delete task works on the
		// selection as it was when the button was pressed.
		final List<PointSurveyPoint> selected = pointAdapter.getCheckedPoints();
		if (selected != null && selected.size() > 0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this.getActivity()); 
			dialog.setTitle(R.string.app_name); 
			dialog.setMessage(R.string.public_tips_delete_select_data);
			dialog.setNegativeButton(R.string.public_cancel, null); 
			dialog.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming shows a progress dialog and toggles multi-select off before the
					// delete runs in the background.
					showProgress(getString(R.string.public_tips_delete_data));
					toggleMultiple();
					x.task().run(new Runnable() {

						@Override
						public void run() {
							final List<PointSurveyPoint> selectedPoints = selected;
							// -- 基准点不能删除
							List<PointSurveyPoint> basePoints = new ArrayList<PointSurveyPoint>();
							for (int i = 0; i < selectedPoints.size(); i++) {
								PointSurveyPoint point = selectedPoints.get(i);
								// Base points (type `PT_JZD`) are taken out of the selection, and
								// message 2 warns the user. For example, three checked points with
								// one base point lead to a toast, and two points are deleted.
								if (point.getPointType() == PointType.PT_JZD.getIndexId()) {
									basePoints.add(point);
								}
							}
							if (basePoints.size() > 0) {
								selectedPoints.removeAll(basePoints);
								handler.sendEmptyMessage(2);
							}
							
							// -- 删除选中的 
							EventBus.getDefault().post(new EventOverlayRemove("", selectedPoints));
							// -- 从adapter哪里去除 
							List<PointSurveyPoint> points = new ArrayList<PointSurveyPoint>(pointAdapter.getPoints());
							points.removeAll(selectedPoints);
							// On success the copy without the deleted points is shown. Otherwise
							// the adapter's current list is shown again, and message 1 still
							// dismisses the progress dialog.
							showPoints(pointDao.deleteByPointName(selectedPoints) ? points : pointAdapter.getPoints());
						}
					});
				}
			}); 
			dialog.show(); 
		}else{
			AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_select_delete_data);
			// 如果当前没有选中任何东西
		}
	}

	// -- 展示数据
	private void showPoints(List<PointSurveyPoint> points) {
		// Safe to call from any thread. Message 1 is handled on the handler's thread, which
		// updates the adapter.
		Message message = new Message();
		message.obj = points;
		message.what = 1;
		handler.sendMessage(message);
	}

	// -- 开启多选
	@SuppressLint("NewApi")	
	private void toggleMultiple() {
		// The checked state of `multipleCheck` is the mode flag. When it is on, the bottom buttons
		// are hidden and the check-all, inverse and delete bar is shown. The adapter is told to
		// draw checkboxes either way.
		multipleCheck.toggle(); 
		if (multipleCheck.isChecked()) { 
			multipleCheck.setText(R.string.public_cancel);
			bottomButtons.setVisibility(View.GONE);
			checkDeleteLayout.setVisibility(View.VISIBLE);
			pointAdapter.setMultiSelectMode(true);
		} else {
			multipleCheck.setText(R.string.public_multiple);
			checkDeleteLayout.setVisibility(View.GONE);
			bottomButtons.setVisibility(View.VISIBLE);
			pointAdapter.setMultiSelectMode(false);
		} 
		pointAdapter.notifyDataSetChanged();
	}

	/**
	 * xUtils binds each listed view id to this method, so a new button needs its id here and a
	 * matching case below.
	 */
	@Event({ R.id.idTvIncludeMultiple, R.id.idBtSurveyPointDatabaseSelect, R.id.idBtIncludeSelect, R.id.idBtIncludeCheckAll, R.id.idBtIncludeDelect, R.id.idBtIncludeInverse,
			R.id.idBtSurveyPointDatabaseAdd, R.id.idBtSurveyPointDatabaseEdit, R.id.idBtSurveyPointDatabaseDetail })
	private void onClick(View v) {
		switch (v.getId()) {
		// 多选
		case R.id.idTvIncludeMultiple:
			toggleMultiple();
			break;
		// 选中
		case R.id.idBtSurveyPointDatabaseSelect: // 只选当前中
			selectPoint();
			break;
		// --选中
		case R.id.idBtIncludeSelect: // 可以多选
			confirmSelection();
			break;
		// --全选
		case R.id.idBtIncludeCheckAll:
			checkAll();
			break;
		// 删除
		case R.id.idBtIncludeDelect:
			deleteSelected();
			break;
		// 反选
		case R.id.idBtIncludeInverse:
			invertSelection();
			break;
		// 新建
		case R.id.idBtSurveyPointDatabaseAdd:
			openAddPoint();
			break;
		// 编辑
		case R.id.idBtSurveyPointDatabaseEdit:
			openEditPoint();
			break;
		// 详情
		case R.id.idBtSurveyPointDatabaseDetail:
			openDetail();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results with `RESULT_OK` change the list. The point is read from an extra keyed by
		// the `PointSurveyPoint` class name.
		if (resultCode == Activity.RESULT_OK) {
			List<PointSurveyPoint> points = pointAdapter.getPoints();
			PointSurveyPoint point = (PointSurveyPoint) data.getSerializableExtra(PointSurveyPoint.class.getName());
			switch (requestCode) {
			// 添加点
			case 0x661:
				// After an add, the list is cleared and `initView` runs again. That rebuilds the
				// DAO, adapter and progress dialog and requeries from the database.
				points.clear();
				this.initView();
				break;
			case 0x662:
				// A selected position of -1 means no row is selected, so the edited point is not
				// placed.
				if (pointAdapter.getSelectedPosition() != -1) {
					points.set(pointAdapter.getSelectedPosition(), point);
					showPoints(points);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Called when the header scroll view moves. Every registered scroll view, the header included,
	 * is scrolled to the same offsets.
	 */
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// 同步移动所有滚动条
		List<CHScrollView> scrollViews = pointAdapter.getScrollViews();
		for (CHScrollView scrollView : scrollViews) {
			scrollView.scrollTo(l, t);
		}
	}

	private void showProgress(String message) {
		// Any earlier dialog is dismissed first, so that `progressDialog` refers to the only one
		// on screen.
		dismissProgress();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(R.string.public_tips);
		progressDialog.setMessage(message);
		progressDialog.setCanceledOnTouchOutside(false);
		// The dialog cannot be cancelled, so the user waits until message 1 dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	// -- 刷新显示文本
	private void refreshUnitLabels() {
		// The length unit's name is appended to each header in the "%s(%s)" form.
		String unitName = getString(SystemConfig.creatInist().getLengthUnit().getNameResId());
		
		String tmpLabel = String.format("%s(%s)", getString(R.string.public_north_orientation), unitName);
		// With the `CR_NEH` order, the north label goes to the north view. With any other order,
		// the north and east labels swap views.
		if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
			dbNorthText.setText(tmpLabel);
		} else {
			dbEastText.setText(tmpLabel);
		}
		
		tmpLabel = String.format("%s(%s)", getString(R.string.public_east_orientation), unitName);
		if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
			dbEastText.setText(tmpLabel);
		} else {
			dbNorthText.setText(tmpLabel);
		}
		
		tmpLabel = String.format("%s(%s)", getString(R.string.public_height), unitName);
		// Height and altitude labels do not depend on the coordinate order.
		dbHeightText.setText(tmpLabel);
		
		tmpLabel = String.format("%s(%s)", getString(R.string.public_altitude), unitName);
		dbAltitudeText.setText(tmpLabel);
		
	}
	
	/**
	 * 获取当前选中的名称，适配器未创建时返回空字符串
	 */
	public String getSelectedName() {
		String selectedName = "";
		if (pointAdapter != null) {
			selectedName = pointAdapter.getSelectedName();
		}
		
		return selectedName;
	}
	
}
