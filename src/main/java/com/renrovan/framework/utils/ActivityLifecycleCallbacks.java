/*
 * Tracks the currently resumed Activity through a weak reference, so it can be garbage collected,
 * and turns changes to it into foreground and background signals. A resume with no live previously
 * tracked Activity signals foreground; a stop or destroy of the tracked Activity clears it and
 * signals background. Subclasses get the signals by overriding onActivityBackgroundChange;
 * getCurrentActivity returns the tracked Activity or null.
 */
package com.renrovan.framework.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Application的激活生命管理
 */
public class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }


    @Override
    public void onActivityPaused(Activity activity) {


    }

    /**
     * Most recently resumed Activity; null or cleared once that Activity stops, is destroyed or is
     * collected.
     */
    private WeakReference<Activity> mCurrentActivity;
    @Override
    public void onActivityResumed(Activity activity) {

        // The previous reference is kept so the foreground test compares against the state before
        // this resume.
        WeakReference<Activity> lastActivity = mCurrentActivity;
        mCurrentActivity = activity != null ? new WeakReference<Activity>(activity) : null;
        Activity oldActivity = lastActivity != null ? lastActivity.get() : null;
        // Switching Activities keeps the old one tracked until the new one resumes, so no event
        // fires: A resumes (foreground), B resumes while A is still live (no event), A then stops
        // but B is tracked (no background).
        if (oldActivity == null) {
            // 之前没有当前activity，这里认为切到前台
            onActivityBackgroundChange(true, activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only the tracked Activity's stop counts as going to background; stopping any other
        // Activity is ignored.
        backgroundCurrent(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Same check as stop; if stop already cleared the reference, this does nothing.
        backgroundCurrent(activity);
    }

    /**
     * Returns true only when activity is the live tracked Activity, after clearing the reference
     * and signalling background; otherwise false with no change.
     */
    private boolean backgroundCurrent(Activity activity) {
        if (activity != null) {
            Activity current = null;
            WeakReference<Activity> lastActivity = mCurrentActivity;
            if (lastActivity != null) {
                current = lastActivity.get();
            }
            if (current != null) {
                if (current == activity) {
                    mCurrentActivity = null;
                    // Clearing the reference object itself makes any copy of it already read yield
                    // null too.
                    lastActivity.clear();
                    onActivityBackgroundChange(false, activity);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null when nothing is tracked or the tracked Activity was garbage collected.
     */
    public final Activity getCurrentActivity() {
        WeakReference<Activity> lastActivity = mCurrentActivity;
        Activity current = lastActivity != null ? lastActivity.get() : null;
        return current;
    }

    // 切前、后台回调，由子类处理
    protected void onActivityBackgroundChange(boolean resumeOrPause, Activity activity) {
    }

}
