/*
 * Declares the market listing screen contract. UserActions loads the normal and HQ listings for an
 * item id and a world id, checks login status, and loads item and bag info. View takes the
 * listings, item and bag counts against their limits, link URLs, and the game login and logout
 * dialogs.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.dto.ItemMarketListingDto;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.List;

public interface ItemMarketListingContract {
    interface View extends BaseContract.View {
        void setListings(List<ItemMarketListingDto.BaseMarketListing> listings, boolean isItemPossession);

        /**
         * Takes a current count and its limit as two separate ints.
         */
        void handleItemsResult(int count, int listingsLimit);

        void handleItemsError(Throwable t, ErrorUtil.OnErrorListener listener);

        void setBagInfo(int count, int inventoryLimit);

        void setUrls(String url, String eorzeaDbItemTooltipUrl, String wikiUrl);

        void showGameLoginDialog(Boolean isItemPossession);

        void hideGameLoginDialog();

        void showConfirmGameLogoutDialog();

        void showCurrentWorldChangedErrorDialog();
    }

    interface UserActions extends BaseContract.UserActions {
        void prepare(Integer itemId, String worldId);

        void checkLoginStatus();

        void loadItemMarketListings(Integer itemId, String worldId);

        void loadItemMarketHqListings(Integer itemId, String worldId);

        void loadItems();

        void loadBagInfo();
    }
}
