/*
 * Holds the app's configuration in a process-wide singleton. init runs XmlUtils.parseConfigXml and
 * then initConfigValue, which copies known keys from the configValues map into typed fields:
 * strings only when non-empty, numeric ids parsed with fallbacks on bad input. Other code reads
 * values through the getters or through getCustomValue, which hides keys in forbiddenKeyList.
 * addValue and addConfigArrays replace entries by key. The channel image id is also cached in
 * SharedPreferences through SpUtils, and the cached value takes priority.
 */
package com.renrovan.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.renrovan.framework.debug.LogType;
import com.renrovan.framework.debug.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.renrovan.framework.error.ErrorUtils.printExceptionInfo;
import static com.renrovan.framework.utils.ConstantUtils.CHANNEL_ID;
import static com.renrovan.framework.utils.ConstantUtils.CHANNEL_IDENTIFIER;
import static com.renrovan.framework.utils.ConstantUtils.CHANNEL_IMG_ID;
import static com.renrovan.framework.utils.ConstantUtils.CHANNEL_NAME;
import static com.renrovan.framework.utils.ConstantUtils.ORG_CHANNEL_ID;
import static com.renrovan.framework.utils.ConstantUtils.PRODUCT_ID;
import static com.renrovan.framework.utils.ConstantUtils.PRODUCT_KEY;
import static com.renrovan.framework.utils.ConstantUtils.SAMPLE_CHANNEL_CLASS_NAME;
import static com.renrovan.framework.utils.ConstantUtils.SHARED_PREFERENCES_KEY_HU_CHANNEL_IMG_ID;
import static com.renrovan.framework.utils.ConstantUtils.THIRD_CHANNEL_ID;

/**
 * 读取配置信息的工具
 */
public class ConfigUtils {
    private static final String TAG = "sdkTgs.cfgus";

    /**
     * Fields hold empty strings and zero ids until initConfigValue fills them.
     */
    private String channelClassName = "";
    private String channelName = "";
    private String productKey = "";
    private String productId = "";
    private String channelIdentifier = "";
    /**
     * 0 when the key is absent, -1 when its value is not an integer.
     */
    private int channelId = 0;
    /**
     * Keeps its current value (initially 0) when the key is absent or not an integer.
     */
    private int orgChannelId = 0;
    /**
     * Keeps its current value when absent; -2 when the value is not an integer.
     */
    private int thirdChannelId = 0;
    private int channelImgId = 0;
    /**
     * Keys getCustomValue refuses to expose, returning an empty string even when they are
     * configured.
     */
    public List<String> forbiddenKeyList = new ArrayList<>();

    /**
     * Keyed string lists; addConfigArrays replaces a key's list as a whole.
     */
    public HashMap<String, List<String>> configArrays = new HashMap<>();
    /**
     * Raw key/value settings read by initConfigValue, getValue and getCustomValue; those methods
     * return missing keys as empty strings.
     */
    public HashMap<String, String> configValues = new HashMap<>();

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private volatile static ConfigUtils instance;

    private ConfigUtils() {
    }

