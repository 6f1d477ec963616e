package com.LandaRex;

// 监听Draw类回调函数
public class MxJNIEvent {
    /**
     * 监听 LandaRex 类的事件。<br>
     * 请在继承类中重载实现
     *
     * @param code 事件号。
     * @param eventParams 事件参数。
     * @return 无返回值。
     */
    public void onEvent(int code, String eventParams) {
    }
}
