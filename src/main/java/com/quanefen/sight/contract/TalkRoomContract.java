/*
 * Reuses the chat room contract unchanged, adding no methods to either nested interface.
 */
package com.quanefen.sight.contract;

public interface TalkRoomContract {
    interface View extends ChatRoomContract.View {
    }

    interface UserActions extends ChatRoomContract.UserActions {
    }
}
