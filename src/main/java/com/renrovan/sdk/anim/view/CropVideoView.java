/*
 * Plays a looping video from a MediaSource in a VideoView measured to cover its bounds, and
 * reports progress through one AnimStatus object shared with a listener. play, playFirstFrame and
 * prepare each turn the source into a URI via the loader. The prepared callback then records the
 * video size for onMeasure and marks the status prepared. The first-frame flag blocks handleResume
 * until play or forcePlay clears it, and handleDestroyAsync detaches callbacks before posting
 * stopPlayback to the main looper.
 */
package com.renrovan.sdk.anim.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import com.renrovan.sdk.anim.loader.DefaultVideoContentLoader;
import com.renrovan.sdk.anim.loader.VideoContentLoader;
import com.renrovan.sdk.anim.model.AnimStatus;
import com.renrovan.sdk.anim.source.MediaSource;
import com.renrovan.sdk.debug.Debug;

import java.util.Locale;

/**
 * 支持居中裁剪的 VideoView
 * 采用 CENTER_CROP 方式：按视频原始尺寸比例放大至填满控件，超出部分通过 SurfaceView 裁剪隐藏不可见。
 */
public class CropVideoView extends VideoView implements IAnimView {

    private static final String TAG = "CropVideoView";

    /**
     * Natural video size; both stay 0 until the player reports a positive size, and onMeasure
     * treats 0 as unknown.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    // 是否仅显示首帧（prepared 后 seek 到首帧）
    private boolean shouldShowFirstFrameOnly = false;
    // 是否处于首帧模式（处于该模式时 handleResume 不自动播放）
    private boolean inFirstFrameMode = false;

    private final VideoContentLoader videoLoader = new DefaultVideoContentLoader();
    /**
     * One live instance for the view's life: getStatus returns it and the listener receives it, so
     * both see later changes.
     */
    private final AnimStatus animStatus = new AnimStatus(AnimStatus.STATUS_LOADING);
    private StatusListener statusListener = null;

    public CropVideoView(Context context) {
        super(context);
        initVideoView();
    }

