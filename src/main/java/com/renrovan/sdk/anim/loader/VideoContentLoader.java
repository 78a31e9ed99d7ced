package com.renrovan.sdk.anim.loader;

import android.content.Context;
import android.net.Uri;

import com.renrovan.sdk.anim.source.MediaSource;

/**
 * VideoContentLoader
 * <p>
 * 视频资源加载接口。
 * <p>
 * 此接口依赖本地 MediaSource。
 */
public interface VideoContentLoader {

    /**
     * 根据 MediaSource 加载视频内容 Uri。
     *
     * @param context Android Context
     * @param source  视频资源来源（ASSET / RAW / FILE / EXTERNAL_FILES）
     * @return 视频内容 Uri
     */
    Uri load(Context context, MediaSource source);

}
