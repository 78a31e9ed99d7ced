/*
 * Keeps one WebSocket client alive inside an Android service. Subclasses build the client in
 * onCreateSocket; each start command builds a fresh client, connects it off the main thread and
 * schedules a status check every 10 seconds. The check, sendMsg and onResumeReconnect share the
 * client field: a closed client is reconnected in place, and a missing one is rebuilt. Blocking
 * connect and reconnect calls run on getExecutor's executor, or on a new thread when it returns
 * null. closeConnect, called from onDestroy, stops the check chain and drops the client.
 */
package com.renrovan.network.websocket;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.Executor;

public abstract class AbstractSocketService extends Service {

    private static final String TAG = "sdktgs.WebSocketService";
    /**
     * Notification id passed to startForeground by the nested service.
     */
    private static final int GRAY_SERVICE_ID = 1001;
    /**
     * Current client; replaced on every initSocketClient and set to null by closeConnect.
     */
    private TGSWebSocketClient client;
    /**
     * Built with the constructing thread's looper (the main thread for a service), so
     * reconnectRunnable runs there.
     */
    private final Handler mHandler = new Handler();

    public AbstractSocketService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "WebSocketService onStartCommand");
        initSocketClient();
        //每隔10s检查/重启websocket, 数值间隔可根据项目适当调整
        // A repeated start replaces the pending check, so only one check chain runs.
        mHandler.removeCallbacks(reconnectRunnable);
        mHandler.postDelayed(reconnectRunnable, 10000);
        // START_STICKY lets the system recreate a killed service and call onStartCommand again,
        // which builds a new client.
        return START_STICKY;
    }

    /**
     * Called on every initSocketClient; returning null leaves client null, and the next periodic
     * check calls initSocketClient again.
     */
    protected abstract TGSWebSocketClient onCreateSocket();

    protected abstract Class<? extends AbstractGrayInnerService> getGrayInnerServiceClass();

    protected void initSocketClient() {
        Log.d(TAG, "WebSocketService initSocketClient");
        // A client being replaced is closed, so its socket and threads end.
        if (client != null) {
            client.close();
        }
        client = onCreateSocket();
        if (client == null) {
            Log.d(TAG, "Fail init WebSocketService while create socket null.");
            return;
        }
        client.setConnectionLostTimeout(0);
        connect();
    }

    private void connect() {
        // connectBlocking waits for the connection, so it must not run on the handler thread;
        // failures are only printed.
        execute(() -> {
            try {
                Log.d(TAG, "WebSocketService connect");
                client.connectBlocking();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 发送消息
     */
    public boolean sendMsg(String msg) {
        // 连接成功，直接发送信息
        if (client != null && client.isOpen()) {
            // Returns true only when send does not throw on an open client; every other path
            // returns false, even when it starts a reconnect.
            Log.i(TAG, "send msg: " + msg);
            try {
                client.send(msg);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        // 重新连接
        if (client != null) {
            // A closed client is reconnected in place; a client that is neither open nor closed is
            // discarded and rebuilt.
            if (client.isClosed()) {
                reconnectWs();
            } else {
               initSocketClient();
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Service onDestroy");
        // Closes the client before the base class tears the service down.
        closeConnect();
        super.onDestroy();
    }

    public void closeConnect() {
        // The check is removed first so it cannot rebuild the client after it is cleared; finally
        // nulls the field even if close throws.
        mHandler.removeCallbacks(reconnectRunnable);
        try {
            if (client != null) {
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client = null;
        }

    }

    /**
     * 检查socket的状态
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // A client that is neither open nor closed is left alone for this round.
            if (client != null) {
                if (client.isClosed()) {
                    Log.d(TAG, "ChatWebSocketClient isClosed, ready to reconnect");
                    reconnectWs();
                } else if (client.isOpen()) {
                    Log.d(TAG, "ChatWebSocketClient isOpen, return");
                }
            } else {
                initSocketClient();
            }

            //每隔一定的时间，对长连接进行一次校验
            Log.d(TAG, "ChatWebSocketClient ready to check webSocket's status after 10s");
            // Reposts itself until closeConnect removes it.
            mHandler.postDelayed(this, 10000);
        }
    };

    private void execute(Runnable task) {
        // Null tasks are ignored.
        if (task == null) return;
        Executor executor = getExecutor();
        if (executor == null) {
            new Thread(task).start();
        } else {
            executor.execute(task);
        }
    }

    /**
     * Subclasses may supply an executor; null gives each task its own new thread.
     */
    protected Executor getExecutor() {
        return null;
    }

    /**
     * Reuses the existing client object, unlike initSocketClient, which closes it and builds a new
     * one.
     */
    protected void reconnectWs() {
        // The periodic check stays posted, so a failed reconnect is retried on its next round.
        execute(() -> {
            try {
                Log.e(TAG, "start reconnect ws");
                client.reconnectBlocking();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Makes the same choices as one round of reconnectRunnable but schedules no further round.
     */
    public void onResumeReconnect() {
        if (client != null) {
            if (client.isClosed()) {
                Log.d(TAG, "onResumeReconnect ChatWebSocketClient isClosed, ready to reconnect");
                reconnectWs();
            } else if (client.isOpen()) {
                Log.d(TAG, "onResumeReconnect ChatWebSocketClient isOpen, return");
            }
        } else {
            Log.d(TAG, "onResumeReconnect initSocketClient");
            initSocketClient();
        }
    }

    /**
     * May return null before the first start and after closeConnect.
     */
    public final TGSWebSocketClient getClient() {
        return client;
    }

    /**
     * Enters foreground mode, leaves it at once with the notification removed, then stops itself.
     */
    protected static class AbstractGrayInnerService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            //让service运行为前台模式
            Notification notification = new Notification();
            // Since Android 8 a foreground notification must name a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                        new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_MIN));
                // Below Android 8 a plain empty Notification is used instead.
                notification = new Notification.Builder(this, TAG).build();
            }
            startForeground(GRAY_SERVICE_ID, notification);
            // 关闭前台，并清除通知
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Binding is not supported.
            return null;
        }
    }
}
