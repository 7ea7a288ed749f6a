/*
 * Loads a retainer's market sales history from the local database in a background task and passes
 * the list to the view when the task finishes.
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.contract.MarketSalesHistoryContract;
import com.quanefen.sight.db.Task;
import com.quanefen.sight.db.methods.MarketMethods;
import com.quanefen.sight.dto.TransactionHistoryDto;

import java.util.List;

public class MarketSalesHistoryPresenter implements MarketSalesHistoryContract.UserActions {

    private final MarketSalesHistoryContract.View marketSalesHistoryView;
    private final TaskManager taskManager;

    public MarketSalesHistoryPresenter(MarketSalesHistoryContract.View marketSalesHistoryView, TaskManager taskManager) {
        this.marketSalesHistoryView = marketSalesHistoryView;
        this.taskManager = taskManager;
    }

    @Override
    public void loadMarketSalesHistory(final String retainerId) {
        // doInBackground reads the history for retainerId off the main thread, and onPostExecute
        // hands the result, unchanged, to the view.
        final Task<Void,Void,List<TransactionHistoryDto.FullTransactionHistory>> task = new Task<>(new Task.Steps<Void, Void, List<TransactionHistoryDto.FullTransactionHistory>>() {
            @Override
            public void onPreExecute() { }

            @Override
            public List<TransactionHistoryDto.FullTransactionHistory> doInBackground(Void... params) {
                return MarketMethods.readTransactionHistory(retainerId);
            }

            @Override
            public void onPostExecute(List<TransactionHistoryDto.FullTransactionHistory> transactionHistories) {
                marketSalesHistoryView.showMarketSalesHistory(transactionHistories);            }
        });

        // The task is registered with the TaskManager before it is started.
        taskManager.addTask(task);
        task.execute();
    }
}
