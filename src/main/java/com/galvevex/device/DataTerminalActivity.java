/*
 * Shows the raw data stream from the GNSS service as a scrolling list and lets the user send text
 * commands to the device. Incoming bytes arrive through OnGpsDataReceived and are added to a
 * shared pending buffer. A task posted to the UI thread takes the complete lines out of that
 * buffer and adds them to the adapter, either as text or as hex. Connection, initialisation and
 * command results arrive as EventBus messages and update the progress or sending dialogs. init
 * must run first, because it creates the adapter and registers the listener that the data callback
 * relies on.
 */
package com.galvevex.device;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.LoadingDialog;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.OnGpsDataReceivedListener;
import com.garrobex.eventbus.EventConNotify;
import com.garrobex.gps.GNSSService;
import com.garrobex.gps.GpsDataLogger;
import com.garrobex.utils.AndroidUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_data_terminal)
public class DataTerminalActivity extends BaseActivity implements OnGpsDataReceivedListener {
	@ViewInject(R.id.idLvDataTerminal)
	ListView terminalList;
	@ViewInject(R.id.idCbDataTerminal16Band)
	CheckBox band16CheckBox;
	@ViewInject(R.id.idCbDataTerminalPause)
	CheckBox pauseCheckBox;
	@ViewInject(R.id.idCbDataTerminalRecord)
	CheckBox recordCheckBox;
	@ViewInject(R.id.idEtDataTerminal)
	EditText cmdEditText;
	@ViewInject(R.id.idTerminalCMDLayout)
	LinearLayout cmdLayout;
	
	/**
	 * Created in init; the data callback and the button handlers all assume it is already
	 * non-null.
	 */
	private ArrayAdapter<String> adapter = null;
	/**
	 * Filled by OnGpsDataReceived and drained on the UI thread; a StringBuffer is synchronized, so
	 * appends and deletes from the two threads do not interleave.
	 */
	private StringBuffer pendingBuffer = new StringBuffer();
	/**
	 * Shown by OnClickSend and dismissed by the default branch of onMSGEvent when the command
	 * result arrives.
	 */
	private LoadingDialog sendingDialog = null;
	public final String tag = DataTerminalActivity.class.getSimpleName();
	
