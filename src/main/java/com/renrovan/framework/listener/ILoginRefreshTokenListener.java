/*
 * Delivers either the refreshed token string or a failure message.
 */
package com.renrovan.framework.listener;

/**
 * 刷新token的监听
 */
public interface ILoginRefreshTokenListener {

    void onTokenRefreshed(String token);

    void onFailed(String msg);
}
