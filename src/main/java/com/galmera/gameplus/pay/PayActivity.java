/*
 * Runs an order's payment as a full-screen web page and reports how it ended. onCreate reads the
 * OrderModel from the intent, signs it, 3DES-encrypts it and loads a pay URL carrying cipher,
 * token and sign into a WebViewGsk. It also starts a 3-second watchdog that closes the screen
 * unless the page calls webLoadSuccess first. The page talks back through the @JavascriptInterface
 * methods exposed as "gameplus". closeWindow, the back-key confirmation and window.close() all end
 * in finish(int, String), which calls the static event before closing, so a caller must set event
 * before starting this activity.
 */
package com.galmera.gameplus.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.velrizo.sdk.GHomeWXPayHandler;
import com.galmera.gameplus.Version;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.dialog.CommonDialog;
import com.galmera.gameplus.impl.RequestConstant;
import com.galmera.gameplus.utils.EncoderUtil;
import com.galmera.gameplus.utils.SignUtil;
import com.galmera.gameplus.utils.ToastUtil;
import com.galmera.gameplus.utils.log.Log;
import com.galmera.gameplus.utils.network.HttpUtil;
import com.galmera.gameplus.utils.security.DESUtil;
import com.drarevio.api.GskWebApi;
import com.drarevio.ui.WebViewGsk;

import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

public class PayActivity extends Activity {

    /**
     * Receives the page's status and trade number, or 0 and null when the user leaves by the back
     * key or the page closes its window.
     */
    public interface ExitPayActivityEvent {
        void onEvent(int status, String OutTradeNo);
    }
    /**
     * Static, so one listener is shared by every instance; finish(int, String) reads it and skips
     * notification when it is null.
     */
    public static ExitPayActivityEvent event;

    private static final String TAG = "PayActivity";

    private WebViewGsk mWebView;  // 支付WEB界面
    private String url;
    /**
     * Set right after loadUrl; webLoadSuccess passes it to the time-cost report as the start time.
     */
    private long openTime;
    private ProgressDialog mProgressBar;
    /**
     * Only webLoadSuccess sets this to true; the 3-second watchdog in onCreate reads it to decide
     * whether to close the screen.
     */
    private boolean isWebLoadSuccess = false;
    /**
     * Cutout inset in pixels, filled in by the runnable posted in onCreate: the top inset in
     * portrait, the left inset in landscape. It stays 0 on devices without a cutout, below API 28,
     * or until that runnable has run.
     */
    private int mNotchPadding = 0;

    /**
     * Called by the page through the "gameplus" bridge; a call that arrives before the posted
     * measurement has run gets 0.
     */
    @JavascriptInterface
    public int getNotchPadding() {
        Log.debug(TAG, "getNotchPadding " + mNotchPadding);
        return mNotchPadding;
    }

    /**
     * The page calls this once it has loaded, which disarms the watchdog and reports the load time
     * measured from openTime.
     */
    @JavascriptInterface
    public void webLoadSuccess() {
        Log.debug("tester", "webLoadSuccess");
        isWebLoadSuccess = true;
        HttpUtil.reportTimeCostNew(this, url, "", "", "0", "", openTime, "0", 0);

    }

    /**
     * Passes status and trade number through unchanged; PayImpl treats -1 as a cancel, an empty
     * number as a failure, and anything else as a cue to query the order's status.
     */
    @JavascriptInterface
    public void closeWindow(int status, String outTradeNo) {
        Log.debug(TAG, "web calling: closeWindow, code=" + status + ", orderId=" + outTradeNo);
        finish(status, outTradeNo);
    }

