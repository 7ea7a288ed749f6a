/*
 * Shows a dialog asking the user to confirm a QR-code login, then reports the server's answer
 * through the scan flow's stored callback. The constructor resolves the layout id, setInitData
 * supplies the game name and code key, and onCreate inflates the layout and wires the views.
 * Tapping confirm posts the code key to the login-confirm URL, closes the dialog on any response,
 * and passes the response code and message on the UI thread to the activity and callback held in
 * QRCodeStaticField. Each touch is reported before normal dispatch.
 */
package com.galmera.gameplus.qrcode;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.sdk.common.GHomeApiBase;
import com.galmera.gameplus.GamePlus;
import com.galmera.gameplus.callback.HttpCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.utils.ImageLoader;
import com.galmera.gameplus.utils.ResourceFinder;
import com.brarizo.eventcollection.EventViewUtil;

import java.util.HashMap;
import java.util.Map;

/***
 *
 * 扫码登录的确认弹窗
 */
public class QRCodeLoginConfirmDialog extends Dialog {
    private Activity mContext;
    private String mLoginGameName;
    private String mQrCodeStr;


    /**
     * Only the layout id is looked up here; the views themselves are bound later in onCreate once
     * the content is set.
     */
    QRCodeLoginConfirmDialog(Activity context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        this.setOwnerActivity(context);

        int layoutId = ResourceFinder.getLayoutId(context, "gl_qrcode_login_confirm");
        initLayoutId = layoutId;
    }

    private int initLayoutId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init, because the findViewById calls there only find views inside this
        // content.
        setContentView(initLayoutId);

        init();
    }

    private void init() {
        ImageView ivClose = (ImageView) findViewById(ResourceFinder.getId(mContext, "login_close"));
        TextView tvConfirm = (TextView) findViewById(ResourceFinder.getId(mContext, "login_confirm"));
        TextView tvGameName = (TextView) findViewById(ResourceFinder.getId(mContext, "tv_tip_game_name"));
        ImageView iv_logo = (ImageView) findViewById(ResourceFinder.getId(mContext, "iv_logo"));

        ImageLoader.showImage(mContext, iv_logo, Config.BRAND_LOGO, true);

        // The name is read once, when the dialog is first created, so setInitData has to run
        // before the first show.
        tvGameName.setText(mLoginGameName);

        //注册监听事件
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The body is "codeKey=" followed by the scanned string, which is read at tap time
                // rather than at creation.
                GamePlus.my_doPostRequest(this, mContext, QRCodeStaticField.getQrCodeScanLoginConfirmUrl(),
                        "codeKey=" + mQrCodeStr,
                        "",
                        new HttpCallback() {
                            @Override
                            public void callback(final int code, final String msg, Map<?, ?> map) {
                                // The dialog closes for both success and failure, before the
                                // result is passed on.
                                dismiss();

                                // Only code 0 counts as success, yet both branches hand the same
                                // respcode and qrdata to the same callback.
                                if (code == 0) {
                                    //成功的回调

                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final Map<String, String> params = new HashMap<>();
                                            params.put("respcode", "" + code);
                                            params.put("qrdata", msg);
                                            // The activity and callback come from
                                            // QRCodeStaticField, so whatever the scan flow stored
                                            // last receives this result, tagged with -10869637.
                                            GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity, QRCodeStaticField.qrcodeCallback, -10869637, msg, params);
                                        }
                                    });
                                } else {
                                    // The map is final so the Runnable can capture it; it is
                                    // filled later on the UI thread.
                                    final Map<String, String> params = new HashMap<>();
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            params.put("respcode", "" + code);
                                            params.put("qrdata", msg);
                                            GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity, QRCodeStaticField.qrcodeCallback, -10869637, msg, params);
                                        }
                                    });
                                }

                            }
                        });
            }
        });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 上报触屏事件
        EventViewUtil.report(null != getWindow() ? getWindow()
                .getDecorView() : null, ev);
        // Reporting runs before super, so every touch is logged even when a child view consumes
        // it; without a window the decor view passed is null.
        return super.dispatchTouchEvent(ev);
    }

    void setInitData(String loginGameName, String qrCodeStr) {
        this.mLoginGameName = loginGameName;
        this.mQrCodeStr = qrCodeStr;
    }
}
