/*
 * Same phone-binding form as the standalone dialog, but drawn as a page inside the shared login
 * dialog and submitted through LoginController.doThirdBindPhone. show() inflates the layout,
 * builds the countdown timer and wires each control. The click handlers use phone, code and
 * tvCountryCode, which are assigned later in show() but before any tap can arrive. It also offers
 * a refusal path: the refuse button and the close icon store a per-user timestamp and a no-remind
 * choice in shared preferences. A day count from preferences is shown beside the check box.
 */
package com.galmera.gameplus.login.ui;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmera.gameplus.callback.ErrorCallback;
import com.galmera.gameplus.callback.GetDataCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.dialog.CountryCodeDialog;
import com.galmera.gameplus.dialog.VoiceCodeDialog;
import com.galmera.gameplus.listener.NoFastClickListener;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.login.LoginData;
import com.galmera.gameplus.uikit.BtnBgHelper;
import com.galmera.gameplus.uikit.UIKit;
import com.galmera.gameplus.utils.PhoneStrUtil;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.galmera.gameplus.utils.StringUtils;
import com.galmera.gameplus.utils.ToastUtil;

public class BindPhoneView extends LoginView {
    private static final String TAG = "BindPhoneDialog ";
    private Activity act;
    /**
     * Pre-fill value for the phone field; null or empty leaves the field as the layout defines it.
     */
    private String mBindedPhone="";
    private EditText phone; // 要绑定的手机号码
    private EditText code; // 验证码
    private TextView getSmsCode;
    private TextView tvCountryCode; // 国家代码
    private CountDownTimer countDownTimer; // 获取验证码计数器
    private VoiceCodeDialog dlg; // 要求语音验证码的dialog

    public static boolean hasShowDialog = false;




