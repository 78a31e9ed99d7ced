/*
 * Ties the loading animation view that AnimManager placed in an activity's content layout to that
 * activity's lifecycle, so the animation pauses, resumes and is released along with it.
 * AnimManager creates one instance on first injection, registers it with the Application, and
 * unregisters it once its last view is removed. The flag makes repeated register or unregister
 * calls no-ops. On resume, pause and destroy, it acts only for UnityPlayerActivity instances. It
 * looks up the view through AnimManager.findAnimView and does nothing when no view is found or the
 * view does not implement IAnimView.
 */
package com.renrovan.sdk.anim;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import com.renrovan.sdk.anim.view.IAnimView;
import com.renrovan.sdk.debug.Debug;
import com.unity3d.player.UnityPlayerActivity;

/**
 * @Description: 动画生命周期管理器
 */
public class AnimLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AnimLifecycleManager";
    /**
     * Mirrors the Application registration state, so a second register does not add this callback
     * twice and an unregister without a prior register does nothing.
     */
    private boolean isRegistered = false;

    public void registerLifecycleCallbacks(Application application) {
        if (application != null && !isRegistered) {
            application.registerActivityLifecycleCallbacks(this);
            isRegistered = true;
            Debug.D(TAG, "registerLifecycleCallbacks: registered");
        }
    }

    public void unregisterLifecycleCallbacks(Application application) {
        if (application != null && isRegistered) {
            application.unregisterActivityLifecycleCallbacks(this);
            isRegistered = false;
            Debug.D(TAG, "unregisterLifecycleCallbacks: unregistered");
        }
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    /**
     * Created, started, stopped and save-state events are not needed; only resume, pause and
     * destroy reach the view.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Debug.D(TAG, String.format("onActivityResumed: %s", activity));
        // Lifecycle callbacks arrive for every activity in the process, so other activity types
        // are ignored here.
        if (isUnityPlayerActivity(activity)) {
            resumeAnimForActivity(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Debug.D(TAG, String.format("onActivityPaused: %s", activity));
        if (isUnityPlayerActivity(activity)) {
            pauseAnimForActivity(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Debug.D(TAG, String.format("onActivityDestroyed: %s", activity));
        if (isUnityPlayerActivity(activity)) {
            releaseAnimResourcesForActivity(activity);
        }
    }

    /**
     * instanceof is false for null, so a null activity is treated as a non-Unity activity.
     */
    private boolean isUnityPlayerActivity(Activity activity) {
        return activity instanceof UnityPlayerActivity;
    }

    /**
     * Public so AnimManager.pauseAnim can reuse it for manual pauses; a view that does not
     * implement IAnimView is left untouched.
     */
    public void pauseAnimForActivity(Activity activity) {
        View animView = AnimManager.getInstance().findAnimView(activity);
        if (animView == null) {
            Debug.D(TAG, "pauseAnimForActivity: animView not found");
            return;
        }
        if (animView instanceof IAnimView) {
            ((IAnimView) animView).handlePause();
            Debug.D(TAG, "pauseAnimForActivity: handlePause called");
        }
    }

    public void resumeAnimForActivity(Activity activity) {
        View animView = AnimManager.getInstance().findAnimView(activity);
        if (animView == null) {
            Debug.D(TAG, "resumeAnimForActivity: animView not found");
            return;
        }
        if (animView instanceof IAnimView) {
            ((IAnimView) animView).handleResume();
            Debug.D(TAG, "resumeAnimForActivity: handleResume called");
        }
    }

    /**
     * Runs on activity destroy, so the player's resources are released even when removeAnimView
     * was never called; the view is not detached or untagged here.
     */
    private void releaseAnimResourcesForActivity(Activity activity) {
        View animView = AnimManager.getInstance().findAnimView(activity);
        if (animView == null) {
            Debug.D(TAG, "releaseAnimResourcesForActivity: animView not found");
            return;
        }
        if (animView instanceof IAnimView) {
            ((IAnimView) animView).handleDestroy();
            Debug.D(TAG, "releaseAnimResourcesForActivity: handleDestroy called");
        }
    }
}
