/*
 * Connects a game's Activity to the SDK layer. Each lifecycle hook forwards to the base class,
 * many of them also to SdkProvider, and posts a "lifeCycle" event through gLogPost. initializeUI
 * sets up logging, permissions and device ids, fetches the app configuration, then checks
 * agreement versions and may show a consent dialog before marking itself initialized and calling
 * back. Login, logout, pay and doExtend open GamePlus views and pass their results to the caller
 * and to DataReport, GLog and SdkProvider. initFlag gates login, hasLoginView blocks a second
 * login view, and mActivity, saved during initialization, serves the calls that receive no
 * Activity.
 */
package com.velrizo.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.velrizo.sdk.common.Constants;
import com.velrizo.sdk.common.GHomeApiBase;
import com.velrizo.sdk.common.IGHomeApi;
import com.galmera.gameplus.GamePlus;
import com.galmera.gameplus.Version;
import com.galmera.gameplus.callback.ErrorCallback;
import com.galmera.gameplus.callback.HttpCallback;
import com.galmera.gameplus.callback.LoginCallback;
import com.galmera.gameplus.callback.PayCallback;
import com.galmera.gameplus.callback.ResultCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.dialog.AgreementOperationDialog;
import com.galmera.gameplus.impl.AgreementUtilNew;
import com.galmera.gameplus.impl.ErrorCodeUtil;
import com.galmera.gameplus.impl.ServerApi;
import com.galmera.gameplus.oaid.OaidSDKHelper;
import com.galmera.gameplus.sdk.HeadlineSdk;
import com.galmera.gameplus.sdk.SdkProvider;
import com.galmera.gameplus.utils.DataReport;
import com.galmera.gameplus.utils.JsonUtils;
import com.galmera.gameplus.utils.PermissionMgrHelper;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.galmera.gameplus.utils.StringUtils;
import com.galmera.gameplus.utils.log.ConsoleAdapter;
import com.galmera.gameplus.utils.log.Log;
import com.tellanix.glog.FileHelper;
import com.tellanix.glog.GLog;
import com.tellanix.glog.GLogConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GHome SDK 接入类。
 */
public final class GHome extends GHomeApiBase {

    /**
     * Market code passed to the configuration and error-code list requests during initialization,
     * and returned as is by getChannelCode.
     */
    private static final String CHANNEL_MARKET_CODE = "A1";

    private static final String TAG = "GHome";

    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares the same
     * flags and saved Activity.
     */
    private static GHome instance;

    /**
     * 用户协议是否有更新待用户确认
     */
    public static boolean isAgreementUpdateForSelect;

    /**
     * Activity saved by initializeUI, used by onNewIntent(Intent) and the channel getters, which
     * get no Activity of their own; it stays null until initializeUI has run.
     */
    private Activity mActivity;

    /**
     * Becomes true only on the success paths of the initialization chain: no agreement data,
     * unchanged versions, dialog turned off, or the user agreeing. Failures and onDestroy set it
     * back to false. loginUI refuses to run while it is false, and a repeated initializeUI while
     * it is true skips every network request.
     */
    private boolean initFlag = false;

    /**
     * True while a login view is open. loginUI sets it, a login result of 0 or -100 clears it, and
     * onCreate and onDestroy reset it, so a second loginUI call in between is answered with
     * ERROR_LOGIN_PROCESSING.
     */
    private boolean hasLoginView = false;

    public static GHome getInstance() {
        if (null == instance) {
            instance = new GHome();
        }
        return instance;
    }

    /**
     * 游戏产品在初次创建时的初始化接口
     */
    @Override
    public void create(Activity activity) {
        // The short-named lifecycle methods only delegate to their on-prefixed twins, so both call
        // styles run the same code.
        onCreate(activity);
    }

