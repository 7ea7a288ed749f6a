/*
 * Runs the coin shop screen: prepare() loads billing limits and the coin balance, and when the
 * balance call ends, successfully or not, it fetches the server product list and then the GHome
 * product config, showing server products whose id appears in that config. A purchase asks the
 * server for a transaction lock, stores the returned transaction id locally, and launches GHome's
 * pay flow with it; success marks the record finished and refetches the balance. The IabHelper
 * paths reconcile store purchases with local PurchaseInfo records: no record leads to a new lock
 * then deposit, an unfinished record to deposit, a finished one to consume and delete.
 * baseProducts, canbuy, fullProducts and iabHelper are shared across these asynchronous callbacks.
 */
package com.quanefen.sight.presenter;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.api.PaymentService;
import com.quanefen.sight.common.util.AnalyticsUtil;
import com.quanefen.sight.common.util.ConfigUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.contract.CurrencyShopContract;
import com.quanefen.sight.db.methods.PaymentMethods;
import com.quanefen.sight.db.methods.UpdateMethods;
import com.quanefen.sight.dto.BillingAmountDto;
import com.quanefen.sight.dto.BillingLimitsDto;
import com.quanefen.sight.dto.CurrencyStatusDto;
import com.quanefen.sight.dto.FinishPurchaseDto;
import com.quanefen.sight.dto.ProductListDto;
import com.quanefen.sight.dto.RegionConfigSubBeanDto;
import com.quanefen.sight.dto.TransactionDto;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.model.BillingLimitsModel;
import com.quanefen.sight.model.PaymentModel;
import com.quanefen.sight.model.ProductListModel;
import com.quanefen.sight.model.PurchaseInfo;
import com.quanefen.sight.service.util.IabHelper;
import com.quanefen.sight.service.util.IabResult;
import com.quanefen.sight.service.util.Inventory;
import com.quanefen.sight.service.util.Purchase;
import com.quanefen.sight.view.util.ErrorUtil;
import com.velrizo.sdk.GHome;
import com.velrizo.sdk.common.IGHomeApi;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

/**
 * Every network, GHome and IabHelper callback reports back through currencyShopView. Most server
 * calls go through ObservableFunctions.call with an RxJava Subscriber.
 */
public class CurrencyShopPresenter implements CurrencyShopContract.UserActions {

    /**
     * Passed to the GHome calls and the IabHelper purchase flow, and used for log tags.
     */
    private final Activity activity;
    /**
     * Used to build IabHelper and to send analytics events.
     */
    private final Context context;
    private final CurrencyShopContract.View currencyShopView;
    private final PaymentService paymentService;

    /**
     * Merged list shown to the user. consumeExistingPurchase reads it by index and
     * verifyNextProduct uses its size, so it must be set before either runs.
     */
    private List<ProductListModel.UIProduct> fullProducts;
    /**
     * Raw server list set by loadProducts. connectGPlus and connect both iterate it, so they need
     * a successful loadProducts first.
     */
    private List<ProductListDto.Product> baseProducts;
    /**
     * Server flag passed unchanged to showProducts.
     */
    private boolean canbuy;
    /**
     * Null until connect() runs, because connect() is the only place it is assigned. dispose()
     * checks for null; the purchase and consume paths dereference it directly.
     */
    private IabHelper iabHelper;


    public CurrencyShopPresenter(Activity activity,
                                 Context context,
                                 CurrencyShopContract.View currencyShopView,
                                 PaymentService paymentService) {
        this.activity = activity;
        this.context = context;
        this.currencyShopView = currencyShopView;
        this.paymentService = paymentService;
    }

