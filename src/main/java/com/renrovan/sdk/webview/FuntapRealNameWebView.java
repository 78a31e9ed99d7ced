/*
 * Shows a URL full-screen in a WebView hosted by a dialog, and reports through
 * OnRealNameCloseListener when that dialog goes away. show builds the WebView, a FrameLayout root
 * and the dialog on the main thread, and reposts itself there when called from another thread; the
 * instance fields then hold that one session. Every way out ends in the dialog's dismiss listener:
 * the close button, the back key when closable, the page calling the JsHandler bridge, or dismiss.
 * That listener runs notifyClose, which destroys the WebView, clears the fields and fires the
 * listener. A failed main-frame load covers the page with an error overlay whose retry button
 * removes it and reloads.
 */
package com.renrovan.sdk.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrovan.sdk.debug.Debug;

public class FuntapRealNameWebView {
    public interface OnRealNameCloseListener {
        void onClose();
    }

    /**
     * Name under which the JsHandler object is exposed to page scripts as a global object.
     */
    private static final String BRIDGE_NAME = "JsHandler";

    private Dialog mDialog;
    private WebView mWebView;
    private FrameLayout mRoot;
    private View mErrorView;
    private OnRealNameCloseListener mListener;
    /**
     * Set once notifyClose has run for the current session; each show resets it so a new session
     * can report its own close.
     */
    private boolean mClosed;

