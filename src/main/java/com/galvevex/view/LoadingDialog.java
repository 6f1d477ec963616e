/*
 * Dialog showing a message in the text view from its layout. The constructor inflates the layout
 * and looks up that view, so both setMessage forms can set it at any time afterwards. setTipText
 * is the same as setMessage with a string resource.
 */
package com.galvevex.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.galvevex.tbd.R;

/**
 * Wait dialog: a spinning progress bar with a message, shown while a job runs.
 */
public class LoadingDialog extends Dialog {

    private TextView tvMessage;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.layout_dialog_loading);
        tvMessage = (TextView) findViewById(R.id.idTvLoadingMessage);
    }

    public void setMessage(int resId) {
        tvMessage.setText(resId);
    }

    public void setMessage(CharSequence message) {
        tvMessage.setText(message);
    }

    public void setTipText(int resId) {
        setMessage(resId);
    }
}
