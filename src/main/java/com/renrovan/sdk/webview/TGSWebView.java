/*
 * Loads the URL from a WebLoadArgs in a WebView hosted by a dialog, and reports to
 * OnWebLoadFinishListener with a numeric code, a message and the string form of the args. load
 * first checks the args, the activity and the URL, reporting 2005 when any of them fails, then
 * moves to the main thread if needed before building the view and dialog. Navigations inside the
 * page go through shouldOverrideUrlLoading, which records an outcome in a shared Result that
 * onPageFinished then reports. mDialog tracks the dialog shown last, so dismiss can close it.
 */
package com.renrovan.sdk.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrovan.sdk.debug.Debug;
import com.renrovan.sdk.utils.Utils;

import java.util.Map;

public class TGSWebView {
    /**
     * Lets the caller adjust the WebView and the dialog window after the content is set but before
     * the dialog is shown.
     */
    public interface OnWebViewSetting {
        void onWebViewSetting(WebView webView, Window window);
    }

    private Dialog mDialog;

    public boolean load(
            final Activity activity, final WebLoadArgs argJson,
            final Map<String, String> headers, final OnWebViewSetting webViewSetting,
            final OnWebLoadFinishListener webLoadFinishListener) {
        return load(activity, argJson, headers,
                webViewSetting, webLoadFinishListener, true);
    }

    /**
     * trySchedule is true only on the public entry. The reposted call passes false, so it builds
     * the dialog directly instead of checking the thread again. Off the UI thread, the return
     * value only says whether the repost was queued.
     */
    private boolean load(
            final Activity activity, final WebLoadArgs argJson,
            final Map<String, String> headers, final OnWebViewSetting webViewSetting,
            final OnWebLoadFinishListener webLoadFinishListener,
            boolean trySchedule) {

        if (argJson == null) {
            Debug.D("Fail load tgs web view while arg json null.");
            notifyListener(
                    2005,
                    "Arg json null", argJson, webLoadFinishListener);
            return false;
        }
        if (activity == null) {
            Debug.D("Fail load tgs web view while arg activity null.");
            notifyListener(
                    2005,
                    "Arg activity null", argJson, webLoadFinishListener);
            return false;
        }

        final String loadUrl = argJson != null ? argJson.getLoadUrl() : null;
        if (loadUrl == null || loadUrl.length() <= 0) {
            Debug.D("To end finish web view activity while load url invalid.");
            notifyListener(
                    2005,
                    "Load url invalid", argJson, webLoadFinishListener);
            return false;
        }

        if (trySchedule && !Utils.isUiThread()) {
            return new Handler(Looper.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            load(activity, argJson,
                                    headers, webViewSetting,
                                    webLoadFinishListener, false);
                        }
                    });
        }
        final WebView webView = new WebView(activity);
        final Dialog dialog = new Dialog(activity);
        mDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                // Clears the field only while this dialog is still the tracked one, so dismissing
                // an older dialog after a newer load keeps the newer reference.
                if (mDialog != null && mDialog == dialog) {
                    mDialog = null;
                }
            }
        });
        final String title = argJson.getTitle();
        // A null title hides the title bar, which must be requested before setContentView below;
        // an empty title still keeps a bar.
        if (title == null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            dialog.setTitle(title);
        }
        final WebSettings settings = webView.getSettings();
        if (settings != null) {
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        Debug.D("Load web in android web view."
                + "loadUrl=" + loadUrl);

        // Starts as code 2001 with no message. If no navigation is intercepted before the page
        // finishes, the listener receives this, with the null message turned into "".
        final Result result = new Result(
                2001, null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Debug.D("Finish load web in android web view.");
                // Reports each time a page finishes, with whatever outcome the last intercepted
                // navigation recorded.
                notifyListener(
                        result.mCode, result.mMessage, argJson, webLoadFinishListener);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url == null || url.length() <= 0) {
                        result.setResult(2001,
                                "Load url override invalid.");
                        return true;
                    } else {
                        final Uri uri = Uri.parse(url);
                        String uriScheme = uri.getScheme();
                        if (!uriScheme.equals("http") && !uriScheme.equals("https")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                activity.startActivity(intent);
                                result.setResult(2000,
                                        "Load succeed.");
                            } catch (Exception e) {
                                Debug.D("Exception start android system web browser while load exception." +
                                        "e=" + e);
                                result.setResult(2006,
                                        "Load exception.e=" + e);
                            }
                            return true;
                        } else {
                            view.loadUrl(url, headers);
                            result.setResult(2000,
                                    "Load succeed.");
                            return true;
                        }
                    }
                } catch (Exception e) {
                    Debug.D("Exception override android web view url loading." + e);
                    result.setResult(2001,
                            "Url override exception.e=" + e);
                    e.printStackTrace();
                }
                return true;
            }
        });
        // The caller's headers apply to this first load and to each http or https navigation
        // reloaded in the client above.
        webView.loadUrl(loadUrl, headers);
        dialog.setContentView(webView);
        if (webViewSetting != null) {
            webViewSetting.onWebViewSetting(webView, dialog.getWindow());
        }
        dialog.show();
        Debug.D("Show web in android web view.");
        return true;
    }

    /**
     * Closes the dialog shown last, if any; the dismiss listener then clears mDialog. The return
     * value is false in every case.
     */
    public boolean dismiss() {
        final Dialog dialog = mDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        return false;
    }

    private void notifyListener(
            int code, String msg, WebLoadArgs argJson,
            OnWebLoadFinishListener webLoadFinishListener) {
        // A null message and null args are both turned into "", so the listener never receives
        // null strings.
        if (webLoadFinishListener != null) {
            webLoadFinishListener.onWebLoadFinish(
                    code,
                    msg == null ? "" : msg,
                    argJson != null ? argJson.toString() : ""
            );
        }
    }

    /**
     * Mutable holder shared by the WebViewClient callbacks, since locals captured by anonymous
     * classes must be final.
     */
    private static final class Result {
        public Result(int code, String msg) {
            setResult(code, msg);
        }

        public void setResult(int code, String msg) {
            mCode = code;
            mMessage = msg;
        }

        public int mCode;
        public String mMessage;
    }
}
