// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, not served): the listener a Weibo sign-in reports to.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {

    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
