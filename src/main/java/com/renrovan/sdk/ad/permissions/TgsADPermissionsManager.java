/*
 * Shows the ad-permissions dialog and keeps the privacy link and result callback in static fields
 * that the dialog's link and buttons read.
 */
package com.renrovan.sdk.ad.permissions;

import android.app.Activity;

import com.renrovan.sdk.android.R;

public class TgsADPermissionsManager {

    private static TgsADPermissionsView adPermissionsView;
    public static TgsADPermissionsInterface adPermissionsInterface;
    public static String euPrivacyPolicy;

    public static void show(Activity activity, String euPrivacyPolicy, TgsADPermissionsInterface permissionsInterface){
        TgsADPermissionsManager.euPrivacyPolicy = euPrivacyPolicy;
        adPermissionsView = new TgsADPermissionsView(activity,R.style.NoTitleDialogTheme);
        adPermissionsView.show();
        // Set after show(), but the buttons read it only when clicked.
        TgsADPermissionsManager.adPermissionsInterface = permissionsInterface;
    }
}
