/*
 * Turns any Throwable into one trace string that includes its causes, and logs it at error level
 * under sdkTgs.err.
 */
package com.renrovan.framework.error;

import android.util.Log;

import com.renrovan.framework.debug.LogType;
import com.renrovan.framework.debug.LogUtil;

public class ErrorUtils {

    private static final String TAG = "sdkTgs.err";

    /**
     * Logs the exception with its stack trace; never throws.
     */
    public static void printExceptionInfo(Throwable ex) {
        try {
            // Log.getStackTraceString returns an empty string if any cause is an
            // UnknownHostException.
            LogUtil.d(LogType.ERROR, TAG, Log.getStackTraceString(ex));
        } catch (Exception ignored) {
        }
    }
}
