/*
 * Reads a JSON string from the WEB_ARGS intent extra, parses it into WebLoadArgs and shows its URL
 * in a full-screen WebView. It finishes at once when the extra is absent, fails to parse or yields
 * no URL. Links in the page stay in this WebView for http and https and go to an ACTION_VIEW
 * intent for other schemes.
 */
package com.renrovan.sdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrovan.sdk.debug.Debug;

import java.util.HashMap;

import org.json.JSONException;

public class WebViewActivity extends Activity {
    /**
     * Intent extra key; its value must be a JSON string that WebLoadArgs can parse.
     */
    public final static String WEB_ARGS = "webArgs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final String webArgs = intent != null ? intent.getStringExtra(WEB_ARGS) : null;
        WebLoadArgs argJson = null;
        // A JSONException leaves argJson null, which the URL check below turns into finish.
        if (webArgs != null) {
            try {
                argJson = new WebLoadArgs(webArgs);
            } catch (JSONException e) {
                Debug.D("Exception parse web view args in activity." +
                        "e=" + e);
                e.printStackTrace();
            }
        }
        String loadUrl = argJson != null ? argJson.getLoadUrl() : null;
        if (loadUrl == null || loadUrl.length() <= 0) {
            Debug.D("To end finish web view activity while load url invalid.");
            finish();
            return;
        }

        final WebView webView = new WebView(this);
        final WebSettings settings = webView.getSettings();
        if (settings != null) {
            settings.setJavaScriptEnabled(true);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (!TextUtils.isEmpty(url)) {
                        final Uri uri = Uri.parse(url);
                        String uriScheme = uri.getScheme();
                        if (!uriScheme.equals("http") && !uriScheme.equals("https")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            WebViewActivity.this.startActivity(intent);
                        } else {
                            // Loads with an empty header map, so intercepted navigations carry no
                            // extra headers.
                            view.loadUrl(url, new HashMap<String, String>());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        webView.loadUrl(loadUrl);
        setContentView(webView);
    }

    /**
     * Holds the WebViewClient passed to the constructor in a final field.
     */
    public static class WebViewListener {
        public final WebViewClient mWebViewClient;

        public WebViewListener(WebViewClient webViewClient) {
            mWebViewClient = webViewClient;
        }
    }
}
