package com.galmera.gameplus.login.model;

import com.galmera.gameplus.callback.ErrorCallback;

/**
 * Callers may pass the same callback into several slots, and each slot may be invoked with the
 * confirm result.
 */
public interface LoginConfirm {
	/**
	 * 确认提示信息
	 * @param msg 需要被确认的信息
	 * @param cbRetry 重试
	 * @param cbCancel 取消
	 * @param cbOk 确定
	 * @param cbSwitchAcc 切换账号
	 */
	public void confirm(String msg,ErrorCallback cbRetry,ErrorCallback cbCancel,ErrorCallback cbOk,ErrorCallback cbSwitchAcc);
}
