/*
 * Callback that handleIntent invokes with the parsed response.
 */
package com.bridario.daoyu.opensdk.openapi;

import com.bridario.daoyu.opensdk.model.OpenApiResp;

public interface DYAPIEventHandler {
    /***
     * 请求结果回调
     */
    void onResp(OpenApiResp openApiResp);
}
