/*
 * Requests an app token from the terms-of-service screen and, on success, stores the token, salt,
 * region and version before moving to the next screen. generateToken builds the request observable
 * and subscribes through an inner run method that shows an overlay until completion or error. On
 * error, a dialog listener can either rebuild the request or resubscribe to the same observable.
 * Saved values and flags match those written by the start screen's token request.
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.api.LoginService;
import com.quanefen.sight.common.util.SecurityUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.contract.TermsOfServiceContract;
import com.quanefen.sight.db.methods.UpdateMethods;
import com.quanefen.sight.dto.TokenDto;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.Calendar;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

/**
 * 利用規約 Presenter
 *
 */
public class TermsOfServicePresenter implements TermsOfServiceContract.UserActions {

    /**
     * View
     */
    private TermsOfServiceContract.View termsOfServiceView;

    /**
     * LoginService
     */
    private LoginService loginService;

    /**
     * コンストラクタ
     *
     * @param termsOfServiceView View
     * @param loginService LoginService
     */
    public TermsOfServicePresenter(TermsOfServiceContract.View termsOfServiceView, LoginService loginService) {
        this.termsOfServiceView = termsOfServiceView;
        this.loginService = loginService;
    }

    /**
     * トークンを発行します。
     *
     * @param appVersion インストール済みのアプリバージョン
     */
    @Override
    public void generateToken(final String appVersion, final String ticket) {
        try {
            // The token request is built from the encrypted UUID, the fixed value 2, the installed
            // version and the ticket; an exception while building it goes to the catch below
            // rather than to the subscriber.
            final Observable<Response<TokenDto>> observable = ApiProvider.postToken(
                    SecurityUtil.encrypt(SettingUtil.getAppUUID()), 2, appVersion, ticket);

            // The named run method lets onRecycle resubscribe to this same observable without
            // rebuilding the request.
            new Object() {
                public void run(final Observable<Response<TokenDto>> observable) {
                    termsOfServiceView.showOverlay(true);
                    ObservableFunctions.call(observable, new Subscriber<TokenDto>() {
                        @Override
                        public void onCompleted() {
                        	termsOfServiceView.hideOverlay();
                        }

                        @Override
                        public void onError(Throwable error) {
                        	termsOfServiceView.hideOverlay();
                        	termsOfServiceView.showErrorDialog(error, new ErrorUtil.OnErrorListener() {
                                @Override
                                public void onRetry() {
                                    // Retry rebuilds the request through generateToken but passes
                                    // an empty ticket instead of the original one; onRecycle
                                    // reuses the observable, which still carries the original
                                    // ticket.
                                    generateToken(appVersion, "");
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
                        public void onNext(TokenDto tokenDto) {
                            // A null token leaves the settings untouched, and no navigation
                            // happens from onNext.
                            if (tokenDto != null) {
                                final SightApplication sightApplication = SightApplication.getInstance();
                                sightApplication.setAppToken(tokenDto.token);
                                SettingUtil.saveString("app_salt", tokenDto.salt);
                                SettingUtil.saveString("app_region", tokenDto.region);
                                SettingUtil.saveString("app_version", appVersion);
                                UpdateMethods.saveUpdatedAt("token",
                                        Calendar.getInstance().getTimeInMillis());
                                // Both latest-version flags are cleared after a new token, so the
                                // stored state no longer marks the app or the zip as latest.
                                SettingUtil.saveBoolean("is_latest_app_version", false);
                                SettingUtil.saveBoolean("is_latest_zip_version", false);
                                termsOfServiceView.startNextActivity();
                            }
                        }
                    });
                }
            }.run(observable);
        } catch (Exception e) {
            // This catch handles only failures while building the request; subscription errors use
            // the two-argument dialog with the retry listener.
            termsOfServiceView.showErrorDialog(e);
        }
    }
}
