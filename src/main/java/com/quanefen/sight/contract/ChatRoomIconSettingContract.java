package com.quanefen.sight.contract;

/**
 * チャットルームアイコン設定関連の契約インターフェース。
 */
public interface ChatRoomIconSettingContract {

    /**
     * ユーザーが実行する処理のインターフェース。
     */
    interface UserActions extends BaseContract.UserActions {
    }

    /**
     * ビューのインターフェース。
     */
    interface View extends BaseContract.View {
    }
}
