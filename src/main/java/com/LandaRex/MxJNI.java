package com.LandaRex;

/**
 * 调用 Java 函数的 JNI 接口。
 */
public class MxJNI {

    private static MxJNI s_jin;	///< JNI 调用类指针。
    /**
     * s_instance also serves as the flag that Init has already run.
     */
    private static MxJNIEvent s_instance = null; ///< 接口回调类指针。

    /**
     * JNI 类初始化函数。
     *
     * @param e 接口回调类指针。
     * @return 无返回值。
     */
    public static void Init(MxJNIEvent e) {
        // Only the first call with a non-null listener registers, and later calls keep that
        // listener. A null e leaves s_instance null, so a later call can still register.
        if(s_instance != null) {
            return;
        }
        s_instance = e;
        s_jin = new MxJNI();
        setJNIEnv(s_jin);
    }

    /**
     * 静态 JNI 接口调用函数。<br>
     * 请勿手动调用，由内部调用。
     *
     * @param eventID 事件 ID。
     * @param eventParams  事件参数。
     * @return 无返回值。
     */
    public static void mxEvent(int eventID,String eventParams) {
        // Events that arrive before Init are dropped, not queued.
        if(s_instance == null) {
            return;
        }
        s_instance.onEvent(eventID,eventParams);
    }

    /**
     * 内部调用。<br>
     * 注册 JNI 调用类。
     *
     * @param jin JNI 调用类指针。
     * @return 无返回值。
     */
    protected native static void setJNIEnv(MxJNI jin);
}
