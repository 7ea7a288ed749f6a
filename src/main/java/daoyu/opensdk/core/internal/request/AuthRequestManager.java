package daoyu.opensdk.core.internal.request;

import android.content.Context;

import app.open.auth.ApiRequestManager;

/**
 * 保存正在等待叨鱼应答的授权请求，失败或取消时把应答发给本应用的 DYEntryActivity
 */
public class AuthRequestManager extends ApiRequestManager {

    private static AuthRequestManager authInstance;

    public static AuthRequestManager getInstance() {
        if (authInstance == null) {
            synchronized (AuthRequestManager.class) {
                if (authInstance == null) {
                    authInstance = new AuthRequestManager();
                }
            }
        }

        return authInstance;
    }

    /**
     * @param needVerifyRequest 为 true 时仅在仍有等待中的请求时发送
     */
    public void notifyFailure(Context context, boolean needVerifyRequest, int errCode, String errMsg) {
        sendResponse(context, needVerifyRequest, errCode, errMsg);
    }
}
