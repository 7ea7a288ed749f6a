/*
 * Base screen that shows a news article in a web view. Subclasses set their layout, call
 * setupViews, then pass a URL to updateDisplay. Below Android M, loadUrl first sends a HEAD
 * request on a background Task and loads the page only on a 200 response; otherwise it hides the
 * web view and shows a warning whose tap retries. On M and later the URL is loaded directly, and
 * handleWebViewResult later switches between the page and the same warning. finish cancels an
 * unfinished check and destroys the web view before closing.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.quanefen.sight.R;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.RoundedCornersLinearLayout;
import com.quanefen.sight.common.ui.app.SightWebView;
import com.quanefen.sight.common.webview.NewArrivalNewsArticleJSInterface;
import com.quanefen.sight.db.Task;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class NewArrivalNewsActivity extends BaseActivity {

    protected Button endBtn;
    private SightWebView webView;
    private ViewSwitcher actionView;
    private Task<Void, Void, Integer> task;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set here; subclasses call setContentView and setupViews after this returns.
        if (isFinishing()) {
            return;
        }
    }

    protected void setupViews() {
        setActionBar();
        setFooter();
        this.webView = findViewById(R.id.web_view);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.enableJavaScriptInterface(new NewArrivalNewsArticleJSInterface(this));
        // Appends a fixed tag to the default user agent, with no separating space.
        this.webView.getSettings().setUserAgentString(this.webView.getSettings().getUserAgentString() + "XIV-Companion Notification for Android");
    }

    protected void setActionBar() {
        // Inflated with no parent, then installed into the action bar through setAction.
        this.actionView = (ViewSwitcher) this.getLayoutInflater().inflate(R.layout.action_new_arrival_news, null);
        setActionBarTitle(R.string.h040_title);
        RoundedCornersLinearLayout viewLodestoneLink = this.actionView.findViewById(R.id.view_lodestone_link);
        viewLodestoneLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLodestoneLink();
            }
        });
        setAction(this.actionView);
        this.displayCloseButton(true);
    }

    protected void setFooter() {
        this.endBtn = findViewById(R.id.btn_end);
        this.endBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseBtnClick();
            }
        });
    }

    protected void updateDisplay(String url) {
        // Kept in a field so that the retry on the warning reloads the same page.
        this.url = url;
        loadUrl();
        // The loading view is hidden as soon as loading starts, not when the page finishes.
        hideLoadingView();
    }

    private void loadUrl() {
        // The status pre-check runs only on API levels below 23 (M).
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            checkResponseStatus(this.url);
        } else {
            this.webView.loadUrl(this.url);
        }
    }

    public void handleWebViewResult(boolean networkError) {
        hideLoadingView();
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
                    // setFollowRedirects is static, so it applies to every HttpURLConnection in
                    // the process. A redirect chain that ends in 200 counts as success.
                    HttpsURLConnection.setFollowRedirects(true);
                    HttpsURLConnection con =
                            (HttpsURLConnection) new URL(url).openConnection();
                    con.setRequestProperty("User-Agent", "XIV-Companion Notification for Android");
                    con.setRequestMethod("HEAD");
                    // HEAD asks only for the status, not the page body.
                    return (con.getResponseCode());
                } catch (Exception e) {
                    // Any failure (malformed URL, no network, I/O error) becomes null, which
                    // onPostExecute treats like a bad status.
                    return (null);
                }
            }

            @Override
            public void onPostExecute(Integer result) {
                // Only exactly 200 loads the page; a 204 or 304, for example, shows the warning.
                if (result != null && result == 200) {
                    webView.loadUrl(url);
                } else {
                    webView.setVisibility(android.view.View.GONE);
                    hideLoadingView();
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

    protected void openLodestoneLink() {
        String url = UrlProvider.getInstance().getLodestoneNewsLink(this);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    @Override
    protected void onCloseBtnClick() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_to_bottom);
    }

    @Override
    public void finish() {
        // webView stays null when setupViews never ran, as in the list subclass with no stored
        // news, so teardown is skipped.
        if (this.webView != null) {
            RelativeLayout v = findViewById(R.id.view_content);
            // Cancels a status check that is still running before the web view it would load into
            // is destroyed.
            if (task != null && !task.getStatus().equals(AsyncTask.Status.FINISHED)) {
                task.cancel(true);
            }
            // The web view is detached from its parent before destroy so it no longer sits in the
            // layout.
            v.removeView(this.webView);
            this.webView.removeAllViews();
            this.webView.destroy();
        }
        // The result is always RESULT_CANCELED with an empty intent.
        setResult(RESULT_CANCELED, new Intent());
        super.finish();
    }
}
