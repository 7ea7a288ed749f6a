/*
 * Pairs a screen that shows full transaction histories with an action that loads a retainer's
 * sales history by retainer id.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.dto.TransactionHistoryDto;

import java.util.List;

public interface MarketSalesHistoryContract {
    interface View extends BaseContract.View {
        void showMarketSalesHistory(List<TransactionHistoryDto.FullTransactionHistory> item);
    }

    interface UserActions extends BaseContract.UserActions {
        void loadMarketSalesHistory(String retainerId);
    }
}
