// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, not served). The Weibo app is not on this machine,
// so authorize() reports a failure to the listener at once. A result handed back through
// authorizeCallBack is read as the real SDK does: RESULT_OK with the token bundle, otherwise a cancel.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {

    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        listener.onFailure(new WbConnectErrorMessage("not_installed", "Weibo is not installed"));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (listener == null || requestCode != REQUEST_CODE_SSO_AUTH) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.cancel();
            return;
        }
        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(data != null ? data.getExtras() : null);
        if (token != null && token.isSessionValid()) {
            listener.onSuccess(token);
        } else {
            listener.onFailure(new WbConnectErrorMessage("auth_error", "no token in the result"));
        }
    }
}
