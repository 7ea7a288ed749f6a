/*
 * Runs the sign-in steps for turning a guest into a phone account. SMS or password authentication
 * stores the returned LoginInfoModel, with the phone set, in loginContext.loginData.
 * tryGuestUpgrade then sends that data's ticket with guestId to the server. The server's
 * nextAction picks what happens next: a nickname page, a confirmation dialog that can loop back
 * into the upgrade, or a direct success. Set-password, nickname and upgrade requests all read the
 * ticket from loginContext.loginData, so a successful authentication must come first. Each place
 * that fires cbGuest sets it to null straight after, so only the first cancel or finish reaches
 * it.
 */
package com.galmera.gameplus.login.model;

import android.content.Context;
import android.text.TextUtils;

import com.galmera.gameplus.callback.ErrorCallback;
import com.galmera.gameplus.callback.HttpCallback;
import com.galmera.gameplus.callback.HttpDefaultCallback;
import com.galmera.gameplus.impl.ErrorCodeUtil;
import com.galmera.gameplus.impl.ServerApi;
import com.galmera.gameplus.impl.object.LoginInfoModel;
import com.galmera.gameplus.login.LoginContext;
import com.galmera.gameplus.utils.DataReport;
import com.galmera.gameplus.utils.log.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 游客升级
 */
public class GuestManager extends LoginManager {
	/**
	 * Receives the outcome code: 0 with the login context when finished, or -100 with a null
	 * context when cancelled.
	 */
	public interface Callback {
		public void callback(int code, LoginContext loginContext, StatusCallback statusCallback);
	}

	private static final String TAG = "GuestManager";
	/**
	 * Sent with every guestUpgrade request.
	 */
	protected String guestId = "";//游客guestId
	protected Callback cbGuest = null;//登录回调
	/**
	 * Null is allowed; with no confirmer, a nextAction "100" reply ends without any further
	 * callback.
	 */
	private LoginConfirm confirmUpgrade = null;//升级弹框回调
	
	public GuestManager(LoginContext lc, String guestId, LoginConfirm confirmUpgrade, Callback cbGuest) {
		super();
		this.loginContext = lc;
		this.guestId = guestId;
		this.confirmUpgrade = confirmUpgrade;
		this.cbGuest = cbGuest;
	}

	@Override
	protected void initJump() {
		// These (state, operation) pairs go in after the base entries. PairKey orders keys by
		// state first and then by operation name.
		super.initJump();
		// 102 is LoginStatus.LOGIN_PASSWORD and 101 is LoginStatus.LOGIN_SMS.
		mapJump.put(new PairKey(102, "doClose"), 1);//密码登录界面
		mapJump.put(new PairKey(101, "doClose"), 1);//选择登陆方式界面关闭
		mapJump.put(new PairKey(101, "doBack"), 1);//选择登陆方式界面返回
	}

	@Override
	protected void onJumpCancel(final StatusCallback statusCallback) {
		Log.debug(TAG, "onJumpCancel 1");
		if (cbGuest != null) {
			// Parses to -100 and reports a cancel with no login context. Clearing cbGuest
			// afterwards makes a second cancel a no-op.
			cbGuest.callback(Integer.parseInt("-100"), null, statusCallback);
			Log.debug(TAG, "onJumpCancel 2");
			cbGuest = null;
		}
	}

	@Override
	protected void onJumpInit() {
		//游客这里不需要处理
	}

	@Override
	public void doCancel(LoginConfirm lgc, final StatusCallback statusCallback) {
		//游客这里没有任何操作
	}

	/**
	 * 启动登录
	 *
	 * @param statusCallback
	 */
	protected void onStartPage(LoginConfirm lgc, final StatusCallback statusCallback) {
		// The guest flow opens on the SMS page (101), never on the select-mode page (100).
		onCallback(101, statusCallback, null);
	}

	//-----手机号登陆，其中第一步快速登录---------------------------------------------------------------------------------