    /**
     * Shared failure handler for the product-loading path. Tapping the warning calls loadProducts
     * again, which makes it a retry button.
     */
    private void showWarning() {
        currencyShopView.showWarning("Payment_ItemList_Blank", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadProducts();
            }
        });
    }

    /**
     * Product loading is chained to this call. loadProducts runs from both onCompleted and
     * onError, so the list loads whether or not the balance request succeeds. A non-null balance
     * is pushed to the application role, the view and PaymentModel in onNext, before completion
     * triggers the product fetch.
     */
    private void loadCurrencyStatus() {
        Observable<Response<CurrencyStatusDto>> observable = ApiProvider.getCurrencyStatus();

        ObservableFunctions.call(observable, new Subscriber<CurrencyStatusDto>() {
            @Override
            public void onCompleted() {
                loadProducts();
            }

            @Override
            public void onError(Throwable e) {
                loadProducts();
            }

            @Override
            public void onNext(CurrencyStatusDto currencyStatusDto) {
                if (currencyStatusDto != null) {
                    SightApplication.getInstance().setRole(currencyStatusDto.role);
                    currencyShopView.showCurrencyStatus(currencyStatusDto.mogCoins);
                    PaymentModel.getInstance().setCurrencyStatusDto(currencyStatusDto);
                }
            }
        });
    }

    /**
     * Sends the stored timestamp for the "cesa-limit" key. Both onCompleted and onError hand the
     * view the limits read back from local storage, so after a failed call the view still gets
     * whatever was saved earlier.
     */
    private void loadBillingLimits() {
        long updatedAt = UpdateMethods.readUpdatedAt("cesa-limit");


        ObservableFunctions.call(ApiProvider.getBillingLimits(updatedAt), new Subscriber<BillingLimitsDto>() {
            @Override
            public void onCompleted() {
                List<BillingLimitsModel.BillingLimits> abstractModels = PaymentMethods.readBillingLimits();
                currencyShopView.setBillingLimits(abstractModels);
            }

            @Override
            public void onError(Throwable e) {
                List<BillingLimitsModel.BillingLimits> abstractModels = PaymentMethods.readBillingLimits();
                currencyShopView.setBillingLimits(abstractModels);
            }

            @Override
            public void onNext(BillingLimitsDto billingLimitsDto) {
                if (billingLimitsDto != null) {
                    // Timestamp and limits are saved together only for a non-null reply. The read
                    // in onCompleted then returns the fresh data.
                    UpdateMethods.saveUpdatedAt("cesa-limit", billingLimitsDto.updatedAt);
                    PaymentMethods.saveBillingLimits(billingLimitsDto.cesaLimit);
                }
            }
        });
    }

    /**
     * The success path continues in onNext through connectGPlus, so onCompleted has nothing to do.
     */
    private void loadProducts() {
        ObservableFunctions.call(ApiProvider.getProducts(), new Subscriber<ProductListDto>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showWarning();
            }

            @Override
            public void onNext(ProductListDto productListDto) {
                // 服务器无商品列表
                if ((productListDto == null) || (productListDto.products == null) || (productListDto.products.isEmpty())) {
                    showWarning();
                    return;
                }

                // Stored before connectGPlus because its callback filters baseProducts.
                baseProducts = productListDto.products;
                canbuy = productListDto.canbuy;

                connectGPlus();
            }
        });
    }

    /**
     * The anonymous object's run(observable) lets the error listener's onRecycle subscribe again
     * to the same Observable, while onRetry calls loadBillingAmount to build a new one. The
     * overlay is shown before subscribing and hidden on completion or on error.
     */
    @Override
    public void loadBillingAmount() {
        final Observable<Response<BillingAmountDto>> observable = ApiProvider.getBillingAmount();

        new Object() {
            public void run(final Observable<Response<BillingAmountDto>> observable) {

                currencyShopView.showOverlay(true);

                ObservableFunctions.call(observable, new Subscriber<BillingAmountDto>() {
                    @Override
                    public void onCompleted() {
                        currencyShopView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {

                        currencyShopView.hideOverlay();
                        currencyShopView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onInternal() {
                            }

                            @Override
                            public void onRetry() {
                                loadBillingAmount();
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }
                        });

                    }

                    @Override
                    public void onNext(BillingAmountDto billingAmountDto) {
                        // Only a non-null reply opens the limits dialog, with its charge value.
                        if(billingAmountDto != null) {
                            currencyShopView.showBillingLimitsDialog(billingAmountDto.charge);
                        }
                    }
                });
            }
        }.run(observable);
    }

    /**
     * Asks GHome for the product config. A nonzero code shows the retry warning. Otherwise the
     * "data" extra is parsed as JSON holding a "message" array, and its entries are keyed by
     * product_code.
     */
    private void connectGPlus() {
        GHome.getInstance().getProductConfig(activity, new IGHomeApi.Callback() {
            @Override
            public void callback(int code, String message, Map<String, String> extrasMap) {
                // Any nonzero code is treated as failure, and parsing is skipped.
                if (code != 0) {
                    showWarning();
                    return;
                }

                String result = extrasMap.get("data");
                try {
                    Map<String, JSONObject> map = new HashMap<>();
                    JSONObject resultObj = new JSONObject(result);
                    JSONArray messageArr = resultObj.getJSONArray("message");
                    // getString throws JSONException when an entry lacks product_code, which
                    // aborts the whole parse into the warning. A duplicated product_code keeps the
                    // later entry, because put overwrites.
                    for (int i = 0; i < messageArr.length(); i++) {
                        JSONObject obj = messageArr.getJSONObject(i);

                        String productCode = obj.getString("product_code");
                        Double money = obj.optDouble("money", 0);
                        int type = obj.optInt("type", 0);
                        map.put(productCode, obj);
                    }

                    List<ProductListDto.Product> quanefenProds=new ArrayList<>();
                    // Keeps server products that appear in the config, in server order, and drops
                    // config-only codes. For example, server A, B, C with config B, C, D yields B,
                    // C.
                    for (ProductListDto.Product p : baseProducts) {
                        if (map.containsKey(p.productId)) {
                            quanefenProds.add(p);
                        }
                    }

                    // ProductListModel builds the UI products from the filtered list plus the raw
                    // config map. Its products become fullProducts and are shown with the canbuy
                    // flag.
                    ProductListModel productListModel=new ProductListModel(quanefenProds,map);
                    fullProducts = productListModel.products;
                    currencyShopView.showProducts(fullProducts, canbuy);

                } catch (JSONException e) {
                    Log.e(activity.getClass().getName(), "Parse product json exception: " + result);
                    showWarning();
                }
            }
        });
    }

    /**
     * Creates iabHelper with the license key from ConfigUtil. It collects SKU ids from
     * baseProducts before setup starts, so the query uses the list as it was at call time. Setup
     * failure shows both the warning and a connection error dialog.
     */
    private void connect() {
        // 获取商品信息
        String licenseKey = ConfigUtil.getProperty("app.cn.license.key");
        iabHelper = new IabHelper(context, licenseKey);
        final List<String> skuList = new ArrayList<>();
        for (ProductListDto.Product product : baseProducts) {
            skuList.add(product.productId);
        }
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    showWarning();
                    currencyShopView.showErrorDialog("ANDROID_ERROR_PAYMENT_STORE_CONNECTION_FAILED", null);
                } else {

                    try {
                        // Queries owned purchases together with details for the collected SKUs.
                        // The result is merged with baseProducts into fullProducts.
                        iabHelper.queryInventoryAsync(true, skuList, null, new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                if (result.isFailure()) {
                                    showWarning();
                                    currencyShopView.showErrorDialog("APP_ERROR_GENERAL", null);
                                } else {
                                    ProductListModel productListModel=new ProductListModel(baseProducts,inv);
                                    //merge
                                    fullProducts = productListModel.products;

                                    currencyShopView.showProducts(fullProducts, canbuy);

                                    // If any owned SKU has no local record, or an unfinished one,
                                    // the user is prompted with showExistingPurchasesDialog and
                                    // the loop stops. Automatic consumption starting at index 0
                                    // happens only when every owned SKU has a finished record.
                                    if (!inv.getAllOwnedSkus().isEmpty()) {
                                        for (String sku : inv.getAllOwnedSkus()) {
                                            PurchaseInfo purchaseInfo = PaymentMethods.readPurchase(sku);
                                            if (purchaseInfo == null || !purchaseInfo.finished) {
                                                currencyShopView.showExistingPurchasesDialog(inv);
                                                return;
                                            }
                                        }

                                        consumeExistingPurchase(0, inv);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        showWarning();
                        currencyShopView.showErrorDialog(e);
                    }
                }
            }
        });
    }

    /**
     * Entry point from the existing-purchases dialog. The overlay shown here is hidden by
     * verifyNextProduct after the last product, or by deposit when a product is handled outside
     * the chain.
     */
    @Override
    public void finishPayments(Inventory inv) {
        currencyShopView.showOverlay(true);

        consumeExistingPurchase(0, inv);
    }

    /**
     * Walks fullProducts by index, one product per call, moving on through verifyNextProduct. A
     * product with no store purchase is skipped. No local record goes to resumeTransaction, an
     * unfinished record goes to deposit with the inventory so the walk continues, and a finished
     * record is consumed. The index must be within fullProducts, or get throws.
     */
    private void consumeExistingPurchase(final int index, final Inventory inv) {
        final ProductListModel.UIProduct uiProduct = fullProducts.get(index);
        final Purchase purchase = inv.getPurchase(uiProduct.productDetails.productId);

        if (purchase != null) {

            final PurchaseInfo purchaseInfo = PaymentMethods.readPurchase(uiProduct.productDetails.productId);
            if (purchaseInfo == null) {
                // resumeTransaction deposits with a null inventory, so the walk does not advance
                // past this product.
                resumeTransaction(uiProduct, purchase);
            } else if (!purchaseInfo.finished) {
                deposit(purchaseInfo.transactionId, purchase, uiProduct , inv);
            } else {
                try {
                    iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                        @Override
                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                            // The local record is deleted only after a successful consume. The
                            // walk continues either way.
                            if (result.isSuccess()) {
                                PaymentMethods.deletePurchase(purchaseInfo.transactionId);
                            }
                            verifyNextProduct(index, inv);
                        }
                    });
                } catch (IabHelper.IabAsyncInProgressException e) {
                    verifyNextProduct(index, inv);
                }
            }
        } else {
            verifyNextProduct(index, inv);
        }
    }

    /**
     * Advances the walk or ends it. With three products, index 2 gives 2 + 1 >= 3, so the overlay
     * is hidden and the walk stops.
     */
    private void verifyNextProduct(int index, Inventory inv) {
        if (index + 1 >= fullProducts.size()) {
            currencyShopView.hideOverlay();
        } else {
            consumeExistingPurchase(index + 1, inv);
        }
    }

    /**
     * Handles one purchase chosen from the unprocessed-purchase dialog, using the same three-way
     * split as consumeExistingPurchase. It passes a null inventory, so no walk follows. A finished
     * record only hides the overlay, and nothing is consumed here.
     */
    @Override
    public void finishPayment(final Purchase purchase, final PurchaseInfo purchaseInfo, final ProductListModel.UIProduct product) {
        currencyShopView.showOverlay(true);

        if (purchaseInfo == null) {
            resumeTransaction(product, purchase);
        } else if (!purchaseInfo.finished) {
            deposit(purchaseInfo.transactionId, purchase, product, null);
        } else {
            currencyShopView.hideOverlay();
        }
    }

    /**
     * Goes straight to the server lock and GHome pay. No store inventory is checked on this path.
     */
    @Override
    public void purchase(final ProductListModel.UIProduct product) {
        setTransactionLock(product);
    }

    /**
     * If IabHelper setup is not done, it resets and retries. Otherwise it queries owned purchases
     * for the product. No owned purchase requests a lock. An owned one with a missing or
     * unfinished record opens the unprocessed-purchase dialog. A finished one is consumed, and its
     * record deleted, before the lock is requested.
     */
    public void purchase_backup(final ProductListModel.UIProduct product) {
        if (!iabHelper.isSetupDone()) {
            onGooglePlayStoreReset(product);
        } else {
            currencyShopView.showOverlay(true);

            try {
                iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        if (result.isSuccess()) {

                            final Purchase purchase = inv.getPurchase(product.productDetails.productId);
                            if (purchase == null) {
                                setTransactionLock(product);
                            } else {
                                final PurchaseInfo purchaseInfo = PaymentMethods.readPurchase(product.productDetails.productId);
                                if (purchaseInfo == null || !purchaseInfo.finished) {
                                    currencyShopView.showUnprocessedPurchaseDialog(purchase, purchaseInfo, product);
                                    currencyShopView.hideOverlay();
                                } else {
                                    try {
                                        iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                                            @Override
                                            public void onConsumeFinished(Purchase purchase, IabResult result) {
                                                if (result.isSuccess()) {
                                                    PaymentMethods.deletePurchase(purchaseInfo.transactionId);
                                                    // The new lock is requested only after the old
                                                    // purchase is consumed. A failed consume just hides
                                                    // the overlay.
                                                    setTransactionLock(product);
                                                } else {
                                                    currencyShopView.hideOverlay();
                                                }
                                            }
                                        });
                                    } catch (IabHelper.IabAsyncInProgressException e) {
                                        currencyShopView.hideOverlay();
                                        currencyShopView.showErrorDialog(e);
                                    }
                                }
                            }
                        } else if (!iabHelper.isSetupDone()) {
                            onGooglePlayStoreReset(product);
                        } else {
                            currencyShopView.hideOverlay();
                            currencyShopView.showErrorDialog("ANDROID_ERROR_PAYMENT_STORE_ACCOUNT_FAILED", null);
                        }
                    }
                });
            } catch (Exception e) {
                currencyShopView.hideOverlay();
                currencyShopView.showErrorDialog(e);
            }
        }
    }

    /**
     * Restarts IabHelper setup and, on success, calls purchase(product), which now goes to
     * setTransactionLock. All three error-dialog actions start setup again.
     */
    private void onGooglePlayStoreReset(final ProductListModel.UIProduct product) {
        currencyShopView.showOverlay(true);

        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    purchase(product);
                } else {
                    currencyShopView.hideOverlay();
                    currencyShopView.showErrorDialog("ANDROID_ERROR_PAYMENT_STORE_CONNECTION_FAILED", new ErrorUtil.OnErrorListener() {
                        @Override
                        public void onInternal() {
                            onGooglePlayStoreReset(product);
                        }

                        @Override
                        public void onRetry() {
                            onGooglePlayStoreReset(product);
                        }

                        @Override
                        public void onRecycle() {
                            onGooglePlayStoreReset(product);
                        }
                    });
                }
            }
        });
    }

    /**
     * Turns the store price into the amount sent with the lock request. A price of 120000000
     * micros in JPY gives 120 at scale 0, so intAmount is 120 and amount is 0. A price of 1990000
     * micros in USD gives 1.99 at scale 2, so amount is 1.99f and intAmount is 0.
     */
    private void setTransactionLock(final ProductListModel.UIProduct product) {

        final Currency priceCurrency = Currency.getInstance(product.skuDetails.getPriceCurrencyCode());
        // new BigDecimal(double) keeps the exact binary value, so 1.99 becomes 1.98999…. The
        // setScale with HALF_UP below restores the intended price.
        final BigDecimal priceValue = new BigDecimal(((double) product.skuDetails.getPriceAmountMicros()) / 1000000);

        // JPY is sent as an integer amount, other currencies as a float amount
        int intAmount =0;
        float amount=0;
        switch (product.skuDetails.getPriceCurrencyCode()) {
            case "JPY" : {
                int fractionDigits = priceCurrency != null ? priceCurrency.getDefaultFractionDigits() : 0;
                intAmount=priceValue.setScale(fractionDigits, BigDecimal.ROUND_HALF_UP).intValue();
            } break;
            default: {
                int fractionDigits = priceCurrency != null ? priceCurrency.getDefaultFractionDigits() : 2;
                amount=priceValue.setScale(fractionDigits, BigDecimal.ROUND_HALF_UP).floatValue();
            }
        }

        Observable<Response<TransactionDto>> observable = ApiProvider.setPaymentTransactionLock(
                product.productDetails.productId, amount, intAmount, product.skuDetails.getPriceCurrencyCode());
        final Observable<Response<TransactionDto>> observable1 = observable;

        // The same run wrapper as in loadBillingAmount. onRecycle subscribes again to the same
        // lock Observable, while onRetry rebuilds it with freshly computed amounts.
        new Object() {
            public void run(final Observable<Response<TransactionDto>> observable) {
                ObservableFunctions.call(observable, new Subscriber<TransactionDto>() {
                    @Override
                    public void onCompleted() {
                        currencyShopView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // SERVER_ERROR_PAYMENT_BUY_LIMIT opens the purchase-limit dialog with no
                        // retry. Every other ApiException, an ApiException without an error body,
                        // and any other Throwable all get an error dialog with the same retry and
                        // recycle actions.
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            if (apiException.error != null) {
                                switch (apiException.error.name) {
                                    case "SERVER_ERROR_PAYMENT_BUY_LIMIT":
                                        currencyShopView.showPurchaseLimitDialog();
                                        break;
                                    default:
                                        currencyShopView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                                            @Override
                                            public void onInternal() {
                                            }

                                            @Override
                                            public void onRetry() {
                                                setTransactionLock(product);
                                            }

                                            @Override
                                            public void onRecycle() {
                                                run(observable);
                                            }
                                        });
                                }
                            } else {
                                currencyShopView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                                    @Override
                                    public void onInternal() {
                                    }

                                    @Override
                                    public void onRetry() {
                                        setTransactionLock(product);
                                    }

                                    @Override
                                    public void onRecycle() {
                                        run(observable);
                                    }
                                });
                            }
                        } else {
                            currencyShopView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                                @Override
                                public void onInternal() {
                                }

                                @Override
                                public void onRetry() {
                                    setTransactionLock(product);
                                }

                                @Override
                                public void onRecycle() {
                                    run(observable);
                                }
                            });
                        }

                        // Runs after whichever dialog was chosen, so the overlay is hidden after
                        // every error.
                        currencyShopView.hideOverlay();
                    }

                    @Override
                    public void onNext(TransactionDto transactionDto) {
                        // The product-to-transaction mapping is saved before payment starts, so an
                        // interrupted payment leaves an unfinished local record.
                        if (transactionDto != null) {
                            PaymentMethods.savePurchase(product.productDetails.productId, transactionDto.transactionId);
                            startNewPurchase(product, transactionDto.transactionId);
                        }
                    }
                });
            }
        }.run(observable1);
    }

    /**
     * Requires a saved region under "select_region"; an empty value throws IllegalStateException
     * out of the lock subscriber's onNext. A fresh random UUID is used as callbackInfo on every
     * call, and the region id, product id and server transaction id are passed to GHome pay.
     */
    private void startNewPurchase(final ProductListModel.UIProduct product, final String transId) {

        String jsonRegion = SettingUtil.decodeAndLoadString("select_region");
        Gson gson = new Gson();
        if(jsonRegion.isEmpty()) {
            Log.e(CurrencyShopPresenter.class.getSimpleName(), "LocalRegionJson is EMPTY!!!");
            throw new IllegalStateException("Local region json is empty!!");
        }
        RegionConfigSubBeanDto region = gson.fromJson(jsonRegion, RegionConfigSubBeanDto.class);

        String  callbackInfo = UUID.randomUUID().toString();

        GHome.getInstance().pay(activity, callbackInfo, region.regionid,product.productDetails.productId
                ,transId ,new IGHomeApi.Callback() {
                    @Override
                    public void callback(int code, String message, Map<String, String> extrasMap) {
                        // Logs the result code and message of every pay callback, whatever the
                        // outcome.
                        Log.e(activity.getClass().getName(),
                                String.format("Code:{},Message:{}", code, message));

                        currencyShopView.hideOverlay();

                        // Code 0 marks the local record finished and then refetches the balance.
                        // The balance request has empty error handling, so a failed refetch skips
                        // the completion update without any message.
                        if (code == 0) {

                            PaymentMethods.finishPurchase(transId);

                            // Fetch the latest coin balance
                            ObservableFunctions.call(ApiProvider.getCurrencyStatus(), new Subscriber<CurrencyStatusDto>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(CurrencyStatusDto currencyStatusDto) {
                                    if (currencyStatusDto != null) {
                                        // Builds the completion result from the current time, the
                                        // product's free and paid coins as the added amount, and
                                        // the server balance as the total. With coinFree 10 and
                                        // coinPaid 100, the analytics value is "110".
                                        FinishPurchaseDto coins = new FinishPurchaseDto(System.currentTimeMillis()
                                                , new FinishPurchaseDto.PurchaseResult(
                                                new CurrencyStatusDto.MoogleCoins(product.productDetails.coinFree,product.productDetails.coinPaid)
                                                , new CurrencyStatusDto.MoogleCoins(currencyStatusDto.mogCoins.free, currencyStatusDto.mogCoins.paid)));
                                        // ANALYTICS
                                        AnalyticsUtil.sendEvent(context,
                                                "Coin_Get_Num",
                                                Collections.singletonList(Integer.toString((coins.mogCoins.add.free.intValue() +coins.mogCoins.add.paid.intValue()))));

                                        currencyShopView.onPurchaseComplete(coins);
                                        PaymentModel.getInstance().setCurrencyStatusDto(currencyStatusDto);
                                    }

                                }
                            });

                        } else if(code == -10869609) {
                            // This specific code shows the message as a short toast instead of an
                            // error dialog. Every other nonzero code wraps the message in a
                            // RuntimeException for the error dialog.
                            currencyShopView.showToast(message, Toast.LENGTH_SHORT);
                        } else {
                            currencyShopView.showErrorDialog(new RuntimeException(message));
                        }


                    }
                });


    }

    /**
     * Runs the IabHelper purchase flow with request code 1004. On success it deposits with a null
     * inventory. On failure it deletes the local record created by the lock and calls
     * flagEndAsync, so the helper accepts the next asynchronous operation.
     */
    private void startNewPurchase_backup(final ProductListModel.UIProduct product, final String transId) {
        try {
            iabHelper.launchPurchaseFlow(activity, product.productDetails.productId, 1004, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    if (result.isSuccess()) {
                        deposit(transId, info, product, null);
                    } else {
                        PaymentMethods.deletePurchase(transId);

                        iabHelper.flagEndAsync();
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            currencyShopView.hideOverlay();
            currencyShopView.showErrorDialog(e);
        }
    }

    /**
     * Sends the transaction id, the Base64 of the purchase's original JSON in UTF-8, and its
     * signature. If encoding throws, token stays null and is sent as null. A non-null inv means
     * the call is part of the consume walk. Completion and error then advance using sortOrder as
     * the fullProducts index, which relies on sortOrder matching list position.
     */
    private void deposit(final String transId, final Purchase info, final ProductListModel.UIProduct product, final Inventory inv) {

        String token = null;
        try { token= Base64.encodeToString(info.getOriginalJson().getBytes("UTF-8"), Base64.DEFAULT);} catch (Exception e) {}


        Observable<Response<FinishPurchaseDto>> observable = ApiProvider.finishPurchase(
                transId,token,info.getSignature() );
        final Observable<Response<FinishPurchaseDto>> observable1 = observable;

        new Object() {
            public void run(final Observable<Response<FinishPurchaseDto>> observable) {

                currencyShopView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<FinishPurchaseDto>() {
                    @Override
                    public void onCompleted() {
                        if (inv == null) {
                            currencyShopView.hideOverlay();
                        } else {
                            verifyNextProduct(product.productDetails.sortOrder, inv);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        if (inv == null) {
                            currencyShopView.hideOverlay();
                            // Outside the walk, errors show a dialog in which onRetry re-encodes
                            // and rebuilds the request, while onRecycle subscribes again to the
                            // same Observable.
                            currencyShopView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                                @Override
                                public void onInternal() {
                                }

                                @Override
                                public void onRetry() {
                                    deposit(transId, info, product, inv);
                                }

                                @Override
                                public void onRecycle() {
                                    run(observable);
                                }
                            });
                        } else {
                            // Inside the walk, a failed deposit moves on to the next product
                            // without a dialog.
                            verifyNextProduct(product.productDetails.sortOrder, inv);
                        }

                    }

                    @Override
                    public void onNext(FinishPurchaseDto finishPurchaseDto) {
                        // The record is marked finished before the store consume. If the consume
                        // never succeeds, the finished record makes the later consume paths
                        // consume it and delete it.
                        if (finishPurchaseDto != null) {
                            // ANALYTICS
                            AnalyticsUtil.sendEvent(context,
                                    "Coin_Get_Num",
                                    Collections.singletonList(Integer.toString((finishPurchaseDto.mogCoins.add.free.intValue() +finishPurchaseDto.mogCoins.add.paid.intValue()))));

                            PaymentMethods.finishPurchase(transId);

                            currencyShopView.onPurchaseComplete(finishPurchaseDto);

                            consumeNewPurchase(info, transId);
                        }
                    }
                });
            }
        }.run(observable1);
    }

    /**
     * Deletes the local record only after a successful consume. A failed consume, or another
     * IabHelper operation in progress, leaves the finished record in place.
     */
    private void consumeNewPurchase(final Purchase purchase, final String transId) {
        try {
            iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(final Purchase purchase, IabResult result) {
                    if (result.isSuccess()) {
                        PaymentMethods.deletePurchase(transId);
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            // Ignored
        }
    }

    /**
     * Handles a store purchase that has no local record. It computes the amount the same way as
     * setTransactionLock, obtains a new lock, saves it, and deposits with a null inventory. Errors
     * hide the overlay; onRetry recomputes and rebuilds, while onRecycle subscribes again to the
     * same Observable.
     */
    private void resumeTransaction(final ProductListModel.UIProduct product, final Purchase purchase) {

        final Currency priceCurrency = Currency.getInstance(product.skuDetails.getPriceCurrencyCode());
        final BigDecimal priceValue = new BigDecimal(((double) product.skuDetails.getPriceAmountMicros()) / 1000000);

        // JPY is sent as an integer amount, other currencies as a float amount
        int intAmount =0;
        float amount=0;
        switch (product.skuDetails.getPriceCurrencyCode()) {
            case "JPY" : {
                int fractionDigits = priceCurrency != null ? priceCurrency.getDefaultFractionDigits() : 0;
                intAmount=priceValue.setScale(fractionDigits, BigDecimal.ROUND_HALF_UP).intValue();
            } break;
            default: {
                int fractionDigits = priceCurrency != null ? priceCurrency.getDefaultFractionDigits() : 2;
                amount=priceValue.setScale(fractionDigits, BigDecimal.ROUND_HALF_UP).floatValue();
            }
        }

        Observable<Response<TransactionDto>> observable = ApiProvider.setPaymentTransactionLock(
                product.productDetails.productId, amount, intAmount, product.skuDetails.getPriceCurrencyCode());
        final Observable<Response<TransactionDto>> observable1 = observable;

        new Object() {
            public void run(final Observable<Response<TransactionDto>> observable) {
                ObservableFunctions.call(observable, new Subscriber<TransactionDto>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        currencyShopView.hideOverlay();
                        currencyShopView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onInternal() {
                            }

                            @Override
                            public void onRetry() {
                                resumeTransaction(product, purchase);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }
                        });
                    }

                    @Override
                    public void onNext(TransactionDto transactionDto) {
                        if (transactionDto != null) {
                            PaymentMethods.savePurchase(product.productDetails.productId, transactionDto.transactionId);
                            // The new transaction id is saved first, so deposit's finishPurchase
                            // has a record to mark.
                            deposit(transactionDto.transactionId, purchase, product, null);
                        }
                    }
                });
            }
        }.run(observable1);
    }

    /**
     * Starts the limits load and the balance load side by side. Product loading follows from the
     * balance call, not from this method.
     */
    @Override
    public void prepare() {
        loadBillingLimits();
        loadCurrencyStatus();
    }

    /**
     * Returns null until connect() has run.
     */
    @Override
    public IabHelper getIabHelper() {
        return iabHelper;
    }

    /**
     * Disposes only a helper whose setup finished. disposeWhenFinished lets pending asynchronous
     * operations complete before releasing it.
     */
    @Override
    public void dispose() {
        if (iabHelper != null && iabHelper.isSetupDone()) {
            iabHelper.disposeWhenFinished();
        }
    }
}
