/*
 * Runs the login flow as an integer state machine, with a separate path that reports guest and
 * payment results. Each do* entry point either sends a ServerApi request and reacts to the reply,
 * or looks up the next state in mapJump under the current (state, action) pair. Every visible
 * state change goes through onCallback, which stores the new state, applies side effects for
 * states 1, 2, 202 and 203, and tells the StatusCallback the old and new state; failures go
 * through onFailed, which reports 3 for both and leaves state untouched. After a successful login,
 * onLoginSuccess resets and refills loginContext.loginResult and records in loginMethod how the
 * user signed in; onLoginContinue then picks the next required step, or emits the final state 2.
 * init(Context) or initNoInitRealInfoData must run first so that context and mapJump are filled,
 * because onJump finds nothing in an empty table.
 */
package com.galmera.gameplus.login.model;

import android.content.Context;
import android.text.TextUtils;

import com.galmera.gameplus.GamePlus;
import com.galmera.gameplus.callback.ErrorCallback;
import com.galmera.gameplus.callback.HttpCallback;
import com.galmera.gameplus.callback.HttpDefaultCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.impl.ErrorCodeUtil;
import com.galmera.gameplus.impl.ServerApi;
import com.galmera.gameplus.impl.object.GeneralModel;
import com.galmera.gameplus.impl.object.LoginInfoModel;
import com.galmera.gameplus.impl.object.QuickLoginModel;
import com.galmera.gameplus.login.LoginContext;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.login.LoginData;
import com.galmera.gameplus.login.thirdLogin.ThirdLogin;
import com.galmera.gameplus.login.ui.QuickLoginView;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.galmera.gameplus.utils.StringUtils;
import com.galmera.gameplus.utils.log.Log;
import com.brarizo.eventcollection.EventLog;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 登录状态切换的管理者，负责管理状态切换的流程，同时将状态传递给cb
 */
public class LoginManager {
    /** 类的TAG标签 */
    private static final String TAG = "LoginManager";

    /** 上下文 */
    protected Context context = null;

    /**
     * 状态跳转表：key 为（当前状态，操作名），值为跳转后的状态
     */
    protected Map<PairKey, Integer> mapJump = new TreeMap<PairKey, Integer>();
    /** 状态记录 */
    protected int state = 0;
    /** 当前的登录方式 */
    protected int loginMethod = 0;
    /** 各种登录状态可能需要的信息 */
    protected LoginContext loginContext = new LoginContext();

    /**
     * 初始化上下文、跳转表和登录数据
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // Calling this again is harmless for the table, since initJump only overwrites the same
        // keys, but it also undoes any setPasswordBack(true) change to the (104, doBack) row and
        // wipes loginResult through initData.
        this.context = context;
        initJump();
        initData();
    }

    /**
     * 初始化上下文和跳转表，不重置登录结果数据
     *
     * @param context 上下文
     */
    public void initNoInitRealInfoData(Context context) {
        // Same as init(Context) except that loginResult keeps its contents, so result flags from
        // an earlier login survive; state is still forced back to 0 without a callback.
        this.context = context;
        initJump();
        state = 0;
    }

    /** 设置初始状态 */
    public void init() {
        // Sets state 3 silently: no callback is made and neither the jump table nor the login data
        // is touched; 3 is also the pair that onFailed reports.
        state = 3;
    }

    /**
     * 开始
     *
     * @param confirm 确认回调
     * @param cb 登录的回调
     */
    public void doStart(LoginConfirm confirm, StatusCallback cb) {
        // Clears state and loginResult first so that onStartPage begins from an empty result; the
        // confirm dialog is only used if the stored auto-login then fails with a code other than
        // 23.
        initData();
        onStartPage(confirm, cb);
    }

    /**
     * 支付结果 用来确保支付的状态流程完整
     *
     * @param payResult 支付结果，0 表示成功
     * @param cb 回调
     */
    public void doPayResult(int payResult, StatusCallback cb) {
        // Writes state directly instead of through onCallback, so the side effects of states 1 and
        // 2 (resetting loginMethod, persisting loginData) do not run, and cb gets null data rather
        // than an empty map. Example: payResult -5 while state is 0 reports old 0, new 1.
        int oldState = state;
        if (0 != payResult) {
            state = 1;
        } else {
            state = 2;
        }
        if (null != cb) {
            cb.callback(0, "", oldState, state, null);
        }
    }

    /** 登录框关闭 */
    public void doClose(LoginConfirm confirm, StatusCallback cb) {
        // Without a confirm dialog, or in states 107 and 113, closing goes straight through
        // mapJump; per the table, 107 leads to 100 and 113 to 204.
        if (null == confirm) {
            onJump("doClose", cb);
            return;
        }
        if (107 == state) {
            onJump("doClose", cb);
            return;
        }
        if (113 == state) {
            onJump("doClose", cb);
            return;
        }

        // Re-reports whatever state holds when the dialog answers, so choosing to stay leaves the
        // flow where it is while still notifying cb.
        ErrorCallback onState = new ErrorCallback() {
            @Override
            public void callback(int errorCode, String message) {
                onCallback(state, cb, null);
            }
        };

        // Only the dialog's third callback performs the close jump; the second, fourth and fifth
        // keep the current state.
        ErrorCallback onClose = new ErrorCallback() {
            @Override
            public void callback(int errorCode, String message) {
                onJump("doClose", cb);
            }
        };
        confirm.confirm(null, onState, onClose, onState, onState);
    }

    /**
     * 返回上一步
     */
    public void doBack(StatusCallback cb) {
        // States 105, 106 and 103 have back targets that depend on loginMethod, so they bypass
        // mapJump; the (103, doBack) row is never reached through this method, and every other
        // state uses its (state, doBack) row.
        Log.debug(TAG, "doBack state = " + state);
        if (106 == state || 105 == state) {
            doBackExtend(cb);
        } else if (103 == state) {
            // From 103, back goes to 102 for loginMethod 4 or 5, to 112 for 2, and to 101 for 3 or
            // any other value.
            if (4 == loginMethod) {
                onCallback(102, cb, null);
            } else if (3 == loginMethod) {
                onCallback(101, cb, null);
            } else if (5 == loginMethod) {
                onCallback(102, cb, null);
            } else if (2 == loginMethod) {
                onCallback(112, cb, null);
            } else {
                onCallback(101, cb, null);
            }
        } else {
            onJump("doBack", cb);
        }
    }

    /** 激活或实名界面的返回 */
    private void doBackExtend(StatusCallback cb) {
        // For loginMethod 7, back returns to 103; otherwise login info is cleared and the start
        // page is chosen with the quick-login check, which gives 112, 101 or 100.
        if (loginMethod == 7) {
            onCallback(103, cb, null);
        } else {
            onJumpInit();
            onStartPageNaive(true, false, new HashMap<String, String>(), cb);
        }
    }

    /**
     * 取消
     *
     * @param confirm 确认框
     * @param cb 结果
     */
    public void doCancel(LoginConfirm confirm, StatusCallback cb) {
        // The confirm argument is not read; the result comes solely from the (state, doCancel)
        // row. For example, state 104 goes to 101, and state 105 re-emits 105.
        onJump("doCancel", cb);
    }

