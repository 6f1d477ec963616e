// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: numbered slots that keep object ids with the drawing (GarrobexCADActivity keeps the id of the
// GNSS position mark in slot 88 across refreshes): new LandaRexHandle(), refresh(), get(slot), set(id, slot).
// The slots belong to the open drawing, kept by the engine (natives nreadSlots / nwriteSlot); refresh() reads them
// into this handle.
package com.LandaRex;

import java.util.HashMap;
import java.util.Map;

public class LandaRexHandle {
    private final Map<Integer, Long> slots = new HashMap<Integer, Long>();

    public LandaRexHandle() {
    }

    /**
     * 从当前图纸读取所有槽位
     */
    public void refresh() {
        slots.clear();
        long[] all = nreadSlots();   // slot, id, slot, id, ...
        if (all == null) {
            return;
        }
        for (int i = 0; i + 1 < all.length; i += 2) {
            slots.put((int) all[i], all[i + 1]);
        }
    }

    /**
     * 槽位中的对象 id，没有时为 0
     */
    public long get(int slot) {
        Long id = slots.get(slot);
        return id == null ? 0 : id;
    }

    /**
     * 把对象 id 存入槽位
     */
    public void set(long id, int slot) {
        slots.put(slot, id);
        nwriteSlot(id, slot);
    }

    private static native long[] nreadSlots();
    private static native void nwriteSlot(long id, int slot);
}
