/*
 * Adapts the guest flow for payment. doPay either runs the payment real-name check directly when
 * guestId counts as null, or shows the guest-upgrade prompt. onCallback captures LOGIN_DONE and
 * turns it into a single cbGuest report of 0, so a finished upgrade or a skipped real-name step
 * ends there. Finishing the upgrade saves the login info before that check. doClose cancels
 * immediately from the guest prompt or the real-name page, and asks for confirmation anywhere
 * else.
 */
package com.galmera.gameplus.login.model;

import android.content.Context;

import com.galmera.gameplus.callback.ErrorCallback;
import com.galmera.gameplus.impl.object.LoginInfoModel;
import com.galmera.gameplus.login.LoginContext;
import com.galmera.gameplus.login.LoginData;
import com.galmera.gameplus.utils.StringUtils;
import com.galmera.gameplus.utils.log.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 充值
 */
public class PayManager extends GuestManager {
	private final String TAG = "PayManager";
	public PayManager(LoginContext lc, String guestId, LoginConfirm confirmUpgrade, Callback cbGuest) {
		super(lc, guestId, confirmUpgrade, cbGuest);
		
	}

	@Override
	public String getGuestId() {
		return guestId;
	}
	
	@Override
	protected void initJump() {
		super.initJump();
		mapJump.put(new PairKey(LoginStatus.LOGIN_PASSWORD, "doClose"), 1);//密码登录界面
		mapJump.put(new PairKey(LoginStatus.LOGIN_FILLREALINFO, "doClose"), 1);//实名信息
		mapJump.put(new PairKey(LoginStatus.PAY_FILLREALINFO, "doClose"), 1);//实名信息
	}

	/**
	 * 游客升级和充值的时候，登陆回调
	 * @param cbCode
	 * @param loginData
     * @param statusCallback
     */
	public void doGuestCallback(final int cbCode,final LoginInfoModel loginData,final StatusCallback statusCallback){
		// Code 0 records the guest-upgrade login method before onLoginSuccess. Any other code
		// emits LOGIN_CANCEL.
		Log.debug(TAG, "doGuestCallback code = " + cbCode);
		if(cbCode == 0){
			loginMethod = LoginContants.LOGIN_METHOD_GUESTUPGRADE;
			onLoginSuccess(loginData, false, false, statusCallback);
		}else{
			onCallback(LoginStatus.LOGIN_CANCEL, statusCallback, null);
		}
	}

	@Override
	public void doClose(LoginConfirm confirm, final StatusCallback statusCallback) {
		// With no confirmer there is no dialog, and closing cancels straight away.
		if(null == confirm){
			onJumpCancel(statusCallback);
			return ;
		}
		Log.debug(TAG,"doClose state = "+state);
		// Closing the guest prompt or the real-name page cancels without asking.
		if(LoginStatus.LOGIN_PAY_GUEST_GRADE == state){
			onJumpCancel(statusCallback);
		}else if(LoginStatus.LOGIN_FILLREALINFO == state){
			onJumpCancel(statusCallback);
		}else{
			// cbRetry fills the retry, ok and switch-account slots and re-emits the state current
			// when clicked. Only cancel (cbCancel) runs the doClose jump.
			ErrorCallback cbRetry = new ErrorCallback() {
				@Override
				public void callback(int code, String message) {
					//继续
					onCallback(state, statusCallback, null);
				}
			};
			ErrorCallback cbCancel = new ErrorCallback() {
				@Override
				public void callback(int code, String message) {
					onJump("doClose", statusCallback);
				}
			};
			confirm.confirm(null,cbRetry, cbCancel,cbRetry,cbRetry);
		}
	}

	public void doPay(RealInfoData realInfoData, final StatusCallback statusCallback) {
		// Resets state before the branch so doClose sees a fresh flow.
		state = LoginStatus.LOGIN_INIT;
		// When StringUtils.isNull treats guestId as null, the user counts as logged in and the
		// given real-name data is used as is.
		if (StringUtils.isNull(guestId)) {
			//已登陆
			loginContext.loginResult.realInfoData = realInfoData;
			onPayRealInfo(statusCallback);
		} else {
			//需要弹出登陆/游客升级弹框
			onCallback(LoginStatus.LOGIN_PAY_GUEST_GRADE, statusCallback, null);
		}
	}

	@Override
	public void doClickConfirmGuestUpgradeFinish(Context context, final StatusCallback statusCallback) {
		// Unlike the base class, this does not fire cbGuest directly. It persists the login data
		// first, and the report then arrives through LOGIN_DONE in onCallback after the real-name
		// check.
		LoginData.setLoginInfo(this.context, loginContext.loginData);
		onPayRealInfo(statusCallback);
	}

	@Override
	protected void onCallback(int status, StatusCallback statusCallback, Map<String, String> map) {
		Log.debug(TAG,"onCallback status = "+status);
		// LOGIN_DONE never reaches the base handler. If cbGuest was already used, it does nothing.
		if (LoginStatus.LOGIN_DONE == status) {
			if (null != cbGuest) {
				cbGuest.callback(Integer.parseInt("0"), loginContext, statusCallback);
				cbGuest = null;
			}
		}else {
			super.onCallback(status, statusCallback, map);
		}
	}
	
	/**
	 * 充值填写实名信息
	 * @param statusCallback
	 */
	private void onPayRealInfo(StatusCallback statusCallback){
		// No real-name step means LOGIN_DONE and thus the cbGuest report. Otherwise the real-name
		// page opens with force "1" or "0".
		if(!loginContext.loginResult.realInfoData.showForPay()){
			onCallback(LoginStatus.LOGIN_DONE, statusCallback, null);
		}else{
			Map<String, String> req = new HashMap<String, String>();
			req.put("force", loginContext.loginResult.realInfoData.isForceForPay()?"1":"0");
			onCallback(LoginStatus.PAY_FILLREALINFO, statusCallback, req);
		}
	}

	@Override
	protected Map<String,String> getLoginDoneData(){
		return null;
	}


}
