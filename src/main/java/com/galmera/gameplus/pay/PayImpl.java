/*
 * Starts the web payment screen for an order and turns its exit result into one PayCallback call.
 * Before starting PayActivity, it installs a static ExitPayActivityEvent that captures the order's
 * ids. A status of -1 gives the cancel code, and an empty trade number gives the failure code.
 * Otherwise the order status is checked asynchronously, where 0 means success (a distinct code
 * when the order has a codeKey) and any other status means failure. Because event is static, each
 * call replaces the listener from any earlier call.
 */
package com.galmera.gameplus.pay;

import android.app.Activity;
import android.content.Intent;

import com.galmera.gameplus.callback.PayCallback;
import com.galmera.gameplus.config.Assembly;
import com.galmera.gameplus.impl.ErrorCodeUtil;
import com.galmera.gameplus.utils.GLRequestExecutor;
import com.galmera.gameplus.utils.StringUtils;
import com.galmera.gameplus.utils.log.Log;

import java.util.HashMap;
import java.util.Map;

public class PayImpl {

	private static final String TAG = "PayImpl";
	public static void goPayActivity(final Activity _context, final String _userId, final String groupId, final String _orderid, final String _areaId, final String _productId,
									 final String _extend, final PayCallback _callback, final OrderModel mordermodel) {

		// Must be assigned before startActivity, since PayActivity reads it when it finishes.
		PayActivity.event = new PayActivity.ExitPayActivityEvent() {

			@Override
			public void onEvent(int status, final String OutTradeNo)  {
				// The same map goes to every outcome; S_orderid holds the page's trade number and
				// may be null.
				Map<String, String> retMap = new HashMap<>();
				retMap.put("S_orderid", OutTradeNo);
				retMap.put("orderid", _orderid);
				retMap.put("areaid", _areaId);
				retMap.put("productid", _productId);
				retMap.put("extend", _extend);
				retMap.put("userid", _userId);
				retMap.put("groupId", groupId);
				if (status == -1) {
					if (_callback != null) {
						_callback.callback(Integer.valueOf(
								"-10869609"), ErrorCodeUtil.getMessageByErrorCode(
								"-10869609", "取消支付"), retMap);
					}
				} else {
					if (StringUtils.isNull(OutTradeNo)) {
						if (_callback != null) {
							_callback.callback(Integer.valueOf(
									"-10869604"), ErrorCodeUtil.getMessageByErrorCode(
									"-10869604", "支付失败，请稍后再试"), retMap);
						}
					} else {
						// Assembly.isPortrait is passed in and written back unchanged by
						// checkOrderStatus.
						checkOrderStatus(_context, OutTradeNo, Assembly.isPortrait, new CheckPayOrderStatusCallback() {
							@Override
							public void callback(int status, String message) {
								if (_callback != null) {
									if (status == 0) {
										// A non-empty codeKey selects the scan-payment success
										// code instead of 0.
										if (StringUtils.isNotEmpty(mordermodel.getCodeKey())){
											_callback.callback(Integer.valueOf(
													"-10869638"), "扫码支付成功。", retMap);
										}else {
											_callback.callback(Integer.valueOf(
													"0"), "支付成功。", retMap);
										}
									} else if (status == -1) {
										Log.debug(TAG, "玩家放弃等待...........");
										_callback.callback(Integer.valueOf(
												"-10869604"), ErrorCodeUtil.getMessageByErrorCode(
												"-10869604", "支付失败，请稍后再试"), retMap);
									} else {
										_callback.callback(Integer.valueOf(
												"-10869604"), ErrorCodeUtil.getMessageByErrorCode(
												"-10869604", "支付失败，请稍后再试"), retMap);
									}
								}
							}
						});
					}
				}
			}
		};

		Intent intent = new Intent(_context, PayActivity.class);
		intent.putExtra("orderData", mordermodel);
		_context.startActivity(intent);
	}

	/**
	 * Runs CheckPayOrderStatusThread through GLRequestExecutor.doAsync and forwards its status and
	 * message to callback unchanged.
	 */
	private static void checkOrderStatus(final Activity activity, String outTradeNo, boolean isPortrait, final CheckPayOrderStatusCallback callback) {
		Assembly.isPortrait = isPortrait;
		GLRequestExecutor.doAsync(new CheckPayOrderStatusThread(activity, outTradeNo, new CheckPayOrderStatusCallback() {
			@Override
			public void callback(int status, String message){
				callback.callback(status, message);
			}
		}));
	}
}
