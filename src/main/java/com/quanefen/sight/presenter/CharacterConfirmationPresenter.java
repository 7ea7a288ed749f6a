/*
 * Confirms the chosen character with the server and, once it answers, prepares local storage for
 * that character and moves on to the data download screen. When a character was already set in the
 * app, its local state is wiped first: scheduled alarms are cancelled, the app database is reset
 * with two update timestamps carried across, and several stored settings are deleted. The returned
 * region is then saved under "app_region".
 */
package com.quanefen.sight.presenter;

import android.content.Context;

import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.api.LoginService;
import com.quanefen.sight.common.util.AlarmUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.contract.CharacterConfirmationContract;
import com.quanefen.sight.db.DatabaseHelper;
import com.quanefen.sight.db.methods.UpdateMethods;
import com.quanefen.sight.dto.LoginRegionDto;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.view.util.ErrorUtil;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class CharacterConfirmationPresenter implements CharacterConfirmationContract.UserActions {
    private final Context mContext;
    private final CharacterConfirmationContract.View characterConfirmationView;
    private final LoginService loginService;

    public CharacterConfirmationPresenter(Context context, CharacterConfirmationContract.View view, LoginService loginService) {
        mContext = context;
        characterConfirmationView = view;
        this.loginService = loginService;
    }

    @Override
    public void confirmCharacter(final String cid) {
        // The region argument is "cn" upper-cased, so the request always sends "CN". The request
        // is built once so onRecycle can subscribe to it again; onRetry calls confirmCharacter and
        // gets a new one.
        final Observable<Response<LoginRegionDto>> request = ApiProvider.postCharacter(cid, "cn".toUpperCase());
        new Object() {
            public void run(final Observable<Response<LoginRegionDto>> observable) {
                characterConfirmationView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<LoginRegionDto>() {
                    @Override
                    public void onCompleted() {
                        characterConfirmationView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        characterConfirmationView.hideOverlay();
                        characterConfirmationView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                confirmCharacter(cid);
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
                        // A null reply does nothing here: there is no reset, no region is saved
                        // and there is no navigation.
                        if (loginRegionDto != null) {
                            // A non-null app character means one was set before, so its data is
                            // cleared before the new one takes over; on a first selection the
                            // cleanup is skipped.
                            if (SettingUtil.getAppCharacter() != null) {
                                AlarmUtil.cancelAllScheduleAlarm(mContext);
                                // The "token" and "resource-etag" timestamps are read before
                                // resetDatabase and written back right after it, carrying these
                                // two values across the reset; reading them after the reset would
                                // save whatever the reset left.
                                long tokenLastUpdatedAt = UpdateMethods.readUpdatedAt("token");
                                long resourceEtagLastUpdatedAt = UpdateMethods.readUpdatedAt("resource-etag");
                                DatabaseHelper.getInstance(mContext, "app.db").resetDatabase();
                                UpdateMethods.saveUpdatedAt("token", tokenLastUpdatedAt);
                                UpdateMethods.saveUpdatedAt("resource-etag", resourceEtagLastUpdatedAt);
                                SettingUtil.delete("alarm_setting_owner_schedule");
                                SettingUtil.delete("alarm_setting_join_schedule");
                                SettingUtil.delete("internal_link_setting");
                                SettingUtil.delete("external_link_setting");
                                SettingUtil.delete("address_book_request_id");
                            }
                            // Saved before the download activity starts, so the region is already
                            // stored when that screen opens.
                            SettingUtil.saveString("app_region", loginRegionDto.region);
                            characterConfirmationView.startDataDownloadActivity();
                        }
                    }
                });
            }
        }.run(request);
    }
}
