/*
 * Starts Daoyu game authorization and routes its reply into the login flow. The constructor builds
 * a DYAPI for the activity and registers the client id, and startLogin opens game auth with the
 * app id. The static onDaoyuAuthCallback later receives the response. Code 0 passes the openId and
 * clientId to LoginController, code -4 shows a not-installed toast, and every other code is only
 * logged.
 */
package com.galmera.gameplus.login.thirdLogin;

import android.app.Activity;
import android.util.Log;

import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.login.LoginController;
import com.tellanix.glog.util.ToastUtil;
import com.bridario.daoyu.opensdk.model.OpenApiResp;
import com.bridario.daoyu.opensdk.openapi.DYAPI;
import com.bridario.daoyu.opensdk.openapi.DYAPIFactory;

public class DaoyuLogin {
    private static final String TAG = "DaoyuLogin";

    private DYAPI dyApi;

    public DaoyuLogin(Activity activity){
        // Registration happens in the constructor, so startLogin on this instance always uses a
        // DYAPI that has already been registered.
        dyApi = DYAPIFactory.crateDYAPI(activity);
        dyApi.registerDYAPI(Config.DAOYU_CLIENTID);
    }

    public void startLogin(){
        dyApi.openGameAuth(Config.APP_ID);
    }


    /**
     * 处理叨鱼授权回调
     *
     * @param activity activity
     * @param resp     登录返回的消息
     */
    public static void onDaoyuAuthCallback(Activity activity, OpenApiResp resp) {
        Log.e(TAG, "onResp:" + resp.toString());

        switch(resp.code){
            case 0:
                Log.d(TAG, "获取授权信息成功：" + resp.openId);
                //授权成功，将openId和clientID交给登录流程进行身份验证。
                LoginController.getInstance().doDaoyuAuthLogin(activity,activity,resp.openId,resp.clientId);
                break;
            case -1:
            case -2:
            case -3:
            case -5:
                Log.e(TAG, "获取授权信息失败：" + resp.errMsg);
                break;
            case -4:
                ToastUtil.show(activity,"尚未安装叨鱼APP");
                Log.e(TAG, "获取授权信息失败：" + resp.errMsg);
                break;
            default:
                Log.d(TAG, "未知错误");
                break;
        }
    }
}
