/*
 * Sends the user's choice of online status visibility to the server and, once it is accepted,
 * stores it in local settings and shows it. The request runs without a loading overlay, and on
 * failure an error dialog offers either to build a new request for the same status or to resend
 * the existing one.
 */
package com.quanefen.sight.presenter;

import android.content.Context;

import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.contract.SettingsContract;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.view.util.ErrorUtil;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class SettingsPresenter implements SettingsContract.UserActions {
    private final Context context;
    private final SettingsContract.View settingsView;

    public SettingsPresenter(Context context, SettingsContract.View view) {
        this.context = context;
        settingsView = view;
    }

    @Override
    public void setVisibleOnlineStatus(final int status) {
        Observable<Response<Void>> callable = ApiProvider.postOnlineStatusSetting(status);
        // ローディング表示なしでPOST
        new Object() {
            void run(final Observable<Response<Void>> observable) {
                ObservableFunctions.callLong(observable, new Subscriber<Void>() {
                    @Override
                    public void onNext(Void aVoid) {
                        // The setting is stored and shown only from onNext, so a failed request
                        // leaves both the stored value and the view at the previous status.
                        SettingUtil.saveInt("visible_online_status", status);
                        settingsView.showVisibleOnlineStatus(status);
                    }

                    @Override
                    public void onError(Throwable e) {
                        settingsView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                // Builds a new request for the same status value.
                                setVisibleOnlineStatus(status);
                            }

                            @Override
                            public void onRecycle() {
                                // Resubscribes to the observable already built for this status.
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
        }.run(callable);
    }
}
