/*
 * Backs the market purchase category screen: prepare loads the player's character and retainers
 * from the server, reads world status from the local database and shows the search categories
 * grouped by kind from DataStorage. Choosing a category fetches its market listings for a world,
 * and a text search reads items from local game resources. Failed listing and retainer loads show
 * an error dialog whose retry rebuilds the request and whose recycle reruns it. The
 * currentCategory field ties each listing response to the category selected when it arrives.
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.contract.MarketPurchaseCategorySelectContract;
import com.quanefen.sight.db.methods.CharacterWorldMethods;
import com.quanefen.sight.db.methods.GameResourceMethods;
import com.quanefen.sight.db.methods.RetainerMethods;
import com.quanefen.sight.dto.CharacterDto;
import com.quanefen.sight.dto.CharacterWorldDto;
import com.quanefen.sight.dto.MarketListingByCategoryDto;
import com.quanefen.sight.dto.RetainerListDto;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.dto.game.Item;
import com.quanefen.sight.dto.game.ItemSearchCategory;
import com.quanefen.sight.dto.game.ItemSearchKind;
import com.quanefen.sight.model.ItemSearchGroup;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class MarketPurchaseCategorySelectPresenter
        implements MarketPurchaseCategorySelectContract.UserActions {

    private final MarketPurchaseCategorySelectContract.View categorySelectView;

    /**
     * Most recently requested category id; loadCategoryItems writes it before each request and
     * checks it on response so that a slower reply for an earlier category is dropped.
     */
    private int currentCategory;

    public MarketPurchaseCategorySelectPresenter(MarketPurchaseCategorySelectContract.View categorySelectView) {
        this.categorySelectView = categorySelectView;
    }

    @Override
    public void loadCategoryItems(final int categoryId, final String worldName) {
        // Set before the request, so a later call for another category overwrites it and turns
        // this call's onNext into a no-op; selecting 3 then 5 discards a late reply for 3.
        currentCategory = categoryId;
        final Observable<Response<MarketListingByCategoryDto>> observable = ApiProvider.getMarketListingsByCategory(categoryId, worldName);
        new Object() {
            void run(final Observable<Response<MarketListingByCategoryDto>> observable) {
                categorySelectView.showProgressBar();
                ObservableFunctions.call(observable, new Subscriber<MarketListingByCategoryDto>() {
                    @Override
                    public void onNext(MarketListingByCategoryDto marketListingByCategoryDto) {
                        // Ignore results for a category that is no longer the selected one
                        if (currentCategory == categoryId) {
                            if (marketListingByCategoryDto != null && marketListingByCategoryDto.items != null) {
                                // GameResourceMethods.readListings turns the response items into
                                // the full listing objects the view shows; a null response or item
                                // list shows nothing new.
                                List<MarketListingByCategoryDto.FullMarketListingByCategory> categoryItems
                                        = GameResourceMethods.readListings(marketListingByCategoryDto.items);
                                categorySelectView.showCategoryItems(categoryItems);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        categorySelectView.hideProgressBar();
                    }

                    @Override
                    public void onError(Throwable e) {
                        categorySelectView.hideProgressBar();
                        categorySelectView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                loadCategoryItems(categoryId, worldName);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                        // On failure the view is handed null after the dialog, whatever category
                        // is current.
                        categorySelectView.showCategoryItems(null);
                    }
                });
            }
        }.run(observable);
    }

    /**
     * Character load is silent: a null response or any error leaves the view's character
     * unchanged.
     */
    private void loadCharacter() {
        ObservableFunctions.call(ApiProvider.getCharacter(SightApplication.getInstance().getMyCharacterId(), null), new Subscriber<CharacterDto>() {
            @Override
            public void onNext(CharacterDto characterDto) {
                if (characterDto != null) {
                    categorySelectView.setCharacter(characterDto.character);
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

    private void loadWorldStatus() {
        // Read synchronously from the local database, with no network call.
        CharacterWorldDto characterWorldDto = CharacterWorldMethods.readCharacterWorld();
        categorySelectView.setWorldStatus(characterWorldDto);
    }

    private void loadRetainers() {
        final Observable<Response<RetainerListDto>> observable = ApiProvider.getRetainers();
        new Object() {
            void run(final Observable<Response<RetainerListDto>> observable) {
                ObservableFunctions.call(ApiProvider.getRetainers(), new Subscriber<RetainerListDto>() {
                    @Override
                    public void onNext(RetainerListDto retainerListDto) {
                        if (retainerListDto != null
                                && retainerListDto.retainer != null) {
                            // Retainers are only saved locally; nothing is shown on success.
                            RetainerMethods.saveRetainers(retainerListDto.retainer);
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        categorySelectView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                loadRetainers();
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
    public void searchAllCategoryItems(String keyword, int limit) {
        // Searches local game resources by name, capped at limit results, with no network call.
        List<Item> categoryItems
                = GameResourceMethods.readItemsByName(keyword, limit);
        categorySelectView.showSearchItems(categoryItems);
    }

    @Override
    public MarketListingByCategoryDto.FullMarketListingByCategory loadCategoryItem(final Item item) {
        // Wraps the item's key and its search category icon in one base listing, with 0 and an
        // empty string for the other fields, so readListings builds the same full listing type
        // that category results use.
        MarketListingByCategoryDto.BaseMarketListingByCategory baseMarketListingByCategory = new MarketListingByCategoryDto.BaseMarketListingByCategory(item.key, 0, "", item.itemSearchCategory.icon);
        List<MarketListingByCategoryDto.BaseMarketListingByCategory> baseMarketListingByCategoryList = new ArrayList<>();
        baseMarketListingByCategoryList.add(baseMarketListingByCategory);
        List<MarketListingByCategoryDto.FullMarketListingByCategory> fullMarketListingByCategoryList
                = GameResourceMethods.readListings(baseMarketListingByCategoryList);
        // Assumes readListings returns at least one entry for the single input; an empty list
        // would make get(0) throw.
        return fullMarketListingByCategoryList.get(0);
    }

    @Override
    public void prepare() {
        // The character and retainer calls are asynchronous, so the categories below are shown
        // before they return, while world status is read at once.
        loadCharacter();
        loadRetainers();
        loadWorldStatus();

        Map<ItemSearchKind, List<ItemSearchCategory>> categoriesByKind
                = DataStorage.getInstance().getSearchCategories();
        List<ItemSearchGroup> categories = new ArrayList<>();
        // Each kind becomes one ItemSearchGroup, added in the map's iteration order.
        for (Map.Entry<ItemSearchKind, List<ItemSearchCategory>> entry : categoriesByKind.entrySet()) {
            categories.add(new ItemSearchGroup(entry.getKey(), entry.getValue()));
        }
        categorySelectView.showCategories(categories);
    }
}
