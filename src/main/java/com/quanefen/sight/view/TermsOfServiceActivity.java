/*
 * Shows the terms of service from a bundled HTML asset in a full-screen, non-cancelable activity
 * and routes the user onward after acceptance. Declining simply finishes the activity. Accepting
 * records a value in settings, then either asks TermsOfServicePresenter to generate a token or
 * calls startNextActivity directly. startNextActivity is also part of TermsOfServiceContract.View,
 * so the presenter side can trigger it. It picks the next screen from the stored salt and region.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.LoginService;
import com.quanefen.sight.common.ui.app.SightWebView;
import com.quanefen.sight.common.util.PackageUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.contract.TermsOfServiceContract;
import com.quanefen.sight.presenter.TermsOfServicePresenter;

public class TermsOfServiceActivity extends BaseActivity implements TermsOfServiceContract.View {

    private TermsOfServiceContract.UserActions termsOfServicePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in effect when the window and layout
        // are created.
        defaultTheme();
        super.onCreate(savedInstanceState);

        if(isFinishing()) {
            return;
        }

        setFullScreen();

        // Not cancelable.
        isCancelable = false;
        handleNotifications = false;

        setContentView(R.layout.activity_terms_of_service);

        setupViews();

        LoginService loginService = ((SightApplication)getApplicationContext()).getLoginService();
        termsOfServicePresenter = new TermsOfServicePresenter(this, loginService);
    }

    private void setupViews() {
        // Web view.
        SightWebView terms = (SightWebView) findViewById(R.id.web_view);
        terms.loadUrl("file:///android_asset/html/" + getType() + "/terms.html");

        // Cancel button.
        Button cancel = (Button) findViewById(R.id.btn_decline);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TermsOfServiceActivity.this.finish();
                TermsOfServiceActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        // Agree button.
        Button agree = (Button) findViewById(R.id.btn_accept);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Process terms of service.
                SettingUtil.saveFloat("version_terms_of_service", 1.0F);

                String version = PackageUtil.getVersionName(TermsOfServiceActivity.this);
                String token = SettingUtil.getAppToken();
                // A token is requested when none is stored or when the installed version name
                // differs from the stored app version. For example, a stored version of "1.0" and
                // an installed "1.1" regenerate the token even if one exists.
                if (token.isEmpty() || !version.equals(SettingUtil.getAppVersion())) {
                    // Start to generate the app token.
                    termsOfServicePresenter.generateToken(version, "");
                } else {
                    // Start next activity.
                    startNextActivity();
                }
            }
        });
    }

    @Override
    public void startNextActivity() {
        // Salt is checked first. A non-empty salt goes to LoginActivity whatever the region is;
        // otherwise an empty region goes to character selection with START_LOGIN_ACTIVITY set, and
        // a set region goes to character data acquisition.
        String salt = SettingUtil.getAppSalt();
        String region = SettingUtil.getAppRegion();

        // Start next activity.
        Intent intent;
        if (!salt.isEmpty()) {
            intent = new Intent(this, LoginActivity.class);
        } else if (region.isEmpty()) {
            intent = new Intent(this, CharacterSelectionActivity.class);
            intent.putExtra("START_LOGIN_ACTIVITY", true);
        } else {
            intent = new Intent(this, CharacterDataAcquisitionActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The asset directory is fixed, so any other language folder under html is never loaded.
     */
    private String getType() {
        return "cn";
    }
}
