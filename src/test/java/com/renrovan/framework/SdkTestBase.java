/*
 * Gives each Robolectric test the game's side of the SDK: a fresh Activity registered with
 * MiddleUtils, a Listener that turns every callback into a string in results, and helpers that
 * press a dialog button by its text or poll for work on other threads. startGame resets the static
 * state an earlier test may have changed: the user, the enterGame flag and the exit-dialog choice.
 * stopGame unloads the plugins and clears RecordingPlugin.CALLS, so each test's plugin records
 * begin with the Application's own loading.
 */
package com.renrovan.framework;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrovan.framework.bean.GoodsInfo;
import com.renrovan.framework.bean.PurchaseInfo;
import com.renrovan.framework.bean.UserInfo;
import com.renrovan.framework.channel.sample.Sdk;
import com.renrovan.framework.channel.sample.utils.SampleUtils;
import com.renrovan.framework.listener.IExitListener;
import com.renrovan.framework.listener.IInitListener;
import com.renrovan.framework.listener.ILoginInitListener;
import com.renrovan.framework.listener.ILoginRefreshTokenListener;
import com.renrovan.framework.listener.ILogoutListener;
import com.renrovan.framework.listener.IPayBuyItemListener;
import com.renrovan.framework.listener.IPayInitListener;
import com.renrovan.framework.listener.IPayProductListListener;
import com.renrovan.framework.listener.ISwitchAccountListener;
import com.renrovan.framework.plugin.PluginManager;
import com.renrovan.framework.utils.MiddleUtils;
import com.renrovan.plugin.RecordingPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's side for the framework's tests: an Activity, listeners that note what the SDK
 * reports, and a player's press on a dialog button. SDK state is static, so each test starts
 * logged out, before enterGame, without the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected Activity activity;
    /**
     * Filled by every Listener of a test in call order; tests compare it with exact lists, so any
     * extra callback fails them.
     */
    protected final List<String> results = new ArrayList<>();

    @Before
    public void startGame() {
        // setup() takes the activity through create, start and resume before it becomes the
        // Activity that SDK calls are made with.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiddleUtils.getInstance().setInitActivity(activity);
        // Clearing the user makes every test start logged out; tests that need a user call
        // login().
        MiddleUtils.getInstance().setUserInfo(null);
        SampleUtils.sIsCallEnterGame = false;
        Sdk.setChannelHasExitDialog(false);
    }

    @After
    public void stopGame() {
        // each test's Application loads the plugins again
        PluginManager.getInstance().unloadPlugins();
        RecordingPlugin.CALLS.clear();
    }

    /**
     * Login opens the channel's dialog, and pressing its success button finishes the login, adding
     * "login:success:<username>" to results.
     */
    protected void login() {
        TgsSdk.getInstance().Login(activity, listener("login"));
        press("登录成功");
    }

    /** Waits up to 5 s for work on other threads, running the main looper meanwhile. */
    protected static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 25 ms give the 5 s bound; the main looper is idled each round because the
        // condition may wait on callbacks posted to it.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Fails the test when the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }

    protected static void press(String text) {
        // Idling first lets a dialog posted to the main looper appear before the lookup; idling
        // after runs what the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the newest dialog is searched, so a test must press before another dialog opens,
        // and a dialog must already exist.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // The search is depth-first in child order and returns the first view whose text matches;
        // contentEquals compares characters, so styled or non-String text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected Listener listener(String name) {
        return new Listener(name);
    }

    /** Every listener of the game at once; each call is noted as "name:event[:detail]". */
    protected class Listener implements IInitListener, ILoginInitListener, IPayInitListener, ISwitchAccountListener,
            ILogoutListener, IExitListener, IPayBuyItemListener, IPayProductListListener, ILoginRefreshTokenListener {
        private final String name;

        Listener(String name) {
            this.name = name;
        }

        private void add(String event) {
            results.add(name + ":" + event);
        }

        @Override public void onSuccess() { add("success"); }
        @Override public void onFailed(String msg) { add("failed:" + msg); }
        @Override public void onSuccess(UserInfo user) { add("success:" + user.getUsername()); }
        @Override public void onCancel() { add("cancel"); }
        @Override public void onSuccess(PurchaseInfo info) { add("success:" + info.getOrderId()); }
        /**
         * A null order is noted as "cancel:null", which the pay test checks.
         */
        @Override public void onCancel(PurchaseInfo info) { add("cancel:" + (info == null ? null : info.getOrderId())); }
        @Override public void onFailed(String msg, PurchaseInfo info) { add("failed:" + msg + ":" + info.getOrderId()); }
        @Override public void onTokenRefreshed(String token) { add("token:" + token); }

        @Override
        public void onProductListFinish(boolean isSuccess, String errMsg, ArrayList<GoodsInfo> products) {
            StringBuilder ids = new StringBuilder();
            for (GoodsInfo goods : products) {
                ids.append(goods.getProductId()).append(' ');
            }
            // Ids are joined by spaces and the last space trimmed; a success with gem_60 and
            // gem_300 gives "true:gem_60 gem_300", and an empty list gives "true:".
            add(isSuccess + ":" + ids.toString().trim());
        }
    }
}
