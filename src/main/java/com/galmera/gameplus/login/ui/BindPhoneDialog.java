/*
 * Standalone dialog that rebinds an account to a phone number. It validates the typed number, asks
 * LoginController for an SMS or voice code, and submits number and code through
 * GamePlus.changeThirdBindPhone. The caller's ResultCallback gets code 0 on success, 4 on a failed
 * bind and 5 when the close icon is tapped. onCreate inflates the layout resolved in the
 * constructor and only then runs init(), so views and the timer exist only from the first show
 * onward. The back key is consumed, leaving the close icon or a successful bind as the exits.
 */
package com.galmera.gameplus.login.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmera.gameplus.GamePlus;
import com.galmera.gameplus.callback.ErrorCallback;
import com.galmera.gameplus.callback.GetDataCallback;
import com.galmera.gameplus.callback.HttpCallback;
import com.galmera.gameplus.callback.ResultCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.dialog.BaseDialog;
import com.galmera.gameplus.dialog.CountryCodeDialog;
import com.galmera.gameplus.dialog.VoiceCodeDialog;
import com.galmera.gameplus.listener.NoFastClickListener;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.uikit.BtnBgHelper;
import com.galmera.gameplus.uikit.UIKit;
import com.galmera.gameplus.utils.FastClickChecker;
import com.galmera.gameplus.utils.PhoneStrUtil;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.StringUtils;
import com.galmera.gameplus.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = "BindPhoneDialog ";
    private Activity act;

    private EditText phone; // 要绑定的手机号码
    private EditText code; // 验证码
    private TextView getSmsCode;
    private TextView tvCountryCode; // 国家代码
    private CountDownTimer countDownTimer; // 获取验证码计数器
    private VoiceCodeDialog dlg; // 要求语音验证码的dialog

    /**
     * Shared by every branch of onClick, so a quick second tap on any wired button is dropped
     * before its branch runs.
     */
    private FastClickChecker checker = new FastClickChecker();

    public static boolean hasShowDialog = false;

    private ResultCallback callback;


    public BindPhoneDialog(Activity act, int themeResId, final ResultCallback callback) {
        super(act, themeResId);
        this.act = act;
        this.callback = callback;

        this.setOwnerActivity(act);

        // Looked up by resource name; onCreate passes it to setContentView before init() searches
        // for views.
        initLayoutId = ResourceFinder.getLayoutId(act, "gl_view_bind_phone");
        // Outside taps do not dismiss, so the dialog cannot close without the close icon or a
        // successful bind reaching the callback.
        setCanceledOnTouchOutside(false);

    }

    protected int initLayoutId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initLayoutId);

        init();
    }

    public void init() {

        // Built on each init() to count down Config.SMS_WAIT_TIME seconds with one tick per
        // second. For example, a value of 60 gives a 60000 ms run.
        countDownTimer = new CountDownTimer(Config.SMS_WAIT_TIME * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 59400 ms remaining shows as 59 followed
                // by a quote mark.
                getSmsCode.setText(millisUntilFinished / 1000 + " \'");
            }

            @Override
            public void onFinish() {
                // Undoes startCountDownTimer: re-enables the button and restores its original
                // label.
                getSmsCode.setEnabled(true);
                getSmsCode.setText(ResourceFinder.getString(act, "gl_get_ver_code"));
            }
        };
        TextView tvBind = findViewById(ResourceFinder.getId(act, "tv_bind"));

        getSmsCode = findViewById(ResourceFinder.getId(act, "tv_get_sms_code"));

        getSmsCode.setOnClickListener(this);
        TextView tvGetVoiceCode = findViewById(ResourceFinder.getId(act, "tv_get_voice_code"));
        tvGetVoiceCode.setOnClickListener(this);
        phone = findViewById(ResourceFinder.getId(act, "et_input_phone"));


        code = findViewById(ResourceFinder.getId(act, "et_sms_code"));

        UIKit.initHint(this,phone,ResourceFinder.getAttrId(act,"gl_input_cue"));
        UIKit.initHint(this,code,ResourceFinder.getAttrId(act,"gl_input_cue"));



        tvCountryCode = findViewById(ResourceFinder.getId(act, "tv_country_code"));
        View vCountryCode = findViewById(ResourceFinder.getId(act, "view_country_code"));
        // The picker writes the chosen code into tvCountryCode, and a result StringUtils.isNull
        // rejects keeps the previous code. The format checks and getPhoneStr read this text.
        vCountryCode.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                new CountryCodeDialog(act,
                        ResourceFinder.getStyleId(act,"gl_app_theme_light"),
                        new GetDataCallback() {
                            @Override
                            public void callback(int code, String desc, String data) {
                                if (tvCountryCode != null) {
                                    if (!StringUtils.isNull(data)) {
                                        tvCountryCode.setText(data);
                                    }
                                }
                            }
                        }).show();
            }
        });
        // 关闭按钮
        ImageView ivClose = (ImageView) findViewById(ResourceFinder.getId(act, "iv_close"));
        ivClose.setOnClickListener(this);

        View llTip = (View) findViewById(ResourceFinder.getId(act, "ll_tip"));
        // The tip row is always hidden in this dialog.
        llTip.setVisibility(View.INVISIBLE);

        // 初始化获取语音验证码的dialog
        dlg = new VoiceCodeDialog(act, ResourceFinder.getStyleId(act, "gl_app_theme_light"), null, getPhoneStr(), "5");

        // 设置输入框和按钮的背景
        BtnBgHelper.setBtnBg(phone, code, tvBind);

        tvBind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click passes this guard first, including close and bind.
        if (checker.isFastClick()) {
            return;
        }

        if (v.getId() == ResourceFinder.getId(act, "tv_get_sms_code")) {


            // Empty input shows a prompt and stops before the format check and any request.
            String phoneBind = phone.getText().toString().trim();

                if(phoneBind.length() == 0){
                    ToastUtil.showMessage(act, ResourceFinder.getString(act, "gl_input_phone"));
                    return;
                }


            // Input is split on '#', so "5551234#5557654" is checked as two entries against the
            // chosen country code. A true result ends the click with no request.
            if (PhoneStrUtil.isPhoneFormatWrong(act, tvCountryCode.getText().toString(), phone.getText().toString().trim().split("#"))) {
                return;
            }
            // Stores the dash-joined form, e.g. "+1-5551234", in the controller. The SMS request
            // itself uses PhoneStrUtil.getPhoneStr on the same inputs.
            LoginController.getInstance().setInputPhoneStr(getPhoneStr());
            LoginController.getInstance().doClickSendSms(this,act, PhoneStrUtil.getPhoneStr(tvCountryCode.getText(), phoneBind), "5", false, new ErrorCallback() {
                @Override
                public void callback(int code, String desc) {
                    // The countdown starts only after a successful send. On failure the error is
                    // shown and the button is re-enabled and relabelled, so the player can retry
                    // at once.
                    if (code != 0) {
                        ToastUtil.showMessage(act, desc);
                        getSmsCode.setEnabled(true);
                        getSmsCode.setText(ResourceFinder.getString(act, "gl_get_ver_code"));
                    } else {
                        // 开始计时器
                        startCountDownTimer();
                    }
                }
            });

        }
        else if (v.getId() == ResourceFinder.getId(act, "tv_bind")) {

            // Sends the trimmed number and code. Any nonzero result is passed to the caller as 4,
            // and only a 0 result dismisses, so after a failure the player can correct the input.
            GamePlus.changeThirdBindPhone(this, act, phone.getText().toString().trim(), code.getText().toString().trim(), new HttpCallback() {
                @Override
                public void callback(final int code,final String msg,Map<?,?> map) {
                    Log.e(TAG,"doThirdBindPhone: code: " + code + ", msg: " + msg + ", map: " + map);
                    // With a null callback the result is only logged, and the dialog stays open
                    // even on success.
                    if (callback!=null) {
                        if (code == 0) {
                            callback.callback(0, msg, new HashMap<>());
                            dismiss();
                        } else {
                            callback.callback(4, msg, new HashMap<>());
                        }
                    }
                }
            });

        }
        else if (v.getId() == ResourceFinder.getId(act, "tv_get_voice_code")) {
            // Repeats the SMS branch's empty and format checks, but with a fixed prompt text.
            if (TextUtils.isEmpty(phone.getText().toString().trim())) {
                ToastUtil.showMessage(act, "请输入手机号码");
                return;
            }
            if (PhoneStrUtil.isPhoneFormatWrong(act, tvCountryCode.getText().toString(), phone.getText().toString().trim().split("#"))) {
                return;
            }

            // 点击语音获取验证码
            dlg.setPhoneNumber(getPhoneStr());
            // The voice dialog was built in init() from a then-empty number, so setPhoneNumber
            // refreshes it right before show.
            LoginController.getInstance().setInputPhoneStr(getPhoneStr());
            dlg.show();
        }
        else if(v.getId() == ResourceFinder.getId(act, "view_country_code")){
            // Same picker behaviour as the listener set on this view in init().
            new CountryCodeDialog(act,
                    ResourceFinder.getStyleId(act, "gl_app_theme_light"),
                    new GetDataCallback() {
                        @Override
                        public void callback(int code, String desc, String data) {
                            if (tvCountryCode != null) {
                                if (!StringUtils.isNull(data)) {
                                    tvCountryCode.setText(data);
                                }
                            }
                        }
                    }).show();
        } else if (v.getId() == ResourceFinder.getId(act, "iv_close")) {
            // Reports code 5 with an empty map, then dismisses.
            callback.callback(5,"换绑取消",new HashMap<>(0));
            dismiss();
        }

    }



    // 开始倒数计时，并且把获取短信按钮不可点击
    private void startCountDownTimer() {
        // Disabled first so no further send request can start while counting; onFinish turns it
        // back on.
        getSmsCode.setEnabled(false);
        countDownTimer.start();
    }

    private String getPhoneStr() {
        // Joins country code and raw phone text with a dash. trim only strips the ends of the
        // whole string, so "+1" and " 5551234" give "+1- 5551234".
        return (tvCountryCode.getText() + "-" + phone.getText()).trim();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so this dialog never closes without the
            // callback being called.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        super.show();
    }
}
