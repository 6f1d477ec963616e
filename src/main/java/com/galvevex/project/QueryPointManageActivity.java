/*
 * Builds a point-database query form and hands the query to a list screen. The user picks a
 * database (survey, control or loft) and ticks filter criteria; ticking a box enables its input.
 * On OK, each ticked criterion is checked, and any empty one stops the query with a toast. The
 * valid ones go into a Bundle, and the activity for the chosen database is started with it. That
 * screen's selection result is passed back to this activity's caller. The database spinner shows
 * or hides the point-type row, and the point-type spinner shows or hides the base-name row; both
 * visibilities decide which criteria count.
 */
package com.galvevex.project;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.SpinnerView;
import com.garrobex.constants.PointType;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.TimeUtilities;

import java.util.Calendar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_query_point_manage)
public class QueryPointManageActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

	// 点库类型
	@ViewInject(R.id.idSpinnerViewQueryPointManagePointDB)
	SpinnerView spinnerPointDb;
	// 点类型容器
	@ViewInject(R.id.idLlQueryPointManagePointType)
	LinearLayout pointTypeLayout;
	// 点类型
	@ViewInject(R.id.idCbQueryPointManagePointType)
	CheckBox pointTypeCheck;
	@ViewInject(R.id.idSpinnerViewQueryPointManagePointType)
	SpinnerView pointTypeSpinner;
	// 点名
	@ViewInject(R.id.idCbQueryPointManagePointName)
	CheckBox pointNameCheck;
	@ViewInject(R.id.idEtQueryPointManagePointName)
	EditText pointNameEdit;
	// 编码
	@ViewInject(R.id.idCbQueryPointManageEncodeNumber)
	CheckBox encodeNumberCheck;
	@ViewInject(R.id.idEtQueryPointManageEncodeNumber)
	EditText encodeNumberEdit;
	// 用户自定义库类型
	@ViewInject(R.id.idLlQueryPointManageBaseName)
	LinearLayout baseNameLayout;
	@ViewInject(R.id.idCbQueryPointManageBaseName)
	CheckBox baseNameCheck;
	@ViewInject(R.id.idEtQueryPointManageBaseName)
	EditText baseNameEdit;
	// 日期
	@ViewInject(R.id.idCbQueryPointManageDate)
	CheckBox dateCheck;
	@ViewInject(R.id.idEtQueryPointManageStartDate)
	EditText startDateEdit;
	@ViewInject(R.id.idEtQueryPointManageStopDate)
	EditText stopDateEdit;
	@ViewInject(R.id.idIvQueryPointManageStartDate)
	ImageView startDateButton;
	@ViewInject(R.id.idIvQueryPointManageStopDate)
	ImageView stopDateButton;

	/**
	 * Read from the FROMLOFT extra in init. A value of 255 locks the database to loft points and
	 * hides the point-type row, and onClickOk then launches with request code 0 instead of 1003.
	 */
	private int fromLoft = 0;
	/**
	 * Taken from the SELECT_POINT extra in init and passed to the launched list activity only when
	 * it is non-empty.
	 */
	private String selectedPoint = null;

	/**
	 * 初始化Spinner
	 */
	private void initSpinners() {

		String[] types = getResources().getStringArray(
				R.array.point_databases_type);
		spinnerPointDb.setDatas(types);
		// This activity listens to both spinners, and onItemSelected tells them apart by the
		// parent's view id.
		spinnerPointDb.setOnItemSelectedListener(this);
		pointTypeSpinner.setOnItemSelectedListener(this);
	}

	/**
	 * 全选
	 */
	@Event(R.id.idBtnQueryPointManageAll)
	private void onClickCheckAll(View view) {
		// The point-type and base-name boxes are ticked only when their rows are visible; the
		// other boxes are ticked unconditionally.
		if (pointTypeLayout.getVisibility() == View.VISIBLE) {
			pointTypeCheck.setChecked(true);
		}
		pointNameCheck.setChecked(true);
		encodeNumberCheck.setChecked(true);
		if (baseNameLayout.getVisibility() == View.VISIBLE) {
			baseNameCheck.setChecked(true);
		}
		dateCheck.setChecked(true);
	}

	/**
	 * 反选
	 */
	@Event(R.id.idBtnQueryPointManageInverse)
	private void onClickInverse(View view) {

		if (pointTypeCheck.isChecked()) {
			pointTypeCheck.setChecked(false);
		} else {
			pointTypeCheck.setChecked(true);
		}

		if (pointNameCheck.isChecked()) {
			pointNameCheck.setChecked(false);
		} else {
			pointNameCheck.setChecked(true);
		}

		if (encodeNumberCheck.isChecked()) {
			encodeNumberCheck.setChecked(false);
		} else {
			encodeNumberCheck.setChecked(true);
		}

		// The base-name box is cleared only when it is both checked and visible, and is set
		// otherwise. onClickOk ignores this box while the row is hidden, so its state then has no
		// effect on the query.
		if (baseNameCheck.isChecked()
				&& baseNameLayout.getVisibility() == View.VISIBLE) {
			baseNameCheck.setChecked(false);
		} else {
			baseNameCheck.setChecked(true);
		}

		if (dateCheck.isChecked()) {
			dateCheck.setChecked(false);
		} else {
			dateCheck.setChecked(true);
		}
	}

	/**
	 * 确定，查询点库
	 */
	@Event(R.id.idBtnQueryPointManageOK)
	private void onClickOk(View view) {

		String pointName = pointNameEdit.getText().toString();
		String encodeNumber = encodeNumberEdit.getText().toString();
		String baseName = baseNameEdit.getText().toString();
		String startDate = startDateEdit.getText().toString();
		String stopDate = stopDateEdit.getText().toString();

		// Only ticked criteria add a key, so the receiving activity can tell a missing filter by
		// the absence of its key.
		Bundle bundle = new Bundle();
		// 点类型
		if (pointTypeCheck.isChecked()
				&& pointTypeLayout.getVisibility() == View.VISIBLE) {
			String typeName = (String) pointTypeSpinner.getSelectedItem();
			// The type's display name is mapped back to a PointType, and its index id is sent
			// rather than the text.
			PointType type = PointType.valueOf(this, typeName);
			bundle.putInt("POINT_TYPE", type.getIndexId());
		}
		// 点名
		if (pointNameCheck.isChecked()) {
			// The checks run in order: name, code, base name, date. The first empty ticked field
			// shows its toast and returns, so nothing is launched.
			if (TextUtils.isEmpty(pointName)) {
				AndroidUtil.SoundToast(this,
						R.string.public_tips_point_name_empty);
				return;
			}
			bundle.putString("POINT_NAME", pointName);
		}
		// 编码
		if (encodeNumberCheck.isChecked()) {
			if (TextUtils.isEmpty(encodeNumber)) {
				AndroidUtil.SoundToast(this,
						R.string.point_database_manage_tips_code_empty);
				return;
			}
			bundle.putString("CODE", encodeNumber);
		}
		// 用户自定义库类型
		if (baseNameCheck.isChecked()
				&& baseNameLayout.getVisibility() == View.VISIBLE) {
			if (TextUtils.isEmpty(baseName)) {
				AndroidUtil.SoundToast(
						this,
						String.format(
								getString(R.string.public_tips_empty),
								getString(R.string.data_export_user_defined_base_name)));
				return;
			}
			bundle.putString("BASE_NAME", baseName);
		}
		// 日期
		if (dateCheck.isChecked()) {
			if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(stopDate)) {
				AndroidUtil
						.SoundToast(
								this,
								R.string.point_database_manage_tips_start_stop_time_empty);
				return;
			}

			// Padding the start to midnight and the stop to the last second makes the range cover
			// both whole days. Picking the same day for both therefore gives a one-day range, and
			// it passes the start-after-stop check.
			String dateStart = String.format("%s 00:00:00", startDate);
			String dateStop = String.format("%s 23:59:59", stopDate);

			// 开始时间
			long startTime = TimeUtilities.StringTime2LongTime(dateStart);
			// 结束时间
			long stopTime = TimeUtilities.StringTime2LongTime(dateStop);

			// 开始时间必须小于结束时间
			if (startTime > stopTime) {
				AndroidUtil
						.SoundToast(this,
								R.string.point_database_manage_tips_start_less_stop_time);
				return;
			}
			// Both bounds are sent as the long values produced by TimeUtilities, not as the
			// entered text.
			bundle.putLong("START_DATE", startTime);
			bundle.putLong("STOP_DATE", stopTime);
		}

		Intent intent = null;
		// Positions 0, 1 and 2 select the survey, control and loft activities. Each gets its own
		// request code (1001, 1002 or 1003), but onActivityResult treats every non-zero code the
		// same way.
		int pointDB = (int) spinnerPointDb.getSelectedItemId();
		switch (pointDB) {
		case 0:
			// 测量点
			intent = new Intent(this, SurveyPointActivity.class);
			intent.putExtra("ACTION_BAR_TITLE",
					getString(R.string.title_activity_survey_point_database_text));
			intent.putExtra("BUNDLE", bundle);
			if (!TextUtils.isEmpty(selectedPoint)) {
				intent.putExtra("SELECT_POINT", selectedPoint);
			}
			startActivityForResult(intent, 1001);
			break;
		case 1:
			// 控制点
			intent = new Intent(this, ControlPointActivity.class);
			intent.putExtra("ACTION_BAR_TITLE",
					getString(R.string.title_activity_control_point_database_text));
			intent.putExtra("BUNDLE", bundle);
			if (!TextUtils.isEmpty(selectedPoint)) {
				intent.putExtra("SELECT_POINT", selectedPoint);
			}
			startActivityForResult(intent, 1002);
			break;
		case 2:
			// 放样点
			intent = new Intent(this, LoftPointActivity.class);
			intent.putExtra("ACTION_BAR_TITLE",
					getString(R.string.title_activity_loft_point_database_text));
			intent.putExtra("BUNDLE", bundle);
			if (!TextUtils.isEmpty(selectedPoint)) {
				intent.putExtra("SELECT_POINT", selectedPoint);
			}
			// In the locked loft mode, SELECT_POINT is overwritten with this class's name,
			// replacing any forwarded selectedPoint. Request code 0 then makes onActivityResult
			// relay only the selected point.
			if (fromLoft == 255) {
				intent.putExtra("SELECT_POINT",
						QueryPointManageActivity.class.getName());
				startActivityForResult(intent, 0);
			} else {
				startActivityForResult(intent, 1003);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 点击开始日期、结束日期
	 */
	@Event({ R.id.idIvQueryPointManageStartDate, R.id.idIvQueryPointManageStopDate })
	private void onClickStartDateStopDate(final View view) {

		// Today's date sets the picker's starting year, month and day.
		Calendar calendar = Calendar.getInstance();

		DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker picker, int year, int monthOfYear,
					int dayOfMonth) {
				// One listener serves both buttons; the captured view's id decides which date
				// field is filled.
				switch (view.getId()) {
				case R.id.idIvQueryPointManageStartDate:
					// DatePicker months are zero-based, so 1 is added. Parts are not zero-padded:
					// monthOfYear 0 and dayOfMonth 5 give the parts "1" and "5". onClickOk later
					// appends a time to this text before parsing it.
					startDateEdit.setText(year + "-" + (monthOfYear + 1) + "-"
							+ dayOfMonth);
					break;
				case R.id.idIvQueryPointManageStopDate:
					stopDateEdit.setText(year + "-" + (monthOfYear + 1) + "-"
							+ dayOfMonth);
					break;
				default:
					break;
				}
			}
		};

		DatePickerDialog datePickerDialog = new DatePickerDialog(this, 0,
				onDateSetListener, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		datePickerDialog.show();
	}

	@Override
	protected void init() {
		// Spinners are filled before the intent extras are applied, because the extras set
		// selections and data on those spinners.
		getSupportActionBar().setTitle(R.string.title_activity_point_manage_query_text);

		// 初始化Spinner
		initSpinners();
		
		Intent intent = getIntent();

		if (intent != null) {
			fromLoft = intent.getIntExtra("FROMLOFT", 0);
			if (fromLoft == 255) { // fromLoft = 0 从测量点库进来 1-控制点
									// 2-放样点
				String[] types = getResources().getStringArray(
						R.array.survey_point_type);
				pointTypeSpinner.setDatas(types);
				// Survey point types are loaded here, though the row is hidden right after, so
				// pointTypeSpinner holds data even while point type is not a criterion.
				pointTypeSpinner.setSelection(0);
				pointTypeLayout.setVisibility(View.GONE);
				spinnerPointDb.setSelection(2);
				// Disabling the spinner keeps the database fixed at loft points for this mode.
				spinnerPointDb.setEnabled(false);
			} else if (fromLoft == 1) {
				spinnerPointDb.setSelection(1);
			} else if (fromLoft == 2) {
				spinnerPointDb.setSelection(2);
			} else if (fromLoft == 0) {
				spinnerPointDb.setSelection(0);
			}
			selectedPoint = intent.getStringExtra("SELECT_POINT");
		}

		pointTypeCheck.setOnCheckedChangeListener(this);
		pointNameCheck.setOnCheckedChangeListener(this);
		encodeNumberCheck.setOnCheckedChangeListener(this);
		baseNameCheck.setOnCheckedChangeListener(this);
		dateCheck.setOnCheckedChangeListener(this);

		// Every input starts disabled and is enabled only through onCheckedChanged when its box is
		// ticked. The date text fields stay disabled throughout, so dates are entered only through
		// the picker buttons.
		pointTypeSpinner.setEnabled(false);
		pointNameEdit.setEnabled(false);
		encodeNumberEdit.setEnabled(false);
		baseNameEdit.setEnabled(false);
		startDateEdit.setEnabled(false);
		stopDateEdit.setEnabled(false);
		startDateButton.setEnabled(false);
		stopDateButton.setEnabled(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 0 comes only from the locked loft launch, and only SELECT_POINT is relayed. A
		// result that is not RESULT_OK leaves this activity open, so the user can query again.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String select_point = data.getStringExtra("SELECT_POINT");
				Intent intent = new Intent();
				intent.putExtra("SELECT_POINT", select_point);
				setResult(RESULT_OK, intent);
				finish();
			}
		}else {
			if (resultCode == RESULT_OK) {
				// For the other databases, the list activity's POINT_DB_TYPE is passed on along
				// with the selection.
				String poinDb_type = data.getStringExtra("POINT_DB_TYPE");
				String selectname = data.getStringExtra("SELECT_POINT");
				Intent intent = new Intent();
				intent.putExtra("POINT_DB_TYPE", poinDb_type);
				intent.putExtra("SELECT_POINT", selectname);
				setResult(RESULT_OK, intent);
				finish();
			}
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == R.id.idSpinnerViewQueryPointManagePointDB) {
			// Survey points have point types, so the list is reloaded and the row shown. Control
			// and loft points hide the row, and onClickOk then ignores the point-type box.
			int pointDb = (int) parent.getSelectedItemId();
			switch (pointDb) {
			case 0:
				String[] types = getResources().getStringArray(
						R.array.survey_point_type);
				pointTypeSpinner.setDatas(types);
				pointTypeLayout.setVisibility(View.VISIBLE);
				break;
			case 1:
			case 2:
				pointTypeLayout.setVisibility(View.GONE);

				break;
			default:
				break;
			}
		} else if (parent.getId() == R.id.idSpinnerViewQueryPointManagePointType) {
			// Only point types at positions 0 and 1 show the base-name row; any other type hides
			// it, so the base-name criterion is dropped from the query.
			int pointType = (int) parent.getSelectedItemId();
			switch (pointType) {
			case 0:
			case 1:
				baseNameLayout.setVisibility(View.VISIBLE);
				break;
			default:
				baseNameLayout.setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Each box enables or disables only its own input. The date box toggles the two picker
	 * buttons, not the date text fields.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
		case R.id.idCbQueryPointManagePointType:
			if (isChecked) {
				pointTypeSpinner.setEnabled(true);
			} else {
				pointTypeSpinner.setEnabled(false);
			}
			break;
		case R.id.idCbQueryPointManagePointName:
			if (isChecked) {
				pointNameEdit.setEnabled(true);
			} else {
				pointNameEdit.setEnabled(false);
			}
			break;
		case R.id.idCbQueryPointManageEncodeNumber:
			if (isChecked) {
				encodeNumberEdit.setEnabled(true);
			} else {
				encodeNumberEdit.setEnabled(false);
			}
			break;
		case R.id.idCbQueryPointManageBaseName:
			if (isChecked) {
				baseNameEdit.setEnabled(true);
			} else {
				baseNameEdit.setEnabled(false);
			}
			break;
		case R.id.idCbQueryPointManageDate:
			if (isChecked) {
				startDateButton.setEnabled(true);
				stopDateButton.setEnabled(true);
			} else {
				startDateButton.setEnabled(false);
				stopDateButton.setEnabled(false);
			}
			break;
		default:
			break;
		}
	}
}
