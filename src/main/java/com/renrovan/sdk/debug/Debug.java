package com.renrovan.sdk.debug;

import android.util.Log;

import com.renrovan.framework.debug.LogUtil;

public class Debug {

    private Debug() {
    }

    /**
     * Static state shared by every caller. Logging stays off until setEnable(true) is called.
     */
    private static IDebugListener debugListener;
    private static boolean isEnable;

    /**
     * LogUtil's sink is set only if none exists, so an earlier sink is kept. The listener is
     * replaced on every call, and passing null stops forwarding.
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

    public static boolean isDebug() {
        return true;
    }

    /**
     * A null message is dropped without logging. A null TAG falls back to "[sdktgs]". The listener
     * receives only the message, without tag or throwable.
     */
    public static void D(String TAG, String meg) {
        if (!isEnable) {
            return;
        }
        if (meg != null) {
            Log.d((TAG != null ? TAG : "[sdktgs]"), meg);
            if (debugListener != null) {
                debugListener.onLog(meg);
            }
        }
    }

    public static void D(String TAG, String meg, Throwable tr) {
        if (!isEnable) {
            return;
        }
        if (meg != null) {
            Log.d((TAG != null ? TAG : "[sdktgs]"), meg, tr);
            if (debugListener != null) {
                debugListener.onLog(meg);
            }
        }
    }

    public static void E(String TAG, String meg) {
        if (!isEnable) {
            return;
        }
        if (meg != null) {
            Log.e((TAG != null ? TAG : "[sdktgs]"), meg);
            if (debugListener != null) {
                debugListener.onLog(meg);
            }
        }
    }

    public static void E(String TAG, String meg, Throwable tr) {
        if (!isEnable) {
            return;
        }
        if (meg != null) {
            Log.e((TAG != null ? TAG : "[sdktgs]"), meg, tr);
            if (debugListener != null) {
                debugListener.onLog(meg);
            }
        }
    }

    public static void I(String TAG, String meg) {
        if (!isEnable) {
            return;
        }
        if (meg != null) {
            Log.i((TAG != null ? TAG : "[sdktgs]"), meg);
            if (debugListener != null) {
                debugListener.onLog(meg);
            }
        }
    }

    public static void W(String TAG, String meg) {
        if (!isEnable) {
            return;
        }
        if (meg != null) {
            Log.w((TAG != null ? TAG : "[sdktgs]"), meg);
            if (debugListener != null) {
                debugListener.onLog(meg);
            }
        }
    }

    public static void D(String meg) {
        D(null, meg);
    }
}
