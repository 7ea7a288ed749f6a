/*
 * Dialog that hosts the login, pay and guest-upgrade flows. show starts the flow chosen by mode
 * through the LoginController singleton, passing the dialog itself and a wrapping callback, and
 * showView swaps the displayed layout. Every completion path reports to the caller's callback and
 * then sets it to null. dismiss reports a cancellation only while that callback is still set.
 * Completion paths call the base dismiss directly so they skip that cancellation report.
 */
package com.galmera.gameplus.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.galmera.gameplus.callback.HttpDefaultCallback;
import com.galmera.gameplus.callback.LoginCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.dialog.BaseDialog;
import com.galmera.gameplus.dialog.CommonDialog;
import com.galmera.gameplus.impl.ErrorCodeUtil;
import com.galmera.gameplus.impl.ServerApi;
import com.galmera.gameplus.impl.object.LimitDataResponse;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.galmera.gameplus.utils.log.Log;

import java.util.HashMap;
import java.util.Map;

public class LoginDialog extends BaseDialog {

    private static final String TAG = LoginDialog.class.getSimpleName();

    /**
     * Static, so a single flag covers all instances. show sets it and each dismissal path clears
     * it.
     */
    private static boolean hasShowDialog = false;

    private LoginCallback callback = null;

    private int mode = MODE_LOGIN;
    private Activity activity;
    /**
     * Mode values compared in show and in the wrapping callback. Any other value makes show open
     * the dialog without starting a flow.
     */
    public static final int MODE_LOGIN = 1;
    public static final int MODE_PAY = 2;
    public static final int MODE_UPGRADE = 3;


    /**
     * activity stays null when ctx is not an Activity, and in that case null is what reaches
     * LoginController and CommonDialog.Builder.
     */
    public LoginDialog(Context ctx, int theme, int mode, LoginCallback cb) {
        super(ctx, theme);
        this.mode = mode;
        if (ctx instanceof Activity) {
            this.activity = (Activity) ctx;
        }
        this.callback = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // A tap outside the dialog cannot close it, so the flow ends only through a result, a
        // dismiss call or the back-key handling.
        this.setCanceledOnTouchOutside(false);

    }

    @Override
    protected void onStart() {
        Log.debug(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.debug(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void show() {
        Log.debug(TAG, "show");
        super.show();
        hasShowDialog = true;
        // Each start call gets a fresh wrapper from getLoginCallback. Showing again after a limit
        // notice therefore starts a new flow that still reports to the same caller callback.
        if (MODE_LOGIN == this.mode) {
            LoginController.getInstance().doStart(activity, this, getLoginCallback());
        } else if (MODE_PAY == this.mode) {
            LoginController.getInstance().doPayStart(activity, this, getLoginCallback());
        } else if (MODE_UPGRADE == this.mode) {
            LoginController.getInstance().doUpgradeStart(activity, this, getLoginCallback());
        }
    }



    @Override
    public void dismiss() {
        Log.debug(TAG, "dismiss");
        hasShowDialog = false;
        // A dismissal that reaches this override while the caller's callback is still set counts
        // as a user cancel. It reports code -100, the message ErrorCodeUtil gives for "-100" with
        // 登录取消, and an empty data map.
        if (callback != null) {
            callback.callback(Integer.parseInt("-100"), ErrorCodeUtil.getMessageByErrorCode("-100", "登录取消"), new HashMap<String, String>());
            callback = null;
        }
        super.dismiss();
    }

    public void cancel() {
        super.cancel();
        Log.debug(TAG, "cancel");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // The back key is consumed here and handed to LoginController.doCancel instead of
                // closing the dialog. Other keys get the default handling.
                LoginController.getInstance().doCancel();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showView(int viewId) {
        // Replaces the dialog's whole content with the given layout resource.
        super.setContentView(viewId);
    }

    /**
     * Wraps the caller's callback for the flow started in show. The callback field is read only
     * when a result arrives, so a dismiss in between makes the wrapper return without reporting.
     */
    private LoginCallback getLoginCallback() {
        return new LoginCallback() {

            @Override
            public void callback(int code, String message, Map<String, String> data) {
                if (callback == null) {
                    return;
                }
                if (MODE_LOGIN == mode) {
                    // A failed login (any non-zero code) closes the dialog and reports at once,
                    // with no limit check.
                    if(code!=0){
                        LoginDialog.super.dismiss();
                        hasShowDialog = false;
                        callback.callback(code, message, data);
                        callback = null;
                    }else{
                        // When Config.LOGIN_LIMIT_ENABLE equals "1", a successful login is held
                        // until the anti-addiction limit data arrives. Any other value reports
                        // success at once.
                        if (Config.LOGIN_LIMIT_ENABLE.equals("1")) {
                            //防沉迷 获取限制数据
                            ServerApi.getLimitData(
                                    this,
                                    activity,
                                    new HttpDefaultCallback<LimitDataResponse>() {
                                        @Override
                                        public void callback(int limitCode, String limitMessage, LimitDataResponse limitData) {
                                            // isLimit 1 blocks entry: the dialog closes, the limit
                                            // message is shown, and the caller's callback is kept
                                            // without being called.
                                            if (limitData != null && limitData.getIsLimit() == 1) {
                                                //被限制游戏 提示
                                                LoginDialog.super.dismiss();
                                                hasShowDialog = false;
                                                new CommonDialog.Builder(activity)
                                                        .setDescribe1(limitData.getLimitMsg())
                                                        .setConfirmStr("确定")
                                                        .setConfirmOnClickListener(new CommonDialog.OnClickListener() {
                                                            @Override
                                                            public void onClick(Dialog dialog, View which) {
                                                                dialog.cancel();
                                                                //提示后 进入 重新登录游戏
                                                                SharedPreferencesUtil.setSharedPreferences(activity,LoginData.KEY_LOGIN_AUTOKEY, "");
                                                                show();
                                                            }
                                                        })
                                                        .create().show();
                                            } else if (limitData != null && limitData.getLimitMsg() != null && !limitData.getLimitMsg().equals("")) {
                                                //提示，点击确认，进入游戏
                                                LoginDialog.super.dismiss();
                                                hasShowDialog = false;
                                                // Not limited but with a non-empty message: the
                                                // success reaches the caller only after the notice's
                                                // confirm button is pressed.
                                                new CommonDialog.Builder(activity)
                                                        .setDescribe1(limitData.getLimitMsg())
                                                        .setConfirmStr("进入游戏")
                                                        .setConfirmOnClickListener(new CommonDialog.OnClickListener() {
                                                            @Override
                                                            public void onClick(Dialog dialog, View which) {
                                                                dialog.cancel();
                                                                callback.callback(code, message, data);
                                                                callback = null;
                                                            }
                                                        }).create().show();
                                            } else {
                                                //非限制处理
                                                LoginDialog.super.dismiss();
                                                // Reached when limitData is null, or when it is not
                                                // limited and its message is null or empty. For
                                                // example, isLimit 0 with message "" reports the
                                                // login result at once.
                                                hasShowDialog = false;
                                                callback.callback(code, message, data);
                                                callback = null;
                                            }
                                        }
                                    });
                        } else {
                            //非开启限制处理
                            LoginDialog.super.dismiss();
                            hasShowDialog = false;
                            callback.callback(code, message, data);
                            callback = null;
                        }
                    }




                } else {
                    // Pay and upgrade modes skip the limit check and report any code directly.
                    LoginDialog.super.dismiss();
                    hasShowDialog = false;
                    callback.callback(code, message, data);
                    callback = null;
                }
            }

        };
    }

}
