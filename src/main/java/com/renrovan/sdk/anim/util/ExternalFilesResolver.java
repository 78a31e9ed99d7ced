/*
 * Maps a relative path onto the app's external files directory. It returns the canonical file only
 * when that file stays inside the directory and is an existing regular file. Canonicalizing both
 * base and target resolves '..' segments before the containment check. All failures, including I/O
 * errors from canonicalization, surface as IllegalArgumentException.
 */
package com.renrovan.sdk.anim.util;

import android.content.Context;

import com.renrovan.sdk.debug.Debug;

import java.io.File;

/**
 * 解析 EXTERNAL_FILES 来源的工具类。
 * <p>
 * 职责：
 * 1. 将相对路径拼接为应用 external files 目录下的真实文件。
 * 2. 进行路径合法性校验，禁止路径跳出 external files 目录。
 * 3. 校验目标文件必须存在且为文件。
 */
public final class ExternalFilesResolver {

    private static final String TAG = "ExternalFilesResolver";

    private ExternalFilesResolver() {
    }

    /**
     * 解析相对路径为实际的外部文件。
     *
     * @param context      Android 上下文，用于获取 external files 目录
     * @param relativePath 相对路径（解析后不能跳出 external files 目录）
     * @return 指向真实文件的 File 对象
     * @throws IllegalArgumentException relativePath 非法或文件不存在/不是文件时抛出
     */
    public static File resolveFileInExternalFiles(Context context, String relativePath) {
        if (context == null) {
            throw new IllegalArgumentException("context is null for EXTERNAL_FILES");
        }
        if (relativePath == null || relativePath.trim().isEmpty()) {
            throw new IllegalArgumentException("relativePath is empty for EXTERNAL_FILES");
        }

        // getExternalFilesDir(null) returns null when shared storage is not available.
        File baseDir = context.getExternalFilesDir(null);
        if (baseDir == null) {
            throw new IllegalArgumentException("external files dir is null");
        }

        File candidate = new File(baseDir, relativePath);

        try {
            File canonicalBase = baseDir.getCanonicalFile();
            File canonicalTarget = candidate.getCanonicalFile();
            String basePath = canonicalBase.getAbsolutePath();
            String targetPath = canonicalTarget.getAbsolutePath();

            // Appending the separator stops sibling directories that share a prefix from passing:
            // with base /x/files, /x/files2/a fails while /x/files/a passes.
            if (!targetPath.startsWith(basePath + File.separator) && !targetPath.equals(basePath)) {
                Debug.D(TAG, String.format("Path escapes base dir. base=%s, child=%s", basePath, targetPath));
                throw new IllegalArgumentException(String.format("relative path escapes base dir: %s", relativePath));
            }

            // Directories are rejected here; the base itself passes the containment test but fails
            // isFile.
            if (!canonicalTarget.exists() || !canonicalTarget.isFile()) {
                Debug.D(TAG, String.format("Target not found or not a file. path=%s", targetPath));
                throw new IllegalArgumentException(String.format("target file does not exist or is not a file: %s", relativePath));
            }

            Debug.D(TAG, String.format("Resolved external file: %s", targetPath));
            return canonicalTarget;
        } catch (Exception e) {
            // Keeps this method's own messages and wraps I/O errors from getCanonicalFile with the
            // path and cause.
            if (e instanceof IllegalArgumentException) {
                throw (IllegalArgumentException) e;
            }
            throw new IllegalArgumentException(String.format("failed to resolve external files path: %s", relativePath), e);
        }
    }

}
