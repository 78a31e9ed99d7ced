/*
 * Base class for the plugins PluginManager keeps: the manager sets the name, then calls load(),
 * which logs and runs the onLoad hook, and later unload(), which logs and runs onDispose.
 * Subclasses override only the two empty hooks.
 */
package com.renrovan.framework.plugin;

import com.renrovan.framework.debug.LogType;
import com.renrovan.framework.debug.LogUtil;

import static com.renrovan.framework.utils.ConstantUtils.LOG_TAG;

public class PluginBase {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void load() {
        LogUtil.d(LogType.INFO, LOG_TAG,"Load plugin: " + name);
        onLoad();
    }

    /**
     * Empty by default; a plugin whose override throws is not registered by PluginManager.
     */
    protected void onLoad() {}

    public void  unload() {
        LogUtil.d(LogType.INFO, LOG_TAG,"Unload plugin: " + name);
        onDispose();
    }

    protected void onDispose() {}

}
