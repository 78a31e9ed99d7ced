/*
 * Implements the SDK user interface for a sample channel. Login and account switching both open a
 * SimpleLoginDialog. On success the dialog builds a UserInfo from the typed name and passes it to
 * MiddleUtils.doHuLogin, with the login or switch-account listener; failure and cancel go straight
 * to that listener. submitRoleInfo accepts an action only while MiddleUtils holds a logged-in
 * user, and then sets a SampleUtils flag and adds a HistoryUtils record. Logout adds a history
 * record and reports success at once. HistoryUtils.checkCallHistory later reads these records by
 * name.
 */
package com.renrovan.framework.channel.sample;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.renrovan.framework.TgsSdk;
import com.renrovan.framework.base.IUserBase;
import com.renrovan.framework.bean.RoleInfo;
import com.renrovan.framework.bean.UserInfo;
import com.renrovan.framework.channel.sample.utils.HistoryUtils;
import com.renrovan.framework.channel.sample.utils.SampleUtils;
import com.renrovan.framework.channel.sample.view.SimpleLoginDialog;
import com.renrovan.framework.debug.LogType;
import com.renrovan.framework.debug.LogUtil;
import com.renrovan.framework.utils.EncryptUtils;
import com.renrovan.framework.utils.MiddleUtils;

/**
 * 用户相关实现类，提供了默认示例代码实现，请根据需要替换实现逻辑。
 */
public class User implements IUserBase {

    /**
     * Tag passed to every LogUtil call in this class, so its debug lines can be filtered together.
     */
    private static final String LOG_TAG = "tgssdk.sample.user";

    @Override
    public void login(Activity activity) {

        LogUtil.d(LogType.DEBUG, LOG_TAG, "login");

        // ------------调用登录------------------
        showLogin(activity);
        // ------------调用登录------------------
    }

    /**
     * Logout has no failure path: it records the call and tells the logout listener it succeeded,
     * whatever the login state.
     */
    @Override
    public void logout(Activity activity) {

        LogUtil.d(LogType.DEBUG, LOG_TAG, "logout");
        // The record name "logout" must match the entry checkCallHistory looks for, or logout is
        // reported as never called.
        HistoryUtils.put(new HistoryUtils.Record("logout", System.currentTimeMillis(), ""));
        TgsSdk.getInstance().getLogoutListener().onSuccess();

    }

    /**
     * Actions 1 to 3 share one pattern: with no logged-in user, a toast is shown and the method
     * returns before any flag or record is set. For example, action 2 with a user sets
     * sIsCallCreateRole and stores a "createNewRole" record holding the formatted role fields. Any
     * other action value is only logged.
     */
    @Override
    public void submitRoleInfo(Activity activity, RoleInfo data, int action) {
        // action定义如下：
        // 1：进入游戏
        // 2：创建角色
        // 3：角色升级
        LogUtil.d(LogType.DEBUG, LOG_TAG, "submitRoleInfo");

        // ------------调用提交角色------------------
        if (1 == action) {
            // 进入游戏
            if (MiddleUtils.getInstance().getUserInfo() == null) {
                SampleUtils.showTip(activity, "进入游戏失败：用户未登录");
                return;
            }
            SampleUtils.sIsCallEnterGame = true;
            // The names enterGame, createNewRole and roleLevelUp are the keys checkCallHistory
            // searches for, so renaming them here breaks that check.
            HistoryUtils.put(new HistoryUtils.Record("enterGame", System.currentTimeMillis(), SampleUtils.getSubmitRoleInfo(data)));
        } else if (2 == action) {
            // 创建角色
            if (MiddleUtils.getInstance().getUserInfo() == null) {
                SampleUtils.showTip(activity, "创建角色失败：用户未登录");
                return;
            }
            SampleUtils.sIsCallCreateRole = true;
            HistoryUtils.put(new HistoryUtils.Record("createNewRole", System.currentTimeMillis(), SampleUtils.getSubmitRoleInfo(data)));

        } else if (3 == action) {
            // 角色升级
            if (MiddleUtils.getInstance().getUserInfo() == null) {
                SampleUtils.showTip(activity, "角色升级失败：用户未登录");
                return;
            }
            SampleUtils.sIsCallRoleLevelup = true;
            HistoryUtils.put(new HistoryUtils.Record("roleLevelUp", System.currentTimeMillis(), SampleUtils.getSubmitRoleInfo(data)));
        } else {
            // Unknown actions change no flag and add no history.
            LogUtil.d(LogType.DEBUG, LOG_TAG, "submitRoleInfo...else");
        }
        // ------------调用提交角色------------------
    }

