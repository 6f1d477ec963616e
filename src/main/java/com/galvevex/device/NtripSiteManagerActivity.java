/*
 * Shows the stored NTRIP caster sites in a list and lets the user highlight one as the active
 * NTRIP client configuration. New and edited sites come back from NtripSiteInputActivity through
 * onActivityResult, using request code 17 for a new site and 16 for an edit. In multiple mode,
 * rows carry checkboxes that can be checked, inverted or deleted. The activity and its SiteAdapter
 * share one list object, Sites. saveSites writes the highlighted site into NetworkConfig and the
 * whole list into SharedPreferences, and it runs on Select and on Back.
 */
package com.galvevex.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.garrobex.config.NetworkConfig;
import com.garrobex.constants.NtripClientValue;
import com.garrobex.net.NtripSite;
import com.garrobex.net.NtripSite.STNtripSite;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * NTRIP 站点管理界面，支持单选和多选（全选、反选、删除）
 */
@ContentView(R.layout.layout_activity_ntripsite_manager)
public class NtripSiteManagerActivity extends BaseActivity {

	/**
	 * Replaced by a new instance after every activity result and every mode toggle, which resets
	 * the highlight and all checks; inner code reaches it through this field.
	 */
	private SiteAdapter adapter = null;
	/**
	 * The same list object as the NtripSite singleton holds, also referenced by the adapter, so
	 * adds and removes here show up in the adapter.
	 */
	private List<STNtripSite> Sites = null;
	/**
	 * Serves both as the SharedPreferences file name and as the key of the single string stored in
	 * it.
	 */
	private static String siteTableName = "NtripSiteTable";
	/**
	 * Set only by toggleMultipleMode; the adapter reads it to show checkboxes, route row clicks
	 * and filter getCheckedSites.
	 */
	private Boolean multipleMode = false;

	@ViewInject(R.id.idCtvNtripSiteManageMultiple)
	CheckedTextView multipleToggle;

	@ViewInject(R.id.idListViewNtripSiteManage)
	ListView siteList;

	@ViewInject(R.id.idLlNtripSiteManageBottomButtons)
	LinearLayout bottomButtons;

	@ViewInject(R.id.idLayout_include_CheckAll_Inverse_Delete)
	LinearLayout checkAllInverseDeleteLayout;

