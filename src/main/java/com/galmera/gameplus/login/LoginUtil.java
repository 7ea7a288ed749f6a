/*
 * Shows login errors according to how ErrorCodeUtil classifies each code. The THOST and MSG types
 * get a toast, and the ALERT type gets an alert dialog posted to the UI thread.
 */
package com.galmera.gameplus.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.galmera.gameplus.dialog.CommonDialog;
import com.galmera.gameplus.impl.ErrorCodeUtil;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.ToastUtil;

public class LoginUtil {
    /**
     * 错误消息提示
     */
    public static void showError(final Activity _activity, final int errorCode, final String errorMessage) {
        // The code is turned into a string for each lookup. A code whose type matches none of the
        // three branches shows nothing.
        if (ErrorCodeUtil.ERROR_TYPE_THOST == ErrorCodeUtil.getTypeByErrorCode("" + errorCode)) {
            // Toast
            ToastUtil.showMessage(_activity, errorMessage);
        } else if (ErrorCodeUtil.ERROR_TYPE_MSG == ErrorCodeUtil.getTypeByErrorCode("" + errorCode)) {
            ToastUtil.showMessage(_activity, errorMessage);
        } else if (ErrorCodeUtil.ERROR_TYPE_ALERT == ErrorCodeUtil.getTypeByErrorCode("" + errorCode)) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The button text comes from ErrorCodeUtil for this code, with the
                    // dlg_error_ok string resource passed as the alternative.
                    showErrorUI(_activity, errorMessage, ErrorCodeUtil.getBtnTextByErrorCode("" + errorCode, ResourceFinder.getString(_activity, "dlg_error_ok")));
                }
            });
        }
    }

    /**
     * 弹出错误对话框
     */
    private static void showErrorUI(Activity activity, String errorMessage, String btnText) {
        // This one listener has an empty body and is passed for both buttons, so pressing either
        // adds nothing beyond CommonDialog's own handling.
        CommonDialog.OnClickListener listener = new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog, View which) {

            }
        };
        CommonDialog.showDlg(activity, errorMessage, listener, btnText, null, null, listener);
    }

}
