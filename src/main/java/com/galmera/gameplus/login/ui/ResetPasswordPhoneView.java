/*
 * First step of a password reset: the user edits a country code and a phone number, both prefilled
 * from a combined phone string. Next recombines them and hands the result to the controller's
 * `doClickResetPasswordNext`. `countryCodeStr` is shared state: the constructor sets it, the
 * country picker overwrites it, and both the back and next handlers read it.
 */
package com.galmera.gameplus.login.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmera.gameplus.callback.GetDataCallback;
import com.galmera.gameplus.dialog.CountryCodeDialog;
import com.galmera.gameplus.listener.NoFastClickListener;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.uikit.BtnBgHelper;
import com.galmera.gameplus.uikit.UIKit;
import com.galmera.gameplus.utils.PhoneStrUtil;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.StringUtils;

public class ResetPasswordPhoneView extends LoginView {
    private TextView countryCodeTv;
    private TextView nextTv;
    private EditText phoneEt;
    private String phoneStr;
    private String countryCodeStr;


    /**
     * Splits the combined string into code and number with `PhoneStrUtil`. The parts are held in
     * fields until `show` puts them into the views.
     */
    public ResetPasswordPhoneView(String phoneStr) {
            this.countryCodeStr = PhoneStrUtil.getPhoneCountryCode(phoneStr);
            this.phoneStr = PhoneStrUtil.getPhoneNum(phoneStr);
    }

    @Override
    public void onClickAndroidBack() {
        LoginController.getInstance().doBack();
    }

    @Override
    public void show() {
        //显示
        loginDialog.showView(ResourceFinder.getLayoutId(ctx, "gl_view_reset_password_phone"));
        //返回
        loginDialog.findViewById(ResourceFinder.getId(ctx, "iv_back")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                LoginController.getInstance().doBack();
                // Runs after `doBack` and hands back a "code-number" string. The code reflects any
                // picker choice, but the number is the constructor value, not text edited in the
                // field.
                LoginController.getInstance().setInputPhoneStr(countryCodeStr + "-" + phoneStr);

            }
        });
        //关闭
        loginDialog.findViewById(ResourceFinder.getId(ctx, "iv_close")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                LoginController.getInstance().doClose();
            }
        });
        //区号选择
        loginDialog.findViewById(ResourceFinder.getId(ctx, "view_country_code")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // A picked code replaces both the label and `countryCodeStr`, so next sends the
                // new code. A null code, as judged by `StringUtils.isNull`, is ignored.
                new CountryCodeDialog(ctx, ResourceFinder.getStyleId(ctx, "gl_app_theme_light"), new GetDataCallback() {
                    @Override
                    public void callback(int position, String name, String code) {
                        if (countryCodeTv != null && !StringUtils.isNull(code)) {
                            countryCodeTv.setText(code);
                            countryCodeStr = code;
                        }
                    }
                }).show();
            }
        });

        // Looked up after the picker listener is attached; this is still in time, because the
        // listener only reads `countryCodeTv` when a code is picked later.
        countryCodeTv = loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_reset_psd_country_code"));
        phoneEt = loginDialog.findViewById(ResourceFinder.getId(ctx, "et_reset_psd_input_phone"));
        nextTv = loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_reset_psd_next"));

        BtnBgHelper.setBtnBg(phoneEt, nextTv);

        UIKit.initHint(loginDialog, phoneEt, ResourceFinder.getAttrId(ctx, "gl_input_cue"));
        // Prefills both views, so returning to this step shows the number passed in.
        countryCodeTv.setText(countryCodeStr);
        phoneEt.setText(phoneStr);

        //下一步
        nextTv.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // The number is read from the field at click time and joined with the current code
                // by `PhoneStrUtil.getPhoneStr`, so edits made after prefilling are included.
                LoginController.getInstance().doClickResetPasswordNext(PhoneStrUtil.getPhoneStr(countryCodeStr, phoneEt.getText()));
            }
        });
    }
}
