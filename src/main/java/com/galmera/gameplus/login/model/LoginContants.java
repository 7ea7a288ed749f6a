/*
 * Shared constants for the login flow: three third-party company ids, the check-code widget types
 * compared against imagecodeType in GuestManager, login method codes, and the type codes sent with
 * SMS requests. The type strings "1" and "4" are declared twice, under send-SMS names and under
 * SMS-login-return names.
 */
package com.galmera.gameplus.login.model;

public class LoginContants {
	/*
	 * 联合登录
	 */
	//联合登录_微博
	public static final String COMPANY_ID_WEIBO = "302";
	//联合登录_QQ
	public static final String COMPANY_ID_QQ = "301";
	//联合登录_微信
	public static final String COMPANY_ID_WEIXIN = "300";
	
	/**
	 * 验证码控件类型
	 */
	//图形验证码
	public static final String CODEKEY_TYPE_IMAGE = "1";
	//极验证
	public static final String CODEKEY_TYPE_GEETEST = "2";
	//阿里云验证
	public static final String CODEKEY_TYPE_ALIYUN = "3";
	
	/**
	 * 游戏登录方式
	 */
	public static final int LOGIN_METHOD_UNLOGIN = 0;//未登陆
	/**
	 * Numbered 0 to 9 in sequence, with 0 meaning not logged in.
	 */
	public static final int LOGIN_METHOD_AUTOLOGIN = 1;//自动登陆(游戏启动)
	public static final int LOGIN_METHOD_QUICKLOGIN = 2;//快速登陆(游戏启动)
	public static final int LOGIN_METHOD_SMS = 3;//短信登陆(游戏启动)
	public static final int LOGIN_METHOD_PASSWORD = 4;//密码登陆
	public static final int LOGIN_METHOD_RESETPASSWORD = 5;//重置密码
	public static final int LOGIN_METHOD_GUEST = 6;//游客(游戏启动)
	public static final int LOGIN_METHOD_EXTEND = 7;//延伸账号登录
	public static final int LOGIN_METHOD_THIRD = 8;//第三方登录
	/**
	 * PayManager.doGuestCallback assigns this value when a guest upgrade reports code 0.
	 */
	public static final int LOGIN_METHOD_GUESTUPGRADE = 9;//游客升级

	/**
	 * 发送验证码类型
	 */
	//找回密码&登录(1-密码找回,4-登陆)
	public static final String TYPE_SEND_SMS_FINDPASSWORD = "1";
	//[密码]重置密码(2-密码重置)
	public static final String TYPE_SEND_SMS_RESETPASSWORD = "2";
	//（短信登陆）(4-短信登陆)
	public static final String TYPE_SEND_SMS_LOGIN = "4";
	//（点击绑定手机）(5-点击绑定手机)
	public static final String TYPE_SEND_SMS_BIND_PHONE = "5";
	//（更换手机）(6-更换绑定手机)
	public static final String TYPE_SEND_SMS_CHANGE_BIND_PHONE = "6";
	//登录返回
	//找回密码&登录(1-密码找回,4-登陆)
	public static final String TYPE_SMSLOGIN_FINDPASSWORD = "1";
	//（登录）(4-短信登陆)
	public static final String TYPE_SMSLOGIN_LOGIN = "4";
}
