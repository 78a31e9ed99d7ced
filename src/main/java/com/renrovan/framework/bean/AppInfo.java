/*
 * Immutable record of one app's display name, package name and APK size, each set once by the
 * constructor with no checks.
 */
package com.renrovan.framework.bean;

/**
 * An installed app, as DeviceInfoUtils lists it.
 */
public class AppInfo {
    private final String appName;
    private final String packageName;
    /**
     * Holds the size as the caller passes it; no unit is applied here.
     */
    private final long apkSize;

    public AppInfo(String appName, String packageName, long apkSize) {
        this.appName = appName;
        this.packageName = packageName;
        this.apkSize = apkSize;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getApkSize() {
        return apkSize;
    }
}