    /** 关闭绑定手机界面后继续登录流程 */
    public void doCloseView(StatusCallback cb) {
        // Clearing the bind-phone flag first keeps onLoginContinue from choosing 115 or 116 again
        // for the same login.
        loginContext.loginResult.setNeedBindPhone(false);
        onLoginContinue(cb);
    }

    /** 点击短信登录 */
    public void doClickSmsLogin(StatusCallback cb) {
        // From 100 or 102 this jumps to 101; in a state with no (state, doClickSmsLogin) row,
        // onJump only logs an error and cb is not called.
        onJump("doClickSmsLogin", cb);
    }

    /** 点击密码登录 */
    public void doClickPwdLogin(StatusCallback cb) {
        onJump("doClickPwdLogin", cb);
    }

    /** 游客升级 */
    public void doGoGuestUpgrade(StatusCallback cb) {
        // Looks up action doGuestUpgrade; initJump here adds no row under that name, and in that
        // case onJump only logs and cb is not called.
        onJump("doGuestUpgrade", cb);
    }

    /**
     * 发送短信验证码，需要风控验证时显示图形验证码或快速验证
     *
     * @param obj 请求标签
     * @param context 上下文
     * @param riskConfirm 风控验证回调
     * @param mobile 手机号
     * @param purpose 需要的目的
     * @param direct 是否直接发送
     * @param cb 响应内容回调
     */
    public void doClickSendSms(Object obj, Context context, final RiskCtrlInterface riskConfirm,
                               final String mobile, final String purpose, boolean direct, final StatusCallback cb) {
        // A reply with nextAction "8" asks for a risk check. If riskConfirm is present,
        // imagecodeType "1" or an empty type shows an image code, "2" shows quick validation, and
        // any other type does nothing, so cb is not called. Otherwise code 0 re-emits the current
        // state and any other code goes to onFailed.
        ServerApi.sendSms(obj, context, mobile, purpose, direct, new HttpDefaultCallback<GeneralModel>() {
            @Override
            public void callback(int code, String message, GeneralModel data) {
                if (data != null && "8".equals(data.getNextAction()) && riskConfirm != null) {
                    if (!TextUtils.isEmpty(data.getImagecodeType())) {
                        switch (data.getImagecodeType()) {
                            case "1":
                                riskConfirm.showImageCode(data.getCheckCodeGuid(), mobile, data.getCheckCodeUrl(), purpose);
                                break;
                            case "2":
                                riskConfirm.showQuickValidate(data.getCheckCodeGuid(), mobile, data.getCheckCodeUrl(), purpose, data.getSdg_width(), data.getSdg_height());
                                break;
                            default:
                                break;
                        }
                    } else {
                        riskConfirm.showImageCode(data.getCheckCodeGuid(), mobile, data.getCheckCodeUrl(), purpose);
                    }
                } else if (0 == code) {
                    onCallback(state, cb, null);
                } else {
                    onFailed(code, message, cb);
                }
            }
        });
    }

    /**
     * 根据当前状态校验图形验证码
     *
     * @param obj 请求标签
     * @param context 上下文
     * @param direct 是否直接发送
     * @param mobile 手机号
     * @param purpose 目的
     * @param checkcodeGuid 图形验证码的凭证
     * @param checkcodeValue 图形验证码
     * @param useNew 是否使用新接口
     * @param cb 接口回调
     */
    public void doCheckCodeVerify(Object obj, Context context, boolean direct, String mobile, String purpose,
                                  String checkcodeGuid, String checkcodeValue, boolean useNew, StatusCallback cb) {
        // Only state 102 verifies for password login; 101, 110, 111 and every other state send an
        // SMS after verification, so all branches except 102 behave the same.
        if (101 == state) {
            checkCodeSendSms(obj, context, direct, mobile, purpose, checkcodeGuid, checkcodeValue, useNew, cb);
        } else if (102 == state) {
            checkCodePwdLogin(obj, context, direct, mobile, purpose, checkcodeGuid, checkcodeValue, cb);
        } else if (110 == state) {
            checkCodeSendSms(obj, context, direct, mobile, purpose, checkcodeGuid, checkcodeValue, useNew, cb);
        } else if (111 == state) {
            checkCodeSendSms(obj, context, direct, mobile, purpose, checkcodeGuid, checkcodeValue, useNew, cb);
        } else {
            checkCodeSendSms(obj, context, direct, mobile, purpose, checkcodeGuid, checkcodeValue, useNew, cb);
        }
    }

