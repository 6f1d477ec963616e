/*
 * Reads the device's NMEA output settings, shows them in rate spinners and a baud-rate spinner,
 * and sends an edited setting back as a single command string. init checks the device type and
 * that the service is running, fills the spinners, creates a handler, shows a loading dialog and
 * requests the current settings. The handler gets message 549 with the query result and fills the
 * controls through loadNmeaOutput. Any other message dismisses the dialog and closes the activity,
 * and the save button uses this path after it sends SetNMEAOutput. Spinner positions must match
 * between init, onBtnSave and loadNmeaOutput, because each one maps positions to rates with its
 * own fixed table.
 */
package com.galvevex.device;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.LoadingDialog;
import com.galvevex.view.SpinnerView;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.constants.DeviceType;
import com.garrobex.gps.GNSSService;
import com.garrobex.utils.AndroidUtil;

import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_devicecmd)
public class DeviceCMDActivity extends BaseActivity {
	@ViewInject(R.id.idSpinnerGGA)
	SpinnerView ggaSpinner;
	@ViewInject(R.id.idSpinnerRMC)
	SpinnerView rmcSpinner;
	@ViewInject(R.id.idSpinnerZDA)
	SpinnerView zdaSpinner;
	@ViewInject(R.id.idSpinnerGST)
	SpinnerView gstSpinner;
	@ViewInject(R.id.idSpinnerGSA)
	SpinnerView gsaSpinner;
	@ViewInject(R.id.idSpinnerGSV)
	SpinnerView gsvSpinner;
	@ViewInject(R.id.idSpinnerVTG)
	SpinnerView vtgSpinner;
	@ViewInject(R.id.idTBNmeaout)
	ToggleButton nmeaToggle;
	@ViewInject(R.id.idSpinnerViewDeviceCMDBaudRate)
	SpinnerView baudRateSpinner;
	@ViewInject(R.id.idLlDeviceCMDConfig)
	LinearLayout configLayout;
	
