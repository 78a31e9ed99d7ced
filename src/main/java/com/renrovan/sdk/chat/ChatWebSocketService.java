/*
 * A bound service that owns one websocket client and serializes connect, periodic reconnect checks
 * and close on a single HandlerThread. Callers use login, reconnect and close, which only enqueue
 * OPT_* messages; the handler runs the blocking work, so connects never block the caller's thread.
 * The URL, auth header and user ID come from ConstantUtil's static fields, which must be set
 * before login. After each open, a self-rescheduling check reconnects the client whenever it is
 * found closed. mChatClient is shared between the handler thread and callers of sendMsg and
 * getChatClient.
 */
package com.renrovan.sdk.chat;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.renrovan.framework.error.ErrorUtils;
import com.renrovan.sdk.debug.Debug;

import java.net.URI;

import org.java_websocket.handshake.ServerHandshake;

public class ChatWebSocketService extends Service {

    private final ChatSocketClientBinder mBinder = new ChatSocketClientBinder();

    /**
     * Volatile because the handler thread replaces it while other threads read it in sendMsg and
     * getChatClient.
     */
    private volatile ChatWebSocketClient mChatClient;

    private static final String TAG = "chat.WebSocketService";


    private Handler mHandler;

    /**
     * 10 * 1000 ms, so the health check runs every 10 seconds.
     */
    private final int HANDLER_TIME_INTERVAL = 10 * 1000;
    private final int OPT_CONNECT = 0x01;
    private final int OPT_RECONNECT_IF_NEED = 0x02;
    private final int OPT_CLOSE = 0x03;

    /**
     * The user the current client was built for; login compares it to choose between a fresh
     * connection and a reconnect check.
     */
    private String mLastLoginUserId;

    private HandlerThread handlerThread;
    public ChatWebSocketService() {

    }

    public ChatWebSocketClient getChatClient() {
        return mChatClient;
    }

    public class ChatSocketClientBinder extends Binder {
        public ChatWebSocketService getService() {
            return ChatWebSocketService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Debug.I(TAG,"ChatWebSocketService onBind");
        return mBinder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // One thread means OPT messages run strictly in queue order, and a blocking connect delays
        // every later message.
        handlerThread = new HandlerThread("TgsChatThread");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Debug.D(TAG,"mHandler handleMessage: "+msg.what);
                switch (msg.what) {
                    case OPT_CONNECT:
                        doConnect();
                        break;
                    case OPT_RECONNECT_IF_NEED:
                        doReconnect();
                        break;
                    case OPT_CLOSE:
                        doClose();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    void login() {
        // A fresh connection is made when there is no client, no earlier login, or a different
        // user. For example, sUserID "b" after "a" queues a close and then a connect; the same
        // user only gets a reconnect check.
        if(mChatClient==null||mLastLoginUserId==null || !TextUtils.equals(ConstantUtil.sUserID, mLastLoginUserId)){
            // Pending checks and connects are dropped so the queued close and connect run back to
            // back, with no stale check on the old client between them.
            mHandler.removeMessages(OPT_RECONNECT_IF_NEED);
            mHandler.removeMessages(OPT_CONNECT);
            mHandler.sendEmptyMessage(OPT_CLOSE);
            mHandler.sendEmptyMessage(OPT_CONNECT);
        } else {
            reconnect();
        }
    }

    void reconnect() {
        // Removing before sending keeps at most one check queued; the check reschedules itself.
        mHandler.removeMessages(OPT_RECONNECT_IF_NEED);
        mHandler.sendEmptyMessage(OPT_RECONNECT_IF_NEED);
    }

    void close() {
        // Removing the pending check stops the periodic loop until the next onOpen starts it
        // again.
        mHandler.removeMessages(OPT_RECONNECT_IF_NEED);
        mHandler.removeMessages(OPT_CONNECT);
        mHandler.sendEmptyMessage(OPT_CLOSE);
    }


    /**
     * Initialize Websocket client
     */
    public void initWebsocketClient() {
        try {
            Debug.D(TAG, "=>initWebsocketClient");
            // Without a stored Activity it returns and leaves any existing client untouched;
            // doConnect then finds no new client to connect.
            if(ConstantUtil.sActivity==null)
                return;
            // The previous client is closed and nulled first, so only one client exists at a time.
            if (mChatClient != null) {
                try {
                    mChatClient.close();
                }catch (Exception e) {
                    ErrorUtils.printExceptionInfo(e);
                }finally {
                    mChatClient = null;
                }

            }
            String url= "wss://"+ConstantUtil.sServerUrl+":"+ConstantUtil.sServerPort+"/tgs/cproxy/ws?bundle_id="+ConstantUtil.sActivity.getPackageName()+"&client_id="+ConstantUtil.sClientId+"&protocl=json&character_id="+ConstantUtil.sUserID;

            mChatClient = new ChatWebSocketClient(URI.create(url)) {

                @Override
                public void onMessage(String message) {
                    try {
                        // Runs on the client's callback thread, not the UI thread, unlike the
                        // login callback in onOpen.
                        if(ChatManager.getInstance().getChatWebSocketListener()!=null) {
                            ChatManager.getInstance().getChatWebSocketListener().onMessage(message);
                        }
                    } catch (Exception e) {
                        ErrorUtils.printExceptionInfo(e);
                    }
                }


                @Override
                public void onOpen(ServerHandshake status) {
                    Debug.I(TAG,"=>initSocketClient onOpen");
                    // The success callback is posted to the stored Activity's UI thread, and the
                    // listener is fetched again when it runs.
                    if(ConstantUtil.sActivity!=null && ChatManager.getInstance().getChatWebSocketListener()!=null) {
                        ConstantUtil.sActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ChatManager.getInstance().getChatWebSocketListener().onLoginSuccess(true,"success");

                            }
                        });
                    }
                    // Each successful open restarts the 10-second check cycle.
                    mHandler.removeMessages(OPT_RECONNECT_IF_NEED);
                    mHandler.sendEmptyMessageDelayed(OPT_RECONNECT_IF_NEED, HANDLER_TIME_INTERVAL);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // onClose and onError only log; recovery relies on the periodic check seeing
                    // isClosed.
                    Debug.E(TAG,"=>initSocketClient onClose, code:"+code+", reason: "+reason+", remote: "+remote);
                }

                @Override
                public void onError(Exception ex) {
                    Debug.E(TAG,"=>initSocketClient onError: "+ex.getMessage());
                }

            };
            // 身份认证
            mChatClient.addHeader("Authorization", "Bearer "+ConstantUtil.sPassword);
            // 0 turns off the library's lost-connection ping check, leaving detection to the
            // 10-second isClosed check.
            mChatClient.setConnectionLostTimeout(0);

            // Recorded only after the client is built, so a failed build keeps the earlier user
            // for login's comparison.
            mLastLoginUserId = ConstantUtil.sUserID; //记住上一次的登陆用户
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }


