/*
 * Static helpers for the host app. They read the installed package's version code and name, run
 * work on the Android main thread, show a notice dialog that cannot be cancelled and can end the
 * process, and store or read flags and a JSON blob through SpUtils under the private key
 * constants. showForbiddenDialog goes through runOnMainThread, so it may be called from any
 * thread. Each getter returns what the matching key holds, or the default it passes to SpUtils
 * when nothing was saved.
 */
package com.renrovan.framework.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.renrovan.framework.error.ErrorUtils;
import com.renrovan.framework.listener.IFinish;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * 是否激活
     */
    private static final String IS_ACTIVATED_KEY = "iatvd";
    /**
     * 是否同意隐私协议
     */
    private static final String IS_AGREE_PROTOCOL_KEY = "iagrp_";
    /**
     * 协议对应的版本号
     */
    private static final String PROTOCOL_VERSION_KEY = "pvsk_";
    /**
     * 需要展示的协议内容
     */
    private static final String AGREEMENT_MSG_JSON_KEY = "agrmjk_";

    private Utils() {
    }

    /**
     * Bound to the main looper when the class loads, so a runnable posted through it always runs
     * on the UI thread, whichever thread posts it.
     */
    private static Handler sMainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Looks up this app's own package; the result stays 0 when the lookup throws
     * NameNotFoundException.
     */
    public static int getAppVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return code;
    }

    /**
     * The result stays an empty string when the package lookup throws.
     */
    public static String getAppVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return versionName;
    }

    private static boolean isRunOnMainThread() {
        // True only when the calling thread is the thread the main looper runs on.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static void runOnMainThread(Runnable runnable) {
        try {
            // There are three routes, tried in order. The first runs the task inline and finishes
            // before this method returns. The second uses the init activity's runOnUiThread, and
            // the third posts to sMainThreadHandler. Exceptions from an inline run are caught here
            // and not rethrown. A queued task runs later, outside this try.
            if (isRunOnMainThread()) {
                runnable.run();
            } else if (MiddleUtils.getInstance().getInitActivity() != null) {
                MiddleUtils.getInstance().getInitActivity().runOnUiThread(runnable);
            } else if (sMainThreadHandler != null) {
                sMainThreadHandler.post(runnable);
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public static void showForbiddenDialog(final Activity activity, final String tip, final Boolean isForceKill) {
        try {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Built inside the runnable because AlertDialog must be created and shown on
                    // the UI thread.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("提示");
                    builder.setMessage(tip);
                    // Back presses and outside touches cannot close it, so the button is the only
                    // way out.
                    builder.setCancelable(false);
                    builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When isForceKill is false the button only closes the dialog, because
                            // AlertDialog buttons dismiss it by default.
                            if (isForceKill) {
                                activity.finish();
                                // Runs after finish() and stops the whole process, not just this
                                // activity.
                                System.exit(0);
                            }
                        }
                    });
                    builder.show();
                }
            });
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * 设置激活
     */
    public static void setIsActivated(Context context, Boolean isActivated) {
        SpUtils.saveSpData(context, IS_ACTIVATED_KEY, isActivated);
    }

    /**
     * 设置已经同意隐私协议
     */
    public static void setIsAgreeProtocol(Context context, Boolean isAgree) {
        SpUtils.saveSpData(context, IS_AGREE_PROTOCOL_KEY, isAgree);
    }

    /**
     * 是否已同意过隐私协议
     */
    public static boolean getIsAgreeProtocol(Context context) {
        // Returns false when nothing has been saved under the key.
        return (boolean) SpUtils.getSpData(context, IS_AGREE_PROTOCOL_KEY, false);
    }

    /**
     * 设置已经同意隐私协议的版本号
     */
    public static void setProtocolVersion(Context context, String protocolVersion) {
        SpUtils.saveSpData(context, PROTOCOL_VERSION_KEY, protocolVersion);
    }

    /**
     * 获取保存的协议内容，不存在或解析失败时返回null
     */
    public static JSONObject getAgreementMsgJson(Context context) {
        // A missing value comes back as the empty-string default, which new JSONObject rejects
        // with JSONException, so the absent case ends in the catch below.
        String agreementMsgJson = (String) SpUtils.getSpData(context, AGREEMENT_MSG_JSON_KEY, "");
        try {
            return new JSONObject(agreementMsgJson);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 通知完成
     */
    public static <T> void notifyFinish(int code, String message, T t, IFinish<T> cb) {
        // Calls the callback on the caller's thread; a null cb makes this a no-op.
        if (cb != null) {
            cb.onFinish(code, message, t);
        }
    }
}
