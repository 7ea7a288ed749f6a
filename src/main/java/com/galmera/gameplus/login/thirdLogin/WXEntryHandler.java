/*
 * Receives WeChat authorization responses through GHomeWXEntryActivity and turns a granted code
 * into a login. WeiXinLogin creates the single instance with its IWXAPI and calls handle to
 * register it as the entry activity's listener. The activity then calls onCreate or onNewIntent,
 * which pass the intent to IWXAPI, and IWXAPI calls back onResp.
 */
package com.galmera.gameplus.login.thirdLogin;

import android.app.Activity;
import android.content.Intent;

import com.velrizo.sdk.common.GHomeActivityListener;
import com.velrizo.sdk.common.GHomeWXEntryActivity;
import com.galmera.gameplus.login.LoginController;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryHandler implements GHomeActivityListener, IWXAPIEventHandler {

    private IWXAPI api;
    private Activity activity;
    private LoginController loginController;
    private static WXEntryHandler INSTANCE;

    private WXEntryHandler(LoginController loginController, IWXAPI api) {
        this.loginController = loginController;
        this.api = api;
    }

    public static WXEntryHandler getInstance(LoginController loginController, IWXAPI api) {
        // Only the first call's controller and api are kept, and later calls with other arguments
        // get the existing instance unchanged.
        if (INSTANCE == null) {
            INSTANCE = new WXEntryHandler(loginController, api);
        }
        return INSTANCE;
    }

    public static WXEntryHandler getInstance() {
        return INSTANCE;
    }

    public void handle() {
        GHomeWXEntryActivity.setWXEntryListener(this);
    }

    public void destroy() {
        GHomeWXEntryActivity.destroyWXEntryListener();
    }

    @Override
    public void onCreate(Activity activity) {
        // The activity is stored so that onResp can finish it and pass it into the login.
        this.activity = activity;
        api.handleIntent(activity.getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent, Activity activity) {
        // Replacing the intent keeps getIntent consistent with the intent just handled before the
        // activity is closed.
        activity.setIntent(intent);
        api.handleIntent(intent, this);
        activity.finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Every branch finishes the entry activity, and only ERR_OK starts a login, passing the
        // authorization code with type "300".
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                activity.finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                String code = ((SendAuth.Resp) baseResp).code;
                loginController.doThirdLogin(this,activity, code, "300", null);
                activity.finish();
                break;
            default:
                activity.finish();
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (api != null) {
            api.handleIntent(data, this);
        }
    }



}
