/*
 * Stand-in for the instrumentation logger that the SDK's build tooling injects; no registry serves
 * it. It only writes the line to the Android log.
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
