/*
 * Shows the current project's survey lines in a list and lets the user add, edit, delete or pick
 * one. Lines are read from LineSurveyLineDao on an xUtils background task and handed to the main
 * thread through sendLines and messageHandler, which loads them into LineListAdapter. A filter
 * bundle in the launching intent narrows the query; otherwise every line is loaded. The adapter
 * keeps a check-state list index-aligned with its lines for multi-select, plus a single selected
 * name and position used by edit and confirm. Row scroll views are registered alongside the
 * header's so that scrolling any one moves them all together.
 */
package com.galvevex.project.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvevex.project.AddEditSurveyLineActivity;
import com.galvevex.tbd.R;
import com.galvevex.tool.AreaGirthActivity;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.CHScrollView;
import com.galvevex.view.ScrollViewListener;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.LengthUnit;
import com.garrobex.databases.LineSurveyLine;
import com.garrobex.databases.LineSurveyLineDao;
import com.garrobex.databases.Project;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.UnitUtilities;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *  连接线数据库管理
 */
@ContentView(value = R.layout.layout_fragment_survey_line_database)
public class ConnectLineDBFragment extends BaseFragment implements ScrollViewListener {

	@ViewInject(R.id.idTvIncludeAllLines)
	TextView 				lineCountText;
	@ViewInject(R.id.idTvIncludeMultiple)
	CheckedTextView         includeMultipleText;
	@ViewInject(R.id.idListViewPolylineDatabaseManage)
	ListView 				polylineListView;
	@ViewInject(R.id.idLlPolylineDatabaseManageBottomButtons)
	LinearLayout            bottomButtonsLayout;
	@ViewInject(R.id.idLayout_include_CheckAll_Inverse_Delete)
	LinearLayout            includeActionLayout;
	/**
	 * Header scroll view; initView adds it first to the adapter's scrollViews, so
	 * registerScrollView always has an offset to copy.
	 */
	@ViewInject(value = R.id.idCHScrollViewListItemStakeoutDB)
	CHScrollView            stakeoutScrollView; // 包含横向滑动的View
	@ViewInject(value = R.id.idBtPolylineDatabaseManageSelect)
	Button 					selectButton;
	@ViewInject(value = R.id.idLlIncludeSelect)
	LinearLayout            includeSelectLayout;
	@ViewInject(value = R.id.idTVLengthUnit)
	TextView                lengthUnitText;

	/**
	 * Extra SELECT_POINT from the launching intent; any non-empty value makes the select button
	 * visible.
	 */
	private String selectedPoint;
	private ProgressDialog progressDialog;
    /**
     * Set when a filter bundle is present so initView skips the unfiltered load and exactly one
     * query runs.
     */
    private boolean fromBundle = false;//是否从Bundle中找出符合条件的线，默认false
	private LineListAdapter lineAdapter;
	/**
	 * Created in initView for the current project's name; null before initView runs.
	 */
	private LineSurveyLineDao lineDao;

