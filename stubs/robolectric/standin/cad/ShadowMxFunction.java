// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it): a Robolectric
// shadow (robolectric.properties: instrumentedPackages=com.LandaRex, shadows=...) answering natives of com.LandaRex.MxFunction
// that the CAD screen (GarrobexCADActivity) calls, on the in-memory drawing CadDrawing: openFile (then the engine's
// openComplete callback), getTypeName, findEntAtPoint, getAllLayer, drawImageMarkEx, deleteOnLayerAllEntity, erase,
// delSelect, ndoCommand/ndoThreadCommand (the engine hands the command back to the activity's commandEvent),
// setViewColor, sendStringToExecute (the command is only noted). initLandaRex is deliberately not answered: the
// placeholder licence key is neither checked nor stored, and it unlocks nothing. Zoom and view settings have no effect.
package standin.cad;

import com.LandaRex.LandaRexActivity;
import com.LandaRex.MxFunction;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = MxFunction.class, isInAndroidSdk = false)
public class ShadowMxFunction {

    @Resetter
    public static void reset() {
        CadDrawing.reset();
    }

    @Implementation
    protected static void openFile(final String strDwgFile) {
        final boolean ok = CadDrawing.open(strDwgFile);
        final LandaRexActivity activity = LandaRexActivity.instance;
        if (activity != null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    activity.openComplete(ok);
                }
            });
        }
    }

    @Implementation
    protected static String getTypeName(long id) {
        CadDrawing.Ent e = CadDrawing.entities.get(id);
        if (e != null)
            return e.type;
        return CadDrawing.layers.containsKey(id) ? "McDbLayerTableRecord" : "";
    }

    @Implementation
    protected static long findEntAtPoint(double viewx, double viewy, String vLayer) {
        return CadDrawing.find(viewx, viewy, vLayer);
    }

    @Implementation
    protected static long[] getAllLayer() {
        long[] ids = new long[CadDrawing.layers.size()];
        int i = 0;
        for (Long id : CadDrawing.layers.keySet())
            ids[i++] = id;
        return ids;
    }

    @Implementation
    protected static long drawImageMarkEx(String filename, double x, double y, double size, int atts) {
        CadDrawing.Ent e = CadDrawing.addOnCurrentLayer("McDbMxImageMark", x, y, 0);
        e.imageFile = filename;
        return e.id;
    }

    @Implementation
    protected static void deleteOnLayerAllEntity(String layerName) {
        for (CadDrawing.Ent e : CadDrawing.onLayer(layerName)) {
            CadDrawing.entities.remove(e.id);
            CadDrawing.selection.remove(e.id);
        }
    }

    @Implementation
    protected static boolean erase(long objectID, boolean isCheckRef) {
        CadDrawing.selection.remove(objectID);
        return CadDrawing.entities.remove(objectID) != null;
    }

    @Implementation
    protected static boolean delSelect(long id) {
        return CadDrawing.selection.remove(id);
    }

    @Implementation
    protected static void ndoCommand(int cmdIndex) {
        if (LandaRexActivity.instance != null)
            LandaRexActivity.instance.commandEvent(cmdIndex);
    }

    @Implementation
    protected static void ndoThreadCommand(int cmdIndex) {
        ndoCommand(cmdIndex);
    }

    @Implementation
    protected static void setViewColor(int r, int g, int b) {
        CadDrawing.viewColor = new int[]{r, g, b};
    }

    @Implementation
    protected static void sendStringToExecute(String string) {
        CadDrawing.executed.add(string);
    }
}
