/*
 * Gates SDK logging behind a global switch and forwards each logged message both to Android's Log
 * and to an optional listener. All level methods share the static state set by setEnable and
 * setDebugListener, and nothing is logged until setEnable(true) is called. Setting a listener also
 * installs a DebugImp into the framework's LogUtil, so framework log calls come back through these
 * same methods.
 */
package com.renrovan.sdk.debug;

import android.util.Log;

import com.renrovan.framework.debug.LogUtil;

public class Debug {

    private Debug() {
    }

    /**
     * Receives only the message text of each entry; while null, entries go to Log alone.
     */
    private static IDebugListener debugListener;
    private static boolean isEnable;

    /**
     * LogUtil.debug is filled only when empty, so a bridge installed earlier is kept and repeated
     * calls do not replace it.
     */
    public static void setDebugListener(IDebugListener debugListener) {
        Debug.debugListener = debugListener;
        if (LogUtil.debug == null) {
            LogUtil.debug = new DebugImp();
        }
    }

    public static void setEnable(boolean enable) {
        Debug.isEnable = enable;
    }

    /**
     * Answers true regardless of setEnable, so it does not reflect whether logging is on.
     */
    public static boolean isDebug() {
        return true;
    }

    /**
     * A null message is dropped without logging. A null tag falls back to "[sdktgs]". The listener
     * receives only the message, without tag or throwable.
     */
    public static void D(String tag, String message) {
        if (!isEnable) {
            return;
        }
        if (message != null) {
            Log.d((tag != null ? tag : "[sdktgs]"), message);
            if (debugListener != null) {
                debugListener.onLog(message);
            }
        }
    }

    public static void D(String tag, String message, Throwable tr) {
        if (!isEnable) {
            return;
        }
        if (message != null) {
            Log.d((tag != null ? tag : "[sdktgs]"), message, tr);
            if (debugListener != null) {
                debugListener.onLog(message);
            }
        }
    }

    public static void E(String tag, String message) {
        if (!isEnable) {
            return;
        }
        if (message != null) {
            Log.e((tag != null ? tag : "[sdktgs]"), message);
            if (debugListener != null) {
                debugListener.onLog(message);
            }
        }
    }

    public static void E(String tag, String message, Throwable tr) {
        if (!isEnable) {
            return;
        }
        if (message != null) {
            Log.e((tag != null ? tag : "[sdktgs]"), message, tr);
            if (debugListener != null) {
                debugListener.onLog(message);
            }
        }
    }

    public static void I(String tag, String message) {
        if (!isEnable) {
            return;
        }
        if (message != null) {
            Log.i((tag != null ? tag : "[sdktgs]"), message);
            if (debugListener != null) {
                debugListener.onLog(message);
            }
        }
    }

    public static void W(String tag, String message) {
        if (!isEnable) {
            return;
        }
        if (message != null) {
            Log.w((tag != null ? tag : "[sdktgs]"), message);
            if (debugListener != null) {
                debugListener.onLog(message);
            }
        }
    }

    /**
     * Passes a null tag, so the entry is written under the default "[sdktgs]" tag.
     */
    public static void D(String message) {
        D(null, message);
    }
}
