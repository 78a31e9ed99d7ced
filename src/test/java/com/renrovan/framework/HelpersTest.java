/*
 * Checks the framework's storage, device-info, encryption, notification and push-token helpers,
 * using the activity, results list and waitFor inherited from SdkTestBase. The MiddleUtils
 * singleton carries the privacy agreement across calls.
 */
package com.renrovan.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Build;
import android.provider.Settings;

import com.renrovan.framework.utils.DeviceInfoUtils;
import com.renrovan.framework.utils.EncryptUtils;
import com.renrovan.framework.utils.MiddleUtils;
import com.renrovan.framework.utils.NotificationPermissionHelper;
import com.renrovan.framework.utils.PushTokenBridge;
import com.renrovan.framework.utils.SpUtils;

import org.junit.Test;

import java.util.Arrays;

/** The framework's device and privacy helpers. */
public class HelpersTest extends SdkTestBase {


    @Test
    public void spUtilsStoresOffTheCallersThreadByType() throws Exception {
        // Only the string, saved second, is waited for, and the int is read right after, so the
        // test relies on both saves finishing in order.
        SpUtils.saveSpData(activity, "level", 12);
        SpUtils.saveSpData(activity, "name", "hero");
        waitFor(() -> "hero".equals(SpUtils.getSpData(activity, "name", "")));
        assertEquals(12, SpUtils.getSpData(activity, "level", 0));
        // Reading a string key with an int default is expected to give null, not the string and
        // not the default.
        assertEquals(null, SpUtils.getSpData(activity, "name", 0));
    }

    @Test
    public void androidIdIsHiddenUntilThePrivacyProtocolIsAgreed() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        DeviceInfoUtils device = DeviceInfoUtils.getInstance(activity);
        // Before agreement, the id is expected to be an empty string even though one is set.
        assertEquals("", device.getAndroidId(activity));
        MiddleUtils.getInstance().setIsAgreeProtocol(activity);
        waitFor(() -> MiddleUtils.getInstance().getIsAgreeProtocol(activity));
        assertEquals("0123456789abcdef", device.getAndroidId(activity));
        assertEquals(Build.MODEL, device.getDeviceName());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), device.getOSVersion());
        // never the processor index that leads /proc/cpuinfo on 64-bit processors
        assertFalse(device.getCpuType().matches("\\d+"));
    }

    @Test
    public void encryptUtilsDigestsAndAesRoundTrip() {
        assertEquals("5d41402abc4b2a76b9719d911017c592", EncryptUtils.md5("hello"));
        // The byte-array digest must equal the string digest of the same text.
        assertEquals(EncryptUtils.md5("hello"), EncryptUtils.encryptionMD5("hello".getBytes()));
        String key = "0123456789abcdef";
        String secret = EncryptUtils.aesEncrypt("order=42", key);
        // The ciphertext must not contain the plain text, and decrypting with the same key must
        // give it back.
        assertFalse(secret.contains("order"));
        assertEquals("order=42", EncryptUtils.aesDecrypt(secret, key));
        assertEquals("", EncryptUtils.aesEncrypt("order=42", ""));
    }

    @Test
    public void notificationPermissionIsAskedOnce() {
        NotificationPermissionHelper.afterPushSdkInit(activity);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A second, separate Activity that receives no request, which shows the request is made
        // once across Activities rather than once per Activity.
        android.app.Activity later = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        NotificationPermissionHelper.afterPushSdkInit(later);
        assertEquals(null, shadowOf(later).getLastRequestedPermission());
    }

    @Test
    public void pushTokenReachesThePluginThenTheChannel() {
        PushTokenBridge.setChannelListener(id -> results.add("channel:" + id));
        PushTokenBridge.setPluginListener(id -> results.add("plugin:" + id));
        PushTokenBridge.notifyRegistrationId("reg-1");
        // Both listeners are cleared before the assertion, so the bridge keeps no lambda from this
        // test.
        PushTokenBridge.setPluginListener(null);
        PushTokenBridge.setChannelListener(null);
        // The plugin listener is expected to hear the id before the channel listener, even though
        // the channel listener was set first.
        assertEquals(Arrays.asList("plugin:reg-1", "channel:reg-1"), results);
    }
}
