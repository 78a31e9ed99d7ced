/*
 * Tests the SDK's background parts under Robolectric: the emulator check service, both through its
 * local binder and through a proxy that marshals every call, foreground tracking of the game's
 * activity, the loading overlay's status codes through play, pause and the activity lifecycle,
 * cutout padding, device risk fields and VPN detection. Results are read back through the SDK's
 * singletons and static helpers, so state from one step, such as a registered listener or the
 * current overlay view, carries into the next. Asynchronous effects are awaited with waitFor
 * before they are checked.
 */
package com.renrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.renrovan.framework.SdkTestBase;
import com.renrovan.framework.utils.ConfigUtils;
import com.renrovan.framework.utils.MiddleUtils;
import com.renrovan.sdk.activity.ActivityLifecycle;
import com.renrovan.sdk.activity.OnForegroundChange;
import com.renrovan.sdk.anim.AnimManager;
import com.renrovan.sdk.anim.CutoutPaddingHelper;
import com.renrovan.sdk.anim.view.IAnimView;
import com.renrovan.sdk.device.EmulatorCheckService;
import com.renrovan.sdk.device.IEmulatorCheckAidlInterface;
import com.renrovan.sdk.utils.DeviceRiskInfoProvider;
import com.renrovan.sdk.utils.TgsNetworkUtil;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/** The SDK's services and runtime parts, from the game's call. */
public class ServicesTest extends SdkTestBase {

