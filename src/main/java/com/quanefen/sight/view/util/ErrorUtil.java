/*
 * Turns failures into configured error dialogs and decides what each dialog's main button does.
 * The public showErrorDialog overloads sort a Throwable by type. An ApiException goes to
 * showApiException. Connection, socket-timeout, timeout and unknown-host errors become a named app
 * error whose variant depends on serverOffline. Anything else goes to showUnexpectedError. Each
 * path looks up a SightDialog in DataStorage, builds it with SightDialogBuilder, adds custom views
 * such as the error-number row, sets the main button from the error's pattern, shows the dialog
 * and then sends an analytics event. handleCreateTalkRoomError and getAddressBook reuse this flow
 * through a view's showErrorDialog, and their internal callback reloads the address book.
 */
package com.quanefen.sight.view.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.util.AnalyticsUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.contract.BaseContract;
import com.quanefen.sight.db.DatabaseHelper;
import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.db.methods.UpdateMethods;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.app.DefineError;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.dto.app.SightMessage;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.view.HomeActivity;
import com.quanefen.sight.view.NewsActivity;
import com.quanefen.sight.view.SplashActivity;
import com.velrizo.sdk.GHome;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class ErrorUtil {
    /**
     * Response code that showApiException treats as a server timeout; an exception with this code
     * has its error replaced by the timeout app error before the dialog lookup.
     */
    private static final int SERVER_TIMEOUT = 202;
    /**
     * Values of DefineError.pattern that setDialogButtons matches to choose the main button's
     * action.
     */
    private static final String RESOURCE_PATTERN_BOOT = "boot";
    private static final String RESOURCE_PATTERN_RECYCLE = "recycle";
    private static final String RESOURCE_PATTERN_TOKEN = "token";
    private static final String RESOURCE_PATTERN_RETRY = "retry";
    private static final String RESOURCE_PATTERN_INTERNAL = "internal";
    private static final String RESOURCE_PATTERN_HOME = "home";
    /**
     * Names of app-defined errors; the _RETRY variants are chosen when serverOffline is false, the
     * plain ones when it is true.
     */
    private static final String ERROR_TIMEOUT = "APP_ERROR_TIMEOUT";
    private static final String ERROR_TIMEOUT_RETRY = "APP_ERROR_TIMEOUT_RETRY";
    private static final String ERROR_OFFLINE = "APP_ERROR_OFFLINE";
    private static final String ERROR_OFFLINE_RETRY = "APP_ERROR_OFFLINE_RETRY";
    /**
     * Server error names matched by name: the control-player-login one adds a GHome logout on the
     * token path, and the other two select the custom views in setCustomViews.
     */
    private static final String NAME_SERVER_CONTROL_PLAYER_LOGIN = "SERVER_ERROR_CONTROL_PLAYER_LOGIN";
    private static final String NAME_SERVER_LOGIN_PLAYING_GAME = "SERVER_ERROR_LOGIN_PLAYING_GAME";
    private static final String NAME_SERVER_MAINTENANCE = "SERVER_ERROR_SERVICE_UNAVAILABLE";

    /**
     * Callbacks for the retry, recycle and internal patterns. setDialogButtons sets a click
     * listener for these patterns only when a listener is passed, so with null the builder gets no
     * listener for them.
     */
    public interface OnErrorListener {
        void onRetry();

        void onRecycle();

        void onInternal();
    }

    /**
     * Shorthand with no listener, so retry, recycle and internal errors get no main-button action
     * from this class.
     */
    public static void showErrorDialog(Context context,Throwable error, boolean serverOffline) {
        showErrorDialog(context, error, null, serverOffline);
    }

    /**
     * Dispatches by exception type, with ApiException checked first. For example, a
     * ConnectException becomes APP_ERROR_OFFLINE_RETRY when serverOffline is false and
     * APP_ERROR_OFFLINE when it is true. UnknownHostException follows the same mapping as a
     * connection failure, and TimeoutException maps to the timeout names. Any other Throwable,
     * including null, falls to the general error dialog.
     */
    public static void showErrorDialog(final Context context, final Throwable error, final OnErrorListener onErrorListener, final boolean serverOffline) {
        if (error instanceof ApiException) {
            showApiException(context, (ApiException) error, onErrorListener, serverOffline);
        } else if (error instanceof ConnectException
                || error instanceof SocketTimeoutException) {
            showErrorDialog(context, serverOffline ? ERROR_OFFLINE : ERROR_OFFLINE_RETRY, null, onErrorListener);
        } else if (error instanceof TimeoutException) {
            showErrorDialog(context, serverOffline ? ERROR_TIMEOUT : ERROR_TIMEOUT_RETRY, null, onErrorListener);
        } else if (error instanceof UnknownHostException) {
            showErrorDialog(context, serverOffline ? ERROR_OFFLINE : ERROR_OFFLINE_RETRY, null, onErrorListener);
        } else {
            showUnexpectedError(context);
        }
    }

    /**
     * Shows the dialog for a named app error; titleReplaces goes to SightDialogBuilder for the
     * dialog text. If DataStorage has no dialog for the message, the general unexpected-error
     * dialog is shown instead.
     */
    public static void showErrorDialog(Context context, String errorName, Map<String, List<String>> titleReplaces, OnErrorListener onErrorListener) {
        SightMessage message = DataStorage.getInstance().getMessage(errorName);
        final SightDialog sightDialog = DataStorage.getInstance().getDialogByMessage(message);

        if (sightDialog != null) {
            final SightDialogBuilder dialogBuilder = new SightDialogBuilder(context, sightDialog, titleReplaces);

            // The button action and the shown number both come from message.error, wrapped in a
            // new ApiException so addErrorCode and sendAnalyticsEvent can read its value.
            setDialogButtons(context, message.error, onErrorListener, dialogBuilder);
            addErrorCode(context, new ApiException(message.error), dialogBuilder);

            dialogBuilder.show();

            // The analytics event is sent only after the dialog has been shown.
            sendAnalyticsEvent(context, new ApiException(message.error));
        } else {
            showUnexpectedError(context);
        }
    }

    /**
     * Resolves the dialog from the exception. Code 202 first swaps in the timeout app error (the
     * retry variant unless serverOffline), so the lookup key becomes that error's value instead of
     * 202. Otherwise the key is error.value when a DefineError is attached, and the raw code when
     * none is; for example, code 500 with no error looks up 500.
     */
    private static void showApiException(final Context context, ApiException apiException, OnErrorListener onErrorListener, boolean serverOffline) {
        if (apiException.code == SERVER_TIMEOUT) {
            apiException.error = DataStorage.getInstance().getAppDefineError(serverOffline ? ERROR_TIMEOUT : ERROR_TIMEOUT_RETRY);
        }

        // addErrorCode and sendAnalyticsEvent repeat this value-or-code choice, so the number
        // looked up, shown and reported always agree.
        SightDialog sightDialog = DataStorage.getInstance().getDialogByErrorCode(apiException.error != null ? apiException.error.value : apiException.code);

        SightDialogBuilder dialogBuilder = new SightDialogBuilder(context, sightDialog, null);

        // Custom views are added before the buttons are set. For the playing-game and maintenance
        // errors the error number is not shown, because setCustomViews adds it only in the other
        // cases.
        setCustomViews(context, apiException, dialogBuilder);
        setDialogButtons(context, apiException.error, onErrorListener, dialogBuilder);

        dialogBuilder.show();

        sendAnalyticsEvent(context, apiException);
    }

    /**
     * Fallback for anything unclassified: shows the dialog for APP_ERROR_GENERAL, and its main
     * button always restarts at SplashActivity. The error number and the analytics event are added
     * only if that app error is defined.
     */
    private static void showUnexpectedError(final Context context) {
        SightDialog sightDialog = DataStorage.getInstance().getDialogByErrorName("APP_ERROR_GENERAL");
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(context, sightDialog, null);
        DefineError error = DataStorage.getInstance().getAppDefineError("APP_ERROR_GENERAL");

        if (error != null) {
            addErrorCode(context, new ApiException(error), dialogBuilder);
        }

        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Database instances are closed before the restart. NEW_TASK together with
                // CLEAR_TASK removes every existing activity, so the app boots again from
                // SplashActivity.
                DatabaseHelper.closeInstances();
                Intent intent = new Intent(context, SplashActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        });

        dialogBuilder.show();

        if (error != null) {
            sendAnalyticsEvent(context, new ApiException(error));
        }
    }
    /**
     * Adds views that depend on the error name. A player already in a game gets the current
     * character's face in the top container. Maintenance gets a bottom row that opens
     * NewsActivity. Every other case, including an exception with no DefineError, gets the
     * error-number row.
     */
    private static void setCustomViews(final Context context, ApiException apiException, SightDialogBuilder dialogBuilder) {
        LinearLayout topView = dialogBuilder.getTopCustomContainer();
        LinearLayout bottomView = dialogBuilder.getBottomCustomContainer();

        if (apiException.error != null) {
            switch (apiException.error.name) {
                case NAME_SERVER_LOGIN_PLAYING_GAME: {
                    // Inflated with the container as parent but not attached, so its layout params
                    // resolve while addCustomViewsToTop does the actual adding.
                    RelativeLayout faceLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog212, topView, false);
                    // ImageUtil.loadImage tries the cache first and then the network, using
                    // ic_face_none as both placeholder and error image.
                    ImageUtil.loadImage(context, (ImageView) faceLayout.findViewById(R.id.img_character),
                            UrlProvider.getInstance().getCharacterFaceImage(context, SightApplication.getInstance().getMyCharacter().portrait),
                            R.drawable.ic_face_none, null);
                    dialogBuilder.addCustomViewsToTop(faceLayout);
                    break;
                }
                case NAME_SERVER_MAINTENANCE: {
                    RelativeLayout newsLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog201, bottomView, false);
                    TextView newsButton = (TextView) newsLayout.findViewById(R.id.txt_btn);
                    newsButton.setText(R.string.dialog_server_maintenance_button_news);
                    newsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, NewsActivity.class);
                            context.startActivity(intent);
                        }
                    });
                    dialogBuilder.addCustomViewsToBottom(newsLayout);
                    break;
                }
                default: {
                    addErrorCode(context, apiException, dialogBuilder);
                }
            }
        } else {
            addErrorCode(context, apiException, dialogBuilder);
        }
    }

    /**
     * Maps the error's pattern to the main button action. boot restarts at SplashActivity. token
     * does the same after deleting the stored app_token. retry, recycle and internal call the
     * matching listener method. home returns to HomeActivity. A null error or an unmatched pattern
     * sets no listener.
     */
    private static void setDialogButtons(final Context context, final DefineError error, final OnErrorListener onErrorListener, SightDialogBuilder dialogBuilder) {
        if (error != null) {
            switch (error.pattern) {
                case RESOURCE_PATTERN_BOOT:
                    dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DatabaseHelper.closeInstances();
                            Intent intent = new Intent(context, SplashActivity.class);
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        }
                    });
                    break;
                case RESOURCE_PATTERN_TOKEN:
                    dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DatabaseHelper.closeInstances();
                            // The stored token is removed before SplashActivity starts, so the
                            // restarted app does not have the old token.
                            SettingUtil.delete("app_token");
                            if (error.name.equals(NAME_SERVER_CONTROL_PLAYER_LOGIN)) {
                                // For control-player-login, the context is cast to Activity for
                                // the logout call, so this path needs an Activity context; the
                                // application flag is set before the restart.
                                GHome.getInstance().logout((Activity) context, null);
                                SightApplication.getInstance().setServerControlPlayerLogin(true);
                            } else if (error.name.equals("SERVER_ERROR_APPSERVER_MAINTENANCE")) {
                            }
                            Intent intent = new Intent(context, SplashActivity.class);
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        }
                    });
                    break;
                case RESOURCE_PATTERN_RETRY:
                    if (onErrorListener != null) {
                        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onErrorListener.onRetry();
                            }
                        });
                    }
                    break;
                case RESOURCE_PATTERN_RECYCLE:
                    if (onErrorListener != null) {
                        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onErrorListener.onRecycle();
                            }
                        });
                    }
                    break;
                case RESOURCE_PATTERN_INTERNAL:
                    if (onErrorListener != null) {
                        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onErrorListener.onInternal();
                            }
                        });
                    }
                    break;
                case RESOURCE_PATTERN_HOME:
                    dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, HomeActivity.class);
                            // CLEAR_TOP finishes the activities above an existing HomeActivity
                            // instead of stacking another one on top.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Inflates the error-number row into the bottom container. The number is the DefineError value
     * when one is present and the raw code otherwise, filled into the common_dialog_error_number
     * string; for example, code 404 with no error fills in "404".
     */
    private static void addErrorCode(Context context, ApiException apiException, SightDialogBuilder dialogBuilder) {
        LinearLayout bottomView = dialogBuilder.getBottomCustomContainer();

        LinearLayout errorLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog203, bottomView, false);
        TextView error = (TextView) errorLayout.findViewById(R.id.txt_error);

        error.setText(ResourceUtil.getString(context, "common_dialog_error_number", Collections.singletonList(String.valueOf(apiException.error != null ? apiException.error.value : apiException.code))));

        dialogBuilder.addCustomViewsToBottom(errorLayout);
    }

    /**
     * Reports that same number as the single parameter of the Error_Dialog_Code event.
     */
    private static void sendAnalyticsEvent(Context context, ApiException apiException){
        AnalyticsUtil.sendEvent(context, "Error_Dialog_Code", Collections.singletonList(Integer.toString(apiException.error != null ? apiException.error.value : apiException.code)));
    }

    /**
     * Handler for a failed talk-room creation. It hides the overlay, then shows the error through
     * the view. Retry and recycle are forwarded to the caller's listener if there is one, and
     * internal starts an address-book reload whose results go to subscriber.
     */
    public static void handleCreateTalkRoomError(final BaseContract.View view, Throwable error,
                                                 final OnErrorListener onErrorListener,
                                                 final Subscriber<AddressBookDto> subscriber) {

        view.hideOverlay();

        view.showErrorDialog(error, new ErrorUtil.OnErrorListener() {

            @Override
            public void onRetry() {
                if (onErrorListener != null) {
                    onErrorListener.onRetry();
                }
            }

            @Override
            public void onRecycle() {
                if (onErrorListener != null) {
                    onErrorListener.onRecycle();
                }
            }

            @Override
            public void onInternal() {
                getAddressBook(view, subscriber);
            }
        });
    }

    /**
     * Fetches the address book changed since the stored address-book timestamp. The anonymous
     * object with run lets onRecycle subscribe again to the same observable, while onRetry calls
     * getAddressBook, which builds a new request from the current timestamp.
     */
    private static void getAddressBook(final BaseContract.View view,
                                       final Subscriber<AddressBookDto> subscriber) {
        Observable<Response<AddressBookDto>> observable = ApiProvider.getAddressBook(
                UpdateMethods.readUpdatedAt("address-book"));

        new Object() {

            public void run(final Observable<Response<AddressBookDto>> observable) {
                ObservableFunctions.call(observable, new Subscriber<AddressBookDto>() {

                    @Override
                    public void onCompleted() {
                        // The overlay is hidden on both completion and error, and the outer
                        // subscriber, if any, is notified afterwards.
                        view.hideOverlay();
                        if (subscriber != null) {
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideOverlay();
                        // The error dialog is shown before the outer subscriber's onError runs;
                        // retry and recycle both start the fetch again, one with a new request and
                        // one with the same observable.
                        view.showErrorDialog(e, new OnErrorListener() {
                            @Override
                            public void onRetry() {
                                getAddressBook(view, subscriber);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {

                            }
                        });
                        if (subscriber != null) {
                            subscriber.onError(e);
                        }
                    }

                    @Override
                    public void onNext(AddressBookDto response) {
                        // Only a response with a non-null address book advances the stored
                        // timestamp and saves the entries, so a later request still asks for
                        // changes since the last saved one. The response is passed on either way,
                        // even when it is null.
                        if (response != null && response.addressBook != null) {
                            UpdateMethods.saveUpdatedAt("address-book", response.updatedAt);
                            AddressBookMethods.saveAddressBook(response.addressBook);
                        }

                        if (subscriber != null) {
                            subscriber.onNext(response);
                        }
                    }
                });
            }
        }.run(observable);
    }
}
