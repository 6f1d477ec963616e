/*
 * Exports the current project's stored points to a text file. The fragment collects the point
 * types, an optional date range, a data format, a coordinate format and a file name, then hands
 * them to ExportTask. ExportTask queries the survey, control and loft tables on a background
 * thread, turns each row into one line and writes the lines with an optional header. The
 * data-format spinner lists the built-in names followed by user-defined names from preferences,
 * and the selected position becomes exportIndex. exportIndex picks both the header and the line
 * layout: 0 to 9 are fixed layouts, and higher indices resolve a stored field list through
 * formatList. initView must run first, because it creates the preference helpers and fills
 * formatList.
 */
package com.galvevex.project.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.galvevex.project.SelectFileActivity;
import com.galvevex.project.UserDefinedActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.config.SurveyConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.config.UserDefinedFormatSharePreference;
import com.garrobex.config.UserDefinedNameSharePreference;
import com.garrobex.constants.CoordFormat;
import com.garrobex.constants.CoordOrder;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.EllipsoidParam;
import com.garrobex.databases.PointControlPoint;
import com.garrobex.databases.PointControlPointDao;
import com.garrobex.databases.PointLoftPoint;
import com.garrobex.databases.PointLoftPointDao;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.FileUtilities;
import com.garrobex.utils.MtpUtils;
import com.garrobex.utils.TBDUtils;
import com.garrobex.utils.TimeUtilities;
import com.garrobex.utils.UnitUtilities;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_fragment_coordinated_export)
public class CoordinatedExportFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {
    /**
     * Holds the export directory. initView fills it with the project's export folder and
     * SelectFileActivity can replace it. onClickCoordExport joins its text with the file name to
     * build the output path.
     */
    @ViewInject(R.id.idTvCoordinatedExportStorgePath)
    TextView pathText;
    /**
     * This box and the seven after it each add one PointType constant when checked. The list order
     * follows the boxes, but ExportTask groups the survey-table types into a single query.
     */
    @ViewInject(R.id.idCbCoordinatedExportDetailPoint)
    CheckBox detailCheck;
    @ViewInject(R.id.idCbCoordinatedExportContinuityPoint)
    CheckBox continuityCheck;
    @ViewInject(R.id.idCbCoordinatedExportCalculatePoint)
    CheckBox calculateCheck;
    @ViewInject(R.id.idCbCoordinatedExportKeyEntryPoint)
    CheckBox keyEntryCheck;
    @ViewInject(R.id.idCbCoordinatedExportControlPoint)
    CheckBox controlCheck;
    @ViewInject(R.id.idCbCoordinatedExportLoftPoint)
    CheckBox loftCheck;
    @ViewInject(R.id.idCbCoordinatedExportBasePoint)
    CheckBox baseCheck;
    @ViewInject(R.id.idCbCoordinatedExportLoftSurveyPoint)
    CheckBox loftSurveyCheck;
    /**
     * When unchecked, the date fields are ignored and the task keeps startTime and endTime at 0L.
     */
    @ViewInject(R.id.idCbCoordinatedExportGatherDate)
    CheckBox gatherDateCheck;
    /**
     * The start and stop fields only receive text from the date picker, in the unpadded year-M-D
     * form built in showDatePicker, and onClickCoordExport parses that text.
     */
    @ViewInject(R.id.idEtCoordinatedExportStartDate)
    EditText startDateEdit;
    @ViewInject(R.id.idEtCoordinatedExportStopDate)
    EditText stopDateEdit;
    /**
     * The selected item id of this spinner is cast to int and used as exportIndex for the header,
     * the line layout and the user-format lookup in formatList.
     */
    @ViewInject(R.id.idSpinnerViewCoordinatedExportDataFormat)
    SpinnerView dataFormatSpinner;
    /**
     * This row holds coordFormatSpinner. onItemSelected shows it for the latitude/longitude
     * layouts and hides it for the grid layouts.
     */
    @ViewInject(R.id.idLlCoordinatedExportCoordFormat)
    LinearLayout coordFormatLayout;
    @ViewInject(R.id.idSpinnerViewCoordinatedExportCoordFormat)
    SpinnerView coordFormatSpinner;
    /**
     * The file name must end in .dat, .csv or .txt, compared case-insensitively. initView and
     * onItemSelected set defaults built from exportName.
     */
    @ViewInject(R.id.idEtCoordinatedExportFileName)
    EditTextWithDel fileNameEdit;
    /**
     * Controls whether ExportTask builds a header. The task passes the flag and the header text on
     * to FileUtilities.writeStringToFile.
     */
    @ViewInject(R.id.idCbCoordinatedExportNeedHeader)
    CheckBox needHeaderCheck;

    /**
     * Stores the names of user-defined formats under the keys "0" up to size-1. loadFormats and
     * the cancel path of onActivityResult read them in key order.
     */
    private UserDefinedNameSharePreference nameSharePref;
    /**
     * Maps a user-defined format name to a value of the form fields&&coordFormat&&separator.
     * ExportTask splits that value on "&&" for both the header and each line.
     */
    private UserDefinedFormatSharePreference formatSharePref;
    /**
     * Holds "Export_" plus a timestamp, built once in initView. It is the base of the default .csv
     * name and of the .dat name set when position 8 is chosen.
     */
    private String exportName = "";
    /**
     * Holds the built-in names first, then the user-defined names, so an index here equals a
     * spinner position. formatPointLine and the header code rely on formatList.get(exportIndex) to
     * find a user format name.
     */
    private List<String> formatList = new ArrayList<>();
    /**
     * Holds the built-in resource array chosen by coordinate order. onActivityResult keeps it so
     * it can rebuild formatList from scratch after the user cancels creating a format.
     */
    private String[] formatNames = null;
    /**
     * Counts formatted lines. doInBackground resets it to 0 and formatPointLine adds one per
     * point, so the starting value of 1 never survives an export.
     */
    private int lineCount = 1;
    /**
     * Holds the full path of the most recent export. doInBackground writes it on the worker
     * thread, and the share button in onPostExecute later reads it to build the attachment URI.
     */
    private String exportPath = "";

