/*
 * Integer codes that tag a request and its response with their kind.
 */
package com.bridario.daoyu.opensdk.model;

public interface OpenApiType {
    //sdk授权登录
    int TYPE_AUTH_LOGIN = 1;

    //云游戏场景授权获取游戏uid
    int TYPE_CLOUD_GAME_LOGIN = 2;
}
