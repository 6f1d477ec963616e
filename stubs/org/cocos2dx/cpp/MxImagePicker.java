// Stand-in for the CAD engine's image helper (org.cocos2dx.cpp, bundled with the LandaRex drawing library; no registry
// serves it), written from the project's calls: onImageSaved(path), which MxFunction.callImageSave calls when the
// engine has saved a picture of the drawing. The new file is handed to the media scanner so that it can be seen.
package org.cocos2dx.cpp;

import android.media.MediaScannerConnection;

import com.LandaRex.LandaRexActivity;

public class MxImagePicker {
    public static void onImageSaved(String filePath) {
        LandaRexActivity activity = LandaRexActivity.instance;
        if (activity != null && filePath != null) {
            MediaScannerConnection.scanFile(activity, new String[]{filePath}, null, null);
        }
    }
}
