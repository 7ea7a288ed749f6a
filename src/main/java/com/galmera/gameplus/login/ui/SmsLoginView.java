/*
 * Runs phone-number and SMS-code login inside the shared login dialog. init builds the agreement
 * text with two clickable links and a prompt dialog that appears when the user tries to log in
 * without ticking the agreement box. show then inflates the page, wires each button to
 * LoginController and prefills the phone from the string given to the constructor. The send-code
 * and voice-code paths both check the phone against the selected country code, and a successful
 * send starts a countdown that keeps the send button disabled. The checkbox state is saved to
 * shared preferences by the checkbox listener and by the prompt's buttons.
 */
package com.galmera.gameplus.login.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galmera.gameplus.callback.ErrorCallback;
import com.galmera.gameplus.callback.GetDataCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.dialog.AgreementDialog;
import com.galmera.gameplus.dialog.CommonDialog;
import com.galmera.gameplus.dialog.CountryCodeDialog;
import com.galmera.gameplus.dialog.VoiceCodeDialog;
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
import com.galmera.gameplus.utils.ToastUtil;

/**
 * 短信登录
 */
public class SmsLoginView extends LoginView {

    private static final String TAG = "SmsLoginView";
    /**
     * When false, the Android back key does nothing and the back icon is made invisible.
     */
    private boolean enableBack;
    private CheckBox agreementCb;
    private AgreementDialog agreementDialog;
    private MySpannableString agreementSpan;
    private CommonDialog noCheckDialog;
    private CountDownTimer countDownTimer;
    private EditText phone;
    private EditText code;
    private TextView enterGame;
    private TextView getSmsCode;
    /**
     * Combined country code and number given at construction; show splits it into the country code
     * label and the phone field.
     */
    private String phoneStr;
    private TextView tvCountryCode;
    private VoiceCodeDialog dlg;

    public SmsLoginView(boolean enableBack, String phoneStr) {
        this.enableBack = enableBack;
        this.phoneStr = phoneStr;
    }

    @Override
    public void onClickAndroidBack() {
        if (enableBack) LoginController.getInstance().doBack();

    }

