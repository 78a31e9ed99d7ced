/*
 * Stand-in for the game's chat server, which no registry serves: Java-WebSocket's server on this
 * machine's loopback, over TLS as the chat always speaks wss. It accepts the chat's connection on
 * the path and query that ChatWebSocketService builds, checks its Authorization: Bearer header
 * against the password it was given, and relays each message a client sends, text or binary, to
 * the other connected clients as text.
 */
package stub.chat;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ChatServer extends WebSocketServer {

    private static final String PATH = "/tgs/cproxy/ws";

    private final String password;

    /**
     * @param port     0 for any free port; getPort() tells which once started
     * @param keystore PKCS12 file with the server's key and certificate
     */
    public ChatServer(int port, String password, String keystore, char[] keystorePassword) throws Exception {
        super(new InetSocketAddress("127.0.0.1", port));
        this.password = password;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, keystorePassword);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, keystorePassword);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
        setReuseAddr(true);
    }

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
            ClientHandshake request) throws InvalidDataException {
        ServerHandshakeBuilder response = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        URI uri = URI.create(request.getResourceDescriptor());
        String query = uri.getQuery() == null ? "" : uri.getQuery();
        if (!PATH.equals(uri.getPath()) || !query.contains("client_id=") || !query.contains("character_id=")) {
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "unknown chat endpoint");
        }
        if (!("Bearer " + password).equals(request.getFieldValue("Authorization"))) {
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "not authorized");
        }
        return response;
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        relay(conn, message);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        relay(conn, StandardCharsets.UTF_8.decode(message).toString());
    }

    private void relay(WebSocket from, String message) {
        for (WebSocket to : getConnections()) {
            if (to != from && to.isOpen()) {
                to.send(message);
            }
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }
}
