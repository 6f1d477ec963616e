// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it): a Robolectric
// shadow (robolectric.properties: instrumentedPackages=com.LandaRex, shadows=...) answering natives of com.LandaRex.MxLibDraw
// that GarrobexCADActivity calls to draw its stake-out guide and survey marks: addLayer, setLayerName (the layer new
// entities go on), drawLine, drawCircle. Line types have no effect.
package standin.cad;

import com.LandaRex.MxLibDraw;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MxLibDraw.class, isInAndroidSdk = false)
public class ShadowMxLibDraw {

    @Implementation
    protected static void addLayer(String layerName) {
        CadDrawing.layer(layerName);
    }

    @Implementation
    protected static void setLayerName(String layerName) {
        CadDrawing.layer(layerName);
        CadDrawing.currentLayer = layerName;
    }

    @Implementation
    protected static String layerName() {
        return CadDrawing.currentLayer;
    }

    @Implementation
    protected static long drawLine(double x1, double y1, double x2, double y2) {
        return CadDrawing.addOnCurrentLayer("McDbLine", x1, y1, 0, x2, y2, 0).id;
    }

    @Implementation
    protected static long drawCircle(double x, double y, double radius) {
        CadDrawing.Ent e = CadDrawing.addOnCurrentLayer("McDbCircle", x, y, 0);
        e.radius = radius;
        e.endAngle = 2 * Math.PI;
        return e.id;
    }
}
