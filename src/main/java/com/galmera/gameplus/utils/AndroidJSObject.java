/*
 * Lets a WebView's JavaScript call quickValidateResult with a JSON string, which is passed
 * unchanged to the callback given at construction; the call arrives on the WebView's bridge
 * thread, not the main thread.
 */
package com.galmera.gameplus.utils;

import android.webkit.JavascriptInterface;

public class AndroidJSObject {
   private AndroidJSObject.JSCallback jsCallback;

   public AndroidJSObject(AndroidJSObject.JSCallback jscallback) {
      this.jsCallback = jscallback;
   }

   @JavascriptInterface
   public void quickValidateResult(String json) {
      this.jsCallback.callback(json);
   }

   public interface JSCallback {
      void callback(String result);
   }
}
