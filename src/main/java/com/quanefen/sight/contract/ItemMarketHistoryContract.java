/*
 * Pairs a screen that shows an item's market transaction history with an action that loads it by a
 * numeric item id and a string world id; the View also takes three URLs.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.dto.TransactionHistoryDto;

import java.util.List;

public interface ItemMarketHistoryContract {
    interface View extends BaseContract.View {
        void showItemMarketHistory(List<TransactionHistoryDto.BaseTransactionHistory> item);

        void setUrls(String url, String eorzeaDbItemTooltipUrl, String wikiUrl);
    }

    interface UserActions extends BaseContract.UserActions {
        void loadItemMarketHistory(Integer itemId, String worldId);
    }
}
