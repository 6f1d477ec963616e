/*
 * Reads a QR code from an image file with ZXing. The file becomes a Bitmap, is shrunk by
 * getSmallerBitmap to about 400×400 pixels of area, then copied into an ARGB pixel array, turned
 * into luminance, binarized with HybridBinarizer and handed to QRCodeReader with a GBK
 * character-set hint. Every failure, from an empty path to an unreadable code, ends in a null
 * result rather than an exception.
 */
package com.garrobex.qrcode.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;

public class QRDecode {
	/**
	 * 解码二维码识别参数
	 * @param imagepath 图片路径
	 * @return 读取成功返回Result；失败，返回null
	 * 
	 */
	public static Result decodeQRcode(String imagepath) {
		if (TextUtils.isEmpty(imagepath)) {
			return null;
		}
		Bitmap bmp = BitmapFactory.decodeFile(imagepath);
		if (bmp == null) {
			return null;
		}
		// Shrinking first keeps the pixel array and the binarization work small for large photos.
		bmp = getSmallerBitmap(bmp);
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.CHARACTER_SET, "GBK");
		QRCodeReader reader = new QRCodeReader();
		Result result = null;
	    // 获取bitmap的宽和高
	    int bmpWidth = bmp.getWidth();
	    int bmpHeight = bmp.getHeight();
	    int[] data = new int[bmpWidth * bmpHeight];
	    // 获取全部像素信息
	    bmp.getPixels(data, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);

	    //这个类用来描述一个底层的位图、它提供了从彩色图到灰度图的转换
	    LuminanceSource source = new RGBLuminanceSource(bmpWidth, bmpHeight, data);
	    //将图片转换成自己想要的二进制图
	    Binarizer binarizer = new HybridBinarizer(source);
	    BinaryBitmap binaryBitmap = new BinaryBitmap(binarizer);
	    try {
			// NotFoundException, ChecksumException and FormatException are caught below, so result
			// stays null.
			result = reader.decode(binaryBitmap,hints);
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 将较大的图缩小尺寸至不超过预设尺寸。
	 * @param src 原图
	 * @return 缩小尺寸后的图。
	 */
	public static Bitmap getSmallerBitmap(Bitmap src) {
		int srcSize = src.getWidth() * src.getHeight();
		int destSize = 400 * 400;
		// Integer division, so only images with at least twice the target area are scaled:
		// 1000×300 gives 300000 / 160000 = 1 and is returned unchanged.
		int scale = srcSize / destSize;
		if (scale <= 1) {
			return src;
		}
		Matrix martrix = new Matrix();
		// Scaling both sides by 1/sqrt(scale) divides the area by scale: 1200×800 gives scale 6
		// and rate ≈ 0.408, so the result is about 490×327.
		float rate = (float)(1.0 / Math.sqrt((double)scale));
		martrix.postScale(rate, rate);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), martrix, true);
	}
}
