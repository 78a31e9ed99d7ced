/*
 * Bridges a game's scripting layer to channel login and Google Play billing through one eagerly
 * created singleton, so every caller shares the same invoker, cached XML config and chosen locale.
 * The init methods store the invoker, read the asset config and, for payment, start the billing
 * helper; each reports 2000 on success or 2001 on an exception through a callback run on the UI
 * thread. Config values come first from the invoker and otherwise from the cached XML map, and the
 * platform picker reads its platform list this way. selectLoginPlatform resolves a locale, applies
 * it to the activity resources and stores it, and toast later reapplies that locale before showing
 * its localized message.
 */
package com.renrovan.framework.channel.global;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.widget.Toast;

import com.safedk.android.utils.Logger;
import com.renrovan.framework.channel.global.auth.SelectOption;
import com.renrovan.framework.channel.global.googlepay.TGSGooglePay;
import com.renrovan.framework.channel.global.listener.IGetCodeListener;
import com.renrovan.framework.channel.global.ui.LoginSelection;
import com.renrovan.sdk.core.OnFinish;
import com.renrovan.sdk.core.OnSDKFinish;
import com.renrovan.sdk.debug.Debug;
import com.renrovan.sdk.json.Json;
import com.renrovan.sdk.utils.Utils;

import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 封装在场景中使用的SDK对象，支持依赖于框架。
 */
public class GlobalSDK {
    /**
     * SDK标记字符串日志前缀。
     */
    public static final String TAG = "[sdktgs.globalsdk]";
    private static final String SUPPORT_PLATFORM = "support_platform";
    private static final String TOAST_LOGIN_FAILED = "LoginFailed";

    public static final String BACKGROUND_COLOR = "backgroundColor";
    public static final String Only_Bind_Platform = "only_bind_platform";

    /**
     * Created when the class loads, so getInstance never returns null and the static uploadLog can
     * reach the same invoker as instance callers.
     */
    private static final GlobalSDK mGlobalSDK = new GlobalSDK();
    private final LoginSelection mLoginSelection = new LoginSelection();
    private final TGSGooglePay mTGSGooglePay = new TGSGooglePay();
    /**
     * Shared by config lookup, log upload and scripting callbacks; the init methods replace it
     * only with a non-null value, so a later init with a null invoker keeps the earlier one.
     */
    private GlobalCSharpInvoker mGlobalCSharpInvoker = null;
    /**
     * Cache filled by getXmlConfig; stays null until a parse yields at least one entry, and a
     * failed reload leaves the previous map in place.
     */
    private ConfigMap mXmlConfigMap;
    /**
     * Set only by selectLoginPlatform and read by toast and getCurrentLocal, so it is null until a
     * platform selection has run.
     */
    private Locale mLocale;
    private IGetCodeListener getCodeListener;

    private GlobalSDK() {
    }

    /**
     * 获取sdk实例对象。
     *
     * @return 当前sdk实例对象。
     */
    public static GlobalSDK getInstance() {
        return mGlobalSDK;
    }

    /**
     * 初始化启动sdk库。
     *
     * @param<code>activity</code> 指定运行环境对应的Activity，一般为游戏场景对应的Activity。
     * @param<code>payKey</code> 指定充值密钥字串，若不使用充值功能，可设置为null。
     * @param<code>forceStart</code> 指定是否强行启动一个SDK的Activity类。
     * @param<code>finish</code> 指定初始化操作的完成结果回调接口。
     * @param<code>invoker</code> 指定联接C#层的回调接口对象，用于具体的业务处理。
     * @return 本次初始化成功或失败。
     */
    public boolean initForAuth(Activity activity, String payKey, boolean forceStart, OnSDKFinish finish, GlobalCSharpInvoker invoker) {
        // A null invoker keeps the current one rather than clearing it.
        mGlobalCSharpInvoker = null == invoker ? mGlobalCSharpInvoker : invoker;
        // The user callback is wrapped so the result is posted through the UI-thread helper; with
        // no callback, null goes down and notifications are dropped.
        return initialForAuth(activity, payKey, forceStart, null == finish ? null : (finish1, message, data) -> Utils.notifySdkFinishTryInUiThread(activity, finish1, message, data, finish));
    }

