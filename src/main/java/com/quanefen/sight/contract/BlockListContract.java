package com.quanefen.sight.contract;

import com.quanefen.sight.dto.AddressBookDto;

import java.util.List;

/**
 * ブロックリスト関連の契約インターフェース。
 */
public interface BlockListContract {

    /**
     * ユーザーが実行する処理のインターフェース。
     */
    interface UserActions extends BaseContract.UserActions {

        /**
         * ブロックリストを読み込みます。
         */
        void prepare();

        /**
         * ブロックを解除します。
         *
         * @param character 対象キャラクター
         */
        void releaseCharacter(AddressBookDto.Character character);

        /**
         * ブロックを解除します。
         *
         * @param selectedList
         */
        void releaseCharacters(List<AddressBookDto.Character> selectedList);

    }

    /**
     * ビューのインターフェース。
     */
    interface View extends BaseContract.View {

        /**
         * ブロックリストを表示します。
         *
         * @param blockList ブロックリスト
         */
        void showBlockList(List<AddressBookDto.Character> blockList);

    }
}
