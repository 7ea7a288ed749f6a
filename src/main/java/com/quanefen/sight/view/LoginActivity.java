/*
 * Runs the login screen. Unless the intent says the user logged out, it authenticates right away
 * through the presenter with a stored token, a PBKDF2-derived uid, a fresh request id and the
 * application's session values. The result comes back as JSON through onNewIntent. Code 200 loads
 * the region, 202 authenticates again with the same values, and anything else shows an error that
 * restarts the app at the splash screen. Once the region is known, startNextActivity picks the
 * next screen. A cancelled result from that screen logs out, and the back key is disabled
 * throughout.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.LoginService;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.ui.app.SightWebView;
import com.quanefen.sight.common.util.ConfigUtil;
import com.quanefen.sight.common.util.SecurityUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.common.webview.CISLoginJSInterface;
import com.quanefen.sight.contract.LoginContract;
import com.quanefen.sight.db.DatabaseHelper;
import com.quanefen.sight.dto.LoginRegionDto;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.presenter.LoginPresenter;
import com.velrizo.sdk.GHome;

import java.util.UUID;

public class LoginActivity extends BaseActivity implements LoginContract.View {
    private SightWebView webView;
    private String token;
    private String uid;
    private String requestId;
    private boolean loggedOut;

    private LoginPresenter loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, because Android needs the theme in place
        // before the window is created.
        super.defaultTheme();
        super.onCreate(savedInstanceState);

        // The base onCreate may already have finished the activity. Setting up views and starting
        // a login would then be wasted.
        if (isFinishing()) {
            return;
        }

        setFullScreen();
        isCancelable = false;
        handleNotifications = false;

        loggedOut = getIntent().getBooleanExtra("LOGGED_OUT", false);

        setContentView(R.layout.activity_login);
        setupViews();

        LoginService loginService = ((SightApplication) getApplicationContext()).getLoginService();
        this.loginPresenter = new LoginPresenter(this, loginService);

        // After a logout, the presenter and GHome are both signed out and no new authentication
        // starts.
        if (loggedOut) {
            loginPresenter.deauthenticate();
            GHome.getInstance().logout(this, null);
        } else {
            refreshLogin();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the one carrying the result.
        setIntent(intent);

        String json = intent.getStringExtra("RESULT_JSON");
        if (json != null) {
            handleResult(json);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled child activity logs out, whatever the request code.
        if (resultCode == RESULT_CANCELED) {
            // 登出 GHome
            loginPresenter.deauthenticate();
            GHome.getInstance().logout(this, null);
        }
    }

    private void setupViews() {
        webView = (SightWebView) findViewById(R.id.web_view);
        // Limits the web view to URLs matching the "login" pattern. Form data is not saved, so
        // entered credentials are not kept.
        webView.setWhiteListPattern("login");
        webView.getSettings().setSaveFormData(false);
        // JavaScript must be enabled for the page to call the interface registered next.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.enableJavaScriptInterface(new CISLoginJSInterface(this));

        webView.getSettings().setDefaultTextEncodingName("UTF-8");
    }

    public void loginOut() {
    }

    @Override
    public void handleLoginStatus() {
        startActivity(new Intent(this, StartActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void refreshLogin() {
        token = SettingUtil.getAppToken();
        // The uid is derived from the stored UUID and salt, so it stays the same across launches
        // as long as both settings are unchanged.
        uid = SecurityUtil.pbkdf2(SettingUtil.getAppUUID().toCharArray(), SettingUtil.getAppSalt().getBytes());
        // The token, uid and request id are kept in fields, so the 202 retry and getLoginUrl reuse
        // the exact values of this attempt.
        requestId = UUID.randomUUID().toString();

        // 透過 api get 登入狀態
        SightApplication application = SightApplication.getInstance();
        loginPresenter.authenticate(
                token,
                uid,
                requestId,
                application.getUserId_2(),
                application.getTicket(),
                application.getSessionId()
        );
    }

    private void removeCookies() {
        // API 21 and later clear cookies and flush directly. Older versions have to sync through
        // CookieSyncManager.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager syncManager = CookieSyncManager.createInstance(this);
            syncManager.startSync();

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();

            syncManager.stopSync();
            syncManager.sync();
        }
    }

    private String getLoginUrl() {
        SightApplication application = SightApplication.getInstance();

        // The redirect URI carries the same values passed to authenticate. appendQueryParameter
        // encodes it, so it nests as a single parameter of the OAuth URL.
        String redirectUri = Uri.parse(ConfigUtil.getProperty("api.auth.url")).buildUpon()
                .appendQueryParameter("token", token)
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("request_id", requestId)
                .appendQueryParameter("userId", application.getUserId_2())
                .appendQueryParameter("ticket", application.getTicket())
                .appendQueryParameter("sessionId", application.getSessionId())
                .build()
                .toString();

        return Uri.parse(ConfigUtil.getProperty("oauth.auth.url")).buildUpon()
                .appendQueryParameter("client_id", "YOUR_CLIENT_ID")
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("lang", getString(R.string.LANG_login))
                .appendQueryParameter("redirect_uri", redirectUri)
                .build()
                .toString();
    }

    @Override
    public void setWebViewVisibility(int visibility) {
        webView.setVisibility(visibility);
    }

    private void handleResult(String json) {
        // getFromJson returns a plain Object. Anything other than an ApiException is handled as a
        // failed exchange.
        Object apiExceptionObj = ApiException.getFromJson(json);

        // 通信異常
        if (!(apiExceptionObj instanceof ApiException)) {
            handleWebViewError();
            return;
        }

        ApiException apiException = (ApiException) apiExceptionObj;
        switch (apiException.code) {
            case 200:
                loginPresenter.loadRegion();
                break;
            case 202: {
                // re-authenticate
                SightApplication application = SightApplication.getInstance();
                loginPresenter.authenticate(
                        token,
                        uid,
                        requestId,
                        application.getUserId_2(),
                        application.getTicket(),
                        application.getSessionId()
                );
                break;
            }
            default:
                // Otherwise, Error
                handleWebViewError();
                break;
        }
    }

    @Override
    public void handleWebViewError() {
        SightDialog dialog = DataStorage.getInstance().getDialogByErrorName("APP_ERROR_BOOT_WEBVIEW_NG");
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(LoginActivity.this, dialog, null);
        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On OK, the databases are closed and the app token is deleted, so the restart
                // from the splash screen cannot reuse them.
                DatabaseHelper.closeInstances();
                SettingUtil.delete("app_token");
                startSplashActivity();
            }
        });
        dialogBuilder.show();
    }

    private void startSplashActivity() {
        Intent intent = new Intent(LoginActivity.this, SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        // NEW_TASK with CLEAR_TASK empties the whole task, leaving the splash screen as its only
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        LoginActivity.this.startActivity(intent);
    }

    @Override
    public void startNextActivity(LoginRegionDto region) {
        hideProgressBar();
        Intent i;
        // A missing or empty region sends the user to choose a character. Any known region goes
        // straight to loading that character's data.
        if (region == null || region.region == null || region.region.isEmpty()) {
            i = new Intent(this, CharacterSelectionActivity.class);
        } else {
            i = new Intent(this, CharacterDataAcquisitionActivity.class);
        }

        // A result is requested so that a cancel comes back to onActivityResult and triggers a
        // logout.
        startActivityForResult(i, 0);
        overridePendingTransition(R.anim.fade_in, R.anim.hold);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super means the back press is never tracked, so back
            // does not close the login screen.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
