// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it): a Robolectric
// shadow (robolectric.properties: instrumentedPackages=com.LandaRex, shadows=...) answering natives of com.LandaRex.LandaRexHandle
// (stubs): the numbered slots kept with the open drawing (GarrobexCADActivity keeps the GNSS position mark in slot 88).
package standin.cad;

import com.LandaRex.LandaRexHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

@Implements(value = LandaRexHandle.class, isInAndroidSdk = false)
public class ShadowLandaRexHandle {

    @Implementation
    protected static long[] nreadSlots() {
        long[] all = new long[2 * CadDrawing.slots.size()];
        int i = 0;
        for (Map.Entry<Integer, Long> e : CadDrawing.slots.entrySet()) {
            all[i++] = e.getKey();
            all[i++] = e.getValue();
        }
        return all;
    }

    @Implementation
    protected static void nwriteSlot(long id, int slot) {
        CadDrawing.slots.put(slot, id);
    }
}
