/*
 * Base for the WebView JavaScript bridges: keeps the constructor's Context for subclasses and
 * declares evaluate, which each subclass implements to receive the page's result.
 */
package com.quanefen.sight.common.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * WebViewからのJavaScriptInterface。
 */
public abstract class JSInterface {

  protected final Context context;

  /**
   * クラスを初期化します。
   *
   * @param context
   */
  public JSInterface(Context context) {
    this.context = context;
  }

  /**
   * 結果渡し。
   *
   * @param result
   */
  @JavascriptInterface
  public abstract void evaluate(String result);
}
