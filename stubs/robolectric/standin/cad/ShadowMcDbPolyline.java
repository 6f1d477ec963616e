// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it): a Robolectric
// shadow (robolectric.properties: instrumentedPackages=com.LandaRex, shadows=...) answering natives of com.LandaRex.McDbPolyline
// (stubs): vertex count, vertices, bulges and the closed flag of a picked polyline.
package standin.cad;

import com.LandaRex.McDbPolyline;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = McDbPolyline.class, isInAndroidSdk = false)
public class ShadowMcDbPolyline {

    @Implementation
    protected static int nnumVerts(long lId) {
        CadDrawing.Ent e = CadDrawing.entities.get(lId);
        return e == null ? 0 : e.count();
    }

    @Implementation
    protected static double[] ngetPointAt(long lId, int index) {
        CadDrawing.Ent e = CadDrawing.entities.get(lId);
        if (e == null || index < 0 || index >= e.count())
            return null;
        return new double[]{e.xyz[3 * index], e.xyz[3 * index + 1], e.xyz[3 * index + 2]};
    }

    @Implementation
    protected static double ngetBulgeAt(long lId, int index) {
        CadDrawing.Ent e = CadDrawing.entities.get(lId);
        return e == null || index < 0 || index >= e.bulges.length ? 0 : e.bulges[index];
    }

    @Implementation
    protected static boolean nisClosed(long lId) {
        CadDrawing.Ent e = CadDrawing.entities.get(lId);
        return e != null && e.closed;
    }
}
