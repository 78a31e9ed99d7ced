/*
 * Drives each job a game reaches through TgsSdk and checks up to three records for it. These are
 * the results list filled by SdkTestBase listeners, RecordingPlugin.CALLS, and the sample
 * channel's HistoryUtils. Jobs that open a dialog are finished with press, and state a job needs,
 * such as login or enterGame, is set up first in the same test. The first three CALLS entries come
 * from plugin loading at start-up, so several tests compare only the entries from index 3 on.
 */
package com.renrovan.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.renrovan.framework.bean.OrderInfo;
import com.renrovan.framework.bean.RoleInfo;
import com.renrovan.framework.channel.sample.Factory;
import com.renrovan.framework.channel.sample.Sdk;
import com.renrovan.framework.channel.sample.User;
import com.renrovan.framework.channel.sample.utils.HistoryUtils;
import com.renrovan.framework.utils.ConfigUtils;
import com.renrovan.framework.utils.MiddleUtils;
import com.renrovan.plugin.RecordingPlugin;
import com.renrovan.sdk.debug.Debug;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each job a game reaches through TgsSdk, with the sample channel that the config names. */
public class TgsSdkTest extends SdkTestBase {

    @Test
    public void startUpReadsConfigLoadsChannelAndPlugins() {
        assertEquals("10001", ConfigUtils.getInstance().getProductId());
        assertTrue(MiddleUtils.getInstance().getFactoryBase() instanceof Factory);
        // The plugin is loaded and gets both Application callbacks, in this order, before any test
        // code runs.
        assertEquals(Arrays.asList("load", "attachBaseContext", "applicationCreate"), RecordingPlugin.CALLS.subList(0, 3));
    }

    @Test
    public void initReportsSuccessAfterRecordingTheGame() {
        TgsSdk.getInstance().Init(activity, listener("init"));
        assertEquals(Arrays.asList("init:success"), results);
        assertTrue(RecordingPlugin.CALLS.contains("initSucceed"));
        // Init also leaves a record under "init" in HistoryUtils whose params carry the productId
        // from config.
        assertTrue(HistoryUtils.get("init").get(0).params.contains("productId=10001"));
    }

    @Test
    public void loginInitAndPayInitSucceed() {
        TgsSdk.getInstance().LoginInit(activity, listener("loginInit"));
        TgsSdk.getInstance().PayInit(activity, listener("payInit"));
        assertEquals(Arrays.asList("loginInit:success", "payInit:success"), results);
    }

    @Test
    public void loginReportsSuccessFailureAndCancel() {
        login();
        assertEquals("tgs_user", TgsSdk.getInstance().getUserInfo().getUsername());
        assertTrue(RecordingPlugin.CALLS.contains("login:tgs_user"));
        TgsSdk.getInstance().Login(activity, listener("login"));
        // Each Login opens a new dialog; the failure button reports the channel's fixed failure
        // message through onFailed.
        press("登录失败");
        TgsSdk.getInstance().Login(activity, listener("login"));
        // The cancel button reaches onCancel, with no user.
        press("取消");
        assertEquals(Arrays.asList("login:success:tgs_user", "login:failed:测试登录失败", "login:cancel"), results);
    }

    @Test
    public void switchAccountGoesToTheSwitchListener() {
        TgsSdk.getInstance().setSwitchAccountListener(listener("switch"));
        // The channel starts this switch itself, not through TgsSdk; its results go to the
        // listener set above, and a success also stores the new user in MiddleUtils.
        User.switchAccount(activity);
        press("登录成功");
        assertEquals("tgs_user", MiddleUtils.getInstance().getUserInfo().getUsername());
        User.switchAccount(activity);
        press("取消");
        assertEquals(Arrays.asList("switch:success:tgs_user", "switch:cancel"), results);
    }

    @Test
    public void roleInfoIsRefusedBeforeLoginAndRecordedAfter() {
        RoleInfo role = new RoleInfo();
        role.setRoleName("hero");
        // Counting against the number taken first keeps the check true whatever earlier tests left
        // in HistoryUtils.
        int before = count("createNewRole");
        TgsSdk.getInstance().createNewRole(activity, role);
        // Before login the call adds no record.
        assertEquals(before, count("createNewRole"));

        login();
        TgsSdk.getInstance().enterGame(activity, role);
        TgsSdk.getInstance().createNewRole(activity, role);
        TgsSdk.getInstance().roleLevelUp(activity, role);
        // One more record than before: only the createNewRole made after login was recorded.
        assertEquals(before + 1, count("createNewRole"));
        assertTrue(HistoryUtils.get("enterGame").get(0).params.contains("roleName=hero"));
        assertTrue(HistoryUtils.get("roleLevelUp").get(0).params.contains("roleName=hero"));
    }

