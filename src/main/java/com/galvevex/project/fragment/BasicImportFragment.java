/*
 * Lets the user import survey points or straight lines from a text file into the current project's
 * databases. The UI half fills spinners for import type, target point database, data format and
 * file suffix, and shows or hides rows as choices change. It hands a file path to ImportTask.
 * ImportTask reads the file as lines, checks the first or second record against the chosen format,
 * and parses every record into point or line objects. It fills whichever of grid (N/E/H) or WGS84
 * (lat/lon/height) coordinates is missing through the project datum, then stores the batch through
 * one DAO. The spinner item id doubles as an index into formatNames, so that list must stay
 * aligned with the data-format spinner's items.
 */
package com.galvevex.project.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevex.project.ImportPreviewActivity;
import com.galvevex.project.SelectFileActivity;
import com.galvevex.project.UserDefinedActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.SpinnerView;
import com.garrobex.config.SystemConfig;
import com.garrobex.config.UserDefinedFormatSharePreference;
import com.garrobex.config.UserDefinedNameSharePreference;
import com.garrobex.constants.CoordFormat;
import com.garrobex.constants.CoordOrder;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.Dm2Deg;
import com.garrobex.constants.Dms2Deg;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.LineStraightLine;
import com.garrobex.databases.LineStraightLineDao;
import com.garrobex.databases.PointControlPoint;
import com.garrobex.databases.PointControlPointDao;
import com.garrobex.databases.PointLoftPoint;
import com.garrobex.databases.PointLoftPointDao;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.CoordUtils;
import com.garrobex.utils.FileUtilities;
import com.garrobex.utils.TBDUtils;
import com.garrobex.utils.TimeUtilities;
import com.garrobex.utils.UnitUtilities;
import com.garrobex.utils.Utilities;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Fragment whose views are bound by xUtils injection. It listens for item changes on the
 * import-type and data-format spinners, which drive which option rows are visible.
 */
@ContentView(R.layout.layout_fragment_basic_import)
public class BasicImportFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {
    /**
     * Row holding the type spinner. It is greyed out together with the spinner when the screen is
     * opened from a point-database page.
     */
    @ViewInject(R.id.idLlBasicImportType)
    LinearLayout layoutType;
    /**
     * Item id 0 imports points and id 1 imports lines; ImportTask receives that id as importType.
     */
    @ViewInject(R.id.idSpinnerViewBasicImportType)
    SpinnerView typeSpinner;

    @ViewInject(R.id.idLlBasicImportTargetPointDatabase)
    LinearLayout targetDatabaseLayout;
    /**
     * Item id 0 targets control points, 1 loft points and 2 survey points; the parse methods
     * branch on this index.
     */
    @ViewInject(R.id.idSpinnerViewBasicImportTargetPointDatabase)
    SpinnerView targetDatabaseSpinner;

    @ViewInject(R.id.idLlBasicImportDataFormat)
    LinearLayout dataFormatLayout;
    /**
     * Item ids 0 to 7 are fixed comma or space layouts, and 8 is CASS dat. Any other id is looked
     * up by name as a saved user-defined format. Selecting id 9 opens the user-defined format
     * editor.
     */
    @ViewInject(R.id.idSpinnerViewBasicImportDataFormat)
    SpinnerView dataFormatSpinner;

    @ViewInject(R.id.idLlBasicImportFileFormat)
    LinearLayout fileFormatLayout;
    /**
     * Lists suffix groups. Its position indexes pointFileSuffixes or lineFileSuffixes to build the
     * file chooser filter.
     */
    @ViewInject(R.id.idSpinnerViewBasicImportFileFormat)
    SpinnerView fileFormatSpinner;

    /**
     * Its text is the path that both Load and Preview act on. Clicking it opens the file chooser,
     * and the chosen path is written back here.
     */
    @ViewInject(R.id.idTvBasicImportStorgePath)
    TextView storagePathView;

    /**
     * Its row is shown only for data formats 2, 3, 6 and 7, the ones parseRecord reads as
     * latitude/longitude.
     */
    @ViewInject(R.id.idSpinnerViewCoordinatedImportCoordFormat)
    SpinnerView coordFormatSpinner;
    @ViewInject(R.id.idLlCoordinatedImportCoordFormat)
    LinearLayout coordFormatLayout;
    /**
     * When checked, doInBackground drops the first line before any format check runs.
     */
    @ViewInject(R.id.idCbCoordinatedImportNeedHeader)
    CheckBox needHeaderCheckBox;

    // 自定义数据格式
    private UserDefinedNameSharePreference nameSharePreference;
    /**
     * Maps a format name to its stored definition, which validateRecord splits on "&&": part 0
     * lists the column names and part 2 is the separator.
     */
    private UserDefinedFormatSharePreference formatSharePreference;

    /**
     * Each element is passed as the chooser's FILE_FORMAT extra. Element 0 packs two suffixes
     * joined by ';' so csv and txt appear under one choice.
     */
    private String[] pointFileSuffixes = new String[]{".csv;.txt", ".dat"};
    private String[] lineFileSuffixes = new String[]{".lnb"};
    /**
     * Set in initView when the host intent names a calling class. After a successful import, the
     * host activity is then finished with RESULT_OK.
     */
    private boolean launchedFromImportClass = false;

    /**
     * Mirrors the data-format spinner items in order, so formatNames.get(spinner id) gives the
     * display name used as the key for a user-defined definition.
     */
    private List<String> formatNames = new ArrayList<>();
    /**
     * Resource array chosen by coordinate order. It is kept so the list can be rebuilt when the
     * user-defined editor is cancelled.
     */
    private String[] formatNameArray = null;

    @Event(value = R.id.idBtnBasicImportLoad)
    private void onClickImport(View v) {
        int importType = (int) typeSpinner.getSelectedItemId();
        int targetDatabaseIndex = (int) targetDatabaseSpinner.getSelectedItemId();
        int dataFormatIndex = (int) dataFormatSpinner.getSelectedItemId();

        String filepath = storagePathView.getText().toString();
        if (TextUtils.isEmpty(filepath)) {
            AndroidUtil.SoundToast(getActivity(), R.string.data_import_tips_filepath_empty);
            return;
        }

        // Point import accepts .dat, .txt or .csv. This only screens the name; ImportTask checks
        // the suffix again against the format.
        if (importType == 0) {
            if (!filepath.toLowerCase().endsWith(".dat") && !filepath.toLowerCase().endsWith(".txt") && !filepath.toLowerCase().endsWith(".csv")) {
                AndroidUtil.SoundToast(getActivity(), R.string.data_import_tips_point_csv_dat_file);
                return;
            }
        }
        if (importType == 1) {
            if (!filepath.toLowerCase().endsWith(".lnb")) {
                AndroidUtil.SoundToast(getActivity(), R.string.data_import_tips_line_lnb_file);
                return;
            }
        }

        // CASS format must come from a .dat file even though the point check above would also let
        // .txt and .csv through.
        if (dataFormatIndex == 8) {
            if (!filepath.toLowerCase().endsWith(".dat")) {
                AndroidUtil.SoundToast(getActivity(), R.string.data_import_tips_cass_dat_file);
                return;
            }
        }

        // A new task is built for every click because an AsyncTask instance can be executed only
        // once. All options are copied in before execute so the background thread reads fixed
        // values.
        ImportTask task = new ImportTask();
        task.setImportType(importType);
        task.setDataFormatIndex(dataFormatIndex);
        task.setTargetDatabaseIndex(targetDatabaseIndex);
        task.setHasHeader(needHeaderCheckBox.isChecked());
        task.setCoordFormat(CoordFormat.valueOf((int) coordFormatSpinner.getSelectedItemId()));
        task.execute(filepath);
    }

