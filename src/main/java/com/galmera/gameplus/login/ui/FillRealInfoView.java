/*
 * Builds the real-name page inside the shared login dialog. show() swaps in its layout, wires
 * back, close and cancel actions, and adds an info popup. On confirm it sends the trimmed name and
 * ID with the forpay flag to LoginController.doFillRealInfo. The three constructor flags control
 * how the user may leave: force hides cancel, while hasBack and forpay decide the back icon and
 * back key.
 */
package com.galmera.gameplus.login.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmera.gameplus.callback.ErrorCallback;
import com.galmera.gameplus.dialog.CommonDialog;
import com.galmera.gameplus.listener.NoFastClickListener;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.uikit.BtnBgHelper;
import com.galmera.gameplus.uikit.UIKit;
import com.galmera.gameplus.utils.ResourceFinder;

public class FillRealInfoView extends LoginView{

    private EditText realNameEt;
    private EditText idEt;
    private boolean hasBack = false;
    private boolean forpay = false;
    /**
     * When true, the cancel link is removed, so this page cannot be skipped from it.
     */
    private boolean force;

    public FillRealInfoView(boolean force, boolean hasback, boolean forpay) {
        this.force = force;
        this.hasBack = hasback;
        this.forpay = forpay;
    }
    @Override
    public String getPageName() {
        return "实名认证页面";
    }

    @Override
    public void onClickAndroidBack() {
        // The back key follows hasBack alone, while the back icon is also hidden when forpay is
        // set.
        if (hasBack) {
            LoginController.getInstance().doBack();
        }
    }


    @Override
    public void show() {
        super.show();
        // Must come first: the lookups below search the layout this call places in loginDialog.
        loginDialog.showView(ResourceFinder.getLayoutId(ctx, "gl_view_fill_real_name"));


        View iv_back = loginDialog.findViewById(ResourceFinder.getId(ctx, "iv_back"));
        iv_back.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                LoginController.getInstance().doBack();
            }
        });
        // Shown only when forpay is false and hasBack is true; hasBack true with forpay true hides
        // it.
        iv_back.setVisibility(!forpay && hasBack ? View.VISIBLE : View.INVISIBLE);

        loginDialog.findViewById(ResourceFinder.getId(ctx, "iv_close")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                LoginController.getInstance().doClose();
            }
        });

        TextView tv_cancel = loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_cancel_real_name"));
        // GONE takes the link out of the layout entirely, unlike the back icon's INVISIBLE.
        tv_cancel.setVisibility(force?View.GONE:View.VISIBLE);
        tv_cancel.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                LoginController.getInstance().doClickCancelFillRealInfo();
            }
        });
        realNameEt = loginDialog.findViewById(ResourceFinder.getId(ctx, "et_fill_real_name"));
        idEt = loginDialog.findViewById(ResourceFinder.getId(ctx, "et_fill_id"));
        
        UIKit.initHint(loginDialog, realNameEt, ResourceFinder.getAttrId(ctx, "gl_input_cue"));
        UIKit.initHint(loginDialog, idEt, ResourceFinder.getAttrId(ctx, "gl_input_cue"));
        TextView fillRealBtn = loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_confirm_real_name"));
        // Registers the name and ID inputs with BtnBgHelper for the confirm button.
        BtnBgHelper.setBtnBg(idEt, realNameEt, fillRealBtn);

        
        loginDialog.findViewById(ResourceFinder.getId(ctx, "iv_fill_name_toast")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // Info popup with fixed text; its one button cancels the popup.
                new CommonDialog.Builder(ctx)
                        .setDescribe1("您的身份证信息仅用于实名补填，我们不会将此信息用于其他任何场景。")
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
                // Values are trimmed at tap time; forpay is passed on, so LoginController gets the
                // same flag that shaped this page.
                LoginController.getInstance().doFillRealInfo(FillRealInfoView.this, ctx, realNameEt.getText().toString().trim(), idEt.getText().toString().trim(), forpay, new ErrorCallback() {
                    @Override
                    public void callback(int resultCode, String resultMsg) {
                    }
                });
            }
        });

    }
}
