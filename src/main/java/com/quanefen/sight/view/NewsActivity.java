/*
 * Shows the Lodestone news page in a web view limited by the "news" whitelist pattern, with a
 * button that opens the news link through an ACTION_VIEW intent. Below Android M, a background
 * HEAD request must return 200 before the page loads; otherwise the web view is hidden and a
 * warning offers a retry. On M and later the page loads directly. handleWebViewResult switches
 * between the page and the warning, and on success it records the current time as the moment news
 * was viewed. finish cancels an unfinished check and destroys the web view.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.quanefen.sight.R;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.SightWebView;
import com.quanefen.sight.common.webview.LodestoneNewsJsInterface;
import com.quanefen.sight.db.Task;
import com.quanefen.sight.db.methods.UpdateMethods;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class NewsActivity extends BaseActivity {

    private SightWebView webView;
    private Task<Void, Void, Integer> task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class has already finished this activity, nothing is inflated, so webView
        // stays null for finish.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_news);
        setupViews();
        displayCloseButton(true);
    }

    private void setupViews() {
        this.webView = findViewById(R.id.web_view);
        this.webView.setWhiteListPattern("news");

        this.webView.getSettings().setJavaScriptEnabled(true);
        webView.enableJavaScriptInterface(new LodestoneNewsJsInterface(this));
        // The external link is resolved once during setup, and each click reuses it.
        final String lodestoneNewsLink = UrlProvider.getInstance().getLodestoneNewsLink(this);
        RelativeLayout lodestoneTextButton = findViewById(R.id.btn_lodestone);
        lodestoneTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(lodestoneNewsLink));
                startActivity(intent);
            }
        });
        // Loading starts inside setup, so setContentView must come before setupViews.
        loadUrl();
    }

    private void loadUrl() {
        // The URL is looked up again on every call, including each retry from the warning.
        String url = UrlProvider.getInstance().getLodestoneNewsWebView(this);
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            checkResponseStatus(url);
        } else {
            this.webView.loadUrl(url);
        }
    }

    public void handleWebViewResult(boolean networkError) {
        // This screen hides the progress bar, where the article screens hide a loading view.
        hideProgressBar();
        if (networkError) {
            this.webView.setVisibility(android.view.View.GONE);
            showWarning("Webview_HttpError_LDST", new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    loadUrl();
                }
            });
        } else {
            this.webView.setVisibility(View.VISIBLE);
            // Records the view time in epoch milliseconds, but only when the page loaded without a
            // network error.
            UpdateMethods.viewLodestoneNews(System.currentTimeMillis());
            hideWarning();
        }
    }

    private void checkResponseStatus(final String url) {
        task = new Task<>(new Task.Steps<Void, Void, Integer>() {
            @Override
            public void onPreExecute() {
                // nop
            }

            @Override
            public Integer doInBackground(Void... params) {
                try {
                    HttpsURLConnection.setFollowRedirects(true);
                    HttpsURLConnection con =
                            (HttpsURLConnection) new URL(url).openConnection();
                    // This user agent differs from the one the article screens send.
                    con.setRequestProperty("User-Agent", "XIV-Companion for Android");
                    con.setRequestMethod("HEAD");
                    return (con.getResponseCode());
                } catch (Exception e) {
                    return (null);
                }
            }

            @Override
            public void onPostExecute(Integer result) {
                // Only exactly 200 loads the page; null from a failed request or any other code
                // shows the retry warning.
                if (result != null && result == 200) {
                    webView.loadUrl(url);
                } else {
                    webView.setVisibility(android.view.View.GONE);
                    hideProgressBar();
                    showWarning("Webview_HttpError_LDST", new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            loadUrl();
                        }
                    });
                }
            }
        });
        task.execute();
    }

    @Override
    protected void onCloseBtnClick() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_to_bottom);
    }

    @Override
    public void finish() {
        if (this.webView != null) {
            RelativeLayout v = findViewById(R.id.view_content);
            // Cancels a status check that is still running before the web view it would load into
            // is destroyed.
            if (task != null && !task.getStatus().equals(AsyncTask.Status.FINISHED)) {
                task.cancel(true);
            }
            // The web view is detached from its parent, then cleared and destroyed.
            v.removeView(this.webView);
            this.webView.removeAllViews();
            this.webView.destroy();
        }
        super.finish();
    }
}
