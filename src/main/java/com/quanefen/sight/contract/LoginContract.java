/*
 * Declares the login screen contract. UserActions loads the region, and either authenticates with
 * six string tokens and ids or deauthenticates. View toggles its web view visibility, reports web
 * view errors and moves on with the last login region.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.dto.LoginRegionDto;

public interface LoginContract {
    interface View extends BaseContract.View {
        void setWebViewVisibility(int visible);

        void startNextActivity(LoginRegionDto lastLoginRegion);

        void handleLoginStatus();

        void handleWebViewError();
    }

    interface UserActions extends BaseContract.UserActions {
        void loadRegion();

        void authenticate(String sgsToken, String reqIdToken, String requestId,
                          String userId, String ticket, String sessionId);

        void deauthenticate();
    }
}
