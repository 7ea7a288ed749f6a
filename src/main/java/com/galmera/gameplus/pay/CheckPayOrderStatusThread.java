/*
 * Polls the server for one order's payment result and delivers a single outcome to a
 * CheckPayOrderStatusCallback. run loops while the callback is still set, calling
 * ServerApi.checkPayResult and sleeping between attempts. Each response is mapped to a status and
 * message and passed to doCallback, which clears the callback so the loop stops. When an Activity
 * is present, the callback, the dialog flag and the dialog dismissal are all handled on its UI
 * thread.
 */
package com.galmera.gameplus.pay;

import android.app.Activity;

import com.galmera.gameplus.callback.HttpDefaultCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.impl.ServerApi;
import com.galmera.gameplus.impl.object.CheckPayResultResponse;
import com.galmera.gameplus.utils.log.Log;

/*
* 检测支付结果
 */
class CheckPayOrderStatusThread implements Runnable{
    private static final String TAG = "CheckPayOrderStatusThread";
    private String mOrderId = null;
    private Activity mActivity = null;
    private CheckPayOrderStatusDialog dialog = null;
    /**
     * Volatile because doCallback clears it, often on the UI thread, while run reads it on the
     * polling thread; null means the result has been delivered.
     */
    private volatile CheckPayOrderStatusCallback mCallback = null;
    /* 查询订单状态弹窗是否已显示 */
    private boolean dialogIsOpen = false;


    public CheckPayOrderStatusThread(Activity activity, String orderId, CheckPayOrderStatusCallback callback){
        this.mActivity = activity;
        this.mCallback = callback;
        this.mOrderId = orderId;
    }

    private final String getPayResultUrl( String orderId ){
        // The order id is appended as is, without URL encoding.
        return Config.DOMAIN + "/v1/gchannel/pay/orderstatus?orderid=" + orderId;
    }

    @Override
    public void run() {
        //发起HTTP请求，检测支付结果
        long waitTime = 2000;

        // The first wait is 2 s and every later wait is 5 s. A response with status 0 but no data
        // calls no doCallback, so polling goes on; every other response leads to doCallback and so
        // ends the loop.
        while( null != this.mCallback ) {
            ServerApi.checkPayResult(
                    this,
                    mActivity,
                    this.mOrderId,
                    new HttpDefaultCallback<CheckPayResultResponse>() {
                        @Override
                        public void callback(int status, String message, CheckPayResultResponse data) {

                            if( status == 0 ){
                                if( data ==null ){
                                    return ;
                                }
                                int check_status = data.getStatus();
                                if( 1 == check_status ){
                                    // 支付成功
                                    doCallback(0, "支付成功。");
                                }else if( -1 == check_status ){
                                    // 支付失败
                                    doCallback(-1, "用户放弃等待。");
                                }else {
                                    doCallback(-1, data.getMessage());
                                }
                            }else{
                                Log.debug( TAG, message );
                                doCallback(status, message);
                            }

                        }
                    }
            );

            try {
                Thread.sleep( waitTime );

                if( waitTime < 5000 ){
                    waitTime = 5000;
                }
            } catch (InterruptedException e) {
                // An interrupt stops polling without delivering any result.
                break;
            }

        }
    }

    /**
     * 打开查询订单状态弹窗
     */
    private void openCheckPayOrderStatusDialog(){

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if( !dialogIsOpen ) {
                    dialogIsOpen = true;
                    dialog = new CheckPayOrderStatusDialog(mActivity, CheckPayOrderStatusThread.this);
                    dialog.show();
                }
            }
        });
    }

    /**
     * 执行回调
     *
     * @param status    返回状态
     * @param msg   返回信息
     */
    void doCallback(final int status, final String msg){
        //有Activity时在UI线程中回调
        if( this.mActivity != null ){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Several poll responses may queue this Runnable before the callback is
                    // cleared; the null check makes only the first one reach the caller.
                    if( null != mCallback ) {

                        //关闭已打开的弹窗
                        if( dialogIsOpen ) {
                            dialogIsOpen = false;
                            dialog.dismiss();
                        }
                        mCallback.callback(status, msg);
                        mCallback = null;
                    }
                }
            });
        }else {
            if (null != mCallback) {
                mCallback.callback(status, msg);
                mCallback = null;
            }
        }
    }
}
