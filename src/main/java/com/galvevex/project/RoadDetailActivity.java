/*
 * Shows the points computed for one road in a horizontally scrollable table and exports them to a
 * CSV file. Refresh reads the road's .trd file through TrdUtils on a worker thread, builds points
 * at the typed interval from the typed offset, and hands them to the main thread through the
 * Handler, which gives a copy to the adapter. Export writes pointArrayList, which only refresh
 * fills, on another worker thread, and reports back through the same Handler. The header scroll
 * view and every row's scroll view share this activity as their listener, so a horizontal scroll
 * in one is applied to all of them.
 */
package com.galvevex.project;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.CHScrollView;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.ScrollViewListener;
import com.garrobex.utils.TBDUtils;
import com.garrobex.utils.TrdUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *道路详情
 */
@ContentView(R.layout.layout_activity_road_detail)
public class RoadDetailActivity extends BaseActivity implements ScrollViewListener {
	@ViewInject(R.id.idTvIncludeAllLines)
	TextView tvAllLines;
	@ViewInject(R.id.idTvExportPath)
	TextView tvExportPath;
	@ViewInject(R.id.idEtExportName)
	EditTextWithDel etExportName;
	@ViewInject(R.id.idTvIncludeMultiple)
	CheckedTextView ctvMultiple;
	@ViewInject(R.id.idLlRoadDatabaseManageBottomButtons)
	LinearLayout llBottomButtons;
	@ViewInject(R.id.idLayout_include_CheckAll_Inverse_Delete)
	LinearLayout llCheckAllInverseDelete;
	@ViewInject(R.id.idCHScrollViewListItemPXQElement)
	CHScrollView headerScrollView;
	@ViewInject(R.id.idListViewPQXElementDatabaseManage)
	ListView listView;
	private ProgressDialog progressDialog9;//进度条
	private RoadDetailAdapter adapter;
	@ViewInject(R.id.idEtInterval)
	EditTextWithDel etInterval;
	@ViewInject(R.id.idEtOffset)
	EditTextWithDel etOffset;
	public String roadName = "";//道路名称

	/**
	 * One-element holder passed to getTRDFromFile; element 0 is then read as the base mileage that
	 * the offset is checked against and measured from.
	 */
	double baseMiles [] = new double[1];

	/**
	 * Filled on the worker thread by refresh and read by export; the adapter gets a copy through
	 * postPoints, so clearing this list does not change the rows on screen.
	 */
	ArrayList<TrdUtils.TRDTZ> pointArrayList = new ArrayList<TrdUtils.TRDTZ>();
	/**
	 * Both lists are cleared at the start of each refresh and then passed to getTRDFromFile.
	 */
	ArrayList<TrdUtils.TRDCSCG> csCgArrayList = new ArrayList<> ();
	ArrayList<TrdUtils.TRDCSJK> csJkArrayList = new ArrayList<> ();
	private boolean refreshing = false;//在刷新中

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 1 :
					// postPoints is the only sender of what 1 here, and it always wraps an
					// ArrayList of TRDTZ, so the unchecked cast holds.
					List<TrdUtils.TRDTZ> temp = (List<TrdUtils.TRDTZ>)msg.obj;
					adapter.setPoints(temp);

					// The header goes back to its left edge whenever a new point set arrives.
					headerScrollView.scrollTo(0, 0);
					tvAllLines.setText(String.format(getString(R.string.public_all_lines), String.valueOf(adapter.getCount())));

					dismissProgress();
					break;

