// Stand-in for the Tencent QQ login SDK (com.tencent.tauth, not served): the listener a login reports to.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