	/**
	 * 打开添加线数据
	 */
	private void openAddLine() {
		Intent intent = new Intent(getActivity(), AddEditSurveyLineActivity.class);
		intent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_add_line_text));
		// Request code 2177 marks an add, which onActivityResult handles by appending the returned
		// line.
		startActivityForResult(intent, 2177);
	}

	// 选择所有的数据
	private void selectAll() {
		// Edits the adapter's own list in place and sets the same reference back; with no lines
		// nothing happens.
		List<Boolean> checkStates = lineAdapter.getCheckedStates();
		if (checkStates != null && checkStates.size() > 0) {
			for (int i = 0; i < checkStates.size(); i++) {
				checkStates.set(i, true);
			}
			lineAdapter.setCheckedStates(checkStates);
			lineAdapter.notifyDataSetChanged();
		}
	}

	// 删除选中的数据
	private void deleteSelected() {
		// getSelectedNames collects only while multi-select is on, so in single mode this list is
		// empty and the toast is shown.
		final List<String> selectNames = lineAdapter.getSelectedNames();
		if (selectNames == null||selectNames.size()<=0) {
			AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_select_delete_data);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.public_tips_delete_select_data);
		builder.setNegativeButton(R.string.public_cancel, null);
		builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletion shifts positions, so the single selection is cleared and the list
				// reloaded; setLines resets every check state to false before toggleMultiple flips
				// the mode.
				lineDao.delectSurveyLine(selectNames);
				lineAdapter.selectedName = null;
				lineAdapter.selectedPosition = ListView.INVALID_POSITION;
				List<LineSurveyLine> lines = lineDao.queryAllSurveyLine();
				lineAdapter.setLines(lines);
				lineCountText.setText(String.format(getString(R.string.public_all_lines), String.valueOf(lineAdapter.getCount())));
				toggleMultiple();
			}
		});
		builder.show();
	}

	// 修改数据
	private void editSelected() {
		// Uses the single-mode selection; request code 2178 makes onActivityResult replace the row
		// at selectedPosition.
		String name = lineAdapter.getSelectedName();
		if (TextUtils.isEmpty(name)) {
			AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_select_detail_data);
			return;
		}
		Intent intent = new Intent(getActivity(), AddEditSurveyLineActivity.class);
		intent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_edit_detail_line_text));
		intent.putExtra("LINE_NAME", name);
		startActivityForResult(intent, 2178);
	}

	// 反选
	private void invertSelection() {
		// Flips each flag in place, e.g. [true, false] becomes [false, true].
		List<Boolean> checkStates = lineAdapter.getCheckedStates();
		if (checkStates != null && checkStates.size() > 0) {
			for (int i = 0; i < checkStates.size(); i++) {
				if (checkStates.get(i)) {
					checkStates.set(i, false);
				}else{
					checkStates.set(i, true);
				}
			}
			lineAdapter.setCheckedStates(checkStates);
			lineAdapter.notifyDataSetChanged();
		}
	}

	// 多选
	@SuppressLint("NewApi")
	private void toggleMultiple() {
		// The CheckedTextView is toggled first, and its new state picks the mode: checked hides
		// the bottom buttons, shows the action row and relabels it as cancel.
		includeMultipleText.toggle(); // 设置多选
		if (includeMultipleText.isChecked()) {
			includeMultipleText.setText(R.string.public_cancel);
			bottomButtonsLayout.setVisibility(View.GONE);
			includeActionLayout.setVisibility(View.VISIBLE);
			lineAdapter.setMultiSelect(true);
		} else {
			includeMultipleText.setText(R.string.public_multiple);
			includeActionLayout.setVisibility(View.GONE);
			bottomButtonsLayout.setVisibility(View.VISIBLE);
			lineAdapter.setMultiSelect(false);
		}
		// Needed so every row re-evaluates checkbox visibility for the new mode.
		lineAdapter.notifyDataSetChanged();
	}


	//将选择的线段的点携带返回
	private void confirmSelection() {
		// Returns the single-mode selection to the caller as SELECT_LINE with RESULT_OK and
		// finishes the host activity.
		String name = lineAdapter.getSelectedName();
		if (TextUtils.isEmpty(name)) {
			AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_select_data);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("SELECT_LINE", name);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	@Event(value = { R.id.idBtIncludeCheckAll, R.id.idBtIncludeInverse,
			R.id.idBtIncludeDelect, R.id.idBtPolylineDatabaseManageAdd,
			R.id.idBtPolylineDatabaseManageDetail,R.id.idBtPolylineDatabaseManageSelect,
			R.id.idTvIncludeMultiple}) private void onClick(View v) {
		switch (v.getId()) {
		case R.id.idBtPolylineDatabaseManageAdd:
			openAddLine();
			break;
		case R.id.idTvIncludeMultiple: //多选
			toggleMultiple();
			break;
		case R.id.idBtIncludeCheckAll: //全选
			selectAll();
			break;
		case R.id.idBtIncludeDelect:
			deleteSelected();
			break;
		case R.id.idBtIncludeInverse:
			invertSelection();
			break;
		case R.id.idBtPolylineDatabaseManageDetail:
			editSelected();
			break;
		case R.id.idBtPolylineDatabaseManageSelect: //选择一条线携带点的信息跳转到对应的面积周长页面
			confirmSelection();
			break;
		default:
			break;
		}

	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<LineSurveyLine> lines;
		String err;
		String name;

		// On RESULT_OK the returned intent's "name" extra is looked up again in the database
		// rather than trusted as-is.
		if (resultCode == Activity.RESULT_OK) {
			LineSurveyLine line;
			//添加、编辑数据完成后进行列表的刷新
			lines = lineAdapter.getLines();
			name = data.getStringExtra("name");
			line = lineDao.querySurveyLineByLineName(name);
			err = data.getStringExtra("err");
			// A toast appears when the line is missing from the database or a non-empty "err"
			// extra came back.
			if (line == null || ((err != null) && !err.isEmpty())) {
				AndroidUtil.SoundToast(getActivity(), err);
			}
			// Without a stored line there is nothing to insert or replace, so the whole list is
			// reloaded instead.
			if (line == null) {
				sendLines(lineDao.queryAllSurveyLine());
				return;
			}

			switch (requestCode) {
			case 2177:
				// Appends the line and a false flag so lines and checkedStates keep the same
				// length until the handler rebuilds the flags in setLines.
				lines.add(line);
				lineAdapter.getCheckedStates().add(false);
				sendLines(lines);
				break;
			case 2178:
				// An edit result replaces the row in place only when a single selection exists;
				// otherwise the list is left as it was.
				if (lineAdapter.getSelectedPosition() != ListView.INVALID_POSITION) {
					lines.set(lineAdapter.getSelectedPosition(), line);
					sendLines(lines);
				}
				break;
			default:
				break;
			}
		} else {
			//重新载入整个列表
			lines = lineDao.queryAllSurveyLine();
			sendLines(lines);
		}
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 界面初始化
	 */
	@Override
	protected void initView() {
		// The fragment receives header scroll events and mirrors them to every row in
		// onScrollChanged.
		stakeoutScrollView.setScrollViewListener(this);

		Project project = app.getCurrentProject();
		//多线程处理，回执主界面的形态
		lineDao = new LineSurveyLineDao(project.getProjectName());
		emptySetup();
		// Dismissed by messageHandler when the first list arrives; one of the two loads below
		// always runs.
		showProgress(getString(R.string.public_tips_layers_loading));
		List<LineSurveyLine> lines = new ArrayList<>();
		// The adapter starts empty; the real data arrives later through sendLines.
		lineAdapter = new LineListAdapter(getActivity(), lines, this, polylineListView);
		lineAdapter.getScrollViews().add(stakeoutScrollView);
		polylineListView.setAdapter(lineAdapter);
		LengthUnit lunit = SystemConfig.creatInist().getLengthUnit();
		String lenName = getString(lunit.getNameResId());
		// Header text is the length label followed by the configured unit name in parentheses,
		// e.g. label "Length" and unit "m" give "Length(m)".
		String polylineLength = String.format("%s(%s)", getString(R.string.polyline_database_manage_length), lenName);
		lengthUnitText.setText(polylineLength); //长度单位设置

		Intent intent = getActivity().getIntent();
		if(intent != null) { //从其他页面跳转到该页面的处理
			selectedPoint = intent.getStringExtra("SELECT_POINT");
			// Every non-empty SELECT_POINT shows the select button; only AreaGirthActivity also
			// shows includeSelectLayout.
			if (!TextUtils.isEmpty(selectedPoint)) { //如果是从 面积周长工具箱选线跳转到这里了,则不显示多选和菜单
				if(selectedPoint.equals(AreaGirthActivity.class.getName())) {
					includeSelectLayout.setVisibility(View.VISIBLE);
					selectButton.setVisibility(View.VISIBLE);
				} else {
					selectButton.setVisibility(View.VISIBLE);
				}
			}
			Bundle bundle = intent.getBundleExtra("BUNDLE");
			if (bundle != null) { //对线段进行查询，筛选满足条件的线段。
				fromBundle = true;
				final String surveryLineName = bundle.getString("LINE_NAME");
				final String startPoint = bundle.getString("START_POINT");
				final String stopPoint = bundle.getString("STOP_POINT");
				// Missing length bounds default to -1 and are passed as-is to
				// querySurveyLineByTerm.
				final Double minLen = bundle.getDouble("START_LENGTH", -1);
				final Double maxLen = bundle.getDouble("STOP_LENGTH", -1);
				// The filtered query runs off the main thread; its result reaches the UI only
				// through sendLines.
				x.task().run(new Runnable() {
					@Override
					public void run() {
						List<LineSurveyLine> tmpTerm = lineDao.querySurveyLineByTerm(surveryLineName, startPoint, stopPoint,minLen,maxLen);
						sendLines(tmpTerm);
					}
				});
			}
		}

		// Runs only when no filter bundle was found, so exactly one query feeds the list.
		if (!fromBundle) { //查询所有的线段
			x.task().run(new Runnable() {
				@Override
				public void run() {
					List<LineSurveyLine> tmpLines = lineDao.queryAllSurveyLine();
					sendLines(tmpLines);
				}
			});
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
	 * handleMessage runs there regardless of which thread sends.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message code 1 carries a line list; isAdded skips the update once the fragment is
			// detached, when getString and views are no longer usable.
			if (msg.what == 1 && isAdded()) {
				List<LineSurveyLine> lines = (List<LineSurveyLine>) msg.obj;
				lineAdapter.setLines(lines);
				stakeoutScrollView.scrollTo(0, 0);
				lineCountText.setText(String
						.format(getString(R.string.public_all_lines), String.valueOf(lineAdapter.getCount())));
				dismissProgress();
			}
		}
	};

	/**
	 * Called from the background tasks and from onActivityResult; the list is applied later in
	 * handleMessage rather than directly.
	 */
	private void sendLines(List<LineSurveyLine> lines) {
		Message m = new Message();
		m.obj = lines;
		m.what = 1;
		messageHandler.sendMessage(m);
	}

	/**
	 * Copies the new offset to every registered scroll view, header and rows alike, so all columns
	 * stay lined up.
	 */
	@Override public void onScrollChanged(int x, int y, int oldx, int oldy) {
		List<CHScrollView> scrollViews = lineAdapter.getScrollViews();
		for (CHScrollView scrollView : scrollViews) {
			scrollView.scrollTo(x, y);
		}
	}

	private void emptySetup() {
	}

	private void showProgress(String message) {
		// Any previous dialog is closed first so only one is ever tracked; it cannot be cancelled,
		// so it stays until the load finishes.
		dismissProgress();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(R.string.public_tips);
		progressDialog.setMessage(message);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Holds lines, an index-aligned checkedStates list for multi-select, and selectedName and
	 * selectedPosition for single-select.
	 */
	private class LineListAdapter extends BaseAdapter {

		private List<LineSurveyLine> lines = new ArrayList<LineSurveyLine>();
		/**
		 * One flag per line at the same index; setLines resets them all to false.
		 */
		private List<Boolean> checkedStates = new LinkedList<Boolean>();
		private List<CHScrollView> scrollViews = new ArrayList<CHScrollView>();

		private boolean multiSelectMode = false;
		private String selectedName;
		private int selectedPosition = ListView.INVALID_POSITION;

		private Context context;
		private ScrollViewListener scrollListener;
		private ListView listView;

		public LineListAdapter(Context context, List<LineSurveyLine> lines, ScrollViewListener scrollListener,
				ListView listView) {
			super();
			this.context = context;
			this.lines = lines;
			this.scrollListener = scrollListener;
			this.listView = listView;
			// Seeds one false flag per initial line; an empty or null list leaves the flags empty.
			if (lines != null && lines.size() > 0) {
				checkedStates.clear();
				for (int i = 0; i < lines.size(); i++) {
					checkedStates.add(false);
				}
			}
		}

		public List<Boolean> getCheckedStates() {
			return checkedStates;
		}

		public List<LineSurveyLine> getLines() {
			return lines;
		}

		public String getSelectedName() {
			return selectedName;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override public int getCount() {
			if (lines != null && lines.size() > 0) {
				return lines.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (lines != null && lines.size() > 0) {
				return lines.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override public View getView(final int position, View convertView, ViewGroup parent) {
			LineViewHolder holder = null;
			final View row;
			final String lineName;
			final CheckBox checkBox;
			LengthUnit unit = SystemConfig.creatInist().getLengthUnit();

			// Rows are inflated once and reuse their LineViewHolder from the view tag; each new
			// row's scroll view is registered so it follows the shared offset.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_surveyline_dabatase_manage, null);
				holder = new LineViewHolder(convertView);
				holder.scrollView.setScrollViewListener(scrollListener);
				registerScrollView(holder.scrollView);
				convertView.setTag(holder);
			} else {
				holder = (LineViewHolder) convertView.getTag();
			}
			// Guards against a position past the list or a null entry, returning the row without
			// binding it.
			if (position >= lines.size()) {
				return convertView;
			}
			if (lines.get(position) == null) {
				return convertView;
			}
			row = convertView;
			lineName = lines.get(position).getLineName();
			checkBox = holder.checkBox;

			// In multi mode a tap toggles the check; in single mode it records the selection and
			// refreshes so other rows drop their highlight.
			row.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (multiSelectMode) {
						toggleCheck(checkBox, position);
					} else {
						row.setBackgroundResource(R.color.color_single_selected);
						selectedName = lineName;
						selectedPosition = position;
						notifyDataSetChanged();
					}
				}
			});

			// The right-hand layout repeats the row's click handling so taps there select the same
			// way.
			holder.rightLayout.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (multiSelectMode) {
						toggleCheck(checkBox, position);
					} else {
						row.setBackgroundResource(R.color.color_single_selected);
						selectedName = lineName;
						selectedPosition = position;
						notifyDataSetChanged();
					}
				}
			});

			// Attached before setChecked below, so restoring a recycled checkbox's state can fire
			// it, writing the stored value for this position back.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (multiSelectMode) {
						checkedStates.set(position, isChecked);
						notifyDataSetChanged();
					}
				}
			});


			// Highlight is chosen by name, so two rows with the same name as selectedName are both
			// highlighted.
			if (!lines.get(position).getLineName().equals(selectedName)) {
				row.setBackgroundResource(R.drawable.preference_single_item);
			} else {
				row.setBackgroundResource(R.color.color_single_selected);
			}

			if (multiSelectMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}

			// Only restores a flag when one exists for this position, keeping a shorter flag list
			// from throwing.
			if (checkedStates.size() > 0 && position < checkedStates.size()) {
				holder.checkBox.setChecked(checkedStates.get(position));
			}
			if (lines.get(position) != null) {
				holder.lineNameText.setText(lines.get(position).getLineName());
				String s = lines.get(position).getParameter();
				if (!TextUtils.isEmpty(s)) {
					// The parameter string is parsed as JSON; point 0 is the start, and the last
					// point is shown as the stop only when there are at least two.
					LineSurveyLine.Para para = LineSurveyLine.Para.fromGson(s);
					holder.startPointText.setText(para.getPointName(0));
					if (para.arrayPoint.size() > 1) {
						holder.stopPointText.setText(para.getPointName(para.arrayPoint.size() - 1));
					}
				}
				double lineLength = UnitUtilities.LengthConvert(lines.get(position).getLength(), unit);
				// Length is converted to the configured unit and formatted with four decimals in
				// English locale, e.g. 12.5 becomes "12.5000" with a dot separator.
				holder.lengthText.setText(String.format(Locale.ENGLISH, "%.4f", lineLength));
				holder.codeText.setText(lines.get(position).getCode());
			}
			return convertView;
		}

		/**
		 * 获取多选模式下选中的线名称列表
		 */
		public List<String> getSelectedNames() {
			// Outside multi-select nothing is added, so single mode always yields an empty list.
			List<String> names = new ArrayList<String>();
			if (checkedStates != null && checkedStates.size() > 0) {
				for (int i = 0; i < checkedStates.size(); i++) {
					if (checkedStates.get(i) && multiSelectMode) {
						names.add(lines.get(i).getLineName());
					}
				}
			}
			return names;
		}


		/**
		 * Replaces the list reference and rebuilds one false flag per line; a null list gives a
		 * count of 0.
		 */
		public void setLines(List<LineSurveyLine> lines) {
			this.lines = lines;
			checkedStates.clear();
			if (lines != null && lines.size() > 0) {
				for (int i = 0; i < lines.size(); i++) {
					checkedStates.add(false);
				}
			}
			notifyDataSetChanged();
		}

		public void setCheckedStates(List<Boolean> checkedStates) {
			// Replaces the reference; callers pass back the list they edited in place.
			this.checkedStates = checkedStates;
		}

		public void setMultiSelect(boolean multiSelect) {
			this.multiSelectMode = multiSelect;
		}

		public List<CHScrollView> getScrollViews() {
			return scrollViews;
		}

		private void toggleCheck(CheckBox checkBox, int position) {
			// Decides from the checkbox's displayed state rather than the stored flag, then
			// refreshes so the row is rebound.
			if (checkBox.isChecked()) {
				checkedStates.set(position, false);
			} else {
				checkedStates.set(position, true);
			}
			notifyDataSetChanged();
		}

		// 新行的横向滑动位置与已有行保持一致
		private void registerScrollView(final CHScrollView scrollView) {
			// A new row copies the last registered view's offset, posted so it applies after
			// layout; the header registered in initView keeps this list non-empty.
			if (!scrollViews.isEmpty()) {
				int size = scrollViews.size();
				final int scrollX = scrollViews.get(size - 1).getScrollX();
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

	/**
	 * Fields are filled by xUtils injection from the row view passed to the constructor.
	 */
	private class LineViewHolder {
		@ViewInject(value = R.id.idCbListItemLineDB)
		CheckBox checkBox;
		@ViewInject(value = R.id.idLlListItemLineDB_Right)
		LinearLayout rightLayout;
		@ViewInject(value = R.id.idTvListItemLineDB_lineName)
		TextView lineNameText;
		@ViewInject(value = R.id.idTvListItemLineDB_code)
		TextView codeText;
		@ViewInject(value = R.id.idTvListItemLineDB_startPoint)
		TextView startPointText;
		@ViewInject(value = R.id.idTvListItemLineDB_stopPoint)
		TextView stopPointText;
		@ViewInject(value = R.id.idTvListItemLineDB_length)
		TextView lengthText;
		@ViewInject(value = R.id.idCHScrollViewListItemStakeoutDB)
		CHScrollView scrollView;

		public LineViewHolder(View view) {
			super();
			x.view().inject(this, view);
		}
	}
}
