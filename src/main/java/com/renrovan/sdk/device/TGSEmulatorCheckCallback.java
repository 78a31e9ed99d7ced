package com.renrovan.sdk.device;

/**
 * The check outcome is delivered as an int result code rather than a boolean.
 */
public interface TGSEmulatorCheckCallback {
    /**
     * Result code
     * @param resultCode
     */
    void onCheckResult(int resultCode);
}
