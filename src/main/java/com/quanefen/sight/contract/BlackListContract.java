package com.quanefen.sight.contract;

import com.quanefen.sight.dto.AddressBookDto;

import java.util.List;

/**
 * ブラックリスト関連の契約インターフェース。
 */
public interface BlackListContract {

    /**
     * ユーザーが実行する処理のインターフェース。
     */
    interface UserActions extends BaseContract.UserActions {

        /**
         * ブラックリストを読み込みます。
         */
        void prepare();
    }

    /**
     * ビューのインターフェース。
     */
    interface View extends BaseContract.View {

        /**
         * ブラックリストを表示します。
         *
         * @param blackList ブラックリスト
         */
        void showBlackList(List<AddressBookDto.Character> blackList);

    }
}
