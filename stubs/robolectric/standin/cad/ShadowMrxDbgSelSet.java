// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it): a Robolectric
// shadow (robolectric.properties: instrumentedPackages=com.LandaRex, shadows=...) answering natives of com.LandaRex.MrxDbgSelSet
// (stubs): the entities the user has selected on the drawing (CadDrawing.tap selects the entity touched).
package standin.cad;

import com.LandaRex.MrxDbgSelSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MrxDbgSelSet.class, isInAndroidSdk = false)
public class ShadowMrxDbgSelSet {

    @Implementation
    protected static long[] ncurrentSelect() {
        long[] ids = new long[CadDrawing.selection.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = CadDrawing.selection.get(i);
        return ids;
    }
}