	public void doSmsLogin(final Object tag, final Context context, final String phone, final String identCode,
							   final String type, final StatusCallback statusCallback) {
		// On success the phone is attached and the data is stored before branching. A reply with
		// noPassword "1", or any type other than "4", goes to the set-password page with the
		// phone. For example, type "1" (find password) always lands there. Only type "4" with an
		// existing password goes on to the guest upgrade.
		ServerApi.smsAuth(tag, context, phone, identCode, type,
				new HttpDefaultCallback<LoginInfoModel>() {
					@Override
					public void callback(int rsCode, String msg, LoginInfoModel data) {
						Log.debug(TAG, "doSmsAuth Callback,code = " + rsCode + ",message = " + msg);
						if (rsCode != 0) {
							onFailed(rsCode, msg, statusCallback);
						} else {
							// Stored on loginData so tryGuestUpgrade can copy the phone onto the
							// upgrade response later.
							data.setPhone(phone);
							loginContext.loginData = data;
							if ("1".equals(data.getNoPassword())) {
								Map<String, String> req = new HashMap<String, String>();
								req.put("phone", phone);
								onCallback(LoginStatus.LOGIN_SETPASSWORD, statusCallback, req);
								return;
							}
							if (!"4".equals(type)) {
								//非登陆
								Map<String, String> req = new HashMap<String, String>();
								req.put("phone", phone);
								onCallback(LoginStatus.LOGIN_SETPASSWORD, statusCallback, req);
								return;
							}
							//登陆完成直接跳转
							onAuthSuccess(statusCallback);
						}
					}
				});
	}

	//-----密码登录---------------------------------------------------------------------------------

	public void doPwdLogin(final Object tag, final Context context,final LoginConfirm confirm,final RiskCtrlInterface ricif, final String phone,
							   final String password, final StatusCallback statusCallback) {
		// Passing confirm and ricif lets a nextAction "8" reply raise a check-code challenge
		// instead of failing.
		ServerApi.pwdAuth(tag, context, phone, password,
				new HttpDefaultCallback<LoginInfoModel>() {
					@Override
					public void callback(int rsCode, String msg, LoginInfoModel data) {
						Log.debug(TAG, "onPwdAuth Callback,code = " + rsCode + ",message = " + msg);
						onPwdLoginCallback(confirm,ricif,phone,statusCallback,rsCode,msg,data);
					}
				});
	}

	/**
	 * Resubmits after a check-code challenge. It passes null confirm and ricif, so a repeated "8"
	 * reply falls into the failure branch instead of opening another challenge.
	 */
	protected void checkCodePwdLogin(final Object tag, final Context context,final boolean isAliVerify,final String phone,String ticket , final String checkCodeStr,
									 final String checkCodeGuid,final StatusCallback statusCallback) {
		ServerApi.checkCodeAuth(tag, context, isAliVerify,checkCodeStr ,
				checkCodeGuid, new HttpDefaultCallback<LoginInfoModel>() {
					@Override
					public void callback(int rsCode, String msg, LoginInfoModel data) {
						Log.debug(TAG, "checkCodeAuth code = " + rsCode +
								",message = " + msg);
						onPwdLoginCallback(null,null,phone,statusCallback,rsCode,msg,data);
					}
				});
	}

	//-----设置密码---------------------------------------------------------------------------------

	@Override
	public void doSetPassword(final Object tag, final Context context, final String password,
							  final StatusCallback statusCallback) {
		// Needs loginContext.loginData from an earlier successful SMS or password auth, because
		// the ticket comes from there.
		ServerApi.setPassword(tag, context, loginContext.loginData.getTicket(), password,
				new HttpCallback() {
					@Override
					public void callback(int rsCode, String msg, Map<?, ?> data) {
						Log.debug(TAG, "doSetPassword Callback,code = " + rsCode + ",message = " + msg);
						if (rsCode == 0) {
							onAuthSuccess(statusCallback);
						} else {
							onFailed(rsCode, msg, statusCallback);
						}
					}
				});
	}