    private void doConnect() {
        try {
            Debug.D(TAG, "ChatWebSocketService doConnect");
            initWebsocketClient();
            // connectBlocking holds the handler thread until the handshake succeeds or fails.
            if (mChatClient != null) {
                // 阻塞式
                mChatClient.connectBlocking();
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    private void doReconnect() {
        // Only a closed client is reconnected; one that is open or still connecting is left alone.
        // The check reschedules itself even when no client exists.
        if (mChatClient != null && mChatClient.isClosed()) {
            Debug.D(TAG, "ChatWebSocketClient isClosed, ready to reconnect");
            reconnectWebSocket();
        }

        Debug.D(TAG, "check ChatWebSocketClient status 10s later");
        mHandler.removeMessages(OPT_RECONNECT_IF_NEED);
        mHandler.sendEmptyMessageDelayed(OPT_RECONNECT_IF_NEED, HANDLER_TIME_INTERVAL);
    }

    private void doClose() {
        closeConnect();
    }

    public void sendMsg(byte[] message) {
        // Read once: the handler thread may replace or clear the field meanwhile.
        ChatWebSocketClient client = mChatClient;
        // Open: send. No client: full login. Closed: queue a check. Still connecting: nothing. In
        // every case except open, the message itself is dropped.
        if (client != null && client.isOpen()) {
            try {
                client.send(message);
            } catch (Exception ex) {
                ErrorUtils.printExceptionInfo(ex);
            }
        } else {
            if(client==null) {
                login();
            }else {
                if (client.isClosed()) {
                    reconnect();
                }
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {

        Debug.D(TAG,"ChatService onDestroy");
        // The close is queued before quitSafely, which still runs messages already due, such as
        // this close, but discards delayed checks.
        mHandler.sendEmptyMessage(OPT_CLOSE);
        if(handlerThread!=null) {
            handlerThread.quitSafely();
        }
        super.onDestroy();
    }

    public void closeConnect() {
        try {
            if (mChatClient != null) {
                mChatClient.close();
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }finally {
            // Nulled even if close throws, so the next login takes the fresh-connection path.
            mChatClient = null;
        }
    }


    /**
     * reconnection websocket
     */
    private void reconnectWebSocket() {
        try {
            Debug.D(TAG, "reconnectWebSocket");
            // reconnectBlocking reuses the same client object, with its URL and header, on the
            // handler thread.
            if (mChatClient != null) {
                // 阻塞式
                mChatClient.reconnectBlocking();
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

}
