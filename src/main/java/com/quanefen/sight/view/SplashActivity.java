/*
 * Shows the boot splash screen and drives start-up. onCreate opens the encrypted app database,
 * draws the splash and logo bitmaps and creates the SplashPresenter. It then recopies the bundled
 * sight.sqlite database from assets when its stored version or its verification check fails, and
 * starts GHome and push initialization. A successful GHome callback calls setup, which shows the
 * version-check view and asks the presenter to prepare. The presenter answers through the
 * SplashContract.View methods here: an update dialog, a resource download or an invalid-file
 * error.
 */
package com.quanefen.sight.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.AspectRatioImageView;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.util.ConfigUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.common.util.ToastUtil;
import com.quanefen.sight.contract.SplashContract;
import com.quanefen.sight.db.DatabaseHelper;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.model.ResourceDownloadParams;
import com.quanefen.sight.presenter.SplashPresenter;
import com.quanefen.sight.view.util.ErrorUtil;
import com.ralbelio.pushnotificationservice.GPushInterface;
import com.velrizo.sdk.GHome;
import com.velrizo.sdk.common.IGHomeApi;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Splashscreen activity displayed on boot.
 */
public class SplashActivity extends DataDownloadActivity implements SplashContract.View {
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * The decoded splash bitmap is kept in a field beside its view so onDestroy can detach and
     * recycle it.
     */
    private AspectRatioImageView splashImageView;
    private Bitmap splashBitmap;
    /**
     * The logo bitmap is held the same way as the splash bitmap, for recycling in onDestroy.
     */
    private AspectRatioImageView logoImageView;
    private Bitmap logoBitmap;
    /**
     * Holds the same presenter object as the inherited dataDownloadPresenter, typed to the
     * splash-specific actions such as prepare.
     */
    private SplashContract.UserActions splashPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init GHome and get activity life circle management
        GHome.getInstance().create(this);

        // Open the encrypted app database with its password.
        DatabaseHelper appDatabase = DatabaseHelper.getInstance(this, "app.db");

        // getInstance may return null, so the database is only opened when a helper exists. The
        // writable database is requested with the helper's own password, and the returned handle
        // is not kept.
        if (appDatabase != null) {
            appDatabase.getWritableDatabase(appDatabase.getPassword());
        }


        hideNavigationBar();

        setContentView(R.layout.activity_splash);

        setupViews();