    @Event(value = R.id.idBtnBasicImportPreview)
    private void onClickPreview(View v) {
        String filepath = storagePathView.getText().toString();
        if (TextUtils.isEmpty(filepath)) {
            AndroidUtil.SoundToast(getActivity(), R.string.data_import_tips_filepath_empty);
            return;
        }
        File file = new File(filepath);
        if (file.exists() && file.isFile()) {
            Intent intent = new Intent(getActivity(), ImportPreviewActivity.class);
            intent.putExtra(ImportPreviewActivity.FILE_PATH_EXTRA, filepath);
            startActivity(intent);
        } else {
            AndroidUtil.SoundToast(getActivity(), R.string.data_import_tips_not_file);
        }
    }

    @Event(value = R.id.idTvBasicImportStorgePath)
    private void onClickStorgePath(View v) {
        String fileFormats;
        if (typeSpinner.getSelectedItemPosition() == 1) {
            fileFormats = lineFileSuffixes[fileFormatSpinner.getSelectedItemPosition()];
        } else {
            fileFormats = pointFileSuffixes[fileFormatSpinner.getSelectedItemPosition()];
        }

        String initFilePath = storagePathView.getText().toString();
        if (initFilePath.indexOf('.') > -1) {
            int index = initFilePath.lastIndexOf('/');
            if (index > -1) {
                initFilePath = initFilePath.substring(0, index);
            }
        }

        Intent intent = new Intent(getActivity(), SelectFileActivity.class);
        intent.putExtra("SELECT_FILE", BasicImportFragment.class.getName());
        intent.putExtra("FILE_FORMAT", fileFormats);
        intent.putExtra("FILE_PATH", initFilePath);
        // Request code 1633 is matched in onActivityResult to take the chosen file path.
        startActivityForResult(intent, 1633);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:
                        // 用户自定义数据格式返回
                        String name = data.getStringExtra("name");
                        // The new format name goes to the end of both the list and the spinner and
                        // is selected. With 12 names, for example, the selection becomes index 11,
                        // so later lookups by that id find this name.
                        formatNames.add(name);
                        String[] array = new String[formatNames.size()];
                        dataFormatSpinner.setDatas(formatNames.toArray(array));
                        dataFormatSpinner.setSelection(formatNames.size() - 1);
                        break;

                    case 1633:
                        // 选择文件
                        String filepath = data.getData().getPath().toString();
                        storagePathView.setText(filepath);
                        break;
                }
                break;

            case Activity.RESULT_CANCELED:
                switch (requestCode) {
                    // On cancel the list is rebuilt from the resource array, the entry at position
                    // 9 is dropped, saved names are appended, and the spinner is reset to item 0.
                    // Unlike initSpinners, null or empty saved names are skipped here.
                    case 1:
                        if (formatNameArray != null) {
                            formatNames.clear();
                            formatNames.addAll(Arrays.asList(formatNameArray));
                            // The order matters: position 9 is removed before saved names are
                            // appended, so saved names keep the positions the spinner shows.
                            formatNames.remove(9);
                        }
                        // Saved names are stored under string keys "0" up to size - 1.
                        int size = nameSharePreference.getSharePreferenceSize();
                        for (int i = 0; i < size; i++) {
                            String itemText = nameSharePreference.getExportDataFormatName(String.valueOf(i));
                            if (itemText != null && !itemText.isEmpty()) {
                                formatNames.add(itemText);
                            }
                        }
                        String[] datas = new String[formatNames.size()];
                        dataFormatSpinner.setDatas(formatNames.toArray(datas));
                        dataFormatSpinner.setSelection(0);
                        break;
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.idSpinnerViewBasicImportType) {
            int type = (int) parent.getSelectedItemId();
            switch (type) {
                // 0 = point
                case 0:
                    // Point import shows the database and data-format rows and offers the point
                    // suffix groups with the suffix spinner enabled.
                    targetDatabaseLayout.setVisibility(View.VISIBLE);
                    dataFormatLayout.setVisibility(View.VISIBLE);

                    String[] datas = pointFileSuffixes;
                    fileFormatSpinner.setDatas(datas);

                    setFileFormatEnabled(true);
                    break;

                // 1 = line
                case 1:
                    // Line import hides the point-only rows and locks the suffix spinner to the
                    // single ".lnb" group, since line records have one fixed layout.
                    targetDatabaseLayout.setVisibility(View.GONE);
                    dataFormatLayout.setVisibility(View.GONE);

                    datas = lineFileSuffixes;
                    fileFormatSpinner.setDatas(datas);

                    setFileFormatEnabled(false);
                    break;
            }
        } else if (parent.getId() == R.id.idSpinnerViewBasicImportDataFormat) {
            // Formats 2, 3, 6 and 7 are the ones parseRecord treats as latitude/longitude, so only
            // they show the coordinate-format row. Other ids not listed, such as later saved
            // formats, leave the row as it was.
            int dataFormatIndex = (int) parent.getSelectedItemId();
            switch (dataFormatIndex) {
                case 8: // CASS 格式
                case 0:
                case 1:
                case 4:
                case 5:
                    coordFormatLayout.setVisibility(View.GONE);
                    break;

                case 2:
                case 3:
                case 6:
                case 7:
                    coordFormatLayout.setVisibility(View.VISIBLE);
                    break;

                case 9: // 用户自定义
                    Intent intent = new Intent(getActivity(), UserDefinedActivity.class);
                    // Request code 1 returns either a new format name (RESULT_OK) or a cancel that
                    // rebuilds the list.
                    startActivityForResult(intent, 1);
                    break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Enables or locks the suffix spinner and its row. The row background colour signals the
     * state.
     */
    private void setFileFormatEnabled(boolean enable) {
        fileFormatSpinner.setEnabled(enable);
        fileFormatLayout.setEnabled(enable);

        Resources resources = getResources();
        if (enable) {
            fileFormatLayout.setBackgroundColor(resources.getColor(R.color.color_single_unselected));
        } else {
            fileFormatLayout.setBackgroundColor(resources.getColor(R.color.color_single_enabled));
        }
    }

    private void initSpinners() {
        // Fills every spinner. Only the type and data-format spinners get this fragment as
        // listener.
        String[] datas = getResources().getStringArray(R.array.data_import_type);
        typeSpinner.setDatas(datas);
        typeSpinner.setOnItemSelectedListener(this);

        datas = getResources().getStringArray(R.array.data_import_target_point_database);
        targetDatabaseSpinner.setDatas(datas);

        CharSequence[] entries = CoordFormat.getEntries(getResources());
        coordFormatSpinner.setDatas(entries);

        // 导入数据格式
        if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
            formatNameArray = getResources().getStringArray(R.array.data_export_import_file_format);
        } else {
            formatNameArray = getResources().getStringArray(R.array.data_export_import_file_format_enh);
        }
        // formatNames starts with the same items just given to the spinner, so index i names
        // spinner item i.
        formatNames.addAll(Arrays.asList(formatNameArray));
        dataFormatSpinner.setDatas(formatNameArray);

        // Saved user-defined names are appended after the built-in names.
        int size = nameSharePreference.getSharePreferenceSize();
        for (int i = 0; i < size; i++) {
            String itemText = nameSharePreference.getExportDataFormatName(String.valueOf(i));
            formatNames.add(itemText);
        }
        // The entry at position 9 is removed after the saved names are appended. This needs at
        // least ten entries in total, or List.remove throws IndexOutOfBoundsException.
        formatNames.remove(9);
        String[] array = new String[formatNames.size()];
        datas = formatNames.toArray(array);
        dataFormatSpinner.setDatas(datas);
        dataFormatSpinner.setOnItemSelectedListener(this);

        // Starts with point suffixes to match the point type that the type spinner shows first.
        fileFormatSpinner.setDatas(pointFileSuffixes);
    }

    @Override
    protected void initView() {
        // 自定义数据格式
        nameSharePreference = new UserDefinedNameSharePreference(getActivity());
        formatSharePreference = new UserDefinedFormatSharePreference(getActivity());

        initSpinners();

        // A non-empty IMPORT_CLASS_NAME extra means the screen was opened from a point-database
        // page. The matching target database is preselected (control = 0, loft = 1), and the type
        // and database choices are locked.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            String callerName = intent.getStringExtra("IMPORT_CLASS_NAME");
            if (!TextUtils.isEmpty(callerName)) {
                if (callerName.equals(ControlPointDatatbaseFragment.class.getName())) {
                    targetDatabaseSpinner.setSelection(0);
                } else if (callerName.equals(LoftPointDatatbaseFragment.class.getName())) {
                    targetDatabaseSpinner.setSelection(1);
                }

                launchedFromImportClass = true;
                setTypeAndDatabaseEnabled(false);
            }

            // The path field starts at the directory returned by TBDUtils, so a file still has to
            // be chosen before Preview or Load will act.
            storagePathView.setText(TBDUtils.getExternalStorageDirectory(null));
        }
    }

