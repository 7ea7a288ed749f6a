/*
 * Fetches currency history for one type and hands it to the view. The same type is passed to both
 * the data callback and the error callback, so the view can tell which history a result or failure
 * belongs to.
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.api.PaymentService;
import com.quanefen.sight.contract.CurrencyHistoryContract;
import com.quanefen.sight.dto.CurrencyHistoryDto;
import com.quanefen.sight.dto.common.ObservableFunctions;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class CurrencyHistoryPresenter implements CurrencyHistoryContract.UserActions {

    private final CurrencyHistoryContract.View currencyHistoryView;
    private final PaymentService paymentService;

    public CurrencyHistoryPresenter(CurrencyHistoryContract.View currencyHistoryView, PaymentService paymentService) {
        this.currencyHistoryView = currencyHistoryView;
        this.paymentService = paymentService;
    }

    @Override
    public void loadCurrencyHistory(final int type) {
        Observable<Response<CurrencyHistoryDto>> history = ApiProvider.getCurrencyHistory(type);

        ObservableFunctions.call(history, new Subscriber<CurrencyHistoryDto>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Only the type is passed on; the Throwable itself does not reach the view.
                currencyHistoryView.showError(type);
            }

            @Override
            public void onNext(CurrencyHistoryDto currencyHistoryDto) {
                // A null body shows nothing, and onCompleted is empty, so no other view update
                // follows.
                if (currencyHistoryDto != null) {
                    currencyHistoryView.showCurrencyHistory(currencyHistoryDto.history, type);
                }
            }
        });
    }

}
