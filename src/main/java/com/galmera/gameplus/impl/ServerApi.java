/*
 * Builds the request parameters for the game backend's device, login, account, payment, role and
 * agreement endpoints, and hands each request to a GHomeHttp call with a URL taken from
 * RequestConstant. Every method is static and stateless apart from Config. Most methods first
 * reject a null context or callback with IllegalArgumentException, then fill a HashMap of strings.
 * That map mixes caller input with device identifiers from IMEIUtil and the server-issued device
 * id in Config.MEM_DEVICE_ID_SERVER. Within this class only getAppConfiguration writes that field,
 * so activate, the login methods and the guest methods send whatever it holds when they run. A few
 * methods wrap the caller's callback to reshape the reply, and activate retries once on failure.
 */
package com.galmera.gameplus.impl;

import android.app.Activity;
import android.content.Context;

import com.galmera.gameplus.callback.Callback;
import com.galmera.gameplus.callback.GetDataCallback;
import com.galmera.gameplus.callback.HttpCallback;
import com.galmera.gameplus.callback.HttpDefaultCallback;
import com.galmera.gameplus.callback.ResultCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.impl.object.AppConfigurationResponse;
import com.galmera.gameplus.impl.object.CheckPayResultResponse;
import com.galmera.gameplus.impl.object.CheckTokenResponse;
import com.galmera.gameplus.impl.object.GeneralModel;
import com.galmera.gameplus.impl.object.GetErrorCodeResponse;
import com.galmera.gameplus.impl.object.GetTicketResponse;
import com.galmera.gameplus.impl.object.LimitDataResponse;
import com.galmera.gameplus.impl.object.LoginInfoModel;
import com.galmera.gameplus.impl.object.ModifyExtendAccResponse;
import com.galmera.gameplus.impl.object.QueryPurchaseInfoResponse;
import com.galmera.gameplus.impl.object.ReportRoleResponse;
import com.galmera.gameplus.impl.object.SmallAccountModel;
import com.galmera.gameplus.sdk.HeadlineSdk;
import com.galmera.gameplus.utils.FileUtil;
import com.galmera.gameplus.utils.IMEIUtil;
import com.galmera.gameplus.utils.LogIDUtil;
import com.galmera.gameplus.utils.ManifestUtil;
import com.galmera.gameplus.utils.PhoneInfoUtil;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.galmera.gameplus.utils.StringUtils;
import com.galmera.gameplus.utils.log.Log;
import com.tellanix.glog.GLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @brief 游戏后台接口
 */

public class ServerApi {
    /**
     * Log tag shared by every debug line in this class, including the one pwdLogin writes through
     * the platform logger.
     */
    private static final String TAG = "ServerApi";


