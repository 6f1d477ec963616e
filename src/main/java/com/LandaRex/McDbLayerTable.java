/*
 * Looks up layer records in a native layer table, either by name or as a list of all record ids,
 * through native calls keyed by m_lId. The returned ids can be used to build McDbLayerTableRecord
 * wrappers.
 */
package com.LandaRex;

public class McDbLayerTable extends McDbObject{
    public McDbLayerTable(long lId) {
        super(lId);
    }

    /**
     * 获得所有层表记录
     * @param includeHiddenLayers - 是否包含隐藏层
     * @return
     */
    public long[] getAll(boolean includeHiddenLayers) {
        // includeHiddenLayers decides whether hidden layers appear among the returned ids.
        return ngetAll(m_lId, includeHiddenLayers);
    }

    /**
     * 获得指定层表记录
     * @param name
     * @return
     */
    public long getAt(String name) {
        return ngetAt(m_lId, name);
    }

    /**
     * 确定层表是否包含某一个记录
     * @param name
     * @return
     */
    public boolean has(String name) {
        return nhas(m_lId, name);
    }

    /**
     * 获得所有层表记录
     * @return
     */
    public long[] getAll() {
        // The no-argument form includes hidden layers, just like getAll(true).
        return ngetAll(m_lId, true);
    }

    private static native long[] ngetAll(long lId, boolean includeHiddenLayers);
    private static native long ngetAt(long lId, String name);
    private static native boolean nhas(long lId, String name);
}