    /**
     * When the activity or URL is unusable, the listener is called at once and false is returned,
     * so callers get a close callback even though no dialog appears. Off the main thread the
     * return value only says whether the repost was queued, and the checks run again when the
     * posted call executes.
     */
    public boolean show(final Activity activity, final String url, final boolean closable,
                        final OnRealNameCloseListener listener) {
        if (activity == null || url == null || url.length() <= 0) {
            Debug.D("Fail show funtap realname webview while activity or url invalid.");
            if (listener != null) {
                listener.onClose();
            }
            return false;
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            return new Handler(Looper.getMainLooper()).post(
                    () -> show(activity, url, closable, listener));
        }

        mListener = listener;
        mClosed = false;

        final WebView webView = new WebView(activity);
        mWebView = webView;
        final WebSettings settings = webView.getSettings();
        if (settings != null) {
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        }
        // The bridge is registered before the first load, so scripts on the first page can already
        // reach it.
        webView.addJavascriptInterface(new JsHandler(), BRIDGE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String finishUrl) {
                super.onPageFinished(view, finishUrl);
                Debug.D("Funtap realname webview page finished. url=" + finishUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only failures of the top-level document show the overlay; failed images, scripts
                // or frames are just logged and the page stays visible. A null request counts as
                // not main frame.
                final boolean mainFrameError = request != null && request.isForMainFrame();
                Debug.D("Funtap realname webview onReceivedError."
                        + " mainFrame=" + mainFrameError
                        + " code=" + (error != null ? error.getErrorCode() : "?")
                        + " desc=" + (error != null ? error.getDescription() : "?")
                        + " url=" + (request != null ? request.getUrl() : "?"));
                if (mainFrameError) {
                    showErrorOverlay(activity);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                            WebResourceResponse errorResponse) {
                // HTTP error statuses are only logged and never show the overlay, so an error page
                // from the server stays visible as served.
                super.onReceivedHttpError(view, request, errorResponse);
                Debug.D("Funtap realname webview onReceivedHttpError."
                        + " status=" + (errorResponse != null ? errorResponse.getStatusCode() : "?")
                        + " url=" + (request != null ? request.getUrl() : "?"));
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                Debug.D("Funtap realname webview onReceivedSslError. error=" + error);
                // Logs the error and then defers to the base WebViewClient, which cancels the
                // request.
                super.onReceivedSslError(view, handler, error);
            }
        });

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar);
        mDialog = dialog;
        final FrameLayout root = new FrameLayout(activity);
        mRoot = root;
        // The WebView is added first so that the close button and any later error overlay, added
        // after it, draw above it.
        root.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (closable) {
            root.addView(buildCloseButton(activity));
        }
        dialog.setContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(android.R.color.white);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // On R and later, content is laid out into the cutout on every edge. P and Q use the
            // short-edges mode, and older versions keep the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                window.setAttributes(attributes);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attributes);
            }
        }
        // The back key dismisses the dialog only when closable; otherwise only the page bridge or
        // a dismiss call can close it.
        dialog.setCancelable(closable);
        // Every dismissal path, including the back key, runs through this listener, so cleanup and
        // notification happen in one place.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                notifyClose();
            }
        });
        Debug.D("Show funtap realname webview. url=" + url);
        webView.loadUrl(url);
        dialog.show();
        return true;
    }

    /**
     * Only starts the dismissal; cleanup happens in the dismiss listener. After that mDialog is
     * null, so later calls do nothing.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private void showErrorOverlay(Activity activity) {
        // Returns early once the session has closed, because mRoot is then cleared, or when an
        // overlay is already showing, so repeated main-frame errors add at most one overlay.
        if (mRoot == null || mErrorView != null) {
            return;
        }
        // Converts dp to pixels: at density 2.0, the 24dp padding becomes 48 px and the 16dp retry
        // margin becomes 32 px.
        final float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout overlay = new LinearLayout(activity);
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setGravity(Gravity.CENTER);
        overlay.setBackgroundColor(Color.WHITE);
        // Clickable so that touches on the overlay are consumed instead of reaching the WebView
        // beneath it.
        overlay.setClickable(true);

        TextView text = new TextView(activity);
        text.setText("Không tải được trang, vui lòng kiểm tra kết nối mạng và thử lại.");
        text.setTextColor(0xFF333333);
        text.setGravity(Gravity.CENTER);
        final int padding = (int) (24 * density);
        text.setPadding(padding, 0, padding, 0);
        overlay.addView(text);

        Button retry = new Button(activity);
        retry.setText("Thử lại");
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is removed before the reload. If the main frame fails again,
                // onReceivedError adds a fresh overlay because mErrorView is now null.
                hideErrorOverlay();
                if (mWebView != null) {
                    mWebView.reload();
                }
            }
        });
        LinearLayout.LayoutParams retryParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        retryParams.topMargin = (int) (16 * density);
        overlay.addView(retry, retryParams);

        mErrorView = overlay;
        mRoot.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The field is cleared before the view is removed, so a later error can add a new overlay even
     * when mRoot is already gone.
     */
    private void hideErrorOverlay() {
        final View errorView = mErrorView;
        mErrorView = null;
        if (errorView != null && mRoot != null) {
            mRoot.removeView(errorView);
        }
    }

    private Button buildCloseButton(Activity activity) {
        final float density = activity.getResources().getDisplayMetrics().density;
        // The button is a 44dp square; for example, it is 132 px at density 3.0.
        final int size = (int) (44 * density);
        Button close = new Button(activity);
        close.setText("✕");
        close.setTextColor(0xFF333333);
        // Fully transparent background, so only the glyph shows over the page.
        close.setBackgroundColor(0x00000000);
        close.setPadding(0, 0, 0, 0);

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.TOP | Gravity.START;
        params.leftMargin = (int) (8 * density);
        // Keeps the button below the status bar: a 72 px status bar at density 3.0 gives a top
        // margin of 72 + 12 = 84 px.
        params.topMargin = getStatusBarHeight(activity) + (int) (4 * density);
        close.setLayoutParams(params);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return close;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when
     * the dimension is absent, so the result stays 0 and the margin is only the 4dp offset.
     */
    private int getStatusBarHeight(Activity activity) {
        int result = 0;
        final int resourceId = activity.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Runs from the dismiss listener; mClosed stops a second dismissal from destroying the WebView
     * or notifying the listener again.
     */
    private void notifyClose() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        mDialog = null;
        // The dropped WebView is destroyed, so its renderer and bridge do not outlive the dialog.
        if (mWebView != null) {
            mWebView.destroy();
        }
        mWebView = null;
        mRoot = null;
        mErrorView = null;
        // The listener is read and cleared before it is called, so a listener that calls show
        // again keeps its newly installed listener.
        final OnRealNameCloseListener listener = mListener;
        mListener = null;
        if (listener != null) {
            listener.onClose();
        }
    }

    private final class JsHandler {
        @JavascriptInterface
        public void mobAppSDKexecute(final String command, final String params) {
            Debug.D("Funtap realname webview JsHandler.mobAppSDKexecute."
                    + " command=" + command + " params=" + params);
            // Dialog methods must run on the UI thread; JavascriptInterface calls are not.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }
}
