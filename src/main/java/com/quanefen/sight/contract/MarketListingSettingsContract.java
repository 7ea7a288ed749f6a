/*
 * Declares the listing settings contract. UserActions loads an item's current market listings, the
 * currency status and the birth date, and starts either a register-listing or a change-price
 * transaction. View shows the listings, returns to the listing screen with a result text, verifies
 * the currency status and handles errors.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.dto.BirthDateDto;
import com.quanefen.sight.dto.CurrencyStatusDto;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.ItemMarketListingDto;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.List;

public interface MarketListingSettingsContract {
    interface View extends BaseContract.View {
        void showItemMarketListings(List<ItemMarketListingDto.BaseMarketListing> listings);

        void returnToListings(String marketListingRetainerId, String purchaseResultText);

        void verifyCurrencyStatus(CurrencyStatusDto currencyStatus);

        void startNextActivityOnInsufficientCurrency(BirthDateDto birthDate);

        void handleError(Throwable t, ErrorUtil.OnErrorListener listener);
    }

    interface UserActions extends BaseContract.UserActions {
        void loadItemMarketListings(Integer itemId, String worldId);

        void loadCurrencyStatus();

        void loadBirthDate();

        /**
         * Carries the quantity and the price as plain ints, alongside the world, item and retainer
         * identifiers.
         */
        void startRegisterListingTransaction(String worldId, Integer itemId, String retainerId,
                                             String retainerName, ItemListDto.FullItem item,
                                             int quantity, int price);

        void startChangePriceTransaction(String retainerId, ItemListDto.FullItem item,
                                         Integer itemId, int newPrice);
    }
}
