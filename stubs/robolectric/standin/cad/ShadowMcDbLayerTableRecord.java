// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it): a Robolectric
// shadow (robolectric.properties: instrumentedPackages=com.LandaRex, shadows=...) answering natives of com.LandaRex.McDbLayerTableRecord
// that the layer manager of GarrobexCADActivity calls: the record of a layer name, its name, off / frozen / locked
// and their setters, colour.
package standin.cad;

import com.LandaRex.McDbLayerTableRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = McDbLayerTableRecord.class, isInAndroidSdk = false)
public class ShadowMcDbLayerTableRecord {

    @Implementation
    protected static long nativegetId(String name) {
        CadDrawing.Lay l = CadDrawing.layerByName(name);
        return l == null ? 0 : l.id;
    }

    @Implementation
    protected static String nativegetName(long lId) {
        CadDrawing.Lay l = CadDrawing.layers.get(lId);
        return l == null ? "" : l.name;
    }

    @Implementation
    protected static boolean nativeisFrozen(long lId) {
        CadDrawing.Lay l = CadDrawing.layers.get(lId);
        return l != null && l.frozen;
    }

    @Implementation
    protected static boolean isLocked(long lId) {
        CadDrawing.Lay l = CadDrawing.layers.get(lId);
        return l != null && l.locked;
    }

    @Implementation
    protected static boolean nativeisOff(long lId) {
        CadDrawing.Lay l = CadDrawing.layers.get(lId);
        return l != null && l.off;
    }

    @Implementation
    protected static boolean nativesetIsFrozen(long lId, boolean bFrozen) {
        CadDrawing.Lay l = CadDrawing.layers.get(lId);
        if (l == null)
            return false;
        l.frozen = bFrozen;
        return true;
    }

    @Implementation
    protected static boolean setIsLocked(long lId, boolean bLocked) {
        CadDrawing.Lay l = CadDrawing.layers.get(lId);
        if (l == null)
            return false;
        l.locked = bLocked;
        return true;
    }

    @Implementation
    protected static boolean nativesetIsOff(long lId, boolean bIsOff) {
        CadDrawing.Lay l = CadDrawing.layers.get(lId);
        if (l == null)
            return false;
        l.off = bIsOff;
        return true;
    }

    @Implementation
    protected static boolean setColor(long lId, int r, int g, int b) {
        CadDrawing.Lay l = CadDrawing.layers.get(lId);
        if (l == null)
            return false;
        l.color = new int[]{r, g, b};
        return true;
    }

    @Implementation
    protected static int[] getColor(long lId) {
        CadDrawing.Lay l = CadDrawing.layers.get(lId);
        return l == null ? null : l.color;
    }
}
