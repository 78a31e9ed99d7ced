/*
 * A thread with no Looper gets null here, so it never counts as the UI thread.
 */
package com.renrovan.sdk.utils;

import android.os.Looper;

public class Utils {

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
