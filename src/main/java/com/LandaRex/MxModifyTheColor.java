/*
 * Wraps a native object: the constructor creates its handle, Do and Restore pass that handle to
 * native calls, and the handle is released when the wrapper is finalized.
 */
package com.LandaRex;

public class MxModifyTheColor {
    public long m_ptr = 0;
    public MxModifyTheColor()
    {
        m_ptr = nativecreatObject();
    }

    public long Do(int rgb,int rgb1,int dFuzz)
    {
        return nativeDo(m_ptr,rgb,rgb1,dFuzz);
    }

    public boolean Restore()
    {
        return nativeRestore(m_ptr);
    }

    /**
     * The handle is passed to the native delete when the garbage collector finalizes this wrapper.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        nativecreatDelete(m_ptr);
    }

    private static native long nativeDo(long this_ptr,int rgb,int rgb1,int dFuzz);
    private static native boolean nativeRestore(long this_ptr);
    private static native long nativecreatObject();
    private static native void nativecreatDelete(long this_ptr);
}
