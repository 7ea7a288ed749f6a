/*
 * Holds the active Sdk instances for the process and fans each call out to them in list order.
 * onApplicationCreate fills the list from the candidates in sdks() whose find returns true, so it
 * must run before the other methods; until then the loops do nothing and init reports success at
 * once. init merges the per-channel callbacks into one result. Payment events first go through
 * ServerApi.queryPurchaseInfo, whose response fills the purchase fields before pay is called on
 * each channel.
 */
package com.galmera.gameplus.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velrizo.sdk.common.IGHomeApi;
import com.galmera.gameplus.callback.HttpDefaultCallback;
import com.galmera.gameplus.impl.ServerApi;
import com.galmera.gameplus.impl.object.QueryPurchaseInfoResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkProvider {
    private static final String TAG = "GHome";
    /**
     * Eagerly created singleton; because the constructor is private, getInstance is the only way
     * in.
     */
    private static final SdkProvider INSTANCE = new SdkProvider();

    /**
     * The active channels. onApplicationCreate rebuilds this list; every other method and the init
     * and pay callbacks read it.
     */
    private List<Sdk> mSdkList;

    /**
     * Candidate channels. Each call returns a new array of fresh instances, so the instances from
     * an earlier onApplicationCreate are dropped.
     */
    private static Sdk[] sdks() {
        return new Sdk[]{
                new HeadlineSdk()
        };
    }

    private SdkProvider() {
        mSdkList = new ArrayList<>();
    }

    public static SdkProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Calls init on each active channel and reports to callback either the first failure or a
     * single success once all channels have answered successfully.
     */
    public void init(final Activity activity, final IGHomeApi.Callback callback) {
        Log.i(TAG, "SdkProvider->initialize");

        // One-element arrays let the anonymous callback update the counter and the flag, since
        // captured locals must be effectively final. NOTIFY_COUNT also serves as the lock, so
        // callbacks arriving on different threads update both together.
        final int[] NOTIFY_COUNT = {0};
        final boolean[] RESULT = {true};

        // With no active channels there is nothing to wait for, so success is reported right away
        // with an empty map.
        if (mSdkList.isEmpty()) {
            Map<String, String> parameters = new HashMap<>();
            Log.i(TAG, "SdkProvider->init->success message: sdk init success, data: " + parameters);
            callback.callback(ResultCode.SUCCESS, "sdk init success", parameters);
            return;
        }
        for (Sdk sdk : mSdkList) {
            sdk.init(activity, new IGHomeApi.Callback() {
                @Override
                public void callback(int code, String message, Map<String, String> data) {
                    synchronized (NOTIFY_COUNT) {
                        // Only the first failing channel is reported, with FAIL and that channel's
                        // message and data. Later failures are still counted but not forwarded.
                        if (code != ResultCode.SUCCESS && RESULT[0]) {
                            RESULT[0] = false;
                            Log.i(TAG, "SdkProvider->init->fail code:" + code + ", message: " + message + ", data: " + data);
                            callback.callback(ResultCode.FAIL, message, data);
                        }
                        ++NOTIFY_COUNT[0];
                        // Success needs every channel to have called back with SUCCESS. With two
                        // channels where the first returns -1, the caller sees FAIL once; when the
                        // second returns 0 the count reaches 2, but RESULT is false, so no success
                        // follows.
                        if (RESULT[0] && NOTIFY_COUNT[0] == mSdkList.size()) {
                            Map<String, String> parameters = new HashMap<>();
                            Log.i(TAG, "SdkProvider->init->success code:" + code + ", message: sdk init success, data: " + parameters);
                            callback.callback(ResultCode.SUCCESS, "sdk init success", parameters);
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the list before probing, so repeated calls rebuild it rather than adding duplicates.
     * Each kept channel receives onApplicationCreate in list order, after all probing is done.
     */
    public void onApplicationCreate(Context context) {
        Log.i(TAG, "SdkProvider->onApplicationOnCreate");
        mSdkList.clear();
        for (Sdk sdk : sdks()) {
            if (sdk.find(context)) {
                mSdkList.add(sdk);
            }
        }
        for (Sdk sdk : mSdkList) {
            sdk.onApplicationCreate(context);
        }
    }

    public void setUserID(Activity activity, String userId) {
        Log.i(TAG, "SdkProvider->setUserID");
        for (Sdk sdk : mSdkList) {
            sdk.setUserID(activity, userId);
        }
    }

    /**
     * The caller's map becomes the pay payload and is written into by the query callback; its
     * order_id entry selects the purchase to look up.
     */
    public void notifyAfterPayFinished(final Activity activity, Map<String, String> map) {
        Log.i(TAG, "SdkProvider->notifyAfterPayFinished");

        final Map<String, String> mapInfo = map;
        requestPayInfoAndNotify(activity, mapInfo);
    }

    private void requestPayInfoAndNotify(final Activity activity, final Map<String, String> mapInfo) {
        Log.i(TAG, "SdkProvider->requestPayInfo->mapInfo: " + mapInfo);
        ServerApi.queryPurchaseInfo(this, activity, mapInfo.get("order_id"), new HttpDefaultCallback<QueryPurchaseInfoResponse>() {
            @Override
            public void callback(final int code, final String message, final QueryPurchaseInfoResponse data) {
                Log.i(TAG, "SdkProvider->requestPayInfo->callback->code: " + code + ", message: " + message + ", data: " + data);
                // With a null response the caller's map is forwarded unchanged; otherwise the
                // server fields overwrite the same-named keys. currency_type is not set here, so
                // it comes only from the caller's map. result_code is the response's result as
                // text, and HeadlineSdk treats "0" as success.
                if (data != null) {
                    mapInfo.put("is_success", data.isIs_success() + "");
                    mapInfo.put("result_code", data.getResult() + "");
                    mapInfo.put("goods_type", data.getContent_type());
                    mapInfo.put("goods_name", data.getContent_name());
                    mapInfo.put("goods_id", data.getContent_id());
                    mapInfo.put("goods_num", data.getContent_num() + "");
                    mapInfo.put("pay_channel", data.getPayment_channel());
                    mapInfo.put("currency_amount", data.getCurrency_amount());
                }
                // pay is called on every channel whatever the response code, even when the query
                // returned no data.
                for (Sdk sdk : mSdkList) {
                    sdk.pay(activity, mapInfo);
                }
            }
        });
    }

    /**
     * Register, role and enter-server events are passed to each active channel unchanged and in
     * list order.
     */
    public void notifyAfterRegisterFinished(final Activity activity, Map<String, String> map) {
        Log.i(TAG, "SdkProvider->notifyAfterRegisterFinished");
        for (Sdk sdk : mSdkList) {
            sdk.register(activity, map);
        }
    }

    public void submitDataForCreateRole(final Activity activity, Map<String, String> map) {
        Log.i(TAG, "SdkProvider->submitDataForCreateRole");
        for (Sdk sdk : mSdkList) {
            sdk.createRole(activity, map);
        }
    }

    public void submitDataForUpdateRoleLevel(final Activity activity, Map<String, String> map) {
        Log.i(TAG, "SdkProvider->submitDataForUpdateRoleLevel");
        for (Sdk sdk : mSdkList) {
            sdk.updateRoleLevel(activity, map);
        }
    }

    public void submitDataForEnterServer(final Activity activity, Map<String, String> map) {
        Log.i(TAG, "SdkProvider->submitDataForEnterServer");
        for (Sdk sdk : mSdkList) {
            sdk.enterServer(activity, map);
        }
    }

    /**
     * The lifecycle hooks below are plain fan-outs and do nothing until onApplicationCreate has
     * filled the list.
     */
    public void onStart(Activity activity) {
        Log.i(TAG, "SdkProvider->onStart");
        for (Sdk sdk : mSdkList) {
            sdk.onStart(activity);
        }
    }

    public void onRestart(Activity activity) {
        Log.i(TAG, "SdkProvider->onRestart");
        for (Sdk sdk : mSdkList) {
            sdk.onRestart(activity);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "SdkProvider->onNewIntent");
        for (Sdk sdk : mSdkList) {
            sdk.onNewIntent(activity, intent);
        }
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "SdkProvider->onStop");
        for (Sdk sdk : mSdkList) {
            sdk.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "SdkProvider->onDestroy");
        for (Sdk sdk : mSdkList) {
            sdk.onDestroy(activity);
        }
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "SdkProvider->onPause");
        for (Sdk sdk : mSdkList) {
            sdk.onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "SdkProvider->onResume");
        for (Sdk sdk : mSdkList) {
            sdk.onResume(activity);
        }
    }

    public void onCreate(Activity activity) {
        Log.i(TAG, "SdkProvider->onCreate");
        for (Sdk sdk : mSdkList) {
            sdk.onCreate(activity);
        }
    }
}
