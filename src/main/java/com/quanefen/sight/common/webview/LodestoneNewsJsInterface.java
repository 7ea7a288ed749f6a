/*
 * Passes the Lodestone news WebView result, read as a boolean, to NewsActivity.handleWebViewResult
 * when SightApplication reports that activity as current; with any other current activity it does
 * nothing.
 */
package com.quanefen.sight.common.webview;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.view.NewsActivity;

/**
 * ロードストーンニュース用WebViewからのJavaScriptInterface
 */
public class LodestoneNewsJsInterface extends JSInterface {
    public LodestoneNewsJsInterface(Context context) {
        super(context);
    }

    @Override
    @JavascriptInterface
    public void evaluate(String result) {
        // Any exception from the lookup or the handler is swallowed here, so the JavaScript side
        // never sees a failure from this call.
        try {
            Activity activity = SightApplication.getInstance().getCurrentActivity();
            if (activity != null && activity instanceof NewsActivity) {
                ((NewsActivity) activity).handleWebViewResult(Boolean.valueOf(result));
            }
        } catch (Exception e) {
            // ignore null pointer and cast exception
        }
    }
}
