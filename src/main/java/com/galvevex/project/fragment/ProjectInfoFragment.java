/*
 * Shows the current project's name, creator, creation time and storage path, and turns its
 * coordinate-system datum into a QR code image that can be shared. initView fills the text views
 * from the app's current project. onResume writes the compressed toGson string of that datum as a
 * QR image to qrPath on a background thread and reports the outcome through messageHandler, which
 * updates the ImageView on the main thread. The share button sends the file at qrPath, so it
 * relies on onResume having set that path.
 */
package com.galvevex.project.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.garrobex.databases.Project;
import com.garrobex.qrcode.encode.QREncode;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.TBDUtils;
import com.garrobex.utils.TimeUtilities;
import com.garrobex.utils.Utilities;

import java.io.File;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_fragment_base_info)
public class ProjectInfoFragment extends BaseFragment {

	@ViewInject(R.id.idTvBaseInfoProjectName)
	TextView projectNameView;
	@ViewInject(R.id.idTvBaseInfoCreatePerson)
	TextView createPersonView;
	@ViewInject(R.id.idTvBaseInfoCreateDate)
	TextView createDateView;
	@ViewInject(R.id.idTvBaseInfoStoragePath)
	TextView storagePathView;
	@ViewInject(R.id.idIvBaseInfoQRcode)
	ImageView qrCodeView;

	private Project project;

	/**
	 * On API 24 and later, a missing file makes this return without sharing. On older versions a
	 * file URI is sent whether or not the file exists.
	 */
	@Event(value = R.id.idBtBaseInfoShareQRcode)
	private void onClickShare(View v) {
		//分享图片
		File file = new File(qrPath);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		Uri contentUri;
		if (Build.VERSION.SDK_INT >= 24) {
			contentUri = getShareUri(getActivity(), file);
			if(contentUri==null){
				return;
			}
			uris.add(contentUri);
		}else{
			uris.add(Uri.fromFile(file));
		}

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		startActivity(Intent.createChooser(intent, getString(R.string.QRcode_image_share_QRcode_title)));
	}


	private Bitmap qrBitmap;
	private String qrPath;

	@Override
	public void onResume() {
		super.onResume();
		// The QR size is the display width in pixels minus 50; a 1080-pixel-wide screen gives a
		// 1030 by 1030 minimum.
		int dim = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth() - 50;

		qrCodeView.setMinimumWidth(dim);
		qrCodeView.setMinimumHeight(dim);
		qrPath = TBDUtils.getFileStorageDirectory().getPath() + File.separator + "QRcode.jpg";

		// Encoding and decoding run off the main thread. Results go through messageHandler,
		// because Android allows views to be touched only on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Boolean created = QREncode.createQRcode(Utilities.Compress(project.getCoordinateSystemDatum().toGson()), qrCodeView.getMinimumWidth(), qrCodeView.getMinimumHeight(), null, qrPath);
				if (created) {
					qrBitmap = BitmapFactory.decodeFile(qrPath);
					if (qrBitmap != null) {
						messageHandler.sendEmptyMessage(MSG_QRCODE_CREATE_SUCCESS);
					}
				} else {
					messageHandler.sendEmptyMessage(MSG_QRCODE_CREATE_FAIL);
					if (qrBitmap != null && qrBitmap.isRecycled()) {
						qrBitmap.recycle();
					}
				}

			}
		}).start();
	}


	/**
	 * Message codes sent by the encoding thread and matched in handleMessage.
	 */
	private static final int MSG_QRCODE_CREATE_SUCCESS = 1632;
	private static final int MSG_QRCODE_CREATE_FAIL = 1633;

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_QRCODE_CREATE_SUCCESS:
					if (qrBitmap != null) {
						qrCodeView.setImageBitmap(qrBitmap);
						if (qrBitmap.isRecycled()) {
							qrBitmap.recycle();
						}
					}
					break;
				case MSG_QRCODE_CREATE_FAIL:
					AndroidUtil.SoundToast(getActivity(), R.string.project_attribute_tips_QRcode_create_failed);
					break;

				default:
					break;
			}
		}
	};


	@Override
	protected void initView() {
		// Later reads of project, including the encoding thread started in onResume, use the
		// project stored here.
		project = app.getCurrentProject();
		projectNameView.setText(project.getProjectName());
		createPersonView.setText(project.getCreater());

		String date = TimeUtilities.long2StringTime(project.getCreateTime().getTime());
		createDateView.setText(date);
		storagePathView.setText(TBDUtils.getProjectFullPath(project.getProjectName()));
	}

	/**
	 * Returns null when the file does not exist. The authority must match a FileProvider declared
	 * with the package name followed by ".fileprovider".
	 */
	public static Uri getShareUri(Context ctx, File picFile) {

		if (!picFile.exists())
			return null;
		// 通过 FileProvider 共享文件
		return FileProvider.getUriForFile(ctx,  ctx.getPackageName() + ".fileprovider", picFile);
	}
}
