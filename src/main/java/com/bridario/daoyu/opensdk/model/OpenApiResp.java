/*
 * Response model for an auth result. createByBundle rebuilds it from the extras of a returned
 * intent, toBundle writes the same fields back under the same keys, and RespCode lists the numeric
 * result codes stored in code.
 */
package com.bridario.daoyu.opensdk.model;

import android.os.Bundle;

public class OpenApiResp {
    public int code;        // 错误码
    public String errMsg;   // 错误信息
    public String openId;
    public int openApiType;
    public String appId;
    public String clientId;

    public OpenApiResp() {
    }

    /**
     * Never returns null. A null bundle gives a generic failure with a fixed message. A missing
     * key falls back to a default: code becomes RESP_ERR_COMM, openApiType becomes
     * TYPE_CLOUD_GAME_LOGIN, and strings become empty.
     */
    public static OpenApiResp createByBundle(Bundle bundle) {
        OpenApiResp resp = new OpenApiResp();
        if (bundle == null) {
            resp.code = RespCode.RESP_ERR_COMM;
            resp.errMsg = "获取认证信息失败，请稍后再试";
        } else {
            // An empty bundle therefore reads as code -1 with an empty errMsg and openId, not as
            // success.
            resp.code = bundle.getInt("_dy_opensdk_resp_code", RespCode.RESP_ERR_COMM);
            resp.errMsg = bundle.getString("_dy_opensdk_resp_err_msg", "");
            resp.openId = bundle.getString("_dy_opensdk_resp_open_id", "");
            resp.openApiType = bundle.getInt("_dy_opensdk_resp_type", OpenApiType.TYPE_CLOUD_GAME_LOGIN);
            resp.appId = bundle.getString("_dy_opensdk_resp_app_id", "");
            resp.clientId = bundle.getString("_dy_opensdk_resp_client_id", "");
        }
        return resp;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // Null string fields are stored as null values, and createByBundle reads them back as
        // empty strings, since the default applies to explicit nulls too.
        bundle.putInt("_dy_opensdk_resp_code", this.code);
        bundle.putString("_dy_opensdk_resp_err_msg", this.errMsg);
        bundle.putString("_dy_opensdk_resp_open_id", this.openId);
        bundle.putInt("_dy_opensdk_resp_type", this.openApiType);
        bundle.putString("_dy_opensdk_resp_app_id", this.appId);
        bundle.putString("_dy_opensdk_resp_client_id", this.clientId);
        return bundle;
    }

    @Override
    public String toString() {
        return "OpenApiResp{" +
                "code=" + code +
                ", errMsg='" + errMsg + '\'' +
                ", openId='" + openId + '\'' +
                ", openApiType=" + openApiType +
                ", appId='" + appId + '\'' +
                ", clientId='" + clientId + '\'' +
                '}';
    }

    /**
     * 返回给第三方消息的通用错误码
     */
    public interface RespCode {
        /**
         * 正常
         */
        int RESP_OK = 0;
        /**
         * 通用错误
         */
        int RESP_ERR_COMM = -1;
        /**
         * 用户取消操作
         */
        int RESP_ERR_USER_CANCEL = -2;
        /**
         * 授权被拒绝
         */
        int RESP_ERR_AUTH_DENIED = -3;
        /**
         * 应用未安装或版本过低
         */
        int RESP_ERR_DAOYU_INSTALL = -4;
        /**
         * 请求发送失败
         */
        int RESP_ERR_SENT_FAILED = -5;
    }
}
