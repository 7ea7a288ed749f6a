/*
 * Front for the login state machine: most calls are forwarded to whichever LoginManager is
 * currently held in manager. manager normally points at loginManager. doPay and
 * doClickGuestUpgrade swap in a PayManager or a GuestManager, each built with the current
 * manager's LoginContext. Each of those receives a callback that restores the previously current
 * manager before handing it the outcome. While such a sub-flow runs, every forwarded call reaches
 * the sub-manager, and isGuestProcess and isPayProcess report which one is current.
 */
package com.galmera.gameplus.login;

import android.content.Context;

import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.impl.object.LoginInfoModel;
import com.galmera.gameplus.login.model.GuestManager;
import com.galmera.gameplus.login.model.LoginConfirm;
import com.galmera.gameplus.login.model.LoginManager;
import com.galmera.gameplus.login.model.PayManager;
import com.galmera.gameplus.login.model.RiskCtrlInterface;
import com.galmera.gameplus.login.model.StatusCallback;
import com.galmera.gameplus.login.ui.QuickLoginView;
import com.galmera.gameplus.utils.StringUtils;

public class LoginDispatcher {
    private final static String TAG = "LoginDispatcher";

    /**
     * manager is the current target of forwarded calls. loginManager is assigned only in the
     * constructor and always holds the base manager, which doPay reads real-info data from.
     */
    protected LoginManager manager;
    protected LoginManager loginManager;

    public LoginDispatcher() {
        this.loginManager = new LoginManager();
        this.manager = this.loginManager;
    }


    /**
     * Also resets manager to loginManager, so a pay or guest sub-flow that was current stops
     * receiving calls.
     */
    public void init(Context context) {
        this.loginManager.init(context);
        this.manager = this.loginManager;
    }

    /**
     * Package-private. During a sub-flow it returns whatever context the sub-manager reports.
     */
    LoginContext getLoginContext() {
        return this.manager.getLoginContext();
    }

    public void doStart(LoginConfirm confirm, StatusCallback callback) {
        this.manager.doStart(confirm, callback);
    }


    //doGameGuestUpgrade
    public void doGameGuestUpgrade(Context context, LoginConfirm confirm, StatusCallback callback) {
        // Uses the guest id saved in preferences, or "" when the context is null. manager.init()
        // runs before the upgrade sub-flow is built.
        LoginInfoModel loginInfo = LoginData.getLoginInfo(context);
        String guestId = "";
        if (loginInfo != null) {
            guestId = loginInfo.getGuestId();
        }
        this.manager.init();
        // isGame is false here, so doClickGuestUpgrade uses the saved guest id unless
        // StringUtils.isNull reports it empty. In that case it falls back to the current manager's
        // guest id.
        this.doClickGuestUpgrade(context, false, guestId, confirm, callback);
    }
    public void doPay(Context context,LoginConfirm confirm, StatusCallback callback, final StatusCallback payCallback){
        // Starts from the current manager's guest id, but a non-empty id saved in preferences
        // wins. For example, manager id g1 and saved id g2 gives g2.
        String guestId = this.manager.getGuestId();
        LoginInfoModel loginInfo = LoginData.getLoginInfo(context);
        // 优先使用本地保存的游客id
        if (loginInfo != null && !StringUtils.isNull(loginInfo.getGuestId())) {
            guestId = loginInfo.getGuestId();
        }
        // Captured so the PayManager's completion can restore the manager that was current before
        // the swap.
        final LoginManager oldManager = this.manager;

        LoginManager payManager = new PayManager(this.manager.getLoginContext(), guestId, confirm, new GuestManager.Callback() {
            @Override
            public void callback(int code, LoginContext loginContext, StatusCallback callback) {
                // On completion the previous manager is restored and initialised again before it
                // handles the pay-guest result with isGame false.
                LoginDispatcher.this.manager = oldManager;
                LoginDispatcher.this.manager.init();
                LoginDispatcher.this.manager.doPayGuestCallback(code,false,loginContext,callback);
            }
        });

        ((PayManager) payManager).initNoInitRealInfoData(context);

        // The swap happens before doPay, so forwarded calls made during the pay flow reach the
        // PayManager. The real-info data passed in comes from loginManager, not from the current
        // manager.
        this.manager = payManager;

        ((PayManager) payManager).doPay(this.loginManager.getRealInfoData(), callback);
    }
    //doBack
    public void doBack( StatusCallback callback) {
        // Like the other one-line methods here, this reaches the current manager, so during a
        // sub-flow it goes to the PayManager or GuestManager.
        this.manager.doBack( callback);
    }

