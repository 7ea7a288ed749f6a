/*
 * Static entry points that a game calls to start up, fetch server settings, log users in and out,
 * pay for products, set the game area and report roles; most methods only forward to ServerApi,
 * LoginController, PayImpl or ErrorCodeUtil. Shared state lives in static fields of Config and
 * Assembly, so call order matters: my_initGame sets Config.APP_ID and initFlag, and my_loginView
 * and my_payInGameProduct throw IllegalStateException while APP_ID is blank.
 * my_getAppConfiguration copies server values into Config, attaches log adapters and sets the
 * agreement version that my_updateAgreement reads. The payment and scan-login flows first check
 * the stored login info, then run checkTokenWithAutoLogin. Results come back through callback
 * interfaces, where code 0 means success in these flows.
 */
package com.galmera.gameplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import com.galmera.gameplus.callback.Callback;
import com.galmera.gameplus.callback.ConfigurationCallback;
import com.galmera.gameplus.callback.ErrorCallback;
import com.galmera.gameplus.callback.GetDataCallback;
import com.galmera.gameplus.callback.HttpCallback;
import com.galmera.gameplus.callback.HttpDefaultCallback;
import com.galmera.gameplus.callback.LoginCallback;
import com.galmera.gameplus.callback.PayCallback;
import com.galmera.gameplus.callback.ResultCallback;
import com.galmera.gameplus.config.Assembly;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.dialog.CommonDialog;
import com.galmera.gameplus.exception.GamePlusExceptionHandler;
import com.galmera.gameplus.impl.AgreementUtil;
import com.galmera.gameplus.impl.ErrorCodeUtil;
import com.galmera.gameplus.impl.ServerApi;
import com.galmera.gameplus.impl.object.AppConfigurationResponse;
import com.galmera.gameplus.impl.object.CheckTokenResponse;
import com.galmera.gameplus.impl.object.GetErrorCodeResponse;
import com.galmera.gameplus.impl.object.LoginInfoModel;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.login.LoginData;
import com.galmera.gameplus.login.LoginDialog;
import com.galmera.gameplus.login.thirdLogin.QQLogin;
import com.galmera.gameplus.login.thirdLogin.WXEntryHandler;
import com.galmera.gameplus.login.thirdLogin.WeiboLogin;
import com.galmera.gameplus.pay.OrderModel;
import com.galmera.gameplus.pay.PayImpl;
import com.galmera.gameplus.utils.EnvUtil;
import com.galmera.gameplus.utils.FileUtil;
import com.galmera.gameplus.utils.IMEIUtil;
import com.galmera.gameplus.utils.LogIDUtil;
import com.galmera.gameplus.utils.ManifestUtil;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.galmera.gameplus.utils.StringUtils;
import com.galmera.gameplus.utils.ToastUtil;
import com.galmera.gameplus.utils.log.ConsoleAdapter;
import com.galmera.gameplus.utils.log.TellaNixAdapter;
import com.galmera.gameplus.utils.log.Log;
import com.galmera.gameplus.utils.log.LogLevel;
import com.galmera.gameplus.utils.network.HttpUtil;
import com.tellanix.TellaNix;
import com.tellanix.glog.FileHelper;
import com.tellanix.glog.GLog;
import com.tellanix.glog.GLogConfig;
import com.brarizo.eventcollection.EventLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GamePlus {
    public static final String TAG = GamePlus.class.getSimpleName();

    /**
     * Becomes true at the end of my_initGame; with a matching Config.APP_ID it makes a repeated
     * init return early, though only after the reporting setup and sandbox flag at the top of
     * my_initGame have run again.
     */
    private static boolean initFlag = false;

    /**
     * 游戏内商品支付
     *
     * @param _context
     * @param _orderid
     * @param _areaId
     * @param _productId
     * @param _extend
     * @param _callback
     */
    public static void my_payInGameProduct(final Object requestTag, final Activity _context,
                                           final String groupId, final String _orderid, final String _areaId,
                                           final String _productId, final String codeKey, final String _extend,
                                           final PayCallback _callback) {
        Log.debug(TAG, "GamePlus.my_payInGameProduct() groupId=" + groupId
                + "orderid=" + _orderid + ";areaid=" + _areaId + ";productid=" + _productId + ";codeKey=" + codeKey + ";extend=" + _extend + ";marketCode=" + ManifestUtil.getMarketCode());
        // The context, area id and a non-empty product id are required; the order id, group id,
        // code key and extend values are not checked and may be null.
        if (_context == null || _areaId == null || _productId == null || _productId.length() < 1)
            throw new IllegalArgumentException("Parameter is wrong.");
        // Config.APP_ID is assigned in my_initGame, so a blank value here means initialization has
        // not run.
        if (StringUtils.isBlank(Config.APP_ID))
            throw new IllegalStateException(
                    "You shound invoke GamePlus.my_initGame() first.");
        LoginInfoModel loginInfoModel = LoginData.getLoginInfo(_context);
        // The payment is rejected when there is no stored login info, or when userid and guestId
        // are both empty and autokey is also empty. Example: userid "", guestId "", autokey "" is
        // rejected; userid "", guestId "", autokey "k1" goes on to the token check.
        if(null == loginInfoModel
                || (!(!StringUtils.isEmpty(loginInfoModel.getUserid()) || !StringUtils.isEmpty(loginInfoModel.getGuestId()))
                && StringUtils.isEmpty(loginInfoModel.getAutokey()))) {
            // _callback is called without a null check, so payment callers must pass one; the
            // message comes from ErrorCodeUtil with the please-log-in text as the fallback.
            _callback.callback(Integer.valueOf("-10869607"), ErrorCodeUtil.getMessageByErrorCode("-10869607", "请先登录！"), new HashMap<String, String>());
            return;
        }

        //验证token状态
        GamePlus.checkTokenWithAutoLogin(requestTag, _context, new ErrorCallback() {
            @Override
            public void callback(int errorCode, String errorMessage) {

                if (errorCode == 0) {
                    // The order mixes the caller's arguments with global state (APP_ID, market
                    // code, TOKEN) and device identifiers read at callback time.
                    OrderModel mOrderInfo = new OrderModel();
                    mOrderInfo.setAppid(Config.APP_ID);
                    mOrderInfo.setAreaid(_areaId);
                    mOrderInfo.setChannel(ManifestUtil.getMarketCode());
                    mOrderInfo.setExtend(_extend);
                    mOrderInfo.setOrderid(_orderid);
                    mOrderInfo.setProductid(_productId);
                    mOrderInfo.setDeviceid(IMEIUtil.getDeviceIdAndroidId(_context));
                    mOrderInfo.setSimid(IMEIUtil.getSimId(_context));
                    mOrderInfo.setMac(IMEIUtil.getMac(_context));
                    // Config.TOKEN is read here, after the server check and startPay have
                    // finished, not when my_payInGameProduct was called.
                    mOrderInfo.setToken(Config.TOKEN);
                    mOrderInfo.setLogid(LogIDUtil.id(_context));
                    mOrderInfo.setCodeKey(codeKey);
                    mOrderInfo.setGroupId(groupId);
                    // loginInfoModel was read before the token check, so the user id passed on is
                    // the one stored when the method was entered.
                    PayImpl.goPayActivity(_context, loginInfoModel.getUserid(), groupId, _orderid, _areaId, _productId, _extend, _callback, mOrderInfo);
                } else {
                    // On failure the raw message is shown as a toast, and the callback gets the
                    // same code with a message resolved through ErrorCodeUtil, using the raw
                    // message as the fallback.
                    ToastUtil.showMessage(_context, errorMessage);
                    _callback.callback(errorCode, ErrorCodeUtil.getMessageByErrorCode("" + errorCode, errorMessage), new HashMap<String, String>());
                }
            }
        });

    }

    /**
     * Runs three stages and reports one code to _callback. A null Config.TOKEN fails at once with
     * -10869607. Otherwise the server checks the token: a non-zero HTTP code is passed through;
     * code 0 also needs status 1 and login_status 1, or else -1 is returned. Only then does
     * LoginController.startPay run, and its result is mapped: 0 becomes 0, -100 becomes -10869609,
     * and any other code is passed through with its message.
     */
    private static void checkTokenWithAutoLogin(final Object requestTag, final Activity _context, final ErrorCallback _callback) {
        if (StringUtils.isNull(Config.TOKEN)) {
            _callback.callback(Integer.parseInt("-10869607"), ErrorCodeUtil.getMessageByErrorCode("-10869607", ""));
        } else {
            ServerApi.checkToken(requestTag, _context, new HttpDefaultCallback<CheckTokenResponse>() {
                @Override
                public void callback(int code, String msg, CheckTokenResponse data) {
                    if (code == 0) {
                        // data is dereferenced whenever code is 0, so the server response must
                        // carry a body on success.
                        if (1 == data.getStatus() && 1 == data.getLogin_status()) {
                            LoginController.getInstance().startPay(_context,
                                    ResourceFinder.getStyleId(_context, Config.loginStyle), new LoginCallback() {
                                        @Override
                                        public void callback(int code_1, String msg_1, Map<String, String> data_1) {
                                            if (code_1 == 0) {
                                                // Concatenating with "" turns a null msg_1 into the
                                                // text "null" rather than passing null on.
                                                _callback.callback(0, msg_1 + "");
                                            } else {
                                                // The string comparison is the same as checking
                                                // code_1 == -100.
                                                if ("-100".equals(code_1 + "")) {
                                                    _callback.callback(Integer.parseInt("-10869609"), ErrorCodeUtil.getMessageByErrorCode("-10869609", ""));
                                                } else {
                                                    _callback.callback(code_1, msg_1);
                                                }
                                            }
                                        }
                                    });
                        } else {
                            // The token exists but the server does not report it active and logged
                            // in, so the user is told to log in again because the account may be
                            // signed in on another device.
                            _callback.callback(-1, "当前账号可能已在其他设备登录，请重新登录后再次尝试");
                        }
                    } else {
                        _callback.callback(code, msg);
                    }
                }
            });
        }
    }

    private static void AutoLogin(Activity _activity, boolean enabled, final LoginCallback _callback) {
        LoginInfoModel _mLoginInfo = LoginData.getLoginInfo(_activity);
        String userId = _mLoginInfo.getUserid();
        String autoKey = _mLoginInfo.getAutokey();
        _mLoginInfo.getPhone();
        if (enabled && !StringUtils.isNull(userId)) {
            StringUtils.isNull(autoKey);
        }
    }

    private static void doAutoLogin(Context _context, String userName, String autoKey, final Callback _callback) {
    }

    /**
     * 初始化SDK
     *
     * @param context
     * @param appId     游戏ID
     * @param isSandbox 是否沙箱环境，沙箱环境下不初始化日志上报
     */
    public static void my_initGame(Context context, String appId, boolean isSandbox) {
        // Order matters: the reporting setup and HttpUtil.setSandbox run before the null check and
        // the repeat-init return, so they take effect on every call, even a repeated one.
        Log.debug(TAG, "GamePlus.my_initGame() gameId=" + appId);
        // As the parameter doc says, the event and crash reporting libraries are only set up
        // outside the sandbox.
        if (!isSandbox) {
            TellaNix.init(context, appId, "1000", "http://collector.example/report/ge/batch", "http://collector.example/report/ge/crash/", "http://collector.example/report/other/anr/");
            TellaNix.setReportUrl("http://collector.example/report/ge/batch", "http://collector.example/report/ge/crash/", "http://collector.example/report/other/anr/");
            // appId is parsed with Integer.parseInt for three keys, so outside the sandbox it must
            // be a decimal integer string; for example "1234" is stored as 1234, and "abc" throws
            // NumberFormatException.
            Map commonParams = new HashMap(10);
            commonParams.put("gameId", Integer.parseInt(appId));
            commonParams.put("appId", Integer.parseInt(appId));
            commonParams.put("sdkAppId", Integer.parseInt(appId));
            commonParams.put("sdkVersion", Version.VERSION);
            commonParams.put("channelId", ManifestUtil.getApplicationSuperChannel(context));
            commonParams.put("subChannelId", ManifestUtil.getApplicationChannel(context));
            commonParams.put("productId", "galmera");//服务id
            // When GLogConfig.IS_CACHE is false, an id is read from GTest.txt in the external
            // storage root and sent as file_uuid with every GLog report.
            if(GLogConfig.IS_CACHE ==false){
                String uid = FileHelper.readFile(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "GTest.txt");
                commonParams.put("file_uuid",uid);
            }
            GLog.init(context, "http://collector.example/report/ge/app", commonParams);
            // The OAID is whatever Config.DEVICE_OAID holds at init time.
            GLog.setOaidKey(Config.DEVICE_OAID);
            GLog.reportAppInfo("", "", "");
        }

        /****************初始化流程***********************************************************************/
        HttpUtil.setSandbox(isSandbox);
        if (context == null || appId == null)
            throw new IllegalArgumentException("Parameter is null.");
        // Calling again with the same appId stops here. A different appId runs the full setup
        // again and overwrites Config.APP_ID. APP_ID is assigned before initFlag is set, so it is
        // non-null whenever this equals runs.
        if (initFlag && Config.APP_ID.equals(appId))
            return;

        Config.APP_ID = appId;
        PackageInfo pi = null;
        // If the package lookup fails, Config.APP_VERSION keeps its previous value and init goes
        // on.
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Config.APP_VERSION = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The SDK version only falls back to Version.VERSION when blank, so a value set earlier
        // through my_setSdkVersion is kept.
        if (StringUtils.isBlank(Config.SDK_VERSION)) {
            Config.SDK_VERSION = Version.VERSION;
        }
        // The promoter id is resolved in order: the value already in Config, then shared
        // preferences, then manifest meta-data through preInitialize, which also saves it for the
        // next launch.
        if (StringUtils.isNull(Config.PROMOTERID)) {
            Config.PROMOTERID = SharedPreferencesUtil.getSharedPreferencesValue(context, "APPLICATION_PROMOTERID", "");
            if (StringUtils.isNull(Config.PROMOTERID)) {
                preInitialize(context);
            }
        }

        EnvUtil.setApplicationContext(context.getApplicationContext());
        ManifestUtil.initMarketCode(context);

        // Sends the activation call with the same context as both arguments and no callback, so
        // its result is not observed here.
        ServerApi.activate(context, context, null);

        // When enabled, this replaces the process-wide default uncaught-exception handler.
        if (Assembly.sendReportWhenCrash) {
            Thread.setDefaultUncaughtExceptionHandler(new GamePlusExceptionHandler(
                    context.getApplicationContext()));
        }
        // The area is cleared both in Config and in the event-log global params, so my_setGameArea
        // must run after my_initGame or its value is lost.
        initFlag = true;
        Config.AREA_ID = "";
        EventLog.setGlobalParams("area_id", "");
    }

    /**
     * 获取支持的所有错误码对应的错误信息
     */
    public static void my_initErrorCodeList(final Object requestTag, final Activity _context, String _promoter_ids, String _params) {
        // The locally stored list is loaded first so lookups work at once. The server copy then
        // replaces it only on code 0, and any failure leaves the local list in use.
        ErrorCodeUtil.initErrorCodeList(_context);
        ServerApi.getErrorCodeList(requestTag, _context, "0", new HttpDefaultCallback<GetErrorCodeResponse>() {
            @Override
            public void callback(int code, String msg, GetErrorCodeResponse data) {
                Log.debug(TAG, "getErrorCodeList code = " + code + ",message = " + msg);
                if (code == 0) {
                    ErrorCodeUtil.updateErrorCodeList(_context, data);
                }
            }
        });
    }

    /**
     * 发送带签名的POST请求
     *
     * @param _context
     * @param _data
     * @param _callback
     */
    public static void my_doPostRequest(final Object requestTag, final Activity _context, final String _data, final String _signType, final String _signKey, final HttpCallback _callback) {
        ServerApi.postSign(requestTag, _context, _data, _signType, _signKey, _callback);
    }

    /**
     * 获取错误码对应的说明
     *
     * @param _errocode
     * @return
     */
    public static String my_getMessageByErrorCode(String _errocode, String _message) {
        // Callers in this class pass a default text as the second argument, which is used when the
        // code has no known message.
        return ErrorCodeUtil.getMessageByErrorCode(_errocode, _message);
    }

    public static void my_getAreaConfiguration(final Object requestTag, final Context context, final ConfigurationCallback _callback) {
        ServerApi.getAreaConfiguration(requestTag, context, new HttpCallback() {
            @Override
            public void callback(int code, String msg, Map<?, ?> data) {
                // The raw response map is unwrapped to the string form of its "data" entry; a null
                // map or missing entry gives "". A null _callback just drops the result.
                if (_callback != null) {
                    String areaStr = "";
                    if (data != null && data.get("data") != null) {
                        areaStr = data.get("data").toString();
                    }
                    _callback.callback(code, msg, areaStr);
                }
            }
        });
    }


    /**
     * Passes the caller's callback straight through, so the result format is whatever
     * ServerApi.getProductConfiguration supplies.
     */
    public static void my_getProductConfiguration(Object requestTag, Context context, GetDataCallback _callback) {
        ServerApi.getProductConfiguration(requestTag, context, _callback);
    }

    /**
     * 获取游戏配置
     *
     * @param _activity
     */
    public static void my_getAppConfiguration(final Object requestTag, final Activity _activity, final String _channel, final ErrorCallback _callback) {
        Log.debug(TAG, "my_getAppConfiguration channelCode = " + _channel);
        // On success this callback overwrites many global Config fields that the login,
        // third-party account and agreement flows read later, so it should finish before those
        // flows start.
        ServerApi.getAppConfiguration(requestTag, _activity, _channel, new HttpDefaultCallback<AppConfigurationResponse>() {
            @Override
            public void callback(int code, String msg, AppConfigurationResponse data) {
                Log.debug(TAG, "my_getAppConfiguration callback -> code = " + code + ", data= " + data);
                // On failure or an empty body, Config is left unchanged but _callback is still
                // told the code and message.
                if (code == 0 && data != null) {
                    int logLevel = LogLevel.getLogLevel(data.getLog_level());
                    my_setLogLevel(logLevel);
                    int glogLevel = LogLevel.getLogLevel(data.getTellanix_log_level());
                    // Beyond setting a level, my_setTellaNixLogLevel also initializes EventLog and
                    // its global params, so this success path also sets up event reporting.
                    my_setTellaNixLogLevel(_activity, glogLevel);
                    // Server flags arrive as strings; only "1" gives true, and any other value,
                    // including null, gives false.
                    Config.DISPLAY_THRIDACCOUNT = "1".equals(data.getDisplay_thirdaccout());
                    Config.WEIBO_APPKEY = data.getWeibo_appKey();
                    Config.WEIBO_REDIRECTURL = data.getWeibo_redirectUrl();
                    Config.WEIXIN_APPID = data.getWeixin_appId();
                    Config.WEIXIN_OPENID = data.getWeixin_key();
                    Config.QQ_APPID = data.getQq_appId();
                    Config.QQ_SCOPE = data.getQq_scope();
                    Config.DAOYU_CLIENTID = data.getDaoyu_clientid();
                    Config.WEGAME_APPID = data.getWegame_appid();
                    Config.WEGAME_COMPANYID = data.getWegame_companyId();
                    Config.WEGAME_CLIENTID = data.getWegame_clientid();
                    Config.GAME_NAME = data.getGame_name();
                    Config.NEEDFLOATWINDOWAPERMISSION = data.getNeed_float_window_permission();
                    Config.BRAND_LOGO = data.getBrand_logo();
                    Config.BRAND_NAME = data.getBrand_name();
                    Config.SHOW_GUEST_CONFIRM = "1".equals(data.getShow_guest_confirm());
                    // A null or empty download URL from the server is replaced by the built-in
                    // default.
                    Config.DAOYU_DOWNLOAD_URL = data.getDaoyu_download_url() != null &&
                            !data.getDaoyu_download_url().equals("") ? data.getDaoyu_download_url() : "http://download.example/u8000";
                    Assembly.agreementVersion = data.getAgreementVersion();
                    Config.VOICE_TIP_ONE = data.getVoicetip_one();
                    Config.VOICE_TIP_TWO = data.getVoicetip_two();
                    Config.VOICE_BUTTON = "1".equals(data.getVoicetip_button());
                    // LOGIN_LIMIT_ENABLE is normalized to exactly "1" or "0".
                    if (data.getLogin_limit_enable() != null && data.getLogin_limit_enable().equals("1")) {
                        Config.LOGIN_LIMIT_ENABLE = data.getLogin_limit_enable();
                    } else {
                        Config.LOGIN_LIMIT_ENABLE = "0";
                    }
                    // getIs_match() is dereferenced without a null check, so the server must send
                    // it. When it is "0", the new device-id server value is stored in Config,
                    // handed to GLog and written to a file.
                    if (data.getIs_match().equals("0")) {
                        Config.MEM_DEVICE_ID_SERVER = data.getNew_device_id_server();
                        GLog.setDeviceIdServer(Config.MEM_DEVICE_ID_SERVER);
                        FileUtil.writeFile(_activity, Config.DEVICE_ID_SERVER_FILE_NAME, data.getNew_device_id_server());
                    }
                    Config.SHOW_AGREEMENT_DIALOG = "1".equals(data.getForce_show_agreement());
                    Config.THIRD_LOGIN_CHANGE_BIND_DAYS = data.getThirdlogin_change_bind_days();
                    Config.LOGIN_BUTTONS = data.getLogin_button();
                    Config.LOGIN_ICONS = data.getLogin_icon();
                    // SMS login is turned on when there are no login buttons, or when the only
                    // button is "official" and there are no icons. Example: buttons ["official"]
                    // and icons null gives true; ["official","wx"] leaves the flag as it was,
                    // because this code never sets it back to false.
                    if (null == Config.LOGIN_BUTTONS || Config.LOGIN_BUTTONS.length <= 0
                            || (1 == Config.LOGIN_BUTTONS.length && null != Config.LOGIN_BUTTONS[0]
                            && Config.LOGIN_BUTTONS[0].equals("official")
                            && (Config.LOGIN_ICONS == null || Config.LOGIN_ICONS.length == 0))) {
                        Config.SHOW_SMS_LOGIN = true;
                    }
                }
                // The callback gets the raw server code and message whether or not the fields were
                // applied.
                if (null != _callback) {
                    _callback.callback(code, msg);
                }
            }
        });
    }


    /**
     * 获取票据
     *
     * @param _activity
     * @param _ticket_type
     * @param _callback
     */
    public static void my_getTicket(Object requestTag, final Context _activity, String _ticket_type, String _params, final ResultCallback _callback) {
        // Unlike most forwarding methods here, this one rejects a null context or callback up
        // front.
        if (_activity == null || _callback == null)
            throw new IllegalArgumentException("Parameter is null.");

        ServerApi.getTicket(requestTag, _activity, _ticket_type, _params, _callback);
    }

    /**
     * 调用登录流程，默认非全屏、非竖版
     *
     * @param _activity
     * @param logincallback
     */
    public static void my_loginView(final Activity _activity, final LoginCallback logincallback) {

        Log.debug(TAG, "GamePlus.my_loginView()");
        // Defaults to windowed, landscape layout.
        my_loginView(_activity, logincallback, false, false);
    }

    /**
     * 调用登录流程，可指定全屏与竖版
     *
     * @param _activity
     * @param logincallback
     * @param _isFullscreen 是否全屏显示，全屏时强制竖版
     * @param _isPortrait   是否竖版显示
     */
    public static void my_loginView(final Activity _activity, final LoginCallback logincallback, boolean _isFullscreen, boolean _isPortrait) {
        Log.debug(TAG, "GamePlus.my_loginView() _isFullscreen=" + _isFullscreen + ";_isPortrait=" + _isPortrait);
        if (_activity == null)
            throw new IllegalArgumentException("Parameter is null.");
        if (StringUtils.isBlank(Config.APP_ID))
            throw new IllegalStateException(
                    "You shound invoke GamePlus.my_initGame() first.");
        // Layout choices are kept in global Assembly fields that the login UI reads. Fullscreen
        // forces portrait: (true, false) ends up as isFullscreen true, isPortrait true.
        Assembly.isFullscreen = _isFullscreen;
        Assembly.isPortrait = _isPortrait;
        if (Assembly.isFullscreen == true) {
            Assembly.isPortrait = true;
        }
        // The dialog theme is looked up by the name in Config.loginStyle.
        LoginController.getInstance().startLogin(_activity, ResourceFinder.getStyleId(_activity, Config.loginStyle), logincallback);
    }

    public static void my_logout(final Object requestTag, final Activity _activity, final ResultCallback _callback) {
        Log.debug(TAG, "GamePlus.my_logout()");
        if (_activity == null)
            throw new IllegalArgumentException("Parameter is null.");
        LoginInfoModel mInfo = LoginData.getLoginInfo(_activity);
        String _userid = mInfo.getUserid();
        String _autokey = mInfo.getAutokey();
        String _guestId = mInfo.getGuestId();
        // The server logout gets the current area plus the stored autokey, userid and guestId.
        ServerApi.logout(requestTag, _activity, Config.AREA_ID, _autokey, _userid, _guestId, new ResultCallback() {
            @Override
            public void callback(int code, String msg, Map<String, String> data) {
                Log.debug(TAG, "my_logout callback,code = " + code + ",msg = " + msg);
                // The server result is only logged; local logout always follows, so local state is
                // cleared even when the server call fails.
                dolocalLogout(_activity, _callback);
            }
        });
    }

    /**
     * Delegates to LoginController and reports code 0 with null data at once, without waiting for
     * the controller or clearing local login data itself.
     */
    public static void my_logoutView(final Object requestTag, final Activity _activity, final ResultCallback _callback) {
        LoginController.getInstance().doLogout(requestTag, _activity);
        if (_callback != null) {
            _callback.callback(0, "", null);
        }
    }

    private static void dolocalLogout(final Activity _activity, final ResultCallback _callback) {
        // Work runs on the UI thread: ServerApi state is reset, the stored login info is cleared,
        // then code 0 and a logout-success message are returned with an empty map.
        _activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ServerApi.reset();
                LoginData.setLoginInfo(_activity, null);
                if (_callback != null) {
                    Log.debug(TAG, "GamePlus.my_logout callback");
                    _callback.callback(Integer.valueOf("0"), "注销成功", new HashMap<String, String>());
                }
            }
        });
    }

    /**
     * 游客账号升级，前提是用户必须是游客
     *
     * @param _activity
     * @param _callback
     */
    public static void my_upgradeView(final Object requestTag, final Activity _activity,
                                      final LoginCallback _callback) {
        Log.debug(TAG, "GamePlus.my_upgradeView()");
        if (_activity == null)
            throw new IllegalArgumentException("Parameter is null.");
        LoginInfoModel mInfo = LoginData.getLoginInfo(_activity);
        // No stored login info gives -10869607 with the please-log-in fallback; the callback is
        // optional here.
        if (mInfo == null) {
            if (_callback != null) {
                HashMap<String, String> _context = new HashMap<String, String>();
                _callback.callback(Integer.valueOf("-10869607"),
                        ErrorCodeUtil.getMessageByErrorCode("-10869607", "请先登录！"), _context);

            }
            return;
        } else {
            // The upgrade dialog (mode 3) opens when the account has no userid or has a guestId. A
            // registered user with no guestId gets -10869642, whose fallback text says only guest
            // accounts can be upgraded.
            if (StringUtils.isEmpty(mInfo.getUserid()) || !StringUtils.isEmpty(mInfo.getGuestId())) {
                // 3: 升级界面
                LoginDialog upgradeMobileView = new LoginDialog(_activity, ResourceFinder.getStyleId(_activity, Config.loginStyle),
                        3, _callback);
                upgradeMobileView.show();
            } else {
                if (_callback != null) {
                    HashMap<String, String> _context = new HashMap<String, String>();
                    _callback.callback(Integer.valueOf("-10869642"),
                            ErrorCodeUtil.getMessageByErrorCode("-10869642", "非游客账号，不能进行升级！"), _context);

                }
                return;
            }
        }
    }

    /**
     * 处理第三方登录的返回结果
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */

    public static void my_onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result goes to the Weibo handler, to the WeChat handler if an instance exists, and
        // to the QQ handler; this method does not filter by requestCode itself.
        WeiboLogin.onActivityResult(activity, requestCode, resultCode, data);
        WXEntryHandler entryhandler = WXEntryHandler.getInstance();
        if (entryhandler != null) {
            entryhandler.onActivityResult(requestCode, resultCode, data);
        }
        QQLogin.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 扫码登录支付前的token检测，失败时将错误信息返回给调用方
     *
     * @param _context 当前的activity实例
     * @param
     */
    public static void my_scanLoginPayCheckToken(final Object requestTag, final Activity _context, final ErrorCallback _callback) {
        LoginInfoModel mLogin = LoginData.getLoginInfo(_context);
        // Passes when login info exists and at least one of userid, guestId or autokey is
        // non-empty, which is the same set of accounts the payment flow accepts.
        if (null != mLogin && ((!StringUtils.isEmpty(mLogin.getUserid()) || !StringUtils.isEmpty(mLogin.getGuestId()))
                || !StringUtils.isEmpty(mLogin.getAutokey()))) {
            GamePlus.checkTokenWithAutoLogin(requestTag, _context, new ErrorCallback() {
                @Override
                public void callback(int errorCode, String errorMessage) {
                    // On success the message from the token chain is passed through unchanged;
                    // only failures are shown as a toast and resolved through ErrorCodeUtil.
                    if (errorCode == 0) {
                        _callback.callback(errorCode, errorMessage);
                    } else {
                        ToastUtil.showMessage(_context, errorMessage);
                        _callback.callback(errorCode, ErrorCodeUtil.getMessageByErrorCode("" + errorCode, errorMessage));
                    }
                }
            });
        } else {
            _callback.callback(Integer.valueOf("-10869607"),
                    ErrorCodeUtil.getMessageByErrorCode("-10869607", "请先登录！"));
        }

    }

    /**
     * 上传角色信息
     *
     * @param _roleId    角色ID
     * @param _roleName  角色名称
     * @param _roleLevel 角色等级
     * @param _roleExt   扩展内容
     * @param _callback
     */
    public static void my_reportRole(Object requestTag, Context _context, String _roleId, String _roleName, String _roleLevel, String _roleExt, ResultCallback _callback) {
        // Pure forwarding; the role fields are sent as given, with no checks here.
        ServerApi.reportRole(requestTag, _context, _roleId, _roleName, _roleLevel, _roleExt, _callback);
    }

    /**
     * 设置游戏区服
     *
     * @param _areaId
     */
    public static void my_setGameArea(final Object requestTag, final Context _context, final String _areaId) {
        // This overload throws on bad input, while the four-argument one shows a dialog instead.
        if (_context == null || StringUtils.isNull(_areaId)) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        Config.AREA_ID = _areaId;
        // A failure setting the event-log param is only logged, so the area is still stored and
        // sent to the server.
        try {
            EventLog.setGLogGlobalParams("area_id", _areaId);
        } catch (Exception e) {
            Log.error(TAG, e.getMessage());
        }
        // Uses the stored login user id and an empty group id.
        ServerApi.updateUserGameAreaInfo(requestTag, _context, LoginData.getLoginInfo(_context).getUserid(), _areaId, "");
    }

    /**
     * 设置游戏区服
     *
     * @param _areaId
     */
    public static void my_setGameArea(final Object requestTag, final Context _context, final String _areaId, final String _grouId) {
        // Instead of throwing, a bad argument shows a system-error dialog with code -1086977 and
        // returns without changing the area.
        if (_context == null || StringUtils.isNull(_areaId)) {
            String msg = "-1086977";
            Log.error(TAG, msg + " Parameter is null.");
            GamePlus.showDialog(_context, "系统异常(错误码:" + msg + ")").show();
            return;
        }
        Config.AREA_ID = _areaId;
        // The group id is stored and reported even when it is null or empty; only the area id is
        // validated.
        Config.GROUP_ID = _grouId;
        try {
            EventLog.setGLogGlobalParams("area_id", _areaId);
            EventLog.setGLogGlobalParams("group_id", _grouId);
        } catch (Exception e) {
            Log.error(TAG, e.getMessage());
        }
        ServerApi.updateUserGameAreaInfo(requestTag, _context, LoginData.getLoginInfo(_context).getUserid(), _areaId, _grouId);
    }

    /**
     * Builds, but does not show, a cancelable dialog with a single confirm button that dismisses
     * it; callers must call show() themselves.
     */
    public static CommonDialog showDialog(Context context, String alert) {
        return CommonDialog.createDlg(context, alert,
                new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        dialog.cancel();
                    }
                }, "确定", null, "", null, true, false);
    }

    /**
     * 设置游戏引擎
     *
     * @param _gameEngine
     */
    public static void my_setGameEngine(String _gameEngine) {
        Log.debug(TAG, "GamePlus.setGameEngine() " + _gameEngine);
        // A blank engine name is ignored and the previous value is kept.
        if (StringUtils.isBlank(_gameEngine))
            return;
        Config.GAME_ENGINE = _gameEngine;
    }

    /**
     * 设置控制台日志级别
     *
     * @param _type
     */
    public static void my_setLogLevel(int _type) {
        Log.debug(TAG, "GamePlus.setLogEnabled() " + _type);
        // Each call registers a new ConsoleAdapter at the given level.
        Log.addAdapter(new ConsoleAdapter(_type));
    }

    /**
     * Registers adapters at the given level on both log facades, then initializes EventLog and
     * sets its global params. userId is set to "", and channel, MAC and SDK version come from the
     * current state.
     */
    public static void my_setTellaNixLogLevel(Context context, int level) {
        Log.debug(TAG, "GamePlus.setTellaNixLogEnabled() " + level);
        Log.addAdapter(new TellaNixAdapter(context, level));
        com.brarizo.log.Log.addAdapter(new com.brarizo.log.adapter.ConsoleAdapter(level));
        EventLog.init(context);
        Log.debug(TAG, "481 start upload data");
        EventLog.setGlobalParams("productId", "GHOME_ONLINEGAME");//服务id
        EventLog.setGlobalParams("userId", "");
        EventLog.setGlobalParams("channelId", ManifestUtil.getMarketCode(context));
        EventLog.setGlobalParams("mac", IMEIUtil.getMac(context));
        EventLog.setGlobalParams("sdkVersion", Version.VERSION);
    }

    /**
     * 设置登录环境正式环境或测试环境
     *
     * @param _isRealEnvironment true:正式环境,false:测试环境
     */
    public static void my_setReleaseEnvironment(boolean _isRealEnvironment) {
        Log.debug(TAG, "GamePlus.setReleaseEnvironment() " + _isRealEnvironment);

        // Chooses the API domain: true gives production and false gives the QA host. It overwrites
        // Config.DOMAIN, so it must run before requests that should use it.
        if (_isRealEnvironment) {
            Config.DOMAIN = "https://game-api.example";
        } else {
            Config.DOMAIN = "https://qa.game-api.example";
        }
    }

    /**
     * 设置SDK版本
     */
    public static void my_setSdkVersion(String _sdkVersion) {
        Log.debug(TAG, "GamePlus.setSdkVersion() " + _sdkVersion);
        if (StringUtils.isBlank(_sdkVersion))
            return;
        // A blank value is ignored; set before my_initGame, a non-blank value stops init from
        // replacing it with Version.VERSION.
        Config.SDK_VERSION = _sdkVersion;
    }

    /**
     * 设置商店编码，用于在Manifest中配置不便的场合
     */
    public static void my_setMarketCode(String _marketCode) {
        Log.debug(TAG, "GamePlus.setMarketCode() " + _marketCode);
        if (StringUtils.isBlank(_marketCode))
            return;
        // Writes the public ManifestUtil field directly, for builds where the manifest value is
        // hard to set.
        ManifestUtil.marketCode = _marketCode;
    }

    /**
     * 设置渠道的SDK版本
     */
    public static void my_setChannelSdkVersion(String _channel_sdk_version) {
        Log.debug(TAG, "GamePlus.setChannelSdkVersion() " + _channel_sdk_version);
        if (StringUtils.isBlank(_channel_sdk_version))
            return;
        Config.CHANNEL_SDK_VERSION = _channel_sdk_version;
    }

    /**
     * 协议版本有更新时更新协议
     *
     * @param _activity
     */
    public static void my_updateAgreement(Activity _activity) {
        // Assembly.agreementVersion is filled by my_getAppConfiguration, so this should run after
        // that call succeeds; otherwise it compares against whatever the field held before.
        if (AgreementUtil.isAgreementNeedUpdate(_activity, Assembly.agreementVersion)) {
            AgreementUtil.updateAgreement(_activity, Assembly.agreementVersion);
        }
    }

    public static void getAgreementUrl(final Object requestTag, final Activity activity, String agreementType, HttpCallback callback) {
        ServerApi.getAgreementUrl(requestTag, activity, agreementType, callback);
    }

    /**
     * 获取协议内容
     *
     * @param activity
     * @param agreementType
     * @param callback
     */
    public static void getAgreementContent(final Object requestTag, final Activity activity, String agreementType, HttpCallback callback) {
        ServerApi.getAgreementContent(requestTag, activity, agreementType, callback);
    }

    /**
     * 获取设备的android id
     *
     * @param context
     * @return
     */
    public static String getDeviceId(final Context context) {
        // Returns the Android ID based identifier from IMEIUtil, the same one attached to payment
        // orders.
        String ret = IMEIUtil.getDeviceIdAndroidId(context);
        return ret;
    }

    private static void preInitialize(final Context context) {
        // Reads the promoter id from the manifest meta-data and saves it to shared preferences
        // only when non-null, so the next my_initGame finds it in preferences and skips the
        // manifest read.
        Config.PROMOTERID = ManifestUtil.getMetaData(context, "APPLICATION_PROMOTERID");
        if (!StringUtils.isNull(Config.PROMOTERID)) {
            SharedPreferencesUtil.setSharedPreferences(context, "APPLICATION_PROMOTERID", Config.PROMOTERID);
        }
    }

    public static void changeThirdBindPhone(Object requestTag, Context context, String phoneNum, String thirdCode, HttpCallback callback) {
        // Pure forwarding of the phone number and third-party code; the result goes to the
        // caller's callback.
        ServerApi.thirdAccountBindPhone(requestTag, context, phoneNum, thirdCode, callback);
    }
}