    /**
     * Reads the form, validates it and starts an ExportTask. Any failed check plays a toast and
     * returns before execute, so no task runs. The checks run in a fixed order: at least one point
     * type, then the date range when enabled, then the file name and its suffix.
     */
    @Event(2131296445)
    private void onClickCoordExport(View view) {
        String path = pathText.getText().toString();
        String startDate = startDateEdit.getText().toString();
        String stopDate = stopDateEdit.getText().toString();
        String fileName = fileNameEdit.getText().toString();
        int formatIndex = (int) dataFormatSpinner.getSelectedItemId();
        ExportTask exportTask = new ExportTask();
        // Each checked box adds its PointType. The list is handed to the task as is and is not
        // copied.
        List<PointType> pointTypes = new ArrayList<>();

        if (detailCheck.isChecked()) {
            pointTypes.add(PointType.PT_SBD);
        }
        if (continuityCheck.isChecked()) {
            pointTypes.add(PointType.PT_LXD);
        }
        if (calculateCheck.isChecked()) {
            pointTypes.add(PointType.PT_JSD);
        }
        if (keyEntryCheck.isChecked()) {
            pointTypes.add(PointType.PT_JRD);
        }
        if (controlCheck.isChecked()) {
            pointTypes.add(PointType.PT_KZD);
        }
        if (loftCheck.isChecked()) {
            pointTypes.add(PointType.PT_FYD);
        }
        if (baseCheck.isChecked()) {
            pointTypes.add(PointType.PT_JZD);
        }
        if (loftSurveyCheck.isChecked()) {
            pointTypes.add(PointType.PT_FYCJD);
        }
        // With no type checked there is nothing to query, so the export stops here.
        if (pointTypes.size() <= 0) {
            AndroidUtil.SoundToast(getActivity(), R.string.data_export_tips_please_select_point_type);
            return;
        }
        if (gatherDateCheck.isChecked()) {
            if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(stopDate)) {
                AndroidUtil.SoundToast(getActivity(), R.string.data_export_tips_start_stop_time_empty);
                return;
            }
            // The start is pinned to the beginning of its day and the stop to the end of its day,
            // so both chosen days are fully included. Picking the same day for both still passes
            // the start < stop check, because the stop is 23:59:59 of that day.
            long start = TimeUtilities.StringTime2LongTime(startDate + " 00:00:00");
            long stop = TimeUtilities.StringTime2LongTime(stopDate + " 23:59:59");
            // Rejects a stop day earlier than the start day. Equal parsed values are also
            // rejected, though whole-day bounds cannot produce them from valid dates.
            if (start >= stop) {
                AndroidUtil.SoundToast(getActivity(), R.string.data_export_tips_start_less_stop_time);
                return;
            }
            // These times are set only when filtering by date. Otherwise the task passes its
            // default 0L values to the DAO queries.
            exportTask.setStartTime(start);
            exportTask.setEndTime(stop);
        }
        if (TextUtils.isEmpty(fileName)) {
            AndroidUtil.SoundToast(getActivity(), R.string.data_export_tips_filename_empty);
            return;
        } else if (!(fileName.toLowerCase().endsWith(".dat") || fileName.toLowerCase().endsWith(".csv") || fileName.toLowerCase().endsWith(".txt"))) {
            AndroidUtil.SoundToast(getActivity(), R.string.data_export_tips_filename_suffix_is_csv_dat);
            return;
        }
        exportTask.setNeedHeader(needHeaderCheck.isChecked());
        exportTask.setExportIndex(formatIndex);
        // The coordinate-format spinner id maps to CoordFormat through valueOf(int). A
        // user-defined format can later replace this value inside formatPointLine.
        exportTask.setCoordFormat(CoordFormat.valueOf((int) coordFormatSpinner.getSelectedItemId()));
        exportTask.setPointTypes(pointTypes);
        // The single execute argument is the full target path, directory + separator + file name,
        // which doInBackground reads as strings[0].
        exportTask.execute(path + File.separator + fileName);
    }

    /**
     * A click on either date field opens the picker. focusListener also opens it when a field
     * gains focus, so both paths end in showDatePicker.
     */
    @Event({R.id.idEtCoordinatedExportStartDate, R.id.idEtCoordinatedExportStopDate})
    private void onClickGatherDate(View view) {
        showDatePicker(view);
    }

    /**
     * Opens SelectFileActivity with request code 2. onActivityResult reads the "SelPath" extra it
     * returns and shows it as the new export directory.
     */
    @Event(R.id.idTvCoordinatedExportStorgePath)
    private void onClickPath(View view) {
        Intent intent = new Intent(getActivity(), SelectFileActivity.class);
        intent.putExtra("SELECT_FILE", 153);
        startActivityForResult(intent, 2);
    }

    // Request code 1: new user-defined format, 2: export directory selection
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK carries data. A cancel is handled separately below, and only for request
        // code 1.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A new user format name is appended and selected. Its spinner position is
                // formatList.size()-1, which is the same index that formatList.get(exportIndex)
                // will later return for it.
                case 1:
                    String nameString = data.getStringExtra("name");
                    formatList.add(nameString);
                    String[] strings = new String[formatList.size()];
                    strings = formatList.toArray(strings);
                    dataFormatSpinner.setDatas((CharSequence[]) strings);
                    dataFormatSpinner.setSelection(formatList.size() - 1);
                    break;
                // An empty or missing path leaves the current directory unchanged.
                case 2:
                    String selPath = data.getStringExtra("SelPath");
                    if (!TextUtils.isEmpty(selPath)) {
                        pathText.setText(selPath);
                    }
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 1) {
            // After a cancel, formatList is cleared and rebuilt from the built-in names plus the
            // stored names, so entries are not doubled. The selection returns to position 0, away
            // from position 10, which opens UserDefinedActivity when selected.
            if (formatNames != null) {
                formatList.clear();
                formatList.addAll(Arrays.asList(formatNames));
            }
            // Stored names are read by string keys "0" up to count-1. Null or empty entries are
            // skipped, so a list position can differ from its preference key.
            int count = nameSharePref.getSharePreferenceSize();
            for (int i = 0; i < count; i++) {
                String name = nameSharePref.getExportDataFormatName(String.valueOf(i));
                if (name != null && !name.isEmpty()) {
                    formatList.add(name);
                }
            }
            String[] strings = new String[formatList.size()];
            strings = formatList.toArray(strings);
            dataFormatSpinner.setDatas((CharSequence[]) strings);
            dataFormatSpinner.setSelection(0);
        }
    }

    /**
     * Decides from the selected item id rather than the position argument. Ids 2, 3, 6 and 7 are
     * the latitude/longitude layouts in formatPointLine and show the coordinate-format row. Ids 0,
     * 1, 4, 5 and 9 hide it. Positions above 10, the user formats, change nothing here.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int selIndex = (int) parent.getSelectedItemId();
        switch (selIndex) {
            case 0:
            case 1:
            case 4:
            case 5:
                coordFormatLayout.setVisibility(View.GONE);
                break;
            case 2:
            case 6:
            case 3:
            case 7:
                coordFormatLayout.setVisibility(View.VISIBLE);
                break;
            // Position 8 changes only the file name, to the timestamp name with .dat. The
            // coordinate-format row keeps whatever visibility it had before.
            case 8:
                fileNameEdit.setText(exportName + ".dat");
                break;
            case 9:
                coordFormatLayout.setVisibility(View.GONE);
                break;
            // Request code 1 matches the first case in onActivityResult, which adds the returned
            // name or resets the list on cancel.
            case 10:
                Intent newFormatIntent = new Intent(getActivity(), UserDefinedActivity.class);
                startActivityForResult(newFormatIntent, 1);
                break;
        }
    }

    /**
     * Left empty; the listener interface requires it, and clearing the selection needs no action.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Fills both spinners and formatList, and sets this fragment as the data-format listener. It
     * only appends to formatList, so a second call would duplicate every entry. initView calls it
     * once, after nameSharePref exists.
     */
    private void loadFormats() {
        // The coordinate order picks between two built-in arrays, so grid names read N,E or E,N to
        // match the header order chosen in doInBackground.
        if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
            formatNames = getResources().getStringArray(R.array.data_export_import_file_format);
        } else {
            formatNames = getResources().getStringArray(R.array.data_export_import_file_format_enh);
        }
        formatList.addAll(Arrays.asList(formatNames));
        dataFormatSpinner.setDatas(formatNames);
        dataFormatSpinner.setOnItemSelectedListener(this);
        CharSequence[] coordFormatNames = CoordFormat.getEntries(getResources());
        coordFormatSpinner.setDatas(coordFormatNames);
        // Appends user-defined names in key order and skips blank ones, so they follow the
        // built-in names and their positions start after the last built-in index.
        int count = nameSharePref.getSharePreferenceSize();
        for (int i = 0; i < count; i++) {
            String name = nameSharePref.getExportDataFormatName(String.valueOf(i));
            if (name != null && !name.isEmpty()) {
                formatList.add(name);
            }
        }
        String[] strings = new String[formatList.size()];
        strings = formatList.toArray(strings);
        dataFormatSpinner.setDatas((CharSequence[]) strings);
    }

    /**
     * Sets up the form. The preference helpers must be created before loadFormats, which reads
     * nameSharePref at once. exportName must be set before the default file name that uses it.
     */
    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    @Override
    protected void initView() {
        fileNameEdit.setCoordinateType(5);
        fileNameEdit.setFormatMode(3);
        // The timestamp uses the time zone string from SystemConfig instead of the device zone. It
        // has 14 digits, so the default name is "Export_", 14 digits and ".csv".
        SimpleDateFormat fileNameSdf = new SimpleDateFormat("yyyyMMddHHmmss");
        fileNameSdf.setTimeZone(TimeZone.getTimeZone(SystemConfig.creatInist().getZoneTimeStr()));
        exportName = "Export_" + fileNameSdf.format(new Date());
        nameSharePref = new UserDefinedNameSharePreference(getActivity());
        formatSharePref = new UserDefinedFormatSharePreference(getActivity());
        loadFormats();
        // The default export directory comes from the current project's name, through TBDUtils.
        String path = TBDUtils.getProjectExportDirectory(app.getCurrentProject().getProjectName()).getAbsolutePath();
        pathText.setText(path);
        // With TYPE_NULL no soft keyboard appears, so the date fields can only be filled through
        // the picker opened on focus.
        startDateEdit.setOnFocusChangeListener(focusListener);
        startDateEdit.setInputType(InputType.TYPE_NULL);
        stopDateEdit.setOnFocusChangeListener(focusListener);
        stopDateEdit.setInputType(InputType.TYPE_NULL);
        fileNameEdit.setText(exportName + ".csv");
    }

    /**
     * Opens the picker only when a field gains focus. Losing focus does nothing.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                showDatePicker(v);
            }
        }
    };

    /**
     * Shows a date picker that starts at today's date. The view passed in decides which field
     * receives the result, by its id.
     */
    private void showDatePicker(final View v) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                switch (v.getId()) {
                    case R.id.idEtCoordinatedExportStartDate:
                        // DatePicker months count from zero, so month + 1 is written. Neither
                        // month nor day is zero-padded, so month index 0 with day 7 is written as
                        // "-1-7" after the year. onClickCoordExport then parses this text with a
                        // time appended.
                        startDateEdit.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                        break;
                    case R.id.idEtCoordinatedExportStopDate:
                        stopDateEdit.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                        break;
                }
            }
        };
        // A theme argument of 0 makes the dialog use the default theme of the activity context.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), 0, listener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Runs one export. The String parameter is the output path and the Boolean result reports
     * whether writing succeeded. Every setter must be called before execute, because
     * doInBackground reads these fields directly and also shares formatList, lineCount and
     * exportPath with the fragment.
     */
    private class ExportTask extends AsyncTask<String, Integer, Boolean> {
        private ProgressDialog progressDialog;
        private List<PointType> pointTypes;
        /**
         * Both times stay 0L unless the date filter set them. They are passed unchanged to every
         * DAO query.
         */
        private long startTime = 0L;
        private long endTime = 0L;
        /**
         * Set from the spinner id. It selects the header text, the fixed layouts 0 to 9 and, above
         * those, the index into formatList.
         */
        private int exportIndex = -1;
        /**
         * Comes from the coordinate-format spinner. The default branch of formatPointLine
         * overwrites it with the stored coordinate format of a user-defined format, and later
         * lines keep that value.
         */
        private CoordFormat coordFormat;
        private boolean needHeader = false;

        public void setPointTypes(List<PointType> pointTypes) {
            this.pointTypes = pointTypes;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setExportIndex(int exportIndex) {
            this.exportIndex = exportIndex;
        }

        public void setCoordFormat(CoordFormat coordFormat) {
            this.coordFormat = coordFormat;
        }

        public void setNeedHeader(boolean needHeader) {
            this.needHeader = needHeader;
        }

        /**
         * Dismisses any dialog still showing before creating a new one, so only one progress
         * dialog is visible. It cannot be cancelled, by back or by touching outside.
         */
        private void showProgress() {
            dismissProgress();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(R.string.public_tips);
            progressDialog.setMessage(getString(R.string.data_export_tips_exporting_data));
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        private void dismissProgress() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        /**
         * Runs on the UI thread before doInBackground, so the progress dialog is up before the
         * queries start.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        /**
         * Runs on a worker thread. It collects lines first from the survey table in one query,
         * then from the control and loft tables in the order the types were checked. It then
         * deletes any existing file, picks the header, writes everything and asks MtpUtils to scan
         * the path.
         */
        @Override
        protected Boolean doInBackground(String... strings) {
            String projectName = app.getCurrentProject().getProjectName();
            PointSurveyPointDao pointSurveyPointDao = new PointSurveyPointDao(projectName);
            PointControlPointDao pointControlPointDao = new PointControlPointDao(projectName);
            PointLoftPointDao pointLoftPointDao = new PointLoftPointDao(projectName);
            List<String> lines = new ArrayList<>();
            // Resets the shared counter, so each export counts its lines from zero.
            lineCount = 0;
            int surveyCount = 0;
            List<Integer> indexList = new ArrayList<>();
            // Survey-type points are queried together from the survey point table
            if (pointTypes != null && pointTypes.size() > 0) {
                // Only the survey-table types are counted here. For example, checking the first
                // and third boxes gives surveyCount 2 and indexList with two type ids, which are
                // fetched in one query.
                for (PointType pointType : pointTypes) {
                    switch (pointType) {
                        case PT_SBD:
                        case PT_LXD:
                        case PT_JSD:
                        case PT_JRD:
                        case PT_FYCJD:
                        case PT_JZD:
                            surveyCount++;
                            indexList.add(pointType.getIndexId());
                            break;
                        default:
                            break;
                    }
                }
            }
            // typeArray is sized to surveyCount, which always equals indexList.size(), so toArray
            // fills it exactly. No survey query runs when only the control or loft type is
            // checked.
            if (surveyCount > 0) {
                Integer[] typeArray = new Integer[surveyCount];
                indexList.toArray(typeArray);
                List<PointSurveyPoint> surveyPoints = pointSurveyPointDao.queryByTermArray(typeArray, startTime, endTime);
                lines.addAll(surveyPointLines(surveyPoints));
            }
            // Control and loft points come from their own DAOs. Each is added at most once, since
            // each box adds its type at most once, and the date bounds apply to them as well.
            if (pointTypes != null && pointTypes.size() > 0) {
                for (PointType pointType : pointTypes) {
                    switch (pointType) {
                        case PT_KZD:
                            List<PointControlPoint> controlPoints = pointControlPointDao.queryByTerm(startTime, endTime);
                            lines.addAll(controlPointLines(controlPoints));
                            break;
                        case PT_FYD:
                            List<PointLoftPoint> loftPoints = pointLoftPointDao.queryByTerm(startTime, endTime);
                            lines.addAll(loftPointLines(loftPoints));
                            break;
                        default:
                            break;
                    }
                }
            }
            // Any existing file at the path is deleted first, so the export writes a new file
            // instead of adding to an old one.
            exportPath = strings[0];
            File file = new File(exportPath);
            if (file.exists()) {
                file.delete();
            }
            // The header is built only when requested. Grid headers follow the system coordinate
            // order, just as formatCoordLine orders N and E. Case 8 gets an empty header, and case
            // 9 uses the fixed 30-column list that matches its lines.
            String header = "";
            if (needHeader) {
                switch (exportIndex) {
                    case 0:
                        header = SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH ? "Name,North,East,H" : "Name,East,North,H";
                        break;
                    case 1:
                        header = SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH ? "Name,Code,North,East,H" : "Name,Code,East,North,H";
                        break;
                    case 2:
                        header = "Name,Lat,Lon,H";
                        break;
                    case 3:
                        header = "Name,Code,Lat,Lon,H";
                        break;
                    case 4:
                        header = SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH ? "Name North East H" : "Name East North H";
                        break;
                    case 5:
                        header = SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH ? "Name Code North East H" : "Name Code East North H";
                        break;
                    case 6:
                        header = "Name Lat Lon H";
                        break;
                    case 7:
                        header = "Name Code Lat Lon H";
                        break;
                    case 8:
                        header = "";
                        break;
                    case 9:
                        header = SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH ?
                                "PointID,Name,Point Type,Code,N,E,H,Lat,Lon,Height,BaseStation,Antenna Type,Antenna Height,Corrected Antenna Height,Survey Method,Epoch,Collection End,PDop,HDop,VDop,Observed Satellite Num,Used Satellite Num,Constellation Num,Solution States,RMS,HRMS,VRMS,Elevmask,Worst Diff Age,Best Diff Age" :
                                "PointID,Name,Point Type,Code,N,E,H,Lat,Lon,Height,BaseStation,Antenna Type,Antenna Height,Corrected Antenna Height,Survey Method,Epoch,Collection End,PDop,HDop,VDop,Observed Satellite Num,Used Satellite Num,Constellation Num,Solution States,RMS,HRMS,VRMS,Elevmask,Worst Diff Age,Best Diff Age";
                        break;
                    // For a user format the header is the text before the first "&&", the field
                    // list with its separator. A stored value of "PointName,N,E&&1&&," gives the
                    // header "PointName,N,E".
                    default:
                        String format = formatList.get(exportIndex);
                        header = formatSharePref.getExportDataFormat(format).split("&&")[0];
                        break;
                }
            }
            // The header and the flag are passed separately to FileUtilities.writeStringToFile,
            // and its return value becomes the task result.
            boolean isSuccess = FileUtilities.writeStringToFile(file, lines, needHeader, header);
            // The path is passed to MtpUtils.scanFileAsync whether or not writing succeeded.
            MtpUtils.scanFileAsync(getActivity(), exportPath);
            return isSuccess;
        }

        /**
         * Runs on the UI thread. The progress dialog is dismissed before the activity check, so it
         * is closed even when the fragment has been detached and no result is shown.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dismissProgress();
            if (getActivity() == null) {
                return;
            }
            // On success a dialog offers plain OK or Share. On failure only a short toast appears.
            if (result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.data_export_tips_export_success);
                builder.setNegativeButton(R.string.public_ok, null);
                builder.setPositiveButton(R.string.project_attribute_share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.putExtra(Intent.EXTRA_STREAM,
                                    FileProvider.getUriForFile(getContext(),
                                            getActivity().getPackageName() + ".fileprovider", new File(exportPath)));
                        } else {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(exportPath)));
                        }
                        // A generic text type lets any app that accepts text files appear in the
                        // chooser, whichever suffix the file has.
                        intent.setType("text/*");
                        startActivity(Intent.createChooser(intent, getString(R.string.project_attribute_share)));
                    }
                });
                builder.show();
            } else {
                Toast.makeText(getActivity(), R.string.data_export_tips_export_failed, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Turns each survey point into one line. A null or empty list gives an empty list, so the
         * caller can always call addAll.
         */
        private List<String> surveyPointLines(List<PointSurveyPoint> points) {
            List<String> lines = new ArrayList<>();
            if (points != null && points.size() > 0) {
                for (PointSurveyPoint point : points) {
                    String line = formatPointLine(point, null, null);
                    lines.add(line);
                }
            }
            return lines;
        }

        /**
         * Same as surveyPointLines for control points. The point is passed in the second slot, so
         * formatPointLine knows its source table.
         */
        private List<String> controlPointLines(List<PointControlPoint> points) {
            List<String> lines = new ArrayList<>();
            if (points != null && points.size() > 0) {
                for (PointControlPoint point : points) {
                    String line = formatPointLine(null, point, null);
                    lines.add(line);
                }
            }
            return lines;
        }

        /**
         * Same for loft points, passed in the third slot.
         */
        private List<String> loftPointLines(List<PointLoftPoint> points) {
            List<String> lines = new ArrayList<>();
            if (points != null && points.size() > 0) {
                for (PointLoftPoint point : points) {
                    String line = formatPointLine(null, null, point);
                    lines.add(line);
                }
            }
            return lines;
        }

        /**
         * Turns null into "" so String.format and append never write the word "null" for a missing
         * code or base name.
         */
        private String toSafeString(String value) {
            if (value == null || value.equals("")) {
                return "";
            } else {
                return value;
            }
        }

        /**
         * Turns a null Float into 0.0f, so DOP, RMS, standard-deviation and tilt fields print 0
         * instead of failing on unboxing or printing "null".
         */
        private Float floatOrZero(Float value) {
            if (value == null) {
                return 0.0f;
            } else {
                return value;
            }
        }

        /**
         * Formats one point as one CRLF-terminated line. Each caller passes exactly one non-null
         * point, and abstractPoint is set to that point so the shared getters work for all three
         * tables. Which of the three is non-null also decides the row prefix in case 9 and the
         * values in formatByFields.
         */
        private String formatPointLine(PointSurveyPoint surveyPoint, PointControlPoint controlPoint, PointLoftPoint loftPoint) {
            String line = "";
            AbstractPoint abstractPoint = surveyPoint;
            lineCount++;
            if (surveyPoint == null) {
                if (controlPoint != null) {
                    abstractPoint = controlPoint;
                } else if (loftPoint != null) {
                    abstractPoint = loftPoint;
                } else {
                    abstractPoint = null;
                }
            }
            // Layouts 0 to 7 cover two coordinate kinds, two separators and two widths. 0, 1, 4
            // and 5 are grid, 2, 3, 6 and 7 are lat/lon. 0 to 3 use commas and 4 to 7 spaces. The
            // even ones print name plus three values, the odd ones add the code.
            switch (exportIndex) {
                case 0:
                    line = formatCoordLine(abstractPoint, CoordType.CT_NEH, "%s,%s,%s,%s\r\n");
                    break;
                case 1:
                    line = formatCoordLine(abstractPoint, CoordType.CT_NEH, "%s,%s,%s,%s,%s\r\n");
                    break;
                case 2:
                    line = formatCoordLine(abstractPoint, CoordType.CT_BLH, "%s,%s,%s,%s\r\n");
                    break;
                case 3:
                    line = formatCoordLine(abstractPoint, CoordType.CT_BLH, "%s,%s,%s,%s,%s\r\n");
                    break;
                case 4:
                    line = formatCoordLine(abstractPoint, CoordType.CT_NEH, "%s %s %s %s\r\n");
                    break;
                case 5:
                    line = formatCoordLine(abstractPoint, CoordType.CT_NEH, "%s %s %s %s %s\r\n");
                    break;
                case 6:
                    line = formatCoordLine(abstractPoint, CoordType.CT_BLH, "%s %s %s %s\r\n");
                    break;
                case 7:
                    line = formatCoordLine(abstractPoint, CoordType.CT_BLH, "%s %s %s %s %s\r\n");
                    break;
                // Layout 8 is always comma-separated as name, code, E, N, H, with easting before
                // northing whatever the system coordinate order.
                case 8:
                    line = formatNeLine(abstractPoint, "%s,%s,%s,%s,%s\r\n");
                    break;
                case 9:
                    // The lat/lon columns of layout 9 come from the WGS84 latitude and longitude,
                    // written with the task's coordFormat and signs instead of hemisphere letters.
                    Position3d position = new Position3d(abstractPoint.getLat84(), abstractPoint.getLon84(), abstractPoint.getHeight());
                    float hRMS = 0.0f;
                    float vRMS = 0.0f;
                    if (abstractPoint instanceof PointSurveyPoint) {
                        hRMS = ((PointSurveyPoint) abstractPoint).getHRMS();
                        vRMS = ((PointSurveyPoint) abstractPoint).getVRMS();
                    }
                    // Combined RMS is the root sum of squares, so hRMS 0.03 and vRMS 0.04 give
                    // 0.05. Only survey points have RMS, so control and loft rows compute 0 here.
                    float rms = (float) Math.sqrt(hRMS * hRMS + vRMS * vRMS);
                    // The PointID column joins a table letter to the rowid: S for survey, C for
                    // control, L for loft. Survey rowid 12 becomes "S12".
                    if (surveyPoint != null) {
                        // Survey points of types PT_SBD, PT_LXD and PT_FYCJD fill all 30 columns,
                        // with the antenna height without correction before the corrected one.
                        // Their grid columns come from getN/getE/getH. Other survey types take
                        // getRealN/E/H and leave the quality columns blank.
                        if (surveyPoint.getPointType() == PointType.PT_SBD.getIndexId()
                                || surveyPoint.getPointType() == PointType.PT_LXD.getIndexId()
                                || surveyPoint.getPointType() == PointType.PT_FYCJD.getIndexId()) {
                            line = String.format("S%s,%s,%s,%s,%s,%s,%s,%s,%s,%s," +
                                            "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s," +
                                            "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s\r\n",
                                    surveyPoint.rowid, abstractPoint.getPointName(), getString(PointType.valueOf(abstractPoint
                                            .getPointType()).getNameResId()), toSafeString(abstractPoint.getCode()),
                                    abstractPoint.getN(), abstractPoint.getE(), abstractPoint.getH(),
                                    position.latLetterToSign(position.Lat2String(coordFormat)),
                                    position.lonLetterToSign(position.Lon2String(coordFormat)),
                                    abstractPoint.getHeight(), surveyPoint.getRefBaseName(),
                                    ((PointSurveyPoint) abstractPoint).getAntType(),
                                    ((PointSurveyPoint) abstractPoint).getAntHGTNoCor(),
                                    ((PointSurveyPoint) abstractPoint).getAntHeight(),
                                    ((PointSurveyPoint) abstractPoint).getSurveyMethod(),
                                    ((PointSurveyPoint) abstractPoint).getSampleCnt(),
                                    replaceSpaces(TimeUtilities.long2StringTimeZone(surveyPoint.getTime().getTime()), ","),
                                    ((PointSurveyPoint) abstractPoint).getPDOP(), ((PointSurveyPoint) abstractPoint).getHDOP(),
                                    ((PointSurveyPoint) abstractPoint).getVDOP(),
                                    ((PointSurveyPoint) abstractPoint).getObsSat(), ((PointSurveyPoint) abstractPoint).getUsedSat(),
                                    ((PointSurveyPoint) abstractPoint).getConsSat(),
                                    getString(SolutionStatus.valueOf(((PointSurveyPoint) abstractPoint).getSolution()).getNameResId()),
                                    rms, hRMS, vRMS, ((PointSurveyPoint) abstractPoint).getElevMask(),
                                    ((PointSurveyPoint) abstractPoint).getWorstDiffAge(),
                                    ((PointSurveyPoint) abstractPoint).getBestDiffAge());
                        } else {
                            // The empty strings keep this row at exactly 30 columns, the same as
                            // the header: the base-to-epoch columns and the DOP-to-age columns are
                            // blank, and only the time is filled.
                            line = String.format("S%s,%s,%s,%s,%s,%s,%s,%s,%s,%s," +
                                            "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s," +
                                            "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s\r\n",
                                    surveyPoint.rowid, abstractPoint.getPointName(),
                                    getString(PointType.valueOf(abstractPoint.getPointType()).getNameResId()),
                                    toSafeString(abstractPoint.getCode()), surveyPoint.getRealN(),
                                    surveyPoint.getRealE(), surveyPoint.getRealH(),
                                    position.latLetterToSign(position.Lat2String(coordFormat)),
                                    position.lonLetterToSign(position.Lon2String(coordFormat)),
                                    abstractPoint.getHeight(), "", "", "", "", "", "",
                                    replaceSpaces(TimeUtilities.long2StringTimeZone(surveyPoint.getTime().getTime()), ","),
                                    "", "", "", "", "", "", "", "", "", "", "", "", "");
                        }
                    } else if (controlPoint != null) {
                        // Control rows have the same 30-column layout, with identity, coordinates
                        // and time filled. The time goes through replaceSpaces with ",", which
                        // leaves it unchanged.
                        line = String.format("C%s,%s,%s,%s,%s,%s,%s,%s,%s,%s," +
                                        "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s," +
                                        "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s\r\n",
                                controlPoint.rowid, abstractPoint.getPointName(),
                                getString(PointType.valueOf(abstractPoint.getPointType()).getNameResId()),
                                toSafeString(abstractPoint.getCode()), abstractPoint.getN(), abstractPoint.getE(),
                                abstractPoint.getH(), position.latLetterToSign(position.Lat2String(coordFormat)),
                                position.lonLetterToSign(position.Lon2String(coordFormat)),
                                abstractPoint.getHeight(), "", "", "", "", "", "",
                                replaceSpaces(TimeUtilities.long2StringTimeZone(controlPoint.getTime().getTime()), ","),
                                "", "", "", "", "", "", "", "", "", "", "", "", "");
                    } else if (loftPoint != null) {
                        line = String.format("L%s,%s,%s,%s,%s,%s,%s,%s,%s,%s," +
                                        "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s," +
                                        "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s\r\n",
                                loftPoint.rowid, abstractPoint.getPointName(),
                                getString(PointType.valueOf(abstractPoint.getPointType()).getNameResId()),
                                toSafeString(abstractPoint.getCode()), abstractPoint.getN(), abstractPoint.getE(),
                                abstractPoint.getH(), position.latLetterToSign(position.Lat2String(coordFormat)),
                                position.lonLetterToSign(position.Lon2String(coordFormat)),
                                abstractPoint.getHeight(), "", "", "", "", "", "",
                                replaceSpaces(TimeUtilities.long2StringTimeZone(loftPoint.getTime().getTime()), ","),
                                "", "", "", "", "", "", "", "", "", "", "", "", "");
                    }
                    break;
                default:
                    // Stored user format: field list && coordinate format && separator
                    String format = formatList.get(exportIndex);
                    // An empty or missing stored value leaves the line as "". The coordinate
                    // format parsed from vv[1] replaces the task's coordFormat. String.split
                    // treats vv[2] as a regular expression when it splits the field list, but
                    // vv[2] is written as literal text between the output fields.
                    String formatParam = formatSharePref.getExportDataFormat(format);
                    if (!TextUtils.isEmpty(formatParam)) {
                        String[] vv = formatParam.split("&&");
                        coordFormat = CoordFormat.valueOf(Integer.valueOf(vv[1]));
                        line = formatByFields(surveyPoint, controlPoint, loftPoint, vv[0].split(vv[2]), vv[2]);
                    }
                    break;
            }
            return line;
        }

        /**
         * Only a space separator triggers the replacement, so every space in the time text becomes
         * "_" and the time stays one field. With any other separator the text is returned
         * unchanged.
         */
        private String replaceSpaces(String time, String spliter) {
            if (spliter.equals(" ")) {
                return time.replaceAll(" ", "_");
            }
            return time;
        }

        /**
         * Builds layout 8. Survey points use their real N/E/H and the other tables their stored
         * N/E/H, all converted to the system length unit. Locale.ENGLISH with four decimals always
         * writes a '.' decimal point. A null point gives "".
         */
        private String formatNeLine(AbstractPoint abstractPoint, String lineFormat) {
            LengthUnit unit = SystemConfig.creatInist().getLengthUnit();
            String line = "";
            if (abstractPoint != null) {
                if (abstractPoint instanceof PointSurveyPoint) {
                    double n = ((PointSurveyPoint) abstractPoint).getRealN();
                    double e = ((PointSurveyPoint) abstractPoint).getRealE();
                    double h = ((PointSurveyPoint) abstractPoint).getRealH();
                    n = UnitUtilities.LengthConvert(n, unit);
                    e = UnitUtilities.LengthConvert(e, unit);
                    h = UnitUtilities.LengthConvert(h, unit);
                    line = String.format(lineFormat, abstractPoint.getPointName(), toSafeString(abstractPoint.getCode()),
                            String.format(Locale.ENGLISH, "%.4f", e), String.format(Locale.ENGLISH, "%.4f", n),
                            String.format(Locale.ENGLISH, "%.4f", h));
                } else {
                    double n = abstractPoint.getN();
                    double e = abstractPoint.getE();
                    double h = abstractPoint.getH();
                    n = UnitUtilities.LengthConvert(n, unit);
                    e = UnitUtilities.LengthConvert(e, unit);
                    h = UnitUtilities.LengthConvert(h, unit);
                    line = String.format(lineFormat, abstractPoint.getPointName(), toSafeString(abstractPoint.getCode()),
                            String.format(Locale.ENGLISH, "%.4f", e), String.format(Locale.ENGLISH, "%.4f", n),
                            String.format(Locale.ENGLISH, "%.4f", h));
                }
            }
            return line;
        }

        /**
         * Builds layouts 0 to 7. The caller passes the coordinate type and the exportIndex
         * switches inside must agree with it; any other pairing leaves the line "". A null point
         * also gives "".
         */
        private String formatCoordLine(AbstractPoint abstractPoint, CoordType coordType, String lineFormat) {
            LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
            String line = "";
            if (abstractPoint != null) {
                // Lat/lon layouts convert only the ellipsoidal height to the length unit. It is
                // then passed to %s as a double, so it prints with Double.toString precision
                // instead of four decimals.
                if (coordType == CoordType.CT_BLH) {
                    double height = abstractPoint.getHeight();
                    height = UnitUtilities.LengthConvert(height, lengthUnit);
                    Position3d position = new Position3d(abstractPoint.getLat84(), abstractPoint.getLon84(), height);
                    switch (exportIndex) {
                        case 2:
                        case 6:
                            line = String.format(lineFormat, abstractPoint.getPointName(),
                                    position.latLetterToSign(position.Lat2String(coordFormat)),
                                    position.lonLetterToSign(position.Lon2String(coordFormat)), height);
                            break;
                        case 3:
                        case 7:
                            line = String.format(lineFormat, abstractPoint.getPointName(), toSafeString(abstractPoint.getCode()),
                                    position.latLetterToSign(position.Lat2String(coordFormat)),
                                    position.lonLetterToSign(position.Lon2String(coordFormat)), height);
                            break;
                    }
                } else if (coordType == CoordType.CT_NEH) {
                    // Grid layouts order N before E when the system order is CR_NEH and E before N
                    // otherwise, matching the headers. For example, with CR_NEH, N 1234.5 and E
                    // 567.25 print as "1234.5000" then "567.2500".
                    switch (exportIndex) {
                        case 0:
                        case 4:
                            // Each branch below does the same unit conversion and four-decimal
                            // formatting. Only the source (real versus stored values) and the
                            // order of the N and E arguments differ.
                            if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
                                if (abstractPoint instanceof PointSurveyPoint) {
                                    double n = ((PointSurveyPoint) abstractPoint).getRealN();
                                    double e = ((PointSurveyPoint) abstractPoint).getRealE();
                                    double h = ((PointSurveyPoint) abstractPoint).getRealH();
                                    n = UnitUtilities.LengthConvert(n, lengthUnit);
                                    e = UnitUtilities.LengthConvert(e, lengthUnit);
                                    h = UnitUtilities.LengthConvert(h, lengthUnit);
                                    line = String.format(lineFormat, abstractPoint.getPointName(),
                                            String.format(Locale.ENGLISH, "%.4f", n), String.format(Locale.ENGLISH, "%.4f", e),
                                            String.format(Locale.ENGLISH, "%.4f", h));
                                } else {
                                    double n = abstractPoint.getN();
                                    double e = abstractPoint.getE();
                                    double h = abstractPoint.getH();
                                    n = UnitUtilities.LengthConvert(n, lengthUnit);
                                    e = UnitUtilities.LengthConvert(e, lengthUnit);
                                    h = UnitUtilities.LengthConvert(h, lengthUnit);
                                    line = String.format(lineFormat, abstractPoint.getPointName(),
                                            String.format(Locale.ENGLISH, "%.4f", n), String.format(Locale.ENGLISH, "%.4f", e),
                                            String.format(Locale.ENGLISH, "%.4f", h));
                                }
                            } else {
                                if (abstractPoint instanceof PointSurveyPoint) {
                                    double n = ((PointSurveyPoint) abstractPoint).getRealN();
                                    double e = ((PointSurveyPoint) abstractPoint).getRealE();
                                    double h = ((PointSurveyPoint) abstractPoint).getRealH();
                                    n = UnitUtilities.LengthConvert(n, lengthUnit);
                                    e = UnitUtilities.LengthConvert(e, lengthUnit);
                                    h = UnitUtilities.LengthConvert(h, lengthUnit);
                                    line = String.format(lineFormat, abstractPoint.getPointName(),
                                            String.format(Locale.ENGLISH, "%.4f", e), String.format(Locale.ENGLISH, "%.4f", n),
                                            String.format(Locale.ENGLISH, "%.4f", h));
                                } else {
                                    double n = abstractPoint.getN();
                                    double e = abstractPoint.getE();
                                    double h = abstractPoint.getH();
                                    n = UnitUtilities.LengthConvert(n, lengthUnit);
                                    e = UnitUtilities.LengthConvert(e, lengthUnit);
                                    h = UnitUtilities.LengthConvert(h, lengthUnit);
                                    line = String.format(lineFormat, abstractPoint.getPointName(),
                                            String.format(Locale.ENGLISH, "%.4f", e), String.format(Locale.ENGLISH, "%.4f", n),
                                            String.format(Locale.ENGLISH, "%.4f", h));
                                }
                            }
                            break;
                        // Same as layouts 0 and 4, with the point code inserted after the name. A
                        // null code is written as empty.
                        case 1:
                        case 5:
                            if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
                                if (abstractPoint instanceof PointSurveyPoint) {
                                    double n = ((PointSurveyPoint) abstractPoint).getRealN();
                                    double e = ((PointSurveyPoint) abstractPoint).getRealE();
                                    double h = ((PointSurveyPoint) abstractPoint).getRealH();
                                    n = UnitUtilities.LengthConvert(n, lengthUnit);
                                    e = UnitUtilities.LengthConvert(e, lengthUnit);
                                    h = UnitUtilities.LengthConvert(h, lengthUnit);
                                    line = String.format(lineFormat, abstractPoint.getPointName(),
                                            toSafeString(abstractPoint.getCode()),
                                            String.format(Locale.ENGLISH, "%.4f", n),
                                            String.format(Locale.ENGLISH, "%.4f", e),
                                            String.format(Locale.ENGLISH, "%.4f", h));
                                } else {
                                    double n = abstractPoint.getN();
                                    double e = abstractPoint.getE();
                                    double h = abstractPoint.getH();
                                    n = UnitUtilities.LengthConvert(n, lengthUnit);
                                    e = UnitUtilities.LengthConvert(e, lengthUnit);
                                    h = UnitUtilities.LengthConvert(h, lengthUnit);
                                    line = String.format(lineFormat, abstractPoint.getPointName(),
                                            toSafeString(abstractPoint.getCode()),
                                            String.format(Locale.ENGLISH, "%.4f", n),
                                            String.format(Locale.ENGLISH, "%.4f", e),
                                            String.format(Locale.ENGLISH, "%.4f", h));
                                }
                            } else {
                                if (abstractPoint instanceof PointSurveyPoint) {
                                    double n = ((PointSurveyPoint) abstractPoint).getRealN();
                                    double e = ((PointSurveyPoint) abstractPoint).getRealE();
                                    double h = ((PointSurveyPoint) abstractPoint).getRealH();
                                    n = UnitUtilities.LengthConvert(n, lengthUnit);
                                    e = UnitUtilities.LengthConvert(e, lengthUnit);
                                    h = UnitUtilities.LengthConvert(h, lengthUnit);
                                    line = String.format(lineFormat, abstractPoint.getPointName(),
                                            toSafeString(abstractPoint.getCode()),
                                            String.format(Locale.ENGLISH, "%.4f", e),
                                            String.format(Locale.ENGLISH, "%.4f", n),
                                            String.format(Locale.ENGLISH, "%.4f", h));
                                } else {
                                    double n = abstractPoint.getN();
                                    double e = abstractPoint.getE();
                                    double h = abstractPoint.getH();
                                    n = UnitUtilities.LengthConvert(n, lengthUnit);
                                    e = UnitUtilities.LengthConvert(e, lengthUnit);
                                    h = UnitUtilities.LengthConvert(h, lengthUnit);
                                    line = String.format(lineFormat, abstractPoint.getPointName(),
                                            toSafeString(abstractPoint.getCode()),
                                            String.format(Locale.ENGLISH, "%.4f", e),
                                            String.format(Locale.ENGLISH, "%.4f", n),
                                            String.format(Locale.ENGLISH, "%.4f", h));
                                }
                            }
                            break;
                    }
                }
            }
            return line;
        }

        /**
         * Builds one line from a user-defined field list, appending one value per field name.
         * Unknown names append nothing but still get a separator, so ["PointName","Foo","N"] with
         * "," gives "P1,,1234.5000\r\n". Survey-only fields are blank for control and loft points,
         * except the CS_ fields, which print 0.0000.
         */
        private String formatByFields(PointSurveyPoint surveyPoint, PointControlPoint controlPoint,
                                      PointLoftPoint loftPoint, String[] fields, String spliter) {
            StringBuilder builder = new StringBuilder();
            LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
            for (int i = 0; i < fields.length; i++) {
                // The field names are matched exactly and case-sensitively against the names
                // stored in the user format.
                if (fields[i].equals("PointName")) {
                    if (surveyPoint != null) {
                        builder.append(surveyPoint.getPointName());
                    } else if (controlPoint != null) {
                        builder.append(controlPoint.getPointName());
                    } else if (loftPoint != null) {
                        builder.append(loftPoint.getPointName());
                    }
                } else if (fields[i].equals("Code")) {
                    if (surveyPoint != null) {
                        builder.append(toSafeString(surveyPoint.getCode()));
                    } else if (controlPoint != null) {
                        builder.append(toSafeString(controlPoint.getCode()));
                    } else if (loftPoint != null) {
                        builder.append(toSafeString(loftPoint.getCode()));
                    }
                } else if (fields[i].equals("N")) {
                    // Survey points take their real N/E/H and the other tables their stored N/E/H,
                    // all converted to the system unit with four decimals. The same rule applies
                    // to "E", "h" and the Ground fields.
                    if (surveyPoint != null) {
                        if (surveyPoint instanceof PointSurveyPoint) {
                            double n = surveyPoint.getRealN();
                            n = UnitUtilities.LengthConvert(n, lengthUnit);
                            builder.append(String.format(Locale.ENGLISH, "%.4f", n));
                        } else {
                            double n = surveyPoint.getN();
                            n = UnitUtilities.LengthConvert(n, lengthUnit);
                            builder.append(String.format(Locale.ENGLISH, "%.4f", n));
                        }
                    } else if (controlPoint != null) {
                        double n = controlPoint.getN();
                        n = UnitUtilities.LengthConvert(n, lengthUnit);
                        builder.append(String.format(Locale.ENGLISH, "%.4f", n));
                    } else if (loftPoint != null) {
                        double n = loftPoint.getN();
                        n = UnitUtilities.LengthConvert(n, lengthUnit);
                        builder.append(String.format(Locale.ENGLISH, "%.4f", n));
                    }
                } else if (fields[i].equals("E")) {
                    if (surveyPoint != null) {
                        if (surveyPoint instanceof PointSurveyPoint) {
                            double e = surveyPoint.getRealE();
                            e = UnitUtilities.LengthConvert(e, lengthUnit);
                            builder.append(String.format(Locale.ENGLISH, "%.4f", e));
                        } else {
                            double e = surveyPoint.getE();
                            e = UnitUtilities.LengthConvert(e, lengthUnit);
                            builder.append(String.format(Locale.ENGLISH, "%.4f", e));
                        }
                    } else if (controlPoint != null) {
                        double e = controlPoint.getE();
                        e = UnitUtilities.LengthConvert(e, lengthUnit);
                        builder.append(String.format(Locale.ENGLISH, "%.4f", e));
                    } else if (loftPoint != null) {
                        double e = loftPoint.getE();
                        e = UnitUtilities.LengthConvert(e, lengthUnit);
                        builder.append(String.format(Locale.ENGLISH, "%.4f", e));
                    }
                } else if (fields[i].equals("h")) {
                    if (surveyPoint != null) {
                        if (surveyPoint instanceof PointSurveyPoint) {
                            double h = surveyPoint.getRealH();
                            h = UnitUtilities.LengthConvert(h, lengthUnit);
                            builder.append(String.format(Locale.ENGLISH, "%.4f", h));
                        } else {
                            double h = surveyPoint.getH();
                            h = UnitUtilities.LengthConvert(h, lengthUnit);
                            builder.append(String.format(Locale.ENGLISH, "%.4f", h));
                        }
                    } else if (controlPoint != null) {
                        double h = controlPoint.getH();
                        h = UnitUtilities.LengthConvert(h, lengthUnit);
                        builder.append(String.format(Locale.ENGLISH, "%.4f", h));
                    } else if (loftPoint != null) {
                        double h = loftPoint.getH();
                        h = UnitUtilities.LengthConvert(h, lengthUnit);
                        builder.append(String.format(Locale.ENGLISH, "%.4f", h));
                    }
                } else if (fields[i].equals("B")) {
                    if (surveyPoint != null) {
                        Position3d position = new Position3d(surveyPoint.getLat84(), 0.0, 0.0);
                        builder.append(position.latLetterToSign(position.Lat2String(coordFormat)));
                    } else if (controlPoint != null) {
                        Position3d position = new Position3d(controlPoint.getLat84(), 0.0, 0.0);
                        builder.append(position.latLetterToSign(position.Lat2String(coordFormat)));
                    } else if (loftPoint != null) {
                        Position3d position = new Position3d(loftPoint.getLat84(), 0.0, 0.0);
                        builder.append(position.latLetterToSign(position.Lat2String(coordFormat)));
                    }
                } else if (fields[i].equals("L")) {
                    if (surveyPoint != null) {
                        Position3d position = new Position3d(0.0, surveyPoint.getLon84(), 0.0);
                        builder.append(position.lonLetterToSign(position.Lon2String(coordFormat)));
                    } else if (controlPoint != null) {
                        Position3d position = new Position3d(0.0, controlPoint.getLon84(), 0.0);
                        builder.append(position.lonLetterToSign(position.Lon2String(coordFormat)));
                    } else if (loftPoint != null) {
                        Position3d position = new Position3d(0.0, loftPoint.getLon84(), 0.0);
                        builder.append(position.lonLetterToSign(position.Lon2String(coordFormat)));
                    }
                } else if (fields[i].equals("Height")) {
                    if (surveyPoint != null) {
                        double height = surveyPoint.getHeight();
                        height = UnitUtilities.LengthConvert(height, lengthUnit);
                        builder.append(height);
                    } else if (controlPoint != null) {
                        double height = controlPoint.getHeight();
                        height = UnitUtilities.LengthConvert(height, lengthUnit);
                        builder.append(height);
                    } else if (loftPoint != null) {
                        double height = loftPoint.getHeight();
                        height = UnitUtilities.LengthConvert(height, lengthUnit);
                        builder.append(height);
                    }
                } else if (fields[i].equals("SolutionState")) {
                    if (surveyPoint != null) {
                        // Solution codes 4 and 5 are swapped in the exported value
                        Integer state = surveyPoint.getSolution();
                        // A null solution gives an empty field. Codes 4 and 5 trade places and
                        // every other code passes through, so a stored 5 is written as 4 and a
                        // stored 3 as 3.
                        if (state == null) {
                            builder.append("");
                        } else if (state == 5) {
                            builder.append(4);
                        } else if (state == 4) {
                            builder.append(5);
                        } else {
                            builder.append(state);
                        }
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("CollectionEnd")) {
                    if (surveyPoint != null) {
                        builder.append(replaceSpaces(TimeUtilities.long2StringTimeZone(surveyPoint.getTime().getTime()), spliter));
                    } else if (controlPoint != null) {
                        builder.append(replaceSpaces(TimeUtilities.long2StringTimeZone(controlPoint.getTime().getTime()), spliter));
                    } else if (loftPoint != null) {
                        builder.append(replaceSpaces(TimeUtilities.long2StringTimeZone(loftPoint.getTime().getTime()), spliter));
                    }
                } else if (fields[i].equals("CoordType")) {
                    // A missing coordinate type is written as the index id of CT_BLH rather than
                    // left blank.
                    if (surveyPoint != null) {
                        if (surveyPoint.getCoordinateType() != null) {
                            builder.append(surveyPoint.getCoordinateType());
                        } else {
                            builder.append(CoordType.CT_BLH.getIndexId());
                        }
                    } else if (controlPoint != null) {
                        if (controlPoint.getCoordinateType() != null) {
                            builder.append(controlPoint.getCoordinateType());
                        } else {
                            builder.append(CoordType.CT_BLH.getIndexId());
                        }
                    } else if (loftPoint != null) {
                        if (loftPoint.getCoordinateType() != null) {
                            builder.append(loftPoint.getCoordinateType());
                        } else {
                            builder.append(CoordType.CT_BLH.getIndexId());
                        }
                    }
                } else if (fields[i].equals("AntHeight")) {
                    // A null antenna height becomes 0 before unit conversion, so the field is
                    // never blank for a survey point.
                    if (surveyPoint != null) {
                        builder.append(UnitUtilities.LengthConvert(floatOrZero(surveyPoint.getAntHeight()).floatValue(), lengthUnit));
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("PDOP")) {
                    if (surveyPoint != null) {
                        builder.append(floatOrZero(surveyPoint.getPDOP()));
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("HDOP")) {
                    if (surveyPoint != null) {
                        builder.append(floatOrZero(surveyPoint.getHDOP()));
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("VDOP")) {
                    if (surveyPoint != null) {
                        builder.append(floatOrZero(surveyPoint.getVDOP()));
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("HRMS")) {
                    // HRMS and VRMS use four decimals. PDOP, HDOP and VDOP above are appended as
                    // raw Float text.
                    if (surveyPoint != null) {
                        builder.append(String.format(Locale.ENGLISH, "%.4f", floatOrZero(surveyPoint.getHRMS())));
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("VRMS")) {
                    if (surveyPoint != null) {
                        builder.append(String.format(Locale.ENGLISH, "%.4f", floatOrZero(surveyPoint.getVRMS())));
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("BASE_NAME")) {
                    if (surveyPoint != null) {
                        builder.append(toSafeString(surveyPoint.getRefBaseName()));
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("BASE_LAT")) {
                    // The base latitude and longitude are appended as raw doubles from
                    // getRefBasePos, with no coordFormat applied.
                    if (surveyPoint != null) {
                        builder.append(surveyPoint.getRefBasePos().getLat());
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("BASE_LON")) {
                    if (surveyPoint != null) {
                        builder.append(surveyPoint.getRefBasePos().getLon());
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("BASE_ALT")) {
                    // The base altitude is the base height minus the base antenna height, then
                    // unit-converted. A height of 50.0 and an antenna height of 1.8 give 48.2
                    // before conversion, printed with four decimals.
                    if (surveyPoint != null) {
                        double refBlh_h = surveyPoint.getRefBasePos().getHeight();
                        double refAntHZ = surveyPoint.getdRefBaseAntHeight();
                        double result = refBlh_h - refAntHZ;
                        result = UnitUtilities.LengthConvert(result, lengthUnit);
                        builder.append(String.format(Locale.ENGLISH, "%.4f", result));
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("CollectionStart")) {
                    // The collection start uses getStartTime, while "CollectionEnd" uses getTime.
                    // Both go through replaceSpaces with the user separator.
                    if (surveyPoint != null) {
                        builder.append(replaceSpaces(TimeUtilities.long2StringTimeZone(surveyPoint.getStartTime().getTime()), spliter));
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("Epoch")) {
                    if (surveyPoint != null) {
                        builder.append(surveyPoint.getSampleCnt());
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("Elevmask")) {
                    if (surveyPoint != null) {
                        builder.append(surveyPoint.getElevMask());
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("USEDSAT")) {
                    if (surveyPoint != null) {
                        builder.append(surveyPoint.getUsedSat());
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("OBSSAT")) {
                    if (surveyPoint != null) {
                        builder.append(surveyPoint.getObsSat());
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("CONSSAT")) {
                    if (surveyPoint != null) {
                        builder.append(surveyPoint.getConsSat());
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("WorstDiffAge")) {
                    if (surveyPoint != null) {
                        builder.append(surveyPoint.getWorstDiffAge());
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("BestDiffAge")) {
                    if (surveyPoint != null) {
                        builder.append(surveyPoint.getBestDiffAge());
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("ANTHGTNOCOR")) {
                    if (surveyPoint != null) {
                        builder.append(UnitUtilities.LengthConvert(surveyPoint.getAntHGTNoCor().floatValue(), lengthUnit));
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("SurveyMethod")) {
                    if (surveyPoint != null) {
                        builder.append(surveyPoint.getSurveyMethod());
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("AntennaType")) {
                    if (surveyPoint != null) {
                        builder.append(surveyPoint.getAntType());
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("PointType")) {
                    if (surveyPoint != null) {
                        builder.append(getString(PointType.valueOf(surveyPoint.getPointType()).getNameResId()));
                    } else if (controlPoint != null) {
                        builder.append(getString(PointType.valueOf(controlPoint.getPointType()).getNameResId()));
                    } else if (loftPoint != null) {
                        builder.append(getString(PointType.valueOf(loftPoint.getPointType()).getNameResId()));
                    }
                } else if (fields[i].equals("RefBaseAntHeight")) {
                    if (surveyPoint != null) {
                        double refBaseAntHeight = surveyPoint.getdRefBaseAntHeight();
                        refBaseAntHeight = UnitUtilities.LengthConvert(refBaseAntHeight, lengthUnit);
                        builder.append(String.format(Locale.ENGLISH, "%.4f", refBaseAntHeight));
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("LatSTD")) {
                    if (surveyPoint != null) {
                        builder.append(String.format(Locale.ENGLISH, "%.4f", floatOrZero(surveyPoint.getfLatStd())));
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("LngSTD")) {
                    if (surveyPoint != null) {
                        builder.append(String.format(Locale.ENGLISH, "%.4f", floatOrZero(surveyPoint.getfLngStd())));
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("TiltStatus")) {
                    // Tilt fields are filled only when the tilt status is 1. The status field
                    // itself prints "VALID" and the other tilt fields print their value with four
                    // decimals; any other status gives an empty field.
                    if (surveyPoint != null) {
                        Integer tiltStatus = surveyPoint.getTiltStatus();
                        if (tiltStatus == 1) {
                            builder.append("VALID");
                        } else {
                            builder.append("");
                        }
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("TiltDirect")) {
                    if (surveyPoint != null) {
                        Integer tiltStatus = surveyPoint.getTiltStatus();
                        if (tiltStatus == 1) {
                            builder.append(String.format(Locale.ENGLISH, "%.4f", floatOrZero(surveyPoint.getTiltRoll())));
                        } else {
                            builder.append("");
                        }
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("TiltAngle")) {
                    if (surveyPoint != null) {
                        Integer tiltStatus = surveyPoint.getTiltStatus();
                        if (tiltStatus == 1) {
                            builder.append(String.format(Locale.ENGLISH, "%.4f", floatOrZero(surveyPoint.getTiltPitch())));
                        } else {
                            builder.append("");
                        }
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("TiltHeading")) {
                    if (surveyPoint != null) {
                        Integer tiltStatus = surveyPoint.getTiltStatus();
                        if (tiltStatus == 1) {
                            builder.append(String.format(Locale.ENGLISH, "%.4f", floatOrZero(surveyPoint.getTiltHeading())));
                        } else {
                            builder.append("");
                        }
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("TiltDirectQuality")) {
                    if (surveyPoint != null) {
                        Integer tiltStatus = surveyPoint.getTiltStatus();
                        if (tiltStatus == 1) {
                            builder.append(String.format(Locale.ENGLISH, "%.4f", floatOrZero(surveyPoint.getTiltRollStd())));
                        } else {
                            builder.append("");
                        }
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("TiltAngleQuality")) {
                    if (surveyPoint != null) {
                        Integer tiltStatus = surveyPoint.getTiltStatus();
                        if (tiltStatus == 1) {
                            builder.append(String.format(Locale.ENGLISH, "%.4f", floatOrZero(surveyPoint.getTiltPitchStd())));
                        } else {
                            builder.append("");
                        }
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("TiltHeadingQuality")) {
                    if (surveyPoint != null) {
                        Integer tiltStatus = surveyPoint.getTiltStatus();
                        if (tiltStatus == 1) {
                            builder.append(String.format(Locale.ENGLISH, "%.4f", floatOrZero(surveyPoint.getTiltHeadingStd())));
                        } else {
                            builder.append("");
                        }
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("Distance")) {
                    if (surveyPoint != null) {
                        // Only PT_FYCJD survey points fill this field, as N/E/h distances to three
                        // decimals joined by slashes. 0.0123, -0.005 and 0.2 give
                        // "0.012/-0.005/0.200".
                        if (surveyPoint.getPointType() == PointType.PT_FYCJD.getIndexId()) {
                            double disToN = surveyPoint.getDisToN();
                            disToN = UnitUtilities.LengthConvert(disToN, lengthUnit);
                            double disToE = surveyPoint.getDisToE();
                            disToE = UnitUtilities.LengthConvert(disToE, lengthUnit);
                            double disToh = surveyPoint.getDisToh();
                            disToh = UnitUtilities.LengthConvert(disToh, lengthUnit);
                            builder.append(String.format(Locale.ENGLISH, "%.3f/%.3f/%.3f", disToN, disToE, disToh));
                        } else {
                            builder.append("");
                        }
                    } else if (controlPoint != null) {
                        builder.append("");
                    } else if (loftPoint != null) {
                        builder.append("");
                    }
                } else if (fields[i].equals("ECEF-X")) {
                    // With no point given, all three inputs stay 0.0. The source point is checked
                    // in the same survey, control, loft order as everywhere else.
                    double lat84 = 0.0;
                    double lon84 = 0.0;
                    double height = 0.0;
                    if (surveyPoint != null) {
                        lat84 = surveyPoint.getLat84();
                        lon84 = surveyPoint.getLon84();
                        height = surveyPoint.getHeight();
                    } else if (controlPoint != null) {
                        lat84 = controlPoint.getLat84();
                        lon84 = controlPoint.getLon84();
                        height = controlPoint.getHeight();
                    } else if (loftPoint != null) {
                        lat84 = loftPoint.getLat84();
                        lon84 = loftPoint.getLon84();
                        height = loftPoint.getHeight();
                    }
                    // The ellipsoid uses the WGS84 semi-major axis 6378137.0 and inverse
                    // flattening 298.257223563. Each of the three ECEF fields repeats the full
                    // conversion and keeps only its own axis, with four decimals.
                    EllipsoidParam wgs84 = new EllipsoidParam("WGS84", 6378137.0, 298.257223563, "WGS 84", 1);
                    Position3d position = CoordTransf.BLH_XYZ(new Position3d(lat84, lon84, height), wgs84);
                    builder.append(String.format(Locale.ENGLISH, "%.4f", position.getX()));
                } else if (fields[i].equals("ECEF-Y")) {
                    double lat84 = 0.0;
                    double lon84 = 0.0;
                    double height = 0.0;
                    if (surveyPoint != null) {
                        lat84 = surveyPoint.getLat84();
                        lon84 = surveyPoint.getLon84();
                        height = surveyPoint.getHeight();
                    } else if (controlPoint != null) {
                        lat84 = controlPoint.getLat84();
                        lon84 = controlPoint.getLon84();
                        height = controlPoint.getHeight();
                    } else if (loftPoint != null) {
                        lat84 = loftPoint.getLat84();
                        lon84 = loftPoint.getLon84();
                        height = loftPoint.getHeight();
                    }
                    EllipsoidParam wgs84 = new EllipsoidParam("WGS84", 6378137.0, 298.257223563, "WGS 84", 1);
                    Position3d position = CoordTransf.BLH_XYZ(new Position3d(lat84, lon84, height), wgs84);
                    builder.append(String.format(Locale.ENGLISH, "%.4f", position.getY()));
                } else if (fields[i].equals("ECEF-Z")) {
                    double lat84 = 0.0;
                    double lon84 = 0.0;
                    double height = 0.0;
                    if (surveyPoint != null) {
                        lat84 = surveyPoint.getLat84();
                        lon84 = surveyPoint.getLon84();
                        height = surveyPoint.getHeight();
                    } else if (controlPoint != null) {
                        lat84 = controlPoint.getLat84();
                        lon84 = controlPoint.getLon84();
                        height = controlPoint.getHeight();
                    } else if (loftPoint != null) {
                        lat84 = loftPoint.getLat84();
                        lon84 = loftPoint.getLon84();
                        height = loftPoint.getHeight();
                    }
                    EllipsoidParam wgs84 = new EllipsoidParam("WGS84", 6378137.0, 298.257223563, "WGS 84", 1);
                    Position3d position = CoordTransf.BLH_XYZ(new Position3d(lat84, lon84, height), wgs84);
                    builder.append(String.format(Locale.ENGLISH, "%.4f", position.getZ()));
                } else if (fields[i].equals("LOCAL-B")) {
                    double lat84 = 0.0;
                    double lon84 = 0.0;
                    double height = 0.0;
                    if (surveyPoint != null) {
                        lat84 = surveyPoint.getLat84();
                        lon84 = surveyPoint.getLon84();
                        height = surveyPoint.getHeight();
                    } else if (controlPoint != null) {
                        lat84 = controlPoint.getLat84();
                        lon84 = controlPoint.getLon84();
                        height = controlPoint.getHeight();
                    } else if (loftPoint != null) {
                        lat84 = loftPoint.getLat84();
                        lon84 = loftPoint.getLon84();
                        height = loftPoint.getHeight();
                    }
                    // Converts the WGS84 position into the current project's local datum. LOCAL-B
                    // and LOCAL-L are written with coordFormat like the other latitudes and
                    // longitudes, while LOCAL-H is appended as a raw double.
                    Position3d position = CoordTransf.BLH84_LOCAL(new Position3d(lat84, lon84, height),
                            app.getCurrentProject().getCoordinateSystemDatum());
                    builder.append(position.latLetterToSign(position.Lat2String(coordFormat)));
                } else if (fields[i].equals("LOCAL-L")) {
                    double lat84 = 0.0;
                    double lon84 = 0.0;
                    double height = 0.0;
                    if (surveyPoint != null) {
                        lat84 = surveyPoint.getLat84();
                        lon84 = surveyPoint.getLon84();
                        height = surveyPoint.getHeight();
                    } else if (controlPoint != null) {
                        lat84 = controlPoint.getLat84();
                        lon84 = controlPoint.getLon84();
                        height = controlPoint.getHeight();
                    } else if (loftPoint != null) {
                        lat84 = loftPoint.getLat84();
                        lon84 = loftPoint.getLon84();
                        height = loftPoint.getHeight();
                    }
                    Position3d position = CoordTransf.BLH84_LOCAL(new Position3d(lat84, lon84, height),
                            app.getCurrentProject().getCoordinateSystemDatum());
                    builder.append(position.lonLetterToSign(position.Lon2String(coordFormat)));
                } else if (fields[i].equals("LOCAL-H")) {
                    double lat84 = 0.0;
                    double lon84 = 0.0;
                    double height = 0.0;
                    if (surveyPoint != null) {
                        lat84 = surveyPoint.getLat84();
                        lon84 = surveyPoint.getLon84();
                        height = surveyPoint.getHeight();
                    } else if (controlPoint != null) {
                        lat84 = controlPoint.getLat84();
                        lon84 = controlPoint.getLon84();
                        height = controlPoint.getHeight();
                    } else if (loftPoint != null) {
                        lat84 = loftPoint.getLat84();
                        lon84 = loftPoint.getLon84();
                        height = loftPoint.getHeight();
                    }
                    Position3d position = CoordTransf.BLH84_LOCAL(new Position3d(lat84, lon84, height),
                            app.getCurrentProject().getCoordinateSystemDatum());
                    builder.append(position.getHeight());
                } else if (fields[i].equals("GridGround-CF")) {
                    // The grid-to-ground fields are filled only when a grid-ground name is
                    // configured. Otherwise nothing is appended, though the field still gets its
                    // separator.
                    if (!SurveyConfig.creatInist().getGridGroundName().isEmpty()) {
                        builder.append(SurveyConfig.creatInist().getGridGroundCF());
                    }
                } else if (fields[i].equals("Ground-N")) {
                    if (!SurveyConfig.creatInist().getGridGroundName().isEmpty()) {
                        double n = 0.0;
                        if (surveyPoint != null) {
                            if (surveyPoint instanceof PointSurveyPoint) {
                                n = surveyPoint.getRealN();
                                n = UnitUtilities.LengthConvert(n, lengthUnit);
                            } else {
                                n = surveyPoint.getN();
                                n = UnitUtilities.LengthConvert(n, lengthUnit);
                            }
                        } else if (controlPoint != null) {
                            n = controlPoint.getN();
                            n = UnitUtilities.LengthConvert(n, lengthUnit);
                        } else if (loftPoint != null) {
                            n = loftPoint.getN();
                            n = UnitUtilities.LengthConvert(n, lengthUnit);
                        }
                        // Grid to ground: scale the offset from the grid origin by the combined factor
                        double delN = n - UnitUtilities.LengthConvert(SurveyConfig.creatInist().getGridGroundN(), lengthUnit);
                        // With a grid origin N of 1000, a point N of 1100 and a factor of 0.9996,
                        // delN is 100 and groundN is 1000 + 100/0.9996 = 1100.0400.
                        double groundN = UnitUtilities.LengthConvert(SurveyConfig.creatInist().getGridGroundN(), lengthUnit) +
                                delN / SurveyConfig.creatInist().getGridGroundCF();
                        builder.append(String.format(Locale.ENGLISH, "%.4f", groundN));
                    }
                } else if (fields[i].equals("Ground-E")) {
                    if (!SurveyConfig.creatInist().getGridGroundName().isEmpty()) {
                        double e = 0.0;
                        if (surveyPoint != null) {
                            if (surveyPoint instanceof PointSurveyPoint) {
                                e = surveyPoint.getRealE();
                                e = UnitUtilities.LengthConvert(e, lengthUnit);
                            } else {
                                e = surveyPoint.getE();
                                e = UnitUtilities.LengthConvert(e, lengthUnit);
                            }
                        } else if (controlPoint != null) {
                            e = controlPoint.getE();
                            e = UnitUtilities.LengthConvert(e, lengthUnit);
                        } else if (loftPoint != null) {
                            e = loftPoint.getE();
                            e = UnitUtilities.LengthConvert(e, lengthUnit);
                        }
                        // Easting uses the same scaling about the grid origin E, with the same
                        // combined factor.
                        double delE = e - UnitUtilities.LengthConvert(SurveyConfig.creatInist().getGridGroundE(), lengthUnit);
                        double groundE = UnitUtilities.LengthConvert(SurveyConfig.creatInist().getGridGroundE(), lengthUnit) +
                                delE / SurveyConfig.creatInist().getGridGroundCF();
                        builder.append(String.format(Locale.ENGLISH, "%.4f", groundE));
                    }
                } else if (fields[i].equals("Ground-h")) {
                    // The ground height is the grid height after unit conversion, with no scaling
                    // applied.
                    if (!SurveyConfig.creatInist().getGridGroundName().isEmpty()) {
                        double h = 0.0;
                        if (surveyPoint != null) {
                            if (surveyPoint instanceof PointSurveyPoint) {
                                h = surveyPoint.getRealH();
                                h = UnitUtilities.LengthConvert(h, lengthUnit);
                            } else {
                                h = surveyPoint.getH();
                                h = UnitUtilities.LengthConvert(h, lengthUnit);
                            }
                        } else if (controlPoint != null) {
                            h = controlPoint.getH();
                            h = UnitUtilities.LengthConvert(h, lengthUnit);
                        } else if (loftPoint != null) {
                            h = loftPoint.getH();
                            h = UnitUtilities.LengthConvert(h, lengthUnit);
                        }
                        builder.append(String.format(Locale.ENGLISH, "%.4f", h));
                    }
                } else if (fields[i].equals("CS_Dis")) {
                    // The CS_ fields default to 0.0, so control and loft points print "0.0000"
                    // here instead of an empty field.
                    double sd = 0.0;
                    if (surveyPoint != null && surveyPoint instanceof PointSurveyPoint) {
                        sd = surveyPoint.getCs_Distance();
                        sd = UnitUtilities.LengthConvert(sd, lengthUnit);
                    }
                    builder.append(String.format(Locale.ENGLISH, "%.4f", sd));
                } else if (fields[i].equals("CS_X")) {
                    double x = 0.0;
                    if (surveyPoint != null && surveyPoint instanceof PointSurveyPoint) {
                        x = surveyPoint.getCs_x();
                        x = UnitUtilities.LengthConvert(x, lengthUnit);
                    }
                    builder.append(String.format(Locale.ENGLISH, "%.4f", x));
                } else if (fields[i].equals("CS_Y")) {
                    double y = 0.0;
                    if (surveyPoint != null && surveyPoint instanceof PointSurveyPoint) {
                        y = surveyPoint.getCs_y();
                        y = UnitUtilities.LengthConvert(y, lengthUnit);
                    }
                    builder.append(String.format(Locale.ENGLISH, "%.4f", y));
                } else if (fields[i].equals("CS_Z")) {
                    double z = 0.0;
                    if (surveyPoint != null && surveyPoint instanceof PointSurveyPoint) {
                        z = surveyPoint.getCs_z();
                        z = UnitUtilities.LengthConvert(z, lengthUnit);
                    }
                    builder.append(String.format(Locale.ENGLISH, "%.4f", z));
                }
                // Each field except the last is followed by the separator, and the last by CRLF,
                // so n fields give n-1 separators and one line ending even when some values are
                // empty.
                if (i == fields.length - 1) {
                    builder.append("\r\n");
                } else {
                    builder.append(spliter);
                }
            }
            return builder.toString();
        }
    }
}