    /**
     * @param obj
     * @param context
     * @brief 激活设备
     */
    public static void activate(final Object obj, Context context, final Callback resultCallback) {
        // Only context is required here; resultCallback may be null, and both reply paths check it
        // before use.
        if (context == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        context.getApplicationContext();
        final Context _context = context;
        // Concatenating with an empty string turns a null id into the text "null", so the deviceid
        // parameter always holds a string.
        final String deviceid = "" + IMEIUtil.getDeviceIdAndroidId(_context);
        final String androidId = IMEIUtil.getAndroidId(_context);
        // deviceInfo is assembled only for the debug log at 81; it is never put into the request
        // map.
        String deviceInfo = "deviceidAndroidid=" + deviceid;
        deviceInfo += "&androidId=" + androidId;
        final String deviceData = PhoneInfoUtil.getInfoJson(_context);
        // If PhoneInfoUtil returns text that is not JSON, the exception is swallowed. The log then
        // shows only the two ids, and the request still goes out with the raw text under "data".
        try {
            JSONObject jsonObject = new JSONObject(deviceData);
            String model = jsonObject.optString("model", "");
            deviceInfo += "&model=" + model;
            String systemVersion = jsonObject.optString("systemVersion", "");
            deviceInfo += "&systemVersion=" + systemVersion;
            String deviceId = jsonObject.optString("deviceId", "");
            deviceInfo += "&deviceId=" + deviceId;
            String mac = jsonObject.optString("mac", "");
            deviceInfo += "&mac=" + mac;
        } catch (Exception e) {

        }
        Log.debug(TAG, deviceInfo);
        Log.debug(TAG, "activate device, upload deviceinfo");
        // The same map instance is captured by the anonymous callback, so the retry at 100 sends
        // exactly the parameters of the first attempt.
        final Map<String, String> params = new HashMap<String, String>();
        // The whole device JSON is sent as one string value, not split into separate fields.
        params.put("data", deviceData);
        params.put("type", "android");
        params.put("androidId", androidId);
        params.put("deviceid", deviceid);
        // Reads the shared server device id at call time; if getAppConfiguration has not loaded it
        // yet, whatever Config currently holds is sent.
        params.put("device_id_server", Config.MEM_DEVICE_ID_SERVER);
        params.put("oaid", HeadlineSdk.getJrttOaid());
        // Here params occupy the sixth argument and the fifth is null; the retry at 100 swaps
        // those two positions.
        GHomeHttp.post(obj, _context, true, RequestConstant.getActiveUrl(), null, params, new HttpCallback() {

            @Override
            public void callback(int status, String msg, Map<?, ?> data) {
                // A status of 0 is treated as success; any other value triggers exactly one more
                // attempt.
                if (status == 0) {    //激活成功
                    if (resultCallback != null) {
                        resultCallback.callback(data);
                    }
                } else {
                    // Nothing retries after the second call, so a device makes at most two
                    // activation requests per call of activate.
                    Log.debug(TAG, "activate device, upload deviceinfo again");
                    GHomeHttp.post(obj, _context, true, RequestConstant.getActiveUrl(), params, null,
                            new HttpCallback() {

                                @Override
                                public void callback(int status, String msg, Map<?, ?> data) {
                                    // Both branches hand the same data to resultCallback, because
                                    // Callback carries no status. After the retry a caller can
                                    // only tell success from failure by inspecting the returned
                                    // map.
                                    if (status == 0) {    //激活成功
                                        if (resultCallback != null) {
                                            resultCallback.callback(data);
                                        }
                                    } else {
                                        if (resultCallback != null) {
                                            resultCallback.callback(data);
                                        }
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * @param obj
     * @param activation
     * @param context
     * @param callBack
     * @brief 验证激活码
     */
    public static void activateCode(final Object obj, Context context, String activation, HttpCallback callBack) {
        // activation itself is not checked and goes into the map as given, null included.
        if (context == null || callBack == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("activation", activation);
        GHomeHttp.postSecurity(obj, context, RequestConstant.getActivateCheckUrl(), params,
                callBack);
    }

    /**
     * @param obj
     * @param gameId
     * @param channelCode
     * @param context
     * @param callBack
     * @brief 查询渠道信息
     */
    public static void queryChannelInfo(final Object obj, Context context, String gameId,
                                        String channelCode, final HttpCallback callBack) {
        if (context == null || callBack == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        // Both values are sent as given; the map's keys are the lower-case names gameid and
        // channelcode.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("gameid", gameId);
        params.put("channelcode", channelCode);
        GHomeHttp.post(obj, context, true, RequestConstant.getQueryChannelInfoUrl(), null, params, callBack);
    }

    /**
     * @param obj
     * @param key
     * @param context
     * @param callback
     * @brief 自动登录
     */
    public static void autoLogin(final Object obj, final Context context, String key,
                                 final HttpDefaultCallback<LoginInfoModel> callback) {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        // The autokey from an earlier login is posted together with this device's id and the
        // shared server device id, so the server can match the key to the device.
        Map<String, String> params = new HashMap<>();
        params.put("autokey", key);
        params.put("deviceid", IMEIUtil.getDeviceIdAndroidId(context));
        params.put("device_id_server", Config.MEM_DEVICE_ID_SERVER);
        GHomeHttp.postSecurity(obj, context, RequestConstant.getAutoLoginUrl(), params,
                callback);
    }


    /**
     * @param obj
     * @param flag
     * @param guid
     * @param cd
     * @param phone
     * @param type
     * @param voice
     * @param context
     * @param callBack
     * @brief 图片验证码获取短信验证码
     */
    public static void checkCodeSendSms(final Object obj, Context context, boolean flag, String guid,
                                        String cd, String phone, String type, boolean voice,
                                        HttpDefaultCallback<GeneralModel> callBack) {
        if (context == null || callBack == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        // guid identifies the image-captcha challenge, and the meaning of cd depends on flag, as
        // chosen at 204.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("checkCodeGuid", guid);
        params.put("phone", phone);
        params.put("type", type);
        // sms_new=1 is sent on every SMS request in this class: here, in sendSms, smsLogin and
        // smsAuth.
        params.put("sms_new", "1"); //新接口
        // The boolean becomes "1" or "0"; for example, voice=true sends voiceMsg=1.
        params.put("voiceMsg", voice ? "1" : "0");
        // With flag true, cd goes out as outInfo together with supportPic=2. With flag false it
        // goes out as checkCode and supportPic is omitted. For example, flag=false and cd="ab12"
        // send checkCode=ab12.
        if (flag) {
            params.put("outInfo", cd);
            params.put("supportPic", "2");
        } else {
            params.put("checkCode", cd);
        }
        GHomeHttp.postSecurity(obj, context, RequestConstant.getCheckCodeSendSmsUrl(), params, callBack);
    }

    /**
     * @param obj
     * @param flag
     * @param guid
     * @param cd
     * @param context
     * @param callBack
     * @brief 图片验证码组合登录
     */
    public static void checkCodeLogin(final Object obj, Context context, boolean flag, String guid,
                                      String cd, HttpDefaultCallback<LoginInfoModel> callBack) {
        if (context == null || callBack == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        // Unlike activate, the device id is used as returned, so a null id becomes a null map
        // value rather than the text "null".
        String deviceid = IMEIUtil.getDeviceIdAndroidId(context);
        final Map<String, String> params = new HashMap<String, String>();
        params.put("checkCodeGuid", guid);
        params.put("deviceid", deviceid);
        // The pairing is the reverse of checkCodeSendSms. Here flag true sends outInfo alone, and
        // flag false sends cd as password together with supportPic=2.
        if (flag) {
            params.put("outInfo", cd);
        } else {
            params.put("password", cd);
            params.put("supportPic", "2");
        }
        // The login variant adds the shared server device id; checkCodeAuth builds the same map
        // without it.
        params.put("device_id_server", Config.MEM_DEVICE_ID_SERVER);
        GHomeHttp.postSecurity(obj, context, RequestConstant.getCheckCodeLoginUrl(), params, callBack);
    }

    /**
     * @param obj
     * @param flag
     * @param guid
     * @param cd
     * @param context
     * @param callBack
     * @brief 图片验证码组合认证
     */
    public static void checkCodeAuth(final Object obj, Context context, boolean flag, String guid,
                                     String cd, HttpDefaultCallback<LoginInfoModel> callBack) {
        if (context == null || callBack == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        String deviceid = IMEIUtil.getDeviceIdAndroidId(context);
        final Map<String, String> params = new HashMap<String, String>();
        params.put("checkCodeGuid", guid);
        params.put("deviceid", deviceid);
        // Same flag rule as checkCodeLogin: true sends outInfo, false sends password plus
        // supportPic=2.
        if (flag) {
            params.put("outInfo", cd);
        } else {
            params.put("password", cd);
            params.put("supportPic", "2");
        }
        GHomeHttp.postSecurity(obj, context, RequestConstant.getCheckCodeAuthUrl(), params, callBack);
    }

    /**
     * @param obj
     * @param orderId
     * @param callBack
     * @brief 查询交易结果
     */
    public static void checkPayResult(Object obj, Context context, String orderId, HttpDefaultCallback<CheckPayResultResponse> callBack) {
        // No argument check here; a null orderId is sent as a null value, and the request is a GET
        // with a trailing null argument.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("orderid", orderId);
        GHomeHttp.get(obj, context, RequestConstant.getPayResultUrlForOrderId(), params, callBack, null);
    }

    /**
     * @param obj
     * @param orderId
     * @param callBack
     * @brief 查询交易信息
     */
    public static void queryPurchaseInfo(Object obj, Context context, String orderId, HttpDefaultCallback<QueryPurchaseInfoResponse> callBack) {
        // Same shape as checkPayResult; only the RequestConstant URL and the response type differ.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("orderid", orderId);
        GHomeHttp.get(obj, context, RequestConstant.getPurchaseInfo(), params, callBack, null);
    }


    /**
     * @param obj
     * @param context
     * @param callBack
     * @brief 校验Token
     */
    public static void checkToken(final Object obj, final Context context, final HttpDefaultCallback<CheckTokenResponse> callBack) {
        if (context == null || callBack == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        // No parameters of its own are posted; the request carries only what GHomeHttp adds
        // itself.
        GHomeHttp.post(obj, context, RequestConstant.getCheckTokenUrl(), null, null, callBack);

    }

    /**
     * @param obj
     * @param context
     * @param name
     * @param id
     * @param callBack
     * @brief 实名信息认证
     */
    public static void fillRealInfo(final Object obj, final Context context, String name,
                                    String id, HttpDefaultCallback<LoginInfoModel> callBack) {
        if (context == null || callBack == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        // The id value is sent under the key idcard and the name under name.
        Map<String, String> params = new HashMap<String, String>();
        params.put("idcard", id);
        params.put("name", name);
        GHomeHttp.postSecurity(obj, context, RequestConstant.getFillRealInfoUrl(), params,
                callBack);
    }

    /**
     * @param obj
     * @param context
     * @param callback
     * @brief 获取区域配置
     */
    public static void getAreaConfiguration(final Object obj, Context context, HttpCallback callback) {
        // No argument checks; context and callback go straight to GHomeHttp.
        GHomeHttp.post(obj, context, RequestConstant.getAreaConfigurationUrl(), null, null, callback);
    }

    /**
     * @param obj
     * @param context
     * @param callBack
     * @brief 获取应用初始化配置信息
     */
    public static void getAppConfiguration(final Object obj, Context context, String channelCode, HttpDefaultCallback<AppConfigurationResponse> callBack) {
        // The channel code is only logged here and is not added to the request parameters.
        Log.debug(TAG, "getAppConfiguration channelCode = " + channelCode);
        if (context == null || callBack == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        // The device id is read before the server device id so that both go in the same request.
        String deviceId = IMEIUtil.getDeviceIdAndroidId(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceid", deviceId);
        // 读取本地保存的服务端设备ID
        if (FileUtil.isFileExist(context.getFilesDir().getAbsolutePath() + File.separator + Config.DEVICE_ID_SERVER_FILE_NAME)) {
            try {
                // The whole file content becomes the shared Config value, is passed to GLog, and
                // is added to this request. Later login, guest and activation calls send this same
                // value.
                Config.MEM_DEVICE_ID_SERVER = FileUtil.readFileAsString(context.getFilesDir().getAbsolutePath() + File.separator + Config.DEVICE_ID_SERVER_FILE_NAME, "UTF-8");
                GLog.setDeviceIdServer(Config.MEM_DEVICE_ID_SERVER);
                params.put("device_id_server", Config.MEM_DEVICE_ID_SERVER);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Without the file, an empty device_id_server is sent and Config.MEM_DEVICE_ID_SERVER
            // keeps its previous value.
            params.put("device_id_server", "");
        }

        params.put("android_id", IMEIUtil.getAndroidId(context));
        params.put("android_oaid", IMEIUtil.getOaid());
        params.put("device_imei", IMEIUtil.getImei());
        // The root check result is turned into text by string concatenation before it is sent.
        params.put("isRoot", PhoneInfoUtil.checkSuFile() + "");
        params.put("mac", IMEIUtil.getMac(context));
        // Sent through the postSecurity overload that takes a boolean, as reportRole does; the
        // other calls here use the overload without it.
        GHomeHttp.postSecurity(obj, context, true, RequestConstant.getAppInitConfigurationUrl(), params, callBack);
    }

    /**
     * @param obj
     * @param context
     * @param callBack
     * @brief 获取错误码列表
     */
    public static void getErrorCodeList(Object obj, final Context context, String _platform, HttpDefaultCallback<GetErrorCodeResponse> callBack) {
        // _platform is logged before the null checks, so the log line appears even when the call
        // then throws.
        Log.debug(TAG, "getErrorCodeUrl _platform = " + _platform);
        if (context == null || callBack == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        Map<String, String> params = new HashMap<String, String>();
        // These X-prefixed names travel as ordinary GET parameters in this map, not as separate
        // headers set here.
        params.put("X-APP-ID", Config.APP_ID);
        params.put("X-APP-VERSION", Config.APP_VERSION);
        params.put("X-CHANNEL", ManifestUtil.getApplicationSuperChannel());
        params.put("X-APPLICATION-CHANNEL", ManifestUtil.getApplicationChannel());
        params.put("X-PLATFORM", _platform);
        // Fixed capability flags: support_html=1 and support_type set to the list "1,2,3".
        params.put("support_html", "1");
        params.put("support_type", "1,2,3");
        GHomeHttp.get(obj, context, RequestConstant.getErrorCodeUrl(), params,
                callBack);
    }

    /**
     * @param obj
     * @param context
     * @param callback
     * @brief 获取Ticket
     */
    public static void getTicket(final Object obj, Context context, String appId, String areaId,
                                 final ResultCallback callback) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        // appId and areaId are sent as given; callback may be null, and the wrapper checks it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", appId);
        params.put("areaid", areaId);
        // The current time in milliseconds makes each ticket request carry a different seq, for
        // example "1700000000000".
        params.put("seq", System.currentTimeMillis() + "");
        GHomeHttp.postSecurity(
                obj,
                context,
                RequestConstant.getTicketUrl(),
                params,
                new HttpDefaultCallback<GetTicketResponse>() {

                    // The typed GetTicketResponse is flattened into a map before it reaches the
                    // caller.
                    @Override
                    public void callback(int status, String msg, GetTicketResponse data) {
                        Map<String, String> result = new HashMap<String, String>();
                        // The ticket key is added only when status is 0 and a response object
                        // exists. Otherwise the caller receives an empty map with the original
                        // status and message.
                        if (status == 0 && data != null) {
                            result.put("ticket", data.getTicket());
                        }

                        if (callback != null) {
                            callback.callback(status, msg, result);
                        }
                    }
                });
    }

    /**
     * Posts with no parameters and hands the caller the reply's "data" entry as text. A null reply
     * map yields an empty string, while the code and message are passed through unchanged.
     */
    public static void getProductConfiguration(final Object obj, final Context context, final GetDataCallback dataCallback) {
        GHomeHttp.post(obj, context, RequestConstant.getProductConfigurationUrl(), null, null, new HttpCallback() {
            @Override
            public void callback(int code, String msg, Map<?, ?> data) {
                // If dataCallback is null, the reply is dropped and nothing is read from it.
                if (dataCallback != null) {
                    String result = "";
                    if (data != null) {
                        result = data.get("data").toString();
                    }
                    dataCallback.callback(code, msg, result);
                }
            }
        });
    }

    /**
     * @param obj
     * @param context
     * @param callback
     * @brief 游客登陆
     */
    public static void guestLogin(final Object obj, Context context,
                                  HttpDefaultCallback<LoginInfoModel> callback) {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        Map<String, String> params = new HashMap<String, String>();
        // The LogIDUtil id is computed on every call, both for the debug line and as a fallback
        // device id.
        String logid = LogIDUtil.id(context);
        Log.debug(TAG, "guestLogin logid = " + logid);
        String _deviceid = IMEIUtil.getDeviceIdAndroidId(context);
        // When StringUtils.isNull reports the device id as missing, the log id is sent instead, so
        // deviceid is filled with one of the two.
        String deviceid = StringUtils.isNull(_deviceid) ? logid : _deviceid;
        params.put("deviceid", deviceid);
        // supportAutoLogin=1 is sent with every guest login.
        params.put("supportAutoLogin", "1");
        params.put("device_id_server", Config.MEM_DEVICE_ID_SERVER);
        GHomeHttp.postSecurity(obj, context, RequestConstant.getGuestLoginUrl(), params,
                callback);
    }

    /**
     * @param obj
     * @param context
     * @param callback
     * @brief 游客升级
     */
    public static void guestUpgrade(final Object obj, Context context, String ticket,
                                    String guestId, String guestName, HttpDefaultCallback<LoginInfoModel> callback) {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("guestId", guestId);
        // guestType is fixed to "1", and the upgrade ticket is sent as upgrade_ticket.
        params.put("guestType", "1");
        params.put("upgrade_ticket", ticket);
        // subDesc is added only for a non-null, non-empty guest name; an empty name leaves the key
        // out.
        if (guestName != null && guestName.length() > 0) {
            params.put("subDesc", guestName);
        }

        String logid = LogIDUtil.id(context);
        Log.debug(TAG, "guestUpgrade logid = " + logid);
        String _deviceid = IMEIUtil.getDeviceIdAndroidId(context);
        // Same fallback as guestLogin: the log id is used when the device id is missing.
        String deviceid = StringUtils.isNull(_deviceid) ? logid : _deviceid;
        params.put("deviceid", deviceid);
        params.put("device_id_server", Config.MEM_DEVICE_ID_SERVER);
        GHomeHttp.postSecurity(obj, context, RequestConstant.getGuestUpgradeUrl(), params,
                callback);
    }

    /**
     * @param obj
     * @param context
     * @param callback
     * @brief 登出
     */
    public static void logout(final Object obj, Context context, String entry, String autoKey,
                              String appInfoUserId, String currentUserId, final ResultCallback callback) {
        Log.debug(TAG, "logout");
        if (context == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        // An empty stored user id is replaced by the current one; for example, "" with
        // currentUserId "123" posts user_id=123.
        if (appInfoUserId.equals("")) {
            appInfoUserId = currentUserId;
        }
        Map<String, String> params = new HashMap<String, String>();
        // The entry argument is sent under the key area.
        params.put("area", entry);
        params.put("autokey", autoKey);
        params.put("user_id", appInfoUserId);
        // The wrapper ignores the reply text and always passes the caller an empty map together
        // with the server status and message.
        GHomeHttp.postSecurity(obj, context, RequestConstant.getLogoutUrl(), params, new GetDataCallback() {
                    @Override
                    public void callback(int status, String msg, String data) {
                        Map<String, String> result = new HashMap<String, String>();
                        if (callback != null) {
                            callback.callback(status, msg, result);
                        }
                    }
                }
        );
    }


    /**
     * @param obj
     * @param mobile
     * @param pwd
     * @param context
     * @param callBack
     * @brief 密码认证
     */
    public static void pwdAuth(final Object obj, Context context, String mobile, String pwd,
                               HttpDefaultCallback<LoginInfoModel> callBack) {

        // Only the phone number is logged, not the password.
        Log.debug(TAG, "pwdAuth phone = " + mobile);
        if (context == null || callBack == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        // Same fields as pwdLogin minus flag and device_id_server; the two differ only in those
        // keys and in the target URL.
        String deviceid = IMEIUtil.getDeviceIdAndroidId(context);
        final Map<String, String> params = new HashMap<String, String>();
        params.put("phone", mobile);
        params.put("password", pwd);
        params.put("deviceid", deviceid);
        params.put("supportPic", "2");
        GHomeHttp.postSecurity(obj, context, RequestConstant.getAuthUrl(), params, callBack);
    }

    /**
     * @param obj
     * @param mobile
     * @param pwd
     * @param context
     * @param callBack
     * @brief 登陆
     */
    public static void pwdLogin(final Object obj, Context context, String mobile, String pwd,
                                HttpDefaultCallback<LoginInfoModel> callBack) {

        Log.debug(TAG, "pwdLogin phone = " + mobile);
        if (context == null || callBack == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        String deviceid = IMEIUtil.getDeviceIdAndroidId(context);
        final Map<String, String> params = new HashMap<String, String>();
        params.put("phone", mobile);
        params.put("password", pwd);
        params.put("deviceid", deviceid);
        params.put("supportPic", "2");
        // flag=2 and the server device id are what set this login request apart from pwdAuth.
        params.put("flag", "2");
        // This line goes to the platform logger at info level rather than through the class's Log
        // wrapper.
        android.util.Log.i(TAG, "pwdLogin param device_id_server: " + Config.MEM_DEVICE_ID_SERVER);
        params.put("device_id_server", Config.MEM_DEVICE_ID_SERVER);
        GHomeHttp.postSecurity(obj, context, RequestConstant.getLoginUrl(), params, callBack);
    }

    /**
     * @param obj
     * @param roleName
     * @param level
     * @param type
     * @param areaId
     * @param callback
     * @brief 上报角色信息
     */
    public static void reportRole(Object obj, Context context, String roleName,
                                  String level, String type, String areaId, final ResultCallback callback) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("roleName", roleName);
        params.put("level", level);
        // The type argument is sent under the key from.
        params.put("from", type);
        params.put("areaId", areaId);
        // The reply object is never read; the caller receives only status and message, with a null
        // result map.
        GHomeHttp.postSecurity(obj, context, true, RequestConstant.getReportRoleUrl(), params,
                new HttpDefaultCallback<ReportRoleResponse>() {

                    @Override
                    public void callback(int status, String msg, ReportRoleResponse data) {

                        if (callback != null) {
                            callback.callback(status, msg, null);
                        }
                    }
                });
    }

    /**
     * @brief 重置网络请求
     */
    public static void reset() {
        // Delegates to GHomeHttp.reset and touches nothing in this class.
        GHomeHttp.reset();
    }

    /**
     * Requests an SMS code for a phone number. It always sends supportPic=2 and a voice flag of
     * "1" or "0", unlike checkCodeSendSms, where supportPic depends on flag.
     */
    public static void sendSms(final Object obj, Context context, String mobile, String type, boolean voice,
                               HttpDefaultCallback<GeneralModel> callBack) {

        if (context == null || callBack == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        final Map<String, String> params = new HashMap<String, String>();
        params.put("phone", mobile);
        params.put("type", type);
        params.put("sms_new", "1"); //新接口
        params.put("supportPic", "2");
        params.put("voiceMsg", voice ? "1" : "0");
        IMEIUtil.getDeviceIdAndroidId(context);
        GHomeHttp.postSecurity(obj, context, RequestConstant.getRequestSmsCodeUrl(), params, callBack);
    }

    /**
     * Logs in with a phone number and an SMS code. The code is sent as smscode and the type as
     * sms_type, together with both device ids.
     */
    public static void smsLogin(final Object obj, final Context context, String phone, String code,
                                String type, HttpDefaultCallback<LoginInfoModel> callback) {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("smscode", code);
        params.put("sms_new", "1");//新接口
        params.put("sms_type", type);
        params.put("deviceid", IMEIUtil.getDeviceIdAndroidId(context));
        // smsAuth builds the same map without this key, so only the login variant links the shared
        // server device id.
        params.put("device_id_server", Config.MEM_DEVICE_ID_SERVER);

        GHomeHttp.postSecurity(obj, context, RequestConstant.smsLogin(), params,
                callback);
    }

    /**
     * Verifies an SMS code with the same fields as smsLogin minus device_id_server, posted to the
     * smsAuth URL.
     */
    public static void smsAuth(final Object obj, final Context context, String phone, String code,
                               String type, HttpDefaultCallback<LoginInfoModel> callBack) {

        if (context == null || callBack == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("smscode", code);
        params.put("sms_new", "1");//新接口
        params.put("sms_type", type);
        params.put("deviceid", IMEIUtil.getDeviceIdAndroidId(context));

        GHomeHttp.postSecurity(obj, context, RequestConstant.smsAuth(), params, callBack);
    }

    /**
     * Posts the authorization string and the client id, the latter under daoyu_clientid, together
     * with both device ids.
     */
    public static void daoyuAuthLogin(final Object obj, Context context, String authorization,
                                      String clientId, HttpDefaultCallback<LoginInfoModel> callBack) {

        if (context == null || callBack == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        final Map<String, String> params = new HashMap<String, String>();
        params.put("deviceid", IMEIUtil.getDeviceIdAndroidId(context));
        params.put("authorization", authorization);
        params.put("daoyu_clientid", clientId);
        params.put("device_id_server", Config.MEM_DEVICE_ID_SERVER);
        GHomeHttp.postSecurity(obj, context, RequestConstant.getDaoyuAuthLoginUrl(), params, callBack);
    }

    /**
     * @param obj
     * @param companyId
     * @param authTicket
     * @param cv
     * @param context
     * @param callback
     * @brief 第三方帐号登录
     */
    public static void thirdLogin(final Object obj, final Context context, String authTicket,
                                  String companyId, String cv,
                                  HttpDefaultCallback<LoginInfoModel> callback) {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("company_id", companyId);
        // third_ticket is sent in both branches. code_verify is added only when cv is non-null and
        // non-empty; for example, cv="" sends just third_ticket and company_id.
        if (cv == null || cv.equals("")) {
            params.put("third_ticket", authTicket);
        } else {
            params.put("third_ticket", authTicket);
            params.put("code_verify", cv);
        }
        params.put("device_id_server", Config.MEM_DEVICE_ID_SERVER);
        GHomeHttp.postSecurity(obj, context, RequestConstant.getThirdAccountTicketLogin(), params,
                callback);
    }

    /**
     * @param obj
     * @param destPath
     * @param callback
     * @brief 下载协议文件
     */
    public static void updateAgreement(final Object obj, Context context, String destPath,
                                       HttpCallback callback) {
        // Downloads from the fixed Config.AGREEMENT_URL to the caller's path with no argument
        // checks; the result arrives through callback.
        GHomeHttp.download(obj, context, Config.AGREEMENT_URL, destPath, callback);
    }

    /**
     * @param obj
     * @param userId
     * @param area
     * @param group
     * @param context
     * @brief 数据上报
     */
    public static void updateUserGameAreaInfo(Object obj, Context context, String userId,
                                              String area, String group) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("area", area);
        params.put("deviceid", IMEIUtil.getDeviceIdAndroidId(context));
        params.put("userid", userId);
        // group is sent only when it is non-null and non-empty, the same rule guestUpgrade applies
        // to subDesc.
        if (group != null && group.length() > 0) {
            params.put("group", group);
        }
        // The reply callback is empty, so the caller learns nothing about the outcome of this
        // report.
        GHomeHttp.post(obj, context, RequestConstant.getLoginAreaUrl(), null, params,
                new HttpCallback() {

                    @Override
                    public void callback(int status, String msg, Map<?, ?> data) {
                    }
                });
    }


    /**
     * Sets a password for the current device's account; the ticket is optional.
     */
    public static void setPassword(final Object obj, Context context, String ticket, String password,
                                   HttpCallback callBack) {
        if (context == null || callBack == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceid", IMEIUtil.getDeviceIdAndroidId(context));
        params.put("password", password);
        // authTicket is added only when StringUtils.isNull rejects neither null nor empty;
        // otherwise the key is absent.
        if (!StringUtils.isNull(ticket)) {
            params.put("authTicket", ticket);
        }
        GHomeHttp.postSecurity(obj, context, RequestConstant.getSetPasswordUrl(), params,
                callBack);
    }


    /**
     * Resets a password by phone number and verification code, and also sends the device id.
     */
    public static void resetPassword(final Object obj, Context context, String phone, String password, String code,
                                     HttpCallback callBack) {
        if (context == null || callBack == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceid", IMEIUtil.getDeviceIdAndroidId(context));
        params.put("password", password);
        params.put("phone", phone);
        params.put("code", code);
        GHomeHttp.postSecurity(obj, context, RequestConstant.getFindPasswordUrl(), params,
                callBack);
    }


    /**
     * Logs in a small account by phone number, sending both device ids.
     */
    public static void smallAccountLogin(final Object obj, final Context context, String phone,
                                         HttpDefaultCallback<LoginInfoModel> callback) {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceid", IMEIUtil.getDeviceIdAndroidId(context));
        params.put("phone", phone);
        params.put("device_id_server", Config.MEM_DEVICE_ID_SERVER);
        GHomeHttp.postSecurity(obj, context, RequestConstant.smallAccountLogin(), params, callback);
    }

    /**
     * Looks up small accounts for a user id; the user id is logged before the checks.
     */
    public static void querySmallAccount(final Object obj, final Context context, String userId,
                                         HttpDefaultCallback<SmallAccountModel> callback) {
        Log.debug(TAG, "querySmallAccount userId= " + userId);
        if (context == null || callback == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        String deviceid = IMEIUtil.getDeviceIdAndroidId(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("deviceid", deviceid);
        GHomeHttp.postSecurity(obj, context, RequestConstant.querySmallAccount(), params, callback);
    }

    /**
     * Renames or redescribes an extra account. Name and description are logged and then sent under
     * accname and accDesc.
     */
    public static void modifyExtendAcc(final Object obj, final Context context, String accName, String accDesc,
                                       HttpDefaultCallback<ModifyExtendAccResponse> callback) {
        Log.debug(TAG, "modifyExtendAcc accName = " + accName + ",accDesc = " + accDesc);
        if (context == null || callback == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        String deviceid = IMEIUtil.getDeviceIdAndroidId(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("accname", accName);
        params.put("accDesc", accDesc);
        params.put("deviceid", deviceid);
        GHomeHttp.postSecurity(obj, context, RequestConstant.modifyExtendAcc(), params, callback);
    }

    /**
     * No argument checks. A null context reaches IMEIUtil first, before any request is made.
     */
    public static void getLimitData(final Object obj, final Context context, HttpDefaultCallback<LimitDataResponse> callback) {
        String deviceid = IMEIUtil.getDeviceIdAndroidId(context);
        final Map<String, String> params = new HashMap<>();
        params.put("deviceid", deviceid);
        GHomeHttp.postSecurity(obj, context, RequestConstant.getLimitDataUrl(), params, callback);
    }


    /**
     * Forwards a caller-built url, body and method to GHomeHttp.postSign. The two null arguments
     * and the trailing false are fixed; this method adds no parameters of its own.
     */
    public static void postSign(final Object obj, Activity context, String url, final String body,
                                String method, HttpCallback callback) {
        GHomeHttp.postSign(obj, context, url, null, body, method, null, callback, false);
    }

    /**
     * @param obj
     * @param context
     * @param phone
     * @param code
     * @param callback
     * @brief 第三方账号登陆，手机号码绑定
     */
    public static void thirdAccountBindPhone(final Object obj, Context context, String phone,
                                             String code, final HttpCallback callback) {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("smscode", code);
        // type 5 marks a bind; thirdAccountChangePhone sends the same fields with type 6.
        params.put("type", "5");
        params.put("deviceid", IMEIUtil.getDeviceIdAndroidId(context));
        GHomeHttp.postSecurity(obj, context, RequestConstant.getThirdAccountBindPhoneUrl(), params,
                callback);
    }

    /**
     * @param obj
     * @param context
     * @param mobile
     * @param smscode
     * @param callBack
     * @brief 第三方账号修改绑定手机号码
     */
    public static void thirdAccountChangePhone(final Object obj, Context context, String mobile,
                                               String smscode, final HttpCallback callBack) {

        if (context == null || callBack == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", mobile);
        params.put("smscode", smscode);
        // Differs from thirdAccountBindPhone only in type=6 and the target URL.
        params.put("type", "6");
        params.put("deviceid", IMEIUtil.getDeviceIdAndroidId(context));
        GHomeHttp.postSecurity(obj, context, RequestConstant.getThirdAccountChangePhoneUrl(), params,
                callBack);
    }

    /**
     * @param obj
     * @param context
     * @param realName
     * @param userId
     * @param phone
     * @param code
     * @param callback
     * @brief 第三方账号登陆，实名信息认证+手机号码绑定
     */
    public static void thirdAccountRealInfoBindPhone(Object obj, Context context, String realName,
                                                     String userId, String phone,
                                                     String code, final HttpCallback callback) {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        Map<String, String> params = new HashMap<String, String>();
        // The userId argument is sent under idcard next to the real name, and type is 5 as in the
        // plain bind.
        params.put("name", realName);
        params.put("idcard", userId);
        params.put("phone", phone);
        params.put("smscode", code);
        params.put("type", "5");
        params.put("deviceid", IMEIUtil.getDeviceIdAndroidId(context));
        GHomeHttp.postSecurity(obj, context, RequestConstant.getThirdRealInfoBindPhone(), params,
                callback);
    }

    /**
     * Posts the locally stored agreement versions so the server can answer for this device and
     * app.
     */
    public static void getAgreementUrl(final Object obj, final Context context, String appId, final HttpCallback callback) {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        Map<String, String> params = new HashMap<>();
        params.put("deviceid", IMEIUtil.getDeviceIdAndroidId(context));
        params.put("appId", appId);
        params.put("scene", "optimise");
        // Versions missing from SharedPreferences default to 0 and are sent as the text "0"; for
        // example, a stored version 3 becomes privacyPolicyVersion=3.
        params.put("privacyPolicyVersion", SharedPreferencesUtil.getSharedPreferencesValue(context, "KEY_AGREEMENT_FIRST_VERSION", 0) + "");
        params.put("serviceAgreementVersion", SharedPreferencesUtil.getSharedPreferencesValue(context, "KEY_AGREEMENT_SECOND_VERSION", 0) + "");
        GHomeHttp.post(obj, context, RequestConstant.getAgreementUrl(), null, params, callback);
    }

    /**
     * Builds exactly the same parameters as getAgreementUrl, including scene=optimise; only the
     * RequestConstant URL differs.
     */
    public static void getAgreementContent(final Object obj, final Context context, String appId, final HttpCallback callback) {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        Map<String, String> params = new HashMap<>();
        params.put("deviceid", IMEIUtil.getDeviceIdAndroidId(context));
        params.put("appId", appId);
        params.put("scene", "optimise");
        // Uses the same two preference keys and defaults as getAgreementUrl, so both requests
        // report identical versions.
        params.put("privacyPolicyVersion", SharedPreferencesUtil.getSharedPreferencesValue(context, "KEY_AGREEMENT_FIRST_VERSION", 0) + "");
        params.put("serviceAgreementVersion", SharedPreferencesUtil.getSharedPreferencesValue(context, "KEY_AGREEMENT_SECOND_VERSION", 0) + "");
        GHomeHttp.post(obj, context, RequestConstant.getAgreementContent(), null, params, callback);
    }
}
