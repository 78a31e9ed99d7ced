package com.renrovan.sdk.anim.source;

import android.net.Uri;

import java.io.File;

/**
 * MediaSource
 * <p>
 * SDK 内部统一的媒体资源来源描述模型（强类型）。
 * <p>
 * 该类用于表达：
 * - 资源来源类型（ASSET / RAW / FILE / EXTERNAL_FILES）
 * - 资源来源的唯一值（asset 文件名、raw 资源名、FILE 的 Uri 字符串、外部文件相对路径等）
 * <p>
 * 约束说明：
 * - 支持 ASSET / RAW / FILE / EXTERNAL_FILES。
 * - 本类仅负责“描述来源”，不承担加载逻辑（解码、缓存、播放等）。
 */
public final class MediaSource {

    /**
     * SourceType - 资源来源类型枚举。
     * <p>
     * 约定：
     * ASSET - Android assets 目录下的资源（通过 AssetManager 访问）；
     * RAW   - Android res/raw 目录下的资源（通过资源 id 访问）；
     * FILE  - 通过合法 Uri（content:// 或 file://）访问的资源；
     * EXTERNAL_FILES - 应用 external files 目录下的相对路径资源；
     */
    public enum SourceType {
        ASSET,
        RAW,
        FILE,
        EXTERNAL_FILES
    }

    private final SourceType sourceType;

    /**
     * 资源来源的值。
     * <p>
     * 取值规则（按 sourceType 约定）：
     * ASSET：assets 目录下相对路径（例如 "gift/a.jpg"）
     * RAW：res/raw 目录下资源文件名（不含扩展名）
     * FILE：android Uri 字符串（content:// 或 file://）
     * EXTERNAL_FILES：external files 目录下的相对路径
     */
    private final String value;

    /**
     * Validation runs here, so every instance from the factories already meets the rules of its
     * type. An invalid value throws IllegalArgumentException.
     */
    private MediaSource(SourceType sourceType, String value) {
        this.sourceType = sourceType;
        this.value = value;
        validate();
    }

    /**
     * ASSET 来源。
     *
     * @param assetPath assets 内资源的相对路径（必须），例如 "gift/a.jpg"。
     * @return MediaSource
     */
    public static MediaSource asset(String assetPath) {
        return new MediaSource(SourceType.ASSET, assetPath);
    }

    /**
     * RAW 来源。
     *
     * @param rawName res/raw 资源文件名（必须，不包含扩展名），例如 "a"。
     * @return MediaSource
     */
    public static MediaSource raw(String rawName) {
        return new MediaSource(SourceType.RAW, rawName);
    }

    /**
     * FILE 来源。
     *
     * @param uriString android URI 字符串（必须），仅支持 content:// 或 file://。
     * @return MediaSource
     */
    public static MediaSource file(String uriString) {
        return new MediaSource(SourceType.FILE, uriString);
    }

    /**
     * EXTERNAL_FILES 来源。
     * <p>
     * value 表示相对路径，相对于应用的 external files 目录。
     *
     * @param relativePath 相对路径（必须），禁止以 '/' 开头和包含 ".."。
     * @return MediaSource
     */
    public static MediaSource externalFiles(String relativePath) {
        return new MediaSource(SourceType.EXTERNAL_FILES, relativePath);
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public String getValue() {
        return value;
    }

    /**
     * 执行 MediaSource 的约束校验
     */
    private void validate() {
        // Null, empty and whitespace-only values are rejected for every type. The checks below run
        // on a trimmed copy, but the stored value keeps any surrounding whitespace.
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(String.format("value is empty for source type: %s", sourceType));
        }

        switch (sourceType) {
            case ASSET:
                // assets 的路径为相对路径
                String assetPath = value.trim();
                // File.separator is "/" on Android. Any "..", even inside a name such as
                // "a..b.mp4", is rejected, not only a parent step.
                if (assetPath.startsWith(File.separator)) {
                    throw new IllegalArgumentException(String.format("asset path must not start with '/': %s", value));
                }
                if (assetPath.contains("..")) {
                    throw new IllegalArgumentException(String.format("asset path must not contain '..': %s", value));
                }

                break;
            case RAW:
                String name = value.trim();
                // Both '/' and '\' are rejected because a raw name is a single resource entry. Any
                // '.' counts as an extension, so "a.mp4" must be passed as "a".
                if (name.contains("/") || name.contains("\\")) {
                    throw new IllegalArgumentException(String.format("raw name must not contain path separators: %s", value));
                }
                if (name.contains(".")) {
                    throw new IllegalArgumentException(String.format("raw name must not contain file extension: %s", value));
                }
                break;
            case FILE:
                Uri uri = Uri.parse(value);
                if (uri == null) {
                    throw new IllegalArgumentException(String.format("invalid uri for FILE source: %s", value));
                }

                String scheme = uri.getScheme();
                if (scheme == null) {
                    throw new IllegalArgumentException(String.format("uri scheme is null for FILE source: %s", value));
                }

                if ("file".equalsIgnoreCase(scheme)) {
                    if (uri.getPath() == null || uri.getPath().trim().isEmpty()) {
                        throw new IllegalArgumentException(String.format("invalid file uri path for FILE source: %s", value));
                    }
                } else if ("content".equalsIgnoreCase(scheme)) {
                    // A content Uri needs a non-blank authority.
                    if (uri.getAuthority() == null || uri.getAuthority().trim().isEmpty()) {
                        throw new IllegalArgumentException(String.format("invalid content uri for FILE source: %s", value));
                    }
                } else {
                    throw new IllegalArgumentException(String.format("unsupported uri scheme for FILE source: %s", scheme));
                }
                break;
            case EXTERNAL_FILES:
                String path = value.trim();
                // Same rules as ASSET. ExternalFilesResolver checks again against the canonical
                // path when the file is resolved.
                if (path.startsWith(File.separator)) {
                    throw new IllegalArgumentException(String.format(
                            "relative path for EXTERNAL_FILES must not start with '/': %s", value));
                }
                if (path.contains("..")) {
                    throw new IllegalArgumentException(String.format(
                            "relative path for EXTERNAL_FILES must not contain '..': %s", value));
                }
                break;
            default:
                throw new IllegalStateException(String.format("Unsupported source type: %s", sourceType));
        }
    }

    /**
     * Prints only the type and value; the loaders put this into their failure messages.
     */
    @Override
    public String toString() {
        switch (sourceType) {
            case ASSET:
                return String.format("MediaSource{type=ASSET, value=%s}", value);
            case RAW:
                return String.format("MediaSource{type=RAW, value=%s}", value);
            case FILE:
                return String.format("MediaSource{type=FILE, value=%s}", value);
            case EXTERNAL_FILES:
                return String.format("MediaSource{type=EXTERNAL_FILES, value=%s}", value);
            default:
                return "MediaSource{type=UNKNOWN}";
        }
    }

}
