// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it): a Robolectric
// shadow (robolectric.properties: instrumentedPackages=com.LandaRex, shadows=...) answering natives of com.LandaRex.McDbMxImageMark
// (stubs): turning and moving an image mark (the GNSS position mark).
package standin.cad;

import com.LandaRex.McDbMxImageMark;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = McDbMxImageMark.class, isInAndroidSdk = false)
public class ShadowMcDbMxImageMark {

    @Implementation
    protected static void nsetAngle(long lId, double angle) {
        CadDrawing.Ent e = CadDrawing.entities.get(lId);
        if (e != null)
            e.imageAngle = angle;
    }

    @Implementation
    protected static void nsetPosition(long lId, double[] pointArr) {
        CadDrawing.Ent e = CadDrawing.entities.get(lId);
        if (e != null)
            e.xyz = new double[]{pointArr[0], pointArr[1], pointArr[2]};
    }
}
