/*
 * Holds a pointer to a native drawing database and hands out wrappers for its block, layer and
 * text style tables. Each wrapper is built from a pointer the native side returns for m_ptr.
 * Passing 0 to the constructor creates a new native database, which this object owns and frees
 * when finalized. A non-zero pointer is borrowed and is never freed here.
 */
package com.LandaRex;

public class McDbDatabase {
    public long m_ptr;          // LandaRexDatabase 指针
    /**
     * True only when this object created the native database itself.
     */
    private boolean m_isDelete; // 是否需要清理数据

    public McDbDatabase(long ptr) {
        m_isDelete = false;
        if (ptr == 0) {
            m_ptr = nativecreatObject();
            m_isDelete = true;
        }else {
            m_ptr = ptr;
        }
    }

    /**
     * The native database is deleted only when this wrapper created it, so a borrowed pointer is
     * left intact.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (m_isDelete) {
            nativecreatDelete(m_ptr);
        }
    }

    /**
     * 获得块表
     * @return
     */
    public McDbBlockTable getBlockTable() {
        long ptr = ngetBlockTable(m_ptr);
        return new McDbBlockTable(ptr);
    }

    /**
     * 获得层表
     * @return
     */
    public McDbLayerTable getLayerTable() {
        long ptr = ngetLayerTable(m_ptr);
        return new McDbLayerTable(ptr);
    }

    /**
     * 获得文本样式表
     * @return
     */
    public McDbTextStyleTable getTextstyle() {
        long ptr = ngetTextstyle(m_ptr);
        return new McDbTextStyleTable(ptr);
    }



    /* native methods */
    private static native long nativecreatObject();
    private static native void nativecreatDelete(long ptr);
    
    private static native long ngetBlockTable(long ptr);
    private static native long  ngetLayerTable(long ptr);
    private static native long  ngetTextstyle(long ptr);
}
