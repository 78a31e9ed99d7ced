package com.renrovan.sdk.anim.util;

import android.content.Context;

import com.renrovan.sdk.debug.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * AssetCopyUtil
 * <p>
 * assets 资源拷贝工具类，负责：
 * 1. 将 assets 中的资源文件拷贝到 cacheDir
 * 2. 使用 MD5 保证缓存 key 稳定
 * 3. 封装缓存判断逻辑
 */
public final class AssetCopyUtil {

    private static final String TAG = "AssetCopyUtil";

    private AssetCopyUtil() {}

    /**
     * 将 asset 文件复制到缓存目录
     *
     * @param context Android Context
     * @param assetPath asset 文件相对路径
     * @return 缓存文件
     * @throws Exception IO 异常
     */
    public static File copyAssetToCache(Context context, String assetPath) throws Exception {
        File cacheDir = context.getCacheDir();

        // 提取后缀
        String suffix = "";
        // The suffix keeps its leading dot and stays empty when there is no dot.
        // Only a dot in the file name counts, not one in a folder name.
        int dot = assetPath.lastIndexOf('.');
        if (dot > assetPath.lastIndexOf(File.separatorChar)) {
            suffix = assetPath.substring(dot);
        }

        // 提取文件名（不含扩展名）
        String baseName = assetPath;
        int slash = assetPath.lastIndexOf(File.separatorChar);
        if (slash >= 0) {
            baseName = assetPath.substring(slash + 1);
        }
        int dotName = baseName.lastIndexOf('.');
        if (dotName >= 0) {
            baseName = baseName.substring(0, dotName);
        }

        // 使用 MD5 生成缓存 key
        String md5 = md5Hex16(assetPath);
        // Example: "gift/a.jpg" becomes asset_a_<16 hex chars>.jpg. Hashing the full path keeps
        // same-named assets in different folders apart.
        String cacheFileName = String.format("asset_%s_%s%s", baseName, md5, suffix);

        File cacheFile = new File(cacheDir, cacheFileName);

        // An existing non-empty copy is reused without opening the asset again.
        if (cacheFile.exists() && cacheFile.length() > 0) {
            return cacheFile;
        }

        // 执行拷贝
        try (InputStream is = context.getAssets().open(assetPath);
             FileOutputStream fos = new FileOutputStream(cacheFile)) {

            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } catch (Exception e) {
            // A partial copy would pass the reuse check above, so it is removed.
            cacheFile.delete();
            throw e;
        }

        Debug.D(TAG, String.format("Copied asset file to: %s", cacheFile.getAbsolutePath()));

        return cacheFile;
    }

    /**
     * 对 assetPath 计算 MD5 摘要，取前 16 个十六进制字符
     *
     * @param text assetPath
     * @return MD5 字符串
     * @throws Exception MessageDigest 异常
     */
    private static String md5Hex16(String text) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(text.getBytes("UTF-8"));

        StringBuilder sb = new StringBuilder();

        // 取前 8 个 byte（16 个 hex 字符）
        for (int i = 0; i < digest.length && i < 8; ++i) {
            // OR with 0x100 forces three hex digits, so dropping the first keeps a leading zero:
            // 0x0A becomes "10a", then "0a".
            String h = Integer.toHexString((digest[i] & 0xFF) | 0x100).substring(1);
            sb.append(h);
        }
        return sb.toString();
    }

}
