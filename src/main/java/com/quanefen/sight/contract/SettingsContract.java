/*
 * Pairs showing an int online visibility status code with an action that sets that code.
 */
package com.quanefen.sight.contract;

public interface SettingsContract {
    interface View extends BaseContract.View {
        void showVisibleOnlineStatus(int statusCode);
    }

    interface UserActions extends BaseContract.UserActions {
        void setVisibleOnlineStatus(int code);
    }
}