    public BindPhoneView(Activity act,String m) {
        this.act = act;
        mBindedPhone = m;
    }
    @Override
    public void show(){
        // Runs BaseView's page tracking before this layout replaces the current one.
        super.show();
        loginDialog.showView(ResourceFinder.getLayoutId(ctx, "gl_"+"view_bind_phone"));
        // Recreated on every show(). onTick prints whole seconds left, e.g. 30999 ms as 30, and
        // onFinish re-enables and relabels the button.
        countDownTimer = new CountDownTimer(Config.SMS_WAIT_TIME * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getSmsCode.setText(millisUntilFinished / 1000 + " \'");
            }

            @Override
            public void onFinish() {
                getSmsCode.setEnabled(true);
                getSmsCode.setText(ResourceFinder.getString(act, "gl_get_ver_code"));
            }
        };
        TextView tvBind = loginDialog.findViewById(ResourceFinder.getId(act, "tv_bind"));
        tvBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the trimmed number and code; the callback here only logs the code and
                // message.
                LoginController.getInstance().doThirdBindPhone(BindPhoneView.this, act, phone.getText().toString().trim(), code.getText().toString().trim(), new ErrorCallback() {
                    @Override
                    public void callback(int code,String msg) {
                        Log.i("BindPhoneView","code = "+code+", msg = "+msg);
                    }
                });
            }
        });
        getSmsCode = loginDialog.findViewById(ResourceFinder.getId(act, "tv_get_sms_code"));

        getSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String phoneBind = phone.getText().toString().trim();

                    if(phoneBind.length() == 0){
                        ToastUtil.showMessage(act, ResourceFinder.getString(act, "gl_input_phone"));
                        return;
                    }



                // Input is split on '#' and checked against the chosen country code. A true result
                // ends the click with no request.
                if (PhoneStrUtil.isPhoneFormatWrong(act, tvCountryCode.getText().toString(), phone.getText().toString().trim().split("#"))) {
                    return;
                }
                // Stores the dash-joined form, e.g. "+1-5551234", in the controller. The send
                // request uses PhoneStrUtil.getPhoneStr on the same inputs.
                LoginController.getInstance().setInputPhoneStr(getPhoneStr());
                LoginController.getInstance().doClickSendSms(BindPhoneView.this,act, PhoneStrUtil.getPhoneStr(tvCountryCode.getText(), phoneBind), "5", false, new ErrorCallback() {
                    @Override
                    public void callback(int code, String desc) {
                        // The countdown starts only on success. On failure the error is shown and
                        // the button is reset, so the player can retry at once.
                        if (code == 0) {
                            startCountDownTimer();
                        }
                        else {
                            ToastUtil.showMessage(act, desc);
                            getSmsCode.setEnabled(true);
                            getSmsCode.setText(ResourceFinder.getString(act, "gl_get_ver_code"));

                        }
                    }
                });
            }
        });

        TextView tvGetVoiceCode = loginDialog.findViewById(ResourceFinder.getId(act, "tv_get_voice_code"));
        tvGetVoiceCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(phone.getText().toString().trim())) {
                    ToastUtil.showMessage(act, "请输入手机号码");
                    return;
                }
                if (PhoneStrUtil.isPhoneFormatWrong(act, tvCountryCode.getText().toString(), phone.getText().toString().trim().split("#"))) {
                    return;
                }

                // 点击语音获取验证码
                dlg.setPhoneNumber(getPhoneStr());
                // The voice dialog was created near the end of show() from the number at that
                // time, so it is refreshed with the current text before it opens.
                LoginController.getInstance().setInputPhoneStr(getPhoneStr());
                dlg.show();
            }
        });
        phone = loginDialog.findViewById(ResourceFinder.getId(act, "et_input_phone"));

        code = loginDialog.findViewById(ResourceFinder.getId(act, "et_sms_code"));

        UIKit.initHint(loginDialog,phone,ResourceFinder.getAttrId(act,"gl_input_cue"));
        UIKit.initHint(loginDialog,code,ResourceFinder.getAttrId(act,"gl_input_cue"));
        // Pre-fills only a non-empty number; the field is assigned just above, so this must stay
        // below that line.
        if (mBindedPhone!=null&&!mBindedPhone.equals("")) {
            phone.setText(mBindedPhone);
        }


        tvCountryCode = loginDialog.findViewById(ResourceFinder.getId(act, "tv_country_code"));
        View vCountryCode = loginDialog.findViewById(ResourceFinder.getId(ctx, "view_country_code"));
        vCountryCode.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                new CountryCodeDialog(ctx,
                        ResourceFinder.getStyleId(ctx,"gl_app_theme_light"),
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
        final CheckBox cbNoRemind  = loginDialog.findViewById(ResourceFinder.getId(act, "cb_no_remind"));
        TextView tvNoRemind = loginDialog.findViewById(ResourceFinder.getId(act, "tv_no_remind"));
        // The day count defaults to 0 when absent. A stored 7 produces the label "7日内不再提示".
        int r = SharedPreferencesUtil.getSharedPreferencesValue(act,"KEY_THIRD_BIND_PHONE_REFUSE_DAYS",0);
        tvNoRemind.setText(r+"日内不再提示");
        TextView tvRefuse = loginDialog.findViewById(ResourceFinder.getId(act, "tv_refuse"));
        tvRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Preferences are written only when login info exists. In both branches the user
                // ID key gets the current time, and the user ID plus "isCheckRefuse" records
                // whether the box was ticked. For user "u1" that is "u1isCheckRefuse" and "u1".
                if(LoginData.getLoginInfo(act) != null){
                    if(cbNoRemind.isChecked()) {
                        String loginInfoUserId = LoginController.getInstance().getLoginUserId();
                        SharedPreferencesUtil.setSharedPreferences(act, loginInfoUserId + "isCheckRefuse", true);
                        SharedPreferencesUtil.setSharedPreferences(act, loginInfoUserId, System.currentTimeMillis());
                    }else{
                        String loginInfoUserId = LoginController.getInstance().getLoginUserId();
                        SharedPreferencesUtil.setSharedPreferences(act, loginInfoUserId + "isCheckRefuse", false);
                        SharedPreferencesUtil.setSharedPreferences(act, loginInfoUserId, System.currentTimeMillis());

                    }
                }

                // Closes just this view through doCloseView, unlike the close icon, which calls
                // doClose.
                LoginController.getInstance().doCloseView();
            }
        });
        // 关闭按钮
        ImageView ivClose = (ImageView) loginDialog.findViewById(ResourceFinder.getId(act, "iv_close"));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close stores the timestamp only when the box is ticked. It skips the login-info
                // check and leaves the isCheckRefuse flag unchanged.
                if(cbNoRemind.isChecked()){
                    String loginInfoUserId = LoginController.getInstance().getLoginUserId();
                    SharedPreferencesUtil.setSharedPreferences(act, loginInfoUserId, System.currentTimeMillis());
                }

                LoginController.getInstance().doClose();
            }
        });

        View llTip = loginDialog.findViewById(ResourceFinder.getId(act, "ll_tip"));
        // The tip row is removed when KEY_LOGIN_SKIP_BIND is 0 or absent; any other value keeps
        // the layout's visibility.
        if (SharedPreferencesUtil.getSharedPreferencesValue(act, "KEY_LOGIN_SKIP_BIND",0) == 0) {
            llTip.setVisibility(View.GONE);

        }

        // 初始化获取语音验证码的dialog
        dlg = new VoiceCodeDialog(act, ResourceFinder.getStyleId(act, "gl_app_theme_light"), null, getPhoneStr(), "5");

        // 设置输入框和按钮的背景
        BtnBgHelper.setBtnBg(phone, code, tvBind);


    }

    // 开始倒数计时，并且把获取短信按钮不可点击
    private void startCountDownTimer() {
        // Disabled first so no further send can start while counting; onFinish turns it back on.
        getSmsCode.setEnabled(false);
        countDownTimer.start();
    }

    private String getPhoneStr() {
        // Joins country code and raw phone text with a dash, trimming only the ends of the whole
        // result.
        return (tvCountryCode.getText() + "-" + phone.getText()).trim();
    }


    /**
     * The back key does nothing here, so the player must use the refuse button or the close icon
     * to leave this page.
     */
    @Override
    public void onClickAndroidBack()
    {

    }
}
