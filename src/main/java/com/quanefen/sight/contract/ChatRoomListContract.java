/*
 * Declares the chat room list screen's contract. UserActions loads the list, starts and stops
 * polling, leaves a room, toggles blocking and refreshes after a push. View receives the rooms, a
 * Boolean map keyed by string for last-message state, the characters used to mark blocked names,
 * and network toasts. Both sides declare updateChatRoomListOnPush.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomListDto;

import java.util.List;
import java.util.Map;

/**
 * チャットルーム一覧関連の契約インターフェース。
 */
public interface ChatRoomListContract {

    /**
     * ユーザーが実行する処理のインターフェース。
     */
    interface UserActions extends BaseContract.UserActions {

        /**
         * チャットルーム一覧を取得します。
         */
        void prepare();

        /**
         * チャットルーム一覧をポーリングします。
         */
        void startPolling();

        /**
         * チャットルーム一覧のポーリングを停止します。
         */
        void stopPolling();

        /**
         * TALKからの脱退
         * @param chatRoom
         */
        void leaveChatRoom(final ChatRoomListDto.ChatRoom chatRoom);

        /**
         * Takes a whole AddressBookDto.Character, the same signature as in the chat room and
         * participant-list contracts, and returns nothing. The caller therefore gets no block
         * result from this call directly.
         */
        void toggleBlockStatus(AddressBookDto.Character character);

        /**
         * プッシュ通知を受けての更新
         */
        void updateChatRoomListOnPush();
    }

    /**
     * ビューのインターフェース。
     */
    interface View extends BaseContract.View {

        /**
         * チャットルーム一覧を表示します。
         *
         * @param chatRooms チャットルーム一覧
         */
        void showChatRoomList(List<ChatRoomListDto.ChatRoom> chatRooms);

        /**
         * チャットルームの最新メッセージの受信、送信のどちらが最後か一覧を表示します。
         *
         * @param deleteMap
         */
        void setChatRoomLastChatDeleteMap(Map<String, Boolean> deleteMap);

        /***
         * ネットワーク状態をトースト表示する
         */
        void showNetworkStatus(int stringId, boolean show);

        /**
         * ブロック状態の名前には*をつける
         *
         * @param chatRoomList
         */
        void setCharacters(List<AddressBookDto.Character> chatRoomList);

        /**
         * プッシュ通知を受けての更新
         */
        void updateChatRoomListOnPush();
    }
}
