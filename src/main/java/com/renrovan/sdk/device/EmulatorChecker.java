/*
 * Returns true as soon as any one build property matches an emulator pattern.
 */
package com.renrovan.sdk.device;

import android.os.Build;

/**
 * Tells an emulator from a device by the build properties the system reports.
 */
public class EmulatorChecker {

    public static boolean isEmulator() {
        // The checks are case-sensitive: FINGERPRINT is searched for lowercase emulator and MODEL
        // for capitalized Emulator. The generic brand rule also needs DEVICE to start with
        // generic.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk")
                || Build.PRODUCT.contains("emulator")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}
