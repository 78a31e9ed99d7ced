/*
 * Callback with one typed argument; PluginManager.invokePlugins passes it each matching plugin.
 */
package com.renrovan.framework.plugin;

/**
 * 委托类
 */

public interface Action<T> {
    void Invoke(T t);
}
