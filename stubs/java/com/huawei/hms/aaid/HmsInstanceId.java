// Stand-in for Huawei HMS (com.huawei.hms.aaid, not served). HMS Core is not on this machine, so getToken
// fails as the real one does without it; a token only arrives through HmsMessageService.onNewToken.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException(-1, "HMS Core is not installed");
    }
}
