/*
 * Drives the SDK's player-facing screens under Robolectric: each test opens a screen as a game
 * would, clicks its buttons, links or script bridge through the real views, and compares what the
 * callbacks appended to the results list from the test base with an expected sequence. The screens
 * covered are the ad consent dialog, the cloud-save conflict dialog, voice recording and playback,
 * the web view dialog and activity, and the real-name web view, plus a JSON round trip of
 * SelectOption. Dialogs are fetched with the shadow's latest-dialog lookup, so each lookup must
 * come right after the show call that created that dialog. FailingRecorder replaces MediaRecorder
 * only in the test that names it in its Config.
 */
package com.renrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renrovan.framework.SdkTestBase;
import com.renrovan.framework.data.JsonObject;
import com.renrovan.framework.channel.global.auth.SelectOption;
import com.renrovan.sdk.ad.permissions.TgsADPermissionsManager;
import com.renrovan.sdk.android.R;
import com.renrovan.sdk.gplay.gamesservices.AccountConflictDialog;
import com.renrovan.sdk.utils.AudioRecordManager;
import com.renrovan.sdk.webview.FuntapRealNameWebView;
import com.renrovan.sdk.webview.TGSWebView;
import com.renrovan.sdk.webview.WebLoadArgs;
import com.renrovan.sdk.webview.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The SDK's screens, opened by the game's call and used by a player's clicks. */
public class ScreensTest extends SdkTestBase {

    /**
     * What Accept is expected to report: all four consent types, comma-joined in this order.
     */
    private static final String ALL_CONSENT = "ad_storage,analytics_storage,ad_user_data,ad_personalization_signals";