	@Override
	protected void init() {
		// If no site's host matches the configured host, selectedPosition stays -1 and saveSites
		// will leave NetworkConfig unchanged.
		this.getSupportActionBar().setTitle(R.string.Ntrip_Site_Manager_Title);
		// /加载站点，初次使用时写入种子数据
		loadSites();
		// /设置列表
		adapter = new SiteAdapter(this, Sites);
		siteList.setAdapter(adapter);
		// /浏览一遍找到配置的站点，并单选中它
		NtripClientValue value = NetworkConfig.creatInist().GetNtripValue();
		// The host comparison ignores case, and only the first match is highlighted.
		for (int i = 0; i < Sites.size(); i++) {
			if (0 == value.getHost().compareToIgnoreCase(Sites.get(i).getSiteHost())) {
				adapter.setSelectedPosition(i);
				adapter.notifyDataSetInvalidated();
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled, and the extra "ntripsiteResult" is read from data without
		// a null check.
		if ((17 == requestCode || 16 == requestCode) && 1 == resultCode) {
			STNtripSite site = (STNtripSite) data.getSerializableExtra("ntripsiteResult");
			int selected = adapter.getSelectedPosition();
			if (16 == requestCode) {
				// The edit lands on the highlighted entry, which is the one editSelectedSite sent
				// out.
				Sites.get(adapter.getSelectedPosition()).setNtripSite(site);
			} else if (17 == requestCode) {
				STNtripSite newSite = new STNtripSite();
				// newSite is replaced by whatever setNtripSite returns before it is appended.
				newSite = newSite.setNtripSite(site);
				Sites.add(newSite);
				// The new site becomes the highlight: with three sites, the new one sits at index
				// 3.
				selected = Sites.size() - 1;
			}
			// A fresh adapter sizes checkedStates to the grown list, and the highlight is then
			// reapplied.
			adapter = new SiteAdapter(this, Sites);
			siteList.setAdapter(adapter);
			adapter.setSelectedPosition(selected);
		}
	}

	private void loadSites() {
		Sites = NtripSite.getInstance().getNtripSite();
		// Storage is read only when the singleton's list is empty; ParseNtripSite fills the
		// singleton, and the list is fetched again afterwards.
		if (Sites.size() <= 0) {// /内存中没有站点时从本地存储读取
			SharedPreferences sp = getSharedPreferences(siteTableName, Context.MODE_PRIVATE);
			String siteDescripts = sp.getString(siteTableName, ""); // name;host;port;user;password;ggaInterval\r\n
			if (!siteDescripts.isEmpty()) {
				NtripSite.getInstance().ParseNtripSite(siteDescripts);
				Sites = NtripSite.getInstance().getNtripSite();
			}
		}
		// Two default entries are seeded only when neither memory nor storage had any sites; they
		// reach storage on the next saveSites.
		if (Sites.size() <= 0) {// /种子数据，初次使用
			STNtripSite CORSServer = new STNtripSite(
					getString(R.string.Ntrip_Site_Manager_Default),
					"asiacaster1.ntrip.example", "", "", 2201, 5);
			STNtripSite CORSServer1 = new STNtripSite(
					getString(R.string.Ntrip_Site_Manager_Default),
					"usacaster1.ntrip.example", "", "", 2101, 5);
			Sites.add(CORSServer);
			Sites.add(CORSServer1);
		}
	}

	private void checkAllSites() {
		if (null != adapter) {
			adapter.checkAllStates();
		}
	}

	private void invertSelection() {
		if (null != adapter) {
			adapter.invertCheckedStates();
		}
	}

	private void deleteSelectedSites() {
		if (null != adapter) {
			// getCheckedSites returns nothing outside multiple mode, so nothing is removed there.
			Sites.removeAll(adapter.getCheckedSites());
			if (Sites.size() > 0) {
				adapter.setSelectedPosition(0);
			}
			adapter.setSites(Sites);
			adapter.notifyDataSetChanged();
			// Leaves multiple mode, which also rebuilds the adapter with cleared checks and no
			// highlight.
			toggleMultipleMode();
		}
	}

	@SuppressLint("NewApi")
	private void toggleMultipleMode() {
		// toggle flips the checked state first, and the layout below follows that new state.
		multipleToggle.toggle();
		if (multipleToggle.isChecked()) {
			multipleToggle.setText(R.string.public_cancel);
			bottomButtons.setVisibility(View.GONE);
			checkAllInverseDeleteLayout.setVisibility(View.VISIBLE);
			multipleMode = true;
		} else {
			multipleToggle.setText(R.string.public_multiple);
			bottomButtons.setVisibility(View.VISIBLE);
			checkAllInverseDeleteLayout.setVisibility(View.GONE);
			multipleMode = false;
		}
		// A new adapter makes every row rebind, so checkboxes appear or vanish and all checks
		// reset.
		adapter = new SiteAdapter(this, Sites);
		siteList.setAdapter(adapter);
	}

	private void createSite() {
		// An empty site goes to the input form; the filled-in result comes back in
		// onActivityResult under code 17.
		STNtripSite file = new STNtripSite();
		Intent siteIntent = new Intent(this, NtripSiteInputActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ntripsite", file);
		siteIntent.putExtras(bundle);
		startActivityForResult(siteIntent, 17);
	}

	private void finishWithSelection() {
		// Saving happens before setResult(1), so NetworkConfig already holds the chosen site when
		// the caller sees the result.
		saveSites();
		setResult(1);
		finish();
	}

	// 事件点击处理函数
	@Event({ R.id.idCtvNtripSiteManageMultiple, R.id.idBtNtripSiteManageNewCreate,
			R.id.idBtNtripSiteManageSelect, R.id.idBtNtripSiteManageEdit,
			R.id.idBtIncludeDelect, R.id.idBtIncludeInverse, R.id.idBtIncludeCheckAll })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.idCtvNtripSiteManageMultiple:
			toggleMultipleMode();
			break;
		case R.id.idBtIncludeCheckAll:// /全选
			checkAllSites();
			break;
		case R.id.idBtIncludeInverse:// /反选
			invertSelection();
			break;
		case R.id.idBtNtripSiteManageSelect:
			finishWithSelection();
			break;
		case R.id.idBtIncludeDelect:// /删除选择
			deleteSelectedSites();
			break;
		case R.id.idBtNtripSiteManageNewCreate:
			createSite();
			break;
		case R.id.idBtNtripSiteManageEdit:
			editSelectedSite();
			break;
		default:
			break;
		}
	}

	private void editSelectedSite() {
		if (null != adapter) {
			// /选定单为空返回
			int Select = adapter.getSelectedPosition();
			// -1 means no row is highlighted.
			if (Select < 0) {
				return;
			}
			// /或者大于上限返回
			if (Sites.size() < (Select + 1)) {
				return;
			}
			STNtripSite site = Sites.get(Select);
			Intent siteIntent = new Intent(this, NtripSiteInputActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("ntripsite", site);
			// This extra carries the same value as the request code.
			bundle.putInt("SiteType", 16);
			siteIntent.putExtras(bundle);
			startActivityForResult(siteIntent, 16);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event saves; key repeats skip saving, and super still handles the
		// key afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (NtripSiteManagerActivity.class.equals(NtripSiteManagerActivity.class)) {
				saveSites();
				this.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void saveSites() {
		if (null != adapter) {
			int Select = adapter.getSelectedPosition();
			// NetworkConfig is rewritten only when a row is highlighted; the list is stored either
			// way.
			if (Select >= 0) {
				STNtripSite site = Sites.get(Select);
				NtripClientValue mv = NetworkConfig.creatInist().GetNtripValue();
				mv.setName(site.getSiteName());
				mv.setHost(site.getSiteHost());
				mv.setPort(site.getSitePort());
				mv.setUser(site.getSiteUser());
				mv.setPassword(site.getSitePassword());
				mv.setSendGGAInterval(site.getGGAInterval());
				NetworkConfig.creatInist().SetNtripClient(mv);
			}
			// /将站点列表保存到本地存储
			SharedPreferences sp = getSharedPreferences(siteTableName, Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			String NtirpData = ""; // name;host;port;user;password;ggaInterval\r\n
			// Writes one line per site with six ';'-separated fields, the same layout loadSites
			// hands to ParseNtripSite; for example, name N, host H, port 2101, empty user and
			// password and interval 5 give "N;H;2101;;;5\r\n".
			for (int i = 0; i < Sites.size(); i++) {
				STNtripSite file = (STNtripSite) Sites.get(i);
				NtirpData += file.getSiteName() + ";";
				NtirpData += file.getSiteHost() + ";";
				NtirpData += file.getSitePort() + ";";
				NtirpData += file.getSiteUser() + ";";
				NtirpData += file.getSitePassword() + ";";
				NtirpData += file.getGGAInterval() + "\r\n";
			}
			ed.putString(siteTableName, NtirpData);
			// commit writes synchronously before finish runs.
			ed.commit();
		}
	}

	// ListView配置器
	public class SiteAdapter extends BaseAdapter {
		private Context context = null;
		/**
		 * The single-select highlight, kept apart from the multiple-mode checks; -1 means none.
		 */
		private int selectedPosition = -1;
		private List<STNtripSite> sites = null;
		/**
		 * Holds one flag per site, index-aligned with sites, and is built only in the constructor;
		 * setSites does not resize it.
		 */
		private ArrayList<Boolean> checkedStates = null;

		public SiteAdapter(Context context, List<STNtripSite> sites) {
			this.context = context;
			this.sites = sites;
			checkedStates = new ArrayList<Boolean>();
			for (int i = 0; i < this.sites.size(); i++) {
				this.checkedStates.add(false);
			}
		}

		public ArrayList<STNtripSite> getCheckedSites() {
			ArrayList<STNtripSite> checkedSites = new ArrayList<STNtripSite>();
			for (int i = 0; i < this.sites.size(); i++) {
				// Checked flags count only while multiple mode is on.
				if (this.checkedStates.get(i) && multipleMode) {
					checkedSites.add(this.sites.get(i));
				}
			}
			return checkedSites;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * Flips every flag, so after check-all, invert leaves none checked.
		 */
		public void invertCheckedStates() {
			if (null != checkedStates && checkedStates.size() > 0) {
				for (int index = 0; index < checkedStates.size(); index++) {
					if (checkedStates.get(index)) {
						checkedStates.set(index, false);
					} else {
						checkedStates.set(index, true);
					}
				}
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return sites.size();
		}

		@Override
		public Object getItem(int position) {
			return sites.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.listview_item_site_manager, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Row contents are bound only when the list has entries, reading checkedStates at the
			// same index.
			if (sites.size() > 0) {
				STNtripSite site = (STNtripSite) sites.get(position);
				Boolean isChecked = (Boolean) checkedStates.get(position);
				holder.nameView.setText(site.getSiteName());
				holder.addressView.setText(site.getSiteHost());
				holder.portView.setText(site.getSitePort() + "");
				if (multipleMode) {
					holder.checkBox.setVisibility(View.VISIBLE);
				} else {
					holder.checkBox.setVisibility(View.GONE);
				}
				// The checked state is applied even while hidden, so recycled rows never show a
				// stale tick.
				holder.checkBox.setChecked(isChecked);
			}
			// The background marks the single highlighted row; all others get the unselected
			// color.
			if (selectedPosition == position) {
				convertView.setBackgroundColor(convertView.getResources().getColor(
						R.color.color_single_selected));
			} else {
				convertView.setBackgroundColor(convertView.getResources().getColor(
						R.color.color_single_unselected));
			}
			// The listener is set on every bind, so the captured position matches the row now
			// shown, and the tag yields its holder.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder viewHolder = (ViewHolder) v.getTag();
					if (multipleMode) {
						CheckBox box = viewHolder.checkBox;
						// The stored flag and the checkbox are both set from the checkbox's state
						// before the click.
						checkedStates.set(position, !box.isChecked());
						box.setChecked(!box.isChecked());
					} else {
						// Goes through the activity's current adapter and invalidates it so every
						// row's background is redrawn.
						NtripSiteManagerActivity.this.adapter.setSelectedPosition(position);
						NtripSiteManagerActivity.this.adapter.notifyDataSetInvalidated();
					}
				}
			});
			return convertView;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public void checkAllStates() {
			if (null != checkedStates && checkedStates.size() > 0) {
				for (int index = 0; index < checkedStates.size(); index++) {
					checkedStates.set(index, true);
				}
				notifyDataSetChanged();
			}
		}

		/**
		 * Swaps in the list reference and redraws; checkedStates keeps its old size.
		 */
		public void setSites(List<STNtripSite> sites) {
			this.sites = sites;
			notifyDataSetChanged();
		}
	}

	// 列表项视图
	public static class ViewHolder {
		/**
		 * These four fields are filled by injection from the row layout.
		 */
		@ViewInject(R.id.idListNtripSiteName)
		TextView nameView;

		@ViewInject(R.id.idListNtripSiteIPAdd)
		TextView addressView;

		@ViewInject(R.id.idListNtripSitePort)
		TextView portView;

		@ViewInject(R.id.idNtripSiteCheck)
		CheckBox checkBox;

		public ViewHolder(View view) {
			// xUtils binds the @ViewInject fields above to views found in the inflated row.
			x.view().inject(this, view);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (null != adapter) {
			// Redraws rows on return to the screen, so any changes to the shared list are shown.
			adapter.notifyDataSetChanged();
		}
	}
}
