/*
 * Maps a media type to a new animation view bound to the given Activity: GIF yields GifImageView,
 * VIDEO yields CropVideoView, and a null Activity or type yields null, so callers must null-check.
 */
package com.renrovan.sdk.anim.view;

import android.app.Activity;

/**
 * 动画视图工厂
 * 根据 MediaType 创建对应的 IAnimView 实例
 */
public final class AnimViewFactory {

    private AnimViewFactory() {
    }

    public static IAnimView create(Activity activity, IAnimView.MediaType mediaType) {
        if (activity == null || mediaType == null) {
            return null;
        }
        switch (mediaType) {
            case GIF:
                return new GifImageView(activity);
            case VIDEO:
                return new CropVideoView(activity);
            default:
                return null;
        }
    }
}
