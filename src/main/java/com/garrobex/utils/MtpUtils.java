package com.garrobex.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MtpUtils {

    // Lets the media scanner index the file so it shows up over MTP (USB) without a reboot
    public static void scanFileAsync(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
