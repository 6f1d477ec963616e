// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: numbered slots that keep object ids with the drawing (GarrobexCADActivity keeps the id of the
// GNSS position mark in slot 88 across refreshes): new LandaRexHandle(), refresh(), get(slot), set(id, slot).
// The slots of the open drawing are held in memory; refresh() reads them into this handle.
package com.LandaRex;

import java.util.HashMap;
import java.util.Map;

public class LandaRexHandle {
    private static final Map<Integer, Long> drawingSlots = new HashMap<Integer, Long>();

    private final Map<Integer, Long> slots = new HashMap<Integer, Long>();

    public LandaRexHandle() {
    }

    /**
     * 从当前图纸读取所有槽位
     */
    public void refresh() {
        synchronized (drawingSlots) {
            slots.clear();
            slots.putAll(drawingSlots);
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
        synchronized (drawingSlots) {
            drawingSlots.put(slot, id);
        }
    }
}
