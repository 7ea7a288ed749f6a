package app.open.auth;

import android.content.Context;
import android.os.Bundle;

import app.open.response.ResponseSender;

import com.bridario.daoyu.opensdk.model.OpenApiReq;

public class ApiRequestManager {

    public OpenApiReq pendingRequest;

    public static ApiRequestManager instance;

    public static ApiRequestManager getInstance() {
        if (instance == null) {
            synchronized (ApiRequestManager.class) {
                if (instance == null) {
                    instance = new ApiRequestManager();
                }
            }
        }

        return instance;
    }

    public void sendResponse(Context context, boolean needVerifyRequest, int errCode, String errMsg) {
        String appId = null;

        String clientId = null;
        int requestType = 0;

        if (needVerifyRequest) {
            if (pendingRequest == null) {
                return;
            }
        }

        if (pendingRequest != null) {
            appId = pendingRequest.appId;
            clientId = pendingRequest.clientId;
            requestType = pendingRequest.openApiType;
        }

        pendingRequest = null;

        Bundle bundle = new Bundle();
        bundle.putInt("_dy_opensdk_resp_code", errCode);
        bundle.putString("_dy_opensdk_resp_err_msg", errMsg);
        bundle.putString("_dy_opensdk_resp_open_id", null);
        bundle.putInt("_dy_opensdk_resp_type", requestType);
        bundle.putString("_dy_opensdk_resp_app_id", appId);
        bundle.putString("_dy_opensdk_resp_client_id", clientId);
        ResponseSender.sendBundle(context, bundle);
    }

}
