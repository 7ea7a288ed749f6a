/*
 * Builds the combined real-name and phone-binding page inside the shared login dialog. show()
 * swaps in its layout and then wires up the whole page: back and close navigation, name and ID
 * inputs, an info popup, a country-code picker, an SMS-code button with a countdown, and a confirm
 * button. Confirm hands name, ID, phone and code to LoginController.doThirdFillRealBindPHone. The
 * view fields are set only in show(), and listeners read them at tap time, so a listener can be
 * registered before the fields it uses are assigned.
 */
package com.galmera.gameplus.login.ui;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmera.gameplus.callback.ErrorCallback;
import com.galmera.gameplus.callback.GetDataCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.dialog.CommonDialog;
import com.galmera.gameplus.dialog.CountryCodeDialog;
import com.galmera.gameplus.listener.NoFastClickListener;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.uikit.BtnBgHelper;
import com.galmera.gameplus.uikit.UIKit;
import com.galmera.gameplus.utils.PhoneStrUtil;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.StringUtils;
import com.galmera.gameplus.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FillRealBindPhoneInfoView extends LoginView {

    private EditText realNameEt;
    private EditText idEt;
    private CountDownTimer countDownTimer;
    private TextView getSmsCode;
    private EditText phone;
    private EditText code;
    private TextView tvCountryCode;
    /**
     * Decides both whether the back icon shows and whether the Android back key navigates back.
     */
    private boolean hasBack = false;

    public FillRealBindPhoneInfoView(boolean force, boolean hasback) {
        this.hasBack = hasback;
    }

    @Override
    public String getPageName() {
        return "实名认证加绑定手机页面";
    }

    @Override
    public void onClickAndroidBack() {
        // Without hasBack, the back key does nothing on this page.
        if (hasBack) {
            LoginController.getInstance().doBack();
        }
    }


    @Override
    public void show() {
        super.show();
        // Must come first: every findViewById below searches the layout this call places in
        // loginDialog.
        loginDialog.showView(ResourceFinder.getLayoutId(ctx, "gl_view_realname_bind"));


        View iv_back = loginDialog.findViewById(ResourceFinder.getId(ctx, "iv_back"));
        iv_back.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                LoginController.getInstance().doBack();
            }
        });
        // INVISIBLE hides the icon but keeps its space in the layout.
        iv_back.setVisibility(hasBack ? View.VISIBLE : View.INVISIBLE);

        loginDialog.findViewById(ResourceFinder.getId(ctx, "iv_close")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // Close goes to LoginController.doClose, not to back navigation.
                LoginController.getInstance().doClose();
            }
        });


        realNameEt = loginDialog.findViewById(ResourceFinder.getId(ctx, "et_fill_real_name"));
        idEt = loginDialog.findViewById(ResourceFinder.getId(ctx, "et_fill_id"));

        UIKit.initHint(loginDialog, realNameEt, ResourceFinder.getAttrId(ctx, "gl_input_cue"));
        UIKit.initHint(loginDialog, idEt, ResourceFinder.getAttrId(ctx, "gl_input_cue"));
        TextView fillRealBtn = loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_confirm_real_name"));
        // This first registration covers only name and ID; the same button is registered again
        // near the end of show() with all four inputs.
        BtnBgHelper.setBtnBg(idEt, realNameEt, fillRealBtn);


        loginDialog.findViewById(ResourceFinder.getId(ctx, "iv_fill_name_toast")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // Info popup with a describe0 text from resources and a fixed note; its one button
                // cancels the popup.
                new CommonDialog.Builder(ctx)
                        .setDescribe0(ResourceFinder.getString(ctx, "dlg_fillrealinfo_content"))
                        .setDescribe2("*海外用户请联系客服。")
                        .setConfirmStr("我知道了")
                        .setConfirmOnClickListener(new CommonDialog.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog, View view) {
                                dialog.cancel();
                            }
                        })
                        .create()
                        .show();
            }
        });
        fillRealBtn.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // Reads all four inputs, trimmed, at tap time; phone and code are assigned further
                // down in show(), which has finished before any tap can arrive.
                LoginController.getInstance().doThirdFillRealBindPHone(FillRealBindPhoneInfoView.this, ctx, realNameEt.getText().toString().trim(),
                        idEt.getText().toString().trim(), FillRealBindPhoneInfoView.this.phone.getText().toString().trim(),
                        FillRealBindPhoneInfoView.this.code.getText().toString().trim(), new ErrorCallback() {
                            @Override
                            public void callback(int resultCode, String resultMsg) {
                            }
                        });
            }
        });



        //倒计时
        countDownTimer = new CountDownTimer(Config.SMS_WAIT_TIME * 1000, 1000) {
            // Shows whole seconds left, truncated: 2999 ms left reads as 2 '.
            public void onTick(long millisUntilFinished) {
                getSmsCode.setText((millisUntilFinished / 1000) + " '");
            }

            // When the countdown ends, the SMS button is enabled again and gets its idle label
            // back.
            public void onFinish() {
                getSmsCode.setEnabled(true);
                getSmsCode.setText(ResourceFinder.getString(ctx, "gl_get_ver_code"));
            }
        };
        // Same view as fillRealBtn, looked up again by the same id.
        TextView btn = loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_confirm_real_name"));
        getSmsCode = loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_get_sms_code"));
        getSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // phone is read when the tap happens, after the assignment further down in show()
                // has run.
                String phoneNum = phone.getText().toString().trim();
                // An empty number stops with a toast before the format check or any request.
                if (phoneNum.length() == 0) {
                    ToastUtil.showMessage(ctx, ResourceFinder.getString(ctx, "gl_input_phone"));
                    return;
                }
                // The country code text and the trimmed input split on '#' go to PhoneStrUtil; if
                // it reports a wrong format, nothing is sent.
                if (PhoneStrUtil.isPhoneFormatWrong(ctx, tvCountryCode.getText().toString(), phone.getText().toString().trim().split("#"))) {
                    return;
                }
                LoginController.getInstance().setInputPhoneStr(getPhoneStr());
                // Passes the string 5 where the change-bind dialog passes 6; the number is built
                // by PhoneStrUtil.getPhoneStr from the country code and the trimmed input.
                LoginController.getInstance().doClickSendSms(loginDialog, ctx, PhoneStrUtil.getPhoneStr(tvCountryCode.getText(), phoneNum), "5", false,
                        new ErrorCallback() {
                            @Override
                            public void callback(int resultCode, String resultMsg) {
                                // Code 0 starts the countdown; any other code shows its message
                                // and puts the button back to enabled with its idle label.
                                if (resultCode == 0) {
                                    startCountDownTimer();
                                } else {
                                    ToastUtil.showMessage(ctx, resultMsg);
                                    getSmsCode.setEnabled(true);
                                    getSmsCode.setText(ResourceFinder.getString(ctx, "gl_get_ver_code"));
                                }
                            }
                        });
            }
        });
        phone = (EditText) loginDialog.findViewById(ResourceFinder.getId(ctx, "et_input_phone"));
        code = (EditText) loginDialog.findViewById(ResourceFinder.getId(ctx, "et_sms_code"));
        UIKit.initHint(loginDialog, phone, ResourceFinder.getAttrId(ctx, "gl_input_cue"));
        UIKit.initHint(loginDialog, code, ResourceFinder.getAttrId(ctx, "gl_input_cue"));
        // Assigned before any picker result can arrive; the callback still checks it for null and
        // ignores blank data.
        tvCountryCode = (TextView) loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_country_code"));
        loginDialog.findViewById(ResourceFinder.getId(ctx, "view_country_code"))
                .setOnClickListener(new NoFastClickListener() {
                    @Override
                    public void onNoFastClick(View v) {
                        new CountryCodeDialog(ctx, ResourceFinder.getStyleId(ctx, "gl_app_theme_light"), new GetDataCallback() {
                            @Override
                            public void callback(int resultCode, String resultMsg, String data) {
                                if (tvCountryCode != null && !StringUtils.isNull(data)) {
                                    tvCountryCode.setText(data);
                                }
                            }
                        }).show();
                    }
                });

        // Registers all four inputs with BtnBgHelper for the confirm button, after the earlier
        // two-input registration of the same view.
        List<EditText> ets = new ArrayList<>();
        ets.add(phone);
        ets.add(code);
        ets.add(realNameEt);
        ets.add(idEt);
        BtnBgHelper.setBtnBg(ets, btn);
    }

    /**
     * Joins the country code and phone text with a hyphen and trims the ends: +1 and 5551234 give
     * +1-5551234.
     */
    private String getPhoneStr() {
        return (tvCountryCode.getText() + "-" + phone.getText()).trim();
    }


    /**
     * Calling this before show() would hit a null timer, because the timer is only built there.
     */
    private void startCountDownTimer() {
        getSmsCode.setEnabled(false);
        countDownTimer.start();
    }
}
