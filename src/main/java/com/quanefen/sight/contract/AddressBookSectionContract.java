package com.quanefen.sight.contract;

/**
 * アドレス帳セクション関連の契約インターフェース。
 */
public interface AddressBookSectionContract {

    /**
     * ユーザーが実行する処理のインターフェース。
     */
    interface UserActions extends BaseContract.UserActions {

        /**
         * 選択状態を保持します。
         *
         * @param section
         * @param characterId
         * @param selected
         */
        void saveSelection(int section, String characterId, boolean selected);

        /**
         * 選択状態を取得します。
         *
         * @param section
         * @param characterId
         * @return
         */
        boolean getSelection(int section, String characterId);
    }

    /**
     * ビューのインターフェース。
     */
    interface View extends BaseContract.View {
    }
}
