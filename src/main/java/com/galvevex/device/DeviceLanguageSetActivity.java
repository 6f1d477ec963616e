/*
 * Shows a spinner of device languages, reads the receiver's current language when the screen opens
 * and writes the chosen one back on confirm. Both requests go through the GNSS service's device
 * procedure, and the replies arrive on messageHandler: the read reply selects the spinner row, and
 * a successful write reply closes the screen. A non-cancelable loading dialog is shown before each
 * request and kept in a field so the handler and onDestroy can dismiss it.
 */
package com.galvevex.device;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.LoadingDialog;
import com.galvevex.view.SpinnerView;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.constants.DeviceType;
import com.garrobex.gps.GNSSService;
import com.garrobex.utils.AndroidUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_device_lan)
public class DeviceLanguageSetActivity extends BaseActivity {
	@ViewInject(R.id.spDeviceLanguage) SpinnerView deviceLanguageSpinner;

	/**
	 * Receives the replies to lanGet and lanSet; init creates it only after the device-type and
	 * service checks pass.
	 */
	private Handler messageHandler = null;
	/**
	 * Holds whichever loading dialog is showing; each dismissal also nulls it, so a later message
	 * or onDestroy does not dismiss it a second time.
	 */
	private LoadingDialog loadingDialog = null;
	private GNSSService gnssService = null;

	@Event({R.id.idBtnCancle, R.id.idBtnOk})private void onClick(View v){
		switch (v.getId()) {
		case R.id.idBtnCancle:
			finish();
			break;
		case R.id.idBtnOk:
			setLanguage();
			break;

		default:
			break;
		}
	}

	/**
	 * Spinner positions 0 to 6 map in order to en, cn, tw, fr, jp, es and tr, the same order the
	 * read-back handler uses; for example, position 3 sends "fr". The result comes back later as
	 * message 578.
	 */
	public void setLanguage() {
		// For any device type other than NEORTK2 the method returns before a dialog is created or
		// a request sent.
		if(DeviceType.NEORTK2 != DataSourceConfig.creatInist().getDeviceType()){
			return;
		}

		loadingDialog = new LoadingDialog(this, R.style.style_transparent_no_title);
		loadingDialog.setMessage(R.string.public_tips_Dialog_loading);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();

		if(deviceLanguageSpinner.getSelectedItemPosition() == 0){
			gnssService.GetDevProceduer().lanSet(messageHandler, "en");
		}
		else if(deviceLanguageSpinner.getSelectedItemPosition() == 1){
			gnssService.GetDevProceduer().lanSet(messageHandler, "cn");
		}
		else if(deviceLanguageSpinner.getSelectedItemPosition() == 2){
			gnssService.GetDevProceduer().lanSet(messageHandler, "tw");
		}
		else if(deviceLanguageSpinner.getSelectedItemPosition() == 3){
			gnssService.GetDevProceduer().lanSet(messageHandler, "fr");
		}
		else if(deviceLanguageSpinner.getSelectedItemPosition() == 4){
			gnssService.GetDevProceduer().lanSet(messageHandler, "jp");
		}
		else if(deviceLanguageSpinner.getSelectedItemPosition() == 5){
			gnssService.GetDevProceduer().lanSet(messageHandler, "es");
		}
		else if(deviceLanguageSpinner.getSelectedItemPosition() == 6){
			gnssService.GetDevProceduer().lanSet(messageHandler, "tr");
		}
	}

	@Override
	protected void init() {
		getSupportActionBar().setTitle(R.string.apn_sys_option);

		getIntent();

		// Other device types are turned away here, before any view or service setup.
		if(DeviceType.NEORTK2 != DataSourceConfig.creatInist().getDeviceType()){
			AndroidUtil.SoundToast(this, R.string.public_tips_not_connect);
			finish();
			return;
		}

		// The spinner rows come from the device_language array, so its order must match the
		// position-to-code mapping in setLanguage and in the handler.
		String[] datas = getResources().getStringArray(R.array.device_language);
		deviceLanguageSpinner.setDatas(datas);

		this.gnssService = app.getGnssService();
		if(this.gnssService == null ||  !GNSSService.IsServiceStarted()){
			AndroidUtil.SoundToast(this, R.string.public_tips_not_connect);
			finish();
			return;
		}
		// A Handler built with no Looper argument binds to the thread running init, and its
		// messages are handled on that thread.
		messageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what)
				{
				case 579: // device language read back
					if(loadingDialog != null){
						loadingDialog.dismiss();
						loadingDialog = null;
					}

					// An arg1 of 1 marks a successful read. device_lan is matched
					// case-insensitively, so "EN" selects row 0 just as "en" does, and an unlisted
					// code leaves the selection unchanged.
					if(msg.arg1 == 1){
						if(gnssService.GetDevice().device_lan.compareToIgnoreCase("en") == 0){
							deviceLanguageSpinner.setSelection(0);
						}
						else if(gnssService.GetDevice().device_lan.compareToIgnoreCase("cn") == 0){
							deviceLanguageSpinner.setSelection(1);
						}
						else if(gnssService.GetDevice().device_lan.compareToIgnoreCase("tw") == 0){
							deviceLanguageSpinner.setSelection(2);
						}
						else if(gnssService.GetDevice().device_lan.compareToIgnoreCase("fr") == 0){
							deviceLanguageSpinner.setSelection(3);
						}
						else if(gnssService.GetDevice().device_lan.compareToIgnoreCase("jp") == 0){
							deviceLanguageSpinner.setSelection(4);
						}
						else if(gnssService.GetDevice().device_lan.compareToIgnoreCase("es") == 0){
							deviceLanguageSpinner.setSelection(5);
						}
						else if(gnssService.GetDevice().device_lan.compareToIgnoreCase("tr") == 0){
							deviceLanguageSpinner.setSelection(6);
						}
					}
					else{
						Toast.makeText(DeviceLanguageSetActivity.this, "Failed to get device language!", Toast.LENGTH_SHORT).show();
					}
					break;
				case 578: // device language set result
					if(loadingDialog != null){
						loadingDialog.dismiss();
						loadingDialog = null;
					}

					// On failure the screen stays open so the user can pick a language again.
					if(msg.arg1 == 1){
						finish();
					}
					else{
						Toast.makeText(DeviceLanguageSetActivity.this, "Failed to set device language!", Toast.LENGTH_SHORT).show();
					}
					break;
					default:
						if(loadingDialog != null){
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						break;
				}
			}
		};
		
		// Shown before the read request, so the spinner can't be used until the current language
		// arrives as message 579.
		loadingDialog = new LoadingDialog(this, R.style.style_transparent_no_title);
		loadingDialog.setMessage(R.string.public_tips_Dialog_loading);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();

		if(DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()){
			return;
		}
		gnssService.GetDevProceduer().lanGet(messageHandler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still waiting for a reply is cleared so it does not outlive the activity
		// window.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

}