    public void doCancel(LoginConfirm confirm, StatusCallback callback) {
        this.manager.doCancel(confirm, callback);
    }

    public void doClose(LoginConfirm confirm, StatusCallback callback) {
        this.manager.doClose(confirm, callback);
    }
    public void doCloseWindow(StatusCallback callback){
        this.manager.doCloseView(callback);
    }
    public void doClickSmsLogin(StatusCallback callback){
        this.manager.doClickSmsLogin(callback);
    }
    public void doClickPwdLogin(StatusCallback callback){
        this.manager.doClickPwdLogin(callback);
    }
    public void doClickForgetPassword(Context context,String phone,StatusCallback callback){
        this.manager.doClickForgetPassword(phone, callback);
    }
    public void  doClickResetPasswordNext(String phone,StatusCallback callback){
        this.manager.doClickResetPasswordNext(phone, callback);
    }

    public void doFillRealName(Object caller,Context context,String username,String usercard ,boolean hideRealName,StatusCallback callback){
        this.manager.doFillRealName(caller, context, username, usercard, hideRealName,callback);
    }

    public void doActivate(Object caller,Context context,String password, StatusCallback callback) {
        this.manager.doActivate(caller,context,password, callback);
    }
    public void doThirdBindPhone(Object caller,Context context,String phone,String password,StatusCallback callback){
        this.manager.doThirdBindPhone(caller, context, phone, password,callback);
    }
    public void doThirdFillRealBindPhone(Object caller,Context context,String username,String usercard,String phone,String password,StatusCallback callback){
        this.manager.doThirdFillRealBindPhone(caller, context, username, usercard, phone, password,callback);
    }
    public void doClickSendSms(Object caller,Context context, RiskCtrlInterface riskCtrl, final String areaCode, final String phone, boolean needRegcheck, final StatusCallback callback){
        this.manager.doClickSendSms(caller,context,riskCtrl,areaCode,phone,needRegcheck,callback);
    }

    public void doCheckCodeVerify(Object caller,Context context,boolean bCheckFast,  final String accInputStr, final String showLoadingStr, final String smsCode, final String phoneType, final boolean hideLoading, final StatusCallback callback) {
        this.manager.doCheckCodeVerify(caller,context,bCheckFast,accInputStr,showLoadingStr,smsCode,phoneType,hideLoading,callback);
    }
    public void doSmsLogin(Object caller,Context context, String accStr, String inputStr, String verifycode, StatusCallback callback) {
        this.manager.doSmsLogin(caller,context,accStr,inputStr,verifycode, callback);
    }
    //doLogin
    public void doPwdLogin(Object caller,Context activity, LoginConfirm confirm, RiskCtrlInterface riskCtrl, String accStr, String pwdStr, StatusCallback callback) {
        this.manager.doPwdLogin(caller,activity,confirm,riskCtrl,accStr,pwdStr, callback);
    }
    //doLogin
    public void doSmallAccountLogin(Object caller,Context context, String accStr, StatusCallback callback) {
        this.manager.doSmallAccountLogin(caller,context,accStr, callback);
    }
    public void doClickGuestLogin(Object caller,Context activity, StatusCallback callback) {
        this.manager.doClickGuestLogin(caller,activity, callback);
    }
    //doLogin
    public void doQuickGuestLogin(Object caller,Context activity, StatusCallback callback) {
        this.manager.doQuickGuestLogin(caller,activity,callback);
    }
    public void doThirdLogin(Object caller,Context context,String openId,String openIdToken,String logintype,StatusCallback callback){
        this.manager.doThirdLogin(caller, context, openId, openIdToken, logintype, callback);
    }
    public void doDaoyuAuthLogin(Object caller,Context context,String ticket,String logintype,StatusCallback callback){
        this.manager.doDaoyuAuthLogin(caller, context, ticket, logintype,callback);
    }
    public void doClickGuestEnterGame(StatusCallback callback) {
        this.manager.doClickGuestEnterGame(callback);
    }

