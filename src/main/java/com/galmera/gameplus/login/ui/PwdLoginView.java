package com.galmera.gameplus.login.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galmera.gameplus.callback.GetDataCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.dialog.AgreementDialog;
import com.galmera.gameplus.dialog.CommonDialog;
import com.galmera.gameplus.dialog.CountryCodeDialog;
import com.galmera.gameplus.listener.NoFastClickListener;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.login.LoginDialog;
import com.galmera.gameplus.uikit.BtnBgHelper;
import com.galmera.gameplus.uikit.UIKit;
import com.galmera.gameplus.utils.ColorHelper;
import com.galmera.gameplus.utils.MySpannableString;
import com.galmera.gameplus.utils.PhoneStrUtil;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.galmera.gameplus.utils.StringUtils;

/**
 * 手机号+密码登录
 */
public class PwdLoginView extends LoginView {

    private CheckBox agreementCb;
    private AgreementDialog agreementDialog;
    private MySpannableString agreementSpan;
    private CommonDialog noCheckDialog;
    private EditText phone;
    private EditText password;
    private TextView tvCountryCode;
    private String phoneStr;

    public PwdLoginView(String phoneStr) {
        this.phoneStr = phoneStr;
    }

    @Override
    public void onClickAndroidBack() {
        LoginController.getInstance().setInputPhoneStr(getPhoneStr());
        LoginController.getInstance().doBack();
    }

    @Override
    public void init(final Activity ctx, LoginDialog loginDialog) {
        super.init(ctx, loginDialog);
        agreementSpan = new MySpannableString(ResourceFinder.getString(ctx, "gl_agreement"));
        agreementSpan.setTextClick("服务协议", new MySpannableString.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreementDialog = new AgreementDialog(ctx, ResourceFinder.getStyleId(ctx, "gl_app_theme_light"));
                agreementDialog.setContentUrl(Config.AGREEMENT_CONTENT_FIRST, "服务协议");
                agreementDialog.show();
            }
        });
        agreementSpan.setTextClick("隐私政策", new MySpannableString.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreementDialog = new AgreementDialog(ctx, ResourceFinder.getStyleId(ctx, "gl_app_theme_light"));
                agreementDialog.setContentUrl(Config.AGREEMENT_CONTENT_SECOND, "隐私政策");
                agreementDialog.show();
            }
        });
        agreementSpan.setTextStyle(ColorHelper.getColor(ctx, ResourceFinder.getColorId(ctx, "gl_span_blue_text")),
                new String[]{"服务协议", "隐私政策"});

        noCheckDialog = new CommonDialog.Builder(ctx)
                .setDescribe1(ResourceFinder.getString(ctx, "gl_read_agreement"))
                .setDescribe2(agreementSpan)
                .setHighlightColor(Color.TRANSPARENT)
                .setConfirmStr(ResourceFinder.getString(ctx, "gl_check"))
                .setConfirmOnClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View confirmButton) {
                        SharedPreferencesUtil.setSharedPreferences(ctx, "agreement_checkbox_selected", true);
                        agreementCb.setChecked(true);
                    }
                })
                .setCancelStr(ResourceFinder.getString(ctx, "gl_refuse"))
                .setCancelOnClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View cancelButton) {
                        SharedPreferencesUtil.setSharedPreferences(ctx, "agreement_checkbox_selected", false);
                        dialog.cancel();
                    }
                })
                .isCustomAlertDialog(true)
                .create();
    }

    @Override
    public void show() {
        super.show();
        loginDialog.showView(ResourceFinder.getLayoutId(ctx, "gl_view_pwd_login"));
        if (loginDialog.getWindow() != null) {
            loginDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        agreementCb = loginDialog.findViewById(ResourceFinder.getId(ctx, "cb_login_agreement"));
        phone = loginDialog.findViewById(ResourceFinder.getId(ctx, "et_input_phone"));
        password = loginDialog.findViewById(ResourceFinder.getId(ctx, "et_input_psd"));
        UIKit.initHint(loginDialog, phone, ResourceFinder.getAttrId(ctx, "gl_input_cue"));
        UIKit.initHint(loginDialog, password, ResourceFinder.getAttrId(ctx, "gl_input_cue"));

        //国家区号
        tvCountryCode = loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_country_code"));
        tvCountryCode.setText(PhoneStrUtil.getPhoneCountryCode(phoneStr));
        loginDialog.findViewById(ResourceFinder.getId(ctx, "view_country_code")).setOnClickListener(
                new NoFastClickListener() {
                    @Override
                    public void onNoFastClick(View v) {
                        new CountryCodeDialog(ctx, ResourceFinder.getStyleId(ctx, "gl_app_theme_light"),
                                new GetDataCallback() {
                                    @Override
                                    public void callback(int status, String desc, String data) {
                                        if (tvCountryCode != null && !StringUtils.isNull(data)) {
                                            tvCountryCode.setText(data);
                                        }
                                    }
                                }).show();
                    }
                });

        //进入游戏
        TextView enterGame = loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_enter_game"));
        enterGame.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                if (!agreementCb.isChecked()) {
                    noCheckDialog.show();
                    return;
                }
                String pwd = password.getText().toString().trim();
                if (PhoneStrUtil.isPhoneFormatWrong(ctx, tvCountryCode.getText().toString(),
                        phone.getText().toString().trim().split("#"))
                        || PhoneStrUtil.isPasswordNull(ctx, pwd)) {
                    return;
                }
                LoginController.getInstance().doPwdLogin(PwdLoginView.this, ctx, getPhoneStr(), pwd, null);
            }
        });
        //短信登录
        loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_sms_login")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                LoginController.getInstance().doClickSmsLogin(getPhoneStr());
            }
        });
        //忘记密码
        loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_forget_psd")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                LoginController.getInstance().doClickForgetPassword(getPhoneStr());
            }
        });
        //返回
        loginDialog.findViewById(ResourceFinder.getId(ctx, "iv_back")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                LoginController.getInstance().setInputPhoneStr(getPhoneStr());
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

        BtnBgHelper.setBtnBg(phone, password, enterGame);
        phone.setText(PhoneStrUtil.getPhoneNum(phoneStr));
        TextView tvAgreement = loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_agreement"));
        tvAgreement.setText(agreementSpan);
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setHighlightColor(Color.TRANSPARENT);
        agreementCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtil.setSharedPreferences(ctx, "agreement_checkbox_selected", isChecked);
            }
        });
    }

    private String getPhoneStr() {
        return PhoneStrUtil.getPhoneStr(tvCountryCode.getText(), phone.getText());
    }

    @Override
    public String getPageName() {
        return "密码登录流程";
    }
}