    /**
     * Locks or unlocks both the type and target-database rows together, and colours their
     * backgrounds to match.
     */
    private void setTypeAndDatabaseEnabled(boolean enabled) {
        targetDatabaseLayout.setEnabled(enabled);
        targetDatabaseSpinner.setEnabled(enabled);

        layoutType.setEnabled(enabled);
        typeSpinner.setEnabled(enabled);

        Resources resources = getResources();
        if (enabled) {
            layoutType.setBackgroundColor(resources.getColor(R.color.color_single_unselected));
            targetDatabaseLayout.setBackgroundColor(resources.getColor(R.color.color_single_unselected));
        } else {
            layoutType.setBackgroundColor(resources.getColor(R.color.color_single_enabled));
            targetDatabaseLayout.setBackgroundColor(resources.getColor(R.color.color_single_enabled));
        }
    }


    /**
     * Imports one file off the UI thread. It returns "IMPORT_SUCCESS", "IMPORT_FAILED" or
     * "DATA_FORMAT_ERR", which onPostExecute turns into a message. onPreExecute creates the DAOs
     * on the UI thread, doInBackground reads and stores the data, and the record lists are
     * per-task state.
     */
    private class ImportTask extends AsyncTask<String, Integer, String> {

        private ProgressDialog progressDialog;
        private int importType;
        private int dataFormatIndex, targetDatabaseIndex;
        private PointControlPointDao controlPointDao;
        private PointLoftPointDao loftPointDao;
        private LineStraightLineDao lineDao;
        private PointSurveyPointDao surveyPointDao;
        /**
         * Set by validateRecord for user-defined formats and read by parseRecord and
         * parseFormatRecord. validateRecord must therefore run before any record is parsed.
         */
        private String[] formatFields;
        private boolean hasHeader = false;
        private String separator, fileName;
        /**
         * Filled during parsing and cleared at the start of savePoints. Only the list that matches
         * targetDatabaseIndex receives points.
         */
        private List<PointControlPoint> controlPoints = new ArrayList<>();
        private List<PointLoftPoint> loftPoints = new ArrayList<>();
        private List<PointSurveyPoint> surveyPoints = new ArrayList<>();

        {
            separator = "";
            fileName = "";
        }

        public void setDataFormatIndex(int dataFormatIndex) {
            this.dataFormatIndex = dataFormatIndex;
        }

        public void setTargetDatabaseIndex(int targetDatabaseIndex) {
            this.targetDatabaseIndex = targetDatabaseIndex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(R.string.public_tips);
            progressDialog.setMessage(getString(R.string.data_import_tips_importing_data));
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            String projectName = app.getCurrentProject().getProjectName();
            controlPointDao = new PointControlPointDao(projectName);
            loftPointDao = new PointLoftPointDao(projectName);
            lineDao = new LineStraightLineDao(projectName);
            surveyPointDao = new PointSurveyPointDao(projectName);
        }

        public void setImportType(int importType) {
            this.importType = importType;
        }

        public void setHasHeader(boolean hasHeader) {
            this.hasHeader = hasHeader;
        }

        // 坐标格式在导入时未使用
        public void setCoordFormat(CoordFormat coordFormat) {
        }

        @Override
        protected String doInBackground(String... params) {
            String filepath = params[0];
            if (!TextUtils.isEmpty(filepath)) {
                File file = new File(filepath);
                if (file.exists()) {
                    fileName = file.getName();

                    // Each list element is treated as one record.
                    List<String> datas = FileUtilities.readFileToString(file);
                    // The header is dropped here before importPoints or importLines runs its own
                    // first-or-second-line check, so a header-less file with the box checked loses
                    // its first record.
                    if (hasHeader && datas != null && datas.size() > 0) {
                        datas.remove(0);
                    }

                    if (importType == 0) {
                        return importPoints(datas);
                    }
                    if (importType == 1) {
                        return importLines(datas);
                    }
                } else {
                    AndroidUtil.SoundToast(getActivity(), R.string.data_import_tips_not_file);
                }
            }

            return "IMPORT_FAILED";
        }

        // 导入点文件
        private String importPoints(List<String> fileContents) {
            try {
                boolean isRecord = false;
                if (fileContents != null && fileContents.size() > 0) {
                    isRecord = validateRecord(fileContents.get(0));
                    if (isRecord) {
                        if (savePoints(fileContents)) {
                            return "IMPORT_SUCCESS";
                        } else {
                            return "IMPORT_FAILED";
                        }
                    }

                    if (fileContents.size() >= 2) {
                        isRecord = validateRecord(fileContents.get(1));
                        if (isRecord) {
                            fileContents.remove(0);
                            if (savePoints(fileContents)) {
                                return "IMPORT_SUCCESS";
                            } else {
                                return "IMPORT_FAILED";
                            }
                        }
                    }

                    // Neither of the first two lines matched the chosen format, so the format
                    // selection is reported as wrong.
                    return "DATA_FORMAT_ERR";
                }
            } catch (Exception e) {
            }
            return "IMPORT_FAILED";
        }

