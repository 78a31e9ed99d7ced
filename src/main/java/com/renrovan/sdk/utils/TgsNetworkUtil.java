/*
 * Reports whether any network the system knows about has the VPN transport. It checks the active
 * network first, then scans every network ConnectivityManager lists. A null context, a missing
 * service, an empty network list or any exception gives false and a Debug log line. Only a network
 * whose capabilities include the VPN transport gives true.
 */
package com.renrovan.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.renrovan.sdk.debug.Debug;

/**
 * TGS Network Utility Class
 * Provides network-related detection and utility methods
 */
public class TgsNetworkUtil {
    private static final String TAG = "sdktgs.NetworkUtil";

    /**
     * Check if VPN is connected
     * 
     * @param context Application context
     * @return true if VPN is connected, false otherwise
     */
    public static boolean isVPNConnected(Context context) {
        if (context == null) {
            Debug.W(TAG, "Context is null");
            return false;
        }

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                Debug.W(TAG, "ConnectivityManager is null");
                return false;
            }

            // First try to check active network
            Network activeNetwork = connectivityManager.getActiveNetwork();
            // getActiveNetwork returns null when there is no default network, and the check then
            // goes straight to the full list.
            if (activeNetwork != null) {
                NetworkCapabilities capabilities = connectivityManager
                        .getNetworkCapabilities(activeNetwork);
                // Null capabilities, such as those of a network that has just gone away, are
                // skipped rather than counted as VPN.
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    Debug.D(TAG, "VPN is connected on active network");
                    return true;
                }
            }

            // If active network check fails, try to check all networks
            Network[] allNetworks = connectivityManager.getAllNetworks();
            if (allNetworks == null || allNetworks.length == 0) {
                Debug.D(TAG, "No networks available");
                return false;
            }

            // Returns on the first VPN match; the order of the array decides which network gets
            // logged.
            for (Network network : allNetworks) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    Debug.D(TAG, "VPN is connected on network: " + network);
                    return true;
                }
            }

            Debug.D(TAG, "No VPN connection found");
            return false;
        } catch (SecurityException e) {
            Debug.E(TAG, "Security exception while checking VPN status: " + e.getMessage());
            return false;
        } catch (Exception e) {
            Debug.E(TAG, "Unexpected error while checking VPN status: " + e.getMessage());
            return false;
        }
    }
}
