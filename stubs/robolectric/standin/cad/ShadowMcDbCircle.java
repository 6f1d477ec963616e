// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it): a Robolectric
// shadow (robolectric.properties: instrumentedPackages=com.LandaRex, shadows=...) answering natives of com.LandaRex.McDbCircle
// (stubs): centre and radius of a picked circle.
package standin.cad;

import com.LandaRex.McDbCircle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = McDbCircle.class, isInAndroidSdk = false)
public class ShadowMcDbCircle {

    @Implementation
    protected static double[] ngetCenter(long lId) {
        return ShadowMcDbPoint.nposition(lId);
    }

    @Implementation
    protected static double ngetRadius(long lId) {
        return ShadowMcDbArc.ngetRadius(lId);
    }
}
