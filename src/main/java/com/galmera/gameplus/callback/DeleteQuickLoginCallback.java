package com.galmera.gameplus.callback;

/**
 * 快速登录列表删除账号回调
 */
public interface DeleteQuickLoginCallback {

    void onClick(int position);
}
