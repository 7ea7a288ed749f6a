package com.quanefen.sight.contract;

import com.quanefen.sight.dto.CharacterDto;

/**
 * キャラクタープロフ関連の契約インターフェース。
 */
public interface CharacterContract {

    /**
     * ユーザーが実行する処理のインターフェース。
     */
    interface UserActions extends BaseContract.UserActions {

        /**
         * キャラクターを読み込みます。
         *
         * @param characterId character id for loading
         */
        void loadCharacter(String characterId);
    }

    /**
     * ビューのインターフェース。
     */
    interface View extends BaseContract.View {

        /**
         * キャラクターを返します。
         *
         * @return character
         */
        CharacterDto.Character getCharacter();

        /**
         * キャラクターを表示します。
         *
         * @param character
         */
        void showCharacter(CharacterDto.Character character);

        /**
         * エラーを処理します。
         */
        void handleError();
    }
}
