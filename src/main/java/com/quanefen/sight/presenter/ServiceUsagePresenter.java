/*
 * Loads what the service usage screen needs from the server: the user's currency status, and the
 * birth date that decides which screen opens next. Each load wraps its request in a local run
 * method so the error dialog can either call the load again, building a new request, or
 * resubscribe to the same observable. loadCurrencyStatus runs without an overlay and hands its
 * result to the application, the view and the PaymentModel singleton; loadBirthDate shows an
 * overlay until its request ends.
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.api.PaymentService;
import com.quanefen.sight.contract.ServiceUsageContract;
import com.quanefen.sight.dto.BirthDateDto;
import com.quanefen.sight.dto.CurrencyStatusDto;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.model.PaymentModel;
import com.quanefen.sight.view.util.ErrorUtil;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class ServiceUsagePresenter implements ServiceUsageContract.UserActions {
    private final ServiceUsageContract.View serviceUsageView;
    private final PaymentService paymentService;

    public ServiceUsagePresenter(ServiceUsageContract.View serviceUsageView, PaymentService paymentService) {
        this.serviceUsageView = serviceUsageView;
        this.paymentService = paymentService;
    }

    @Override
    public void loadCurrencyStatus() {
        Observable<Response<CurrencyStatusDto>> observable = ApiProvider.getCurrencyStatus();
        // 再実行時に参照できるようにする
        new Object() {
            void run(final Observable<Response<CurrencyStatusDto>> observable) {
                ObservableFunctions.call(observable, new Subscriber<CurrencyStatusDto>() {
                    @Override
                    public void onNext(CurrencyStatusDto currencyStatusDto) {
                        if (currencyStatusDto != null) {
                            // A null response leaves the role, the view and PaymentModel
                            // unchanged; otherwise all three receive the same status object.
                            SightApplication.getInstance().setRole(currencyStatusDto.role);
                            serviceUsageView.showCurrencyStatus(currencyStatusDto);
                            PaymentModel.getInstance().setCurrencyStatusDto(currencyStatusDto);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // エラーならリトライ
                        serviceUsageView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                // Builds a new request through ApiProvider.
                                loadCurrencyStatus();
                            }

                            @Override
                            public void onRecycle() {
                                // Resubscribes to the observable built for this attempt.
                                run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
            }
        }.run(observable);
    }

    @Override
    public void loadBirthDate() {
        Observable<Response<BirthDateDto>> observable = ApiProvider.getBirthDate();
        // 再実行時に参照できるようにする
        new Object() {
            void run(final Observable<Response<BirthDateDto>> observable) {
                // The overlay is hidden again by either onError or onCompleted.
                serviceUsageView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<BirthDateDto>() {
                    @Override
                    public void onNext(BirthDateDto birthDateDto) {
                        // A missing response and a missing birth date both lead to the age
                        // verification screen; only a known birth date opens the shop, which
                        // receives that date.
                        if (birthDateDto != null && birthDateDto.birth != null) {
                            serviceUsageView.startCurrencyShopActivity(birthDateDto.birth);
                        } else {
                            // 誕生日が未登録の場合は登録画面に遷移
                            serviceUsageView.startAgeVerificationActivity();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Hidden before the dialog, since onError ends the stream without
                        // onCompleted.
                        serviceUsageView.hideOverlay();
                        // エラーならリトライ
                        serviceUsageView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                // Builds a new request through ApiProvider.
                                loadBirthDate();
                            }

                            @Override
                            public void onRecycle() {
                                // Resubscribes to the observable built for this attempt.
                                run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }

                    @Override
                    public void onCompleted() {
                        serviceUsageView.hideOverlay();
                    }
                });
            }
        }.run(observable);
    }
}
