/*
 * Tracks per-login flags. Some are derived from the server's LoginInfoModel and some are recorded
 * as the user moves through the flow, with real-name details kept in a RealInfoData. init clears
 * every flag, update recomputes the server-derived ones, and setters record local progress such as
 * a password set or a phone bound. Query methods such as isNeedSetPassword combine the server flag
 * with that local progress. Whether the bind-phone prompt is due also depends on timestamps and a
 * refusal flag kept in SharedPreferences under the user id.
 */
package com.galmera.gameplus.login.model;

import android.content.Context;

import com.galmera.gameplus.impl.object.LoginInfoModel;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.galmera.gameplus.utils.TimeUtil;

public class LoginResult {
	/**
	 * Public and replaceable: PayManager.doPay swaps in its own instance.
	 */
	public RealInfoData realInfoData = null;
	
	private boolean isNeedSetPassword = false;//需要设置密码
	private boolean hasSetPassword = false;//设置过密码
	private boolean isNeedActive = false;//需要激活
	private boolean isExtendAccLogin = false;//延伸账号登录
	private boolean hasExtendAcc = false;//有延伸账号
	private boolean isNeedBindPhone = false;//需要绑定手机号
	private boolean canSkipBindPhone = false;//可以跳过绑定手机号
	private boolean hasBindPhone = false;//已经绑定手机号
	
	public LoginResult(){
		realInfoData = new RealInfoData();
	}
	
	/**
	 * Keeps the same RealInfoData object and resets its contents in place.
	 */
	public void init(){
		isNeedSetPassword = false;
		hasSetPassword = false;
		isNeedActive = false;
		isExtendAccLogin = false;
		hasExtendAcc = false;
		isNeedBindPhone = false;
		hasBindPhone = false;
		canSkipBindPhone = false;
		realInfoData.initData();
	}
	
	/**
	 * Leaves hasSetPassword, isExtendAccLogin and hasBindPhone untouched, so local progress
	 * survives until init. For example, show_bind 1 with the prompt shown today gives
	 * canSkipBindPhone true but isNeedBindPhone false.
	 */
	public void update(Context context,LoginInfoModel loginData){
		isNeedSetPassword = "1".equals(loginData.getNoPassword());
		isNeedActive = "1".equals(loginData.getActivation());
		//是否需要绑定手机号
		canSkipBindPhone = (1 == loginData.getShow_bind());
		isNeedBindPhone = (1 == loginData.getShow_bind() && !isInHideDays(context,loginData.getUserid()));
		//是否需要填写实名信息
		realInfoData.updateRealInfo(loginData);
		//是否有延伸账号
		hasExtendAcc = loginData.getHasExtendAccs() > 0;
	}


	//绑定手机弹窗是否处于隐藏期内
	private boolean isInHideDays(Context context,String userid){
		// The key is the user id itself. The default of 0 means the prompt was never recorded, so
		// it is not hidden.
		long lastShowTime = SharedPreferencesUtil.getSharedPreferencesValue(context, userid,0L);
		if(lastShowTime <= 0){
			return false;
		}
		// After the user refused, the hide period is the configured number of days; otherwise it
		// is 1 day. Once the period has passed, the timestamp is reset to now, which starts a new
		// period for later calls. With refuseDays 3, a prompt shown 2 days ago stays hidden; at 3
		// days it shows and the clock restarts.
		int dayNum = TimeUtil.diffDays(lastShowTime, System.currentTimeMillis());
		boolean isCheckRefuse = SharedPreferencesUtil.getSharedPreferencesValue(context, userid+"isCheckRefuse",false);
		if(isCheckRefuse){//点过取消隐藏天数取配置
			// An unset config reads as 0, so dayNum < 0 never holds and a refusal hides nothing.
			int refuseDays =  SharedPreferencesUtil.getSharedPreferencesValue(context, "KEY_THIRD_BIND_PHONE_REFUSE_DAYS",0);
			if(dayNum < refuseDays){
				return true;
			}else{
				SharedPreferencesUtil.setSharedPreferences(context,userid,System.currentTimeMillis());
			}
		}else{//点过关闭隐藏天数为1
			if(dayNum < 1){
				return true;
			}else{
				SharedPreferencesUtil.setSharedPreferences(context,userid,System.currentTimeMillis());
			}
		}
		return false;
	}
	
	/**
	 * 取消已有的实名制
	 */
	public void cancelRealInfo(boolean isPay){
		if(isPay){
			realInfoData.cancelPayRealInfo();
		}else{
			realInfoData.cancelRealInfo();
		}
	}
	
	/**
	 * 是否打开实名制填写界面
	 * @param show
	 */
	public void setSetCancelRealInfo(boolean show){
		realInfoData.setHasShowFullRealInfoForPay(show);
	}
	
	/**
	 * 设置实名信息
	 */
	public void fillRealInfo(){
		realInfoData.fillRealInfo();
	}
	
	/**
	 * 设置密码成功
	 */
	public void setPasswordSuccess(){
		hasSetPassword = true;
	}
	
	/**
	 * 是否需要设置密码
	 * @return
	 */
	public boolean isNeedSetPassword(){
		// True only while the server flags no password and no local success has been recorded.
		return (isNeedSetPassword && !hasSetPassword);
	}
	
	/**
	 * 是否有延伸账号登录
	 * @return
	 */
	public boolean isHasExtendAcc(){
		// Extend accounts are offered only when the current login is not itself an extend-account
		// login.
		return hasExtendAcc && !isExtendAccLogin;
	}
	
	public boolean isShowForLogin(){
		return realInfoData.showForLogin();
	}
	
	public void setNeedActive(boolean needActive){
		isNeedActive = needActive;
	}
	
	/**
	 * 是否需要激活
	 * @return
	 */
	public boolean isNeedActive(){
		return isNeedActive;
	}
	
	public boolean isForceForLogin(){
		return realInfoData.isForceForLogin();
	}

	public boolean isNeedBindPhone() {
		return isNeedBindPhone;
	}

	public void setNeedBindPhone(boolean needBindPhone) {
		this.isNeedBindPhone = needBindPhone;
	}

	public boolean isHasBindPhone() {
		return hasBindPhone;
	}

	public void setHasBindPhone(boolean hasBindPhone) {
		this.hasBindPhone = hasBindPhone;
	}

	public boolean isCanSkipBindPhone() {
		return canSkipBindPhone;
	}

	public void setCanSkipBindPhone(boolean canSkipBindPhone) {
		this.canSkipBindPhone = canSkipBindPhone;
	}
}
