package com.renrovan.sdk.chat;

/**
 * The game's chat listener: messages from the chat server, and the login's result.
 */
public interface IChatWebSocketListener {
    void onMessage(String message);

    void onLoginSuccess(boolean success, String message);
}
