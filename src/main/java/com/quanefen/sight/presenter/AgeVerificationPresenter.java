/*
 * Handles the age verification step before the currency shop. It refreshes the billing limits from
 * the API into the database and shows the stored limits, and it registers the user's birth year
 * and month, opening the shop with that birth date on success. A server error naming a duplicate
 * registration switches to fetching the stored birth date and opening the shop with it instead.
 * Other failures show an error dialog: its retry repeats the whole call and its recycle reruns the
 * same observable.
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.api.PaymentService;
import com.quanefen.sight.contract.AgeVerificationContract;
import com.quanefen.sight.db.methods.PaymentMethods;
import com.quanefen.sight.db.methods.UpdateMethods;
import com.quanefen.sight.dto.BillingLimitsDto;
import com.quanefen.sight.dto.BirthDateDto;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.model.BillingLimitsModel;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class AgeVerificationPresenter implements AgeVerificationContract.UserActions {

    private final AgeVerificationContract.View ageVerificationView;
    private final PaymentService paymentService;

    public AgeVerificationPresenter(AgeVerificationContract.View ageVerificationView, PaymentService paymentService) {
        this.ageVerificationView = ageVerificationView;
        this.paymentService = paymentService;
    }

    /**
     * The stored "cesa-limit" timestamp is sent with the request. On both completion and error the
     * view receives the limits read back from the database, so a failed refresh still shows the
     * last saved limits.
     */
    @Override
    public void loadBillingLimits() {

        Long updatedAt = UpdateMethods.readUpdatedAt("cesa-limit");
        Observable<Response<BillingLimitsDto>> observable = ApiProvider.getBillingLimits(updatedAt);

        final Subscriber<BillingLimitsDto> subscriber = new Subscriber<BillingLimitsDto>() {

            @Override
            public void onCompleted() {
                List<BillingLimitsModel.BillingLimits> billingLimits =
                        PaymentMethods.readBillingLimits();
                ageVerificationView.setBillingLimits(billingLimits);
            }

            @Override
            public void onError(Throwable e) {
                List<BillingLimitsModel.BillingLimits> billingLimits =
                        PaymentMethods.readBillingLimits();
                ageVerificationView.setBillingLimits(billingLimits);
            }

            @Override
            public void onNext(BillingLimitsDto billingLimitsDto) {
                // A null body leaves the stored timestamp and limits unchanged; otherwise the
                // timestamp is saved before the limits.
                if (billingLimitsDto != null) {
                    UpdateMethods.saveUpdatedAt("cesa-limit", billingLimitsDto.updatedAt);
                    PaymentMethods.saveBillingLimits(billingLimitsDto.cesaLimit);
                }
            }
        };

        ObservableFunctions.call(observable, subscriber);
    }

    /**
     * Year and month are sent as decimal strings, so 1990 and 4 become "1990" and "4"; no range
     * check is done here.
     */
    @Override
    public void registerBirthDate(final int year, final int month) {

        Observable<Response<Void>> observable =
                ApiProvider.postBirthDate(String.valueOf(year), String.valueOf(month));

        class Observer {
            public void run(final Observable<Response<Void>> observable) {
                ageVerificationView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<Void>() {

                    @Override
                    public void onCompleted() {
                        ageVerificationView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {

                        // There are three error paths: an ApiException with a named error, an
                        // ApiException with no error object, and any other throwable. Every case
                        // except the duplicate hides the overlay and shows the same retry dialog.
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;

                            if (apiException.error != null) {
                                switch (apiException.error.name) {
                                    // Here the overlay is left up; loadBirthDate shows it again
                                    // and hides it on its own completion or error.
                                    case "SERVER_ERROR_PAYMENT_AGE_DUPLICATE":
                                        // The birth date is already registered, so fetch the stored one instead.
                                        loadBirthDate();
                                        break;
                                    default:
                                        ageVerificationView.hideOverlay();
                                        ageVerificationView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                                            @Override
                                            public void onRetry() {
                                                // onRetry rebuilds the request from the same year
                                                // and month, while onRecycle resubscribes the
                                                // existing observable.
                                                registerBirthDate(year, month);
                                            }
                                            @Override
                                            public void onInternal() {
                                            }
                                            @Override
                                            public void onRecycle() {
                                                Observer.this.run(observable);
                                            }
                                        });
                                        break;
                                }
                            } else {
                                ageVerificationView.hideOverlay();
                                ageVerificationView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                                    @Override
                                    public void onRetry() {
                                        registerBirthDate(year, month);
                                    }
                                    @Override
                                    public void onInternal() {
                                    }
                                    @Override
                                    public void onRecycle() {
                                        Observer.this.run(observable);
                                    }
                                });
                            }

                        } else {
                            ageVerificationView.hideOverlay();
                            ageVerificationView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                                @Override
                                public void onRetry() {
                                    registerBirthDate(year, month);
                                }
                                @Override
                                public void onInternal() {
                                }
                                @Override
                                public void onRecycle() {
                                    Observer.this.run(observable);
                                }
                            });
                        }
                    }

                    // The response item is ignored; the birth date passed to the shop is rebuilt
                    // from this method's own arguments.
                    @Override
                    public void onNext(Void item) {
                        BirthDateDto.BirthDate birth = new BirthDateDto.BirthDate(
                                String.valueOf(year), String.valueOf(month));
                        ageVerificationView.startCurrencyShopActivity(birth);
                    }
                });
            }
        }

        new Observer().run(observable);
    }

    /**
     * Fetches the registered birth date and opens the shop with it. A null body or a null birth
     * field leaves the screen as it is once the overlay hides.
     */
    private void loadBirthDate() {

        Observable<Response<BirthDateDto>> observable = ApiProvider.getBirthDate();

        class Observer {
            public void run(final Observable<Response<BirthDateDto>> observable) {
                ageVerificationView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<BirthDateDto>() {

                    @Override
                    public void onCompleted() {
                        ageVerificationView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ageVerificationView.hideOverlay();
                        ageVerificationView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                loadBirthDate();
                            }
                            @Override
                            public void onInternal() {
                            }
                            @Override
                            public void onRecycle() {
                                Observer.this.run(observable);
                            }
                        });
                    }

                    @Override
                    public void onNext(BirthDateDto birthDate) {
                        if (birthDate != null && birthDate.birth != null) {
                            ageVerificationView.startCurrencyShopActivity(birthDate.birth);
                        }
                    }
                });
            }
        }

        new Observer().run(observable);
    }
}
