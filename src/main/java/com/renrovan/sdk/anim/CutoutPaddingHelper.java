/*
 * Pads the activity's content frame so its content stays clear of a display cutout or, failing
 * that, the status bar. From API 28 the padding is the cutout's safe insets, read from the decor
 * view's root WindowInsets. Older releases pick a reflection probe by the lowercased manufacturer
 * string, and a detected notch becomes padding on the single edge given by the display rotation.
 * When no cutout is found, the probe throws or no manufacturer matches, only a top padding equal
 * to the status bar height is set. setPadding replaces earlier padding, so repeated calls do not
 * add up.
 */
package com.renrovan.sdk.anim;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.renrovan.sdk.debug.Debug;

import java.util.Locale;

/**
 * 刘海屏工具类
 * 功能：适配 Android 官方 API 和国内厂商 API，处理刘海屏及挖孔屏的显示问题。
 */
public class CutoutPaddingHelper {

    /**
     * 根据设备和系统版本应用刘海屏 Padding
     */
    public static void applyCutoutPadding(Activity activity) {
        // Build.VERSION_CODES.P is API 28, the level that added DisplayCutout and its safe insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            applyCutoutPaddingAPI28(activity);
        } else {
            applyCutoutPaddingLegacy(activity);
        }
    }

    /**
     * Android 9.0及以上的现代方案
     */
    private static void applyCutoutPaddingAPI28(Activity activity) {
        // 获取根视图的 WindowInsets
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // getRootWindowInsets is null while the decor view is not attached, so a call made before
        // the window is attached falls back to status bar padding.
        if (insets != null) {
            // 使用getDisplayCutout获取刘海屏信息
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null) {
                int left = cutout.getSafeInsetLeft();
                int top = cutout.getSafeInsetTop();
                int right = cutout.getSafeInsetRight();
                int bottom = cutout.getSafeInsetBottom();

                // All four safe insets are applied together, so a cutout in landscape pads left or
                // right while top may stay 0.
                FrameLayout contentView = activity.findViewById(android.R.id.content);
                contentView.setPadding(left, top, right, bottom);
                logCutoutInfo(activity, left, top, right, bottom);
            } else {
                // 没有刘海屏，应用状态栏Padding
                applyStatusBarPadding(activity);
            }
        } else {
            // 无法获取Insets，应用状态栏Padding
            applyStatusBarPadding(activity);
        }
    }

    /**
     * Android 9.0以下的兼容方案，包括厂商适配
     */
    private static void applyCutoutPaddingLegacy(Activity activity) {
        // The rotation, a Surface.ROTATION_* value, later decides which single edge
        // calculateCutoutPadding pads.
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int orientation = activity.getResources().getConfiguration().orientation;

        // 厂商API适配
        CutoutInfo info = getCutoutInfoForDevice(activity, orientation, rotation);
        if (info != null) {
            FrameLayout contentView = activity.findViewById(android.R.id.content);
            contentView.setPadding(info.left, info.top, info.right, info.bottom);
            logCutoutInfo(activity, info.left, info.top, info.right, info.bottom);
        } else {
            // 没有刘海屏，应用状态栏高度作为top padding
            applyStatusBarPadding(activity);
        }
    }

    /**
     * 根据设备厂商获取刘海屏信息
     */
    private static CutoutInfo getCutoutInfoForDevice(Activity activity,
            int orientation,
            int rotation) {
        // Locale.ROOT keeps the lowercasing independent of the device language. The first
        // substring match wins, in the order tested below.
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);

        if (manufacturer.contains("huawei")) {
            return getHuaweiCutoutInfo(activity, orientation, rotation);
        } else if (manufacturer.contains("xiaomi")) {
            return getXiaomiCutoutInfo(activity, orientation, rotation);
        } else if (manufacturer.contains("oppo")) {
            return getOppoCutoutInfo(activity, orientation, rotation);
        } else if (manufacturer.contains("vivo")) {
            return getVivoCutoutInfo(activity, orientation, rotation);
        } else if (manufacturer.contains("oneplus")) {
            return getOnePlusCutoutInfo(activity, orientation, rotation);
        }

        return null; // 不是特定厂商设备
    }

    /**
     * 华为刘海屏适配
     */
    private static CutoutInfo getHuaweiCutoutInfo(Activity activity,
            int orientation,
            int rotation) {
        // Loaded through the activity's class loader. Any failure, from a missing class or method
        // to a wrong return type in the casts, is caught, printed and turned into null.
        try {
            Class<?> hwNotchSizeUtil = activity.getClassLoader()
                    .loadClass("com.huawei.android.util.HwNotchSizeUtil");
            boolean hasNotch = (boolean) hwNotchSizeUtil.getMethod("hasNotchInScreen")
                    .invoke(hwNotchSizeUtil);
            if (hasNotch) {
                int[] sizes = (int[]) hwNotchSizeUtil.getMethod("getNotchSize")
                        .invoke(hwNotchSizeUtil);
                // At least two entries are required; sizes[1] is passed on as the notch height
                // that sets the padding size.
                if (sizes != null && sizes.length >= 2) {
                    return calculateCutoutPadding(activity, sizes[0], sizes[1], rotation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 小米刘海屏适配
     */
    private static CutoutInfo getXiaomiCutoutInfo(Activity activity,
            int orientation,
            int rotation) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            // Reads an integer system property through the hidden SystemProperties class,
            // defaulting to 0 when the property is unset; only the value 1 counts as a notch.
            int notchFlag = (int) systemProperties.getMethod("getInt", String.class, int.class)
                    .invoke(null, "ro.miui.notch", 0);
            if (notchFlag == 1) {
                // No notch size is available here, so the status bar height stands in as the notch
                // height and the padding equals the status bar height on the rotated edge.
                int statusBarHeight = getStatusBarHeightFromResource(activity);
                return calculateCutoutPadding(activity, 0, statusBarHeight, rotation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * OPPO刘海屏适配
     */
    private static CutoutInfo getOppoCutoutInfo(Activity activity, int orientation, int rotation) {
        try {
            Class<?> oppoHeteromorphismManager = Class
                    .forName("com.oppo.feature.screen.heteromorphism.OppoHeteromorphismManager");
            // hasFeature is invoked with a null receiver, as a static method; a false result or
            // any reflection failure gives null.
            boolean hasFeature = (boolean) oppoHeteromorphismManager
                    .getMethod("hasFeature", int.class)
                    .invoke(null, 1);
            if (hasFeature) {
                int statusBarHeight = getStatusBarHeightFromResource(activity);
                return calculateCutoutPadding(activity, 0, statusBarHeight, rotation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * vivo刘海屏适配
     */
    private static CutoutInfo getVivoCutoutInfo(Activity activity, int orientation, int rotation) {
        try {
            Class<?> ftFeature = activity.getClassLoader().loadClass("android.util.FtFeature");
            // The class comes from the activity's class loader; a false result, or the class
            // missing on this device, leads to null.
            boolean hasNotch = (boolean) ftFeature.getMethod("isFeatureSupport", int.class)
                    .invoke(ftFeature, 0x00000020);
            if (hasNotch) {
                int statusBarHeight = getStatusBarHeightFromResource(activity);
                return calculateCutoutPadding(activity, 0, statusBarHeight, rotation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 一加刘海屏适配
     */
    private static CutoutInfo getOnePlusCutoutInfo(Activity activity, int orientation, int rotation) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            // Same property probe as the earlier SystemProperties branch with another key; again
            // only 1 counts as a notch.
            int notchFlag = (int) systemProperties.getMethod("getInt", String.class, int.class)
                    .invoke(null, "ro.oneplus.screen.heteromorphism", 0);
            if (notchFlag == 1) {
                int statusBarHeight = getStatusBarHeightFromResource(activity);
                return calculateCutoutPadding(activity, 0, statusBarHeight, rotation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 计算刘海屏Padding
     */
    private static CutoutInfo calculateCutoutPadding(Activity activity,
            int notchWidth,
            int notchHeight,
            int rotation) {
        // Exactly one edge is padded, with the larger of notch height and status bar height. For
        // example, a notch height of 80 and a status bar of 63 at ROTATION_90 give left 80 and 0
        // elsewhere.
        int top = 0, left = 0, right = 0, bottom = 0;
        int statusBarHeight = getStatusBarHeightFromResource(activity);
        switch (rotation) {
            case Surface.ROTATION_0:
                // 竖屏正向：刘海在顶部
                top = Math.max(notchHeight, statusBarHeight);
                break;
            case Surface.ROTATION_90:
                // 横屏：刘海在左侧
                left = Math.max(notchHeight, statusBarHeight);
                break;
            case Surface.ROTATION_180:
                // 竖屏反向：刘海在底部
                bottom = Math.max(notchHeight, statusBarHeight);
                break;
            case Surface.ROTATION_270:
                // 横屏：刘海在右侧
                right = Math.max(notchHeight, statusBarHeight);
                break;
            default:
                // 未知方向按顶部处理
                top = Math.max(notchHeight, statusBarHeight);
                break;
        }
        return new CutoutInfo(left, top, right, bottom);
    }

    /**
     * 应用状态栏Padding（无刘海屏时）
     */
    private static void applyStatusBarPadding(Activity activity) {
        // Only top is padded; left, right and bottom are reset to 0, which also clears any cutout
        // padding applied earlier.
        int statusBarHeight = getStatusBarHeightFromResource(activity);
        FrameLayout contentView = activity.findViewById(android.R.id.content);
        contentView.setPadding(0, statusBarHeight, 0, 0);
    }

    /**
     * 通过资源获取状态栏高度
     */
    private static int getStatusBarHeightFromResource(Context context) {
        // getIdentifier returns 0 when the platform has no such dimen, and then 24dp is used
        // instead.
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return dpToPx(context, 24); // 默认24dp
    }

    /**
     * dp转px
     */
    private static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the truncating cast rounds positive values to the nearest pixel: 24dp
        // at density 2.625 is 63.0, plus 0.5 gives 63.5, cast to 63.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 日志输出
     */
    private static void logCutoutInfo(Activity activity, int left, int top, int right, int bottom) {
        // Reads the rotation itself rather than taking it from the caller, so the API 28 path,
        // which never queries rotation, can share this method.
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        Debug.D("CutoutPadding",
                String.format("Rotation: %s, Padding - Left: %d, Top: %d, Right: %d, Bottom: %d",
                        getRotationName(rotation), left, top, right, bottom));
    }

    private static String getRotationName(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
                return "PORTRAIT";
            case Surface.ROTATION_90:
                return "LANDSCAPE_LEFT";
            case Surface.ROTATION_180:
                return "PORTRAIT_REVERSE";
            case Surface.ROTATION_270:
                return "LANDSCAPE_RIGHT";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * 刘海屏信息内部类
     */
    static class CutoutInfo {

        /**
         * Padding in pixels per edge, passed to setPadding in left, top, right, bottom order.
         */
        int left, top, right, bottom;

        CutoutInfo(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