    public CropVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView();
    }

    public CropVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView();
    }

    private void initVideoView() {
        setMediaController(null);

        setOnErrorListener((mp, what, extra) -> {
            Debug.D(TAG, String.format(Locale.US, "Failed to play video: what=%d, extra=%d", what, extra));
            // -1：出错
            updateStatus(AnimStatus.STATUS_ERROR);
            // Returning true marks the error handled, so VideoView shows no error dialog of its
            // own.
            return true;
        });

        setOnPreparedListener(mp -> {
            // 设置 SurfaceHolder 为不透明格式
            getHolder().setFormat(PixelFormat.OPAQUE);
            mp.setLooping(true);
            // A zero width or height is dropped by setVideoSize, so the previous size stays in
            // use.
            setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
            Debug.D(TAG, String.format(Locale.US,
                    "onPrepared: videoSize=%dx%d, firstFrameOnly=%s, inFirstFrameMode=%s",
                    mp.getVideoWidth(), mp.getVideoHeight(), shouldShowFirstFrameOnly, inFirstFrameMode));

            // 首帧展示：prepared 后 seek 到 1ms 以绘制第一帧
            if (shouldShowFirstFrameOnly) {
                try {
                    seekTo(1);
                    Debug.D(TAG, "onPrepared: seekTo(1) for first frame");
                } catch (Exception e) {
                    Debug.D(TAG, String.format("Failed to seek first frame: %s", e.getMessage()));
                    e.printStackTrace();
                } finally {
                    // Cleared in finally so the seek runs once per playFirstFrame even if it
                    // throws; prepare never sets this flag and so never seeks.
                    shouldShowFirstFrameOnly = false;
                }
            }
            // 2：播放中；1：已就绪
            if (animStatus.getStatus() != AnimStatus.STATUS_PLAYING) {
                // play sets playing right after start, usually before this callback runs, so this
                // check keeps the later prepare from moving the status back to prepared.
                updateStatus(AnimStatus.STATUS_PREPARED);
            }
        });
    }

    private void notifyStatusChanged() {
        if (statusListener != null) {
            Debug.D(TAG, String.format("notifyStatusChanged: %s", animStatus.getStatus()));
            statusListener.onStatusChanged(animStatus);
        }
    }

    /**
     * Notifies only on a real change: equal values are skipped, and the value is read back after
     * setStatus so nothing is sent if it was kept. Example: loading then playing notifies once; a
     * second playing sends nothing.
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

    /**
     * 加载视频并立即开始播放
     */
    @Override
    public void play(MediaSource source) {
        // Clearing first-frame mode first lets a later handleResume restart this video after a
        // pause.
        exitFirstFrameMode();
        try {
            updateStatus(AnimStatus.STATUS_LOADING);
            // Any exception from the loader or VideoView lands in the catch and sets the error
            // status, skipping start.
            setVideoURI(videoLoader.load(getContext(), source));
            start();
            updateStatus(AnimStatus.STATUS_PLAYING);
            Debug.D(TAG, "play: start called, status=PLAYING");
        } catch (Exception e) {
            updateStatus(AnimStatus.STATUS_ERROR);
            Debug.D(TAG, String.format("Failed to play video: %s, error=%s", String.valueOf(source), e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * 准备首帧（不主动播放，等待外部调用 forcePlay 时再播放）
     */
    @Override
    public void playFirstFrame(MediaSource source) {
        try {
            // Both flags are set before loading so the prepared callback sees them; if loading
            // throws they stay set and handleResume still will not start.
            shouldShowFirstFrameOnly = true;
            inFirstFrameMode = true;
            updateStatus(AnimStatus.STATUS_LOADING);
            setVideoURI(videoLoader.load(getContext(), source));
        } catch (Exception e) {
            updateStatus(AnimStatus.STATUS_ERROR);
            Debug.D(TAG, String.format("Failed to prepare first frame video: %s, error=%s", String.valueOf(source), e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * 准备但不播放
     * 
     * @param source 视频数据源
     */
    @Override
    public void prepare(MediaSource source) {
        try {
            inFirstFrameMode = true;
            updateStatus(AnimStatus.STATUS_LOADING);
            setVideoURI(videoLoader.load(getContext(), source));
        } catch (Exception e) {
            updateStatus(AnimStatus.STATUS_ERROR);
            Debug.D(TAG, String.format("Failed to prepare video: %s, error=%s", String.valueOf(source), e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * 记录视频尺寸，并触发布局重新测量
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Called from the prepared callback; only a new positive size calls requestLayout, so
        // re-preparing the same video adds no layout pass.
        if (videoWidth <= 0 || videoHeight <= 0) {
            // 非法尺寸，忽略
            return;
        }
        if (videoWidth == mVideoWidth && videoHeight == mVideoHeight) {
            // 尺寸未变化，跳过
            return;
        }
        Debug.D(TAG, String.format(Locale.US, "setVideoSize changed: old=%dx%d, new=%dx%d",
                mVideoWidth, mVideoHeight, videoWidth, videoHeight));
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        requestLayout();
    }

    /**
     * 退出首帧模式
     */
    private void exitFirstFrameMode() {
        inFirstFrameMode = false;
        Debug.D(TAG, "exitFirstFrameMode");
    }

    /**
     * 强制开始播放
     * 提供与 GifImageView 风格一致的方法对齐，便于调用侧统一。
     */
    @Override
    public void forcePlay() {
        // Must precede handleResume, which returns early while the flag is set.
        exitFirstFrameMode();
        handleResume();
    }

    /**
     * 根据视频宽高比动态计算 VideoView 的测量尺寸
     * 使用 CENTER_CROP 模式：按比例放大至填满控件，超出部分由 SurfaceView 裁剪隐藏
     * 
     * @param widthMeasureSpec 父容器给出的宽度约束
     * @param heightMeasureSpec 父容器给出的高度约束
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 初始使用父容器给出的尺寸
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);

        // getDefaultSize gives the spec size for EXACTLY and AT_MOST and the video size for
        // UNSPECIFIED. Example: given 1080x1920 for a 1280x720 video, the ratios are 0.84375 and
        // 2.667, so the result is 3413x1920, wider than the space given.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // 计算宽高比例，取较大比例以实现 CENTER_CROP（等比放大至填满控件）
            float scale = Math.max((float) width / mVideoWidth, (float) height / mVideoHeight);
            width = Math.round(mVideoWidth * scale);
            height = Math.round(mVideoHeight * scale);
        }

        setMeasuredDimension(width, height);
    }

    /**
     * 处理页面恢复（onResume）时的播放逻辑
     * 首帧模式下不自动播放，等待显式 forcePlay 调用
     */
    @Override
    public void handleResume() {
        // 首帧模式：不自动播放
        if (inFirstFrameMode) {
            Debug.D(TAG, "handleResume: inFirstFrameMode, skip auto start");
            return;
        }

        try {
            // Starting only when not playing keeps repeated resumes from re-reporting; a failure
            // is caught and the status left unchanged.
            if (!isPlaying()) {
                start();
                updateStatus(AnimStatus.STATUS_PLAYING);
                Debug.D(TAG, "handleResume: start called, status=PLAYING");
            }
        } catch (Exception e) {
            Debug.D(TAG, String.format("Failed to resume video: %s", e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * 处理页面暂停（onPause）时的播放逻辑
     */
    @Override
    public void handlePause() {
        try {
            // Only a playing video is paused, so pausing while loading or prepared leaves the
            // status as it is.
            if (isPlaying()) {
                pause();
                // 3：已暂停
                updateStatus(AnimStatus.STATUS_PAUSED);
                Debug.D(TAG, "handlePause: pause called, status=PAUSED");
            }
        } catch (Exception e) {
            Debug.D(TAG, String.format("Failed to pause video: %s", e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * 处理 Activity 销毁时的资源释放
     * 等同于不带回调的 handleDestroyAsync，stopPlayback 稍后在主线程执行
     */
    @Override
    public void handleDestroy() {
        handleDestroyAsync(null);
    }

    /**
     * 异步释放资源，释放完成后执行回调
     * VideoView 的 stopPlayback 释放的播放器也被主线程的 Surface 回调使用，因此稍后在主线程执行，完成后执行回调
     * 
     * @param onComplete 释放完成后的回调（在主线程执行），可以为 null
     */
    @Override
    public void handleDestroyAsync(Runnable onComplete) {
        try {
            // 1. 主线程：先 pause（如果正在播放）
            if (isPlaying()) {
                pause();
            }
            // 2. 主线程：清理监听器（必须在 stopPlayback 前，避免回调访问已清理的资源）
            setOnPreparedListener(null);
            setOnErrorListener(null);
            setOnCompletionListener(null);
            // With the callbacks removed, a later prepare or error cannot overwrite this paused
            // status.
            updateStatus(AnimStatus.STATUS_PAUSED);
            // 3. 稍后在主线程：stopPlayback，不与主线程对播放器的其他访问并发
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    // Posting defers stopPlayback to a later main-thread turn even when called on
                    // the main thread, so this method returns before release.
                    stopPlayback();
                    Debug.D(TAG, "handleDestroyAsync: stopPlayback completed on main thread");
                } catch (Exception e) {
                    Debug.D(TAG, String.format("Failed to release video: %s", e.getMessage()));
                } finally {
                    // 4. 之后在主线程执行回调
                    if (onComplete != null) {
                        // Posted again rather than run here, so the callback runs on a later
                        // main-loop turn, after stopPlayback has finished or thrown.
                        new Handler(Looper.getMainLooper()).post(onComplete);
                    }
                }
            });
            Debug.D(TAG, "handleDestroyAsync: release scheduled on main thread, status=PAUSED");
        } catch (Exception e) {
            Debug.D(TAG, String.format("Failed to handle destroy: %s", e.getMessage()));
            e.printStackTrace();
            // 异常时也执行回调
            if (onComplete != null) {
                // If the synchronous steps throw, stopPlayback may not have been scheduled, but
                // the callback is still posted so a waiting caller gets it.
                new Handler(Looper.getMainLooper()).post(onComplete);
            }
        }
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.VIDEO;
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
