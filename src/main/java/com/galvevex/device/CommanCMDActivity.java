/*
 * Builds a device command string from the checked message boxes and returns it to the calling
 * activity under the extra "CMD", then closes. Each checked box adds one "log <sentence> ontime 1"
 * entry, always in the fixed order of the checks in onBtnSave, so screen order does not matter.
 */
package com.galvevex.device;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/** 
 * @ClassName: CommanCMDActivity 
 * @Description: 发送常用命令
 */
@ContentView(R.layout.layout_activity_commandcmd)
public class CommanCMDActivity extends BaseActivity{
	//当前的GGA的相应消息是否选中
	@ViewInject(R.id.cbGGA)
	CheckBox ggaCheckBox;
	@ViewInject(R.id.cbRMC)
	CheckBox rmcCheckBox;
	@ViewInject(R.id.cbZDA)
	CheckBox zdaCheckBox;
	@ViewInject(R.id.cbGST)
	CheckBox gstCheckBox;
	@ViewInject(R.id.cbGSA)
	CheckBox gsaCheckBox;
	@ViewInject(R.id.cbGSV)
	CheckBox gsvCheckBox;
	@ViewInject(R.id.cbVTG)
	CheckBox vtgCheckBox;
	@ViewInject(R.id.cbHDT)
	CheckBox hdtCheckBox;
	@ViewInject(R.id.cbNTR)
	CheckBox ntrCheckBox;
	
	@Override
	protected void init() {
		getSupportActionBar().setTitle(R.string.Common_CMD_Title);
	}

	/** 
	* @Title: onBtnSave 
	* @Description: 保存
	*/
	@Event(R.id.btnSave)
	private void onBtnSave(View v) {
		
		// Starts empty, so with nothing checked the caller gets "". Example: GGA and RMC checked
		// give "log gpgga ontime 1;log gprmc ontime 1;". GST is appended after GSV, unlike the
		// field order. The NTR entry has no trailing ';', so the string ends with ';' unless NTR
		// is checked.
		String cmd = "";
		if(ggaCheckBox.isChecked())
			cmd += "log gpgga ontime 1;";
		if(rmcCheckBox.isChecked())
			cmd += "log gprmc ontime 1;";
		if(zdaCheckBox.isChecked())
			cmd += "log gpzda ontime 1;";
		if(gsaCheckBox.isChecked())
			cmd += "log gpgsa ontime 1;";
		if(gsvCheckBox.isChecked())
			cmd += "log gpgsv ontime 1;";
		if(gstCheckBox.isChecked())
			cmd += "log gpgst ontime 1;";
		if(vtgCheckBox.isChecked())
			cmd += "log gpvtg ontime 1;";
		if(hdtCheckBox.isChecked())
			cmd += "log gphdt ontime 1;";
		if(ntrCheckBox.isChecked())
			cmd += "log gpntr ontime 1";
		
		Intent data = new Intent();
		data.putExtra("CMD", cmd);
        // The result code is the literal 1, not RESULT_OK, so the caller must compare against 1.
        setResult(1, data);
        finish();
	}
	
}
