/*
 * Request model for an auth call. The constructor stamps the caller's package, the current time
 * and a random id. The caller then fills in the type, ids and ext, and toBundle flattens every
 * field into intent extras under fixed string keys.
 */
package com.bridario.daoyu.opensdk.model;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class OpenApiReq {
    public String sdkVersionName = "1.0.1";

    public String appPackageName;
    public int openApiType;

    public String appId;
    public String clientId;

    public String ext;
    public String timestamp;
    public String reqId;

    /**
     * A null context leaves appPackageName null, but the request is still built.
     */
    public OpenApiReq(Context context) {
        if (null != context){
            appPackageName = context.getPackageName();
        }

        this.timestamp = String.valueOf(System.currentTimeMillis());
        // A random UUID with its hyphens stripped, which gives 32 hex characters, so each request
        // carries its own id.
        this.reqId = UUID.randomUUID().toString().replace("-", "");
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("_dy_opensdk_req_app_package", this.appPackageName);
        bundle.putString("_dy_opensdk_req_sdk_version", this.sdkVersionName);
        bundle.putInt("_dy_opensdk_req_type", this.openApiType);
        bundle.putString("_dy_opensdk_req_app_id", this.appId);
        bundle.putString("_dy_opensdk_req_client_id", this.clientId);
        bundle.putString("_dy_opensdk_req_ext", this.ext);
        // Timestamp and id use a shorter key prefix than the other fields, so readers must use
        // these exact keys.
        bundle.putString("_opensdk_req_timestamp", this.timestamp);
        bundle.putString("_opensdk_req_id", this.reqId);
        return bundle;
    }

    @Override
    public String toString() {
        return "OpenApiReq{" +
                "appPackageName='" + appPackageName + '\'' +
                ", sdkVersionName='" + sdkVersionName + '\'' +
                ", openApiType=" + openApiType +
                ", appId='" + appId + '\'' +
                ", clientId='" + clientId + '\'' +
                ", ext='" + ext + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", reqId='" + reqId + '\'' +
                '}';
    }
}
