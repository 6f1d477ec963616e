/*
 * Exports the current project's points to a file in one of eight formats chosen from a spinner.
 * The fragment reads a directory, a file name, an optional date range, an encoding and a length
 * unit from injected views. It builds a full path with an extension matched to the format index
 * and hands it to an ExportTask. That task creates the project's DAOs and a progress dialog on the
 * UI thread, gathers points and calls the writer for the format in the background, then reports
 * the result with a toast. The format spinner's listener shows only the option rows that apply to
 * the chosen format.
 */
package com.galvevex.project.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevex.project.SelectFileActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.config.SystemConfig;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.LineSurveyLineDao;
import com.garrobex.databases.PointControlPointDao;
import com.garrobex.databases.PointLoftPointDao;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.DxfUtils;
import com.garrobex.utils.HtmlUtils;
import com.garrobex.utils.KmlUtils;
import com.garrobex.utils.MtpUtils;
import com.garrobex.utils.NCNUtils;
import com.garrobex.utils.SIMAUtils;
import com.garrobex.utils.ShpUtils;
import com.garrobex.utils.TBDUtils;
import com.garrobex.utils.TimeUtilities;
import com.garrobex.utils.XmlUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 其他导出
 */
@ContentView(R.layout.layout_fragment_other_export)
public class OtherExportFragment extends BaseFragment implements AdapterView.OnItemSelectedListener{

    /**
     * onClickExport reads this spinner's selected item id and onItemSelected compares its
     * position, both against indices 0–7, so the order of the format string array fixes what each
     * index exports.
     */
    @ViewInject(R.id.idSpinnerViewOtherExportFileFormat)
    SpinnerView fileFormatSpinner;
    @ViewInject(R.id.idEtOtherExportFileName)
    EditTextWithDel fileNameEdit;
    /**
     * Holds the export directory; initView fills it with the project export directory and
     * onActivityResult replaces it with a folder picked in SelectFileActivity.
     */
    @ViewInject(R.id.idTvOtherExportStorgePath)
    TextView storagePathView;

    /**
     * Made visible only for index 4 (xml), the one format whose survey points are filtered by the
     * start and stop dates.
     */
    @ViewInject(R.id.idllQueryTime)
    LinearLayout queryTimeLayout;
    @ViewInject(R.id.idllEncode)
    LinearLayout encodeLayout;
    @ViewInject(R.id.idEtQueryPointManageStartDate)
    EditText startDateEdit;
    @ViewInject(R.id.idEtQueryPointManageStopDate)
    EditText stopDateEdit;
    @ViewInject(R.id.idSpinnerViewCreateEncode)
    SpinnerView encodeSpinner;

    @ViewInject(R.id.idllUnit)
    LinearLayout unitLayout;
    @ViewInject(R.id.idSpinnerViewCreateUnit)
    SpinnerView unitSpinner;


    @Event(R.id.idbtnOtherExport)
    private void onClickExport(View v) {
        int format = (int)fileFormatSpinner.getSelectedItemId();
        String dir = storagePathView.getText().toString();
        String filename = fileNameEdit.getText().toString();
        // An empty name stops the export with a sound toast before any path is built or task
        // started.
        if(TextUtils.isEmpty(filename)) {
            AndroidUtil.SoundToast(getActivity(), R.string.data_export_tips_filename_empty);
            return;
        }
        //判断结束时间是否大于开始时间
        if(!startDateEdit.getText().toString().isEmpty() && !stopDateEdit.getText().toString().isEmpty()){
            // Checked only when both dates are filled, and for every format. Start is taken at
            // 00:00:00 and stop at 23:59:59, so a single day picked as both start and stop passes.
            long startMillis = TimeUtilities.StringTime2LongTime(startDateEdit.getText().toString() + " 00:00:00");
            long stopMillis = TimeUtilities.StringTime2LongTime(stopDateEdit.getText().toString() + " 23:59:59");
            if(startMillis > stopMillis){
                AndroidUtil.SoundToast(getActivity(), R.string.point_database_manage_tips_start_less_stop_time);
                return;
            }
        }
        // For example, directory /x, name Export_1 and index 2 give /x/Export_1.dxf. An index
        // outside 0–7 leaves the path without an extension.
        String filePath = dir + File.separator + filename;

        if(format == 0) {
            filePath += ".kml";
        }else if(format == 1) {
            filePath += ".shp";
        }else if(format == 2) {
            filePath += ".dxf";
        }else if(format == 3) {
            filePath += ".html";
        }else if(format == 4) {
            filePath += ".xml";
        }else if(format == 5) {
            filePath += ".sim";
        }else if(format == 6) {
            filePath += ".kmz";
        }else if(format == 7) {
            filePath += ".ncn";
        }

        // A new task is built per click; unitIndex and encodeIndex are always copied, though only
        // the dxf and sim writers use them. The three params are the path and the raw date texts,
        // which may be empty.
        ExportTask exportTask = new ExportTask();
        exportTask.unitIndex = unitSpinner.getSelectedItemPosition();
        exportTask.encodeIndex = encodeSpinner.getSelectedItemPosition();
        exportTask.setExportType(format);
        exportTask.execute(new String[]{filePath,startDateEdit.getText().toString(),stopDateEdit.getText().toString()});
    }

