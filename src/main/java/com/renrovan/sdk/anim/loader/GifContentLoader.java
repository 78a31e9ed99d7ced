package com.renrovan.sdk.anim.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.renrovan.sdk.anim.source.MediaSource;

/**
 * GifContentLoader
 * <p>
 * GIF 资源加载接口。
 * <p>
 * 为 {@code MediaSource} 提供统一的 GIF 加载入口，
 * 避免在渲染器内部直接耦合具体的 GIF 解码实现。
 */
public interface GifContentLoader {

    /**
     * 根据资源描述构建用于渲染的 GIF Drawable。
     *
     * @param context Android Context
     * @param source  GIF 资源来源
     * @return 可用于渲染的 Drawable
     */
    Drawable load(Context context, MediaSource source);
}
