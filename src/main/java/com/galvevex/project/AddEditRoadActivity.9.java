package com.galvevex.project;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.CHScrollView;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.ScrollViewListener;
import com.garrobex.utils.TrdUtils;
import com.garrobex.utils.TrdUtils.TRDStopChain;
import com.garrobex.utils.TrdUtils.TRDVerticalPro;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.layout_activity_add_edit_road)
public class AddEditRoadActivity extends com.galvevex.view.BaseActivity implements AdapterView.OnItemSelectedListener, ScrollViewListener {
	private StopChainListAdapter stopChainAdapter;

	@ViewInject(R.id.idEtAddEditRoadName) EditTextWithDel roadNameEdit;
	@ViewInject(R.id.idEtAddEditStartMiles) EditTextWithDel startMilesEdit;
	@ViewInject(R.id.idTabLayoutCrossSection) TabLayout crossSectionTabLayout;
	@ViewInject(R.id.idViewPagerCrossSection) ViewPager crossSectionPager;
	@ViewInject(R.id.idTabLayoutCG) TabLayout cgTabLayout;
	@ViewInject(R.id.idViewPagerCG) ViewPager cgPager;
	@ViewInject(R.id.idTabLayoutJK) TabLayout jkTabLayout;
	@ViewInject(R.id.idTvIncludeMultiple) CheckedTextView includeMultipleCheck;
	@ViewInject(R.id.idLlRoadDatabaseManageBottomButtons) LinearLayout bottomButtons;
	@ViewInject(R.id.idListViewPQXSCDatabaseManage) ListView listView;

	private class StopChainListAdapter extends BaseAdapter {
		private List<TRDStopChain> stopChains = new ArrayList<TRDStopChain>();
		private List<Boolean> checkedList = new LinkedList<Boolean>();
		private List<CHScrollView> scrollViews = new ArrayList<CHScrollView>();
		private ScrollViewListener scrollViewListener;
		private boolean multiMode = false;
		private int selectedId;
		private int selectedPosition = -1;
		private ListView listView;
		private Context context;

		public StopChainListAdapter(
				Context context,
				List<TRDStopChain> stopChains,
				ScrollViewListener scrollViewListener,
				ListView listView) {
			this.context = context;
			this.stopChains = stopChains;
			this.scrollViewListener = scrollViewListener;
			this.listView = listView;
			if (stopChains != null && stopChains.size() > 0) {
				checkedList.clear();
				for (int i = 0; i < stopChains.size(); i++) {
					checkedList.add(false);
				}
			}
		}

		public List<Integer> getCheckedIds() {
			List<Integer> checkedIds = new ArrayList<Integer>();
			if(checkedList != null && checkedList.size() > 0) {
				for (int i = (checkedList.size() - 1); i >= 0; i--) {
					if(checkedList.get(i) && multiMode) {
						checkedIds.add(stopChains.get(i).iID);
					}
				}
			}
			return checkedIds;
		}

		public List<Boolean> getCheckedList() {
			return checkedList;
		}

