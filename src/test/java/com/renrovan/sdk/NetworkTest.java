package com.renrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.renrovan.framework.SdkTestBase;
import com.renrovan.network.http.HttpConnect;
import com.renrovan.network.http.HttpHeaders;
import com.renrovan.network.http.HttpParam;
import com.renrovan.network.http.HttpResponse;
import com.renrovan.network.utils.InputStreamUtils;
import com.renrovan.network.utils.NetworkReporter;
import com.renrovan.network.websocket.AbstractSocketService;
import com.renrovan.network.websocket.TGSWebSocketClient;
import com.renrovan.sdk.chat.ChatManager;
import com.renrovan.sdk.chat.ChatWebSocketService;
import com.renrovan.sdk.chat.IChatWebSocketListener;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import stub.chat.ChatServer;

/** The SDK's networking against servers on this machine's loopback. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NetworkTest extends SdkTestBase {

    /**
     * Set by startHttp; null when a test starts no HTTP server.
     */
    private HttpServer http;
    /**
     * Holds the last WebSocket server started, including the chat server, so stopServers can stop
     * it.
     */
    private WebSocketServer socketServer;

    @After
    public void stopServers() throws Exception {
        // stop(0) closes the HTTP server at once; the WebSocket server gets up to 1000 ms to close
        // its connections.
        if (http != null) http.stop(0);
        if (socketServer != null) socketServer.stop(1000);
    }


    /** Echoes the request: method, query, content type and body, with a JSON body and a header. */
    private String startHttp() throws Exception {
        // Port 0 lets the system pick a free port, and the returned URL uses the port actually
        // bound.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/echo", exchange -> {
            java.io.ByteArrayOutputStream read = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reading stops when read returns 0 or -1, so an empty body yields empty bytes, as the
            // empty POST needs.
            for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
                read.write(buffer, 0, n);
            }
            byte[] in = read.toByteArray();
            // The JSON is built by joining strings without escaping, so values sent through it
            // hold no quote or backslash.
            String body = "{\"method\":\"" + exchange.getRequestMethod() + "\",\"query\":\"" + exchange.getRequestURI().getRawQuery()
                    + "\",\"type\":\"" + exchange.getRequestHeaders().getFirst("Content-Type")
                    + "\",\"body\":\"" + new String(in, StandardCharsets.UTF_8) + "\"}";
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Echo", "yes");
            // The test checks that this 201 status arrives as the response code.
            exchange.sendResponseHeaders(201, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/echo";
    }

    @Test
    public void httpGetPostAndDeleteAgainstALocalServer() throws Exception {
        String url = startHttp();
        HttpResponse get = new HttpConnect.Builder().url(url).method("GET")
                .parameter(new HttpParam.Builder().addParameter("q", "a b").build()).build().doConnect();
        assertEquals(201, get.getResponseCode());
        // the JDK server sends header names as "X-echo"
        assertEquals("yes", get.getHeaders().getHeaderValue("X-echo"));
        assertEquals("GET", get.asJsonObject().getString("method"));
        // The space in "a b" arrives as "+", form encoding, in the raw query.
        assertEquals("q=a+b", get.asJsonObject().getString("query"));
        HttpParam values = new HttpParam.Builder(new JSONObject("{\"role\":\"mage\",\"level\":7,\"vip\":true}")).build();
        HttpResponse typed = new HttpConnect.Builder().url(url).method("GET").parameter(values).build().doConnect();
        // JSON numbers and booleans are sent as their text; the order of query pairs is not fixed,
        // hence the comparison as sets.
        assertEquals(new HashSet<>(Arrays.asList("role=mage", "level=7", "vip=true")),
                new HashSet<>(Arrays.asList(typed.asJsonObject().getString("query").split("&"))));

        HttpResponse form = new HttpConnect.Builder().url(url).method("POST")
                .parameter(new HttpParam.Builder().addParameter("name", "hero").build()).build().doConnect();
        // POST sends the parameters as a form body with the form content type.
        assertEquals("application/x-www-form-urlencoded", form.asJsonObject().getString("type"));
        assertEquals("name=hero", form.asJsonObject().getString("body"));
        HttpResponse number = new HttpConnect.Builder().url(url).method("POST")
                .parameter(new HttpParam.Builder().addParameter("level", 7).build()).build().doConnect();
        assertEquals("level=7", number.asJsonObject().getString("body"));
        HttpResponse empty = new HttpConnect.Builder().url(url).method("POST")
                .parameter(new HttpParam.Builder().build()).build().doConnect();
        // With no parameters the POST body is empty.
        assertEquals("", empty.asJsonObject().getString("body"));
        HttpResponse delete = new HttpConnect.Builder().url(url).method("DELETE")
                .parameter(new HttpParam.Builder().addParameter("id", "m1").build()).build().doConnect();
        // DELETE puts its parameters in the query, as GET does.
        assertEquals("id=m1", delete.asJsonObject().getString("query"));
        // The stream is decoded with the named charset, and a newline is added after the text.
        assertEquals("金币\n", InputStreamUtils.InputStreamToString(new java.io.ByteArrayInputStream("金币".getBytes("GBK")), "GBK"));

        // A lambda parameter supplies the raw body bytes, and the explicit Content-Type header
        // takes the place of the form type.
        HttpResponse raw = new HttpConnect.Builder().url(url).method("POST")
                .headers(new HttpHeaders.Builder().put("Content-Type", "text/plain").build())
                .parameter(charset -> "raw bytes".getBytes(StandardCharsets.UTF_8)).build().doConnect();
        assertEquals("text/plain", raw.asJsonObject().getString("type"));
        assertEquals("raw bytes", raw.asJsonObject().getString("body"));
        // Decoding asBase64String with flags 0 gives back asString's text; the trim drops any line
        // end asString adds.
        assertEquals(raw.asString().trim(), new String(android.util.Base64.decode(raw.asBase64String(), 0), StandardCharsets.UTF_8));
    }

    @Test
    public void httpRefusesOtherSchemesAndReportsAnUnreachablePort() throws Exception {
        try {
            // build() refuses the ftp scheme with IllegalArgumentException before any connection
            // is made.
            new HttpConnect.Builder().url("ftp://127.0.0.1/file").method("GET").build();
            fail();
        } catch (IllegalArgumentException expected) {
        }
        int closed;
        // Binding port 0 and closing the socket at once gives a port with no listener, so the
        // connect below is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        try {
            new HttpConnect.Builder().url("http://127.0.0.1:" + closed + "/").method("GET").build().doConnect();
            fail();
        } catch (java.io.IOException expected) {
            // The connect failure surfaces as an IOException with this message prefix.
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("I/O error occurred: "));
        }
    }

    @Test
    public void networkReporterGetsLogsAndErrorsAndNeverThrows() {
        List<String> reports = new CopyOnWriteArrayList<>();
        // The reporter's record throws on purpose; the assertions below show that log still passes
        // messages through unchanged and record does not let the exception out.
        NetworkReporter.setReporter(new NetworkReporter.Reporter() {
            @Override
            public void log(String msg) {
                reports.add(msg);
            }

            @Override
            public void record(Throwable throwable) {
                throw new IllegalStateException("reporter down");
            }
        });
        NetworkReporter.log("[TGSNetwork] response OOM");
        NetworkReporter.record(new OutOfMemoryError());
        assertEquals(Collections.singletonList("[TGSNetwork] response OOM"), reports);
    }

    /** A caller's keep-alive service, as a game would write it. */
    public static class EchoSocketService extends AbstractSocketService {
        /**
         * Static because Robolectric creates the service itself; the test sets the URI before
         * building it.
         */
        static URI server;
        /**
         * Shared by every client the service creates, so close events from reconnects add up in
         * one list.
         */
        static final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        protected TGSWebSocketClient onCreateSocket() {
            // Each call returns a new client, and the test sees a new server connection after each
            // reconnect.
            return new TGSWebSocketClient(server) {
                @Override public void onOpen(ServerHandshake handshake) { events.add("open"); }
                @Override public void onMessage(String message) { events.add("message:" + message); }
                @Override public void onClose(int code, String reason, boolean remote) { events.add("close"); }
                @Override public void onError(Exception ex) { }
            };
        }

        @Override
        protected Class<? extends AbstractGrayInnerService> getGrayInnerServiceClass() {
            // The service's gray class; the gray test starts it on its own.
            return GrayService.class;
        }

        public static class GrayService extends AbstractGrayInnerService {
        }

        @Override
        public android.os.IBinder onBind(Intent intent) {
            // No binding; the service is used only through start commands.
            return null;
        }
    }

    private WebSocketServer startSocketServer(int port, List<String> received, List<WebSocket> connections) throws Exception {
        socketServer = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { connections.add(conn); }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            @Override public void onMessage(WebSocket conn, String message) { received.add(message); }
            @Override public void onError(WebSocket conn, Exception ex) { }
            @Override public void onStart() { }
        };
        // Address reuse lets the outage step bind the same port again right after the stop.
        socketServer.setReuseAddr(true);
        socketServer.start();
        // start binds on its own thread, and getPort reads 0 until a port-0 server has bound.
        waitFor(() -> socketServer.getPort() > 0);
        return socketServer;
    }

    @Test
    public void keepAliveSocketSendsAndReconnectsAfterADropAndAnOutage() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        List<WebSocket> connections = new CopyOnWriteArrayList<>();
        int port = startSocketServer(0, received, connections).getPort();
        EchoSocketService.server = URI.create("ws://127.0.0.1:" + port + "/");
        // startCommand makes the service create and open its client.
        EchoSocketService service = Robolectric.buildService(EchoSocketService.class).create().startCommand(0, 1).get();
        waitFor(() -> service.getClient().isOpen());
        assertTrue(service.sendMsg("hello"));
        waitFor(() -> received.contains("hello"));

        connections.get(0).close();
        waitFor(() -> service.getClient().isClosed());
        // Advancing the clock 10 s fires the reconnect the service schedules after a drop, giving
        // the server a second connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> connections.size() == 2 && service.getClient().isOpen());

        // the server goes down; a send starts one reconnect, which fails
        socketServer.stop(1000);
        waitFor(() -> service.getClient().isClosed());
        // Counted before the send so the wait below sees the close of the reconnect attempt
        // itself.
        int closes = Collections.frequency(EchoSocketService.events, "close");
        // sendMsg returns false while the client is closed.
        assertFalse(service.sendMsg("during outage"));
        waitFor(() -> Collections.frequency(EchoSocketService.events, "close") > closes);
        List<WebSocket> back = new CopyOnWriteArrayList<>();
        // The same port as before, so the service's fixed URI reaches the new server.
        startSocketServer(port, received, back);
        // Advancing the clock again fires the next scheduled reconnect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> back.size() == 1 && service.getClient().isOpen());

        // a repeated start replaces the client and closes the old one
        TGSWebSocketClient old = service.getClient();
        service.onStartCommand(null, 0, 2);
        // The wait passes once the old client is closed and a second connection to the restarted
        // server is open.
        waitFor(() -> old.isClosed() && back.size() == 2 && service.getClient().isOpen());
        // Ends the service before stopServers stops the server.
        service.onDestroy();
    }

    @Test
    public void grayInnerServiceGoesForegroundOnAChannelAndStops() {
        EchoSocketService.GrayService gray = Robolectric.buildService(EchoSocketService.GrayService.class).create().startCommand(0, 1).get();
        // On start the gray service creates one notification channel and then stops itself.
        assertEquals(1, activity.getSystemService(NotificationManager.class).getNotificationChannels().size());
        assertTrue(shadowOf(gray).isStoppedBySelf());
    }

    @Test
    public void chatLogsInSendsAndReceivesThroughTheStandIn() throws Exception {
        // The keystore path comes from a system property; the same file is the server's key store
        // and the clients' trust store.
        String keystore = System.getProperty("chat.stub.keystore");
        char[] pass = "changeit".toCharArray();
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            trusted.load(in, pass);
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // Made the default so connections that use the default TLS context also trust the server's
        // certificate.
        SSLContext.setDefault(tls);

        ChatServer server = new ChatServer(0, "secret", keystore, pass);
        // Kept in socketServer so stopServers stops it after the test.
        socketServer = server;
        server.start();
        waitFor(() -> server.getPort() > 0);

        // the other player, on the same chat endpoint
        List<String> other = new CopyOnWriteArrayList<>();
        // The Authorization header carries the token the server was created with, or the server
        // would refuse this player.
        WebSocketClient otherPlayer = new WebSocketClient(URI.create("wss://127.0.0.1:" + server.getPort()
                + "/tgs/cproxy/ws?bundle_id=b&client_id=c&protocl=json&character_id=other"),
                Collections.singletonMap("Authorization", "Bearer secret")) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) { other.add(message); }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        // This plain Java-WebSocket client is given the same TLS context that trusts the server.
        otherPlayer.setSocketFactory(tls.getSocketFactory());
        assertTrue(otherPlayer.connectBlocking());

        // Android creates the bound service
        ChatWebSocketService service = Robolectric.buildService(ChatWebSocketService.class).create().get();
        // Registering the binder makes a bindService for this component receive this service's
        // binder, which Robolectric would not supply by itself.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, ChatWebSocketService.class), service.onBind(new Intent()));

        List<String> chat = new CopyOnWriteArrayList<>();
        ChatManager.getInstance().setChatWebSocketListener(new IChatWebSocketListener() {
            @Override public void onMessage(String message) { chat.add("message:" + message); }
            @Override public void onLoginSuccess(boolean success, String message) { chat.add("login:" + success); }
        });
        // Logs in as player-1 with the server's token, host and port; success is reported to the
        // listener as "login:true".
        ChatManager.getInstance().login(activity, "client-1", "player-1", "secret", "127.0.0.1", server.getPort(), 0, false);
        waitFor(() -> chat.contains("login:true"));
        assertTrue(ChatManager.getInstance().isOnline());

        ChatManager.getInstance().sendMessage("hello from player-1");
        waitFor(() -> other.contains("hello from player-1"));
        // A server broadcast reaches this player's listener as a message.
        server.broadcast("server notice");
        waitFor(() -> chat.contains("message:server notice"));

        ChatManager.getInstance().disconnect();
        waitFor(() -> !ChatManager.getInstance().isOnline());
        ChatManager.getInstance().onDestroy(activity);
        otherPlayer.closeBlocking();
        // The player's own message is not echoed to its listener, so chat holds just the login and
        // the notice.
        assertEquals(Arrays.asList("login:true", "message:server notice"), chat);
    }
}
