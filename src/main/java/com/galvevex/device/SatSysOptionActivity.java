/*
 * Lets the user choose which satellite systems the connected receiver tracks: GPS, GLONASS, BDS,
 * and for some receivers Galileo and QZSS. init accepts only DAVID and NEORTK2 receivers, shows a
 * loading dialog and asks the device for its current settings. The shared handler then treats a
 * message with what 564 as that reply and refreshes the check boxes. On save, onBtnSave builds
 * command text in the receiver's own syntax and sendData passes it to SetSatSys. The handler
 * treats any other message as the end of the save, so it closes the loading dialog and the screen.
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

@ContentView(R.layout.layout_activity_satsys)
public class SatSysOptionActivity extends BaseActivity {
	@ViewInject(R.id.cbGPS)
	CheckBox gpsCheckBox;
	
	@ViewInject(R.id.cbGLO)
	CheckBox gloCheckBox;
	
	@ViewInject(R.id.cbBDS)
	CheckBox bdsCheckBox;
	
	@ViewInject(R.id.cbGAL)
	CheckBox galCheckBox;
	
	@ViewInject(R.id.cbQZSS)
	CheckBox qzssCheckBox;
	
	/**
	 * Created in init and given to both the settings query and the save request, so the replies to
	 * both arrive in one handleMessage.
	 */
	private Handler handler = null;
	/**
	 * At most one loading dialog is held at a time; the handler and onDestroy dismiss it and clear
	 * it.
	 */
	private LoadingDialog loadingDialog = null;
	private GNSSService gnssService = null;
	
	/**
	 * Copies the device's flags as they stand when the query reply arrives.
	 */
	private void updateCheckBoxes()
	{
		gpsCheckBox.setChecked(gnssService.GetDevice().bHaveGPS);
		gloCheckBox.setChecked(gnssService.GetDevice().bHaveGlo);
		bdsCheckBox.setChecked(gnssService.GetDevice().bHaveBds);
		galCheckBox.setChecked(gnssService.GetDevice().bHaveGal);
		qzssCheckBox.setChecked(gnssService.GetDevice().bHaveQZSS);
	}
	
	// Closes the screen when there is nothing to send, otherwise sends the commands to the receiver
	private void sendData(String strCmd)
	{
		// An empty command means nothing changed, which can happen only for NEORTK2 when no box
		// differs from the device, so the screen closes without contacting the receiver.
		if (strCmd.isEmpty())
		{
			finish();
		}
		else
		{
			loadingDialog = new LoadingDialog(this, R.style.style_transparent_no_title);
			loadingDialog.setMessage(R.string.public_tips_Dialog_loading);
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
			// No finish here: the handler closes the dialog and the screen when a reply with a
			// code other than 564 arrives.
			gnssService.GetDevProceduer().SetSatSys(handler, strCmd);
		}
	}
	
	@Event(R.id.fab)
	private void onBtnSave(View v)
	{
		// For simulated or NMEA sources, save sends nothing and leaves the screen open.
		if ((DeviceType.SIMULATE == DataSourceConfig.creatInist().getDeviceType()) || (DeviceType.NMEA == DataSourceConfig.creatInist().getDeviceType()))
		{
			// Nothing to configure for simulated or NMEA data
		}
		else if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType())
		{
			// DAVID receives the full state of every system, AUTO when checked and IDLE when not,
			// each line ending in CRLF, so the command is never empty. Example: GPS checked,
			// GLONASS unchecked, BDS checked and flag 0 give "ASSIGNALL GPS AUTO", "ASSIGNALL
			// GLONASS IDLE", "ASSIGNALL BDS AUTO".
			String strCmd = "";
			if (gpsCheckBox.isChecked())
				strCmd += "ASSIGNALL GPS AUTO\r\n";
			else
				strCmd += "ASSIGNALL GPS IDLE\r\n";
			if (gloCheckBox.isChecked())
				strCmd += "ASSIGNALL GLONASS AUTO\r\n";
			else
				strCmd += "ASSIGNALL GLONASS IDLE\r\n";
			if (bdsCheckBox.isChecked())
				strCmd += "ASSIGNALL BDS AUTO\r\n";
			else
				strCmd += "ASSIGNALL BDS IDLE\r\n";
			// Galileo and QZSS lines are added only when the flag is 1; init hides those two boxes
			// when it is 0.
			if (1 == app.getGnssService().GetDevice().iParserFlag)
			{
				if (galCheckBox.isChecked())
					strCmd += "ASSIGNALL Galileo AUTO\r\n";
				else
					strCmd += "ASSIGNALL Galileo IDLE\r\n";
				if (qzssCheckBox.isChecked())
					strCmd += "ASSIGNALL QZSS AUTO\r\n";
				else
					strCmd += "ASSIGNALL QZSS IDLE\r\n";
			}
			sendData(strCmd);
		}
		else if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType())
		{
			// NEORTK2 sends only the differences from the device's current flags, gathering newly
			// checked systems into one list and newly unchecked ones into another.
			String strCmd = "";
			String strEnableSats = "";
			String strDisableSats = "";
			if (gnssService.GetDevice().bHaveGPS != gpsCheckBox.isChecked())
			{
				if (gpsCheckBox.isChecked())
					strEnableSats += " gps";
				else
					strDisableSats += " gps";
			}
			if (gnssService.GetDevice().bHaveGlo != gloCheckBox.isChecked())
			{
				if (gloCheckBox.isChecked())
					strEnableSats += " glo";
				else
					strDisableSats += " glo";
			}
			if (gnssService.GetDevice().bHaveBds != bdsCheckBox.isChecked())
			{
				if (bdsCheckBox.isChecked())
					strEnableSats += " bds";
				else
					strDisableSats += " bds";
			}
			if (gnssService.GetDevice().bHaveGal != galCheckBox.isChecked())
			{
				if (galCheckBox.isChecked())
					strEnableSats += " gal";
				else
					strDisableSats += " gal";
			}
			if (gnssService.GetDevice().bHaveQZSS != qzssCheckBox.isChecked())
			{
				if (qzssCheckBox.isChecked())
					strEnableSats += " qzss";
				else
					strDisableSats += " qzss";
			}
			// Enabling uses "mask … off" and disabling uses "mask … on". Example: GPS newly
			// checked and BDS newly unchecked give "mask  gps off\r\nmask  bds on\r\n", with a
			// double space because each name carries its own leading space.
			if (false == strEnableSats.isEmpty())
				strCmd = "mask " + strEnableSats + " off\r\n";
			if (false == strDisableSats.isEmpty())
				strCmd += "mask " + strDisableSats + " on\r\n";
			sendData(strCmd);
		}
		else
		{
			// Any other receiver type closes without saving.
			finish();
		}
	}
	
	@Override
	protected void init() {
		getSupportActionBar().setTitle(R.string.sat_sys_option);
		// Only DAVID and NEORTK2 are configurable here; every other type shows a not-connected
		// toast and closes before anything else is set up.
		if ((DeviceType.DAVID != DataSourceConfig.creatInist().getDeviceType()) && (DeviceType.NEORTK2 != DataSourceConfig.creatInist().getDeviceType()))
		{
			AndroidUtil.SoundToast(this, R.string.public_tips_not_connect);
			finish();
			return;
		}
		
		gnssService = app.getGnssService();
		// Everything below depends on gnssService being non-null with its service running.
		if ((null == gnssService) || (false == GNSSService.IsServiceStarted()))
		{
			AndroidUtil.SoundToast(this, R.string.public_tips_not_connect);
			finish();
			return;
		}
		
		// What 564 is the settings reply: arg1 of 1 refreshes the boxes, any other value shows a
		// failure toast, and the screen stays open either way. Every other code ends the screen.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (564 == msg.what)
				{
					if (null != loadingDialog)
					{
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					if (1 == msg.arg1)
						updateCheckBoxes();
					else
						Toast.makeText(SatSysOptionActivity.this, "Get Sat System Option Failed!", Toast.LENGTH_SHORT).show();
				}
				else
				{
					if (null != loadingDialog)
					{
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					finish();
				}
			}
		};

		// The blocking dialog is shown before the query, so the boxes cannot be edited until the
		// reply arrives.
		loadingDialog = new LoadingDialog(this, R.style.style_transparent_no_title);
		loadingDialog.setMessage(R.string.public_tips_Dialog_loading);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		
		if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType())
		{
			// A flag of 0 hides Galileo and QZSS; the same flag is passed to the query.
			if (0 == app.getGnssService().GetDevice().iParserFlag)
			{
				galCheckBox.setVisibility(View.GONE);
				qzssCheckBox.setVisibility(View.GONE);
			}
			gnssService.GetDevProceduer().GetSatSysOutput(handler, app.getGnssService().GetDevice().iParserFlag);
		}
		else
			gnssService.GetDevProceduer().GetSatSysOutput(handler, 0);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Dismisses a loading dialog that is still showing when the screen is destroyed while a
		// request is pending.
		if (null != loadingDialog)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
