package com.garrobex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.garrobex.databases.SymbolBitmap;

public class ImageUtils {

    // Draws the drawable into a new ARGB bitmap of its intrinsic size
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    // Returns a copy of the bitmap in which the pixels of colour fromColor (compared by RGB, so the
    // anti-aliased edges count too) get toColor; each pixel keeps its own transparency
    public static Bitmap replaceBitmapColor(Bitmap bitmap, int fromColor, int toColor) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        int fromRgb = fromColor & 0x00FFFFFF;
        int toRgb = toColor & 0x00FFFFFF;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0x00FFFFFF) == fromRgb) {
                pixels[i] = (pixels[i] & 0xFF000000) | toRgb;
            }
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    // Map symbol image (PNG bytes of table symbol_bitmaps) as a drawable
    public static Drawable SymbolBitmapToDrawable(Context context, SymbolBitmap symbolBitmap) {
        byte[] data = symbolBitmap.getBitmap();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
