/*
 * Edits one NTRIP site. init fills the fields from the STNtripSite passed under the "ntripsite"
 * extra, and saveSite builds a new STNtripSite from the fields and returns it under
 * "ntripsiteResult" with result code 1. The GGA interval is not typed: it is picked from the
 * ntrip_GGAInterval string array in a single-choice dialog, and its text view holds the current
 * value across init, the dialog and saveSite. When the configured NTRIP protocol is 1, the
 * interval, account and password rows are hidden.
 */
package com.galvevex.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.garrobex.config.NetworkConfig;
import com.garrobex.net.NtripSite;
import com.garrobex.utils.AndroidUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_ntripsite_input)
public class NtripSiteInputActivity extends BaseActivity {
	@ViewInject(R.id.etNtripName) EditTextWithDel siteNameInput;
	@ViewInject(R.id.etNtripIP) EditTextWithDel siteHostInput;
	@ViewInject(R.id.etNtripPort) EditTextWithDel sitePortInput;
	@ViewInject(R.id.etNtripUser) EditTextWithDel siteUserInput;
	@ViewInject(R.id.etNtripPWD) EditTextWithDel sitePasswordInput;
	@ViewInject(R.id.idTvNtripGGAInterval) TextView ggaIntervalText;
	@ViewInject(R.id.idLayoutGGAInterval) LinearLayout ggaIntervalLayout;
	@ViewInject(R.id.idLayoutNtripPassword) LinearLayout passwordLayout;
	@ViewInject(R.id.idLayoutNtripAccount) LinearLayout accountLayout;

	@Event({R.id.idbtnSave, R.id.idLayoutGGAInterval})private void onClick(View v){
		switch(v.getId()){
		case R.id.idbtnSave:
			saveSite();
			break;
		case R.id.idLayoutGGAInterval:
			showGGAIntervalDialog();
			break;
		}
	}

	/**
	 * Host, user and password are trimmed, while the site name is kept as typed. A port that is
	 * empty or not a whole number shows a toast and returns without setting a result, so the
	 * screen stays open.
	 */
	public void saveSite(){
		NtripSite.STNtripSite ntripsite = new NtripSite.STNtripSite();
		ntripsite.setSiteName(siteNameInput.getText().toString());
		ntripsite.setSiteHost(this.siteHostInput.getText().toString().trim());
		Integer sitePort;
		try {
			sitePort = Integer.valueOf(this.sitePortInput.getText().toString());
		} catch (NumberFormatException e) {
			AndroidUtil.SoundToast(this, R.string.public_tips_param_not_usable);
			return;
		}
		ntripsite.setSitePort(sitePort);
		ntripsite.setSiteUser(this.siteUserInput.getText().toString().trim());
		ntripsite.setSitePassword(this.sitePasswordInput.getText().toString().trim());
		// The interval text is set by init or by the dialog listener, from an array entry or the
		// default "5", and it is parsed as an integer here.
		ntripsite.setGGAInterval(Integer.valueOf(this.ggaIntervalText.getText().toString()));

		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("ntripsiteResult", ntripsite);
		data.putExtras(bundle);
		// The caller gets result code 1 with the site bundle, and the screen closes only on this
		// path.
		setResult(1, data);
		finish();
	}


	/**
	 * which indexes the same ntrip_GGAInterval array the dialog lists. The chosen entry is parsed
	 * as an int and written to the interval text, and then the dialog is closed.
	 */
	private DialogInterface.OnClickListener ggaIntervalListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			int i = 0;
			String[] ids = getResources().getStringArray(R.array.ntrip_GGAInterval);
			i = Integer.parseInt(ids[which]);
			ggaIntervalText.setText(""+i);
			dialog.dismiss();
		}
	};

	public void showGGAIntervalDialog(){

		String[] ids = getResources().getStringArray(R.array.ntrip_GGAInterval);
		String intervalString = this.ggaIntervalText.getText().toString();
		// Stays -1 when the shown interval is not in the array, and the dialog then opens with no
		// row checked; otherwise the matching row starts checked.
		int comparePosition = -1;
		for(int i=0;i<ids.length;i++){
			String id = ids[i];
			if(id.equals(intervalString)){
				comparePosition = i;
				break;
			}
		}
		android.app.AlertDialog.Builder	dialog=new android.app.AlertDialog.Builder(this);

		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setSingleChoiceItems(R.array.ntrip_GGAInterval, comparePosition, ggaIntervalListener);
		dialog.show();
	}

	@Override
	protected void init() {
		getSupportActionBar().setTitle(R.string.Ntrip_Site_Setup_Title);
		Intent intent = this.getIntent();
		siteNameInput.setCoordinateType(5);
		siteNameInput.setFormatMode(3);
		siteHostInput.setCoordinateType(5);
		siteHostInput.setFormatMode(3);
		sitePortInput.setCoordinateType(6);
		sitePortInput.setFormatMode(3);
		siteUserInput.setCoordinateType(5);
		siteUserInput.setFormatMode(3);
		sitePasswordInput.setCoordinateType(5);
		sitePasswordInput.setFormatMode(3);

		if(intent != null){
			NtripSite.STNtripSite site = (NtripSite.STNtripSite)intent.getSerializableExtra("ntripsite");
			this.siteNameInput.setText(site.getSiteName());
			this.siteHostInput.setText(site.getSiteHost());
			this.sitePortInput.setText(""+site.getSitePort());
			this.siteUserInput.setText(site.getSiteUser());
			this.sitePasswordInput.setText(site.getSitePassword());

			String[] ids = getResources().getStringArray(R.array.ntrip_GGAInterval);
			int i = 0;
			String intervalString = ""+site.getGGAInterval();
			int indext = -1;
			for(;i<ids.length;i++){
				String id = ids[i];
				if(id.equals(intervalString)){
					indext = i;
					break;
				}
			}
			// A stored interval that is not an array entry is shown as "5"; for example, 7 becomes
			// 5 unless "7" is listed.
			if(indext != -1){
				this.ggaIntervalText.setText(intervalString);
			}
			else{
				this.ggaIntervalText.setText("5");
			}
			
			intent.getIntExtra("SiteType",0);
			// Protocol 1 hides the GGA interval, account and password rows, but saveSite still
			// reads the fields behind them.
			if(NetworkConfig.creatInist().GetNtripValue().GetProtocol() == 1){
				ggaIntervalLayout.setVisibility(View.GONE);
				passwordLayout.setVisibility(View.GONE);
				accountLayout.setVisibility(View.GONE);
			}
			else{
				ggaIntervalLayout.setVisibility(View.VISIBLE);
				passwordLayout.setVisibility(View.VISIBLE);
				accountLayout.setVisibility(View.VISIBLE);
			}
		}
	}

}
