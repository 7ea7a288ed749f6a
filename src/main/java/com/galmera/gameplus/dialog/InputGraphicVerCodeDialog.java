/*
 * Shows an image captcha for a phone number and checks the typed answer through
 * LoginController.doCheckCodeVerify. The guid and image URL given at construction identify the
 * current challenge. After each failed check they are replaced by the values the server returns,
 * so the reloaded image and the next attempt use the new challenge. Success reports code 0 to the
 * ErrorCallback and closes the dialog. A failure passes the server's code and message on, then
 * either shows the new image or closes the dialog when no new URL was returned.
 */
package com.galmera.gameplus.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmera.gameplus.callback.ErrorCallback;
import com.galmera.gameplus.listener.NoFastClickListener;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.login.LoginDialog;
import com.galmera.gameplus.login.model.CheckCodeCallback;
import com.galmera.gameplus.uikit.BtnBgHelper;
import com.galmera.gameplus.uikit.UIKit;
import com.galmera.gameplus.utils.ImageLoader;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.ToastUtil;
import com.galmera.gameplus.utils.log.Log;

public class InputGraphicVerCodeDialog extends BaseDialog {
    private final String TAG = "InputGraphicVerCodeDialog";
    private ImageView codePic;
    private boolean voiceMsg;
    private ErrorCallback callback;
    private EditText inputCodeEt;
    private TextView confirmBtn;
    private String checkCodeGuid;
    private String phone;
    private String type;
    private String checkCodeUrl;
    private LoginDialog loginDialog;
    private Context context;

    public InputGraphicVerCodeDialog(Context context, int themeResId, LoginDialog dialog, String phone, String checkCodeGuid, String checkCodeUrl, String type, boolean voiceMsg, ErrorCallback callback) {
        super(context, themeResId);
        this.checkCodeGuid = checkCodeGuid;
        this.checkCodeUrl = checkCodeUrl;
        this.loginDialog = dialog;
        this.phone = phone;
        this.type = type;
        this.voiceMsg = voiceMsg;
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceFinder.getLayoutId(context, "gl_dialog_input_graphic_ver_code"));
        // The back key cannot close this dialog. Only the close icon or a verification result
        // closes it.
        setCancelable(false);

        findViewById(com.galmera.gameplus.utils.ResourceFinder.getId(context, "iv_close")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                cancel();
            }
        });

        inputCodeEt = (EditText) findViewById(com.galmera.gameplus.utils.ResourceFinder.getId(context, "et_input_graphic_ver_code"));
        UIKit.initHint(loginDialog, inputCodeEt, ResourceFinder.getAttrId(context, "gl_input_cue"));
        confirmBtn = (TextView) findViewById(com.galmera.gameplus.utils.ResourceFinder.getId(context, "tv_graphic_ver_code_confirm"));
        codePic = (ImageView) findViewById(com.galmera.gameplus.utils.ResourceFinder.getId(context, "iv_graphic_ver_code"));


        //点击刷新图片验证码
        codePic.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // Tapping the image reloads the current checkCodeUrl. That field may already hold
                // a URL returned by an earlier failed check.
                ImageLoader.showImage(getContext(), codePic, checkCodeUrl);
            }
        });
        ImageLoader.showImage(getContext(), codePic, checkCodeUrl);

        confirmBtn.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // Trimmed so that spaces around the typed answer are not sent.
                String code = inputCodeEt.getText().toString().trim();
                // Passes false in the same argument position where QuickValidateDialog passes true
                // for its web-page check. Phone, type and voiceMsg are forwarded unchanged.
                LoginController.getInstance().doCheckCodeVerify(InputGraphicVerCodeDialog.this, getContext(), false, checkCodeGuid, code, phone, type, voiceMsg, new CheckCodeCallback() {
                    @Override
                    public void callback(int code, String message, String resultCheckCodeGuid, String resultCheckCodeUrl) {
                        Log.debug(TAG, "doCheckCodeLogin Callback,code = " + code + ",message = " + message + ",url = " + resultCheckCodeUrl);
                        if (code == 0) {
                            // The caller is notified before the dialog cancels itself.
                            callback.callback(0, "");
                            cancel();
                        } else {
                            callback.callback(code, message);
                            // The server's new guid and URL replace the old ones, so both the
                            // refresh tap and the next confirm refer to the new challenge.
                            checkCodeGuid = resultCheckCodeGuid;
                            checkCodeUrl = resultCheckCodeUrl;
                            // With no new image URL there is nothing left to answer, so the dialog
                            // closes. The caller has already been given the error above.
                            if (TextUtils.isEmpty(resultCheckCodeUrl)) {
                                cancel();
                            } else {
                                ImageLoader.showImage(getContext(), codePic, checkCodeUrl);
                                ToastUtil.showMessage(context, message);
                                // Clears the old answer so that it is not submitted against the
                                // new image.
                                inputCodeEt.setText("");
                            }
                        }
                    }
                });
            }
        });
        BtnBgHelper.setBtnBg(inputCodeEt, confirmBtn);
    }

    @Override
    public String getPageName() {
        return "图形验证码";
    }
}
