/*
 * Helper code for the sample channel. It shows toasts on the main thread and holds three flags
 * that User.submitRoleInfo sets once a role action succeeds. It also turns SDK beans into
 * "key=value" lines joined by newlines, which User stores as HistoryRecord params. Every formatter
 * returns an empty string for null input.
 */
package com.renrovan.framework.channel.sample.utils;

import android.app.Activity;
import android.widget.Toast;

import com.renrovan.framework.bean.OrderInfo;
import com.renrovan.framework.bean.RoleInfo;
import com.renrovan.framework.bean.UserInfo;
import com.renrovan.framework.utils.Utils;

public class SampleUtils {

    /**
     * Posting through Utils.runOnMainThread lets callers on any thread show the toast, which uses
     * the long duration.
     */
    public static void showTip(final Activity activity, final String msg) {
        Utils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Boxed flags that are set to true only after the logged-in check in User.submitRoleInfo
     * passes.
     */
    public static Boolean sIsCallEnterGame = false;
    public static Boolean sIsCallCreateRole = false;
    public static Boolean sIsCallRoleLevelup = false;

    /**
     * For uid a, username b and token c this returns "uid=a\nusername=b\ntoken=c".
     */
    public static String getUserInfoContent(UserInfo data) {
        if (data == null) {
            return "";
        }

        return "uid=" + data.getUid()
                + "\nusername=" + data.getUsername()
                + "\ntoken=" + data.getToken();
    }

    /**
     * Lists all seventeen role fields in a fixed order, as the params of role-action history
     * records.
     */
    public static String getSubmitRoleInfo(RoleInfo data) {
        if (data == null) {
            return "";
        }
        return "roleId=" + data.getRoleId()
                + "\nroleName=" + data.getRoleName()
                + "\nserverId=" + data.getServerId()
                + "\nserverName=" + data.getServerName()
                + "\nroleLevel=" + data.getRoleLevel()
                + "\nvipLevel=" + data.getVipLevel()
                + "\nroleBalance=" + data.getRoleBalance()
                + "\npartyName=" + data.getPartyName()
                + "\nroleCreateTime=" + data.getRoleCreateTime()
                + "\npartyId=" + data.getPartyId()
                + "\nroleGender=" + data.getRoleGender()
                + "\nrolePower=" + data.getRolePower()
                + "\npartyRoleId=" + data.getPartyRoleId()
                + "\npartyRoleName=" + data.getPartyRoleName()
                + "\nprofessionId=" + data.getProfessionId()
                + "\nprofession=" + data.getProfession()
                + "\nfriendList=" + data.getFriendList();
    }

    /**
     * A shorter form with only the first eight role fields, ending at partyName.
     */
    public static String getPayRoleInfo(RoleInfo data) {
        if (data == null) {
            return "";
        }
        return "roleId=" + data.getRoleId()
                + "\nroleName=" + data.getRoleName()
                + "\nserverId=" + data.getServerId()
                + "\nserverName=" + data.getServerName()
                + "\nroleLevel=" + data.getRoleLevel()
                + "\nvipLevel=" + data.getVipLevel()
                + "\nroleBalance=" + data.getRoleBalance()
                + "\npartyName=" + data.getPartyName();
    }

    /**
     * Formats the order id, goods id and extra params, in that order, one per line.
     */
    public static String getOrderInfoContent(OrderInfo data) {
        if (data == null) {
            return "";
        }
        return "cpOrderId=" + data.getCpOrderId()
                + "\ngoodsId=" + data.getGoodsId()
                + "\nextraParams=" + data.getExtraParams();
    }
}
