/*
 * Integer status codes passed to onCallback to choose the next screen or the outcome. Values 0 to
 * 3 are outcomes, 100 to 116 are login screens, 201 to 204 belong to the guest upgrade, and 301 is
 * the real-name step during payment.
 */
package com.galmera.gameplus.login.model;

public class LoginStatus {
	public static final int LOGIN_INIT = 0;//初始化
	public static final int LOGIN_CANCEL = 1;//取消，游戏内关闭游戏
	public static final int LOGIN_DONE = 2;//登录完成
	public static final int LOGIN_UNKNOWN = 3;//未知错误
	/**
	 * GuestManager starts on 101, so the guest flow skips this value.
	 */
	public static final int LOGIN_SELECTMODE = 100;//选择登陆方式（游客不会回调该值）
	public static final int LOGIN_SMS = 101;//手机号登陆
	public static final int LOGIN_PASSWORD = 102;//手机号+密码登陆
	public static final int LOGIN_EXTENDACCLOGIN = 103;//延伸账号登陆
	public static final int LOGIN_SETPASSWORD = 104;//设置密码
	public static final int LOGIN_FILLREALINFO = 105;//填写实名信息
	public static final int LOGIN_ACTIVE = 106;//激活手机号
	public static final int LOGIN_GUEST = 107;//游客登录
	public static final int LOGIN_RESETPASSWORD = 109;//重置密码
	public static final int LOGIN_RESETPASSWORDINIT = 110;//重置密码
	public static final int LOGIN_RESETPASSWORDSMS = 111;//重置密码
	public static final int LOGIN_QUICKLOGIN = 112;//一键登陆功能
	/**
	 * PayManager.doPay emits this when a guest id is present. PayManager.doClose cancels from this
	 * state without asking for confirmation.
	 */
	public static final int LOGIN_PAY_GUEST_GRADE = 113;//游客绑定手机号弹框
	public static final int LOGIN_QUICK_GUEST = 114;//游客一键升级
	public static final int LOGIN_BIND_PHONE = 115;//绑定手机号
	public static final int LOGIN_REALINFO_BIND_PHONE = 116;//实名认证绑定手机号

	/**
	 * PayManager emits this with a "force" entry of "1" or "0".
	 */
	public static final int PAY_FILLREALINFO = 301;//充值填写实名信息
	/**
	 * 游客升级相关
	 */
	public static final int GUEST_UPGRADE_MODIFYDESC = 201;//游客设置昵称
	public static final int GUEST_UPGRADE_EXTEND_SUCCESS = 202;//游客升级成功
	public static final int GUEST_UPGRADE_DIRECT_SUCCESS = 203;//游客升级成功（直接升级）
	public static final int GUEST_UPGRADE_CANCEL = 204;//游客升级取消
}
