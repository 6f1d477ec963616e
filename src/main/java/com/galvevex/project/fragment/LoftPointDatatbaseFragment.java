/*
 * Manages the project's loft (stake-out) point database screen: initView opens a PointLoftPointDao
 * for the current project, fills a PointDatabaseAdapter2-backed list, and then reloads points on
 * an xutils background task. Every reload, whether from startup, a filter bundle, import, edit or
 * delete, goes through showPoints. showPoints posts the list to the handler, which applies it to
 * the adapter, updates the row count and closes the progress dialog. The list can be single- or
 * multi-select, and a caller can get the chosen point names back through the activity result.
 * Child activities report back via onActivityResult, keyed by the request code each launcher used.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.PointDatabaseAdapter2;

import com.galvevex.project.AddEditLoftPointActivity;
import com.galvevex.project.BasicImportActivity;
import com.galvevex.project.SurveyPointActivity;
import com.galvevex.tbd.R;
import com.galvevex.tool.AreaGirthActivity;
import com.galvevex.tool.EarthWorkActivity;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.CHScrollView;
import com.galvevex.view.ScrollViewListener;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.CoordOrder;
import com.garrobex.databases.PointLoftPoint;
import com.garrobex.databases.PointLoftPointDao;
import com.garrobex.databases.Project;
import com.garrobex.utils.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 用于施工放样的点库
 */
@ContentView(R.layout.layout_fragment_loft_point_database)
public class LoftPointDatatbaseFragment extends BaseFragment implements ScrollViewListener {
	@ViewInject(R.id.idTvIncludeAllLines)
	TextView allLinesText;
	@ViewInject(R.id.idCHScrollViewIncludeDataCalculateList)
	CHScrollView calculateScrollView;
	@ViewInject(R.id.idListViewInculdeControl_Loft_PointDatabase)
	ListView listView;
	@ViewInject(R.id.idTvDBN)
	TextView northText;
	@ViewInject(R.id.idTvDBE)
	TextView eastText;
	@ViewInject(R.id.idTvDBh)
	TextView heightText;
	@ViewInject(R.id.idTvDBAlt)
	TextView altitudeText;
	@ViewInject(R.id.idTvIncludeMultiple)
	TextView multipleText;
	@ViewInject(R.id.idLlInculdeControl_Loft_PointDatabaseBottomBottons)
	LinearLayout bottomButtons;
	@ViewInject(R.id.idLayout_include_CheckAll_Inverse_Delete)
	LinearLayout checkAllBar;
	@ViewInject(R.id.idBtInculdeControl_Loft_PointDatabaseSelect)
	Button selectButton;
	@ViewInject(R.id.idLlIncludeSelect)
	LinearLayout selectBar;

	private PointLoftPointDao pointDao;
	private PointDatabaseAdapter2 adapter;
	private String selectSource;
	private boolean hasBundleFilter = false;
	private ProgressDialog progressDialog;

