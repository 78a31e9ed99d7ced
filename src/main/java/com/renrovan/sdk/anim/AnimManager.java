/*
 * Keeps one process-wide manager that lays a full-screen loading animation view over an activity's
 * content layout, starts it in one of three modes, tracks its playback status and removes it
 * again. A view is found by the tag it carries inside android.R.id.content, so an activity holds
 * at most one, and a second inject into it is ignored. Injection also creates and registers
 * AnimLifecycleManager. animViewCount counts live views across activities, so the callbacks are
 * dropped only after the last one is removed. Statuses reported by the view's listener are copied
 * into currentStatus, which getAnimStatusSync serialises and on which getAnimStatusAsync sets the
 * change listener.
 */
package com.renrovan.sdk.anim;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renrovan.framework.utils.ConfigUtils;
import com.renrovan.sdk.anim.model.AnimStatus;
import com.renrovan.sdk.anim.source.MediaSource;
import com.renrovan.sdk.anim.view.AnimViewFactory;
import com.renrovan.sdk.anim.view.IAnimView;
import com.renrovan.sdk.debug.Debug;

/**
 * @Description: 动画管理器，统一管理动画视图的添加、播放、更新和移除。
 */
public class AnimManager {

    private static final String TAG = "AnimManager";
    /**
     * findAnimView searches for this tag. removeAnimView clears it first, so the view is no longer
     * found while its async release runs.
     */
    private static final String ANIM_VIEW_TAG = "AnimManager_AnimView";

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile AnimManager instance;

    /**
     * 动画生命周期管理器
     */
    private AnimLifecycleManager lifecycleManager;

    /**
     * Anim views added and not yet removed, in every activity. The lifecycle manager is dropped
     * only when none is left.
     */
    private int animViewCount = 0;

    /**
     * 当前动画展示状态
     */
    private AnimStatus currentStatus = new AnimStatus(AnimStatus.STATUS_LOADING);

    /**
     * 注入模式：控制首次注入时是否立即播放动画
     */
    public enum InjectMode {
        /**
         * 初始化但不播放（默认）
         */
        PREPARE,

        /**
         * 播放第一帧
         */
        FIRST_FRAME,

        /**
         * 注入后立即播放
         */
        AUTO_PLAY
    }

    private AnimManager() {
        // private constructor
    }