    public boolean initForPay(Activity activity, OnSDKFinish finish, GlobalCSharpInvoker invoker) {
        mGlobalCSharpInvoker = null == invoker ? mGlobalCSharpInvoker : invoker;
        return initialForPay(activity, null == finish ? null : (finish1, message, data) -> Utils.notifySdkFinishTryInUiThread(activity, finish1, message, data, finish));
    }

    /**
     * 初始化启动sdk库。
     * <p>
     *
     * @param<code>activity</code> 指定运行环境对应的Activity，一般为游戏场景对应的Activity。
     * @param<code>payKey</code> 指定充值密钥字串，若不使用充值功能，可设置为null。
     * @param<code>forceStart</code> 指定是否强行启动一个SDK的Activity类。
     * @param<code>finish</code> 指定初始化操作的完成结果回调接口。
     * @param<code>invoker</code> 指定联接C#层的回调接口对象，用于具体的业务处理。
     * @return 本次初始化成功或失败。
     * @deprecated 建议不再使用，使用2个分离的 initForAuth 及 initForPay 方法以独立进行处理
     */
    @Deprecated
    public boolean init(Activity activity, String payKey, boolean forceStart, OnSDKFinish finish, GlobalCSharpInvoker invoker) {
        Debug.D(TAG, "GlobalSDK.init called (deprecated, recommend using initForAuth or initForPay).");
        mGlobalCSharpInvoker = null == invoker ? mGlobalCSharpInvoker : invoker;
        // Runs the combined path that does both the auth start-up and the billing init.
        return initial(activity, payKey, forceStart, null == finish ? null : (finish1, message, data) -> Utils.notifySdkFinishTryInUiThread(activity, finish1, message, data, finish));
    }

    /**
     * 设置获取验证码接口回调
     * @param listener 实现了GetCodeListener 的对象
     */
    public void setGetCodeListener(IGetCodeListener listener) {
        // Holds one listener; a new call replaces the previous one and null turns notifications
        // off.
        this.getCodeListener = listener;
    }

    /**
     *
     * @param success 调用成功或失败
     * @param errorCode 错误码
     * @param getedCode 已经获取的验证码
     */
    public void callGetCodeListener(boolean success, int errorCode, String getedCode) {
        // Without a registered listener the result is silently discarded.
        if (getCodeListener != null) {
            getCodeListener.onResult(success, errorCode, getedCode);
        }
    }

    public Locale getCurrentLocal() {
        // Null until selectLoginPlatform has run at least once.
        return mLocale;
    }

    private boolean initialForAuth(Activity activity, Object paySettings, boolean forceStart, OnFinish<String> finish) {
        boolean result = false;
        try {
            // Short-circuit matters: with forceStart true getXmlConfig is not called here, so the
            // config stays unloaded until a later lookup; otherwise the placeholder activity
            // starts only when no config could be read.
            if (forceStart || getXmlConfig(activity, false) == null) {
                // 启动空的SDK操作类，以启动SDK功能。
                Debug.D(TAG, "Start EmptyActivity for auth init (fix display issue on Honor X20).");
                safedk_Activity_startActivity(activity, new Intent(activity, EmptyActivity.class));
            }

            // 操作完成通知。
            Debug.D(TAG, "Auth init succeed (no pay init).");
            // Code 2000 marks success and 2001 an exception, the same pair used by the pay and
            // combined init paths.
            Utils.notifyFinishTryInUiThread(activity, 2000, "Auth init succeed", null, finish);
            result = true;
        } catch (final Exception e) {
            e.printStackTrace();
            Debug.D(TAG, "Exception init android channel auth.e=" + e);
            final String message = "Exception.e=" + e;
            Utils.notifyFinishTryInUiThread(activity, 2001, message, null, finish);
        }
        return result;
    }

    private boolean initialForPay(Activity activity, OnFinish<String> finish) {
        boolean result = false;
        try {
            // Called for its side effect of filling the config cache; the result is ignored, so a
            // missing asset does not stop billing init.
            getXmlConfig(activity, false);
            // 初始化支付渠道相关
            mTGSGooglePay.initial(activity, null);
            // 操作完成通知。
            Utils.notifyFinishTryInUiThread(activity, 2000, "Pay init succeed", null, finish);
            result = true;
        } catch (final Exception e) {
            e.printStackTrace();
            Debug.D(TAG, "Exception init android channel pay.e=" + e);
            final String message = "Exception.e=" + e;
            Utils.notifyFinishTryInUiThread(activity, 2001, message, null, finish);
        }
        return result;
    }