        /**
         * Parses every record, then saves the first non-empty list in the order control, loft,
         * survey. It returns false when nothing was parsed.
         */
        private boolean savePoints(List<String> fileContents) {
            controlPoints.clear();
            loftPoints.clear();
            surveyPoints.clear();

            for (int i = 0; i < fileContents.size(); i++) {
                parseRecord(fileContents.get(i));
            }

            if (controlPoints.size() > 0) {
                return controlPointDao.addControlPoints(controlPoints);
            }

            if (loftPoints.size() > 0) {
                return loftPointDao.addLoftPoints(loftPoints);
            }

            if (surveyPoints.size() > 0) {
                return surveyPointDao.addUpdateSurveyPoint(surveyPoints);
            }

            return false;
        }

        private boolean validateRecord(String record) {
            // Fixed formats 0 to 3 split on commas and 4 to 7 on single spaces. Layouts with 4
            // fields are name plus three coordinates; those with 5 are name, code and three
            // coordinates. Formats 0, 1, 4 and 5 reject a field that looks like lat/lon, and 2, 3,
            // 6 and 7 reject one that looks like grid. For example, "P1,100.5,200.25,10" with
            // format 0 from a .csv file has 4 fields, "200.25" parses and fields[1] has no compass
            // letter, so the result is true.
            if (importType == 0) {
                String[] fields;

                switch (dataFormatIndex) {
                    case 0:
                        fields = record.split(",");
                        if (fields.length == 4 && isCoordinateValue(fields[2]) && detectCoordType(fields[1]) != CoordType.CT_BLH) {
                            if (isCsvOrTxtFile() || isDatFile()) {
                                return true;
                            }
                        }
                        break;

                    case 1:
                        fields = record.split(",");
                        if (fields.length == 5 && isCoordinateValue(fields[2]) && detectCoordType(fields[2]) != CoordType.CT_BLH) {
                            if (isCsvOrTxtFile() || isDatFile()) {
                                return true;
                            }
                        }
                        break;

                    case 2:
                        fields = record.split(",");
                        if (fields.length == 4 && isCoordinateValue(fields[2]) && detectCoordType(fields[1]) != CoordType.CT_NEH) {
                            if (isCsvOrTxtFile() || isDatFile()) {
                                return true;
                            }
                        }
                        break;

                    case 3:
                        fields = record.split(",");
                        if (fields.length == 5 && isCoordinateValue(fields[2]) && detectCoordType(fields[2]) != CoordType.CT_NEH) {
                            if (isCsvOrTxtFile() || isDatFile()) {
                                return true;
                            }
                        }
                        break;

                    case 4:
                        fields = record.split(" ");
                        if (fields.length == 4 && isCoordinateValue(fields[2]) && detectCoordType(fields[1]) != CoordType.CT_BLH) {
                            if (isCsvOrTxtFile() || isDatFile()) {
                                return true;
                            }
                        }
                        break;

                    case 5:
                        fields = record.split(" ");
                        if (fields.length == 5 && isCoordinateValue(fields[2]) && detectCoordType(fields[2]) != CoordType.CT_BLH) {
                            if (isCsvOrTxtFile() || isDatFile()) {
                                return true;
                            }
                        }
                        break;

                    case 6:
                        fields = record.split(" ");
                        if (fields.length == 4 && isCoordinateValue(fields[2]) && detectCoordType(fields[1]) != CoordType.CT_NEH) {
                            if (isCsvOrTxtFile() || isDatFile()) {
                                return true;
                            }
                        }
                        break;

                    case 7:
                        fields = record.split(" ");
                        if (fields.length == 5 && isCoordinateValue(fields[2]) && detectCoordType(fields[2]) != CoordType.CT_NEH) {
                            if (isCsvOrTxtFile() || isDatFile()) {
                                return true;
                            }
                        }
                        break;

                    case 8: // CASS dat
                        // CASS needs five comma fields and a .dat file name. A record failing this
                        // continues into the default branch and is checked against the saved
                        // definition named formatNames.get(8).
                        fields = record.split(",");
                        if (fields.length == 5 && isCoordinateValue(fields[2]) && detectCoordType(fields[2]) != CoordType.CT_BLH && isDatFile()) {
                            return true;
                        }
                        // 否则继续按自定义格式校验

                    default: // 用户自定义格式
                        // The definition is found by the display name at this spinner position. It
                        // must split on "&&" into at least three parts. Both splits take the
                        // separator as a regular expression, so a separator such as "|" or "."
                        // acts as a regex.
                        String itemText = formatNames.get(dataFormatIndex);
                        String formatContent = formatSharePreference.getExportDataFormat(itemText);

                        if (TextUtils.isEmpty(formatContent)) {
                            return false;
                        }

                        String[] texts = formatContent.split("&&");
                        separator = texts[2];
                        formatFields = texts[0].split(separator);
                        // The -1 limit keeps trailing empty fields. For example, "P1,10,20,"
                        // splits into 4 fields and so matches a "PointName,N,E,h" definition.
                        fields = record.split(separator, -1);

                        // Column names are not type-checked; only the field count must equal the
                        // definition's column count.
                        if (formatFields.length <= 0 || fields.length <= 0 || formatFields.length != fields.length) {
                            return false;
                        }

                        if (isCsvOrTxtFile() || isDatFile()) {
                            return true;
                        }
                        break;
                }
            }

            if (importType == 1) {
                // A line record must have exactly 11 comma fields with a numeric second field,
                // which saveLines reads as the start X.
                String[] fields = record.split(",", -1);
                if (fields.length == 11 && isCoordinateValue(fields[1])) {
                    return true;
                }
            }

            return false;
        }

