/*
 * Loads the transaction history of one catalog item on a named world from the server. A reply goes
 * to the view as icon URLs, an item id and the history list. No overlay is shown, and onCompleted
 * does nothing. On error the view gets a dialog, whose retry rebuilds the request and whose
 * recycle resubscribes the same observable. After the dialog the view is given a null history.
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.contract.ItemMarketHistoryContract;
import com.quanefen.sight.dto.TransactionHistoryDto;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.view.util.ErrorUtil;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class ItemMarketHistoryPresenter implements ItemMarketHistoryContract.UserActions {
    private ItemMarketHistoryContract.View itemMarketHistoryView;

    public ItemMarketHistoryPresenter(ItemMarketHistoryContract.View itemMarketHistoryView) {
        this.itemMarketHistoryView = itemMarketHistoryView;
    }

    @Override
    public void loadItemMarketHistory(final Integer catalogId, final String worldName) {
        final Observable<Response<TransactionHistoryDto>> observable = ApiProvider.getTransactionHistory(catalogId, worldName);
        // The anonymous object's run method lets onRecycle subscribe the same observable again
        // without rebuilding the request.
        new Object() {
            public void run(final Observable<Response<TransactionHistoryDto>> observable) {
                ObservableFunctions.call(observable, new Subscriber<TransactionHistoryDto>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        itemMarketHistoryView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                loadItemMarketHistory(catalogId, worldName);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {

                            }
                        });
                        // Runs right after the error dialog is requested, so the history view
                        // receives null whenever the request fails.
                        itemMarketHistoryView.showItemMarketHistory(null);
                    }

                    @Override
                    public void onNext(TransactionHistoryDto transactionHistoryDto) {
                        // A null reply leaves the view untouched. Otherwise the URLs and item id
                        // are set before the history is shown.
                        if (transactionHistoryDto != null) {
                            itemMarketHistoryView.setUrls(transactionHistoryDto.icon, transactionHistoryDto.iconHq, transactionHistoryDto.eorzeadbItemId);
                            itemMarketHistoryView.showItemMarketHistory(transactionHistoryDto.history);
                        }
                    }
                });
            }
        }.run(observable);
    }
}
