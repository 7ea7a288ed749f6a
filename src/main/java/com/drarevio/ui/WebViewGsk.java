package com.drarevio.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.drarevio.api.GskWebApi;

/**
 * 收银台网页用的 WebView：UA 带上 SDK 版本，注入 GskWebApi（"gsk"），可在页面加载时显示加载框
 */
public class WebViewGsk extends WebView implements GskWebApi.IGskApiWebSupport {

    private static String galmeRaVersion = "";
    private static boolean loadingEnable = true;

    private ProgressDialog loadingDialog;

    public WebViewGsk(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(settings.getUserAgentString() + " GalmeRa/" + galmeRaVersion);
        addJavascriptInterface(new GskWebApi(context, this), "gsk");
    }

    public static void setGalmeRaVersion(String version) {
        galmeRaVersion = version;
    }

    public static void setLoadingEnable(boolean enable) {
        loadingEnable = enable;
    }

    @Override
    public void loadUrl(String url) {
        if (loadingEnable && !url.startsWith("javascript:")) {
            showLoading();
        }
        super.loadUrl(url);
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getContext());
            loadingDialog.setMessage("加载中, 请稍候...");
        }
        loadingDialog.show();
        postVisualStateCallback(System.currentTimeMillis(), new VisualStateCallback() {
            @Override
            public void onComplete(long requestId) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 返回键：网页可后退时后退并返回 true
     */
    public boolean doBackKeyClick() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    @Override
    public void executeJs(final String js) {
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl(js);
            }
        });
    }
}
