/*
 * Shows the user's bound phone number with its middle digits masked, and lets the user start
 * changing it. The constructor resolves the layout by resource name, and onCreate inflates it and
 * calls init. init reads the stored phone from shared preferences and picks one of two states:
 * with no stored phone only an OK button is shown, otherwise the masked number and a rebind button
 * that a stored permission flag enables. init records that choice in isNeedShowPhone, and onClick
 * reads it to either report code 5 with a cancel message through the callback or open a
 * confirmation dialog that hands the same callback to ChangeBindPhoneDialog.
 */
package com.galmera.gameplus.login.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmera.gameplus.callback.ResultCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.dialog.BaseDialog;
import com.galmera.gameplus.dialog.CommonDialog;
import com.galmera.gameplus.utils.FastClickChecker;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.SharedPreferencesUtil;

import java.util.HashMap;

public class ShowBindedPhoneDialog extends BaseDialog
        implements View.OnClickListener {
    private static final String TAG = ShowBindedPhoneDialog.class.getSimpleName();
    private Activity act;
    private FastClickChecker checker = new FastClickChecker();
    protected int initLayoutId;
    private String mBindedPhone;
    private ResultCallback callback;
    /**
     * Set by init and read by onClick: true only when a stored phone exists, which makes the
     * button open the rebind confirmation instead of reporting a cancel.
     */
    private boolean isNeedShowPhone = false;
    public ShowBindedPhoneDialog(Activity act, int themeResId,ResultCallback callback) {
        super(act, themeResId);
        this.act = act;
        this.callback = callback;
        setOwnerActivity(act);
        initLayoutId = ResourceFinder.getLayoutId(act, "gl_view_show_bind_phone");
        // Touching outside the dialog does not dismiss it, so the user has to use the close icon
        // or the button.
        setCanceledOnTouchOutside(false);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initLayoutId was resolved in the constructor, and init must run after setContentView
        // because it looks up views in this layout.
        setContentView(initLayoutId);
        init();
    }

    public void init(){
            ImageView ivClose = (ImageView) findViewById(ResourceFinder.getId(act, "iv_close"));
        TextView tvRebindPhone = (TextView) findViewById(ResourceFinder.getId(act, "tv_rebind_phone"));
        TextView tvBindedPhone = (TextView) findViewById(ResourceFinder.getId(act, "tv_binded_phone"));
        // An empty default means no phone has been stored, and both the masking and the layout
        // choice below depend on this value.
        mBindedPhone = SharedPreferencesUtil.getSharedPreferencesValue(act, "gl_bindphone", "");
        // Masks the middle four characters of a value of 11 or more characters, so 12345678901
        // becomes 123****8901 and anything past the eleventh character is dropped; a shorter
        // non-empty value leaves the layout's own text in place.
        if(mBindedPhone!=null &&!mBindedPhone.equals("")&&mBindedPhone.length()>=11) {
            tvBindedPhone.setText(mBindedPhone.substring(0, 3) + "****" + mBindedPhone.substring(7, 11));
        }
         tvRebindPhone.setOnClickListener(this);
        // Disabled by default; each branch below sets the final enabled state.
        tvRebindPhone.setEnabled(false);
        ivClose.setOnClickListener(this);
        TextView tvContent = (TextView) findViewById(ResourceFinder.getId(act, "tv_content"));
        View llShowPhone = findViewById(ResourceFinder.getId(act, "ll_show_phone"));
        TextView tvPhoneLogin = (TextView) findViewById(ResourceFinder.getId(act, "tv_phone_login"));
        // No stored phone: hide the number row, show the phone-login view, and turn the button
        // into an always-enabled OK that reports a cancel.
        if(mBindedPhone==null||mBindedPhone.equals("")){
            llShowPhone.setVisibility(View.GONE);
            tvPhoneLogin.setVisibility(View.VISIBLE);
            tvRebindPhone.setText(ResourceFinder.getString(act,"dlg_error_ok"));
            isNeedShowPhone = false;
            tvRebindPhone.setEnabled(true);
        }else {
            llShowPhone.setVisibility(View.VISIBLE);
            tvPhoneLogin.setVisibility(View.GONE);
            tvRebindPhone.setText(ResourceFinder.getString(act,"dlg_bindphonerebind"));
            isNeedShowPhone = true;
            tvContent.setText("亲爱的用户，您"+ Config.THIRD_LOGIN_CHANGE_BIND_DAYS+"天后可再次变更关联手机账号。");
            // Rebinding is allowed only when the stored flag equals 1; any other value, including
            // the default 0, leaves the button disabled.
            if(SharedPreferencesUtil.getSharedPreferencesValue(act,"KEY_LOGIN_CAN_CHANGE_BIND",0)==1){
            tvRebindPhone.setEnabled(true);
            }else {
                tvRebindPhone.setEnabled(false);

            }
        }

    }
    @Override
    public void onClick(View v) {
        // Drops taps that the checker flags as too quick, so a double tap cannot report twice or
        // open two confirmation dialogs.
        if (checker.isFastClick()) return;
        if (v.getId() == ResourceFinder.getId(act, "iv_close")) {
            dismiss();;
            // Reports code 5 with the cancel message and an empty map after the dialog is
            // dismissed.
            callback.callback(5,
                    "变更取消",
                    new HashMap<String, String>(0));
        }else if (v.getId() == ResourceFinder.getId(act, "tv_rebind_phone")) {
            if(!isNeedShowPhone){
            callback.callback(5,
                    "变更取消",
                    new HashMap<String, String>(0));
            dismiss();
            }else {
                // The warning repeats the lockout period from Config so the user confirms knowing
                // that a further change is blocked for that many days.
                final CommonDialog dialog = new CommonDialog.Builder(act)
                        .setDescribe1("此次变更后"+Config.THIRD_LOGIN_CHANGE_BIND_DAYS+"天内不能再次变更，确认继续变更已关联手机号。")
                        .setCancelStr("取消")
                        .setConfirmStr("确定")
                        .setCancelOnClickListener(new CommonDialog.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog, View confirmButton) {
                                dialog.cancel();
                            }
                        })
                        .setConfirmOnClickListener(new CommonDialog.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog, View confirmButton) {
                                dialog.cancel();
                                // The change dialog gets the same callback, so its result reaches
                                // the original caller; this dialog is dismissed only after the new
                                // one is shown.
                                ChangeBindPhoneDialog   changeDialog = new ChangeBindPhoneDialog(act, ResourceFinder.getStyleId(act, "gl_app_theme_light"),callback);
                                // Clears BindPhoneDialog's static flag before the change dialog is
                                // shown.
                                BindPhoneDialog.hasShowDialog=false;
                                changeDialog.show();
                                dismiss();
                            }
                        })
                        .create();
                dialog.show();

            }
        }
    }
    @Override
    public void show() {
        super.show();
    }
}
