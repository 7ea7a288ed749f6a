/*
 * Shows a web page in a full-screen dialog. Each show call first sends a HEAD request in the
 * background and loads the page into the WebView only on a 200 response; otherwise it shows a
 * warning with a retry. Navigation to URLs that UrlProvider does not accept for the current
 * pattern is handed to an external app. The WebViewClient callbacks share failedToLoadWebView and
 * clearHistory with show, which resets both before every load. cancel destroys the WebView, so it
 * ends the object's use.
 */
package com.quanefen.sight.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.Warning;
import com.quanefen.sight.db.Task;
import com.quanefen.sight.dto.app.SightWarning;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public class CommonWebView {

    private Context context;

    private final WebView webView;
    private final RelativeLayout loadingView;
    private final Warning warning;
    private final Dialog dialog;

    /**
     * The check for the latest show call; a new show or the close button cancels one that is still
     * running.
     */
    private Task<Void, Void, Integer> task;

    /**
     * Null when the one-argument show is used; it is passed as is to UrlProvider.isWhiteList.
     */
    private String whiteListPattern;

    /**
     * Set by the error callbacks during a load and read in onPageFinished, which also fires after
     * a failed load.
     */
    private boolean failedToLoadWebView = false;

    /**
     * Makes the first history update after show wipe earlier entries, so Back cannot return to a
     * page from a previous show call.
     */
    private boolean clearHistory = true;

    public CommonWebView(Context context, String title) {
        this.context = context;

        dialog = new Dialog(context, android.R.style.Theme_Material_NoActionBar);

        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().getAttributes().windowAnimations = R.style.App_Animation_SlideFromBottom;
        }

        dialog.setContentView(R.layout.common_webview);

        TextView textView = (TextView) dialog.findViewById(R.id.txt_title);
        textView.setText(title);

        QUANEFENAppIcon closeButton = (QUANEFENAppIcon) dialog.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                    task.cancel(true);
                }

                dialog.dismiss();
            }
        });

        webView = ((WebView) dialog.findViewById(R.id.web_view));
        webView.getSettings().setJavaScriptEnabled(true);
        String userAgent = webView.getSettings().getUserAgentString();
        // Adds the same app tag that the HEAD request sends as its full User-Agent.
        webView.getSettings().setUserAgentString(userAgent + " XIV-Companion for Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For accepted URLs the default result lets the WebView load them itself. Others
                // open through ACTION_VIEW, and returning true stops the WebView from loading
                // them.
                if (UrlProvider.getInstance().isWhiteList(url, whiteListPattern)) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);

                    return true;
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);

                if (clearHistory) {
                    clearHistory = false;
                    webView.clearHistory();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Shows either the page or the warning, depending on whether an error callback
                // fired during this load.
                webView.setVisibility(failedToLoadWebView ? View.GONE : View.VISIBLE);
                warning.setVisibility(failedToLoadWebView ? View.VISIBLE : View.GONE);

                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                failedToLoadWebView = true;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                // Only a main-frame HTTP error counts, so a failing image or script does not hide
                // an otherwise loaded page.
                if (request.isForMainFrame()) {
                    webView.setVisibility(View.GONE);
                    failedToLoadWebView = true;
                }
            }
        });

        warning = (Warning) dialog.findViewById(R.id.warning);
        loadingView = (RelativeLayout) dialog.findViewById(R.id.view_loading);
    }

    public void show (final String url) {
        show(url, null);
    }

    public void show(final String url, final String whiteListPattern) {
        this.whiteListPattern = whiteListPattern;

        // Resets per-load state and shows only the loading view until the check finishes.
        clearHistory = true;

        failedToLoadWebView = false;
        webView.setVisibility(View.GONE);
        warning.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        final SightWarning sightWarning = DataStorage.getInstance().getWarningByTag("Webview_HttpError_Common");

        // Retry calls show again with the same URL and pattern, which repeats the HEAD check.
        warning.setWarning(sightWarning, null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    show(url, whiteListPattern);
                }
        });

        // Rebound on every show so the external button always opens the URL currently shown.
        QUANEFENAppIcon externalButton = (QUANEFENAppIcon) dialog.findViewById(R.id.btn_external);
        externalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            }
        });

        // Cancels an unfinished check from an earlier show so that only the newest one runs.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }

        task = new Task<>(new Task.Steps<Void, Void, Integer>() {
            @Override
            public Integer doInBackground(Void... params) {
                try {
                    Log.i("CommonWebView", url);

                    // This setting is static on HttpURLConnection and affects every connection in
                    // the process. Because redirects are followed, a URL that redirects to a 200
                    // page passes.
                    HttpsURLConnection.setFollowRedirects(true);

                    URL urlObject = new URL(url);

                    HttpURLConnection huc = (HttpURLConnection) urlObject.openConnection();
                    huc.setRequestProperty("User-Agent", "XIV-Companion for Android");
                    // HEAD fetches only the status line and headers, not the page body.
                    huc.setRequestMethod("HEAD");

                    return huc.getResponseCode();
                } catch (SSLHandshakeException sslhe) {
                    // ハンドシェイク失敗時もページの読み込みは続ける
                    return HttpURLConnection.HTTP_OK;
                } catch (Exception e) {
                    // Any other failure, such as a malformed URL or a network error, yields null,
                    // which leads to the warning.
                    Log.e("CommonWebView", e.getMessage());
                    return null;
                }
            }

            @Override
            public void onPreExecute() {}

            @Override
            public void onPostExecute(Integer responseCode) {
                // Only exactly 200 loads the page. For example, 404 or 500 shows the warning and
                // hides the loading view.
                if (responseCode != null && responseCode == HttpURLConnection.HTTP_OK) {
                    webView.loadUrl(url);
                } else {
                    webView.setVisibility(View.GONE);
                    warning.setVisibility(View.VISIBLE);

                    loadingView.setVisibility(View.GONE);
                }
            }
        });
        task.execute();

        // The dialog appears at once, showing the loading view while the check runs.
        dialog.show();
    }

    public void cancel() {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }

        // After this the WebView is destroyed, so show must not be called on this instance again.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