    /**
     * 渠道自定义的登录参数
     */
    @Override
    public String getChannelLoginParams() {
        // 此处无参数，返回null
        return null;
    }


    // 显示登录弹框
    private void showLogin(final Activity activity) {

        // All three listeners are attached before show(), so every way the dialog can end reaches
        // the SDK login listener.
        final SimpleLoginDialog dialog = new SimpleLoginDialog(activity);
        // 需要设置监听器，获取登录帐号等信息进行登录
        dialog.setOnSuccessListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //登录成功，设置用户信息
                UserInfo userInfo = new UserInfo();
                // The uid is the md5 of this name, so the same name always yields the same uid
                // across logins.
                String username = dialog.getUserName();

                // ----------- 生成uid=username的md5
                userInfo.setUid(EncryptUtils.md5(username));
                userInfo.setUsername(username);
                // The token is only the time-based string "tk" plus the current milliseconds, for
                // example "tk1000" at 1000 ms.
                userInfo.setToken("tk" + System.currentTimeMillis());
                // 调用登录
                MiddleUtils.getInstance().doHuLogin(activity, userInfo, TgsSdk.getInstance().getLoginListener());
                // 保存状态，测试时显示用
                HistoryUtils.put(new HistoryUtils.Record("login", System.currentTimeMillis(), SampleUtils.getUserInfoContent(userInfo)));
            }
        });

        // 需要设置监听器，登录失败的回调
        dialog.setOnFailListener(new View.OnClickListener() {
            // The fail button reports a fixed test message and adds no history record.
            @Override
            public void onClick(View v) {
                // 登录失败
                TgsSdk.getInstance().getLoginListener().onFailed("测试登录失败");
            }
        });

        // 需要设置监听器，点击取消按钮，该事件回调给SDK
        dialog.setOnCancelListener(new View.OnClickListener() {
            // Here cancel is a click on the dialog's cancel button, passed to the login listener's
            // onCancel.
            @Override
            public void onClick(View v) {
                // 回调给游戏登录取消
                TgsSdk.getInstance().getLoginListener().onCancel();
            }
        });

        dialog.show();
    }

    /**
     * 切换帐号，此处只需调用登录逻辑，结果回调给切换帐号监听器。
     *
     * @param activity 用于登录
     */
    public static void switchAccount(final Activity activity) {

        // This is static, so it can be called without a User instance. It repeats the login flow,
        // but results go to the switch-account listener and no "login" record is added.
        final SimpleLoginDialog dialog = new SimpleLoginDialog(activity);
        // 需要设置监听器，获取登录帐号等信息进行登录
        dialog.setOnSuccessListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //登录成功，设置用户信息
                UserInfo userInfo = new UserInfo();
                String username = dialog.getUserName();

                // ----------- 生成uid=username的md5
                userInfo.setUid(EncryptUtils.md5(username));
                userInfo.setUsername(username);
                userInfo.setToken("tk" + System.currentTimeMillis());
                // 调用登录
                MiddleUtils.getInstance().doHuLogin(activity, userInfo, TgsSdk.getInstance().getSwitchAccountListener());
            }
        });

        // 需要设置监听器，登录失败的回调
        dialog.setOnFailListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 登录失败
                TgsSdk.getInstance().getSwitchAccountListener().onFailed("测试切换账号失败");
            }
        });

        // 需要设置监听器，取消弹框时回调给SDK
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // This variant of the cancel listener takes the dialog's own cancel event rather than
            // a button click.
            @Override
            public void onCancel(DialogInterface d) {
                // 回调给游戏登录取消
                TgsSdk.getInstance().getSwitchAccountListener().onCancel();
            }
        });

        // The dialog is shown only after every callback is set, so no result can be lost.
        dialog.show();
    }
}
