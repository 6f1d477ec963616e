/*
 * Encodes a compressed coordinate-system description as a 600 by 600 QR image file, then decodes
 * that file with ZXing and compares the decoded text with the input. It also rebuilds the datum
 * from the decoded text and checks three of its fields. A last check shows that empty content is
 * refused.
 */
package com.garrobex.qrcode.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garrobex.TestStorage;
import com.garrobex.coordinate.BursaParam;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.coordinate.NativeProjectionParam;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.utils.TBDUtils;
import com.garrobex.utils.Utilities;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Share the project's coordinate system as a QR image, as ProjectInfoFragment does
 * (content = Utilities.Compress(datum.toGson()), file <st>/QRcode.jpg, read back with BitmapFactory).
 */
@RunWith(RobolectricTestRunner.class)
public class QREncodeTest {

    @Test
    public void coordinateSystemQrImageDecodesToTheSameText() throws Exception {
        TestStorage.fresh();
        CoordinateSystemDatum csd = new CoordinateSystemDatum();
        csd.setmDautmName("Site A");
        // The second numeric argument, 114, comes back below as the central meridian.
        csd.setmProjetion(new NativeProjectionParam(ProjectionType.eTM, 0, 114, 0, 500000, 1, true, true));
        // The seventh argument, 2.15, comes back below as Rz.
        csd.setmSevenParam(new BursaParam(-15.4, 150.3, 45.1, 0.41, -1.31, 2.15, 3.27));
        csd.setIsSevenParamUse(true);
        // This compressed JSON is the exact string that the QR code has to carry.
        String content = Utilities.Compress(csd.toGson());
        String path = TBDUtils.getFileStorageDirectory().getPath() + File.separator + "QRcode.jpg";

        // The path lies in the storage directory returned by TBDUtils, and the call returns true
        // once the image has been written there.
        assertTrue(QREncode.createQRcode(content, 600, 600, null, path));
        Bitmap bmp = BitmapFactory.decodeFile(path);
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        // getPixels fills px with one ARGB int per pixel, row by row with a stride of w. This is
        // the layout RGBLuminanceSource reads.
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        String text = new MultiFormatReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
        // An exact match means the content survived encoding, saving as JPEG and decoding
        // unchanged.
        assertEquals(content, text);

        CoordinateSystemDatum back = CoordinateSystemDatum.GetCoordsysFromString(Utilities.uncompress(text));
        assertEquals("Site A", back.getmDautmName());
        assertEquals(114, back.getmProjetion().getdCentralMeridian(), 0);
        assertEquals(2.15, back.getmSevenParam().getRz(), 0);

        // Empty content makes createQRcode return false.
        assertFalse(QREncode.createQRcode("", 600, 600, null, path));
    }
}
