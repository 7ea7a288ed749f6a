package com.quanefen.sight.service.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play アプリ内課金（In-app Billing v3）のヘルパー
 * 課金サービス（com.android.vending）にバインドして、商品情報・購入・消費を行う。
 * 購入データはライセンスキー（RSA公開鍵）で署名を検証し、検証できない購入は成功としない。
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    // 課金サービスのレスポンスコード
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // ヘルパーのエラーコード
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    // 課金サービスのキー
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final int API_VERSION = 3;

    private final Context context;
    private final String signatureBase64;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean setupDone = false;
    private boolean bound = false;
    private boolean disposed = false;
    private boolean disposeAfterAsync = false;
    private boolean asyncInProgress = false;
    private String asyncOperation = "";
    private final Object asyncLock = new Object();

    private ServiceConnection serviceConnection;
    private BillingService service;

    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * コンストラクタ
     *
     * @param context         コンテキスト
     * @param base64PublicKey アプリのライセンスキー（購入署名の検証用 RSA 公開鍵）
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * 非同期処理の実行中に別の非同期処理を始めようとした
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * 課金サービスにバインドし、アプリ内課金が使えるか確認する
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (disposed) {
                    return;
                }
                if (binder == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service did not answer."));
                    return;
                }
                service = new BillingService(binder);
                try {
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    setupDone = true;
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> intentServices = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (intentServices != null && !intentServices.isEmpty()) {
            bound = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (bound) {
                return;
            }
        }
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device."));
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    /**
     * 非同期処理が終わってから解放する
     */
    public void disposeWhenFinished() {
        synchronized (asyncLock) {
            if (asyncInProgress) {
                disposeAfterAsync = true;
            } else {
                dispose();
            }
        }
    }

    private void dispose() {
        setupDone = false;
        if (bound) {
            context.unbindService(serviceConnection);
            bound = false;
        }
        disposed = true;
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * 購入画面を開く。結果は handleActivityResult で受け取る
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * 購入画面の結果を処理する
     *
     * @return このヘルパーの購入の結果だったか
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return false;
        }
        checkSetupDone("handleActivityResult");
        flagEndAsync();
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (listener == null) {
            return true;
        }
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }

        int responseCode = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                        "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(purchaseData, dataSignature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            if (!verifyPurchase(purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * 所有中の購入と商品情報を非同期で取得する（アプリ内アイテムのみ）
     *
     * @param querySkuDetails 商品情報も取得するか
     * @param moreItemSkus    所有していない商品も含めて情報を取得する商品ID
     * @param moreSubsSkus    定期購入の商品ID（このアプリに定期購入はない）
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                final Inventory inventory = new Inventory();
                try {
                    int response = queryPurchases(inventory);
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                        response = querySkuDetails(inventory, moreItemSkus);
                    }
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(response, "Error refreshing inventory.");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                endAsync(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * 購入を非同期で消費する
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                String token = purchase.getToken();
                if (TextUtils.isEmpty(token)) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                } else {
                    try {
                        int response = service.consumePurchase(API_VERSION, context.getPackageName(), token);
                        result = response == BILLING_RESPONSE_RESULT_OK
                                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                                : new IabResult(response, "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                    }
                }
                final IabResult finalResult = result;
                endAsync(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * 非同期処理の終了
     */
    public void flagEndAsync() {
        synchronized (asyncLock) {
            asyncOperation = "";
            asyncInProgress = false;
            if (disposeAfterAsync) {
                dispose();
            }
        }
    }

    /**
     * 非同期処理を終え、結果をメインスレッドで通知する（解放済みなら通知しない）
     */
    private void endAsync(Runnable callback) {
        flagEndAsync();
        if (!disposed) {
            handler.post(callback);
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        synchronized (asyncLock) {
            if (asyncInProgress) {
                throw new IabAsyncInProgressException("Can't start async operation (" + operation
                        + ") because another async operation (" + asyncOperation + ") is in progress.");
            }
            asyncOperation = operation;
            asyncInProgress = true;
        }
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle ownedItems = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
                return IABHELPER_BAD_RESPONSE;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                if (verifyPurchase(purchaseData, signature)) {
                    inventory.addPurchase(new Purchase(purchaseData, signature));
                } else {
                    Log.w(TAG, "Purchase signature verification failed. Not adding item.");
                }
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inventory, List<String> moreSkus) throws RemoteException, JSONException {
        ArrayList<String> skuList = new ArrayList<>(inventory.getAllOwnedSkus());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }
        // 1回の問い合わせは20件まで
        for (int start = 0; start < skuList.size(); start += 20) {
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST,
                    new ArrayList<>(skuList.subList(start, Math.min(start + 20, skuList.size()))));
            Bundle skuDetails = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, querySkus);
            if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
                int response = getResponseCode(skuDetails);
                return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
            }
            for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
                inventory.addSkuDetails(new SkuDetails(json));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int getResponseCode(Bundle bundle) {
        Object code = bundle != null ? bundle.get(RESPONSE_CODE) : null;
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * 購入データの署名をライセンスキーで検証する（キーや署名がなければ検証失敗）
     */
    private boolean verifyPurchase(String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signatureBase64) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            byte[] decodedKey = Base64.decode(signatureBase64, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase verification failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * 課金サービス（IInAppBillingService）のバインダー呼び出し
     */
    private static class BillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        private static final int TRANSACTION_IS_BILLING_SUPPORTED = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_GET_SKU_DETAILS = IBinder.FIRST_CALL_TRANSACTION + 1;
        private static final int TRANSACTION_GET_BUY_INTENT = IBinder.FIRST_CALL_TRANSACTION + 2;
        private static final int TRANSACTION_GET_PURCHASES = IBinder.FIRST_CALL_TRANSACTION + 3;
        private static final int TRANSACTION_CONSUME_PURCHASE = IBinder.FIRST_CALL_TRANSACTION + 4;

        private final IBinder remote;

        BillingService(IBinder remote) {
            this.remote = remote;
        }

        int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
            return callInt(TRANSACTION_IS_BILLING_SUPPORTED, apiVersion, packageName, type);
        }

        Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
            return callBundle(TRANSACTION_GET_SKU_DETAILS, apiVersion, packageName, type, skusBundle);
        }

        Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
                throws RemoteException {
            return callBundle(TRANSACTION_GET_BUY_INTENT, apiVersion, packageName, sku, type, developerPayload);
        }

        Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
                throws RemoteException {
            return callBundle(TRANSACTION_GET_PURCHASES, apiVersion, packageName, type, continuationToken);
        }

        int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
            return callInt(TRANSACTION_CONSUME_PURCHASE, apiVersion, packageName, purchaseToken);
        }

        private int callInt(int code, Object... args) throws RemoteException {
            Parcel reply = call(code, args);
            try {
                return reply.readInt();
            } finally {
                reply.recycle();
            }
        }

        private Bundle callBundle(int code, Object... args) throws RemoteException {
            Parcel reply = call(code, args);
            try {
                return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
            } finally {
                reply.recycle();
            }
        }

        /**
         * AIDL と同じ順で引数（int / String / Bundle）を書き込んで呼び出す
         */
        private Parcel call(int code, Object... args) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                for (Object arg : args) {
                    if (arg instanceof Integer) {
                        data.writeInt((Integer) arg);
                    } else if (arg instanceof Bundle) {
                        data.writeInt(1);
                        ((Bundle) arg).writeToParcel(data, 0);
                    } else {
                        data.writeString((String) arg);
                    }
                }
                remote.transact(code, data, reply, 0);
                reply.readException();
                return reply;
            } catch (RemoteException | RuntimeException e) {
                reply.recycle();
                throw e;
            } finally {
                data.recycle();
            }
        }
    }
}