    private static int count(String name) {
        // HistoryUtils.get returns null for a name never recorded, so that counts as 0.
        return HistoryUtils.get(name) == null ? 0 : HistoryUtils.get(name).size();
    }

    @Test
    public void payIsRefusedBeforeEnterGameThenReportsEachButtonWithTheOrder() {
        OrderInfo order = new OrderInfo();
        order.setCpOrderId("ord-A-1");
        order.setGoodsId("gem_60");
        login();
        // Dropping the login dialog lets the null check below show that the refused payment opened
        // none.
        ShadowDialog.reset();
        TgsSdk.getInstance().PayBuyItem(activity, order, listener("pay"));
        shadowOf(Looper.getMainLooper()).idle();
        // Without enterGame the payment is refused with a toast, and the listener gets nothing, as
        // the results list below shows.
        assertEquals("支付失败：enterGame接口未调用", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        TgsSdk.getInstance().enterGame(activity, new RoleInfo());
        // Cleared so the plugin's payment records compare as an exact list, without start-up and
        // login entries.
        RecordingPlugin.CALLS.clear();
        for (String button : new String[]{"支付成功", "支付失败", "取消"}) {
            TgsSdk.getInstance().PayBuyItem(activity, order, listener("pay"));
            press(button);
        }
        // Each result carries the CP order id, and a failure passes the pressed button's text as
        // its message; the plugin gets order id and goods id as well.
        assertEquals(Arrays.asList("login:success:tgs_user", "pay:success:ord-A-1", "pay:failed:支付失败:ord-A-1",
                "pay:cancel:ord-A-1"), results);
        assertEquals(Arrays.asList("paid:ord-A-1,gem_60", "payFailed:ord-A-1,gem_60,支付失败", "payCancel:ord-A-1,gem_60"),
                RecordingPlugin.CALLS);
        assertTrue(HistoryUtils.get("pay").get(0).params.contains("goodsId=gem_60"));

        // A null order still opens the dialog, and cancelling passes null on as the order.
        TgsSdk.getInstance().PayBuyItem(activity, null, listener("pay"));
        press("取消");
        assertEquals("pay:cancel:null", results.get(results.size() - 1));
    }

    @Test
    public void productListAnswersEachRequestedId() {
        TgsSdk.getInstance().PayProductList(activity, new ArrayList<>(Arrays.asList("gem_60", "gem_300")), listener("products"));
        // The answer arrives before PayProductList returns, with one product per requested id in
        // request order.
        assertEquals(Arrays.asList("products:true:gem_60 gem_300"), results);
    }

    @Test
    public void logoutClearsTheUser() {
        login();
        TgsSdk.getInstance().Logout(activity, listener("logout"));
        // Index 1, since login added the first entry.
        assertEquals("logout:success", results.get(1));
        assertNull(TgsSdk.getInstance().getUserInfo());
        assertTrue(RecordingPlugin.CALLS.contains("logout"));
    }

    @Test
    public void exitWithoutTheChannelDialogSucceedsAtOnce() {
        // False here because startGame turns the channel's exit dialog off.
        assertFalse(TgsSdk.getInstance().IsChannelHasExitDialog());
        TgsSdk.getInstance().Exit(activity, listener("exit"));
        assertEquals(Arrays.asList("exit:success"), results);
        assertTrue(RecordingPlugin.CALLS.contains("exitSucceed"));
    }

    @Test
    public void exitWithTheChannelDialogWaitsForConfirm() {
        Sdk.setChannelHasExitDialog(true);
        assertTrue(TgsSdk.getInstance().IsChannelHasExitDialog());
        TgsSdk.getInstance().Exit(activity, listener("exit"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button closed the dialog without calling the listener.
        assertTrue(results.isEmpty());
        TgsSdk.getInstance().Exit(activity, listener("exit"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's outcome is posted, so the looper must run before results holds it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("exit:success"), results);
    }

    @Test
    public void refreshTokenIsNotSupported() {
        TgsSdk.getInstance().LoginRefreshToken(activity, listener("refresh"));
        // Token refresh fails at once through onFailed with a fixed message.
        assertEquals(Arrays.asList("refresh:failed:Not support refresh token."), results);
    }

    @Test
    public void lifecycleReachesTheChannelAndThePlugins() {
        TgsSdk sdk = TgsSdk.getInstance();
        sdk.onCreate(activity);
        sdk.onStart(activity);
        sdk.onResume(activity);
        sdk.onPause(activity);
        sdk.onStop(activity);
        sdk.onRestart(activity);
        sdk.onNewIntent(activity, new Intent());
        sdk.onActivityResult(activity, 1, 0, null);
        sdk.onRequestPermissionsResult(activity, 1, new String[0], new int[0]);
        sdk.onConfigurationChanged(activity, new Configuration());
        sdk.onDestroy(activity);
        List<String> calls = Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart",
                "onNewIntent", "onActivityResult", "onRequestPermissionsResult", "onConfigurationChanged", "onDestroy");
        assertTrue(HistoryUtils.getCalledLifeCycle().containsAll(calls));
        // Each lifecycle call is noted by the channel and reaches the plugin exactly once, in call
        // order, with nothing between them.
        assertEquals(calls, RecordingPlugin.CALLS.subList(3, RecordingPlugin.CALLS.size()));
    }

    @Test
    public void channelAndConfigGetters() {
        TgsSdk sdk = TgsSdk.getInstance();
        assertEquals(1, sdk.getChannelId());
        // getCi and getCcn return the same values as getChannelId and getChannelName.
        assertEquals(1, sdk.getCi());
        assertEquals("sample", sdk.getChannelName());
        assertEquals("sample", sdk.getCcn());
        assertEquals("1.0.0", sdk.getChannelSdkVersionName());
        assertEquals("sample", TgsSdk.getChannelIdentifier());
        // getCustomParams trims the key, so the padded key finds the product key; an unknown key
        // reads as an empty string, not null.
        assertEquals("sample_product_key", sdk.getCustomParams(" _hu_pk_ "));
        assertEquals("", sdk.getCustomParams("no_such_key"));
    }

    @Test
    public void payAndLoginExtraInfo() {
        TgsSdk sdk = TgsSdk.getInstance();
        sdk.SetLoginExtraInfo(activity, "{\"server\":\"s1\"}");
        sdk.SetPayExtraInfo(activity, "{\"a\":1}");
        assertEquals("{\"server\":\"s1\"}", sdk.getLoginExtraInfo());
        // getPayExtraValue looks keys up in the parsed JSON, returning the number 1 for "a" and
        // null for a missing key.
        assertEquals(1, sdk.getPayExtraValue("a"));
        assertNull(sdk.getPayExtraValue("b"));
        // Setting an empty string clears the parsed JSON.
        sdk.SetPayExtraInfo(activity, "");
        assertNull(sdk.getPayExtraInfoJson());
    }

    @Test
    public void statisticsReachEveryPluginInOrderPastAFailingOne() {
        TgsSdk.logRegister("sample", "u1");
        TgsSdk.logPurchase("o1", "inapp", "Gems", "gem_60", 1, "sample", "USD", 6, true);
        // BrokenPlugin is dispatched to first and throws, yet RecordingPlugin still gets the
        // register call; BrokenPlugin's logPurchase throws without noting anything, and the
        // purchase entry keeps order id, price and success flag.
        assertEquals(Arrays.asList("broken:register", "register:sample,u1", "purchase:o1,6,true"),
                RecordingPlugin.CALLS.subList(3, RecordingPlugin.CALLS.size()));
    }

    @Test
    public void backgroundAndForegroundReachPlugins() {
        // A second Activity is driven through its own lifecycle, reaching the plugins without any
        // TgsSdk call.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        game.pause().resume();
        // Running the looper one second after the quick resume shows that no delayed background
        // report fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(RecordingPlugin.CALLS.contains("background"));
        game.pause();
        // This pause lasts a full second, long enough for the background report; the resume then
        // reports foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        game.resume();
        // a pause and resume within the delay, as between two activities, reports neither
        assertEquals(Arrays.asList("background", "foreground"),
                RecordingPlugin.CALLS.subList(3, RecordingPlugin.CALLS.size()));
    }

    @Test
    public void selfCheckNamesNothingMissingAfterAFullSession() {
        TgsSdk sdk = TgsSdk.getInstance();
        sdk.Init(activity, listener("init"));
        sdk.onCreate(activity);
        sdk.onStart(activity);
        sdk.onResume(activity);
        login();
        sdk.setSwitchAccountListener(listener("switch"));
        RoleInfo role = new RoleInfo();
        sdk.enterGame(activity, role);
        sdk.createNewRole(activity, role);
        sdk.roleLevelUp(activity, role);
        sdk.onPause(activity);
        sdk.onStop(activity);
        sdk.onRestart(activity);
        sdk.Logout(activity, listener("logout"));
        sdk.Exit(activity, listener("exit"));
        // An empty string means the self-check names no call missing from this session.
        assertEquals("", HistoryUtils.checkCallHistory(activity));
    }

    @Test
    public void loggingSwitch() {
        List<String> logs = new ArrayList<>();
        Debug.setDebugListener(logs::add);
        Debug.setEnable(true);
        // With logging on, the call's log line reaches the debug listener, and a null result
        // listener does not stop the call.
        TgsSdk.getInstance().LoginRefreshToken(activity, null);
        Debug.setEnable(false);
        TgsSdk.getInstance().LoginRefreshToken(activity, null);
        // The call made with logging off adds no line, so exactly one is seen.
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).startsWith("刷新登陆token"));
    }
}