				case 2 :
					if(msg.arg1 == 1){
						Toast.makeText(RoadDetailActivity.this, R.string.data_export_tips_export_success, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(RoadDetailActivity.this, R.string.data_export_tips_export_failed, Toast.LENGTH_SHORT).show();
					}
					dismissProgress();
					break;

				case 3 :
					Toast.makeText(RoadDetailActivity.this, R.string.road_invalid_start, Toast.LENGTH_SHORT).show();
					dismissProgress();
					break;

				default :
					break;
			}
		}

	};

	/**
	 * 全选
	 */
	private void checkAll()
	{
		// Flags are changed in place in the adapter's own list and then set back, followed by a
		// redraw; an empty or null list does nothing.
		List<Boolean> temp = adapter.getCheckedStates();
		if (temp != null && temp.size() > 0)
		{
			for (int i = 0; i < temp.size(); i++)
			{
				temp.set(i, true);
			}
			adapter.setCheckedStates(temp);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 反选
	 */
	private void inverseSelection()
	{
		List<Boolean> temp = adapter.getCheckedStates();
		if (temp != null && temp.size() > 0)
		{
			for (int i = 0; i < temp.size(); i++)
			{
				// Flips each flag, so [true, false, true] becomes [false, true, false].
				if (temp.get(i))
				{
					temp.set(i, false);
				} else
				{
					temp.set(i, true);
				}
			}
			adapter.setCheckedStates(temp);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 删除
	 */
	private void deleteSelected()
	{

	}

	/**
	 *选择条目
	 */
	private void selectItems()
	{

	}

	/**
	 *切换
	 */
	@SuppressLint("NewApi")
	private void toggleMultiple()
	{
		// Toggle first so isChecked reports the new state. Checked means multi-select mode:
		// check-all, inverse and delete buttons replace the bottom buttons, and the label reads
		// cancel.
		ctvMultiple.toggle();
		if (ctvMultiple.isChecked())
		{
			ctvMultiple.setText(R.string.public_cancel);
			llBottomButtons.setVisibility(View.GONE);
			llCheckAllInverseDelete.setVisibility(View.VISIBLE);
			adapter.setMultiMode(true);
		}
		else
		{
			ctvMultiple.setText(R.string.public_multiple);
			llCheckAllInverseDelete.setVisibility(View.GONE);
			llBottomButtons.setVisibility(View.VISIBLE);
			adapter.setMultiMode(false);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void init()
	{
		app.getCurrentProject();
		etInterval.setCoordinateType(5);
		etInterval.setFormatMode(3);
		etExportName.setCoordinateType(5);
		etExportName.setFormatMode(3);
		Intent intent = getIntent();
		// The adapter is created only in this branch, and every later method that touches the list
		// uses it.
		if (intent != null)
		{
			String title = intent.getStringExtra("ACTION_BAR_TITLE");
			if (TextUtils.isEmpty(title))
			{
				title = getString(R.string.title_activity_road_detail_text);
			}
			getSupportActionBar().setTitle(title);

			roadName = intent.getStringExtra("ROAD_NAME");//获取道路名称

			ArrayList<TrdUtils.TRDTZ> trdCalPointList = new ArrayList<>();
			ArrayList<TrdUtils.TRDCSCG> trdCsCgList = new ArrayList<>();
			ArrayList<TrdUtils.TRDCSJK> trdCsJkList = new ArrayList<>();
			ArrayList<Integer> units = new ArrayList<>();
			// The same folder holds the .trd file that refresh reads and the file that export
			// writes.
			String filename = TBDUtils.getExternalStorageDirectory(null) + "/GarrobexSurvey/Road/";
			tvExportPath.setText(filename);
			// Defaults: export name from the road name, interval 1 and offset 0; refresh parses
			// these two fields.
			etExportName.setText(roadName + ".csv");
			etInterval.setText("1");
			etOffset.setText("0");
			headerScrollView.setScrollViewListener(this);
			// 初始化ListView
			app.getCurrentProject();
			// Starts with an empty list, so rows appear only after a refresh posts points.
			adapter = new RoadDetailAdapter(RoadDetailActivity.this, trdCalPointList, RoadDetailActivity.this, listView);

			// The header must be registered first: addScrollView aligns each new row to the last
			// registered view and only appends when the list already holds one.
			adapter.getScrollViews().add(headerScrollView);
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}



	/**
	 * 显示进度对话框
	 * 
	 * @param msg
	 */
	private void showProgressDialog(String msg)
	{
		// Closes any open dialog before the field is replaced. The new dialog cannot be cancelled
		// by the user, so it stays until the Handler or a posted dismiss closes it.
		dismissProgress();
		progressDialog9 = new ProgressDialog(this);
		progressDialog9.setTitle(R.string.public_tips);
		progressDialog9.setMessage(msg);
		progressDialog9.setCanceledOnTouchOutside(false);
		progressDialog9.setCancelable(false);
		progressDialog9.show();
	}

	/**
	 * 通过Handler发送结果
	 *
	 * @param status 状态
	 */
	private void notifyExportResult(int status)
	{
		Message msg = new Message();
		msg.arg1 = status;
		msg.what = 2;
		handler.sendMessage(msg);
	}

	private void postPoints(List<TrdUtils.TRDTZ> points)
	{
		Message msg = new Message();
		// Copy, so the adapter does not share the list that the next refresh clears and refills
		// off the main thread.
		msg.obj = new ArrayList<TrdUtils.TRDTZ>(points);
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * 释放进度对话框
	 */
	private void dismissProgress()
	{
		// The null check covers calls made before any dialog was created.
		if (progressDialog9 != null && progressDialog9.isShowing())
		{
			progressDialog9.dismiss();
		}
	}

	@Override
	public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY)
	{
		// Applied to every registered view, the source included, so the header and all row columns
		// stay at the same offset.
		for (CHScrollView scrollView : adapter.getScrollViews())
		{
			scrollView.scrollTo(scrollX, scrollY);
		}
	}

	@Event({R.id.idBtIncludeCheckAll, R.id.idBtIncludeDelect, R.id.idBtIncludeInverse, R.id.idCHScrollViewListItemPXQElement,

			R.id.idBtRoadDatabaseManageRefresh,
			R.id.idBtRoadDatabaseManageExport, R.id.idBtRoadDatabaseManageSelect,
			R.id.idBtRoadDatabaseManageReturn, R.id.idTvIncludeMultiple })
	private void onClick(View v)
	{
		switch (v.getId())
		{

			case R.id.idBtIncludeCheckAll : // 全选
				checkAll();
				break;

			case R.id.idBtIncludeDelect : // 删除
				deleteSelected();
				break;

			case R.id.idBtIncludeInverse : // 反选
				inverseSelection();
				break;

			case R.id.idBtRoadDatabaseManageRefresh : // 刷新
				// Created on the main thread and captured by the task; they are only passed to
				// getTRDFromFile.
				ArrayList p7pList = new ArrayList<> ();
				ArrayList p14pList = new ArrayList<> ();

				showProgressDialog(getString(R.string.public_tips_layers_loading));
				if(!refreshing) {
					x.task().run(new Runnable() {
						@Override
						public void run() {
							//刷新前先清空之前的数据
							csCgArrayList.clear();
							csJkArrayList.clear();
							// An empty field leaves its value at 0.
							float interval = 0;
							float offset = 0;
							try {
								if(!etInterval.getText().toString().isEmpty()) {
									interval = Float.parseFloat(etInterval.getText().toString());
								}
								if(!etOffset.getText().toString().isEmpty()) {
									offset = Float.parseFloat(etOffset.getText().toString());
								}
							} catch (NumberFormatException e) {
								// The dialog must be closed on the main thread, so the dismiss is
								// posted to the Handler; a bad number ends the task with no
								// message shown.
								handler.post(new Runnable() {
									@Override
									public void run() {
										dismissProgress();
									}
								});
								return;
							}
							ArrayList bmapArrayList = new ArrayList<> ();
							ArrayList bdmxxArrayList = new ArrayList<> ();
							ArrayList bzzxzbArrayList = new ArrayList<> ();
							ArrayList bttpArrayList = new ArrayList<> ();
							String RDFileName = TBDUtils.getExternalStorageDirectory(null) + "/GarrobexSurvey/Road/" + roadName + ".trd";
							TrdUtils.getTRDFromFile(RDFileName, bmapArrayList, bdmxxArrayList, bzzxzbArrayList, bttpArrayList, p7pList, p14pList, csCgArrayList, csJkArrayList, baseMiles);
							// The offset is a mileage that may not precede the road's base. With
							// base 100, offset 50 is rejected with message 3, while offset 150
							// passes 50 as the distance from the base.
							if(offset < baseMiles[0]) {
								Message msg = new Message();
								msg.what = 3;
								handler.sendMessage(msg);
								return;
							}
							if(!bmapArrayList.isEmpty()) {
								// Cleared before generation so points from the previous refresh
								// are not kept.
								pointArrayList.clear();

								TrdUtils.createTZDPointNM(bmapArrayList, pointArrayList, interval, bzzxzbArrayList, bttpArrayList, baseMiles[0], offset - baseMiles[0]);
								//命令主线程更新界面
								postPoints(pointArrayList);
							} else {
								// A file with no elements just closes the dialog, and the list
								// keeps its previous rows.
								handler.post(new Runnable() {
									@Override
									public void run() {
										dismissProgress();
									}
								});
							}
						}
					});
				}
				break;

			case R.id.idBtRoadDatabaseManageExport : // 导出
				showProgressDialog(getString(R.string.data_export_tips_exporting_data));
				// An empty name opens and at once closes the dialog, and nothing is written.
				if (etExportName.getText().toString().isEmpty()) { // 判断输入的文件名是否为空
					dismissProgress();
					break;
				}
				// The typed name is used as is; no extension is added.
				final String path = TBDUtils.getExternalStorageDirectory(null) + "/GarrobexSurvey/Road/" + etExportName.getText().toString();
				x.task().run(new Runnable()
				{

					@Override
					public void run()
					{
						int status = 1;
						File saveFile = new File(path);
						FileWriter fw = null;
						try
						{
							// Any existing file is deleted and recreated so the export replaces it
							// rather than appending.
							if (saveFile.exists())
							{
								saveFile.delete();
							}
							saveFile.createNewFile();

							fw = new FileWriter(saveFile);
							StringBuilder temp = new StringBuilder();
							// One CRLF-ended line per point: id, begin mileage, then latitude,
							// longitude and height to four decimals in English format, for example
							// 22.123456 gives 22.1235. Each line is written and the builder reset.
							for (int i = 0; i < pointArrayList.size(); i++)
							{
								temp.append(pointArrayList.get(i).iID);
								temp.append(",");
								temp.append(pointArrayList.get(i).sBeginMiles);
								temp.append(",");
								temp.append(String.format(Locale.ENGLISH, "%.4f", pointArrayList.get(i).Lat));
								temp.append(",");
								temp.append(String.format(Locale.ENGLISH, "%.4f", pointArrayList.get(i).Lon));
								temp.append(",");
								temp.append(String.format(Locale.ENGLISH, "%.4f", pointArrayList.get(i).height));
								temp.append("\r\n");
								fw.write(temp.toString());
								temp.setLength(0);
							}
						} catch (Exception e)
						{
							// Any failure while creating or writing gives status 0 and a failure
							// toast; errors while closing are only printed and leave the status
							// unchanged.
							status = 0;
						} finally
						{
							if (fw != null)
							{
								try
								{
									fw.flush();
									fw.close();
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
						// Sent after the writer is closed, so a success toast means the file is
						// complete.
						notifyExportResult(status);
					}
				});
				break;

			case R.id.idBtRoadDatabaseManageReturn : // 返回
				onBackPressed();
				break;

			case R.id.idBtRoadDatabaseManageSelect : // 选择
				selectItems();
				break;

			case R.id.idTvIncludeMultiple : // 多选
				toggleMultiple();
				break;

			default :
				break;
		}
	}

	// ===================================上为界面子组件对应的各种方法===================================
	private class RoadDetailAdapter extends BaseAdapter
	{
		private List<TrdUtils.TRDTZ> points = new ArrayList<>();
		/**
		 * One flag per point at the same index; rebuilt to all false by setPoints.
		 */
		private List<Boolean> checkedStates = new LinkedList<>();
		private List<CHScrollView> scrollViews = new ArrayList<>();
		private boolean multiMode = false;
		private Context context;
		private ScrollViewListener mScrollViewListener;
		private ListView listView;
		/**
		 * Rows are highlighted by point id, not by position.
		 */
		private int selectedPosition;
		private int selectedId;

		public RoadDetailAdapter(Context context, List<TrdUtils.TRDTZ> points, ScrollViewListener scrollViewListener, ListView listView)
		{
			this.context = context;
			this.points = points;
			this.mScrollViewListener = scrollViewListener;
			this.listView = listView;
			// The passed list is kept as is, not copied, and gets one false flag per point.
			if (points != null && points.size() > 0)
			{
				checkedStates.clear();
				for (int i = 0; i < points.size(); i++)
				{
					checkedStates.add(false);
				}
			}
		}

		@Override
		public int getCount()
		{
			if (points != null && points.size() > 0)
			{
				return points.size();
			}
			else
			{
				return 0;
			}
		}

		@Override
		public Object getItem(int position)
		{
			if (points != null && points.size() > 0)
			{
				return points.get(position);
			}
			else
			{
				return null;
			}
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			RoadDetailItemHolder holder = null;
			if (convertView == null)
			{
				// A new row's scroll view reports to the activity and is registered so it follows
				// and drives the shared horizontal offset.
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_road_detail, null);
				holder = new RoadDetailItemHolder(convertView);
				holder.scrollView.setScrollViewListener(mScrollViewListener);
				addScrollView(holder.scrollView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (RoadDetailItemHolder)convertView.getTag();
			}
			// Returns the recycled view untouched if the list view asks for a position past the
			// current points.
			if(position >= points.size()) {
				return convertView;
			}
			final int itemId = points.get(position).iID;
			final View itemView = convertView;
			final CheckBox checkBox =holder.checkBox;

			// In multi mode a row tap toggles that row's flag; otherwise it records the point as
			// the selected one and redraws so only rows with that id are highlighted.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (multiMode)
					{
						toggleItem(checkBox, position);

					} else  {
						itemView.setBackgroundResource(R.color.color_single_selected);
						selectedId = itemId;
						selectedPosition = position;
						notifyDataSetChanged();
					}
				}
			});
			holder.llRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (multiMode)
					{
						toggleItem(checkBox, position);
					} else  {
						itemView.setBackgroundResource(R.color.color_single_selected);
						selectedId = itemId;
						selectedPosition = position;
						notifyDataSetChanged();
					}
				}
			});
			// The listener is replaced before setChecked below, so the value set for this position
			// is written back to this position, not to the one the recycled view showed before.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (multiMode)
					{
						checkedStates.set(position, isChecked);
						notifyDataSetChanged();
					}

				}
			});
			if (points.get(position).iID != selectedId) {
				convertView.setBackgroundResource(R.drawable.preference_single_item);
			} else {
				convertView.setBackgroundResource(R.color.color_single_selected);
			}
			if (multiMode)
			{
				holder.checkBox.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.checkBox.setVisibility(View.GONE);
			}
			// Bounds check, since setCheckedStates can install a list whose length differs from
			// the point count.
			if (checkedStates.size() > 0 && position < checkedStates.size()) {
				holder.checkBox.setChecked(checkedStates.get(position));
			}

			if (points.get(position) != null) {
				holder.tvId.setText("" + points.get(position).iID);
				holder.tvMiles.setText(points.get(position).sBeginMiles);

				// 使用Locale.ENGLISH, 以防显示的经纬高的小数点变为逗号
				holder.tvN.setText(String.format(Locale.ENGLISH, "%.4f", points.get(position).Lat));
				holder.tvE.setText(String.format(Locale.ENGLISH, "%.4f", points.get(position).Lon));
				holder.tvH.setText(String.format(Locale.ENGLISH, "%.4f", points.get(position).height));
			}
			return convertView;
		}

		public List<Boolean> getCheckedStates()
		{
			return checkedStates;
		}

		public void setPoints(List<TrdUtils.TRDTZ> points)
		{
			// Replaces the list, resets every flag to false and redraws; null gives no flags and a
			// count of 0.
			this.points = points;
			checkedStates.clear();
			if (this.points != null && this.points.size() > 0)
			{
				for (int i = 0; i < this.points.size(); i++)
				{
					checkedStates.add(false);
				}
			}
			notifyDataSetChanged();
		}

		public void setCheckedStates(List<Boolean> checkedStates)
		{
			this.checkedStates = checkedStates;
		}

		public void setMultiMode(boolean multiMode)
		{
			this.multiMode = multiMode;
		}

		public List<CHScrollView> getScrollViews()
		{
			return scrollViews;
		}

		private void toggleItem(CheckBox checkBox, int position)
		{
			// Reads the box's shown state and stores the opposite; the redraw then sets the box
			// from the flag, so the change goes through the data.
			if (checkBox.isChecked())
			{
				checkedStates.set(position, false);
			}
			else
			{
				checkedStates.set(position, true);
			}
			notifyDataSetChanged();
		}

		/**
		 * 控制多个CHScrollView之间的联动
		 * @param scrollView CHScrollView
		 */
		private void addScrollView(final CHScrollView scrollView) {
			// Aligns the new view with the last registered one. The scroll is posted to the list
			// view so it runs after layout; offset 0 needs no scroll.
			if (!scrollViews.isEmpty()) {
				int size = scrollViews.size();
				CHScrollView scrollView_last = scrollViews.get(size - 1);
				final int scrollX = scrollView_last.getScrollX();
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
	 * Holds one row's views; xUtils injects the fields from the row layout in the constructor.
	 */
	private class RoadDetailItemHolder
	{
		@ViewInject(R.id.idCbListItemRDDetailDB)
		CheckBox checkBox;
		@ViewInject(R.id.idTvListItemRDDetailDB_id)
		TextView tvId;
		@ViewInject(R.id.idTvListItemRDDetailMiles)
		TextView tvMiles;
		@ViewInject(R.id.idTvListItemRDDetailN)
		TextView tvN;
		@ViewInject(R.id.idTvListItemRDDetailE)
		TextView tvE;
		@ViewInject(R.id.idTvListItemRDDetailH)
		TextView tvH;
		@ViewInject(R.id.idCHScrollViewListItemRDDetail)
		CHScrollView scrollView;
		@ViewInject(R.id.idLlListItemRDDetailDB_Right)
		LinearLayout llRight;

		public RoadDetailItemHolder(View convertView)
		{
			x.view().inject(this, convertView);
		}
	}

}
