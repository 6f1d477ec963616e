// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it): a Robolectric
// shadow (robolectric.properties: instrumentedPackages=com.LandaRex, shadows=...) answering natives of com.LandaRex.McDbArc
// (stubs): centre, radius, start and end angle (radians) of a picked arc.
package standin.cad;

import com.LandaRex.McDbArc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = McDbArc.class, isInAndroidSdk = false)
public class ShadowMcDbArc {

    @Implementation
    protected static double[] ngetCenter(long lId) {
        return ShadowMcDbPoint.nposition(lId);
    }

    @Implementation
    protected static double ngetRadius(long lId) {
        CadDrawing.Ent e = CadDrawing.entities.get(lId);
        return e == null ? 0 : e.radius;
    }

    @Implementation
    protected static double ngetStartAngle(long lId) {
        CadDrawing.Ent e = CadDrawing.entities.get(lId);
        return e == null ? 0 : e.startAngle;
    }

    @Implementation
    protected static double ngetEndAngle(long lId) {
        CadDrawing.Ent e = CadDrawing.entities.get(lId);
        return e == null ? 0 : e.endAngle;
    }
}
