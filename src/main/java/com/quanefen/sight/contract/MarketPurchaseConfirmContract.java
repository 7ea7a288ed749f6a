/*
 * Declares the purchase confirmation contract. UserActions is prepared with a base listing, a
 * world id and an item id, starts the purchase transaction, and loads the currency status and
 * birth date. View shows the full listing and a crystal count, and returns to the listings with an
 * int result id.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.dto.BirthDateDto;
import com.quanefen.sight.dto.CurrencyStatusDto;
import com.quanefen.sight.dto.ItemMarketListingDto;
import com.quanefen.sight.view.util.ErrorUtil;

public interface MarketPurchaseConfirmContract {
    interface View extends BaseContract.View {
        void showListing(ItemMarketListingDto.FullMarketListing listing);

        void returnToListings(int purchaseResultId);

        void setCrystalsCount(int count);

        void verifyCurrencyStatus(CurrencyStatusDto currencyStatus);

        void startNextActivityOnInsufficientCurrency(BirthDateDto birthDate);

        void handleError(Throwable t, ErrorUtil.OnErrorListener listener);
    }

    interface UserActions extends BaseContract.UserActions {
        void prepare(ItemMarketListingDto.BaseMarketListing listing, String worldId, String itemId);

        void startPurchaseItemTransaction(ItemMarketListingDto.FullMarketListing listing, int resultTimes, int amount);

        void loadCurrencyStatus();

        void loadBirthDate();
    }
}
