/*
 * Reads and changes one native layer record: its name, RGB color, and frozen, locked and off
 * states. Each is handled through a static native call keyed by m_lId. A record can be wrapped
 * from a known id, or from a layer name that nativegetId resolves to an id before the base
 * constructor stores it. Setters return the native success flag.
 */
package com.LandaRex;

public class McDbLayerTableRecord extends McDbObject{
    public McDbLayerTableRecord(long lId) {
        super(lId);
    }

    /**
     * 通过层名获得指定记录
     * @param name
     */
    public McDbLayerTableRecord(String name) {
        // The name is resolved to an id while the super call's argument is evaluated. A name the
        // native side cannot resolve still produces a record, holding whatever id nativegetId
        // returned.
        super(nativegetId(name));
    }

    /**
     * 获得图层颜色
     * @return
     */
    public int[] getColor() {
        // Returns the native color array unchanged, while setColor takes r, g and b as separate
        // values.
        return getColor(m_lId);
    }

    /**
     * 获得层名
     * @return
     */
    public String getName() {
        return nativegetName(m_lId);
    }

    /**
     * 判断当前层是否冰冻
     * @return
     */
    public boolean isFrozen() {
        return nativeisFrozen(m_lId);
    }

    /**
     * 判断图层是否被锁定
     * @return
     */
    public boolean isLocked() {
        return isLocked(m_lId);
    }

    /**
     * 判断图层是否关闭
     * @return
     */
    public boolean isOff() {
        return nativeisOff(m_lId);
    }

    /**
     * 设置图层颜色
     * @param r
     * @param g
     * @param b
     * @return
     */
    public boolean setColor(int r, int g, int b) {
        return setColor(m_lId, r, g, b);
    }

    /**
     * 是否冰冻
     * @param bToggle
     * @return
     */
    public boolean setFrozen(boolean bToggle) {
        // bToggle is forwarded as the frozen state, so true freezes the layer and false thaws it.
        return nativesetIsFrozen(m_lId, bToggle);
    }

    /**
     * 设置是否锁定图层
     * @param bLocked
     * @return
     */
    public boolean setIsLocked(boolean bLocked) {
        return setIsLocked(m_lId, bLocked);
    }

    /**
     * 设置是否关闭当前图层
     * @param bIsOff
     * @return
     */
    public boolean setIsOff(boolean bIsOff) {
        return nativesetIsOff(m_lId, bIsOff);
    }

    /**
     * 设置层名
     * @param name
     * @return
     */
    public boolean setName(String name) {
        return nativesetName(m_lId, name);
    }


    /**
     * Each native declaration takes the record id first, except nativegetId, which works from a
     * name alone.
     */
    private static native int[] getColor(long lId);
    private static native long nativegetId(String name);
    private static native String nativegetName(long lId);
    private static native boolean nativeisFrozen(long lId);
    private static native boolean isLocked(long lId);
    private static native boolean nativeisOff(long lId);
    private static native boolean setColor(long lId, int r, int g, int b);
    private static native boolean nativesetIsFrozen(long lId, boolean bFrozen);
    private static native boolean setIsLocked(long lId, boolean bLocked );
    private static native boolean nativesetIsOff(long lId, boolean bIsOff );
    private static native boolean nativesetName(long lId, String name );
}
