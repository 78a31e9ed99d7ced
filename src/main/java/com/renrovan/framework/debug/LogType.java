/*
 * Lists the four severity levels passed with each LogUtil message.
 */
package com.renrovan.framework.debug;

public enum LogType {
    DEBUG, INFO, WARN, ERROR
}
