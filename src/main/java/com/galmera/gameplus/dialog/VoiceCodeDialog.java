/*
 * Shows an explanation of voice verification codes taken from Config and, when Config.VOICE_BUTTON
 * is set, a button that asks LoginController to send a voice code. A successful request disables
 * the button and runs a countdown of Config.VOICE_WAIT_TIME seconds before it can be pressed
 * again. A failed request re-enables the button and shows the server message. When voice sending
 * is turned off, the same button reads "确定" and only closes the dialog.
 */
package com.galmera.gameplus.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galmera.gameplus.callback.ErrorCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.listener.NoFastClickListener;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.login.LoginDialog;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.ToastUtil;

public class VoiceCodeDialog extends BaseDialog {

    private String phone;

    private String smsType;

    private TextView desTv;

    private TextView remindTv;

    private TextView getVoiceCodeTv;

    private Context context;


    public VoiceCodeDialog(Context context, int themeResId, LoginDialog dialog, String phone, String smsType) {
        super(context, themeResId);
        this.context = context;
        this.phone = phone;
        this.smsType = smsType;
    }

    /**
     * The phone is read when the button is clicked, so a number set here after the dialog is shown
     * is still the one used.
     */
    public void setPhoneNumber(String phone) {
        this.phone = phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key cannot close this dialog. Only the close icon or the "确定" button closes it.
        setCancelable(false);
        setContentView(ResourceFinder.getLayoutId(context, "gl_dialog_voice_code"));

        desTv = (TextView) findViewById(ResourceFinder.getId(context, "tv_dialog_voice_code_des"));
        remindTv = (TextView) findViewById(ResourceFinder.getId(context, "tv_dialog_voice_code_remind"));
        getVoiceCodeTv = (TextView) findViewById(ResourceFinder.getId(context, "tv_dialog_get_voice_code"));

        findViewById(ResourceFinder.getId(context, "iv_close")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                dismiss();
            }
        });

        desTv.setText(Config.VOICE_TIP_ONE);
        Log.d("VoiceCodeDialog", "voice tip two = " + Config.VOICE_TIP_TWO + ",boolean = " + TextUtils.isEmpty(Config.VOICE_TIP_TWO));
        // The reminder line is shown only when Config.VOICE_TIP_TWO is non-empty, with "温馨提示:" put
        // in front of it.
        if (!TextUtils.isEmpty(Config.VOICE_TIP_TWO)) {
            remindTv.setVisibility(View.VISIBLE);
            remindTv.setText("温馨提示:" + Config.VOICE_TIP_TWO);
        } else {
            remindTv.setVisibility(View.GONE);
        }

        if (Config.VOICE_BUTTON) {
            getVoiceCodeTv.setOnClickListener(new NoFastClickListener() {
                @Override
                public void onNoFastClick(View v) {
                    // The true argument asks for a voice code rather than a text message, for the
                    // stored phone and smsType.
                    LoginController.getInstance().doClickSendSms(VoiceCodeDialog.this, context, phone, smsType, true, new ErrorCallback() {
                        @Override
                        public void callback(int code, String message) {
                            if (code == 0) {
                                getVoiceCodeTv.setEnabled(false);
                                // The countdown length is in milliseconds, so a wait of 60 seconds
                                // gives 60000 ms with one tick each second.
                                new CountDownTimer(Config.VOICE_WAIT_TIME * 1000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // Integer division drops the fraction, so a remaining time
                                        // of 2500 ms shows "2 '".
                                        getVoiceCodeTv.setText(millisUntilFinished / 1000 + " '");
                                    }

                                    @Override
                                    public void onFinish() {
                                        getVoiceCodeTv.setEnabled(true);
                                        getVoiceCodeTv.setText("获取语音验证码");
                                    }
                                }.start();
                            } else {
                                // A failed request restores the button's label and enabled state
                                // straight away, with no wait.
                                getVoiceCodeTv.setEnabled(true);
                                getVoiceCodeTv.setText("获取语音验证码");
                                ToastUtil.showMessage(context, message);
                            }
                        }
                    });
                }
            });
        } else {
            // When voice sending is turned off, the button only acknowledges the message and
            // closes the dialog.
            getVoiceCodeTv.setText("确定");
            getVoiceCodeTv.setOnClickListener(new NoFastClickListener() {
                @Override
                public void onNoFastClick(View v) {
                    dismiss();
                }
            });
        }
    }


    @Override
    public String getPageName() {
        return "语音验证码";
    }
}
