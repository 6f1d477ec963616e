// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it): a Robolectric
// shadow (robolectric.properties: instrumentedPackages=com.LandaRex, shadows=...) answering natives of com.LandaRex.McDbCurve
// that GarrobexCADActivity calls on a picked line: the start and end point.
package standin.cad;

import com.LandaRex.McDbCurve;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = McDbCurve.class, isInAndroidSdk = false)
public class ShadowMcDbCurve {

    @Implementation
    protected static double[] nativegetStartPoint(long lId) {
        CadDrawing.Ent e = CadDrawing.entities.get(lId);
        return e == null || e.count() == 0 ? null : new double[]{e.xyz[0], e.xyz[1], e.xyz[2]};
    }

    @Implementation
    protected static double[] nativegetEndPoint(long lId) {
        CadDrawing.Ent e = CadDrawing.entities.get(lId);
        if (e == null || e.count() == 0)
            return null;
        int i = 3 * (e.count() - 1);
        return new double[]{e.xyz[i], e.xyz[i + 1], e.xyz[i + 2]};
    }
}