	/**
	 * A challenge is shown only when the data is present, nextAction is "8", and a risk-control
	 * handler exists. Otherwise rsCode alone decides between failure and success.
	 */
	private void onPwdLoginCallback(final LoginConfirm confirm, final RiskCtrlInterface ricif, final String phone,
								   final StatusCallback statusCallback, int rsCode, String msg, LoginInfoModel data) {
		if (data != null && "8".equals(data.getNextAction()) && ricif != null) {
			//需要验证码校验
			//1 图形验证码，2 极验证，3 阿里云验证
			if(TextUtils.isEmpty(data.getImagecodeType())){
				ricif.showImageCode(data.getCheckCodeGuid(),phone,data.getCheckCodeUrl(),"");
			}else {
				switch (data.getImagecodeType()) {
					case LoginContants.CODEKEY_TYPE_IMAGE://兼容就版本
						ricif.showImageCode(data.getCheckCodeGuid(),phone,data.getCheckCodeUrl(),"");
						break;
					case LoginContants.CODEKEY_TYPE_GEETEST://极验证
						// Only this widget gets the width and height from the response.
						ricif.showQuickValidate(data.getCheckCodeGuid(),phone,data.getCheckCodeUrl(),"",data.getSdg_width(), data.getSdg_height());
						break;
					// Every other type, "3" included, reports ERROR_OPERATION_NOT_SUPPORTED with
					// the guid and URL in the map.
					default: {
						Map<String, String> req = new HashMap<>();
						req.put("checkCodeGuid", data.getCheckCodeGuid());
						req.put("checkCodeUrl", data.getCheckCodeUrl());
						onPwdLoginFailedCallback(confirm, phone, statusCallback, Integer.parseInt(ErrorCodeUtil.ERROR_OPERATION_NOT_SUPPORTED),
								ErrorCodeUtil.getMessageByErrorCode(ErrorCodeUtil.ERROR_OPERATION_NOT_SUPPORTED, msg), req);
						break;
					}
				}
			}
		} else {
			if (rsCode != 0) {
				//登陆失败
				Map<String, String> req = new HashMap<>();
				// When there is no handler but the server still asks for a check code, the guid
				// and URL are passed along in the failure map.
				if (data != null && "8".equals(data.getNextAction())) {
					req.put("checkCodeGuid", data.getCheckCodeGuid());
					req.put("checkCodeUrl", data.getCheckCodeUrl());
				}
				onPwdLoginFailedCallback(confirm, phone, statusCallback, rsCode, msg, req);
			} else {
				//登陆成功
				data.setPhone(phone);
				loginContext.loginData = data;
				onAuthSuccess(statusCallback);
			}
		}
	}


	//-----快速登录/短信登录---------------------------------------------------------------------------------
	
	private void onAuthSuccess(final StatusCallback statusCallback){
		Log.debug(TAG, "onAuthSuccess");
		// Every successful authentication goes through the guest upgrade request instead of
		// finishing login directly.
		tryGuestUpgrade(statusCallback);
	}
	
	//-----游客提示框设置昵称---------------------------------------------------------------------------------
	
	/**
	 * 点击游客提示框底部的完成
	 * @param context
	 */
	public void doClickConfirmGuestUpgradeFinish(Context context, final StatusCallback statusCallback) {
		// Reports 0 with the current login context, then clears cbGuest so the report happens
		// once.
		if(cbGuest != null) {
			cbGuest.callback(Integer.parseInt("0"), loginContext, statusCallback);
			cbGuest = null;
		}
	}
	
