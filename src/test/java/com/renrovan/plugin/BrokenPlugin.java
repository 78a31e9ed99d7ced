package com.renrovan.plugin;

import com.renrovan.framework.plugin.IPluginStatistics;
import com.renrovan.framework.plugin.PluginBase;
import com.renrovan.framework.plugin.PurchaseInfo;

/** A plugin named by a test asset that fails on every statistics call, after noting it. */
public class BrokenPlugin extends PluginBase implements IPluginStatistics {
    @Override
    public void logRegister(String channel, String uid) {
        RecordingPlugin.CALLS.add("broken:register");
        throw new IllegalStateException("broken");
    }

    @Override
    public void logPurchase(PurchaseInfo purchaseInfo) {
        throw new IllegalStateException("broken");
    }
}
