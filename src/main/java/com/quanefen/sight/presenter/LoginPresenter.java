/*
 * Runs the login flow. authenticate posts the token values and, on success, calls loadRegion,
 * which saves the region and tells the view to start the next activity. deauthenticate deletes the
 * server auth, clears the app token and the saved region, then asks the view to re-check the login
 * state. Each call wraps its observable in a local class so the error dialog can either build a
 * fresh request by calling the public method again (onRetry) or resubscribe the same observable
 * (onRecycle).
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.api.LoginService;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.contract.LoginContract;
import com.quanefen.sight.dto.LoginRegionDto;
import com.quanefen.sight.dto.common.ApiResult;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.view.util.ErrorUtil;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class LoginPresenter implements LoginContract.UserActions {

    private final LoginContract.View loginView;
    private final LoginService loginService;

    public LoginPresenter(LoginContract.View loginView, LoginService loginService) {
        this.loginView = loginView;
        this.loginService = loginService;
    }

    //リージョン一覧取得
    @Override
    public void loadRegion() {
        // The region is saved under "app_region" only when the response is non-null, but
        // startNextActivity is called in both cases and may receive null.
        Observable<Response<LoginRegionDto>> observable = ApiProvider.getRegion();
        class Observer {
            public void run(final Observable<Response<LoginRegionDto>> region) {
                ObservableFunctions.call(region, new Subscriber<LoginRegionDto>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        loginView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                loadRegion();
                            }

                            @Override
                            public void onRecycle() {
                                run(region);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }

                    @Override
                    public void onNext(LoginRegionDto loginRegionDto) {
                        if(loginRegionDto != null) {
                            SettingUtil.saveString("app_region", loginRegionDto.region);
                        }
                        loginView.startNextActivity(loginRegionDto);
                    }
                });
            }
        }
        new Observer().run(observable);
    }

    @Override
    public void authenticate(String sgsToken, String reqIdToken, String requestId, String userId, String ticket, String sessionId) {
        // The response body is ignored: any onNext moves straight on to loadRegion. onRetry
        // re-posts the same six captured values as a new request.
        Observable<Response<ApiResult>> authObservable = ApiProvider.postAuth(sgsToken, reqIdToken, requestId, userId, ticket, sessionId);
        class Observer {
            public void run(final Observable<Response<ApiResult>> authObservable) {
                ObservableFunctions.call(authObservable, new Subscriber<ApiResult>() {
                    @Override
                    public void onNext(ApiResult authDto) {
                        loadRegion();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        loginView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                authenticate(sgsToken, reqIdToken, requestId, userId, ticket, sessionId);
                            }

                            @Override
                            public void onRecycle() {
                                run(authObservable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }
                });
            }
        }
        new Observer().run(authObservable);
    }

    @Override
    public void deauthenticate() {
        // The overlay is shown on every run, including onRecycle reruns, and is hidden in
        // onCompleted or onError.
        Observable<Response<Void>> deauthObservable= ApiProvider.deleteAuth();
        class Observer {
            public void run(final Observable<Response<Void>> deauthObservable) {
                loginView.showOverlay(true);
                ObservableFunctions.call(deauthObservable, new Subscriber<Void>() {
                    @Override
                    public void onNext(Void aVoid) {
                        // The token is set to an empty string and "select_region" is saved as an
                        // encoded empty string before handleLoginStatus is called.
                        SightApplication.getInstance().setAppToken("");
                        SettingUtil.encodeAndSaveString("select_region", "");
                        loginView.handleLoginStatus();
                    }

                    @Override
                    public void onCompleted() {
                        loginView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loginView.hideOverlay();

                        loginView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                deauthenticate();
                            }

                            @Override
                            public void onRecycle() {
                                run(deauthObservable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }
                });
            }
        }
        new Observer().run(deauthObservable);
    }
}