	/**
	 * 确定昵称
	 * @param context
	 * @param accDesc
	 */
	public void doClickConfirmAccDesc(final Object tag, final Context context, final String phone, final String accDesc,
			final StatusCallback statusCallback) {
		// This is the second upgrade request, sent after the nickname page and carrying accDesc.
		// On success it reports, calls onLoginSuccess, and replaces loginData with the new data.
		// It then drops the quick-login entry for the returned guest id and emits
		// GUEST_UPGRADE_EXTEND_SUCCESS with the phone and accDesc.
		ServerApi.guestUpgrade(tag, context, loginContext.loginData.getTicket(), guestId, accDesc,
				new HttpDefaultCallback<LoginInfoModel>() {
					@Override
					public void callback(int rsCode, String msg, LoginInfoModel data) {
						if(rsCode == 0){
							DataReport.guestUpgradeSucc();
							//组装新的LoginData
							data.setPhone(phone);
							onLoginSuccess(data, false, true, statusCallback);
							loginContext.loginData = data;
							
							Map<String, String> req = new HashMap<String, String>();
							req.put("phone", phone);
							req.put("accDesc", accDesc);
							// Uses the base class's context field, not the context parameter.
							QuickLoginData.removeQuickLoginData(GuestManager.this.context, data.getGuestId());
							onCallback(LoginStatus.GUEST_UPGRADE_EXTEND_SUCCESS, statusCallback, req);
						}else{
							onFailed(rsCode, msg, statusCallback);
						}
					}
				});
	}
	
	//-----游客升级---------------------------------------------------------------------------------
	
	/**
	 * 游客升级;login_success|guest_upgrade_success
	 */
	private void tryGuestUpgrade(final StatusCallback statusCallback) {
		Log.debug(TAG, "tryGuestUpgrade");
		// The first attempt sends a null accDesc, so the server's nextAction decides whether a
		// nickname is needed.
		ServerApi.guestUpgrade(this, context, loginContext.loginData.getTicket(), guestId, null,
				new HttpDefaultCallback<LoginInfoModel>() {
					@Override
					public void callback(int rsCode, String msg, LoginInfoModel data) {
						Log.debug(TAG, "onGuestUpgrade Callback,code = " + rsCode + ",message = " + msg);
						if (rsCode != 0) {
							onFailed(rsCode, msg, statusCallback);
						} else {
							// Keeps the phone used during authentication on the upgrade response
							// before it may replace loginData.
							data.setPhone(loginContext.loginData.getPhone());
							// "1" opens the nickname page with the phone, sub name, sub
							// description and guestId. doClickConfirmAccDesc continues from there.
							if("1".equals(data.getNextAction())){
								//弹出设置游客昵称
								Map<String, String> req = new HashMap<String, String>();
								req.put("phone", loginContext.loginData.getPhone());
								req.put("accName", data.getSubName());
								req.put("accDesc", data.getSubDesc());
								req.put("guestId", guestId);
								onCallback(LoginStatus.GUEST_UPGRADE_MODIFYDESC, statusCallback, req);
							}else if ("100".equals(data.getNextAction())) {
								if (confirmUpgrade != null) {
									ErrorCallback cbRetry = new ErrorCallback() {
										@Override
										public void callback(int code, String message) {
											onCallback(LoginStatus.LOGIN_SMS, statusCallback, null);
										}
									};
									ErrorCallback cbOk = new ErrorCallback() {
										@Override
										public void callback(int code, String message) {
											tryGuestUpgrade(statusCallback);
										}
									};
									confirmUpgrade.confirm(msg, cbOk, cbRetry, cbOk, cbOk);
								}
							} else {
								//游客直接升级成功
								loginContext.loginData = data;

								onLoginSuccess(data, false, true, statusCallback);
								Map<String, String> req = new HashMap<String, String>();
								req.put("phone", loginContext.loginData.getPhone());
								QuickLoginData.removeQuickLoginData(context, data.getGuestId());
								DataReport.guestUpgradeSucc();
								onCallback(LoginStatus.GUEST_UPGRADE_DIRECT_SUCCESS, statusCallback, req);
							}
						}
					}
				});
	}


}
