/*
 * Shows an item's details page in an embedded web view, choosing the HQ or NQ page from the HQ
 * extra, and offers a button that opens the matching link in an external browser. Below Android M
 * the page URL is first probed with a background HEAD request and only loaded if it answers 200;
 * on M and later it is loaded directly. handleWebViewResult and the probe's failure branch both
 * hide the web view and show the same warning, whose action retries loadUrl. finish cancels a
 * running probe and tears down the web view before closing.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quanefen.sight.R;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.SightWebView;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.webview.EDBItemDetailsJsInterface;
import com.quanefen.sight.db.Task;
import com.quanefen.sight.view.util.ImageUtil;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ItemDetailsActivity extends BaseActivity {

    private SightWebView webView;
    /**
     * Background probe, created only below Android M; kept in a field so finish can cancel it.
     */
    private Task<Void, Void, Integer> task;

    private Integer hq;
    private String itemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base onCreate has already finished the activity, the views and the page load are
        // skipped.
        if (isFinishing()) return;
        getSupportActionBar().hide();

        itemId = getIntent().getStringExtra("ITEM_ID");
        // A missing extra gives 0, which selects the normal-quality pages; only exactly 1 selects
        // HQ.
        hq = getIntent().getIntExtra("HQ", 0);

        setContentView(R.layout.activity_item_details);
        setupViews();
        loadUrl();
    }

    private void setupViews() {
        LinearLayout edb = (LinearLayout) findViewById(R.id.view_edb);
        ImageUtil.setBackgroundTint(this, edb, ResourceUtil.getAttribute(this, "SectionBgBaseColor"));
        edb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBrowser();
            }
        });
        QUANEFENAppIcon close = (QUANEFENAppIcon) findViewById(R.id.icon_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.hold, R.anim.slide_to_bottom);
            }
        });
        webView = (SightWebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript must be on both for the page itself and for the bridge object, which receives
        // this activity.
        webView.enableJavaScriptInterface(new EDBItemDetailsJsInterface(this));
    }

    private void loadUrl() {
        String url;
        if (hq == 1) {
            url = UrlProvider.getInstance().getItemHqWebView(this, itemId);
        } else {
            url = UrlProvider.getInstance().getItemNqWebView(this, itemId);
        }
        // Below M the status is checked first by the background probe; from M on the URL goes to
        // the web view at once.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            checkResponseStatus(url);
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Both outcomes hide the progress bar; on error the warning's action calls loadUrl again,
     * which re-reads the HQ flag and repeats the same path.
     */
    public void handleWebViewResult(boolean isError) {
        hideProgressBar();
        if (isError) {
            webView.setVisibility(View.GONE);
            showWarning("Webview_HttpError_LDST", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadUrl();
                }
            });
        } else {
            webView.setVisibility(View.VISIBLE);
            hideWarning();
        }
    }

    private void openBrowser() {
        String url;
        if (hq == 1) {
            url = UrlProvider.getInstance().getItemHqLink(this, itemId);
        } else {
            url = UrlProvider.getInstance().getItemNqLink(this, itemId);
        }
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    private void checkResponseStatus(final String url) {
        task = new Task<>(new Task.Steps<Void, Void, Integer>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Integer doInBackground(Void... params) {
                try {
                    // This is a static setting and affects every HttpURLConnection in the process;
                    // with it on, the code read below is that of the final redirect target.
                    HttpsURLConnection.setFollowRedirects(true);
                    HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
                    conn.setRequestProperty("User-Agent", "XIV-Companion for Android");
                    // HEAD asks only for the status and headers, so the page body is not fetched
                    // before the web view loads it.
                    conn.setRequestMethod("HEAD");
                    return conn.getResponseCode();
                } catch (Exception e) {
                }
                // Any failure, such as no network or a malformed URL, yields null, which
                // onPostExecute treats like a bad status.
                return null;
            }

            @Override
            public void onPostExecute(Integer statusCode) {
                // Only exactly 200 counts as success; 404, 500, or null all fall to the warning
                // branch.
                if (statusCode != null && statusCode == 200) {
                    webView.loadUrl(url);
                } else {
                    webView.setVisibility(View.GONE);
                    hideProgressBar();
                    showWarning("Webview_HttpError_LDST", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadUrl();
                        }
                    });
                }
            }
        });
        task.execute();
    }

    @Override
    public void finish() {
        if(webView != null) {
            RelativeLayout parent = (RelativeLayout) findViewById(R.id.view_content);
            // A probe still running is cancelled before the web view it would load into is
            // destroyed.
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
            // The web view is detached from its parent before its children are cleared and it is
            // destroyed.
            parent.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        super.finish();
    }
}
