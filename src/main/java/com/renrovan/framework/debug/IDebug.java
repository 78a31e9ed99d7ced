/*
 * Declares the sink that LogUtil forwards each type, tag and message to.
 */
package com.renrovan.framework.debug;

public interface IDebug {
    void d(LogType type, String tag, String msg);
}
