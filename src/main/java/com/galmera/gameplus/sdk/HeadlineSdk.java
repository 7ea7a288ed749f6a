/*
 * Forwards game events to the AppLog analytics library. pay, register, createRole and
 * updateRoleLevel turn string maps into GameReportHelper calls, and each Activity lifecycle hook
 * posts an "activity_lifecycle" event naming the activity and the hook. onApplicationCreate builds
 * the InitConfig from manifest meta-data, requests device ids through OaidSDKHelper and then
 * initializes AppLog, so the reporting calls rely on it having run first. find decides whether
 * SdkProvider keeps this instance at all. The oaid delivered by the helper is kept in a static
 * field that every instance shares and that getJrttOaid reads.
 */
package com.galmera.gameplus.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.velrizo.sdk.common.IGHomeApi;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.oaid.OaidSDKHelper;
import com.galmera.gameplus.utils.ManifestUtil;
import com.tellanix.glog.GLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadlineSdk extends Sdk {
    /**
     * Instance field that hides the static TAG inherited from Sdk, so the logs here are tagged
     * "HeadlineSdk".
     */
    private String TAG = "HeadlineSdk";

    /**
     * Starts as "" and is replaced only by the oaid callback set up in onApplicationCreate; being
     * static, every instance and getJrttOaid see the same value.
     */
    private static String mOaid = "";

    /**
     * Builds a purchase event from the map that SdkProvider.requestPayInfoAndNotify fills in.
     * Missing string keys become "". A null map reports a success with empty fields, zero goods
     * and an amount of 1.
     */
    @Override
    public void pay(Activity activity, Map<String, String> data) {
        Log.i(TAG, "HeadlineSdk->pay");
        Log.i(TAG, "data: " + data);
        String goodsType = "";
        String goodsName = "";
        String goodsId = "";
        int goodsNum = 0;
        String payChannel = "";
        String currencyType = "";
        boolean isSuccess = true;
        int currencyAmount = 0;
        if (data != null) {
            goodsType = data.get("goods_type");
            goodsName = data.get("goods_name");
            goodsId = data.get("goods_id");
            String goodsNumStr = data.get("goods_num");
            payChannel = data.get("pay_channel");
            currencyType = data.get("currency_type");
            String currencyAmountStr = data.get("currency_amount");
            // Only the exact string "0" counts as success, so a missing or any other result_code
            // reports a failed purchase.
            isSuccess = "0".equals(data.get("result_code"));
            if (goodsType == null) {
                goodsType = "";
            }
            if (goodsName == null) {
                goodsName = "";
            }
            if (goodsId == null) {
                goodsId = "";
            }
            // An absent or empty goods_num gives 0. Non-numeric text throws NumberFormatException
            // out of pay, because nothing here catches it.
            goodsNum = goodsNumStr != null && !"".equals(goodsNumStr) ? Integer.parseInt(goodsNumStr) : 0;
            if (payChannel == null) {
                payChannel = "";
            }
            if (currencyType == null) {
                currencyType = "";
            }
            if (currencyAmountStr != null && !"".equals(currencyAmountStr)) {
                // The amount is parsed as a float and rounded to the nearest int, so "12.5" gives
                // 13 and "9.49" gives 9; non-numeric text throws NumberFormatException out of pay.
                currencyAmount = Math.round(Float.parseFloat(currencyAmountStr));
            }
        }
        // A zero amount is reported as 1. This covers both a missing value and one such as "0.4"
        // that rounds to 0.
        if (currencyAmount == 0) {
            currencyAmount = 1;
        }
        Log.i(TAG,
                "goodsType:" + goodsType + ", goodsName: " + goodsName + ", goodsId: " + goodsId + ", goodsNum: " + goodsNum + "payChannel: " + payChannel + ", currencyType:" + currencyType +
                        ", isSuccess: " + isSuccess +
                        ", currencyAmount: " + currencyAmount
        );
        GameReportHelper.onEventPurchase(goodsType, goodsName, goodsId, goodsNum, payChannel, currencyType, isSuccess, currencyAmount);
    }

    /**
     * Logs the call only; no event is sent for order checkout.
     */
    @Override
    public void checkOutOrder(Activity activity, Map<String, String> data) {
        Log.i(TAG, "HeadlineSdk->checkOutOrder");
        Log.i(TAG, "data: " + data);
        //todo:抖音通道无需实现
    }

    /**
     * Reports a registration. method defaults to "mobile" when the map lacks it, and success
     * requires result_code "0", except that a null map reports success.
     */
    @Override
    public void register(Activity activity, Map<String, String> data) {
        Log.i(TAG, "HeadlineSdk->notifyAfterRegisterFinished");
        Log.i(TAG, "data: " + data);
        String method = "mobile";
        boolean isSuccess = true;
        if (data != null) {
            String methodD = data.get("method");
            String code = data.get("result_code");
            if (methodD != null) {
                method = methodD;
            }
            isSuccess = "0".equals(code);
        }
        Log.i(TAG, "register GameReportHelper onEventRegister method : " + method + "data: " + data);
        GameReportHelper.onEventRegister(method, isSuccess);
    }

    /**
     * Expects the map key "data" to hold a JSON object with a string roleId. A null map, a missing
     * key, bad JSON or a non-string roleId is caught and logged, and then no event is sent.
     */
    @Override
    public void createRole(Activity activity, Map<String, String> data) {
        Log.i(TAG, "HeadlineSdk->createRole");
        Log.i(TAG, "data: " + data);
        try {
            String payload = data.get("data");
            JSONObject json = new JSONObject(payload);
            String roleId = (String) json.get("roleId");
            GameReportHelper.onEventCreateGameRole(roleId);
        } catch (Exception e) {
            Log.i(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * roleLevel must be a JSON string holding an integer such as "12". A numeric JSON value fails
     * the String cast and non-integer text fails the parse; either is only logged, and no level
     * event is sent.
     */
    @Override
    public void updateRoleLevel(Activity activity, Map<String, String> data) {
        Log.i(TAG, "HeadlineSdk->updateRoleLevel");
        Log.i(TAG, "data: " + data);
        try {
            String payload = data.get("data");
            JSONObject json = new JSONObject(payload);
            String level = (String) json.get("roleLevel");
            int levelNum = Integer.parseInt(level);
            GameReportHelper.onEventUpdateLevel(levelNum);
        } catch (Exception e) {
            Log.i(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Logs only; entering a server sends no event here.
     */
    @Override
    public void enterServer(Activity activity, Map<String, String> data) {
        Log.i(TAG, "HeadlineSdk->enterServer");
        Log.i(TAG, "data: " + data);
        Log.i(TAG, "submitDataForEnterServer interface not need implement");
    }

    /**
     * Logs only; login sends no event here.
     */
    @Override
    public void login(Activity activity, Map<String, String> data) {
        Log.i(TAG, "HeadlineSdk->login");
        Log.i(TAG, "data: " + data);
    }

    /**
     * The headline_appid meta-data and the market code form the InitConfig, and the device-id
     * request is started before AppLog.init runs.
     */
    @Override
    public void onApplicationCreate(Context context) {
        Log.i(TAG, "HeadlineSdk->onApplicationCreate->context: ");
        String headlineAppId = ManifestUtil.getMetaData(context, "headline_appid");
        String channel = ManifestUtil.getMarketCode(context);
        Log.i(TAG, "headline_appid: " + headlineAppId);
        Log.i(TAG, "channel: " + channel);
        final InitConfig config = new InitConfig(headlineAppId, channel);
        config.setUriConfig(0);
        config.setEnablePlay(true);
        AppLog.setEnableLog(false);
        // The callback stores the oaid in mOaid, Config.DEVICE_OAID and the GLog key. Until it
        // runs, getJrttOaid returns "" and the other two keep whatever they held before.
        new OaidSDKHelper(new OaidSDKHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(java.lang.String key) {
                Log.e(TAG, "allIdsResult： " + key);
            }

            @Override
            public void onOaidCallback(String oaid) {
                Log.e(TAG, "oaidResult： " + oaid);
                mOaid = oaid;
                Config.DEVICE_OAID = oaid;
                GLog.setOaidKey(oaid);
            }
        }).getDeviceIds(context);
        // Runs last, once the config is filled in; the GameReportHelper and onEventV3 calls
        // elsewhere depend on this having happened.
        AppLog.init(context, config);
    }

    /**
     * Calls super to keep the base class debug log, then ties later AppLog events to this user id.
     */
    @Override
    public void setUserID(Activity activity, String userId) {
        super.setUserID(activity, userId);
        Log.i(TAG, "HeadlineSdk->setUserID");
        Log.i(TAG, "userId: " + userId);
        AppLog.setUserUniqueID(userId);
    }

    /**
     * Every lifecycle hook follows this pattern: it sends a JSON object with class_name,
     * object_value (the activity's toString) and method_name as "activity_lifecycle". If a put
     * fails, the event is still sent with the keys added before it. Only onCreate also logs the
     * arguments.
     */
    @Override
    public void onCreate(Activity activity) {
        Log.i(TAG, "HeadlineSdk->onCreate");
        JSONObject args = new JSONObject();
        try {
            args.put("class_name", activity.getClass().getName());
            args.put("object_value", activity.toString());
            args.put("method_name", "onCreate");
        } catch (JSONException e) {
            Log.i(TAG, Log.getStackTraceString(e));
        }
        Log.i(TAG, "activity_lifecycle start: " + args);
        AppLog.onEventV3("activity_lifecycle", args);
    }

    @Override
    public void onStart(Activity activity) {
        Log.i(TAG, "HeadlineSdk->onStart");
        JSONObject args = new JSONObject();
        try {
            args.put("class_name", activity.getClass().getName());
            args.put("object_value", activity.toString());
            args.put("method_name", "onStart");
        } catch (JSONException e) {
            Log.i(TAG, Log.getStackTraceString(e));
        }
        AppLog.onEventV3("activity_lifecycle", args);
    }

    @Override
    public void onRestart(Activity activity) {
        Log.i(TAG, "HeadlineSdk->onRestart");
        JSONObject args = new JSONObject();
        try {
            args.put("class_name", activity.getClass().getName());
            args.put("object_value", activity.toString());
            args.put("method_name", "onRestart");
        } catch (JSONException e) {
            Log.i(TAG, Log.getStackTraceString(e));
        }
        AppLog.onEventV3("activity_lifecycle", args);
    }

    @Override
    public void onStop(Activity activity) {
        Log.i(TAG, "HeadlineSdk->onStop");
        JSONObject args = new JSONObject();
        try {
            args.put("class_name", activity.getClass().getName());
            args.put("object_value", activity.toString());
            args.put("method_name", "onStop");
        } catch (JSONException e) {
            Log.i(TAG, Log.getStackTraceString(e));
        }
        AppLog.onEventV3("activity_lifecycle", args);
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.i(TAG, "HeadlineSdk->onDestroy");
        JSONObject args = new JSONObject();
        try {
            args.put("class_name", activity.getClass().getName());
            args.put("object_value", activity.toString());
            args.put("method_name", "onDestroy");
        } catch (JSONException e) {
            Log.i(TAG, Log.getStackTraceString(e));
        }
        AppLog.onEventV3("activity_lifecycle", args);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "HeadlineSdk->onNewIntent");
        JSONObject args = new JSONObject();
        try {
            args.put("class_name", activity.getClass().getName());
            args.put("object_value", activity.toString());
            args.put("method_name", "onNewIntent");
        } catch (JSONException e) {
            Log.i(TAG, Log.getStackTraceString(e));
        }
        AppLog.onEventV3("activity_lifecycle", args);
    }

    @Override
    public void onPause(Activity activity) {
        Log.i(TAG, "HeadlineSdk->onPause");
        JSONObject args = new JSONObject();
        try {
            args.put("class_name", activity.getClass().getName());
            args.put("object_value", activity.toString());
            args.put("method_name", "onPause");
        } catch (JSONException e) {
            Log.i(TAG, Log.getStackTraceString(e));
        }
        AppLog.onEventV3("activity_lifecycle", args);
    }

    @Override
    public void onResume(Activity activity) {
        // Unlike the other hooks, this one logs through the project's own Log.error helper rather
        // than android.util.Log.
        com.galmera.gameplus.utils.log.Log.error(TAG, "HeadlineSdk->onResume");
        JSONObject args = new JSONObject();
        try {
            args.put("class_name", activity.getClass().getName());
            args.put("object_value", activity.toString());
            args.put("method_name", "onResume");
        } catch (JSONException e) {
            Log.i(TAG, Log.getStackTraceString(e));
        }
        AppLog.onEventV3("activity_lifecycle", args);
    }

    /**
     * Keeps this channel whenever the headline_appid meta-data lookup returns non-null; only null
     * is rejected.
     */
    @Override
    public boolean find(Context context) {
        Log.i(TAG, "HeadlineSdk->find");
        String headlineAppId = ManifestUtil.getMetaData(context, "headline_appid");
        Log.i(TAG, "HeadlineSdk->find->headline_appid: " + headlineAppId);
        return headlineAppId != null;
    }

    /**
     * Returns the stored oaid, which stays "" until the oaid callback has run.
     */
    public static String getJrttOaid() {
        Log.i("HeadlineSdk", "HeadlineSdk getJrttOaid :" + mOaid);
        return mOaid;
    }

    @Override
    public void init(Activity activity, IGHomeApi.Callback callback) {
    }
}