    /**
     * The unsynchronised check avoids taking the lock once the instance exists. The second check
     * inside the lock stops two threads that both saw null from each building an instance.
     */
    public static AnimManager getInstance() {
        if (instance == null) {
            synchronized (AnimManager.class) {
                if (instance == null) {
                    instance = new AnimManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加一个gif加载动画界面，默认不播放
     *
     * @param activity 注入到的 Activity
     */
    public void injectGifImage(Activity activity) {
        injectAnimView(activity, IAnimView.MediaType.GIF);
    }

    /**
     * 添加一个视频加载动画界面，默认不播放
     *
     * @param activity 注入到的 Activity
     */
    public void injectVideo(Activity activity) {
        injectAnimView(activity, IAnimView.MediaType.VIDEO);
    }

    /**
     * 注入动画视图，默认不播放（需要手动调用 playAnim）
     *
     * @param activity  注入到的 Activity
     * @param mediaType 视频/GIF...
     */
    public void injectAnimView(Activity activity, IAnimView.MediaType mediaType) {
        injectAnimView(activity, mediaType, InjectMode.PREPARE);
    }

    /**
     * 注入动画视图，可选择是否立即播放
     *
     * @param activity  注入到的 Activity
     * @param mediaType 视频/GIF...
     * @param mode      注入模式（PREPARE/FIRST_FRAME/AUTO_PLAY）
     */
    public void injectAnimView(Activity activity, IAnimView.MediaType mediaType, InjectMode mode) {
        // A null activity returns before any config init or callback registration.
        if (activity == null) {
            return;
        }

        // Initialised here because getMediaSource, called during view creation, reads the custom
        // media path from ConfigUtils.
        ConfigUtils.getInstance().init(activity);

        Debug.D(TAG, String.format("injectAnimView:  type=%s, mode=%s", mediaType, mode));

        // Registration comes before the root and duplicate checks. Repeated injections still
        // register the callback only once, because registerLifecycleCallbacks checks its flag.
        if (activity.getApplication() != null) {
            ensureLifecycleManager();
            lifecycleManager.registerLifecycleCallbacks(activity.getApplication());
        }

        FrameLayout rootLayout = getRootLayout(activity);
        if (rootLayout == null) {
            Debug.D(TAG, String.format("injectAnimView: root layout is null for %s", activity));
            return;
        }

        // One tagged view per content layout: a second injection into the same activity keeps the
        // first view, its mode and its media type, even if the new mediaType differs.
        View existingView = findAnimView(activity);
        if (existingView != null) {
            Debug.D(TAG, String.format("AnimView is existing: %s", existingView));
            return;
        }

        // By the time this returns, createAnimView has already called prepare, playFirstFrame or
        // play on the adapter, before the view is attached to the layout.
        View animView = createAnimView(activity, mediaType, mode);
        if (animView == null) {
            return;
        }

        // The tag is set before addView, so findAnimView can locate the view as soon as it is in
        // the hierarchy.
        animView.setTag(ANIM_VIEW_TAG);
        // MATCH_PARENT in both directions makes the animation cover the whole content area. Since
        // addView appends it last, the FrameLayout draws it above the existing content.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        );
        rootLayout.addView(animView, layoutParams);
        // Counted only after a successful add, so the decrement in removeAnimView pairs with it
        // and failed or duplicate injections are not counted.
        animViewCount++;
        Debug.D(TAG, String.format("injectAnimView: view added to root, view=%s", animView));
    }

    /**
     * Lazily creates the callback object. After cleanupLifecycleManager has set it to null, the
     * next injection gets a new, unregistered instance.
     */
    private void ensureLifecycleManager() {
        if (lifecycleManager == null) {
            lifecycleManager = new AnimLifecycleManager();
            Debug.D(TAG, "ensureLifecycleManager: created new AnimLifecycleManager");
        }
    }

    /**
     * Needs the same Application that was used to register; with a null application nothing is
     * unregistered and the manager is kept.
     */
    private void cleanupLifecycleManager(Application application) {
        if (lifecycleManager != null && application != null) {
            lifecycleManager.unregisterLifecycleCallbacks(application);
            Debug.D(TAG, "cleanupLifecycleManager: unregistered lifecycle callbacks and cleared manager");
            lifecycleManager = null;
        }
    }


    /**
     * 创建动画视图（默认不播放）
     *
     * @param activity 创建该视图的 Activity
     * @param mediaType 视频/GIF...
     * @return 动画视图
     */
    private View createAnimView(Activity activity, IAnimView.MediaType mediaType) {
        return createAnimView(activity, mediaType, InjectMode.PREPARE);
    }

    /**
     * 创建动画视图，可选择是否立即播放
     *
     * @param activity  创建该视图的 Activity
     * @param mediaType 视频/GIF...
     * @param initMode  初始化模式
     * @return 动画视图
     */
    private View createAnimView(Activity activity,
                                IAnimView.MediaType mediaType,
                                InjectMode initMode) {
        if (activity == null) {
            return null;
        }
        try {
            // The factory picks the adapter by mediaType. A null result means no view is added,
            // and currentStatus stays as it was, because the reset below has not run yet.
            IAnimView adapter = AnimViewFactory.create(activity, mediaType);
            if (adapter == null) {
                return null;
            }

            Debug.D(TAG, String.format("createAnimView: created IAnimView=%s for type=%s",
                    adapter.getClass().getSimpleName(), mediaType));
            // Reset for each new view before its listener is attached, so a value left by an
            // earlier view does not carry over. An errored status no longer changes, so the reset
            // takes a fresh one that keeps the async callback.
            AnimStatus reset = new AnimStatus(AnimStatus.STATUS_LOADING);
            reset.animStatusChangeListener = currentStatus.animStatusChangeListener;
            currentStatus = reset;
            currentStatus.setStatus(AnimStatus.STATUS_LOADING);
            // Each status the adapter reports is copied into currentStatus, the object that
            // getAnimStatusSync serialises and that carries the async listener.
            adapter.setStatusListener(status -> {
                if (status != null) {
                    currentStatus.setStatus(status.getStatus());
                }
            });

            MediaSource source = getMediaSource(activity);
            Debug.D(TAG, String.format("createAnimView: resolved source=%s", source));
            // PREPARE calls prepare and FIRST_FRAME calls playFirstFrame; AUTO_PLAY, or any other
            // value, falls through to play. All three receive the same resolved source.
            if (initMode == InjectMode.PREPARE) {
                adapter.prepare(source);
            } else if (initMode == InjectMode.FIRST_FRAME) {
                adapter.playFirstFrame(source);
            } else {
                adapter.play(source);
            }

            // Callers later find this view by tag and cast it back to IAnimView, so pause, resume,
            // play and status requests reach the adapter only if the view implements IAnimView.
            View view = adapter.asView();
            if (view == null) {
                Debug.D(TAG, String.format("IAnimView.asView() returns null, type=%s", mediaType));
                return null;
            }
            return view;
        } catch (Exception e) {
            Debug.D(TAG, String.format("Failed to create/prepare anim view, type=%s, error=%s",
                    mediaType, e.getMessage()));
            e.printStackTrace();
            currentStatus.setStatus(AnimStatus.STATUS_ERROR);
            return null;
        }
    }

    /**
     * 手动播放动画
     *
     * @param activity 当前 Activity
     */
    public void playAnim(Activity activity) {
        if (activity == null) {
            return;
        }
        Debug.D(TAG, "playAnim: requested");
        View view = findAnimView(activity);
        if (view == null) {
            Debug.D(TAG, "playAnim: animView not found");
            return;
        }
        // Starts playback regardless of the mode used at injection, for example on a view that was
        // only prepared.
        if (view instanceof IAnimView) {
            ((IAnimView) view).forcePlay();
            Debug.D(TAG, "playAnim: forcePlay called");
        }
    }

    /**
     * 手动暂停动画
     *
     * @param activity 当前 Activity
     */
    public void pauseAnim(Activity activity) {
        // Goes through the lifecycle manager, so a pause request does nothing until an injection
        // has created that manager.
        if (activity == null || lifecycleManager == null) {
            Debug.D(TAG, String.format("pauseAnim: skip, activity=%s, lifecycleManager=%s", activity, lifecycleManager));
            return;
        }
        lifecycleManager.pauseAnimForActivity(activity);
    }

    private String getAnimStatusInner(Activity activity) {
        try {
            if (activity == null) {
                return AnimStatus.defaultStatus().toJsonString();
            }

            View animView = findAnimView(activity);
            if (animView == null) {
                return AnimStatus.defaultStatus().toJsonString();
            }

            AnimStatus status = animView instanceof IAnimView
                    ? ((IAnimView) animView).getStatus()
                    : null;
            if (status == null) {
                status = AnimStatus.defaultStatus();
            }

            String result = status.toJsonString();
            Debug.D(TAG, String.format("getAnimStatusInner: %s", result));
            return result;
        } catch (Exception e) {
            Debug.D(TAG, String.format("Failed to get anim status: %s", e.getMessage()));
            return AnimStatus.defaultStatus().toJsonString();
        }
    }

    /**
     * 异步获取当前动画视图的播放状态（JSON 字符串）
     *
     * @param activity 当前 Activity
     * @param callback 状态回调（JSON 字符串）
     */
    public void getAnimStatusAsync(Activity activity, AnimStatusCallback callback) {
        if (callback == null) {
            Debug.D(TAG, "getAnimStatusAsync: callback is null");
            return;
        }
        // Replaces any earlier listener, so only the latest callback is notified. It is not called
        // now, only on later status changes, and createAnimView carries it over to each fresh
        // status object.
        currentStatus.animStatusChangeListener = new AnimStatus.AnimStatusChangeListener() {
            @Override
            public void onStatusChange() {
                callback.onStatus(currentStatus.toJsonString());
            }
        };
    }

    /**
     * 同步获取当前动画状态（JSON 字符串）
     *
     * @return JSON 字符串（出错时返回默认状态）
     */
    public String getAnimStatusSync() {
        try {
            // Serialises the shared currentStatus, which reflects the most recently created view,
            // whichever activity it is in.
            String result = currentStatus.toJsonString();
            Debug.D(TAG, String.format("getAnimStatusSync: %s", result));
            return result;
        } catch (Exception e) {
            Debug.D(TAG, String.format("getAnimStatusSync error: %s", e.getMessage()));
            return AnimStatus.defaultStatus().toJsonString();
        }
    }

    private void updateExistingMedia(Activity activity,
                                     View animView,
                                     String mediaPath,
                                     IAnimView.MediaType mediaType) {
        if (!(animView instanceof IAnimView)) {
            return;
        }
        IAnimView adapter = (IAnimView) animView;
        if (adapter.getMediaType() != mediaType) {
            return;
        }

        try {
            MediaSource source = MediaSource.asset(mediaPath);
            releaseAnimViewResources(animView);
            adapter.play(source);
            Debug.D(TAG, String.format("updateExistingMedia: played new source=%s", source));
        } catch (Exception e) {
            Debug.D(TAG, String.format("Failed to update media, type=%s, media=%s, error=%s",
                    mediaType, mediaPath, e.getMessage()));
            e.printStackTrace();
            currentStatus.setStatus(AnimStatus.STATUS_ERROR);
        }
    }

    /**
     * 移除当前 Activity 中的动画视图（外加释放资源）
     *
     * @param activity 目标 Activity
     */
    public void removeAnimView(Activity activity) {
        // With a null activity, getRootLayout returns null, so findAnimView does too and the
        // method returns here before activity is dereferenced.
        View animView = findAnimView(activity);
        if (animView == null) {
            Debug.D(TAG, "removeAnimView: animView not found");
            return;
        }
        Debug.D(TAG, String.format("removeAnimView: removing view=%s", animView));
        // The tag is cleared and the count lowered first, so an injection during the async release
        // is not blocked by this view and sees the updated count.
        animView.setTag(null);
        animViewCount--;
        FrameLayout rootLayout = getRootLayout(activity);
        Application application = activity.getApplication();

        if (animView instanceof IAnimView) {
            IAnimView adapter = (IAnimView) animView;
            // Listener detached first, so statuses reported while the view is being torn down no
            // longer reach currentStatus.
            adapter.setStatusListener(null);
            adapter.handlePause();
            // Hidden at once while the release runs; the view stays in the layout until the
            // callback removes it.
            animView.setVisibility(View.INVISIBLE);
            adapter.handleDestroyAsync(() -> {
                if (rootLayout != null) {
                    rootLayout.removeView(animView);
                    Debug.D(TAG, "removeAnimView: view removed from root after async release");
                }
                // Callbacks are dropped once the view is gone and no other view is live, as one
                // injected meanwhile or in another activity; the next injection registers them
                // again.
                if (animViewCount == 0) {
                    cleanupLifecycleManager(application);
                }
            });
        } else {
            // A view without IAnimView has nothing to release, so it is detached immediately and
            // the count checked at once.
            if (rootLayout != null) {
                rootLayout.removeView(animView);
                Debug.D(TAG, "removeAnimView: view removed from root");
            }
            if (animViewCount == 0) {
                cleanupLifecycleManager(application);
            }
        }
    }

    private void releaseAnimViewResources(View animView) {
        if (animView instanceof IAnimView) {
            IAnimView adapter = (IAnimView) animView;
            adapter.handlePause();
            adapter.handleDestroy();
            Debug.D(TAG, "releaseAnimViewResources: paused and destroyed animView");
        }
    }

    private FrameLayout getRootLayout(Activity activity) {
        if (activity == null) {
            Debug.D(TAG, "getRootLayout: activity is null");
            return null;
        }
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Package-private so AnimLifecycleManager can find the same view. findViewWithTag compares
     * tags with equals and searches the content layout and its descendants.
     */
    View findAnimView(Activity activity) {
        FrameLayout rootLayout = getRootLayout(activity);
        if (rootLayout == null) {
            return null;
        }
        return rootLayout.findViewWithTag(ANIM_VIEW_TAG);
    }

    /**
     * Lookup order: a path saved by updateMediaConfig becomes an external-files source. Otherwise
     * a non-blank custom config value, trimmed, becomes a raw source; for example "  intro " gives
     * raw("intro"). Otherwise raw is called with an empty string.
     */
    private MediaSource getMediaSource(Activity activity) {
        // Activity.getPreferences is scoped to the activity's class, so a path saved from one
        // activity class is not seen by another.
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        String source = preferences.getString("tgs_loading_media_path", "");
        if (!source.isEmpty()) {
            return MediaSource.externalFiles(source);
        }
        String mediaPath = ConfigUtils.getInstance()
                .getCustomValue("tgs_loading_media_path");
        if (mediaPath != null && !mediaPath.trim().isEmpty()) {
            Debug.D(TAG, "getMediaSource: " + mediaPath);
            return MediaSource.raw(mediaPath.trim());
        }
        return MediaSource.raw("");
    }

    /**
     * Only read when a view is created, so an already injected view keeps its source. apply writes
     * to disk asynchronously.
     */
    public void updateMediaConfig(Activity activity, String mediaPath) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("tgs_loading_media_path", mediaPath);
        editor.apply();
    }

    public interface AnimStatusCallback {
        void onStatus(String animStatusJson);
    }
}
