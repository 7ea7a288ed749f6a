package com.quanefen.sight.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.LoginService;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.AspectRatioImageView;
import com.quanefen.sight.common.ui.app.CrystalAnimation;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.util.ConfigUtil;
import com.quanefen.sight.common.util.PackageUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.contract.StartContract;
import com.quanefen.sight.db.methods.RegionConfigSubBeanMethods;
import com.quanefen.sight.dto.RegionConfigSubBeanDto;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.presenter.StartPresenter;
import com.quanefen.sight.view.adapter.RegionAdapter;
import com.quanefen.sight.view.util.ErrorUtil;
import com.velrizo.sdk.GHome;
import com.velrizo.sdk.common.IGHomeApi;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Startup activity.
 */
public class StartActivity extends BaseActivity implements StartContract.View {
    private AspectRatioImageView logoImageView;
    /**
     * Kept in a field so onDestroy can detach and recycle the logo bitmap.
     */
    private Bitmap logoBitmap;
    /**
     * Started in onResume and stopped in onStop, so the animation only runs while the screen is
     * visible.
     */
    private CrystalAnimation animationView;
    private SightDialogBuilder confirmUserDialog;
    /**
     * The region picker. It stays null when no region configs are stored, because setupViews only
     * builds it in that case.
     */
    private AlertDialog dialog;
    private StartContract.UserActions startPresenter;

    /**
     * True only while the picker was opened from the confirm dialog's login path. A region choice
     * then continues to gplusLogin and resets the flag; the region button always resets it to
     * false.
     */
    private boolean isStartLoadRegionDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // defaultTheme runs before super.onCreate, ahead of any window or content setup.
        super.defaultTheme();
        super.onCreate(savedInstanceState);

        GHome.getInstance().create(this);

        // If the activity is already finishing here, it returns before any view or presenter is
        // created, which is why onDestroy null-checks its fields.
        if(isFinishing()) {
            return;
        }

        // Make it full screen.
        setFullScreen();

        /* Basic setting for activity. */
        isCancelable = false;
        handleNotifications = false;
        isStartLoadRegionDialog = false;//リージョン選択から起動かを判断する

        setContentView(R.layout.activity_start);

