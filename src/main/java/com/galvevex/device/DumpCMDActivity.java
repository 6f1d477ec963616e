/*
 * Lets the user choose which debug log streams the receiver dumps. On opening it reads the
 * device's four debug flags into checkboxes, and on save it sends a logdump command that lists the
 * checked streams. Both requests go through the GNSS service's device procedure and report back on
 * messageHandler, with a loading dialog shown while each one is pending. Message 576 fills the
 * checkboxes, and any other message code dismisses the dialog and closes the screen.
 */
package com.galvevex.device;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.LoadingDialog;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.constants.DeviceType;
import com.garrobex.gps.GNSSService;
import com.garrobex.utils.AndroidUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_dump)
public class DumpCMDActivity extends BaseActivity {
	@ViewInject(R.id.cbGNSS) CheckBox gnssCheckBox;
	@ViewInject(R.id.cbTILT) CheckBox tiltCheckBox;
	@ViewInject(R.id.cbNTRIP) CheckBox ntripCheckBox;
	@ViewInject(R.id.cbRADIO) CheckBox radioCheckBox;

	private LoadingDialog loadingDialog =null;
	/**
	 * Copies the four debug flags from the service's device object into the matching checkboxes;
	 * the handler calls it only after a successful read reply.
	 */
	private void loadDebugOptions(){
		if(this.gnssService.GetDevice().bHaveGNSSDebug){
			this.gnssCheckBox.setChecked(true);
		}
		else{
			this.gnssCheckBox.setChecked(false);
		}
		
		if(this.gnssService.GetDevice().bHaveTILTDebug){
			this.tiltCheckBox.setChecked(true);
		}
		else{
			this.tiltCheckBox.setChecked(false);
		}

		if(this.gnssService.GetDevice().bHaveNTRIPDebug){
			this.ntripCheckBox.setChecked(true);
		}
		else{
			this.ntripCheckBox.setChecked(false);
		}

		if(this.gnssService.GetDevice().bHaveRADIODebug){
			this.radioCheckBox.setChecked(true);
		}
		else{
			this.radioCheckBox.setChecked(false);
		}

	}
	private GNSSService gnssService= null;
	private Handler messageHandler = null;
	
	/**
	 * Builds the command from the checked boxes in the fixed order gnss, tilt, ntrip, radio,
	 * joined by single spaces with no leading space. For example, tilt and radio checked gives
	 * "logdump tilt radio", and nothing checked gives "logdump none".
	 */
	@Event({R.id.idbtnSave})private void onBtnSave(View v){
		String cmd="";
		if(this.gnssCheckBox.isChecked()){
			cmd+="gnss";
		}
		if(this.tiltCheckBox.isChecked()){
			if(cmd.isEmpty()) cmd+="tilt";
			else cmd+=" tilt";
		}
		
		if(this.ntripCheckBox.isChecked()){
			if(cmd.isEmpty()) cmd+="ntrip";
			else cmd+=" ntrip";
		}
		
		if(this.radioCheckBox.isChecked()){
			if(cmd.isEmpty()) cmd+="radio";
			else cmd+=" radio";
		}
		
		String sendcmd = cmd;
		if(cmd.isEmpty()){
			sendcmd = "logdump none";
		}
		else{
			sendcmd = "logdump "+sendcmd;
		}
		
		loadingDialog = new LoadingDialog(this, R.style.style_transparent_no_title);
		loadingDialog.setMessage(R.string.public_tips_Dialog_loading);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		// Unless its reply carries code 576, the handler's default branch dismisses the dialog and
		// closes the screen.
		gnssService.GetDevProceduer().SetNMEAOutput(messageHandler, sendcmd);
	}
	
	@Override
	protected void init() {
		getSupportActionBar().setTitle(R.string.Dump_Title);		
		// A DAVID device and a missing or stopped GNSS service both end the screen with the same
		// toast, before any request is made.
		if(DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()){
			AndroidUtil.SoundToast(this, R.string.public_tips_only_oscar);
			finish();
			return;
		}
		this.gnssService = app.getGnssService();
		if(this.gnssService == null ||  !GNSSService.IsServiceStarted()){
			AndroidUtil.SoundToast(this, R.string.public_tips_only_oscar);
			finish();
			return;
		}

		messageHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 576: // debug output options read back
					if(loadingDialog!=null){
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					// An arg1 of 1 marks a successful read; on failure the checkboxes keep their
					// current state.
					if(msg.arg1 == 1){
						loadDebugOptions();
					}
					else{
						Toast.makeText(DumpCMDActivity.this, "Get Debug option Failed!", Toast.LENGTH_SHORT).show();
					}
					break;

				// Every message code other than 576 clears the dialog and ends the screen.
				default:
					if(loadingDialog!=null){
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					finish();
					break;
				}
			}//end handleMessage
		};
		
		if(DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()){
			return;
		}
		loadingDialog = new LoadingDialog(this, R.style.style_transparent_no_title);
		loadingDialog.setMessage(R.string.public_tips_Dialog_loading);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		gnssService.GetDevProceduer().GetDebugOutput(messageHandler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still waiting for a reply is cleared so it does not outlive the activity.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

}
