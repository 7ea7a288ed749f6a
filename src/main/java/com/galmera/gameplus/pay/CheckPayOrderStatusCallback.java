package com.galmera.gameplus.pay;

/**
 * 回调
 *
 */
interface CheckPayOrderStatusCallback {


    /**
     * 执行回调
     *
     * @param status 返回状态
     * @param msg 返回说明
     */
    public void callback(int status, String msg);
}