        logoImageView = (AspectRatioImageView)findViewById(R.id.img_logo);
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.startup_logo_apptitle);
        logoImageView.setImageBitmap(logoBitmap);

        // setupViews looks up buttons and the animation view by id, so it must run after
        // setContentView.
        setupViews();

        Context context = getApplicationContext();
        // The application context is cast to SightApplication to get the shared LoginService that
        // the presenter receives.
        SightApplication sightApplication = (SightApplication)context;
        LoginService loginService = sightApplication.getLoginService();
        startPresenter = new StartPresenter(this, loginService);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle callback in this class forwards to the GHome singleton after the
        // superclass call.
        GHome.getInstance().start(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GHome.getInstance().pause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        animationView.stopAnimation();
        GHome.getInstance().stop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        animationView.startAnimation();
        GHome.getInstance().resume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GHome.getInstance().restart(this);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //Pass activity's state change to GHome, and handle the life circle change
        GHome.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //Pass activity's state change to GHome, and handle the life circle change
        GHome.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void setupViews() {
        animationView = (CrystalAnimation)findViewById(R.id.view_animation);

        Button startButton = (Button)findViewById(R.id.btn_start);
        startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showConfirmUserDialog();
                }
            });
        final Button regionButton = (Button)findViewById(R.id.btn_region);

        // The labeled block lets break data skip all picker setup when no configs are stored. The
        // button is left INVISIBLE, which keeps its layout space, and dialog stays null.
        data:{
            List<RegionConfigSubBeanDto> datas = RegionConfigSubBeanMethods.readRegionConfigSubBean();
            if (datas == null || datas.size() == 0) {
                regionButton.setVisibility(View.INVISIBLE);
                break data;
            }

              //Init popup menu.
            regionButton.setVisibility(View.VISIBLE);
            Log.d("RegionConfigSubBeanDto",String.valueOf(datas.size()));

            LayoutInflater inflater = getLayoutInflater();
            LinearLayout dialogView = (LinearLayout)inflater.inflate(R.layout.dialog_setting, null);


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);

            dialog = builder.create();
            // A transparent window background means only the inflated layout's own background is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            TextView titleTextView = (TextView)dialogView.findViewById(R.id.txt_title);
            titleTextView.setText(R.string.h211_header_region);


            RecyclerView regionRecyclerView = (RecyclerView) dialogView.findViewById(R.id.recycler_setting);
            regionRecyclerView.setNestedScrollingEnabled(true);
            regionRecyclerView.setLayoutManager(new LinearLayoutManager(this));


            Gson gson = new Gson();
            String savedRegionJson = SettingUtil.decodeAndLoadString("select_region");
            RegionConfigSubBeanDto selectedRegion ;

            // With no saved selection, the first config is preselected. Otherwise the saved JSON
            // is parsed back into a RegionConfigSubBeanDto, and the adapter marks that region.
            if (savedRegionJson.isEmpty()) {
                selectedRegion = datas.get(0);
            } else {
                selectedRegion = gson.fromJson(savedRegionJson, RegionConfigSubBeanDto.class);
            }
            RegionAdapter regionAdapter = new RegionAdapter(this,  selectedRegion, new RegionAdapter.OnClickListener() {
                    @Override
                    public void onSettingClick(final RegionConfigSubBeanDto dto) {
                        // The choice is saved as JSON under select_region, the same key read above
                        // and by the confirm dialog. Later launches therefore start with it
                        // selected and skip the picker before login.
                        Gson gson = new Gson();
                        String dtoString = gson.toJson(dto);
                        SettingUtil.encodeAndSaveString("select_region", dtoString);
                        // The Handler binds to the thread running this click, so the button text
                        // update, the dismissal and the optional login all run 500 ms later on
                        // that thread.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    regionButton.setText(dto.name);
                                    StartActivity.this.dialog.dismiss();

                                    if(isStartLoadRegionDialog){
                                        gplusLogin();
                                        isStartLoadRegionDialog= false;
                                    }

                                }
                            }, 500);
                    }
                });
            regionRecyclerView.setAdapter(regionAdapter);
            regionAdapter.setItemsAndRefresh(datas);

            regionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opening the picker from this button should never continue to login, so
                        // the flag is cleared before the dialog shows.
                        isStartLoadRegionDialog= false;
                        dialog.show();
                    }
                });
        }

        SightDialog dialogItem = DataStorage.getInstance().getDialogByTag("Boot_Player_Confirm");
        confirmUserDialog = new SightDialogBuilder(this, dialogItem, null);
        confirmUserDialog.setSubButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the top link that UrlProvider supplies for this activity, using an
                    // ACTION_VIEW intent.
                    UrlProvider urlProvider = UrlProvider.getInstance();
                    String link = urlProvider.getQUANEFENTopLink(StartActivity.this);

                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        confirmUserDialog.setMainButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //When no region has been saved yet, the Region selection appears before login.
                    String region = SettingUtil.decodeAndLoadString("select_region");
                    // The null check covers the case with no region configs: login then goes ahead
                    // without a saved region.
                    if (region.isEmpty() && dialog != null)
                    {
                        isStartLoadRegionDialog= true;
                        dialog.show();
                    } else
                    {
                        gplusLogin();
                    }
                }
            });

        // Keep display setting.
        int sound = SettingUtil.getSoundConfig();
        Context context = getApplicationContext();
        // The vibration setting is read together with whether the device reports having a
        // vibrator.
        Vibrator vibrator = (Vibrator)getSystemService("vibrator");
        boolean available = vibrator.hasVibrator();
        int vibration = SettingUtil.getVibratorConfig(available);

        /*
          Obtain the current year and
          obtain the year when the application was created to compare the two.
          Display the year larger of them in Copyright.
         */

        TextView copyrightText = (TextView)findViewById(R.id.txt_copyright);
        // The current year must be read before the same Calendar is moved to the fixed timestamp.
        // The larger of the two years is shown. For example, a device clock set to a year before
        // the timestamp's year still shows the timestamp's year.
        Calendar appLaunchCalendar = Calendar.getInstance();
        int appLaunchYear = appLaunchCalendar.get(Calendar.YEAR);
        appLaunchCalendar.setTimeInMillis(1629192283659L);
        int createdYear = appLaunchCalendar.get(Calendar.YEAR);

        int year = (appLaunchYear < createdYear) ? createdYear : appLaunchYear;
        // The chosen year is substituted as the single argument of the common_copyright_arg
        // string.
        String copyright = ResourceUtil.getString(this, "common_copyright_arg", Collections.singletonList(String.valueOf(year)));
        copyrightText.setText(copyright);
    }

    /**
     * Keeps a second copy of the dialog from showing when the start button is tapped while it is
     * already open.
     */
    private void showConfirmUserDialog() {
        if (!confirmUserDialog.isShowing()) {
            confirmUserDialog.show();
        }
    }

    /**
     * On code 0, stores the user id and ticket in SightApplication, using the user id as the
     * session id as well. It goes straight to the next screen only when a token is saved and the
     * saved app version equals the current version name. For example, a token saved under an older
     * version leads to generateToken with the new version and the ticket. Apart from the
     * uninitialized code handled below, a non-zero code leaves the screen unchanged.
     */
    private void gplusLogin() {
        GHome.getInstance().login(this, new IGHomeApi.Callback() {
            @Override
            public void callback(final int code, String message, Map<String, String> datas) {
                Log.d("isGHomeInitialized1",String.valueOf(code));
                if (code == 0) {
                    System.out.println("userid=" + datas.get("userid"));
                    System.out.println("isGuest=" + "true".equals(datas.get("isGuest") == null ? "" : datas.get("isGuest")));
                    String userid = datas.get("userid");
                    String ticket = datas.get("ticket");
                    SightApplication sightApplication = SightApplication.getInstance();
                    sightApplication.setUserId(userid);
                    sightApplication.setTicket(ticket);
                    //gplus的user id
                    sightApplication.setSessionId(userid);

                    String version = PackageUtil.getVersionName(StartActivity.this);
                    boolean isLogin = (!SettingUtil.getAppToken().isEmpty() && version.equals(SettingUtil.getAppVersion()));
                    if(isLogin){
                        //2つ情報が同じの場合はログイン
                        startNextActivity();
                    }  else {
                        startPresenter.generateToken(version, ticket);
                    }
                }
                // GHome has not been initialized yet.
                if (code == -10869611) {
                    initializeGHome();
                }
            }
        });
    }

    /**
     * Initializes GHome with the configured app id and logs in again on success. On failure it
     * shows an error dialog whose every choice retries initialization, so login resumes once
     * initialization succeeds.
     */
    private void initializeGHome() {
        String appId = ConfigUtil.getProperty("gplus.appid");
        GHome.getInstance().initialize(this, appId, new IGHomeApi.Callback() {
            @Override
            public void callback(final int code, final String message, Map<String, String> datas) {
                Log.d("isGHomeInitialized1",String.valueOf(code));
                if (code == 0) {
                    gplusLogin();
                } else {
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
    /**
     * result of activity, called by system
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to GHome with this activity as host, after the superclass has
        // handled it.
        GHome.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
    @Override
    public void startNextActivity() {
        /*
         * If a salt is saved, move to login screen.
         * If no region is saved, move to character selection,
         * otherwise move to character data acquisition.
         */
        String salt = SettingUtil.getAppSalt();
        // A saved salt takes precedence over a saved region: with both saved, the login screen
        // opens.
        String region = SettingUtil.getAppRegion();
        Intent intent;

        if (!salt.isEmpty()) {
            intent = new Intent(this, LoginActivity.class);
        } else if (region.isEmpty()) {
            intent = new Intent(this, CharacterSelectionActivity.class);
            // Only the character selection route gets the START_LOGIN_ACTIVITY extra set to true.
            intent.putExtra("START_LOGIN_ACTIVITY", true);
        } else {
            intent = new Intent(this, CharacterDataAcquisitionActivity.class);
        }

        // The fade override follows startActivity immediately, which is where the platform applies
        // it. This activity is not finished here.
        startActivity(intent);
        // Fade transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /*
          The back key is ignored.
         */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super skips the superclass handling that would start
            // back navigation.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clean memory.
        if ((logoImageView != null) && (logoBitmap != null)) {
            logoImageView.setImageDrawable(null);
            logoBitmap.recycle();
            logoBitmap = null;
        }

        if (animationView != null) {
            animationView.destroy();
        }
    }

    private void setSkinColor() {

    }


    private void showSelectRegionDialog() {

    }

}
