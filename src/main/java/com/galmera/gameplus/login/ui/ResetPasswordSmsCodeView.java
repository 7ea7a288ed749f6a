/*
 * Runs the reset-password step where the user asks for an SMS or voice verification code for a
 * phone number and then submits it. The constructor splits the incoming phone string into country
 * code and number. show() loads the layout into the shared loginDialog and wires each button.
 * Every request passes through LoginController with the type "2" and the rebuilt target
 * "countryCode-phoneNumber". A successful SMS send starts a countdown that keeps the send button
 * disabled until the countdown ends.
 */
package com.galmera.gameplus.login.ui;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmera.gameplus.callback.ErrorCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.dialog.VoiceCodeDialog;
import com.galmera.gameplus.listener.NoFastClickListener;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.uikit.BtnBgHelper;
import com.galmera.gameplus.uikit.UIKit;
import com.galmera.gameplus.utils.MySpannableString;
import com.galmera.gameplus.utils.PhoneStrUtil;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.ToastUtil;

/**
 * @desc: 重置密码输入验证码流程
 */
public class ResetPasswordSmsCodeView extends LoginView {
    private final String TAG = "ResetPasswordSmsCodeView";
    private String countryCode; //国家码
    private String phoneNumber;//手机号码
    private TextView resetPsdSmsCodeDes;
    private EditText inputSmsCodeEt;
    private TextView getSmsCodeTv;
    private TextView getVoiceCodeTv;
    private TextView nextTv;
    private Dialog dlg;


    /**
     * The phone string is split once here, and every later request joins the two parts again with
     * a "-" between them.
     */
    public ResetPasswordSmsCodeView(String phone) {
        countryCode = PhoneStrUtil.getPhoneCountryCode(phone);
        phoneNumber = PhoneStrUtil.getPhoneNum(phone);
    }

    @Override
    public String getPageName() {
        return "重置密码输入验证码流程";
    }

    @Override
    public void onClickAndroidBack() {
        LoginController.getInstance().doBack();
    }

    @Override
    public void show() {
        // The layout has to be shown before the findViewById lookups below, because they search
        // the views inside loginDialog.
        loginDialog.showView(ResourceFinder.getLayoutId(ctx, "gl_view_reset_password_sms_code"));
        //重置密码的Sms code界面
        resetPsdSmsCodeDes = (TextView) loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_reset_psd_sms_code_des"));
        inputSmsCodeEt = (EditText) loginDialog.findViewById(ResourceFinder.getId(ctx, "et_reset_psd_sms_code"));
        getSmsCodeTv = (TextView) loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_reset_psd_get_sms_code"));
        //获取短信验证码
        getSmsCodeTv.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // The send request uses type "2" and a false flag, and its result arrives in
                // ErrorCallback, where errorCode 0 means success and any other code comes with a
                // message to show.
                LoginController.getInstance().doClickSendSms(ResetPasswordSmsCodeView.this, ctx, countryCode + "-" + phoneNumber,
                        "2", false, new ErrorCallback() {
                    @Override
                    public void callback(int errorCode, String msg) {
                        if (errorCode == 0) {//返回成功开启倒计时
                            startCountDownTimer();
                            MySpannableString mySpannableString = new MySpannableString(
                                    "已发送短信至\n" + phoneNumber.split("#")[0]);
                            mySpannableString.setFontStyle(ctx, ResourceFinder.getStyleId(ctx, "gl_bt_assistant_light"), phoneNumber);
                            resetPsdSmsCodeDes.setText(mySpannableString);
                        } else {
                            ToastUtil.showMessage(ctx, msg);
                            // On failure the button is enabled again, its default label is
                            // restored and the sent-to text is cleared, so the user can request a
                            // new code.
                            getSmsCodeTv.setEnabled(true);
                            getSmsCodeTv.setText(ResourceFinder.getString(ctx, "gl_get_ver_code"));
                            resetPsdSmsCodeDes.setText("");
                        }
                    }
                });
            }
        });
        //语音验证码
        getVoiceCodeTv = (TextView) loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_reset_psd_get_voice_code"));
        // The voice-code dialog is built once for each show() call, with the same target and type
        // "2" as the SMS request, and a click only displays it.
        dlg = new VoiceCodeDialog(ctx, ResourceFinder.getStyleId(ctx, "gl_app_theme_light"), loginDialog, countryCode + "-" + phoneNumber, "2");
        getVoiceCodeTv.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                dlg.show();
            }
        });

        loginDialog.findViewById(ResourceFinder.getId(ctx, "iv_back")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View view) {
                LoginController.getInstance().doBack();
            }
        });
        loginDialog.findViewById(ResourceFinder.getId(ctx, "iv_close")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View view) {
                LoginController.getInstance().doClose();
            }
        });

        //确定按钮
        nextTv = (TextView) loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_reset_psd_sms_code_next"));
        //根据输入框内容设置按钮背景
        BtnBgHelper.setBtnBg(inputSmsCodeEt, nextTv);
        //初始化输入框提示
        UIKit.initHint(loginDialog, inputSmsCodeEt, ResourceFinder.getAttrId(ctx, "gl_input_cue"));
        //确定下一步
        nextTv.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // The trimmed code is sent with type "2", and an empty entry is not checked here
                // before the call.
                LoginController.getInstance().doSmsLogin(ResetPasswordSmsCodeView.this, ctx, countryCode + "-" + phoneNumber,
                        inputSmsCodeEt.getText().toString().trim(), "2");
            }
        });
    }

    // 发送验证码成功后，倒计时进度条
    private void startCountDownTimer() {
        // 将发送验证码点击置为不可点击状态
        getSmsCodeTv.setEnabled(false);
        // 开启倒计时
        new CountDownTimer(Config.SMS_WAIT_TIME * 1000, 1000) {
            // 每间隔1秒回调一次onTick，并将剩余的时间传入
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction of a second, so 59500 ms left is shown as
                // "59 '".
                getSmsCodeTv.setText(millisUntilFinished / 1000 + " '");
            }

            // 时间到，即结束倒计时：
            @Override
            public void onFinish() {
                // Only the end of the countdown, or a failed send, enables the button again.
                getSmsCodeTv.setEnabled(true);
                getSmsCodeTv.setText(ResourceFinder.getString(ctx, "gl_get_ver_code"));
            }
        }.start();
    }

}
