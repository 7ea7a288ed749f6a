/*
 * Runs Weibo OAuth through the SSO handler and passes the access token to LoginController with
 * login type "302". startLogin installs the SDK with the app key and redirect URL, then authorizes
 * through a static SsoHandler. The hosting activity must forward onActivityResult so the handler
 * can deliver the result to SelfWbAuthListener. Cancel and failure are only logged.
 */
package com.galmera.gameplus.login.thirdLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.utils.log.Log;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WeiboLogin {
    private static final String TAG = "WeiboLogin";

    private Context context;
    private LoginController loginController;

    /** 微博 Web 授权类，提供登录等功能  */
    public static SsoHandler mSsoHandler;

    /** 微博 OpenAPI 授权类  */
    private Oauth2AccessToken mAccessToken;

    public WeiboLogin(Context context, LoginController loginController){
        this.context = context;
        this.loginController=loginController;
    }

    public void startLogin(){
        Log.debug(TAG,Config.WEIBO_REDIRECTURL);
        // 创建微博实例
        WbSdk.install(context, new AuthInfo(context, Config.WEIBO_APPKEY,Config.WEIBO_REDIRECTURL.replaceAll("\\\\",""), "all"));
        // The handler is static so the static onActivityResult can reach it, and the cast requires
        // the context to be an Activity.
        mSsoHandler = new SsoHandler((Activity) context);
        mSsoHandler.authorize(new SelfWbAuthListener());
    }

    /**
     * 针对从Weibo App返回直接调用的方式需要调用该方法
     *
     * @param activity activity
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data     回调返回码
     */
    public static void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        // A result that arrives with no authorization pending finds the handler null and is
        // ignored, and so does any result after the first one has been delivered.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            //回调处理完成后置空mSsoHandler
            mSsoHandler = null;
        }
    }

    private class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            Log.debug(TAG, "com.sina.weibo.sdk.auth.WbAuthListener onSuccess");
            loginController.doThirdLogin(WeiboLogin.this,context, token.getToken(), "302", null);

        }

        @Override
        public void cancel() {
            Log.debug(TAG, "com.sina.weibo.sdk.auth.WbAuthListener cancel");
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            Log.debug(TAG, "com.sina.weibo.sdk.auth.WbAuthListener onFailure");
        }
    }
}
