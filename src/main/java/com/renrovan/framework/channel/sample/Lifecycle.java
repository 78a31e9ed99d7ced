/*
 * Receives application and host-activity lifecycle callbacks for the sample channel and only
 * traces them. Each activity callback appends its own name to HistoryUtils' lifecycle history, and
 * most also write a debug log under one tag. The activity, intents, request codes and results
 * passed in are ignored, so the history records only the order in which the callbacks arrived.
 */
package com.renrovan.framework.channel.sample;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.renrovan.framework.base.ILifecycleBase;
import com.renrovan.framework.channel.sample.utils.HistoryUtils;
import com.renrovan.framework.debug.LogType;
import com.renrovan.framework.debug.LogUtil;

public class Lifecycle implements ILifecycleBase {

    private static final String LOG_TAG = "tgssdk.sample.life";

    @Override
    public void onApplicationInit(Context context) {
        // Application init is only logged; unlike the activity callbacks below, it is not added to
        // the lifecycle history.
        LogUtil.d(LogType.DEBUG, LOG_TAG, "onApplicationInit");
    }

    /**
     * Activity onCreate
     *
     * @param activity
     */
    @Override
    public void onCreate(Activity activity) {
        LogUtil.d(LogType.DEBUG, LOG_TAG, "onCreate");
        // Each callback logs first and then records, so the history holds one entry per call, in
        // arrival order.
        HistoryUtils.putToLifeCycleHistory("onCreate");
    }

    /**
     * Activity onStart
     *
     * @param activity
     */
    @Override
    public void onStart(Activity activity) {
        LogUtil.d(LogType.DEBUG, LOG_TAG, "onStart");
        HistoryUtils.putToLifeCycleHistory("onStart");
    }

    /**
     * Activity onResume
     *
     * @param activity
     */
    @Override
    public void onResume(Activity activity) {
        LogUtil.d(LogType.DEBUG, LOG_TAG, "onResume");
        HistoryUtils.putToLifeCycleHistory("onResume");
    }

    /**
     * Activity onPause
     *
     * @param activity
     */
    @Override
    public void onPause(Activity activity) {
        LogUtil.d(LogType.DEBUG, LOG_TAG, "onPause");
        HistoryUtils.putToLifeCycleHistory("onPause");
    }

    /**
     * Activity onStop
     *
     * @param activity
     */
    @Override
    public void onStop(Activity activity) {
        LogUtil.d(LogType.DEBUG, LOG_TAG, "onStop");
        HistoryUtils.putToLifeCycleHistory("onStop");
    }

    /**
     * Activity onDestroy
     *
     * @param activity
     */
    @Override
    public void onDestroy(Activity activity) {
        LogUtil.d(LogType.DEBUG, LOG_TAG, "onDestroy");
        HistoryUtils.putToLifeCycleHistory("onDestroy");
    }

    /**
     * Activity onRestart
     *
     * @param activity
     */
    @Override
    public void onRestart(Activity activity) {
        LogUtil.d(LogType.DEBUG, LOG_TAG, "onRestart");
        HistoryUtils.putToLifeCycleHistory("onRestart");
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        LogUtil.d(LogType.DEBUG, LOG_TAG, "onNewIntent");
        HistoryUtils.putToLifeCycleHistory("onNewIntent");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The request code, result code and data are not inspected; only the callback name is
        // recorded.
        LogUtil.d(LogType.DEBUG, LOG_TAG, "onActivityResult");
        HistoryUtils.putToLifeCycleHistory("onActivityResult");
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Unlike the callbacks above, this one and onConfigurationChanged record history without
        // writing a debug log.
        HistoryUtils.putToLifeCycleHistory("onRequestPermissionsResult");
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        // The new configuration is not read; only the name is recorded.
        HistoryUtils.putToLifeCycleHistory("onConfigurationChanged");
    }
}
