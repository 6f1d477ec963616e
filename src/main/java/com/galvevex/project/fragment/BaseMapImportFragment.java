/*
 * Lets the user pick a map data file of one of five kinds (DXF, SHP, SIM, KML/KMZ, NCN) and
 * imports its points into the chosen point database of the current project. The file-type spinner
 * sets the extension filter sent to SelectFileActivity and decides which option rows (encoding,
 * length unit) are visible. The chosen path comes back through onActivityResult into the path text
 * view. onClickImport checks that path's extension against the selected type, copies the spinner
 * choices into a new ImportTask and runs it. The task shows a progress dialog, calls the matching
 * utility class off the main thread and reports the result with toasts.
 */
package com.galvevex.project.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevex.project.SelectFileActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.SpinnerView;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.DxfUtils;
import com.garrobex.utils.KmlUtils;
import com.garrobex.utils.NCNUtils;
import com.garrobex.utils.SIMAUtils;
import com.garrobex.utils.ShpUtils;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 基准地图导入
 */
@ContentView(R.layout.layout_fragment_base_map_import)
public class BaseMapImportFragment extends BaseFragment implements
		AdapterView.OnItemSelectedListener {

	@ViewInject(R.id.idTvBaseMapImportStorgePath)
	TextView storagePathView;

	@Event(R.id.idTvBaseMapImportStorgePath)
	private void onClickStorgePath(View view) {
		// Position 0, and any position not listed below, falls back to .dxf. Position 3 passes two
		// extensions joined by a semicolon so that either one is offered.
		String format=".dxf";
		if(fileTypeSpinner.getSelectedItemPosition()==1)
		{
			format=".shp";
		}
		else if(fileTypeSpinner.getSelectedItemPosition()==2)
		{
			format=".sim";
		}
		else if(fileTypeSpinner.getSelectedItemPosition()==3)//kml和kmz
		{
			format=".kml;.kmz";
		}
		else if(fileTypeSpinner.getSelectedItemPosition()==4)
		{
			format=".ncn";
		}
		Intent intent = new Intent(getActivity(),
				SelectFileActivity.class);
		intent.putExtra("SELECT_FILE", BaseMapImportFragment.class.getName());
		intent.putExtra("FILE_FORMAT", format);
		// Request code 1633 must match the case in onActivityResult, or the chosen path is
		// dropped.
		startActivityForResult(intent, 1633);
	}
	@ViewInject(R.id.idSpinnerViewBaseMapImportFileType)
	SpinnerView fileTypeSpinner;
	@ViewInject(R.id.idllEncode)
	LinearLayout encodeLayout;
	@ViewInject(R.id.idSpinnerViewCreateEncode)
	SpinnerView encodeSpinner;
	@ViewInject(R.id.idllUnit)
	LinearLayout unitLayout;
	@ViewInject(R.id.idSpinnerViewCreateUnit)
	SpinnerView unitSpinner;
	/*目标点库*/
	@ViewInject(R.id.idSpinnerViewBasicImportTargetPointDatabase)
	SpinnerView targetDatabaseSpinner;
	/*导入类型*/
	@ViewInject(R.id.idSpinnerViewBasicImportType)
	SpinnerView importTypeSpinner;
	@ViewInject(R.id.idLlBasicImportType)
	LinearLayout importTypeLayout;

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent.getId()==R.id.idSpinnerViewBaseMapImportFileType)
		{
			// Position 2 shows the encoding row, which ImportTask passes to the SIMA and NCN
			// imports, and leaves the unit row as it was. Position 0 shows the unit row, which
			// only the DXF import reads. Every other position hides both rows.
			if(position==2)
			{
				encodeLayout.setVisibility(View.VISIBLE);
			}
			else if(position==0)
			{
				encodeLayout.setVisibility(View.GONE);
				unitLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				encodeLayout.setVisibility(View.GONE);
				unitLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 执行导入操作
	 * <p>
	 * 依次获取导入类型、路径、目标点库和编码方式
	 * @param view 点击的View对象
	 */
	@Event(R.id.idTvBaseMapImportImport)
	private void onClickImport(View view) {
		int fileType = (int) fileTypeSpinner.getSelectedItemId();
		String filePath=storagePathView.getText().toString();
		if(TextUtils.isEmpty(filePath))
		{
			AndroidUtil.SoundToast(getActivity(), R.string.data_import_tips_filepath_empty);
			return;
		}
		// Each check lower-cases the path first, so /sdcard/a.DXF passes for type 0. A failed
		// check shows a toast and returns before any task is created.
		if(fileType==0&&!filePath.toLowerCase().endsWith(".dxf"))
		{
			AndroidUtil.SoundToast(getActivity(), R.string.data_import_tips_please_select_dxf_file);
			return;
		}
		if(fileType==1&&!filePath.toLowerCase().endsWith(".shp"))
		{
			AndroidUtil.SoundToast(getActivity(), R.string.data_import_tips_please_select_shp_file);
			return;
		}
		if(fileType==2&&!filePath.toLowerCase().endsWith(".sim"))
		{
			AndroidUtil.SoundToast(getActivity(), R.string.data_import_tips_please_select_sima_file);
			return;
		}
		if(fileType==3&&!filePath.toLowerCase().endsWith(".kml")&&!filePath.toLowerCase().endsWith(".kmz"))
		{
			AndroidUtil.SoundToast(getActivity(), R.string.data_import_tips_please_select_kml_file);
			return;
		}
		if(fileType==4&&!filePath.toLowerCase().endsWith(".ncn"))
		{
			AndroidUtil.SoundToast(getActivity(), R.string.data_import_tips_please_select_ncn_file);
			return;
		}
		// A new task is built for each import because an AsyncTask can execute only once. The
		// spinner positions are copied into it here, so the background thread reads fixed values.
		ImportTask importTask = new ImportTask();
		//获得目标点库
		importTask.targetDatabase = targetDatabaseSpinner
				.getSelectedItemPosition();
		//获得编码方式
		importTask.encoding = encodeSpinner.getSelectedItemPosition();
		//单位
		importTask.unit=unitSpinner.getSelectedItemPosition();
		//设置导入类型
		importTask.setFileType(fileType);
		importTask.execute(filePath);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1633:
				if (resultCode == Activity.RESULT_OK) {
					// Only the path part of the returned URI is kept, so the result must be a
					// plain file path for the File check in ImportTask to find it.
					String path = data.getData().getPath().toString();
					storagePathView.setText(path);
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * 初始化Spinner控件的数据
	 */
	private void initSpinners() {
		//导入的类型数据
		String[] lyrs = getResources().getStringArray(
				R.array.data_import_file_type);
				fileTypeSpinner.setDatas(lyrs);
		String[] encodes = getResources().getStringArray(R.array.create_encode);
		encodeSpinner.setDatas(encodes);
		encodeSpinner.setSelection(0);
		// Both option rows start hidden; onItemSelected reveals them when the file-type spinner
		// reports a selection.
		encodeLayout.setVisibility(View.GONE);
		unitLayout.setVisibility(View.GONE);
		fileTypeSpinner.setOnItemSelectedListener(this);
		String[] sdepths = getResources().getStringArray(
				R.array.data_import_type);
		importTypeSpinner.setDatas(sdepths);
		importTypeSpinner.setEnabled(false);
		importTypeLayout
				.setBackgroundColor(getResources().getColor(R.color.color_single_enabled));
		String[] itemDatas = getResources().getStringArray(
				R.array.data_import_target_point_database);
		targetDatabaseSpinner.setDatas(itemDatas);
		// The target database defaults to position 2, which matches ImportTask's own default; the
		// unit defaults to position 1.
		targetDatabaseSpinner.setSelection(2);
		String[] unitStringArray=this.getResources().getStringArray(R.array.length_unit);
		unitSpinner.setDatas(unitStringArray);
		unitSpinner.setSelection(1);
	}

	@Override
	protected void initView() {
		initSpinners();
	}

	/**
	 * Carries the spinner choices as fields that are set before execute. It also keeps an error
	 * text for onPostExecute, which comes from the DXF or SHP utility or is the missing-file
	 * message.
	 */
	private class ImportTask extends AsyncTask<String, Integer, Boolean> {

		private ProgressDialog progDialog;

		//文件类型
		private int fileType;
		public void setFileType(int type){
			fileType=type;
		}
		private String error;
		/**
		 * 目标点库
		 */
		public int targetDatabase = 2;
		/**
		 * 编码方式
		 */
		public int encoding = 0;
		//单位
		public int unit=0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Closes any dialog still showing before a new one is created, so two progress dialogs
			// never stack.
			if (null != progDialog && progDialog.isShowing())
				progDialog.dismiss();
			progDialog = new ProgressDialog(getActivity());
			// 设置标题
			progDialog.setTitle(R.string.public_tips);
			// 设置内容
			progDialog.setMessage(getString(R.string.data_import_tips_importing_data));
			// 显示等待
			progDialog.show();
			// Back presses and outside taps cannot close the dialog; only onPostExecute dismisses
			// it.
			progDialog.setCancelable(false);
			progDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The error starts empty, so a failed SIMA, KML or NCN import, or an empty path, shows
			// only the generic failure toast.
			error="";
			boolean result = false;
			String filePath = params[0];
			if (!TextUtils.isEmpty(filePath)) {

				File file = new File(filePath);
				if (file.exists()) {
					if(fileType==0)//dxf
					{
						result = DxfUtils.importPoint(app.getCurrentProject(),
								filePath,unit, getActivity(), targetDatabase);
						error= DxfUtils.sError;
					}
					else if(fileType==1)//shp
					{
						result = ShpUtils.importShp_Point(app.getCurrentProject(),
								filePath, getActivity(), targetDatabase);
						error=ShpUtils.sError;
					}
					else if(fileType==2)//sima
					{
						result = SIMAUtils.importSima_Point(app.getCurrentProject(),filePath,encoding,
								targetDatabase);
					}
					else if(fileType==3)//kml和kmz
					{
						result = KmlUtils.importKml_Point(app.getCurrentProject(),filePath,targetDatabase);
					}
					else if(fileType==4)
					{
						result = NCNUtils.importNcn_Point(app.getCurrentProject(),filePath,encoding,targetDatabase);
					}
				} else
					error=getActivity().getString(R.string.data_import_tips_not_file);
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (null != progDialog && progDialog.isShowing())
				progDialog.dismiss();

			// The dialog is dismissed first; if the fragment has since detached, getActivity
			// returns null and no toast is shown.
			if (getActivity() == null)
				return;
			if (result)
				Toast.makeText(getActivity(),
						R.string.data_import_tips_import_success,
						Toast.LENGTH_SHORT).show();
			else
			{
				Toast.makeText(getActivity(),
						R.string.data_import_tips_import_failed,
						Toast.LENGTH_SHORT).show();
				// A detailed error, when one exists, follows the short failure toast as a long
				// toast.
				if(error!=null&&!error.isEmpty())
					AndroidUtil.SoundToastLong(getActivity(), error);
			}
		}
	}
}
