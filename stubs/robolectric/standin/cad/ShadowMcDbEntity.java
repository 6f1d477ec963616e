// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it): a Robolectric
// shadow (robolectric.properties: instrumentedPackages=com.LandaRex, shadows=...) answering natives of com.LandaRex.McDbEntity
// that GarrobexCADActivity calls: setColor / getColor, the layer name, explode (a polyline into lines and arcs).
package standin.cad;

import com.LandaRex.McDbEntity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = McDbEntity.class, isInAndroidSdk = false)
public class ShadowMcDbEntity {

    @Implementation
    protected static boolean setColor(long lId, int r, int g, int b) {
        CadDrawing.Ent e = CadDrawing.entities.get(lId);
        if (e == null)
            return false;
        e.color = new int[]{r, g, b};
        return true;
    }

    @Implementation
    protected static int[] getColor(long lId) {
        CadDrawing.Ent e = CadDrawing.entities.get(lId);
        return e == null ? null : e.color;
    }

    @Implementation
    protected static String nativeLayerName(long lId) {
        CadDrawing.Ent e = CadDrawing.entities.get(lId);
        return e == null ? null : e.layer;
    }

    @Implementation
    protected static long[] explode(long lId) {
        return CadDrawing.explode(lId);
    }
}
