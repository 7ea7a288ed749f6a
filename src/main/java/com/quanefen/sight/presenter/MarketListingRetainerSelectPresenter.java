/*
 * Drives the screen where a retainer is chosen for market listings. It loads the retainer list,
 * stops or resumes a retainer's listing, and after a stop downloads that retainer's full data
 * before opening the listing screen. Each action wraps an ApiProvider observable in a local
 * Observer class whose run subscribes through ObservableFunctions.call. On error the dialog offers
 * a retry, which starts the action again with a new request, or a recycle, which resubscribes to
 * the same observable. stopListing hands off to loadRetainerInfo when it succeeds.
 * loadRetainerInfo replaces the retainer's cached items and sales history, then passes the
 * refreshed selection to the view.
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.api.ItemService;
import com.quanefen.sight.api.MarketService;
import com.quanefen.sight.common.util.DateUtil;
import com.quanefen.sight.contract.MarketListingRetainerSelectContract;
import com.quanefen.sight.db.methods.ItemMethods;
import com.quanefen.sight.db.methods.MarketMethods;
import com.quanefen.sight.db.methods.RetainerMethods;
import com.quanefen.sight.dto.RetainerInfoDto;
import com.quanefen.sight.dto.RetainerListDto;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.model.MarketListingRetainerSelection;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class MarketListingRetainerSelectPresenter implements MarketListingRetainerSelectContract.UserActions {
    private final MarketListingRetainerSelectContract.View marketListingRetainerSelectView;
    private final ItemService itemService;
    private final MarketService marketService;

    public MarketListingRetainerSelectPresenter(MarketListingRetainerSelectContract.View marketListingRetainerSelectView, ItemService itemService, MarketService marketService) {
        this.marketListingRetainerSelectView = marketListingRetainerSelectView;
        this.itemService = itemService;
        this.marketService = marketService;
    }

    @Override
    public void loadSelections() {
        class Observer {
            public void run(final Observable<Response<RetainerListDto>> observable) {
                ObservableFunctions.call(observable, new Subscriber<RetainerListDto>() {
                    @Override
                    public void onCompleted() {
                        // The selections are read in onCompleted, after onNext has saved the
                        // retainers, so the list reflects this response. If the response or its
                        // retainer list was null, nothing was saved and the view shows whatever
                        // was stored before.
                        List<MarketListingRetainerSelection> selections
                                = RetainerMethods.readMarketListingRetainerSelections();
                        marketListingRetainerSelectView.showSelections(selections);
                    }

                    @Override
                    public void onError(Throwable e) {
                        marketListingRetainerSelectView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                loadSelections();
                            }

                            @Override
                            public void onRecycle() {
                                // A new Observer resubscribes to the same observable. onRetry
                                // instead calls loadSelections, which asks ApiProvider for a new
                                // one.
                                new Observer().run(observable);
                            }

                            @Override
                            public void onInternal() {
                                //do nothing
                            }
                        });
                    }

                    @Override
                    public void onNext(RetainerListDto retainerListDto) {
                        if (retainerListDto != null && retainerListDto.retainer != null) {
                            RetainerMethods.saveRetainers(retainerListDto.retainer);
                        }
                    }
                });
            }
        }

        Observer observer = new Observer();
        Observable<Response<RetainerListDto>> observable
                = ApiProvider.getRetainers();
        observer.run(observable);
    }

    @Override
    public void stopListing(final MarketListingRetainerSelection selection) {
        class Observer {
            public void run(final Observable<Response<Void>> observable) {
                // The overlay is not hidden in this flow's onCompleted. On success it stays up
                // until loadRetainerInfo completes or fails.
                marketListingRetainerSelectView.showOverlay(true);

                ObservableFunctions.call(observable, new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        marketListingRetainerSelectView.hideOverlay();
                        marketListingRetainerSelectView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                stopListing(selection);
                            }

                            @Override
                            public void onRecycle() {
                                new Observer().run(observable);
                            }

                            @Override
                            public void onInternal() {
                                //do nothing
                            }
                        });
                        // onSelectionProcessed runs right after the dialog is shown, without
                        // waiting for the user to pick retry or recycle.
                        marketListingRetainerSelectView.onSelectionProcessed();
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // The listing stop succeeded on the server, so the retainer's current data
                        // is fetched next.
                        loadRetainerInfo(selection);
                    }
                });
            }
        }

        Observer observer = new Observer();
        Observable<Response<Void>> observable
                = ApiProvider.stopListing(selection.retainer.retainerId);
        observer.run(observable);
    }

    @Override
    public void resumeListing(final MarketListingRetainerSelection selection) {
        class Observer {
            public void run(final Observable<Response<Void>> observable) {
                marketListingRetainerSelectView.showOverlay(true);

                ObservableFunctions.call(observable, new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        marketListingRetainerSelectView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        marketListingRetainerSelectView.hideOverlay();
                        marketListingRetainerSelectView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                resumeListing(selection);
                            }

                            @Override
                            public void onRecycle() {
                                new Observer().run(observable);
                            }

                            @Override
                            public void onInternal() {
                                //do nothing
                            }
                        });
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // The expiry is the time DateUtil.getEndOfDayTime gives for now, moved one
                        // week forward. Calendar.add with WEEK_OF_YEAR adds seven days: if the
                        // first value falls on day 10 of a month, the saved one falls on day 17 at
                        // the same time of day.
                        Calendar calendar = Calendar.getInstance();
                        long millis = DateUtil.getEndOfDayTime(calendar.getTimeInMillis());
                        calendar.setTimeInMillis(millis);
                        calendar.add(Calendar.WEEK_OF_YEAR, 1);
                        // The list is reloaded only when saveExpiryDate returns true. The view's
                        // resumeListing is called in either case.
                        if (RetainerMethods.saveExpiryDate(selection.retainer.retainerId, calendar.getTimeInMillis())) {
                            List<MarketListingRetainerSelection> selections
                                    = RetainerMethods.readMarketListingRetainerSelections();
                            marketListingRetainerSelectView.showSelections(selections);
                        }
                        marketListingRetainerSelectView.resumeListing(selection);
                    }
                });
            }
        }

        Observer observer = new Observer();
        Observable<Response<Void>> observable
                = ApiProvider.resumeListing(selection.retainer.retainerId);
        observer.run(observable);
    }

    private void loadRetainerInfo(final MarketListingRetainerSelection selection) {
        // The cached items and sales history are deleted at once, before the request is sent. If
        // the request fails, this retainer has no local items or history until a retry succeeds. A
        // retry runs loadRetainerInfo again and deletes again.
        ItemMethods.deleteItems(selection.retainer.retainerId);
        MarketMethods.deleteTransactionHistory(selection.retainer.retainerId);

        class Observer {
            public void run(final Observable<Response<RetainerInfoDto>> observable) {
                ObservableFunctions.call(observable, new Subscriber<RetainerInfoDto>() {
                    @Override
                    public void onCompleted() {
                        marketListingRetainerSelectView.hideOverlay();
                        // Both the success and the error path end with hideOverlay and
                        // onSelectionProcessed, closing the overlay opened by stopListing.
                        marketListingRetainerSelectView.onSelectionProcessed();
                    }

                    @Override
                    public void onError(Throwable e) {
                        marketListingRetainerSelectView.hideOverlay();
                        marketListingRetainerSelectView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                loadRetainerInfo(selection);
                            }

                            @Override
                            public void onRecycle() {
                                new Observer().run(observable);
                            }

                            @Override
                            public void onInternal() {
                                //do nothing
                            }
                        });
                        marketListingRetainerSelectView.onSelectionProcessed();
                    }

                    @Override
                    public void onNext(RetainerInfoDto retainerInfoDto) {
                        // A null response skips all saving and the screen switch. onCompleted
                        // still hides the overlay and reports the selection as processed.
                        if (retainerInfoDto != null) {
                            // Save order: items, sales history, the acquisition time set to now,
                            // then the selection summary. The summary must be saved before the
                            // read below so the found selection reflects this response.
                            ItemMethods.saveItems(selection.retainer.retainerId, retainerInfoDto);
                            MarketMethods.saveTransactionHistory(selection.retainer.retainerId, retainerInfoDto.salesHistory);
                            ItemMethods.saveItemAcquisitionDate(selection.retainer.retainerId, true, Calendar.getInstance().getTimeInMillis());
                            RetainerMethods.saveMarketListingRetainerSelection(selection.retainer.retainerId, retainerInfoDto);
                            // IterableUtils.find returns the first selection whose retainerId
                            // equals the one just stopped, or null if none matches.
                            MarketListingRetainerSelection updatedSelection = IterableUtils.find(
                                    RetainerMethods.readMarketListingRetainerSelections(),
                                    new Predicate<MarketListingRetainerSelection>() {
                                        @Override
                                        public boolean evaluate(MarketListingRetainerSelection object) {
                                            return object.retainer.retainerId.equals(selection.retainer.retainerId);
                                        }
                                    }
                            );
                            // The listing activity opens only when the refreshed selection was
                            // found.
                            if (updatedSelection != null) {
                                marketListingRetainerSelectView.startMarketListingActivity(updatedSelection);
                            }
                        }
                    }
                });
            }
        }

        Observer observer = new Observer();
        Observable<Response<RetainerInfoDto>> observable
                = ApiProvider.getRetainerInfo(selection.retainer.retainerId);
        observer.run(observable);
    }
}
