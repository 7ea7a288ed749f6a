/*
 * Turns the CIS login-check page's JavaScript callback into navigation: the page's result string
 * is handed, unparsed, to a newly started LoginActivity.
 */
package com.quanefen.sight.common.webview;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.quanefen.sight.view.LoginActivity;

/**
 * CISのログインチェックWebViewからのJavaScriptInterface
 */
public class CISLoginJSInterface extends JSInterface {

  /**
   * クラスを初期化します。
   *
   * @param context
   */
  public CISLoginJSInterface(Context context) {
    super(context);
  }

  @Override
  @JavascriptInterface
  public void evaluate(String result) {
    Intent intent = new Intent(context, LoginActivity.class);
    // LoginActivity must read this same RESULT_JSON key to see the result.
    intent.putExtra("RESULT_JSON", result);
    context.startActivity(intent);
  }
}