    /* 获取单例 */
    public static ConfigUtils getInstance() {
        if (instance == null) {
            synchronized (ConfigUtils.class) {
                if (instance == null) {
                    instance = new ConfigUtils();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // If parsing throws, initConfigValue is skipped and the typed fields keep their earlier
        // values.
        try {
            XmlUtils.parseConfigXml(context);
            initConfigValue();
        } catch (Exception e) {
            printExceptionInfo(e);
        }
    }

    /**
     * 通用获取配置的方法
     */
    public String getCustomValue(String preKey) {
        try {
            // Forbidden, missing and empty keys all yield an empty string, so callers cannot tell
            // them apart.
            if (forbiddenKeyList.contains(preKey))
                return "";
            String custom = configValues.get(preKey);
            if (custom == null)
                return "";
            return custom;
        } catch (Exception e) {
            printExceptionInfo(e);
        }
        return "";
    }

    /**
     * Same lookup as getCustomValue without the forbidden-key check, for reads inside this class.
     */
    private String getValue(String key) {
        try {
            String value = configValues.get(key);
            if (value == null) {
                return "";
            }
            return value;
        } catch (Exception e) {
            printExceptionInfo(e);
        }
        return "";
    }


    private void initConfigValue() {
        try {
            // Channel class name and channel name both fall back to the sample name when unset.
            channelClassName = getFactoryMiddle();
            initChannelName();
            // Empty or missing values leave productKey, productId and channelIdentifier unchanged,
            // so values set earlier through setProductKey or setProductId survive init.
            String value = getValue(PRODUCT_KEY);
            if (!TextUtils.isEmpty(value)) {
                productKey = value;
            }
            value = getValue(PRODUCT_ID);
            if (!TextUtils.isEmpty(value)) {
                productId = value;
            }
            value = getValue(CHANNEL_IDENTIFIER);
            if (!TextUtils.isEmpty(value)) {
                channelIdentifier = value;
            }
            // Only channelId is reset to 0 when absent; a value " 12 " parses to 12 after trim,
            // while "abc" gives -1.
            value = getValue(CHANNEL_ID);
            if (!TextUtils.isEmpty(value)) {
                try {
                    channelId = Integer.parseInt(value.trim());
                } catch (NumberFormatException e) {
                    channelId = -1;
                    printExceptionInfo(e);
                }
            } else {
                this.channelId = 0;
            }

            value = getValue(THIRD_CHANNEL_ID);
            if (!TextUtils.isEmpty(value)) {
                try {
                    thirdChannelId = Integer.parseInt(value.trim());
                } catch (NumberFormatException e) {
                    thirdChannelId = -2;
                    printExceptionInfo(e);
                }
            }

            // An unparsable or absent value keeps orgChannelId at its current value, 0 unless set
            // by an earlier init.
            value = getValue(ORG_CHANNEL_ID);
            if (!TextUtils.isEmpty(value)) {
                try {
                    orgChannelId = Integer.parseInt(value.trim());
                } catch (NumberFormatException e) {
                    printExceptionInfo(e);
                }
            }

            // Same rule as orgChannelId: bad or absent input leaves channelImgId unchanged.
            value = getValue(CHANNEL_IMG_ID);
            if (!TextUtils.isEmpty(value)) {
                try {
                    channelImgId = Integer.parseInt(value.trim());
                } catch (NumberFormatException e) {
                    printExceptionInfo(e);
                }
            }
        } catch (Exception e) {
            printExceptionInfo(e);
        }
    }

    public String getChannelClassName() {
        return channelClassName;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getOrgChannelId() {
        return orgChannelId;
    }

    public int getChannelImgId() {
        // The init Activity from MiddleUtils is the Context used for SharedPreferences.
        Activity activity = MiddleUtils.getInstance().getInitActivity();
        // A stored non-zero id wins over the configured one: stored 0 and configured 5 saves and
        // returns 5; a later configured 7 still returns the stored 5.
        int channelImgId = (Integer) SpUtils.getSpData(activity, SHARED_PREFERENCES_KEY_HU_CHANNEL_IMG_ID, 0);
        if (channelImgId != 0) {
            return channelImgId;
        } else {
            // Zero is not saved, so an unset id is re-read from config on each call.
            if (this.channelImgId != 0) {
                SpUtils.saveSpData(activity, SHARED_PREFERENCES_KEY_HU_CHANNEL_IMG_ID, this.channelImgId);
            }
            return this.channelImgId;
        }
    }

    public int getThirdChannelId() {
        return thirdChannelId;
    }

    public String getFactoryMiddle() {
        // The config key comes from EncryptUtils.getFactoryMiddle; an absent or empty value falls
        // back to the sample channel name.
        String factoryMiddle = getValue(EncryptUtils.getFactoryMiddle());
        if (TextUtils.isEmpty(factoryMiddle)) {
            factoryMiddle = SAMPLE_CHANNEL_CLASS_NAME;
        }
        return factoryMiddle;
    }

    /**
     * Recomputes channelName from configValues, so calling it after addValue picks up a new name.
     */
    public void initChannelName() {
        channelName = getValue(CHANNEL_NAME);
        if (TextUtils.isEmpty(channelName)) {
            channelName = SAMPLE_CHANNEL_CLASS_NAME;
        }
    }

    /**
     * Logs when empty but still returns the empty string, so callers must check it.
     */
    public String getProductKey() {
        if (TextUtils.isEmpty(productKey)) {
            LogUtil.d(LogType.DEBUG, TAG, "gpk is empty");
        }
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getProductId() {
        if (TextUtils.isEmpty(productId)) {
            LogUtil.d(LogType.DEBUG, TAG,"gpi is empty");
        }
        return productId;
    }

    public String getChannelIdentifier() {
        return channelIdentifier;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Replaces any list already stored under key; the last call wins.
     */
    public void addConfigArrays(String key, List<String> value) {
        if (configArrays.containsKey(key)) {
            configArrays.remove(key);
        }
        configArrays.put(key, value);
    }

    /**
     * A value added after init is seen by getCustomValue at once but reaches the typed fields only
     * when init runs again.
     */
    public void addValue(String key, String value) {
        if (configValues.containsKey(key)) {
            configValues.remove(key);
        }
        configValues.put(key, value);
    }
}