        splashImageView = (AspectRatioImageView)findViewById(R.id.img_splash);
        // Both bitmaps are decoded by hand rather than set as drawable resources, so this activity
        // owns them and must release them itself.
        splashBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.launch_default);
        splashImageView.setImageBitmap(splashBitmap);
        logoImageView = (AspectRatioImageView)findViewById(R.id.img_logo);
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.startup_logo_gametile);
        logoImageView.setImageBitmap(logoBitmap);

        // The chained assignment stores one presenter in two fields: the inherited download
        // presenter used by DataDownloadActivity, and splashPresenter used by setup and the retry
        // handlers.
        dataDownloadPresenter = splashPresenter = new SplashPresenter(this, this);

        // The bundled database is recopied when the saved version differs from 29 or when
        // sight.sqlite fails verification. For example, a stored version of 28 triggers a copy,
        // and copyAppDatabase then saves 29 so the next launch skips it. When the copy succeeds,
        // it has finished before GHome initialization starts.
        if(SettingUtil.getDatabaseVersion() != 29L ||
                !DatabaseHelper.verifyDatabase(this, "sight.sqlite")) {
            copyAppDatabase();
        }

        //GHome
        initializeGHome();

        // init notification service
        initializeGPush();

    }

    @Override
    protected void onStart() {
        super.onStart();
        //Pass activity's state change to GHome, and handle the life circle change
        GHome.getInstance().start(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Pass activity's state change to GHome, and handle the life circle change
        GHome.getInstance().pause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Pass activity's state change to GHome, and handle the life circle change
        GHome.getInstance().stop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Pass activity's state change to GHome, and handle the life circle change
        GHome.getInstance().resume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart and onNewIntent are forwarded to GHome like the other lifecycle callbacks,
        // always after the superclass call.
        GHome.getInstance().restart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GHome.getInstance().onNewIntent(intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //Pass activity's state change to GHome, and handle the life circle change
        GHome.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    /**
     * Reads the push app id and each vendor's id, key and secret from ConfigUtil. It maps them
     * under the GPushInterface parameter keys and hands the map to GPushInterface.init. Values are
     * passed on exactly as read.
     */
    private void initializeGPush() {
        String appId = ConfigUtil.getProperty("gplus.appid");

        String miAppId = ConfigUtil.getProperty("gplus.mi.appid");
        String miAppKey = ConfigUtil.getProperty("gplus.mi.key");
        String miAppSecret = ConfigUtil.getProperty("gplus.mi.secret");
        String huaweiAppId = ConfigUtil.getProperty("gplus.huawei.appid");
        String huaweiSecret = ConfigUtil.getProperty("gplus.huawei.secret");
        String flymeAppId = ConfigUtil.getProperty("gplus.flyme.appid");
        String flymeKey = ConfigUtil.getProperty("gplus.flyme.key");
        String flymeSecret = ConfigUtil.getProperty("gplus.flyme.secret");
        Map<String, String> customParams = new HashMap<>();
        customParams.put(GPushInterface.MI_PUSH_APP_ID_PARAM, miAppId);
        customParams.put(GPushInterface.MI_PUSH_APP_KEY_PARAM, miAppKey);
        customParams.put(GPushInterface.MI_PUSH_APP_SECRET_PARAM, miAppSecret);
        customParams.put(GPushInterface.HUAWEI_PUSH_APP_ID_PARAM, huaweiAppId);
        customParams.put(GPushInterface.HUAWEI_PUSH_APP_SECRET_PARAM, huaweiSecret);
        customParams.put(GPushInterface.FLYME_PUSH_APP_ID_PARAM, flymeAppId);
        customParams.put(GPushInterface.FLYME_PUSH_APP_KEY_PARAM, flymeKey);
        customParams.put(GPushInterface.FLYME_PUSH_APP_SECRET_PARAM, flymeSecret);

        GPushInterface.init(this, appId, customParams);
    }


    /* Events */

    private void copyAppDatabase() {
        // Copies sight.sqlite from the app assets. Version 29 is saved only after the copy
        // returns, so a failed copy leaves the old value in settings and onCreate tries again on
        // the next launch.
        DatabaseHelper appDatabase;
        appDatabase = DatabaseHelper.getInstance(this, "sight.sqlite");

        try {
            appDatabase.copyFromAssets();

            SettingUtil.saveLong("database_version", 29L);
        } catch (IOException e) {
            // Every choice in the error dialog (retry, recycle or internal) reruns the whole copy,
            // so the dialog comes back as long as copying keeps failing.
            showErrorDialog("APP_ERROR_FILE_BROKEN", new ErrorUtil.OnErrorListener() {
                @Override
                public void onRetry() {
                    copyAppDatabase();
                }

                @Override
                public void onRecycle() {
                    copyAppDatabase();
                }

                @Override
                public void onInternal() {
                    copyAppDatabase();
                }
            });
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError during the copy is caught on its own so that a memory error
            // dialog appears instead of a crash. Its handlers rerun the copy just as the
            // IOException handlers do.
            showErrorDialog("APP_ERROR_MEMORY_INSUFFICIENT", new ErrorUtil.OnErrorListener() {
                @Override
                public void onRetry() {
                    copyAppDatabase();
                }

                @Override
                public void onRecycle() {
                    copyAppDatabase();
                }

                @Override
                public void onInternal() {
                    copyAppDatabase();
                }
            });
        }
    }

    private void verifyGooglePlayServices() {
        setup();
    }

    /**
     * Shows the version-check overlay and asks the presenter to prepare. It is reached from the
     * GHome success callback, and the overlay stays visible until startResourceDownload hides it.
     */
    private void setup() {
        ((RelativeLayout)findViewById(R.id.view_check_version)).setVisibility(View.VISIBLE);
        splashPresenter.prepare();
    }

    @Override
    public void showUpdateAppDialog() {
        //Setup data.
        SightDialog dialogItem = DataStorage.getInstance().getDialogByTag("Boot_Update_Android");
        // The dialog's content comes from the DataStorage entry tagged Boot_Update_Android.
        SightDialogBuilder dialog = new SightDialogBuilder(this, dialogItem, null);

        dialog.setMainButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // First tries the store app through a market URI. If no activity can handle
                    // that URI, ActivityNotFoundException is caught and the same app page is
                    // opened over https instead.
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cyriria.quanefen"));
                        startActivity(i);
                    } catch (ActivityNotFoundException anfe) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cyriria.quanefen"));
                        startActivity(i);
                    }
                }
            });

        dialog.persist();
        dialog.show();
    }

    @Override
    public void startResourceDownload(final ResourceDownloadParams params) {
        ((RelativeLayout)findViewById(R.id.view_check_version)).setVisibility(View.GONE);
        // Hides the check-version overlay shown by setup before the inherited download flow takes
        // over the screen.
        super.startResourceDownload(params);
    }

    @Override
    public void showInvalidResourceFileErrorDialog() {
        // Only retry has an effect: it asks the presenter to prepare again, which restarts the
        // resource check. The internal and recycle choices do nothing further here.
        showErrorDialog("APP_ERROR_FILE_INVALID", new ErrorUtil.OnErrorListener() {
                @Override
                public void onRetry() {
                    splashPresenter.prepare();
                }

                @Override
                public void onInternal() {
                }

                @Override
                public void onRecycle() {
                }
            });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system can clear the hide-navigation and fullscreen flags after user interaction, so
        // they are reapplied whenever window focus changes.
        hideNavigationBar();
    }

    private void hideNavigationBar() {
        // Above API level 19 the sticky immersive flag is added, so system bars that the user
        // swipes in hide again by themselves. At level 19 and below, the same flags are set
        // without it.
        if (Build.VERSION.SDK_INT > 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Initializes GHome with the configured app id. Code 0 moves on to setup. Any other code is
     * logged and shown as a long toast with its message, followed by an error dialog whose every
     * choice restarts initialization.
     */
    private void initializeGHome() {
        String appId = ConfigUtil.getProperty("gplus.appid");
        GHome.getInstance().initialize(this, appId, new IGHomeApi.Callback() {
            @Override
            public void callback(final int code, final String message, Map<String, String> data) {
                Log.d(SplashActivity.class.getName(), "GHome callback: " + code);
                if (code == 0) {
                    setup();
                } else {
                    Log.e(SplashActivity.class.getName(), String.format("GHome initialize failure, code:%d, message: %s", code, message));
                    ToastUtil.defaultToast(getApplicationContext(), "GHome initialize error, code; " + code + ",message: " + message, Toast.LENGTH_LONG);
                    showErrorDialog("SERVER_ERROR_COMMON_EXTERNAL", new ErrorUtil.OnErrorListener() {
                        @Override
                        public void onRetry() {
                            initializeGHome();
                        }

                        @Override
                        public void onRecycle() {
                            initializeGHome();
                        }

                        @Override
                        public void onInternal() {
                            initializeGHome();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void gHomeLogin(final IGHomeApi.Callback callback) {
        // Lets the presenter start a GHome login with this activity as host. The presenter's
        // callback receives the result directly.
        GHome.getInstance().login(this, callback);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clean memory.
        splashImageView.setImageDrawable(null);
        // Each image view is cleared before its bitmap is recycled, because drawing a recycled
        // bitmap throws. Nulling the fields then drops this activity's references.
        splashBitmap.recycle();
        splashBitmap = null;
        logoImageView.setImageDrawable(null);
        logoBitmap.recycle();
        logoBitmap = null;
    }
}
