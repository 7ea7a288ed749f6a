/*
 * Fetches the currency status from the server and passes it to three places: the role on the
 * application, the expiration dates on the view and the PaymentModel singleton. A null body
 * changes none of them. On error a dialog opens; its retry sends a new request and its recycle
 * passes the same observable to ObservableFunctions.call again.
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.api.PaymentService;
import com.quanefen.sight.contract.PointExpirationDateContract;
import com.quanefen.sight.dto.CurrencyStatusDto;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.model.PaymentModel;
import com.quanefen.sight.view.util.ErrorUtil;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class PointExpirationDatePresenter implements PointExpirationDateContract.UserActions {

    private final PointExpirationDateContract.View pointExpirationDateView;
    private final PaymentService paymentService;

    public PointExpirationDatePresenter(final PointExpirationDateContract.View pointExpirationDateView,
            final PaymentService paymentService) {
        this.pointExpirationDateView = pointExpirationDateView;
        this.paymentService = paymentService;
    }

    @Override
    public void loadCurrencyStatus() {
        Observable<Response<CurrencyStatusDto>> observable = ApiProvider.getCurrencyStatus();
        // The anonymous object's run method lets onRecycle call run again with the captured
        // observable.
        new Object() {
            public void run(final Observable<Response<CurrencyStatusDto>> observable) {
                ObservableFunctions.call(observable, new Subscriber<CurrencyStatusDto>() {
                    @Override
                    public void onError(Throwable e) {
                        // This is the only place the presenter hides the progress bar; onNext and
                        // onCompleted do not touch it.
                        pointExpirationDateView.hideProgressBar();
                        pointExpirationDateView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                // Retry re-enters loadCurrencyStatus, so ApiProvider builds a new
                                // observable.
                                loadCurrencyStatus();
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }

                    @Override
                    public void onNext(CurrencyStatusDto currencyStatusDto) {
                        if (currencyStatusDto != null) {
                            // The role is set on the application before the view shows the dates,
                            // and the dto is cached in PaymentModel last.
                            SightApplication.getInstance().setRole(currencyStatusDto.role);
                            pointExpirationDateView.showExpirationDates(currencyStatusDto);
                            PaymentModel.getInstance().setCurrencyStatusDto(currencyStatusDto);
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
            }
        }.run(observable);
    }
}
