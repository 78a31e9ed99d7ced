/*
 * Holds a single integer animation state, notifies an optional listener after each accepted change
 * and serializes the state as JSON. STATUS_ERROR is terminal: once set, setStatus ignores every
 * later value.
 */
package com.renrovan.sdk.anim.model;

import org.json.JSONObject;

/**
 * AnimStatus
 * <p>
 * 动画状态模型，用于统一表达播放器内部动画运行状态。
 * <p>
 * 是统一的状态传递与查询载体。
 */
public final class AnimStatus {

    public static final int STATUS_ERROR = -1;
    public static final int STATUS_LOADING = 0;
    public static final int STATUS_PREPARED = 1;
    public static final int STATUS_PLAYING = 2;
    public static final int STATUS_PAUSED = 3;

    /**
     * Shared instance returned by defaultStatus; calling setStatus on it changes it for every
     * holder.
     */
    private static final AnimStatus DEFAULT = new AnimStatus(STATUS_LOADING);

    /**
     * 当前动画状态。
     * <p>
     * 一旦进入 STATUS_ERROR 便不再改变。
     */
    private int status;

    /**
     * 动画状态变化监听器回调。
     * <p>
     * 当内部状态发生变更时被调用。
     */
    public AnimStatusChangeListener animStatusChangeListener;

    public AnimStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // Checked before assignment, so ignored updates do not reach the listener either.
        if (this.status == STATUS_ERROR) {
            return;
        }

        this.status = status;

        if (animStatusChangeListener != null) {
            animStatusChangeListener.onStatusChange();
        }
    }

    public static AnimStatus defaultStatus() {
        return DEFAULT;
    }

    public String toJsonString() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            return jsonObject.toString();
        } catch (Exception ignored) {
            // Used only if JSONObject.put throws; it reports LOADING rather than the actual
            // status.
            return "{\"status\":" + STATUS_LOADING + "}";
        }
    }

    public interface AnimStatusChangeListener {
        void onStatusChange();
    }

}
