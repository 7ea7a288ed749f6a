/*
 * Drives the market purchase confirmation screen. prepare builds a full listing from local game
 * data, and loadCurrencyStatus and loadBirthDate fetch account data for the view. A purchase runs
 * in two requests: startPurchaseItemTransaction takes a transaction lock, and the transaction id
 * it returns is handed to purchaseItem. On success purchaseItem records the item locally, marks
 * the listing as expired, sends an analytics event and returns the view to the listings. Each
 * request sits inside an anonymous object's run method, so an error dialog can either build a
 * fresh request (onRetry) or resubscribe to the same observable (onRecycle).
 */
package com.quanefen.sight.presenter;

import android.content.Context;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.api.MarketService;
import com.quanefen.sight.api.PaymentService;
import com.quanefen.sight.common.util.AnalyticsUtil;
import com.quanefen.sight.contract.MarketPurchaseConfirmContract;
import com.quanefen.sight.db.methods.GameResourceMethods;
import com.quanefen.sight.db.methods.ItemMethods;
import com.quanefen.sight.db.methods.MarketMethods;
import com.quanefen.sight.dto.BirthDateDto;
import com.quanefen.sight.dto.CurrencyStatusDto;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.ItemMarketListingDto;
import com.quanefen.sight.dto.PurchaseItemDto;
import com.quanefen.sight.dto.TransactionDto;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.dto.game.Item;
import com.quanefen.sight.dto.game.Materia;
import com.quanefen.sight.dto.game.Stain;
import com.quanefen.sight.model.PaymentModel;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class MarketPurchaseConfirmPresenter implements MarketPurchaseConfirmContract.UserActions {

    private Context context;

    private MarketPurchaseConfirmContract.View marketPurchaseConfirmView;
    private PaymentService paymentService;
    private MarketService marketService;

    /**
     * Compared with the pointType of a purchase to pick the analytics event name.
     */
    private int paymentTypePoint;
    /**
     * Read once at construction from the downloaded define "ITEM_CATEGORY_STAIN"; prepare uses it
     * to detect items that are themselves stains.
     */
    private int stainCategory;

    public MarketPurchaseConfirmPresenter(Context context, MarketPurchaseConfirmContract.View marketPurchaseConfirmView, PaymentService paymentService, MarketService marketService, int paymentTypePoint) {
        this.context = context;
        this.marketPurchaseConfirmView = marketPurchaseConfirmView;
        this.paymentService = paymentService;
        this.marketService = marketService;
        this.paymentTypePoint = paymentTypePoint;

        stainCategory = DataStorage.getInstance().getDownloadDefineInteger("ITEM_CATEGORY_STAIN");
    }

    @Override
    public void loadCurrencyStatus() {
        // Created outside run so that onRecycle can resubscribe to this same observable, while
        // onRetry calls loadCurrencyStatus again and builds a new one.
        final Observable<Response<CurrencyStatusDto>> observable = ApiProvider.getCurrencyStatus();

        new Object() {
            public void run(final Observable<Response<CurrencyStatusDto>> observable) {
                marketPurchaseConfirmView.showOverlay(true);

                ObservableFunctions.call(observable, new Subscriber<CurrencyStatusDto>() {
                    @Override
                    public void onCompleted() {
                        marketPurchaseConfirmView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        marketPurchaseConfirmView.hideOverlay();

                        marketPurchaseConfirmView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                loadCurrencyStatus();
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() { }
                        });
                    }

                    @Override
                    public void onNext(CurrencyStatusDto currencyStatusDto) {
                        // A null body leaves the role, the view and the cached PaymentModel status
                        // untouched.
                        if (currencyStatusDto == null)
                            return;

                        // The application role is updated before the view checks the status; the
                        // status is cached in PaymentModel only after the view has seen it.
                        SightApplication.getInstance().setRole(currencyStatusDto.role);

                        marketPurchaseConfirmView.verifyCurrencyStatus(currencyStatusDto);

                        PaymentModel.getInstance().setCurrencyStatusDto(currencyStatusDto);
                    }
                });
            }
        }.run(observable);
    }

    /**
     * Sends the resume request and ignores its result and errors; the only caller is the lock
     * error path for SERVER_ERROR_PAYMENT_USE_UNFINISHED.
     */
    private void resumeTransaction() {
        Observable<Response<Void>> observable = ApiProvider.resumeTransaction();

        ObservableFunctions.call(observable, new Subscriber<Void>() {
            @Override
            public void onCompleted() { }
            @Override
            public void onError(Throwable e) { }
            @Override
            public void onNext(Void aVoid) { }
        });
    }

    /**
     * A silent variant of loadCurrencyStatus: no overlay, no view callback, and errors are
     * dropped. It only refreshes the role and the cached PaymentModel status.
     */
    private void refreshCurrencyStatus() {
        Observable<Response<CurrencyStatusDto>> observable = ApiProvider.getCurrencyStatus();

        ObservableFunctions.call(observable, new Subscriber<CurrencyStatusDto>() {
            @Override
            public void onCompleted() { }

            @Override
            public void onError(Throwable e) { }

            @Override
            public void onNext(CurrencyStatusDto currencyStatusDto) {
                if (currencyStatusDto == null)
                    return;

                SightApplication.getInstance().setRole(currencyStatusDto.role);

                PaymentModel.getInstance().setCurrencyStatusDto(currencyStatusDto);
            }
        });
    }

    @Override
    public void startPurchaseItemTransaction(final ItemMarketListingDto.FullMarketListing listing, final int price, final int pointType) {
        final Observable<Response<TransactionDto>> observable = ApiProvider.setMarketTransactionLock();

        new Object() {
            public void run(final Observable<Response<TransactionDto>> observable) {
                marketPurchaseConfirmView.showOverlay(true);

                ObservableFunctions.call(observable, new Subscriber<TransactionDto>() {
                    @Override
                    public void onCompleted() {
                        // The overlay shown above is not hidden when the lock completes; the
                        // subscriber in purchaseItem hides it once the purchase request ends.
                        refreshCurrencyStatus();
                    }

                    @Override
                    public void onError(Throwable e) {
                        marketPurchaseConfirmView.hideOverlay();
                        marketPurchaseConfirmView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                startPurchaseItemTransaction(listing, price, pointType);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() { }
                        });

                        // The error dialog has already been shown; an unfinished-payment error
                        // additionally triggers a background resumeTransaction.
                        if (e instanceof ApiException) {
                            final ApiException apiException = (ApiException) e;

                            if (apiException.error != null) {
                                switch (apiException.error.name) {
                                    case "SERVER_ERROR_PAYMENT_USE_UNFINISHED" :
                                        resumeTransaction();
                                        break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onNext(TransactionDto transactionDto) {
                        if (transactionDto == null)
                            return;

                        // The lock's transactionId is the one sent with the purchase request. A
                        // null body stops the flow here without making a purchase request.
                        purchaseItem(listing, price, pointType, transactionDto.transactionId);
                    }
                });
            }
        }.run(observable);
    }

    private void purchaseItem(final ItemMarketListingDto.FullMarketListing listing, final int price, final int pointType, final String transactionId) {
        // Request arguments are, in order: point type, transaction id, listing catalog id, listing
        // item id and price.
        final Observable<Response<PurchaseItemDto>> observable = ApiProvider.purchaseItem(pointType, transactionId, listing.info.catalogId, listing.info.itemId, price);

        new Object() {
            // No showOverlay call here; the overlay raised by startPurchaseItemTransaction is
            // still on screen.
            public void run(final Observable<Response<PurchaseItemDto>> observable) {
                ObservableFunctions.call(observable, new Subscriber<PurchaseItemDto>() {
                    @Override
                    public void onCompleted() {
                        marketPurchaseConfirmView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof ApiException) {
                            final ApiException apiException = (ApiException) e;
                            if (apiException.error != null) {
                                switch (apiException.error.name) {
                                    // Both buy-failure codes store the listing through
                                    // MarketMethods.saveExpiredListing with the current time, then
                                    // fall through to the common error handling below.
                                    case "SERVER_ERROR_MARKET_BUY_NG" : // fall through
                                    case "SERVER_ERROR_MARKET_BUY_UNKNOWN" :
                                        MarketMethods.saveExpiredListing(listing.info.itemId,listing.info.catalogId, System.currentTimeMillis());
                                        break;

                                    default :
                                        break;
                                }
                            }
                        }

                        marketPurchaseConfirmView.hideOverlay();
                        // Errors go to handleError, not showErrorDialog. onRetry reuses the same
                        // transactionId, so a retry does not request a new lock.
                        marketPurchaseConfirmView.handleError(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                purchaseItem(listing, price, pointType, transactionId);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() { }
                        });
                    }

                    @Override
                    public void onNext(PurchaseItemDto purchaseItemDto) {
                        // The crystal check runs last, so it wins if both isItem and isCrystal are
                        // true. If neither is true, the method returns with no local update and no
                        // navigation.
                        ItemListDto.BaseItem baseItem = null;

                        if (purchaseItemDto.isItem())
                            baseItem = purchaseItemDto.bag;

                        if (purchaseItemDto.isCrystal())
                            baseItem = purchaseItemDto.crystal;

                        if (baseItem == null)
                            return;

                        // The listing is marked, the event sent and the view returned only when
                        // the local save reports true. Example: pointType equal to
                        // paymentTypePoint sends "Point_Paid_Market_Buy"; any other value sends
                        // "Coin_Paid_Market_Buy".
                        if (ItemMethods.purchaseItem(purchaseItemDto)) {
                            MarketMethods.saveExpiredListing(baseItem.itemId, baseItem.catalogId, System.currentTimeMillis());

                            AnalyticsUtil.sendEvent(context, pointType == paymentTypePoint ? "Point_Paid_Market_Buy" : "Coin_Paid_Market_Buy", null);

                            marketPurchaseConfirmView.returnToListings(purchaseItemDto.gil);
                        }
                    }
                });
            }
        }.run(observable);
    }

    /**
     * Fetches the birth date and passes it to the view, which uses it to start the next screen
     * when currency is insufficient; the body is passed on without a null check.
     */
    @Override
    public void loadBirthDate() {
        final Observable<Response<BirthDateDto>> observable = ApiProvider.getBirthDate();

        new Object() {
            public void run(final Observable<Response<BirthDateDto>> observable) {
                marketPurchaseConfirmView.showOverlay(true);

                ObservableFunctions.call(observable, new Subscriber<BirthDateDto>() {

                    @Override
                    public void onCompleted() {
                        marketPurchaseConfirmView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        marketPurchaseConfirmView.hideOverlay();
                        marketPurchaseConfirmView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                loadBirthDate();
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() { }
                        });
                    }

                    @Override
                    public void onNext(BirthDateDto birthDateDto) {
                        marketPurchaseConfirmView.startNextActivityOnInsufficientCurrency(birthDateDto);
                    }
                });
            }
        }.run(observable);
    }

    /**
     * Runs synchronously on local data only. The result reaches the view through showListing as a
     * FullMarketListing.
     */
    @Override
    public void prepare(ItemMarketListingDto.BaseMarketListing resultListing, String eorzeaIconUrl, String eorzeaDbItemUrl) {
        // The owned crystal count for this catalog id is shown only when the listing is a crystal.
        if (DataStorage.getInstance().isCrystal(resultListing.catalogId)) {
            final String myCharacterId = SightApplication.getInstance().getMyCharacterId();
            int count = ItemMethods.countCrystals(myCharacterId, resultListing.catalogId);

            marketPurchaseConfirmView.setCrystalsCount(count);
        }

        final Item item = GameResourceMethods.readItem(resultListing.catalogId);

        // Collecting into a set means each key is queried once. Example: materia (key 5, grade 1)
        // and (key 5, grade 2) produce the single query key 5.
        final Set<Integer> materiaKeys = new HashSet<>();
        if (resultListing.materia != null && !resultListing.materia.isEmpty()) {
            for (ItemListDto.BaseMateria baseMateria : resultListing.materia) {
                materiaKeys.add(baseMateria.key);
            }
        }

        List<Materia> materiaList = new ArrayList<>();

        if (!materiaKeys.isEmpty()) {
            materiaList = GameResourceMethods.readMaterias(new ArrayList<>(materiaKeys));
        }

        // Each listing materia is matched to a read row on both key and grade, keeping listing
        // order. IterableUtils.find returns null when no row matches, and that null is still
        // added.
        List<Materia> materias = new ArrayList<>();
        // If there were no keys, or the read returned nothing, materias stays empty.
        if (!materiaList.isEmpty()) {
            for (final ItemListDto.BaseMateria baseMateria : resultListing.materia) {
                Materia m = IterableUtils.find(materiaList, new Predicate<Materia>() {
                    @Override
                    public boolean evaluate(Materia object) {
                        return object.key.equals(baseMateria.key) && object.grade.equals(baseMateria.grade);
                    }
                });

                materias.add(m);
            }
        }

        // The listing's own stain wins when it is non-zero. Otherwise, for an item in the stain
        // category, the stain id is item.categoryArg; for example stain 0 with categoryArg 12
        // reads stain 12. In every other case the stain stays null.
        Stain baseStain = null;

        if (resultListing.stain != 0) {
            baseStain = GameResourceMethods.readStain(resultListing.stain);
        } else if (item.category == stainCategory) {
            baseStain = GameResourceMethods.readStain(item.categoryArg);
        }

         marketPurchaseConfirmView.showListing(new ItemMarketListingDto.FullMarketListing(resultListing, eorzeaIconUrl, eorzeaDbItemUrl, item, materias, baseStain));
    }
}
