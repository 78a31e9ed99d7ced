/*
 * Shared constants: the log tag, SharedPreferences and file names, and the configValues keys
 * ConfigUtils reads for product and channel settings.
 */
package com.renrovan.framework.utils;

/**
 * <p>常量定义类</p>
 *
 */
public class ConstantUtils {

    public static final int KEY_LOGIN_LISTENER = 0x0; // 登陆回调监听key

    public static final String LOG_TAG = "sdkTgs"; // 日志标记

    public static final String CACHED_SINGLE_PAY_INFO_EN = ".husp."; // 缓存支付信息的文件名
    public static final String KEY_TITLE = "key_title";

    /**
     * ConfigUtils falls back to this for both the channel class name and the channel name.
     */
    public static final String SAMPLE_CHANNEL_CLASS_NAME = "sample"; // 默认渠道名称

    public final static int QK_CHANNEL_ID = 67;
    public final static int MOTHER_PACKAGE_CHANNEL_ID = 0;

    public static final String SHARED_PREFERENCES_NAME = "g_hu_sp"; // SharedPreferences名称常量
    /**
     * ConfigUtils.getChannelImgId reads and writes the channel image id under this key.
     */
    public static final String SHARED_PREFERENCES_KEY_HU_CHANNEL_IMG_ID = "huChannelImgId"; // sp保存渠道图标ID的key

    public static final String NULL_VALUE = "null";

    public static final String DEVICE_ID_FILE_NAME = "sysDvid.txt"; // 设备信息文件名

    /**
     * These keys must match the keys the parsed configuration puts into ConfigUtils.configValues,
     * or the setting reads as empty.
     */
    public static final String PRODUCT_KEY = "_hu_pk_"; // 产品key
    public static final String PRODUCT_ID = "_hu_pid_"; // 产品id

    public static final String CHANNEL_ID = "_hu_ci_"; // 渠道号key
    public static final String ORG_CHANNEL_ID = "_hu_oci_"; // 原种子渠道号key
    public static final String THIRD_CHANNEL_ID = "_hu_tci_"; // 第三方分发渠道号key
    public static final String CHANNEL_NAME = "_hu_cn_"; // 渠道名key
    public static final String CHANNEL_IMG_ID = "_hu_cii_"; // 渠道logo图片key

    /**
     * Key ConfigUtils reads into channelIdentifier.
     */
    public static final String CHANNEL_IDENTIFIER = "channel_identifier";
}
