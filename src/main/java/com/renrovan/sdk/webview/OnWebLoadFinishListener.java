package com.renrovan.sdk.webview;

/**
 * Reports a web load: code (2000 loaded, 2001 not overridden or failed, 2005 bad arguments, 2006
 * external launch failed), message and the load arguments as JSON.
 */
public interface OnWebLoadFinishListener {
    void onWebLoadFinish(int code, String msg, String args);
}
