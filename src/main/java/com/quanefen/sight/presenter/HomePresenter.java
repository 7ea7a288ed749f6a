/*
 * Drives the home screen: it runs background checks for the app and resource versions, fetches
 * login status, items, points, currency, online status, birth date and notification badges through
 * ApiProvider observables, stores results through the db method helpers and SettingUtil, and hands
 * them to HomeContract.View. prepare() is the main entry; it calls acquireKupoNuts, which always
 * leads to checkTransactions and then loadCurrencyStatus unless a session, token or role error
 * stops the chain. Shared state ties the calls together: currentCharacterWorld holds the last
 * stored world so a refresh can detect a change, hasErrorOccurred carries a points failure into
 * the network status shown after the currency load, and isInitiating lets only the first prepare()
 * process news notifications in full. In the error listeners, onRetry calls the public method
 * again and so builds a new observable, while onRecycle re-subscribes the same observable through
 * the local Observer class.
 */
package com.quanefen.sight.presenter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.api.ItemService;
import com.quanefen.sight.api.PaymentService;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.util.AnalyticsUtil;
import com.quanefen.sight.common.util.ConfigUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.util.SecurityUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.contract.HomeContract;
import com.quanefen.sight.db.DatabaseHelper;
import com.quanefen.sight.db.Task;
import com.quanefen.sight.db.methods.CharacterWorldMethods;
import com.quanefen.sight.db.methods.ItemMethods;
import com.quanefen.sight.db.methods.NewsNotificationMethod;
import com.quanefen.sight.db.methods.NotificationBadgeMethods;
import com.quanefen.sight.db.methods.OnlineCharacterMethods;
import com.quanefen.sight.db.methods.UpdateMethods;
import com.quanefen.sight.dto.BirthDateDto;
import com.quanefen.sight.dto.CharacterWorldDto;
import com.quanefen.sight.dto.CurrencyStatusDto;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.LoginCharacterDto;
import com.quanefen.sight.dto.NewsNotificationDto;
import com.quanefen.sight.dto.NotificationBadgeDto;
import com.quanefen.sight.dto.OnlineCharactersDto;
import com.quanefen.sight.dto.OnlineStatusDto;
import com.quanefen.sight.dto.PointsAcquisitionDto;
import com.quanefen.sight.dto.app.DefineError;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.dto.external.ApplicationVersion;
import com.quanefen.sight.dto.external.LodestoneNews;
import com.quanefen.sight.dto.external.LodestoneVersion;
import com.quanefen.sight.model.ItemStatus;
import com.quanefen.sight.model.PaymentModel;
import com.quanefen.sight.view.util.ErrorUtil;
import com.ralbelio.pushnotificationservice.GPushInterface;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.ObjectUtils;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

/**
 * Each request method declares a local Observer class whose run method takes the observable as a
 * parameter, so the error listener's onRecycle can call run(observable) again on the same request.
 */
public class HomePresenter implements HomeContract.UserActions {

    private final Context context;
    private final HomeContract.View homeView;
    private final PaymentService paymentService;
    private final ItemService itemService;
    /**
     * Minutes to wait after the stored news query time before queryLodestoneNews asks the server
     * again.
     */
    private final int lodestoneNewsCheck;
    /**
     * Seconds, not minutes: queryLodestoneVersion multiplies it by 1000 to get a millisecond
     * window.
     */
    private final int lodestoneVersionCheck;
    /**
     * Minutes that news notifications stay stored; handleNewsNotifications deletes older ones.
     */
    private final int notificationActiveLimit;
    /**
     * Half-width in minutes of the window around the stored character_world time in which
     * loadCharacterWorlds uses the cached world instead of calling the API.
     */
    private int loginStatusInterval;
    /**
     * Set by acquireKupoNuts for errors other than session, token or role errors, and read when
     * the currency load completes to choose network status 0 instead of 2.
     */
    private boolean hasErrorOccurred = false;
    private boolean hasVerifiedTransactions = false;
    /**
     * Last world read back from the database; a null value means no earlier load, so the first
     * result can never count as a change.
     */
    private CharacterWorldDto currentCharacterWorld;
    /**
     * True until the first prepare(), which then does the full news notification pass once.
     */
    private boolean isInitiating = true;

