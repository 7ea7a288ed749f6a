/*
 * Second step of a password reset: shows the country code and the number split from the phone
 * string it was given, and sends the new password typed here to the controller's `doSetPassword`.
 * The caller supplies the page name, which replaces the class-name default.
 */
package com.galmera.gameplus.login.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmera.gameplus.listener.NoFastClickListener;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.uikit.BtnBgHelper;
import com.galmera.gameplus.uikit.UIKit;
import com.galmera.gameplus.utils.PhoneStrUtil;
import com.galmera.gameplus.utils.ResourceFinder;

public class ResetPasswordInputView extends LoginView {

    private TextView enterGameTv;
    private TextView countryCodeTv;
    private TextView phoneNumberTv;
    private EditText inputPsdEt;
    private String countryStr;
    private String phoneNumberStr;
    private String pageName = getClass().getSimpleName();

    /**
     * `PhoneStrUtil` splits the combined phone string once here. Both parts are only displayed as
     * text and cannot be edited on this page.
     */
    public ResetPasswordInputView(String phoneNumber, String pageName) {
        this.pageName = pageName;
        countryStr = PhoneStrUtil.getPhoneCountryCode(phoneNumber);
        phoneNumberStr = PhoneStrUtil.getPhoneNum(phoneNumber);
    }

    @Override
    public void onClickAndroidBack() {
        // The hardware back key behaves the same as the back icon.
        LoginController.getInstance().doBack();
    }

    @Override
    public void show() {
        //显示
        loginDialog.showView(ResourceFinder.getLayoutId(ctx, "gl_view_reset_password_input"));

        //返回
        loginDialog.findViewById(ResourceFinder.getId(ctx, "iv_back")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                LoginController.getInstance().doBack();
            }
        });
        //关闭
        loginDialog.findViewById(ResourceFinder.getId(ctx, "iv_close")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                LoginController.getInstance().doClose();
            }
        });
        //国家区号
        countryCodeTv = loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_reset_psd_country_code"));
        phoneNumberTv = loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_reset_psd_phone"));
        // Set after the views are looked up from the freshly shown layout; a lookup done before
        // `showView` would not find these views.
        countryCodeTv.setText(countryStr);
        phoneNumberTv.setText(phoneNumberStr);
        //输入密码
        inputPsdEt = loginDialog.findViewById(ResourceFinder.getId(ctx, "et_reset_psd_input_psd"));

        enterGameTv = loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_reset_psd_enter_game"));

        BtnBgHelper.setBtnBg(inputPsdEt, enterGameTv);

        UIKit.initHint(loginDialog, inputPsdEt, ResourceFinder.getAttrId(ctx, "gl_input_cue"));

        //进入游戏
        enterGameTv.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // The text is trimmed of surrounding spaces and passed as is. No length or empty
                // check happens here, so an empty field sends an empty string.
                LoginController.getInstance().doSetPassword(ResetPasswordInputView.this, ctx, inputPsdEt.getText().toString().trim());
            }
        });
    }

    @Override
    public String getPageName() {
        // Returns exactly what the constructor received, null included.
        return pageName;
    }
}
