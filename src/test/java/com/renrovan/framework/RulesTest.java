/*
 * Checks three rules the SDK's jobs rest on, using the shared setup of SdkTestBase. Custom config
 * values come from the bundled asset. A key on forbiddenKeyList reads as empty through
 * getCustomValue, while getProductKey still returns its value. A switch-account failure with code
 * 1005 clears the user and reaches plugins as a logout, while any other failure goes to the
 * listener.
 */
package com.renrovan.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrovan.framework.bean.UserInfo;
import com.renrovan.framework.listener.SwitchAccountListener;
import com.renrovan.framework.utils.ConfigUtils;
import com.renrovan.framework.utils.MiddleUtils;
import com.renrovan.plugin.RecordingPlugin;

import org.junit.Test;

import java.util.Arrays;

/** The rules the jobs rest on: config reading, the switch-account error code, plugin dispatch. */
public class RulesTest extends SdkTestBase {

    @Test
    public void configValuesComeFromTheAssetAndForbiddenKeysReadEmpty() {
        ConfigUtils config = ConfigUtils.getInstance();
        assertEquals("sample", config.getCustomValue("_hu_ccn_"));
        assertEquals("", config.getCustomValue("_hu_oci_"));
        // ConfigUtils is a shared instance, so the key is removed in finally; left in, later tests
        // would read an empty value for it.
        config.forbiddenKeyList.add("_hu_pk_");
        try {
            assertEquals("", config.getCustomValue("_hu_pk_"));
            // The product key is read from the same key, yet the forbidden list does not blank it
            // here.
            assertEquals("sample_product_key", config.getProductKey());
        } finally {
            config.forbiddenKeyList.remove("_hu_pk_");
        }
    }

    @Test
    public void switchAccountCode1005LogsOutAndOtherFailuresAreReported() {
        SwitchAccountListener switchAccount = new SwitchAccountListener(listener("switch"));
        switchAccount.onFailed("err:2001,bad password");
        switchAccount.onFailed("no code here");
        // A user is set first so the 1005 message has one to clear, which the null check below
        // proves.
        MiddleUtils.getInstance().setUserInfo(new UserInfo());
        switchAccount.onFailed("err:1005,need prompt");
        // Only the two messages without code 1005 reach the listener, and a message with no code
        // at all is passed on unchanged.
        assertEquals(Arrays.asList("switch:failed:err:2001,bad password", "switch:failed:no code here"), results);
        assertNull(MiddleUtils.getInstance().getUserInfo());
        assertTrue(RecordingPlugin.CALLS.contains("logout"));
    }
}
