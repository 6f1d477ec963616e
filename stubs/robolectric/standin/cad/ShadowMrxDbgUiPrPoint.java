// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it): a Robolectric
// shadow (robolectric.properties: instrumentedPackages=com.LandaRex, shadows=...) answering natives of com.LandaRex.MrxDbgUiPrPoint
// (stubs): the "pick a point" prompt. The real engine waits for a touch; here the point the user picks is given
// beforehand with CadDrawing.queuePick(x, y). With none given the prompt ends as cancelled (status 0).
package standin.cad;

import com.LandaRex.MrxDbgUiPrPoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MrxDbgUiPrPoint.class, isInAndroidSdk = false)
public class ShadowMrxDbgUiPrPoint {

    @Implementation
    protected static long ngo(boolean offsetInputPosition, int cursorType, int toucheType, double[] picked) {
        double[] p = CadDrawing.picks.poll();
        if (p == null)
            return 0;
        System.arraycopy(p, 0, picked, 0, 3);
        return 1;
    }
}
