/*
 * Drives an Android login, pay and guest-upgrade flow as a singleton that sits between UI views
 * and a LoginDispatcher. Public do* methods forward user actions to the dispatcher, each with a
 * StatusCallback from getCallback that hops back to the UI thread. callbackUI reads the page codes
 * it gets back, swaps the visible LoginView, opens page dialogs, and reports the end of the flow
 * to the LoginCallback. The activity, dialog, callback and current view are shared fields. A
 * doStart, doPayStart or doUpgradeStart call must set them before any dispatcher result arrives.
 */
package com.galmera.gameplus.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galmera.gameplus.callback.ErrorCallback;
import com.galmera.gameplus.callback.LoginCallback;
import com.galmera.gameplus.callback.ResultCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.dialog.CommonDialog;
import com.galmera.gameplus.dialog.InputGraphicVerCodeDialog;
import com.galmera.gameplus.dialog.QuickValidateDialog;
import com.galmera.gameplus.impl.ErrorCodeUtil;
import com.galmera.gameplus.login.model.CheckCodeCallback;
import com.galmera.gameplus.login.model.LoginConfirm;
import com.galmera.gameplus.login.model.QuickLoginData;
import com.galmera.gameplus.login.model.RiskCtrlInterface;
import com.galmera.gameplus.login.model.StatusCallback;
import com.galmera.gameplus.login.ui.ActivateView;
import com.galmera.gameplus.login.ui.BindPhoneView;
import com.galmera.gameplus.login.ui.FillRealBindPhoneInfoView;
import com.galmera.gameplus.login.ui.FillRealInfoView;
import com.galmera.gameplus.login.ui.GuestUpgradeView;
import com.galmera.gameplus.login.ui.LoginView;
import com.galmera.gameplus.login.ui.PwdLoginView;
import com.galmera.gameplus.login.ui.QuickLoginView;
import com.galmera.gameplus.login.ui.ResetPasswordInputView;
import com.galmera.gameplus.login.ui.ResetPasswordPhoneView;
import com.galmera.gameplus.login.ui.ResetPasswordSmsCodeView;
import com.galmera.gameplus.login.ui.SelectLoginModeView;
import com.galmera.gameplus.login.ui.SmallAccountLoginView;
import com.galmera.gameplus.login.ui.SmsLoginView;
import com.galmera.gameplus.utils.ColorHelper;
import com.galmera.gameplus.utils.MySpannableString;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.ToastUtil;
import com.galmera.gameplus.utils.log.Log;
import com.brarizo.eventcollection.EventLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class LoginController {

    /**
     * Lazily created by getInstance and cleared by destroyInstance, so the next getInstance builds
     * a new controller with a new dispatcher.
     */
    private static LoginController instance = null;

    /**
     * Read by every UI-thread hop, resource lookup and dialog, so it must be set by a do*Start
     * method before any of those run.
     */
    private Activity activity = null;
    private LoginDialog dlgLogin = null;
    private LoginCallback callback = null;

    /**
     * Page codes whose arrival opens a CommonDialog through onShowDlg. Page 107 is handled
     * separately in callbackUI because its dialog depends on a config flag.
     */
    private Set<Integer> dlgPage = new HashSet<Integer>();
    /**
     * Reassigned by doStart and doQuickLogin. Other flows build a local confirm and leave this
     * field unchanged.
     */
    private LoginConfirm confirm = null;

    /**
     * The LoginView now on screen. onPageChanged hides it before showing a new one. It is reset to
     * null when a flow starts, ends or is cancelled.
     */
    private LoginView viewCurrent = null;
    private LoginDispatcher dispatcher = null;

    private static final String TAG = "LoginController";

    protected LoginController() {
        // Every flow method delegates to this dispatcher, which also holds the shared login
        // context read by getPage.
        this.dispatcher = new LoginDispatcher();
        // pages shown as dialogs
        dlgPage.add(113);
        // Membership only matters for codes callbackUI reaches in its page-change branch. It
        // excludes codes 1, 2 and 204, which end the flow first.
        dlgPage.add(202);
        dlgPage.add(203);
    }

    public static LoginController getInstance() {
        if (instance == null) {
            instance = new LoginController();
        }
        return instance;
    }


    /**
     * Stored in the dispatcher's login context, where getPage reads it back to prefill the phone
     * on pages 101, 102, 109, 110 and 111.
     */
    public void setInputPhoneStr(String inputPhoneStr) {
        dispatcher.loginManager.getLoginContext().inputPhoneStr = inputPhoneStr;
    }

    public String getInputPhoneStr() {
        return dispatcher.loginManager.getLoginContext().inputPhoneStr;
    }

    public static void destroyInstance() {
        if (instance != null) {
            instance = null;
        }
    }


    /**
     * Only builds and shows the dialog. The third constructor argument (1 here, 2 in startPay) is
     * the one difference between the two entry points.
     */
    public void startLogin(Activity activity, int orientation, LoginCallback callback) {
        LoginDialog dlgLogin = new LoginDialog(activity, orientation, 1, callback);
        dlgLogin.show();
    }

    public void startPay(Activity activity, int orientation, LoginCallback callback) {
        LoginDialog dlgLogin = new LoginDialog(activity, orientation, 2, callback);
        dlgLogin.show();
    }

    /**
     * Starts a fresh login flow. It makes a new random flow id, sets it as the global "request_id"
     * event-log parameter so all events of this run share it, binds the shared fields, and then
     * hands the dispatcher the auto-login confirm.
     */
    public void doStart(Activity activity, LoginDialog dlgLogin, LoginCallback callback) {
        // add flowId
        Config.FLOW_ID = UUID.randomUUID().toString();
        EventLog.setGLogGlobalParams("request_id", Config.FLOW_ID);

        this.dlgLogin = dlgLogin;
        this.activity = activity;
        this.dispatcher.init(activity);
        this.viewCurrent = null;
        this.callback = callback;
        this.confirm = getConfirm(
                ResourceFinder.getString(this.activity, "dlg_autologin_text"),
                ResourceFinder.getString(this.activity, "dlg_autologin_ok"),
                ResourceFinder.getString(this.activity, "dlg_autologin_cancel")
        );
        // getCallback(null) means page changes and errors are handled by callbackUI alone, with no
        // per-call result listener.
        this.dispatcher.doStart(confirm, getCallback(null));
    }

    /**
     * Same setup as doStart but for the pay flow. It does not call dispatcher.init, and it gives
     * the dispatcher two separate UI-thread callbacks.
     */
    public void doPayStart(Activity activity, LoginDialog dlgLogin, LoginCallback callback) {
        // add flowId
        Config.FLOW_ID = UUID.randomUUID().toString();
        EventLog.setGLogGlobalParams("request_id", Config.FLOW_ID);

        this.dlgLogin = dlgLogin;
        this.activity = activity;
        this.viewCurrent = null;
        this.callback = callback;

        LoginConfirm confirm = getConfirm(
                ResourceFinder.getString(activity, "dlg_guestupgrade_text")
                , ResourceFinder.getString(activity, "dlg_guestupgrade_cancel")
                , ResourceFinder.getString(activity, "dlg_guestupgrade_ok")
        );
        this.dispatcher.doPay(
                this.activity
                , confirm
                , getCallback(null)
                , getCallback(null)
        );
    }

    /**
     * Starts the game-guest upgrade flow with a new flow id and the guest-upgrade confirm texts.
     */
    public void doUpgradeStart(Activity activity, LoginDialog dlgLogin, LoginCallback callback) {
        // add flowId
        Config.FLOW_ID = UUID.randomUUID().toString();
        EventLog.setGLogGlobalParams("request_id", Config.FLOW_ID);

        this.dlgLogin = dlgLogin;
        this.activity = activity;
        this.viewCurrent = null;
        this.callback = callback;

        LoginConfirm confirm = getConfirm(
                ResourceFinder.getString(activity, "dlg_guestupgrade_text")
                , ResourceFinder.getString(activity, "dlg_guestupgrade_cancel")
                , ResourceFinder.getString(activity, "dlg_guestupgrade_ok")
        );
        this.dispatcher.doGameGuestUpgrade(
                this.activity
                , confirm
                , getCallback(null)
        );
    }

    /**
     * The confirm text depends on which sub-flow the dispatcher is in; getCloseConfirm picks it.
     */
    public void doClose() {
        dispatcher.doClose(
                getCloseConfirm(),
                getCallback(null)
        );
    }

    public void doBack() {
        dispatcher.doBack(getCallback(null));
    }

    /**
     * Forwards to the current view's Android-back handling. When no view is showing, nothing
     * happens.
     */
    public void doCancel() {
        if (this.viewCurrent != null) {
            this.viewCurrent.onClickAndroidBack();
        }
    }

    public void doCloseView() {
        dispatcher.doCloseWindow(getCallback(null));
    }

    /**
     * The phone is saved before the dispatcher call so the password page built by getPage can be
     * prefilled from it.
     */
    public void doClickPwdLogin(String phone) {
        setInputPhoneStr(phone);
        dispatcher.doClickPwdLogin(getCallback(null));
    }

    public void doClickSmsLogin(String phone) {
        setInputPhoneStr(phone);
        dispatcher.doClickSmsLogin(getCallback(null));
    }

    public void doClickForgetPassword(String phone) {
        dispatcher.doClickForgetPassword(this.activity, phone, getCallback(null));
    }

    public void doClickResetPasswordNext(String phone) {
        dispatcher.doClickResetPasswordNext(phone, getCallback(null));
    }

    /**
     * Adapts the dispatcher's ResultCallback to the caller's ErrorCallback. Map data is dropped
     * and only code and message reach _callback; a null _callback is ignored.
     */
    public void doFillRealInfo(Object view, Context _context, String _realName, String _idCard, boolean tag, final ErrorCallback _callback) {
        dispatcher.doFillRealName(view, _context, _realName, _idCard, tag,
                getCallback(
                        new ResultCallback() {
                            @Override
                            public void callback(int code, String msg, Map<String, String> data) {
                                if (_callback != null) {
                                    _callback.callback(code, msg);
                                }
                            }
                        }
                ));
    }

    public void doActivate(Object view, Context _context, String token, final ErrorCallback _callback) {
        dispatcher.doActivate(view, _context, token,
                getCallback(
                        getResultCallback(_callback)
                ));
    }

    /**
     * The _callback argument is not passed on; results only flow through callbackUI.
     */
    public void doThirdBindPhone(Object view, Context _context, String _token, String _openId, final ErrorCallback _callback) {
        dispatcher.doThirdBindPhone(view, _context, _token, _openId, getCallback(null));
    }

    public void doThirdFillRealBindPHone(Object view, Context _context, String _token, String _phone, String _code, String _name, final ErrorCallback _callback) {
        dispatcher.doThirdFillRealBindPhone(view, _context, _token, _phone, _code, _name, getCallback(null));
    }

    /**
     * The risk listener lets the dispatcher ask for an extra check before sending the SMS. Its two
     * handlers open an image-code or quick-validate dialog on the UI thread. Both the dialog
     * result and the send result reach _callback through getResultCallback.
     */
    public void doClickSendSms(Object view, Context _context, String phone, String controlKey, final boolean _voiceMsg, final ErrorCallback _callback) {
        RiskCtrlInterface riskListener = new RiskCtrlInterface() {
            @Override
            public void showImageCode(final String guid, final String phone, final String url, final String accType) {
                // The request may come from a background thread, and dialogs must be created on
                // the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCodekeyDlg(phone, guid, url, accType, _voiceMsg, getResultCallback(_callback));
                    }
                });
            }

            @Override
            public void showQuickValidate(final String guid, final String phone, final String url, final String accType, final String picWidth, final String picHeight) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showQuickValidateDlg(phone, guid, url, accType, _voiceMsg, picWidth, picHeight, getResultCallback(_callback));
                    }
                });
            }
        };
        dispatcher.doClickSendSms(view, _context, riskListener, phone, controlKey, _voiceMsg, getCallback(getResultCallback(_callback)));
    }

    /**
     * Wraps the caller's CheckCodeCallback so it gets the check-code guid and image url from the
     * result map. When the map is null both are empty strings; when a key is absent, Map.get gives
     * null.
     */
    public void doCheckCodeVerify(Object view, Context _context, boolean fromList, String accountType, String account, String controlKey, String code, boolean smsMode, final CheckCodeCallback _callback) {
        dispatcher.doCheckCodeVerify(view, _context, fromList, controlKey, code, accountType, account, smsMode, getCallback(new ResultCallback() {
            @Override
            public void callback(int status, String msg, Map<String, String> dataMap) {
                if (_callback != null) {
                    String checkCodeGuid = "";
                    String checkCodeUrl = "";
                    if (dataMap != null) {
                        checkCodeGuid = dataMap.get("checkCodeGuid");
                    }
                    if (dataMap != null) {
                        checkCodeUrl = dataMap.get("checkCodeUrl");
                    }
                    _callback.callback(status, msg, checkCodeGuid, checkCodeUrl);
                }
            }
        }));
    }

    public void doSmsLogin(Object view, Context _context, String phone, String account, String code) {
        dispatcher.doSmsLogin(view, _context, phone, account, code, getCallback(null));
    }

    public void doPwdLogin(Object vew, Context _context, String account, String password, final ErrorCallback _callback) {
        // Saves the account as the input phone so pages built later (such as password reset) start
        // with it.
        setInputPhoneStr(account);

        RiskCtrlInterface riskListener = new RiskCtrlInterface() {
            @Override
            public void showImageCode(final String guid, final String phone, final String url, final String accType) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCodekeyDlg(phone, guid, url, accType, false, getResultCallback(_callback));
                    }
                });
            }

            @Override
            public void showQuickValidate(final String guid, final String phone, final String url, final String accType, final String picWidth, final String picHeight) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showQuickValidateDlg(phone, guid, url, accType, false, picWidth, picHeight, getResultCallback(_callback));
                    }
                });
            }
        };

        // The confirm has no cancel label (null). Its text and ok label come from the dlg_fk_*
        // resources.
        dispatcher.doPwdLogin(vew, _context, getConfirm(
                ResourceFinder.getString(this.activity, "dlg_fk_text")
                , ResourceFinder.getString(activity, "dlg_fk_ok")
                , null
        ), riskListener, account, password, getCallback(getResultCallback(_callback)));
    }

    public void doSmallAccountLogin(Object view, Context context, String account) {
        dispatcher.doSmallAccountLogin(view, context, account, getCallback(null));
    }

    public void doClickGuestLogin(Object view, Context context) {
        dispatcher.doClickGuestLogin(view, context, getCallback(null));
    }

    public void doQuickGuestLogin(Object view, Context context) {
        dispatcher.doQuickGuestLogin(view, context, getCallback(null));
    }

    public void doThirdLogin(Object view, Context context, String openId, String openId2, String tpAccessToken) {
        dispatcher.doThirdLogin(view, context, openId, openId2, tpAccessToken, getCallback(null));
    }

    public void doDaoyuAuthLogin(Object view, Context context, String authCode, String appuid) {
        dispatcher.doDaoyuAuthLogin(view, context, authCode, appuid, getCallback(null));
    }

    public void doClickConfirmAccDesc(Object view, Context _context, String inputCode, String inputName) {
        dispatcher.doClickConfirmAccDesc(view, _context, inputCode, inputName, getCallback(null));
    }

    public void doSetPassword(Object view, Context _context, String password) {
        dispatcher.doSetPassword(view, _context, password, getCallback(null));
    }

    public void doClickCancelFillRealInfo() {
        dispatcher.doClickCancelFillRealInfo(getCallback(null));
    }

    public void doLogout(Object view, Context _context) {
        dispatcher.doLogout(view, _context, getCallback(null));
    }

    /**
     * Overwrites the shared confirm field with fixed literal texts before starting the quick login
     * for the chosen account.
     */
    public void doQuickLogin(Object vew, Context _context, String account, boolean sms, QuickLoginView.QuickLoginCallback callback) {
        confirm = getConfirm(
                "快速登录失败，是否还要使用该账号进行登录",
                "继续",
                "取消"
        );
        dispatcher.doQuickLogin(vew, _context, account, sms, confirm, callback, getCallback(null));
    }

    public void doQuickLoginOther() {
        dispatcher.doOtherLogin(getCallback(null));
    }

    public void doQuickLoginRemove(String account) {
        dispatcher.doQuickLoginRemove(this.activity, account, getCallback(null));
    }

    public String getLoginUserId() {
        return dispatcher.getLoginContext().userId;
    }

    /**
     * Called when callbackUI sees page 2. A null map becomes an empty HashMap, so the
     * LoginCallback always gets code 0, an empty message and a non-null map.
     */
    protected void onLoginSuccess(Map<String, String> _data) {
        this.viewCurrent = null;
        if (callback != null) {
            if (_data == null) {
                _data = new HashMap<String, String>();
            }
            callback.callback(
                    0, ""
                    , _data
            );
        }
    }

    /**
     * Reports code -100 with the message ErrorCodeUtil maps for "-100", or the literal fallback
     * text if none is found.
     */
    protected void onLoginCancel() {
        this.viewCurrent = null;
        if (callback != null) {
            callback.callback(
                    Integer.valueOf("-100"), ErrorCodeUtil.getMessageByErrorCode("-100", "登录窗口关闭。")
                    , new HashMap<String, String>()
            );
        }
    }

    /**
     * Reached on page 204. It reports to the caller exactly as onLoginCancel does, apart from the
     * debug log.
     */
    protected void onPayCancel() {
        this.viewCurrent = null;
        Log.debug(TAG, "onPayCancel");
        if (callback != null) {
            callback.callback(
                    Integer.valueOf("-100"), ErrorCodeUtil.getMessageByErrorCode("-100", "登录窗口关闭。")
                    , new HashMap<String, String>()
            );
        }
    }

    // 当前为后台调用，转换为前台执行
    private StatusCallback getCallback(final ResultCallback cbResult) {
        // The returned callback reads the activity field when it fires, not when it is created. A
        // later doStart with another activity therefore redirects earlier pending callbacks too.
        return new StatusCallback() {
            @Override
            public void callback(final int code, final String msg, final int prevPage, final int currPage, final Map<String, String> data) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackUI(code, msg, prevPage, currPage, data, cbResult);
                    }
                });
            }
        };

    }

    /**
     * Routes one dispatcher result. On code 0 with a changed page, codes 1, 204 and 2 end the
     * flow; any other code swaps the view and may open a dialog. For example, prev 101 and curr
     * 102 show PwdLoginView, no dialog, then call callback. The per-call callback is invoked on
     * success even when the page did not change, and on every error.
     */
    private void callbackUI(int code, String msg, int prevPage, int currPage, Map<String, String> data, ResultCallback callback) {
        // 当前为前台调用，直接执行
        Log.debug(TAG, "code = " + code + ",msg = " + msg
                + "prevPage = " + prevPage + ",currPage = " + currPage);

        Log.debug(TAG, "data: " + data);

        // Page routing happens only on success and only when the page actually moves. A repeat of
        // the same page just reaches the callback.
        if (code == 0) {
            if (prevPage != currPage) {
                if (1 == currPage) {
                    // 登录界面关闭
                    this.onLoginCancel();
                } else if (204 == currPage) {
                    this.onPayCancel();
                } else if (2 == currPage) {
                    // 流程结束
                    this.onLoginSuccess(data);
                } else {
                    this.onPageChanged(prevPage, currPage, data);

                    // Page 202 has both a view from getPage and a dialog. Pages 113 and 203 have
                    // no view, so only their dialog appears.
                    if (dlgPage.contains(currPage)) {
                        this.onShowDlg(currPage, data, callback);
                    }

                    // 107 shows SelectLoginModeView first; then either the guest dialog opens or,
                    // with the flag off, the guest goes straight into the game.
                    if (currPage == 107) {
                        if (Config.SHOW_GUEST_CONFIRM) {
                            this.onShowDlg(currPage, data, callback);
                        } else {
                            dispatcher.doClickGuestEnterGame(getCallback(null));
                        }
                    } else if (currPage == 114) {
                        dispatcher.doClickGuestEnterGame(getCallback(null));
                    }
                }
            }

            if (callback != null) {
                callback.callback(code, msg, data);
            }
        } else {
            // error type: 2 and 3 show a toast, 1 shows a dialog
            if (ErrorCodeUtil.ERROR_TYPE_THOST == ErrorCodeUtil.getTypeByErrorCode(code + "")) {
                ToastUtil.showMessage(activity, msg);
            } else if (ErrorCodeUtil.ERROR_TYPE_MSG == ErrorCodeUtil.getTypeByErrorCode(code + "")) {
                ToastUtil.showMessage(activity, msg);
            } else if (ErrorCodeUtil.ERROR_TYPE_ALERT == ErrorCodeUtil.getTypeByErrorCode(code + "")) {
                // callbackUI already runs on the UI thread via getCallback; this posts the dialog
                // to run after the current work.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        showErrorUI(msg, ErrorCodeUtil.getBtnTextByErrorCode(code + "", ResourceFinder.getString(activity, "dlg_error_ok")));
                    }
                });
            }
            if (callback != null) {
                callback.callback(code, msg, data);
            }
        }
    }

    /**
     * getDlg returns null for codes without a builder, in which case nothing is shown.
     */
    private void onShowDlg(int currPage, Map<String, String> data, ResultCallback callback) {
        Dialog dlg = getDlg(currPage, data, callback);
        if (dlg != null) {
            dlg.show();
        }
    }

    /**
     * getPage builds and initialises a fresh view each time. It is dropped when the current view
     * has the same class, so moving from 100 to 107 (both SelectLoginModeView) or from 104 to 109
     * keeps the view already on screen.
     */
    private void onPageChanged(int prevPage, int currPage, Map<String, String> data) {
        LoginView page = getPage(prevPage, currPage, data);
        if (page == null) {
            return;
        }

        if ((viewCurrent != null)
                && viewCurrent.getClass() == page.getClass()) {
            return;
        }

        // The old view is hidden before the new one is shown, so at most one LoginView is visible
        // through this controller.
        if (this.viewCurrent != null) {
            this.viewCurrent.hide();
            this.viewCurrent = null;
        }
        this.viewCurrent = page;

        this.viewCurrent.show();
    }

    /**
     * Maps a page code to a new LoginView and initialises it with the activity and login dialog.
     * Unknown codes return null, and onPageChanged then leaves the screen as it is.
     */
    private LoginView getPage(int prevPage, int currPage, Map<String, String> data) {
        LoginView page = null;
        if (102 == currPage) {
            page = new PwdLoginView(dispatcher.getLoginContext().inputPhoneStr);
        } else if (101 == currPage) {
            // 常规登录界面和游客升级界面
            page = new SmsLoginView(
                    !dispatcher.isGuestProcess() && !Config.SHOW_SMS_LOGIN,
                    dispatcher.getLoginContext().inputPhoneStr
            );
        } else if (103 == currPage) {
            // 小号登录
            page = new SmallAccountLoginView();
        } else if (104 == currPage) {
            // Pages that read from data (104, 105, 301, 106, 201, 202, 115) need a non-null map,
            // or Map.get throws NullPointerException.
            String phone = data.get("phone");
            page = new ResetPasswordInputView(phone, "设置密码");
        } else if (105 == currPage) {
            // 防沉迷界面
            // 是否强制填写真实信息
            String force = data.get("force");
            String hasBack = data.get("hasBack");
            // "1".equals is null-safe: a missing or different flag value counts as false.
            page = new FillRealInfoView("1".equals(force), "1".equals(hasBack), false);
        } else if (301 == currPage) {
            String force = data.get("force");
            // Differs from page 105 by never offering back and by passing true as the third flag.
            page = new FillRealInfoView("1".equals(force), false, true);
        } else if (106 == currPage) {
            String hasBack = data.get("hasBack");
            page = new ActivateView("1".equals(hasBack));
        } else if (100 == currPage) {
            page = new SelectLoginModeView();
        } else if (107 == currPage) {
            page = new SelectLoginModeView();
        } else if (201 == currPage) {
            // 游戏游客升级
            String phone = data.get("phone");
            String accDesc = data.get("accDesc");
            page = new GuestUpgradeView(phone, accDesc);
        } else if (202 == currPage) {
            String phone = data.get("phone");
            String accDesc = data.get("accDesc");
            page = new GuestUpgradeView(phone, accDesc);
        } else if (110 == currPage) {
            String phone = dispatcher.getLoginContext().inputPhoneStr;
            page = new ResetPasswordPhoneView(phone);
        } else if (111 == currPage) {
            String phone = dispatcher.getLoginContext().inputPhoneStr;
            page = new ResetPasswordSmsCodeView(phone);
        } else if (109 == currPage) {
            String phone = dispatcher.getLoginContext().inputPhoneStr;
            page = new ResetPasswordInputView(phone, "重置密码流程");
        } else if (112 == currPage) {
            // The quick-login list is loaded from QuickLoginData for the current activity each
            // time this page is built.
            page = new QuickLoginView(QuickLoginData.getQuickLogin(this.activity));
        } else if (115 == currPage) {
            page = new BindPhoneView(this.activity, data.get("phone"));
        } else if (116 == currPage) {
            page = new FillRealBindPhoneInfoView(true, false);
        }

        if (page != null) {
            page.init(this.activity, dlgLogin);
        }

        return page;
    }

    /**
     * Only codes 107, 113, 202 and 203 have dialog builders. Any other code returns null.
     */
    private CommonDialog getDlg(int currPage, Map<String, String> data, ResultCallback callback) {
        CommonDialog dlg = null;
        if (currPage == 107) {
            dlg = createLoginGuestDlg(data, callback);
        } else if (currPage == 113) {
            dlg = createPayGuestUpgradeDlg(data, callback);
        } else if (currPage == 202) {
            dlg = createGuestAccCompleteDlg(data, callback);
        } else if (currPage == 203) {
            dlg = createGuestDirectCompleteDlg(data, callback);
        }
        return dlg;
    }

    /**
     * Thin wrapper that fills in this.activity and passes all other arguments to
     * CommonDialog.createDlg in the same order.
     */
    protected CommonDialog createCommonDlg(
            String describe
            , CommonDialog.OnClickListener cancelCallback
            , String confirmText
            , CommonDialog.OnClickListener confirmCallback
            , String closeText
            , CommonDialog.OnClickListener closeCallback
            , boolean cancel
            , boolean outside
    ) {
        CommonDialog dlg =
                CommonDialog.createDlg(this.activity
                        , describe
                        , cancelCallback
                        , confirmText
                        , confirmCallback
                        , closeText
                        , closeCallback
                        , cancel
                        , outside);
        return dlg;
    }

    /**
     * The guest-choice dialog wires three listeners. The cancel slot sends the guest into the
     * game, the confirm slot starts the guest upgrade with its own confirm texts, and the close
     * slot runs doClose on the singleton.
     */
    private CommonDialog createLoginGuestDlg(Map<String, String> data, ResultCallback callback) {
        CommonDialog.OnClickListener cancelCallback = new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dispatcher.doClickGuestEnterGame(getCallback(null));
            }
        };
        CommonDialog.OnClickListener confirmCallback = new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                LoginConfirm confirm = getConfirm(
                        ResourceFinder.getString(activity, "dlg_guestupgrade_text")
                        , ResourceFinder.getString(activity, "dlg_guestupgrade_cancel")
                        , ResourceFinder.getString(activity, "dlg_guestupgrade_ok")
                );

                // true and a null third argument are passed for this entry point; the pay variant
                // below uses doClickPayGuestUpgrade instead.
                dispatcher.doClickGuestUpgrade(
                        activity
                        , true
                        , null, confirm
                        , getCallback(null)
                );
            }
        };
        CommonDialog.OnClickListener closeCallback = new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                LoginController.getInstance().doClose();
            }
        };
        CommonDialog dlg = CommonDialog.createDlg(activity,
                ResourceFinder.getString(activity, "gl_advice_upgrade"), cancelCallback, ResourceFinder.getString(activity, "gl_enter_game"), confirmCallback, ResourceFinder.getString(activity, "gl_bind_account"), closeCallback, true, true
        );
        return dlg;
    }

    /**
     * Pay-blocking dialog for an unbound guest. One listener starts the pay guest upgrade and the
     * other runs doClose. The final flags are true and false, unlike the true, true of the login
     * guest dialog.
     */
    private CommonDialog createPayGuestUpgradeDlg(Map<String, String> data, ResultCallback callback) {
        CommonDialog.OnClickListener confirmCallback = new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                LoginConfirm confirm = getConfirm(
                        ResourceFinder.getString(activity, "dlg_guestupgrade_text")
                        , ResourceFinder.getString(activity, "dlg_guestupgrade_cancel")
                        , ResourceFinder.getString(activity, "dlg_guestupgrade_ok")
                );

                dispatcher.doClickPayGuestUpgrade(
                        activity
                        , confirm
                        , getCallback(null)
                );
            }
        };

        CommonDialog.OnClickListener closeCallback = new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                LoginController.getInstance().doClose();
            }
        };
        CommonDialog dlg = CommonDialog.createDlg(activity,
                "由于您还未绑定主号，故无法进行支付。", confirmCallback, "绑定", closeCallback, "取消", null, true, false
        );
        return dlg;
    }

    /**
     * Success dialog after binding. The phone and account description are put into resource format
     * strings and painted in the important colour. Both the confirm button and the close key
     * finish the upgrade, so dismissing by key also completes the flow.
     */
    private CommonDialog createGuestAccCompleteDlg(Map<String, String> data, ResultCallback callback) {
        String phone = data.get("phone");
        String accDesc = data.get("accDesc");

        // setTextStyle is given the exact inserted value, so only that substring gets the
        // highlight colour.
        MySpannableString text1
                = new MySpannableString(
                String.format(ResourceFinder.getString(activity, "gl_remember_account"), phone)
        );
        text1.setTextStyle(ColorHelper.getColor(activity, ResourceFinder.getColorId(this.activity, "gl_important_color"))
                , new String[]{phone}
        );

        MySpannableString text2
                = new MySpannableString(
                String.format(ResourceFinder.getString(activity, "gl_account_nick_name"), accDesc)
        );
        text2.setTextStyle(ColorHelper.getColor(activity, ResourceFinder.getColorId(this.activity, "gl_important_color"))
                , new String[]{accDesc}
        );

        CommonDialog.OnClickListener confirmCallback = new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dispatcher.doClickConfirmGuestUpgradeFinish(activity, getCallback(null));
            }
        };
        CommonDialog.Builder builder = new CommonDialog.Builder(this.activity);

        builder.setTitle(ResourceFinder.getString(activity, "gl_bind_succ")).setDescribe1(text1).setDescribe2(text2).setConfirmStr(ResourceFinder.getString(activity, "gl_confirm")).setConfirmOnClickListener(confirmCallback).setAdvice(ResourceFinder.getString(activity, "gl_screen_shot_save")).setCloseKeyListener(confirmCallback);

        CommonDialog dlg = builder.create();

        return dlg;
    }

    /**
     * Like createGuestAccCompleteDlg but shows only the phone line. No close-key listener is set,
     * so only the confirm button calls doClickConfirmGuestUpgradeFinish.
     */
    private CommonDialog createGuestDirectCompleteDlg(Map<String, String> data, ResultCallback callback) {
        String phone = data.get("phone");
        MySpannableString text1 = new MySpannableString(String.format("请牢记您的登录账号: %1s", phone));
        text1.setTextStyle(ColorHelper.getColor(activity, ResourceFinder.getColorId(this.activity, "gl_important_color")), new String[]{phone});

        CommonDialog dlg = new CommonDialog.Builder(this.activity)
                .setTitle(ResourceFinder.getString(activity, "gl_upgrade_succ")).setDescribe1(text1).setConfirmStr(ResourceFinder.getString(activity, "gl_confirm"))
                .setConfirmOnClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dispatcher.doClickConfirmGuestUpgradeFinish(activity, getCallback(null));
                    }
                }).setAdvice(ResourceFinder.getString(activity, "gl_screen_shot_save")).create();
        return dlg;
    }

    /**
     * Opens the image verification-code dialog with the light theme and the login dialog. Its
     * status and message go to the ResultCallback with null data.
     */
    private void showCodekeyDlg(String phone, String guid, String url, String accType, boolean _voiceMsg, final ResultCallback callback) {
        int iStyleId = ResourceFinder.getStyleId(this.activity, "gl_app_theme_light");
        Dialog dlg = new InputGraphicVerCodeDialog(this.activity, iStyleId, this.dlgLogin, phone, guid, url, accType, _voiceMsg
                , new ErrorCallback() {
            @Override
            public void callback(int status, String msg) {
                if (callback != null) {
                    callback.callback(status, msg, null);
                }
            }
        });
        dlg.show();
    }

    /**
     * Opens the slider-style quick validation dialog using the server-given picture size strings.
     * The result is forwarded with null data, like showCodekeyDlg.
     */
    private void showQuickValidateDlg(String phone, String guid, String url, String accType, boolean _voiceMsg, String picWidth, String picHeight, final ResultCallback callback) {
        Dialog dlg = new QuickValidateDialog(this.activity, phone, guid, url, accType, picWidth, picHeight, new ErrorCallback() {
            @Override
            public void callback(int status, String msg) {
                if (callback != null) {
                    callback.callback(status, msg, null);
                }
            }
        });
        dlg.show();
    }

    /**
     * Chooses the close-confirm texts by checking dispatcher state in a fixed order: pay, guest,
     * real-info, activate, bind-phone, then plain login. The first true check wins, so a pay flow
     * that is also a guest flow gets the pay texts.
     */
    private LoginConfirm getCloseConfirm() {
        LoginConfirm _confirm;
        if (dispatcher.isPayProcess()) {
            // 支付退出
            _confirm = getConfirm("是否要退出支付流程"
                    , ResourceFinder.getString(activity, "dlg_guestuploginclose_ok")
                    , ResourceFinder.getString(activity, "dlg_guestuploginclose_cancel")
            );
        } else if (dispatcher.isGuestProcess()) {
            // 游客流程退出
            _confirm = getConfirm(
                    ResourceFinder.getString(activity, "dlg_guestuploginclose_text")
                    , ResourceFinder.getString(activity, "dlg_guestuploginclose_ok")
                    , ResourceFinder.getString(activity, "dlg_guestuploginclose_cancel")
            );
        } else if (dispatcher.isFillRealInfo()) {
            // 防沉迷
            _confirm = getConfirm(
                    ResourceFinder.getString(activity, "dlg_fillrealinfoclose_text")
                    , ResourceFinder.getString(activity, "dlg_fillrealinfoclose_ok")
                    , ResourceFinder.getString(activity, "dlg_fillrealinfoclose_cancel")
            );
        } else if (dispatcher.isActivate()) {
            _confirm = getConfirm(
                    ResourceFinder.getString(activity, "dlg_activeclose_text")
                    , ResourceFinder.getString(activity, "dlg_activeclose_ok")
                    , ResourceFinder.getString(activity, "dlg_activeclose_cancel")
            );
        } else if (dispatcher.isBindPhone()) {
            _confirm = getConfirm(
                    ResourceFinder.getString(activity, "dlg_binphoneclose_text")
                    , ResourceFinder.getString(activity, "dlg_binphoneclose_ok")
                    , ResourceFinder.getString(activity, "dlg_binphoneclose_cancel")
            );
        } else {
            // 登录界面退出
            _confirm = getConfirm(
                    ResourceFinder.getString(activity, "dlg_loginclose_text")
                    , ResourceFinder.getString(activity, "dlg_loginclose_ok")
                    , ResourceFinder.getString(activity, "dlg_loginclose_cancel")
            );
        }
        return _confirm;
    }

    /**
     * Builds a LoginConfirm the dispatcher can call from any thread. Each confirm call is posted
     * to the UI thread, and a non-null message replaces the default text. Labels and text are
     * fixed when the confirm is built.
     */
    private LoginConfirm getConfirm(final String _text, final String _okText, final String _cancelText) {
        LoginConfirm confirm = new LoginConfirm() {
            @Override
            public void confirm(final String message, final ErrorCallback _okCallback, final ErrorCallback _cancelCallback, final ErrorCallback _backCallback, final ErrorCallback _closeCallback) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String text = _text;
                        if (message != null) {
                            text = message;
                        }
                        showConfirmUI(text, _okText, _cancelText, _okCallback, _cancelCallback, _backCallback, _closeCallback);
                    }
                });
            }
        };
        return confirm;
    }

    /**
     * Each button listener reports code 0 and an empty message to its matching ErrorCallback, and
     * skips null ones. The back listener is built but not passed to showDlg.
     */
    private void showConfirmUI(String text, String _okText, String _cancelText, final ErrorCallback _okCallback, final ErrorCallback _cancelCallback, final ErrorCallback _backCallback, final ErrorCallback _closeCallback) {
        CommonDialog.OnClickListener cancelCallback = new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                if (_cancelCallback != null) {
                    _cancelCallback.callback(0, "");
                }
            }
        };

        CommonDialog.OnClickListener confirmCallback = new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                if (_okCallback != null) {
                    _okCallback.callback(0, "");
                }
            }
        };

        CommonDialog.OnClickListener backCallback = new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                if (_backCallback != null) {
                    _backCallback.callback(0, "");
                }
            }
        };

        CommonDialog.OnClickListener closeCallback = new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                if (_closeCallback != null) {
                    _closeCallback.callback(0, "");
                }
            }
        };

        CommonDialog.showDlg(this.activity, text, confirmCallback, _okText, cancelCallback, _cancelText, closeCallback);
    }

    /**
     * Purely informative alert: the button and the close action share one listener that does
     * nothing, so closing the dialog does not change the flow.
     */
    private void showErrorUI(final String msg, String btnText) {
        CommonDialog.OnClickListener errorCallback = new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                // do nothing
            }
        };
        CommonDialog.showDlg(this.activity, msg, errorCallback, btnText, null, null, errorCallback);
    }

    /**
     * Adapter from the three-argument ResultCallback to the caller's ErrorCallback. It drops the
     * data map and does nothing when _callback is null.
     */
    private ResultCallback getResultCallback(final ErrorCallback _callback) {
        return new ResultCallback() {
            @Override
            public void callback(int code, String msg, Map<String, String> data) {
                if (_callback != null) {
                    _callback.callback(code, msg);
                }
            }
        };
    }
}
