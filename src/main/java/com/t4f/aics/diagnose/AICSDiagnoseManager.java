/*
 * Entry points for network diagnosis: static methods that either show a confirmation dialog first
 * or open DiagnoseActivity directly, and that forward add, remove, lookup and configuration calls
 * to the DiagnoseManager singleton. Diagnoses from the C# side arrive as JSON and become
 * CSharpDiagnose objects keyed by their nativeIdentifyId. That id is checked through findDiagnose
 * before an add to keep it unique, and the same lookup finds the item again for removal by id.
 */
package com.t4f.aics.diagnose;

import android.app.Activity;
import android.content.Intent;

import com.safedk.android.utils.Logger;
import com.t4f.aics.diagnose.listener.OnDiagnoseFinish;
import com.t4f.aics.diagnose.listener.OnDiagnoseProgressChange;
import com.t4f.aics.diagnose.listener.OnExecuteCSharpDiagnose;
import com.t4f.aics.diagnose.utils.D;
import com.t4f.aics.diagnose.view.DiagnoseActivity;
import com.t4f.aics.ui.dialog.TipsDialog;
import com.t4f.aics.utils.ResourceUtil;

public class AICSDiagnoseManager {

    private static final String TAG = "aics.TGSDiagnoseManager";
    /**
     * Returns false without showing anything when the activity is null, finishing or destroyed.
     * Otherwise it shows a two-button dialog and returns true at once, before the user chooses.
     * The left button only closes the dialog; the right button closes it and then opens the
     * diagnosis screen through startDiagnose.
     */
    public static final boolean start(Activity context,OnDiagnoseProgressChange onDiagnoseProgressChange, OnDiagnoseFinish onDiagnoseFinish) {
        if (context == null || context.isFinishing()) {
            return false;
        }
        if (context.isDestroyed()) {
            return false;
        }

        TipsDialog tip = new TipsDialog(context);
        tip.setTitle(ResourceUtil.getString(context, "t4f_aics_diagnose_loginFail"));
        tip.setContent(ResourceUtil.getString(context, "t4f_aics_diagnose_loginFailMessage"));
        tip.setLeftButton(ResourceUtil.getString(context,"t4f_aics_diagnose_justTakeALook"), v -> {
            tip.dismiss();
        });
        tip.setRightButton(ResourceUtil.getString(context,"t4f_aics_diagnose_checkNetwork"), v -> {
            tip.dismiss();
            startDiagnose(context,onDiagnoseProgressChange,onDiagnoseFinish);
        });
        tip.show();
        return true;
    }

    /**
     * With showTips true the user first sees the dialog from start; with false the screen opens
     * straight away, with null listeners in both cases.
     */
    public static final boolean startDiagnose(Activity context, boolean showTips) {
        if (showTips) {
            return start(context, null, null);
        }
        return startDiagnose(context,null,null);
    }

    public static final boolean startDiagnose(Activity context,OnDiagnoseProgressChange onDiagnoseProgressChange,OnDiagnoseFinish onDiagnoseFinish) {
        try {
            Intent intent = new Intent(context, DiagnoseActivity.class);
            safedk_Activity_startActivity(context, intent);
            return true;
        } catch (Exception e) {
            D.E("Fail start diagnose activity.e=" + e);
        }
        return false;
    }

    /**
     * 增加一项网络诊断. 可以同时添加多个,将会都诊断.
     */
    public static boolean addDiagnose(AICSDiagnose diagnose) {
        return DiagnoseManager.getInstance().addDiagnose(diagnose);
    }

    /**
     * c#端 使用. 增加一项网络诊断. 可以同时添加多个,将会都诊断.
     */
    public static boolean addDiagnose(String diagnoseJson,OnExecuteCSharpDiagnose onExecuteCSharpDiagnose) {
        JsonObject json = JsonObject.create(diagnoseJson);
        // A null parse result stops the add here, before any CSharpDiagnose is built.
        if (json == null) {
            D.D("Fail add android diagnose while diagnose json object null.");
            return false;
        }
        CSharpDiagnose diagnose = new CSharpDiagnose();
        diagnose.updateDiagnoseJson(json);

        String nativeIdentifyId = diagnose.getNativeIdentifyId();
        // A diagnose without a non-empty nativeIdentifyId is rejected, because that id is the only
        // key findCsharpDiagnose and removeDiagnose(String) use to reach it later.
        if (nativeIdentifyId == null || nativeIdentifyId.length() <= 0) {
            D.D("Fail add android diagnose while nativeIdentifyId invalid.");
            return false;
        }
        IDiagnose existDiagnose = findCsharpDiagnose(nativeIdentifyId);
        if (existDiagnose != null) {
            D.D("Fail add android diagnose while already exist same nativeIdentifyId's diagnose.");
            return false;
        }

        // The callback is attached only after every check passes, so a rejected diagnose is
        // dropped with no callback set.
        diagnose.mOnExecuteCSharpDiagnose = onExecuteCSharpDiagnose;
        return addDiagnose(diagnose);
    }

    /**
     * c#端删除. 根据原生自定义的identifyId删除.
     */
    public static boolean removeDiagnose(String identifyId) {
        IDiagnose diagnose = findCsharpDiagnose(identifyId);
        // For a non-empty id with no match, false is returned without calling the manager; a null
        // or empty id skips the lookup and passes null on to removeDiagnose(IDiagnose).
        if (identifyId != null && identifyId.length() > 0 && diagnose == null) {
            D.D("Fail remove android diagnose while not exist nativeIdentifyId's diagnose." + identifyId);
            return false;
        }
        return removeDiagnose(diagnose);
    }

    /**
     * 删除一项指定的网络诊断项
     */
    public static boolean removeDiagnose(IDiagnose diagnose) {
        return DiagnoseManager.getInstance().removeDiagnose(diagnose);
    }

    public static boolean setConfig(Object config) {
        Config change;
        // A null config is passed on as null, a Config is used as is, and any other object is
        // turned into a JsonObject and put into a fresh Config.
        if (config == null) {
            change = null;
        } else if (config instanceof Config) {
            change = (Config) config;
        } else {
            change = new Config();
            JsonObject json = JsonObject.create(config);
            change.put(json);
        }
        return DiagnoseManager.getInstance().setConfig(change);
    }

    public static Config getConfig() {
        return DiagnoseManager.getInstance().getConfig();
    }

    public static IDiagnose findDiagnose(Matcher matcher) {
        return DiagnoseManager.getInstance().findDiagnose(matcher);
    }

    private static IDiagnose findCsharpDiagnose(String identifyId) {
        // A null or empty id returns null without scanning, so nothing can match it.
        if (identifyId == null || identifyId.length() <= 0) {
            return null;
        }
        return findDiagnose(diagnose -> {
            String nativeIdentifyId = null;
            // Only CSharpDiagnose entries carry the id; entries of any other type leave
            // nativeIdentifyId null and never match.
            if (diagnose != null && diagnose instanceof CSharpDiagnose) {
                nativeIdentifyId = ((CSharpDiagnose) diagnose).getNativeIdentifyId();
            }
            if (nativeIdentifyId != null && nativeIdentifyId.equals(identifyId)) {
                return true;
            }
            return false;
        });
    }

    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent returns after the log line without starting anything.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
