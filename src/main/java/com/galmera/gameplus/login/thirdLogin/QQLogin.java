/*
 * Runs QQ login through the Tencent SDK and hands the resulting access token to LoginController
 * with login type "301". One static instance is reused, and getIntance rebinds its activity and
 * controller on every call. login either sends the token of a still-valid session or opens the SDK
 * login. That login's BaseUiListener stores the openid and token on the shared Tencent object
 * before calling doThirdLogin. The hosting activity must forward its results to the static
 * onActivityResult so the SDK can reach the listener.
 */
package com.galmera.gameplus.login.thirdLogin;

import android.app.Activity;
import android.content.Intent;

import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.utils.log.Log;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLogin {
    private static QQLogin INTANCE;

    private static final String TAG = "QQLogin";

    private Tencent mTencent;

    Activity activity;

    LoginController loginController;

    private QQLogin(Activity activity, LoginController loginController) {
        this.activity = activity;
        this.loginController = loginController;
    }

    public static QQLogin getIntance(Activity activity, LoginController loginController) {

        if (INTANCE == null) {
            INTANCE = new QQLogin(activity, loginController);
        }

        // These are overwritten even when the instance already exists, so the latest caller's
        // activity and controller receive the result.
        INTANCE.activity = activity;
        INTANCE.loginController = loginController;

        return INTANCE;
    }

    public void login(){
        // This is created lazily once and kept on the singleton, so the session outlives each
        // login call and logout can still reach it.
        if (mTencent == null) {
            mTencent = Tencent.createInstance(Config.QQ_APPID, activity.getApplicationContext());
        }

        String _scopeVal = Config.QQ_SCOPE;
        // With a valid session no UI is shown, and the cached token goes straight to the
        // controller.
        if (!mTencent.isSessionValid()) {
            mTencent.login(activity, _scopeVal, new BaseUiListener(INTANCE));
        } else {
            loginController.doThirdLogin(this, activity, mTencent.getAccessToken(), "301", null);
        }
    }


    public void logout(){
        if (mTencent != null) {
            mTencent.logout(activity);
        }
    }

    public static void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener(INTANCE));

        // The extra handleResultData call runs only for this exact request and result code pair,
        // on top of the general forwarding above.
        if (requestCode == 10100 && resultCode == 11101) {
            Tencent.handleResultData(data, new BaseUiListener(INTANCE));
        }
    }

    private static class BaseUiListener implements IUiListener {
        private QQLogin inner_QQLogin;

        public BaseUiListener(QQLogin activity) {
            inner_QQLogin = activity;
        }

        @Override
        public void onComplete(Object response) {
            if(inner_QQLogin!=null) {
                Log.debug(TAG, "QQLogin onSuccess");

                try {
                    JSONObject jsonResponse = (JSONObject) response;
                    String openId = jsonResponse.getString("openid");
                    String accessToken = jsonResponse.getString("access_token");
                    String expires = jsonResponse.getString("expires_in");

                    // Storing the openid, token and expiry lets a later login call find a valid
                    // session and skip the SDK screen.
                    if (inner_QQLogin.mTencent != null) {
                        inner_QQLogin.mTencent.setOpenId(openId);
                        inner_QQLogin.mTencent.setAccessToken(accessToken, expires);
                    }

                    inner_QQLogin.loginController.doThirdLogin(inner_QQLogin, inner_QQLogin.activity, accessToken, "301", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.debug(TAG, "QQLogin exception: " + e.toString());
                }
            }
        }

        @Override
        public void onError(UiError e) {
            Log.debug(TAG, "com.tencent.tauth.IUiListener onError");
        }

        @Override
        public void onCancel() {
            Log.debug(TAG, "com.tencent.tauth.IUiListener onCancel");
        }
    }
}