		public List<TRDStopChain> getStopChains() {
			return stopChains;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public int getCount() {
			if (stopChains != null && stopChains.size() > 0) {
				return stopChains.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if (stopChains != null && stopChains.size() > 0) {
				return stopChains.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			final ItemViewHolder holder;
			// General ListView optimization code.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.list_item_pxqstopchain_dabatase_manage, null);
				holder = new ItemViewHolder(view);
				((CHScrollView) holder.scrollView)
						.setScrollViewListener(scrollViewListener);
				addScrollView(((CHScrollView) holder.scrollView));
				view.setTag(holder);
			}else {
				holder = (ItemViewHolder) view.getTag();
			}
			if(position >= stopChains.size()) {
				return view;
			}
			final int id = stopChains.get(position).iID;
			CheckBox checkBox = holder.checkBox;
			final View rowView = view;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(multiMode) {
						toggleChecked(checkBox, position);
					} else {
						rowView.setBackgroundResource(R.color.color_single_selected);
						selectedId = id;
						selectedPosition = position;
						notifyDataSetChanged();
					}
				}
			});
			holder.rightLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(multiMode) {
						toggleChecked(checkBox, position);
					} else {
						rowView.setBackgroundResource(R.color.color_single_selected);
						selectedId = id;
						selectedPosition = position;
						notifyDataSetChanged();
					}
				}
			});
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					if(multiMode) {
						checkedList.set(position, b);
						notifyDataSetChanged();
					}
				}
			});
			if(stopChains.get(position).iID != selectedId) {
				view.setBackgroundResource(R.drawable.preference_single_item);
			}
			if(multiMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			if(checkedList.size() > 0 && position < checkedList.size()) {
				holder.checkBox.setChecked(checkedList.get(position));
			}
			if (stopChains.get(position) != null) {
				holder.idText.setText(stopChains.get(position).iID + "");
				double fBefore = stopChains.get(position).fBefore;
				int fBeforeKMeter = (int) (fBefore / 1000);
				double fBeforeMeter = (fBefore % 1000);
				holder.beforeText.setText(String.format(Locale.ENGLISH,"K%d+%.4f", fBeforeKMeter, fBeforeMeter));
				double fAfter = stopChains.get(position).fAfter;
				int fAfterKMeter = (int) (fAfter / 1000);
				double fAfterMeter = (fAfter % 1000);
				holder.afterText.setText(String.format(Locale.ENGLISH,"K%d+%.4f", fAfterKMeter, fAfterMeter));
				holder.despText.setText(stopChains.get(position).sDesc);
			}
			return view;
		}

		public List<CHScrollView> getScrollViews() {
			return scrollViews;
		}

		public void setStopChains(List<TRDStopChain> stopChains) {
			this.stopChains = stopChains;
			checkedList.clear();
			if(this.stopChains != null && this.stopChains.size() > 0) {
				for(int i = 0; i < this.stopChains.size(); i++) {
					checkedList.add(false);
				}
			}
			notifyDataSetChanged();
		}

		public void setCheckedList(List<Boolean> checkedList) {
			this.checkedList = checkedList;
		}

		public void deleteChecked() {
			for(int i = checkedList.size() - 1; i >= 0; i--) {
				if(checkedList.get(i) && multiMode) {
					stopChains.remove(stopChains.get(i));
				}
			}
			checkedList.clear();
			for(int i = 0; i < stopChains.size(); i++) {
				TRDStopChain stopChain = stopChains.get(i);
				stopChain.iID = i + 1;
				checkedList.add(false);
			}
		}

		public void setMultiMode(boolean multiMode) {
			this.multiMode = multiMode;
		}

		private void toggleChecked(CheckBox checkBox, int position) {
			if(checkBox.isChecked()) {
				checkedList.set(position, false);
			} else {
				checkedList.set(position, true);
			}
			notifyDataSetChanged();
		}

		private void addScrollView(final CHScrollView scrollView) {
			if(!scrollViews.isEmpty()) {
				int size = scrollViews.size();
				CHScrollView scrollView_pre = scrollViews.get(size - 1);
				final int scrollX = scrollView_pre.getScrollX();
				if(scrollX != 0) {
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

	private class VerticalProListAdapter extends BaseAdapter {
		private List<TRDVerticalPro> verticalPros = new ArrayList<TRDVerticalPro>();
		private List<Boolean> checkedList = new LinkedList<Boolean>();
		private List<CHScrollView> scrollViews = new ArrayList<CHScrollView>();
		private ScrollViewListener scrollViewListener;
		private boolean multiMode = false;
		private int selectedId;
		private int selectedPosition = -1;
		private ListView listView;
		private Context context;

		public VerticalProListAdapter(
				Context context,
				List<TRDVerticalPro> verticalPros,
				ScrollViewListener scrollViewListener,
				ListView listView) {
			this.context = context;
			this.verticalPros = verticalPros;
			this.scrollViewListener = scrollViewListener;
			this.listView = listView;
			if (verticalPros != null && verticalPros.size() > 0) {
				checkedList.clear();
				for (int i = 0; i < verticalPros.size(); i++) {
					checkedList.add(false);
				}
			}
		}

		public List<Integer> getCheckedIds() {
			List<Integer> checkedIds = new ArrayList<Integer>();
			if(checkedList != null && checkedList.size() > 0) {
				for (int i = (checkedList.size() - 1); i >= 0; i--) {
					if(checkedList.get(i) && multiMode) {
						checkedIds.add(verticalPros.get(i).iID);
					}
				}
			}
			return checkedIds;
		}

		public List<Boolean> getCheckedList() {
			return checkedList;
		}

		public List<TRDVerticalPro> getVerticalPros() {
			return verticalPros;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public int getCount() {
			if (verticalPros != null && verticalPros.size() > 0) {
				return verticalPros.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if (verticalPros != null && verticalPros.size() > 0) {
				return verticalPros.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			final SqxVpHolder holder;

			// General ListView optimization code.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.list_item_sxq_dabatase_manage, null);
				holder = new SqxVpHolder(view);
				((CHScrollView) holder.scrollView)
						.setScrollViewListener(scrollViewListener);
				addScrollView(((CHScrollView) holder.scrollView));

				view.setTag(holder);
			} else {
				holder = (SqxVpHolder) view.getTag();
			}
			if(position >= verticalPros.size()) {
				return view;
			}
			final int id = verticalPros.get(position).iID;
			CheckBox checkBox = holder.checkBox;
			final View rowView = view;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(multiMode) {
						toggleChecked(checkBox, position);
					} else {
						rowView.setBackgroundResource(R.color.color_single_selected);
						selectedId = id;
						selectedPosition = position;
						notifyDataSetChanged();
					}
				}
			});
			holder.rightLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(multiMode) {
						toggleChecked(checkBox, position);
					} else {
						rowView.setBackgroundResource(R.color.color_single_selected);
						selectedId = id;
						selectedPosition = position;
						notifyDataSetChanged();
					}
				}
			});
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					if(multiMode) {
						checkedList.set(position, b);
						notifyDataSetChanged();
					}
				}
			});
			if(verticalPros.get(position).iID != selectedId) {
				view.setBackgroundResource(R.drawable.preference_single_item);
			}
			if(multiMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			if(checkedList.size() > 0 && position < checkedList.size()) {
				holder.checkBox.setChecked(checkedList.get(position));
			}
			if (verticalPros.get(position) != null) {
				holder.idText.setText(verticalPros.get(position).iID + "");
				String type =
						(verticalPros.get(position).iType == 31) ?
						getString(R.string.sqx_database_manage_broken) :
						getString(R.string.sqx_database_manage_slope);
				holder.vpType.setText(type);
				double beginMiles = 0D;
				String beginMilesStr = startMilesEdit.getText().toString();
				if (!beginMilesStr.isEmpty()) {
					beginMiles = Double.valueOf(beginMilesStr);
				}
				double fDistance = verticalPros.get(position).fDistance;
				String displayMiles = TrdUtils.getDisplayMilesFromDisplay(verticalPros.get(position).fDistance, (ArrayList<TRDStopChain>) stopChainAdapter.getStopChains(), beginMiles);
				holder.vpDistance.setText(displayMiles);
				holder.vpHeight.setText(String.format(Locale.ENGLISH,"%.4f", verticalPros.get(position).fHeight));

				if(verticalPros.get(position).iType == 31) {
					holder.vpRadius.setText(getString(R.string.pqx_database_manage_invalid));
				} else {
					holder.vpRadius.setText(String.format(Locale.ENGLISH,"%.4f", verticalPros.get(position).fCircleRadius));
				}
				holder.iSlopeRate.setText(String.format(Locale.ENGLISH,"%.2f%%", verticalPros.get(position).fInSlopeRate * 100));
				holder.oSlopeRate.setText(String.format(Locale.ENGLISH,"%.2f%%", verticalPros.get(position).fOutSlopeRate * 100));
				holder.iTLen.setText(String.format(Locale.ENGLISH,"%.4f", verticalPros.get(position).fInTLen));
				holder.oTLen.setText(String.format(Locale.ENGLISH,"%.4f", verticalPros.get(position).fOuTLen));

			}
			return view;
		}

		public List<CHScrollView> getScrollViews() {
			return scrollViews;
		}

		public void setVerticalPros(List<TRDVerticalPro> verticalPros) {
			this.verticalPros = verticalPros;
			checkedList.clear();
			if(this.verticalPros != null && this.verticalPros.size() > 0) {
				for(int i = 0; i < this.verticalPros.size(); i++) {
					checkedList.add(false);
				}
			}
			notifyDataSetChanged();
		}

		public void setCheckedList(List<Boolean> checkedList) {
			this.checkedList = checkedList;
		}

		public void deleteChecked() {
			for(int i = checkedList.size() - 1; i >= 0; i--) {
				if(checkedList.get(i) && multiMode) {
					verticalPros.remove(verticalPros.get(i));
				}
			}
			checkedList.clear();
			for(int i = 0; i < verticalPros.size(); i++) {
				TRDVerticalPro verticalPro = verticalPros.get(i);
				verticalPro.iID = i + 1;
				checkedList.add(false);
			}
		}

		public void setMultiMode(boolean multiMode) {
			this.multiMode = multiMode;
		}

		private void toggleChecked(CheckBox checkBox, int position) {
			if(checkBox.isChecked()) {
				checkedList.set(position, false);
			} else {
				checkedList.set(position, true);
			}
			notifyDataSetChanged();
		}

		private void addScrollView(final CHScrollView scrollView) {
			if(!scrollViews.isEmpty()) {
				int size = scrollViews.size();
				CHScrollView scrollView_pre = scrollViews.get(size - 1);
				final int scrollX = scrollView_pre.getScrollX();
				if(scrollX != 0) {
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

	private class ItemViewHolder {
		@ViewInject(R.id.idCbListItemPQXDB)	CheckBox checkBox;
		@ViewInject(R.id.idTvListItemPQXDB_id) TextView idText;
		@ViewInject(R.id.idCHScrollViewListItemPQXSC) CHScrollView scrollView;
		@ViewInject(R.id.idLlListItemPQXDB_Right)
		LinearLayout rightLayout;
		@ViewInject(R.id.idTvListItemPQXDB_SCBefore) TextView beforeText;
		@ViewInject(R.id.idTvListItemPQXDB_SCAfter) TextView afterText;
		@ViewInject(R.id.idTvListItemPQXDB_SCDesp) TextView despText;
		public ItemViewHolder(View view) {
			x.view().inject(this, view);
		}
	}
}
