/*
 * Runs a startup sequence: it refreshes an app token, loads the login character, registers push
 * and advertising identifiers, then checks for a signed resource archive and downloads, verifies
 * and unpacks it, installing the game database. Network calls go through Rx observables via
 * ObservableFunctions. Blocking work (advertising ID lookup, HTTP connect, file copy, unzip) runs
 * in Task steps whose onPostExecute reports to the view. setup starts loadCharacter and
 * sendAdvertisingId. A completed character load leads to prepareResourceDownload, which either
 * skips ahead to loadAddressBook and the next activity, or passes an open connection to the view,
 * which calls startResourceDownload. State is shared through SettingUtil preferences and fixed
 * file names in the files directory.
 */
package com.quanefen.sight.presenter;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.common.util.PackageUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.util.SecurityUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.contract.DataDownloadContract;
import com.quanefen.sight.db.DatabaseHelper;
import com.quanefen.sight.db.Task;
import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.db.methods.NewsNotificationSettingMethod;
import com.quanefen.sight.db.methods.UpdateMethods;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.LoginCharacterDto;
import com.quanefen.sight.dto.NewsNotificationSettingDto;
import com.quanefen.sight.dto.TokenDto;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.model.ResourceDownloadParams;
import com.quanefen.sight.view.util.ErrorUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.ObjectUtils;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

/**
 * Acts on user actions for the download screen and reports every outcome through downloadView,
 * including progress, errors with retry listeners and navigation.
 */
public class DataDownloadPresenter implements DataDownloadContract.UserActions {

    /**
     * The zip and signature are fetched from the CDN under these names and saved under the same
     * names in the files directory. isFileSignatureVerification reads them back by these names, so
     * download and verification must stay in step.
     */
    private static String DOWNLOAD_FILE_NAME_ZIP = "resources.zip";
    private static String DOWNLOAD_FILE_NAME_SIG = "resources.sig";
    /**
     * Asset holding the DER-encoded public key, parsed as an X509EncodedKeySpec by an RSA
     * KeyFactory.
     */
    private static String CIPHER_FILE_NAME = "public-key.der";
    private static String CIPHER_ALGORITHM = "RSA";
    /**
     * The signature covers the full byte content of the downloaded zip.
     */
    private static String SIG_ALGORITHM = "SHA1withRSA";

    /**
     * Used for the files directory, assets and string resources. Its application context is cast
     * to SightApplication to get the CDN domain.
     */
    protected Context context;
    protected DataDownloadContract.View downloadView;

    public DataDownloadPresenter(Context context, DataDownloadContract.View downloadView) {
        this.context = context;
        this.downloadView = downloadView;
    }

