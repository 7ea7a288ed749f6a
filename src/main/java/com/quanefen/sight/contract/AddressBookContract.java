package com.quanefen.sight.contract;

import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.model.AddressBookModel;

import java.util.List;

/**
 * アドレス帳関連の契約インターフェース。
 */
public interface AddressBookContract {

    /**
     * ユーザーが実行する処理のインターフェース。
     */
    interface UserActions extends BaseContract.UserActions, AddressBookSectionContract.UserActions, FavoriteContract.UserActions {

        /**
         * アドレス帳を読み込みます。
         *
         * @param resetWarning 警告を非表示にする場合はtrue
         */
        void loadAddressBook(boolean resetWarning);

        /**
         * トークルームを生成します。
         */
        void createTalkRoom(AddressBookDto.Character characterId);

        /**
         * ブロック設定／解除を行う
         *
         * @param character
         */
        void blockCharacter(AddressBookDto.Character character);

        /**
         * アドレス帳を再表示します。
         */
        void redisplayAddressBook();

        /**
         * オンラインキャラクター一覧を読み込みます
         */
        void loadOnlineCaracter();
    }

    /**
     * ビューのインターフェース。
     */
    interface View extends BaseContract.View, FavoriteContract.View {

        /**
         * アドレス帳を表示します。
         *
         * @param addressbook
         */
        void showAddressBook(AddressBookModel addressbook);

        /**
         * アドレス帳と選択状態リストを表示します。
         *
         * @param addressbook
         * @param selectedList
         */
        void showAddressBook(AddressBookModel addressbook, List<String> selectedList);

        /**
         * TALKルーム画面を開きます。
         *
         * @param chatRoomId
         */
        void startTalkRoomActivity(String chatRoomId);

        /**
         * ブロックリストの件数を表示する
         *
         * @param count
         */
        void showBlockListCount(long count);

        /**
         * お気に入りキャラクター件数を表示する
         *
         * @param count
         */
        void showFavoriteListCount(long count);

        /**
         * オンラインキャラクターの表示を更新する
         */
        void updateOnlineCharacter();
    }
}
