/*
 * Writes a QR code for a text to a JPEG file. QRCodeWriter encodes the content with GBK, a
 * one-module margin and an error-correction level chosen by length. The resulting BitMatrix
 * becomes black and white ARGB pixels, and addLogoToQRcode can draw an optional logo in the centre
 * at a fifth of the code width before compression. createQRcode reports success as a boolean and
 * returns false on empty content, encoding errors or a path that cannot be opened.
 */
package com.garrobex.qrcode.encode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class QREncode {
	/**
	 * 在二维码点阵图中添加logo。
	 * @param original 原始编码码点阵图
	 * @param logo logo图
	 * @return 添加logo后的点阵图。
	 */
	private static Bitmap addLogoToQRcode(Bitmap original, Bitmap logo){
		if (original == null){
			return null;
		}
		if (logo == null){
			return original;
		}
		int orgWidth = original.getWidth();
		int orgHeight = original.getHeight();
		
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();
		if (orgWidth == 0 || orgHeight == 0) {
			return null;
		}
		if (logoWidth == 0 || logoHeight == 0) {
			return original;
		}
		// 按比例缩放logo图适应点阵图宽度
		float scaleSize = 1.0f * orgWidth / 5 / logoWidth;
		Bitmap bmp = Bitmap.createBitmap(orgWidth, orgHeight, Bitmap.Config.ARGB_8888);
		try {
			Canvas canvas = new Canvas(bmp);
			canvas.drawBitmap(original, 0, 0, null);
			// Scaling about the centre keeps the logo centred: with a 500-wide code and a 200-wide
			// logo the scale is 0.5, so a logo drawn at 150..350 lands at 200..300.
			canvas.scale(scaleSize, scaleSize, orgWidth / 2, orgHeight / 2);
			canvas.drawBitmap(logo, (orgWidth - logoWidth) / 2,	(orgHeight - logoHeight) / 2, null);
			canvas.save();
			canvas.restore();
		} catch (Exception e) {
			bmp = null;
			e.printStackTrace();
		}
		return bmp;
	}
	
	/**
	 * 创建二维码图片
	 * @param content 二维码内容
	 * @param bmpWets 二维码宽度
	 * @param bmpHeight 二维码高度
	 * @param bmpLogo Logo图，可空
	 * @param path 图片保存路径
	 * @return 创建成功返回true;否则，返回false
	 */
	public static boolean createQRcode(String content, int bmpWets, int bmpHeight, Bitmap bmpLogo, String path) {
		try {
			if (TextUtils.isEmpty(content)) {
				return false;
			}
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "GBK");
			if (content.length() > 200) {// QR码的版本决定了其容量大小，版本越高，容量越大。在此设置QR码的纠错容量相对较小，可容纳的信息容量也相应提升
				hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
			} else {// 如果字符不超过200个，则使用纠错级别为高
				hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			}
			hints.put(EncodeHintType.MARGIN, 1);
			QRCodeWriter writer = new QRCodeWriter();
			//用于描述2D矩阵.
			BitMatrix _matrix = writer.encode(content, BarcodeFormat.QR_CODE, bmpWets, bmpHeight, hints);
			
			// Row-major: pixel (x, y) is at y * bmpWets + x, and only the requested width and
			// height are read from the matrix.
			int[] pixels = new int[bmpWets * bmpHeight];
			// 将矩阵转换为黑白像素
			for (int y = 0; y < bmpHeight; y++) {
				for (int x = 0; x < bmpWets; x++) {
					if (_matrix.get(x, y)) {
						pixels[y * bmpWets + x] = 0xff000000;
					} else {
						pixels[y * bmpWets + x] = 0xffffffff;
					}
				}
			}
			Bitmap bmpInstance = Bitmap.createBitmap(bmpWets, bmpHeight, Bitmap.Config.ARGB_8888);
			bmpInstance.setPixels(pixels, 0, bmpWets, 0, 0, bmpWets, bmpHeight);
			if (bmpLogo != null) {
				bmpInstance = addLogoToQRcode(bmpInstance, bmpLogo);
			}
			// bmpInstance is null here only when adding the logo failed, which gives false.
			if (bmpInstance != null) {
				boolean isSuccess = bmpInstance.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(path));
				if (!bmpInstance.isRecycled()) {
					bmpInstance.recycle();
				}
				return isSuccess;
			}
			return false;
		} catch (WriterException e1) {
			e1.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
}
