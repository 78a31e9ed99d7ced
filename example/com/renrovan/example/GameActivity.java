/*
 * Runs one scripted SDK session as an Activity. onCreate forwards creation to TgsSdk and then
 * starts Init. Each later step starts only from the previous step's success callback, so the chain
 * is Init, Login, enterGame with PayBuyItem, Logout, Exit and finally finish(). A failure or a
 * login cancel ends the chain at its report line, but every pay outcome still goes on to Logout.
 * Each Activity callback below calls super first and then hands the same arguments to the TgsSdk
 * singleton.
 */
package com.renrovan.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.renrovan.framework.TgsSdk;
import com.renrovan.framework.bean.OrderInfo;
import com.renrovan.framework.bean.PurchaseInfo;
import com.renrovan.framework.bean.RoleInfo;
import com.renrovan.framework.bean.UserInfo;
import com.renrovan.framework.listener.IExitListener;
import com.renrovan.framework.listener.IInitListener;
import com.renrovan.framework.listener.ILoginListener;
import com.renrovan.framework.listener.ILogoutListener;
import com.renrovan.framework.listener.IPayBuyItemListener;

/**
 * The example game: it forwards its lifecycle to TgsSdk and plays one session, Init, Login,
 * enterGame, PayBuyItem, Logout and Exit, printing each result the SDK reports.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creation reaches the SDK before Init is called, and with the same Activity that Init
        // gets next.
        TgsSdk.getInstance().onCreate(this);
        TgsSdk.getInstance().Init(this, new IInitListener() {
            @Override
            public void onSuccess() {
                report("Init success");
                // Login starts only from here, so nothing further runs if Init fails.
                login();
            }

            @Override
            public void onFailed(String msg) {
                report("Init failed: " + msg);
            }
        });
    }

    private void login() {
        TgsSdk.getInstance().Login(this, new ILoginListener() {
            @Override
            public void onSuccess(UserInfo user) {
                report("Login success: username=" + user.getUsername() + " uid=" + user.getUid());
                // enterGame takes no listener and returns at once, so the order is placed right
                // after the role is submitted; a failed or cancelled login places no order.
                enterGame();
                pay();
            }

            @Override
            public void onFailed(String msg) {
                report("Login failed: " + msg);
            }

            @Override
            public void onCancel() {
                report("Login cancelled");
            }
        });
    }

    private void enterGame() {
        // A fixed sample role: only five of RoleInfo's fields are set, and the rest stay null.
        RoleInfo role = new RoleInfo();
        role.setRoleId("1001");
        role.setRoleName("hero");
        role.setServerId("1");
        role.setServerName("Server 1");
        role.setRoleLevel("1");
        TgsSdk.getInstance().enterGame(this, role);
        report("enterGame: role " + role.getRoleName() + " on " + role.getServerName());
    }

    private void pay() {
        OrderInfo order = new OrderInfo();
        // The current time in milliseconds gives each run its own game order id, for example
        // order-1000 at 1000 ms.
        order.setCpOrderId("order-" + System.currentTimeMillis());
        order.setGoodsId("gem_60");
        // An empty JSON object, meaning no extra parameters.
        order.setExtraParams("{}");
        TgsSdk.getInstance().PayBuyItem(this, order, new IPayBuyItemListener() {
            @Override
            public void onSuccess(PurchaseInfo info) {
                report("Pay success: " + info.getProductId() + ", order " + info.getOrderId());
                // Success, cancel and failure all log out, so the session still closes after a pay
                // result of any kind.
                logout();
            }

            @Override
            public void onCancel(PurchaseInfo info) {
                report("Pay cancelled");
                logout();
            }

            @Override
            public void onFailed(String msg, PurchaseInfo info) {
                report("Pay failed: " + msg);
                logout();
            }
        });
    }

    private void logout() {
        TgsSdk.getInstance().Logout(this, new ILogoutListener() {
            @Override
            public void onSuccess() {
                report("Logout success");
                // Exit is requested only after a successful logout.
                exit();
            }

            @Override
            public void onFailed(String msg) {
                report("Logout failed: " + msg);
            }
        });
    }

    private void exit() {
        TgsSdk.getInstance().Exit(this, new IExitListener() {
            @Override
            public void onSuccess() {
                report("Exit success");
                // finish() is the session's last step; StartExampleGame prints isFinishing to see
                // whether it was reached.
                finish();
            }

            @Override
            public void onFailed(String msg) {
                report("Exit failed: " + msg);
            }
        });
    }

    private void report(String line) {
        // Writes to standard output, the same stream StartExampleGame prints its player and
        // self-check lines to.
        System.out.println("[game] " + line);
    }

    /**
     * From here on, each lifecycle override lets Activity run its own handling first, then passes
     * the call to TgsSdk along with this Activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        TgsSdk.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TgsSdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TgsSdk.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TgsSdk.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        TgsSdk.getInstance().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TgsSdk.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TgsSdk.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code, result code and data go to the SDK exactly as the framework delivered
        // them.
        TgsSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TgsSdk.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TgsSdk.getInstance().onConfigurationChanged(this, newConfig);
    }
}