    /**
     * 初始化接口
     */
    @Override
    public void onCreate(Activity activity) {
        // The console log adapter is registered first, so logging during the rest of this setup
        // already reaches the console.
        Log.addAdapter(new ConsoleAdapter(0));
        super.onCreate(activity);
        SdkProvider.getInstance().onCreate(activity);
        // Reset so that a login view flag left by an earlier Activity instance cannot block
        // loginUI.
        hasLoginView = false;

        // 存在测试文件时关闭日志缓存
        try {
            // A GTest.txt file at the root of external storage marks a test run, and then GLog
            // caching is turned off. Any exception here, such as unreadable storage, is only
            // logged, and caching keeps its current setting.
            String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GTest.txt";
            boolean flag = FileHelper.isFileExist(fileName);
            if (flag) {
                //测试状态下，不缓存数据
                GLogConfig.IS_CACHE = false;
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, e.getMessage());
        }

        //global params
        Map<String, Object> mpGlobalData = new HashMap<>(10);
        // Global fields attached to GLog reports. Here the numeric ids start at 0 and the string
        // ids start empty.
        mpGlobalData.put("gameId", 0);
        mpGlobalData.put("appId", 0);
        mpGlobalData.put("sdkAppId", 0);
        mpGlobalData.put("sdkVersion", "");
        mpGlobalData.put("channelId", "");
        mpGlobalData.put("subChannelId", "");
        mpGlobalData.put("productId", "galmera");
        // Caching is off only when the test file was found above, and in that case the file's
        // contents are added as file_uuid.
        if (!GLogConfig.IS_CACHE) {
            String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GTest.txt";
            mpGlobalData.put("file_uuid", FileHelper.readFile(fileName));
        }

        // GLog is initialized just before the first gLogPost, so the onCreate event below goes
        // through a configured reporter.
        GLog.init(activity, "http://collector.example/report/ge/app", mpGlobalData);
        // Every lifecycle hook posts the same kind of event: category "lifeCycle", the hook's
        // name, and params built by getJsonParams(null, "{}").
        gLogPost(activity, "lifeCycle", "onCreate", getJsonParams(null, "{}"));
    }

    /**
     * 游戏产品生命周期start
     */
    @Override
    public void start(Activity activity) {
        onStart(activity);
    }