    @Deprecated
    private boolean initial(Activity activity, Object paySettings, boolean forceStart, OnFinish<String> finish) {
        boolean result = false;
        try {
            // Same start condition as the auth path; after it the billing helper is started too,
            // so one failure anywhere in the try reports 2001 and returns false.
            if (forceStart || getXmlConfig(activity, false) == null) {
                // 启动空的SDK操作类，以启动SDK功能。
                safedk_Activity_startActivity(activity, new Intent(activity, EmptyActivity.class));
            }

            Debug.D(TAG, "Initial android global channel.AAR version=1.0.5-p2");

            // 初始化支付渠道相关
            mTGSGooglePay.initial(activity, null);

            // 操作完成通知。
            Utils.notifyFinishTryInUiThread(activity, 2000, "Succeed", null, finish);
            result = true;
        } catch (final Exception e) {
            e.printStackTrace();
            Debug.D(TAG, "Exception init android channel selection.e=" + e);
            final String message = "Exception.e=" + e;
            Utils.notifyFinishTryInUiThread(activity, 2001, message, null, finish);
        }
        return result;
    }

    @SuppressWarnings("all")
    private ConfigMap getXmlConfig(Activity activity, boolean reload) {
        // A local copy is used only for the cache check; every exit returns the field, which is
        // the new map after a good parse or the old one otherwise.
        ConfigMap mXmlConfigMap = this.mXmlConfigMap;
        // Without an activity, or with a cached map and no reload, nothing is read and the cached
        // value, possibly null, is returned.
        if (activity != null && (mXmlConfigMap == null || reload)) {
            final String assetName = "tgscfg.xml";
            InputStream inputStream = null;
            try {
                Debug.D(TAG, "Read android channel config.assetName=" + assetName);

                final Resources resources = activity.getResources();
                final AssetManager assets = resources != null ? resources.getAssets() : null;
                // AssetManager.open throws when the asset is absent, so a missing file ends in the
                // catch block and leaves the cache unchanged rather than taking the null branch.
                inputStream = assets != null ? assets.open(assetName) : null;

                if (inputStream == null) {
                    Debug.D(TAG, "Fail read android channel config while inputStream null.assetName=" + assetName);
                    // The finally block still runs on this early return, so closing the stream is
                    // not skipped.
                    return this.mXmlConfigMap;
                }

                final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                final DocumentBuilder builder = factory != null ? factory.newDocumentBuilder() : null;
                final Document document = builder != null ? builder.parse(inputStream) : null;
                final Element element = document != null ? document.getDocumentElement() : null;

                if (element == null) {
                    Debug.D(TAG, "Fail  read android channel config while xml element invalid.document=" + document);
                    return this.mXmlConfigMap;
                }
                final ConfigMap configMap = parseConfigXml(element);

                // parseConfigXml returns null when no usable entries were found, which keeps any
                // earlier cache instead of replacing it with an empty map.
                if (configMap == null) {
                    Debug.D(TAG, "Fail  read android channel config while xml element parse fail.");
                    return this.mXmlConfigMap;
                }

                this.mXmlConfigMap = configMap;

                Debug.D(TAG, "Succeed read android channel config.size=" + configMap.size());
            } catch (Exception e) {
                Debug.D(TAG, "Exception get android channel xml config while read asset config.e=" + e);
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early returns and exceptions, so the asset
                // stream is closed once opened.
                Utils.closeSafe(inputStream);
            }
        }
        return this.mXmlConfigMap;
    }

    /**
     * 获取充值服务提供商的名称。
     *
     * @param activity 指定运行环境对应的Activity，一般为游戏场景对应的Activity。
     * @return 充值服务提供商名称字串。
     */
    public String getPayProvider(@SuppressWarnings("unused") Activity activity) {
        // Fixed value; the activity argument is not consulted.
        final String provider = "googleChannelPay";
        Debug.D(TAG, "Got tgs global pay provider." + provider);
        return provider;
    }

