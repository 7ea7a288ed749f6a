/*
 * Provides a WebView that keeps navigation within URLs matching a whitelist pattern and sends all
 * other URLs to external apps. It also drives the login screen: visibility changes and error
 * recovery depend on configured OAuth URLs and on whether the current activity is LoginActivity.
 * The isError flag is reset when a page starts and set by the error callbacks. When a page
 * finishes, that flag is passed to certain JS interfaces. For the JavaScript bridge to work,
 * enableJavaScriptInterface must be called before pages load.
 */
package com.quanefen.sight.common.ui.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.util.ConfigUtil;
import com.quanefen.sight.common.webview.EDBItemDetailsJsInterface;
import com.quanefen.sight.common.webview.JSInterface;
import com.quanefen.sight.common.webview.LodestoneNewsJsInterface;
import com.quanefen.sight.common.webview.NewArrivalNewsArticleJSInterface;
import com.quanefen.sight.view.LoginActivity;

public class SightWebView extends WebView {

    /**
     * Cleared in onPageStarted and set by the error callbacks, so it describes the page that has
     * just finished loading.
     */
    private boolean isError = false;
    Context context;
    /**
     * Page scripts call the bridge under this name; the injected "window.jsInterface.evaluate"
     * call in onPageFinished relies on this name.
     */
    private static final String JS_INTERFACE_NAME = "jsInterface";
    private JSInterface jsInterface;
    private String whiteListPattern;


    public SightWebView(Context context) {
        super(context);
        this.context = context;
        setup();
    }

    public SightWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setup();
    }

    public SightWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setup();
    }

    /**
     * Registers the bridge and also enables the onPageFinished handling, which does nothing while
     * jsInterface is null.
     */
    public void enableJavaScriptInterface(JSInterface jsInterface) {
        this.jsInterface = jsInterface;
        addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
    }


    private void setup() {
        String previousUA = getSettings().getUserAgentString();
        // Appends an app marker to the default user agent so that servers can tell requests from
        // this view apart.
        getSettings().setUserAgentString(previousUA+" XIV-Companion for Android");
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);

        // Set transparent background
        setBackgroundColor(Color.TRANSPARENT);

        // Set the client to handle URL loading
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The method always returns true, so the WebView never navigates on its own.
                // Whitelisted URLs are reloaded here, and all other URLs go to a matching external
                // activity.
                if (UrlProvider.getInstance().isWhiteList(url, whiteListPattern))
                {
                    view.loadUrl(url);
                }
                else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                        view.getContext().startActivity(intent);
                    } else {
                        handleFailedActivity(view.getContext(), url);
                    }
                }
                return true;
            }

            // Runs only when no app can open the URL. For URLs containing "sqextoken" it opens a
            // specific app's store page through the market: scheme, falling back to the https
            // store page if nothing handles market links. Other URLs are dropped.
            private void handleFailedActivity(Context context, String url) {
                if (url.contains("sqextoken")) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.square_enix_software_token")));
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.square_enix_software_token")));
                    }
                }
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                isError = false;
                // Loading the OAuth auth URL hides the web view on the login screen while the flow
                // redirects.
                if (url.contains(ConfigUtil.getProperty("oauth.auth.url")))
                {
                    Activity activity = SightApplication.getInstance().getCurrentActivity();
                    if (activity instanceof LoginActivity) {
                        LoginActivity loginActivity = (LoginActivity) activity;
                        loginActivity.setWebViewVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                if (jsInterface != null) {
                    // Once the OAuth login page finishes, the login screen shows the web view
                    // again so the user can enter credentials.
                    if (url.contains(ConfigUtil.getProperty("oauth.login.url"))) {
                        Activity activity = SightApplication.getInstance().getCurrentActivity();
                        if (activity instanceof LoginActivity) {
                            LoginActivity loginActivity = (LoginActivity) activity;
                            loginActivity.setWebViewVisibility(View.VISIBLE);
                        }
                    }
                    else if (url.contains(ConfigUtil.getProperty("api.auth.url")))
                    {
                        // Pass the page body text to the JS interface
                        view.loadUrl("javascript:window.jsInterface.evaluate(document.body.innerText);");
                    }
                    else {
                        // Each of these three bridge types receives "true" or "false" from
                        // isError. Bridges of other types get no call for ordinary pages.
                        if (jsInterface instanceof EDBItemDetailsJsInterface) {
                            jsInterface.evaluate(String.valueOf(isError));
                        }
                        else if (jsInterface instanceof LodestoneNewsJsInterface) {
                            jsInterface.evaluate(String.valueOf(isError));
                        }
                        else if (jsInterface instanceof NewArrivalNewsArticleJSInterface){
                            jsInterface.evaluate(String.valueOf(isError));
                        }

                    }
                }


            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This older callback reports load failures; every failure marks the page as
                // failed, and on the login screen it triggers login recovery.
                isError = true;
                if (SightApplication.getInstance().getCurrentActivity() instanceof LoginActivity)
                {
                    handleLogin(view, failingUrl);
                }

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Handle HTTP errors (like 404)
                if (request.isForMainFrame()) {
                    // Only main-frame HTTP errors mark the page as failed, but login recovery runs
                    // for any failing request while LoginActivity is current.
                    isError = true;
                }
                if (SightApplication.getInstance().getCurrentActivity() instanceof LoginActivity)
                {
                    handleLogin(view, request.getUrl().toString());
                }
            }
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    // Every SSL error cancels the load, and that counts as no valid response.
                    handler.cancel();
            }
        });

    }

    /**
     * Callers reach this only when the current activity is a LoginActivity, and the cast below
     * depends on that. For failures on the auth or login URL it blanks the view, then asks the
     * activity to handle the error if an offline-retry error definition exists.
     */
    private void handleLogin(WebView view, String failingUrl) {
        if (failingUrl.contains(ConfigUtil.getProperty("oauth.auth.url")) || failingUrl.contains(ConfigUtil.getProperty("oauth.login.url"))) {
            view.loadData("", "", null);
            if (DataStorage.getInstance().getAppDefineError("APP_ERROR_OFFLINE_RETRY") != null) {
               ((LoginActivity)SightApplication.getInstance().getCurrentActivity()).handleWebViewError();
            }
        }
    }

    /**
     * The pattern is passed to UrlProvider.isWhiteList on each navigation, so it should be set
     * before the first URL is loaded.
     */
    public void setWhiteListPattern(String whiteListPattern) {
        this.whiteListPattern = whiteListPattern;
    }


}
