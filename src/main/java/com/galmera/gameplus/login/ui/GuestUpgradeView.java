package com.galmera.gameplus.login.ui;

import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galmera.gameplus.listener.NoFastClickListener;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.uikit.BtnBgHelper;
import com.galmera.gameplus.uikit.UIKit;
import com.galmera.gameplus.utils.ResourceFinder;

/**
 * 游客升级：为游客账号设置昵称
 */
public class GuestUpgradeView extends LoginView {
    private String phone;
    private String accDesc;
    private EditText accDescEt;

    public GuestUpgradeView(String phone, String accDesc) {
        this.phone = phone;
        this.accDesc = accDesc;
    }

    @Override
    public void onClickAndroidBack() {
        LoginController.getInstance().doBack();
    }

    @Override
    public void show() {
        super.show();
        loginDialog.showView(ResourceFinder.getLayoutId(ctx, "gl_view_guest_upgrade"));
        if (loginDialog.getWindow() != null) {
            loginDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        //返回
        loginDialog.findViewById(ResourceFinder.getId(ctx, "iv_back")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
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
        //升级后的登录账号
        TextView phoneTv = loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_guest_upgrade_phone"));
        phoneTv.setText(phone);
        //昵称，默认为服务器返回的昵称
        accDescEt = loginDialog.findViewById(ResourceFinder.getId(ctx, "et_guest_upgrade_acc_desc"));
        UIKit.initHint(loginDialog, accDescEt, ResourceFinder.getAttrId(ctx, "gl_input_cue"));

        TextView confirmTv = loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_guest_upgrade_confirm"));
        BtnBgHelper.setBtnBg(accDescEt, confirmTv);
        if (accDesc != null) {
            accDescEt.setText(accDesc);
        }
        //确定昵称
        confirmTv.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                LoginController.getInstance().doClickConfirmAccDesc(GuestUpgradeView.this, ctx, phone,
                        accDescEt.getText().toString().trim());
            }
        });
    }

    @Override
    public String getPageName() {
        return "游客升级设置昵称";
    }
}
