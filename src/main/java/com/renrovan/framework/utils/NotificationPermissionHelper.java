/*
 * Decides once per install whether to ask for notification access after push initialisation,
 * keeping its progress in a private preferences file so later launches skip the work. On API 33
 * and above it fires the system permission request and marks the flow complete straight away, and
 * onRequestPermissionsResult marks it again for the matching request code. Below 33 it shows a
 * dialog whose every user response records that the prompt was shown. Opening settings goes
 * through safedk_Activity_startActivity and falls back to the app details screen when the
 * notification settings screen cannot be started.
 */
package com.renrovan.framework.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.safedk.android.utils.Logger;

/**
 * Android 13 (API 33) 及以上请求通知权限；低于 33 时未开启通知则提示跳转系统通知设置。
 */
public final class NotificationPermissionHelper {

    private static final String PREFS_NAME = "tgs_push_notification";
    private static final String KEY_FLOW_COMPLETED = "notification_permission_flow_completed";
    private static final String KEY_LEGACY_SETTINGS_PROMPT_SHOWN = "legacy_notification_settings_prompt_shown";

    /**
     * Must match the code passed back to onRequestPermissionsResult; any other code leaves the
     * stored flag untouched.
     */
    private static final int REQUEST_POST_NOTIFICATIONS = 48497;

    private NotificationPermissionHelper() {
    }

    /**
     * - API 33+：未授权则系统对话框一次，拒绝亦视为本地流程完成，避免反复打扰。
     * - 低于 33：未开启通知时弹窗提示，可跳转应用内通知设置。
     */
    public static void afterPushSdkInit(final Activity activity) {
        if (activity == null) {
            return;
        }
        final Context appContext = activity.getApplicationContext();
        final SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= 33) {
            // Once set, this flag stops any further check or request on API 33 and above, even if
            // the user later revokes the permission.
            if (prefs.getBoolean(KEY_FLOW_COMPLETED, false)) {
                return;
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                prefs.edit().putBoolean(KEY_FLOW_COMPLETED, true).apply();
                return;
            }
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_POST_NOTIFICATIONS
            );
            // The flag is written right after the request is fired rather than on the result, so a
            // process that dies before the callback still counts the flow as done.
            prefs.edit().putBoolean(KEY_FLOW_COMPLETED, true).apply();
            return;
        }
        // On older versions nothing is stored when notifications are already enabled, so the
        // dialog can still appear on a later launch if the user turns them off.
        if (NotificationManagerCompat.from(appContext).areNotificationsEnabled()) {
            return;
        }
        if (prefs.getBoolean(KEY_LEGACY_SETTINGS_PROMPT_SHOWN, false)) {
            return;
        }
        // The dialog is built on the UI thread, and a finishing activity is skipped without
        // marking the prompt shown, so it is tried again next time.
        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) {
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle("开启通知")
                    .setMessage("当前未开启通知权限，将无法收到推送消息。请到设置中开启「通知」。")
                    .setPositiveButton("去设置", (d, w) -> {
                        // Confirm, the cancel button and a back or outside-tap cancel each write
                        // the shown flag, so any user response stops later prompts.
                        markLegacyPromptShown(prefs);
                        openAppNotificationSettings(activity);
                    })
                    .setNegativeButton("取消", (d, w) -> markLegacyPromptShown(prefs))
                    .setOnCancelListener(d -> markLegacyPromptShown(prefs))
                    .show();
        });
    }

    private static void markLegacyPromptShown(SharedPreferences prefs) {
        prefs.edit().putBoolean(KEY_LEGACY_SETTINGS_PROMPT_SHOWN, true).apply();
    }

    private static void openAppNotificationSettings(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        // If the notification settings screen cannot be opened, the app details screen for this
        // package is tried; a failure there is ignored.
        try {
            safedk_Activity_startActivity(activity, intent);
        } catch (Exception e) {
            try {
                Intent fallback = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                fallback.setData(Uri.fromParts("package", activity.getPackageName(), null));
                safedk_Activity_startActivity(activity, fallback);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 系统权限回调：无论允许/拒绝，都标记流程已完成，避免下次进游戏再请求。
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode) {
        if (activity != null && requestCode == REQUEST_POST_NOTIFICATIONS) {
            SharedPreferences prefs = activity.getApplicationContext()
                    .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            prefs.edit().putBoolean(KEY_FLOW_COMPLETED, true).apply();
        }
    }
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        // Logs the call through the imported Logger, then returns without starting anything for a
        // null intent; the activity must be non-null, as it is not checked here.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