    public HomePresenter(Context context, HomeContract.View homeView, PaymentService paymentService, ItemService itemService) {
        this.context = context;
        this.homeView = homeView;
        this.paymentService = paymentService;
        this.itemService = itemService;

        // The four intervals are read once here, so values changed in DataStorage later do not
        // reach this presenter.
        DataStorage storage = DataStorage.getInstance();
        lodestoneNewsCheck = storage.getAppDefineInteger("HOME_CHECK_LODESTONE_UPDATE");
        lodestoneVersionCheck = storage.getAppDefineInteger("HOME_CHECK_LODESTONE_VERSION");
        loginStatusInterval = storage.getAppDefineInteger("HOME_CHECK_LOGIN_STATUS_AUTO");
        notificationActiveLimit = storage.getAppDefineInteger("HOME_NOTIFICATION_ACTIVE_LIMIT");
    }

    @Override
    public void checkAppVersion() {
        // Yields a three-state Boolean: null when any step throws, true when an update is needed,
        // false when the installed version is current.
        new Task<Void, Void, Boolean>(new Task.Steps<Void, Void, Boolean>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Boolean doInBackground(Void... params) {
                HttpsURLConnection urlConnection = null;
                Boolean requiresUpdate = null;
                try {
                    // Seconds since the epoch go into the URL next to "cn", so each second yields
                    // a different request URL.
                    long timestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                    String appUrl = ResourceUtil.getString(context, ConfigUtil.getProperty("app.version.json"),
                            Arrays.asList("cn", String.valueOf(timestamp)));
                    URL url = new URL(appUrl);
                    urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.connect();
                    InputStream inputStream = urlConnection.getInputStream();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader reader = new BufferedReader(inputStreamReader);
                    StringBuilder buffer = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine drops line breaks, so one is appended to keep the text intact
                        // for Gson.
                        buffer.append(line + "\n");
                    }
                    reader.close();
                    ApplicationVersion appVersion = new Gson().fromJson(buffer.toString(), ApplicationVersion.class);
                    // Gson returns null for empty input, and that case is treated as needing an
                    // update rather than as a failure.
                    if (appVersion != null) {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        // An update is needed only when compareVersions returns a negative value
                        // for the installed versionName against the server version.
                        requiresUpdate = SplashPresenter.compareVersions(packageInfo.versionName, appVersion.version) < 0;
                    } else {
                        requiresUpdate = true;
                    }
                } catch (Exception e) {
                } finally {
                    if (urlConnection != null) {
                        try {
                            urlConnection.disconnect();
                        } catch (Exception e) {
                        }
                    }
                }

                return requiresUpdate;
            }

            @Override
            public void onPostExecute(Boolean requiresUpdate) {
                // Null means the check itself failed, which shows the failure dialog instead of a
                // result.
                if (requiresUpdate != null) {
                    if (!requiresUpdate) {
                        // The flag is saved only when no update is needed; an update result leaves
                        // any earlier saved value as it is.
                        SettingUtil.saveBoolean("is_latest_app_version", true);
                    }
                    homeView.handleVersionCheckResult("is_latest_app_version", requiresUpdate);
                } else {
                    homeView.showVersionCheckFailedDialog();
                }
            }
        }).execute();
    }

    @Override
    public void checkZipVersion() {
        new Task<Void, Void, Boolean>(new Task.Steps<Void, Void, Boolean>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Boolean doInBackground(Void... params) {
                // Stays null if anything throws, which onPostExecute turns into the failure
                // dialog.
                Boolean isEtagChange = null;
                HttpURLConnection urlConnection = null;
                try {
                    SightApplication app = (SightApplication) context.getApplicationContext();
                    LoginCharacterDto.Domain domain = app.getDomain();
                    // The resource archive URL is built from the cdn2 base of the domain held by
                    // the application.
                    URL url = new URL(domain.cdn2 + "android/resources.zip");
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("If-None-Match", "<ETAG>");
                    // The stored ETag is sent only when one exists; on a first run the stored
                    // value is empty and the header is left out.
                    if (!SettingUtil.getResourceETag().isEmpty()) {
                        urlConnection.setRequestProperty("ETAG", SettingUtil.getResourceETag());
                    }
                    urlConnection.connect();

                    // A missing ETag header becomes an empty string, so equals below never sees
                    // null.
                    String newEtag = ObjectUtils.defaultIfNull(urlConnection.getHeaderField("ETag"), "");
                    // A change is reported when the server ETag differs from the stored one or
                    // when game.sqlite fails verification; for example, a stored "abc" and a
                    // server "abc" with a valid database give false, which marks the zip as
                    // latest.
                    isEtagChange = !newEtag.equals(SettingUtil.getResourceETag()) || !DatabaseHelper.verifyDatabase(context, "game.sqlite");
                } catch (Exception e) {
                    Log.e("HomePresenter", "checkZipVersion " + e.getMessage());
                } finally {
                    if (urlConnection != null) {
                        try {
                            urlConnection.disconnect();
                        } catch (Exception e) {
                        }
                    }
                }

                return isEtagChange;
            }

            @Override
            public void onPostExecute(Boolean isEtagChange) {
                if (isEtagChange != null) {
                    if (!isEtagChange) {
                        SettingUtil.saveBoolean("is_latest_zip_version", true);
                    }
                    homeView.handleVersionCheckResult("is_latest_zip_version", isEtagChange);
                } else {
                    homeView.showVersionCheckFailedDialog();
                }
            }
        }).execute();
    }

    @Override
    public void checkLoginStatus() {
        // The observable is created once and shared by the first run and any onRecycle re-run.
        Observable<Response<CharacterWorldDto>> observable = ApiProvider.getCharacterWorlds();
        class Observer {
            void run(final Observable<Response<CharacterWorldDto>> observable) {
                ObservableFunctions.call(observable, new Subscriber<CharacterWorldDto>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The login dialog is hidden before error handling, and the retry paths
                        // show it again.
                        homeView.hideGameLoginDialog();
                        // -1 is passed to the view when the error is not a maintenance error.
                        int loginStatusCode = -1;
                        if (e instanceof ApiException) {
                            ApiException ex = (ApiException) e;
                            if (ex.error != null) {
                                switch (ex.error.name) {
                                    case "SERVER_ERROR_GAME_MAINTENANCE":
                                        loginStatusCode = ex.error.value;
                                        // During maintenance, the stored time and status code are
                                        // updated only when a world was loaded before.
                                        if (currentCharacterWorld != null) {
                                            UpdateMethods.saveUpdatedAt("character_world", Calendar.getInstance().getTimeInMillis());
                                            CharacterWorldMethods.updateLoginStatusCode(ex.error.value);
                                            // If maintenance changes the stored status code, the
                                            // view gets a status-changed call and the error dialog
                                            // is skipped by the return.
                                            if (currentCharacterWorld.loginStatusCode != ex.error.value) {
                                                currentCharacterWorld = CharacterWorldMethods.readCharacterWorld();
                                                homeView.onLoginStatusChanged(currentCharacterWorld, UpdateMethods.readUpdatedAt("character_world"));
                                                return;
                                            }
                                        }
                                        break;
                                }
                            }
                        }
                        // Every other path reloads the stored world, reports the error with the
                        // stored time, and then routes the error to a dialog.
                        currentCharacterWorld = CharacterWorldMethods.readCharacterWorld();
                        homeView.handleLoadLoginStatusError(loginStatusCode, UpdateMethods.readUpdatedAt("character_world"));
                        handleException(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                // Retry restarts the full check with a new request and shows the
                                // login dialog again.
                                checkLoginStatus();
                                homeView.showGameLoginDialog(false);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                                homeView.showGameLoginDialog(false);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }

                    @Override
                    public void onNext(CharacterWorldDto dto) {
                        if (dto != null) {
                            UpdateMethods.saveUpdatedAt("character_world", Calendar.getInstance().getTimeInMillis());
                            CharacterWorldMethods.saveCharacterWorld(dto);
                            // A change counts only when a world was loaded before and either the
                            // login status code or the current world differs from it.
                            boolean isLoginStatusChanged = currentCharacterWorld != null &&
                                    (currentCharacterWorld.loginStatusCode != dto.loginStatusCode ||
                                    !currentCharacterWorld.currentWorld.equals(dto.currentWorld));
                            // The world is read back from the database after saving, so the view
                            // gets the stored form, not the raw dto.
                            currentCharacterWorld = CharacterWorldMethods.readCharacterWorld();
                            if (isLoginStatusChanged) { homeView.onLoginStatusChanged(currentCharacterWorld, UpdateMethods.readUpdatedAt("character_world")); }
                            else {
                                homeView.showLoginWorldStatus(currentCharacterWorld, UpdateMethods.readUpdatedAt("character_world"));
                                // Status 0 goes on to items: getBagFlag forces a fresh item load,
                                // otherwise cached items are used when a status record exists and
                                // at least one currency item is stored.
                                if (dto.loginStatusCode == 0) {
                                    if (dto.getBagFlag) {
                                        loadItems();
                                    } else {
                                        ItemStatus itemStatus = ItemMethods.readStatus(SightApplication.getInstance().getMyCharacterId());
                                        int itemCount = ItemMethods.countItems(SightApplication.getInstance().getMyCharacterId(), "currency");
                                        if (itemStatus != null && itemCount >= 1) {
                                            homeView.handleItemsResult(itemStatus.displayBuddy);
                                        } else {
                                            loadItems();
                                        }
                                    }
                                } else {
                                    // A non-zero status code is turned into the matching defined
                                    // error and handled like an API error, so it gets the same
                                    // dialog choice as a failed request.
                                    homeView.hideGameLoginDialog();

                                    DefineError error = DataStorage.getInstance().getAppDefineError(dto.loginStatusCode);
                                    ApiException e = new ApiException(error);
                                    handleException(e, new ErrorUtil.OnErrorListener() {
                                        @Override
                                        public void onRetry() {
                                            checkLoginStatus();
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
                            }
                        }
                    }
                });
            }
        }
        new Observer().run(observable);
    }

    /**
     * Picks the dialog from the error name: the two content errors get the disallow dialog with
     * the listener, a game-play error gets the logout confirmation without a listener, and every
     * other or unnamed error gets the generic dialog.
     */
    private void handleException(Throwable e, ErrorUtil.OnErrorListener onErrorListener) {

        if (e instanceof ApiException) {
            ApiException ex = (ApiException) e;
            if (ex.error != null) {
                switch (ex.error.name) {
                    case "SERVER_ERROR_LOGIN_PLAYING_CONTENT":
                    case "SERVER_ERROR_LOGIN_LOGOUT_CONTENT":
                        homeView.showDisallowGameLogoutDialog(ex, onErrorListener);
                        break;
                    case "SERVER_ERROR_LOGIN_PLAYING_GAME":
                        homeView.showConfirmGameLogoutDialog();
                        break;
                    default:
                        homeView.showErrorDialog(e, onErrorListener);
                        break;
                }
            } else {
                homeView.showErrorDialog(e, onErrorListener);
            }
        } else {
            homeView.showErrorDialog(e, onErrorListener);
        }
    }

    @Override
    public void loadItems() {
        // deleteItems(null) runs before the request is made, so it takes effect even when the
        // fetch fails.
        ItemMethods.deleteItems(null);
        Observable<Response<ItemListDto>> observable = ApiProvider.getCharacterItems();
        class Observer {
            void run(final Observable<Response<ItemListDto>> observable) {
                ObservableFunctions.callLong(observable, new Subscriber<ItemListDto>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        homeView.handleItemsError(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                // Retry goes back through checkLoginStatus, which loads items
                                // again only if the login status still allows it.
                                checkLoginStatus();
                                homeView.showGameLoginDialog(false);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() { }
                        });
                    }

                    @Override
                    public void onNext(ItemListDto dto) {
                        if (dto != null) {
                            // The buddy section is shown only when both the free and the paid bag
                            // are present in the response.
                            boolean displayBuddy = dto.chocoboBagFree != null && dto.chocoboBagPaid != null;
                            // Status and items are saved before the view is told, so a later
                            // checkLoginStatus without getBagFlag can serve them from the
                            // database.
                            ItemMethods.saveStatus(SightApplication.getInstance().getMyCharacterId(), displayBuddy);
                            ItemMethods.saveItems(SightApplication.getInstance().getMyCharacterId(), dto);
                            ItemMethods.saveItemAcquisitionDate(SightApplication.getInstance().getMyCharacterId(), false, Calendar.getInstance().getTimeInMillis());
                            homeView.handleItemsResult(displayBuddy);
                        }
                    }
                });
            }
        }
        new Observer().run(observable);
    }

    private void acquireKupoNuts() {
        // The flag is reset on each run, so an earlier failure does not affect this network
        // status.
        hasErrorOccurred = false;
        ObservableFunctions.call(ApiProvider.acquirePoints(), new Subscriber<PointsAcquisitionDto>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof ApiException) {
                    ApiException ex = (ApiException) e;
                    if (ex.error != null) {
                        switch (ex.error.name) {
                            // Session, token and role errors show a dialog and stop here, so
                            // checkTransactions and the currency load do not run.
                            case "SERVER_ERROR_SESSION_INVALID":
                            case "SERVER_ERROR_TOKEN_INVALID":
                            case "SERVER_ERROR_ROLE_INVALID":
                                homeView.showErrorDialog(e);
                                return;
                        }
                    }
                }
                // Other failures still go on to the currency load, which then reports network
                // status 0 when it completes.
                hasErrorOccurred = true;
                checkTransactions();
            }

            @Override
            public void onNext(PointsAcquisitionDto dto) {
                if (dto != null) {
                    // The analytics event and dialog appear only when at least one item was
                    // acquired, and the count is the list size.
                    if (dto.kupoNuts != null && dto.kupoNuts.size() > 0) {
                        AnalyticsUtil.sendEvent(context, "Point_Get_Num",
                                Collections.singletonList(Integer.toString(dto.kupoNuts.size())));
                        homeView.showAcquireKupoNutsDialog(dto.kupoNuts.size());
                    }
                }
                // Runs after a successful response whether or not anything was acquired.
                checkTransactions();
            }
        });
    }

    @Override
    public void loadCharacterWorlds() {
        Observable<Response<CharacterWorldDto>> observable = ApiProvider.getCharacterWorlds();
        long updatedAt = UpdateMethods.readUpdatedAt("character_world");
        // Uses the cache when the stored time is within loginStatusInterval minutes of now on
        // either side; with an interval of 5, a time saved 3 minutes ago is used, one saved 7
        // minutes ago triggers a request, and a stored time more than 5 minutes ahead of the clock
        // also triggers one.
        if (updatedAt + TimeUnit.MINUTES.toMillis(loginStatusInterval) >= Calendar.getInstance().getTimeInMillis()
                && updatedAt - TimeUnit.MINUTES.toMillis(loginStatusInterval) <= Calendar.getInstance().getTimeInMillis()) {
            currentCharacterWorld = CharacterWorldMethods.readCharacterWorld();
            // If nothing is stored, the view is left as it is.
            if (currentCharacterWorld != null) { homeView.showLoginWorldStatus(currentCharacterWorld, updatedAt); }
        } else {
            class Observer {
                void run(final Observable<Response<CharacterWorldDto>> observable) {
                    ObservableFunctions.call(observable, new Subscriber<CharacterWorldDto>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            int loginStatusCode = -1;
                            if (e instanceof ApiException) {
                                ApiException ex = (ApiException) e;
                                if (ex.error != null) {
                                    switch (ex.error.name) {
                                        // Session and token errors show a dialog and leave both
                                        // the stored world and the status view unchanged.
                                        case "SERVER_ERROR_SESSION_INVALID":
                                        case "SERVER_ERROR_TOKEN_INVALID":
                                            homeView.showErrorDialog(e);
                                            return;
                                        // Unlike checkLoginStatus, this path saves the maintenance
                                        // code but does no change detection and offers no retry.
                                        case "SERVER_ERROR_GAME_MAINTENANCE":
                                            loginStatusCode = ex.error.value;
                                            if (currentCharacterWorld != null) {
                                                UpdateMethods.saveUpdatedAt("character_world", Calendar.getInstance().getTimeInMillis());
                                                CharacterWorldMethods.updateLoginStatusCode(ex.error.value);
                                            }
                                            break;
                                    }
                                }
                            }
                            currentCharacterWorld = CharacterWorldMethods.readCharacterWorld();
                            homeView.handleLoadLoginStatusError(loginStatusCode, UpdateMethods.readUpdatedAt("character_world"));
                        }

                        @Override
                        public void onNext(CharacterWorldDto dto) {
                            if (dto != null) {
                                UpdateMethods.saveUpdatedAt("character_world", Calendar.getInstance().getTimeInMillis());
                                CharacterWorldMethods.saveCharacterWorld(dto);
                                currentCharacterWorld = CharacterWorldMethods.readCharacterWorld();
                                homeView.showLoginWorldStatus(currentCharacterWorld, UpdateMethods.readUpdatedAt("character_world"));
                            }
                        }
                    });
                }
            }
            new Observer().run(observable);
        }
    }

    private void loadOnlineStatus() {
        Observable<Response<OnlineStatusDto>> observable = ApiProvider.getOnlineStatus();
        class Observer {
            void run(final Observable<Response<OnlineStatusDto>> observable) {
                // The overlay is shown on every run, including onRecycle re-runs, and both
                // onCompleted and onError hide it.
                homeView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<OnlineStatusDto>() {
                    @Override
                    public void onCompleted() {
                        homeView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        homeView.hideOverlay();
                        homeView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                loadOnlineStatus();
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
                    public void onNext(OnlineStatusDto dto) {
                        // Value 2 is not saved, so the stored setting stays -1 and
                        // announceOnlineStatus will ask again on the next prepare() until
                        // setVisibleOnlineStatus saves a choice.
                        if (dto.visibleOnlineStatus == 2) {  // ログイン状態の設定
                            homeView.showAnnounceOnlineStatus();
                        } else {
                            SettingUtil.saveInt("visible_online_status", dto.visibleOnlineStatus);
                        }
                    }
                });
            }
        }
        new Observer().run(observable);
    }

    @Override
    public void loadOnlineCharacter(boolean isNeedUpdated) {
        // With false, no request is made and the view gets the stored list.
        if (isNeedUpdated) {
            Observable<Response<OnlineCharactersDto>> observable = ApiProvider.getAddressBookOnlineStatus();
            class Observer {
                void run(final Observable<Response<OnlineCharactersDto>> observable) {
                    ObservableFunctions.call(observable, new Subscriber<OnlineCharactersDto>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On any error the view falls back to the stored list, and no dialog
                            // is shown.
                            homeView.showOnlineCharacter(OnlineCharacterMethods.readOnlineCharacter());
                        }

                        @Override
                        public void onNext(OnlineCharactersDto dto) {
                            // The fresh result is saved first so that later calls without an
                            // update see it.
                            OnlineCharacterMethods.saveOnlineCharacter(dto);
                            homeView.showOnlineCharacter(dto);
                        }
                    });
                }
            }
            new Observer().run(observable);
        } else {
            homeView.showOnlineCharacter(OnlineCharacterMethods.readOnlineCharacter());
        }
    }

    @Override
    public void setVisibleOnlineStatus(final int visibleStatus) {
        Observable<Response<Void>> observable = ApiProvider.postOnlineStatusSetting(visibleStatus);
        class Observer {
            void run(final Observable<Response<Void>> observable) {
                ObservableFunctions.callLong(observable, new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        homeView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                setVisibleOnlineStatus(visibleStatus);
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
                    public void onNext(Void aVoid) {
                        // The setting is saved only after the server accepts it; that stored value
                        // stops announceOnlineStatus from fetching the status again.
                        SettingUtil.saveInt("visible_online_status", visibleStatus);
                        homeView.showVisibleOnlineStatus(visibleStatus);
                    }
                });
            }
        }
        new Observer().run(observable);
    }

    private void announceOnlineStatus() {
        // -1 is the default for a setting never saved, which is the only case that fetches the
        // status.
        int onlineStatus = SettingUtil.loadInt("visible_online_status", -1);
        if (onlineStatus == -1) {
            loadOnlineStatus();
        }
    }

    /**
     * The only caller path into loadCurrencyStatus, reached from both success and non-session
     * failure of acquireKupoNuts.
     */
    private void checkTransactions() {
        hasVerifiedTransactions = true;
        loadCurrencyStatus();
    }

    private void loadCurrencyStatus() {
        ObservableFunctions.call(ApiProvider.getCurrencyStatus(), new Subscriber<CurrencyStatusDto>() {
            @Override
            public void onCompleted() {
                // Network status 2 is shown only when both the points request and the currency
                // request succeeded; any failure shows 0.
                homeView.showNetworkStatus(hasErrorOccurred ? 0 : 2);
            }

            @Override
            public void onError(Throwable e) {
                homeView.showNetworkStatus(0);
            }

            @Override
            public void onNext(CurrencyStatusDto dto) {
                if (dto != null) {
                    // The role and the dto are cached so that prepare() can show the last currency
                    // status before the next refresh finishes.
                    SightApplication.getInstance().setRole(dto.role);
                    PaymentModel.getInstance().setCurrencyStatusDto(dto);
                    homeView.showCurrencyStatus(dto);
                }
            }
        });
    }

    @Override
    public void loadBirthDate() {
        Observable<Response<BirthDateDto>> observable = ApiProvider.getBirthDate();
        class Observer {
            void run(final Observable<Response<BirthDateDto>> observable) {
                homeView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<BirthDateDto>() {
                    @Override
                    public void onCompleted() {
                        homeView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        homeView.hideOverlay();
                        homeView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                loadBirthDate();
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
                    public void onNext(BirthDateDto dto) {
                        // Whatever the server returns, null included, is passed to the view's
                        // handlePaymentProcessFailed.
                        homeView.handlePaymentProcessFailed(dto);
                    }
                });
            }
        }
        new Observer().run(observable);
    }

    private LodestoneNews.Info queryLodestoneNews(Context context) {
        // Starts from the stored record, which is returned unchanged when no query is due or when
        // the query fails.
        LodestoneNews.Info lodestoneNews = UpdateMethods.readLodestoneNews();
        HttpsURLConnection urlConnection = null;
        try {
            Calendar now = Calendar.getInstance();
            // Seconds and milliseconds are cleared so the stored query time falls on a whole
            // minute.
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            long timestamp = now.getTimeInMillis();
            // With no stored record the threshold is 0 and a query always runs; with
            // lodestoneNewsCheck 10 and a query stored at 12:00, the next one runs from 12:11,
            // since 12:10:00 is not strictly greater.
            if (timestamp > (lodestoneNews != null ? lodestoneNews.queriedAt + TimeUnit.MINUTES.toMillis(lodestoneNewsCheck) : 0)) {
                URL url = new URL(UrlProvider.getInstance().getLodestoneNewsApi(context));
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.connect();
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder buffer = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
                reader.close();
                LodestoneNews news = new Gson().fromJson(buffer.toString(), LodestoneNews.class);
                // data is in seconds and is stored in milliseconds; the record is then read back
                // so the return value has the stored form.
                UpdateMethods.queryLodestoneNews(timestamp, news.data * 1000L);
                lodestoneNews = UpdateMethods.readLodestoneNews();
            }
        } catch (Exception e) {
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                }
            }
        }

        return lodestoneNews;
    }

    private boolean queryLodestoneVersion(Context context) {
        boolean isSuccess = false;
        HttpsURLConnection urlConnection = null;
        try {
            Calendar now = Calendar.getInstance();
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            long timestamp = now.getTimeInMillis();
            // A query runs when no version is saved or when lodestoneVersionCheck seconds have
            // passed since the last saved time.
            if (timestamp > (UpdateMethods.readUpdatedAt("lodestone-version") + 1000 * lodestoneVersionCheck)
                    || SettingUtil.getLodestoneVersion() == null) {
                // The item API URL takes the minute-aligned time in seconds.
                URL url = new URL(UrlProvider.getInstance().getItemApi(context, timestamp / 1000));
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.connect();
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder buffer = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
                reader.close();
                LodestoneVersion version = new Gson().fromJson(buffer.toString(), LodestoneVersion.class);
                SettingUtil.saveObject("lodestone_version", version);
                UpdateMethods.saveUpdatedAt("lodestone-version", timestamp);
            }
            // True also when no query was due, so it means "not failed" rather than "fetched"; any
            // exception leaves it false.
            isSuccess = true;
        } catch (Exception e) {
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                }
            }
        }

        return isSuccess;
    }

    @Override
    public void getNotificationBadgeCount() {
        Observable<Response<NotificationBadgeDto.BadgeCount>> observable = ApiProvider.getNotificationBadgeCount();
        class Observer {
            void run(final Observable<Response<NotificationBadgeDto.BadgeCount>> observable) {
                ObservableFunctions.call(observable, new Subscriber<NotificationBadgeDto.BadgeCount>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every failure is logged; only session, token and role errors show a
                        // dialog, and all others leave the badges as they are.
                        Log.d("HomePresent","バッジ件数取得失敗しました。:"+e.getMessage());
                        if (e instanceof ApiException) {
                            ApiException ex = (ApiException) e;
                            if (ex.error != null) {
                                switch (ex.error.name) {
                                    case "SERVER_ERROR_SESSION_INVALID":
                                    case "SERVER_ERROR_TOKEN_INVALID":
                                    case "SERVER_ERROR_ROLE_INVALID":
                                        homeView.showErrorDialog(e);
                                        return;
                                }
                            }
                        }
                    }

                    @Override
                    public void onNext(NotificationBadgeDto.BadgeCount dto) {
                        if (dto != null) {
                            // Counts are saved so that updateNotificationBadgesOnPush can show
                            // them without a request.
                            NotificationBadgeMethods.saveBadgeCount(dto);
                            homeView.setNotificationBadges(dto);
                        }
                    }
                });
            }
        }
        new Observer().run(observable);
    }

    @Override
    public void updateNotificationBadgesOnPush() {
        // The counts are read on the calling thread, and only the view update is posted to the
        // main looper, so the view is touched on the main thread whatever thread calls this.
        NotificationBadgeDto.BadgeCount count = NotificationBadgeMethods.readBadgesCount();
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                homeView.setNotificationBadges(count);
            }
        });
    }

    private void handleNewsNotifications() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications needs API 23, so older devices skip the cancel step and only do
        // the database work below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();
            if (null != statusBarNotifications) {
                context.getApplicationContext().getPackageName();

                List<StatusBarNotification> items = Arrays.asList(statusBarNotifications);
                Log.w("XPTest", String.valueOf(items.size()));

                try {
                    for (StatusBarNotification sbn : items) {
                        Log.w("XPTest", String.valueOf(sbn.getId()));
                        Log.w("XPTest", sbn.getTag());
                        // Only notifications whose tag starts with one of these five prefixes are
                        // cancelled, each by its own tag and id; any exception ends the loop and
                        // is logged.
                        if (sbn.getTag().startsWith("pu001_message_title") || sbn.getTag().startsWith("pu002_message_title_1") || sbn.getTag().startsWith("pu002_message_title_2")
                                || sbn.getTag().startsWith("pu002_message_title_3") || sbn.getTag().startsWith("pu002_message_title_4")) {
                            notificationManager.cancel((sbn.getTag()), sbn.getId());
                        }
                    }
                } catch (Exception e) {
                    Log.e("XPTest", e.getMessage());
                }
            }
        }

        // The limit is converted from minutes to milliseconds; for example, 1440 deletes entries
        // older than 24 hours.
        NewsNotificationMethod.deleteOldNewsNotifications(Calendar.getInstance().getTimeInMillis() - (notificationActiveLimit * 60 * 1000));
        // The update icon count is refreshed after the deletion, so it reflects only entries still
        // within the limit.
        updateNewsNotificationOnPush();
        List<NewsNotificationDto> dtos = NewsNotificationMethod.readNewArrivalNewsNotifications();
        if (dtos.size() > 0) {
            long time = Calendar.getInstance().getTimeInMillis();
            for (NewsNotificationDto dto : dtos) {
                // Each new entry gets the dialog display time before the dialog is shown, all with
                // the same timestamp.
                NewsNotificationMethod.updateTimeOnDialogDisplay(dto.url, time);
            }
            homeView.showNewsNotificationsDialog(dtos);
        }
    }

    @Override
    public void updateNewsNotificationOnPush() {
        List<NewsNotificationDto> dtos = NewsNotificationMethod.readNewsNotifications();
        // The icon shows the number of stored news notifications, and 0 is passed through to the
        // view.
        homeView.setNewsUpdateIcon(dtos.size());
    }

    @Override
    public void prepare() {
        // The online status is asked for on every prepare() while no visibility setting is stored.
        announceOnlineStatus();
        if (isInitiating) {
            isInitiating = false;
            handleNewsNotifications();
        } else {
            updateNewsNotificationOnPush();
        }
        // The cached currency status is shown at once, and acquireKupoNuts below starts the chain
        // that refreshes it.
        if (PaymentModel.getInstance().getCurrencyStatusDto() != null) {
            homeView.showCurrencyStatus(PaymentModel.getInstance().getCurrencyStatusDto());
        }
        acquireKupoNuts();
        Set<String> tag = new HashSet<>();

        // The tag is the lowercase MD5 of a fixed prefix plus the push device ID, and the alias
        // below is the lowercase MD5 of the same prefix plus the character ID.
        tag.add(SecurityUtil.getMD5("<SIGN_KEY>" + GPushInterface.getDeviceID(GPushInterface.getContext())).toLowerCase());
        String cId = SecurityUtil.getMD5("<SIGN_KEY>" + SightApplication.getInstance().getMyCharacterId()).toLowerCase();

        GPushInterface.setAliasAndTags(GPushInterface.getContext(), cId, tag);
        Log.d("XPTest", "别名和tag设置成功 " + SightApplication.getInstance().getMyCharacterId());
        Log.d("XPTest", "md5Cid = " + cId);

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Both queries are skipped when there is no connected network, which keeps the cached news
        // and version unchanged.
        if (networkInfo != null && networkInfo.isConnected()) {
            Task<Void, Void, LodestoneNews.Info> taskQueryLodestoneNews = new Task<Void, Void, LodestoneNews.Info>(new Task.Steps<Void, Void, LodestoneNews.Info>() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public LodestoneNews.Info doInBackground(Void... params) {
                    return queryLodestoneNews(context);
                }

                @Override
                public void onPostExecute(LodestoneNews.Info news) {
                    homeView.updateLodestoneNews(news);
                }
            });
            Task<Void, Void, Boolean> taskQueryLodestoneVersion = new Task<Void, Void, Boolean>(new Task.Steps<Void, Void, Boolean>() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public Boolean doInBackground(Void... params) {
                    return queryLodestoneVersion(context);
                }

                @Override
                public void onPostExecute(Boolean b) { }
            });

            // SERIAL_EXECUTOR runs the tasks one at a time in order, so the version query starts
            // only after the news query finishes.
            taskQueryLodestoneNews.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            taskQueryLodestoneVersion.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }
}