    /**
     * 显示登录平台的自定义选择框，其最终的效果与登录平台自己的登录框相同。
     *
     * @param activity 待显示的对应的Activity。
     * @param settings 待显示的选择界面的配置信息，可为 null。
     * @param callback 异步显示完成结果的回调接口，包含用户的选择操作。
     * @return 是否启动显示成功；若拒绝的话将不会触发完成回调。
     */
    public boolean selectLoginPlatform(Activity activity, String settings, OnSDKFinish callback) {
        // An empty or null settings string gives no options, and the picker then uses its
        // defaults.
        final Json json = settings != null && settings.length() > 0 ? Json.json(settings) : null;
        return selectLoginPlatform(activity, json != null ? new SelectOption(json) : null, callback);
    }

    /**
     * 显示登录平台的自定义选择框，其最终的效果与登录平台自己的登录框相同。
     *
     * @param activity 待显示的对应的Activity。
     * @param settings 待显示的选择界面的配置信息，可为 null。
     * @param callback 异步显示完成结果的回调接口，包含用户的选择操作。
     * @return 是否启动显示成功；若拒绝的话将不会触发完成回调。
     */
    public boolean selectLoginPlatform(Activity activity, SelectOption settings, OnSDKFinish callback) {
        // The invoker's value wins over the XML entry; for example "a,b" splits into two names and
        // count becomes 2.
        final String platforms = getCustomParams(activity, "support_platform");
        final String[] platformArray = platforms != null ? platforms.split(",") : null;
        final int count = platformArray != null ? platformArray.length : -1;

        // Only a null list gives -1 and fails with code 2005; an empty string splits into one
        // empty name, so count is 1 and the picker still runs.
        if (count <= 0) {
            Debug.D(TAG, "Fail login android channel while support platforms empty." +
                    "NOT initialed?.length=" + count + " " + platforms);
            Utils.notifySdkFinishTryInUiThread(activity, 2005, "support platforms empty." +
                    "NOT initialed?.length=" + count, null, callback);
            return false;
        }

        final String language = settings != null ? settings.getLanguage() : null;

        Locale local = null;

        // Locale resolution order is the option's language, then the first locale in the current
        // configuration, then the JVM default; an unknown code such as "xx" converts to null and
        // falls through.
        if (language != null && language.length() > 0) {
            local = convertLanguageLocal(language);

            if (local == null) {
                Debug.D(TAG, "Fail convert language to local with language.language=" + language);
            } else {
                Debug.D(TAG, "Converted language to local with language" +
                        ".language=" + language + " local=" + local);
            }
        }

        final Resources resources = activity != null ? activity.getResources() : null;
        final Configuration configuration = resources != null ? resources.getConfiguration() : null;

        if (local == null && configuration != null) {
            final LocaleList locales = configuration.getLocales();
            local = locales != null && locales.size() > 0 ? locales.get(0) : null;
            Debug.D(TAG, "Fetch setting language config" +
                    ".sdkInt=" + Build.VERSION.SDK_INT + " local=" + local);
        }

        if (local == null) {
            local = Locale.getDefault();
        }

        if (configuration != null) {
            Debug.D(TAG, "Update language config" +
                    ".language=" + language + " local=" + local);

            // Changing the activity resources here makes the picker's strings load in the chosen
            // language, and storing it in mLocale lets toast reapply it later.
            configuration.locale = local;
            mLocale = local;

            resources.updateConfiguration(configuration, null);
        } else {
            Debug.D(TAG, "Fail update language config while config invalid" +
                    ".language=" + language + " local=" + local);
        }

        Debug.D(TAG, "To show select android channel login platform before login.option=" +
                (settings != null) + " supportPlatformsText" + platforms);
        // The selection is passed on as a JSON string with platform, action, emailAddress and
        // emailCode; when no selection object comes back, each field is given null.
        final LoginSelection.OnFinishSelect finish = (finish1, message, platformName) -> Utils.notifySdkFinishTryInUiThread(activity, finish1, message, new Json().putSafe("platform", platformName != null ? platformName.getPlatform() : null).putSafe("action", platformName != null ? platformName.getAction() : null).putSafe("emailAddress", platformName != null ? platformName.getEmailAddress() : null).putSafe("emailCode", platformName != null ? platformName.getEmailCode() : null).toString(), callback);
        // The wrapper is passed only when a callback exists, so a null callback means the picker
        // gets no completion handler at all.
        return mLoginSelection.selectLoginPlatformByNames(activity, platformArray, this, settings, callback != null ? finish : null);
    }