    @Override
    public void init(final Activity ctx, LoginDialog loginDialog) {
        super.init(ctx, loginDialog);
        // The same span is used by the prompt dialog and by the agreement line on the page, so
        // both carry the two links.
        agreementSpan = new MySpannableString(ResourceFinder.getString(ctx, "gl_agreement"));
        // Each link builds a new AgreementDialog on every tap and loads the first or second
        // agreement URL from Config.
        agreementSpan.setTextClick("服务协议", new MySpannableString.OnClickListener() {
            @Override
            public void onClick(View v) {
                int styleId = ResourceFinder.getStyleId(ctx, "gl_app_theme_light");
                agreementDialog = new AgreementDialog(ctx, styleId);
                agreementDialog.setContentUrl(Config.AGREEMENT_CONTENT_FIRST, "服务协议");
                agreementDialog.show();
            }
        });
        agreementSpan.setTextClick("隐私政策", new MySpannableString.OnClickListener() {
            @Override
            public void onClick(View v) {
                int styleId = ResourceFinder.getStyleId(ctx, "gl_app_theme_light");
                agreementDialog = new AgreementDialog(ctx, styleId);
                agreementDialog.setContentUrl(Config.AGREEMENT_CONTENT_SECOND, "隐私政策");
                agreementDialog.show();
            }
        });
        // Colors both link phrases with the span color resource.
        agreementSpan.setTextStyle(
                ColorHelper.getColor(ctx, ResourceFinder.getColorId(ctx, "gl_span_blue_text")),
                new String[]{"服务协议", "隐私政策"});

        // Shown by enter game while the box is unticked: confirm saves true and ticks the box,
        // which also fires the checkbox listener set in show, and refuse saves false and cancels
        // the dialog.
        noCheckDialog = new CommonDialog.Builder(ctx)
                .setDescribe1(ResourceFinder.getString(ctx, "gl_read_agreement"))
                .setDescribe2(agreementSpan)
                .setHighlightColor(Color.TRANSPARENT)
                .setConfirmStr(ResourceFinder.getString(ctx, "gl_check"))
                .setConfirmOnClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View confirmButton) {
                        SharedPreferencesUtil.setSharedPreferences(ctx,
                                "agreement_checkbox_selected", true);
                        agreementCb.setChecked(true);
                    }
                })
                .setCancelStr(ResourceFinder.getString(ctx, "gl_refuse"))
                .setCancelOnClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View cancelButton) {
                        SharedPreferencesUtil.setSharedPreferences(ctx,
                                "agreement_checkbox_selected", false);
                        dialog.cancel();
                    }
                })
                .isCustomAlertDialog(true)
                .create();
    }

    @Override
    public void show() {
        super.show();
        loginDialog.showView(ResourceFinder.getLayoutId(
                ctx, "gl_view_sms_login"
        ));
        // Counts down Config.SMS_WAIT_TIME seconds with one tick per second; the tick text uses
        // integer division, so 59,990 ms left shows 59, and onFinish re-enables the send button
        // and restores its label.
        countDownTimer = new CountDownTimer(Config.SMS_WAIT_TIME * 1000, 1000) {
            @Override
            public void onTick(long millis) {
                getSmsCode.setText((millis / 1000) + " '");
            }

            @Override
            public void onFinish() {
                getSmsCode.setEnabled(true);
                getSmsCode.setText(ResourceFinder.getString(ctx, "gl_get_ver_code"));
            }
        };
        // Clearing this flag lets the dialog's text fields bring up and receive the soft keyboard.
        if (loginDialog.getWindow() != null)
            loginDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        agreementCb = (CheckBox) loginDialog.findViewById(ResourceFinder.getId(ctx,
                "cb_login_agreement"));
        phone = loginDialog.findViewById(ResourceFinder.getId(ctx, "et_input_phone"));
        code = loginDialog.findViewById(ResourceFinder.getId(ctx, "et_sms_code"));
        UIKit.initHint(loginDialog, phone, ResourceFinder.getAttrId(
                ctx, "gl_input_cue"));
        UIKit.initHint(loginDialog, code, ResourceFinder.getAttrId(
                ctx, "gl_input_cue"));

        enterGame = loginDialog.findViewById(ResourceFinder.getId(
                ctx, "tv_enter_game"));
        getSmsCode = loginDialog.findViewById(ResourceFinder.getId(
                ctx, "tv_get_sms_code"));

        // The listener reads tvCountryCode, which is assigned further down; it only runs on a tap
        // after show has finished, so the field is set by then.
        getSmsCode.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                String s = phone.getText().toString().trim();
                // An empty field shows a toast; otherwise the input split on '#' is checked
                // against the label's country code, and nothing is sent when the format is wrong.
                if (s.length() == 0) {
                    ToastUtil.showMessage(ctx,
                            ResourceFinder.getString(ctx, "gl_input_phone"));
                } else if (!PhoneStrUtil.isPhoneFormatWrong(ctx,
                        tvCountryCode.getText().toString(),
                        phone.getText().toString().trim().split("#"))) {
                    // The current country code and number are stored on the controller before the
                    // code is sent.
                    LoginController.getInstance().setInputPhoneStr(getPhoneStr());
                    // Passes the number built from the country code label and the trimmed input,
                    // the literal "4" that the login and voice-code calls also pass, and false.
                    LoginController.getInstance().doClickSendSms(
                            SmsLoginView.this, ctx,
                            PhoneStrUtil.getPhoneStr(tvCountryCode.getText(), s),
                            "4", false,
                            new ErrorCallback() {
                                @Override
                                public void callback(final int code, String message) {
                                    // Code 0 disables the button and starts the countdown; any
                                    // other code shows the message and restores the button's label
                                    // and enabled state.
                                    if (code == 0) {
                                        startCountDownTimer();
                                    } else {
                                        ToastUtil.showMessage(ctx, message);
                                        getSmsCode.setEnabled(true);
                                        getSmsCode.setText(
                                                ResourceFinder.getString(ctx, "gl_get_ver_code"));
                                    }
                                }
                            });
                }
            }
        });
        tvCountryCode = loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_country_code"));
        tvCountryCode.setText(PhoneStrUtil.getPhoneCountryCode(phoneStr));
        loginDialog.findViewById(ResourceFinder.getId(ctx, "view_country_code")).setOnClickListener(
                new NoFastClickListener() {
                    @Override
                    public void onNoFastClick(View v) {
                        // The chosen code replaces the label only when the dialog returns non-null
                        // data.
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
        enterGame.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // Login needs the agreement box ticked; otherwise the prompt dialog is shown and
                // nothing is sent.
                if (!agreementCb.isChecked()) {
                    noCheckDialog.show();
                } else {
                    // Sends null as the first argument, the country code and trimmed number joined
                    // by '-', and the trimmed SMS code.
                    LoginController.getInstance().doSmsLogin(
                            null,
                            ctx,
                            tvCountryCode.getText() + "-" + phone.getText().toString().trim(),
                            code.getText().toString().trim(),
                            "4");
                }
            }
        });

        loginDialog.findViewById(ResourceFinder.getId(
                ctx, "tv_psd_login")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // Hands the same code-and-number string to the password page so the user need not
                // type it again.
                LoginController.getInstance().doClickPwdLogin(
                        tvCountryCode.getText().toString().trim() + "-"
                                + phone.getText().toString().trim());
            }
        });

        loginDialog.findViewById(ResourceFinder.getId(
                ctx, "iv_close")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                LoginController.getInstance().doClose();
            }
        });
        View back = loginDialog.findViewById(ResourceFinder.getId(
                ctx, "iv_back"));
        back.setVisibility(enableBack ? View.VISIBLE : View.INVISIBLE);
        back.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // The typed number is stored on the controller before going back.
                LoginController.getInstance().setInputPhoneStr(getPhoneStr());
                LoginController.getInstance().doBack();
            }
        });
        // Built once per show with the number as it stands before phone is prefilled below, so the
        // click handler sets the current number on it before each display.
        dlg = new VoiceCodeDialog(ctx, ResourceFinder.getStyleId(ctx, "gl_app_theme_light"), loginDialog,
                getPhoneStr(), "4");

        loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_get_voice_code"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(phone.getText().toString().trim())) {
                            ToastUtil.showMessage(ctx, "请输入手机号码");
                        } else if (!PhoneStrUtil.isPhoneFormatWrong(ctx,
                                tvCountryCode.getText().toString(),
                                phone.getText().toString().trim()
                                        .split("#"))) {
                            dlg.setPhoneNumber(getPhoneStr());
                            LoginController.getInstance().setInputPhoneStr(getPhoneStr());
                            dlg.show();
                        }
                    }
                });

        BtnBgHelper.setBtnBg(phone, code, enterGame);
        // Prefills only the number part, because the country code label was already set from the
        // same string above.
        phone.setText(PhoneStrUtil.getPhoneNum(phoneStr));
        TextView tvAgreement = loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_agreement"));
        tvAgreement.setText(agreementSpan);
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setHighlightColor(Color.TRANSPARENT);
        // 勾选状态变化时写入偏好设置
        agreementCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Uses the same preference key as the prompt dialog's buttons, so both paths keep one
            // stored state.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtil.setSharedPreferences(ctx,
                        "agreement_checkbox_selected", isChecked);
            }
        });
    }

    /**
     * Disables the send button before starting, so it cannot be tapped again until onFinish
     * re-enables it.
     */
    private void startCountDownTimer() {
        getSmsCode.setEnabled(false);
        countDownTimer.start();
    }

    /**
     * Joins the country code label and the raw phone text with '-' and trims only the whole
     * result, so a label "+86" and text "12345678901 " give "+86-12345678901".
     */
    private String getPhoneStr() {
        return (tvCountryCode.getText() + "-" + phone.getText()).toString().trim();
    }

    @Override
    public String getPageName() {
        return "短信登录流程";
    }
}