	/**
	 * Created in init and passed to both device requests; its messages are the only way this
	 * screen learns about their results.
	 */
	private Handler handler = null;
	/**
	 * Shown while a request is in progress; dismissed by the handler or by onDestroy.
	 */
	private LoadingDialog loadingDialog = null;
	/**
	 * Set in init; the rest of the class assumes it is non-null, because init finishes the
	 * activity otherwise.
	 */
	private GNSSService gnssService = null;
	
	
	@Event(R.id.idTBNmeaout)
	private void onClickNMEAOut(View view) {
		// The per-message settings are visible only while output is switched on.
		if (nmeaToggle.isChecked()) {
			configLayout.setVisibility(View.VISIBLE);
		}else{
			configLayout.setVisibility(View.GONE);
		}
	}
	@Event(2131297976)
	private void onBtnSave(View view) {
		// This device type is left out and nothing is sent.
		if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
			return;
		}
		String  cmd = "";
		// With the toggle off no message fields are added, so the command becomes "nmeaout off".
		if (nmeaToggle.isChecked()) {
			// GGA uses the eight-entry list, so position 4 is rate 1, which is sent without a
			// suffix; positions 1 to 3 and 5 to 7 add the rate after a colon, and position 0 adds
			// nothing.
			if (ggaSpinner.getSelectedItemPosition() == 4) {
				cmd += " gga";
			}else if (ggaSpinner.getSelectedItemPosition() == 1) {
				cmd += " gga:0.1";
			}else if (ggaSpinner.getSelectedItemPosition() == 2) {
				cmd += " gga:0.2";
			}else if (ggaSpinner.getSelectedItemPosition() == 3) {
				cmd += " gga:0.5";
			}else if (ggaSpinner.getSelectedItemPosition() == 5) {
				cmd += " gga:2";
			}else if (ggaSpinner.getSelectedItemPosition() == 6) {
				cmd += " gga:5";
			}else if (ggaSpinner.getSelectedItemPosition() == 7) {
				cmd += " gga:10";
			}
			// The other messages use the five-entry list: position 1 is rate 1 with no suffix, 2
			// to 4 add :2, :5 or :10, and 0 leaves the message out.
			if (gsaSpinner.getSelectedItemPosition() == 1) {
				cmd += " gsa";
			}else if (gsaSpinner.getSelectedItemPosition() == 2) {
				cmd += " gsa:2";
			}else if (gsaSpinner.getSelectedItemPosition() == 3) {
				cmd += " gsa:5";
			}else if (gsaSpinner.getSelectedItemPosition() == 4) {
				cmd += " gsa:10";
			}
			if (gsvSpinner.getSelectedItemPosition() == 1) {
				cmd += " gsv";
			}else if (gsvSpinner.getSelectedItemPosition() == 2) {
				cmd += " gsv:2";
			}else if (gsvSpinner.getSelectedItemPosition() == 3) {
				cmd += " gsv:5";
			}else if (gsvSpinner.getSelectedItemPosition() == 4) {
				cmd += " gsv:10";
			}
			if (rmcSpinner.getSelectedItemPosition() == 1) {
				cmd += " rmc";
			}else if (rmcSpinner.getSelectedItemPosition() == 2) {
				cmd += " rmc:2";
			}else if (rmcSpinner.getSelectedItemPosition() == 3) {
				cmd += " rmc:5";
			}else if (rmcSpinner.getSelectedItemPosition() == 4) {
				cmd += " rmc:10";
			}
			if (gstSpinner.getSelectedItemPosition() == 1) {
				cmd += " gst";
			}else if (gstSpinner.getSelectedItemPosition() == 2) {
				cmd += " gst:2";
			}else if (gstSpinner.getSelectedItemPosition() == 3) {
				cmd += " gst:5";
			}else if (gstSpinner.getSelectedItemPosition() == 4) {
				cmd += " gst:10";
			}
			if (vtgSpinner.getSelectedItemPosition() == 1) {
				cmd += " vtg";
			}else if (vtgSpinner.getSelectedItemPosition() == 2) {
				cmd += " vtg:2";
			}else if (vtgSpinner.getSelectedItemPosition() == 3) {
				cmd += " vtg:5";
			}else if (vtgSpinner.getSelectedItemPosition() == 4) {
				cmd += " vtg:10";
			}
			if (zdaSpinner.getSelectedItemPosition() == 1) {
				cmd += " zda";
			}else if (zdaSpinner.getSelectedItemPosition() == 2) {
				cmd += " zda:2";
			}else if (zdaSpinner.getSelectedItemPosition() == 3) {
				cmd += " zda:5";
			}else if (zdaSpinner.getSelectedItemPosition() == 4) {
				cmd += " zda:10";
			}
		}
		// If every spinner is OFF, output is turned off even while the toggle is on.
		if (cmd.isEmpty()) {
			cmd = "nmeaout off";
		}else{
			String[] baudLists = this.getResources().getStringArray(R.array.create_edit_station_baud_rate);
			if (baudRateSpinner.getSelectedItemPosition()>=0) {
				// Each field already starts with a space, so the baud entry b with GGA at position
				// 2 and GSV at position 1 gives "nmeaout on b gga:0.2 gsv".
				cmd = String.format(Locale.ENGLISH, "nmeaout on %s%s", baudLists[baudRateSpinner.getSelectedItemPosition()], cmd);
			}
		}
		loadingDialog = new LoadingDialog(this, R.style.style_transparent_no_title);
		loadingDialog.setMessage(R.string.public_tips_Dialog_loading);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		// The handler will get a message other than 549 in reply, which closes this screen.
		gnssService.GetDevProceduer().SetNMEAOutput(handler, cmd);
	}
	
	private void loadNmeaOutput() {
		// Fills the controls from the device data loaded by the query; called only when the
		// handler gets a successful result for message 549.
		if (gnssService.GetDevice().bHaveNMEAOUT) {
			nmeaToggle.setChecked(true);
			configLayout.setVisibility(View.VISIBLE);
		}else {
			nmeaToggle.setChecked(false);
			configLayout.setVisibility(View.GONE);
		}
		// Exact float comparisons, the reverse of the position table in onBtnSave; any rate not in
		// the table shows as position 0, OFF.
		if (gnssService.GetDevice().bHaveGGAOut == 1.0f) {
			ggaSpinner.setSelection(4);
		}else if (gnssService.GetDevice().bHaveGGAOut == 0.1f) {
			ggaSpinner.setSelection(1);
		}else if (gnssService.GetDevice().bHaveGGAOut == 0.2f) {
			ggaSpinner.setSelection(2);
		}else if (gnssService.GetDevice().bHaveGGAOut == 0.5f) {
			ggaSpinner.setSelection(3);
		}else if (gnssService.GetDevice().bHaveGGAOut == 2.0f) {
			ggaSpinner.setSelection(5);
		}else if (gnssService.GetDevice().bHaveGGAOut == 5.0f) {
			ggaSpinner.setSelection(6);
		}else if (gnssService.GetDevice().bHaveGGAOut == 10.0f) {
			ggaSpinner.setSelection(7);
		}else{
			ggaSpinner.setSelection(0);
		}
		if (gnssService.GetDevice().bHaveGSAOut == 1.0f) {
			gsaSpinner.setSelection(1);
		}else if (gnssService.GetDevice().bHaveGSAOut == 2.0f) {
			gsaSpinner.setSelection(2);
		}else if (gnssService.GetDevice().bHaveGSAOut == 5.0f) {
			gsaSpinner.setSelection(3);
		}else if (gnssService.GetDevice().bHaveGSAOut == 10.0f) {
			gsaSpinner.setSelection(4);
		}else{
			gsaSpinner.setSelection(0);
		}
		if (gnssService.GetDevice().bHaveGSVOut == 1.0f) {
			gsvSpinner.setSelection(1);
		}else if (gnssService.GetDevice().bHaveGSVOut == 2.0f) {
			gsvSpinner.setSelection(2);
		}else if (gnssService.GetDevice().bHaveGSVOut == 5.0f) {
			gsvSpinner.setSelection(3);
		}else if (gnssService.GetDevice().bHaveGSVOut == 10.0f) {
			gsvSpinner.setSelection(4);
		}else{
			gsvSpinner.setSelection(0);
		}
		if (gnssService.GetDevice().bHaveGSTOut == 1.0f) {
			gstSpinner.setSelection(1);
		}else if (gnssService.GetDevice().bHaveGSTOut == 2.0f) {
			gstSpinner.setSelection(2);
		}else if (gnssService.GetDevice().bHaveGSTOut == 5.0f) {
			gstSpinner.setSelection(3);
		}else if (gnssService.GetDevice().bHaveGSTOut == 10.0f) {
			gstSpinner.setSelection(4);
		}else{
			gstSpinner.setSelection(0);
		}
		if (gnssService.GetDevice().bHaveRMCOut == 1.0f) {
			rmcSpinner.setSelection(1);
		}else if (gnssService.GetDevice().bHaveRMCOut == 2.0f) {
			rmcSpinner.setSelection(2);
		}else if (gnssService.GetDevice().bHaveRMCOut == 5.0f) {
			rmcSpinner.setSelection(3);
		}else if (gnssService.GetDevice().bHaveRMCOut == 10.0f) {
			rmcSpinner.setSelection(4);
		}else{
			rmcSpinner.setSelection(0);
		}
		if (gnssService.GetDevice().bHaveVTGOut == 1.0f) {
			vtgSpinner.setSelection(1);
		}else if (gnssService.GetDevice().bHaveVTGOut == 2.0f) {
			vtgSpinner.setSelection(2);
		}else if (gnssService.GetDevice().bHaveVTGOut == 5.0f) {
			vtgSpinner.setSelection(3);
		}else if (gnssService.GetDevice().bHaveVTGOut == 10.0f) {
			vtgSpinner.setSelection(4);
		}else{
			vtgSpinner.setSelection(0);
		}
		if (gnssService.GetDevice().bHaveZDAOut == 1.0f) {
			zdaSpinner.setSelection(1);
		}else if (gnssService.GetDevice().bHaveZDAOut == 2.0f) {
			zdaSpinner.setSelection(2);
		}else if (gnssService.GetDevice().bHaveZDAOut == 5.0f) {
			zdaSpinner.setSelection(3);
		}else if (gnssService.GetDevice().bHaveZDAOut == 10.0f) {
			zdaSpinner.setSelection(4);
		}else{
			zdaSpinner.setSelection(0);
		}

		String[] baudLists = this.getResources().getStringArray(R.array.create_edit_station_baud_rate);
		// Each baud entry is compared with the device baud as text; if none matches, the spinner
		// keeps its current selection.
		for (int i = 0; i < baudLists.length; i++) {
			String baudStr = String.valueOf(gnssService.GetDevice().nmeaserial_baud);
			if (baudStr.equals(baudLists[i])) {
				baudRateSpinner.setSelection(i);
			}
		}
	}

	@Override
	protected void init() {
		getSupportActionBar().setTitle(R.string.Common_CMD_Title);
		// For this device type the screen closes right away with a tip.
		if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
			AndroidUtil.SoundToast(this, R.string.public_tips_only_oscar);
			finish();
			return;
		}
		gnssService = app.getGnssService();
		// A missing or stopped service also closes the screen, since every action here needs the
		// device.
		if (gnssService == null || (!GNSSService.IsServiceStarted())) {
			AndroidUtil.SoundToast(this, R.string.public_tips_only_oscar);
			finish();
			return;
		}
		// spinner datas
		String[] datas = new String[] {
		 		"OFF",
		 		"0.1",
				"0.2",
				"0.5",
				"1",
				"2",
				"5",
				"10"
		};
		ggaSpinner.setDatas(datas);
		gsaSpinner.setDatas(new String[] {
		 		"OFF",
		 		"1",
				"2",
				"5",
				"10"
		});
		gsvSpinner.setDatas(new String[] {
		 		"OFF",
		 		"1",
				"2",
				"5",
				"10"
		});
		gstSpinner.setDatas(new String[] {
		 		"OFF",
		 		"1",
				"2",
				"5",
				"10"
		});
		rmcSpinner.setDatas(new String[] {
		 		"OFF",
		 		"1",
				"2",
				"5",
				"10"
		});
		vtgSpinner.setDatas(new String[] {
		 		"OFF",
		 		"1",
				"2",
				"5",
				"10"
		});
		zdaSpinner.setDatas(new String[] {
		 		"OFF",
		 		"1",
				"2",
				"5",
				"10"
		});
		// Created on the UI thread in init, so its messages are handled on that thread and may
		// touch views.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 549: result of the NMEA output query
				if (msg.what == 549) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					// arg1 of 1 means the query succeeded; otherwise the controls keep their
					// defaults and a toast is shown.
					if (msg.arg1 == 1) {
						loadNmeaOutput();
					}else{
						Toast.makeText(DeviceCMDActivity.this, "Get Device NMEAOUTPUT Failed!", Toast.LENGTH_SHORT).show();
					}
				}else {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					DeviceCMDActivity.this.finish();
				}
			}
		};
		String[] baudRateLists = this.getResources().getStringArray(R.array.create_edit_station_baud_rate);
		// The baud spinner is filled before the query starts, so loadNmeaOutput can select the
		// device's entry by index.
		baudRateSpinner.setDatas(baudRateLists);

		if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType()) {
			return;
		}
		loadingDialog = new LoadingDialog(this, R.style.style_transparent_no_title);
		loadingDialog.setMessage(R.string.public_tips_Dialog_loading);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		// The query result arrives as message 549 on the handler.
		gnssService.GetDevProceduer().GetNMEAOutput(handler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the loading dialog from outliving the activity if it closes before
		// a reply arrives.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