    /**
     * 主动关闭当前登录平台的登录对话框，若存在打开的对话框的话。
     *
     * @param activity 指定运行环境对应的Activity，一般为游戏场景对应的Activity。
     * @return 是否实际执行过对话框关闭动作。
     */
    public boolean dismissLoginPlatforms(Activity activity) {
        return mLoginSelection.dismissLoginPlatforms(activity);
    }

    /**
     * 异步查询商品信息详情的操作，完成时将调用完成回调接口以通知用户。
     *
     * @param<code>productIdArray</code> 商品标识字串数组，由调用方生成。
     * @param<code>productTypeArray</code> 商品的类型字串数组，当前取值范围包括：consumable表示消耗型商品、subs表示订阅型商品；
     * 可为 null，默认为 consumable，若不足将按最后一个有效值补足。
     * @param<code>finish</code> 指定完成操作的回调接口对象，不能为 null。
     * @return 本次操作是否成功启动服务操作。
     */
    public boolean tgsQueryProductDetailsAsync(String[] productIdArray, String[] productTypeArray, OnSDKFinish finish) {
        // Delegates to the billing helper; a meaningful result needs initForPay or init to have
        // run first.
        return mTGSGooglePay.tgsQueryProductDetailsAsync(productIdArray, productTypeArray, finish);
    }

    /**
     * 启动指定类型商品的购买活动操作，完成时可随时调用完成回调接口以通知用户。
     * <p>
     *
     * @param <code>type</code> 商品的类型字串，当前取值范围包括：consumable表示消耗型商品、subs表示订阅型商品。
     * @param <code>name</code> 商品标识字串，由调用方生成。
     * @param <code>param</code> 支付接口传入的掉单恢复的透传参数 DeveloperPayload
     * @param <code>finish</code> 指定完成操作的回调接口对象，不能为 null。
     * @param <code>activity</code> 指定运行环境对应的Activity，一般为游戏场景对应的Activity。
     * @return 本次操作是否成功启动服务操作。
     */
    public boolean tgsLaunchBillingFlow(String type, String name, String param, OnSDKFinish finish, Activity activity) {
        return mTGSGooglePay.tgsLaunchBillingFlow(type, name, param, finish, activity);
    }

    public boolean consumePurchaseProduct(String purchaseToken, OnSDKFinish finish) {
        return mTGSGooglePay.consumePurchaseProduct(purchaseToken, finish);
    }

    /**
     * 设置是否启用支付校验请求去重功能。
     * <p>
     * 若启用表示有利于尽量减少充值校验请求发送次数；不启用则利于存在少量漏单情况。
     *
     * @param enable 指定是否启用去重功能，预期发送情况如下：
     *  - enable == true 去重校验，不存在漏单情况，存在需要玩家重复登录操作；
     *  - enable == false 完全校验，存在少量漏单情况，但不存在需要重新登录操作。
     */
    public void setPayVerifyDedupEnabled(@SuppressWarnings("all") boolean enable) {
        // The flag lives in the billing helper, so it applies to its later verification requests.
        mTGSGooglePay.setPayVerifyDedupEnabled(enable);
    }

    /**
     * 获取当前活动的C#层调用对象实例。
     *
     * @return 当前活动的C#层调用对象实例；一般不会为 null。
     */
    public GlobalCSharpInvoker getGlobalCSharpInvoker() {
        return mGlobalCSharpInvoker;
    }

