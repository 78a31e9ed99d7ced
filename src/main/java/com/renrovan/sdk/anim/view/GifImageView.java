/*
 * Mimics the video view's state machine without loading or drawing any image: each call only
 * updates the playing and first-frame flags, records the source value, and moves the shared
 * AnimStatus, notifying the listener on each real change. playFirstFrame and prepare both leave
 * the status at loading and set the first-frame flag, which makes handleResume do nothing until
 * forcePlay clears it.
 */
package com.renrovan.sdk.anim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.renrovan.sdk.anim.model.AnimStatus;
import com.renrovan.sdk.anim.source.MediaSource;
import com.renrovan.sdk.debug.Debug;

/**
 * GIF 动画视图的简化实现。
 * 当前版本仅维护播放状态，不进行真实 GIF 解析。
 */
public class GifImageView extends ImageView implements IAnimView {

    private static final String TAG = "GifImageView";

    private boolean inFirstFrameMode = false;
    /**
     * Stands in for a player's state; resume and pause decide only from this flag.
     */
    private boolean isPlaying = false;
    private String currentAssetName = null;

    /**
     * Shared with listeners and getStatus callers as one live instance; starts at loading.
     */
    private final AnimStatus animStatus = new AnimStatus(AnimStatus.STATUS_LOADING);
    private StatusListener statusListener = null;

    public GifImageView(Context context) {
        super(context);
        init();
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER_CROP);
    }

    private void notifyStatusChanged() {
        if (statusListener != null) {
            statusListener.onStatusChanged(animStatus);
        }
    }

    /**
     * The listener fires only when the stored value really changes after setStatus.
     */
    private void updateStatus(int newStatus) {
        int oldStatus = animStatus.getStatus();
        if (oldStatus != newStatus) {
            animStatus.setStatus(newStatus);
            if (animStatus.getStatus() != oldStatus) {
                notifyStatusChanged();
            }
        }
    }

    @Override
    public void play(MediaSource source) {
        // 暂不真正加载 GIF，只记录资源名并标记播放状态，保持接口对齐。
        this.currentAssetName = source.getValue();
        isPlaying = true;
        inFirstFrameMode = false;
        updateStatus(AnimStatus.STATUS_PLAYING);
        Debug.D(TAG, String.format("Stub play GIF asset '%s' (no-op)", source.getValue()));
    }

    @Override
    public void playFirstFrame(MediaSource source) {
        // 首帧模式下不真正渲染，记录资源名并将状态置为 0；不经过 play，不先报告播放中
        this.currentAssetName = source.getValue();
        enterFirstFrameMode();
        updateStatus(AnimStatus.STATUS_LOADING);
    }

    /**
     * 准备但不播放
     * 
     * @param source GIF 数据源
     */
    @Override
    public void prepare(MediaSource source) {
        // 记录资源但不播放
        currentAssetName = source.getValue();
        isPlaying = false;
        // Matches playFirstFrame in effect: not playing, resume blocked, status loading.
        inFirstFrameMode = true;
        updateStatus(AnimStatus.STATUS_LOADING);
        Debug.D(TAG, String.format("Stub prepare GIF asset '%s' (no-op)", source.getValue()));
    }

    /**
     * 进入首帧模式：不播放，只停留在首帧
     */
    private void enterFirstFrameMode() {
        isPlaying = false;
        inFirstFrameMode = true;
        Debug.D(TAG, "Stub enter first frame mode (no-op)");
    }

    private void exitFirstFrameMode() {
        inFirstFrameMode = false;
    }

    /**
     * 强制开始播放
     */
    @Override
    public void forcePlay() {
        // Must run before handleResume, which returns early while the flag is set; from
        // first-frame mode this moves the status from loading to playing.
        exitFirstFrameMode();
        handleResume();
    }

    @Override
    public void handleResume() {
        if (inFirstFrameMode) {
            return;
        }
        // Repeated resumes neither re-notify nor change anything once playing.
        if (!isPlaying) {
            isPlaying = true;
            updateStatus(AnimStatus.STATUS_PLAYING);
            Debug.D(TAG, "Stub resume GIF (no-op)");
        }
    }

    @Override
    public void handlePause() {
        // Pausing when not playing, such as right after prepare, leaves the status untouched.
        if (isPlaying) {
            isPlaying = false;
            updateStatus(AnimStatus.STATUS_PAUSED);
            Debug.D(TAG, "Stub pause GIF (no-op)");
        }
    }

    @Override
    public void handleDestroy() {
        setImageDrawable(null);
        isPlaying = false;
        currentAssetName = null;
        // First-frame mode is kept as it was, so a destroyed view that was in it still ignores
        // handleResume.
        updateStatus(AnimStatus.STATUS_PAUSED);
        Debug.D(TAG, "Stub destroy GIF resources (no-op)");
    }

    @Override
    public void handleDestroyAsync(Runnable onComplete) {
        // Stub 实现：同步销毁后立即执行回调
        handleDestroy();
        if (onComplete != null) {
            // The callback runs synchronously on the calling thread before this method returns,
            // unlike the video view, which posts it to the main looper.
            onComplete.run();
        }
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.GIF;
    }

    @Override
    public AnimStatus getStatus() {
        return animStatus;
    }

    @Override
    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    @Override
    public View asView() {
        return this;
    }
}
