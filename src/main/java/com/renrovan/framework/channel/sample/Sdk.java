/*
 * Simulates a channel SDK's entry points for the sample channel. init collects the app's package
 * name, version code and version name, plus the manifest launch mode of the calling activity, then
 * records them with the product id and key in the history and reports init success. exit records
 * the call and then either reports exit success at once or, when the static exit-dialog flag is
 * set, shows a confirmation dialog on the main thread first. Because the flag is static,
 * setChannelHasExitDialog affects every Sdk instance the factory creates.
 */
package com.renrovan.framework.channel.sample;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.renrovan.framework.TgsSdk;
import com.renrovan.framework.base.ISdkBase;
import com.renrovan.framework.channel.sample.utils.HistoryUtils;
import com.renrovan.framework.debug.LogType;
import com.renrovan.framework.debug.LogUtil;
import com.renrovan.framework.utils.ConfigUtils;
import com.renrovan.framework.utils.Utils;

public class Sdk implements ISdkBase {

    private static final String LOG_TAG = "tgssdk.sample.sdk";

    /**
     * Defaults to false; only setChannelHasExitDialog changes it.
     */
    private static Boolean isChannelHasExitDialog = false;

    /**
     * Filled by initGameInfo during init and used only to build the init history text.
     */
    private String packageName = "";
    private String versionCode = "";
    private String versionName = "";

    @Override
    public void init(Activity activity) {
        LogUtil.d(LogType.DEBUG, LOG_TAG, "init");

        initGameInfo(activity);

        String productId = ConfigUtils.getInstance().getProductId();
        String productKey = ConfigUtils.getInstance().getProductKey();
        // Stays "standard" when the activity is not listed in the manifest or the package lookup
        // fails.
        String launchMode = "standard";
        try {
            ActivityInfo[] activityInfos = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            if (null != activityInfos) {
                // Entries are compared against the fully qualified class name of the running
                // activity, and the loop does not stop at the first match.
                for (int i = 0; i < activityInfos.length; i++) {
                    if (activityInfos[i].name.equals(activity.getClass().getName())) {
                        // Maps the manifest constant to its manifest attribute name; for example,
                        // LAUNCH_SINGLE_TOP becomes "singleTop". Unknown values fall back to
                        // "standard".
                        switch (activityInfos[i].launchMode) {
                            case ActivityInfo.LAUNCH_MULTIPLE:
                                launchMode = "standard";
                                break;
                            case ActivityInfo.LAUNCH_SINGLE_TOP:
                                launchMode = "singleTop";
                                break;
                            case ActivityInfo.LAUNCH_SINGLE_TASK:
                                launchMode = "singleTask";
                                break;
                            case ActivityInfo.LAUNCH_SINGLE_INSTANCE:
                                launchMode = "singleInstance";
                                break;
                            default:
                                launchMode = "standard";
                                break;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String info = "productId=" + productId
                + "\nproductKey=" + productKey
                + "\nversionCode=" + versionCode
                + "\nversionName=" + versionName
                + "\n主界面launchMode=" + launchMode
                + "\n游戏包名=" + packageName;
        HistoryUtils.put(new HistoryUtils.Record("init", System.currentTimeMillis(), info));
        // Success is reported after the history record in every case, even when the package lookup
        // failed.
        TgsSdk.getInstance().getInitListener().onSuccess();
    }

    private void initGameInfo(Context context) {
        if (null == context) {
            return;
        }
        packageName = context.getPackageName();
        // The version code is stored as text so it can be joined into the init history string.
        versionCode = String.valueOf(Utils.getAppVersionCode(context));
        versionName = Utils.getAppVersionName(context);
    }

    @Override
    public void exit(Activity activity) {
        LogUtil.d(LogType.DEBUG, LOG_TAG, "exit");
        HistoryUtils.put(new HistoryUtils.Record("exit", System.currentTimeMillis(), ""));

        exitChannelSdk(activity);
    }

    /**
     * 返回渠道SDK的版本号
     */
    @Override
    public String getChannelVersion() {
        // Returns a fixed string.
        return "1.0.0";
    }

    /**
     * 是否有自己的退出确认框，若有退出确认框，则返回true
     */
    @Override
    public boolean isChannelHasExitDialog() {
        return isChannelHasExitDialog;
    }

    @Override
    public boolean callExtendApi(Activity activity, int cmd) {
        // A null activity returns false. No command has its own case, so the result is false for
        // any cmd.
        if (activity == null) {
            return false;
        }

        switch (cmd) {
            default:
                return false;
        }
    }

    /**
     * 带退出确认框时在主线程显示模拟的退出框，否则直接通知退出
     */
    public void exitChannelSdk(Activity activity) {
        if (isChannelHasExitDialog) {
            // The dialog is built inside runOnMainThread so that it is shown from the UI thread,
            // as Android requires for dialogs, whichever thread exit is called from.
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setTitle("渠道SDK退出框")
                            .setMessage("模拟渠道SDK的退出界面，您确定要退出游戏吗?")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling only dismisses the dialog. No exit listener
                                    // callback is made, so the framework is not told when an exit
                                    // is declined.
                                    return;
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //退出确定
                                    TgsSdk.getInstance().getExitListener().onSuccess();
                                }
                            })
                            .create()
                            .show();
                }
            });
        } else {
            //没有退出确认框，则直接通知退出
            TgsSdk.getInstance().getExitListener().onSuccess();
        }
    }

    /**
     * 设置是否带有退出确认框
     *
     * @param isHasExitDialog
     */
    public static void setChannelHasExitDialog(boolean isHasExitDialog) {
        // Takes effect on the next exit call; a dialog that is already showing is not affected.
        isChannelHasExitDialog = isHasExitDialog;
    }
}
