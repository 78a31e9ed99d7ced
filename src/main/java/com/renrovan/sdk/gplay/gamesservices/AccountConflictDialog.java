/*
 * Asks the user, through an alert dialog that cannot be cancelled, whether to take the cloud copy
 * or keep the local one, and reports the answer through OnConflictResolved. The static string
 * overrides set by setStrings replace the resource texts. They are read only when show builds the
 * dialog on the UI thread.
 */
package com.renrovan.sdk.gplay.gamesservices;

import android.app.Activity;
import android.app.AlertDialog;

import com.renrovan.plugin.tgsoverseas.R;
import com.renrovan.sdk.debug.Debug;

public class AccountConflictDialog {
    /**
     * Receives true for the positive button. Receives false for the negative button, or when no
     * Activity was given.
     */
    public interface OnConflictResolved {
        void onResolved(boolean useCloud);
    }

    /**
     * These values are shared by every show call in the process. A null field means the string
     * resource for that role is used instead.
     */
    private static String sTitleOverride;
    private static String sMessageOverride;
    private static String sYesOverride;
    private static String sNoOverride;

    /**
     * Passing null for any argument restores the resource text for that slot. The values take
     * effect for dialogs built after this call.
     */
    public static void setStrings(String title, String message, String yes, String no) {
        sTitleOverride = title;
        sMessageOverride = message;
        sYesOverride = yes;
        sNoOverride = no;
    }

    public static void show(Activity activity, String cloudLevel, String cloudExp,
                            long cloudVolume, OnConflictResolved cb) {
        // With no callback there is nobody to report a choice to, so no dialog is shown.
        if (cb == null) return;
        // Without an Activity the answer falls back to false at once, on the caller's thread.
        if (activity == null) {
            Debug.D("[AccountConflictDialog] Activity null, fallback to keep local.");
            cb.onResolved(false);
            return;
        }
        activity.runOnUiThread(() -> {
            String title = sTitleOverride != null ? sTitleOverride
                    : activity.getString(R.string.tgs_gs_conflict_title);
            String message = sMessageOverride != null ? sMessageOverride
                    : activity.getString(R.string.tgs_gs_conflict_message);
            String yes = sYesOverride != null ? sYesOverride
                    : activity.getString(R.string.tgs_gs_conflict_yes);
            String no = sNoOverride != null ? sNoOverride
                    : activity.getString(R.string.tgs_gs_conflict_no);
            // Because the dialog cannot be cancelled, back presses and outside taps do nothing,
            // and the callback is reached only through one of the two buttons.
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(yes, (d, w) -> cb.onResolved(true))
                    .setNegativeButton(no, (d, w) -> cb.onResolved(false))
                    .setCancelable(false)
                    .show();
        });
    }
}
