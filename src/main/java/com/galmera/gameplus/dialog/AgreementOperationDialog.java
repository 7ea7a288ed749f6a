/*
 * Shows an agreement page in a dialog that asks the user to accept or decline it. Before showing,
 * the caller sets the HTML string and title with setContentUrl and a listener with
 * setOperationListener. onCreate renders the markup in a WebView, hides the window until loading
 * finishes, and wires the agree, disagree and close buttons. Agree stores a flag in shared
 * preferences, both agree and disagree notify the listener and cancel, and close cancels without
 * any callback. The back key is swallowed, so these buttons are the only way out.
 */
package com.galmera.gameplus.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galmera.gameplus.listener.NoFastClickListener;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.SharedPreferencesUtil;

public class AgreementOperationDialog extends BaseDialog {

    private String contentUrl;
    private String title;
    /**
     * Both choice buttons call this without a null check, so it must be set before the user can
     * tap them.
     */
    private AgreementOperationListener listener;
    private String TAG = "AgreementOperationDialog";

    public AgreementOperationDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setContentUrl(String contentUrl, String title) {
        this.contentUrl = contentUrl;
        this.title = title;
    }

    public void setOperationListener(AgreementOperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(ResourceFinder.getLayoutId(getContext(), "gl_dialog_agreement_action"));

        if (getWindow() != null) {
            getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }

        WebView wvAgree = findViewById(ResourceFinder.getId(getContext(), "webview_agreement"));
        TextView tvTitle = findViewById(ResourceFinder.getId(getContext(), "tv_title"));
        TextView tvAgree = findViewById(ResourceFinder.getId(getContext(), "bt_agree"));
        TextView tvDisagree = findViewById(ResourceFinder.getId(getContext(), "bt_disagree"));
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written before the callback, so a listener that reads the preference
                // already sees the agreement recorded.
                SharedPreferencesUtil.setSharedPreferences(getContext(), "agreement_checkbox_selected", true);
                listener.onOperateCallback(true);
                cancel();
            }
        });
        tvDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining writes nothing, so a value stored by an earlier agreement stays as it
                // was.
                listener.onOperateCallback(false);
                cancel();
            }
        });
        View ivClose = findViewById(ResourceFinder.getId(getContext(), "iv_close"));
        ivClose.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View view) {
                // Closing skips the listener entirely, so the caller learns of neither choice.
                cancel();
            }
        });
        WebSettings webSettings = wvAgree.getSettings();
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        wvAgree.loadDataWithBaseURL(null,contentUrl,"text/html", "UTF-8", null);
        wvAgree.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                Log.e("AgreeOperaDialog","onPageStarted： " + System.currentTimeMillis());
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                Log.e("AgreeOperaDialog","onPageFinished： " + System.currentTimeMillis());
                // The window hidden in onCreate becomes visible only once the WebView reports that
                // the page has loaded.
                if (getWindow() != null) {
                    getWindow().getDecorView().setVisibility(View.VISIBLE);
                }
            }
        });
        Log.e("AgreementDialog", System.currentTimeMillis() + ", title: " + title + "contentUrl: " + contentUrl);
        tvTitle.setText(title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the dialog cannot be dismissed that way and the
        // user must pick a button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public String getPageName() {
        return "用户服务内页";
    }

    public interface AgreementOperationListener {
        void onOperateCallback(boolean isAgree);
    }
}