    /**
     * 游戏产品生命周期start
     */
    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        // Start, pause, resume and destroy are also forwarded to SdkProvider. Stop, restart, new
        // intent and the state-saving hooks only reach the base class and the log.
        SdkProvider.getInstance().onStart(activity);
        gLogPost(activity, "lifeCycle", "onStart", getJsonParams(null, "{}"));
    }

    /**
     * 游戏产品生命周期pause
     */
    @Override
    public void pause(Activity activity) {
        onPause(activity);
    }

    /**
     * 游戏产品生命周期pause
     */
    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        SdkProvider.getInstance().onPause(activity);
        gLogPost(activity, "lifeCycle", "onPause", getJsonParams(null, "{}"));
    }

    /**
     * 游戏产品生命周期resume
     */
    @Override
    public void resume(Activity activity) {
        onResume(activity);
    }

    /**
     * 游戏产品生命周期resume
     */
    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        SdkProvider.getInstance().onResume(activity);
        gLogPost(activity, "lifeCycle", "onResume", getJsonParams(null, "{}"));
    }

    /**
     * 游戏产品生命周期stop
     */
    @Override
    public void stop(Activity activity) {
        onStop(activity);
    }

    /**
     * 游戏产品生命周期stop
     */
    @Override
    public void onStop(Activity activity) {
        // Unlike onStart and onPause, onStop does not forward to SdkProvider.
        super.onStop(activity);
        gLogPost(activity, "lifeCycle", "onStop", getJsonParams(null, "{}"));
    }

    /**
     * 游戏产品生命周期restart
     */
    @Override
    public void restart(Activity activity) {
        onRestart(activity);
    }

    /**
     * 游戏产品生命周期restart
     */
    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        gLogPost(activity, "lifeCycle", "onRestart", getJsonParams(null, "{}"));
    }

    /**
     * 游戏产品生命周期destroy
     */
    @Override
    public void destroy(Activity activity) {
        onDestroy(activity);
    }

    /**
     * 游戏产品生命周期onDestroy(activity)
     */
    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        SdkProvider.getInstance().onDestroy(activity);
        // Clearing initFlag means loginUI fails after destroy until initializeUI succeeds again.
        // DataReport's login flag is also reset, matching the state that logoutUI leaves.
        initFlag = false;
        hasLoginView = false;
        DataReport.cancelTellanix(activity);
        DataReport.isLogin = false;

        gLogPost(activity, "lifeCycle", "onDestroy", getJsonParams(null, "{}"));
    }

    /**
     * 游戏产品生命周期newintent
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // Two-argument variant that gets its Activity passed in, unlike onNewIntent(Intent)
        // further down, which relies on mActivity.
        super.onNewIntent(activity, intent);
        gLogPost(activity, "lifeCycle", "onNewIntent", getJsonParams(null, "{}"));
    }

    /**
     * 游戏产品生命周期onSaveInstanceState
     */
    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        super.onSaveInstanceState(activity, outState);
        gLogPost(activity, "lifeCycle", "onSaveInstanceState", getJsonParams(null, "{}"));
    }

    /**
     * 游戏产品生命周期onRestoreInstanceState
     */
    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        super.onRestoreInstanceState(activity, savedInstanceState);
        gLogPost(activity, "lifeCycle", "onRestoreInstanceState", getJsonParams(null, "{}"));
    }

    /**
     * 游戏产品生命周期onBackPressed
     */
     @Override
     public void onBackPressed(Activity activity) {
         // Back press and configuration changes only go to the base class and post no lifeCycle
         // event.
         super.onBackPressed(activity);
     }

     /**
     * 游戏产品生命周期onConfigurationChanged
     */
    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        super.onConfigurationChanged(activity, newConfig);
    }

    /**
     * 执行SDK的初始化
     */
    @Override
    protected void initializeUI(final Activity activity, final String gameId,
                                final IGHomeApi.Callback callback) {
        // 可调试包开启调试日志
        if (null != activity && null != activity.getApplicationInfo() && 0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            // Debug logging follows the FLAG_DEBUGGABLE bit of the application info, so a
            // debuggable build logs at debug level. A null activity or null info turns it off.
            Log.isDebug = true;
        } else {
            Log.isDebug = false;
        }
        if (null != activity) {
            // When storage read, storage write and phone state are all granted already,
            // SdkProvider's application setup runs at once. Otherwise the three are requested with
            // code 100, and onRequestPermissionsResult runs the same setup when that code comes
            // back, whatever the grant results.
            if (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) && PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) && PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
                Log.debug("GHomeApplication","sdk version <=23 SdkProvider.getInstance().onApplicationCreate");
                SdkProvider.getInstance().onApplicationCreate(activity);
            } else {
                String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionMgrHelper.requestPermissions(activity, permissions, 100);
            }
        }

        // The same test marker file as in onCreate; its contents become Config.GPOP_GUID, which is
        // then logged.
        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"GTest.txt";
        if (FileHelper.isFileExist(fileName)) {
            Config.GPOP_GUID = FileHelper.readFile(fileName);
        }
        android.util.Log.e("AppInfo","file_timestamp:" + Config.GPOP_GUID);

        // Saved before any asynchronous request starts, so later calls that lack an Activity use
        // this one.
        mActivity = activity;
        Log.debug(TAG, "GHome.initialize() -> gameId=" + gameId);
        // gameId becomes DataReport's app id. The tellanix call with a null user and a null guest
        // flag reports before any login; loginUI repeats it with the user id and guest flag.
        DataReport.setAppId(gameId);
        DataReport.tellanix(activity, null, null);

        //oaid
        OaidSDKHelper oaidHelper = new OaidSDKHelper(new OaidSDKHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(String ids) {
                android.util.Log.i(TAG, "allIdsResult： " + ids);
            }

            @Override
            public void onOaidCallback(String oaid) {
                android.util.Log.e(TAG, "oaidResult： " + oaid);
                Config.DEVICE_OAID = oaid;
            }
        });
        oaidHelper.getDeviceIds(activity);
        // Set right away from HeadlineSdk. If the helper's callback fires after this line, its
        // value replaces this one.
        Config.DEVICE_OAID = HeadlineSdk.getJrttOaid();

        //If sdk is initialize(). check for display setting floatWindowPermission interface
        if (initFlag) {
            String needFloatWindowPermission = Config.NEEDFLOATWINDOWAPERMISSION;
            // A missing setting counts as "1", so the permission page opens unless the
            // configuration gives exactly "0".
            if (StringUtils.isNull(needFloatWindowPermission)) {
                needFloatWindowPermission = "1";
            }
            if (!"0".equals(needFloatWindowPermission)) {
                PermissionMgrHelper.jumpToFloatWindowPermissionPage(activity);
            }

            Log.debug(TAG, "initializeUI() ->needFloatWindowPermission: " + needFloatWindowPermission);
            doCallback(activity, callback, 0, "", new HashMap<String, String>());
            return;
        }

        try {
            // The SDK version is set before my_initGame, which runs with the flag false.
            GamePlus.my_setSdkVersion(Version.VERSION);
            GamePlus.my_initGame(activity, gameId, false);

            Log.addAdapter(new ConsoleAdapter(0));
            // The configuration arrives asynchronously, and the rest runs in nested callbacks:
            // configuration, then error codes and agreement update, then agreement versions, then,
            // when needed, agreement content and the consent dialog.
            GamePlus.my_getAppConfiguration(this, activity, CHANNEL_MARKET_CODE,
                new ErrorCallback() {

                    @Override
                    public void callback(int code, String msg) {
                        // A nonzero configuration code fails initialization with the message from
                        // Constants.getErrorMsg(code) and leaves initFlag unchanged.
                        if (0 == code) {
                            GamePlus.my_initErrorCodeList(this, activity, gameId, CHANNEL_MARKET_CODE);
                            GamePlus.my_updateAgreement(activity);
                        } else {
                            doCallback(activity, callback, -10869610, Constants.getErrorMsg(code),
                                new HashMap<String, String>());
                            return;
                        }
                        Log.debug(TAG, "GHome.initializeUI() -> msg=" + msg);
                        String needFloatWindowPermission = Config.NEEDFLOATWINDOWAPERMISSION;
                        if (StringUtils.isNull(needFloatWindowPermission)) {
                            needFloatWindowPermission = "1";
                        }
                        if (!"0".equals(needFloatWindowPermission)) {
                            PermissionMgrHelper.jumpToFloatWindowPermissionPage(activity);
                        }

                        // Locally stored agreement texts are loaded into Config before the server
                        // versions are asked for, so Config still holds them when the versions
                        // turn out unchanged.
                        Config.AGREEMENT_CONTENT_FIRST = AgreementUtilNew.getAgreementFirst(activity);
                        Config.AGREEMENT_CONTENT_SECOND = AgreementUtilNew.getAgreementSecond(activity);
                        GamePlus.getAgreementUrl(this, activity, gameId, new HttpCallback() {

                            @Override
                            public void callback(int code, String msg, Map<?, ?> mp) {
                                // A success without a "data" entry is treated as no agreement to
                                // check: the checkbox preference is marked selected, and
                                // initialization succeeds at once.
                                if (code == 0 && mp != null) {
                                    String str = (String) mp.get("data");
                                    if (str == null) {
                                        SharedPreferencesUtil.setSharedPreferences(activity, "agreement_checkbox_selected", true);
                                        initFlag = true;
                                        doCallback(activity, callback, 0, "初始化成功", new HashMap<String, String>());
                                        return;
                                    }
                                    try {
                                        JSONObject object = new JSONObject(str);
                                        // Both version numbers are read as integers. A missing key
                                        // throws JSONException, and the outer catch then fails
                                        // initialization.
                                        final int versionFirst = (int) object.get("serviceAgreementVersion");
                                        final int versionSecond = (int) object.get("privacyPolicyVersion");
                                        Log.debug(TAG, "getAgreementVersions success : " + versionFirst + ", " + versionSecond);
                                        // When AgreementUtilNew reports these versions need an
                                        // update, the new texts are fetched.
                                        // isAgreementUpdateForSelect stays true until the user
                                        // agrees in the dialog.
                                        if (AgreementUtilNew.isAgreementNeedUpdate(activity, versionFirst, versionSecond)) {
                                            isAgreementUpdateForSelect = true;

                                            GamePlus.getAgreementContent(this, activity, gameId, new HttpCallback() {
                                                @Override
                                                public void callback(int code, String msg, Map<?, ?> mp) {
                                                    if (code == 0) {
                                                        String str = null;
                                                        if (mp != null) {
                                                            str = (String) mp.get("data");
                                                        }
                                                        // Code 0 with no "data" entry is not treated as "no
                                                        // agreement" here: initialization fails, because the
                                                        // update needs content.
                                                        if (str == null) {
                                                            initFlag = false;
                                                            Log.error(TAG, "用户服务协议接口协议内容为空, 初始化失败");
                                                            doCallback(activity, callback, -10869610, "用户服务协议接口协议内容为空, 初始化失败", new HashMap<String, String>());
                                                            return;
                                                        }
                                                        try {
                                                            JSONObject object = new JSONObject(str);

                                                            final String agreementFirst = (String) object.get("servicerAgreement");
                                                            final String agreementSecond = (String) object.get("privacyPolicy");
                                                            Log.info(TAG, "getAgreementContents success : " + agreementFirst + ", " + agreementSecond);

                                                            // 根据配置决定是否展示协议弹框
                                                            if (!Config.SHOW_AGREEMENT_DIALOG) {
                                                                // With the dialog turned off, the new texts and
                                                                // versions are stored without asking the user. The
                                                                // checkbox preference is set to false, whereas the
                                                                // other success paths set it to true.
                                                                Config.AGREEMENT_CONTENT_FIRST = agreementFirst;
                                                                Config.AGREEMENT_CONTENT_SECOND = agreementSecond;
                                                                AgreementUtilNew.updateAgreement(activity, versionFirst, versionSecond, agreementFirst, agreementSecond);
                                                                SharedPreferencesUtil.setSharedPreferences(activity, "agreement_checkbox_selected", false);
                                                                initFlag = true;
                                                                doCallback(activity, callback, 0, "初始化成功", new HashMap<String, String>());
                                                                return;
                                                            }

                                                            // The dialog uses the style found under the name
                                                            // gl_app_theme_light and shows the second text as
                                                            // the privacy policy. Its listener decides the
                                                            // result of initialization.
                                                            AgreementOperationDialog dialog = new AgreementOperationDialog(activity, ResourceFinder.getStyleId(activity, "gl_app_theme_light"));
                                                            dialog.setContentUrl(agreementSecond, "隐私政策");
                                                            dialog.setOperationListener(new AgreementOperationDialog.AgreementOperationListener() {
                                                                @Override
                                                                public void onOperateCallback(boolean isAgree) {
                                                                    // Agreeing stores the new versions and texts, clears
                                                                    // isAgreementUpdateForSelect and reports success.
                                                                    // Declining fails initialization and leaves the
                                                                    // update flag true.
                                                                    if (isAgree) {
                                                                        isAgreementUpdateForSelect = false;
                                                                        Config.AGREEMENT_CONTENT_FIRST = agreementFirst;
                                                                        Config.AGREEMENT_CONTENT_SECOND = agreementSecond;
                                                                        AgreementUtilNew.updateAgreement(activity, versionFirst, versionSecond, agreementFirst, agreementSecond);

                                                                        Log.error(TAG, "初始化成功, 用户同意用户协议");
                                                                        initFlag = true;
                                                                        doCallback(activity, callback, 0, "初始化成功", new HashMap<String, String>());
                                                                    } else {
                                                                        Log.error(TAG, "获取用户协议数据接口解析异常, 初始化失败");
                                                                        initFlag = false;
                                                                        doCallback(activity, callback, -10869610, "获取用户协议数据接口解析异常, 初始化失败", new HashMap<String, String>());
                                                                    }
                                                                }
                                                            });
                                                            dialog.show();

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            initFlag = false;
                                                            Log.error(TAG, "用户服务协议内容接口解析失败, 初始化失败");
                                                            doCallback(activity, callback, -10869610, "用户服务协议内容接口解析失败, 初始化失败", new HashMap<String, String>());
                                                        }
                                                    } else {
                                                        initFlag = false;
                                                        doCallback(activity, callback, -10869610, "初始化失败", new HashMap<String, String>());
                                                    }
                                                }
                                            });
                                        } else {
                                            // The versions match what AgreementUtilNew already
                                            // holds, so the checkbox preference is marked selected
                                            // and initialization succeeds without showing
                                            // anything.
                                            SharedPreferencesUtil.setSharedPreferences(activity, "agreement_checkbox_selected", true);
                                            initFlag = true;
                                            doCallback(activity, callback, 0, "初始化成功", new HashMap<String, String>());
                                            return;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        initFlag = false;
                                        Log.error(TAG, "用户服务协议版本接口解析失败, 初始化失败");
                                        doCallback(activity, callback, -10869610, "用户服务协议版本接口解析失败, 初始化失败", new HashMap<String, String>());
                                    }
                                } else {
                                    // Reached when the version request returns a nonzero code or
                                    // no result map.
                                    initFlag = false;
                                    Log.error(TAG, "用户服务协议接口返回失败, 初始化失败");
                                    doCallback(activity, callback, -10869610, "用户服务协议接口返回失败, 初始化失败", new HashMap<String, String>());
                                }
                            }
                        });
                    }

                });
        } catch (Exception e) {
            // 初始化出现意外
            e.printStackTrace();
            // Only exceptions thrown while these calls are starting land here. Exceptions raised
            // later inside the asynchronous callbacks are outside this try block.
            doCallback(activity, callback, -10869610, "初始化失败", new HashMap<String, String>());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Uses mActivity, so this variant reaches SdkProvider and the log only after initializeUI
        // has saved an Activity.
        SdkProvider.getInstance().onNewIntent(mActivity,intent);
        gLogPost(mActivity, "lifeCycle", "onNewIntent", getJsonParams(null, "{}"));
    }

    @Override
    protected void loginUI(final Activity activity, final IGHomeApi.Callback callback) {
        Log.debug(TAG, "GHome.login()");

        // Login is refused until initialization has succeeded. The error code is ErrorCodeUtil's
        // string constant parsed into an int.
        if (!initFlag) {
            doCallback(activity, callback, Integer.parseInt(ErrorCodeUtil.ERROR_INIT_NOT_FINISHED), "没有初始化", new HashMap<String, String>());
            return;
        }

        // 拉起登录界面之前调用激活接口
        ServerApi.activate(activity, activity, null);

        // The activation call above runs before this check, so it also runs when a login view is
        // already open.
        if (hasLoginView) {
            Log.debug(TAG, "login view existed");
            doCallback(activity, callback, Integer.parseInt(ErrorCodeUtil.ERROR_LOGIN_PROCESSING), "正在登录，请稍后！", new HashMap<String, String>());
            return;
        }
        // Marked before the view opens, so a quick second call is rejected. Saving the account and
        // anonymous login are both passed as false.
        hasLoginView = true;
        boolean saveAccount = false;
        boolean anonymousLogin = false;
        GamePlus.my_loginView(activity, new LoginCallback() {
            @Override
            public void callback(int code, String msg, Map<String, String> data) {
                Log.debug(TAG, "my_loginView return code = " + code + ",data = " + data.toString());

                // Only codes 0 and -100 clear the flag and reach the caller. Any other code is
                // neither forwarded nor clears hasLoginView.
                if (code == 0 || code == -100) {
                    hasLoginView = false;
                    doCallback(activity, callback, code, msg, data);
                }

                if (code == 0) {
                    SharedPreferencesUtil.setSharedPreferences(activity, "agreement_checkbox_selected", true);
                    DataReport.isLogin = true;
                    String isGuest = data.get("isGuest");
                    // Guest flag: "0" when isGuest is missing or empty, "1" when it equals "true",
                    // "2" for any other text. For example, isGuest "false" gives "2".
                    String isGuestFlag = "0";
                    if (!TextUtils.isEmpty(isGuest)) {
                        isGuestFlag = "1";
                        if (!isGuest.equals("true")) {
                            isGuestFlag = "2";
                        }
                    }

                    DataReport.tellanix(activity, data.get("userid"), isGuestFlag);

                    // 上报手机md5字段
                    // phone_md5为空时，上报userid
                    if (data.get("phone_md5") == null || data.get("phone_md5").equals("")) {
                        // When phone_md5 is missing or empty, the user id is reported in all three
                        // fields instead of the three hash fields.
                        GLog.reportAppInfo(data.get("userid"), data.get("userid"), data.get("userid"));
                    } else {
                        GLog.reportAppInfo(data.get("phone_md5"), data.get("mid_md5"), data.get("sndaid_md5"));
                    }

                    SdkProvider.getInstance().setUserID(activity, data.get("userid"));

                    DataReport.scheduleTellanix(activity);

                    String isNewAccount = data.get("isNewAccount");
                    // Every successful login is also passed to SdkProvider as a finished
                    // registration, with method "mobile" and result code "0".
                    Map<String, String> extra = new HashMap<>();
                    extra.put("method", "mobile");
                    extra.put("result_code", "0");
                    SdkProvider.getInstance().notifyAfterRegisterFinished(activity, extra);
                }
            }
        }, saveAccount, anonymousLogin);
    }

    @Override
    protected void logoutUI(final Activity activity,final IGHomeApi.Callback callback) {
        Log.debug(TAG, "GHome.logout()");
        // Whatever code the logout view returns, the login state and the SdkProvider user id are
        // cleared before the result is passed on.
        GamePlus.my_logoutView(this, activity, new ResultCallback() {
            @Override
            public void callback(int code, String msg, Map<String, String> data) {
                DataReport.isLogin = false;
                DataReport.logOut(activity);
                SdkProvider.getInstance().setUserID(activity, null);

                doCallback(activity, callback, code, msg, data);
            }
        });
    }

    @Override
    protected void payUI(final Activity activity, String groupId, final String orderId, final String areaId,final String productId, String extend, final IGHomeApi.Callback callback) {
        Log.debug(TAG, "GHome.pay() ->groupId = " + groupId + "orderId=" + orderId + " areaId=" + areaId + " productId=" + productId + " extend=" + extend);
        // When extend holds a non-empty GHOME_CODE_KEY, that value becomes the code and
        // GHOME_EXTEND replaces extend. Otherwise the code stays empty and extend passes through
        // unchanged. For example, {"GHOME_CODE_KEY":"k","GHOME_EXTEND":"e"} gives code "k" and
        // extend "e".
        String code = "";
        String extendValue = extend;
        if (StringUtils.isNotEmpty(extend)) {
            code = JsonUtils.getValue(extend, "GHOME_CODE_KEY");
            if (StringUtils.isNotEmpty(code)) {
                extendValue = JsonUtils.getValue(extend, "GHOME_EXTEND");
            }
        }

        GamePlus.my_payInGameProduct(this, activity, groupId, orderId, areaId, productId, code, extendValue, new PayCallback() {
            @Override
            public void callback(int code, String msg, Map<String, String> data) {
                // SdkProvider hears about every pay result, including failures. The int code
                // becomes result_code as text (for example -1 becomes "-1"), with goods count "1"
                // and channel "GHome".
                String sorderId = data.get("S_orderid");
                notifySdKPayFinished(activity, sorderId, "" + code, "", "", productId, "1", "GHome", "", "");
                doCallback(activity, callback, code, msg, data);
            }
        });
    }

    /**
     * Packs the nine fields into one map for SdkProvider. Callers pass empty strings for the
     * fields they do not have.
     */
    private void notifySdKPayFinished(Activity activity,String order_id, String result_code, String goods_type, String goods_name,
            String goods_id, String goods_num, String pay_channel, String currency_type, String currency_amount) {
        Map<String, String> extra = new HashMap<>();
        extra.put("order_id", order_id);
        extra.put("result_code", result_code);
        extra.put("goods_type", goods_type);
        extra.put("goods_name", goods_name);
        extra.put("goods_id", goods_id);
        extra.put("goods_num", goods_num);
        extra.put("pay_channel", pay_channel);
        extra.put("currency_type", currency_type);
        extra.put("currency_amount", currency_amount);
        SdkProvider.getInstance().notifyAfterPayFinished(activity, extra);
    }

    /**
     * 根据doExtend命令通知渠道sdk提交数据
     */
    private void notifySdkSubmitData(Activity activity,int doExtendRequestCommand, Map<String, String> doExtendParams) {
        String data = "";
        // Command 1003 needs params with a "data" JSON string holding submitType. "createRole",
        // "enterServer" and "levelUp" go to their matching SdkProvider calls, any other or empty
        // type does nothing, and invalid JSON is only printed. Command 1008 passes params straight
        // to the enter-server call.
        if (1003 == doExtendRequestCommand) {
            if (null == doExtendParams) {
                return;
            }
            if ((data = doExtendParams.get("data")) != null) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String submitType = jsonObject.optString("submitType", "");

                    if (!"".equals(submitType)) {
                        if ("createRole".equals(submitType)) {
                            SdkProvider.getInstance().submitDataForCreateRole(activity, doExtendParams);
                        } else if ("enterServer".equals(submitType)) {
                            SdkProvider.getInstance().submitDataForEnterServer(activity, doExtendParams);
                        } else if ("levelUp".equals(submitType)) {
                            SdkProvider.getInstance().submitDataForUpdateRoleLevel(activity, doExtendParams);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else if (1008 == doExtendRequestCommand) {
            SdkProvider.getInstance().submitDataForEnterServer(activity, doExtendParams);
        }
    }

    @Override
    public void doExtendUI(final Activity activity, final int command, final Map<String, String> params,final IGHomeApi.Callback callback) {
        Log.debug(TAG, "GHome.doExtend() ->command=" + command + " params=" + params);
        // The base class runs first, then the channel SDK notice, then the reply for this command.
        super.doExtendUI(activity, command, params, callback);

        Map<String, String> retMap = new HashMap<>();
        retMap.put("doExtendRequestCommand", String.valueOf(command));
        // 统一通知第三方的渠道sdk提交数据
        notifySdkSubmitData(activity, command, params);

        // Command 1009 opens the upgrade view and passes on its result. 1003 gets no callback from
        // this method. Every other command, including 1008, is answered with the not-supported
        // message and the command echoed in retMap.
        if (1009 == command) {
            GamePlus.my_upgradeView(this, activity, new LoginCallback() {
                @Override
                public void callback(int code, String msg, Map<String, String> data) {
                    doCallback(activity, callback, code, msg, data);

                }
            });
        } else if (1003 != command) {
            doCallback(activity, callback, -10869613, ErrorCodeUtil.getMessageByErrorCode(ErrorCodeUtil.ERROR_OPERATION_NOT_SUPPORTED, "暂不支持"), retMap);
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        gLogPost(activity, "lifeCycle", "onRequestPermissionsResult", getJsonParams(null, "{}"));
        switch (requestCode) {
            // Code 100 matches the request made in initializeUI. The setup runs here without
            // looking at grantResults.
            case 100:
                Log.debug(TAG,"sdk version > 23 SdkProvider.getInstance().onApplicationCreate");
                SdkProvider.getInstance().onApplicationCreate(activity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        gLogPost(activity, "lifeCycle", "onActivityResult", getJsonParams(null, "{}"));
    }

    /**
     * Left empty; attaching to the window triggers nothing.
     */
    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // Returns false for every key, since no key handling is done here; onKeyUp below does the
        // same.
        return false;
    }

    @Override
    public boolean onKeyUp(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public String getApplicationChannel() {
        // Each channel getter posts a "GHomeApiCall" event before returning the base class value.
        // The Context overloads still log against mActivity, not the context they were given.
        gLogPost(mActivity, "GHomeApiCall", "getApplicationChannel");
        return super.getApplicationChannel();
    }

    @Override
    public String getApplicationChannel(Context context) {
        gLogPost(mActivity, "GHomeApiCall", "getApplicationChannel");
        return super.getApplicationChannel(context);
    }

    @Override
    public String getApplicationSuperChannel() {
        gLogPost(mActivity, "GHomeApiCall", "getApplicationSuperChannel");
        return super.getApplicationSuperChannel();
    }

    @Override
    public String getApplicationSuperChannel(Context context) {
        gLogPost(mActivity, "GHomeApiCall", "getApplicationSuperChannel");
        return super.getApplicationSuperChannel(context);
    }

    @Override
    public String getChannelCode() {
        // Returns the fixed market code instead of asking the base class.
        return CHANNEL_MARKET_CODE;
    }
}