    /** A binder from another process: no local interface, every call marshalled through transact. */
    private static IBinder remote(IBinder service) {
        // Returning null from queryLocalInterface makes asInterface build a proxy, and onTransact
        // hands the raw parcels to the real service, so the marshalling code on both the proxy and
        // the stub side runs.
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void emulatorCheckAnswersThroughStubAndProxy() throws Exception {
        IBinder binder = Robolectric.buildService(EmulatorCheckService.class).create().get().onBind(new Intent());
        // In the same process, asInterface returns the service's own binder.
        assertSame(binder, IEmulatorCheckAidlInterface.Stub.asInterface(binder));
        IEmulatorCheckAidlInterface proxy = IEmulatorCheckAidlInterface.Stub.asInterface(remote(binder));
        assertFalse(proxy.isEmulator());
        // After the build fingerprint changes, the same proxy answers true, so the check runs on
        // each call.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_arm64/emu64a:15/AE3A.240806.005/12228598:userdebug/dev-keys");
        assertTrue(proxy.isEmulator());
    }

    @Test
    public void foregroundListenersHearTheGameLeaveAndComeBack() throws Exception {
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        MiddleUtils.getInstance().setInitActivity(game.get());
        // Changes may arrive off the test thread, hence the synchronized list and the waits.
        List<String> changes = Collections.synchronizedList(new ArrayList<>());
        ActivityLifecycle.getInstance().put("game", (OnForegroundChange) (foreground, a) -> changes.add("foreground:" + foreground));
        game.pause().stop().restart().start().resume();
        assertSame(game.get(), ActivityLifecycle.getInstance().getCurrentActivity());
        game.pause().stop();
        // Exactly two changes are expected by this point: true, then false.
        waitFor(() -> changes.size() == 2);
        // Once the listener is removed, coming back adds nothing; the sleep gives a late change
        // time to appear before the list is compared.
        ActivityLifecycle.getInstance().remove("game");
        game.restart().start().resume();
        Thread.sleep(200);
        assertEquals(Arrays.asList("foreground:true", "foreground:false"), changes);
    }


    private static View overlay(Activity activity) {
        // The overlay is found by its tag under the content view.
        return activity.findViewById(android.R.id.content).findViewWithTag("AnimManager_AnimView");
    }

    @Test
    public void loadingOverlayPlaysPausesAndIsRemoved() throws Exception {
        AnimManager anim = AnimManager.getInstance();
        // nothing configured: nothing is added and the status is an error
        anim.injectVideo(activity);
        assertNull(overlay(activity));
        // Status -1 means no media is configured.
        assertEquals("{\"status\":-1}", anim.getAnimStatusSync());

        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Activity unity = game.get();
        // An empty file in the external files directory is enough for updateMediaConfig to accept
        // the name.
        new FileOutputStream(new File(unity.getExternalFilesDir(null), "loading.mp4")).close();
        anim.updateMediaConfig(unity, "loading.mp4");
        List<String> async = new ArrayList<>();
        // The async listener receives each status change from here on: 0 on inject, 2 on play, 3
        // on pause, 2 on play, then 3 and 2 from the game's pause and resume.
        anim.getAnimStatusAsync(unity, async::add);
        anim.injectVideo(unity);
        assertTrue(overlay(unity).getParent() == unity.findViewById(android.R.id.content));
        assertEquals("{\"status\":0}", anim.getAnimStatusSync());
        anim.playAnim(unity);
        assertEquals("{\"status\":2}", anim.getAnimStatusSync());
        anim.pauseAnim(unity);
        assertEquals("{\"status\":3}", anim.getAnimStatusSync());
        anim.playAnim(unity);
        // Pausing the game pauses a playing overlay, and resuming it brings the overlay back to
        // status 2.
        game.pause();
        assertEquals("{\"status\":3}", anim.getAnimStatusSync());
        game.resume();
        assertEquals("{\"status\":2}", anim.getAnimStatusSync());
        assertEquals(Arrays.asList("{\"status\":0}", "{\"status\":2}", "{\"status\":3}", "{\"status\":2}",
                "{\"status\":3}", "{\"status\":2}"), async);

        View view = overlay(unity);
        anim.removeAnimView(unity);
        assertNull(overlay(unity));
        // a view injected before the old one's release ends still pauses with the game
        anim.injectVideo(unity);
        anim.playAnim(unity);
        // The old view is detached asynchronously, so the test waits for it before pausing the
        // game.
        waitFor(() -> view.getParent() == null);
        game.pause();
        assertEquals("{\"status\":3}", anim.getAnimStatusSync());
        View next = overlay(unity);
        anim.removeAnimView(unity);
        waitFor(() -> next.getParent() == null);
    }

    @Test
    public void loadingOverlayFromTheConfiguredRawName() {
        // The name is padded with spaces, and the overlay must still be injected.
        ConfigUtils.getInstance().addValue("tgs_loading_media_path", " tgs_loading_test ");
        try {
            AnimManager.getInstance().injectAnimView(activity, IAnimView.MediaType.VIDEO);
            assertTrue(overlay(activity) instanceof IAnimView);
            assertEquals("{\"status\":0}", AnimManager.getInstance().getAnimStatusSync());
        } finally {
            // Removing the key in finally keeps the shared config from reaching other tests.
            ConfigUtils.getInstance().configValues.remove("tgs_loading_media_path");
        }
    }

    @Test
    public void cutoutPaddingIsTheStatusBarWithoutACutout() {
        CutoutPaddingHelper.applyCutoutPadding(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // With no cutout, the top padding equals the platform's status_bar_height and the other
        // sides stay at zero.
        assertEquals(activity.getResources().getDimensionPixelSize(id), content.getPaddingTop());
        assertTrue(content.getPaddingTop() > 0);
        assertEquals(0, content.getPaddingLeft() + content.getPaddingRight() + content.getPaddingBottom());
    }

    @Test
    public void deviceRiskInfoComesFromTheDevice() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperator("310260");
        shadowOf(telephony).setSimOperator("310410");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimCountryIso("us");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals(TimeZone.getDefault().getID(), DeviceRiskInfoProvider.getTimeZoneId(activity));
        assertEquals("310260", DeviceRiskInfoProvider.getNetworkOperator(activity));
        assertEquals("310410", DeviceRiskInfoProvider.getSimOperator(activity));
        assertTrue(DeviceRiskInfoProvider.isSimReady(activity));
        // The SIM country us comes back upper-cased as US.
        assertEquals("US", DeviceRiskInfoProvider.getCountryCode(activity));
        assertEquals("a1b2c3d4e5f60718", DeviceRiskInfoProvider.getAndroidId(activity));
        assertEquals(java.util.Locale.getDefault().getLanguage(), DeviceRiskInfoProvider.getPrimaryLanguageCode(activity));
        // no Google Play services on this device
        assertEquals("", DeviceRiskInfoProvider.getGaid(activity));
    }

    @Test
    public void vpnIsSeenOnTheActiveNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default active network carries no VPN transport.
        assertFalse(TgsNetworkUtil.isVPNConnected(activity));
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // Giving the active network VPN transport capabilities is enough for the check to report
        // true.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), vpn);
        assertTrue(TgsNetworkUtil.isVPNConnected(activity));
    }
}