    public void doClickGuestUpgrade(Context activity, final boolean isGame, final String game_guestId, LoginConfirm confirm, StatusCallback callback) {
        String guestId = this.manager.getGuestId();
        // An isGame call or an empty game_guestId keeps the current manager's guest id. Otherwise
        // game_guestId wins: isGame false with g2 uses g2.
        if (isGame || StringUtils.isNull(game_guestId)) {
            //nothing to do, use login's manager guestId
        } else {
            guestId = game_guestId;
        }
        final LoginManager oldManager = this.manager;
        LoginManager guestManager = new GuestManager(this.manager.getLoginContext(), guestId, confirm, new GuestManager.Callback() {
            @Override
            public void callback(int code, LoginContext loginContext, StatusCallback callback) {
                // Restores the saved manager, then lets it handle the upgrade outcome with the
                // isGame value captured here. Unlike the pay path, init is not called again.
                LoginDispatcher.this.manager = oldManager;
                LoginDispatcher.this.manager.doGuestCallback(code,isGame,loginContext,callback);
            }
        });
        ((GuestManager) guestManager).init(activity);
        // The new GuestManager is initialised with the activity before it becomes current and
        // before the upgrade click is sent to it.
        this.manager = guestManager;
        ((GuestManager) guestManager).doClickGuestUpgrade(callback);
    }
    public void doClickPayGuestUpgrade(Context activity,LoginConfirm confirm, StatusCallback callback) {
        // Builds no sub-flow: the upgrade click goes straight to the current manager, for example
        // the PayManager while doPay's flow is current.
        this.manager.doClickGuestUpgrade(callback);
    }

    public void doClickConfirmAccDesc(Object caller,Context context,String account, String accountDesc,StatusCallback callback){
        this.manager.doClickConfirmAccDesc(caller,context, account, accountDesc,callback);
    }
    public void doSetPassword(Object caller,Context context,String password,StatusCallback callback){
        this.manager.doSetPassword(caller,context,password,callback);
    }
    //doClickCancelFillRealInfo
    public void doClickCancelFillRealInfo(StatusCallback callback){
        this.manager.doClickCancelFillRealInfo(callback);
    }
    public void doLogout(Object caller,Context context,StatusCallback callback){
        this.manager.doLogout(caller,context,callback);
    }
    public void doQuickLogin(Object caller,Context context, String userId, boolean show_other_login, LoginConfirm confirm, QuickLoginView.QuickLoginCallback cb, StatusCallback callback) {
        this.manager.doQuickLogin(caller,context,userId,show_other_login,confirm,cb,callback);
    }


    public void doOtherLogin(StatusCallback callback) {
        this.manager.doOtherLogin(callback);
    }


    public void doQuickLoginRemove(Context activity,String key,StatusCallback callback){
        this.manager.doQuickLoginRemove(activity,key,callback);
    }

    public void doClickConfirmGuestUpgradeFinish(Context context,StatusCallback callback) {
        // Acts only while a GuestManager is current. Otherwise the call is dropped and the
        // callback is never invoked.
        if (this.manager instanceof GuestManager) {
            this.manager.doClickConfirmGuestUpgradeFinish(context,callback);
        }
    }

    public boolean isGuestProcess() {
        // Checks the current manager, so it is true while a GuestManager is current, as after
        // doClickGuestUpgrade until its completion callback restores the old manager.
        if (this.manager instanceof GuestManager) {
            return true;
        }
        return false;
    }
    public boolean isPayProcess(){
        if (this.manager instanceof PayManager){
            return true;
        }
        return false;
    }
    public boolean isFillRealInfo() {
        return this.manager.isFillRealInfo();
    }

    public boolean isActivate() {
        return this.manager.isActivate();
    }
    public boolean isBindPhone(){
        return this.manager.isBindPhone();
    }

    public void setGuestEnable(boolean enabled){
        // Writes the global Config.GUEST_ENABLE flag, which affects every reader of that flag and
        // not just this dispatcher.
        Config.GUEST_ENABLE = enabled;
    }
}
