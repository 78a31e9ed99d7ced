/*
 * Exposes a single entry point through which the host game drives a channel SDK: init, login,
 * logout, payment, role reporting, exit and activity lifecycle forwarding. Most calls store the
 * caller's listener in a field first, then hand the work to the channel objects obtained from
 * factoryBase, posting it to the main thread through Utils.runOnMainThread. Results come back
 * later through the stored listeners, which channel code reads via the getters. Lifecycle
 * callbacks go first to the channel's lifecycle object and then to every IPluginActivityLifecycle
 * plugin. Statistics calls skip the channel and go only to IPluginStatistics plugins.
 */
package com.renrovan.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.renrovan.framework.base.IFactoryBase;
import com.renrovan.framework.bean.OrderInfo;
import com.renrovan.framework.bean.RoleInfo;
import com.renrovan.framework.bean.SwitchLoginUser;
import com.renrovan.framework.bean.UserInfo;
import com.renrovan.framework.data.JsonObject;
import com.renrovan.framework.debug.LogType;
import com.renrovan.framework.debug.LogUtil;
import com.renrovan.framework.error.ErrorUtils;
import com.renrovan.framework.listener.CommonListener;
import com.renrovan.framework.listener.ExitListener;
import com.renrovan.framework.listener.IAntiAddictionListener;
import com.renrovan.framework.listener.ICommonListener;
import com.renrovan.framework.listener.IExitListener;
import com.renrovan.framework.listener.IInitListener;
import com.renrovan.framework.listener.ILoginInitListener;
import com.renrovan.framework.listener.ILoginListener;
import com.renrovan.framework.listener.ILoginRefreshTokenListener;
import com.renrovan.framework.listener.ILogoutListener;
import com.renrovan.framework.listener.IMustUpdateListener;
import com.renrovan.framework.listener.IOnLogoutRequestedListener;
import com.renrovan.framework.listener.IPayBuyItemListener;
import com.renrovan.framework.listener.IPayInitListener;
import com.renrovan.framework.listener.IPayProductListListener;
import com.renrovan.framework.listener.IRejectPrivacyListener;
import com.renrovan.framework.listener.ISwitchAccountListener;
import com.renrovan.framework.listener.InitListener;
import com.renrovan.framework.listener.LoginListener;
import com.renrovan.framework.listener.LogoutListener;
import com.renrovan.framework.listener.PayListener;
import com.renrovan.framework.listener.SwitchAccountListener;
import com.renrovan.framework.plugin.IPluginActivityLifecycle;
import com.renrovan.framework.plugin.IPluginStatistics;
import com.renrovan.framework.plugin.PluginManager;
import com.renrovan.framework.plugin.PurchaseInfo;
import com.renrovan.framework.utils.ConfigUtils;
import com.renrovan.framework.utils.MiddleUtils;
import com.renrovan.framework.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class TgsSdk {
    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance publishes a
     * fully built object to other threads.
     */
    private static volatile TgsSdk instance = null;
    private static final String LOG_TAG = "sdkTgs.frame";
    /**
     * Read once in the constructor and never reassigned, so if MiddleUtils has no factory at that
     * moment, every guarded call below logs or returns early for the life of the process.
     */
    private IFactoryBase factoryBase = null;
    private IInitListener initListener = null;
    private ILoginListener loginListener = null;
    private ILoginListener switchAccountListener = null;
    private ILogoutListener logoutListener = null;
    private IOnLogoutRequestedListener onLogoutRequestedListener = null;
    private IPayBuyItemListener payListener = null;
    private IExitListener exitListener = null;
    private ICommonListener commonListener = null;
    private IAntiAddictionListener addictionListener = null;
    private IMustUpdateListener mustUpdateListener = null;
    private IRejectPrivacyListener rejectPrivacyListener = null;
    private IPayProductListListener payProductListListener = null;
    /**
     * Free-form text set and read by other code through setChannelMsg and getChannelMsg; starts as
     * "" so readers get an empty string, never null, until it is set.
     */
    private String channelMsg = "";
    /**
     * Raw JSON text from SetLoginExtraInfo, kept unparsed; "" until set.
     */
    private String loginExtraInfo = "";
    /**
     * Raw JSON text from SetPayExtraInfo; parsed on demand by getPayExtraInfoJson.
     */
    private String payExtraInfo = "";

    private TgsSdk() {
        // Taking the factory here ties the SDK to whatever MiddleUtils holds at first getInstance
        // call, so MiddleUtils must be set up before that call.
        factoryBase = MiddleUtils.getInstance().getFactoryBase();
    }

    public static TgsSdk getInstance() {
        // The first unsynchronized check avoids locking on every call; the second one inside the
        // lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (TgsSdk.class) {
                if (instance == null)
                    instance = new TgsSdk();
            }
        }

        return instance;
    }

    /**
     * 初始化
     *
     * @param activity unity的activity
     */
    public void Init(Activity activity, IInitListener listener) {
        try {
            // The listener is stored before the null-activity check below runs, so it replaces any
            // earlier init listener even when init is then skipped.
            setInitListener(listener);
            Utils.runOnMainThread(() -> {
                // Checked inside the posted block, so a null activity only logs and returns on the
                // main thread; the caller is not told and the init listener is not called here.
                if (activity == null) {
                    LogUtil.d(LogType.DEBUG, LOG_TAG, "init but activity is null error");
                    return;
                }
                //传入初始化接口的activity和被切换了横竖屏的activity，所以这里做统一赋值。
                MiddleUtils.getInstance().setInitActivity(activity);
                // Orientation is sampled once at init; isLandScape returns this stored flag, not
                // the current orientation.
                MiddleUtils.getInstance().setIsLandScape(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

                if (factoryBase != null) {
                    // Channel init runs last, after the activity and orientation are recorded, so
                    // channel code reading them during init sees the new values.
                    factoryBase.getSdk().init(activity);
                }
            });
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    /**
     * 登录初始化，直接回调成功
     *
     * @param activity
     * @param listener
     */
    public void LoginInit(Activity activity, ILoginInitListener listener) {
        try {
            Utils.runOnMainThread(() -> {
                LogUtil.d(LogType.DEBUG, LOG_TAG, "channel login init.");
                if (listener != null) {
                    listener.onSuccess();
                }
            });
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    /**
     * 登录
     *
     * @param activity
     * @param listener
     */
    public void Login(Activity activity, ILoginListener listener) {
        try {
            // Logs the activity and the getCcn value before anything else, so a missing factory is
            // still preceded by this trace.
            LogUtil.d(LogType.DEBUG, "Unity", "登陆 " + activity + " ccn=" + getCcn());
            // Stored before the factoryBase check, so a failed call still replaces the previous
            // login listener; the channel reports the result through getLoginListener rather than
            // a return value.
            setLoginListener(listener);
            if (factoryBase == null) {
                LogUtil.d(LogType.ERROR, LOG_TAG, "Login failed: factoryBase is null, SDK may not be inited.");
                return;
            }
            Utils.runOnMainThread(() -> {
                LogUtil.d(LogType.DEBUG, LOG_TAG, "channel login");
                // Runs on the main thread; any exception thrown here, after posting, is not seen
                // by the surrounding catch unless runOnMainThread runs the block inline.
                factoryBase.getUser().login(activity);
            });
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    /**
     * 登出
     *
     * @param activity
     * @param listener
     */
    public void Logout(Activity activity, ILogoutListener listener) {
        try {
            // As with Login, the logout listener is swapped in even if the early return below
            // follows.
            setLogoutListener(listener);
            if (factoryBase == null) {
                LogUtil.d(LogType.ERROR, LOG_TAG, "Logout failed: factoryBase is null, SDK may not be inited.");
                return;
            }
            Utils.runOnMainThread(() -> {
                factoryBase.getUser().logout(activity);
            });
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    /**
     * 刷新token
     *
     * @param activity
     * @param listener
     */
    public void LoginRefreshToken(Activity activity, ILoginRefreshTokenListener listener) {
        // Refresh is reported as unsupported synchronously on the calling thread, not posted to
        // the main thread; a null listener gets no callback.
        LogUtil.d(LogType.DEBUG, "Unity", "刷新登陆token " + activity + " " + listener);
        if (listener != null)
            listener.onFailed("Not support refresh token.");
    }

    /**
     * 支付初始化
     *
     * @param activity
     * @param listener
     */
    public void PayInit(Activity activity, IPayInitListener listener) {
        try {
            Utils.runOnMainThread(() -> {
                LogUtil.d(LogType.DEBUG, LOG_TAG, "PayInit");
                if (listener != null) {
                    listener.onSuccess();
                }
            });
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    /**
     * 获取商品列表
     *
     * @param activity
     * @param pids
     * @param listener
     */
    public void PayProductList(Activity activity, ArrayList<String> pids, IPayProductListListener listener) {
        try {
            // Stored without wrapping, unlike the payment listener, so getPayProductListListener
            // returns exactly this object, null included.
            setPayProductListListener(listener);
            if (factoryBase == null) {
                LogUtil.d(LogType.ERROR, LOG_TAG, "PayProductList failed: factoryBase is null, SDK may not be inited.");
                return;
            }
            Utils.runOnMainThread(() -> {
                LogUtil.d(LogType.DEBUG, LOG_TAG, "PayProductList");
                // The product id list is passed through as given; an empty or null list is left to
                // the channel's getProductList to handle.
                factoryBase.getPay().getProductList(activity, pids);
            });
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    /**
     * 支付
     *
     * @param activity  支付时的activity
     * @param orderInfo 订单信息
     * @param listener  监听回调
     */
    public void PayBuyItem(Activity activity, OrderInfo orderInfo, IPayBuyItemListener listener) {
        try {
            // Wrapped in a new PayListener before storing, so getPayListener is non-null after
            // this call even when the caller passes null.
            setPayListener(listener);
            if (factoryBase == null) {
                LogUtil.d(LogType.ERROR, LOG_TAG, "PayBuyItem failed: factoryBase is null, SDK may not be inited.");
                return;
            }
            Utils.runOnMainThread(() -> {
                LogUtil.d(LogType.DEBUG, LOG_TAG, "PayBuyItem");
                // Results of the purchase arrive through the stored pay listener, not through this
                // method.
                factoryBase.getPay().pay(activity, orderInfo);
            });
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    /**
     * 处理未结单的订单
     */
    public void PayConsume(Activity activity, String orderInfo) {
        try {
            if (factoryBase == null) {
                LogUtil.d(LogType.ERROR, LOG_TAG, "PayConsume failed: factoryBase is null, SDK may not be inited.");
                return;
            }
            Utils.runOnMainThread(() -> {
                LogUtil.d(LogType.DEBUG, LOG_TAG, "PayConsume");
                factoryBase.getPay().consumePurchase(activity, orderInfo);
            });
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    //查询所有未结单的订单
    public void QueryPurchase(Activity activity, String productType) {
        try {
            if (factoryBase == null) {
                LogUtil.d(LogType.ERROR, LOG_TAG, "QueryPurchase failed: factoryBase is null, SDK may not be inited.");
                return;
            }
            Utils.runOnMainThread(() -> {
                LogUtil.d(LogType.DEBUG, LOG_TAG, "QueryPurchase");
                // Only the activity is forwarded to the channel's queryPurchase.
                factoryBase.getPay().queryPurchase(activity);
            });
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    /**
     * 进入游戏
     *
     * @param activity
     * @param data
     */
    public void enterGame(Activity activity, RoleInfo data) {
        // Role report type 1; see submitRoleInfo for the type codes.
        submitRoleInfo(activity, data, 1);
    }

    /**
     * 创建角色
     *
     * @param activity
     * @param data
     */
    public void createNewRole(Activity activity, RoleInfo data) {
        // Role report type 2.
        submitRoleInfo(activity, data, 2);
    }

    /**
     * 角色升级
     *
     * @param activity
     * @param data
     */
    public void roleLevelUp(Activity activity, RoleInfo data) {
        // Role report type 3.
        submitRoleInfo(activity, data, 3);
    }

    /**
     * 上传角色信息
     *
     * @param activity
     * @param data
     * @param type     1：进入游戏 2：创建角色 3：角色升级
     */
    public void submitRoleInfo(Activity activity, RoleInfo data, int type) {
        try {
            if (factoryBase == null) {
                LogUtil.d(LogType.ERROR, LOG_TAG, "submitRoleInfo failed: factoryBase is null, SDK may not be inited.");
                return;
            }
            Utils.runOnMainThread(
                    () -> {
                        // Login is checked on the main thread when the block runs, not at call
                        // time; with no user info, for example before login finishes, the report
                        // is dropped with only a log line.
                        if (getUserInfo() == null) {
                            LogUtil.d(LogType.ERROR, LOG_TAG, "用户未登录，无法上传角色");
                            return;
                        }
                        factoryBase.getUser().submitRoleInfo(activity, data, type);
                    }
            );
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    /**
     * 退出游戏
     *
     * @param listener
     */
    public void Exit(Activity activity, IExitListener listener) {
        try {
            // The exit listener is stored before the factory check, so it is replaced even when
            // exit is skipped.
            setExitListener(listener);
            if (factoryBase == null) {
                LogUtil.d(LogType.ERROR, LOG_TAG, "Exit failed: factoryBase is null, SDK may not be inited.");
                return;
            }
            Utils.runOnMainThread(
                    () -> {
                        // Whether a dialog appears is up to the channel; IsChannelHasExitDialog
                        // lets the game ask beforehand.
                        factoryBase.getSdk().exit(activity);
                    }
            );
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    /**
     * Channel id as held by MiddleUtils.
     */
    public int getChannelId() {
        return MiddleUtils.getInstance().getChannelId();
    }

    /**
     * Channel id as held by ConfigUtils, a different source from getChannelId, so the two can
     * differ.
     */
    public int getCi() {
        return ConfigUtils.getInstance().getChannelId();
    }

    public String getChannelName() {
        // Trimmed on every call; there is no catch here, unlike getUserInfo.
        return MiddleUtils.getInstance().getChannelName().trim();
    }

    public String getCcn() {
        return MiddleUtils.getInstance().getCcn().trim();
    }

    public String getChannelSdkVersionName() {
        return MiddleUtils.getInstance().getChannelSdkVersion();
    }

    /**
     * Returns null both when no user is logged in and when MiddleUtils throws; submitRoleInfo
     * treats either as not logged in.
     */
    public UserInfo getUserInfo() {
        try {
            return MiddleUtils.getInstance().getUserInfo();
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
            return null;
        }
    }

    /**
     * 根据key返回对应的参数数据
     *
     * @param key 找到对应参数的key(出错时返回空字符串)
     * @return
     */
    public String getCustomParams(String key) {
        try {
            return MiddleUtils.getInstance().getConfigValue(key.trim()).trim();
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
            return "";
        }
    }


    /**
     * 渠道是否自带退出框
     *
     * @return
     */
    public boolean IsChannelHasExitDialog() {
        try {
            if (factoryBase == null) {
                return false;
            }
            return factoryBase.getSdk().isChannelHasExitDialog();
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
        return false;
    }

    /**
     * Returns the flag recorded by Init; false if reading it throws.
     */
    public Boolean isLandScape() {
        try {
            return MiddleUtils.getInstance().isLandScape();
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
        return false;
    }

    /**
     * Records the activity before forwarding, so MiddleUtils has it even if Init has not yet run.
     */
    public void onCreate(Activity activity) {
        LogUtil.d(LogType.DEBUG, LOG_TAG, "onCreate");
        try {
            MiddleUtils.getInstance().setInitActivity(activity);
            if (factoryBase != null) {
                // The channel gets each lifecycle event before the plugins; an exception here
                // skips the plugin dispatch below because both sit in one try.
                factoryBase.getLifecycle().onCreate(activity);
            }

            // Dispatches to every registered plugin implementing IPluginActivityLifecycle; the
            // same two-step pattern repeats in each lifecycle method below.
            PluginManager.getInstance().invokePlugins((lifecycle) -> {
                lifecycle.onCreate(activity);
            }, IPluginActivityLifecycle.class);
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    /**
     * Forwards onStart to the channel, then to lifecycle plugins.
     */
    public void onStart(Activity activity) {
        LogUtil.d(LogType.DEBUG, LOG_TAG, "onStart");
        try {
            if (factoryBase != null) {
                factoryBase.getLifecycle().onStart(activity);
            }

            PluginManager.getInstance().invokePlugins((lifecycle) -> {
                lifecycle.onStart(activity);
            }, IPluginActivityLifecycle.class);
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    /**
     * Forwards onResume to the channel, then to lifecycle plugins.
     */
    public void onResume(Activity activity) {
        LogUtil.d(LogType.DEBUG, LOG_TAG, "onResume");
        try {
            if (factoryBase != null) {
                factoryBase.getLifecycle().onResume(activity);
            }

            PluginManager.getInstance().invokePlugins((lifecycle) -> {
                lifecycle.onResume(activity);
            }, IPluginActivityLifecycle.class);
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    /**
     * Forwards onPause to the channel, then to lifecycle plugins.
     */
    public void onPause(Activity activity) {
        LogUtil.d(LogType.DEBUG, LOG_TAG, "onPause");
        try {
            if (factoryBase != null) {
                factoryBase.getLifecycle().onPause(activity);
            }

            PluginManager.getInstance().invokePlugins((lifecycle) -> {
                lifecycle.onPause(activity);
            }, IPluginActivityLifecycle.class);
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    /**
     * Forwards onStop to the channel, then to lifecycle plugins.
     */
    public void onStop(Activity activity) {
        LogUtil.d(LogType.DEBUG, LOG_TAG, "onStop");
        try {
            if (factoryBase != null) {
                factoryBase.getLifecycle().onStop(activity);
            }

            PluginManager.getInstance().invokePlugins((lifecycle) -> {
                lifecycle.onStop(activity);
            }, IPluginActivityLifecycle.class);
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    /**
     * Forwards onRestart to the channel, then to lifecycle plugins.
     */
    public void onRestart(Activity activity) {
        LogUtil.d(LogType.DEBUG, LOG_TAG, "onRestart");
        try {
            if (factoryBase != null) {
                factoryBase.getLifecycle().onRestart(activity);
            }

            PluginManager.getInstance().invokePlugins((lifecycle) -> {
                lifecycle.onRestart(activity);
            }, IPluginActivityLifecycle.class);
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    /**
     * Passes the new intent unchanged to the channel and then to each lifecycle plugin.
     */
    public void onNewIntent(Activity activity, Intent intent) {
        LogUtil.d(LogType.DEBUG, LOG_TAG, "onNewIntent");
        try {
            if (factoryBase != null) {
                factoryBase.getLifecycle().onNewIntent(activity, intent);
            }

            PluginManager.getInstance().invokePlugins((lifecycle) -> {
                lifecycle.onNewIntent(activity, intent);
            }, IPluginActivityLifecycle.class);
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    /**
     * Request and result codes are passed through untouched; each receiver decides whether a code
     * belongs to it.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.d(LogType.DEBUG, LOG_TAG, "onActivityResult");
        try {
            if (factoryBase != null) {
                factoryBase.getLifecycle().onActivityResult(activity, requestCode, resultCode, data);
            }

            PluginManager.getInstance().invokePlugins((lifecycle) -> {
                lifecycle.onActivityResult(activity, requestCode, resultCode, data);
            }, IPluginActivityLifecycle.class);
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    /**
     * Permission arrays are handed over as the same array objects to the channel and every plugin,
     * so a receiver that modifies them affects later receivers.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d(LogType.DEBUG, LOG_TAG, "onRequestPermissionsResult");
        try {
            if (factoryBase != null) {
                factoryBase.getLifecycle().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }

            PluginManager.getInstance().invokePlugins((lifecycle) -> {
                lifecycle.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }, IPluginActivityLifecycle.class);
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    /**
     * Unlike Init, this does not update the stored landscape flag; only the channel and plugins
     * see the new configuration.
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        LogUtil.d(LogType.DEBUG, LOG_TAG, "onConfigurationChanged");
        try {
            if (factoryBase != null) {
                factoryBase.getLifecycle().onConfigurationChanged(activity, newConfig);
            }

            PluginManager.getInstance().invokePlugins((lifecycle) -> {
                lifecycle.onConfigurationChanged(activity, newConfig);
            }, IPluginActivityLifecycle.class);
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    /**
     * Forwards onDestroy to the channel, then to lifecycle plugins.
     */
    public void onDestroy(Activity activity) {
        LogUtil.d(LogType.DEBUG, LOG_TAG, "onDestroy");
        try {
            if (factoryBase != null) {
                factoryBase.getLifecycle().onDestroy(activity);
            }

            PluginManager.getInstance().invokePlugins((lifecycle) -> {
                lifecycle.onDestroy(activity);
            }, IPluginActivityLifecycle.class);
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    public IInitListener getInitListener() {
        return initListener;
    }

    /**
     * The wrapped setters store a new wrapper around the given listener, so their getters never
     * return null after a set call; each setter returns the singleton for chaining.
     */
    public TgsSdk setInitListener(IInitListener initListener) {
        this.initListener = new InitListener(initListener);
        return instance;
    }

    public ILoginListener getLoginListener() {
        return loginListener;
    }

    public TgsSdk setLoginListener(ILoginListener loginListener) {
        this.loginListener = new LoginListener(loginListener);
        return instance;
    }

    public ILoginListener getSwitchAccountListener() {
        return switchAccountListener;
    }

    /**
     * The switch-account listener is stored in an ILoginListener field, so the
     * SwitchAccountListener wrapper is what channel code receives from getSwitchAccountListener.
     */
    public TgsSdk setSwitchAccountListener(ISwitchAccountListener accountSwitchListener) {
        this.switchAccountListener = new SwitchAccountListener(accountSwitchListener);
        return instance;
    }

    public IOnLogoutRequestedListener getOnLogoutRequestedListener() {
        return onLogoutRequestedListener;
    }

    public TgsSdk setOnLogoutRequestedListener(IOnLogoutRequestedListener onLogoutRequestedListener) {
        // Stored as given, without a wrapper, so getOnLogoutRequestedListener may return null.
        this.onLogoutRequestedListener = onLogoutRequestedListener;
        return instance;
    }

    public ILogoutListener getLogoutListener() {
        return logoutListener;
    }

    public TgsSdk setLogoutListener(ILogoutListener logoutListener) {
        this.logoutListener = new LogoutListener(logoutListener);
        return instance;
    }

    public IPayBuyItemListener getPayListener() {
        return payListener;
    }

    public TgsSdk setPayListener(IPayBuyItemListener payListener) {
        this.payListener = new PayListener(payListener);
        return instance;
    }

    public IExitListener getExitListener() {
        return exitListener;
    }

    public TgsSdk setExitListener(IExitListener exitListener) {
        this.exitListener = new ExitListener(exitListener);
        return instance;
    }

    public ICommonListener getCommonListener() {
        return commonListener;
    }

    public TgsSdk setCommonListener(ICommonListener commonListener) {
        this.commonListener = new CommonListener(commonListener);
        return instance;
    }

    public IAntiAddictionListener getAntiAddictionListener() {
        return addictionListener;
    }

    public TgsSdk setAntiAddictionListener(IAntiAddictionListener addictionListener) {
        // Stored as given; null clears it.
        this.addictionListener = addictionListener;
        return instance;
    }

    public IMustUpdateListener getMustUpdateListener() {
        return mustUpdateListener;
    }

    public TgsSdk setMustUpdateListener(IMustUpdateListener mustUpdateListener) {
        // Stored as given; null clears it.
        this.mustUpdateListener = mustUpdateListener;
        return instance;
    }

    public IRejectPrivacyListener getRejectPrivacyListener() {
        return rejectPrivacyListener;
    }

    public TgsSdk setRejectPrivacyListener(IRejectPrivacyListener rejectPrivacyListener) {
        // Stored as given; null clears it.
        this.rejectPrivacyListener = rejectPrivacyListener;
        return instance;
    }

    public IPayProductListListener getPayProductListListener() {
        return payProductListListener;
    }

    public TgsSdk setPayProductListListener(IPayProductListListener payProductListListener) {
        // Stored as given, like the other unwrapped listeners.
        this.payProductListListener = payProductListListener;
        return instance;
    }

    /**
     * Static and independent of the singleton's state; passes user info and listener straight to
     * MiddleUtils.doHuLogin.
     */
    public static void huLogin(Activity activity, UserInfo userInfo, ILoginListener loginListener) {
        MiddleUtils.getInstance().doHuLogin(activity, userInfo, loginListener);
    }

    public String getChannelMsg() {
        return channelMsg;
    }

    public void setChannelMsg(String channelMsg) {
        this.channelMsg = channelMsg;
    }

    public SwitchLoginUser getSwitchLoginUser() {
        return MiddleUtils.getInstance().getSwitchLoginUser();
    }

    //额外信息
    public void SetLoginExtraInfo(Activity activity, String jsonParams) {
        // Kept as raw text; it is not parsed or checked as JSON here.
        this.loginExtraInfo = jsonParams;
    }

    public String getLoginExtraInfo() {
        return loginExtraInfo;
    }

    public void SetPayExtraInfo(Activity activity, String jsonParams) {
        // Replaces any earlier value; the parsed form is rebuilt from this text on each
        // getPayExtraInfoJson call.
        this.payExtraInfo = jsonParams;
    }

    public String getPayExtraInfo() {
        return payExtraInfo;
    }

    public JSONObject getPayExtraInfoJson() {
        // Null and "" both give null without attempting to parse.
        if (payExtraInfo != null && payExtraInfo.length() > 0) {
            return JsonObject.json(payExtraInfo);
        }
        return null;
    }

    public Object getPayExtraValue(String key) {
        // A null key short-circuits to null before parsing. With payExtraInfo {"coin":5}, key
        // "coin" gives 5 and key "gem" gives null because opt returns null for an absent key.
        JSONObject jo = key != null ? getPayExtraInfoJson() : null;
        return jo != null ? jo.opt(key) : null;
    }

    /**
     * Static read from ConfigUtils, usable before getInstance is called.
     */
    public static String getChannelIdentifier() {
        return ConfigUtils.getInstance().getChannelIdentifier();
    }

    //借用本SDK作为通道其他SDK的注册、充值回调

    /**
     * 注册
     *
     * @param channelName 渠道名
     * @param uid         UID
     */
    public static void logRegister(String channelName, String uid) {
        // Only statistics plugins receive this; the channel SDK is not involved.
        PluginManager.getInstance().invokePlugins((statistics) -> {
            statistics.logRegister(channelName, uid);
        }, IPluginStatistics.class);
    }


    public static void logPurchase(
            String orderID,
            String productType,
            String productName,
            String productID,
            int count,
            String channel,
            String currency,
            int price,
            boolean isSuccess) {
        // One PurchaseInfo is built and the same object is handed to every statistics plugin, so a
        // plugin that changes its fields affects the plugins called after it.
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.orderID = orderID;
        purchaseInfo.productType = productType;
        purchaseInfo.productName = productName;
        purchaseInfo.productID = productID;
        purchaseInfo.count = count;
        purchaseInfo.channel = channel;
        purchaseInfo.currency = currency;
        purchaseInfo.price = price;
        purchaseInfo.success = isSuccess;

        PluginManager.getInstance().invokePlugins((statistics) -> {
            statistics.logPurchase(purchaseInfo);
        }, IPluginStatistics.class);
    }
}
