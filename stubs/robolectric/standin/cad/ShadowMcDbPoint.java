// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it): a Robolectric
// shadow (robolectric.properties: instrumentedPackages=com.LandaRex, shadows=...) answering natives of com.LandaRex.McDbPoint
// (stubs): the position of a picked point.
package standin.cad;

import com.LandaRex.McDbPoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = McDbPoint.class, isInAndroidSdk = false)
public class ShadowMcDbPoint {

    @Implementation
    protected static double[] nposition(long lId) {
        CadDrawing.Ent e = CadDrawing.entities.get(lId);
        return e == null ? null : new double[]{e.xyz[0], e.xyz[1], e.xyz[2]};
    }
}
