package com.quanefen.sight.contract;

import com.quanefen.sight.dto.LoginCharactersDto;

/**
 * キャラクター選択関連の契約インターフェース。
 */
public interface CharacterSelectionContract {

    /**
     * ユーザーが実行する処理のインターフェース。
     */
    interface UserActions extends BaseContract.UserActions {

        /**
         * 画面の初期化を行います。
         */
        void prepare();

        /**
         * キャラクターを読み込みます。
         */
        void loadCharacters();
    }

    /**
     * ビューのインターフェース。
     */
    interface View extends BaseContract.View {

        /**
         * キャラクターを表示します。
         *
         * @param characters characters
         */
        void showCharacters(LoginCharactersDto characters);

        /**
         * キャラクターが存在しない場合に通知します。
         */
        void onCharacterListEmpty();
    }
}
