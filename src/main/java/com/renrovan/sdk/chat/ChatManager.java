/*
 * A process-wide singleton that stores login settings in ConstantUtil's static fields and binds
 * the caller's Activity to ChatWebSocketService. It forwards disconnect, online checks and
 * outgoing text to that service. Control runs login, then bingChatWebSocketService, then
 * bindService; once onServiceConnected fires, the service reference is kept and the service's
 * login is queued. The listener held here is read back by the service's socket callbacks, so it is
 * the route by which incoming messages and the login result reach the app. mIsBound and
 * mChatWebSocketService track the binding, and onDestroy clears both.
 */
package com.renrovan.sdk.chat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renrovan.framework.error.ErrorUtils;
import com.renrovan.sdk.debug.Debug;

public class ChatManager {
    private static final String TAG="chat.ChatManager";

    private static volatile ChatManager instance;
    private ChatManager() {

    }

    /**
     * Double-checked locking: the volatile field makes an instance written inside the lock visible
     * to threads that skip the lock.
     */
    public static ChatManager getInstance() {
        if (instance == null)
        {
            synchronized (ChatManager.class)
            {
                if (instance == null)
                {
                    instance = new ChatManager();
                }
            }
        }

        return instance;
    }

    /**
     * A null listener is ignored, so the previous one stays; this method offers no way to clear
     * it.
     */
    public void setChatWebSocketListener(IChatWebSocketListener listener) {
        if(listener!=null) {
            mChatWebSocketListener = listener;
        }
    }

    public IChatWebSocketListener getChatWebSocketListener() {
        return mChatWebSocketListener;
    }


    private IChatWebSocketListener mChatWebSocketListener = null;
    private ChatWebSocketService mChatWebSocketService = null;
    /**
     * Stays false until onServiceConnected runs, not when bindService is called.
     */
    private boolean mIsBound = false;
    private Intent mBindIntent;


    /***
     * service connection to get interface class of service
     */
    private ServiceConnection mChatServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            mIsBound=true;

            try {
                // The cast and the service's login run inside a catch that ignores failures, so
                // any failure leaves the reference null.
                mChatWebSocketService = ((ChatWebSocketService.ChatSocketClientBinder)service).getService();
                if(mChatWebSocketService!=null) {
                    mChatWebSocketService.login();
                }
            } catch (Exception e) {

            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mIsBound=false;
            mChatWebSocketService =null;
        }
    };

    /**
     * reserveInt and reserveFlag are neither stored nor used. A null Activity returns before
     * anything is stored.
     */
    public void login(Activity activity,String clientId,String userId,String password,String serverUrl,int serverPort,int reserveInt,boolean reserveFlag) {
        if(activity==null)
            return;
        ConstantUtil.sActivity = activity;

        ConstantUtil.sClientId = clientId;
        ConstantUtil.sUserID = userId ;
        ConstantUtil.sPassword=password ;
        ConstantUtil.sServerUrl =serverUrl ;
        ConstantUtil.sServerPort =serverPort ;

        bingChatWebSocketService(activity);
    }

    public void bingChatWebSocketService(Activity activity) {
        if(activity==null)
            return;
        try {
            // A live bound service only re-runs its login. A bound flag with no service reference
            // is unbound first, so the connection is not bound twice.
            if (mIsBound) {
                if(mChatWebSocketService!=null) {
                    //ChatWebSocketService had started
                    mChatWebSocketService.login();
                    return;
                }
                else {
                    activity.unbindService(mChatServiceConnection);
                    mIsBound = false;
                }

            }


            mBindIntent = new Intent(activity, ChatWebSocketService.class);
            // BIND_AUTO_CREATE starts the service if needed; the result arrives later through
            // mChatServiceConnection, not here.
            activity.bindService(mBindIntent, mChatServiceConnection, Context.BIND_AUTO_CREATE);




        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only queues a close on the service; the binding stays, so a later login reuses the same
     * service.
     */
    public void disconnect() {
        try {
            if(mChatWebSocketService==null)
                return;
            mChatWebSocketService.close();

        } catch (Exception e) {
            Debug.D(TAG, "=>disconnect e:"+e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void onDestroy(Activity activity) {
        if(activity==null)
            return;
        if (mIsBound) {
            Debug.D(TAG, "=>onDestroy...unbindService");
            activity.unbindService(mChatServiceConnection);
            mIsBound = false;
            // Unbinding delivers no onServiceDisconnected, so the reference is dropped here.
            mChatWebSocketService = null;
        }
    }

    /**
     * False while unbound, or while the service has no client, for example between a close and the
     * next connect.
     */
    public boolean isOnline() {
        if(mChatWebSocketService==null||mChatWebSocketService.getChatClient()==null)
            return false;

        return mChatWebSocketService.getChatClient().isOpen();
    }

    public void sendMessage(String message) {
        // An empty string returns without touching the service.
        if(message.isEmpty())
            return;
        try {
            if(mChatWebSocketService==null)
                return;
            // Encoded as UTF-8 and passed to sendMsg, which drops it unless the socket is open.
            mChatWebSocketService.sendMsg(message.getBytes("UTF-8"));
        } catch (Exception e) {
            Debug.D(TAG, "=>sendMessage e:"+e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }
}
