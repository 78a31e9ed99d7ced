/*
 * Adapts the framework's IDebug interface onto Debug, mapping each LogType to the matching level
 * method so the enable switch, default tag and listener all apply.
 */
package com.renrovan.sdk.debug;

import com.renrovan.framework.debug.IDebug;
import com.renrovan.framework.debug.LogType;

public class DebugImp implements IDebug {
    @Override
    public void d(LogType type, String tag, String message) {
        // A LogType not listed is ignored; a null type makes the switch throw
        // NullPointerException.
        switch (type) {
            case DEBUG:
                Debug.D(tag, message);
                break;
            case INFO:
                Debug.I(tag, message);
                break;
            case WARN:
                Debug.W(tag, message);
                break;
            case ERROR:
                Debug.E(tag, message);
                break;
        }
    }
}
