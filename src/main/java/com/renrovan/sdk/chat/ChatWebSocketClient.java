package com.renrovan.sdk.chat;

import com.renrovan.framework.error.ErrorUtils;

import org.java_websocket.client.WebSocketClient;

import java.net.URI;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * The chat's WebSocket client. Its wss connection uses the platform's current default TLS
 * context; ChatWebSocketService's subclass handles the socket's events.
 */
public abstract class ChatWebSocketClient extends WebSocketClient {

    public ChatWebSocketClient(URI serverUri) {
        super(serverUri);
        try {
            setSocketFactory(SSLContext.getDefault().getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }
}
