/*
 * Drives the market listing settings screen. It fetches an item's market listings, the user's
 * currency status and birth date, and runs two write flows: registering a new listing and changing
 * a listing's price. Each write flow first requests a market transaction lock, then sends the real
 * request with the returned transaction id, updates the local item store through ItemMethods, logs
 * an analytics event and sends the view back to its listings. Failed calls go to the view with a
 * listener whose retry rebuilds the request from scratch and whose recycle resubscribes the same
 * observable.
 */
package com.quanefen.sight.presenter;

import android.content.Context;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.common.util.AnalyticsUtil;
import com.quanefen.sight.contract.MarketListingSettingsContract;
import com.quanefen.sight.db.methods.ItemMethods;
import com.quanefen.sight.dto.BirthDateDto;
import com.quanefen.sight.dto.CurrencyStatusDto;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.ItemMarketListingDto;
import com.quanefen.sight.dto.MarketListingDto;
import com.quanefen.sight.dto.TransactionDto;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.model.PaymentModel;
import com.quanefen.sight.view.util.ErrorUtil;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class MarketListingSettingsPresenter implements MarketListingSettingsContract.UserActions {

    /**
     * Used only as the Android context when sending analytics events.
     */
    private Context context;
    private MarketListingSettingsContract.View marketListingSettingsView;
    /**
     * Payment type value that marks a point payment; both write flows compare the request's
     * paymentType with it to choose between the Point_ and Coin_ analytics event names.
     */
    private int paymentTypePoint;

    public MarketListingSettingsPresenter(Context context,
                                          MarketListingSettingsContract.View marketListingSettingsView,
                                          int paymentTypePoint) {
        this.context = context;
        this.marketListingSettingsView = marketListingSettingsView;
        this.paymentTypePoint = paymentTypePoint;
    }

    @Override
    public void loadItemMarketListings(final Integer catalogId, final String worldName) {
        // The observable is built once here so that onRecycle can pass the same one back into run,
        // while onRetry calls this method again and builds a fresh one.
        final Observable<Response<ItemMarketListingDto>> observable = ApiProvider.getItemMarketListings(catalogId, worldName);
        // The anonymous object gives the subscriber a named run method it can call again on itself
        // for the recycle path.
        new Object() {
            void run(final Observable<Response<ItemMarketListingDto>> observable) {
                ObservableFunctions.call(observable, new Subscriber<ItemMarketListingDto>() {
                    @Override
                    public void onNext(ItemMarketListingDto itemMarketListingDto) {
                        // Passes the entries list, or null when the response or its entries are
                        // missing, so the view gets null both here and in the error case.
                        marketListingSettingsView.showItemMarketListings((itemMarketListingDto != null && itemMarketListingDto.entries != null) ? itemMarketListingDto.entries : null);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        marketListingSettingsView.hideProgressBar();
                        marketListingSettingsView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                loadItemMarketListings(catalogId, worldName);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                        // After the dialog is shown the view is still handed null, so the listing
                        // display is updated even when the request fails.
                        marketListingSettingsView.showItemMarketListings(null);
                    }
                });
            }
        }.run(observable);
    }

    @Override
    public void loadCurrencyStatus() {
        final Observable<Response<CurrencyStatusDto>> observable = ApiProvider.getCurrencyStatus();
        new Object() {
            void run(final Observable<Response<CurrencyStatusDto>> observable) {
                // The overlay shown here is hidden in onCompleted or onError, so each run,
                // including a recycled one, shows and clears it once.
                marketListingSettingsView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<CurrencyStatusDto>() {
                    @Override
                    public void onNext(CurrencyStatusDto currencyStatusDto) {
                        if (currencyStatusDto != null) {
                            // The role goes to the application singleton and the whole status to
                            // PaymentModel, so other code reads the same values; a null response
                            // leaves both unchanged and skips verification.
                            SightApplication.getInstance().setRole(currencyStatusDto.role);
                            marketListingSettingsView.verifyCurrencyStatus(currencyStatusDto);
                            PaymentModel.getInstance().setCurrencyStatusDto(currencyStatusDto);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        marketListingSettingsView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        marketListingSettingsView.hideOverlay();
                        marketListingSettingsView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                loadCurrencyStatus();
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }
                });
            }
        }.run(observable);
    }

    /**
     * Fire-and-forget request used when the lock call reports an unfinished payment; its result
     * and any error are ignored.
     */
    private void resumeTransaction() {
        ObservableFunctions.call(ApiProvider.resumeTransaction(), new Subscriber<Void>() {
            @Override
            public void onNext(Void unused) {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    @Override
    public void startRegisterListingTransaction(final String cid, final Integer paymentType,
                                                final String characterType, final String storageType,
                                                final ItemListDto.FullItem item, final int stack,
                                                final int sellPrice) {
        // Step one of registering: asks for a market transaction lock, whose transactionId the
        // listing request must carry.
        final Observable<Response<TransactionDto>> observable = ApiProvider.setMarketTransactionLock();
        new Object() {
            void run(final Observable<Response<TransactionDto>> observable) {
                // The overlay is not hidden when the lock call completes; registerListing shows it
                // again and hides it when the listing call finishes or fails.
                marketListingSettingsView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<TransactionDto>() {
                    @Override
                    public void onNext(TransactionDto transactionDto) {
                        if (transactionDto != null) {
                            // The listing request is started from onNext, so it begins while this
                            // lock call is still delivering its result.
                            registerListing(cid, paymentType, transactionDto.transactionId, characterType, storageType, item, stack, sellPrice);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Refreshes the cached currency status silently after the lock call,
                        // without touching the overlay.
                        refreshCurrencyStatus();
                    }

                    @Override
                    public void onError(Throwable e) {
                        marketListingSettingsView.hideOverlay();
                        marketListingSettingsView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                startRegisterListingTransaction(cid, paymentType, characterType, storageType, item, stack, sellPrice);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });

                        // Runs after the dialog is shown: for the unfinished-payment server error
                        // it also asks the server to resume the pending transaction, while other
                        // error names and non-ApiException errors do nothing further.
                        if (e instanceof ApiException
                                && ((ApiException) e).error != null) {
                            switch (((ApiException) e).error.name) {
                                case "SERVER_ERROR_PAYMENT_USE_UNFINISHED":
                                    resumeTransaction();
                                    break;
                            }
                        }
                    }
                });
            }
        }.run(observable);
    }

    /**
     * Quiet version of loadCurrencyStatus: it updates the application role and PaymentModel but
     * shows no overlay, does not call verifyCurrencyStatus and drops errors.
     */
    private void refreshCurrencyStatus() {
        ObservableFunctions.call(ApiProvider.getCurrencyStatus(), new Subscriber<CurrencyStatusDto>() {
            @Override
            public void onNext(CurrencyStatusDto currencyStatusDto) {
                if(currencyStatusDto != null) {
                    SightApplication.getInstance().setRole(currencyStatusDto.role);
                    PaymentModel.getInstance().setCurrencyStatusDto(currencyStatusDto);
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    private void registerListing(final String cid, final Integer paymentType, final String transactionId,
                                 final String characterType, final String storageType,
                                 final ItemListDto.FullItem item, final int stack,
                                 final int sellPrice) {
        // The item is identified by item.instanceInfo.itemId and the price is sent as text, so a
        // sellPrice of 1500 goes out as "1500".
        final Observable<Response<MarketListingDto>> observable = ApiProvider.registerListing(cid, paymentType, transactionId, characterType, storageType, item.instanceInfo.itemId, stack, String.valueOf(sellPrice));
        new Object() {
            void run(final Observable<Response<MarketListingDto>> observable) {
                marketListingSettingsView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<MarketListingDto>() {
                    @Override
                    public void onNext(MarketListingDto marketListingDto) {
                        if (marketListingDto != null) {
                            // The local item store is updated first; analytics and navigation
                            // happen only when ItemMethods.registerListing returns true.
                            if (ItemMethods.registerListing(cid, marketListingDto, item, sellPrice)) {
                                // paymentType is unboxed for the == comparison with the int field,
                                // so it must not be null here; an equal value logs the Point_
                                // event, any other the Coin_ event.
                                AnalyticsUtil.sendEvent(context, paymentType == paymentTypePoint ? "Point_Paid_Market_Sell_Add" :
                                        "Coin_Paid_Market_Sell_Add", null);
                                // The new listing's item id is preferred; when the response
                                // carries no item, the original item id fills both arguments.
                                marketListingSettingsView.returnToListings(marketListingDto.item == null ? item.instanceInfo.itemId : marketListingDto.item.itemId, item.instanceInfo.itemId);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        marketListingSettingsView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        marketListingSettingsView.hideOverlay();
                        // Unlike the read calls, failures here go to handleError rather than
                        // showErrorDialog.
                        marketListingSettingsView.handleError(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                // Retry reuses the transactionId from the earlier lock instead of
                                // requesting a new lock.
                                registerListing(cid, paymentType, transactionId, characterType, storageType, item, stack, sellPrice);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }
                });
            }
        }.run(observable);
    }

    @Override
    public void startChangePriceTransaction(final String cid, final ItemListDto.FullItem item,
                                            final Integer paymentType, final int sellPrice) {
        // Same lock-then-request sequence as startRegisterListingTransaction, with changePrice as
        // the second step.
        final Observable<Response<TransactionDto>> observable = ApiProvider.setMarketTransactionLock();
        new Object() {
            void run(final Observable<Response<TransactionDto>> observable) {
                marketListingSettingsView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<TransactionDto>() {
                    @Override
                    public void onNext(TransactionDto transactionDto) {
                        if (transactionDto != null) {
                            changePrice(cid, item, paymentType, transactionDto.transactionId, sellPrice);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Silent currency refresh after the lock call, matching the register flow.
                        refreshCurrencyStatus();
                    }

                    @Override
                    public void onError(Throwable e) {
                        marketListingSettingsView.hideOverlay();
                        marketListingSettingsView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                startChangePriceTransaction(cid, item, paymentType, sellPrice);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });

                        // Unfinished-payment handling is the same as in the register flow.
                        if (e instanceof ApiException
                                && ((ApiException) e).error != null) {
                            switch (((ApiException) e).error.name) {
                                case "SERVER_ERROR_PAYMENT_USE_UNFINISHED":
                                    resumeTransaction();
                                    break;
                            }
                        }
                    }
                });
            }
        }.run(observable);
    }

    private void changePrice(final String cid, final ItemListDto.FullItem item, final Integer paymentType, final String transactionId,
                             final int sellPrice) {
        // The request carries the existing item id, the lock's transactionId and the price as a
        // string.
        final Observable<Response<Void>> observable = ApiProvider.changePrice(cid, item.instanceInfo.itemId, paymentType, transactionId, String.valueOf(sellPrice));
        new Object() {
            void run(final Observable<Response<Void>> observable) {
                // No overlay is shown here; it relies on the one startChangePriceTransaction put
                // up, which onCompleted or onError below hides.
                ObservableFunctions.call(observable, new Subscriber<Void>() {
                    @Override
                    public void onNext(Void values) {
                        // The response has no body, so onNext only signals success; the local
                        // price update gates analytics and the return to listings.
                        if (ItemMethods.changePrice(item.instanceInfo.itemId, sellPrice)) {
                            AnalyticsUtil.sendEvent(context, paymentType == paymentTypePoint ? "Point_Paid_Market_Sell_Change" :
                                    "Coin_Paid_Market_Sell_Change", null);
                            // A price change keeps the same item id, so it is passed as both the
                            // new and the original id.
                            marketListingSettingsView.returnToListings(item.instanceInfo.itemId, item.instanceInfo.itemId);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        marketListingSettingsView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        marketListingSettingsView.hideOverlay();
                        marketListingSettingsView.handleError(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                changePrice(cid, item, paymentType, transactionId, sellPrice);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }
                });
            }
        }.run(observable);
    }

    @Override
    public void loadBirthDate() {
        final Observable<Response<BirthDateDto>> observable = ApiProvider.getBirthDate();
        new Object() {
            void run(final Observable<Response<BirthDateDto>> observable) {
                marketListingSettingsView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<BirthDateDto>() {
                    @Override
                    public void onNext(BirthDateDto birthDateDto) {
                        // The DTO is passed on without a null check, so the view may receive null.
                        marketListingSettingsView.startNextActivityOnInsufficientCurrency(birthDateDto);
                    }

                    @Override
                    public void onCompleted() {
                        marketListingSettingsView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        marketListingSettingsView.hideOverlay();
                        marketListingSettingsView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                loadBirthDate();
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }
                });
            }
        }.run(observable);
    }
}