	@Event(R.id.idBtDataTerminalClean)
	private void OnClickClean(View view) {
		// Clearing the list also resets the view, so lines already shown in one format are not
		// mixed with lines in another.
		adapter.clear();
		adapter.setNotifyOnChange(true);
		String content = this.cmdEditText.getEditableText().toString();
		// The trimmed command text is compared with two fixed strings; a match makes the command
		// row visible again after init has hidden it.
		if (content.trim().compareTo("PLACEHOLDER_PASSWORD_1") == 0 || content.trim().compareTo("PLACEHOLDER_PASSWORD_2") == 0) {
			cmdLayout.setVisibility(View.VISIBLE);
		}
	}
	@Event(R.id.idCbDataTerminal16Band)
	private void OnClickHex(View view) {
		// The display format changes with this box, so old entries are dropped instead of being
		// shown next to lines in the other format.
		adapter.clear();
		adapter.setNotifyOnChange(true);
	}
	@SuppressLint("SimpleDateFormat")
	@Event(R.id.idCbDataTerminalRecord)
	private void OnClickLog(View view){
		// Checking the box opens a file-name dialog before logging starts; unchecking it stops the
		// current log.
		final GpsDataLogger logger = GpsDataLogger.CreateInist();
    	if (recordCheckBox.isChecked()) {
	    	LayoutInflater inflater = getLayoutInflater();
	    	View layout = inflater.inflate(R.layout.layout_preference_edit_text, (ViewGroup) findViewById(R.id.idLayoutContent));
	        final EditText fullName = (EditText) layout.findViewById(R.id.idEtContent);
	        // Builds the default name from the current time in the configured zone, for example
	        // LOG20240101120000.txt.
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
	        formatter.setTimeZone(TimeZone.getTimeZone(SystemConfig.creatInist().getZoneTimeStr()));
			fullName.setText("LOG" + formatter.format(new Date()) + ".txt");

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				    .setTitle(R.string.data_terminal_debug_log_name);
    	 	builder.setView(layout);
    		builder.setCancelable(false);
			// No listener is passed here, so the default dismiss-on-click is not installed; the
			// real handler is attached after show(), because getButton returns the button only
			// once the dialog exists.
			builder.setPositiveButton(R.string.public_ok, null);
			builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling un-checks the box, so it does not claim a log is running.
					recordCheckBox.setChecked(false);
				}
			});
			final AlertDialog dialog = builder.show();
    	 	dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = fullName.getText().toString().trim();
					// An empty name returns without dismissing, so the dialog stays open until a
					// name is entered or it is cancelled.
					if (name.isEmpty()) {
						return;
					}
					logger.SetLogFileName(name);
					if (logger.StartLog()) {
						String tips = String.format(
							DataTerminalActivity.this.getString(R.string.data_terminal_tips_start_log_formater), 
							GpsDataLogger.CreateInist().GetLogFileFullPath());
						Toast.makeText(DataTerminalActivity.this.app, tips, Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();
				}
			});
    	}else{
    		// The file name is read before StopLog so that the message names the file that was
    		// just closed.
    		String tips = String.format(this.getString(R.string.data_terminal_tips_stop_log_formater), GpsDataLogger.CreateInist().GetLogFileName());
    		logger.StopLog();
			Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
    	}
	}
	@Event(R.id.idBtDataTerminalSend)
    private void OnClickSend(View view) {
    	// Commands are only sent while the service is running; otherwise a sound toast asks the
    	// user to connect.
    	if (!GNSSService.IsServiceStarted()){
    		AndroidUtil.SoundToast(this, R.string.public_tips_connect_device);
    		return;
    	}

        String cmdStr = cmdEditText.getEditableText().toString();
    	if (cmdStr.trim().isEmpty()) {
			AndroidUtil.SoundToast(this, R.string.data_terminal_tips_cmd_empty);
			return;
		}
        // The untrimmed text is sent; trimming is only used to reject blank input.
        app.getGnssService().GetDevProceduer().SendUICMD(cmdStr);
        sendingDialog = new LoadingDialog(this, R.style.style_transparent_no_title);
        sendingDialog.setMessage(R.string.Common_CMD_SendCMD_ING);
		sendingDialog.setCancelable(false);
		sendingDialog.setCanceledOnTouchOutside(false);
		sendingDialog.show();
    }
	@Event(R.id.idBtDataTerminalCommonCMD)
	private void onCommonCMD(View view) {
		Intent intent = new Intent(this, CommanCMDActivity.class);
		// Request code 1 is matched in onActivityResult to copy the chosen command into the edit
		// box.
		startActivityForResult(intent, 1);
	}

	@Override
	public int OnGpsDataReceived(byte[] bytesData, int size) {
		// A zero or negative size is returned unchanged and nothing is buffered.
		if (size <= 0) {
			return size;
		}
		// In hex mode the bytes are decoded as ISO-8859-1, which maps each byte to exactly one
		// char, so toHexText can recover the original bytes later.
		final String content = band16CheckBox.isChecked()
				? new String(bytesData, 0, size, Charset.forName("ISO-8859-1"))
				: new String(bytesData, 0, size);
		pendingBuffer.append(content);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Once more than 200 lines are shown, the list is cleared before new lines are
				// added, which keeps its size bounded.
				if (adapter.getCount() > 200) {
					adapter.clear();
					adapter.setNotifyOnChange(true);
				}
				
				if (pendingBuffer.length() <= 0) {
					return;
				}
				
				// only complete lines are shown; the rest waits for more data
				int index =pendingBuffer.lastIndexOf("\n");
				// Nothing is taken while no newline is present. A buffer whose only newline is at
				// position 0 also waits for more data.
				if (index <= 0) {
					return;
				}
				// For a buffer holding "A\nB\nC", index is 3 and size is 4, so "A\nB\n" is taken
				// and "C" stays in the buffer.
				int size = index + 1;
				String strLines = pendingBuffer.substring(0, size);
				pendingBuffer.delete(0, size);
				// The complete lines have already been removed, so while paused they are dropped
				// rather than kept for later.
				if (pauseCheckBox == null || pauseCheckBox.isChecked()) {
					return;
				}
				List<String> listLastest = Arrays.asList(strLines.split("\n"));
				if (band16CheckBox.isChecked()) {
					List<String> listHex = new ArrayList<String>();
					for (String string : listLastest) {
						// split removes the newlines, so one is added back before each line is
						// converted, and a 0A byte ends every hex row.
						string += "\n";
						listHex.add(toHexText(string));
					}
					adapter.addAll(listHex);
				}else{
					adapter.addAll(listLastest);
				}
				adapter.setNotifyOnChange(true);
				if (adapter.getCount() > 0) {
					// Scrolls to the newest line.
					terminalList.setSelection(adapter.getCount() - 1);
				}
			}
		});
		return size;
	}

	@Override
	protected void init() {
		getSupportActionBar().setTitle(R.string.title_activity_data_terminal_text);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		terminalList.setAdapter(adapter);
		// The box is set from the logger's state, so it shows a log that is still running from an
		// earlier visit.
		recordCheckBox.setChecked(GpsDataLogger.CreateInist().IsLogging());
		
		// The command row is hidden for this device type; OnClickClean can show it again.
		if (DataSourceConfig.creatInist().getDeviceType() == DeviceType.NEORTK2) {
			cmdLayout.setVisibility(View.GONE);
		}
		
		GNSSService service = app.getGnssService();
		if (service != null) {
			// This activity is registered as the receiver for raw data; onDestroy clears it again.
			service.SetOnGpsDataReceivedListener(this);
		}
		
		// Checking first avoids registering twice if init runs more than once.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent, such as after pressing back in the command list, leaves the edit box
		// unchanged.
		if (requestCode == 1) {
			if (data == null) {
				return;
			}
			String inputCodeStr = data.getStringExtra("CMD");
			this.cmdEditText.setText(inputCodeStr);
		}
	}
	@Override
	protected void onDestroy() {
		// Unregistering both the bus and the data listener stops callbacks from reaching an
		// activity that has been destroyed.
		EventBus.getDefault().unregister(this);
		
		GNSSService service = app.getGnssService();
		if (service != null) {
			service.SetOnGpsDataReceivedListener(null);
		}
		super.onDestroy();
	}
	@Override
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onMSGEvent(EventConNotify event) {
		Log.d(tag, "DataTerminal MSG ID: 0x" +
				Integer.toHexString(event.GetID()) + ", Flag: " + event.GetArg() + "+++++");
		switch (event.GetID()) {
		// On failure in cases 1 to 3 the dialog is dropped and the service is stopped; case 4 only
		// reports its failure.
		case 1:
			if (event.GetArg() == 1) {
				if (progressDialog != null) {
					progressDialog.updateProgress(getString(R.string.data_source_data_DevInit), 2);
				}
			}else{
				if (progressDialog != null) {
					progressDialog.dismissProgress();
					progressDialog = null;
				}
				stopGnssService();
				Toast.makeText(getApplicationContext(), R.string.data_source_data_Dev_GetInfo_Failed, Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			// connect to device
			if (event.GetArg() == 1) {
				if (progressDialog != null) {
					progressDialog.updateProgress(getString(R.string.data_source_data_Dev_GetInfo), 1);
				}
			}else {
				if (progressDialog != null) {
					progressDialog.dismissProgress();
					progressDialog = null;
				}
				stopGnssService();
				Toast.makeText(this, R.string.data_source_data_Link_Failed, Toast.LENGTH_SHORT).show();
			}
			break;
        case 3:
			// device initialized
        	if (progressDialog != null) {
				progressDialog.dismissProgress();
				progressDialog = null;
			}
        	if (event.GetArg() == 1) {
                Toast.makeText(this, R.string.data_source_data_DevInit_OK, Toast.LENGTH_SHORT).show();
        	}else{
        		stopGnssService();
        		Toast.makeText(this, R.string.data_source_data_DevInit_Failed, Toast.LENGTH_SHORT).show();
        	}
        	break;
        case 4:
        	 // device bonded
        	if (progressDialog != null) {
				progressDialog.updateProgress(getString(R.string.data_source_data_btbind_OK), 0);
			}
        	if (event.GetArg() != 1) {
        		if (progressDialog != null) {
					progressDialog.dismissProgress();
					progressDialog = null;
				}
        		Toast.makeText(this, R.string.data_source_data_btbind_NG, Toast.LENGTH_SHORT).show();
			}
        	break;
		default:
			// Any ID other than 1 to 4 is treated as the result of a command sent by OnClickSend.
			if (sendingDialog != null) {
        		sendingDialog.dismiss();
        		sendingDialog = null;
        	}
			if (event.GetArg() == 1) {
        		Toast.makeText(this, R.string.Common_CMD_SendCMD_OK, Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(this, R.string.Common_CMD_SendCMD_FAILED, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Turns each byte into two upper-case hex digits followed by a space, for example "A\r\n"
	 * becomes "41 0D 0A".
	 */
	private String toHexText(String input) {
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = input.getBytes(Charset.forName("ISO-8859-1"));
 
        for (int i = 0; i < bs.length; i++) {
            // Masking with 0xF0 happens on an int, so a negative byte such as 0xC3 still gives
            // index 12 and then 3, not a negative index.
            sb.append(chars[(bs[i] & 0xF0) >> 4]);
            sb.append(chars[bs[i] & 0x0F]);
            sb.append(' ');
        }

        // trim removes only the trailing separator.
        return sb.toString().trim();
	}
}