    /**
     * 显示一个指定的Toast字串，应用于Android本地显示。
     *
     * @param<code>activity</code> 退出程序时的当前Activity。
     * @param<code>key</code> 需要由SDK处理的明确的Toast字串；
     * 若SDK无法处理，可主动传递原字串，以明确其不由SDK进行处理。
     * @return 是否SDK已经处理过本次Toast请求。
     */
    public boolean toast(Activity activity, String key, @SuppressWarnings("unused") String title) {
        boolean result = false;
        // A null activity or key is logged and returns false.
        if (activity != null && key != null) {
            // Off the UI thread the call re-posts itself and returns true at once, before the
            // toast has been shown or the key checked.
            if (!Utils.isUiThread()) {
                final boolean finalResult = true;
                Debug.D(TAG, "To runInUiThread toast android channel login" +
                        ".key=" + key + " " + (activity != null));
                activity.runOnUiThread(() -> toast(activity, key, title));
                result = finalResult;
            } else if (key.equalsIgnoreCase(TOAST_LOGIN_FAILED)) {
                result = true;

                Resources resources = activity.getResources();
                final Locale mLocal = this.mLocale;
                final Configuration config = resources != null ? resources.getConfiguration() : null;

                //noinspection ConstantConditions
                if (mLocal != null && config != null && (config.locale == null || !config.locale.equals(mLocal))) {
                    Debug.D(TAG, "Update resource language config while toast." + mLocal);
                    config.locale = mLocal;

                    resources.updateConfiguration(config, null);
                }

                final String message = resources != null ? resources.getString(R.string.loginFailed) : null;

                // An empty text is shown if the resource could not be read.
                Toast.makeText(activity, message != null ? message : "", Toast.LENGTH_LONG).show();
            }
        } else {
            Debug.D(TAG, "Fail toast android channel login while activity or key invalid.key=" + key + " " + (activity != null));
        }
        return result;
    }

    private ConfigMap parseConfigXml(Element element) {
        ConfigMap result = null;

        // 解析元素节点信息。
        if (element == null) {
            Debug.D(TAG, "Fail parse android global sdk config element while element root invalid.");
        } else {
            // getElementsByTagName matches every "string" element under the root at any depth, not
            // only direct children.
            final NodeList nodes = element.getElementsByTagName("string");
            final int length = nodes != null ? nodes.getLength() : -1;

            if (length <= 0) {
                Debug.D(TAG, "Fail parse android global sdk config element while length invalid.root" +
                        "=" + element);
            } else {
                result = new ConfigMap();

                for (int node = 0; node < length; node++) {
                    final Node item = nodes.item(node);
                    final NamedNodeMap attrs = item != null ? item.getAttributes() : null;

                    final int attrCount = attrs != null ? attrs.getLength() : -1;

                    // Each attribute is checked; one named "name" in any letter case supplies the
                    // key, and the element text is the value, so a string element with name
                    // support_platform and text a,b gives the entry support_platform with value
                    // a,b.
                    for (int attr = 0; attr < attrCount; attr++) {
                        final Node attr1 = attrs.item(attr);
                        final String attrName1 = attr1 != null ? attr1.getNodeName() : null;

                        if (attrName1 != null && "name".equalsIgnoreCase(attrName1)) {
                            final String mark = attr1.getTextContent();
                            // Elements without a name attribute add nothing; missing text is
                            // stored as an empty string.
                            if (mark != null) {
                                final String text = item.getTextContent();
                                result.put(mark, text != null ? text : "");
                            }
                        }
                    }
                }
                // An empty map becomes null so that getXmlConfig treats the parse as failed.
                if (result.size() <= 0) {
                    result = null;
                }
            }
        }
        return result;
    }

    /**
     * 获取自定义XML文件当中指定标识名称的属性字串值。
     *
     * @param<code>activity</code> 当前Activity对象。
     * @param<code>key</code> 存储值的标识字串。
     * @return 得到的存储值。
     */
    public String getCustomParams(Activity activity, String key) {
        // A non-empty value from the invoker takes precedence; an empty or null value falls back
        // to the XML config.
        String value = mGlobalCSharpInvoker != null ? mGlobalCSharpInvoker.getValue(key) : null;

        if (value != null && value.length() > 0) {
            Debug.D(TAG, "Get global custom params from c#.key=" + value);
        } else {
            final ConfigMap configMap = getXmlConfig(activity, false);
            // A null key, or no readable config, gives null.
            value = configMap != null && key != null ? configMap.get(key) : null;

            Debug.D(TAG, "Get global custom params from xml" +
                    ".key=" + key + " valueLength=" + (value != null ? value.length() : -1) +
                    " xmlParsed=" + (configMap != null));
        }
        return value;
    }

    public String getXmlConfigString(Activity activity) {
        final ConfigMap mXmlConfigMap = getXmlConfig(activity, false);
        String result = "";
        try {
            // Any exception while building the JSON leaves the result as an empty string.
            result = new JSONObject(mXmlConfigMap).toString();
        }catch (Exception e){

        }
        Debug.D(TAG,"getXmlConfigString result is : \n" + result);
        return result;
    }

