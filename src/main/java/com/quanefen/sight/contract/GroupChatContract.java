package com.quanefen.sight.contract;

/**
 * グループチャット関連の契約インターフェース。
 */
public interface GroupChatContract {

    /**
     * ユーザーが実行する処理のインターフェース。
     */
    interface UserActions extends ChatRoomContract.UserActions {
    }

    /**
     * ビューのインターフェース。
     */
    interface View extends ChatRoomContract.View {
    }
}
