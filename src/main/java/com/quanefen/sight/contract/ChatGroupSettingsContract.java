package com.quanefen.sight.contract;

import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.model.ChatRoomIconSettingModel;

import java.util.List;

/**
 * グループ詳細画面関連の契約インターフェース。
 */
public interface ChatGroupSettingsContract {

    /**
     * ユーザーが実行する処理のインターフェース。
     */
    interface UserActions extends BaseContract.UserActions {

        /**
         * グループ詳細を取得します。
         *
         * @param chatRoomId チャットルームID
         * @param members 直前のアドレス帳画面で選択したメンバーIDリスト
         */
        void prepare(String chatRoomId, List<String> members);

        /**
         * グループチャットを作成します。
         *
         * @param chatRoomName チャットルーム名
         * @param chatRoomIcon チャットルームアイコン
         * @param categoryId カテゴリーID
         * @param members メンバーIDリスト
         */
        void createGroupChat(String chatRoomName, ChatRoomDto.ChatRoomIcon chatRoomIcon, Integer categoryId, List<String> members);

        /**
         * グループ詳細画面を編集します。
         *
         * @param chatRoomId
         * @param chatRoomName
         * @param chatRoomIcon
         * @param categoryId
         */
        void changeSettings(String chatRoomId, String chatRoomName, ChatRoomDto.ChatRoomIcon chatRoomIcon, Integer categoryId);

        /**
         * TALKルームを生成します。
         *
         * @param character
         */
        void createTalkRoom(AddressBookDto.Character character);
    }

    /**
     * ビューのインターフェース。
     */
    interface View extends BaseContract.View {

        /**
         * チャットルーム情報を表示します。
         *
         * @param chatRoom チャットルーム情報
         */
        void showChatRoom(ChatRoomDto.ChatRoom chatRoom);

        /**
         * 参加者を表示します。
         *
         * @param participants 参加者
         */
        void showParticipants(List<AddressBookDto.Character> participants);

        /**
         * キャラクターアイコンを表示します。
         *
         * @param characterIcon キャラクターアイコン
         */
        void showCharacterIcon(ChatRoomIconSettingModel.CharacterIcon characterIcon);

        /**
         * カテゴリーアイコンを表示します。
         *
         * @param categoryIcon カテゴリーアイコンID
         */
        void showCategoryIcon(int categoryIcon);

        /**
         * グループチャット画面を開始します。
         *
         * @param chatRoomId チャットルームID
         */
        void startGroupChatActivity(String chatRoomId);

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
         * 編集されたグループ詳細を表示します。
         */
        void showChatGroupSettings();
    }
}
