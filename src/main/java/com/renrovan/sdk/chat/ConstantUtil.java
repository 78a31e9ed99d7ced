/*
 * Process-wide mutable settings written by ChatManager.login and read by ChatWebSocketService to
 * build the socket URL and auth header.
 */
package com.renrovan.sdk.chat;

import android.app.Activity;

public class ConstantUtil {

    public static String sPassword = "";
    public static String sUserID = "";
    public static String sClientId = "";

    public static String sRoomIdKey = "TgsNewChatRoomId";
    public static Activity sActivity = null;

    public static String sServerUrl = "";
    public static int sServerPort = 0;

}
