/*
 * Pairs a token request built from an id and a password hash with a View that moves on to the next
 * activity.
 */
package com.quanefen.sight.contract;

public interface StartContract {
    interface View extends BaseContract.View {
        void startNextActivity();
    }

    interface UserActions extends BaseContract.UserActions {
        void generateToken(String id, String pwHash);
    }
}
