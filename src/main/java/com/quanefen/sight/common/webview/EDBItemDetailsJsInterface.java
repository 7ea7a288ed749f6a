/*
 * Passes the item-details WebView result, read as a boolean, to
 * ItemDetailsActivity.handleWebViewResult when SightApplication reports that activity as current;
 * otherwise the result is dropped.
 */
package com.quanefen.sight.common.webview;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.view.ItemDetailsActivity;

/**
 * アイテム詳細（EDB）WebViewからのJavaScriptInterface
 */
public class EDBItemDetailsJsInterface extends JSInterface {

  public EDBItemDetailsJsInterface(Context context) {
    super(context);
  }

  @Override
  @JavascriptInterface
  public void evaluate(String result) {
    try {
      Activity activity = SightApplication.getInstance().getCurrentActivity();
      // Boolean.valueOf gives true only for "true" in any letter case, so null or any other text
      // becomes false.
      if (activity != null && activity instanceof ItemDetailsActivity) {
        ((ItemDetailsActivity) activity).handleWebViewResult(Boolean.valueOf(result));
      }
    } catch (Exception e) {
      // ignore null pointer and cast exception
    }
  }
}