        private boolean isCoordinateValue(String coord) {
            // Accepts a plain decimal, or a colon-separated value whose every part parses as a
            // double after compass letters are turned into signs. Only whether parsing succeeds
            // matters. For example, "12.5" gives true, while "abc" or an empty string gives false.
            if (!TextUtils.isEmpty(coord)) {
                double coordinate;
                try {
                    // 度:分(:秒) 格式
                    if (coord.contains(":")) {
                        String[] contents = coord.split(":");
                        for (int i = 0; i < contents.length; i++) {
                            coordinate = Double.valueOf(toSignedDegrees(contents[i]));
                        }
                        return true;
                    }

                    coordinate = Double.valueOf(coord);
                    return true;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }

            return false;
        }

        private void parseRecord(String record) {
            // Maps the format id to a delimiter, coordinate kind and field count: 0/4 are grid
            // with 4 fields, 1/5 grid with 5, 2/6 lat/lon with 4, 3/7 lat/lon with 5. Ids 0 to 3
            // use commas and 4 to 7 spaces. Any other id uses the separator stored by
            // validateRecord.
            String[] fields;

            switch (dataFormatIndex) {
                case 0:
                    fields = record.split(",");
                    parseFixedRecord(fields, CoordType.CT_NEH, 4);
                    break;

                case 1:
                    fields = record.split(",");
                    parseFixedRecord(fields, CoordType.CT_NEH, 5);
                    break;

                case 2:
                    fields = record.split(",");
                    parseFixedRecord(fields, CoordType.CT_BLH, 4);
                    break;

                case 3:
                    fields = record.split(",");
                    parseFixedRecord(fields, CoordType.CT_BLH, 5);
                    break;

                case 4:
                    fields = record.split(" ");
                    parseFixedRecord(fields, CoordType.CT_NEH, 4);
                    break;

                case 5:
                    fields = record.split(" ");
                    parseFixedRecord(fields, CoordType.CT_NEH, 5);
                    break;

                case 6:
                    fields = record.split(" ");
                    parseFixedRecord(fields, CoordType.CT_BLH, 4);
                    break;

                case 7:
                    fields = record.split(" ");
                    parseFixedRecord(fields, CoordType.CT_BLH, 5);
                    break;

                case 8: // CASS dat
                    fields = record.split(",");
                    parseCassRecord(fields);
                    break;

                default:
                    fields = record.split(separator, -1);
                    parseFormatRecord(fields, separator);
                    break;
            }
        }

        private void parseFormatRecord(String[] fields, String separator) {
            // Builds one point for the target database from a user-defined record, pairing
            // formatFields[i] with fields[i]. Unless the format has a PointName column, the name
            // is generated by the target DAO. Empty numeric fields become 0, and length values
            // pass through the configured length unit.
            Position3d position3d = new Position3d();
            LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();

            // Holds either a PointControlPoint (target 0) or a PointSurveyPoint (target 2); the
            // cast at the end depends on the same index.
            AbstractPoint controlPoint = null;// 目标为测量点库时为测量点
            PointLoftPoint loftPoint = null;

            if (targetDatabaseIndex == 0) {
                controlPoint = new PointControlPoint();
                if (!hasPointNameHeader(formatFields)) {
                    controlPoint.setPointName(controlPointDao.GeneratePointName());
                }
            } else if (targetDatabaseIndex == 1) {
                loftPoint = new PointLoftPoint();
                if (!hasPointNameHeader(formatFields)) {
                    loftPoint.setPointName(loftPointDao.GeneratePointName());
                }
            } else if (targetDatabaseIndex == 2) {
                // A survey point starts with empty name and code, a default position, grid type
                // and the PT_JRD point type; the columns below overwrite what the file supplies.
                controlPoint = new PointSurveyPoint("", "", new Position3d(), CoordType.CT_NEH, PointType.PT_JRD);
                if (!hasPointNameHeader(formatFields)) {
                    controlPoint.setPointName(surveyPointDao.GeneratePointName());
                }
            }

            // ECEF columns are only collected inside the loop. They are converted once after it,
            // because all three values are needed together.
            boolean isECEF = false;
            double ecefX = 0d, ecefY = 0d, ecefZ = 0d;
            for (int i = 0; i < formatFields.length; i++) {
                // Only the validated line was checked for field count. A later line with fewer
                // fields throws ArrayIndexOutOfBoundsException, which importPoints turns into
                // "IMPORT_FAILED".
                if (formatFields[i].equals("PointName")) {
                    if (controlPoint != null) {
                        controlPoint.setPointName(fields[i]);
                    } else if (loftPoint != null) {
                        loftPoint.setPointName(fields[i]);
                    }
                } else if (formatFields[i].equals("Code")) {
                    if (controlPoint != null) {
                        controlPoint.setCode(fields[i]);
                    } else if (loftPoint != null) {
                        loftPoint.setCode(fields[i]);
                    }
                } else if (formatFields[i].equals("N")) {
                    if (controlPoint != null) {
                        if (!TextUtils.isEmpty(fields[i])) {
                            controlPoint.setN(UnitUtilities.MetreConvert(Double.valueOf(fields[i]), lengthUnit));
                        } else {
                            controlPoint.setN(0d);
                        }
                        controlPoint.setCoordType(CoordType.CT_NEH);
                    } else if (loftPoint != null) {
                        if (!TextUtils.isEmpty(fields[i])) {
                            loftPoint.setN(UnitUtilities.MetreConvert(Double.valueOf(fields[i]), lengthUnit));
                        } else {
                            loftPoint.setN(0d);
                        }
                        loftPoint.setCoordType(CoordType.CT_NEH);
                    }
                } else if (formatFields[i].equals("E")) {
                    if (controlPoint != null) {
                        if (!TextUtils.isEmpty(fields[i])) {
                            controlPoint.setE(UnitUtilities.MetreConvert(Double.valueOf(fields[i]), lengthUnit));
                        } else {
                            controlPoint.setE(0d);
                        }
                        controlPoint.setCoordType(CoordType.CT_NEH);
                    } else if (loftPoint != null) {
                        if (!TextUtils.isEmpty(fields[i])) {
                            loftPoint.setE(UnitUtilities.MetreConvert(Double.valueOf(fields[i]), lengthUnit));
                        } else {
                            loftPoint.setE(0d);
                        }
                        loftPoint.setCoordType(CoordType.CT_NEH);
                    }
                } else if (formatFields[i].equals("h")) {
                    if (controlPoint != null) {
                        if (!TextUtils.isEmpty(fields[i])) {
                            controlPoint.setH(UnitUtilities.MetreConvert(Double.valueOf(fields[i]), lengthUnit));
                        } else {
                            controlPoint.setH(0d);
                        }
                    } else if (loftPoint != null) {
                        if (!TextUtils.isEmpty(fields[i])) {
                            loftPoint.setH(UnitUtilities.MetreConvert(Double.valueOf(fields[i]), lengthUnit));
                        } else {
                            loftPoint.setH(0d);
                        }
                    }
                } else if (formatFields[i].equals("B")) {
                    if (controlPoint != null) {
                        if (!TextUtils.isEmpty(fields[i])) {
                            // Latitude and longitude strings may be decimal or colon-separated;
                            // formatCoordinate turns the colon forms into decimal degrees first.
                            controlPoint.setLat84(position3d.strLat2Double(formatCoordinate(fields[i], true, CoordType.CT_BLH)));
                        } else {
                            controlPoint.setLat84(0d);
                        }
                        controlPoint.setCoordType(CoordType.CT_BLH);
                    } else if (loftPoint != null) {
                        if (!TextUtils.isEmpty(fields[i])) {
                            loftPoint.setLat84(position3d.strLat2Double(formatCoordinate(fields[i], true, CoordType.CT_BLH)));
                        } else {
                            loftPoint.setLat84(0d);
                        }
                        loftPoint.setCoordType(CoordType.CT_BLH);
                    }
                } else if (formatFields[i].equals("L")) {
                    if (controlPoint != null) {
                        if (!TextUtils.isEmpty(fields[i])) {
                            controlPoint.setLon84(position3d.strLon2Double(formatCoordinate(fields[i], false, CoordType.CT_BLH)));
                        } else {
                            controlPoint.setLon84(0d);
                        }
                        controlPoint.setCoordType(CoordType.CT_BLH);
                    } else if (loftPoint != null) {
                        if (!TextUtils.isEmpty(fields[i])) {
                            loftPoint.setLon84(position3d.strLon2Double(formatCoordinate(fields[i], false, CoordType.CT_BLH)));
                        } else {
                            loftPoint.setLon84(0d);
                        }
                        loftPoint.setCoordType(CoordType.CT_BLH);
                    }
                } else if (formatFields[i].equals("Height")) {
                    if (controlPoint != null) {
                        if (!TextUtils.isEmpty(fields[i])) {
                            controlPoint.setHeight(UnitUtilities.MetreConvert(Double.valueOf(fields[i]), lengthUnit));
                        } else {
                            controlPoint.setHeight(0d);
                        }
                    } else if (loftPoint != null) {
                        if (!TextUtils.isEmpty(fields[i])) {
                            loftPoint.setHeight(UnitUtilities.MetreConvert(Double.valueOf(fields[i]), lengthUnit));
                        } else {
                            loftPoint.setHeight(0d);
                        }
                    }
                } else if (formatFields[i].equals("CollectionEnd")) {
                    String timeString = fields[i];
                    // With a space separator a time value cannot contain a space, so underscores
                    // stand in for it; a value like "date_time" becomes "date time" before
                    // parsing.
                    if (separator.equals(" ")) {
                        timeString = timeString.replaceAll("_", " ");
                    }

                    if (controlPoint != null) {
                        if (!TextUtils.isEmpty(fields[i])) {
                            controlPoint.setTime(new Date(TimeUtilities.StringTime2LongTime(timeString)));
                        } else {
                            // An empty time column stamps the point with the current time.
                            controlPoint.setTime(new Date(System.currentTimeMillis()));
                        }
                    } else if (loftPoint != null) {
                        if (!TextUtils.isEmpty(fields[i])) {
                            loftPoint.setTime(new Date(TimeUtilities.StringTime2LongTime(timeString)));
                        } else {
                            loftPoint.setTime(new Date(System.currentTimeMillis()));
                        }
                    }
                } else if (formatFields[i].equals("CoordType")) {
                    if (controlPoint != null) {
                        // Integer.valueOf throws on an empty or non-numeric field, which fails the
                        // whole import.
                        controlPoint.setCoordinateType(Integer.valueOf(fields[i]));
                    } else if (loftPoint != null) {
                        loftPoint.setCoordinateType(Integer.valueOf(fields[i]));
                    }
                } else if (formatFields[i].equals("SolutionState") ||
                        formatFields[i].equals("AntHeight") ||
                        formatFields[i].equals("PDOP") ||
                        formatFields[i].equals("HDOP") ||
                        formatFields[i].equals("VDOP") ||
                        formatFields[i].equals("HRMS") ||
                        formatFields[i].equals("VRMS") ||
                        formatFields[i].equals("BASE_NAME") ||
                        formatFields[i].equals("BASE_LAT") ||
                        formatFields[i].equals("BASE_LON") ||
                        formatFields[i].equals("BASE_ALT")) {
                    // 不存入库
                } else if (formatFields[i].equals("ECEF-X") ||
                        formatFields[i].equals("ECEF-Y") ||
                        formatFields[i].equals("ECEF-Z")) {

                    isECEF = true;
                    if (formatFields[i].equals("ECEF-X")) {
                        if (!TextUtils.isEmpty(fields[i])) {
                            ecefX = UnitUtilities.MetreConvert(Double.valueOf(fields[i]), lengthUnit);
                        }
                    } else if (formatFields[i].equals("ECEF-Y")) {
                        if (!TextUtils.isEmpty(fields[i])) {
                            ecefY = UnitUtilities.MetreConvert(Double.valueOf(fields[i]), lengthUnit);
                        }
                    } else if (formatFields[i].equals("ECEF-Z")) {
                        if (!TextUtils.isEmpty(fields[i])) {
                            ecefZ = UnitUtilities.MetreConvert(Double.valueOf(fields[i]), lengthUnit);
                        }
                    }
                }
            }

            if (isECEF) {
                // The collected X/Y/Z are converted from WGS84 earth-centred coordinates to
                // lat/lon/height, which replace any values set from B, L or Height columns. A
                // missing ECEF column leaves that component at 0.
                Position3d latlon84 = CoordTransf.WGS84_XYZ_BLH(new Position3d(ecefX, ecefY, ecefZ));
                if (loftPoint != null) {
                    loftPoint.setLat84(latlon84.getLat());
                    loftPoint.setLon84(latlon84.getLon());
                    loftPoint.setHeight(latlon84.getHeight());
                    loftPoint.setCoordType(CoordType.CT_BLH);
                } else {
                    controlPoint.setLat84(latlon84.getLat());
                    controlPoint.setLon84(latlon84.getLon());
                    controlPoint.setHeight(latlon84.getHeight());
                    controlPoint.setCoordType(CoordType.CT_BLH);
                }
            }


            if (controlPoint != null) {
                // Fills the other coordinate system only when one system is complete and the other
                // is not. For example, with lat 30, lon 120 and N = 0, grid values are computed.
                // When both systems or neither are filled, nothing is converted.
                if (!isZero(controlPoint.getLat84()) && !isZero(controlPoint.getLon84()) && (isZero(controlPoint.getN()) || isZero(controlPoint.getE()))) {
                    position3d.setValues(controlPoint.getLat84(), controlPoint.getLon84(), controlPoint.getHeight());
                    setPointCoordinates(position3d, CoordType.CT_BLH, controlPoint);
                } else if (!isZero(controlPoint.getN()) && !isZero(controlPoint.getE()) && (isZero(controlPoint.getLat84()) || isZero(controlPoint.getLon84()))) {
                    position3d.setValues(controlPoint.getN(), controlPoint.getE(), controlPoint.getH());
                    setPointCoordinates(position3d, CoordType.CT_NEH, controlPoint);
                }
                if (targetDatabaseIndex == 2) {
                    surveyPoints.add((PointSurveyPoint) controlPoint);
                } else {
                    controlPoints.add((PointControlPoint) controlPoint);
                }
            } else if (loftPoint != null) {
                if (!isZero(loftPoint.getLat84()) && !isZero(loftPoint.getLon84()) && (isZero(loftPoint.getN()) || isZero(loftPoint.getE()))) {
                    position3d.setValues(loftPoint.getLat84(), loftPoint.getLon84(), loftPoint.getHeight());
                    setPointCoordinates(position3d, CoordType.CT_BLH, loftPoint);
                } else if (!isZero(loftPoint.getN()) && !isZero(loftPoint.getE()) && (isZero(loftPoint.getLat84()) || isZero(loftPoint.getLon84()))) {
                    position3d.setValues(loftPoint.getN(), loftPoint.getE(), loftPoint.getH());
                    setPointCoordinates(position3d, CoordType.CT_NEH, loftPoint);
                }
                loftPoints.add(loftPoint);
            }
        }

        /**
         * Treats magnitudes below 1e-6 as unset, so a real coordinate of exactly 0 counts as
         * missing.
         */
        private boolean isZero(double value) {
            return Math.abs(value) < 1e-6;
        }

        /**
         * Unboxes the value, so a null Double throws NullPointerException.
         */
        private boolean isZero(Double value) {
            return isZero(value.doubleValue());
        }

        /**
         * Builds one point from a fixed layout, reading coordinates from fields 1 to 3 for 4-field
         * records or 2 to 4 for 5-field records. Records shorter than numberLength add nothing.
         * Grid values are converted through the configured length unit; for lat/lon only the
         * height is. Each point is time-stamped now, and setPointCoordinates fills the other
         * coordinate system.
         */
        private void parseFixedRecord(String[] fields, CoordType coordType, int numberLength) {
            Position3d position3d = new Position3d();
            Position3d latlon84;

            LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();

            if (numberLength == 4 && fields.length >= 4) {
                if (coordType == CoordType.CT_NEH) {
                    // With east-first order the first coordinate column is east, so the columns
                    // are swapped to keep north in X. For example, "P1,500.0,3000.0,12" puts
                    // 3000.0 in X and 500.0 in Y.
                    if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_ENH) {
                        // 东北天
                        latlon84 = new Position3d(
                                position3d.strLat2Double(formatCoordinate(fields[2], true, coordType)),
                                position3d.strLon2Double(formatCoordinate(fields[1], false, coordType)),
                                Double.valueOf(fields[3]));
                    } else {
                        // 北东天
                        latlon84 = new Position3d(
                                position3d.strLat2Double(formatCoordinate(fields[1], true, coordType)),
                                position3d.strLon2Double(formatCoordinate(fields[2], false, coordType)),
                                Double.valueOf(fields[3]));
                    }
                } else {
                    // Latitude/longitude records are always read latitude first, whatever the
                    // coordinate order setting.
                    latlon84 = new Position3d(
                            position3d.strLat2Double(formatCoordinate(fields[1], true, coordType)),
                            position3d.strLon2Double(formatCoordinate(fields[2], false, coordType)),
                            Double.valueOf(fields[3]));
                }

                if (coordType == CoordType.CT_NEH) {
                    latlon84.setValues(
                            UnitUtilities.MetreConvert(latlon84.getX(), lengthUnit),
                            UnitUtilities.MetreConvert(latlon84.getY(), lengthUnit),
                            UnitUtilities.MetreConvert(latlon84.getZ(), lengthUnit));
                } else {
                    latlon84.setValues(
                            latlon84.getX(),
                            latlon84.getY(),
                            UnitUtilities.MetreConvert(latlon84.getZ(), lengthUnit));
                }

                AbstractPoint point = null;
                if (targetDatabaseIndex == 0) {
                    // 4-field records carry no code, so the code is an empty string.
                    point = new PointControlPoint(fields[0], "", latlon84, coordType);
                    point.setTime(new Date(System.currentTimeMillis()));
                    setPointCoordinates(latlon84, coordType, point);
                    controlPoints.add((PointControlPoint) point);
                } else if (targetDatabaseIndex == 1) {
                    point = new PointLoftPoint(fields[0], "", latlon84, coordType);
                    point.setTime(new Date(System.currentTimeMillis()));
                    setPointCoordinates(latlon84, coordType, point);
                    loftPoints.add((PointLoftPoint) point);
                } else if (targetDatabaseIndex == 2) {
                    point = new PointSurveyPoint(fields[0], "", latlon84, coordType, PointType.PT_JRD);
                    point.setTime(new Date(System.currentTimeMillis()));
                    setPointCoordinates(latlon84, coordType, point);
                    surveyPoints.add((PointSurveyPoint) point);
                }
            } else if (numberLength == 5 && fields.length >= 5) {
                if (coordType == CoordType.CT_NEH) {
                    if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_ENH) {
                        // 东北天
                        latlon84 = new Position3d(
                                position3d.strLat2Double(formatCoordinate(fields[3], true, coordType)),
                                position3d.strLon2Double(formatCoordinate(fields[2], false, coordType)),
                                Double.valueOf(fields[4]));
                    } else {
                        // 北东天
                        latlon84 = new Position3d(
                                position3d.strLat2Double(formatCoordinate(fields[2], true, coordType)),
                                position3d.strLon2Double(formatCoordinate(fields[3], false, coordType)),
                                Double.valueOf(fields[4]));
                    }
                } else {
                    latlon84 = new Position3d(
                            position3d.strLat2Double(formatCoordinate(fields[2], true, coordType)),
                            position3d.strLon2Double(formatCoordinate(fields[3], false, coordType)),
                            Double.valueOf(fields[4]));
                }

                if (coordType == CoordType.CT_NEH) {
                    latlon84.setValues(
                            UnitUtilities.MetreConvert(latlon84.getX(), lengthUnit),
                            UnitUtilities.MetreConvert(latlon84.getY(), lengthUnit),
                            UnitUtilities.MetreConvert(latlon84.getZ(), lengthUnit));
                } else {
                    latlon84.setValues(
                            latlon84.getX(),
                            latlon84.getY(),
                            UnitUtilities.MetreConvert(latlon84.getZ(), lengthUnit));
                }

                AbstractPoint point = null;
                if (targetDatabaseIndex == 0) {
                    // In 5-field records the second field is the point code.
                    point = new PointControlPoint(fields[0], fields[1], latlon84, coordType);
                    point.setTime(new Date(System.currentTimeMillis()));
                    setPointCoordinates(latlon84, coordType, point);
                    controlPoints.add((PointControlPoint) point);
                } else if (targetDatabaseIndex == 1) {
                    point = new PointLoftPoint(fields[0], fields[1], latlon84, coordType);
                    point.setTime(new Date(System.currentTimeMillis()));
                    setPointCoordinates(latlon84, coordType, point);
                    loftPoints.add((PointLoftPoint) point);
                } else if (targetDatabaseIndex == 2) {
                    point = new PointSurveyPoint(fields[0], fields[1], latlon84, coordType, PointType.PT_JRD);
                    point.setTime(new Date(System.currentTimeMillis()));
                    setPointCoordinates(latlon84, coordType, point);
                    surveyPoints.add((PointSurveyPoint) point);
                }
            }
        }