    /**
     * Goes back only when the WebView has history; otherwise the call does nothing.
     */
    @JavascriptInterface
    public void goBack() {
        if (mWebView.canGoBack()) {
            Log.debug(TAG, "WebView goBack");
            mWebView.goBack();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (GskWebApi.isWxPayClicked) {
            GskWebApi.isWxPayClicked = false;
            Log.debug("GHomeWXPayHandler", "wechat onResume double open weixin button cacel");
            GskWebApi.wxHandler handler = new GskWebApi.wxHandler();
            Message msg = new Message();
            msg.what = -2;
            handler.sendMessage(msg);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.debug(TAG, "PayActivity onCreate start");
        Window win = this.getWindow();
        if (win != null) {
            if (getWindow().getDecorView() != null) {
                getWindow().getDecorView().setSystemUiVisibility(
                        // 布局延伸到状态栏下方
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                // layoutInDisplayCutoutMode and DisplayCutout exist only from API 28. The
                // measurement is posted to the decor view so it runs after the view is attached,
                // when root window insets can be read.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    Log.error(TAG, "PayActivity onCreate  lp.layoutInDisplayCutoutMode = " + lp.layoutInDisplayCutoutMode);
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    getWindow().setAttributes(lp);
                    getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public void run() {
                            DisplayCutout displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                            if (displayCutout == null) {
                                Log.error(TAG, "没有流海屏");
                            } else {
                                // A notch lies along the top edge in portrait and along the left
                                // edge in landscape. For example, a portrait device with an 80 px
                                // notch yields mNotchPadding = 80.
                                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                                    mNotchPadding = displayCutout.getSafeInsetTop();
                                    android.util.Log.e(TAG, "notchHeight: " + mNotchPadding);
                                } else {
                                    mNotchPadding = displayCutout.getSafeInsetLeft();
                                    android.util.Log.e(TAG, "notchHeight: " + mNotchPadding);
                                }
                            }
                        }
                    });
                }
            }
        }
        super.onCreate(savedInstanceState);
        GHomeWXPayHandler.getInstance().handle();
        // Locks the current orientation so a rotation cannot recreate the activity and reload the
        // page. The same orientation goes into the order as 0 for portrait and 1 for landscape.
        int now = getResources().getConfiguration().orientation;
        setRequestedOrientation(now == Configuration.ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        initUI();

        Intent intent = getIntent();
        // The "orderData" extra is required; PayImpl.goPayActivity puts it there.
        OrderModel mOrderModel = (OrderModel) intent.getSerializableExtra("orderData");
        mOrderModel.setOrientation(now == Configuration.ORIENTATION_PORTRAIT ? 0 : 1);

        // The signature covers getString(), while the cipher is built from getEncodeString(). If
        // encryption throws, cipherPayDetail stays empty and the URL is still built and loaded.
        String str = SignUtil.sign(mOrderModel.getString());//签名
        String cipherPayDetail = "";
        try {
            String key = Config.RANDOM_KEY;
            cipherPayDetail = DESUtil.des3encrypt(mOrderModel.getEncodeString(), key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = RequestConstant.getPayWeb() + "?cipher=" + EncoderUtil.encode(cipherPayDetail) + "&token=" + Config.TOKEN + "&sign=" + str;
        mWebView.loadUrl(url);//加载服务器界面
        openTime = System.currentTimeMillis();
        // Watchdog: after 3000 ms, if the page has not called webLoadSuccess, it reports with the
        // current time, shows a toast and calls the plain finish(), so event is not called on this
        // path. The timer fires on its own thread, hence the runOnUiThread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!isWebLoadSuccess) {
                            HttpUtil.reportTimeCostNew(PayActivity.this, url, "", "", "", "", System.currentTimeMillis(), "0", 0);
                            ToastUtil.showMessage(PayActivity.this, "网络开小差了，请稍后再试。");
                            finish();
                        }
                    }
                });
            }
        };
        Timer timer = new Timer();
        timer.schedule(timerTask, 3000);
    }

    /**
     * Must run before loadUrl in onCreate, because it creates mWebView, attaches the clients and
     * the bridge, and adds the view as content.
     */
    private void initUI() {
        WebViewGsk.setGalmeRaVersion(Version.VERSION);
        mWebView = new WebViewGsk(this);
        WebViewGsk.setLoadingEnable(false);
        WebSettings webseting = mWebView.getSettings();
        webseting.setSavePassword(false);
        webseting.setSaveFormData(false);
        webseting.setSupportZoom(true);
        webseting.setJavaScriptEnabled(true);
        // The page reaches getNotchPadding, webLoadSuccess, closeWindow and goBack under this
        // name.
        mWebView.addJavascriptInterface(this, "gameplus");//向JS加入方法gameplus
        mWebView.setWebViewClient(new MyWebViewClient());//覆盖默认WebViewClient，实现自定义的处理
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);
        // Any download link the page starts is opened as an ACTION_VIEW intent with the app-market
        // category instead of being downloaded.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_APP_MARKET);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        this.addContentView(mWebView, lp);

        addProgressbar();
    }

    /**
     * onDestroy calls dismiss on mProgressBar, so this must have run first; initUI calls it from
     * onCreate.
     */
    protected void addProgressbar() {
        mProgressBar = new ProgressDialog(PayActivity.this);
        mProgressBar.setMessage("加载中, 请稍候...");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(mWebView == null || !mWebView.doBackKeyClick()){
                new CommonDialog.Builder(this)
                        .setDescribe1("是否结束支付返回游戏？")
                        .isCustomAlertDialog(true)
                        .setCancelStr("取消")
                        .setConfirmStr("确定")
                        .setCancelOnClickListener(new CommonDialog.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog, View view) {
                                dialog.cancel();
                            }
                        })
                        .setConfirmOnClickListener(new CommonDialog.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog, View view) {
                                dialog.cancel();
                                finish(0, null);
                            }
                        })
                        .create()
                        .show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        Log.debug(TAG, "PayActivity onDestroy");
        // Releases the WeChat pay handler that onCreate set up with handle().
        GHomeWXPayHandler.getInstance().destroy();
        mProgressBar.dismiss();
        super.onDestroy();
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Any load error replaces the page in the same view with an inline timeout message.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            mWebView.loadData(
                    "<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" />"
                            + "</head><body style='text-align:center;line-height:300px;'>"
                            + "网络连接超时，请检查网络或稍候再试！" + "</body></html>", "text/html; charset=UTF-8",
                    "UTF-8");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
                return true;
            } else {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    String[] parts = url.split("\\?body=");
                    if (scheme.equalsIgnoreCase("sms") && parts.length > 1) {
                        intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(parts[0]));
                        intent.putExtra("sms_body", URLDecoder.decode(parts[1]));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    view.getContext().startActivity(intent);
                } catch (Exception localException) {
                }
                return true;
            }
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder b2 = new AlertDialog.Builder(view.getContext());
            b2.setTitle("请确认").setMessage(message)
                    .setPositiveButton("确定", new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setNeutralButton("取消", new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            b2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    result.cancel();
                }
            });
            b2.show();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (message != null) {
                ToastUtil.showMessage(PayActivity.this, message);
            }
            result.cancel();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            Log.debug(TAG, "PayActivity onCloseWindow");
            finish(0, null);
        }
    }

    /**
     * Callers include JS bridge methods, which WebView runs off the UI thread, so the work is
     * posted to the UI thread. event is called before the activity finishes and is not cleared
     * afterwards.
     */
    public void finish(final int status, final String OutTradeNo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event != null)
                    event.onEvent(status, OutTradeNo);
                Log.debug(TAG, "PayActivity finish");
                PayActivity.this.finish();
            }
        });

    }
}