    /**
     * 校验图形验证码后发送短信
     */
    private void checkCodeSendSms(Object obj, Context context, boolean direct, final String mobile, final String purpose,
                                  String checkcodeGuid, String checkcodeValue, boolean useNew, final StatusCallback cb) {
        ServerApi.checkCodeSendSms(obj, context, direct, checkcodeGuid, checkcodeValue, mobile, purpose, useNew,
                new HttpDefaultCallback<GeneralModel>() {
            @Override
            public void callback(int code, String message, GeneralModel data) {
                Log.debug(TAG, "checkCodeSendSms code = " + code + ",message = " + message);
                // Success is tested before nextAction, so a code 0 reply never triggers another
                // check; a failing reply with nextAction "8" hands the new checkCodeGuid and
                // checkCodeUrl to cb.
                if (0 == code) {
                    onCallback(state, cb, null);
                } else if (data != null && data.getNextAction() != null && data.getNextAction().equals("8")) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("checkCodeGuid", data.getCheckCodeGuid());
                    map.put("checkCodeUrl", data.getCheckCodeUrl());
                    onFailed(code, message, cb, map);
                } else {
                    onFailed(code, message, cb);
                }
            }
        });
    }

    /**
     * 检查验证码与登录凭证
     *
     * @param obj 请求标签
     * @param context 上下文
     * @param direct 是否直接登录
     * @param phone 手机号
     * @param smsCode 短信验证码
     * @param checkcodeGuid 图形验证码的凭证
     * @param checkcodeValue 图形验证码
     * @param cb 回调
     */
    protected void checkCodePwdLogin(Object obj, Context context, boolean direct, final String phone, String smsCode,
                                     String checkcodeGuid, String checkcodeValue, final StatusCallback cb) {
        // Confirm and riskConfirm go to onPwdLoginCallback as null, so the risk dialog and the
        // code 32 confirm are skipped; a failing reply with nextAction "8" reaches cb through
        // onFailed, carrying the new checkCodeGuid and checkCodeUrl.
        ServerApi.checkCodeLogin(obj, context, direct, checkcodeGuid, checkcodeValue,
                new HttpDefaultCallback<LoginInfoModel>() {
            @Override
            public void callback(int code, String message, LoginInfoModel model) {
                Log.debug(TAG, "checkCodeLogin code = " + code + ",message = " + message);
                onPwdLoginCallback(null, null, phone, cb, code, message, model);
            }
        });
    }

    /**
     * 短信登录
     *
     * @param obj 请求标签
     * @param context 上下文
     * @param phone 手机号
     * @param smsCheckCode 短信验证码
     * @param purpose 目的
     * @param cb 回调
     */
    public void doSmsLogin(Object obj, Context context, final String phone, String smsCheckCode,
                           final String purpose, final StatusCallback cb) {
        ServerApi.smsLogin(obj, context, phone, smsCheckCode, purpose, new HttpDefaultCallback<LoginInfoModel>() {
            @Override
            public void callback(int code, String message, LoginInfoModel model) {
                Log.debug(TAG, "doSmsLogin Callback,code = " + code + ",message = " + message);
                Log.debug(TAG, "LoginInfoModel data = " + model);
                // Any failure restores the (104, doBack) row to 110.
                if (code != 0) {
                    setPasswordBack(false);
                    onFailed(code, message, cb);
                } else {
                    // The model gets the phone that was typed, which saveLoginInfo then copies to
                    // loginPhoneStr. Purpose "4" makes back from 104 go to 100 and records
                    // loginMethod 3; purpose "1" records 5, which onLoginContinue turns into state
                    // 109 unless the forced bind-phone step comes first.
                    model.setPhone(phone);
                    if ("4".equals(purpose)) {
                        setPasswordBack(true);
                        loginMethod = 3;
                        // The account is saved for quick login only when the server did not mark
                        // it noPassword "1".
                        if (!"1".equals(model.getNoPassword())) {
                            QuickLoginData.setQuickLogin(LoginManager.this.context, model);
                        }
                        onLoginSuccess(model, false, false, cb);
                    } else if ("1".equals(purpose)) {
                        setPasswordBack(false);
                        loginMethod = 5;
                        if (!"1".equals(model.getNoPassword())) {
                            QuickLoginData.setQuickLogin(LoginManager.this.context, model);
                        }
                        onLoginSuccess(model, false, false, cb);
                    } else {
                        // Any other purpose leaves loginMethod unchanged and marks the model
                        // noPassword "1", so no quick-login entry is stored.
                        setPasswordBack(false);
                        model.setNoPassword("1");
                        onLoginSuccess(model, false, false, cb);
                    }
                }
            }
        });
    }

    /**
     * 填写真实的数据
     *
     * @param obj 请求标签
     * @param context 上下文
     * @param name 名字
     * @param certNo 证件号
     * @param forPay 是否为支付流程
     * @param cb 回调函数/接口
     */
    public void doFillRealName(Object obj, Context context, final String name, String certNo,
                               final boolean forPay, final StatusCallback cb) {
        ServerApi.fillRealInfo(obj, context, name, certNo, new HttpDefaultCallback<LoginInfoModel>() {
            @Override
            public void callback(int code, String message, LoginInfoModel data) {
                Log.debug(TAG, "fillRealInfo Callback,code = " + code + ",message = " + message);
                // On success the result is marked as filled; in a payment flow the manager jumps
                // straight to 2, which also persists loginData, and skips the remaining checks in
                // onLoginContinue.
                if (0 == code) {
                    loginContext.loginResult.fillRealInfo();
                    if (forPay) {
                        onCallback(2, cb, null);
                    } else {
                        onLoginContinue(cb);
                    }
                } else {
                    onFailed(code, message, cb);
                }
            }
        });
    }

    /**
     * 激活码激活
     *
     * @param obj 请求标签
     * @param context 上下文
     * @param activeCode 激活码录入
     * @param cb 回调
     */
    public void doActivate(Object obj, Context context, final String activeCode, final StatusCallback cb) {
        ServerApi.activateCode(obj, context, activeCode, new HttpCallback() {
            @Override
            public void callback(int code, String message, Map<?, ?> data) {
                Log.debug(TAG, "activateCode Callback,code = " + code + ",message = " + message);
                // Clearing needActive before continuing stops onLoginContinue from returning to
                // 106; the other pending steps are still checked in their usual order.
                if (0 == code) {
                    loginContext.loginResult.setNeedActive(false);
                    onLoginContinue(cb);
                } else {
                    onFailed(code, message, cb);
                }
            }
        });
    }

    /**
     * 第三方登录后绑定手机号
     */
    public void doThirdBindPhone(Object obj, final Context context, final String phoneNo,
                                 String smsCheckCode, final StatusCallback cb) {
        GamePlus.changeThirdBindPhone(obj, context, phoneNo, smsCheckCode, new HttpCallback() {
            @Override
            public void callback(int code, String message, Map<?, ?> data) {
                android.util.Log.e(TAG, "doThirdBindPhone: code: " + code + ", msg: " + message + ", map: " + data);
                // The bound number is saved under gl_bindphone in shared preferences before the
                // flow continues.
                if (code == 0) {
                    loginContext.loginResult.setNeedBindPhone(false);
                    SharedPreferencesUtil.setSharedPreferences(context, "gl_bindphone", phoneNo);
                    onLoginContinue(cb);
                } else {
                    onFailed(code, message, cb);
                }
            }
        });
    }

    /**
     * 第三方登录，实名认证绑定手机号
     *
     * @param obj 请求标签
     * @param context 上下文
     * @param realName 真实名称
     * @param certNo 证件号
     * @param phoneNo 手机号
     * @param smsCode 短信验证码
     * @param cb 回调
     */
    public void doThirdFillRealBindPhone(Object obj, Context context, String realName,
                                         String certNo, String phoneNo, String smsCode, final StatusCallback cb) {
        ServerApi.thirdAccountRealInfoBindPhone(obj, context, realName, certNo, phoneNo, smsCode, new HttpCallback() {
            @Override
            public void callback(int code, String message, Map<?, ?> data) {
                android.util.Log.e(TAG, "doThirdFillRealBindPhone: code: " + code + ", msg: " + message + ", map: " + data);
                // One request covers both the real-name step and phone binding, so both result
                // flags are cleared before onLoginContinue picks the next step.
                if (0 == code) {
                    loginContext.loginResult.fillRealInfo();
                    loginContext.loginResult.setNeedBindPhone(false);
                    onLoginContinue(cb);
                } else {
                    onFailed(code, message, cb);
                }
            }
        });
    }

    /**
     * Handles replies for both password login and image-code login. A risk request (nextAction "8"
     * with riskConfirm present) takes priority over the result code; next, any nonzero code fails,
     * attaching the new image-code guid and URL when nextAction is "8"; only code 0 logs in. An
     * unknown imagecodeType is reported as ERROR_OPERATION_NOT_SUPPORTED, parsed to an int for the
     * code.
     */
    private void onPwdLoginCallback(final LoginConfirm confirm, final RiskCtrlInterface riskConfirm, final String phone,
                                    final StatusCallback cb, int code, String message, LoginInfoModel model) {
        if (model != null && "8".equals(model.getNextAction()) && riskConfirm != null) {
            if (!TextUtils.isEmpty(model.getImagecodeType())) {
                switch (model.getImagecodeType()) {
                    case "1":
                        riskConfirm.showImageCode(model.getCheckCodeGuid(), phone, model.getCheckCodeUrl(), "");
                        break;
                    case "2":
                        riskConfirm.showQuickValidate(model.getCheckCodeGuid(), phone, model.getCheckCodeUrl(), "", model.getSdg_width(), model.getSdg_height());
                        break;
                    default:
                        onFailed(Integer.parseInt(ErrorCodeUtil.ERROR_OPERATION_NOT_SUPPORTED),
                                ErrorCodeUtil.getMessageByErrorCode(ErrorCodeUtil.ERROR_OPERATION_NOT_SUPPORTED, message), cb);
                        break;
                }
            } else {
                riskConfirm.showImageCode(model.getCheckCodeGuid(), phone, model.getCheckCodeUrl(), "");
            }

        } else if (0 != code) {
            Map<String, String> map = new HashMap<>();
            if (model != null && "8".equals(model.getNextAction())) {
                map.put("checkCodeGuid", model.getCheckCodeGuid());
                map.put("checkCodeUrl", model.getCheckCodeUrl());
            }
            onPwdLoginFailedCallback(confirm, phone, cb, code, message, map);
        } else {
            // Unlike SMS login, this stores the quick-login entry whatever the noPassword value
            // is.
            model.setPhone(phone);
            loginMethod = 4;
            QuickLoginData.setQuickLogin(context, model);
            onLoginSuccess(model, false, false, cb);
        }
    }

    /**
     * 密码登录失败回调
     * @param confirm 确认框
     * @param phone 手机号
     */
    protected void onPwdLoginFailedCallback(LoginConfirm confirm, final String phone, final StatusCallback cb,
                                            int code, String message, Map<String, String> map) {
        // Server code 32 with a dialog available shows the confirm, and every answer leads to
        // state 101; without a dialog, code 32 is reported like any other failure.
        if (32 == code && confirm != null) {
            ErrorCallback callback = new ErrorCallback() {
                @Override
                public void callback(int err, String des) {
                    onCallback(101, cb, null);
                }
            };
            confirm.confirm(null, callback, callback, callback, callback);
        } else {
            onFailed(code, message, cb, map);
        }
    }

    /** 密码登录 */
    public void doPwdLogin(Object obj, Context context, final LoginConfirm confirm, final RiskCtrlInterface riskConfirm,
                           final String phone, String pass, final StatusCallback cb) {
        // All reply handling, including the risk checks and code 32, lives in onPwdLoginCallback.
        ServerApi.pwdLogin(obj, context, phone, pass, new HttpDefaultCallback<LoginInfoModel>() {
            @Override
            public void callback(int code, String message, LoginInfoModel model) {
                Log.debug(TAG, "onPwdLogin Callback,code = " + code + ",message = " + message);
                onPwdLoginCallback(confirm, riskConfirm, phone, cb, code, message, model);
            }
        });
    }

    /**
     * 轻账号登录
     *
     * @param obj 标签
     * @param context 上下文
     * @param accId 账号id
     * @param cb 接口
     */
    public void doSmallAccountLogin(Object obj, Context context, String accId, final StatusCallback cb) {
        ServerApi.smallAccountLogin(obj, context, accId, new HttpDefaultCallback<LoginInfoModel>() {
            @Override
            public void callback(int code, String message, LoginInfoModel model) {
                Log.debug(TAG, "onSmallAccountLogin Callback,code = " + code + ",message = " + message);
                if (0 != code) {
                    onFailed(code, message, cb);
                } else {
                    // loginMethod 7 makes later back presses from 105 and 106 return to 103, and
                    // makes onLoginContinue send hasBack "1".
                    loginMethod = 7;
                    onLoginSuccess(model, false, false, cb);
                }
            }
        });
    }

    /**
     * 三方登录
     *
     * @param obj 请求标签
     * @param context 上下文
     * @param tokenId token凭证
     * @param publicId 公共id
     * @param appId appid
     * @param cb 接口
     */
    public void doThirdLogin(Object obj, Context context, String tokenId, String publicId, String appId, final StatusCallback cb) {
        ServerApi.thirdLogin(obj, context, tokenId, publicId, appId, new HttpDefaultCallback<LoginInfoModel>() {
            @Override
            public void callback(int code, String message, LoginInfoModel model) {
                Log.debug(TAG, "doThirdLogin Callback,code = " + code + ",message = " + message);
                if (0 != code) {
                    onFailed(code, message, cb);
                } else {
                    loginMethod = 8;
                    // Records the skip period, skip permission and change permission from the
                    // model in shared preferences; doQuickLogin and tryAutoLogin write the same
                    // three keys.
                    SharedPreferencesUtil.setSharedPreferences(context, "KEY_THIRD_BIND_PHONE_REFUSE_DAYS",
                            model.getSkip_period());
                    SharedPreferencesUtil.setSharedPreferences(context, "KEY_LOGIN_SKIP_BIND",
                            model.getCan_skip_bind());
                    SharedPreferencesUtil.setSharedPreferences(context, "KEY_LOGIN_CAN_CHANGE_BIND",
                            model.getCan_change_phone());
                    onLoginSuccess(model, false, false, cb);
                }
            }
        });
    }

    /**
     * 授权登录
     *
     * @param obj 标签
     * @param context 上下文
     * @param code 授权信息
     * @param openId openId
     * @param cb 回调
     */
    public void doDaoyuAuthLogin(Object obj, Context context, String code, String openId, final StatusCallback cb) {
        ServerApi.daoyuAuthLogin(obj, context, code, openId, new HttpDefaultCallback<LoginInfoModel>() {
            @Override
            public void callback(int code, String message, LoginInfoModel data) {
                Log.debug(TAG, "doDaoyuLoginNew Callback,code = " + code + ",message = " + message);
                if (0 != code) {
                    onFailed(code, message, cb);
                } else {
                    // Shares loginMethod 8 with doThirdLogin but writes none of the bind-phone
                    // preference keys.
                    loginMethod = 8;
                    onLoginSuccess(data, false, false, cb);
                }
            }
        });
    }

    /** 游客登录 */
    public void doClickGuestLogin(Object obj, Context context, final StatusCallback cb) {
        ServerApi.guestLogin(obj, context, new HttpDefaultCallback<LoginInfoModel>() {
            @Override
            public void callback(int errorCode, String message, LoginInfoModel data) {
                Log.debug(TAG, "doGuestLogin Callback,code = " + errorCode + ",message = " + message);
                if (errorCode != 0) {
                    onFailed(errorCode, message, cb);
                } else {
                    loginMethod = 6;
                    // Guest data is stored here and again by saveLoginInfo inside onLoginSuccess;
                    // with isGuest true the flow stops at 107 without onLoginContinue, and no
                    // quick-login entry exists until doClickGuestEnterGame.
                    loginContext.loginData = data;
                    onLoginSuccess(data, true, false, cb);
                }
            }
        });
    }

    /** 快速游客登录 */
    public void doQuickGuestLogin(Object obj, Context context, final StatusCallback cb) {
        ServerApi.guestLogin(obj, context, new HttpDefaultCallback<LoginInfoModel>() {
            @Override
            public void callback(int errorCode, String message, LoginInfoModel data) {
                Log.debug(TAG, "doGuestLogin Callback,code = " + errorCode + ",message = " + message);
                if (errorCode != 0) {
                    onFailed(errorCode, message, cb);
                } else {
                    loginMethod = 6;
                    loginContext.loginData = data;
                    // The five-argument call passes direct as true, so this guest flow ends in
                    // state 114 instead of 107.
                    onLoginSuccess(data, true, true, false, cb);
                }
            }
        });
    }

    /**
     * 支付时的游客升级
     *
     * @param cb 回调
     */
    public void doPayGuestUpgrade(StatusCallback cb) {
        // Moves to 113, where doClose bypasses the confirm dialog and the table leads on to 204.
        onCallback(113, cb, null);
    }

    /** 游客点击直接进入游戏 */
    public void doClickGuestEnterGame(StatusCallback cb) {
        // Saves the guest account stored by doClickGuestLogin for quick login, then runs the
        // normal post-login checks.
        QuickLoginData.setQuickLogin(context, loginContext.loginData);
        onLoginContinue(cb);
    }

    /** 点击游客升级 */
    public void doClickGuestUpgrade(StatusCallback cb) {
        onCallback(101, cb, null);
    }

    /** 点击游客升级结束 */
    public void doClickConfirmGuestUpgradeFinish(Context context, StatusCallback cb) {
        // Only updates event-log parameters from getLoginDoneData; there is no state change and no
        // callback.
        EventLog.setGlobalParams("userId", getLoginDoneData().get("userid"));
        Log.debug(TAG, "guest upgrade params userid = " + getLoginDoneData().get("userid"));
    }

    /** 忘记密码点击 */
    public void doClickForgetPassword(String inputphone, StatusCallback cb) {
        // Stores the typed phone in loginContext and moves to 110 directly rather than through the
        // (102, doClickForgetPassword) row, so it works from any state.
        loginContext.inputPhoneStr = inputphone;
        onCallback(110, cb, null);
    }

    /** 重置密码下一步 */
    public void doClickResetPasswordNext(String inputphone, StatusCallback cb) {
        // Also bypasses mapJump; the table's (110, doClickResetPasswordNext) row would give the
        // same 111.
        loginContext.inputPhoneStr = inputphone;
        onCallback(111, cb, null);
    }

    /**
     * 设置密码
     *
     * @param obj 请求标签
     * @param context 上下文
     * @param password 密码
     * @param cb 回调函数
     */
    public void doSetPassword(Object obj, Context context, final String password, final StatusCallback cb) {
        ServerApi.setPassword(obj, context, "", password, new HttpCallback() {
            @Override
            public void callback(int code, String message, Map<?, ?> data) {
                Log.debug(TAG, "doSetPassword Callback,code = " + code + ",message = " + message);
                // An empty string is sent as the first value. On success loginMethod becomes 4,
                // and the loginData stored at login is saved for quick login before the remaining
                // checks run.
                if (0 == code) {
                    loginContext.loginResult.setPasswordSuccess();
                    loginMethod = 4;
                    QuickLoginData.setQuickLogin(LoginManager.this.context, loginContext.loginData);
                    onLoginContinue(cb);
                } else {
                    onFailed(code, message, cb);
                }
            }
        });
    }

    private void doResetPassword(Object obj, Context context, String phone, String password,
                                 String smsCheckCode, final StatusCallback cb) {
        // Reports 102 on success so the flow returns to password login; failures go to onFailed.
        ServerApi.resetPassword(obj, context, phone, password, smsCheckCode, new HttpCallback() {
            @Override
            public void callback(int code, String message, Map<?, ?> data) {
                Log.debug(TAG, "resetPassword Callback,code = " + code + ",message = " + message);
                if (0 == code) {
                    onCallback(102, cb, null);
                } else {
                    onFailed(code, message, cb);
                }
            }
        });
    }

    public void doLogout(Object obj, Context context, StatusCallback cb) {
        // Clears in-memory and stored login info, the real-info cancel flag and the typed phone,
        // and logs out of third-party login using the manager's own context rather than the
        // argument; state and loginMethod stay as they are and cb is never called.
        saveLoginInfo(context, null);
        LoginData.setLoginInfo(context, null);
        loginContext.loginResult.setSetCancelRealInfo(false);
        loginContext.inputPhoneStr = "";
        ThirdLogin.thirdLogout(this.context, LoginController.getInstance());
        EventLog.setGlobalParams("userId", "");
        Log.debug(TAG, "set global params empty userId");
    }

    /**
     * 快速登录
     *
     * @param obj 请求标签
     * @param context 上下文
     * @param userid 登录的账号的标志
     * @param isGuest 是否为游客
     * @param confirm 确认框
     * @param quickLoginCallback 快速登录
     * @param cb 登录回调
     */
    public void doQuickLogin(Object obj, final Context context, final String userid, final boolean isGuest,
                             final LoginConfirm confirm, final QuickLoginView.QuickLoginCallback quickLoginCallback,
                             final StatusCallback cb) {
        // Reads the stored quick-login entry through the manager's own context; with no entry it
        // fails with a fixed error code and sends no request.
        QuickLoginModel.QuickItem ql = QuickLoginData.getQuickLoginData(this.context, userid);
        Log.debug(TAG, "userId = " + userid);
        final String autoKey, phoneStr;
        if (ql != null) {
            autoKey = ql.getAutoKey();
            phoneStr = ql.getPhoneStr();
        } else {
            onFailed(-10869608, ErrorCodeUtil.getMessageByErrorCode("-10869608", ""), cb);
            return;
        }
        Log.debug(TAG, "autokey = " + autoKey + " , phone = " + phoneStr);
        // The manager itself is the request tag. Code 0 logs in with loginMethod 2, refreshes the
        // quick-login entry and writes the bind-phone preference keys. Code 23 fails outright for
        // guests; otherwise the dialog's third answer cancels, removes the entry and notifies
        // quickLoginCallback, while the other answers clear login info, remove the entry and open
        // 101 with phone in the map.
        ServerApi.autoLogin(this, this.context, autoKey, new HttpDefaultCallback<LoginInfoModel>() {
            @Override
            public void callback(int code, String message, LoginInfoModel model) {
                if (0 == code) {
                    model.setPhone(phoneStr);
                    loginMethod = 2;
                    QuickLoginData.setQuickLogin(LoginManager.this.context, model);

                    SharedPreferencesUtil.setSharedPreferences(context, "KEY_THIRD_BIND_PHONE_REFUSE_DAYS",
                            model.getSkip_period());
                    SharedPreferencesUtil.setSharedPreferences(context, "KEY_LOGIN_SKIP_BIND",
                            model.getCan_skip_bind());
                    SharedPreferencesUtil.setSharedPreferences(context, "KEY_LOGIN_CAN_CHANGE_BIND",
                            model.getCan_change_phone());

                    onLoginSuccess(model, false, false, cb);
                } else if (23 == code) {
                    if (isGuest) {
                        onFailed(code, message, cb);
                        return;
                    }
                    ErrorCallback callback = new ErrorCallback() {
                        @Override
                        public void callback(int err, String msg) {
                            doCancel(confirm, cb);
                            QuickLoginData.removeQuickLoginData(LoginManager.this.context, userid);
                            if (quickLoginCallback != null) {
                                quickLoginCallback.callBack(userid);
                            }
                        }
                    };
                    ErrorCallback begin = new ErrorCallback() {
                        @Override
                        public void callback(int err, String msg) {
                            saveLoginInfo(LoginManager.this.context, null);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("phone", phoneStr);
                            QuickLoginData.removeQuickLoginData(LoginManager.this.context, userid);
                            loginContext.inputPhoneStr = phoneStr;
                            // direct true forces state 101 and forwards the map holding phone; the
                            // other start-page branches drop the map.
                            onStartPageNaive(false, true, map, cb);
                        }
                    };
                    if (confirm != null) {
                        confirm.confirm(null, begin, callback, begin, begin);
                    } else {
                        onFailed(code, message, cb);
                    }
                } else {
                    onFailed(code, message, cb);
                }
            }
        });
    }

    /** 取消填写实名信息 */
    public void doClickCancelFillRealInfo(StatusCallback cb) {
        // Tells cancelRealInfo whether the current state is 301 before continuing the flow.
        loginContext.loginResult.cancelRealInfo(state == 301);
        onLoginContinue(cb);
    }

    /**
     *
     * @param code error code
     * @param allowRetry allow retry
     * @param loginContext the login context
     * @param cb to callback
     */
    public void doPayGuestCallback(int code, boolean allowRetry, LoginContext loginContext, StatusCallback cb) {
        Log.debug(TAG, "doPayGuestCallback code = " + code);
        // On success the given context replaces loginContext and state 2 is emitted with its done
        // data. On failure, if state is already 1 the flow moves to 3; otherwise state is set to 1
        // and cb is told directly, skipping onCallback's reset of loginMethod and login info.
        // allowRetry is not read here.
        if (code == 0) {
            this.loginContext = loginContext;
            onCallback(2, cb, getLoginDoneData());
        } else {
            int oldState = state;
            if (state == 1) {
                onCallback(3, cb, null);
            } else {
                state = 1;
                if (null != cb) {
                    cb.callback(0, "", oldState, 1, new HashMap<String, String>());
                }
            }
        }
    }

    /**
     * 游客登录回调
     *
     * @param code Error Code 错误码
     * @param allowRetry 是否允许重试
     * @param loginContext 登陆信息
     * @param cb 回调
     */
    public void doGuestCallback(int code, boolean allowRetry, LoginContext loginContext, StatusCallback cb) {
        Log.debug(TAG, "doGuestCallback code = " + code);
        // Success replaces loginContext and logs in with loginMethod 9 through the normal checks;
        // a retryable failure returns to 100. Other failures escalate: from state 0 cb sees 0 to
        // 1, and a second failure from 1 gives 1 to 3.
        if (code == 0) {
            this.loginContext = loginContext;
            loginMethod = 9;
            onLoginSuccess(loginContext.loginData, false, false, cb);
        } else if (allowRetry) {
            onCallback(100, cb, null);
        } else {
            int oldState = state;
            if (state == 1) {
                onCallback(3, cb, null);
            } else {
                state = 1;
                if (null != cb) {
                    cb.callback(0, "", oldState, 1, new HashMap<String, String>());
                }
            }
        }
    }

    /**
     * 其他登录
     *
     * @param cb 回调
     */
    public void doOtherLogin(StatusCallback cb) {
        // Skips the quick-login list, so the result is 101 or 100 depending on
        // Config.SHOW_SMS_LOGIN.
        onStartPageNaive(false, false, new HashMap<String, String>(), cb);
    }

    /** 移除快速登录的账号并回到起始页面 */
    public void doQuickLoginRemove(Context context, String userId, StatusCallback cb) {
        QuickLoginData.removeQuickLoginData(context, userId);
        // After the removal, the start page shows 112 only if other quick-login accounts remain.
        onStartPageNaive(true, false, new HashMap<String, String>(), cb);

    }

    /**
     * 获取实名备案的信息
     * 
     * @return 实名备案信息
     */
    public RealInfoData getRealInfoData() {
        return loginContext.loginResult.realInfoData;
    }

    public LoginContext getLoginContext() {
        return loginContext;
    }

    public String getGuestId() {
        // Returns an empty string before any login or after saveLoginInfo(null).
        return loginContext.loginData == null ? "" : loginContext.loginData.getGuestId();
    }

    public String isNewAccount() {
        return loginContext.isNewAccount == null ? "0" : loginContext.loginData.getIsNewAccount();
    }

    public boolean isFillRealInfo() {
        // These checks reflect only the last state set; failures do not change state, so they stay
        // true while a real-name, bind-phone or activation request keeps failing.
        return 105 == state;
    }

    public boolean isBindPhone() {
        return 115 == state;
    }

    public boolean isActivate() {
        return 106 == state;
    }

    /** 获取开始的页面*/
    protected void onStartPage(LoginConfirm confirm, StatusCallback cb) {
        // An empty stored autokey means no saved session, so the start page is chosen from
        // quick-login data; otherwise an auto-login is tried.
        LoginInfoModel lim = LoginData.getLoginInfo(context);
        final String autokey = lim.getAutokey();
        final String phone = lim.getPhone();
        if (autokey.length() == 0) {
            onStartPageNaive(true, false, new HashMap<String, String>(), cb);
        } else {
            tryAutoLogin(autokey, phone, confirm, cb);
        }
    }

    private void tryAutoLogin(final String autokey, final String phone, final LoginConfirm confirm, final StatusCallback cb) {
        ServerApi.autoLogin(this, context, autokey, new HttpDefaultCallback<LoginInfoModel>() {
            @Override
            public void callback(int code, String message, LoginInfoModel model) {
                // On success loginMethod is 1 and the stored phone is put on the model before the
                // bind-phone preference keys are written.
                if (0 == code) {
                    loginMethod = 1;
                    model.setPhone(phone);

                    SharedPreferencesUtil.setSharedPreferences(context, "KEY_THIRD_BIND_PHONE_REFUSE_DAYS",
                            model.getSkip_period());
                    SharedPreferencesUtil.setSharedPreferences(context, "KEY_LOGIN_SKIP_BIND",
                            model.getCan_skip_bind());
                    SharedPreferencesUtil.setSharedPreferences(context, "KEY_LOGIN_CAN_CHANGE_BIND",
                            model.getCan_change_phone());
                    onLoginSuccess(model, false, false, cb);
                } else {
                    // Without a dialog, or with code 23, the flow goes to the start page and keeps
                    // the stored login info; other errors ask the user, where the third answer
                    // retries the same auto-login and the rest clear login info first.
                    if (confirm == null) {
                        onStartPageNaive(true, false, new HashMap<String, String>(), cb);
                    } else if (23 == code) {
                        onStartPageNaive(true, false, new HashMap<String, String>(), cb);
                    } else {
                        ErrorCallback callback = new ErrorCallback() {
                            @Override
                            public void callback(int code, String message) {
                                tryAutoLogin(autokey, phone, confirm, cb);
                            }
                        };
                        ErrorCallback begin = new ErrorCallback() {
                            @Override
                            public void callback(int err, String msg) {
                                saveLoginInfo(context, null);
                                onStartPageNaive(true, false, new HashMap<String, String>(), cb);
                            }
                        };
                        confirm.confirm(null, begin, callback, begin, begin);
                    }
                }
            }
        });
    }

    /**
     * 根据参数选择登录的起始页面
     */
    private void onStartPageNaive(boolean checkQuick, boolean direct, Map<String, String> map, StatusCallback cb) {
        // Priority: direct first, then a non-empty quick-login list when checkQuick is set, then
        // the SMS page if Config.SHOW_SMS_LOGIN, else 100. Example: checkQuick false and
        // SHOW_SMS_LOGIN true give 101 with null data, which onCallback turns into an empty map.
        if (direct) {
            onCallback(101, cb, map);
        } else if (checkQuick && !QuickLoginData.isEmpty(context)) {
            onCallback(112, cb, null);
        } else if (Config.SHOW_SMS_LOGIN) {
            onCallback(101, cb, null);
        } else {
            onCallback(100, cb, null);
        }
    }

    /** 登录成功的处理 */
    protected void onLoginSuccess(LoginInfoModel data, boolean isGuest, boolean skipContinue, StatusCallback cb) {
        // Never direct; guests end at 107, and others continue unless skipContinue is set.
        onLoginSuccess(data, false, isGuest, skipContinue, cb);
    }

    /**
     * 登录成功的处理
     *
     * @param data 登录信息
     * @param direct 是否直接登录
     * @param isGuest 是否是游客登录
     * @param skipContinue 是否不再继续后续流程
     * @param cb 登录状态回调
     */
    protected void onLoginSuccess(LoginInfoModel data, boolean direct, boolean isGuest, boolean skipContinue,
                                  StatusCallback cb) {
        Log.debug(TAG, "onLoginSuccess data = " + data);
        // Order matters: loginData is stored first, then initData sets state 0 and clears
        // loginResult, and update refills it from the new data, so no flag from an earlier login
        // reaches onLoginContinue. The reset to 0 is silent, so the next callback reports 0 as the
        // old state; with skipContinue true and direct and isGuest false, no callback is made.
        saveLoginInfo(context, data);
        initData();
        loginContext.loginResult.update(context, data);
        if (direct) {
            onCallback(114, cb, null);
        } else if (isGuest) {
            onCallback(107, cb, null);
        } else if (!skipContinue) {
            onLoginContinue(cb);
        }
    }
    
    /** 登录成功后的后续流程 */
    private void onLoginContinue(StatusCallback cb) {
        // The first match wins: isShowForLogin with a bind-phone step that cannot be skipped
        // (116), loginMethod 5 (109 with phone), isNeedSetPassword (104), isHasExtendAcc (103),
        // isShowForLogin (105), isNeedActive (106), isNeedBindPhone (115), otherwise done (2).
        // Handlers such as doActivate and doThirdBindPhone clear their flag and call back here, so
        // the chain moves forward one step at a time.
        int status = 2;
        Map<String, String> map = new HashMap<String, String>();
        if (loginContext.loginResult.isShowForLogin() && loginContext.loginResult.isNeedBindPhone()
                && !loginContext.loginResult.isCanSkipBindPhone()) {
            Log.debug(TAG, "onLoginContinue->LoginStatus.LOGIN_REALINFO_BIND_PHONE");
            status = 116;
        } else if (5 == loginMethod) {
            Log.debug(TAG, "onLoginContinue->LoginContants.LOGIN_METHOD_RESETPASSWORD");
            map.put("phone", loginContext.loginData.getPhone());
            loginContext.inputPhoneStr = loginContext.loginData.getPhone();
            status = 109;
        } else if (loginContext.loginResult.isNeedSetPassword()) {
            Log.debug(TAG, "onLoginContinue->loginContext.loginResult.isNeedSetPassword()->true");
            map.put("phone", loginContext.loginData.getPhone());
            status = 104;
        } else if (loginContext.loginResult.isHasExtendAcc()) {
            Log.debug(TAG, "onLoginContinue->loginContext.loginResult.isHasExtendAcc()->true");
            status = 103;
        } else if (loginContext.loginResult.isShowForLogin()) {
            Log.debug(TAG, "onLoginContinue->loginContext.loginResult.isShowForLogin()->true");
            // force mirrors isForceForLogin as "1" or "0"; hasBack is "1" only for loginMethod 7,
            // the one case in which doBackExtend returns to 103.
            map.put("force", loginContext.loginResult.isForceForLogin() ? "1" : "0");
            map.put("hasBack", 7 == loginMethod ? "1" : "0");
            status = 105;
        } else if (loginContext.loginResult.isNeedActive()) {
            Log.debug(TAG, "onLoginContinue->loginContext.loginResult.isNeedActive()->true");
            map.put("hasBack", 7 == loginMethod ? "1" : "0");
            status = 106;
        } else if (loginContext.loginResult.isNeedBindPhone()) {
            Log.debug(TAG, "onLoginContinue->loginContext.loginResult.isNeedBindPhone()->true");
            status = 115;//开始绑定手机号
        } else {
            Log.debug(TAG, "onLoginContinue->final else");
            status = 2;
            // getLoginDoneData replaces the map, so state 2 carries the user data; the event-log
            // userId is set only when that map is non-null.
            map = getLoginDoneData();
            if (map != null) {
        		EventLog.setGlobalParams("userId", map.get("userid"));
        		Log.debug(TAG, "set global params userid = " + map.get("userid"));
            }
            Map<String, String> param = new HashMap<String, String>();
            param.put("id", "登录成功");
    		EventLog.onEvent(context, "businessEvent", param);
        }
        onCallback(status, cb, map);
    }

    /**
     * Resets state without a callback and clears loginResult; loginData and loginMethod are kept.
     */
    private void initData() {
        state = 0;
        loginContext.loginResult.init();
    }

    /**
     * 初始化状态跳转表
     */
    protected void initJump() {
        // Each row maps (current state, action) to the next state. Targets 0, 1 and 102 get
        // special handling in onJump: for example, (103, doBack) to 0 reloads the start page, and
        // (101, doClose) to 1 cancels. put replaces existing keys, so running this again restores
        // the defaults.
        Log.debug(TAG, "initJump");

        mapJump.put(new PairKey(102, "doBack"), 101);
        mapJump.put(new PairKey(102, "doClose"), 1);
        mapJump.put(new PairKey(102, "doClickSmsLogin"), 101);
        mapJump.put(new PairKey(102, "doClickForgetPassword"), 110);
        mapJump.put(new PairKey(102, "doCancel"), 101);
        mapJump.put(new PairKey(101, "doClose"), 1);
        mapJump.put(new PairKey(101, "doBack"), 100);
        mapJump.put(new PairKey(101, "doCancel"), 101);
        mapJump.put(new PairKey(101, "doClickPwdLogin"), 102);
        mapJump.put(new PairKey(100, "doClickSmsLogin"), 101);
        mapJump.put(new PairKey(100, "doClose"), 1);
        mapJump.put(new PairKey(100, "doCancel"), 100);
        mapJump.put(new PairKey(103, "doClose"), 1);
        mapJump.put(new PairKey(103, "doBack"), 0);
        mapJump.put(new PairKey(107, "doClose"), 100);
        mapJump.put(new PairKey(201, "doClose"), 1);
        mapJump.put(new PairKey(201, "doBack"), 100);
        mapJump.put(new PairKey(110, "doBack"), 102);
        mapJump.put(new PairKey(110, "doClose"), 1);
        mapJump.put(new PairKey(110, "doClickResetPasswordNext"), 111);
        mapJump.put(new PairKey(111, "doBack"), 110);
        mapJump.put(new PairKey(111, "doClose"), 1);
        mapJump.put(new PairKey(109, "doBack"), 110);
        mapJump.put(new PairKey(109, "doClose"), 1);
        // This is the row that setPasswordBack switches between 110 and 100.
        mapJump.put(new PairKey(104, "doBack"), 110);
        mapJump.put(new PairKey(104, "doCancel"), 101);
        mapJump.put(new PairKey(104, "doClose"), 1);
        mapJump.put(new PairKey(106, "doClose"), 101);
        mapJump.put(new PairKey(106, "doCancel"), 1);
        mapJump.put(new PairKey(105, "doClose"), 101);
        mapJump.put(new PairKey(105, "doCancel"), 105);
        mapJump.put(new PairKey(112, "doBack"), 1);
        mapJump.put(new PairKey(112, "doClose"), 1);
        mapJump.put(new PairKey(301, "doCancel"), 301);
        mapJump.put(new PairKey(301, "doClose"), 2);
        mapJump.put(new PairKey(113, "doClose"), 204);
        mapJump.put(new PairKey(115, "doClose"), 101);
        mapJump.put(new PairKey(116, "doClose"), 101);

    }

    /**
     * Changes the shared jump table, so the change lasts until the next setPasswordBack or
     * initJump call.
     */
    private void setPasswordBack(boolean b) {
        Log.debug(TAG, "passwordBack = " + b);
        if (b) {
            mapJump.put(new PairKey(104, "doBack"), 100);
        } else {
            mapJump.put(new PairKey(104, "doBack"), 110);
        }
    }

    public void saveLoginInfo(Context context, LoginInfoModel data) {
        // Passing null clears userId, phone and isNewAccount but leaves isGuest as it was. For
        // non-null data, userId falls back to the guest id when StringUtils.isNull reports the
        // userid as null, and isGuest is true whenever guestId is non-empty. Example: no userid
        // with guestId "g1" gives userId "g1" and isGuest true.
        loginContext.loginData = data;
        if (data != null) {
            String userid = data.getUserid();
            if (StringUtils.isNull(userid)) {
                userid = data.getGuestId();
            }
            if (TextUtils.isEmpty(data.getGuestId())) {
                loginContext.isGuest = false;
            } else {
                loginContext.isGuest = true;
            }
            loginContext.isNewAccount = data.getIsNewAccount();
            loginContext.userId = userid;
            loginContext.loginPhoneStr = data.getPhone();
        } else {
            loginContext.userId = null;
            loginContext.loginPhoneStr = "";
            loginContext.isNewAccount = null;
        }
        Log.debug(TAG, "saveLoginInfo isGuest = " + loginContext.isGuest + loginContext);
    }

    /** 切换状态并回调 */
    protected void onCallback(int status, StatusCallback cb, Map<String, String> data) {
        // The only place where state changes together with a notification. State 1 also resets
        // loginMethod and clears login info, 2 persists loginData through LoginData, and 202 or
        // 203 clear the guest flag and drop the quick-login guest entry. cb, when present,
        // receives code 0 and a non-null map.
        Log.debug(TAG, "status = " + status + " , state = " + state);
        int olds = state;
        state = status;
        switch (state) {
        case 1:
                loginMethod = 0;
                saveLoginInfo(context, null);
            break;
        case 2:
                LoginData.setLoginInfo(context, loginContext.loginData);
                break;
        case 202:
        case 203:
                loginContext.isGuest = false;
                QuickLoginData.removeQuickLoginGuestData(context);
                break;
        }
        if (null != cb) {
            if (data == null) {
                data = new HashMap<String, String>();
            }
            Log.debug(TAG, "onCallback data = " + data);
            cb.callback(0, "", olds, state, data);
        }
    }

    /**
     * Reports the error with 3 as both old and new state and leaves state untouched, so a retry
     * from the same state uses the same table rows.
     */
    protected void onFailed(int code, String message, StatusCallback cb) {
        if (null != cb) {
            cb.callback(code, message, 3, 3, null);
        }
    }

    /**
     * Same as the three-argument form, but forwards extra, such as a refreshed checkCodeGuid and
     * checkCodeUrl.
     */
    protected void onFailed(int code, String message, StatusCallback cb, Map<String, String> extra) {
        if (null != cb) {
            cb.callback(code, message, 3, 3, extra);
        }
    }

    protected Map<String, String> getLoginDoneData() {
        return loginContext.getLoginDoneData();
    }

    /** 状态转移 */
    protected void onJump(String action, StatusCallback cb) {
        Log.debug(TAG, "onJump op = " + action + ",state = " + state);
        // A missing row only logs an error: cb is not called and state does not change. Target 0
        // clears login info and reruns onStartPage without a dialog, 1 goes through onJumpCancel,
        // 102 through onJumpPassword, and any other value is emitted as is. Example: state 101
        // with doBack finds 100 and calls onCallback(100).
        Integer j = mapJump.get(new PairKey(state, action));

        if (j == null) {
            Log.error(TAG, "onJump error:" + getClass().getName() + action + ",state = " + state);
        } else {
            Log.debug(TAG, "onJump op = " + action + ",state = " + state + ",new = " + j);
            if (0 == j.intValue()) {
                onJumpInit();
                onStartPage(null, cb);
            } else if (1 == j.intValue()) {
                Log.debug(TAG,
                        "onJumpCancel " + ((1 == j.intValue()) ? true : false));
                onJumpCancel(cb);
            } else if (102 == j.intValue()) {
                onJumpPassword(cb);
            } else {
                Log.debug(TAG, "onCallback(status, cb, null) "
                        + ((1 == j.intValue()) ? true : false));
                onCallback(j, cb, null);
            }
        }
    }

    /**
     * 初始化登录信息
     */
    protected void onJumpInit() {
        // Hook for jump target 0; it only clears login info, and a subclass may override it.
        saveLoginInfo(context, null);
    }

    /**
     * Hook for jump target 1; moving to state 1 also resets loginMethod and login info inside
     * onCallback.
     */
    protected void onJumpCancel(StatusCallback cb) {
        Log.debug(TAG, "protected onJumpCancel");
        onCallback(1, cb, null);
    }

    /**
     * Hook for jump target 102, which moves to the password login state.
     */
    protected void onJumpPassword(StatusCallback cb) {
        onCallback(102, cb, null);
    }

    public void doClickConfirmAccDesc(Object curObject, Context context, String phone, String smsCheckCode,
            final StatusCallback cb) {
    }
}
