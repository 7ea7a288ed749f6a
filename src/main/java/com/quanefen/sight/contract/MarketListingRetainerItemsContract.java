/*
 * Declares the contract for a retainer's market listing items. UserActions is prepared with a
 * retainer id and cancels the listing for one item. View shows the player's and the retainer's
 * item maps, and is told whether a cancellation succeeded or failed.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.List;
import java.util.Map;

public interface MarketListingRetainerItemsContract {
    interface View extends BaseContract.View {
        void showPcItems(int freeSlotCount, Map<String, List<ItemListDto.FullItem>> items);

        void showRetainerItems(Map<String, List<ItemListDto.FullItem>> items);

        void onCancelListing(ItemListDto.FullItem item);

        void onCancelListingFailed(Throwable t, ErrorUtil.OnErrorListener listener);
    }

    interface UserActions extends BaseContract.UserActions {
        void prepare(String retainerId);

        void cancelListing(String retainerId, ItemListDto.FullItem item);
    }
}
