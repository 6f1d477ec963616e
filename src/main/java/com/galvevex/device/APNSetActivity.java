/*
 * Shows the device modem's status and lets the user set its APN, but init closes the screen unless
 * the device type is NEORTK2 and the GNSS service is started. Once both checks pass, init builds
 * the handler, shows a blocking loading dialog and asks the device procedure for modem status.
 * Replies arrive on that handler as message codes: the status reply fills the text views and
 * prefills the APN field, and the APN reply closes the screen on success. Each reply dismisses the
 * dialog.
 */
package com.galvevex.device;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.LoadingDialog;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.constants.DeviceType;
import com.garrobex.gps.GNSSService;
import com.garrobex.utils.AndroidUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_apn_input)
public class APNSetActivity extends BaseActivity{
	@ViewInject(R.id.etApnName)
	EditTextWithDel apnNameEdit ;
	@ViewInject(R.id.tvModemStat)
	TextView modemStatView ;
	@ViewInject(R.id.tvModemIMEI)
	TextView modemImeiView ;
	@ViewInject(R.id.tvModemSIM)
	TextView modemSimView ;
	@ViewInject(R.id.tvModemReg)
	TextView modemRegView ;
	@ViewInject(R.id.tvModemPDP)
	TextView modemPdpView ;
	@ViewInject(R.id.tvModemSys)
	TextView modemSysView ;
	@ViewInject(R.id.tvModemSig)
	TextView modemSigView ;
	/**
	 * Built in init only after both checks pass, so it stays null when the screen closes early;
	 * every device reply is delivered to it.
	 */
	private Handler handler = null;
	/**
	 * Holds the dialog waiting for a reply; the handler and onDestroy dismiss it and reset it to
	 * null so it is not dismissed twice.
	 */
	private LoadingDialog loadingDialog = null;
	private GNSSService gnssService = null ;
	
	@Event(value = {R.id.idBtnCancle, R.id.idBtnOk})
    private void onClick(View view){
    	switch (view.getId()) {
		case R.id.idBtnOk:
			applyApn();
			break;
		case R.id.idBtnCancle:
			finish() ;
			break;
		}
    }
	
	/**
	 * @Description Sends the entered APN to the device
	 */
	public void applyApn(){
		// Returns silently if the device type is no longer NEORTK2, so no dialog is shown and no
		// request is sent.
		if (DeviceType.NEORTK2 != DataSourceConfig.creatInist().getDeviceType()) {
			return;
		}
		loadingDialog = new LoadingDialog(this, R.style.style_transparent_no_title);
		loadingDialog.setMessage(R.string.public_tips_Dialog_loading);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show() ;
		// The trimmed APN text is sent; the outcome comes back later as the 568 message with arg1
		// holding the result.
		gnssService.GetDevProceduer().apnSet(handler, apnNameEdit.getText().toString().trim());
	}
	
	@Override
	protected void init() {
		getSupportActionBar().setTitle(R.string.apn_sys_option);
		getIntent();
		apnNameEdit.setCoordinateType(5);
		apnNameEdit.setFormatMode(3);
		if (DeviceType.NEORTK2 != DataSourceConfig.creatInist().getDeviceType()) {
			AndroidUtil.SoundToast(this, R.string.public_tips_not_connect);
			finish();
			return;
		}
		gnssService = app.getGnssService();
		if (gnssService == null || !GNSSService.IsServiceStarted()) {
			AndroidUtil.SoundToast(this, R.string.public_tips_not_connect);
			finish();
			return;
		}
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					// APN set result
					case 568:
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
		                }
						// An arg1 of 1 means the APN was accepted and the screen closes; any other
						// value keeps it open with an error toast.
						if (msg.arg1 == 1) {
							 finish() ;
						} else {
							Toast.makeText(APNSetActivity.this, "Failed to set APN!", Toast.LENGTH_SHORT).show() ;
						}
						break;
					// modem status result
					case 577:
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
		                }
						if (msg.arg1 == 1) {
							// The reply carries only success in arg1; the values are read from the
							// service's device object, whose modem strings must be non-null here
							// because compareToIgnoreCase is called on them.
							modemStatView.setText(gnssService.GetDevice().modem_mod);
							apnNameEdit.setText(gnssService.GetDevice().modem_app);
							modemImeiView.setText(gnssService.GetDevice().modem_imei);
							modemImeiView.setText(gnssService.GetDevice().modem_imei);
							// For example, modem_sim "-1" shows the no-SIM text and "1" the
							// inserted text; any other value leaves the view's previous text.
							if (gnssService.GetDevice().modem_sim.compareToIgnoreCase("-1") == 0) {
								modemSimView.setText(R.string.modeminfor_sim_np);
							} else if (gnssService.GetDevice().modem_sim.compareToIgnoreCase("1") == 0) {
								modemSimView.setText(R.string.modeminfor_sim_insert);
							}
							
							if (gnssService.GetDevice().modem_sim.compareToIgnoreCase("-1") == 0) {
								modemSimView.setText(R.string.modeminfor_sim_np);
							} else if (gnssService.GetDevice().modem_sim.compareToIgnoreCase("1") == 0) {
								modemSimView.setText(R.string.modeminfor_sim_insert);
							}
							
							// A modem_reg of "5" shows roaming and "0" not registered; any other
							// non-empty code, such as "2", shows the error text, while an empty
							// string leaves the view unchanged.
							if (gnssService.GetDevice().modem_reg.compareToIgnoreCase("1") == 0) {
								modemRegView.setText(R.string.modeminfor_reg_reg);
							} else if (gnssService.GetDevice().modem_reg.compareToIgnoreCase("5") == 0) {
								modemRegView.setText(R.string.modeminfor_reg_roaming);
							} else if (gnssService.GetDevice().modem_reg.compareToIgnoreCase("0") == 0) {
								modemRegView.setText(R.string.modeminfor_reg_nr);
							} else if (!gnssService.GetDevice().modem_reg.isEmpty()) {
								modemRegView.setText(R.string.modeminfor_reg_err);
							}
							
							// Both "-1" and "0" count as not connected; values other than these
							// and "1" leave the view unchanged.
							if (gnssService.GetDevice().modem_pdp.compareToIgnoreCase("-1") == 0
									|| gnssService.GetDevice().modem_pdp.compareToIgnoreCase("0") == 0) {
								modemPdpView.setText(R.string.modeminfo_pdp_nc);
							} else if (gnssService.GetDevice().modem_pdp.compareToIgnoreCase("1") == 0) {
								modemPdpView.setText(R.string.modeminfo_pdp_co);
							}
							modemSysView.setText(gnssService.GetDevice().modem_sys);
							modemSigView.setText(gnssService.GetDevice().modem_sig);
						} else {
							Toast.makeText(APNSetActivity.this, "Failed to get modem!", Toast.LENGTH_SHORT).show() ;
						}
						break;
					// Any other message code still closes the dialog so the screen is not left
					// blocked.
					default:
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
		                }
						break;
	            }
			}
		};
		loadingDialog = new LoadingDialog(this, R.style.style_transparent_no_title);
		loadingDialog.setMessage(R.string.public_tips_Dialog_loading);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show() ;
		if (DeviceType.DAVID != DataSourceConfig.creatInist().getDeviceType()) {
			gnssService.GetDevProceduer().GetModemStat(handler);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog still waiting for a reply so it does not outlive the activity's window.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

}
