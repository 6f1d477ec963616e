/*
 * Wraps a native dictionary by id and passes each key or entry id, together with m_lId, to a
 * static native method. Entries are addressed either by string key (getAt, has, remove) or by the
 * long ids that addDict, addRecord and getAll return. getName maps such an id back to its key.
 */
package com.LandaRex;

public class McDbDictionary extends McDbObject {
    public McDbDictionary(long lId) {
        super(lId);
    }

    /**
     * 添加字典项
     */
    public long addDict(String key) {
        // Returns the id that the native side assigns to the entry added under key.
        return naddDict(m_lId, key);
    }

    /**
     * 添加对象
     */
    public long addRecord(String key) {
        return naddRecord(m_lId, key);
    }

    /**
     * 获得所有项的ID
     */
    public long[] getAll() {
        return ngetAll(m_lId);
    }

    /**
     * 根据键，获得对应的id
     */
    public long getAt(String key) {
        return ngetAt(m_lId, key);
    }

    /**
     * 根据ID获得对应的键
     */
    public String getName(long entryId) {
        // entryId must be one of the ids this dictionary returns from getAll, getAt or the add
        // methods.
        return ngetName(m_lId, entryId);
    }

    /**
     * 获得字典的大小
     */
    public int getSize() {
        return ngetSize(m_lId);
    }

    /**
     * 包含指定的项
     */
    public boolean has(String key) {
        return nhas(m_lId, key);
    }

    /**
     * 删除指定的项
     */
    public boolean remove(String key) {
        return nremove(m_lId, key);
    }


    private static native long naddDict(long lId, String key);
    private static native long naddRecord(long lId, String key);
    private static native long[] ngetAll(long lId);
    private static native long ngetAt(long lId, String key);
    private static native String ngetName(long lId, long entryId);
    private static native int ngetSize(long lId);
    private static native boolean nhas(long lId, String key);
    private static native boolean nremove(long lId, String key);
}
