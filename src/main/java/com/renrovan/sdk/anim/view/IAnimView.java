package com.renrovan.sdk.anim.view;

import android.view.View;

import com.renrovan.sdk.anim.model.AnimStatus;
import com.renrovan.sdk.anim.source.MediaSource;

/**
 * 动画视图接口，用于统一 VideoView 和 GifImageView 的操作
 */
public interface IAnimView {

    /**
     * 开始播放动画
     */
    void play(MediaSource source);

    /**
     * 准备首帧，不主动播放（仅显示首帧，等待外部调用 forcePlay 时再播放）
     */
    void playFirstFrame(MediaSource source);

    /**
     * 准备但不播放
     * 只做必要的初始化，等待外部调用 forcePlay 时再开始播放
     * 
     * @param source 媒体数据源
     */
    void prepare(MediaSource source);

    /**
     * 强制开始播放
     * 退出首帧模式后恢复播放
     */
    void forcePlay();

    /**
     * 处理页面恢复（onResume）时的播放逻辑
     * 首帧模式下不自动播放，等待显式 forcePlay 调用
     */
    void handleResume();

    /**
     * 处理页面暂停（onPause）时的播放逻辑
     */
    void handlePause();

    /**
     * 处理 Activity 销毁时的资源释放
     */
    void handleDestroy();

    /**
     * 异步释放资源，不阻塞当前线程
     * 释放完成后执行回调
     * VideoView 实现中会稍后在主线程执行 stopPlayback，完成后通过 Handler 执行回调
     * GifImageView 为 stub 实现，同步完成销毁
     * 
     * @param onComplete 释放完成后的回调，可以为 null
     */
    void handleDestroyAsync(Runnable onComplete);

    /**
     * 媒体类型：GIF 或 VIDEO
     */
    MediaType getMediaType();

    /**
     * 获取当前状态
     */
    AnimStatus getStatus();

    /**
     * 设置状态变化监听器
     */
    void setStatusListener(StatusListener listener);

    /**
     * 获取底层视图引用，便于外部操作视图属性（如设置背景）
     */
    View asView();

    /**
     * 支持的媒体类型
     */
    enum MediaType {
        /**
         * These constants mirror the cases in AnimViewFactory.create. A new constant makes create
         * return null until a case is added there.
         */
        GIF,
        VIDEO
    }

    /**
     * 状态变化监听器
     */
    interface StatusListener {
        /**
         * Receives the view's own AnimStatus instance, not a copy, so later changes are visible
         * through the same object.
         */
        void onStatusChanged(AnimStatus status);
    }
}
