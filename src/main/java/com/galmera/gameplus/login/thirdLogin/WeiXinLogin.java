/*
 * Sends a WeChat authorization request whose reply arrives in WXEntryHandler rather than here.
 * login registers the app id and installs the handler as the entry listener. If WeChat is missing
 * it stops with a toast; otherwise it sends a SendAuth request with scope snsapi_userinfo.
 */
package com.galmera.gameplus.login.thirdLogin;

import android.content.Context;
import android.util.Log;

import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.utils.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeiXinLogin {
    private Context context;
    private LoginController loginController;

    private IWXAPI api;

    public WeiXinLogin(Context context, LoginController loginController) {
        this.context = context;
        this.loginController = loginController;
    }

    public void login(){
        Log.d("WeiXinLogin","获取到的APPID"+Config.WEIXIN_APPID);
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, Config.WEIXIN_APPID, true);
        }
        api.registerApp(Config.WEIXIN_APPID);

        // The handler is registered before sendReq, so it is already listening when the reply
        // comes back; being a singleton, it keeps the first api and controller it was given.
        WXEntryHandler.getInstance(loginController,api).handle();

        if (!api.isWXAppInstalled()) {
            ToastUtil.showMessage(context,"请安装微信");
            return;
        }

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_login";
        api.sendReq(req);
    }
}
