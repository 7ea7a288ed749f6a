/*
 * Holds a third-party login icon's button text and icon name. Both are set in the constructor and
 * exposed only through getters.
 */
package com.galmera.gameplus.login.model;

//第三方登录图标
public class LoginIconModel {
	private String loginIconBtText;
	private String loginIconName;

	public LoginIconModel(String btText,String iconName) {
		this.loginIconBtText = btText;
		this.loginIconName = iconName;
	}

	public String getLoginIconBtText() {
		return loginIconBtText;
	}

	public String getLoginIconName() {
		return loginIconName;
	}

}
