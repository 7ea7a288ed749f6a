/*
 * Runs a web-page verification inside a sized, centred dialog. It loads checkCodeUrl into a
 * WebView with JavaScript enabled and exposes an AndroidJSObject under the name "VALIDATE". The
 * page passes its result string back through that object, and the result is checked with
 * LoginController.doCheckCodeVerify using the stored guid, phone and type. Success reports code 0
 * to the ErrorCallback and closes the dialog. A failure reports the error, stores the new guid and
 * URL, and then either reloads the page at the new URL or closes the dialog when no URL came back.
 * A waiting dialog is shown while each page loads.
 */
package com.galmera.gameplus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmera.gameplus.callback.ErrorCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.listener.NoFastClickListener;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.login.model.CheckCodeCallback;
import com.galmera.gameplus.utils.AndroidJSObject;
import com.galmera.gameplus.utils.DensityUtil;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.ToastUtil;
import com.galmera.gameplus.utils.log.Log;

public class QuickValidateDialog extends Dialog {
    private Context context;

    private String TAG = "QuickValidateDialog";

    private WebView webView;

    private String checkCodeGuid;

    private String phone;

    private String checkCodeUrl;

    private String type;

    private String width;

    private String height;

    private ErrorCallback callback;

    /**
     * Keeps every page inside this WebView and shows a toast on load or HTTP errors.
     */
    WebViewClient mWebViewClient = new WebViewClient() {

        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            ToastUtil.showMessage(context, "加载失败，请关闭后重试");
            super.onReceivedError(view, request, error);
        }

        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            ToastUtil.showMessage(context, "加载失败，请关闭后重试");
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Paired with hideUI in onPageFinished, so the waiting dialog covers each page load.
            WaitingDialog.showUI(getContext(), ResourceFinder.getStyleId(getContext(), Config.loginStyle));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            WaitingDialog.hideUI(getContext());
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load, so a page with certificate problems is not shown.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in this same WebView. Returning true stops the system from handing
            // the URL to another app.
            webView.loadUrl(url);
            return true;
        }
    };

    public QuickValidateDialog(Context context, String phone, String checkCodeGuid, String checkCodeUrl, String type, String width, String height, ErrorCallback callback) {
        // The theme is looked up by name, so the "gl_app_theme_light" style must exist in the
        // resources.
        super(context, ResourceFinder.getStyleId(context, "gl_app_theme_light"));
        this.context = context;
        this.checkCodeGuid = checkCodeGuid;
        this.phone = phone;
        this.checkCodeUrl = checkCodeUrl;
        this.type = type;
        this.width = width;
        this.height = height;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceFinder.getLayoutId(context, "gl_dialog_quick_validate"));
        //点窗口外的时候不关闭
        setCanceledOnTouchOutside(false);
        // Runs after setContentView, when the window exists, and applies the width and height
        // given to the constructor.
        setDialogSize();

        webView = (WebView) findViewById(ResourceFinder.getId(context, "webview_quick_validate"));

        findViewById(ResourceFinder.getId(context, "iv_close")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                cancel();
            }
        });

        WebSettings webSettings = webView.getSettings();
        // JavaScript is required for the page to reach the VALIDATE object registered below.
        webSettings.setJavaScriptEnabled(true);
        //其他细节操作
        webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        //设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(false); // 缩放至屏幕的大小

        //支持通过JS打开新的窗口
        webSettings.setSupportMultipleWindows(true);
        //支持App内HTML5存储与局部存储
        webSettings.setAppCacheEnabled(true);
        //支持数据库
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        //允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        //不显示缩放控件
        webSettings.setDisplayZoomControls(false);

        //支持自动适配手机窗口大小
        webSettings.setUseWideViewPort(true);
        // This later call takes precedence over the setLoadWithOverviewMode(false) set earlier, so
        // overview mode ends up enabled.
        webSettings.setLoadWithOverviewMode(true);

        //去除滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        //设置有一些同时拥有http:和https:的页面可以正常加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21, hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        webView.setLongClickable(false);
        //缓存
        webView.setDrawingCacheEnabled(true);
        //滚动条不自动隐藏
        webView.setScrollbarFadingEnabled(false);

        //调试时需加上判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Remote debugging of web contents is turned on only for debuggable builds on API 19
            // or later.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        //除去webview侧边的黑色区域
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(mWebViewClient);

        AndroidJSObject jsObject = new AndroidJSObject(new AndroidJSObject.JSCallback() {
            @Override
            public void callback(final String webValidResult) {
                // Passes true as the mode flag and false for voiceMsg. The page's result string is
                // sent as the code to verify.
                LoginController.getInstance().doCheckCodeVerify(QuickValidateDialog.this, getContext(), true, checkCodeGuid, webValidResult, phone, type, false, new CheckCodeCallback() {
                    @Override
                    public void callback(int code, String message, String resultCheckCodeGuid, String url) {
                        Log.debug(TAG, "doCheckCodeLogin Callback,code = " + code + ",message = " + message + ",url = " + url);
                        if (code == 0) {
                            callback.callback(0, "");
                            cancel();
                        } else {
                            callback.callback(code, message);
                            // Stored so that a later result from the reloaded page is checked
                            // against the new challenge.
                            checkCodeGuid = resultCheckCodeGuid;
                            checkCodeUrl = url;
                            if (TextUtils.isEmpty(url)) {
                                cancel();
                                return;
                            }
                            // Reloads the page at the new challenge URL, and the server message is
                            // shown as a toast.
                            webView.loadUrl(url);
                            ToastUtil.showMessage(context, message);
                        }
                    }
                });
            }
        });
        // Registered before the first loadUrl, because a JavaScript interface becomes visible to a
        // page only on a load that happens after it is added.
        webView.addJavascriptInterface(jsObject, "VALIDATE");
        webView.loadUrl(checkCodeUrl);
    }

    private void setDialogSize() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sizes are given in dp and default to 292 by 218. For example, a width of "300" becomes
        // dip2px(300) pixels. Any non-empty width or height must be a decimal integer string, or
        // parseInt throws.
        int dialogWidth = 292;
        if (!TextUtils.isEmpty(width)) {
            dialogWidth = Integer.parseInt(width);
        }
        lp.width = DensityUtil.dip2px(context, dialogWidth);//设置宽度
        int dialogHeight = 218;
        if (!TextUtils.isEmpty(height)) {
            dialogHeight = Integer.parseInt(height);
        }
        lp.height = DensityUtil.dip2px(context, dialogHeight);//设置高度
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.CENTER);
    }

}