        // 将字符串坐标转换为小数的度
        private String formatCoordinate(String coord, boolean isLattitude, CoordType coordType) {
            // Only lat/lon values containing ':' are converted: two parts are read as degrees and
            // minutes, three as degrees, minutes and seconds. A compass letter is turned into a
            // sign only in the degrees part. Grid values and plain decimals are returned
            // unchanged.
            if (coordType == CoordType.CT_BLH) {
                if (coord.contains(":")) {
                    String[] contents = coord.split(":");
                    if (contents.length == 2) {
                        // 度分
                        Dm2Deg dm2deg = new Dm2Deg(Double.valueOf(toSignedDegrees(contents[0])), Double.valueOf(contents[1]), isLattitude);
                        return dm2deg.toString();
                    } else if (contents.length == 3) {
                        // 度分秒
                        Dms2Deg dms2deg = new Dms2Deg(Double.valueOf(toSignedDegrees(contents[0])), Double.valueOf(contents[1]), Double.valueOf(contents[2]), isLattitude);
                        return dms2deg.toString();
                    }
                }
            }
            return coord;
        }

        /**
         * A CASS record is name, code, then east, north, height, so fields[3] goes to X (north)
         * and fields[2] to Y (east). All three are grid lengths converted through the configured
         * unit. Records without exactly five fields add nothing, and unlike fixed layouts no time
         * is set.
         */
        private void parseCassRecord(String[] fields) {
            LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
            if (fields != null && fields.length == 5) {
                Position3d latlon84 = new Position3d(Double.valueOf(fields[3]), Double.valueOf(fields[2]), Double.valueOf(fields[4]));
                latlon84.setValues(
                        UnitUtilities.MetreConvert(latlon84.getX(), lengthUnit),
                        UnitUtilities.MetreConvert(latlon84.getY(), lengthUnit),
                        UnitUtilities.MetreConvert(latlon84.getZ(), lengthUnit));

                if (targetDatabaseIndex == 0) {
                    PointControlPoint point = new PointControlPoint(fields[0], fields[1], latlon84, CoordType.CT_NEH);
                    setPointCoordinates(latlon84, CoordType.CT_NEH, point);
                    controlPoints.add(point);
                } else if (targetDatabaseIndex == 1) {
                    PointLoftPoint point = new PointLoftPoint(fields[0], fields[1], latlon84, CoordType.CT_NEH);
                    setPointCoordinates(latlon84, CoordType.CT_NEH, point);
                    loftPoints.add(point);
                } else if (targetDatabaseIndex == 2) {
                    PointSurveyPoint point = new PointSurveyPoint(fields[0], fields[1], latlon84, CoordType.CT_NEH, PointType.PT_JRD);
                    setPointCoordinates(latlon84, CoordType.CT_NEH, point);
                    surveyPoints.add(point);
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (getActivity() == null) {
                return;
            }
            if (s.equals("IMPORT_SUCCESS")) {
                Toast.makeText(getActivity(), R.string.data_import_tips_import_success, Toast.LENGTH_SHORT).show();
                if (launchedFromImportClass) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            } else if (s.equals("IMPORT_FAILED")) {
                Toast.makeText(getActivity(), R.string.data_import_tips_import_failed, Toast.LENGTH_SHORT).show();
            } else if (s.equals("DATA_FORMAT_ERR")) {
                AndroidUtil.SoundToast(getActivity(), R.string.data_import_tips_select_data_format_err);
            }
        }

        // 将方位字母 (N/S/E/W) 转换为正负号
        private String toSignedDegrees(String dms) {
            // A value containing N or S is handled as a latitude and one containing E or W as a
            // longitude. N/S is checked first, and a value with no compass letter is returned as
            // is.
            Position3d position3d = new Position3d();
            if (dms.contains("N") || dms.contains("S")) {
                return position3d.latLetterToSign(dms);
            } else if (dms.contains("E") || dms.contains("W")) {
                return position3d.lonLetterToSign(dms);
            }
            return dms;
        }

        private boolean saveLines(List<String> fileContents) {
            // Reads fields 0 to 3 as start name and X/Y/H, and fields 5 to 8 as stop name and
            // X/Y/H. The grid values are used as read and converted to lat/lon through the project
            // datum. The line name joins both point names, for example "A-B". Returns false when
            // there are no records.
            List<LineStraightLine> lineStraightLines = new ArrayList<>();
            for (String record : fileContents) {
                String[] fields = record.split(",", -1);

                Position3d StartPoint = new Position3d(
                        Double.valueOf(fields[1]),
                        Double.valueOf(fields[2]),
                        Double.valueOf(fields[3]));
                Position3d StartLatLon = CoordUtils.coordTransByCoordDatum(app.getCurrentProject(), StartPoint, CoordType.CT_NEH);

                Position3d StopPoint = new Position3d(
                        Double.valueOf(fields[6]),
                        Double.valueOf(fields[7]),
                        Double.valueOf(fields[8]));
                Position3d StopLatLon = CoordUtils.coordTransByCoordDatum(app.getCurrentProject(), StopPoint, CoordType.CT_NEH);

                LineStraightLine line = new LineStraightLine();
                line.setLineName(fields[0] + "-" + fields[5]);
                line.setType(0);
                line.setWay(0);
                line.setDescribe("");
                line.setLength(Utilities.Length(StartPoint, StopPoint));

                LineStraightLine.Para para = new LineStraightLine.Para();
                para.setStartPointName(fields[0]);
                para.setStartPointX(StartPoint.getX());
                para.setStartPointY(StartPoint.getY());
                para.setStartPointH(StartPoint.getZ());
                para.setStartPointLat(StartLatLon.getLat());
                para.setStartPointLon(StartLatLon.getLon());
                para.setStartPointHeight(StartLatLon.getHeight());

                para.setStopPointName(fields[5]);
                para.setStopPointX(StopPoint.getX());
                para.setStopPointY(StopPoint.getY());
                para.setStopPointH(StopPoint.getZ());
                para.setStopPointLat(StopLatLon.getLat());
                para.setStopPointLon(StopLatLon.getLon());
                para.setStopPointHeight(StopLatLon.getHeight());

                // The start and stop details are stored on the line as one serialized parameter
                // string.
                line.setParameter(para.toGson());
                lineStraightLines.add(line);
            }

            if (lineStraightLines.size() > 0) {
                return lineDao.addLines(lineStraightLines);
            }

            return false;
        }

        /**
         * Tells whether a user-defined format has its own PointName column, in which case
         * parseFormatRecord does not generate a name.
         */
        private boolean hasPointNameHeader(String[] fields) {
            if (fields != null && fields.length > 0) {
                for (int i = 0; i < fields.length; i++) {
                    if ("PointName".equals(fields[i])) {
                        return true;
                    }
                }
            }
            return false;
        }

        private String importLines(List<String> fileContents) {
            boolean isRecord = false;

            if (fileContents != null && fileContents.size() > 0) {
                isRecord = validateRecord(fileContents.get(0));
                if (isRecord) {
                    if (saveLines(fileContents)) {
                        return "IMPORT_SUCCESS";
                    } else {
                        return "IMPORT_FAILED";
                    }
                }

                if (fileContents.size() >= 2) {
                    isRecord = validateRecord(fileContents.get(1));
                    if (isRecord) {
                        fileContents.remove(0);
                        if (saveLines(fileContents)) {
                            return "IMPORT_SUCCESS";
                        } else {
                            return "IMPORT_FAILED";
                        }
                    }
                }

                return "DATA_FORMAT_ERR";
            }
            return "IMPORT_FAILED";
        }

        /**
         * Both suffix checks use the name of the file actually read and compare in lower case.
         */
        private boolean isDatFile() {
            return !TextUtils.isEmpty(fileName) && fileName.toLowerCase().endsWith(".dat");
        }

        private boolean isCsvOrTxtFile() {
            return !TextUtils.isEmpty(fileName) && (fileName.toLowerCase().endsWith(".csv") || fileName.toLowerCase().endsWith(".txt"));
        }

        /**
         * peerCoordType names the system the given position is in. The project datum converts it
         * to the other system: a grid input fills lat/lon/height, and a lat/lon input fills N/E/H.
         * Other types leave the point unchanged.
         */
        private void setPointCoordinates(Position3d position3d, CoordType peerCoordType, AbstractPoint point) {
            Position3d otherPosition3d = CoordUtils.coordTransByCoordDatum(app.getCurrentProject(), position3d, peerCoordType);

            if (peerCoordType.getIndexId() == CoordType.CT_NEH.getIndexId()) {
                point.setLat84(otherPosition3d.getLat());
                point.setLon84(otherPosition3d.getLon());
                point.setHeight(otherPosition3d.getHeight());
            } else if (peerCoordType.getIndexId() == CoordType.CT_BLH.getIndexId()) {
                point.setN(otherPosition3d.getX());
                point.setE(otherPosition3d.getY());
                point.setH(otherPosition3d.getZ());
            }
        }

        /**
         * Classifies by compass letters alone: any N, E, S or W makes it lat/lon, otherwise grid.
         * For example, "30.5N" is lat/lon and "3000.25" is grid, while a number written as "1.5E3"
         * also counts as lat/lon.
         */
        private CoordType detectCoordType(String coord) {
            Position3d position3d = new Position3d();
            position3d.strLat2Double(formatCoordinate(coord, true, CoordType.CT_BLH));

            if (coord.contains("N") || coord.contains("E") || coord.contains("S") || coord.contains("W")) {
                return CoordType.CT_BLH;
            } else {
                return CoordType.CT_NEH;
            }
        }
    }
}
