package com.renrovan.sdk.anim.util;

import android.text.TextUtils;

import com.renrovan.sdk.anim.source.MediaSource;
import com.renrovan.sdk.debug.Debug;

/**
 * MediaPathResolver
 * <p>
 * 外部媒体路径解析器：
 * - 将对外字符串协议（ASSET:// / DATA://）解析为内部强类型 MediaSource
 * - 仅负责『协议解析』，不做 DATA:// 指向文件的存在性校验
 * <p>
 * 支持的外部路径格式：
 * - ASSET://相对路径
 * - DATA://相对路径（相对 app external files 目录）
 */
public final class MediaPathResolver {

    private static final String TAG = "MediaPathResolver";

    private static final String PREFIX_ASSET = "ASSET://";

    private static final String PREFIX_DATA = "DATA://";

    private static final String SCHEME_SEPARATOR = "://";

    private MediaPathResolver() {
    }

    /**
     * 解析外部媒体路径
     *
     * @param mediaPath 外部路径
     * @return {@link MediaSource}
     */
    public static MediaSource resolve(String mediaPath) {
        // The result is always ASSET or EXTERNAL_FILES; RAW and FILE sources are never produced
        // here. Whitespace-only input passes this check, trims to empty and ends at the final
        // throw.
        if (TextUtils.isEmpty(mediaPath)) {
            throw new IllegalArgumentException("path is empty for MediaPathResolver");
        }

        // 每次处理都裁剪首尾空白，避免额外输入
        String trimmedRaw = mediaPath.trim();
        Debug.D(TAG, String.format("resolve: input=%s", trimmedRaw));

        // ASSET://
        if (startsWithIgnoreCase(trimmedRaw, PREFIX_ASSET)) {
            String path = trimmedRaw.substring(PREFIX_ASSET.length());
            path = removeLeadingSlashes(path);

            Debug.D(TAG, String.format("resolve -> ASSET, value=%s", path));
            return MediaSource.asset(path);
        }

        // DATA://
        if (startsWithIgnoreCase(trimmedRaw, PREFIX_DATA)) {
            String path = trimmedRaw.substring(PREFIX_DATA.length());
            path = removeLeadingSlashes(path);

            Debug.D(TAG, String.format("resolve -> DATA, value=%s", path));
            return MediaSource.externalFiles(path);
        }

        // 如果包含 scheme 分隔符但不是 ASSET / DATA
        int index = trimmedRaw.indexOf(SCHEME_SEPARATOR);
        // Requiring index > 0 means input starting with "://" gets the generic message below
        // instead of an empty scheme.
        if (index > 0) {
            String scheme = trimmedRaw.substring(0, index);
            throw new IllegalArgumentException(String.format("unsupported media path prefix: %s", scheme));
        }

        throw new IllegalArgumentException("media path must start with ASSET:// or DATA://");
    }

    /**
     * 检查字符串是否忽略大小写以指定前缀开头。
     *
     * @param value  原始字符串，允许为 null
     * @param prefix 查找的前缀，允许为 null
     * @return 当 value 以 prefix 开头（忽略大小写）时返回 true，否则 false
     */
    private static boolean startsWithIgnoreCase(String value, String prefix) {
        if (value == null || prefix == null) {
            return false;
        }

        int prefixLength = prefix.length();
        if (value.length() < prefixLength) {
            return false;
        }

        return value.regionMatches(true, 0, prefix, 0, prefixLength);
    }

    /**
     * 移除字符串头部所有连续的斜杠字符（'/' 与 '\'）。
     * <p>
     * 如果原始字符串为 null 或不包含头部斜杠，则返回原字符串；
     * 如果移除后为空，将返回空字符串。
     *
     * @param value 原始字符串，允许为 null
     * @return 去除头部连续斜杠后的字符串（可能为空字符串）；若输入为 null 则原样返回
     */
    private static String removeLeadingSlashes(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }

        // Both '/' and '\' count, so "/\a" becomes "a".
        int index = 0;
        while (index < value.length() &&
                (value.charAt(index) == '/' || value.charAt(index) == '\\')) {
            index++;
        }

        if (index == 0) {
            return value;
        }

        return value.substring(index);
    }

}