    /**
     * Each call shows a new dialog and returns it at once, because a later show would make the
     * latest-dialog lookup return a different dialog.
     */
    private Dialog showConsent() {
        TgsADPermissionsManager.show(activity, "https://example.com/privacy", results::add);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void adConsentAcceptRejectAndManage() {
        showConsent().findViewById(R.id.buttonAccept).performClick();
        // Rejecting is still expected to report ad_storage alone, as the second expected entry
        // shows.
        showConsent().findViewById(R.id.buttonRejectFirst).performClick();
        // Manage opens a second dialog, which the next line picks up as the latest one.
        showConsent().findViewById(R.id.buttonManage).performClick();
        Dialog manage = ShadowDialog.getLatestDialog();
        ((CheckBox) manage.findViewById(R.id.checkAdStorage)).setChecked(true);
        ((CheckBox) manage.findViewById(R.id.checkAdUserData)).setChecked(true);
        // Confirm reports only the checked boxes, in the fixed order ad_storage then ad_user_data,
        // and then closes the dialog.
        manage.findViewById(R.id.buttonConfirm).performClick();
        assertEquals(Arrays.asList(ALL_CONSENT, "ad_storage", "ad_storage,ad_user_data"), results);
        assertFalse(manage.isShowing());
    }

    @Test
    public void adConsentPrivacyLinkOpensThePolicy() {
        // The browser intent the policy link should start; registering a resolver for it lets the
        // shadow package manager find a match, so the start is recorded.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/privacy"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        TextView text = showConsent().findViewById(R.id.ad_permissions_des_text_view);
        // The link is a ClickableSpan inside the description text, and the first span is taken to
        // be the policy link.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(text);
        // Only the URI is compared, so the test does not depend on flags or the component of the
        // started intent.
        assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void cloudSaveConflictAsksThePlayer() {
        // With no strings set, the dialog shows the default English title, and the positive button
        // reports true.
        AccountConflictDialog.show(activity, "12", "3400", 1024, useCloud -> results.add("cloud:" + useCloud));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save conflict", shadowOf(dialog).getTitle().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // setStrings acts on the class, so the finally block resets it with nulls; otherwise the
        // French text would reach later tests even when an assertion fails.
        AccountConflictDialog.setStrings("Conflit", "Choisir", "Nuage", "Local");
        try {
            AccountConflictDialog.show(activity, "12", "3400", 1024, useCloud -> results.add("cloud:" + useCloud));
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Conflit", shadowOf(dialog).getTitle().toString());
            // The negative button reports false.
            click(dialog, AlertDialog.BUTTON_NEGATIVE);
        } finally {
            AccountConflictDialog.setStrings(null, null, null, null);
        }
        // With a null activity no dialog opens, yet the callback still receives false; this is the
        // third entry.
        AccountConflictDialog.show(null, "12", "3400", 1024, useCloud -> results.add("cloud:" + useCloud));
        assertEquals(Arrays.asList("cloud:true", "cloud:false", "cloud:false"), results);
    }

    /**
     * Clicks a dialog button and then idles the main looper, because AlertDialog passes button
     * clicks to its listener through a Handler message; without the idle the callback would not
     * yet have run.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Records each finished recording as success:errCode:duration and ignores volume updates.
     */
    private final AudioRecordManager.AudioRecordInterface recorder = new AudioRecordManager.AudioRecordInterface() {
        @Override
        public void onRecordingFinished(boolean success, int errCode, String msg, float duration) {
            results.add(success + ":" + errCode + ":" + duration);
        }

        @Override
        public void onVolumeChanged(String volume) {
        }
    };

    @Test
    public void voiceRecordsWithThePermissionAndRefusesASecondStart() {
        // With the permission already granted, recording starts without showing the explanation
        // dialog.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String path = new File(activity.getCacheDir(), "voice.aac").getPath();
        // Gives the recorded file a 2500 ms duration, which the stop call reports as 2.5.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2500, 0));
        AudioRecordManager.startRecording(activity, path, recorder);
        assertTrue(AudioRecordManager.isRecording());
        // A second start while recording is refused at once with code 3 and zero duration, so its
        // entry comes before the stop's success entry.
        AudioRecordManager.startRecording(activity, path, recorder);
        AudioRecordManager.stopRecording();
        assertFalse(AudioRecordManager.isRecording());
        assertEquals(Arrays.asList("false:3:0.0", "true:1:2.5"), results);

        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps every shadow player created from this point on, so their states can be checked
        // after both playbacks.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AudioRecordManager.playRecording(path, () -> results.add("played"));
        // Advancing three seconds passes the 2.5 s duration, so playback completes and its
        // callback runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("played", results.get(2));
        // a file that can't be opened ends at once; both players are released
        String missing = new File(activity.getCacheDir(), "missing.aac").getPath();
        // setDataSource now throws for this path, which makes the playback below fail.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new FileNotFoundException(missing));
        AudioRecordManager.playRecording(missing, () -> results.add("missing"));
        assertEquals("missing", results.get(3));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    /** A microphone that fails at the named step, as a device's does; "stop" is a too-short recording. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder extends ShadowMediaRecorder {
        static String failAt;
        static final List<FailingRecorder> made = new ArrayList<>();

        @Implementation
        @Override
        protected void prepare() {
            // The recorder is recorded before any failure is raised, so a recorder that fails in
            // prepare is still available to the state check.
            made.add(this);
            if ("prepare".equals(failAt)) {
                // IOException is checked and this override declares none, so raise rethrows it
                // without a declaration, matching the checked exception the real prepare declares.
                FailingRecorder.<RuntimeException>raise(new IOException("cannot open the output file"));
            }
            super.prepare();
        }

        @Implementation
        @Override
        protected void start() {
            if ("start".equals(failAt)) {
                throw new IllegalStateException("microphone busy");
            }
            super.start();
        }

        @Implementation
        @Override
        protected void stop() {
            // stop also throws when the recorder never reached the recording state, so an earlier
            // failure followed by stop takes this path as well.
            if ("stop".equals(failAt) || getState() != STATE_RECORDING) {
                throw new RuntimeException("stop failed");
            }
            super.stop();
        }

        /**
         * At the call site T is inferred as RuntimeException, so the compiler accepts a checked
         * throwable; the cast is erased and nothing checks it at runtime.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> void raise(Throwable e) throws T {
            throw (T) e;
        }
    }

    @Test
    @Config(shadows = FailingRecorder.class)
    public void voiceReportsEachMicrophoneFailureOnceAndReleasesTheRecorder() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String path = new File(activity.getCacheDir(), "voice.aac").getPath();
        // Each step gets one start and stop pair, and whichever step fails, the last recorder
        // created must end released.
        for (String step : new String[]{"prepare", "start", "stop"}) {
            FailingRecorder.failAt = step;
            AudioRecordManager.startRecording(activity, path, recorder);
            AudioRecordManager.stopRecording();
            assertEquals(step, ShadowMediaRecorder.STATE_RELEASED, FailingRecorder.made.get(FailingRecorder.made.size() - 1).getState());
        }
        // A prepare or start failure reports code 3 and a stop failure code 4, with exactly one
        // entry for each pass.
        assertEquals(Arrays.asList("false:3:0.0", "false:3:0.0", "false:4:0.0"), results);
    }

    @Test
    public void voiceWithoutThePermissionAsksAndReportsADenial() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        AudioRecordManager.startRecording(activity, new File(activity.getCacheDir(), "v.aac").getPath(), recorder);
        // Without the permission, an explanation dialog appears first, and its positive button
        // starts the permission activity that is read next.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent ask = shadowOf(activity).getNextStartedActivity();
        AudioRecordManager.AudioRecordRequestPermissionActivity permission = Robolectric
                .buildActivity(AudioRecordManager.AudioRecordRequestPermissionActivity.class, ask).create().get();
        // A denial reports code 2 and finishes the activity.
        permission.onRequestPermissionsResult(2346, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(permission.isFinishing());
        // an interrupted request answers with empty arrays
        permission.onRequestPermissionsResult(2346, new String[0], new int[0]);
        // The empty-array answer is treated as a denial too, so it reports code 2 a second time.
        assertEquals(Arrays.asList("false:2:0.0", "false:2:0.0"), results);
    }

    @Test
    public void webViewDialogLoadsAndReports() throws Exception {
        WebLoadArgs args = new WebLoadArgs("{\"loadUrl\":\"https://example.com/notice\",\"title\":\"Notice\"}");
        List<String> reports = new ArrayList<>();
        TGSWebView web = new TGSWebView();
        // load returns true once the dialog is shown; the callback's entry joins the code, the
        // message and the title read from the JSON argument.
        assertTrue(web.load(activity, args, Collections.emptyMap(), null,
                (code, msg, json) -> reports.add(code + ":" + msg + ":" + JsonObject.json(json).optString("title"))));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = findWebView(dialog);
        assertEquals("https://example.com/notice", shadowOf(page).getLastLoadedUrl());
        // Across the opening, this page finish, the navigation and the second finish, exactly two
        // reports are expected: 2001, then 2000 with its message.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://example.com/notice");
        // The redirected URL ends up as the view's last loaded URL, so the same view navigates to
        // it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/next");
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://example.com/next");
        // Arguments without loadUrl make load return false with code 2005, and null arguments give
        // a different 2005 message.
        assertFalse(web.load(activity, new WebLoadArgs("{}"), null, null, (code, msg, json) -> reports.add(code + ":" + msg)));
        assertFalse(web.load(activity, null, null, null, (code, msg, json) -> reports.add(code + ":" + msg)));
        assertEquals(Arrays.asList("2001::Notice", "2000:Load succeed.:Notice", "2005:Load url invalid", "2005:Arg json null"), reports);
        assertEquals("https://example.com/next", shadowOf(page).getLastLoadedUrl());
    }

    private static WebView findWebView(Dialog dialog) {
        // The dialog's content frame holds the WebView as its first child.
        return (WebView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void webViewActivityLoadsItsUrlOrFinishes() {
        Intent intent = new Intent(activity, WebViewActivity.class)
                .putExtra(WebViewActivity.WEB_ARGS, "{\"loadUrl\":\"https://example.com/terms\"}");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/terms", shadowOf(web).getLastLoadedUrl());
        // When the reused intent's arguments carry no URL, the activity finishes during setup.
        intent.putExtra(WebViewActivity.WEB_ARGS, "{}");
        assertTrue(Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void realNameWebViewClosesByButtonAndByScriptOnce() throws Exception {
        FuntapRealNameWebView realName = new FuntapRealNameWebView();
        // The third argument true gives the dialog a ✕ button, which press clicks.
        assertTrue(realName.show(activity, "https://example.com/realname", true, () -> results.add("closed")));
        press("✕");
        // Dismissing after the button has already closed the view must not run the close callback
        // again.
        realName.dismiss();
        assertEquals(Arrays.asList("closed"), results);

        realName.show(activity, "https://example.com/realname", false, () -> results.add("closed"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Without the button, the WebView sits one container deeper inside the content frame.
        WebView web = (WebView) ((android.view.ViewGroup) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        Object bridge = shadowOf(web).getJavascriptInterface("JsHandler");
        // Reflection reaches the bridge's method whatever the visibility of the bridge class, just
        // as the page's script would call it.
        java.lang.reflect.Method execute = bridge.getClass().getDeclaredMethod("mobAppSDKexecute", String.class, String.class);
        execute.setAccessible(true);
        execute.invoke(bridge, "close", "{}");
        // The script's close takes effect on the main looper, so the looper must idle before the
        // dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("closed", "closed"), results);
    }

    @Test
    public void selectOptionRoundTrips() throws Exception {
        SelectOption option = new SelectOption(null)
                .setBind(true)
                .setBindPlatforms(Arrays.asList("Facebook", "VK"))
                .setLanguage("vi")
                .setCloseEnable(true);
        // toString gives the option's JSON, which a new SelectOption parses back.
        SelectOption read = new SelectOption(new JSONObject(option.toString() + ""));
        read.putSafe("switchAccount", true);
        assertTrue(read.isBind());
        assertEquals(Arrays.asList("Facebook", "VK"), read.getBindPlatforms());
        // The platform check ignores case: vk matches VK, while Line, which is not in the list,
        // does not.
        assertTrue(read.isPlatformBind("vk"));
        assertFalse(read.isPlatformBind("Line"));
        assertEquals("vi", read.getLanguage());
        assertTrue(read.hasCloseEnable() && read.isCloseEnable());
        assertTrue(read.isSwitchAccount());
        // With no platforms set, the getter returns null, not an empty list.
        assertNull(new SelectOption(null).getBindPlatforms());
    }
}
