/*
 * Notes each plugin callback it receives as a short string in the static CALLS list, so tests can
 * see which SDK events reach plugins, in what order and with which arguments. It implements each
 * plugin interface the tests dispatch to, from loading and Application callbacks through Activity
 * lifecycle, background and foreground, init, exit, statistics, login, logout and payment. CALLS
 * outlives any instance; SdkTestBase clears it after each test, and plugin loading refills its
 * first three entries.
 */
package com.renrovan.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.renrovan.framework.bean.UserInfo;
import com.renrovan.framework.plugin.IPluginActivityLifecycle;
import com.renrovan.framework.plugin.IPluginApplicationLifecycle;
import com.renrovan.framework.plugin.IPluginBackgroundOrForeground;
import com.renrovan.framework.plugin.IPluginSDKExit;
import com.renrovan.framework.plugin.IPluginSDKInitialization;
import com.renrovan.framework.plugin.IPluginStatistics;
import com.renrovan.framework.plugin.IPluginUserLogin;
import com.renrovan.framework.plugin.IPluginUserLogout;
import com.renrovan.framework.plugin.IPluginUserPayment;
import com.renrovan.framework.plugin.PluginBase;
import com.renrovan.framework.plugin.PurchaseInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A plugin named by a test asset; it records every call it gets. */
public class RecordingPlugin extends PluginBase implements IPluginActivityLifecycle, IPluginApplicationLifecycle,
        IPluginBackgroundOrForeground, IPluginSDKExit, IPluginSDKInitialization, IPluginStatistics,
        IPluginUserLogin, IPluginUserLogout, IPluginUserPayment {

    /**
     * Static so tests read it with no plugin reference; tests compare it as an exact list or
     * sublist, so each callback must add exactly one entry.
     */
    public static final List<String> CALLS = new ArrayList<>();

    private static void rec(String call) {
        CALLS.add(call);
    }

    /**
     * onLoad, then the two Application callbacks, are the three entries tests skip with subList(3,
     * ...).
     */
    @Override protected void onLoad() { rec("load"); }
    @Override public void onApplicationAttachBaseContext(Context context) { rec("attachBaseContext"); }
    @Override public void onApplicationCreate() { rec("applicationCreate"); }
    @Override public void onCreate(Activity activity) { rec("onCreate"); }
    @Override public void onStart(Activity activity) { rec("onStart"); }
    @Override public void onResume(Activity activity) { rec("onResume"); }
    @Override public void onStop(Activity activity) { rec("onStop"); }
    @Override public void onDestroy(Activity activity) { rec("onDestroy"); }
    @Override public void onRestart(Activity activity) { rec("onRestart"); }
    @Override public void onPause(Activity activity) { rec("onPause"); }
    @Override public void onNewIntent(Activity activity, Intent intent) { rec("onNewIntent"); }
    @Override public void onRequestPermissionsResult(Activity a, int code, String[] p, int[] r) { rec("onRequestPermissionsResult"); }
    @Override public void onConfigurationChanged(Activity activity, Configuration c) { rec("onConfigurationChanged"); }
    @Override public void onActivityResult(Activity activity, int code, int result, Intent data) { rec("onActivityResult"); }
    /**
     * The src argument is not kept, so background and foreground reports from any source look the
     * same.
     */
    @Override public void onBackground(Activity activity, String src) { rec("background"); }
    @Override public void onForeground(Activity activity, String src) { rec("foreground"); }
    @Override public void onSDKExitSucceed(Activity activity) { rec("exitSucceed"); }
    @Override public void onSDKExitFailed(Activity activity, String message) { rec("exitFailed"); }
    @Override public void onSDKInitializeSucceed(Activity activity) { rec("initSucceed"); }
    @Override public void onSDKInitializeFailed(Activity activity, String message) { rec("initFailed"); }
    /**
     * The channel and user id are joined by a comma, e.g. "sample" and "u1" give
     * "register:sample,u1".
     */
    @Override public void logRegister(String channel, String uid) { rec("register:" + channel + "," + uid); }
    /**
     * Only order id, price and success flag are kept, e.g. order o1 at price 6 with success true
     * gives "purchase:o1,6,true".
     */
    @Override public void logPurchase(PurchaseInfo p) { rec("purchase:" + p.orderID + "," + p.price + "," + p.success); }
    @Override public void onSuccess(Activity activity, UserInfo user, JSONObject info) { rec("login:" + user.getUsername()); }
    @Override public void onFailed(Activity activity, String message) { rec("loginOrLogoutFailed:" + message); }
    @Override public void onCancel(Activity activity) { rec("loginCancel"); }
    /**
     * This is the callback a logout reaches, noted as "logout", which the logout checks look for.
     */
    @Override public void onSuccess(Activity activity) { rec("logout"); }
    /**
     * Payment entries carry the CP order id and product id, e.g. "paid:ord-A-1,gem_60"; a failure
     * adds the message after them.
     */
    @Override public void onSuccess(Activity activity, String orderId, String productId) { rec("paid:" + orderId + "," + productId); }
    @Override public void onFailed(Activity activity, String orderId, String productId, String m) { rec("payFailed:" + orderId + "," + productId + "," + m); }
    @Override public void onCancel(Activity activity, String orderId, String productId) { rec("payCancel:" + orderId + "," + productId); }
}