    /**
     * Posts the encrypted app UUID, the version and the application ticket to obtain a token.
     * Building the request happens inside the try, so exceptions such as an encryption failure
     * reach the catch below.
     */
    @Override
    public void updateToken(final String version) {
        try {
            final Observable<Response<TokenDto>> observable = ApiProvider.postToken(
                    SecurityUtil.encrypt(SettingUtil.getAppUUID()),
                    2,
                    version,
                    SightApplication.getInstance().getTicket());

            // The anonymous object exists so onRecycle can resubscribe to the same observable
            // through run. onRetry instead calls updateToken, which builds a new request.
            new Object() {
                public void run(final Observable<Response<TokenDto>> observable) {
                    ObservableFunctions.call(observable, new Subscriber<TokenDto>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            downloadView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                                @Override
                                public void onRetry() {
                                    updateToken(version);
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
                            // On success the token goes to the application and salt, region and
                            // version are persisted. Both "latest" flags are reset to false so
                            // later checks treat the app and the zip as not current.
                            if (tokenDto != null) {
                                SightApplication.getInstance()
                                        .setAppToken(tokenDto.token);
                                SettingUtil.saveString("app_salt", tokenDto.salt);
                                SettingUtil.saveString("app_region", tokenDto.region);
                                SettingUtil.saveString("app_version", version);
                                UpdateMethods.saveUpdatedAt(
                                        "token",
                                        Calendar.getInstance().getTimeInMillis());

                                SettingUtil.saveBoolean(
                                        "is_latest_app_version", false);
                                SettingUtil.saveBoolean(
                                        "is_latest_zip_version", false);

                                // Routes by the stored values: a non-empty salt starts login;
                                // otherwise an empty region asks the user to pick a character, and
                                // a set region loads it. For example, an empty salt with region
                                // set leads to loadCharacter.
                                final String salt = SettingUtil.getAppSalt();
                                final String region = SettingUtil.getAppRegion();

                                if (!salt.isEmpty()) {
                                    downloadView.commenceLogin();
                                } else {
                                    if (region.isEmpty()) {
                                        downloadView.selectCharacter();
                                    } else {
                                        loadCharacter();
                                    }
                                }
                            }
                        }
                    });
                }
            }.run(observable);
        } catch (Exception e) {
            // Reached only when preparing the request throws; this dialog gets no retry listener.
            downloadView.showErrorDialog(e);
        }
    }

    /**
     * The resource check starts only from onCompleted, so it runs after the character stream
     * finishes without error and never after onError.
     */
    @Override
    public void loadCharacter() {
        final Observable<Response<LoginCharacterDto>> observable = ApiProvider.getCharacter();

        new Object() {
            public void run(final Observable<Response<LoginCharacterDto>> observable) {
                ObservableFunctions.call(observable, new Subscriber<LoginCharacterDto>() {
                    @Override
                    public void onCompleted() {
                        prepareResourceDownload();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // FCM registration is sent on both the error and the success paths, so the
                        // news-setting check can still happen after a failed character load.
                        sendFcmToken();

                        if (e instanceof ApiException) {
                            ApiException ex = (ApiException)e;
                            // An invalid-token error fetches a new token using the installed
                            // package's version name. updateToken's success path may call
                            // loadCharacter again, which closes the loop. Any other API error
                            // shows a retryable dialog.
                            if (ex.error != null
                                    && ex.error.name.equals("SERVER_ERROR_TOKEN_INVALID")) {
                                final String version = PackageUtil.getVersionName(context);
                                updateToken(version);
                            } else {
                                downloadView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                                    @Override
                                    public void onRetry() {
                                        loadCharacter();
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
                            return;
                        }

                        // A socket timeout skips the resource check entirely and moves on to the
                        // next activity.
                        if (e instanceof SocketTimeoutException) {
                            downloadView.startNextActivity();
                            return;
                        }

                        // Errors that are neither API errors nor timeouts land here. Retry issues
                        // a new request, while recycle resubscribes to the same observable.
                        downloadView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                loadCharacter();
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
                    public void onNext(LoginCharacterDto loginCharacterDto) {
                        // A null character is not shown, but FCM registration still follows.
                        if (loginCharacterDto != null) {
                            downloadView.showCharacter(loginCharacterDto);
                        }

                        sendFcmToken();
                    }
                });
            }
        }.run(observable);
    }

    /**
     * Errors are ignored. Only a successful registration continues into the news-setting check.
     */
    private void sendFcmToken() {
        final Observable<Response<Void>> observable = ApiProvider.registerFcmToken("");

        ObservableFunctions.call(observable, new Subscriber<Void>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Void unused) {
                checkNewsNotificationSetting();
            }
        });
    }

    /**
     * Fetches the setting from the server only when nothing is stored locally or the stored
     * language is empty.
     */
    private void checkNewsNotificationSetting() {
        NewsNotificationSettingDto val = NewsNotificationSettingMethod
                .readNewsNotificationSetting();

        if (val == null || val.language.isEmpty()) {
            loadNewsNotificationSetting();
        }
    }

    /**
     * An empty language from the server triggers registering a default. A non-empty one is cached
     * locally. Errors are dropped without feedback.
     */
    private void loadNewsNotificationSetting() {
        final Observable<Response<NewsNotificationSettingDto>> observable =
                ApiProvider.getNewsNotificationSetting();

        new Object() {
            public void run(final Observable<Response<NewsNotificationSettingDto>> observable) {
                ObservableFunctions.call(observable, new Subscriber<NewsNotificationSettingDto>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(NewsNotificationSettingDto newsNotificationDto) {
                        if (newsNotificationDto != null) {
                            if (newsNotificationDto.language.isEmpty()) {
                                registerNewsNotificationSetting();
                            } else {
                                NewsNotificationSettingMethod.saveNewsNotificationSetting(
                                        newsNotificationDto);
                            }
                        }
                    }
                });
            }
        }.run(observable);
    }

    /**
     * Registers the language from a localized string resource. On success the same language is
     * stored locally with an empty list, so the next checkNewsNotificationSetting finds it and
     * skips the fetch.
     */
    private void registerNewsNotificationSetting() {
        final String language = context.getString(
                R.string.LANG_notification_news);

        final Observable<Response<Void>> observable =
                ApiProvider.postNewsNotificationSetting(language, null);

        new Object() {
            public void run(final Observable<Response<Void>> observable) {
                ObservableFunctions.call(observable, new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Void unused) {
                        NewsNotificationSettingMethod.saveNewsNotificationSetting(
                                new NewsNotificationSettingDto(language, new ArrayList<>()));
                    }
                });
            }
        }.run(observable);
    }

    /**
     * The advertising ID lookup blocks, so it runs in doInBackground. Any exception yields null,
     * and onPostExecute handles that case.
     */
    private void sendAdvertisingId() {
        Task.Steps<Void, Void, AdvertisingIdClient.Info> steps =
                new Task.Steps<Void, Void, AdvertisingIdClient.Info>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public AdvertisingIdClient.Info doInBackground(Void... unused) {
                        try {
                            return AdvertisingIdClient.getAdvertisingIdInfo(context);
                        } catch (Exception e) {
                        }

                        return null;
                    }

                    @Override
                    public void onPostExecute(AdvertisingIdClient.Info info) {
                        // With no info, a fixed fallback ID and a limit flag of 0 are sent. The
                        // flag is 1 only when info exists and limit tracking is enabled. The
                        // registration result is ignored.
                        final String advertisingId = info != null ? info.getId() :
                                "00000000-0000-0000-0000-000000000000";
                        final int advertisingIdLimitTracking = info != null
                                && info.isLimitAdTrackingEnabled() ? 1 : 0;

                        Observable<Response<Void>> observable =
                                ApiProvider.registerAdvertisingId(
                                        advertisingId, advertisingIdLimitTracking);

                        ObservableFunctions.call(observable, new Subscriber<Void>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(Void unused) {
                            }
                        });
                    }
                };

        new Task<>(steps).execute();
    }

    /**
     * Returns null when the database copies successfully, otherwise an error key. That key becomes
     * the result of startResourceDownload's background step.
     */
    private String copyGameDatabase(File file) {
        String error = null;
        DatabaseHelper helper = DatabaseHelper.getInstance(context, "game.sqlite");
        try {
            helper.copyFromResources(file);
        } catch (IOException e) {
            error = "APP_ERROR_FILE_BROKEN";
        } catch (OutOfMemoryError e) {
            error = "APP_ERROR_MEMORY_INSUFFICIENT";
        }

        return error;
    }

    /**
     * Only connects to the archive URL here, built as cdn2 + "android/" + the zip name. The body
     * stays unread, and the open connection travels in ResourceDownloadParams so
     * startResourceDownload reads the same response.
     */
    private void prepareResourceDownload() {
        Task.Steps<Void, Void, ResourceDownloadParams> steps =
                new Task.Steps<Void, Void, ResourceDownloadParams>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public ResourceDownloadParams doInBackground(Void... unused) {
                        try {
                            final LoginCharacterDto.Domain domain = ((SightApplication)(context
                                    .getApplicationContext())).getDomain();

                            final URL url = new URL(domain.cdn2
                                    + "android/"
                                    + DOWNLOAD_FILE_NAME_ZIP);

                            HttpURLConnection urlConnection =
                                    (HttpURLConnection) url.openConnection();

                            urlConnection.setConnectTimeout(10000);
                            urlConnection.setReadTimeout(10000);
                            urlConnection.setRequestMethod("GET");
                            urlConnection.setRequestProperty("If-None-Match", "<ETAG>");

                            // The ETAG header carrying the stored value is added only once a
                            // resource ETag has been saved.
                            if (!SettingUtil.getResourceETag().isEmpty()) {
                                urlConnection.setRequestProperty("ETAG", SettingUtil.getResourceETag());
                            }
                            urlConnection.connect();

                            final File file = new File(context.getFilesDir(), DOWNLOAD_FILE_NAME_ZIP);
                            // HttpURLConnection reports -1 when the server sends no length. That
                            // value becomes params.fileSize.
                            final int contentLength = urlConnection.getContentLength();
                            // A missing ETag header becomes "", so the equals check in
                            // onPostExecute has a non-null receiver.
                            final String resourceETag = ObjectUtils.defaultIfNull(
                                    urlConnection.getHeaderField("ETag"), "");

                            return new ResourceDownloadParams(
                                    urlConnection, file, contentLength, resourceETag);
                        } catch (Exception e) {
                            Log.e("DataDownloadPresenter", "prepareResourceDownload "
                                    + e.getMessage());
                        }

                        return null;
                    }

                    @Override
                    public void onPostExecute(final ResourceDownloadParams params) {
                        if (params != null) {
                            // The download is skipped only when the server ETag matches the stored
                            // one and the database verifies. For example, stored "a1" and header
                            // "a1" with a valid database lead to the address book and the next
                            // activity. A failed verification forces a fresh download even when
                            // the ETags match.
                            if (params.resourceETag.equals(SettingUtil.getResourceETag())
                                    && DatabaseHelper.verifyDatabase(context, "game.sqlite")) {
                                //Not need update.
                                loadAddressBook();
                                downloadView.startNextActivity();
                            } else {
                                downloadView.startResourceDownload(params);
                            }
                        } else {
                            // All three listener paths restart the check from scratch, opening a
                            // new connection.
                            downloadView.showErrorDialog("APP_ERROR_DOWNLOAD_FAILED",
                                    new ErrorUtil.OnErrorListener() {
                                        @Override
                                        public void onRetry() {
                                            prepareResourceDownload();
                                        }

                                        @Override
                                        public void onRecycle() {
                                            prepareResourceDownload();
                                        }

                                        @Override
                                        public void onInternal() {
                                            prepareResourceDownload();
                                        }
                                    });
                        }
                    }
                };

        new Task<>(steps).execute();
    }

    /**
     * The background step returns null on success or an error key on failure, and onPostExecute
     * branches on that.
     */
    @Override
    public void startResourceDownload(final ResourceDownloadParams params) {
        Task.Steps<Void, Void, String> steps = new Task.Steps<Void, Void, String>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public String doInBackground(Void... unused) {
                // Free space is compared to the content length before writing. An unknown length
                // of -1 always passes this check.
                long available = Environment.getDataDirectory().getUsableSpace();
                if (available < params.fileSize) {
                    return "APP_ERROR_MEMORY_INSUFFICIENT";
                }

                try {
                    FileOutputStream file = new FileOutputStream(params.file);
                    InputStream input = params.urlConnection.getInputStream();

                    // Copies the response in 1 KB chunks and reports the cumulative count after
                    // each chunk. A read of 0 or -1 ends the loop.
                    byte[] buffer = new byte[1024];
                    int totalLength = 0;

                    while (true) {
                        int n = input.read(buffer);
                        if (n <= 0) {
                            break;
                        }

                        file.write(buffer, 0, n);
                        totalLength += n;
                        downloadView.setDownloadProgress(params.fileSize, totalLength);
                    }

                    file.close();

                    // The signature is fetched only after the zip is fully written, because
                    // verification reads both files from disk. On failure the zip is deleted and
                    // the result is FILE_BROKEN.
                    downloadSigFile();

                    if (!isFileSignatureVerification()) {
                        params.file.delete();
                        return "APP_ERROR_FILE_BROKEN";
                    }

                    // Unpacks the verified zip into files/resources, passing progress to the view.
                    // The zip is deleted afterwards.
                    final File dir = new File(context.getFilesDir(), "resources");
                    ResourceUtil.unzipWithPassword(
                            params.file,
                            dir,
                            new ResourceUtil.OnUpdateListener() {
                                @Override
                                public void onUpdateProgress(int percentage) {
                                    downloadView.setUpdateProgress(percentage);
                                }
                            });
                    params.file.delete();

                    String error = null;
                    // Only a top-level file named game.sqlite is copied into the database. If
                    // several iterations set error, the last one wins, and any copy error becomes
                    // the result.
                    File[] files = dir.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        File f = files[i];
                        if (f.isFile() && f.getName().equals("game.sqlite")) {
                            error = copyGameDatabase(f);
                        }
                    }
                    dir.delete();

                    // These are saved once unpacking finishes, whatever the copy result was. A
                    // later prepareResourceDownload with the same ETag then depends on
                    // verifyDatabase to decide whether to download again.
                    SettingUtil.saveString("resource_etag", params.resourceETag);
                    SettingUtil.saveBoolean("is_latest_zip_version", true);
                    UpdateMethods.saveUpdatedAt(
                            "resource-etag",
                            Calendar.getInstance().getTimeInMillis());

                    return error;
                } catch (Exception e) {
                    Log.e("DataDownloadPresenter", "startResourceDownload "
                            + e.getMessage());
                }

                // Reached when any step in the try throws, including the signature download.
                return "APP_ERROR_FILE_BROKEN";
            }

            @Override
            public void onPostExecute(String result) {
                // Null or empty means success; any other string is an error key for the dialog.
                if (result == null || result.isEmpty()) {
                    downloadView.onUpdateComplete();
                } else {
                    downloadView.setDownloadViewVisibility(8);

                    Map args = null;
                    // Computes the shortfall in megabytes from a fresh free-space reading. The
                    // format keeps at most two decimals and rounds up. For example, fileSize
                    // 3,000,000 and space 1,500,000 give 1,500,000 / 1,048,576 = 1.4305..., shown
                    // as "1.44".
                    if (result.equals("APP_ERROR_MEMORY_INSUFFICIENT")) {
                        long space = Environment.getDataDirectory().getUsableSpace();
                        // Missing space in megabytes
                        double absent = (params.fileSize - space) / 1024.0 / 1024.0;
                        DecimalFormat format = new DecimalFormat("#.##");
                        format.setRoundingMode(RoundingMode.CEILING);

                        // The shortfall goes into a single-element list under the MessageSub key
                        // of the dialog arguments.
                        args = new HashMap<>();
                        args.put("MessageSub",
                                Collections.singletonList(format.format(absent)));
                    }

                    // Every listener path restarts at prepareResourceDownload, because the
                    // connection in params has already been read.
                    downloadView.showErrorDialog(result, args,
                            new ErrorUtil.OnErrorListener() {
                        @Override
                        public void onRetry() {
                            prepareResourceDownload();
                        }

                        @Override
                        public void onRecycle() {
                            prepareResourceDownload();
                        }

                        @Override
                        public void onInternal() {
                            prepareResourceDownload();
                        }
                    });
                }
            }
        };

        new Task<>(steps).execute();
    }

    /**
     * A fresh UUID request ID is stored before the call and cleared on completion or error. The
     * request also sends the last stored "address-book" timestamp.
     */
    @Override
    public void loadAddressBook() {
        String requestId = UUID.randomUUID().toString();
        SettingUtil.saveString("address_book_request_id", requestId);
        final Observable<Response<AddressBookDto>> observable =
                ApiProvider.getAddressBook(
                        requestId,
                        Long.valueOf(UpdateMethods.readUpdatedAt("address-book")));

        ObservableFunctions.callIndefinite(observable, new Subscriber<AddressBookDto>() {
            @Override
            public void onCompleted() {
                SettingUtil.saveString("address_book_request_id", "");
            }

            @Override
            public void onError(Throwable e) {
                SettingUtil.saveString("address_book_request_id", "");
            }

            @Override
            public void onNext(AddressBookDto addressBookDto) {
                // Saves the server's updatedAt together with the entries, so the next request
                // sends this newer timestamp.
                if (addressBookDto != null) {
                    UpdateMethods.saveUpdatedAt(
                            "address-book", addressBookDto.updatedAt);
                    AddressBookMethods.saveAddressBook(addressBookDto.addressBook);
                }
            }
        });
    }

    /**
     * Entry point. The character chain and the advertising ID registration run independently of
     * each other.
     */
    @Override
    public void setup() {
        loadCharacter();
        sendAdvertisingId();
    }

    /**
     * Fetches the signature with the same timeouts and headers as the zip request, writing it into
     * the files directory. IOExceptions propagate to startResourceDownload's catch, which yields
     * FILE_BROKEN.
     */
    private void downloadSigFile() throws IOException {
        File file = new File(context.getFilesDir(), DOWNLOAD_FILE_NAME_SIG);
        FileOutputStream output = new FileOutputStream(file);

        final LoginCharacterDto.Domain domain = ((SightApplication)(context
                .getApplicationContext())).getDomain();

        final URL url = new URL(domain.cdn2
                + "android/"
                + DOWNLOAD_FILE_NAME_SIG);

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setConnectTimeout(10000);
        urlConnection.setReadTimeout(10000);
        urlConnection.setRequestMethod("GET");
        urlConnection.setRequestProperty("If-None-Match", "<ETAG>");

        if (!SettingUtil.getResourceETag().isEmpty()) {
            urlConnection.setRequestProperty("ETAG", SettingUtil.getResourceETag());
        }
        urlConnection.connect();

        InputStream input = urlConnection.getInputStream();
        byte[] buffer = new byte[1024];

        while (true) {
            int n = input.read(buffer);
            if (n <= 0) {
                break;
            }

            output.write(buffer, 0, n);
        }
        output.close();
    }

    /**
     * Parses the public key from assets and reads the signature and zip bytes from the files
     * directory. It returns the RSA verify result, and any exception logs and yields false.
     */
    private boolean isFileSignatureVerification() {
        try {
            byte[] key =
                    readKeyFile(context.getAssets().open(CIPHER_FILE_NAME));
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(key);
            KeyFactory keyFactory =
                    KeyFactory.getInstance(CIPHER_ALGORITHM);
            PublicKey publicKey = keyFactory.generatePublic(keySpec);

            byte[] sign = readKeyFile(new FileInputStream(
                    context.getFilesDir() + "/" + DOWNLOAD_FILE_NAME_SIG));

            Signature signature = Signature.getInstance(SIG_ALGORITHM);
            signature.initVerify(publicKey);

            byte[] content = readKeyFile(new FileInputStream(
                    context.getFilesDir() + "/" + DOWNLOAD_FILE_NAME_ZIP));
            signature.update(content);

            return signature.verify(sign);
        } catch (Exception e) {
            Log.e("DataDownloadPresenter", "isFileSignatureVerification " + e.getMessage());
        }

        return false;
    }

    /**
     * Sizes the buffer from available() and fills it with one read call before closing the stream.
     * This overload is chosen for the FileInputStream arguments, and the InputStream one below for
     * the asset stream.
     */
    private static byte[] readKeyFile(FileInputStream input) throws IOException {
        byte[] buffer = new byte[input.available()];
        input.read(buffer);
        input.close();

        return buffer;
    }

    private static byte[] readKeyFile(InputStream input) throws IOException {
        byte[] buffer = new byte[input.available()];
        input.read(buffer);
        input.close();

        return buffer;
    }
}
