/*
 * Collects optional line-query criteria, each enabled by its own check box: a line name, a start
 * point, a stop point and a length range. The checked criteria are packed into a Bundle and passed
 * as "BUNDLE" to a line list screen chosen by the "FROMLOFT" extra. The edit fields start
 * disabled, and onCheckedChanged enables each one along with its box. When a list screen started
 * for a result returns RESULT_OK, its "SELECT_LINE" value is passed back to this screen's caller
 * and this screen closes.
 */
package com.galvevex.project;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.garrobex.utils.AndroidUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_query_polyline_manage)
public class QueryLineManageActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.idCbQueryPolylineManageName)
    CheckBox nameCheckBox;
    @ViewInject(R.id.idEtQueryPolylineManageName)
    EditText nameEdit;
    @ViewInject(R.id.idCbQueryPolylineManageStartPoint)
    CheckBox startPointCheckBox;
    @ViewInject(R.id.idEtQueryPolylineManageStartPoint)
    EditText startPointEdit;
    @ViewInject(R.id.idCbQueryPolylineManageStopPoint)
    CheckBox stopPointCheckBox;
    @ViewInject(R.id.idEtQueryPolylineManageStopPoint)
    EditText stopPointEdit;
    @ViewInject(R.id.idCbQueryPolylineManageLength)
    CheckBox lengthCheckBox;
    @ViewInject(R.id.idEtQueryPolylineManageStartLength)
    EditText startLengthEdit;
    @ViewInject(R.id.idEtQueryPolylineManageStopLength)
    EditText stopLengthEdit;

    /**
     * Read from "FROMLOFT" and 0 when absent. The values 255 and 1 open SurveyLineActivity, 0
     * opens ConnectLineActivity, and any other value opens LineDatabaseManageActivity.
     */
    private int fromSource = 0;

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_polyline_manage_query_text);

        Intent intent = getIntent();
        if (intent != null) {
            fromSource = intent.getIntExtra("FROMLOFT", 0);
        }
        // The fields start disabled. The listeners registered below enable each field when its box
        // is checked.
        nameEdit.setEnabled(false);
        startPointEdit.setEnabled(false);
        stopPointEdit.setEnabled(false);
        startLengthEdit.setEnabled(false);
        stopLengthEdit.setEnabled(false);

        nameCheckBox.setOnCheckedChangeListener(this);
        startPointCheckBox.setOnCheckedChangeListener(this);
        stopPointCheckBox.setOnCheckedChangeListener(this);
        lengthCheckBox.setOnCheckedChangeListener(this);
    }

    @Event(R.id.idBtQueryPolylineOk)
    private void onClickOk(View view) {

        Bundle bundle = new Bundle();
        // A checked criterion with empty text shows a toast and stops, so no screen is started.
        // Unchecked criteria are left out, so the receiver sees no key for them.
        if (nameCheckBox.isChecked()) {
            String pointName = nameEdit.getText().toString();
            if (TextUtils.isEmpty(pointName)) {
                AndroidUtil.SoundToast(QueryLineManageActivity.this,
                        R.string.public_tips_line_name_empty);
                return;
            } else {
                bundle.putString("LINE_NAME", pointName);
            }
        }

        if (startPointCheckBox.isChecked()) {
            String startPointName = startPointEdit.getText().toString();
            if (TextUtils.isEmpty(startPointName)) {
                AndroidUtil.SoundToast(QueryLineManageActivity.this,
                        R.string.polyline_database_manage_tips_start_point_name_empty);
                return;
            } else {
                bundle.putString("START_POINT", startPointName);
            }
        }

        if (stopPointCheckBox.isChecked()) {
            String stopPointName = stopPointEdit.getText().toString();
            if (TextUtils.isEmpty(stopPointName)) {
                AndroidUtil.SoundToast(QueryLineManageActivity.this,
                        R.string.polyline_database_manage_tips_stop_point_name_empty);
                return;
            } else {
                bundle.putString("STOP_POINT", stopPointName);
            }
        }

        if (lengthCheckBox.isChecked()) {
            Double startLength;
            Double stopLength;
            // An empty or non-numeric value in either field throws NumberFormatException and ends
            // with the invalid-input toast.
            try {
                startLength = Double.valueOf(startLengthEdit.getText().toString());
                stopLength = Double.valueOf(stopLengthEdit.getText().toString());
            } catch (NumberFormatException e) {
                AndroidUtil.SoundToast(QueryLineManageActivity.this,
                        R.string.check_input_invalid);
                return;
            }

            // Equal bounds pass. For example, 10 to 10 is accepted, while 20 to 10 is rejected
            // with a toast.
            if (startLength > stopLength) {
                AndroidUtil.SoundToast(QueryLineManageActivity.this,
                        R.string.polyline_database_manage_tips_start_less_stop_length);
                return;
            } else {

                bundle.putDouble("START_LENGTH", startLength);
                bundle.putDouble("STOP_LENGTH", stopLength);
            }
        }

        if (fromSource == 255
                || fromSource == 1) {

            Intent intent = new Intent(this, SurveyLineActivity.class);
            intent.putExtra("BUNDLE", bundle);
            // Only source 255 also asks SurveyLineActivity to return a selected line.
            if (fromSource == 255) {
                intent.putExtra("SELECT_LINE", true);
            }
            startActivityForResult(intent, 0);
        } else if (fromSource == 0) {
            Intent intent = new Intent(this, ConnectLineActivity.class);
            intent.putExtra("BUNDLE", bundle);
            // Forwards this screen's own "SELECT_POINT" extra, which is null if the caller did not
            // supply one.
            intent.putExtra("SELECT_POINT", getIntent().getStringExtra("SELECT_POINT"));
            startActivityForResult(intent, 0);
        }else{
            // Started without a result, so nothing from this branch reaches onActivityResult.
            Intent intent = new Intent(this, LineDatabaseManageActivity.class);
            intent.putExtra("FROMLOFT", fromSource);
            intent.putExtra("BUNDLE", bundle);
            startActivity(intent);
        }



    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code with RESULT_OK relays the "SELECT_LINE" string, even if it is null, and
        // closes this screen.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String selLineId = data.getStringExtra("SELECT_LINE");
            Intent intent = new Intent();
            intent.putExtra("SELECT_LINE", selLineId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch uses the view id to pick which edit fields follow the check box that changed.
        switch (buttonView.getId()) {
        case R.id.idCbQueryPolylineManageName:
            if (isChecked) {
                nameEdit.setEnabled(true);
            } else {
                nameEdit.setEnabled(false);
            }
            break;
        case R.id.idCbQueryPolylineManageStartPoint:
            if (isChecked) {
                startPointEdit.setEnabled(true);
            } else {
                startPointEdit.setEnabled(false);
            }
            break;
        case R.id.idCbQueryPolylineManageStopPoint:
            if (isChecked) {
                stopPointEdit.setEnabled(true);
            } else {
                stopPointEdit.setEnabled(false);
            }
            break;
        // The length box controls both bound fields together.
        case R.id.idCbQueryPolylineManageLength:
            if (isChecked) {
                startLengthEdit.setEnabled(true);
                stopLengthEdit.setEnabled(true);

            } else {
                startLengthEdit.setEnabled(false);
                stopLengthEdit.setEnabled(false);
            }
            break;

        default:
            break;
        }

    }
}
