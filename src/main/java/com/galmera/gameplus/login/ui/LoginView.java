package com.galmera.gameplus.login.ui;

import android.app.Activity;

import com.galmera.gameplus.login.LoginDialog;

/**
 * 登录弹框中的页面，由 LoginController 切换显示
 */
public abstract class LoginView extends BaseView {

    protected Activity ctx;
    protected LoginDialog loginDialog;

    @Override
    public void init(Activity ctx, LoginDialog dlg) {
        this.ctx = ctx;
        this.loginDialog = dlg;
    }

    /**
     * 点击系统返回键
     */
    public abstract void onClickAndroidBack();
}
