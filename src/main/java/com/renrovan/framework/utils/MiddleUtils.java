/*
 * Holds one process-wide instance that loads a channel-specific IFactoryBase by reflection and
 * keeps session state shared across the SDK: the logged-in user and role, orientation, login and
 * pay switches, push registration ids, kick flags and the target SDK level. Channel queries read
 * ConfigUtils and fall back to 0 or an empty string when it throws. Optional modules (a barcode
 * scanner, two event reporters, a channel-type extension) are reached by class name through
 * reflection, so when one is absent the caller gets a logged exception or a fallback value instead
 * of a crash. The private constructor builds the factory once, so all access goes through
 * getInstance.
 */
package com.renrovan.framework.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.renrovan.framework.base.IFactoryBase;
import com.renrovan.framework.bean.RoleInfo;
import com.renrovan.framework.bean.SwitchInfo;
import com.renrovan.framework.bean.SwitchLoginUser;
import com.renrovan.framework.bean.UserInfo;
import com.renrovan.framework.debug.LogType;
import com.renrovan.framework.debug.LogUtil;
import com.renrovan.framework.error.ErrorUtils;
import com.renrovan.framework.listener.ILoginListener;
import com.renrovan.framework.listener.IResultListener;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class MiddleUtils {

    private static final String TAG = "sdkTgs.mus";

    /**
     * Declared volatile so the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private volatile static MiddleUtils instance;

    /**
     * Null when the factory class could not be loaded or created; methods that use it without a
     * null check rely on their own catch blocks.
     */
    private IFactoryBase factoryBase = null;

    private UserInfo userInfo = null;

    private RoleInfo roleInfo = null;

    private boolean isLandScape = false;

    private SwitchInfo forbiddenLogin;

    private SwitchInfo forbiddenPay;

    /**
     * Each switch here is read through an is... method that treats null as off, so an unset switch
     * behaves like a status of false.
     */
    private SwitchInfo switchLoginPrompt    = null;

    private SwitchInfo switchLoginInfo      = null;
    private SwitchInfo switchPayInfo        = null;
    private SwitchInfo singleSwitchLoginInfo= null;

    private boolean isCheckPay  = false;

    private Activity initActivity = null;

    private String mPackageName = "";

    private String httpAesKey = "";

    private String httpAesKeyIndex = "";

    private boolean initFailedInvoked = false;

    private boolean isLoginFailedReported = false;

    /**
     * Defaults to 21 until onApplicationInit reads the real value from the application info;
     * isTargetSdkVersionUpP compares against it.
     */
    private int targetSdkVersion = 21;

    private boolean isHuKicking = false;
    private int     payIdStatus = 0;
    private final static int NEW_ADD_FORBIDDEN = 1;

    /**
     * Created lazily by setPushRegId or getPushRegId, so getPushRegId never returns null and the
     * object gathers one entry per push key.
     */
    private JSONObject pushRegIdObj;
    private JSONObject passConfObj;

    private SwitchLoginUser switchLoginUser = null;
    /**
     * Starts true, so code that reads it before any setter call assumes the OAID library
     * initialised.
     */
    private boolean isInitOaidLibSuccess = true;

    private boolean isNeedActive = false;

    private MiddleUtils()
    {
        try
        {
            String factoryMiddle = ConfigUtils.getInstance().getFactoryMiddle();
            // The class name is the factory prefix, the configured middle part and the factory
            // suffix joined together; any failure in lookup, instantiation or the cast leaves
            // factoryBase null instead of throwing out of getInstance.
            factoryBase = (IFactoryBase) Class.forName(
                    EncryptUtils.getFactoryPrefix() + factoryMiddle + EncryptUtils.getFactorySuffix()).newInstance();
        } catch (Exception e)
        {
            ErrorUtils.printExceptionInfo(e);
            factoryBase = null;
        }
    }

    public static MiddleUtils getInstance()
    {
        // The first unlocked check skips the lock once the instance exists; the second check
        // inside the lock stops two threads that both saw null from creating two instances.
        if(null == instance)
        {
            synchronized (MiddleUtils.class)
            {
                if(null == instance)
                {
                    instance = new MiddleUtils();
                }
            }
        }
        return instance;
    }

    public IFactoryBase getFactoryBase()
    {
        return factoryBase;
    }

    public void onApplicationInit(Context context)
    {
        try
        {
            // The cast requires the context to be the Application itself; any other Context throws
            // ClassCastException, which is logged, and then neither the target SDK level nor the
            // lifecycle callback is applied. A null factoryBase throws after the level is already
            // stored.
            setTargetSdkVersion(((Application)context).getApplicationInfo().targetSdkVersion);
            factoryBase.getLifecycle().onApplicationInit(context);
        } catch (Exception e)
        {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public int getChannelId()
    {
        try {
            // A non-zero original channel id takes precedence; for example an original id of 5
            // with a channel id of 67 returns 5, while an original id of 0 falls through to the
            // channel id.
            if(0 != ConfigUtils.getInstance().getOrgChannelId())
                return  ConfigUtils.getInstance().getOrgChannelId();
            return ConfigUtils.getInstance().getChannelId();
        } catch (Exception e)
        {
            ErrorUtils.printExceptionInfo(e);
            return 0;
        }
    }

    @Deprecated
    public int getThirdChannelId()
    {
        try {
            return ConfigUtils.getInstance().getThirdChannelId();
        } catch (Exception e)
        {
            ErrorUtils.printExceptionInfo(e);
            return 0;
        }
    }

    @SuppressLint("PrivateApi")
    public int getChannelType()
    {
        //如果不是新包，返回当前渠道类型值
        try {
            if(ConfigUtils.getInstance().getChannelId() != ConstantUtils.QK_CHANNEL_ID){
                return ConfigUtils.getInstance().getThirdChannelId();
            }
        }catch (Exception e)
        {
            ErrorUtils.printExceptionInfo(e);
            // A configuration failure returns 0 here, unlike the 134 used when the reflective
            // lookup below fails.
            return 0;
        }
        //ChannelId为67时，通过com.quicksdk.Extend获取渠道类型，获取失败返回134
        try {
            Class clazz = Class.forName("com.quicksdk.Extend");
            if (clazz != null) {
                Constructor[] constructors = clazz.getDeclaredConstructors();
                // Every declared constructor is made accessible first, so the loop instantiates
                // the first one in the array; its no-argument newInstance fails for a constructor
                // that takes parameters, which ends in the 134 fallback. Exceptions in this block
                // are not logged.
                AccessibleObject.setAccessible(constructors, true);

                for (Constructor constructor : constructors) {
                    if (constructor.isAccessible()) {
                        Object obj = constructor.newInstance();
                        Method getChannelType = clazz.getMethod("getChannelType");

                        // The invoked method's Object result is cast and unboxed, so a non-Integer
                        // result throws and also yields 134.
                        return (int) getChannelType.invoke(obj);
                    }
                }
            }
        }catch (Exception e)
        {
            return 134;
        }
        return 134;
    }

    public String getChannelName()
    {
        return ConfigUtils.getInstance().getChannelName();
    }

    public String getCcn()
    {
        return ConfigUtils.getInstance().getChannelClassName();
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public String getConfigValue(String key)
    {
        return ConfigUtils.getInstance().getCustomValue(key);
    }

    @SuppressLint("PrivateApi")
    public void launchBarcodeScanner(Activity activity, String qrCodeInfo)
    {
        try {
            // The scanner is found by name at run time and called as a static method, so the class
            // object passed as receiver is ignored; when the class or method is absent the
            // exception is logged and nothing launches.
            Class<?> clazz = Class.forName("com.hu.zxlib.common.ScanUtils");
            if (clazz != null) {
                Method launchBarcodeScanner = clazz.getDeclaredMethod("launchBarcodeScanner", Activity.class, String.class);
                launchBarcodeScanner.invoke(clazz, activity, qrCodeInfo);
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public String getDeviceId(Context context)
    {
        return DeviceInfoUtils.getInstance(context).getDeviceId();
    }

    public void getOAID(Context context, IResultListener callback)
    {
        DeviceInfoUtils.getInstance(context).getOAID(context, callback);
    }

    public void setIsLandScape(boolean landScape){
        this.isLandScape  = landScape;
    }

    public boolean isLandScape(){
        return this.isLandScape;
    }

    public SwitchInfo isForbiddenLogin() {
        return forbiddenLogin;
    }

    public void setForbiddenLogin(SwitchInfo forbiddenLogin) {
        this.forbiddenLogin = forbiddenLogin;
    }

    public SwitchInfo isForbiddenPay() {
        return forbiddenPay;
    }

    public void setForbiddenPay(SwitchInfo forbiddenPay) {
        this.forbiddenPay = forbiddenPay;
    }

    public Boolean isSwitchLoginPrompt() {
        // Returns a boxed Boolean that is never null: an unset switch yields false.
        return switchLoginPrompt != null && switchLoginPrompt.getStatus();
    }

    public void setSwitchLoginPrompt(SwitchInfo switchLoginPrompt) {
        this.switchLoginPrompt = switchLoginPrompt;
    }

    public Boolean isSwitchLogin()
    {
        return switchLoginInfo != null && switchLoginInfo.getStatus();
    }

    public Boolean isSwitchPay()
    {
        return switchPayInfo != null && switchPayInfo.getStatus();
    }

    public Boolean isSingleSwitchLogin()
    {
        return singleSwitchLoginInfo != null && singleSwitchLoginInfo.getStatus();
    }

    public boolean isCheckPay() {
        return isCheckPay;
    }

    public String getChannelSdkVersion()
    {
        try {
            // Returns an empty string when factoryBase is null or the channel SDK throws.
            return factoryBase.getSdk().getChannelVersion();
        } catch (Exception e)
        {
            ErrorUtils.printExceptionInfo(e);
            return "";
        }
    }

    public Activity getInitActivity() {
        return initActivity;
    }

    public void setInitActivity(Activity activity) {
        this.initActivity = activity;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    /**
     * SDK初始化失败时接口是否已向渠道方回调
     */
    public boolean isInitFailedInvoked() {
        return initFailedInvoked;
    }

    public void setInitFailedInvoked(boolean initFailedInvoked) {
        this.initFailedInvoked = initFailedInvoked;
    }


    public void doHuLogin(final Activity activity, final UserInfo userInfo, final ILoginListener loginListener){

        try {
            if(null != factoryBase && null != factoryBase.getUser()) {

                String channelLoginParams = factoryBase.getUser().getChannelLoginParams();
                if(!TextUtils.isEmpty(channelLoginParams)
                        && !channelLoginParams.equalsIgnoreCase(ConstantUtils.NULL_VALUE))
                {
                }
            }
            // A null listener throws NullPointerException here, which is logged and swallowed.
            loginListener.onSuccess(userInfo);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void loginFailedHandle(String response) {
        try {
            LogUtil.d(LogType.DEBUG, TAG, "lfh");
            // A null response throws inside the try and is silently ignored, since the catch below
            // neither logs nor rethrows.
            if(response.contains("java.io.FileNotFoundException")) {
                LogUtil.d(LogType.DEBUG, TAG, "lfh...if");
            }else if(MiddleUtils.getInstance().isSwitchLoginPrompt()) {
                if(isLoginFailedReported) {
                    LogUtil.d(LogType.DEBUG, TAG, "lfh...else r2");
                }
            }else {
                LogUtil.d(LogType.DEBUG, TAG, "lfh...else r1");
            }
        } catch (Exception ignored) {
        }
    }

    public void setTargetSdkVersion(int targetSdkVersion)
    {
        this.targetSdkVersion = targetSdkVersion;
    }

    public boolean isTargetSdkVersionUpP()
    {
        // True for API level 28 and above; with the default of 21 this stays false until
        // setTargetSdkVersion is called.
        return this.targetSdkVersion >= 28;
    }


    public boolean isHuKicking()
    {
        return isHuKicking;
    }

    public void setHuKicking(boolean hukicking)
    {
       this.isHuKicking = hukicking;
    }

    public void resetKickFlag() {
        // The chained assignment clears this instance's flag and both shared StaticUtils flags in
        // one statement; the false literal is autoboxed for the two Boolean fields.
        isHuKicking = StaticUtils.sIsKickSuccess =
                StaticUtils.sIsPromptAlreadyShow = false;
    }

    public int getPayIdStatus() {
        return payIdStatus;
    }
    public void setPayIdStatus(int payIdStatus) {
        this.payIdStatus = payIdStatus;
    }

    public void setPushRegId(String pushKey, String value) {
        if(null == pushRegIdObj) {
            pushRegIdObj = new JSONObject();
        }
        try {
            // A second call with the same key replaces the earlier value and a null value removes
            // the key; a null key makes JSONObject.put throw, which is logged.
            pushRegIdObj.put(pushKey, value);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public JSONObject getPushRegId() {
        if(null == pushRegIdObj) {
            pushRegIdObj = new JSONObject();
        }
        // The same mutable object is returned each time, so changes made by one caller are seen by
        // later readers.
        return pushRegIdObj;
    }

    public void setPassConfObj(JSONObject passConf) {
        this.passConfObj = passConf;
    }

    public JSONObject getPassConfObj() {
        return passConfObj;
    }
    public SwitchLoginUser getSwitchLoginUser() {
        return switchLoginUser;
    }

    public void setSwitchLoginUser(SwitchLoginUser switchLoginUser) {
        this.switchLoginUser = switchLoginUser;
    }

    public boolean isInitOaidLibSuccess() {
        return isInitOaidLibSuccess;
    }

    public void setInitOaidLibSuccess(boolean initOaidLibSuccess) {
        isInitOaidLibSuccess = initOaidLibSuccess;
    }

    public boolean isNeedActive() {
        return isNeedActive;
    }

    public void setNeedActive(boolean needActive) {
        isNeedActive = needActive;
    }

    public void setIsAgreeProtocol(Activity activity)
    {
        // Only ever records agreement as true.
        Utils.setIsAgreeProtocol(activity, true);
    }

    public boolean getIsAgreeProtocol(Context context) {
        return Utils.getIsAgreeProtocol(context);
    }

    @SuppressLint("PrivateApi")
    public void sendEvent(int actionName, Bundle newBundle, List<Integer> channelId)
    {
        try {
            // The integer overload looks up the reporter in the data.all package with an int first
            // parameter, while the string overload below resolves a different class in the data
            // package; a missing class or method is logged and the event is dropped.
            Class<?> clazz = Class.forName("com.hu.plugin.data.all.DataSDK");
            if (clazz != null) {
                Method sendEvent = clazz.getDeclaredMethod("sendEvent", int.class, Bundle.class, List.class);
                sendEvent.invoke(clazz, actionName, newBundle, channelId);
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }
    @SuppressLint("PrivateApi")
    public void sendEvent(String actionName, Bundle newBundle, List<Integer> channelId)
    {
        try {
            // Same static reflective call as the integer overload, but resolved against a String
            // first parameter.
            Class<?> clazz = Class.forName("com.hu.plugin.data.DataSDK");
            if (clazz != null) {
                Method sendEvent = clazz.getDeclaredMethod("sendEvent", String.class, Bundle.class, List.class);
                sendEvent.invoke(clazz, actionName, newBundle, channelId);
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }
}
