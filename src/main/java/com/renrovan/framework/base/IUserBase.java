package com.renrovan.framework.base;

import android.app.Activity;

import com.renrovan.framework.bean.RoleInfo;

/**
 * A channel's account calls. Results go to TgsSdk's login and logout listeners.
 */
public interface IUserBase {
    void login(Activity activity);

    void logout(Activity activity);

    /**
     * @param action 1：进入游戏 2：创建角色 3：角色升级
     */
    void submitRoleInfo(Activity activity, RoleInfo data, int action);

    String getChannelLoginParams();
}
