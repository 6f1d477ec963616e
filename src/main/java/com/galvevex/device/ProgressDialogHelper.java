/*
 * Shows a non-cancellable horizontal progress dialog as soon as it is constructed, lets callers
 * move its bar and replace its text, and closes it on dismissProgress. Text changes travel through
 * a Handler, so they are applied on the thread that created the helper, while the bar value is set
 * directly. The Cancel button either passes straight to the caller's listener, when the context is
 * a TBDActivity, or first asks for confirmation and reopens the progress dialog if the user backs
 * out.
 */
package com.galvevex.device;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.os.Message;

import com.galvevex.tbd.R;
import com.galvevex.tbd.TBDActivity;

public class ProgressDialogHelper {
    private ProgressDialog progressDialog = null;
    /**
     * Created with no looper argument, so this handler runs on the thread that built the helper;
     * message code 17185 carries the new text in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 17185) {
                // The dialog may already have been dismissed and cleared by the time a queued text
                // update arrives.
                if (progressDialog != null)
                    progressDialog.setMessage((String) msg.obj);
            }
        }
    };

    /**
     * The dialog is already on screen when the constructor returns, so callers never call show;
     * max is the bar's upper bound.
     */
    public ProgressDialogHelper(Context context, String message, int max,
                                OnClickListener listener) {
        // Kept as a final local so the anonymous button listener can check the context's type when
        // it is pressed.
        final Object host = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.public_tips));
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(max);
        // Back key and outside touches cannot close it, so it closes only through the Cancel
        // button or dismissProgress.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
                context.getString(R.string.public_tips_Dialog_Cancel),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A TBDActivity host cancels at once, and the caller's listener receives
                        // which = -1 instead of the real button value.
                        if (host instanceof TBDActivity) {
                            listener.onClick(dialog, -1);
                        } else {
                            // Pressing a dialog button closes the progress dialog, so the
                            // confirmation's OK hands the decision to the caller's listener and
                            // its Cancel shows the progress dialog again.
                            AlertDialog.Builder builder = new AlertDialog.Builder(progressDialog.getContext());
                            builder.setTitle(R.string.public_tips);
                            builder.setMessage(R.string.public_connect_cancel_tips);
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.public_ok, listener);
                            builder.setNegativeButton(R.string.public_tips_Dialog_Cancel,
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            if (progressDialog != null)
                                                progressDialog.show();

                                        }
                                    });
                            builder.show();
                        }
                    }
                });

        progressDialog.show();
    }

    /**
     * The text goes through the handler while the bar is set directly; both steps become no-ops
     * once dismissProgress has cleared the dialog.
     */
    public void updateProgress(String message, int progress) {
        if (handler != null) {
            Message msg = handler.obtainMessage(17185);
            msg.obj = message;
            handler.sendMessage(msg);
        }
        if (progressDialog != null)
            progressDialog.setProgress(progress);
    }

    /**
     * Calling it again does nothing, and later updates are ignored because the field is set to
     * null.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
