package com.bridario.daoyu.opensdk.openapi;

import android.content.Intent;

/**
 * Get an instance from DYAPIFactory. After detach, DYApiImpl throws IllegalStateException from
 * every method here.
 */
public interface DYAPI {
    /**
     * 注册App到配置大厅平台
     *
     * @param clientId 配置大厅的客户端Key
     */
    void registerDYAPI(String clientId);

    /**
     * 第三方游戏云游戏模式授权登录
     *
     * @param gameAppId 游戏appid
     * @return 如果已经唤起请求则返回true,没有唤起返回false
     */
    boolean openGameAuth(String gameAppId);

    /**
     *
     * 第三方游戏云游戏模式授权登录
     *
     * @param gameAppId 游戏appid
     * @param ext 游戏传入透传参数
     * @return 如果已经唤起请求则返回true,没有唤起返回false
     */
    boolean openGameAuth(String gameAppId, String ext);

    /**
     * 解析intent并回调DYAPIEventHandler
     *
     * @return 回调了eventHandler返回true,否则返回false
     */
    boolean handleIntent(Intent intent, DYAPIEventHandler eventHandler);

    /**
     * 启动浏览器下载安装
     */
    void installDaoYu();

    /**
     * 判断app是否安装
     */
    boolean isDYAppAppInstalled();
}
