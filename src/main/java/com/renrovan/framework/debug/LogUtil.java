/*
 * Routes log calls to the static IDebug sink, dropping them while none is set.
 */
package com.renrovan.framework.debug;

public class LogUtil {

    public static IDebug debug;

    public static void d(LogType type, String tag, String msg) {
        if(LogUtil.debug != null) LogUtil.debug.d(type, tag, msg);
    }
}
