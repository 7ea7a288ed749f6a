/*
 * Declares the category selection contract for market purchases. UserActions prepares the screen,
 * searches all categories with a filter string and a category id, and loads a category's items for
 * a visible world id. View shows categories, search results, category items, the character and its
 * world status.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.dto.CharacterDto;
import com.quanefen.sight.dto.CharacterWorldDto;
import com.quanefen.sight.dto.MarketListingByCategoryDto;
import com.quanefen.sight.dto.game.Item;
import com.quanefen.sight.model.ItemSearchGroup;

import java.util.List;

public interface MarketPurchaseCategorySelectContract {
    interface View extends BaseContract.View {
        void showCategories(List<ItemSearchGroup> categoryItems);

        void showSearchItems(List<Item> item);

        void showCategoryItems(List<MarketListingByCategoryDto.FullMarketListingByCategory> item);

        void setCharacter(CharacterDto.Character character);

        void setWorldStatus(CharacterWorldDto characterWorld);
    }

    interface UserActions extends BaseContract.UserActions {
        void prepare();

        /**
         * Unlike the other actions in this interface, returns its FullMarketListingByCategory
         * directly to the caller.
         */
        MarketListingByCategoryDto.FullMarketListingByCategory loadCategoryItem(Item exhibitionItem);

        void searchAllCategoryItems(String filter, int categoryId);

        void loadCategoryItems(int categoryId, String visibleWorldId);
    }
}
