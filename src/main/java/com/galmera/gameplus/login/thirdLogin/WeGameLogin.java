/*
 * Shows a full-screen dialog whose WebView hosts the WeGame login page and returns the result
 * through JavaScript. onCreate configures the WebView and exposes this dialog to page scripts as
 * "wegamelogin". It then loads the page with the client id, app id and a flag for whether
 * com.tencent.tgp is installed. The page calls weGameLoginCallback, which sends the token and
 * verify code to LoginController and cancels the dialog, or closeWindow, which only cancels it.
 * Non-http links and .apk downloads are handed to other apps through VIEW intents.
 */
package com.galmera.gameplus.login.thirdLogin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.dialog.BaseDialog;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.ToastUtil;
import com.galmera.gameplus.utils.Util;
import com.galmera.gameplus.utils.log.Log;

public class WeGameLogin extends BaseDialog {
    private String TAG = getClass().getSimpleName();

    private final String wegamePackName = "com.tencent.tgp";

    private int viewLayoutId;

    private Context mContext;

    private String mWebViewUrl = "https://login.auth-portal.example/mobile-auth";

    public WeGameLogin(Context context, int i) {
        super(context, i);
        this.mContext = context;
        // Ids are looked up by name at runtime, so the layout gl_wegame_login_page must contain a
        // WebView with the id wv_wegame_login.
        viewLayoutId = ResourceFinder.getLayoutId(context, "gl_wegame_login_page");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(viewLayoutId);
        Window window = getWindow();
        // Removing the decor padding and setting both dimensions to MATCH_PARENT makes the dialog
        // fill the whole window.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        WebView webView = (WebView) findViewById(ResourceFinder.getId(mContext, "wv_wegame_login"));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Page scripts can call only the methods of this object that are annotated with
        // JavascriptInterface.
        webView.addJavascriptInterface(this, "wegamelogin");
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(false);
        settings.setSupportMultipleWindows(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String str) {

                Uri mUri = Uri.parse(str);
                // Any scheme other than http or https, such as an app link, is opened outside the
                // WebView, and returning true keeps the WebView from loading it.
                if(!TextUtils.equals("https", mUri.getScheme()) && !TextUtils.equals("http", mUri.getScheme())) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse(str));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        Log.debug(TAG, "shouldOverrideUrlLoading fail " + e);
                        // Reached when starting the activity throws, for example when no installed
                        // app handles the link.
                        ToastUtil.showMessage(mContext.getApplicationContext(), "请先安装应用");
                    }

                    return true;
                }

                // http and https pages keep loading inside the WebView.
                return super.shouldOverrideUrlLoading(webView, str);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                android.util.Log.e(TAG, "onPageStarted： " + System.currentTimeMillis());
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                android.util.Log.e(TAG, "onPageFinished： " + System.currentTimeMillis());
            }
        });

        webView.setDownloadListener(new MyDownLoad());
        String weGameUrl = mWebViewUrl + "?client_id=" + Config.WEGAME_CLIENTID + "&appid=" + Config.WEGAME_APPID
                + "&is_wegame_app_installed=" + (Util.checkAppInstalled(mContext, wegamePackName) ? 1 : 0);

        Log.debug(TAG, "weGameUrl: " + weGameUrl);
        webView.loadUrl(weGameUrl);
    }

    @JavascriptInterface
    public void weGameLoginCallback(String token, String verifyCode) {
        Log.debug(TAG, "call from js weGameLoginCallback");
        // The dialog's context fills both leading arguments, and the WeGame company id is the
        // login type where the other logins pass a fixed code.
        LoginController.getInstance().doThirdLogin(mContext, mContext, token, Config.WEGAME_COMPANYID, verifyCode);
        this.cancel();
    }

    @JavascriptInterface
    public void closeWindow() {
        Log.debug(TAG, "call from js closeWindow");
        this.cancel();

    }


    @Override
    public void show() {
        super.show();
    }

    class MyDownLoad implements DownloadListener {
        @Override
        public void onDownloadStart(String str,
                                    String str2, String str3, String str4, long j) {
            // Only URLs ending in .apk are acted on, and they are opened with a VIEW intent
            // instead of being downloaded by the WebView; every other download is ignored.
            if (str.endsWith(".apk")) {
                Uri parse = Uri.parse(str);
                Intent intent = new Intent("android.intent.action.VIEW", parse);
                mContext.startActivity(intent);
            }
        }
    }
}
