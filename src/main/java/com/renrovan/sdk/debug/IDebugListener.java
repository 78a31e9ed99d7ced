package com.renrovan.sdk.debug;

/**
 * Receives each message that Debug logs while it is enabled.
 */
public interface IDebugListener {
    void onLog(String message);
}
