/*
 * Receives the Daoyu SDK's authorization response as an activity callback and hands it, together
 * with this activity, to DaoyuLogin.onDaoyuAuthCallback.
 */
package com.cyriria.quanefen.dyapi;

import com.galmera.gameplus.login.thirdLogin.DaoyuLogin;
import com.bridario.daoyu.opensdk.activity.DaoYuHandlerActivity;
import com.bridario.daoyu.opensdk.model.OpenApiResp;

/**
 * Daoyu登陆回调入口
 */
public class DYEntryActivity extends DaoYuHandlerActivity {

    /**
     * Daoyu登陆授权回调
     *
     * @param resp sdk返回数据
     */
    @Override
    public void onResp(OpenApiResp resp) {
        DaoyuLogin.onDaoyuAuthCallback(this, resp);
    }
}
