/*
 * Drives the character selection screen with two chained requests. prepare fetches the login
 * region and stores it under "app_region", and only after that stream completes are the account's
 * characters fetched and handed to the view. Failures open an error dialog whose retry reruns the
 * failing step from scratch and whose recycle subscribes to the same request again. A server error
 * named SERVER_ERROR_CHARACTER_EMPTY is not shown as a failure but reported to the view as an
 * empty list.
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.api.LoginService;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.contract.CharacterSelectionContract;
import com.quanefen.sight.dto.LoginCharactersDto;
import com.quanefen.sight.dto.LoginRegionDto;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.view.util.ErrorUtil;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class CharacterSelectionPresenter implements CharacterSelectionContract.UserActions {
    private final CharacterSelectionContract.View characterSelectionView;
    private final LoginService loginService;

    public CharacterSelectionPresenter(CharacterSelectionContract.View view, LoginService loginService) {
        characterSelectionView = view;
        this.loginService = loginService;
    }

    /**
     * Private because it is only the first half of prepare; no overlay is shown while it runs.
     */
    private void loadRegion() {
        final Observable<Response<LoginRegionDto>> request = ApiProvider.getRegion();
        new Object() {
            public void run(final Observable<Response<LoginRegionDto>> observable) {
                ObservableFunctions.call(observable, new Subscriber<LoginRegionDto>() {
                    @Override
                    public void onCompleted() {
                        // Characters are loaded from onCompleted rather than onNext, so the second
                        // request follows the end of the region stream even when the region came
                        // back null and was not saved; the error path ends in onError, which does
                        // not call it.
                        loadCharacters();
                    }

                    @Override
                    public void onError(Throwable e) {
                        characterSelectionView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                loadRegion();
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {}
                        });
                    }

                    @Override
                    public void onNext(LoginRegionDto loginRegionDto) {
                        if (loginRegionDto != null) {
                            SettingUtil.saveString("app_region", loginRegionDto.region);
                        }
                    }
                });
            }
        }.run(request);
    }

    @Override
    public void prepare() {
        loadRegion();
    }

    @Override
    public void loadCharacters() {
        // Also reachable directly through the contract, which reloads the list without fetching
        // the region again.
        final Observable<Response<LoginCharactersDto>> request = ApiProvider.getCharacters();
        new Object() {
            public void run(final Observable<Response<LoginCharactersDto>> observable) {
                ObservableFunctions.call(observable, new Subscriber<LoginCharactersDto>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException)e;
                            // A missing error body maps to an empty name so the switch never
                            // receives null, which would throw a NullPointerException; an empty
                            // name falls to the default branch.
                            String name = (apiException.error != null) ? apiException.error.name : "";
                            switch (name) {
                                // An empty character list arrives as this API error, and the view
                                // gets onCharacterListEmpty instead of a dialog with retry.
                                case "SERVER_ERROR_CHARACTER_EMPTY":
                                    characterSelectionView.onCharacterListEmpty();
                                    break;
                                default:
                                    characterSelectionView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                                        @Override
                                        public void onRetry() {
                                            loadCharacters();
                                        }

                                        @Override
                                        public void onRecycle() {
                                            run(observable);
                                        }

                                        @Override
                                        public void onInternal() {}
                                    });
                                    break;
                            }
                        } else {
                            // Errors that are not an ApiException get the same dialog, with the
                            // same retry and recycle behaviour, as unmatched API errors.
                            characterSelectionView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                                @Override
                                public void onRetry() {
                                    loadCharacters();
                                }

                                @Override
                                public void onRecycle() {
                                    run(observable);
                                }

                                @Override
                                public void onInternal() {}
                            });
                        }
                    }

                    @Override
                    public void onNext(LoginCharactersDto result) {
                        // A null result leaves the view unchanged.
                        if (result != null) {
                            characterSelectionView.showCharacters(result);
                        }
                    }
                });
            }
        }.run(request);
    }
}
