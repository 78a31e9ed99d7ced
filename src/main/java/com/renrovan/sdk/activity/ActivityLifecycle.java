/*
 * Keeps one app-wide registry of listeners keyed by tag and forwards foreground and background
 * changes to them. put and remove edit the map under its own lock, then call checkRegister, which
 * registers the lifecycle callbacks with the Application only while the map holds entries. On a
 * change, each listener that is an OnForegroundChange is notified on a single worker thread. The
 * Application comes from the activity UnityPlayer reports when the instance is built; without one,
 * no callbacks are registered.
 */
package com.renrovan.sdk.activity;

import android.app.Activity;
import android.app.Application;

import com.renrovan.framework.utils.ActivityLifecycleCallbacks;
import com.renrovan.sdk.unity.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ActivityLifecycle {
    /**
     * A single thread, so listener notifications run one at a time in the order they were
     * submitted.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Application mApplication;
    private Activity mActivity;
    /**
     * Null whenever empty: created on the first put and dropped when remove empties it.
     */
    private Map<Object, Listener> mListeners;
    private final ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        protected void onActivityBackgroundChange(boolean background, Activity activity) {
            super.onActivityBackgroundChange(background, activity);
            Map<Object, Listener> map = mListeners;
            if (map != null) {
                // 为了方便 remove 操作，这里需要加锁处理
                synchronized (map) {
                    Collection<Listener> listeners = map.values();
                    for (Listener listener : listeners) {
                        if (listener instanceof OnForegroundChange) {
                            OnForegroundChange onForegroundChange = (OnForegroundChange) listener;
                            // Runs once per matching listener, since it sits inside the loop; uses
                            // the activity captured at construction, not the one passed in.
                            if (mActivity instanceof UnityPlayerActivity && background) {
                                mActivity.onWindowFocusChanged(true);
                            }
                            // Listeners run on the worker thread, possibly after the lock has been
                            // released.
                            executor.execute(() -> onForegroundChange.OnForegroundChanged(background, activity));
                        }
                    }
                }
            }
        }
    };
    private static ActivityLifecycle instance;

    public static ActivityLifecycle getInstance() {
        if (instance == null) {
            // Created lazily on first call; the constructor also stores itself in instance.
            instance = new ActivityLifecycle();
        }
        return instance;
    }

    private ActivityLifecycle() {
        this(UnityPlayer.getCurrentActivity());
    }

    private ActivityLifecycle(Activity activity) {
        // With no current activity the Application is null, so checkRegister always returns false.
        this(activity != null ? activity.getApplication() : null);
        mActivity = activity;
        instance = this;
    }

    private ActivityLifecycle(Application app) {
        mApplication = app;
    }

    /**
     * 添加监听器
     *
     * @param listener 监听器
     * @return 返回监听器
     */
    public Object put(Listener listener) {
        // With a null tag the listener itself becomes the key and is returned.
        return put(null, listener);
    }

    /**
     * 为指定监听器添加标签，可通过标签来删除对应的监听器
     *
     * @param tag      标签
     * @param listener 监听器
     * @return 返回标签
     */
    public Object put(Object tag, Listener listener) {
        // A null listener adds nothing but still returns the tag, or null when the tag is also
        // null.
        if (listener != null) {
            // 初始化集合类
            Map<Object, Listener> listeners;
            if ((listeners = mListeners) == null) {
                listeners = new HashMap<>();
                mListeners = listeners;
            }

            synchronized (listeners) {
                // 添加到集合中
                // 如果 tag 为空则使用监听器对象本身作为 tag
                listeners.put(tag != null ? tag : listener, listener);
                // 检查注册状态（注册Activity生命周期）
                checkRegister();
            }
        }
        // Returns the key actually used, so passing it to remove deletes this entry; a second put
        // with the same tag replaces the first listener.
        return tag != null ? tag : listener;
    }

    /**
     * 通过标签删除监听器
     *
     * @param tag 监听器的标签
     * @return 返回被删除的监听器
     */
    public Listener remove(Object tag) {
        // A null tag returns null without touching the map.
        Map<Object, Listener> listeners = (tag != null) ? (mListeners) : null;
        if (listeners != null) {
            // 为了方便 remove 操作，这里需要加锁处理
            synchronized (listeners) {
                // Null when no listener has this tag; the emptiness check still runs.
                Listener listener = listeners.remove(tag);
                // 如果集合为空则释放集合
                if (listeners.size() <= 0) {
                    mListeners = null;
                    // 检查注册状态（注册Activity生命周期）
                    checkRegister();
                }
                // 通过标签找到监听器，并且返回
                return listener;
            }
        } else {
            // 如果 tag 对象为空，或者集合对象为空，则直接返回空
            return null;
        }
    }

    /**
     * 检查或尝试注册ActivityLifecycleCallbacks生命周期回调，后续如果还有其他注册需求请重载该方法
     * 如无监听器时则取消注册，有监听器时则尝试注册（如果有需要监听Activity生命周期的情况下）
     *
     * @return 生命周期注册情况
     */
    public boolean checkRegister() {
        Application application = mApplication;
        if (application != null) {
            // Unregistering first avoids a double registration, because put calls this on every
            // addition. The result is true whenever an Application exists, whether or not the
            // callbacks end up registered.
            application.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            Map<Object, Listener> listeners = mListeners;
            if ((listeners != null) && (listeners.size() > 0)) {
                application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            }
            return true;
        }
        return false;
    }

    public Activity getCurrentActivity() {
        // Reads the callbacks' own record, not mActivity.
        return mActivityLifecycleCallbacks.getCurrentActivity();
    }
}