    private void test(Activity activity) {
        final Resources resources = activity.getResources();
        final Configuration configuration = resources.getConfiguration();
        final Locale local = convertLanguageLocal("pl");
        configuration.locale = local != null ? local : Locale.ENGLISH;
        resources.updateConfiguration(configuration, null);
        toast(activity, TOAST_LOGIN_FAILED, "");
        Debug.D(TAG, "<<<<<<<<<<<<");
        Debug.D(TAG, "<<<<<<< login=" + resources.getString(R.string.login));
        Debug.D(TAG, "<<<<<<< bind=" + resources.getString(R.string.bind));
        Debug.D(TAG, "<<<<<<< switchAccount=" + resources.getString(R.string.switchAccount));
        Debug.D(TAG, "<<<<<<< anonymous=" + resources.getString(R.string.anonymous));
        Debug.D(TAG, "<<<<<<< loginFailed=" + resources.getString(R.string.loginFailed));
        Debug.D(TAG, "<<<<<<<<<<<<");
    }

    /**
     * Maps short codes, case-insensitive, to Locale objects, with several aliases sharing a
     * target: "po" and "pt" to pt, "sp" and "es" to es, "jp" and "ja" to ja, "kr" to ko, and "cn"
     * to simplified Chinese while "zh" gives a plain zh locale.
     */
    private Locale convertLanguageLocal(String language) {
        Locale local = null;
        if (language == null) {
            return null;
        }

        if (language.equalsIgnoreCase("cn")) {
            local = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equalsIgnoreCase("de")) {
            local = new Locale("de");
        } else if (language.equalsIgnoreCase("fr")) {
            local = new Locale("fr");
        } else if (language.equalsIgnoreCase("po") || language.equalsIgnoreCase("pt")) {
            local = new Locale("pt");
        } else if (language.equalsIgnoreCase("pl")) {
            local = new Locale("pl");
        } else if (language.equalsIgnoreCase("zh")) {
            local = new Locale("zh");
        } else if (language.equalsIgnoreCase("id")) {
            // Android 的印尼语使用旧代码 in
            local = new Locale("in");
        } else if (language.equalsIgnoreCase("sp") || language.equalsIgnoreCase("es")) {
            local = new Locale("es");
        } else if (language.equalsIgnoreCase("ru")) {
            local = new Locale("ru");
        } else if (language.equalsIgnoreCase("ar")) {
            local = new Locale("ar");
        } else if (language.equalsIgnoreCase("tr")) {
            local = new Locale("tr");
        } else if (language.equalsIgnoreCase("vi")) {
            local = new Locale("vi");
        } else if (language.equalsIgnoreCase("th")) {
            //泰语
            local = new Locale("th");
        } else if (language.equalsIgnoreCase("it")) {
            //意大利语
            local = new Locale("it");
        } else if (language.equalsIgnoreCase("en")) {
            //英语
            local = new Locale("en");
        } else if (language.equalsIgnoreCase("jp") || language.equalsIgnoreCase("ja")) {
            //日语
            local = new Locale("ja");
        } else if (language.equalsIgnoreCase("kr")) {
            //韩语
            local = new Locale("ko");
        } else if (language.equalsIgnoreCase("uk")) {
            local = new Locale("uk");
        } else if (language.equalsIgnoreCase("nl")) {
            local = new Locale("nl");
        }
        // Null for any code not listed, which the caller treats as "use the configuration or
        // default locale".
        return local;
    }

    /**
     * Static entry point that goes through the singleton; without an invoker it returns false and
     * sends nothing.
     */
    public static boolean uploadLog(String module, String log, String json, String eimg, String fimg) {
        boolean result = false;
        GlobalCSharpInvoker invoker = getInstance().mGlobalCSharpInvoker;
        if (invoker != null) {
            // Each null argument is replaced by an empty string before forwarding, so the invoker
            // never receives null.
            module = module != null ? module : "";
            log = log != null ? log : "";
            json = json != null ? json : "";
            eimg = eimg != null ? eimg : "";
            fimg = fimg != null ? fimg : "";
            result = invoker.uploadCallback(module, log, json, eimg, fimg);
        }
        return result;
    }

    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        // Writes a fixed marker line before every start request, even when the intent is null.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored and no activity is started.
        if (intent == null) {
            return;
        }
        // Exceptions thrown while starting the activity go back to the init methods, which report
        // them as code 2001.
        activity.startActivity(intent);
    }
}
