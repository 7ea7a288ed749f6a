/*
 * Drives a market-listing screen: it fetches normal and HQ listings for one item and world, checks
 * the player's login state and bag data, and passes results or errors to the view. Each request is
 * wrapped in an anonymous object whose run method subscribes to the observable. On error, onRetry
 * re-enters the public method with a fresh request, while onRecycle calls run again on the same
 * observable. The expiredListings field, loaded by prepare, is shared by both listing loads and
 * filters their entries. Bag data comes either from the server through loadItems or from locally
 * stored items.
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.contract.ItemMarketListingContract;
import com.quanefen.sight.db.methods.CharacterWorldMethods;
import com.quanefen.sight.db.methods.ItemMethods;
import com.quanefen.sight.db.methods.MarketMethods;
import com.quanefen.sight.dto.CharacterWorldDto;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.ItemMarketListingDto;
import com.quanefen.sight.dto.ItemMarketListingHqDto;
import com.quanefen.sight.dto.app.DefineError;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

/**
 * Holds the view it was built with and calls back into it from every subscriber; it keeps no other
 * state besides expiredListings.
 */
public class ItemMarketListingPresenter implements ItemMarketListingContract.UserActions {
    private ItemMarketListingContract.View itemMarketListingView;
    /**
     * Starts empty, so a listing load made before prepare keeps every entry; prepare replaces the
     * whole list with the stored expired entries for the item.
     */
    private List<String> expiredListings = new ArrayList<>();

    public ItemMarketListingPresenter(ItemMarketListingContract.View itemMarketListingView) {
        this.itemMarketListingView = itemMarketListingView;
    }

