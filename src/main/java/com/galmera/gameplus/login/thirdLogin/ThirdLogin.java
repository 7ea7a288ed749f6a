/*
 * Dispatches third-party login by type code: "302" goes to WeiboLogin, "300" to WeiXinLogin and
 * "301" to QQLogin, and any other code does nothing. Logout reaches only the QQ session.
 * onActivityResult forwards only for Weibo and QQ, because the WeChat reply arrives through
 * WXEntryHandler.
 */
package com.galmera.gameplus.login.thirdLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galmera.gameplus.login.LoginController;

public class ThirdLogin {
    private static final String TAG = "ThirdLogin";


    public static void startLogin(Context context, LoginController loginController,String loginType){
        if("302".equals(loginType)) {
            WeiboLogin weiboLogin = new WeiboLogin(context,loginController);
            weiboLogin.startLogin();
        }
        else if("300".equals(loginType)){
            WeiXinLogin weiXinLogin = new WeiXinLogin(context,loginController);
            weiXinLogin.login();
        }
        else if("301".equals(loginType)){
            // The cast requires the context to be an Activity for QQ, and WeiboLogin casts the
            // same way.
            QQLogin qqLogin = QQLogin.getIntance((Activity) context,loginController);
            qqLogin.login();
        }
    }

    public static void thirdLogout(Context context,LoginController loginController){
        QQLogin qqLogin = QQLogin.getIntance((Activity) context,loginController);
        qqLogin.logout();
    }

    public static void onActivityResult(String loginType, Activity activity,int requestCode, int resultCode, Intent data){
        if("302".equals(loginType))
            WeiboLogin.onActivityResult(activity,requestCode,resultCode,data);
        else if("301".equals(loginType))
            QQLogin.onActivityResult(activity,requestCode, resultCode, data);
    }
}
