/*
 * Shows a modal dialog where the user enters a new phone number and an SMS code to change the
 * account's bound phone, and reports the outcome through the ResultCallback given at construction.
 * onCreate inflates the layout and calls init, which points most views at onClick. onClick drops
 * too-fast taps, then does one of four things: requests an SMS code and starts a countdown on
 * success, opens the voice-code dialog, submits the change through ServerApi, or closes. The
 * callback gets 0 on success, 4 on failure and 5 on close, and the back key is swallowed.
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

import com.galmera.gameplus.callback.ErrorCallback;
import com.galmera.gameplus.callback.GetDataCallback;
import com.galmera.gameplus.callback.HttpCallback;
import com.galmera.gameplus.callback.ResultCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.dialog.BaseDialog;
import com.galmera.gameplus.dialog.CountryCodeDialog;
import com.galmera.gameplus.dialog.VoiceCodeDialog;
import com.galmera.gameplus.impl.ServerApi;
import com.galmera.gameplus.listener.NoFastClickListener;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.uikit.BtnBgHelper;
import com.galmera.gameplus.uikit.UIKit;
import com.galmera.gameplus.utils.FastClickChecker;
import com.galmera.gameplus.utils.PhoneStrUtil;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.galmera.gameplus.utils.StringUtils;
import com.galmera.gameplus.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeBindPhoneDialog extends BaseDialog implements View.OnClickListener{

    private static final String TAG = "ChangeBindPhoneDialog";

    /**
     * Layout resource found by name in the constructor and inflated in onCreate.
     */
    protected int initLayoutId;

    private Activity act;


    private EditText phone;

    private EditText code;

    /**
     * Built in init, so startCountDownTimer must not run before onCreate; each tick relabels
     * getSmsCode and finishing re-enables it.
     */
    private CountDownTimer countDownTimer;

    private TextView getSmsCode;

    private ResultCallback callback;

    /**
     * Voice-code dialog built once in init and reused; its phone number is refreshed with
     * setPhoneNumber each time it is opened.
     */
    private VoiceCodeDialog dlg;

    /**
     * Shared by every click routed to onClick, so a tap judged too fast is dropped whichever view
     * it hit.
     */
    private FastClickChecker checker = new FastClickChecker();

    public ChangeBindPhoneDialog(Activity context, int themeResId, ResultCallback callback) {
        super(context, themeResId);
        this.act = context;
        this.callback=callback;
        setOwnerActivity(context);
        initLayoutId = ResourceFinder.getLayoutId(act, "gl_view_bind_phone");
        // Tapping outside does not close the dialog, so leaving without binding goes through the
        // close icon.
        this.setCanceledOnTouchOutside(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initLayoutId);
        // init looks views up, so it has to run after setContentView; called earlier it would find
        // none of them.
        init();
    }
    public void init() {
        // Counts down Config.SMS_WAIT_TIME seconds in one-second steps; onTick shows whole seconds
        // by integer division, so 4500 ms left reads as 4 '.
        countDownTimer = new CountDownTimer(Config.SMS_WAIT_TIME * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                getSmsCode.setText((millisUntilFinished / 1000) + " '");
            }

            public void onFinish() {
                getSmsCode.setEnabled(true);
                getSmsCode.setText(ResourceFinder.getString(act, "gl_get_ver_code"));
            }
        };
        TextView btn = findViewById(ResourceFinder.getId(act, "tv_bind"));
        getSmsCode = findViewById(ResourceFinder.getId(act, "tv_get_sms_code"));
        getSmsCode.setOnClickListener(this);

        phone = (EditText) findViewById(ResourceFinder.getId(act, "et_input_phone"));
        code = (EditText) findViewById(ResourceFinder.getId(act, "et_sms_code"));

        UIKit.initHint(this, phone, ResourceFinder.getAttrId(act, "gl_input_cue"));
        UIKit.initHint(this, code, ResourceFinder.getAttrId(act, "gl_input_cue"));
            // The voice-code link and the close icon report to onClick, while the country-code row
            // gets its own NoFastClickListener below that writes the picker result straight into
            // tvCountryCode.
            findViewById(ResourceFinder.getId(act, "tv_get_voice_code")).setOnClickListener(this);
            tvCountryCode = findViewById(ResourceFinder.getId(act, "tv_country_code"));
            findViewById(ResourceFinder.getId(act, "view_country_code"));
            findViewById(ResourceFinder.getId(act, "view_country_code"))
                .setOnClickListener(new NoFastClickListener() {
                    @Override
                    public void onNoFastClick(View v) {
                        new CountryCodeDialog(act, ResourceFinder.getStyleId(act, "gl_app_theme_light"), new GetDataCallback() {
                            @Override
                            public void callback(int resultCode, String resultMsg, String data) {
                                // Null or blank picker data is ignored, so the current country
                                // code stays.
                                if(tvCountryCode!=null && !StringUtils.isNull(data)){
                                    tvCountryCode.setText(data);
                                }
                            }
                        }).show();
                    }
                });


        ImageView ivClose = findViewById(ResourceFinder.getId(act, "iv_close"));
        ivClose.setOnClickListener(this);


        View llTip = findViewById(ResourceFinder.getId(act, "ll_tip"));
        llTip.setVisibility(View.INVISIBLE);

        // Created with the phone string as it is during init, before the user has typed; onClick
        // sets the current number before showing it.
        dlg = new VoiceCodeDialog(act, ResourceFinder.getStyleId(act, "gl_app_theme_light"), null, getPhoneStr(), "6");


        List<EditText> ets = new ArrayList<>();
        ets.add(phone);
        ets.add(code);
        // The bind button is registered with BtnBgHelper together with the phone and code inputs,
        // then routed to onClick.
        BtnBgHelper.setBtnBg(ets,btn);
        btn.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        // The throttle check comes before the branch on view id, so a dropped tap does nothing,
        // even on the close icon.
        if(checker.isFastClick()){
            return;
        }
        if (v.getId() == ResourceFinder.getId(act, "tv_get_sms_code")) {//获取验证码
            String phoneNum = phone.getText().toString().trim();
            // An empty number stops here with a toast, before the format check or any request.
            if(phoneNum.length()==0){
                ToastUtil.showMessage(act, ResourceFinder.getString(act, "gl_input_phone"));
                return;
            }
            // The country code text and the trimmed number split on '#' go to PhoneStrUtil; if it
            // reports a wrong format, nothing is sent.
            if(PhoneStrUtil.isPhoneFormatWrong(act, tvCountryCode.getText().toString(), phone.getText().toString().trim().split("#"))){
                return;
            }
            // The hyphen-joined string from getPhoneStr is stored on LoginController, while the
            // request gets the number that PhoneStrUtil.getPhoneStr builds from the same two
            // parts.
            LoginController.getInstance().setInputPhoneStr(getPhoneStr());
            LoginController.getInstance().doClickSendSms(this, act, 
                                                         PhoneStrUtil.getPhoneStr(tvCountryCode.getText(),
                                                                                  phoneNum), "6", false,
                    new ErrorCallback() {
                        @Override
                        public void callback(int resultCode, String resultMsg) {
                            // Code 0 starts the countdown; any other code shows its message and
                            // puts the button back to enabled with its idle label so the user can
                            // retry.
                            if (resultCode == 0) {
                                startCountDownTimer();
                            } else {
                                ToastUtil.showMessage(act, resultMsg);
                                getSmsCode.setEnabled(true);
                                getSmsCode.setText(ResourceFinder.getString(act, "gl_get_ver_code"));
                            }
                        }
                    });
        } else if (v.getId() == ResourceFinder.getId(act, "tv_bind")) {
            // Sends the trimmed phone input without the country code and the trimmed SMS code; no
            // emptiness check is done first.
            ServerApi.thirdAccountChangePhone(this,act, phone.getText().toString().trim(), code.getText().toString().trim(), new HttpCallback() {
                @Override
                public void callback(int resultCode, String resultMsg, Map<?, ?> map) {
                    Log.e(TAG, "doThirdBindPhone: code: " + resultCode + ", msg: " + resultMsg + ", map: " + map);
                    if(resultCode==0){
                        // On success the number, again without the country code, is saved under
                        // gl_bindphone before the caller gets code 0 with an empty map and the
                        // dialog closes.
                        SharedPreferencesUtil.setSharedPreferences(act,"gl_bindphone",ChangeBindPhoneDialog.this.phone.getText().toString().trim());
                        callback.callback(0,"换绑成功",new HashMap<>(0));
                        dismiss();
                    }else{
                        // On failure the caller gets code 4, but the dialog stays open so the user
                        // can change the input and try again.
                        callback.callback(4,"换绑失败",new HashMap<>(0));
                    }
                }
            });
        }
        else if (v.getId() ==ResourceFinder.getId(act, "tv_get_voice_code")) {//语音验证码
            // Same empty and format checks as the SMS branch, but the empty case shows a fixed
            // message instead of the gl_input_phone string.
            if(TextUtils.isEmpty(phone.getText().toString().trim())){
                ToastUtil.showMessage(act, "请输入手机号码");
                return;
            }
            if(PhoneStrUtil.isPhoneFormatWrong(act, tvCountryCode.getText().toString(), phone.getText().toString().trim().split("#"))){
                return;
            }
            // The voice dialog and LoginController both get the current country-code-and-number
            // string right before the dialog opens.
            dlg.setPhoneNumber(getPhoneStr());
            LoginController.getInstance().setInputPhoneStr(getPhoneStr());
            dlg.show();
        }else if (v.getId() ==ResourceFinder.getId(act, "view_country_code")) {//选择国家区号
            new CountryCodeDialog(act, ResourceFinder.getStyleId(act, "gl_app_theme_light"), new GetDataCallback() {
                @Override
                public void callback(int resultCode, String resultMsg, String data) {
                    if(tvCountryCode!=null && !StringUtils.isNull(data)){
                        tvCountryCode.setText(data);
                    }
                }
            }).show();
        }else if (v.getId() ==ResourceFinder.getId(act, "iv_close")) {
            // Closing reports code 5 with an empty map, then dismisses.
            callback.callback(5,"换绑取消",new HashMap<>(0));
            dismiss();
        }
    }
    /**
     * Keeps the SMS button disabled for the length of the countdown; onFinish enables it again.
     */
    private void startCountDownTimer() {
        getSmsCode.setEnabled(false);
        countDownTimer.start();
    }

    private TextView tvCountryCode;
    /**
     * Joins the country code text and the phone text with a hyphen and trims only the ends:
     * country +1 and phone 5551234 give +1-5551234, and an empty phone gives +1-.
     */
    private String getPhoneStr() {
        return (tvCountryCode.getText() + "-" + phone.getText()).trim();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it neither dismisses the dialog nor reaches the base handler;
        // other keys fall through.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public void show() {
        super.show();
    }
}