    @Override
    public void loadItemMarketListings(final Integer itemId, final String worldName) {
        Observable<Response<ItemMarketListingDto>> observable = ApiProvider.getItemMarketListings(itemId, worldName);

        // The anonymous object gives the subscriber a named run method it can call on itself, so
        // onRecycle can resubscribe to the same observable without rebuilding the request.
        new Object() {
            public void run(final Observable<Response<ItemMarketListingDto>> observable) {
                ObservableFunctions.call(observable, new Subscriber<ItemMarketListingDto>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Shows the error with a listener whose retry builds a new request for the
                        // same item and world, and whose recycle resubscribes to the existing
                        // observable.
                        itemMarketListingView.showErrorDialog(e,new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                loadItemMarketListings(itemId, worldName);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }
                            @Override
                            public void onInternal() {
                            }
                        });
                        // Runs right after the dialog is shown, so the view gets null listings on
                        // every failure; false marks these as the normal-quality listings.
                        itemMarketListingView.setListings(null, false);
                    }

                    @Override
                    public void onNext(ItemMarketListingDto listings) {
                        // A null body leaves the view unchanged: no urls and no listings are set.
                        if (listings!=null) {
                            List<ItemMarketListingDto.BaseMarketListing> filteredListings = new ArrayList<>();
                            // Keeps an entry only when its itemId is not contained in
                            // expiredListings; for example, with three entries and one match, two
                            // are passed to setListings.
                            for (ItemMarketListingDto.BaseMarketListing listing: listings.entries) {
                                if (!expiredListings.contains(listing.itemId)) {
                                    filteredListings.add(listing);
                                }
                            }
                            // Icon urls and the external item id are set before the listings, on
                            // every non-null response.
                            itemMarketListingView.setUrls(listings.icon, listings.iconHq, listings.eorzeadbItemId);
                            itemMarketListingView.setListings(filteredListings, false);
                        }
                    }
                });
            }
        }.run(observable);
    }
    

    /**
     * Follows the same flow as loadItemMarketListings but reads entriesHq and passes true as the
     * HQ flag to setListings.
     */
    @Override
    public void loadItemMarketHqListings(final Integer itemId, final String worldName) {
        Observable<Response<ItemMarketListingHqDto>> observable = ApiProvider.getItemMarketHqListings(itemId, worldName);

        new Object() {
            public void run(final Observable<Response<ItemMarketListingHqDto>> observable) {
                ObservableFunctions.call(observable, new Subscriber<ItemMarketListingHqDto>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        itemMarketListingView.showErrorDialog(e,new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                loadItemMarketHqListings(itemId, worldName);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }
                            @Override
                            public void onInternal() {
                            }
                        });
                        // true marks the cleared listings as the HQ set.
                        itemMarketListingView.setListings(null, true);
                    }

                    @Override
                    public void onNext(ItemMarketListingHqDto listings) {
                        if (listings!=null) {
                            List<ItemMarketListingDto.BaseMarketListing> filteredListings = new ArrayList<>();
                            for (ItemMarketListingDto.BaseMarketListing listing: listings.entriesHq) {
                                if (!expiredListings.contains(listing.itemId)) {
                                    filteredListings.add(listing);
                                }
                            }
                            itemMarketListingView.setUrls(listings.icon, listings.iconHq, listings.eorzeadbItemId);
                            itemMarketListingView.setListings(filteredListings, true);
                        }
                    }
                });
            }
        }.run(observable);
    }

    /**
     * Asks the server for the character's world and login state, then either loads bag data or
     * routes a login error through handleException.
     */
    @Override
    public void checkLoginStatus() {
        Observable<Response<CharacterWorldDto>> observable = ApiProvider.getCharacterWorlds();
        new Object() {
            public void run(final Observable<Response<CharacterWorldDto>> observable) {
                ObservableFunctions.call(observable, new Subscriber<CharacterWorldDto>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The game-login dialog is hidden before any error is shown, so the error
                        // dialog is not stacked over it.
                        itemMarketListingView.hideGameLoginDialog();
                        handleException(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                checkLoginStatus();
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

                    @Override
                    public void onNext(CharacterWorldDto characterWorldDto) {
                        if (characterWorldDto!=null) {

                            // The stored world is read before the new one is saved, so the
                            // comparison below is against the previous value, not the one just
                            // written.
                            CharacterWorldDto previousCharacterWorld = CharacterWorldMethods.readCharacterWorld();
                            CharacterWorldMethods.saveCharacterWorld(characterWorldDto);

                            if (!characterWorldDto.currentWorld.equals(previousCharacterWorld.currentWorld)) {
                                // Current world changed since the last read; alert the user.
                                itemMarketListingView.showCurrentWorldChangedErrorDialog();
                                return;
                            }

                            // Only a loginStatusCode of 0 leads to bag data; any other code is
                            // turned into an error below.
                            if (characterWorldDto.loginStatusCode == 0) {
                                // When getBagFlag is true the bag is fetched from the server;
                                // otherwise stored items are used if present.
                                if (characterWorldDto.getBagFlag) {
                                    loadItems();

                                } else {
                                    List<ItemListDto.FullItem> currency = ItemMethods.readItems(SightApplication.getInstance().getMyCharacterId(), "currency");
                                    // A null result means no currency was stored, so the server
                                    // fetch is used instead. Example: one stored currency entry
                                    // with stack 1500 gives handleItemsResult(1500, stored bag
                                    // count).
                                    if (currency==null) {
                                        loadItems();
                                    } else {
                                        int gil = 0;
                                        // An empty currency list still counts as stored data and
                                        // reports 0 gil.
                                        if (!currency.isEmpty()) {
                                            gil = currency.get(0).instanceInfo.stack;
                                        }
                                        int inventory = ItemMethods.countItems(SightApplication.getInstance().getMyCharacterId(), "bag");
                                        itemMarketListingView.handleItemsResult(gil, inventory);
                                    }
                                }

                            } else {
                                itemMarketListingView.hideGameLoginDialog();
                                // The status code is mapped to a DefineError and wrapped in an
                                // ApiException so handleException can switch on its name like any
                                // server error.
                                DefineError defineError = DataStorage.getInstance().getAppDefineError(characterWorldDto.loginStatusCode);
                                ApiException apiException = new ApiException(defineError);
                                handleException(apiException, new ErrorUtil.OnErrorListener() {
                                    @Override
                                    public void onRetry() {
                                        checkLoginStatus();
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
                        }
                    }
                });
            }
        }.run(observable);
    }

    /**
     * Routes one error to a view dialog: only an ApiException whose error name is
     * SERVER_ERROR_LOGIN_PLAYING_GAME leads to the logout confirmation. Every other case,
     * including a null error or a non-API throwable, shows the error dialog with the given
     * listener.
     */
    private void handleException(Throwable e, ErrorUtil.OnErrorListener onErrorListener) {
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            if (apiException.error!=null) {
                switch (apiException.error.name) {
                    case "SERVER_ERROR_LOGIN_PLAYING_GAME":
                        // The logout confirmation is shown without the listener, so no retry or
                        // recycle is offered on this path.
                        itemMarketListingView.showConfirmGameLogoutDialog();
                        break;
                    default:
                        itemMarketListingView.showErrorDialog(e, onErrorListener);
                        break;
                }
            } else {
                itemMarketListingView.showErrorDialog(e, onErrorListener);
            }
        } else {
            itemMarketListingView.showErrorDialog(e, onErrorListener);
        }
    }

    @Override
    public void loadItems() {
        // Runs before the request is built, so whatever it removes is gone even if the request
        // later fails.
        ItemMethods.deleteItems(null);
        Observable<Response<ItemListDto>> observable = ApiProvider.getCharacterItems();
        new Object() {
            public void run(final Observable<Response<ItemListDto>> observable) {
                // Uses callLong, unlike the other requests here, which use call.
                ObservableFunctions.callLong(observable, new Subscriber<ItemListDto>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Retry goes back through checkLoginStatus instead of calling loadItems
                        // directly, so the login state and world are checked again before any new
                        // fetch.
                        itemMarketListingView.handleItemsError(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                checkLoginStatus();
                                // Force the login dialog to show again
                                itemMarketListingView.showGameLoginDialog(false);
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

                    @Override
                    public void onNext(ItemListDto items) {
                        if (items!=null) {
                            // Chocobo bags count as present only when both the free and the paid
                            // bag are non-null; one null gives false.
                            boolean hasChocoboBags = items.chocoboBagFree != null && items.chocoboBagPaid != null;
                            ItemMethods.saveStatus(SightApplication.getInstance().getMyCharacterId(), hasChocoboBags);
                            // The status, the items and an acquisition time taken from the current
                            // clock are all stored before the view is told, so a later loadBagInfo
                            // or checkLoginStatus reads this data.
                            ItemMethods.saveItems(SightApplication.getInstance().getMyCharacterId(), items);
                            ItemMethods.saveItemAcquisitionDate(SightApplication.getInstance().getMyCharacterId(), false, Calendar.getInstance().getTimeInMillis());
                            // Gil and bag size come straight from the response rather than from
                            // the stored items.
                            int gil = items.gil.stack;
                            int inventory = items.bag.size();
                            itemMarketListingView.handleItemsResult(gil, inventory);
                        }
                    }
                });
            }
        }.run(observable);

    }

    /**
     * Reads gil and bag count from stored items only, with no network call, and hands them to
     * setBagInfo. A null or empty currency list gives 0 gil.
     */
    @Override
    public void loadBagInfo() {
        List<ItemListDto.FullItem> currency = ItemMethods.readItems(SightApplication.getInstance().getMyCharacterId(), "currency");
        int gil = 0;
        if (currency != null && !currency.isEmpty()) {
            gil = currency.get(0).instanceInfo.stack;
        }
        int inventory = ItemMethods.countItems(SightApplication.getInstance().getMyCharacterId(), "bag");
        itemMarketListingView.setBagInfo(gil, inventory);
    }

    /**
     * Order matters: expiredListings must be read before loadItemMarketListings filters with it.
     * The bag info comes from stored data and is set before the listing request is made. Only
     * normal-quality listings are requested here.
     */
    @Override
    public void prepare(Integer itemId, String worldName) {
        expiredListings = MarketMethods.readExpiredListing(itemId);
        loadBagInfo();
        loadItemMarketListings(itemId, worldName);
    }
}
