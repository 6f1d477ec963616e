// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: a selection set; currentSelect() takes the entities the user has selected in the drawing from the
// engine, then size() and at(i) read the ids (GarrobexCADActivity command 30, explode).
package com.LandaRex;

public class MrxDbgSelSet {
    private long[] ids = new long[0];

    public MrxDbgSelSet() {
    }

    /**
     * 取得当前选中的图元
     * @return 是否有选中的图元
     */
    public boolean currentSelect() {
        long[] selected = ncurrentSelect();
        ids = (selected == null) ? new long[0] : selected;
        return ids.length > 0;
    }

    public int size() {
        return ids.length;
    }

    public long at(int index) {
        return ids[index];
    }

    private static native long[] ncurrentSelect();
}
