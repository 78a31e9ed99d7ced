/*
 * Confirm walks the checkboxes in order and hands the result to the listener held in
 * TgsADPermissionsManager's static field.
 */
package com.renrovan.sdk.ad.permissions;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;

import com.renrovan.sdk.android.R;

/**
 * Consent detail dialog: the player ticks the consent types to grant, and confirm reports the
 * ticked ones, comma-separated, as Accept does.
 */
public class TgsADPermissionsManageView extends Dialog {

    /**
     * Parallel to TYPES: index i pairs a checkbox with its consent type, so both arrays must keep
     * the same length and order.
     */
    private static final int[] CHECK_IDS = {R.id.checkAdStorage, R.id.checkAnalyticsStorage,
            R.id.checkAdUserData, R.id.checkAdPersonalizationSignals};
    private static final String[] TYPES = {"ad_storage", "analytics_storage", "ad_user_data",
            "ad_personalization_signals"};

    public TgsADPermissionsManageView(Context context, int theme) {
        super(context, theme);
        // The back key and outside touches are ignored, so confirm is the only way out.
        setCancelable(false);
        setContentView(R.layout.tgs_ad_permissions_manage_dialog);
        findViewById(R.id.buttonConfirm).setOnClickListener(view -> {
            dismiss();
            StringBuilder granted = new StringBuilder();
            for (int i = 0; i < TYPES.length; i++) {
                if (((CheckBox) findViewById(CHECK_IDS[i])).isChecked()) {
                    // A comma goes before every type but the first. Ticking the first and third
                    // boxes gives ad_storage,ad_user_data, and ticking none gives an empty string.
                    granted.append(granted.length() > 0 ? "," : "").append(TYPES[i]);
                }
            }
            // The field is read at click time; if it is null, the choice is dropped.
            if (TgsADPermissionsManager.adPermissionsInterface != null) {
                TgsADPermissionsManager.adPermissionsInterface.adPermissionsCallback(granted.toString());
            }
        });
    }
}
