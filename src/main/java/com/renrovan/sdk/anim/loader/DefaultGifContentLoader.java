package com.renrovan.sdk.anim.loader;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.renrovan.sdk.anim.source.MediaSource;

/**
 * DefaultGifContentLoader
 * <p>
 * 用于加载 GIF 资源的默认实现（占位实现）
 * <p>
 * 当前不实现真实 GIF 解码与播放逻辑。
 */
public class DefaultGifContentLoader implements GifContentLoader {

    private static final String TAG = "DefaultGifContentLoader";

    /**
     * Null context or source is rejected before anything else; every other source gets the same
     * placeholder.
     */
    @Override
    public Drawable load(Context context, MediaSource source) {
        if (context == null || source == null) {
            throw new IllegalArgumentException("context or source is null");
        }

        // ===== 占位实现 =====
        // 不实现 GIF 解码，仅返回一个空的 ColorDrawable 作为占位 Drawable。
        return new ColorDrawable();
    }

}
