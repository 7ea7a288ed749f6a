/*
 * Receives the new-arrival news WebView's result string and forwards it, read as a boolean, to
 * handleWebViewResult when SightApplication reports a NewArrivalNewsActivity as current. A private
 * helper builds an Intent for the article or article-list screen, carrying the same boolean under
 * the ERROR key.
 */
package com.quanefen.sight.common.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.view.NewArrivalNewsActivity;
import com.quanefen.sight.view.NewArrivalNewsArticleActivity;
import com.quanefen.sight.view.NewArrivalNewsArticleListActivity;

/**
 * 新着ニュース記事WebViewからのJavaScriptInterface
 */
public class NewArrivalNewsArticleJSInterface extends JSInterface {
    /**
     * クラスを初期化します。
     *
     * @param context
     */
    public NewArrivalNewsArticleJSInterface(Context context) {
        super(context);
    }

    @Override
    @JavascriptInterface
    public void evaluate(String result) {
        try {
            Activity activity = SightApplication.getInstance().getCurrentActivity();
            if (activity != null && activity instanceof NewArrivalNewsActivity) {
                ((NewArrivalNewsActivity) activity).handleWebViewResult(Boolean.valueOf(result));
            }
        } catch (Exception e) {
            // ignore null pointer and cast exception
        }
    }

    /**
     * Intentを生成します
     *
     * @param activity
     * @param result
     * @return
     */
    private Intent createIntent(Activity activity, String result) {
        // Stays null when the activity is neither an article screen nor an article-list screen, so
        // anyone using the result must check for null first.
        Intent intent = null;
        if (activity instanceof NewArrivalNewsArticleActivity) {
            intent = new Intent(context, NewArrivalNewsArticleActivity.class);
            // Boolean.valueOf turns "true" in any letter case into true, and null or any other
            // text into false.
            intent.putExtra("ERROR", Boolean.valueOf(result));
        } else if (activity instanceof NewArrivalNewsArticleListActivity) {
            intent = new Intent(context, NewArrivalNewsArticleListActivity.class);
            intent.putExtra("ERROR", Boolean.valueOf(result));
        }
        return intent;
    }
}
