package com.renrovan.network.websocket;

import org.java_websocket.client.WebSocketClient;

import java.net.URI;

/**
 * The WebSocket client that AbstractSocketService keeps connected. The subclass a service creates
 * handles the socket's events.
 */
public abstract class TGSWebSocketClient extends WebSocketClient {

    public TGSWebSocketClient(URI serverUri) {
        super(serverUri);
    }
}
