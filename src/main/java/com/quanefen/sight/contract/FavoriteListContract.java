package com.quanefen.sight.contract;

import com.quanefen.sight.dto.AddressBookDto;

import java.util.List;

/**
 * お気に入り一覧関連の契約インターフェース
 */
public interface FavoriteListContract {

    /**
     * ユーザーが実行する処理のインターフェース
     */
    interface UserActions extends BaseContract.UserActions, FavoriteContract.UserActions {

        /**
         * お気に入りリストを読み込む
         */
        void prepare();

        /**
         * トークルームを生成する
         *
         * @param character キャラクター
         */
        void createTalkRoom(AddressBookDto.Character character);
    }

    /**
     * ビューのインターフェース
     */
    interface View extends BaseContract.View {

        /**
         * ブロックリストが設定されたお気に入りリストを表示する
         *
         * @param favoriteList
         */
        void showFavoriteList(List<AddressBookDto.Character> favoriteList);

        /**
         * TALKルーム画面を開く
         *
         * @param chatRoomId
         */
        void startTalkRoomActivity(String chatRoomId);
    }
}
