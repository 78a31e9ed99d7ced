/*
 * Turns a MediaSource into a Uri that a video player can open, choosing the route by source type.
 * Assets are copied into the cache directory and given file Uris. Raw resources become
 * android.resource Uris built from the package name and numeric id. FILE values are parsed as
 * given, and external-files paths are resolved and checked first. Every failure reaches the caller
 * as an IllegalArgumentException.
 */
package com.renrovan.sdk.anim.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.renrovan.sdk.anim.source.MediaSource;
import com.renrovan.sdk.anim.util.AssetCopyUtil;
import com.renrovan.sdk.anim.util.ExternalFilesResolver;
import com.renrovan.sdk.debug.Debug;

import java.io.File;

/**
 * DefaultVideoContentLoader
 * <p>
 * 用于加载视频资源的默认实现：根据 MediaSource 生成可播放的视频 Uri。
 */
public class DefaultVideoContentLoader implements VideoContentLoader {

    private static final String TAG = "DefaultVideoContentLoader";

    @Override
    public Uri load(Context context, MediaSource source) {
        if (context == null || source == null) {
            throw new IllegalArgumentException("context or source is null");
        }

        try {
            switch (source.getSourceType()) {
                case ASSET: {
                    // An existing non-empty cached copy is reused, so an asset is only copied
                    // once.
                    File file = AssetCopyUtil.copyAssetToCache(context, source.getValue());
                    Uri uri = Uri.fromFile(file);
                    Debug.D(TAG, String.format("load(ASSET): file=%s, uri=%s", file, uri));
                    return uri;
                }
                case RAW: {
                    String name = source.getValue();
                    int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
                    // getIdentifier returns 0 when the package has no raw resource with this name.
                    if (id == 0) {
                        throw new IllegalArgumentException(String.format("the raw resource does not exist: %s", name));
                    }
                    Uri uri = new Uri.Builder()
                            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                            .authority(context.getPackageName())
                            .appendPath(String.valueOf(id))
                            .build();
                    Debug.D(TAG, String.format("load(RAW): name=%s, id=%s, uri=%s", name, id, uri));
                    return uri;
                }
                case FILE: {
                    // Needs no check here, because MediaSource already accepted only file or
                    // content Uris.
                    Uri uri = Uri.parse(source.getValue());
                    Debug.D(TAG, String.format("load(FILE): uri=%s", uri));
                    return uri;
                }
                case EXTERNAL_FILES: {
                    File file = ExternalFilesResolver.resolveFileInExternalFiles(context, source.getValue());
                    Uri uri = Uri.fromFile(file);
                    Debug.D(TAG, String.format("load(EXTERNAL_FILES): file=%s, uri=%s", file, uri));
                    return uri;
                }
                default:
                    throw new IllegalArgumentException(String.format("unsupported source type: %s", source.getSourceType()));
            }
        } catch (Exception e) {
            Debug.D(TAG, String.format("Failed to load video Uri from source: %s, error=%s", source, e.getMessage()));
            // Messages thrown inside the switch pass through unchanged; other exceptions, such as
            // an I/O error from the asset copy, are wrapped with the source and the cause.
            if (e instanceof IllegalArgumentException) {
                throw (IllegalArgumentException) e;
            }
            throw new IllegalArgumentException(String.format("load video uri failed: %s", source), e);
        }
    }

}
