/*
 * Declares the retainer selection contract for market listings. UserActions loads
 * MarketListingRetainerSelection entries and resumes or stops listing for one of them. View shows
 * the selections, resumes listing, opens the market listing activity and is told when a selection
 * has been processed.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.model.MarketListingRetainerSelection;

import java.util.List;

public interface MarketListingRetainerSelectContract {
    interface View extends BaseContract.View {
        void showSelections(List<MarketListingRetainerSelection> selections);

        void resumeListing(MarketListingRetainerSelection selection);

        void startMarketListingActivity(MarketListingRetainerSelection selection);

        void onSelectionProcessed();
    }

    interface UserActions extends BaseContract.UserActions {
        void loadSelections();

        void resumeListing(MarketListingRetainerSelection selection);

        void stopListing(MarketListingRetainerSelection selection);
    }
}
