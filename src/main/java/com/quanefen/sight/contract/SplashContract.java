/*
 * Extends the data download contract with a prepare action and with dialogs for an invalid
 * resource file and an app update.
 */
package com.quanefen.sight.contract;

public interface SplashContract {
    interface View extends DataDownloadContract.View {
        void showInvalidResourceFileErrorDialog();

        void showUpdateAppDialog();
    }

    interface UserActions extends DataDownloadContract.UserActions {
        void prepare();
    }
}
