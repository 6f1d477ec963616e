// Stand-in for xUtils3 (org.xutils.common.util.LogUtil), written from the project's calls: LogUtil.d(String).
package org.xutils.common.util;

import android.util.Log;

import org.xutils.x;

public class LogUtil {

    private LogUtil() {
    }

    /** Logs at debug level when x.Ext.setDebug(true) was called; the tag names the calling class, method and line. */
    public static void d(String content) {
        if (!x.isDebug()) {
            return;
        }
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        String tag = className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName()
                + "(L:" + caller.getLineNumber() + ")";
        Log.d(tag, content);
    }
}
