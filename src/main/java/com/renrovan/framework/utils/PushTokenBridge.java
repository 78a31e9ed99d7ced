/*
 * Passes a push registration id on to up to two static listeners, a plugin one and a channel one,
 * each replaceable through its setter or cleared with null.
 */
package com.renrovan.framework.utils;

public final class PushTokenBridge {
    private static RegistrationListener pluginListener;
    private static RegistrationListener channelListener;

    private PushTokenBridge() {
    }

    public static void setPluginListener(RegistrationListener listener) {
        pluginListener = listener;
    }

    public static void setChannelListener(RegistrationListener listener) {
        channelListener = listener;
    }

    /**
     * The plugin listener is called before the channel listener; a listener left null is skipped.
     */
    public static void notifyRegistrationId(String regid) {
        if (pluginListener != null) {
            pluginListener.onRegistrationId(regid);
        }
        if (channelListener != null) {
            channelListener.onRegistrationId(regid);
        }
    }

    public interface RegistrationListener {
        void onRegistrationId(String regid);
    }
}
