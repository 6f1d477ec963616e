/*
 * Shows the current project's stakeout lines in a list whose columns scroll sideways in step, and
 * lets the user add, edit, delete or pick lines. initView builds a DAO for the current project,
 * shows a progress dialog and runs either a filtered query (when the intent carries a BUNDLE) or a
 * full query on a background task. postLines hands each result to the handler, which swaps the
 * adapter's data, resets the header scroll, updates the count label and closes the dialog. Tapping
 * a row selects it by name. Multi-select mode shows check boxes and the check-all/invert/delete
 * bar. Add and edit open AddEditLineActivity for a result, and in picking mode the chosen line
 * name is returned to the calling activity.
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

import com.galvevex.project.AddEditLineActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.CHScrollView;
import com.galvevex.view.ScrollViewListener;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.LengthUnit;
import com.garrobex.databases.LineStraightLine;
import com.garrobex.databases.LineStraightLineDao;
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
 * 放样线数据库
 */
@ContentView(R.layout.layout_fragment_stakeout_line_database)
public class StakeoutLineDBFragment extends BaseFragment implements
		ScrollViewListener {
	@ViewInject(R.id.idListViewPolylineDatabaseManage)
	ListView listView;
	@ViewInject(R.id.idTvIncludeAllLines)
	TextView allLinesText;
	@ViewInject(R.id.idTvIncludeMultiple)
	CheckedTextView multipleText;
	@ViewInject(R.id.idLlPolylineDatabaseManageBottomButtons)
	LinearLayout bottomButtons;
	@ViewInject(R.id.idLayout_include_CheckAll_Inverse_Delete)
	LinearLayout checkInverseDeleteLayout;
	@ViewInject(R.id.idCHScrollViewListItemStakeoutDB)
	CHScrollView scrollView;
	@ViewInject(R.id.idBtPolylineDatabaseManageSelect)
	Button selectButton;
	@ViewInject(R.id.idTVLengthUnit)
	TextView lengthUnitText;

	/**
	 * Request codes let onActivityResult tell an added line from an edited one.
	 */
	private static final int ADD_LINE_REQUEST_CODE = 2177;
	private static final int EDIT_LINE_REQUEST_CODE = 2178;

	private ProgressDialog progressDialog;
	private LineListAdapter adapter;
	private LineStraightLineDao lineDao;
	/**
	 * Set from the boolean SELECT_LINE intent extra; only in this mode is the select button shown
	 * so confirmSelection can be reached.
	 */
	private boolean selectLineMode = false;
	/**
	 * True when the intent carries a BUNDLE, so initView runs only the filtered query and skips
	 * loading every line.
	 */
	private boolean hasBundleFilter = false;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == LOAD_LINES && isAdded()) {
				List<LineStraightLine> lines = (List<LineStraightLine>) msg.obj;
				adapter.setLines(lines);
				// Returns the header's horizontal scroll to the start whenever a new list is
				// shown.
				scrollView.scrollTo(0, 0);
				allLinesText.setText(String.format(
						getString(R.string.public_all_lines),
						String.valueOf(adapter.getCount())));
				dismissProgress();
			}
		}
	};
	private static final int LOAD_LINES = 1;

	@Event({ R.id.idBtIncludeCheckAll, R.id.idBtIncludeInverse,
			R.id.idBtIncludeDelect, R.id.idBtPolylineDatabaseManageDetail,
			R.id.idTvIncludeMultiple, R.id.idBtPolylineDatabaseManageAdd,
			R.id.idBtPolylineDatabaseManageSelect })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.idBtIncludeCheckAll:
			selectAll();
			break;
		case R.id.idBtIncludeInverse:
			invertSelection();
			break;
		case R.id.idBtIncludeDelect:
			deleteSelected();
			break;
		case R.id.idBtPolylineDatabaseManageDetail:
			editSelected();
			break;
		case R.id.idTvIncludeMultiple:
			toggleMultiple();
			break;
		case R.id.idBtPolylineDatabaseManageAdd:
			openAddLine();
			break;
		case R.id.idBtPolylineDatabaseManageSelect:
			confirmSelection();
			break;
		}
	}

	@Override
	protected void initView() {
		scrollView.setScrollViewListener(this);
		// The DAO is keyed by project name, so every query, insert and delete in this fragment
		// reads or changes only that project's lines.
		Project project = app.getCurrentProject();
		lineDao = new LineStraightLineDao(project.getProjectName());
		initData();
		// Shown before any query starts; only the handler's LOAD_LINES branch dismisses it.
		showProgress(getString(R.string.public_tips_layers_loading));
		List<LineStraightLine> lines = new ArrayList<LineStraightLine>();
		adapter = new LineListAdapter(getActivity(), lines, this, listView);
		// Registering the header scroll view first matters: addScrollView only records row scroll
		// views once the list is non-empty, so without this entry no row would ever scroll with
		// the others.
		adapter.getScrollViews().add(scrollView);
		listView.setAdapter(adapter);
		//设置长度单位
		String unitName = getString(SystemConfig.creatInist().getLengthUnit()
				.getNameResId());
		// Header label reads like "Length(m)", built from the length unit in the system
		// configuration.
		String format = String.format("%s(%s)",
				getString(R.string.polyline_database_manage_length), unitName);
		lengthUnitText.setText(format);

		Intent intent = getActivity().getIntent();
		if (intent != null) {
			selectLineMode = intent.getBooleanExtra("SELECT_LINE", false);
			if (selectLineMode) {
				selectButton.setVisibility(View.VISIBLE);
			} else {
				selectButton.setVisibility(View.GONE);
			}

			Bundle bundle = intent.getBundleExtra("BUNDLE");
			if (null != bundle) {
				hasBundleFilter = true;
				final String lineName = bundle.getString("LINE_NAME");
				final String startPoint = bundle.getString("START_POINT");
				final String stopPoint = bundle.getString("STOP_POINT");
				// getDouble yields a primitive that is boxed here; -1 is what the DAO receives
				// when a length key is absent from the bundle.
				final Double startLength = bundle.getDouble("START_LENGTH", -1d);
				final Double stopLength = bundle.getDouble("STOP_LENGTH", -1d);
				// The query runs on the xUtils task pool to keep database work off the UI thread;
				// postLines moves the result back to the handler.
				x.task().run(new Runnable() {
					public void run() {
						List<LineStraightLine> lines = lineDao
								.queryStraightLineByTerm(lineName, startPoint,
										stopPoint, startLength, stopLength);
						postLines(lines);
					}
				});
			}
		}
		if (!hasBundleFilter) {
			x.task().run(new Runnable() {
				public void run() {
					List<LineStraightLine> lines = lineDao
							.queryAllStraightLine();
					postLines(lines);
				}
			});
		}
	}

	/**
	 * On RESULT_OK the new or edited line arrives as a Serializable extra keyed by the
	 * LineStraightLine class name and is merged into the adapter's own list, which is then
	 * reposted. Any other result reloads the full, unfiltered list from the database.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			List<LineStraightLine> lines = adapter.getLines();
			LineStraightLine line = (LineStraightLine) data
					.getSerializableExtra(LineStraightLine.class.getName());
			if (requestCode == ADD_LINE_REQUEST_CODE) {
				lines.add(line);
				// postLines leads to setLines, which rebuilds every check state as false, so this
				// added entry only keeps the two lists the same length until then.
				adapter.getCheckStates().add(false);
				postLines(lines);
			} else if (requestCode == EDIT_LINE_REQUEST_CODE && adapter.getSelectedPosition() != -1 ) {
				lines.set(adapter.getSelectedPosition(), line);
				postLines(lines);
			}
		} else {
			List<LineStraightLine> lines = lineDao.queryAllStraightLine();
			postLines(lines);
		}
	}

	private void initData() {

	}

	/**
	 * 全选
	 */
	private void selectAll() {
		// Marks every entry of the adapter's check list in place; an empty list returns at once,
		// and the same list is handed back before redrawing.
		List<Boolean> checkStates = adapter.getCheckStates();
		if (checkStates == null || checkStates.size() <= 0)
			return;
		for (int i = 0; i < checkStates.size(); i++) {
			checkStates.set(i, true);
		}
		adapter.setCheckStates(checkStates);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 反选
	 */
	private void invertSelection() {
		// Flips each check state, so with checks [true, false, false] the result is [false, true,
		// true].
		List<Boolean> checkStates = adapter.getCheckStates();
		if (checkStates == null || checkStates.size() <= 0)
			return;
		for (int i = 0; i < checkStates.size(); i++) {
			if (checkStates.get(i)) {
				checkStates.set(i, false);
			} else {
				checkStates.set(i, true);
			}
		}
		adapter.setCheckStates(checkStates);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 删除数据库中选择的线
	 */
	private void deleteSelected() {
		// Names come back only while multi-select mode is on, so an empty list here means nothing
		// is checked and a toast is shown instead of the dialog.
		final List<String> names = adapter.getCheckedLineNames();
		if (names == null || names.size() <= 0) {
			AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_select_delete_data);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.public_tips_delete_select_data);
		builder.setNegativeButton(R.string.public_cancel, null);
		builder.setPositiveButton(R.string.public_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Lines are deleted by name. If the single-selected line was among them,
						// its name and position are cleared so edit and confirm cannot target a
						// removed row.
						lineDao.delectStraightLine(names);
						if (names.contains(adapter.selectedName)) {
							adapter.selectedName = null;
							adapter.selectedPosition = -1;
						}

						// Reloads synchronously on the UI thread, then toggleMultiple leaves
						// multi-select mode, since the delete button is only visible while that
						// mode is on.
						List<LineStraightLine> lines = lineDao.queryAllStraightLine();
						adapter.setLines(lines);
						allLinesText.setText(String.format(getString(R.string.public_all_lines),String.valueOf(adapter.getCount())));
						toggleMultiple();
					}
				});
		builder.show();
	}

	/**
	 * 编辑选中的已有直线
	 */
	private void editSelected() {
		// Only the line name is passed; AddEditLineActivity gets nothing else to identify the line
		// to edit.
		String selectedName = adapter.getSelectedName();
		if (!TextUtils.isEmpty(selectedName)) {
			Intent intent = new Intent(getActivity(),
					AddEditLineActivity.class);
			intent.putExtra("ACTION_BAR_TITLE",
					getString(R.string.title_activity_edit_detail_line_text));
			intent.putExtra("LINE_NAME", selectedName);
			startActivityForResult(intent, EDIT_LINE_REQUEST_CODE);
		} else {
			AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_select_detail_data);
		}
	}

	/**
	 * 切换是否多选
	 */
	@SuppressLint("NewApi")
	private void toggleMultiple() {
		// The CheckedTextView's checked state is the single record of multi-select mode. Checked
		// means the label becomes cancel, the bottom buttons give way to the check/invert/delete
		// bar, and the adapter shows check boxes.
		multipleText.toggle();
		if (multipleText.isChecked()) {
			multipleText.setText(R.string.public_cancel);
			bottomButtons.setVisibility(View.GONE);
			checkInverseDeleteLayout.setVisibility(View.VISIBLE);
			adapter.setMultiSelectMode(true);
		} else {
			multipleText.setText(R.string.public_multiple);
			checkInverseDeleteLayout.setVisibility(View.GONE);
			bottomButtons.setVisibility(View.VISIBLE);
			adapter.setMultiSelectMode(false);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 确认选择的直线
	 */
	private void confirmSelection() {
		// The picked name goes back under SELECT_LINE, the same key the caller used for the
		// boolean that turned picking mode on.
		String selectedName = adapter.getSelectedName();
		if (TextUtils.isEmpty(selectedName)) {
			AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_select_data);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("SELECT_LINE", selectedName);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	/**
	 * 打开「添加线」
	 */
	private void openAddLine() {
		Intent intent = new Intent(getActivity(), AddEditLineActivity.class);
		intent.putExtra("ACTION_BAR_TITLE",
				getString(R.string.title_activity_add_stakeout_line_text));
		startActivityForResult(intent, ADD_LINE_REQUEST_CODE);
	}

	private void postLines(List<LineStraightLine> lines) {
		// Callable from any thread, because the message is handled on the handler's looper.
		Message msg = new Message();
		msg.obj = lines;
		msg.what = LOAD_LINES;
		handler.sendMessage(msg);
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		for (CHScrollView scrollView : adapter.getScrollViews()) {
			scrollView.scrollTo(l, t);
		}
	}

	/**
	 * Any earlier dialog is closed first so two never stack; the dialog cannot be cancelled, so
	 * the user waits for the load to finish.
	 */
	private void showProgress(String msg) {
		dismissProgress();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(R.string.public_tips);
		progressDialog.setMessage(msg);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Holds the shown lines, a check list kept the same length as the lines and indexed by row
	 * position, every row scroll view for syncing, and the single selection as a name plus
	 * position (-1 for none).
	 */
	private class LineListAdapter extends BaseAdapter {
		private ListView listView;
		private List<LineStraightLine> lines = new ArrayList<LineStraightLine>();
		private List<Boolean> checkStates = new LinkedList<Boolean>();
		private List<CHScrollView> scrollViews = new ArrayList<CHScrollView>();
		private Context context;
		private ScrollViewListener scrollListener;
		private boolean multiSelectMode = false;
		private String selectedName;
		private int selectedPosition = -1;

		public LineListAdapter(Context context, List<LineStraightLine> lines,
				ScrollViewListener scrollListener, ListView listView) {
			super();
			this.context = context;
			this.lines = lines;
			this.scrollListener = scrollListener;
			this.listView = listView;
			// Starts with one false check per line given; the empty list passed from initView
			// leaves it empty.
			if (lines != null && lines.size() > 0) {
				checkStates.clear();
				for (int i = 0; i < lines.size(); i++) {
					checkStates.add(false);
				}
			}
		}

		public List<Boolean> getCheckStates() {
			return checkStates;
		}

		public List<LineStraightLine> getLines() {
			return lines;
		}

		public String getSelectedName() {
			return selectedName;
		}

		public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
		public int getCount() {
			// Reports zero for a null or empty list, so the list view asks for no rows.
			return lines != null && lines.size() > 0 ? lines.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return lines != null && lines.size() > 0 ? lines.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The unit is read on every call, so lengths follow the system configuration each time
			// rows are drawn.
			LengthUnit systemU = SystemConfig.creatInist().getLengthUnit();
			LineItemHolder holder = null;
			// Only freshly inflated rows register their scroll view and listener, so each row view
			// is added to the sync list once and reuses that entry when recycled.
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_line_dabatase_manage, null);
				holder = new LineItemHolder(convertView);
				holder.scrollView.setScrollViewListener(scrollListener);
				addScrollView(holder.scrollView);
				convertView.setTag(holder);
			} else {
				holder = (LineItemHolder) convertView.getTag();
			}
			// Guards against a stale position after the list shrinks, returning the row untouched.
			if (position >= lines.size())
				return convertView;
			final String lineName = lines.get(position).getLineName();
			final CheckBox checkBox = holder.checkBox;
			final View itemView = convertView;
			// In multi-select mode a tap flips the row's check. Otherwise it records the line's
			// name and position and redraws, so the name check below moves the highlight to this
			// row.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (multiSelectMode) {
						toggleCheck(checkBox, position);
					} else {
						itemView.setBackgroundResource(R.color.color_single_selected);
						selectedName = lineName;
						selectedPosition = position;
						notifyDataSetChanged();
					}
				}
			});

			holder.rightLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (multiSelectMode) {
						toggleCheck(checkBox, position);
					} else {
						itemView.setBackgroundResource(R.color.color_single_selected);
						selectedName = lineName;
						selectedPosition = position;
						notifyDataSetChanged();
					}
				}
			});

			// Set before the setChecked call below, so that call also fires it, writing back the
			// value already stored for this position.
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (multiSelectMode) {
								checkStates.set(position, isChecked);
								notifyDataSetChanged();
							}
						}
					});
			// The highlight is decided by name, so every row whose name equals selectedName is
			// highlighted and all others get the normal background.
			if (!lines.get(position).getLineName().equals(selectedName)) {
				itemView.setBackgroundResource(R.drawable.preference_single_item);
			} else {
				itemView.setBackgroundResource(R.color.color_single_selected);
			}

			if (multiSelectMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			if (checkStates.size() > 0 && position < checkStates.size()) {
				holder.checkBox.setChecked(checkStates.get(position));
			}

			if (lines.get(position) != null) {
				holder.lineNameText.setText(lines.get(position).getLineName());
				String parameter = lines.get(position).getParameter();
				if (!TextUtils.isEmpty(parameter)) {
					// Start and stop names are read from the JSON parameter according to the line
					// type: type 0 parses Para, 1 PolyLinePara and 2 ArcPara.
					if (lines.get(position).getType() == 0) {
						LineStraightLine.Para para = LineStraightLine.Para.fromGson(parameter);
						holder.startPointText.setText(para.getStartPointName());
						holder.stopPointText.setText(para.getStopPointName());
					} else if (lines.get(position).getType() == 1){
						LineStraightLine.PolyLinePara para = LineStraightLine.PolyLinePara.fromGson(parameter);
						// A polyline needs at least one point; with exactly one, start and stop
						// show the same name.
						if(para.arrayPoint.size()>=1){
							holder.startPointText.setText(para.getPointName(0));
							holder.stopPointText.setText(para.getPointName(para.arrayPoint.size() - 1));
						}
					}else if(lines.get(position).getType() == 2){
						LineStraightLine.ArcPara para = LineStraightLine.ArcPara.fromGson(parameter);
						holder.startPointText.setText(para.getStartPointName());
						holder.stopPointText.setText(para.getEndPointName());
					}
				}
				double length = UnitUtilities.LengthConvert(lines.get(position).getLength(), systemU); 
				// Converted to the system unit and printed with four decimals in the English
				// locale, so the decimal separator is always a dot, e.g. 12.3 becomes "12.3000".
				holder.lengthText.setText(String.format(Locale.ENGLISH, "%.4f", length));
			}

			return convertView;
		}

		private class LineItemHolder {
			@ViewInject(R.id.idTvListItemLineDB_lineName)
			TextView lineNameText;
			@ViewInject(R.id.idTvListItemLineDB_length)
			TextView lengthText;
			@ViewInject(R.id.idTvListItemLineDB_startPoint)
			TextView startPointText;
			@ViewInject(R.id.idTvListItemLineDB_stopPoint)
			TextView stopPointText;
			@ViewInject(R.id.idCbListItemLineDB)
			CheckBox checkBox;
			@ViewInject(R.id.idLlListItemLineDB_Right)
			LinearLayout rightLayout;
			@ViewInject(R.id.idCHScrollViewListItemStakeoutDB)
			CHScrollView scrollView;

			public LineItemHolder(View v) {
				x.view().inject(this, v);
			}
		}

		/**
		 * Collects a name only while multi-select mode is on, so outside that mode the result is
		 * always empty whatever the check states say.
		 */
		public List<String> getCheckedLineNames() {
			List<String> checkedNames = new ArrayList<String>();
			if (checkStates != null && checkStates.size() > 0) {
				for (int i = 0; i < checkStates.size(); i++) {
					if (checkStates.get(i) && multiSelectMode) {
						checkedNames.add(lines.get(i).getLineName());
					}
				}
			}
			return checkedNames;
		}

		/**
		 * Replacing the lines resets all checks to false, one per line, so checks never carry over
		 * to a new list.
		 */
		public void setLines(List<LineStraightLine> lines) {
			this.lines = lines;
			checkStates.clear();
			if (lines != null && lines.size() > 0) {
				for (int i = 0; i < lines.size(); i++) {
					checkStates.add(false);
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Replaces the list reference; the callers in this fragment pass back the same list they
		 * edited.
		 */
		public void setCheckStates(List<Boolean> checkStates) {
			this.checkStates = checkStates;
		}

		public void setMultiSelectMode(boolean multiSelectMode) {
			this.multiSelectMode = multiSelectMode;
		}

		public List<CHScrollView> getScrollViews() {
			return scrollViews;
		}

		/**
		 * The new state is the opposite of what the check box currently shows; the redraw then
		 * applies it to the box.
		 */
		private void toggleCheck(CheckBox checkBox, int position) {
			if (checkBox.isChecked()) {
				checkStates.set(position, false);
			} else {
				checkStates.set(position, true);
			}
			notifyDataSetChanged();
		}

		/**
		 * 登记行内的ScrollView，并同步到当前的横向滚动位置
		 */
		private void addScrollView(final CHScrollView scrollView) {
			// A new row copies the horizontal offset of the last registered scroll view. The
			// scroll is posted to the list view so it runs after the row is laid out, e.g. a last
			// offset of 120 makes the new row scroll to 120 on the next loop pass.
			if (!scrollViews.isEmpty()) {
				int size = scrollViews.size();
				final int scrollX = scrollViews.get(size - 1).getScrollX();
				if (scrollX != 0)
					listView.post(new Runnable() {
						@Override
						public void run() {
							scrollView.scrollTo(scrollX, 0);
						}
					});
				scrollViews.add(scrollView);
			}
		}
	}
}