	/**
	 * Runs on the looper of the thread that created the fragment, so the background tasks never
	 * touch views directly. The isAdded check drops results that arrive after the fragment has
	 * been detached, so no views or resources are touched then.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1 && isAdded()) {
				List<PointLoftPoint> result = (List<PointLoftPoint>) msg.obj;
				adapter.setPoints(result);
				calculateScrollView.scrollTo(0, 0);
				allLinesText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(adapter.getCount())));
				dismissProgress();
			}
		}
	};

	/**
	 * One xutils-bound click handler covers the toolbar, check-all bar, select buttons and the
	 * multiple toggle; ids not listed in the annotation never reach it.
	 */
	@Event({ R.id.idTvIncludeMultiple, R.id.idBtInculdeControl_Loft_PointDatabaseAdd, R.id.idBtInculdeControl_Loft_PointDatabaseEdit, R.id.idBtInculdeControl_Loft_PointDatabaseSelect, R.id.idBtIncludeCheckAll,
			R.id.idBtIncludeDelect, R.id.idBtIncludeInverse, R.id.idBtIncludeSelect, R.id.idBtInculdeControl_Loft_PointDatabaseImport })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.idBtInculdeControl_Loft_PointDatabaseAdd:
			startAddPoint();
			break;
		case R.id.idBtInculdeControl_Loft_PointDatabaseEdit:
			editSelected();
			break;
		case R.id.idBtInculdeControl_Loft_PointDatabaseSelect:
			confirmSingleSelect();
			break;
		// 全选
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
		// 批量
		case R.id.idTvIncludeMultiple:
			toggleMultiple();
			break;
		case R.id.idBtIncludeSelect:
			returnSelectedPoints();
			break;
		case R.id.idBtInculdeControl_Loft_PointDatabaseImport:
			showImportDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as the user backing out, leave the list untouched.
		if (resultCode == Activity.RESULT_OK) {
			List<PointLoftPoint> list = adapter.getPoints();
			switch (requestCode) {
			// The add screen returned, so the cleared list is rebuilt by rerunning initView, which
			// creates a new DAO, a new adapter and a fresh query.
			case 1633:
				list.clear();
				initView();
				break;
			case 1634:
				PointLoftPoint lp = (PointLoftPoint) data.getSerializableExtra(PointLoftPoint.class.getName());
				// The edited point replaces the row at the adapter's selected position. With no
				// selection nothing is shown, even though the record may have changed.
				if (adapter.getSelectedPosition() != AdapterView.INVALID_POSITION) {
					list.set(adapter.getSelectedPosition(), lp);
					showPoints(list);
				}
				break;
			case 1635:
			// Both the import screen and the survey-point picker may have written new rows, so the
			// whole table is requeried off the main thread.
			case 1636:
				showProgress(getString(R.string.public_tips_layers_loading));
				x.task().run(new Runnable() {

					@Override
					public void run() {
						List<PointLoftPoint> list = pointDao.queryAllData();
						showPoints(list);
					}
				});
				break;
			}
		}
	}

	private void startAddPoint() {
		Intent intent = new Intent(getActivity(), AddEditLoftPointActivity.class);
		intent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_add_loft_point_text));
		startActivityForResult(intent, 1633);
	}

	/**
	 * The point is passed to the edit screen by name only; the screen sends back the updated
	 * object under the PointLoftPoint class name key.
	 */
	private void editSelected() {
		String selectedName = adapter.getSelectedName();
		if (!TextUtils.isEmpty(selectedName)) {
			Intent intent = new Intent(getActivity(), AddEditLoftPointActivity.class);
			intent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_edit_loft_point_text));
			intent.putExtra("SELECT_POINT", selectedName);
			startActivityForResult(intent, 1634);
		} else {
			AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_select_edit_data);
		}
	}

	/**
	 * Index 0 is the first entry of the ImportLayoutPtType array, which opens BasicImportActivity
	 * with request 1635. Index 1 opens SurveyPointActivity with request 1636. The dialog is
	 * dismissed before launching either one.
	 */
	private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			switch (which) {
			case 0:
				Intent intent = new Intent(getActivity(), BasicImportActivity.class);
				// getClass on the outer instance tells the import screen which database to fill;
				// for this class it matches the name used below.
				intent.putExtra("IMPORT_CLASS_NAME", LoftPointDatatbaseFragment.this.getClass().getName());
				startActivityForResult(intent, 1635);
				break;
			case 1:// 方案中选取
				Intent intent2 = new Intent(getActivity(), SurveyPointActivity.class);
				intent2.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_select_survey_point_text));
				intent2.putExtra("SELECT_POINT", LoftPointDatatbaseFragment.class.getName());
				startActivityForResult(intent2, 1636);
				break;
			}
		}
	};

	private void showImportDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
		builder.setSingleChoiceItems(getResources().getStringArray(R.array.ImportLayoutPtType), 0, dialogListener);
		builder.show();
	}

	/**
	 * Each index is set in two places, the state list and adapter.setChecked, and the list is then
	 * written back. The two copies stay in step either way, whether or not getCheckedStates
	 * returns the adapter's own list.
	 */
	private void checkAll() {
		List<Boolean> state = adapter.getCheckedStates();
		if (state != null && state.size() > 0) {
			for (int i = 0; i < state.size(); i++) {
				state.set(i, true);
				adapter.setChecked(true, i);
			}
			adapter.setCheckedStates(state);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 反选
	 */
	private void invertSelection() {
		List<Boolean> state = adapter.getCheckedStates();
		if (state != null && state.size() > 0) {
			for (int i = 0; i < state.size(); i++) {
				if (state.get(i)) {
					state.set(i, false);
					adapter.setChecked(false, i);
				} else {
					state.set(i, true);
					adapter.setChecked(true, i);
				}
			}
			adapter.setCheckedStates(state);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The label text itself holds the mode: the public_multiple text means single mode and the
	 * public_cancel text means multi mode. If the label matches neither, no mode changes, but the
	 * list still redraws.
	 */
	@SuppressLint("NewApi")
	private void toggleMultiple() {
		String title = multipleText.getText().toString();
		if (getString(R.string.public_multiple).equals(title)) {
			multipleText.setText(R.string.public_cancel);
			bottomButtons.setVisibility(View.GONE);
			checkAllBar.setVisibility(View.VISIBLE);
			adapter.setMultiSelectMode(true);
		} else if (getString(R.string.public_cancel).equals(title)) {
			multipleText.setText(R.string.public_multiple);
			checkAllBar.setVisibility(View.GONE);
			bottomButtons.setVisibility(View.VISIBLE);
			adapter.setMultiSelectMode(false);
		}
		adapter.notifyDataSetChanged();
	}

	private void deleteSelected() {
		// The checked points are captured when the dialog opens, so the confirm action deletes
		// exactly that set even if checks change later.
		final List<PointLoftPoint> selected = adapter.getCheckedPoints();
		if (selected != null && selected.size() > 0) {

			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.public_tips_delete_select_data);
			builder.setNegativeButton(R.string.public_cancel, null);
			builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showProgress(getString(R.string.public_tips_delete_data));
					// The delete button sits in the check-all bar, which is only visible in multi
					// mode, so this call switches back to single mode.
					toggleMultiple();
					x.task().run(new Runnable() {

						@Override
						public void run() {
							// Works on a copy so the adapter's list is not changed from the
							// background thread. If deleteByPoint reports failure, the unchanged
							// current list is redisplayed instead.
							List<PointLoftPoint> list = new ArrayList<PointLoftPoint>(adapter.getPoints());
							// removeAll matches by PointLoftPoint.equals.
							list.removeAll(selected);
							showPoints(pointDao.deleteByPoint(selected) ? list : adapter.getPoints());
						}
					});
				}

			});
			builder.show();
		} else {
			AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_select_delete_data);
		}
	}

	private void returnSelectedPoints() {
		// Names and row ids are paired by index. For two checked points the result holds
		// SELECT_POINT_COUNT = 2 plus the keys SELECT_POINT0, SELECT_ROWID0, SELECT_POINT1 and
		// SELECT_ROWID1.
		List<String> selected = adapter.getCheckedNames();
		if (selected != null && selected.size() > 0) {
			Intent data = new Intent();
			data.putExtra("POINT_DB_TYPE", LoftPointDatatbaseFragment.class.getName());
			data.putExtra("SELECT_POINT_COUNT", selected.size());
			for (int i = 0; i < selected.size(); i++) {
				data.putExtra("SELECT_POINT" + i, selected.get(i));
				data.putExtra("SELECT_ROWID" + i, adapter.checkedRowIds.get(i));
			}
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		} else {
			AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_select_data);
		}
	}

	/**
	 * Single-select return path: the calling activity gets one name under SELECT_POINT and this
	 * class's name as POINT_DB_TYPE, then the host activity finishes.
	 */
	private void confirmSingleSelect() {
		String selected = adapter.getSelectedName();
		if (!TextUtils.isEmpty(selected)) {
			Intent data = new Intent();
			data.putExtra("POINT_DB_TYPE", LoftPointDatatbaseFragment.class.getName());
			data.putExtra("SELECT_POINT", selected);
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		} else {
			AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_select_data);
		}
	}

	/**
	 * Each header reads label(unit) using the configured length unit. When the coordinate order is
	 * not CR_NEH, the north and east labels swap views, so the first column shows east.
	 */
	private void refreshCoordLabels() {
		// 北
		String lengthUnit = getString(SystemConfig.creatInist().getLengthUnit().getNameResId());
		String nco = String.format("%s(%s)", getString(R.string.public_north_orientation), lengthUnit);
		if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
			northText.setText(nco);
		} else {
			eastText.setText(nco);
		}
		// 东
		String eco = String.format("%s(%s)", getString(R.string.public_east_orientation), lengthUnit);
		if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
			eastText.setText(eco);
		} else {
			northText.setText(eco);
		}
		// 大地高
		String geo = String.format("%s(%s)", getString(R.string.public_height), lengthUnit);
		heightText.setText(geo);
		// 海拔高
		String seo = String.format("%s(%s)", getString(R.string.public_altitude), lengthUnit);
		altitudeText.setText(seo);
	}

	/**
	 * Any dialog already showing is dismissed first, so at most one progress dialog is open at a
	 * time. It cannot be cancelled; only the handler or a later showProgress closes it.
	 */
	private void showProgress(String tips) {
		dismissProgress();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(R.string.public_tips);
		progressDialog.setMessage(tips);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void initView() {
		refreshCoordLabels();
		showProgress(getString(R.string.public_tips_layers_loading));
		getActivity().setTitle(R.string.point_database_manage_loft_point_database);
		calculateScrollView.setScrollViewListener(this);

		// The table is tied to the current project's name. The first query runs synchronously here
		// so the adapter starts with data, and the background reload below refreshes it.
		Project project = app.getCurrentProject();
		pointDao = new PointLoftPointDao(project.getProjectName());
		List<PointLoftPoint> points = pointDao.queryAllData();
		adapter = new PointDatabaseAdapter2(getActivity(), points, this, listView);
		adapter.getScrollViews().add(calculateScrollView);
		listView.setAdapter(adapter);

		Intent intent = getActivity().getIntent();
		if (intent != null) {
			selectSource = intent.getStringExtra("SELECT_POINT");
			if (!TextUtils.isEmpty(selectSource)) {
				// Area/girth and earthwork callers need several points, so the screen opens
				// straight into multi mode with the select bar. Any other caller gets the single
				// Select button.
				if (AreaGirthActivity.class.getName().equals(selectSource) || EarthWorkActivity.class.getName().equals(selectSource)) {
					selectBar.setVisibility(View.VISIBLE);
					toggleMultiple();
				} else {
					selectButton.setVisibility(View.VISIBLE);
				}
			}

			// A BUNDLE extra turns on filtering by name, code and a start/stop time range. The
			// flag is set before either task is queued, so only the filtered query reaches the
			// list.
			Bundle bundle = intent.getBundleExtra("BUNDLE");
			if (null != bundle) {
				hasBundleFilter = true;
				final String pointName = bundle.getString("POINT_NAME");
				final String code = bundle.getString("CODE");
				final long startDate = bundle.getLong("START_DATE");
				final long stopDate = bundle.getLong("STOP_DATE");
				x.task().run(new Runnable() {
					@Override
					public void run() {
						List<PointLoftPoint> list = pointDao.queryByTerm(pointName, code, startDate, stopDate);
						showPoints(list);
					}
				});
			}
		}
		x.task().run(new Runnable() {

			@Override
			public void run() {
				if (!hasBundleFilter) {
					List<PointLoftPoint> list = pointDao.queryAllData();
					showPoints(list);
				}
			}
		});
	}

	/**
	 * Returns an empty string rather than null when initView has not yet created the adapter.
	 */
	public String getSelectedPoint() {
		if (adapter != null) {
			return adapter.getSelectedName();
		}
		return "";
	}

	/**
	 * Worker threads call this; it hands the list to the handler instead of updating the adapter
	 * themselves.
	 */
	private void showPoints(List<PointLoftPoint> points) {
		Message message = new Message();
		message.obj = points;
		message.what = 1;
		handler.sendMessage(message);
	}

	@Override
	public void onScrollChanged(int x, int y, int oldx, int oldy) {
		for (CHScrollView scrollView : adapter.getScrollViews()) {
			scrollView.scrollTo(x, y);
		}
	}
}
