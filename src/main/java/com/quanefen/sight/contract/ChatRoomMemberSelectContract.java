package com.quanefen.sight.contract;

import com.quanefen.sight.model.AddressBookModel;

import java.util.List;

/**
 * チャットルームメンバー選択関連の契約インターフェース。
 */
public interface ChatRoomMemberSelectContract {

    /**
     * ユーザーが実行する処理のインターフェース。
     */
    interface UserActions extends BaseContract.UserActions, AddressBookSectionContract.UserActions {

        /**
         * アドレス帳を取得します。
         */
        void prepare();

        /**
         * トークルームを生成します。
         */
        void createTalkRoom(String characterId);

        /**
         * グループにメンバーを追加します。
         *
         * @param chatRoomId チャットルームID
         * @param members メンバーIDリスト
         */
        void addMembersToChatGroup(String chatRoomId, List<String> members);

    }

    /**
     * ビューのインターフェース。
     */
    interface View extends BaseContract.View {

        /**
         * アドレス帳を表示します。
         *
         * @param addressBook アドレス帳
         */
        void showAddressBook(AddressBookModel addressBook);

        /**
         * TALKルーム画面を開きます。
         *
         * @param chatRoomId
         */
        void startTalkRoomActivity(String chatRoomId);

        /**
         * グループ設定画面に戻ります。
         */
        void returnToGroupChatActivity();

        /**
         * チャットルーム生成に失敗したため、ダイアログを表示します。
         */
        void onCreateTalkRoomError();
    }
}
