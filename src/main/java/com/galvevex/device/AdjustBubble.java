/*
 * Lets the user calibrate or reset the device's tilt bubble and shows the live tip state in a
 * bubble view. onCreate builds the handler that receives the 544 and 545 replies, each closing the
 * loading dialog and toasting success when arg1 is 1. A button click sends its request through the
 * GNSS service's device procedure with that handler, then shows a non-cancelable dialog. While the
 * activity is registered on the EventBus, each EventHighFixedTimeRefresh redraws the bubble on the
 * main thread from the device's tip status and X, Y, Z values.
 */
package com.galvevex.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.LoadingDialog;
import com.galvevex.view.TipCircleImageView;
import com.garrobex.eventbus.EventHighFixedTimeRefresh;
import com.garrobex.gps.GNSSService;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_ajustbubble)
public class AdjustBubble extends BaseActivity {
	@ViewInject(R.id.idCircleTip)
	TipCircleImageView bubbleView;
	private Handler handler = null;
	private LoadingDialog loadingDialog = null;

	@Event(value = { R.id.idBtAdjust, R.id.idBtReset })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.idBtAdjust:
			// With no service the click does nothing: no request is sent and no dialog is shown.
			if (app.getGnssService() != null) {
				app.getGnssService().GetDevProceduer().AdjustBubble(handler);
				loadingDialog = new LoadingDialog(this, R.style.style_transparent_no_title);
				loadingDialog.setMessage(R.string.public_tips_Dialog_loading);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.show();
			}
			break;
		case R.id.idBtReset:
			if (app.getGnssService() != null) {
				app.getGnssService().GetDevProceduer().ResetBubble(handler);
				loadingDialog = new LoadingDialog(this, R.style.style_transparent_no_title);
				loadingDialog.setMessage(R.string.public_tips_Dialog_loading);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.show();
			}
			break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void OnEventHighFixedTimeRefresh(EventHighFixedTimeRefresh event) {
		final GNSSService service = app.getGnssService();
		// Events that arrive before the service has started are ignored, so the bubble keeps its
		// last drawn state.
		if (GNSSService.IsServiceStarted()) {
			bubbleView.setDragState(service.GetDevice().tipStatus, service.GetDevice().tipX, service.GetDevice().tipY, service.GetDevice().tipZ);
			bubbleView.postInvalidate();
		}
	}

	@Override
	protected void init() {
		getSupportActionBar().setTitle(R.string.title_activity_AjustBubble_Hint);
		// The isRegistered check stops EventBus from throwing when init runs again for the same
		// instance.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this page is open; onDestroy turns it back off.
		app.keepScreenOn = true;
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// bubble calibrate / reset results
				case 544:
				case 545:
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					if (msg.arg1 == 1) {
						Toast.makeText(AdjustBubble.this, R.string.succeed, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AdjustBubble.this, R.string.failed, Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops refresh events from reaching the destroyed activity's views.
		EventBus.getDefault().unregister(this);
		app.keepScreenOn = false;
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
