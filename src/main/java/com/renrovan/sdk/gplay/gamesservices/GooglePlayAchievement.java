/*
 * Wraps the Play Games achievements client for a native bridge. Each public method checks its
 * arguments, starts an asynchronous client request and returns at once; the outcome arrives later
 * through OnAndroidNativeCallback via notifyCallback. A true return only means the request was
 * started. False means the argument check failed and the callback has already received 2005.
 * Finished requests report 2000 on success, or 2001 with the exception text on failure.
 * loadAchievements also flattens the loaded list into a pipe-separated text payload, and
 * showAchievementsUI launches the achievements screen.
 */
package com.renrovan.sdk.gplay.gamesservices;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.safedk.android.utils.Logger;
import com.renrovan.sdk.core.OnAndroidNativeCallback;
import com.renrovan.sdk.debug.Debug;

public class GooglePlayAchievement {

    /**
     * Request code attached to the launch of the achievements screen.
     */
    private static final int RC_ACHIEVEMENTS_UI = 9001;

    /**
     * The callback gets 2000 with an empty payload on success. On failure it gets 2001 with the
     * exception text, or the fixed fallback text when the task carries no exception.
     */
    public boolean unlock(Activity activity, String achievementId, OnAndroidNativeCallback callback) {
        if (activity == null || achievementId == null || achievementId.length() == 0) {
            notifyCallback(2005, "Invalid args.", null, callback);
            return false;
        }

        AchievementsClient client = PlayGames.getAchievementsClient(activity);
        client.unlockImmediate(achievementId).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Debug.D("[GooglePlayAchievement] unlock success: " + achievementId);
                notifyCallback(2000, "Unlocked.", null, callback);
            } else {
                Exception ex = task.getException();
                String err = ex != null ? ex.toString() : "unlock failed";
                Debug.D("[GooglePlayAchievement] unlock failed: " + achievementId + " err=" + err);
                notifyCallback(2001, err, null, callback);
            }
        });
        return true;
    }

    /**
     * numSteps must be positive, so zero or a negative value is rejected with 2005. On success the
     * payload is "unlocked" if this increment unlocked the achievement, and empty otherwise.
     */
    public boolean increment(Activity activity, String achievementId, int numSteps, OnAndroidNativeCallback callback) {
        if (activity == null || achievementId == null || achievementId.length() == 0 || numSteps <= 0) {
            notifyCallback(2005, "Invalid args.", null, callback);
            return false;
        }

        AchievementsClient client = PlayGames.getAchievementsClient(activity);
        client.incrementImmediate(achievementId, numSteps).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // Boolean.TRUE.equals treats a null result as not unlocked, instead of throwing
                // while unboxing.
                boolean justUnlocked = Boolean.TRUE.equals(task.getResult());
                Debug.D("[GooglePlayAchievement] increment success: " + achievementId + " +" + numSteps + " unlocked=" + justUnlocked);
                notifyCallback(2000, "Incremented.", justUnlocked ? "unlocked" : "", callback);
            } else {
                Exception ex = task.getException();
                String err = ex != null ? ex.toString() : "increment failed";
                Debug.D("[GooglePlayAchievement] increment failed: " + achievementId + " err=" + err);
                notifyCallback(2001, err, null, callback);
            }
        });
        return true;
    }

    /**
     * Uses the same positive check and "unlocked" payload rule as increment, but sends an absolute
     * count rather than a delta: steps=5 requests 5, not current plus 5.
     */
    public boolean setSteps(Activity activity, String achievementId, int steps, OnAndroidNativeCallback callback) {
        if (activity == null || achievementId == null || achievementId.length() == 0 || steps <= 0) {
            notifyCallback(2005, "Invalid args.", null, callback);
            return false;
        }

        AchievementsClient client = PlayGames.getAchievementsClient(activity);
        client.setStepsImmediate(achievementId, steps).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                boolean justUnlocked = Boolean.TRUE.equals(task.getResult());
                Debug.D("[GooglePlayAchievement] setSteps success: " + achievementId + " = " + steps + " unlocked=" + justUnlocked);
                notifyCallback(2000, "Steps set.", justUnlocked ? "unlocked" : "", callback);
            } else {
                Exception ex = task.getException();
                String err = ex != null ? ex.toString() : "setSteps failed";
                Debug.D("[GooglePlayAchievement] setSteps failed: " + achievementId + " err=" + err);
                notifyCallback(2001, err, null, callback);
            }
        });
        return true;
    }

    /**
     * Results follow the same 2000/2001 pattern as unlock, with an empty payload on success.
     */
    public boolean reveal(Activity activity, String achievementId, OnAndroidNativeCallback callback) {
        if (activity == null || achievementId == null || achievementId.length() == 0) {
            notifyCallback(2005, "Invalid args.", null, callback);
            return false;
        }

        AchievementsClient client = PlayGames.getAchievementsClient(activity);
        client.revealImmediate(achievementId).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Debug.D("[GooglePlayAchievement] reveal success: " + achievementId);
                notifyCallback(2000, "Revealed.", null, callback);
            } else {
                Exception ex = task.getException();
                String err = ex != null ? ex.toString() : "reveal failed";
                Debug.D("[GooglePlayAchievement] reveal failed: " + achievementId + " err=" + err);
                notifyCallback(2001, err, null, callback);
            }
        });
        return true;
    }

    public boolean showAchievementsUI(Activity activity, OnAndroidNativeCallback callback) {
        if (activity == null) {
            notifyCallback(2005, "Activity is null.", null, callback);
            return false;
        }

        AchievementsClient client = PlayGames.getAchievementsClient(activity);
        client.getAchievementsIntent().addOnCompleteListener(task -> {
            // A successful task with a null intent is treated as a failure, because there would be
            // nothing to launch.
            if (!task.isSuccessful() || task.getResult() == null) {
                Exception ex = task.getException();
                String err = ex != null ? ex.toString() : "getAchievementsIntent failed";
                Debug.D("[GooglePlayAchievement] getAchievementsIntent failed: " + err);
                notifyCallback(2001, err, null, callback);
                return;
            }
            try {
                final Intent intent = task.getResult();
                // If this listener already runs on the UI thread, runOnUiThread starts the launch
                // at once, so a launch exception reaches the catch below. Otherwise the launch is
                // queued and the code continues straight away.
                activity.runOnUiThread(() -> safedk_Activity_startActivityForResult(
                        activity, intent, RC_ACHIEVEMENTS_UI));
                Debug.D("[GooglePlayAchievement] Achievements UI opened.");
                // Here 2000 means the launch was handed to the UI thread, not that the screen is
                // already visible.
                notifyCallback(2000, "Opened.", null, callback);
            } catch (Exception e) {
                Debug.D("[GooglePlayAchievement] startActivity failed: " + e);
                notifyCallback(2001, e.toString(), null, callback);
            }
        });
        return true;
    }

    /**
     * forceReload is passed straight to load. Success and failure are handled by separate
     * listeners, and the failure path sends 2001 with the exception text.
     */
    public boolean loadAchievements(Activity activity, boolean forceReload, OnAndroidNativeCallback callback) {
        if (activity == null) {
            notifyCallback(2005, "Activity is null.", null, callback);
            return false;
        }

        AchievementsClient client = PlayGames.getAchievementsClient(activity);
        client.load(forceReload).addOnSuccessListener(annotated -> {
            AchievementBuffer buf = annotated.get();
            // A null buffer counts as zero entries, so the loop is skipped and an empty payload is
            // reported.
            int count = buf != null ? buf.getCount() : 0;
            Debug.D("[GooglePlayAchievement] loadAchievements ok, count=" + count
                    + ", stale=" + annotated.isStale());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < count; i++) {
                Achievement a = buf.get(i);
                int type = a.getType();
                // Step counts stay 0 for achievements that are not incremental, so every line
                // still has five fields.
                int cur = 0, tot = 0;
                if (type == Achievement.TYPE_INCREMENTAL) {
                    cur = a.getCurrentSteps();
                    tot = a.getTotalSteps();
                }
                Debug.D("[GooglePlayAchievement] loaded[" + i + "] id=" + a.getAchievementId()
                        + " name=" + a.getName() + " state=" + a.getState()
                        + " type=" + type
                        + (type == Achievement.TYPE_INCREMENTAL ? (" steps=" + cur + "/" + tot) : ""));
                // Each achievement becomes one line of the form id|name|state|current|total
                // followed by a newline. For example, an incremental achievement at 3 of 10 steps
                // gives id|name|state|3|10.
                sb.append(a.getAchievementId()).append('|')
                        .append(a.getName()).append('|')
                        .append(a.getState()).append('|')
                        .append(cur).append('|')
                        .append(tot).append('\n');
            }
            // The buffer is released only after every entry has been read out of it.
            if (buf != null) {
                buf.release();
            }
            notifyCallback(2000, "Loaded " + count, sb.toString(), callback);
        }).addOnFailureListener(e -> {
            Debug.D("[GooglePlayAchievement] loadAchievements failed: " + e);
            notifyCallback(2001, e.toString(), null, callback);
        });
        return true;
    }

    /**
     * Turns null texts into empty strings so the callback never receives null, and does nothing
     * when no callback was given.
     */
    private void notifyCallback(int msgType, String msgMethod, String msgParam, OnAndroidNativeCallback callback) {
        if (callback != null) {
            callback.OnAndroidNativeCallback(msgType,
                    msgMethod != null ? msgMethod : "",
                    msgParam != null ? msgParam : "");
        }
    }

    /**
     * Logs a fixed trace line, then starts the activity for a result. A null intent is ignored and
     * nothing is launched.
     */
    public static void safedk_Activity_startActivityForResult(Activity activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
