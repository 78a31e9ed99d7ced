/*
 * Records which SDK calls and lifecycle callbacks a sample integration made, and reports what is
 * still missing. put groups Records by name, with the newest first. putToLifeCycleHistory keeps
 * each lifecycle name once, in first-call order. checkCallHistory builds a multi-line report from
 * four checks: the launcher activity, missing required calls, missing lifecycle calls and unset
 * TgsSdk listeners. An empty report means every check passed.
 */
package com.renrovan.framework.channel.sample.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renrovan.framework.TgsSdk;
import com.renrovan.framework.error.ErrorUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All state lives in static fields for the life of the process; only the listener list is read
 * anew by each check.
 */
public class HistoryUtils {

    /**
     * One recorded call. name is the grouping key, and params holds the text built by SampleUtils
     * or an empty string.
     */
    public static class Record {
        public String name;
        public long timestamp;
        public String params;

        public Record(String name, long timestamp, String params) {
            this.name = name;
            this.timestamp = timestamp;
            this.params = params;
        }
    }

    /**
     * A LinkedHashMap keeps call names in the order each was first recorded.
     */
    private static Map<String, List<Record>> sHistory = new LinkedHashMap<>();
    private static List<String> sLifeCycleHistory = new ArrayList<>();
    private static List<String> sListenerHistory = new ArrayList<>();

    private HistoryUtils() {
    }

    /**
     * The first record for a name creates its list; later ones are inserted at index 0. For
     * example, login at t=1 and then at t=2 leaves [t=2, t=1].
     */
    public static void put(Record record) {
        List<Record> list;
        if (sHistory.containsKey(record.name)) {
            list = sHistory.get(record.name);
            list.add(0, record);
            return;
        }
        list = new ArrayList<>();
        list.add(record);
        sHistory.put(record.name, list);
    }

    /**
     * Repeated calls with the same name are ignored, so each lifecycle name appears once.
     */
    public static void putToLifeCycleHistory(String name) {
        if (!sLifeCycleHistory.contains(name)) {
            sLifeCycleHistory.add(name);
        }
    }

    /**
     * These getters hand out the stored collections themselves, so a caller's changes alter the
     * history. get returns null for a name never recorded.
     */
    public static List<Record> get(String key) {
        return sHistory.get(key);
    }

    public static Map<String, List<Record>> getAll() {
        return sHistory;
    }

    public static List<String> getCalledLifeCycle() {
        return sLifeCycleHistory;
    }

    public static List<String> getCalledListener() {
        return sListenerHistory;
    }

    /**
     * Each problem adds one line to the result, and an empty string means nothing is missing.
     */
    public static String checkCallHistory(Activity activity) {
        String checkResult = "";
        try {
            // Checks that the launcher activity is SdkSplashActivity or a subclass of it. If
            // either class cannot be found, the error is logged and this check is skipped.
            Class<?> cls = Class.forName("com.renrovan.framework.SdkSplashActivity");
            String startClass = getLauncherActivity(activity);
            // An empty launcher name, when there is no launch intent, skips the check rather than
            // failing it.
            if (!TextUtils.isEmpty(startClass) && !cls.isAssignableFrom(Class.forName(startClass))) {
                checkResult = "游戏启动页面未按照说明文档接入;" + '\n';
            }
        } catch (ClassNotFoundException e) {
            ErrorUtils.printExceptionInfo(e);
        }

        // With no records at all, the method returns here, so the lifecycle and listener checks
        // are not reported.
        if (sHistory.isEmpty()) {
            return checkResult.concat("没有调用任何接口。" + '\n');
        }

        List<String> list = new ArrayList<>();
        // These names must match the Record names used by callers of put.
        String[] array = {"init", "login", "enterGame", "createNewRole", "roleLevelUp", "logout", "exit"};
        for (int i = 0; i < array.length; i++) {
            if (!sHistory.containsKey(array[i])) {
                list.add(array[i]);
            }
        }
        // If no lifecycle call was seen, one summary entry replaces the six separate names.
        if (sLifeCycleHistory.isEmpty()) {
            list.add("所有生命周期接口");
        } else {
            String[] lifeCycle = {"onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart"};
            for (int i = 0; i < lifeCycle.length; i++) {
                if (!sLifeCycleHistory.contains(lifeCycle[i])) {
                    list.add(lifeCycle[i]);
                }
            }
        }

        if (!list.isEmpty()) {
            checkResult = checkResult.concat("未调用的必接接口有:" + list.toString() + '\n');
        }

        List<String> listener = new ArrayList<>();
        // Listener state is read fresh from TgsSdk before comparing.
        checkCallListener();
        String[] listenerArray = {"setInitListener", "setLoginListener", "setSwitchAccountListener", "setLogoutListener", "setExitListener"};
        for (int i = 0; i < listenerArray.length; i++) {
            String item = listenerArray[i];
            if (!sListenerHistory.contains(item)) {
                listener.add(item);
            }
        }

        if (!listener.isEmpty()) {
            checkResult = checkResult.concat("未接入的必接监听器有:" + listener.toString() + '\n');
        }

        return checkResult;
    }

    /**
     * Adds one entry for each TgsSdk listener that is currently non-null, checked in a fixed order
     * of five.
     */
    private static void checkCallListener() {
        // Each check records the listeners set now, not those of an earlier check.
        sListenerHistory.clear();
        if (TgsSdk.getInstance().getInitListener() != null) {
            sListenerHistory.add("setInitListener");
        }

        if (TgsSdk.getInstance().getLoginListener() != null) {
            sListenerHistory.add("setLoginListener");
        }

        if (TgsSdk.getInstance().getSwitchAccountListener() != null) {
            sListenerHistory.add("setSwitchAccountListener");
        }

        if (TgsSdk.getInstance().getLogoutListener() != null) {
            sListenerHistory.add("setLogoutListener");
        }

        if (TgsSdk.getInstance().getExitListener() != null) {
            sListenerHistory.add("setExitListener");
        }
    }

    /**
     * Returns an empty string when the package has no launch intent.
     */
    private static String getLauncherActivity(Context context) {
        String name = "";
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            name = launchIntent.getComponent().getClassName();
        }
        return name;
    }
}
