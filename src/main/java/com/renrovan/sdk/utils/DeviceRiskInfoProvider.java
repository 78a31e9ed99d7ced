/*
 * Gathers device and locale details (time zone, language, carrier codes, SIM state, country,
 * Android ID and advertising ID) and returns them as plain strings or a boolean. Each getter is
 * static and stands alone, so callers can use them in any order. On failure a getter logs through
 * Debug and returns an empty string or false instead of throwing. The only shared state is the
 * cached advertising ID, which getGaid fills the first time it gets a non-empty result.
 */
package com.renrovan.sdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.renrovan.sdk.debug.Debug;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 设备相关的风评基础信息读取工具类（尽量不依赖第三方依赖，仅读取本机系统能力）。
 * 注意：
 * - GAID 需要 Google Play 服务 (com.google.android.gms)，如未集成，将在运行时安全降级为空字符串。
 * - 所有方法均做空安全与异常捕获，调用方不会因为权限或系统差异导致崩溃。
 */
public class DeviceRiskInfoProvider {

    private static final String TAG = "sdktgs.RiskInfo";

    /**
     * Holds the first non-empty advertising ID from getGaid and stays null until then. Failed
     * lookups are never stored, so each later call tries again.
     */
    private static String cachedGaid;

    /**
     * 获取时区 ID，例如 "Asia/Shanghai"。
     */
    public static String getTimeZoneId(Context context) {
        try {
            // The context argument is unused; the value comes from the process's default time
            // zone.
            TimeZone timeZone = TimeZone.getDefault();
            return timeZone.getID();
        } catch (Exception e) {
            Debug.E(TAG, "Failed to get timezone id: " + e.getMessage());
            return "";
        }
    }

    /**
     * 获取 SIM 网络运营商（不一定等于 SIM 卡本身运营商，但足以作为基础信息）。
     * 示例返回："310260"。
     */
    public static String getNetworkOperator(Context context) {
        if (context == null) return "";
        try {
            // A null context has already returned above. A missing service, or one that is not a
            // TelephonyManager, falls through to the empty string at the end.
            Object service = context.getSystemService(Context.TELEPHONY_SERVICE);
            if (service instanceof TelephonyManager) {
                TelephonyManager manager = (TelephonyManager) service;
                String operator = manager.getNetworkOperator();
                return operator != null ? operator : "";
            }
        } catch (Exception e) {
            Debug.E(TAG, "Failed to get network operator: " + e.getMessage());
        }
        return "";
    }

    /**
     * 获取 SIM 卡运营商。
     */
    public static String getSimOperator(Context context) {
        if (context == null) return "";
        try {
            Object service = context.getSystemService(Context.TELEPHONY_SERVICE);
            if (service instanceof TelephonyManager) {
                TelephonyManager manager = (TelephonyManager) service;
                String operator = manager.getSimOperator();
                return operator != null ? operator : "";
            }
        } catch (Exception e) {
            Debug.E(TAG, "Failed to get sim operator: " + e.getMessage());
        }
        return "";
    }

    /**
     * 是否存在已就绪的 SIM 卡（SIM_STATE_READY == 5）。
     */
    public static boolean isSimReady(Context context) {
        if (context == null) return false;
        try {
            Object service = context.getSystemService(Context.TELEPHONY_SERVICE);
            if (service instanceof TelephonyManager) {
                TelephonyManager manager = (TelephonyManager) service;
                // Only the ready state gives true. Any other state, a missing service or a caught
                // exception gives false.
                return manager.getSimState() == TelephonyManager.SIM_STATE_READY;
            }
        } catch (Exception e) {
            Debug.E(TAG, "Failed to get sim state: " + e.getMessage());
        }
        return false;
    }

    /**
     * 获取系统首选语言的语言码（如 "en"、"zh"）。
     */
    public static String getPrimaryLanguageCode(Context context) {
        try {
            // The context argument is unused; the language comes from the process's default
            // locale.
            Locale locale = Locale.getDefault();
            String lang = locale.getLanguage();
            return lang != null ? lang : "";
        } catch (Exception e) {
            Debug.E(TAG, "Failed to get primary language: " + e.getMessage());
            return "";
        }
    }

    /**
     * 获取国家/地区代码（优先 SIM，再尝试网络运营商，再回退到系统 Locale）。
     * 示例："US"、"CN"。
     */
    public static String getCountryCode(Context context) {
        if (context == null) return "";
        try {
            Object service = context.getSystemService(Context.TELEPHONY_SERVICE);
            if (service instanceof TelephonyManager) {
                TelephonyManager manager = (TelephonyManager) service;
                // For example, a SIM reporting "us" returns "US". A null or empty SIM value moves
                // on to the network ISO, and only when both are empty does control reach the
                // locale fallback.
                String simCountry = manager.getSimCountryIso();
                if (simCountry != null && !simCountry.isEmpty()) {
                    return simCountry.toUpperCase(Locale.ROOT);
                }
                String netCountry = manager.getNetworkCountryIso();
                if (netCountry != null && !netCountry.isEmpty()) {
                    return netCountry.toUpperCase(Locale.ROOT);
                }
            }
        } catch (Exception e) {
            Debug.E(TAG, "Failed to get country code: " + e.getMessage());
        }
        try {
            // Reached on empty telephony values, a missing service or a caught exception. This
            // value is not uppercased here, and it may be empty when the default locale has no
            // region.
            return Locale.getDefault().getCountry();
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * 获取 Android ID（ANDROID_ID）。
     * 注意：这是 Settings.Secure 下的 64 位十六进制字符串。
     */
    public static String getAndroidId(Context context) {
        if (context == null) return "";
        try {
            String androidId = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID
            );
            return androidId != null ? androidId : "";
        } catch (Exception e) {
            Debug.E(TAG, "Failed to get Android ID: " + e.getMessage());
            return "";
        }
    }


    /**
     * 获取 Google Advertising ID（GAID）。
     * 需 Google Play 服务。该调用会阻塞，建议在非主线程调用。
     * 如未集成 GMS 或失败，返回空字符串。
     */
    public static String getGaid(Context context) {
        // 使用缓存减少系统调用
        if (cachedGaid != null && !cachedGaid.isEmpty()) {
            // The cache is checked before the null-context test, so once an ID is cached even a
            // null context still gets it back.
            return cachedGaid;
        }
        if (context == null) return "";
        
        // 先确认 GMS 广告 ID 类存在
        try {
            // Throws ClassNotFoundException when the advertising ID client class cannot be loaded.
            // The catch below handles it and the method returns the empty string.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            // A blocking call. A null result, a null ID or an empty ID is treated like a failure
            // and is not cached.
            AdvertisingIdClient.Info remote = AdvertisingIdClient.getAdvertisingIdInfo(context);
            String gid = remote != null ? remote.getId() : null;
            if (gid != null && !gid.isEmpty()) {
                cachedGaid = gid;
                return cachedGaid;
            }
        } catch (Exception e) {
            // 调用失败可能是因为：
            // 1. 未集成 GMS 依赖
            // 2. GMS 不可用（设备不支持）
            // 3. 权限问题
            Debug.D(TAG, "Failed to get GAID: " + e.getMessage());
        }
        // Reached on failure or an empty ID. Because nothing is cached, the next call repeats the
        // remote lookup.
        return "";
    }
}
