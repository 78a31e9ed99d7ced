/*
 * Central registry for plugins. loadPlugins scans the top level of the app's assets for entries
 * whose names start with the plugin package prefix, treats each name as a class name, instantiates
 * it reflectively and keeps it if it extends PluginBase. Callers then select plugins by interface
 * with getPlugins, or run an Action on each match with invokePlugins, which logs and swallows
 * per-plugin exceptions so one failure does not stop the rest. unloadPlugins calls unload on each
 * plugin and empties the list. All state lives in one lazily created singleton.
 */
package com.renrovan.framework.plugin;

import android.content.Context;

import com.renrovan.framework.debug.LogType;
import com.renrovan.framework.debug.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static com.renrovan.framework.error.ErrorUtils.printExceptionInfo;
import static com.renrovan.framework.utils.ConstantUtils.LOG_TAG;

/**
 * 插件框架核心类
 * 使用方法：
 *      初始化         PluginManager.getInstance().loadPlugins(context);
 *      调用所有插件    PluginManager.getInstance().invokePlugins()
 *      释放插件        PluginManager.getInstance().unloadPlugins()
 */

public class PluginManager {

    /**
     * Created on the first getInstance call, inside a lock on the class object.
     */
    private static PluginManager instance;

    /**
     * Loaded plugins in load order; getPlugins and invokePlugins visit them in this order.
     */
    private List<PluginBase> plugins = new ArrayList<>();
    /**
     * Scratch list reused by invokePlugins to collect matches; invokePlugins also locks on it.
     */
    private List<PluginBase> temp = new ArrayList<>();

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        if (instance == null) {
            synchronized (PluginManager.class) {
                if (instance == null) {
                    instance = new PluginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取所有指定类型的插件集合
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getPlugins(Class<T> Type) {
        // isAssignableFrom keeps a plugin whose class implements or extends Type, so a plugin
        // implementing two interfaces appears in both queries; that check is what makes the
        // unchecked cast hold.
        List<T> plugins = new ArrayList<>();

        for (PluginBase plugin : this.plugins) {
            if (Type.isAssignableFrom(plugin.getClass())) {
                plugins.add((T) plugin);
            }
        }

        // A new list each call, empty when nothing matches.
        return plugins;
    }

    /**
     * 获取所有指定类型的插件集合
     */
    public <T> void getPlugins(Class<T> Type, List<PluginBase> out) {
        // Appends without clearing out first, so pass an empty list to get only this query's
        // matches.
        for (PluginBase plugin : this.plugins) {
            if (Type.isAssignableFrom(plugin.getClass())) {
                out.add(plugin);
            }
        }
    }


    /**
     * 加载Assets根目录下所有以插件包名开头的插件类
     */
    public void loadPlugins(Context context) {
        // A null context loads nothing and returns silently.
        if (context == null) {
            return;
        }

        try {
            // Lists only the root of assets; entries inside subfolders are not considered.
            String[] list = context.getAssets().list("");
            for (String fileName : list) {
                // The asset's file name is used directly as the class name; the file's contents
                // are not read. Nothing checks for plugins already loaded, so call unloadPlugins
                // before loading again.
                if (fileName.startsWith("com.renrovan.plugin")) {
                    LogUtil.d(LogType.INFO, LOG_TAG, "Plugin found: " + fileName);
                    loadPlugin(fileName);
                }
            }
        } catch (IOException e) {
            // This exception can only come from listing the assets, in which case this call loads
            // no plugins; loadPlugin handles its own failures.
            printExceptionInfo(e);
        }
    }

    /**
     * 释放所有插件
     */
    public void unloadPlugins() {
        // An exception from one plugin's unload is logged inside unloadPlugin and the loop goes on
        // to the next.
        for (PluginBase plugin : this.plugins) {
            unloadPlugin(plugin);
        }

        // Clearing after the loop, not during it, avoids a ConcurrentModificationException from
        // the for-each iterator.
        plugins.clear();
    }

    /**
     * 便利所有插件(使用委托进行回调)
     */
    @SuppressWarnings("unchecked")
    public <T> void invokePlugins(Action<T> func, Class<T> Type) {
        // Every call uses the shared temp list as scratch space, so calls are serialized on it.
        synchronized (temp) {
            // Returns temp emptied, so getPlugins below fills it with only this call's matches.
            List<PluginBase> got = getPluginContainer();
            getPlugins(Type, got);
            for (PluginBase plugin : got) {
                try {
                    // The cast holds because getPlugins kept only plugins assignable to Type.
                    func.Invoke((T)plugin);
                } catch (Exception e) {
                    // Logged with the plugin's name and swallowed, so the remaining plugins still
                    // get the callback.
                    LogUtil.d(LogType.ERROR, LOG_TAG, "Failed to invoke plugin: "
                            + plugin.getName() + ", " + e.getMessage());
                }
            }
        }
    }

    //--------------------------------------------------------

    /**
     * 按类名实例化插件并加载
     */
    private void loadPlugin(String name) {
        try {
            // A missing class, or one without an accessible no-argument constructor, ends in the
            // catch below and is only logged.
            Class<?> clazz = Class.forName(name);
            Object obj = clazz.newInstance();
            // Objects not extending PluginBase are logged and discarded.
            if (obj instanceof PluginBase) {
                PluginBase plugin = (PluginBase) obj;
                plugin.setName(name);
                // load runs before the add, so a plugin whose load throws is not registered.
                plugin.load();
                plugins.add(plugin);
            } else {
                LogUtil.d(LogType.ERROR, LOG_TAG, "Invalid plugin type: " + name);
            }
        } catch (Exception e) {
            LogUtil.d(LogType.ERROR, LOG_TAG, "Failed to load plugin: " + name + ", " + e.getMessage());
        }
    }

    /**
     * 释放插件
     */
    private void unloadPlugin(PluginBase plugin) {
        try {
            plugin.unload();
        } catch (Exception e) {
            LogUtil.d(LogType.ERROR, LOG_TAG, "Failed to unload plugin: " + plugin.getName() + ", " + e.getMessage());
        }
    }

    private List<PluginBase> getPluginContainer() {
        List<PluginBase> c = temp;
        if (c == null) {
            c = temp = new ArrayList<>();
            return c;
        }
        // Discards the matches left by the previous invokePlugins call.
        c.clear();
        return c;
    }

}