    @Event(R.id.ivOtherExportStorgePath)
    private void onClickPath(View v) {
        // Request code 1 is the one onActivityResult checks; the extra passes this fragment's
        // class name to the picker.
        Intent intent = new Intent(getActivity(), SelectFileActivity.class);
        intent.putExtra("SELECT_FILE", OtherExportFragment.class.getName());
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1 updates the path, and an empty "SelPath" keeps the
        // previous directory.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                String selFile = data.getStringExtra("SelPath");
                if (!TextUtils.isEmpty(selFile)) {
                    storagePathView.setText(selFile);
                }
            }
        }
    }

    @Event({R.id.idIvQueryPointManageStartDate, R.id.idIvQueryPointManageStopDate})
    private void onClickStartDateStopDate(View v) {
        Calendar calendar = Calendar.getInstance();
        // The listener keeps v to tell which button opened the dialog. It adds 1 to the zero-based
        // month and does not zero-pad, so month index 2 and day 5 give "<year>-3-5".
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                switch (v.getId()) {
                    case R.id.idIvQueryPointManageStartDate:
                        startDateEdit.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        break;
                    case R.id.idIvQueryPointManageStopDate:
                        stopDateEdit.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        break;
                }
            }
        };

        // The dialog opens on today's date; the 0 passes the default theme.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), 0,
                listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Index 4 (xml) shows the date row, 5 (sim) the encoding row and 2 (dxf) the unit row,
        // each hidden otherwise. Any other spinner hides only the date row.
        switch (parent.getId()) {
            case R.id.idSpinnerViewOtherExportFileFormat:
                if (position == 4){                                                //xml格式
                    queryTimeLayout.setVisibility(View.VISIBLE);
                }else{                                                            //其他格式
                    queryTimeLayout.setVisibility(View.GONE);
                }
                if (position == 5){                                                //sima格式
                    encodeLayout.setVisibility(View.VISIBLE);
                }else{                                                            //其他格式
                    encodeLayout.setVisibility(View.GONE);
                }
                if (position == 2){                                              //dxf格式
                    unitLayout.setVisibility(View.VISIBLE);
                }else{                                                            //其他格式
                    unitLayout.setVisibility(View.GONE);
                }
                break;
            default:
                queryTimeLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The order of this array sets the format indices that onClickExport and ExportTask switch on.
     */
    private void loadFormats() {
        String[] formats = getResources().getStringArray(R.array.data_export_data_format);
        fileFormatSpinner.setDatas(formats);
    }

    @Override
    protected void initView() {
        fileNameEdit.setCoordinateType(5);
        fileNameEdit.setFormatMode(3);
        loadFormats();
        // The default directory comes from the current project's name. The default file name is
        // "Export_" plus a 14-digit timestamp in the time zone set in SystemConfig.
        File dir = TBDUtils.getProjectExportDirectory(app.getCurrentProject().getProjectName());
        storagePathView.setText(dir.getAbsolutePath());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone(SystemConfig.creatInist().getZoneTimeStr()));
        fileNameEdit.setText("Export_" + sdf.format(new Date()));
        // Registered after the formats are loaded, so onItemSelected can toggle the option rows.
        fileFormatSpinner.setOnItemSelectedListener(this);

        //编码
        String[] encoding = getResources().getStringArray(R.array.create_encode);
        encodeSpinner.setDatas(encoding);
        // Encoding starts at its first entry; onClickExport copies the selected position as
        // encodeIndex.
        encodeSpinner.setSelection(0);
        //单位
        unitLayout.setVisibility(View.GONE);
        String[] units = getResources().getStringArray(R.array.length_unit);
        unitSpinner.setDatas(units);
        // The unit row starts hidden while its spinner defaults to position 1, which becomes
        // unitIndex when dxf is exported.
        unitSpinner.setSelection(1);
    }

    /**
     * Runs one export. The fields unitIndex, encodeIndex and exportType are set before execute,
     * and params must hold the path, start date and stop date, in that order.
     */
    private class ExportTask extends AsyncTask<String,Integer,Boolean>{
        private PointSurveyPointDao surveyPointDao;
        private PointControlPointDao controlPointDao;
        private PointLoftPointDao loftPointDao;
        private LineSurveyLineDao surveyLineDao;
        private ProgressDialog progressDialog;
        /**
         * Uses the same 0–7 format index as the spinner.
         */
        private int exportType = 0;
        public int unitIndex = 0;
        public int encodeIndex = 0;

        public void setExportType(int type){
            exportType = type;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Every DAO is opened with the current project's name as database name, before the
            // background step that uses them.
            String dbName = app.getCurrentProject().getProjectName();
            surveyPointDao = new PointSurveyPointDao(dbName);
            controlPointDao = new PointControlPointDao(dbName);
            loftPointDao = new PointLoftPointDao(dbName);
            surveyLineDao = new LineSurveyLineDao(dbName);
            showProgress();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            List<AbstractPoint> ptList = new ArrayList<>();
            String exportFile = null;  //文件路径
            boolean ok = false;
            exportFile = params[0];
            // Only xml (4) queries survey points by the two date strings and adds no control or
            // loft points. Every other format adds survey, then control, then loft points.
            if (exportType == 4){
                List<? extends AbstractPoint> surveyps = surveyPointDao.queryTermForSurvey(params[1], params[2]);//根据时间取值
                ptList.addAll(surveyps);
            }else{
                List<? extends AbstractPoint> surveyPoints;
                // html, dxf and ncn take every survey point; the remaining formats use the query
                // the existing comment says skips station setup points.
                if (exportType == 3 || exportType == 2 || exportType == 7){
                    surveyPoints = surveyPointDao.queryAllSurveyPoint();
                }else {
                    surveyPoints = surveyPointDao.queryAllSurveyPointExcludeJZD();//数据全部导出，除建站点
                }
                List<? extends AbstractPoint> controlPoints = controlPointDao.queryAllData();
                List<? extends AbstractPoint> loftPoints = loftPointDao.queryAllData();
                ptList.addAll(surveyPoints);
                ptList.addAll(controlPoints);
                ptList.addAll(loftPoints);
            }
            // An index outside 0–7 matches no case, so ok stays false and the failure toast is
            // shown. dxf also gets all survey lines and unitIndex, and sim gets encodeIndex.
            switch (exportType){
                case 0:
                    // kml
                    ok = KmlUtils.exportKML(exportFile, ptList);
                    break;
                case 1:
                    // shp
                    ok = ShpUtils.exportShp_Point(exportFile, ptList, app.getCurrentProject());
                    break;
                case 2:
                    //dxf
                    ok = DxfUtils.exportPoint(exportFile, ptList, surveyLineDao.queryAllSurveyLine(), unitIndex);
                    break;
                case 3:
                    // html
                    ok = HtmlUtils.exportHTML(getActivity(), exportFile, ptList, app.getCurrentProject());
                    break;
                case 4:
                    // xml
                    ok = XmlUtils.exportXML(getActivity(), exportFile, ptList, app.getCurrentProject());
                    break;
                case 5:
                    // sima
                    ok = SIMAUtils.exportSIMA(getActivity(), exportFile, ptList, app.getCurrentProject(), encodeIndex);
                    break;
                case 6:
                    // kmz
                    ok = KmlUtils.exportKML(exportFile, ptList);
                    break;
                case 7:
                    // ncn
                    ok = NCNUtils.exportNCN(exportFile, ptList);
                    break;
            }
            // Only a file written successfully is passed to MtpUtils.scanFileAsync.
            if (ok) {
                MtpUtils.scanFileAsync(getActivity(), exportFile);
            }
            return ok;
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The dialog is dismissed before the activity check, so it closes even when the
            // fragment has been detached and no toast can be shown.
            dismissProgress();
            if (getActivity() == null) {
                return;
            }
            if(aBoolean){
                Toast.makeText(getActivity(),R.string.data_export_tips_export_success, Toast.LENGTH_SHORT).show();
                // After a successful xml export, a second, longer toast shows an extra warning.
                if(exportType == 4) {  //xml提醒
                    Toast.makeText(getActivity(),R.string.export_xml_warning, Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(getActivity(),R.string.data_export_tips_export_failed, Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * Any previous dialog is dismissed first so dialogs don't stack. Cancel and outside-touch
         * are turned off, so the user cannot close it while the export runs.
         */
        private void showProgress(){
            dismissProgress();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(R.string.public_tips);
            progressDialog.setMessage(getString(R.string.data_export_tips_exporting_data));
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        private void dismissProgress(){
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }
}
