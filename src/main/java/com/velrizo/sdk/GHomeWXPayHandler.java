package com.velrizo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.drarevio.api.GskWebApi;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.utils.log.Log;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velrizo.sdk.common.GHomeActivityListener;
import com.velrizo.sdk.common.GHomeWXPayActivity;

/**
 * 处理微信支付回调(GHomeWXPayActivity)，支付结果交给收银台的 GskWebApi.wxHandler
 */
public class GHomeWXPayHandler implements GHomeActivityListener, IWXAPIEventHandler {

    private static final String TAG = "GHomeWXPayHandler";

    private static GHomeWXPayHandler INSTANCE;

    private IWXAPI api;
    private Activity activity;

    private GHomeWXPayHandler() {
    }

    public static GHomeWXPayHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GHomeWXPayHandler();
        }
        return INSTANCE;
    }

    public void handle() {
        GHomeWXPayActivity.setWXPayListener(this);
    }

    public void destroy() {
        GHomeWXPayActivity.destroyWXPayListener();
    }

    @Override
    public void onCreate(Activity activity) {
        this.activity = activity;
        api = WXAPIFactory.createWXAPI(activity, Config.WEIXIN_APPID);
        api.handleIntent(activity.getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent, Activity activity) {
        this.activity = activity;
        activity.setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.debug(TAG, "onResp type = " + baseResp.getType() + ", errCode = " + baseResp.errCode);
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            GskWebApi.isWxPayClicked = false;
            GskWebApi.wxHandler handler = new GskWebApi.wxHandler();
            Message msg = new Message();
            msg.what = baseResp.errCode;
            handler.sendMessage(msg);
        }
        if (activity != null) {
            activity.finish();
        }
    }
}
