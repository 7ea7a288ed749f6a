/*
 * Shows the activation-code page inside the shared login dialog and hands the trimmed code to
 * LoginController when the player taps enter. The constructor's hasBack flag decides whether a
 * back path exists. It sets both the back arrow's visibility and whether the system back key does
 * anything, so the two always agree.
 */
package com.galmera.gameplus.login.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmera.gameplus.callback.ErrorCallback;
import com.galmera.gameplus.listener.NoFastClickListener;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.uikit.BtnBgHelper;
import com.galmera.gameplus.uikit.UIKit;
import com.galmera.gameplus.utils.ResourceFinder;

public class ActivateView extends LoginView {
    private EditText activateEt;
    /**
     * Set once by the constructor and read by both show() and onClickAndroidBack().
     */
    private boolean hasBack = false;

    public ActivateView(boolean hasBack) {
        this.hasBack = hasBack;
    }

    @Override
    public void onClickAndroidBack() {
        // Without a back path the system back key is swallowed, so the close icon is the only way
        // off this page.
        if (hasBack) {
            LoginController.getInstance().doBack();
        }
    }

    @Override
    public void show() {
        loginDialog.showView(ResourceFinder.getLayoutId(ctx, "gl_"+"view_activate"));
        View ivBack = loginDialog.findViewById(ResourceFinder.getId(ctx, "iv_back"));
        ivBack.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                LoginController.getInstance().doBack();
            }
        });
        // INVISIBLE rather than GONE keeps the arrow's space in the header. The listener stays
        // attached, but an invisible view receives no taps.
        ivBack.setVisibility(hasBack ? View.VISIBLE : View.INVISIBLE);

        loginDialog.findViewById(ResourceFinder.getId(ctx, "iv_close")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                LoginController.getInstance().doClose();
            }
        });
        activateEt = loginDialog.findViewById(ResourceFinder.getId(ctx, "et_input_activate"));

        TextView tvEnter = loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_activate_enter_game"));
        BtnBgHelper.setBtnBg(activateEt, tvEnter);
        UIKit.initHint(loginDialog,activateEt,ResourceFinder.getAttrId(ctx, "gl_input_cue"));

        tvEnter.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // The typed text is trimmed first, so " AB12 " is sent as "AB12"; the error
                // callback passed here has an empty body.
                LoginController.getInstance().doActivate(ActivateView.this, ctx, activateEt.getText().toString().trim(), new ErrorCallback() {
                    @Override
                    public void callback(int code, String msg) {

                    }
                });
            }
        });
    }

    @Override
    public String getPageName() {
        // Replaces BaseView's class-name default with a fixed label, which hide() reports when the
        // page ends.
        return "激活码";
    }

}
