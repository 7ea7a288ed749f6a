package com.quanefen.sight.contract;

/**
 * キャラクター確認関連の契約インターフェース
 */
public interface CharacterConfirmationContract {

    /**
     * ユーザーが実行する処理のインターフェース
     */
    interface UserActions extends BaseContract.UserActions {

        /**
         * キャラクターを確認する
         *
         * @param characterId キャラクター確認ID
         */
        void confirmCharacter(String characterId);
    }

    /**
     * ビューのインターフェース
     */
    interface View extends BaseContract.View {

        /**
         * データダウンロード画面を表示する
         */
        void startDataDownloadActivity();
    }
}
